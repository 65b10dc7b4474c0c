/*
 * Shows the user's stored membership cards as a list, with up to two cards featured in header rows
 * above it. On creation it may prompt for an app update. Then initViews finds the widgets and
 * calls loadCardList, which opens the shared database, rebuilds working data when cards exist,
 * queries cards of the current type code and installs a fresh adapter. bindCardViews then fills
 * the headers from the same open database before it is closed. The fields database, cursor,
 * cardList and typeCode are state shared by those two methods. Child screens are started with
 * request code 30, and onActivityResult finishes, reloads or restarts this activity depending on
 * the result.
 */
package com.wellevel.mpost.view.membership;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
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

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.AppInfo;
import com.wellevel.mpost.common.net.DeviceInfo;
import com.wellevel.mpost.common.net.Logger;
import com.wellevel.mpost.data.db.DatabaseHelper;
import com.wellevel.mpost.data.prefs.AppPreferences;
import com.wellevel.mpost.view.IntroActivity;
import com.wellevel.mpost.view.Main;
import com.wellevel.mpost.view.common.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MembershipListViewActivity extends Activity {
	private final String logTag = "MPost : " + getClass().getName();
	Context context;
	private ListView cardListView = null;
	private LinearLayout bodyCard;
	private LinearLayout bodyNoCard;
	private View mainSetting1;
	private View mainSetting2;
	private View allTypeIcon;
	SQLiteDatabase database;
	/**
	 * Holds the rows of the latest query as HashMap entries keyed by column names such as
	 * MEMBERSHIP_CARD_NAME. It is reassigned by each query, so after loadCardList returns it holds
	 * the featured rows from bindCardViews, not the list given to the adapter.
	 */
	ArrayList cardList;
	/**
	 * Shared between loadCardList and bindCardViews; each query closes it before the field is
	 * assigned again.
	 */
	Cursor cursor;
	private Intent intent;
	View headerMain = null;
	View headerMain2 = null;
	View headerEdit = null;
	View headerEdit2 = null;
	CardListAdapter cardAdapter = null;
	private boolean initialized = false;
	private TextView headerTitle;
	private Button uplevelButton;
	private Button editButton;
	private Button selfAddButton;
	String typeCode;

	private TextView detailCardName;
	private TextView detailName;
	private TextView detailMemoText;
	private TextView detailMemo;

	/**
	 * Set by showCardPopup and read by its close button, so a second popup replaces the reference
	 * to the first.
	 */
	PopupWindow popupWindow;
	String noFlag = "N";
	/**
	 * 0 while bindCardViews starts or when no featured card exists, 1 when one featured card fills
	 * the first header, 2 when two do.
	 */
	private int listMode = 0;
	private BarcodeView barcodeView;

	private static LoadingDialog loadingDialog = null;
	/**
	 * Static, so it keeps the type code of the last loadCardList call across instances of this
	 * activity.
	 */
	static String lastTypeCode = null;

	/**
	 * Compares two stored version strings with the installed app version and shows an update
	 * dialog when a stored one is newer, unless IntroActivity.skipUpdateCheck is set. Versions are
	 * compared as integers with the dots removed, e.g. a stored "2.1.0" becomes 210 and beats an
	 * installed "2.0.9" at 209.
	 */
	private void checkAppUpdate() {
		AppPreferences appPref = AppPreferences.getInstance(this);

		// Both strings must be non-empty; a value that fails to parse throws into the empty catch,
		// which skips this check without any message.
		if (!appPref.getMpostVersion().equals("")
				&& !AppInfo.getAppVersion(this).equals("")) {
			try {
				int brandAppVersion = Integer.parseInt(appPref
						.getMpostVersion().replace(".", ""));
				int currNum = Integer.parseInt(AppInfo.getAppVersion(this)
						.replace(".", ""));


				if (!IntroActivity.skipUpdateCheck && brandAppVersion > currNum) {
					// Update type "N" gives a dialog with a cancel button; any other value forces
					// the update. Returning here means the brand check below runs only when this
					// check shows nothing.
					if (appPref.getMpostUpdateType().equals("N")) {
						showUpdateDialog();
						return;
					} else {
						showForcedUpdateDialog();
						return;
					}
				}
			} catch (Exception exception) {
			}
		}

		// Second check against the brand version, which also needs a stored update URL that is
		// handed to the dialog listeners.
		if (!appPref.getBrandVersion().equals("")
				&& !appPref.getBrandUpdateUrl().equals("")
				&& !AppInfo.getAppVersion(this).equals("")) {
			try {
				int brandAppVersion = Integer.parseInt(appPref
						.getBrandVersion().replace(".", ""));
				int currNum = Integer.parseInt(AppInfo.getAppVersion(this)
						.replace(".", ""));
				String updateUrl = appPref.getBrandUpdateUrl();

				if (!IntroActivity.skipUpdateCheck && brandAppVersion > currNum) {
					if (appPref.getBrandUpdateType().equals("N")) {
						showUpdateDialogUrl(updateUrl);
					} else {
						showForcedUpdateDialogUrl(updateUrl);
					}
				}
			} catch (Exception exception) {
			}
		}
	}

	// Maps the screen height to a barcode scale level.
	final int getDensityLevel() {
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int density = metrics.densityDpi;

		int disState = 0;
		int dispHeight = 0;
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();

		dispHeight = d.getHeight();

		Logger.log("MPost : "
				+ getClass().getName() + " - isDisplay()", " =======> "
				+ dispHeight);

		// Levels do not rise with height: 1920 and up gives 7, 1024 to 1919 gives 6, 800 to 1023
		// gives 1, and anything lower gives 2, so a 480-pixel display gets 2 while an 854-pixel
		// one gets 1.
		if (dispHeight >= 1920) {

			disState = 7;

		} else if (dispHeight >= 1024 && dispHeight < 1920) {

			disState = 6;

		} else if (dispHeight >= 800 && dispHeight < 1024) {

			disState = 1;

		} else {

			disState = 2;

		}

		return disState;
	}

	/**
	 * Optional update prompt; setCancelable(false) means only its two buttons close it, and their
	 * listeners decide what happens next.
	 */
	public void showUpdateDialog() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.mpost_update1)
				.setCancelable(false)
				.setPositiveButton(R.string.str_set_btn_update,
						new UpdateOkListener(this))
				.setNegativeButton(R.string.cancel, new UpdateCancelListener(this))
				.show();
	}

	/**
	 * Opens a focusable popup centered over v, showing one card's name, holder name, memo and a
	 * vertical barcode of cardnumber.
	 */
	public void showCardPopup(View v, String cardname, String Uname,
			String cardnumber, String Memo) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = null;
		int[] screenSize = DeviceInfo.getScreenSize(this);
		int hight = screenSize[0];
		int width = screenSize[1];

		// Popup size is fixed in pixels and picked from the first and second entries of
		// DeviceInfo.getScreenSize: 1080 or 1920 and above gives 919 by 927 with the HD layout,
		// 720 or 1280 and above gives 613 by 618 with the same layout, and smaller screens get the
		// standard layout at 409 by 412.
		if (hight >= 1080 || width >= 1920) {
			layout = (View) inflater.inflate(
					R.layout.membership_card_view_pop_hd,
					(ViewGroup) findViewById(R.id.popup_menu_root));
			popupWindow = new PopupWindow(layout, 919, 927, true);
		} else {
			if (hight >= 720 || width >= 1280) {
				layout = (View) inflater.inflate(
						R.layout.membership_card_view_pop_hd,
						(ViewGroup) findViewById(R.id.popup_menu_root));
				popupWindow = new PopupWindow(layout, 613, 618, true);

			} else {
				layout = (View) inflater.inflate(
						R.layout.membership_card_view_pop,
						(ViewGroup) findViewById(R.id.popup_menu_root));
				popupWindow = new PopupWindow(layout, 409, 412, true);

			}

		}

		// The popup is shown before its views are filled; the layout is already inflated, so the
		// setText calls below still reach the displayed views.
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

		detailCardName = (TextView) layout.findViewById(R.id.detail_CardName);
		detailCardName.setText(cardname);

		detailName = (TextView) layout.findViewById(R.id.detail_Name);
		detailName.setText(Uname);

		detailMemoText = (TextView) layout
				.findViewById(R.id.detail_memo_text);
		detailMemoText.setText(R.string.membership_memo_btn);
		detailMemo = (TextView) layout.findViewById(R.id.detail_memo);

		detailMemo.setText(Memo);

		barcodeView = (BarcodeView) layout.findViewById(R.id.barcode_img_view);
		// This barcode's scale follows getDensityLevel, unlike the header barcodes, which use a
		// fixed 6 or 4.
		barcodeView.setScale(getDensityLevel());
		barcodeView.setCode(cardnumber);
		barcodeView.setVertical(true);

		Button closeButton = ((Button) layout
				.findViewById(R.id.barcord_pop_closebtn));
		closeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View paramAnonymousView) {

				popupWindow.dismiss();

			}

		});

	}

	/**
	 * Same prompt as showUpdateDialog, but the confirming listener receives the brand update URL.
	 */
	public void showUpdateDialogUrl(String url) {
		new AlertDialog.Builder(this)
				.setMessage(R.string.mpost_update1)
				.setCancelable(false)
				.setPositiveButton(R.string.str_set_btn_update,
						new UpdateUrlOkListener(this, url))
				.setNegativeButton(R.string.cancel, new UpdateUrlCancelListener(this))
				.show();
	}

	/**
	 * Forced prompts have only a confirm button and cannot be cancelled, so the dialog stays until
	 * its listener runs.
	 */
	public void showForcedUpdateDialog() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.mpost_update)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.str_set_btn_update),
						new ForcedUpdateOkListener(this)).show();
	}

	public void showForcedUpdateDialogUrl(String url) {
		new AlertDialog.Builder(this).setMessage(R.string.mpost_update)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.str_set_btn_update),
						new ForcedUpdateUrlListener(this, url)).show();
	}

	/**
	 * Must run after context and typeCode are set, because loadCardList uses both; the buttons,
	 * bodies and list are looked up first since loadCardList changes them.
	 */
	public void initViews() {
		initAllTypeIcon();

		headerTitle = (TextView) findViewById(R.id.common_mem_header_title);
		bodyNoCard = (LinearLayout) findViewById(R.id.body_nocard);
		bodyCard = (LinearLayout) findViewById(R.id.body_card);

		uplevelButton = (Button) findViewById(R.id.btn_mem_header_uplvl);
		editButton = (Button) findViewById(R.id.btn_header_edit);
		headerTitle.setText(R.string.membership);
		selfAddButton = (Button) this
				.findViewById(R.id.membership_self_add_button);
		selfAddButton.setText(R.string.membership_self_add);

		mainSetting1 = findViewById(R.id.main_setting1);
		mainSetting2 = findViewById(R.id.main_setting2);
		cardListView = (ListView) findViewById(R.id.card_list);

		loadCardList(typeCode);

		uplevelButton.setText(R.string.common_home);
		uplevelButton.setOnClickListener(buttonClickListener);
		editButton.setText(R.string.common_edit);
		editButton.setOnClickListener(buttonClickListener);

		selfAddButton.setOnClickListener(buttonClickListener);
		cardListView.setOnItemClickListener(cardItemClickListener);
	}

	public void loadCardList(String ftypeCode) {
		// Resetting the label and listener here ends edit mode, which a click on the edit button
		// turns on.
		editButton.setText(R.string.common_edit);
		editButton.setOnClickListener(buttonClickListener);
		// The writable database stays open in the field until the end of this method, because
		// bindCardViews runs its own query on it before the close.
		database = DatabaseHelper.getInstance(context).getWritableDatabase();

		String sql = CardQueryBuilder.buildAllCardSql();

		cursor = database.rawQuery(sql, null);
		cardList = AppInfo.getCardList(this, cursor, getDensityLevel(),
				AppPreferences.getInstance(context).getCardViewMode());

		Log.v("hoho", "\ub9c8\uc774\uadf8\ub808\uc774\uc158 \ub418\uc11c \uc62c\ub77c\uc628 \uac2f\uc218 " + cardList.size());

		// When the full card query returns rows, four statements from CardQueryBuilder run in
		// order, and the insert receives the row count, e.g. 5 cards gives buildInsertSql(5).
		if (cardList.size() > 0) {
			String sql2_0 = CardQueryBuilder.buildResetSql();
			database.execSQL(sql2_0);

			String sql2_1 = CardQueryBuilder.buildDeleteSql();
			database.execSQL(sql2_1);

			String sql2_2 = CardQueryBuilder.buildCreateSql();
			database.execSQL(sql2_2);

			String sql2_3 = CardQueryBuilder.buildInsertSql(cardList.size());
			database.execSQL(sql2_3);
		}

		cursor.close();

		// The list shows only cards matching ftypeCode; its size decides whether the card body or
		// the empty body is visible and whether the edit button is offered.
		String cardSql = CardQueryBuilder.buildCardListSql(ftypeCode);

		Logger.log(logTag + "cardSql =======> ", cardSql);

		cursor = database.rawQuery(cardSql, null);
		cardList = AppInfo.getCardList(this, cursor, getDensityLevel(),
				AppPreferences.getInstance(context).getCardViewMode());

		if (cardList.size() > 0) {
			bodyCard.setVisibility(View.VISIBLE);
			bodyNoCard.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
		} else {
			bodyCard.setVisibility(View.GONE);
			bodyNoCard.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
		}

		LayoutInflater inflater = getLayoutInflater();

		// Headers are inflated and added once per activity instance, ahead of setAdapter as older
		// ListView versions require; headers later removed by bindCardViews are not added back by
		// this block on reloads.
		if (headerMain == null && headerMain2 == null) {
			headerMain = inflater.inflate(
					R.layout.membership_card_list_item_main, null);

			headerMain2 = inflater.inflate(
					R.layout.membership_card_list_item_main, null);

			headerEdit = inflater.inflate(
					R.layout.membership_card_list_item_main_edit, null);

			headerEdit2 = inflater.inflate(
					R.layout.membership_card_list_item_main_edit, null);

			cardListView.addHeaderView(headerMain);
			cardListView.addHeaderView(headerMain2);
			cardListView.addHeaderView(headerEdit);
			cardListView.addHeaderView(headerEdit2);
		}

		// A new adapter is built on every call so it holds the fresh cardList; the old one only
		// gets notifyDataSetChanged before it is replaced.
		if (cardAdapter == null) {
			cardAdapter = new CardListAdapter(this, this,
					R.layout.membership_card_list_item, cardList,
					getDensityLevel());
		} else {
			cardAdapter.notifyDataSetChanged();
			cardAdapter = new CardListAdapter(this, this,
					R.layout.membership_card_list_item, cardList,
					getDensityLevel());
		}
		cardListView.setAdapter(cardAdapter);


		// typeCode is stored and the cursor closed before bindCardViews reuses the cursor field
		// and the still-open database.
		this.typeCode = ftypeCode;
		cursor.close();

		bindCardViews(ftypeCode);

		lastTypeCode = ftypeCode;
		database.close();
	}

	/**
	 * Builds a standalone icon view for the all-types entry without attaching it to a parent. Its
	 * tag "00000" equals the fallback type code used in onCreate and onActivityResult.
	 */
	public void initAllTypeIcon() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		allTypeIcon = inflater.inflate(
				R.layout.membership_type_list_item_icon, null);

		ImageView icon = (ImageView) allTypeIcon.findViewById(R.id.icon_img);
		TextView name = (TextView) allTypeIcon.findViewById(R.id.icon_name);

		icon.setImageResource(R.drawable.img_empty);
		name.setText(R.string.all_type);

		allTypeIcon.setTag("00000");
	}

	/**
	 * Fills the header rows from at most the first two rows of the featured-card query for
	 * mainTypeCode, using the database left open by loadCardList, so it must run before that
	 * database is closed.
	 */
	public void bindCardViews(String mainTypeCode) {
		mainSetting1.setVisibility(View.GONE);
		mainSetting2.setVisibility(View.GONE);

		String cardMainSql;

		headerMain.setClickable(true);
		headerMain2.setClickable(true);

		listMode = 0;
		cardMainSql = CardQueryBuilder.buildMainCardSql(mainTypeCode);

		Logger.log(logTag + "cardMainSql =======> ", cardMainSql);

		cursor = database.rawQuery(cardMainSql, null);
		cardList = AppInfo.getCardList(this, cursor, getDensityLevel(),
				AppPreferences.getInstance(context).getCardViewMode());

		Log.v("hoho", "main load" + cardList.size());

		cursor.close();

		// No featured card removes all four headers; one keeps only headerMain; two or more keep
		// headerMain and headerMain2, and rows past the second are not shown. The edit headers are
		// removed in every case.
		if (cardList.size() == 0) {
			cardListView.removeHeaderView(headerMain);
			cardListView.removeHeaderView(headerMain2);
			cardListView.removeHeaderView(headerEdit);
			cardListView.removeHeaderView(headerEdit2);
		} else if (cardList.size() == 1) {
			bodyCard.setVisibility(View.VISIBLE);
			bodyNoCard.setVisibility(View.GONE);

			cardListView.removeHeaderView(headerMain2);
			cardListView.removeHeaderView(headerEdit);
			cardListView.removeHeaderView(headerEdit2);

			listMode = 1;

			HashMap<String, Object> card1 = (HashMap<String, Object>) cardList
					.get(0);

			ImageView cardImgView = (ImageView) this.headerMain
					.findViewById(R.id.card_img);
			TextView cardNameTxt = (TextView) this.headerMain
					.findViewById(R.id.card_name);
			TextView cardTypeTxt = (TextView) this.headerMain
					.findViewById(R.id.card_type);
			TextView cardPerNameTxt = (TextView) this.headerMain
					.findViewById(R.id.name);
			BarcodeView cardBarcodeView = (BarcodeView) this.headerMain
					.findViewById(R.id.barcode_img);

			// The image is decoded only when the stored path exists; any failure is swallowed and
			// leaves the image view as inflated.
			if (card1.get("MEMBERSHIP_CARD_IMG") != null) {
				try {
					String cardImgPath = (String) card1
							.get("MEMBERSHIP_CARD_IMG");
					File cardImgFile = new File(cardImgPath);
					if (cardImgFile.exists()) {
						cardImgView.setImageBitmap(BitmapFactory
								.decodeFile(cardImgPath));
					}
				} catch (Exception exception) {
				}
			}

			// Names longer than 13 characters are cut to 13 plus "...", so a 20-character name
			// shows as 16 characters. The name, type code and B2B service number must be non-null
			// strings, and the type code non-empty, since they are cast and used directly.
			if (((String) card1.get("MEMBERSHIP_CARD_NAME")).length() > 13) {
				cardNameTxt.setText(((String) card1.get("MEMBERSHIP_CARD_NAME"))
						.substring(0, 13) + "...");
			} else {
				cardNameTxt.setText((String) card1.get("MEMBERSHIP_CARD_NAME"));
			}

			// The self label on the plain box is used only when the type code does not start with
			// "1" and the B2B service number is "NOT"; a type code starting with "1" always gets
			// the green label.
			if (!((String) card1.get("MEMBERSHIP_TYPE_CODE")).substring(0, 1)
					.equals("1")
					&& ((String) card1.get("MEMBERSHIP_B2B_SERVICE_NO"))
							.equals("NOT")) {
				cardTypeTxt.setText(R.string.card_type_self);
				cardTypeTxt.setBackgroundResource(R.drawable.link_state_box);
			} else {
				cardTypeTxt.setText(R.string.card_type);
				cardTypeTxt
						.setBackgroundResource(R.drawable.link_state_box_green);
			}

			cardPerNameTxt.setText((String) card1.get("MEMBERSHIP_USER_NAME"));

			// Header barcodes are horizontal, with scale 6 when the height exceeds 800 pixels and
			// 4 otherwise, so exactly 800 gives 4.
			if (getResources().getDisplayMetrics().heightPixels > 800) {
				cardBarcodeView.setScale(6);
			} else {
				cardBarcodeView.setScale(4);
			}
			cardBarcodeView
					.setCode((String) card1.get("MEMBERSHIP_CARD_NUMBERS"));
			cardBarcodeView.setVertical(false);

			this.headerMain.setOnClickListener(new SingleCardClickListener(
					this, card1));
		} else {
			// Same filling as the single-card branch, repeated for card1 in headerMain and card2
			// in headerMain2.
			bodyCard.setVisibility(View.VISIBLE);
			bodyNoCard.setVisibility(View.GONE);

			cardListView.removeHeaderView(headerEdit);
			cardListView.removeHeaderView(headerEdit2);
			listMode = 2;

			HashMap<String, Object> card1 = (HashMap<String, Object>) cardList
					.get(0);

			ImageView cardImgView = (ImageView) this.headerMain
					.findViewById(R.id.card_img);
			TextView cardNameTxt = (TextView) this.headerMain
					.findViewById(R.id.card_name);
			TextView cardTypeTxt = (TextView) this.headerMain
					.findViewById(R.id.card_type);
			TextView cardPerNameTxt = (TextView) this.headerMain
					.findViewById(R.id.name);
			BarcodeView cardBarcodeView = (BarcodeView) this.headerMain
					.findViewById(R.id.barcode_img);

			if (card1.get("MEMBERSHIP_CARD_IMG") != null) {
				try {
					String cardImgPath = (String) card1
							.get("MEMBERSHIP_CARD_IMG");
					File cardImgFile = new File(cardImgPath);
					if (cardImgFile.exists()) {
						cardImgView.setImageBitmap(BitmapFactory
								.decodeFile(cardImgPath));
					}
				} catch (Exception exception) {
				}
			}

			if (((String) card1.get("MEMBERSHIP_CARD_NAME")).length() > 13) {
				cardNameTxt.setText(((String) card1.get("MEMBERSHIP_CARD_NAME"))
						.substring(0, 13) + "...");
			} else {
				cardNameTxt.setText((String) card1.get("MEMBERSHIP_CARD_NAME"));
			}

			if (!((String) card1.get("MEMBERSHIP_TYPE_CODE")).substring(0, 1)
					.equals("1")
					&& ((String) card1.get("MEMBERSHIP_B2B_SERVICE_NO"))
							.equals("NOT")) {
				cardTypeTxt.setText(R.string.card_type_self);
				cardTypeTxt.setBackgroundResource(R.drawable.link_state_box);
			} else {
				cardTypeTxt.setText(R.string.card_type);
				cardTypeTxt
						.setBackgroundResource(R.drawable.link_state_box_green);
			}

			cardPerNameTxt.setText((String) card1.get("MEMBERSHIP_USER_NAME"));

			if (getResources().getDisplayMetrics().heightPixels > 800) {
				cardBarcodeView.setScale(6);
			} else {
				cardBarcodeView.setScale(4);
			}
			cardBarcodeView
					.setCode((String) card1.get("MEMBERSHIP_CARD_NUMBERS"));
			cardBarcodeView.setVertical(false);

			HashMap<String, Object> card2 = (HashMap<String, Object>) cardList
					.get(1);

			ImageView cardImgView2 = (ImageView) this.headerMain2
					.findViewById(R.id.card_img);
			TextView cardNameTxt2 = (TextView) this.headerMain2
					.findViewById(R.id.card_name);
			TextView cardTypeTxt2 = (TextView) this.headerMain2
					.findViewById(R.id.card_type);
			TextView cardPerNameTxt2 = (TextView) this.headerMain2
					.findViewById(R.id.name);
			BarcodeView cardBarcodeView2 = (BarcodeView) this.headerMain2
					.findViewById(R.id.barcode_img);

			if (card2.get("MEMBERSHIP_CARD_IMG") != null) {
				try {
					String cardImgPath = (String) card2
							.get("MEMBERSHIP_CARD_IMG");
					File cardImgFile = new File(cardImgPath);
					if (cardImgFile.exists()) {
						cardImgView2.setImageBitmap(BitmapFactory
								.decodeFile(cardImgPath));
					}
				} catch (Exception exception) {
				}
			}

			if (((String) card2.get("MEMBERSHIP_CARD_NAME")).length() > 13) {
				cardNameTxt2.setText(((String) card2.get("MEMBERSHIP_CARD_NAME"))
						.substring(0, 13) + "...");
			} else {
				cardNameTxt2.setText((String) card2.get("MEMBERSHIP_CARD_NAME"));
			}

			if (!((String) card2.get("MEMBERSHIP_TYPE_CODE")).substring(0, 1)
					.equals("1")
					&& ((String) card2.get("MEMBERSHIP_B2B_SERVICE_NO"))
							.equals("NOT")) {
				cardTypeTxt2.setText(R.string.card_type_self);
				cardTypeTxt2.setBackgroundResource(R.drawable.link_state_box);
			} else {
				cardTypeTxt2.setText(R.string.card_type);
				cardTypeTxt2
						.setBackgroundResource(R.drawable.link_state_box_green);
			}

			cardPerNameTxt2
					.setText((String) card2.get("MEMBERSHIP_USER_NAME"));

			if (getResources().getDisplayMetrics().heightPixels > 800) {
				cardBarcodeView2.setScale(6);
			} else {
				cardBarcodeView2.setScale(4);
			}
			cardBarcodeView2
					.setCode((String) card2.get("MEMBERSHIP_CARD_NUMBERS"));
			cardBarcodeView2.setVertical(false);

			// With two or more cards each header gets its own listener carrying its row, instead
			// of the single-card listener used above.
			this.headerMain.setOnClickListener(new FirstCardClickListener(this, card1));
			this.headerMain2
					.setOnClickListener(new SecondCardClickListener(this, card2));
		}
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Closes this screen without setting a result.
			finish();
		}
	};

	AdapterView.OnItemClickListener cardItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int index,
				long arg3) {
			HashMap<String, Object> mem = (HashMap<String, Object>) adapter
					.getItemAtPosition(index);

			// Positions count the header rows, so positions 1 to 4 are tested apart: there only a
			// row whose ROW_TYPE is "BLNK" opens MembershipMasterActivity, and other rows at those
			// positions do nothing. Any other position opens MembershipDetailActivity for the
			// row's _id in LIST mode.
			if (index == 1 || index == 2 || index == 3 || index == 4) {
				if (mem.get("ROW_TYPE").equals("BLNK")) {
					Intent intent = new Intent(context,
							MembershipMasterActivity.class);
					// Request code 30 is shared by all launches here; onActivityResult finishes on
					// RESULT_OK and reloads otherwise.
					startActivityForResult(intent, 30);

					((Activity) context).overridePendingTransition(
							R.anim.slide_up, 0);
				}
			} else {
				Intent intent = new Intent(MembershipListViewActivity.this,
						MembershipDetailActivity.class);
				intent.putExtra("_id", (String) mem.get("_id"));
				intent.putExtra("LIST_MODE", "LIST");
				startActivityForResult(intent, 30);

				((Activity) context).overridePendingTransition(R.anim.slide_up,
						0);
			}
		}
	};

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			View v;
			switch (view.getId()) {
			case R.id.membership_self_add_button:
				intent = new Intent(context, MembershipSelfAddActivity.class);
				startActivityForResult(intent, 30);

				((Activity) context).overridePendingTransition(R.anim.slide_up,
						0);

				break;
			case R.id.btn_mem_header_uplvl:
				finish();

				break;
			// Enters edit mode by relabelling the button and swapping its listener for
			// RefreshCardButtonListener on the root view; loadCardList later restores the normal
			// label and listener.
			case R.id.btn_header_edit:
				editButton.setText(R.string.common_OK);
				v = (View) cardListView.getRootView();
				editButton.setOnClickListener(new RefreshCardButtonListener(v));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_OK for request 30 closes this screen; for other request codes it reloads for the
		// returned TYPE_CODE, falling back to "00000" when absent or empty.
		if (resultCode == RESULT_OK) {

			if (requestCode == 30) {
				finish();
			} else {
				context = this;
				typeCode = data.getStringExtra("TYPE_CODE");

				if (typeCode == null || typeCode.length() == 0) {
					typeCode = "00000";
				}

				Logger.log(this.logTag, " [Type Code] =======> " + typeCode);

				this.initViews();

			}

		} else {

			// A non-OK result for request 30 reloads in place; any other non-OK result restarts
			// this activity with FLAG_ACTIVITY_CLEAR_TOP and finishes this instance.
			if (requestCode == 30) {
				this.initViews();

			} else {

				Intent refresh = new Intent(this,
						MembershipListViewActivity.class);
				refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(refresh);

				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.membership_list_view);

		Main.launchCounter = 3;

		// context must be set before initViews, since loadCardList passes it to DatabaseHelper and
		// AppPreferences.
		context = this;

		intent = getIntent();
		typeCode = intent.getStringExtra("TYPE_CODE");

		if (typeCode == null || typeCode.length() == 0) {
			typeCode = "00000";
		}

		// The update check only shows dialogs, so initViews still runs right after it and builds
		// the list beneath any prompt.
		checkAppUpdate();
		this.initViews();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start is reported only on platform versions newer than Froyo, the same check
		// onStop uses.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Paired with reportActivityStart in onStart under the same version check.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}

}
