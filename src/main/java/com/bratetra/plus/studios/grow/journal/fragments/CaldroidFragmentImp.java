/*
 * Shows a calendar for one grow, built on the Caldroid calendar fragment. onCreateView reads the
 * grow id from the arguments and starts a background task that loads that grow's weeks from the
 * database into a field, indexing them by week id. onResume attaches a calendar listener whose
 * callbacks only log date selections, long clicks and month changes.
 */
package com.bratetra.plus.studios.grow.journal.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.database.WeekType;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CaldroidFragmentImp extends CaldroidFragment{
	
	private List<WeekType> weeksData;
	private DatabaseOpenHelper sqliteHelper;
	private int growId;
	private CaldroidListener listener;
	
	public View onCreateView(final LayoutInflater inflater, 
			final ViewGroup vg, Bundle savedInstance) {
		sqliteHelper = new DatabaseOpenHelper(getActivity());
		Bundle b = getArguments();
		if(b!=null)
			growId = b.getInt(UIManager.GROW_ID);
		new ReloadListTask().execute();
		
		return super.onCreateView(inflater, vg, savedInstance);
	};
	
	protected class ReloadListTask extends AsyncTask<Void, Void, Void> {
		private Map<Integer, WeekType> newData;
		private List<Integer> weeks;

		/**
		 * Runs off the main thread, so weeksData is assigned from a worker thread. The map keeps
		 * the query's week order because it is a LinkedHashMap, and both the map and the list stay
		 * null when the grow has no weeks.
		 */
		protected Void doInBackground(Void... params) {
			weeksData = sqliteHelper.getWeeks(growId);
			Log.i("TESTEST", "weeksData size: "+ weeksData.size());
			if(weeksData.size() > 0){
				newData = new LinkedHashMap<Integer, WeekType>();
				weeks = new ArrayList<Integer>();
				for(WeekType data : weeksData){
					Log.i("TESTEST", "date: "+data.getDate());
					newData.put(data.getWeekId(), data);
					weeks.add(data.getWeekId());
				}
			}

			return null;
		}

		protected void onPostExecute(Void result) {
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The listener is created on the first resume and reused on later ones; the month and year
		// logged below are fields inherited from CaldroidFragment.
		if(listener==null){
			listener = new CaldroidListener() {
				
				@Override
				public void onSelectDate(Date date, View view) {
					Log.i("TESTEST", "onSelectDate, date: "+date.toString());
					
				}
				
				@Override
				public void onChangeMonth(int month, int year) {
					Log.i("TESTEST", "onChangeMonth, month: "+month + ", year: "+year);
				}
				
				@Override
				public void onLongClickDate(Date date, View view) {
					Log.i("TESTEST", "onLongClickDate, date: "+date);
					
				}
				
				@Override
				public void onCaldroidViewCreated() {
					Log.i("TESTEST", "onCaldroidViwCreated");
					
				}
			};
		}
		setCaldroidListener(listener); 
		Log.i("TESTEST", "month: "+month +", year: "+year);
	}
	
	
}
