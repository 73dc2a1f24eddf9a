package com.bratetra.plus.studios.grow.journal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Drives the app in tests as a person would: storage mounted, AsyncTasks run on demand, dialogs
 * and started activities followed.
 */
public class AppDriver {

    private final PausedExecutorService background = new PausedExecutorService();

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
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the activity that from started last, with its intent. */
    public Activity followStarted(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return start(type, intent);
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

    public DatabaseOpenHelper db() {
        return new DatabaseOpenHelper(RuntimeEnvironment.getApplication());
    }
}
