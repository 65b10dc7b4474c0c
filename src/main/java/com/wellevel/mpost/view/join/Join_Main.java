/*
 * Login screen: it takes an email and password, and a LoginClickListener built with this activity
 * is attached to the login button, while results come back through onRequestResult. A successful
 * MemberLogin result replaces the stored session with the member fields from the response, raises
 * static flags on Main and OneADayWebViewActivity, and shows a confirmation dialog that closes the
 * screen. Result codes -2 and 503 show a network dialog that also closes the screen. Any other
 * failure shows a wrong-input dialog that leaves it open. The screen also links to the find-id,
 * find-password and agreement screens, and reports start and stop to Google Analytics.
 */
package com.wellevel.mpost.view.join;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.util.CommonUtil;
import com.wellevel.mpost.data.prefs.AppPreferences;
import com.wellevel.mpost.request.RequestManager;
import com.wellevel.mpost.request.RequestType;
import com.wellevel.mpost.request.ResponseListener;
import com.wellevel.mpost.view.Main;
import com.wellevel.mpost.view.oneaday.OneADayWebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Implementing ResponseListener is what lets request results be delivered to onRequestResult
 * below.
 */
public class Join_Main extends Activity implements ResponseListener{

    String logTag = "MPost : Join_Main";
    Button loginButton;
    Button cancelButton;

    Button joinButton;

    String email;
    String password;
    EditText emailEdit;
    EditText passwordEdit;

    ImageView accountImage;
    ImageView passwordImage;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so dialogs posted through it are shown there whichever thread calls
     * onRequestResult.
     */
    Handler handler = new Handler();
    ConnectivityManager connectivityManager;

    LinearLayout findIdLayout;
    LinearLayout findPasswordLayout;

    String memberId;
    /**
     * One builder is shared by every result branch, and each branch overwrites its title, message
     * and positive button; a branch that skipped one would show the value left by the previous
     * result.
     */
    AlertDialog.Builder dialogBuilder;

    /**
     * Read from the "isFromMain" intent extra, defaulting to false; it only selects the cancel
     * button's label.
     */
    private boolean fromMain;

    /**
     * Closes the soft keyboard for the window holding the given field; flag 0 requests no special
     * hide behaviour.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
    }

    @Override
    public void onRequestResult(RequestType pRequestType, int pResultCode, RequestManager pRequestManager) {

        // Only MemberLogin is handled; results for any other request type fall to default and are
        // ignored.
        switch (pRequestType) {
            case MemberLogin:{
                // Code 0 is the success case; every other code goes to one of the two failure
                // dialogs below.
                if (pResultCode == 0) {
                	
                	//set login data
            		CommonUtil.clearSession(this);
            		// The session is cleared before any new value is written, so whatever
            		// clearSession resets is then refilled with this login's data, not wiped after
            		// it.
            		AppPreferences prefs = AppPreferences.getInstance(this);
                	prefs.setLoggedIn(true);
                	prefs.setMemberId(pRequestManager.getResponseData().get("M_ID").toString());
                	// The login id comes from the memberId field of this activity, not from the
                	// response, unlike the other values.
                	prefs.setLoginId(memberId);
                	prefs.setSex(pRequestManager.getResponseData().get("M_SEX").toString());
                	prefs.setBirthday(pRequestManager.getResponseData().get("M_BIRTHDAY").toString());
                	try {
                		// M_NAME arrives URL-encoded and is decoded as UTF-8, for example "%41b+c"
                		// becomes "Ab c"; UTF-8 is always supported by Java, so the empty catch is
                		// not reached in practice.
                		prefs.setName(URLDecoder.decode(pRequestManager.getResponseData().get("M_NAME").toString(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {}
                	
                	prefs.setMemberIndex(pRequestManager.getResponseData().get("M_IDX").toString());
                	
                	// Static flags on other screens record that the logged-in member changed; what
                	// they trigger is up to those classes.
                	Main.setResumePending(true);
                	
                	OneADayWebViewActivity.loginChanged = true;
                	
                    dialogBuilder.setTitle("MPost");
                    // The message is the entered email, a line break, then the success text.
                    dialogBuilder.setMessage(email + "\n" + getString(R.string.str_join_ok_login));
                    dialogBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming the success dialog closes the login screen.
                            finish();
                        }
                    });

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog alert = dialogBuilder.create();
                            alert.show();
                        }
                    });
                }else{
                    // -2 and 503 are both treated as no network; confirming this dialog also
                    // finishes the screen, so the user has to reopen it to try again.
                    if (pResultCode == -2 || pResultCode == 503) {
                        dialogBuilder.setTitle(getString(R.string.str_join_not_network));
                        dialogBuilder.setMessage(getString(R.string.str_join_check_network));
                        dialogBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog alert = dialogBuilder.create();
                                alert.show();
                            }
                        });
                    }else{
                        // The builder is shared, so this branch sets its own title. Its confirm
                        // does nothing, leaving the screen open to retry.
                        dialogBuilder.setTitle("MPost");
                        dialogBuilder.setMessage(getString(R.string.str_join_wrong_input));
                        dialogBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog alert = dialogBuilder.create();
                                alert.show();
                            }
                        });
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_main);
        
        // The builder is created here, before the login listener is attached, because every branch
        // of onRequestResult uses it without a null check.
        dialogBuilder = new AlertDialog.Builder(this);
        
        fromMain = getIntent().getBooleanExtra("isFromMain", false);

        emailEdit = findViewById(R.id.join_main_editmail);
        passwordEdit = findViewById(R.id.join_main_editpw);

        cancelButton = findViewById(R.id.join_main_cancel);
        loginButton = findViewById(R.id.join_main_login);
        
        accountImage = findViewById(R.id.join_main_accountBtn);
        passwordImage = findViewById(R.id.join_main_pwBtn);

        joinButton = findViewById(R.id.join_main_joinBtn);

        findIdLayout = findViewById(R.id.join_main_findidlay);
        findPasswordLayout = findViewById(R.id.join_main_findpwlay);

        connectivityManager = (ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);
        
        
        // Only the cancel label differs by entry point; both labels finish the activity the same
        // way.
        if (fromMain) {
        	cancelButton.setText(R.string.str_title_set_back);
        } else {
        	cancelButton.setText(R.string.str_title_note_back);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });

        loginButton.setOnClickListener(new LoginClickListener(this));

           // Each of the three links starts its screen without finishing this one, so pressing
           // back returns to the login form.
           findIdLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
               	Intent resetId = new Intent(Join_Main.this, Join_findId.class);
                   startActivity(resetId);
               }
           });

           findPasswordLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
               	Intent resetPass = new Intent(Join_Main.this, Join_findPw.class);
                   startActivity(resetPass);
               }
           });

           joinButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
               	Intent join = new Intent(Join_Main.this, Join_Agreement.class);
                   startActivity(join);
               }
           });
     }

    /**
     * Hiding the keyboard for both fields on pause keeps it from staying up over the next screen.
     */
    protected void onPause() {
        super.onPause();
        if (emailEdit != null) {
            hideKeyboard(emailEdit);
        }
        if (passwordEdit != null) {
            hideKeyboard(passwordEdit);
        }
    }
    
	// Google Analytics
	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are only reported above API level 8 (FROYO), and onStop uses
		// the same check so each reported start has a matching stop.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}
	
	// Google Analytics
	@Override
	public void onStop() {
		super.onStop();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}
    
}
