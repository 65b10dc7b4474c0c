/*
 * Asks again for a new four-digit lock code, through four single-character fields. Each field's
 * watcher installs the mask while holding one character and moves focus on a later change seen
 * with the mask already set. The fourth field joins the digits into the static newPassword. If the
 * code still equals the stored password this same screen is launched again; otherwise
 * SetLockNewRePWActivity follows.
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


public class SetLockNewPWErrorActivity extends Activity {

	/**
	 * Static, so the joined code belongs to the class and outlives this instance after finish().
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

	String tag = "MPost : SetLockNewPWErrorActivity";

	/**
	 * All four fields share this single mask; the watchers compare against it by identity to tell
	 * whether a field is already masked.
	 */
	UiUtils.MaskTransformation maskTransformation = new UiUtils.MaskTransformation();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_12_lock_code_6);

		// The listener set on the same button further down replaces this one, so a tap returns to
		// SetLockMainActivity.
		findViewById(R.id.btnLockCodeBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		codeField1 = (EditText) findViewById(R.id.txtLockCode1);
		codeField2 = (EditText) findViewById(R.id.txtLockCode2);
		codeField3 = (EditText) findViewById(R.id.txtLockCode3);
		codeField4 = (EditText) findViewById(R.id.txtLockCode4);

		findViewById(R.id.btnLockCodeBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(
						getApplicationContext(),
						SetLockMainActivity.class);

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
				// Acts only when the field holds exactly one character: the first pass installs
				// the mask, and focus advances to the next field only on a change that finds the
				// mask already in place.
				if (codeField1.length() == 1) {

					if (maskTransformation != codeField1.getTransformationMethod()) {
						codeField1.setTransformationMethod(maskTransformation);
					}
					else {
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

					if (maskTransformation != codeField2.getTransformationMethod()) {
						codeField2.setTransformationMethod(maskTransformation);
					}
					else {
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

					if (maskTransformation != codeField3.getTransformationMethod()) {
						codeField3.setTransformationMethod(maskTransformation);
					}
					else {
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

					if (maskTransformation != codeField4.getTransformationMethod()) {
						codeField4.setTransformationMethod(maskTransformation);
					}
					else {
						// The joined length only reaches four when every field holds one
						// character. Example: "1", "2", "", "4" joins to "124", length 3, and the
						// method returns without navigating.
						digit1 = codeField1.getText().toString();
						digit2 = codeField2.getText().toString();
						digit3 = codeField3.getText().toString();
						digit4 = codeField4.getText().toString();
						newPassword = digit1.concat(digit2).concat(digit3).concat(digit4);
						if (newPassword.length() != 4) {
							return;
						}

						PreferenceStore prf = PreferenceStore.getInstance(SetLockNewPWErrorActivity.this);
						// If no password is stored and this returns null, equals gives false and
						// the user goes on to the confirm screen.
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

						// finish() removes this screen, so back does not return to the rejected
						// entry; a relaunch of this class starts with empty fields.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
			}

		});
	}
	
}
