/*
 * Settings screen for push study notifications: an on/off toggle, how many pushes a day (1, 2 or
 * 4), which weekdays, and up to four times of day. Each choice is written to PrefsHelper as soon
 * as it is made, and alarms are set or cancelled through AlarmHelper for NotificationReceiver,
 * using the slot number 1 to 4 as the alarm id. "push_setting_key" gates all scheduling, and
 * "push_count_key" decides which slots are shown and scheduled. After each change, refreshViews
 * rebuilds every label from the stored values. A time edit goes through selectedTimeIndex, which
 * is set before the picker opens and read when it closes.
 */
package com.pelmera.etsvoca2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import kr.co.lorrelin.helper.AlarmHelper;
import kr.co.lorrelin.helper.PrefsHelper;
import kr.co.lorrelin.helper.StatusBarHelper;

/**
 * One onClick method handles every tappable row and the push button, switching on the view id.
 */
public class PushSettingActivity extends Activity implements View.OnClickListener {
    /**
     * The activity itself, assigned in onCreate before any PrefsHelper or AlarmHelper call uses
     * it.
     */
    Context context;

    private Button pushButton;

    // 1. 단어암기 개수
    private RelativeLayout wordCountLayout;
    private TextView countText;

    // 2. 요일
    private RelativeLayout dayLayout;
    private TextView dayText;

    // 3. 시간
    private RelativeLayout timeSet1Layout;
    private RelativeLayout timeSet2Layout;
    private RelativeLayout timeSet3Layout;
    private RelativeLayout timeSet4Layout;

    private TextView time1Text;
    private TextView time2Text;
    private TextView time3Text;
    private TextView time4Text;

    private TextView barText;

    /**
     * Holds the slot (1 to 4) whose row was tapped last, so the shared timeSetListener knows which
     * keys and label to update; it stays -1 until a time row is tapped.
     */
    private int selectedTimeIndex = -1;

    DialogInterface dialog = null;


    /**
     * A single listener is shared by all four time pickers, so it relies on onClick having set
     * selectedTimeIndex just before the picker opened.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            switch (selectedTimeIndex) {
                case 1:
                    time1Text.setText(formatTime(hourOfDay, minute));
                    PrefsHelper.putInt(context, "push_time1_hour_key", hourOfDay);
                    PrefsHelper.putInt(context, "push_time1_minute_key", minute);
                    break;
                case 2:
                    time2Text.setText(formatTime(hourOfDay, minute));
                    PrefsHelper.putInt(context, "push_time2_hour_key", hourOfDay);
                    PrefsHelper.putInt(context, "push_time2_minute_key", minute);
                    break;
                case 3:
                    time3Text.setText(formatTime(hourOfDay, minute));
                    PrefsHelper.putInt(context, "push_time3_hour_key", hourOfDay);
                    PrefsHelper.putInt(context, "push_time3_minute_key", minute);
                    break;
                case 4:
                    time4Text.setText(formatTime(hourOfDay, minute));
                    PrefsHelper.putInt(context, "push_time4_hour_key", hourOfDay);
                    PrefsHelper.putInt(context, "push_time4_minute_key", minute);
                    break;
                default:
                    break;
            }
            // Runs even when push is off; scheduleAlarm then returns at once, and applyPushSetting
            // later reads the saved time from prefs.
            scheduleAlarm(selectedTimeIndex, hourOfDay, minute);
        }
    };

    /**
     * Builds a 12-hour label with a Korean morning or afternoon prefix. For example, 12:05 gives
     * "오후 12:05", 18:30 gives "오후 06:30" and 9:00 gives "오전 09:00"; hour 0 falls into the last
     * branch and prints as "오전 00:mm".
     */
    private String formatTime(int hourOfDay, int minute) {

        if (hourOfDay == 12) {
            return String.format("오후 %02d:%02d", hourOfDay, minute);
        } else if (hourOfDay > 12) {
            return String.format("오후 %02d:%02d", hourOfDay - 12, minute);
        } else {
            return String.format("오전 %02d:%02d", hourOfDay, minute);
        }
    }

