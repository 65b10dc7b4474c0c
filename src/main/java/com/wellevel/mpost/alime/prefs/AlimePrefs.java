/*
 * Process-wide singleton over the private "alime_sp" SharedPreferences file, storing a real-server
 * flag and a telephone number and mapping that flag to a host and port. Each accessor opens the
 * preferences anew through the stored application context.
 */
package com.wellevel.mpost.alime.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AlimePrefs {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AlimePrefs instance;
    private Context appContext;

    private AlimePrefs(Context context) {
        this.appContext = context.getApplicationContext();
    }

    private SharedPreferences openPrefs(int mode) {
        return appContext.getSharedPreferences("alime_sp", mode);
    }

    /**
     * Only the first call's context is used, and only its application context is kept, so passing
     * an Activity does not retain it.
     */
    public static AlimePrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (AlimePrefs.class) {
                if (instance == null) {
                    instance = new AlimePrefs(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private SharedPreferences.Editor getEditor() {
        return openPrefs(Context.MODE_PRIVATE).edit();
    }

    /**
     * Defaults to true when the flag has never been stored.
     */
    public boolean isRealServer() {
        return openPrefs(Context.MODE_PRIVATE).getBoolean(
                PrefKey.realServer.toString(), true);
    }

    /**
     * commit writes synchronously and returns false if the write fails.
     */
    public boolean setTelephoneNo(String telephoneNo) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PrefKey.telephoneNo.toString(), telephoneNo);
        return editor.commit();
    }

    public boolean setRealServer(boolean isReal) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(PrefKey.realServer.toString(), isReal);
        return editor.commit();
    }

    public String getTelephoneNo() {
        return openPrefs(Context.MODE_PRIVATE).getString(
                PrefKey.telephoneNo.toString(), "");
    }

    public String getHost(boolean isRealServer) {
        return isRealServer ? "push.server.example" : "qa.server.example";
    }

    public int getPort(boolean isRealServer) {
        return 443;
    }

    enum PrefKey {
        realServer, isReceiverd, isTicketReceived, telephoneNo
    }
}
