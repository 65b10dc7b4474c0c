/*
 * Edits the signed-in member's name, sex and birthday, and can withdraw the account. onCreate
 * fills the form from PreferenceStore and wires a single-choice sex dialog and a date picker,
 * which writes yyyy/MM/dd into the birthday label. Saving validates the form, copies the values
 * into userName, userSex and userBday, and sends a MemberModify request. The delete button sends
 * MemberWithdrawal after a confirmation dialog. Both requests report to onResult. On status 0, a
 * modify stores the sent fields and shows a closing dialog, and a withdrawal logs out and returns
 * to SetAccountActivity.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;
import com.wellevel.mpost.request.ServerRequest.RequestType;

import java.util.Calendar;

public class SetUserInfoActivity extends Activity implements ResultListener {
	
	String tag = "MPost : SetUserInfoActivity";

	/**
	 * Reused by every delete click. Its message and buttons are set again before each create, so
	 * each dialog it builds is the withdrawal prompt.
	 */
	AlertDialog.Builder dialogBuilder;
	
	TextView sexText, birthdayText;
	
	Button saveButton;
	
	/**
	 * Filled by the save click and read in onResult after MemberModify succeeds, so the
	 * preferences get the same values that were sent.
	 */
	String userName, userPhone, userEmail, userSex, userBday;
	
	EditText nameEdit;
			
	/**
	 * Created together with the activity, so posted runnables run on the thread that created it.
	 */
	Handler handler = new Handler();
	
	/**
	 * Maps a dialog position to the label: -1 clears it, 0 shows male and 1 shows female. Any
	 * other value leaves the label unchanged.
	 */
	private void setSexLabel(int sex){
		
		if (-1 == sex) {
			
			sexText.setText("");
			
		} else if (0 == sex){
			
			sexText.setText(getString(R.string.str_account_male));
			
		} else if (1 == sex) {
			
			sexText.setText(getString(R.string.str_account_female));
			
		}
		
	}
		
	// True when the given yyyy/MM/dd birthday is at least 14 years ago
	private boolean isValidBirthday(String birthday){
		
		// Stays true when parsing throws, because the catch block is empty.
		boolean ret = true;
		
		try {
			long this_ts = System.currentTimeMillis();
			
			// Example: "yyyy/05/09" becomes "yyyy0509". It is read as the year, month 05 (stored
			// as 4 because Calendar months are zero-based) and day 09.
			birthday = birthday.replace("/", ""); 
			
			int year = Integer.parseInt(birthday.substring(0,4)),
				month = Integer.parseInt(birthday.substring(4,6))-1,
				date = Integer.parseInt(birthday.substring(6,8));
			
			Calendar checkdate = Calendar.getInstance();
			// Starting from the current time keeps today's time of day on the check date. The
			// comparison below is therefore exact to the millisecond.
			checkdate.setTimeInMillis(this_ts);
			checkdate.set(year, month, date);
			checkdate.add(Calendar.YEAR, 14);
			
			Calendar target_bday = Calendar.getInstance();
			target_bday.setTimeInMillis(this_ts);
			
			// Strict less-than: on the 14th birthday itself the check date equals now, so the
			// result is false. One day later it is true.
			ret = checkdate.compareTo(target_bday) < 0;
			
			Log.d("debug", "compare: "+checkdate.compareTo(target_bday));
		} catch (Exception e) {
						
		}
		
		return ret;
	}
	
	final void showSexDialog() {
	    
		// The order of items fixes the positions passed to setSexLabel: 0 is male and 1 is female.
		String[] items = {getString(R.string.str_account_male),getString(R.string.str_account_female)};

	    AlertDialog.Builder dialog = new AlertDialog.Builder(SetUserInfoActivity.this);
	    dialog.setTitle(getString(R.string.str_account_unisex));
	    
	    // Always preselects position 0, whatever the label shows. Picking an item sets the label
	    // and closes the dialog.
	    dialog.setSingleChoiceItems (items, 0, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int pos) {
	        	
	        	setSexLabel(pos);
	        	
	            dialog.dismiss();
	        }
	    });

	    dialog.show();
	}

	@Override
	public void onResult(RequestType requestType, int statusCode,
			ServerRequest r) {
		switch (requestType) {
		case MemberModify:
			
			// Any nonzero status leaves the preferences and the screen unchanged.
			if (statusCode == 0) {
				
				// CLEAR CACHE
            	DataUtil.clearCookies(this);
            	// UPDATE MEMBER PREFERENCE
            	PreferenceStore appPref = PreferenceStore.getInstance(this);
            	// Preferences change only after the server accepts. userBday is stored without
            	// slashes, in the form that onCreate splits at 4, 6 and 8.
            	appPref.setLoginStatus(true);
            	appPref.setUserName(userName);
            	if (userPhone != null)
            		appPref.setTelephoneNo(userPhone);
            	appPref.setUserSex(userSex);
            	appPref.setUserBday(userBday);
            			            			            	
            	final AlertDialog.Builder builder = new AlertDialog.Builder(this); 
    			builder.setMessage(getString(R.string.str_modify_userinfo_ok));
    			builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() { 
    			@Override 
    			public void onClick(DialogInterface dialog, int which) { 
    				finish();
    			}
    			}); 

    			// The dialog is shown through the handler, on the thread that created the
    			// activity. Its button closes this screen.
    			handler.post(new Runnable() { 
    			@Override 
    			public void run() { 
    				builder.create().show(); 
    				} 
    			});
            	
            	
            }
			
		break;
		
		case MemberWithdrawal:
			
			// Any nonzero status keeps the member signed in and the screen open.
			if (statusCode == 0) {
                
            	// CLEAR CACHE
            	DataUtil.logout(this);
            	
            	// CLEAR_TOP removes any activities above an existing SetAccountActivity, and this
            	// screen also finishes itself.
            	startActivity(new Intent(this, SetAccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)); 
				SetUserInfoActivity.this.finish();
            }
			
		break;

		default:
		break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_04_acc_modify);

		dialogBuilder = new AlertDialog.Builder(SetUserInfoActivity.this);
		

		nameEdit = (EditText) findViewById(R.id.editAccModName);		
		sexText = (TextView) findViewById(R.id.editAccModSex);
		birthdayText = (TextView) findViewById(R.id.editAccModBDay);

		PreferenceStore appPref = PreferenceStore.getInstance(this);

		nameEdit.setText(appPref.getUserName());
		// Puts the cursor after the last character of the loaded name.
		nameEdit.setSelection(nameEdit.getText().toString().length());

		// Any stored sex other than "F" shows the male label. The save click maps this label back
		// through setting_sex_female.
		String sexLabel = (appPref.getUserSex().equals("F"))?getString(R.string.setting_sex_female):getString(R.string.setting_sex_male);
		sexText.setText(sexLabel);		

		// A yyyyMMdd birthday is shown as yyyy/MM/dd, the form that the date picker and
		// isValidBirthday read back. UserInfoChecker also sends SNS members without a birthday
		// here; their label stays empty.
		String bday = appPref.getUserBday();
		if (bday.length() >= 8) {
			String year = bday.substring(0, 4);
			String month = bday.substring(4, 6);
			String day = bday.substring(6, 8);
			birthdayText.setText(year + "/" + month + "/" + day);
		}
		
		
		findViewById(R.id.btnAccModBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btnAccModDelete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Message and buttons are set again on the shared builder each time, then a fresh
				// dialog is created from it.
				dialogBuilder.setMessage(getString(R.string.str_delete_account_popup_message));
				dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Withdrawal sends only the member id. The reply arrives in onResult as
						// MemberWithdrawal.
						ServerRequest request = ServerRequest.createMemberWithdrawal(getApplicationContext());
						request.setListener(SetUserInfoActivity.this);
						ContentValues values = new ContentValues();
						values.put("M_ID", PreferenceStore.getInstance(SetUserInfoActivity.this).getUserId());
						request.getRows().add(values);
						request.sendAsync(true);
					}
				});
				// Cancel does nothing beyond closing the dialog.
				dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dialogBuilder.create().show();				
				
			}
		});

		saveButton = (Button)findViewById(R.id.btnAccModSave); 
		
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
								
				String name = nameEdit.getText().toString();
				String sex = sexText.getText().toString();
				String birthday = birthdayText.getText().toString();

				// Checks run in the order name, sex, birthday, age, and only the first failure is
				// shown. null means every check passed.
				String text =  TextUtils.isEmpty(name) ? getString(R.string.str_account_error_invalid_name) :			            		
					(TextUtils.isEmpty(sex) ? getString(R.string.str_account_error_invalid_sex) :
						(TextUtils.isEmpty(birthday) ? getString(R.string.str_account_error_invalid_bday) :
							(!isValidBirthday(birthday)) ? getString(R.string.str_account_error_invalid_bday_age) : null));				
				
				if (text != null){
					Toast.makeText(SetUserInfoActivity.this, text, Toast.LENGTH_SHORT).show();
					return;
				}
				userName = name;
				// Example: the label "yyyy/05/09" is sent and later stored as "yyyy0509".
				userBday = birthday.replace("/", "");
				// Both female labels map to "F": the one set at load and the one set by the
				// dialog. Any other non-empty label maps to "M"; an empty label was already
				// rejected above.
				userSex = (sex.equals(getString(R.string.setting_sex_female)) || sex.equals(getString(R.string.str_account_female))) ? "F" : "M";

	            // SEND ENTERED AND SAVED INFOMATION
	            PreferenceStore pref = PreferenceStore.getInstance(SetUserInfoActivity.this);
	            ServerRequest request = ServerRequest.createMemberModify(getApplicationContext());
	            request.setListener(SetUserInfoActivity.this);
	            ContentValues values = new ContentValues();
	            // String concatenation makes every value a string. The stored password is sent
	            // along with the edited fields.
	            values.put("M_ID", "" + pref.getUserId());
	            values.put("M_PWD", "" + pref.getUserPw());
	            values.put("M_SEX", "" + userSex);
	            values.put("M_BIRTHDAY", "" + userBday);
	            values.put("M_NAME", "" + userName);
	            request.getRows().add(values);
	            // The reply comes back through onResult as MemberModify, which reads the fields
	            // assigned above.
	            request.sendAsync(true);

			}
		});

		findViewById(R.id.editAccModSex).setOnClickListener( new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				
				showSexDialog();
			}
		});

		final DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {			
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {				
				// Example: year Y, month 0 and day 5 give "Y/01/05". The month is made one-based,
				// and month and day are zero-padded to two digits.
				String date = String.valueOf(year);
				date += "/";
				date += (month + 1 < 10) ? ("0" + (month + 1)) : String.valueOf(month + 1);
				date += "/";
				date += (day < 10) ? ("0" + day) : String.valueOf(day);
				birthdayText.setText(date);
			}
		};

		
		// The label is read at fixed offsets 0-4, 5-7 and 8-10, so it must stay in yyyy/MM/dd
		// form. An empty label opens the picker on January 1, 30 years back.
		findViewById(R.id.editAccModBDay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Any label whose length is not exactly 10 falls back to the year 30 before the
				// current one, "/01/01". The fallback then parses at the same offsets as a real
				// label.
				String bday = birthdayText.length() == 10 ? birthdayText.getText().toString() : (Calendar.getInstance().get(Calendar.YEAR) - 30) + "/01/01";
				// DatePickerDialog months are zero-based
				DatePickerDialog bdayDialog = new DatePickerDialog(SetUserInfoActivity.this, R.style.Theme_PageDialog_Alert, callBack,
		                Integer.parseInt(bday.substring(0, 4)),
		                Integer.parseInt(bday.substring(5, 7)) - 1,
		                Integer.parseInt(bday.substring(8,10)));
									
				bdayDialog.show();
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics reporting runs only on API levels above Froyo. onStop uses the same test, so
		// every reported start has a matching stop.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) 
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Same version test as onStart, keeping the reported start and stop paired.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
