/*
 * Shows the weeks of one grow journal in an expandable list and lets the user open, add, rename,
 * redate or delete a week. The grow id comes from saved state in onCreateView and then from the
 * fragment arguments in onActivityCreated, which runs later and so wins when both are present.
 * Each onResume registers this fragment for week edit and delete results and starts a
 * ReloadListTask, which reads the weeks through the SQLite helper off the main thread and then
 * rebuilds the adapter. A long press stores the week in currentlySelected, and the action chosen
 * in the shared dialog comes back through onEditOrDelete. Every action and every database change
 * that follows acts on that stored week and ends with a new reload.
 */
package com.bratetra.plus.studios.grow.journal.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bratetra.plus.studios.grow.journal.AnalyticsManager;
import com.bratetra.plus.studios.grow.journal.DaysActivity;
import com.bratetra.plus.studios.grow.journal.R;
import com.bratetra.plus.studios.grow.journal.adapters.NewWeeksListAdapter;
import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.database.TableType;
import com.bratetra.plus.studios.grow.journal.database.WeekType;
import com.bratetra.plus.studios.grow.journal.helper.EDITORDELETE;
import com.bratetra.plus.studios.grow.journal.helper.GROW_MEDIUM;
import com.bratetra.plus.studios.grow.journal.helper.OnEditOrDeleteListener;
import com.bratetra.plus.studios.grow.journal.helper.TYPE;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeeksFragment extends Fragment implements
		OnEditOrDeleteListener {

	private AdView adView;
	/**
	 * X position of the last touch on the list, used by the group click handler to tell a tap on
	 * the left edge from a tap on the rest of the row. It starts at 500, so a click that arrives
	 * with no recorded touch opens the week.
	 */
	private int touchPositionX = 500;
	private DatabaseOpenHelper sqliteHelper;
	private int growId;
	private TextView title;
	private ExpandableListView weeksList;
	private NewWeeksListAdapter weeksListAdapter;
	private List<WeekType> weeksData;
	/**
	 * Week picked by the last long press or click. The rename, date change and delete paths all
	 * read it, so it must be set before their dialogs are answered.
	 */
	private TableType currentlySelected;
	/**
	 * Runtime class name, passed to analytics as the event category.
	 */
	private String TAG = getClass().getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weeks_fragment, container, false);
		sqliteHelper = new DatabaseOpenHelper(getActivity());

		if(savedInstanceState != null){
			growId = savedInstanceState.getInt(UIManager.INSTANCE.GROW_ID);
		}
		
		adView = (AdView) view.findViewById(R.id.weeks_fragment_adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		weeksList = (ExpandableListView) view
				.findViewById(R.id.weeks_fragment_growsList);

		weeksList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The long-pressed week is kept here because the delete, rename and change date
				// actions that come back through onEditOrDelete all act on it. position counts
				// the expanded children too, so it is mapped to its week's group first.
				currentlySelected = weeksData.get(ExpandableListView.getPackedPositionGroup(
						weeksList.getExpandableListPosition(position)));
				UIManager.INSTANCE.editOrDeleteDialog(view.getContext(),
						sqliteHelper, TYPE.WEEK, null);
				return true;
			}
		});

		weeksList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list go on handling the touch, so clicks and long
				// presses still fire after the position is recorded.
				touchPositionX = (int) event.getX();
				return false;
			}
		});

		weeksList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Taps within 100 pixels of the left edge toggle the group, and any other
						// tap opens the week. For example, a tap at x=80 expands a collapsed
						// group, and a tap at x=300 launches DaysActivity for that week.
						if (touchPositionX <= 100) {
							if (parent.isGroupExpanded(groupPosition)) {
								AnalyticsManager.INSTANCE.trackEvent(TAG, "Group collapsed", null, -1L);
								parent.collapseGroup(groupPosition);
							} else {
								AnalyticsManager.INSTANCE.trackEvent(TAG, "Group expanded", null, -1L);
								parent.expandGroup(groupPosition);
							}
						} else {
							currentlySelected = weeksData.get(groupPosition);
							launchViewActivity(currentlySelected.getTitle());
						}
						// Returning true stops the list's own expand and collapse, so the group
						// only changes state through the branch above.
						return true;
					}

				});

		weeksList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The raw list position is used as the index into weeksData.
						currentlySelected = weeksData.get(position);
						launchViewActivity(currentlySelected.getTitle());
					}
				});

		title = (TextView) view.findViewById(R.id.weeks_fragment_top_textview);
		return view;
	}

	protected void launchViewActivity(String title) {
		AnalyticsManager.INSTANCE.trackEvent(TAG, "Launch DaysActivity", null, -1L);
		Intent intent = new Intent(getActivity(), DaysActivity.class);
		// The selected week is wrapped in a one-element ArrayList because putSerializable needs a
		// Serializable value. The cast below holds because the list is created as an ArrayList.
		List<TableType> type = new ArrayList<>();
		type.add(currentlySelected);
		Bundle bundle = new Bundle();
		bundle.putSerializable(UIManager.INSTANCE.WEEKTYPE,
				(ArrayList<TableType>) type);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are read after onCreateView, so a grow id passed here replaces one restored
		// from saved state.
		Bundle growIdBundle = getArguments();
		if(growIdBundle != null){
			growId = growIdBundle.getInt(UIManager.INSTANCE.GROW_ID);
		}
	}

	@Override
	public void onResume() {
		// The listener is registered before the reload, so dialog results are accepted as soon as
		// the fragment is visible.
		UIManager.INSTANCE.setOnEditOrDeleteListener(this, TYPE.WEEK);
		super.onResume();
		new ReloadListTask().execute();
	}

	@Override
	public void onPause() {
		// Unregistering while paused keeps edit and delete results from reaching this fragment
		// when it is not on screen.
		UIManager.INSTANCE.removeOnEditOrDeleteListener(TYPE.WEEK);
		super.onPause();
	}

	/**
	 * Show an AlertDialog explaining the tooltip
	 * 
	 * @param prefs
	 *            The preferences
	 */
	private void holdDownTip(final SharedPreferences prefs) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		LayoutInflater i = getActivity().getLayoutInflater();
		View checkbox_view = i.inflate(R.layout.checkbox_view, null);

		alert.setMessage(
				"TIP: Did you know that if you do a long press on a week or journal, a "
						+ "menu will be presented with the options to modify the date, edit the title or delete "
						+ "the week or journal.").setView(checkbox_view).setCancelable(false);

		final CheckBox checkbox = (CheckBox) checkbox_view
				.findViewById(R.id.showAgain);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The preference is only written when the box is left unchecked. Storing false
				// stops the reload task from showing the tip again, while a checked box leaves the
				// stored value, which defaults to true.
				if (!checkbox.isChecked()) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(UIManager.INSTANCE.HOLD_DOWN_TIP, false).commit();
				}

			}
		});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();

	}

	/**
	 * Builds the same dialog for a new week and for a rename. It reads weeksData, so a reload must
	 * have finished at least once before it is called.
	 */
	public void createNewWeekDialog(final EDITORDELETE growOrEdit) {
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View newGrowDialog = factory.inflate(R.layout.new_dialog,
				null);
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setView(newGrowDialog);

		TextView journalTitle = (TextView) newGrowDialog
				.findViewById(R.id.new_dialog_journal_title);

		journalTitle.setText("Enter a title");

		final EditText title = (EditText) newGrowDialog
				.findViewById(R.id.title_in_dialog);
		final Spinner growMedium = (Spinner) newGrowDialog
				.findViewById(R.id.new_dialog_spinner);

		TextView selectMedium = (TextView) newGrowDialog
				.findViewById(R.id.new_dialog_spinner_title);
		selectMedium.setVisibility(View.VISIBLE);
		growMedium.setVisibility(View.VISIBLE);
		// The suggested title counts the loaded weeks. For example, with 3 weeks the field shows
		// "Week 4".
		title.setText("Week " + (weeksData.size() + 1));

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.grow_mediums,
						android.R.layout.simple_spinner_dropdown_item);
		growMedium.setAdapter(adapter);

		// A rename replaces the suggested title and medium with those of the selected week.
		if (growOrEdit == EDITORDELETE.EDIT_NAME) {
			title.setText(currentlySelected.getTitle());
			int medium = UIManager.INSTANCE
					.getGrowMediumIndex((WeekType) currentlySelected);
			growMedium.setSelection(medium);
		}

		alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				GROW_MEDIUM medium = GROW_MEDIUM.SOIL;
				// The medium starts as SOIL and is picked from the spinner's last visible
				// position: 0 gives SOIL, 1 gives HYDRO, and any other value keeps SOIL.
				switch (growMedium.getLastVisiblePosition()) {

				case 0:
					medium = GROW_MEDIUM.SOIL;
					break;
				case 1:
					medium = GROW_MEDIUM.HYDRO;
					break;
				}

				String journalTitle = title.getText().toString();
				// An empty title shows a toast and returns before the reload, so nothing is
				// written. The dialog still closes, because AlertDialog buttons dismiss it.
				if (title.length() > 0) {
					if (growOrEdit == EDITORDELETE.NEW) {
						sqliteHelper.insertWeek(journalTitle, growId, null, medium);
					}
				} else {
					Toast.makeText(getActivity(),
							"Please fill in the title and try again",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// A rename writes the new medium into the in-memory week before editWeek stores it
				// together with the new title.
				if (growOrEdit == EDITORDELETE.EDIT_NAME) {
					((WeekType) currentlySelected).setMedium(medium);
					sqliteHelper.editWeek(currentlySelected, journalTitle, null);
				}

				new ReloadListTask().execute();
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						return;
					}
				});

		alert.show();
	}

	@Override
	public void onEditOrDelete(EDITORDELETE option) {
		switch (option) {
		case DELETE:

			new AlertDialog.Builder(getActivity())
					.setTitle("Delete Week")
					.setMessage("Are you sure you want to delete this week?")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The selection is cleared after the row is deleted, so no
									// later action can use a week that no longer exists.
									sqliteHelper
											.deleteWeekColumn(currentlySelected);
									currentlySelected = null;
									new ReloadListTask().execute();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Do nothing.
								}
							}).show();

			break;
		case EDIT_NAME:
			createNewWeekDialog(EDITORDELETE.EDIT_NAME);
			break;
		case MODIFY_DATE:
			modifyDate();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the date picker on today's date, not on the selected week's current date. The chosen
	 * date goes to dateChangeListener.
	 */
	private void modifyDate() {
		Calendar calendar = Calendar.getInstance();
		
		DatePickerDialog datePicker = new DatePickerDialog(getActivity(), dateChangeListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		UIManager.INSTANCE.setDatePickerGreen(getActivity(), datePicker.getDatePicker());
		datePicker.show();
	}

	protected class ReloadListTask extends AsyncTask<Void, Void, Void> {

		private Map<Integer, WeekType> newData;
		private List<Integer> weeks;

		@Override
		protected void onPreExecute() {
			// An empty adapter is set before loading, so the list stays blank until onPostExecute
			// fills it.
			weeksListAdapter = new NewWeeksListAdapter();
			weeksList.setAdapter(weeksListAdapter);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// weeksData is replaced on the background thread, and onPostExecute reads it once the
			// task is done.
			weeksData = sqliteHelper.getWeeks(growId);

			if (weeksData.size() > 0) {
				// A LinkedHashMap keeps the order the helper returns, and the parallel weeks list
				// holds the same ids in that order for the adapter. When there are no weeks, both
				// stay null and the empty adapter from onPreExecute remains.
				newData = new LinkedHashMap<>();
				weeks = new ArrayList<>();
				for (WeekType newType : weeksData) {
					newData.put(newType.getWeekId(), newType);
					weeks.add(newType.getWeekId());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (weeksData.size() > 0) {
				// modify the listview adapter
				weeksListAdapter = new NewWeeksListAdapter(getActivity(),
						newData, weeks);
				weeksList.setAdapter(weeksListAdapter);

				// The tip is checked only when exactly one week exists. It appears when the stored
				// flag is true or has never been set.
				if (weeksData.size() == 1) {

					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(getActivity());

					boolean show = sp.getBoolean(
							UIManager.INSTANCE.HOLD_DOWN_TIP, true);

					if (show) {
						holdDownTip(sp);
					}
				}
				// The top text view is shown only when the journal has no weeks.
				title.setVisibility(View.GONE);
			} else {
				title.setVisibility(View.VISIBLE);
			}

		}
	}

	private DatePickerDialog.OnDateSetListener dateChangeListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Saves the picked date on the selected week. monthOfYear comes from DatePicker, which
			// counts months from zero, and it is passed on unchanged.
			sqliteHelper.editDate(currentlySelected, year, monthOfYear, dayOfMonth, TYPE.WEEK);
			new ReloadListTask().execute();
		}
	};
}
