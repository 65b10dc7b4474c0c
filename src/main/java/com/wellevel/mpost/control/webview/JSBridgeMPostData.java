/*
 * Connects calls on the "MPost" JavaScript object to the TB_RESPONSE table and reports each
 * outcome back to the page. Each public entry point packs its string arguments into a
 * ContentValues and passes it to an overload. The overloads other than doneTransaction do their
 * database work in a Runnable posted to the shared handler. The result is then turned into a
 * "javascript:" URL that calls the page's success or fail function by name, and the callback
 * WebView loads it. doneTransaction instead reads the stored responses on a new thread, sends them
 * with ServerRequests, writes the send flag, and posts only the callback to the handler.
 */
package com.wellevel.mpost.control.webview;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.wellevel.mpost.bugfix.SecureUrls;
import com.wellevel.mpost.common.exception.HttpStatusException;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.control.network.ServerRequests;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;
import com.wellevel.mpost.bill.model.OptionItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.client.ClientProtocolException;

public final class JSBridgeMPostData
		extends
		CommonJavascriptInterface {
	/**
	 * TAG.
	 */
	private static final String TAG = "JSBridgeMPostData";

	/**
	 * JS_OBJECT_NAME.
	 */
	public static final String JS_OBJECT_NAME = "MPost";

	/**
	 * WebView.
	 */
	private WebView webview;

	/**
	 * Handler.
	 */
	private Handler handler = new Handler();

	/**
	 * 생성자.
	 * 
	 * @param activity Activity
	 * @param callbackWebView Callback이 실행될 WebView
	 */
	public JSBridgeMPostData(
			Activity activity,
			WebView callbackWebView) {
		super(activity, callbackWebView);
		// Kept here because every database lookup takes its Context from this view and every
		// callback URL is loaded into it.
		webview = callbackWebView;
	}

	/**
	 * Evaluate Javascript using WebView loadUrl method
	 * 
	 * @param javaScript String
	 */
	@JavascriptInterface
	private void evaluateJavascript(
			final String javaScript) {
		Logger.log(TAG, javaScript);
		// The whole "javascript:" string passes through SecureUrls.upgradeToHttps before loadUrl
		// runs it in the page.
		webview.loadUrl(SecureUrls.upgradeToHttps(javaScript));
	}

	/**
	 * javascript function name과 arguments를 받아 function 실행 String을 리턴한다.
	 * 
	 * @param functionName String
	 * @param args String...
	 * @return javascript function 실행용 String
	 */
	@JavascriptInterface
	private String generateCallbackFunction(
			String functionName,
			String... args) {
		String argCommaJoin = "";
		int maxCnt = args.length;
		for (int i = 0; i < maxCnt; i++) {
			if (i != maxCnt) {
				argCommaJoin += "'";
			}
			argCommaJoin += escapeJavascriptString(args[i]);
			if (i != maxCnt) {
				argCommaJoin += "'";
			}
			if (i != maxCnt - 1) {
				argCommaJoin += ",";
			}
		}
		String javascriptString = "javascript:" + functionName + "(" + argCommaJoin + ");";

		return javascriptString;
	}

	/**
	 * javascript 문자열 리터럴 안에 들어갈 값을 \\uXXXX 형식으로 인코딩한다.
	 * 
	 * @param value String
	 * @return 인코딩된 String
	 */
	private static String escapeJavascriptString(
			String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * @param contentsSeqno String
	 * @param responseDefSeqno String
	 * @param onSucceed String
	 * @param onFail String
	 */
	@JavascriptInterface
	public void saveProperty(
			final String contentsSeqno,
			final String responseDefSeqno,
			final String RESPONSE_RECEIVE_CONTENT,
			final String onSucceed,
			final String onFail) {
		// The content is URL-decoded as UTF-8 before the row is built. A malformed percent
		// sequence makes URLDecoder throw IllegalArgumentException, which this catch does not
		// handle.
		ContentValues contentValue = new ContentValues();
		try {
			contentValue.put("CONTENTS_SEQNO", contentsSeqno);
			contentValue.put("RESPONSE_DEF_SEQNO", responseDefSeqno);
			contentValue.put("RESPONSE_RECEIVE_CONTENT",
					URLDecoder.decode(RESPONSE_RECEIVE_CONTENT, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}

		saveProperty(contentValue, onSucceed, onFail);
	}

	/**
	 * @param contentsSeqno String
	 * @param responseDefSeqno String
	 * @param onSucceed String
	 * @param onFail String
	 */
	@JavascriptInterface
	public void updateProperty(
			final String contentsSeqno,
			final String responseDefSeqno,
			final String RESPONSE_RECEIVE_CONTENT,
			final String onSucceed,
			final String onFail) {
		// Packed the same way as saveProperty; the decoded content becomes the new
		// RESPONSE_RECEIVE_CONTENT value.
		ContentValues contentValue = new ContentValues();
		try {
			contentValue.put("CONTENTS_SEQNO", contentsSeqno);
			contentValue.put("RESPONSE_DEF_SEQNO", responseDefSeqno);
			contentValue.put("RESPONSE_RECEIVE_CONTENT",
					URLDecoder.decode(RESPONSE_RECEIVE_CONTENT, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}

		updateProperty(contentValue, onSucceed, onFail);
	}

	/**
	 * @param contentsSeqno String
	 * @param responseDefSeqno String
	 * @param onSucceed String
	 * @param onFail String
	 */
	@JavascriptInterface
	public void loadProperty(
			final String contentsSeqno,
			final String responseDefSeqno,
			final String onSucceed,
			final String onFail) {
		// Only the two keys are packed, because they serve purely as the lookup condition.
		ContentValues contentValue = new ContentValues();
		contentValue.put("CONTENTS_SEQNO", contentsSeqno);
		contentValue.put("RESPONSE_DEF_SEQNO", responseDefSeqno);

		loadProperty(contentValue, onSucceed, onFail);
	}

	/**
	 * @param contentsSeqno String
	 * @param responseDefSeqno String
	 * @param onSucceed String
	 * @param onFail String
	 */
	@JavascriptInterface
	public void deleteProperty(
			final String contentsSeqno,
			final String responseDefSeqno,
			final String onSucceed,
			final String onFail) {
		ContentValues contentValue = new ContentValues();
		contentValue.put("CONTENTS_SEQNO", contentsSeqno);
		contentValue.put("RESPONSE_DEF_SEQNO", responseDefSeqno);

		deleteProperty(contentValue, onSucceed, onFail);
	}

	/**
	 * @param contentsSeqno String
	 * @param responseDefSeqno String
	 * @param onSucceed String
	 * @param onFail String
	 */
	@JavascriptInterface
	public void getPropertyStatus(
			final String contentsSeqno,
			final String responseDefSeqno,
			final String onSucceed,
			final String onFail) {
		ContentValues contentValue = new ContentValues();
		contentValue.put("CONTENTS_SEQNO", contentsSeqno);
		contentValue.put("RESPONSE_DEF_SEQNO", responseDefSeqno);

		getPropertyStatus(contentValue, onSucceed, onFail);
	}

	/**
	 * @param contentsSeqno String
	 * @param onSucceed String
	 * @param onFail String
	 */
	@JavascriptInterface
	public void doneTransaction(
			final String contentsSeqno,
			final String onSucceed,
			final String onFail) {
		// Only the contents key is packed, so the send and the flag update cover every TB_RESPONSE
		// row of that contents.
		ContentValues contentValue = new ContentValues();
		contentValue.put("CONTENTS_SEQNO", contentsSeqno);

		doneTransaction(contentValue, onSucceed, onFail);
	}

	/**
	 * @param contentValue ContentValues
	 * @param onSucceed String
	 * @param onFail String
	 */
	@JavascriptInterface
	public void saveProperty(
			final ContentValues contentValue,
			final String onSucceed,
			final String onFail) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				contentValue.put("RESPONSE_SEND_FLAG", "R");

				String contentsSeqno = contentValue.getAsString("CONTENTS_SEQNO");
				String responseDefSeqno = contentValue.getAsString("RESPONSE_DEF_SEQNO");
				Log.d("DEV responseDefSeqno", "[" + responseDefSeqno + "]");
				StringTokenizer defSeqnos = new StringTokenizer(responseDefSeqno, "\u0416");
				String[] contextRevived = contentValue.getAsString("RESPONSE_RECEIVE_CONTENT").split("\u0416", -1);
				int contextIndex = 0;
				Log.d(TAG, "defSeqnos.countTokens() [" + defSeqnos.countTokens() + "]");
				// If there are no def tokens the loop never runs, isSucceed stays false, and the
				// fail callback gets code 101.
				boolean isSucceed = false;
				while (defSeqnos.hasMoreElements()) {

					String defSeqno = defSeqnos.nextToken();
					ContentValues cont = new ContentValues();
					cont.put("CONTENTS_SEQNO", contentsSeqno);
					cont.put("RESPONSE_DEF_SEQNO", defSeqno);
					cont.put("RESPONSE_RECEIVE_CONTENT", contextRevived[contextIndex++]);
					cont.put("RESPONSE_SEND_FLAG", "R");
					Log.d("DEV cont", cont.toString());
					SQLiteDatabase db = DatabaseOpenHelper.getInstance(webview.getContext()).getWritableDatabase();
					// insert returns -1 on failure, which stops the loop. Rows inserted before the
					// failure are kept because no transaction wraps the loop.
					if (db.insert("TB_RESPONSE", null, cont) < 0) {
						isSucceed = false;
						break;
					}
					isSucceed = true;
				}

				String javascript;
				if (isSucceed) {
					// Both callbacks receive the original joined def string, not the single def
					// that failed.
					javascript = generateCallbackFunction(onSucceed, contentsSeqno, responseDefSeqno);
				} else {
					javascript = generateCallbackFunction(onFail, contentsSeqno, responseDefSeqno,
							String.valueOf(101));
				}

				evaluateJavascript(javascript);
			}
		});
	}

	/**
	 * @param contentValue ContentValues
	 * @param onSucceed String
	 * @param onFail String
	 */
	@JavascriptInterface
	private void updateProperty(
			final ContentValues contentValue,
			final String onSucceed,
			final String onFail) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String contentsSeqno = contentValue.getAsString("CONTENTS_SEQNO");
				String responseDefSeqno = contentValue.getAsString("RESPONSE_DEF_SEQNO");
				String receiveData = contentValue.getAsString("RESPONSE_RECEIVE_CONTENT");
				String whereClause = "CONTENTS_SEQNO = ? AND RESPONSE_DEF_SEQNO = ? ";
				String[] whereArgs = { contentsSeqno, responseDefSeqno };

				String javascript = null;
				SQLiteDatabase db = DatabaseOpenHelper.getInstance(webview.getContext()).getWritableDatabase();
				// The update writes every key in contentValue, including the two key columns with
				// their unchanged values. If no row matches, the fail callback gets 201; on
				// success the page gets back the content it just stored.
				if (db.update("TB_RESPONSE", contentValue, whereClause, whereArgs) < 1) {
					javascript = generateCallbackFunction(onFail, contentsSeqno, responseDefSeqno,
							String.valueOf(201));
				} else {
					javascript = generateCallbackFunction(onSucceed, contentsSeqno, responseDefSeqno, receiveData);
				}

				evaluateJavascript(javascript);
			}
		});
	}

	/**
	 * @param cont ContentValues
	 * @param successCallback String
	 * @param failCallback String
	 */
	@JavascriptInterface
	private void loadProperty(
			final ContentValues cont,
			final String successCallback,
			final String failCallback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String contentsSeqno = cont.getAsString("CONTENTS_SEQNO");
				String responseDefSeqno = cont.getAsString("RESPONSE_DEF_SEQNO");
				String whereClause = "CONTENTS_SEQNO = ? AND RESPONSE_DEF_SEQNO = ? ";
				String[] whereArgs = { contentsSeqno, responseDefSeqno };

				String javascript = null;
				SQLiteDatabase db = DatabaseOpenHelper.getInstance(webview.getContext()).getReadableDatabase();
				// When several rows match, only the first row's content is returned. No match
				// gives 201.
				Cursor cursor = db.query("TB_RESPONSE", null, whereClause, whereArgs, null, null, null);
				if (cursor.getCount() < 1) {
					javascript = generateCallbackFunction(failCallback, contentsSeqno, responseDefSeqno,
							String.valueOf(201));
				} else {
					cursor.moveToFirst();
					javascript = generateCallbackFunction(successCallback, contentsSeqno, responseDefSeqno,
							cursor.getString(cursor.getColumnIndex("RESPONSE_RECEIVE_CONTENT")));
				}
				cursor.close();

				evaluateJavascript(javascript);
			}
		});
	}

	/**
	 * @param cont ContentValues
	 * @param successCallback String
	 * @param failCallback String
	 */
	@JavascriptInterface
	private void getPropertyStatus(
			final ContentValues cont,
			final String successCallback,
			final String failCallback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String contentsSeqno = cont.getAsString("CONTENTS_SEQNO");
				String responseDefSeqno = cont.getAsString("RESPONSE_DEF_SEQNO");
				String whereClause = "CONTENTS_SEQNO = ? AND RESPONSE_DEF_SEQNO = ? ";
				String[] whereArgs = { contentsSeqno, responseDefSeqno };

				String javascript = null;
				SQLiteDatabase db = DatabaseOpenHelper.getInstance(webview.getContext()).getReadableDatabase();
				Cursor cursor = db.query("TB_RESPONSE", null, whereClause, whereArgs, null, null, null);
				if (cursor.getCount() < 1) {
					javascript = generateCallbackFunction(failCallback, contentsSeqno, responseDefSeqno,
							String.valueOf(201));
				} else {
					cursor.moveToFirst();
					javascript = generateCallbackFunction(successCallback, contentsSeqno, responseDefSeqno,
							cursor.getString(cursor.getColumnIndex("RESPONSE_SEND_FLAG")));
				}
				cursor.close();

				evaluateJavascript(javascript);
			}
		});
	}

	/**
	 * @param cont ContentValues
	 * @param successCallback String
	 * @param failCallback String
	 */
	@JavascriptInterface
	private void deleteProperty(
			final ContentValues cont,
			final String successCallback,
			final String failCallback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String contentsSeqno = cont.getAsString("CONTENTS_SEQNO");
				String responseDefSeqno = cont.getAsString("RESPONSE_DEF_SEQNO");
				String whereClause = "CONTENTS_SEQNO = ? AND RESPONSE_DEF_SEQNO = ? ";
				String[] whereArgs = { contentsSeqno, responseDefSeqno };

				String javascript = null;
				SQLiteDatabase db = DatabaseOpenHelper.getInstance(webview.getContext()).getWritableDatabase();
				// delete returns the number of removed rows, never a negative value. A call that
				// matches nothing still takes the success path.
				if (db.delete("TB_RESPONSE", whereClause, whereArgs) < 0) {
					javascript = generateCallbackFunction(failCallback, contentsSeqno, responseDefSeqno,
							String.valueOf(201));
				} else {
					javascript = generateCallbackFunction(successCallback, contentsSeqno, responseDefSeqno);
				}

				evaluateJavascript(javascript);
			}
		});
	}

	/**
	 * @param cont ContentValues
	 * @param successCallback String
	 * @param failCallback String
	 */
	@JavascriptInterface
	private void doneTransaction(
			final ContentValues cont,
			final String successCallback,
			final String failCallback) {
		// The server call runs on a new thread instead of the handler, and only the finished
		// callback string is posted back.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String contentsSeqno = cont.getAsString("CONTENTS_SEQNO");
				String whereClause = "CONTENTS_SEQNO = ? ";
				String[] whereArgs = { contentsSeqno };

				// DB에 저장되어있는 데이터 가져오기
				SQLiteDatabase db = DatabaseOpenHelper.getInstance(webview.getContext()).getReadableDatabase();
				// SQLQueryManager builds the SQL text from contentsSeqno, and DataUtil turns the
				// cursor into the OptionItem list that is sent.
				Cursor cursor = db.rawQuery(SQLQueryManager.getResponseByContentsQuery(contentsSeqno), null);
				List<OptionItem> options = DataUtil.readResponses(cursor);
				boolean sendResult = false;

				// 서버에 전송하고, 결과를 flag에 저장
				sendResult = ServerRequests.sendPendingResponses(webview.getContext(), options);

				// DB 업데이트
				if (sendResult) {
					// The same flag goes to every row of this contents: "Y" after a successful
					// send, "R" otherwise.
					cont.put("RESPONSE_SEND_FLAG", "Y");
				} else {
					cont.put("RESPONSE_SEND_FLAG", "R");
				}

				String javascript = null;
				db = DatabaseOpenHelper.getInstance(webview.getContext()).getWritableDatabase();
				// Fail codes: 201 means no row of this contents existed to update; 301 means rows
				// were updated but the send did not succeed. These callbacks carry no def number,
				// only contentsSeqno and the code.
				if (db.update("TB_RESPONSE", cont, whereClause, whereArgs) < 1) {
					javascript = generateCallbackFunction(failCallback, contentsSeqno,
							String.valueOf(201));
				} else {
					if (!sendResult) { // 전송한 서버결과가 성공이 아니면
						javascript = generateCallbackFunction(failCallback, contentsSeqno,
								String.valueOf(301));
					} else {
						javascript = generateCallbackFunction(successCallback, contentsSeqno);
					}
				}

				// Copied into a final local so the posted Runnable can capture it.
				final String callback = javascript;
				handler.post(new Runnable() {
					@Override
					public void run() {
						evaluateJavascript(callback);
					}
				});
			}
		}).start();
	}
}
