/*
 * Logs a member in with the ID, plain password and SHA-512 password from the first row, each sent
 * as an encrypted header. On a 200 status with resultCode 0, executeRequest decrypts the member's
 * ID, name, sex, birthday and index from the response headers into params. It also records the
 * M_HAS_CI flag in PreferenceStore. On a non-200 status it picks an error message and then
 * overwrites resultCode with the HTTP status; parseResult adds nothing.
 */
package com.wellevel.mpost.request;

import android.content.ContentValues;
import android.content.Context;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.control.network.HttpClientManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class LoginRequest extends ServerRequest
{

	LoginRequest(Context context, RequestType type)
	{
		super(context, type);

	}

	@Override
	String getUrlPath()
	{
		return appendQuery("/MPost/joinmember/loginJoinMember2.sp", "enc=Y");
	}

	@Override
	void prepare()
	{
		// no-op

	}

	@Override
	boolean needsKeys()
	{
		return true;
	}

	@Override
	void addHeaders(HttpGet get)
	{

		// rows must hold at least one entry; only the first row is sent.
		ContentValues cv = rows.get(0);

		get.setHeader("M_ID", encryptField(cv.getAsString("M_ID")));
		get.setHeader("M_PWD", encryptField(cv.getAsString("M_PWD")));
		get.setHeader("M_PWD_SHA512", encryptField(cv.getAsString("M_PWD_SHA512")));

	}

	@Override
	void executeRequest()
	{
		// header로 parameter 전달. 주의: 한사람만 전달된다.

		DefaultHttpClient httpClient = HttpClientManager.getInstance(context).createClient(
				HttpClientManager.ConnManagerType.Single);
		try
		{

			HttpResponse response = NetUtil.executeGet(httpClient, this);

			checkResponse(response);

			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			{
				Logger.logErrorIfDebug(
						"MPostNet",
						"Member login request fail statusCode="
								+ response.getStatusLine().getStatusCode());
				// setErrorMessage runs before resultCode is replaced, so the message is chosen
				// from the code left after checkResponse, not from the HTTP status; for example,
				// status 500 with resultCode 1001 yields the timeout message, and resultCode then
				// becomes 500.
				setErrorMessage();
				resultCode = response.getStatusLine().getStatusCode();
			}
			else if (resultCode == 0)
			{
				// The response uses M_MEM_-prefixed header names, but values are stored under the
				// request's own key names; for example, M_MEM_BIRTH becomes M_BIRTHDAY.
				params.put("M_ID", decryptField(DataUtil.getHeaderValue(response, "M_MEM_ID")));
				params.put("M_NAME",
						decryptField(DataUtil.getHeaderValue(response, "M_MEM_NAME")));
				params.put("M_SEX", decryptField(DataUtil.getHeaderValue(response, "M_MEM_SEX")));
				params.put("M_BIRTHDAY",
						decryptField(DataUtil.getHeaderValue(response, "M_MEM_BIRTH")));
				
				params.put("M_IDX",
				        decryptField(DataUtil.getHeaderValue(response, "M_MEM_IDX")));
				
				// Anything other than an exact decrypted "Y" stores "N", so after a successful
				// login the stored CI flag is always either Y or N.
				if("Y".equals(decryptField(DataUtil.getHeaderValue(response, "M_HAS_CI")))){
					PreferenceStore.getInstance(context).setCi("Y");
				}else{
					PreferenceStore.getInstance(context).setCi("N");
				}
				
				
			}
		}
		finally
		{
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	void parseResult()
	{

	}

	/**
	 * Maps resultCode 1001 to the timeout string, 1002 to the confirm string and every other value
	 * to the server error string, and leaves the result in resultMessage.
	 */
	private void setErrorMessage()
	{
		String message = null;

		switch (resultCode)
		{
		case 1001:
			message = context.getResources().getString(R.string.network_timeout_error);
			break;
		case 1002:
			message = context.getResources().getString(R.string.network_confirm_error);
			break;
		default:
			message = context.getResources().getString(R.string.network_sever_error);
			break;
		}

		resultMessage = message;
	}
}
