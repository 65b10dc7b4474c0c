/*
 * Static Android helpers that download a bitmap, launch link, email, SMS and app-settings screens,
 * move, clear and delete files, unpack a bundled zip asset, and read device and network state. No
 * instance state is kept; the only field is the log tag, and checkSystemTime reads the static
 * DataUtil fields firstRun, lastUrl and lastResponse. clearDirectory and extractAssetZip both rely
 * on deleteRecursively, and getPhoneNumber passes the raw line number through formatPhoneNumber.
 * Most intent launchers swallow ActivityNotFoundException, so a missing handler does nothing.
 */
package com.wellevel.mpost.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.control.network.ServerRequests;
import com.wellevel.mpost.request.NetUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 일반적으로 사용하는 기능 클래스.
 */
public class SystemUtil {
	/**
	 * Log tag shared by the file and directory helpers when writing through Logger.
	 */
	private static String TAG = "MPost : SystemUtil";

	/**
	 * Returns null when the URL is malformed, the connection or read fails, or BitmapFactory
	 * cannot decode the data; no exception reaches the caller.
	 */
	public static Bitmap downloadBitmap(String url) {
		URL imageUrl = null;
		Bitmap bitmap = null;
		BufferedInputStream bis = null;
		URLConnection conn = null;
		int bufferSize = 0;
		try {
			imageUrl = new URL(url);
			conn = imageUrl.openConnection();
			conn.connect();
			// getContentLength gives -1 when the length is unknown, and BufferedInputStream
			// rejects a size of 0 or less; the catch below then turns that into a null result.
			bufferSize = conn.getContentLength();
			bis = new BufferedInputStream(conn.getInputStream(), bufferSize);
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
		} catch (Exception e) {
		}
		return bitmap;
	}

