/*
 * Collects and confirms the account details for signing up through an SNS login, then hands them
 * back to the launching activity as an activity result instead of registering anything itself. The
 * static checkSnsMember asks the server whether the SNS uid already belongs to a member and always
 * ends by launching this activity through startSnsRegistration, with the server's stored profile
 * for an existing member or the caller's SNS profile otherwise. An existing member is returned
 * immediately from onCreate without showing any screen. A new member sees prefilled fields,
 * toggles the two terms agreements, picks gender and birth date from dialogs, and
 * validateAndRegister returns the values only when every check passes. Cancel, previous and back
 * all finish without a result.
 */
package com.wellevel.mpost.view.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;
import com.wellevel.mpost.view.common.TermsActivity;
import com.wellevel.mpost.view.widget.BirthDatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 계정 등록하기 화면(회원가입 2)
public class RegisterSNSAccountActivity extends Activity {

	String logTag = "Join:RegisterAccountActivity";

	EditText idEdit;
	EditText nameEdit;
	EditText sexEdit;
	EditText birthEdit;
	EditText recommenderEdit;

	LinearLayout agree1Layout;
	LinearLayout agree2Layout;
	
	Button registButton;
	Button preButton;
	Button cancelButton;
	Button agreeButton;
	Button check1Button;
	Button check2Button;
	
	ImageView ch1Text;
	ImageView ch2Text;
	
	private TextView agree1Detail;
	private TextView agree2Detail;
	
	/**
	 * Working copies of the profile; birthday holds YYYY/MM/DD while shown on screen and is sent
	 * back with the slashes removed.
	 */
	private String email;
	private String name;
	private String gender;//M(male) or F(female)
	private String birthday;
	private String recommender;
	
	/**
	 * Agreement state kept beside the check button backgrounds; validateAndRegister reads only the
	 * two terms flags, never agreeAllChecked.
	 */
	private boolean agreeAllChecked = false;
	private boolean agreeTerms1Checked = false;
	private boolean agreeTerms2Checked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras() is used without a null check, so this activity expects to be started with
		// extras, as startSnsRegistration does.
		Bundle extras = getIntent().getExtras();

		email = extras.getString("email", "");
		name = extras.getString("name", "");
		gender = extras.getString("gender", "");
		birthday = extras.getString("birthday", "");

		// 기존 회원이면 화면 없이 바로 결과를 돌려준다
		boolean isOldUser = extras.getBoolean("oldUser");
		// This branch returns before setContentView, so none of the view fields are assigned; the
		// result carries the extras as received plus the device phone number.
		if (isOldUser) {
			Intent iResult = new Intent();

			iResult.putExtra("oldUser", extras.getBoolean("oldUser"));
			iResult.putExtra("name", name);
			iResult.putExtra("phoneNumber", getPhoneNumber());
			iResult.putExtra("email", email);
			iResult.putExtra("birthday", birthday.replace("/", ""));		// 서버에 집어 넣을땐 /가 없도록 한다.
			iResult.putExtra("gender", gender);

			setResult(RESULT_OK, iResult);
			finish();
			return;
		}
		
		setContentView(R.layout.account_regist_sns);
		
		idEdit = (EditText)findViewById(R.id.account_regist_idedit);
		nameEdit = (EditText)findViewById(R.id.account_regist_nameedit);
		sexEdit = (EditText)findViewById(R.id.account_regist_sexedit);
		birthEdit = (EditText)findViewById(R.id.account_regist_birthedit);
		recommenderEdit = (EditText)findViewById(R.id.account_regist_recommenderedit);
		
		agree1Layout = (LinearLayout) findViewById(R.id.account_regist_agree1);
		agree2Layout = (LinearLayout) findViewById(R.id.account_regist_agree2);

		agree1Detail = (TextView) findViewById(R.id.account_regist_agree1_detail);
		agree2Detail = (TextView) findViewById(R.id.account_regist_agree2_detail);

		getPhoneNumber();