    /**
     * Registers the alarm for one slot at the next time hour:minute occurs. Any alarm already held
     * under the same slot id is cancelled first. The payload carries the slot number and a random
     * word id.
     */
    private void scheduleAlarm(int timeIdx, int hourOfDay, int minute) {

        // While push is off nothing is scheduled. This is why callers that turn push on must store
        // the flag before calling here.
        if (!PrefsHelper.getBoolean(context, "push_setting_key", false)) {
            return;
        }

        // Cancelling first means that moving a slot's time replaces its old alarm rather than
        // adding a second one.
        AlarmHelper.cancelAlarm(context, NotificationReceiver.class, timeIdx);

        // The current hour and minute are read before the same Calendar is moved to the target
        // time, because the comparison below needs both values.
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        // The target is built on today's date, with seconds and milliseconds zeroed so the alarm
        // fires exactly on the minute.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Log.d("wbt", "currentHour " + currentHour);
        Log.d("wbt", "hour " + hourOfDay);
        Log.d("wbt", "currentMinute " + currentMinute);
        Log.d("wbt", "minute " + minute);

        // 입력한 시간이 현재시간보다 작을 때 -> 입력한 시간에는 이미 알람이 울렸을 것. -> 따라서 다음 날 울리도록 수정
        if (currentHour > hourOfDay) {
            // Example: at 14:30, a slot at 9:00 has 14 > 9, so it fires tomorrow at 9:00.
            calendar.add(Calendar.DATE, 1);
        } else if (currentHour == hourOfDay && currentMinute >= minute) {
            // Example: at 14:30, a slot at 14:30 also moves to tomorrow, since the current seconds
            // are ignored; a slot at 14:45 stays today.
            calendar.add(Calendar.DATE, 1);
        }

        // Every value in the map is put in as a String, including the numeric slot id and word id.
        HashMap<String, Object> data = new HashMap<>();
        data.put("notif_id", String.valueOf(timeIdx));
        data.put("word_id", String.valueOf(randomWordId()));

        AlarmHelper.setAlarm(context, NotificationReceiver.class, timeIdx, calendar.getTimeInMillis(), data);
    }


    /**
     * The argument is the button's selected state before the tap. The button is flipped, so true
     * means push is being switched off and false means it is being switched on.
     */
    private void applyPushSetting(boolean enabled) {
        pushButton.setSelected(!enabled);

        // The new state must be stored before the scheduleAlarm calls below, because scheduleAlarm
        // reads this flag and would do nothing while it is still false.
        PrefsHelper.putBoolean(context, "push_setting_key", pushButton.isSelected());
        // Switching off cancels all four slots whatever the count is, so slots set under an
        // earlier count are cleared as well.
        if(enabled) {
            Log.d("wb","del");
            AlarmHelper.cancelAlarm(context, NotificationReceiver.class, 1);
            AlarmHelper.cancelAlarm(context, NotificationReceiver.class, 2);
            AlarmHelper.cancelAlarm(context, NotificationReceiver.class, 3);
            AlarmHelper.cancelAlarm(context, NotificationReceiver.class, 4);
        } else {
            // Only the slots of the stored count (1, 2 or 4) are set, the rows that show.
            int count = PrefsHelper.getInt(context, "push_count_key", 4);
            scheduleAlarm(1,
                    PrefsHelper.getInt(context, "push_time1_hour_key", 9),
                    PrefsHelper.getInt(context, "push_time1_minute_key", 0)
            );
            if (count >= 2) {
                scheduleAlarm(2,
                        PrefsHelper.getInt(context, "push_time2_hour_key", 9),
                        PrefsHelper.getInt(context, "push_time2_minute_key", 0)
                );
            }
            if (count >= 4) {
                scheduleAlarm(3,
                        PrefsHelper.getInt(context, "push_time3_hour_key", 9),
                        PrefsHelper.getInt(context, "push_time3_minute_key", 0)
                );
                scheduleAlarm(4,
                        PrefsHelper.getInt(context, "push_time4_hour_key", 9),
                        PrefsHelper.getInt(context, "push_time4_minute_key", 0)
                );
            }
        }
    }


    /**
     * Reports whether this app holds notification listener access, which is needed before push can
     * be turned on.
     */
    private boolean isNotificationListenerEnabled() {
        // Notification listener access exists only from API 18 (JELLY_BEAN_MR2); on older versions
        // the check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }

        // The secure setting lists enabled listener components joined by colons, or is null when
        // none are enabled. A substring match on the package name finds any of this app's
        // components.
        String strNotificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");

        String name = context.getPackageName();
        if (strNotificationListeners != null && strNotificationListeners.contains(name)) {
            return true;
        }
        return  false;
    }


