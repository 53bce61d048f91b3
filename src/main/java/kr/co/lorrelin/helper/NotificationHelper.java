/*
 * Builds and posts a notification whose tap opens the given activity, with every extra passed as a
 * string. The same id serves as the notification id and the PendingIntent request code. Showing an
 * id again therefore replaces both the notification and the extras of its tap intent.
 */
package kr.co.lorrelin.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts a notification that opens an activity with the given extras, as text.
 */
public class NotificationHelper {

	public static void show(Context context, Class<?> activity, int id, int icon, String title, String text,
			String subText, long when, HashMap<String, Object> extras) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// extras is iterated without a null check, so callers pass a map, empty when there are
		// none.
		for (Map.Entry<String, Object> entry : extras.entrySet()) {
			intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The app's one channel, made at start.
			List<NotificationChannel> channels = manager.getNotificationChannels();
			// From API 26 a notification is posted to a channel; the first channel found is used,
			// and with none the channel id is null.
			builder = new Notification.Builder(context, channels.isEmpty() ? null : channels.get(0).getId());
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setSubText(subText)
				.setWhen(when)
				.setAutoCancel(true)
				.setContentIntent(contentIntent);

		manager.notify(id, builder.build());
	}
}
