/*
 * Compares current device values with the ones saved in RegisterPrefs, then drives registration
 * through two steps on worker threads. The constructor registers resultReceiver, records changes,
 * clears both registration flags on retry or on any change, and starts step 1. Step 1 checks the
 * network and fetches an FCM token when none is saved. Step 2 either reports success from the
 * saved flag or asks ApiRequest to register and waits for a registerDeviceIdToMPost broadcast.
 * Every end path unregisters the receiver before broadcasting.
 */
package com.wellevel.mpost.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.wellevel.mpost.net.request.ApiRequest;
import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.util.DeviceInfo;

/**
 * Runs device registration with MPost on background threads and reports the outcome once, as a
 * broadcast limited to holders of "my.wellevel.mpost.PERMISSION" with RESULT_CODE, RESULT_VALUE and
 * IMEI_CHANGED extras.
 */
public class DeviceRegistrar {
    /**
     * While this holds "error", updateDeviceInfo ignores the advertising id.
     */
    public static String advertisingId = "error";

    private Context context;
    private RegisterPrefs settings;
    /**
     * Set only when the IMEI differs from the stored one, and sent as "Y" or "N" in every result
     * broadcast.
     */
    private boolean imeiChanged = false ;

    public static DeviceRegistrar create(Context context, boolean retry) {
        return new DeviceRegistrar(context, retry);
    }

    public DeviceRegistrar(Context context, boolean retry) {
        this.context = context;
        this.settings = RegisterPrefs.getInstance(context);
        this.imeiChanged = false ;

        // Registered before any step thread starts, so a reply to the request sent from step 2 has
        // a listener.
        registerReceiver();

        boolean dataChanged = updateDeviceInfo(context);
        // With both flags cleared, checkInitialKey treats the device as unregistered and sends a
        // new request.
        if(retry||dataChanged) {
            this.settings.setRegisterDeviceImp(false);
            this.settings.setRegisterDeviceMpost(false);
        }
        runStep(1);
    }

    private final void checkNetworkAndRegister() {
        if(!DeviceInfo.isNetworkConnected(context)) {
            sendFailure(-2);
            return;
        }

        // An empty saved token leads to fetchFcmToken, which returns to step 1 on success; a saved
        // token goes straight to step 2.
        if(this.settings.getGcmRegistrationId().equals("")) {
            fetchFcmToken();
        } else {
            runStep(2);
        }
    }

