package com.bratetra.plus.studios.grow.journal.database;

/**
 * One row of the reminders table. futureTime is when the alarm fires next, in milliseconds, and
 * interval is how far a repeating reminder moves on after it fires.
 */
public class ReminderType {

	private int reminderId;

	private String reminderText;

	private long futureTime;

	private long interval;

	private boolean repeating;

	public int getReminderId() {
		return reminderId;
	}

	public void setReminderId(int reminderId) {
		this.reminderId = reminderId;
	}

	public String getReminderText() {
		return reminderText;
	}

	public void setReminderText(String reminderText) {
		this.reminderText = reminderText;
	}

	public long getFutureTime() {
		return futureTime;
	}

	public void setFutureTime(long futureTime) {
		this.futureTime = futureTime;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public boolean isRepeating() {
		return repeating;
	}

	public void setRepeating(boolean repeating) {
		this.repeating = repeating;
	}
}
