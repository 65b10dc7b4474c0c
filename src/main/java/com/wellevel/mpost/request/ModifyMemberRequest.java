/*
 * Sends updated member details (ID, password, sex, birthday and name) from the first row as
 * encrypted headers to the modify endpoint. Only a non-200 status is acted on, and only by a debug
 * log; resultCode stays as checkResponse leaves it, and nothing goes into params. Unlike in
 * JoinMemberRequest, exceptions from the request propagate to the caller once the client has been
 * shut down.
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

class ModifyMemberRequest extends ServerRequest
{

	ModifyMemberRequest(Context context, RequestType type)
	{
		super(context, type);

	}

	@Override
	String getUrlPath()
	{
		return appendQuery("/MPost/joinmember/modifyJoinMember2.sp", "enc=Y");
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

		// rows must hold at least one entry; any further rows are ignored.
		ContentValues cv = rows.get(0);

		get.setHeader("M_ID", encryptField(cv.getAsString("M_ID")));
		get.setHeader("M_PWD", encryptField(cv.getAsString("M_PWD")));
		get.setHeader("M_SEX", encryptField(cv.getAsString("M_SEX")));
		
		get.setHeader("M_BIRTHDAY", encryptField(cv.getAsString("M_BIRTHDAY")));
		// Only the name is URL-encoded as UTF-8 before encryption, so non-ASCII names travel as
		// percent escapes.
		get.setHeader("M_NAME", encryptField(NetUtil.encodeUrl(cv.getAsString("M_NAME"), "UTF-8")));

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
						"Member join request fail statusCode="
								+ response.getStatusLine().getStatusCode());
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
