/*
 * Splash screen that holds entry to MainActivity until a version check and a phone-state
 * permission request are done. onCreate registers the notification channel and starts
 * VersionChecker. Its callbacks either show a notice dialog, whose buttons decide whether to open
 * the store, finish or go on, or go through onComplete straight to the permission request. The
 * permission result, granted or not, sets up app paths and opens MainActivity after a 3 second
 * delay.
 */
package com.pelmera.etsvoca2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.NodeList;

import com.pelmera.update.StoreLauncher;
import com.pelmera.update.VersionChecker;
import kr.co.lorrelin.helper.StatusBarHelper;
import kr.co.lorrelin.database.AppPaths;

public class SplashActivity extends Activity implements VersionChecker.UpdateListener, PermissionCallback {

	Context context;
	StoreLauncher storeLauncher;
	VersionChecker versionChecker;
	AlertDialog.Builder dialogBuilder;


	@Override
	public void onVersionInfo(ArrayList<String> arrVer) {}

	@Override
	public void onUpdateCheck(boolean updateRequired, String version) {}

	@Override
	public void onBanner(NodeList banners) {}

	@Override
	public void onNotice(final HashMap<String, String> notice) {
		dialogBuilder = new AlertDialog.Builder(SplashActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setMessage(notice.get("noticeMsg"));

		dialogBuilder.setPositiveButton(notice.get("posiBtn"), new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				// Each key is tested by presence only, and only the value of isMoveMarket is read,
				// parsed as a boolean for openStore; one click can trigger several of these
				// actions.
				if (notice.containsKey("isMoveMarket")) { storeLauncher.openStore(Boolean.parseBoolean(notice.get("isMoveMarket"))); }
				if (notice.containsKey("isFinish")) { finish(); }
				if (notice.containsKey("start")) { requestPhonePermission(); }
			}
		});

		// Without isChoice the dialog has just the one button.
		if (notice.containsKey("isChoice")) {
			dialogBuilder.setNegativeButton(notice.get("negaBtn"), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					requestPhonePermission();
				}
			});
		}

		dialogBuilder.show();
	}

	@Override
	public void onComplete() {
		// A null builder means onNotice has not run, so the splash goes straight to the permission
		// request; otherwise the notice buttons decide when to continue.
		if (dialogBuilder == null) { requestPhonePermission(); }
	}

	private void requestPhonePermission() {
		try {
			String[] permissions = new String[] { Manifest.permission.READ_PHONE_STATE };
			new PermissionHelper(this, permissions, this).requestPermissions(null, true);
		} catch (Exception e) {
			// Any exception while building or starting the request ends the whole app process at
			// once.
			Process.killProcess(Process.myPid());
		}
	}

	/**
	 * isGranted and fromUser are not read, so both outcomes lead on to MainActivity.
	 */
	@Override
	public void onPermissionResult(boolean isGranted, boolean fromUser) {
		// 경로
		AppPaths.initPaths(context);

		// 3초 기다림
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				// Finishing removes the splash from the back stack, so Back from MainActivity does
				// not return here.
				finish();
			}
		}, 3000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 0 sends the flow back through the permission request.
		if (requestCode == 0) { requestPhonePermission(); }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		context = this;
		StatusBarHelper.setColor(this, Color.parseColor("#0288d1"));

		createNotificationChannel();

		versionChecker = new VersionChecker(context, this);
		versionChecker.check("0000", "0065");
		storeLauncher = new StoreLauncher(this, "com.pelmera.etsvoca2");
	}

	private void createNotificationChannel() {
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// NotificationChannel exists only from Android O (API 26); older versions skip this step.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String id	= "com.ybm.ybmvoca2017";	// 채널 아이디
			String name	= "단어 알림";				// 채널 이름
			// Checked first, so an existing channel with this id is left as it is.
			if (notiManager.getNotificationChannel(id) == null) {
				NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
				channel.setDescription("기출 VOCA 2017 어휘 학습");
				channel.enableLights(true);							// 불빛 여부
				channel.setLightColor(Color.GREEN);					// 불빛 색상
				channel.enableVibration(true);						// 진동 여부
				// Platform pattern in milliseconds: wait 100, vibrate 200, pause 100, vibrate 200.
				channel.setVibrationPattern(new long[]{100, 200, 100, 200});
				channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
				
				notiManager.createNotificationChannel(channel);	// 채널 생성
			}
		}
	}

}
