/*
 * Launch screen that shows an animated splash, then routes the user into the app. After three
 * seconds it sends the user to MainActivity with a "force" flag if SystemUtil.isUpdateAvailable
 * reports true. Otherwise it checks the terms agreement and READ_PHONE_STATE and may leave for the
 * permission or login screens. Past those checks, a chain of ServerRequests runs: pending
 * receipts, then pending contents, then common data, then brand data if the server's brand version
 * is newer. Each request's result arrives in onResult, which starts the next step, and the chain
 * ends in MigrationTask. MigrationTask upgrades the local database and extracted asset folders,
 * then opens the lock screen or MainActivity. The badge broadcast receiver fills the badge
 * counters that goToMainActivity later copies into the launch intent.
 */
package com.wellevel.mpost.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.e.sync.SyncTask;
import com.wellevel.mpost.bugfix.LoginIdMigrator;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.notification.PushNotifier;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.control.job.JobForAlarm;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.ReceiptMessageSync;
import com.wellevel.mpost.db.SQLQueryManager;
import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;
import com.wellevel.mpost.util.CommonUtils;
import com.wellevel.mpost.view.login.IntroLoginActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 초기 진입 페이지 엑티비티
 * 	초기 진입시 보여지는 화면
 * 	사용자가 약관을 확인하는 화면을 띄우거나 메인페이지를 보여준다
 *
 */
public class IntroActivity extends Activity implements ResultListener {
	private final String TAG = IntroActivity.class.getSimpleName();

	/**
	 * Starts from ResourcePaths.defaultLocale and is replaced by the application's current
	 * configuration locale when the splash delay ends without the forced path.
	 */
	public static Locale defaultLocale = ResourcePaths.defaultLocale;
	/**
	 * Reset to false on the same splash path; nothing in this class sets it true.
	 */
	public static boolean initialized = false;

	private WebView termsWebView;
	private PreferenceStore preferences;
	private String brandVersion = "";
	private String mpostVersion = "";
	private String mpostVersionUpdate = "";

	/**
	 * Null until a Common request succeeds, so any reader here has to handle the null case (see
	 * getContentInt and goToMainActivity).
	 */
	private ContentValues commonValues;
	Context appContext;
	ImageView splashImage;
	RelativeLayout splashLayout;
	AnimationDrawable splashAnimation;

	private Handler handler = new Handler();
	/**
	 * Counts per sub-category from the badge broadcast: mainBadgeCount holds S10 and the others
	 * hold their named category. goToMainActivity copies them into the launch intent and then
	 * zeroes them.
	 */
	private int mainBadgeCount = 0;
	private int badgeCountS50 = 0;
	private int badgeCountS51 = 0;
	private int badgeCountS40 = 0;
	private int badgeCountS52 = 0;

	/**
	 * Request code matched in onActivityResult to tell the lock screen's result apart.
	 */
	private final int LOCK_REQUEST_CODE = 1122;
	/**
	 * Set once the sync chain starts; after that the back key is ignored so the launch cannot be
	 * interrupted halfway.
	 */
	private boolean isLaunching = false;

	/**
	 * Returns 0 when the key is missing or holds null, so badge slots never receive a null.
	 * Example: no "MPOSTCM_NC_P01" key gives 0.
	 */
	private int getContentInt(String key) {
		Integer value = commonValues.containsKey(key) ? commonValues.getAsInteger(key) : null;
		return (value != null ? value : 0);
	}

	/**
	 * Converts pixel sizes to density-independent units before putting them in the query. Example:
	 * width 1005 px and height 1920 px at density 3.0 give "width=335&height=640" on the
	 * configured domain.
	 */
	private String buildTermsUrl(int contentOuterWidth, int contentOuterHeight) {
		float density = getResources().getDisplayMetrics().density;
		String query = "width=" + (int) (contentOuterWidth / density) + "&height=" + (int) (contentOuterHeight / density);
		return String.format("https://%s%s?%s",
				preferences.getServerDomain(ResourcePaths.productionMode),
				"/MPost/mweb/mpostTermsAndPrivacy.mp", query);
	}


