/*
 * Starts the main screen and checks that its four action-bar tabs match the pager's pages in icon,
 * title and order, and that selecting a tab or a page moves the other.
 */
package com.bratetra.plus.studios.grow.journal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Not a first run, so no startup dialogs come up over the tabs.
     */
    private final AppDriver app = new AppDriver().notFirstRun();

    @Test
    public void startShowsFourTabsInOrderAndTabsAndPagesFollowEachOther() {
        NewMainActivity activity = app.startMain();
        ActionBar bar = activity.getActionBar();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.new_activity_main_viewpager);
        String[] names = {"Journals", "Scheduler", "Add to multiple", "Archived"};
        int[] icons = {R.drawable.view_as_list_drawable, R.drawable.reminders_drawable,
                R.drawable.multiple_journals_drawable, R.drawable.archived_journals_drawable};

        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(4, bar.getTabCount());
        for (int i = 0; i < names.length; i++) {
            ImageView icon = (ImageView) bar.getTabAt(i).getCustomView().findViewById(R.id.new_activity_tab_icon);
            // Robolectric records the resource id each drawable was inflated from, so the icon is
            // checked by resource rather than by image.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(names[i], pager.getAdapter().getPageTitle(i));
            // Selecting a tab must move the pager to the same index after idling.
            bar.selectTab(bar.getTabAt(i));
            app.idle();
            assertEquals(i, pager.getCurrentItem());
        }

        // The other direction: turning the page must select the matching tab.
        pager.setCurrentItem(1);
        app.idle();
        assertEquals(1, bar.getSelectedNavigationIndex());
    }
}
