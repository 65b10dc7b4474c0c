/*
 * Robolectric tests that drive the membership-card screens and the card manager through their real
 * views, then check the outcome in the app's SQLite tables, in barcodes rendered to bitmaps and
 * decoded with zxing, and in requests recorded by the stub server. Each test gets a fresh process
 * and boot from the harness first, and the teardown waits for outstanding work. The private
 * helpers chain screens: a child screen's result is never delivered automatically here, so every
 * finished child is handed back to its parent, innermost first, before the parent is driven
 * further.
 */
package com.wellevel.mpost;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.card.CardMainActivity;
import com.wellevel.mpost.view.card.CardPagerContainer;
import com.wellevel.mpost.view.common.FaqActivity;
import com.wellevel.mpost.view.drawer.DrawerMenuAdapter;
import com.wellevel.mpost.view.login.MainLoginActivity;
import com.wellevel.mpost.view.membership.MembershipMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Membership cards (add, show, edit) and the card manager. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MembershipTest {
	/**
	 * Stub server of the booted harness; tests read the requests it recorded and replace the card
	 * list it serves for a user.
	 */
	private StubServer server;

	@Before
	public void bootDevice() throws Exception {
		// The harness is reset to a new process before booting, and the server is fetched only
		// afterwards from the booted harness.
		AppHarness.newProcess();
		AppHarness.boot();
		server = AppHarness.server();
	}

	@After
	public void settle() throws Exception {
		AppHarness.quiesce(); // work still running would recreate singletons with this test's Context after the next newProcess()
	}

	/** Main screen, then the drawer's membership row. */
	private static Activity membershipList() throws Exception {
		Activity main = AppHarness.startToMain();
		ListView drawer = main.findViewById(R.id.drawer);
		DrawerMenuAdapter menu = (DrawerMenuAdapter) drawer.getAdapter();
		// Finds the first adapter row whose item value is 2, so the test does not depend on where
		// that row sits in the drawer.
		int row = 0;
		while (menu.getItemAt(row) != 2) {
			row++;
		}
		// getView with no convertView builds a new row for that position; clicking its layout runs
		// whatever listener the adapter attached, as a tap on the drawer would.
		menu.getView(row, null, drawer).findViewById(R.id.drawer_list_layout).performClick();
		Activity list = AppHarness.followNext(main);
		assertTrue(list instanceof MembershipMainActivity);
		return list;
	}

	/** The finished screen's result goes to the screen that started it, as the platform delivers it. */
	private static void back(Activity parent, Activity child) {
		// The child must already have called finish, so a screen that failed to close fails the
		// test here.
		assertTrue(child.isFinishing());
		// Passing the child's own start intent lets the shadow match it to the request code the
		// parent used, so the parent's result handler sees that code, the child's result code and
		// its data.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Gives work posted by the parent's result handler 100 ms of simulated time to run.
		AppHarness.advance(100);
	}

	private static void clickRow(AbsListView list, String text) throws Exception {
		// Only rows already laid out as children are searched, so a row scrolled out of view is
		// not found and ends in the AssertionError below.
		AppHarness.waitFor(() -> list.getChildCount() > 0, 20000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(text)) {
				// Child index plus the first visible position gives the adapter position, e.g.
				// first visible 3 and child 2 give position 5, whose id is passed as a real tap
				// would pass it.
				int pos = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Depth-first walk that collects the text of every TextView in the tree, including v itself;
	 * callers only test membership, so the order does not matter.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	private static Dialog dialog() throws Exception {
		// The latest dialog is taken, so a dialog shown earlier and still open also satisfies the
		// wait; at most 5 s are spent waiting.
		AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
		return ShadowDialog.getLatestDialog();
	}

	private static String dialogText() throws Exception {
		// Txt_Contents is the message view of the app's own dialog layout; a dialog without it
		// fails on this lookup.
		return ((TextView) dialog().findViewById(R.id.Txt_Contents)).getText().toString();
	}

	private static String str(int id) {
		// Expected texts come from the app's string resources, so assertions follow the same
		// locale as the screens.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Self-add: the card type, then the server's card of that type; returns the edit screen holding it. */
	private static Activity chooseCard(Activity list, String type, String card) throws Exception {
		// Self-add opens the edit screen; its type button opens the type list, and picking a type
		// opens that type's card grid.
		list.findViewById(R.id.membership_self_add_button).performClick();
		Activity edit = AppHarness.followNext(list);
		edit.findViewById(R.id.btn_type).performClick();
		Activity types = AppHarness.followNext(edit);
		clickRow(types.findViewById(R.id.type_n_card_list_view), type);
		Activity cards = AppHarness.followNext(types);
		clickRow(cards.findViewById(R.id.membership_card_grid), card);
		// Order matters: the grid's choice must reach the type list first, because the type list
		// only finishes after it, and back() then asserts that it is finishing.
		back(types, cards);
		back(edit, types);
		return edit;
	}

	private static void typeIn(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The add button, confirmed; the list gets the result. */
	private static void add(Activity list, Activity edit) throws Exception {
		// The add button asks for confirmation in a dialog; once confirmed, the edit screen must
		// be finishing for back() to pass.
		edit.findViewById(R.id.btn_add).performClick();
		dialog().findViewById(R.id.btn_Confirm).performClick();
		back(list, edit);
	}

	private static List<String> rows(String sql) {
		List<String> out = new ArrayList<>();
		// Each row becomes its columns joined by "|", e.g. number 2222, order 1, flag N and an
		// empty memo give "2222|1|N|"; a NULL column would append the word null.
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++) {
					sb.append(i == 0 ? "" : "|").append(c.getString(i));
				}
				out.add(sb.toString());
			}
		}
		db.close(); // as the app's screens do after each read
		return out;
	}

	@Test
	public void addCardWithScannedNumber() throws Exception {
		// Camera permission is granted up front so the scan button is not held up by a permission
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// The zxing scanner activity and its SCAN filter are registered with the default category
		// so the app's implicit scan intent resolves to an activity.
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
		IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
		scan.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, scan);

		Activity list = membershipList();
		Activity edit = chooseCard(list, str(R.string.membership_type_shopping), "Example Mart");
		assertEquals("Example Mart", ((TextView) edit.findViewById(R.id.et_name)).getText().toString());
		typeIn(edit, R.id.et_user, "Hong");
		// With no number entered, adding shows the prompt for a number and writes no row.
		edit.findViewById(R.id.btn_add).performClick();
		assertEquals(str(R.string.membership_direct_add_number), dialogText());
		assertEquals(0, rows("select * from TB_MEMBERSHIP_CONTENTS").size());

		edit.findViewById(R.id.btn_scan).performClick();
		// peek leaves the started intent in place; it is the intent the scan button started for a
		// result.
		Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
		// Returns a scan as the scanner would, with the code and its format as extras; the number
		// saved below comes only from this result.
		shadowOf(edit).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8801234567893").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
		typeIn(edit, R.id.et_name, "Mart/Kids"); // the user's own name for the card
		add(list, edit);
		// The saved row carries the scanned number, the name the user typed instead of the
		// server's card name, and main flag N.
		assertEquals(List.of("03000|M001|Mart/Kids|8801234567893|Hong|N"),
				rows("select MEMBERSHIP_TYPE_CODE, MEMBERSHIP_CARD_CODE, MEMBERSHIP_CARD_NAME, MEMBERSHIP_CARD_NUMBERS, MEMBERSHIP_USER_NAME, MEMBERSHIP_MAIN_YN from TB_MEMBERSHIP_CONTENTS"));
		// The list row cuts the name to seven characters plus "...", so "Mart/Kids" shows as
		// "Mart/Ki...".
		assertTrue(texts(list.findViewById(R.id.card_list)).contains("Mart/Ki..."));
	}

	/** A card added through the type list and the server's card list, its number typed. */
	private static void addCard(Activity list, String type, String card, String number) throws Exception {
		Activity edit = chooseCard(list, type, card);
		typeIn(edit, R.id.et_number, number);
		typeIn(edit, R.id.et_user, "Hong");
		add(list, edit);
	}

	/** The barcode as drawn on a white screen, turned back by turn degrees, read back by zxing. */
	private static String decode(View v, float turn) throws Exception {
		// Drawing needs a laid-out size; the bitmap is filled white first so the bars have a light
		// background to contrast against.
		AppHarness.waitFor(() -> v.getWidth() > 0 && v.getHeight() > 0, 5000);
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		v.draw(new Canvas(b));
		Matrix m = new Matrix();
		// Code128Reader scans horizontal rows, so a barcode drawn vertically has to be turned
		// back, e.g. by 90 degrees, before it can be read.
		m.setRotate(turn);
		// Creating a bitmap through a rotating matrix yields the turned image, with width and
		// height swapped for a 90-degree turn.
		b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// Pixels go through a luminance source and a hybrid binarizer to the one-dimensional
		// reader; if no barcode is found, the reader throws and the test fails.
		return new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	@Test
	public void showCardDrawsItsNumberAsBarcode() throws Exception {
		Activity list = membershipList();
		addCard(list, str(R.string.membership_type_food), "Example Coffee", "5012345678900");
		ListView cards = list.findViewById(R.id.card_list);
		// The list shows "Example Coffee" cut to seven characters plus "...".
		clickRow(cards, "Example...");
		Activity view = AppHarness.followNext(list);
		// The card screen's header cuts to eight characters, so the same name shows as "Example
		// ..." with its space kept.
		assertEquals("Example ...", ((TextView) view.findViewById(R.id.common_mem_header_title)).getText().toString());
		assertEquals("5012345678900", decode(view.findViewById(R.id.barcode_img), 0));

		// Children with other ids are skipped; the loop keeps the last child whose id matches the
		// card row layout.
		AppHarness.waitFor(() -> cards.getChildCount() > 0, 5000);
		View row = null;
		for (int i = 0; i < cards.getChildCount(); i++) {
			if (cards.getChildAt(i).getId() == R.id.card_list_item_layout) {
				row = cards.getChildAt(i);
			}
		}
		row.findViewById(R.id.barcode_view).performClick();
		// The barcode tap opens a popup window, taken as the latest one the application shadow
		// recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		assertEquals("Example Coffee", ((TextView) content.findViewById(R.id.detail_CardName)).getText().toString());
		assertEquals("Hong", ((TextView) content.findViewById(R.id.detail_Name)).getText().toString());
		assertEquals("5012345678900", decode(content.findViewById(R.id.barcode_img_view), 90)); // drawn turned (setVertical(true))
	}

	/** A card made the main card shows its barcode, drawn and on screen, in the list's header. */
	@Test
	public void mainCardBarcodeShowsInListHeader() throws Exception {
		Activity list = membershipList();
		addCard(list, str(R.string.membership_type_food), "Example Coffee", "5012345678900");
		clickRow(list.findViewById(R.id.card_list), "Example...");
		Activity card = AppHarness.followNext(list);
		// The card is made the main card, then the header's up button closes the card screen.
		card.findViewById(R.id.btn_sel_main).performClick();
		card.findViewById(R.id.btn_mem_header_uplvl).performClick();
		back(list, card);
		// After the result, the list starts another screen, and the card list checked below is
		// that screen's.
		ListView cards = AppHarness.followNext(list).findViewById(R.id.card_list);
		AppHarness.waitFor(() -> cards.getChildCount() > 0, 5000);
		View barcode = cards.getChildAt(0).findViewById(R.id.barcode_img);
		Rect shown = new Rect();
		// Requires a barcode with real height whose visible part on screen is as tall as the view,
		// so it is neither hidden nor clipped vertically.
		assertTrue(barcode.getHeight() > 0 && barcode.getGlobalVisibleRect(shown) && shown.height() == barcode.getHeight());
		assertEquals("5012345678900", decode(barcode, 0));
	}

	/**
	 * Number, order, main flag and memo of every stored card, sorted by their stored order.
	 */
	private static final String CARDS = "select MEMBERSHIP_CARD_NUMBERS, MEMBERSHIP_ORDERBY, MEMBERSHIP_MAIN_YN, MEMBERSHIP_MEMO from TB_MEMBERSHIP_CONTENTS order by MEMBERSHIP_ORDERBY";

	/** The edit list's row showing the card name at index i (after the list's headers). */
	private static View editRow(ListView l, int i) throws Exception {
		// Waits until the row after the headers exists; the index assumes the list is scrolled to
		// its top.
		AppHarness.waitFor(() -> l.getChildCount() > l.getHeaderViewsCount() + i, 5000);
		return l.getChildAt(l.getHeaderViewsCount() + i);
	}

	@Test
	public void editCardsReorderDeleteMainAndMemo() throws Exception {
		Activity list = membershipList();
		addCard(list, str(R.string.membership_type_shopping), "Example Mart", "1111");
		addCard(list, str(R.string.membership_type_food), "Example Coffee", "2222");
		addCard(list, str(R.string.membership_type_shopping), "Example Mart", "3333");
		list.findViewById(R.id.btn_header_edit).performClick();
		Activity edit = AppHarness.followNext(list);
		ListView rows = edit.findViewById(R.id.card_list);
		// Moving the first card down swaps stored orders: 1111 goes from 1 to 2 and 2222 from 2 to
		// 1, while 3333 keeps 3.
		editRow(rows, 0).findViewById(R.id.btn_down).performClick();
		assertEquals(List.of("2222|1|N|", "1111|2|N|", "3333|3|N|"), rows(CARDS));
		// Lets the list redraw in the new order before the next row is looked up.
		AppHarness.advance(100);
		// Index 1 now holds 1111; the delete is confirmed in a dialog, and the remaining cards
		// keep orders 1 and 3 without renumbering.
		editRow(rows, 1).findViewById(R.id.btn_del).performClick();
		dialog().findViewById(R.id.btn_Confirm).performClick();
		assertEquals(List.of("2222|1|N|", "3333|3|N|"), rows(CARDS));
		// The header's edit button leaves edit mode and finishes the screen, whose result then
		// goes back to the list.
		edit.findViewById(R.id.btn_header_edit).performClick();
		back(list, edit);

		// Both names show as "Example...", so the first visible match is taken, which is 2222 by
		// order, as the decoded barcode confirms.
		clickRow(list.findViewById(R.id.card_list), "Example...");
		Activity card = AppHarness.followNext(list);
		assertEquals("2222", decode(card.findViewById(R.id.barcode_img), 0));
		card.findViewById(R.id.btn_sel_main).performClick();
		card.findViewById(R.id.btn_memo).performClick();
		// The memo opens as an alert dialog; its text is set and the close button saves it
		// together with the main flag set just before.
		AlertDialog memo = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) memo.findViewById(R.id.text)).setText("gold level");
		memo.findViewById(R.id.memo_close).performClick();
		assertEquals(List.of("2222|1|Y|gold level", "3333|3|N|"), rows(CARDS));
	}

	private static final String ME = "hong@mail.example";
	/**
	 * Card JSON template with four placeholders: card id, the digit after "C00", card name and
	 * image name, e.g. 2, 2, Second Card, c002 give card id 2 and card code C002.
	 */
	private static final String CARD = "{\"cardId\":\"%s\",\"cardMngCode\":\"C00%s\",\"clientComSeqno\":\"1000000001\",\"cardName\":\"%s\",\"billReceiptDate\":\"15\","
			+ "\"startDate\":\"20240101\",\"endDate\":\"20281231\",\"memo\":\"\",\"mainCardYn\":\"N\",\"cardImagePath\":\"https://www.billing.example/static/card_%s.png\"}";

	/** The main screen's banner page link to the card manager, tapped. */
	private static boolean openCardManager(Activity main) {
		WebView banner = main.findViewById(R.id.main_activity_banner1);
		// Feeds the banner's client an app link naming the card manager class, as a page tap
		// would; the result is true when the client handles the link itself.
		return shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "app://" + CardMainActivity.class.getName());
	}

	/** The card pager's count once the card task has shown the stored cards. */
	private static void pagerCount(Activity cards, int expected) throws Exception {
		TextView count = cards.findViewById(R.id.card_manager_main_flicking_layout_count);
		// Compares the count text as a string and waits up to 20 s for the card task to update it.
		AppHarness.waitFor(() -> count.getText().toString().equals("" + expected), 20000);
	}

	@Test
	public void cardManagerShowsTheUsersCardsAndFollowsItsPage() throws Exception {
		Activity main = AppHarness.startToMain();
		// Logs in through the login screen and waits until it finishes, so the card manager is
		// opened as a logged-in user.
		main.findViewById(R.id.drawer_member_loginout).performClick();
		Activity login = AppHarness.followNext(main);
		typeIn(login, R.id.join_main_editmail, ME);
		typeIn(login, R.id.join_main_editpw, "pass1234");
		login.findViewById(R.id.join_main_login).performClick();
		AppHarness.waitFor(login::isFinishing, 20000);

		assertTrue(openCardManager(main));
		Activity cards = AppHarness.followNext(main);
		WebView page = cards.findViewById(R.id.card_manager_webview);
		assertEquals("https://www.billing.example/MPost/cardManager/cardMain.mp", shadowOf(page).getLastLoadedUrl());
		// The page load carries exactly these three headers and no others.
		assertEquals(Set.of("DEVICE_KEY", "USER_ID", "USER_PASSWORD"), shadowOf(page).getLastAdditionalHttpHeaders().keySet());
		// Robolectric's WebView loads nothing, so the page-start callback is called by hand, as
		// loading would call it.
		shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
		pagerCount(cards, 1);
		assertEquals(List.of("1|Example Card|Y|https://www.billing.example/static/card_c001.png"), rows("select ID, CARD_NAME, MAJOR, IMAGE_PATH from TB_MYCARD"));
		// Pulls USER_ID out of the first request's field map printed as text, e.g. "{DEVICE_KEY=k,
		// USER_ID=u}" gives u.
		assertEquals(ME, server.requests("/MPost/cardManager/retriveUserCardInfo.sp").get(0).get("fields").toString().replaceAll(".*USER_ID=([^,}]*).*", "$1"));
		ViewPager pager = ((CardPagerContainer) cards.findViewById(R.id.card_manager_main_flicking_layout_pager_container)).getViewPager();
		AppHarness.waitFor(() -> texts(pager).contains("Example Card") && texts(pager).contains(str(R.string.card_manager_flicking_layout_addcard)), 5000);

		// The bridge object the activity registered under the JavaScript name "android", called
		// directly as the page would.
		CardMainActivity.JavascriptInterface js = (CardMainActivity.JavascriptInterface) shadowOf(page).getJavascriptInterface("android");
		// The server's list is changed before each bridge call, so the pager and TB_MYCARD follow
		// the server: two cards, then only the second.
		server.setUserCards(ME, "[" + String.format(CARD, "1", "1", "Example Card", "c001") + "," + String.format(CARD, "2", "2", "Second Card", "c002") + "]");
		js.changeCardInfo();
		pagerCount(cards, 2);
		server.setUserCards(ME, "[" + String.format(CARD, "2", "2", "Second Card", "c002") + "]");
		js.deleteCardInfo();
		pagerCount(cards, 1);
		assertEquals(List.of("2|Second Card"), rows("select ID, CARD_NAME from TB_MYCARD"));

		// Selecting items shows the delete popup with the count followed by the resource suffix;
		// setting a title hides it again.
		js.selectItems("2");
		assertEquals(View.VISIBLE, cards.findViewById(R.id.card_manager_deletepopup).getVisibility());
		assertEquals("2" + str(R.string.deletepopup_selectcount), ((TextView) cards.findViewById(R.id.card_manager_deletepopup_selectcount)).getText().toString());
		js.title("My cards");
		assertEquals("My cards", ((TextView) cards.findViewById(R.id.common_header_title)).getText().toString());
		assertEquals(View.GONE, cards.findViewById(R.id.card_manager_deletepopup).getVisibility());
		js.goToFaq();
		assertEquals(FaqActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
		js.openBanner5();
		assertTrue(shadowOf((WebView) cards.findViewById(R.id.card_manager_banner_webview)).getLastLoadedUrl().startsWith("https://www.billing.example/MPost/mweb/mpostBanner5.mp?width="));
		// Going to the main gate starts the main screen with REFRESH set and finishes the card
		// manager.
		js.goToMainGate();
		Intent gate = shadowOf(cards).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), gate.getComponent().getClassName());
		assertTrue(gate.getBooleanExtra("REFRESH", false) && cards.isFinishing());
	}

	@Test
	public void cardManagerAsksGuestsToLogIn() throws Exception {
		// Without a login, opening the card manager shows the login prompt, and confirming it
		// starts the login screen.
		Activity main = AppHarness.startToMain();
		assertTrue(openCardManager(main));
		assertEquals(str(R.string.main_free_login), dialogText());
		dialog().findViewById(R.id.btn_Confirm).performClick();
		assertEquals(MainLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
