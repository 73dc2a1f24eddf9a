/*
 * Singleton enum holding shared UI helpers for the journal screens: intent, bundle and preference
 * keys, request codes, stage names and colors, and dialogs. Screens register an
 * OnEditOrDeleteListener for a TYPE, and editOrDeleteDialog then turns the tapped row into an
 * EDITORDELETE value and passes it to the listener for that TYPE, so registration must come before
 * the tap. createNewGrowDialog saves a new or renamed journal through DatabaseOpenHelper and, for
 * a new one, opens NewWeeksActivity with its title and id. The remaining methods convert grow
 * media between enum, index and label, format dates, schedule reminder alarms and store the
 * journal sort order in the default shared preferences.
 */
package com.bratetra.plus.studios.grow.journal.helper;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetra.plus.studios.grow.journal.AnalyticsManager;
import com.bratetra.plus.studios.grow.journal.NewWeeksActivity;
import com.bratetra.plus.studios.grow.journal.R;
import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.database.GrowType;
import com.bratetra.plus.studios.grow.journal.database.TableType;
import com.bratetra.plus.studios.grow.journal.database.WeekType;
import com.bratetra.plus.studios.grow.journal.receivers.ReminderReceiver;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * This class manages UI helper methods and is a singleton class
 */
public enum UIManager {

    /**
     * The only constant, so the listener map and image cache below are shared by every caller that
     * goes through INSTANCE.
     */
    INSTANCE;


    //Keys for intent bundles
    public static String TITLE = "title";
    public static String GROW_ID = "grow_id";
    public static String WEEK_ID = "week_id";
    public static final String ADD_IMAGE = "add_image";
    public static final String IMAGE_URI = "image_uri";
    /**
     * Action put on the reminder intent by getReminderIntent; it is part of the intent identity
     * the alarm's PendingIntent is matched on.
     */
    public static final String ACTION = "com.bratetra.plus.studios.receive.notification";
    /**
     * Bundle key under which setAlarm stores the reminder's database id for the receiver.
     */
    public static final String REMINDER_ID = "reminder_id";
    public static String SHOWAGAIN = "show_again";
    public static String SHOW_SAMPLE = "show_sample";
    public static String HOLD_DOWN_TIP = "hold_down_tip";
    public static String SHOW_WHATS_NEW = "whats_new";
    public static String HOLD_DOWN_DELETE_IMAGE_TIP = "hold_down_delete_image";
    public static String IMAGE_POSITION = "image_position";
    public static String APP_VERSION = "app_version";
    public static String EXTRA_ARCHIVED = "extra_archived";
    /**
     * Preference key for the int sort index that setSortBy writes and getSortBy turns into a
     * column name.
     */
    public static String PREF_JOURNAL_SORTBY = "pref_journal_sortby";


    //Flags
    public static final int CAMERA_PIC_REQUEST = 1111;
    public static final int LOAD_IMAGE = 1112;
    public static final int DATE_DIALOG_ID = 999;

    //Headers
    public static final String FLOWERING = "Flowering";
    public static final String GERMINATION = "Germination";
    public static final String HARVEST = "Harvest";
    public static final String VEGETATIVE = "Vegetative";
    public static final String NONE = "None";
    /**
     * Text treated as "no value" by stringNotNullNorDefault, compared ignoring case.
     */
    public static final String NULL = "null";
    public static final String FOLDER_NAME = "lifePlusGrowJournal";

    //Date formats
    public static final String DB_DATE_FORMAT = "yyyy-MM-dd";
    public static final String DISPLAY_DATE_FORMAT = "EEE MMM dd yyyy";

    //Colors
    public static final String FLOWERING_COLOR = "#E2A9F3";
    public static final String GERMINATION_COLOR = "#B5651D";
    public static final String HARVEST_COLOR = "#D4AF37";
    public static final String VEGETATIVE_COLOR = "#A9F5A9";
    public static final String NONE_COLOR = "#FFFFFF";

    /**
     * Instance field rather than static, so it is read as UIManager.INSTANCE.WEEKTYPE.
     */
    public String WEEKTYPE = "week_type";

    /**
     * At most one listener per TYPE; registering again for the same TYPE replaces the earlier one.
     */
    private HashMap<TYPE, OnEditOrDeleteListener> listeners = new HashMap<>();


    /**
     * In memory cache of the grid images.
     */
    private List<GridViewItem> images = null;


    public List<GridViewItem> getImages() {
        return images;
    }

    public void setImages(List<GridViewItem> images) {
        this.images = images;
    }

    private boolean changingEditText = false;

    /**
     * This is called by the activities who may have something to
     * do with what happens when this dialog is clicked
     *
     * @param activity
     */
    public void setOnEditOrDeleteListener(OnEditOrDeleteListener activity, TYPE type) {

        // HashMap.put overwrites, so the most recently registered listener for a type is the one
        // the dialog calls.
        listeners.put(type, activity);

    }

