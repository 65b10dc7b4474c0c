/*
 * Each test gets a new process and a booted device: newProcess clears the app's static singletons
 * and Context fields, then boot wipes storage and sets the ANDROID_ID, phone and signature before
 * the Application is created. After each test, settle waits until no app code runs and the
 * AsyncTask queue has drained. The tests check what the Application's start-up leaves (keys and
 * tables), that a second start fills a missing user key, and Crypto's round trip.
 */
package com.wellevel.mpost;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths.PrefKey;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.view.IntroActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The app starts from its manifest and launcher; Crypto works as the app uses it. Also the README's start command. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

	@Before
	public void bootDevice() throws Exception {
		// Must run before boot(): boot's getApplication() creates the Application under
		// LazyApplication, and clearing statics afterwards would drop the singletons that the new
		// Application just built.
		AppHarness.newProcess();
		AppHarness.boot();
	}

	/** The first screen's splash task (the force-version check) ends before the next test wipes the device and boots. */
	@After
	public void settle() throws Exception {
		AppHarness.settle();
	}

	@Test
	public void appStartsAndIntroShowsFirstScreen() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MPostApplication);
		PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(40, store.getAuthKey().length());
		String seed = SystemUtil.getAndroidId(RuntimeEnvironment.getApplication());
		// The seed is the ANDROID_ID that boot() stored, so the stored user key must equal
		// Crypto's key derived from that seed.
		assertEquals(Crypto.getInstance(RuntimeEnvironment.getApplication()).generateAppKeyBySeed(seed), store.getUserKey());
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// Counts only the four named tables in sqlite_master, so the query returns 4 when all
		// exist and, for example, 3 when one is missing.
		try (Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE name IN ('TB_CONTENTS','TB_BRAND','TB_ALIME_MESSAGE_TEXT','receipt')", null)) {
			c.moveToFirst();
			assertEquals(4, c.getInt(0));
		}

		// Started before launch so that the stub on port 443 is up when IntroActivity's splash
		// task makes its check; the @After settle waits for that task to end.
		AppHarness.server();
		Activity first = AppHarness.launch();
		assertTrue(first instanceof IntroActivity);
		System.out.println("First screen: " + first.getClass().getName());
		System.out.println("Visible texts: " + AppHarness.visibleTexts(first));
		System.out.println("Screenshot: " + AppHarness.screenshot(first, "first-screen").getAbsolutePath());
	}

	@Test
	public void launchAfterOneThatStoppedBeforeTheUserKeyStoresIt() {
		MPostApplication app = (MPostApplication) RuntimeEnvironment.getApplication();
		// the auth key is stored, the user key not yet, when the first launch ends
		app.getSharedPreferences("application_prefs", Context.MODE_PRIVATE).edit().remove(PrefKey.UserKey.toString()).commit();
		// Running onCreate a second time acts as the next launch; the assertion shows that it
		// derives and stores the missing user key.
		app.onCreate();
		String seed = SystemUtil.getAndroidId(app);
		assertEquals(Crypto.getInstance(app).generateAppKeyBySeed(seed), PreferenceStore.getInstance(app).getUserKey());
	}

	@Test
	public void cryptoRoundTripAndWrongKey() {
		Crypto crypto = Crypto.getInstance(RuntimeEnvironment.getApplication());
		String key = crypto.generateAppKeyBySeed("first device");
		String cipher = crypto.encryptByKey("hello 123", key);
		assertEquals("hello 123", crypto.decryptByKey(cipher, key));
		String wrong = crypto.decryptByKey(cipher, crypto.generateAppKeyBySeed("other device"));
		assertNotEquals("hello 123", wrong);
		// Decrypting with the wrong key returns a string of digits rather than throwing, so
		// callers must not treat a non-exception result as success.
		assertTrue(wrong.matches("\\d+"));
	}
}
