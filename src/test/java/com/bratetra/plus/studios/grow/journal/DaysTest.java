/*
 * Drives the days screen of one week through AppDriver against the app's real database. Most tests
 * insert a journal and week with week(), open that week as a person would, and fill a day's
 * dialog. They then check both what DatabaseOpenHelper reads back and the summary text. The
 * feeding tests trace the PPM to EC conversion at several spinner rates. The picture tests return
 * gallery and camera results through MediaStoreProvider. The last test fills the add-to-multiple
 * tab for several journals.
 */
package com.bratetra.plus.studios.grow.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratetra.plus.studios.grow.journal.database.DaysType;
import com.bratetra.plus.studios.grow.journal.database.GrowType;
import com.bratetra.plus.studios.grow.journal.database.WeekType;
import com.bratetra.plus.studios.grow.journal.helper.GROW_MEDIUM;
import com.bratetra.plus.studios.grow.journal.helper.GridViewItem;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * Jobs 12 and 19 to 25: a week's days, and adding to several journals at once.
 */
@RunWith(RobolectricTestRunner.class)
public class DaysTest {

    /**
     * notFirstRun keeps a first-run dialog from becoming the latest dialog that app.dialog()
     * returns.
     */
    private final AppDriver app = new AppDriver().notFirstRun();
    /**
     * Set by week(). Tests use its grow id to read weeks and images back.
     */
    private GrowType grow;

    /**
     * Inserts a new journal with one week in the given medium. With only this journal present,
     * openWeek(0) opens exactly this week.
     */
    private WeekType week(GROW_MEDIUM medium) {
        grow = app.db().insertGrow("Peppers", null, false);
        return app.db().insertWeek("Week 1", grow.getGrowId(), null, medium);
    }

    private String summary(Activity days) {
        return ((TextView) days.findViewById(R.id.summary)).getText().toString();
    }

