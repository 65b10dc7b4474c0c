/*
 * Registers the device with the MPost server under mode 100 and, on success, clears pending update
 * state in RegisterPrefs. addHeaders reads the stored preferences, encrypts each value, and
 * records in termsChanged whether terms fields were included. sendRequest triggers addHeaders
 * through RequestHelper.executeMPost and reads that flag after the reply. A zero RESULT_CODE
 * empties the update list and, when terms were sent, marks the terms result as uploaded, so later
 * registrations stop repeating those headers.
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

public class RegisterDeviceIdMPostRequest extends ApiRequest
{
    /**
     * Set only inside addHeaders, which runs before the reply is handled, so sendRequest sees the
     * value for this same call.
     */
    private boolean termsChanged = false;
    
    RegisterDeviceIdMPostRequest(Context context, RequestType type, int mode)
    {
        super(context, type, mode);
    }

    @Override
    void prepareRequest()
    {
    }

    @Override
    void addHeaders(HttpGet request)
    {
        RegisterPrefs pref = RegisterPrefs.getInstance(context);
        request.setHeader("PHONE_NO", encrypt(DeviceInfo.getPhoneNumber(context)));
        // An empty registration ID is sent unencrypted as the empty string; any other ID is
        // encrypted.
        request.setHeader("DEVICE_ID", pref.getGcmRegistrationId().equals("") ? pref.getGcmRegistrationId() : encrypt(pref.getGcmRegistrationId()));
        request.setHeader("osType", encrypt("001"));
        request.setHeader("MODEL_NAME", encrypt(pref.getModelName()));
        request.setHeader("OS_VERSION", encrypt(pref.getOsVersion()));
        request.setHeader("APP_VERSION", encrypt(pref.getAppVersion()));
        request.setHeader("VENDOR", encrypt("000"));
        request.setHeader("TELECOM_CODE", encrypt(RegisterPrefs.getInstance(context).getTelecomCode()));
        request.setHeader("AD_ID", encrypt(RegisterPrefs.getInstance(context).getAdid()));
        String updateList = RegisterPrefs.getInstance(context).getUpdateList();
        
        // PUSH_UPDATE_DATE needs both a "push" entry in the pending update list and current
        // market-push consent. Its value is the stored terms agree time.
        if (updateList.contains("push") && RegisterPrefs.getInstance(context).isMarketPushAgreed()) 
        {
            request.setHeader("PUSH_UPDATE_DATE", encrypt(RegisterPrefs.getInstance(context).getTermsAgreeTime()));
        }
        
        request.setHeader("UPDATE_LIST",  encrypt(updateList));
        
        boolean terms = pref.isTermsAgree();
        boolean result = pref.isTermsResultUpload();
        
        // Terms fields are sent only when terms are agreed but the result is not yet uploaded. For
        // example, agreed=true and uploaded=false sends them and sets termsChanged, while
        // uploaded=true sends neither.
        if(terms && !result)
        {
            termsChanged = true;
            request.setHeader("TERMS_VERSION", encrypt(RegisterPrefs.getInstance(context).getTermsVersion()));
            request.setHeader("TERMS_AGREETIME", encrypt(RegisterPrefs.getInstance(context).getTermsAgreeTime()));
        }
        
        request.setHeader("MARKET_PUSH_YN", encrypt(RegisterPrefs.getInstance(context).isMarketPushAgreed() ? "Y" : "N"));
    }
    
    @Override
    String getUrlPath()
    {
        return "/MPost/push/RegisterClientDevice.sp";
    }
    
    @Override
    boolean usesEncryption()
    {
        return true;
    }
    
    @Override
    void sendRequest() throws IOException
    {
        DefaultHttpClient client = HttpClientFactory.getInstance(context).createClient(HttpClientFactory.ConnManagerType.Single);
        try
        {
            HttpResponse response = RequestHelper.executeMPost(client, this);
            
            this.handleResponse(response);
            
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK)
            {
                // This local String hides the int field of the same name. A missing or non-numeric
                // header makes parseInt throw, which surfaces as -1.
                String resultCode = CommonUtils.getHeaderValue(response, "RESULT_CODE");
                int responseCode = Integer.parseInt(resultCode);
                
                /* write data logic */
                Log.d("MPostLib", "MPOST: "+responseCode);
                
                // Preferences change only on code 0. A nonzero code keeps the update list and the
                // upload flag, so the next registration sends the same headers again.
                if (responseCode == 0)
                {
                    RegisterPrefs.getInstance(context).setUpdateList("");
                    
                    if(termsChanged)
                    {
                        RegisterPrefs.getInstance(context).setTermsResultUpload(true);
                    }
                }
                
                this.setResultValue((responseCode == 0) ? "Y" : "N");
                
            }
            else
            {
                Log.d(
                    "RegisterDeviceIdToMPost", 
                    String.format("Common data request fail statusCode=%d resultCode=%d", statusCode, resultCode));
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
