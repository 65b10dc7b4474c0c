/*
 * Runs the find-id screen in two round trips to the server. A send or resend click reads the name
 * and birth date into fields, records whether it is a retry, and submits them through a find-id
 * RequestManager with this activity as listener. A later OK click submits the typed code together
 * with those stored name and birth values. onResponse receives both results, branches on the
 * RequestType and status, and posts a dialog through the handler. A successful code check pulls
 * the member id out of the result map, hands it to FindidView and finishes this screen.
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
import com.wellevel.mpost.common.net.Logger;
import com.wellevel.mpost.core.prefs.AppPreferences;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Find_id extends Activity implements OnClickListener, ResponseListener {
    
    EditText nameEdit, birthEdit, authEdit;
    Button okButton, backButton, sendButton, resendButton;
    
    /**
     * Tag passed to Logger.debug when each value of the check result map is logged.
     */
    String logTag = "MPost : Find_id";
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper;
     * onResponse posts each dialog's show() through it so the dialog appears on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * One builder shared by the input-check alerts in onCreate and onClick and by the
     * resend-success dialog in onResponse; each use overwrites its message and positive button
     * before show().
     */
    AlertDialog.Builder alertBuilder;
    InputMethodManager inputMethodManager;
    
    /**
     * name and birth are set only by the send and resend clicks, and the OK click reuses them, so
     * the code check carries the values from the last request rather than what the fields show
     * now; both are null until the first such click.
     */
    String name;
    String birth;
    String authCode;
    
    int pendingCode;
    /**
     * Raw map taken from a successful check result; its values are copied out in iteration order
     * to find the member id.
     */
    Map resultMap;
    String memberId;
    
    /**
     * isRetry is true when the last request came from the resend button and false for the send
     * button; it selects which success dialog onResponse shows for FindId.
     */
    boolean isRetry = false;
    boolean isSent = false;
    
    /**
     * Binds the views, routes the back and OK buttons to onClick, and gives the birth field, send
     * and resend buttons their own listeners; no request is made until a button is pressed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_id);
        
        alertBuilder = new AlertDialog.Builder(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // EditText 초기화
        nameEdit = (EditText) findViewById(R.id.nameedit);
        birthEdit = (EditText) findViewById(R.id.birthedit);
        authEdit = (EditText) findViewById(R.id.authedit);
        
        // Button 초기화
        okButton = (Button) findViewById(R.id.okbtn1);
        backButton = (Button) findViewById(R.id.toppre1);
        
        sendButton = (Button) findViewById(R.id.sendbtn);
        resendButton = (Button) findViewById(R.id.resendbtn);
        
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        
        // 생년월일 편집 시, DatePickerDialog 출력
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1; for example year 1990,
                // monthOfYear 0, day 5 becomes "19900105", the eight-digit form later sent as
                // BIRTH.
                birthEdit.setText(String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth));
            }
        };
         
        findViewById(R.id.birthedit).setOnClickListener(new OnClickListener() { 
            @Override public void onClick(View v) { 
              // The picker opens on today's date each time, not on the date already in the field.
              Calendar calendar = Calendar.getInstance();
              new DatePickerDialog(Find_id.this, dateSetListener, calendar.get(Calendar.YEAR),
                      calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            } 
          }); 
        
        sendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                
                // Edit Text 아래 출력되는 예제 메시지 제거
                v = (View) findViewById(R.id.textview1);
                v.setVisibility(View.GONE);
                v = (View) findViewById(R.id.textview2);
                v.setVisibility(View.GONE);
                
                name = nameEdit.getText().toString();
                birth = birthEdit.getText().toString();
                
                // Edit Text 입력 확인
                if(!name.equals("") && !birth.equals("")) {
                    
                    // Cleared before the request so that a success response shows the first-send
                    // dialog rather than the resend one.
                    isRetry = false;
                    
                    // API로 인증번호 요청
                    RequestManager requestManager = RequestManager.findIdRequest(getApplicationContext());
                    requestManager.setListener(Find_id.this);
                    List paramList = requestManager.getParams();
                    
                    ContentValues paramPair = new ContentValues();
                    paramPair.put("NAME", name);
                    paramPair.put("BIRTH", birth);
                    paramList.add(paramPair);
                    
                    // execute(true) only starts the request; the outcome arrives later in
                    // onResponse, not here.
                    requestManager.execute(true);
                } else {
                    
                    // Empty name or birth: the shared builder gets the warning text, and
                    // confirming clears both fields so the user starts over.
                    alertBuilder.setTitle(getString(R.string.str_txt_util3));
                    alertBuilder.setMessage(getString(R.string.str_txt_util4));
                    alertBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Edit Text 클리어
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
        
        // Same validation and request as the send button; the only difference is isRetry = true,
        // which makes a success response show the resend confirmation instead of clearing the
        // form.
        resendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                
                // Edit Text 아래 출력되는 예제 메시지 제거
                v = (View) findViewById(R.id.textview1);
                v.setVisibility(View.GONE);
                v = (View) findViewById(R.id.textview2);
                v.setVisibility(View.GONE);
                
                name = nameEdit.getText().toString();
                birth = birthEdit.getText().toString();
                
                if(!name.equals("") && !birth.equals("")) {
                    
                    isRetry = true;
                	
                    // API로 인증번호 요청
                    RequestManager requestManager = RequestManager.findIdRequest(getApplicationContext());
                    requestManager.setListener(Find_id.this);
                    List paramList = requestManager.getParams();
                    
                    ContentValues paramPair = new ContentValues();
                    paramPair.put("NAME", name);
                    paramPair.put("BIRTH", birth);
                    paramList.add(paramPair);
                    
                    requestManager.execute(true);
                } else {
                    
                    alertBuilder.setTitle(getString(R.string.str_txt_util3));
                    alertBuilder.setMessage(getString(R.string.str_txt_util4));
                    alertBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Edit Text 클리어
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
    }
    
    @Override
    public void onStart() {
        
        super.onStart();
        // Analytics activity tracking runs only above API level 8 (FROYO); on older devices
        // neither start nor stop is reported.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }
    
    @Override
    public void onStop() {
        
        super.onStop();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }
    
    /**
     * Called back by the RequestManager for the code request and the code check; for any other
     * RequestType it does nothing.
     */
    @Override
    public void onResponse(RequestType requestType, int status, RequestManager result) {
        
        switch (requestType) {
        
            case FindId:
                
                // name is null if no send or resend click has happened, and string concatenation
                // would then print the word null in the failure message, so it is defaulted to
                // empty.
                if (name == null)
                    name = "";
                
                AppPreferences.refresh(Find_id.this);
                // For FindId, 0 is the only status treated as success; any other value shows the
                // failure dialog below.
                if (status == 0) {
                    
                    // First request: a fresh builder whose confirm clears all three inputs; the
                    // stored name and birth fields are untouched, so a later OK click still sends
                    // them even though the inputs look empty.
                    if (!isRetry) { // 인증번호 요청 시 Edit Text 클리어
                        // Alert Dialog Builder
                        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Find_id.this);
                        alertBuilder.setMessage(getString(R.string.str_txt_findid2));
                        alertBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                
                                nameEdit.setText("");
                                 birthEdit.setText("");
                                 authEdit.setText("");
                            } 
                            
                        });
                        
                        // show() is posted to the main-thread handler rather than called directly,
                        // so the dialog is shown on the UI thread whatever thread delivered the
                        // response.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                alertBuilder.show();
                            }
                        });
                    } else if (isRetry) { // 인증번호 재요청 시 Alert Dialog 출력
                         
                         // Resend: reuses the activity's shared builder, and its confirm only
                         // dismisses, so the typed inputs stay in place.
                         alertBuilder.setMessage(getString(R.string.str_txt_findid6));
                         
                         alertBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                             
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 // clear alert dialog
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
                } else {
                    // Alert Dialog Builder
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Find_id.this);
                    // Failure: the message starts with the name from the last request; Close
                    // clears all three inputs, while the other button opens Join_Main and finishes
                    // this screen.
                    alertBuilder.setMessage(name + getString(R.string.str_txt_findid3) + "\n" + getString(R.string.str_txt_findid4));
                    alertBuilder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() { 
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            nameEdit.setText("");
                            birthEdit.setText("");
                            authEdit.setText("");
                        } 
                    
                    });
                    alertBuilder.setPositiveButton(getString(R.string.str_txt_findid5), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Find_id.this, Join_Main.class);
                            // FLAG_ACTIVITY_CLEAR_TOP: if Join_Main is already in the task, the
                            // activities above it are closed instead of a new copy being stacked
                            // on top.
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
            
            case CheckId:
                
                if (status == 0) { // 인증번호 확인 성공 -> 아이디 불러오기
                    // Values are copied into an array in the key set's iteration order; the array
                    // is exactly as long as the map, so keyCount never runs past its end.
                    resultMap = result.getResultMap();
                    
                    Iterator dataIterator = resultMap.keySet().iterator();
                    String resultString[] = new String[resultMap.size()];
                    int keyCount = 0;
                    
                    while (dataIterator.hasNext()) {
                        String key = (String) dataIterator.next();
                        // toString() is called on every value, so each value in the result map
                        // must be non-null.
                        resultString[keyCount] = resultMap.get(key).toString();
                        Logger.debug(logTag, resultString[keyCount]);
                        ++keyCount;
                    }
                    
                    // Copied into a final local so the dialog's click listener can still read it
                    // after onResponse has returned.
                    final String resultReturn[] = resultString;
                    
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Find_id.this);
                    alertBuilder.setTitle(getString(R.string.str_txt_findid9));
                    alertBuilder.setMessage(getString(R.string.str_txt_findid10));
                    alertBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                            Intent intent = new Intent(Find_id.this, FindidView.class);
                            // The member id is taken as the third value in iteration order, so the
                            // map must hold at least three entries and its order must put the id
                            // at index 2.
                            intent.putExtra("MEMBERID", resultReturn[2]);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            // finish() removes this screen so back from FindidView does not return
                            // to the code form; the field clears that follow only empty the
                            // closing views.
                            finish();
                            
                            nameEdit.setText("");
                             birthEdit.setText("");
                             authEdit.setText("");
                        }
                        
                    });
                    
                    handler.post(new Runnable() {
                                    
                        @Override
                        public void run() {
                            
                            alertBuilder.show();
                        }
                    });
                    
                } else if (status == 1002) {
                    
                    // Alert Dialog
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Find_id.this);
                    // Status 1002 and -3 each get their own title and message; confirming clears
                    // only the code field, keeping name and birth so the user can type the code
                    // again and press OK.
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
                    
                } else if (status == -3) {
                    
                    // Alert Dialog
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Find_id.this);
                    alertBuilder.setTitle(getString(R.string.str_txt_findid15));
                    alertBuilder.setMessage(getString(R.string.str_txt_findid16) + "\n" + getString(R.string.str_txt_findid17));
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
                    
                } else if (status == 2001) {
                    
                    // Alert Dialog Builder
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Find_id.this);
                    // Status 2001 gets the same dialog as a failed FindId request; any status not
                    // matched in this chain shows no dialog at all.
                    alertBuilder.setMessage(name + getString(R.string.str_txt_findid3) + "\n" + getString(R.string.str_txt_findid4));
                    alertBuilder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() { 
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            nameEdit.setText("");
                            birthEdit.setText("");
                            authEdit.setText("");
                        } 
                    
                    });
                    alertBuilder.setPositiveButton(getString(R.string.str_txt_findid5), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Find_id.this, Join_Main.class);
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
        
        // Handles only the back and OK buttons; the birth field, send and resend buttons have
        // their own listeners set in onCreate.
        switch (v.getId()) {
            
            case R.id.toppre1:
                finish();
                break;
                
            case R.id.okbtn1:
                
                // 인증번호 4자리 초과 여부 확인
                authCode = authEdit.getText().toString();
                
                // Only an upper bound is checked: "12345" (5 characters) is stopped here, while
                // "1234", shorter codes and an empty field are all sent.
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
                    // This break leaves the switch, so no request goes out while the alert is
                    // shown.
                    break;
                }
                
                // API로 인증번호 확인 후 회원 아이디 불러오기
                RequestManager requestManager = RequestManager.findIdRequest(getApplicationContext());
                requestManager.setListener(this);
                List paramList = requestManager.getParams();
                
                ContentValues paramPair = new ContentValues();
                paramPair.put("M_NAME", name);
                paramPair.put("AUTH_CODE", authCode);
                paramPair.put("M_BIRTH", birth);
                paramList.add(paramPair);
                
                requestManager.execute(true);
                
                break;
                
            default:
                break;
        }
    
    }
    
}
