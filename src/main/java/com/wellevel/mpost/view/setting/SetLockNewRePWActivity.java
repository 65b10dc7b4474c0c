/*
 * Second entry of a replacement lock code. Four single-digit boxes are masked and advanced one by
 * one. When the last box is filled, the digits are joined and compared with the new code typed on
 * the previous screen. That code is read from the static newPassword fields of
 * SetLockNewPwActivity and SetLockNewPWErrorActivity, so one of those screens must set it before
 * this one opens. A match that also differs from the stored lock code is saved through
 * PreferenceStore and returns to SetLockMainActivity; any other input clears the first entry and
 * opens SetLockNewPWErrorActivity.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.wellevel.mpost.R;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.common.util.UiUtils;

public class SetLockNewRePWActivity extends Activity {
	
	EditText codeBox1;
	EditText codeBox2;
	EditText codeBox3;
	EditText codeBox4;

	String digit1;
	String digit2;
	String digit3;
	String digit4;
	String savedNewPin;
	String savedErrorPin;
	
	String savedRePin;
	/**
	 * Static, so its value outlives this instance; it holds the last string joined when the fourth
	 * box completed.
	 */
	static String enteredCode;
	
	String TAG = "SetLockNewRePWActivity";
	
	/**
	 * A single mask instance; the watchers compare against it by reference to tell whether a box
	 * is already masked.
	 */
	UiUtils.MaskTransformation passwordMask = new UiUtils.MaskTransformation();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_12_lock_code_5);

		codeBox1 = (EditText) findViewById(R.id.txtLockCode1);
		codeBox2 = (EditText) findViewById(R.id.txtLockCode2);
		codeBox3 = (EditText) findViewById(R.id.txtLockCode3);
		codeBox4 = (EditText) findViewById(R.id.txtLockCode4);

		// Back leaves the flow for SetLockMainActivity; CLEAR_TOP pops screens above it if it is
		// already on the stack, and finish() drops this one.
		findViewById(R.id.btnLockCodeBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), SetLockMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		codeBox1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// When the box holds one character and the mask is not yet in place, the box is
				// only masked. Focus moves to the next box only on a call where the mask is
				// already set, so a box is masked before the cursor leaves it.
				if (codeBox1.length() == 1) {
					if (passwordMask != codeBox1.getTransformationMethod())
						codeBox1.setTransformationMethod(passwordMask);
					else
						codeBox2.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		codeBox2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if (codeBox2.length() == 1) {
					if (passwordMask != codeBox2.getTransformationMethod())
						codeBox2.setTransformationMethod(passwordMask);
					else
						codeBox3.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		codeBox3.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if (codeBox3.length() == 1) {
					if (passwordMask != codeBox3.getTransformationMethod())
						codeBox3.setTransformationMethod(passwordMask);
					else
						codeBox4.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		codeBox4.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if (codeBox4.length() == 1) {
					if (passwordMask != codeBox4.getTransformationMethod()) {
						codeBox4.setTransformationMethod(passwordMask);
					} else {

						digit1 = codeBox1.getText().toString();
						digit2 = codeBox2.getText().toString();
						digit3 = codeBox3.getText().toString();
						digit4 = codeBox4.getText().toString();
						// Joined in box order, e.g. 1, 2, 3, 4 gives "1234"; no length check is
						// made here, so an empty earlier box just yields a shorter string.
						enteredCode = digit1.concat(digit2).concat(digit3).concat(digit4);

						PreferenceStore prefStore = PreferenceStore.getInstance(SetLockNewRePWActivity.this);

						Log.d(TAG, "lock code entered");

						// Either of the two earlier screens may have supplied the first entry, so
						// both static values are read and a match against either one counts.
						savedNewPin = SetLockNewPwActivity.newPassword;
						savedErrorPin = SetLockNewPWErrorActivity.newPassword;
						savedRePin = SetLockRePWActivity.enteredCode;
						
						Intent intent;
						// Saved only if the input matches a first entry and is not the current
						// lock code. With stored "0000" and first entry "1234", typing "1234"
						// saves it. Typing "0000" fails even when it was also the first entry.
						if ((enteredCode.equals(savedNewPin) || enteredCode.equals(savedErrorPin)) && !enteredCode.equals(prefStore.getLockPassword())) {
							// 일치
							prefStore.setLockPassword(enteredCode);
							intent = new Intent(getApplicationContext(), SetLockMainActivity.class);
						} else {
							// 불일치, 에러.
							SetLockNewPwActivity.newPassword = "";
							// The previous entry from SetLockNewPwActivity was blanked just above,
							// so a later comparison cannot match that old value.
							intent = new Intent(getApplicationContext(), SetLockNewPWErrorActivity.class);
						}
						
						// CLEAR_TOP reuses the target's existing stack entry if there is one, and
						// finish() removes this screen so back does not return to it.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}


				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

	}
}
