/*
 * Tests the main screen against the stub server: the bill dashboard, tile, drawer and launcher
 * badges, banners and info and exit popups, the service-down notice, drawer navigation,
 * marketing-consent renewal, the vipmall deep link and the daily RUN report. setUp starts a fresh
 * process, resets bills and snapshots the server's meta and force-version settings. restoreServer
 * puts those settings back and marks this test's messages sent, so later tests find the server as
 * before. reopen ends and relaunches the app so a screen is built from stored data alone.
 * syncFromTitle, loading() and the waits poll because the counts, banners and registrations arrive
 * on other threads.
 */
package com.wellevel.mpost;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.view.IntroActivity;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.MarketAgreementDialog;
import com.wellevel.mpost.view.bill.BillContentsActivity;
import com.wellevel.mpost.view.common.FaqActivity;
import com.wellevel.mpost.view.gas.GasMainActivity;
import com.wellevel.mpost.view.login.MainLoginActivity;
import com.wellevel.mpost.view.membership.MembershipMainActivity;
import com.wellevel.mpost.view.setting.SetMainActivity;
import com.wellevel.mpost.view.setting.SetNoticeActivity;
import com.wellevel.mpost.view.ticket.TicketListActivity;
import com.wellevel.mpost.view.widget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen — bill dashboard, badges, banners and popups, drawer, marketing-push agreement, vipmall link, daily RUN ping. */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainScreenTest {
	/**
	 * Base URL the banner and popup pages load from.
	 */
	private static final String WEB = "https://www.billing.example/MPost/mweb/";
	private StubServer server;
	private Application app;
	/**
	 * Copies of the server's settings taken in setUp; tests change them freely and restoreServer
	 * writes each entry back.
	 */
	private Map<String, Object> meta, force;
	/**
	 * Sequences of messages this test added, marked sent afterwards.
	 */
	private final List<String> messages = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		newProcess();
		app = AppHarness.boot();
		// A device's connectivity broadcast is sticky: a receiver registered for it gets the current state at once.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		server = AppHarness.server();
		server.resetBills();
		// Taken before any test changes the settings.
		meta = server.meta();
		force = server.forceVersion();
	}

	@After
	public void restoreServer() throws Exception {
		AppHarness.settle();
		// Each saved key is written back, undoing setMeta and setForceVersion calls made in the
		// test.
		meta.forEach(server::setMeta);
		force.forEach(server::setForceVersion);
		for (String seq : messages) {
			server.message(seq).sent = true; // out of the phone's queue for the next test
		}
	}

	/** A new process: singletons cleared, and the statics a process starts with (the integrity flag, the once-per-screen dialog flag). */
	private static void newProcess() throws Exception {
		AppHarness.newProcess();
		MainActivity.currentActivity = false;
	}

	/** AppHarness.startToMain(), then the screens its start-up work started are dropped. */
	private static Activity startToMain() throws Exception {
		Activity main = AppHarness.startToMain();
		shadowOf((Application) main.getApplication()).clearNextStartedActivities(); // what the start-up work started meanwhile
		return main;
	}

	/** The user leaves the app and the system ends its process (its pending posts die with it); the app is then opened by the intent. */
	private Activity reopen(Activity main, Intent intent) throws Exception {
		main.finish();
		AppHarness.destroyFinished();
		AppHarness.settle();
		// Drops the main looper's pending posts, as process death would, so none run in the next
		// process.
		shadowOf(Looper.getMainLooper().getQueue()).reset();
		shadowOf(app).clearNextStartedActivities();
		newProcess();
		// afterSplash gets the intro screen past its splash, and the wait covers the time it takes
		// to start the next screen.
		Activity intro = AppHarness.afterSplash(AppHarness.start(intent));
		AppHarness.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null, 30000);
		return AppHarness.followNext(intro);
	}

	private String message(String main, String sub) {
		// Seeds a server message for the harness phone and records it for restoreServer.
		String seq = server.addMessage("{\"phone\":\"" + AppHarness.PHONE + "\",\"fields\":{\"phoneMainCategory\":\"" + main
				+ "\",\"phoneSubCategory\":\"" + sub + "\",\"smartPhoneMessage\":\"New " + sub + "\",\"clientComSeqno\":\"1000000001\"}}");
		messages.add(seq);
		return seq;
	}

	/**
	 * Shifts today by the offset in the given field; with DATE, -1 and "yyyy-MM-dd" the result is
	 * yesterday in that form.
	 */
	private static String date(int field, int offset, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(field, offset);
		return new SimpleDateFormat(pattern, Locale.KOREA).format(c.getTime());
	}

	private static String text(Activity a, int id) {
		TextView t = a.findViewById(id);
		// null when hidden, so one assertion checks both visibility and text.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	private static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof LoadingDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Taps the title; waits until the sync it runs got through Common and the banners it reloads. */
	private void syncFromTitle(Activity main) throws Exception {
		// Counts before the tap; the wait needs both requests to grow strictly, proving this tap
		// caused a new sync.
		int commons = server.requests("/MPost/commeta/commonMeta.sp").size();
		int probes = server.requests("/MPost/mweb/mpostBanner13.mp").size();
		main.findViewById(R.id.main_activity_title_mpost).performClick();
		AppHarness.waitFor(() -> server.requests("/MPost/commeta/commonMeta.sp").size() > commons
				&& server.requests("/MPost/mweb/mpostBanner13.mp").size() > probes && !loading(), 30000);
	}

	private static String loaded(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	private static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so successive calls check successive
		// screens.
		assertTrue(i != null);
		return i;
	}

	private static String nextScreen(Activity a) {
		return next(a).getComponent().getClassName();
	}

	@Test
	public void dashboardShowsRecentBillsFromDatabaseAndOpensOne() throws Exception {
		// Due this month on day 05, against last month on day 10.
		String seq = server.addBill(bill("Example Telecom", date(Calendar.MONTH, 0, "yyyyMM") + "05", "35000", "Phone bill this month"));
		String gas = server.addBill(bill("Example Gas", date(Calendar.MONTH, -1, "yyyyMM") + "10", "12000", "Gas bill last month"));
		Activity main = startToMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.Rl_before_bill).getVisibility());
		main.findViewById(R.id.main_activity_bill).performClick();
		AppHarness.followNext(main); // the bill list downloads the four bills the server holds
		AppHarness.waitFor(() -> server.bill(seq).delivered && server.bill(gas).delivered && !loading(), 60000);

		// A relaunch makes the main screen build its dashboard from the downloaded rows.
		main = reopen(main, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.Rl_after_bill).getVisibility());
		// The current month number followed by the amount label, for example "3" plus the string
		// in March.
		assertEquals(Integer.parseInt(date(Calendar.MONTH, 0, "M")) + main.getString(R.string.main_bill_amount1), text(main, R.id.txt_main_bill_amount1));
		assertEquals("35,000", text(main, R.id.txt_main_bill_amount)); // this month's only; January 2024's are older than three months
		ViewGroup rows = main.findViewById(R.id.LL_main_billList);
		// Only the two bills inside the window get a row on the dashboard.
		assertEquals(2, rows.getChildCount());
		View telecom = null;
		for (int i = 0; i < 2; i++) {
			String name = ((TextView) rows.getChildAt(i).findViewById(R.id.txt_name)).getText().toString();
			assertTrue(name, name.equals("Example Telecom") || name.equals("Example Gas"));
			telecom = name.equals("Example Telecom") ? rows.getChildAt(i) : telecom;
		}
		telecom.performClick();
		Intent open = next(main);
		assertEquals(BillContentsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(seq, open.getStringExtra("CONTENTS_SEQNO"));
		WebView page = AppHarness.start(open).findViewById(R.id.detail_webview);
		String shown = "file:///data/data/com.wellevel.mpost/files/temp/index.html";
		AppHarness.waitFor(() -> shown.equals(loaded(page)), 20000);
		assertTrue(new String(Files.readAllBytes(new File(shown.substring(7)).toPath()), "UTF-8").contains("Phone bill this month"));
	}

	private static String bill(String name, String date, String amount, String title) {
		// Dates are in yyyyMMdd form, and valid-until is far enough ahead that the bill stays
		// valid.
		return "{\"phone\":\"" + AppHarness.PHONE + "\",\"meta\":{\"CLIENT_COM_SEQNO\":\"1000000001\",\"PHONE_SUB_CATEGORY_CODE\":\"S10\","
				+ "\"SERVICE_SEQNO\":\"5001\",\"DISPLAY_CLIENT_NAME\":\"" + name + "\",\"CONTENTS_TITLE\":\"" + title + "\",\"BILL_RECEIPT_DATE\":\""
				+ date + "\",\"BILL_RECEIPT_AMOUNT\":\"" + amount + "\",\"START_VALID_DATE\":\"" + date + "\",\"END_VALID_DATE\":\"20991231\"}}";
	}

	@Test
	public void serverCountsShowOnTilesDrawerAndLauncherBadge() throws Exception {
		message("P05", "S50");
		message("P05", "S52");
		message("P04", "S40");
		Activity main = startToMain();
		// Waiting on the gas tile means the counts have arrived; the other tiles are checked
		// after.
		AppHarness.waitFor(() -> "1".equals(text(main, R.id.main_activity_gas_count)), 20000);
		assertEquals("2", text(main, R.id.main_activity_bill_count)); // MPOSTCM_NC_P01: the two seed bills not yet downloaded
		assertEquals("1", text(main, R.id.main_activity_alime_count)); // S51, the seed message
		assertEquals("1", text(main, R.id.main_activity_discount_count));
		// Row 3 is the tickets row; it is shown with badge 1 for the one P04 message.
		View tickets = drawerRow(main, 3);
		assertEquals(View.VISIBLE, tickets.findViewById(R.id.drawer_list_layout).getVisibility());
		assertEquals("1", ((TextView) tickets.findViewById(R.id.drawer_list_badge)).getText().toString());

		Intent badge = null;
		for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) { // a copy: the app's threads still send
			// Keeps the last badge broadcast, the most recent count.
			badge = "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()) ? i : badge;
		}
		assertEquals(IntroActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
		assertEquals(4, badge.getIntExtra("badge_count", -1)); // 2 bills + S51 and S50 messages
	}

	/** The drawer's row of the given position (0 greeting ... 6 FAQ), as shown; the user swipes the drawer open. */
	private static View drawerRow(Activity main, int position) {
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
		ListView list = main.findViewById(R.id.drawer);
		// Runs the drawer's posted work, so the rows are current when asked for.
		ShadowLooper.idleMainLooper();
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void bannersLoadAfterProbeInfoPopupHidesTodayExitPopupOnBack() throws Exception {
		// The info popup is on, with a window from yesterday to tomorrow so it covers today, and
		// carries sequence 7.
		server.setMeta("MAIN_INFO_POPUP_ON", "Y");
		server.setMeta("MAIN_INFO_POPUP_START_DATE", date(Calendar.DATE, -1, "yyyy-MM-dd"));
		server.setMeta("MAIN_INFO_POPUP_END_DATE", date(Calendar.DATE, 1, "yyyy-MM-dd"));
		server.setMeta("MAIN_INFO_POPUP_SEQNO", "7");
		Activity main = startToMain();
		WebView banner1 = main.findViewById(R.id.main_activity_banner1), banner9 = main.findViewById(R.id.main_activity_banner9);
		AppHarness.waitFor(() -> loaded(banner1) != null && loaded(banner9) != null, 20000);
		assertTrue(loaded(banner1).startsWith(WEB + "mpostBanner1.mp?width="));
		assertTrue(loaded(banner9).startsWith(WEB + "mpostBanner13.mp?width="));
		for (String p : new String[] {"mpostBanner1.mp", "mpostBanner13.mp"}) {
			// The first request of each banner page was answered with status 200.
			assertEquals(200, server.requests("/MPost/mweb/" + p).get(0).get("status"));
		}
		// Banners are requested with a non-empty encrypted device key header.
		assertFalse(shadowOf(banner1).getLastAdditionalHttpHeaders().get("DEVICE_KEY").isEmpty());

		View popup = main.findViewById(R.id.main_activity_popup);
		AppHarness.waitFor(() -> popup.getVisibility() == View.VISIBLE, 10000);
		assertTrue(loaded(main.findViewById(R.id.main_activity_popup_webview)).startsWith("https://www.billing.example:443/MPost/mweb/infopopup.mp?width=310&height=385&osType=001"));
		main.findViewById(R.id.main_activity_popup_bottom).performClick(); // "do not show today"
		main.findViewById(R.id.main_activity_popup_close).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, popup.getVisibility());
		// After a resync the same sequence stays hidden, since it was dismissed for today.
		syncFromTitle(main);
		assertEquals(View.GONE, popup.getVisibility());
		server.setMeta("MAIN_INFO_POPUP_SEQNO", "8"); // a new popup shows even today
		syncFromTitle(main);
		assertEquals(View.VISIBLE, popup.getVisibility());
		main.onBackPressed(); // closes the popup first
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, popup.getVisibility());

		View exit = main.findViewById(R.id.main_activity_exit_popup);
		main.onBackPressed(); // the page has not enabled the exit popup: the plain question
		ShadowLooper.idleMainLooper();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.main_exit), ((TextView) ask.findViewById(R.id.Txt_Contents)).getText().toString());
		// Cancelling the question leaves the app open, and the exit page has already loaded.
		ask.findViewById(R.id.btn_Cancel).performClick();
		WebView exitPage = main.findViewById(R.id.main_activity_exit_popup_webview);
		assertTrue(loaded(exitPage).startsWith(WEB + "mpostBanner7.mp?width=272&height=272"));
		((MainActivity.JavascriptInterface) shadowOf(exitPage).getJavascriptInterface("android")).openBanner();
		main.onBackPressed();
		assertEquals(View.VISIBLE, exit.getVisibility());
		main.findViewById(R.id.main_activity_exit_popup_confirm).performClick();
		// Confirming the exit popup finishes the main screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void serviceDownNoticeReadsAsDateRange() throws Exception {
		// Service marked down, with start and end as yyyyMMddHHmmss.
		server.setForceVersion("SERVICE_STATUS_FLAG", "FALSE");
		server.setForceVersion("SERVICE_DOWN_START_DATE", "20241224233000");
		server.setForceVersion("SERVICE_DOWN_END_DATE", "20241225060000");
		Activity main = startToMain();
		String notice = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.Txt_Contents)).getText().toString();
		// Each timestamp is split into month, day, hour and minute with Korean unit labels and
		// joined with " ~" across two lines, under a heading line.
		assertEquals(main.getString(R.string.service_down_alert_main) + "\n점검 시간\n12월 24일 23시 30분 ~\n12월 25일 06시 00분", notice);
	}

	@Test
	public void drawerRowsOpenTheirScreensTicketsOnlyWithTicketMessages() throws Exception {
		Activity main = startToMain();
		// The tickets row is hidden while there are no ticket messages.
		assertEquals(View.GONE, drawerRow(main, 3).findViewById(R.id.drawer_list_layout).getVisibility());
		// Each tap is checked through nextScreen, which consumes that intent before the next tap.
		drawerRow(main, 2).findViewById(R.id.drawer_list_layout).performClick();
		assertEquals(MembershipMainActivity.class.getName(), nextScreen(main));
		drawerRow(main, 4).findViewById(R.id.drawer_list_layout).performClick();
		assertEquals(GasMainActivity.class.getName(), nextScreen(main));
		drawerRow(main, 5).findViewById(R.id.drawer_etc_layout).performClick();
		assertEquals(SetNoticeActivity.class.getName(), nextScreen(main));
		drawerRow(main, 6).findViewById(R.id.drawer_etc_layout).performClick();
		assertEquals(FaqActivity.class.getName(), nextScreen(main));
		main.findViewById(R.id.btn_setting).performClick();
		assertEquals(SetMainActivity.class.getName(), nextScreen(main));

		message("P04", "S40"); // a ticket arrives; tapping the title syncs again and fetches the counts
		syncFromTitle(main);
		// The row reappears only once the new counts arrive.
		AppHarness.waitFor(() -> drawerRow(main, 3).findViewById(R.id.drawer_list_layout).getVisibility() == View.VISIBLE, 20000);
		drawerRow(main, 3).findViewById(R.id.drawer_list_layout).performClick();
		Intent tickets = next(main);
		assertEquals(TicketListActivity.class.getName(), tickets.getComponent().getClassName());
		// The tickets screen receives the ticket count as BADGE_COUNT.
		assertEquals(1, tickets.getIntExtra("BADGE_COUNT", -1));
	}

	@Test
	public void marketingAgreementAnswerIsStoredAndRegistered() throws Exception {
		Activity main = startToMain();
		AppHarness.waitFor(() -> RegisterPrefs.getInstance(app).getUpdateList().isEmpty(), 20000); // the start's registration went through
		// Before renewal, the device's record on the server has marketing push set to Y.
		assertEquals("Y", server.device(AppHarness.PHONE).get("MARKET_PUSH_YN"));
		server.setMeta("EXPIRED_PUSH_ACCEPT", "Y"); // the consent given a while ago has expired
		reopen(main, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

		// The dialog is held in a private static field, read by reflection because nothing else
		// exposes it.
		Field f = MarketAgreementDialog.class.getDeclaredField("agreementDialog");
		f.setAccessible(true);
		Dialog dialog = (Dialog) f.get(null);
		WebView page = dialog.findViewById(R.id.wv1);
		assertEquals(WEB + "marketPushReAgreement.mp", loaded(page));
		shadowOf(page).getWebViewClient().onPageFinished(page, loaded(page)); // the page is shown once loaded
		assertTrue(dialog.isShowing());
		((MarketAgreementDialog.AgreementJsInterface) shadowOf(page).getJavascriptInterface("android"))
				.agreeTermsAndPrivacy("20240301", "20240301093000", false);
		// Answering closes the dialog at once.
		assertFalse(dialog.isShowing());
		RegisterPrefs reg = RegisterPrefs.getInstance(app);
		assertFalse(reg.isMarketPushAgreed());
		assertEquals("20240301", reg.getTermsVersion());
		assertEquals("20240301093000", reg.getTermsAgreeTime());
		// Waits for the new agreement to be registered with the server, then checks the other two
		// fields.
		AppHarness.waitFor(() -> "20240301093000".equals(server.device(AppHarness.PHONE).get("TERMS_AGREETIME")), 20000);
		assertEquals("N", server.device(AppHarness.PHONE).get("MARKET_PUSH_YN"));
		assertEquals("20240301", server.device(AppHarness.PHONE).get("TERMS_VERSION"));
	}

	@Test
	public void vipmallLinkOpensMainWhereBanner9GoesToMemberMall() throws Exception {
		// A member the test can log in as.
		server.addMember("vip@mail.example", "abc123!x", "Kim VIP", "F", "19900101", "");
		Activity main = startToMain();
		// The drawer's login entry opens the login screen.
		main.findViewById(R.id.drawer_member_loginout).performClick();
		Activity login = AppHarness.followNext(main);
		assertTrue(login instanceof MainLoginActivity);
		((TextView) login.findViewById(R.id.join_main_editmail)).setText("vip@mail.example");
		((TextView) login.findViewById(R.id.join_main_editpw)).setText("abc123!x");
		login.findViewById(R.id.join_main_login).performClick();
		AppHarness.waitFor(login::isFinishing, 20000);

		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mpost://vipmall"));
		boolean handled = false;
		// Checks that the manifest routes the deep link to the intro screen, as the system would
		// resolve it.
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(link, 0)) {
			handled |= IntroActivity.class.getName().equals(r.activityInfo.name);
		}
		assertTrue(handled);
		// The class is set so reopen starts the intro screen directly with the link's data.
		main = reopen(main, link.setClassName(app, IntroActivity.class.getName()));
		assertTrue(main instanceof MainActivity);
		WebView banner9 = main.findViewById(R.id.main_activity_banner9);
		AppHarness.waitFor(() -> loaded(banner9) != null, 20000);
		shadowOf(banner9).getWebViewClient().onPageFinished(banner9, loaded(banner9)); // the banner page finished loading
		// Once the page finishes, the app loads goPage with the member mall's login route and a
		// company sequence.
		assertEquals("javascript:goPage('browserlogin://url=https://m.welfare-mall.example/User/MPostLogin','1000000703')", loaded(banner9));
	}

	@Test
	public void runPingReachesServerOncePerDay() throws Exception {
		// Earlier tests' actions stay in the log, so only entries after this count are looked at.
		int before = server.userActions().size();
		Activity main = startToMain();
		AppHarness.waitFor(() -> server.userActions().size() > before, 20000);
		// The first action after the mark is the one this start sent.
		Map<String, String> run = server.userActions().get(before);
		assertEquals("RUN", run.get("REQUEST_TYPE"));
		// The report carries the stored registration id as DEVICE_ID and today's date at the start
		// of REQUEST_TIME.
		assertEquals(RegisterPrefs.getInstance(app).getGcmRegistrationId(), run.get("DEVICE_ID"));
		assertTrue(run.get("REQUEST_TIME").startsWith(date(Calendar.DATE, 0, "yyyyMMdd")));

		reopen(main, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())); // again the same day
		AppHarness.waitFor(() -> !loading(), 10000);
		AppHarness.settle(); // a second ping would go out on the reopened screen's own task: let it end before counting
		// Only the first start of the day reached the server.
		assertEquals(before + 1, server.userActions().size());
	}
}
