/*
 * Robolectric tests that drive the settings area end to end, through real screens, a real database
 * and files, and a server held by the JVM. Each test starts from a new process booted by
 * AppHarness, with the server's bills reset and its meta saved first so that the teardown can put
 * it back. Screens are reached by clicking a view and following the activity that click started,
 * so most steps chain through open, pin or followNext. Background results are awaited by polling:
 * a result dialog, a request count on the server, a loaded URL or a posted notification.
 */
package com.wellevel.mpost;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevel.mpost.bill.model.AppConstants;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.control.job.JobForAlarm;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.view.IntroLockActivity;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.common.FaqActivity;
import com.wellevel.mpost.view.common.PushMessageActivity;
import com.wellevel.mpost.view.setting.SetAccountActivity;
import com.wellevel.mpost.view.setting.SetAlarmMainActivity;
import com.wellevel.mpost.view.setting.SetAlarmPopupActivity;
import com.wellevel.mpost.view.setting.SetBackupActivity;
import com.wellevel.mpost.view.setting.SetHelpActivity;
import com.wellevel.mpost.view.setting.SetLicenseActivity;
import com.wellevel.mpost.view.setting.SetLockMainActivity;
import com.wellevel.mpost.view.setting.SetLockNewPwActivity;
import com.wellevel.mpost.view.setting.SetLockNewRePWActivity;
import com.wellevel.mpost.view.setting.SetLockPWErrorActivity;
import com.wellevel.mpost.view.setting.SetLockRePWActivity;
import com.wellevel.mpost.view.setting.SetMainActivity;
import com.wellevel.mpost.view.setting.SetMarketPushActivity;
import com.wellevel.mpost.view.setting.SetNoticeActivity;
import com.wellevel.mpost.view.widget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings hub, alarms, screen lock, backup and restore, help / FAQ / terms, license, notices, marketing push. */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {
	/**
	 * View ids of the four one-digit code fields on the lock setup screens; type and typeShort
	 * index them 0 to 3, so their order is the digit order.
	 */
	private static final int[] CODE = {R.id.txtLockCode1, R.id.txtLockCode2, R.id.txtLockCode3, R.id.txtLockCode4};
	private StubServer server;
	private Context app;
	private Activity main;
	/**
	 * Snapshot of the server meta taken in bootDevice, before any test changes it; settle writes
	 * these values back.
	 */
	private Map<String, Object> meta;

	@Before
	public void bootDevice() throws Exception {
		// A new process has to come before boot, so each test sees the app's first start again
		// rather than state left by the previous test.
		AppHarness.newProcess();
		app = AppHarness.boot();
		server = AppHarness.server();
		server.resetBills();
		meta = server.meta();
	}

	/**
	 * The server is the JVM's: its meta goes back; this test's background work (the app's own threads too, not only
	 * AsyncTask's) ends before the next one's new process.
	 */
	@After
	public void settle() throws Exception {
		// Only the keys in the snapshot are written back; a key a test adds that the snapshot
		// lacks keeps the test's value.
		meta.forEach(server::setMeta);
		AppHarness.quiesce();
	}

	/** Launcher to the main screen, then its settings button. */
	private Activity settings() throws Exception {
		main = AppHarness.startToMain();
		return open(main, R.id.btn_setting);
	}

	/**
	 * Clicks the view with the given id on the given screen and returns the activity that click
	 * started, as AppHarness.followNext resolves it.
	 */
	private static Activity open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return AppHarness.followNext(from);
	}

	/** Types a PIN digit by digit into the four code fields. */
	private static void type(Activity screen, int[] fields, String code) {
		// Only the first four characters are used, one per field; a code shorter than four throws
		// StringIndexOutOfBoundsException from substring.
		for (int i = 0; i < 4; i++) {
			((EditText) screen.findViewById(fields[i])).setText(code.substring(i, i + 1));
		}
	}

	/** Types three digits, the second left out: the screen waits for a whole PIN. */
	private static void typeShort(Activity screen) {
		// Fields 0, 2 and 3 get a digit and field 1 stays empty, so the assertion below checks
		// that three digits start no screen.
		for (int i : new int[] {0, 2, 3}) {
			((EditText) screen.findViewById(CODE[i])).setText("1");
		}
		assertNull(shadowOf(screen).peekNextStartedActivity());
	}

	/** Types a PIN and opens the screen that follows. */
	private static Activity pin(Activity screen, int[] fields, String code) throws Exception {
		type(screen, fields, code);
		return AppHarness.followNext(screen);
	}

	/**
	 * True while any shown dialog is a LoadingDialog that is still visible; a LoadingDialog that
	 * has been dismissed does not count.
	 */
	private static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof LoadingDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Waits for a background task's result dialog and confirms it. */
	private static String afterTask() throws Exception {
		// The latest dialog has to be showing and not be a LoadingDialog, so the wait passes over
		// the progress dialog and stops at the result; the limit given is 30000.
		AppHarness.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog), 30000);
		return confirmDialog();
	}

	private static String confirmDialog() throws Exception {
		AppHarness.advance(10);
		Dialog d = ShadowDialog.getLatestDialog();
		// The message is read before the confirm click, because the click may dismiss the dialog.
		String text = ((TextView) d.findViewById(R.id.Txt_Contents)).getText().toString();
		d.findViewById(R.id.btn_Confirm).performClick();
		return text;
	}

	/** A row with "" in every NOT NULL column the given pairs leave out. */
	private static void row(SQLiteDatabase db, String table, String... pairs) {
		ContentValues v = new ContentValues();
		// SQLite's table_info returns one row per column, with the name in column 1 and the NOT
		// NULL flag in column 3; each NOT NULL column gets "" so the insert below cannot fail on a
		// column the caller left out.
		try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
			while (c.moveToNext()) {
				if (c.getInt(3) == 1) v.put(c.getString(1), "");
			}
		}
		// The pairs alternate name, value, and they are put after the defaults, so a given value
		// replaces the ""; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2) v.put(pairs[i], pairs[i + 1]);
		// insertOrThrow throws on a constraint failure instead of returning -1, so a bad seed row
		// fails the test at once.
		db.insertOrThrow(table, null, v);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static File write(File f, String text) throws Exception {
		// Creates the missing parent folders, so write can put a file deep in the app's files
		// tree.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private void addBill(String title, String due) {
		// A bill JSON for the test phone with a fixed company, service and amount; only the title
		// and the due date vary, and the due date is yyyyMMdd as built in
		// alarmTypesAndPaymentPeriod.
		server.addBill("{\"phone\":\"" + AppHarness.PHONE + "\",\"meta\":{\"CLIENT_COM_SEQNO\":\"1000000001\",\"PHONE_SUB_CATEGORY_CODE\":\"S10\","
				+ "\"SERVICE_SEQNO\":\"5001\",\"CONTENTS_TITLE\":\"" + title + "\",\"BILL_RECEIPT_DATE\":\"" + due + "\",\"BILL_RECEIPT_AMOUNT\":\"39000\"}}");
	}

	/** Screens the app started from a non-activity context (receivers, jobs). */
	private static List<String> startedByApp() {
		List<String> names = new ArrayList<>();
		// Takes the application's started intents until none is left, so each call returns only
		// the starts since the previous call.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			// An intent without a component is recorded by its action, such as a dial or a view
			// intent.
			names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
		}
		return names;
	}

	/** Runs one of the jobs the app scheduled, as JobScheduler does. */
	private static void runJob(int id) throws Exception {
		// Builds and creates the job service, then calls onStartJob directly with the parameters
		// AppHarness makes for this id.
		Robolectric.buildService(JobForAlarm.class).create().get().onStartJob(AppHarness.jobParameters(id));
	}

	@Test
	public void hubRowsOpenTheirScreens() throws Exception {
		// the server names a newer version, so the hub offers the update
		server.setMeta("VENDOR_VERSION_A", "2.7.0");
		// With this meta the hub shows the version text checked below, and its update button opens
		// this URL.
		server.setMeta("VENDOR_UPDATE_URL", "https://www.service.example/mpost/update");
		Activity hub = settings();
		assertTrue(hub instanceof SetMainActivity);
		// Each row pairs a hub view id with the activity class its click must start; the loop
		// below checks them in this order.
		Object[][] rows = {{R.id.btnSetAccount, SetAccountActivity.class}, {R.id.btnSetAlarm, SetAlarmMainActivity.class},
				{R.id.btnSetLock, SetLockMainActivity.class}, {R.id.btnSetBackup, SetBackupActivity.class},
				{R.id.btnSetNotice, SetNoticeActivity.class}, {R.id.txtSetFaq, FaqActivity.class}, {R.id.txtSetHelp, SetHelpActivity.class},
				{R.id.btnOpenLicense, SetLicenseActivity.class}, {R.id.btnSetMarketPush, SetMarketPushActivity.class}};
		for (Object[] row : rows) {
			hub.findViewById((Integer) row[0]).performClick();
			// getNextStartedActivity also removes the intent, so each click is checked against its
			// own start.
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
		hub.findViewById(R.id.btnSetSendEmail).performClick();
		Intent mail = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		hub.findViewById(R.id.btnSetCall).performClick();
		Intent call = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel", call.getData().getScheme());
		// The version label is the text "Ver" followed by the meta value set above.
		assertEquals("Ver2.7.0", ((TextView) hub.findViewById(R.id.txtSetLVer)).getText().toString());
		hub.findViewById(R.id.btnSetUpdate).performClick();
		Intent update = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("https://www.service.example/mpost/update", update.getDataString());
	}

	@Test
	public void screenLockSetChangeAndUnlock() throws Exception {
		PreferenceStore prefs = PreferenceStore.getInstance(app);
		Activity lock = open(settings(), R.id.btnSetLock);
		lock.findViewById(R.id.chkLockSetting).performClick();
		// The checkbox alone does not turn the lock on; it is still off until a PIN has been set
		// and confirmed.
		assertFalse(prefs.isLockMode());
		Activity first = open(lock, R.id.btnLockSetting);
		typeShort(first);
		Activity again = pin(first, CODE, "1234");
		assertTrue(again instanceof SetLockRePWActivity);
		// A confirmation that differs from the first PIN, 1243 against 1234, leads to the error
		// screen.
		Activity error = pin(again, CODE, "1243");
		assertTrue(error instanceof SetLockPWErrorActivity);
		// From the error screen the PIN is typed twice more, 1234 and 1234, and the flow ends back
		// on the lock main screen with the lock on.
		lock = pin(pin(error, CODE, "1234"), CODE, "1234");
		assertTrue(lock instanceof SetLockMainActivity);
		assertTrue(prefs.isLockMode());
		assertEquals("1234", prefs.getLockPassword());

		// changing it: a wrong old PIN goes to the error screen, and so does the wrong one again to confirm the old PIN;
		// then old PIN twice, new PIN twice
		error = pin(open(lock, R.id.btnLockSetting2), CODE, "9999");
		// Changing the PIN begins with the old one; 9999 does not match 1234 and goes to the error
		// screen.
		assertTrue(error instanceof SetLockPWErrorActivity);
		// Here the first PIN is right but the second does not match it, so the error screen comes
		// again.
		error = pin(pin(error, CODE, "1234"), CODE, "9999");
		assertTrue(error instanceof SetLockPWErrorActivity);
		// The old PIN twice, 1234 and 1234, opens the screen for the new PIN.
		Activity newPin = pin(pin(error, CODE, "1234"), CODE, "1234");
		assertTrue(newPin instanceof SetLockNewPwActivity);
		typeShort(newPin);
		Activity newAgain = pin(newPin, CODE, "5678");
		assertTrue(newAgain instanceof SetLockNewRePWActivity);
		assertTrue(pin(newAgain, CODE, "5678") instanceof SetLockMainActivity);
		assertEquals("5678", prefs.getLockPassword());

		// the next start asks for it: a wrong PIN clears the fields, the right one opens the main screen
		AppHarness.advance(35000); // (the integrity check's delayed relaunch of the main screen happens first)
		// Ends the background work of this start, so the starts it recorded are all present before
		// they are drained.
		AppHarness.quiesce();
		startedByApp(); // (drops the starts recorded so far, once the first start's work has ended)
		Activity intro = AppHarness.afterSplash(AppHarness.launch());
		// The intro screen starts the unlock screen only after its own start-up work, so the wait
		// polls for the first started activity.
		AppHarness.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null, 30000);
		Intent request = shadowOf(intro).peekNextStartedActivity();
		// The request intent was peeked, not taken, so followNext can still start it here.
		Activity unlock = AppHarness.followNext(intro);
		assertTrue(unlock instanceof IntroLockActivity);
		int[] fields = {R.id.pw1, R.id.pw2, R.id.pw3, R.id.pw4};
		type(unlock, fields, "1111");
		// A wrong PIN, 1111 against 5678, shows the wrong-PIN message and empties all four fields,
		// and the screen stays open.
		assertEquals(app.getString(R.string.common_lock_wrong_pw_msg), ((TextView) unlock.findViewById(R.id.txtLockCodeNote2)).getText().toString());
		for (int id : fields) {
			assertEquals("", ((EditText) unlock.findViewById(id)).getText().toString());
		}
		assertFalse(unlock.isFinishing());
		type(unlock, fields, "5678");
		assertTrue(unlock.isFinishing());
		// Robolectric does not hand results back by itself, so the unlock screen's result code
		// goes to the intro screen by hand, which then opens the main screen.
		shadowOf(intro).receiveResult(request, shadowOf(unlock).getResultCode(), null);
		assertTrue(AppHarness.followNext(intro) instanceof MainActivity);
	}

	@Test
	public void backupRestoreAndDelete() throws Exception {
		// Backup and restore use shared storage, so the storage permissions are granted and the
		// state is set to mounted before any screen opens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.addMember("kim@mail.example", "pass1234", "김철수", "M", "19800101", AppHarness.PHONE);
		// the data on the phone: a bill, a coupon, a message (downloaded, not yet viewed) and a ticket (no download
		// or view date), a receipt, a membership card and a gas customer number, with their files
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(app).getWritableDatabase();
		File files = new File("/data/data/com.wellevel.mpost/files");
		File bill = write(new File(files, "contents/1000000001/900000001/index.html"), "<html>bill</html>");
		File coupon = write(new File(files, "coupon/c1.png"), "coupon image");
		File card = write(new File(files, "membership/m1.png"), "card image");
		// Each row call fills only the named columns; every other NOT NULL column gets "".
		row(db, "TB_CONTENTS", "CONTENTS_SEQNO", "900000001", "PHONE_MAIN_CATEGORY_CODE", "P01", "CLIENT_COM_SEQNO", "1000000001",
				"CONTENTS_FILE_PATH", "1000000001/900000001/index.html");
		row(db, "TB_CONTENTS", "CONTENTS_SEQNO", "900000005", "PHONE_MAIN_CATEGORY_CODE", "P06", "IMAGE_PATH", coupon.getPath());
		row(db, "TB_ALIME_MESSAGE_TEXT", "iMessageSendSeqno", "8000000001", "phoneMainCategory", "P05", "listStatus", "Y");
		row(db, "TB_ALIME_MESSAGE_DOWNLOAD_TEXT", "iMessageSendSeqno", "8000000001");
		row(db, "TB_ALIME_MESSAGE_TEXT", "iMessageSendSeqno", "8000000002", "phoneMainCategory", "P04", "listStatus", "Y");
		row(db, "receipt", "iMessageSendSeqno", "8000000003", "phoneMainCategory", "P02");
		row(db, "TB_MEMBERSHIP_CONTENTS", "MEMBERSHIP_CARD_NAME", "Coffee", "MEMBERSHIP_CARD_IMG", card.getPath());
		row(db, "TB_GAS", "clientComSeqno", "1000000002", "clientUserNo", "G-0001");
		String[] tables = {"TB_CONTENTS", "TB_ALIME_MESSAGE_TEXT", "receipt", "TB_MEMBERSHIP_CONTENTS", "TB_GAS"};
		// Expected row count per table after the restore, by index in tables: TB_CONTENTS has two
		// rows, bill and coupon, and TB_ALIME_MESSAGE_TEXT has two messages.
		int[] counts = {2, 2, 1, 1, 1};

		Activity hub = settings();
		Activity backup = open(hub, R.id.btnSetBackup);
		// backing up needs a login: the dialog leads to the login screen
		backup.findViewById(R.id.btnBakBackup).performClick();
		// The first backup attempt without a login shows a dialog, and confirming it opens the
		// login screen.
		confirmDialog();
		Activity login = AppHarness.followNext(backup);
		((EditText) login.findViewById(R.id.join_main_editmail)).setText("kim@mail.example");
		((EditText) login.findViewById(R.id.join_main_editpw)).setText("pass1234");
		login.findViewById(R.id.join_main_login).performClick();
		// The login screen finishes once the login succeeds, so the backup can be tried again.
		AppHarness.waitFor(login::isFinishing, 20000);

		backup.findViewById(R.id.btnBakBackup).performClick();
		confirmDialog();
		assertEquals(app.getString(R.string.str_backup_ok_backup), afterTask());
		File[] saved = new File(AppConstants.setDirPath).listFiles();
		assertEquals(1, saved.length);
		// Exactly one backup file is expected, named allbackup_, then twelve digits, then
		// _1_1_5.zip.
		assertTrue(saved[0].getName(), saved[0].getName().matches("allbackup_\\d{12}_1_1_5\\.zip"));
		// ISO_8859_1 maps each byte to one char, so the zip's raw bytes can be searched for an
		// entry name; no Bill.data entry may be in it.
		assertFalse(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.ISO_8859_1).contains("Bill.data"));

		// a new phone: only the backup folder, made on an earlier day, is copied over; the data is gone
		SystemUtil.deleteRecursively(new File(AppConstants.workDirPath));
		// The new name sets an earlier date into the twelve-digit part, which the backup screen
		// then shows as 2015.01.01 09:30.
		saved[0].renameTo(new File(saved[0].getParentFile(), "allbackup_201501010930_1_1_5.zip"));
		// Each table named in tables is emptied and the three files are deleted, so the restore
		// has to bring them all back.
		db = DatabaseOpenHelper.getInstance(app).getWritableDatabase();
		for (String t : tables) db.delete(t, null, null);
		for (File f : new File[] {bill, coupon, card}) f.delete();
		backup = open(hub, R.id.btnSetBackup);
		assertTrue(((TextView) backup.findViewById(R.id.txtBakFileTime)).getText().toString().endsWith(":2015.01.01 09:30"));
		backup.findViewById(R.id.btnBakRecover).performClick();
		confirmDialog();
		// The result text is the restore message, a new line, the restore note and then 7, which
		// equals the sum of counts.
		assertEquals(app.getString(R.string.str_backup_ok_restore) + "\n" + app.getString(R.string.str_backup_restore_msg) + 7, afterTask());
		db = DatabaseOpenHelper.getInstance(app).getWritableDatabase();
		for (int i = 0; i < tables.length; i++) {
			assertEquals(tables[i], counts[i], DatabaseUtils.queryNumEntries(db, tables[i]));
		}
		assertTrue(bill.exists() && coupon.exists() && card.exists());
		// the decrypted copy of the backup is not left on the shared storage
		assertFalse(new File(AppConstants.setDirPath, "allrestore.zip").exists());

		// deleting removes the backup; the screen then says there is none and restore is off
		backup.findViewById(R.id.btnBakDelete).performClick();
		confirmDialog();
		// After deletion the whole backup folder is gone, not only the file.
		assertFalse(new File(AppConstants.setDirPath).exists());
		backup = open(hub, R.id.btnSetBackup);
		assertEquals(app.getString(R.string.str_bak_note3), ((TextView) backup.findViewById(R.id.txtBakNote3)).getText().toString());
		// With no backup left the restore button is disabled.
		assertFalse(backup.findViewById(R.id.btnBakRecover).isEnabled());
	}

	@Test
	public void alarmTypesAndPaymentPeriod() throws Exception {
		// a bill due in two days, downloaded through the bill list; its brand came with the start-up brand sync
		String due = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		// The due date is two days from now; the payment job's notification is checked against it
		// further down.
		addBill("March phone bill", due);
		Activity hub = settings();
		// Opening the bill list is expected to send two more GetContent2 requests than the count
		// seen so far.
		int batches = server.requests("/MPost/send/GetContent2.sp").size() + 2;
		open(main, R.id.main_activity_bill);
		// Waits until both requests have been sent and no loading dialog is still showing, with a
		// limit of 60000.
		AppHarness.waitFor(() -> server.requests("/MPost/send/GetContent2.sp").size() >= batches && !loading(), 60000);

		Activity alarm = open(hub, R.id.btnSetAlarm);
		// The row with view id 100 shows the brand name that came from the start-up brand sync.
		assertEquals("Example Telecom", ((TextView) alarm.findViewById(100).findViewById(R.id.txtAlarmItemDetailPrimary)).getText().toString());
		Activity period = open(alarm, 100);
		period.findViewById(R.id.imgalpN2).performClick();
		alarm = open(period, R.id.btnAlpBack);
		// Picking the second period option stores "2" as alramPeriod in TB_BRAND for the bill's
		// company.
		try (Cursor c = DatabaseOpenHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT alramPeriod FROM TB_BRAND WHERE clientComSeqno = ?", new String[] {"1000000001"})) {
			assertTrue(c.moveToFirst());
			assertEquals("2", c.getString(0));
		}
		assertTrue(((TextView) alarm.findViewById(100).findViewById(R.id.txtAlarmItemDetailSecondary)).getText().toString()
				.endsWith("2" + app.getString(R.string.str_alarm_alarm_dday)));

		// payment alarms: notification only; pushes: popup only
		PreferenceStore prefs = PreferenceStore.getInstance(app);
		// Each choice holds the area's view id, the option to pick on the type screen, and the
		// label the area must then show.
		for (int[] choice : new int[][] {{R.id.areaAlarm3_2, R.id.imgalpN2, R.string.str_alarm_status}, {R.id.areaAlarm3_1, R.id.imgalpN1, R.string.str_alarm_popup}}) {
			// The clickable item is the view with id 1 inside that area.
			View item = alarm.findViewById(choice[0]).findViewById(1);
			item.performClick();
			Intent request = shadowOf(alarm).peekNextStartedActivity();
			Activity type = AppHarness.followNext(alarm);
			type.findViewById(choice[1]).performClick();
			type.findViewById(R.id.btnAlpBack).performClick();
			// The type screen's result code and intent go back to the alarm screen by hand, since
			// Robolectric does not deliver them itself.
			shadowOf(alarm).receiveResult(request, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
			assertEquals(app.getString(choice[2]), ((TextView) item.findViewById(R.id.txtAlarmItemDetailPrimary)).getText().toString());
		}
		// The two choices stored as 2 for payment alarms and 1 for push alarms.
		assertEquals(2, prefs.getPaymentAlimType());
		assertEquals(1, prefs.getReceiveAlimType());

		// the payment alarm job: a notification two days ahead, no popup
		runJob(2);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// The notification with this id is looked for, and its text must name the brand.
		AppHarness.waitFor(() -> shadowOf(nm).getNotification(36868489) != null, 10000);
		assertTrue(shadowOf(nm).getNotification(36868489).extras.getString(Notification.EXTRA_TEXT).contains("Example Telecom"));
		AppHarness.settle(); // the job's thread would start a popup after the notification
		// startedByApp drains all the app's starts so far; the popup screen must not be among
		// them.
		assertFalse(startedByApp().contains(SetAlarmPopupActivity.class.getName()));

		// the push job: a popup for a new bill, no notification
		nm.cancelAll();
		// A second bill gives the push job something new to report.
		addBill("April phone bill", due);
		runJob(1);
		List<String> started = new ArrayList<>();
		// addAll is true only when new starts came in, and started keeps every start across polls,
		// since each startedByApp call drains them.
		AppHarness.waitFor(() -> started.addAll(startedByApp()) && started.contains(PushMessageActivity.class.getName()), 20000);
		// The push job shows a popup only, so no notification may be posted.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void helpFaqAndTermsFromAssetsThenDownloaded() throws Exception {
		Activity hub = settings();
		// the first start unpacked the bundled versions; common meta names newer ones
		File files = new File("/data/data/com.wellevel.mpost/files");
		assertTrue(read(new File(files, "faq/index.html")).contains("Frequently asked questions"));
		assertTrue(read(new File(files, "help/index.html")).contains("How to receive"));
		assertTrue(read(new File(files, "terms/20150924/terms1_service.html")).contains("Terms of service of MPost"));
		// Each page row holds the screen to start from, the view to click, the web view's id, the
		// file under the files folder, and the server path that downloads it.
		Object[][] pages = {{hub, R.id.txtSetFaq, R.id.common_webview, "faq/index.html", "/MPost/comm/getFAQ.sp"},
				{hub, R.id.txtSetHelp, R.id.help_webview, "help/index.html", "/MPost/comm/getHELP.sp"},
				{main, R.id.main_activity_terms_service, R.id.common_webview, "terms/" + meta.get("TERMS_VERSION") + "/terms1_service.html", "/MPost/comm/getTerms.sp"}};
		for (Object[] p : pages) {
			// Request count before opening, so exactly one new download per page can be checked.
			int sent = server.requests((String) p[4]).size();
			WebView web = open((Activity) p[0], (Integer) p[1]).findViewById((Integer) p[2]);
			AppHarness.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 20000);
			assertEquals(sent + 1, server.requests((String) p[4]).size());
			// The web view loads the downloaded copy from the app's files folder, not the bundled
			// one.
			assertEquals("file:///data/data/com.wellevel.mpost/files/" + p[3], shadowOf(web).getLastLoadedUrl());
			// Removes the version folder, so terms/20150924/terms1_service.html becomes
			// terms/terms1_service.html, the name of the server's data file.
			String name = ((String) p[3]).replaceFirst("/\\d+/", "/");
			assertEquals(read(new File("stubs/server/data/" + name)), read(new File(files, (String) p[3])));
		}
		PreferenceStore prefs = PreferenceStore.getInstance(app);
		// After the downloads each stored version equals the one the meta names.
		assertEquals(meta.get("FAQ_VERSION"), prefs.getCurrentFaqVersion());
		assertEquals(meta.get("HELP_VERSION"), prefs.getCurrentHelpVersion());
		assertEquals(meta.get("TERMS_VERSION"), prefs.getCurrentTermsVersion());
	}

	@Test
	public void licenseShowsTheLegalNotice() throws Exception {
		Activity license = open(settings(), R.id.btnOpenLicense);
		String url = shadowOf((WebView) license.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/license/legal_notice.html", url);
		try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Apache License"));
		}
	}

	@Test
	public void noticesLoadTheNoticeList() throws Exception {
		Activity notice = open(settings(), R.id.btnSetNotice);
		// The notice screen loads the notice list from the server's web address, on port 443.
		assertEquals("https://www.billing.example:443/MPost/mweb/retrieveNoticeListForMWeb20.mp",
				shadowOf((WebView) notice.findViewById(R.id.noticewebview)).getLastLoadedUrl());
	}

	@Test
	public void marketingPushChoiceIsStoredAndRegistered() throws Exception {
		RegisterPrefs reg = RegisterPrefs.getInstance(app);
		Activity push = open(settings(), R.id.btnSetMarketPush);
		// agreed with the terms at the first start; switched off here
		assertTrue(reg.isMarketPushAgreed());
		// The confirm button stays disabled until the choice differs from the stored one.
		assertFalse(push.findViewById(R.id.confirmpushbtn).isEnabled());
		push.findViewById(R.id.chk_marketpush).performClick();
		// Request count before confirming, so the new registration request can be waited for.
		int sent = server.requests("/MPost/push/RegisterClientDevice.sp").size();
		push.findViewById(R.id.confirmpushbtn).performClick();
		confirmDialog();
		assertFalse(reg.isMarketPushAgreed());
		AppHarness.waitFor(() -> server.requests("/MPost/push/RegisterClientDevice.sp").size() > sent, 20000);
		Map<String, String> device = server.device(AppHarness.PHONE);
		assertEquals("N", device.get("MARKET_PUSH_YN"));
		// The device record holds N for marketing push, and its update list contains push.
		assertTrue(device.get("UPDATE_LIST").contains("push"));
	}
}
