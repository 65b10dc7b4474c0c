/*
 * Sends the device's pending message-sync JSON to the server and records, for each message,
 * whether the server accepted it. prepare loads the JSON from MessageStore into syncData, and sets
 * done when nothing is left to send or the retry limit has passed. setRequestHeaders sends that
 * JSON encrypted, and execute reads successFlag from the decrypted reply. finish walks the same
 * syncData array and writes that one flag onto every message listed. Because syncData and
 * successFlag are shared between calls, prepare must run before the header is built and execute
 * before finish.
 */
package com.wellevel.mpost.alime.e.sync;

import android.content.Context;
import android.util.Log;

import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.e.network.HttpClientHelper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSyncDateRequest extends SyncTask {
    private String downloadDate = "";
    private String viewDate = "";
    private String syncData;

    /**
     * Checked in prepare with a strict greater-than, so done is set only once retryCount reaches
     * 9, that is after nine replies with status 200.
     */
    private final int maxRetries = 8;
    /**
     * Counts replies that came back with status 200, not failed attempts; only the constructor
     * resets it.
     */
    private int retryCount;

    private String successFlag;

    AppSyncDateRequest(Context context, SyncType syncType, String downloadDate, String viewDate) {
        super(context, syncType);
        this.downloadDate = downloadDate;
        this.viewDate = viewDate;

        this.retryCount = 0;
    }

    private String startAsyncWork() {
        return MessageStore.getPendingSyncJson(context);
    }

    @Override
    void setRequestHeaders(HttpGet request) {
        request.setHeader("syncData", encrypt(syncData));
    }

    @Override
    String getUrl() {
        return "/imp/device/NewSyncAppDate.sp";
    }

    @Override
    boolean requiresKey() {
        return true;
    }

    @Override
    void prepare() {
        setMessageSeq(downloadDate);
        setServerContext(viewDate);
        // finish parses this same string again, so the flags it writes cover exactly the messages
        // sent in this round.
        syncData = startAsyncWork();

        // 전송할 message를 소진하거나 retry가 threshold을 초과하는 경우 중단
        if (syncData.equals("[]") || retryCount > maxRetries) {
            done = true;
        }
    }

    @Override
    void execute() {
        DefaultHttpClient client = HttpClientHelper.getInstance(context).createClient(HttpClientHelper.ConnManagerType.Single);
        try {
            HttpResponse response = HttpHelper.executeRequest(client, this);

            handleResponse(response);

            // A non-200 reply returns before retryCount and successFlag change, so the next
            // prepare resends the same pending set without using up the limit.
            if (response.getStatusLine().getStatusCode() != 200) {
                Log.d("MPostNetSyncAppDate", String.format("Common data request fail statusCode=%d resultCode=%d", response.getStatusLine().getStatusCode(), resultCode));
                return;
            }

            retryCount++;

            String responseBody = decrypt(HttpHelper.readStream(response.getEntity().getContent()));

            JSONObject item = new JSONObject(responseBody);

            // getString throws JSONException when successFlag is absent, and that exception is
            // rethrown below.
            successFlag = item.getString("successFlag"); // 반영 여부(성공:Y, 실패:N)

        } catch (IOException | JSONException e) {
            // execute declares no checked exceptions, so sneakyThrow rethrows the IOException or
            // JSONException unchanged; the throw keyword here only satisfies the compiler, since
            // sneakyThrow never returns.
            throw sneakyThrow(e);
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    @Override
    void finish() {
        // Any value other than exactly "Y", including "N", marks every listed message as not sent.
        boolean sendResult = successFlag.equals("Y");

        try {
            JSONArray jsonArray = new JSONArray(syncData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = jsonArray.getJSONObject(i);

                // getString throws when a key is missing, which ends the loop at that item:
                // earlier items keep their updates and later ones get none.
                String seqNo = itemObj.getString("iMessageSendSeqno");
                String svrCtx = itemObj.getString("serverContext");
                String downloadDate = itemObj.getString("appDownDate");
                String viewDate = itemObj.getString("appViewDate");

                // A message that carries both dates gets both flags; an empty date skips its
                // update.
                if (downloadDate != null && !downloadDate.equals("")) {
                    MessageStore.updateMessageFlag(context, seqNo, svrCtx, sendResult);
                }
                if (viewDate != null && !viewDate.equals("")) {
                    MessageStore.setMessageTypeFlag(context, seqNo, svrCtx, sendResult);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