		// YYYYMMDD --> YYYY/MM/DD
		if(birthday.length()==8) {
			// Any length other than 8, including a value that already has slashes, is shown as
			// given.
			birthday = birthday.substring(0,4) + "/" + birthday.substring(4,6) + "/" + birthday.substring(6,8);
		}
		
		idEdit.setText(email);

		// An SNS account that supplied an email locks the field, while an empty one lets the user
		// type an address that validateAndRegister will check.
		if("".equals(email) || email == null) {
			idEdit.setEnabled(true);
		} else {
			idEdit.setEnabled(false);
		}
		
		nameEdit.setText(name);
		// Only "M" shows the male label; any other value, empty included, shows the female label.
		sexEdit.setText("M".equals(gender) ? "남성" : "여성");
		birthEdit.setText(birthday);

		recommenderEdit.setText(recommender);

		cancelButton = (Button)findViewById(R.id.account_regist_cancel);
		// No setResult call happens here, so the caller receives RESULT_CANCELED.
		cancelButton.setOnClickListener(new OnClickListener(){  //취소하기
			public void onClick(View arg0) {
				email = "";
				name = "";
				gender = "";
				birthday = ""; 
				recommender = "";	
				finish();
			}
		});
		preButton = (Button)findViewById(R.id.account_regist_preBtn); //이전으로
		preButton.setOnClickListener(new OnClickListener(){  
			public void onClick(View arg0) {
				email = "";
				name = "";
				gender = "";
				birthday = ""; 
				recommender = "";	
				finish();
			}
		});

