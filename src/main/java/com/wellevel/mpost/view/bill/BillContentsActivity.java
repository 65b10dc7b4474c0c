/*
 * Shows one stored bill in a WebView and drives its bottom-bar actions: lock, delete, share,
 * return, pay, and stepping to the neighbouring bill in the list it was opened from. The bill's
 * fields live mostly in static variables. onCreate fills them from the launch intent; the
 * handler's ACTION_GET_NEXTPREVCONTENT case refills them from a database row. loadContentInfo and
 * loadReturnInfo then derive the payment and return fields. prepareContent decrypts or unpacks the
 * content file into a temp directory and loads its index.html. Background work reports back
 * through the handler or through permission-guarded broadcasts, which networkReceiver turns into
 * numbered dialogs or payment launches. finish hands counts, position and changed positions back
 * to the caller.
 */
package com.wellevel.mpost.view.bill;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.bugfix.SecureUrls;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.exception.HttpStatusException;
import com.wellevel.mpost.common.notification.PushNotifier;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.common.util.UiUtils;
import com.wellevel.mpost.common.util.ZipExtractor;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.control.bill.ReadResponseTask;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.control.network.ServerRequests;
import com.wellevel.mpost.db.BadgeCounter;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;
import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.view.widget.LoadingDialog;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.control.webview.BillContentsWebViewClient;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JSBridgeMPostData;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 청구서 상세보기 화면
 */
public class BillContentsActivity extends Activity {
	
	/**
	 * initialZero is the lower bound for the user-number JSON length in onPageFinished. initialOne
	 * is passed with position to every SQLQueryManager list query in performAction.
	 */
	final int initialZero = 0;
	final int initialOne = 1;
	/**
	 * Set to this activity in onCreate, so other code can reach the screen that is currently
	 * showing a bill.
	 */
	public static Activity currentActivity;

	/** 공유 URL */
	private String shareUrl = "";
	final int defaultZero = 0;
	/** 공유할 전화번호 */
	private String phoneNumber = "";
	/** 결제 정보 */
	private String payInfo = "";
	/** 결제 결과 : Y / N / E */
	private String payResult = "";
	/** 납부 가능 기간 */
	private String availablePeriod = "";
	/** 청구서 번호 */
	private String billSeqno = "";
	/** 납부 대상 금액 */
	private String receiptAmount = "";
	/** 시스템 ID */
	private String systemId = "";
	/** 버튼 유형 */
	private String buttonType = "";
	/** 결제 수단 정보 */
	private String payType = "";
	/** ARS 전화번호 */
	private String arsNo = "";
	/** 상품명 */
	private String goodsName = "";
	/** 결제자 이름 */
	private String memberName = "";
	/** 납부 금액 */
	private String payAmount = "";

	/** 지금 결제 */
	private final String typeCode001 = "001";
	/** 재 결제 */
	private final String typeCode002 = "002";
	/** 해마다 결제 */
	private final String typeCode003 = "003";

	/** 반송자 이름 */
	private String returnMemberName = "";
	/** 최초열람 일시 */
	private String contentsViewDate = "";
	/** 반송가능 기한(일) */
	private String returnLimitDate = "";
	/** 리턴 전 보류 중 패스워드 */
	private String pendingPassword = "";

	/** 위치 인덱스 */
	final int defaultZeroIndex = 0;

	/** true이면 결제 가능 응답 시 결제 팝업을 한 번 건너뛴다 */
	private boolean suppressPayPrompt = false;

	/** 인텐트 정보 : 청구서 상세 진입 유형 코드 */
	private static int viewType;
	/** 인텐트 정보 : DB row */
	private static String contentsRowId;
	/** 인텐트 정보 : 전화번호 대분류 코드 */
	private static String phoneMainCategoryCode;
	/** 인텐트 정보 : 전화번호 소분류 코드 */
	private static String phoneSubCategoryCode;
	/** 인텐트 정보 : 서비스 순번 */
	private static String serviceSeqno;
	/** 인텐트 정보 : 내용 파일 경로 */
	private static String contentsFilePath;
	/** 인텐트 정보 : 컨텐츠 순번 */
	private static String contentsSeqno;
	/** 인텐트 정보 : 컨텐츠 제목 */
	private static String contentsTitle;
	/** 인텐트 정보 : 화면 표시 업체 이름 */
	private static String displayClientName;
	/** 인텐트 정보 : 계열사명 */
	private static String affiliate;
	/** 인텐트 정보 : 읽음 여부 Y/N */
	private static String readFlag;
	/** 인텐트 정보 : 전용보관함 플래그 L/N */
	private static String myFolderFlag;
	/** 인텐트 정보 : 암호화 키 */
	private static String encryptionKey;
	/** 인텐트 정보 : 암호화 문구 */
	private static String encryptionSentence;
	/** 인텐트 정보 : 암호화 타입 코드 */
	private static String encryptionTypeCode;
	/** 인텐트 정보 : 멤버십 */
	private static String membershipServiceCode;
	/** 인텐트 정보 : 전송일 */
	private static String sendDate;
	/** 인텐트 정보 : 고객사 순번 */
	private static String clientComSeqno;
	/** 인텐트 정보 : 검색어 */
	private static String keyword;
	/** 인텐트 정보 : 전체 목록 개수 */
	private static int totalCount;
	/** 인텐트 정보 : 읽지 않은 개수 */
	private static int newCount;
	
	/** 인텐트 정보 : 전용 보관함 여부 */
	private static boolean isMyFolder;
	/** 인텐트 정보 : 검색 여부 */
	private static boolean isSearch;
	/** 인텐트 정보 : 샘플 여부 */
	private static boolean isSample;
	/** 위치 */
	public static int position;
	/** 미읽음 플래그 */
	public static boolean newMessageFlag;
	/** 선택한 컨텐츠 순번 */
	public static String selectedContentsSeqno;
	/** 프로그레스바 다이얼로그 */
	private LoadingDialog progressDialog;

	/** 읽음 처리 한 항목들 리스트 */
	private ArrayList readPositions;
	/** 데이터베이스 */
	SQLiteDatabase database;
	/** 전용 보관함 처리 한 항목들 리스트 */
	private ArrayList lockedPositions;
	/** 전용 보관함 해제 항목들 리스트 */
	private ArrayList lockDeletedPositions;
	/** 배너 레이아웃 */
	private LinearLayout bannerLayout;
	/** 배너 WebView */
	private WebView bannerWebView;
	/** 배너 닫기 버튼 */
	private Button bannerCloseButton;

	/** 핸들러 메세지 : 잠금 처리 */
	final static int ACTION_UPDATE_LOCK_STATE = 0;
	/** 핸들러 메세지 : 삭제 처리 */
	final static int ACTION_DELETE = 1;
	/** 핸들러 메세지 : 옆 컨텐츠 */
	final static int ACTION_GET_NEXTPREVCONTENT = 2;
	/** 핸들러 메세지 : 현재 컨텐츠 */
	final static int ACTION_GET_CURRENTCONTENT = 3;
	/** 다이얼로그 : 보관함 잠금 */
	final static int LOCK_DIALOG = 0;
	/** 다이얼로그 : 보관함 삭제 */
	final static int TRASH_DIALOG = 1;
	/** 다이얼로그 : 암호화된 파일 열기 */
	final static int AUTO_INPUT_ENCKEY_DIALOG = 6;
	/** 다이얼로그 : 암호화된 파일 열기 : 암호 재입력 */
	final static int INPUT_ENCKEY_DIALOG = 7;
	/** 다이얼로그 : 컨텐츠 열람 오류 */
	final static int MAKE_CONTENTS_ERROR_DIALOG = 8;
	/** 다이얼로그 : 암호 미입력 */
	final static int MAKE_CONTENTS_FAIL_PWD_DIALOG = 9;
	/** 다이얼로그 : 보관함 잠금 해제 */
	final static int UNLOCK_DIALOG = 10;
	/** 다이얼로그 : 반송 선택 */
	final static int BILL_RETURN_OPTION = 60;
	/** 다이얼로그 : 반송 확인 */
	final static int BILL_RETURN_CONFIRM = 61;
	/** 다이얼로그 : 반송 성공 */
	final static int BILL_RETURN_SUCCESS = 62;
	/** 다이얼로그 : 반송 실패 */
	final static int BILL_RETURN_FAIL = 63;

	/** 컨텍스트 */
	private Context context;
	/** 내용 표시 WebView */
	private WebView detailWebView;
	/** 헤더 이미지 */
	private ImageView logoImage;
	/** 헤더 텍스트 */
	private TextView headerText;
	/** 위로 버튼 */
	private Button upButton;

	/**
	 * payLayout is the container that is hidden or shown by refreshControls; payButton is the
	 * clickable part inside it. trashLayout is disabled while the bill is in the private folder.
	 */
	private LinearLayout lockLayout, shareLayout, appShareLayout, payLayout, payButton, trashLayout;
	private TextView lockText, shareText, appShareText, payText, trashText;
	private ImageView prevButton, nextButton;
	
