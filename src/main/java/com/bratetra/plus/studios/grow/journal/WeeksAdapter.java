/*
 * Backs an expandable list in which each group is one grow week with exactly one child row. The
 * group row shows the week's title and date on a background colour chosen from its stage. The
 * child row shows a summary of stage, lights and medium, then one block per day with that day's
 * note and feeding text, all queried from the database whenever the row is drawn. Group positions
 * are turned into week records by looking up the weeks list and then the data map.
 */
package com.bratetra.plus.studios.grow.journal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.database.DaysType;
import com.bratetra.plus.studios.grow.journal.database.WeekType;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeeksAdapter extends BaseExpandableListAdapter {
	private static final String NL = "\n";
	private Context context;
	/**
	 * Week records keyed by the integers held in weeks; every key in weeks must be present here,
	 * or getChild returns null.
	 */
	private Map<Integer, WeekType> data;
	private List<Integer> weeks;
	private DatabaseOpenHelper sqliteHelper;

	public WeeksAdapter(Context context, Map<Integer, WeekType> data,
			List<Integer> weeks) {
		this.context = context;
		this.sqliteHelper = new DatabaseOpenHelper(context);
		this.data = data;
		this.weeks = weeks;
	}

	/**
	 * Ignores childPos, since each group's single child is the whole week; getGroupView relies on
	 * this when it passes -1.
	 */
	@Override
	public WeekType getChild(int groupPos, int childPos) {
		return this.data.get(this.weeks.get(groupPos));
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPos, int childPos, boolean isLastChild,
			View convertView, ViewGroup parent) {
		WeekType weekType = getChild(groupPos, childPos);
		// The database is queried on every draw, and a fresh view is inflated each time instead of
		// reusing convertView, so no rows from an earlier week carry over.
		ArrayList<DaysType> daysList = this.sqliteHelper.getDays(weekType);
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.child_item, null);
		LinearLayout parentView = (LinearLayout) convertView
				.findViewById(R.id.parent_layout);
		parentView.removeAllViews();
		TextView childItem = (TextView) inflater.inflate(
				R.layout.child_item_textview, null);
		StringBuilder detail = new StringBuilder();

		String veg = weekType.getVegOrFlower();
		String medium = UIManager.INSTANCE.getGrowMediumString(weekType.getMedium());
		if (UIManager.INSTANCE.stringNotNullNorDefault(veg)) {
			detail.append("Stage: " + veg + NL);
		}
		String light = weekType.getLight();
		if (UIManager.INSTANCE.stringNotNullNorDefault(light)) {
			detail.append("Lights: " + light + NL);
		}
		if (UIManager.INSTANCE.stringNotNullNorDefault(medium)) {
			detail.append("Grown in " + medium + NL);
		}
		// The summary block is added only when at least one of stage, lights or medium passes the
		// not-null-nor-default check.
		if (detail.length() > 0) {
			childItem.setText(detail.toString());
			parentView.addView(childItem);
		}

		// draw all the days of the current week
		for (DaysType day : daysList) {
			// The builder is reused, so it is cleared for each day, and a day with neither note
			// nor feeding gets no block. Example: note "topped" with empty feedings gives the day
			// label, a newline, "-topped" and a newline.
			detail.setLength(0);
			String observations = this.sqliteHelper.getNote(
					weekType, day.day);
			if (UIManager.INSTANCE.stringNotNullNorDefault(observations)) {
				detail.append("-" + observations + NL);
			}
			String feedings = this.sqliteHelper.getFeedingString(
					weekType, day.day);
			if (UIManager.INSTANCE.stringNotNullNorDefault(feedings)) {
				detail.append(feedings);
			}

			if (detail.length() > 0) {
				detail.insert(0, day.dayString + NL);

				TextView childItemDescrip = (TextView) inflater.inflate(
						R.layout.child_item_textview, null);
				childItemDescrip.setText(detail.toString());
				parentView.addView(childItemDescrip);
			}
		}

		return convertView;
	}

	/**
	 * Each week has exactly one child row, which holds all of its details.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public String getGroup(int groupPosition) {
		return this.data.get(this.weeks.get(groupPosition)).getTitle();
	}

	/**
	 * Counts map entries while positions are resolved through weeks, so weeks needs at least as
	 * many entries as the map.
	 */
	@Override
	public int getGroupCount() {
		return this.data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String header = getGroup(groupPosition);
		WeekType weekType = getChild(groupPosition, -1);
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.group_item, null);
		TextView headerTextView = (TextView) convertView
				.findViewById(R.id.title_in_view);
		TextView dateTextView = (TextView) convertView
				.findViewById(R.id.date_in_view);
		if (header != null) {
			headerTextView.setText(header);
		}

		dateTextView.setText(weekType.getDate());

		String status = weekType.getVegOrFlower();
		// A null or empty stage keeps the layout's own background. Stage names are matched
		// ignoring case, and any other name gets NONE_COLOR.
		if (status != null && status.length() > 0) {
			if (status.equalsIgnoreCase("Germination")) {
				convertView.setBackgroundColor(Color.parseColor(UIManager.GERMINATION_COLOR));
			} else if (status.equalsIgnoreCase("Vegetative")) {
				convertView.setBackgroundColor(Color.parseColor(UIManager.VEGETATIVE_COLOR));
			} else if (status.equalsIgnoreCase("Flowering")) {
				convertView.setBackgroundColor(Color.parseColor(UIManager.FLOWERING_COLOR));
			} else if (status.equalsIgnoreCase("Harvest")) {
				convertView.setBackgroundColor(Color.parseColor(UIManager.HARVEST_COLOR));
			} else {
				convertView.setBackgroundColor(Color.parseColor(UIManager.NONE_COLOR));
			}
		}

		return convertView;
	}

	/**
	 * Ids are the group and child positions themselves.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Child rows never take selection.
	 */
	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return false;
	}
}
