/*
 * Shows the saved membership cards for one type code and switches between a normal list and an
 * edit list. Rows come from SQL built by CardQueryBuilder and are turned into lists of maps by
 * AppInfo.toCardList. onCreate reads the type code and calls initViews, which calls initCardList
 * to fill a CardAdapter and up to two header rows of main cards through loadMainCards; onCreate
 * then calls reloadCardList to swap in an EditCardAdapter. The edit button toggles the modes: in
 * normal mode it calls reloadCardList, and in edit mode editDoneListener calls initCardList. The
 * database, cursor, cardList, typeCode and displayMode fields are shared state rewritten by each
 * load, and home, back or a tap that maps to position 0 returns RESULT_OK and finishes.
 */
package com.wellevel.mpost.view.membership;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.AppInfo;
import com.wellevel.mpost.common.util.DeviceInfo;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.data.db.DatabaseHelper;
import com.wellevel.mpost.data.prefs.AppPreferences;
import com.wellevel.mpost.view.common.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 멤버십 리스트 화면
 */
public class MembershipListViewActivityEditMode extends Activity {

    private static LoadingDialog activityHelper = null;

    private final String logTag = "MPost : " + getClass().getName();

    /**
     * Set in onCreate to this activity. DatabaseHelper and AppPreferences are reached through it,
     * so no load method may run before onCreate assigns it.
     */
    Context context = null;
    private Intent intent = null;
    private ListView cardListView = null;
    
    
    private TextView headerTitle, detailCardName, detailMemoLabel, detailName, detailMemo;
    private BarcodeView barcodeView;
    private LinearLayout noCardBody, cardBody;
    private Button upLevelButton, editButton, selfAddButton;
    private View mainSettingOne, mainSettingTwo;
    private TextView membershipText2, membershipText3, membershipText4;
    private View typeIconView;
    /**
     * Two rows inflated once by initCardList and kept for the activity's life. loadMainCards fills
     * them with the first and second main card and removes any row that has no card.
     */
    View mainHeaderOne = null, mainHeaderTwo = null;    

    PopupWindow cardPopup = null;
    /**
     * Normal-mode adapter, rebuilt on each initCardList call. Edit mode uses an EditCardAdapter
     * that is not stored in a field.
     */
    CardAdapter mainAdapter = null;

    /**
     * initCardList opens this handle and loadMainCards queries it before initCardList closes it,
     * so loadMainCards must run while the handle is still open.
     */
    SQLiteDatabase database = null;    
    Cursor cursor = null;
    /**
     * Replaced by every query. After initCardList it holds the main cards from loadMainCards, not
     * the full list that was handed to mainAdapter.
     */
    ArrayList cardList;
    
    /**
     * Set on every pause and never cleared in this class, so every resume after the first pause
     * reloads the list in edit mode.
     */
    private boolean reloadFlag = false;
    /**
     * typeCode is the type being shown; onCreate defaults it to "00000", and initCardList and
     * reloadCardList overwrite it with the code they loaded. cardAddFlag starts as "N", but
     * onCreate replaces it with the intent extra, which is null when that extra is absent.
     */
    String typeCode, cardAddFlag = "N";
    /**
     * Static, so it is shared by every instance and outlives this activity. initCardList sets it
     * only after the main cards have loaded.
     */
    static String lastTypeCode = null;
    /**
     * Number of header rows that loadMainCards kept (0, 1 or 2). itemClickListener uses it to map
     * list positions past the headers.
     */
    private int displayMode = 0;
    
    /*
     * 화면 높이에 따른 바코드 배율
     */
	final int getScaleByHeight () {
	  // Maps the default display's pixel height to a barcode scale in four bands: 1920 and up
	  // gives 7, 1024 to 1919 gives 6, 800 to 1023 gives 1, and anything below 800 gives 2. A
	  // 1280-pixel-high screen gets 6, an 800-pixel one gets 1 and a 799-pixel one gets 2.
	  DisplayMetrics display= new DisplayMetrics();
	  this.getWindowManager().getDefaultDisplay().getMetrics(display);
	  final int displayDensity = display.densityDpi;
	  WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	  Display d = wm.getDefaultDisplay(); 
	  final int height = d.getHeight(); 
	  Logger.debug(logTag + " - " + "isDisplay()"," =======> " + height);
	  if(height >= 1920){
		  return 7;
	  }else if(height >= 1024 && height < 1920){
		  return 6;
	  }else if(height >= 800 && height < 1024){
		  return 1;
	  }else{
		  return 2;	  
	  }
	}    
	
