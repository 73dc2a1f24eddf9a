/*
 * Shows a grow's weeks as an expandable list: each group is one week, found by taking the integer
 * key from weeks and looking it up in data, and has exactly one child showing that same week's
 * details. getGroupView draws the title and date on a background colored by growth stage, while
 * getChildView queries DatabaseOpenHelper for the week's days, notes and feeding text and builds
 * one text block per day that has content. Both views are inflated fresh on every call and read
 * the context, which only the three-argument constructor sets.
 */
package com.bratetra.plus.studios.grow.journal.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetra.plus.studios.grow.journal.R;
import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.database.DaysType;
import com.bratetra.plus.studios.grow.journal.database.WeekType;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewWeeksListAdapter extends BaseExpandableListAdapter {

	private final static String NL = "\n";
	private Context context;
	private DatabaseOpenHelper sqliteHelper;
	/**
	 * Week records by week key; getGroupCount uses the map size while positions go through weeks,
	 * so both must hold the same keys.
	 */
	private Map<Integer, WeekType> data;
	/**
	 * Week keys in display order, so group position n shows data.get(weeks.get(n)).
	 */
	private List<Integer> weeks;

	/**
	 * Leaves context and sqliteHelper null, so getChildView and getGroupView cannot run on an
	 * adapter built this way.
	 */
	public NewWeeksListAdapter() {
		this.data = new HashMap<Integer, WeekType>();
		this.weeks = new ArrayList<Integer>();
	}

	public NewWeeksListAdapter(Context context,
			Map<Integer, WeekType> newData, List<Integer> weeks) {
		this.context = context;
		this.sqliteHelper = new DatabaseOpenHelper(context);
		this.data = newData;
		this.weeks = weeks;

	}

	@Override
	public WeekType getChild(int groupPos, int childPos) {
		// The child position is ignored because each group's only child is its own week, which is
		// why getGroupView can pass -1.
		return this.data.get(this.weeks.get(groupPos));
	}

	@Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

	@Override
	public View getChildView(int groupPos, int childPos, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final WeekType weekType = this.getChild(groupPos, childPos);
	
		final UIManager ui = UIManager.INSTANCE;
		StringBuilder sb = new StringBuilder();

		// need to get the days info
		final ArrayList<DaysType> daysList = sqliteHelper.getDays(weekType);
		final LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new child layout is inflated on every call rather than reusing convertView, so each
		// expansion rebuilds its text from the database.
		final View childItemLayout = inflater.inflate(R.layout.child_item,
				null);
		final LinearLayout layout = (LinearLayout) childItemLayout
				.findViewById(R.id.parent_layout);
		// Removes whatever children the inflated layout declares so only the blocks built below
		// appear.
		layout.removeAllViews();

		// if is flowering or veg, insert those
		final TextView headerTextView = (TextView) inflater.inflate(
				R.layout.child_item_textview, null);

		final String vegOrFlowering = weekType.getVegOrFlower();
		final String medium = ui.getGrowMediumString(weekType.getMedium());

		if (ui.stringNotNullNorDefault(vegOrFlowering)) { // there is a value
			sb.append("Stage: " + vegOrFlowering + NL);

		}

		final String lights = weekType.getLight();

		if (ui.stringNotNullNorDefault(lights)) { // there is a value
			sb.append("Lights: " + lights + NL);

		}

		// The medium code is first turned into a display string by UIManager, and that string is
		// what gets tested.
		if (ui.stringNotNullNorDefault(medium)) {
			sb.append("Grown in " + medium + NL);

		}

		if (sb.length() > 0) { // only need to add if not empty
			headerTextView.setText(sb.toString());
			layout.addView(headerTextView);
		}

		String note;
		String feeding;

		// One text block per day in the order getDays returns them; a day with neither note nor
		// feeding adds nothing.
		for (final DaysType day : daysList) {
			sb.setLength(0); // clear it right away

			// add note
			note = sqliteHelper.getNote(weekType, day.day);

			if (ui.stringNotNullNorDefault(note)) {
				sb.append("-" + note + NL);

			}

			feeding = sqliteHelper.getFeedingString(weekType, day.day);

			if (ui.stringNotNullNorDefault(feeding)) {
				// Feeding text is appended as returned, with no leading dash or added newline.
				sb.append(feeding);

			}

			if (sb.length() > 0) { // only add if not empty
				// The day label goes on top only once content is known, so a note N becomes the
				// day label, a newline, then "-N" and a newline.
				sb.insert(0, day.dayString + NL);
				final TextView textView = (TextView) inflater.inflate(
						R.layout.child_item_textview, null);
				textView.setText(sb.toString());
				layout.addView(textView);

			}

		}

		return childItemLayout;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each week has exactly one child row, the detail view for the whole week.
		return 1;
	}

	@Override
	public String getGroup(int groupPosition) {
		return this.data.get(this.weeks.get(groupPosition)).getTitle();
	}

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
		final String headerTitle = this.getGroup(groupPosition);
		final WeekType weekType = this.getChild(groupPosition, -1);

		final LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.group_item, null);

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.title_in_view);
		TextView dateHeader = (TextView) convertView
				.findViewById(R.id.date_in_view);

		// A null title leaves the layout's default text.
		if (headerTitle != null) {
			lblListHeader.setText(headerTitle);

		}

		dateHeader.setText(weekType.getDate());

		// color the row based on the growth stage
		final String vegOrFlowering = weekType.getVegOrFlower();

		// A null or empty stage keeps the layout's own background; any other unmatched stage gets
		// NONE_COLOR, and matching ignores case.
		if (vegOrFlowering != null && vegOrFlowering.length() > 0) {
			if (vegOrFlowering.equalsIgnoreCase("Germination")) {
				convertView.setBackgroundColor(Color.parseColor(UIManager.GERMINATION_COLOR));

			} else if (vegOrFlowering.equalsIgnoreCase("Vegetative")) {
				convertView.setBackgroundColor(Color.parseColor(UIManager.VEGETATIVE_COLOR));

			} else if (vegOrFlowering.equalsIgnoreCase("Flowering")) {
				convertView.setBackgroundColor(Color.parseColor(UIManager.FLOWERING_COLOR));

			} else if (vegOrFlowering.equalsIgnoreCase("Harvest")) {
				convertView.setBackgroundColor(Color.parseColor(UIManager.HARVEST_COLOR));

			} else {
				convertView.setBackgroundColor(Color.parseColor(UIManager.NONE_COLOR));

			}

		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
