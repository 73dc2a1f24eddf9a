/*
 * Shows the stored reminders as plain text rows, with an add button that starts ReminderActivity.
 * onCreateView inflates the layout, creates the DatabaseOpenHelper and finds the list. onResume,
 * which the lifecycle runs after it, reads those two fields, so they must already be set.
 */
package com.bratetra.plus.studios.grow.journal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bratetra.plus.studios.grow.journal.R;
import com.bratetra.plus.studios.grow.journal.ReminderActivity;
import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.database.ReminderType;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The Scheduler tab: the saved reminders, soonest first, each with its text and time, and a button
 * that opens ReminderActivity to add one. The list is read again on every resume, so a reminder
 * saved there shows on return.
 */
public class SchedulerFragment extends Fragment {

	private DatabaseOpenHelper sqliteHelper;
	private ListView remindersList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scheduler_fragment, container, false);
		sqliteHelper = new DatabaseOpenHelper(getActivity());
		remindersList = (ListView) view.findViewById(R.id.scheduler_fragment_list);

		view.findViewById(R.id.scheduler_fragment_add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ReminderActivity.class));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The pattern is the app's display date followed by 24-hour hours and minutes, in the
		// device locale.
		SimpleDateFormat format = new SimpleDateFormat(UIManager.DISPLAY_DATE_FORMAT + " HH:mm",
				Locale.getDefault());
		List<String> rows = new ArrayList<String>();
		for (ReminderType reminder : sqliteHelper.getReminders()) {
			// Each row is the reminder text, a line break, then futureTime formatted as a date.
			// futureTime holds epoch milliseconds. An empty reminder list yields an empty list
			// view.
			rows.add(reminder.getReminderText() + "\n" + format.format(new Date(reminder.getFutureTime())));
		}
		// Each resume puts a new adapter on the list, replacing the previous one instead of
		// updating it.
		remindersList.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, rows));
	}
}
