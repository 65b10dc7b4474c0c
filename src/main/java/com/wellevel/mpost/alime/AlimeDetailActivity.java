/*
 * Shows the detail of one stored push message in a WebView, either by rendering a locally cached
 * HTML template filled with the message's values (mode "102") or by opening the message's content
 * URL (mode "103"). onCreate and onNewIntent read the intent extras, look the message up in
 * MessageStore by send sequence number and server context, set up the WebView and branch on the
 * mode. For templates, the code checks that the template folder and each referenced image exist on
 * disk and starts SyncTask downloads for what is missing. It then resumes when downloadReceiver
 * gets the matching broadcast, and pushes the values into the loaded page through javascript:
 * calls. Leaving the screen sets a result code from two static flags and may relaunch the list
 * screen.
 */
package com.wellevel.mpost.alime;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.badge.PushMessage;
import com.wellevel.mpost.alime.e.sync.SyncTask;
import com.wellevel.mpost.alime.storage.CommonUtil;
import com.wellevel.mpost.bugfix.SecureUrls;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;
import com.wellevel.mpost.db.BadgeCounter;
import com.wellevel.mpost.view.common.Barcode2DActivity;
import com.wellevel.mpost.view.common.BarcodeActivity;
import com.wellevel.mpost.view.widget.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Alime 상세 Activity **/
public class AlimeDetailActivity extends Activity {

	/**
	 * Key of the message, used together with serverContext for every MessageStore lookup and
	 * SyncTask download in this class.
	 */
	private String sendSeqno = "";

	/**
	 * Defaults to "imp" in loadIntentData when the extra is missing.
	 */
	private String serverContext = "";

	/**
	 * Display mode from the intent; openByCode acts only on "102" (local template) and "103"
	 * (remote URL), and an empty or missing value ends loading with the receive-fail dialog.
	 */
	private String setMode = "";

	private String clientComSeqno = "";

	private String brandName = "";

	private String phoneSubCategory = "";

	/**
	 * Root folder of cached templates; it is filled only in the "102" branch of openByCode, and
	 * each template path is built under it as category/templateId/templateVersion.
	 */
	private String storageDir = "";

	/**
	 * Written by saveNoImagePlaceholder directly under the template root, which is three folders
	 * above each template's index.html, so pages reach it as "../../../NoImage.png".
	 */
	private final String noImageName = "NoImage.png";

	private TextView titleText;

	private Button leftButton;

	private WebView detailWebView;

	private LinearLayout footerLayout;

	/**
	 * Shared between the download start points and every place that hides it; it is set back to
	 * null after dismissal so the next download shows a fresh dialog instead of reusing a
	 * dismissed one.
	 */
	private LoadingDialog loadingDialog = null;

	/**
	 * Static, so callers can request it before this screen finishes; finishWithResult turns it
	 * into result code 99 and clears it.
	 */
	private static boolean listRefreshNeeded;

	/**
	 * Static like listRefreshNeeded; finishWithResult turns it into result code 98 and clears it.
	 */
	private static boolean detailRefreshNeeded;

	/**
	 * Set only on a later load whose PHONE_SUB_CATEGORY differs from the one already held;
	 * finishWithResult then relaunches the list screen for the new category.
	 */
	private boolean categoryChanged = false;

	/**
	 * Guards registerDownloadReceiver, which is called from onCreate, onNewIntent and onResume, so
	 * the receiver is registered once per resume cycle.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Template data of the message loaded in mode "102"; the download receiver resumes work with
	 * it after each SyncTask broadcast.
	 */
	private PushMessage currentAlime;
	/**
	 * Detail of the message read by loadIntentData; its content URL, unread flag and receive flag
	 * are read after loading.
	 */
	PushMessage alimeData;

	public static void setListRefreshNeeded(boolean refreshNeeded) {
		AlimeDetailActivity.listRefreshNeeded = refreshNeeded;
	}

	public static void setDetailRefreshNeeded(boolean refreshNeeded) {
		AlimeDetailActivity.detailRefreshNeeded = refreshNeeded;
	}

