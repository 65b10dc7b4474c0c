package com.wellevel.mpost;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellevel.mpost.view.IntroActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user and the platform would: launcher start, next screens, waiting, screenshots. */
public final class AppHarness {
	private static StubServer server;

	private AppHarness() {
	}

	/** The replacement server on port 443, once per test JVM. */
	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			server = StubServer.start(443, new File("target/server.p12"));
		}
		return server;
	}

	/**
	 * A fresh device, then the app's process starts (the Application from the manifest). Test classes use
	 * {@code @LazyApplication(ON)} so that the device's ANDROID_ID is set before the Application runs.
	 */
	public static MPostApplication boot() {
		wipeDeviceStorage();
		Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5f2a9c0e71d4b386");
		MPostApplication app = (MPostApplication) RuntimeEnvironment.getApplication();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setLine1Number(PHONE);
		phone.setDeviceId("356938035643809");
		// An installed app is signed; this test certificate is not the maker's (AppIntegrity notices).
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("30820122300d06092a864886f70d01010105000382010f00")};
		return app;
	}

	/** The device's phone number (a device has one; the app reads it through TelephonyManager). */
	public static final String PHONE = "01012345678";

	/** The app writes under this absolute path, as on a device: start each test from a clean one. */
	public static void wipeDeviceStorage() {
		delete(new File("/data/data/com.wellevel.mpost"));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** Starts the launcher activity of the manifest, as the home screen does. */
	public static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Opens the screen the given one started last, or null. A screen that finished itself is destroyed first, as the
	 * platform does once the next one shows (see destroyFinished()).
	 */
	public static Activity followNext(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (from.isFinishing()) {
			destroyFinished();
		}
		return next == null || next.getComponent() == null ? null : start(next);
	}

	/** Runs the main looper and lets background work finish until the condition holds. */
	public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Advances the main looper's clock, running delayed posts (splash delays and the like). */
	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Launcher to MainActivity on a fresh device with the server up: phone permission granted, terms agreed by the page's
	 * JS call, "later" on the login screen; returns once the main screen's start-up work has ended (its badge task's result
	 * closes the shared database, which the screens the user opens next use on their threads).
	 */
	public static Activity startToMain() throws Exception {
		server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Activity intro = afterSplash(launch());
		WebView terms = intro.findViewById(R.id.intro_terms_webview);
		((IntroActivity.JavascriptInterface) shadowOf(terms).getJavascriptInterface("android")).agreeTermsAndPrivacy("20240101", "20240101120000", true);
		Activity login = followNext(intro);
		login.findViewById(R.id.regist_later_button).performClick();
		Activity again = afterSplash(followNext(login));
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null, 30000);
		Activity main = followNext(again);
		quiesce();
		return main;
	}

	/** Lets IntroActivity's splash task (force-version check) and its 3 s delay run; returns the activity. */
	public static Activity afterSplash(Activity intro) throws Exception {
		WebView terms = intro.findViewById(R.id.intro_terms_webview);
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		waitFor(() -> {
			advance(3000);
			return intro.isFinishing() || terms.getVisibility() == View.GONE || shadowOf(terms).getLastLoadedUrl() != null
					|| ShadowDialog.getLatestDialog() != before;
		}, 30000);
		return intro;
	}

	/** The parameters the platform hands JobService.onStartJob for a job id (their constructor is hidden). */
	public static android.app.job.JobParameters jobParameters(int jobId) throws Exception {
		for (java.lang.reflect.Constructor<?> c : android.app.job.JobParameters.class.getDeclaredConstructors()) {
			Class<?>[] types = c.getParameterTypes();
			if (types.length < 3 || types[0] == android.os.Parcel.class) {
				continue;
			}
			Object[] args = new Object[types.length];
			boolean idSet = false;
			for (int i = 0; i < types.length; i++) {
				if (types[i] == int.class) {
					args[i] = idSet ? 0 : jobId;
					idSet = true;
				} else if (types[i] == boolean.class) {
					args[i] = false;
				} else if (types[i] == android.os.PersistableBundle.class) {
					args[i] = new android.os.PersistableBundle();
				}
			}
			c.setAccessible(true);
			return (android.app.job.JobParameters) c.newInstance(args);
		}
		throw new AssertionError("no JobParameters constructor");
	}

	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/**
	 * Destroys the activities that have finished, as the platform does: a finished IntroActivity otherwise keeps its
	 * badge receiver, which reruns its migration and start of MainActivity on every later badge broadcast.
	 */
	public static void destroyFinished() {
		androidx.test.runner.lifecycle.ActivityLifecycleMonitor monitor = androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance();
		for (androidx.test.runner.lifecycle.Stage stage : new androidx.test.runner.lifecycle.Stage[] {androidx.test.runner.lifecycle.Stage.CREATED,
				androidx.test.runner.lifecycle.Stage.STARTED, androidx.test.runner.lifecycle.Stage.RESUMED, androidx.test.runner.lifecycle.Stage.PAUSED,
				androidx.test.runner.lifecycle.Stage.STOPPED}) {
			for (Activity a : new ArrayList<>(monitor.getActivitiesInStage(stage))) {
				if (a.isFinishing()) {
					androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
				}
			}
		}
	}

	/**
	 * Waits (up to 30 s) until no thread runs the app's code and the AsyncTask queue is empty: call it
	 * after a test, since work still running would recreate singletons with the ended test's Context
	 * after the next test's newProcess().
	 */
	public static void settle() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			java.util.concurrent.CountDownLatch queued = new java.util.concurrent.CountDownLatch(1);
			android.os.AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
			queued.await(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (!appCodeRunning()) {
				Thread.sleep(50); // a thread that starts the next one and ends shows no app code for a moment: look twice
				if (!appCodeRunning()) {
					return;
				}
			}
			Thread.sleep(100);
		}
	}

	/** settle(), until the main looper has nothing left to run too: a known point to read or drain the started screens. */
	public static void quiesce() throws Exception {
		waitFor(() -> {
			settle();
			return shadowOf(Looper.getMainLooper()).isIdle();
		}, 60000);
	}

	private static boolean appCodeRunning() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : e.getKey() == Thread.currentThread() ? new StackTraceElement[0] : e.getValue()) {
				if (f.getClassName().startsWith("com.wellevel.mpost.") && !f.getClassName().endsWith("Test")) {
					return true;
				}
			}
		}
		return false;
	}

	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * A new app process: Robolectric keeps the app's classes (and their statics) between the tests of a
	 * class, so singletons would still hold the last test's Application, closed database or open key.
	 * Clears every static non-final field of the app's and stand-ins' classes that holds a singleton of
	 * its own class or a Context. Call before boot() (which creates the Application).
	 */
	public static void newProcess() throws Exception {
		com.wellevel.mpost.bugfix.AppIntegrity.tampered = false; // a plain static flag, not a singleton
		List<String> names = new ArrayList<>();
		for (String root : new String[] {"com/wellevel/mpost", "com/google/firebase"}) {
			listClasses(new File("target/classes"), new File("target/classes/" + root), names);
		}
		for (String name : names) {
			Class<?> c;
			try {
				c = Class.forName(name, false, AppHarness.class.getClassLoader());
			} catch (Throwable e) {
				continue;
			}
			try {
				for (java.lang.reflect.Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m)
							&& (f.getType() == c || Context.class.isAssignableFrom(f.getType()))) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			} catch (Throwable e) {
				// a class that cannot initialise here holds nothing to clear
			}
		}
	}

	private static void listClasses(File base, File dir, List<String> out) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				listClasses(base, f, out);
			} else if (f.getName().endsWith(".class")) {
				String rel = base.toURI().relativize(f.toURI()).getPath();
				out.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
			}
		}
	}
}
