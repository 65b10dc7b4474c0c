/*
 * Reacts to a token refresh by clearing the stored registration id and marking the app
 * unregistered. It then starts registration again, but only when a user id is stored.
 */
package com.wellevel.mpost.receiver.gcm;

import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.wellevel.mpost.core.member.token.GcmTokenStore;
import com.wellevel.mpost.core.sender.GcmSenderRegistrar;
import com.wellevel.mpost.core.setting.GcmRegistrationSetter;

/**
 * GooglePush에서 키를 갱신하기 위한 서비스
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        Log.d("dbg", "onTokenRefresh");
        GcmTokenStore.getInstance(this).setRegistrationId("");
        GcmRegistrationSetter.setRegistered(this, false);

        String token = GcmTokenStore.getInstance(this).getUserId();

        // Without a stored user id, registration is left to happen later, and the unregistered
        // state stays in place.
        if (token != null && token.length() > 0)
            GcmSenderRegistrar.register(this, "com.wellevel.mpost", false);
    }
}
