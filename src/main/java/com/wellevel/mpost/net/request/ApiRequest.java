/*
 * Runs one registration or acknowledgement call to a server on its own thread and reports the
 * outcome as a broadcast. A static factory builds a subclass, starts it and returns at once. The
 * thread then checks connectivity, sets up keys when the subclass encrypts, and calls
 * prepareRequest, sendRequest and finishRequest in that order, each only while resultCode is still
 * 0. Subclasses build headers in addHeaders and read replies through handleResponse. Both write
 * into the shared resultCode, resultValue and resultMessage fields, and the final broadcast
 * carries the code and value.
 */
package com.wellevel.mpost.net.request;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.http.client.PublicKeyFetcher;
import com.wellevel.mpost.util.CommonUtils;
import com.wellevel.mpost.util.DeviceInfo;

import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public abstract class ApiRequest
{
    /**
     * Each constant's name becomes the broadcast action, so receivers must match these exact
     * spellings.
     */
    public enum RequestType
    {
        registerInitialKeyToMPost,
        registerInitialKeyToIMP,
        registerDeviceIdToMPost,
        registerDeviceIdToIMP,
        GCMResponse
    }
    
    private int mode;           /* mode(perform request) */
    /*
     * mode
     * 100 MPOST
     * 101 IMP
     * 102 GCMResponse
     */
    /* public key host, port and url path (mode 102) */
    private String keyHost;
    private String keyPort;
    private String keyUrlPath;
    
    /**
     * Zero means success so far. Local failures are negative (-1 general, -2 no network, -3
     * timeout, -4 key fetch), and other values come from the server's RESULT_CODE header.
     */
    int resultCode = 0;
    String resultValue = "";
    String resultMessage = "";
    String messageSeq = "";
    List<ContentValues> values = new ArrayList<ContentValues>();
    Map<String, Object> params = new HashMap<String, Object>();
    final Context context;
    final RequestType type;
    /**
     * A per-request key created by setupKeys. encrypt, decrypt and the device-key header all read
     * it, so it stays null for a subclass that skips encryption.
     */
    byte[] tmpKey;
    String publicKey;
    boolean finished = false;
    final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
    
    ApiRequest(Context context, RequestType type, int mode)
    {
        this.context = context;
        this.type = type;
        this.mode = mode;
    }
    
    ApiRequest(Context context, RequestType type, int mode, String keyHost, String keyPort, String keyUrlPath)
    {
        this.context = context;
        this.type = type;
        this.mode = mode;
        this.keyHost = keyHost;
        this.keyPort = keyPort;
        this.keyUrlPath = keyUrlPath;
    }
    
    /**
     * Factories return before the call finishes. The caller learns the result only from the
     * broadcast whose action is the request type's name.
     */
    public static ApiRequest createRegisterDeviceIdMPost(Context context)
    {
        ApiRequest request = new RegisterDeviceIdMPostRequest(context, RequestType.registerDeviceIdToMPost, 100);
        request.startRequest();
        return request;
    }
    
    /**
     * Unlike the other two factories, this one passes separate hosts for the key fetch and for the
     * call itself.
     */
    public static ApiRequest createGcmResponse(Context context, String seqNo, String keyHost, String keyPort, String keyUrlPath, String host, String port, String urlPath)
    {
        ApiRequest request = new GcmResponseRequest(context, RequestType.GCMResponse, 102, seqNo, keyHost, keyPort, keyUrlPath, host, port, urlPath);
        request.startRequest();
        return request;
    }
    
    public static ApiRequest createRegisterDeviceIdImp(Context context)
    {
        ApiRequest request = new RegisterDeviceIdImpRequest(context, RequestType.registerDeviceIdToIMP, 101);
        request.startRequest();
        return request;
    }
    
    /**
     * Each request runs on a new thread, so performRequest and the subclass hooks never run on the
     * caller's thread.
     */
    private void startRequest()
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                performRequest();
            }
        }).start();
    }
    
    private final void performRequest()
    {
        try
        {
            // Without a network the whole pipeline is skipped, and only the -2 code is broadcast.
            if (!DeviceInfo.isNetworkConnected(context))
            {
                resultCode = -2; /* network none */
                return;
            }
            
            if (usesEncryption())
            {
                setupKeys(this);
            }
            
            // Each stage re-checks resultCode because the previous step may have stored a failure
            // without throwing. For example, setupKeys can set -4, or handleResponse can store a
            // nonzero server code.
            if (isResultOk())
            {
                prepareRequest();
            }
            
            if (isResultOk())
            {
                sendRequest();
            }
            
            if (isResultOk())
            {
                finishRequest();
            }
        }
        catch (SocketTimeoutException e)
        {
            // The timeout handler sits before the general one, so timeouts keep their own code.
            resultCode = -3; /* SocketTimeout */
            resultMessage = e.toString();
            e.printStackTrace();
        }
        catch (Exception e)
        {
            resultCode = -1; /* unkown error */
            resultMessage = e.toString();
            e.printStackTrace();
        }
        finally
        {
            // Built in finally, so the broadcast also goes out after the early return and after
            // any caught exception. resultMessage is not put in the intent, and only receivers
            // holding the named permission get it.
            Intent intent = new Intent();
            intent.setAction(type.name());
            intent.addCategory(context.getPackageName());
            intent.putExtra("RESULT_CODE", resultCode);
            intent.putExtra("RESULT_VALUE", resultValue);
            intent.putExtra("RESULT_MESSAGESEQ", messageSeq);
            
            /* send response logic */
            context.sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
        }
    }
    
    void setResultValue(String resultValue)
    {
        this.resultValue = resultValue;
    }
    
    /**
     * Makes a new key on every call, then reads the stored public key. Only when that key is empty
     * does it fetch one, choosing the endpoint by mode (102 uses keyHost, keyPort and keyUrlPath).
     * A fetcher returning false leaves publicKey empty and resultCode unchanged; only an exception
     * sets -4.
     */
    synchronized void setupKeys(final ApiRequest apiRequest)
    {
        Crypto crypto = Crypto.getInstance(apiRequest.context);
        
        /* generate tmp key */
        apiRequest.tmpKey = crypto.generateTmpKey();
        
        apiRequest.publicKey = crypto.getPublicKey();
        if (CommonUtils.isNullOrEmpty(apiRequest.publicKey))
        {
            try
            {
                if (mode == 100)
                {
                    if (PublicKeyFetcher.requestPublicKey(apiRequest.context))
                    {
                        apiRequest.publicKey = crypto.getPublicKey();
                    }
                }
                
                if (mode == 101)
                {
                    if (PublicKeyFetcher.requestImpPublicKey(apiRequest.context))
                    {
                        apiRequest.publicKey = crypto.getPublicKey();
                    }
                }
                
                if (mode == 102)
                {
                    if (PublicKeyFetcher.requestPublicKeyFromHost(apiRequest.context, keyHost, keyPort, keyUrlPath))
                    {
                        apiRequest.publicKey = crypto.getPublicKey();
                    }
                }
            }
            catch (Exception e)
            {
                apiRequest.resultCode = -4; /* PublicKey error */
                e.printStackTrace();
            }
        }
    }
    
    abstract void addHeaders(HttpGet request);
    
    abstract String getUrlPath();
    
    abstract boolean usesEncryption();
    
    abstract void prepareRequest();
    
    abstract void sendRequest() throws Exception;
    
    abstract void finishRequest();
    
    /**
     * True only when the RESULT_CODE header is exactly "0". A missing header or any other text
     * counts as not successful.
     */
    boolean isSuccess(HttpResponse response)
    {
        String resultCode = CommonUtils.getHeaderValue(response, "RESULT_CODE");
        
        if (!CommonUtils.isNullOrEmpty(resultCode) && "0".equals(resultCode))
        {
            return true;
        }
        
        return false;
    }
    
    boolean isResultOk()
    {
        return (resultCode == 0);
    }
    
    void markFailed()
    {
        resultCode = -1;
    }
    
    public Context getContext()
    {
        return context;
    }
    
    byte[] getTmpKey()
    {
        return tmpKey;
    }
    
    /**
     * Encrypts with the raw tmpKey bytes, whereas decrypt hands Crypto the hex string of the same
     * key.
     */
    String encrypt(String text)
    {
        text = Crypto.getInstance(context).encryptByKey(text, tmpKey);
        
        return text;
    }
    
    String decrypt(String encodedText)
    {
        encodedText = Crypto.getInstance(context).decryptByKey(encodedText, Crypto.toHexString(tmpKey));
        
        return encodedText;
    }
    
    /**
     * Only logs. RESULT_MSG is URL-decoded as UTF-8 before printing.
     */
    void logResponse(HttpResponse response)
    {
        String resultCode = CommonUtils.getHeaderValue(response, "RESULT_CODE");
        if (!CommonUtils.isNullOrEmpty(resultCode))
        {
            Log.d("MPostNet", "RESULT_CODE=" + resultCode);
        }
        
        String resultMsg = CommonUtils.getHeaderValue(response, "RESULT_MSG");
        if (!CommonUtils.isNullOrEmpty(resultMsg))
        {
            Log.d("MPostNet", "RESULT_MSG=" + RequestHelper.urlDecode(resultMsg, "UTF-8"));
        }
    }
    
    /**
     * Sets resultCode from the HTTP status (-1 unless 200, else 0), then lets a present, non-"0"
     * RESULT_CODE header override it. Example: status 200 with header "7" ends as 7, so
     * finishRequest is skipped. Status 500 with no header stays -1, and a non-numeric header makes
     * parseInt throw, which performRequest reports as -1.
     */
    void handleResponse(HttpResponse response)
    {
        /* error process */
        logResponse(response);
        
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != HttpStatus.SC_OK)
        {
            markFailed();
            
        }
        else
        {
            resultCode = 0;
        }
        
        if (!this.isSuccess(response))
        {
            if (!CommonUtils.isNullOrEmpty(CommonUtils.getHeaderValue(response, "RESULT_CODE")))
            {
                resultCode = Integer.parseInt(CommonUtils.getHeaderValue(response, "RESULT_CODE"));
                resultMessage = CommonUtils.getHeaderValue(response, "RESULT_MSG");
            }
        }
    }
}
