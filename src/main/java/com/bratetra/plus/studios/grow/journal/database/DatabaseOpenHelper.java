/*
 * Stores a grow journal in SQLite with five tables: grows at the top, weeks linked to a grow by
 * grow_id, one days row per grow, week and weekday, plus images and reminders. A day row is found
 * by the grow_id, week_id and day triple, where day is a Calendar weekday from 1 (Sunday) to 7
 * (Saturday). insertFeeding and insertNote check isDayAdded and then call insertDay or updateDay;
 * in both, a null string or -1 means "leave this column alone". The read methods either fill model
 * objects (GrowType, WeekType, DaysType, ImageType, GridViewItem, ReminderType) or build display
 * text, converting PPM to EC through ppmToEc. onCreate builds the schema for a new file, and
 * schema changes for existing files go through DbUpgrader.
 */
package com.bratetra.plus.studios.grow.journal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratetra.plus.studios.grow.journal.helper.GROW_MEDIUM;
import com.bratetra.plus.studios.grow.journal.helper.GridViewItem;
import com.bratetra.plus.studios.grow.journal.helper.TYPE;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds no state of its own beyond what SQLiteOpenHelper keeps; every method fetches the database
 * through getWritableDatabase or getReadableDatabase when it runs, and each method that queries
 * closes its cursor before returning.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "journal.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new numbers on
     * existing installs, while onCreate runs only for a database file that does not exist yet, so
     * a schema change has to reach both the CREATE strings and the upgrade path.
     */
    public static final int DB_VERSION = 8;


    public static final String TABLE_GROWS = "grows";

    public static final String TABLE_WEEKS = "weeks";

    public static final String TABLE_DAYS = "days";

    public static final String TABLE_IMAGES = "images";

    public static final String TABLE_REMINDERS = "reminders";

    /**
     * Present in all five tables; weeks, days and images use it to point back to their grow row.
     */
    public static final String COLUMN_GROW_ID = "grow_id";
    /**
     * Written as 1 or 0; getGrows filters on exactly those two values.
     */
    public static final String COLUMN_ARCHIVED = "archived";

    public static final String COLUMN_WEEK_ID = "week_id";

    /**
     * Primary key of days, but also a text column of weeks (read as the week's feed id) and a
     * not-null column of images, where insertImage always writes -1.
     */
    public static final String COLUMN_DAY_ID = "day_id";

    public static final String COLUMN_IMAGE_ID = "image_id";


    public static final String COLUMN_REMINDER_ID = "reminder_id";

    public static final String COLUMN_REMINDER_TEXT = "reminder_text";

    public static final String COLUMN_INTERVAL = "interval";

    public static final String COLUMN_FUTURE_TIME = "future_time";

    public static final String COLUMN_TITLE = "title";

    public static final String COLUMN_DATE = "date";


    public static final String COLUMN_NOTES = "notes";

    /**
     * In days and images this holds the Calendar weekday 1-7; in reminders it is a text column,
     * which updateReminder fills with the reminder's own id.
     */
    public static final String COLUMN_DAY = "day";

    /**
     * Same string as TABLE_IMAGES but used as a column of days, holding a list of pictures
     * separated by ";" that getDays splits.
     */
    public static final String COLUMN_PICS = "images";

    public static final String COLUMN_TEMPERATURE = "temperature";

    public static final String COLUMN_DISSOLVED_02 = "dissolved_02";

    public static final String COLUMN_LIGHT = "lighting";

    public static final String COLUMN_PH = "ph";

    public static final String COLUMN_PPM_BEFORE = "ppm_before_water";

    public static final String COLUMN_PPM_AFTER = "ppm_after_water";

    public static final String COLUMN_WATER_TEMPERATURE = "water_temperature";


    /**
     * Declared double in the days schema, but insertDay and updateDay write it from an int and
     * every reader uses getInt, so fractional rates do not survive a round trip through this
     * class.
     */
    public static final String COLUMN_PPM_EC_CONVERSION_RATE = "ppm_ec_conversion_rate";

    public static final String COLUMN_LIGHT_INTENSITY = "light_intensity";

    public static final String COLUMN_NUTRIENTS = "nutrients";

    public static final String COLUMN_GROW_MEDIUM = "grow_medium";

    public static final String COLUMN_REPEATING = "repeating";

    public static final String COLUMN_IMAGE_LOC = "image_loc";

    public static final String COLUMN_VEG_OR_FLWR = "veg_or_flwr";

    /**
     * archived has no NOT NULL, so a row written by something other than insertGrow could hold
     * NULL there; such a row is returned only by the "both" branch of getGrows.
     */
    private static final String CREATE_TABLE_GROWS = "create table " + TABLE_GROWS
            + "( " + COLUMN_GROW_ID
            + " integer primary key autoincrement, " + COLUMN_TITLE
            + " text not null, " + COLUMN_ARCHIVED
            + " integer, " + COLUMN_DATE
            + " text not null);";

    /**
     * day_id is NOT NULL, which is why insertImage must supply a value (-1) even though it does
     * not know the day row.
     */
    public static final String CREATE_TABLE_IMAGES = "create table " + TABLE_IMAGES
            + "( " + COLUMN_IMAGE_ID
            + " integer primary key autoincrement, "
            + COLUMN_GROW_ID + "  integer not null, "
            + COLUMN_WEEK_ID + " integer not null, "
            + COLUMN_DAY_ID + " integer not null, "
            + COLUMN_DAY + " integer not null, "
            + COLUMN_NOTES + " text, "
            + COLUMN_IMAGE_LOC + " text not null, " + COLUMN_DATE + " text not null);";

    /**
     * repeating is the only NOT NULL column besides the key, so insertReminder always writes 0 or
     * 1 there; the other columns may stay NULL.
     */
    public static final String CREATE_TABLE_REMINDERS = "create table " + TABLE_REMINDERS
            + "( " + COLUMN_REMINDER_ID
            + " integer primary key autoincrement, "
            + COLUMN_GROW_ID + " integer, " + COLUMN_REMINDER_TEXT
            + " text, " + COLUMN_REPEATING + " integer not null, " + COLUMN_DAY
            + " text, " + COLUMN_INTERVAL
            + " integer, " + COLUMN_FUTURE_TIME
            + " integer); ";

    /**
     * grow_medium stores the index that UIManager.getGrowMediumIndex gives, not the enum name, so
     * getGrowMediumFromIndex must be kept consistent with it.
     */
    private static final String CREATE_TABLE_WEEKS = "create table " + TABLE_WEEKS
            + "( " + COLUMN_WEEK_ID
            + " integer primary key autoincrement, " + COLUMN_GROW_ID
            + " integer not null, " + COLUMN_TITLE
            + " text not null, " + COLUMN_DATE
            + " text not null, " + COLUMN_VEG_OR_FLWR
            + " text, " + COLUMN_DAY_ID + " text, " + COLUMN_GROW_MEDIUM
            + " integer, " + COLUMN_LIGHT
            + " text); ";

    /**
     * No UNIQUE constraint covers grow_id, week_id and day; one row per weekday is kept only
     * because insertFeeding and insertNote call isDayAdded before inserting.
     */
    private static final String CREATE_TABLE_DAYS = "create table " + TABLE_DAYS
            + "( " + COLUMN_DAY_ID
            + " integer primary key autoincrement, "
            + COLUMN_GROW_ID + " integer not null, "
            + COLUMN_WEEK_ID + " integer not null, "
            + COLUMN_DATE + " text not null,"
            + COLUMN_DAY + " integer not null, "
            + COLUMN_PICS + " text, "
            + COLUMN_PH + " text, "
            + COLUMN_PPM_BEFORE + " text, "
            + COLUMN_PPM_AFTER + " text, "
            + COLUMN_NOTES + " text, "
            + COLUMN_TEMPERATURE + " text, "
            + COLUMN_WATER_TEMPERATURE + " integer, "
            + COLUMN_DISSOLVED_02 + " integer, "
            + COLUMN_PPM_EC_CONVERSION_RATE
            + " double, "
            + COLUMN_LIGHT_INTENSITY + " integer, "
            + COLUMN_NUTRIENTS + " text); ";

    /**
     * Passes a null CursorFactory, so cursors are the platform default SQLiteCursor.
     */
    public DatabaseOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Creates the tables in the order grows, weeks, days, reminders, images; no foreign keys are
     * declared, so the order does not matter to SQLite.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_GROWS);
        sqLiteDatabase.execSQL(CREATE_TABLE_WEEKS);
        sqLiteDatabase.execSQL(CREATE_TABLE_DAYS);
        sqLiteDatabase.execSQL(CREATE_TABLE_REMINDERS);
        sqLiteDatabase.execSQL(CREATE_TABLE_IMAGES);
    }

    /**
     * The date text comes from UIManager.getDateTime(time); the same text is both stored and put
     * on the returned GrowType.
     */
    public GrowType insertGrow(String title, Long time, boolean archive) {
        SQLiteDatabase db = getWritableDatabase();
        String date = UIManager.INSTANCE.getDateTime(time);
        final ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_DATE, date);
        // ContentValues binds a Boolean as the integer 1 or 0, which matches the =1 and =0 filters
        // in getGrows.
        values.put(COLUMN_ARCHIVED, archive);

        // SQLiteDatabase.insert returns -1 on failure, so a failed insert yields a GrowType whose
        // id is -1 rather than an exception.
        long id = db.insert(DatabaseOpenHelper.TABLE_GROWS, null, values);
        return new GrowType((int) id, title, date, archive);
    }

    /**
     * All version handling lives in DbUpgrader, which also gets this helper as its last argument.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        DbUpgrader.upgrade(sqLiteDatabase, oldVersion, newVersion, this);
    }

    /**
     * sortType is pasted unquoted after ORDER BY, so it must be a valid column expression such as
     * COLUMN_DATE or "title DESC"; an invalid value makes rawQuery throw.
     */
    public ArrayList<GrowType> getGrows(boolean isArchive, boolean wantsBothGrowTypes, String sortType) {
        String selectQuery;
        // isArchive wins over wantsBothGrowTypes: with isArchive true only archived=1 rows come
        // back, whatever the second flag says. With both false, only archived=0 rows are returned.
        if (isArchive) {
            selectQuery = "SELECT * FROM " + TABLE_GROWS + " WHERE " + COLUMN_ARCHIVED
                    + "=1" + " ORDER BY " + sortType;
        } else if (wantsBothGrowTypes) { // both tables
            selectQuery = "SELECT * FROM " + TABLE_GROWS + " ORDER BY " + sortType;
        } else { // current grow, not archive.
            selectQuery = "SELECT * FROM " + TABLE_GROWS + " WHERE " + COLUMN_ARCHIVED
                    + "=0" + " ORDER BY " + sortType;
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<GrowType> items = new ArrayList<GrowType>();
        while (cursor.moveToNext()) {
            GrowType item = new GrowType();
            item.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_GROW_ID)));
            item.setTitle(cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_TITLE)));
            item.setDate(cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_DATE)));
            int res = cursor.getInt(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_ARCHIVED));
            // Any value above 0 counts as archived, so a stored 1 gives true and 0 gives false.
            item.setArchived(res > 0);
            items.add(item);
        }
        cursor.close();

        return items;
    }


    /**
     * The grow and week ids come from the selected week, and day is the Calendar weekday the
     * picture belongs to.
     */
    public void insertImage(WeekType currentlySelected, int day, String imageFileName, String note) {
        SQLiteDatabase db = getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(COLUMN_GROW_ID, currentlySelected.getGrowId());
        values.put(COLUMN_WEEK_ID, currentlySelected.getWeekId());
        // -1 fills the NOT NULL day_id column because the image is tied to grow, week and day
        // values, not to a days row.
        values.put(COLUMN_DAY_ID, -1);
        values.put(COLUMN_DAY, day);
        // When note is null the notes column is left NULL, which getImages later returns as a null
        // note.
        if (note != null) {
            values.put(COLUMN_NOTES, note);
        }
        values.put(COLUMN_IMAGE_LOC, imageFileName);
        values.put(COLUMN_DATE, UIManager.INSTANCE.getDateTime(null));
        db.insert(DatabaseOpenHelper.TABLE_IMAGES, null, values);
    }

    /**
     * id is the image_id as text; only the notes column changes, and an id that matches no row
     * changes nothing.
     */
    public void editImage(String id, String descriptionText) {
        SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put(COLUMN_NOTES, descriptionText);
        String condition = COLUMN_IMAGE_ID + "=?";
        String values_selection[] = {id};
        db.update(TABLE_IMAGES, values, condition, values_selection);


    }

    /**
     * Each argument passed as null leaves its column unchanged; isArchive is a Boolean object for
     * that reason, and is written as 1 or 0 when present.
     */
    public TableType editGrow(TableType currentlySelected, String title, String date, Boolean isArchive) {
        SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        if (title != null) {
            values.put(DatabaseOpenHelper.COLUMN_TITLE, title);
        }
        if (date != null) {
            values.put(DatabaseOpenHelper.COLUMN_DATE, date);
        }
        if (isArchive != null) {
            values.put(DatabaseOpenHelper.COLUMN_ARCHIVED, (isArchive) ? 1 : 0);
        }
        String condition = COLUMN_GROW_ID + "=?";
        // currentlySelected must really be a GrowType; any other TableType throws
        // ClassCastException here.
        String values_selection[] = {String.valueOf(((GrowType) currentlySelected).getGrowId())};
        db.update(TABLE_GROWS, values, condition, values_selection);

        // The returned object is built from currentlySelected's own getters, so the new title,
        // date or archive flag appear in it only if the caller has already set them on that
        // object.
        return new GrowType(currentlySelected.getGrowId(), currentlySelected.getTitle(), currentlySelected.getDate(), ((GrowType) currentlySelected).isArchived());
    }


    /**
     * Deletes the grow row and, with the same grow_id condition, all its weeks and day entries;
     * images and reminders rows are not deleted by this method.
     */
    public void deleteGrowColumn(TableType currentlySelected) {
        SQLiteDatabase db = getWritableDatabase();
        String condition = COLUMN_GROW_ID + "=?";
        String values_selection[] = {String.valueOf(((GrowType) currentlySelected).getGrowId())};
        db.delete(TABLE_GROWS, condition, values_selection);
        db.delete(TABLE_WEEKS, condition, values_selection);
        db.delete(TABLE_DAYS, condition, values_selection);
    }

    /**
     * parentId is the owning grow's id; the date text comes from UIManager.getDateTime(time), as
     * in insertGrow.
     */
    public WeekType insertWeek(String title, int parentId, Long time, GROW_MEDIUM medium) {
        String date = UIManager.INSTANCE.getDateTime(time);

        SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();

        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_GROW_ID, parentId);
        values.put(COLUMN_DATE, date);
        // The medium is stored as an index from UIManager.getGrowMediumIndex; getWeeks maps it
        // back with getGrowMediumFromIndex.
        values.put(COLUMN_GROW_MEDIUM, UIManager.INSTANCE.getGrowMediumIndex(medium));
        long id = db.insert(DatabaseOpenHelper.TABLE_WEEKS, null, values);
        // The returned WeekType carries title, grow id, date and the new row id; the stored medium
        // is not set on it.
        WeekType newWeek = new WeekType();
        newWeek.setTitle(title);
        newWeek.setGrowId(parentId);
        newWeek.setDate(date);
        newWeek.setWeekId((int) id);

        return newWeek;
    }

    /**
     * null title or date leaves that column as it is, but grow_medium is always rewritten from the
     * medium already held by currentlySelected, which must be a WeekType.
     */
    public void editWeek(TableType currentlySelected, String titleString, String date) {
        SQLiteDatabase db = getWritableDatabase();

        final ContentValues values = new ContentValues();
        if (titleString != null) {
            values.put(DatabaseOpenHelper.COLUMN_TITLE, titleString);
        }
        if (date != null) {
            values.put(DatabaseOpenHelper.COLUMN_DATE, date);
        }
        // This overload of getGrowMediumIndex takes the whole week rather than a GROW_MEDIUM,
        // unlike the one insertWeek uses.
        values.put(DatabaseOpenHelper.COLUMN_GROW_MEDIUM, UIManager.INSTANCE.getGrowMediumIndex((WeekType) currentlySelected));
        String condition = DatabaseOpenHelper.COLUMN_GROW_ID + "=?"
                + " AND " + DatabaseOpenHelper.COLUMN_WEEK_ID
                + "=?";
        String values_selection[] = {String.valueOf(currentlySelected.getGrowId()),
                String.valueOf(((WeekType) currentlySelected).getWeekId())};
        db.update(TABLE_WEEKS, values, condition, values_selection);

    }

    /**
     * Maps every remaining cursor row to a WeekType, then closes the cursor itself, so the caller
     * must not touch the cursor afterwards.
     */
    private ArrayList<TableType>
    getWeeksFromCursor(Cursor cursor) {

        ArrayList<TableType> items = new ArrayList<TableType>();
        while (cursor.moveToNext()) {
            WeekType week = new WeekType();

            week.setGrowId(cursor.getInt(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_GROW_ID)));
            week.setTitle(cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_TITLE)));
            week.setDate(cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_DATE)));
            // The weeks table's day_id column is text and becomes the week's feed id.
            week.setFeedId(cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_DAY_ID)));
            week.setLight(cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_LIGHT)));
            week.setWeekId(cursor.getInt(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_WEEK_ID)));
            week.setVegOrFlower(cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_VEG_OR_FLWR)));
            week.setMedium(UIManager.INSTANCE.getGrowMediumFromIndex(cursor
                    .getInt(cursor
                            .getColumnIndex(DatabaseOpenHelper.COLUMN_GROW_MEDIUM))));
            items.add(week);
        }
        cursor.close();

        return items;
    }

    /**
     * Returns the week with the highest week_id for this grow, which under autoincrement is the
     * last one inserted, or null when the grow has no weeks.
     */
    public TableType getLatestWeek(int growId) {
        String selectQuery = "SELECT * FROM " + TABLE_WEEKS + " WHERE " + COLUMN_GROW_ID
                + "=" + growId + " ORDER BY "
                + COLUMN_WEEK_ID + " DESC LIMIT 1";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Both branches close the cursor: the first through getWeeksFromCursor, the second
        // directly.
        if (cursor.getCount() > 0) {
            ArrayList<TableType> weeks = getWeeksFromCursor(cursor);
            return weeks.get(0);
        } else {
            cursor.close();
            return null;
        }

    }

    /**
     * Fills each WeekType the same way getWeeksFromCursor does; ascending week_id gives the order
     * in which the weeks were inserted.
     */
    public List<WeekType> getWeeks(int growId) {
        String selectQuery = "SELECT * FROM " + TABLE_WEEKS + " WHERE " + COLUMN_GROW_ID
                + "=" + growId
                + " ORDER BY " + COLUMN_WEEK_ID + " ASC";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<WeekType> items = new ArrayList<>();
        while (cursor.moveToNext()) {

            WeekType week = new WeekType();
            week.setGrowId(cursor.getInt(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_GROW_ID)));
            week.setTitle(cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_TITLE)));
            week.setDate(cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_DATE)));
            week.setFeedId(cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_DAY_ID)));
            week.setLight(cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_LIGHT)));
            week.setWeekId(cursor.getInt(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_WEEK_ID)));
            week.setVegOrFlower(cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_VEG_OR_FLWR)));
            week.setMedium(UIManager.INSTANCE.getGrowMediumFromIndex(cursor
                    .getInt(cursor
                            .getColumnIndex(DatabaseOpenHelper.COLUMN_GROW_MEDIUM))));
            items.add(week);
        }
        cursor.close();

        return items;
    }

    /**
     * Removes the week row and the day entries sharing both grow_id and week_id; images for that
     * week stay in the images table.
     */
    public void deleteWeekColumn(TableType currentlySelected) {
        SQLiteDatabase db = getWritableDatabase();
        String condition = COLUMN_GROW_ID + "=?" + " AND " + COLUMN_WEEK_ID
                + "=?";
        String values_selection[] = {String.valueOf(currentlySelected.getGrowId()),
                String.valueOf(((WeekType) currentlySelected).getWeekId())};
        db.delete(TABLE_WEEKS, condition, values_selection);
        db.delete(TABLE_DAYS, condition, values_selection);

    }

    /**
     * Writes both values as given, so a null vegOrFlower or light on the object sets that column
     * to NULL rather than leaving it alone.
     */
    public void editWeekFields(WeekType currentlySelected) {
        SQLiteDatabase db = getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(DatabaseOpenHelper.COLUMN_VEG_OR_FLWR, currentlySelected.getVegOrFlower());
        values.put(DatabaseOpenHelper.COLUMN_LIGHT, currentlySelected.getLight());
        String condition = DatabaseOpenHelper.COLUMN_GROW_ID + "=?"
                + " AND " + DatabaseOpenHelper.COLUMN_WEEK_ID
                + "=?";
        String values_selection[] = {String.valueOf(currentlySelected.getGrowId()),
                String.valueOf(currentlySelected.getWeekId())};
        db.update(TABLE_WEEKS, values, condition, values_selection);
    }

    /**
     * @param day day in Calendar format, 1 (Sunday) to 7 (Saturday).
     */

    public static String getDayString(int day) {

        // Stays null for any value outside 1-7, so a caller passing 0 gets null back, and getNotes
        // would then print "null: ".
        String dayString = null;
        // Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7, so the day column's stored values map
        // straight onto these cases, e.g. 2 gives "Monday".
        switch (day) {
            case Calendar.MONDAY: {
                dayString = "Monday";
                break;
            }
            case Calendar.TUESDAY: {
                dayString = "Tuesday";
                break;
            }
            case Calendar.WEDNESDAY: {
                dayString = "Wednesday";
                break;
            }
            case Calendar.THURSDAY: {
                dayString = "Thursday";
                break;
            }
            case Calendar.FRIDAY: {
                dayString = "Friday";
                break;
            }
            case Calendar.SATURDAY: {
                dayString = "Saturday";
                break;
            }
            case Calendar.SUNDAY: {
                dayString = "Sunday";
                break;
            }
        }
        return dayString;
    }


    /**
     * Creates a new day row; strings passed as null and integers passed as -1 are left out, so
     * those columns start as NULL. The pictures column is never written here, only by updateDay.
     */
    private void insertDay(WeekType currentlySelected, String notes, String ph, int before, int after, String nutrients, int temp, int day, int waterTemperature, int dissolvedO2, int lightIntensity, int ppmEcConversionRate) {
        SQLiteDatabase db = getWritableDatabase();

        final ContentValues values = new ContentValues();
        if (notes != null) {
            values.put(DatabaseOpenHelper.COLUMN_NOTES, notes);
        }
        if (ph != null) {
            values.put(DatabaseOpenHelper.COLUMN_PH, ph);
        }
        if (before != -1) { // nothing was modified
            values.put(DatabaseOpenHelper.COLUMN_PPM_BEFORE, before);
        }
        if (after != -1) {
            values.put(DatabaseOpenHelper.COLUMN_PPM_AFTER, after);
        }
        if (nutrients != null) {
            values.put(DatabaseOpenHelper.COLUMN_NUTRIENTS, nutrients);
        }
        if (temp != -1) {
            // temperature and the PPM columns are declared text, so SQLite stores these ints as
            // text, e.g. 25 becomes "25", which is why readers fetch them with getString.
            values.put(DatabaseOpenHelper.COLUMN_TEMPERATURE, temp);
        }
        if (waterTemperature != -1) {
            values.put(DatabaseOpenHelper.COLUMN_WATER_TEMPERATURE, waterTemperature);
        }
        if (dissolvedO2 != -1) {
            values.put(DatabaseOpenHelper.COLUMN_DISSOLVED_02, dissolvedO2);
        }
        if (lightIntensity != -1) {
            values.put(DatabaseOpenHelper.COLUMN_LIGHT_INTENSITY, lightIntensity);
        }
        if (ppmEcConversionRate != -1) {
            values.put(DatabaseOpenHelper.COLUMN_PPM_EC_CONVERSION_RATE, ppmEcConversionRate);
        }
        // The row keys and the date are always written, so every new row has grow_id, week_id,
        // date and day even when all other arguments are absent.
        values.put(DatabaseOpenHelper.COLUMN_GROW_ID, currentlySelected.getGrowId());
        values.put(DatabaseOpenHelper.COLUMN_WEEK_ID, currentlySelected.getWeekId());
        values.put(DatabaseOpenHelper.COLUMN_DATE, UIManager.INSTANCE.getDateTime(null));
        values.put(DatabaseOpenHelper.COLUMN_DAY, day);
        db.insert(DatabaseOpenHelper.TABLE_DAYS, null, values);
    }

    private void updateDay(WeekType currentlySelected, String notes, String pics, String ph,
                           int ppmBefore, int ppmAfter, String nutrients, int temperature,
                           int day,
                           int waterTemperature,
                           int dissolvedO2,
                           int lightIntensity,
                           int ppmEcFactor) {
        SQLiteDatabase db = getWritableDatabase();
        /*
         * Strings passed as null and integers passed as -1 are left unchanged, so only the
         * modified information is written.
         */

        final ContentValues values = new ContentValues();
        if (notes != null) {
            values.put(DatabaseOpenHelper.COLUMN_NOTES, notes);
        }
        if (pics != null) {
            values.put(DatabaseOpenHelper.COLUMN_PICS, pics);
        }
        if (ph != null) {
            values.put(DatabaseOpenHelper.COLUMN_PH, ph);
        }
        if (ppmBefore != (-1)) {
            values.put(DatabaseOpenHelper.COLUMN_PPM_BEFORE, ppmBefore);
        }
        if (ppmAfter != (-1)) {
            values.put(DatabaseOpenHelper.COLUMN_PPM_AFTER, ppmAfter);
        }
        if (nutrients != null) {
            values.put(DatabaseOpenHelper.COLUMN_NUTRIENTS, nutrients);
        }
        if (temperature != (-1)) {
            values.put(DatabaseOpenHelper.COLUMN_TEMPERATURE, temperature);
        }
        if (waterTemperature != (-1)) {
            values.put(DatabaseOpenHelper.COLUMN_WATER_TEMPERATURE, waterTemperature);
        }
        if (dissolvedO2 != (-1)) {
            values.put(DatabaseOpenHelper.COLUMN_DISSOLVED_02, dissolvedO2);
        }
        if (lightIntensity != (-1)) {
            values.put(DatabaseOpenHelper.COLUMN_LIGHT_INTENSITY, lightIntensity);
        }
        if (ppmEcFactor != (-1)) {
            values.put(DatabaseOpenHelper.COLUMN_PPM_EC_CONVERSION_RATE, ppmEcFactor);
        }
        // Matches on all three keys, so if more than one row shares a grow, week and day, every
        // one of them receives the same values.
        String condition = DatabaseOpenHelper.COLUMN_GROW_ID + "=?"
                + " AND " + DatabaseOpenHelper.COLUMN_WEEK_ID
                + "=?" + " AND " + DatabaseOpenHelper.COLUMN_DAY
                + "=?";
        String values_selection[] = {String.valueOf(currentlySelected.getGrowId()),
                String.valueOf(currentlySelected.getWeekId()),
                String.valueOf(day)};
        db.update(TABLE_DAYS, values, condition, values_selection);
    }

    /**
     * returns true if grow id, week id, and day combination exists (checks if a daily entry is
     * already in the database).
     */
    private boolean isDayAdded(WeekType currentlySelected, int day) {
        // The three values are ints pasted into the SQL text, so no quoting is needed.
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_DAYS + " WHERE " + COLUMN_GROW_ID
                + "=" + currentlySelected.getGrowId()
                + " AND " + COLUMN_WEEK_ID
                + "=" + currentlySelected.getWeekId()
                + " AND " + COLUMN_DAY
                + "=" + day;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Only the number of rows matters; one or more matching rows gives true.
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            return true;
        }
        return false;

    }

    /**
     * Sorted by future_time ascending, so the soonest reminder comes first and NULL times come
     * before all others. Each reminder is filled as getReminder fills it.
     */
    public ArrayList<ReminderType> getReminders() {
        String selectQuery = "SELECT * FROM " + TABLE_REMINDERS + " ORDER BY " + COLUMN_FUTURE_TIME
                + " ASC";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<ReminderType> items = new ArrayList<ReminderType>();
        while (cursor.moveToNext()) {
            ReminderType item = new ReminderType();
            item.setReminderId(cursor.getInt(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_REMINDER_ID)));
            item.setReminderText(cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.
                            COLUMN_REMINDER_TEXT)));
            // The value read here is the epoch-style long that insertReminder stored and
            // updateRepeatingReminder advances.
            item.setFutureTime(cursor.getLong(cursor.getColumnIndex(
                    DatabaseOpenHelper.COLUMN_FUTURE_TIME)));
            item.setInterval(cursor.getLong(cursor.getColumnIndex(
                    DatabaseOpenHelper.COLUMN_INTERVAL)));
            item.setRepeating(cursor.getInt(cursor.getColumnIndex(
                    DatabaseOpenHelper.COLUMN_REPEATING)) == 1);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * reminder_id is the primary key, so the list holds one reminder when the id exists and is
     * empty when it does not.
     */
    public ArrayList<ReminderType> getReminder(long id) {
        String selectQuery = "SELECT * FROM " + TABLE_REMINDERS + " WHERE " +
                COLUMN_REMINDER_ID + "=" + id;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<ReminderType> items = new ArrayList<ReminderType>();
        while (cursor.moveToNext()) {
            ReminderType item = new ReminderType();
            item.setReminderId(cursor.getInt(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_REMINDER_ID)));
            item.setReminderText(cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.
                            COLUMN_REMINDER_TEXT)));
            item.setFutureTime(cursor.getLong(cursor.getColumnIndex(
                    DatabaseOpenHelper.COLUMN_FUTURE_TIME)));
            item.setInterval(cursor.getLong(cursor.getColumnIndex(
                    DatabaseOpenHelper.COLUMN_INTERVAL)));
            if (cursor.getInt(cursor.getColumnIndex(
                    DatabaseOpenHelper.COLUMN_REPEATING)) == 1) {
                item.setRepeating(true);
            } else {
                item.setRepeating(false);
            }

            items.add(item);
        }
        cursor.close();
        return items;

    }

    /**
     * Removes only the reminder row; nothing else in the database refers to reminder_id.
     */
    public void deleteReminder(ReminderType reminder) {
        SQLiteDatabase db = getWritableDatabase();
        String condition = COLUMN_REMINDER_ID + "=?";
        String values_selection[] = {String.valueOf(reminder.getReminderId())};
        db.delete(TABLE_REMINDERS, condition, values_selection);
    }

    /**
     * Moves future_time forward by one interval, e.g. a reminder at 1000 with interval 60000 is
     * stored with 61000.
     */
    public void updateRepeatingReminder(ReminderType reminder) {
        SQLiteDatabase db = getWritableDatabase();
        String condition = COLUMN_REMINDER_ID + "=?";
        String values_selection[] = {String.valueOf(reminder.getReminderId())};
        final ContentValues values = new ContentValues();
        // The sum is taken from the fields on the passed object, not from the stored row, so
        // calling twice with the same unchanged object writes 61000 both times instead of
        // advancing twice.
        values.put(DatabaseOpenHelper.COLUMN_FUTURE_TIME, reminder.
                getFutureTime() + reminder.getInterval());
        db.update(TABLE_REMINDERS, values, condition, values_selection);
    }

    /**
     * Stores the reminder's own id, as text, in the day column of that same reminder row.
     */
    public void updateReminder(long id) {
        SQLiteDatabase db = getWritableDatabase();
        String condition = COLUMN_REMINDER_ID + "=?";
        String values_selection[] = {String.valueOf(id)};
        final ContentValues values = new ContentValues();
        values.put(DatabaseOpenHelper.COLUMN_DAY, String.valueOf(id));
        db.update(TABLE_REMINDERS, values, condition, values_selection);
    }

    /**
     * futureTime or interval passed as -1 leaves that column NULL; the return value is the new
     * reminder_id, or -1 if SQLiteDatabase.insert fails. grow_id and day are not written here.
     */
    public long insertReminder(String reminderText, boolean isRepeating,
                               long interval, long futureTime) {
        SQLiteDatabase db = getWritableDatabase();

        final ContentValues values = new ContentValues();

        if (reminderText != null) {
            values.put(DatabaseOpenHelper.COLUMN_REMINDER_TEXT, reminderText);
        }
        // repeating is NOT NULL, so one of the two values is always written; getReminders reads
        // back 1 as repeating.
        if (isRepeating) {
            values.put(DatabaseOpenHelper.COLUMN_REPEATING, 1);
        } else {
            values.put(DatabaseOpenHelper.COLUMN_REPEATING, 0);
        }

        if (futureTime != -1) {
            values.put(DatabaseOpenHelper.COLUMN_FUTURE_TIME, futureTime);
        }
        if (interval != -1) {
            values.put(DatabaseOpenHelper.COLUMN_INTERVAL, interval);
        }

        // Callers can hand this id to getReminder or updateReminder later.
        long id = db.insert(DatabaseOpenHelper.TABLE_REMINDERS,
                null, values);
        return id;
    }

    /**
     * Saves the feeding readings for one weekday of the selected week: inserts a new day row when
     * none exists, otherwise updates the existing one, leaving notes and pictures unchanged in
     * both cases.
     */
    public void insertFeeding(WeekType currentlySelected,
                              String ph,
                              int ppmBefore,
                              int ppmAfter,
                              String nutrients,
                              int temperature,
                              int dayIndex,
                              int waterTemperature,
                              int dissolvedO2,
                              int lightIntensity,
                              int ppmEcConversionRate) {
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_DAYS + " WHERE " + COLUMN_GROW_ID
                + "="
                + currentlySelected.getGrowId()
                + " AND " + COLUMN_WEEK_ID
                + "="
                + currentlySelected.getWeekId()
                + " AND "
                + COLUMN_DAY
                + "="
                + dayIndex;
        // The cursor is opened before the existence check and closed at the end of the method on
        // both branches.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // isDayAdded runs the same query again; when it finds no row, insertDay creates one with
        // notes left NULL.
        if (!isDayAdded(currentlySelected, dayIndex)) {
            insertDay(currentlySelected,
                    null,
                    ph,
                    ppmBefore,
                    ppmAfter,
                    nutrients,
                    temperature,
                    dayIndex,
                    waterTemperature,
                    dissolvedO2,
                    lightIntensity,
                    ppmEcConversionRate);
        } else {
            // The query already filters on day, so each row passes the dayIndex check; updateDay
            // is then called once per matching row, and each call updates every matching row.
            while (cursor.moveToNext()) {

                int dayId = cursor.getInt(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_DAY));
                if (dayId == dayIndex) {
                    updateDay(currentlySelected,
                            null,
                            null,
                            ph,
                            ppmBefore,
                            ppmAfter,
                            nutrients,
                            temperature,
                            dayIndex,
                            waterTemperature,
                            dissolvedO2,
                            lightIntensity,
                            ppmEcConversionRate);
                }
            }
        }
        cursor.close();

    }

    /**
     * Stores a note for one weekday, creating the day row when it is missing; all other day fields
     * are passed as null or -1, so existing readings are kept.
     */
    public void insertNote(WeekType currentlySelected, String note, int currentDay) {
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_DAYS + " WHERE " + COLUMN_GROW_ID
                + "="
                + currentlySelected.getGrowId()
                + " AND " + COLUMN_WEEK_ID
                + "="
                + currentlySelected.getWeekId()
                + " AND "
                + COLUMN_DAY
                + "="
                + currentDay;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // On this path the new row holds only the note, the keys, the day and the date; the
        // feeding columns stay NULL.
        if (!isDayAdded(currentlySelected, currentDay)) {
            insertDay(currentlySelected,
                    note, null, -1, -1, null, -1, currentDay, -1, -1, -1, -1);
        } else {
            // Same shape as insertFeeding: one updateDay call per matching row, each writing only
            // the notes column.
            while (cursor.moveToNext()) {

                int day = cursor.getInt(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_DAY));
                if (day == currentDay) {
                    updateDay(currentlySelected,
                            note, null, null, -1, -1, null,
                            -1, currentDay, -1, -1, -1, -1);
                }
            }

        }
        cursor.close();
    }

    /**
     * Builds the feeding text for one weekday, one "-Label: value" line per reading that is
     * present, e.g. PH "6.0" and PPM "800" with rate 500 give "-PH: 6.0\n-Solution PPM:
     * 800\n-Solution EC: 1.6\n". Returns "" when there is no day row or no reading.
     */
    public String getFeedingString(WeekType currentlySelected,
                                   int currentDay) {
        StringBuilder feeding = new StringBuilder();
        String selectQuery = "SELECT * FROM "
                + TABLE_DAYS
                + " WHERE "
                + COLUMN_GROW_ID
                + "="
                + currentlySelected.getGrowId()
                + " AND "
                + COLUMN_WEEK_ID
                + "="
                + currentlySelected.getWeekId()
                +
                " AND "
                + COLUMN_DAY
                + "="
                + currentDay;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        while (cursor.moveToNext()) {
            String solutionPH = cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_PH));
            String solutionPPMBefore = cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_PPM_BEFORE));
            String solutionPPMAfter = cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_PPM_AFTER));
            String solutionNutrients = cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_NUTRIENTS));
            String solutionTemperature = cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_TEMPERATURE));
            // These two may be NULL and come back as -1, which the checks below treat as "not
            // set".
            int dissolvedO2 = getIntOrNone(cursor, COLUMN_DISSOLVED_02);
            int lightIntensity = getIntOrNone(cursor, COLUMN_LIGHT_INTENSITY);
            // A rate of 0 makes ppmToEc return 0, so the EC line would read 0.
            int ppmToECConversionRate = cursor.getInt(cursor
                    .getColumnIndex
                            (DatabaseOpenHelper.COLUMN_PPM_EC_CONVERSION_RATE));
            // Remembers the length before this row so a blank separator is added only when the row
            // produced at least one line.
            int feedingSize = feeding.length();
            if (UIManager.INSTANCE.stringNotNullNorDefault(solutionPH)) {
                feeding.append("-PH: " + solutionPH + "\n");
            }
            if (UIManager.INSTANCE.stringNotNullNorDefault(solutionPPMBefore)) {
                feeding.append("-Solution PPM: " +
                        solutionPPMBefore + "\n");
                // ppmToEc catches its own failures and returns 0, so this catch only guards
                // against anything thrown outside that method.
                try {
                    BigDecimal decimal = ppmToEc(solutionPPMBefore, ppmToECConversionRate);
                    feeding.append("-Solution EC: " + decimal + "\n");
                } catch (Exception e) {

                }

            }

            // Unlike getFeedings, drainage values are printed here whatever the week's grow medium
            // is, and water temperature is not printed at all.
            if (UIManager.INSTANCE.
                    stringNotNullNorDefault(solutionPPMAfter)) {
                feeding.append("-PPM from drainage: " + solutionPPMAfter + "\n");
                try {
                    BigDecimal decimal = ppmToEc(solutionPPMAfter, ppmToECConversionRate);
                    feeding.append("-EC from drainage: " + decimal + "\n");
                } catch (Exception e) {

                }
            }
            if (UIManager.INSTANCE.stringNotNullNorDefault(solutionNutrients)) {
                feeding.append("-Nutrients: " +
                        solutionNutrients + "\n");
            }
            if (UIManager.INSTANCE.stringNotNullNorDefault(solutionTemperature)) {
                feeding.append("-Temperature: " +
                        solutionTemperature + "\n");
            }
            if (dissolvedO2 != -1) {
                feeding.append("-Dissolved O2: " +
                        dissolvedO2 + "\n");
            }
            if (lightIntensity != -1) {
                feeding.append("-Light intensity: " +
                        lightIntensity + "\n");
            }
            if (feeding.length() > feedingSize) {
                feeding.append("\n");

            }
        }
        cursor.close();
        return feeding.toString();
    }

    /**
     * Divides a PPM reading by the conversion rate to give EC, so "800" with rate 500 gives 1.6.
     * An exact quotient keeps its form; one that never terminates (such as "1500" with rate 700)
     * is rounded to 6 decimals, giving 2.142857. A non-numeric ppm or a rate of 0 throws, and the
     * catch returns 0 instead.
     */
    public static BigDecimal ppmToEc(String ppm, int conversionRate) {
        BigDecimal decimal = null;
        try {
            BigDecimal value = new BigDecimal(ppm);
            BigDecimal rate = new BigDecimal(String.valueOf(conversionRate));
            try {
                // divide without a scale throws ArithmeticException both for a quotient that never
                // ends and for a rate of 0; with a zero rate the scaled divide below throws again,
                // which lands in the outer catch.
                decimal = value.divide(rate);
            } catch (ArithmeticException nonTerminating) {
                decimal = value.divide(rate, 6, RoundingMode.HALF_UP);
            }
        } catch (Exception e) {
            // Also reached when ppm is null or not a number, since the BigDecimal constructor
            // throws then.
            decimal = new BigDecimal(0);
        }
        return decimal;
    }

    /**
     * Multiplies EC by the rate with no rounding, e.g. "1.6" with rate 500 gives 800.0, keeping
     * the one decimal place of the input. Unlike ppmToEc there is no catch, so a null or
     * non-numeric ec throws to the caller.
     */
    public static BigDecimal ecToPpm(String ec, int conversionRate) {
        BigDecimal ppm = new BigDecimal(ec).multiply(new BigDecimal(String.valueOf(conversionRate)));
        return ppm;

    }

    /**
     * Builds the feeding text for the whole week, ordered by weekday, with a tab-indented "Day:"
     * header per row and the readings indented by two tabs beneath it.
     */
    public String getFeedings(WeekType currentlySelected) {
        StringBuilder notes = new StringBuilder();
        String selectQuery = "SELECT * FROM " + TABLE_DAYS
                + " WHERE " + COLUMN_GROW_ID + "=" + currentlySelected.getGrowId()
                + " AND " + COLUMN_WEEK_ID + "=" + currentlySelected.getWeekId() +
                " ORDER BY " + COLUMN_DAY;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        while (cursor.moveToNext()) {
            int dayIndex = cursor.getInt(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_DAY));
            String solutionPH = cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_PH));
            String solutionPPMBefore = cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_PPM_BEFORE));
            String solutionPPMAfter = cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_PPM_AFTER));
            String solutionNutrients = cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_NUTRIENTS));
            String solutionTemperature = cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_TEMPERATURE));
            String waterTemperature = cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_WATER_TEMPERATURE));
            int dissolvedO2 = getIntOrNone(cursor, COLUMN_DISSOLVED_02);
            int lightIntensity = getIntOrNone(cursor, COLUMN_LIGHT_INTENSITY);
            int ppmToECConversionRate = cursor.getInt(cursor
                    .getColumnIndex
                            (DatabaseOpenHelper.COLUMN_PPM_EC_CONVERSION_RATE));
            // Taken before the header is appended, and the header is always added for a row that
            // is not skipped, so each printed day is followed by a blank line.
            int feedingSize = notes.length();
            // Any row for which checkDayInfoIsNull returns false is skipped entirely, including
            // its header.
            if (!UIManager.INSTANCE.checkDayInfoIsNull(solutionPH, solutionPPMBefore, solutionPPMAfter,
                    solutionTemperature, waterTemperature, solutionNutrients)) {
                continue;
            }

            // getDayString returns null for days outside 1-7, which would print a "null:" header.
            notes.append("\t" +
                    getDayString(dayIndex) + ":" + "\n");
            if (UIManager.INSTANCE.stringNotNullNorDefault(solutionPH)) {
                notes.append("\t\t-PH: " + solutionPH + "\n");
            }
            if (UIManager.INSTANCE.stringNotNullNorDefault(solutionPPMBefore)) {
                notes.append("\t\t-Solution PPM: " +
                        solutionPPMBefore + "\n");
                try {
                    BigDecimal decimal = ppmToEc(solutionPPMBefore,
                            ppmToECConversionRate);
                    notes.append("\t\t-Solution EC: " + decimal + "\n");
                } catch (Exception e) {

                }
            }

            // Drainage PPM and EC are printed only for weeks whose medium is SOIL.
            if (currentlySelected.getMedium() == GROW_MEDIUM.SOIL) {
                if (UIManager.INSTANCE.
                        stringNotNullNorDefault(solutionPPMAfter)) {
                    notes.append("\t\t-PPM from drainage: " + solutionPPMAfter + "\n");
                    try {
                        BigDecimal decimal = ppmToEc(solutionPPMAfter, ppmToECConversionRate);
                        notes.append("\t\t-EC from drainage: " + decimal + "\n");
                    } catch (Exception e) {

                    }
                }
            }
            if (UIManager.INSTANCE.stringNotNullNorDefault(solutionNutrients)) {
                notes.append("\t\t-Nutrients: " +
                        solutionNutrients + "\n");
            }
            // The water_temperature column is printed as "Solution Temperature", while the
            // temperature column keeps the plain "Temperature" label.
            if (UIManager.INSTANCE.stringNotNullNorDefault(waterTemperature)) {
                notes.append("\t\t-Solution Temperature: " +
                        waterTemperature + "\n");
            }
            if (UIManager.INSTANCE.stringNotNullNorDefault(solutionTemperature)) {
                notes.append("\t\t-Temperature: " +
                        solutionTemperature + "\n");
            }

            if (dissolvedO2 != -1) {
                notes.append("\t\t-Dissolved O2: " +
                        dissolvedO2 + "\n");
            }
            if (lightIntensity != -1) {
                notes.append("\t\t-Light intensity: " +
                        lightIntensity + "\n");
            }

            if (notes.length() > feedingSize) { // notes were added for a feeding session, so add a new line.
                notes.append("\n");
            }
        }
        cursor.close();
        return notes.toString();
    }

    /**
     * Collects the notes of every day row in the week as "Day: note" followed by a blank line,
     * ordered by weekday; days whose note is NULL or empty add nothing.
     */
    public String getNotes(WeekType currentlySelected) {
        StringBuilder notes = new StringBuilder();
        String selectQuery = "SELECT " + COLUMN_NOTES + "," + COLUMN_DAY + " FROM " + TABLE_DAYS
                + " WHERE " + COLUMN_GROW_ID + "=" + currentlySelected.getGrowId()
                + " AND " + COLUMN_WEEK_ID + "=" + currentlySelected.getWeekId() +
                " ORDER BY " + COLUMN_DAY;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        while (cursor.moveToNext()) {
            int day = cursor.getInt(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_DAY));
            String note = cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_NOTES));
            if (note != null) {
                if (note.length() > 0) {
                    notes.append(getDayString(day)
                            + ": ");
                    notes.append(note + "\n\n");
                }
            }
        }
        cursor.close();

        return notes.toString();
    }

    /**
     * Returns "" when no row matches. Every matching row's note is appended, and since Java string
     * concatenation turns null into "null", a row whose note is NULL adds the text "null".
     */
    public String getNote(WeekType currentlySelected, int day) {
        String note = "";
        String selectQuery = "SELECT " + COLUMN_NOTES + " FROM " + TABLE_DAYS + " WHERE "
                + COLUMN_GROW_ID +
                "="
                + currentlySelected.getGrowId()
                + " AND "
                + COLUMN_WEEK_ID
                + "="
                + currentlySelected.getWeekId()
                + " AND " + COLUMN_DAY
                + "="
                + day;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        while (cursor.moveToNext()) {
            String notes = cursor.getString(cursor
                    .getColumnIndex(DatabaseOpenHelper.COLUMN_NOTES));
            note = note + notes;

        }
        cursor.close();
        return note;
    }


    /**
     * Returns every image of the selected week's grow, not just that week; the inner join drops
     * images whose week row no longer exists. No ORDER BY is given, so the order is whatever
     * SQLite returns.
     */
    public List<ImageType> getImagesAsArray(WeekType currentlySelected) {
        List<ImageType> items = new ArrayList<>();
        // date, day_id, grow_id and week_id exist in both images and weeks, so they are qualified
        // with the images table to avoid ambiguous column errors; the rest exist only in images.
        String selectQuery = "SELECT " + COLUMN_DAY
                + "," + COLUMN_IMAGE_ID
                + "," + TABLE_IMAGES + "." + COLUMN_DATE
                + "," + COLUMN_NOTES + "," + TABLE_IMAGES + "."
                + COLUMN_DAY_ID
                + "," + COLUMN_IMAGE_LOC

                + "," + TABLE_IMAGES + "." + COLUMN_GROW_ID

                + "," + TABLE_IMAGES + "." + COLUMN_WEEK_ID
                + " FROM " + TABLE_IMAGES
                + " JOIN " + TABLE_WEEKS + " ON " + TABLE_WEEKS + "."
                + COLUMN_WEEK_ID
                + "=" + TABLE_IMAGES + "." + COLUMN_WEEK_ID
                + " WHERE "
                + TABLE_IMAGES + "." + COLUMN_GROW_ID
                + "="
                + currentlySelected.getGrowId();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst returns false on an empty result, so no item is built and an empty list
        // comes back.
        if (cursor.moveToFirst()) {
            do {
                ImageType item = new ImageType();
                item.setImageId(cursor.getInt(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_IMAGE_ID)));
                // The grow id comes from the argument rather than the row; the WHERE clause makes
                // them equal anyway.
                item.setGrowId(currentlySelected.getGrowId());
                item.setWeekId(cursor.getInt(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_WEEK_ID)));
                item.setDayId(cursor.getInt(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_DAY_ID)));
                item.setDay(getDayString(cursor.getInt(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_DAY))));
                // The image's notes text becomes the item title.
                item.setTitle(cursor.getString(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_NOTES)));
                item.setImageLoc(cursor.getString(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_IMAGE_LOC)));
                item.setDate(cursor.getString(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_DATE)));
                items.add(item);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;

    }

    /**
     * Shared by both public getImages overloads; the query must select image_id, grow_id, week_id,
     * day_id, day, notes, image_loc and date, or getColumnIndex returns -1 and the read fails.
     */
    private List<GridViewItem> getImages(String query) {
        List<GridViewItem> items = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                GridViewItem item = new GridViewItem();
                item.setImageId(cursor.getInt(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_IMAGE_ID)));
                item.setGrowId(cursor.getInt(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_GROW_ID)));
                item.setWeekId(cursor.getInt(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_WEEK_ID)));
                item.setDayId(cursor.getInt(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_DAY_ID)));
                item.setDay(getDayString(cursor.getInt(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_DAY))));
                item.setNote(cursor.getString(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_NOTES)));
                item.setImageUrl(cursor.getString(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_IMAGE_LOC)));
                item.setDate(cursor.getString(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_DATE)));
                items.add(item);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Same join and columns as the grow-wide overload, narrowed to a single week.
     */
    public List<GridViewItem> getImages(int growId, int weekId) {
        String selectQuery = "SELECT " + COLUMN_DAY + "," + COLUMN_IMAGE_ID + "," + TABLE_IMAGES
                + "." + COLUMN_DATE + "," + COLUMN_NOTES + "," + TABLE_IMAGES + "."
                + COLUMN_DAY_ID
                + "," + COLUMN_IMAGE_LOC + "," + TABLE_IMAGES + "." + COLUMN_GROW_ID + "," +
                TABLE_IMAGES + "." + COLUMN_WEEK_ID
                + " FROM " + TABLE_IMAGES + " JOIN " + TABLE_WEEKS
                + " ON " + TABLE_WEEKS + "." + COLUMN_WEEK_ID + "=" + TABLE_IMAGES + "."
                + COLUMN_WEEK_ID
                + " WHERE " + TABLE_IMAGES + "." + COLUMN_GROW_ID
                + "="
                + growId + " AND " + TABLE_IMAGES + "." +
                COLUMN_WEEK_ID + "=" + weekId;

        return getImages(selectQuery);
    }

    /**
     * Every image of the grow across all weeks that still exist, through the same join.
     */
    public List<GridViewItem> getImages(int growId) {
        String selectQuery = "SELECT " + COLUMN_DAY + ","
                + COLUMN_IMAGE_ID + "," + TABLE_IMAGES + "."
                + COLUMN_DATE + "," + COLUMN_NOTES + ","
                + TABLE_IMAGES + "." + COLUMN_DAY_ID
                + "," + COLUMN_IMAGE_LOC
                + "," + TABLE_IMAGES + "." + COLUMN_GROW_ID
                + "," +
                TABLE_IMAGES + "." + COLUMN_WEEK_ID
                + " FROM " + TABLE_IMAGES
                + " JOIN " + TABLE_WEEKS
                + " ON " + TABLE_WEEKS + "."
                + COLUMN_WEEK_ID + "="
                + TABLE_IMAGES + "."
                + COLUMN_WEEK_ID
                + " WHERE " + TABLE_IMAGES
                + "." + COLUMN_GROW_ID
                + "="
                + growId;

        return getImages(selectQuery);
    }

    /**
     * Returns seven blank entries where list index i holds Calendar day i + 1, e.g. index 0 is
     * Sunday with day 1; getDays relies on this to place rows by day - 1.
     */
    public ArrayList<DaysType> fillDaysOfWeek() {
        ArrayList<DaysType> days = new ArrayList<>();
        String[] daysFromSunday = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday",
                "Thursday", "Friday", "Saturday"};
        // have to match it according to calendar class. Calendar.SUNDAY is 1, so + 1 for every index (0 has to be 1).
        for (int i = 0; i < 7; i++) {
            // Only the name and number are set; all readings keep the defaults of a new DaysType
            // until getDays fills them.
            DaysType type = new DaysType();
            type.dayString = daysFromSunday[i];
            type.day = (i + 1);
            days.add(type);
        }
        return days;
    }

    /**
     * Starts from the seven entries of fillDaysOfWeek and fills the entry of each weekday that has
     * a row; days without a row keep their blank defaults. If two rows share a weekday, the later
     * one overwrites the earlier.
     */
    public ArrayList<DaysType> getDays(WeekType currentlySelected) {
        ArrayList<DaysType> days = fillDaysOfWeek();
        String selectQuery = "SELECT * FROM " + TABLE_DAYS
                + " WHERE " + COLUMN_GROW_ID
                + "="
                + currentlySelected
                .getGrowId()
                + " AND " + COLUMN_WEEK_ID
                + "="
                + currentlySelected
                .getWeekId()
                +
                " ORDER BY "
                + COLUMN_DAY;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Writes every row of the result to standard output and restores the cursor position; the
        // moveToFirst below starts reading from the first row regardless.
        DatabaseUtils.dumpCursor(cursor);
        // A stored day outside 1-7 would index outside the seven-entry list and throw
        // IndexOutOfBoundsException.
        if (cursor.moveToFirst()) {
            do {
                // the stored day is 1-7, the list index is 0-6
                DaysType day = days.get(cursor.getInt(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_DAY)) - 1);
                // The pictures text is split on ";", e.g. "a.jpg;b.jpg" sets two images; NULL or
                // empty text leaves the day's images unset.
                String pictures = cursor.getString(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_PICS));
                if (pictures != null) {
                    if (pictures.length() > 0) {
                        String[] split = cursor.getString(cursor
                                .getColumnIndex(DatabaseOpenHelper.COLUMN_PICS))
                                .split(";");
                        day.setImages(split);
                    }
                }

                String solutionPH = cursor.getString(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_PH));
                day.setPh(solutionPH);

                String solutionPPMBefore = cursor.getString(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_PPM_BEFORE));
                day.setPpm_before_water(solutionPPMBefore);

                String solutionPPMAfter = cursor.getString(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_PPM_AFTER));
                day.setPpm_after_water(solutionPPMAfter);

                String solutionTemperature = cursor.getString(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_TEMPERATURE));
                day.setTemperature(solutionTemperature);

                int dissolvedO2 = getIntOrNone(cursor, COLUMN_DISSOLVED_02);
                day.setDissolvedO2(dissolvedO2);

                int lightIntensity = getIntOrNone(cursor, COLUMN_LIGHT_INTENSITY);
                day.setLightIntensity(lightIntensity);

                // Handed to DaysType as is; a rate of 0 later makes ppmToEc return 0.
                int ppmToECConversionRate = cursor.getInt(cursor
                        .getColumnIndex
                                (DatabaseOpenHelper.COLUMN_PPM_EC_CONVERSION_RATE));
                day.setPpmConversionRate(ppmToECConversionRate);

                String solutionNutrients = cursor.getString(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_NUTRIENTS));
                day.setNutrients(solutionNutrients);

                String note = cursor.getString(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_NOTES));
                day.setNotes(note);

                String waterTemperature = cursor.getString(cursor
                        .getColumnIndex(DatabaseOpenHelper.COLUMN_WATER_TEMPERATURE));
                day.setWaterTemperature(waterTemperature);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return days;
    }

    /**
     * Reads the feeding fields of one weekday from the first matching row; with no row it returns
     * a new DaysType with nothing set. Notes, pictures and water temperature are not filled here,
     * unlike in getDays.
     */
    public DaysType getFeeding(WeekType currentlySelected, int day) {
        DaysType dayType = new DaysType();
        SQLiteDatabase db = getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_DAYS
                + " WHERE " + COLUMN_GROW_ID
                + "="
                + currentlySelected
                .getGrowId()
                + " AND " + COLUMN_WEEK_ID
                + "="
                + currentlySelected
                .getWeekId()
                + " AND " + COLUMN_DAY
                + "="
                + day;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Positions on the first row so the reads below see it; any further matching rows are
        // ignored.
        cursor.moveToFirst();

        if (cursor != null && cursor.getCount() > 0) {

            dayType.setPh(cursor.getString(cursor.getColumnIndex(DatabaseOpenHelper.COLUMN_PH)));
            dayType.setPpm_after_water(cursor.getString(cursor.getColumnIndex
                    (DatabaseOpenHelper.COLUMN_PPM_AFTER)));
            dayType.setPpm_before_water(cursor.getString(cursor.getColumnIndex
                    (DatabaseOpenHelper.COLUMN_PPM_BEFORE)));
            dayType.setNutrients(cursor.getString(cursor.getColumnIndex
                    (DatabaseOpenHelper.COLUMN_NUTRIENTS)));
            dayType.setTemperature(cursor.getString(cursor.getColumnIndex(DatabaseOpenHelper.
                    COLUMN_TEMPERATURE)));
            dayType.setDissolvedO2(getIntOrNone(cursor, COLUMN_DISSOLVED_02));
            dayType.setLightIntensity(getIntOrNone(cursor, COLUMN_LIGHT_INTENSITY));
            dayType.setPpmConversionRate(cursor.getInt(cursor.getColumnIndex
                    (DatabaseOpenHelper.COLUMN_PPM_EC_CONVERSION_RATE)));

        }
        cursor.close();
        return dayType;

    }

    /**
     * Reads a numeric column that may be NULL, such as dissolved_02 or light_intensity; NULL reads
     * as -1, "no value", as insertDay and updateDay take it.
     */
    private static int getIntOrNone(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return cursor.isNull(index) ? -1 : cursor.getInt(index);
    }

    /**
     * Returns true when at least one row was deleted; only the database row goes, not anything at
     * image_loc.
     */
    public boolean deleteImage(GridViewItem imageType) {
        SQLiteDatabase db = getWritableDatabase();
        // The id is written as a quoted text literal, e.g. '5'; because image_id has integer
        // affinity, SQLite converts the literal before comparing, so it still matches the integer
        // key.
        return db.delete(TABLE_IMAGES, COLUMN_IMAGE_ID + "='" + imageType.getImageId() + "'", null) > 0;
    }

    /**
     * Builds a year-month-day text with two-digit month and day, e.g. monthOfYear 0 and dayOfMonth
     * 5 end in "-01-05", and writes it as the date of a week or a grow.
     */
    public void editDate(TableType currentlySelected, int year,
                         int monthOfYear, int dayOfMonth, TYPE typeEnum) {
        String month;
        String day;
        // monthOfYear starts at 0 for January, so 1 is added before padding.
        int realMonth = monthOfYear + 1; // got 0 based indexing
        if (realMonth <= 9)
            month = "0" + realMonth;
        else
            month = String.valueOf(realMonth);

        if (dayOfMonth <= 9)
            day = "0" + dayOfMonth;
        else
            day = String.valueOf(dayOfMonth);
        String date = year + "-" + month + "-" + day;
        // Only WEEK goes to editWeek, and only GROW or ARCHIVEDGROW go to editGrow with title and
        // archive left unchanged; any other TYPE writes nothing.
        if (typeEnum == TYPE.WEEK) {
            editWeek(currentlySelected, null, date);
        } else if (typeEnum == TYPE.GROW || typeEnum == TYPE.ARCHIVEDGROW) {
            editGrow(currentlySelected, null, date, null);
        }

    }

}
