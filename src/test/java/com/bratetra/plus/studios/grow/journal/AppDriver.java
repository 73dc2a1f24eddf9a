package com.bratetra.plus.studios.grow.journal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Drives the app in tests as a person would: storage mounted, AsyncTasks run on demand, dialogs
 * and started activities followed.
 */
public class AppDriver {

    private final PausedExecutorService background = new PausedExecutorService();
    private DatabaseOpenHelper db;
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    public AppDriver() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Skips the first-run dialogs, as on every start after the first. */
    public AppDriver notFirstRun() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(UIManager.SHOW_WHATS_NEW, false).commit();
        return this;
    }

    /** Runs the main looper and the AsyncTasks until both are quiet. */
    public void idle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public NewMainActivity startMain() {
        return start(NewMainActivity.class, new Intent());
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        controllers.put(started.get(), started);
        idle();
        return started.get();
    }

    /** Opens the first journal of the main screen, as a person does. */
    public NewWeeksActivity openJournal() throws ClassNotFoundException {
        NewMainActivity main = startMain();
        ListView journals = (ListView) main.findViewById(R.id.new_activity_main_growsList);
        journals.performItemClick(journals.getChildAt(0), 0, 0);
        return (NewWeeksActivity) followStarted(main);
    }

    /** Opens the first journal's week at the given row, closing the tip of a single week. */
    public DaysActivity openWeek(int row) throws ClassNotFoundException {
        NewWeeksActivity weeks = openJournal();
        if (dialog() != null && dialog().isShowing()) {
            clickButton(DialogInterface.BUTTON_POSITIVE);
        }
        ExpandableListView list = (ExpandableListView) weeks.findViewById(R.id.weeks_fragment_growsList);
        list.performItemClick(list.getChildAt(row), row, row);
        return (DaysActivity) followStarted(weeks);
    }

    /** Taps a weekday of the days screen's edit dialog, Sunday being row 0, and picks an option for it. */
    public void addToDay(Activity days, int row, int option) {
        days.findViewById(R.id.editProperties).performClick();
        idle();
        addToDay((ListView) dialog().findViewById(R.id.weekdayList), row, option);
    }

    public void addToDay(ListView weekdays, int row, int option) {
        weekdays.performItemClick(weekdays.getChildAt(row), row, row);
        idle();
        assertEquals("Select an option", shadowOf(dialog()).getTitle());
        clickItem(option);
    }

    /** Starts the activity that from started last, with its intent. */
    public Activity followStarted(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return start(type, intent);
    }

    /** Runs the AsyncTasks' background work only, leaving their results unposted. */
    public void runBackground() {
        background.runAll();
    }

    /** Rebuilds an activity, as a rotation does, and returns the new one. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T recreate(T activity) {
        ActivityController<T> controller = (ActivityController<T>) controllers.remove(activity);
        T recreated = controller.recreate().get();
        controllers.put(recreated, controller);
        idle();
        return recreated;
    }

    /** Comes back to an activity, as when the screen started on top of it closes. */
    public void comeBack(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
        idle();
    }

    public AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public void clickItem(int index) {
        shadowOf(dialog()).clickOnItem(index);
        idle();
    }

    public void clickButton(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** Types into a view of the dialog shown last. */
    public void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /** Long-presses a row of a list, as the list reports it to its listener. */
    public void longPress(AdapterView<?> list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
                list.getItemIdAtPosition(position));
        idle();
    }

    /** Writes a JPEG of the given size, as a camera or another app would. */
    public File picture(String path, int width, int height) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    public DatabaseOpenHelper db() {
        if (db == null) {
            db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication());
        }
        return db;
    }
}
