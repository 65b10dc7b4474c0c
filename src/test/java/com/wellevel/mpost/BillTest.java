/*
 * Drives the app's bill features end to end under Robolectric against an in-JVM stub server, from
 * the main screen through the bill list and a bill's page to the pay, share, return,
 * service-application and alarm screens. Each test calls AppHarness.newProcess and boot, resets
 * the server's bills, and records how long the server's shared request log already is, so
 * requests() sees only this test's traffic. Assertions check the server's records, rows in the
 * app's TB_CONTENTS table, files under the app's files directory, and the dialogs, notifications
 * and started activities Robolectric captured. The private helpers at the end open screens, tap,
 * and poll with AppHarness.waitFor, because downloads and bridge callbacks finish on other
 * threads. settle() quiesces the app after each test so a leftover progress dialog cannot satisfy
 * the next test's loading() check.
 */
package com.wellevel.mpost;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.wellevel.mpost.alime.AlimeMainActivity;
import com.wellevel.mpost.bill.model.UserAccount;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.control.job.JobForAlarm;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JSBridgeMPostData;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.bill.BillCloudActivity;
import com.wellevel.mpost.view.bill.BillContentsActivity;
import com.wellevel.mpost.view.bill.BillExpandableListActivity;
import com.wellevel.mpost.view.bill.BillPayActivity;
import com.wellevel.mpost.view.bill.RequestBillServiceActivity;
import com.wellevel.mpost.view.login.MainLoginActivity;
import com.wellevel.mpost.view.setting.SetAlarmPopupActivity;
import com.wellevel.mpost.view.widget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;
import stubserver.Wire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bills — download, list, read, answer, pay, share and return, service application, payment alarm. */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the README's start mode; one mode per class, as the crypto library loads in one sandbox only
public class BillTest {
	/**
	 * Absolute path of the app's files directory. A TB_CONTENTS file path is relative to FILES +
	 * "contents/", and an opened bill is unpacked to FILES + "temp/index.html".
	 */
	private static final String FILES = "/data/data/com.wellevel.mpost/files/";
	/**
	 * Content sequence numbers of the two bills resetBills leaves on the server. PLAIN opens
	 * straight away; LOCKED asks for a password first.
	 */
	private static final String PLAIN = "900000001", LOCKED = "900000002";
	private StubServer server;
	private Context app;
	/**
	 * requests() slices the log from this index. For example, with 40 earlier entries, only
	 * entries 40 and up are matched against a path.
	 */
	private int before; // the server's log is the JVM's: this test's requests come after this many

	@Before
	public void setUp() throws Exception {
		// A new process comes before boot, so singletons and statics left by the previous test do
		// not carry over.
		AppHarness.newProcess();
		app = AppHarness.boot();
		server = AppHarness.server();
		server.resetBills();
		// Read after resetBills, so the reset's own traffic, if any, is excluded too.
		before = server.requests().size();
	}

	@After
	public void settle() throws Exception {
		AppHarness.quiesce(); // the posted results too: a download's static progress dialog left showing breaks the next test's download
	}