    /**
     * 화면 요소 설정 및 리스너 설정
     */
    public void initViews() {
    	
        // Every view must be found before initCardList runs, because it sets editButton, cardBody,
        // noCardBody and cardListView, and through loadMainCards it also sets the two setting
        // views.
        initAllTypeIcon();
        
        // Title
        headerTitle = (TextView) findViewById(R.id.common_mem_header_title);
        noCardBody = (LinearLayout) findViewById(R.id.body_nocard);
        cardBody = (LinearLayout) findViewById(R.id.body_card);
        upLevelButton = (Button) findViewById(R.id.btn_mem_header_uplvl);
        editButton = (Button) findViewById(R.id.btn_header_edit);
        
        
        headerTitle.setText(R.string.membership);

        selfAddButton = (Button)findViewById(R.id.membership_self_add_button);
        selfAddButton.setText(R.string.membership_self_add);
        
        membershipText2 = (TextView) findViewById(R.id.membership_text2);
        membershipText3 = (TextView) findViewById(R.id.membership_text3);
        membershipText4 = (TextView)findViewById(R.id.membership_text4);
        
        mainSettingOne = (View) findViewById(R.id.main_setting1);
        mainSettingTwo = (View) findViewById(R.id.main_setting2);

        cardListView = (ListView) findViewById(R.id.card_list);
        
        initCardList(typeCode);
        
        // initCardList has already pointed editButton at clickListener, so setting it again here
        // gives the same result.
        upLevelButton.setText(R.string.common_home);
        upLevelButton.setOnClickListener(clickListener);
        
        editButton.setText(R.string.common_edit);
        editButton.setOnClickListener(clickListener);

        selfAddButton.setOnClickListener(clickListener);
        cardListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 카드 삭제 
     * @param kind cardList 항목 
     * @param map 삭제할 카드 정보
     */
    public void showDeleteDialog(int kind, final HashMap map) {

        // kind 1 wires DeleteOkListener and DeleteCancelListener, and any other value wires the
        // Alt pair. Both dialogs share the same title and message and cannot be cancelled without
        // pressing a button, and the OK listener receives this activity plus the card map.
        if (kind == 1) {
        	new AlertDialog.Builder(MembershipListViewActivityEditMode.this)
                    .setTitle(R.string.membership_edit_alert)
                    .setCancelable(false)
                    .setMessage(R.string.membership_del_type_msg)
                    .setPositiveButton(R.string.membership_del_ok,
                            new DeleteOkListener(MembershipListViewActivityEditMode.this, map))
                    .setNegativeButton(R.string.membership_del_cancel,
                            new DeleteCancelListener(MembershipListViewActivityEditMode.this)).show();
        } else {
           	new AlertDialog.Builder(MembershipListViewActivityEditMode.this)
                    .setTitle(R.string.membership_edit_alert)
                    .setCancelable(false)
                    .setMessage(R.string.membership_del_type_msg)
                    .setPositiveButton(R.string.membership_del_ok,
                            new DeleteOkAltListener(MembershipListViewActivityEditMode.this, map))
                    .setNegativeButton(R.string.membership_del_cancel,
                            new DeleteCancelAltListener(MembershipListViewActivityEditMode.this)).show();
        }
    }

    /**
     * 팝업 카드 화면
     * @param activityLocation 팝업 기준 뷰
     * @param name 카드이름
     * @param name2 카드명
     * @param cardNumber 카드상품번호  
     * @param memo 카드메모
     */
    public void showCardPopup(View activityLocation,
            String name, String name2, String cardNumber, String memo) {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        
        // 화면 크기에 따라 팝업 레이아웃 선택
        int pixel[] = DeviceInfo.getScreenSize(MembershipListViewActivityEditMode.this);
        int width = pixel[0];
        int height = pixel[1];        
        View popupView = null;
        
        // The smaller layout is used only when width is under 720 and height is also under 1280. A
        // 480x800 screen gets it, while 720x1280 or 600x1280 get the hd layout.
        if(width < 720 && height < 1280){
        	popupView = inflater.inflate(R.layout.membership_card_view_pop,
	                (ViewGroup) findViewById(R.id.popup_menu_root));	
        }else
        {
        	popupView = inflater.inflate(R.layout.membership_card_view_pop_hd,
                    (ViewGroup) findViewById(R.id.popup_menu_root));    	
        }
        
        // The size is fixed at 409 by 412 pixels whichever layout was chosen, and the last
        // argument makes the popup focusable. The reference stays in cardPopup after this method
        // returns.
        cardPopup = new PopupWindow(popupView, 409, 412, true);
        
        
        // Shown centered in the window of activityLocation before its views are filled; the
        // setters below act on the same inflated view tree.
        cardPopup.showAtLocation(activityLocation, Gravity.CENTER, 0, 0);

        detailCardName = (TextView) popupView.findViewById(R.id.detail_CardName);
        detailCardName.setText(name);
        
        detailName = (TextView) popupView.findViewById(R.id.detail_Name);
        detailName.setText(name2);
        detailMemoLabel = (TextView) popupView.findViewById(R.id.detail_memo_text);
        detailMemoLabel.setText(R.string.membership_memo_btn);
        
        detailMemo = (TextView) popupView.findViewById(R.id.detail_memo);
        detailMemo.setText(memo);
        
        // The popup barcode is vertical and scaled by screen height, unlike the header barcodes,
        // which use a fixed scale of 15.
        barcodeView = (BarcodeView) popupView.findViewById(R.id.barcode_img_view);
        barcodeView.setScale(getScaleByHeight());
        barcodeView.setCode(cardNumber);
        barcodeView.setVertical(true);
        
        Button closeBtn = (Button) popupView.findViewById(R.id.barcord_pop_closebtn);
        
        closeBtn.setOnClickListener(new ClosePopupListener(MembershipListViewActivityEditMode.this));
    }

    /**
     * 멤버십 카드 리스트 업데이트
     * @param groupCode 멤버십 유형 코드
     */
    public void reloadCardList(String groupCode) {
    	
    	// Enters edit mode by running the same card-list query as initCardList and showing the
    	// result through EditCardAdapter with the edit item layout.
    	String cardSql = CardQueryBuilder.cardListSql(groupCode);
        Logger.debug(logTag + "cardSql =======> ", cardSql);

        database = DatabaseHelper.getInstance(context).getWritableDatabase();
        cursor = database.rawQuery(cardSql, null);
        cardList = AppInfo.toCardList(MembershipListViewActivityEditMode.this, cursor, getScaleByHeight(),
                AppPreferences.getInstance(context).getListOption());
        // The database and cursor are closed once toCardList has built the list; the adapter is
        // given only cardList.
        database.close();
        cursor.close();
        EditCardAdapter adapter = new EditCardAdapter(MembershipListViewActivityEditMode.this,
        		MembershipListViewActivityEditMode.this,  R.layout.membership_card_list_item_edit, cardList,
                getScaleByHeight());
        adapter.notifyDataSetChanged();
        // The header rows added by initCardList stay in the list view; only the adapter beneath
        // them changes.
        cardListView.setAdapter(adapter);
        typeCode = groupCode;

        // The edit button now ends edit mode through editDoneListener. The settings views stay
        // hidden and unclickable until editDoneListener makes them clickable again.
        editButton.setText(R.string.membership_edit_done);
        editButton.setOnClickListener(editDoneListener);
        
        mainSettingOne.setClickable(false);
        mainSettingTwo.setClickable(false);
        mainSettingOne.setVisibility(View.GONE);
        mainSettingTwo.setVisibility(View.GONE);
    }    
    
	/**
	 * 전체 유형 아이콘 뷰 생성
	 */
    public void initAllTypeIcon(){
    
        // Inflated without a parent. The tag "00000" matches the default type code that onCreate
        // uses when no TYPE_CODE extra is given.
        typeIconView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.membership_type_list_item_icon, null);
        
		ImageView typeIconImage = (ImageView)typeIconView.findViewById(R.id.icon_img);
		TextView typeIconText = (TextView)typeIconView.findViewById(R.id.icon_name);
				
		typeIconImage.setImageResource(R.drawable.img_empty);
		typeIconText.setText(R.string.all_type);

		typeIconView.setTag("00000");   	
    }
    
