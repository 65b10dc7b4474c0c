/*
 * Sign-in screen that logs a user in with an ID and password against the app's server, or through
 * Facebook or Naver. On the password path, LoginClickListener hashes the typed password and sends
 * a MemberLogin request. On the social paths, the Graph API reply or the Naver profile XML fills
 * one shared set of profile fields, which are passed to RegisterSNSAccountActivity.checkSnsMember;
 * a matching result in onActivityResult leads to saveMemberAccount. Server replies come back
 * through onResult, which stores the session in PreferenceStore and finishes with a result, or
 * shows an error dialog. onCreate must set up the Facebook callback manager and the Naver
 * OAuthLogin instance before any login button works.
 */
package com.wellevel.mpost.view.login;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.bugfix.AccountChecker;
import com.wellevel.mpost.bugfix.AppIntegrity;
import com.wellevel.mpost.bugfix.DuplicateListRemoveActivity;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;
import com.wellevel.mpost.request.UserActionRequest;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.oneaday.OneADayWebViewActivity;
import com.wellevel.mpost.view.widget.LoadingDialog;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Registered as the listener on every ServerRequest this screen sends, so MemberLogin and
 * MemberOAuth replies both arrive in onResult.
 */
public class MainLoginActivity extends Activity implements ResultListener {
    /**
     * Static context used to build dialogs and loading views; onCreate points it at this activity
     * and onDestroy swaps it to the application context if it still points here.
     */
    private static Context appContext;
    private LoadingDialog loadingDialog;
    private boolean fromMain;
    private boolean isBusy = false;
    /**
     * Copy of the typed password taken on each login tap; it is filled with '0' before being
     * replaced and again in onDestroy.
     */
    private char[] passwordChars;
    /**
     * Hex digest sent with the login request, and stored in PreferenceStore as the user password
     * once the login succeeds.
     */
    private String passwordHash;