	@Test
	public void billCloudRefreshDownloadsBillsAndReportsThem() throws Exception {
		Activity main = AppHarness.startToMain();
		WebView banner = main.findViewById(R.id.main_activity_banner1);
		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "app://" + BillCloudActivity.class.getName());
		WebView page = AppHarness.followNext(main).findViewById(R.id.common_webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.billing.example/MPost/mweb/retrieveAccountWEB.mp?osType=001"));
		Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
		// DEVICE_KEY carries, RSA-encrypted, the key that PHONE_NO is encrypted with. Decrypting
		// it with the server's key pair and then decoding PHONE_NO must give back the harness
		// phone number.
		assertEquals(AppHarness.PHONE, Wire.dec(headers.get("PHONE_NO"), Wire.rsaDecrypt(server.keyPair(), headers.get("DEVICE_KEY"))));

		CommonJavascriptInterface js = (CommonJavascriptInterface) shadowOf(page).getJavascriptInterface("android");
		// refreshbill on the page's "android" bridge starts a download. waitDownload(2) waits for
		// at least two GetContent2 batch requests and for no progress dialog to be showing.
		js.refreshbill();
		waitDownload(2);
		// Exactly one sync report follows the download that brought the two bills.
		assertEquals(1, requests("/MPost/send/SyncContentsEnc.sp").size());
		assertTrue(server.bill(PLAIN).delivered && server.bill(LOCKED).delivered);
		assertTrue(new File(FILES + "common.metadata").exists() && new File(FILES + "logo/5001.png").exists());
		try (Cursor c = query("SELECT CONTENTS_SEQNO, CONTENTS_FILE_PATH, READ_FLAG FROM TB_CONTENTS WHERE CONTENTS_FILE_PATH IS NOT NULL ORDER BY CONTENTS_SEQNO")) {
			assertEquals(2, c.getCount());
			while (c.moveToNext()) {
				// Each stored path ends with "/<seq>.zip", so PLAIN's file ends with
				// "/900000001.zip".
				assertTrue(c.getString(1).endsWith("/" + c.getString(0) + ".zip"));
				// More than 3072 bytes shows a real content archive was written, not an empty
				// file.
				assertTrue(new File(FILES + "contents/" + c.getString(1)).length() > 3072);
				assertEquals("N", c.getString(2));
			}
		}

		js.refreshbill(); // nothing new on the server: no new rows, nothing to report
		waitDownload(4);
		// Index 2 is the first batch of the second refresh, after the first refresh's two; the
		// test expects its rc field to be "100".
		assertEquals("100", requests("/MPost/send/GetContent2.sp").get(2).get("rc"));
		// Still one sync report: the second refresh had nothing new to report.
		assertEquals(1, requests("/MPost/send/SyncContentsEnc.sp").size());
		try (Cursor c = query("SELECT 1 FROM TB_CONTENTS WHERE CONTENTS_FILE_PATH IS NOT NULL")) {
			assertEquals(2, c.getCount());
		}
	}

	@Test
	public void billListShowsDownloadedBillsByMonthAndOpensOne() throws Exception {
		BillExpandableListActivity list = openBillList();
		ExpandableListView view = list.findViewById(R.id.bill_expandablelist);
		assertEquals(3, view.getExpandableListAdapter().getGroupCount()); // January 2024, December 2023, the count row
		// Groups are months, newest first, and a group title begins with its year.
		assertTrue(text(view.getExpandableListAdapter().getGroupView(0, true, null, view), R.id.groupview_title).startsWith("2024"));
		assertEquals("January phone bill", text(view.getExpandableListAdapter().getChildView(0, 0, true, null, view), R.id.childview_title));
		assertEquals("December gas bill", text(view.getExpandableListAdapter().getChildView(1, 0, true, null, view), R.id.childview_title));
		// The last group is the count row, not a month. Both counts are 2 because both downloaded
		// bills are still unread.
		View footer = view.getExpandableListAdapter().getGroupView(2, false, null, view);
		assertEquals("2", text(footer, R.id.totalDataCnt));
		assertEquals("2", text(footer, R.id.newDataCnt));

		// openBill finds the row by the sequence held in the adapter child's getCardType.
		Activity bill = openBill(list, PLAIN);
		assertTrue(bill instanceof BillContentsActivity);
		assertEquals(PLAIN, bill.getIntent().getStringExtra("CONTENTS_SEQNO"));
	}

