/*
 * Builds and runs the HTTPS GET calls for the request classes and reads their reply bodies. The
 * three execute methods differ only in where the host comes from. MPost and IMP host and port come
 * from RegisterPrefs, chosen by its real-server flag, while executeHost takes them as arguments.
 * Each one takes the path from the request, adds the device-key header when the request encrypts,
 * and then lets the request add its own headers before sending.
 */
package com.wellevel.mpost.net.request;

import android.content.Context;

import com.wellevel.mpost.http.client.HttpClientFactory;
import com.wellevel.mpost.prefs.RegisterPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * HTTP 프로토콜 처리를 돕기위한 유틸리티 클래스.
 */
public class RequestHelper
{
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
    
    /**
     * Reads the whole stream in 1024-char chunks using the platform default charset, and closes it
     * even on error. An empty stream gives the empty string.
     */
    public static String readStream(InputStream is) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        
        char[] buffer = new char[1024];
        int offset = 0;
        
        try
        {
            while ((offset = reader.read(buffer)) != -1)
            {
                sb.append(buffer, 0, offset);
            }
        }
        finally
        {
            reader.close();
        }
        return sb.toString();
    }
    
    /**
     * Null becomes the empty string, and an unsupported charset returns the input undecoded.
     * URLDecoder also turns '+' into a space.
     */
    public static String urlDecode(String str, String charset)
    {
        if (str == null)
            str = "";
        try
        {
            str = URLDecoder.decode(str, charset);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return str;
    }
    
    public static HttpResponse executeMPost(HttpClient client, ApiRequest request) throws IOException
    {
        Context context = request.getContext();
        RegisterPrefs pref = RegisterPrefs.getInstance(context);
        HttpHost host = new HttpHost(pref.getMpostHost(pref.isRealServer()), pref.getMpostPort(pref.isRealServer()), "https");
        HttpGet getRequest = (HttpGet) HttpClientFactory.createRequest(HttpClientFactory.HttpMethod.Get, request.getUrlPath());
        
        if (request.usesEncryption())
        {
            // The returned request replaces getRequest. The header is built from tmpKey, which
            // setupKeys filled earlier in performRequest.
            getRequest = (HttpGet) HttpClientFactory.getInstance(context).addDeviceKeyHeader(getRequest, request.getTmpKey());
        }
        
        // Subclass headers are added after the device-key header and before execute. This is also
        // the point where RegisterDeviceIdMPostRequest sets termsChanged.
        request.addHeaders(getRequest);
        
        return client.execute(host, getRequest);
    }

    public static HttpResponse executeHost(HttpClient client, ApiRequest request, String host, String port) throws IOException
    {
        Context context = request.getContext();
        // The port string is parsed here, so a null or non-numeric port throws
        // NumberFormatException, which performRequest reports as -1.
        HttpHost hosts = new HttpHost(host, Integer.parseInt(port), "https");
        HttpGet getRequest = (HttpGet) HttpClientFactory.createRequest(HttpClientFactory.HttpMethod.Get, request.getUrlPath());
        
        if (request.usesEncryption())
        {
            getRequest = (HttpGet) HttpClientFactory.getInstance(context).addDeviceKeyHeader(getRequest, request.getTmpKey());
        }
        
        request.addHeaders(getRequest);
        
        return client.execute(hosts, getRequest);
    }
    
    public static HttpResponse executeImp(HttpClient client, ApiRequest request) throws IOException
    {
        Context context = request.getContext();
        RegisterPrefs pref = RegisterPrefs.getInstance(context);
        HttpHost host = new HttpHost(pref.getImpHost(pref.isRealServer()), pref.getImpPort(pref.isRealServer()), "https");
        HttpGet getRequest = (HttpGet) HttpClientFactory.createRequest(HttpClientFactory.HttpMethod.Get, request.getUrlPath());
        
        if (request.usesEncryption())
        {
            getRequest = (HttpGet) HttpClientFactory.getInstance(context).addDeviceKeyHeader(getRequest, request.getTmpKey());
        }
        
        request.addHeaders(getRequest);
        
        return client.execute(host, getRequest);
    }
}
