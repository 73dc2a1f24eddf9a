/*
 * Shows one grow as two pages, a weeks list and an image grid, in a ViewPager kept in step with
 * action-bar tabs the same way as the main screen. The grow id and title come from the launching
 * intent's extras, which are also handed to the tab adapter. Each resume loads the grow's images
 * from the database into UIManager. The add menu item either opens the weeks fragment's new-week
 * dialog or, on the images page, picks the latest week and opens DaysActivity to add an image to
 * it.
 */
package com.bratetra.plus.studios.grow.journal;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bratetra.plus.studios.grow.journal.adapters.NewWeeksTabAdapter;
import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.database.TableType;
import com.bratetra.plus.studios.grow.journal.database.WeekType;
import com.bratetra.plus.studios.grow.journal.fragments.WeeksFragment;
import com.bratetra.plus.studios.grow.journal.helper.EDITORDELETE;
import com.bratetra.plus.studios.grow.journal.helper.GROW_MEDIUM;
import com.bratetra.plus.studios.grow.journal.helper.GridViewItem;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import java.util.ArrayList;
import java.util.List;

public class NewWeeksActivity extends FragmentActivity implements ActionBar.TabListener {

	private ActionBar actionBar;
	private ViewPager viewPager;
	/**
	 * This stays -1 when the intent carries no extras, and every database query below then uses
	 * -1.
	 */
	private int growId = -1;
	private DatabaseOpenHelper sqliteHelper;
	private NewWeeksTabAdapter viewPagerAdapter;
	private String[] tabNames = {"Weeks","Images"};
	private int[] tabResources = {R.drawable.view_as_list_drawable,R.drawable.view_images};
	
	@Override
	public void onDestroy() {
		viewPager=null;
		viewPagerAdapter=null;
		sqliteHelper=null;
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.new_weekly_view);
		
        Bundle extras = this.getIntent().getExtras();
		if(extras != null){
			setTitle(extras.getString(UIManager.TITLE));
			growId = extras.getInt(UIManager.GROW_ID);
		}
		
		sqliteHelper = new DatabaseOpenHelper(NewWeeksActivity.this);
		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		viewPager = (ViewPager) findViewById(R.id.new_weeklyview_viewpager);
		// The same extras bundle, including the grow id and title, is passed on to the page
		// fragments through the adapter.
		viewPagerAdapter = new NewWeeksTabAdapter(getSupportFragmentManager(),this,tabNames, extras);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// send analytics
				AnalyticsManager.INSTANCE.trackScreen(getTag(position));
				actionBar.setSelectedNavigationItem(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		for (int i = 0; i < tabNames.length; i++) {
			createTab(R.layout.new_activity_main_tab,1,R.id.new_activity_tab_icon,tabNames[i],tabResources[i]);
		}
	}
	
	/**
	 * Maps a pager position to its analytics screen name. Any position other than 0 or 1 gives
	 * "unknown".
	 */
	private String getTag(int position) {
		String cat = "unknown";
		switch(position) {
			case 0:
				cat = "Weeks";
				break;
			case 1:
				cat = "Images";
				break;
		}
		return cat;
	}
	
	private void createTab(int myLayoutId, int myLayoutTextViewId, int customHorizontalTabIconViewId,  String tabLabel, int resource) {
		ActionBar.Tab tab = actionBar.newTab();
		tab.setTabListener(this);
		View tabView = getLayoutInflater().inflate(myLayoutId, null);
		ImageView icon = (ImageView)tabView.findViewById(customHorizontalTabIconViewId);
        icon.setImageResource(resource);
        tab.setCustomView(tabView);
		
		actionBar.addTab(tab);		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// This screen shares the main menu resource but removes the sort item, keeping only the
		// other items.
		menu.removeItem(R.id.action_sort);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.action_add:
	        	if(viewPager.getCurrentItem()==0) {
	        		WeeksFragment weeksFragment = getWeeksFragment();
	        		if(weeksFragment!=null)
	        			weeksFragment.createNewWeekDialog(EDITORDELETE.NEW);
	        	} else if(viewPager.getCurrentItem()==1) {
	        		// On the images page, an image always needs a week. If the grow has none,
	        		// "Week 1" is created with a null date and soil medium. Otherwise the last
	        		// entry of the list from getWeeks is used.
	        		List<WeekType> weeksArrayList = sqliteHelper.getWeeks(growId);
	        		WeekType week;
	        		if(weeksArrayList.size()<=0) {
	        			// if no weeks, make one week and add image: 
	        			week = sqliteHelper.insertWeek("Week 1",growId,null,GROW_MEDIUM.SOIL);
	        		} else {
	        			// add image to last week
	        			week = weeksArrayList.get(weeksArrayList.size()-1);
	        		}
	        		launchViewActivity(week);
	        	}
	            return true;
	           
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * The single week is wrapped in an ArrayList under the WEEKTYPE key. The "add_image" flag is
	 * set to true, and DaysActivity receives both.
	 */
	protected void launchViewActivity(TableType week) {
		Intent i = new Intent(this, DaysActivity.class);
	    ArrayList<TableType> list = new ArrayList<TableType>();
	    list.add(week);
	    Bundle extras = new Bundle();
	    extras.putSerializable(UIManager.INSTANCE.WEEKTYPE, list);
	    extras.putBoolean("add_image", true);
	    i.putExtras(extras);
	    startActivity(i);	
	}
	
	/**
	 * Returns the page-0 fragment only when it is a WeeksFragment. It returns null when the
	 * adapter is gone, for example after onDestroy, or when that page has not been created.
	 */
	public WeeksFragment getWeeksFragment() {
		if(viewPagerAdapter!=null) {
			Fragment fragment = viewPagerAdapter.getFragment(0);
			if(fragment!=null && fragment instanceof WeeksFragment) {
				return (WeeksFragment) fragment;
			}
		}
		return null;
	}
	
	@Override
	public void onResume() {
		// The image list is reloaded on every resume. Images added in DaysActivity therefore
		// appear when the user returns here.
		UIManager.INSTANCE.setImages(getAllImages());
		super.onResume();
	}
	
	private ArrayList<GridViewItem>  getAllImages() {
		// The cast requires getImages to return an ArrayList instance.
		return (ArrayList<GridViewItem>) sqliteHelper.getImages(growId);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tab position is used as the page index, so tab order must match the adapter's pages.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
		
}
