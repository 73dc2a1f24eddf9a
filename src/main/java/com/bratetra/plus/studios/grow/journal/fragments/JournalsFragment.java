/*
 * Shows the user's grow journals in a list and runs the actions on them: open, rename, archive
 * toggle, date change, delete and plain-text export. ReloadListTask reads the grows from
 * DatabaseOpenHelper off the main thread and adds each one's last week's date and latest image. It
 * then sets a new adapter, and every action that edits data ends by calling reloadList. A long
 * click stores the row in currentlySelected and asks UIManager for the action dialog. The choice
 * comes back through onEditOrDelete while this fragment is registered, from onResume to onPause.
 * Subclasses can override isArchived, getType and noJournalsText to reuse the screen.
 */
package com.bratetra.plus.studios.grow.journal.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bratetra.plus.studios.grow.journal.AnalyticsManager;
import com.bratetra.plus.studios.grow.journal.NewWeeksActivity;
import com.bratetra.plus.studios.grow.journal.R;
import com.bratetra.plus.studios.grow.journal.adapters.NewMainActivityListAdapter;
import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.database.DaysType;
import com.bratetra.plus.studios.grow.journal.database.GrowType;
import com.bratetra.plus.studios.grow.journal.database.ImageType;
import com.bratetra.plus.studios.grow.journal.database.TableType;
import com.bratetra.plus.studios.grow.journal.database.WeekType;
import com.bratetra.plus.studios.grow.journal.helper.EDITORDELETE;
import com.bratetra.plus.studios.grow.journal.helper.OnEditOrDeleteListener;
import com.bratetra.plus.studios.grow.journal.helper.TYPE;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the listener UIManager calls with the chosen action, and as an ad listener whose
 * callbacks only log analytics events.
 */
public class JournalsFragment extends Fragment implements OnEditOrDeleteListener, AdListener {
	/**
	 * Built from the runtime class, so a subclass reports its own name in analytics events.
	 */
	private String TAG = this.getClass().getName();

	/**
	 * The row that a pending action applies to. Clicks set it, and it is cleared to null after
	 * delete and archive toggle, so those actions need a fresh long click first.
	 */
	private TableType currentlySelected;
	/**
	 * Replaced as a whole on the background thread by ReloadListTask, then handed to a new adapter
	 * in onPostExecute.
	 */
	private ArrayList<GrowType> growsData;
	private DatabaseOpenHelper sqliteHelper;
	private ListView growList;
	private TextView noJournalsTextView;
	private NewMainActivityListAdapter growListAdapter;

	private AdView adView;

