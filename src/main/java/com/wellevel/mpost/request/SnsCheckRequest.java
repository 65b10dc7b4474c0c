/*
 * Checks whether an SNS account ID already belongs to a member, sending the ID and the device
 * phone number as encrypted headers. On a 200 status with resultCode 0, executeRequest copies
 * RESULT_CODE and M_MEMBER into params. When M_MEMBER is "Y" it also adds the decrypted OAuth
 * email, name, sex and birthday and records the M_HAS_CI flag in PreferenceStore. On a non-200
 * status it sets resultMessage from resultCode and then replaces resultCode with the HTTP status;
 * parseResult adds nothing.
 */
package com.wellevel.mpost.request;

import android.content.ContentValues;
import android.content.Context;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.control.network.HttpClientManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SnsCheckRequest extends ServerRequest {

	public SnsCheckRequest(Context context, RequestType type) {
		super(context, type);
	}

	@Override
	String getUrlPath() {
		return appendQuery("/MPost/joinmember/snsCheckMember.sp", "enc=Y");
	}

	@Override
	void prepare() {
		// no-op
	}

	@Override
	boolean needsKeys() {
		return true;
	}

	@Override
	void addHeaders(HttpGet get) {

		ContentValues cv = rows.get(0);

		get.setHeader("M_ID", encryptField(cv.getAsString("M_ID")));
		// The phone number is read from the device when the request is built, not taken from rows.
		get.setHeader("PHONE_NO",
				encryptField(SystemUtil.getPhoneNumber(context)));
	}

	@Override
	void executeRequest() {
		// header로 parameter 전달. 주의: 한사람만 전달된다.

		DefaultHttpClient httpClient = HttpClientManager.getInstance(context)
				.createClient(HttpClientManager.ConnManagerType.Single);
		try {

			HttpResponse response = NetUtil.executeGet(httpClient, this);

			checkResponse(response);

			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Logger.logErrorIfDebug(
						"MPostNet",
						"Member login request fail statusCode="
								+ response.getStatusLine().getStatusCode());
				setErrorMessage();
				resultCode = response.getStatusLine().getStatusCode();
			} else if (resultCode == 0) {
				// RESULT_CODE and M_MEMBER are stored as received, without decryption, unlike the
				// member fields below.
				params.put("RESULT_CODE",
						DataUtil.getHeaderValue(response, "RESULT_CODE"));

				params.put("M_MEMBER",
						DataUtil.getHeaderValue(response, "M_MEMBER"));

				if ("Y".equals(DataUtil
						.getHeaderValue(response, "M_MEMBER"))) {

					
					
					// Defaults to "", so a missing or undecryptable email header still yields an
					// M_MEM_OAUTH_EMAIL entry instead of stopping the member fields that follow.
					String oauthEmail="";
					try {
						oauthEmail = decryptField(DataUtil.getHeaderValue(response, "M_MEM_OAUTH_EMAIL"));
					} catch (Exception e) {

					}
					
					params.put("M_MEM_OAUTH_EMAIL",
							oauthEmail);

					// Name, sex and birthday have no such guard: an exception while decrypting any
					// of them propagates once the client is shut down, and the entries already put
					// remain in params.
					params.put("M_MEM_NAME",
							decryptField(DataUtil.getHeaderValue(response,
									"M_MEM_NAME")));
					
					params.put("M_MEM_NAME",
							decryptField(DataUtil.getHeaderValue(response,
									"M_MEM_NAME")));
					
					params.put("M_MEM_SEX",
							decryptField(DataUtil.getHeaderValue(response,
									"M_MEM_SEX")));

					params.put("M_MEM_BIRTH",
							decryptField(DataUtil.getHeaderValue(response,
									"M_MEM_BIRTH")));

					// A failure to read or decrypt M_HAS_CI is swallowed and leaves the stored CI
					// flag unchanged; otherwise, anything but "Y" stores "N".
					try {
						
						if("Y".equals(decryptField(DataUtil.getHeaderValue(response, "M_HAS_CI")))){
							PreferenceStore.getInstance(context).setCi("Y");
						}else{
							PreferenceStore.getInstance(context).setCi("N");
						}

					} catch (Exception e) {

					}
				}
			}
		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	void parseResult() {

	}

	/**
	 * The same mapping as in LoginRequest: 1001 gives the timeout string, 1002 the confirm string
	 * and every other code the server error string, stored in resultMessage.
	 */
	private void setErrorMessage() {
		String message = null;

		switch (resultCode) {
		case 1001:
			message = context.getResources().getString(
					R.string.network_timeout_error);
			break;
		case 1002:
			message = context.getResources().getString(
					R.string.network_confirm_error);
			break;
		default:
			message = context.getResources().getString(
					R.string.network_sever_error);
			break;
		}

		resultMessage = message;
	}
}
