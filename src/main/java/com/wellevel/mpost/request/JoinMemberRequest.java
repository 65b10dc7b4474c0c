/*
 * Registers a new member from the first row of rows, sending ID, password, sex, birthday, name and
 * an optional recommender as encrypted headers. executeRequest sends the GET and only logs a
 * non-200 status. Any exception, including one from checkResponse, is printed and swallowed, so
 * callers never see a thrown failure from this request. parseResult adds nothing to params.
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

class JoinMemberRequest extends ServerRequest
{

	JoinMemberRequest(Context context, RequestType type)
	{
		super(context, type);

	}

	@Override
	String getUrlPath()
	{
		return appendQuery("/MPost/joinmember/joinJoinMember2.sp", "enc=Y");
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

		ContentValues cv = rows.get(0);

		get.setHeader("M_ID", encryptField(cv.getAsString("M_ID")));
		get.setHeader("M_PWD", encryptField(cv.getAsString("M_PWD")));
		get.setHeader("M_SEX", encryptField(cv.getAsString("M_SEX")));
		get.setHeader("M_BIRTHDAY", encryptField(cv.getAsString("M_BIRTHDAY")));
		
		// The M_RECOMMENDER header is sent only for a non-null, non-empty value; for example, ""
		// leaves the header out entirely instead of sending an encrypted empty string.
		String useCerti2 = cv.getAsString("M_RECOMMENDER");
		
		if(useCerti2 !=null && useCerti2.length()>0){
			get.setHeader("M_RECOMMENDER",encryptField(cv.getAsString("M_RECOMMENDER")));		
		}
		

		// Only the name is URL-encoded as UTF-8 before encryption, so non-ASCII names survive as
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

			// The inner catch prints and swallows every exception, and the outer finally still
			// shuts the client down afterwards.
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
			catch (Exception e)
			{
				e.printStackTrace();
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
