/*
 * DbUpgrader moves an SQLite schema forward from an older version by running migration steps in
 * order inside one outer transaction. Each step is an anonymous DBVersionUpgrade that opens its
 * own nested transaction to add tables or columns or rewrite rows. The steps are cumulative, so a
 * database at version 3 runs steps 4 through 7 in sequence. Later steps rely on earlier ones: step
 * 6 rewrites the images and reminders tables that steps 5 and 2 create.
 */
package com.bratetra.plus.studios.grow.journal.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbUpgrader {
	private static Logger logger = LoggerFactory.getLogger("TESTEST"	+ DbUpgrader.class.getName());
	/**
	 * A single migration step; returning false ends the upgrade early with the outer transaction
	 * committed.
	 */
	private abstract static class DBVersionUpgrade {
		public abstract boolean applyUpgrade();
	}

	public static void upgrade(final SQLiteDatabase database, int oldVersion,
			int newVersion, DatabaseOpenHelper databaseOpenHelper)
			throws SQLiteException {
		// This check only runs when Java assertions are enabled; otherwise any newVersion passes.
		assert (newVersion == 8);
		// If a step throws, the exception skips every later step and the finally below ends the
		// outer transaction without it being marked successful, so the whole upgrade rolls back.
		database.beginTransaction();
		try {
			// Each test is against the starting version, not against the step that ran before,
			// which is what chains the steps together.
			if(oldVersion < 2){
				DBVersionUpgrade v2 = new DBVersionUpgrade(){

					@Override
					public boolean applyUpgrade() {
						try{
							// On Android's SQLiteDatabase, a nested transaction that ends without
							// being marked successful causes the enclosing transaction to roll
							// back as well.
							database.beginTransaction();
							
							 final String DATABASE_CREATE_REMINDER = "create table reminders( reminder_id integer primary key autoincrement, "
				                        + "grow_id integer, "
				                        + "reminder_text text, "
				                        + "repeating integer not null, "
				                        + "day text, "
				                        + "interval integer, "
				                        + "future_time integer); ";
			                
							database.execSQL(DATABASE_CREATE_REMINDER);
							
							database.setTransactionSuccessful();
						}finally
						{
							database.endTransaction();
						}
						return true;
					}
					
				};
				if(!v2.applyUpgrade()){
					database.setTransactionSuccessful();
					return;
				}
			}	
			
			if(oldVersion < 3){
				DBVersionUpgrade v3 = new DBVersionUpgrade(){

					@Override
					public boolean applyUpgrade() {
						try{
							database.beginTransaction();
							database.execSQL("ALTER TABLE grows ADD COLUMN archived integer;");
							// ADD COLUMN leaves existing rows null, so every grow is set
							// explicitly to 0 here.
							database.execSQL("UPDATE grows SET archived=0");
							database.setTransactionSuccessful();
						}finally
						{
							database.endTransaction();
						}
						return true;
					}
					
				};
				if(!v3.applyUpgrade()){
					database.setTransactionSuccessful();
					return;
				}
			}
			if(oldVersion < 4){
				DBVersionUpgrade v4 = new DBVersionUpgrade(){

					@Override
					public boolean applyUpgrade() {
						try{
							database.beginTransaction();
							// The DEFAULT fills grow_medium for existing weeks; water_temperature
							// has no default and stays null on old rows.
							database.execSQL("ALTER TABLE weeks ADD COLUMN grow_medium integer not null DEFAULT '0';");
							database.execSQL("ALTER TABLE days ADD COLUMN water_temperature integer;");

							database.setTransactionSuccessful();
						}finally
						{
							database.endTransaction();
						}
						return true;
					}
					
				};
				if(!v4.applyUpgrade()){
					database.setTransactionSuccessful();
					return;
				}
			}
			if(oldVersion < 5){
				DBVersionUpgrade v5 = new DBVersionUpgrade(){

					@Override
					public boolean applyUpgrade() {
						try{
							database.beginTransaction();
							final String DATABASE_CREATE_IMAGES = "create table images( image_id integer primary key autoincrement, "
									+ "grow_id  integer not null, " 
									+ "week_id integer not null, "
									+ "day_id integer not null, "
									+ "day integer not null, "
									+ "notes text, "
									+ "image_loc text not null, "
									+ "date text not null);";
							database.execSQL(DATABASE_CREATE_IMAGES);
							
							// Move the ';'-separated image list of each day into the new images table
							String querySqlDays = "SELECT * from days;";
							Cursor cDays = database.rawQuery(querySqlDays, null);
							// moveToFirst returns false on an empty table, which skips the loop
							// entirely.
							if(cDays.moveToFirst()){
								do{
									String imagesString = cDays.getString(cDays.getColumnIndex("images"));
									if(imagesString != null && imagesString.length()> 0){
										// String.split drops trailing empty pieces, so "a.jpg;"
										// yields one image rather than two.
										String [] imagesRaw = imagesString.split(";");
										int grow_id = cDays.getInt(cDays.getColumnIndex("grow_id"));
										int week_id = cDays.getInt(cDays.getColumnIndex("week_id"));
										int day_id = cDays.getInt(cDays.getColumnIndex("day_id"));
										int day = cDays.getInt(cDays.getColumnIndex("day"));
										String date = cDays.getString(cDays.getColumnIndex("date"));
										
										String insertSql = "INSERT INTO images (grow_id,week_id,day_id,day,image_loc,date) values(?,?,?,?,?,?)";
										// Compiled once per day and rebound for each image, then
										// closed after that day's images.
										final SQLiteStatement insert = database.compileStatement(insertSql);
										for(int i = 0; i <imagesRaw.length;i++){
											insert.bindLong(1, grow_id);
											insert.bindLong(2, week_id);
											insert.bindLong(3, day_id );
											insert.bindLong(4, day);
											insert.bindString(5, imagesRaw[i]);
											insert.bindString(6, date);
											insert.execute();
										}
										insert.close();
									}
								}while(cDays.moveToNext());
							}
							cDays.close();

							
							database.setTransactionSuccessful();
						}finally
						{
							database.endTransaction();
						}
						return true;
					}
					
				};
				if(!v5.applyUpgrade()){
					database.setTransactionSuccessful();
					return;
				}
			}
			if(oldVersion < 6){
				DBVersionUpgrade v6 = new DBVersionUpgrade(){
					// Maps the old Monday-based day index (0-6) to java.util.Calendar day constants
					private int fromGrowJournalDayFormatToAndroidCalendarDayFormat(int i){
						switch(i){
						case 0:
							return Calendar.MONDAY;
						case 1:
							return Calendar.TUESDAY;
						case 2:
							return Calendar.WEDNESDAY;
						case 3:
							return Calendar.THURSDAY;
						case 4:
							return Calendar.FRIDAY;
						case 5:
							return Calendar.SATURDAY;
						case 6:
							return Calendar.SUNDAY;
						default:
							// Any stored value outside 0 to 6 is written back as 0.
							return 0;
						}
					}

					@Override
					public boolean applyUpgrade() {
						try{
							database.beginTransaction();
							
							// Each of the three tables is rewritten row by row, keyed by its
							// primary key. For example, a stored day of 0 becomes Calendar.MONDAY
							// (2) and 6 becomes Calendar.SUNDAY (1).
							String querySqlDays = "SELECT * FROM days;";
							Cursor cDays = database.rawQuery(querySqlDays, null);
							if(cDays.moveToFirst()){
								do{
									int day = fromGrowJournalDayFormatToAndroidCalendarDayFormat(cDays.getInt(cDays.getColumnIndex("day")));
									int day_id = cDays.getInt(cDays.getColumnIndex("day_id"));
									String sql = "UPDATE days SET day=? WHERE day_id=?";
									SQLiteStatement update = database.compileStatement(sql);
									update.bindLong(1, day);
									update.bindLong(2, day_id);
									update.execute();
									update.close();
								}while(cDays.moveToNext());
							}
							cDays.close();
							
							String querySqlImages = "SELECT * FROM images;";
							Cursor cImages = database.rawQuery(querySqlImages, null);
							if(cImages.moveToFirst()){
								do{
									int day = fromGrowJournalDayFormatToAndroidCalendarDayFormat(cImages.getInt(cImages.getColumnIndex("day")));
									int image_id = cImages.getInt(cImages.getColumnIndex("image_id"));
									String sql = "UPDATE images SET day=? WHERE image_id=?";
									SQLiteStatement update = database.compileStatement(sql);
									update.bindLong(1, day);
									update.bindLong(2, image_id);
									update.execute();
									update.close();
								}while(cImages.moveToNext());
							}
							cImages.close();

							String querySqlReminders = "SELECT * FROM reminders;";
							Cursor cReminder = database.rawQuery(querySqlReminders, null);
							if(cReminder.moveToFirst()){
								do{
									int day = fromGrowJournalDayFormatToAndroidCalendarDayFormat(cReminder.getInt(cReminder.getColumnIndex("day")));
									int reminder_id = cReminder.getInt(cReminder.getColumnIndex("reminder_id"));
									String sql = "UPDATE reminders SET day=? WHERE reminder_id=?";
									SQLiteStatement update = database.compileStatement(sql);
									update.bindLong(1, day);
									update.bindLong(2, reminder_id);
									update.execute();
									update.close();
								}while(cReminder.moveToNext());
							}
							cReminder.close();
							
							database.setTransactionSuccessful();
						}finally 
						{
							database.endTransaction();
						}
						return true;
					}

				};
				if(!v6.applyUpgrade()){
					database.setTransactionSuccessful();
					return;
				}
			}
			if(oldVersion < 7){
				DBVersionUpgrade v7 = new DBVersionUpgrade(){
					@Override
					public boolean applyUpgrade() {
						try{
							database.beginTransaction();
							database.execSQL("ALTER TABLE days ADD COLUMN ppm_ec_conversion_rate integer;");
							// Existing days get a conversion rate of 500. The two columns added
							// after this one stay null on old rows.
							database.execSQL("UPDATE days SET ppm_ec_conversion_rate=500");
							database.execSQL("ALTER TABLE days ADD COLUMN light_intensity integer;");
							database.execSQL("ALTER TABLE days ADD COLUMN dissolved_02 integer;");
							database.setTransactionSuccessful();
						}finally 
						{
							database.endTransaction();
						}
						return true;
					}

				};
				if(!v7.applyUpgrade()){
					database.setTransactionSuccessful();
					return;
				}
			}
			// Reached only after every needed step has returned, so the outer transaction commits
			// all of them together.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
}
