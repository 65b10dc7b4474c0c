/*
 * Screen where a logged-in member changes their password. Save copies the three inputs into char
 * arrays and hashes the typed current password with AppIntegrity.sha512Hex. It compares that hash
 * with the password stored in PreferenceStore, then checks the new password. If every check
 * passes, it sends a MemberModify request holding the new hash and the member's stored profile
 * fields. onResult handles the server reply, saving the new hash locally on success. The char
 * arrays are overwritten with '0' before each new Save and when the activity is destroyed.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.bugfix.AppIntegrity;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;

import java.util.Arrays;

/**
 * 비밀번호 변경 클래스
 * <p/>
 * 기존의 비밀번호를 확인한 후 새로운 비밀번호를 설정한다
 */
public class SetPasswordActivity extends Activity implements ResultListener {
    EditText currentPasswordInput;
    EditText newPasswordInput;
    EditText newPasswordConfirmInput;

    TextView memberIdText;

    String memberId;

    TextView loginIdText;

    String memberSex;
    String memberBirthday;
    String memberName;

    /**
     * Password value read from PreferenceStore on each Save; the current-password hash must equal
     * it exactly for the change to go ahead.
     */
    String storedPassword;
    private String currentPassword;
    /**
     * Hash of the new password, set just before the request is sent; onResult later saves this
     * same value, so it must not change while a request is pending.
     */
    private String newPassword;

    /**
     * Raw input copies kept as char arrays rather than Strings, so they can be overwritten in
     * place; all three are always assigned together in the Save handler.
     */
    private char[] currentPasswordChars;
    private char[] newPasswordChars;
    private char[] confirmPasswordChars;

    String logTag = "MPost : SetPasswordActivity";

