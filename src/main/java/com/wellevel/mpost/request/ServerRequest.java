/*
 * Base for server calls that runs each request as a staged pipeline on an AsyncTask. It first
 * checks the network and optionally generates keys, then calls the subclass's prepare,
 * executeRequest and parseResult, each only while resultCode is still 0. Subclasses record
 * failures in the shared resultCode and resultMessage fields and store results in rows or params.
 * The ResultListener reads these from the request passed back to it. Static factories pair each
 * concrete request with its RequestType, and callers set a listener and then call sendAsync.
 */
package com.wellevel.mpost.request;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.control.network.ServerRequests;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

public abstract class ServerRequest {
	/**
	 * Passed back to ResultListener.onResult so that one listener can tell which request finished.
	 */
	public static enum RequestType {
		UserAction, removeDuplicateUser, Brand, Common, Contents, ContentsRead, CouponEvent, CouponEventBarcode, CouponEventShopList, CouponEventSendList, CouponEventUseList, MemberJoin, MemberModify, MemberLogin,
		MemberWithdrawal, MemberModifyPassword, FindId, CheckId, FindPassword, CheckPassword, ReceiptAlimeRefresh, ContentsRefresh, RetrieveUserCardInfo, DownloadHelp,
		DownloadFaq, DownloadTerms, MemberOAuth, BuzzStoreUserToken, ExtraServiceAgreement, SnsCheckMember
	}

	/**
	 * async decides where the listener runs. When true, the listener is called from the finally
	 * block on the worker thread. When false, the call is deferred to onPostExecute on the main
	 * thread. Only one of the two paths fires for a given task.
	 */
	private class SendTask extends AsyncTask<Void, Void, Void> {
		private boolean async = true;

		SendTask(boolean async) {
			this.async = async;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return sendRequest(params);
		}

		/**
		 * Sets -2 when there is no network, and nothing else runs. Sets -1 with the exception text
		 * when any stage throws. Keys are generated first so that later stages can encrypt with
		 * tmpKey, and a -4 from key generation stops every later stage.
		 */
		protected Void sendRequest(Void... params) {
			try {
				if (!SystemUtil.isNetworkAvailable(context)) {
					resultCode = -2;
					return null;
				}

				if (needsKeys()) {
					generateKeys(ServerRequest.this);
				}

				if (isResultOk())
					prepare();
				if (isResultOk())
					executeRequest();
				if (isResultOk())
					parseResult();
			} catch (Exception e) {
				resultCode = -1;
				resultMessage = e.toString();
			} finally {
				if (listener != null && async)
					listener.onResult(type, resultCode, ServerRequest.this);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			deliverResult(result);
		}

		protected void deliverResult(Void result) {
			if (listener != null && !async) {
				listener.onResult(type, resultCode, ServerRequest.this);
			}
		}
	}

	final DateFormat			dateFormat	= new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
	final Context				context;
	final RequestType			type;

	/**
	 * 0 means success and gates each later stage. Negative values are set locally: -1 for an
	 * error, -2 for no network, -4 for a failed key fetch. Positive values can come from the
	 * server's RESULT_CODE header.
	 */
	int							resultCode	= 0;
	String						resultMessage	= "";

	ResultListener				listener;

	/**
	 * Per-request key set by generateKeys. encryptField and decryptField read it, so they work
	 * only after keys have been generated.
	 */
	private byte[]				tmpKey;
	String						publicKey;

	List<ContentValues>	rows		= new ArrayList<ContentValues>();
	Map<String, Object>	params	= new HashMap<String, Object>();

	ServerRequest(Context context, RequestType type) {
		this.context = context;
		this.type = type;
	}

	abstract String getUrlPath();

	abstract void parseResult() throws JSONException;

	abstract boolean needsKeys();

	abstract void prepare();

	abstract void executeRequest();

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	boolean isResultOk() {
		return resultCode == 0;
	}

	abstract void addHeaders(HttpGet request);

	/**
	 * Always runs a SendTask with async false, so the listener is called on the main thread after
	 * the request completes.
	 */
	public final void sendAsync(boolean delivery) {
		new SendTask(false).execute(new Void[0]);
	}

	void setServerError() {
		resultCode = -1;
	}

	void logResultCodes(HttpResponse response) {
		String result = DataUtil.getHeaderValue(response, "RESULT_CODE");
		if (!DataUtil.isEmpty(result)) {
			Logger.log("MPostNet", "RESULT_CODE=" + result);
		}

		result = DataUtil.getHeaderValue(response, "RESULT_MSG");
		if (!DataUtil.isEmpty(result)) {
			Logger.log("MPostNet", "RESULT_MSG=" + NetUtil.decodeUrl(result, "UTF-8"));
		}
	}

	boolean isSuccess(HttpResponse response) {
		String value = DataUtil.getHeaderValue(response, "RESULT_CODE");
		return !DataUtil.isEmpty(value) && "0".equals(value);
	}

	/**
	 * Status and header are applied in order: the HTTP status gives -1 or 0, then a present
	 * RESULT_CODE other than "0" replaces it. Example: HTTP 200 with RESULT_CODE 1002 ends as
	 * 1002, with RESULT_MSG as the message. HTTP 500 with no header stays -1. A non-numeric header
	 * makes parseInt throw NumberFormatException to the caller.
	 */
	void checkResponse(HttpResponse response) {
		logResultCodes(response);

		if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
			setServerError();
		} else {
			resultCode = 0;
		}
	