	@Test
	public void duplicateBillCleanUpKeepsTheBrandsOtherBills() throws Exception {
		// All three share one brand and service, and the last two share a receipt date, which
		// makes them duplicates.
		String[] dates = {"20231125", "20231225", "20231225"}, seqs = new String[3]; // November's card bill, then December's sent twice
		for (int i = 0; i < 3; i++) {
			seqs[i] = server.addBill("{\"phone\":\"" + AppHarness.PHONE + "\",\"meta\":{\"CLIENT_COM_SEQNO\":\"1000000105\",\"PHONE_SUB_CATEGORY_CODE\":\"S10\","
					+ "\"SERVICE_SEQNO\":\"5001\",\"CLIENT_NO\":\"K-0001\",\"CONTENTS_TITLE\":\"Card bill\",\"SEND_DATE\":\"" + dates[i] + "090000\",\"BILL_RECEIPT_DATE\":\"" + dates[i] + "\"}}");
		}
		// Opening the list downloads the three bills and runs the duplicate clean-up.
		BillExpandableListActivity list = openBillList();
		try (Cursor c = query("SELECT CONTENTS_SEQNO, CONTENTS_FILE_PATH FROM TB_CONTENTS WHERE CLIENT_COM_SEQNO='1000000105' ORDER BY CONTENTS_SEQNO")) {
			assertEquals(2, c.getCount()); // December's first copy went
			c.moveToFirst();
			// The lowest sequence, the earlier-dated bill, survives with its archive file, so the
			// clean-up removed only a duplicate.
			assertEquals(seqs[0], c.getString(0));
			assertTrue(new File(FILES + "contents/" + c.getString(1)).exists());
		}
		// openBill throws if the kept bill's row is missing from the list.
		openBill(list, seqs[0]);
	}

