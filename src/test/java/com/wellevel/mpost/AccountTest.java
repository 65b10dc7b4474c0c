/*
 * Runs the app's account flows under Robolectric against a stub server, acting as the user would
 * by clicking views, answering dialogs and following the activities each screen starts. Every test
 * starts from a new process booted by AppHarness. It then checks two things: what the stub server
 * recorded (requests, their rc values, members and user actions) and what PreferenceStore holds
 * for the login. The helpers chain together: launchIntro, afterTerms and introLogin reach the
 * login screen from the launcher, while loggedInMain and account reach account settings from the
 * main screen. The actionsBefore snapshot taken at boot keeps actions() limited to what the
 * current test caused.
 */
package com.wellevel.mpost;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevel.mpost.bugfix.AppIntegrity;
import com.wellevel.mpost.bugfix.DuplicateListRemoveActivity;
import com.wellevel.mpost.bugfix.LoginActivity;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.view.IntroActivity;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.login.FindIDActivity;
import com.wellevel.mpost.view.login.FindPWActivity;
import com.wellevel.mpost.view.login.FoundIDResultActivity;
import com.wellevel.mpost.view.login.IntroLoginActivity;
import com.wellevel.mpost.view.login.MainLoginActivity;
import com.wellevel.mpost.view.login.RegisterAccountActivity;
import com.wellevel.mpost.view.setting.SetAccountActivity;
import com.wellevel.mpost.view.setting.SetPasswordActivity;
import com.wellevel.mpost.view.setting.SetUserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, join, duplicate accounts, find id / password, log out, password, profile and withdrawal, SNS, user actions. */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountTest {
	/**
	 * PW and NEW_PW are the passwords members are created and changed with; LOGIN and DEACTIVATE
	 * are request paths read back through server.requests and lastRc.
	 */
	private static final String PW = "abc123!x", NEW_PW = "xyz789?q", LOGIN = "/MPost/joinmember/loginJoinMember2.sp",
			DEACTIVATE = "/MPost/joinmember/requestDeactivateMember.sp";
	private StubServer server;
	private PreferenceStore prefs;
	/**
	 * Number of user actions the server already held when the test booted; actions() starts
	 * reading at this index, so actions from boot are not counted.
	 */
	private int actionsBefore;

	@Before
	public void bootDevice() throws Exception {
		// A new process is made before boot, and the server and preferences are read only after
		// boot has run.
		AppHarness.newProcess();
		AppHarness.boot();
		server = AppHarness.server();
		prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
		// Taken after boot, so anything the boot itself sent to the server is below this index.
		actionsBefore = server.userActions().size();
	}

	/**
	 * Lets this test's background work end (the app's own threads too, not only AsyncTask's), so none re-creates a
	 * singleton for the next test's process.
	 */
	@After
	public void settle() throws Exception {
		// Runs after every test, pass or fail, so an early assertion failure still lets the
		// background work end.
		AppHarness.settle();
	}

	/** Launcher (the user grants the phone permission), IntroActivity after its splash. */
	private static Activity launchIntro() throws Exception {
		// The phone permission is granted before the launch, so the launched app sees it as
		// already granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return AppHarness.afterSplash(AppHarness.launch());
	}

	/** The terms page's JS call agrees; returns the screen IntroActivity opens next (login, or main after its sync). */
	private static Activity afterTerms(Activity intro) throws Exception {
		WebView terms = intro.findViewById(R.id.intro_terms_webview);
		((IntroActivity.JavascriptInterface) shadowOf(terms).getJavascriptInterface("android")).agreeTermsAndPrivacy("20240101", "20240101120000", true);
		// The intro starts its next screen asynchronously, so the wait polls for a started
		// activity for up to 30000 ms before following it.
		AppHarness.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null, 30000);
		return AppHarness.followNext(intro);
	}

	private static Activity introLogin() throws Exception {
		Activity login = afterTerms(launchIntro());
		// Holds only when no login is stored, because the intro then opens the login screen rather
		// than the main screen.
		assertTrue(login instanceof IntroLoginActivity);
		return login;
	}

	/** The main screen, then its login button, the member's id and password: logged in, back on the main screen. */
	private Activity loggedInMain(String id, String pw) throws Exception {
		// Returns the main activity, not the login screen, because later steps such as account()
		// start from main.
		Activity main = AppHarness.startToMain();
		click(main, R.id.drawer_member_loginout);
		Activity login = AppHarness.followNext(main);
		assertTrue(login instanceof MainLoginActivity);
		type(login, R.id.join_main_editmail, id);
		type(login, R.id.join_main_editpw, pw);
		click(login, R.id.join_main_login);
		// The login screen finishes only once the login result has been handled, so the wait polls
		// isFinishing for up to 20000 ms.
		AppHarness.waitFor(login::isFinishing, 20000);
		return main;
	}

	/** Main screen -> settings -> account. */
	private Activity account(Activity main) throws Exception {
		click(main, R.id.btn_setting);
		Activity hub = AppHarness.followNext(main);
		click(hub, R.id.btnSetAccount);
		Activity account = AppHarness.followNext(hub);
		assertTrue(account instanceof SetAccountActivity);
		return account;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the main-thread work the click posted, so any dialog or started activity it causes
		// is visible to the next step.
		ShadowLooper.idleMainLooper();
	}

	private static String str(int id) {
		// Expected texts come from the app's own resources, so the assertions follow any change to
		// the wording.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String sha512(String pw) throws Exception {
		// Gives the digest the app stores for a password; tests compare it with prefs exactly and
		// with the server's copy ignoring case.
		return AppIntegrity.sha512Hex(pw.toCharArray());
	}

	/** Waits for the app's DialogHelper dialog with this text and taps its button (confirm, cancel). */
	private void answer(String text, int button) throws Exception {
		try {
			// Polls the latest dialog until it is showing and its Txt_Contents text equals the
			// expected text exactly, for up to 20000 ms.
			AppHarness.waitFor(() -> {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.Txt_Contents) != null
						&& ((TextView) d.findViewById(R.id.Txt_Contents)).getText().toString().equals(text);
			}, 20000);
		} catch (AssertionError e) {
			// On timeout, the failure carries the server's request log, which shows how far the
			// flow got.
			throw new AssertionError("no dialog '" + text + "'; requests " + server.requests());
		}
		// The button id picks the answer: btn_Confirm through confirm(), or btn_Cancel where a
		// test declines.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void confirm(String text) throws Exception {
		answer(text, R.id.btn_Confirm);
	}

	/** The user taps a birthday field and sets the date in the picker dialog it opens (the app's or the platform's). */
	private static void pickDate(Activity a, int field, int y, int m, int d) {
		click(a, field);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Works with either the platform DatePickerDialog or an AlertDialog whose layout holds
		// R.id.datePicker.
		DatePicker dp = picker instanceof DatePickerDialog ? ((DatePickerDialog) picker).getDatePicker() : picker.findViewById(R.id.datePicker);
		// The month is given 1-based and DatePicker takes it 0-based: pickDate(reg, field, 1985,
		// 3, 7) calls updateDate(1985, 2, 7), which the join test expects back as birth
		// "19850307".
		dp.updateDate(y, m - 1, d);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private List<String> actions(String type) {
		List<String> times = new ArrayList<>();
		List<Map<String, String>> all = server.userActions();
		// Only entries after actionsBefore are read, so a type recorded during boot never matches.
		for (Map<String, String> a : all.subList(actionsBefore, all.size())) {
			if (type.equals(a.get("REQUEST_TYPE"))) {
				// Each match becomes "index@time": member index 42 at time T gives "42@T", which
				// is why the action test checks startsWith(idx + "@").
				times.add(a.get("M_MEM_IDX") + "@" + a.get("REQUEST_TIME"));
			}
		}
		return times;
	}

	private String lastRc(String path) {
		List<Map<String, Object>> r = server.requests(path);
		// Reads the last request made to the path; with no request at all, get(-1) throws, and a
		// missing rc becomes the text "null".
		return String.valueOf(r.get(r.size() - 1).get("rc"));
	}

	@Test
	public void introLoginStoresProfileRefusesEmptyAndWrong() throws Exception {
		String idx = server.addMember("lee@mail.example", PW, "이영희", "F", "19900512", "");
		Activity login = introLogin();
		// Login is tapped with both fields empty.
		click(login, R.id.join_main_login);
		confirm(str(R.string.str_join_wrong_input));
		// The empty-field refusal happens in the app, since no login request reaches the server.
		assertTrue(server.requests(LOGIN).isEmpty());

		type(login, R.id.join_main_editmail, "lee@mail.example");
		type(login, R.id.join_main_editpw, "wrong123");
		click(login, R.id.join_main_login);
		confirm(str(R.string.str_join_wrong_input));
		assertEquals("이메일 또는 비밀번호가 올바르지 않습니다. 다시 확인해 주세요.", str(R.string.str_join_wrong_input)); // the sentence shown, not the name in words
		// A wrong password does reach the server, gets rc "1002" back, and leaves no login stored.
		assertEquals("1002", lastRc(LOGIN));
		assertFalse(prefs.isLoginStatus());
		assertEquals("", prefs.getUserId());

		type(login, R.id.join_main_editpw, PW);
		click(login, R.id.join_main_login);
		confirm("이영희" + str(R.string.str_join_name_login));
		assertTrue(prefs.isLoginStatus());
		assertEquals("mpost", prefs.getLoginType());
		assertEquals("lee@mail.example", prefs.getUserId());
		assertEquals("이영희", prefs.getUserName());
		assertEquals("F", prefs.getUserSex());
		assertEquals("19900512", prefs.getUserBday());
		assertEquals(idx, prefs.getUserIdx());
		// Only the digest of the password is kept, never the password itself.
		assertEquals(sha512(PW), prefs.getUserPw());
		// After a successful login from the intro path, IntroActivity is started again.
		assertEquals(IntroActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainLoginFromMainScreen() throws Exception {
		String idx = server.addMember("han@mail.example", PW, "한지민", "F", "19870203", "");
		Activity main = loggedInMain("han@mail.example", PW);
		assertTrue(main instanceof MainActivity);
		// rc "0" is what the server answered for the successful login.
		assertEquals("0", lastRc(LOGIN));
		assertTrue(prefs.isLoginStatus());
		assertEquals("han@mail.example", prefs.getUserId());
		assertEquals("한지민", prefs.getUserName());
		assertEquals("F", prefs.getUserSex());
		assertEquals("19870203", prefs.getUserBday());
		assertEquals(idx, prefs.getUserIdx());
	}

	/** Fills the join form as the user does (a woman: the sex dialog's second choice) and taps "join": DuplicateListRemoveActivity opens. */
	private Activity join(Activity login, String email) throws Exception {
		click(login, R.id.join_main_joinBtn);
		Activity reg = AppHarness.followNext(login);
		assertTrue(reg instanceof RegisterAccountActivity);
		// The agree control is clicked before the form is filled, as the user does.
		click(reg, R.id.account_regist_agree);
		type(reg, R.id.account_regist_idedit, email);
		type(reg, R.id.account_regist_pwedit, PW);
		type(reg, R.id.account_regist_repwedit, PW);
		type(reg, R.id.account_regist_nameedit, "박철수");
		click(reg, R.id.account_regist_sexedit);
		// Item 1 of the sex dialog is the second choice, which the join test expects stored as
		// "F".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickDate(reg, R.id.account_regist_birthedit, 1985, 3, 7);
		click(reg, R.id.account_regist_registBtn);
		Activity dup = AppHarness.followNext(reg);
		// Registering moves to the duplicate-account screen, not straight back to login.
		assertTrue(dup instanceof DuplicateListRemoveActivity);
		return dup;
	}

	@Test
	public void joinStoresMemberWhoCanLogInAndSecondJoinIsRefused() throws Exception {
		Activity login = introLogin();
		join(login, "pk@mail.example"); // an address whose name before the @ is two letters
		// The first join confirms with the email, a line break and the registered text.
		confirm("pk@mail.example\n" + str(R.string.str_account_account_regist));
		Store.Member m = server.member("pk@mail.example");
		assertEquals("박철수/F/19850307", m.name + "/" + m.sex + "/" + m.birth);
		// The server keeps the password's digest; ignoring case lets the app's hex and the
		// server's hex differ in letter case.
		assertTrue(sha512(PW).equalsIgnoreCase(m.pwd));

		join(login, "pk@mail.example");
		// The second join with the same email is refused with the already-registered text.
		confirm(str(R.string.str_txt_account_reaccount));
		// Still one join request, so the second attempt was refused without another join call
		// reaching the server.
		assertEquals(1, server.requests("/MPost/joinmember/joinJoinMember2.sp").size());

		type(login, R.id.join_main_editmail, "pk@mail.example");
		type(login, R.id.join_main_editpw, PW);
		click(login, R.id.join_main_login);
		confirm("박철수" + str(R.string.str_join_name_login));
		// The joined member can log in, and its server index is stored locally.
		assertEquals(server.member("pk@mail.example").idx, prefs.getUserIdx());
	}

	@Test
	public void duplicateAccountsResolvedWithPasswordPrompt() throws Exception {
		// This member carries the harness phone number, while the second member added below shares
		// the email under another authType; the two together are what the duplicate list shows.
		String idx = server.addMember("yoon@mail.example", PW, "윤서연", "F", "19910909", AppHarness.PHONE);
		server.store().addMember(Map.of("id", "naver-4711", "authType", "naver", "email", "yoon@mail.example", "name", "윤서연", "sex", "F", "birth", "19910909"));
		Activity login = introLogin();
		// What IntroLoginActivity.handleSignUpResult does once the Facebook SDK has signed a new user in (the stand-in never does)
		DuplicateListRemoveActivity.launch(login, "facebook", "yoon@mail.example", "fb-1234", "", "F", "19910909", "윤서연", "");
		Activity dup = AppHarness.followNext(login);
		ListView list = dup.findViewById(R.id.Lv_dupList);
		AppHarness.waitFor(() -> list.getAdapter() != null, 20000);
		// The ListView creates its child rows only after measure and layout; 1080 by 4000 pixels
		// is tall enough for all five.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		assertEquals(5, list.getChildCount());
		// Row 1 shows the app's own account, with "MPOST" in its email text.
		assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.txt_email)).getText().toString().contains("MPOST"));
		// Tapping done on row 4 leads to the need-login-again dialog and then to a password prompt
		// started for a result.
		list.getChildAt(4).findViewById(R.id.btn_done).performClick();
		confirm(str(R.string.need_login_again));
		ForResult prompt = new ForResult(dup);
		assertTrue(prompt.activity instanceof LoginActivity);
		// The prompt arrives with the shared email already filled in.
		assertEquals("yoon@mail.example", ((TextView) prompt.activity.findViewById(R.id.join_main_editmail)).getText().toString());
		type(prompt.activity, R.id.join_main_editpw, PW);
		click(prompt.activity, R.id.join_main_login);
		// The prompt's result goes back to the duplicate screen, which then logs in and asks the
		// server to deactivate the other account.
		prompt.deliver();
		confirm("윤서연" + str(R.string.str_join_name_login));
		AppHarness.waitFor(() -> !server.requests(DEACTIVATE).isEmpty(), 20000);
		assertEquals("0", lastRc(DEACTIVATE));
		// Only the SNS account is deactivated; the app account stays active and is the one now
		// logged in.
		assertFalse(server.member("naver-4711").active);
		assertTrue(server.member("yoon@mail.example").active);
		assertEquals(idx, prefs.getUserIdx());
		assertEquals("mpost", prefs.getLoginType());
	}

	/** The screen an activity started for a result, and handing its result back as the platform does. */
	private static final class ForResult {
		/**
		 * from is the screen that asked for a result, activity is the screen it started, and
		 * started is the intent that was used.
		 */
		final Activity from, activity;
		final Intent started;

		ForResult(Activity from) throws Exception {
			this.from = from;
			// getNextStartedActivity consumes the intent, so this must run before anything else
			// reads the started activities.
			started = shadowOf(from).getNextStartedActivity();
			activity = AppHarness.start(started);
		}

		void deliver() {
			// The result is handed back only after the started screen has finished, as the
			// platform would do.
			assertTrue(activity.isFinishing());
			// Passes the finished screen's result code and data to the caller's result handling,
			// then lets the main looper run it.
			shadowOf(from).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void findIdWithIssuedCodeOnlyForKnownMember() throws Exception {
		server.addMember("choi@mail.example", PW, "최지우", "F", "19920101", "");
		Activity login = introLogin();
		click(login, R.id.join_main_findidlay);
		Activity find = AppHarness.followNext(login);
		assertTrue(find instanceof FindIDActivity);
		type(find, R.id.nameedit, "없는사람");
		pickDate(find, R.id.birthedit, 1970, 5, 5);
		click(find, R.id.sendbtn);
		// An unknown name gets rc "2001", and answering Cancel leaves the form with its name field
		// emptied.
		answer("없는사람" + str(R.string.str_txt_findid3) + "\n" + str(R.string.str_txt_findid4), R.id.btn_Cancel);
		assertEquals("2001", lastRc("/MPost/joinmember/findIdRequest2.sp"));
		assertEquals("", ((TextView) find.findViewById(R.id.nameedit)).getText().toString());

		type(find, R.id.nameedit, "최지우");
		pickDate(find, R.id.birthedit, 1992, 1, 1);
		click(find, R.id.sendbtn);
		confirm(str(R.string.str_txt_findid2));
		String code = server.authCode("choi@mail.example");
		// Whatever code the server issued, the typed code differs from it: an issued "0000" makes
		// the test type "1111", any other issued code makes it type "0000".
		type(find, R.id.authedit, code.equals("0000") ? "1111" : "0000");
		click(find, R.id.okbtn1);
		confirm(str(R.string.str_txt_findid13) + "\n" + str(R.string.str_txt_findid14));
		// A wrong code is refused by the server with rc "1002".
		assertEquals("1002", lastRc("/MPost/joinmember/findIdCheck2.sp"));

		// Resending issues a new code, so the correct code is read from the server again
		// afterwards.
		click(find, R.id.resendbtn);
		confirm(str(R.string.str_txt_findid6));
		type(find, R.id.authedit, server.authCode("choi@mail.example"));
		click(find, R.id.okbtn1);
		confirm(str(R.string.str_txt_findid10));
		Activity shown = AppHarness.followNext(find);
		assertTrue(shown instanceof FoundIDResultActivity);
		// The found-id screen shows the member's email as the id.
		assertEquals("choi@mail.example", ((TextView) shown.findViewById(R.id.getid)).getText().toString());
	}

	@Test
	public void resetPasswordWithIssuedCode() throws Exception {
		server.addMember("jung@mail.example", PW, "정수진", "F", "19880808", "");
		Activity login = introLogin();
		click(login, R.id.join_main_findpwlay);
		Activity find = AppHarness.followNext(login);
		assertTrue(find instanceof FindPWActivity);
		type(find, R.id.mailedit, "nobody@mail.example");
		type(find, R.id.nameedit, "정수진");
		pickDate(find, R.id.birthdeit, 1988, 8, 8);
		click(find, R.id.sendauth);
		answer("정수진" + str(R.string.str_txt_findid3) + "\n" + str(R.string.str_txt_findid4), R.id.btn_Cancel);
		// An unknown email gets rc "2003", even though the name and birthday match a member.
		assertEquals("2003", lastRc("/MPost/joinmember/renewPwdRequest2.sp"));

		type(find, R.id.mailedit, "jung@mail.example");
		type(find, R.id.nameedit, "정수진");
		pickDate(find, R.id.birthdeit, 1988, 8, 8);
		click(find, R.id.sendauth);
		confirm(str(R.string.str_txt_findid2));
		type(find, R.id.authnum, server.authCode("jung@mail.example"));
		click(find, R.id.okbtn);
		confirm(str(R.string.str_findpw_ok_auth) + "\n" + str(R.string.str_findpw_send_pw));
		// After the code is accepted, the app opens the main login screen, and the server has set
		// a temporary password.
		assertEquals(MainLoginActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
		String temp = server.tempPassword("jung@mail.example");
		// The server stores the temporary password's digest as the member's password.
		assertTrue(sha512(temp).equalsIgnoreCase(server.member("jung@mail.example").pwd));
	}

	@Test
	public void logoutFromAccountSettings() throws Exception {
		server.addMember("kang@mail.example", PW, "강호동", "M", "19700614", "");
		Activity account = account(loggedInMain("kang@mail.example", PW));
		// The disconnect button is visible only while logged in, and after logout the connect
		// button is visible.
		assertEquals(View.VISIBLE, account.findViewById(R.id.btnAccdisConnection).getVisibility());
		click(account, R.id.btnAccdisConnection);
		confirm(str(R.string.main_logout));
		assertFalse(prefs.isLoginStatus());
		// The four values joined together equal "" only when every one of them is empty.
		assertEquals("", prefs.getUserId() + prefs.getUserIdx() + prefs.getUserPw() + prefs.getLoginType());
		assertEquals(View.VISIBLE, account.findViewById(R.id.btnAccConnection).getVisibility());
		// The LOGOUT action reaches the server asynchronously, so the test waits up to 20000 ms.
		AppHarness.waitFor(() -> !actions("LOGOUT").isEmpty(), 20000);
	}

	@Test
	public void changePasswordThenOnlyNewOneLogsIn() throws Exception {
		server.addMember("seo@mail.example", PW, "서민준", "M", "19830321", "");
		Activity account = account(loggedInMain("seo@mail.example", PW));
		click(account, R.id.btnAccModifyPassword);
		Activity set = AppHarness.followNext(account);
		assertTrue(set instanceof SetPasswordActivity);
		type(set, R.id.editMPassCurrentPassword, PW);
		type(set, R.id.editMPassNewPassword, NEW_PW);
		type(set, R.id.editMPassNewPasswordConfirm, NEW_PW);
		click(set, R.id.btnMPassSave);
		confirm(str(R.string.str_modify_pw_ok_change));
		assertTrue(sha512(NEW_PW).equalsIgnoreCase(server.member("seo@mail.example").pwd));
		// The new password's digest is stored both on the server and in prefs.
		assertEquals(sha512(NEW_PW), prefs.getUserPw());

		click(account, R.id.btnAccdisConnection);
		confirm(str(R.string.main_logout));
		click(account, R.id.btnAccConnection);
		Activity login = AppHarness.followNext(account);
		type(login, R.id.join_main_editmail, "seo@mail.example");
		type(login, R.id.join_main_editpw, PW);
		click(login, R.id.join_main_login);
		// After the change, the old password is refused with the same wrong-input dialog.
		confirm(str(R.string.str_join_wrong_input));
		assertFalse(prefs.isLoginStatus());
		type(login, R.id.join_main_editpw, NEW_PW);
		click(login, R.id.join_main_login);
		AppHarness.waitFor(login::isFinishing, 20000);
		assertTrue(prefs.isLoginStatus());
	}

	@Test
	public void editProfileThenWithdraw() throws Exception {
		server.addMember("oh@mail.example", PW, "오세훈", "M", "19750101", "");
		Activity account = account(loggedInMain("oh@mail.example", PW));
		click(account, R.id.btnAccModifyProfile);
		Activity info = AppHarness.followNext(account);
		assertTrue(info instanceof SetUserInfoActivity);
		// The stored birthday "19750101" is shown as "1975/01/01".
		assertEquals("1975/01/01", ((TextView) info.findViewById(R.id.editAccModBDay)).getText().toString());
		type(info, R.id.editAccModName, "오지은");
		click(info, R.id.editAccModSex);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// 29 February 1976 is a valid leap-year date, and it is stored as "19760229".
		pickDate(info, R.id.editAccModBDay, 1976, 2, 29);
		click(info, R.id.btnAccModSave);
		AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000);
		// Saving the profile shows a platform AlertDialog, not a DialogHelper dialog, so answer()
		// cannot be used here.
		assertEquals(str(R.string.str_modify_userinfo_ok), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Store.Member m = server.member("oh@mail.example");
		assertEquals("오지은/F/19760229", m.name + "/" + m.sex + "/" + m.birth);
		assertEquals("오지은", prefs.getUserName());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming that dialog closes the profile screen.
		assertTrue(info.isFinishing());

		click(account, R.id.btnAccModifyProfile);
		Activity again = AppHarness.followNext(account);
		click(again, R.id.btnAccModDelete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Withdrawal finishes the profile screen once the server call is done, and returns to
		// account settings.
		AppHarness.waitFor(again::isFinishing, 20000);
		assertFalse(server.member("oh@mail.example").active);
		assertFalse(prefs.isLoginStatus());
		Activity back = AppHarness.followNext(again);
		assertTrue(back instanceof SetAccountActivity);
		click(back, R.id.btnAccConnection);
		Activity login = AppHarness.followNext(back);
		type(login, R.id.join_main_editmail, "oh@mail.example");
		type(login, R.id.join_main_editpw, PW);
		click(login, R.id.join_main_login);
		confirm(str(R.string.str_join_wrong_input));
		// The withdrawn member's login is refused with rc "2001".
		assertEquals("2001", lastRc(LOGIN));
	}

	@Test
	public void snsButtonsAreRefusedAndScreenStays() throws Exception {
		Activity login = introLogin();
		click(login, R.id.facebook_login_button);
		click(login, R.id.naver_login_button);
		// Lets any work the SNS taps started run out before the test checks that nothing happened.
		AppHarness.quiesce();
		assertFalse(login.isFinishing());
		assertTrue(shadowOf(login).getNextStartedActivity() == null);
		assertFalse(prefs.isLoginStatus());
		// Neither SNS button sends the member check to the server.
		assertTrue(server.requests("/MPost/joinmember/snsCheckMember.sp").isEmpty());
	}

	/** Login state kept from an earlier session on this device. */
	private void storedLogin(String type, String id, String idx, String name, String sex, String bday, String email) {
		prefs.setLoginStatus(true);
		prefs.setLoginType(type);
		prefs.setUserId(id);
		prefs.setUserIdx(idx);
		prefs.setUserName(name);
		prefs.setUserSex(sex);
		prefs.setUserBday(bday);
		prefs.setUserEmail(email);
	}

	@Test
	public void facebookMemberWithoutBirthdayIsSentToProfileAndSavesOne() throws Exception {
		server.store().addMember(Map.of("id", "fb-777", "authType", "facebook", "email", "song@mail.example", "name", "송강", "sex", "M", "phone", AppHarness.PHONE));
		storedLogin("facebook", "fb-777", "1000000777", "송강", "M", "", "song@mail.example");
		// With this stored login the intro goes to the main screen, and the main screen then
		// starts the profile screen.
		Activity main = afterTerms(launchIntro());
		assertTrue(main instanceof MainActivity);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SetUserInfoActivity.class.getName(), next.getComponent().getClassName());
		// The profile screen is opened with UserInfoUpdate set, and its birthday field is empty.
		assertTrue(next.getBooleanExtra("UserInfoUpdate", false));
		Activity info = AppHarness.start(next);
		assertEquals("송강", ((TextView) info.findViewById(R.id.editAccModName)).getText().toString());
		assertEquals("", ((TextView) info.findViewById(R.id.editAccModBDay)).getText().toString());
		pickDate(info, R.id.editAccModBDay, 1985, 7, 20);
		click(info, R.id.btnAccModSave);
		AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000);
		assertEquals("19850720", server.member("fb-777").birth);
		assertEquals("19850720", prefs.getUserBday());

		// Moves the clock ahead 35000 ms so the delayed work from the first start runs before the
		// next start.
		AppHarness.advance(35000); // the user comes back later (the integrity check's delayed relaunch of the main screen happens first)
		AppHarness.quiesce();
		// Clears the starts left over from the first run, so the next check sees only starts from
		// the relaunch.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // what the first start left behind
		Activity intro = AppHarness.afterSplash(AppHarness.launch()); // the next start
		AppHarness.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null, 30000);
		Activity again = AppHarness.followNext(intro);
		assertTrue(again instanceof MainActivity);
		AppHarness.quiesce();
		// Once a birthday is saved, the main screen no longer starts the profile screen.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void naverMemberIsLoggedOutAtStart() throws Exception {
		storedLogin("naver", "nv-88", "1000000888", "문채원", "F", "19861113", "moon@mail.example");
		Activity intro = launchIntro();
		// The intro clears this stored login as soon as it launches, before the terms are agreed.
		assertFalse(prefs.isLoginStatus());
		assertEquals("", prefs.getLoginType() + prefs.getUserId());
		assertTrue(afterTerms(intro) instanceof IntroLoginActivity);
	}

	@Test
	public void facebookBirthdayMigratedAndSpecialUserLoggedOut() throws Exception {
		storedLogin("facebook", "fb-4859", "1000004859", "특수", "M", "19900512", "sp@mail.example");
		Activity intro = launchIntro();
		// The intro rewrites the stored birthday on launch, before the terms are agreed.
		assertEquals("19901205", prefs.getUserBday());
		Activity main = afterTerms(intro);
		assertTrue(main instanceof MainActivity);
		assertFalse(prefs.isLoginStatus());
		// For this member index, reaching the main screen also logs out and empties the index and
		// the birthday.
		assertEquals("", prefs.getUserIdx() + prefs.getUserBday());
	}

	@Test
	public void userActionsReachServerAndAreQueuedWhileItIsDown() throws Exception {
		server.addMember("bae@mail.example", PW, "배수지", "F", "19941010", "");
		Activity main = loggedInMain("bae@mail.example", PW);
		String idx = prefs.getUserIdx();
		// Both RUN and LOGIN actions reach the server, and LOGIN carries the logged-in member's
		// index.
		AppHarness.waitFor(() -> !actions("RUN").isEmpty() && !actions("LOGIN").isEmpty(), 20000);
		assertTrue(actions("LOGIN").get(0).startsWith(idx + "@"));

		Activity account = account(main);
		// While the server is down, the logout action cannot be delivered.
		server.setDown(true);
		try {
			click(account, R.id.btnAccdisConnection);
			confirm(str(R.string.main_logout));
			assertFalse(prefs.isLoginStatus());
			// Lets the background work end while the server is still down, so the failed sends
			// happen before it comes back.
			settle();
		} finally {
			// Bringing the server back in a finally block keeps it up for the steps after this,
			// even if an assertion inside fails.
			server.setDown(false);
		}
		assertTrue(actions("LOGOUT").isEmpty());
		// A connectivity broadcast makes the app send the action it queued while the server was
		// down.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHarness.waitFor(() -> !actions("LOGOUT").isEmpty(), 20000);
		// Exactly one LOGOUT arrives, so the queued action is sent only once.
		assertEquals(1, actions("LOGOUT").size());
	}
}
