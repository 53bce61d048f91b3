/*
 * Settings screen that loads sound, touch and study-time values from PrefsHelper into two toggle
 * buttons and a seek bar, and writes each change back as it happens. Each button's selected state
 * mirrors its boolean preference, and turning touch mode on hides layoutMenu3. The reset button
 * asks for confirmation in a dialog that can't be cancelled, then clears study progress, cancels
 * alarms and writes default preferences. After that it reloads the widgets from the stored values.
 */
package com.pelmera.etsvoca2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import kr.co.lorrelin.helper.AlarmHelper;
import kr.co.lorrelin.helper.PrefsHelper;
import kr.co.lorrelin.helper.StatusBarHelper;
import kr.co.lorrelin.database.WordDatabase;

public class SettingActivity extends Activity {

	Context context;

	/**
	 * Taken from the bar when a touch starts, then set by user drags, and saved when the touch is
	 * released.
	 */
	private int selectedTime;
	private Button btnSound, btnTouch, btnReset;
	private SeekBar seekBar;
	private RelativeLayout layoutMenu3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		context = this;
		StatusBarHelper.setColor(this, Color.parseColor("#0288d1"));

		btnSound	= (Button) findViewById(R.id.btnSound);
		btnTouch	= (Button) findViewById(R.id.btnTouch);
		btnReset	= (Button) findViewById(R.id.btnReset);

		// The bar's progress is stored as a float under setting_time_key and truncated to an int
		// when loaded; the default 0 applies until a value has been saved.
		seekBar			= (SeekBar) findViewById(R.id.timeSeekbar);
		layoutMenu3		= (RelativeLayout) findViewById(R.id.layoutMenu3);

		// 버튼 초기화
		btnSound.setSelected(PrefsHelper.getBoolean(context, "setting_sound_key", true));
		boolean isTouch = PrefsHelper.getBoolean(context, "setting_touch_key", false);
		btnTouch.setSelected(isTouch);
		// Touch mode on hides the extra menu; touch mode off shows it.
		setMenuVisible(!isTouch);

		// 시간 초기화
		seekBar.setProgress((int) PrefsHelper.getFloat(context, "setting_time_key", 0));
		// Besides the bar's value at the start of a touch, only changes with fromUser set reach
		// selectedTime, so a touch that moves nothing saves the value shown.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saved only on release, so a drag writes one value instead of one per step.
				PrefsHelper.putFloat(context, "setting_time_key", selectedTime);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				selectedTime = seekBar.getProgress();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					selectedTime = progress;
				}
			}
		});

		btnSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state is toggled first and then read back, so the saved value
				// always matches what the button shows.
				btnSound.setSelected(!btnSound.isSelected());
				PrefsHelper.putBoolean(context, "setting_sound_key", btnSound.isSelected());
			}
		});

		btnTouch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new value is computed once and used for the button, the menu and the stored
				// key, so all three agree.
				boolean isTouch = !btnTouch.isSelected();
				btnTouch.setSelected(isTouch);
				setMenuVisible(!isTouch);
				PrefsHelper.putBoolean(context, "setting_touch_key", isTouch);
			}
		});

		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("초기화하시겠습니까?");
				// With cancelling turned off, the dialog closes only through one of its two
				// buttons.
				builder.setCancelable(false);

				builder.setPositiveButton("예", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears progress first, then cancels the NotificationReceiver alarms with
						// request codes 1 to 4, then writes defaults: the push switch and all
						// seven day flags become false, and sound, touch and time get the same
						// values the getters fall back to.
						WordDatabase.getInstance(context).resetProgress(); //data 초기화
						
						// 알람 취소
						AlarmHelper.cancelAlarm(context, NotificationReceiver.class, 1);
						AlarmHelper.cancelAlarm(context, NotificationReceiver.class, 2);
						AlarmHelper.cancelAlarm(context, NotificationReceiver.class, 3);
						AlarmHelper.cancelAlarm(context, NotificationReceiver.class, 4);

						// 설정 초기화
						PrefsHelper.putBoolean(context, "push_setting_key", 	false);
						PrefsHelper.putBoolean(context, "push_day1_key", 		false);
						PrefsHelper.putBoolean(context, "push_day2_key", 		false);
						PrefsHelper.putBoolean(context, "push_day3_key", 		false);
						PrefsHelper.putBoolean(context, "push_day4_key", 		false);
						PrefsHelper.putBoolean(context, "push_day5_key", 		false);
						PrefsHelper.putBoolean(context, "push_day6_key", 		false);
						PrefsHelper.putBoolean(context, "push_day7_key", 		false);
						PrefsHelper.putBoolean(context, "setting_sound_key", 	true);
						PrefsHelper.putBoolean(context, "setting_touch_key", 	false);
						PrefsHelper.putFloat(context,	"setting_time_key", 	0.0f);

						// The widgets are read back from the preferences just written, so they
						// show exactly what was stored; setProgress here is not from the user, so
						// selectedTime is left unchanged.
						btnSound.setSelected(PrefsHelper.getBoolean(context, "setting_sound_key", true));
						boolean isTouch = PrefsHelper.getBoolean(context, "setting_touch_key", false);
						btnTouch.setSelected(isTouch);
						setMenuVisible(!isTouch);
						seekBar.setProgress((int) PrefsHelper.getFloat(context, "setting_time_key", 0));
						
						Toast.makeText(context, "초기화 되었습니다.", Toast.LENGTH_SHORT).show();
					}
				});

				builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				builder.create().show();
			}
		});
	}

	////////////////////////////////////////////////////////////////////////////////////////////////

	private void setMenuVisible(boolean isVisible) {
		// GONE rather than INVISIBLE, so the hidden menu takes no layout space.
		layoutMenu3.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

}
