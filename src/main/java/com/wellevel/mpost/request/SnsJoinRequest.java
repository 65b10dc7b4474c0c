/*
 * Registers a member through an SNS account using the first row's email, ID, sex, birthday, SNS
 * type and name, each sent as an encrypted header. On a 200 status with resultCode 0,
 * executeRequest decrypts the new member index from M_MEM_IDX into params as M_IDX. Any other
 * outcome is logged only, and only when the status is not 200. parseResult adds nothing.
 */
package com.wellevel.mpost.request;

import android.content.ContentValues;
import android.content.Context;

import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.control.network.HttpClientManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class SnsJoinRequest extends ServerRequest
{

	SnsJoinRequest(Context context, RequestType type)
	{
		super(context, type);

	}

	@Override
	String getUrlPath()
	{
		return appendQuery("/MPost/joinmember/snsJoinMember.sp", "enc=Y");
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

		// Email and birthday are optional, and an empty string omits the header. The email check
		// calls equals on the value itself, so M_EMAIL must be present or it throws. The reversed
		// birthday check does not throw on null and goes on to encrypt the value.
		if(!cv.getAsString("M_EMAIL").equals("")){
			get.setHeader("M_EMAIL", encryptField(cv.getAsString("M_EMAIL")));
		}
		
		get.setHeader("M_ID", encryptField(cv.getAsString("M_ID")));		
		get.setHeader("M_SEX", encryptField(cv.getAsString("M_SEX")));
		if(!"".equals(cv.getAsString("M_BIRTHDAY"))) {
		    get.setHeader("M_BIRTHDAY", encryptField(cv.getAsString("M_BIRTHDAY")));
		}
		get.setHeader("SNS_TYPE", encryptField(cv.getAsString("SNS_TYPE")));
		// The name is URL-encoded as UTF-8 before encryption, so non-ASCII names travel as percent
		// escapes.
		get.setHeader("M_NAME", encryptField(NetUtil.encodeUrl(cv.getAsString("M_NAME"), "UTF-8")));

	}

	@Override
	void executeRequest()
	{

		DefaultHttpClient httpClient = HttpClientManager.getInstance(context).createClient(
				HttpClientManager.ConnManagerType.Single);
		try
		{

				HttpResponse response = NetUtil.executeGet(httpClient, this);

				
				checkResponse(response);

				// A non-200 response is only logged; it is not turned into a resultCode or a
				// resultMessage here.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				{
					Logger.logErrorIfDebug(
							"SK",
							"Member join request fail statusCode="
									+ response.getStatusLine().getStatusCode());
				}
				else
				{

					if (resultCode == 0)
					{
						decryptField(DataUtil.getHeaderValue(response, "M_MEM_IDX"));
						params.put("M_IDX", decryptField(DataUtil.getHeaderValue(response, "M_MEM_IDX")));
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


}
