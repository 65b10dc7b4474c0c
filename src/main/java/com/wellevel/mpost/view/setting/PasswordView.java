/*
 * Asks for the current lock code before it can be changed. Four one-character fields feed the
 * digits strings, and each of the first three watchers slides its own field and the next one. Text
 * in the fourth field compares the joined code with the value stored through PrefUtil. A match
 * opens RePasswordView and finishes this screen. A mismatch shows the str_error_pw alert, whose
 * button also finishes the screen.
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

public class PasswordView extends Activity {

	String tag = "MPost : PasswordView";
	
	/**
	 * Four entry fields. digitsN mirrors fieldN's text, and fullCode is their join, built at check
	 * time.
	 */
	EditText lockCodeField1, lockCodeField2, lockCodeField3, lockCodeField4;
	String digits1, digits2, digits3, digits4, fullCode;

	
	PasswordTransformationMethod passwordMethod = new PasswordTransformationMethod();

	/**
	 * Static, so the value read by the last check is shared across instances of this class.
	 */
	static String savedCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_12_lock_code_1);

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
					public void beforeTextChanged(CharSequence s, int start, int count, int after){}
					
					@Override public void onTextChanged(CharSequence s, int start, int before, int count) { 
					// Reads the whole field, so digits1 is "" after the field is cleared.
					digits1 = lockCodeField1.getText().toString(); 
					if(digits1.length()>0)
					{ 
						// Slides field one in from the right and field two out to the left each
						// time field one gets text.
						Animation animationUp = AnimationUtils.makeInAnimation(PasswordView.this, false);
						lockCodeField1.startAnimation(animationUp);
						Animation animationDown = AnimationUtils.makeOutAnimation(PasswordView.this, false);
						lockCodeField2.startAnimation(animationDown); 
						// Clicking field two shows field one's cursor. Every change installs a new
						// listener, which replaces the old one.
						lockCodeField2.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
						lockCodeField1.setCursorVisible(true);
					}
					});
					} else if (before > 0) {
						// Only a deletion that emptied the field reaches this reset. The reset
						// reports before as 0, so it does not trigger itself again.
						lockCodeField1.setText(null);
					}
				}

				@Override
				public 	void afterTextChanged(Editable s){}
				});

				lockCodeField2.addTextChangedListener(new TextWatcher(){
				
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after){}
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count){
						digits2 = lockCodeField2.getText().toString();	
						if(digits2.length()>0)
						{
							// Same animation pair for fields two and three.
							Animation animationUp = AnimationUtils.makeInAnimation(PasswordView.this,false); lockCodeField2.startAnimation(animationUp); Animation animationDown = AnimationUtils.makeOutAnimation(PasswordView.this,false); lockCodeField3.startAnimation(animationDown);
							lockCodeField3.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v){
									lockCodeField2.setCursorVisible(true);
								}
							});
						}else if(before > 0){
							lockCodeField2.setText(null);
						}
					}
					
					@Override
					public void afterTextChanged(Editable s){}
				});
				
				lockCodeField3.addTextChangedListener(new TextWatcher(){
				
					@Override public void beforeTextChanged(CharSequence s, int start, int count, int after){} 
					@Override public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						digits3 = lockCodeField3.getText().toString(); 
						if(digits3.length()>0)
						{
							// Same animation pair for fields three and four.
							Animation animationUp = AnimationUtils.makeInAnimation(PasswordView.this,false); lockCodeField3.startAnimation(animationUp); Animation animationDown = AnimationUtils.makeOutAnimation(PasswordView.this,false); lockCodeField4.startAnimation(animationDown);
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
					public void afterTextChanged(Editable s){}
				});
				
				lockCodeField4.addTextChangedListener(new TextWatcher(){
				
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after){}
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count){ 
						// The check starts the moment field four gets text, whatever fields 1 to 3
						// hold.
						digits4 = lockCodeField4.getText().toString(); if(digits4.length()>0){
							passwordCheck();
						}else if(before > 0){
							lockCodeField4.setText(null);
						}
					}
				
					// Joins the four entries and compares them, as one string, with the stored
					// code. equals is false for a null stored code, so that case shows the alert.
					private void passwordCheck(){
						// Example: entries 9, 0, 1, 2 give "9012", which must equal the stored
						// string exactly.
						fullCode = digits1 + digits2 + digits3 + digits4;
						savedCode = PrefUtil.getLockCode(PasswordView.this);
						
						// The stored value is read on each check, so a code changed elsewhere
						// applies at once.
						if(fullCode.equals(savedCode)){
							Intent changePasswordIntent = new Intent(PasswordView.this,RePasswordView.class);
							
							startActivity(changePasswordIntent);
							
							// Finishing removes this screen, so Back from RePasswordView does not
							// return here.
							PasswordView.this.finish();
						}else{
							// The alert's button closes the screen rather than clearing the
							// fields, so a wrong code ends the attempt.
							AlertDialog pwErrorAlert = new AlertDialog.Builder(PasswordView.this).create(); 
							pwErrorAlert.setMessage(PasswordView.this.getText(R.string.str_error_pw)); 
							pwErrorAlert.setButton(AlertDialog.BUTTON_POSITIVE, PasswordView.this.getText(R.string.confirm), new DialogInterface.OnClickListener(){ 
								@Override 
								public void onClick(DialogInterface dialog, int which){ 
									finish();
								}
							});
							pwErrorAlert.show();
						} 
					} 
					@Override 
					public void afterTextChanged(Editable s){}
				});


	}
}
