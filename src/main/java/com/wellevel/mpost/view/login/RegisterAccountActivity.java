/*
 * Collects the details for a new member account on one screen: email, a password typed twice,
 * name, gender, birth date, an optional recommender and two agreement checkboxes. The register
 * button copies the fields into instance state and runs a chain of checks. The first failing check
 * shows a message dialog. When every check passes, the password is hashed with
 * AppIntegrity.sha512Hex and the values go to DuplicateListRemoveActivity.launch. Gender comes
 * from a single-choice dialog and birth date from BirthDatePickerDialog, whose listener rejects
 * future dates. onResult shows the outcome of a MemberJoin request, and the success path and
 * onDestroy overwrite the password arrays and blank the stored strings.
 */
package com.wellevel.mpost.view.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;
import com.wellevel.mpost.bugfix.AppIntegrity;
import com.wellevel.mpost.bugfix.DuplicateListRemoveActivity;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.view.common.TermsActivity;
import com.wellevel.mpost.view.widget.BirthDatePickerDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements ResultListener so a ServerRequest can report back through onResult; only the
 * MemberJoin request type is acted on there.
 */
public class RegisterAccountActivity extends Activity implements ResultListener{
	
	String logTag = "Join:RegisterAccountActivity";
	Button cancelButton;
	Button preButton;
	Button registButton;
	Button agreeAllButton;
	Button agreeCheck1;
	Button agreeCheck2;
	EditText idEdit;
	EditText passwordEdit;
	EditText repasswordEdit;
	ImageView checkImage1;
	ImageView checkImage2;
	EditText nameEdit;
	EditText sexEdit;
	EditText birthEdit;
	EditText recommenderEdit;
	LinearLayout agreeLayout1;
	LinearLayout agreeLayout2;
	
	private TextView agreeDetail1;
	private TextView agreeDetail2;
	
	/**
	 * Holds the SHA-512 hex of the password once hashing succeeds; it is set to empty when hashing
	 * throws and when the screen wipes its state.
	 */
	private String encryptedPassword;
	/**
	 * Passwords are kept as char arrays rather than Strings, and are overwritten with '0' before
	 * each new attempt, after a successful join and in onDestroy.
	 */
	private char[] password;
	private char[] repassword;
	private String email;
	/**
	 * Set only by the birth date listener, never parsed back from birthEdit; monthOfYear 2 and
	 * dayOfMonth 5 become the digits 03 and 05 after the year.
	 */
	private String birthYmd; // 숫자로만
	private String birthDate; // 0000/00/00
	private String gender; // M/F
	private String userName;
	private String recommender;
	
	/**
	 * Tracks only the agree-all button's own on/off state; toggling the single checkboxes does not
	 * update it.
	 */
	private boolean agreeAll = false;
	private boolean agreed1 = false;
	private boolean agreed2 = false;
	
	// Gender Dialog 관련 정의
	private void showSexDialog() {
		// Pre-selects female only when the field already shows the female label; an empty or male
		// field starts on index 0.
		final CharSequence[] genderArray = new CharSequence[2];
		genderArray[0] = getString(R.string.str_account_male);
		genderArray[1] = getString(R.string.str_account_female);
		int checkedItem = 0;
		if(getString(R.string.str_account_female).equals(this.sexEdit.getText().toString())) {
			checkedItem = 1;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.str_account_unisex));
		
