/*
 * Asks the server to reset the password of the member described by the first row, sending name, ID
 * and birthday as encrypted headers to an endpoint flagged with enc=Y. Only rows.get(0) is read,
 * so any further rows are ignored. The outcome stays in the HTTP status and in resultCode; nothing
 * is parsed into params.
 */
package com.wellevel.mpost.request;

import android.content.ContentValues;
import android.content.Context;

import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.control.network.HttpClientManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class FindPasswordRequest extends ServerRequest
{

	FindPasswordRequest(Context context, RequestType type)
	{
		super(context, type);

	}

	@Override
	String getUrlPath()
	{
		return appendQuery("/MPost/joinmember/renewPwdRequest2.sp", "enc=Y");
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

		// rows must hold at least one entry, or get(0) throws; the birthday is read from the key
		// M_BIRTH but sent under the header name M_BIRTHDAY.
		ContentValues cv = rows.get(0);

		// The name is URL-encoded as UTF-8 before encryption, so non-ASCII characters travel as
		// percent escapes; ID and birthday are encrypted as they are.
		get.setHeader("M_NAME", encryptField(NetUtil.encodeUrl(cv.getAsString("M_NAME"), "UTF-8")));
		get.setHeader("M_ID", encryptField(cv.getAsString("M_ID")));
		get.setHeader("M_BIRTHDAY", encryptField(cv.getAsString("M_BIRTH")));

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

			// Either a non-200 status or a non-zero resultCode as left after checkResponse counts
			// as failure, and failure is only logged, and only in debug.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || resultCode != 0)
			{
				Logger.logErrorIfDebug(
						"MPostNet",
						String.format("Find Password request fail statusCode=%d resultCode=%d",
								response.getStatusLine().getStatusCode(),
								resultCode));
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
}