    /**
     * Reads from whichever dialog was shown last, so call it while the wanted dialog is still
     * open.
     */
    private String field(int id) {
        return ((TextView) app.dialog().findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsTheWeekWithEcFromPpmOnItsStagesColour() throws Exception {
        WeekType week = week(GROW_MEDIUM.SOIL);
        week.setVegOrFlower(UIManager.VEGETATIVE);
        week.setLight("LED");
        app.db().editWeekFields(week);
        // Day number 2 is shown as Monday, so days count from 1 starting at Sunday.
        app.db().insertNote(week, "topped", 2);
        // The summary below derives EC from PPM at the stored rate 500: 1000 / 500 = 2, and
        // drainage 1200 / 500 = 2.4.
        app.db().insertFeeding(week, "6.0", 1000, 1200, "tea", -1, 2, -1, -1, -1, 500);

        DaysActivity days = app.openWeek(0);

        String summary = summary(days);
        assertTrue(summary, summary.startsWith("Stage: Vegetative\n\nLights: LED\n\nGrown in Soil\n\n"
                + "Notes: \n\nMonday: topped\n\n"));
        assertTrue(summary, summary.contains("Feedings: \n\n\tMonday:\n\t\t-PH: 6.0\n\t\t-Solution PPM: 1000\n"
                + "\t\t-Solution EC: 2\n\t\t-PPM from drainage: 1200\n\t\t-EC from drainage: 2.4\n"
                + "\t\t-Nutrients: tea\n"));
        // The vegetative stage colours the screen's parent view.
        assertEquals(Color.parseColor(UIManager.VEGETATIVE_COLOR),
                ((ColorDrawable) days.findViewById(R.id.days_parent).getBackground()).getColor());
        // The images button stays hidden while the week has no pictures; the picture test shows it
        // appearing.
        assertEquals(View.INVISIBLE, days.findViewById(R.id.addImage).getVisibility());
    }

    @Test
    public void editDialogStoresStageAndLightsAndListsTheWeekdays() throws Exception {
        week(GROW_MEDIUM.SOIL);
        DaysActivity days = app.openWeek(0);

        days.findViewById(R.id.editProperties).performClick();
        app.idle();
        ListView weekdays = (ListView) app.dialog().findViewById(R.id.weekdayList);
        // There are seven rows starting from Sunday, the same order DayAdapter builds.
        assertEquals(7, weekdays.getCount());
        assertEquals("Sunday", ((TextView) weekdays.getChildAt(0)).getText());
        assertEquals("Monday", ((TextView) weekdays.getChildAt(1)).getText());
        ((Spinner) app.dialog().findViewById(R.id.stage_in_dialog)).setSelection(2);
        app.type(R.id.lights_in_dialog, "600 watt hps");
        // Spinner position 2 was picked above. OK stores it as Flowering along with the typed
        // lights.
        app.clickButton(DialogInterface.BUTTON_POSITIVE);

        WeekType stored = app.db().getWeeks(grow.getGrowId()).get(0);
        assertEquals("Flowering", stored.getVegOrFlower());
        assertEquals("600 watt hps", stored.getLight());
        // The summary and the background follow the edit at once, without reopening the screen.
        assertTrue(summary(days).startsWith("Stage: Flowering\n\nLights: 600 watt hps\n\n"));
        assertEquals(Color.parseColor(UIManager.FLOWERING_COLOR),
                ((ColorDrawable) days.findViewById(R.id.days_parent).getBackground()).getColor());
    }

    @Test
    public void feedingKeepsPpmAndEcInStepAtThePickedRateAndIsStored() throws Exception {
        WeekType week = week(GROW_MEDIUM.SOIL);
        DaysActivity days = app.openWeek(0);

        // Row 3 is Wednesday and option 1 is the feeding dialog. The stored feeding is read back
        // below as day 4.
        app.addToDay(days, 3, 1);
        assertEquals("Add feeding information", shadowOf(app.dialog()).getTitle());
        // A soil week shows the drainage PPM field and hides water temperature; the hydro test
        // checks the reverse.
        assertEquals(View.VISIBLE, app.dialog().findViewById(R.id.feed_dialog_after_ppm_parent).getVisibility());
        assertEquals(View.GONE, app.dialog().findViewById(R.id.feed_dialog_water_temp_parent).getVisibility());
        ((Spinner) app.dialog().findViewById(R.id.feed_dialog_conversion_spinner)).setSelection(1);
        // idle lets the new spinner selection take effect before any typing, so the conversions
        // below use the new rate.
        app.idle();
        app.type(R.id.feed_dialog_ec_before, "2");
        // Rate position 1 converts with 640: EC 2 × 640 = 1280, and drainage 800 / 640 = 1.25.
        assertEquals("1280", field(R.id.ppm_before_in_dialog));
        app.type(R.id.after_ppm_in_dialog, "800");
        assertEquals("1.25", field(R.id.feed_dialog_ec_after));
        ((Spinner) app.dialog().findViewById(R.id.feed_dialog_conversion_spinner)).setSelection(2);
        app.idle();
        app.type(R.id.ppm_before_in_dialog, "1400");
        // Position 2 converts with 700: 1400 / 700 = 2.0.
        assertEquals("2.0", field(R.id.feed_dialog_ec_before));
        app.type(R.id.after_ppm_in_dialog, "1500");
        app.type(R.id.ph_in_dialog, "6.5");
        app.type(R.id.nutrients_in_dialog, "compost tea");
        app.type(R.id.temperature_in_dialog, "24");
        app.clickButton(DialogInterface.BUTTON_POSITIVE);

        // getFeeding takes day 4 for row 3. The PPM values come back as the text that was typed.
        DaysType feeding = app.db().getFeeding(week, 4);
        assertEquals("6.5", feeding.getPh());
        assertEquals("1400", feeding.getPpm_before_water());
        assertEquals("1500", feeding.getPpm_after_water());
        assertEquals("compost tea", feeding.getNutrients());
        assertEquals("24", feeding.getTemperature());
        // The summary recomputes EC at the rate kept with the feeding, 700: 1400 / 700 = 2, and
        // 1500 / 700 = 2.142857.
        assertTrue(summary(days), summary(days).contains("\tWednesday:\n\t\t-PH: 6.5\n\t\t-Solution PPM: 1400\n"
                + "\t\t-Solution EC: 2\n\t\t-PPM from drainage: 1500\n\t\t-EC from drainage: 2.142857\n"));
        // Optional fields left empty get no summary line at all.
        assertFalse(summary(days), summary(days).contains("Dissolved O2") || summary(days).contains("Light intensity"));

        // The dialog opens again on what was stored, O2 and light left empty, and keeps the rate
        // picked then.
        app.addToDay(days, 3, 1);
        assertEquals("1400", field(R.id.ppm_before_in_dialog));
        assertEquals("compost tea", field(R.id.nutrients_in_dialog));
        assertEquals("", field(R.id.dissolved_02_in_dialog));
        assertEquals("", field(R.id.light_intensity));
        ((Spinner) app.dialog().findViewById(R.id.feed_dialog_conversion_spinner)).setSelection(1);
        app.idle();
        app.type(R.id.feed_dialog_ec_before, "1.5");
        // Back at position 1, the rate is 640: 1.5 × 640 = 960. After saving, the summary shows
        // 960 with EC 1.5.
        assertEquals("960", field(R.id.ppm_before_in_dialog));
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(summary(days), summary(days).contains("\t\t-Solution PPM: 960\n\t\t-Solution EC: 1.5\n"));
    }

    @Test
    public void aPpmFieldHoldingOnlyAPointOrMinusWaitsForTheNumber() throws Exception {
        WeekType week = week(GROW_MEDIUM.SOIL);
        DaysActivity days = app.openWeek(0);

        app.addToDay(days, 3, 1);
        // Neither a lone '.' nor a lone '-' is a number yet, so the linked EC field has nothing to
        // convert, and the dialog must go on taking input.
        app.type(R.id.ppm_before_in_dialog, ".");
        app.type(R.id.after_ppm_in_dialog, "-");
        app.type(R.id.ppm_before_in_dialog, "1000");
        // With the spinner untouched the rate is 500: 1000 / 500 = 2.0.
        assertEquals("2.0", field(R.id.feed_dialog_ec_before));
        app.clickButton(DialogInterface.BUTTON_POSITIVE);

        // Only the final PPM text is stored, not the earlier '.'.
        assertEquals("1000", app.db().getFeeding(week, 4).getPpm_before_water());
    }

    @Test
    public void hydroFeedingAsksForWaterTemperatureInsteadOfDrainage() throws Exception {
        WeekType week = week(GROW_MEDIUM.HYDRO);
        DaysActivity days = app.openWeek(0);

        // Row 0 is Sunday, which getDays(week).get(0) reads back below.
        app.addToDay(days, 0, 1);
        assertEquals(View.GONE, app.dialog().findViewById(R.id.feed_dialog_after_ppm_parent).getVisibility());
        // In a hydro week the dialog asks for water temperature and hides drainage PPM.
        assertEquals(View.VISIBLE, app.dialog().findViewById(R.id.feed_dialog_water_temp_parent).getVisibility());
        app.type(R.id.water_temp_in_dialog, "19");
        app.clickButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals("19", app.db().getDays(week).get(0).getWaterTemperature());
        assertTrue(summary(days).contains("\tSunday:\n"));
        assertTrue(summary(days).contains("\t\t-Solution Temperature: 19\n"));
    }

    @Test
    public void notesAreStoredAndShownOpeningOnTheDaysNote() throws Exception {
        WeekType week = week(GROW_MEDIUM.SOIL);
        DaysActivity days = app.openWeek(0);

        // Row 6 is Saturday and option 2 is the note dialog. getNote reads the note back as day 7.
        app.addToDay(days, 6, 2);
        assertEquals("Add a note", shadowOf(app.dialog()).getTitle());
        app.type(R.id.notes_in_dialog, "harvested two");
        app.clickButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals("harvested two", app.db().getNote(week, 7));
        assertTrue(summary(days).contains("Notes: \n\nSaturday: harvested two\n\n"));
        app.addToDay(days, 6, 2);
        // Reopening the note dialog for the same day shows the stored text for editing.
        assertEquals("harvested two", field(R.id.notes_in_dialog));
    }

    @Test
    public void picturesComeFromTheGalleryOrCameraAndTheImagesButtonShowsTheWeeksOwn() throws Exception {
        // install() returns the provider whose add and lastPath are used below for picked and
        // camera pictures.
        MediaStoreProvider media = MediaStoreProvider.install();
        WeekType week = week(GROW_MEDIUM.SOIL);
        WeekType other = app.db().insertWeek("Week 2", grow.getGrowId(), null, GROW_MEDIUM.SOIL);
        File folder = new File(Environment.getExternalStorageDirectory(), UIManager.FOLDER_NAME);
        // A picture in another week of the same journal. Neither this week's images button nor its
        // gallery may count it.
        app.db().insertImage(other, 1, app.picture(folder + "/other.jpg", 8, 8).getPath(), null);
        DaysActivity days = app.openWeek(0);
        // Still hidden, because the other week's picture does not count for this one.
        assertEquals(View.INVISIBLE, days.findViewById(R.id.addImage).getVisibility());

        // Row 1 is Monday and option 0 is the picture menu, whose item 0 starts a pick from the
        // gallery.
        app.addToDay(days, 1, 0);
        app.clickItem(0);
        Intent pick = shadowOf(days).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = app.picture(Environment.getExternalStorageDirectory() + "/DCIM/plant.jpg", 8, 8);
        // The result carries a URI from media.add, which the activity turns back into the file
        // path stored below.
        shadowOf(days).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media.add(picked.getPath())));
        app.idle();
        app.type(R.id.image_edit_dialog_description, "from the gallery");
        app.clickButton(DialogInterface.BUTTON_POSITIVE);

        app.addToDay(days, 2, 0);
        // Item 1 starts the camera for Tuesday.
        app.clickItem(1);
        Intent camera = shadowOf(days).getNextStartedActivityForResult().intent;
        // The camera is pointed at a new file under the app's folder on external storage. The test
        // writes that file itself before returning the result.
        assertTrue(media.lastPath().startsWith(folder.getPath() + File.separator));
        app.picture(media.lastPath(), 8, 8);
        // The camera result carries no data, so the activity must add the path it chose before
        // starting the camera.
        shadowOf(days).receiveResult(camera, Activity.RESULT_OK, null);
        app.idle();
        app.clickButton(DialogInterface.BUTTON_POSITIVE);

        // Monday's picked picture comes before Tuesday's camera picture, and the first keeps the
        // note typed for it.
        List<GridViewItem> pictures = app.db().getImages(grow.getGrowId(), week.getWeekId());
        assertEquals(2, pictures.size());
        assertEquals(picked.getPath(), pictures.get(0).getImageUrl());
        assertEquals("Monday", pictures.get(0).getDay());
        assertEquals("from the gallery", pictures.get(0).getNote());
        assertEquals(media.lastPath(), pictures.get(1).getImageUrl());
        assertEquals("Tuesday", pictures.get(1).getDay());

        // Now that pictures exist, the images button shows and opens a gallery of this week's two
        // pictures only.
        assertEquals(View.VISIBLE, days.findViewById(R.id.addImage).getVisibility());
        days.findViewById(R.id.addImage).performClick();
        Activity gallery = app.followStarted(days);
        GridView grid = (GridView) gallery.findViewById(R.id.gridViewGallery);
        assertEquals(2, grid.getCount());
        // The first cell's text ends with the note typed for that picture.
        assertTrue(((TextView) grid.getChildAt(0).findViewById(R.id.grid_text)).getText().toString()
                .endsWith("from the gallery"));
    }