	/**
	 * These two values are checked together in requestPayment: that system id plus a pay method
	 * with this code broadcasts pay_possible at once, without asking the server for the store
	 * flag.
	 */
	private final String lguifSystemId = "LGUIF";
	private final String typeCode004 = "004";
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread. That lets the worker thread in performAction hand results here for view updates.
	 * After any message, the shared progress dialog is dismissed and nulled, so the next
	 * performAction builds a fresh one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The cursor comes from the worker thread and is closed here on both branches. Its
			// first row replaces the static bill fields. Payment and return info are reloaded
			// before refreshControls, because refreshControls reads payInfo, payResult and
			// buttonType. prepareContent then opens the new file. initBanner runs last, so the
			// banner URL uses the new clientComSeqno. An empty cursor leaves the displayed bill as
			// it was.
			case ACTION_GET_NEXTPREVCONTENT: {
				Cursor cursor = (Cursor) msg.obj;
				int count = cursor.getCount();
				if (count > 0) {
					cursor.moveToFirst();
					contentsRowId = cursor.getString(cursor.getColumnIndex("_id"));
					contentsFilePath = cursor.getString(cursor.getColumnIndex("CONTENTS_FILE_PATH"));
					contentsSeqno = cursor.getString(cursor.getColumnIndex("CONTENTS_SEQNO"));
					contentsTitle = cursor.getString(cursor.getColumnIndex("CONTENTS_TITLE"));
					displayClientName = cursor.getString(cursor.getColumnIndex("DISPLAY_CLIENT_NAME"));
					affiliate = cursor.getString(cursor.getColumnIndex("AFFILIATE"));
					readFlag = cursor.getString(cursor.getColumnIndex("READ_FLAG"));
					sendDate = cursor.getString(cursor.getColumnIndex("SEND_DATE"));
					clientComSeqno = cursor.getString(cursor.getColumnIndex("CLIENT_COM_SEQNO"));
					myFolderFlag = cursor.getString(cursor.getColumnIndex("MY_FOLDER_FLAG"));
					encryptionKey = cursor.getString(cursor.getColumnIndex("ENCRYPTION_KEY"));
					encryptionSentence = cursor.getString(cursor.getColumnIndex("ENCRYPTION_SENTENCE"));
					encryptionTypeCode = cursor.getString(cursor.getColumnIndex("ENCRYPTION_TYPE_CODE"));
					serviceSeqno = cursor.getString(cursor.getColumnIndex("SERVICE_SEQNO"));
					cursor.close();
					loadContentInfo(contentsSeqno);
					loadReturnInfo(contentsSeqno);
					// 다음/이전 컨텐츠가 변경되었으므로 스토어 플래그 업데이트
					requestStoreFlag(typeCode001);
					refreshControls();
					updateHeader();
					prepareContent();
					initBanner();
				} else {
					cursor.close();
				}
				break;
			}
			// The worker sends "Y" only after the row is deleted and totalCount is decremented, so
			// finish reports the reduced count to the caller.
			case ACTION_DELETE: {
				String responseCode = (String) msg.obj;
				if (responseCode.equals("Y")) {
					finish();					
				}
				break;
			}
			// By now the worker has already flipped myFolderFlag, so this branch shows the new
			// state. The trash button is disabled while the bill is locked.
			case ACTION_UPDATE_LOCK_STATE: {
				if (myFolderFlag.equals("L")) {
					setLockState(true);
					trashLayout.setEnabled(false);
				} else {
					setLockState(false);
					trashLayout.setEnabled(true);
				}
				break;
			}
			// Posted by performAction(ACTION_GET_CURRENTCONTENT) from initViews, so the first
			// display goes through the same path that dismisses the loading dialog.
			case ACTION_GET_CURRENTCONTENT: {
				refreshControls();
				updateHeader();
				prepareContent();
				break;
			}
			default:
				break;
			}
			// IllegalArgumentException is caught so that dismissing a dialog whose window has
			// already gone does not crash the handler.
			try {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				}
			} catch (IllegalArgumentException e) {
			}
		}
	};

	/**
	 * passwordEdit always points at the field of the most recently built password dialog, because
	 * setupPasswordField rebinds it. Every confirm callback reads whichever field was built last.
	 * dialogBuilder likewise holds the last DialogHelper created.
	 */
	private EditText passwordEdit;
	private Button manualInputButton;
	private Button phonebookButton;
	DialogHelper dialogBuilder = null;
	private Drawable clearDrawable;

	/**
	 * Shows the clear icon while the field has text and removes it once the field is empty.
	 * clearDrawable is assigned in setupPasswordField before the user can type.
	 */
	TextWatcher passwordWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int before, int start, int count) {
			if (passwordEdit.getText().toString().length() > 0) {
				passwordEdit.setCompoundDrawables(null, null, clearDrawable, null);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			if (passwordEdit.getText().toString().length() == 0) passwordEdit.setCompoundDrawables(null, null, null, null);
		}
	};

	private EditText phoneEdit;
	private Drawable phoneClearDrawable;
	/**
	 * Same clear-icon behaviour as passwordWatcher, applied to the share phone field built by
	 * setupPhoneField.
	 */
	TextWatcher phoneWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int before, int start, int count) {
			if (phoneEdit.getText().toString().length() > 0) {
				phoneEdit.setCompoundDrawables(null, null, phoneClearDrawable, null);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			if (phoneEdit.getText().toString().length() == 0) {
				phoneEdit.setCompoundDrawables(null, null, null, null);
			}
		}
	};
	
	/**
	 * Routes bottom-bar and header taps. The lock and trash ids go through showDialogOrRun, so the
	 * user's confirm setting decides whether a confirmation appears. Lock and unlock both end in
	 * the same toggling action; the dialog id only picks the message.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lock_tail_btn:
				if (myFolderFlag.equals("L")) {
					showDialogOrRun(UNLOCK_DIALOG);
				} else {
					showDialogOrRun(LOCK_DIALOG);
				}
				break;
			case R.id.billshare_tail_btn:
				// Id 12 is the share-method choice dialog built in onCreateDialog.
				showDialogOrRun(12);
				break;
			case R.id.appshare_tail_btn:
				// App sharing sends no phone number: "NONE" keeps the SHARING_PHONE_NO header out
				// of the request, and type 1 asks the server for a link to share.
				new SharingTask("NONE", 1).execute();
				break;
			case R.id.pay_tail_btn:
				requestPayment();
				break;
			case R.id.trash_tail_btn:
				showDialogOrRun(TRASH_DIALOG);
				break;
			// The prev button moves position up towards totalCount - 1, and the next button moves
			// it down towards 0. In the unread-only list, prev requeries the same index without
			// incrementing, because markRead reduces totalCount for that list as each bill is
			// read. Example: at position 2 of 5 in the normal list, prev loads index 3.
			case R.id.prev_tail_btn:
				if (position == totalCount - 1) {
					return;
				}
				if (!newMessageFlag) {
					position++;
					performAction(ACTION_GET_NEXTPREVCONTENT);
				} else {
					performAction(ACTION_GET_NEXTPREVCONTENT);
				}
				break;
			case R.id.next_tail_btn:
				if (position == 0) {
					return;
				}
				position--;
				performAction(ACTION_GET_NEXTPREVCONTENT);
				break;
			case R.id.btn_header_uplvl:
				finish();
				break;
			case R.id.bill_contents_banner_close:
				if (bannerLayout != null) bannerLayout.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Builds each dialog by numeric id. Dialogs opened through showDialog are cached per id until
	 * removeDialog, which is why the share and pay-choice dialogs remove themselves to be rebuilt
	 * with current data. Callers that invoke onCreateDialog(...).show() directly get a new
	 * instance every time. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		LayoutInflater factory = getLayoutInflater();
		switch (id) {
		// Confirming sends ACTION_UPDATE_LOCK_STATE, which toggles the folder flag whatever its
		// current value. UNLOCK_DIALOG below behaves the same and differs only in its text.
		case LOCK_DIALOG:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.lock_message);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {
					performAction(ACTION_UPDATE_LOCK_STATE);
				}
			});
			dialogBuilder.setCancelButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {				
				}
			});
			return dialogBuilder.getDialog();
		case TRASH_DIALOG:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.delete_message);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {
					performAction(ACTION_DELETE);
				}
			});
			dialogBuilder.setCancelButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {				
				}
			});
			return dialogBuilder.getDialog();
		// Used for encryption type "003" when return is not allowed. The prompt text is the bill's
		// own encryptionSentence. Confirm tries the typed password and then clears the field.
		// Cancel closes the screen, since the bill cannot be shown without a password.
		case AUTO_INPUT_ENCKEY_DIALOG: {
			// 입력된 암호가 없을 때
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.common_contents_encryption_popup, null, false);		
			View enckeyEdit = setupPasswordField(layout);
			dialogBuilder = new DialogHelper(this);
			dialogBuilder.addOtherView(enckeyEdit);
			dialogBuilder.setContentText(encryptionSentence);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {
					decryptAndOpen(passwordEdit.getText().toString());
					passwordEdit.setText("");
					UiUtils.hideKeyboard(passwordEdit);
				}
			});
			dialogBuilder.setCancelButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {
					finish();
				}
			});
			return dialogBuilder.getDialog();
		}
		// Shown by decryptAndOpen after a wrong password. It behaves like the first prompt but
		// uses a fixed retry message.
		case INPUT_ENCKEY_DIALOG: {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.common_contents_encryption_popup, null, false);
			View enckeyEdit = setupPasswordField(layout);			
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.addOtherView(enckeyEdit);
			dialogBuilder.setContentText(R.string.detail_encryption_numinput_popuptitle);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {
					decryptAndOpen(passwordEdit.getText().toString());
					passwordEdit.setText("");
					UiUtils.hideKeyboard(passwordEdit);
				}
			});
			dialogBuilder.setCancelButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {
					finish();
				}
			});

			return dialogBuilder.getDialog();
		}

		// Confirm closes the screen, because the content could not be opened.
		case MAKE_CONTENTS_ERROR_DIALOG:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.detail_contents_error_popuptitle);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {
					finish();					
				}
			});
			return dialogBuilder.getDialog();

		// Confirm goes back through prepareContent, which rebuilds the password (or return-option)
		// prompt for another try.
		case MAKE_CONTENTS_FAIL_PWD_DIALOG:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.detila_password_no);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {
					prepareContent();					
				}
			});
			return dialogBuilder.getDialog();

		case UNLOCK_DIALOG:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.unlock_message);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {
					performAction(ACTION_UPDATE_LOCK_STATE);
				}
			});
			dialogBuilder.setCancelButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {				
				}
			});
			return dialogBuilder.getDialog();
		// Share-method choice. Its two buttons are wired in setupShareDialog. Cancelling removes
		// the cached dialog so the next open inflates a fresh layout.
		case 12: {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.bill_contents_share_popup_choice, null, true);
			View popupshare = setupShareDialog(layout);		

			return new AlertDialog.Builder(context)
					.setView(popupshare)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
							removeDialog(12);
						}
					}).create();
		}

		// Phone-number entry, prefilled by setupPhoneField from a picked contact or left empty.
		// Confirm starts SharingTask with type 0 and the typed number. An empty entry comes back
		// as the phone error code and leads to dialog 16.
		case 13: {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.bill_contents_share_popup_mpost, null, false);

			View popupProductKey = setupPhoneField(layout);
			return new AlertDialog.Builder(context)
					.setView(popupProductKey)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							UiUtils.hideKeyboard(phoneEdit);
							dialog.dismiss();
							removeDialog(13);
							new SharingTask(phoneEdit.getText().toString(), 0).execute();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
							removeDialog(13);
						}
					}).create();
		}
		// Ids 14 to 19 show the results of SharingTask. They are reached from networkReceiver
		// after the task broadcasts its result, and each one only needs acknowledging.
		case 14:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.bill_share_response_network_error);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {				
				}
			});
			return dialogBuilder.getDialog();
		case 15:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.bill_share_response_server_error);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {				
				}
			});
			return dialogBuilder.getDialog();
		case 16:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.bill_share_response_phoneno_error);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {				
				}
			});
			return dialogBuilder.getDialog();
		case 17:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.bill_share_response_not_install_mpost);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {				
				}
			});
			return dialogBuilder.getDialog();
		case 18:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.bill_share_response_not_exist_bill);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {				
				}
			});
			return dialogBuilder.getDialog();
		case 19:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.bill_share_response_send_success);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {				
				}
			});
			return dialogBuilder.getDialog();

		// Lists the VALUE of each pay-method entry in payType. The tapped index is passed to all
		// three getters, so the code and the amounts come from the same array element. Example:
		// tapping the second row passes index 1 to getPayCodeAt, getPayFamountAt and
		// getPayAmountAt. The dialog removes itself so the next open reflects the current payType.
		case 20:
			String[] payItems = parsePayValues(payType);
			return new AlertDialog.Builder(context).setTitle(R.string.bill_pay_choice).setItems(payItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					removeDialog(20);
					startPayment(contentsSeqno, serviceSeqno, billSeqno, receiptAmount, getPayFamountAt(which, payType), getPayAmountAt(which, payType), availablePeriod, systemId, buttonType, getPayCodeAt(which, payType), goodsName, arsNo, memberName);

				}
			}).create();

		// Ids 21 to 23 report payment states that StoreFlagTask or requestPayment broadcast:
		// already paid, period expired, and nothing to pay.
		case 21:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.bill_pay_response_impossible);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {				
				}
			});
			return dialogBuilder.getDialog();

		case 22:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.bill_pay_response_expire);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {				
				}
			});
			return dialogBuilder.getDialog();

		case 23:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.bill_pay_response_nothing);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {				
				}
			});
			return dialogBuilder.getDialog();
		// Used for type "003" bills that isReturnAllowed accepts. The message joins
		// returnMemberName and encryptionSentence with fixed prefix and suffix text. Confirm opens
		// the bill and cancel closes the screen. The extra button starts a return: if a password
		// was typed, it is kept in pendingPassword and the prompt is rebuilt with it filled in, so
		// the user can open the bill instead; if the field is empty, it asks to confirm the
		// return.
		case BILL_RETURN_OPTION:
			LayoutInflater inflaterOption = getLayoutInflater();
			View layoutOption = inflaterOption.inflate(R.layout.common_contents_encryption_popup, null, false);
			View popupOption = setupPasswordField(layoutOption);
			String messageOption = returnMemberName + getString(R.string.bill_return_message_prefix) + " " + encryptionSentence + " " + getString(R.string.bill_return_message_postfix);
			dialogBuilder = new DialogHelper(this);
			dialogBuilder.addOtherView(popupOption);
			dialogBuilder.setContentText(messageOption);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {
					decryptAndOpen(passwordEdit.getText().toString());
					passwordEdit.setText("");
					UiUtils.hideKeyboard(passwordEdit);
						
				}
			});
			dialogBuilder.setCancelButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {
					finish();
				}
			});
			
			dialogBuilder.setOtherButton(R.string.bill_return, new ResultCallback() {
					
				@Override
				public void onResult(String input) {
					String inputedPassword = passwordEdit.getText().toString();
					if (inputedPassword.length() > 0) {
						Toast.makeText(BillContentsActivity.this, R.string.bill_return_haspassword_alert, Toast.LENGTH_SHORT).show();
						pendingPassword = inputedPassword;
						prepareContent();
					} else {
						showDialogOrRun(BILL_RETURN_CONFIRM);
						UiUtils.hideKeyboard(passwordEdit);
					}
				}
			});

			return dialogBuilder.getDialog();
		// Confirm starts ReturnContentsTask. Cancel reopens the password prompt through
		// prepareContent.
		case BILL_RETURN_CONFIRM:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.bill_return_confirm);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {
					new ReturnContentsTask().execute();
				}
			});
			dialogBuilder.setCancelButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {	
					prepareContent();
				}
			});
			return dialogBuilder.getDialog();
		// After a successful return the local row is already deleted, so the screen closes. After
		// a failure the password prompt comes back.
		case BILL_RETURN_SUCCESS:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.bill_return_success);
			dialogBuilder.setConfirmButton("", new ResultCallback() {

				@Override
				public void onResult(String input) {
					finish();
				}
			});
			return dialogBuilder.getDialog();
		case BILL_RETURN_FAIL:
			dialogBuilder = new DialogHelper(context);
			dialogBuilder.setContentText(R.string.bill_return_fail);
			dialogBuilder.setConfirmButton("", new ResultCallback() {
				
				@Override
				public void onResult(String input) {
					prepareContent();
				}
			});
			return dialogBuilder.getDialog();

		}
		return null;
	}

	/**
	 * Runs only for dialogs shown through showDialog; for INPUT_ENCKEY_DIALOG it calls show() on
	 * the prepared dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case INPUT_ENCKEY_DIALOG:
			dialog.show();
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * 결제 전산 상태를 확인하고 알림을 지운다.
	 */
	@Override
	protected void onResume() {
		// Rechecks the payment status each time the screen returns, for example from the payment
		// screen. Type "001" is the silent check: it only writes the database when the server
		// reports paid or expired. requestStoreFlag skips bills without payInfo or whose payResult
		// is not "N". Because onCreate loads the pay info first, this also runs on first launch.
		super.onResume();
		
		requestStoreFlag(typeCode001);
		
		// Clears the push notification by PushNotifier's id and one further fixed id.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(PushNotifier.notificationId);
			nm.cancel(36868489);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Start and stop reports are paired across onStart and onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * 파일의 암호를 해제하고 디스플레이한다.
	 * 
	 * @param key
	 */
	private void decryptAndOpen(String key) {

		// An empty password shows the "no password" dialog, whose confirm goes back to the prompt.
		// Otherwise the content file is decrypted with the typed key into the temp directory, and
		// the result code picks between opening it, the retry prompt, and the error dialog.
		if (DataUtil.isEmpty(key)) {
			onCreateDialog(MAKE_CONTENTS_FAIL_PWD_DIALOG).show();
			return;
		}

		int response;
		// The temp file keeps only the name after the last '/'. Example: a contentsFilePath of
		// "a/b/bill.zip" gives a temp file named "bill.zip".
		String tempPath = "/data/data/com.wellevel.mpost/files/temp/" + contentsFilePath.substring(contentsFilePath.lastIndexOf("/") + 1);
		response = Crypto.getInstance(context).decryptByPassword("/data/data/com.wellevel.mpost/files/contents/" + contentsFilePath, tempPath, key);

		if (response == 0) {
			/* 성공 */
			openDecryptedFile(tempPath);
		} else if (response == 3005) {
			/* 실패-키 불일치 */
			onCreateDialog(INPUT_ENCKEY_DIALOG).show();
		} else {
			/* 실패-기타 */
			onCreateDialog(MAKE_CONTENTS_ERROR_DIALOG).show();
		}

	}

	/**
	 * Unzips the given archive into the temp directory and loads the index.html found there. Type
	 * "000" bills pass the stored content file itself; other types pass the decrypted temp copy.
	 * Returns false only when extraction fails; a missing index.html shows the error dialog but
	 * still returns true.
	 */
	private boolean openDecryptedFile(String tempPath) {
		ZipExtractor extractor = new ZipExtractor(context);
		String from = tempPath;
		String to = "/data/data/com.wellevel.mpost/files/temp";

		boolean extracted = false;
		try {
			extracted = extractor.extract(from, to);
		} catch (Exception e) {
		}
		if (!extracted) {
			showDialog(MAKE_CONTENTS_ERROR_DIALOG);
			return false;
		}

		// The bill is marked read only after extraction succeeds, and before the index.html check.
		markRead();

		String targetFile = "/data/data/com.wellevel.mpost/files/temp/index.html";
		File f = new File(targetFile);
		if (f.exists()) {
			// Scrolls to the top, so stepping to another bill does not keep the previous scroll
			// offset.
			detailWebView.pageUp(true);
			detailWebView.loadUrl("file://" + targetFile); // 컨텐츠 보여주기
		} else {
			showDialog(MAKE_CONTENTS_ERROR_DIALOG);
		}

		return true;
	}

	/** 팝업 사용 설정에 따라 다이얼로그를 띄우거나 바로 처리한다. */
	private void showDialogOrRun(int id) {
		// Shows the dialog when the confirm setting is on, or for any id other than lock, trash
		// and unlock. Otherwise it runs the action directly. This relies on LOCK_DIALOG (0) and
		// TRASH_DIALOG (1) equalling ACTION_UPDATE_LOCK_STATE and ACTION_DELETE; UNLOCK_DIALOG
		// (10) is mapped to action 0 explicitly.
		if (PreferenceStore.getInstance(context).isConfirmEditMode() || (id != LOCK_DIALOG && id != TRASH_DIALOG && id != UNLOCK_DIALOG)) {
			showDialog(id);
		} else {
			performAction(id == UNLOCK_DIALOG ? ACTION_UPDATE_LOCK_STATE : id);
		}
	}

	/**
	 * Shows the shared loading dialog if none is open, then does the database work on a new thread
	 * and posts the outcome to the handler, which dismisses the dialog. BadTokenException is
	 * caught for when the activity window cannot host a dialog yet.
	 */
	public void performAction(final int action) {
		try {
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(this);
				progressDialog.show();
			}
		} catch (WindowManager.BadTokenException e) {

		}

		final Thread thread = new Thread(new Runnable() {
			public void run() {
				SQLiteDatabase database = null;
				try {
					SQLiteDatabase opened = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
					// The extra reference keeps the shared database open while this thread uses
					// it, even if other code calls close() in the meantime. The finally block
					// releases it.
					opened.acquireReference();
					database = opened;
					String responseCode;
					Message msg;
					switch (action) {
					// 청구서 지우기
					case ACTION_DELETE:
						// Deletes by row id, refreshes the launcher badge and decrements
						// totalCount, then lets the handler finish the screen.
						String query = "_id= ?";
						String[] selection = new String[] { contentsRowId };
						database.delete("TB_CONTENTS", query, selection);
						new BadgeCounter(BillContentsActivity.this).sendBadgeCount();
						totalCount--;
						msg = handler.obtainMessage(ACTION_DELETE, "Y");
						handler.sendMessage(msg);
						break;
					// 전용 보관함 처리/해제
					case ACTION_UPDATE_LOCK_STATE:
						ContentValues cv = new ContentValues();
						if (myFolderFlag.equals("L")) {
							cv.put("MY_FOLDER_FLAG", "N");
							myFolderFlag = "N";

							Iterator it = lockedPositions.iterator();
							while (it.hasNext()) {
								int p = ((Integer) it.next()).intValue();
								if (p == (new Integer(position)).intValue()) {
									it.remove();
								}
							}
							lockDeletedPositions.add(new Integer(position));

						} else {
							cv.put("MY_FOLDER_FLAG", "L");
							myFolderFlag = "L";

							Iterator it = lockDeletedPositions.iterator();
							while (it.hasNext()) {
								int p = ((Integer) it.next()).intValue();
								if (p == (new Integer(position)).intValue()) {
									it.remove();
								}
							}
							lockedPositions.add(new Integer(position));
						}
						String query2 = "_id= ?";
						String[] selection2 = new String[] { contentsRowId };
						database.update("TB_CONTENTS", cv, query2, selection2);
						responseCode = "";
						Message m = handler.obtainMessage(ACTION_UPDATE_LOCK_STATE, responseCode);
						handler.sendMessage(m);
						break;
					// 다음 또는 이전 Content 읽어오기
					case ACTION_GET_NEXTPREVCONTENT:
						String nextQuery = "";
						if (isMyFolder) {
							nextQuery = SQLQueryManager.getFolderContentsPageQuery(initialOne, position);
						} else if (newMessageFlag) {
							nextQuery = SQLQueryManager.getUnreadContentsPageQuery(position, initialOne);
						} else if (isSearch) {
							nextQuery = SQLQueryManager.searchContentsQuery(keyword, initialOne, position);
						} else {
							nextQuery = SQLQueryManager.getContentsListQuery(phoneMainCategoryCode, phoneSubCategoryCode, position, initialOne,
									membershipServiceCode);
						}
						Cursor c = database.rawQuery(nextQuery, null);
						msg = handler.obtainMessage(ACTION_GET_NEXTPREVCONTENT, c);
						handler.sendMessage(msg);
						break;
					// 현재 Content 표시
					case ACTION_GET_CURRENTCONTENT: {
						msg = handler.obtainMessage(ACTION_GET_CURRENTCONTENT, "");
						handler.sendMessage(msg);
						break;
					}
					default:
						break;
					}
				} catch (Exception e) {
					try {
						if (progressDialog != null) {
							if (progressDialog.isShowing() == true) {
								progressDialog.dismiss();
							}
							progressDialog = null;
						}
					} catch (IllegalArgumentException e1) {
					}
				} finally {
					if (database != null) database.releaseReference();
				}
			}
		});
		thread.start();
	}



	/** 암호화 유형에 따라 컨텐츠를 복호화하여 연다 */
	private void prepareContent() {

		String tempPath = "/data/data/com.wellevel.mpost/files/temp/" + contentsFilePath.substring(contentsFilePath.lastIndexOf("/") + 1);
		File tempDir = new File("/data/data/com.wellevel.mpost/files/temp");
		tempDir.mkdir();

		int response = -1;
		if (encryptionTypeCode.equals("000")) {
			/* 암호화 미사용 */
			openDecryptedFile("/data/data/com.wellevel.mpost/files/contents/" + contentsFilePath);
		} else if (encryptionTypeCode.equals("001") || encryptionTypeCode.equals("002")) {
			/* 사용자 정의 고정 암호화 or 전화번호 암호화 */
			String key = Crypto.getInstance(context).decryptByKey(encryptionKey, PreferenceStore.getInstance(context).getAuthKey());
			// The boolean decrypt result is mapped to 0 or 1 so the same success check as the
			// password path can follow.
			response = Crypto.getInstance(context).decryptByKey("/data/data/com.wellevel.mpost/files/contents/" + contentsFilePath, tempPath, key) ? 0 : 1;
			if (response == 0) {
				/* 성공 */
				openDecryptedFile(tempPath);
			} else {
				/* 실패-기타 */
				showDialog(MAKE_CONTENTS_ERROR_DIALOG);
			}
		} else if (encryptionTypeCode.equals("003")) {
			/* 청구서 직접 설정암호화 */
			onCreateDialog(isReturnAllowed() ? BILL_RETURN_OPTION : AUTO_INPUT_ENCKEY_DIALOG).show();
			if (passwordEdit != null) UiUtils.showKeyboard(passwordEdit);
		}

	}
	
	/**
	 * Scans every installed package for an exact name match.
	 */
	public boolean isPackageInstalled(Context context, String pkgName) {
	    
		boolean installed = false;
		PackageManager pm = getPackageManager();
	    List<PackageInfo> packs = pm.getInstalledPackages(0);
	    for (PackageInfo pi : packs) {
	        if (pi.packageName.equals(pkgName))  {
	            installed = true;
	            break;
	        }
	    }
	    return installed;
	}

	/** aptiapp 실행하기 */
	public boolean launchAptiApp(String url, String packageName) {
		
		PackageManager pm = getPackageManager();
		
		boolean installed = isPackageInstalled(this, packageName);
	    if(installed) {
	 
	    	try {
		    	pm.getApplicationInfo(packageName,PackageManager.GET_META_DATA);
		    	
		    }

		    catch (Exception e) {
		    }

		    String newUrl ="";

		    if(url.contains("?")) {

		        newUrl = "apti://mobile" + url.substring(url.indexOf("?"));

		    } else {

		        newUrl = "apti://mobile";

		    }

		    // change the url with apti scheme.
		    Intent i = new Intent(Intent.ACTION_VIEW);

		    i.setData(Uri.parse(newUrl));

		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		    startActivity(i);

		    return true;
	    }   
	    return false;

		
	}

	/**
	 * The "P05" category always shows the bill title as text. Other categories show a logo file
	 * whose name starts with serviceSeqno, if one exists. Without a logo, the header shows the
	 * affiliate name for "P02" and the display client name otherwise.
	 */
	private void updateHeader() {

		if (phoneMainCategoryCode.equals("P05")) {
			logoImage.setVisibility(View.GONE);
			headerText.setVisibility(View.VISIBLE);
			headerText.setText(contentsTitle);
			return;
		}

		File f = DataUtil.findFileByPrefix("/data/data/com.wellevel.mpost/files/logo", serviceSeqno);
		if (f != null) {/* 로고 이미지가 있다면 */
			Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			logoImage.setImageBitmap(bitmap);
			logoImage.setVisibility(View.VISIBLE);
			headerText.setVisibility(View.GONE);
			return;
		}

		logoImage.setVisibility(View.GONE);
		headerText.setVisibility(View.VISIBLE);
		if (phoneMainCategoryCode.equals("P02")) {
			headerText.setText(affiliate);
		} else {
			headerText.setText(displayClientName);
		}
	}
	
	/**
	 * Binds passwordEdit to the newly inflated field, masks it, and restores pendingPassword once
	 * before clearing it, so the restored text is not reused on a later rebuild. The touch handler
	 * treats taps in the right-hand icon zone as "clear". Example: width 600, right padding 20 and
	 * icon width 40 give a zone of x > 540.
	 */
	private View setupPasswordField(View content){
		passwordEdit = (EditText) content.findViewById(R.id.encryption_key);		
		passwordEdit.setText("");		
		passwordEdit.setTransformationMethod(new UiUtils.MaskTransformation());
		if(pendingPassword != null && pendingPassword.length() > 0) {
			passwordEdit.setText(pendingPassword);
			passwordEdit.setSelection(pendingPassword.length());
			pendingPassword = "";
		}
		passwordEdit.addTextChangedListener(passwordWatcher);
		UiUtils.showKeyboard(passwordEdit);
		
		clearDrawable = getResources().getDrawable(R.drawable.ic_search_del);
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		
		passwordEdit.setOnTouchListener(new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getX() > passwordEdit.getMeasuredWidth() - passwordEdit.getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
					passwordEdit.setText("");
					passwordEdit.setCompoundDrawables(null, null, null, null);
					return true;
				}
				return false;
			}
		});
		
		return content;
	}
	
	/**
	 * The manual button clears phoneNumber and opens the entry dialog (13). The phonebook button
	 * needs READ_CONTACTS from API 23 on; if it is missing, the user is asked for it first.
	 * Otherwise a phone contact is picked with request code 0, which onActivityResult handles.
	 */
	private View setupShareDialog(View content){
		manualInputButton = (Button) content.findViewById(R.id.bill_share_input_manual);
		phonebookButton = (Button) content.findViewById(R.id.bill_share_input_phonebook);
		
		manualInputButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeDialog(12);
				phoneNumber = "";
				showDialogOrRun(13);
			}
		});
		
		phonebookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeDialog(12);
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(BillContentsActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
					requestContactPermission();
					
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
					startActivityForResult(intent, 0);
				}
			}
		});
		
		return content;
	}
	
	/**
	 * Prefills the field from phoneNumber and then resets phoneNumber, so a later manual entry
	 * starts empty. The clear-icon touch zone works as in setupPasswordField.
	 */
	private View setupPhoneField(View content){
		phoneClearDrawable = getResources().getDrawable(R.drawable.ic_search_del);
		phoneClearDrawable.setBounds(0, 0, phoneClearDrawable.getIntrinsicWidth(), phoneClearDrawable.getIntrinsicHeight());
		phoneEdit = (EditText) content.findViewById(R.id.bill_share_phoneno);
		phoneEdit.setText(phoneNumber);
		phoneEdit.setSelection(phoneNumber.length());
		phoneEdit.addTextChangedListener(phoneWatcher);
		phoneEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getX() > phoneEdit.getMeasuredWidth() - phoneEdit.getPaddingRight() - phoneClearDrawable.getIntrinsicWidth()) {
					phoneEdit.setText("");
					phoneEdit.setCompoundDrawables(null, null, null, null);
					return true;
				}
				return false;
			}
		});
		UiUtils.showKeyboard(phoneEdit);
		phoneNumber = "";
		return content;
	}
	
	/**
	 * Asks the server to share the current bill. Type 0 sends to a phone number (sharing type
	 * "001"); type 1 requests a link for app sharing (sharing type "002"). It yields "ERROR01" for
	 * no network, "ERROR02" for any other failure, or the server's decrypted message code. On
	 * success it also stores the shared link in shareUrl.
	 */
	class SharingTask extends AsyncTask<Void, Integer, String>{
		
		private final String networkErrorCode = "ERROR01";
		private final String serverErrorCode = "ERROR02";
		private final String phoneErrorCode = "001";
		private final String notInstalledCode = "002";
		private final String notExistCode = "003";
		private final String successCode = "004";
		
		private String sharingPhone = "";
		private int sharingType;
		private LoadingDialog progressDialog = null;
		
		public SharingTask(String sharingPhone, int sharingType) {
			this.sharingPhone = sharingPhone;
			this.sharingType = sharingType;
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			String resultCode = "";
			
			// An empty number is rejected before any network work. App sharing passes "NONE", so
			// it never hits this check.
			if(sharingPhone.equals("")){
				return phoneErrorCode;
			}
			
			// A fresh key per request: header values are encrypted with it, and response headers
			// are decrypted with its hex form.
			byte[] tmpKey = Crypto.getInstance(context).generateTmpKey();
			if (!SystemUtil.isNetworkAvailable(context)) {
				resultCode = networkErrorCode;
				return resultCode;				
			}
			String publicKey = Crypto.getInstance(context).getPublicKey();
			// When no public key is stored, isDeviceSecure tries to fetch one; only if that also
			// fails does the task give up with the server error code.
			if (DataUtil.isEmpty(publicKey)) {
				if (!isDeviceSecure()) {
					resultCode = serverErrorCode;
					return resultCode;
				}
			}
			
			DefaultHttpClient httpclient = null;
			
			try {
				PreferenceStore pstore = PreferenceStore.getInstance(context);
				httpclient = HttpClientManager.getInstance(context).createClient(
						HttpClientManager.ConnManagerType.Single);

				HttpGet request = (HttpGet) HttpClientManager.createRequest(
						HttpClientManager.HttpMethod.Get, "/MPost/send/getSharingContents.sp");
				HttpHost target = new HttpHost(pstore.getServerDomain(ResourcePaths.productionMode), pstore.getDefaultPort(),
						"https");
				
				request = (HttpGet) HttpClientManager.getInstance(context).applySecurityHeaders(
						request, tmpKey);
				
				request.setHeader(
						"MODEL_NAME",
						Crypto.getInstance(context).encryptByKey(RegisterPrefs.getInstance(context).getModelName(), tmpKey));
				
				request.setHeader("OS_VERSION", Crypto.getInstance(context).encryptByKey(RegisterPrefs.getInstance(context).getOsVersion(), tmpKey));
				
				request.setHeader("APP_VERSION", Crypto.getInstance(context).encryptByKey(CommonGlobal.getAppVersionName(BillContentsActivity.this), tmpKey));
				
				request.setHeader("CONTENTS_SEQNO", Crypto.getInstance(context).encryptByKey(contentsSeqno, tmpKey));
				
				if(!sharingPhone.equals("NONE")){
					request.setHeader("SHARING_PHONE_NO", Crypto.getInstance(context).encryptByKey(sharingPhone, tmpKey));
				}
				
				if(sharingType == 0){
					request.setHeader("SHARING_TYPE", Crypto.getInstance(context).encryptByKey("001", tmpKey));
				}else if (sharingType == 1){
					request.setHeader("SHARING_TYPE", Crypto.getInstance(context).encryptByKey("002", tmpKey));
				}
				
				HttpResponse response = httpclient.execute(target, request);
				DataUtil.syncCookies(response, httpclient);
				int statusCode = response.getStatusLine().getStatusCode();

				// A non-200 status is thrown and caught below, so it ends as the server error code
				// like every other exception.
				if (statusCode != HttpStatus.SC_OK)
					throw new HttpStatusException(statusCode, ""); // 실패

				String resultCodeStr = DataUtil.getHeaderValue(response, "RESULT_CODE");
				// Only RESULT_CODE "0" is trusted. The message code and the link are then
				// decrypted, and the link is set here on the background thread before
				// onPostExecute can read it.
				if ("0".equals(resultCodeStr)) {
					resultCode = Crypto.getInstance(context).decryptByKey(DataUtil.getHeaderValue(response, "RESULT_MESSAGE_CODE"), Crypto.toHexString(tmpKey));
					shareUrl = Crypto.getInstance(context).decryptByKey(DataUtil.getHeaderValue(response, "CONTENTS_URL"), Crypto.toHexString(tmpKey));
					return resultCode;
				} else {
					resultCode = serverErrorCode;
					return resultCode;
				}

			} catch (Exception e) {
				resultCode = serverErrorCode;
				return resultCode;
			} finally {
				if (httpclient != null) {
					// Each call creates its own single-connection client, so its connection
					// manager is shut down on every exit path.
					httpclient.getConnectionManager().shutdown();
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			try {
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(BillContentsActivity.this);
					progressDialog.show();
				}
			} catch (WindowManager.BadTokenException e) {

			}
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String responseCode) {
			try {
				if (progressDialog != null) {
					if (progressDialog.isShowing() == true) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				}
			} catch (IllegalArgumentException e) {
			}
			// Every result becomes a broadcast that this activity's own receiver turns into a
			// dialog. A "not installed" answer is handled per type: phone sharing shows dialog 17,
			// while app sharing falls back to the system share chooser with shareUrl.
			if (responseCode.equals(networkErrorCode)) {
				sendBroadcast(new Intent("response_network_error"), "my.wellevel.mpost.PERMISSION");
			}
			
			if (responseCode.equals(serverErrorCode)) {
				sendBroadcast(new Intent("response_server_error"), "my.wellevel.mpost.PERMISSION");
			}
			
			if (responseCode.equals(phoneErrorCode)) {
				sendBroadcast(new Intent("response_phoneno_error"), "my.wellevel.mpost.PERMISSION");
			}
			
			if (responseCode.equals(notInstalledCode)) {
				if(sharingType == 0){
					sendBroadcast(new Intent("response_not_installed_mpost"), "my.wellevel.mpost.PERMISSION");
				}else if(sharingType == 1){
					shareContentsUrl();
				}
			}
			
			if (responseCode.equals(notExistCode)) {
				sendBroadcast(new Intent("response_not_existed_bill"), "my.wellevel.mpost.PERMISSION");
			}

			if (responseCode.equals(successCode)) {
				sendBroadcast(new Intent("response_send_success"), "my.wellevel.mpost.PERMISSION");
			}
			
			super.onPostExecute(responseCode);
		}
		
	}
	
	/**
	 * Offers shareUrl as plain text through the system chooser.
	 */
	private void shareContentsUrl(){
		String sharedText = shareUrl;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, sharedText);
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.bill_share_choice_app)));
	}
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. Because of the permission argument,
	 * only senders holding it are delivered; the tasks in this file send under the same
	 * permission.
	 */
	private void registerNetworkReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("response_network_error");
		filter.addAction("response_server_error");
		filter.addAction("response_phoneno_error");
		filter.addAction("response_not_installed_mpost");
		filter.addAction("response_not_existed_bill");
		filter.addAction("response_send_success");
		filter.addAction("pay_possible");
		filter.addAction("pay_impossible");
		filter.addAction("pay_expired");
		filter.addAction("pay_possible_mpay");
		filter.addAction("pay_nothing");
		filter.addAction("return_success");
		filter.addAction("return_fail");
		registerReceiver(networkReceiver, filter, "my.wellevel.mpost.PERMISSION", null);
	}
	
	private void unregisterNetworkReceiver() {
		unregisterReceiver(networkReceiver);
	}
	
	/**
	 * Each action is tested separately and maps to one dialog or payment step. For "pay_possible",
	 * a payType that is unparsable or has a single entry goes straight to startPayment with index
	 * 0; more entries open the chooser (20). Example: three pay methods open the chooser.
	 * "pay_possible_mpay" always starts with entry 0.
	 */
	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (action.equals("response_network_error")) {
				showDialogOrRun(14);
			}
			if (action.equals("response_server_error")) {
				showDialogOrRun(15);
			}
			if (action.equals("response_phoneno_error")) {
				showDialogOrRun(16);
			}
			if (action.equals("response_not_installed_mpost")) {
				showDialogOrRun(17);
			}
			if (action.equals("response_not_existed_bill")) {
				showDialogOrRun(18);
			}
			if (action.equals("response_send_success")) {
				showDialogOrRun(19);
			}

			if (action.equals("pay_possible")) {
				String[] payArrays = parsePayValues(payType);
				if (payArrays == null || payArrays.length == 1) {
					startPayment(contentsSeqno, serviceSeqno, billSeqno, receiptAmount, getPayFamountAt(0, payType), getPayAmountAt(0, payType), availablePeriod, systemId, buttonType, getPayCodeAt(0, payType), goodsName, arsNo, memberName);
				} else {
					showDialogOrRun(20);
				}
			}
			if (action.equals("pay_impossible")) {
				showDialogOrRun(21);
			}
			if (action.equals("pay_expired")) {
				showDialogOrRun(22);
			}
			if (action.equals("pay_possible_mpay")) {
				startPayment(contentsSeqno, serviceSeqno, billSeqno, receiptAmount, getPayFamountAt(0, payType), getPayAmountAt(0, payType), availablePeriod, systemId, buttonType, getPayCodeAt(0, payType), goodsName, arsNo, memberName);
			}
			if (action.equals("pay_nothing")) {
				showDialogOrRun(23);
			}
			if (action.equals("return_success")) {
				showDialogOrRun(BILL_RETURN_SUCCESS);
			}
			if (action.equals("return_fail")) {
				showDialogOrRun(BILL_RETURN_FAIL);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterNetworkReceiver();
	}
	
	/**
	 * Asks the server to return the current bill. "0" means success and "-1" any failure,
	 * including no network or no obtainable public key. On success the local row is deleted by
	 * sequence number and totalCount is decremented before "return_success" is broadcast; the
	 * resulting dialog then closes the screen.
	 */
	class ReturnContentsTask extends AsyncTask<Void, Void, String> {
		
		private LoadingDialog progressDialog = null;
		
		private final String successCode = "0";
		private final String failureCode = "-1";
		
		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(BillContentsActivity.this);
				progressDialog.show();
			}
			
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return sendReturnRequest(params);
		}			

		@Override
		protected void onPostExecute(String responseCode) {
			handleReturnResult(responseCode);
		}				
		
		protected String sendReturnRequest(Void... params) {
			String responseCode = "";
			byte[] tmpKey = Crypto.getInstance(context).generateTmpKey();
			if (SystemUtil.isNetworkAvailable(context)) {
				String publicKey = Crypto.getInstance(context).getPublicKey();
				if (DataUtil.isEmpty(publicKey)) {
					if (!isDeviceSecure()) {
						responseCode = failureCode;
						return responseCode;
					}
				}
			} else {
				responseCode = failureCode;
				return responseCode;
			}

			DefaultHttpClient httpclient = null;

			try {
				PreferenceStore pstore = PreferenceStore.getInstance(context);
				httpclient = HttpClientManager.getInstance(context).createClient(HttpClientManager.ConnManagerType.Single);

				HttpGet request = (HttpGet) HttpClientManager.createRequest(HttpClientManager.HttpMethod.Get, "/MPost/send/returnContents.sp");
				HttpHost target = new HttpHost(pstore.getServerDomain(ResourcePaths.productionMode), pstore.getDefaultPort(), "https");
				request = (HttpGet) HttpClientManager.getInstance(context).applySecurityHeaders(request, tmpKey);

				request.setHeader("CONTENTS_SEQNO", Crypto.getInstance(context).encryptByKey(contentsSeqno,tmpKey));

				HttpResponse response = httpclient.execute(target, request);
				DataUtil.syncCookies(response, httpclient);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) throw new HttpStatusException(statusCode, "");
				String resultCodeStr = DataUtil.getHeaderValue(response, "RESULT_CODE");
				if ("0".equals(resultCodeStr)) {
					responseCode = successCode;
					return responseCode;
				} else {
					responseCode = failureCode;
					return responseCode;
				}

			} catch (Exception e) {
				responseCode = failureCode;
				return responseCode;
			} finally {
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
			}
		}
		
		protected void handleReturnResult(String responseCode) {
			try {
				if (progressDialog != null) {
					if (progressDialog.isShowing() == true) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				}
			} catch (IllegalArgumentException e) {
			}
			
			if (responseCode.equals(successCode)) {
				deleteReturnedContent(contentsSeqno);
				sendBroadcast(new Intent("return_success"), "my.wellevel.mpost.PERMISSION");
			} else {
				sendBroadcast(new Intent("return_fail"), "my.wellevel.mpost.PERMISSION");
			}

			super.onPostExecute(responseCode);
		}
		
		/**
		 * Runs on the UI thread from onPostExecute. Deletion goes by sequence number, not row id.
		 */
		private void deleteReturnedContent(String contentsSeqno) {
			SQLiteDatabase database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
			String deleteQuery = SQLQueryManager.deleteContentsBySeqnoQuery(contentsSeqno);						
			database.execSQL(deleteQuery);
			database.close();
			
			totalCount--;
		}
	}
	
	
	/**
	 * Asks the server whether the bill is still payable. requestType "001" is the silent check
	 * from onResume and the neighbour load, "002" the pay button, and "003" a pay button when a
	 * CODE 999 method is present. STORE_FLAG_TYPE is "002" for the two button requests and "001"
	 * otherwise. The decrypted message code is compared against "001", "002" and "003".
	 */
	class StoreFlagTask extends AsyncTask<Void, Integer, String> {

		private final String networkErrorCode = "ERROR01";
		private final String serverErrorCode = "ERROR02";

		private final String codeStatus001 = "001";
		private final String codeStatus002 = "002";
		private final String codeStatus003 = "003";

		private String requestType = "";
		private String storeFlagType = "";
		private LoadingDialog progressDialog = null;

		public StoreFlagTask(String requestType) {
			this.requestType = requestType;
			
			if(requestType.equals(codeStatus002) || requestType.equals(codeStatus003))
			{
				storeFlagType = codeStatus002;
			}
			else
			{
				storeFlagType = codeStatus001;
			}

			// Cleared on the UI thread before the request, so a previous bill's amount cannot
			// carry into this one.
			payAmount = "";
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			String resultCode = "";

			byte[] tmpKey = Crypto.getInstance(context).generateTmpKey();

			if (!SystemUtil.isNetworkAvailable(context)) {
				resultCode = networkErrorCode;
				return resultCode;
			} 
			
			String publicKey = Crypto.getInstance(context).getPublicKey();			
			if (DataUtil.isEmpty(publicKey)) {
				if (!isDeviceSecure()) {
					resultCode = serverErrorCode;
					return resultCode;
				}
			}
						
			DefaultHttpClient httpclient = null;
			
			try {
				PreferenceStore pstore = PreferenceStore.getInstance(context);
				
				httpclient = HttpClientManager.getInstance(context).createClient(
						HttpClientManager.ConnManagerType.Single);
				
				HttpGet request = (HttpGet) HttpClientManager.createRequest(
						HttpClientManager.HttpMethod.Get, "/MPost/mpay/retrieveStoreFlag.sp");
				
				HttpHost target = new HttpHost(pstore.getServerDomain(ResourcePaths.productionMode),
						pstore.getDefaultPort(), "https");

				request = (HttpGet) HttpClientManager.getInstance(context)
						.applySecurityHeaders(request, tmpKey);

				request.setHeader("MODEL_NAME", Crypto.getInstance(context)
						.encryptByKey(RegisterPrefs.getInstance(context).getModelName(),tmpKey));

				request.setHeader("OS_VERSION", Crypto.getInstance(context)
						.encryptByKey(RegisterPrefs.getInstance(context).getOsVersion(), tmpKey));

				request.setHeader("APP_VERSION", Crypto.getInstance(context)
						.encryptByKey(CommonGlobal.getAppVersionName(BillContentsActivity.this), tmpKey));

				request.setHeader("CONTENTS_SEQNO", Crypto.getInstance(context).encryptByKey(contentsSeqno, tmpKey));
				request.setHeader("SERVICE_SEQNO", Crypto.getInstance(context).encryptByKey(serviceSeqno, tmpKey));
				request.setHeader("BILL_SEQNO", Crypto.getInstance(context).encryptByKey(billSeqno, tmpKey));
				request.setHeader("BILL_RECEIPT_AMOUNT", Crypto.getInstance(context).encryptByKey(receiptAmount, tmpKey));
				request.setHeader("SYSTEM_ID", Crypto.getInstance(context).encryptByKey(systemId, tmpKey));
				request.setHeader("STORE_FLAG_TYPE", Crypto.getInstance(context).encryptByKey(storeFlagType, tmpKey));
				request.setHeader("BILL_AVAILABLE_PERIOD", Crypto.getInstance(context).encryptByKey(availablePeriod, tmpKey));

				HttpResponse response = httpclient.execute(target, request);
				DataUtil.syncCookies(response, httpclient);

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					throw new HttpStatusException(statusCode, "");
				}

				String resultCodeStr = DataUtil.getHeaderValue(response, "RESULT_CODE");
				
				if ("0".equals(resultCodeStr)) {
					resultCode = Crypto.getInstance(context).decryptByKey(DataUtil.getHeaderValue(response, "RESULT_MESSAGE_CODE"), Crypto.toHexString(tmpKey));
					
					// The amount header is optional. When it is absent, payAmount stays empty and
					// startPayment falls back to receiptAmount.
					if(DataUtil.getHeaderValue(response, "PYM_TRGT_AMT") != null) {
						payAmount = Crypto.getInstance(context).decryptByKey(DataUtil.getHeaderValue(response, "PYM_TRGT_AMT"), Crypto.toHexString(tmpKey));
					}
					
					return resultCode;
				} else {
					resultCode = serverErrorCode;
					return resultCode;
				}
				
			} catch (Exception e) {
				resultCode = serverErrorCode;
				return resultCode;
			} finally {
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
			}
		}

		@Override
		protected void onPreExecute() { 
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(BillContentsActivity.this);
				progressDialog.show();
			}

			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String responseCode) {
			try {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				}
			} catch (IllegalArgumentException e) {
			}

			// The silent check never shows UI and only updates the database on paid or expired.
			// The button requests broadcast errors and states so networkReceiver can respond. For
			// payable bills, only the exact string "0" counts as nothing to pay.
			if (requestType.equals(codeStatus001)) {
				
				if (responseCode.equals(networkErrorCode)) {
					return;
				}

				if (responseCode.equals(serverErrorCode)) {
					return;
				}
				
				if (responseCode.equals(codeStatus001)) {
					return;
				}
				
				if (responseCode.equals(codeStatus002)) {
					markPayComplete();
					return;
				}

				if (responseCode.equals(codeStatus003)) {
					markPayExpired();
					return;
				}
			} else if (requestType.equals(codeStatus002)) {
				// 결제 버튼을 눌렀을 때
				if (responseCode.equals(networkErrorCode)) {
					sendBroadcast(new Intent("response_network_error"), "my.wellevel.mpost.PERMISSION");
					return;
				}

				if (responseCode.equals(serverErrorCode)) {
					sendBroadcast(new Intent("response_server_error"), "my.wellevel.mpost.PERMISSION");
					return;
				}
				
				if (responseCode.equals(codeStatus001)) {
					// 전산이 완료되지 않았을 경우
					if(payAmount.equals("0")) {
						sendBroadcast(new Intent("pay_nothing"), "my.wellevel.mpost.PERMISSION");
						
					} else if(suppressPayPrompt) {
						suppressPayPrompt = false;
						return;
					} else {
						sendBroadcast(new Intent("pay_possible"), "my.wellevel.mpost.PERMISSION");
					}
					return;
				}

				if (responseCode.equals(codeStatus002)) {
					// 전산이 완료되었을 경우
					markPayComplete();
					sendBroadcast(new Intent("pay_impossible"), "my.wellevel.mpost.PERMISSION");
				}

				if (responseCode.equals(codeStatus003)) {
					// 결제 기간이 만료되었을 경우
					markPayExpired();
					sendBroadcast(new Intent("pay_expired"), "my.wellevel.mpost.PERMISSION");
				}
				
			} else if (requestType.equals(codeStatus003)) {
				if (responseCode.equals(networkErrorCode)) {
					sendBroadcast(new Intent("response_network_error"), "my.wellevel.mpost.PERMISSION");
					return;
				}

				if (responseCode.equals(serverErrorCode)) {
					sendBroadcast(new Intent("response_server_error"), "my.wellevel.mpost.PERMISSION");
					return;
				}
				
				if (responseCode.equals(codeStatus001)) {
					// 전산이 완료되지 않았을 경우
					if(payAmount.equals("0")) {
						sendBroadcast(new Intent("pay_nothing"), "my.wellevel.mpost.PERMISSION");
						
					} else {
						sendBroadcast(new Intent("pay_possible_mpay"), "my.wellevel.mpost.PERMISSION");
					}
					return;
				}

				if (responseCode.equals(codeStatus002)) {
					// 전산이 완료되었을 경우
					markPayComplete();
					sendBroadcast(new Intent("pay_impossible"), "my.wellevel.mpost.PERMISSION");
				}

				if (responseCode.equals(codeStatus003)) {
					// 결제 기간이 만료되었을 경우
					markPayExpired();
					sendBroadcast(new Intent("pay_expired"), "my.wellevel.mpost.PERMISSION");
				}
				
			}
			
			super.onPostExecute(responseCode);
		}
	}
	
	/**
	 * Writes pay result "Y", then reloads the pay info and redraws the bar so the button shows the
	 * completed state.
	 */
	private void markPayComplete() {
		database = DatabaseOpenHelper.getInstance(this).getWritableDatabase();
		String query = SQLQueryManager.updateContentsPayResultQuery(contentsSeqno, "Y");
		database.execSQL(query);
		database.close();
		database = null;

		loadContentInfo(contentsSeqno);
		refreshControls();
	}
	
	/**
	 * Same as markPayComplete, but writes "E" so the button shows the expired state.
	 */
	private void markPayExpired() {
		database = DatabaseOpenHelper.getInstance(this).getWritableDatabase();
		String query = SQLQueryManager.updateContentsPayResultQuery(contentsSeqno, "E");
		database.execSQL(query);
		database.close();
		database = null;

		loadContentInfo(contentsSeqno);
		refreshControls();
	}
	
	
	/**
	 * Returns without a request for bills with no pay info or whose result is already "Y" or "E",
	 * so paid or expired bills cause no network call.
	 */
	private void requestStoreFlag(String serviceCode) {
		// 결제정보가 없거나, 미결제 상태가 아닌 경우 결제 전산 확인 제외
		if (payInfo == null || payInfo.equals("")) return;
		if (payResult == null || !payResult.equals("N")) return;
		StoreFlagTask task = new StoreFlagTask(serviceCode);
		task.execute();
	}
	
	
	/**
	 * Sizes the banner from the screen width: height = width / CommonGlobal.ratioMax, truncated to
	 * int. Example: width 1080 with a ratio of 6.4 gives 168. The layout stays hidden until the
	 * page calls openBanner, and stays hidden when offline. The cache is cleared and disabled so
	 * each load fetches a fresh banner.
	 */
	private void initBanner() {
		final int widthPixels = getResources().getDisplayMetrics().widthPixels;
		final int viewHeight = getResources().getDisplayMetrics().heightPixels;
		float density = getResources().getDisplayMetrics().density;

		float bannerHeight = widthPixels / CommonGlobal.ratioMax;
		final float webBannerHeight = bannerHeight;

		bannerWebView.getSettings().setJavaScriptEnabled(true);
		bannerWebView.setHorizontalScrollBarEnabled(false);
		bannerWebView.setVerticalScrollBarEnabled(false);
		bannerWebView.setBackgroundColor(Color.TRANSPARENT);
		bannerWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		bannerWebView.clearCache(true);
		bannerWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Exposed to the banner page as "android"; it provides openBanner plus whatever
		// CommonJavascriptInterface adds.
		bannerWebView.addJavascriptInterface(new JavascriptInterface(this, bannerWebView), "android");
		
		bannerWebView.setWebChromeClient(new JsDialogChromeClient());

		bannerWebView.setWebViewClient(new SchemeWebViewClient(BillContentsActivity.this) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {		
				
			}

			@Override
			public void onPageFinished(WebView webView, String url) {			
			}

		});

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerWebView.getLayoutParams();
		params.width = (int) widthPixels;
		params.height = (int) webBannerHeight;
		bannerWebView.setLayoutParams(params);

		bannerLayout.setVisibility(View.GONE);
		
		if (SystemUtil.isNetworkAvailable(BillContentsActivity.this)) {
			String url2 = getBannerUrl(params.width, params.height);
			bannerWebView.loadUrl(url2, DataUtil.buildDeviceParams(this)); // 롤링 배너 화면 요청
		} else {
			bannerLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Converts pixel sizes to density-independent values for the server. Example: 1080 px at
	 * density 3.0 gives width=360. Screen size, client sequence, OS type "001", OS release and the
	 * device id are added as query parameters.
	 */
	private String getBannerUrl(int width, int height) {
		float displayDensity = getResources().getDisplayMetrics().density;
		
		int webWidth = (int) (width / displayDensity);
		int webHeight = (int) (height / displayDensity);
		String clientComSeqno = BillContentsActivity.clientComSeqno;
		final String osType = "001";
		final String osVersion = Build.VERSION.RELEASE;
		final String userId = SystemUtil.getAndroidId(this);
		
		String param = "width=" + webWidth;
		param += "&height=" + webHeight;
		param += "&clientComSeqno=" + clientComSeqno;
		param += "&osType=" + osType;
		param += "&osVersion=" + osVersion;
		param += "&userid=" + userId;

		String resPath = "/MPost/mweb/mpostBanner4.mp";
		boolean mode = ResourcePaths.productionMode;
		String domain = PreferenceStore.getInstance(this).getServerDomain(mode);
		return String.format("https://%s%s?%s", domain, resPath, param);
	}

	/**
	 * openBanner is called from page JavaScript off the UI thread, so the visibility change is
	 * posted with runOnUiThread.
	 */
	public class JavascriptInterface extends CommonJavascriptInterface {
		public JavascriptInterface(Activity activity, WebView webview) {
			super(activity, webview);
		}
		
		@android.webkit.JavascriptInterface
		public void openBanner() {

			runOnUiThread(new Runnable() {
				public void run() {
					bannerLayout.setVisibility(View.VISIBLE);
				}
			});
		}
		
	}

	public BillContentsActivity() {
		super();
	}

	/**
	 * Every exit passes through here, so the caller always gets the updated counts, the position
	 * and the three changed-position lists. In sample mode the lists were never created, so those
	 * extras are null.
	 */
	@Override
	public void finish() {
		if (passwordEdit != null) UiUtils.hideKeyboard(passwordEdit);
		if (phoneEdit != null) UiUtils.hideKeyboard(phoneEdit);

		Intent i = new Intent();
		i.putExtra("TOTAL_CNT", totalCount);
		i.putExtra("NEW_CNT", newCount);
		i.putExtra("POSITION", position);
		i.putIntegerArrayListExtra("READ_CONTENT_ARRAY", readPositions);
		i.putIntegerArrayListExtra("LOCK_CONTENT_ARRAY", lockedPositions);
		i.putIntegerArrayListExtra("LOCKDEL_CONTENT_ARRAY", lockDeletedPositions);
		setResult(RESULT_OK, i);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the contact pick started from the share dialog or the permission
		// result. Column "data1" holds the picked phone number, and hyphens are removed, e.g.
		// "12-34-56" becomes "123456". Any failure leaves it empty. The entry dialog (13) opens
		// either way, prefilled when a number was found.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			Cursor cursor = null;
			try {
				Uri contactUri = data.getData();
				cursor = getContentResolver().query(contactUri, new String[] { "data1" }, null, null, null);
				cursor.moveToFirst();
				phoneNumber = cursor.getString(cursor.getColumnIndex("data1"));
				phoneNumber = phoneNumber.replace("-", "");
			} catch (Exception e) {
				phoneNumber = "";
			} finally {
				if (cursor != null) cursor.close();
			}
			showDialogOrRun(13);
		}
	}

	@Override
	protected void onPause() {
		// Hides the keyboard of either input so it does not stay up over another screen.
		if (passwordEdit != null) UiUtils.hideKeyboard(passwordEdit);
		if (phoneEdit != null) UiUtils.hideKeyboard(phoneEdit);
		super.onPause();
	}

	/**
	 * Empties the temp directory so decrypted files from a previous bill are gone before this one
	 * opens. Sample mode reads only the sub-category, which picks the bundled page; every other
	 * intent field and the position lists stay unset. The receiver is registered after initViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_contents_webview);
		currentActivity = this;

		// 기존 데이터 삭제
		try {
			SystemUtil.clearDirectory(new File("/data/data/com.wellevel.mpost/files/temp"));
		} catch (Exception e) {
		}

		Intent i = getIntent();
		isSample = i.getBooleanExtra("SAMPLE_FLAG", false);
		if (!isSample) {
			viewType = i.getIntExtra("ViewType", 0);
			contentsRowId = i.getStringExtra("_id");
			phoneMainCategoryCode = i.getStringExtra("PHONE_MAIN_CATEGORY_CODE");
			phoneSubCategoryCode = i.getStringExtra("PHONE_SUB_CATEGORY_CODE");
			serviceSeqno = i.getStringExtra("SERVICE_SEQNO");
			contentsFilePath = i.getStringExtra("CONTENTS_FILE_PATH");
			contentsSeqno = i.getStringExtra("CONTENTS_SEQNO");
			contentsTitle = i.getStringExtra("CONTENTS_TITLE");
			displayClientName = i.getStringExtra("DISPLAY_CLIENT_NAME");
			affiliate = i.getStringExtra("AFFILIATE");
			readFlag = i.getStringExtra("READ_FLAG");
			myFolderFlag = i.getStringExtra("MY_FOLDER_FLAG");
			encryptionKey = i.getStringExtra("ENCRYPTION_KEY");
			encryptionSentence = i.getStringExtra("ENCRYPTION_SENTENCE");
			encryptionTypeCode = i.getStringExtra("ENCRYPTION_TYPE_CODE");
			membershipServiceCode = i.getStringExtra("MEMBERSHIP_SERVICE_CODE");
			sendDate = i.getStringExtra("SEND_DATE");
			clientComSeqno = i.getStringExtra("CLIENT_COM_SEQNO");
			keyword = i.getStringExtra("KEYWORD");
			position = i.getIntExtra("POSITION", 0);
			/* totalCount는 전체 컨텐츠 개수, newCount는 읽지 않은 컨텐츠 개수 */
			totalCount = i.getIntExtra("TOTAL_CNT", 0);
			newCount = i.getIntExtra("NEW_CNT", 0);
			isMyFolder = i.getBooleanExtra("MYFOLDER_FLAG", false);
			newMessageFlag = i.getBooleanExtra("NEWMSG_FLAG", false);
			isSearch = i.getBooleanExtra("SEARCH_FLAG", false);
			selectedContentsSeqno = i.getStringExtra("CONTENTS_SEQNO");
			readPositions = new ArrayList();
			lockedPositions = new ArrayList();
			lockDeletedPositions = new ArrayList();
		} else {
			phoneSubCategoryCode = i.getStringExtra("PHONE_SUB_CATEGORY_CODE");
		}
		
		initViews();
		registerNetworkReceiver();
		
	}

	/**
	 * context is set first because the dialogs, tasks and state setters use it. The bottom-bar
	 * touch listeners only switch pressed visuals and return false, so the click listener still
	 * fires. The lock button returns to the visual that matches the flag on release, and the trash
	 * button shows no pressed state while the bill is locked.
	 */
	private void initViews() {
		context = this;
		upButton = (Button) findViewById(R.id.btn_header_uplvl);
		upButton.setOnClickListener(clickListener);
		logoImage = (ImageView) findViewById(R.id.detail_header_img);
		headerText = (TextView) findViewById(R.id.detail_header_text);
		lockLayout = (LinearLayout) findViewById(R.id.lock_tail_btn);
		lockLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isSample) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setLockState(true);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (myFolderFlag.equals("L")) {
							setLockState(true);
						} else {
							setLockState(false);
						}
					}
				}
				return false;
			}
		});
		
		
		shareLayout = (LinearLayout) findViewById(R.id.billshare_tail_btn);
		shareLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isSample) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setShareState(true);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						setShareState(false);
					}
				}
				return false;
			}
		});
		
		appShareLayout = (LinearLayout) findViewById(R.id.appshare_tail_btn);
		appShareLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isSample) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setAppShareState(true);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						setAppShareState(false);
					}
				}
				return false;
			}
		});
		
		payLayout = (LinearLayout) findViewById(R.id.pay_tail_layout);
		payButton = (LinearLayout) findViewById(R.id.pay_tail_btn);
		
		trashLayout = (LinearLayout) findViewById(R.id.trash_tail_btn);
		trashLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isSample) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (myFolderFlag.equals("L")) {
							setTrashState(false);
						} else {
							setTrashState(true);
						}
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						setTrashState(false);
					}
				}
				return false;
			}
		});
		
		lockText = (TextView) findViewById(R.id.lock_tail_txt);
		shareText = (TextView) findViewById(R.id.billshare_tail_txt);
		appShareText = (TextView) findViewById(R.id.appshare_tail_txt);
		payText = (TextView) findViewById(R.id.pay_tail_txt);
		trashText = (TextView) findViewById(R.id.trash_tail_txt);
		prevButton = (ImageView) findViewById(R.id.prev_tail_btn);
		nextButton = (ImageView) findViewById(R.id.next_tail_btn);
		detailWebView = (WebView) findViewById(R.id.detail_webview);
		detailWebView.setBackgroundColor(0);
		detailWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		detailWebView.clearCache(true);
		detailWebView.getSettings().setJavaScriptEnabled(true);
		
		detailWebView.setWebChromeClient(new JsDialogChromeClient());
		
		// After each page load, the client's user numbers are joined with ':' and passed with the
		// device's phone number to the page's setuserNo function.
		detailWebView.setWebViewClient(new BillContentsWebViewClient(this) {
			// 시스템적으로 콘텐츠 로딩이 끝나면
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				String clientComSeqno = BillContentsActivity.clientComSeqno;
				JSONObject userNoJson = new JSONObject();
				userNoJson = DataUtil.buildUserNoJson(BillContentsActivity.this,
						clientComSeqno);
				try {
					String deviceInfo = SystemUtil
							.getPhoneNumber(BillContentsActivity.this);
					String userNoString = "";
					if (userNoJson.length() > initialZero) {
						// Keys are read as userNo1, userNo2 and so on, and the trailing ':' is cut
						// after the last one. Example: two entries "A" and "B" give "A:B".
						for (int i = 0; userNoJson.length() > i; i++) {
							userNoString += userNoJson.getString("userNo"
									+ String.valueOf(i + 1));
							userNoString += ":";
							if (userNoJson.length() - 1 == i)
								userNoString = userNoString.substring(0,
										userNoString.length() - 1);
						}
					}
					detailWebView.loadUrl("javascript:setuserNo('" + userNoString
							+ "', '" + deviceInfo + "');");
				} catch (JSONException e) {
				}
			};

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			};

			// Empty on purpose, so the superclass error handling does not run for this WebView.
			@Override
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				// 상위 클래스의 오류 처리를 하지 않는다.
			}

			// The URL is first upgraded by SecureUrls, and the checks run on that value. The pay
			// command starts requestPayment. Bank-app links are always consumed, even when parsing
			// fails. Apti links are consumed only when the app is present. Everything else goes to
			// the superclass with the original url.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				String securedUrl = SecureUrls.upgradeToHttps(url);

				if (securedUrl.startsWith("mpost://JSBridgeMPostCmd/mpayClickPayButton")) {
					requestPayment();
					return true;
				}

				if (securedUrl.contains("startBankApp")) {
					// The payload after the prefix is URL-decoded, keeping the raw text if
					// decoding fails. It is JSON whose ANDROID field is itself a JSON string
					// carrying STORE_ADDR, a package name. An installed package is launched;
					// otherwise its market page opens. A missing key throws JSONException, which
					// is caught.
					String sLoadUrl = securedUrl.replace("mpost://billManager/addservice/startBankApp=", "");
					String urlDecode;
					try {
						urlDecode = URLDecoder.decode(sLoadUrl, "UTF-8");
					} catch (UnsupportedEncodingException | IllegalArgumentException e) {
						urlDecode = sLoadUrl;
					}

					JSONObject info;
					String android;
					String storeAddr;

					try {
						info = new JSONObject(urlDecode);
						android = "";
						if (!info.getString("ANDROID").equals("") && (info.getString("ANDROID") != null)) android = info.getString("ANDROID");
						JSONObject param = new JSONObject(android);
						storeAddr = "";
						if (!param.getString("STORE_ADDR").equals("") && (param.getString("STORE_ADDR") != null)) storeAddr = param.getString("STORE_ADDR");
						if (!storeAddr.equals("") && (storeAddr != null)) {
							PackageManager pkmanager = view.getContext().getPackageManager();
							boolean Bstatus = false;
							List<PackageInfo> list = pkmanager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
							for (int k = 0; k < list.size(); k++) {
								PackageInfo packageinfo = (PackageInfo) list.get(k);
								if (packageinfo.packageName.equals(storeAddr)) Bstatus = true;
								Log.d("BillContents", packageinfo.packageName);
							}
							if (Bstatus == false) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + storeAddr));
								view.getContext().startActivity(intent);
							} else {
								Intent intent = view.getContext().getPackageManager().getLaunchIntentForPackage(storeAddr);
								if (intent != null) view.getContext().startActivity(intent);
							}
						}
					} catch (JSONException | ActivityNotFoundException e) {
					}
					return true;
				}

				// apti 앱 연동 체크
				if (securedUrl.contains("apti.co.kr")) {
					boolean isAptiApp = launchAptiApp(securedUrl, "apti.app");
					if (isAptiApp) return true;
				}

				return super.shouldOverrideUrlLoading(view, url);
			};
		});
		// Pages loaded in the detail view reach JSBridgeMPostData under the name "MPost".
		detailWebView.addJavascriptInterface(new JSBridgeMPostData(this, detailWebView), "MPost");
		detailWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// The bottom-bar click listeners are attached only outside sample mode, so sample pages
		// have an inert bar. A non-zero viewType hides the header edit area. Pay and return info
		// are loaded before ACTION_GET_CURRENTCONTENT, because the handler's refreshControls and
		// prepareContent depend on them.
		if (!isSample) {
			lockLayout.setOnClickListener(clickListener);
			shareLayout.setOnClickListener(clickListener);
			appShareLayout.setOnClickListener(clickListener);
			payButton.setOnClickListener(clickListener);
			trashLayout.setOnClickListener(clickListener);
			prevButton.setOnClickListener(clickListener);
			nextButton.setOnClickListener(clickListener);
			if (viewType != 0) findViewById(R.id.ll_header_edit).setVisibility(View.INVISIBLE);
			loadContentInfo(contentsSeqno);
			loadReturnInfo(contentsSeqno);
			performAction(ACTION_GET_CURRENTCONTENT);
		} else {
			headerText.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_header_edit).setVisibility(View.INVISIBLE);
			detailWebView.pageUp(true);
			// Sample mode loads a bundled asset page chosen by sub-category: "S01", "S03", or the
			// default page for anything else.
			if (phoneSubCategoryCode.equals("S01")) {
				String walletSample = "file:///android_asset/sample/card/index.html";
				headerText.setText(R.string.bill_headermsg_card);
				detailWebView.loadUrl(walletSample);
			} else if (phoneSubCategoryCode.equals("S03")) {
				String telSample = "file:///android_asset/sample/tel/index.html";
				headerText.setText(R.string.bill_headermsg_tel);
				detailWebView.loadUrl(telSample);
			} else {
				String insuranceSample = "file:///android_asset/sample/insu/Sample_insu.html";
				headerText.setText(R.string.bill_headermsg_life);
				detailWebView.loadUrl(insuranceSample);
			}
		}
		
		// The banner fields must be bound before initBanner runs. The handler calls initBanner
		// again on every neighbour load.
		bannerLayout = (LinearLayout) findViewById(R.id.bill_contents_banner_layout);
		bannerWebView = (WebView) findViewById(R.id.bill_contents_banner_webview);
		initBanner();
		bannerCloseButton = (Button) findViewById(R.id.bill_contents_banner_close);
		bannerCloseButton.setOnClickListener(clickListener);
		
	}
	
	/**
	 * Prev is disabled at the last index and next at index 0. Example: totalCount 5 at position 4
	 * disables prev only. The pay area is hidden when there is no pay info or the result is not Y,
	 * E or N. For "N", buttonType picks among pay-now, repay and yearly styles, with a generic one
	 * otherwise.
	 */
	private void refreshControls() {
		if(position == totalCount - 1){
			prevButton.setEnabled(false);
		}else{
			prevButton.setEnabled(true);
		}
		if(position == 0){
			nextButton.setEnabled(false);
		}else{
			nextButton.setEnabled(true);
		}
		if (myFolderFlag.equals("L")) {
			setLockState(true);
			trashLayout.setEnabled(false);
		} else {
			setLockState(false);
			trashLayout.setEnabled(true);
		}
		
		if (payInfo == null || payInfo.equals("")) {
			payLayout.setVisibility(View.GONE);
			
			
		} else {
			payLayout.setVisibility(View.VISIBLE);
			if (payResult != null && payResult.equals("Y")) {
				payButton.setBackgroundResource(R.drawable.payment_complete);
				payText.setText(R.string.bill_pay_bottom_complete);
			} else if (payResult != null && payResult.equals("E")) {
				payButton.setBackgroundResource(R.drawable.payment_expiration);
				payText.setText(R.string.bill_pay_bottom_expiration);
			} else if (payResult != null && payResult.equals("N")) {
				if (buttonType.equals(typeCode001)) {
					payButton.setBackgroundResource(R.drawable.payment);
					payText.setText(R.string.bill_pay_bottom_paynow);
				} else if (buttonType.equals(typeCode002)) {
					payButton.setBackgroundResource(R.drawable.payment_repayment);
					payText.setText(R.string.bill_pay_bottom_repayment);
				} else if (buttonType.equals(typeCode003)) {
					payButton.setBackgroundResource(R.drawable.payment_year);
					payText.setText(R.string.bill_pay_bottom_year);
				} else {
					payButton.setBackgroundResource(R.drawable.payment);
					payText.setText(R.string.bill_pay_bottom_dopay);
				}
			} else {
				payLayout.setVisibility(View.GONE);
			
			}
		}
		
	}
	
	/**
	 * This setter and the three below only swap the button background and text colour between
	 * pressed and normal; callers decide the state.
	 */
	private void setLockState(boolean isLock) {
		if (isLock) {
			lockLayout.setBackgroundResource(R.drawable.lock_on);
			lockText.setTextColor(ContextCompat.getColor(context, R.color.main_bottom_btn_press));
		} else {
			lockLayout.setBackgroundResource(R.drawable.lock_off);
			lockText.setTextColor(ContextCompat.getColor(context, R.color.main_bottom_btn_normal));
		}
	}
	
	private void setShareState(boolean isShare) {
		if (isShare) {
			shareLayout.setBackgroundResource(R.drawable.sns2_on);
			shareText.setTextColor(getResources().getColor( R.color.main_bottom_btn_press));
		} else {
			shareLayout.setBackgroundResource(R.drawable.sns2_off);
			shareText.setTextColor(getResources().getColor( R.color.main_bottom_btn_normal));
		}
	}
	
	private void setAppShareState(boolean isAppShare) {
		if (isAppShare) {
			appShareLayout.setBackgroundResource(R.drawable.sns3_on);
			appShareText.setTextColor(getResources().getColor( R.color.main_bottom_btn_press));
		} else {
			appShareLayout.setBackgroundResource(R.drawable.sns3_off);
			appShareText.setTextColor(getResources().getColor( R.color.main_bottom_btn_normal));
		}
	}
	
	private void setTrashState(boolean isTrash) {
		if (isTrash) {
			trashLayout.setBackgroundResource(R.drawable.tap_btn03_on);
			trashText.setTextColor(getResources().getColor( R.color.main_bottom_btn_press));
		} else {
			trashLayout.setBackgroundResource(R.drawable.tap_btn03_off);
			trashText.setTextColor(getResources().getColor( R.color.main_bottom_btn_normal));
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu depends on CONTENTS_CONTROL_CODE from the launch intent extras.
		UiUtils.prepareMenu(menu, context, getIntent().getExtras().getString("CONTENTS_CONTROL_CODE"));
		return super.onCreateOptionsMenu(menu);
	}

	/** 메뉴 아이템 선택 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		UiUtils.onMenuItemSelected(context, item);
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Checks run in a fixed order. A CODE 999 method asks the server with type "003". A paid or
	 * expired result broadcasts its dialog without a request. The LGUIF system id with a "004"
	 * method goes straight to pay_possible. Anything else asks the server with type "002".
	 */
	private void requestPayment() {
		if (isUnavailable(payType)) {
			String code = typeCode003;
			// CODE 999 항목이 있을 때
			requestStoreFlag(code);
			return;
		}
		
		// 결제 완료 내역 있을 때
		if(payResult != null && payResult.equals("Y")){
			Intent intent = new Intent("pay_impossible");
			sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
			return;
		}
		
		// 결제 기한 만료시
		if(payResult != null && payResult.equals("E")){
			Intent intent = new Intent("pay_expired");
			sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
			return;
		}
				
		if (systemId.equals(lguifSystemId) && hasJsonCode(payType, typeCode004)) {
			Intent intent = new Intent("pay_possible");
			sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
			return;
		}

		requestStoreFlag(typeCode002);
	}
	
	// 결제 수단 목록에 해당 코드가 있는지 여부
	private boolean hasJsonCode(String jsonArrays, String codeValue) {
		try {
			JSONArray payArrays = new JSONArray(jsonArrays);
			final int length = payArrays.length();
			for (int i = 0; i < length; i++) {
				String value = payArrays.getString(i).toString();
				JSONObject obj = new JSONObject(value);
				if (obj.has("CODE") && codeValue.equals(obj.getString("CODE"))) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	// 결제 화면 호출 (ARS인 경우 전화 걸기)
	@SuppressWarnings("deprecation")
	private void startPayment(String contentsSeqno, String serviceSeqno, final String billSeqno, String receiptAmount, String familyAmount, String regularAmount, String availablePeriod, String systemId, String buttonType, 
			final String payType, final String goodsName, final String arsNo, String memberName) {
		if (payType.equals("ARS")) {
			String telURL = "tel:" + arsNo;
			Intent payIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(telURL));
			startActivity(payIntent);
			return;
		}
		
		byte[] tmpKey = Crypto.getInstance(context).generateTmpKey();
		if (!SystemUtil.isNetworkAvailable(context)) {
			sendBroadcast(new Intent("response_network_error"), "my.wellevel.mpost.PERMISSION");
			return;
		} else {
			String publicKey = Crypto.getInstance(context).getPublicKey();
			if (DataUtil.isEmpty(publicKey)) {
				if (!isDeviceSecure()) {
					sendBroadcast(new Intent("response_server_error"), "my.wellevel.mpost.PERMISSION");
					return;
				}
			}
		}

		// A server-supplied amount replaces the stored receipt amount. Example: receipt "50000"
		// with a server amount of "30000" sends "30000".
		String encRegularAmount = receiptAmount;
		if(!payAmount.equals("")) {
			encRegularAmount = payAmount;
		}
		
		String encTmpKey = Crypto.getInstance(context).encrytByPublicKey(tmpKey);
		String version = CommonGlobal.getAppVersionName(BillContentsActivity.this);
		String encodeValue = SystemUtil.getPhoneNumber(this) + ":" + contentsSeqno + ":" + serviceSeqno + ":" + billSeqno + ":" + encRegularAmount + ":" + familyAmount + ":" + regularAmount + ":" + availablePeriod + ":"
				+ systemId + ":" + buttonType + ":" + payType + ":" + goodsName + ":" + memberName + ":001" + ":" + version;
		String encryptValue = Crypto.getInstance(this).encryptByKey(encodeValue, tmpKey);
		String paramStr = String.format("DEVICE_KEY=%s&DD=%s", encTmpKey, encryptValue);
		String payUrl = "";

		PreferenceStore pstore = PreferenceStore.getInstance(BillContentsActivity.this);
		boolean mode = ResourcePaths.productionMode;
		String domain = pstore.getServerDomain(mode);
		String resPath = "/MPost/mpay/requestMPostMPay.webs";
		payUrl = String.format("https://%s%s?%s", domain, resPath, paramStr);

		Intent intent = new Intent(BillContentsActivity.this, BillPayActivity.class);

		intent.putExtra("payUrl", payUrl);
		intent.putExtra("title", contentsTitle);
		intent.putExtra("payType", payType);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
		overridePendingTransition(R.anim.translate_up_activity, R.anim.translate_up_out_activity);

		pstore.setPayUrl(payUrl);
		pstore.setPayTitle(contentsTitle);
		pstore.setPayType(payType);
		
	}
	
	/**
	 * Returns each element's VALUE in array order, or null when payValues is not a JSON array.
	 * Elements without VALUE leave a null slot, and a bad element stops the loop, leaving the rest
	 * null.
	 */
	private String[] parsePayValues(String payValues) {
		JSONArray payArrays;
		int length;
		String[] items;
		int i;

		String value;
		JSONObject obj;
		try {
			payArrays = new JSONArray(payValues);
			length = payArrays.length();
			items = new String[length];
			i = 0;
		} catch (Exception e) {
			return null;
		}
		while (i < length) {
			try {
				value = payArrays.getString(i).toString();
				obj = new JSONObject(value);
				if (obj.has("VALUE")) {
					items[i] = obj.getString("VALUE");
				}
				i++;
			} catch (Exception e) {
				break;
			}
		}
		return items;
	}

	/**
	 * This getter and the two below pick the element at position and read CODE, FAMOUNT or AMOUNT
	 * from it. An index out of range, a missing key or bad JSON yields "".
	 */
	private String getPayCodeAt(int position, String payValues) {
		JSONArray payArrays;
		int length;

		String value;
		String code = "";
		JSONObject obj;
		try {
			payArrays = new JSONArray(payValues);
			length = payArrays.length();
			for (int i = 0; i < length; i++) {
				if (i == position) {
					value = payArrays.getString(i).toString();
					obj = new JSONObject(value);
					if (obj.has("CODE")) code = obj.getString("CODE");
				}
			}
		} catch (JSONException e) {
		}
		return code;
	}

	private String getPayFamountAt(int position, String payValues) {
		JSONArray payArrays;
		int length;

		String value;
		String code = "";
		JSONObject obj;
		try {
			payArrays = new JSONArray(payValues);
			length = payArrays.length();
			for (int i = 0; i < length; i++) {
				if (i == position) {
					value = payArrays.getString(i).toString();
					obj = new JSONObject(value);
					if (obj.has("FAMOUNT")) code = obj.getString("FAMOUNT");
				}
			}
		} catch (JSONException e) {
		}
		return code;
	}

	private String getPayAmountAt(int position, String payValues) {
		JSONArray payArrays;
		int length;

		String value;
		String code = "";
		JSONObject obj;
		try {
			payArrays = new JSONArray(payValues);
			length = payArrays.length();
			for (int i = 0; i < length; i++) {
				if (i == position) {
					value = payArrays.getString(i).toString();
					obj = new JSONObject(value);
					if (obj.has("AMOUNT")) code = obj.getString("AMOUNT");
				}
			}
		} catch (JSONException e) {
		}
		return code;
	}
	
	/**
	 * payInfo is reset first, so a bill with no row ends with the pay area hidden. With several
	 * rows, the last one wins. The JSON fields are cleared before parsing, so keys missing from
	 * this bill's JSON never keep a previous bill's values. A parse failure empties payInfo, which
	 * hides the pay button and skips the store-flag check.
	 */
	private void loadContentInfo(String contentsSeqno) {
		payInfo = "";
		database = DatabaseOpenHelper.getInstance(this).getWritableDatabase();
		String query = SQLQueryManager.getContentsPayInfoQuery(contentsSeqno);
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			payInfo = cursor.getString(cursor.getColumnIndex("CONTENTS_PAY_INFO"));
			payResult = cursor.getString(cursor.getColumnIndex("CONTENTS_PAY_RESULT"));
			receiptAmount = cursor.getString(cursor.getColumnIndex("BILL_RECEIPT_AMOUNT"));
			memberName = cursor.getString(cursor.getColumnIndex("MEMBER_NAME"));
			cursor.moveToNext();
		}
		cursor.close();
		database.close();
		database = null;

		if (payInfo != null && !payInfo.equals("")) {
			try {
				availablePeriod = "";
				arsNo = "";
				billSeqno = "";
				systemId = "";
				goodsName = "";
				buttonType = "";
				payType = "";
				JSONObject jsonObj = new JSONObject(payInfo);
				if (jsonObj.has("BILL_AVAILABLE_PERIOD"))
					availablePeriod = jsonObj.getString("BILL_AVAILABLE_PERIOD");
				if (jsonObj.has("ARS_NO")) arsNo = jsonObj.getString("ARS_NO");
				if (jsonObj.has("BILL_SEQNO")) billSeqno = jsonObj.getString("BILL_SEQNO");
				if (jsonObj.has("SYSTEM_ID")) systemId = jsonObj.getString("SYSTEM_ID");
				if (jsonObj.has("GOODS_NAME")) goodsName = jsonObj.getString("GOODS_NAME");
				if (jsonObj.has("BUTTON_TYPE")) buttonType = jsonObj.getString("BUTTON_TYPE");
				if (jsonObj.has("PAY_TYPE")) payType = jsonObj.getString("PAY_TYPE");
			} catch (Exception e) {
				payInfo = "";
			}
		} else {
			payInfo = "";
		}
	}
	
	/**
	 * Resets the three return fields, then fills them from the last matching row; no row leaves
	 * them empty, which makes isReturnAllowed false.
	 */
	private void loadReturnInfo(String contentsSeqno) {
		returnLimitDate = "";
		contentsViewDate = "";
		returnMemberName = "";
		
		database = DatabaseOpenHelper.getInstance(this).getWritableDatabase();
		String query = SQLQueryManager.getContentsReturnInfoQuery(contentsSeqno);
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			returnLimitDate = cursor.getString(cursor.getColumnIndex("RETURN_LIMIT_DATE"));
			contentsViewDate = cursor.getString(cursor.getColumnIndex("CONTENTS_VIEW_DATE"));
			returnMemberName = cursor.getString(cursor.getColumnIndex("MEMBER_NAME"));
			cursor.moveToNext();
		}
		cursor.close();
		database.close();
		database = null;
	}
	
	// 결제 수단 목록에 CODE 999 항목이 있는지 여부
	private boolean isUnavailable(String payInfoJson) {
		boolean state = false;
		try {
			JSONArray payArrays;
			int length;
			String value;
			JSONObject obj;
			payArrays = new JSONArray(payInfoJson);
			length = payArrays.length();
			for (int i = 0; i < length; i++) {
				value = payArrays.getString(i).toString();
				obj = new JSONObject(value);
				if (obj.has("CODE") && "999".equals(obj.getString("CODE"))) {
					state = true;
					break;
				}
			}
		} catch (Exception e) {
			state = false;
		}
		return state;
	}
	
	// 미열람 상태이고 반송 기한이 지나지 않았을 경우
	private boolean isReturnAllowed() {
		if ((contentsViewDate != null) && (!(contentsViewDate.equals("")))) return false;
		if ((returnLimitDate == null) || (returnLimitDate.equals(""))) return false;

		if (returnLimitDate.length() != 8) return false;
		boolean state = false;
		final String dateFormat = "yyyyMMdd";
		SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.KOREA);
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		String formated = format.format(date);
		try {
			int today = Integer.parseInt(formated);
			int limit = Integer.parseInt(returnLimitDate);
			if (today <= limit) state = true;
		} catch (Exception e) {
		}
		return state;
	}
	
	/**
	 * Fetches the server public key. Any exception counts as failure.
	 */
	private boolean isDeviceSecure() {
		boolean response = false;
		try {
			response = ServerRequests.fetchPublicKey(context);
		} catch (Exception e) {
			response = false;
		}

		return response;
	}
	
	/**
	 * Appends "seq=timestamp" to an '&'-joined list in preferences. Example: "A=t1" becomes
	 * "A=t1&B=t2".
	 */
	private void appendViewHistory(String seqno) {
		PreferenceStore pstore = PreferenceStore.getInstance(context);
		String valueString = pstore.getContentsReadableResponse();
		String appendValue = seqno + "=" + DataUtil.currentTimestamp();
		if (!DataUtil.isEmpty(valueString)) {
			valueString += "&" + appendValue;
		} else {
			valueString = appendValue;
		}
		pstore.setContentsReadableResponse(valueString);
	}
	
	/** 읽음 표시 */
	private void markRead() {
		// Already-read bills skip everything here. When the update changes a row, the unread count
		// drops, the position is recorded for the caller, and the unread list's total shrinks,
		// which the prev button relies on. The badge is then updated. View history and the read
		// report run for any bill that was unread.
		if (readFlag.equals("Y")) return;
		database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("READ_FLAG", "Y");
		final String where = "_id= ?";
		String[] selection = new String[] { contentsRowId };
		int response = database.update("TB_CONTENTS", values, where, selection);
		if (response > 0) {
			newCount--;
			readPositions.add(new Integer(position));
			DataUtil.cancelContentsBySeq(database, contentsSeqno, DataUtil.currentTimestamp());
			if(newMessageFlag){
				totalCount--;
			}
			
			SQLiteDatabase badgeDatabase = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
			String badgeQuery = SQLQueryManager.setBadgeYnBySeqnoQuery(contentsSeqno);
			badgeDatabase.execSQL(badgeQuery);
			badgeDatabase.close();
			
			new BadgeCounter(context).sendBadgeCount();
		}
		appendViewHistory(contentsSeqno);
		new ReadResponseTask().execute(new ReadResponseTask.ReadResponseParams[] { new ReadResponseTask.ReadResponseParams(context) });
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 0 is the contacts request. The permission is checked again rather than
		// reading grantResults, and the picker opens only when it is granted.
		if(requestCode == 0) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Explains why contacts are needed before the system prompt appears. The system request is
	 * sent only after the user confirms.
	 */
	private void requestContactPermission() {
		DialogHelper dialog = new DialogHelper(this);
		dialog.setContentText(R.string.permission_contacts_bill_share);
		dialog.setConfirmButton("", new ResultCallback() {

			@Override
			public void onResult(String input) {
				ActivityCompat.requestPermissions(BillContentsActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 0);
			}
		});

		dialog.show();
	}
}
