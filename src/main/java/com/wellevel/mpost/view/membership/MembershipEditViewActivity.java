/*
 * Lets the user add a new membership card or edit an existing one, then stores it in the local
 * SQLite database together with a scaled PNG copy of the card image. Card details arrive as Intent
 * extras in onCreate, are copied into fields and shown by initViews. The type list returns the
 * same extras to onActivityResult, which reloads them the same way. The add button checks four
 * inputs, asks for confirmation, writes the image file, runs an insert or an update query
 * depending on updateFlag, and returns RESULT_OK with an Intent for the caller. A barcode scan
 * fills the number field; on Android 6.0 and later it first needs the camera permission.
 */
package com.wellevel.mpost.view.membership;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;

import java.io.FileOutputStream;

public class MembershipEditViewActivity extends Activity  {
	private final String className = getClass().getName();
	
	private final int flags = 0;
	
	// 편집창 표시 유형 추가/수정
	private String updateFlag;
	
	private Context context;	
	private SQLiteDatabase database;
	
	// 멤버십 정보 관련
	private Intent intent;	
	/**
	 * Row key used by the update query and passed back to the card view; add mode does not use it
	 * when saving.
	 */
	private String cardId;
	private String cardCode;
	private String typeCode; 
	private String cardName;
	private String cardNumber;
	/**
	 * Holds either the date from the extras or, when that extra is empty, the literal text of an
	 * SQLite STRFTIME expression; either form goes unchanged to the query builders and the result
	 * Intent.
	 */
	private String useDate;
	private String userName;
	private String memo;
	
	/**
	 * Type code of the list that opened this screen; after a successful add it goes back to the
	 * main list as TYPE_CODE.
	 */
	private String listTypeCode;
	/**
	 * Source image for the saved file; it is set in onCreate and onActivityResult before any save
	 * can run.
	 */
	private Bitmap cardBitmap;
	
	// 컨테이너 값
	private String editedCardName;
	/**
	 * Snapshots of the four text fields, taken in initViews and taken again after a successful
	 * update so the card view gets the saved values.
	 */
	private String editedCardNumber;
	private String editedUserName;
	private String editedMemo;	

	// 리스트 뷰 호출
	private Intent resultIntent = null;

	// 헤더 표시 변수
	private TextView titleView;
	private Button backButton;
	
	// 컨텐츠 표시
	private EditText nameEdit;
	private EditText numberEdit;
	private EditText userEdit;
	private EditText memoEdit;
	private Button typeButton;
	private Button addButton;
	
	// 카드 이미지 표시
	private ImageView cardImageView;
	
	// 타입 리스트에서 삭제 버튼 표시 변수
	private boolean delButtonVisible;
	