    @Test
    public void aPickedPictureWithNoFilePathAddsNothing() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.install();
        WeekType week = week(GROW_MEDIUM.SOIL);
        DaysActivity days = app.openWeek(0);

        app.addToDay(days, 1, 0);
        app.clickItem(0);
        Intent pick = shadowOf(days).getNextStartedActivityForResult().intent;
        // media.add(null) registers a URI with no file path behind it, so the activity must store
        // no picture for it.
        shadowOf(days).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media.add(null)));
        app.idle();

        assertTrue(app.db().getImages(grow.getGrowId(), week.getWeekId()).isEmpty());
    }

    @Test
    public void aCameraPictureKeepsItsFileAndDayWhenTheScreenIsRebuilt() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.install();
        WeekType week = week(GROW_MEDIUM.SOIL);
        DaysActivity days = app.openWeek(0);

        app.addToDay(days, 2, 0);
        app.clickItem(1);
        int request = shadowOf(days).getNextStartedActivityForResult().requestCode;
        // Rebuilt while the camera is out, as on rotation. The path and day chosen before must
        // outlive the old activity.
        days = app.recreate(days);
        app.picture(media.lastPath(), 8, 8);
        // The request code is reused because the rebuilt activity never started the camera itself.
        shadowOf(days).callOnActivityResult(request, Activity.RESULT_OK, null);
        app.idle();
        app.clickButton(DialogInterface.BUTTON_POSITIVE);

        List<GridViewItem> pictures = app.db().getImages(grow.getGrowId(), week.getWeekId());
        assertEquals(media.lastPath(), pictures.get(0).getImageUrl());
        assertEquals("Tuesday", pictures.get(0).getDay());
    }

    @Test
    public void addToMultipleSavesOneEntryToTheLatestWeekOfEachTickedJournal() throws Exception {
        NewMainActivity main = app.startMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.new_activity_main_viewpager);
        // Page 2 is the add-to-multiple tab.
        pager.setCurrentItem(2, false);
        app.idle();
        // With no journals stored, the tab says so.
        assertEquals(main.getString(R.string.no_journals),
                ((TextView) main.findViewById(R.id.add_to_multiple_view_top_text)).getText().toString());

        // Keeps each journal's second and latest week, where the entries must land.
        WeekType[] latest = new WeekType[3];
        for (int i = 0; i < 3; i++) {
            GrowType journal = app.db().insertGrow("Journal " + i, null, false);
            app.db().insertWeek("Week 1", journal.getGrowId(), null, GROW_MEDIUM.SOIL);
            latest[i] = app.db().insertWeek("Week 2", journal.getGrowId(), null, GROW_MEDIUM.SOIL);
        }
        // A fourth journal with no weeks sits at list row 3, so ticking it alone gives OK nowhere
        // to save.
        app.db().insertGrow("No weeks", null, false);
        // Started again so the tab lists the journals inserted after the first start.
        main = app.startMain();
        ((ViewPager) main.findViewById(R.id.new_activity_main_viewpager)).setCurrentItem(2, false);
        app.idle();
        ListView journals = (ListView) main.findViewById(R.id.add_to_multipe_view_listview);
        // OK opens nothing with no journal ticked, or only one that has no week.
        main.findViewById(R.id.add_to_multiple_view_ok).performClick();
        journals.getChildAt(3).performClick();
        main.findViewById(R.id.add_to_multiple_view_ok).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Journals 0 and 2 are ticked and Journal 1 is not. The weekless journal at row 3 stays
        // ticked as well.
        journals.getChildAt(0).performClick();
        journals.getChildAt(2).performClick();
        main.findViewById(R.id.add_to_multiple_view_ok).performClick();

        Activity multiple = app.followStarted(main);
        assertTrue(multiple instanceof MultipleEntriesDaysActivity);
        // The several-journal screen opens on the weekday dialog and hides the week's edit button.
        assertEquals("Enter the following information", shadowOf(app.dialog()).getTitle());
        assertEquals(View.GONE, multiple.findViewById(R.id.editProperties).getVisibility());
        ListView weekdays = (ListView) app.dialog().findViewById(R.id.weekdayList);
        // Row 5 is Friday, read back as day 6. Option 1 opens the feeding dialog, and the same
        // weekday list is used again for the note.
        app.addToDay(weekdays, 5, 1);
        app.type(R.id.ppm_before_in_dialog, "900");
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        app.addToDay(weekdays, 5, 2);
        app.type(R.id.notes_in_dialog, "fed all");
        app.clickButton(DialogInterface.BUTTON_POSITIVE);

        for (int i = 0; i < 3; i++) {
            // The unticked Journal 1 reads back an empty note and a feeding with no PPM.
            String expected = i == 1 ? "" : "fed all";
            assertEquals(expected, app.db().getNote(latest[i], 6));
            assertEquals(i == 1 ? null : "900", app.db().getFeeding(latest[i], 6).getPpm_before_water());
        }
        // Week 1 of the first journal stays empty, because only each journal's latest week gets
        // the entry.
        WeekType firstWeek = app.db().getWeeks(latest[0].getGrowId()).get(0);
        assertEquals("", app.db().getNote(firstWeek, 6));
    }
}
