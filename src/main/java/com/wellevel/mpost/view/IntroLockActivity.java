/*
 * Shows a four-digit PIN lock screen made of four one-character fields that share one TextWatcher.
 * Typing in the focused field masks it and moves focus to the next field. Completing the fourth
 * field compares the joined digits with the lock password from PreferenceStore. A match returns
 * RESULT_OK and finishes. A mismatch shows a red error, and afterTextChanged then clears all four
 * fields through resetInput. The back key is swallowed, and the header edit button hides the
 * keyboard and closes the screen.
 */
package com.wellevel.mpost.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.util.UiUtils;
import com.wellevel.mpost.config.PreferenceStore;

public class IntroLockActivity extends Activity implements View.OnClickListener {
    private EditText pwField1, pwField2, pwField3, pwField4;
    private TextView wrongPwNote;
    private Context appContext;

    /**
     * Set true on a wrong PIN within onTextChanged and read in afterTextChanged of the same edit,
     * which triggers the reset.
     */
    Boolean wrongPassword = false;

    /**
     * The same watcher instance serves all four fields, so each callback works out the active
     * field from focus rather than from the edited text.
     */
    TextWatcher pinTextWatcher = new TextWatcher() {

        // This one instance is compared by reference below, so a field counts as masked only when
        // it holds exactly this object.
        UiUtils.MaskTransformation maskTransformation = new UiUtils.MaskTransformation();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Fields are checked in order 1 to 4, and only the first one holding focus is handled.
            if (pwField1.findFocus() != null) {
                if (pwField1.getText().length() > 0) {

                    // Focus moves on only when the field already carries the mask; otherwise this
                    // pass installs the mask and leaves focus in place.
                    if (maskTransformation == pwField1.getTransformationMethod()) {
                        pwField2.requestFocus();
                    } else {
                        pwField1.setTransformationMethod(maskTransformation);
                    }
                }

            } else if (pwField2.findFocus() != null) {

                if (pwField2.getText().length() > 0) {

                    if (maskTransformation == pwField2.getTransformationMethod()) {
                        pwField3.requestFocus();
                    } else {
                        pwField2.setTransformationMethod(maskTransformation);
                    }
                }

            } else if (pwField3.findFocus() != null) {

                if (pwField3.getText().length() > 0) {

                    if (maskTransformation == pwField3.getTransformationMethod()) {
                        pwField4.requestFocus();
                    } else {
                        pwField3.setTransformationMethod(maskTransformation);
                    }
                }

            } else if (pwField4.findFocus() != null) {
                if (pwField4.getText().length() > 0) {

                    if (maskTransformation == pwField4.getTransformationMethod()) {
                        // current code verify part
                        String pw1 = pwField1.getText().toString();
                        String pw2 = pwField2.getText().toString();
                        String pw3 = pwField3.getText().toString();
                        String pw4 = pwField4.getText().toString();

                        final String checkPw = pw1 + pw2 + pw3 + pw4;

                        // If no password is stored and this returns null, equals is false and
                        // every PIN is treated as wrong.
                        String Password = PreferenceStore.getInstance(appContext).getLockPassword();

                        if (checkPw.equals(Password)) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            wrongPwNote.setTextColor(0xffff0000);
                            wrongPwNote.setText(R.string.common_lock_wrong_pw_msg);
                            // The error text stays on screen after resetInput clears the fields,
                            // because the reset does not change wrongPwNote.
                            wrongPassword = true;
                        }


                    } else {
                        pwField4.setTransformationMethod(maskTransformation);
                    }
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Runs after onTextChanged for the same edit, so a wrong fourth digit is cleared
            // immediately.
            if (wrongPassword) {
                resetInput();
            }

        }
    };

    private void hideKeyboard(EditText mEditText) {
        ((InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                mEditText.getApplicationWindowToken(), 0);
    }

    private void initViews() {

        appContext = getApplicationContext();

        pwField1 = (EditText) findViewById(R.id.pw1);
        pwField2 = (EditText) findViewById(R.id.pw2);
        pwField3 = (EditText) findViewById(R.id.pw3);
        pwField4 = (EditText) findViewById(R.id.pw4);

        pwField1.addTextChangedListener(pinTextWatcher);
        pwField2.addTextChangedListener(pinTextWatcher);
        pwField3.addTextChangedListener(pinTextWatcher);
        pwField4.addTextChangedListener(pinTextWatcher);

        wrongPwNote = (TextView) findViewById(R.id.txtLockCodeNote2);

        // Field 1 starts with focus so the first digit lands there.
        pwField1.requestFocus();

        pwField1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching field 1 forces focus back to it. Returning false lets normal touch
                // handling continue. The other fields have no such listener.
                pwField1.requestFocus();

                return false;
            }
        });

        wrongPassword = false;
    }

    private void hideKeyboardIfActive() {
        InputMethodManager inp = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inp.isActive()) {
            // Any field's window token identifies the same window, so pwField4's token serves for
            // the whole screen.
            inp.hideSoftInputFromWindow(pwField4.getApplicationWindowToken(), 0);
        }
    }

    public void resetInput() {
        // Focus goes to field 1 first, so the setText calls below reach the watcher while field 1
        // is focused and empty, and nothing advances.
        pwField1.requestFocus();

        // The flag is cleared before the setText calls, since each of them fires afterTextChanged,
        // which would call resetInput again while the flag was still true.
        wrongPassword = false;

        pwField1.setText("");
        pwField2.setText("");
        pwField3.setText("");
        pwField4.setText("");

        // Removing the mask returns every field to the unmasked state, so the next digit again
        // masks first and then advances.
        pwField1.setTransformationMethod(null);
        pwField2.setTransformationMethod(null);
        pwField3.setTransformationMethod(null);
        pwField4.setTransformationMethod(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the header edit button is handled; clicks from any other view do nothing.
        if (id == R.id.btn_header_edit) {
            hideKeyboardIfActive();
            finish();
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_unlock);
        initViews();
    }

    // the back key is consumed so the lock screen cannot be skipped
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back return false, and super.onKeyDown is never called.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * The null checks cover a pause that happens before initViews has assigned the fields.
     */
    protected void onPause() {
        super.onPause();
        if (pwField1 != null) hideKeyboard(pwField1);
        if (pwField2 != null) hideKeyboard(pwField2);
        if (pwField3 != null) hideKeyboard(pwField3);
        if (pwField4 != null) hideKeyboard(pwField4);
    }
}
