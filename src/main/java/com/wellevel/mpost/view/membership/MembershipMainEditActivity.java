/*
 * Shows the stored membership cards from the local SQLite database and lets the user open, delete
 * and reorder them. onCreate reads the type code (defaulting to "00000") and the add flag from the
 * launching intent. initViews then runs loadCards, which fills the list with CardAdapter rows and
 * up to two header rows through loadMainCards. onCreate then calls loadEditCards, which swaps in
 * EditCardAdapter, so the screen opens in edit mode. The database, cursor and cardList fields are
 * shared and reassigned by the loaders, typeCode holds the current filter, and the static
 * lastTypeCode feeds CardAdapter's own query.
 */
package com.wellevel.mpost.view.membership;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;
import com.wellevel.mpost.view.widget.BarcodeView;
import com.wellevel.mpost.view.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * Project : MPost <br>
 * Class :  MembershipMainEditActivity<br>
 *
 */
public class MembershipMainEditActivity extends Activity {

    /**
     * Tag prefix for Logger calls; the loaders append a label to it before logging each query.
     */
    private final String logTag = "MPost : " + this.getClass().getName();
    /**
     * Shared handle that the loaders, click handlers and adapters assign from the helper and close
     * when done; loadMainCards depends on loadCards leaving it open until loadMainCards returns.
     */
    private SQLiteDatabase database;
    /**
     * Shared cursor, reassigned by loadCards, loadMainCards, loadEditCards and CardAdapter for
     * their own queries and closed by each of them.
     */
    private Cursor cursor;
    private ListView cardListView = null;
    /**
     * Two header rows placed above the list and filled by loadMainCards with the first two main
     * cards. They are inflated once in loadCards and then reused, so they are null until the first
     * loadCards call.
     */
    View cardHeaderView1 = null;
    View cardHeaderView2 = null;
    private PopupWindow popupWindow;
    private CardAdapter cardAdapter = null;
    private Context context;
    private LinearLayout cardBody;
    private LinearLayout noCardBody;
    private TextView headerTitle;
    private Button homeButton;
    private Button editButton;
    private Button addSelfButton;
    private String typeCode;
    /**
     * Static, so it outlives instances: loadCards stores the type it loaded here, and
     * CardAdapter.getView queries main cards for this value whenever it inflates a new row.
     */
    private static String lastTypeCode;
    private Intent intent;
    /**
     * Set by onPause and cleared nowhere, so it is false only for the onResume that follows
     * onCreate before any pause.
     */
    private boolean reloadFlag = false;
    private static LoadingDialog loadingDialog;
    /**
     * Starts as "N", but onCreate overwrites it with the membership_card_add extra, which is null
     * when the extra is absent; showDeleteDialog passes it on to the relaunched instance.
     */
    private String cardAddFlag = "N";
    /**
     * Number of header rows loadMainCards filled: 0, 1 or 2.
     */
    private int cardCount = 0;
    /**
     * Latest list built by CommonGlobal.buildCardList; every loader replaces it, so its contents
     * depend on which query ran last.
     */
    private ArrayList<HashMap<String, String>> cardList;
    private TextView memberText2;
    private TextView memberText3;
    private TextView memberText4;
    /**
     * Settings panels that loadMainCards and loadEditCards hide; loadEditCards also makes them
     * unclickable.
     */
    private View settingPanel1;
    private View settingPanel2;
    /**
     * Row for the all-types choice built by initAllTypeHeader; its tag "00000" matches the default
     * type code onCreate uses.
     */
    private View allTypeItem;
    private TextView detailCardName;
    private TextView memoLabel;
    private TextView detailName;
    private TextView detailMemo;
    private BarcodeView barcodeView;

    /**
     * Mpost 기기별 해상도에 따른 버전
     */
    private int getDisplayTier() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        // Tier 2 is the result for heights under 800 pixels, since none of the branches below
        // matches them.
        int tier = 2;

