/*
 * Tests reminders end to end: adding them from the Scheduler tab through the reminder screen, and
 * the receiver's handling of alarm and boot broadcasts. The application context is the one the app
 * uses, so Robolectric's shadows of the alarm and notification services show what the app
 * scheduled and posted. Reminders are checked in the database and against the scheduled alarms
 * side by side. openReminderScreen must run on a started main screen, because it turns to the
 * Scheduler page before pressing add.
 */
package com.bratetra.plus.studios.grow.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.bratetra.plus.studios.grow.journal.database.ReminderType;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

/**
 * Jobs 9 to 11: the Scheduler tab, ReminderActivity and ReminderReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * One week in milliseconds, 7 × 86,400,000 = 604,800,000, the interval weekly reminders use.
     */
    private static final long WEEK = AlarmManager.INTERVAL_DAY * 7;

    private final AppDriver app = new AppDriver().notFirstRun();
    /**
     * The application context, whose services are the ones the app's code reaches.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private ReminderActivity openReminderScreen(NewMainActivity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.new_activity_main_viewpager)).setCurrentItem(1, false);
        app.idle();
        main.findViewById(R.id.scheduler_fragment_add).performClick();
        return (ReminderActivity) app.followStarted(main);
    }

    private void pickTime(ReminderActivity screen, int hour, int minute) {
        TimePicker time = (TimePicker) screen.findViewById(R.id.select_time);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
    }

    /**
     * Calendar months start at 0, so at(2030, 4, 10, 9, 30) is 10 May 2030 at 09:30 local time.
     * Seconds and milliseconds are zeroed so the value can be compared exactly.
     */
    private long at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, hour, minute, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    @Test
    public void schedulerTabListsRemindersSoonestFirstAndAddsAOneTimeReminder() throws Exception {
        NewMainActivity main = app.startMain();
        ListView list = (ListView) main.findViewById(R.id.scheduler_fragment_list);
        assertEquals(0, list.getCount());

        // The 20th is added before the 10th, so a list ordered soonest first differs from
        // insertion order.
        for (int day : new int[] {20, 10}) {
            ReminderActivity screen = openReminderScreen(main);
            ((EditText) screen.findViewById(R.id.reminder_text)).setText("Water on the " + day + "th");
            ((DatePicker) screen.findViewById(R.id.select_date)).updateDate(2030, 4, day);
            pickTime(screen, 9, 30);
            screen.findViewById(R.id.save_reminder).performClick();
            assertTrue(screen.isFinishing());
            app.comeBack(main);
        }

        List<ReminderType> reminders = app.db().getReminders();
        assertEquals(2, reminders.size());
        assertFalse(reminders.get(0).isRepeating());
        // getReminders lists the 10th first, so it is ordered by time. Dividing by 1000 and
        // multiplying back drops stray milliseconds, so 1,000,000,123 becomes 1,000,000,000.
        assertEquals(at(2030, 4, 10, 9, 30), reminders.get(0).getFutureTime() / 1000 * 1000);
        assertEquals(2, alarms().size());
        for (ScheduledAlarm alarm : alarms()) {
            // One-time reminders get alarms with no repeat interval.
            assertEquals(0, alarm.getIntervalMs());
        }

        list = (ListView) main.findViewById(R.id.scheduler_fragment_list);
        assertEquals(2, list.getCount());
        String first = (String) list.getItemAtPosition(0);
        assertTrue(first, first.startsWith("Water on the 10th\n"));
        assertTrue(first, first.endsWith("May 10 2030 09:30"));
        assertTrue(((String) list.getItemAtPosition(1)).startsWith("Water on the 20th\n"));
    }

    @Test
    public void repeatingReminderSwapsInTheWeekdaysAndSetsAWeeklyAlarmForEachTickedDay() throws Exception {
        ReminderActivity screen = openReminderScreen(app.startMain());
        ViewGroup parent = (ViewGroup) screen.findViewById(R.id.reminder_parent);
        DatePicker date = (DatePicker) screen.findViewById(R.id.select_date);
        // Remembers where the date picker sits so the swap can be checked at the same index.
        int index = parent.indexOfChild(date);
        CheckBox repeating = (CheckBox) screen.findViewById(R.id.repeating_checkbox);

        repeating.setChecked(true);
        // Ticking repeating removes the date picker and puts the weekday checkboxes' container in
        // its place.
        assertEquals(-1, parent.indexOfChild(date));
        assertSame(parent.getChildAt(index), screen.findViewById(R.id.monday_checkbox).getParent());
        repeating.setChecked(false);
        assertEquals(index, parent.indexOfChild(date));
        // Unticking restores the date picker and takes the weekday checkboxes out of the view
        // tree.
        assertNull(screen.findViewById(R.id.monday_checkbox));
        repeating.setChecked(true);

        ((CheckBox) screen.findViewById(R.id.monday_checkbox)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.thursday_checkbox)).setChecked(true);
        pickTime(screen, 7, 15);
        // Taken before saving, so each alarm must fall after now and at most one week later.
        long now = System.currentTimeMillis();
        screen.findViewById(R.id.save_reminder).performClick();

        List<ReminderType> reminders = app.db().getReminders();
        assertEquals(2, reminders.size());
        assertEquals(2, alarms().size());
        int[] days = new int[2];
        for (ScheduledAlarm alarm : alarms()) {
            assertEquals(WEEK, alarm.getIntervalMs());
            assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + WEEK);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(7, cal.get(Calendar.HOUR_OF_DAY));
            assertEquals(15, cal.get(Calendar.MINUTE));
            // Monday goes to slot 0 and any other day to slot 1, so the two checks below prove
            // there is one Monday alarm and one Thursday alarm.
            days[cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? 0 : 1] = cal.get(Calendar.DAY_OF_WEEK);
        }
        assertEquals(Calendar.MONDAY, days[0]);
        assertEquals(Calendar.THURSDAY, days[1]);
        for (ReminderType reminder : reminders) {
            assertTrue(reminder.isRepeating());
            assertEquals(WEEK, reminder.getInterval());
        }
    }

    @Test
    public void alarmNotifiesThenDeletesAOneTimeReminderOrMovesARepeatingOneAWeekOn() throws Exception {
        long later = System.currentTimeMillis() + 3600000;
        // A one-time reminder has -1 as its interval and empty text, which tests the fallback
        // notification text.
        long once = app.db().insertReminder("", false, -1L, later);
        long weekly = app.db().insertReminder("Feed the tomatoes", true, WEEK, later);

        Intent alarm = UIManager.INSTANCE.getReminderIntent(context);
        alarm.putExtra(UIManager.REMINDER_ID, once);
        // The reminder intent carrying the id is broadcast, and idling lets the receiver run.
        context.sendBroadcast(alarm);
        app.idle();
        assertEquals(1, notifications().size());
        // A reminder with empty text is announced as Grow journal reminder!
        assertEquals("Grow journal reminder!",
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A one-time reminder is deleted once it has fired.
        assertTrue(app.db().getReminder(once).isEmpty());

        alarm.putExtra(UIManager.REMINDER_ID, weekly);
        context.sendBroadcast(alarm);
        app.idle();
        assertEquals(2, notifications().size());
        assertEquals("Feed the tomatoes", shadowOf(notifications().get(1)).getContentText().toString());
        // A weekly reminder is moved exactly one interval on, rather than to the current time plus
        // a week.
        assertEquals(later + WEEK, app.db().getReminder(weekly).get(0).getFutureTime());
    }

    @Test
    public void bootSetsEveryStoredReminderAgainAndKeepsWeeklyOnesRepeating() {
        long later = System.currentTimeMillis() + 3600000;
        app.db().insertReminder("once", false, -1L, later);
        // The weekly reminder is due 1000 ms later, so the two alarms can be told apart by trigger
        // time.
        app.db().insertReminder("weekly", true, WEEK, later + 1000);

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setPackage(context.getPackageName()));
        app.idle();

        assertEquals(2, alarms().size());
        for (ScheduledAlarm alarm : alarms()) {
            // The alarm due at later is the one-time reminder and must not repeat; the other must
            // keep its weekly interval.
            assertEquals(alarm.getTriggerAtMs() == later ? 0 : WEEK, alarm.getIntervalMs());
        }
    }
}
