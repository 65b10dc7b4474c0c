package com.wellevel.mpost.alime.e.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.wellevel.mpost.alime.e.network.PublicKeyFetcher;
import com.wellevel.mpost.alime.storage.CommonUtil;
import com.wellevel.mpost.alime.storage.DeviceUtil;
import com.wellevel.mpost.common.security.Crypto;

import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Base for background server requests. Each factory starts the worker thread once the request is
 * constructed.
 */
public abstract class SyncTask {

	final SyncType type;
	final Context context;

	public static enum SyncType {
		retrieveNewBadgeCount, downloadContents, downloadTemplate, downloadTemplateImage, syncAppDate, asyncFromPush, asyncFromPushBcp
	}

	/**
	 * 14 digits: year, month, day, hour, minute, second.
	 */
	final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
			Locale.KOREA);

	/** 결과 상태 코드. */
	int resultCode = 0;

	/** 결과 값. */
	String resultValue = "";

	/** 결과 메시지. */
	String resultMessage = "";

	/** 메시지 시퀀스. */
	String messageSeq = "";

	/** 서버 문맥. */
	String serverContext = "";

	/** 임시 키. */
	byte[] tmpKey;

	/** 공개 키. */
	String publicKey;

	List<ContentValues> contentValuesList = new ArrayList<ContentValues>();

	Map<String, Object> paramMap = new HashMap<String, Object>();

	/**
	 * Read only by the runSync loop. A subclass sets it to end that loop.
	 */
	boolean done = false;

	SyncTask(Context context, SyncType type) {
		this.context = context;
		this.type = type;
	}

	/**
	 * Starts the worker thread. The factories call it once the subclass constructor has set the
	 * fields the worker reads. Only syncAppDate runs the looping runSync; every other type runs one
	 * pass. Both run on a new thread.
	 */
	private static SyncTask start(SyncTask task) {
		if (task.type.name().equals(SyncType.syncAppDate.name())) {
			task.startSyncWork();
		} else {
			task.startAsyncWork();
		}
		return task;
	}

	/**
	 * 앱 뱃지 카운트 요청
	 *
	 * @param context
	 * @return
	 */
	public static SyncTask createBadgeCountTask(Context context) {
		return start(new BadgeCountRequest(context, SyncType.retrieveNewBadgeCount));
	}

	/**
	 * 앱 동기 데이터
	 *
	 * @param context
	 * @param syncData
	 * @param regDate
	 * @return
	 */
	public static SyncTask createSyncAppDateTask(Context context, String syncData, String regDate) {
		return start(new AppSyncDateRequest(context, SyncType.syncAppDate,
				syncData, regDate));
	}

	/**
	 * 콘텐츠 다운로드
	 *
	 * @param context
	 * @param messageId
	 * @param messageSeqValue
	 * @param serverContextValue
	 * @return
	 */
	public static SyncTask createDownloadContentsTask(Context context, String messageId, String messageSeqValue,
			String serverContextValue) {
		return start(new DownloadContentsRequest(context, SyncType.downloadContents, messageId, messageSeqValue, serverContextValue));
	}

	/**
	 * 템플릿 다운로드
	 *
	 * @param context
	 * @param messageSendSeqno
	 * @param serverContext
	 * @param serviceSeqno
	 * @param templateUrl
	 * @param templateName
	 * @return
	 */
	public static SyncTask createDownloadTemplateTask(Context context, String messageSendSeqno, String serverContext,
													  String serviceSeqno, String templateUrl, String templateName) {
		return start(new TemplateDownloadRequest(context, SyncType.downloadTemplate, messageSendSeqno, serverContext, serviceSeqno, templateUrl, templateName));
	}

	/**
	 * 이미지 템플릿 다운로드
	 *
	 * @param context
	 * @param messageSendSeqno
	 * @param serverContext
	 * @param serviceSeqno
	 * @param imageUrl
	 * @param imageName
	 * @return
	 */
	public static SyncTask createDownloadTemplateImageTask(Context context, String messageSendSeqno, String serverContext,
														   String serviceSeqno, String imageUrl, String imageName) {
		return start(new TemplateImageDownloadRequest(context, SyncType.downloadTemplateImage, messageSendSeqno, serverContext,
				serviceSeqno, imageUrl, imageName));
	}

	/**
	 * 푸시로 전달된 데이터
	 *
	 * @param context
	 * @param messageSendSeqno
	 * @param serverContext
	 * @param serviceSeqno
	 * @param showMsg
	 * @param userYn
	 * @param sendMethod
	 * @param linkContent
	 * @param title
	 * @param messageType
	 * @param showWdate
	 * @param order
	 * @return
	 */
	public static SyncTask createAsyncFromPushTask(Context context, String messageSendSeqno,
													String serverContext, String serviceSeqno, String showMsg,
													String userYn, String sendMethod, String linkContent,
													String title, String messageType, String showWdate,
													String order) {
		return start(new AsyncFromPushRequest(context, SyncType.asyncFromPush, messageSendSeqno, serverContext, serviceSeqno,
				showMsg, userYn, sendMethod, linkContent, title, messageType, showWdate, order));
	}

	/**
	 * 공개키 및 임시키 사용 유무처리
	 * 1회용 임시키 생성 및 공개키 유효성 확인
	 * @param instance
	 */
	static synchronized void initKeys(SyncTask instance) {
		// A fresh temporary key is made for every task. The public key is fetched only when none
		// is stored. A failed fetch leaves publicKey empty without changing resultCode; only an
		// exception thrown out of the fetch sets -4.
		final Crypto crypto = Crypto.getInstance(instance.context);
		instance.tmpKey = crypto.generateTmpKey();
		instance.publicKey = crypto.getPublicKey();

		if (CommonUtil.isEmpty(instance.publicKey)) {
			try {

				boolean success = PublicKeyFetcher
						.fetchPublicKey(instance.context);
				if (success) {
					instance.publicKey = crypto.getPublicKey();
				}
			} catch (final Exception e) {
				instance.resultCode = -4;
				e.printStackTrace();
			}
		}
	}

	private void startAsyncWork() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SyncTask.this.runAsync();
			}
		}).start();
	}

	private void startSyncWork() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SyncTask.this.runSync();
			}
		}).start();
	}

	/**
	 * Repeats prepare, execute and finish, then reports "Y" once a subclass sets done. The loop
	 * exits only when done is set or a step throws.
	 */
	private final void runSync() {
		try {

			// Result codes: 0 OK, -1 failure, -2 no network, -3 socket timeout, -4 key fetch
			// error.
			if (!DeviceUtil.isNetworkAvailable(context)) {
				resultCode = -2;
				return;
			}

			if (this.requiresKey()) {
				initKeys(this);
			}

			while (true) {

				if (isOk()) {
					prepare();
				}

				if (done) {
					setResultValue("Y");
					break;
				}

				if (isOk()) {
					execute();
				}

				if (isOk()) {
					finish();
				}

			}
		} catch (final SocketTimeoutException e) {
			resultCode = -3;
			resultMessage = e.toString();

			e.printStackTrace();
		} catch (final Exception e) {
			resultCode = -1;
			resultMessage = e.toString();

			e.printStackTrace();
		} finally {
			// Always broadcasts the outcome, even after an early return. The action is the
			// SyncType name, and receivers need the permission given.
			Intent resultIntent = new Intent();
			resultIntent.setAction(type.name());
			resultIntent.addCategory(context.getPackageName());
			resultIntent.putExtra("RESULT_CODE", resultCode);
			resultIntent.putExtra("RESULT_VALUE", resultValue);
			resultIntent.putExtra("RESULT_MESSAGESEQ", messageSeq);
			resultIntent.putExtra("RESULT_SERVERCONTEXT", serverContext);
			context.sendBroadcast(resultIntent,
					"my.wellevel.mpost.PERMISSION");
		}
	}

	/**
	 * Single pass; each step runs only while resultCode is 0.
	 */
	private final void runAsync() {
		try {

			if (!DeviceUtil.isNetworkAvailable(context)) {
				resultCode = -2;
				return;
			}

			if (this.requiresKey()) {
				initKeys(this);
			}

			if (isOk()) {
				prepare();
			}

			if (isOk()) {
				execute();
			}

			if (isOk()) {
				finish();
			}

		} catch (final SocketTimeoutException e) {
			resultCode = -3;
			resultMessage = e.toString();

			e.printStackTrace();
		} catch (final Exception e) {
			resultCode = -1;
			resultMessage = e.toString();

			e.printStackTrace();
		} finally {
			Intent resultIntent = new Intent();
			resultIntent.setAction(type.name());
			resultIntent.addCategory(context.getPackageName());
			resultIntent.putExtra("RESULT_CODE", resultCode);
			resultIntent.putExtra("RESULT_VALUE", resultValue);
			resultIntent.putExtra("RESULT_MESSAGESEQ", messageSeq);
			resultIntent.putExtra("RESULT_SERVERCONTEXT", serverContext);
			context.sendBroadcast(resultIntent,
					"my.wellevel.mpost.PERMISSION");
		}
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 임시 키를 이용한 암호화
	 *
	 * @param value
	 * @return
	 */
	String encrypt(String value) {
		Crypto crypto = Crypto.getInstance(context);
		return crypto.encryptByKey(value, tmpKey);
	}

	/**
	 * 임시 키를 이용한 복호화
	 *
	 * @param value 암호화된 전문
	 * @return
	 */
	String decrypt(String value) {
		Crypto crypto = Crypto.getInstance(context);
		// encrypt and decrypt both need tmpKey, which initKeys sets only when requiresKey() is
		// true. Here it is passed as hex, but encryptByKey takes it raw.
		return crypto.decryptByKey(value, Crypto.toHexString(tmpKey));
	}

	/**
	 * 결과 설정
	 *
	 * @param resultValue
	 */
	void setResultValue(String resultValue) {
		this.resultValue = resultValue;
	}

	/**
	 * 시퀀스 설정
	 *
	 * @param messageSeq
	 */
	void setMessageSeq(String messageSeq) {
		this.messageSeq = messageSeq;
	}

	/**
	 * 서버 문맥
	 *
	 * @param serverContext
	 */
	void setServerContext(String serverContext) {
		this.serverContext = serverContext;
	}

	byte[] getKey() {
		return tmpKey;
	}

	/**
	 * Any status but 200 marks failure. A RESULT_CODE header other than "0" overrides resultCode
	 * whatever the status, e.g. "12" gives 12, so a logic error answered with 200 fails too. The
	 * header must then be an integer, or parseInt throws NumberFormatException.
	 */
	void handleResponse(HttpResponse res) {
		logResponse(res);
		switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				resultCode = 0;
				break;

			case HttpStatus.SC_SERVICE_UNAVAILABLE:
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			default:
				markFailed();
				break;
		}

		// 서버 전문 오류일 경우 RESULT_CODE가 있으면 확인
		if (!isSuccess(res) && !CommonUtil.isEmpty(CommonUtil.getHeaderValue(res, "RESULT_CODE"))) {
			resultCode = Integer.parseInt(CommonUtil.getHeaderValue(res, "RESULT_CODE"));
			resultMessage = CommonUtil.getHeaderValue(res,
					"RESULT_MSG");
		}
	}

	/**
	 * Like handleResponse, but any RESULT_CODE other than "S00" forces -1 even with status 200. An
	 * absent code leaves the status result.
	 */
	void checkResponse(HttpResponse res) {
		logResponse(res);
		switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				resultCode = 0;
				break;

			case HttpStatus.SC_SERVICE_UNAVAILABLE:
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			default:
				markFailed();
				break;
		}

		// 서버 전문 오류일 경우 RESULT_CODE가 있으면 확인
		if (!CommonUtil.isEmpty(CommonUtil.getHeaderValue(res, "RESULT_CODE")) && !CommonUtil
				.getHeaderValue(res, "RESULT_CODE").equals("S00")) {
			resultCode = -1;
		}
	}

	void logResponse(HttpResponse res) {
		String resultcode = CommonUtil.getHeaderValue(res, "RESULT_CODE");
		if (!CommonUtil.isEmpty(resultcode)) {
			Log.d("MPostNet", "RESULT_CODE=" + resultcode);
		}

		String resultMsg = CommonUtil.getHeaderValue(res, "RESULT_MSG");
		if (!CommonUtil.isEmpty(resultMsg)) {
			// RESULT_MSG arrives URL-encoded in UTF-8 and is decoded only for the log.
			Log.d("MPostNet", "RESULT_MSG="
					+ HttpHelper.decodeUrl(resultMsg, "UTF-8"));
		}
	}

	boolean isSuccess(HttpResponse res) {
		String result = CommonUtil.getHeaderValue(res, "RESULT_CODE");
		// Success means the RESULT_CODE header is exactly "0".
		if (!CommonUtil.isEmpty(result) && "0".equals(result)) {
			return true;
		} else {
			return false;
		}
	}

	boolean isOk() {
		return resultCode == 0;
	}

	abstract boolean requiresKey();

	abstract void prepare();

	abstract void setRequestHeaders(HttpGet rq);

	abstract void execute() throws Exception;

	abstract void finish();

	abstract String getUrl();

	void markFailed() {
		resultCode = -1;
	}
}
