/*
 * Shows one stored membership card. It reads the card's fields from the launching Intent and
 * renders its title, image, barcode, user name and memo, with buttons to edit, go back, toggle the
 * favourite flag and edit the memo. onCreate and onActivityResult fill the same fields from an
 * Intent and then call initViews, which rebuilds the screen from those fields, so the fields must
 * be set before initViews runs. A single click listener dispatches by view id; its favourite and
 * memo branches open the writable database, run SQL built by SQLQueryManager, then close the
 * database and clear the field. showMemo builds the memo dialog whose close button that listener
 * handles.
 */
package com.wellevel.mpost.view.membership;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.view.widget.BarcodeView;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 멤버십 카드상세화면 Activity
 */
public class MembershipCardViewActivity extends Activity {

	/**
	 * Log tag used by every Logger call here, built from the runtime class name.
	 */
	private final String logTag = "MPost : " + this.getClass().getName();

	private TextView	titleView;
	private Button		levelUpButton;
	private Context	context;
	private Intent		intent;

	private TextView	userNameView;
	private TextView	memoText;

    private TextView	memoTitleView;

    private LinearLayout bottomLayout;
	private LinearLayout bottomLayout1;
	private LinearLayout bottomLayout2;
	private Button		editButton;
	private Button		mainButton;

	private ImageView	cardImage;
	private BarcodeView		barcodeView;
	/**
	 * Database row id kept as a string; the favourite and memo branches pass it through
	 * Integer.parseInt, so there it must hold a decimal integer.
	 */
	private String		rowId;
	private String		membershipTypeCode;
	private String		cardName;
	private String		cardCode;
	private String		cardKey;
	private String		cardNumbers;
	private String		userName;
	private String		memo;
	private String		b2bServiceNo;
	private String		imagePath;
	private String		useDate;
	private String		cardTypeCode;
	/**
	 * "Y" marks the card as a favourite and any other value counts as not a favourite; the click
	 * listener updates it after each toggle so the next click takes the opposite branch.
	 */
	private String		mainYn;
	private Button		editButton2;
	/**
	 * Copy of mainYn taken in onCreate; onActivityResult does not refresh it.
	 */
	private String		initialMainYn;

	private AlertDialog	memoDialog;
	private Button		memoCloseButton;

	/**
	 * Opened only inside the click branches that touch the database, then closed and set to null
	 * at the end of those branches.
	 */
	private SQLiteDatabase	database;

	private WebView webView = null;
	
	/**
	 * <p>
	 * 멤버십 카드 상세화면 Activity Method Override method
	 * </p>
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.membership_card_view);
		context = this;

		intent = getIntent();

		// Each extra goes through CommonGlobal.nullToEmpty before it is stored; onActivityResult
		// applies the same handling to the edit screen's result.
		rowId = CommonGlobal.nullToEmpty(intent.getStringExtra("_ID"));
		membershipTypeCode = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_TYPE_CODE"));
		cardName = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_CARD_NAME"));
		cardCode = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_CARD_CODE"));
		cardNumbers = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_CARD_NUMBERS"));
		userName = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_USER_NAME"));
		memo = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_MEMO"));
		b2bServiceNo = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_B2B_SERVICE_NO"));
		imagePath = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_CARD_IMG"));
		useDate = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_USE_DATE"));
		cardTypeCode = CommonGlobal.nullToEmpty(intent.getStringExtra("TYPE_CODE"));
		mainYn = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_MAIN_YN"));
		initialMainYn = mainYn;
		Logger.log(logTag, " [Type Code] =======> " + cardTypeCode);
		// Key composed from type and card code; for example, type code "A" and card code "12" give
		// "card_A_12".
		cardKey = "card_" + membershipTypeCode + "_" + cardCode;

		initViews();

	}

	/**
	 * Maps the default display's height in pixels to the scale value given to the barcode view.
	 * For example, 2560 gives 7, 1280 gives 6, 900 gives 1 and 720 gives 2; the density is read
	 * but only the height decides the result.
	 */
	private int getDisplayTier() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayDensity= metrics.densityDpi;
        
        WindowManager windowmanager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowmanager.getDefaultDisplay();
        Point size = new Point();
        defaultDisplay.getSize(size);
        int sHeight= size.y;        

        Logger.log(logTag + " - isDisplay()", " =======> " + sHeight); 