    /**
     * 카드 리스트와 상단 대표 카드 표시
     * @param groupCode 멤버십 유형 코드
     */
    public void initCardList(String groupCode) {
        // Opens the shared database handle that loadMainCards reuses; it is closed only at the end
        // of this method.
        database = DatabaseHelper.getInstance(context).getWritableDatabase();
        
        // Puts the edit button back into normal mode, undoing the change made by reloadCardList.
        editButton.setText(R.string.common_edit);
        editButton.setOnClickListener(clickListener);
        
        String cardSql = CardQueryBuilder.cardListSql(groupCode);
        
        Logger.debug(logTag + "cardSql =======> ", cardSql);

        cursor = database.rawQuery(cardSql, null);
        cardList = AppInfo.toCardList(MembershipListViewActivityEditMode.this, cursor, getScaleByHeight(),
                AppPreferences.getInstance(context).getListOption());
       
        // Any card for this type shows the card body and the edit button. No cards shows the empty
        // body and hides the edit button.
        if (cardList.size() > 0) {
        	cardBody.setVisibility(LinearLayout.VISIBLE);
    		noCardBody.setVisibility(LinearLayout.GONE);
    		editButton.setVisibility(View.VISIBLE);      	
        }else
        {
        	cardBody.setVisibility(LinearLayout.GONE);
    		noCardBody.setVisibility(LinearLayout.VISIBLE);
    		editButton.setVisibility(View.GONE);
        }

        LayoutInflater inflater = getLayoutInflater();
        // The two header rows are inflated only on the first call. On every call they are added
        // again in order, so rows that loadMainCards removed earlier come back.
        if (mainHeaderOne == null && mainHeaderTwo == null) {
            mainHeaderOne = (View) inflater.inflate(R.layout.membership_card_list_item_main_edit, null);
            mainHeaderTwo = (View) inflater.inflate(R.layout.membership_card_list_item_main_edit, null);
        } else {
            cardListView.removeHeaderView(mainHeaderOne);
            cardListView.removeHeaderView(mainHeaderTwo);
            // The adapter is cleared before the headers are added again, because some Android
            // versions reject addHeaderView once an adapter is set.
            cardListView.setAdapter(null);
        }
        cardListView.addHeaderView(mainHeaderOne);
        cardListView.addHeaderView(mainHeaderTwo);
        
        // Both branches end with a fresh CardAdapter over the list just queried. The old adapter
        // is notified only once, just before it is replaced.
        if(mainAdapter == null) {
        	mainAdapter = new CardAdapter(MembershipListViewActivityEditMode.this,
        			MembershipListViewActivityEditMode.this, R.layout.membership_card_list_item, cardList, getScaleByHeight());
        } else{
        	
        	mainAdapter.notifyDataSetChanged();
        	mainAdapter = new CardAdapter(MembershipListViewActivityEditMode.this,
        			MembershipListViewActivityEditMode.this, R.layout.membership_card_list_item, cardList, getScaleByHeight());
        }
        
        cardListView.setAdapter(mainAdapter);
                
        typeCode = groupCode;    
        // Only the cursor is closed here. The database stays open because loadMainCards queries it
        // next, and it is closed last, after lastTypeCode is recorded.
        cursor.close();
        loadMainCards(groupCode);
        lastTypeCode = groupCode;
        database.close();
    }

    

