/*
 * Lets the user enter reminder text and schedule either a one-time reminder at a picked date and
 * time, or weekly reminders on picked weekdays at a picked time. Toggling the repeating checkbox
 * swaps the date picker for a day-of-week panel in the same slot of the layout, and the save
 * button reads whichever one is showing. Each reminder is first stored through the database
 * helper, and the returned row id goes with the alarm time to UIManager.setAlarm. The activity
 * closes itself after saving, whether or not anything was scheduled.
 */
package com.bratetra.plus.studios.grow.journal;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import java.util.Calendar;

public class ReminderActivity extends Activity {
	
	private EditText reminderText;
	private DatabaseOpenHelper sqliteHelper;
	private CheckBox repeating;
	private ViewGroup reminderParent;
	
	private Button setReminder;
	private DatePicker datePicker;
	private TimePicker timePicker;
	
	/**
	 * Day-of-week panel, null until repeating is first checked. After that it is kept, so its
	 * weekday checkboxes keep their state when repeating is turned off and on again.
	 */
	private View dayPicker;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reminder_activity);
		sqliteHelper = new DatabaseOpenHelper(this);
		
		reminderParent = (LinearLayout) findViewById(R.id.reminder_parent);
		reminderText = (EditText) findViewById(R.id.reminder_text);
		datePicker = (DatePicker) findViewById(R.id.select_date);
		timePicker = (TimePicker) findViewById(R.id.select_time);
		setReminder = (Button) findViewById(R.id.save_reminder);
		repeating = (CheckBox) findViewById(R.id.repeating_checkbox);
		repeating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The two views trade places at the same child index so the rest of the layout
				// keeps its order. The datePicker field still holds the removed picker, which is
				// what lets the else branch put it back.
				if(isChecked){
					int index = reminderParent.indexOfChild(datePicker);
					reminderParent.removeViewAt(index);
					if(dayPicker == null){
						LayoutInflater inflater = getLayoutInflater();
						dayPicker = inflater.inflate(R.layout.repeating_alarm_view, null);
					}
					reminderParent.addView(dayPicker, index);
				} else {
					int index = reminderParent.indexOfChild(dayPicker);
					reminderParent.removeViewAt(index);
					reminderParent.addView(datePicker, index);
				}
			}
		});
		
		setReminder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Context context = v.getContext();
				boolean isRepeating = repeating.isChecked();
				AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
				Calendar cal = Calendar.getInstance();
				Intent intent = UIManager.INSTANCE.getReminderIntent(getApplicationContext());
				String reminderTextString = reminderText.getText().toString();
				
				// Repeating mode needs the day panel in the view tree, because
				// createRepeatingReminder finds the weekday checkboxes by id. That holds here,
				// since checking the box is what inserted the panel.
				if(isRepeating){
					createRepeatingReminder(am, cal, intent, reminderTextString);
				} else {
					// One-time path: the picker month is zero-based like Calendar.MONTH, and the
					// hour is 0 to 23. Seconds are zeroed so the alarm falls on the minute. The
					// row is stored without repeat (false, -1) before the alarm is set, so the
					// alarm can carry its id.
					cal.set(Calendar.YEAR, datePicker.getYear());
					cal.set(Calendar.MONTH, datePicker.getMonth());
					cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
					
					cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
					cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
					cal.set(Calendar.SECOND, 0);
					long id = sqliteHelper.insertReminder(reminderTextString, false, -1L, cal.getTimeInMillis());

					UIManager.INSTANCE.setAlarm(isRepeating, v.getContext(), am, intent, cal, sqliteHelper, reminderTextString, id);
				}

				// Runs on both paths, including a repeating save with no weekday checked, which
				// stores and schedules nothing.
				finish();
			}
		});
	}
	
	/**
	 * Pushes a weekday time that has already passed one week ahead, stores it as a repeating row
	 * with a one-week interval, and schedules it. One step is enough because the caller placed the
	 * day inside the current week. Example: on Wednesday at 10:00, Monday 09:00 lands on this
	 * week's Monday, which has passed, so 7 days are added and the first alarm is next Monday at
	 * 09:00.
	 */
	private void setRepeatingAlarm(Context context, AlarmManager am, Intent intent, Calendar cal, DatabaseOpenHelper sqliteHelper, String reminderTextString){
		long selectedTimestamp = cal.getTimeInMillis();
		long currentTimeStamp = System.currentTimeMillis();
		if (currentTimeStamp > selectedTimestamp) {
			cal.setTimeInMillis(selectedTimestamp + AlarmManager.INTERVAL_DAY
					* 7);
		} else {
			cal.setTimeInMillis(selectedTimestamp);
		}
		long id = sqliteHelper.insertReminder(reminderTextString, true, AlarmManager.INTERVAL_DAY * 7, cal.getTimeInMillis());
		UIManager.INSTANCE.setAlarm(true, context, am, intent, cal, sqliteHelper, reminderTextString, id);
	}

	/**
	 * Treats all seven checkboxes alike: each checked day gets a fresh Calendar from now with the
	 * picked hour and minute, zero seconds, and that weekday of the current week, so every checked
	 * day yields one stored row and one alarm. The cal parameter is not read. Which dates form the
	 * current week follows Calendar's first day of week for the default locale.
	 */
	private void createRepeatingReminder(final AlarmManager am, Calendar cal,
			Intent intent, String reminderTextString) {
		
		CheckBox mondayCheckbox = (CheckBox) findViewById(R.id.monday_checkbox);
		CheckBox tuesdayCheckbox = (CheckBox) findViewById(R.id.tuesday_checkbox);
		CheckBox wednesdayCheckbox = (CheckBox) findViewById(R.id.wednesday_checkbox);
		CheckBox thursdayCheckbox = (CheckBox) findViewById(R.id.thursday_checkbox);
		CheckBox fridayCheckbox = (CheckBox) findViewById(R.id.friday_checkbox);
		CheckBox saturdayCheckbox = (CheckBox) findViewById(R.id.saturday_checkbox);
		CheckBox sundayCheckbox = (CheckBox) findViewById(R.id.sunday_checkbox);
		
		if(mondayCheckbox.isChecked()){
			Calendar monday = Calendar.getInstance();
			monday.set(Calendar.HOUR_OF_DAY,  timePicker.getCurrentHour());
			monday.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			monday.set(Calendar.SECOND, 0);
			monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			setRepeatingAlarm(this, am, intent, monday, sqliteHelper, reminderTextString);
		}
		
		if(tuesdayCheckbox.isChecked()){
			Calendar tuesday = Calendar.getInstance();
			tuesday.set(Calendar.HOUR_OF_DAY,  timePicker.getCurrentHour());
			tuesday.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			tuesday.set(Calendar.SECOND, 0);
			tuesday.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
			setRepeatingAlarm(this, am, intent, tuesday, sqliteHelper, reminderTextString);
		}
		
		if(wednesdayCheckbox.isChecked()){
			Calendar wednesday = Calendar.getInstance();
			wednesday.set(Calendar.HOUR_OF_DAY,  timePicker.getCurrentHour());
			wednesday.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			wednesday.set(Calendar.SECOND, 0);
			wednesday.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
			setRepeatingAlarm(this, am, intent, wednesday, sqliteHelper, reminderTextString);
		}
		
		if(thursdayCheckbox.isChecked()){
			Calendar thursday = Calendar.getInstance();
			thursday.set(Calendar.HOUR_OF_DAY,  timePicker.getCurrentHour());
			thursday.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			thursday.set(Calendar.SECOND, 0);
			thursday.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
			setRepeatingAlarm(this, am, intent, thursday, sqliteHelper, reminderTextString);
		}
		
		if(fridayCheckbox.isChecked()){
			Calendar friday = Calendar.getInstance();
			friday.set(Calendar.HOUR_OF_DAY,  timePicker.getCurrentHour());
			friday.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			friday.set(Calendar.SECOND, 0);
			friday.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			setRepeatingAlarm(this, am, intent, friday, sqliteHelper, reminderTextString);
		}
		
		if(saturdayCheckbox.isChecked()){
			Calendar saturday = Calendar.getInstance();
			saturday.set(Calendar.HOUR_OF_DAY,  timePicker.getCurrentHour());
			saturday.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			saturday.set(Calendar.SECOND, 0);
			saturday.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			setRepeatingAlarm(this, am, intent, saturday, sqliteHelper, reminderTextString);
		}
		
		if(sundayCheckbox.isChecked()){
			Calendar sunday = Calendar.getInstance();
			sunday.set(Calendar.HOUR_OF_DAY,  timePicker.getCurrentHour());
			sunday.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			sunday.set(Calendar.SECOND, 0);
			sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			setRepeatingAlarm(this, am, intent, sunday, sqliteHelper, reminderTextString);
		}
		
		
	}
}
