/*
 * First step of setting a new lock code. It joins four one-character fields and hands the result
 * to NewRePasswordView for confirmation, without storing anything. Fields 1 to 3 each copy their
 * text into a digits string and slide themselves and the next field. Text in the fourth field
 * starts passwordCheck. Nothing is read from or written to PrefUtil here; the code travels only in
 * the "FIRST_PASSWORD" intent extra.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.wellevel.mpost.R;

public class NewPasswordView extends Activity {

	String tag = "MPost : NewPasswordView";
	
	/**
	 * Four entry fields. digitsN mirrors each field's text as of its last change and is what
	 * passwordCheck joins.
	 */
	EditText lockCodeField1, lockCodeField2, lockCodeField3, lockCodeField4;
	String digits1, digits2, digits3, digits4;
	String fullCode;

	
	PasswordTransformationMethod passwordMethod = new PasswordTransformationMethod();

	static String savedCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_12_lock_code_4);

		lockCodeField1 = (EditText) findViewById(R.id.txtLockCode1);
		lockCodeField2 = (EditText) findViewById(R.id.txtLockCode2);
		lockCodeField3 = (EditText) findViewById(R.id.txtLockCode3);
		lockCodeField4 = (EditText) findViewById(R.id.txtLockCode4);
		
		findViewById(R.id.btnLockCodeBack).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {	
				
				finish();
			}
		});

				lockCodeField1.addTextChangedListener(new TextWatcher(){
					@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					@Override 
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Reads the whole field text, so digits1 becomes "" when the field is
						// cleared.
						digits1 = lockCodeField1.getText().toString();
						if (digits1.length() > 0) {

							// Slides this field in from the right and the next field out to the
							// left whenever this field gets text.
							Animation animationUp = AnimationUtils.makeInAnimation(NewPasswordView.this,false);
							lockCodeField1.startAnimation(animationUp); 

							Animation animationDown = AnimationUtils.makeOutAnimation(NewPasswordView.this,false);
							lockCodeField2.startAnimation(animationDown); 

							// Clicking the next field shows this field's cursor. Each text change
							// installs a new listener, which replaces the old one.
							lockCodeField2.setOnClickListener(new View.OnClickListener()
							   {

								@Override
								public void onClick(View v) 
								{
								lockCodeField1.setCursorVisible(true);
								}
							   });

						} else if (before > 0) {
							// Only a deletion that emptied the field reaches this reset. The reset
							// itself reports before as 0, so it does not repeat.
							lockCodeField1.setText(null);
						}
					}
				
					@Override
					public 	void afterTextChanged(Editable s){}
				});
				

				
					lockCodeField2.addTextChangedListener(new TextWatcher(){ 
						@Override 
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {} 
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) { 
							digits2 = lockCodeField2.getText().toString(); 
							if (digits2.length() > 0) { 

								Animation animationUp = AnimationUtils.makeInAnimation(NewPasswordView.this,false); lockCodeField2.startAnimation(animationUp); 
								Animation animationDown = AnimationUtils.makeOutAnimation(NewPasswordView.this,false); lockCodeField3.startAnimation(animationDown); 

								lockCodeField3.setOnClickListener(new View.OnClickListener()
									   {
											@Override
											public void onClick(View v) 
											{
											lockCodeField2.setCursorVisible(true);
											}
									   });

							} else if (before > 0) {
								lockCodeField2.setText(null); }
						}

						@Override
						public void afterTextChanged(Editable s) {}

					});

					lockCodeField3.addTextChangedListener(new TextWatcher(){ 
						@Override 
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						@Override 
						public void onTextChanged(CharSequence s, int start, int before, int count) { 
							digits3 = lockCodeField3.getText().toString(); 
							if (digits3.length() > 0) { 

								Animation animationUp = AnimationUtils.makeInAnimation(NewPasswordView.this,false); lockCodeField3.startAnimation(animationUp); Animation animationDown = AnimationUtils.makeOutAnimation(NewPasswordView.this,false); lockCodeField4.startAnimation(animationDown); 

								lockCodeField4.setOnClickListener(new View.OnClickListener()
								   {
									@Override
									public void onClick(View v) 
									{
									lockCodeField3.setCursorVisible(true); 
									}
								   });

							} else if (before > 0) {
								lockCodeField3.setText(null); 
							}
						}

						@Override 
						public void afterTextChanged(Editable s) {}
					});

					// Text in the last field ends the entry once the other fields are filled.
					lockCodeField4.addTextChangedListener(new TextWatcher()
					{
						@Override 
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) { 
							digits4 = lockCodeField4.getText().toString();
							// Any text in field four starts the check; clearing that field by
							// deletion only resets it.
							if (digits4.length() > 0) { 
								passwordCheck(); 
							} else if (before > 0) { 
								lockCodeField4.setText(null); 
							} 
						}

						private void passwordCheck() 
						{ 
							// Tests the field lengths rather than the digits strings, so a field
							// that was typed in and then cleared also blocks this step. Entry then
							// waits for the next change in field four.
							if (lockCodeField1.length() == 0 || lockCodeField2.length() == 0 || lockCodeField3.length() == 0) {
								return;
							}
							// Example: entries 1, 2, 3, 4 give "1234". NewRePasswordView later
							// splits this at index 2 to compare it.
							fullCode = digits1 + digits2 + digits3 + digits4; 
							Intent reRequestPassword = new Intent(NewPasswordView.this, NewRePasswordView.class); 
							// The key must match the one NewRePasswordView reads with
							// getStringExtra, or that screen gets no code.
							reRequestPassword.putExtra("FIRST_PASSWORD", fullCode); 
							NewPasswordView.this.startActivity(reRequestPassword); 
							// Because this screen finishes here, it is not shown again when
							// NewRePasswordView closes.
							finish(); 
						}

						@Override 
						public void afterTextChanged(Editable s) {}
					});

	}
}