    /**
     * The dialog cannot be dismissed by tapping outside it. The positive button opens the system
     * notification listener settings screen. Neither button changes the push toggle, so the user
     * has to tap it again after granting access.
     */
    private void showNotificationPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("알림 허용")
                .setMessage("알림 권한이 허용되지 않았습니다. 다음 화면으로 이동하여 ETS VOCA에 접근 권한을 허용해 주십시오.")
                .setCancelable(false)
                .setPositiveButton("이동", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton){
                        Intent intent =  new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton){
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }


    /**
     * Returns a value from 1 to 1200 inclusive, since nextInt(1200) yields 0 to 1199.
     */
    private int randomWordId() {
        return new Random().nextInt(1200) + 1;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        // Must be set before refreshViews and the listener check, since both read prefs through
        // it.
        context = this;

        StatusBarHelper.setColor(this, Color.parseColor("#0288d1"));
        pushButton = (Button) findViewById(R.id.btnPushSet);
        wordCountLayout = (RelativeLayout) findViewById(R.id.btnWordCount);
        dayLayout = (RelativeLayout) findViewById(R.id.btnDay);
        pushButton.setOnClickListener(this);
        wordCountLayout.setOnClickListener(this);
        dayLayout.setOnClickListener(this);

        timeSet1Layout = (RelativeLayout) findViewById(R.id.btnTimeSet1);
        timeSet2Layout = (RelativeLayout) findViewById(R.id.btnTimeSet2);
        timeSet3Layout = (RelativeLayout) findViewById(R.id.btnTimeSet3);
        timeSet4Layout = (RelativeLayout) findViewById(R.id.btnTimeSet4);
        timeSet1Layout.setOnClickListener(this);
        timeSet2Layout.setOnClickListener(this);
        timeSet3Layout.setOnClickListener(this);
        timeSet4Layout.setOnClickListener(this);

        countText = (TextView) findViewById(R.id.txtCount);
        barText = (TextView) findViewById(R.id.txtBar);
        time1Text = (TextView) findViewById(R.id.txtTime1);
        time2Text = (TextView) findViewById(R.id.txtTime2);
        time3Text = (TextView) findViewById(R.id.txtTime3);
        time4Text = (TextView) findViewById(R.id.txtTime4);
        dayText = (TextView) findViewById(R.id.txtDay);

        barText.setText(Html.fromHtml("<b>push 학습 시간 설정</b>"));

        // Labels and row visibility come from stored values, with defaults of 9:00 for each slot
        // and a count of 4 when nothing is stored.
        refreshViews();

        // Without listener access, push is forced off both on the button and in prefs, so the
        // screen never shows it on when it cannot work.
        if (!isNotificationListenerEnabled()) {
            pushButton.setSelected(false);
            PrefsHelper.putBoolean(context, "push_setting_key", false);
        } else {
            pushButton.setSelected(PrefsHelper.getBoolean(context, "push_setting_key", false));
        }
    }


