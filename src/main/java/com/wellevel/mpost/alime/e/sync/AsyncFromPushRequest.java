package com.wellevel.mpost.alime.e.sync;

import android.content.Context;
import android.util.Log;

import com.wellevel.mpost.alime.e.network.HttpClientHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Confirms to the alime server that a GCM push arrived (the IMP "async" receipt, as
 * GcmResponseTask sends it: result "SUCCESS" and the message id). Once the server took it, the
 * result value is the push's eleven fields joined by ";", in the order PushReceiver passes them:
 * iMessageSendSeqno, serverContext, clientComSeqno, callbackNo, smartPhoneMessage, messageType,
 * inforMediaUrl, popupMediaUrl, phone main category (P04/P05), phoneSubCategory and the
 * encrypted full data. ResponseAsyncReceiver splits it back into the RECEIVE broadcast.
 */
public class AsyncFromPushRequest extends SyncTask {

	private final String messageSendSeqno;
	private final String serverContextValue;
	private final String[] pushFields;

	AsyncFromPushRequest(Context context, SyncType syncType, String messageSendSeqno, String serverContext,
			String serviceSeqno, String showMsg, String userYn, String sendMethod, String linkContent,
			String title, String messageType, String showWdate, String order) {
		super(context, syncType);
		this.messageSendSeqno = messageSendSeqno;
		this.serverContextValue = serverContext;
		this.pushFields = new String[] { messageSendSeqno, serverContext, serviceSeqno, showMsg, userYn, sendMethod,
				linkContent, title, messageType, showWdate, order };
	}

	@Override
	void setRequestHeaders(HttpGet request) {
		request.setHeader("result", encrypt("SUCCESS"));
		request.setHeader("messageId", encrypt(messageSendSeqno == null ? "" : messageSendSeqno));
	}

	@Override
	String getUrl() {
		return "/imp/c2dm/asyncFromC2dm.sp";
	}

	@Override
	boolean requiresKey() {
		return true;
	}

	@Override
	void prepare() {
		setMessageSeq(messageSendSeqno);
		setServerContext(serverContextValue);
	}

	@Override
	void execute() throws Exception {
		DefaultHttpClient client = HttpClientHelper.getInstance(context).createClient(HttpClientHelper.ConnManagerType.Single);
		try {
			HttpResponse response = HttpHelper.executeRequest(client, this);

			handleResponse(response);

			// On a non-200 status resultCode is already set and no push is passed on.
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.d("MPostNetAsyncFromPush", String.format("Push receipt fail statusCode=%d resultCode=%d", response.getStatusLine().getStatusCode(), resultCode));
				return;
			}

			StringBuilder value = new StringBuilder();
			for (int i = 0; i < pushFields.length; i++) {
				if (i > 0) {
					value.append(";");
				}
				value.append(pushFields[i] == null ? "" : pushFields[i]);
			}
			setResultValue(value.toString());
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	void finish() {
	}
}
