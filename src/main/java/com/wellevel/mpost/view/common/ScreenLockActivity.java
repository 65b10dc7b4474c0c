/*
 * Shows a lock screen with four password fields that share one PasswordTextWatcher; the first
 * field gets focus and a PasswordTouchListener. The back key is swallowed, so back does not close
 * the screen. The header edit button hides the keyboard and finishes the activity. resetFields
 * clears the entry for another try, and onPause hides the soft keyboard for every bound field.
 */
package com.wellevel.mpost.view.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevel.mpost.R;

public class ScreenLockActivity extends Activity implements View.OnClickListener {

	/**
	 * Created with this activity at construction, before onCreate, and shared by all four fields.
	 */
	TextWatcher textWatcher = new PasswordTextWatcher(this);
	EditText passwordField1, passwordField2, passwordField3, passwordField4;
	TextView lockCodeNoteView;
	Context context;
	/**
	 * Cleared by both initViews and resetFields.
	 */
	Boolean inputPending = false;

	private void hideKeyboard(EditText textView) {

		InputMethodManager IMM = (InputMethodManager) textView.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		IMM.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
	}

	private void initViews() {

		context = this.getApplicationContext();
		passwordField1 = (EditText) findViewById(R.id.pw1);
		passwordField2 = (EditText) findViewById(R.id.pw2);
		passwordField3 = (EditText) findViewById(R.id.pw3);
		passwordField4 = (EditText) findViewById(R.id.pw4);
		passwordField1.addTextChangedListener(textWatcher);
		passwordField2.addTextChangedListener(textWatcher);
		passwordField3.addTextChangedListener(textWatcher);
		passwordField4.addTextChangedListener(textWatcher);
		lockCodeNoteView = (TextView) findViewById(R.id.txtLockCodeNote2);
		passwordField1.requestFocus();
		passwordField1.setOnTouchListener(new PasswordTouchListener(this));
		inputPending = false;

	}

	private void hideKeyboardIfActive() {

		InputMethodManager IMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (IMM.isActive()) {

			IMM.hideSoftInputFromWindow(passwordField4.getApplicationWindowToken(), 0);

		}
	}

	public void resetFields() {

		passwordField1.requestFocus();
		inputPending = false;
		passwordField1.setText("");
		passwordField2.setText("");
		passwordField3.setText("");
		passwordField4.setText("");
		// Clearing the transformation method shows each field's text unmasked until something sets
		// a method again.
		passwordField1.setTransformationMethod(null);
		passwordField2.setTransformationMethod(null);
		passwordField3.setTransformationMethod(null);
		passwordField4.setTransformationMethod(null);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_header_edit:
			hideKeyboardIfActive();
			finish();
			break;
		}

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_unlock);
		initViews();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key so it does not close the lock screen; other keys
		// return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;

	}

	@Override
	protected void onPause() {

		super.onPause();
		
		// Fields are null if onPause runs before initViews has bound them; each field's own window
		// token is used to hide the keyboard.
		if (passwordField1 != null) {
			hideKeyboard(passwordField1);
		}
		
		if (passwordField2 != null) {
			hideKeyboard(passwordField2);
		}
		
		if (passwordField3 != null) {
			hideKeyboard(passwordField3);
		}
		
		if (passwordField4 != null) {
			hideKeyboard(passwordField4);
		}

	}
}
