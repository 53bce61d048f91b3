/*
 * Drives the daily word push from one alarm firing to the next. A fired alarm runs
 * NotificationReceiver, which posts the word only when today's weekday is switched on. In both
 * cases tested, the receiver schedules the following day at the saved push_time2 hour and minute.
 * Alarms go through Robolectric's AlarmManager shadow, so firing is manual.
 */
package com.pelmera.etsvoca2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import kr.co.lorrelin.helper.AlarmHelper;
import kr.co.lorrelin.helper.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DailyPushTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notifications = app.getSystemService(NotificationManager.class);
    }

    /** Today's push_day key: Monday is push_day1_key, Sunday push_day7_key. */
    private static String todayKey() {
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 and Saturday as 7, so the shift makes Monday 1: Monday 2
        // gives 7 % 7 + 1 = 1, Saturday 7 gives 12 % 7 + 1 = 6, Sunday 1 gives 6 % 7 + 1 = 7.
        return "push_day" + ((dow + 5) % 7 + 1) + "_key";
    }

    /** Fires an alarm and gives the one it leaves scheduled. */
    private ScheduledAlarm fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // Idling the main looper lets the broadcast run the receiver before the new schedule is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return alarms.peekNextScheduledAlarm();
    }

    /** An alarm on an enabled weekday posts the word; the next day's alarm follows. */
    @Test
    public void alarmPostsWordAndSetsNextDay() {
        PrefsHelper.putBoolean(app, todayKey(), true);
        PrefsHelper.putInt(app, "push_time2_hour_key", 21);
        PrefsHelper.putInt(app, "push_time2_minute_key", 30);
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("notif_id", "2");
        extras.put("word_id", "5");
        // Due at once; id 2 is also the notification id read back below.
        AlarmHelper.setAlarm(app, NotificationReceiver.class, 2, System.currentTimeMillis(), extras);

        ScheduledAlarm next = fire(alarms.peekNextScheduledAlarm());
        Notification n = shadowOf(notifications).getNotification(2);
        assertEquals("word5", shadowOf(n).getContentText().toString());
        assertEquals("뜻 5", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushStudyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("5", open.getStringExtra("word_id"));

        // Tomorrow at 21:30:00.000, from the saved hour and minute: a run at 10:00 on a Monday
        // expects Tuesday 21:30.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 21);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // One alarm means the fired one was replaced, not left beside the new one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(c.getTimeInMillis(), next.triggerAtTime);
        assertEquals("2", shadowOf(next.operation).getSavedIntent().getStringExtra("notif_id"));

        // With every other weekday on and today's off, nothing is posted, and the chain goes on.
        for (int day = 1; day <= 7; day++) {
            PrefsHelper.putBoolean(app, "push_day" + day + "_key", true);
        }
        // Only today off: had the receiver ignored the flags or read another day's key, a
        // notification would appear.
        PrefsHelper.putBoolean(app, todayKey(), false);
        notifications.cancelAll();
        ScheduledAlarm after = fire(next);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(c.getTimeInMillis(), after.triggerAtTime);
    }
}
