/*
 * Asks for the lock code again after PasswordView or PasswordError and compares it, half by half,
 * with the stored code. Fields 1 to 3 copy their text into digits strings and slide the next field
 * in. Text in the fourth field loads the stored code through PrefUtil and then runs passwordCheck.
 * A match saves the entered code and opens PasswordChanged. A mismatch shows an alert whose button
 * closes the screen.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.wellevel.mpost.R;

public class RePasswordView extends Activity {

	String tag = "MPost : RePasswordView";
	
	EditText lockCodeField1, lockCodeField2, lockCodeField3, lockCodeField4;
	String digits1, digits2, digits3, digits4;
	/**
	 * confirmCode is the code typed on this screen. confirmDigits1 and confirmDigits2 are the
	 * halves of the stored code, filled during each check.
	 */
	String confirmDigits1, confirmDigits2, confirmCode;

	
	PasswordTransformationMethod passwordMethod = new PasswordTransformationMethod();

	/**
	 * Static; the field-four watcher loads it just before each check.
	 */
	static String savedCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_12_lock_code_2);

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
		
		lockCodeField1.addTextChangedListener(new TextWatcher()

				{			
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count){
						// Reads the whole field text, so digits1 is "" after the field is cleared.
						digits1 = lockCodeField1.getText().toString(); 
						if(digits1.length()>0){
							// Slides field one in from the right and field two out to the left
							// whenever field one gets text.
							Animation animationUp = AnimationUtils.makeInAnimation(RePasswordView.this,false);
							lockCodeField1.startAnimation(animationUp);
							
							Animation animationDown = AnimationUtils.makeOutAnimation(RePasswordView.this,false);
							lockCodeField2.startAnimation(animationDown);
							// Clicking field two shows field one's cursor. Each change installs a
							// new listener, which replaces the previous one.
							lockCodeField2.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v){
								lockCodeField1.setCursorVisible(true);
							}
							});
						}else if(before > 0){
							// Reached only when a deletion left the field empty. The reset reports
							// before as 0, so the watcher does not call itself again.
							lockCodeField1.setText(null);
						}
					}

					@Override
					public void afterTextChanged(Editable s){}					
				});

				lockCodeField2.addTextChangedListener(new TextWatcher(){
					public void beforeTextChanged(CharSequence s, int start, int count, int after){}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count){
						digits2 = lockCodeField2.getText().toString();
						if(digits2.length()>0){
							// Same animation pair for fields two and three.
							Animation animationUp = AnimationUtils.makeInAnimation(RePasswordView.this,false);
							lockCodeField2.startAnimation(animationUp);
							Animation animationDown = AnimationUtils.makeOutAnimation(RePasswordView.this,false);
							lockCodeField3.startAnimation(animationDown);
							lockCodeField3.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v){
									lockCodeField2.setCursorVisible(true);
								}
							});
						}else if(before > 0){
							lockCodeField2.setText(null); 
						}
					}

					@Override public void afterTextChanged(Editable s){
					} 
				});

				lockCodeField3.addTextChangedListener(new TextWatcher(){
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after){}
					
					@Override 
					public void onTextChanged(CharSequence s, int start, int before, int count){
						digits3 = lockCodeField3.getText().toString();

						if(digits3.length()>0){ 
							// Same animation pair for fields three and four.
							Animation animationUp = AnimationUtils.makeInAnimation(RePasswordView.this,false);
							lockCodeField3.startAnimation(animationUp);
							Animation animationDown = AnimationUtils.makeOutAnimation(RePasswordView.this,false);
							lockCodeField4.startAnimation(animationDown);

							lockCodeField4.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v){
									lockCodeField3.setCursorVisible(true);
								}
							});
						
						}else if(before > 0){
							lockCodeField3.setText(null);
						}
					}

					@Override
					public void afterTextChanged(Editable s){
					}									
				});


				lockCodeField4.addTextChangedListener(new TextWatcher() 
				{ 
					@Override 
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{}

					@Override 
					public void onTextChanged(CharSequence s , int start, int before, int count)
					{
					digits4 = lockCodeField4.getText().toString(); 

					if(digits4.length() >0) 
					{ 
						// passwordCheck reads savedCode, so this load must happen before the call.
						savedCode = PrefUtil.getLockCode(RePasswordView.this); 
						passwordCheck(); 
					} 
					else if(before > 0)
						{
						lockCodeField4.setText(null); 
						}
					}

					private void passwordCheck() 
					{      
						// Example: entries 1, 2, 3, 4 give confirmCode "1234".
						confirmCode = digits1 + digits2 + digits3 + digits4;
						// The stored code is compared in two halves of two digits each
						confirmDigits1 = savedCode.substring(0,2); 
						confirmDigits2 = savedCode.substring(2);
				  
						// Example: a stored "1234" splits into "12" and "34". Entries 1, 2, 3, 4
						// match, while 1, 2, 4, 3 fail the second half.
						if((digits1 + digits2).equals(confirmDigits1) && (digits3 + digits4).equals(confirmDigits2))
						{ 
							// On a match the four entries spell the stored code, so the saved
							// value equals it before PasswordChanged opens.
							PrefUtil.saveLockCode(RePasswordView.this,confirmCode); 
							Intent passwordChangeConfirmation = new Intent(RePasswordView.this,PasswordChanged.class);
							startActivity(passwordChangeConfirmation); 
							finish(); 
						} else { 

							AlertDialog pwSaveAlert = new AlertDialog.Builder(RePasswordView.this).create();
							// The message is a literal string; the other alerts in this flow use
							// string resources.
							pwSaveAlert.setMessage("비밀번호가 일치하지 않습니다. ");
							pwSaveAlert.setButton(AlertDialog.BUTTON_POSITIVE, RePasswordView.this.getText(R.string.confirm), new DialogInterface.OnClickListener() { 
								@Override 
								public void onClick(DialogInterface dialog, int which) { 
									// The button closes the screen with nothing saved.
									finish();
								} 
									});
							pwSaveAlert.show();
							}
						}
					
					@Override
					public void afterTextChanged(Editable s) 
					{}
				});				

	}
}