		builder.setSingleChoiceItems(genderArray, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen index is written into the field as text, and the dialog is closed at
				// once, so one tap both selects and dismisses.
				setSex(which);
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	private void setSex(int which) {
		// Index -1 clears the field; any index other than 0 or 1 leaves the current text
		// unchanged.
		if (-1 == which) {
			sexEdit.setText("");
			return;
		}
		
		if (0 == which) {
			sexEdit.setText(getString(R.string.str_account_male));
		}
		else if (1 == which) {
			sexEdit.setText(getString(R.string.str_account_female));
		} else {
			return;
		}
	}

	/**
	 * Expects the yyyy/MM/dd text shown in birthEdit: slashes are removed, and digits 0-4, 4-6 and
	 * 6-8 become the year, month and day. Fourteen years are then added to that date, and the
	 * result is compared with the current time.
	 */
	private boolean isUnder14(final String birth) {
		boolean under14 = true;

		try {
			final long currentTime = System.currentTimeMillis();
			final String birthYmd = birth.replace("/", "");
			final int year = Integer.parseInt(birthYmd.substring(0, 4));
			// Calendar months are zero-based, so the parsed month is reduced by one.
			final int month = Integer.parseInt(birthYmd.substring(4, 6)) - 1;
			final int day = Integer.parseInt(birthYmd.substring(6, 8));

			final Calendar birthTime = Calendar.getInstance();
			// Both calendars start from the same currentTime, and set(year, month, day) replaces
			// only the date fields. On the exact 14th birthday the two times are therefore equal.
			birthTime.setTimeInMillis(currentTime);
			birthTime.set(year, month, day);
			birthTime.add(Calendar.YEAR, 14);

			final Calendar nowTime = Calendar.getInstance();
			nowTime.setTimeInMillis(currentTime);

			// Only a strictly earlier birth-plus-14 clears the flag; on the 14th birthday
			// compareTo is 0, so the user still counts as under 14 until the next day.
			if(birthTime.compareTo(nowTime) < 0) {
				under14 = false;
			}
			Log.d("dev", "compare: " + birthTime.compareTo(nowTime));
		} catch (Exception ignored) {
			// 날짜를 해석할 수 없으면 나이 제한으로 막지 않는다
			under14 = false;
		}

		return under14;
	}

	// 회원가입 요청 결과
	@Override
	public void onResult(ServerRequest.RequestType requestType, int resultCode, ServerRequest request) {
		// Request types other than MemberJoin fall through without any dialog.
		switch(requestType) {
			case MemberJoin:
				DialogHelper memberJoinDialog =null;
				ResultCallback memberJoinCompleteCallback =null;

				// Code 0 is success, -1 and any unlisted code show failure messages, and 100 shows
				// the str_txt_account_reaccount message. Only the success callback clears state
				// and closes the screen.
				if(resultCode == 0) {
					memberJoinDialog = new DialogHelper(RegisterAccountActivity.this);
					memberJoinDialog.setContentText(email + "\n" + getString(R.string.str_account_account_regist));
					memberJoinCompleteCallback = new ResultCallback() {
						@Override
						public void onResult(String result) {
							if (password != null && repassword != null) {
								Arrays.fill(password, '0');
								Arrays.fill(repassword, '0');
							}
							email = "";
							encryptedPassword = "";
							userName = "";
							gender = "";
							birthDate = "";
							recommender = "";
							finish();
						}
					};
				} else if(resultCode == -1) {
					memberJoinDialog = new DialogHelper(RegisterAccountActivity.this);
					memberJoinDialog.setContentText(R.string.str_account_fail_account);
					memberJoinCompleteCallback = new ResultCallback() {
						@Override
						public void onResult(String result) {
						}
					};
				} else if (100 == resultCode) {
					memberJoinDialog = new DialogHelper(RegisterAccountActivity.this);
					memberJoinDialog.setContentText(R.string.str_txt_account_reaccount);
					memberJoinCompleteCallback = new ResultCallback() {
						@Override
						public void onResult(String result) {
						}
					};
				} else {
					memberJoinDialog = new DialogHelper(RegisterAccountActivity.this);
					memberJoinDialog.setContentText(email + "\n" + getString(R.string.str_account_fail_account));
					memberJoinCompleteCallback = new ResultCallback() {
						@Override
						public void onResult(String result) {
						}
					};
				}
				// Every branch above assigns both the dialog and its callback, so neither is null
				// here.
				memberJoinDialog.setConfirmButton("", memberJoinCompleteCallback);
				memberJoinDialog.show();
				break;
		}
	}

	// email 정규식
	public boolean isValidEmail(String email) {
	    String ePattern = "^[\\w\\-+]([\\.\\w\\-+]*[\\w\\-+])?@([\\w\\-]+\\.)+[a-zA-Z]{2,9}$";
	    java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern, java.util.regex.Pattern.CASE_INSENSITIVE);
	    java.util.regex.Matcher m = p.matcher(email);
	    return m.matches();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the screen without any confirmation, the same as the cancel and previous
		// buttons.
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.account_regist);

