/*
 * Asks the server for new badge counts and stores the decoded list as the task's result value.
 * setRequestHeaders identifies the device by phone number, device id, BCP registration id and app
 * id. prepare seeds the result with "0", execute replaces it with the JSON array from the reply,
 * and finish does nothing. The result tells the outcomes apart: "0" after a non-200 reply or an
 * IOException, "[]" when the reply could not be parsed, and otherwise the array text.
 */
package com.wellevel.mpost.alime.e.sync;

import android.content.Context;
import android.util.Log;

import com.wellevel.mpost.alime.storage.DeviceUtil;
import com.wellevel.mpost.alime.e.network.HttpClientHelper;
import com.wellevel.mpost.prefs.RegisterPrefs;

import java.io.IOException;
import java.sql.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeCountRequest extends SyncTask {

    BadgeCountRequest(Context context, SyncType syncType) {
        super(context, syncType);
    }

    @Override
    void setRequestHeaders(HttpGet request) {
        RegisterPrefs prefs = RegisterPrefs.getInstance(context);

        request.setHeader("mobileNo", encrypt(DeviceUtil.getPhoneNumber(context)));
        // An empty id is sent as the empty string itself; only a non-empty id is encrypted.
        request.setHeader("mobileDeviceId", (prefs.getDeviceDistinguishableId().equals("")) ? prefs
                .getDeviceDistinguishableId() : encrypt(prefs.getDeviceDistinguishableId()));
        request.setHeader("mobileDeviceBCPId", (prefs.getBcpRegistrationId().equals("")) ? prefs.getBcpRegistrationId()
                : encrypt(prefs.getBcpRegistrationId()));
        request.setHeader("appId", encrypt(RegisterPrefs.getInstance(context).getAppIdImp()));
    }

    @Override
    String getUrl() {
        return "/imp/device/retrieveNewBadgeCount3.sp";
    }

    @Override
    boolean requiresKey() {
        return true;
    }

    @Override
    void prepare() {
        // This value stays as the result when execute returns early on a non-200 status.
        setResultValue("0");
    }

    @Override
    void execute() {
        DefaultHttpClient client = HttpClientHelper.getInstance(context).createClient(HttpClientHelper.ConnManagerType.Single);
        try {
            long start = System.currentTimeMillis();
            Date d1 = new Date(start);

            HttpResponse response = HttpHelper.executeRequest(client, this);

            handleResponse(response);

            if (response.getStatusLine().getStatusCode() != 200) {
                Log.d("CalculIntro4", String.format("Common data request fail statusCode=%d resultCode=%d", response.getStatusLine().getStatusCode(), resultCode));
                return;
            }

            String responseBody = decrypt(HttpHelper.readStream(response.getEntity().getContent()));
            JSONObject item = new JSONObject(responseBody);

            // resultMessage holds the array as a string inside the object, so the body is parsed
            // twice: first as an object, then that field as an array.
            JSONArray jsonArray = new JSONArray(item.getString("resultMessage"));
            Log.d("ysj", "jsonArray: " + jsonArray.toString());

            long end = System.currentTimeMillis();
            Date d2 = new Date(end);

            setResultValue(jsonArray.toString());
        } catch (JSONException e) {
            // A malformed body or a missing resultMessage lands here, and the result becomes "[]"
            // rather than staying "0".
            setResultValue(new JSONArray().toString());
        } catch (IOException e) {
            // The IOException is rethrown unchecked through sneakyThrow, because execute declares
            // none, and the result stays at "0".
            throw sneakyThrow(e);
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    @Override
    void finish() {
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
