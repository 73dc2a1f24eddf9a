/*
 * Handles two broadcasts: a reminder alarm going off and the device finishing boot. For the
 * reminder action, it reads the reminder id from the extras, loads that reminder, posts a
 * notification keyed by the id and plays the default notification sound. It then updates the
 * reminder if it repeats or deletes it if not. On boot it reads every stored reminder and passes
 * each one's future time, text and id to UIManager.setAlarm. Any other action has no effect.
 */
package com.bratetra.plus.studios.grow.journal.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.bratetra.plus.studios.grow.journal.NewMainActivity;
import com.bratetra.plus.studios.grow.journal.R;
import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.database.ReminderType;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A new helper is built for each broadcast, and both branches read and write reminders
        // through it.
        DatabaseOpenHelper sqliteHelper = new DatabaseOpenHelper(context);
        // Displays reminder
        if (action.equals("com.bratetra.plus.studios.receive.notification")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getLong returns 0 when the key is absent, so a missing extra looks up reminder
                // 0.
                long reminder_id = bundle.getLong("reminder_id");
                ArrayList<ReminderType> reminders = sqliteHelper.getReminder(reminder_id);
                // An empty result means no notification and no database change; when several rows
                // come back, only the first is used.
                if (reminders.size() > 0) {
                    ReminderType reminder = reminders.get(0);
                    String reminderText = reminder.getReminderText();

                    Notification.Builder notification = new Notification.Builder(context).setContentTitle(
                            "Reminder");
                    // Null or empty text falls back to the generic message.
                    if (null != reminderText && reminderText.length() > 0) {
                        notification.setContentText(reminderText);
                    } else {
                        notification.setContentText("Grow journal reminder!");
                    }
                    notification.setSmallIcon(R.drawable.ic_launcher);
                    // Auto-cancel removes the notification once the user taps it.
                    notification.setAutoCancel(true);
                    // Tapping the notification opens the main screen.
                    Intent acIntent = new Intent(context,NewMainActivity.class);

                    // The reminder id, cast to int, is the request code, so each reminder gets its
                    // own PendingIntent, and FLAG_CANCEL_CURRENT replaces an earlier one with the
                    // same code. The cast keeps only the low 32 bits, so ids 1 and 4294967297
                    // share a code.
                    PendingIntent pi = PendingIntent.getActivity(context, (int) reminder_id, acIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    notification.setContentIntent(pi);

                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The same int id is the notification id, so when a reminder fires again its
                    // new notification replaces the one still showing.
                    notificationManager.notify((int) reminder_id, notification.build());
                    // The notification is already posted, so an exception while finding or playing
                    // the sound is swallowed without affecting it.
                    try {
                        Uri notificationUri =
                                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone ringtone = RingtoneManager.getRingtone(context, notificationUri);
                        ringtone.play();
                    } catch (Exception e) {
                        // Sound is optional; failures are ignored
                    }
                    if (reminder.isRepeating()) {
                        sqliteHelper.updateRepeatingReminder(reminder);
                    } else {
                        sqliteHelper.deleteReminder(reminder);
                    }
                }
            }
        }
        // Sets all the reminders on Device Boot
        else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            ArrayList<ReminderType> reminders = sqliteHelper.getReminders();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // One Calendar and one Intent are reused across the loop, and the calendar is set to
            // each reminder's future time before setAlarm is called.
            Calendar cal = Calendar.getInstance();
            Intent reminderIntent = UIManager.INSTANCE.getReminderIntent(context);
            for (ReminderType reminder : reminders) {
                cal.setTimeInMillis(reminder.getFutureTime());
                // The two calls differ only in the repeating flag they pass to setAlarm.
                if (reminder.isRepeating()) {
                    UIManager.INSTANCE.setAlarm(true, context, am, reminderIntent, cal,
                            sqliteHelper, reminder.getReminderText(), reminder.getReminderId());
                } else {
                    UIManager.INSTANCE.setAlarm(false, context, am, reminderIntent, cal,
                            sqliteHelper, reminder.getReminderText(), reminder.getReminderId());
                }
            }
        }
    }

}
