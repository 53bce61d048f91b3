/*
 * Handles a repeating alarm by showing a study notification for the word named in the alarm's
 * extras, if pushes are enabled for today's weekday, and then scheduling itself again for
 * tomorrow. Each alarm carries a notif_id, where 1 to 4 select stored times, and a word_id. The
 * same extras map feeds both the notification and the next alarm, with word_id replaced by a
 * random value. Rescheduling runs whether or not a notification was shown, so a disabled weekday
 * skips only that day.
 */
package com.pelmera.etsvoca2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import kr.co.lorrelin.database.AppPaths;
import kr.co.lorrelin.database.WordDatabase;
import kr.co.lorrelin.database.WordItem;
import kr.co.lorrelin.helper.AlarmHelper;
import kr.co.lorrelin.helper.NotificationHelper;
import kr.co.lorrelin.helper.PrefsHelper;

public class NotificationReceiver extends BroadcastReceiver {
	public NotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every extra is read as a String, which is why notif_id and word_id are parsed with
		// Integer.parseInt below.
		HashMap<String, Object> dict = new HashMap<String, Object>();
		for (String key : intent.getExtras().keySet()) {
			dict.put(key, intent.getStringExtra(key));
		}
		
		// Sets up the app's paths before WordDatabase is used in this process.
		AppPaths.initPaths(context);
		
		WordItem word = WordDatabase.getInstance(context).getWord(Integer.parseInt((String) dict.get("word_id")));

		Calendar nextTime = Calendar.getInstance();
		// Each weekday has its own preference: Monday uses push_day1_key through Saturday with
		// push_day6_key, and Sunday uses push_day7_key. All of them default to off.
		switch (nextTime.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			if (PrefsHelper.getBoolean(context, "push_day7_key", false)) {
				// The notification uses notif_id as its id, the word and its first meaning as its
				// text, and the current time as its timestamp, and it receives the extras map.
				NotificationHelper.show(context, PushStudyActivity.class, Integer.parseInt((String) dict.get("notif_id")), R.drawable.app_icon_2017_ets_voca, "Push 어휘학습", word.getWord(), word.getMeaning1(), nextTime.getTimeInMillis(), dict);
			}
			break;
		case Calendar.MONDAY:
			if (PrefsHelper.getBoolean(context, "push_day1_key", false)) {
				NotificationHelper.show(context, PushStudyActivity.class, Integer.parseInt((String) dict.get("notif_id")), R.drawable.app_icon_2017_ets_voca, "Push 어휘학습", word.getWord(), word.getMeaning1(), nextTime.getTimeInMillis(), dict);
			}
			break;
		case Calendar.TUESDAY:
			if (PrefsHelper.getBoolean(context, "push_day2_key", false)) {
				NotificationHelper.show(context, PushStudyActivity.class, Integer.parseInt((String) dict.get("notif_id")), R.drawable.app_icon_2017_ets_voca, "Push 어휘학습", word.getWord(), word.getMeaning1(), nextTime.getTimeInMillis(), dict);
			}
			break;
		case Calendar.WEDNESDAY:
			if (PrefsHelper.getBoolean(context, "push_day3_key", false)) {
				NotificationHelper.show(context, PushStudyActivity.class, Integer.parseInt((String) dict.get("notif_id")), R.drawable.app_icon_2017_ets_voca, "Push 어휘학습", word.getWord(), word.getMeaning1(), nextTime.getTimeInMillis(), dict);
			}
			break;
		case Calendar.THURSDAY:
			if (PrefsHelper.getBoolean(context, "push_day4_key", false)) {
				NotificationHelper.show(context, PushStudyActivity.class, Integer.parseInt((String) dict.get("notif_id")), R.drawable.app_icon_2017_ets_voca, "Push 어휘학습", word.getWord(), word.getMeaning1(), nextTime.getTimeInMillis(), dict);
			}
			break;
		case Calendar.FRIDAY:
			if (PrefsHelper.getBoolean(context, "push_day5_key", false)) {
				NotificationHelper.show(context, PushStudyActivity.class, Integer.parseInt((String) dict.get("notif_id")), R.drawable.app_icon_2017_ets_voca, "Push 어휘학습", word.getWord(), word.getMeaning1(), nextTime.getTimeInMillis(), dict);
			}
			break;
		case Calendar.SATURDAY:
			if (PrefsHelper.getBoolean(context, "push_day6_key", false)) {
				NotificationHelper.show(context, PushStudyActivity.class, Integer.parseInt((String) dict.get("notif_id")), R.drawable.app_icon_2017_ets_voca, "Push 어휘학습", word.getWord(), word.getMeaning1(), nextTime.getTimeInMillis(), dict);
			}
			break;
		}

		// nextInt(1200) yields 0 to 1199, so the new word_id is 1 to 1200. It is stored as an
		// Integer, not a String.
		dict.put("word_id", new Random().nextInt(1200) + 1);

		// One day is added before the hour is set, so the next alarm falls tomorrow even when the
		// chosen time is still ahead today.
		nextTime.add(Calendar.DATE, 1);

		// Each notif_id from 1 to 4 has its own stored hour and minute, defaulting to 9:00; for
		// any other id the current hour and minute are kept.
		switch (Integer.parseInt((String) dict.get("notif_id"))) {
		case 1:
			nextTime.set(Calendar.HOUR_OF_DAY, PrefsHelper.getInt(context, "push_time1_hour_key", 9));
			nextTime.set(Calendar.MINUTE, PrefsHelper.getInt(context, "push_time1_minute_key", 0));
			break;
		case 2:
			nextTime.set(Calendar.HOUR_OF_DAY, PrefsHelper.getInt(context, "push_time2_hour_key", 9));
			nextTime.set(Calendar.MINUTE, PrefsHelper.getInt(context, "push_time2_minute_key", 0));
			break;
		case 3:
			nextTime.set(Calendar.HOUR_OF_DAY, PrefsHelper.getInt(context, "push_time3_hour_key", 9));
			nextTime.set(Calendar.MINUTE, PrefsHelper.getInt(context, "push_time3_minute_key", 0));
			break;
		case 4:
			nextTime.set(Calendar.HOUR_OF_DAY, PrefsHelper.getInt(context, "push_time4_hour_key", 9));
			nextTime.set(Calendar.MINUTE, PrefsHelper.getInt(context, "push_time4_minute_key", 0));
			break;
		}
		// Zeroing seconds and milliseconds puts the alarm exactly on the minute, e.g.
		// 09:00:00.000.
		nextTime.set(Calendar.SECOND, 0);
		nextTime.set(Calendar.MILLISECOND, 0);

		// Schedules the next run under the same notif_id, with the extras now carrying the new
		// word_id.
		AlarmHelper.setAlarm(context, NotificationReceiver.class, Integer.parseInt((String) dict.get("notif_id")), nextTime.getTimeInMillis(), dict);
	}
}
