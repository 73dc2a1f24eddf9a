package com.bratetra.plus.studios.grow.journal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetra.plus.studios.grow.journal.R;
import com.bratetra.plus.studios.grow.journal.database.GrowType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class NewMainActivityListAdapter extends BaseAdapter {

	private ArrayList<GrowType> items;
	private String[] randomImages;
	private ImageLoader imageLoader;
	/**
	 * Random asset URI chosen for each position, null until that row is first shown; it has one
	 * slot per item in the list as it was at construction.
	 */
	private String[] imagePaths;

	public NewMainActivityListAdapter(Context context,
			ArrayList<GrowType> items) {
		this.randomImages = new String[] { "flower1.jpg", "flower2.jpg",
				"flower3.jpg", "flower4.jpg", "flower5.jpg" };

		this.items = items;
		this.imagePaths = new String[this.items.size()];

		this.imageLoader = ImageLoader.getInstance();

	}

	@Override
	public int getCount() {
		return this.items.size();

	}

	@Override
	public GrowType getItem(int pos) {
		return this.items.get(pos);

	}

	@Override
	public long getItemId(int pos) {
		return pos;

	}

	private int randImage() {
		Random rand = new Random();
		// Returns an index from 0 to randomImages.length minus one, so 0 to 4 for the five names.
		return rand.nextInt(this.randomImages.length);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		// A row is inflated only when there is no view to recycle, and its child views are kept as
		// the tag so later calls skip findViewById.
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.new_grow_view, null);
			holder = new ViewHolder();
			holder.title = (TextView) view
					.findViewById(R.id.new_grow_view_title);
			holder.date = (TextView) view.findViewById(R.id.new_grow_view_date);
			holder.thumbnail = (ImageView) view
					.findViewById(R.id.new_grow_view_thumbnail);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();

		}

		final GrowType item = getItem(position);

		holder.title.setText(item.getTitle());
		holder.date.setText(calculateDaysSinceStart(item.getDate(),
				item.getEndDate()) + " days" + "\t\t" + item.getDate());

		String thumbnailString = item.getThumbnail();

		// A stored thumbnail path is loaded as a local file; a null or empty one falls back to the
		// position's cached random asset.
		if (null != thumbnailString && thumbnailString.length() > 0) {
			thumbnailString = "file://" + thumbnailString;

		} else {
			thumbnailString = this.imagePaths[position];

			// The asset is drawn only once per position, so scrolling a row away and back does not
			// change its picture.
			if (null == thumbnailString) {
				thumbnailString = "assets://"
						+ this.randomImages[this.randImage()];
				this.imagePaths[position] = thumbnailString;

			}

		}

		this.imageLoader.displayImage(thumbnailString, holder.thumbnail);

		return view;

	}

	/**
	 * Calculate difference between two dates, and return the integer number of
	 * days
	 * 
	 * @return difference in days
	 */
	private String calculateDaysSinceStart(String startDateString,
			String endDateString) {
		final DateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.ENGLISH);
		Date startDate;
		Date endDate;

		try {
			startDate = format.parse(startDateString);

		} catch (ParseException e) {
			// An unparseable start date counts as the current time.
			startDate = new Date(System.currentTimeMillis());

		}

		if (endDateString != null) {

			try {
				endDate = format.parse(endDateString);

			} catch (ParseException e) {
				endDate = new Date(System.currentTimeMillis());

			}

		} else {
			endDate = startDate;

		}

		long diff = endDate.getTime() - startDate.getTime();

		// With an end date the count gains 604800000 ms, exactly seven days; for example a start
		// and end ten days apart give "17", while a null end date makes diff zero and gives "0".
		if (endDateString != null) {
			diff += 604800000;

		}

		// The conversion drops any part day, so 36 hours becomes 1.
		return String.valueOf(TimeUnit.DAYS.convert(diff,
				TimeUnit.MILLISECONDS));

	}

	private class ViewHolder {
		public TextView title;
		public TextView date;
		public ImageView thumbnail;

	}

}
