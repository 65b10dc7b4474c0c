/*
 * Queues user-action requests in a static list and sends them one at a time when the device
 * reports a connectivity or Wi-Fi state change. enqueue only appends, so nothing is sent until a
 * broadcast arrives. After that, each finished request triggers the next one through its listener,
 * and the queue drains without further broadcasts. The list and the in-flight flag are static and
 * shared by every receiver instance.
 */
package com.wellevel.mpost.bugfix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;
import com.wellevel.mpost.request.UserActionRequest;

import java.util.ArrayList;

public class ConnectedReceiver extends BroadcastReceiver
{
    /**
     * One queued entry: the action type and the server URL passed to
     * ServerRequest.createUserAction.
     */
    private static class PendingRequest
    {
        UserActionRequest.ActionType listener;
        String url;
    }
    /**
     * Created by the first enqueue call; while it is null, broadcasts send nothing.
     */
    private static ArrayList<PendingRequest> pendingRequests = null;
    /**
     * True while a sent request has not yet reported its result.
     */
    private static boolean requestInFlight = false;

    private void processNextRequest(final Context context)
    {
        // Returns without sending while a request is already out, so at most one request is in
        // flight at a time.
        if (pendingRequests != null && !requestInFlight)
        {
            if (pendingRequests.size() != 0)
            {
                // Send the next queued request once the current one has finished
                ResultListener listener = new ResultListener()
                {
                    @Override
                    public void onResult(ServerRequest.RequestType type, int resultCode, ServerRequest request)
                    {
                        requestInFlight = false;
                        processNextRequest(context);
                    }
                };
                ServerRequest request = ServerRequest.createUserAction(context, pendingRequests.get(0).listener,
                        pendingRequests.get(0).url);
                request.setListener(listener);
                // The flag is set before sending so that a broadcast arriving in the meantime does
                // not start a second request.
                requestInFlight = true;
                request.sendAsync(true);
                // The head entry is removed only after a request has been built from it and sent.
                pendingRequests.remove(0);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only these two actions drain the queue; any other broadcast is ignored.
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") == true ||
            intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED") == true)
        {
            processNextRequest(context);
        }
    }

    /**
     * Appends to the end of the queue, so requests go out in the order they were added. Duplicates
     * are kept.
     */
    public static void enqueue(UserActionRequest.ActionType listener, String serverUrl)
    {
        if (pendingRequests == null)
        {
            pendingRequests = new ArrayList<>();
        }
        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.listener = listener;
        pendingRequest.url = serverUrl;
        pendingRequests.add(pendingRequest);
    }
}
