package com.bratetra.plus.studios.grow.journal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bratetra.plus.studios.grow.journal.database.GrowType;
import com.bratetra.plus.studios.grow.journal.database.TableType;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the Add to multiple tab: one check box per journal, labelled with its title.
 * The ticks are kept here by position, so they survive rows being rebuilt while scrolling.
 */
public class AddToMultipleListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GrowType> grows;
	private boolean[] checked;

	public AddToMultipleListAdapter(Context context, ArrayList<GrowType> grows) {
		this.context = context;
		this.grows = grows;
		this.checked = new boolean[grows.size()];
	}

	@Override
	public int getCount() {
		return grows.size();
	}

	@Override
	public GrowType getItem(int position) {
		return grows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CheckBox checkBox = new CheckBox(context);
		checkBox.setText(getItem(position).getTitle());
		checkBox.setChecked(checked[position]);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checked[position] = isChecked;
			}
		});
		return checkBox;
	}

	/**
	 * @return the ticked journals, in list order
	 */
	public List<TableType> getCheckedJournals() {
		List<TableType> journals = new ArrayList<TableType>();
		for (int i = 0; i < grows.size(); i++) {
			if (checked[i]) {
				journals.add(grows.get(i));
			}
		}
		return journals;
	}
}