	/**
	 * Saves the popup fields only when all four are present, so a popup is never saved without its
	 * date window.
	 */
	private void saveMainInfoPopup(ContentValues commonValues) {
		String popupOn = commonValues.getAsString("MAIN_INFO_POPUP_ON");
		String popupStartDate = commonValues.getAsString("MAIN_INFO_POPUP_START_DATE");
		String popupEndDate = commonValues.getAsString("MAIN_INFO_POPUP_END_DATE");
		String popupSeqNo = commonValues.getAsString("MAIN_INFO_POPUP_SEQNO");

		if(popupOn != null && popupStartDate != null && popupEndDate != null && popupSeqNo != null) {
			try {
				preferences.setPopupOn(popupOn);
				// Strips dashes so a date such as "2019-03-01" is stored as the integer 20190301.
				// A parse failure ends the block silently, and any fields set before it stay
				// saved.
				int popupStartDateInt = Integer.parseInt(popupStartDate.replace("-", ""));
				preferences.setPopupStartDate(popupStartDateInt);
				int popupEndDateInt = Integer.parseInt(popupEndDate.replace("-", ""));
				preferences.setPopupEndDate(popupEndDateInt);
				preferences.setPopupSeqNoNew(Integer.parseInt(popupSeqNo));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Records the agreement locally and clears the upload and device-registration flags, so both
	 * steps run again with the new agreement data.
	 */
	private void saveTermsAgreement(String version, String agreeTime, boolean marketPushAgry) {
		RegisterPrefs.getInstance(appContext).setTermsAgree(true);
		RegisterPrefs.getInstance(appContext).setTermsResultUpload(false);
		RegisterPrefs.getInstance(appContext).setRegisterDeviceMpost(false);
		RegisterPrefs.getInstance(appContext).setTermsVersion(version);
		RegisterPrefs.getInstance(appContext).setTermsTelephoneNo(SystemUtil.getPhoneNumber(this));
		RegisterPrefs.getInstance(appContext).setTermsAgreeTime(agreeTime);
		RegisterPrefs.getInstance(appContext).setMarketPushAgreed(marketPushAgry);

		RegisterPrefs registerPrefs = RegisterPrefs.getInstance(appContext);
		String updateList = registerPrefs.getUpdateList();
		// Adds "push" to the comma list once. Examples: "" becomes "push", "ad" becomes "ad,push",
		// and "ad,push" is left unchanged.
		if(!updateList.contains("push")) {
			registerPrefs.setUpdateList("".equals(updateList) ? "push" : updateList + ",push");
		}
	}

	/**
	 * Exposed to the terms page under the name "android" by setupTermsWebView.
	 */
	public class JavascriptInterface extends CommonJavascriptInterface {
		public JavascriptInterface(Activity context, WebView webView) {
			super(context, webView);
		}

		@android.webkit.JavascriptInterface
		public void agreeTermsAndPrivacy(String version, String agreeTime) {
			Log.d(TAG, "AAA");
		}

		/**
		 * Stores the agreement and then routes the user exactly as setupTermsWebView does when the
		 * terms are already valid.
		 */
		@android.webkit.JavascriptInterface
		public void agreeTermsAndPrivacy(String version, String agreeTime, boolean marketPushAgry) {
			saveTermsAgreement(version, agreeTime, marketPushAgry);
			// WebView calls JavaScript interface methods on a background thread, so hiding the
			// view and starting activities has to be posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					termsWebView.setVisibility(View.GONE);
					if (hasPhoneStatePermission()) {
						if (preferences.isLoginStatus() || preferences.isIntroRegist()) {
							proceedAfterPermission();
						} else {
							startLoginActivity();
						}
					} else {
						startPhonePermissionActivity();
					}
				}
			});
		}
	}

	/**
	 * Hides the splash layout and stops its frame animation; the passed code is ignored.
	 */
	ResultCallback termsCallback = new ResultCallback() {
		@Override
		public void onResult(String imgCode) {
			splashLayout.setVisibility(View.GONE);
			splashAnimation.stop();
		}
	};

