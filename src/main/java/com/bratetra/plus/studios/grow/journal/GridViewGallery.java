package com.bratetra.plus.studios.grow.journal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bratetra.plus.studios.grow.journal.fragments.GridViewGalleryFragment;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

/**
 * Shows one week's pictures: GridViewGalleryFragment gets this activity's extras (TITLE, WEEK_ID
 * and GROW_ID) as its arguments.
 */
public class GridViewGallery extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(UIManager.TITLE));
		// A restored activity gets its fragment back from the FragmentManager.
		if (savedInstanceState == null) {
			Fragment gallery = Fragment.instantiate(this, GridViewGalleryFragment.class.getName(),
					getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, gallery).commit();
		}
	}
}
