/*
 * Runs the find-password screen: an e-mail id, name and birth date are sent to request a code, and
 * the typed code is then checked through the same find-password RequestManager. Send and resend
 * clicks store the three inputs in fields and set isRetry; the OK click adds the code to those
 * stored values. onResponse branches on FindPassword and CheckPassword results and posts each
 * dialog through the handler. A successful check tells the user and closes the screen, while some
 * failures offer a way to Join_Main.
 */
package com.wellevel.mpost.view.join;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.api.RequestManager;
import com.wellevel.mpost.api.RequestType;
import com.wellevel.mpost.api.ResponseListener;

import java.util.Calendar;
import java.util.List;

public class Find_pw extends Activity implements OnClickListener, ResponseListener {
    
    EditText mailEdit, nameEdit, birthEdit, authEdit;
    Button sendAuthButton, backButton, resendButton, okButton;
    
    /**
     * Set only by the send and resend clicks and reused by the OK click; null until the first such
     * click.
     */
    String name, birth, authCode;
    /**
     * memberId holds the text of the mail field and is sent under the key M_ID.
     */
    String memberId, pendingValue;
    
    int pendingCode;
    
    String logTag = "MPost : Find_pw";
    /**
     * Bound to the main thread's looper at construction; onResponse posts each dialog's show()
     * through it.
     */
    Handler handler = new Handler();
    /**
     * Shared only by the input-check alerts in onCreate and onClick; each use resets its message
     * and positive button, while onResponse builds fresh builders.
     */
    AlertDialog.Builder alertBuilder;
    InputMethodManager inputMethodManager;
    