		if (!isSuccess(response)) {
			if (!DataUtil.isEmpty(DataUtil.getHeaderValue(response, "RESULT_CODE"))) {
				resultCode = Integer.parseInt(DataUtil.getHeaderValue(response, "RESULT_CODE"));
				resultMessage = DataUtil.getHeaderValue(response, "RESULT_MSG");
			}
		}
	}

	/**
	 * Decryption receives the key as a hex string, while encryptField passes the raw bytes. Both
	 * use the same tmpKey.
	 */
	String decryptField(String tempValue) {
		return Crypto.getInstance(context).decryptByKey(tempValue, Crypto.toHexString(getTmpKey()));
	}

	String encryptField(String tempValue) {
		return Crypto.getInstance(context).encryptByKey(tempValue, getTmpKey());
	}

	String appendQuery(String url, String queryString) {
		// The query is joined with '&' only when the URL already contains a '?' with text on both
		// sides. Example: "/a.sp" plus "enc=Y" gives "/a.sp?enc=Y", and "/a.sp?x=1" gives
		// "/a.sp?x=1&enc=Y".
		String template = url.matches(".+\\?.+") ? "%s&%s" : "%s?%s";
		return String.format(template, new Object[] { url, queryString });
	}

	public Context getContext() {
		return this.context;
	}

	byte[] getTmpKey() {
		return this.tmpKey;
	}

	public List<ContentValues> getRows() {
		return this.rows;
	}

	public Map<String, Object> getParams() {
		return this.params;
	}

	/**
	 * Synchronized on the class, so concurrent requests generate keys and fetch a missing public
	 * key one at a time. Every call makes a new tmpKey. If the cached public key is empty, it is
	 * fetched from the server and read again, and a thrown exception sets -4. If the fetch returns
	 * false, the key stays empty and resultCode is unchanged.
	 */
	static synchronized void generateKeys(ServerRequest r) {
		Crypto instance = Crypto.getInstance(r.context);
		r.tmpKey = instance.generateTmpKey();
		r.publicKey = instance.getPublicKey();
		
		// Key 점검
		if (DataUtil.isEmpty(r.publicKey)) {
			try {
				if (ServerRequests.fetchPublicKey(r.context)) {
					r.publicKey = instance.getPublicKey();
				}
			} catch (Exception e) {
				r.resultCode = -4;
			}
		}
	}

	/**
	 * Each factory below returns a new, unsent request of its subclass, tagged with the matching
	 * RequestType.
	 */
	public static ServerRequest createBrand(Context context) {
		return new BrandListTask(context, RequestType.Brand);
	}

	public static ServerRequest createUserAction(Context context, UserActionRequest.ActionType actionType, String requestTime) {
		return new UserActionRequest(context, RequestType.UserAction, actionType, requestTime);
	}

	public static ServerRequest createRemoveDuplicateUser(Context context, EmailCheckRequest.RequestType actionType, String email) {
		return new EmailCheckRequest(context, RequestType.removeDuplicateUser, actionType, email);
	}

	public static ServerRequest createCommon(Context context) {
		return new CommonMetaTask(context, RequestType.Common);
	}

	/** 추가회원가입 */
	public static ServerRequest createMemberJoin(Context context) {
		return new JoinMemberRequest(context, RequestType.MemberJoin);
	}

	public static ServerRequest createMemberModify(Context context) {
		return new ModifyMemberRequest(context, RequestType.MemberModify);
	}

	public static ServerRequest createMemberLogin(Context context) {
		return new LoginRequest(context, RequestType.MemberLogin);
	}

	public static ServerRequest createMemberOAuth(Context context) {
		return new SnsJoinRequest(context, RequestType.MemberOAuth);
	}
	public static ServerRequest createSnsCheckMember(Context context) {
		return new SnsCheckRequest(context, RequestType.SnsCheckMember);
	}
	
	public static ServerRequest createMemberWithdrawal(Context context) {
		return new WithdrawalRequest(context, RequestType.MemberWithdrawal);
	}
	
	public static ServerRequest createFindId(Context context) {
		return new FindIdTask(context, RequestType.FindId);
	}
	
	public static ServerRequest createCheckId(Context context) {
		return new CheckIdTask(context, RequestType.CheckId);
	}
	

	public static ServerRequest createFindPassword(Context context) {
		return new FindPasswordRequest(context, RequestType.FindPassword);
	}
	
	public static ServerRequest createCheckPassword(Context context) {
		return new CheckPasswordTask(context, RequestType.CheckPassword);
	}
	
	public static ServerRequest createContentsRefresh (Context context) {
		return new ContentsSyncTask(context, RequestType.ContentsRefresh);
	}
	

	public static ServerRequest createReceiptAlimeRefresh(Context context) {
		return new ReceiptSyncRequest(context, RequestType.ReceiptAlimeRefresh);
	}

	public static ServerRequest createRetrieveUserCardInfo(Context context) {
		return new CardInfoRequest(context, RequestType.RetrieveUserCardInfo);
	}
	
	/** App 내부에서 사용하는 리소스 download */
	public static ServerRequest createDownloadHelp(Context context) {
		return new HelpDownloadTask(context, RequestType.DownloadHelp);
	}
	
	public static ServerRequest createDownloadFaq(Context context) {
		return new FaqDownloadTask(context, RequestType.DownloadFaq);
	}
	
	public static ServerRequest createDownloadTerms(Context context) {
		return new TermsDownloadTask(context, RequestType.DownloadTerms);
	}
}