    private void runStep(int step) {
        // Each step runs on a new thread, so the caller, including resultReceiver on the main
        // thread, is not blocked by it; step values other than 1 and 2 do nothing.
        if(step == 1) {
            new Thread(new Runnable() {
                public void run() {
                    checkNetworkAndRegister();
                }
            }).start();

            return;
        }

        if(step == 2) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    checkInitialKey();
                }
            }).start();
            return;
        }
    }

    /**
     * Unregistering first means no later reply can start another step after the outcome is sent.
     */
    private void sendResult(int resultCode, String resultValue) {
        unregisterReceiver();

        Intent intent = new Intent();
        intent.setAction(ApiRequest.RequestType.registerInitialKeyToMPost.name());
        intent.addCategory(context.getPackageName());
        intent.putExtra("RESULT_CODE", resultCode);
        intent.putExtra("RESULT_VALUE", resultValue);
        intent.putExtra("IMEI_CHANGED", imeiChanged?"Y":"N") ;
        context.sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
    }

    /**
     * Each differing value is saved and its name appended once to a comma-separated update list:
     * from "", a new model and OS version give "modelName,OSVersion". Returns true if any value
     * changed.
     */
    private boolean updateDeviceInfo(Context context) {
        String phoneNumber = DeviceInfo.getPhoneNumber(context);
        String modelName = Build.MODEL;
        String telecomCode = DeviceInfo.getCarrierCode(context);
        String osVersion = Build.VERSION.RELEASE;
        String appVersion = DeviceInfo.getAppVersionName(context);
        String deviceId;
        String imei ;

        TelephonyManager systemService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = systemService.getDeviceId();
        // Null ids become "" so the equals checks below cannot throw.
        if(deviceId == null)
            deviceId = "";
        imei = DeviceInfo.getImei(context) ;
        if(imei == null)
            imei = "";

        boolean updated = false ;

        /**
         * =========================== 단말 값 셋팅 ===========================
         */
        // Device ID
        if(!deviceId.equals(this.settings.getDeviceDistinguishableId())) {
            this.settings.setDeviceDistinguishableId(deviceId);
            String lastChange = this.settings.getUpdateList();
            // contains matches substrings, so a name already anywhere in the list is not appended
            // again.
            if(!lastChange.contains("deviceId")) {
                if("".equals(lastChange))
                    this.settings.setUpdateList("deviceId");
                else
                    this.settings.setUpdateList(lastChange + ",deviceId");
            }

            updated = true;
        }
        // 전화번호 해시값.
        if(!this.settings.hashSha256(phoneNumber).equals(this.settings.getPhoneNo())) {
            // Reached when the stored phoneNo differs from hashSha256(phoneNumber); a change is
            // recorded only if it also differs from the raw number, and setHashedPhoneNo receives
            // the raw number.
            if (!phoneNumber.equals(this.settings.getPhoneNo())) {
                this.settings.setHashedPhoneNo(phoneNumber);
                String lastChange = this.settings.getUpdateList();
                if (!lastChange.contains("phoneNo")) {
                    if ("".equals(lastChange))
                        this.settings.setUpdateList("phoneNo");
                    else
                        this.settings.setUpdateList(lastChange + ",phoneNo");
                }

                updated = true;
            }
        }
        //단말명.
        if(!modelName.equals(this.settings.getModelName())) {
            this.settings.setModelName(modelName);
            String lastChange = this.settings.getUpdateList();
            if(!lastChange.contains("modelName")) {
                if("".equals(lastChange))
                    this.settings.setUpdateList("modelName");
                else
                    this.settings.setUpdateList(lastChange + ",modelName");
            }

            updated = true;
        }
        //통신사
        if(!telecomCode.equals(this.settings.getTelecomCode())) {
            this.settings.setTelecomCode(telecomCode);
            String lastChange = this.settings.getUpdateList();
            if(!lastChange.contains("telecomCode")) {
                if("".equals(lastChange))
                    this.settings.setUpdateList("telecomCode");
                else
                    this.settings.setUpdateList(lastChange + ",telecomCode");
            }

            updated = true;
        }
        //OS 버전.
        if(!osVersion.equals(this.settings.getOsVersion())) {
            this.settings.setOsVersion(osVersion);
            String lastChange = this.settings.getUpdateList();
            if(!lastChange.contains("OSVersion")) {
                if("".equals(lastChange))
                    this.settings.setUpdateList("OSVersion");
                else
                    this.settings.setUpdateList(lastChange + ",OSVersion");
            }

            updated = true;
        }
        //앱 버전.
        if(!appVersion.equals(this.settings.getAppVersion())) {
            this.settings.setAppVersion(appVersion);
            String lastChange = this.settings.getUpdateList();
            if(!lastChange.contains("appVersion")) {
                if("".equals(lastChange))
                    this.settings.setUpdateList("appVersion");
                else
                    this.settings.setUpdateList(lastChange + ",appVersion");
            }

            updated = true;
        }
        //단말 식별번호(IMEI)
        if(!imei.equals(this.settings.getDeviceImei())) {
            Log.d("MPost", "DEVICE IMEI CHANGED - SOURCE " + this.settings.getDeviceImei() + ", SOURCE " + imei);
            // Only this branch sets imeiChanged, so broadcasts report "Y" solely for an IMEI
            // difference found by this instance.
            this.imeiChanged = true ;
            this.settings.setDeviceImei(imei);
            String lastChange = this.settings.getUpdateList();
            if(!lastChange.contains("IMEI")) {
                if("".equals(lastChange))
                    this.settings.setUpdateList("IMEI");
                else
                    this.settings.setUpdateList(lastChange + ",IMEI");
            }

            updated = true;
        }
        // 광고아이디
        if(!advertisingId.equals("error") && !advertisingId.equals(this.settings.getAdid()) && this.settings.isAdidTerm()) {
            this.settings.setAdid(advertisingId);
            String lastChange = this.settings.getUpdateList();
            if(!lastChange.contains("adid")) {
                if("".equals(lastChange))
                    this.settings.setUpdateList("adid");
                else
                    this.settings.setUpdateList(lastChange + ",adid");
            }

            updated = true;
        }
        /**
         * ====================================================================
         */
        return updated;
    }

    private final void checkInitialKey() {
        // Not registered with a saved token: send the request and wait for resultReceiver. Not
        // registered without a token: fail with -5. Already registered: report 0 with "Y".
        if(!this.settings.isRegisterDeviceMpost()) {
            if(!this.settings.getGcmRegistrationId().equals(""))
                startMPostService();
            else
                sendFailure(-5);
        } else {
            sendResult(0, "Y");
        }
    }

    private void sendFailure(int resultCode) {
        // Same broadcast as sendResult, but RESULT_VALUE is always "N"; the codes passed in are -1
        // for a failed reply, -2 for no network and -5 for no token.
        unregisterReceiver();

        Intent intent = new Intent();
        intent.setAction(ApiRequest.RequestType.registerInitialKeyToMPost.name());
        intent.addCategory(context.getPackageName());
        intent.putExtra("RESULT_CODE", resultCode);
        intent.putExtra("RESULT_VALUE", "N");

        intent.putExtra("IMEI_CHANGED", imeiChanged?"Y":"N") ;

        context.sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
    }

    private void startMPostService() {
        // Hands off to ApiRequest; resultReceiver treats a registerDeviceIdToMPost broadcast as
        // the reply.
        ApiRequest.createRegisterDeviceIdMPost(context);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addCategory(context.getPackageName());
        filter.addAction(ApiRequest.RequestType.registerDeviceIdToMPost.name());

        context.registerReceiver(resultReceiver, filter);
    }

    private void unregisterReceiver() {
        try{
            // Nulling the field turns later calls into no-ops; unregistering a receiver that is
            // not registered raises IllegalArgumentException, caught here.
            if(resultReceiver != null) {
                context.unregisterReceiver(resultReceiver);
                resultReceiver = null;
            }
        }catch(IllegalArgumentException ex){
            ex.printStackTrace();
        }
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals(ApiRequest.RequestType.registerDeviceIdToMPost.name())) {
                int resultCode = intent.getExtras().getInt("RESULT_CODE");
                String resultValue = intent.getExtras().getString("RESULT_VALUE");

                // Code 0 with "Y": save the flag and run step 2 again, which then reports success.
                // Code 0 with any other value: report 0 with "N". Non-zero code: fail with -1.
                if(resultCode == 0) {
                    if(resultValue.equals("Y")) {
                        // save data
                        settings.setRegisterDeviceMpost(true);

                        // check next step
                        runStep(2);
                    } else {
                        sendResult(0, "N");
                    }

                } else {
                    sendFailure(-1);
                }
            }
        }
    };

    private void fetchFcmToken() {
        String FCMtoken = "";
        try
        {
            // Any exception leaves the token empty. A null or empty token goes to step 2, where
            // checkInitialKey fails with -5 unless the device is already registered.
            FCMtoken = FirebaseInstanceId.getInstance().getToken();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        int step = 0 ;
        if(FCMtoken != null && FCMtoken.length() > 0)
        {
            // The flags first: a registrar on another thread that finds the new token must not find them still set.
            this.settings.setRegisterDeviceMpost(false);
            this.settings.setRegisterDeviceImp(false);

            this.settings.setGcmRegistrationId(FCMtoken);

            // Step 1 runs again, checks the network, finds the saved token and continues to step
            // 2.
            step = 1 ;
        }
        else
        {
            step = 2 ;
        }

        runStep(step);
    }
}