	    idEdit = (EditText) findViewById(R.id.account_regist_idedit);
	    passwordEdit = (EditText) findViewById(R.id.account_regist_pwedit);
	    repasswordEdit = (EditText)findViewById(R.id.account_regist_repwedit);
	    nameEdit = (EditText) findViewById(R.id.account_regist_nameedit);
	    sexEdit = (EditText) findViewById(R.id.account_regist_sexedit);
	    birthEdit = (EditText) findViewById(R.id.account_regist_birthedit);
	    recommenderEdit = (EditText) findViewById(R.id.account_regist_recommenderedit);
	    agreeLayout1 = (LinearLayout) findViewById(R.id.account_regist_agree1);
	    agreeLayout2 = (LinearLayout) findViewById(R.id.account_regist_agree2);

	    agreeDetail1 = (TextView) findViewById(R.id.account_regist_agree1_detail);
	    agreeDetail2 = (TextView) findViewById(R.id.account_regist_agree2_detail);

	    // 이전화면 - Cancel 버튼
	    cancelButton = (Button) findViewById(R.id.account_regist_cancel);
	    cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
	    });
	    
	    preButton = (Button) findViewById(R.id.account_regist_preBtn);
	    preButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
	    });
	    
	    //가입 버튼
	    registButton = (Button) findViewById(R.id.account_regist_registBtn);
	    registButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Old arrays from an earlier attempt are zeroed before being replaced, so their
				// characters do not stay in memory unreferenced.
				if (password != null && repassword != null) {
					Arrays.fill(password, '0');
					Arrays.fill(repassword, '0');
				}

				// Characters are copied straight out of the Editable with getChars, so the
				// password never becomes a String; an empty field yields a zero-length array.
				password = new char[passwordEdit.length()];
				repassword = new char[repasswordEdit.length()];

				passwordEdit.getText().getChars(0, passwordEdit.length(), password, 0);
				repasswordEdit.getText().getChars(0, repasswordEdit.length(), repassword, 0);

				email = idEdit.getText().toString();
				userName = nameEdit.getText().toString();
				gender = sexEdit.getText().toString();
				birthDate = birthEdit.getText().toString();
				recommender = recommenderEdit.getText().toString();
				// Spaces, hyphens and plus signs are stripped, so +1 23-45 becomes 12345.
				recommender = recommender.replace(" ", "");
				recommender = recommender.replace("-", "");
				recommender = recommender.replace("+", "");
				// Only text equal to the str_txt_female string maps to F; anything else, including
				// an empty field, maps to M. An empty field is rejected later by the sexEdit
				// check.
				if (gender.equals(getString(R.string.str_txt_female))) {
					gender = "F";
				} else {
					gender = "M";
				}
				DialogHelper registDialog = null;
				ResultCallback errorDismissCallback = null;
				// Checks run in a fixed order: agreements, email present, email format, length of
				// at least 6, AppIntegrity password rule, confirmation match, name, gender, birth
				// date, age. Only the first failure's dialog is shown, and nothing is sent.
				if (!agreed1 || !agreed2) {     // 약관사항 체크 여부
					registDialog = new DialogHelper(RegisterAccountActivity.this);
					registDialog.setContentText(R.string.str_txt_account1);
					errorDismissCallback = new ResultCallback() {
						@Override
						public void onResult(String result) {
						}
					};
					registDialog.setConfirmButton("", errorDismissCallback);
					registDialog.show();
				} else if(email.equals("") ){
					registDialog = new DialogHelper(RegisterAccountActivity.this);
					registDialog.setContentText(getString(R.string.str_account_not_mail) + "\n"  + getString(R.string.str_account_input_mail));
					errorDismissCallback = new ResultCallback() {
						@Override
						public void onResult(String result) {
						}
					};
					registDialog.setConfirmButton("", errorDismissCallback);
					registDialog.show();

				} else if (!isValidEmail(email)) {
					registDialog = new DialogHelper(RegisterAccountActivity.this);
					registDialog.setContentText(getString(R.string.str_account_wrong_mail) + "\n" + getString(R.string.str_account_check_mail));
					errorDismissCallback = new ResultCallback() {
						@Override
						public void onResult(String result) {
						}
					};
					registDialog.setConfirmButton("", errorDismissCallback);
					registDialog.show();

				} else if(password == null || password.length < 6) { // 패스워드
					registDialog = new DialogHelper(RegisterAccountActivity.this);
					registDialog.setContentText(R.string.str_account_not_password);
					errorDismissCallback = new ResultCallback() {
						@Override
						public void onResult(String result) {
						}
					};
					registDialog.setConfirmButton("", errorDismissCallback);
					registDialog.show();

				} else if (!AppIntegrity.isValidPassword(password)) {
					registDialog = new DialogHelper(RegisterAccountActivity.this);
					registDialog.setContentText(R.string.str_account_input_password);
					errorDismissCallback = new ResultCallback() {
						@Override
						public void onResult(String result) {
						}
					};
					registDialog.setConfirmButton("", errorDismissCallback);
					registDialog.show();

				} else if (repassword == null || !Arrays.equals(password, repassword)) {
					registDialog = new DialogHelper(RegisterAccountActivity.this);
					registDialog.setContentText(R.string.str_account_not_repassword);
					errorDismissCallback = new ResultCallback() {
						@Override
						public void onResult(String result) {
						}
					};
					registDialog.setConfirmButton("", errorDismissCallback);
					registDialog.show();

				} else if (userName.length() < 1) {  // 이름
					registDialog = new DialogHelper(RegisterAccountActivity.this);
					registDialog.setContentText(getString(R.string.str_account_not_name) + "\n" + getString(R.string.str_account_input_name));
					errorDismissCallback = new ResultCallback() {
						@Override
						public void onResult(String result) {
						}
					};
					registDialog.setConfirmButton("", errorDismissCallback);
					registDialog.show();

				} else if (sexEdit.getText().toString().equals("")) { // 성별
					registDialog = new DialogHelper(RegisterAccountActivity.this);
					registDialog.setContentText(getString(R.string.str_account_not_sex) + "\n" + getString(R.string.str_account_select_sex));
					errorDismissCallback = new ResultCallback() {
						@Override
						public void onResult(String result) {
						}
					};
					registDialog.setConfirmButton("", errorDismissCallback);
					registDialog.show();

				} else if (birthDate.length() < 1) { // 생년월일
					registDialog = new DialogHelper(RegisterAccountActivity.this);
					registDialog.setContentText(getString(R.string.str_account_not_birth) + "\n" + getString(R.string.str_account_input_birth));
					errorDismissCallback = new ResultCallback() {
						@Override
						public void onResult(String result) {
						}
					};
					registDialog.setConfirmButton("", errorDismissCallback);
					registDialog.show();

				} else if (isUnder14(birthDate)) { // 만 14세 체크
					registDialog = new DialogHelper(RegisterAccountActivity.this);
					registDialog.setContentText(R.string.str_account_input_14age);
					errorDismissCallback = new ResultCallback() {
						@Override
						public void onResult(String result) {
						}
					};
					registDialog.setConfirmButton("", errorDismissCallback);
					registDialog.show();

				} else if (agreed1 && agreed2
							&& email.length() > 0 && isValidEmail(email)
							&& password.length > 0
							&& repassword.length > 0
							&& userName.length() > 0
							&& AppIntegrity.isValidPassword(password)
							&& Arrays.equals(password, repassword)
							&& gender.length() > 0
							&& birthDate.length() > 0) {
					try {
						// A throwing hash leaves an empty string, which the length test below
						// treats as a signal to send nothing and show no dialog.
						encryptedPassword = AppIntegrity.sha512Hex(password);
					} catch (Exception e){
						encryptedPassword = "";
					}
					if (encryptedPassword != null && encryptedPassword.length() > 0) {
						try {
							// Sends the gender letter, the digit-only birthYmd from the date
							// listener and the stripped recommender. An exception here is only
							// printed, and the screen stays open with its input.
							DuplicateListRemoveActivity.launch(RegisterAccountActivity.this, "mpost", "",
                                    email, encryptedPassword, gender, birthYmd, userName, recommender);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
	    });
	    
	    // Clicks run only after onCreate returns, so agreeCheck1 and agreeCheck2, which are
	    // assigned further down, are set by then.
	    agreeAllButton = (Button) findViewById(R.id.account_regist_agree);
	    agreeAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are cleared first. Turning agree-all on sets both, and turning it off
				// leaves both false. With agreeAll false and one box already checked, a press
				// therefore checks both boxes.
				agreed1 = false;
				agreed2 = false;
				if (agreeAll == false) {
					agreeAll = true;
                    agreeCheck1.setBackgroundResource(R.drawable.ng_join_check_box_on);
					agreed1 = true;
					agreeCheck2.setBackgroundResource(R.drawable.ng_join_check_box_on);
					agreed2 = true;
				} else {
					agreeAll = false;
					agreeCheck1.setBackgroundResource(R.drawable.ng_join_check_box_off);
					agreeCheck2.setBackgroundResource(R.drawable.ng_join_check_box_off);
				}
			}
	    });
	    
	    agreeCheck1 = (Button) findViewById(R.id.account_regist_check1);
	    // The checkbox button and its surrounding row run the same toggle, so a tap on either
	    // flips agreed1 and its drawable together.
	    agreeCheck1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreed1 == false) {
					agreeCheck1.setBackgroundResource(R.drawable.ng_join_check_box_on);
					agreed1 = true;
				} else {
					agreeCheck1.setBackgroundResource(R.drawable.ng_join_check_box_off);
					agreed1 = false;
				}
			}
	    });
	    
	    agreeLayout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreed1 == false) {
					agreeCheck1.setBackgroundResource(R.drawable.ng_join_check_box_on);
					agreed1 = true;
				} else {
					agreeCheck1.setBackgroundResource(R.drawable.ng_join_check_box_off);
					agreed1 = false;
				}
			}
	    });
	    
	    // Same pairing as the first agreement: the button and agreeLayout2 both flip agreed2.
	    agreeCheck2 = (Button) findViewById(R.id.account_regist_check2);
	    agreeCheck2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreed2 == false) {
					agreeCheck2.setBackgroundResource(R.drawable.ng_join_check_box_on);
					agreed2 = true;
				} else {
					agreeCheck2.setBackgroundResource(R.drawable.ng_join_check_box_off);
					agreed2 = false;
				}
			}
	    });
	    
	    agreeLayout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreed2 == false) {
					agreeCheck2.setBackgroundResource(R.drawable.ng_join_check_box_on);
					agreed2 = true;
				} else {
					agreeCheck2.setBackgroundResource(R.drawable.ng_join_check_box_off);
					agreed2 = false;
				}
			}
	    });
	    
	    // 첫 번째 약관 보기 요청
	    checkImage1 = (ImageView) findViewById(R.id.account_regist_ch1text);
	    // termsType 0 asks TermsActivity for the first agreement text. FLAG_ACTIVITY_CLEAR_TOP
	    // reuses an instance already in the task and removes activities above it.
	    agreeDetail1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(); 
				intent.setClass(RegisterAccountActivity.this, TermsActivity.class);
				intent.putExtra("termsType", 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
	    });
	    
	    // 두 번째 약관 보기 요청
	    checkImage2 = (ImageView) findViewById(R.id.account_regist_ch2text);
	    agreeDetail2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(); 
				intent.setClass(RegisterAccountActivity.this, TermsActivity.class);
				// termsType 1 selects the second agreement text, with the same task flag as the
				// first.
				intent.putExtra("termsType", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);				
			}		
	    });
	    	    
	    // 성별 선택 Dialog호출
	    sexEdit.setOnClickListener(new OnClickListener() {
	    	@Override
			public void onClick(View v) {
	    		// The gender field opens the choice dialog on click; its text is set only through
	    		// setSex.
	    		showSexDialog();
			}
	    });

		// 생년월일 선택 다이얼로그
		final BirthDatePickerDialog.BirthDateListener birthDateListener = new BirthDatePickerDialog.BirthDateListener(){
			@Override
			public void onDateConfirmed(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Acts only while the picker view is visible on screen.
				if (view.isShown()) {
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DATE, dayOfMonth);
					Date date = new Date();
					DialogHelper titleErrorDialog = null;
					ResultCallback titleErrorOkCallback = null;
					// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1.
					// The three branches reject a future year, a future month in the current year
					// and a future day in the current month. Today itself is accepted.
					if(year > date.getYear()+1900){
						titleErrorDialog = new DialogHelper(RegisterAccountActivity.this);
						titleErrorDialog.setContentText(R.string.str_account_wrong_birth);
						titleErrorOkCallback = new ResultCallback() {
							@Override
							public void onResult(String result) {
								// Confirming the error clears any birth date shown earlier, so a
								// rejected pick leaves the field empty.
								birthEdit.setText("");
							}
						};
						titleErrorDialog.setConfirmButton("", titleErrorOkCallback);
						titleErrorDialog.show();
					} else if(year == date.getYear()+1900 && monthOfYear+1 > date.getMonth()+1) {
						titleErrorDialog = new DialogHelper(RegisterAccountActivity.this);
						titleErrorDialog.setContentText(R.string.str_account_wrong_birth);
						titleErrorOkCallback = new ResultCallback() {
							@Override
							public void onResult(String result) {
								birthEdit.setText("");
							}
						};
						titleErrorDialog.setConfirmButton("", titleErrorOkCallback);
						titleErrorDialog.show();
					} else if(year ==  date.getYear()+1900 && monthOfYear+1 == date.getMonth()+1 && dayOfMonth > date.getDate()) {
						titleErrorDialog = new DialogHelper(RegisterAccountActivity.this);
						titleErrorDialog.setContentText(R.string.str_account_wrong_birth);
						titleErrorOkCallback = new ResultCallback() {
							@Override
							public void onResult(String result) {
								birthEdit.setText("");
							}
						};
						titleErrorDialog.setConfirmButton("", titleErrorOkCallback);
						titleErrorDialog.show();
					} else {
						// Single digits are zero-padded, so monthOfYear 2 and dayOfMonth 5 give 03
						// and 05. The field shows them slash-separated, and birthYmd gets the same
						// digits without slashes.
						String month = Integer.toString(monthOfYear + 1);
						String day = Integer.toString(dayOfMonth);

						if (month.length() == 1) {
							month = "0" + month;
						}
						if (day.length() == 1) {
							day = "0" + day;
						}

						String result = Integer.toString(year) + "/" + month + "/" + day;
						birthYmd = Integer.toString(year) + month +day;
						Log.d("BIRTH",""+birthYmd);
						birthEdit.setText(result);
					}
				}
			}
		};
	    
	    View.OnClickListener birthEditOkListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();
				// The picker opens thirty years before the current year, on the current month and
				// day.
				new BirthDatePickerDialog(RegisterAccountActivity.this, birthDateListener, c.get(Calendar.YEAR)-30, c.get(Calendar.MONTH),
						c.get(Calendar.DATE), false).show();
			}
	    };
	    // Looks the birth field up again by id; it is the same view stored in birthEdit.
	    findViewById(R.id.account_regist_birthedit).setOnClickListener(birthEditOkListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The arrays are zeroed only when both exist; the stored strings are reset to empty either
		// way.
		if (password != null && repassword != null) {
			Arrays.fill(password, '0');
			Arrays.fill(repassword, '0');
		}
		email = "";
		encryptedPassword = "";
		userName = "";
		gender = "";
		birthDate = "";
		recommender = "";
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports screen start and stop to Google Analytics, paired across onStart and onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
