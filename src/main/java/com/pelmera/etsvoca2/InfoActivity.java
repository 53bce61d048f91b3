/*
 * Opens the publisher's home page or inquiry page in an external viewer when one of three views is
 * tapped; the activity itself is the click listener for all three.
 */
package com.pelmera.etsvoca2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import kr.co.lorrelin.helper.StatusBarHelper;

public class InfoActivity extends Activity implements  View.OnClickListener {
	private final String websiteUrl = "http://www.publisher.example";
	private final String inquiryUrl = "https://www.publisher.example/reader/oneWrite.asp";
	
	@Override
	public void onClick(View v) {
		Uri uri;
		Intent it;
		// The image and the home button share one case, so both open websiteUrl; an id matching no
		// case does nothing.
		switch (v.getId()) {
		case R.id.img_ybm:
		case R.id.btnYbmhome:
			// 홈페이지
			uri = Uri.parse(websiteUrl);
			it  = new Intent(Intent.ACTION_VIEW, uri);
			// startActivity throws ActivityNotFoundException if no installed app handles the link.
			startActivity(it);
			break;
			
		case R.id.btnYbmemail:
			// 문의
			uri = Uri.parse(inquiryUrl);
			it  = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		StatusBarHelper.setColor(this, Color.parseColor("#0288d1"));
		
		((ImageView) findViewById(R.id.img_ybm)).setOnClickListener(this);
		((Button) findViewById(R.id.btnYbmhome)).setOnClickListener(this);
		((Button) findViewById(R.id.btnYbmemail)).setOnClickListener(this);
	}
}