		// Tier by screen height
		if(sHeight >= 1920) return 7;
		if(sHeight >= 1024 && sHeight < 1920) return 6;
		if(sHeight >= 800 && sHeight < 1024) return 1;
		// Any height below 800, including zero, falls through to this value.
		return 2;
	}

	/**
	 * <p>
	 * 화면 초기화 Method
	 * </p>
	 */
	public void initViews() {
		// View 생성
		titleView = (TextView) findViewById(R.id.common_mem_header_title);
		bottomLayout = (LinearLayout) findViewById(R.id.contents_view_body_bottom);
		bottomLayout1 = (LinearLayout) findViewById(R.id.contents_view_body_bottom1);
		bottomLayout2 = (LinearLayout) findViewById(R.id.contents_view_body_bottom2);
		levelUpButton = (Button) findViewById(R.id.btn_mem_header_uplvl);
		editButton = (Button) findViewById(R.id.btn_header_edit);
		editButton2 = (Button) findViewById(R.id.btn_header_edit);
		cardImage = (ImageView) findViewById(R.id.card_img);
		barcodeView = (BarcodeView) findViewById(R.id.barcode_img);
		userNameView = (TextView) findViewById(R.id.et_card_user);
		memoText = (TextView) findViewById(R.id.memo_text);

		// 즐겨찾기 카드 등록하기
		mainButton = (Button) findViewById(R.id.btn_sel_main);
		mainButton.setOnClickListener(clickListener);
		// The button label reflects the current favourite state: "Y" offers cancelling, anything
		// else offers setting.
		if(mainYn.equals("Y")){
			mainButton.setText(R.string.membership_card_main_cancel);
		} else {
			mainButton.setText(R.string.membership_card_main_set);
		}

		// Long names are cut for the header; for a 10-character name, only its first 8 characters
		// are shown, followed by "...".
		if (cardName.length() > 8) {
			titleView.setText(cardName.substring(0, 8)+"...");
		} else {
			titleView.setText(cardName);
		}

		// The image is decoded only if the file exists, and any exception is swallowed, so a bad
		// or missing file leaves the card image unset instead of stopping the screen.
		if (imagePath != null) {
			try {
				String path = imagePath;
				File imgFile = new File(path);
				if (imgFile.exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(path);
					cardImage.setImageBitmap(myBitmap);
				}
			} catch (Exception e) {
				;
			}

		}

		// Display 크기 별 Tier 전달
		barcodeView.setScale(getDisplayTier());
		barcodeView.setCode(cardNumbers);
		userNameView.setText(userName);
		memoText.setText(memo);
		// Only when b2bServiceNo equals "NOT" does the edit button show the edit label and get the
		// listener. In the other branch, both fields point at the same view, so the button ends up
		// GONE with no listener.
		if ("NOT".equals(b2bServiceNo)) {
			editButton.setVisibility(View.VISIBLE);

			editButton.setText(R.string.common_edit);
			editButton.setOnClickListener(clickListener);
		} else {
			editButton2.setVisibility(View.VISIBLE);
			editButton2.setOnClickListener(clickListener);
			editButton.setVisibility(View.GONE);
			editButton2.setOnClickListener(null);
		}

		levelUpButton.setText(R.string.membership_back);
		levelUpButton.setOnClickListener(clickListener);

		// Only the first bottom layout is shown on this screen; the other two are hidden each time
		// the views are rebuilt.
		bottomLayout.setVisibility(View.VISIBLE);
		bottomLayout1.setVisibility(View.GONE);
		bottomLayout2.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 20 matches the edit screen launch below. Its result data replaces every
		// card field and the screen is rebuilt with initViews; a cancelled result changes nothing.
		if (resultCode == RESULT_OK && requestCode == 20) {
			context = this;

			rowId = CommonGlobal.nullToEmpty(data.getStringExtra("_ID"));
			membershipTypeCode = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_TYPE_CODE"));
			cardName = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_CARD_NAME"));
			cardCode = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_CARD_CODE"));
			cardNumbers = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_CARD_NUMBERS"));
			userName = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_USER_NAME"));
			memo = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_MEMO"));
			b2bServiceNo = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_B2B_SERVICE_NO"));
			imagePath = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_CARD_IMG"));
			useDate = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_USE_DATE"));
			cardTypeCode = CommonGlobal.nullToEmpty(data.getStringExtra("TYPE_CODE"));
			mainYn = CommonGlobal.nullToEmpty(data.getStringExtra("MEMBERSHIP_MAIN_YN"));
			Logger.log(logTag, " [Type Code] =======> " + cardTypeCode);
			cardKey = "card_" + membershipTypeCode + "_" + cardCode;

			initViews();
		}
	}

	/**
	 * <p>
	 * 각종 버튼들의 Click Listener
	 * </p>
	 */
	View.OnClickListener	clickListener	= new View.OnClickListener() {
		// Shared across clicks and reassigned each time the edit branch runs.
		Intent	intent	= null;

		@Override
		public void onClick(View btn) {
			switch (btn.getId()) {
				case R.id.btn_header_edit:
					// Opens the edit screen in update mode with the delete button hidden, passing
					// the current field values.
					intent = new Intent(MembershipCardViewActivity.this, MembershipEditViewActivity.class);
					intent.putExtra("DEL_BTN_IS_VISIBLE", false);
					intent.putExtra("_ID", rowId);
					intent.putExtra("UPDATE_FLAG", "Y");
					intent.putExtra("MEMBERSHIP_TYPE_CODE", membershipTypeCode);
					intent.putExtra("MEMBERSHIP_CARD_CODE", cardCode);
					intent.putExtra("MEMBERSHIP_CARD_NAME", cardName);
					intent.putExtra("MEMBERSHIP_CARD_NUMBERS", cardNumbers);
					intent.putExtra("MEMBERSHIP_USER_NAME", userName);
					intent.putExtra("MEMBERSHIP_MEMO", memo);
					intent.putExtra("MEMBERSHIP_B2B_SERVICE_NO", b2bServiceNo);
					intent.putExtra("MEMBERSHIP_USE_DATE", useDate);
					intent.putExtra("TYPE_CODE", cardTypeCode);

					// If the image file decodes, it is re-encoded as PNG bytes under "Img". PNG is
					// lossless, so the quality value 70 has no effect.
					Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					if (bitmap != null) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 70, os);
						byte[] image = os.toByteArray();

						intent.putExtra("Img", image);
					}
					startActivityForResult(intent, 20);
					break;
				case R.id.btn_mem_header_uplvl:
					// 뒤로 가기
					MembershipCardViewActivity.this.finish();

					break;
				case R.id.btn_sel_main:
					// Toggles the favourite flag for this row and then updates the label and
					// mainYn so they match the database.
					database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

					if(mainYn.equals("Y")){
						database.execSQL(SQLQueryManager.updateMembershipMainYnQuery(Integer.parseInt(rowId), "N"));
						Cursor cursor = database.rawQuery(SQLQueryManager.selectMembershipMemoQuery(
							membershipTypeCode,
							cardCode,
							cardNumbers
						), null);
						cursor.moveToFirst();
						cursor.close();
						mainButton.setText(R.string.membership_card_main_set);
						mainYn = "N";
					} else {
						String result = "";
						// Counts the cards already marked as favourites; the loop keeps the first
						// column of the last row read.
						String selectMainQuery = SQLQueryManager.countMainMembershipQuery();

						Cursor numberCursor = database.rawQuery(selectMainQuery, null);
						while (numberCursor.moveToNext()) {
							result = Integer.toString(numberCursor.getInt(0));
						}
						numberCursor.close();

						// With two or more favourites already stored, the user only sees a message
						// and the method returns before the row is updated. For example, a count
						// of 2 blocks the change, while a count of 1 lets this card become the
						// second favourite.
						if(Integer.parseInt(result)>=2){
							DialogHelper dialog = new DialogHelper(MembershipCardViewActivity.this);
		                    dialog.setContentText(R.string.membership_add_main_msg);
		                    // The confirm callback does nothing, so the dialog only informs the
		                    // user.
		                    dialog.setConfirmButton("", new ResultCallback() {
		                        @Override
		                        public void onResult(String buttonLabel) {
		                        }
		                    });
		                    dialog.show();
							
							return;
						}
						
						database.execSQL(SQLQueryManager.updateMembershipMainYnQuery(Integer.parseInt(rowId), "Y"));
						Cursor cursor = database.rawQuery(SQLQueryManager.selectMembershipMemoQuery(
							membershipTypeCode,
							cardCode,
							cardNumbers
						), null);
						cursor.moveToFirst();
						cursor.close();
						mainButton.setText(R.string.membership_card_main_cancel);
						mainYn = "Y";
					}

					// Closing and clearing the field means the next click opens the database
					// again.
					database.close();
					database = null;
				break;
				case R.id.memo_close:
					// memoText points at the dialog's text view once showMemo has run, so the text
					// saved here is what the user typed in the dialog.
					database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
					database.execSQL(SQLQueryManager.updatetMembershipMemoQuery(
						Integer.parseInt(rowId), 
						memoText.getText().toString()
					));
					Cursor cursor = database.rawQuery(SQLQueryManager.selectMembershipMemoQuery(
						membershipTypeCode,
						cardCode,
						cardNumbers
					), null);
					cursor.moveToFirst();
					// memo is refreshed from the first column of the re-read row, so the next
					// showMemo displays the stored value.
					memo = cursor.getString(0);
					memoDialog.dismiss();
					cursor.close();

					database.close();
					database = null;
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity explicitly, then the default key handling still runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
	
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop reports are paired with onStart and onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    /**
     * Inflates the memo layout and rebinds memoText from the card screen's view to the dialog's
     * text view. The memo_close branch relies on this rebinding to read the edited text.
     */
    public void showMemo(View v){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.membership_memo_layout, (ViewGroup) findViewById(R.id.layout_root)); 

        memoTitleView = (TextView) layout.findViewById(R.id.memo_title);
        memoCloseButton = (Button) layout.findViewById(R.id.memo_close);
        memoText = (TextView) layout.findViewById(R.id.text);
        
        memoTitleView.setText(cardName);
        memoText.setText(memo);
        memoCloseButton.setOnClickListener(clickListener);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context); 
        builder.setView(layout); 
        // The dialog is kept in a field so the memo_close branch can dismiss it after saving.
        memoDialog = builder.create(); 
        memoDialog.show();
    }
}
