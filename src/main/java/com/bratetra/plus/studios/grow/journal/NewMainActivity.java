/*
 * Runs the app's main screen: a ViewPager of four pages kept in step with action-bar tabs, where
 * choosing a tab moves the pager and a page change selects the tab and sends a screen name to
 * analytics. On each resume it reads the default shared preferences and may show a one-time
 * "what's new" dialog. That dialog's OK button can open a tip dialog, which first adds a four-week
 * sample journal to the database, copying asset images to external storage, and then reloads the
 * journals list. The options menu opens the new-grow dialog or a sort chooser that stores the
 * choice and restarts the activity.
 */
package com.bratetra.plus.studios.grow.journal;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetra.plus.studios.grow.journal.adapters.NewMainActivityTabAdapter;
import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.database.GrowType;
import com.bratetra.plus.studios.grow.journal.database.WeekType;
import com.bratetra.plus.studios.grow.journal.fragments.JournalsFragment;
import com.bratetra.plus.studios.grow.journal.helper.EDITORDELETE;
import com.bratetra.plus.studios.grow.journal.helper.GROW_MEDIUM;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class NewMainActivity extends FragmentActivity implements ActionBar.TabListener{

	private ActionBar actionBar;
	private ViewPager viewPager;
	private DatabaseOpenHelper sqliteHelper;
	private NewMainActivityTabAdapter viewPagerAdapter;
	private boolean clickDialogShown=false;
	/**
	 * Both this array and tabResources are read by index in the onCreate loop, so they must have
	 * the same length and order. The same array also goes to the tab adapter, and getTag assumes
	 * positions 0 to 3 in this order.
	 */
	private String[] tabNames = {"Journals", "Scheduler","Add to multiple",  "Archived" };
	private int[] tabResources = { R.drawable.view_as_list_drawable,
	R.drawable.reminders_drawable, R.drawable.multiple_journals_drawable,
			R.drawable.archived_journals_drawable };
	private static int EXPORT_REQUEST_CODE = 9485;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, or Android throws when the feature is
		// requested.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.new_activity_main);

		sqliteHelper = new DatabaseOpenHelper(NewMainActivity.this);
		actionBar = getActionBar();
		// Tabs navigation mode is set before the createTab loop below adds any tabs.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		viewPager = (ViewPager) findViewById(R.id.new_activity_main_viewpager);
		viewPagerAdapter = new NewMainActivityTabAdapter(
				getSupportFragmentManager(), tabNames);
		viewPager.setAdapter(viewPagerAdapter);
		// This listener and onTabSelected work as a pair: a swipe selects the matching tab, and a
		// tab click moves the pager, so the two never disagree.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
				// send analytics
				AnalyticsManager.INSTANCE.trackScreen(getTag(position));
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Each tab shows only the icon from tabResources[i], set on a custom view.
		for (int i = 0; i < tabNames.length; i++) {
			createTab(R.layout.new_activity_main_tab,1,R.id.new_activity_tab_icon,tabNames[i],tabResources[i]);
		}
	}
	
	/**
	 * Maps a pager position to the name sent to analytics. Position 1 reports "Reminders", and any
	 * position outside 0 to 3 gives "unknown".
	 */
	private String getTag(int position) {
		String tag = "unknown";
		switch(position) {
			case 0:
				tag = "Journals";
				break;
			case 1:
				tag="Reminders";
				break;
			case 2:
				tag="AddToMultiple";
				break;
			case 3:
				tag="Archived";
				break;
		}
		return tag;
	}
	
	@Override
	public void onDestroy() {
		// References are dropped before super.onDestroy so the helper and adapter are not held
		// past this instance.
		viewPager=null;
		viewPagerAdapter=null;
		sqliteHelper=null;
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The key defaults to true, so the dialog appears on the first resume where the key is
		// absent. showWhatsNewDialog then writes false, and later resumes skip it.
		if(prefs.getBoolean(UIManager.SHOW_WHATS_NEW, true))
			showWhatsNewDialog(prefs);
		
	}
	
	private void showWhatsNewDialog(final SharedPreferences prefs) {
		AlertDialog.Builder builder = new AlertDialog.Builder(NewMainActivity.this);
		builder.setTitle("What's new?");  
		builder.setMessage(R.string.whatsnew);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// On a fresh install SHOW_SAMPLE is absent, so it reads as true, and the flag is
				// false, so clickDialog runs and sets the flag. clickDialog also stores
				// SHOW_SAMPLE as false, so any later OK press skips this branch. The flag lives
				// only in this activity instance.
				if(prefs.getBoolean(UIManager.SHOW_SAMPLE, true)) {
					if(!clickDialogShown) {
						clickDialog(prefs);
						clickDialogShown=true;
					} else {
						clickDialogShown=false;
					}
				}
			}
		});
		// The flag is saved synchronously when the dialog is built, not when OK is pressed. The
		// dialog is therefore shown at most once, even if it is never confirmed.
		prefs.edit().putBoolean(UIManager.SHOW_WHATS_NEW, false).commit();
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	private void clickDialog(final SharedPreferences prefs) {
		AlertDialog.Builder builder = new AlertDialog.Builder(NewMainActivity.this);
		LayoutInflater inflater = getLayoutInflater();
		// The checkbox layout is reused, but both its text and its checkbox are hidden below, so
		// only the tip message shows.
		final View layout = inflater.inflate(R.layout.checkbox_view, null);
		builder.setMessage("TIP: To help you get familiar with this app, a sample jalapeno journal has been added.");  
		builder.setView(layout);
		builder.setCancelable(false);			
		TextView text = (TextView) layout.findViewById(R.id.checkbox_view_textview);
		CheckBox showAgainCheckbox = (CheckBox)layout.findViewById(R.id.showAgain);
		showAgainCheckbox.setChecked(false);
		text.setVisibility(View.GONE);
		showAgainCheckbox.setVisibility(View.GONE);
		
		// The sample data is inserted and SHOW_SAMPLE cleared before the dialog appears. As a
		// result the OK button below has nothing left to do.
		insertSample();
		
		// disable sample journal
		prefs.edit().putBoolean(UIManager.SHOW_SAMPLE, false).commit();
		// The adapter may not have created the journals fragment yet. In that case the reload is
		// skipped.
		final JournalsFragment journalsFragment=viewPagerAdapter.getJournalsFragment();
		if(journalsFragment!=null)
			journalsFragment.reloadList();
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
						
			}
		});
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	private void insertSample() {
		Calendar cal = Calendar.getInstance();
		// Setting WEEK_OF_YEAR keeps the current year and weekday. Setting it to 4, 5, 6 and 7
		// therefore gives dates seven days apart. The grow and "Week 1" both use week 4.
		cal.set(Calendar.WEEK_OF_YEAR, 4);
		GrowType growType = sqliteHelper.insertGrow("Sample journal",cal.getTimeInMillis(),false);
		int growId = growType.getGrowId();
		cal.set(Calendar.WEEK_OF_YEAR, 4);
		// Each week is inserted first, then its light and stage are set on the returned object and
		// saved with editWeekFields. Feedings, notes and images are attached to that week object
		// afterwards.
		WeekType week1 = sqliteHelper.insertWeek("Week 1", growId, cal.getTimeInMillis(), GROW_MEDIUM.SOIL);
		week1.setLight("sunlight");
		week1.setVegOrFlower("Vegetative");
		sqliteHelper.editWeekFields(week1);
		sqliteHelper.insertFeeding(week1, "6.5", 750, 1200, "Compost tea for veg.", 82, 2, -1, 18, 100000, 500);
		sqliteHelper.insertFeeding(week1, "7.0", 200, 800, "water", 85, 6, -1, -1, -1, -1);
		sqliteHelper.insertNote(week1, "Planted this jalapeno plant about a week ago", 6);
		// The path returned by copyImage is stored as the image's file name for that week.
		String fileName = copyImage("1_small.jpg");
		sqliteHelper.insertImage(week1, 6, fileName, "Jalapeno plant 1 week");
		
		cal.set(Calendar.WEEK_OF_YEAR, 5);
		WeekType week2 = sqliteHelper.insertWeek("Week 2", growId, cal.getTimeInMillis(), GROW_MEDIUM.SOIL);
		week2.setLight("sunlight");
		week2.setVegOrFlower("Vegetative");
		sqliteHelper.editWeekFields(week2);
		sqliteHelper.insertFeeding(week2, "6.2", 890, 1300, "Compost tea from ewc and molasses", 87, 3, -1, 25, 45000, 700);
		sqliteHelper.insertFeeding(week2, "7.0", 200, 1000, "water", 81, 7, -1, -1, -1, -1);
		
		cal.set(Calendar.WEEK_OF_YEAR, 6);
		WeekType week3 = sqliteHelper.insertWeek("Week 3", growId, cal.getTimeInMillis(), GROW_MEDIUM.SOIL);
		week3.setLight("400 watt hps");
		week3.setVegOrFlower("Flowering");
		sqliteHelper.editWeekFields(week3);
		sqliteHelper.insertNote(week3, "Moved plants inside to flower them. They are inside a tent with a 400 watt hps bulb.", 2);
		sqliteHelper.insertFeeding(week3, "6.7", 800, 1300, "Compost tea made from ewc, molasses, bat guano and epsom salts", 87, 4, -1, 18, 25000, 500);
		sqliteHelper.insertNote(week3, "Plants looking good and growing jalapenos", 6);
		sqliteHelper.insertFeeding(week3, "6.5", 230, 1100, "water", 81, 6, -1, 47, 45000, 500);
		fileName = copyImage("3_small.jpg");
		sqliteHelper.insertImage(week3, 6, fileName, null);

		cal.set(Calendar.WEEK_OF_YEAR, 7);
		WeekType week4 = sqliteHelper.insertWeek("Week 4", growId, cal.getTimeInMillis(), GROW_MEDIUM.SOIL);
		week4.setLight("400 watt hps");
		week4.setVegOrFlower("Flowering");
		sqliteHelper.editWeekFields(week4);
		fileName = copyImage("4_small.jpg");
		sqliteHelper.insertImage(week4, 4, fileName, "Little jalapenos growing");
				
	}
	
	/**
	 * Copies an asset into the lifePlusGrowJournal folder on external storage and returns its
	 * absolute path, making the folder first when it does not exist yet. It returns null if the
	 * asset is missing or any write fails. An existing file with the same name is overwritten.
	 */
	private String copyImage(String fName) {
	    AssetManager assetManager = this.getAssets();
				    
		InputStream in = null;
	    OutputStream out = null;
	    String absoluteFileName=null;
	    try
	    {
	      in = assetManager.open(fName);
	      File outFile = new File(Environment.getExternalStorageDirectory() + File.separator + "lifePlusGrowJournal", fName);
	      // mkdirs creates the folder and any missing parents, and does nothing when they already
	      // exist.
	      outFile.getParentFile().mkdirs();
	      
	      out = new FileOutputStream(outFile);
	      byte[] buffer = new byte[1024];
	      int read;
	      // read returns -1 at the end of the stream, which ends the loop. A read of 0 bytes
	      // writes nothing.
	      while((read = in.read(buffer)) >= 0){
	        out.write(buffer, 0, read);
	      }
	      // The path is set only after the whole copy succeeds, so any IOException above leaves
	      // the result null.
	      absoluteFileName=outFile.getAbsolutePath();
	    }
	    catch(IOException e)
	    {
	      e.printStackTrace();
	        
	    }
	    finally {
	    	// The output stream is flushed and closed before the input is closed. Each close has
	    	// its own try, so a failure on one still lets the other close.
	    	if (out != null) {
	            try {
	                out.flush();
	                out.close();                
	            } catch (IOException e) {
	                Log.i("MainActivity","IOException when flushing and closing");
	            }
	        }
	    	
	    	if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	            	Log.i("MainActivity","IOException when flushing and closing");
	            }
	        }
	    }
	    return absoluteFileName;
	}
		
	private void createTab(int myLayoutId, int myLayoutTextViewId, int customHorizontalTabIconViewId,  String tabLabel, int resource) {
		ActionBar.Tab tab = actionBar.newTab();
		// Every tab uses this activity as its listener, which is how onTabSelected drives the
		// pager.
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
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.action_add:
	        	// Besides opening the new-grow dialog, this calls setMenuRefresh(true) on the
	        	// journals fragment when the adapter has one.
	        	UIManager.INSTANCE.createNewGrowDialog(this,sqliteHelper, EDITORDELETE.NEW);
	        	final JournalsFragment journalsFragment=viewPagerAdapter.getJournalsFragment();
	        	if(journalsFragment!=null) {
	        		journalsFragment.setMenuRefresh(true);
	        	}
	            return true;
	           
	        case R.id.action_sort:
	        	launchSortDialog();
	           	return true;

	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * The clicked index, 0 for "Alphabetical" and 1 for "Date", is stored through
	 * UIManager.setSortBy. A new instance of this activity is then started and the current one
	 * finished, so the screen is rebuilt under the new setting.
	 */
	private void launchSortDialog() {
		final AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("Sort by");
		String[] types = {"Alphabetical", "Date"};
		builder.setItems(types, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UIManager.INSTANCE.setSortBy(getApplicationContext(), which);
				Intent i = new Intent(getApplicationContext(), NewMainActivity.class);
				startActivity(i);
				finish();
			}					
		});
		builder.show();
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tab position is used directly as the page index, which relies on tabs being added in
		// the same order as the pages.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

}
