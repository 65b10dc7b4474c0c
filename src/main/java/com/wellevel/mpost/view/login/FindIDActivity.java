/*
 * Screen for finding a member ID from a name, a birth date chosen with a date picker, and an
 * authentication code. The send and resend buttons post FindId requests with the name and birth
 * digits. The OK button posts a CheckId request that also carries the entered code. Every server
 * answer comes back through onResult, which builds a DialogHelper for the request type and result
 * code. The codeRequested and resendCount fields are shared between those dialogs' callbacks and
 * the buttons, and together they decide which success dialog appears and when resending stops. A
 * successful CheckId opens FoundIDResultActivity with the first returned member ID and closes this
 * screen.
 */
package com.wellevel.mpost.view.login;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;
import com.wellevel.mpost.view.widget.BirthDatePickerDialog;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FindIDActivity extends Activity implements View.OnClickListener,
		ResultListener {

	String logTag = "MPost : FindIDActivity";

	// 아이디 찾기 Activity 화면
	EditText nameEdit, birthEdit, authEdit;
	Button okButton, topBackButton, sendButton, resendButton;
	/**
	 * Filled from the edit fields by validateInput (name, birthText) and by the OK button
	 * (authCode); the requests send name, but birthText is used only for validation.
	 */
	String name, birthText, authCode;
	// 요청에 사용하는 생년월일 (yyyyMMdd)
	String birthDigits;
	/**
	 * Holds the params of the last successful CheckId request; each value is one member ID.
	 */
	Map<String, Object> resultMap;

	// InputMethodManager 클래스 객체 참조
	InputMethodManager inputMethodManager;

	// 인증번호 전송 4회 이상시 처리위한 count
	int resendCount;
	Handler handler = new Handler();
	// 인증번호 요청 여부
	boolean codeRequested = false;

	boolean pendingFlag = false;

	/**
	 * 서버 요청 결과를 받을 때 콜백되는 함수
	 */
	@Override
	public void onResult(ServerRequest.RequestType type, int resultCode,
			ServerRequest request) {
		// Each handled branch leaves a dialog for the single show() at the end; branches that
		// return early show nothing.
		DialogHelper dialog = null;
		switch (type) {

		// A code of 0 means a code was sent. codeRequested separates the first send from a resend,
		// and any other code shows the same two-button dialog as CheckId 2001.
		case FindId:
			// Keeps the message below from starting with "null" when no input was ever validated.
			if (name == null) {
				name = "";
			}
			PreferenceStore.getInstance(this);
			if (resultCode == 0) {
				if (codeRequested == false) {
					dialog = new DialogHelper(this);
					dialog.setContentText(R.string.str_txt_findid2);
					dialog.setConfirmButton("", new ResultCallback() {
						@Override
						public void onResult(String value) {
							// Marks the code as sent, so later FindId successes take the resend
							// branch and the resend button becomes usable.
							codeRequested = true;
							resendCount = 1;
						}
					});
				} else if (codeRequested == true) {
					dialog = new DialogHelper(this);
					dialog.setContentText(R.string.str_txt_findid6);
					dialog.setConfirmButton("", new ResultCallback() {
						@Override
						public void onResult(String value) {
							// Clears any code typed for the previous send before counting this
							// one.
							authEdit.setText("");

							resendCount++;
						}
					});
				} else {
					return;
				}
			} else {
				dialog = new DialogHelper(this);
				dialog.setContentText(name + getString(R.string.str_txt_findid3)
						+ "\n" + getString(R.string.str_txt_findid4));
				dialog.setOtherButton(R.string.str_txt_findid5,
						new ResultCallback() {
							@Override
							public void onResult(String value) {
								// Opens RegisterAccountActivity, then clears all three fields for
								// a fresh attempt if the user returns.
								Intent regIntent = new Intent(
										FindIDActivity.this,
										RegisterAccountActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								startActivity(regIntent);
								nameEdit.setText("");
								birthEdit.setText("");
								authEdit.setText("");
								nameEdit.requestFocus();
							}
						});

				dialog.setCancelButton(R.string.close, new ResultCallback() {
					@Override
					public void onResult(String value) {
						nameEdit.setText("");
						birthEdit.setText("");
						authEdit.setText("");
						nameEdit.requestFocus();
					}
				});
				break;
			}
			break;


		// 아이디 확인 중
		case CheckId:
			// On success the values are copied in the map's iteration order, and only the first is
			// passed on as MEMBERID. 1002 and -3 show notice dialogs with no follow-up action.
			// 2001 offers registration or close, and any other code returns without a dialog.
			if (resultCode == 0) {
				resultMap = request.getParams();
				Iterator<String> iter = resultMap.keySet().iterator();
				final String[] memberIds = new String[resultMap.size()];

				int i = 0;
				while (iter.hasNext()) {
					String key = iter.next();
					memberIds[i] = resultMap.get(key).toString();
					Logger.log(logTag, memberIds[i]);
					i++;
				}
				dialog = new DialogHelper(this);
				dialog.setContentText(R.string.str_txt_findid10);

				dialog.setConfirmButton("", new ResultCallback() {
					@Override
					public void onResult(String value) {
						Intent loginIntent = new Intent(FindIDActivity.this,
								FoundIDResultActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						loginIntent.putExtra("MEMBERID", memberIds[0]);
						startActivity(loginIntent);
						// Closes this screen so going back from the result screen does not return
						// here.
						finish();
					}
				});

			} else if (resultCode == 1002) {
				dialog = new DialogHelper(this);
				dialog.setContentText(getString(R.string.str_txt_findid13)
						+ "\n" + getString(R.string.str_txt_findid14));

				dialog.setConfirmButton("", new ResultCallback() {
					@Override
					public void onResult(String value) {
					}
				});
				break;
			} else if (resultCode == -3) {
				dialog = new DialogHelper(this);
				dialog.setContentText(getString(R.string.str_txt_findid16)
						+ "\n" + getString(R.string.str_txt_findid17));

				dialog.setConfirmButton("", new ResultCallback() {
					@Override
					public void onResult(String value) {
					}
				});
				break;

			} else if (resultCode == 2001) {
				dialog = new DialogHelper(this);
				dialog.setContentText(name + getString(R.string.str_txt_findid3)
						+ "\n" + getString(R.string.str_txt_findid4));
				dialog.setOtherButton(R.string.str_txt_findid5,
						new ResultCallback() {
							@Override
							public void onResult(String value) {
								Intent regIntent = new Intent(
										FindIDActivity.this,
										RegisterAccountActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(regIntent);
								nameEdit.setText("");
								birthEdit.setText("");
								authEdit.setText("");
								nameEdit.requestFocus();
							}
						});
				dialog.setCancelButton(R.string.close, new ResultCallback() {
					@Override
					public void onResult(String value) {
						nameEdit.setText("");
						birthEdit.setText("");
						authEdit.setText("");
						nameEdit.requestFocus();
					}
				});
				break;
			} else {
				return;
			}
			break;

		default:
			return;
		}
		// Reached only from branches that assigned dialog.
		dialog.show();
	}

	/**
	 * Reads name and birth text from their fields, then checks the name first, so at most one
	 * error dialog appears. Returns true only when both are non-empty.
	 */
	public boolean validateInput() {
		name = nameEdit.getText().toString();
		birthText = birthEdit.getText().toString();

		// 성명 또는 생년월일이 비어 있을 경우 에러 처리
		if (name.equals("") || name == null || birthText.equals("")
				|| birthText == null) {
			DialogHelper dialog = null;
			if (name == null || name.equals("")) {
				dialog = new DialogHelper(this);
				dialog.setContentText(R.string.str_txt_findid19);
				dialog.setConfirmButton("", new ResultCallback() {

					@Override
					public void onResult(String value) {

					}
				});
				dialog.show();

				return false;
			} else if (birthText == null || birthText.equals("")) {
				dialog = new DialogHelper(this);

				dialog.setContentText(R.string.str_txt_findid20);
				dialog.setConfirmButton("", new ResultCallback() {

					@Override
					public void onResult(String value) {

					}
				});

				dialog.show();
				return false;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okbtn1: // 아이디 찾기 버튼
			authCode = authEdit.getText().toString();
			if (validateInput()) {

				// Accepts a code of one to four characters: "12345" shows the str_txt_findid11
				// dialog, an empty code shows str_txt_findid22, and neither sends a request.
				if (authCode.length() > 4) {
					DialogHelper dialog = new DialogHelper(this);

					dialog.setContentText(R.string.str_txt_findid11);
					dialog.setConfirmButton("", new ResultCallback() {

						@Override
						public void onResult(String value) {

						}
					});
					dialog.show();
					return;

				} else if (authCode.equals("")) {
					DialogHelper dialog = new DialogHelper(this);

					dialog.setContentText(R.string.str_txt_findid22);
					dialog.setConfirmButton("", new ResultCallback() {

						@Override
						public void onResult(String value) {

						}
					});
					dialog.show();
					return;

				}

				ServerRequest request = ServerRequest
						.createCheckId(getApplicationContext());
				request.setListener((ResultListener) this);
				List<ContentValues> rows = request.getRows();
				ContentValues contentValues = new ContentValues();
				contentValues.put("M_NAME", name);
				contentValues.put("AUTH_CODE", authCode);
				// birthDigits is set by the date picker callback and restored after recreation,
				// not from the text in birthEdit.
				contentValues.put("M_BIRTH", birthDigits);
				rows.add(contentValues);
				request.sendAsync(true);
			}
			break;
		case R.id.toppre1: // 상단 이전 버튼
			finish();
			break;

		}
	}

	/**
	 * Activity 생성 중 수행되는 callback 메소드
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.find_id);

		// birthDigits exists only in this field, so it is restored here from the value stored by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			birthDigits = savedInstanceState.getString("birthDigits");
		}

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// 입력 텍스트 및 버튼 설정
		nameEdit = (EditText) findViewById(R.id.nameedit);
		birthEdit = (EditText) findViewById(R.id.birthedit);
		authEdit = (EditText) findViewById(R.id.authedit);
		okButton = (Button) findViewById(R.id.okbtn1);
		topBackButton = (Button) findViewById(R.id.toppre1);
		sendButton = (Button) findViewById(R.id.sendbtn);
		resendButton = (Button) findViewById(R.id.resendbtn);
		okButton.setOnClickListener(this);
		topBackButton.setOnClickListener(this);

		// Runs only while the picker view is shown. It rejects a year more than one ahead of, or
		// more than 150 behind, the current year, and clears the field. The 0-based month is
		// raised by one and both parts are zero-padded, so month 2 and day 5 become "03" and "05".
		// That puts yyyy/03/05 in the field and yyyy0305 in birthDigits.
		final BirthDatePickerDialog.BirthDateListener birthDateListener = new BirthDatePickerDialog.BirthDateListener() {
			@Override
			public void onDateConfirmed(DatePicker view, int year, int month,
					int dayOfMonth) {

				if (view.isShown()) {
					Calendar setCal = Calendar.getInstance();
					setCal.set(Calendar.YEAR, year);
					setCal.set(Calendar.MONTH, month);
					setCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					Calendar currentCal = Calendar.getInstance();
					currentCal.setTimeInMillis(System.currentTimeMillis());

					// 잘못 입력된 생년월일 처리
					if (year > (currentCal.get(Calendar.YEAR) + 1)
							|| (year < (currentCal.get(Calendar.YEAR) - 150))) {
						DialogHelper dialog = new DialogHelper(
								FindIDActivity.this);
						dialog.setContentText(R.string.str_account_wrong_birth);
						dialog.setConfirmButton("", new ResultCallback() {
							@Override
							public void onResult(String value) {

								birthEdit.setText("");
							}
						});

						dialog.show();
						return;
					}
					String monthStr = Integer.toString(month + 1);
					String dayOfMonthStr = Integer.toString(dayOfMonth);
					if (monthStr.length() == 1)
						monthStr = "0" + monthStr;
					if (dayOfMonthStr.length() == 1)
						dayOfMonthStr = "0" + dayOfMonthStr;

					String date = Integer.toString(year) + "/" + monthStr
							+ "/" + dayOfMonthStr;
					birthDigits = Integer.toString(year) + monthStr
							+ dayOfMonthStr;
					Log.d("BIRTH", "" + birthDigits);

					birthEdit.setText(date);
				}
			}
		};
		findViewById(R.id.birthedit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Calendar calendar = Calendar.getInstance();
						// The picker opens on today's month and day, thirty years back.
						new BirthDatePickerDialog(FindIDActivity.this,
								birthDateListener,
								calendar.get(Calendar.YEAR) - 30,
								calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH), false)
								.show();
					}
				});

		// Resetting codeRequested makes the next FindId success show the first-send dialog again,
		// whose confirmation restarts resendCount at 1.
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 재전송시의 작업을 위해
				codeRequested = false;
				if (validateInput()) {
					inputMethodManager.hideSoftInputFromWindow(birthEdit
							.getWindowToken(), 0);
					ServerRequest request = ServerRequest
							.createFindId(getApplicationContext());
					request.setListener((ResultListener) FindIDActivity.this);
					List<ContentValues> rows = request.getRows();
					ContentValues contentValues = new ContentValues();
					contentValues.put("M_NAME", name);
					contentValues.put("M_BIRTH", birthDigits);
					rows.add(contentValues);
					request.sendAsync(false);
				}
			}
		});
		// 인증번호 재전송을 위한 버튼
		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInput()) {
					// Resends only after a first code was confirmed and while fewer than four have
					// been counted. At four or more a limit dialog appears, and confirming it
					// clears codeRequested, so a new send must follow. With no code requested and
					// a count under 4, the click does nothing.
					if (resendCount < 4 && codeRequested == true) {
						ServerRequest request = ServerRequest
								.createFindId(getApplicationContext());
						request.setListener(((ResultListener) FindIDActivity.this));
						List<ContentValues> rows = request.getRows();
						ContentValues contentValues = new ContentValues();
						contentValues.put("M_NAME", name);
						contentValues.put("M_BIRTH", birthDigits);
						rows.add(contentValues);
						request.sendAsync(true);
					} else if (resendCount >= 4) {
						DialogHelper dialog = new DialogHelper(
								FindIDActivity.this);
						dialog.setContentText(getString(R.string.str_txt_findid7)
								+ "\n"
								+ getString(R.string.str_txt_findid8));
						dialog.setConfirmButton("", new ResultCallback() {
							@Override
							public void onResult(String value) {
								codeRequested = false;
							}
						});

						dialog.show();
						return;
					}
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the picked birth digits across recreation; onCreate reads them back under the same
		// key.
		outState.putString("birthDigits", birthDigits);
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
