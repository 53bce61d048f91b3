/*
 * Drives PushSettingActivity under Robolectric and reads back what it schedules from the shadow
 * AlarmManager. Each alarm's PendingIntent wraps an intent whose "notif_id" extra names its slot,
 * which alarm() uses to find one slot's alarm. next() computes the trigger time the activity is
 * expected to choose. Notification-listener access is granted by writing the secure setting
 * directly; without it, turning push on only sends the user to the system settings. Slot times,
 * weekdays, word count and the on flag are stored through PrefsHelper, and each change is checked
 * to reschedule or cancel alarms to match.
 */
package com.pelmera.etsvoca2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import kr.co.lorrelin.helper.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class PushSettingTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private PushSettingActivity activity;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    private void start() {
        // A fresh activity is built on each call, so stored preferences are read again on
        // creation.
        activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
    }

    private void grantAccess() {
        // Adds this app's NotificationReceiver to the secure listener setting, so access counts as
        // granted from here on.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationReceiver.class.getName());
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** The alarm of a slot, or null. */
    private ScheduledAlarm alarm(int slot) {
        for (ScheduledAlarm a : alarms()) {
            // getSavedIntent recovers the intent wrapped in the alarm's PendingIntent.
            Intent intent = shadowOf(a.operation).getSavedIntent();
            // notif_id is a string extra, so the slot is compared as text. Calling equals on the
            // slot string keeps an absent extra from throwing.
            if (String.valueOf(slot).equals(intent.getStringExtra("notif_id"))) {
                return a;
            }
        }
        return null;
    }

    /** The next time of day hour:minute strictly after now, on the minute. */
    static long next(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as passed. At 08:59 next(9, 0) is today's 09:00; at 09:00:30
        // it is tomorrow's.
        if (c.getTimeInMillis() <= now) {
            c.add(Calendar.DATE, 1);
        }
        return c.getTimeInMillis();
    }

    private void click(int id) {
        Ui.click(activity.findViewById(id));
    }

    private String text(int id) {
        return Ui.text(activity, id);
    }

    /** Access, toggle, count, weekdays, a picked time, turning off and on again at count 1. */
    @Test
    public void pushSettingsScheduleAndCancelAlarms() {
        start();
        click(R.id.btnPushSet);
        // Without access, confirming the prompt opens the listener settings and leaves push off
        // with no alarms.
        Ui.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.findViewById(R.id.btnPushSet).isSelected());
        assertTrue(alarms().isEmpty());

        grantAccess();
        click(R.id.btnPushSet);
        assertTrue(activity.findViewById(R.id.btnPushSet).isSelected());
        assertTrue(PrefsHelper.getBoolean(activity, "push_setting_key", false));
        // After a reset there are four alarms, one per slot, each at the 9:00 default.
        assertEquals(4, alarms().size());
        for (int slot = 1; slot <= 4; slot++) {
            ScheduledAlarm a = alarm(slot);
            assertEquals(AlarmManager.RTC_WAKEUP, a.type);
            assertEquals(next(9, 0), a.triggerAtTime);
            Intent intent = shadowOf(a.operation).getSavedIntent();
            assertEquals(NotificationReceiver.class.getName(), intent.getComponent().getClassName());
            int wordId = Integer.parseInt(intent.getStringExtra("word_id"));
            // word_id is a string holding a number from 1 to 1200.
            assertTrue(wordId >= 1 && wordId <= 1200);
        }

        click(R.id.btnTimeSet2);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Picking 21:30 moves only slot 2; the total stays at four alarms.
        picker.updateTime(21, 30);
        Ui.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // 21:30 is shown as 오후 09:30: a twelve-hour clock with a zero-padded hour.
        assertEquals("오후 09:30", text(R.id.txtTime2));
        assertEquals(next(21, 30), alarm(2).triggerAtTime);
        assertEquals(4, alarms().size());

        click(R.id.btnDay);
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        // Items 0 and 2 are stored as push_day1_key and push_day3_key and read back as 월 and 수.
        shadowOf(days).clickOnItem(0);
        shadowOf(days).clickOnItem(2);
        assertTrue(PrefsHelper.getBoolean(activity, "push_day1_key", false));
        assertTrue(PrefsHelper.getBoolean(activity, "push_day3_key", false));
        assertEquals("월 수", text(R.id.txtDay).trim());

        click(R.id.btnWordCount);
        // Item 0 is a count of 1, so alarms drop to slot 1 only and the time rows for slots 2 to 4
        // are hidden.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, alarms().size());
        assertNotNull(alarm(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnTimeSet1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnTimeSet2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnTimeSet4).getVisibility());
        assertEquals("1 개", text(R.id.txtCount));

        // Turning push off cancels every alarm; turning it on again schedules only as many as the
        // stored count.
        click(R.id.btnPushSet);
        assertFalse(activity.findViewById(R.id.btnPushSet).isSelected());
        assertTrue(alarms().isEmpty());
        click(R.id.btnPushSet);
        assertEquals(1, alarms().size());
        assertNotNull(alarm(1));
    }

    /**
     * Without access a stored push shows off; with it, the current minute counts as passed, a
     * time two minutes on is today's, noon reads 오후 12, and count 2 keeps alarms and rows 1-2.
     */
    @Test
    public void storedTimesAccessAndCountTwo() {
        Calendar now = Calendar.getInstance();
        // Slot 1 gets the current minute and slot 2 the minute two ahead; slot 3 is fixed at
        // 12:05.
        PrefsHelper.putInt(app, "push_time1_hour_key", now.get(Calendar.HOUR_OF_DAY));
        PrefsHelper.putInt(app, "push_time1_minute_key", now.get(Calendar.MINUTE));
        now.add(Calendar.MINUTE, 2);
        PrefsHelper.putInt(app, "push_time2_hour_key", now.get(Calendar.HOUR_OF_DAY));
        PrefsHelper.putInt(app, "push_time2_minute_key", now.get(Calendar.MINUTE));
        PrefsHelper.putInt(app, "push_time3_hour_key", 12);
        PrefsHelper.putInt(app, "push_time3_minute_key", 5);
        // Push is stored as on while access is still missing.
        PrefsHelper.putBoolean(app, "push_setting_key", true);
        start();
        assertFalse(activity.findViewById(R.id.btnPushSet).isSelected());
        // Without access the stored flag is cleared on start, not only shown as off.
        assertFalse(PrefsHelper.getBoolean(activity, "push_setting_key", true));

        grantAccess();
        // The flag is stored again because the first start cleared it.
        PrefsHelper.putBoolean(activity, "push_setting_key", true);
        start();
        assertTrue(activity.findViewById(R.id.btnPushSet).isSelected());
        // 12:05 is shown as 오후 12:05: noon counts as afternoon and its hour is 12, not 00.
        assertEquals("오후 12:05", text(R.id.txtTime3));
        // Off then on reschedules every slot from the stored times.
        click(R.id.btnPushSet);
        click(R.id.btnPushSet);
        long first = alarm(1).triggerAtTime;
        long second = alarm(2).triggerAtTime;
        Calendar today = Calendar.getInstance();
        // Slot 1's minute has already begun, so its alarm is tomorrow's.
        assertEquals(next(today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE)), first);
        assertEquals(next(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)), second);
        // Slot 1 is over 23 h away, while slot 2 is at most two minutes plus the elapsed seconds
        // away, under 3 min.
        assertTrue(first - System.currentTimeMillis() > 23 * 3600 * 1000L);
        assertTrue(second - System.currentTimeMillis() < 3 * 60 * 1000L);

        click(R.id.btnWordCount);
        // Item 1 is a count of 2. Alarms for slots 1 and 2 remain, slot 2's time is unchanged, and
        // the rows from slot 3 on are hidden.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, alarms().size());
        assertEquals(second, alarm(2).triggerAtTime);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnTimeSet2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnTimeSet3).getVisibility());
    }
}
