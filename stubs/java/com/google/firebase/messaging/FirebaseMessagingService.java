// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService, as a working
// replacement: a started Service (onBind null). onStartCommand turns an intent with action
// com.google.firebase.MESSAGING_EVENT into onMessageReceived(RemoteMessage) whose data map holds the intent's
// extras (non-null values as strings), then stops itself with stopSelf(startId). onCreate hands the
// application context to FirebaseInstanceId.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.attachContext(getApplicationContext());
    }

    @Override
    @SuppressWarnings("deprecation") // Bundle.get(String): extras may hold any type
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<String, String>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value != null) {
                        data.put(key, String.valueOf(value));
                    }
                }
            }
            onMessageReceived(new RemoteMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
