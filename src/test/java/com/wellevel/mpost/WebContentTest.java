package com.wellevel.mpost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.db.AlimeDbHelper;
import com.wellevel.mpost.alime.badge.PushMessage;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.CommonWebViewActivity;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.view.login.MainLoginActivity;
import com.wellevel.mpost.view.oneaday.OneADayWebViewActivity;
import com.wellevel.mpost.view.setting.SetMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links and JS calls of a page in a screen the app opens (the intro terms page on a fresh launch). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebContentTest {
	/**
	 * The clientComSeqno used in every link payload and query here; 3000000099 stands for a client
	 * with no users.
	 */
	private static final String GAS = "3000000001";
	private Activity screen;
	private WebView web;

	@Before
	public void bootDevice() throws Exception {
		// A fresh device is a fresh process: no database or settings singleton left from the test before.
		for (Class<?> c : new Class<?>[] {DatabaseOpenHelper.class, AlimeDbHelper.class, PreferenceStore.class, RegisterPrefs.class}) {
			// Each class keeps its singleton in a static field named "instance".
			Object old = ReflectionHelpers.getStaticField(c, "instance");
			// Open database helpers are closed before being dropped, so the next test's helper
			// opens its database anew.
			if (old instanceof SQLiteOpenHelper) {
				((SQLiteOpenHelper) old).close();
			}
			// With the field null, the next getInstance call builds a new object.
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		AppHarness.boot();
		AppHarness.server();
		// On a fresh launch the screen after the splash is the intro with the terms WebView.
		screen = AppHarness.afterSplash(AppHarness.launch());
		web = screen.findViewById(R.id.intro_terms_webview);
	}

	/** This test's background work ends before the next test's @Before clears the singletons and the storage it uses. */
	@After
	public void settle() throws Exception {
		AppHarness.settle();
	}

	/** The page follows a link: the WebView asks its client first. */
	private boolean click(String url) {
		// A return of true means the app's client handled the link itself rather than letting the
		// WebView load it.
		return ((WebViewClient) shadowOf(web).getWebViewClient()).shouldOverrideUrlLoading(web, url);
	}

	private Intent next() {
		// Robolectric removes the intent it returns, so each call gives the next started intent,
		// or null when none is left.
		return shadowOf(screen).getNextStartedActivity();
	}

	private CommonJavascriptInterface bridge() {
		// The bridge object the app registers with the WebView under the name "android".
		return (CommonJavascriptInterface) shadowOf(web).getJavascriptInterface("android");
	}

	/**
	 * Writes each UTF-8 byte as two lowercase hex digits; for example "A" gives "41" and "é" gives
	 * "c3a9".
	 */
	private static String hex(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : s.getBytes("UTF-8")) {
			b.append(String.format("%02x", x));
		}
		return b.toString();
	}

	/** The dialog now showing, after checking its text; then the user taps the given button. */
	private void answerDialog(String text, int button) {
		ShadowLooper.idleMainLooper();
		// Only the most recent dialog is checked, so it must be the one the last action showed.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(text, ((TextView) d.findViewById(R.id.Txt_Contents)).getText().toString());
		d.findViewById(button).performClick();
		// The tap must also dismiss the dialog.
		assertFalse(d.isShowing());
	}

	private List<String> gasUsers() {
		List<String> users = new ArrayList<>();
		try (Cursor c = DatabaseOpenHelper.getInstance(screen).getReadableDatabase()
				.rawQuery("SELECT userNo FROM TB_GAS WHERE clientComSeqno = ?", new String[] {GAS})) {
			while (c.moveToNext()) {
				users.add(c.getString(0));
			}
		}
		return users;
	}

	private List<PushMessage> gasMessages() {
		// Push messages stored for GAS, read with the "P05" and "S52" arguments.
		return MessageStore.getMessageListByClient(screen, GAS, "P05", "S52");
	}

	private String certified(String gubun, String userNo) throws Exception {
		// The link carries URL-encoded JSON after "completeCertifiedUser="; for gubun "1" and
		// "U100" the resultMsg is "Certified 1".
		return "mpost://billManager/addservice/completeCertifiedUser=" + URLEncoder.encode("{\"clientComSeqno\":\"" + GAS
				+ "\",\"userNo\":\"" + userNo + "\",\"gubun\":\"" + gubun + "\",\"resultMsg\":\"Certified " + gubun + "\"}", "UTF-8");
	}

	@Test
	public void appLinkOpensThatScreen() throws Exception {
		assertTrue(click("app://com.wellevel.mpost.view.setting.SetMainActivity?"));
		Activity opened = AppHarness.followNext(screen);
		assertTrue(opened instanceof SetMainActivity);
	}

	@Test
	public void appLinkToNoScreenDoesNothing() throws Exception {
		// As on a device: an intent no activity of the manifest takes throws ActivityNotFoundException.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Both a class that does not exist and a class that is not an activity are handled (true),
		// and nothing starts.
		assertTrue(click("app://com.wellevel.mpost.view.NoSuchActivity"));
		assertTrue(click("app://com.wellevel.mpost.db.DatabaseOpenHelper"));
		assertNull(next());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void webviewLinksOpenCommonWebViewWithUrlAndTitle() throws Exception {
		// The payload is hex of a query string: title becomes the page title, and the relative
		// webUrl gets the https host put in front.
		assertTrue(click("webview://url=" + hex("title=Notice&webUrl=/MPost/mweb/notice.mp&clientComSeqno=" + GAS)));
		Activity page = AppHarness.followNext(screen);
		assertTrue(page instanceof CommonWebViewActivity);
		WebView pageWeb = page.findViewById(R.id.common_webview);
		assertEquals("https://www.billing.example/MPost/mweb/notice.mp", shadowOf(pageWeb).getLastLoadedUrl());
		// The page is loaded with the phone number in a mobileNo header.
		assertEquals(AppHarness.PHONE, shadowOf(pageWeb).getLastAdditionalHttpHeaders().get("mobileNo"));
		assertEquals("Notice", ((TextView) page.findViewById(R.id.common_webview_title)).getText().toString());

		assertTrue(click("webview://Event://www.example.com/event.html"));
		page = AppHarness.followNext(screen);
		assertEquals("https://www.example.com/event.html", shadowOf((WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl());
		assertEquals("Event", ((TextView) page.findViewById(R.id.common_webview_title)).getText().toString());
	}

	@Test
	public void oneadayLinkOpensOneADayWebView() throws Exception {
		// Here the fields of the payload are split by "|" rather than "&".
		assertTrue(click("oneaday://url=" + hex("title=Today|webUrl=https://www.example.com/oneaday.html")));
		Activity page = AppHarness.followNext(screen);
		assertTrue(page instanceof OneADayWebViewActivity);
		assertEquals("https://www.example.com/oneaday.html", shadowOf((WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl());
		assertEquals("Today", ((TextView) page.findViewById(R.id.common_webview_title)).getText().toString());
	}

	@Test
	public void loginLinksAskForLoginFirstThenOpen() throws Exception {
		// Logged out, a browserLogin link first shows a prompt to log in; confirm opens
		// MainLoginActivity.
		assertTrue(click("browserLogin://www.example.com/event.html"));
		answerDialog(screen.getString(R.string.main_free_login), R.id.btn_Confirm);
		Activity login = AppHarness.followNext(screen);
		assertTrue(login instanceof MainLoginActivity);

		// The stub server must know the member before the login request is made.
		AppHarness.server().addMember("web@example.com", "pass1234", "Kim", "M", "19800101", AppHarness.PHONE);
		((EditText) login.findViewById(R.id.join_main_editmail)).setText("web@example.com");
		((EditText) login.findViewById(R.id.join_main_editpw)).setText("pass1234");
		login.findViewById(R.id.join_main_login).performClick();
		AppHarness.waitFor(login::isFinishing, 20000);
		// Logging in sets OneADayWebViewActivity.needsReload.
		assertTrue(OneADayWebViewActivity.needsReload);
		assertTrue(bridge().isLogOnUser());

		// Once logged in, the same link goes straight to the browser over https, and webviewLogin
		// goes to CommonWebViewActivity.
		assertTrue(click("browserLogin://www.example.com/event.html"));
		Intent browser = next();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/event.html", browser.getDataString());
		assertTrue(click("webviewLogin://Event://www.example.com/event.html"));
		Activity page = AppHarness.followNext(screen);
		assertEquals("https://www.example.com/event.html", shadowOf((WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl());
	}

	@Test
	public void messageLinkStoresTheMessage() throws Exception {
		assertTrue(click("message://" + URLEncoder.encode("{\"clientComSeqno\":\"" + GAS
				+ "\",\"resultMsg\":\"Gas service registered\",\"callBackNo\":\"1588-0000\"}", "UTF-8")));
		List<PushMessage> stored = gasMessages();
		assertEquals(1, stored.size());
		assertEquals("Gas service registered", stored.get(0).getContent());
		// The callback number is stored without its hyphen: "1588-0000" becomes "15880000".
		assertEquals("15880000", stored.get(0).getCallbackNo());
	}

	@Test
	public void completeCertifiedUserSetsReceiptFlags() throws Exception {
		// Traced below: gubun 1 adds the user and stores a message; gubun 3 adds U200 without a
		// message; gubun 2 removes U100 and stores a second message.
		assertTrue(click(certified("1", "U100")));
		assertEquals(List.of("U100"), gasUsers());
		assertEquals(1, gasMessages().size());
		assertTrue(click(certified("3", "U200")));
		assertEquals(1, gasMessages().size());
		assertTrue(click(certified("2", "U100")));
		assertEquals(List.of("U200"), gasUsers());
		assertEquals(2, gasMessages().size());
	}

	@Test
	public void phoneMailSmsAndMarketLinksStartTheirIntents() throws Exception {
		String[][] links = {{"tel:15880000", Intent.ACTION_DIAL}, {"mailto:help@example.com", Intent.ACTION_VIEW},
				{"sms:01099998888", Intent.ACTION_SENDTO}, {"market://details?id=com.example.app", Intent.ACTION_VIEW}};
		for (String[] link : links) {
			assertTrue(click(link[0]));
			// Each link starts an intent with the link's own URL as data; tel gives ACTION_DIAL
			// and sms gives ACTION_SENDTO.
			Intent i = next();
			assertEquals(link[1], i.getAction());
			assertEquals(link[0], i.getDataString());
		}
	}

	@Test
	public void bridgeMovesInHistoryAndFinishes() throws Exception {
		String terms = shadowOf(web).getLastLoadedUrl();
		String privacy = "http://www.billing.example/MPost/mweb/privacy.mp";
		// The page follows a plain link: the client loads it over https, and the WebView keeps both pages.
		assertTrue(click(privacy));
		// The client loads the plain-http link itself after switching it to https.
		assertEquals(privacy.replace("http://", "https://"), shadowOf(web).getLastLoadedUrl());
		// The history is set by hand to terms then privacy, with privacy as the current entry.
		shadowOf(web).pushEntryToHistory(terms);
		shadowOf(web).pushEntryToHistory(privacy);
		bridge().historyBack();
		assertEquals(terms, web.getOriginalUrl());
		// At the first entry a further back call stays on the terms page.
		bridge().historyBack();
		assertEquals(terms, web.getOriginalUrl());
		bridge().historyForward();
		assertEquals(privacy, web.getOriginalUrl());
		bridge().finishActivity();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void bridgeAnswersUserAndDeviceQuestions() throws Exception {
		assertFalse(bridge().isLogOnUser());
		assertEquals(AppHarness.PHONE, bridge().getPhoneNo());
		// Two users are added with gubun 3, which stores no message.
		click(certified("3", "U100"));
		click(certified("3", "U200"));
		// Both users are joined by ':', with U200 listed before U100; a client with no users gives
		// an empty string.
		assertEquals("U200:U100", bridge().getUserNoForM(GAS));
		assertEquals("", bridge().getUserNoForM("3000000099"));
		boolean before = RegisterPrefs.getInstance(screen).isAdidTerm();
		// The WebView calls the bridge on its own thread.
		Thread js = new Thread(() -> bridge().agreeTermsGetADID(!before));
		js.start();
		js.join();
		// Lets any work the bridge posted from its thread run on the main looper before the check.
		ShadowLooper.idleMainLooper();
		assertEquals(!before, RegisterPrefs.getInstance(screen).isAdidTerm());
	}

	@Test
	public void jsAlertAndConfirmShowTheDialogAndAnswerThePage() throws Exception {
		List<Boolean> answers = new ArrayList<>();
		// The receiver records each answer the app passes back to the page.
		JsResult alert = new JsResult(r -> answers.add(r.getResult()));
		// Returning true means the app shows its own dialog instead of the WebView's.
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, shadowOf(web).getLastLoadedUrl(), "Saved", alert));
		answerDialog("Saved", R.id.btn_Confirm);
		// Confirm on the alert answers the page with true.
		assertEquals(List.of(true), answers);

		JsResult confirm = new JsResult(r -> answers.add(r.getResult()));
		assertTrue(shadowOf(web).getWebChromeClient().onJsConfirm(web, shadowOf(web).getLastLoadedUrl(), "Delete?", confirm));
		answerDialog("Delete?", R.id.btn_Cancel);
		// Robolectric's JsResult records the cancel instead of passing it on.
		assertTrue(shadowOf(confirm).wasCancelled());
	}
}
