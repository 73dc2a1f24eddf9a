/*
 * Shows the photos of a grow, or of one week of it, in a grid with a caption under each, and lets
 * the user open, re-describe or delete them. The title, grow id and optional week id arrive as
 * arguments in onActivityCreated. Every onResume loads the matching images from the database,
 * publishes the list to UIManager and attaches a fresh GridImageAdapter. The adapter and the
 * dialogs share the fragment's images list: an edit changes an item in place and a delete removes
 * it, and each then asks the adapter to redraw the grid.
 */
package com.bratetra.plus.studios.grow.journal.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bratetra.plus.studios.grow.journal.ImageViewer;
import com.bratetra.plus.studios.grow.journal.R;
import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.database.WeekType;
import com.bratetra.plus.studios.grow.journal.helper.GridViewItem;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GridViewGalleryFragment extends Fragment {
	
	private GridView gridView;
	private ImageLoader imageLoader;
	private DatabaseOpenHelper sqliteHelper;
	private ArrayList<GridViewItem> images;
	private GridImageAdapter adapter;
	private WeekType currentlySelected;
	private TextView topTextView;
	private String title;
	private int growId;
	//adding the possibility to show images only for a week
	private int weekId = -1;
	
	private AdView adView;
	
	
	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		// This runs after onCreateView but before onResume, so growId and weekId are set by the
		// time the images are queried; with no arguments, growId stays 0.
		Bundle b = getArguments();
		if(b!=null){
			title = b.getString(UIManager.TITLE);
			growId = b.getInt(UIManager.GROW_ID);
			if(b.containsKey(UIManager.WEEK_ID))
				weekId = b.getInt(UIManager.WEEK_ID);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState){
		
		View view = inflater.inflate(R.layout.new_gridview_image_displayer, container, false);
		
		adView = (AdView)view.findViewById(R.id.journal_fragment_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
		sqliteHelper = new DatabaseOpenHelper(getActivity());
		
		gridView = (GridView)view.findViewById(R.id.gridViewGallery);
		topTextView = (TextView)view.findViewById(R.id.new_gridview_image_top_textview);
		
		return view;
	}
	
	protected void launchImageDeleteDialog(final GridViewItem item) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Do you want to delete this image?");
		
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The image is removed from the grid only when the database reports success; on
				// failure the list is left as it was and a toast is shown.
				boolean success = sqliteHelper.deleteImage(item);
				
				if(!success){
					Toast.makeText(getActivity(), "There was a problem, try again later.", 
							Toast.LENGTH_SHORT).show();
				}
				else{
					images.remove(item);
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		});
		
		builder.show();
		
	}

	private class GridImageAdapter extends BaseAdapter{
		
		public GridImageAdapter(Context context) {
			
			// Fetches the shared ImageLoader singleton into the fragment's field, which getView
			// uses to draw each cell.
			imageLoader = ImageLoader.getInstance();
			
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public GridViewItem getItem(int index) {
			return images.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			//parent is the gridview
			final GridViewItem item = images.get(position);
			currentlySelected = new WeekType();
			currentlySelected.setGrowId(images.get(position).getGrowId());
			currentlySelected.setWeekId(images.get(position).getWeekId());
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.grid_image_view, null);
			final ImageView imageView = (ImageView)convertView.findViewById(R.id.grid_image);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(getActivity(), ImageViewer.class);
					
					Bundle bundle = new Bundle();
					bundle.putString(UIManager.TITLE, title);
					// The position is the index into the images list that onResume also passed to
					// UIManager, sent along with the same grow and week id the grid was loaded
					// with.
					bundle.putInt(UIManager.IMAGE_POSITION, position);
					bundle.putInt(UIManager.GROW_ID, growId);
					bundle.putInt(UIManager.WEEK_ID, weekId);
					
					intent.putExtras(bundle);
					
					startActivity(intent);
					
				}
			});
			ImageView editImage = (ImageView)convertView.findViewById(R.id.grid_image_view_edit_button);
			editImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					launchEditDialog(position);
					
				}
			});
			TextView textView = (TextView)convertView.findViewById(R.id.grid_text);
			
			//image
			String url = "file://"+item.getImageUrl();
			imageLoader.displayImage(url, imageView);
			//text
			String text = "";
			if(item.getTitle()!=null)
				text = item.getTitle()+",";
			// Caption example: title Tent and day 5 give Tent,5 on the first line, then the date,
			// then the note; with no title the first line is just 5, and a null note leaves the
			// last line empty.
			text+=item.getDay();
			
			text+="\n"+images.get(position).getDate()+
			"\n"+(images.get(position).getNote()==null
				? "" : images.get(position).getNote());
			
			textView.setText(text);
			
			return convertView;
		}

		private void launchEditDescriptionDialog(final GridViewItem item) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Edit Description");
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_description, null);
			builder.setView(view);
			
			final EditText descriptionEditText = (EditText)view.findViewById(R.id.edit_description_edit_text);
			descriptionEditText.setText(item.getNote()==null ? "" : item.getNote());
			
			builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				
					String description = descriptionEditText.getText().toString();
					// An emptied description is written too, so the note stays cleared on reload.
					if(description!=null){
						sqliteHelper.editImage(String.valueOf(item.getImageId()),
								description);
					}
					
					// The in-memory item is updated directly, so the redraw shows the new note
					// without reloading from the database.
					item.setNote(description);
					
					adapter.notifyDataSetChanged();
					
				}
			});
			
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			});
			
			builder.show();
		}

		private void launchEditDialog(final int position) {
			
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			// The order of these labels fixes the which values below: 0 edits the description and
			// 1 deletes.
			String[] alertArray = {"Edit description", "Delete"};
			
			
			alert
			.setTitle("Select an option")
			.setItems(alertArray, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					
					currentlySelected = new WeekType();
					currentlySelected.setGrowId(images.get(position).getGrowId());
					currentlySelected.setWeekId(images.get(position).getWeekId());
					
					// The item is looked up when the option is picked, by the position captured
					// when the cell was drawn.
					final GridViewItem item = images.get(position);
					
					switch (which) {
					case 0:
						launchEditDescriptionDialog(item);
						 
						break;
					case 1:
						launchImageDeleteDialog(item);
						break;

					default:
						break;
					}
					
				}
			});
			alert.show();
		}
		
	};
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Images are reloaded on every resume, so the grid reflects the database each time the
		// fragment returns to the foreground, and they become the shared list ImageViewer checks.
		if(weekId==-1)
			images = (ArrayList<GridViewItem>) sqliteHelper.getImages(growId);
		else
			images = (ArrayList<GridViewItem>) sqliteHelper.getImages(growId, weekId);
		UIManager.INSTANCE.setImages(images);
		// With a null or empty result, no adapter is created here and the top text is shown
		// instead; it is hidden again once images exist.
		if((images!=null) && (images.size()>0)){
			adapter = new GridImageAdapter(getActivity());
			gridView.setAdapter(adapter);
			topTextView.setVisibility(View.GONE);
		}
		else{
			//show text saying images cannot be found
			topTextView.setVisibility(View.VISIBLE);
		}
	}

}