    /**
     * True after a resend click, false after a send click; picks which success dialog a
     * FindPassword response shows.
     */
    boolean isRetry = false;
    boolean isSent = false;
    boolean isVerified = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pw);
        
        alertBuilder = new AlertDialog.Builder(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // EditText 초기화
        mailEdit = (EditText) findViewById(R.id.mailedit);
        nameEdit = (EditText) findViewById(R.id.nameedit);
        birthEdit = (EditText) findViewById(R.id.birthdeit);
        authEdit = (EditText) findViewById(R.id.authnum);
        
        // Button 초기화
        sendAuthButton = (Button) findViewById(R.id.sendauth);
        backButton = (Button) findViewById(R.id.toppre);
        
        // Back 버튼 구현
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                   finish();
            }
        });
        
        // 생년월일 편집 시 DatePickerDialog 출력
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Zero-based month plus one; for example 2001, 11, 31 becomes "20011231".
                birthEdit.setText(String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth));
            }
        };
        
        // Registered on the same view held in birthEdit; the picker starts at today's date, not
        // the one already entered.
        findViewById(R.id.birthdeit).setOnClickListener(new OnClickListener() { 
            @Override public void onClick(View v) { 
              Calendar calendar = Calendar.getInstance();
              new DatePickerDialog(Find_pw.this, dateSetListener, calendar.get(Calendar.YEAR),
                      calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            } 
        }); 
        
        // 인증요청 버튼 구현
        sendAuthButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                
                // Edit Text 아래 출력되는 예제 메시지 제거
                v = (View) findViewById(R.id.tex1);
                v.setVisibility(View.GONE);
                v = (View) findViewById(R.id.tex2);
                v.setVisibility(View.GONE);
                v = (View) findViewById(R.id.tex3);
                v.setVisibility(View.GONE);
                
                memberId = mailEdit.getText().toString();
                name = nameEdit.getText().toString();
                birth = birthEdit.getText().toString();
                
                // All three inputs must be non-empty; if any is empty the alert below is shown and
                // nothing is sent.
                if(!memberId.equals("") && !name.equals("") && !birth.equals("")) {
                    
                    // Cleared so a success response shows the first-send dialog rather than the
                    // resend one.
                    isRetry = false;
                    
                    // 인증번호 API로 요청
                    RequestManager requestManager = RequestManager.findPasswordRequest(getApplicationContext());
                    requestManager.setListener(Find_pw.this);
                    List paramList = requestManager.getParams();
                    
                    ContentValues paramPair = new ContentValues();
                    paramPair.put("M_NAME", name);
                    paramPair.put("M_ID", memberId);
                    paramPair.put("M_BIRTH", birth);
                    paramList.add(paramPair);
                    
                    requestManager.execute(true);
                } else {
                    
                    alertBuilder.setTitle(getString(R.string.str_txt_util3));
                    alertBuilder.setMessage(getString(R.string.str_txt_util2));
                    // Confirming clears all three inputs so the user starts over.
                    alertBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Edit Text 클리어
                            mailEdit.setText("");
                            nameEdit.setText("");
                            birthEdit.setText("");
                            
                            // Alert Dialog 클리어
                            dialog.cancel(); 
                        }
                        
                    });
                    
                    alertBuilder.show();
                }
            }
            
        });
        
        resendButton = (Button) findViewById(R.id.resend);
        // Same validation and request as the send button; only isRetry = true differs, which
        // switches the success dialog to the resend confirmation.
        resendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                
                // Edit Text 아래 출력되는 예제 메시지 제거
                v = (View) findViewById(R.id.tex1);
                v.setVisibility(View.GONE);
                v = (View) findViewById(R.id.tex2);
                v.setVisibility(View.GONE);
                v = (View) findViewById(R.id.tex3);
                v.setVisibility(View.GONE);
                
                memberId = mailEdit.getText().toString();
                name = nameEdit.getText().toString();
                birth = birthEdit.getText().toString();
                
                if(!memberId.equals("") && !name.equals("") && !birth.equals("")) {
                    
                    isRetry = true;
                	
                    // 인증번호 API로 재요청
                    RequestManager requestManager = RequestManager.findPasswordRequest(getApplicationContext());
                    requestManager.setListener(Find_pw.this);
                    List paramList = requestManager.getParams();
                    
                    ContentValues paramPair = new ContentValues();
                    paramPair.put("M_NAME", name);
                    paramPair.put("M_ID", memberId);
                    paramPair.put("M_BIRTH", birth);
                    paramList.add(paramPair);
                    
                    requestManager.execute(true);
                } else {
                    
                    alertBuilder.setTitle(getString(R.string.str_txt_util3));
                    alertBuilder.setMessage(getString(R.string.str_txt_util2));
                    alertBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Edit Text 클리어
                            mailEdit.setText("");
                            nameEdit.setText("");
                            birthEdit.setText("");
                            
                            // Alert Dialog 클리어
                            dialog.cancel(); 
                        }
                        
                    });
                    
                    alertBuilder.show();
                }
            }
            
        });
        
        // OK is the only button routed through this activity's onClick.
        okButton = (Button) findViewById(R.id.okbtn);
        okButton.setOnClickListener(this);
    }
    
    @Override
    public void onStart() {
        
        super.onStart();
        // Analytics start and stop are reported only above API level 8 (FROYO).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    
    @Override
    public void onStop() {
        
        super.onStop();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    /**
     * Handles the code request and the code check; any other RequestType is ignored.
     */
    @Override
    public void onResponse(RequestType requestType, int status, RequestManager result) {
        
        switch (requestType) {
        
            case FindPassword:
                
                // For FindPassword, 0 is the only success status; any other value shows the
                // failure dialog below.
                if (status == 0) {
                    
                    if (!isRetry) { // 인증번호 요청 시 Edit Text 클리어 및 포커스 설정
                        
                        // Alert Dialog Builder
                        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Find_pw.this);
                        alertBuilder.setMessage(getString(R.string.str_txt_findid2));
                        // Confirm empties and focuses the code field, leaving mail, name and birth
                        // in place for the user to enter the code.
                        alertBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                
                                authEdit.setText("");
                                authEdit.requestFocus();
                            } 
                            
                        });
                        
                        // Posting show() to the main-thread handler keeps the dialog on the UI
                        // thread whatever thread delivered the response.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                alertBuilder.show();
                            }
                        });
                    } else if (isRetry) { // 인증번호 재요청 시 Alert Dialog 출력
                         
                         // Alert Dialog Builder
                         final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Find_pw.this);
                         // Resend: a fresh builder whose confirm only dismisses, so all inputs
                         // stay.
                         alertBuilder.setMessage(getString(R.string.str_txt_findid6));
                         alertBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                             
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 // Clear alert dialog
                                 dialog.cancel();
                             }
                            
                         });
                         
                         handler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                
                                alertBuilder.show();
                            }
                         });
                    }
                } else { // 응답코드의 상태 값이 0이 아닌 경우
                    
                    // Alert Dialog Builder
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Find_pw.this);
                    
                    // Failure: the message starts with the stored name; Close clears all four
                    // inputs, while the other button opens Join_Main with CLEAR_TOP and finishes
                    // this screen.
                    alertBuilder.setMessage(name + getString(R.string.str_txt_findid3) + "\n" + getString(R.string.str_txt_findid4));
                    alertBuilder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() { 
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                            mailEdit.setText("");
                            nameEdit.setText("");
                            birthEdit.setText("");
                            authEdit.setText("");
                            
                            dialog.cancel();
                        } 
                    
                    });
                    alertBuilder.setPositiveButton(getString(R.string.str_txt_findid5), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Find_pw.this, Join_Main.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            alertBuilder.show();
                        }
                    });
                }
                
                break;
            
            case CheckPassword:
                
                // Successful check: the confirm button finishes this screen, returning to whatever
                // lies beneath it in the task.
                if (status == 0) {
                    
                    // Alert Dialog Builder
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Find_pw.this);
                    
                    alertBuilder.setMessage(getString(R.string.str_findpw_ok_auth) + "\n" + getString(R.string.str_findpw_send_pw));
                    alertBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            
                            finish();
                        }
                        
                    });
                    
                    handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            
                            alertBuilder.show();
                        }
                    });
                    
                } else if (status == 1002) {
                    
                    // Alert Dialog Builder
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Find_pw.this);
                    // Status 1002: confirming clears only the code field, so mail, name and birth
                    // remain for another OK attempt.
                    alertBuilder.setTitle(getString(R.string.str_txt_findid12));
                    alertBuilder.setMessage(getString(R.string.str_txt_findid13) + "\n" + getString(R.string.str_txt_findid14));
                    alertBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                                    
                            String nullString = "";
                                    
                            authEdit.setText(nullString);
                        }
                                
                    });
                                
                    handler.post(new Runnable() {
                                
                        @Override
                        public void run() {
                            
                            alertBuilder.show();
                        }
                    });
                
                } else if (status == 2003) {
                    
                    // Alert Dialog Builder
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Find_pw.this);
                    
                    // Status 2003 gets the same dialog as a failed FindPassword request; statuses
                    // not matched in this chain show nothing.
                    alertBuilder.setMessage(name + getString(R.string.str_txt_findid3) + "\n" + getString(R.string.str_txt_findid4));
                    alertBuilder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                            mailEdit.setText("");
                            nameEdit.setText("");
                            birthEdit.setText("");
                            authEdit.setText("");
                            
                            dialog.cancel();
                        }
                        
                    });
                    alertBuilder.setPositiveButton(getString(R.string.str_txt_findid5), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Find_pw.this, Join_Main.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            alertBuilder.show();
                        }
                    });
                }
                
                break;
                
            default:
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        
        // Only the OK button is handled; back, send, resend and the birth field have their own
        // listeners.
        switch (v.getId()) {
            
            case R.id.okbtn:
                
                // 인증번호 4자리 초과 여부 확인
                authCode = authEdit.getText().toString();
                
                // Only an upper bound is checked: "12345" is stopped here, while "1234", shorter
                // codes and an empty field are sent.
                if (authCode.length() > 4) { // 인증번호 자리수 초과
                    
                    alertBuilder.setTitle(getString(R.string.str_txt_findid9));
                    alertBuilder.setMessage(getString(R.string.str_txt_findid11));
                    alertBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                        
                    });
                    
                    alertBuilder.show();
                    // Leaves the switch so no request is made while the alert is open.
                    break;
                }
                
                // 인증번호 확인 및 임시 비밀번호 전송을 위한 API 요청
                RequestManager requestManager = RequestManager.findPasswordRequest(getApplicationContext());
                requestManager.setListener(this);
                List paramList = requestManager.getParams();
                
                ContentValues paramPairs = new ContentValues();
                paramPairs.put("M_NAME", name);
                paramPairs.put("M_ID", memberId);
                paramPairs.put("AUTH_CODE", authCode);
                paramPairs.put("M_BIRTH", birth);
                paramList.add(paramPairs);
                
                requestManager.execute(true);
                
                break;
                
            default:
                break;
        }
    }
    
}