    /**
     * Only MemberModify replies are handled. The result codes are 0 for success, -1 for rejection
     * and -2 for a network error; any other code shows nothing.
     */
    @Override
    public void onResult(ServerRequest.RequestType requestType, int result, ServerRequest request) {
        DialogHelper alertDlg;
        switch (requestType) {
            case MemberModify:
                // 0: 성공, -1: 실패, -2: 네트워크 오류
                if (result == 0) {
                    // On success the cookies are cleared and the stored password is replaced with
                    // the new hash, so the next Save compares against the updated value.
                    DataUtil.clearCookies(this);
                    PreferenceStore pref = PreferenceStore.getInstance(this);
                    pref.setLoginStatus(true);
                    pref.setUserPw(newPassword);

                    alertDlg = new DialogHelper(this);
                    alertDlg.setContentText(R.string.str_modify_pw_ok_change);
                    alertDlg.setConfirmButton("", new ResultCallback() {
                        @Override
                        public void onResult(String methodName) {
                            // Closing the screen happens only after the user confirms the success
                            // dialog; the failure dialogs leave the screen open so the user can
                            // retry.
                            finish();
                        }
                    });
                    alertDlg.show();

                } else if (result == -1) {
                    alertDlg = new DialogHelper(this);
                    alertDlg.setContentText(R.string.str_modify_pw_not_change);
                    alertDlg.setConfirmButton("", new ResultCallback() {
                        @Override
                        public void onResult(String methodName) {

                        }
                    });
                    alertDlg.show();

                } else if (result == -2) {
                    alertDlg = new DialogHelper(this);
                    alertDlg.setContentText(R.string.str_join_check_network);
                    alertDlg.setConfirmButton("", new ResultCallback() {
                        @Override
                        public void onResult(String methodName) {
                        }
                    });
                    alertDlg.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_03_modify_password);

        currentPasswordInput = (EditText) findViewById(R.id.editMPassCurrentPassword);
        newPasswordInput = (EditText) findViewById(R.id.editMPassNewPassword);
        newPasswordConfirmInput = (EditText) findViewById(R.id.editMPassNewPasswordConfirm);

        memberIdText = (TextView) findViewById(R.id.txtMPassID);

        loginIdText = (TextView) findViewById(R.id.loginId);

        PreferenceStore prefStore = PreferenceStore.getInstance(this);

        // The same stored user id fills both the id label and the login label.
        memberIdText.setText(prefStore.getUserId());

        loginIdText.setText(prefStore.getUserId());

        findViewById(R.id.btnMPassBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnMPassSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore pref = PreferenceStore.getInstance(SetPasswordActivity.this);
                // Zeroes the arrays from the previous Save before they are replaced. The fields
                // are set together, so checking all three only skips the first click, when none
                // exist yet.
                if (currentPasswordChars != null && newPasswordChars != null && confirmPasswordChars != null) {
                    Arrays.fill(currentPasswordChars, '0');
                    Arrays.fill(newPasswordChars, '0');
                    Arrays.fill(confirmPasswordChars, '0');
                }
                // Sizes each array to the input's length, and getChars copies the text into it
                // without building a String.
                currentPasswordChars = new char[currentPasswordInput.length()];
                newPasswordChars = new char[newPasswordInput.length()];
                confirmPasswordChars = new char[newPasswordConfirmInput.length()];
                currentPasswordInput.getText().getChars(0, currentPasswordInput.length(), currentPasswordChars, 0);
                newPasswordInput.getText().getChars(0, newPasswordInput.length(), newPasswordChars, 0);
                newPasswordConfirmInput.getText().getChars(0, newPasswordConfirmInput.length(), confirmPasswordChars, 0);

                // Profile fields are re-read on every Save so the request carries the latest
                // stored values.
                memberId = pref.getUserId();
                memberSex = pref.getUserSex();
                memberBirthday = pref.getUserBday();
                memberName = pref.getUserName();

                storedPassword = pref.getUserPw();

                try {
                    currentPassword = AppIntegrity.sha512Hex(currentPasswordChars);
                } catch (Exception e) {
                    // If hashing fails, the empty string is compared instead, so the
                    // wrong-password dialog appears unless the stored value is also empty.
                    currentPassword = "";
                }

                // Each error branch assigns the dialog and the success branch returns early, so
                // the show call at the end only runs with a dialog set.
                DialogHelper alertDlg = null;

                // 기존 비밀번호가 틀렸을 경우
                if (!currentPassword.equals(storedPassword)) {
                    alertDlg = new DialogHelper(SetPasswordActivity.this);
                    alertDlg.setContentText(R.string.str_modify_pw_wrong_pw);
                    alertDlg.setConfirmButton("", new ResultCallback() {
                        @Override
                        public void onResult(String methodName) {
                        }
                    });

                    // 신규 비밀번호 입력이 무효한 경우
                } else if (!AppIntegrity.isValidPassword(newPasswordChars)) {
                    alertDlg = new DialogHelper(SetPasswordActivity.this);
                    alertDlg.setContentText(R.string.str_modify_pw_invalid_pw);
                    alertDlg.setConfirmButton("", new ResultCallback() {
                        @Override
                        public void onResult(String methodName) {
                        }
                    });

                    // 신규 비밀번호가 서로 다를 경우
                } else if (!Arrays.equals(confirmPasswordChars, newPasswordChars)) {
                    alertDlg = new DialogHelper(SetPasswordActivity.this);
                    alertDlg.setContentText(R.string.str_modify_pw_wrong_newpw);
                    alertDlg.setConfirmButton("", new ResultCallback() {
                        @Override
                        public void onResult(String methodName) {
                        }
                    });

                    // 신규 비밀번호 확인 입력이 없을 경우
                } else if (newPasswordConfirmInput.length() == 0) {
                    alertDlg = new DialogHelper(SetPasswordActivity.this);
                    alertDlg.setContentText(R.string.str_modify_pw_input_re_newpw);
                    alertDlg.setConfirmButton("", new ResultCallback() {
                        @Override
                        public void onResult(String methodName) {
                        }
                    });

                    // 신규 비밀번호 입력이 없을 경우
                } else if (newPasswordInput.length() == 0) {
                    alertDlg = new DialogHelper(SetPasswordActivity.this);
                    alertDlg.setContentText(R.string.str_modify_pw_input_newpw);
                    alertDlg.setConfirmButton("", new ResultCallback() {
                        @Override
                        public void onResult(String methodName) {
                        }
                    });

                    // 기존 비밀번호 입력이 없을 경우
                } else if (currentPasswordInput.length() == 0) {
                    alertDlg = new DialogHelper(SetPasswordActivity.this);
                    alertDlg.setContentText(R.string.str_modify_pw_input_pw);
                    alertDlg.setConfirmButton("", new ResultCallback() {
                        @Override
                        public void onResult(String methodName) {
                        }
                    });

                } else {
                    // Reached only when every check has passed; the new password is hashed here
                    // from the same char array that was validated.
                    try {
                        newPassword = AppIntegrity.sha512Hex(newPasswordChars);
                    } catch (Exception e) {
                        newPassword = "";
                    }

                    // If hashing failed, newPassword is empty, so no request is sent and no dialog
                    // is shown; the click simply returns.
                    if (newPassword != null && newPassword.length() > 0) {
                        ServerRequest request = ServerRequest.createMemberModify(getApplicationContext());
                        // Registers this activity to receive the asynchronous reply in onResult.
                        request.setListener(SetPasswordActivity.this);

                        ContentValues values = new ContentValues();
                        // The "" + prefix turns a null preference value into the text "null"
                        // rather than leaving it null.
                        values.put("M_ID", "" + memberId);
                        values.put("M_PWD", "" + newPassword);
                        values.put("M_SEX", "" + memberSex);
                        values.put("M_BIRTHDAY", "" + memberBirthday);
                        values.put("M_NAME", "" + memberName);

                        // The request carries a single row of member fields, and the password in
                        // it is the hash, not the typed text.
                        request.getRows().add(values);

                        request.sendAsync(true);

                    }
                    // Returning here skips the dialog show below, because this branch never
                    // creates one.
                    return;
                }

                alertDlg.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the last inputs from memory when the screen is destroyed; the arrays stay null if
        // Save was never pressed.
        if (currentPasswordChars != null && newPasswordChars != null && confirmPasswordChars != null) {
            Arrays.fill(currentPasswordChars, '0');
            Arrays.fill(newPasswordChars, '0');
            Arrays.fill(confirmPasswordChars, '0');
        }
    }

    /*================================================
        Google Analytics
        ================================================*/
    @Override
    public void onStart() {
        super.onStart();
        // The start here and the stop in onStop report this screen's visible period to Google
        // Analytics.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
