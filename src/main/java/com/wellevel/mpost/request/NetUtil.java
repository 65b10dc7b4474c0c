/*
 * Static helpers shared by the request classes: sending HTTPS GET requests to the configured
 * server, downloading a zip and unpacking it into the app's files area, saving a stream to a file,
 * converting JSON into ContentValues, and storing ContentValues lists as Parcel bytes. The GET
 * helpers read domain and port from PreferenceStore, let the ServerRequest add its own headers,
 * execute the request, then call DataUtil.syncCookies. Network IOExceptions pass through rethrow,
 * so callers see them unchecked. The file helpers instead swallow failures and report false or a
 * list holding whatever was read.
 */
package com.wellevel.mpost.request;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;

import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.common.util.ZipExtractor;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.control.network.ServerRequests;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil
{
    /**
     * Fixed to Locale.KOREA, so the pattern's output does not follow the device locale.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);

    /**
     * Copies the stream into filePath, creating the parent directories first, and returns false on
     * any failure. The path must contain a slash: for /a/b/c.zip the directory is /a/b, while a
     * name without one makes substring throw, which is caught and reported as false. Both streams
     * are closed in every case, so the caller must not reuse the input stream afterwards.
     */
    public static boolean writeStream(InputStream stream, String filePath)
    {
        FileOutputStream oStream = null;
        try
        {
            File path = new File(filePath.substring(0, filePath.lastIndexOf("/")));
            if(!path.exists() && !path.mkdirs())
            {
                Logger.logErrorIfDebug("MPostNetUtil", "Path mkdir fail=" + path);
                return false;
            }
            File file = new File(filePath);
            // Both branches start from an empty file, because the existing file is deleted and a
            // new FileOutputStream truncates in any case.
            if(file.exists())
            {
                file.delete();
                oStream = new FileOutputStream(file);
            }
            else
            {
                oStream = new FileOutputStream(file);
            }
            byte[] readBuffer = new byte[1024];

            int length;
            while((length = stream.read(readBuffer)) != -1)
            {
                oStream.write(readBuffer, 0, length);
                oStream.flush();
            }
        }
        catch (Exception e)
        {
            // Before false is returned, the finally block still closes both streams.
            return false;
        }
        finally
        {
            try
            {
                if(stream != null)
                    stream.close();
                if(oStream != null)
                    oStream.close();
            }
            catch (IOException e)
            {
            }
        }

        return true;
    }

    /**
     * Copies a fixed set of keys, and each one appears in the result, either as a string or as
     * null when it is missing or JSON null (see putJsonValue).
     */
    public static ContentValues toContentValues(JSONObject obj) throws JSONException
    {
        ContentValues values = new ContentValues();

        putJsonValue(values, obj, "NOTI_DATE");
        putJsonValue(values, obj, "NOTI_NUM");
        putJsonValue(values, obj, "MPOSTCM_VERSION_A");
        putJsonValue(values, obj, "MPOSTCM_BRAND_VERSION");
        putJsonValue(values, obj, "MPOSTCM_VERSION_A_UPDATE");
        putJsonValue(values, obj, "MPOSTCM_NC_P01");
        putJsonValue(values, obj, "MPOSTCM_NC_P03");
        putJsonValue(values, obj, "MPOSTCM_NC_P04");
        putJsonValue(values, obj, "MPOSTCM_NC_P05");
        putJsonValue(values, obj, "MPOSTCM_NC_P06");
        putJsonValue(values, obj, "MPOSTCM_NC_P07");
        putJsonValue(values, obj, "MPOSTCM_NC_P08");
        putJsonValue(values, obj, "MPOSTCM_NC_P09");
        putJsonValue(values, obj, "MPOSTCM_NC_P10");
        putJsonValue(values, obj, "MPOSTCM_NC_P11");
        putJsonValue(values, obj, "MPOSTCM_NC_P12");
        putJsonValue(values, obj, "MPOSTCM_NC_P14");
        putJsonValue(values, obj, "MAIN_INFO_POPUP_ON");
        putJsonValue(values, obj, "MAIN_INFO_POPUP_START_DATE");
        putJsonValue(values, obj, "MAIN_INFO_POPUP_END_DATE");
        putJsonValue(values, obj, "MAIN_INFO_POPUP_SEQNO");
        putJsonValue(values, obj, "BCP_MARKET_INSTALL");
        putJsonValue(values, obj, "BCP_MARKET_INSTALL_MSG");
        putJsonValue(values, obj, "MOBILE_DEVICE_ID");
        putJsonValue(values, obj, "VENDOR_VERSION_A");
        putJsonValue(values, obj, "VENDOR_VERSION_A_FORCEUPDATE");
        putJsonValue(values, obj, "VENDOR_UPDATE_URL");
        putJsonValue(values, obj, "HELP_VERSION");
        putJsonValue(values, obj, "FAQ_VERSION");
        putJsonValue(values, obj, "MAIN_TITLE_BG");
        putJsonValue(values, obj, "TERMS_VERSION");
        putJsonValue(values, obj, "EXPIRED_PUSH_ACCEPT");

        return values;
    }

    /**
     * Generates a fresh temporary key on each call before reading the public key. If none is
     * stored, it asks the server once and reads again. A failed fetch is ignored, so the result
     * can still be empty and callers must check it.
     */
    public static String loadPublicKey(Context context)
    {
        Crypto crypto = Crypto.getInstance(context);
        crypto.generateTmpKey();
        String publicKey = crypto.getPublicKey();
        if(DataUtil.isEmpty(publicKey))
        {
            try
            {
                ServerRequests.fetchPublicKey(context);
            }
            catch(Exception ex)
            {
                // Ignored; the key is read again below
            }
            publicKey = crypto.getPublicKey();
        }
        return publicKey;
    }

    /**
     * 문자열 값을 지정한 문자셋으로 URL 인코딩하는 메소드 (null은 빈 문자열로 처리)
     */
    public static String encodeUrl(String value, String charEncoding)
    {
        String result = (null == value) ? "" : value;
        try
        {
            // With an unsupported charset name the value is returned unencoded; with UTF-8, for
            // example, a b becomes a+b, while an unknown charset leaves it as a b.
            result = URLEncoder.encode(result, charEncoding);
        }
        catch (UnsupportedEncodingException e)
        {
            // ignore
        }
        return result;
    }

    /**
     * 문자열 값을 지정한 문자셋으로 URL 디코딩하는 메소드 (null은 빈 문자열로 처리)
     */
    public static String decodeUrl(String value, String charEncoding)
    {
        String result = (null == value) ? "" : value;
        try
        {
            // An unsupported charset returns the value undecoded. A malformed escape such as %zz
            // makes URLDecoder throw IllegalArgumentException, which is not caught here.
            result = URLDecoder.decode(result, charEncoding);
        }
        catch (UnsupportedEncodingException e)
        {
            // ignore
        }
        return result;
    }

    /**
     * Downloads a zip from getClientComImage.sp and unpacks it into files/logo. It returns true
     * only for a 200 response whose body was saved and extracted. Any other status, or a file or
     * zip failure, gives false, while a network IOException escapes unchecked through rethrow.
     */
    public static boolean downloadBrandImage(HttpClient httpClient, ServerRequest request)
    {
        Context context = request.getContext();
        PreferenceStore store = PreferenceStore.getInstance(context);

        HttpHost httpHost = new HttpHost(store.getServerDomain(ResourcePaths.productionMode),
                                            store.getDefaultPort(), "https");

        HttpGet httpGet = (HttpGet)HttpClientManager.createRequest(HttpClientManager.HttpMethod.Get,
                                                                    "/MPost/clientcom/getClientComImage.sp");

        // Only the charset is applied here, not the security headers, and OS_CODE is sent
        // unencrypted before the request adds its own headers.
        HttpClientManager manager = HttpClientManager.getInstance(context);
        HttpGet securedGet = (HttpGet) manager.applyCharset(httpGet);
        securedGet.setHeader("OS_CODE", "001");
        // Let the request add its own headers
        request.addHeaders(securedGet);
        HttpResponse response;
        try
        {
            response = httpClient.execute(httpHost, securedGet);
        }
        catch(IOException ex)
        {
            throw rethrow(ex);
        }
        // syncCookies runs before the status check, so it runs for every response, including
        // non-200 ones.
        DataUtil.syncCookies(response, httpClient);

        if(response.getStatusLine().getStatusCode() == 200)
        {
            String dirPath = "/data/data/com.wellevel.mpost/files/logo";
            String tmpPath = "/data/data/com.wellevel.mpost/files/temp";
            String filePath = "brandImage.zip";

            // Only the logo directory is created here; writeStream creates the temp directory
            // itself from the zip's path.
            File path = new File(dirPath);
            if(!path.exists() && !path.mkdirs())
            {
                Logger.logErrorIfDebug("MPostNetUtil", "디렉토리 생성 실패=" + path);
                return false;
            }

            String localFile = String.format("%s/%s", tmpPath, filePath);
            try
            {
                if(!NetUtil.writeStream(response.getEntity().getContent(), localFile))
                {
                    return false;
                }
                ZipExtractor zip = new ZipExtractor(context);
                zip.extract(localFile, dirPath);
                // The temporary zip is removed only after a successful extract; if extract throws,
                // the zip stays in temp and false is returned.
                SystemUtil.deleteRecursively(new File(localFile));
            }
            catch(Exception ex)
            {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the whole stream as text using the platform default charset. The reader is closed
     * even when a read fails. An IOException escapes unchecked.
     */
    public static String readStream(InputStream responseIs)
    {
        // Reads in 1024-char chunks into a StringBuffer, so the whole body is held in memory at
        // once.
        BufferedReader reader = new BufferedReader(new InputStreamReader(responseIs));
        StringBuffer buffer = new StringBuffer();
        char[] cbuf = new char[1024];
        int readLen = 0;
        try
        {
            try
            {
                while((readLen = reader.read(cbuf)) != -1)
                {
                    buffer.append(cbuf, 0, readLen);
                }
            }
            finally
            {
                reader.close();
            }
        }
        catch(IOException ex)
        {
            throw rethrow(ex);
        }
        return buffer.toString();
    }

    /**
     * Builds a GET for request.getUrlPath against the configured host over https. Security headers
     * are added only when needsKeys is true, and the request's own headers come after them, so
     * those can replace security headers of the same name. The response is returned unread, so the
     * caller consumes its entity and shuts the client down.
     */
    public static HttpResponse executeGet(HttpClient httpClient, ServerRequest request)
    {
        Context context = request.getContext();
        PreferenceStore store = PreferenceStore.getInstance(context);

        HttpHost httpHost = new HttpHost(store.getServerDomain(ResourcePaths.productionMode),
                                            store.getDefaultPort(), "https");

        HttpGet httpGet = (HttpGet)HttpClientManager.createRequest(HttpClientManager.HttpMethod.Get,
                                                                    request.getUrlPath());
        if(request.needsKeys())
        {
            httpGet = (HttpGet) HttpClientManager.getInstance(context).applySecurityHeaders(httpGet, request.getTmpKey());
        }
        // Let the request add its own headers
        request.addHeaders(httpGet);
        HttpResponse response;
        try
        {
            response = httpClient.execute(httpHost, httpGet);
        }
        catch(IOException ex)
        {
            throw rethrow(ex);
        }
        DataUtil.syncCookies(response, httpClient);
        return response;
    }

    /**
     * Same steps as executeGet, except that when keys are needed it also sends OS_CODE encrypted
     * with the request's temporary key, so getTmpKey must give the same key for the security
     * headers and for this header.
     */
    public static HttpResponse executeGetWithKey(HttpClient httpClient, ServerRequest request)
    {
        Context context = request.getContext();
        PreferenceStore store = PreferenceStore.getInstance(context);

        HttpHost httpHost = new HttpHost(store.getServerDomain(ResourcePaths.productionMode),
                                            store.getDefaultPort(), "https");

        HttpGet httpGet = (HttpGet)HttpClientManager.createRequest(HttpClientManager.HttpMethod.Get,
                                                                    request.getUrlPath());
        if(request.needsKeys())
        {
            httpGet = (HttpGet) HttpClientManager.getInstance(context).applySecurityHeaders(httpGet, request.getTmpKey());
            // OS code header, encrypted with the temporary key
            httpGet.setHeader("OS_CODE", Crypto.getInstance(context).encryptByKey("001", request.getTmpKey()));
        }
        // Let the request add its own headers
        request.addHeaders(httpGet);
        HttpResponse response;
        try
        {
            response = httpClient.execute(httpHost, httpGet);
        }
        catch(IOException ex)
        {
            throw rethrow(ex);
        }
        DataUtil.syncCookies(response, httpClient);
        return response;
    }

    private static void putJsonValue(ContentValues values, JSONObject obj, String tag) throws JSONException
    {
        // isNull is true for both a missing key and a JSON null, so either way the key is stored
        // as null. Other values go through getString, which turns numbers and booleans into text,
        // for example 3 becomes "3".
        if(!obj.isNull(tag))
        {
            values.put(tag, obj.getString(tag));
        }
        else
            values.putNull(tag);
    }

    /**
     * Serializes the list with Parcel.writeList and writes the raw marshalled bytes, which
     * readContentValuesList turns back into a list by unmarshalling. Any failure, including a bad
     * path, returns false, and once the file stream is opened the finally block closes it.
     */
    public static boolean writeContentValuesList(List<ContentValues> list, String localPath)
    {
        try
        {
            Parcel parcel = Parcel.obtain();
            parcel.writeList(list);
            byte[] bytes = parcel.marshall();

            FileOutputStream oStream = new FileOutputStream(localPath);
            try
            {
                oStream.write(bytes, 0, bytes.length);
                oStream.flush();
            }
            finally
            {
                oStream.close();
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns an empty list when the file does not exist. Otherwise the bytes are unmarshalled
     * into a Parcel and read into the list. A failure is swallowed, and the list is returned as
     * filled so far.
     */
    public static List<ContentValues> readContentValuesList(String serialPath)
    {
        List<ContentValues> result = new ArrayList<ContentValues>();
        File readFile = new File(serialPath);

        if(readFile.exists())
        {
            try
            {
                FileInputStream iStream = new FileInputStream(readFile);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                int bSize = 1024;
                byte[] sBuffer = new byte[bSize];

                int length = 0;
                try
                {
                    while((length = iStream.read(sBuffer, 0, sBuffer.length)) != -1)
                    {
                        buffer.write(sBuffer, 0, length);
                    }
                }
                finally
                {
                    iStream.close();
                }

                buffer.flush();
                byte[] aBuffer = buffer.toByteArray();

                Parcel p = Parcel.obtain();
                p.unmarshall(aBuffer, 0, aBuffer.length);
                // Rewinds to the start of the unmarshalled data so that readList reads it from the
                // first byte.
                p.setDataPosition(0);

                p.readList(result, List.class.getClassLoader());
                Logger.log("MPostNetUtil", "ContentValues list read success!");
            }
            catch(Exception e)
            {
            }
        }
        return result;
    }

    /**
     * Converts each array element into ContentValues with a fixed key set, and an empty array
     * gives an empty list. Each element must be a JSONObject: any other element makes
     * getJSONObject throw JSONException, and no list is returned.
     */
    public static List<ContentValues> toContentValuesList(JSONArray array) throws JSONException
    {
        List<ContentValues> result = new ArrayList<ContentValues>();

        for(int i = 0; i < array.length(); i++)
        {
            JSONObject obj = array.getJSONObject(i);

            ContentValues value = new ContentValues();
            result.add(value);

            putJsonValue(value, obj, "clientComSeqno");
            putJsonValue(value, obj, "clientComName");
            putJsonValue(value, obj, "clientComImageA0");
            putJsonValue(value, obj, "clientComImageA1");
            putJsonValue(value, obj, "clientComImageA2");
            putJsonValue(value, obj, "clientComImageA3");
            putJsonValue(value, obj, "clientComImageI0");
            putJsonValue(value, obj, "clientComImageI1");
            putJsonValue(value, obj, "clientComImageI2");
            putJsonValue(value, obj, "clientComImageI3");
            putJsonValue(value, obj, "businessRegisterNo");
            putJsonValue(value, obj, "typeCode");
            putJsonValue(value, obj, "billingStandardDay");
            putJsonValue(value, obj, "registerDate");
            putJsonValue(value, obj, "registerBy");
            putJsonValue(value, obj, "updateDate");
            putJsonValue(value, obj, "updateBy");
            putJsonValue(value, obj, "mMasterId");
            putJsonValue(value, obj, "installMsgType");
            putJsonValue(value, obj, "installUrlType");
            putJsonValue(value, obj, "mainCategoryCodes");
            putJsonValue(value, obj, "clientGroupMessageYn");
            putJsonValue(value, obj, "clientGroupUrl");
        }
        return result;
    }

    /**
     * 검사 예외를 선언 없이 그대로 다시 던지는 메소드
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the Throwable is thrown as it is, whether checked or not. At
        // calls like throw rethrow(ex), T is inferred as RuntimeException, so the caller needs no
        // throws clause, and this method never returns normally.
        throw (T) thrown;
    }
}