	/**
	 * Hooks up the terms page and then decides where to go: past the terms if they are still
	 * valid, to the terms page if the network is up, or to an error dialog otherwise.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupTermsWebView() {
		termsWebView = (WebView) findViewById(R.id.intro_terms_webview);
		termsWebView.setWebViewClient(new SchemeWebViewClient(this));

		termsWebView.getSettings().setJavaScriptEnabled(true);
		termsWebView.setHorizontalScrollBarEnabled(false);
		termsWebView.setVerticalScrollBarEnabled(false);
		termsWebView.clearCache(true);
		termsWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		termsWebView.setBackgroundColor(0);
		termsWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		termsWebView.addJavascriptInterface(new JavascriptInterface(this, termsWebView), "android");
		termsWebView.setWebChromeClient(new JsDialogChromeClient());

		// Set last, this client is the one the WebView uses; it receives termsCallback, which ends
		// the splash.
		termsWebView.setWebViewClient(new SchemeWebViewClient(this, termsCallback));
		int contentOuterWidth = getResources().getDisplayMetrics().widthPixels;
		int contentOuterHeight = getResources().getDisplayMetrics().heightPixels;

		// Takes 25 dp off the width in pixels. Example: 1080 px at density 3.0 minus 75 gives
		// 1005.
		contentOuterWidth -= getResources().getDisplayMetrics().density * 25;
		// The terms version (yyyyMMdd) the server presents, stored by the force-version check; the
		// app version read here before held " " or "2.6.0", which never parse as a date.
		if (Long.parseLong(RegisterPrefs.getInstance(appContext).getTermsServerAgreeVersion()) > 20190131) {
			RegisterPrefs.getInstance(IntroActivity.this).setAdidTerm(true);
		} else {
			RegisterPrefs.getInstance(IntroActivity.this).setAdidTerm(false);
		}

		// Valid terms skip the page. Users with a login or an earlier intro registration go
		// straight to syncing; anyone else goes to login. Without the permission, the permission
		// screen comes first.
		if (CommonUtils.isTermsValid(this)) {
			termsWebView.setVisibility(View.GONE);
			if (hasPhoneStatePermission()) {
				if (preferences.isLoginStatus() || preferences.isIntroRegist()) {
					proceedAfterPermission();
				} else {
					startLoginActivity();
				}
			} else {
				startPhonePermissionActivity();
			}
		} else {
			// The agreement flag is cleared before the page loads, so leaving mid-page does not
			// count as agreement.
			if (SystemUtil.isNetworkAvailable(this)) {
				RegisterPrefs.getInstance(appContext).setTermsAgree(false);
				termsWebView.setVisibility(View.VISIBLE);
				termsWebView.loadUrl(buildTermsUrl(contentOuterWidth, contentOuterHeight));
			} else {
				showNetworkError();
				return;
			}
		}
	}

	/**
	 * Each exit route finishes this activity, so back from the next screen does not return here.
	 */
	private void startPhonePermissionActivity() {
		Intent intent = new Intent(IntroActivity.this, IntroPhonePermissionActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void startLoginActivity() {
		Intent intent = new Intent(IntroActivity.this, IntroLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Setting this before leaving means a later pass through the terms check goes to
		// proceedAfterPermission instead of returning to login.
		preferences.setIntroRegist(true);
		startActivity(intent);
		finish();
	}

	/**
	 * Below API 23 permissions are granted at install time, so only newer versions need the
	 * runtime check.
	 */
	private boolean hasPhoneStatePermission() {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			return true;
		}
		return android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Starts the sync chain. Which request goes first depends on local pending data, and onResult
	 * carries the chain on from there.
	 */
	private void proceedAfterPermission() {
		isLaunching = true;
		SyncTask.createSyncAppDateTask(getApplicationContext(), "", "");

		List<?> list = new ArrayList<Object>();
		list = DataUtil.getPendingReceipts(appContext);
		// Pending receipts are refreshed first; their result then checks pending contents before
		// moving on to common data.
		if (list.size() > 0) {
			syncMainDataN();
			return;
		}
		if (DataUtil.countPendingContents(appContext) > 0) {
			syncMainDataM();
			return;
		}

		syncDefaultData();
	}

	/**
	 * The last server step before the brand check. Every path through onResult ends up here unless
	 * it stops earlier.
	 */
	private void syncDefaultData() {
		// - CommonSync
		ServerRequest req = ServerRequest.createCommon(getApplicationContext());
		req.setListener(this);
		req.sendAsync(true);
	}

	private void syncMainDataN() {
		ServerRequest req = ServerRequest.createReceiptAlimeRefresh(getApplicationContext());
		req.setListener(this);
		req.sendAsync(true);
	}

	private void syncMainDataM() {
		ServerRequest req = ServerRequest.createContentsRefresh(getApplicationContext());
		req.setListener(this);
		req.sendAsync(true);
	}

	private void runMigration() {
		new MigrationTask().execute();
	}

	/**
	 * Local data upgrades run off the UI thread. The three "needs" checks compare the stored
	 * folder versions against bundled constants.
	 */
	class MigrationTask extends AsyncTask<Void, Void, Void> {
		/**
		 * A stored version that fails to parse returns false, so nothing is extracted. Example:
		 * stored "20150101000000" is older than the constant, so extraction runs, and success
		 * stores the constant so the next launch skips it.
		 */
		private boolean needsFaqUpdate() {
			String currentVersion = PreferenceStore.getInstance(IntroActivity.this).getCurrentFaqVersion();
			try {
				return (Long.parseLong("20150428000000") > Long.parseLong(currentVersion));
			} catch (Exception e) {
				return false;
			}
		}

		private boolean needsHelpUpdate() {
			String currentVersion = PreferenceStore.getInstance(IntroActivity.this).getCurrentHelpVersion();
			try {
				return (Long.parseLong("20150602000000") > Long.parseLong(currentVersion));
			} catch (Exception e) {
				return false;
			}
		}

		private boolean needsTermsUpdate() {
			String currentVersion = PreferenceStore.getInstance(IntroActivity.this).getCurrentTermsVersion();
			try {
				return (Long.parseLong("20150924") > Long.parseLong(currentVersion));
			} catch (Exception e) {
				return false;
			}
		}


		// Set the default alarm period on brands without one (app versions 200 to 204)
		private void cleanDbRecords() {
			// Version strings lose their dots before comparison. Example: "2.0.3" becomes 203,
			// which is in range; "2.0.5" becomes 205 and returns.
			String appVersion = PreferenceStore.getInstance(IntroActivity.this).getAppVersion();

			if (appVersion.equals("")) {
				return;
			}
			int appVer = 0;
			try {
				appVer = Integer.parseInt(appVersion.replace(".", ""));
			} catch (Exception e) {
				return;
			}
			if (appVer >= 205 || appVer < 200) {
				return;
			}

			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				// Rows are read through a readable handle, and each fix is written through a
				// separately fetched writable handle. Errors are swallowed, and finally closes the
				// cursor and database.
				db = DatabaseOpenHelper.getInstance(IntroActivity.this).getReadableDatabase();
				c = db.rawQuery(SQLQueryManager.getBrandSelect(), null);
				c.moveToFirst();
				while (!c.isAfterLast()) {
					String key = c.getString(c.getColumnIndex("clientComSeqno"));
					String periodValue = c.getString(c.getColumnIndex("alramPeriod"));
					if (periodValue == null) {
						SQLiteDatabase writableDb = DatabaseOpenHelper.getInstance(appContext).getWritableDatabase();
						writableDb.execSQL(SQLQueryManager.updateBrandAlarmPeriod(key, "1"));
						writableDb.close();
					}
					c.moveToNext();
				}
			} catch (Exception ex) {
			} finally {
				if (c != null) c.close();
				if (db != null) db.close();
			}
		}

		/**
		 * Versions 200 to 205 refresh receipt messages. Errors, including a version that fails to
		 * parse, are swallowed.
		 */
		private void migrateTo206() {
			String appVersion = PreferenceStore.getInstance(IntroActivity.this).getAppVersion();
			if (!appVersion.equals("")) {
				int appVer = 0;
				try {
					appVer = Integer.parseInt(appVersion.replace(".", ""));
					if (appVer < 206 && appVer >= 200) {
						new ReceiptMessageSync().refresh(IntroActivity.this);
					}
				} catch (Exception e) {
				}
			}
		}

		private void deleteDirtyFolderContents() { // delete contents rows flagged "D" for app versions 200 to 250
			String appVersion = PreferenceStore.getInstance(IntroActivity.this).getAppVersion();
			if (!appVersion.equals("")) {
				int appVer = 0;
				try {
					appVer = Integer.parseInt(appVersion.replace(".", ""));
					// Example: "2.5.0" gives 250 and deletes; "2.5.1" gives 251 and keeps the
					// rows.
					if (appVer < 251 && appVer >= 200) {
						SQLiteDatabase db = DatabaseOpenHelper.getInstance(appContext).getWritableDatabase();
						db.delete("TB_CONTENTS", "MY_FOLDER_FLAG= ?", new String[]{"D"});
						db.close();
					}
				} catch (Exception ex) {

				}
			}
		}

		/**
		 * For each duplicate row of the given client, deletes its stored file tree and then its
		 * parent folder if that folder is empty. The duplicate rows are deleted afterwards, so the
		 * file paths are read before the rows disappear.
		 */
		private void removeDuplicateContents() {
			SQLiteDatabase db = DatabaseOpenHelper.getInstance(appContext).getWritableDatabase();
			Cursor c = db.rawQuery(SQLQueryManager.getDuplicateFileByClientQuery("3000000002"), null);
			Logger.log(TAG + " - checkDuplicateContents", " =======> " + c.getColumnCount());
			while (c.moveToNext()) {
				String contentsFilePath = c.getString(c.getColumnIndex("CONTENTS_FILE_PATH"));
				Logger.log(TAG + " - checkDuplicateContents", " =======> CONTENTS_FILE_PATH : /data/data/com.wellevel.mpost/files/contents/" + contentsFilePath);
				File dirFile = new File("/data/data/com.wellevel.mpost/files/contents/" + contentsFilePath);
				// Parent of the file path. Example: "a/b/c.jpg" gives contents/a/b.
				File dir = new File("/data/data/com.wellevel.mpost/files/contents/" + contentsFilePath.substring(0, contentsFilePath.lastIndexOf("/")));
				try {
					SystemUtil.deleteRecursively(dirFile);
					if (dir.isDirectory() && dir.listFiles().length < 1) {
						dir.delete();
					}

					Logger.log(TAG + "checkDuplicateContents : ", " =======> dir : " + dir.getPath());
				} catch (Exception e) {
				}
			}
			c.close();
			// Runs after the cursor is closed. Rows are removed even when a file deletion failed,
			// because those errors are swallowed.
			db.execSQL(SQLQueryManager.deleteDuplicateByGroupQuery("3000000002"));
			db.close();
		}

		/**
		 * The steps run in order: database fixes first, then asset extraction. Every step swallows
		 * its own errors, so onPostExecute is always reached unless removeDuplicateContents
		 * throws.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			cleanDbRecords();
			migrateTo206();
			deleteDirtyFolderContents();
			removeDuplicateContents();

			if (needsFaqUpdate()) {
				boolean isSuccess = SystemUtil.extractAssetZip(IntroActivity.this, ResourcePaths.faqZipPath, "/data/data/com.wellevel.mpost/files/faq");
				if (isSuccess) {
					PreferenceStore.getInstance(IntroActivity.this).setCurrentFaqVersion("20150428000000");
				}
			}
			if (needsHelpUpdate()) {
				boolean isSuccess = SystemUtil.extractAssetZip(IntroActivity.this, ResourcePaths.helpZipPath, "/data/data/com.wellevel.mpost/files/help");
				if (isSuccess) {
					PreferenceStore.getInstance(IntroActivity.this).setCurrentHelpVersion("20150602000000");
				}
			}
			if (needsTermsUpdate()) {
				boolean isSuccess = SystemUtil.extractAssetZip(IntroActivity.this, ResourcePaths.termsZipPath, "/data/data/com.wellevel.mpost/files/terms");
				if (isSuccess) {
					PreferenceStore.getInstance(IntroActivity.this).setCurrentTermsVersion("20150924");
				}
			}
			return null;
		}

		/**
		 * With lock mode on, MainActivity opens only after the lock screen returns RESULT_OK; any
		 * other result leaves this screen as it is.
		 */
		@Override
		protected void onPostExecute(Void result) { // open lock activity if necessary
			if (PreferenceStore.getInstance(appContext).isLockMode()) {
				Intent intent = new Intent(IntroActivity.this, IntroLockActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, LOCK_REQUEST_CODE);
			} else {
				goToMainActivity();
			}
		};
	}

	/**
	 * Without common data, the intent carries 17 zeros. With it, six values: the server bill
	 * count, then S10, S50, S51, S40 and S52.
	 */
	private void goToMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		int[] badgeCount = new int[17];

		if(commonValues != null) {
			badgeCount = new int[]{getContentInt("MPOSTCM_NC_P01"), mainBadgeCount, badgeCountS50,
					badgeCountS51, badgeCountS40, badgeCountS52};

			// Zeroing after copying means a second call does not carry the same counts forward.
			mainBadgeCount = 0;
			badgeCountS50 = 0;
			badgeCountS51 = 0;
			badgeCountS40 = 0;
			badgeCountS52 = 0;

		}

		intent.putExtra("BADGE_COUNT", badgeCount);
		intent.putExtra("MPOST_VERSION", mpostVersion);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Receives each ServerRequest in the sync chain and starts the next one. Every case returns,
	 * so no case falls through.
	 */
	@Override
	public void onResult(ServerRequest.RequestType requestType, int resultCode, ServerRequest req) {
		switch (requestType) {
			case Common:
				// A result code of 0 means success. Every optional field falls back or is skipped
				// when it is missing, so a partial response still reaches the brand check.
				if (resultCode == 0) {
					commonValues = (ContentValues) req.getParams().get(ServerRequest.RequestType.Common.toString());

					try {
						preferences.setExpiredPushAccept(commonValues.getAsString("EXPIRED_PUSH_ACCEPT"));
					} catch (Exception e) {
						preferences.setExpiredPushAccept("N");
					}

					try {
						preferences.saveNotiInfo(commonValues.getAsString("NOTI_DATE"), commonValues.getAsString("NOTI_NUM"));
					} catch (Exception e) {
						preferences.saveNotiInfo("","");
					}

					// Example: "7" gives 7; null, empty or non-numeric gives 0.
					String strBadgeFromServer = commonValues.getAsString("MPOSTCM_NC_P01");
					int badgeFromServer = 0;
					if (strBadgeFromServer != null && strBadgeFromServer.length() > 0) {
						try {
							badgeFromServer = Integer.parseInt(strBadgeFromServer);
						} catch (Exception e) {
							badgeFromServer = 0;
						}
					}
					PreferenceStore.getInstance(this).setBillServerBadge(badgeFromServer);

					String bcpMarketInstall = commonValues.getAsString("BCP_MARKET_INSTALL");
					if(bcpMarketInstall != null && !"".equals(bcpMarketInstall)) {
						PreferenceStore.getInstance(this).setBcpMarketInstall(bcpMarketInstall);
					}

					String bcpMarketInstallMsg = commonValues.getAsString("BCP_MARKET_INSTALL_MSG");
					if(bcpMarketInstallMsg != null && !"".equals(bcpMarketInstallMsg)) {
						PreferenceStore.getInstance(this).setBcpMarketInstallMsg(bcpMarketInstallMsg);
					}

					saveMainInfoPopup(commonValues);

					String currentDeviceId = commonValues.getAsString("MOBILE_DEVICE_ID");
					String notificationRegistrationId = RegisterPrefs.getInstance(this).getGcmRegistrationId();
					// When both IDs are known and differ, both device-registration flags are
					// cleared so that registration runs again.
					if (currentDeviceId != null && !"".equals(currentDeviceId)
							&& notificationRegistrationId != null && !"".equals(notificationRegistrationId)) {
						if (!currentDeviceId.equals(notificationRegistrationId)) {
							RegisterPrefs.getInstance(this).setRegisterDeviceMpost(false);
							RegisterPrefs.getInstance(this).setRegisterDeviceImp(false);
						}
					}

					mpostVersion = commonValues.getAsString("MPOSTCM_VERSION_A");
					mpostVersionUpdate = commonValues.getAsString("MPOSTCM_VERSION_A_UPDATE");

					if (mpostVersion != null && !"".equals(mpostVersion)) {
						PreferenceStore.getInstance(this).setNewestAppVersion(mpostVersion);
					}
					// Unlike the version above it, this value is stored even when it is null or
					// empty.
					PreferenceStore.getInstance(this).setMpostcmVersionAUpdate(mpostVersionUpdate);

					String mpostVendorVersion = commonValues.getAsString("VENDOR_VERSION_A");
					String mpostVendorVersionForceUpdate = commonValues.getAsString("VENDOR_VERSION_A_FORCEUPDATE");
					String mpostVendorUpdateUrl = commonValues.getAsString("VENDOR_UPDATE_URL");

					if (mpostVendorVersion != null && !"".equals(mpostVendorVersion)) {
						PreferenceStore.getInstance(this).setMpostVendorVersion(mpostVendorVersion);
					}
					if (mpostVendorVersionForceUpdate != null && !"".equals(mpostVendorVersionForceUpdate)) {
						PreferenceStore.getInstance(this).setMpostVendorVersionForceUpdate(mpostVendorVersionForceUpdate);
					}
					if (mpostVendorUpdateUrl != null && !"".equals(mpostVendorUpdateUrl)) {
						PreferenceStore.getInstance(this).setMpostVendorUpdateUrl(mpostVendorUpdateUrl);
					}

					if (commonValues.getAsString("HELP_VERSION") != null && commonValues.getAsString("HELP_VERSION").length() > 0) {
						PreferenceStore.getInstance(this).setCommonHelpVersion(commonValues.getAsString("HELP_VERSION"));
					}
					if (commonValues.getAsString("FAQ_VERSION") != null && commonValues.getAsString("FAQ_VERSION").length() > 0) {
						PreferenceStore.getInstance(this).setCommonFaqVersion(commonValues.getAsString("FAQ_VERSION"));
					} if (commonValues.getAsString("TERMS_VERSION") != null && commonValues.getAsString("TERMS_VERSION").length() > 0) {
						PreferenceStore.getInstance(this).setCommonTermsVersion(commonValues.getAsString("TERMS_VERSION"));
					}
					if (commonValues.getAsString("MAIN_TITLE_BG") != null) {
						PreferenceStore.getInstance(this).setMainTitleBg(commonValues.getAsString("MAIN_TITLE_BG"));
					}

					// Both values are compared as numbers. Example: server "20190301000000"
					// against the stored "19990101000000" (set by resetOldSyncDate) is newer, so
					// brand data is fetched before migration.
					brandVersion = commonValues.getAsString("MPOSTCM_BRAND_VERSION");
					String versionDate = PreferenceStore.getInstance(this).getBrandVersionDate();
					double brandVerNew = Double.parseDouble(brandVersion);
					double brandVerOld = Double.parseDouble(versionDate);

					if (brandVerNew > brandVerOld) {
						syncCommonData();
						return;
					} else {
						runMigration();
						return;
					}
				} else {
					// On failure the badge is cleared, and the popup, toast and migration run on
					// the handler's thread.
					PreferenceStore.getInstance(this).setBillServerBadge(0);
					handler.post(new Runnable() {
						public void run() {
							preferences.setPopupOn("N");
							Toast.makeText(IntroActivity.this, R.string.main_connection_failure, Toast.LENGTH_LONG).show();
							runMigration();
						}
					});
					return;
				}
			// Only a successful brand sync records the new version date, so a failed one is
			// retried on the next launch; both outcomes continue to migration.
			case Brand:
				if (resultCode == 0) {
					PreferenceStore.getInstance(this).setBrandVersionDate(brandVersion);
					runMigration();
				} else {
					runMigration();
				}
				return;
			case ReceiptAlimeRefresh: // sync pending contents first, if any
				if (DataUtil.countPendingContents(appContext) > 0) {
					syncMainDataM();
					return;
				}
				syncDefaultData();
				return;
			// Common data always follows the contents refresh, whatever its result.
			case ContentsRefresh:
				syncDefaultData();
				return;
			default:
				return;
		}
	}

	/**
	 * Continues to MainActivity only after the lock screen succeeds.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LOCK_REQUEST_CODE && resultCode == RESULT_OK) {
			goToMainActivity();
		}
	}

	/**
	 * Back is ignored once launching. Before that it moves back through the terms page's history
	 * first and leaves the screen only when that history is empty.
	 */
	@Override
	public void onBackPressed() {
		if (isLaunching) {
			return;
		}
		if (termsWebView != null) {
			if (termsWebView.canGoBack()) {
				termsWebView.goBack();
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MainActivity.returnedFromLogin = false;
		if (getIntent().getData() != null) {
			final String lowerCaseTrimmed = getIntent().getData().toString().toLowerCase().trim();
			MainActivity.returnedFromLogin = "mpost://vipmall".equals(lowerCaseTrimmed);
		}

		// Clear pending notifications
		final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(PushNotifier.notificationId);
			nm.cancel(36868489);
		}

		// Schedule JobForAlarm
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			JobForAlarm.schedule(getApplicationContext());
		}

		// appContext is set before the receiver is registered, because the receiver's path into
		// migration reads it.
		appContext = getApplicationContext();

		registerBadgeReceiver();

		// preferences is set here; the terms routing and onResult read it later, after the splash
		// delay.
		preferences = PreferenceStore.getInstance(this);
		resetOldSyncDate();

		// The layout must be set before initSplashImage looks up its views; SplashTask then starts
		// the three-second decision.
		setContentView(R.layout.intro);
		initSplashImage();
		new SplashTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBadgeReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(splashLayout != null)
			splashLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new LoginIdMigrator().migrateLoginId(this);
	}

	/**
	 * Fetches brand data; its result comes back to onResult as the Brand case.
	 */
	private void syncCommonData() {
		ServerRequest req = ServerRequest.createBrand(getApplicationContext());
		req.setListener(this);
		req.sendAsync(true);
	}

	private void registerBadgeReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addCategory(getPackageName());
		intentFilter.addAction(SyncTask.SyncType.retrieveNewBadgeCount.name());
		// Receives only the badge action in this package's category, and only from senders holding
		// the given permission. onDestroy unregisters it.
		registerReceiver(badgeReceiver, intentFilter, "my.wellevel.mpost.PERMISSION", null);
	}

	private void unregisterBadgeReceiver() {
		unregisterReceiver(badgeReceiver);
	}

	/**
	 * Handles a broadcast carrying a JSON array of category counts, fills the badge fields and
	 * then starts migration.
	 */
	private final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SyncTask.SyncType.retrieveNewBadgeCount.name())) {
				int resultCode = intent.getExtras().getInt("RESULT_CODE");
				String resultValue = intent.getExtras().getString("RESULT_VALUE");

				// Counts are zeroed first, so categories missing from a new result read as 0
				// rather than keeping old values.
				mainBadgeCount = 0;
				badgeCountS50 = 0;
				badgeCountS51 = 0;
				badgeCountS40 = 0;
				badgeCountS52 = 0;

				// Example:
				// [{"phoneSubCategory":"S50","newCnt":"2"},{"phoneSubCategory":"S51","newCnt":"3"}]
				// sets S50 to 2 and S51 to 3. A parse error stops the loop and keeps the counts
				// read so far.
				if (resultCode == 0) {
					try {
						JSONArray jsonArray = new JSONArray(resultValue);
						int len = jsonArray.length();
						for (int i = 0; i < len; i++) {
							JSONObject jsonObj = new JSONObject(jsonArray.getString(i).toString());
							String phoneSubCategory = jsonObj.getString("phoneSubCategory");

							if (phoneSubCategory.equals("S10")) {
								String countgenZe = jsonObj.getString("newCnt");
								mainBadgeCount = Integer.parseInt(countgenZe);
							}

							if (phoneSubCategory.equals("S50")) {
								String countgenZe = jsonObj.getString("newCnt");
								badgeCountS50 = Integer.parseInt(countgenZe);
							}
							if (phoneSubCategory.equals("S51")) {
								String countgenZe = jsonObj.getString("newCnt");
								badgeCountS51 = Integer.parseInt(countgenZe);
							}
							if (phoneSubCategory.equals("S52")) {
								String countgenZe = jsonObj.getString("newCnt");
								badgeCountS52 = Integer.parseInt(countgenZe);
							}
							if (phoneSubCategory.equals("S40")) {
								String countgenZe = jsonObj.getString("newCnt");
								badgeCountS40 = Integer.parseInt(countgenZe);
							}
						}
					} catch (Exception e) {
					}
				}
				// The stored alime badge is S50 plus S51: 5 in the example above.
				PreferenceStore.getInstance(IntroActivity.this).setAlimeServerBadge(badgeCountS51 + badgeCountS50);
				runMigration();
			}
		}
	};

	/**
	 * For app versions below 235 the brand date is set far back, so the next Common result always
	 * requests brand data. Example: "2.3.4" gives 234, so it is reset.
	 */
	private void resetOldSyncDate() {
		String appVersion = PreferenceStore.getInstance(this).getAppVersion();

		if (appVersion.equals("")) {
			return;
		}
		try {
			int appVer = Integer.parseInt(appVersion.replace(".", ""));
			if (appVer < 235) {
				PreferenceStore.getInstance(this).setBrandVersionDate("19990101000000");
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * The image background must be an AnimationDrawable for the cast to work; termsCallback stops
	 * the animation later.
	 */
	private void initSplashImage() {
		splashLayout = (RelativeLayout) findViewById(R.id.RL_splash_bg);
		splashLayout.setVisibility(View.VISIBLE);
		splashImage = (ImageView) findViewById(R.id.IV_splash);
		splashImage.setBackgroundResource(R.drawable.mpost_splash_ani);
		splashAnimation = (AnimationDrawable) splashImage.getBackground();
		splashAnimation.start();
	}

	/**
	 * Checks off the UI thread, then waits three seconds on the UI thread before choosing between
	 * the forced MainActivity launch and the terms flow.
	 */
	class SplashTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Returns what SystemUtil.isUpdateAvailable reports; that value picks the branch in
		 * showSplashDelayed.
		 */
		protected Boolean checkNetworkAvailable(Void... params) {
			return SystemUtil.isUpdateAvailable(IntroActivity.this);
		}
		/**
		 * The Handler is created in onPostExecute, so the delayed task runs on the UI thread.
		 */
		protected void showSplashDelayed(final Boolean connected) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The forced path ends the splash itself and skips the terms, permission and
					// sync steps.
					if (connected) {
						termsCallback.onResult("");
						Intent i = new Intent(IntroActivity.this, MainActivity.class);
						i.putExtra("force", true);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					} else {
						// Delay 3 second when splash page shows
						setupTermsWebView();
						defaultLocale = getApplication().getResources().getConfiguration().locale;
						initialized = false;
					}
				}
			}, 3000);		// 3 sec
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			return checkNetworkAvailable(params);
		}
		@Override
		protected void onPostExecute(Boolean connected) {
			showSplashDelayed(connected);
			super.onPostExecute(connected);
		}
	}

	/**
	 * The only button closes the activity, so a launch without network ends here.
	 */
	public void showNetworkError() {
		// Alert dialog, if network is not available
		DialogHelper dialogHelper = new DialogHelper(this);
		dialogHelper.setContentText(R.string.network_error);
		dialogHelper.setConfirmButton("", new ResultCallback() {
			@Override
			public void onResult(String str) {
				IntroActivity.this.finish();
			}
		});
		dialogHelper.show();
	}
}