    /**
     * Rebuilds all labels and row visibility from prefs. It is called from onCreate and after each
     * change in the count and day dialogs.
     */
    private void refreshViews() {
        time1Text.setText(formatTime(PrefsHelper.getInt(context, "push_time1_hour_key", 9),
                PrefsHelper.getInt(context, "push_time1_minute_key", 0)
        ));
        time2Text.setText(formatTime(PrefsHelper.getInt(context, "push_time2_hour_key", 9),
                PrefsHelper.getInt(context, "push_time2_minute_key", 0)
        ));
        time3Text.setText(formatTime(PrefsHelper.getInt(context, "push_time3_hour_key", 9),
                PrefsHelper.getInt(context, "push_time3_minute_key", 0)
        ));
        time4Text.setText(formatTime(PrefsHelper.getInt(context, "push_time4_hour_key", 9),
                PrefsHelper.getInt(context, "push_time4_minute_key", 0)
        ));

        countText.setText(PrefsHelper.getInt(context, "push_count_key", 4) + " 개");

        // Only as many time rows are shown as pushes per day. A stored count other than 1, 2 or 4
        // leaves visibility as it already is.
        switch (PrefsHelper.getInt(context, "push_count_key", 4)) {
            case 1:
                timeSet1Layout.setVisibility(View.VISIBLE);
                timeSet2Layout.setVisibility(View.GONE);
                timeSet3Layout.setVisibility(View.GONE);
                timeSet4Layout.setVisibility(View.GONE);
                break;
            case 2:
                timeSet1Layout.setVisibility(View.VISIBLE);
                timeSet2Layout.setVisibility(View.VISIBLE);
                timeSet3Layout.setVisibility(View.GONE);
                timeSet4Layout.setVisibility(View.GONE);
                break;
            case 4:
                timeSet1Layout.setVisibility(View.VISIBLE);
                timeSet2Layout.setVisibility(View.VISIBLE);
                timeSet3Layout.setVisibility(View.VISIBLE);
                timeSet4Layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // The weekday label is built in fixed Monday-to-Sunday order from day1 to day7, each
        // followed by a space; with no day chosen it stays empty.
        String textMon = "";



        if (PrefsHelper.getBoolean(context, "push_day1_key", false)) textMon = textMon + "월 ";
        if (PrefsHelper.getBoolean(context, "push_day2_key", false)) textMon = textMon + "화 ";
        if (PrefsHelper.getBoolean(context, "push_day3_key", false)) textMon = textMon + "수 ";
        if (PrefsHelper.getBoolean(context, "push_day4_key", false)) textMon = textMon + "목 ";
        if (PrefsHelper.getBoolean(context, "push_day5_key", false)) textMon = textMon + "금 ";
        if (PrefsHelper.getBoolean(context, "push_day6_key", false)) textMon = textMon + "토 ";
        if (PrefsHelper.getBoolean(context, "push_day7_key", false)) textMon = textMon + "일 ";
        dayText.setText(textMon);
    }

    @Override
    public void onClick(View v) {
        String[] items;
        AlertDialog.Builder builder;


        switch (v.getId()) {
            case R.id.btnPushSet: {
                // The pre-tap state decides the path. Turning on needs listener access and shows
                // the permission dialog without it, while turning off always goes straight
                // through.
                boolean b = pushButton.isSelected();
                if(!b && !isNotificationListenerEnabled()) {
                    showNotificationPermissionDialog();
                } else {
                    applyPushSetting(b);
                }
                return;
            }
            case R.id.btnWordCount: {
                items = new String[]{
                        "1개", "2개", "4개"
                };
                AlertDialog.Builder wordCountBuilder = new AlertDialog.Builder(this);
                wordCountBuilder.setView(getLayoutInflater().inflate(R.layout.push_count_dialog, null));
                wordCountBuilder.setTitle("하루 학습 단어 개수");
                // Maps the stored count to a radio index (1→0, 2→1, 4→2); any other value leaves
                // no option checked.
                int checkedIdx = -1;
                switch (PrefsHelper.getInt(context, "push_count_key", 4)) {
                    case 1:
                        checkedIdx = 0;
                        break;
                    case 2:
                        checkedIdx = 1;
                        break;
                    case 4:
                        checkedIdx = 2;
                        break;
                }

                // A choice applies at once and does not close the dialog. It stores the count,
                // schedules the slots now in use and cancels the others, then refreshes the rows.
                wordCountBuilder.setSingleChoiceItems(items, checkedIdx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                PrefsHelper.putInt(context, "push_count_key", 1);
                                scheduleAlarm(1,
                                        PrefsHelper.getInt(context, "push_time1_hour_key", 9),
                                        PrefsHelper.getInt(context, "push_time1_minute_key", 0)
                                );
                                // The cancels run whether push is on or off, while the
                                // scheduleAlarm calls above do nothing when it is off.
                                AlarmHelper.cancelAlarm(context, NotificationReceiver.class, 2);
                                AlarmHelper.cancelAlarm(context, NotificationReceiver.class, 3);
                                AlarmHelper.cancelAlarm(context, NotificationReceiver.class, 4);
                                break;
                            case 1:
                                PrefsHelper.putInt(context, "push_count_key", 2);
                                scheduleAlarm(1,
                                        PrefsHelper.getInt(context, "push_time1_hour_key", 9),
                                        PrefsHelper.getInt(context, "push_time1_minute_key", 0)
                                );
                                scheduleAlarm(2,
                                        PrefsHelper.getInt(context, "push_time2_hour_key", 9),
                                        PrefsHelper.getInt(context, "push_time2_minute_key", 0)
                                );
                                AlarmHelper.cancelAlarm(context, NotificationReceiver.class, 3);
                                AlarmHelper.cancelAlarm(context, NotificationReceiver.class, 4);
                                break;
                            case 2:
                                PrefsHelper.putInt(context, "push_count_key", 4);
                                scheduleAlarm(1,
                                        PrefsHelper.getInt(context, "push_time1_hour_key", 9),
                                        PrefsHelper.getInt(context, "push_time1_minute_key", 0)
                                );
                                scheduleAlarm(2,
                                        PrefsHelper.getInt(context, "push_time2_hour_key", 9),
                                        PrefsHelper.getInt(context, "push_time2_minute_key", 0)
                                );
                                scheduleAlarm(3,
                                        PrefsHelper.getInt(context, "push_time3_hour_key", 9),
                                        PrefsHelper.getInt(context, "push_time3_minute_key", 0)
                                );
                                scheduleAlarm(4,
                                        PrefsHelper.getInt(context, "push_time4_hour_key", 9),
                                        PrefsHelper.getInt(context, "push_time4_minute_key", 0)
                                );
                                break;
                            default:
                                break;
                        }
                        refreshViews();
                    }
                });
                builder = wordCountBuilder;
                break;
            }
            case R.id.btnDay: {
                items = new String[]{
                        "월", "화", "수", "목", "금", "토", "일"
                };
                // The checked states follow the same order as items, so index 0 to 6 maps to day1
                // to day7. The trailing comma is allowed in a Java array initializer and adds no
                // element.
                boolean[] checkedItems = new boolean[]{
                        PrefsHelper.getBoolean(context, "push_day1_key", false),
                        PrefsHelper.getBoolean(context, "push_day2_key", false),
                        PrefsHelper.getBoolean(context, "push_day3_key", false),
                        PrefsHelper.getBoolean(context, "push_day4_key", false),
                        PrefsHelper.getBoolean(context, "push_day5_key", false),
                        PrefsHelper.getBoolean(context, "push_day6_key", false),
                        PrefsHelper.getBoolean(context, "push_day7_key", false),

                };
                AlertDialog.Builder dayBuilder = new AlertDialog.Builder(this);
                dayBuilder.setView(getLayoutInflater().inflate(R.layout.push_count_dialog, null));
                dayBuilder.setTitle("Push 학습 요일");

                // Each tick or untick is stored immediately under its day key, with no confirm
                // button; the label refreshes after each one.
                dayBuilder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        switch (which) {
                            case 0:
                                PrefsHelper.putBoolean(context, "push_day1_key", isChecked);
                                break;
                            case 1:
                                PrefsHelper.putBoolean(context, "push_day2_key", isChecked);
                                break;
                            case 2:
                                PrefsHelper.putBoolean(context, "push_day3_key", isChecked);
                                break;
                            case 3:
                                PrefsHelper.putBoolean(context, "push_day4_key", isChecked);
                                break;
                            case 4:
                                PrefsHelper.putBoolean(context, "push_day5_key", isChecked);
                                break;
                            case 5:
                                PrefsHelper.putBoolean(context, "push_day6_key", isChecked);
                                break;
                            case 6:
                                PrefsHelper.putBoolean(context, "push_day7_key", isChecked);
                                break;
                        }
                        refreshViews();
                    }
                });
                builder = dayBuilder;
                break;
            }
            case R.id.btnTimeSet1: {
                // The slot is recorded before the picker is shown, so the shared listener updates
                // slot 1 when the user confirms.
                selectedTimeIndex = 1;
                // The picker opens at the stored time, in 12-hour mode (is24HourView false),
                // matching formatTime.
                new TimePickerDialog(this, timeSetListener,
                        PrefsHelper.getInt(context, "push_time1_hour_key", 9),
                        PrefsHelper.getInt(context, "push_time1_minute_key", 0),
                        false
                ).show();
                return;
            }
            case R.id.btnTimeSet2: {
                selectedTimeIndex = 2;
                new TimePickerDialog(this, timeSetListener,
                        PrefsHelper.getInt(context, "push_time2_hour_key", 9),
                        PrefsHelper.getInt(context, "push_time2_minute_key", 0),
                        false
                ).show();
                return;
            }
            case R.id.btnTimeSet3: {
                selectedTimeIndex = 3;
                new TimePickerDialog(this, timeSetListener,
                        PrefsHelper.getInt(context, "push_time3_hour_key", 9),
                        PrefsHelper.getInt(context, "push_time3_minute_key", 0),
                        false
                ).show();
                return;
            }
            case R.id.btnTimeSet4: {
                selectedTimeIndex = 4;
                new TimePickerDialog(this, timeSetListener,
                        PrefsHelper.getInt(context, "push_time4_hour_key", 9),
                        PrefsHelper.getInt(context, "push_time4_minute_key", 0),
                        false
                ).show();
                return;
            }
            // Every path that returns before this point never assigns builder. Only the count and
            // day cases fall through to show their dialog.
            default:
                return;
        }

        // Reached only after the count or day case has assigned builder, which keeps the variable
        // definitely assigned.
        builder.show();
    }
}
