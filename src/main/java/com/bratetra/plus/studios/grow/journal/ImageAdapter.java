/*
 * Pages the stored images of a grow through a ViewPager, one zoomable image per page with a
 * caption of title and day. The constructor loads the list once through the database helper,
 * either every image of the grow or one week's. instantiateItem builds each page, loads its file
 * with the shared image loader and records the view by position in imageList. rotateImage,
 * getRotatedBitmap and deleteImage use that record to act on a page. A long press, or deleteImage,
 * opens a dialog that deletes the image in the database, drops it from the list and refreshes the
 * pager.
 */
package com.bratetra.plus.studios.grow.journal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.database.WeekType;
import com.bratetra.plus.studios.grow.journal.helper.GridViewItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ortiz.touch.ExtendedViewPager;
import com.ortiz.touch.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ImageAdapter extends PagerAdapter{

	private ArrayList<GridViewItem> list;
	/**
	 * Page views keyed by pager position, filled in by instantiateItem, so the position-based
	 * methods below need a position that has been instantiated.
	 */
	private Map<Integer, TouchImageView> imageList = new HashMap<Integer, TouchImageView>();
	
	private DatabaseOpenHelper helper;
	private WeekType currentlySelected;
	private ImageLoader imageLoader;
		
	public ImageAdapter(Context context, ExtendedViewPager gallery,
			DatabaseOpenHelper sqliteHelper, int growId, int weekId) {

		helper = sqliteHelper;
		imageLoader = ImageLoader.getInstance();
		
		// A weekId of -1 selects every image of the grow; any other value narrows the query to
		// that week.
		if (weekId == -1){
			list = (ArrayList<GridViewItem>) helper.getImages(growId);	
		}
		else{
			list = (ArrayList<GridViewItem>) helper.getImages(growId, weekId);				
		}		
		
	}
	
	@Override
	public int getCount() {		
		// A null list counts as zero pages rather than failing.
		return list == null ? 0 : list.size();
	}
	
	public GridViewItem getItem(int position){
		return list.get(position);
	}
	
	/**
	 * Swaps the backing list without notifying the pager, so notifyDataSetChanged must follow for
	 * the pages to show it.
	 */
	public void setItems(ArrayList<GridViewItem> items){
		this.list = items;
	}
	
	/**
	 * Creates and launches an alert dialog for the user to delete the image currently selected.
	 * @param context - the context of the image in view
	 * @param item - the image object that's currently being viewed
	 * @param position - the position in the viewpager that the image is currently located
	 */
	protected void launchImageDeleteDialog(final Context context, final GridViewItem item, final int position){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle("Do you want to delete this image?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {				
				// On a failed delete the list is left as it was and only a toast is shown.
				if (!helper.deleteImage(item)) {
					Toast.makeText(context, "There was a problem, try again later.", Toast.LENGTH_SHORT).show();
				}
				
				else {
										
					list.remove(item);
					// Because getItemPosition returns POSITION_NONE, this rebuilds every page, so
					// the pages after the removed one move down a position.
					notifyDataSetChanged();
					
					// Removing the last image closes the host screen, which requires the context
					// to be an Activity.
					if (list.size() <= 0){
						((Activity) context).finish();
					}
				}				
			}
		});
	
	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
		builder.show();
	}
	
	private void setCurrentlySelected(WeekType weekType) {		
		currentlySelected = weekType;		
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_pager_item, null);
		final GridViewItem item = list.get(position);		
				
		TouchImageView imageView = (TouchImageView) view.findViewById(R.id.bitmap);		
		
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
		
			@Override
			public boolean onLongClick(View v) {
				
				// Records the grow and week of the pressed page before asking to delete it.
				WeekType weekType = new WeekType();
				weekType.setGrowId(list.get(position).getGrowId());
				weekType.setWeekId(list.get(position).getWeekId());
				
				setCurrentlySelected(weekType);				
				launchImageDeleteDialog(v.getContext(), item, position);

				return true;
			}
		});	

		imageLoader.displayImage("file://" + list.get(position).getImageUrl(), imageView);

		TextView day = (TextView) view.findViewById(R.id.viewpager_day);
		
		String text = "";
		
		String title = list.get(position).getTitle();
		
		// The caption is "title,day" when a title exists and just the day otherwise, e.g. title
		// "Flower" and day 3 give "Flower,3".
		if (title != null){
			text = title + ",";
		}
		
		day.setText(text  + list.get(position).getDay());				
		
		container.addView(view);
		imageList.put(position, imageView);
		
		return view;
	}	
	
	public Bitmap getRotatedBitmap(int position){	
		return imageList.get(position).getRotatedBitmap();
	}			
	
	public void rotateImage(int position){
		imageList.get(position).rotate();
	}
	
	public void deleteImage(int position){
		// Reuses the page's long-press listener, so the delete button and a long press open the
		// same confirmation dialog.
		imageList.get(position).performLongClick();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	 @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        View view = (View) object;
	        
	        TouchImageView imageView = (TouchImageView) view.findViewById(R.id.bitmap);
	        // Clears the bitmap and context of a page as it leaves the pager, releasing the image
	        // it held.
	        imageView.setImageBitmap(null);
	        imageView.setContext(null);
	        
	        ((ViewPager) container).removeView(view);
	        
	    }
	 
	 @Override
	    public int getItemPosition(Object object) {
	        // Reporting every page as gone makes the pager recreate all pages on
	        // notifyDataSetChanged, keeping them in step with the list after a delete.
	        return POSITION_NONE;
	    }
}
