/*
 * Runs the process-wide startup for the app. After MultiDex is installed in attachBaseContext,
 * onCreate starts a background lookup of the advertising ID and opens the database. It then writes
 * the production flag and app id into two preference stores and initializes webview cookie sync.
 * If either the stored auth key or user key is empty, it runs the first-launch tasks in order:
 * create data directories, generate and save the auth key (exiting the process on failure), then
 * derive the user key from the Android ID. It ends by creating the shared analytics tracker.
 */
package com.wellevel.mpost;

import android.content.Context;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.webkit.CookieSyncManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.wellevel.mpost.alime.prefs.AlimePrefs;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.device.DeviceRegistrar;
import com.wellevel.mpost.prefs.RegisterPrefs;

import java.io.File;

public class MPostApplication extends MultiDexApplication {

	/**
	 * Shared analytics tracker, stays null until the end of onCreate; initTracker assigns it at
	 * most once.
	 */
	public static Tracker tracker;

	/**
	 * Synchronized with a null check, so a repeated call keeps the first tracker instead of
	 * replacing it.
	 */
	private synchronized void initTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.global_tracker);
			tracker.enableAdvertisingIdCollection(true);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed here, before onCreate, so classes in secondary dex files can be loaded during
		// startup.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The ID lookup is a blocking call, so it runs on a background thread and finishes at some
		// point after onCreate has returned. DeviceRegistrar.advertisingId becomes an empty string
		// when the user limits ad tracking, the ID otherwise, and "error" on any exception.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient
							.getAdvertisingIdInfo(getApplicationContext());
					DeviceRegistrar.advertisingId = adInfo
							.isLimitAdTrackingEnabled() ? "" : adInfo.getId();

				} catch (Exception exceptions) {
					DeviceRegistrar.advertisingId = "error";
				}
			}
		});

		// DB 생성
		DatabaseOpenHelper.getInstance(getBaseContext())
				.getReadableDatabase();

		// MPost 특화 정보
		RegisterPrefs registerPrefs = RegisterPrefs.getInstance(this);
		// Both preference stores get the same production flag from ResourcePaths.
		registerPrefs.setRealServer(ResourcePaths.productionMode);
		registerPrefs.setAppIdImp("com.wellevel.mpost");

		// Alime 특화 정보
		AlimePrefs alimePrefs = AlimePrefs.getInstance(this);
		alimePrefs.setRealServer(ResourcePaths.productionMode);

		// webview 초기화
		CookieSyncManager.createInstance(this);
		
		PreferenceStore store = PreferenceStore.getInstance(this);
		Crypto.getInstance(getBaseContext());
		
		// Acts as a first-launch check: the tasks run when either key is empty. For example, an
		// auth key that is saved alongside an empty user key runs all three tasks again,
		// regenerating the auth key as well.
		if (DataUtil.isEmpty(store.getAuthKey())||DataUtil.isEmpty(store.getUserKey())) {
			runStartupTasks();
		}

        	// Comes last, so it is never reached when ensureAppKeyValid ends the process.
        	initTracker();
	}


	/**
	 * mkdirs creates missing parents, so the banner call also creates advertise, which makes the
	 * next call a no-op. The single mkdir calls for logo and temp rely on files having been
	 * created by the earlier calls. All return values are ignored.
	 */
	private void createDataDirectories() {
		new File("/data/data/com.wellevel.mpost/files/contents/common").mkdirs();
		new File("/data/data/com.wellevel.mpost/files/advertise/banner").mkdirs();
		new File("/data/data/com.wellevel.mpost/files/advertise").mkdirs();
		new File("/data/data/com.wellevel.mpost/files/logo").mkdir();
		new File("/data/data/com.wellevel.mpost/files/temp").mkdir();
	}
	
	/**
	 * A key that cannot be generated or saved terminates the process with System.exit(0).
	 */
	private void ensureAppKeyValid() {
		if (!isAppKeyValid()) {
			System.exit(0);
		}
	}

	/**
	 * Returns true only when generateAppKey returns a non-null key and setAuthKey reports success.
	 */
	private boolean isAppKeyValid() {
		String authKey = Crypto.getInstance(this).generateAppKey();
		if (authKey == null) {
			return false;
		}
		return PreferenceStore.getInstance(this).setAuthKey(authKey);
	}

	/**
	 * The Android ID is the seed. A null result stores nothing, so the user key stays empty and
	 * the check in onCreate runs the startup tasks again on the next launch.
	 */
	private void storeSeedAppKey() {
		String generatedSeed = SystemUtil.getAndroidId(getBaseContext());
		String generatedUserKey = Crypto.getInstance(getBaseContext())
		.generateAppKeyBySeed(generatedSeed);

		if (generatedUserKey != null) {
			PreferenceStore.getInstance(this).setUserKey(generatedUserKey);
		}
	}
	
	/**
	 * The order matters: directories first, then the auth key, which may exit, then the user key.
	 */
	private void runStartupTasks() {
		createDataDirectories();
		ensureAppKeyValid();
		storeSeedAppKey();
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
