/*
 * Drives the app's startup under Robolectric against a stub server, following each started
 * activity from the launcher on, and checks screens, dialogs, stored preferences, database rows
 * and the requests the server logged. @Before reads the server's meta and force-version maps and
 * the length of its request log. sent() counts only requests after that point. @After first waits
 * on AppHarness.settle() and then writes every entry of both maps back with setMeta and
 * setForceVersion, which the tests that change server values depend on.
 */
package com.wellevel.mpost;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.view.IntroActivity;
import com.wellevel.mpost.view.IntroPhonePermissionActivity;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.login.IntroLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start from the launcher through terms, phone permission, version checks and the sync chain to the main screen. */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartupSyncTest {
	private static final String PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
	private Application app;
	private StubServer server;
	private Map<String, Object> meta;
	private Map<String, Object> force;
	private int logStart;

	@Before
	public void bootDevice() throws Exception {
		AppHarness.newProcess();
		app = AppHarness.boot();
		server = AppHarness.server();
		meta = server.meta();
		force = server.forceVersion();
		logStart = server.requests().size();
	}

	/** This test's background work ends (MainActivity's registration and syncs run on), then the server's state goes back. */
	@After
	public void restoreServer() throws Exception {
		AppHarness.settle();
		// Clears the down state that offlineOrServerDownStartDoesNotCrash sets.
		server.setDown(false);
		meta.forEach(server::setMeta);
		force.forEach(server::setForceVersion);
	}

	/** Launcher, splash, terms page (checked by its URL) agreed by the page's JS call; returns the screen that follows. */
	private Activity agreeTerms() throws Exception {
		Activity intro = AppHarness.afterSplash(AppHarness.launch());
		WebView terms = intro.findViewById(R.id.intro_terms_webview);
		// Only the prefix is compared, since the URL goes on with a value after "width=".
		assertTrue(shadowOf(terms).getLastLoadedUrl().startsWith("https://www.billing.example/MPost/mweb/mpostTermsAndPrivacy.mp?width="));
		((IntroActivity.JavascriptInterface) shadowOf(terms).getJavascriptInterface("android")).agreeTermsAndPrivacy("20240101", "20240101120000", true);
		return AppHarness.followNext(intro);
	}

	/** Requests of this test to the path. */
	private long sent(String path) {
		// Matches the "path" entry exactly; an entry with no path gives false from path.equals
		// rather than throwing.
		return server.requests().stream().skip(logStart).filter(e -> path.equals(e.get("path"))).count();
	}

	/** The showing DialogHelper dialog whose text is the string, or starts with it and a new line. */
	private Dialog dialog(int text) {
		// Runs posted main-thread work first, so a dialog posted but not yet shown is found.
		ShadowLooper.idleMainLooper();
		String s = app.getString(text);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			String t = ((TextView) d.findViewById(R.id.Txt_Contents)).getText().toString();
			// getShownDialogs also keeps dialogs already dismissed, hence the isShowing check; the
			// "\n" form accepts a dialog whose text goes on past the string, such as the
			// service-down notice with its dates.
			if (d.isShowing() && (t.equals(s) || t.startsWith(s + "\n"))) {
				return d;
			}
		}
		throw new AssertionError("no dialog " + s);
	}

	@Test
	public void firstLaunchAgreesTermsSyncsAndOpensMain() throws Exception {
		// With the permission already granted, agreeing to the terms leads straight to the login
		// screen instead of IntroPhonePermissionActivity.
		shadowOf(app).grantPermissions(PHONE_STATE);
		Activity login = agreeTerms();
		assertEquals(1, sent("/MPost/GetForceVersion.html"));
		RegisterPrefs reg = RegisterPrefs.getInstance(app);
		assertTrue(reg.isTermsAgree());
		// The first argument passed to agreeTermsAndPrivacy is what gets stored as the terms
		// version.
		assertEquals("20240101", reg.getTermsVersion());
		assertEquals(AppHarness.PHONE, reg.getTermsTelephoneNo());

		assertTrue(login instanceof IntroLoginActivity);
		login.findViewById(R.id.regist_later_button).performClick();
		// Skipping registration goes back through the intro and its splash.
		Activity intro = AppHarness.afterSplash(AppHarness.followNext(login));
		// The next screen starts only once background version checks and syncs are done, so the
		// test polls with 30000 as its limit.
		AppHarness.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null, 30000);
		assertTrue(AppHarness.followNext(intro) instanceof MainActivity);

		// One key pair serves all hosts: the first fetch (the alime sync's) fills the app's key.
		for (String p : new String[] {"/imp/device/getPublicKey.mp", "/MPost/commeta/commonMeta.sp", "/MPost/clientcom/clientComList3.sp",
				"/MPost/clientcom/getClientComImage.sp"}) {
			// Each path was requested exactly once; p is the failure message, naming the path that
			// failed.
			assertEquals(p, 1, sent(p));
		}
		PreferenceStore prefs = PreferenceStore.getInstance(app);
		assertEquals(meta.get("MPOSTCM_BRAND_VERSION"), prefs.getBrandVersionDate());
		assertEquals(meta.get("HELP_VERSION"), prefs.getCommonHelpVersion());
		assertEquals(meta.get("TERMS_VERSION"), prefs.getCommonTermsVersion());
		try (Cursor c = DatabaseOpenHelper.getInstance(app).getReadableDatabase()
				.rawQuery("SELECT clientComSeqno, clientComName, clientComImageA0 FROM TB_BRAND ORDER BY clientComSeqno", null)) {
			assertEquals(server.brands().size(), c.getCount());
			for (Map<String, Object> b : server.brands()) {
				// Rows are paired with server.brands() in list order, so the check holds only
				// while that list is already in clientComSeqno order.
				c.moveToNext();
				assertEquals(b.get("clientComSeqno"), c.getString(0));
				assertEquals(b.get("clientComName"), c.getString(1));
				String logo = (String) b.get("clientComImageA0");
				// Logos are saved under the app's files/logo folder with the server's file name,
				// and the file holds the same bytes the server serves.
				assertEquals("/data/data/com.wellevel.mpost/files/logo/" + logo, c.getString(2));
				assertArrayEquals(server.logo(logo), Files.readAllBytes(new File(c.getString(2)).toPath()));
			}
		}
	}

	@Test
	public void deviceWithoutDeviceIdStartsAndRegisters() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null); // no id from the phone, as on a tablet
		assertTrue(AppHarness.startToMain() instanceof MainActivity);
		// The registration request runs after MainActivity opens, so the test waits for it with
		// 20000 as the limit.
		AppHarness.waitFor(() -> sent("/MPost/push/RegisterClientDevice.sp") > 0, 20000);
	}

	@Test
	public void firstLaunchTermsPageOffersTheAgreeCallWithServerTermsVersion() throws Exception {
		WebView terms = AppHarness.afterSplash(AppHarness.launch()).findViewById(R.id.intro_terms_webview);
		// Robolectric's WebView only records the URL it was given, so the test fetches the page
		// itself with the same extra headers.
		HttpsURLConnection page = (HttpsURLConnection) new URL(shadowOf(terms).getLastLoadedUrl()).openConnection();
		if (shadowOf(terms).getLastAdditionalHttpHeaders() != null) {
			shadowOf(terms).getLastAdditionalHttpHeaders().forEach(page::setRequestProperty);
		}
		assertEquals(200, page.getResponseCode());
		String body = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The body is the failure message; the agree call must carry the server's
		// MPOSTCM_TERMS_VERSION as its first argument.
		assertTrue(body, body.contains("android.agreeTermsAndPrivacy('" + force.get("MPOSTCM_TERMS_VERSION") + "', "));
	}

	@Test
	public void phonePermissionIsAskedThenGrantedOrDenied() throws Exception {
		Activity ask = agreeTerms();
		// Without READ_PHONE_STATE granted, the screen after the terms asks for it.
		assertTrue(ask instanceof IntroPhonePermissionActivity);
		ask.findViewById(R.id.intro_phone_permission_ok).performClick();
		assertArrayEquals(new String[] {PHONE_STATE}, shadowOf(ask).getLastRequestedPermission().requestedPermissions);
		shadowOf(app).grantPermissions(PHONE_STATE);
		// Robolectric does not answer the request, so the test grants the permission and calls the
		// result callback itself with request code 1.
		ask.onRequestPermissionsResult(1, new String[] {PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(ask.isFinishing());
		Activity intro = AppHarness.afterSplash(AppHarness.followNext(ask));
		assertTrue(AppHarness.followNext(intro) instanceof IntroLoginActivity);

		// Denied for good (no rationale): a guide to the app's settings, which it opens.
		shadowOf(app).denyPermissions(PHONE_STATE);
		// A fresh launch: terms were agreed before, so the permission screen comes straight after
		// the splash.
		ask = AppHarness.followNext(AppHarness.afterSplash(AppHarness.launch()));
		ask.findViewById(R.id.intro_phone_permission_ok).performClick();
		ask.onRequestPermissionsResult(1, new String[] {PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
		// On denial the screen stays open while its guide dialog shows.
		assertFalse(ask.isFinishing());
		dialog(R.string.permission_guide_android_setting).findViewById(R.id.btn_Confirm).performClick();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(ask).getNextStartedActivity().getAction());
		assertTrue(ask.isFinishing());
	}

	@Test
	public void newerForceVersionShowsUpdateThatCannotBeCancelled() throws Exception {
		// A force version above the installed one makes the update mandatory.
		server.setForceVersion("MPOSTCM_VERSION_A", "9.0.0");
		Activity main = AppHarness.followNext(AppHarness.afterSplash(AppHarness.launch()));
		assertTrue(main instanceof MainActivity);
		Dialog update = dialog(R.string.mpost_update);
		assertFalse(shadowOf(update).isCancelable());
		// No cancel button, and the dialog cannot be cancelled, so the only way out is the update.
		assertEquals(View.GONE, update.findViewById(R.id.btn_Cancel).getVisibility());
		update.findViewById(R.id.btn_Confirm).performClick();
		// Confirm opens the store URL the server gives under MPOSTCM_VERSION_A_URL, then closes
		// the main screen.
		assertEquals(force.get("MPOSTCM_VERSION_A_URL"), shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerCommonVersionOffersUpdateAndServiceDownWindowIsShown() throws Exception {
		// A newer version in the common meta (not the force version) gives the optional update
		// dialog, which can be cancelled.
		server.setMeta("MPOSTCM_VERSION_A", "9.0.0");
		server.setForceVersion("SERVICE_STATUS_FLAG", "FALSE");
		server.setForceVersion("SERVICE_DOWN_START_DATE", "20240301020000");
		server.setForceVersion("SERVICE_DOWN_END_DATE", "20240301063000");
		Activity main = AppHarness.startToMain();
		// Service flag FALSE with a down window shows the notice on the main screen.
		Dialog update = dialog(R.string.mpost_update1);
		update.findViewById(R.id.btn_Cancel).performClick();
		assertFalse(update.isShowing());
		// The service-down notice shows only after the update dialog is dismissed.
		TextView notice = dialog(R.string.service_down_alert_main).findViewById(R.id.Txt_Contents);
		// The end date 20240301063000 is shown as month 03, day 01, hour 06 and minute 30, each
		// followed by its unit string.
		assertTrue(notice.getText().toString().endsWith("~\n03" + main.getString(R.string.service_down_alert_date_month) + " 01"
				+ main.getString(R.string.service_down_alert_date_day) + " 06" + main.getString(R.string.service_down_alert_date_hour) + " 30"
				+ main.getString(R.string.service_down_alert_date_minute)));
	}

	@Test
	public void offlineOrServerDownStartDoesNotCrash() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be put back for the second half.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// No active network makes the app show its network error at the intro screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity intro = AppHarness.afterSplash(AppHarness.launch());
		dialog(R.string.network_error).findViewById(R.id.btn_Confirm).performClick();
		assertTrue(intro.isFinishing());

		shadowOf(cm).setActiveNetworkInfo(online);
		server.setDown(true);
		// With the server down the app still reaches the main screen and only shows a toast.
		assertTrue(AppHarness.startToMain() instanceof MainActivity);
		assertEquals(app.getString(R.string.main_connection_failure), ShadowToast.getTextOfLatestToast());
	}
}
