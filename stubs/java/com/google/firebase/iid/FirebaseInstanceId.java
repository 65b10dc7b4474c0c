// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId, as a working replacement with no network.
// getToken() returns one token per install: 152 characters of [A-Za-z0-9_:-], generated once with SecureRandom
// and kept in the app's SharedPreferences file "firebase_iid", so it survives restarts. The context comes from
// attachContext (called by the FirebaseInstanceIdService / FirebaseMessagingService stand-ins' onCreate) or,
// failing that, from android.app.ActivityThread.currentApplication() by reflection. With no context at all,
// getToken() returns null, as the real one does before a token is available.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String PREFS_NAME = "firebase_iid";
    private static final String KEY_TOKEN = "token";
    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-";
    private static final int TOKEN_LENGTH = 152;
    private static final int SEPARATOR_INDEX = 22;

    private static FirebaseInstanceId instance;
    private static Context appContext;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** Not in the real API: lets the service stand-ins hand in the application context. */
    public static synchronized void attachContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            Context context = findContext();
            if (context == null) {
                return null;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = newToken();
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }

    private static Context findContext() {
        if (appContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    appContext = (Context) app;
                }
            } catch (Exception e) {
                // no application available (e.g. plain JVM): leave appContext null
            }
        }
        return appContext;
    }

    private static String newToken() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(TOKEN_LENGTH);
        for (int i = 0; i < TOKEN_LENGTH; i++) {
            sb.append(i == SEPARATOR_INDEX ? ':' : ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }
}
