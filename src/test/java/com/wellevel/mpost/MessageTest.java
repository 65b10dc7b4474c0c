/*
 * Drives the app's message screens end to end under Robolectric. Each test seeds messages for its
 * own phone number on the StubServer and starts the app to its main screen. It then taps tiles,
 * drawer rows, list rows and popups, and checks the screens, the local MessageStore and the
 * requests the server recorded. bootDevice resets the process, the listed screens' static boolean
 * fields and the WebView URL log before each test, and settle lets background work end after it.
 * Helpers such as open, waitList and started turn a click into the activity it started, wait out
 * asynchronous loads, and drain the application's queue of started activities.
 */
package com.wellevel.mpost;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevel.mpost.alime.AlimeDetailActivity;
import com.wellevel.mpost.alime.AlimeListActivity;
import com.wellevel.mpost.alime.AlimeMainActivity;
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.badge.PushInfo;
import com.wellevel.mpost.alime.badge.PushMessage;
import com.wellevel.mpost.alime.push.PushPopupActivity;
import com.wellevel.mpost.alime.push.PushPopupBcpActivity;
import com.wellevel.mpost.receiver.fcm.MyFirebaseMessagingService;
import com.wellevel.mpost.view.common.Barcode2DActivity;
import com.wellevel.mpost.view.common.BarcodeActivity;
import com.wellevel.mpost.view.gas.GasMainActivity;
import com.wellevel.mpost.view.ticket.TicketDetailActivity;
import com.wellevel.mpost.view.ticket.TicketListActivity;
import com.wellevel.mpost.view.ticket.TicketSampleWeb;
import com.wellevel.mpost.view.ticket.push.TicketPushPopupActivity;
import com.wellevel.mpost.view.ticket.push.TicketPushPopupBcpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages (alime: message hub, brand list, message detail, push popups), tickets and the gas
 * screen, from the launcher with the server stand-in seeded with messages for the test phone.
 */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {MessageTest.JsLog.class, MessageTest.OneFilter.class})
public class MessageTest {
	// Brand code used for most seeded messages; the hub keys its row by this code. Messages sent
	// under UNKNOWN are expected to fall into the hub's shared 999999999 row instead of a row of
	// their own.
	private static final String GAS = "1000000002";
	private static final String UNKNOWN = "1000000077";
	// Starts with a comma so it can be appended as msg's `more`. serviceSeqno, templateNo and
	// templateVersion (7001, T100, 1) give the directory template/alime/7001/T100/1 that the
	// detail tests expect the template in. Messages carrying it count as unread until their detail
	// is opened.
	private static final String TEMPLATE = ",\"contentsType\":\"003\",\"viewType\":\"V01\",\"serviceSeqno\":\"7001\",\"templateNo\":\"T100\",\"templateVersion\":\"1\"";

	// Static, so it keeps counting across the tests run in one JVM and each test gets a distinct
	// number.
	private static int devices;
	private Application app;
	private StubServer server;
	private String phone;

	/** The WebView as the platform's: the pages' URLs and the javascript: calls the app makes, in order. */
	@Implements(WebView.class)
	public static class JsLog extends ShadowWebView {
		/**
		 * Shared by every WebView shadow and never bounded. It is cleared in bootDevice so one
		 * test's javascript: calls cannot satisfy another test's contains checks.
		 */
		static final List<String> urls = new ArrayList<>();

		@Implementation
		protected void loadUrl(String url, Map<String, String> headers) {
			// Recorded before calling super, so the shadow's own last-loaded URL is still updated
			// as usual.
			urls.add(url);
			super.loadUrl(url, headers);
		}
	}

	/**
	 * As Android's ActivityManager (since 10): a receiver registered again with an equal filter is kept once,
	 * so the screens that register in onCreate and again in onResume get each broadcast once.
	 */
	@Implements(className = "android.app.ContextImpl")
	public static class OneFilter extends ShadowContextImpl {
		/**
		 * Action names in filter order, then category names. Because lists are compared, two
		 * filters with the same actions in a different order count as different, and a second
		 * registration would go through.
		 */
		private static List<String> keys(IntentFilter filter) {
			List<String> out = new ArrayList<>();
			filter.actionsIterator().forEachRemaining(out::add);
			// IntentFilter returns null rather than an empty iterator when the filter has no
			// categories.
			if (filter.categoriesIterator() != null) {
				filter.categoriesIterator().forEachRemaining(out::add);
			}
			return out;
		}

		/**
		 * True only for the same receiver instance (identity, not equals) already registered with
		 * matching keys.
		 */
		private static boolean registered(BroadcastReceiver receiver, IntentFilter filter) {
			for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
				if (w.broadcastReceiver == receiver && keys(w.intentFilter).equals(keys(filter))) {
					return true;
				}
			}
			return false;
		}

