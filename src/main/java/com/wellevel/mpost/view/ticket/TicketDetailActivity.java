/*
 * Shows one stored ticket message, either as a downloaded local HTML template or as a remote link
 * page, with lock and delete controls beneath it. onCreate and onNewIntent read the intent, load
 * the message from MessageStore and pick the mode. Template mode checks that the template folder
 * and its images exist on disk; if they don't, it starts SyncTask downloads and resumes in
 * templateReceiver when the broadcast arrives. renderTicket then loads index.html and, once the
 * page finishes, pushes the message's values and image paths into it through javascript: calls.
 * The static ticketLocked and ticketDeleted flags decide the result code set on exit.
 */
package com.wellevel.mpost.view.ticket;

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
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.bugfix.SecureUrls;
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.badge.PushMessage;
import com.wellevel.mpost.alime.e.sync.SyncTask;
import com.wellevel.mpost.alime.storage.CommonUtil;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;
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

@Deprecated
public class TicketDetailActivity extends Activity {

	// 틱켓 id
	private String imessageSeqno = "";

	/**
	 * Server context passed to every MessageStore and SyncTask call; readIntentExtras replaces a
	 * null value with "imp".
	 */
	private String serverContext = "";

	// 틱켓 구분
	private String setMode = "";

	//공통 영역 seq
	private String clientComSeqno = "";

	//브랜드/기기명
	private String brandName = "";

	// 전체 레이아웃
	private LinearLayout lockLayout;
	private LinearLayout deleteLayout;

	//  TOP 타이틀, 좌측 버튼
	private TextView titleView;
	private Button leftButton;

	// 웹뷰 영역
	private WebView ticketWebView;

	// 각 요소 별 텍스트
	private TextView lockTextView;
	private TextView deleteTextView;

	//템플릿 영역
	private String templateDir = "";
	/**
	 * Template record read in template mode; templateReceiver renders or re-checks it after a
	 * download finishes, so it must be set before any download is started.
	 */
	private PushMessage pendingTicket;
	/**
	 * Fallback image written to the root of the template directory by saveNoImage and referenced
	 * by pages through a relative path.
	 */
	private final String noImageName = "NoImage.png";

	/**
	 * Static, so the flag is shared by every instance and can be set from outside through
	 * setTicketLocked; finishWithResult reads it and clears it.
	 */
	private static boolean ticketLocked = false;
	private static boolean ticketDeleted = false;

	/**
	 * At most one loading dialog is shown at a time; the field is reset to null after dismissal so
	 * the next download can create a new one.
	 */
	private LoadingDialog loadingDialog = null;

	/**
	 * Prevents a second registration, since onCreate, onNewIntent and onResume all try to
	 * register.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Detail record whose status drives the lock and delete controls; "L" means locked here and
	 * "O" is set on unlock.
	 */
	PushMessage ticket;

	/**
	 *  화면 뷰 초기화
	 */
	private void initViews() {

		titleView = (TextView) findViewById(R.id.txt_top_title);
		leftButton = (Button) findViewById(R.id.btn_top_left);

		//각 요소 별 웹뷰
		ticketWebView = (WebView) findViewById(R.id.ticket_detail_ticketWeb_detail);

		//하단 영역 간편 버튼(락/삭제)
		lockLayout = (LinearLayout) findViewById(R.id.ticket_detail_lock_layout);

		// The touch listener only changes the pressed look: it highlights on press and on release
		// falls back to the state that matches the ticket status.
		lockLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == MotionEvent.ACTION_DOWN){

					setLockState(true);
				}


				if(event.getAction() == MotionEvent.ACTION_UP){

					if(ticket.getStatus().equals("L")){
						setLockState(true);
					}else{
						setLockState(false);
					}

				}

