/*
 * Supplies a week screen's ViewPager tabs, a weeks list and a photo gallery, each built by
 * Fragment.instantiate with the same argument bundle and cached after first creation.
 * instantiateItem records each page's fragment tag by position, and getFragment looks that tag up
 * in the FragmentManager, so callers reach the live fragment even when the pager restored it
 * without calling getItem.
 */
package com.bratetra.plus.studios.grow.journal.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bratetra.plus.studios.grow.journal.fragments.GridViewGalleryFragment;
import com.bratetra.plus.studios.grow.journal.fragments.WeeksFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The lint warning about a HashMap with Integer keys is silenced for fragmentTags.
 */
@SuppressLint("UseSparseArrays")
public class NewWeeksTabAdapter extends FragmentPagerAdapter {

	private FragmentManager fragmentManager;
	/**
	 * Pager position to fragment tag, filled in as pages are instantiated.
	 */
	private Map<Integer, String> fragmentTags;
	private String[] tabNames;
	private Context context;
	private Bundle bundle;
	private Fragment weeksFragment;
	private Fragment gridViewGalleryFragment;
	private Fragment calFragment;

	public NewWeeksTabAdapter(FragmentManager fm, 
			Context context,
			String[] tabNames, Bundle bundle) {
		super(fm);
		this.tabNames = tabNames;
		this.fragmentManager = fm;
		this.fragmentTags = new HashMap<Integer, String>();
		this.context = context;
		this.bundle = bundle;

	}

	@Override
	public Fragment getItem(int index) {

		switch (index) {

		case 0:	//weeksFragment
			if (null == this.weeksFragment) {
				this.weeksFragment = Fragment.instantiate(this.context,
						WeeksFragment.class.getName(), this.bundle);
				
			}
			
			return weeksFragment;

		case 1:	//gridViewGalleryFragment
			if (null == this.gridViewGalleryFragment) {
				this.gridViewGalleryFragment = Fragment
						.instantiate(this.context,
								GridViewGalleryFragment.class.getName(),
								this.bundle);
			}
			
			return gridViewGalleryFragment;

		// Any index other than 0 or 1 shares the cached weeks fragment.
		default:
			if (null == this.weeksFragment) {
				
				this.weeksFragment = Fragment.instantiate(this.context,
						WeeksFragment.class.getName(), this.bundle);
			}
			
			return weeksFragment;

		}

	}

	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            Fragment f = (Fragment) obj;
            String tag = f.getTag();
            this.fragmentTags.put(position, tag);
        }
        return obj;
    }

	@Override
	public int getCount() {
		return this.tabNames.length;
	}

	public Fragment getFragment(int position) {
		String tag = this.fragmentTags.get(position);
        // A position not yet instantiated has no tag and yields null.
        if (tag == null)
            return null;
        return this.fragmentManager.findFragmentByTag(tag);

	}

}