	/**
	 * Set from outside through setMenuRefresh; onResume reloads once and clears it.
	 */
	private boolean menuRefresh = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.journals_fragment, container, false);


		// The banner request is built with no extra options and loaded as soon as the view exists.
		adView = (AdView) view.findViewById(R.id.journal_fragment_adview);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);


		// One helper per created view; the background tasks and dialog callbacks all share this
		// instance.
		sqliteHelper = new DatabaseOpenHelper(getActivity());
		growsData = new ArrayList<GrowType>();

		growList = (ListView) view.findViewById(R.id.new_activity_main_growsList);
		noJournalsTextView = (TextView) view.findViewById(R.id.new_activity_main_no_journals_text);

		TAG = this.getClass().getName();

		growList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				AnalyticsManager.INSTANCE.trackEvent(TAG, "growList click", null, -1);

				// The row is read from the adapter shown, since a reload running in the background
				// may already have replaced growsData.
				currentlySelected = (GrowType) parent.getItemAtPosition(position);

				// Title and grow id are passed so the weeks screen can show and query that
				// journal.
				Intent intent = new Intent(getActivity(), NewWeeksActivity.class);
				intent.putExtra(UIManager.TITLE, currentlySelected.getTitle());
				intent.putExtra(UIManager.GROW_ID, currentlySelected.getGrowId());

				startActivity(intent);
			}
		});
		growList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

				AnalyticsManager.INSTANCE.trackEvent(TAG, "growList long click", null, -1);
				// Unlike a plain click, this only stores the selection; the chosen action arrives
				// later in onEditOrDelete, which relies on currentlySelected still holding this
				// row.
				currentlySelected = (GrowType) parent.getItemAtPosition(position);

				UIManager.INSTANCE.editOrDeleteDialog(v.getContext(), sqliteHelper, getType(), isArchived());

				return true;
			}
		});
		// Asynchronous; the list or empty-state text appears once ReloadListTask.onPostExecute
		// runs.
		reloadList();

		return view;
	}

	/**
	 * The base screen lists active journals; a subclass returning true makes reloadList query
	 * archived ones.
	 */
	protected boolean isArchived() {
		return false;
	}

	/**
	 * Receives the picked date, with monthOfYear zero-based as DatePicker gives it, and passes it
	 * unchanged to editDate for currentlySelected.
	 */
	private DatePickerDialog.OnDateSetListener dateChangeListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			sqliteHelper.editDate(currentlySelected, year, monthOfYear, dayOfMonth, getType());
			reloadList();
		}
	};

	/**
	 * The picker opens on today's date, not on the journal's stored date.
	 */
	private void modifyDate() {

		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog d = new DatePickerDialog(getActivity(), dateChangeListener, year, month, day);

		UIManager.INSTANCE.setDatePickerGreen(getActivity(), d.getDatePicker());

		d.show();
	}

	/**
	 * The task takes the selection when it starts, so the export keeps its grow even if
	 * currentlySelected changes while it runs.
	 */
	private void launchExportDialog() {
		new ExportAsyncTask(currentlySelected).execute();

	}
	/**
	 * Shows a progress dialog, builds a text report on a background thread, then opens a share
	 * chooser with the file attached.
	 */
	private class ExportAsyncTask extends AsyncTask<Void, Void, File> {
		AlertDialog dialog = null;
		TableType grow = null;

		public ExportAsyncTask(TableType grow) {
			this.grow = grow;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Exporting...");
			dialog = builder.show();

		}

		@Override
		protected File doInBackground(Void... voids) {

			File results = null;

			List<WeekType> weeks = sqliteHelper.getWeeks(grow.getGrowId());
			// The name joins grow id and date with no separator, so id 7 with date string D gives
			// "7D.txt" in that folder.
			results = new File(Environment.getExternalStorageDirectory() + File.separator + "lifePlusGrowJournal" + File.separator + grow.getGrowId() + grow.getDate() + ".txt");

			Log.i("TESTEST", "file location: " + results.getAbsolutePath());

			if(results.mkdirs()){
				Log.i("TETEST", "dir did not exist, created.");
			}
			// Deleting first matters because the writer below opens in append mode; otherwise a
			// repeat export would add a second copy of the report.
			if(results.exists()){
				results.delete();
			}

			StringBuilder sb = new StringBuilder();

			String newline = "\n";
			String tab = "\t";
			String doubleNew = newline + newline;

			sb.append("Generated by Grow journal android app").append(newline);
			sb.append("Please visit: " + "https://play.google.com/store/apps/details?id=com.bratetra.plus.studios.grow.journal").append(doubleNew);

			sb.append(grow.getTitle() + " - " + grow.getDate()).append(newline);
			sb.append("-----------------------------").append(doubleNew);

			// Weeks appear in the order getWeeks returns them, each with header, stage, lights and
			// medium, followed by its days.
			for (WeekType week : weeks) {
				sb.append(week.getTitle() + " - " + week.getDate()).append(newline);
				sb.append("-------------------").append(doubleNew);
				sb.append("Stage: " + week.getVegOrFlower()).append(newline);
				sb.append("Lights: " + week.getLight()).append(newline);
				sb.append("Grown in " + week.getMedium().toString()).append(doubleNew);

				ArrayList<DaysType> days = sqliteHelper.getDays(week);
				for (DaysType day : days) {
					// A day gets a section only when checkDayInfoIsNull returns true for its
					// fields; other days are left out of the report.
					if(UIManager.INSTANCE.checkDayInfoIsNull(day.notes, day.ph, day.ppm_after_water, day.ppm_before_water, day.temperature, day.waterTemperature, day.nutrients)) {

						sb.append(DatabaseOpenHelper.getDayString(day.getDay())).append(newline);
						sb.append("----------").append(doubleNew);

						// notes
						sb.append(tab + "Notes: ").append(UIManager.INSTANCE.stringNotNullNorDefault(day.getNotes())? day.getNotes() : "").append(doubleNew);

						// feeding
						sb.append(tab + "Feeding:").append(newline);
						sb.append(tab + tab + "PH                 ").append(UIManager.INSTANCE.stringNotNullNorDefault(day.getPh())? day.getPh() : "").append(newline);
						sb.append(tab + tab + "Solution PPM       ").append(UIManager.INSTANCE.stringNotNullNorDefault(day.getPpm_before_water())? day.getPpm_before_water() : "").append(newline);
						// EC is derived from the same PPM string using the day's own conversion
						// rate, and stays blank whenever the PPM does.
						sb.append(tab + tab + "Solution EC        ").append(UIManager.INSTANCE.stringNotNullNorDefault(day.getPpm_before_water())? DatabaseOpenHelper.ppmToEc(day.getPpm_before_water(), day.getPpmConversionRate()) : "").append(newline);
						sb.append(tab + tab + "Drainage PPM       ").append(UIManager.INSTANCE.stringNotNullNorDefault(day.getPpm_after_water())? day.getPpm_after_water() : "").append(newline);
						sb.append(tab + tab + "Drainage EC        ").append(UIManager.INSTANCE.stringNotNullNorDefault(day.getPpm_after_water())? DatabaseOpenHelper.ppmToEc(day.getPpm_after_water(), day.getPpmConversionRate()) : "").append(newline);
						sb.append(tab + tab + "Nutrients          ").append(UIManager.INSTANCE.stringNotNullNorDefault(day.getNutrients())? day.getNutrients() : "").append(newline);

						// water and light
						sb.append(tab + tab + "Temperature        ").append(UIManager.INSTANCE.stringNotNullNorDefault(day.getTemperature())? day.getTemperature() : "").append(newline);
						// The numbers are turned into strings only for the check; the value
						// appended is the number itself.
						sb.append(tab + tab + "Dissolved 02       ").append(UIManager.INSTANCE.stringNotNullNorDefault(String.valueOf(day.getDissolvedO2()))? day.getDissolvedO2() : "").append(newline);
						sb.append(tab + tab + "Light Intensity    ").append(UIManager.INSTANCE.stringNotNullNorDefault(String.valueOf(day.getLightIntensity()))? day.getLightIntensity() : "").append(doubleNew);
					}
				}
			}

			// out stays null if opening the writer fails, so the finally block closes only a
			// writer that was opened.
			PrintWriter out = null;
			try {
				if(results.createNewFile()){
					Log.i("TESTEST", "created file successfully, path: " + results.getAbsolutePath());
				}

				out = new PrintWriter(new BufferedWriter(new FileWriter(results, true)));
				out.print(sb.toString());
			} catch (IOException e) {
				// On an I/O error the failure is only logged; the File is still returned and the
				// share intent is still sent.
				Log.i("TESTEST", "IOException: " + e);
			} finally {
				if (out != null) {
					out.close();
				}
			}

			return results;
		}

		@Override
		protected void onPostExecute(File results) {

			// The dialog may already be gone, hence the check before dismissing.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// ACTION_SEND_MULTIPLE with a one-item EXTRA_STREAM list attaches the file, and the
			// body text explains how to view it and how to grant storage permission.
			Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, "Grow journal export");
			i.putExtra(Intent.EXTRA_TEXT, "Please open with wordpad or Chrome browser. Do not use notepad or the formatting won't look correct.\n\nIf you are getting a message \"Can't attach empty file\" or there is no file attached, you need to  go to Settings->Apps->App you choose to export the journal->Permissions and enable the \"Storage\" permission manually" + "\n\nGrow Journal");
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(Uri.fromFile(results));

			i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

			startActivity(Intent.createChooser(i, "Send test results..."));
		}
	}

	/**
	 * Runs the action picked in UIManager's dialog against currentlySelected.
	 */
	@Override
	public void onEditOrDelete(EDITORDELETE editordelete) {
		switch (editordelete) {
			case DELETE:

				new AlertDialog.Builder(getActivity())
						.setTitle("Delete Journal")
						.setMessage("Are you sure you want to delete this journal?")
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Nulling the selection after the delete keeps a later action from
								// touching the removed row.
								sqliteHelper.deleteGrowColumn(currentlySelected);
								currentlySelected = null;
								reloadList();
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
				break;

			case ARCHIVED:
				// Flips the archived flag. The cast holds because both list listeners store
				// GrowType rows. The returned value is overwritten at once, so nothing else reads
				// it.
				currentlySelected = sqliteHelper.editGrow(currentlySelected, null, null, !((GrowType)currentlySelected).isArchived());
				currentlySelected = null;
				reloadList();
				break;

			case EDIT_NAME:
				// Reuses the new-journal dialog in rename mode, passing the selection in
				// explicitly.
				createNewGrowDialog(getActivity(), sqliteHelper, EDITORDELETE.EDIT_NAME, currentlySelected);
				break;

			case MODIFY_DATE:
				modifyDate();
				break;
			case EXPORT:
				launchExportDialog();
				break;

		}
	}

	@Override
	public void onPause() {
		// Unregistering here means dialog results reach only a fragment that is in the foreground.
		UIManager.INSTANCE.removeOnEditOrDeleteListener(getType());
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		UIManager.INSTANCE.setOnEditOrDeleteListener(this, getType());

		// Reloads only when a caller has flagged it, not on every resume.
		if(menuRefresh){
			reloadList();
			menuRefresh = false;
		}
	}

	/**
	 * These ad callbacks only record analytics events and leave the screen unchanged.
	 */
	@Override
	public void onAdLoaded(Ad ad, AdProperties adProperties) {
		AnalyticsManager.INSTANCE.trackEvent(TAG, "on amazon ad loaded", null, -1);
	}

	@Override
	public void onAdFailedToLoad(Ad ad, AdError adError) {
		AnalyticsManager.INSTANCE.trackEvent(TAG, "on amazon ad fail to load", null, -1);
	}

	@Override
	public void onAdExpanded(Ad ad) {
		AnalyticsManager.INSTANCE.trackEvent(TAG, "on amazon ad expanded", null, -1);
	}

	@Override
	public void onAdCollapsed(Ad ad) {
		AnalyticsManager.INSTANCE.trackEvent(TAG, "on amazon ad collapsed", null, -1);
	}

	@Override
	public void onAdDismissed(Ad ad) {
		AnalyticsManager.INSTANCE.trackEvent(TAG, "on amazon ad dismissed", null, -1);
	}

	/**
	 * String resource shown when the list is empty, overridable by subclasses.
	 */
	protected int noJournalsText() {
		return R.string.no_journals;
	}

	/**
	 * Keys this screen's listener in UIManager and tells the helper which table editDate works on.
	 */
	protected TYPE getType() {
		return TYPE.GROW;
	}

	/**
	 * Shared dialog for creating (NEW) and renaming (EDIT_NAME) a journal. The parameters hide the
	 * fields of the same names, so a rename uses the selection passed in.
	 */
	private void createNewGrowDialog(final Context context, final DatabaseOpenHelper sqliteHelper, final EDITORDELETE editordelete, final TableType currentlySelected) {

		View view = LayoutInflater.from(context).inflate(R.layout.new_dialog, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setView(view);

		//message
		((TextView)view.findViewById(R.id.new_dialog_journal_title)).setText("New Journal. Enter a Title");
		if (editordelete == EDITORDELETE.EDIT_NAME) {
			((TextView)view.findViewById(R.id.new_dialog_journal_title)).setText("Edit Journal Name");
		}

		final EditText title = (EditText) view.findViewById(R.id.title_in_dialog);

		dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				String titleString = title.getText().toString();

				// An empty title only shows a toast and returns; the dialog still closes, since
				// AlertDialog buttons dismiss after their click handler.
				if (title.length() <= 0) {
					Toast.makeText(context, "Please fill in the title and try again", Toast.LENGTH_SHORT).show();
					return;
				}

				// A new grow is inserted unarchived, and the weeks screen opens on it at once.
				if (editordelete == EDITORDELETE.NEW) {
					GrowType grow = sqliteHelper.insertGrow(titleString, null, false);

					Intent intent = new Intent(context, NewWeeksActivity.class);
					intent.putExtra(UIManager.TITLE, grow.getTitle());
					intent.putExtra(UIManager.GROW_ID, grow.getGrowId());

					context.startActivity(intent);
				}

				if (editordelete == EDITORDELETE.EDIT_NAME) {
					// The rename is followed by a reload so the list shows the new title.
					sqliteHelper.editGrow(currentlySelected, titleString , null, null);

					reloadList();
				}
			}
		});

		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		dialog.show();
	}

	/**
	 * Lets a caller ask for one reload on the next onResume.
	 */
	public void setMenuRefresh(boolean b) {
		this.menuRefresh = b;
	}

	public void reloadList() {
		// isArchived decides whether active or archived grows are loaded.
		new ReloadListTask().execute(isArchived());
	}

	public class ReloadListTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... params) {

			// The third argument is the saved sort order, read through UIManager with the activity
			// as context on each reload.
			growsData = sqliteHelper.getGrows(params[0], false, UIManager.INSTANCE.getSortBy(getActivity()));

			if(growsData.size() > 0) {
				// Each grow takes its end date from the last week in getWeeks order and its
				// thumbnail from that week's last image; grows with no weeks or no images keep
				// their defaults. For example, with three weeks and two images in week 3, the end
				// date is week 3's date and the thumbnail is the second image.
				for(GrowType grow : growsData) {

					List<WeekType> weeks = sqliteHelper.getWeeks(grow.getGrowId());
					if (weeks.size() > 0) {
						WeekType lastWeek = weeks.get(weeks.size() - 1);

						grow.setEndDate(lastWeek.getDate());

						List<ImageType> tempData = sqliteHelper.getImagesAsArray(lastWeek);
						if(tempData.size() > 0) {
							grow.setThumbnail(tempData.get(tempData.size() - 1).getImageLoc());
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A new adapter is built each time rather than refreshing the old one; an empty result
			// clears the adapter and shows the noJournalsText message instead.
			if(growsData.size() > 0) {

				growListAdapter = new NewMainActivityListAdapter(getActivity(), growsData);
				growList.setAdapter(growListAdapter);

				noJournalsTextView.setVisibility(View.GONE);
			} else {

				growList.setAdapter(null);
				noJournalsTextView.setVisibility(View.VISIBLE);
				noJournalsTextView.setText(noJournalsText());
			}

		}
	}
}
