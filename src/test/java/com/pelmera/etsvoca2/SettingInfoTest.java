/*
 * Drives SettingActivity and InfoActivity under Robolectric and checks their views against the
 * values stored through PrefsHelper. The first test toggles sound and touch, drags the time seek
 * bar, then confirms a reset that must clear study progress, saved words, scheduled alarms and
 * push prefs and restore the defaults. The second opens the screen over stored values and checks
 * that an unmoved touch and a declined reset leave them. The third reads the VIEW intents the info
 * buttons start.
 */
package com.pelmera.etsvoca2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.lorrelin.database.WordDatabase;
import kr.co.lorrelin.helper.AlarmHelper;
import kr.co.lorrelin.helper.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingInfoTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test; the default-state checks below, such as sound selected and time
        // 0, rely on starting from this reset.
        AppState.reset();
    }

    /** Sound, touch, reveal time, then reset. */
    @Test
    public void settingsToggleStoreAndReset() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View sound = activity.findViewById(R.id.btnSound);
        View touch = activity.findViewById(R.id.btnTouch);
        View menu3 = activity.findViewById(R.id.layoutMenu3);
        SeekBar seekBar = activity.findViewById(R.id.timeSeekbar);
        // With nothing stored, sound starts selected and the time row is shown.
        assertTrue(sound.isSelected());
        assertEquals(View.VISIBLE, menu3.getVisibility());

        sound.performClick();
        touch.performClick();
        assertFalse(PrefsHelper.getBoolean(activity, "setting_sound_key", true));
        assertTrue(PrefsHelper.getBoolean(activity, "setting_touch_key", false));
        // Selecting touch mode hides the time row; clicking touch again shows it again.
        assertEquals(View.GONE, menu3.getVisibility());
        touch.performClick();
        assertEquals(View.VISIBLE, menu3.getVisibility());

        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        // Progress 2000 arrives mid-drag, and the next check expects the key still unwritten (the
        // -1 fallback comes back).
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        assertEquals(-1f, PrefsHelper.getFloat(activity, "setting_time_key", -1f), 0f);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // Only onStopTrackingTouch stores the progress, so the 2000 set during the drag lands
        // here.
        assertEquals(2000f, PrefsHelper.getFloat(activity, "setting_time_key", 0f), 0f);

        WordDatabase db = WordDatabase.getInstance(activity);
        // One progress row and one saved word for the reset to remove, checked through hasProgress
        // and getSavedWords.
        db.insertProgress(1, 1, 1);
        db.updateSaved(1, 1, 1);
        PrefsHelper.putBoolean(activity, "push_setting_key", true);
        PrefsHelper.putBoolean(activity, "push_day3_key", true);
        // Four alarms, slots 1 to 4, each a minute ahead, so the AlarmManager check after the
        // reset can only pass if the reset cancels all of them.
        for (int slot = 1; slot <= 4; slot++) {
            HashMap<String, Object> extras = new HashMap<>();
            extras.put("notif_id", slot);
            extras.put("word_id", 1);
            AlarmHelper.setAlarm(activity, NotificationReceiver.class, slot, System.currentTimeMillis() + 60000, extras);
        }

        activity.findViewById(R.id.btnReset).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the reset posted to the main looper before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(db.hasProgress(1, 1));
        assertEquals(0, db.getSavedWords().size());
        assertTrue(shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertFalse(PrefsHelper.getBoolean(activity, "push_setting_key", true));
        assertFalse(PrefsHelper.getBoolean(activity, "push_day3_key", true));
        assertTrue(sound.isSelected());
        assertFalse(touch.isSelected());
        // The reset also moves the bar back to 0 and stores 0, not the -1 fallback.
        assertEquals(0, seekBar.getProgress());
        assertEquals(0f, PrefsHelper.getFloat(activity, "setting_time_key", -1f), 0f);
    }

    /** Stored settings show on opening (touch mode hides the time row); a touch that moves nothing and a declined reset keep them. */
    @Test
    public void storedSettingsShowAndResetCanBeDeclined() {
        Context app = RuntimeEnvironment.getApplication();
        PrefsHelper.putBoolean(app, "setting_sound_key", false);
        PrefsHelper.putBoolean(app, "setting_touch_key", true);
        PrefsHelper.putFloat(app, "setting_time_key", 2500f);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.btnSound).isSelected());
        assertTrue(activity.findViewById(R.id.btnTouch).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutMenu3).getVisibility());
        SeekBar seekBar = activity.findViewById(R.id.timeSeekbar);
        // The stored 2500 becomes the bar's progress on opening.
        assertEquals(2500, seekBar.getProgress());
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // A start and stop with no move still stores, writing back the unchanged 2500.
        assertEquals(2500f, PrefsHelper.getFloat(app, "setting_time_key", 0f), 0f);

        activity.findViewById(R.id.btnReset).performClick();
        // The negative button declines, so touch mode and 2500 must survive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsHelper.getBoolean(app, "setting_touch_key", false));
        assertEquals(2500f, PrefsHelper.getFloat(app, "setting_time_key", 0f), 0f);
    }

    /** The logo and home button open the website, the inquiry button the inquiry page. */
    @Test
    public void infoButtonsOpenPages() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        activity.findViewById(R.id.img_ybm).performClick();
        Intent logo = shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.btnYbmhome).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.btnYbmemail).performClick();
        Intent inquiry = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, logo.getAction());
        assertEquals("http://www.publisher.example", logo.getDataString());
        // Logo and home button lead to the same address.
        assertEquals(logo.getDataString(), home.getDataString());
        assertEquals(Intent.ACTION_VIEW, inquiry.getAction());
        assertEquals("https://www.publisher.example/reader/oneWrite.asp", inquiry.getDataString());
    }
}
