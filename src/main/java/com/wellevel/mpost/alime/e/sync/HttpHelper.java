/*
 * Static helpers used by the sync code: reading a response body into a String, URL-decoding with a
 * fallback, and sending a GET for a SyncTask. executeRequest takes the host and port from
 * AlimePrefs according to its realServer flag, builds the request from the task's URL, signs it
 * with the task's key only when the task asks for one, and then lets the task add its own headers.
 */
package com.wellevel.mpost.alime.e.sync;

import android.content.Context;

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

import com.wellevel.mpost.alime.e.network.HttpClientHelper;
import com.wellevel.mpost.alime.prefs.AlimePrefs;

public class HttpHelper {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.KOREA);

    /**
     * Reads the whole stream into one String with the platform default charset, then closes the
     * reader, which also closes the stream, even when a read fails. An empty stream gives "".
     */
    public static String readStream(InputStream in) throws IOException {
        BufferedReader reader = null;
        reader = new BufferedReader(new InputStreamReader(in));
        StringBuffer sb = new StringBuffer();
        char[] buf = new char[1024];
        int bytesRead;
        try {
            while ((bytesRead = reader.read(buf)) != -1) {
                sb.append(buf, 0, bytesRead);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    /**
     * A null url is treated as "" so the decoder never sees null. If the encoding name is not
     * supported, the stack trace is printed and the input is returned undecoded. Example:
     * "a%20b+c" with "UTF-8" gives "a b c".
     */
    public static String decodeUrl(String url, String encoding) {
        if (url == null)
            url = "";
        try {
            url = URLDecoder.decode(url, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static HttpResponse executeRequest(HttpClient client, SyncTask task)
            throws IOException {

        Context context = task.getContext();
        AlimePrefs settings = AlimePrefs.getInstance(context);
        HttpHost host = new HttpHost(settings.getHost(settings.isRealServer()),
                settings.getPort(settings.isRealServer()), "https");

        HttpGet request = (HttpGet) HttpClientHelper.createRequest(
                HttpClientHelper.HttpMethod.Get, task.getUrl());

        // Only tasks that need an encryption key get a signed request
        if (task.requiresKey()) {
            request = (HttpGet) HttpClientHelper.getInstance(context).signRequest(request, task.getKey());
        }
        // Task headers are set after signing, on whatever request object signRequest returned. An
        // IOException from execute propagates to the caller.
        task.setRequestHeaders(request);

        return client.execute(host, request);
    }
}
