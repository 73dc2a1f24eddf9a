/*
 * Tests a journal's Weeks and Images tabs. Each test first stores a grow and its weeks through the
 * driver's database, then opens the journal screen and acts on it with menu clicks, long presses
 * and dialog buttons. It then checks both the shown views and what the database now holds. journal
 * must run before weeks(), since weeks() reads the grow that journal stores in the field.
 */
package com.bratetra.plus.studios.grow.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratetra.plus.studios.grow.journal.database.GrowType;
import com.bratetra.plus.studios.grow.journal.database.WeekType;
import com.bratetra.plus.studios.grow.journal.helper.GROW_MEDIUM;
import com.bratetra.plus.studios.grow.journal.helper.GridViewItem;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 13 to 18: a journal's Weeks and Images tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class WeeksTest {

    /**
     * JUnit builds a new instance for each test method, so the driver and the grow field are never
     * shared between tests.
     */
    private final AppDriver app = new AppDriver().notFirstRun();
    private GrowType grow;

    /**
     * Stores the grow, then one soil week for each title in the given order, and keeps the grow
     * for weeks(). For example, journal("Beans", "Week 1", "Week 2", "Week 3") makes three weeks,
     * and the tests index them 0 to 2 in that order.
     */
    private GrowType journal(String title, String... weeks) {
        grow = app.db().insertGrow(title, null, false);
        for (String week : weeks) {
            app.db().insertWeek(week, grow.getGrowId(), null, GROW_MEDIUM.SOIL);
        }
        return grow;
    }

    private ExpandableListView weeksList(Activity activity) {
        return (ExpandableListView) activity.findViewById(R.id.weeks_fragment_growsList);
    }

    /**
     * The weeks are read from the database on every call, so edits made through the screen show
     * up. The index-based assertions rely on the order in which they come back.
     */
    private List<WeekType> weeks() {
        return app.db().getWeeks(grow.getGrowId());
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Confirms a dialog only if one is showing, so calling it when no tip appeared does nothing.
     */
    private void tipSeen() {
        if (app.dialog() != null && app.dialog().isShowing()) {
            app.clickButton(DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Test
    public void weeksTabShowsEachWeekByStageWithItsDaysAndTheTipForASingleWeek() throws Exception {
        journal("Peppers");
        NewWeeksActivity activity = app.openJournal();
        assertEquals("Peppers", activity.getTitle());
        // Before any week exists, the top hint text is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.weeks_fragment_top_textview).getVisibility());

        // The week is added after the screen opened, so it only shows once comeBack refreshes the
        // activity.
        WeekType week = app.db().insertWeek("Week 1", grow.getGrowId(), null, GROW_MEDIUM.SOIL);
        week.setVegOrFlower(UIManager.FLOWERING);
        week.setLight("400 watt hps");
        app.db().editWeekFields(week);
        app.db().insertNote(week, "first flowers", 3);
        // The expected EC of 1.6 equals the 800 PPM divided by the 500 passed last.
        app.db().insertFeeding(week, "6.2", 800, -1, null, -1, 3, -1, -1, -1, 500);
        app.comeBack(activity);

        // Once the first week appears, a tip dialog shows. Confirming it also hides the top hint.
        assertTrue(shadowOf(app.dialog()).getMessage().toString().startsWith("TIP: Did you know"));
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, activity.findViewById(R.id.weeks_fragment_top_textview).getVisibility());

        ExpandableListView list = weeksList(activity);
        // With a single group and nothing expanded, child 0 is Week 1's row. Its background colour
        // follows the flowering stage set above.
        View row = list.getChildAt(0);
        assertEquals("Week 1", text(row, R.id.title_in_view));
        assertEquals(week.getDate(), text(row, R.id.date_in_view));
        assertEquals(Color.parseColor(UIManager.FLOWERING_COLOR), ((ColorDrawable) row.getBackground()).getColor());

        list.expandGroup(0);
        app.idle();
        // After group 0 is expanded, flat child 1 is that group's child view. Its first TextView
        // holds the week summary and its second holds the per-day lines. Day 3 shows as Tuesday,
        // just as days 2 and 4 show as Monday and Wednesday in the images test.
        ViewGroup child = (ViewGroup) list.getChildAt(1);
        assertEquals("Stage: Flowering\nLights: 400 watt hps\nGrown in Soil\n", ((TextView) child.getChildAt(0)).getText());
        assertEquals("Tuesday\n-first flowers\n-PH: 6.2\n-Solution PPM: 800\n-Solution EC: 1.6\n\n",
                ((TextView) child.getChildAt(1)).getText());

        // The tip stays away once it was closed without ticking "Show again".
        app.comeBack(activity);
        assertFalse(app.dialog().isShowing());
    }

    @Test
    public void addWeekProposesTheNextNumberAndStoresThePickedMediumButNeedsATitle() throws Exception {
        journal("Lettuce");
        NewWeeksActivity activity = app.openJournal();

        shadowOf(activity).clickMenuItem(R.id.action_add);
        // The add dialog proposes "Week 1" for an empty journal and "Week 2" once one week is
        // stored.
        assertEquals("Week 1", text(app.dialog().getWindow().getDecorView(), R.id.title_in_dialog));
        // An empty title is refused with a toast, and no week is stored.
        app.type(R.id.title_in_dialog, "");
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please fill in the title and try again", ShadowToast.getTextOfLatestToast());
        assertTrue(weeks().isEmpty());

        shadowOf(activity).clickMenuItem(R.id.action_add);
        ((Spinner) app.dialog().findViewById(R.id.new_dialog_spinner)).setSelection(1);
        // Idling lets the spinner's selection handler run before the dialog is confirmed.
        // Selection 1 is stored as HYDRO, while the untouched default stays SOIL.
        app.idle();
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        // The first stored week brings up the tip, which must be closed before the menu is clicked
        // again.
        tipSeen();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        assertEquals("Week 2", text(app.dialog().getWindow().getDecorView(), R.id.title_in_dialog));
        app.clickButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(GROW_MEDIUM.HYDRO, weeks().get(0).getMedium());
        assertEquals("Week 2", weeks().get(1).getTitle());
        assertEquals(GROW_MEDIUM.SOIL, weeks().get(1).getMedium());
        // The list adapter already holds both groups without the screen being reopened.
        assertEquals(2, weeksList(activity).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void longPressActsOnThePressedWeekEvenBelowAnExpandedOne() throws Exception {
        journal("Beans", "Week 1", "Week 2", "Week 3");
        WeekType second = weeks().get(1);
        app.db().insertNote(second, "climbing", 5);
        NewWeeksActivity activity = app.openJournal();
        ExpandableListView list = weeksList(activity);

        // Flat position 2 is Week 2's row while Week 1 is expanded: Week 1's child sits at 1.
        pressBelowExpandedWeekOne(list);
        // Menu item 0 opens a date picker. Its month is zero-based, so 11 is stored as 2024-12-24.
        app.clickItem(0);
        ((DatePickerDialog) app.dialog()).updateDate(2024, 11, 24);
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2024-12-24", weeks().get(1).getDate());

        pressBelowExpandedWeekOne(list);
        // Menu item 1 opens the week's edit dialog, prefilled with the pressed week's title.
        app.clickItem(1);
        assertEquals("Week 2", text(app.dialog().getWindow().getDecorView(), R.id.title_in_dialog));
        app.type(R.id.title_in_dialog, "Week two");
        ((Spinner) app.dialog().findViewById(R.id.new_dialog_spinner)).setSelection(1);
        app.idle();
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Week two", weeks().get(1).getTitle());
        assertEquals(GROW_MEDIUM.HYDRO, weeks().get(1).getMedium());

        pressBelowExpandedWeekOne(list);
        // Menu item 2 asks for confirmation, then deletes the week together with its notes, so
        // getNotes returns an empty string afterwards.
        app.clickItem(2);
        assertEquals("Delete Week", shadowOf(app.dialog()).getTitle());
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, weeks().size());
        assertEquals("Week 1", weeks().get(0).getTitle());
        assertEquals("Week 3", weeks().get(1).getTitle());
        assertEquals("", app.db().getNotes(second));

        // With two weeks left, the last row pressed is Week 3, not past the end.
        pressBelowExpandedWeekOne(list);
        // After the deletion, flat position 2 still lands on the second group, which is now Week
        // 3.
        app.clickItem(1);
        assertEquals("Week 3", text(app.dialog().getWindow().getDecorView(), R.id.title_in_dialog));
    }

    /**
     * Expanding Week 1 puts its child at flat position 1, so position 2 is the second group's row.
     * Calling this again while Week 1 is already expanded leaves it expanded.
     */
    private void pressBelowExpandedWeekOne(ExpandableListView list) {
        list.expandGroup(0);
        app.idle();
        app.longPress(list, 2);
    }

    @Test
    public void tappingAWeekOpensItsDays() throws Exception {
        journal("Onions", "Week 1", "Week 2");
        NewWeeksActivity activity = app.openJournal();
        ExpandableListView list = weeksList(activity);

        // With no group expanded, flat position 1 is Week 2's row.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

        Intent days = shadowOf(activity).getNextStartedActivity();
        assertEquals(DaysActivity.class.getName(), days.getComponent().getClassName());
        // The days screen receives a list holding only the tapped week, which is checked by its
        // id.
        @SuppressWarnings("unchecked")
        ArrayList<WeekType> weeks = (ArrayList<WeekType>) days.getSerializableExtra(UIManager.INSTANCE.WEEKTYPE);
        assertEquals(1, weeks.size());
        assertEquals(weeks().get(1).getWeekId(), weeks.get(0).getWeekId());
        // Starting the days screen with that intent shows the tapped week's title.
        DaysActivity screen = app.start(DaysActivity.class, days);
        assertEquals("Week 2", text(screen.getWindow().getDecorView(), R.id.days_title));
    }

    @Test
    public void imagesTabShowsTheJournalsPicturesToDescribeDeleteOrOpen() throws Exception {
        journal("Garlic", "Week 1", "Week 2");
        File folder = new File(Environment.getExternalStorageDirectory(), UIManager.FOLDER_NAME);
        // Week 1 gets a picture on day 2 with a note, and Week 2 gets one on day 4 with none. An
        // absent note leaves the grid text ending in the newline after the date.
        app.db().insertImage(weeks().get(0), 2, app.picture(folder + "/a.jpg", 8, 8).getPath(), "sprouts");
        app.db().insertImage(weeks().get(1), 4, app.picture(folder + "/b.jpg", 8, 8).getPath(), null);
        NewWeeksActivity activity = app.openJournal();
        ((ViewPager) activity.findViewById(R.id.new_weeklyview_viewpager)).setCurrentItem(1, false);
        app.idle();
        GridView grid = (GridView) activity.findViewById(R.id.gridViewGallery);
        // Once pictures exist, the images hint is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.new_gridview_image_top_textview).getVisibility());
        assertEquals(2, grid.getChildCount());
        // The same date line is expected under both day names.
        String date = UIManager.INSTANCE.getDateTime(null);
        assertEquals("Monday\n" + date + "\nsprouts", text(grid.getChildAt(0), R.id.grid_text));
        assertEquals("Wednesday\n" + date + "\n", text(grid.getChildAt(1), R.id.grid_text));

        // The edit button opens a choice list. Item 0 edits the description and item 1 deletes the
        // picture.
        grid.getChildAt(1).findViewById(R.id.grid_image_view_edit_button).performClick();
        app.idle();
        app.clickItem(0);
        app.type(R.id.edit_description_edit_text, "bulbs");
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        // Index 1 of the grow's images is the second picture, the one just edited. The grid text
        // updates in place.
        assertEquals("bulbs", app.db().getImages(grow.getGrowId()).get(1).getNote());
        assertTrue(text(grid.getChildAt(1), R.id.grid_text).endsWith("\nbulbs"));

        // Tapping the picture starts the viewer with that picture's grid position and the grow id.
        grid.getChildAt(1).findViewById(R.id.grid_image).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra(UIManager.IMAGE_POSITION, -1));
        assertEquals(grow.getGrowId(), viewer.getIntExtra(UIManager.GROW_ID, -1));

        grid.getChildAt(0).findViewById(R.id.grid_image_view_edit_button).performClick();
        app.idle();
        // Deleting the first picture after confirmation leaves only the "bulbs" one. The grid
        // drops a child without the screen being reopened.
        app.clickItem(1);
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        List<GridViewItem> left = app.db().getImages(grow.getGrowId());
        assertEquals(1, left.size());
        assertEquals("bulbs", left.get(0).getNote());
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void addOnTheImagesTabTakesAPictureIntoTheLastWeekMakingWeekOneWhenThereIsNone() throws Exception {
        // The picture file is written to media.lastPath() before the camera result is delivered,
        // just as a camera would leave it.
        MediaStoreProvider media = MediaStoreProvider.install();
        journal("Squash");
        NewWeeksActivity activity = app.openJournal();
        ((ViewPager) activity.findViewById(R.id.new_weeklyview_viewpager)).setCurrentItem(1, false);
        app.idle();
        // With no pictures, the images hint is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_gridview_image_top_textview).getVisibility());

        // Add on the images tab with no weeks first stores Week 1, then starts the days screen for
        // it.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        assertEquals("Week 1", weeks().get(0).getTitle());
        DaysActivity days = (DaysActivity) app.followStarted(activity);
        // Item 1 starts the camera for a result. The result comes back with no data intent, so the
        // path given to the camera is what gets saved.
        app.clickItem(1);
        Intent camera = shadowOf(days).getNextStartedActivityForResult().intent;
        app.picture(media.lastPath(), 8, 8);
        shadowOf(days).receiveResult(camera, Activity.RESULT_OK, null);
        app.idle();
        app.type(R.id.image_edit_dialog_description, "flowers");
        app.clickButton(DialogInterface.BUTTON_POSITIVE);

        // Saving the description finishes the days screen. The picture is stored in Week 1 with
        // the camera path and the note.
        assertTrue(days.isFinishing());
        List<GridViewItem> images = app.db().getImages(grow.getGrowId(), weeks().get(0).getWeekId());
        assertEquals(1, images.size());
        assertEquals(media.lastPath(), images.get(0).getImageUrl());
        assertEquals("flowers", images.get(0).getNote());
        // The grid only shows the new picture after the journal screen comes back.
        app.comeBack(activity);
        assertEquals(1, ((GridView) activity.findViewById(R.id.gridViewGallery)).getChildCount());
    }
}
