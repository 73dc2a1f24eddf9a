/*
 * Boots the app's launcher activity under Robolectric with external storage reported as mounted
 * and AsyncTask work held on a paused executor. It then prints what the main screen shows: the
 * title, the action bar tabs with the selected one in brackets, the empty-list message or each
 * journal row's title and date, and the title and message of any alert dialog still showing. It
 * asserts nothing.
 */
package com.bratetra.plus.studios.grow.journal;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app under Robolectric as a phone would (external storage mounted, the manifest's
 * launcher activity) and prints what the main screen shows. It is the start, not a test:
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The storage state is set before the activity is built, so any storage check made during
        // startup already sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Tasks submitted to a PausedExecutorService stay queued until runAll is called, so
        // background work only runs in the loop below.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        // The activity is found through the package manager's launch intent, so it follows the
        // manifest. If the manifest declares no launcher, launch is null and the next line throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() drives the activity through create, start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Each round runs pending main-thread messages and then the queued background tasks. Three
        // rounds settle results that hand work back and forth up to three times; anything chained
        // deeper stays queued.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            background.runAll();
        }

        System.out.println("== " + activity.getTitle());
        ActionBar actionBar = activity.getActionBar();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.new_activity_main_viewpager);
        StringBuilder tabs = new StringBuilder("Tabs:");
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            // Each tab's title is read from the pager adapter at the same index. With three tabs
            // and index 1 selected, the output is "Tabs: A [B] C".
            tabs.append(i == actionBar.getSelectedNavigationIndex() ? " [" : " ")
                    .append(pager.getAdapter().getPageTitle(i))
                    .append(i == actionBar.getSelectedNavigationIndex() ? "]" : "");
        }
        System.out.println(tabs);

        ListView list = (ListView) activity.findViewById(R.id.new_activity_main_growsList);
        TextView empty = (TextView) activity.findViewById(R.id.new_activity_main_no_journals_text);
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println(empty.getText());
        }
        // The null check covers a list that never got an adapter. Each row is built fresh, with no
        // view to recycle.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("- " + ((TextView) row.findViewById(R.id.new_grow_view_title)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.new_grow_view_date)).getText());
        }

        // The latest dialog may already have been dismissed, so it is printed only while it is
        // still showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
            System.out.println(shadowOf(dialog).getMessage());
        }
    }
}
