/*
 * Sends the mode-102 acknowledgement for a pushed message. The key is fetched from the key host
 * given at construction, while the call itself goes to a second host, port and path. All
 * identifying headers, including the sequence number, are encrypted with the request's key. A zero
 * RESULT_CODE in the reply sets resultValue to "Y", and any other code sets "N".
 */
package com.wellevel.mpost.net.request;

import android.content.Context;
import android.util.Log;

import com.wellevel.mpost.http.client.HttpClientFactory;
import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.util.CommonUtils;
import com.wellevel.mpost.util.DeviceInfo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GcmResponseRequest extends ApiRequest
{
    private String gcmSeqNo = "";
    private String host = "";
    private String port = "";
    private String urlPath = "";
    /* ApiRequest starts the request thread in its constructor, before the fields above are set */
    private volatile boolean constructed;
    
    GcmResponseRequest(
            Context context, 
            RequestType type, 
            int mode, 
            String seqNo, 
            String keyHost, 
            String keyPort, 
            String keyUrlPath, 
            String host, 
            String port, 
            String urlPath)
    {
        super(context, type, mode, keyHost, keyPort, keyUrlPath);
        
        this.gcmSeqNo = seqNo;
        this.host = host;
        this.port = port;
        this.urlPath = urlPath;
        this.constructed = true;
    }
    
    @Override
    void prepareRequest()
    {
        // Spins, yielding the CPU, until the volatile flag written last in the constructor is
        // true. That volatile read also makes the earlier field writes visible on the request
        // thread, so addHeaders and sendRequest see the real host, port, path and sequence number.
        while (!constructed)
        {
            Thread.yield();
        }
    }

    @Override
    void addHeaders(HttpGet request)
    {
        request.setHeader("GCM_RESPONSE_SEQ_NO", encrypt(gcmSeqNo));
        request.setHeader("PHONE_NO", encrypt(DeviceInfo.getPhoneNumber(context)));
        // osType is the fixed value "001", the same one both registration requests send.
        request.setHeader("osType", encrypt("001"));
        request.setHeader("MODEL_NAME", encrypt(RegisterPrefs.getInstance(context).getModelName()));
        request.setHeader("OS_VERSION", encrypt(RegisterPrefs.getInstance(context).getOsVersion()));
        request.setHeader("APP_VERSION", encrypt(RegisterPrefs.getInstance(context).getAppVersion()));
        request.setHeader("TELECOM_CODE", encrypt(RegisterPrefs.getInstance(context).getTelecomCode()));
    }
    
    @Override
    String getUrlPath()
    {
        return urlPath;
    }
    
    @Override
    boolean usesEncryption()
    {
        return true;
    }
    
    @Override
    void sendRequest() throws IOException
    {
        // Creates a fresh client for each call. Its connection manager is shut down in finally
        // whether or not execute or the header parsing throws.
        DefaultHttpClient client = HttpClientFactory.getInstance(context).createClient(HttpClientFactory.ConnManagerType.Single);
        try
        {
            HttpResponse response = RequestHelper.executeHost(client, this, host, port);
            
            this.handleResponse(response);
            
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK)
            {
                // If a 200 reply has no usable RESULT_CODE header, parseInt throws and
                // performRequest reports -1. When the code is nonzero, handleResponse has already
                // copied it into the resultCode field.
                String resultCode = CommonUtils.getHeaderValue(response, "RESULT_CODE");
                int responseCode = Integer.parseInt(resultCode);
                
                /* write data logic */
                
                this.setResultValue((responseCode == 0) ? "Y" : "N");
            }
            else
            {
                Log.d("MPostNetRegisterDeviceIdToMPost", 
                    String.format(
                            "Common data request fail statusCode=%d resultCode=%d", 
                            statusCode, resultCode));
            }
        }
        finally
        {
            if (client != null)
            {
                client.getConnectionManager().shutdown();
            }
        }
    }
    
    @Override
    void finishRequest()
    {
    }
}
