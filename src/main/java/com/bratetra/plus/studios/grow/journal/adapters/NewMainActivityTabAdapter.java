/*
 * Supplies the four main tabs to a ViewPager: journals, scheduler, add-to-multiple and archived
 * journals, each created on first request and then reused. Titles and page count come from the
 * tabNames array, which should hold one name per page. The journals and archived fragments are
 * also exposed through getters so the activity can reach them, and instantiateItem keeps those two
 * references current when the pager restores pages instead of asking getItem.
 */
package com.bratetra.plus.studios.grow.journal.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bratetra.plus.studios.grow.journal.R;
import com.bratetra.plus.studios.grow.journal.fragments.AddToMultipleFragment;
import com.bratetra.plus.studios.grow.journal.fragments.ArchivedJournalsFragment;
import com.bratetra.plus.studios.grow.journal.fragments.JournalsFragment;
import com.bratetra.plus.studios.grow.journal.fragments.SchedulerFragment;

public class NewMainActivityTabAdapter extends FragmentPagerAdapter {

	private Fragment journalsFragment;
	private Fragment schedulerFragment;
	private Fragment addToMultipleFragment;
	private Fragment archivedJournalsFragment;

	private String[] tabNames;
	private int[] tabResources;

	public NewMainActivityTabAdapter(FragmentManager fm,
			String[] tabNames) {
		super(fm);
		this.tabNames = tabNames;
		this.tabResources = new int[] { R.drawable.ic_action_collection,
				R.drawable.ic_action_collection, R.drawable.ic_action_collection, R.drawable.ic_action_collection, };

	}

	/**
	 * Returns null until the pager has set up page 0.
	 */
	public JournalsFragment getJournalsFragment() {
		return (JournalsFragment) this.journalsFragment;

	}

	public ArchivedJournalsFragment getArchivedJournalsFragment() {
		return (ArchivedJournalsFragment) this.archivedJournalsFragment;

	}

	@Override
	public Fragment getItem(int index) {

		// Each case creates its fragment lazily and caches it, so repeated calls for the same
		// index return the same instance.
		switch (index) {
		case 0:
			if (null == this.journalsFragment) {
				this.journalsFragment = new JournalsFragment();
			}
			return this.journalsFragment;

		case 1:
			if (null == this.schedulerFragment) {
				this.schedulerFragment = new SchedulerFragment();
			}
			return this.schedulerFragment;

		case 2:

			if (null == this.addToMultipleFragment) {
				this.addToMultipleFragment = new AddToMultipleFragment();
			}
			return this.addToMultipleFragment;

		case 3:
			if (null == this.archivedJournalsFragment) {
				this.archivedJournalsFragment = new ArchivedJournalsFragment();
			}
			return this.archivedJournalsFragment;

		}

		// An index outside 0 to 3 gets a new, uncached JournalsFragment on every call.
		return new JournalsFragment();
	}

	/**
	 * A rebuilt activity's pager gets its pages back from the FragmentManager without calling
	 * getItem, so the pages the getters return are recorded here.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// Only positions 0 and 3 are tracked, matching the two getters; the other cached fields
		// keep whatever getItem stored.
		if (position == 0) {
			this.journalsFragment = fragment;
		} else if (position == 3) {
			this.archivedJournalsFragment = fragment;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// The page count follows tabNames, so any position past 3 reaches the fallback in getItem.
		return this.tabNames.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return this.tabNames[position];
	}

}