				// Returning false leaves the event unconsumed, so the click listener set in
				// bindLockClick still fires.
				return false;
			}
		});

		deleteLayout = (LinearLayout) findViewById(R.id.ticket_detail_delete_layout);

		deleteLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == MotionEvent.ACTION_DOWN){

					// A locked ticket cannot be deleted, so pressing the delete area on a locked
					// ticket shows no pressed highlight.
					if(ticket.getStatus().equals("L")){
						setDeleteState(false);
					}else{
						setDeleteState(true);
					}

				}

				if(event.getAction() == MotionEvent.ACTION_UP){

					setDeleteState(false);

				}

				return false;
			}
		});

		lockTextView = (TextView) findViewById(R.id.ticket_detail_lock_txt);
		deleteTextView = (TextView) findViewById(R.id.ticket_detail_delete_txt);

		// Sets the starting look of the lock control from the stored status; it needs
		// lockTextView, so this runs only after that lookup.
		if(ticket.getStatus().equals("L")){
			setLockState(true);
		}else{
			setLockState(false);
		}

		bindLockClick();

		// 화면 타이틀
		titleView.setText(brandName);

		leftButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});

		// The delete click is bound only for unlocked tickets; showLockConfirm and
		// showUnlockConfirm remove it and bind it again later.
		if(!ticket.getStatus().equals("L")){

			deleteLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					showDeleteConfirm();
				}
			});
		}

		ticketWebView.getSettings().setJavaScriptEnabled(true);
		ticketWebView.getSettings().setLoadWithOverviewMode(true);
		ticketWebView.setWebChromeClient(new JsDialogChromeClient());
		// Cache is cleared and disabled so each visit reloads the template files from disk and
		// picks up newly downloaded versions.
		ticketWebView.clearCache(true);
		ticketWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		ticketWebView.setHorizontalScrollBarEnabled(false); //Set horizontal scrollbar hidden
		ticketWebView.setVerticalScrollBarEnabled(true); //Set vertical scrollbar visible
		// Exposes CommonJavascriptInterface to page scripts as "android"; link mode removes it
		// again before loading a remote URL.
		ticketWebView.addJavascriptInterface(new CommonJavascriptInterface(this, ticketWebView), "android");


	}



	/**
	 * Returns false after showing the fail dialog when the id, the mode or the stored message is
	 * missing; on true, the views are built and content loading has begun. The NoImage file is
	 * written first so template pages can fall back to it.
	 */
	private boolean readIntentExtras() {

		saveNoImage();

		if (getIntent().getExtras() != null) {
			// 티켓 id
			imessageSeqno = getIntent().getStringExtra("iMessageSendSeqno");

		// 서버 컨텍스트
			serverContext = getIntent().getStringExtra("serverContext");

			// 티켓 구분
			setMode = getIntent().getStringExtra("setMode");

			
			//공통영역 SEQ
			clientComSeqno = getIntent().getStringExtra("clientComSeqno");
			
			
			brandName = getIntent().getExtras().getString("brandName");
		}

		// Without an id nothing can be looked up, so the screen offers only the close dialog.
		if (imessageSeqno == null || imessageSeqno.equals("")) {
			showReceiveFailDialog();
			return false;
		}

		if (serverContext == null) {
			serverContext = "imp";
		}

		//틱켓 구분이 null 이나 ""일때 수신 실패 팝업
		if (setMode == null || setMode.equals("")) {
			showReceiveFailDialog();
			return false;
		}


		//화면 뷰 타이틀
		if(brandName == null || brandName.equals("")){

			// The title falls back to the brand stored for the common seq, and to "기타" when
			// neither the extras nor the store supply one.
			if(clientComSeqno == null || clientComSeqno.equals("")){
				brandName ="기타";
			}else{
				brandName = MessageStore.getBrandName(this, clientComSeqno);
			}

			if(brandName == null || brandName.equals("")){
				brandName = "기타";
			}

		}

		ticket = new PushMessage();
		ticket = MessageStore.getMessageDetail(this, imessageSeqno, serverContext);

		// A record with no message id counts as not received, and the method stops before
		// initViews, which would read the record's status.
		if(ticket == null || ticket.getMessageId() == null || ticket.getMessageId().equals("")){
			showReceiveFailDialog();
			return false;
		}
		// initViews must run after ticket is loaded, because its listeners and initial lock look
		// read ticket.getStatus().
		initViews();

		loadByType(setMode);

		return true;
	}

	/**
	 * Confirming the dialog leaves through finishWithResult, so any pending lock or delete result
	 * is still reported.
	 */
	private void showReceiveFailDialog() {
		DialogHelper alertDialog = new DialogHelper(this);
		alertDialog.setContentText(R.string.ticket_receive_fail);
		alertDialog.setConfirmButton(R.string.ticket_close, new ResultCallback() {
			@Override
			public void onResult(String result) {
				finishWithResult();
			}
		});
		alertDialog.show();
	}


	/**
	 * 웹뷰 사용
	 * @param setMode
	 */
	private void loadByType(String setMode) {

		// Mode "102" renders a local template; "103" loads the message's link URL; any other mode
		// leaves the web view empty.
		if (setMode.equals("102")) {
			ticketWebView.setVisibility(View.VISIBLE);

			templateDir = CommonUtil.getTemplateDir(this);



			pendingTicket = new PushMessage();

			// The template record is kept in pendingTicket so the download receiver can continue
			// with it after ensureTemplate starts a download.
			pendingTicket = MessageStore.getMessageTemplate(this, imessageSeqno, serverContext);

			ensureTemplate(pendingTicket);

		} else if (setMode.equals("103")) {
			ticketWebView.setVisibility(View.VISIBLE);
			String url = this.ticket.getLinkUrl().trim();
			// The "android" bridge is removed so the remote page loaded here cannot call
			// CommonJavascriptInterface.
			ticketWebView.removeJavascriptInterface("android");
			ticketWebView.loadUrl(url);
			ticketWebView.setWebViewClient(new SchemeWebViewClient(this)  {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// The base client passes links through upgradeToHttps and loads the upgraded URL itself.
					return super.shouldOverrideUrlLoading(view, url);
				}

			});


		}
	}

	/**
	 * The template is expected at templateDir/category/versionId/fileName. If that folder is
	 * missing, the method starts a download and returns; templateReceiver then calls
	 * prepareTemplate once the download succeeds. Otherwise the image check runs right away.
	 */
	private void ensureTemplate(PushMessage pendingTicket) {

		String tmplId = pendingTicket.getCategory();
		String tmplVerId = pendingTicket.getTemplateVerId();
		String fileName = pendingTicket.getTemplateFileName();

		File dir = new File(templateDir, File.separator + tmplId + File.separator + tmplVerId + File.separator + fileName);
		
		if (!dir.exists()) {
			// When a dialog is already open from an earlier step it is reused rather than stacked.
			if (this.loadingDialog == null) {
				this.loadingDialog = new LoadingDialog(this);
				this.loadingDialog.show();
			}
			SyncTask.createDownloadTemplateTask(this, imessageSeqno, serverContext, tmplId, tmplVerId, fileName);
			return;
		}

		prepareTemplate(pendingTicket);
	}

	/**
	 * Checks for a file inside the unpacked template folder. For example, category C, version 2,
	 * file F and path img/a.png give templateDir/C/2/F/img/a.png.
	 */
	private boolean templateFileExists(String tmplId, String tmplVerId, String fileName, String path) {
		File imageDir = new File(templateDir, File.separator  + tmplId + File.separator + tmplVerId + File.separator + fileName + File.separator + path);
		return imageDir.exists();
	}

	/**
	 * Decides whether every image the message references is already on disk. If so, it renders; if
	 * not, it starts an image download, which templateReceiver follows with renderTicket.
	 */
	private void prepareTemplate(PushMessage messagePDU) {
		boolean isExists = false;

		try {

			String path = "";
			// every image referenced by the message has to be present
			boolean allFound = true;
			if (messagePDU.getMmsImg1() != null && !messagePDU.getMmsImg1().equals("")) {
				// The first two characters of the stored reference are dropped before the disk
				// check. A reference shorter than two characters throws, and the catch leaves
				// isExists false, so the image download is started.
				path = messagePDU.getMmsImg1().substring(2);

				allFound = templateFileExists(messagePDU.getCategory(), messagePDU.getTemplateVerId(), messagePDU.getTemplateFileName(), path);

			}
			if (messagePDU.getMmsImg2() != null && !messagePDU.getMmsImg2().equals("")) {
				path = messagePDU.getMmsImg2().substring(2);

				if (!templateFileExists(messagePDU.getCategory(), messagePDU.getTemplateVerId(), messagePDU.getTemplateFileName(), path)) {
					allFound = false;
				}
			}
			if (messagePDU.getMmsImg3() != null && !messagePDU.getMmsImg3().equals("")) {
				path = messagePDU.getMmsImg3().substring(2);

				if (!templateFileExists(messagePDU.getCategory(), messagePDU.getTemplateVerId(), messagePDU.getTemplateFileName(), path)) {
					allFound = false;
				}
			}
			// The bar image decides the result. If the bar image is set but missing, isExists
			// stays false even when images 1 to 3 exist; if no bar image is set, the result is
			// just allFound.
			if (messagePDU.getMmsBarImg() != null && !messagePDU.getMmsBarImg().equals("")) {
				path = messagePDU.getMmsBarImg().substring(2);
				if (templateFileExists(messagePDU.getCategory(), messagePDU.getTemplateVerId(), messagePDU.getTemplateFileName(), path)) {
					isExists = allFound;
				}
			} else {
				isExists = allFound;
			}
		}catch (Exception ex) {
			// treated as missing images
		}

		if (!isExists) {
			if (this.loadingDialog == null) {
				this.loadingDialog = new LoadingDialog(this);
				this.loadingDialog.show();
			}

			PushMessage pduMessage = MessageStore.getMessageDetail(this, imessageSeqno, serverContext);

			// The category comes from a fresh detail lookup, while the version and file name come
			// from the template record.
			SyncTask.createDownloadTemplateImageTask(TicketDetailActivity.this, imessageSeqno, serverContext, pduMessage.getCategory(), messagePDU.getTemplateVerId(), messagePDU.getTemplateFileName());


		} else {
			renderTicket(messagePDU);

		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		if (value == null) {
			return "null";
		}
		return value.replace("%", "%25").replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Loads the template's index.html and installs a client that routes special links and, when
	 * the page finishes, fills it through its set functions. The locals are captured here because
	 * the client's callbacks run later.
	 */
	private void renderTicket(PushMessage ticket) {
		final String templateId = ticket.getCategory();

		final String templateVerId = ticket.getTemplateVerId();

		final String fileName = ticket.getTemplateFileName();

		String mapX = ticket.getMapX();
		String mapY = ticket.getMapY();

		String datavalue1 = ticket.getDataValue1();
		String datavalue2 = ticket.getDataValue2();
		String datavalue3 = ticket.getDataValue3();
		String datavalue4 = ticket.getDataValue4();
		String datavalue5 = ticket.getDataValue5();
		String datavalue6 = ticket.getDataValue6();
		String datavalue7 = ticket.getDataValue7();
		String datavalue8 = ticket.getDataValue8();
		String datavalue9 = ticket.getDataValue9();
		String datavalue10 = ticket.getDataValue10();
		String datavalue11 = ticket.getDataValue11();

		String datavalue12 = ticket.getDataValue12();

		String datavalue13 = ticket.getDataValue13();
		String datavalue14 = ticket.getDataValue14();
		String datavalue15 = ticket.getDataValue15();
		String datavalue16 = ticket.getDataValue16();
		String datavalue17 = ticket.getDataValue17();
		String datavalue18 = ticket.getDataValue18();
		String datavalue19 = ticket.getDataValue19();
		String datavalue20 = ticket.getDataValue20();

		String mms_img1= ticket.getMmsImg1();

		String mms_img2 = ticket.getMmsImg2();

		String mms_img3 = ticket.getMmsImg3();

		final String mms_bar_img = ticket.getMmsBarImg();


		ticketWebView.loadUrl("file://" + templateDir + File.separator + templateId
				+ File.separator + templateVerId + File.separator + fileName + "/index.html");

		ticketWebView.setWebViewClient(new SchemeWebViewClient(this)  {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// On a load error the loading dialog is closed before the offline page is shown, so it
			// cannot stay over the error page.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				if (TicketDetailActivity.this.loadingDialog != null) {
					if (TicketDetailActivity.this.loadingDialog.isShowing()) {
						TicketDetailActivity.this.loadingDialog.dismiss();
					}
					TicketDetailActivity.this.loadingDialog = null;
				}

				SchemeWebViewClient.showNoInternetPage(view);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String originalUrl = url;
				// The upgraded URL is used only for the scheme checks below; the fallback branch
				// hands the unchanged URL to the base client.
				url = SecureUrls.upgradeToHttps(url);

				if (url.startsWith("tel:") || url.startsWith("mailto:")) {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

					try {
						// If no app handles the intent, the exception is swallowed, and the link
						// is still reported as handled, so the web view never tries to load it.
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}

					return true;
				} else if (url.startsWith("sms:")) {

					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));

					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
					}

					return true;
				} else if(url.contains("mpost://JSBridgeMPostCmd/Page=" + "")){

					// The text after "Page=" is treated as a path inside the same template folder;
					// for example, Page=detail.html loads templateDir/id/ver/file/detail.html.
					String newUrl = url.replace("mpost://JSBridgeMPostCmd/Page=", "");

					try {

						ticketWebView.loadUrl("file://" + templateDir + File.separator + templateId
								+ File.separator + templateVerId + File.separator + fileName + File.separator +newUrl);
						return true;

					}catch (Exception ex) {

						return false;
					}

				}else if (url.contains("mpost://JSBridgeMPostCmd/barcodeImg")) {

					try {
						String type = ticket.getBarcodeType();
						String typeCode = ticket.getBarcodeCode();

						// A null type or code throws at this point, and the catch below shows the
						// same error dialog as an empty one.
						if(type.equals("") || typeCode.equals("")){
							showBarcodeErrorDialog();
							return true;
						}

						if(	type.equals("DataMatrix") || type.equals("PDF417") || type.equals("QRCode")){

							String reqType="";
							// QRCode maps to "0", DataMatrix to "DATAMETRIX" and PDF417 to
							// "PDF417", which Barcode2DActivity receives as TYPE.
							if(	type.equals("QRCode")){
								reqType = "0";
							}else if(type.equals("QRCode1")){
								reqType = "1";
							}else if(type.equals("QRCode2")){
								reqType = "2";
							}else if(type.equals("QRCode3")){
								reqType = "3";
							}else if(type.equals("QRCode4")){
								reqType = "4";
							}else if(type.equals("QRCode5")){
								reqType = "5";
							}else if(type.equals("QRCode6")){
								reqType = "6";
							}else if(type.equals("DataMatrix")){
								reqType = "DATAMETRIX";
							}else if(type.equals("PDF417")){
								reqType = "PDF417";
							}

							Intent intent = new Intent(TicketDetailActivity.this, Barcode2DActivity.class);
							intent.putExtra("TYPE", reqType);
							intent.putExtra("CODE", typeCode);
							startActivity(intent);

						}else if(type.equals("Codabar") || type.equals("Code11") || type.equals("Code25") || type.equals("Code39") || type.equals("Code93") ||type.equals("Code128") ||type.equals("EAN8") ||type.equals("EAN13") ||type.equals("EAN128") ||type.equals("Identcode") ||type.equals("Onecode") ||type.equals("Interleaved25") ||type.equals("ISBN") ||type.equals("ISSN") ||type.equals("ITF14") ||type.equals("Leitcode") ||type.equals("MSI") ||type.equals("Planet") ||type.equals("Postnet") ||type.equals("RM4SCC") ||type.equals("UPCA") ||type.equals("UPCE") ){

							// Three names are rewritten to the form BarcodeActivity expects; every
							// other listed linear type is passed through unchanged.
							if(type.equals("Code25")){
								type = "CODE25";
							}else if(type.equals("Interleaved25")){
								type = "INT2OF5";
							}else if(type.equals("Code39")){
								type = "CODE39";
							}

							Intent intent = new Intent(TicketDetailActivity.this, BarcodeActivity.class);
							intent.putExtra("TYPE_01", type);
							intent.putExtra("CODE_01", typeCode);
							startActivity(intent);
						}else{
							showBarcodeErrorDialog();
						}
					}catch (Exception e) {
						showBarcodeErrorDialog();
					}
					// Every barcode request is consumed, whether it opened a barcode screen or
					// showed the error dialog.
					return true;
				} else {

					return super.shouldOverrideUrlLoading(view, originalUrl);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The page's set functions are called in order: the 20 data values, then the four
				// images, then setContents, then the map button. setContents comes after the
				// values, so they are presumably all set when it runs.
				ticketWebView.loadUrl("javascript:setDatavalue1('" + escapeJs(datavalue1) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue2('" + escapeJs(datavalue2) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue3('" + escapeJs(datavalue3) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue4('" + escapeJs(datavalue4) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue5('" + escapeJs(datavalue5) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue6('" + escapeJs(datavalue6) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue7('" + escapeJs(datavalue7) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue8('" + escapeJs(datavalue8) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue9('" + escapeJs(datavalue9) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue10('" + escapeJs(datavalue10) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue11('" + escapeJs(datavalue11) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue12('" + escapeJs(datavalue12) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue13('" + escapeJs(datavalue13) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue14('" + escapeJs(datavalue14) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue15('" + escapeJs(datavalue15) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue16('" + escapeJs(datavalue16) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue17('" + escapeJs(datavalue17) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue18('" + escapeJs(datavalue18) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue19('" + escapeJs(datavalue19) + "');" );
				ticketWebView.loadUrl("javascript:setDatavalue20('" + escapeJs(datavalue20) + "');" );

				if (mms_img1 != null && !mms_img1.equals("")) {
					String mms_img1_path = mms_img1.substring(2);

					if (templateFileExists(templateId, templateVerId, fileName, mms_img1_path)) {
						ticketWebView.loadUrl("javascript:setMmsImg1('" + escapeJs(mms_img1) + "');" );
					}else{
						// Passes the original reference when the file exists. Otherwise the
						// fallback is three levels up from index.html, at
						// templateDir/id/ver/file/, which lands in templateDir, where saveNoImage
						// wrote NoImage.png.
						ticketWebView.loadUrl("javascript:setMmsImg1('"+"../../../"+noImageName+"');" );
					}
				}

				if (mms_img2 != null && !mms_img2.equals("")) {
					String mms_img2_path = mms_img2.substring(2);

					if (templateFileExists(templateId, templateVerId, fileName, mms_img2_path)) {
						ticketWebView.loadUrl("javascript:setMmsImg2('" + escapeJs(mms_img2) + "');" );
					}else{
						ticketWebView.loadUrl("javascript:setMmsImg2('"+"../../../"+noImageName+"');" );
					}
				}

				if (mms_img3 != null && !mms_img3.equals("")) {
					String mms_img3_path = mms_img3.substring(2);

					if (templateFileExists(templateId, templateVerId, fileName, mms_img3_path)) {
						ticketWebView.loadUrl("javascript:setMmsImg3('" + escapeJs(mms_img3) + "');" );
					}else{
						ticketWebView.loadUrl("javascript:setMmsImg3('"+"../../../"+noImageName+"');" );
					}
				}

				if (mms_bar_img != null && !mms_bar_img.equals("")) {
					String mms_bar_img_path = mms_bar_img.substring(2);

					if (templateFileExists(templateId, templateVerId, fileName, mms_bar_img_path)) {
						ticketWebView.loadUrl("javascript:setMmsBarImg('" + escapeJs(mms_bar_img) + "');" );
					}else{
						ticketWebView.loadUrl("javascript:setMmsBarImg('"+"../../../"+noImageName+"');" );
					}
				}

				ticketWebView.loadUrl("javascript:setContents();" );



				// The map button is hidden when either coordinate is empty; a null coordinate
				// would throw here.
				if(mapX.equals("") || mapY.equals("")){

					ticketWebView.loadUrl("javascript:hideMapBtn();" );

				}else{

					ticketWebView.loadUrl("javascript:showMapBtn();" );

				}
				
			}

		});

	}

	/**
	 * 잠김/해제 버튼 제어
	 * @param lockState
	 */
	private void setLockState(boolean lockState) {

		// Changes only the look of the lock control; the stored status is changed in the confirm
		// dialogs.
		if (lockState) {
			lockLayout.setBackgroundResource(R.drawable.lock_on);
			lockTextView.setTextColor(getResources().getColor(R.color.main_bottom_btn_press));

		} else {
			lockLayout.setBackgroundResource(R.drawable.lock_off);
			lockTextView.setTextColor(getResources().getColor(R.color.main_bottom_btn_normal));

		}

	}

	private void setDeleteState(boolean deleteState) {
		if (deleteState) {
			deleteLayout.setBackgroundResource(R.drawable.tap_btn03_on);
			deleteTextView.setTextColor(getResources().getColor(R.color.main_bottom_btn_press));

		} else {
			deleteLayout.setBackgroundResource(R.drawable.tap_btn03_off);
			deleteTextView.setTextColor(getResources().getColor(R.color.main_bottom_btn_normal));

		}

	}

	/**
	 * Sets the shared flag that makes finishWithResult return 98 and then clear it.
	 */
	public static void setTicketLocked(boolean locked) {
		ticketLocked = locked;
	}

	/**
	 * Sets the shared flag that makes finishWithResult return 99 and then clear it.
	 */
	public static void setTicketDeleted(boolean deleted) {
		ticketDeleted = deleted;
	}

	/**
	 * The click decides the action from the current status, so it follows changes made by the
	 * confirm dialogs without being bound again.
	 */
	private void bindLockClick() {
		lockLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ticket.getStatus().equals("L")){
					showUnlockConfirm(imessageSeqno);
				}else{
					showLockConfirm(imessageSeqno);
				}
			}
		});
	}

	/**
	 * Flags take priority over earlier setResult calls. If both are set, 98 wins because it is set
	 * last, and both flags are cleared so the next screen starts clean.
	 */
	private void finishWithResult() {
		if (ticketDeleted) {
			setResult(99);
			setTicketDeleted(false);
		}
		if (ticketLocked) {
			setResult(98);
			setTicketLocked(false);
		}
		TicketListActivity test = null;
		test = (TicketListActivity) TicketListActivity.currentActivity;
		// When no list screen is recorded as open, one is started for the same common seq, with
		// CLEAR_TOP set before this screen finishes.
		if(test == null){
			Intent intent = new Intent(TicketDetailActivity.this, TicketListActivity.class);
			intent.putExtra("clientComSeqno", clientComSeqno);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}
		finish();
	}

	/**
	 * Resumes template mode after SyncTask work. A successful template download goes back through
	 * prepareTemplate to check images; a failed one shows the fail dialog. An image download
	 * renders the ticket whatever its outcome, with missing images falling back to NoImage in
	 * onPageFinished.
	 */
	private final BroadcastReceiver templateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(SyncTask.SyncType.downloadTemplate.name()))
			{
				// The int result code is turned into a string, so success is code 0 together with
				// value "Y".
				String code = intent.getExtras().getInt("RESULT_CODE") + "";

				String value = intent.getExtras().getString("RESULT_VALUE");

				if (TicketDetailActivity.this.loadingDialog != null) {
					if (TicketDetailActivity.this.loadingDialog.isShowing()) {
						TicketDetailActivity.this.loadingDialog.dismiss();
					}
					TicketDetailActivity.this.loadingDialog = null;
				}

				if (code.equals("0") && value.equals("Y")) {
					prepareTemplate(TicketDetailActivity.this.pendingTicket);
				} else {
					showTemplateFailDialog();

				}
			}if (action.equals(SyncTask.SyncType.downloadTemplateImage.name())) {
				if (TicketDetailActivity.this.loadingDialog != null) {
					if (TicketDetailActivity.this.loadingDialog.isShowing()) {
						TicketDetailActivity.this.loadingDialog.dismiss();
					}
					TicketDetailActivity.this.loadingDialog = null;
				}
				renderTicket(TicketDetailActivity.this.pendingTicket);
			}
		}
	};

	/**
	 * The flag makes repeat calls from onCreate, onNewIntent and onResume harmless.
	 */
	private void registerTemplateReceiver() {
		if (receiverRegistered) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addCategory(getPackageName());
		intentFilter.addAction(SyncTask.SyncType.downloadTemplate.name());
		intentFilter.addAction(SyncTask.SyncType.downloadTemplateImage.name());

		registerReceiver(templateReceiver, intentFilter);
		receiverRegistered = true;
	}

	/**
	 * Called from onPause, so broadcasts that arrive while the screen is paused are not delivered
	 * here.
	 */
	private void unregisterTemplateReceiver() {
		unregisterReceiver(templateReceiver);
		receiverRegistered = false;
	}


	/**
	 * On yes, the message entries are removed and the badge is refreshed before onBackPressed
	 * leaves through finishWithResult; "no" only closes the dialog.
	 */
	public void showDeleteConfirm() {

		DialogHelper alertDialog = new DialogHelper(this);
		alertDialog.setContentText(R.string.ticket_del_que);
		ResultCallback resultCallback1 = new ResultCallback() {
			@Override
			public void onResult(String result) {
				MessageStore.removeMessageEntries(TicketDetailActivity.this, imessageSeqno, serverContext);
				new BadgeCounter(TicketDetailActivity.this).sendBadgeCount();
				setResult(99);
				TicketDetailActivity.this.onBackPressed();
			}
		};
		ResultCallback resultCallback2 = new ResultCallback() {
			@Override
			public void onResult(String result) {

			}
		};

		alertDialog.setConfirmButton(R.string.ticket_popup_yes, resultCallback1);
		alertDialog.setCancelButton(R.string.ticket_popup_no, resultCallback2);
		alertDialog.show();
	}

	/**
	 * On yes, the message is marked locked in the store, and the delete click is removed so a
	 * locked ticket cannot be deleted. Result 99 tells the caller the list changed.
	 */
	public void showLockConfirm(final String imessageSeqno){

		DialogHelper alertDialog = new DialogHelper(this);
		alertDialog.setContentText(R.string.ticket_lockque);
		ResultCallback resultCallback1 = new ResultCallback() {
			@Override
			public void onResult(String result) {
				MessageStore.setLoadedStatus(TicketDetailActivity.this, TicketDetailActivity.this.imessageSeqno, serverContext);
				setLockState(true);
				// Only the click is removed; the delete touch listener stays and already shows no
				// highlight for status "L".
				deleteLayout.setOnClickListener(null);
				ticket.setStatus("L");
				setResult(99);
			}
		};
		ResultCallback resultCallback2 = new ResultCallback() {
			@Override
			public void onResult(String result) {

			}
		};

		alertDialog.setConfirmButton(R.string.ticket_popup_yes, resultCallback1);
		alertDialog.setCancelButton(R.string.ticket_popup_no, resultCallback2);
		alertDialog.show();
	}

	public void showTemplateFailDialog() {
		DialogHelper alertDialog = new DialogHelper(this);
		alertDialog.setContentText(R.string.ticket_template_fail);
		alertDialog.setConfirmButton(R.string.ticket_popup_yes, new ResultCallback() {
			@Override
			public void onResult(String result) {
				finishWithResult();
			}
		});
		alertDialog.show();
	}

	
	
	/**
	 * On yes, the message is marked opened in the store, the local status becomes "O" and the
	 * delete click is bound again.
	 */
	public void showUnlockConfirm(final String imessageSeqno){

		DialogHelper alertDialog = new DialogHelper(this);
		alertDialog.setContentText(R.string.ticket_lockrel);
		ResultCallback resultCallback1 = new ResultCallback() {
			@Override
			public void onResult(String result) {
				MessageStore.setOpenedStatus(TicketDetailActivity.this, TicketDetailActivity.this.imessageSeqno, serverContext);
				setLockState(false);
				ticket.setStatus("O");
				deleteLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						showDeleteConfirm();
					}
				});
				setResult(99);
			}
		};
		ResultCallback resultCallback2 = new ResultCallback() {
			@Override
			public void onResult(String result) {

			}
		};

		alertDialog.setConfirmButton(R.string.ticket_popup_yes, resultCallback1);
		alertDialog.setCancelButton(R.string.ticket_popup_no, resultCallback2);
		alertDialog.show();
	}

	public void showBarcodeErrorDialog() {
		DialogHelper alertDialog = new DialogHelper(this);
		alertDialog.setContentText(R.string.ticket_barcode_error);
		ResultCallback resultCallback1 = new ResultCallback() {
			@Override
			public void onResult(String result) {
				return;
			}
		};
		
		alertDialog.setConfirmButton(R.string.ticket_popup_yes, resultCallback1);
		alertDialog.show();
	}
	
	/**
	 * Back always goes through finishWithResult so result codes and the list fallback apply.
	 */
	@Override
	public void onBackPressed(){

		finishWithResult();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver is registered before readIntentExtras, because that call may start a
		// template download whose broadcast has to reach templateReceiver.
		registerTemplateReceiver();

		setContentView(R.layout.ticket_detail);

		if (readIntentExtras() == true) {
			// A status of "N" marks a newly received ticket: it is marked opened, the badge count
			// is refreshed and result 99 tells the list to reload.
			if(ticket.getStatus().equals("N")){
				MessageStore.markOpenedAndRemove(this, imessageSeqno, serverContext);
				new BadgeCounter(TicketDetailActivity.this).sendBadgeCount();
				setResult(99);
			}

			if (ticket.getReadDate().equals("")) {
				// An empty read date records an unread entry, and an app sync is started only when
				// addUnreadEntry returns true.
				boolean actionRequired = MessageStore.addUnreadEntry(this, imessageSeqno, serverContext);
				if (actionRequired) {
					SyncTask.createSyncAppDateTask(getApplicationContext(), "", "");
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		registerTemplateReceiver();

		// setIntent comes before readIntentExtras so that it reads the new extras instead of the
		// ones from creation.
		setIntent(intent);

		if (readIntentExtras() == true) {

			if(ticket.getStatus().equals("N")){
				MessageStore.markOpenedAndRemove(this, imessageSeqno, serverContext);
				new BadgeCounter(TicketDetailActivity.this).sendBadgeCount();
				setResult(99);
			}

			if (ticket.getReadDate().equals("")) {
				boolean actionRequired = MessageStore.addUnreadEntry(this, imessageSeqno, serverContext);
				if (actionRequired) {
					SyncTask.createSyncAppDateTask(getApplicationContext(), "", "");
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterTemplateReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerTemplateReceiver();
	}

	/**
	 * Writes the bundled drawable once as NoImage.png into the template root, creating the
	 * directory first. An existing file is kept, and write errors are ignored.
	 */
	private void saveNoImage() {
		File imageDir = new File(CommonUtil.getTemplateDir(this) + File.separator + noImageName);

		boolean isSuccess = true;

		if (!imageDir.exists()) {
			// mkdirs returns false when the directory already exists, so isDirectory keeps that
			// case counted as success.
			isSuccess = (new File(CommonUtil.getTemplateDir(this)).mkdirs()) || new File(CommonUtil.getTemplateDir(this)).isDirectory();

			if (isSuccess) {
				Bitmap btmp = BitmapFactory.decodeResource(getResources(), R.drawable.happy_point_btn_del);

				FileOutputStream out;

				try {
					out = new FileOutputStream(imageDir.toString());

					// PNG compression is lossless, so the quality value of 80 has no effect on the
					// output.
					btmp.compress(Bitmap.CompressFormat.PNG, 80, out);
					out.close();
		
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}

			}
		}
	}

	/**
	 * GA Flow
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Reports screen start and stop to Google Analytics so the screen's visits are tracked.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	/**
	 * GA Flow
	 */
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
