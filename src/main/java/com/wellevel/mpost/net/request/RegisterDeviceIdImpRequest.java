/*
 * Registers this device's GCM and BCP registration IDs with the IMP server under mode 101. The
 * phone number, package, app and device details go out as encrypted headers. Unlike the MPost
 * registration, the answer is read from the body: it is decrypted with the request's key and
 * parsed as JSON, and its registerFlag decides resultValue.
 */
package com.wellevel.mpost.net.request;

import android.content.Context;
import android.util.Log;

import com.wellevel.mpost.http.client.HttpClientFactory;
import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.util.DeviceInfo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceIdImpRequest extends ApiRequest
{
    RegisterDeviceIdImpRequest(Context context, RequestType type, int mode)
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
        request.setHeader("mobileNo", encrypt(DeviceInfo.getPhoneNumber(context)));
        // An empty registration ID goes out as the plain empty string, and only a non-empty one is
        // encrypted. The BCP ID on the next line follows the same rule.
        request.setHeader("mobileDeviceGCMId", pref.getGcmRegistrationId().equals("") ? pref.getGcmRegistrationId() : encrypt(pref.getGcmRegistrationId()));
        request.setHeader("mobileDeviceBCPId", pref.getBcpRegistrationId().equals("") ? pref.getBcpRegistrationId() : encrypt(pref.getBcpRegistrationId()));
        request.setHeader("package_name", encrypt(context.getPackageName()));
        request.setHeader("osType", encrypt("001"));
        request.setHeader("appId", encrypt(RegisterPrefs.getInstance(context).getAppIdImp()));
        request.setHeader("modelName", encrypt(RegisterPrefs.getInstance(context).getModelName()));
        request.setHeader("telecomCode", encrypt(RegisterPrefs.getInstance(context).getTelecomCode()));
        request.setHeader("osVersion", encrypt(RegisterPrefs.getInstance(context).getOsVersion()));
        request.setHeader("app_version", encrypt(RegisterPrefs.getInstance(context).getAppVersion()));
        request.setHeader("VENDOR", encrypt("000"));
    }
    
    @Override
    String getUrlPath()
    {
        return "/imp/device/registerDeviceId.sp"; 
    }

    @Override
    boolean usesEncryption()
    {
        return true;
    }

    @Override
    void sendRequest() throws IOException, JSONException
    {
        // Single connection-manager client, shut down in finally even when reading, decrypting or
        // parsing the body fails.
        DefaultHttpClient client = HttpClientFactory.getInstance(context).createClient(HttpClientFactory.ConnManagerType.Single);
        try
        {   
            HttpResponse response = RequestHelper.executeImp(client, this);
            
            this.handleResponse(response);
            
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK)
            {
                /* read data logic */
                String encodedResult = RequestHelper.readStream(response.getEntity().getContent());
                // Decrypts with the same tmpKey that RequestHelper put into the device-key header
                // for this request, passed in hex form.
                String decodedResult = this.decrypt(encodedResult);
                
                JSONObject json = new JSONObject(decodedResult);
                // The JSONObject constructor throws JSONException for a body that is not JSON, and
                // getString throws it when registerFlag is absent. performRequest turns either
                // case into -1.
                String res = json.getString("registerFlag");
                /* write data logic */
                Log.d("MPostLib", "IMP: " + res);
                
                // Any flag other than exactly "Y", such as "y" or "N", is reported as "N".
                this.setResultValue(res.equals("Y") ? "Y" : "N");
            }
            else
            {
                Log.d(
                    "RegisterDeviceIdToIMP", 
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
