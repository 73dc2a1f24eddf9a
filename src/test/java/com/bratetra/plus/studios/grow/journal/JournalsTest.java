/*
 * Tests the main screen's Journals and Archived tabs through the AppDriver, checking both what the
 * lists show and what the database holds afterwards. The helpers reach the lists through the view
 * pager's tab adapter and its fragments, then read the title view of each laid-out row. grows()
 * reads the database directly and serves as the reference the screen is compared against. Only the
 * first-run test starts with a fresh driver; the others call notFirstRun before startMain, so no
 * first-run dialogs or sample journal get in the way.
 */
package com.bratetra.plus.studios.grow.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetra.plus.studios.grow.journal.adapters.NewMainActivityTabAdapter;
import com.bratetra.plus.studios.grow.journal.database.GrowType;
import com.bratetra.plus.studios.grow.journal.database.WeekType;
import com.bratetra.plus.studios.grow.journal.helper.GROW_MEDIUM;
import com.bratetra.plus.studios.grow.journal.helper.TYPE;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 2 to 8: the main screen's first run, menu, Journals list and Archived tab.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalsTest {

    /**
     * Left without notFirstRun so the first-run test can meet the What's new dialog; every other
     * test sets notFirstRun itself.
     */
    private final AppDriver app = new AppDriver();

    private NewMainActivityTabAdapter tabs(Activity activity) {
        return (NewMainActivityTabAdapter) ((ViewPager) activity.findViewById(R.id.new_activity_main_viewpager)).getAdapter();
    }

    private ListView journalsList(Activity activity) {
        // Needs the Journals fragment to have created its view, because Fragment.getView returns
        // null before then.
        return (ListView) tabs(activity).getJournalsFragment().getView().findViewById(R.id.new_activity_main_growsList);
    }

    private String rowText(ListView list, int position, int id) {
        // getChildAt counts laid-out rows rather than adapter positions, so this reads what is on
        // screen.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // Only laid-out rows are collected, which covers the whole list in these short cases.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(rowText(list, i, R.id.new_grow_view_title));
        }
        return titles;
    }

    private List<GrowType> grows(boolean archived) {
        // Sorted by title so that get(0) is predictable when several journals are stored.
        return app.db().getGrows(archived, false, "title");
    }

    @Test
    public void firstRunShowsWhatsNewThenTheTipAndListsTheSampleJournalWithItsPictures() {
        NewMainActivity activity = app.startMain();
        assertEquals("What's new?", shadowOf(app.dialog()).getTitle());
        assertEquals(activity.getString(R.string.whatsnew), shadowOf(app.dialog()).getMessage());

        // Confirming What's new brings up the next first-run dialog, the tip about the sample
        // journal.
        app.clickButton(DialogInterface.BUTTON_POSITIVE);

        assertTrue(shadowOf(app.dialog()).getMessage().toString().contains("sample jalapeno journal"));
        GrowType sample = grows(false).get(0);
        List<WeekType> weeks = app.db().getWeeks(sample.getGrowId());
        assertEquals(4, weeks.size());
        // Expected picture counts for the sample's four weeks in order; the second week has none.
        int[] pictures = {1, 0, 1, 1};
        for (int i = 0; i < weeks.size(); i++) {
            assertEquals(pictures[i], app.db().getImages(sample.getGrowId(), weeks.get(i).getWeekId()).size());
        }
        // The sample's picture must exist as a file under the app's folder on external storage.
        File picture = new File(Environment.getExternalStorageDirectory(), "lifePlusGrowJournal/4_small.jpg");
        assertTrue(picture.isFile());

        ListView list = journalsList(activity);
        assertEquals(1, list.getChildCount());
        assertEquals("Sample journal", rowText(list, 0, R.id.new_grow_view_title));
        // The listed row's thumbnail is that file's absolute path, so the row and the stored file
        // agree.
        assertEquals(picture.getAbsolutePath(), ((GrowType) list.getItemAtPosition(0)).getThumbnail());

        // A later start shows no first-run dialog and adds no second sample.
        app.dialog().dismiss();
        // A second start must add no first-run dialog and no second sample journal.
        app.startMain();
        assertFalse(app.dialog().isShowing());
        assertEquals(1, grows(false).size());
    }

    @Test
    public void menuAddNeedsATitleThenSavesTheJournalAndOpensItsWeeks() {
        NewMainActivity activity = app.notFirstRun().startMain();

        shadowOf(activity).clickMenuItem(R.id.action_add);
        // Confirming with an empty title shows the toast and stores nothing.
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please fill in the title and try again", ShadowToast.getTextOfLatestToast());
        assertTrue(grows(false).isEmpty());

        shadowOf(activity).clickMenuItem(R.id.action_add);
        app.type(R.id.title_in_dialog, "Peppers");
        app.clickButton(DialogInterface.BUTTON_POSITIVE);

        GrowType grow = grows(false).get(0);
        assertEquals("Peppers", grow.getTitle());
        Intent weeks = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewWeeksActivity.class.getName(), weeks.getComponent().getClassName());
        assertEquals("Peppers", weeks.getStringExtra(UIManager.TITLE));
        // -1 as the default makes a missing grow id extra fail instead of matching.
        assertEquals(grow.getGrowId(), weeks.getIntExtra(UIManager.GROW_ID, -1));

        // Back on the main screen the new journal is listed.
        app.comeBack(activity);
        assertEquals(List.of("Peppers"), titles(journalsList(activity)));
    }

    @Test
    public void afterARotationAJournalAddedFromTheMenuIsListed() {
        // Recreating the activity stands for a rotation; the journal added afterwards must reach
        // the new instance's list.
        NewMainActivity activity = app.recreate(app.notFirstRun().startMain());

        shadowOf(activity).clickMenuItem(R.id.action_add);
        app.type(R.id.title_in_dialog, "Peppers");
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        app.comeBack(activity);

        assertEquals(List.of("Peppers"), titles(journalsList(activity)));
    }

    @Test
    public void sortOrdersJournalsAndAddToMultipleByTitleOrDate() throws Exception {
        app.notFirstRun();
        app.db().insertGrow("Beta", 0L, false);
        // 100L keeps the product in long arithmetic: 100 × 24 × 3600 × 1000 = 8,640,000,000 ms,
        // about 100 days, which is beyond int range. Beta is therefore dated at 0 and Alpha later,
        // so the default order lists Beta first.
        app.db().insertGrow("Alpha", 100L * 24 * 3600 * 1000, false);
        NewMainActivity activity = app.startMain();
        assertEquals(List.of("Beta", "Alpha"), titles(journalsList(activity)));

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        // Sort choice 0 orders by title. The main screen finishes and starts a fresh copy of
        // itself, so the test follows the new instance.
        app.clickItem(0);
        assertTrue(activity.isFinishing());
        activity = (NewMainActivity) app.followStarted(activity);
        assertEquals(List.of("Alpha", "Beta"), titles(journalsList(activity)));
        ((ViewPager) activity.findViewById(R.id.new_activity_main_viewpager)).setCurrentItem(2);
        app.idle();
        ListView multiple = (ListView) activity.findViewById(R.id.add_to_multipe_view_listview);
        assertEquals("Alpha", ((GrowType) multiple.getItemAtPosition(0)).getTitle());

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        // Sort choice 1 returns to the date order, with Beta first again.
        app.clickItem(1);
        activity = (NewMainActivity) app.followStarted(activity);
        assertEquals(List.of("Beta", "Alpha"), titles(journalsList(activity)));
    }

    @Test
    public void journalRowCountsDaysToItsLastWeekAndAnEmptyListSaysSo() {
        NewMainActivity activity = app.notFirstRun().startMain();
        TextView empty = (TextView) activity.findViewById(R.id.new_activity_main_no_journals_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.no_journals), empty.getText().toString());

        GrowType grow = app.db().insertGrow("Tomatoes", null, false);
        // Month 0 is January, so the journal is dated 2024-01-01 and its week 2024-01-15.
        app.db().editDate(grow, 2024, 0, 1, TYPE.GROW);
        WeekType week = app.db().insertWeek("Week 3", grow.getGrowId(), null, GROW_MEDIUM.SOIL);
        app.db().editDate(week, 2024, 0, 15, TYPE.WEEK);
        activity = app.startMain();

        ListView list = journalsList(activity);
        assertEquals(View.GONE, ((TextView) activity.findViewById(R.id.new_activity_main_no_journals_text)).getVisibility());
        assertEquals("Tomatoes", rowText(list, 0, R.id.new_grow_view_title));
        // 21 days equals the 14 days from the journal's date to the last week's date plus that
        // week's 7. A double tab separates the count from the journal's date.
        assertEquals("21 days\t\t2024-01-01", rowText(list, 0, R.id.new_grow_view_date));
        // A journal without pictures has a null thumbnail.
        assertNull(((GrowType) list.getItemAtPosition(0)).getThumbnail());
    }

    @Test
    public void tappingAJournalOpensItsWeeks() {
        GrowType grow = app.notFirstRun().db().insertGrow("Chillies", null, false);
        NewMainActivity activity = app.startMain();

        ListView list = journalsList(activity);
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent weeks = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewWeeksActivity.class.getName(), weeks.getComponent().getClassName());
        assertEquals("Chillies", weeks.getStringExtra(UIManager.TITLE));
        assertEquals(grow.getGrowId(), weeks.getIntExtra(UIManager.GROW_ID, -1));
    }

    @Test
    public void aTapWhileTheListReloadsOpensTheRowShown() {
        app.notFirstRun().db().insertGrow("Mint", null, false);
        GrowType sage = app.db().insertGrow("Sage", null, false);
        NewMainActivity activity = app.startMain();
        ListView list = journalsList(activity);

        // Choice 2 of the long-press menu is delete.
        app.longPress(list, 0);
        app.clickItem(2);
        // The confirm button is clicked directly, and then the main looper and background work are
        // run by hand. The tap at position 1 afterwards must still open Sage, the journal that row
        // shows.
        app.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        app.runBackground();
        list.performItemClick(list.getChildAt(1), 1, 1);

        Intent weeks = shadowOf(activity).getNextStartedActivity();
        assertEquals(sage.getGrowId(), weeks.getIntExtra(UIManager.GROW_ID, -1));
    }

    @Test
    public void longPressModifiesTheDateAndRenamesTheJournal() {
        app.notFirstRun().db().insertGrow("Basil", null, false);
        NewMainActivity activity = app.startMain();
        ListView list = journalsList(activity);

        app.longPress(list, 0);
        app.clickItem(0);
        ((DatePickerDialog) app.dialog()).updateDate(2024, 2, 5);
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2024-03-05", grows(false).get(0).getDate());
        // endsWith, because the day count comes before the date in that text.
        assertTrue(rowText(list, 0, R.id.new_grow_view_date).endsWith("2024-03-05"));

        app.longPress(list, 0);
        app.clickItem(1);
        // An empty new title is refused with the same toast the add dialog uses.
        app.type(R.id.title_in_dialog, "");
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please fill in the title and try again", ShadowToast.getTextOfLatestToast());
        app.longPress(list, 0);
        app.clickItem(1);
        app.type(R.id.title_in_dialog, "Thai basil");
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Thai basil", grows(false).get(0).getTitle());
        assertEquals("Thai basil", rowText(list, 0, R.id.new_grow_view_title));
    }

    @Test
    public void deleteRemovesTheJournalWithItsWeeksAndDays() {
        GrowType grow = app.notFirstRun().db().insertGrow("Mint", null, false);
        WeekType week = app.db().insertWeek("Week 1", grow.getGrowId(), null, GROW_MEDIUM.SOIL);
        app.db().insertNote(week, "watered", 2);
        GrowType kept = app.db().insertGrow("Sage", null, false);
        NewMainActivity activity = app.startMain();

        app.longPress(journalsList(activity), 0);
        app.clickItem(2);
        assertEquals("Delete Journal", shadowOf(app.dialog()).getTitle());
        app.clickButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, grows(false).size());
        assertEquals(kept.getGrowId(), grows(false).get(0).getGrowId());
        assertTrue(app.db().getWeeks(grow.getGrowId()).isEmpty());
        // Notes of a deleted week read back as an empty string, showing the days went with the
        // journal.
        assertEquals("", app.db().getNotes(week));
        assertEquals(List.of("Sage"), titles(journalsList(activity)));
    }

    @Test
    public void archiveMovesAJournalToTheArchivedTabAndUnarchiveBringsItBack() {
        app.notFirstRun().db().insertGrow("Lettuce", null, false);
        NewMainActivity activity = app.startMain();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.new_activity_main_viewpager);

        app.longPress(journalsList(activity), 0);
        // Choice 3 archives the journal, moving it from the active grows to the archived ones.
        app.clickItem(3);
        assertTrue(grows(false).isEmpty());
        assertEquals(1, grows(true).size());

        // Page 3 is the Archived tab; the idle lets its fragment load the list.
        pager.setCurrentItem(3, false);
        app.idle();
        View archivedView = tabs(activity).getArchivedJournalsFragment().getView();
        ListView archived = (ListView) archivedView.findViewById(R.id.new_activity_main_growsList);
        assertEquals(List.of("Lettuce"), titles(archived));

        app.longPress(archived, 0);
        // In the Archived tab, the fourth menu entry reads Unarchive instead.
        assertEquals("Unarchive", shadowOf(app.dialog()).getItems()[3]);
        app.clickItem(3);
        assertTrue(grows(true).isEmpty());
        TextView empty = (TextView) archivedView.findViewById(R.id.new_activity_main_no_journals_text);
        // Once the archived list is empty, that tab shows its own empty-list text.
        assertEquals(activity.getString(R.string.no_archived_journals), empty.getText().toString());

        pager.setCurrentItem(0, false);
        app.idle();
        assertEquals(List.of("Lettuce"), titles(journalsList(activity)));
    }

    @Test
    public void exportWritesEveryWeekAndDayToAFileAndSharesIt() throws Exception {
        GrowType grow = app.notFirstRun().db().insertGrow("Kale", null, false);
        WeekType week = app.db().insertWeek("Week 1", grow.getGrowId(), null, GROW_MEDIUM.SOIL);
        app.db().insertNote(week, "first leaves", 3);
        app.db().insertFeeding(week, "6.4", 800, -1, "compost tea", 21, 3, -1, -1, -1, 500);
        NewMainActivity activity = app.startMain();

        app.longPress(journalsList(activity), 0);
        app.clickItem(4);

        File export = new File(Environment.getExternalStorageDirectory(),
                "lifePlusGrowJournal/" + grow.getGrowId() + grow.getDate() + ".txt");
        String text = new String(Files.readAllBytes(export.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("Kale - " + grow.getDate()));
        assertTrue(text.contains("Week 1 - " + week.getDate()));
        assertTrue(text.contains("Tuesday\n"));
        assertTrue(text.contains("Notes: first leaves"));
        assertTrue(text.contains("PH                 6.4"));
        assertTrue(text.contains("Solution EC        1.6"));
        assertTrue(text.contains("Nutrients          compost tea"));
        // Fields with no value are written as the padded label with nothing after it.
        assertTrue(text.contains("Dissolved 02       \n\t\tLight Intensity    \n"));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes through a chooser that wraps an ACTION_SEND_MULTIPLE intent whose first
        // stream is the export file's uri.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(export), files.get(0));
    }
}
