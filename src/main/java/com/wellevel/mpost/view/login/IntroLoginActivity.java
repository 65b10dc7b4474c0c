/*
 * Drives the sign-in screen, where a user logs in with a site ID and password or through a
 * Facebook or Naver account. Site login sends the ID, the typed password and its SHA-512 hash as a
 * MemberLogin request. The social paths gather profile fields into shared instance fields; the
 * Facebook path fills them from a Graph "me" request and the Naver path by parsing a profile XML
 * reply. Both then hand the profile to RegisterSNSAccountActivity.checkSnsMember. A sign-up result
 * arriving in onActivityResult leads to a MemberOAuth request. onResult stores the returned
 * account in PreferenceStore and moves on to IntroActivity.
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
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;
import com.wellevel.mpost.request.UserActionRequest;
import com.wellevel.mpost.view.IntroActivity;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IntroLoginActivity extends Activity implements ResultListener{
    //for naver login part
    private static String clientId = "YOUR_NAVER_CLIENT_ID";    //App client id
    /**
     * Passed, with clientId and serviceName, to OAuthLogin.init in onCreate before any Naver
     * sign-in starts.
     */
    private static String clientSecret = "YOUR_NAVER_CLIENT_SECRET";    //App client secret
    private static String serviceName = "MPost";    // App name

    /**
     * Static so NaverProfileTask can read the access token and call the profile API after the
     * Naver login handler fires.
     */
    private static OAuthLogin naverLogin;   // 네이버로그인을 관리하는 객체선언
    /**
     * Points at this activity from onCreate until onDestroy, which swaps it to the application
     * context. It is used as the context for dialogs, the loading dialog and the Naver calls.
     */
    private static Context appContext;
    /**
     * One spinner shared by the Facebook and Naver flows. It is created when a flow starts and
     * dismissed in onResult, handleSignUpResult, the Naver failure path or onDetachedFromWindow.
     */
    private static LoadingDialog loadingDialog;
    /**
     * Holds the typed password as chars so they can be overwritten with '0' on the next login
     * click and in onDestroy.
     */
    private char[] passwordChars;
    /**
     * Hex SHA-512 of the typed password. On a successful MemberLogin it is saved with setUserPw,
     * and an empty value blocks the request.
     */
    private String passwordSha512;
    private boolean loginInProgress = false;

    //for facebook login part
    LoginManager facebookLoginManager;
    Button facebookLoginButton;
    CallbackManager callbackManager;
    Button naverLoginButton;
    String logTag = "IntroLoginActivity";

    Button laterButton;     // 나중에 하기 버튼
    Button loginButton;     // 로그인 버튼
    LinearLayout joinLayout;   // 회원가입베이스 레이아웃
    LinearLayout findIdLayout; // ID 찾기 레이아웃
    LinearLayout findPwLayout; // PW 찾기 레이아웃
    EditText emailInput;    // 로그인 email입력 EditText
    EditText passwordInput; // 로그인 password입력 EditText
    ConnectivityManager connectivityManager;    //네트워크 확인을 위한 클래스
    String userId; // 로그인 입력 id 보관변수

    /**
     * Created when the activity is constructed, so posted runnables run on the main thread that
     * builds activities.
     */
    Handler handler = new Handler();

    /**
     * Social profile fields. They are filled by the Facebook Graph callback, by NaverProfileTask
     * or by sign-up result extras, then read by handleSignUpResult and the MemberOAuth branch of
     * onResult. Facebook and Naver each overwrite them.
     */
    String snsType = "";    // sns name
    String email = "";      // sns email
    String nickname = "";   // sns nickname
    String snsId = "";      // sns id
    String profileImage = ""; // sns profileimage
    String age = "";        // sns age range
    String gender = "";     // sns gender
    String profileId = "";  // sns id
    String name = "";         // sns name
    String birthday = "";   // sns birthday


    /**
     * Receives replies for both the social sign-up request (MemberOAuth) and the site login
     * request (MemberLogin). Any other request type falls through the switch and is ignored. Code
     * 0 means success, and -2 or 503 are treated as network failures.
     */
    @Override
    public void onResult(ServerRequest.RequestType requestType, int code, ServerRequest request) {
        switch (requestType) {
            case MemberOAuth:
                // On success the account is built from the social fields gathered earlier. Only
                // the member index comes from the server reply.
                if (code == 0) {
                    // Success
                    com.wellevel.mpost.common.util.DataUtil.clearCookies(this);

                    PreferenceStore config = PreferenceStore.getInstance(this);
                    config.setLoginStatus(true);
                    config.setLoginType(snsType);

                    config.setUserId(snsId);
                    // M_IDX is read from the request's parameters. If it is absent, toString on
                    // the missing entry would throw before any navigation.
                    config.setUserIdx(request.getParams().get("M_IDX").toString());

                    config.setUserSex(gender);
                    config.setUserName(name);
                    config.setUserBday(birthday);
                    config.setUserEmail(email);

                    // The LOGIN user action is sent fire-and-forget with no listener, and only
                    // when a member index was stored.
                    if (!"".equals(config.getUserIdx())) {
                        ServerRequest sr = ServerRequest.createUserAction(this, UserActionRequest.ActionType.LOGIN, null);
                        sr.setListener(null);
                        sr.sendAsync(true);
                    }

                    // Navigation is posted through the handler and runs after this callback
                    // returns. CLEAR_TOP removes activities above an existing IntroActivity.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent();
                            i.setClass(IntroLoginActivity.this, IntroActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();

                        }
                    });
                } else if (code == -2 || code == 503) {
                    // Network failure: confirming the dialog closes this screen.
                    DialogHelper dialogHelper = new DialogHelper(this);
                    dialogHelper.setContentText(R.string.str_join_check_network);
                    dialogHelper.setConfirmButton("", new ResultCallback() {
                        @Override
                        public void onResult(String input) {
                            finish();
                        }
                    });
                    dialogHelper.show();
                }

                // Runs for every MemberOAuth code, including codes other than 0, -2 and 503, which
                // show nothing else. It assumes loadingDialog was created by a Facebook or Naver
                // flow.
                loadingDialog.dismiss();
                break;
            // Site login. Unlike the social branch, every profile value here comes from the
            // parameters of the returned request.
            case MemberLogin:
                if (code == 0) {
                    com.wellevel.mpost.common.util.DataUtil.clearCookies(this);

                    PreferenceStore config = PreferenceStore.getInstance(this);
                    config.setLoginStatus(true);
                    config.setLoginType("mpost");

                    // The login type "mpost" marks a site account. The stored password is the
                    // hash, never the plain text.
                    config.setUserId(request.getParams().get("M_ID").toString());
                    config.setUserPw(passwordSha512);

                    config.setUserSex(request.getParams().get("M_SEX").toString());
                    config.setUserBday(request.getParams().get("M_BIRTHDAY").toString());
                    // The server's M_NAME is URL-encoded. If decoding throws, setUserName is
                    // skipped and the earlier stored name stays.
                    try {
                        config.setUserName(URLDecoder.decode(request.getParams().get("M_NAME").toString(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                    }
                    config.setUserIdx(request.getParams().get("M_IDX").toString());

                    if (!"".equals(config.getUserIdx())) {
                        ServerRequest sr = ServerRequest.createUserAction(this, UserActionRequest.ActionType.LOGIN, null);
                        sr.setListener(null);
                        sr.sendAsync(true);
                    }
                    // Flags the main and daily screens to reload, so they pick up the newly
                    // signed-in account.
                    MainActivity.markRefreshNeeded(true);
                    OneADayWebViewActivity.needsReload = true;

                    String username = config.getUserName();

                    // Greets the user by the decoded stored name. Navigation happens only once the
                    // user confirms.
                    DialogHelper dialogHelper = new DialogHelper(appContext);
                    dialogHelper.setContentText(username+getString(R.string.str_join_name_login));
                    dialogHelper.setConfirmButton("", new ResultCallback() {
                        @Override
                        public void onResult(String input) {
                            Intent i = new Intent();
                            i.setClass(IntroLoginActivity.this, IntroActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                    });
                    dialogHelper.show();

                } else if (code == -2 || code == 503) {
                    // Same network handling as the social branch: confirm closes the screen.
                    DialogHelper dialogHelper = new DialogHelper(this);
                    dialogHelper.setContentText(R.string.str_join_check_network);

                    dialogHelper.setConfirmButton("", new ResultCallback() {
                        @Override
                        public void onResult(String input) {
                            finish();
                        }
                    });

                    dialogHelper.show();
                } else {
                    // Any other nonzero code, such as an unknown ID or a wrong password, gets a
                    // no-op confirm so the user stays on the form to retry.
                    DialogHelper dialogHelper = new DialogHelper(this);
                    //로그인할때 없는 아이디 일때
                    dialogHelper.setContentText(R.string.str_join_wrong_input);
                    dialogHelper.setConfirmButton(R.string.confirm, new ResultCallback() {
                        @Override
                        public void onResult(String input) {
                        }
                    });
                    dialogHelper.show();
                }
        }
    }


    // 네이버 아이디로 로그인 정보를 가져옴
    private OAuthLoginHandler naverLoginHandler = new OAuthLoginHandler() {
        // Called by the Naver SDK when its login screen ends. On success the profile is fetched
        // off the main thread; on failure only the spinner is closed, and IllegalArgumentException
        // from dismiss is caught.
        @Override
        public void run(boolean success) {
            if (success) {
                new NaverProfileTask().execute();
            } else {
                try {
                    loadingDialog.dismiss();
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
        }
    };




    /**
     * Fetches the Naver profile in doInBackground, copies it into the shared social fields, then
     * checks membership in onPostExecute on the main thread.
     */
    private class NaverProfileTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... args) {
            Context context = appContext;
            // Uses the token the SDK kept from the login that just completed.
            String at = naverLogin.getAccessToken(context);
            String rlt = naverLogin.requestApi(context, at, "https://openapi.naver.com/v1/nid/getUserProfile.xml");      //유저 정보 얻어옴
            parseProfileXml(rlt);       // 응답 xml을 파싱하여 필드에 저장
            return null;
        }

        /**
         * Walks the XML reply with a pull parser. Each element that is not a wrapper or status
         * element becomes a map entry from tag name to trimmed text.
         */
        private void parseProfileXml(String rlt) {
            String[] results = new String[9];
            Map<String, String> map = new HashMap<>();
            try {
                XmlPullParserFactory xmlFactoty;
                XmlPullParser xml;
                xmlFactoty = XmlPullParserFactory.newInstance();
                xml = xmlFactoty.newPullParser();
                // Any parse or encoding failure falls to the catch. The fields are then still
                // assigned from whatever entries were collected, and a missing key yields null.
                xml.setInput(new ByteArrayInputStream(rlt.getBytes("UTF-8")), "UTF-8");       // xml 파서로 유저정보 파싱

                int eventType = xml.getEventType();
                boolean getValue = false;
                String currentName = null;
                // Index into results, advanced once per captured text value.
                int i = 0;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String tag_name = xml.getName();

                            // These tags only wrap data or report status, so text after them is
                            // not captured.
                            if (tag_name.compareTo("xml") == 0 || tag_name.compareTo("data") == 0 || tag_name.compareTo("result") == 0 || tag_name.compareTo("resultcode") == 0 || tag_name.compareTo("message") == 0 || tag_name.compareTo("response") == 0) {
                                getValue = false;
                                break;
                            }
                            // Remembers the element name; the next TEXT event is stored under it.
                            currentName = tag_name;
                            getValue = true;
                            break;
                        case XmlPullParser.TEXT:
                            String tag = xml.getName();

                            // Only the first text event after a captured start tag is kept, since
                            // getValue is reset after any TEXT or END_TAG.
                            if (getValue == true) {
                                if (xml.getText() == null) {
                                    results[i] = "";
                                } else
                                    results[i] = xml.getText().trim();
                                i++;

                                map.put(currentName, xml.getText().trim());
                            }
                            getValue = false;
                            break;
                        case XmlPullParser.END_TAG:

                            tag = xml.getName();

                            getValue = false;
                            break;
                        default:
                            break;
                    }
                    eventType = xml.next();
                }
            } catch (Exception e) {
                Log.e("dd", "Error in network call", e);
            }
            // Maps the Naver keys onto the shared fields. snsId takes enc_id, while profileId
            // takes id.
            email = map.get("email");
            nickname = map.get("nickname");
            snsId = map.get("enc_id");
            profileImage = map.get("profile_image");
            age = map.get("age");
            gender = map.get("gender");
            profileId = map.get("id");
            name = map.get("name");
            // Naver supplies an age range and a month-day birthday, so a full birthday is
            // estimated from the two.
            birthday = estimateBirthday(map.get("birthday"), age);
            snsType = "naver";
            Log.d("SK","age : "+age+", gender "+gender+", birthday "+birthday);
            Log.d("SK","---------------------------------");

        }

        protected void onPostExecute(Void content) {
            loginInProgress = false;

            // Both snsId and email must be non-null and non-empty to continue. Otherwise the user
            // sees the terms notice and is sent back to IntroActivity.
            if(snsId != null && email != null && !"".equals(snsId) && !"".equals(email)) {
                RegisterSNSAccountActivity.checkSnsMember(IntroLoginActivity.this, "naver", snsId, name, email, birthday, gender);
            }
            else{
                // 이메일이 반환되지 않는 경우 다음 화면으로 진행불가처리
                DialogHelper dialogHelper = new DialogHelper(IntroLoginActivity.this);
                // Shown when the profile lacks an email or ID; confirming leaves this screen.
                dialogHelper.setContentText(R.string.Naver_OAuth_Terms_Need);
                dialogHelper.setConfirmButton("", new ResultCallback() {
                    @Override
                    public void onResult(String input) {
                        Intent i = new Intent();
                        i.setClass(IntroLoginActivity.this, IntroActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                });
                dialogHelper.show();

            }
        }

        @Override
        protected void onPreExecute() {
            Context context = appContext;
            loginInProgress = false;
            super.onPreExecute();
        }
    }

    /**
     * Builds the birthday as a year followed by the month and day digits. With current year Y, age
     * "30-39" and birthday "05-17", (30+39)/2 = 34 by integer division, giving (Y-34) followed by
     * "0517". With a single-part age the current year is used, and with a single-part birthday
     * nothing is appended.
     */
    private String estimateBirthday(String s, String a) {       // 나이대와 생일(MM-DD)로 생년월일 추정
        if (s == null) {
            s = "";
        }
        if (a == null) {
            a = "";
        }
        // Null inputs become "", which splits to one element, so each part falls back to its
        // default above.
        String[] birthday = s.split("-");
        String[] age = a.split("-");
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        // age[1] is the upper and age[0] the lower bound; their integer midpoint is subtracted
        // from the year.
        String result = "" + (((age.length) > 1) ? (year - ((Integer.parseInt(age[1]) + Integer.parseInt(age[0])) / 2)) : year);
        if (birthday.length > 1) {
            result += birthday[0];
            result += birthday[1];
        }

        return result;
    }

    /**
     * Sets up the SDKs and the view, signs out of both social accounts, then wires every button.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialized before any LoginManager or CallbackManager use below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        setContentView(R.layout.join_main1);
        // Gives DuplicateListRemoveActivity a static reference to this screen.
        DuplicateListRemoveActivity.parentActivity = this;

        appContext = this;

        emailInput = (EditText) findViewById(R.id.join_main_editmail);
        passwordInput = (EditText) findViewById(R.id.join_main_editpw);

        loginButton = (Button) findViewById(R.id.join_main_login);
        joinLayout = (LinearLayout) findViewById(R.id.join_main_joinBtn);
        findIdLayout = (LinearLayout) findViewById(R.id.join_main_findidlay);
        findPwLayout = (LinearLayout) findViewById(R.id.join_main_findpwlay);

        laterButton = (Button) findViewById(R.id.regist_later_button);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(IntroLoginActivity.this,IntroActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        // Fetched here; no other use appears in this class.
        connectivityManager = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);

        //facebook login button
        facebookLoginButton = (Button) findViewById(R.id.facebook_login_button);
        // Each screen start logs out of Facebook and Naver, so every social login begins with no
        // saved session.
        facebookLoginManager = LoginManager.getInstance();

        //naver login init and logout process
        naverLogin = OAuthLogin.getInstance();
        // Naver must be initialized before the logout call below and before
        // startOauthLoginActivity.
        naverLogin.init(this, clientId, clientSecret, serviceName);
        facebookLoginManager.logOut();  // 앱시작시 로그아웃 처리
        naverLogin.logout(appContext);

        // Must exist before registerCallback. onActivityResult forwards non-sign-up results to it.
        callbackManager = CallbackManager.Factory.create();

        // set facebook login button event
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {       //페이스북 로그인 버튼 눌렀을 때
            @Override
            public void onClick(View v) {
                // Asks for profile, email and birthday; without the email permission the email
                // field stays "".
                facebookLoginManager.logInWithReadPermissions(IntroLoginActivity.this, Arrays.asList("public_profile", "email", "user_birthday"));      //페이스북 로그인 화면 실행
            }

        });

        // Receives the Facebook login outcome once onActivityResult hands the result to
        // callbackManager.
        facebookLoginManager.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                onLoginResult((LoginResult) o);
            }

            public void onLoginResult(LoginResult loginResult) {

                // The spinner stays up through the Graph request and membership check. It is later
                // closed by onResult or handleSignUpResult.
                loadingDialog = new LoadingDialog(appContext);
                loadingDialog.show();

                // Loads the logged-in user's profile with the fields listed below; the reply
                // arrives in onCompleted.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                Log.v("LoginActivity", response.toString());
                                snsType = "facebook";
                                try {
                                    // A JSONException here leaves the remaining fields as they
                                    // were, and checkSnsMember still runs.
                                    snsId = (String) object.get("id");
                                    name = (String) object.get("name");
                                    birthday = object.has("birthday") ? (String) object.get("birthday") : "";
                                    String[] temp = birthday.split("/");
                                    // Facebook gives MM/DD/YYYY, split into [MM, DD, YYYY] and
                                    // rebuilt as YYYYMMDD. A value with fewer than three parts is
                                    // kept as is.
                                    birthday = (temp.length > 2) ? temp[2] + temp[0] + temp[1] : birthday;
                                    email = object.has("email") ? (String) object.get("email") : "";
                                    gender = object.has("gender") ? (String) object.get("gender") : "F";
                                    // Missing gender defaults to "F". Only "male" becomes "M";
                                    // every other value becomes "F".
                                    gender = (gender.equals("male")) ? "M" : "F";
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                RegisterSNSAccountActivity.checkSnsMember(IntroLoginActivity.this, "facebook", snsId, name, email, birthday, gender);
                            }
                        }
                );

                Bundle parameters = new Bundle();
                // age_range is requested, but the callback reads only id, name, birthday, email
                // and gender.
                parameters.putString("fields", "id,birthday,name," + "email,gender,age_range");
                request.setParameters(parameters);
                // Async, so the spinner above stays visible until the callback's later steps close
                // it.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login only logs and leaves the screen as it is.
                Log.d(logTag, "ABCDE");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(logTag, error.toString());
            }

        });

        //set naver login button event
        naverLoginButton = (Button) findViewById(R.id.naver_login_button);
        naverLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is shown before the Naver screen opens and dismissed in
                // naverLoginHandler or later in the flow.
                loadingDialog = new LoadingDialog(appContext);       // 네이버 프로세스시 애니메이션
                loadingDialog.show();
                naverLogin.startOauthLoginActivity(IntroLoginActivity.this, naverLoginHandler);

            }
        });



        setClickListeners();

       // Starts every field empty, so a blank value means nothing came from a social provider yet.
       clearSnsFields();


        setTitle("OAuthLoginSample Ver." + OAuthLogin.getVersion());
    }


    /**
     * Wires the site login button and the find-ID, find-password and join links.
     */
    private void setClickListeners(){

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userId = emailInput.getText().toString();

                // Overwrites the previous click's password chars before replacing the array.
                if (passwordChars != null) {
                    Arrays.fill(passwordChars, '0');
                }
                // Copies the text straight from the Editable into a char array, avoiding a String
                // copy of the password.
                passwordChars = new char[passwordInput.length()];
                passwordInput.getText().getChars(0, passwordInput.length(), passwordChars, 0);

                // If hashing throws, the hash is empty, and the check below then shows the
                // wrong-input dialog.
                try {
                    passwordSha512 = AppIntegrity.sha512Hex(passwordChars);
                } catch (Exception e) {
                    passwordSha512 = "";
                }

                // Both the ID and a hash are required. An empty password still hashes to a
                // non-empty value, so only an empty ID or a hashing failure blocks the request.
                if (!userId.equals("") && !passwordSha512.equals("")) {
                    ServerRequest sr = ServerRequest.createMemberLogin(getApplicationContext());
                    sr.setListener(IntroLoginActivity.this);

                    // One row carries the ID, the plain password and its hash; the reply comes to
                    // onResult as MemberLogin.
                    ContentValues newRow = new ContentValues();
                    newRow.put("M_ID", userId);
                    StringBuilder passwordBuffer = new StringBuilder();
                    for (char ch : passwordChars) {
                        passwordBuffer.append(ch);
                    }
                    newRow.put("M_PWD", passwordBuffer.toString());
                    // The builder is overwritten only after its String has been put into the row,
                    // so the row still holds the typed password.
                    passwordBuffer.replace(0, passwordBuffer.length(), "0");
                    newRow.put("M_PWD_SHA512", passwordSha512);

                    sr.getRows().add(newRow);
                    sr.sendAsync(true);

                } else {

                    DialogHelper dialogHelper = new DialogHelper(IntroLoginActivity.this);
                    dialogHelper.setContentText(R.string.str_join_wrong_input);

                    dialogHelper.setConfirmButton(R.string.confirm, new ResultCallback() {
                        @Override
                        public void onResult(String input) {
                        }
                    });

                    dialogHelper.show();
                }

            }
        });

        findIdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP reuses an existing FindIDActivity on the stack, closing anything above
                // it.
                Intent i = new Intent(IntroLoginActivity.this,FindIDActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        findPwLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(IntroLoginActivity.this,FindPWActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        joinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(IntroLoginActivity.this,RegisterAccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

    }

    /**
     * Resets every social field to "" so values from an earlier provider don't leak into the next
     * sign-up.
     */
    private void clearSnsFields() {
        snsType = "";    // sns name
        email = "";      // sns email
        nickname = "";   // sns nickname
        snsId = "";      // sns id
        profileImage = ""; // sns profileimage
        age = "";        // sns age range
        gender = "";     // sns gender
        profileId = "";  // sns id
        name = "";      // sns name
        birthday = "";   // sns birthday
    }

    /**
     * Results with request code 17188 are treated as sign-up results carrying the user's details.
     * All others go to the Facebook callback manager.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17188) {
            // A cancelled or failed sign-up closes this screen.
            if (resultCode != RESULT_OK) {
                finish();
                return;
            }

            // These extras replace the provider values; snsId and snsType keep what the social
            // login set.
            name = data.getExtras().getString("name");
            email = data.getExtras().getString("email");
            gender = data.getExtras().getString("gender");
            birthday = data.getExtras().getString("birthday");
            boolean isOld = data.getExtras().getBoolean("oldUser");
            // isOld tells handleSignUpResult whether the account existed before this sign-up.
            handleSignUpResult(isOld);
        }else {
            // sns login data
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses the window token of the given field to close the soft keyboard.
     */
    private void hideKeyboard(EditText target) {
        InputMethodManager immHide = (InputMethodManager) target.getContext().getSystemService(INPUT_METHOD_SERVICE);
        immHide.hideSoftInputFromWindow(target.getApplicationWindowToken(), 0);

    }

    /**
     * Sends the MemberOAuth request that registers or logs in the social account, whose reply
     * reaches onResult.
     */
    private void handleSignUpResult(boolean isOld) {        // 회원가입 결과처리
        // For a new account the spinner is closed and DuplicateListRemoveActivity is launched
        // first. Any exception is printed, and the request below is still sent.
        if (!isOld) {
            loadingDialog.dismiss();
            try {
                DuplicateListRemoveActivity.launch(this, snsType, email, snsId, "", gender, birthday, name, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ServerRequest sr = ServerRequest.createMemberOAuth(getApplicationContext());
        sr.setListener(this);

        // If AccountChecker rejects the fields, nothing is sent and the screen waits.
        if (!AccountChecker.validateSignupFields(this, email, snsId, gender, birthday, name, snsType)) {
            return;
        }
        // The column names match what the server expects for the social account.
        ContentValues newRow = new ContentValues();
        newRow.put("M_EMAIL", email);
        newRow.put("M_ID", snsId);
        newRow.put("M_SEX", gender);
        newRow.put("M_BIRTHDAY", birthday);
        newRow.put("M_NAME", name);
        newRow.put("SNS_TYPE", snsType);

        sr.getRows().add(newRow);
        sr.sendAsync(true);
    }

    /**
     * Switching the static context away from this instance stops it holding a destroyed activity.
     * The password chars are also overwritten.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (appContext == this) {
            appContext = getApplicationContext();
        }
        if (passwordChars != null) {
            Arrays.fill(passwordChars, '0');
        }
    }

    /**
     * Closes a visible spinner so it isn't left attached after the window goes away.
     */
    public void onDetachedFromWindow() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        super.onDetachedFromWindow();
    }

    /**
     * Hides the keyboard for both fields when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (emailInput != null) {
            hideKeyboard(emailInput);
        }
        if (passwordInput != null) {
            hideKeyboard(passwordInput);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Reports screen start to Google Analytics, paired with the stop report in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    /**
     * Ends the Google Analytics screen session begun in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


}
