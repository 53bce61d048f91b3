/*
 * Shows the help image chosen by the "howto" extra, "study" or "test", and on Back returns result
 * code 1 with the launching Intent.
 */
package com.pelmera.etsvoca2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ScrollView;

import kr.co.lorrelin.helper.StatusBarHelper;

public class HowtoActivity extends Activity {
	
	private ScrollView scrollView;
	private ImageView imageView;
	
	@Override
	public void onBackPressed() {
		setResult(1, getIntent());
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_howto);
		StatusBarHelper.setColor(this, Color.parseColor("#0288d1"));
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		imageView = (ImageView) findViewById(R.id.imgHowto);
		
		Intent it = this.getIntent();
		String which = it.getStringExtra("howto");
		
		// The extra must be present, since a null value fails at equals; any other value leaves
		// the image unset.
		if(which.equals("study")){
			imageView.setBackgroundResource(R.drawable.howto_study_img);
		}else if(which.equals("test")){
			imageView.setBackgroundResource(R.drawable.howto_test_img);
		}else{
			return;
		}
	}
	
}
