/*
 * Reports a RUN, LOGIN or LOGOUT event to insertUserAction.sp, with every identifying header
 * encrypted under the request's tmpKey. needsKeys makes the base class generate that key before
 * executeRequest. The request time is fixed at the first header build. If sending throws, the
 * action and that time are queued through ConnectedReceiver, unless the caller supplied the time.
 */
package com.wellevel.mpost.request;

import android.content.Context;

import com.wellevel.mpost.R;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.bugfix.ConnectedReceiver;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.control.network.HttpClientManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserActionRequest extends ServerRequest {
	public enum ActionType
	{
		RUN, LOGIN, LOGOUT
	}

	private ActionType actionType;
	private boolean fixedTime = false;
	private String requestTime = null;

	public UserActionRequest(Context context, RequestType type, ActionType actionType, String requestTime) {
		super(context, type);

		this.actionType = actionType;
		this.requestTime = requestTime;

		// A caller-supplied time is sent as given, and such a request is never queued again when
		// sending fails.
		if(this.requestTime != null)
			fixedTime = true;
	}
	@Override
	void prepare() {}


	@Override
	void addHeaders(HttpGet request) {
		PreferenceStore pref = PreferenceStore.getInstance(context);

		// 요청 시간
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Date currentTime = new Date();

		String headerMemberIdx = "";
		// requestTime is filled once and kept in the field, so a queued report carries the time of
		// the first attempt.
		if(requestTime == null) {
			requestTime = df.format(currentTime);
		}
		String phoneNo = SystemUtil.getPhoneNumber(context);
		String deviceId = pref.getUniqueId(context);
		String requestTimeValue = requestTime;

		phoneNo = encryptField(phoneNo);
		deviceId = encryptField(deviceId);
		requestTimeValue = encryptField(requestTimeValue);
		String requestType = actionType.toString();

		requestType = encryptField(requestType);

		// 암호화 처리
		String tempMemberIdx = pref.getUserIdx();
		headerMemberIdx = tempMemberIdx;
		// An empty member index is sent as an empty header value rather than encrypted.
		if(!"".equals(tempMemberIdx)) {
			headerMemberIdx = encryptField(tempMemberIdx);
		}

		request.setHeader("M_MEM_IDX", headerMemberIdx);
		request.setHeader("PHONE_NO", phoneNo);
		request.setHeader("DEVICE_ID", deviceId);
		request.setHeader("REQUEST_TIME", requestTimeValue);
		request.setHeader("REQUEST_TYPE", requestType);
		
	}

	@Override
	void executeRequest() {
		String deviceId = PreferenceStore.getInstance(context).getUniqueId(context);
		String phoneNo = SystemUtil.getPhoneNumber(context);

		// Without a device id or a phone number nothing is sent, and resultCode keeps its current
		// value.
		if ("".equals(deviceId))
			return;

		if ("".equals(phoneNo))
			return;

		DefaultHttpClient client = HttpClientManager.getInstance(context).createClient(HttpClientManager.ConnManagerType.Single);

		try
		{
			HttpResponse res = NetUtil.executeGet(client, this);

			checkResponse(res);

			// On HTTP 200 with resultCode 0, the raw RESULT_CODE header text is stored in params
			// for the listener.
			if(res.getStatusLine().getStatusCode() == 200) {
				if(resultCode == 0) {
					String resultCodeText = DataUtil.getHeaderValue(res, "RESULT_CODE");
					params.put("RESULT_CODE", resultCodeText);
				}
			}else {
				//network fail case 처리
				Logger.logErrorIfDebug("MPostNet", "Member insertUserAction fail statusCode="+res.getStatusLine().getStatusCode());
				// The message is chosen from the code that checkResponse set, and only then is
				// resultCode replaced by the HTTP status. Example: HTTP 503 carrying RESULT_CODE
				// 1001 gives the timeout message and resultCode 503.
				setErrorFromCode();
				resultCode = res.getStatusLine().getStatusCode();
			}
		}
		catch (Exception e)
		{
			// 전송 실패 시 재전송을 위해 보관
			if(!fixedTime) {
				ConnectedReceiver.enqueue(actionType, requestTime);
			}
		}
		finally
		{
			// Each call builds its own client, so its connection manager is shut down whether or
			// not the request succeeded.
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Any code other than 1001 or 1002, including -1 from a non-200 status, selects the server
	 * error text.
	 */
	private void setErrorFromCode() {
		if (resultCode == 1001) {
			resultMessage = context.getResources().getString(R.string.network_timeout_error);
		} else if (resultCode == 1002) {
			resultMessage = context.getResources().getString(R.string.network_confirm_error);
		} else {
			resultMessage = context.getResources().getString(R.string.network_sever_error);
		}
	}

	@Override
	void parseResult() {
	}

	@Override
	String getUrlPath() {
		// The path has no '?', so this yields "/MPost/joinmember/insertUserAction.sp?enc=Y".
		return appendQuery("/MPost/joinmember/insertUserAction.sp", "enc=Y");
	}

	@Override
	boolean needsKeys() {
		return true;
	}
}
