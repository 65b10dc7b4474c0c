/*
 * Shows the member accounts that the server reports for an entered email or id, lets the user pick
 * one to keep, logs in or signs up with it, then asks the server to remove the others. launch puts
 * the entered fields into the static loginData and starts the activity. onCreate requests the
 * list, listCallback parses it into duplicateAccounts, and handleDuplicateList either finishes the
 * login at once or shows the list with the user's own entry added. The done button goes through
 * onDoneClicked to a join request, a password login via LoginActivity, or a Facebook or Naver
 * login, and these lead to completeLogin or requestRegister. Their server callbacks save the
 * profile in PreferenceStore and call removeDuplicates with the kept member index, which closes
 * the calling screens and sends the removal request.
 */
package com.wellevel.mpost.bugfix;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.request.EmailCheckRequest;
import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;
import com.wellevel.mpost.request.UserActionRequest;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.oneaday.OneADayWebViewActivity;
import com.wellevel.mpost.view.widget.LoadingDialog;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuplicateListRemoveActivity extends Activity implements View.OnClickListener {
	/**
	 * Static so another screen can register itself before launch. removeDuplicates sets its result
	 * and, except for mpost logins, finishes it; onDestroy clears it.
	 */
	public static Activity parentActivity = null;
	/**
	 * Set by launch and shared with the instance the intent creates; removeDuplicates always
	 * finishes it when non-null.
	 */
	private static Activity callerActivity = null;

	/**
	 * Static so launch can fill it before the activity exists. onCreate re-parses it from the
	 * intent extra, onDoneClicked overwrites it with the chosen account, and onDestroy clears it.
	 */
	private static JSONObject loginData;
	private String loginType = "";
	/**
	 * memberIdx of the checked row; an empty string matches the user's own entry, which
	 * handleDuplicateList adds with no index.
	 */
	private String selectedIdx = "";
	private LoginManager facebookLoginManager;
	private static OAuthLogin naverOAuthLogin;
	private LoadingDialog loadingDialog;
	CallbackManager facebookCallbackManager;
	/**
	 * Tags the LoginActivity request so that onActivityResult can pick out its result from the
	 * Facebook SDK results it also receives.
	 */
	private final int loginRequestCode = 291;

	/**
	 * Filled by listCallback from the server list; handleDuplicateList may add the user's own
	 * entry at the end, and the adapter shows rows 1..size from it.
	 */
	private ArrayList<DuplicateAccount> duplicateAccounts;
	
	private ListView duplicateListView;

	/**
	 * Enum names are used through toString() as the JSON keys of loginData and as intent extra
	 * keys for LoginActivity.
	 */
	public enum LoginDataKey {
		mActivity, M_ID, M_PWD, M_EMAIL, M_SEX, M_BIRTHDAY, M_NAME, M_RECOMMENDER, LOGIN_TYPE
	}

	/**
	 * Enum names are the keys read from the list response: RESULT_CODE and M_MEMBER from the
	 * params, and the M_MEM_* names from each account object inside M_MEM_DUPLICATE_EMAILS.
	 */
	enum ResponseKey {
		RESULT_CODE,
		M_MEMBER,
		M_MEM_DUPLICATE_EMAILS,
		M_MEM_ID,
		M_MEM_IDX,
		
		M_MEM_AUTH_TYPE,
		M_MEM_MOBILE_NO,
		M_MEM_NAME,
		M_MEM_SEX,
		M_MEM_BIRTH,
		M_MEM_OAUTH_EMAIL
	}

	/**
	 * Keys of each object in the JSON array that removeDuplicates sends with REMOVE_LIST.
	 */
	enum MemberKey {
		M_MEM_ID,
		M_MEM_IDX
	}

	/**
	 * Sets the static callerActivity and loginData before starting the activity, so these must be
	 * in place before onCreate reads them. An mpost login stores the id, password and recommender
	 * but no email; any other type stores the email and no password. If anything in the try
	 * throws, including a null loginType, the activity is not started.
	 */
	public static void launch(Activity caller, String loginType,
	                          String email, String id, String pw,
	                          String sex, String birth, String name, String r_id) {

		Intent intent = new Intent(caller, DuplicateListRemoveActivity.class);
		callerActivity = caller;
		intent.putExtra("login_type", loginType);
		loginData = new JSONObject();

		try {
			if ("mpost".equals(loginType.toLowerCase())) {
				loginData.put(LoginDataKey.M_ID.toString(), id);
				loginData.put(LoginDataKey.M_PWD.toString(), pw);
				loginData.put(LoginDataKey.M_SEX.toString(), sex);
				loginData.put(LoginDataKey.M_BIRTHDAY.toString(), birth);
				loginData.put(LoginDataKey.M_NAME.toString(), name);
				loginData.put(LoginDataKey.M_RECOMMENDER.toString(), r_id);
				loginData.put(LoginDataKey.LOGIN_TYPE.toString(), "mpost");
			}
			else {
				loginData.put(LoginDataKey.M_EMAIL.toString(), email);
				loginData.put(LoginDataKey.M_ID.toString(), id);
				loginData.put(LoginDataKey.M_SEX.toString(), sex);
				loginData.put(LoginDataKey.M_BIRTHDAY.toString(), birth);
				loginData.put(LoginDataKey.M_NAME.toString(), name);
				loginData.put(LoginDataKey.LOGIN_TYPE.toString(), loginType);
			}
		} catch (Exception ignored) {

			return;
		}

		// The data is also passed as a string extra, so onCreate can rebuild loginData from the
		// intent.
		intent.putExtra("login_data", loginData.toString());
		caller.startActivity(intent);
	}

	private void loadDuplicateList(String email) {
		// Sends a GET_LIST request keyed by the email (or the id for mpost); listCallback handles
		// the response and hides the loading dialog.
		ServerRequest request = ServerRequest.createRemoveDuplicateUser(getApplicationContext(), EmailCheckRequest.RequestType.GET_LIST, email);
		request.setListener(listCallback);
		request.sendAsync(false);
		showLoading();
	}

	String hashedPassword = "";
	/**
	 * The hash goes into a field because registerCallback saves it as the stored password once the
	 * server accepts the login. If hashing fails, an empty string is sent and saved. Both the
	 * plain and the hashed password go into the request row.
	 */
	private void requestRegister(String email, String pw) {
		ServerRequest request = ServerRequest.createMemberLogin(getApplicationContext());
		request.setListener(registerCallback);
		try {
			hashedPassword = DataUtil.sha512Hex(pw);
		} catch (Exception ignored) {
			hashedPassword = "";
		}
		ContentValues params = new ContentValues();
		params.put("M_ID", email);
		params.put("M_PWD", pw);
		params.put("M_PWD_SHA512", hashedPassword);
		request.getRows().add(params);
		request.sendAsync(false);
	}

	/**
	 * excludeIdx is the member index to keep. A non-empty index marks the calling screens
	 * RESULT_OK. The caller is always finished, and parentActivity too unless the login type is
	 * mpost. If reading LOGIN_TYPE throws, both finish steps are skipped.
	 */
	private void removeDuplicates(String excludeIdx) {
		if (!"".equals(excludeIdx)) {
			if (parentActivity != null)
				parentActivity.setResult(RESULT_OK);
			if (callerActivity != null)
				callerActivity.setResult(RESULT_OK);
		}
		try {
			if (!"mpost".equals(loginData.getString(LoginDataKey.LOGIN_TYPE.toString()))) {
				if (parentActivity != null)
					parentActivity.finish();
			}
			if (callerActivity != null)
				callerActivity.finish();
		} catch (Exception ignored) {

		}

		if (duplicateAccounts.size() == 0) {
			hideLoading();
			finish();
			return;
		}

		// Despite its name, the array collects the accounts to remove: every account whose index
		// differs from excludeIdx and is not empty. The user's own entry has an empty index, so it
		// is never sent. For example, indexes "10", "11" and "" with excludeIdx "11" send only the
		// account with index "10".
		JSONArray excludes = new JSONArray();
		for (int i = 0; i < duplicateAccounts.size(); i++) {
			try {
				JSONObject exclude = new JSONObject();
				exclude.put(MemberKey.M_MEM_ID.toString(), duplicateAccounts.get(i).memberId);
				exclude.put(MemberKey.M_MEM_IDX.toString(), duplicateAccounts.get(i).memberIdx);
				if (!excludeIdx.equals(exclude.getString("M_MEM_IDX")) &&
						!"".equals(duplicateAccounts.get(i).memberIdx))
					excludes.put(exclude);
			} catch (Exception ignored) {

			}
		}


		// With nothing to remove, no request is made and the screen closes at once; otherwise
		// removeCallback closes it.
		if (excludes.length() == 0) {
			hideLoading();
			finish();
			return;
		}

		ServerRequest request = ServerRequest.createRemoveDuplicateUser(getApplicationContext(), EmailCheckRequest.RequestType.REMOVE_LIST, excludes.toString());
		request.setListener(removeCallback);
		request.sendAsync(false);
		showLoading();
	}

	/**
	 * The dialog is created once and reused, and it is shown only when not already visible, so
	 * repeated calls don't stack dialogs. Any exception is swallowed.
	 */
	private void showLoading() {

		try {
			if (loadingDialog == null)
				loadingDialog = new LoadingDialog(DuplicateListRemoveActivity.this);
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} catch (Exception ignored) {

		}
	}

	private void hideLoading() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception ignored) {

		}
	}

	/**
	 * Runs after listCallback has filled duplicateAccounts. It decides between stopping, logging
	 * in directly, or showing the selection list.
	 */
	private void handleDuplicateList() {

		boolean exists = false;

		for (int i = 0; i < duplicateAccounts.size(); i++) {
			// Setting i to the size ends the loop at the first mpost account.
			if ("mpost".equals(duplicateAccounts.get(i).authType.toLowerCase())) {
				exists = true;
				i = duplicateAccounts.size();
			}
		}

		// An mpost sign-up is refused when an mpost account already exists: the dialog closes this
		// screen on confirm.
		if (exists && "mpost".equals(loginType.toLowerCase())) {
			DialogHelper helper = new DialogHelper(DuplicateListRemoveActivity.this);
			helper.setContentText(R.string.str_txt_account_reaccount);
			helper.setConfirmButton(R.string.confirm, new ResultCallback() {
				@Override
				public void onResult(String confirm) {
					finish();
				}
			});
			helper.show();
			return;
		}

		// With no duplicates the list is never shown and the entered data is submitted directly.
		if (duplicateAccounts.size() == 0) {
			completeLogin();
			return;
		}

		try {
			// A leading +82 is rewritten to 0 so the number takes the 10 or 11 digit form that the
			// adapter masks.
			String phone = SystemUtil.getPhoneNumber(getApplicationContext());
			if (phone.startsWith("+82")) {
				phone = phone.replace("+82", "0");
			}

			// Adds the user's entered data as a selectable row with an empty member index. For
			// mpost the email column holds the id, because launch stores no email for that type.
			DuplicateAccount inputLoginInfo;
			if ("mpost".equals(loginType.toLowerCase())) {
				inputLoginInfo = new DuplicateAccount(
						"mpost",
						loginData.getString(LoginDataKey.M_ID.toString()),
						"",
						loginData.getString(LoginDataKey.M_ID.toString()),
						phone,
						loginData.getString(LoginDataKey.M_NAME.toString()),
						loginData.getString(LoginDataKey.M_SEX.toString()),
						loginData.getString(LoginDataKey.M_BIRTHDAY.toString())
				);
			} else {
				inputLoginInfo = new DuplicateAccount(
						loginType.toLowerCase(),
						loginData.getString(LoginDataKey.M_ID.toString()),
						"",
						loginData.getString(LoginDataKey.M_EMAIL.toString()),
						phone,
						loginData.getString(LoginDataKey.M_NAME.toString()),
						loginData.getString(LoginDataKey.M_SEX.toString()),
						loginData.getString(LoginDataKey.M_BIRTHDAY.toString())
				);
			}


			duplicateAccounts.add(inputLoginInfo);
		} catch (Exception ignored) {


			finish();
		}

		findViewById(R.id.Rl_hidden).setVisibility(View.VISIBLE);
		duplicateListView = (ListView) findViewById(R.id.Lv_dupList);
		// The first server account starts as the checked row.
		selectedIdx = duplicateAccounts.get(0).memberIdx;
		duplicateListView.setAdapter(new DuplicateAdapter());
	}

	/**
	 * Hides the list, copies the selected account into loginData, then picks the login path.
	 * exAuthType keeps the first of facebook or naver met in the list: [naver, facebook] gives
	 * naver, because the facebook test is skipped once naver is set.
	 */
	private void onDoneClicked() {

		findViewById(R.id.Rl_hidden).setVisibility(View.GONE);

		String selectedAuthType = "";
		String exAuthType = "";
		String selectedID = "";
		for (int i = 0; i < duplicateAccounts.size(); i++) {
			try {
				if ("facebook".equals(duplicateAccounts.get(i).authType.toLowerCase()) && !"naver".equals(exAuthType))
					exAuthType = "facebook";
				if ("naver".equals(duplicateAccounts.get(i).authType.toLowerCase()) && !"facebook".equals(exAuthType))
					exAuthType = "naver";

				if (selectedIdx.equals(duplicateAccounts.get(i).memberIdx)) {
					loginData.put(LoginDataKey.M_EMAIL.toString(), duplicateAccounts.get(i).email);
					loginData.put(LoginDataKey.M_ID.toString(), duplicateAccounts.get(i).memberId);
					loginData.put(LoginDataKey.M_SEX.toString(), duplicateAccounts.get(i).sex);
					loginData.put(LoginDataKey.M_BIRTHDAY.toString(), duplicateAccounts.get(i).birthday);
					loginData.put(LoginDataKey.M_NAME.toString(), duplicateAccounts.get(i).name);
					loginData.put(LoginDataKey.LOGIN_TYPE.toString(), duplicateAccounts.get(i).authType);
					selectedAuthType = duplicateAccounts.get(i).authType;
					selectedID = duplicateAccounts.get(i).memberId;
				}
			} catch (Exception ignored) {
				finish();
			}
		}

		// Choosing a social account of the same type the user just logged in with needs no further
		// login.
		if (!"mpost".equals(selectedAuthType.toLowerCase()) && loginType.toLowerCase().equals(selectedAuthType.toLowerCase())) {
			completeLogin();
			return;
		}

		// Choosing a password account while logging in by social login asks for that account's
		// password: LoginActivity opens with the id filled in, and its result returns through
		// onActivityResult.
		if ("mpost".equals(selectedAuthType.toLowerCase()) && !loginType.toLowerCase().equals(selectedAuthType.toLowerCase())) {
			DialogHelper helper = new DialogHelper(DuplicateListRemoveActivity.this);
			helper.setContentText(R.string.need_login_again);
			final String email = selectedID;
			helper.setConfirmButton("", new ResultCallback() {
				@Override
				public void onResult(String confirm) {

					Intent intent = new Intent(DuplicateListRemoveActivity.this, LoginActivity.class);
					intent.putExtra(LoginDataKey.M_EMAIL.toString(), email);
					startActivityForResult(intent, loginRequestCode);
				}
			});

			helper.show();
		}
		else {
			DialogHelper helper = new DialogHelper(DuplicateListRemoveActivity.this);
			helper.setContentText(R.string.need_login_again);
			final String authType = selectedAuthType;
			final String exType = exAuthType;
			helper.setConfirmButton(R.string.confirm, new ResultCallback() {
				@Override
				public void onResult(String confirm) {
					// An mpost account chosen during an mpost sign-up logs in with whichever
					// social type exAuthType found, falling back to Facebook. Otherwise the chosen
					// social type is used, and any type other than naver goes to Facebook.
					if ("mpost".equals(authType.toLowerCase()) && loginType.toLowerCase().equals(authType.toLowerCase())) {
						if ("naver".equals(exType)) {
							loginWithNaver();
						} else {
							loginWithFacebook();
						}
					}
					else {
						if ("naver".equals(authType.toLowerCase())) {
							loginWithNaver();
						} else {
							loginWithFacebook();
						}
					}
				}
			});
			helper.show();
		}
	}

	/**
	 * Sends a join request for mpost or an OAuth request for other types, built from loginData,
	 * and joinCallback handles both. The type check is an exact lowercase match, so any other
	 * spelling takes the OAuth path. When AccountChecker.validateSignupFields returns false,
	 * nothing is sent and the screen stays open. For mpost the literal RECOMMENDER is passed where
	 * the OAuth path passes the login type.
	 */
	private void completeLogin() {

		String type = "";
		try {
			type = loginData.getString(LoginDataKey.LOGIN_TYPE.toString());
		} catch (Exception ignored) {


			// finish() does not return, so the method goes on with an empty type, which takes the
			// OAuth path.
			finish();
		}

		ServerRequest request;
		if ("mpost".equals(type)) {
			request = ServerRequest.createMemberJoin(getApplicationContext());
			request.setListener(joinCallback);
			try {
				if (!AccountChecker.validateSignupFields(DuplicateListRemoveActivity.this,
						loginData.getString(LoginDataKey.M_ID.toString()),
						loginData.getString(LoginDataKey.M_PWD.toString()),
						loginData.getString(LoginDataKey.M_SEX.toString()),
						loginData.getString(LoginDataKey.M_BIRTHDAY.toString()),
						loginData.getString(LoginDataKey.M_NAME.toString()),
						"RECOMMENDER")) return;

				ContentValues params = new ContentValues();
				params.put("M_ID", loginData.getString(LoginDataKey.M_ID.toString()));
				params.put("M_PWD", loginData.getString(LoginDataKey.M_PWD.toString()));
				params.put("M_SEX", loginData.getString(LoginDataKey.M_SEX.toString()));
				params.put("M_BIRTHDAY", loginData.getString(LoginDataKey.M_BIRTHDAY.toString()));
				params.put("M_NAME", loginData.getString(LoginDataKey.M_NAME.toString()));
				params.put("M_RECOMMENDER", loginData.getString(LoginDataKey.M_RECOMMENDER.toString()));
				request.getRows().add(params);
			} catch (Exception e1) {
				finish();
				return;
			}
		}
		else {
			request = ServerRequest.createMemberOAuth(getApplicationContext());
			request.setListener(joinCallback);
			try {
				if (!AccountChecker.validateSignupFields(DuplicateListRemoveActivity.this,
						loginData.getString(LoginDataKey.M_EMAIL.toString()),
						loginData.getString(LoginDataKey.M_ID.toString()),
						loginData.getString(LoginDataKey.M_SEX.toString()),
						loginData.getString(LoginDataKey.M_BIRTHDAY.toString()),
						loginData.getString(LoginDataKey.M_NAME.toString()),
						loginData.getString(LoginDataKey.LOGIN_TYPE.toString()))) return;
				ContentValues params = new ContentValues();
				params.put("M_EMAIL", loginData.getString(LoginDataKey.M_EMAIL.toString()));
				params.put("M_ID", loginData.getString(LoginDataKey.M_ID.toString()));
				params.put("M_SEX", loginData.getString(LoginDataKey.M_SEX.toString()));
				params.put("M_BIRTHDAY", loginData.getString(LoginDataKey.M_BIRTHDAY.toString()));
				params.put("M_NAME", loginData.getString(LoginDataKey.M_NAME.toString()));
				params.put("SNS_TYPE", loginData.getString(LoginDataKey.LOGIN_TYPE.toString()));
				request.getRows().add(params);
			} catch (Exception e) {
				finish();
				return;
			}
		}

		try {
			request.sendAsync(false);
		} catch (Exception ignored) {
			finish();
		}
	}

	private void failAndFinish() {
		finish();
	}

	/**
	 * Handles both the MemberOAuth and the MemberJoin responses sent by completeLogin. Result code
	 * 0 is success; -2 and 503 show the network check message; any other code shows a generic
	 * failure. Each failure dialog closes the screen on confirm.
	 */
	ResultListener joinCallback = new ResultListener() {
		@Override
		public void onResult(ServerRequest.RequestType requestType, int resultCode, ServerRequest request) {
			hideLoading();
			switch (requestType) {
				case MemberOAuth:
					if (resultCode == 0) {
						// The profile comes from loginData, while the member index comes from the
						// response params. The index must be stored before removeDuplicates reads
						// it back as the account to keep.
						DataUtil.clearCookies(getApplicationContext());
						PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext());
						try {
							preferenceStore.setLoginStatus(true);
							preferenceStore.setLoginType(loginData.getString(LoginDataKey.LOGIN_TYPE.toString()));
							preferenceStore.setUserId(loginData.getString(LoginDataKey.M_ID.toString()));
							preferenceStore.setUserSex(loginData.getString(LoginDataKey.M_SEX.toString()));
							preferenceStore.setUserName(loginData.getString(LoginDataKey.M_NAME.toString()));
							preferenceStore.setUserBday(loginData.getString(LoginDataKey.M_BIRTHDAY.toString()));
							preferenceStore.setUserEmail(loginData.getString(LoginDataKey.M_EMAIL.toString()));

						} catch (Exception ignored) {

						}
						preferenceStore.setUserIdx(request.getParams().get("M_IDX").toString());
						MainActivity.markRefreshNeeded(true);
						removeDuplicates(preferenceStore.getUserIdx());
						// When the stored CI flag is not "Y", a fire-and-forget SNS member check
						// is sent with no listener, using the caller activity as context.
						if (!"Y".equals(preferenceStore.getCi())) {
							ServerRequest checkRequest = ServerRequest.createSnsCheckMember(callerActivity);
							checkRequest.setListener(null);
							ContentValues checkParams = new ContentValues();
							checkParams.put("M_ID", preferenceStore.getUserId());
							checkRequest.getRows().add(checkParams);
							checkRequest.sendAsync(true);
						}
						// The login action is sent only when the server returned a member index.
						if (!"".equals(preferenceStore.getUserIdx())) {
							ServerRequest loginRequest = ServerRequest.createUserAction(getApplicationContext(), UserActionRequest.ActionType.LOGIN, null);
							loginRequest.setListener(null);
							loginRequest.sendAsync(false);
							showLoading();
						}
					} else if (resultCode == -2 || resultCode == 503) {
						DialogHelper helper = new DialogHelper(DuplicateListRemoveActivity.this);
						helper.setContentText(R.string.str_join_check_network);
						helper.setConfirmButton("", new ResultCallback() {
							@Override
							public void onResult(String confirm) {
								finish();
							}
						});
						helper.show();
					} else {
						DialogHelper helper = new DialogHelper(DuplicateListRemoveActivity.this);
						helper.setContentText(R.string.membership_noInternet_txt4);
						helper.setConfirmButton(R.string.confirm, new ResultCallback() {
							@Override
							public void onResult(String confirm) {
								finish();
							}
						});
						helper.show();
					}
					break;

				case MemberJoin:
					if (resultCode == 0) {

						// The dialog shows the id, then the registration message. On confirm,
						// removeDuplicates keeps whatever member index PreferenceStore already
						// holds, because this branch stores none.
						String userName = "";
						try {
							userName = loginData.getString(LoginDataKey.M_ID.toString());
						} catch (Exception ignored) {

						}

						DialogHelper successLoginHelper = new DialogHelper(DuplicateListRemoveActivity.this);
						successLoginHelper.setContentText(userName + "\n" + DuplicateListRemoveActivity.this.getString(R.string.str_account_account_regist));
						successLoginHelper.setConfirmButton(R.string.confirm, new ResultCallback() {
							@Override
							public void onResult(String confirm) {
								PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext());
								removeDuplicates(preferenceStore.getUserIdx());
							}
						});
						successLoginHelper.show();
					} else if (resultCode == -2 || resultCode == 503) {
						DialogHelper helper = new DialogHelper(DuplicateListRemoveActivity.this);
						helper.setContentText(R.string.str_join_check_network);
						helper.setConfirmButton("", new ResultCallback() {
							@Override
							public void onResult(String confirm) {
								finish();
							}
						});
						helper.show();
					} else {
						DialogHelper helper = new DialogHelper(DuplicateListRemoveActivity.this);
						helper.setContentText(R.string.membership_noInternet_txt4);
						helper.setConfirmButton(R.string.confirm, new ResultCallback() {
							@Override
							public void onResult(String confirm) {
								finish();
							}
						});
						helper.show();
					}
					break;
			}
		}
	};

	/**
	 * Handles the response to requestRegister. On success it saves the mpost login, taking the id,
	 * sex, birthday and index from the response and the password hash from the field set in
	 * requestRegister. The name is URL-decoded as UTF-8, and it is left unset if decoding throws.
	 */
	ResultListener registerCallback = new ResultListener() {
		@Override
		public void onResult(ServerRequest.RequestType requestType, int resultCode, ServerRequest request) {
			hideLoading();
			if (resultCode == 0) {
				DataUtil.clearCookies(DuplicateListRemoveActivity.this);
				final PreferenceStore preferenceStore = PreferenceStore.getInstance(DuplicateListRemoveActivity.this);

				preferenceStore.setLoginStatus(true);

				preferenceStore.setLoginType("mpost");
				preferenceStore.setUserId(request.getParams().get("M_ID").toString());
				preferenceStore.setUserPw(hashedPassword);
				preferenceStore.setUserSex(request.getParams().get("M_SEX").toString());
				preferenceStore.setUserBday(request.getParams().get("M_BIRTHDAY").toString());
				try {
					preferenceStore.setUserName(URLDecoder.decode(request.getParams().get("M_NAME").toString(),"UTF-8"));
				} catch (UnsupportedEncodingException e) {

				}
				preferenceStore.setUserIdx(request.getParams().get("M_IDX").toString());

				if (!"".equals(preferenceStore.getUserIdx())) {
					ServerRequest loginRequest = ServerRequest.createUserAction(getApplicationContext(), UserActionRequest.ActionType.LOGIN, null);
					loginRequest.setListener(null);
					loginRequest.sendAsync(false);
					showLoading();
				}

				// Both flags ask those screens to reload on their next visit, so they show the new
				// login.
				MainActivity.markRefreshNeeded(true);

				OneADayWebViewActivity.needsReload = true;

				String userName = preferenceStore.getUserName();

				DialogHelper successLoginHelper = new DialogHelper(DuplicateListRemoveActivity.this);
				successLoginHelper.setContentText(userName + DuplicateListRemoveActivity.this.getString(R.string.str_join_name_login));
				successLoginHelper.setConfirmButton(R.string.confirm, new ResultCallback() {
					@Override
					public void onResult(String confirm) {
						// Removes the other accounts, keeping this index, then closes the screen.
						removeDuplicates(preferenceStore.getUserIdx());
						DuplicateListRemoveActivity.this.finish();
					}
				});
				successLoginHelper.show();
			} else if (resultCode == -2 || resultCode == 503) {
				DialogHelper helper = new DialogHelper(DuplicateListRemoveActivity.this);
				helper.setContentText(R.string.str_join_check_network);
				helper.setConfirmButton("", new ResultCallback() {
					@Override
					public void onResult(String confirm) {
						DuplicateListRemoveActivity.this.finish();
					}
				});
				helper.show();
			} else {
				DialogHelper helper = new DialogHelper(DuplicateListRemoveActivity.this);
				helper.setContentText(R.string.membership_noInternet_txt4);
				// On other failure codes the dialog only closes, and the user stays on this
				// screen.
				helper.setConfirmButton(R.string.confirm, new ResultCallback() {
					@Override
					public void onResult(String confirm) {

					}
				});
				helper.show();
			}
		}
	};

	/**
	 * RESULT_CODE must be "0" or the screen closes. M_MEMBER "Y" means M_MEM_DUPLICATE_EMAILS
	 * holds a JSON array of accounts; any other value is treated as an empty list. A missing key
	 * or a bad entry throws and also closes the screen.
	 */
	ResultListener listCallback = new ResultListener() {
		@Override
		public void onResult(ServerRequest.RequestType requestType, int resultCode, ServerRequest request) {
			hideLoading();
			String apiResultCode = request.getParams().get(ResponseKey.RESULT_CODE.toString()).toString();
			if (!"0".equals(apiResultCode)) {

				failAndFinish();
				return;
			}

			String isDuplicateExists = request.getParams().get(ResponseKey.M_MEMBER.toString()).toString();

			if ("Y".equals(isDuplicateExists)) {
				String duplicateList = request.getParams().get(ResponseKey.M_MEM_DUPLICATE_EMAILS.toString()).toString();

				try {

					JSONArray duplicates = new JSONArray(duplicateList);

					duplicateAccounts = new ArrayList<>();
					for (int i = 0; i < duplicates.length(); i++) {
						JSONObject account = duplicates.getJSONObject(i);
						// The display email is M_MEM_OAUTH_EMAIL when present and non-empty, else
						// M_MEM_ID.
						String email = "";
						if (account.has(ResponseKey.M_MEM_OAUTH_EMAIL.toString())) {
							email = account.getString(ResponseKey.M_MEM_OAUTH_EMAIL.toString());
						}
						if ("".equals(email)) {
							email = account.getString(ResponseKey.M_MEM_ID.toString());
						}
						duplicateAccounts.add(new DuplicateAccount(
								account.getString(ResponseKey.M_MEM_AUTH_TYPE.toString()),
								account.getString(ResponseKey.M_MEM_ID.toString()), // user id
										account.getString(ResponseKey.M_MEM_IDX.toString()), // member idx
								email, // email
										account.getString(ResponseKey.M_MEM_MOBILE_NO.toString()), // phone
										account.getString(ResponseKey.M_MEM_NAME.toString()), // user name
										account.getString(ResponseKey.M_MEM_SEX.toString()), // sex
										account.getString(ResponseKey.M_MEM_BIRTH.toString()) // birth
						));
					}

					handleDuplicateList();
				} catch (Exception ignored) {




					failAndFinish();
				}
			}
			else {



				duplicateAccounts = new ArrayList<>();
				handleDuplicateList();
			}
		}
	};

	/**
	 * The removal result is not checked: the screen closes whatever the server answered.
	 */
	ResultListener removeCallback = new ResultListener() {
		@Override
		public void onResult(ServerRequest.RequestType requestType, int resultCode, ServerRequest request) {
			hideLoading();


			finish();
		}
	};

	/**
	 * Row 0 is a header, the last row is a footer holding the done button, and rows in between map
	 * to duplicateAccounts at position - 1. With 3 accounts the count is 5, rows 1 to 3 are
	 * accounts and row 4 is the footer.
	 */
	private class DuplicateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return duplicateAccounts.size() + 2;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {

			if (position == 0)
				return getLayoutInflater().inflate(R.layout.duplicate_listview_child_top, null);

			if (position == duplicateAccounts.size() + 1) {
				View v = getLayoutInflater().inflate(R.layout.duplicate_listview_child_bottom, null);
				((Button) v.findViewById(R.id.btn_done)).setOnClickListener(DuplicateListRemoveActivity.this);
				return v;
			}

			View v = view;
			ViewHolder viewHolder;

			// Header and footer views carry no ViewHolder tag. When one of them is recycled here,
			// a fresh row is inflated and given a new holder.
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.duplicate_listview_child, null);
			}
			viewHolder = (ViewHolder) v.getTag();
			if (viewHolder == null) {
				v = getLayoutInflater().inflate(R.layout.duplicate_listview_child, null);
				viewHolder = new ViewHolder();
				viewHolder.checkView = (ImageView) v.findViewById(R.id.IV_check);
				viewHolder.checkView.setOnClickListener(DuplicateListRemoveActivity.this);
				viewHolder.emailView = (TextView) v.findViewById(R.id.txt_email);
				viewHolder.numberView = (TextView) v.findViewById(R.id.txt_number_name);
				v.setTag(viewHolder);
			}

			if (viewHolder != null) {
				String email = duplicateAccounts.get(position - 1).email;
				if (email.contains("@") && email.contains(".")) {
					String[] pieces = email.split("@");
					String[] tail = pieces[1].split("\\.");
					int visibleSize = pieces[0].length() / 2;
					int visibleTailSize = tail[0].length() / 2;
					String obfuscated = pieces[0].substring(0, visibleSize);
					for (int i = 0; i < pieces[0].length() - visibleSize; i++)
						obfuscated += "*";
					obfuscated += "@";
					obfuscated += tail[0].substring(0, visibleTailSize);
					for (int i = 0; i < tail[0].length() - visibleTailSize; i++)
						obfuscated += "*";
					obfuscated += "." + tail[1];
					email = obfuscated;
				}

				viewHolder.maskedEmail = email;

				String phone = duplicateAccounts.get(position - 1).mobileNo;
				// Keeps some digits and stars others; other lengths are shown as they are.
				// "01012345678" becomes "010-1***-56**" and "0212345678" becomes "021-2**-5**".
				if (phone.length() == 11) {
					phone = phone.substring(0, 3) + "-" + phone.substring(3, 4) + "***-" + phone.substring(7, 9) + "**";
				} else if (phone.length() == 10) {
					phone = phone.substring(0, 3) + "-" + phone.substring(3, 4) + "**-" + phone.substring(6, 7) + "**";
				}

				viewHolder.maskedPhone = phone;

				viewHolder.name = duplicateAccounts.get(position - 1).name;

				viewHolder.idx = duplicateAccounts.get(position - 1).memberIdx;

				// The check image carries the row's member index as its tag, and onClick reads it
				// back to change the selection.
				if (selectedIdx.equals(viewHolder.idx))
					viewHolder.checkView.setBackgroundResource(R.drawable.btn_sub_check_on);
				else
					viewHolder.checkView.setBackgroundResource(R.drawable.btn_sub_check_off);

				viewHolder.checkView.setTag(viewHolder.idx);

				viewHolder.emailView.setText(viewHolder.maskedEmail + " (" + duplicateAccounts.get(position - 1).authType.toUpperCase() + " 계정)");

				String numberName = viewHolder.name + "," + viewHolder.maskedPhone;

				// Only the user's own entry has an empty index, so this suffix marks that row.
				if ("".equals(viewHolder.idx))
					numberName += " (Android)";

				viewHolder.numberView.setText(numberName);
			}

			return v;
		}

		private class ViewHolder {
			ImageView checkView;
			TextView emailView;
			TextView numberView;

			String idx;
			String name;
			String maskedPhone;
			String maskedEmail;
		}

	}

	/**
	 * The constructor takes memberId before idx, which is the reverse of the field order, so
	 * callers must pass the id second and the member index third.
	 */
	private class DuplicateAccount {
		String authType;
		String memberIdx;
		String memberId;
		String email;
		String mobileNo;
		String name;
		String sex;
		String birthday;

		public DuplicateAccount(String authType, String memberId, String idx, String email, String mobileNo, String name, String sex, String birthday) {
			this.authType = authType;
			this.memberId = memberId;
			this.memberIdx = idx;
			this.email = email;
			this.mobileNo = mobileNo;
			this.name = name;
			this.sex = sex;
			this.birthday = birthday;
		}
	}

	/**
	 * getAccessToken runs on the background thread; completeLogin then runs in onPostExecute on
	 * the UI thread.
	 */
	private class NaverTokenTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... voids) {
			naverOAuthLogin.getAccessToken(getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			completeLogin();
		}
	}

	/**
	 * Called in onCreate before any login is attempted. The Naver client is logged out right after
	 * init, so it starts signed out on this screen. facebookCallbackManager must exist before
	 * onActivityResult forwards results to it.
	 */
	private void initSdks() {
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		facebookLoginManager = LoginManager.getInstance();
		naverOAuthLogin = OAuthLogin.getInstance();
		naverOAuthLogin.init(getApplicationContext(), clientId, clientSecret, appName);
		naverOAuthLogin.logout(getApplicationContext());

		facebookCallbackManager = CallbackManager.Factory.create();
	}

	/**
	 * Registers a fresh callback on the shared LoginManager each time it is called. On success a
	 * Graph "me" request is made, but its JSON is ignored: completeLogin submits what
	 * onDoneClicked copied into loginData. A cancel or an error does nothing and leaves the list
	 * hidden.
	 */
	private void loginWithFacebook() {
		facebookLoginManager.registerCallback(facebookCallbackManager, new FacebookCallback() {
			@Override
			public void onSuccess(Object o) {
				handleLoginResult((LoginResult) o);
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(FacebookException error) {

			}

			public void handleLoginResult(LoginResult loginResult) {
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject jsonObject, GraphResponse response) {
						completeLogin();
					}
				});
				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,birthday,name,email,gender,age_range");
				request.setParameters(parameters);
				request.executeAsync();
			}
		});
		facebookLoginManager.logInWithReadPermissions(DuplicateListRemoveActivity.this, Arrays.asList("public_profile", "email", "user_birthday"));

	}

	/**
	 * Only a successful Naver login goes on to fetch the token; a failure does nothing.
	 */
	private OAuthLoginHandler oauthLoginHandler = new OAuthLoginHandler() {
		@Override
		public void run(boolean success) {
			if (success) {
				new NaverTokenTask().execute();
			}
		}
	};

	private void loginWithNaver() {
		naverOAuthLogin.startOauthLoginActivity(DuplicateListRemoveActivity.this, oauthLoginHandler);
	}

	/**
	 * Instance fields are initialized at construction, before onCreate calls initSdks, so their
	 * position below that method does not matter.
	 */
	private final String clientId = "YOUR_NAVER_CLIENT_ID";
	private final String clientSecret = "YOUR_NAVER_CLIENT_SECRET";
	private final String appName = "MPost";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Null data from LoginActivity shows the hidden list again, so the user can choose another
		// account. Otherwise the returned id and password are sent as a login.
		if (requestCode == loginRequestCode && data == null) {
			findViewById(R.id.Rl_hidden).setVisibility(View.VISIBLE);
		} else if (requestCode == loginRequestCode) {
			try {
				String id = data.getStringExtra(LoginDataKey.M_ID.toString());
				String pw = data.getStringExtra(LoginDataKey.M_PWD.toString());

				requestRegister(id, pw);
			} catch (Exception ignored) {

			}
		}

		// Every result is also passed to the Facebook callback manager, which is how the Facebook
		// login delivers its result.
		if (facebookCallbackManager != null)
			facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		// Clears the check mark on every visible row that has a holder (header and footer have
		// none), then checks the tapped one and saves its index.
		if (view.getId() == R.id.IV_check) {
			String tempIdx = view.getTag().toString();

			if (tempIdx != null && !selectedIdx.equals(tempIdx)) {
				for (int i = 0; i < duplicateListView.getChildCount(); i++) {
					DuplicateAdapter.ViewHolder viewHolder = (DuplicateAdapter.ViewHolder) duplicateListView.getChildAt(i).getTag();
					if (viewHolder != null) {
						viewHolder.checkView.setBackgroundResource(R.drawable.btn_sub_check_off);
					}
				}

				selectedIdx = tempIdx;
				view.setBackgroundResource(R.drawable.btn_sub_check_on);
			}
		} else if (view.getId() == R.id.btn_done) {
			onDoneClicked();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initSdks();
		// requestWindowFeature must run before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.duplicate_listview);

		// The list is requested by id for mpost and by email otherwise, the same keys that launch
		// stored for each type.
		Bundle extra = getIntent().getExtras();
		loginType = extra.getString("login_type");
		try {
			loginData = new JSONObject(extra.getString("login_data"));
			if ("mpost".equals(loginType.toLowerCase())) {
				loadDuplicateList(loginData.getString(LoginDataKey.M_ID.toString()));
			}
			else {
				loadDuplicateList(loginData.getString(LoginDataKey.M_EMAIL.toString()));
			}
		} catch (Exception ignored) {

			finish();
		}

		((Button) findViewById(R.id.topexit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Clears the shared statics so a later launch starts fresh and no finished activity stays
		// referenced.
		parentActivity = null;
		callerActivity = null;
		loginData = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The loading dialog is dismissed whenever the screen pauses, for example while the login
		// screens are in front.
		hideLoading();
		super.onPause();
	}
}
