/*
 * Builds an old-schema journal.db by hand, lets the app open it, and reads every kind of row back
 * through DatabaseOpenHelper. versionOneDatabase must run before startMain, because opening the
 * main screen is what makes the helper find the file and upgrade it. The test checks the kept
 * values, the defaults given to columns the old tables lack, how the old images and day columns
 * are read, and that a reminder can be stored.
 */
package com.bratetra.plus.studios.grow.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.database.DaysType;
import com.bratetra.plus.studios.grow.journal.database.GrowType;
import com.bratetra.plus.studios.grow.journal.database.WeekType;
import com.bratetra.plus.studios.grow.journal.helper.GROW_MEDIUM;
import com.bratetra.plus.studios.grow.journal.helper.GridViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Job 27: a version-1 database is brought up to schema 8 with its rows kept.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    private final AppDriver app = new AppDriver().notFirstRun();

    /** Writes journal.db as version 1 of the app left it. */
    private void versionOneDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // Opened at the helper's own path for DB_NAME, so the helper finds this file instead of
        // creating a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath(DatabaseOpenHelper.DB_NAME), null);
        old.execSQL("create table grows( grow_id integer primary key autoincrement, title text not null, "
                + "date text not null);");
        old.execSQL("create table weeks( week_id integer primary key autoincrement, grow_id integer not null, "
                + "title text not null, date text not null, veg_or_flwr text, day_id text, lighting text);");
        old.execSQL("create table days( day_id integer primary key autoincrement, grow_id integer not null, "
                + "week_id integer not null, date text not null, day integer not null, images text, ph text, "
                + "ppm_before_water text, ppm_after_water text, notes text, temperature text, nutrients text);");
        // autoincrement gives this grow, and the week below, id 1, which the week and day rows
        // refer to.
        old.execSQL("insert into grows(title, date) values('Old grow', '2015-03-01')");
        old.execSQL("insert into weeks(grow_id, title, date, veg_or_flwr, lighting) "
                + "values(1, 'Week 1', '2015-03-02', 'Vegetative', 'CFL')");
        // The images column holds two paths joined by ';'. The test expects them back as two
        // separate pictures of the same day.
        old.execSQL("insert into days(grow_id, week_id, date, day, images, ph, ppm_before_water, notes) "
                + "values(1, 1, '2015-03-02', 0, '/sd/a.jpg;/sd/b.jpg', '6.3', '1000', 'first day')");
        old.execSQL("insert into days(grow_id, week_id, date, day, images) values(1, 1, '2015-03-08', 6, '/sd/c.jpg')");
        // Stamps the file as version 1. SQLiteOpenHelper compares this with its own version to
        // decide whether to run its upgrade.
        old.setVersion(1);
        old.close();
    }

    @Test
    public void versionOneDatabaseIsUpgradedWithItsGrowWeekDaysAndPicturesKept() {
        versionOneDatabase();

        NewMainActivity main = app.startMain();
        ListView journals = (ListView) main.findViewById(R.id.new_activity_main_growsList);
        assertEquals("Old grow", ((TextView) journals.getChildAt(0).findViewById(R.id.new_grow_view_title)).getText());

        DatabaseOpenHelper db = app.db();
        assertEquals(8, db.getReadableDatabase().getVersion());
        GrowType grow = db.getGrows(false, false, "date").get(0);
        assertFalse(grow.isArchived());
        WeekType week = db.getWeeks(grow.getGrowId()).get(0);
        // The old weeks table has no medium column, so SOIL here is the value the upgrade
        // supplies, while the old lighting 'CFL' comes through as the light.
        assertEquals(GROW_MEDIUM.SOIL, week.getMedium());
        assertEquals("CFL", week.getLight());

        List<GridViewItem> pictures = db.getImages(grow.getGrowId(), week.getWeekId());
        assertEquals(3, pictures.size());
        // Day 0's two paths come first, in stored order, then day 6's path. Old day 0 reads as
        // Monday and day 6 as Sunday.
        String[][] expected = {{"/sd/a.jpg", "Monday"}, {"/sd/b.jpg", "Monday"}, {"/sd/c.jpg", "Sunday"}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], pictures.get(i).getImageUrl());
            assertEquals(expected[i][1], pictures.get(i).getDay());
        }

        // Index 1 is Monday because getDays lists Sunday first, and Monday holds the old day 0
        // row.
        DaysType monday = db.getDays(week).get(1);
        // The upgraded row has rate 500, which gives the feeding's EC below: 1000 / 500 = 2.
        assertEquals(500, monday.getPpmConversionRate());
        assertEquals("first day", monday.getNotes());
        assertTrue(db.getFeedings(week).startsWith("\tMonday:\n\t\t-PH: 6.3\n\t\t-Solution PPM: 1000\n"
                + "\t\t-Solution EC: 2\n"));
        assertEquals("Monday: first day\n\n", db.getNotes(week));

        // The old file has no reminders table, so this insert and read succeed only if the upgrade
        // made one.
        long id = db.insertReminder("check the old grow", false, -1L, 1000L);
        assertEquals("check the old grow", db.getReminder(id).get(0).getReminderText());
    }
}