    public void removeOnEditOrDeleteListener(TYPE type) {

        // After this, picking an option for that type in editOrDeleteDialog finds no listener and
        // throws NullPointerException.
        listeners.remove(type);
    }


    /**
     * Check to make sure the string holds a real value
     *
     * @param string
     * @return true if the string is not null, empty, "-1" or "null"
     */
    public boolean stringNotNullNorDefault(String string) {

        // The null check runs first, so equalsIgnoreCase is never called on null. "-1", "NULL" and
        // "" all give false, but a single space gives true because only the length is tested.
        boolean notNull = string != null && !string.equalsIgnoreCase("-1") && !string.equalsIgnoreCase(NULL) &&
                string.length() > 0;

        return notNull;

    }


    /**
     * Checks whether the notes or any of the day info values are set
     *
     * @param notes
     * @param ph
     * @param ppmAfter
     * @param ppmBefore
     * @param temperature
     * @param waterTemp
     * @param nutrients
     * @return true if the notes or day info hold a value
     */
    public boolean checkDayInfoIsNull(String notes, String ph, String ppmAfter, String ppmBefore,
                                      String temperature, String waterTemp, String nutrients) {

        // Short-circuits: when the notes hold a value, the day info values are not examined.
        // Despite the name, true means something is set.
        return UIManager.INSTANCE.stringNotNullNorDefault(notes) || checkDayInfoIsNull(ph, ppmAfter, ppmBefore, temperature, waterTemp, nutrients);

    }

    /**
     * Checks the day info values to see if any of them are set; nutrients is not checked
     *
     * @param ph
     * @param ppmAfter
     * @param ppmBefore
     * @param temperature
     * @param waterTemp
     * @param nutrients
     * @return true if any of the checked day info values is set
     */
    public boolean checkDayInfoIsNull(String ph, String ppmAfter, String ppmBefore,
                                      String temperature, String waterTemp, String nutrients) {

        // Each value goes through stringNotNullNorDefault, so a reading saved as "-1" or "null"
        // counts as unset. The first set value ends the check.
        return UIManager.INSTANCE.stringNotNullNorDefault(ph) || UIManager.INSTANCE.stringNotNullNorDefault(ppmAfter) ||
                UIManager.INSTANCE.stringNotNullNorDefault(ppmBefore) || UIManager.INSTANCE.stringNotNullNorDefault(temperature) ||
                UIManager.INSTANCE.stringNotNullNorDefault(waterTemp);

    }

