/*
 * Displays one or more weeks of a grow journal, chosen by the launching intent, as a summary of
 * stage, lights, medium, notes and feedings over a stage-coloured background. It lets the user add
 * pictures, feedings and notes to a day, or edit the week's stage and lights. The selected weeks
 * arrive as a serialized list: reads and display use the first entry, while each save loops over
 * the whole list through the one database helper and then calls refreshView. Adding a picture runs
 * in steps: a source dialog, then the gallery or camera, then onActivityResult, then a description
 * dialog that stores the path under currentDay. The camera's target file and that day are kept in
 * fields that survive an instance-state save, and a background loader started on each refresh
 * decides whether the pictures button shows.
 */
package com.bratetra.plus.studios.grow.journal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.database.DaysType;
import com.bratetra.plus.studios.grow.journal.database.ImageType;
import com.bratetra.plus.studios.grow.journal.database.WeekType;
import com.bratetra.plus.studios.grow.journal.helper.GridViewItem;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DaysActivity extends Activity {

	/**
	 * Rebuilt by loadList each time the edit dialog opens, over the days returned for the first
	 * selected week.
	 */
	protected DayAdapter adapter;
	/**
	 * One helper, created in onCreate, serves every read and write here and is also handed to
	 * ImageLoader.
	 */
	protected DatabaseOpenHelper sqliteHelper;
	protected ArrayList<DaysType> weekdays = new ArrayList<DaysType>();
	/**
	 * Found inside the edit dialog's layout, not the activity's, so it is null until
	 * launchEditDialog has inflated that dialog.
	 */
	protected ListView weekdaysList;

	protected ImageView editButton;
	/**
	 * Opens the picture gallery; refreshView's loader callback shows it only when the week has
	 * stored images.
	 */
	protected ImageView viewImages;
	private ScrollView parent;


	private TextView summaryTextView;
	/**
	 * Reused across refreshView calls: cleared and refilled each time, then handed to
	 * summaryTextView.
	 */
	private SpannableStringBuilder summary;
	private static final String POSITION = "position";
	private static final String IMAGE_FILE_NAME = "image_file_name";
	private static final String NL = "\n";
	/**
	 * Day number, 1 to 7, that the next image is stored under; set when a list row or a picture
	 * source is picked and kept across rebuilds.
	 */
	private int currentDay = 0;
	/**
	 * Full path the camera writes to, set by getImageUri before the camera starts and read back in
	 * onActivityResult.
	 */
	private String currentImageFileName = "";
	/**
	 * Shared by all four ppm/EC watchers: while one watcher writes its partner field, the
	 * partner's watcher sees true and returns, so the two fields do not keep rewriting each other.
	 */
	private boolean changingEditText = false;
	/**
	 * True when the intent asked to go straight to adding a picture; saving that picture then
	 * closes the screen instead of refreshing it.
	 */
	private boolean addImage = false;
	
	private AdView adView;
	/**
	 * Class name, used as the screen name and the event category for analytics.
	 */
	private String TAG = getClass().getName();

	/**
	 * The weeks this screen edits. Index 0 drives everything displayed, while feedings, notes,
	 * images, stage and lights are saved to every entry.
	 */
	private ArrayList<WeekType> currentlySelected;

	/**
	 * Order matters: currentlySelected must be read from the extras before refreshView runs at the
	 * end, since refreshView reads index 0, so the intent must carry a non-empty list. The title
	 * and background are set here only for a single selected week. Saved state restores the
	 * pending camera file and day, so a result that arrives after a rebuild still finds them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// content view
		setContentView(R.layout.days_activity);

		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		.build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		AnalyticsManager.INSTANCE.trackScreen(TAG);

		sqliteHelper = new DatabaseOpenHelper(this);
		parent = ((ScrollView) findViewById(R.id.days_parent));
		if (savedInstanceState != null) {
			currentImageFileName = savedInstanceState.getString(IMAGE_FILE_NAME, "");
			currentDay = savedInstanceState.getInt(POSITION);
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			addImage = extras.getBoolean("add_image", false);
			if(addImage){
				// display the right day
				int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
				// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), matching the 1-based
				// day numbers used elsewhere; the dialog this opens touches currentlySelected only
				// once a source is tapped, after the extras below are read.
				addImage(day);
			}
			currentlySelected = (ArrayList<WeekType>) extras.getSerializable(UIManager.INSTANCE.WEEKTYPE);
			if (currentlySelected != null && currentlySelected.size() == 1) {
				TextView daysTV = (TextView) findViewById(R.id.days_title);
				daysTV.setText(currentlySelected.get(0).getTitle());
				String vegOrFlower = currentlySelected.get(0).getVegOrFlower();
				if (vegOrFlower != null) {
					changeBackground(vegOrFlower);
				}
			}
		}

		editButton = (ImageView) findViewById(R.id.editProperties);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchEditDialog(true);
			}
		});

		viewImages = (ImageView) findViewById(R.id.addImage);
		viewImages.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchPicturePresenter();
			}
		});

		summaryTextView = (TextView) findViewById(R.id.summary);

		refreshView();
	}


	/**
	 * Opens GridViewGallery for the first selected week, passing its title, week id and grow id as
	 * extras.
	 */
	protected void launchPicturePresenter() {
		Intent picturePresenter = new Intent(DaysActivity.this, GridViewGallery.class);
		Bundle extras = new Bundle();
		extras.putString(UIManager.TITLE, currentlySelected.get(0).getTitle());
		extras.putInt(UIManager.WEEK_ID, currentlySelected.get(0).getWeekId());
		extras.putInt(UIManager.GROW_ID, currentlySelected.get(0).getGrowId());
		picturePresenter.putExtras(extras);
		startActivity(picturePresenter);
	}


	/**
	 * Must run after weekdaysList has been found in the edit dialog's layout; it loads that week's
	 * days and sets a new DayAdapter over them.
	 */
	protected void loadList() {
		weekdays.clear();
		weekdays = sqliteHelper.getDays(currentlySelected.get(0));
		adapter = new DayAdapter(this, weekdays);
		weekdaysList.setAdapter(adapter);
	}

	/**
	 * Also runs right after onCreate on first start, so the summary is built twice then; later it
	 * picks up changes made while another screen was in front.
	 */
	@Override
	protected void onResume() {
		refreshView();
		super.onResume();
	}

	/**
	 * The screen may be rebuilt while the camera is open, and its result needs the target file and
	 * the day.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(IMAGE_FILE_NAME, currentImageFileName);
		outState.putInt(POSITION, currentDay);
	}

	@Override
	public void onPause(){
		super.onPause();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	/**
	 * Case-insensitive match on four stage names; any other value, including "None", falls to
	 * NONE_COLOR.
	 */
	private void changeBackground(String vegOrFlower) {
		if (vegOrFlower.equalsIgnoreCase("Germination")) {
			parent.setBackgroundColor(Color.parseColor(UIManager.GERMINATION_COLOR));
		} else if (vegOrFlower.equalsIgnoreCase("Vegetative")) {
			parent.setBackgroundColor(Color.parseColor(UIManager.VEGETATIVE_COLOR));
		} else if (vegOrFlower.equalsIgnoreCase("Flowering")) {
			parent.setBackgroundColor(Color.parseColor(UIManager.FLOWERING_COLOR));
		} else if(vegOrFlower.equalsIgnoreCase("Harvest")){
			parent.setBackgroundColor(Color.parseColor(UIManager.HARVEST_COLOR));
		}else {
			parent.setBackgroundColor(Color.parseColor(UIManager.NONE_COLOR));
		}
	}

	/**
	 * position here is a day number from 1 to 7; the three items map by index to addImage,
	 * showFeedDialog and showNoteDialog.
	 */
	protected void launchDaySelectionDialog(final int position){
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] items = {"Add picture", "Add feeding", "Add Notes"};
		builder.setTitle("Select an option")
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case 0:
					addImage(position);
					break;
				case 1:
					showFeedDialog(position);
					break;
				case 2:
					showNoteDialog(position);
					break;
				}
			}
		});
		// Show the dialog
		builder.show();
	}


	/**
	 * Both choices first call getImageUri, which also sets currentImageFileName, and store the day
	 * in currentDay, so the later result knows the file and its day. The gallery choice is
	 * launched even if the URI is null, while the camera needs it as EXTRA_OUTPUT and shows a
	 * toast instead.
	 */
	protected void addImage(final int position){
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] items = {"From SD card", "From Camera"};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int which) {
				Uri uri = getImageUri(position);
				currentDay = position;
				switch (which){
				case 0:
					// Launch the ACTION_PICK activity
					Intent pictureActionIntent = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);		
					// Put the Uri as an extra under the key "image_uri"
					pictureActionIntent.putExtra("image_uri", uri);
					// LOAD_IMAGE must match the gallery branch in onActivityResult, and
					// CAMERA_PIC_REQUEST below the camera branch.
					startActivityForResult(
							pictureActionIntent,
							UIManager.LOAD_IMAGE);

					break;
				case 1:
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(POSITION, position);
					if (uri != null) {
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(cameraIntent, UIManager.CAMERA_PIC_REQUEST); 
					} else {
						UIManager.INSTANCE.makeToast(getApplicationContext(), "There was a problem with your request. Do you have an sdcard?");
					}
					break;
				}
			}
		});
		// Show the dialog
		builder.show();
	}

	/**
	 * Builds a file URI in the lifePlusGrowJournal folder at the root of external storage,
	 * creating the folder when missing. It returns null when storage is not mounted or the folder
	 * cannot be made, and then currentImageFileName keeps its previous value.
	 */
	private Uri getImageUri(int position) {

		Uri uri = null;
		if (Environment.getExternalStorageState().equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)) {
			File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "lifePlusGrowJournal");

			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					return uri;
				}
			}
			// The name's trailing number is how many images the first week already has.
			List<ImageType> images = sqliteHelper.getImagesAsArray(currentlySelected.get(0));
			File mediaFile = new File(mediaStorageDir.getPath() + File.separator + getImageFilePath(images.size(), position));
			currentImageFileName = mediaFile.toString();
			uri = Uri.fromFile(mediaFile);	
		}
		return uri;
	}

	/**
	 * The leading empty string makes every + a string join, so the ids run together with no
	 * separator: grow 3, week 12, day 5 gives "3125_", then the getDateTime(null) text, "_" and
	 * the count, such as "_2.jpg" with two stored images. Zero and non-zero counts both end up as
	 * that count.
	 */
	private String getImageFilePath(int numOfImages, int position) {
		String imagePath = "" + currentlySelected.get(0).getGrowId() + currentlySelected.get(0).getWeekId() + position + "_" + UIManager.INSTANCE.getDateTime(null) + "_";
		if(numOfImages == 0){
			return imagePath + 0 + ".jpg";
		}else{
			return imagePath + numOfImages + ".jpg";
		}
	}


	/**
	 * Reads from the first selected week only, although saves go to all of them.
	 */
	protected DaysType getFeeding(int day) {
		return sqliteHelper.getFeeding(currentlySelected.get(0), day);
	}


	/**
	 * Builds the feeding form for one day, prefilled from the first week's stored feeding, and on
	 * Save writes the same values to every selected week.
	 */
	private void showFeedDialog(final int position) {			
		AnalyticsManager.INSTANCE.trackEvent(TAG, "show Feed Dialog", null, -1);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.feed_dialog, null);
		dialog.setTitle("Add feeding information");
		dialog.setView(promptsView);

		// Its entries come from R.array.ec_conversion; getPpmEcConversionRate turns the index into
		// a rate whenever a conversion runs.
		final Spinner conversionRate = (Spinner) promptsView
				.findViewById(R.id.feed_dialog_conversion_spinner);
		ArrayAdapter<CharSequence> conversionAdapter = ArrayAdapter.createFromResource(this,
				R.array.ec_conversion, android.R.layout.simple_spinner_dropdown_item);
		conversionRate.setAdapter(conversionAdapter);


		final EditText ph = (EditText) promptsView
				.findViewById(R.id.ph_in_dialog);
		final EditText beforePpm = (EditText) promptsView
				.findViewById(R.id.ppm_before_in_dialog);
		
		final EditText beforeEc = (EditText) promptsView
				.findViewById(R.id.feed_dialog_ec_before);
		
		final EditText afterPpm = (EditText) promptsView
				.findViewById(R.id.after_ppm_in_dialog);
		
		final EditText afterEc = (EditText) promptsView
				.findViewById(R.id.feed_dialog_ec_after);
		
		final EditText nutrients = (EditText) promptsView
				.findViewById(R.id.nutrients_in_dialog);
		final EditText temperature = (EditText) promptsView
				.findViewById(R.id.temperature_in_dialog);

		final EditText waterTemperature = (EditText) promptsView
				.findViewById(R.id.water_temp_in_dialog);
		final EditText lightIntensityEditText = (EditText) promptsView
				.findViewById(R.id.light_intensity);
		// dissolved oxygen
		final EditText dissolvedO2EditText = (EditText) promptsView
				.findViewById(R.id.dissolved_02_in_dialog);
		LinearLayout afterppmParent = (LinearLayout) promptsView.findViewById(R.id.feed_dialog_after_ppm_parent);
		LinearLayout waterTempParent = (LinearLayout) promptsView.findViewById(R.id.feed_dialog_water_temp_parent);

		// EC to ppm: the EC text times the rate, cut to an int, so 1.5 at a rate of 500 gives 750.
		// Text that doesn't parse, such as ".", writes 0, and clearing the field clears ppm.
		TextWatcher beforeecTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!changingEditText) {
					changingEditText = true;
					if(s.length() >0){
						int value = 0;
						try{
							value =(int)( Double.valueOf(s.toString())
		 							* UIManager.INSTANCE.getPpmEcConversionRate(conversionRate.getLastVisiblePosition()));
						}catch(NumberFormatException e){
							Log.i("TESTEST", "numberformatexception " + e);
						}
						beforePpm.setText(String.valueOf(value));
					}else{
						beforePpm.setText("");
					}
					changingEditText = false;
				}
			}
		};
		
		
		TextWatcher beforeppmTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!changingEditText) {
					changingEditText = true;
					if(s.length() >0){
						// This is the reverse of the EC watcher and stays a double: 728 ppm at a
						// rate of 500 gives 1.456. Text that doesn't parse, such as a lone "." or
						// "-", leaves value at 0.
						double value = 0;
						try{
							value =(Double.valueOf(s.toString())
		 							/ UIManager.INSTANCE.getPpmEcConversionRate(conversionRate.getLastVisiblePosition()));
						}catch(NumberFormatException e){
							Log.i("TESTEST", "numberformatexception " + e);
						}
						beforeEc.setText(String.valueOf(value));
					}else{
						beforeEc.setText("");
					}
					changingEditText = false;
				}
			}
		};
		
		// Same conversion as the before-EC watcher, writing into the after-ppm field.
		TextWatcher afterecTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!changingEditText) {
					changingEditText = true;
					if(s.length() >0){
						int value = 0;
						try{
							value =(int)( Double.valueOf(s.toString())
		 							* UIManager.INSTANCE.getPpmEcConversionRate(conversionRate.getLastVisiblePosition()));
						}catch(NumberFormatException e){
							Log.i("TESTEST", "numberformatexception " + e);
						}
						afterPpm.setText(String.valueOf(value));
					}else{
						afterPpm.setText("");
					}
					changingEditText = false;
				}
			}
		};
		
		// Reverse conversion for the after fields: ppm divided by the rate goes into the after-EC
		// field.
		TextWatcher afterppmTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!changingEditText) {
					if(s.length() >0){
						changingEditText = true;
						double value = 0;
						try{
							value =(Double.valueOf(s.toString())
		 							/ UIManager.INSTANCE.getPpmEcConversionRate(conversionRate.getLastVisiblePosition()));
						}catch(NumberFormatException e){
							Log.i("TESTEST", "numberformatexception " + e);
						}
						afterEc.setText(String.valueOf(value));
					}else{
						afterEc.setText("");
					}
					changingEditText = false;
				}
			}
		};
		
		// The watchers are attached before the stored values are filled in below, so a prefilled
		// ppm value also fills the matching EC field through them.
		beforePpm.addTextChangedListener(beforeppmTextWatcher);
		beforeEc.addTextChangedListener(beforeecTextWatcher);
		afterPpm.addTextChangedListener(afterppmTextWatcher);
		afterEc.addTextChangedListener(afterecTextWatcher);
		

		// SOIL shows the after-ppm row and hides water temperature, HYDRO the reverse; any other
		// medium leaves both rows as the layout sets them.
		switch (currentlySelected.get(0).getMedium()) {
		case SOIL:
			afterppmParent.setVisibility(View.VISIBLE);
			waterTempParent.setVisibility(View.GONE);
			break;
		case HYDRO:
			afterppmParent.setVisibility(View.GONE);
			waterTempParent.setVisibility(View.VISIBLE);
			break;
		}
		
		// Literal "null" text counts as a missing value and -1 marks an unset number, so neither
		// is shown in the form.
		DaysType dt = getFeeding(position);

		String phString = dt.getPh();
		String beforePpmString = dt.getPpm_before_water();
		String afterPpmString = dt.getPpm_after_water();
		String nutrientString = dt.getNutrients();
		String temperatureString = dt.getTemperature();
		String waterTemperatureString = dt.getWaterTemperature();
		int dissolvedO2 = dt.getDissolvedO2();
		int lightIntensity = dt.getLightIntensity();

		if (phString != null
				&& !phString.equalsIgnoreCase("null")) {
			ph.setText(phString);
		}
		if (beforePpmString != null
				&& !beforePpmString.equalsIgnoreCase("null")) {
			beforePpm.setText(beforePpmString);
		}
		if (afterPpmString != null
				&& !afterPpmString.equalsIgnoreCase("null")) {
			afterPpm.setText(afterPpmString);
		}
		if (nutrientString != null
				&& !nutrientString.equalsIgnoreCase("null")) {
			nutrients.setText(nutrientString);
		}
		if (temperatureString != null
				&& !temperatureString.equalsIgnoreCase("null")) {
			temperature.setText(temperatureString);
		}
		
		if(waterTemperatureString != null && !waterTemperatureString.equalsIgnoreCase("null")){
			waterTemperature.setText(waterTemperatureString);
		}
		
		if (dissolvedO2 != -1) {
			dissolvedO2EditText.setText(String.valueOf(dissolvedO2));
		}	
		
		if (lightIntensity != -1) {
			lightIntensityEditText.setText(String.valueOf(lightIntensity));
		}	

		// set dialog buttons
		dialog
		.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				AnalyticsManager.INSTANCE.trackEvent(TAG, "save Feed", null, -1);
				// Each numeric field that is empty or not a whole number is saved as -1, the
				// marker the loading code above skips; pH and nutrients are saved as typed, even
				// when empty.
				String phText = "";
				String nutrient = "";
				int waterTemp = -1;
				try{
					waterTemp = Integer.valueOf(waterTemperature.getText().toString());
				}catch(Exception e){
				}
				try{
					phText = ph.getText().toString();
				}catch(Exception e){
				}
				int beforeppmInt = -1;
				try{
					beforeppmInt = Integer.valueOf(beforePpm.getText().toString());
				}catch(Exception e){
				}
				int afterppmInt = -1;
				try{
					afterppmInt = Integer.valueOf(afterPpm.getText().toString());
				}catch(Exception e){
				}
				try{
					nutrient = nutrients.getText().toString();
				}catch(Exception e){
				}
				int temp = -1;
				try{
					temp = Integer.valueOf(temperature.getText().toString());
				}catch(Exception e){
				}
				int dissolvedO2 = -1;
				try{
					dissolvedO2 = Integer.valueOf(dissolvedO2EditText.getText().toString());
				}catch(Exception e){
				}
				int lightIntensity = -1;
				try{
					lightIntensity = Integer.valueOf(lightIntensityEditText.getText().toString());
				}catch(Exception e){
				}
				// The rate is read from the spinner when Save is pressed, as the watchers read it
				// on each edit, and stored with the feeding.
				int conversionR = UIManager.INSTANCE.getPpmEcConversionRate(conversionRate.getLastVisiblePosition());
				// One insert per selected week, all for the same day; refreshView then rebuilds
				// the summary from the first week.
				for(WeekType current : currentlySelected){
					sqliteHelper.insertFeeding(current, phText, beforeppmInt, afterppmInt, nutrient,
							temp, position, waterTemp, dissolvedO2, lightIntensity, conversionR);
				}
				refreshView();

			}
		})
		.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
			}
		});

		dialog.show();
	}

	/**
	 * Like getFeeding, reads the first week's note for the day.
	 */
	protected String getNote(int day) {
		return sqliteHelper.getNote(currentlySelected.get(0), day);
	}

	
	/**
	 * Prefills the stored note with the cursor at its end; Save writes the text, possibly empty,
	 * to every selected week for that day.
	 */
	protected void showNoteDialog(final int day){
		AnalyticsManager.INSTANCE.trackEvent(TAG, "show Note Dialog", null, -1);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.note_dialog, null);
		dialog.setTitle("Add a note");
		dialog.setView(promptsView);
		final EditText note = (EditText) promptsView.findViewById(R.id.notes_in_dialog);
		String noteText = getNote(day);
		if(noteText != null &&
				noteText.length() > 0 &&
				!noteText.equalsIgnoreCase("null")){
			note.setText(noteText);
			note.setSelection(noteText.length());
		}
		dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AnalyticsManager.INSTANCE.trackEvent(TAG, "save Note", null, -1);
				String noteString = note.getText().toString();
				if(noteString == null || noteString.length() <=0){
					noteString = "";
				}
				for(WeekType current : currentlySelected){
					sqliteHelper.insertNote(current, noteString, day);
				}
				refreshView();

			}
		});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialog.show();
	}

	/**
	 * Reads the in-memory first week, so it reflects a stage picked in the edit dialog even before
	 * editFields writes it.
	 */
	protected String getVegOrFlower() {
		return currentlySelected.get(0).getVegOrFlower();
	}


	protected String getLight() {
		return currentlySelected.get(0).getLight();
	}


	/**
	 * Shows a preview of the chosen file and asks for a description; Save stores the path and
	 * description under currentDay for each selected week. If the file does not exist the preview
	 * stays empty, but Save still stores the path.
	 */
	private void insertImageDialog(final String fileName) {
		View newGrowDialog = LayoutInflater.from(DaysActivity.this).inflate(R.layout.image_edit_dialog, null);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
		.setView(newGrowDialog).setCancelable(true);

		final ImageView image = (ImageView) newGrowDialog.findViewById(R.id.image_edit_dialog_image_display);
		final EditText description = (EditText) newGrowDialog.findViewById(R.id.image_edit_dialog_description);

		File file = new File(fileName);

		if (file.exists()) {
			// The preview is sampled down to about 1024 pixels on its longer side, as a
			// full-size camera photo may not fit in memory.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, opts);
			// Integer division picks the factor: a 4000 by 3000 photo gives 4000/1024 = 3, which
			// BitmapFactory rounds down to a power of two, so it decodes at 2000 by 1500. Anything
			// under 2048 pixels on its longer side gets 1.
			opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 1024);
			opts.inJustDecodeBounds = false;
			Bitmap myBitmap = BitmapFactory.decodeFile(fileName, opts);
			image.setImageBitmap(myBitmap);
		}

		dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				AnalyticsManager.INSTANCE.trackEvent(TAG, "saved Image", null, -1);
				String descriptionText = description.getText().toString();
				for(WeekType current : currentlySelected){
					sqliteHelper.insertImage(current, currentDay, fileName, descriptionText);
				}
				// Launched for a quick add, the screen closes here; otherwise the summary and the
				// image button are refreshed.
				if(addImage){
					finish();
				}else{
					refreshView();
				}
			}
		});

		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialog.show();
	}

	/**
	 * With cancelable false this becomes a mandatory form: stage and lights are hidden, back
	 * cannot dismiss it, and both Save and Cancel close the screen. The edit button opens it with
	 * true as the normal editor.
	 */
	protected void launchEditDialog(final boolean cancelable) {
		AnalyticsManager.INSTANCE.trackEvent(TAG, "Launch edit dialog", null, -1);

		View newGrowDialog = LayoutInflater.from(DaysActivity.this).inflate(R.layout.edit_dialog, null);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		// Setting Dialog Title
		dialog.setTitle("Enter the following information");
		dialog.setView(newGrowDialog);
		dialog.setCancelable(cancelable);

		TextView stageText = (TextView)newGrowDialog.findViewById(R.id.edit_dialog_stage_textiview);		
		final Spinner stage = (Spinner) newGrowDialog.findViewById(R.id.stage_in_dialog);
		final EditText lights = (EditText) newGrowDialog.findViewById(R.id.lights_in_dialog);
		TextView lightsText = (TextView)newGrowDialog.findViewById(R.id.edit_dialog_lighting_text);

		if(!cancelable){
			stageText.setVisibility(View.GONE);
			stage.setVisibility(View.GONE);
			lights.setVisibility(View.GONE);
			lightsText.setVisibility(View.GONE);
		}

		// Spinner Drop down elements
		List<String> list = new ArrayList<String>();
		list.add("Germination");
		list.add("Vegetative");
		list.add("Flowering");
		list.add("Harvest");
		list.add("None");

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		// Drop down layout style - list view with radio button
		dataAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		String stageString = getVegOrFlower();

		// attaching data adapter to spinner
		stage.setAdapter(dataAdapter);
		// Writes the picked stage straight onto every selected week object; nothing reaches the
		// database until Save calls editFields.
		stage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long arg3) {

				for(WeekType current : currentlySelected){
					current.setVegOrFlower((String) parent.getItemAtPosition(position));
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}
		});

		// A null stored stage, or one matching none of the five names, leaves row 0.
		stage.setSelection(0);
		if (stageString != null) {
			if (stageString.equalsIgnoreCase("Germination")) {
				stage.setSelection(0);
			}
			if (stageString.equalsIgnoreCase("Vegetative")) {
				stage.setSelection(1);
			}
			if (stageString.equalsIgnoreCase("Flowering")) {
				stage.setSelection(2);
			}
			if (stageString.equalsIgnoreCase("Harvest")) {
				stage.setSelection(3);
			}
			if (stageString.equalsIgnoreCase("None")) {
				stage.setSelection(4);
			}
		}

		if (currentlySelected != null) {
			String lightString = getLight();
			if (lightString != null) {
				lights.setText(lightString);
			}
		}
		//fetch the listview from the currently selected layout
		weekdaysList = (ListView)newGrowDialog.findViewById(R.id.weekdayList);

		//set onclick listener
		weekdaysList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// List rows are 0-based but day numbers start at 1, so the first row is day 1.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				currentDay = position + 1;
				launchDaySelectionDialog(currentDay);

			}
		});

		// Setting Positive "Save" Button
		dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {

			// Lights are copied onto the week objects only here; editFields then saves each week
			// and refreshes.
			public void onClick(DialogInterface dialog, int whichButton) {
				for(WeekType current : currentlySelected){
					current.setLight(lights.getText().toString());
				}
				editFields();
				if(!cancelable){
					finish();
				}
			}
		});
		// Setting Negative "Cancel" Button
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(!cancelable){
					finish();
				}
			}

		});

		// Needs weekdaysList found above, so it must stay after the list's findViewById.
		loadList();

		dialog.show();
	}

	/**
	 * Writes each selected week's fields, including the stage and lights set by the edit dialog,
	 * then redraws.
	 */
	protected void editFields() {
		for(WeekType current : currentlySelected){
			sqliteHelper.editWeekFields(current);
		}
		refreshView();
	}

	/**
	 * Always appends two newlines, so a null or empty value still leaves its heading followed by a
	 * blank line.
	 */
	public void checkAndAppend(String toCheck){
		if (toCheck != null && toCheck.length() > 0) {
			summary.append(toCheck);
		}
		summary.append(NL);
		summary.append(NL);
	}

	/**
	 * Rebuilds everything drawn from the first week: the background colour, the summary text with
	 * bold headings, and the image button's visibility. It runs from onCreate, from onResume and
	 * after each save.
	 */
	protected void refreshView() {

		String vegOrFlower = currentlySelected.get(0).getVegOrFlower();
		if (vegOrFlower != null) {
			changeBackground(vegOrFlower);
		}
		if (summary == null) {
			summary = new SpannableStringBuilder();
		}
		
		summary.clear();
		
		summary.append("Stage: ");
		// Bold covers only the label word, not its colon: "Stage" is 5 characters, "Lights" 6,
		// "Notes" 5 and "Feedings" 8. For a stage of "Vegetative" the first block is "Stage:
		// Vegetative" plus two newlines, 19 characters, so the Lights span runs from 19 to 25.
		summary.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, 0);
		
		
		checkAndAppend(currentlySelected.get(0).getVegOrFlower());
		
		int size = summary.length();
		
		summary.append("Lights: ");
		summary.setSpan(new StyleSpan(Typeface.BOLD), size, size + 6, 0);
		
		checkAndAppend(currentlySelected.get(0).getLight());
		
		
		size = summary.length();
		summary.append("Grown in ");

		checkAndAppend(UIManager.INSTANCE.getGrowMediumString(currentlySelected.get(0).getMedium()));

		// Unlike the other headings, this span runs from "Grown in " to the current end, so the
		// medium name is bold too.
		summary.setSpan(new StyleSpan(Typeface.BOLD), size, summary.length(), 0);
		
		size = summary.length();
		summary.append("Notes: ");

		summary.append(NL);
		summary.append(NL);
		summary.setSpan(new StyleSpan(Typeface.BOLD), size, size + 5, 0);

		checkAndAppend(currentlySelected.get(0).getNotes(sqliteHelper));

		size = summary.length();
		summary.append("Feedings: ");

		summary.append(NL);
		summary.append(NL);
		summary.setSpan(new StyleSpan(Typeface.BOLD), size, size + 8, 0);
		
		checkAndAppend(sqliteHelper.getFeedings(currentlySelected.get(0)));

		summaryTextView.setText(summary);

		// Loader id 0 is used on every call, so the first call creates the ImageLoader and later
		// calls reuse the loader already registered under that id. forceLoad is needed because an
		// AsyncTaskLoader with no onStartLoading override does not start loading on its own.
		getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<ArrayList<GridViewItem>>() {

			@Override
			public void onLoadFinished(Loader<ArrayList<GridViewItem>> arg0, ArrayList<GridViewItem> arg1) {


				// Visibility comes from a fresh getImages query by grow and week id; INVISIBLE
				// keeps the button's space in the layout.
				if(sqliteHelper.getImages(currentlySelected.get(0).getGrowId(), currentlySelected.get(0).getWeekId()).size() > 0){
					viewImages.setVisibility(View.VISIBLE);
				}else{
					viewImages.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onLoaderReset(Loader<ArrayList<GridViewItem>> arg0) {

			}

			@Override
			public Loader<ArrayList<GridViewItem>> onCreateLoader(int arg0, Bundle arg1) {
				return new ImageLoader(DaysActivity.this, sqliteHelper, currentlySelected.get(0));
			}


		}).forceLoad();
	}
	/**
	 * Matches the request codes set in addImage. For the camera the photo is already at
	 * currentImageFileName, so only a success result is checked, and a cancelled capture adds
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String filePath;
		if(requestCode == UIManager.CAMERA_PIC_REQUEST){
			if (resultCode == RESULT_OK){
				filePath = currentImageFileName;
				insertImageDialog(filePath);
			}
		}else if(requestCode == UIManager.LOAD_IMAGE){
			if(resultCode == RESULT_OK && data != null){
				// A gallery pick returns a content URI. Its MediaStore DATA column gives the file
				// path that is stored with the image. A URI with no row or no path adds nothing.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(
						selectedImage, filePathColumn, null,
						null, null);
				filePath = null;
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						filePath  = cursor.getString(columnIndex);
					}
					cursor.close();
				}

				if (filePath != null) {
					insertImageDialog(filePath);
				}
			}
		}
	}


	/**
	 * Static, so it holds no reference to the activity; it keeps only the helper and the one week
	 * it was created with.
	 */
	private static class ImageLoader extends AsyncTaskLoader<ArrayList<GridViewItem>>{

		private DatabaseOpenHelper sqliteHelper;
		private WeekType currentlySelected;

		public ImageLoader(Context context, DatabaseOpenHelper sqliteHelper, WeekType currentlySelected){
			super(context);
			this.sqliteHelper = sqliteHelper;
			this.currentlySelected = currentlySelected;
		}

		@Override
		public ArrayList<GridViewItem> loadInBackground() {
			ArrayList<GridViewItem> items = new ArrayList<GridViewItem>();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 4;

			// For each day number 1 to 7 with a non-empty getDayString, every image of the week
			// that has a location becomes one item, labelled with that day's name and the week's
			// grow and week ids.
			for(int day = 1; day <= 7; day++){
				List<ImageType> images = sqliteHelper.getImagesAsArray(currentlySelected);
				if (images != null) {
					String dayString = DatabaseOpenHelper.getDayString(day);
					if (dayString != null && dayString.length() > 0) {
						for (ImageType s : images) {
							String path = s.getImageLoc();
							if (path != null) {
								GridViewItem item = new GridViewItem();
								item.setDay(dayString);
								item.setImageUrl(path);
								item.setWeekId(currentlySelected.getWeekId());
								item.setGrowId(currentlySelected.getGrowId());
								items.add(item);
							}
						}
					}
				}
			}

			return items;

		}

	}
}