    class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The ID is read as typed; an empty ID triggers the input-error dialog below without
            // any request.
            MainLoginActivity.this.userId = MainLoginActivity.this.emailEdit.getText().toString();
            // Overwrites the previous tap's copy before a new array is made, so at most one live
            // copy is held.
            if (MainLoginActivity.this.passwordChars != null) {
                Arrays.fill(MainLoginActivity.this.passwordChars, '0');
            }
            MainLoginActivity.this.passwordChars = new char[MainLoginActivity.this.passwordEdit.length()];
            // Copies the editor's characters straight into the array, so the password is not first
            // turned into a String at this step.
            MainLoginActivity.this.passwordEdit.getText().getChars(0, MainLoginActivity.this.passwordEdit.length(), MainLoginActivity.this.passwordChars, 0);
            try {
                MainLoginActivity.this.passwordHash = AppIntegrity.sha512Hex(MainLoginActivity.this.passwordChars);
            } catch (Exception e) {
                // A hashing failure leaves an empty hash, which the check below treats the same as
                // an empty field.
                MainLoginActivity.this.passwordHash = "";
            }
            if (MainLoginActivity.this.userId.equals("") || MainLoginActivity.this.passwordHash.equals("")) {
                // Wrong-input dialog with a no-op confirm, so the user stays on the screen to
                // retry.
                DialogHelper dialog = new DialogHelper(MainLoginActivity.appContext);
                dialog.setContentText(R.string.str_join_wrong_input);
                dialog.setConfirmButton(R.string.confirm, new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                    }
                });
                dialog.show();
                return;
            }
            // The request gets the ID, the digest and the plain password as one row and is sent
            // asynchronously; its reply arrives in onResult under MemberLogin.
            ServerRequest requestManager = ServerRequest.createMemberLogin(MainLoginActivity.this.getApplicationContext());
            requestManager.setListener(MainLoginActivity.this);
            ContentValues rowData = new ContentValues();
            rowData.put("M_ID", MainLoginActivity.this.userId);
            rowData.put("M_PWD_SHA512", MainLoginActivity.this.passwordHash);
            StringBuilder builder = new StringBuilder();
            for (char c : MainLoginActivity.this.passwordChars) {
                builder.append(c);
            }
            rowData.put("M_PWD", builder.toString());
            // The builder's contents are replaced with a single "0" once the row value has been
            // taken.
            builder.replace(0, builder.length(), "0");
            requestManager.getRows().add(rowData);
            requestManager.sendAsync(false);
        }
    }

    class FindIdClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MainLoginActivity.this.startActivity(new Intent(MainLoginActivity.this, FindIDActivity.class).addFlags(67108864));
        }
    }

    class FindPwClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MainLoginActivity.this.startActivity(new Intent(MainLoginActivity.this, FindPWActivity.class).addFlags(67108864));
        }
    }

    class JoinClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MainLoginActivity.this.startActivity(new Intent(MainLoginActivity.this, RegisterAccountActivity.class).addFlags(67108864));
        }
    }

    /**
     * Runs after a successful Naver OAuth login: it fetches the profile XML off the main thread,
     * copies the values into the shared profile fields, and on the main thread either asks for
     * consent or passes the profile on to checkSnsMember.
     */
    private class NaverProfileTask extends AsyncTask<Void, Void, Void> {
        private NaverProfileTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Uses the access token from the OAuth login that just succeeded; the reply is parsed
            // as XML below.
            String apiResult = MainLoginActivity.oauthLogin.requestApi(MainLoginActivity.appContext, MainLoginActivity.oauthLogin.getAccessToken(MainLoginActivity.appContext), "https://openapi.naver.com/v1/nid/getUserProfile.xml");
            // Holds at most nine text values in document order; a tenth would throw, and the catch
            // below logs it, leaving the map with the values read so far.
            String[] strAr = new String[9];
            Map<String, String> profileData = new HashMap<>();
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(new ByteArrayInputStream(apiResult.getBytes("UTF-8")), "UTF-8");
                int eventType = parser.getEventType();
                String str_name = "";
                int iter_num = 0;
                boolean bValue = false;
                for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                    String startTag;
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            startTag = parser.getName();
                            // Wrapper and status tags are skipped; any other tag name becomes the
                            // key for the text that follows it.
                            if (startTag.compareTo("xml") != 0 && startTag.compareTo("data") != 0 && startTag.compareTo("result") != 0 && startTag.compareTo("resultcode") != 0 && startTag.compareTo("message") != 0 && startTag.compareTo("response") != 0) {
                                str_name = startTag;
                                bValue = true;
                                // keep the flag so the following text is stored under this tag
                                continue;
                            }
                            break;
                        // Reaching an end tag clears the flag through the shared reset after the
                        // switch, so text after a closing tag is not stored.
                        case XmlPullParser.END_TAG:
                            parser.getName();
                            break;
                        case XmlPullParser.TEXT:
                            startTag = parser.getName();
                            if (bValue) {
                                int i;
                                if (parser.getText() == null) {
                                    i = iter_num + 1;
                                    strAr[iter_num] = "";
                                } else {
                                    i = iter_num + 1;
                                    strAr[iter_num] = parser.getText().trim();
                                }
                                iter_num = i;
                                // The map keeps the last text seen for each tag name; for example
                                // <email>a@b</email> stores "a@b" under "email".
                                profileData.put(str_name, parser.getText().trim());
                            }
                            break;
                        default:
                            continue;
                    }
                    bValue = false;
                }
            } catch (Exception e) {
                Log.e("dd", "Error in network call", e);
            }
            // Tags that were absent leave these fields null, which onPostExecute checks for snsId
            // and email.
            MainLoginActivity.this.email = (String) profileData.get("email");
            MainLoginActivity.this.nickname = (String) profileData.get("nickname");
            MainLoginActivity.this.snsId = (String) profileData.get("enc_id");
            MainLoginActivity.this.profileImage = (String) profileData.get("profile_image");
            MainLoginActivity.this.age = (String) profileData.get("age");
            MainLoginActivity.this.gender = (String) profileData.get("gender");
            MainLoginActivity.this.naverId = (String) profileData.get("id");
            MainLoginActivity.this.name = (String) profileData.get("name");
            // Naver gives an age range and a month-day birthday, so buildBirthYear combines them
            // into a year-month-day string.
            MainLoginActivity.this.birthday = MainLoginActivity.this.buildBirthYear((String) profileData.get("birthday"), MainLoginActivity.this.age);
            MainLoginActivity.this.snsType = "naver";
            return null;
        }

        @Override
        protected void onPreExecute() {
            Context context = MainLoginActivity.appContext;
            MainLoginActivity.this.isBusy = false;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void v) {
            MainLoginActivity.this.isBusy = false;
            // Without both an ID and an email, the user is told to accept the profile terms and
            // the screen closes on confirm.
            if (MainLoginActivity.this.snsId == null || MainLoginActivity.this.email == null || "".equals(MainLoginActivity.this.snsId) || "".equals(MainLoginActivity.this.email)) {
                DialogHelper helper = new DialogHelper(MainLoginActivity.this);
                helper.setContentText(R.string.Naver_OAuth_Terms_Need);
                helper.setConfirmButton("", new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        MainLoginActivity.this.finish();
                    }
                });
                helper.show();
                return;
            }
            // Passes the Naver profile on for the member check; a reply that comes back to
            // onActivityResult continues the flow there.
            RegisterSNSAccountActivity.checkSnsMember(MainLoginActivity.this, "naver", MainLoginActivity.this.snsId, MainLoginActivity.this.name, MainLoginActivity.this.email, MainLoginActivity.this.birthday, MainLoginActivity.this.gender);
        }
    }

    Button backButton;

    Button loginButton;
    // button
    EditText emailEdit;
    // edit text
    EditText passwordEdit;
    String userId;
    String logTag = "MainLoginActivity";
    private static String clientId = "YOUR_NAVER_CLIENT_ID";
    private static String clientSecret = "YOUR_NAVER_CLIENT_SECRET";
    private static String appName = "MPost";
    Handler handler = new Handler();

    // Find id, pw parent layout
    LinearLayout findIdLayout;
    LinearLayout findPwLayout;
    LinearLayout joinButton;

    // sign up method
    private static OAuthLogin oauthLogin;
    ConnectivityManager connectivityManager;

    Button facebookLoginButton;
    LoginManager loginManager;
    CallbackManager callbackManager;

    Button naverLoginButton;

    /**
     * Shared profile buffer filled by either social path and read by onActivityResult,
     * saveMemberAccount and the MemberOAuth branch of onResult; resetFields empties it.
     */
    String snsType = "";
    String email = "";
    String nickname = "";
    String snsId = "";
    String profileImage = "";
    String age = "";
    String gender = "";
    String naverId = "";
    String name = "";
    String birthday = "";

    /**
     * Builds a birthday string from an age range and a month-day value. With age "30-39" the
     * midpoint (30+39)/2 = 34 is subtracted from the year value read from Calendar; with birthday
     * "05-17" the result is that year followed by "05" and "17".
     */
    private String buildBirthYear(String birthday, String age) {
        String byear = "";
        String[] be_arr = birthday == null ? new String[0] : birthday.split("-");
        String[] age_arr = age == null ? new String[0] : age.split("-");
        Calendar cal = Calendar.getInstance();
        int year = cal.get(1);
        // An age without a dash leaves the Calendar year unchanged.
        if (age_arr.length > 1) {
            year -= (Integer.parseInt(age_arr[0]) + Integer.parseInt(age_arr[1])) / 2;
            byear = byear + String.valueOf(year);
        } else {
            byear = byear + String.valueOf(year);
        }
        // A birthday without a dash is dropped and only the year is returned.
        if (be_arr.length > 1) {
            return (byear + be_arr[0]) + be_arr[1];
        }
        return byear;
    }

    /**
     * Callback for the Naver OAuth screen: success starts the profile fetch, failure only removes
     * the loading dialog shown when the Naver button was tapped.
     */
    private OAuthLoginHandler oauthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                new NaverProfileTask().execute(new Void[0]);
                return;
            }
            try {
                MainLoginActivity.this.loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Closes the soft keyboard attached to the given editor's window.
     */
    private void hideKeyboard(EditText ed) {
        ((InputMethodManager) ed.getContext().getSystemService("input_method")).hideSoftInputFromWindow(ed.getApplicationWindowToken(), 0);
        Queue<String> theQ = new LinkedList<>();
        theQ.offer("a");
        theQ.remove("a");
        theQ.peek();
    }

    /**
     * oldUser true sends the SNS profile to the server as a MemberOAuth request, whose reply is
     * handled in onResult; false closes the loading dialog and opens DuplicateListRemoveActivity
     * with the profile instead.
     */
    private void saveMemberAccount(boolean oldUser) {
        if (oldUser) {
            ServerRequest oauthManager = ServerRequest.createMemberOAuth(getApplicationContext());
            oauthManager.setListener(this);
            // When AccountChecker rejects the fields, nothing is sent and the method returns
            // early.
            if (!AccountChecker.validateSignupFields(this, this.email, this.snsId, this.gender, this.birthday, this.name, this.snsType)) {
                return;
            }
            ContentValues accountData = new ContentValues();
            accountData.put("M_EMAIL", this.email);
            accountData.put("M_ID", this.snsId);
            accountData.put("M_SEX", this.gender);
            accountData.put("M_BIRTHDAY", this.birthday);
            accountData.put("M_NAME", this.name);
            accountData.put("SNS_TYPE", this.snsType);
            oauthManager.getRows().add(accountData);
            oauthManager.sendAsync(false);
            return;
        }
        loadingDialog.dismiss();
        try {
            DuplicateListRemoveActivity.launch(this, this.snsType, this.email, this.snsId, "", this.gender, this.birthday, this.name, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the password login, the find-ID, find-password and join actions; each of the last
     * three opens its own screen with the same intent flag.
     */
    private void bindButtons() {
        this.loginButton.setOnClickListener(new LoginClickListener());
        this.findIdLayout.setOnClickListener(new FindIdClickListener());
        findPwLayout.setOnClickListener(new FindPwClickListener());
        this.joinButton.setOnClickListener(new JoinClickListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the static context from holding on to this activity after it is destroyed.
        if (appContext == this) {
            appContext = getApplicationContext();
        }
        if (this.passwordChars != null) {
            Arrays.fill(this.passwordChars, '0');
        }
    }

    /**
     * Removes a showing loading dialog before the window goes away.
     */
    @Override
    public void onDetachedFromWindow() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.emailEdit != null) {
            hideKeyboard(this.emailEdit);
        }
        if (this.passwordEdit != null) {
            hideKeyboard(this.passwordEdit);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For code 17188, an OK result (-1) brings back the edited name, email, gender and
        // birthday with an oldUser flag; any other result closes this screen.
        if (requestCode == 17188) {
            if (resultCode == -1) {
                this.name = data.getExtras().getString("name");
                this.email = data.getExtras().getString("email");
                this.gender = data.getExtras().getString("gender");
                this.birthday = data.getExtras().getString("birthday");
                saveMemberAccount(data.getExtras().getBoolean("oldUser"));
            } else {
                finish();
            }
        } else {
            // All other results go to the Facebook callback manager, which is how the login
            // callback registered in onCreate gets its result.
            this.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before the layout is set and before LoginManager is used
        // below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        setContentView(R.layout.join_main);
        appContext = this;
        // Lets DuplicateListRemoveActivity reach this screen through a static field.
        DuplicateListRemoveActivity.parentActivity = this;
        this.fromMain = getIntent().getBooleanExtra("isFromMain", false);
        this.emailEdit = (EditText) findViewById(R.id.join_main_editmail);
        this.passwordEdit = (EditText) findViewById(R.id.join_main_editpw);
        this.backButton = (Button) findViewById(R.id.join_main_cancel);
        this.loginButton = (Button) findViewById(R.id.join_main_login);
        this.joinButton = (LinearLayout) findViewById(R.id.join_main_joinBtn);
        this.findIdLayout = (LinearLayout) findViewById(R.id.join_main_findidlay);
        findPwLayout = (LinearLayout) findViewById(R.id.join_main_findpwlay);
        Button button = this.backButton;
        // The back button label depends on whether the screen was opened from the main screen.
        int i = this.fromMain ? R.string.str_title_set_back : R.string.str_title_note_back;
        button.setText(i);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainLoginActivity.this.onBackPressed();
            }
        });
        this.connectivityManager = (ConnectivityManager) getSystemService("connectivity");
        this.facebookLoginButton = (Button) findViewById(R.id.facebook_login_button);
        this.loginManager = LoginManager.getInstance();
        oauthLogin = OAuthLogin.getInstance();
        oauthLogin.init(appContext, clientId, clientSecret, appName);
        // Both providers are logged out on every creation, so each social login starts from a new
        // session.
        this.loginManager.logOut();
        oauthLogin.logout(appContext);
        this.callbackManager = CallbackManager.Factory.create();
        this.facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for profile, email and birthday read permissions; the outcome comes back
                // through callbackManager in onActivityResult.
                MainLoginActivity.this.loginManager.logInWithReadPermissions(MainLoginActivity.this, Arrays.asList(new String[]{"public_profile", "email", "user_birthday"}));
            }
        });
        this.loginManager.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                MainLoginActivity.this.loadingDialog = new LoadingDialog(MainLoginActivity.appContext);
                MainLoginActivity.this.loadingDialog.show();
                // After a successful Facebook login, the Graph "me" request fetches the fields
                // listed below and fills the shared profile fields.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        MainLoginActivity.this.snsType = "facebook";
                        try {
                            MainLoginActivity.this.snsId = (String) object.get("id");
                            MainLoginActivity.this.name = (String) object.get("name");
                            MainLoginActivity.this.birthday = object.has("birthday") ? (String) object.get("birthday") : "";
                            // Facebook birthdays in the form MM/DD/YYYY are reordered to YYYYMMDD;
                            // a value with fewer than three parts is kept as it is.
                            String[] b_arr = MainLoginActivity.this.birthday.split("/");
                            if (b_arr.length > 2) {
                                MainLoginActivity.this.birthday = b_arr[2] + b_arr[0] + b_arr[1];
                            }
                            MainLoginActivity.this.email = object.has("email") ? (String) object.get("email") : "";
                            if (object.has("gender")) {
                                MainLoginActivity.this.gender = (String) object.get("gender");
                                MainLoginActivity mainLoginActivity = MainLoginActivity.this;
                                // "male" becomes "M"; any other value, and a missing gender,
                                // becomes "F".
                                String str = MainLoginActivity.this.gender.equals("male") ? "M" : "F";
                                mainLoginActivity.gender = str;
                            } else {
                                MainLoginActivity.this.gender = "F";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        RegisterSNSAccountActivity.checkSnsMember(MainLoginActivity.this, "facebook", MainLoginActivity.this.snsId, MainLoginActivity.this.name, MainLoginActivity.this.email, MainLoginActivity.this.birthday, MainLoginActivity.this.gender);
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,birthday,name,email,gender,age_range");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d(MainLoginActivity.this.logTag, "ABCDE");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(MainLoginActivity.this.logTag, exception.toString());
            }
        });
        this.naverLoginButton = (Button) findViewById(R.id.naver_login_button);
        this.naverLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog stays up until oauthLoginHandler fails, the OAuth flow
                // reaches onResult, or saveMemberAccount dismisses it.
                MainLoginActivity.this.loadingDialog = new LoadingDialog(MainLoginActivity.appContext);
                MainLoginActivity.this.loadingDialog.show();
                MainLoginActivity.oauthLogin.startOauthLoginActivity(MainLoginActivity.this, MainLoginActivity.this.oauthLoginHandler);
            }
        });
        bindButtons();
        // Clears the shared profile fields so each session starts from empty strings.
        resetFields();
        setTitle("OAuthLoginSample Ver." + OAuthLogin.getVersion());
    }

    @Override
    public void onResult(ServerRequest.RequestType type, int code, ServerRequest request) {
        switch (type) {
            case MemberLogin:
                if (code != 0) {
                    DialogHelper dialog;
                    // Codes -2 and 503 show a network-check dialog that closes the screen; any
                    // other non-zero code shows the wrong-input dialog and keeps the screen open.
                    if (code == -2 || code == 503) {
                        dialog = new DialogHelper(appContext);
                        dialog.setContentText(R.string.str_join_check_network);
                        dialog.setConfirmButton("", new ResultCallback() {
                            @Override
                            public void onResult(String result) {
                                MainLoginActivity.this.finish();
                            }
                        });
                    } else {
                        dialog = new DialogHelper(appContext);
                        dialog.setContentText(R.string.str_join_wrong_input);
                        dialog.setConfirmButton(R.string.confirm, new ResultCallback() {
                            @Override
                            public void onResult(String result) {
                            }
                        });
                    }
                    dialog.show();
                    break;
                }
                // On success, cookies are cleared and the session details are taken from the reply
                // parameters attached to the request.
                DataUtil.clearCookies(this);
                PreferenceStore prefs = PreferenceStore.getInstance(this);
                prefs.setLoginStatus(true);
                prefs.setLoginType("mpost");
                prefs.setUserId(request.getParams().get("M_ID").toString());
                prefs.setUserPw(this.passwordHash);
                prefs.setUserSex(request.getParams().get("M_SEX").toString());
                prefs.setUserBday(request.getParams().get("M_BIRTHDAY").toString());
                try {
                    // The name arrives URL-encoded and is decoded as UTF-8; if that throws, the
                    // stored name is left unchanged.
                    prefs.setUserName(URLDecoder.decode(request.getParams().get("M_NAME").toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
                prefs.setUserIdx(request.getParams().get("M_IDX").toString());
                // The LOGIN user action is sent with no listener, and only when a member index was
                // returned.
                if (!"".equals(prefs.getUserIdx())) {
                    ServerRequest reqObject = ServerRequest.createUserAction(this, UserActionRequest.ActionType.LOGIN, null);
                    reqObject.setListener(null);
                    reqObject.sendAsync(false);
                }
                // Flags the main screen and the one-a-day web view to reload with the new login.
                MainActivity.markRefreshNeeded(true);
                OneADayWebViewActivity.needsReload = true;
                // The result is set and the screen finished from a posted Runnable, after this
                // callback returns.
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainLoginActivity.this.setResult(-1);
                        MainLoginActivity.this.finish();
                    }
                });
                break;
            case MemberOAuth:
                // A successful SNS login stores the profile held in the shared fields, with the
                // member index taken from the reply.
                if (code == 0) {
                    DataUtil.clearCookies(this);
                    PreferenceStore prefs2 = PreferenceStore.getInstance(this);
                    prefs2.setLoginStatus(true);
                    prefs2.setLoginType(this.snsType);
                    prefs2.setUserId(this.snsId);
                    prefs2.setUserIdx(request.getParams().get("M_IDX").toString());
                    prefs2.setUserSex(this.gender);
                    prefs2.setUserName(this.name);
                    prefs2.setUserBday(this.birthday);
                    prefs2.setUserEmail(this.email);
                    if (!"".equals(prefs2.getUserIdx())) {
                        ServerRequest reqObject2 = ServerRequest.createUserAction(this, UserActionRequest.ActionType.LOGIN, null);
                        reqObject2.setListener(null);
                        reqObject2.sendAsync(false);
                    }
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainLoginActivity.this.setResult(-1);
                            MainLoginActivity.this.finish();
                        }
                    });
                    MainActivity.markRefreshNeeded(true);
                } else if (code == -2 || code == 503) {
                    DialogHelper dialog = new DialogHelper(appContext);
                    dialog.setContentText(R.string.str_join_check_network);
                    dialog.setConfirmButton("", new ResultCallback() {
                        @Override
                        public void onResult(String result) {
                            MainLoginActivity.this.finish();
                        }
                    });
                    dialog.show();
                }
                // Dismissed on every MemberOAuth reply; this expects a loading dialog shown by one
                // of the social login paths.
                loadingDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Resets every field of the shared social profile to an empty string.
     */
    private void resetFields() {
        this.snsType = "";
        this.email = "";
        this.nickname = "";
        this.snsId = "";
        this.profileImage = "";
        this.age = "";
        this.gender = "";
        this.naverId = "";
        this.name = "";
        this.birthday = "";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen start and stop to Google Analytics, paired in onStart and onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