	// 멤버십 서비스정보 관련
	private String b2bServiceNo;
	/**
	 * This screen does not edit b2bServiceNo or mainYn; they are only passed on to the card view
	 * after an edit, and onActivityResult does not reload them.
	 */
	private String mainYn;
	/**
	 * Copies every card extra into fields, builds the views, then sets the card image as the
	 * ImageView background.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.membership_edit_view);		
		this.context = this;
		
		intent = getIntent();
				
		delButtonVisible = intent.getBooleanExtra("DEL_BTN_IS_VISIBLE", false);
		
		updateFlag = CommonGlobal.nullToEmpty(intent.getStringExtra("UPDATE_FLAG"));
				
		cardId = CommonGlobal.nullToEmpty(intent.getStringExtra("_ID"));
		typeCode = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_TYPE_CODE"));
		cardCode = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_CARD_CODE"));
		cardName = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_CARD_NAME"));		
		cardNumber = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_CARD_NUMBERS"));
		userName = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_USER_NAME"));
		memo = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_MEMO"));
		byte[] imgArray = intent.getByteArrayExtra("Img");
		useDate = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_USE_DATE"));
		// A missing or empty use date becomes the STRFTIME expression text, so later code always
		// has a non-empty value to pass on.
		useDate = ("".equals(useDate) ? "STRFTIME('%Y%m%d%H%M%S','NOW')" : useDate);
				
		listTypeCode = CommonGlobal.nullToEmpty(intent.getStringExtra("TYPE_CODE"));
		
		b2bServiceNo = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_B2B_SERVICE_NO"));
		mainYn = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_MAIN_YN"));
		
		// Must run before the image code below, because cardImageView is only assigned inside
		// initViews.
		initViews();
		
		// With no "Img" bytes, the bundled sample card image is used, so cardBitmap is never left
		// unset at this point.
		if(imgArray !=null){
			cardBitmap = BitmapFactory.decodeByteArray(imgArray, 0, imgArray.length);
		}else{
			cardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_card_sample);
		}
		
		
		BitmapDrawable drawable = new BitmapDrawable(this.getResources(), cardBitmap);		
		// 버전을 체크해서 15버전 이하일 경우 커스텀 버전을 실행 할 수 있도록 코딩한다.
		// setBackgroundDrawable -> Deprecated 되었기 때문임
		// 때문에 16이상이면 setBackground를 실행해야 함
		
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
			cardImageView.setBackground(drawable);	
		}else{
			cardImageView.setBackgroundDrawable(drawable);
		}

		
	}
	
	/**
	 * Request codes 10 (add) and 20 (edit) come from the type list started by the type button, and
	 * both are handled the same way. Any result other than RESULT_OK is ignored, so cancelling the
	 * type list leaves the form unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 10 || requestCode == 20) {
				context = this;				
				delButtonVisible  = data.getBooleanExtra("DEL_BTN_IS_VISIBLE", false);
				// All card state is replaced by the returned extras. In initViews the name field
				// keeps its current text unless it is empty, while the number, user and memo
				// fields are overwritten with the returned values.
				updateFlag = CommonGlobal.nullToEmpty(data.getStringExtra("UPDATE_FLAG"));
				
				cardId = CommonGlobal.nullToEmpty(data.getStringExtra("_ID"));
				typeCode = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_TYPE_CODE"));
				cardCode = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_CARD_CODE"));
				cardName = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_CARD_NAME"));
				cardNumber = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_CARD_NUMBERS"));
				userName = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_USER_NAME"));
				memo = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_MEMO"));
				byte[] imgArray = data.getByteArrayExtra("Img");				
				useDate = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_USE_DATE"));
				useDate = ("".equals(useDate) ? "STRFTIME('%Y%m%d%H%M%S','NOW')" : useDate);
				
				listTypeCode = CommonGlobal.nullToEmpty(data.getStringExtra("TYPE_CODE"));
				initViews();				
				
				if(imgArray != null) {
					cardBitmap = BitmapFactory.decodeByteArray(imgArray, 0, imgArray.length);
				}else{
					cardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_card_sample);
				}				
				
				BitmapDrawable drawable = new BitmapDrawable(this.getResources(), cardBitmap);

				// 버전을 체크해서 15버전 이하일 경우 커스텀 버전을 실행 할 수 있도록 코딩한다.
				// setBackgroundDrawable -> Deprecated 되었기 때문임
				// 때문에 16이상이면 setBackground를 실행해야 함
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
					cardImageView.setBackground(drawable);	
				}else{
					cardImageView.setBackgroundDrawable(drawable);
				}
				
			}else if (requestCode == IntentIntegrator.REQUEST_CODE) {
				// 스캔 결과값을 edittext에 셋팅
				IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                // The scanned barcode contents replace whatever is in the number field.
                numberEdit.setText(result.getContents());
			}
		}
	}

	/**
	 * Finds the views again, fills the form from the card fields, and attaches the shared click
	 * listener. It runs on creation and after every return from the type list. The title is always
	 * set to the add string, in edit mode too.
	 */
	public void initViews() {
		
		titleView = (TextView) findViewById(R.id.common_mem_header_title);
		cardImageView = (ImageView) findViewById(R.id.imageView1);
		backButton = (Button) findViewById(R.id.btn_mem_header_uplvl);
		
		nameEdit = (EditText) findViewById(R.id.et_name);
		numberEdit = (EditText) findViewById(R.id.et_number);
		userEdit = (EditText) findViewById(R.id.et_user);
		memoEdit = (EditText) findViewById(R.id.et_memo);
		typeButton = (Button) findViewById(R.id.btn_type);
		addButton = (Button) findViewById(R.id.btn_add);
		
		titleView.setText(R.string.membership_add);
		backButton.setText(R.string.membership_back);
		
		// 카드 이름을 입력하지 않았을 경우는 전달받은 이름으로 자동 대체한다.
		if ("".equals(nameEdit.getText().toString()) || nameEdit.getText().toString().length() == 0) {
			nameEdit.setText(cardName);
		}
		
		// TYPE_CODE 가 1로 시작하는경우 타입 버튼 숨김
		if (typeCode.length() > 2) {
			// Only codes longer than two characters are checked. For example "101" hides the type
			// button, while "10" or "201" leave it shown. Nothing here makes the button visible
			// again, so once hidden it stays hidden while this screen lives.
			if (typeCode.substring(0,1).equals("1")) {
				typeButton.setVisibility(View.GONE);
			}
		}
		
		numberEdit.setText(cardNumber);
		// Passes a private option string to the input method; only keyboards that recognise it
		// switch to numeric input.
		numberEdit.setPrivateImeOptions("defaultInputmode=numeric");
		userEdit.setText(userName);
		memoEdit.setText(memo);
		
		editedCardName = nameEdit.getText().toString();
		editedCardNumber = numberEdit.getText().toString();
		editedUserName = userEdit.getText().toString();
		editedMemo = memoEdit.getText().toString();		
		
		typeButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Handles all three buttons by view id: back closes the screen, add validates and saves, and
	 * type opens the type list.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String message="";
			switch (v.getId()) {
			case R.id.btn_mem_header_uplvl:
					finish();
					break;					
					
			// 멤버십 카드 추가
			case R.id.btn_add:	
				
				// 멤버십 카드 수정/변경 Alert 메세지 다름.
				if (updateFlag.equals("Y")) {
					// The confirmation text is chosen before validation: edit mode ("Y") and add
					// mode each have their own message.
					message = context.getResources().getString(R.string.membership_add_confirm_type_msg_1);
				} else {
					message = context.getResources().getString(R.string.membership_add_confirm_type_msg);
				}
				Log.v("hoho2","추가"+typeCode);
				// Checks run in a fixed order: type, name, number, user. The first empty one shows
				// its message and returns without saving. The memo may be empty.
				if ( "".equals(typeCode) || (typeCode.length() == 0) ) {
					DialogHelper messageDialog = new DialogHelper(MembershipEditViewActivity.this);
					messageDialog.setContentText(R.string.membership_add_type_msg);
					messageDialog.setConfirmButton("", new ResultCallback() {
						@Override
						public void onResult(String result) {
							
						}
					});
					messageDialog.show();
					return;
				} else if ( "".equals(nameEdit.getText().toString()) || (nameEdit.getText().toString().length() == 0) ) {
					DialogHelper messageDialog = new DialogHelper(MembershipEditViewActivity.this);
					messageDialog.setContentText(R.string.membership_direct_add_card);
					messageDialog.setConfirmButton("", new ResultCallback() {
						@Override
						public void onResult(String result) {							
						}
					});
					messageDialog.show();
					return;
				} else if ( "".equals(numberEdit.getText().toString()) || (numberEdit.getText().toString().length() == 0) ) {
					DialogHelper messageDialog = new DialogHelper(MembershipEditViewActivity.this);
					messageDialog.setContentText(R.string.membership_direct_add_number);
					messageDialog.setConfirmButton("", new ResultCallback() {
						@Override
						public void onResult(String result) {
						}
					});
					messageDialog.show();
					return;
				} else if ( "".equals(userEdit.getText().toString()) || (userEdit.getText().toString().length() == 0) ) {
					DialogHelper messageDialog = new DialogHelper(MembershipEditViewActivity.this);
					messageDialog.setContentText(R.string.membership_add_user_msg);
					messageDialog.setConfirmButton("", new ResultCallback() {
						@Override
						public void onResult(String result) {
						}
					});
					messageDialog.show();
					return;
				} else {
					
					// Nothing is written until the user confirms. The cancel button only closes
					// the dialog.
					DialogHelper dialog = new DialogHelper(MembershipEditViewActivity.this);
					dialog.setContentText(message);
					dialog.setConfirmButton(R.string.membership_del_ok, new ResultCallback() {
						@Override
						public void onResult(String result) {
							
							String siFile = "";
							try {
								// Opens a writable database for this save through the shared
								// DatabaseOpenHelper instance.
								database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();       
								// 이미지 저장 부분					
								siFile = getFilesDir()+"/"+(nameEdit.getText().toString()+numberEdit.getText().toString()).replace("/", "_")+"cardimg.png";			
								Log.v("hoho","fila"+siFile);
								
								// The file name is the name followed by the number, with every "/"
								// turned into "_", then "cardimg.png" in the app files directory.
								// For name "A/B" and number "123" this gives "A_B123cardimg.png".
								// Two cards with the same name and number therefore write to the
								// same file.
								FileOutputStream out = new FileOutputStream(siFile);
								
			                    // 336x210 크기로 줄여서 저장
								Bitmap scaledBitmap = Bitmap.createScaledBitmap(cardBitmap, 336, 210, true);
			                    
			                    // The bitmap is stretched to exactly 336x210 whatever its original
			                    // shape, then written as PNG before the database row that points
			                    // to it is written.
			                    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
			                    out.close();
								
								// Edit mode updates the row found by cardId. Add mode inserts a
								// new row using cardCode instead. Both store the image path and
								// the use date.
								if(updateFlag.equals("Y")) {
									database.execSQL(SQLQueryManager.updateMembershipContentsQuery(cardId,typeCode, nameEdit.getText().toString(),numberEdit.getText().toString() , userEdit.getText().toString(), memoEdit.getText().toString(), siFile, useDate, "NOT"));								
								} else {			
									
									Log.v("hoho","카드 입력");
									database.execSQL(SQLQueryManager.insertMembershipCardFullQuery(typeCode, cardCode, nameEdit.getText().toString(), numberEdit.getText().toString() , userEdit.getText().toString(), memoEdit.getText().toString(), siFile, useDate, "NOT"));					
									// After an insert, the connection is closed and the field
									// cleared.
									database.close();
									database = null;
								}	
								
								
								
							} catch (Exception e) {
								// Any failure in the file or database steps is logged and stops
								// here, so no result is set and the screen stays open.
								Log.v("hoho","ddd"+e.toString());
								return;
							}
							
							// 카드 수정인 경우 카드 보기로 이동
							if (updateFlag.equals("Y")) {
								editedCardName = nameEdit.getText().toString();
								editedCardNumber = numberEdit.getText().toString();
								editedUserName = userEdit.getText().toString();
								editedMemo = memoEdit.getText().toString();
								
								resultIntent = new Intent(MembershipEditViewActivity.this, MembershipCardViewActivity.class);
								resultIntent.putExtra("_ID", cardId);
								resultIntent.putExtra("MEMBERSHIP_TYPE_CODE", typeCode);
								resultIntent.putExtra("MEMBERSHIP_CARD_CODE", cardCode);
								resultIntent.putExtra("MEMBERSHIP_CARD_NAME", editedCardName);
								resultIntent.putExtra("MEMBERSHIP_B2B_SERVICE_NO", b2bServiceNo);
								resultIntent.putExtra("MEMBERSHIP_CARD_NUMBERS", editedCardNumber);
								resultIntent.putExtra("MEMBERSHIP_MEMO", editedMemo);
								resultIntent.putExtra("MEMBERSHIP_USER_NAME", editedUserName);
								resultIntent.putExtra("MEMBERSHIP_USE_DATE", useDate);
								resultIntent.putExtra("MEMBERSHIP_CARD_IMG", siFile);
								resultIntent.putExtra("MEMBERSHIP_MAIN_YN", mainYn);
							} else {
								resultIntent = new Intent(MembershipEditViewActivity.this, MembershipMainActivity.class);
								resultIntent.putExtra("TYPE_CODE", listTypeCode);
							}
							
							// The caller gets resultIntent as result data; the target class in it
							// only selects the component and starts nothing here.
							setResult(Activity.RESULT_OK, resultIntent);
							finish();							
						}
					});
					
					dialog.setCancelButton(R.string.membership_del_cancel, new ResultCallback() {
						@Override
						public void onResult(String result) {
							// 취소 버튼 선택 시
						}
					});
					
					dialog.show();
				}				
				break;
			// 멤버십 카드 타입 클릭
			case R.id.btn_type:
				
				// Sends the current form contents to the type list so they come back unchanged
				// with the chosen type. Request code 10 marks add mode and 20 marks edit mode.
				resultIntent = new Intent(MembershipEditViewActivity.this, MembershipTypeListViewActivity.class);
				resultIntent.putExtra("EDIT_BTN_IS_VISIBLE", false);
				resultIntent.putExtra("UPDATE_FLAG", updateFlag);
				resultIntent.putExtra("DEL_BTN_IS_VISIBLE", delButtonVisible);
				
				resultIntent.putExtra("_ID", cardId);
				resultIntent.putExtra("MEMBERSHIP_TYPE_CODE", typeCode);
				resultIntent.putExtra("MEMBERSHIP_CARD_CODE", cardCode);
				resultIntent.putExtra("MEMBERSHIP_CARD_NAME", nameEdit.getText().toString());
				resultIntent.putExtra("MEMBERSHIP_CARD_NUMBERS", numberEdit.getText().toString());
				resultIntent.putExtra("MEMBERSHIP_USER_NAME", userEdit.getText().toString());
				resultIntent.putExtra("MEMBERSHIP_MEMO", memoEdit.getText().toString());				
				
				if (!updateFlag.equals("Y")) {
					startActivityForResult(resultIntent, 10);
				} else {
					startActivityForResult(resultIntent, 20);
				}
								
				break;
				
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Analytics start and stop reporting are paired with the activity's visible lifetime.
	 */
	@Override
	public void onStart() {
		super.onStart();				
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Back finishes the screen with no result; the key is still passed on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	//------------------------------------------------ Barcode 처리
	public void startScan(View view) {
		// Android M 이상에서는 권한 설정을 별도로 해주어야 한다.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
			// Without the permission no scan starts here. It starts from
			// onRequestPermissionsResult once access is granted.
			requestCameraPermission();
		} else {
			// The scanner result returns to onActivityResult under IntentIntegrator.REQUEST_CODE.
			new IntentIntegrator(this).initiateScan();
		}
	}

	/**
	 * Shows an explanation first; the system permission prompt appears only after the user
	 * confirms. Request code 0 must match the check in onRequestPermissionsResult.
	 */
	private void requestCameraPermission() {
		DialogHelper dialog = new DialogHelper(this);
		dialog.setContentText(R.string.permission_camera_membership_barcode);

		dialog.setConfirmButton("", new ResultCallback() {
			@Override
			public void onResult(String result) {

				ActivityCompat.requestPermissions(MembershipEditViewActivity.this,
						new String[]{Manifest.permission.CAMERA},
						0);
			}
		});
		dialog.show();
	}

	/**
	 * Checks the current permission state instead of grantResults. A denial does nothing, and the
	 * user must press scan again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 0) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				new IntentIntegrator(this).initiateScan();
			}
		}
	}
}
