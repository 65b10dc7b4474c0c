/*
 * Second step of setting a new lock code: the user types the code again, and it is compared with
 * the code passed in the "FIRST_PASSWORD" extra. Fields 1 to 3 copy their text into digits strings
 * and slide the next field in. Text in the fourth field runs passwordCheck. A match saves the
 * first code through PrefUtil, shows a toast and closes the screen. A mismatch shows an alert
 * whose button closes the screen without saving.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.wellevel.mpost.R;

public class NewRePasswordView extends Activity {

	String tag = "MPost : NewRePasswordView";
	
	EditText lockCodeField1, lockCodeField2, lockCodeField3, lockCodeField4;
	String digits1, digits2, digits3, digits4;
	/**
	 * confirmCode is the first entry taken from the intent. confirmDigits1 and confirmDigits2 are
	 * its two halves, filled during each check.
	 */
	String confirmDigits1, confirmDigits2, confirmCode;

	
	PasswordTransformationMethod passwordMethod = new PasswordTransformationMethod();

	static String savedCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_12_lock_code_5);

		lockCodeField1 = (EditText) findViewById(R.id.txtLockCode1);
		lockCodeField2 = (EditText) findViewById(R.id.txtLockCode2);
		lockCodeField3 = (EditText) findViewById(R.id.txtLockCode3);
		lockCodeField4 = (EditText) findViewById(R.id.txtLockCode4);

		
		// Read before any watcher is attached, so confirmCode is set before the fourth field can
		// start a check.
		Intent intentFromNewPasswordView = getIntent(); 
		confirmCode = intentFromNewPasswordView.getStringExtra("FIRST_PASSWORD");

		findViewById(R.id.btnLockCodeBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lockCodeField1.addTextChangedListener(new TextWatcher(){

		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override 
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Reads the whole field text, so digits1 becomes "" when the field is cleared.
		digits1 = lockCodeField1.getText().toString();

		if(digits1.length()>0) 
		{ 
			// Slides this field in from the right and the next field out to the left each time
			// this field gets text.
			Animation animationUp = AnimationUtils.makeInAnimation(NewRePasswordView.this, false); 
			lockCodeField1.startAnimation(animationUp); 

			Animation animationDown = AnimationUtils.makeOutAnimation(NewRePasswordView.this, false); 
			lockCodeField2.startAnimation(animationDown); 
			// Clicking the next field shows this field's cursor. Every change installs a new
			// listener, which replaces the previous one.
			lockCodeField2.setOnClickListener(new View.OnClickListener()

			{	
				@Override
				public void onClick(View v) 
				{
					lockCodeField1.setCursorVisible(true);
				}
			});
		}

		else if (before > 0) { lockCodeField1.setText(null); 
		}
		}

		@Override
		public void afterTextChanged(Editable s) {
				}
		});

		lockCodeField2.addTextChangedListener(new TextWatcher(){

			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				// Same pattern for field two: store the text, then animate fields two and three.
				digits2 = lockCodeField2.getText().toString();

				if(digits2.length()>0) 
				{
					Animation animationUp = AnimationUtils.makeInAnimation(NewRePasswordView.this,false); lockCodeField2.startAnimation(animationUp); 

					Animation animationDown = AnimationUtils.makeOutAnimation(NewRePasswordView.this,false); lockCodeField3.startAnimation(animationDown); 
					lockCodeField3.setOnClickListener(new View.OnClickListener()
					{

					@Override
					public void onClick(View v) 
					{
						lockCodeField2.setCursorVisible(true);
					}
					});
				}

				else if (before > 0) { lockCodeField2.setText(null); }
				}

				@Override
				public void afterTextChanged(Editable s) {}
		});

		lockCodeField3.addTextChangedListener(new TextWatcher(){

			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override 
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				// Same pattern for field three: store the text, then animate fields three and
				// four.
				digits3 = lockCodeField3.getText().toString(); 
				if(digits3.length()>0) 
				{ 
					Animation animationUp = AnimationUtils.makeInAnimation(NewRePasswordView.this,false); 
					lockCodeField3.startAnimation(animationUp); 

					Animation animationDown = AnimationUtils.makeOutAnimation(NewRePasswordView.this,false); 
					lockCodeField4.startAnimation(animationDown); 
					lockCodeField4.setOnClickListener(new View.OnClickListener()
					{

					@Override
					public void onClick(View v) {
						lockCodeField3.setCursorVisible(true); 
						}
					});
				}

					else if (before > 0) { 
						lockCodeField3.setText(null); 
						} 
				}

			@Override 
			public void afterTextChanged(Editable s) {}

		});


		lockCodeField4.addTextChangedListener(new TextWatcher(){
			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { 

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				digits4 = lockCodeField4.getText().toString();

				// Any text in the last field runs the check; emptying it by deletion only resets
				// it, and that reset reports before as 0.
				if(digits4.length()>0) { 
					passwordCheck(); 

				} else if (before > 0) { 
					lockCodeField4.setText(null); 
					} 
			}
			private void passwordCheck() 
				{ 
					// The first entry is compared in two halves of two digits each
					confirmDigits1 = confirmCode.substring(0,2); 
					// Example: a first entry of "1234" gives halves "12" and "34". Typing 1, 2, 3,
					// 5 produces "35", which fails the second half.
					confirmDigits2 = confirmCode.substring(2); 
					// Both halves must match. Since each field holds one character, a match means
					// the four entries spell confirmCode.
					if ((digits1 + digits2).equals(confirmDigits1) && (digits3 + digits4).equals(confirmDigits2)) 
					{ 
						// Saves the first entry from the intent, which on a match equals what was
						// typed here.
						PrefUtil.saveLockCode(NewRePasswordView.this, confirmCode); 
						Toast lockCodeConfirmed = Toast.makeText(NewRePasswordView.this, getText(R.string.toast_lock_code_confirmation), Toast.LENGTH_LONG); 
						// Centered horizontally and shifted by 5 on x and 10 on y from that
						// position.
						lockCodeConfirmed.setGravity(Gravity.CENTER_HORIZONTAL, 5, 10); 
						lockCodeConfirmed.show(); 
						// Result code 0 goes to an activity that started this one for a result.
						setResult(0);
						finish(); 
				} else { 
					// The button closes the screen with nothing saved. NewPasswordView has already
					// finished, so the whole entry starts again from the screen before it.
					AlertDialog lockCodeMismatch = new AlertDialog.Builder(NewRePasswordView.this).create(); 
					lockCodeMismatch.setMessage(NewRePasswordView.this.getText(R.string.lock_code_confirmation_mismatch_message)); 
					lockCodeMismatch.setButton(AlertDialog.BUTTON_POSITIVE, NewRePasswordView.this.getText(R.string.confirm), new DialogInterface.OnClickListener(){
					@Override 
					public void onClick(DialogInterface dialog, int which) { 
						finish(); 
					} 

						}); 
					lockCodeMismatch.show(); 
					} 
				}

				@Override 
				public void afterTextChanged(Editable s) {}
				});


		}
}
