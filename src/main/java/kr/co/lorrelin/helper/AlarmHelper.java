/*
 * Schedules and cancels one-shot wake-up broadcasts to a receiver class. setAlarm and cancelAlarm
 * both build their PendingIntent through pendingIntent, so the same receiver and id name the same
 * alarm, and setting an id again replaces the earlier alarm and, through FLAG_UPDATE_CURRENT, its
 * extras.
 */
package kr.co.lorrelin.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Broadcast alarms to a receiver class, one per id (the PendingIntent's request code).
 */
public class AlarmHelper {

	/**
	 * Extras take no part in PendingIntent matching, so the extras-free intent built for
	 * cancelAlarm still finds an alarm set with extras.
	 */
	private static PendingIntent pendingIntent(Context context, Class<?> receiver, int id, HashMap<String, Object> extras) {
		Intent intent = new Intent(context, receiver);
		if (extras != null) {
			// The receiver reads every extra with getStringExtra, so each value goes in as text.
			for (Map.Entry<String, Object> entry : extras.entrySet()) {
				intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void setAlarm(Context context, Class<?> receiver, int id, long triggerAtMillis, HashMap<String, Object> extras) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// triggerAtMillis is wall-clock time in milliseconds, as from System.currentTimeMillis();
		// RTC_WAKEUP wakes the device for it.
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent(context, receiver, id, extras));
	}

	public static void cancelAlarm(Context context, Class<?> receiver, int id) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = pendingIntent(context, receiver, id, null);
		alarmManager.cancel(operation);
		operation.cancel();
	}
}