    /**
     * archived is unboxed for GROW and ARCHIVEDGROW, so it must be non-null for those types; for
     * WEEK it is ignored.
     */
    public void editOrDeleteDialog(final Context context, final DatabaseOpenHelper sqliteHelper, final TYPE type,
                                   final Boolean archived) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] items = null;
        if (type == TYPE.GROW || type == TYPE.ARCHIVEDGROW) {
            // The row order fixes which index the click handler gets: for example, tapping
            // "Delete" gives which 2 and so DELETE. The fourth row's label switches with archived,
            // but both labels send ARCHIVED.
            items = new String[]{"Modify date", "Edit journal name", "Delete", archived ? "Unarchive" :
                    "Archive" , "Export"};
        } else if (type == TYPE.WEEK) {
            // Weeks get only three rows, so indexes 3 and 4 cannot be tapped for them.
            items = new String[]{"Modify date", "Edit week name or growing medium", "Delete"};
        }

        builder.setTitle("Select an option").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped row in items, so any reordering of the arrays
                // above must be matched here.
                switch (which) {
                    case 0:
                        // A listener for type must be registered before an item is picked, or this
                        // throws NullPointerException.
                        listeners.get(type).onEditOrDelete(EDITORDELETE.MODIFY_DATE);
                        break;
                    case 1:
                        listeners.get(type).onEditOrDelete(EDITORDELETE.EDIT_NAME);
                        break;
                    case 2:
                        listeners.get(type).onEditOrDelete(EDITORDELETE.DELETE);
                        break;
                    case 3:
                        // Keeps week menus from ever reporting ARCHIVED, so a week listener only
                        // has to handle MODIFY_DATE, EDIT_NAME and DELETE.
                        if(type!=TYPE.WEEK) {
                            listeners.get(type).onEditOrDelete(EDITORDELETE.ARCHIVED);
                        }
                        break;
                    case 4:
                        if(type!=TYPE.WEEK) {
                            listeners.get(type).onEditOrDelete(EDITORDELETE.EXPORT);
                        }
                        break;
                }
            }
        });
        // Builds and displays the list dialog; tapping a row calls onClick and then dismisses the
        // dialog.
        builder.show();

    }



    /**
     * Colors the selection dividers of the date picker's number pickers
     *
     * @param context
     * @param datePicker
     */
    public void setDatePickerGreen(Context context, DatePicker datePicker) {

        // Casts walk a fixed layout: the DatePicker's first child is a LinearLayout whose first
        // child holds only NumberPickers. A picker built any other way throws ClassCastException
        // here.
        LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);
        LinearLayout llSecond = (LinearLayout) llFirst.getChildAt(0);

        for (int i = 0; i < llSecond.getChildCount(); i++) {

            NumberPicker picker = (NumberPicker) llSecond.getChildAt(i); //Numberpickers in llSecond

            // The private field is looked up by name through reflection on each picker, because
            // NumberPicker has no public setter for its divider.
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {

                if (pf.getName().equals("mSelectionDivider")) {

                    // Needed because the field is private; without it set would throw
                    // IllegalAccessException.
                    pf.setAccessible(true);

                    try {
                        // Any failure is caught and ignored, so the picker keeps its default
                        // divider and the dialog still works.
                        pf.set(picker, context.getResources().getDrawable(R.color.dialog_title_color));
                    } catch (IllegalArgumentException e) {
                    } catch (Resources.NotFoundException e) {
                    } catch (IllegalAccessException e) {
                    }

                    // Stops the field scan once the divider has been replaced.
                    break;
                }

            }
        }

    }

    public void createNewGrowDialog(final Context context, final DatabaseOpenHelper sqliteHelper,
                                    final EDITORDELETE editOrDelete) {

        // Passes null for the selected item, which the private overload uses only on the EDIT_NAME
        // path.
        createNewGrowDialog(context, sqliteHelper, editOrDelete, null);
    }

    private void createNewGrowDialog(final Context context, final DatabaseOpenHelper sqliteHelper,
                                     final EDITORDELETE editOrDelete, final TableType currentlySelected) {


        // Inflated with no parent because AlertDialog.Builder.setView attaches the view itself.
        View newGrowDialog = LayoutInflater.from(context).inflate(R.layout.new_dialog, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setView(newGrowDialog);
        ((TextView) newGrowDialog.findViewById(R.id.new_dialog_journal_title)).setText("New Journal. Enter a Title");

        // Only the heading changes for EDIT_NAME; the save handler below picks the action.
        if (editOrDelete == EDITORDELETE.EDIT_NAME) {

            ((TextView) newGrowDialog.findViewById(R.id.new_dialog_journal_title)).setText("Edit Journal Name");
        }

        final EditText title = (EditText) newGrowDialog.findViewById(R.id.title_in_dialog);

        dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String titleString = title.getText().toString();
                // Checks the EditText's length, which is the length of titleString, so a title of
                // only spaces passes. On an empty title a toast is shown and the dialog closes
                // without saving.
                if (title.length() <= 0) {
                    Toast.makeText(context, "Please fill in the title and try again", Toast.LENGTH_SHORT).show();
                } else {

                    // Only NEW and EDIT_NAME do anything on save; any other EDITORDELETE value
                    // closes the dialog with no change.
                    if (editOrDelete == EDITORDELETE.NEW) {

                        AnalyticsManager.INSTANCE.trackEvent("Add journal", "created", null, -1L);

                        // The returned GrowType supplies the title and id that NewWeeksActivity
                        // receives under the TITLE and GROW_ID keys.
                        GrowType grow = sqliteHelper.insertGrow(titleString, null, false);

                        Intent intent = new Intent(context, NewWeeksActivity.class);
                        intent.putExtra(TITLE, grow.getTitle());
                        intent.putExtra(GROW_ID, grow.getGrowId());
                        context.startActivity(intent);

                    }

                    if (editOrDelete == EDITORDELETE.EDIT_NAME) {

                        AnalyticsManager.INSTANCE.trackEvent("Add journal", "edited", null, -1L);

                        sqliteHelper.editGrow(currentlySelected, titleString, null, null);
                    }

                }
            }
        });

        // The listener is empty; AlertDialog dismisses the dialog on any button, so Cancel only
        // closes it.
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog.show();
    }

    /**
     * Formats the given time, or the current time when it is null or negative,
     * in the DB_DATE_FORMAT format
     *
     * @return the formatted date
     */
    public String getDateTime(Long timeInMillis) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads. The default locale controls the digits used.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                DB_DATE_FORMAT, Locale.getDefault());
        Date date;
        // Zero is accepted and formats the epoch day in the default time zone; null and negative
        // values fall back to the current time.
        if (timeInMillis != null && timeInMillis >= 0) {

            date = new Date(timeInMillis);

        } else {

            date = new Date();
        }
        return dateFormat.format(date);

    }

    public void makeToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Schedules the reminder broadcast at the time in the given calendar
     * and updates the reminder in the database
     *
     * @param repeating - true for a weekly reminder, and false for a one time reminder
     * @param context
     * @param am
     * @param intent
     * @param cal
     * @param sqliteHelper
     * @param reminder
     * @param id
     */
    public void setAlarm(boolean repeating, Context context, AlarmManager am, Intent intent,
                         Calendar cal, DatabaseOpenHelper sqliteHelper, String reminder, long id) {


        // The id rides in the intent extras so the receiver can tell which reminder fired.
        Bundle bundle = new Bundle();
        bundle.putLong(REMINDER_ID, id);

        intent.putExtras(bundle);

        // The reminder id, cast to int, is the request code, so each reminder gets its own
        // PendingIntent. With flags 0, an existing matching PendingIntent is reused rather than
        // replaced. Ids beyond the int range are truncated and can share a request code.
        PendingIntent pi = PendingIntent.getBroadcast(context, (int) id, intent, 0);


        if (repeating) {

            // RTC uses wall-clock time and does not wake the device. The first alarm fires at
            // cal's time, then repeats every INTERVAL_DAY * 7 ms, which is 604,800,000 ms or seven
            // days.
            am.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pi);

        } else {
            // One-shot alarm at the same wall-clock time.
            am.set(AlarmManager.RTC, cal.getTimeInMillis(), pi);
        }

        // The reminder's database row is updated only after the alarm has been handed to
        // AlarmManager.
        sqliteHelper.updateReminder(id);

    }


    /**
     * @return the reminder intent with the right action
     */
    public Intent getReminderIntent(Context context) {

        // Explicit intent aimed at ReminderReceiver; setAlarm expects an intent from here so its
        // PendingIntent matches on both the component and ACTION.
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setAction(ACTION);

        return intent;
    }



    public int getGrowMediumIndex(WeekType week) {
       // Passes the week's medium along, so the week and its medium must both be non-null.
       return getGrowMediumIndex(week.getMedium());
    }

    public int getGrowMediumIndex(GROW_MEDIUM medium) {
        int i = 0;
        // A switch on a null enum throws NullPointerException, so medium must be non-null.
        switch (medium) {
            case SOIL:
                i = 0;
                break;
            case HYDRO:
                i = 1;
        }

        return i;
    }

    public GROW_MEDIUM getGrowMediumFromIndex(int index) {
        GROW_MEDIUM medium = GROW_MEDIUM.SOIL;
        // Inverse of getGrowMediumIndex, except that every index other than 1, such as -1 or 5,
        // yields SOIL.
        switch (index) {
            case 0:
                medium = GROW_MEDIUM.SOIL;
                break;
            case 1:
                medium = GROW_MEDIUM.HYDRO;
                break;
        }

        return medium;
    }

    /**
     * @param medium
     * @return the string given the grow medium
     */
    public String getGrowMediumString(GROW_MEDIUM medium) {
        String mediumString = "Soil";
        // Goes through the index so the labels follow the same order as the medium picker: SOIL
        // gives "Soil" and HYDRO gives "Hydroponics".
        switch (getGrowMediumIndex(medium)) {

            case 0:
                mediumString = "Soil";
                break;
            case 1:
                mediumString = "Hydroponics";
                break;
        }

        return mediumString;

    }

    /**
     * Returns the ppm conversion rate that the user wants
     * to use
     *
     * @param position
     * @return the conversion rate, 500 for an unknown position
     */
    public int getPpmEcConversionRate(int position) {
        int ppm_conversion = 500;
        // Maps the selected position to a rate: 0 gives 500, 1 gives 640, 2 gives 700. Any other
        // position, such as 3, keeps the default of 500.
        switch (position) {
            case 0:
                ppm_conversion = 500;
                break;
            case 1:
                ppm_conversion = 640;
                break;
            case 2:
                ppm_conversion = 700;
                break;
        }

        return ppm_conversion;
    }

public void setSortBy(Context context, int sortBy) {

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    // commit writes synchronously and blocks until the value is stored; the int is read back by
    // getSortBy.
    prefs.edit().putInt(PREF_JOURNAL_SORTBY, sortBy).commit();
}

public String getSortBy(Context activity) {

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    String sortByColumn;
    // Defaults to 1 when nothing was saved, so a fresh install sorts by "date".
    int sortBy = prefs.getInt(PREF_JOURNAL_SORTBY, 1);

    // Only 0 selects "title"; 1 and every other stored value give "date", so the caller always
    // gets one of these two column names.
    switch(sortBy) {

        case 0:
            sortByColumn = "title";
            break;
        case 1:
            sortByColumn = "date";
            break;
        default:
            sortByColumn = "date";
            break;
    }

    return sortByColumn;

}
}
