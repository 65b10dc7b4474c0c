package com.wellevel.mpost.control.contents;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class JSBridgeMPostData extends CommonJavascriptInterface {

	private static final String TAG = "MPost:JavascriptInterface";
	public static final String JS_OBJECT_NAME = "MPost";
	private Handler handler = new Handler();
	WebView webview;

	public JSBridgeMPostData(Activity managedActivity, WebView webview) {
		super(managedActivity, webview);
		this.webview = webview;
	}

	/**
	 * Runs the given script in the web view.
	 * 
	 * @param script
	 *            javascript function call string.
	 */
	@JavascriptInterface
	final void evaluateJavascript(String script) {
		Logger.debug(TAG, script);
		webview.loadUrl(script);
	}
	
	/**
	 * This method is used to keep a javascript call rule which is customized to this application.
	 * e.g.) javascript:function('data');
	 * 
	 * @param function callback function name.
	 * @param params the parameter.
	 * @return javascript call format string which has a call function name and the quoted parameters.
	 */
	@JavascriptInterface
	final String generateCallbackFunction(String function, String... params) {
		StringBuilder param = new StringBuilder();
		int length = params.length;
		for (int i = 0; i < params.length; i++) {
			if (i != length) param.append("'");
			param.append(escapeJsString(String.valueOf(params[i])));
			if (i != length) param.append("'");
			if (i != length - 1) param.append(",");
		}
		return "javascript:" + function + "(" + param.toString() +");";
	}

	/**
	 * Escapes a value so that it can be placed inside a quoted javascript string literal of a javascript: URL.
	 */
	private static String escapeJsString(String value) {
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
				escaped.append(String.format("\\u%04x", (int) c));
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	/**
	 * 콘텐츠 삭제
	 * @param contentsSeqno contents seq no
	 * @param responseDefSeqno response define seqno
	 * @param callback result callback function.
	 * @param callbackProperty callback property.
	 */
	@JavascriptInterface
	public void deleteProperty(String contentsSeqno, String responseDefSeqno, String callback, String callbackProperty) {
		ContentValues values = new ContentValues();
		values.put("CONTENTS_SEQNO", contentsSeqno);
		values.put("RESPONSE_DEF_SEQNO", responseDefSeqno);
		
		deleteProperty(values, callback, callbackProperty);
	}
	
	/**
	 * 콘텐츠 삭제
	 * @param values content seqno, response def seqno
	 * @param callback result callback function.
	 * @param callbackProperty callback property.
	 */
	@JavascriptInterface
	private void deleteProperty(ContentValues values, String callback, String callbackProperty) {
		handler.post(new DeleteRunnable(this, values, callbackProperty, callback));
	}
	
	/**
	 * 트랜잭션 완료 처리
	 * @param contentsSeqno contents seq no
	 * @param callbackResultId result id
	 * @param callbackFunction result callback function.
	 */
	@JavascriptInterface
	public void doneTransaction(String contentsSeqno, String callbackResultId, String callbackFunction) {
		ContentValues values = new ContentValues();
		values.put("CONTENTS_SEQNO", contentsSeqno);
		doneTransaction(values, callbackResultId, callbackFunction);
	}
	
	/**
	 * 트랜잭션 완료 처리
	 * @param values content values
	 * @param callbackResultId result id
	 * @param callbackFunction result callback function.
	 */
	@JavascriptInterface
	private void doneTransaction(ContentValues values, String callbackResultId, String callbackFunction ) {
		handler.post(new DoneTransactionRunnable(this, values, callbackFunction, callbackResultId));
	}
	
	/**
	 * 콘텐츠 데이터 상태 조회
	 * @param contentsSeqno contents seq no
	 * @param responseDefSeqno response define seqno
	 * @param callbackResult result callback function.
	 * @param callbackStatus status callback function.
	 */
	@JavascriptInterface
	public void getPropertyStatus(String contentsSeqno, String responseDefSeqno, String callbackResult, String callbackStatus) {
		ContentValues contentIdValues = new ContentValues();
		contentIdValues.put("CONTENTS_SEQNO", contentsSeqno);
		contentIdValues.put("RESPONSE_DEF_SEQNO", responseDefSeqno);
		
		getPropertyStatus(contentIdValues, callbackResult, callbackStatus);
	}
	
	/**
	 * 콘텐츠 데이터 상태 조회
	 * @param values content seqno, response def seqno
	 * @param callbackResult result callback function.
	 * @param callbackStatus status callback function.
	 */
	@JavascriptInterface
	private void getPropertyStatus(ContentValues values, String callbackResult, String callbackStatus) {
		handler.post(new GetStatusRunnable(this, values, callbackStatus, callbackResult));
	}
	
	/**
	 * 컨텐츠 데이터 불러오기
	 * @param contentsSeqno contents seq no
	 * @param responseDefSeqno response define seqno
	 * @param callbackFunction result callback function.
	 * @param callbackProperty callback property.
	 */
	@JavascriptInterface
	public void loadProperty(String contentsSeqno, String responseDefSeqno, String callbackFunction, String callbackProperty) {
		ContentValues values = new ContentValues();
		values.put("CONTENTS_SEQNO", contentsSeqno);
		values.put("RESPONSE_DEF_SEQNO", responseDefSeqno);
		
		loadProperty(values, callbackFunction, callbackProperty);
	}
	
	/**
	 * 컨텐츠 데이터 불러오기
	 * @param values content seqno, response def seqno
	 * @param callbackFunction result callback function.
	 * @param callbackProperty callback property.
	 */
	@JavascriptInterface
	private void loadProperty(ContentValues values, String callbackFunction, String callbackProperty) {
		handler.post(new LoadRunnable(this, values, callbackProperty, callbackFunction));
	}
	
	/**
	 * 컨텐츠 데이터 저장
	 * @param contentIdValues contents seq no, response def seqno, content data
	 * @param callbackResultId result id
	 * @param callbackProperty callback property.
	 */
	@JavascriptInterface
	public void saveProperty(ContentValues contentIdValues, String callbackResultId, String callbackProperty) {
		handler.post(new SaveRunnable(this, contentIdValues, callbackResultId, callbackProperty));
	}
	
	/**
	 * 컨텐츠 데이터 저장
	 * @param contentsSeqno contents seq no
	 * @param responseDefSeqno response define seqno
	 * @param contentData URL encoded content data
	 * @param callbackFunction result callback function.
	 * @param callbackProperty callback property.
	 */
	@JavascriptInterface
	public void saveProperty(String contentsSeqno, String responseDefSeqno, String contentData, String callbackFunction, String callbackProperty) {
		ContentValues values = new ContentValues();
		try {
			values.put("CONTENTS_SEQNO", contentsSeqno);
			values.put("RESPONSE_DEF_SEQNO", responseDefSeqno);
			values.put("RESPONSE_RECEIVE_CONTENT", URLDecoder.decode(contentData, "UTF-8"));
		} catch (UnsupportedEncodingException e) {}

		saveProperty(values, callbackFunction, callbackProperty);
	}
	
	/**
	 * 컨텐츠 업데이트
	 * @param values contents seq no, response def seqno, content data
	 * @param callbackFunction result callback function.
	 * @param callbackProperty callback property.
	 */
	@JavascriptInterface
	private void updateProperty(ContentValues values, String callbackFunction, String callbackProperty) {
		handler.post(new UpdateRunnable(this, values, callbackProperty, callbackFunction));
	}
	
	/**
	 * 컨텐츠 업데이트
	 * @param contentsSeqno contents seq no
	 * @param responseDefSeqno response define seqno
	 * @param contentData URL encoded content data
	 * @param callbackFunction result callback function.
	 * @param callbackProperty callback property.
	 */
	@JavascriptInterface
	public void updateProperty(String contentsSeqno, String responseDefSeqno, String contentData, String callbackFunction, String callbackProperty) {
		ContentValues values = new ContentValues();
		try {
			values.put("CONTENTS_SEQNO", contentsSeqno);
			values.put("RESPONSE_DEF_SEQNO", responseDefSeqno);
			values.put("RESPONSE_RECEIVE_CONTENT", URLDecoder.decode(contentData, "UTF-8"));
		} catch (UnsupportedEncodingException e) {}

		updateProperty(values, callbackFunction, callbackProperty);
	}
	
}