	@Test
	public void billRowsAndTheBillsPayAndShareButtonsAreTappedOnScreen() throws Exception {
		BillExpandableListActivity list = openBillList();
		// Lets the list lay out its rows, so getChildAt and tap see real sizes.
		AppHarness.advance(100);
		ExpandableListView view = list.findViewById(R.id.bill_expandablelist);
		// ListView children exist only for visible rows, so the flat position is made relative to
		// the first visible one. With group 0 expanded and scrolled to the top, its header is flat
		// position 0 and its first bill is child 1.
		tap(list, view.getChildAt(view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)) - view.getFirstVisiblePosition()));
		Activity bill = AppHarness.followNext(list);
		assertEquals(PLAIN, bill.getIntent().getStringExtra("CONTENTS_SEQNO"));
		waitShown(bill.findViewById(R.id.detail_webview), PLAIN);

		// waitStarted consumes the started pay intent, so the later checks do not see it.
		tap(bill, bill.findViewById(R.id.pay_tail_btn));
		waitStarted(BillPayActivity.class);
		tap(bill, bill.findViewById(R.id.billshare_tail_btn));
		Dialog share = ShadowDialog.getLatestDialog();
		// The share tap opens a dialog whose manual phone-number option is on screen.
		assertTrue(share.isShowing() && share.findViewById(R.id.bill_share_input_manual).isShown());
	}

	@Test
	public void readingBillsShowsThemReportsOpeningAndChecksPassword() throws Exception {
		BillExpandableListActivity list = openBillList();
		WebView web = openBill(list, PLAIN).findViewById(R.id.detail_webview);
		waitShown(web, PLAIN);
		// Opening a bill unpacks its archive into temp/index.html, which the page then loads.
		assertTrue(read(FILES + "temp/index.html").contains("January phone bill"));
		// Opening the bill flips its READ_FLAG from N to Y.
		try (Cursor c = query("SELECT READ_FLAG FROM TB_CONTENTS WHERE CONTENTS_SEQNO='" + PLAIN + "'")) {
			c.moveToFirst();
			assertEquals("Y", c.getString(0));
		}

		WebView lockedWeb = openBill(list, LOCKED).findViewById(R.id.detail_webview);
		waitDialog(lockedPrompt());
		// A wrong password brings up the number-input dialog title again, and nothing is unpacked.
		enterPassword("991231");
		waitDialog(str(R.string.detail_encryption_numinput_popuptitle));
		assertFalse(new File(FILES + "temp/index.html").exists());
		// The password the server's locked bill accepts; the page then shows its contents.
		enterPassword("800101");
		waitShown(lockedWeb, LOCKED);
		assertTrue(read(FILES + "temp/index.html").contains("December gas bill"));
	}

	@Test
	public void billFormAnswersAreStoredReadAndSent() throws Exception {
		WebView web = openBill(openBillList(), PLAIN).findViewById(R.id.detail_webview);
		waitShown(web, PLAIN);
		JSBridgeMPostData mpost = (JSBridgeMPostData) shadowOf(web).getJavascriptInterface("MPost");
		mpost.saveProperty(PLAIN, "11\u041612\u041613", "Yes%20please\u0416\u04163", "saved", "failed"); // 12 left blank
		// The bridge answers by loading a javascript: URL that calls the named callback with the
		// sequence and the keys as given.
		assertEquals("javascript:saved('" + PLAIN + "','11\\u041612\\u041613');", js(web));
		mpost.loadProperty(PLAIN, "11", "loaded", "failed");
		// The stored value comes back URL-decoded, %20 becoming a space.
		assertEquals("javascript:loaded('" + PLAIN + "','11','Yes please');", js(web));
		mpost.loadProperty(PLAIN, "13", "loaded", "failed");
		assertEquals("javascript:loaded('" + PLAIN + "','13','3');", js(web));
		mpost.updateProperty(PLAIN, "12", "4", "updated", "failed");
		assertEquals("javascript:updated('" + PLAIN + "','12','4');", js(web));
		mpost.updateProperty(PLAIN, "14", "5", "updated", "failed"); // no such answer saved
		// Updating a key that was never saved calls the failure callback with code 201.
		assertEquals("javascript:failed('" + PLAIN + "','14','201');", js(web));
		mpost.deleteProperty(PLAIN, "11", "deleted", "failed");
		assertEquals("javascript:deleted('" + PLAIN + "','11');", js(web));
		mpost.getPropertyStatus(PLAIN, "12", "status", "failed");
		// After the update, the status callback reports "R" for key 12.
		assertEquals("javascript:status('" + PLAIN + "','12','R');", js(web));
		mpost.loadProperty(PLAIN, "11", "loaded", "failed");
		// A deleted answer can no longer be loaded and fails with the same 201 code.
		assertEquals("javascript:failed('" + PLAIN + "','11','201');", js(web));

		// doneTransaction sends the answers on another thread. The URL loaded before it is
		// captured so the wait ends only once the bridge loads a new one.
		mpost.doneTransaction(PLAIN, "done", "failed");
		String loadFailed = js(web);
		AppHarness.waitFor(() -> !loadFailed.equals(js(web)), 5000);
		assertEquals("javascript:done('" + PLAIN + "');", js(web));
		// The server holds 12 and 13 only, because 11 was deleted before sending.
		assertEquals(Map.of("12", "4", "13", "3"), server.bill(PLAIN).responses);
	}

	@Test
	public void payOpensPayPageAndPaymentAppReturnMarksBillPaid() throws Exception {
		Activity bill = openBill(openBillList(), PLAIN);
		waitShown(bill.findViewById(R.id.detail_webview), PLAIN);
		bill.findViewById(R.id.pay_tail_btn).performClick();
		// waitStarted returns the pay intent, and AppHarness.start launches it.
		Activity pay = AppHarness.start(waitStarted(BillPayActivity.class));
		// Checks the fields of the last retrieveStoreFlag request the pay screen sent.
		assertEquals("002", fields("/MPost/mpay/retrieveStoreFlag.sp").get("STORE_FLAG_TYPE"));
		Uri url = Uri.parse(shadowOf((WebView) pay.findViewById(R.id.bill_pay_webview)).getLastLoadedUrl());
		assertEquals("/MPost/mpay/requestMPostMPay.webs", url.getPath());
		// DD is decrypted the same way as the PHONE_NO header, using the key carried RSA-encrypted
		// in DEVICE_KEY.
		String dd = Wire.dec(url.getQueryParameter("DD"), Wire.rsaDecrypt(server.keyPair(), url.getQueryParameter("DEVICE_KEY")));
		// DD is colon-separated, starting with the phone and the bill's sequence. Only this fixed
		// prefix is checked, not the fields after the last colon.
		assertTrue(dd, dd.startsWith(AppHarness.PHONE + ":" + PLAIN + ":5001:B-0001:35000:0:35000:20991231:MPAY:001:001:January phone bill:Hong Gildong:001:"));

		server.bill(PLAIN).paid = true; // the payment service records the payment; the payment app hands back
		// The START broadcast with Position "Main" brings the pay screen back; it finishes itself
		// and starts the main screen with REFRESH set.
		app.sendBroadcast(new Intent("com.wellevel.mpost.START").putExtra("Position", "Main"));
		Activity back = AppHarness.start(waitStarted(BillPayActivity.class));
		assertTrue(back.isFinishing());
		assertTrue(waitStarted(MainActivity.class).getBooleanExtra("REFRESH", false));

		// Resuming the bill screen makes it check the payment again; the tail text turns to the
		// complete string and the row's CONTENTS_PAY_RESULT to Y.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(bill);
		AppHarness.waitFor(() -> str(R.string.bill_pay_bottom_complete).equals(text(bill.getWindow().getDecorView(), R.id.pay_tail_txt)), 20000);
		try (Cursor c = query("SELECT CONTENTS_PAY_RESULT FROM TB_CONTENTS WHERE CONTENTS_SEQNO='" + PLAIN + "'")) {
			c.moveToFirst();
			assertEquals("Y", c.getString(0));
		}
	}

	@Test
	public void shareGetsServerAnswerAndReturnIsRecorded() throws Exception {
		BillExpandableListActivity list = openBillList();
		Activity bill = openBill(list, PLAIN);
		waitShown(bill.findViewById(R.id.detail_webview), PLAIN);
		bill.findViewById(R.id.billshare_tail_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bill_share_input_manual).performClick();
		// The manual option replaces the share dialog with an AlertDialog holding the phone-number
		// field.
		android.app.AlertDialog phoneDialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) phoneDialog.findViewById(R.id.bill_share_phoneno)).setText("01099990000");
		phoneDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Waits for the dialog carrying that response string's text after the server answers.
		waitDialog(str(R.string.bill_share_response_not_install_mpost));
		// The last getSharingContents request carried the typed number.
		assertEquals("01099990000", fields("/MPost/send/getSharingContents.sp").get("SHARING_PHONE_NO"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_Confirm).performClick();

		bill.findViewById(R.id.prev_tail_btn).performClick(); // the arrow to the older bill, the locked one
		waitDialog(lockedPrompt());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_Other).performClick(); // "return", no password typed
		// Return first asks for confirmation, then reports success once the server has recorded
		// it.
		waitDialog(str(R.string.bill_return_confirm));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_Confirm).performClick();
		waitDialog(str(R.string.bill_return_success));
		assertTrue(server.bill(LOCKED).returned);
		// A returned bill's row is deleted from TB_CONTENTS.
		try (Cursor c = query("SELECT 1 FROM TB_CONTENTS WHERE CONTENTS_SEQNO='" + LOCKED + "'")) {
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void serviceApplicationPageGetsPhoneAndMemberAndItsCallsAct() throws Exception {
		Activity main = AppHarness.startToMain();
		RequestBillServiceActivity service = openService(main);
		WebView web = service.findViewById(R.id.webview);
		Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
		assertEquals("/MPost/mweb/install20.mp", url.getPath());
		// The phone goes in the query as plain Base64, not the RSA scheme the headers use.
		assertEquals(AppHarness.PHONE, new String(Base64.decode(url.getQueryParameter("encPhoneNo"), 0)));
		// With no member logged in, no member name is sent.
		assertEquals(null, url.getQueryParameter("memberName"));

		RequestBillServiceActivity.JavascriptInterface js = (RequestBillServiceActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("android");
		js.isMPOSTLogged("/MPost/mweb/gasAddServiceList.mp"); // a member's page: the login screen first
		Intent toLogin = waitStarted(MainLoginActivity.class);
		Activity login = AppHarness.start(toLogin);
		((TextView) login.findViewById(R.id.join_main_editmail)).setText("hong@mail.example");
		((TextView) login.findViewById(R.id.join_main_editpw)).setText("pass1234");
		login.findViewById(R.id.join_main_login).performClick();
		AppHarness.waitFor(login::isFinishing, 20000);
		// receiveResult hands the login screen's result to the service screen, which then loads
		// the member page it asked for.
		shadowOf(service).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		AppHarness.advance(100);
		String idx = server.member("hong@mail.example").idx;
		assertEquals("https://www.billing.example/MPost/mweb/gasAddServiceList.mp", shadowOf(web).getLastLoadedUrl());
		Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
		// The member's index travels in the M_MEM_IDX header, encrypted under the key in
		// DEVICE_KEY.
		assertEquals(idx, Wire.dec(headers.get("M_MEM_IDX"), Wire.rsaDecrypt(server.keyPair(), headers.get("DEVICE_KEY"))));

		// getIDX makes the page call openCIServiceCancelPage with the encrypted index and its
		// encrypted key.
		js.getIDX();
		js.setTitle("Apply for bills", "Y");
		js.updateUserInfo("Kim", "19900505", "F");
		js.setCI("CI-0001");
		AppHarness.advance(100);
		// The regex keeps the two quoted word arguments, space-separated:
		// "javascript:openCIServiceCancelPage('ab','cd')" becomes "ab cd", then ["ab","cd"].
		String[] cancel = shadowOf(web).getLastLoadedUrl().replaceAll("^javascript:openCIServiceCancelPage\\('(\\w+)','(\\w+)'\\)$", "$1 $2").split(" ");
		assertEquals(idx, Wire.dec(cancel[0], Wire.rsaDecrypt(server.keyPair(), cancel[1])));
		// setTitle sets the top title, and its "Y" shows the exit button checked next.
		assertEquals("Apply for bills", text(service.getWindow().getDecorView(), R.id.txt_top_title));
		assertEquals(View.VISIBLE, service.findViewById(R.id.topexit).getVisibility());
		// setCI stores the value in PreferenceStore.
		assertEquals("CI-0001", PreferenceStore.getInstance(app).getCi());
		js.finish();
		assertTrue(service.isFinishing());

		// A second opening builds its URL from the user info updateUserInfo stored.
		Uri again = Uri.parse(shadowOf((WebView) openService(main).findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("Kim", again.getQueryParameter("memberName"));
		assertEquals("19900505", new String(Base64.decode(again.getQueryParameter("encMemberBirthday"), 0)));
	}

	@Test
	public void billListMessageButtonCountsTheBillMessagesNotTheBills() throws Exception {
		Activity main = AppHarness.startToMain();
		main.findViewById(R.id.main_activity_bill).performClick();
		BillExpandableListActivity list = (BillExpandableListActivity) AppHarness.followNext(main);
		waitDownload(2); // two bills pending, no S10 message
		// With no S10 message, the badged message button stays hidden.
		assertEquals(View.GONE, list.findViewById(R.id.bill_message_with_badge_btn).getVisibility());
		list.findViewById(R.id.bill_message_btn).performClick();
		waitDialog(str(R.string.title_nomessage));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_Confirm).performClick();

		// One S10 bill message; the badge must count it, not the two bills.
		String seq = server.addMessage("{\"phone\":\"" + AppHarness.PHONE + "\",\"fields\":{\"phoneMainCategory\":\"P05\",\"phoneSubCategory\":\"S10\","
				+ "\"smartPhoneMessage\":\"Your bill was sent\",\"clientComSeqno\":\"1000000001\"}}");
		list.finish();
		AppHarness.destroyFinished();
		AppHarness.settle();
		// Request count before the refresh, so the wait below needs a new badge-count fetch.
		int counts = requests("/imp/device/retrieveNewBadgeCount3.sp").size();
		main.findViewById(R.id.main_activity_title_mpost).performClick(); // the user refreshes the main screen
		// The refresh is done once a new badge-count request has gone out and no progress dialog
		// is showing.
		AppHarness.waitFor(() -> requests("/imp/device/retrieveNewBadgeCount3.sp").size() > counts && !loading(), 30000);
		main.findViewById(R.id.main_activity_bill).performClick();
		list = (BillExpandableListActivity) AppHarness.followNext(main);
		// Shows 1: the single message, though two bills are in the list.
		assertEquals("1", text(list.getWindow().getDecorView(), R.id.bill_message_with_badge_count_btn));
		list.findViewById(R.id.bill_message_with_badge_btn).performClick();
		AlimeMainActivity hub = (AlimeMainActivity) AppHarness.start(waitStarted(AlimeMainActivity.class));
		// The message hub opens filtered to the S10 subcategory.
		assertEquals("S10", hub.getSubCategory());
		// The server marks the message sent once the hub has fetched it.
		AppHarness.waitFor(() -> server.message(seq).sent, 20000);
	}

	@Test
	public void paymentJobRemindsOfBillDueTomorrowAndReschedules() throws Exception {
		// Tomorrow's date, 86400000 ms (24 hours) ahead, in the receipt-date format.
		String tomorrow = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date(System.currentTimeMillis() + 86400000L));
		server.addBill("{\"phone\":\"" + AppHarness.PHONE + "\",\"meta\":{\"CLIENT_COM_SEQNO\":\"1000000001\",\"PHONE_SUB_CATEGORY_CODE\":\"S10\","
				+ "\"SERVICE_SEQNO\":\"5001\",\"CONTENTS_TITLE\":\"February phone bill\",\"BILL_RECEIPT_DATE\":\"" + tomorrow + "\",\"BILL_RECEIPT_AMOUNT\":\"41000\"}}");
		// Downloading the list stores the bill due tomorrow and schedules payment job 2.
		openBillList();
		JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		assertNotNull(js.getPendingJob(2));
		js.cancel(2); // the scheduler drops a one-shot job when it runs it
		// Runs the alarm job as the scheduler would, with parameters for job 2.
		Robolectric.buildService(JobForAlarm.class).create().get().onStartJob(AppHarness.jobParameters(2));
		// The job schedules itself again, so job 2 becomes pending once more.
		AppHarness.waitFor(() -> js.getPendingJob(2) != null, 20000);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The expected text is the resource strings around the bill's brand name, with the last
		// string on its own line.
		String message = str(R.string.str_alarm_txt_user) + str(R.string.set_alarm_txt4) + " Example Telecom" + str(R.string.set_alarm_txt8) + "\n" + str(R.string.set_alarm_txt6);
		boolean posted = false;
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Any one posted notification with the exact text is enough.
			posted |= message.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		assertTrue(posted);
		Intent popupIntent = waitStarted(SetAlarmPopupActivity.class);
		// The popup is started for the first payment alarm, named "Payment1".
		assertEquals("Payment1", popupIntent.getStringExtra("WHAT"));
		Activity popup = AppHarness.start(popupIntent);
		AppHarness.waitFor(() -> message.equals(text(popup.getWindow().getDecorView(), R.id.push_popup_message)), 20000);
		popup.findViewById(R.id.push_popup_confirm).performClick();
		// Confirming the popup leads to the bill list.
		waitStarted(BillExpandableListActivity.class);
	}

	// ---- the user's way there ----

	/** Launcher to the main screen, whose bill tile shows the server's count; tapping it opens the list, which fetches them. */
	private BillExpandableListActivity openBillList() throws Exception {
		// Each call starts the main screen anew and waits for the list's first download of two
		// batches.
		Activity main = AppHarness.startToMain();
		main.findViewById(R.id.main_activity_bill).performClick();
		BillExpandableListActivity list = (BillExpandableListActivity) AppHarness.followNext(main);
		waitDownload(2);
		return list;
	}

	/** The main screen's "apply for a bill service" tile. */
	private static RequestBillServiceActivity openService(Activity main) throws Exception {
		main.findViewById(R.id.main_activity_applyservice).performClick();
		return (RequestBillServiceActivity) AppHarness.followNext(main);
	}

	/** Taps the bill's row in the list and opens the screen it starts. */
	private Activity openBill(BillExpandableListActivity list, String seq) throws Exception {
		ExpandableListView view = list.findViewById(R.id.bill_expandablelist);
		for (int g = 0; g < view.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < view.getExpandableListAdapter().getChildrenCount(g); c++) {
				// The adapter's children are UserAccount items whose getCardType holds the content
				// sequence.
				if (seq.equals(((UserAccount) view.getExpandableListAdapter().getChild(g, c)).getCardType())) {
					// A click with a null view and flat position reaches the list's child-click
					// handling as a user's tap would.
					view.performItemClick(null, view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
					Activity bill = AppHarness.followNext(list);
					// Lets the bill screen run its start-up posts before the caller checks it.
					AppHarness.advance(100);
					return bill;
				}
			}
		}
		throw new AssertionError("bill " + seq + " not in the list");
	}

	/** A finger's tap in the middle of the view, given to the screen's window; the view must be on screen at a finger's size. */
	private static void tap(Activity screen, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View window = screen.getWindow().getDecorView();
		// 40 dp in pixels: at density 2.0, a view must be at least 80 px each way.
		int finger = (int) (40 * v.getResources().getDisplayMetrics().density);
		// Fails unless the view is shown, finger-sized and fully inside the window, since only
		// then could a real finger tap it.
		assertTrue(v.isShown() && v.getWidth() >= finger && v.getHeight() >= finger && at[0] >= 0 && at[1] >= 0
				&& at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point 50 ms apart make a tap, not a long press.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Gives the click and whatever it posts time to run.
		AppHarness.advance(500);
	}

	/** Waits until the server served the given number of bill batches and the download's progress dialog is gone. */
	private void waitDownload(int batches) throws Exception {
		// Both conditions are needed: the dialog may not yet have appeared when the requests are
		// counted.
		AppHarness.waitFor(() -> !loading() && requests("/MPost/send/GetContent2.sp").size() >= batches, 60000);
	}

	private static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof LoadingDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Waits until the bill's page is shown and its read report has reached the server and its task ended (it closes the shared database). */
	private void waitShown(WebView web, String seq) throws Exception {
		AppHarness.waitFor(() -> ("file://" + FILES + "temp/index.html").equals(shadowOf(web).getLastLoadedUrl()) && !server.bill(seq).openDate.isEmpty(), 20000);
		AppHarness.settle();
	}

	private static void waitDialog(String text) throws Exception {
		try {
			AppHarness.waitFor(() -> text.equals(dialogText()), 20000);
		} catch (AssertionError e) {
			throw new AssertionError("no dialog '" + text + "', showing: " + dialogText());
		}
	}

	/** Waits for the app to start the given screen (the latest start, as the platform saw it) and returns its intent. */
	private static Intent waitStarted(Class<?> screen) throws Exception {
		Intent[] next = new Intent[1];
		AppHarness.waitFor(() -> {
			// peekNextStartedActivity looks without consuming, so polling does not lose an
			// unrelated start.
			next[0] = shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next[0] != null && next[0].getComponent() != null && screen.getName().equals(next[0].getComponent().getClassName());
		}, 20000);
		// Only now is the matching intent taken off the queue of started activities.
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The type-003 bill's prompt: its member, the bill's password hint, and the offer to return it unread. */
	private String lockedPrompt() {
		// The member's name from the seed data, the prefix string, the bill's password hint and
		// the postfix string, joined as the dialog shows them.
		return "Hong Gildong" + str(R.string.bill_return_message_prefix) + " Your birth date (YYMMDD) " + str(R.string.bill_return_message_postfix);
	}

	private void enterPassword(String password) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.encryption_key)).setText(password);
		d.findViewById(R.id.btn_Confirm).performClick();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// null when no dialog is showing, so waitDialog compares against null until one appears.
		TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.Txt_Contents);
		return t == null ? null : t.getText().toString();
	}

	/** The JavaScript the bridge handed back to the page last. */
	private static String js(WebView web) {
		// Lets the bridge's posted javascript: load reach the WebView before reading it.
		AppHarness.advance(10);
		return shadowOf(web).getLastLoadedUrl();
	}

	private List<Map<String, Object>> requests(String path) {
		List<Map<String, Object>> all = server.requests(), mine = new java.util.ArrayList<>();
		// Only entries after this test's mark are matched against the path.
		for (Map<String, Object> r : all.subList(before, all.size())) {
			if (path.equals(r.get("path"))) {
				mine.add(r);
			}
		}
		return mine;
	}

	private Map<String, String> fields(String path) {
		List<Map<String, Object>> r = requests(path);
		@SuppressWarnings("unchecked")
		Map<String, String> f = (Map<String, String>) r.get(r.size() - 1).get("fields");
		return f;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private Cursor query(String sql) {
		// Reads the app's own database through its shared helper, so it sees rows the app has
		// written.
		return DatabaseOpenHelper.getInstance(app).getReadableDatabase().rawQuery(sql, null);
	}

	private String str(int id) {
		return app.getString(id);
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}
}
