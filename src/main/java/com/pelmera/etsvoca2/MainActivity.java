/*
 * Main menu: each button opens its screen, and creation sets up storage paths, removes stale
 * directories and, when the study sound files are missing, starts DownloadActivity for a result.
 * The returned "down" extra is saved as the download flag, and a false value closes the menu. The
 * MP3 button leads to AuthActivity2 until that screen has stored a successful code.
 */
package com.pelmera.etsvoca2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import java.io.File;

import kr.co.lorrelin.database.AppPaths;
import kr.co.lorrelin.helper.PrefsHelper;
import kr.co.lorrelin.helper.StatusBarHelper;

public class MainActivity extends Activity implements View.OnClickListener {
	Context context;

	
	/**
	 * True only if the mp3 directory has at least one entry; listFiles returns null when the
	 * directory doesn't exist.
	 */
	private Boolean hasDownloadedFiles() {
	    File[] files = new File(AppPaths.mp3Dir).listFiles();
        return files != null && files.length > 0;
    }

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        // requestCode isn't checked; request 1 is the only one started here. The intent must not
        // be null, and the "down" extra is set by DownloadActivity on each finish.
        boolean downloaded = intent.getBooleanExtra("down", false);
        if (downloaded) {
            PrefsHelper.putBoolean(context, "default_study_sound_download_v1.0.2", true);
		} else {
			// download failed or declined: close the app
            PrefsHelper.putBoolean(context, "default_study_sound_download_v1.0.2", false);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent it;
		
		switch (v.getId()) {
		case R.id.btnStudy:
			// 학습
			it  = new Intent(MainActivity.this, StudyMenuActivity2.class);
			startActivity(it);
			break;
			
		case R.id.btnPush:
			// 푸시
			it  = new Intent(MainActivity.this, PushSettingActivity.class);
			startActivity(it);
			break;

		case R.id.btnMyword:
			// 내단어장
			it  = new Intent(MainActivity.this, MywordActivity.class);
			startActivity(it);
			break;
			
		case R.id.btnMp3:

            // Set to true by AuthActivity2 after a valid code.
            boolean auth_result = PrefsHelper.getBoolean2(context, "auth_result_key", false);

            if (auth_result == true)
                // mp3
                it = new Intent(MainActivity.this, Mp3MenuActivity.class);
            else
                it = new Intent(MainActivity.this, AuthActivity2.class);
            startActivity(it);

			break;
			
		case R.id.btnSetting:
			// 설정
			it  = new Intent(MainActivity.this, SettingActivity.class);
			startActivity(it);
			break;	
			
		case R.id.btnInfo:
			// 책 안내
			it  = new Intent(MainActivity.this, InfoActivity.class);
			startActivity(it);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		context = MainActivity.this;
		StatusBarHelper.setColor(this, Color.parseColor("#0288d1"));
		
		((Button) findViewById(R.id.btnStudy)).setOnClickListener(this);
		((Button) findViewById(R.id.btnPush)).setOnClickListener(this);
		((Button) findViewById(R.id.btnMyword)).setOnClickListener(this);
		((Button) findViewById(R.id.btnMp3)).setOnClickListener(this);
		((Button) findViewById(R.id.btnSetting)).setOnClickListener(this);
		((Button) findViewById(R.id.btnInfo)).setOnClickListener(this);

        // Paths are filled only while filesDir is empty, and must be set before cleanOldDirs below
        // reads them.
        if (TextUtils.isEmpty(AppPaths.filesDir)) {
            AppPaths.initPaths(this);
        }

        // Delete old dirs
        DownloadActivity.cleanOldDirs();

		// Download resources when necessary

        boolean mp3Downloaded = PrefsHelper.getBoolean(this, "default_study_sound_download_v1.0.2", false);

        // Download when the flag is false or the folder is empty, e.g. files gone while the
        // preference still says true. The static setters must run first, since DownloadActivity
        // reads them from onCreate on.
        if (! mp3Downloaded || ! hasDownloadedFiles()) {
            DownloadActivity.setFileName("study_v1.0.2.zip");
            DownloadActivity.setTargetDir(AppPaths.mp3Dir);
            DownloadActivity.setDialogMessage(getString(R.string.download));
            startActivityForResult(new Intent(this, DownloadActivity.class), 1);
        }
    }
}
