/*
 * Lists the user's grows with check boxes and, on OK, opens a screen for adding entries to several
 * journals at once. The grows come from the database, sorted by the saved sort choice, and the
 * adapter tracks which are ticked. The OK handler looks up the latest week of each ticked journal
 * and hands that list to MultipleEntriesDaysActivity through the intent extras. When there are no
 * grows, a message replaces the top text and the OK button gets no click handler.
 */
package com.bratetra.plus.studios.grow.journal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bratetra.plus.studios.grow.journal.AddToMultipleListAdapter;
import com.bratetra.plus.studios.grow.journal.MultipleEntriesDaysActivity;
import com.bratetra.plus.studios.grow.journal.R;
import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.database.GrowType;
import com.bratetra.plus.studios.grow.journal.database.TableType;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import java.util.ArrayList;
import java.util.List;

public class AddToMultipleFragment extends Fragment{
	
	private ListView listView;
	private DatabaseOpenHelper sqliteHelper;
	private AddToMultipleListAdapter adapter;
	private AdView adView;
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState){
		
		sqliteHelper = new DatabaseOpenHelper(getActivity());
		
		View view = inflater.inflate(R.layout.add_to_multiple_view, container, false);
		
		
		adView = (AdView)view.findViewById(R.id.journal_fragment_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);	
        
        // The adapter is built from this list even when it is null or empty; only the OK button's
        // handler depends on it being non-empty.
        ArrayList<GrowType> grows = sqliteHelper.getGrows(false, false, 
        		UIManager.INSTANCE.getSortBy(getActivity()));
        
		listView = (ListView)view.findViewById(R.id.add_to_multipe_view_listview);
		adapter = new AddToMultipleListAdapter(getActivity(), grows);
		listView.setAdapter(adapter);
		
		//there are no grows to add to
		if((grows==null) || (grows.size()<=0)){
			((TextView)view.findViewById(R.id.add_to_multiple_view_top_text)).setText
			(R.string.no_journals);
		}
		else{
			view.findViewById(R.id.add_to_multiple_view_ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//collect the latest week of each checked journal and pass them to the activity
					
					ArrayList<TableType> latestWeeks = new ArrayList<TableType>();
					
					// Example: with three journals ticked and one of them having no latest week,
					// the loop below adds two weeks, and the activity receives a list of two.
					List<TableType> journals =  adapter.getCheckedJournals();
					
					for(TableType journal: journals){
						// A journal with no latest week is skipped, so the list passed on can be
						// shorter than the ticked set.
						TableType latestWeek = sqliteHelper.getLatestWeek(journal.getGrowId());
						if(latestWeek!=null){
							latestWeeks.add(latestWeek);
						}
					}
					// With no week to add to, nothing is opened.
					if(latestWeeks.isEmpty()){
						return;
					}
					
					Intent intent = new Intent(getActivity(), MultipleEntriesDaysActivity.class);
					
					Bundle bundle = new Bundle();
					// The whole ArrayList is stored as one Serializable extra under the WEEKTYPE
					// key.
					bundle.putSerializable(UIManager.INSTANCE.WEEKTYPE , latestWeeks);
					intent.putExtras(bundle);
					
					startActivity(intent);
					
				}
			});
		}
		
		return view;
	}

}
