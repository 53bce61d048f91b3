/*
 * Collects an activation code from the user and passes it, upper-cased, to a SerialChecker built
 * on this activity; outcomes arrive through onSerialResult. A valid result stores true under
 * "auth_result_key" and closes the screen, while any other result shows a message and leaves the
 * screen open for another attempt.
 */
package com.pelmera.etsvoca2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import kr.co.lorrelin.helper.PrefsHelper;
import kr.co.lorrelin.helper.StatusBarHelper;

public class AuthActivity2 extends Activity implements SerialResultListener {

	Context context;
	private EditText codeInput;
	private Button authButton;
	SerialChecker authTask;

	/**
	 * Upper-cases the typed text before checking, so "ab12cd" is sent as "AB12CD".
	 */
	private String readInputCode() {
		return codeInput.getText().toString().toUpperCase();
	}

	@Override
	public void onSerialResult(Integer success) {
		// Each known result code gets its own message; a value matching none of them falls through
		// to the generic error.
		if (success == RESULT_VALID) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			Toast.makeText(
					context,
					"인증에 성공하였습니다. ETS VOCA 앱을 실행합니다.",
					Toast.LENGTH_SHORT).show();
			// store success
			PrefsHelper.putBoolean(context, "auth_result_key",true);
			finish();
			return;
		} else if (success == RESULT_INVALID) {
			Toast.makeText(context,
					"인증코드가 올바르지 않습니다.",
					Toast.LENGTH_SHORT).show();
		} else if (success == RESULT_ERROR) {
			Toast.makeText(
					context,
					"네트워크에 연결되어있지 않습니다.\n네트워크 상태를 확인하시고 다시 시도해주십시오.",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					context,
					"알 수 없는 에러가 발생하였습니다.\n관리자에게 문의해 주십시오.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);

		context = AuthActivity2.this;
		StatusBarHelper.setColor(this, Color.parseColor("#0288d1"));

		codeInput = (EditText) findViewById(R.id.edtxt1);
		codeInput.setPrivateImeOptions("defaultInputmode=english;");

		authButton = (Button) findViewById(R.id.btnAuth);
		authButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh checker is built on every tap, replacing the one held in authTask.
				authTask = new SerialChecker(context);
				authTask.checkSerial(readInputCode());
			}
		});

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); // show keyboard
	}
}
