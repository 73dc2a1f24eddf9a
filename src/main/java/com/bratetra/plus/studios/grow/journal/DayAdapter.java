package com.bratetra.plus.studios.grow.journal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bratetra.plus.studios.grow.journal.database.DaysType;

import java.util.ArrayList;

/**
 * Adapter of DaysActivity's weekday list: one row per day, showing the day's name. Row i is day
 * i + 1, Sunday first.
 */
public class DayAdapter extends ArrayAdapter<DaysType> {

	public DayAdapter(Context context, ArrayList<DaysType> days) {
		super(context, android.R.layout.simple_list_item_1, days);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getDayString());
		return row;
	}
}
