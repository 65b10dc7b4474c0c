/*
 * Exercises the app's push paths under Robolectric. These are FCM data messages fed straight to
 * the messaging service, broadcasts exchanged with the message cloud app, device registration with
 * the server, the scheduled notification job, the gate shown before the terms are agreed, and a
 * start request from another app. Each test starts a new process and boots the app, and most then
 * agree to the terms through the intro page's JavaScript interface. Results are read from the
 * application's queue of started activities, the broadcasts the app sent, and the requests and
 * push receipts the StubServer recorded.
 */
package com.wellevel.mpost;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.push.PushPopupActivity;
import com.wellevel.mpost.alime.push.PushPopupBcpActivity;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.control.job.JobForAlarm;
import com.wellevel.mpost.receiver.bcp.BCPInstallReceiver;
import com.wellevel.mpost.receiver.bcp.BcpTempDataStore;
import com.wellevel.mpost.receiver.fcm.MyFirebaseInstanceIDService;
import com.wellevel.mpost.receiver.fcm.MyFirebaseMessagingService;
import com.wellevel.mpost.view.IntroActivity;
import com.wellevel.mpost.view.bill.BillExpandableListActivity;
import com.wellevel.mpost.view.bill.BillPayActivity;
import com.wellevel.mpost.view.common.NotAgreePopupActivity;
import com.wellevel.mpost.view.common.PushMessageActivity;
import com.wellevel.mpost.view.ticket.push.TicketPushPopupBcpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push and device registration (Firebase replacement, push receivers, BCP, scheduled jobs). */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTest {
	/**
	 * One fixed number for every test here, so each test relies on the new process and server
	 * rather than distinct phones.
	 */
	private static final String PHONE = AppHarness.PHONE;
	private Application app;
	private StubServer server;

	@Before
	public void bootDevice() throws Exception {
		AppHarness.newProcess();
		app = AppHarness.boot();
		server = AppHarness.server();
	}

	/**
	 * Lets this test's background work end (the app's own threads too: registration chains, syncs, push receipts), so
	 * none re-creates a singleton or writes the device's storage after the next test's new process.
	 */
	@After
	public void settle() throws Exception {
		AppHarness.settle();
	}

	/** First start from the launcher: the user agrees to the terms on the page (its JS call to the app's bridge). */
	private void agreeTerms() throws Exception {
		// Granted before launch so the intro can read the phone number when it starts.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Activity intro = AppHarness.afterSplash(AppHarness.launch());
		WebView terms = intro.findViewById(R.id.intro_terms_webview);
		((IntroActivity.JavascriptInterface) shadowOf(terms).getJavascriptInterface("android"))
				.agreeTermsAndPrivacy("20240101", "20240201120000", true);
		AppHarness.advance(100);
		// Drops the intro's own starts so later lookups only see activities that pushes start.
		shadowOf(app).clearNextStartedActivities();
	}

	/** The server's record of a push receipt of that kind and sequence number, or null. */
	private Map<String, String> ack(String kind, String seq) {
		// Returns the first receipt matching both kind and seq, or null when none has arrived yet.
		for (Map<String, String> a : server.pushAcks()) {
			if (kind.equals(a.get("kind")) && seq.equals(a.get("seq"))) {
				return a;
			}
		}
		return null;
	}

	/** FCM delivers a data message to the app's messaging service, as the platform does. */
	private void deliverPush(Map<String, String> data) {
		Bundle extras = new Bundle();
		for (Map.Entry<String, String> e : data.entrySet()) {
			extras.putString(e.getKey(), e.getValue());
		}
		Robolectric.buildService(MyFirebaseMessagingService.class,
				new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras)).create().startCommand(0, 1);
	}

	/**
	 * Unlike MessageTest's helper, it stops at the first match. Non-matching intents before it are
	 * dropped, and those after it stay queued for the next call.
	 */
	private Intent nextActivity(final Class<?> cls, long ms) throws Exception {
		// A one-element array so the lambda can hand back the match.
		final Intent[] found = new Intent[1];
		AppHarness.waitFor(() -> {
			Intent i;
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		}, ms);
		return found[0];
	}

	private int broadcasts(String action) {
		int n = 0;
		for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) { // a copy: the app's threads still send
			if (action.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	private int requests(String path) {
		return server.requests(path).size();
	}

	private void installMessageCloud() {
		// Only the package and its application info are registered; both carry the same package
		// name.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.wellevel.messagecloud";
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void deviceRegistrationWithMPostBcpAndImpAndAgainOnTokenRefresh() throws Exception {
		installMessageCloud();
		AppHarness.startToMain();
		// Assumes the registration chain has already obtained a token by the time main shows.
		String token = FirebaseInstanceId.getInstance().getToken();
		// The token is expected to be 152 characters long.
		assertEquals(152, token.length());
		// Registration is asynchronous, so the server's device record is polled until it carries
		// this token.
		AppHarness.waitFor(() -> server.device(PHONE) != null && token.equals(server.device(PHONE).get("DEVICE_ID")), 20000);
		assertEquals(token, server.device(PHONE).get("DEVICE_ID"));
		// The device record is expected to carry the terms version 20240101.
		assertEquals("20240101", server.device(PHONE).get("TERMS_VERSION"));

		// registerInitialKeyToMPost -> RegistrationManager asks the message cloud app, which answers; then IMP
		bcpRegistration(0);
		// The IMP registration carries both the BCP id returned by the message cloud app and the
		// FCM token.
		AppHarness.waitFor(() -> server.impDevice(PHONE) != null && "bcp-77".equals(server.impDevice(PHONE).get("mobileDeviceBCPId")), 20000);
		assertEquals(token, server.impDevice(PHONE).get("mobileDeviceGCMId"));
		assertEquals("com.wellevel.mpost", server.impDevice(PHONE).get("appId"));
		// This broadcast marks the end of the registration chain, so the counts taken next are
		// stable.
		AppHarness.waitFor(() -> broadcasts("registerInitialKeyToIMP") > 0, 20000); // the chain's end

		// Counts taken before the refresh, so the waits below only pass on new requests.
		int mpost = requests("/MPost/push/RegisterClientDevice.sp"), imp = requests("/imp/device/registerDeviceId.sp");
		int bcp = broadcasts("com.wellevel.push.bcp.BCP_REGISTER_REQUEST");
		// The token refresh event is expected to run the whole registration again, including a new
		// BCP request.
		Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
				.create().startCommand(0, 1);
		bcpRegistration(bcp);
		AppHarness.waitFor(() -> requests("/MPost/push/RegisterClientDevice.sp") > mpost
				&& requests("/imp/device/registerDeviceId.sp") > imp, 20000);
		// The token itself is unchanged by the refresh.
		assertEquals(token, server.device(PHONE).get("DEVICE_ID"));
	}

	/** The message cloud app gets the app's registration request (after the given count) and answers it. */
	private void bcpRegistration(int before) throws Exception {
		// Waits for a request beyond `before` so the answer goes to the new request, not one
		// already answered.
		AppHarness.waitFor(() -> broadcasts("com.wellevel.push.bcp.BCP_REGISTER_REQUEST") > before, 20000);
		app.sendBroadcast(new Intent("com.wellevel.push.bcp.BCP_REGISTER_COMPLETED").putExtra("BCID", "bcp-77"));
	}

	@Test
	public void billPushRaisesBadgeAcksAndNotifiesAndTapOpensBillList() throws Exception {
		agreeTerms();
		// Read before the push so the check holds whatever the badge started at.
		int badge = PreferenceStore.getInstance(app).getBillPushBadge();
		deliverPush(server.pushData("900000001", false));
		Intent popup = nextActivity(PushMessageActivity.class, 10000);
		// The popup intent is expected to carry the bill push's text.
		assertEquals("January phone bill", popup.getStringExtra("MESSAGE"));
		assertEquals(badge + 1, PreferenceStore.getInstance(app).getBillPushBadge());
		// The receipt is sent on a background thread, so it is polled.
		AppHarness.waitFor(() -> ack("asyncFromPhone", "900000001") != null, 20000);
		assertEquals("SUCCESS", ack("asyncFromPhone", "900000001").get("result"));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		// The bill push is expected to post exactly one notification.
		assertEquals(1, posted.size());
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(BillExpandableListActivity.class.getName(), tap.getComponent().getClassName());
		// Sending the notification's PendingIntent starts the bill list as a tap would.
		posted.get(0).contentIntent.send();
		assertNotNull(nextActivity(BillExpandableListActivity.class, 5000));
		// the popup's confirm opens the bill list too
		Activity shown = AppHarness.start(popup);
		shown.findViewById(R.id.push_popup_confirm).performClick();
		assertEquals(BillExpandableListActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void billPushPopupShowsTitleAndMessageAndItsConfirmButtonOpensTheBillList() throws Exception {
		agreeTerms();
		deliverPush(server.pushData("900000001", false));
		Activity popup = AppHarness.start(nextActivity(PushMessageActivity.class, 10000));
		assertTrue(AppHarness.visibleTexts(popup).contains(app.getString(R.string.common_notification_title)));
		assertTrue(AppHarness.visibleTexts(popup).contains("January phone bill"));
		View confirm = popup.findViewById(R.id.push_popup_confirm);
		// The button must be laid out with a real size, not only be present.
		assertTrue(confirm.isShown() && confirm.getWidth() > 0 && confirm.getHeight() > 0);
		confirm.performClick();
		assertEquals(BillExpandableListActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alimeAndTicketPushesOverGcmAreAckedStoredAndShown() throws Exception {
		agreeTerms();
		String alime = server.addMessage("{\"phone\":\"" + PHONE + "\",\"fields\":{\"smartPhoneMessage\":\"Sale today\","
				+ "\"phoneMainCategory\":\"P05\",\"phoneSubCategory\":\"S51\",\"clientComSeqno\":\"1000000001\",\"listStatus\":\"N\"}}");
		String ticket = server.addMessage("{\"phone\":\"" + PHONE + "\",\"fields\":{\"smartPhoneMessage\":\"Concert ticket\","
				+ "\"phoneMainCategory\":\"P04\",\"phoneSubCategory\":\"S40\",\"clientComSeqno\":\"1000000003\",\"listStatus\":\"N\"}}");
		// A full-record push is stored at once and shown in the bcp popup.
		deliverPush(server.pushData(alime, true));
		Intent popup = nextActivity(PushPopupBcpActivity.class, 20000);
		assertEquals(alime, popup.getStringExtra("iMessageSendSeqno"));
		assertNotNull(MessageStore.getMessageDetail(app, alime, "IMP"));
		// Alime receipts are reported as asyncFromC2dm, unlike the bill push's asyncFromPhone.
		assertEquals("SUCCESS", ack("asyncFromC2dm", alime).get("result"));

		deliverPush(server.pushData(ticket, true));
		// A P04 ticket record goes to the ticket popup instead.
		popup = nextActivity(TicketPushPopupBcpActivity.class, 20000);
		assertEquals(ticket, popup.getStringExtra("iMessageSendSeqno"));
		assertNotNull(MessageStore.getMessageDetail(app, ticket, "IMP"));

		// without the full record the push only names the message: the plain popup fetches it
		deliverPush(server.pushData(alime, false));
		popup = nextActivity(PushPopupActivity.class, 20000);
		assertEquals(alime, popup.getStringExtra("iMessageSendSeqno"));
	}

	@Test
	public void bcpMessageIsKeptUntilNotExpiredThenStoredAndShown() throws Exception {
		agreeTerms();
		String alime = server.addMessage("{\"phone\":\"" + PHONE + "\",\"fields\":{\"smartPhoneMessage\":\"Coupon\","
				+ "\"phoneMainCategory\":\"P05\",\"phoneSubCategory\":\"S50\",\"clientComSeqno\":\"1000000001\",\"listStatus\":\"N\"}}");
		String ticket = server.addMessage("{\"phone\":\"" + PHONE + "\",\"fields\":{\"smartPhoneMessage\":\"Match ticket\","
				+ "\"phoneMainCategory\":\"P04\",\"phoneSubCategory\":\"S40\",\"clientComSeqno\":\"1000000003\",\"listStatus\":\"N\"}}");
		// m1 and m2 are the message cloud app's message ids; each is held under its own id.
		sendBcp("m1", alime);
		Intent popup = nextActivity(PushPopupBcpActivity.class, 10000);
		assertEquals(alime, popup.getStringExtra("iMessageSendSeqno"));
		assertNotNull(MessageStore.getMessageDetail(app, alime, "IMP"));
		// After the not-expired answer, the held entry reads back as an empty string.
		assertEquals("", BcpTempDataStore.getInstance(app).get("m1"));
		sendBcp("m2", ticket);
		assertEquals(ticket, nextActivity(TicketPushPopupBcpActivity.class, 10000).getStringExtra("iMessageSendSeqno"));

		// the message cloud app installed later: the app registers with it again
		// (Robolectric's manifest receivers match no data scheme: the platform's delivery is done here)
		installMessageCloud();
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.wellevel.messagecloud"));
		// Checks that the manifest declares BCPInstallReceiver for the package-added broadcast.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
		assertEquals(BCPInstallReceiver.class.getName(), receivers.get(0).activityInfo.name);
		// Called directly, since Robolectric does not deliver this data-scheme broadcast to the
		// manifest receiver.
		new BCPInstallReceiver().onReceive(app, added);
		// No registration request had been sent before the install, so any count above zero is the
		// new one.
		AppHarness.waitFor(() -> broadcasts("com.wellevel.push.bcp.BCP_REGISTER_REQUEST") > 0, 20000);
	}

	/** The message cloud app delivers a message, then tells it has not expired. */
	private void sendBcp(String id, String seq) throws Exception {
		// The message is sent first. The wait for it to be held must pass before the expiry
		// answer, which refers to the same id.
		app.sendBroadcast(new Intent("com.wellevel.push.bcp.MESSAGE").putExtra("MESSAGE_ID", id).putExtra("MESSAGE", server.messageJson(seq)));
		AppHarness.waitFor(() -> !BcpTempDataStore.getInstance(app).get(id).isEmpty(), 5000);
		app.sendBroadcast(new Intent("com.wellevel.push.bcp.MESSAGE_ISEXPIRED").putExtra("MESSAGE_ID", id).putExtra("IS_EXPIRED", false));
	}

	@Test
	public void registrationReplyPushFetchesKeyFromNamedHostAndAnswersThere() throws Exception {
		agreeTerms();
		// Count taken before the push, so the final check proves this push fetched the key.
		int keys = requests("/MPost/GetPublicKey.html");
		Map<String, String> data = new java.util.HashMap<>();
		// A Response push names the hosts, ports and paths for the key fetch and the answer,
		// instead of the app's defaults.
		data.put("GCMType", "Response");
		data.put("GCMSeqno", "g-42");
		data.put("GCMPublicKeyResponseIP", "www.billing.example");
		data.put("GCMPublicKeyResponsePort", "443");
		data.put("GCMPublicKeyResponseURI", "/MPost/GetPublicKey.html");
		data.put("GCMResponseIP", "www.billing.example");
		data.put("GCMResponsePort", "443");
		data.put("GCMResponseURI", "/MPost/push/gcmResponse.sp");
		deliverPush(data);
		AppHarness.waitFor(() -> ack("gcmResponse", "g-42") != null, 20000);
		// The answer carries the device's phone number and the push's GCMSeqno.
		assertEquals(PHONE, ack("gcmResponse", "g-42").get("phone"));
		List<Map<String, Object>> answers = server.requests("/MPost/push/gcmResponse.sp");
		// The recorded host shows the answer went to the host named in the push.
		assertEquals("www.billing.example", answers.get(0).get("host"));
		assertTrue(requests("/MPost/GetPublicKey.html") > keys);
	}

	@Test
	public void scheduledJobFetchesNotificationDataPostsItAndReschedules() throws Exception {
		agreeTerms();
		JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// Agreeing to the terms is expected to schedule job 1.
		AppHarness.waitFor(() -> js.getPendingJob(1) != null, 20000);
		JobInfo job = js.getPendingJob(1);
		js.cancel(1); // the scheduler drops a one-shot job when it runs it
		int fetches = requests("/MPost/push/RetrieveNotificationData.sp");
		// The job service is built and started directly, with parameters for the same job id.
		JobForAlarm service = Robolectric.buildService(JobForAlarm.class).create().get();
		service.onStartJob(AppHarness.jobParameters(job.getId()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for both the posted notification and job 1 being pending again, which shows the
		// job rescheduled itself.
		AppHarness.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty() && js.getPendingJob(1) != null, 30000);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("January phone bill"));
		// Exactly one fetch per run of the job.
		assertEquals(fetches + 1, requests("/MPost/push/RetrieveNotificationData.sp"));
		// The job reports itself finished once its work is done.
		assertTrue(shadowOf(service).getIsJobFinished());
	}

	@Test
	public void pushBeforeTermsAgreedShowsNotAgreePopupWhoseButtonOpensIntro() throws Exception {
		deliverPush(server.pushData("900000001", false));
		// Without agreed terms, a push only starts the gate popup.
		Intent gate = nextActivity(NotAgreePopupActivity.class, 10000);
		ActivityController<NotAgreePopupActivity> shown = Robolectric.buildActivity(NotAgreePopupActivity.class, gate).setup();
		Activity popup = shown.get();
		// The badge is expected to stay at 0, since a gated push does not raise it.
		assertEquals(0, PreferenceStore.getInstance(app).getBillPushBadge());
		Dialog first = ShadowDialog.getLatestDialog();
		// a second push while the popup shows: the platform hands the singleTop screen the new intent
		deliverPush(server.pushData("900000001", false));
		// Hands the second gate intent to the running screen instead of building a new one.
		shown.newIntent(nextActivity(NotAgreePopupActivity.class, 10000));
		ShadowLooper.idleMainLooper();
		// The new intent replaces the first dialog with a fresh one.
		assertFalse(first.isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_Confirm).performClick();
		Intent next = shadowOf(popup).getNextStartedActivity();
		// The gate's confirm is expected to send the user to the intro.
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void otherAppStartWithPositionMainOpensBillPayAsFinished() throws Exception {
		// Sent before any terms are agreed; Position "Main" is expected to open bill pay with
		// PayFinished set.
		app.sendBroadcast(new Intent("com.wellevel.mpost.START").putExtra("Position", "Main"));
		Intent pay = nextActivity(BillPayActivity.class, 5000);
		assertTrue(pay.getBooleanExtra("PayFinished", false));
		app.sendBroadcast(new Intent("com.wellevel.mpost.START").putExtra("Position", "Other"));
		AppHarness.advance(100);
		// After the broadcast and pending work have run, any activity the "Other" value started
		// would be queued.
		AppHarness.quiesce();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
