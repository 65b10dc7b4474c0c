/*
 * Withdraws the member whose ID is in the first row, sending it as a single encrypted M_ID header
 * to the withdrawal endpoint. executeRequest only logs a non-200 status, in debug, together with
 * the current resultCode. The outcome is left in resultCode after checkResponse, and exceptions
 * propagate once the client has been shut down. parseResult adds nothing.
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

class WithdrawalRequest extends ServerRequest
{

	WithdrawalRequest(Context context, RequestType type)
	{
		super(context, type);

	}

	@Override
	String getUrlPath()
	{
		return appendQuery("/MPost/joinmember/withdrawalJoinMember.sp", "enc=Y");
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

		// rows needs at least one entry, and only its M_ID is read.
		ContentValues cv = rows.get(0);
		get.setHeader("M_ID", encryptField(cv.getAsString("M_ID")));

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
						String.format(
								"Member withdrawal request fail statusCode=%d resultCode=%d",
								response.getStatusLine().getStatusCode(), resultCode));
			}
		}
		finally
		{
			// The client is shut down on every path, including an exception from checkResponse.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	void parseResult()
	{

	}
}
