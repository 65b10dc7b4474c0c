/*
 * First step of choosing a new lock code: four single-character fields are masked as they fill,
 * with focus moving field by field. When the fourth completes, the joined code is compared with
 * the stored password. A match goes to SetLockNewPWErrorActivity, anything else to
 * SetLockNewRePWActivity, and this screen finishes. The back button returns to
 * SetLockMainActivity.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.util.UiUtils;
import com.wellevel.mpost.config.PreferenceStore;


public class SetLockNewPwActivity extends Activity {

	String tag = "SetLockNewPwActivity";
	/**
	 * Static, so the entered code stays held by the class after this activity finishes.
	 */
	static String newPassword;

	EditText codeField1;
	EditText codeField2;
	EditText codeField3;
	EditText codeField4;
	String digit1;
	String digit2;
	String digit3;
	String digit4;

	String savedPassword;

	/**
	 * One mask object shared by all four fields; identity comparison against it tells whether a
	 * field is already masked.
	 */
	UiUtils.MaskTransformation maskTransformation = new UiUtils.MaskTransformation();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_12_lock_code_4);

		codeField1 = (EditText) findViewById(R.id.txtLockCode1);
		codeField2 = (EditText) findViewById(R.id.txtLockCode2);
		codeField3 = (EditText) findViewById(R.id.txtLockCode3);
		codeField4 = (EditText) findViewById(R.id.txtLockCode4);

		findViewById(R.id.btnLockCodeBack).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getApplicationContext(),
								SetLockMainActivity.class);
						// If a SetLockMainActivity is already in the task, the screens above it
						// are cleared instead of a new copy being stacked on top.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

						finish();

					}
				});

		codeField1.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A field with exactly one character first gets the mask; focus moves on only when
				// a later change finds the mask already set.
				if (codeField1.length() == 1) {

					if (maskTransformation != codeField1
							.getTransformationMethod()) {
						codeField1.setTransformationMethod(maskTransformation);
					} else {
						codeField2.requestFocus();
					}
				}
			}

		});

		codeField2.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (codeField2.length() == 1) {

					if (maskTransformation != codeField2
							.getTransformationMethod()) {
						codeField2.setTransformationMethod(maskTransformation);
					} else {
						codeField3.requestFocus();
					}
				}
			}

		});

		codeField3.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (codeField3.length() == 1) {

					if (maskTransformation != codeField3
							.getTransformationMethod()) {
						codeField3.setTransformationMethod(maskTransformation);
					} else {
						codeField4.requestFocus();
					}
				}
			}

		});

		codeField4.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (codeField4.length() == 1) {
					if (maskTransformation != codeField4
							.getTransformationMethod()) {
						codeField4.setTransformationMethod(maskTransformation);
					} else {

						// Each field contributes its whole text, so "1", "2", "", "4" joins to
						// "124", length 3; any length other than four stops here without
						// navigating.
						digit1 = codeField1.getText().toString();
						digit2 = codeField2.getText().toString();
						digit3 = codeField3.getText().toString();
						digit4 = codeField4.getText().toString();
						newPassword = digit1.concat(digit2).concat(digit3)
								.concat(digit4);
						if (newPassword.length() != 4) {
							return;
						}
						PreferenceStore prf = PreferenceStore
								.getInstance(SetLockNewPwActivity.this);
						// A null result compares unequal to the code, so the user goes on to the
						// confirm screen.
						savedPassword = prf.getLockPassword();
						Intent intent;
						// The new code must differ from the current one
						if (newPassword.equals(savedPassword)) {
							intent = new Intent(getApplicationContext(),
									SetLockNewPWErrorActivity.class);

						} else {
							intent = new Intent(getApplicationContext(),
									SetLockNewRePWActivity.class);
						}

						// finish() takes this screen off the stack, so back from the next screen
						// does not return to this entry.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
			}

		});
	}
}
