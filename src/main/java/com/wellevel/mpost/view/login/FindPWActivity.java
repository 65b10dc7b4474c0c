/*
 * Runs a two-step password recovery screen: the user enters an email, a name and a birth date,
 * asks the server to send a security code, then submits that code for checking. The send and
 * resend buttons build a FindPassword request and the OK button builds a CheckPassword request.
 * Each request carries one row of fields and reports back to onResult, which shows a dialog for
 * the outcome. authSent is set to true and resendCount is advanced only inside dialog confirm
 * callbacks, so the resend limit moves only when the user dismisses those dialogs. birthDate is
 * filled only by the date picker and is kept across recreation through the saved instance state.
 */
package com.wellevel.mpost.view.login;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;
import com.wellevel.mpost.view.widget.BirthDatePickerDialog;

import java.util.Calendar;
import java.util.List;

/**
 * 비밀번호 찾기(인증번호 요청하기)
 */
public class FindPWActivity extends Activity implements OnClickListener, ResultListener {

	String logTag = "MPost : FindPWActivity";
	/* Interface */
	EditText mailEdit;
	EditText nameEdit;
	EditText birthEdit;
	EditText authNumEdit;

	Button sendAuthButton, backButton, okButton, resendButton;

	/* Variables */
	String memberId; // 이메일 주소
	String memberName; // 회원 이름
	String birthText; // 입력된 생년월일 문자열
	String birthDate; // yyyyMMdd 형식의 생년월일
	String authCode; // 인증 코드
	/**
	 * Must be true for the resend button to send anything; it becomes true when the user confirms
	 * the first-send success dialog.
	 */
	boolean authSent = false; // 보안 코드 전송 완료 여부
	boolean requestPending = false;
	boolean resultShown = false;
	/**
	 * Starts at 0, becomes 1 when the first send is confirmed, and gains 1 for each confirmed
	 * resend; the resend button refuses to send once it reaches 4.
	 */
	int resendCount;

	InputMethodManager inputMethodManager;
	Handler handler = new Handler();

