/*
 * Account settings screen that shows whether and how the user is logged in, and opens the login,
 * terms, password and profile screens. onCreate binds views and click handlers once. onResume then
 * recomputes the grade button and the visibility of the connect, logout, password and profile
 * controls from PreferenceStore on every return, so changes made in the screens it launches show
 * up. Logout happens in place through a confirmation dialog, which switches the controls to their
 * logged-out state without leaving the activity. Analytics start and stop reports are paired with
 * onStart and onStop.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.view.common.TermsActivity;
import com.wellevel.mpost.view.login.MainLoginActivity;

public class SetAccountActivity extends Activity implements OnClickListener{
    Button backButton;
	Button secondBackButton;
    Button connectButton;
    Button disconnectButton;
    
    LinearLayout accountArea;
    LinearLayout logoutLayout;
    LinearLayout passwordLayout;
    LinearLayout profileLayout;
    
    String beforeStatus;
    String loginSuccessMessage;
    static String snsLoginTag = "MPOST : SNS LOGIN";
    
    /**
     * Picks one of three grade labels. An empty user index gives grade 0; otherwise a CI value of
     * "Y" gives grade 2, and anything else gives grade 1. Tapping the button shows the matching
     * explanation text in a dialog. The button's listener is replaced on each run, so repeated
     * calls from onResume and logout leave a single handler.
     */
    private void updateGradeButton() {
		
    	String btnText = "";
    	String buttonComment = "";
    	
		if("".equals(PreferenceStore.getInstance(this).getUserIdx())) {
			btnText = getString(R.string.str_acc_grade0);
			buttonComment =getString(R.string.str_acc_grade0_comment);
		}
		else if("Y".equals(PreferenceStore.getInstance(this).getCi())) {
			btnText = getString(R.string.str_acc_grade2);
			buttonComment =getString(R.string.str_acc_grade2_comment);
		}
		else {
			btnText = getString(R.string.str_acc_grade1);
			buttonComment =getString(R.string.str_acc_grade1_comment);
		}
		
		// Copied into a final local so the anonymous click listener below can capture it.
		final String commentText = buttonComment;
		
		Button btn = (Button) findViewById(R.id.btnAccUserGrade);
		btn.setText(btnText);
		btn.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				final DialogHelper dialog = new DialogHelper(SetAccountActivity.this);
				dialog.setContentText(commentText);
				// The confirm callback is empty, so the button only acknowledges the explanation.
				dialog.setConfirmButton(R.string.confirm, new ResultCallback() {
					
					@Override
					public void onResult(String value) {
						
					}
				});
				dialog.show();
			}
		});
	}

    /**
     * Asks for confirmation before logging out; the "no" answer does nothing.
     */
    private void showLogoutDialog() {
		final DialogHelper dialog = new DialogHelper(SetAccountActivity.this);
			dialog.setContentText(R.string.main_logout);
			dialog.setConfirmButton(R.string.common_yes, new ResultCallback() {
				
				@Override
				public void onResult(String value) {
					
					// After DataUtil.logout the screen switches straight to the logged-out layout,
					// with the same three controls onResume sets when isLoginStatus is false. The
					// grade label is then recomputed because it depends on the stored user index.
					DataUtil.logout(SetAccountActivity.this);
					
					connectButton.setVisibility(View.VISIBLE);
			        
					logoutLayout.setVisibility(View.GONE);
					disconnectButton.setVisibility(View.GONE);
				
					updateGradeButton();
				}
			});
			dialog.setCancelButton(R.string.common_no, new ResultCallback() {
				
				@Override
				public void onResult(String value) {
					
				}
			});
			dialog.show();
		
		
	}
    
    /**
     * Routes the six listed buttons to this activity's onClick, so each id must exist in the
     * set_01_acc_info layout.
     */
    protected void setupButtonListeners() {
		int[] ids = { R.id.btnAccConnection, R.id.btnAccTerm1, R.id.btnAccTerm2, R.id.btnAccdisConnection, R.id.btnAccModifyPassword, R.id.btnAccModifyProfile };

		for (int i = 0; i < ids.length; i++) {
			View button = findViewById(ids[i]);
			button.setOnClickListener(this);
		}
	}
    
    /**
     * Dispatches by view id, and ids not listed do nothing. Each screen starts with
     * FLAG_ACTIVITY_CLEAR_TOP, so if the target already runs in the task it is brought forward and
     * the activities above it are cleared.
     */
    @Override
    public void onClick(View view) {
        Context mContext = getApplicationContext();
        
        Intent intent;
        switch (view.getId()) {
            case R.id.btnAccConnection:
                intent = new Intent(mContext, MainLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            // Both terms buttons open TermsActivity and differ only in the termsType extra: 0 here
            // and 2 below.
            case R.id.btnAccTerm1:
                intent = new Intent();
                intent.setClass(mContext, TermsActivity.class);
                intent.putExtra("termsType", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btnAccTerm2:
                intent = new Intent();
                intent.setClass(mContext, TermsActivity.class);
                intent.putExtra("termsType", 2);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btnAccModifyPassword:
            	intent = new Intent(this, SetPasswordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btnAccModifyProfile:
            	intent = new Intent(this, SetUserInfoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btnAccdisConnection:
            	showLogoutDialog();
            	break;
                
        }

    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_01_acc_info);
        
         loginSuccessMessage = getString(R.string.str_login_success);

        backButton = (Button) findViewById(R.id.btnAccBack);
        secondBackButton = (Button) findViewById(R.id.btnAccBack2);
        Intent prevIntent = getIntent();
        beforeStatus = prevIntent.getStringExtra("BEFORE");
        accountArea = (LinearLayout)findViewById(R.id.areaAccAccount);

        // The "BEFORE" extra chooses which back button is visible. If the extra is absent the
        // first is shown, and the exact string "BEFORE" shows the second. Any other value leaves
        // both as the layout defines them. Both buttons close the activity.
        if (beforeStatus == null) {
            backButton.setVisibility(View.VISIBLE);
            secondBackButton.setVisibility(View.GONE);
        } else if (beforeStatus.equals("BEFORE")){
        	backButton.setVisibility(View.GONE);
        	secondBackButton.setVisibility(View.VISIBLE);
        }

        connectButton = (Button) findViewById(R.id.btnAccConnection);
        disconnectButton = (Button) findViewById(R.id.btnAccdisConnection);
        passwordLayout = (LinearLayout)findViewById(R.id.LinearLayout03);
        profileLayout = (LinearLayout)findViewById(R.id.LinearLayout04);
        
        logoutLayout = (LinearLayout)findViewById(R.id.layout_mpost_loginout);
       
		
        // The password and profile rows open the same screens as the btnAccModifyPassword and
        // btnAccModifyProfile buttons wired in setupButtonListeners.
        passwordLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetAccountActivity.this, SetPasswordActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
				
			}
		});
        
        profileLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetAccountActivity.this, SetUserInfoActivity.class);
				 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            startActivity(intent);
			}
		});
        
        findViewById(R.id.btnAccBack2).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        findViewById(R.id.btnAccBack).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        setupButtonListeners();
    }
    
	/**
	 * Runs on every return to the screen, so login, logout or profile changes made in launched
	 * screens are reflected here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		PreferenceStore pref = PreferenceStore.getInstance(this);
		
		updateGradeButton();
		
		// When logged in, the login type picks the disconnect button's background. "naver" and
		// "facebook" hide the password row, and any other type shows it. When logged out, only the
		// connect, disconnect and logout controls change, so the password and profile rows keep
		// their previous visibility.
		if (pref.isLoginStatus()) {

            if (pref.getLoginType().equals("naver")) {
				connectButton.setVisibility(View.GONE);
				disconnectButton.setVisibility(View.VISIBLE);
				disconnectButton.setBackgroundResource(R.drawable.bg_naver);
				logoutLayout.setVisibility(View.VISIBLE);
				passwordLayout.setVisibility(View.GONE);
            }
            else if (pref.getLoginType().equals("facebook")) {
				connectButton.setVisibility(View.GONE);
				disconnectButton.setVisibility(View.VISIBLE);
				disconnectButton.setBackgroundResource(R.drawable.bg_facebook);
				logoutLayout.setVisibility(View.VISIBLE);
				passwordLayout.setVisibility(View.GONE);
            }
            else {
				connectButton.setVisibility(View.GONE);
				disconnectButton.setVisibility(View.VISIBLE);
				disconnectButton.setBackgroundResource(R.drawable.bg_mpost);
				logoutLayout.setVisibility(View.VISIBLE);
				passwordLayout.setVisibility(View.VISIBLE);
			}
			profileLayout.setVisibility(View.VISIBLE);
		}
		else {
			connectButton.setVisibility(View.VISIBLE);
			disconnectButton.setVisibility(View.GONE);
			logoutLayout.setVisibility(View.GONE);
		}
	 
  
	}

	@Override
	public void onStart() {
		super.onStart();

		
		// Paired with reportActivityStop in onStop so analytics records each visible period of
		// this screen.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
