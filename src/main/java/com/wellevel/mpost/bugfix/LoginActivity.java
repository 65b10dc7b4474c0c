/*
 * Shows a login form prefilled with the email passed in and hands the entered email and password
 * back to the caller as the activity result. It initializes the Facebook SDK and logs app
 * activation when created. Confirming with a non-empty password returns RESULT_OK with both values
 * and closes the screen. An empty password shows an error dialog and keeps the form open, and
 * cancel goes back.
 */
package com.wellevel.mpost.bugfix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.ResultCallback;

public class LoginActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        setContentView(R.layout.getpassword);

        emailField = (EditText)findViewById(R.id.join_main_editmail);
        // Reads the email from the extra named by LoginDataKey.M_EMAIL. When that extra is absent,
        // getStringExtra returns null and the field shows no text.
        emailField.setText(getIntent().getStringExtra(DuplicateListRemoveActivity.LoginDataKey.M_EMAIL.toString()));

        passwordField = (EditText)findViewById(R.id.join_main_editpw);

        cancelButton = (Button)findViewById(R.id.join_main_cancel);
        loginButton = (Button)findViewById(R.id.join_main_login);

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the default back behavior, which finishes without calling setResult, so the
                // caller receives RESULT_CANCELED.
                LoginActivity.this.onBackPressed();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String userEmail = emailField.getText().toString();
                String userPassword = passwordField.getText().toString();
                // Only the password is required; an empty email is still returned.
                if (userPassword.equals("") == false)
                {
                    Intent resultIntent = new Intent();
                    // The email goes back under the M_ID key, not M_EMAIL, so callers must read it
                    // from M_ID.
                    resultIntent.putExtra(DuplicateListRemoveActivity.LoginDataKey.M_ID.toString(), userEmail);
                    resultIntent.putExtra(DuplicateListRemoveActivity.LoginDataKey.M_PWD.toString(), userPassword);
                    LoginActivity.this.setResult(RESULT_OK, resultIntent);
                    LoginActivity.this.finish();
                }
                else
                {
                    // 로그인 정보 누락
                    DialogHelper dialog = new DialogHelper(LoginActivity.this);
                    dialog.setContentText(R.string.str_join_wrong_input);
                    // The confirm callback is empty, so confirming takes no further action and the
                    // form stays open for another try.
                    dialog.setConfirmButton(R.string.confirm, new ResultCallback()
                    {
                        @Override
                        public void onResult(String result)
                        {
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * View references assigned in onCreate after setContentView; they are null before that.
     */
    EditText emailField;
    EditText passwordField;
    Button cancelButton;
    Button loginButton;
}