    /**
     * 메인 화면 카드 삭제 Callback
     * @param groupCode 멤버십 유형 코드
     */
    public void loadMainCards(String groupCode) {
        // Starts from displayMode 0 with the settings views hidden. The query result below decides
        // whether 0, 1 or 2 header rows stay.
        mainSettingOne.setVisibility(View.GONE);
        mainSettingTwo.setVisibility(View.GONE);
        mainHeaderOne.setClickable(true);
        mainHeaderTwo.setClickable(true);
        displayMode = 0;

        String cardMainSql = CardQueryBuilder.mainCardSql(groupCode);
        Logger.debug(logTag + "cardMainSql =======> ", cardMainSql);
        // Needs the database opened by initCardList to still be open, so this method must be
        // called before initCardList closes that handle.
        cursor = database.rawQuery(cardMainSql, null);
        // Overwrites cardList with the main cards; mainAdapter keeps the list object it was built
        // with.
        cardList = AppInfo.toCardList(MembershipListViewActivityEditMode.this, cursor, getScaleByHeight(),
                AppPreferences.getInstance(context).getListOption());
        Log.v("hoho", "main load" + cardList.size());
        // With no main cards both headers are removed, and cardBody is left as initCardList set
        // it.
        if (cardList.size() == 0) {
            cardListView.removeHeaderView(mainHeaderOne);
            cardListView.removeHeaderView(mainHeaderTwo);
        } else if (cardList.size() == 1) {
        	cardBody.setVisibility(LinearLayout.VISIBLE);
    		noCardBody.setVisibility(LinearLayout.GONE);
            cardListView.removeHeaderView(mainHeaderTwo);
            displayMode = 1;
            Button btn_del;
            
            ImageView cardImage;
            TextView cardName, cardType, name;
            BarcodeView barcodeImage;

            HashMap mainHeaderMap = (HashMap) cardList.get(0);

            cardImage = (ImageView) mainHeaderOne.findViewById(R.id.card_img);
            cardName = (TextView) mainHeaderOne.findViewById(R.id.card_name);
            cardType = (TextView) mainHeaderOne.findViewById(R.id.card_type);
            name = (TextView) mainHeaderOne.findViewById(R.id.name);
            btn_del = (Button) mainHeaderOne.findViewById(R.id.btn_del);
            
            barcodeImage = (BarcodeView) mainHeaderOne.findViewById(R.id.barcode_img);
            try {
            	if (mainHeaderMap.get("MEMBERSHIP_CARD_IMG") != null) {
                    String imgPath = (String) mainHeaderMap.get("MEMBERSHIP_CARD_IMG");
                    File f_imgPath = new File(imgPath);
                    if (f_imgPath.exists()) {
                    	cardImage.setImageBitmap(BitmapFactory.decodeFile(imgPath));
                    }
                }
            } catch (Exception e) {
                // 이미지 로드 실패 시 기본 이미지 유지
            }
            
            // Names longer than 13 characters are cut to their first 13 plus "...", so a
            // 20-character name shows 13 characters followed by three dots.
            if(((String)mainHeaderMap.get("MEMBERSHIP_CARD_NAME")).length() > 13){
            	cardName.setText(((String)mainHeaderMap.get("MEMBERSHIP_CARD_NAME")).substring(0, 13) + "...");            	
            }else{
            	cardName.setText((String) mainHeaderMap.get("MEMBERSHIP_CARD_NAME"));
            }
            
            // Labelled as self-added only when the type code does not start with "1" and the B2B
            // service number is exactly "NOT". A type code starting with "1", or any other service
            // number, gets the green linked label instead.
            if (!(((String) mainHeaderMap.get("MEMBERSHIP_TYPE_CODE")).substring(0, 1).equals("1")) && ((String) mainHeaderMap.get("MEMBERSHIP_B2B_SERVICE_NO")).equals("NOT"))
            {
            	cardType.setText(R.string.card_type_self);
            	cardType.setBackgroundResource(R.drawable.link_state_box);
            } else {
            	cardType.setText(R.string.card_type);
            	cardType.setBackgroundResource(R.drawable.link_state_box_green);
            }
            name.setText((String) mainHeaderMap.get("MEMBERSHIP_USER_NAME"));
            // Header barcodes use a fixed scale of 15 and lie horizontally, independent of
            // getScaleByHeight.
            barcodeImage.setScale(15);
            barcodeImage.setCode((String) mainHeaderMap.get("MEMBERSHIP_CARD_NUMBERS"));
            barcodeImage.setVertical(false);
            
            // The single header's delete button passes this card's map to
            // DeleteSingleCardListener.
            btn_del.setOnClickListener(new DeleteSingleCardListener(MembershipListViewActivityEditMode.this, mainHeaderMap));
        } else {
        	// With two or more main cards only the first two are shown, one per header row, and
        	// displayMode becomes 2.
        	cardBody.setVisibility(LinearLayout.VISIBLE);
    		noCardBody.setVisibility(LinearLayout.GONE);
            displayMode = 2;

            ImageView cardImage;
            TextView cardName_1, cardType_1, name_1;
            TextView cardName_2, cardType_2, name_2;
            BarcodeView barcodeImage_1, barcodeImage_2;
            Button btn_del_1, btn_del_2;
            HashMap mainHeaderMap = (HashMap) cardList.get(0);

            cardImage = (ImageView) mainHeaderOne.findViewById(R.id.card_img);
            cardName_1 = (TextView) mainHeaderOne.findViewById(R.id.card_name);
            cardType_1 = (TextView) mainHeaderOne.findViewById(R.id.card_type);
            name_1 = (TextView) mainHeaderOne.findViewById(R.id.name);
            barcodeImage_1 = (BarcodeView) mainHeaderOne.findViewById(R.id.barcode_img);
            btn_del_1 = (Button) mainHeaderOne.findViewById(R.id.btn_del);


            try {
            	if(mainHeaderMap.get("MEMBERSHIP_CARD_IMG") != null){
                    String imgPath = (String) mainHeaderMap.get("MEMBERSHIP_CARD_IMG");
                    File f_imgPath = new File(imgPath);
                    if (f_imgPath.exists()) {
                        cardImage.setImageBitmap(BitmapFactory.decodeFile(imgPath));
                    } 
                }
            } catch (Exception e) {
                // 이미지 로드 실패 시 기본 이미지 유지
            }
            if(((String)mainHeaderMap.get("MEMBERSHIP_CARD_NAME")).length() > 13){
            	cardName_1.setText(((String)mainHeaderMap.get("MEMBERSHIP_CARD_NAME")).substring(0, 13) + "...");            	
            }else{
            	cardName_1.setText((String) mainHeaderMap.get("MEMBERSHIP_CARD_NAME"));
            }
            

            Log.v("hoho", "barcode num  "+(String) mainHeaderMap.get("MEMBERSHIP_TYPE_CODE"));
            if (!(((String) mainHeaderMap.get("MEMBERSHIP_TYPE_CODE")).substring(0, 1).equals("1")) && ((String) mainHeaderMap.get("MEMBERSHIP_B2B_SERVICE_NO")).equals("NOT"))
            {
            	cardType_1.setText(R.string.card_type_self);
            	cardType_1.setBackgroundResource(R.drawable.link_state_box);
            } else {
            	cardType_1.setText(R.string.card_type);
            	cardType_1.setBackgroundResource(R.drawable.link_state_box_green);
            }
            name_1.setText((String) mainHeaderMap.get("MEMBERSHIP_USER_NAME"));
            barcodeImage_1.setScale(15);
            barcodeImage_1.setCode((String) mainHeaderMap.get("MEMBERSHIP_CARD_NUMBERS"));
            barcodeImage_1.setVertical(false);

            // The second header gets the same treatment from the second map; the cardImage local
            // is reused for its image.
            HashMap mainHeaderMap_2 = (HashMap) cardList.get(1);
            cardImage = (ImageView) mainHeaderTwo.findViewById(R.id.card_img);
            cardName_2 = (TextView) mainHeaderTwo.findViewById(R.id.card_name);
            cardType_2 = (TextView) mainHeaderTwo.findViewById(R.id.card_type);
            name_2 = (TextView) mainHeaderTwo.findViewById(R.id.name);
            barcodeImage_2 = (BarcodeView) mainHeaderTwo.findViewById(R.id.barcode_img);
            btn_del_2 = (Button) mainHeaderTwo.findViewById(R.id.btn_del);
         
            
            try {
            	if(mainHeaderMap_2.get("MEMBERSHIP_CARD_IMG") != null){
                    String imgPath = (String) mainHeaderMap_2.get("MEMBERSHIP_CARD_IMG");
                    File f_imgPath = new File(imgPath);
                    if (f_imgPath.exists()) {
                        cardImage.setImageBitmap(BitmapFactory.decodeFile(imgPath));
                    } 
                }
            } catch (Exception e) {
                // 이미지 로드 실패 시 기본 이미지 유지
            }
            if(((String)mainHeaderMap_2.get("MEMBERSHIP_CARD_NAME")).length() > 13){
            	cardName_2.setText(((String)mainHeaderMap_2.get("MEMBERSHIP_CARD_NAME")).substring(0, 13) + "...");            	
            }else{
            	cardName_2.setText((String) mainHeaderMap_2.get("MEMBERSHIP_CARD_NAME"));
            }
            

            if (!(((String) mainHeaderMap_2.get("MEMBERSHIP_TYPE_CODE")).substring(0, 1).equals("1")) && ((String) mainHeaderMap_2.get("MEMBERSHIP_B2B_SERVICE_NO")).equals("NOT"))
            {
            	cardType_2.setText(R.string.card_type_self);
            	cardType_2.setBackgroundResource(R.drawable.link_state_box);
            } else {
            	cardType_2.setText(R.string.card_type);
            	cardType_2.setBackgroundResource(R.drawable.link_state_box_green);
            }         
            name_2.setText((String) mainHeaderMap_2.get("MEMBERSHIP_USER_NAME"));
            barcodeImage_2.setScale(15);
            barcodeImage_2.setCode((String) mainHeaderMap_2.get("MEMBERSHIP_CARD_NUMBERS"));
            barcodeImage_2.setVertical(false);

            // Each delete button gets its own listener class and the map of the card in its own
            // header.
            btn_del_1.setOnClickListener(new DeleteFirstCardListener(MembershipListViewActivityEditMode.this, mainHeaderMap));
            btn_del_2.setOnClickListener(new DeleteSecondCardListener(MembershipListViewActivityEditMode.this, mainHeaderMap_2));
            
        }
        // The cursor is closed on every path, and the database is left for initCardList to close.
        cursor.close();
    }