	/*
	 * @see
	 * com.wellevel.mpost.request.ResultListener#onResult(com.wellevel.mpost.request
	 * .ServerRequest.RequestType, int,
	 * com.wellevel.mpost.request.ServerRequest)
	 */
	@Override
	public void onResult(ServerRequest.RequestType requestType, int resultCode,
			ServerRequest request) {
		DialogHelper dialog;
		// Request types other than FindPassword and CheckPassword are ignored.
		switch (requestType) {
		case FindPassword: // 보안 코드 요청 결과
			if (resultCode == 0) {
				// The send button resets authSent before sending, and the resend button sends only
				// while it is true, so this flag tells a first send apart from a resend.
				if (authSent == false) {
					dialog = new DialogHelper(this);
					dialog.setContentText(getString(R.string.str_txt_findid2));
					dialog.setConfirmButton("", new ResultCallback() {

						@Override
						public void onResult(String value) {
							authSent = true;
							resendCount = 1;
						}
					});
				} else {
					if (authSent == true) {
						dialog = new DialogHelper(this);
						dialog.setContentText(getString(R.string.str_txt_findid6));
						dialog.setConfirmButton("", new ResultCallback() {

							@Override
							public void onResult(String value) {
								resendCount = resendCount + 1;
								authNumEdit.setText("");
							}
						});
					} else
						break;
				}				
				// Shows whichever success dialog was built by the two branches above.
				dialog.show();
			}
			else {
				// Any nonzero FindPassword code gets the same dialog, which offers registration;
				// both of its buttons clear all four fields and focus the email field.
				dialog = new DialogHelper(FindPWActivity.this);
				dialog.setContentText(memberName
						+ getString(R.string.str_txt_findid3) + "\n"
						+ getString(R.string.str_txt_findid4));
				dialog.setOtherButton(R.string.str_txt_findid5,
						new ResultCallback() {
							@Override
							public void onResult(String value) {
								// With FLAG_ACTIVITY_CLEAR_TOP, an existing
								// RegisterAccountActivity in the task is brought forward and the
								// activities above it are closed.
								Intent Signin = new Intent(
										FindPWActivity.this,
										RegisterAccountActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(Signin);
								mailEdit.setText("");
								nameEdit.setText("");
								birthEdit.setText("");
								authNumEdit.setText("");
								mailEdit.requestFocus();
							}
						});
				dialog.setCancelButton(R.string.close, new ResultCallback() {

					@Override
					public void onResult(String value) {
						mailEdit.setText("");
						nameEdit.setText("");
						birthEdit.setText("");
						authNumEdit.setText("");
						mailEdit.requestFocus();
					}
				});
				dialog.show();
			}
			break;
		case CheckPassword: // 보안 코드 확인 결과
			// Code 0 means the code was accepted: confirming returns to MainLoginActivity and
			// closes this screen, so it cannot be reached again with Back.
			if (resultCode == 0) {
				dialog = new DialogHelper(this);
				dialog.setContentText(getString(R.string.str_findpw_ok_auth)
						+ "\n" + getString(R.string.str_findpw_send_pw));
				dialog.setConfirmButton("", new ResultCallback() {
					public void onResult(String value) {
						Intent startLogin = new Intent(FindPWActivity.this,
								MainLoginActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(startLogin);
						finish();
					}
				});
			} else if (resultCode == 2003) {
				// Code 2003 repeats the no-member dialog used for a failed send, but it leaves
				// focus in the name field instead of the email field.
				dialog = new DialogHelper(FindPWActivity.this);
				dialog.setContentText(memberName + getString(R.string.str_txt_findid3)
						+ "\n" + getString(R.string.str_txt_findid4));
				dialog.setOtherButton(R.string.str_txt_findid5,
						new ResultCallback() {
							@Override
							public void onResult(String value) {
								Intent Signin = new Intent(
										FindPWActivity.this,
										RegisterAccountActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(Signin);
								mailEdit.setText("");
								nameEdit.setText("");
								birthEdit.setText("");
								authNumEdit.setText("");
								nameEdit.requestFocus();
							}
						});
				dialog.setCancelButton(R.string.close, new ResultCallback() {

					@Override
					public void onResult(String value) {
						mailEdit.setText("");
						nameEdit.setText("");
						birthEdit.setText("");
						authNumEdit.setText("");
						nameEdit.requestFocus();
					}
				});
				dialog.show();
			} else if (resultCode == 1002) {
				// Code 1002 clears only the code field, so the user can retype the code without
				// re-entering the other fields.
				dialog = new DialogHelper(this);
				dialog.setContentText(getString(R.string.str_txt_findid13)
						+ "\n" + getString(R.string.str_txt_findid14));
				dialog.setConfirmButton("", new ResultCallback() {
					public void onResult(String value) {
						authNumEdit.setText("");
					}
				});
			} else {
				// Other codes leave the switch here, so the shared show() below only runs when one
				// of the three branches above has built a dialog.
				break;
			}
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the email, name and birth text into fields and checks them in that order; the first
	 * empty one gets a dialog and false is returned. Only exact emptiness is tested, so a space
	 * passes, and birthDate itself is never checked. Each request builder calls this first because
	 * the values it copies into the fields are the ones that get sent.
	 */
	public boolean validateInputs() {
		DialogHelper dialog;

		memberId = mailEdit.getText().toString();
		memberName = nameEdit.getText().toString();
		birthText = birthEdit.getText().toString();

		if (memberId.equals("")) {
			dialog = new DialogHelper(this);
			dialog.setContentText(R.string.str_txt_findid21);
			dialog.setConfirmButton("", new ResultCallback() {
				public void onResult(String value) {
				}
			});
		} else if (memberName.equals("")) {
			dialog = new DialogHelper(this);
			dialog.setContentText(R.string.str_txt_findid19);
			dialog.setConfirmButton("", new ResultCallback() {
				public void onResult(String value) {
				}
			});
		} else if (birthText.equals("")) {
			dialog = new DialogHelper(this);
			dialog.setContentText(R.string.str_txt_findid20);
			dialog.setConfirmButton("", new ResultCallback() {
				public void onResult(String value) {
				}
			});
		} else {
			return true;
		}
		dialog.show();
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		DialogHelper dialog;
		if (v.getId() == R.id.okbtn) {
			// The code length is checked before emptiness: "12345" is rejected as too long, "" is
			// rejected as missing, and "123" or "1234" pass.
			authCode = authNumEdit.getText().toString();
			
			if (validateInputs() == true) { // 1. 4자이하로 제하왔는지 체크
											// 2. 입력해오지 않았을경우
				if (authCode.length() > 4) {
					dialog = new DialogHelper(this);
					dialog.setContentText(R.string.str_txt_findid11);
					dialog.setConfirmButton("", new ResultCallback() {
						public void onResult(String value) {
						}
					});
					dialog.show();
					return;
				}
				else if (authCode.equals("")) {
					dialog = new DialogHelper(this);
					dialog.setContentText(R.string.str_txt_findid22);
					dialog.setConfirmButton("", new ResultCallback() {

						@Override
						public void onResult(String value) {
						}
					});
					dialog.show();
					return;
				}
				// The listener is this activity, so the answer arrives in onResult under
				// CheckPassword along with the member fields validated just above.
				ServerRequest request = ServerRequest
						.createCheckPassword(this
								.getApplicationContext());
				request.setListener(this);
				List<ContentValues> rows = request.getRows();

				ContentValues row = new ContentValues();

				row.put("M_NAME", memberName);
				row.put("M_ID", memberId);
				row.put("AUTH_CODE", authCode);
				// birthDate is set by the date picker and restored after recreation.
				// validateInputs checks only the displayed birth text.
				row.put("M_BIRTH", birthDate);
				rows.add(row);

				request.sendAsync(true);
			}
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pw);

		// birthDate is held only in this field and is not derived from the visible text, so it has
		// to come back from the bundle; otherwise a recreated screen would show a date while
		// sending none.
		if (savedInstanceState != null) {
			birthDate = savedInstanceState.getString("birthDate");
		}

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mailEdit = (EditText) findViewById(R.id.mailedit);
		nameEdit = (EditText) findViewById(R.id.nameedit);
		birthEdit = (EditText) findViewById(R.id.birthdeit);
		authNumEdit = (EditText) findViewById(R.id.authnum);

		sendAuthButton = (Button) findViewById(R.id.sendauth);
		backButton = (Button) findViewById(R.id.toppre);

		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 생일 라벨을 누르면 생일 입력 대화상자 열기
		BirthDatePickerDialog.BirthDateListener listener = new BirthDatePickerDialog.BirthDateListener() {
			@Override
			public void onDateConfirmed(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Only a picker that is still on screen updates the date.
				if (view.isShown()) {
					boolean wrongDate = false;
					Calendar date = Calendar.getInstance();
					date.set(Calendar.YEAR, year);
					date.set(Calendar.MONTH, monthOfYear);
					date.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					// 생년월일 문자열이 정상 범위를 벗어나지 않는지 체크
					Calendar nowCalendar = Calendar.getInstance();
					nowCalendar.setTimeInMillis(System.currentTimeMillis());
					// Accepts years from 150 years ago up to next year; month and day are not
					// compared with today, so a date later this year passes.
					if (year > nowCalendar.get(Calendar.YEAR) + 1
							|| year < nowCalendar.get(Calendar.YEAR) - 150) {
						wrongDate = true;
					}

					if (wrongDate == false) {
						// DatePicker months are zero-based. For example, year 1990, monthOfYear 2
						// and day 7 give "1990/03/07" on screen and "19900307" for the request.
						int month = monthOfYear + 1;
						String temp_month = Integer.toString(month);
						String temp_day = Integer.toString(dayOfMonth);
						if (temp_month.length() == 1) {
							temp_month = "0" + temp_month;
						}
						if (temp_day.length() == 1) {
							temp_day = "0" + temp_day;
						}
						String date_string = Integer.toString(year) + "/"
								+ temp_month + "/" + temp_day;
						birthDate = Integer.toString(year) + temp_month
								+ temp_day;

						Log.d("BIRTH", "" + birthDate);

						birthEdit.setText(date_string);
					} else {
						// On a rejected year the text is cleared when the dialog is confirmed, but
						// birthDate keeps any earlier valid value.
						DialogHelper dateDialog = new DialogHelper(
								FindPWActivity.this);
						dateDialog.setContentText(R.string.str_account_wrong_birth);
						dateDialog.setConfirmButton("",
								new ResultCallback() {
									@Override
									public void onResult(String value) {
										birthEdit.setText("");
									}
								});
						dateDialog.show();
					}
				}

			}
		};
		this.findViewById(R.id.birthdeit).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker opens at today's month and day, thirty years back.
						Calendar now = Calendar.getInstance();
						BirthDatePickerDialog dateDialog = new BirthDatePickerDialog(
								FindPWActivity.this, listener, // 리스너
																// 설정
								now.get(Calendar.YEAR) - 30, // 년
								now.get(Calendar.MONTH), // 월
								now.get(Calendar.DAY_OF_MONTH), // 일
								false); 
						dateDialog.show();

					}
				});

		// Touch Listener
		sendAuthButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Resetting the flag makes a successful reply take the first-send branch in
				// onResult, which restarts resendCount at 1.
				authSent = false;
				if (validateInputs() == true) {
					ServerRequest request = ServerRequest
							.createFindPassword(getApplicationContext());
					request.setListener(FindPWActivity.this);
					List<ContentValues> rows = request.getRows();
					// Prepare query string
					ContentValues row = new ContentValues();
					row.put("M_NAME", memberName);
					row.put("M_ID", memberId);
					// The birth date sent is the picker value, not birthText.
					row.put("M_BIRTH", birthDate);

					rows.add(row);
					// 서버에 인증번호 전송 요청
					request.sendAsync(true);
				}

			}
		});
		resendButton = (Button) findViewById(R.id.resend);
		resendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// After the first send resendCount is 1, and confirmed resends take it to 2, 3 and
				// 4, so three resends are allowed. If authSent is false the click does nothing and
				// shows no message.
				if (validateInputs() == true) { // 이름, 생일, 이메일 처리 되었는지
					if (resendCount < 4) { // 4회 미만일 경우에
						if (authSent == true) { // 이전에 인증번호 요청한적있는지
							ServerRequest request = ServerRequest
									.createFindPassword(getApplicationContext());
							request.setListener(FindPWActivity.this);
							List<ContentValues> rows = request.getRows();
							// Prepare query string
							ContentValues row = new ContentValues();
							row.put("M_NAME", memberName);
							row.put("M_ID", memberId);
							row.put("M_BIRTH", birthDate);
							rows.add(row);
							request.sendAsync(true);
						}
					} else if (resendCount >= 4) {
						// Confirming this dialog clears authSent, so later resends do nothing
						// until the send button is used again.
						DialogHelper dialog = new DialogHelper(FindPWActivity.this);
						dialog.setContentText(getString(R.string.str_txt_findid7) + "\n"
								+ getString(R.string.str_txt_findid8));
						dialog.setConfirmButton("", new ResultCallback() {
							public void onResult(String value) {
								authSent = false;
							}
						});
						dialog.show();
					}
				}
			}
		});
		okButton = (Button) findViewById(R.id.okbtn);
		okButton.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate.
		outState.putString("birthDate", birthDate);
	}

	@Override
	public void onStart() {
		// The analytics start and stop reports are paired with the visible lifetime of this
		// screen.
		super.onStart();
		/* Report the activity start to analytics */
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		/* Stop the analytics tracking */
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
