/*
 * Prepares process-wide state when the application starts: it opens the database, registers for
 * push messaging, and creates the cookie sync manager. It then makes sure an app key and a seed
 * key are stored, and creates the analytics tracker on newer platform levels. Key setup runs only
 * while either stored key is empty, and it ends the process if the generated key is not valid.
 */
package com.wellevel.mpost.common;

import android.app.Application;
import android.os.Build;
import android.webkit.CookieSyncManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.setting.AlimeSetup;
import com.wellevel.mpost.client.push.gcm.GcmTokenStore;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.CommonUtil;
import com.wellevel.mpost.common.util.DeviceInfo;
import com.wellevel.mpost.data.config.AppPreferences;
import com.wellevel.mpost.data.config.ServerDefine;
import com.wellevel.mpost.data.db.DatabaseHelper;

import java.io.File;

public class CoreApplication extends Application {
	/**
	 * Shared by the whole process. It stays null until initTracker runs, and it never gets set on
	 * platform levels up to FROYO.
	 */
	public static Tracker analyticsTracker = null;

	/**
	 * 트래커 초기화
	 */
	private synchronized void initTracker() {
		// The synchronized null check creates at most one tracker, even if initTracker is called
		// again.
		if (analyticsTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analyticsTracker = analytics.newTracker(R.xml.global_tracker);
		}
	}

	/**
	 * 앱 데이터 폴더들 생성
	 */
	private void createDataDirectories() {
		(new File("/data/data/com.wellevel.mpost/files/contents/common")).mkdirs();
		(new File("/data/data/com.wellevel.mpost/files/advertise/banner")).mkdirs();
		(new File("/data/data/com.wellevel.mpost/files/advertise")).mkdirs();
		(new File("/data/data/com.wellevel.mpost/files/logo")).mkdir();
		(new File("/data/data/com.wellevel.mpost/files/temp")).mkdir();
	}

	private void exitIfKeyInvalid() {
		if (!this.verifyAppKey()) System.exit(0);
	}

	private boolean verifyAppKey() {
		String appKey = Crypto.getInstance(this).generateAppKey();
		// A null generated key counts as invalid, which makes exitIfKeyInvalid end the process.
		return appKey != null ? AppPreferences.getInstance(this).isAppKeyValid(appKey) : false;
	}

	private void storeSeedAppKey() {
		String seedKey = DeviceInfo.getImei(this.getBaseContext());
		String appKey = Crypto.getInstance(getBaseContext()).generateAppKeyBySeed(seedKey);
		// Stored only when generation returns a key. A null result leaves the seed key empty, so
		// setup runs again on the next launch.
		if(appKey != null) AppPreferences.getInstance(this).setSeedAppKey(appKey);
	}

	/**
	 * The order matters: directories are created first, then the key check may end the process
	 * before the seed key is stored.
	 */
	private void setupApp() {
		// 미리 정의된 디렉토리들을 생성
		this.createDataDirectories();

		// 앱 키가 잘못되었으면 종료
		this.exitIfKeyInvalid();

		this.storeSeedAppKey();
	}

	// Called before Activities, Services, or receivers are created.
	@Override
	public void onCreate() {
		super.onCreate();

		// The returned database is discarded; the call is made only to open it at startup.
		DatabaseHelper.getInstance(this.getBaseContext()).getReadableDatabase() ;

		// gcm 기본 설정
		GcmTokenStore.getInstance(this).register(ServerDefine.GCM_SENDER_ID);
		GcmTokenStore.getInstance(this).register("com.wellevel.mpost");

		AlimeSetup.getInstance(this).register(ServerDefine.GCM_SENDER_ID);

		// Cookie Sync Manager
		CookieSyncManager.createInstance(this);

		// Preferences에 저장된 APPKEY 확인 및 생성
		AppPreferences prefs = AppPreferences.getInstance(this);
		Crypto.getInstance(this.getBaseContext());
		// Setup runs only while either key is empty. Once both are stored, later launches skip key
		// verification entirely.
		if (CommonUtil.isEmpty(prefs.getAppKey()) || CommonUtil.isEmpty(prefs.getSeedAppKey())) {
			setupApp();
		}
	
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
        	this.initTracker();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