    // 이동 함수
    public void moveUp(View view){
        Log.v("dd", "Up Click~!");
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.membership_list_view);
        
        context = MembershipListViewActivityEditMode.this;
        intent = getIntent();
        cardAddFlag = intent.getStringExtra("membership_card_add");

        this.typeCode = intent.getStringExtra("TYPE_CODE");
        // A null or empty TYPE_CODE falls back to "00000", the same tag given to the all-type
        // icon.
        typeCode = (typeCode != null && typeCode.length() != 0) ? typeCode : "00000";

        // initViews loads the normal list first, then reloadCardList switches to edit mode. The
        // screen therefore opens in edit mode with the header rows already in place.
        this.initViews();
        this.reloadCardList(typeCode);
    }
    
    View.OnClickListener editDoneListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Returns to normal mode: initCardList rebuilds the list, the headers and the edit
			// button. The settings views are then made clickable again, although loadMainCards has
			// left them hidden.
			initCardList(typeCode);
	        mainSettingOne.setClickable(true);
	        mainSettingTwo.setClickable(true);
		}
	};

	/**
     * 카드리스트 선택
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions include header rows. With two headers, 0 and 1 are headers and 2 is the
            // first list item, so 2 maps to 0 while 0 and 1 stay unchanged. With one header, both
            // 0 and 1 map to 0.
            if(displayMode == 2){
                if(position > 1){
                    position = position -2;
                }
            }else if(displayMode == 1){
                if(position > 0){
                    position = position-1;
                }
            }
            
            // Only a mapped position of 0 does anything: it returns RESULT_OK (-1) and finishes
            // with no transition animation. With two headers this means a tap on position 0 or on
            // position 2; every other tap is ignored.
            if(position == 0){
            	setResult(-1, new Intent(MembershipListViewActivityEditMode.this, MembershipListViewActivity.class));
                overridePendingTransition(0, 0);
                finish();
            }
            return;
        }
    };


    View.OnClickListener clickListener =  new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Home returns RESULT_OK and finishes, and edit enters edit mode through
			// reloadCardList. Self-add replaces the intent field and opens
			// B2BMembershipInfoActivity with mode 1 for a result under request code 0.
			switch (view.getId()) {
			case R.id.btn_mem_header_uplvl:
			    setResult(-1, new Intent(MembershipListViewActivityEditMode.this, MembershipListViewActivity.class));
			    overridePendingTransition(0, 0);
			    finish();
				break;
			case R.id.btn_header_edit:
				reloadCardList(typeCode);
				break;
			case R.id.membership_self_add_button:
				intent = new Intent(MembershipListViewActivityEditMode.this, B2BMembershipInfoActivity.class);
				intent.putExtra("mode", 1);
				startActivityForResult(intent, 0);
				overridePendingTransition(0, 0);
				break;
			}
		}
	};
    
    /**
     * 뒤로 가기
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns RESULT_OK with no transition and finishes. The event is still passed to the
        // superclass, and other keys go only there.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(-1, new Intent(MembershipListViewActivityEditMode.this, MembershipListViewActivity.class));
            overridePendingTransition(0, 0);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        reloadFlag = true;
        
        Logger.debug(logTag, "[onResume/reloadFlag] =======> " + reloadFlag);
    }
    

    @Override
    protected void onResume() {
        super.onResume();

        Log.v("hoho", "onResume" + reloadFlag);

        // False on the resume that follows onCreate, so the list onCreate built is not loaded
        // twice. After any pause the list is reloaded in edit mode for the current typeCode.
        if(reloadFlag) {
            Logger.debug(logTag, "[onPause/reloadFlag] =======> " + reloadFlag);
            reloadCardList(typeCode);
        }
    }
}
