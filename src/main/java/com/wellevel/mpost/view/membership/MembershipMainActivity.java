/*
 * Shows the user's membership cards for one type code, reading them from the local SQLite database
 * each time the list is rebuilt. onCreate reads TYPE_CODE from the launch intent, falling back to
 * "00000", then runs the update check and initViews. initViews binds the toolbar and calls
 * loadCards. loadCards tidies rows that have no order value, fills the list through the inner
 * adapter, and passes the still-open database to loadMainCard, which fills up to two header rows
 * before the database is closed. Taps open the card view, edit or add screens for a result, and
 * onActivityResult then finishes this screen, restarts it or rebuilds its views.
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
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;
import com.wellevel.mpost.view.IntroActivity;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.widget.BarcodeView;
import com.wellevel.mpost.view.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MembershipMainActivity extends Activity {
	private final String logTag = "MPost : " + getClass().getName();
	private Context context;
	private Intent launchIntent;
	private LinearLayout noCardBody;
	private LinearLayout cardBody;
	private Button upLevelButton;
	private Button editButton;
	private Button selfAddButton;
	private TextView headerTitle;
	private View mainSetting1;
	private View mainSetting2;
	private ListView cardListView = null;
	/**
	 * Reused for every query in this class: each method reassigns it before reading and closes it
	 * after building its list.
	 */
	private Cursor cursor;
	private SQLiteDatabase database;
	/**
	 * Holds whichever list was built last. loadMainCard overwrites it with the main cards, but the
	 * adapter keeps the list object it was constructed with.
	 */
	private ArrayList<HashMap<String, String>> cardList;
	/**
	 * Card group now shown. onCreate and onActivityResult set it to "00000" when no TYPE_CODE, or
	 * an empty one, comes in.
	 */
	private String typeCode;
	/**
	 * Static copy of the type code from the latest loadCards call, read by the adapter's getView.
	 */
	private static String lastTypeCode;
	View allTypeView;
	/**
	 * Header rows: 1 and 2 show main cards, 3 and 4 use the edit variant of the layout. loadCards
	 * adds all four on every load, and loadMainCard removes those it does not need.
	 */
	View headerView1 = null;
	View headerView2 = null;
	View headerView3 = null;
	View headerView4 = null;
	private MembershipCardAdapter cardAdapter = null;
	private static LoadingDialog loadingDialog;
	private boolean pendingFlag = false;
	private String addCardFlag = "N";
	/**
	 * Set by loadMainCard to 0, 1 or 2, matching how many main-card headers stay in the list.
	 */
	private int headerMode = 0;
	private TextView detailMemoText;
	private TextView detailName;
	private TextView detailCardName;
	private TextView detailMemo;
	private BarcodeView popupBarcodeView;
	/**
	 * Popup opened most recently by showBarcodePopup. Its close button dismisses whatever this
	 * field holds at click time.
	 */
	private PopupWindow popupWindow;

	/**
	 * Runs two checks in order, app version first and vendor version second, and shows at most one
	 * dialog. Each check is skipped when a stored value is empty or a version does not parse as a
	 * number.
	 */
	private void checkForUpdate() {
		PreferenceStore store = PreferenceStore.getInstance(this);
		String latestVersion = store.getNewestAppVersion();
		String appVersion = CommonGlobal.getAppVersionName(this);

		if (!latestVersion.equals("")
				&& !CommonGlobal.getAppVersionName(this).equals("")) {
			try {
				// "." 제거
				latestVersion = latestVersion.replace(".", "");
				// Versions compare as integers once the dots are removed. For example, "1.0.5"
				// becomes 105 and is newer than "1.0.4" as 104. A value that fails to parse ends
				// up in the empty catch, and only this check is skipped.
				appVersion = appVersion.replace(".", "");

				int latest = Integer.parseInt(latestVersion);
				int current = Integer.parseInt(appVersion);

				// IntroActivity.initialized is a static flag. The buttons of the non-forced
				// dialogs set it, and while it stays true neither check shows a dialog.
				if (!IntroActivity.initialized && latest > current) {

					// Only the exact value "N" gives the optional store dialog. Any other value,
					// empty included, gives the forced one.
					if (store.getMpostcmVersionAUpdate().equals("N"))
						showMarketUpdateDialog();
					else
						showForcedUpdateDialog();

					// Returning here keeps the vendor check below from opening a second dialog on
					// top of this one.
					return;
				}
			} catch (Exception e) {
			}
		}

		// The vendor check also needs a non-empty update URL, which its dialogs open instead of
		// the store page.
		latestVersion = store.getMpostVendorVersion();
		appVersion = CommonGlobal.getAppVersionName(this);

		if (!latestVersion.equals("")
				&& !store.getMpostVendorUpdateUrl().equals("")
				&& !CommonGlobal.getAppVersionName(this).equals("")) {
			try {
				// "." 제거
				latestVersion = latestVersion.replace(".", "");
				appVersion = appVersion.replace(".", "");

				int latest = Integer.parseInt(latestVersion);
				int current = Integer.parseInt(appVersion);

				String updateUrl = store.getMpostVendorUpdateUrl();

				if (!IntroActivity.initialized && latest > current) {

					// As above, only "N" makes the vendor update optional.
					if (store.getMpostVendorVersionForceUpdate().equals("N"))
						showUpdateDialogWithUrl(updateUrl);
					else
						showForcedUpdateDialogWithUrl(updateUrl);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Maps the default display height in pixels to a barcode scale. A height of 1920 or more gives
	 * 7, 1024 to 1919 gives 6, 800 to 1023 gives 1, and anything lower gives 2. For example, a
	 * 1280-pixel-high screen gets 6. The density read below does not affect the result.
	 */
	private int getScreenScale() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int deviceDensity = displaymetrics.densityDpi;

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int deviceHeight = size.y;

		Logger.log(logTag + " - " + "isDisplay()", " =======> " + deviceHeight);

		return deviceHeight < 1920 && deviceHeight >= 1024 ? 6
				: (deviceHeight >= 1920 ? 7
						: (deviceHeight < 1024 && deviceHeight >= 800 ? 1 : 2));
	}

	/**
	 * Optional update. Both buttons set IntroActivity.initialized, so checkForUpdate stays quiet
	 * afterwards. Confirm also opens the app's store page through a market: URI.
	 */
	public void showMarketUpdateDialog() {
		DialogHelper dialog = new DialogHelper(context);

		dialog.setContentText(R.string.mpost_update1);
		dialog.setConfirmButton(R.string.str_set_btn_update,
				new ResultCallback() {
					@Override
					public void onResult(String v) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ "com.wellevel.mpost"));
						startActivity(intent);

						IntroActivity.initialized = true;
					}
				});
		dialog.setCancelButton(R.string.cancel, new ResultCallback() {
			@Override
			public void onResult(String v) {
				IntroActivity.initialized = true;
			}
		});

		dialog.show();
	}

	/**
	 * 바코드 팝업
	 * 
	 * @param parent
	 *            PopupWindow 기준뷰
	 * @param cardName
	 *            카드명
	 * @param userName
	 *            이름
	 * @param cardNumber
	 *            카드번호(바코드)
	 * @param cardMemo
	 *            카드메모
	 */
	public void showBarcodePopup(View parent, String cardName,
			String userName, String cardNumber, String cardMemo) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		int[] screenSize = SystemUtil.getScreenSize(this);
		int camWidth = screenSize[0];
		int camHeight = screenSize[1];

		PopupWindow mPopupWindow;
		View layout;

		// Chooses the layout and a fixed pixel size from the screen size. Under 720 wide and 1280
		// high gets the small layout at 409x412. Under 1080 by 1920 gets the HD layout at 613x618.
		// Anything else gets 919x927. Both sides must be under a bound: a 1080x1800 screen fails
		// the first test and takes the largest size.
		if (camWidth < 1080 && camHeight < 1920) {
			if (camWidth < 720 && camHeight < 1280) {
				layout = inflater
						.inflate(R.layout.membership_card_view_pop,
								(ViewGroup) findViewById(R.id.popup_menu_root));
				mPopupWindow = new PopupWindow(layout, 409, 412, true);
			} else {
				layout = inflater
						.inflate(R.layout.membership_card_view_pop_hd,
								(ViewGroup) findViewById(R.id.popup_menu_root));
				mPopupWindow = new PopupWindow(layout, 613, 618, true);
			}
		} else {
			layout = inflater.inflate(R.layout.membership_card_view_pop_hd,
					(ViewGroup) findViewById(R.id.popup_menu_root));
			mPopupWindow = new PopupWindow(layout, 919, 927, true);
		}
		this.popupWindow = mPopupWindow;
		// The popup is shown first and filled afterwards. The detail fields are pointed at views
		// inside this new layout, replacing those of any earlier popup.
		this.popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		this.detailCardName = (TextView) layout
				.findViewById(R.id.detail_CardName);
		this.detailCardName.setText(cardName);
		this.detailName = (TextView) layout.findViewById(R.id.detail_Name);
		this.detailName.setText(userName);
		this.detailMemoText = (TextView) layout
				.findViewById(R.id.detail_memo_text);
		this.detailMemoText.setText(R.string.membership_memo_btn);
		this.detailMemo = (TextView) layout.findViewById(R.id.detail_memo);
		this.detailMemo.setText(cardMemo);
		this.popupBarcodeView = ((BarcodeView) layout
				.findViewById(R.id.barcode_img_view));
		// The popup barcode uses the height-based scale from getScreenScale and is drawn
		// vertically, unlike the header barcodes.
		this.popupBarcodeView.setScale(getScreenScale());
		this.popupBarcodeView.setCode(cardNumber);
		this.popupBarcodeView.setVertical(true);

		((Button) layout.findViewById(R.id.barcord_pop_closebtn))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramView) {
						MembershipMainActivity.this.popupWindow.dismiss();
					}
				});
	}

	/**
	 * Optional update that opens a given URL. The flag is set before the launch, so a URL that
	 * fails to open, swallowed by the catch, still counts as answered.
	 */
	public void showUpdateDialogWithUrl(final String url) {
		DialogHelper dialog = new DialogHelper(context);

		dialog.setContentText(R.string.mpost_update1);
		dialog.setConfirmButton(R.string.str_set_btn_update,
				new ResultCallback() {
					@Override
					public void onResult(String v) {
						IntroActivity.initialized = true;

						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				});
		dialog.setCancelButton(R.string.cancel, new ResultCallback() {
			@Override
			public void onResult(String v) {
				IntroActivity.initialized = true;
			}
		});

		dialog.show();
	}

	/**
	 * Forced update with only a confirm button. Confirm opens the store page and finishes this
	 * activity.
	 */
	public void showForcedUpdateDialog() {
		DialogHelper dialog = new DialogHelper(this);

		dialog.setContentText(R.string.mpost_update);
		dialog.setConfirmButton(R.string.str_set_btn_update,
				new ResultCallback() {
					@Override
					public void onResult(String v) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ "com.wellevel.mpost"));
						startActivity(intent);

						finish();
					}
				});
		dialog.show();
	}

	/**
	 * Forced update through a URL. finish runs even when opening the URL throws.
	 */
	public void showForcedUpdateDialogWithUrl(final String url) {
		DialogHelper dialog = new DialogHelper(this);

		dialog.setContentText(R.string.mpost_update);
		dialog.setConfirmButton(R.string.str_set_btn_update,
				new ResultCallback() {
					@Override
					public void onResult(String v) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(intent);
						} catch (Exception e) {
						}

						finish();
					}
				});
		dialog.show();
	}

	/**
	 * Builds the all-type item and looks up the screen's views, then loads the cards before
	 * attaching listeners. onActivityResult calls this again, which finds the same views and
	 * rebuilds the list.
	 */
	public void initViews() {
		setupAllTypeView();
		headerTitle = (TextView) findViewById(R.id.common_mem_header_title);
		noCardBody = (LinearLayout) findViewById(R.id.body_nocard);
		cardBody = (LinearLayout) findViewById(R.id.body_card);
		upLevelButton = (Button) findViewById(R.id.btn_mem_header_uplvl);
		editButton = (Button) findViewById(R.id.btn_header_edit);
		headerTitle.setText(R.string.membership);
		selfAddButton = (Button) findViewById(R.id.membership_self_add_button);
		selfAddButton.setText(R.string.membership_self_add);
		mainSetting1 = (View) findViewById(R.id.main_setting1);
		mainSetting2 = (View) findViewById(R.id.main_setting2);
		cardListView = (ListView) findViewById(R.id.card_list);
		// Must come after the lookups above, because loadCards and loadMainCard use the edit
		// button, both bodies, the main-setting views and the list view.
		loadCards(typeCode);
		upLevelButton.setText(R.string.common_home);
		upLevelButton.setOnClickListener(toolbarClickListener);
		editButton.setText(R.string.common_edit);
		editButton.setOnClickListener(toolbarClickListener);
		selfAddButton.setOnClickListener(toolbarClickListener);
		cardListView.setOnItemClickListener(cardItemClickListener);
	}

	
	/**
	 * 카드 리스트 출력
	 * @param typeCode : 멤버십 카드 그룹 코드 
	 */
	public void loadCards(String typeCode) {
		editButton.setText(R.string.common_edit);
		editButton.setOnClickListener(toolbarClickListener);
		// This handle stays open through loadMainCard, which queries with it, and is closed only
		// at the end of this method.
		database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
		
		// 순서 값이 없는 카드가 있으면 카드 정보를 정리하고 순서를 다시 매긴다.
		String nullOrderQuery = SQLQueryManager.getMembershipOrderbyNullQuery();
		cursor = database.rawQuery(nullOrderQuery, null);
		// The list built here is used only for its size. When any rows have no order, four
		// statements rewrite the image, the main flag and the order, and the last one renumbers
		// using that count.
		cardList = CommonGlobal.buildCardList(this, cursor, getScreenScale(), PreferenceStore.getInstance(context).getCountryCode());
		Log.v("hoho", "마이그레이션 되서 올라온 갯수 " + cardList.size());
		if (cardList.size() > 0) {
			database.execSQL(SQLQueryManager.updateMembershipCardImageQuery());
			database.execSQL(SQLQueryManager.updateMembershipMainYnNullQuery());
			database.execSQL(SQLQueryManager.resetMembershipOrderbyNullQuery());
			database.execSQL(SQLQueryManager.reorderMembershipQuery(cardList.size()));
		}
		cursor.close();
		
		String cardSql = SQLQueryManager.getMembershipListByTypeQuery(typeCode);
		Logger.log(logTag + "cardSql =======> ", cardSql);
		cursor = database.rawQuery(cardSql, null);
		cardList = CommonGlobal.buildCardList(this, cursor, getScreenScale(), PreferenceStore.getInstance(context).getCountryCode());

		// An empty type hides the card body and the edit button and shows the no-card body
		// instead. loadMainCard can switch the bodies back when main cards exist.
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
		// The four header views are inflated only on the first load, while both are still null.
		// On every load they are added again in order, before setAdapter below, so headers that
		// loadMainCard removed earlier come back.
		if (headerView1 == null && headerView2 == null) {
			headerView1 = inflater.inflate(R.layout.membership_card_list_item_main, null);
			headerView2 = inflater.inflate(R.layout.membership_card_list_item_main, null);
			headerView3 = inflater.inflate(R.layout.membership_card_list_item_main_edit, null);
			headerView4 = inflater.inflate(R.layout.membership_card_list_item_main_edit, null);
		} else {
			cardListView.removeHeaderView(headerView1);
			cardListView.removeHeaderView(headerView2);
			cardListView.removeHeaderView(headerView3);
			cardListView.removeHeaderView(headerView4);
			cardListView.setAdapter(null);
		}
		cardListView.addHeaderView(headerView1);
		cardListView.addHeaderView(headerView2);
		cardListView.addHeaderView(headerView3);
		cardListView.addHeaderView(headerView4);
		// A new adapter is built on every load around the freshly built list. The old one is
		// notified first and then replaced.
		if (cardAdapter == null) {
			cardAdapter = new MembershipCardAdapter(this, R.layout.membership_card_list_item, cardList, getScreenScale());
		} else {
			cardAdapter.notifyDataSetChanged();
			cardAdapter = new MembershipCardAdapter(this, R.layout.membership_card_list_item, cardList, getScreenScale());
		}
		cardListView.setAdapter(cardAdapter);
		// The field is updated here so the header click handlers, which read it at click time,
		// send the type now on screen.
		this.typeCode = typeCode;
		cursor.close();
		
		// Must run before database.close below, because loadMainCard reuses the same handle. It
		// may also remove some of the headers just added.
		loadMainCard(typeCode);
		lastTypeCode = typeCode;
		database.close();
	}

	/**
	 * Inflates a standalone all-types icon item tagged "00000". This is the same code onCreate
	 * falls back to. A click on a list row that is not a card passes the row's tag to loadCards.
	 */
	public void setupAllTypeView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		allTypeView = inflater.inflate(R.layout.membership_type_list_item_icon,
				null);
		ImageView iconImage = (ImageView) allTypeView
				.findViewById(R.id.icon_img);
		TextView iconName = (TextView) allTypeView.findViewById(R.id.icon_name);
		iconImage.setImageResource(R.drawable.img_empty);
		iconName.setText(R.string.all_type);
		allTypeView.setTag("00000");
	}

	/**
	 * Fills the header rows with the main cards of the given type and needs the database that
	 * loadCards opened. It first hides both main-setting views and marks headers 1 and 2
	 * clickable. It then removes the headers it will not use, so headers 3 and 4 never remain
	 * afterwards.
	 */
	public void loadMainCard(String typeCode) {
		mainSetting1.setVisibility(View.GONE);
		mainSetting2.setVisibility(View.GONE);
		headerView1.setClickable(true);
		headerView2.setClickable(true);
		headerMode = 0;

		String mainSql = SQLQueryManager.getMembershipListByMainQuery(typeCode);
		Logger.log(logTag + "cardMainSql =======> ", mainSql);
		cursor = database.rawQuery(mainSql, null);
		// This overwrites the cardList field with the main cards. The adapter still holds the type
		// list it was given, so the rows below are unchanged.
		cardList = CommonGlobal.buildCardList(this, cursor, getScreenScale(), PreferenceStore.getInstance(context).getCountryCode());
		Log.v("hoho", "main load" + cardList.size());
		cursor.close();
		
		if (cardList.size() == 0) {
			// With no main cards, all four headers go and headerMode stays 0.
			cardListView.removeHeaderView(headerView1);
			cardListView.removeHeaderView(headerView2);
			cardListView.removeHeaderView(headerView3);
			cardListView.removeHeaderView(headerView4);
		} else if (cardList.size() == 1) {
			/* 상단에 표시할 카드가 하나일 때 */
			cardBody.setVisibility(View.VISIBLE);
			noCardBody.setVisibility(View.GONE);
			// With exactly one main card, only header 1 stays and shows it.
			cardListView.removeHeaderView(headerView2);
			cardListView.removeHeaderView(headerView3);
			cardListView.removeHeaderView(headerView4);
			headerMode = 1;
			final HashMap<String, String> tempCard = cardList.get(0);
			ImageView tempLogoImage = (ImageView) headerView1
					.findViewById(R.id.card_img);
			TextView tepCardName = (TextView) headerView1
					.findViewById(R.id.card_name);
			TextView tempCardType = (TextView) headerView1
					.findViewById(R.id.card_type);
			TextView tempUserName = (TextView) headerView1
					.findViewById(R.id.name);
			BarcodeView barcodeImgView = (BarcodeView) headerView1.findViewById(R.id.barcode_img);
			if (tempCard.get("MEMBERSHIP_CARD_IMG") != null) {
				try {
					String tempPath = tempCard.get("MEMBERSHIP_CARD_IMG");
					File check = new File(tempPath);
					if (check.exists())
						tempLogoImage.setImageBitmap(BitmapFactory
								.decodeFile(tempPath));
				} catch (Exception e) {
				}
			}
			// Names over 13 characters are cut to the first 13 plus "...", so a 15-character name
			// shows 13 characters and the ellipsis.
			tepCardName.setText(tempCard.get("MEMBERSHIP_CARD_NAME").length() > 13 ? tempCard
					.get("MEMBERSHIP_CARD_NAME").substring(0, 13) + "..."
					: tempCard.get("MEMBERSHIP_CARD_NAME"));
			// The green linked label shows when the type code starts with "1" or the B2B service
			// number is anything but "NOT". Otherwise the self-added label shows. The type code
			// must be non-empty for substring to work.
			if (tempCard.get("MEMBERSHIP_TYPE_CODE").substring(0, 1).equals("1")
					|| !tempCard.get("MEMBERSHIP_B2B_SERVICE_NO").equals("NOT")) {
				tempCardType.setText(R.string.card_type);
				tempCardType.setBackgroundResource(R.drawable.link_state_box_green);
			} else {
				tempCardType.setText(R.string.card_type_self);
				tempCardType.setBackgroundResource(R.drawable.link_state_box);
			}
			tempUserName.setText(tempCard.get("MEMBERSHIP_USER_NAME"));
			// Header barcodes use their own rule: more than 800 pixels of display height gives 6,
			// otherwise 4, drawn horizontally.
			barcodeImgView.setScale(getResources().getDisplayMetrics().heightPixels > 800 ? 6 : 4);
			barcodeImgView.setCode(tempCard.get("MEMBERSHIP_CARD_NUMBERS"));
			barcodeImgView.setVertical(false);
			headerView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent viewIntent = new Intent(MembershipMainActivity.this,
							MembershipCardViewActivity.class);
					viewIntent.putExtra("_ID", tempCard.get("_id"));
					viewIntent.putExtra("MEMBERSHIP_TYPE_CODE",
							tempCard.get("MEMBERSHIP_TYPE_CODE"));
					viewIntent.putExtra("MEMBERSHIP_CARD_IMG",
							tempCard.get("MEMBERSHIP_CARD_IMG"));
					viewIntent.putExtra("MEMBERSHIP_USER_NAME",
							tempCard.get("MEMBERSHIP_USER_NAME"));
					viewIntent.putExtra("MEMBERSHIP_B2B_SERVICE_NO",
							tempCard.get("MEMBERSHIP_B2B_SERVICE_NO"));
					viewIntent.putExtra("MEMBERSHIP_CARD_NUMBERS",
							tempCard.get("MEMBERSHIP_CARD_NUMBERS"));
					viewIntent.putExtra("MEMBERSHIP_MEMO",
							tempCard.get("MEMBERSHIP_MEMO"));
					viewIntent.putExtra("MEMBERSHIP_CARD_NAME",
							tempCard.get("MEMBERSHIP_CARD_NAME"));
					viewIntent.putExtra("MEMBERSHIP_CARD_CODE", tempCard.get("MEMBERSHIP_CARD_CODE"));
					viewIntent.putExtra("TYPE_CODE", MembershipMainActivity.this.typeCode);
					viewIntent.putExtra("MEMBERSHIP_MAIN_YN", "Y");
					// Opens the card view for a result under request 20, flagged as a main card.
					// onActivityResult handles the return.
					startActivityForResult(viewIntent, 20);
				}
			});
		} else {
			/* 상단에 표시할 카드가 두 개 이상일 때 */
			cardBody.setVisibility(View.VISIBLE);
			noCardBody.setVisibility(View.GONE);
			// With two or more main cards, headers 1 and 2 stay. Only the first two entries are
			// shown and any further ones get no header.
			cardListView.removeHeaderView(headerView3);
			cardListView.removeHeaderView(headerView4);
			headerMode = 2;
			final HashMap<String, String> tempCard = cardList.get(0);
			ImageView tempLogoImage = (ImageView) headerView1
					.findViewById(R.id.card_img);
			TextView tepCardName = (TextView) headerView1
					.findViewById(R.id.card_name);
			TextView tempCardType = (TextView) headerView1
					.findViewById(R.id.card_type);
			TextView tempUserName = (TextView) headerView1
					.findViewById(R.id.name);
			BarcodeView barcodeImgView = (BarcodeView) headerView1
					.findViewById(R.id.barcode_img);
			if (tempCard.get("MEMBERSHIP_CARD_IMG") != null) {
				try {
					String tempPath = tempCard.get("MEMBERSHIP_CARD_IMG");
					File check = new File(tempPath);
					if (check.exists())
						tempLogoImage.setImageBitmap(BitmapFactory
								.decodeFile(tempPath));
				} catch (Exception e) {
				}
			}
			tepCardName.setText(tempCard.get("MEMBERSHIP_CARD_NAME").length() > 13 ? tempCard
					.get("MEMBERSHIP_CARD_NAME").substring(0, 13) + "..."
					: tempCard.get("MEMBERSHIP_CARD_NAME"));
			if (tempCard.get("MEMBERSHIP_TYPE_CODE").substring(0, 1).equals("1")
					|| !tempCard.get("MEMBERSHIP_B2B_SERVICE_NO").equals("NOT")) {
				tempCardType.setText(R.string.card_type);
				tempCardType.setBackgroundResource(R.drawable.link_state_box_green);
			} else {
				tempCardType.setText(R.string.card_type_self);
				tempCardType.setBackgroundResource(R.drawable.link_state_box);
			}
			tempUserName.setText(tempCard.get("MEMBERSHIP_USER_NAME"));
			barcodeImgView
					.setScale(getResources().getDisplayMetrics().heightPixels > 800 ? 6
							: 4);
			barcodeImgView
					.setCode(tempCard.get("MEMBERSHIP_CARD_NUMBERS"));
			barcodeImgView.setVertical(false);
			
			// The second card fills header 2 by the same rules as the first.
			final HashMap<String, String> tempCard2 = cardList.get(1);
			ImageView tempLogoImage2 = (ImageView) headerView2
					.findViewById(R.id.card_img);
			TextView tepCardName2 = (TextView) headerView2
					.findViewById(R.id.card_name);
			TextView tempCardType2 = (TextView) headerView2
					.findViewById(R.id.card_type);
			TextView tempUserName2 = (TextView) headerView2
					.findViewById(R.id.name);
			BarcodeView barcodeImgView2 = (BarcodeView) headerView2.findViewById(R.id.barcode_img);
			if (tempCard2.get("MEMBERSHIP_CARD_IMG") != null) {
				try {
					String tempPath = tempCard2.get("MEMBERSHIP_CARD_IMG");
					File check = new File(tempPath);
					if (check.exists())
						tempLogoImage2.setImageBitmap(BitmapFactory
								.decodeFile(tempPath));
				} catch (Exception e) {
				}
			}
			tepCardName2.setText(tempCard2.get("MEMBERSHIP_CARD_NAME").length() > 13 ? tempCard2
					.get("MEMBERSHIP_CARD_NAME").substring(0, 13) + "..."
					: tempCard2.get("MEMBERSHIP_CARD_NAME"));
			if (tempCard2.get("MEMBERSHIP_TYPE_CODE").substring(0, 1).equals("1")
					|| !tempCard2.get("MEMBERSHIP_B2B_SERVICE_NO").equals("NOT")) {
				tempCardType2.setText(R.string.card_type);
				tempCardType2.setBackgroundResource(R.drawable.link_state_box_green);
			} else {
				tempCardType2.setText(R.string.card_type_self);
				tempCardType2.setBackgroundResource(R.drawable.link_state_box);
			}
			tempUserName2.setText(tempCard2.get("MEMBERSHIP_USER_NAME"));
			barcodeImgView2.setScale(getResources().getDisplayMetrics().heightPixels > 800 ? 6 : 4);
			barcodeImgView2.setCode(tempCard2.get("MEMBERSHIP_CARD_NUMBERS"));
			barcodeImgView2.setVertical(false);

			// Each click handler captures its own card map, so a header keeps opening the card it
			// was filled with until the next loadMainCard.
			headerView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent viewIntent = new Intent(MembershipMainActivity.this,
							MembershipCardViewActivity.class);
					viewIntent.putExtra("_ID", tempCard.get("_id"));
					viewIntent.putExtra("MEMBERSHIP_TYPE_CODE",
							tempCard.get("MEMBERSHIP_TYPE_CODE"));
					viewIntent.putExtra("MEMBERSHIP_CARD_IMG",
							tempCard.get("MEMBERSHIP_CARD_IMG"));
					viewIntent.putExtra("MEMBERSHIP_USER_NAME",
							tempCard.get("MEMBERSHIP_USER_NAME"));
					viewIntent.putExtra("MEMBERSHIP_B2B_SERVICE_NO",
							tempCard.get("MEMBERSHIP_B2B_SERVICE_NO"));
					viewIntent.putExtra("MEMBERSHIP_CARD_NUMBERS",
							tempCard.get("MEMBERSHIP_CARD_NUMBERS"));
					viewIntent.putExtra("MEMBERSHIP_MEMO",
							tempCard.get("MEMBERSHIP_MEMO"));
					viewIntent.putExtra("MEMBERSHIP_CARD_NAME",
							tempCard.get("MEMBERSHIP_CARD_NAME"));
					viewIntent.putExtra("MEMBERSHIP_CARD_CODE", tempCard.get("MEMBERSHIP_CARD_CODE"));
					viewIntent.putExtra("MEMBERSHIP_MAIN_YN", "Y");
					viewIntent.putExtra("TYPE_CODE", MembershipMainActivity.this.typeCode);
					startActivityForResult(viewIntent, 20);
				}
			});
			headerView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent viewIntent = new Intent(MembershipMainActivity.this,
							MembershipCardViewActivity.class);
					viewIntent.putExtra("_ID", tempCard2.get("_id"));
					viewIntent.putExtra("MEMBERSHIP_TYPE_CODE",
							tempCard2.get("MEMBERSHIP_TYPE_CODE"));
					viewIntent.putExtra("MEMBERSHIP_CARD_IMG",
							tempCard2.get("MEMBERSHIP_CARD_IMG"));
					viewIntent.putExtra("MEMBERSHIP_USER_NAME",
							tempCard2.get("MEMBERSHIP_USER_NAME"));
					viewIntent.putExtra("MEMBERSHIP_B2B_SERVICE_NO",
							tempCard2.get("MEMBERSHIP_B2B_SERVICE_NO"));
					viewIntent.putExtra("MEMBERSHIP_CARD_NUMBERS",
							tempCard2.get("MEMBERSHIP_CARD_NUMBERS"));
					viewIntent.putExtra("MEMBERSHIP_MEMO",
							tempCard2.get("MEMBERSHIP_MEMO"));
					viewIntent.putExtra("MEMBERSHIP_CARD_NAME",
							tempCard2.get("MEMBERSHIP_CARD_NAME"));
					viewIntent.putExtra("MEMBERSHIP_CARD_CODE", tempCard2.get("MEMBERSHIP_CARD_CODE"));
					viewIntent.putExtra("TYPE_CODE", MembershipMainActivity.this.typeCode);
					viewIntent.putExtra("MEMBERSHIP_MAIN_YN", "Y");
					startActivityForResult(viewIntent, 20);
				}
			});
		}
	}

	OnClickListener reloadClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// An empty adapter restarts this activity with CLEAR_TOP and finishes the current one.
			// Otherwise the list is reloaded for the current type.
			if (cardAdapter.getCount() == 0) {
				Intent intent = new Intent(MembershipMainActivity.this,
						MembershipMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				loadCards(typeCode);
			}
		}
	};

	AdapterView.OnItemClickListener cardItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Card rows are recognised by the id of their root view. Their data comes from the
			// tags getView set under resource-id keys, so these keys must match the ones used
			// there.
			if (R.id.card_list_item_layout == view.getId()) {
				database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
				Intent viewIntent = new Intent(MembershipMainActivity.this,
						MembershipCardViewActivity.class);
				viewIntent.putExtra("_ID", view.getTag(
						R.layout.membership_card_list_item).toString());
				viewIntent.putExtra("MEMBERSHIP_TYPE_CODE", view.getTag(
						R.id.card_type).toString());
				viewIntent.putExtra("MEMBERSHIP_CARD_IMG", view.getTag(
						R.id.logo_img).toString());
				viewIntent.putExtra("MEMBERSHIP_USER_NAME", view.getTag(
						R.id.et_user).toString());
				viewIntent.putExtra("MEMBERSHIP_B2B_SERVICE_NO", view.getTag(
						R.layout.membership_b2b_card_view).toString());
				viewIntent.putExtra("MEMBERSHIP_CARD_NUMBERS", view.getTag(
						R.id.et_number).toString());
				viewIntent.putExtra("MEMBERSHIP_MEMO", view.getTag(
						R.id.et_memo).toString());
				viewIntent.putExtra("MEMBERSHIP_CARD_NAME", view.getTag(
						R.id.card_name).toString());
				viewIntent.putExtra("MEMBERSHIP_CARD_CODE", view.getTag(R.id.card_code).toString());
				viewIntent.putExtra("TYPE_CODE", typeCode);
				
				/* 선택한 카드의 사용 정보를 갱신한다. */
				database.execSQL(SQLQueryManager.updateMembershipUseDateQuery(Integer.parseInt(view.getTag(
						R.layout.membership_card_list_item).toString())));
				startActivityForResult(viewIntent, 20);
				database.close();
			} else {
				// Any other row is expected to carry a type code as its plain tag, and the list is
				// reloaded for that type.
				loadCards(view.getTag().toString());
			}
		}
	};

	OnClickListener toolbarClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The home button closes this screen. Edit opens the edit screen under request 30, and
			// self-add opens the add screen under request 10.
			switch (v.getId()) {
			case R.id.btn_mem_header_uplvl:
				finish();
				break;
			case R.id.btn_header_edit:
				Intent intent = new Intent(MembershipMainActivity.this,
						MembershipMainEditActivity.class);
				// The edit screen receives the add-card flag, which this class only ever sets to
				// "N".
				intent.putExtra("membership_card_add", addCardFlag);
				startActivityForResult(intent, 30);
				// Passing 0 for both animations switches off the transition into the edit screen.
				overridePendingTransition(0, 0);
				break;
			case R.id.membership_self_add_button:
				Intent intent2 = new Intent(MembershipMainActivity.this,
						MembershipEditViewActivity.class);
				startActivityForResult(intent2, 10);
			}
		}
	};

	@Override
	protected void onActivityResult(int rcreqCode, int resultCode, Intent data) {

		// Trace: OK from request 30 finishes this screen. OK from any other request reads the
		// returned type and rebuilds. A cancel from 10 or 20 restarts this activity. A cancel from
		// 30 rebuilds with the type unchanged.
		if (resultCode == Activity.RESULT_OK) {

			if (rcreqCode == 30) {
				finish();
				return;
			} else {
				context = this;
				// The type the child screen returns replaces the current one, and null or empty
				// becomes "00000". This reads data without a null check.
				typeCode = data.getStringExtra("TYPE_CODE");
				typeCode = null == typeCode || 0 == typeCode.length() ? "00000"
						: typeCode;
				Logger.log(logTag, " [Type Code] =======> " + typeCode);
			}
		} else {
			if (rcreqCode != 30) {
				// CLEAR_TOP with this same class brings up a fresh copy on top of the stack, and
				// finish closes the current one.
				Intent intent = new Intent(this, MembershipMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return;
			}
		}

		// Reached only after a successful result from a request other than 30, or after a
		// cancelled request 30.
		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membership_list_view);
		// Sets a static field that MainActivity shares, before any views are built.
		MainActivity.lastBadgeSource = 3;
		context = this;
		launchIntent = getIntent();
		typeCode = launchIntent.getStringExtra("TYPE_CODE");
		typeCode = null == typeCode || 0 == typeCode.length() ? "00000"
				: typeCode;

		// Runs before the list is built. A dialog it opens then shows over the card screen.
		checkForUpdate();

		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes this activity, and the event still goes on to the superclass.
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
		// Reports activity start and stop to Google Analytics in pairs, from onStart and onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Binds one card map per list row. It shows the logo, type label and shortened name, opens the
	 * barcode popup from the barcode area, and stores the fields in view tags that
	 * cardItemClickListener reads back.
	 */
	class MembershipCardAdapter extends ArrayAdapter<HashMap<String, String>> {
		List<HashMap<String, String>> cards = null;
		int screenScale;

		public MembershipCardAdapter(Context context, int textViewResourceId,
				List<HashMap<String, String>> card_list, int screenScale) {
			super(context, textViewResourceId, card_list);
			this.cards = card_list;
			this.screenScale = screenScale;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
			View v = convertView;

			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.membership_card_list_item, null);
				String cardSql = SQLQueryManager.getMembershipListByMainQuery(lastTypeCode);
				cursor = database.rawQuery(cardSql, null);
				cardList = CommonGlobal.buildCardList(MembershipMainActivity.this, cursor, getScreenScale(), PreferenceStore.getInstance(context).getCountryCode());
			}

			// Row data comes from cards, the list passed to the constructor, not from the
			// activity's cardList field.
			final HashMap<String, String> cardMap = cards.get(position);

			if (cardMap != null) {
				ImageView logoImage = (ImageView) v.findViewById(R.id.logo_img);
				TextView cardNamet = (TextView) v.findViewById(R.id.card_name);
				TextView cardType = (TextView) v.findViewById(R.id.card_type);
				LinearLayout barcodeView = (LinearLayout) v.findViewById(R.id.barcode_view);
				// The placeholder is set first, so a recycled row never keeps the previous card's
				// logo when this card's image is missing or fails to decode.
				logoImage.setImageResource(R.drawable.placeholder_image);
				if (cardMap.get("MEMBERSHIP_CARD_IMG") != null) {
					try {
						String tempPath = cardMap.get("MEMBERSHIP_CARD_IMG");
						Log.v("hoho", "image path: " + tempPath);
						File check = new File(tempPath);
						// The logo is decoded and scaled to a fixed 90x56 pixels. Any failure
						// falls into the empty catch and leaves the placeholder.
						if (check.exists())
							logoImage.setImageBitmap(Bitmap.createScaledBitmap(
									BitmapFactory.decodeFile(tempPath), 90, 56,
									true));
					} catch (Exception e) {
					}
				} else {
					Log.v("hoho", "image null");
				}

				// Same label rule as the header rows: a type code starting with "1", or a B2B
				// number other than "NOT", gives the green linked label.
				if (cardMap.get("MEMBERSHIP_TYPE_CODE").substring(0, 1).equals("1")
						|| !cardMap.get("MEMBERSHIP_B2B_SERVICE_NO").equals("NOT")) {
					cardType.setText(R.string.card_type);
					cardType.setBackgroundResource(R.drawable.link_state_box_green);
				} else {
					cardType.setText(R.string.card_type_self);
					cardType.setBackgroundResource(R.drawable.link_state_box);
				}
				// Names longer than 8 characters show the first 7 plus "...". For example, a
				// 10-character name becomes 7 characters and the ellipsis.
				cardNamet
						.setText(cardMap.get("MEMBERSHIP_CARD_NAME").length() > 8 ? cardMap
								.get("MEMBERSHIP_CARD_NAME").substring(0, 7)
								+ "..." : cardMap.get("MEMBERSHIP_CARD_NAME"));
				// A tap on the barcode area opens the popup for this row's card rather than the
				// card view screen.
				barcodeView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showBarcodePopup(v,
								cardMap.get("MEMBERSHIP_CARD_NAME"),
								cardMap.get("MEMBERSHIP_USER_NAME"),
								cardMap.get("MEMBERSHIP_CARD_NUMBERS"),
								cardMap.get("MEMBERSHIP_MEMO"));
					}
				});

				// The _id goes under the list item's layout id and the B2B number under the B2B
				// view's layout id. cardItemClickListener reads each tag back by the same key and
				// calls toString on it.
				v.setTag(R.layout.membership_card_list_item,
						cardMap.get("_id"));
				v.setTag(R.id.card_type,
						cardMap.get("MEMBERSHIP_TYPE_CODE"));
				v.setTag(R.id.logo_img,
						cardMap.get("MEMBERSHIP_CARD_IMG"));
				v.setTag(R.id.et_user,
						cardMap.get("MEMBERSHIP_USER_NAME"));
				v.setTag(R.id.et_number,
						cardMap.get("MEMBERSHIP_CARD_NUMBERS"));
				v.setTag(R.id.et_memo,
						cardMap.get("MEMBERSHIP_MEMO"));
				v.setTag(R.id.card_name,
						cardMap.get("MEMBERSHIP_CARD_NAME"));
				v.setTag(R.id.card_code, cardMap.get("MEMBERSHIP_CARD_CODE"));
				v.setTag(R.layout.membership_b2b_card_view,
						cardMap.get("MEMBERSHIP_B2B_SERVICE_NO"));
			}
			
			database.close();
			cursor.close();
			return v;
		}
	}
}