		@Implementation
		protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
			// A repeat returns null and registers nothing, so the first registration stays the
			// only one that gets broadcasts.
			return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter);
		}

		@Implementation
		protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
			// The flags overload follows the same rule, so screens registering through either path
			// are deduplicated.
			return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter, flags);
		}
	}

	@Before
	public void bootDevice() throws Exception {
		// Must come first: the static flags and the boot below belong to the new process, not the
		// previous test's.
		AppHarness.newProcess();
		// a new process also starts with these screens' static flags (resumed, refresh wanted) cleared
		for (Class<?> c : new Class<?>[] {AlimeMainActivity.class, AlimeListActivity.class, AlimeDetailActivity.class, TicketListActivity.class,
				TicketDetailActivity.class}) {
			// Every static boolean of these classes is forced to false, whatever its name.
			// setAccessible is needed because most of these fields are private.
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType() == boolean.class && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.setBoolean(null, false);
				}
			}
		}
		// Boot, server and log reset happen after the statics are cleared, so screens created
		// during boot start from clean flags.
		app = AppHarness.boot();
		server = AppHarness.server();
		JsLog.urls.clear();
		// each test is another phone, so that messages one test seeds never reach another
		phone = "010" + (55500000 + devices++);
		// The app reads its phone number from TelephonyManager, so messages seeded for this number
		// are the ones it downloads.
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(phone);
		// the platform lists the app's task (the brand list asks whether it is the task's last screen)
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Two screens in the task with the hub on top, so the brand list's check does not see
		// itself as the task's only screen.
		task.numActivities = 2;
		task.topActivity = new ComponentName(app, AlimeMainActivity.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	/** This test's background work ends before the next test's new process (it would recreate singletons with this test's Context). */
	@After
	public void settle() throws Exception {
		// Delegates to the harness, which waits for pending background work to finish.
		AppHarness.settle();
	}

	// Builds the server record by string concatenation and returns the sequence number the server
	// assigned. Later steps use that number as iMessageSendSeqno. Values are not JSON-escaped, so
	// texts must not contain quotes or backslashes. `more` is inserted before the closing braces
	// and must be empty or start with a comma.
	private String msg(String main, String sub, String brand, String text, String date, String more) {
		return server.addMessage("{\"phone\":\"" + phone + "\",\"fields\":{\"phoneMainCategory\":\"" + main + "\",\"phoneSubCategory\":\"" + sub
				+ "\",\"clientComSeqno\":\"" + brand + "\",\"smartPhoneMessage\":\"" + text + "\",\"appTransactionDate\":\"" + date
				+ "\",\"listStatus\":\"N\",\"callbackNo\":\"15880000\",\"contentsType\":\"002\"" + more + "}}");
	}

	// Tickets are main category P04, sub S40, under GAS with a fixed send date. start and end are
	// yyyyMMdd strings, e.g. "20240101" to "20991231" for a ticket that is currently valid.
	private String ticket(String text, String start, String end, String more) {
		return msg("P04", "S40", GAS, text, "2024/03/01 09:00", ",\"validStartDate\":\"" + start + "\",\"validEndDate\":\"" + end + "\"" + more);
	}

	/** Clicks the view (in root) and opens the screen the activity started. */
	private static Activity open(Activity from, View root, int id) throws Exception {
		// performClick starts the next activity synchronously, so followNext finds its intent
		// queued on `from` and builds it.
		root.findViewById(id).performClick();
		return AppHarness.followNext(from);
	}

	private static Activity open(Activity from, int id) throws Exception {
		// The decor view as root lets any id in the activity's window be clicked.
		return open(from, from.getWindow().getDecorView(), id);
	}

	/** Waits until the view shows (a badge the server counted, which the user sees before tapping). */
	private static void shows(View v) throws Exception {
		// Polls for up to 20000 ms, because badges are filled from a server count on a background
		// load.
		AppHarness.waitFor(() -> v.getVisibility() == View.VISIBLE, 20000);
	}

	private static Activity tile(Activity main, int badgeId, int tileId) throws Exception {
		// Waiting for the badge first means the main screen's own count load has finished before
		// the tile is tapped.
		shows(main.findViewById(badgeId));
		return open(main, tileId);
	}

	/** A row of the main screen's drawer (3 tickets, 4 gas), once it shows. */
	private static Activity drawer(Activity main, int type) throws Exception {
		// Drawer items are Integer types, searched from the top. There is no bound check, so the
		// type must be present in the drawer.
		ListView drawer = main.findViewById(R.id.drawer);
		int i = 0;
		while ((Integer) drawer.getAdapter().getItem(i) != type) {
			i++;
		}
		// Copied to an effectively final local so the lambda below can use it.
		int at = i;
		// The row is rebuilt through the adapter on each poll, so the visibility reflects the
		// adapter's current state.
		AppHarness.waitFor(() -> row(drawer, at).findViewById(R.id.drawer_list_layout).getVisibility() == View.VISIBLE, 20000);
		return open(main, row(drawer, at), R.id.drawer_list_layout);
	}

	/** Opens a hub row's brand list. */
	private static Activity brandList(Activity hub, ListView list, String brand) throws Exception {
		// hubRows keeps adapter order in its LinkedHashMap, so the brand's position in its keys is
		// its adapter index. A brand that is not listed gives -1.
		return open(hub, row(list, new ArrayList<>(hubRows(list).keySet()).indexOf(brand)), R.id.alime_main_listitem_listitem);
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate a fresh row each call. That row reflects
		// current data and its click listeners, but it is not the child the ListView laid out on
		// screen.
		return list.getAdapter().getView(i, null, list);
	}

	private static void confirm() {
		// The dialog shows after a short delay. The click goes to the latest dialog, so no other
		// dialog (such as a loading one) may open in between.
		AppHarness.advance(10);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_Confirm).performClick();
	}

	/** The platform hands a finished screen's result to the one that started it. */
	private static void back(Activity child, Activity parent) {
		// Finishing alone does not call the parent's onActivityResult under Robolectric.
		// receiveResult delivers the child's result code for the child's own intent.
		child.onBackPressed();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
	}

	private static ListView waitList(Activity a, int id) throws Exception {
		ListView list = a.findViewById(id);
		// A count above zero means the first load has filled the adapter.
		AppHarness.waitFor(() -> list.getAdapter().getCount() > 0, 20000);
		AppHarness.quiesce(); // the load's follow-up ends first: its date sync, and the reload (emptied list, loading dialog) the sync's result brings
		// The extra 500 ms lets posted UI updates (refreshed rows, dismissed dialogs) run before
		// rows are read.
		AppHarness.advance(500);
		return list;
	}

	/** Hub rows by brand code: name, unread/total, latest text. */
	private static Map<String, String> hubRows(ListView list) {
		// Each value is "content count/viewCount link", e.g. "Example Gas 1/1 Gas check visit":
		// one unread of one, with the latest text. Rows with the same title overwrite earlier
		// ones.
		Map<String, String> out = new LinkedHashMap<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			PushInfo p = (PushInfo) list.getAdapter().getItem(i);
			out.put(p.getTitle(), p.getContent() + " " + p.getCount() + "/" + p.getViewCount() + " " + p.getLink());
		}
		return out;
	}

	private void deliverPush(Map<String, String> data) {
		// Every data entry becomes a string extra, the form in which FCM hands data to the
		// service.
		Bundle extras = new Bundle();
		for (Map.Entry<String, String> e : data.entrySet()) {
			extras.putString(e.getKey(), e.getValue());
		}
		// startCommand(0, 1) passes flags 0 and start id 1, running the service's handling once
		// for this intent.
		Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras))
				.create().startCommand(0, 1);
	}

	private Intent started(Class<?> cls) throws Exception {
		// A one-element array so the lambda can hand back the match.
		Intent[] found = new Intent[1];
		AppHarness.waitFor(() -> {
			Intent next;
			// Drains the whole queue on each poll and keeps the last matching intent. Intents for
			// other classes are dropped, so a later call can no longer find them.
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		}, 20000);
		return found[0];
	}

	private boolean requested(String path, String seq) {
		for (Map<String, Object> r : server.requests(path)) {
			// Matches on the iMessageSendSeqno inside the request's "fields" map. Requests without
			// that field never match.
			if (seq.equals(((Map<?, ?>) r.get("fields")).get("iMessageSendSeqno"))) {
				return true;
			}
		}
		return false;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void hubDownloadsAndListsBrandsWithUnreadCountsSearchesAndDeletesABrand() throws Exception {
		// Five messages: two under UNKNOWN and one under GAS in S51, one GAS in S50, and one GAS
		// in S10. The alime tile's hub is expected to list only the S51 ones.
		msg("P05", "S51", UNKNOWN, "Your data plan renews", "2024/03/01 09:00", "");
		msg("P05", "S51", UNKNOWN, "Plan upgrade offer", "2024/03/02 09:00", "");
		msg("P05", "S51", GAS, "Gas check visit", "2024/03/03 09:00", "");
		msg("P05", "S50", GAS, "Gas discount week", "2024/03/04 09:00", "");
		msg("P05", "S10", GAS, "Your bill was sent", "2024/03/05 09:00", "");
		Activity main = AppHarness.startToMain();
		Activity hub = tile(main, R.id.main_activity_alime_count, R.id.main_activity_alime);
		ListView list = waitList(hub, R.id.alime_main_listitem);
		// The hub's load is expected to have fetched messages through sendMessage2.sp.
		assertFalse(server.requests("/imp/bcp/sendMessage2.sp").isEmpty());
		Map<String, String> rows = hubRows(list);
		assertEquals("Example Gas 1/1 Gas check visit", rows.get(GAS));
		// Both UNKNOWN messages land in the shared row: 2 unread of 2, with the 03/02 text as the
		// latest.
		assertEquals(hub.getString(R.string.alime_ct_etc) + " 2/2 Plan upgrade offer", rows.get("999999999"));
		assertTrue(AppHarness.visibleTexts(hub).contains("Example Gas"));

		hub.findViewById(R.id.alime_main_search_into).performClick();
		EditText search = hub.findViewById(R.id.alime_main_edit_search);
		search.setText("visit");
		// The search runs on the IME search action, not on each text change.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Only GAS has a message containing "visit", so one row remains.
		assertEquals(Collections.singleton(GAS), hubRows(list).keySet());
		hub.findViewById(R.id.alime_main_btn_search_cancel).performClick();
		AppHarness.advance(500);

		// the brand's list: edit, select all, delete
		Activity brand = brandList(hub, list, GAS);
		waitList(brand, R.id.alime_list_listitem);
		// Top right enters edit mode, top left selects every row, and the bottom button deletes
		// after the dialog's confirm.
		brand.findViewById(R.id.btn_top_right).performClick();
		brand.findViewById(R.id.btn_top_left).performClick();
		brand.findViewById(R.id.alime_list_btn_bottom_delete).performClick();
		confirm();
		// The deletion is checked in the local store, not only on screen.
		assertEquals(0, MessageStore.getMessageListByClient(app, GAS, "P05", "S51").size());
		back(brand, hub);
		AppHarness.advance(500);
		// Once the result reaches the hub, it reloads and drops the brand that has no messages
		// left.
		assertFalse(hubRows(list).containsKey(GAS));
		assertTrue(hubRows(list).containsKey("999999999"));

		// the discount tile: the same hub for S50; the bill list's message button: for S10
		Activity discount = tile(main, R.id.main_activity_discount_count, R.id.main_activity_discount);
		assertEquals("Example Gas 1/1 Gas discount week", hubRows(waitList(discount, R.id.alime_main_listitem)).get(GAS));
		Activity bills = open(main, R.id.main_activity_bill);
		Activity billHub = open(bills, R.id.bill_message_btn);
		// The hub from the bill list's button is set to sub category S10.
		assertEquals("S10", ((AlimeMainActivity) billHub).getSubCategory());
		assertEquals("Example Gas 1/1 Your bill was sent", hubRows(waitList(billHub, R.id.alime_main_listitem)).get(GAS));
	}

	@Test
	public void brandListShowsNewestFirstWithReadStateSavesMemoDeletesSelectedAndSyncsReadDates() throws Exception {
		// Send dates 03/01, 03/05 and 03/03 are seeded out of order so the list must sort them
		// itself.
		String read1 = msg("P05", "S51", GAS, "Meter read on 3/1", "2024/03/01 09:00", "");
		String detail = msg("P05", "S51", GAS, "Inspection notice", "2024/03/05 09:00", TEMPLATE);
		String read2 = msg("P05", "S51", GAS, "Bill due 3/20", "2024/03/03 09:00", "");
		Activity hub = tile(AppHarness.startToMain(), R.id.main_activity_alime_count, R.id.main_activity_alime);
		Activity brand = brandList(hub, waitList(hub, R.id.alime_main_listitem), GAS);
		ListView items = waitList(brand, R.id.alime_list_listitem);
		List<String> order = new ArrayList<>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			order.add(((PushMessage) items.getAdapter().getItem(i)).getSendSeqno());
		}
		// Newest first: 03/05 (detail), 03/03 (read2), 03/01 (read1).
		assertEquals(java.util.Arrays.asList(detail, read2, read1), order);
		// The template message stays marked new because listing does not count it read.
		assertEquals(View.VISIBLE, row(items, 0).findViewById(R.id.alime_listitem_bt_new).getVisibility());
		// plain messages count as read once listed: opened, and their view dates go to the server
		AppHarness.waitFor(() -> !server.message(read1).viewDate.isEmpty() && !server.message(read2).viewDate.isEmpty(), 20000);
		// The template message is only read once its detail opens, so no view date has been sent
		// yet.
		assertEquals("", server.message(detail).viewDate);
		// Local status "O" marks a read message and "N" an unread one.
		assertEquals("O", MessageStore.getMessageDetail(app, read1, "IMP").getStatus());
		assertEquals("N", MessageStore.getMessageDetail(app, detail, "IMP").getStatus());

		View second = row(items, 1);
		// Row 1 is read2 in the order checked above; its memo dialog saves straight to the store.
		second.findViewById(R.id.alime_listitem_memo_default).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et1)).setText("pay by 3/20");
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals("pay by 3/20", MessageStore.getMessageDetail(app, read2, "IMP").getMemo());

		brand.findViewById(R.id.btn_top_right).performClick();
		// Lets the list redraw with check boxes before one is ticked.
		AppHarness.advance(100);
		((CheckBox) row(items, 2).findViewById(R.id.alime_listitem_btn_check)).setChecked(true);
		brand.findViewById(R.id.alime_list_btn_bottom_delete).performClick();
		confirm();
		AppHarness.waitFor(() -> items.getAdapter().getCount() == 2, 20000);
		// A missing message comes back as an object with a null id rather than as null.
		assertEquals(null, MessageStore.getMessageDetail(app, read1, "IMP").getMessageId());
		// reloaded: the memo shows, and the read message no longer shows as new
		View memo = row(items, 1);
		assertEquals("pay by 3/20", ((TextView) memo.findViewById(R.id.alime_listitem_tv_memo)).getText().toString());
		assertEquals(View.INVISIBLE, memo.findViewById(R.id.alime_listitem_bt_new).getVisibility());
		assertEquals(View.VISIBLE, row(items, 0).findViewById(R.id.alime_listitem_bt_new).getVisibility());
	}

	@Test
	public void detailDownloadsTemplateAndImagesFillsThePageAndOpensTheBarcode() throws Exception {
		String seq = msg("P05", "S51", GAS, "Inspection notice", "2024/03/05 09:00", TEMPLATE
				+ ",\"mmsImg1\":\"1_notice.png\",\"datavalue1\":\"Hong Gildong\",\"datavalue2\":\"10 March\",\"barType\":\"Code128\",\"barValue\":\"8801234567\"");
		Activity hub = tile(AppHarness.startToMain(), R.id.main_activity_alime_count, R.id.main_activity_alime);
		Activity brand = brandList(hub, waitList(hub, R.id.alime_main_listitem), GAS);
		Activity detail = open(brand, row(waitList(brand, R.id.alime_list_listitem), 0), R.id.alime_listitem_detail_buttom);
		assertTrue(detail instanceof AlimeDetailActivity);
		WebView web = detail.findViewById(R.id.alime_detail_alimeWeb_detail);
		File dir = new File(detail.getFilesDir(), "template/alime/7001/T100/1");
		// Both the page load and the image download are asynchronous, so they are waited on
		// together.
		AppHarness.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && new File(dir, "notice.png").exists(), 20000);
		assertEquals("file://" + dir + "/index.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(new String(Files.readAllBytes(new File(dir, "index.html").toPath())).contains("Template T100 v1"));
		assertTrue(new File(dir, "notice.png").length() > 0);
		// The template and the mapped image are each fetched with this message's sequence number.
		assertTrue(requested("/imp/device/templateDownload.sp", seq));
		assertTrue(requested("/imp/device/mmsMappingImage.sp", seq));

		// the page has loaded: the app hands it the message's values
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The shadow WebView runs no page, so the finished callback is called directly to make the
		// app push values into it.
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// The alime detail passes values in double quotes, while the ticket detail below uses
		// single quotes.
		assertTrue(JsLog.urls.contains("javascript:setDatavalue1(\"Hong Gildong\");"));
		assertTrue(JsLog.urls.contains("javascript:setDatavalue2(\"10 March\");"));
		assertTrue(JsLog.urls.contains("javascript:setMmsImg1(\"1_notice.png\");"));
		assertTrue(JsLog.urls.contains("javascript:setContents();"));
		// opening it counted it read
		AppHarness.waitFor(() -> !server.message(seq).viewDate.isEmpty(), 20000);

		// Returning true means the app handled the bridge URL itself instead of letting the
		// WebView load it.
		assertTrue(client.shouldOverrideUrlLoading(web, "mpost://JSBridgeMPostCmd/barcodeImg"));
		Intent barcode = shadowOf(detail).getNextStartedActivity();
		assertEquals(BarcodeActivity.class.getName(), barcode.getComponent().getClassName());
		// Barcode type and value come from the message's barType and barValue fields.
		assertEquals("Code128", barcode.getStringExtra("TYPE_01"));
		assertEquals("8801234567", barcode.getStringExtra("CODE_01"));
	}

	@Test
	public void pushInBackgroundOpensPopupAlertsReportsMediaDatesAndViewOpensTheMessage() throws Exception {
		AppHarness.startToMain();
		AudioManager audio = app.getSystemService(AudioManager.class);
		// bcp: the message cloud app delivers the whole message, with an image popup
		String photo = msg("P05", "S51", GAS, "Photo sale", "2024/03/05 09:00", TEMPLATE
				+ ",\"messageType\":\"P11\",\"inforMediaUrl\":\"https://www.billing.example/static/info.png\",\"popupMediaUrl\":\"https://www.billing.example/static/pop.png\"");
		// Vibrate mode is expected to make the popup vibrate rather than play a sound.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// Cleared so `started` only sees activities this push starts.
		shadowOf(app).clearNextStartedActivities();
		app.sendBroadcast(new Intent("com.wellevel.push.bcp.MESSAGE").putExtra("MESSAGE_ID", "m1").putExtra("MESSAGE", server.messageJson(photo)));
		// The message is delivered first, and the expiry answer follows on a later broadcast for
		// the same MESSAGE_ID.
		AppHarness.advance(100);
		app.sendBroadcast(new Intent("com.wellevel.push.bcp.MESSAGE_ISEXPIRED").putExtra("MESSAGE_ID", "m1").putExtra("IS_EXPIRED", false));
		Activity popup = AppHarness.start(started(PushPopupBcpActivity.class));
		// The image popup reports a download date for each media URL it fetched.
		AppHarness.waitFor(() -> !server.message(photo).popupDownDate.isEmpty(), 20000);
		assertFalse(server.message(photo).inforDownDate.isEmpty());
		AppHarness.settle(); // the popup's task reads the server's answer; it shows the image and vibrates in onPostExecute
		AppHarness.advance(500);
		// The popup vibrates for 500 ms in onPostExecute, which runs after the settle and advance
		// above.
		assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
		popup.findViewById(R.id.image_push_popup_confirm).performClick();
		Intent open = started(AlimeDetailActivity.class);
		assertEquals(photo, open.getStringExtra("iMessageSendSeqno"));
		// The popup opens the detail with setMode "102".
		assertEquals("102", open.getStringExtra("setMode"));

		// gcm: the push names the message; "view" downloads it, then opens it
		String plain = msg("P05", "S51", GAS, "Meter check tomorrow", "2024/03/06 09:00", "");
		// With the ringer back on normal, this popup plays a sound instead.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		deliverPush(server.pushData(plain, false));
		Activity popup2 = AppHarness.start(started(PushPopupActivity.class));
		AppHarness.waitFor(() -> text(popup2, R.id.push_popup_message).equals("Meter check tomorrow"), 20000);
		assertEquals("15880000", text(popup2, R.id.push_popup_title));
		// soundPool is private, so reflection gets it. Marking the sample loaded is what lets the
		// app's load listener start playback.
		java.lang.reflect.Field pool = PushPopupActivity.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		shadowOf((SoundPool) pool.get(popup2)).notifyResourceLoaded(R.raw.sample3, true);
		assertTrue(shadowOf((SoundPool) pool.get(popup2)).wasResourcePlayed(R.raw.sample3));
		popup2.findViewById(R.id.push_popup_confirm).performClick();
		// Confirming a plain (non-template) message opens the brand's list rather than its detail.
		assertEquals(GAS, started(AlimeListActivity.class).getStringExtra("clientComSeqno"));
		// The push named the message only, so its text in the store proves the popup downloaded
		// it.
		assertEquals("Meter check tomorrow", MessageStore.getMessageDetail(app, plain, "IMP").getContent());
	}

	@Test
	public void ticketListFromTheDrawerShowsTicketsByStatus() throws Exception {
		// One ticket not yet valid (starts 2099), one current, and one expired (ended 2020).
		ticket("Concert in 2099", "20990101", "20991231", "");
		ticket("Museum pass", "20240101", "20991231", "");
		ticket("Expo 2020", "20200101", "20201231", "");
		Activity list = drawer(AppHarness.startToMain(), 3);
		assertTrue(list instanceof TicketListActivity);
		ListView lv = waitList(list, R.id.ticket_list_listitem);
		// Each tab's badge counts one ticket.
		assertEquals("1", text(list, R.id.ticket_list_before_badge));
		assertEquals("1", text(list, R.id.ticket_list_current_badge));
		assertEquals("1", text(list, R.id.ticket_list_after_badge));
		// The current tab is shown first.
		assertEquals(Collections.singleton("Museum pass"), shownTickets(lv));
		list.findViewById(R.id.ticket_list_before).performClick();
		assertEquals(Collections.singleton("Concert in 2099"), shownTickets(lv));
		list.findViewById(R.id.ticket_list_after).performClick();
		assertEquals(Collections.singleton("Expo 2020"), shownTickets(lv));
		// The sample entry shows only when there are no tickets.
		assertEquals(View.GONE, list.findViewById(R.id.ticket_list_sample).getVisibility());
		// All three tickets are stored even though each tab shows one.
		assertEquals(3, MessageStore.getMessageListByCategory(app, "P04", "S40").size());
	}

	// Rows built through the adapter, kept only where the content layout is visible. Tickets of
	// other tabs are expected to stay in the adapter but hidden. The TreeSet sorts and
	// de-duplicates texts.
	private static java.util.Set<String> shownTickets(ListView lv) {
		java.util.Set<String> out = new java.util.TreeSet<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = row(lv, i);
			if (r.findViewById(R.id.ticket_listitem_layout_cont).getVisibility() == View.VISIBLE) {
				out.add(((TextView) r.findViewById(R.id.ticket_listitem_tv_cont)).getText().toString());
			}
		}
		return out;
	}

	@Test
	public void ticketListTabsShowOnlyTheirOwnTicketsOnScreen() throws Exception {
		ticket("Concert in 2099", "20990101", "20991231", "");
		ticket("Museum pass", "20240101", "20991231", "");
		Activity list = drawer(AppHarness.startToMain(), 3);
		ListView lv = waitList(list, R.id.ticket_list_listitem);
		assertEquals(Collections.singleton("Museum pass"), ticketsOnScreen(lv));
		list.findViewById(R.id.ticket_list_before).performClick();
		// Lets the ListView lay out its children again after the tab switch.
		AppHarness.advance(100);
		assertEquals(Collections.singleton("Concert in 2099"), ticketsOnScreen(lv));
	}

	/** The tickets whose text the list shows on screen (laid-out rows, text shown at a size). */
	private static java.util.Set<String> ticketsOnScreen(ListView lv) {
		// Unlike shownTickets, only children the ListView laid out count, and a text view of zero
		// height counts as not shown.
		java.util.Set<String> out = new java.util.TreeSet<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = lv.getChildAt(i).findViewById(R.id.ticket_listitem_tv_cont);
			if (t.isShown() && t.getHeight() > 0) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	@Test
	public void ticketDetailDownloadsTemplateShowsBarcodeAndDeleteLeavesTheSample() throws Exception {
		String seq = ticket("Museum pass", "20240101", "20991231", TEMPLATE
				+ ",\"mmsImg1\":\"1_seat.png\",\"datavalue1\":\"A-12\",\"barType\":\"QRCode\",\"barValue\":\"TK-0001\"");
		Activity list = drawer(AppHarness.startToMain(), 3);
		ListView lv = waitList(list, R.id.ticket_list_listitem);
		Activity detail = open(list, row(lv, 0), R.id.ticket_listitem_layout_cont);
		assertTrue(detail instanceof TicketDetailActivity);
		WebView web = detail.findViewById(R.id.ticket_detail_ticketWeb_detail);
		// The ticket detail uses the same template directory as the alime detail, since TEMPLATE
		// gives the same ids.
		File dir = new File(detail.getFilesDir(), "template/alime/7001/T100/1");
		AppHarness.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && new File(dir, "seat.png").exists(), 20000);
		assertEquals("file://" + dir + "/index.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(new File(dir, "seat.png").length() > 0);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// The ticket page gets values in single quotes.
		assertTrue(JsLog.urls.contains("javascript:setDatavalue1('A-12');"));

		assertTrue(client.shouldOverrideUrlLoading(web, "mpost://JSBridgeMPostCmd/barcodeImg"));
		Intent barcode = shadowOf(detail).getNextStartedActivity();
		assertEquals(Barcode2DActivity.class.getName(), barcode.getComponent().getClassName());
		// QRCode is expected to map to type "0" in the 2D barcode screen's extras.
		assertEquals("0", barcode.getStringExtra("TYPE"));
		assertEquals("TK-0001", barcode.getStringExtra("CODE"));

		AppHarness.quiesce(); // the list's reload after the detail's date sync ends first: its loading dialog would be the latest dialog
		detail.findViewById(R.id.ticket_detail_delete_layout).performClick();
		confirm();
		// Confirming a delete finishes the detail at once and removes the ticket from the store.
		assertTrue(detail.isFinishing());
		assertEquals(null, MessageStore.getMessageDetail(app, seq, "IMP").getMessageId());
		// Delivers the detail's result so the list reloads without the deleted ticket.
		shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
		// With no ticket left, the list shows the sample entry, which opens the sample web screen.
		AppHarness.waitFor(() -> list.findViewById(R.id.ticket_list_sample).getVisibility() == View.VISIBLE, 20000);
		assertTrue(open(list, R.id.ticket_list_sample_contents) instanceof TicketSampleWeb);
	}

	@Test
	public void ticketPushOpensItsPopupAndTheButtonOpensListOrDetail() throws Exception {
		AppHarness.startToMain();
		// notice has no template and pass has one; the button's target depends on that.
		String notice = ticket("Your tickets are ready", "20240101", "20991231", "");
		String pass = ticket("Museum pass", "20240101", "20991231", TEMPLATE + ",\"subject\":\"Museum\"");
		shadowOf(app).clearNextStartedActivities();
		// full record over FCM: the bcp popup; a plain ticket opens the list
		deliverPush(server.pushData(notice, true));
		Activity popup = AppHarness.start(started(TicketPushPopupBcpActivity.class));
		AppHarness.waitFor(() -> text(popup, R.id.push_popup_message).equals("Your tickets are ready"), 20000);
		popup.findViewById(R.id.push_popup_confirm).performClick();
		// A ticket without a template opens the ticket list.
		assertNotNull(started(TicketListActivity.class));

		deliverPush(server.pushData(pass, true));
		// Only the popup's intent is checked here; it carries pass's sequence number.
		assertEquals(pass, started(TicketPushPopupBcpActivity.class).getStringExtra("iMessageSendSeqno"));
		// a gcm push of a stored ticket: the ticket popup, whose button opens the ticket
		deliverPush(server.pushData(pass, false));
		Activity popup2 = AppHarness.start(started(TicketPushPopupActivity.class));
		// The popup text is expected to quote the ticket's subject, e.g. 'Museum'.
		AppHarness.waitFor(() -> text(popup2, R.id.push_popup_message).contains("'Museum'"), 20000);
		popup2.findViewById(R.id.push_popup_confirm).performClick();
		Intent open = started(TicketDetailActivity.class);
		assertEquals(pass, open.getStringExtra("iMessageSendSeqno"));
		// As in the alime popup, the detail opens with setMode "102".
		assertEquals("102", open.getStringExtra("setMode"));
	}

	@Test
	public void gcmPushOfATicketNotStoredDownloadsItShowsItAndTheButtonOpensIt() throws Exception {
		AppHarness.startToMain();
		String pass = ticket("Museum pass", "20240101", "20991231", TEMPLATE + ",\"subject\":\"Museum\"");
		// A null id shows the ticket is not yet stored, so the popup must fetch it.
		assertEquals(null, MessageStore.getMessageDetail(app, pass, "IMP").getMessageId());
		shadowOf(app).clearNextStartedActivities();
		deliverPush(server.pushData(pass, false));
		Activity popup = AppHarness.start(started(TicketPushPopupActivity.class));
		AppHarness.waitFor(() -> text(popup, R.id.push_popup_message).contains("'Museum'"), 20000);
		popup.findViewById(R.id.push_popup_confirm).performClick();
		assertEquals(pass, started(TicketDetailActivity.class).getStringExtra("iMessageSendSeqno"));
		// After the popup, the ticket's text is in the local store.
		assertEquals("Museum pass", MessageStore.getMessageDetail(app, pass, "IMP").getContent());
	}

	@Test
	public void gasScreenLoadsTheServiceUrlAndMessageButtonOpensTheGasHub() throws Exception {
		// S52 is the sub category the gas screen's message button opens.
		msg("P05", "S52", GAS, "Meter reading on 3/25", "2024/03/03 09:00", "");
		Activity main = AppHarness.startToMain();
		// Waiting for the gas badge ensures the count load has finished before the drawer is used.
		shows(main.findViewById(R.id.main_activity_gas_count));
		Activity gas = drawer(main, 4);
		assertTrue(gas instanceof GasMainActivity);
		// Whitespace is stripped before comparing, so the assertion does not depend on line breaks
		// or spaces in the built URL.
		String url = shadowOf((WebView) gas.findViewById(R.id.common_webview)).getLastLoadedUrl().replaceAll("\\s", "");
		// The phone goes into the URL Base64-encoded from its bytes in the platform's default
		// charset; only the prefix up to appVersion is checked.
		assertTrue(url, url.startsWith("https://www.billing.example/MPost/mweb/gasAddServiceList.mp?languageCode=" + com.wellevel.mpost.view.IntroActivity.defaultLocale + "&locationCode=kr&encPhoneNo="
				+ Base64.getEncoder().encodeToString(phone.getBytes()) + "&appVersion="));
		// The button's badge shows the one S52 message.
		assertEquals("1", text(gas, R.id.gas_message_with_badge_count_btn));
		Activity hub = open(gas, R.id.gas_message_with_badge_btn);
		assertEquals("S52", ((AlimeMainActivity) hub).getSubCategory());
		assertEquals("Example Gas 1/1 Meter reading on 3/25", hubRows(waitList(hub, R.id.alime_main_listitem)).get(GAS));
	}
}
