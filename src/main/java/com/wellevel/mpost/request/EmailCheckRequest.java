/*
 * Checks an email address against the server, or posts it to requestDeactivateMember.sp, depending
 * on the mode chosen at construction. In GET_LIST mode the shared NetUtil.executeGet helper sends
 * the request and calls back into addHeaders for the encrypted M_EMAIL header. In REMOVE_LIST mode
 * executeRequest builds its own POST whose body is the encrypted email. Both modes take their
 * endpoint from getUrlPath, copy result headers into params on success, and shut the client's
 * connection manager down afterwards.
 */
package com.wellevel.mpost.request;

import android.content.Context;

import com.wellevel.mpost.R;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.control.network.HttpClientManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class EmailCheckRequest extends ServerRequest
{
    public enum RequestType
    {
        GET_LIST,
        REMOVE_LIST,
    }

    /**
     * Fixed for the object's life; it picks the endpoint, the HTTP method and which result headers
     * are read.
     */
    private RequestType mode;
    /**
     * Plain address; it only leaves the device after encryptField, as a header in GET_LIST mode or
     * as the POST body in REMOVE_LIST mode.
     */
    private String email;

    public EmailCheckRequest(Context context, ServerRequest.RequestType type, RequestType mode, String email)
    {
        super(context, type);
        this.mode = mode;
        this.email = email;
    }

    @Override
    void prepare()
    {
    }

    @Override
    void addHeaders(HttpGet httpGet)
    {
        // Called by NetUtil.executeGet after the security headers are set, so setHeader here
        // replaces any header of the same name. An empty email is sent as an empty M_EMAIL value
        // instead of being encrypted.
        if(this.mode == RequestType.GET_LIST)
        {
            String encrypted = "";
            if(!"".equals(email))
            {
                encrypted = encryptField(email);
            }
            httpGet.setHeader("M_EMAIL", encrypted);
        }
        else if(this.mode == RequestType.REMOVE_LIST)
        {
        }
    }

    @Override
    void executeRequest()
    {
        // A single-connection client is created for each call and shut down in the finally block,
        // so no connection outlives the request.
        DefaultHttpClient httpClient = HttpClientManager.getInstance(context).createClient(HttpClientManager.ConnManagerType.Single);
        HttpResponse response = null;

        try
        {
            if(this.mode == RequestType.GET_LIST)
            {
                response = NetUtil.executeGet(httpClient, this);
            }
            else
            {
            	// REMOVE_LIST builds its POST here instead of using NetUtil, because the encrypted
            	// email travels in the body; the host and https scheme match those the NetUtil
            	// helpers use.
            	PreferenceStore store = PreferenceStore.getInstance(context);
                HttpPost httpPost = (HttpPost)HttpClientManager.createRequest(HttpClientManager.HttpMethod.Post,
                                                                                getUrlPath());
                HttpHost httpHost = new HttpHost(store.getServerDomain(ResourcePaths.productionMode),
                    store.getDefaultPort(), "https");
                httpPost = (HttpPost) HttpClientManager.getInstance(context).applySecurityHeaders(httpPost, getTmpKey());

                String encrypted = encryptField(email);
                // getBytes encodes the encrypted text with the platform default charset.
                httpPost.setEntity(new ByteArrayEntity(encrypted.getBytes()));
                try
                {
                    response = httpClient.execute(httpHost, httpPost);
                }
                catch(IOException ex)
                {
                    // rethrow lets the IOException escape unchecked, so executeRequest needs no
                    // throws clause; the finally block still shuts the client down.
                    throw NetUtil.rethrow(ex);
                }
                DataUtil.syncCookies(response, httpClient);
            }
            checkResponse(response);

            // A non-200 status ends the call with resultCode set to that status, for example 500,
            // and nothing is written to params.
            if(response.getStatusLine().getStatusCode() != 200)
            {
                applyErrorMessage();
                resultCode = response.getStatusLine().getStatusCode();
                return;
            }

            // Result headers are read only when resultCode still holds 0.
            if(resultCode == 0)
            {
                params.put("RESULT_CODE", DataUtil.getHeaderValue(response, "RESULT_CODE"));

                if(this.mode == RequestType.GET_LIST)
                {
                    // Any failure reading the member header or the body, or decrypting it, is
                    // swallowed, so M_MEMBER or M_MEM_DUPLICATE_EMAILS may be missing from params.
                    try
                    {
                        String isMember = DataUtil.getHeaderValue(response, "M_MEMBER");
                        params.put("M_MEMBER", isMember);
                        // Only a Y member flag leads to reading the body; the body arrives
                        // encrypted and is decrypted before it is stored.
                        if("Y".equals(isMember))
                        {
                            // Read duplicate emails by stream
                            InputStream responseIs = response.getEntity().getContent();
                            String sbuffer = NetUtil.readStream(responseIs);
                            String encEmails = decryptField(sbuffer);
                            params.put("M_MEM_DUPLICATE_EMAILS", encEmails);
                        }
                    }
                    catch(Exception ex)
                    {

                    }
                }
            }
        }
        finally
        {
            if(httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
    }

    private void applyErrorMessage()
    {
        // Codes 1001 and 1002 get their own strings; any other value, including 0 or an HTTP
        // status, gets network_sever_error.
        switch(resultCode)
        {
            case 1001:
                resultMessage = context.getResources().getString(R.string.network_timeout_error);
                break;
            case 1002:
                resultMessage = context.getResources().getString(R.string.network_confirm_error);
                break;
            default:
                resultMessage = context.getResources().getString(R.string.network_sever_error);
                break;
        }
    }

    @Override
    void parseResult()
    {
    }

    @Override
    String getUrlPath()
    {
        // The default equals the REMOVE_LIST path, so a null mode also targets it, matching
        // executeRequest, which sends a POST for any mode other than GET_LIST.
        String requestUrl = "/MPost/joinmember/requestDeactivateMember.sp";

        if(this.mode == RequestType.GET_LIST)
            requestUrl = "/MPost/joinmember/emailCheckMember.sp";
        else if(this.mode == RequestType.REMOVE_LIST)
            requestUrl = "/MPost/joinmember/requestDeactivateMember.sp";

        // appendQuery adds the enc=Y flag in both modes.
        return appendQuery(requestUrl, "enc=Y");
    }

    @Override
    boolean needsKeys()
    {
        // Always true, so executeGet applies the security headers with getTmpKey in GET_LIST mode;
        // the POST path applies them regardless of this flag.
        return true;
    }
}