	public static void showOpenLinkDialog(final Context context, final String url) {
		String[] splitUrl = url.split("\\?");
		final String param = splitUrl[0];
		String msg = "바로 연결 하시겠습니까?";
		if (splitUrl.length > 1) {
			if ("SH".equals(splitUrl[1])) {
				msg = "신한 카드 고객센터로 연결 하시겠습니까?";
			}
		}
		// The dialog is shown only for a non-empty url.
		if (!DataUtil.isEmpty(url)) {
			DialogHelper dialog = new DialogHelper(context);
			dialog.setContentText(msg);
			// On confirm, the text before '?' is opened with ACTION_VIEW; if no app can handle it,
			// the exception is ignored.
			dialog.setConfirmButton("", new ResultCallback() {
				@Override
				public void onResult(String result) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param));
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				}
			});
			// The cancel callback is a no-op.
			dialog.setCancelButton("", new ResultCallback() {
				@Override
				public void onResult(String result) {

				}
			});
			dialog.show();
		}
	}

	/**
	 * 디렉토리를 비운다. 디렉토리 & 파일 모두 삭제하고 디렉토리만 새로 생성한다.
	 * 
	 * @param directory
	 *            - 비울 디렉토리
	 */
	public static void clearDirectory(File directory) {
		Logger.log(TAG, "deleteOnlyResources");
		// The directory itself is deleted and then recreated, so it ends up empty but present as
		// long as mkdirs succeeds.
		deleteRecursively(directory);
		directory.mkdirs();
	}

	/**
	 * @param Source
	 * @param destination 
	 */
	public static void moveFile(File Source, File destination) {
		boolean success;

		// destination is always treated as a directory and is created along with any missing
		// parents.
		if (!destination.exists()) {
			destination.mkdirs();
		}
		if (Source.exists() && !Source.isDirectory()) {
			// renameTo reports failure by returning false rather than throwing; the result is only
			// logged, and the caller learns nothing.
			success = Source.renameTo(new File(destination, Source.getName()));
			Logger.logErrorIfDebug(TAG, ((success) ? "File moved : Success : " : "File moved : Error :") + Source.getName());
		} else {
			Logger.logErrorIfDebug(TAG, "File does not exist: " + Source.getAbsolutePath());
		}
	}

	/**
	 * 네트워크 사용 가능 여부를 반환한다.
	 * 
	 * @param context
	 * @return - 사용 가능 여부
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null context gives false.
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				int type = info.getType();
				// Only mobile, Wi-Fi and WiMAX connections count; any other connected type also
				// falls through to false.
				switch (type) {
				case ConnectivityManager.TYPE_MOBILE:
					return true;
				case ConnectivityManager.TYPE_WIFI:
					return true;
				case ConnectivityManager.TYPE_WIMAX:
					return true;
				}
			}
		}
		return false;
	}

	public static boolean extractAssetZip(Context context, String filename, String destPath) {
		InputStream inStream = null;

		// This fixed terms directory must exist or be creatable before anything else happens; if
		// mkdirs fails, the method returns false without touching destPath.
		File termsDir = new File("/data/data/com.wellevel.mpost/files/terms");
		boolean isDirectoryCreated = termsDir.exists();
		if (!isDirectoryCreated) {
			isDirectoryCreated = termsDir.mkdirs();
			if (!isDirectoryCreated) {
				return false;
			}
		}

		// The asset is first copied to destPath/temp.zip (for destPath "/x/out" that is
		// "/x/out/temp.zip"), then extracted into destPath, then deleted; success becomes true
		// only when writeStream reports true and no IOException occurs.
		String zipFilename = String.format("%s/%s", destPath, "temp.zip");
		AssetManager assetManager = context.getAssets();
		boolean success = false;

		try {
			inStream = assetManager.open(filename);
			if (NetUtil.writeStream(inStream, zipFilename)) {
				ZipExtractor zipExtractor = new ZipExtractor(context);
				zipExtractor.extract(zipFilename, destPath);
				deleteRecursively(new File(zipFilename));
				success = true;
			}
		} catch (IOException e) {

		} finally {
			// The asset stream is closed in every case; a close failure is ignored.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {

				}
			}
		}
		return success;
	}

	/**
	 * 휴대폰 번호를 반환한다.
	 * 
	 * @param context
	 * @return 휴대폰 번호
	 */
	public static String getPhoneNumber(Context context) {
		String phoneNumber = "";
		TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// getLine1Number can be null, and reading it can throw SecurityException without the
			// phone permission; both end up in the catch, and the method returns "".
			phoneNumber = formatPhoneNumber(context, phoneManager.getLine1Number());
		} catch (Exception e) {
		}
		return phoneNumber;
	}

	/**
	 * The bytes use the platform default charset, and Base64.DEFAULT wraps long output and ends it
	 * with a newline.
	 */
	public static String encodeBase64(String strOrg) {
		// base64로 인코딩하는 부분
		return Base64.encodeToString(strOrg.getBytes(), Base64.DEFAULT);
	}

	/**
	 * email 전송 intent 를 실행한다.
	 * 
	 * @param context
	 * @param email
	 *            - 이메일주소
	 */
	public static void sendEmail(Context context, String email) {
		if (!DataUtil.isEmpty(email)) {
			// A plain-text ACTION_SEND with the address in EXTRA_EMAIL and an empty subject; it is
			// started directly, without a chooser.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			try {
				context.startActivity(emailIntent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	/**
	 * 파일, 디렉토리를 삭제한다.
	 * 
	 * @param file
	 * @return 성공여부
	 */
	public static boolean deleteRecursively(File file) {
		// Children are deleted first because File.delete fails on a non-empty directory; the
		// return value reflects only the delete of the top-level file.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File childFile : files) {
				Logger.log(TAG, "delete file : " + childFile.getAbsolutePath());
				deleteRecursively(childFile);
			}
		}
		Logger.log(TAG, "delete file : " + file.getAbsolutePath());
		return file.delete();
	}

	/**
	 * 디바이스 ID를 반환한다.
	 * 
	 * @param context
	 * @return 디바이스 ID
	 */
	public static String getAndroidId(Context context) {
		// Returns the Settings.Secure.ANDROID_ID value for this device.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

	}

	/**
	 * message application 실행 intent 를 실행한다.
	 * 
	 * @param context
	 * @param phoneNumber
	 *            - "123-4567"
	 */
	public static void openMessageApp(Context context, String phoneNumber) {
		// Empty numbers are ignored; a missing SMS handler is swallowed.
		if (!DataUtil.isEmpty(phoneNumber)) {
			Uri uri = Uri.parse(phoneNumber);
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
			sendIntent.setType("vnd.android-dir/mms-sms");
			try {
				context.startActivity(sendIntent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	/**
	 * 휴대폰 번호 포맷을 현재 기기의 국가코드의 맞춰서 변환
	 * 
	 * @param context
	 * @param phoneNumber
	 *            - 기기에서 가져온 변환 전 시스템상의 전화번호
	 * @return 변환된 전화번호
	 */
	public static String formatPhoneNumber(Context context, String phoneNumber) {
		// Keeps the last 10 characters, or 9 in one case. For the "kr" code, "+821012345678" keeps
		// "1012345678", which starts with '1', giving "01012345678"; "+82212345678" has last ten
		// "8212345678", so it keeps nine and gives "0212345678"; "01012345678" without '+' gives
		// "01012345678". For other codes, input shorter than 10 characters makes substring throw.
		String formedPhoneNumber = phoneNumber;
		int length = phoneNumber.length();
		int startIndex = length - 10;

		if ("kr".equals(PreferenceStore.getInstance(context).getCountryCode())) {
			if (phoneNumber.contains("+")) {
				if ("1".equals(formedPhoneNumber.substring(startIndex, length).subSequence(0, 1))) {
					formedPhoneNumber = "0" + formedPhoneNumber.substring(startIndex, length);
				} else {
					startIndex = length - 9;
					formedPhoneNumber = "0" + formedPhoneNumber.substring(startIndex, length);
				}
			} else {
				// Without '+', numbers of 10 characters or fewer are returned unchanged.
				if (startIndex > 0) {
					formedPhoneNumber = "0" + formedPhoneNumber.substring(startIndex, length);
				}
			}
		} else {
			formedPhoneNumber = formedPhoneNumber.substring(startIndex, length);
		}
		return formedPhoneNumber;
	}

	/**
	 * 스크린 크기를 반환한다.
	 * 
	 * @param context
	 * @return 스크린 크기 배열
	 */
	@SuppressWarnings("deprecation")
	public static int[] getScreenSize(Context context) {
		// Returns {width, height} of the default display, read through the deprecated Display
		// getters.
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int[] size = new int[2];
		size[0] = display.getWidth();
		size[1] = display.getHeight();

		return size;
	}

	public static boolean isUpdateAvailable(Context context) {
		boolean result = false;

		try {
			// Versions are compared as integers once the dots are removed; for example, "2.0.1"
			// becomes 201 and "2.1.0" becomes 210, so the result is true. Any parse or fetch
			// failure gives false.
			int currentVersion = Integer.parseInt(CommonGlobal.getAppVersionName(context).replace(".", ""));

			String fetchedVersion = ServerRequests.fetchForceVersion(context);
			int futureVersion = Integer
					.parseInt(fetchedVersion.replace(".", ""));

			if (futureVersion > currentVersion) {
				result = true;
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Returns true on first run or when DataUtil.lastUrl and DataUtil.lastResponse
	 * are not populated with full timestamps; otherwise false.
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean checkSystemTime(Context context) {
		// 14 is the length of a yyyyMMddHHmmss string. The parses below can only throw into the
		// empty catch, so this branch always returns false.
		if (!DataUtil.firstRun && DataUtil.lastUrl.length() >= 14 && DataUtil.lastResponse.length() >= 14) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			String currentTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(calendar.getTime());

			try {
				Long.parseLong(DataUtil.lastUrl);
				Long.parseLong(DataUtil.lastResponse);

				Long.parseLong(currentTime);

			} catch (Exception e) {
			}

			return false;
		}
		return true;
	}

	/**
	 * 다이어로그 팝업 없이 앱 설정 화면으로 바로 이동
	 * @param context
	 */
	public static void openAppSettings(Context context) {
		// Opens this package's app-details settings page through a "package:<name>" URI; unlike
		// the other launchers, it does not catch ActivityNotFoundException.
		Intent i = new Intent();          
		Uri u = Uri.parse("package:" + context.getPackageName());

		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.setData(u);
		context.startActivity(i);
	}
}