	/**
	 * 다운로드 리시버
	 */
	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		// Resumes the template flow after a SyncTask download: a finished template download moves
		// on to the image check, and a finished image download goes straight to rendering.
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if (action.equals(SyncTask.SyncType.downloadTemplate.name())) {
				int resultCode = intent.getExtras().getInt("RESULT_CODE");
				String resultValue = intent.getExtras().getString("RESULT_VALUE");

				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					loadingDialog = null;
				}

				// Success needs both RESULT_CODE 0 and RESULT_VALUE "Y"; any other pair shows the
				// template-fail dialog, whose button closes the screen.
				if (resultCode == 0 && resultValue.equals("Y")) {
					checkImagesAndShow(currentAlime);
				} else {
					showTemplateFailDialog();
				}
			}

			if (action.equals(SyncTask.SyncType.downloadTemplateImage.name())) {
				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					loadingDialog = null;
				}

				// Rendering goes ahead whatever the image download returned; images still missing
				// are swapped for NoImage.png in onPageFinished.
				loadTemplateWebView(currentAlime);
			}
		}
	};


	/**
	 * 템플릿 유무 확인
	 */
	private void checkTemplateFile(PushMessage dataObject) {
		String category = dataObject.getCategory();
		String templateName = dataObject.getTemplateId();
		String templateVersion = dataObject.getTemplateVersion();
		// Template presence is judged by the version folder alone, for example
		// <root>/category/templateId/version; a new version number means a new folder and so a
		// fresh download.
		File templateFile = new File(storageDir, File.separator + category + File.separator + templateName + File.separator + templateVersion);

		// 새로운 버전
		if (!templateFile.exists()) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
				loadingDialog.show();
			}

			// Download runs in the background; the flow resumes in downloadReceiver when the
			// downloadTemplate broadcast arrives.
			SyncTask.createDownloadTemplateTask(this, sendSeqno, serverContext, category, templateName, templateVersion);
		} else {
			checkImagesAndShow(dataObject);
		}
	}


	/**
	 * 확인 스킴에 따라 분기
	 *
	 * @param code 확인코드 (웹뷰인지 링크인지)
	 */
	@SuppressWarnings("deprecation")
	private void openByCode(String code) {
		// Mode "102" reads the template record and checks the files on disk before rendering;
		// storageDir must be set here first because every path built later uses it.
		if (code.equals("102")) {
			detailWebView.setVisibility(View.VISIBLE);
			storageDir = CommonUtil.getTemplateDir(this);
			currentAlime = new PushMessage();
			currentAlime = MessageStore.getMessageTemplate(this, sendSeqno, serverContext);
			// 템플릿 파일 및 이미지 파일확인
			checkTemplateFile(currentAlime);
		} else if (code.equals("103")) {
			detailWebView.setVisibility(View.VISIBLE);
			// Mode "103" loads the stored content URL, trimmed and upgraded to https by
			// SecureUrls, in place of a local template.
			String url = alimeData.getContentUrl().trim();
			detailWebView.loadUrl(SecureUrls.upgradeToHttps(url));
			detailWebView.setWebViewClient(new SchemeWebViewClient(this) {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// After each page finishes, the user numbers for this client company and the
					// phone number are handed to the page's setuserNo function.
					String clientComSeqno = getIntent().getStringExtra("clientComSeqno");
					JSONObject userNoObg = new JSONObject();
					userNoObg = DataUtil.buildUserNoJson(AlimeDetailActivity.this, clientComSeqno);

					try {
						String phoneNumber = SystemUtil.getPhoneNumber(AlimeDetailActivity.this);
						String userNoList = "";
						// Reads keys userNo1 to userNoN, where N is the object's key count, and
						// joins them with ":"; the last pass strips the trailing colon, so
						// {userNo1:"A", userNo2:"B"} gives "A:B". With no keys the loop is skipped
						// and "" is sent. A missing key throws JSONException, which is caught, and
						// setuserNo is then not called.
						for (int i = 0; userNoObg.length() > i; i++) {
							userNoList += userNoObg.getString("userNo" + (i + 1));
							userNoList += ":";
							if (userNoObg.length() - 1 == i) {
								userNoList = userNoList.substring(0, userNoList.length() - 1);
							}
						}
						detailWebView.loadUrl("javascript:setuserNo(" + toJsString(userNoList) + ", " + toJsString(phoneNumber) + ");");

					} catch (JSONException e) {
					}
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
		}
	}

	private static String toJsString(String value) {
		return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025").replace("+", "\\u002b");
	}

	/**
	 * Same folder layout as checkTemplateFile with the file name added under the version folder.
	 */
	private boolean templateFileExists(String category, String templateName, String templateVersion, String fileName) {
		File templateFile = new File(storageDir, File.separator + category + File.separator + templateName + File.separator + templateVersion + File.separator + fileName);
		return templateFile.exists();
	}

	/**
	 * Decides whether the template can be shown now or its images must be downloaded first; each
	 * non-empty image field must name a file inside the template's version folder.
	 */
	private void checkImagesAndShow(PushMessage objPushMessage) {
		boolean allImageExists = false;

		try {
			boolean imagesFound = true;
			if (objPushMessage.getMmsImg1() != null && !objPushMessage.getMmsImg1().equals("")) {
				// Drops the first two characters of the stored value before checking, so a value
				// such as "./a.png" is looked up as "a.png".
				String mmsImg = objPushMessage.getMmsImg1().substring(2);
				if (!templateFileExists(objPushMessage.getCategory(), objPushMessage.getTemplateId(), objPushMessage.getTemplateVersion(), mmsImg)) {
					imagesFound = false;
				}
			}
			if (objPushMessage.getMmsImg2() != null && !objPushMessage.getMmsImg2().equals("")) {
				String mmsImg = objPushMessage.getMmsImg2().substring(2);
				if (!templateFileExists(objPushMessage.getCategory(), objPushMessage.getTemplateId(), objPushMessage.getTemplateVersion(), mmsImg)) {
					imagesFound = false;
				}
			}
			if (objPushMessage.getMmsImg3() != null && !objPushMessage.getMmsImg3().equals("")) {
				String mmsImg = objPushMessage.getMmsImg3().substring(2);
				if (!templateFileExists(objPushMessage.getCategory(), objPushMessage.getTemplateId(), objPushMessage.getTemplateVersion(), mmsImg)) {
					imagesFound = false;
				}
			}
			if (objPushMessage.getMmsBarImg() != null && !objPushMessage.getMmsBarImg().equals("")) {
				String mmsBarImg = objPushMessage.getMmsBarImg().substring(2);
				if (!templateFileExists(objPushMessage.getCategory(), objPushMessage.getTemplateId(), objPushMessage.getTemplateVersion(), mmsBarImg)) {
					imagesFound = false;
				}
			}
			// Only reached when every check ran without throwing; a short value or null field
			// throws, allImageExists stays false, and images are downloaded again.
			allImageExists = imagesFound;

		} catch (Exception e) {
			// 이미지를 찾기위한 rawData부분이 없으면 예외처리
			// 예외 시 이미지가 없는 것으로 처리함
		}

		if (allImageExists) {
			loadTemplateWebView(objPushMessage);
		} else {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
				loadingDialog.show();
			}

			PushMessage objMessage = MessageStore.getMessageDetail(this, sendSeqno, serverContext);
			// Download uses the category from the stored message detail, with template id and
			// version from the template record; the flow resumes in downloadReceiver on the
			// downloadTemplateImage broadcast.
			SyncTask.createDownloadTemplateImageTask(this, sendSeqno, serverContext, objMessage.getCategory(), objPushMessage.getTemplateId(), objPushMessage.getTemplateVersion());
		}
	}

	/**
	 * Writes the placeholder image used for missing template images, only when it is not on disk
	 * yet, creating the template root if needed.
	 */
	private void saveNoImagePlaceholder() {
		String noImagePath = CommonUtil.getTemplateDir(this) + File.separator + noImageName;
		File file = new File(noImagePath);
		if (!file.exists()) {
			File dir = new File(CommonUtil.getTemplateDir(this));
			if (dir.exists() || dir.mkdirs()) {
				// get image
				Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.happy_point_btn_del);
				// save image
				FileOutputStream out = null;

				try {
					out = new FileOutputStream(noImagePath);
					// PNG is lossless, so the quality value 80 has no effect on the saved file.
					photo.compress(Bitmap.CompressFormat.PNG, 80, out);

				} catch (FileNotFoundException e) {
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
	}

	/**
	 * 웹뷰 변수 설정 및 HTML 셋팅
	 */
	private void loadTemplateWebView(PushMessage objPushMessage) {

		// Values are copied into final locals so the WebViewClient created below can use them in
		// its callbacks.
		String category = objPushMessage.getCategory();
		String templateName = objPushMessage.getTemplateId();
		String templateVersion = objPushMessage.getTemplateVersion();

		final String mapX = objPushMessage.getMapX();
		final String mapY = objPushMessage.getMapY();
		final String dataValue1 = objPushMessage.getDataValue1();
		final String dataValue2 = objPushMessage.getDataValue2();
		final String dataValue3 = objPushMessage.getDataValue3();
		final String dataValue4 = objPushMessage.getDataValue4();
		final String dataValue5 = objPushMessage.getDataValue5();
		final String dataValue6 = objPushMessage.getDataValue6();
		final String dataValue7 = objPushMessage.getDataValue7();
		final String dataValue8 = objPushMessage.getDataValue8();
		final String dataValue9 = objPushMessage.getDataValue9();
		final String dataValue10 = objPushMessage.getDataValue10();
		final String dataValue11 = objPushMessage.getDataValue11();
		final String dataValue12 = objPushMessage.getDataValue12();
		final String dataValue13 = objPushMessage.getDataValue13();
		final String dataValue14 = objPushMessage.getDataValue14();
		final String dataValue15 = objPushMessage.getDataValue15();
		final String dataValue16 = objPushMessage.getDataValue16();
		final String dataValue17 = objPushMessage.getDataValue17();
		final String dataValue18 = objPushMessage.getDataValue18();
		final String dataValue19 = objPushMessage.getDataValue19();
		final String dataValue20 = objPushMessage.getDataValue20();
		final String mmsImg1 = objPushMessage.getMmsImg1();
		final String mmsImg2 = objPushMessage.getMmsImg2();
		final String mmsImg3 = objPushMessage.getMmsImg3();
		final String mmsBarImg = objPushMessage.getMmsBarImg();

		// Each template is opened from its own version folder through its index.html.
		detailWebView.loadUrl("file://" + storageDir + File.separator + category + File.separator + templateName + File.separator + templateVersion + "/index.html");
		detailWebView.setWebViewClient(new SchemeWebViewClient(this) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// Older error callback: hides any loading dialog and replaces the page with the
			// no-internet page.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					loadingDialog = null;
				}
				showNoInternetPage(view);
			}

			@TargetApi(23)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Newer error callback ignores failures of sub-resources such as images and reacts
				// only to the main page.
				if(!request.isForMainFrame()) return;
				showNoInternetPage(view);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				String originalUrl = url;
				// Matching is done on the https-upgraded URL, while the fallback at the end passes
				// the unchanged URL to the parent client.
				url = SecureUrls.upgradeToHttps(url);

				// Phone and mail links open in another app; with no app to handle them the
				// exception is dropped and the WebView still does not navigate.
				if (url.startsWith("tel:") || url.startsWith("mailto:")) {
					Uri uri = Uri.parse(url);
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (ActivityNotFoundException e) {
					}
					return true;
				} else if (url.startsWith("sms:")) {
					// SMS links are sent only when some app can take ACTION_SENDTO; either way the
					// WebView stays on the page.
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					if (smsIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(smsIntent);
					}
					return true;
				} else if (url.contains("mpost://JSBridgeMPostCmd/Page=")) {
					// 로컬 URL 호출
					String html = url.replace("mpost://JSBridgeMPostCmd/Page=", "");

					try {
						detailWebView.loadUrl("file://" + storageDir + File.separator + category + File.separator + templateName + File.separator + templateVersion + File.separator + html);
						return true;
					} catch (Exception e) {
						return false;
					}

				} else if (url.contains("mpost://JSBridgeMPostCmd/alrimFirstPage")) {// 최초호출
																						// URL
					try {
						// Jumps to a fixed page bundled in the app's assets, not the cached
						// template.
						detailWebView.loadUrl("file:///android_asset/alime/50000/alrim_01.html");
						return true;
					} catch (Exception e) {
						return false;
					}

				} else if (url.contains("mpost://JSBridgeMPostCmd/barcodeImg")) {
					try{
						// Opens a barcode screen from the message's barcode type and code; an
						// empty type or code, a type not listed below, or any exception shows the
						// barcode error dialog, and the link is consumed in every case.
						String barcodeType = objPushMessage.getBarcodeType();
						String barcodeCode = objPushMessage.getBarcodeCode();
						if (!barcodeType.equals("") && !barcodeCode.equals("")) {
							
							// 2D types go to Barcode2DActivity with a TYPE code: QRCode maps to
							// "0", DataMatrix to "DATAMETRIX" and PDF417 stays "PDF417".
							if(barcodeType.equals("DataMatrix") || barcodeType.equals("PDF417") || barcodeType.equals("QRCode")) {
								
								String type2D = "";
								if(barcodeType.equals("QRCode")) {
									type2D = "0";
								} else if(barcodeType.equals("QRCode1")) {
									type2D = "1";
								} else if(barcodeType.equals("QRCode2")) {
									type2D = "2";
								} else if(barcodeType.equals("QRCode3")) {
									type2D = "3";
								} else if(barcodeType.equals("QRCode4")) {
									type2D = "4";
								} else if(barcodeType.equals("QRCode5")) {
									type2D = "5";
								} else if(barcodeType.equals("QRCode6")) {
									type2D = "6";
								} else if(barcodeType.equals("DataMatrix")) {
									type2D = "DATAMETRIX";
								} else if(barcodeType.equals("PDF417")) {
									type2D = "PDF417";
								}
								
								Intent bcIntent = new Intent(AlimeDetailActivity.this, Barcode2DActivity.class);
								bcIntent.putExtra("TYPE", type2D);
								bcIntent.putExtra("CODE", barcodeCode);
								startActivity(bcIntent);
								return true;
								
							} else if(barcodeType.equals("Codabar") || barcodeType.equals("Code11") || barcodeType.equals("Code25") 
									|| barcodeType.equals("Code39") || barcodeType.equals("Code93") || barcodeType.equals("Code128")  
									|| barcodeType.equals("EAN8") || barcodeType.equals("EAN13") || barcodeType.equals("EAN128") 
									|| barcodeType.equals("Identcode") || barcodeType.equals("Onecode") || barcodeType.equals("Interleaved25") 
									|| barcodeType.equals("ISBN") || barcodeType.equals("ISSN") || barcodeType.equals("ITF14") 
									|| barcodeType.equals("Leitcode") || barcodeType.equals("MSI") || barcodeType.equals("Planet") 
									|| barcodeType.equals("Postnet") || barcodeType.equals("RM4SCC") || barcodeType.equals("UPCA") 
									|| barcodeType.equals("UPCE") ) {

								// 1D types go to BarcodeActivity; Code25, Interleaved25 and Code39
								// are renamed to CODE25, INT2OF5 and CODE39, and every other
								// listed type is passed as received.
								if(barcodeType.equals("Code25")) {
									barcodeType = "CODE25";
								} else if(barcodeType.equals("Interleaved25")) {
									barcodeType = "INT2OF5";
								} else if(barcodeType.equals("Code39")) {
									barcodeType = "CODE39";
								}
								
								Intent bcIntent = new Intent(AlimeDetailActivity.this, BarcodeActivity.class);
								bcIntent.putExtra("TYPE_01", barcodeType);
								bcIntent.putExtra("CODE_01", barcodeCode);
								startActivity(bcIntent);
								return true;
							}
						}
						showBarcodeErrorDialog();
					} catch (Exception e) {
						showBarcodeErrorDialog();
					}
					return true;

				} else {
					// Every other link is left to SchemeWebViewClient.
					return super.shouldOverrideUrlLoading(view, originalUrl);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				detailWebView.loadUrl("javascript:setDatavalue1(" + toJsString(dataValue1) + ");");
				detailWebView.loadUrl("javascript:setDatavalue2(" + toJsString(dataValue2) + ");");
				detailWebView.loadUrl("javascript:setDatavalue3(" + toJsString(dataValue3) + ");");
				detailWebView.loadUrl("javascript:setDatavalue4(" + toJsString(dataValue4) + ");");
				detailWebView.loadUrl("javascript:setDatavalue5(" + toJsString(dataValue5) + ");");

				detailWebView.loadUrl("javascript:setDatavalue6(" + toJsString(dataValue6) + ");");
				detailWebView.loadUrl("javascript:setDatavalue7(" + toJsString(dataValue7) + ");");
				detailWebView.loadUrl("javascript:setDatavalue8(" + toJsString(dataValue8) + ");");
				detailWebView.loadUrl("javascript:setDatavalue9(" + toJsString(dataValue9) + ");");
				detailWebView.loadUrl("javascript:setDatavalue10(" + toJsString(dataValue10) + ");");

				detailWebView.loadUrl("javascript:setDatavalue11(" + toJsString(dataValue11) + ");");
				detailWebView.loadUrl("javascript:setDatavalue12(" + toJsString(dataValue12) + ");");
				detailWebView.loadUrl("javascript:setDatavalue13(" + toJsString(dataValue13) + ");");
				detailWebView.loadUrl("javascript:setDatavalue14(" + toJsString(dataValue14) + ");");
				detailWebView.loadUrl("javascript:setDatavalue15(" + toJsString(dataValue15) + ");");

				detailWebView.loadUrl("javascript:setDatavalue16(" + toJsString(dataValue16) + ");");
				detailWebView.loadUrl("javascript:setDatavalue17(" + toJsString(dataValue17) + ");");
				detailWebView.loadUrl("javascript:setDatavalue18(" + toJsString(dataValue18) + ");");
				detailWebView.loadUrl("javascript:setDatavalue19(" + toJsString(dataValue19) + ");");
				detailWebView.loadUrl("javascript:setDatavalue20(" + toJsString(dataValue20) + ");");

				// A stored image name is passed to the page only when its file is in the version
				// folder; otherwise the page gets the placeholder path three folders up, which is
				// the template root.
				if (mmsImg1 != null && !mmsImg1.equals("")) {

					String mmsImg = mmsImg1.substring(2);
					if (templateFileExists(category, templateName, templateVersion, mmsImg)) {
						detailWebView.loadUrl("javascript:setMmsImg1(" + toJsString(mmsImg1) + ");");
					} else {
						detailWebView.loadUrl("javascript:setMmsImg1('" + "../../../" + noImageName + "');");
					}
				}
				if (mmsImg2 != null && !mmsImg2.equals("")) {
					String mmsImg = mmsImg2.substring(2);
					if (templateFileExists(category, templateName, templateVersion, mmsImg)) {
						detailWebView.loadUrl("javascript:setMmsImg2(" + toJsString(mmsImg2) + ");");
					} else {
						detailWebView.loadUrl("javascript:setMmsImg2('" + "../../../" + noImageName + "');");
					}
				}
				if (mmsImg3 != null && !mmsImg3.equals("")) {
					String mmsImg = mmsImg3.substring(2);
					if (templateFileExists(category, templateName, templateVersion, mmsImg)) {
						detailWebView.loadUrl("javascript:setMmsImg3(" + toJsString(mmsImg3) + ");");
					} else {
						detailWebView.loadUrl("javascript:setMmsImg3('" + "../../../" + noImageName + "');");
					}
				}
				if (mmsBarImg != null && !mmsBarImg.equals("")) {
					String mmsImg = mmsBarImg.substring(2);
					if (templateFileExists(category, templateName, templateVersion, mmsImg)) {
						detailWebView.loadUrl("javascript:setMmsBarImg(" + toJsString(mmsBarImg) + ");");
					} else {
						detailWebView.loadUrl("javascript:setMmsBarImg('" + "../../../" + noImageName + "');");
					}
				}


				// setContents is queued only after all value and image setters, so the page builds
				// its contents after receiving every value.
				detailWebView.loadUrl("javascript:setContents();");

				// The map button shows only when both coordinates are non-empty.
				if (!mapX.equals("") && !mapY.equals("")) {
					detailWebView.loadUrl("javascript:showMapBtn();");
				} else {
					detailWebView.loadUrl("javascript:hideMapBtn();");
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	/**
	 * 선택된 디바이스 알림 메시지 조회 정보 셋팅
	 */
	private boolean loadIntentData() {

		saveNoImagePlaceholder();

		if (getIntent().getExtras() != null) {
			sendSeqno = getIntent().getStringExtra("iMessageSendSeqno");
			serverContext = getIntent().getStringExtra("serverContext"); 
			setMode = getIntent().getStringExtra("setMode");
			clientComSeqno = getIntent().getStringExtra("clientComSeqno");
			brandName = getIntent().getExtras().getString("brandName");
			// The comparison uses the value held from an earlier load, so the first load never
			// marks a change; a later load with a different PHONE_SUB_CATEGORY does.
			if (phoneSubCategory != null && phoneSubCategory.length() > 0 && !phoneSubCategory.equals(getIntent().getExtras().getString("PHONE_SUB_CATEGORY"))) {
				categoryChanged = true;
			}
			phoneSubCategory = getIntent().getExtras().getString("PHONE_SUB_CATEGORY");

		}

		// Missing values fall back to category "S50" and server context "imp".
		if (phoneSubCategory == null) {
			phoneSubCategory = "S50";
		}

		if (serverContext == null) {
			serverContext = "imp";
		}

		if (sendSeqno == null || (sendSeqno != null && sendSeqno.equals(""))) {
			showReceiveFailDialog();
			return false;
		}

		if (setMode == null || (setMode != null && setMode.equals(""))) {
			showReceiveFailDialog();
			return false;
		}

		// Brand name comes from the extra, else MessageStore by client company, else a fixed
		// default label when both are missing or empty.
		if (brandName == null || (brandName != null && brandName.equals(""))) {

			if (clientComSeqno == null || (clientComSeqno != null && clientComSeqno.equals(""))) {
				brandName = "\uae30\ud0c0";
			} else {
				brandName = MessageStore.getBrandName(this, clientComSeqno);
			}

			if (brandName == null || (brandName != null && brandName.equals(""))) {
				brandName = "\uae30\ud0c0";
			}
		}

		alimeData = new PushMessage();
		alimeData = MessageStore.getMessageDetail(this, sendSeqno, serverContext);

		// Message detail must exist and carry a non-empty template name, or the screen cannot show
		// anything.
		if (alimeData == null || (alimeData != null && alimeData.getTemplateName() == null) || (alimeData != null && alimeData.getTemplateName().equals(""))) {
			showReceiveFailDialog();
			return false;
		}

		// Views are initialised only after validation, so detailWebView is null on every failure
		// path above.
		initViews();
		openByCode(setMode);
		return true;
	}

	/**
	 * Its button leaves through finishWithResult, so result codes and list relaunch still apply
	 * after a failed load.
	 */
	private void showReceiveFailDialog() {
		DialogHelper messagePopupDialog = new DialogHelper(this);
		messagePopupDialog.setContentText(R.string.alime_receive_fail);
		messagePopupDialog.setConfirmButton(R.string.alime_close, new ResultCallback() {
			@Override
			public void onResult(String result) {
				finishWithResult();
			}
		});
		messagePopupDialog.show();
	}

	/**
	 * 화면 layout 변수 설정
	 */
	private void initViews() {

		titleText = (TextView) findViewById(R.id.txt_top_title);
		leftButton = (Button) findViewById(R.id.btn_top_left);
		detailWebView = (WebView) findViewById(R.id.alime_detail_alimeWeb_detail);
		footerLayout = (LinearLayout) findViewById(R.id.alime_footer);

		// 타이틀명 셋팅
		titleText.setText(brandName);

		// 백버튼 클릭이벤트
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 웹셋 설정
		detailWebView.getSettings().setJavaScriptEnabled(true);
		detailWebView.getSettings().setLoadWithOverviewMode(true);
		detailWebView.setWebChromeClient(new JsDialogChromeClient());
		detailWebView.setHorizontalScrollBarEnabled(false);
		detailWebView.setVerticalScrollBarEnabled(true);
		// Cache is cleared and disabled so each load reads the current files, including a template
		// version just downloaded.
		detailWebView.clearCache(true);
		detailWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 자바스크립트 인터페이스 설정
		detailWebView.addJavascriptInterface(new CommonJavascriptInterface(this, detailWebView), "android");
	}

	/**
	 * Sets the result for the calling screen: 99 when the list needs a refresh and 98 when the
	 * detail does; if both flags are set, 98 wins because the later setResult call replaces the
	 * earlier one. Both flags are cleared once read.
	 */
	private void finishWithResult() {

		if (listRefreshNeeded) {
			setResult(99);
			setListRefreshNeeded(false);
		}
		if (detailRefreshNeeded) {
			setResult(98);
			setDetailRefreshNeeded(false);
		}

		// List screen is started again, clearing activities above it, when no list instance is
		// recorded or the category changed.
		if (AlimeListActivity.currentActivity == null || categoryChanged) {
			Intent intent = new Intent(this, AlimeListActivity.class);
			intent.putExtra("clientComSeqno", clientComSeqno);
			intent.putExtra("PHONE_SUB_CATEGORY", phoneSubCategory);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerDownloadReceiver();
		setContentView(R.layout.alime_detail);
		if (loadIntentData()) {
			// Unread flag "N" marks the message opened in MessageStore, updates the launcher badge
			// count and sets result 99 so the list refreshes.
			if (alimeData.getUnreadFlag().equals("N")) { // 단말내 미열람 상태인 메시지인 경우 열람처리
				MessageStore.markOpenedAndRemove(this, sendSeqno, serverContext);
				BadgeCounter badgeUtil = new BadgeCounter(this);
				badgeUtil.sendBadgeCount();
				setResult(99);
			}
			// Empty receive flag adds the message to MessageStore, and a true return starts an app
			// sync task.
			if (alimeData.getReceiveFlag().equals("")) { 
				if (MessageStore.addUnreadEntry(this, sendSeqno, serverContext)) { // 단말내 미열람 데이터 외 정보 수정
					SyncTask.createSyncAppDateTask(getApplicationContext(), "", "");
				}
			}
		}
	}

	/**
	 * onCreate 이후 액티비티가 이미 실행 중이라면 호출되는 콜백메소드
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		registerDownloadReceiver();
		// setIntent must come before loadIntentData, which reads its extras from getIntent().
		setIntent(intent);
		if (loadIntentData()) {
			if (alimeData.getUnreadFlag().equals("N")) { // 단말내 미열람 상태인 메시지인 경우 열람처리
				MessageStore.markOpenedAndRemove(this, sendSeqno, serverContext);			
				BadgeCounter badgeUtil = new BadgeCounter(this);
				badgeUtil.sendBadgeCount();
				setResult(99);
			}
			if (alimeData.getReceiveFlag().equals("")) {
				if (MessageStore.addUnreadEntry(this, sendSeqno, serverContext)) { // 단말내 미열람 데이터 외 정보 수정
					SyncTask.createSyncAppDateTask(getApplicationContext(), "", "");
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Unregisters in onPause and registers again in onResume, so broadcasts sent while the
		// screen is paused are not handled here.
		super.onPause();
		unregisterDownloadReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerDownloadReceiver();
	}

	/**
	 * Activity 가 사용될 때 리시버 등록
	 */
	private void registerDownloadReceiver() {
		// Skips when already registered; without this check onResume right after onCreate would
		// register a second time.
		if (receiverRegistered) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter();

		// for download
		intentFilter.addCategory(getPackageName());
		intentFilter.addAction(SyncTask.SyncType.downloadTemplate.name());
		intentFilter.addAction(SyncTask.SyncType.downloadTemplateImage.name());

		registerReceiver(downloadReceiver, intentFilter);
		receiverRegistered = true;
	}

	/**
	 * Activity 가 일시정지될 때 리시버 등록 해제
	 */
	private void unregisterDownloadReceiver() {
		// Clears the flag so the next onResume registers the receiver again.
		unregisterReceiver(downloadReceiver);
		receiverRegistered = false;
	}
	/**
	 * Template 받기 실패시 팝업
	 */
	public void showTemplateFailDialog() {
		DialogHelper messagePopupDialog = new DialogHelper(this);
		messagePopupDialog.setContentText(R.string.alime_template_fail);
		messagePopupDialog.setConfirmButton(R.string.alime_popup_yes, new ResultCallback() {
			@Override
			public void onResult(String result) {
				finish();
			}
		});
		messagePopupDialog.show();
	}
	/**
	 * 바코드 값 에러 팝업
	 */
	public void showBarcodeErrorDialog() {
		DialogHelper messagePopupDialog = new DialogHelper(this);
		messagePopupDialog.setContentText(R.string.ticket_barcode_error);
		messagePopupDialog.setConfirmButton("", new ResultCallback() {
			@Override
			public void onResult(String result) {
			}
		});
		messagePopupDialog.show();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Reports screen start and stop to Google Analytics in step with the activity lifecycle.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
