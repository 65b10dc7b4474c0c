/*
 * Responds to an FCM token refresh by re-registering the device. This happens only when the new
 * token is non-null, at least 100 characters long and READ_PHONE_STATE is granted. It empties the
 * stored registration ID, runs DeviceRegistrar, and also runs RegistrationManager for
 * com.wellevel.mpost when an app ID is already stored.
 */
package com.wellevel.mpost.receiver.fcm;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.wellevel.mpost.device.DeviceRegistrar;
import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.register.RegistrationManager;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refereshedToken = FirebaseInstanceId.getInstance().getToken();
        if (refereshedToken != null) {

            // tokens shorter than 100 characters are ignored
            if (refereshedToken.length() < 100) {
                return;
            }

            // Without READ_PHONE_STATE the method returns before touching any stored registration
            // state.
            int permExists = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

            // Has permission?
            if (permExists != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            RegisterPrefs.getInstance(this).setGcmRegistrationId("");
            DeviceRegistrar.create(this, false);

            String appId = RegisterPrefs.getInstance(this).getAppIdImp();

            // A null or empty app ID skips app registration, leaving only the device registration
            // above.
            if (appId != null && appId.length() > 0) {
                RegistrationManager.create(this, "com.wellevel.mpost", false);
            }

        }
    }
}
