/*
 * A member sign-up form that collects an ID, a password entered twice, name, sex, birth date and
 * recommender, and handles the server's MemberJoin reply. onCreate binds the views, fills them
 * from the string fields and attaches one listener object per control, each built with this
 * activity. onResult picks a dialog by requestId and posts its display through the handler. Helper
 * methods fill the sex field from a choice dialog, check age against 14 years, and validate email
 * and password formats. Back clears the stored strings and closes the screen.
 */
package com.wellevel.mpost.view.join;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.network.RequestManager;
import com.wellevel.mpost.network.RequestType;
import com.wellevel.mpost.network.ResponseListener;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Account_regist extends Activity implements ResponseListener {
	String logTag = "Join:Account_regist";
	private TextView agree1DetailView;
	private TextView agree2DetailView;

	Button agreeButton;
	Button check1Button;
	Button check2Button;
	Button cancelButton;
	Button prevButton;
	Button registButton;

	EditText idEdit;
	EditText passwordEdit;
	EditText rePasswordEdit;
	EditText nameEdit;
	EditText sexEdit;
	EditText birthEdit;
	EditText recommenderEdit;

	ImageView check1Image;
	ImageView check2Image;

	AlertDialog.Builder dialogBuilder;

	LinearLayout agree1Layout;
	LinearLayout agree2Layout;

	boolean agreedFirst = false;
	boolean agreedSecond = false;
	boolean agreedThird = false;

	String userId;
	String password;
	String rePassword;
	String sex;
	String birth;
	String name;
	String phoneNo;
	String email;
	String recommender;

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper, and the
	 * dialogs posted from onResult are shown on that thread whatever thread delivers the result.
	 */
	Handler handler = new Handler();

	private void updateSexText(int genderCode) {
		// Code -1 clears the field, 0 and 1 pick the two labels, and any other value leaves the
		// text unchanged.
		if (-1 == genderCode) {
			sexEdit.setText("");
		} else if (genderCode == 0) {
			sexEdit.setText(getString(R.string.str_account_male));
		} else if (1 == genderCode) {
			sexEdit.setText(getString(R.string.str_account_female));
		}
	}

	final void showSexDialog() {
		final CharSequence[] items = { getString(R.string.str_account_male), getString(R.string.str_account_female) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.str_account_unisex));
		// Item 0 starts checked, and the chosen index of 0 or 1 goes straight to updateSexText as
		// the gender code.
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int item) {

				updateSexText(item);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	// True when the yyyy/MM/dd birth date lies more than 14 years back, or when it cannot be parsed.
	final boolean isUnder14Years(String birth) {
		boolean over14Years = true;
		try {
			long currentTime = System.currentTimeMillis();

			// After the slashes are removed, yyyyMMdd is cut by position: characters 0–4 give the
			// year, 4–6 the month minus one because Calendar months start at 0, and 6–8 the day;
			// null, short or non-numeric input throws into the empty catch.
			birth = birth.replace("/", "");
			int year = Integer.parseInt(birth.substring(0, 4));
			int month = Integer.parseInt(birth.substring(4, 6)) - 1;
			int day = Integer.parseInt(birth.substring(6, 8));
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(currentTime);
			// Only the date fields change, so cal keeps the current time of day, and the
			// comparison with cal2 happens at the same clock time.
			cal.set(year, month, day);
			cal.add(Calendar.YEAR, 14);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTimeInMillis(currentTime);
			// Birth date plus 14 years falling now or later gives false; a birth date 20 years
			// back plus 14 lands 6 years ago, so the result is true.
			if (cal.compareTo(cal2) >= 0) {
				over14Years = false;
			} else {
				over14Years = true;
			}
			Log.d("dev", "compare: " + cal.compareTo(cal2));

		} catch (Exception e) {

		}
		return over14Years;
	}

	@Override
	public void onResult(RequestType type, int requestId, RequestManager req) {
		// Only MemberJoin is handled: requestId 0 shows the success dialog, 100 shows its own
		// message, and -1 and any other value show the failure message with the user ID.
		switch (type) {
		case MemberJoin:
			if (requestId == 0) {
				// Success reuses the builder made in onCreate, and its confirm button runs
				// onBackPressed, which clears the fields and finishes the activity.
				dialogBuilder.setTitle("MPost");
				dialogBuilder.setMessage(userId + "\n" + getString(R.string.str_account_account_regist));
				dialogBuilder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				});
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialogBuilder.show();
					}

				});
			} else if (requestId == -1) {
				final AlertDialog.Builder tmpBuilder = new AlertDialog.Builder(this);
				tmpBuilder.setTitle("MPost");
				tmpBuilder.setMessage(userId + "\n" + getString(R.string.str_account_fail_account));
				tmpBuilder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				handler.post(new Runnable() {
					@Override
					public void run() {
						tmpBuilder.show();
					}
				});
			} else if (requestId == 100) {
				final AlertDialog.Builder tmpBuilder = new AlertDialog.Builder(this);
				tmpBuilder.setTitle("MPost");
				tmpBuilder.setMessage(getString(R.string.str_txt_account_reaccount));
				tmpBuilder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				handler.post(new Runnable() {
					@Override
					public void run() {
						tmpBuilder.show();
					}
				});
			} else {
				final AlertDialog.Builder tmpBuilder = new AlertDialog.Builder(this);
				tmpBuilder.setTitle("MPost");
				tmpBuilder.setMessage(userId + "\n" + getString(R.string.str_account_fail_account));
				tmpBuilder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				handler.post(new Runnable() {
					public void run() {
						tmpBuilder.show();
					}
				});
			}
			break;
		default:
			break;
		}
	}

	public boolean isValidEmail(final String email) {
		// The local part must start and end with a word character, '-' or '+', with dots allowed
		// only inside it; the domain needs one or more dot-terminated labels before a 2–9 letter
		// ending, matched case-insensitively.
		final Pattern p = Pattern.compile("^[\\w\\-+]([\\.\\w\\-+]*[\\w\\-+])?@([\\w\\-]+\\.)+[a-zA-Z]{2,9}$", Pattern.CASE_INSENSITIVE);
		final Matcher m = p.matcher(email);
		return m.matches();
	}

	public boolean isValidPassword(String password) {
		if (password != null) {
			// Valid passwords contain no space or tab, at least one ASCII letter and one digit,
			// and only letters, digits and punctuation, 6–16 characters long: "abc123" passes,
			// "abcdef" fails for lack of a digit, "ab 123" fails for the space.
			if (!password.matches(".*(\\p{Blank}){1,}.*") && password.matches(".*(\\p{Alpha}){1,}.*")
					&& password.matches(".*(\\p{Digit}){1,}.*") && password.matches("[\\p{Alpha}\\p{Digit}\\p{Punct}]{6,16}")) {
				return true;
			} else {
				return false;
			}
		} else {
			// A null password is rejected without matching any pattern.
			return false;
		}
	}

	@Override
	public void onBackPressed() {


		// super.onBackPressed is not called; the fields are blanked and finish() closes the screen
		// directly.
		userId = "";
		password = "";
		email = "";
		rePassword = "";
		name = "";
		sex = "";
		birth = "";
		recommender = "";
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_regist);

		dialogBuilder = new AlertDialog.Builder(this);

		idEdit = (EditText) findViewById(R.id.account_regist_idedit);
		passwordEdit = (EditText) findViewById(R.id.account_regist_pwedit);
		rePasswordEdit = (EditText) findViewById(R.id.account_regist_repwedit);
		nameEdit = (EditText) findViewById(R.id.account_regist_nameedit);
		sexEdit = (EditText) findViewById(R.id.account_regist_sexedit);
		birthEdit = (EditText) findViewById(R.id.account_regist_birthedit);
		recommenderEdit = (EditText) findViewById(R.id.account_regist_recommenderedit);

		agree1Layout = (LinearLayout) findViewById(R.id.account_regist_agree1);
		agree2Layout = (LinearLayout) findViewById(R.id.account_regist_agree2);

		agree1DetailView = (TextView) findViewById(R.id.account_regist_agree1_detail);
		agree2DetailView = (TextView) findViewById(R.id.account_regist_agree2_detail);

		// Only the first empty value in this order is reset to "".
		if (userId == null || userId.equals("")) {
			userId = "";
		} else if (password == null || password.equals("")) {
			password = "";
		} else if (email == null || email.equals("")) {
			email = "";
		} else if (rePassword == null || rePassword.equals("")) {
			rePassword = "";
		} else if (name == null || name.equals("")) {
			name = "";
		} else if (sex == null || sex.equals("")) {
			sex = "";
		} else if (birth == null || birth.equals("")) {
			birth = "";
		} else if (recommender == null || recommender.equals("")) {
			recommender = "";
		}

		// Copies the string fields into the edit boxes; the chain above makes userId non-null,
		// while the later fields keep whatever value they already hold.
		idEdit.setText(userId);
		passwordEdit.setText(password);
		rePasswordEdit.setText(rePassword);
		nameEdit.setText(name);
		sexEdit.setText(sex);
		birthEdit.setText(birth);
		recommenderEdit.setText(recommender);

		cancelButton = (Button) findViewById(R.id.account_regist_cancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));

		prevButton = (Button) findViewById(R.id.account_regist_preBtn);
		prevButton.setOnClickListener(new PrevClickListener(this));

		registButton = (Button) findViewById(R.id.account_regist_registBtn);
		registButton.setOnClickListener(new RegistClickListener(this));

		agreeButton = (Button) findViewById(R.id.account_regist_agree);
		agreeButton.setOnClickListener(new AgreeClickListener(this));

		check1Button = (Button) findViewById(R.id.account_regist_check1);
		check1Button.setOnClickListener(new Check1ClickListener(this));
		agree1Layout.setOnClickListener(new Agree1LayoutClickListener(this));

		check2Button = (Button) findViewById(R.id.account_regist_check2);
		check2Button.setOnClickListener(new Check2ClickListener(this));
		agree2Layout.setOnClickListener(new Agree2LayoutClickListener(this));

		check1Image = (ImageView) findViewById(R.id.account_regist_ch1text);
		agree1DetailView.setOnClickListener(new Agree1DetailClickListener(this));

		check2Image = (ImageView) findViewById(R.id.account_regist_ch2text);
		agree2DetailView.setOnClickListener(new Agree2DetailClickListener(this));

		sexEdit.setOnClickListener(new SexEditClickListener(this));

		// One date-set listener is created here and handed to the birth field's click listener.
		final BirthDateSetListener birthDatePickListener = new BirthDateSetListener(this);

		// This looks up the same view already held in birthEdit.
		findViewById(R.id.account_regist_birthedit).setOnClickListener(new BirthEditClickListener(this, birthDatePickListener));
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are reported only above API level 8, matching onStop.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}
}