		registButton = (Button)findViewById(R.id.account_regist_registBtn);
		// All validation and the result hand-off live in validateAndRegister.
		registButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				validateAndRegister();
			}
		});		
		
		agreeButton = (Button)findViewById(R.id.account_regist_agree);
		// Sets or clears both terms flags together based on agreeAllChecked alone; the single
		// toggles below never update agreeAllChecked, so after select all followed by turning term
		// 1 off, the next press of this button turns both off.
		agreeButton.setOnClickListener(new OnClickListener(){  //전체 버튼
			public void onClick(View arg0) {
				if (!agreeAllChecked) {
					agreeAllChecked = true;
					check1Button.setBackgroundResource(R.drawable.ng_join_check_box_on);
					agreeTerms1Checked = true;
					check2Button.setBackgroundResource(R.drawable.ng_join_check_box_on);
					agreeTerms2Checked = true;
				} else {
					agreeAllChecked = false;
					check1Button.setBackgroundResource(R.drawable.ng_join_check_box_off);
					agreeTerms1Checked = false;
					check2Button.setBackgroundResource(R.drawable.ng_join_check_box_off);
					agreeTerms2Checked = false;
				}
			}
		});
		
		check1Button = (Button)findViewById(R.id.account_regist_check1); // 1번 체크
		// The check box and its whole row (agree1Layout) flip the same agreeTerms1Checked flag,
		// keeping background and flag in step.
		check1Button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!agreeTerms1Checked) {
					check1Button.setBackgroundResource(R.drawable.ng_join_check_box_on);
					agreeTerms1Checked = true;
				} else {
					check1Button.setBackgroundResource(R.drawable.ng_join_check_box_off);
					agreeTerms1Checked = false;
				}
			}
		});
		agree1Layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!agreeTerms1Checked) {
					check1Button.setBackgroundResource(R.drawable.ng_join_check_box_on);
					agreeTerms1Checked = true;
				} else {
					check1Button.setBackgroundResource(R.drawable.ng_join_check_box_off);
					agreeTerms1Checked = false;
				}
			}
		});
		
		check2Button = (Button)findViewById(R.id.account_regist_check2); // 2번 체크
		// Same pairing as term 1, for agreeTerms2Checked with check2Button and agree2Layout.
		check2Button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!agreeTerms2Checked) {
					check2Button.setBackgroundResource(R.drawable.ng_join_check_box_on);
					agreeTerms2Checked = true;
				} else {
					check2Button.setBackgroundResource(R.drawable.ng_join_check_box_off);
					agreeTerms2Checked = false;
				}
			}
		});
		agree2Layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!agreeTerms2Checked) {
					check2Button.setBackgroundResource(R.drawable.ng_join_check_box_on);
					agreeTerms2Checked = true;
				} else {
					check2Button.setBackgroundResource(R.drawable.ng_join_check_box_off);
					agreeTerms2Checked = false;
				}
			}
		});

		ch1Text = (ImageView)findViewById(R.id.account_regist_ch1text);
		// Opens the terms text with termsType 0 for the first agreement; the second detail view
		// below uses 1.
		agree1Detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegisterSNSAccountActivity.this, TermsActivity.class);
				intent.putExtra("termsType", 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		
		ch2Text = (ImageView)findViewById(R.id.account_regist_ch2text);
		agree2Detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegisterSNSAccountActivity.this, TermsActivity.class);
				intent.putExtra("termsType", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		// The gender field takes its value only from the single-choice dialog.
		sexEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showSexDialog();
				
			}
		});
		
		// Rejects a birth date later than today and otherwise writes it to birthEdit as
		// YYYY/MM/DD.
		BirthDatePickerDialog.BirthDateListener listener = new BirthDatePickerDialog.BirthDateListener() {

			@Override
            public void onDateConfirmed(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if(view.isShown()) {
	                     // 받아온 년월일로 Calendar 객체를 생성
					Calendar datecal = Calendar.getInstance();
					datecal.set(Calendar.YEAR, year);
					datecal.set(Calendar.MONTH, monthOfYear);
					datecal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

	                Date date = new Date();
	                
	                // Date.getYear counts from 1900 and getMonth from 0, hence the offsets;
	                // comparison goes year, then month, then day, so with today the 10th, picking
	                // the 11th of the current month reaches the day check and is refused.
	                if( year > date.getYear() + 1900 ) {
	                	DialogHelper helper = new DialogHelper(RegisterSNSAccountActivity.this);
	        			helper.setContentText(R.string.str_account_wrong_birth);
	        			helper.setConfirmButton("", new ResultCallback() {
	    					@Override
	    					public void onResult(String result) {
	    						// Confirming the error dialog clears the field, so a rejected date
	    						// never stays on screen.
	    						birthEdit.setText("");
	    					}
	    				});
	        			helper.show();
	        			return;
	        			
	                } else if ( year == date.getYear() + 1900 ) {
	                	if ( (monthOfYear+1) > (date.getMonth()+1) ) {
	                		DialogHelper helper = new DialogHelper(RegisterSNSAccountActivity.this);
			        		helper.setContentText(R.string.str_account_wrong_birth);
			        		helper.setConfirmButton("", new ResultCallback() {
								@Override
								public void onResult(String result) {
									birthEdit.setText("");
								}
			        		});
			        		helper.show();
			        		return;
	                	} else if ( (monthOfYear + 1) == (date.getMonth() + 1) ) {
	                		if ( dayOfMonth > date.getDate() ) {
	                			DialogHelper helper = new DialogHelper(RegisterSNSAccountActivity.this);
                   		    	helper.setContentText(R.string.str_account_wrong_birth);
                   		    	helper.setConfirmButton("", new ResultCallback() {
									@Override
									public void onResult(String result) {
										birthEdit.setText("");
									}
                   		    	});
                   		    	helper.show();
                   		    	return;
	                		}
	                	}
	                }
	                
		            // monthOfYear is 0-based; for example monthOfYear 2 and day 7 become "03" and
		            // "07", giving year/03/07.
		            String month = Integer.toString(monthOfYear+1);
			    	String day = Integer.toString(dayOfMonth);
			 
			    	if(month.length() == 1) {
			    		month = "0" + month;
			    	}
			    	if(day.length() == 1) {
			    		day = "0" + day;
			    	}
			 
			    	String birthDate = Integer.toString(year) + "/" + month + "/" + day;
			    	birthEdit.setText(birthDate);
				}
            }
        };
        
        // Reopens the picker on the current value when it has the 10-character YYYY/MM/DD form;
        // any parse failure is swallowed and falls through to the default.
        findViewById(R.id.account_regist_birthedit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 기존 데이터가 있고 정삭임 경우에만 그 위치로 세팅
				try {
					if(birthEdit.getText().length() == 10) {
						String[] sBirthday = birthEdit.getText().toString().split("/");
						if(sBirthday.length == 3) {
							// The picker takes a 0-based month, so the month read from the text is
							// lowered by one.
							new BirthDatePickerDialog( RegisterSNSAccountActivity.this,  listener, Integer.parseInt(sBirthday[0]), Integer.parseInt(sBirthday[1])-1, Integer.parseInt(sBirthday[2]),  false ).show();
							return;
						}
					}
				} catch (Exception e) {
				}
				
				Calendar cal = Calendar.getInstance();
				// Without a usable current value the picker opens on today's month and day thirty
				// years back.
				new BirthDatePickerDialog( RegisterSNSAccountActivity.this,  listener, cal.get(Calendar.YEAR)-30, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), false ).show();
			}
		});
		
		
	}
	
	/**
	 * Same as cancel: fields are cleared and the caller gets RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		email = "";
		name = "";
		gender = "";
		birthday = ""; 
		recommender = "";	
		finish();
	}
	
	/**
	 * Reads the form and shows one dialog for the first failing check, in order: both terms, email
	 * present, email format, name, gender, birth date, age over 14; only when all pass does it
	 * return the values and finish.
	 */
	private void validateAndRegister() {
		email = idEdit.getText().toString();
		name = nameEdit.getText().toString();
		gender = sexEdit.getText().toString();
		birthday = birthEdit.getText().toString();
		recommender = recommenderEdit.getText().toString();

		// Spaces, hyphens and plus signs are stripped from the recommender text, though the result
		// intent does not carry it.
		recommender = recommender.replace(" ", "");
		recommender = recommender.replace("-", "");
		recommender = recommender.replace("+", "");

		// Maps the display label to the server code: the female label gives F and every other text
		// gives M.
		gender = gender.equals(getString(R.string.str_txt_female)) ? "F" : "M";

		if(!agreeTerms1Checked || !agreeTerms2Checked ) {
			DialogHelper helper = new DialogHelper(this);
    		helper.setContentText(R.string.str_txt_account1);
    		helper.setConfirmButton("", new ResultCallback() {
				@Override
				public void onResult(String result) {
				}
    		});
    		helper.show();
		} else if( email.equals("") ) {
			DialogHelper helper = new DialogHelper(this);
    		helper.setContentText( getString(R.string.str_account_not_mail) + "\n" + getString(R.string.str_account_input_mail));
    		helper.setConfirmButton("", new ResultCallback() {
				@Override
				public void onResult(String result) {
				}
    		});
    		helper.show();
		} else if( isValidEmail( email ) == false ) {
			DialogHelper helper = new DialogHelper(this);
    		helper.setContentText( getString(R.string.str_account_wrong_mail) + "\n" + getString(R.string.str_account_check_mail));
    		helper.setConfirmButton("", new ResultCallback() {
				@Override
				public void onResult(String result) {
				}
    		});
    		helper.show();
		} else if( name.length() < 1 ) {
			DialogHelper helper = new DialogHelper(this);
    		helper.setContentText( getString(R.string.str_account_not_name) + "\n" +  getString(R.string.str_account_input_name));
    		helper.setConfirmButton("", new ResultCallback() {
				@Override
				public void onResult(String result) {
				}
    		});
    		helper.show();
		} else if(sexEdit.getText().toString().equals("")) {
			DialogHelper helper = new DialogHelper(this);
    		helper.setContentText( getString(R.string.str_account_not_sex) + "\n" + getString(R.string.str_account_select_sex));
    		helper.setConfirmButton("", new ResultCallback() {
				@Override
				public void onResult(String result) {
				}
    		});
    		helper.show();
		} else if( birthday.length() < 1 ) {
			DialogHelper helper = new DialogHelper(this);
    		helper.setContentText( getString(R.string.str_account_not_birth) + "\n" + getString(R.string.str_account_input_birth));
    		helper.setConfirmButton("", new ResultCallback() {
				@Override
				public void onResult(String result) {
				}
    		});
    		helper.show();
		}  else if( isOver14Years( birthday) == false ) {
			DialogHelper helper = new DialogHelper(this);
    		helper.setContentText( getString(R.string.str_account_input_14age) );
    		helper.setConfirmButton("", new ResultCallback() {
				@Override
				public void onResult(String result) {
				}
    		});
    		helper.show();
		} else {
			// Repeats the earlier checks, so setResult and finish run only when every condition
			// holds together.
			if (agreeTerms1Checked && agreeTerms2Checked
					&& email.length() > 0 && isValidEmail(email)
					&& name.length() > 0 && gender.length() > 0
					&& birthday.length() > 0) {


				Intent iResult = new Intent();
				iResult.putExtra("name", name);
				iResult.putExtra("phoneNumber", getPhoneNumber());
				iResult.putExtra("email", email);

				iResult.putExtra("birthday", birthday.replace("/", ""));		// 서버에 집어 넣을땐 /가 없도록 한다.
				iResult.putExtra("gender", gender);			// M / F

				setResult(RESULT_OK, iResult);
				finish();

			}
		}
	}

	/**
	 * Launches this activity for a result under request code 17188, which the caller's
	 * onActivityResult must match; oldUser true makes onCreate return at once.
	 */
	private static void startSnsRegistration(Activity activity, boolean oldUser, String name, String eMail, String birthday, String gender) {
		Intent intentSnsRegist = new Intent(activity, RegisterSNSAccountActivity.class);
		intentSnsRegist.putExtra("oldUser", oldUser);
		intentSnsRegist.putExtra("name", name);
		intentSnsRegist.putExtra("email", eMail);
		intentSnsRegist.putExtra("birthday", birthday);
		intentSnsRegist.putExtra("gender", gender);
        activity.startActivityForResult(intentSnsRegist, 17188);
	}
	/**
	 * Sends an async SnsCheckMember request whose single row carries the uid as M_ID; the listener
	 * always opens the registration screen, whatever the server answers.
	 */
	public static void checkSnsMember(final Activity activity, final String snsType, String uid, final String name, final String eMail, final String birthday, final String gender) {


		ResultListener snsListener = new ResultListener() {
			@Override
	    	public void onResult(ServerRequest.RequestType type, int result, ServerRequest request) {
				// Responses to other request types are ignored, so no screen opens for them.
				if(type==ServerRequest.RequestType.SnsCheckMember) {
					if (result == 0) {

	                    try {
	                        // A missing key makes get return null and toString throw, which the
	                        // catch below treats as a new member.
	                        if( "Y".equals( request.getParams().get("M_MEMBER").toString() ) ) {
	                            String sName = request.getParams().get("M_MEM_NAME").toString();			// 실명
	                            String sBirthday = request.getParams().get("M_MEM_BIRTH").toString();	// 생일
	                            String sGender = request.getParams().get("M_MEM_SEX").toString();		// 성별
	                            String sEmail = request.getParams().get("M_MEM_OAUTH_EMAIL").toString();	// SNS 서버에서 이메일을 안내려줬을 경우가 존재함.

	                            // The server may keep an empty SNS email, in which case the
	                            // address passed in by the caller is used.
	                            sEmail = "".equals(sEmail) ? eMail : sEmail;

                            startSnsRegistration(activity, true, sName, sEmail, sBirthday, sGender);

                        } else {
                            startSnsRegistration(activity, false, name, eMail, birthday, gender);

						}
					} catch (Exception e) {
						startSnsRegistration(activity, false, name, eMail, birthday, gender);
					}

					} else {
						// A non-zero result code is handled like a non-member, using the caller's
						// SNS profile.
						startSnsRegistration(activity, false, name, eMail, birthday, gender);

				    }

				}

	    	}
	    };

	    ServerRequest request = ServerRequest.createSnsCheckMember(activity);
        request.setListener(snsListener);
        ContentValues values = new ContentValues();
        values.put("M_ID", uid);
        request.getRows().add(values);
        request.sendAsync(true);
	}

	/**
	 * which 0 writes the male label and 1 the female label, -1 clears the field, and any other
	 * index leaves it unchanged.
	 */
	private void setSexText(int which) {

		String sex = "";
		if( which == 0 )
			sex = getString(R.string.str_account_male);
		else if ( which == 1)
			sex = getString(R.string.str_account_female);
		else if ( which != -1)
			return;
		
		sexEdit.setText(sex);	
		
	}
	
	private void showSexDialog() {
		String sex = getString(R.string.str_account_unisex);
		final String[] items = {getString(R.string.str_account_male), getString(R.string.str_account_female)};
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle(sex);
		// Preselects female only when the field already shows the female label; empty or male text
		// preselects male.
		int checkedItem = 0;
		if(getString(R.string.str_account_female).equals(sexEdit.getText().toString())) {
			checkedItem = 1;
		}
		builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        setSexText(which);
		        dialog.cancel();					
			}
		});
		builder.show();
	}

	/**
	 * Returns the SIM line number as reported by TelephonyManager, which may be null or empty on
	 * devices that do not expose it; reading it needs the phone-state permission.
	 */
	public String getPhoneNumber(){
		TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getLine1Number();
	}
	
   /**
    * The local part must start and end with a word character, hyphen or plus and may hold dots
    * only inside; the domain is one or more word-or-hyphen labels each followed by a dot, then 2
    * to 9 letters, matched case-insensitively.
    */
   public boolean isValidEmail(String email) {
       //Set the email pattern string
       Pattern p = Pattern.compile("^[\\w\\-+]([\\.\\w\\-+]*[\\w\\-+])?@([\\w\\-]+\\.)+[a-zA-Z]{2,9}$", Pattern.CASE_INSENSITIVE);

       //Match the given string with the pattern
       Matcher m = p.matcher(email);

       //check whether match is found 
       boolean matchFound = m.matches();

	   return matchFound;
   }
   
   /**
    * Returns true only when the birth date plus 14 years falls strictly before the current moment.
    */
   public boolean isOver14Years(String birthday) {
    	
	   boolean bReturn = true;
	   try {
		   
	       long now = System.currentTimeMillis();   

		   // Slashes are removed first, so the split always yields a single YYYYMMDD element and
		   // the year, month and day are read by position. Any parse or length failure lands in
		   // the catch and makes the result false.
		   String[] sBirthday = birthday.replace("/", "").split("/");

		   Calendar birthcal = java.util.Calendar.getInstance();  
		   // Starting from now keeps the current time of day after the date is set, so adding 14
		   // years to a birth date exactly 14 years ago gives now's own value, compareTo returns
		   // 0, and the exact 14th birthday counts as not over 14.
		   birthcal.setTimeInMillis(now);   
		   
		   // Month_Of_Year 는 0 ~ 11
		   birthcal.set(				   
				   Integer.parseInt(sBirthday[0].substring(0, 4)),	// Year 
				   Integer.parseInt(sBirthday[0].substring(4, 6)) - 1,	// Month Of Year
				   Integer.parseInt(sBirthday[0].substring(6, 8)) 			// Day_of_Month
				   );
		   birthcal.add(Calendar.YEAR, +14);
		   
		   Calendar nowcal = java.util.Calendar.getInstance();  
		   nowcal.setTimeInMillis(now);   
		   
		   if(birthcal.compareTo(nowcal)>=0) bReturn = false;
		   
	   } catch (Exception e) {
		   bReturn = false;
	   }
	   
	    return bReturn;
    }

	/**
	 * Start and stop are reported in pairs so Google Analytics can track time spent on this
	 * screen.
	 */
	@Override
	public void onStart() {
	  super.onStart();
	  // Google Analytics
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  // Google Analytics
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