        // The tier is chosen from the display height in pixels reported by getSize.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        Logger.log("MPost : " + this.getClass().getName() + " - isDisplay()",
                " =======> " + height);
        // Worked example: a height of 1280 falls in the 1024 to 1919 band and gives tier 6; 1920
        // or more gives 7, and 800 to 1023 gives 1. The result is passed to the adapters, to
        // buildCardList and to the popup barcode scale.
        if (height >= 1920) {
            tier = 7;
        } else if (height >= 1024 && height < 1920) {
            tier = 6;
        } else if (height >= 800 && height < 1024) {
            tier = 1;
        }

        return tier;
    }

    /**
     * Must run after setContentView and before any loader, since it looks up every view that
     * loadCards, loadMainCards and loadEditCards touch.
     */
    public void initViews() {
        initAllTypeHeader();
        headerTitle = (TextView) findViewById(R.id.common_mem_header_title);
        noCardBody = (LinearLayout) findViewById(R.id.body_nocard);
        cardBody = (LinearLayout) findViewById(R.id.body_card);
        homeButton = (Button) findViewById(R.id.btn_mem_header_uplvl);
        editButton = (Button) findViewById(R.id.btn_header_edit);

        headerTitle.setText(R.string.membership);

        addSelfButton = (Button) findViewById(R.id.membership_self_add_button);
        addSelfButton.setText(R.string.membership_self_add);
        memberText2 = (TextView) findViewById(R.id.membership_text2);
        memberText3 = (TextView) findViewById(R.id.membership_text3);
        memberText4 = (TextView) findViewById(R.id.membership_text4);

        settingPanel1 = findViewById(R.id.main_setting1);
        settingPanel2 = findViewById(R.id.main_setting2);

        cardListView = (ListView) findViewById(R.id.card_list);
        // loadCards needs editButton, cardBody, noCardBody, both setting panels and cardListView
        // found above; it also installs headerClickListener on editButton, which is set again
        // right after.
        loadCards(typeCode);

        // btn
        homeButton.setText(R.string.common_home);
        homeButton.setOnClickListener(headerClickListener);
        editButton.setText(R.string.common_edit);
        editButton.setOnClickListener(headerClickListener);
        addSelfButton.setOnClickListener(headerClickListener);

        cardListView.setOnItemClickListener(cardItemClickListener);
    }


    /**
     * Both branches build the same dialog, so type only separates the callers: 1 for the first
     * header row, 2 for the second. Confirming deletes the card by its _id and relaunches this
     * activity.
     */
    public void showDeleteDialog(int type, final HashMap<String, String> card) {

        DialogHelper dialog;
        if (type == 1) {
            dialog = new DialogHelper(context);
            dialog.setContentText(R.string.membership_del_type_msg);
            dialog.setConfirmButton(R.string.membership_del_ok, new ResultCallback() {

                @Override
                public void onResult(String result) {
                    database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

                    // The _id entry must be a decimal integer string, or Integer.parseInt throws
                    // NumberFormatException inside the callback before anything is deleted.
                    String deleteQuery = SQLQueryManager.deleteMembershipByIdQuery(Integer.parseInt(card
                            .get("_id")));
                    database.execSQL(deleteQuery);

                    // Relaunching this activity with FLAG_ACTIVITY_CLEAR_TOP replaces the current
                    // instance in the default launch mode. The list is then rebuilt from the
                    // database, and the add flag and the selected type are carried forward.
                    Intent intent = new Intent(MembershipMainEditActivity.this, MembershipMainEditActivity.class);
                    intent.putExtra("TYPE_CODE", typeCode);
                    intent.putExtra("membership_card_add", cardAddFlag);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // cardAdapter was created by loadCards during initViews, so it is not null
                    // here.
                    cardAdapter.notifyDataSetChanged();
                    database.close();
                }
            });
        } else {
            dialog = new DialogHelper(context);
            dialog.setContentText(R.string.membership_del_type_msg);
            dialog.setConfirmButton(R.string.membership_del_ok, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

                    String deleteQuery = SQLQueryManager.deleteMembershipByIdQuery(Integer.parseInt(card
                            .get("_id")));
                    database.execSQL(deleteQuery);

                    Intent intent = new Intent(MembershipMainEditActivity.this, MembershipMainEditActivity.class);
                    intent.putExtra("TYPE_CODE", typeCode);
                    intent.putExtra("membership_card_add", cardAddFlag);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    cardAdapter.notifyDataSetChanged();
                    database.close();
                }
            });
        }
        // The cancel callback is empty, so dismissing leaves the database and the list untouched.
        dialog.setCancelButton(R.string.membership_del_cancel, new ResultCallback() {
            @Override
            public void onResult(String result) {

            }
        });
        dialog.show();
    }

    /**
     * Shows one card's name, holder, memo and barcode in a popup centred on the clicked view;
     * CardAdapter calls it when a row's barcode area is tapped.
     */
    public void showCardPopup(View view, String mCardname, String mUsername, String mBarcodenum, String mMemo) {

        // get resolution w & h
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        int[] screenSize = SystemUtil.getScreenSize(this);
        int w = screenSize[0];
        int h = screenSize[1];

        // The small layout needs width under 720 and height under 1280 together. A 480x800 screen
        // uses membership_card_view_pop, while 720x1280 or 600x1280 use the hd layout.
        View layout;
        // select resolution
        if (w < 720 && h < 1280) {
            layout = inflater.inflate(R.layout.membership_card_view_pop, (ViewGroup) findViewById(R.id.popup_menu_root));
        } else {
            layout = inflater.inflate(R.layout.membership_card_view_pop_hd, (ViewGroup) findViewById(R.id.popup_menu_root));
        }

        // popup window w & h
        popupWindow = new PopupWindow(layout, 409, 412, true);
        // The popup is a fixed 409 by 412 pixels and focusable, whichever layout was chosen. It is
        // shown before its text and barcode are filled; those are set on the already shown views
        // below.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        detailCardName = (TextView) layout.findViewById(R.id.detail_CardName);
        detailCardName.setText(mCardname);
        detailName = (TextView) layout.findViewById(R.id.detail_Name);
        detailName.setText(mUsername);
        memoLabel = (TextView) layout.findViewById(R.id.detail_memo_text);
        memoLabel.setText(R.string.membership_memo_btn);

        detailMemo = (TextView) layout.findViewById(R.id.detail_memo);
        detailMemo.setText(mMemo);

        // set barcode
        barcodeView = (BarcodeView) layout.findViewById(R.id.barcode_img_view);
        // The barcode scale follows the display tier, so a 1280-pixel-high screen gets scale 6,
        // and the code is drawn vertically, unlike the horizontal scale-15 barcodes in the header
        // rows.
        barcodeView.setScale(getDisplayTier());
        barcodeView.setCode(mBarcodenum);
        barcodeView.setVertical(true);

        Button closebtn = (Button) layout.findViewById(R.id.barcord_pop_closebtn);
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses whatever popup the field holds, which is the one most recently opened.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Switches the screen to edit mode for the given type. It rebuilds cardList from the type
     * query, binds it to a new EditCardAdapter, turns the edit button into a done button that
     * leaves the activity, and hides the setting panels. Called from onCreate, the edit button,
     * onResume after a pause, and EditCardAdapter's delete when two or fewer cards remain.
     */
    public void loadEditCards(String type) {
        String cardSql = SQLQueryManager.getMembershipListByTypeQuery(type);
        Logger.log(logTag + "cardSql =======> ", cardSql);

        // Uses the context field, so onCreate must set it first.
        DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(this.context);
        database = helper.getWritableDatabase();

        cursor = database.rawQuery(cardSql, null);
        cardList = CommonGlobal.buildCardList(this, cursor, getDisplayTier(), PreferenceStore.getInstance(this.context).getCountryCode());

        // cardList holds plain string maps, so it stays usable after the database and cursor are
        // closed.
        database.close();
        cursor.close();

        EditCardAdapter eCardAdapter;
        // A fresh adapter is made on every call; this method does not touch the header rows, which
        // stay as loadCards and loadMainCards left them.
        eCardAdapter = new EditCardAdapter(this, R.layout.membership_card_list_item_edit, cardList, getDisplayTier());

        eCardAdapter.notifyDataSetChanged();
        cardListView.setAdapter(eCardAdapter);

        // typeCode is kept so later reloads from onResume and the delete path use the same filter.
        typeCode = type;

        editButton.setText(R.string.membership_edit_done);

        // Pressing the button now runs backToMainListener, which finishes with RESULT_CANCELED;
        // only loadCards restores headerClickListener.
        editButton.setOnClickListener(backToMainListener);

        settingPanel1.setClickable(false);
        settingPanel2.setClickable(false);

        settingPanel1.setVisibility(View.GONE);
        settingPanel2.setVisibility(View.GONE);
    }

    /**
     * Builds a row with no parent, showing the empty image and the all-type label and tagged
     * "00000"; this method does not attach it to any view.
     */
    public void initAllTypeHeader() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allTypeItem = inflater.inflate(R.layout.membership_type_list_item_icon, null);

        ImageView allTypeImg = (ImageView) allTypeItem.findViewById(R.id.icon_img);
        TextView allTypeText = (TextView) allTypeItem.findViewById(R.id.icon_name);

        allTypeImg.setImageResource(R.drawable.img_empty);
        allTypeText.setText(R.string.all_type);
        allTypeItem.setTag("00000");
    }

    /**
     * Loads the normal list for a type. It sets body and edit button visibility from the card
     * count, re-adds the two header rows, binds CardAdapter, then lets loadMainCards fill the
     * headers. The database stays open until the end because loadMainCards queries through the
     * same field.
     */
    public void loadCards(String type) {

        // open db
        DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(this.context);
        database = helper.getWritableDatabase();

        // layout
        editButton.setText(R.string.common_edit);
        // Resets the edit button to its normal label and listener, undoing what loadEditCards set.
        editButton.setOnClickListener(headerClickListener);

        // get card list
        String cardSql = SQLQueryManager.getMembershipListByTypeQuery(type);
        Logger.log(logTag + "cardSql =======> ", cardSql);
        cursor = database.rawQuery(cardSql, null);
        cardList = CommonGlobal.buildCardList(this, cursor, getDisplayTier(), PreferenceStore.getInstance(this.context).getCountryCode());
        // With no cards the empty body is shown and the edit button hidden; a type with 3 cards
        // shows the card body and the edit button.
        if (cardList.size() > 0) {
            cardBody.setVisibility(View.VISIBLE);
            noCardBody.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        } else {
            cardBody.setVisibility(View.GONE);
            noCardBody.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
        }


        LayoutInflater inflater = getLayoutInflater();
        // The two header rows are inflated only on the first call. Later calls reuse them and add
        // them again in order, so rows that loadMainCards removed earlier come back. If only one
        // of them were null, neither would be recreated.
        if (cardHeaderView1 == null && cardHeaderView2 == null) {
            cardHeaderView1 = inflater.inflate(R.layout.membership_card_list_item_main_edit, null);
            cardHeaderView2 = inflater.inflate(R.layout.membership_card_list_item_main_edit, null);
        } else {
            cardListView.removeHeaderView(cardHeaderView1);
            cardListView.removeHeaderView(cardHeaderView2);
            // The adapter is detached so the headers below are added while no adapter is set; a
            // new adapter is set at the end.
            cardListView.setAdapter(null);
        }
        cardListView.addHeaderView(cardHeaderView1);
        cardListView.addHeaderView(cardHeaderView2);

        // The first call creates the adapter; later calls build a new one around the new cardList.
        if (cardAdapter == null) {
            cardAdapter = new CardAdapter(this, R.layout.membership_card_list_item, cardList, getDisplayTier());
        } else {
            cardAdapter.notifyDataSetChanged();
            cardAdapter = new CardAdapter(this, R.layout.membership_card_list_item, cardList, getDisplayTier());
        }

        cardListView.setAdapter(cardAdapter);

        // selected typeCode 저장
        typeCode = type;
        // Closed before loadMainCards, which assigns its own cursor to the same field.
        cursor.close();

        // loadMainCards needs the open database field and the header rows added above, so it must
        // run before database.close() below.
        loadMainCards(type);

        // Stored after loadMainCards, from typeCode; CardAdapter reads it when it inflates new
        // rows.
        lastTypeCode = typeCode;

        database.close();
    }

    /**
     * Fills the header rows from the main-card query for the code. With no main cards both headers
     * are removed; with one, the first is filled and the second removed; with two or more, both
     * are filled from the first two entries. It reads through the database field that loadCards
     * leaves open and closes only its own cursor.
     */
    public void loadMainCards(String mainCode) {
        settingPanel1.setVisibility(View.GONE);
        settingPanel2.setVisibility(View.GONE);
        cardHeaderView1.setClickable(true);
        cardHeaderView2.setClickable(true);

        // Reset so that a query with no main cards leaves the count at 0.
        cardCount = 0;

        // get card main
        String cardMainSql = SQLQueryManager.getMembershipListByMainQuery(mainCode);
        Logger.log(logTag + "cardMainSql =======> ", cardMainSql);
        cursor = database.rawQuery(cardMainSql, null);
        cardList = CommonGlobal.buildCardList(this, cursor, getDisplayTier(), PreferenceStore.getInstance(this.context).getCountryCode());
        Log.v("hoho", "main load" + cardList.size());
        // With no main cards only the headers are removed; cardBody and noCardBody keep the
        // visibility loadCards set.
        if (cardList.size() == 0) {
            cardListView.removeHeaderView(cardHeaderView1);
            cardListView.removeHeaderView(cardHeaderView2);
        } else if (cardList.size() == 1) {
            cardBody.setVisibility(View.VISIBLE);
            noCardBody.setVisibility(View.GONE);
            // Only the first header stays, and cardCount becomes 1.
            cardListView.removeHeaderView(cardHeaderView2);
            cardCount = 1;

            final HashMap<String, String> card = cardList.get(0);

            ImageView card_img = (ImageView) cardHeaderView1.findViewById(R.id.card_img);
            TextView card_name = (TextView) cardHeaderView1.findViewById(R.id.card_name);
            TextView card_type = (TextView) cardHeaderView1.findViewById(R.id.card_type);
            TextView barcode_num = (TextView) cardHeaderView1.findViewById(R.id.name);
            Button btn_del = (Button) cardHeaderView1.findViewById(R.id.btn_del);
            BarcodeView barcodeCode128 = (BarcodeView) cardHeaderView1.findViewById(R.id.barcode_img);

            // image
            if (card.get("MEMBERSHIP_CARD_IMG") != null) {
                try {
                    String imgFilePath = card.get("MEMBERSHIP_CARD_IMG");
                    File imgFile = new File(imgFilePath);
                    if (imgFile.exists()) {
                        Bitmap orgImage = BitmapFactory.decodeFile(imgFilePath);

                        card_img.setImageBitmap(orgImage);
                    }
                } catch (Exception ex) {
                }
            }

            // Names longer than 13 characters are cut to 13 and get "...": a 15-character name
            // shows as 13 characters plus "...", while a 13-character name is shown whole. A null
            // name throws NullPointerException here.
            card_name.setText(card.get("MEMBERSHIP_CARD_NAME").length() > 13 ? card.get(
                    "MEMBERSHIP_CARD_NAME").substring(0, 13)
                    + "..." : card.get("MEMBERSHIP_CARD_NAME"));

            // The card_type label on the green box is used when the type code starts with "1" or
            // the B2B service number is anything but "NOT"; a type code starting with another
            // digit plus "NOT" gets the self label. An empty type code makes substring throw, and
            // a null B2B value makes equals throw.
            if (card.get("MEMBERSHIP_TYPE_CODE").substring(0, 1).equals("1")
                    || !card.get("MEMBERSHIP_B2B_SERVICE_NO").equals("NOT")) {
                card_type.setText(R.string.card_type);
                card_type.setBackgroundResource(R.drawable.link_state_box_green);
            } else {
                card_type.setText(R.string.card_type_self);
                card_type.setBackgroundResource(R.drawable.link_state_box);
            }
            barcode_num.setText(card.get("MEMBERSHIP_USER_NAME"));
            // Header barcodes use a fixed scale of 15 and horizontal drawing, not the display
            // tier.
            barcodeCode128.setScale(15);
            barcodeCode128.setCode(card.get("MEMBERSHIP_CARD_NUMBERS"));
            barcodeCode128.setVertical(false);

            btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 marks the first header row; both types lead to the same delete and
                    // relaunch.
                    showDeleteDialog(1, card);
                }
            });

        } else {

            cardBody.setVisibility(View.VISIBLE);
            noCardBody.setVisibility(View.GONE);
            // Only cardList entries 0 and 1 are shown; any further main cards are left out of the
            // headers.
            cardCount = 2;

            // first card
            final HashMap<String, String> card = cardList.get(0);

            ImageView card_img = (ImageView) cardHeaderView1.findViewById(R.id.card_img);
            TextView card_name = (TextView) cardHeaderView1.findViewById(R.id.card_name);
            TextView card_type = (TextView) cardHeaderView1.findViewById(R.id.card_type);
            TextView barcode_num = (TextView) cardHeaderView1.findViewById(R.id.name);

            BarcodeView barcodeCode128 = (BarcodeView) cardHeaderView1.findViewById(R.id.barcode_img);

            Button delete_card = (Button) cardHeaderView1.findViewById(R.id.btn_del);

            // image
            if (card.get("MEMBERSHIP_CARD_IMG") != null) {
                try {
                    String imgFilePath = card.get("MEMBERSHIP_CARD_IMG");
                    File imgFile = new File(imgFilePath);
                    if (imgFile.exists()) {
                        Bitmap orgImage = BitmapFactory.decodeFile(imgFilePath);

                        card_img.setImageBitmap(orgImage);
                    }
                } catch (Exception e) {
                }
            }

            // name
            card_name.setText(card.get("MEMBERSHIP_CARD_NAME").length() > 13 ? card.get(
                    "MEMBERSHIP_CARD_NAME").substring(0, 13)
                    + "..." : card.get("MEMBERSHIP_CARD_NAME"));

            Log.v("hoho", "barcode num  " + card.get("MEMBERSHIP_TYPE_CODE"));

            if (card.get("MEMBERSHIP_TYPE_CODE").substring(0, 1).equals("1")
                    || !card.get("MEMBERSHIP_B2B_SERVICE_NO").equals("NOT")) {
                card_type.setText(R.string.card_type);
                card_type.setBackgroundResource(R.drawable.link_state_box_green);
            } else {
                card_type.setText(R.string.card_type_self);
                card_type.setBackgroundResource(R.drawable.link_state_box);
            }

            // name
            barcode_num.setText(card.get("MEMBERSHIP_USER_NAME"));
            barcodeCode128.setScale(15);
            barcodeCode128.setCode(card.get("MEMBERSHIP_CARD_NUMBERS"));
            barcodeCode128.setVertical(false);

            // second card
            final HashMap<String, String> card_2 = cardList.get(1);
            // The second header repeats the first header's steps for entry 1 of cardList.
            ImageView card_img_2 = (ImageView) cardHeaderView2.findViewById(R.id.card_img);
            TextView card_name_2 = (TextView) cardHeaderView2.findViewById(R.id.card_name);
            TextView card_type_2 = (TextView) cardHeaderView2.findViewById(R.id.card_type);
            TextView barcode_num_2 = (TextView) cardHeaderView2.findViewById(R.id.name);

            BarcodeView barcodeCode128_2 = (BarcodeView) cardHeaderView2.findViewById(R.id.barcode_img);

            Button delete_card_2 = (Button) cardHeaderView2.findViewById(R.id.btn_del);

            // image
            if (card_2.get("MEMBERSHIP_CARD_IMG") != null) {
                try {
                    String imgFilePath = card_2.get("MEMBERSHIP_CARD_IMG");
                    File imgFile = new File(imgFilePath);
                    if (imgFile.exists()) {
                        Bitmap orgImage = BitmapFactory.decodeFile(imgFilePath);

                        card_img_2.setImageBitmap(orgImage);
                    }
                } catch (Exception e) {
                }
            }

            // name
            card_name_2.setText(card_2.get("MEMBERSHIP_CARD_NAME").length() > 13 ? card_2.get(
                    "MEMBERSHIP_CARD_NAME").substring(0, 13)
                    + "..." : card_2.get("MEMBERSHIP_CARD_NAME"));

            if (card_2.get("MEMBERSHIP_TYPE_CODE").substring(0, 1).equals("1")
                    || !card_2.get("MEMBERSHIP_B2B_SERVICE_NO").equals("NOT")) {
                card_type_2.setText(R.string.card_type);
                card_type_2.setBackgroundResource(R.drawable.link_state_box_green);
            } else {
                card_type_2.setText(R.string.card_type_self);
                card_type_2.setBackgroundResource(R.drawable.link_state_box);
            }

            // membername
            barcode_num_2.setText(card_2.get("MEMBERSHIP_USER_NAME"));
            barcodeCode128_2.setScale(15);
            barcodeCode128_2.setCode(card_2.get("MEMBERSHIP_CARD_NUMBERS"));
            barcodeCode128_2.setVertical(false);

            delete_card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDeleteDialog(1, card);
                }
            });
            delete_card_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes 2 for the second header row.
                    showDeleteDialog(2, card_2);
                }
            });
        }

        // Closes only the cursor; loadCards closes the database after this returns.
        cursor.close();
    }

    public void moveUp(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.membership_list_view);
        // context must be set before initViews, because every loader passes it to
        // DatabaseOpenHelper and PreferenceStore.
        context = this;

        intent = getIntent();

        // getStringExtra returns null when the extra is missing, so cardAddFlag can be null.
        cardAddFlag = intent.getStringExtra("membership_card_add");
        typeCode = intent.getStringExtra("TYPE_CODE");

        // A missing or empty type code falls back to "00000", the same tag initAllTypeHeader gives
        // its row.
        if (typeCode == null || typeCode.length() == 0) {
            typeCode = "00000";
        }

        initViews();

        // initViews has already loaded the normal list through loadCards; this switches straight
        // to edit mode for the same type.
        loadEditCards(typeCode);
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////BUTTONs and they interaction
    // /////////////////////////////////////////////////////////////////////////////////////////////

    View.OnClickListener backToMainListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ends with RESULT_CANCELED, while the home button and the back key end with
            // RESULT_OK; the result intent carries no extras.
            Intent menuActivity = new Intent(MembershipMainEditActivity.this, MembershipMainActivity.class);
            MembershipMainEditActivity.this.setResult(RESULT_CANCELED, menuActivity);
            overridePendingTransition(0, 0);
            MembershipMainEditActivity.this.finish();
        }
    };

    /**
     * Card rows open MembershipCardViewActivity with the row's nine tag values and record the use
     * date; any other clicked row is taken as a type selector whose tag is passed to loadCards.
     */
    AdapterView.OnItemClickListener cardItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // open db
            database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
            // Rows are told apart by their root view id; a row with another id must carry a tag,
            // or toString() throws in the else branch.
            if (R.id.card_list_item_layout == view.getId()) {
                Intent intent = new Intent(MembershipMainEditActivity.this, MembershipCardViewActivity.class);

                // Every tag read here must have been set on the row by the adapter, or toString()
                // throws. CardAdapter and EditCardAdapter both set all nine keys.
                intent.putExtra("_ID", view.getTag(R.layout.membership_card_list_item).toString());

                intent.putExtra("MEMBERSHIP_TYPE_CODE", view.getTag(R.id.card_type).toString());
                intent.putExtra("MEMBERSHIP_CARD_IMG", view.getTag(R.id.logo_img).toString());
                intent.putExtra("MEMBERSHIP_USER_NAME", view.getTag(R.id.et_user).toString());
                intent.putExtra("MEMBERSHIP_B2B_SERVICE_NO", view.getTag(R.layout.membership_b2b_card_view).toString());
                intent.putExtra("MEMBERSHIP_CARD_NUMBERS", view.getTag(R.id.et_number).toString());
                intent.putExtra("MEMBERSHIP_MEMO", view.getTag(R.id.et_memo).toString());
                intent.putExtra("MEMBERSHIP_CARD_NAME", view.getTag(R.id.card_name).toString());
                intent.putExtra("MEMBERSHIP_CARD_CODE", view.getTag(R.id.card_code).toString());

                // The use date is updated by the row's _id before the card view starts; a
                // non-numeric _id throws before startActivity.
                database.execSQL(SQLQueryManager.updateMembershipUseDateQuery(Integer.parseInt(view.getTag(R.layout.membership_card_list_item).toString())));
                startActivity(intent);

                database.close();
            } else { // all card
                // A row tagged "00000" reloads the normal list for that code, replacing the edit
                // adapter with cardAdapter.
                loadCards(view.getTag().toString());
            }
        }
    };

    View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; the same listener is set on the home, edit and
            // add buttons.
            switch (v.getId()) {
                case R.id.btn_header_edit: // edit
                    // Opens edit mode for the type currently shown.
                    loadEditCards(typeCode);
                    break;
                case R.id.btn_mem_header_uplvl: // home
                    Intent intent = new Intent(MembershipMainEditActivity.this, MembershipMainActivity.class);
                    // Returns RESULT_OK to the caller and closes this screen without an animation.
                    setResult(RESULT_OK, intent);
                    overridePendingTransition(0, 0);
                    finish();
                    break;
                case R.id.membership_self_add_button:
                    // intent is the local declared in the home case, since all cases of a switch
                    // share one scope; it shadows the intent field.
                    intent = new Intent(MembershipMainEditActivity.this, MembershipEditViewActivity.class);
                    startActivity(intent);
                    // This screen finishes once the add screen starts, so leaving the add screen
                    // does not return to this instance.
                    finish();
                    break;
            }

        }
    };


    //////// EDIT CARDS

    class EditCardAdapter extends ArrayAdapter<HashMap<String, String>> {
        /**
         * Same list object handed to ArrayAdapter, so remove and insert through the adapter also
         * change items, and the size checks below see the current count.
         */
        List<HashMap<String, String>> items;
        int tier;

        public EditCardAdapter(Context context,int textViewResourceId, List<HashMap<String, String>> objects, int currentTier) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.tier = currentTier;
        }

        /**
         * Binds one editable row and rebinds its delete, up and down listeners on every call,
         * capturing this bind's position and card. notifyDataSetChanged after each change makes
         * the list call getView again, so the captured positions are refreshed.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as it is; its image, labels, listeners and tags are all
            // overwritten below.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.membership_card_list_item_edit, null);
            }

            final HashMap<String, String> card = items.get(position);
            if (card != null) {

                final ImageView logoImg = (ImageView) convertView.findViewById(R.id.logo_img);
                final ImageButton ibDel = (ImageButton) convertView.findViewById(R.id.btn_del);

                final Button ibUp = (Button) convertView.findViewById(R.id.btn_up);
                final Button ibDown = (Button) convertView.findViewById(R.id.btn_down);

                final TextView cardName = (TextView) convertView.findViewById(R.id.card_name);
                final TextView cardType = (TextView) convertView.findViewById(R.id.card_type);

                ibDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DialogHelper dialog = new DialogHelper(MembershipMainEditActivity.this);
                        dialog.setContentText(R.string.membership_del_type_msg);
                        dialog.setConfirmButton(R.string.membership_del_ok, new ResultCallback() {
                            @Override
                            public void onResult(String result) {
                                // With more than two cards the row is removed in place, so 3 cards
                                // leave 2; with two or fewer the whole edit list is rebuilt from
                                // the database through loadEditCards.
                                if (items.size() > 2) {
                                    database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

                                    // Same deletion by integer _id in both branches; only the list
                                    // refresh differs.
                                    String deleteQuery = SQLQueryManager.deleteMembershipByIdQuery(Integer.parseInt(card
                                            .get("_id")));
                                    database.execSQL(deleteQuery);
                                    database.close();

                                    HashMap<String, String> deleteContent = getItem(position);

                                    remove(deleteContent);
                                    notifyDataSetChanged();
                                } else {
                                    database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

                                    String deleteQuery = SQLQueryManager.deleteMembershipByIdQuery(Integer.parseInt(card
                                            .get("_id")));
                                    database.execSQL(deleteQuery);
                                    database.close();

                                    notifyDataSetChanged();

                                    // Rebuilds cardList and sets a new EditCardAdapter for the
                                    // current typeCode.
                                    loadEditCards(typeCode);
                                }
                            }
                        });

                        dialog.setCancelButton(R.string.membership_del_cancel, new ResultCallback() {
                            @Override
                            public void onResult(String result) {

                            }
                        });
                        dialog.show();
                    }
                });

                ibUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The first row cannot move up; a card at position 2 ends at position 1
                        // after the two updates.
                        if (position > 0) {
                            database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

                            // update current card order_by
                            String orderByQuery = SQLQueryManager.updateMembershipOrderbyPrevQuery(Integer.parseInt(card
                                    .get("_id")), Integer.parseInt(card
                                    .get("MEMBERSHIP_ORDERBY")));
                            // Both order updates receive the card's _id and its order value as
                            // read from the map; the list move happens only after both have run
                            // and the database is closed.
                            database.execSQL(orderByQuery);

                            // update previous card order by
                            orderByQuery = SQLQueryManager.updateMembershipOrderbyDownQuery(Integer.parseInt(card
                                    .get("_id")), Integer.parseInt(card
                                    .get("MEMBERSHIP_ORDERBY")));
                            database.execSQL(orderByQuery);

                            database.close();

                            HashMap<String, String> moveContent = getItem(position);

                            remove(moveContent);
                            // Removing first and inserting at position - 1 swaps this card with
                            // the one above it in items.
                            insert(moveContent, position - 1);
                            notifyDataSetChanged();
                        }
                    }
                });

                ibDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The card is looked up by identity in items; this runs before the bounds
                        // check.
                        HashMap<String, String> moveContent = getItem(items.indexOf(card));

                        // The last row cannot move down: with 3 cards a tap at position 2 does
                        // nothing, while position 1 moves the card to 2.
                        if (position + 1 < items.size()) {
                            database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

                            // update current card order_by
                            String orderByQuery = SQLQueryManager.updateMembershipOrderbyUpQuery(Integer.parseInt(card
                                    .get("_id")), Integer.parseInt(card
                                    .get("MEMBERSHIP_ORDERBY")));
                            database.execSQL(orderByQuery);

                            // update next card order by
                            orderByQuery = SQLQueryManager.updateMembershipOrderbyNextQuery(Integer.parseInt(card
                                    .get("_id")), Integer.parseInt(card
                                    .get("MEMBERSHIP_ORDERBY")));
                            database.execSQL(orderByQuery);

                            database.close();

                            remove(moveContent);
                            // Inserting at position + 1 after the removal puts the card just below
                            // the one that was under it.
                            insert(moveContent, position + 1);
                            notifyDataSetChanged();
                        }
                    }
                });


                // The placeholder is set first so a recycled row without a readable image file
                // does not keep the previous card's logo.
                logoImg.setImageResource(R.drawable.placeholder_image);
                if (card.get("MEMBERSHIP_CARD_IMG") != null) {
                    Log.v("image", "image" + card.get("MEMBERSHIP_CARD_IMG"));
                    try {
                        String imgFilePath = card.get("MEMBERSHIP_CARD_IMG");
                        File imgFile = new File(imgFilePath);
                        if (imgFile.exists()) {

                            Bitmap orgImage = BitmapFactory.decodeFile(imgFilePath);

                            // set Logo Img
                            logoImg.setImageBitmap(orgImage);

                        }
                    } catch (Exception e) {
                    }
                }

                // Same label rule as the header rows: green card_type when the type code starts
                // with "1" or the B2B number is not "NOT".
                if (card.get("MEMBERSHIP_TYPE_CODE").substring(0, 1).equals("1")
                        || !card.get("MEMBERSHIP_B2B_SERVICE_NO").equals("NOT")) {
                    cardType.setText(R.string.card_type);
                    cardType.setBackgroundResource(R.drawable.link_state_box_green);
                } else {
                    cardType.setText(R.string.card_type_self);
                    cardType.setBackgroundResource(R.drawable.link_state_box);
                }

                // The edit row shows the full name, without the truncation used in the other rows.
                cardName.setText(card.get("MEMBERSHIP_CARD_NAME"));

                // These nine tags are what cardItemClickListener reads to build its intent; the
                // layout and id constants serve only as tag keys.
                convertView.setTag(R.layout.membership_card_list_item, card.get("_id"));
                convertView.setTag(R.id.card_type, card.get("MEMBERSHIP_TYPE_CODE"));
                convertView.setTag(R.id.logo_img, card.get("MEMBERSHIP_CARD_IMG"));
                convertView.setTag(R.id.et_user, card.get("MEMBERSHIP_USER_NAME"));
                convertView.setTag(R.id.et_number, card.get("MEMBERSHIP_CARD_NUMBERS"));
                convertView.setTag(R.id.et_memo, card.get("MEMBERSHIP_MEMO"));
                convertView.setTag(R.id.card_name, card.get("MEMBERSHIP_CARD_NAME"));
                convertView.setTag(R.id.card_code, card.get("MEMBERSHIP_CARD_CODE"));
                convertView.setTag(R.layout.membership_b2b_card_view, card.get("MEMBERSHIP_B2B_SERVICE_NO"));
            }
            return convertView;
        }

    }

    //////// EDIT CARDS

    // card listItem
    class CardAdapter extends ArrayAdapter<HashMap<String, String>> {


        /**
         * Same list object given to ArrayAdapter; getView draws every row from it.
         */
        List<HashMap<String, String>> items;
        int tier;

        public CardAdapter(Context context, int textViewResourceId, List<HashMap<String, String>> objects,
                           int currentTier) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.tier = currentTier;
        }


        /**
         * Binds one row of the normal list and wires its barcode area to showCardPopup.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The handle is opened on every call and closed below whether or not the inflate
            // branch queried it.
            database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.membership_card_list_item, null);
                // Only when a row is inflated, the main cards for lastTypeCode are queried into
                // the shared cursor and cardList fields.
                String cardSql = SQLQueryManager.getMembershipListByMainQuery(lastTypeCode);
                cursor = database.rawQuery(cardSql, null);
                cardList = CommonGlobal.buildCardList(MembershipMainEditActivity.this, cursor, getDisplayTier(), PreferenceStore.getInstance(context).getCountryCode());
                cursor.close();
            }

            database.close();
            // Row data comes from items, the list given to the constructor.
            final HashMap<String, String> card = items.get(position);
            if (card != null) {

                final ImageView logoImg = (ImageView) convertView.findViewById(R.id.logo_img);
                final TextView cardName = (TextView) convertView.findViewById(R.id.card_name);
                final TextView cardType = (TextView) convertView.findViewById(R.id.card_type);

                final LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.barcode_view);

                // Placeholder first, so recycled rows do not keep another card's logo.
                logoImg.setImageResource(R.drawable.placeholder_image);
                if (card.get("MEMBERSHIP_CARD_IMG") != null) {
                    try {
                        String imgFilePath = card.get("MEMBERSHIP_CARD_IMG");
                        Log.v("hoho", "image path: " + imgFilePath);
                        File imgFile = new File(imgFilePath);
                        if (imgFile.exists()) {

                            // The decoded image is scaled to 90 by 56 pixels with filtering. When
                            // decodeFile returns null, createScaledBitmap throws, the empty catch
                            // swallows it and the placeholder stays.
                            Bitmap orgImage = BitmapFactory.decodeFile(imgFilePath);

                            // set Logo Img
                            orgImage = Bitmap.createScaledBitmap(orgImage, 90, 56, true);
                            logoImg.setImageBitmap(orgImage);
                        }
                    } catch (Exception e) {
                    }
                }else{
                    Log.v("hoho", "image null");

                }

                if (card.get("MEMBERSHIP_TYPE_CODE").substring(0, 1).equals("1")
                        || !card.get("MEMBERSHIP_B2B_SERVICE_NO").equals("NOT")) {
                    cardType.setText(R.string.card_type);
                    cardType.setBackgroundResource(R.drawable.link_state_box_green);
                } else {
                    cardType.setText(R.string.card_type_self);
                    cardType.setBackgroundResource(R.drawable.link_state_box);
                }

                // Names longer than 8 characters are cut to 7 plus "...": a 9-character name shows
                // 7 characters and "...", while an 8-character name is shown whole.
                cardName.setText(card.get("MEMBERSHIP_CARD_NAME").length() > 8 ? card.get(
                        "MEMBERSHIP_CARD_NAME").substring(0, 7)
                        + "..." : card.get("MEMBERSHIP_CARD_NAME"));

                // Tapping the barcode area opens the popup with this card's name, holder, number
                // and memo.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCardPopup(v, (String) card.get("MEMBERSHIP_CARD_NAME"),
                                (String) card.get("MEMBERSHIP_USER_NAME"),
                                (String) card.get("MEMBERSHIP_CARD_NUMBERS"),
                                (String) card.get("MEMBERSHIP_MEMO"));
                    }
                });

                // Same nine tag keys as EditCardAdapter, read by cardItemClickListener.
                convertView.setTag(R.layout.membership_card_list_item, card.get("_id"));
                convertView.setTag(R.id.card_type, card.get("MEMBERSHIP_TYPE_CODE"));
                convertView.setTag(R.id.logo_img, card.get("MEMBERSHIP_CARD_IMG"));
                convertView.setTag(R.id.et_user, card.get("MEMBERSHIP_USER_NAME"));
                convertView.setTag(R.id.et_number, card.get("MEMBERSHIP_CARD_NUMBERS"));
                convertView.setTag(R.id.et_memo, card.get("MEMBERSHIP_MEMO"));
                convertView.setTag(R.id.card_name, card.get("MEMBERSHIP_CARD_NAME"));
                convertView.setTag(R.id.card_code, card.get("MEMBERSHIP_CARD_CODE"));
                convertView.setTag(R.layout.membership_b2b_card_view, card.get("MEMBERSHIP_B2B_SERVICE_NO"));
            }
            return convertView;
        }

    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key finishes with RESULT_OK like the home button, and the event still goes on
        // to super afterwards; other keys go to super unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK, new Intent(this, MembershipMainActivity.class));
            overridePendingTransition(0, 0);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Marks that the next onResume must reload, so coming back from any other screen rebuilds
        // the edit list.
        reloadFlag = true;
        Logger.log(logTag, "[onResume/reloadFlag] =======> " + reloadFlag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("hoho", "onResume" + reloadFlag);
        // The first onResume after onCreate skips the reload because onCreate has just loaded the
        // edit list; every later resume rebuilds it for typeCode, which leaves the screen in edit
        // mode.
        if (reloadFlag) {
            Logger.log(logTag, "[onPause/reloadFlag] =======> " + reloadFlag);
            loadEditCards(typeCode);

        }
    }


}
