/*
 * Drives push registration as a chain of stages, each started on a new thread. Stage 1 checks
 * connectivity and the stored Firebase token, stage 2 may ask a separate messaging app for a BCP
 * id, and stage 3 registers the device with the IMP server unless it is already flagged as
 * registered. Stages 2 and 3 continue from a broadcast receiver registered in the constructor, so
 * results arrive asynchronously. The flow ends by broadcasting a registerInitialKeyToIMP intent
 * with RESULT_CODE and RESULT_VALUE and unregistering the receiver. Codes are 0 with "Y" or "N",
 * -1 when the IMP request failed and -2 without a network.
 */
package com.wellevel.mpost.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.wellevel.mpost.net.request.ApiRequest;
import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.util.DeviceInfo;

public class RegistrationManager {

	private Context context;
	private RegisterPrefs prefs;
	/**
	 * Set true in the constructor; lets stage 2 ask for a BCP id.
	 */
	private boolean bcpEnabled;
	/**
	 * Set true in the constructor; makes stage 1 require a stored token.
	 */
	private boolean needsGcmToken;

	/**
	 * With no handler passed at registration, onReceive runs on the main thread and hands each
	 * further step to runStage.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if(action.equals("com.wellevel.mpost.BCP_REGISTRATION")) {
				String bcpId = intent.getStringExtra("BCID");
				// A changed BCP id clears the IMP flag so stage 3 registers again with the new id;
				// an unchanged id leaves the flag alone.
				if (!prefs.getBcpRegistrationId().equals(bcpId)) {
					prefs.setBcpRegistrationId(bcpId);
					prefs.setRegisterDeviceImp(false);
				}
				runStage(3);
			}

			if(action.equals("com.wellevel.mpost.BCP_REGISTRATION_FAILED")) {
				// A BCP failure does not stop the flow; IMP registration still runs.
				runStage(3);
			}

			if(action.equals(ApiRequest.RequestType.registerDeviceIdToIMP.name())) {
				int result = intent.getExtras().getInt("RESULT_CODE");
				String value = intent.getExtras().getString("RESULT_VALUE");
				// Code 0 with "Y" sets the flag and reruns stage 3, which then finds it set and
				// reports 0/"Y". Code 0 with any other value reports 0/"N", and any other code
				// reports -1.
				if(result == 0) {
					if(value.equals("Y")) {
						prefs.setRegisterDeviceImp(true);
						runStage(3);
					}else{
						sendInitialKeyResult(0, "N");
					}
				} else {
					sendInitialKeyFailure(-1);
				}
			}
		}
	};

	private void registerReceiver() {	// 브로드캐스트 리시버 등록
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addCategory(context.getPackageName());
		intentFilter.addAction("com.wellevel.mpost.BCP_REGISTRATION");
		intentFilter.addAction("com.wellevel.mpost.BCP_REGISTRATION_FAILED");
		intentFilter.addAction(ApiRequest.RequestType.registerDeviceIdToIMP.name());

		// Only senders holding the named permission can deliver here, and the category limits
		// matches to intents tagged with this package name.
		context.registerReceiver(receiver, intentFilter, "my.wellevel.mpost.PERMISSION", null);
	}

	/**
	 * Nulling the field makes a second call a no-op. An IllegalArgumentException from
	 * unregistering is logged and swallowed.
	 */
	private void unregisterReceiver() {
		try {
			if(receiver != null) {
				context.unregisterReceiver(receiver);
				receiver = null;
			}
		} catch(IllegalArgumentException ex) {
			 ex.printStackTrace();
		}
	}

	private final void checkRegistrationState() {

		//네트워크 연결망 체크
		if(!DeviceInfo.isNetworkConnected(context)) {
			sendInitialKeyFailure(-2);
			return;
		}

		// An empty stored token triggers a fetch, which restarts the flow itself; a stored token
		// is not fetched again here.
		if(needsGcmToken) {		// 구글 GCM 토큰 체크
			if(prefs.getGcmRegistrationId().equals("")) {
				fetchGcmToken();
				return;
			}
		}

		runStage(2);
	}

	/**
	 * Stage 2: when BCP is off or the messaging app is absent, goes straight to stage 3; otherwise
	 * the flow waits for the receiver.
	 */
	private final void checkBcp() {
		if(bcpEnabled) {
			if (DeviceInfo.isMessageCloudInstalled(context)) {
				requestBcpRegistration();
			} else {
				runStage(3);
			}
		} else {
			runStage(3);
		}
	}

	private void requestBcpRegistration() {
			Intent intent = new Intent("com.wellevel.push.bcp.BCP_REGISTER_REQUEST");
			intent.putExtra("APPID", context.getPackageName());

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				intent.addFlags(0x00000020);			// Intent.FLAG_INCLUDE_STOPPED_PACKAGES
			}
			// Nothing here advances the stage; stage 3 runs only when the receiver gets
			// BCP_REGISTRATION or BCP_REGISTRATION_FAILED.
			context.sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
	}

	private final void checkImpRegistration() {
		// Stage 3: an already registered device reports success without contacting the server.
		if(prefs.isRegisterDeviceImp() == false) {
			registerWithImp();
		} else {
			sendInitialKeyResult(0, "Y");
		}
	}

	private void registerWithImp() {
        // The flow continues only from the receiver's registerDeviceIdToIMP branch.
        ApiRequest.createRegisterDeviceIdImp(context);
	}

	private void sendInitialKeyResult(int code, String value) {
		// Unregistered before broadcasting, so this manager handles no further replies once it has
		// reported.
		unregisterReceiver();

		Intent intent = new Intent();
		intent.setAction(ApiRequest.RequestType.registerInitialKeyToIMP.name());
		intent.addCategory(context.getPackageName());
		intent.putExtra("RESULT_CODE", code);
		intent.putExtra("RESULT_VALUE", value);
		context.sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
	}

	private void sendInitialKeyFailure(int code) {
		unregisterReceiver();

		Intent intent = new Intent();
		intent.setAction(ApiRequest.RequestType.registerInitialKeyToIMP.name());
		intent.addCategory(context.getPackageName());
		intent.putExtra("RESULT_CODE", code);
		intent.putExtra("RESULT_VALUE", "N");
		context.sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
	}

	/**
	 * Fetches the token on the calling thread; an exception leaves id empty, and a null return is
	 * also treated as no token. A new token clears both registration flags, is stored, and reruns
	 * stage 1, which then finds it and moves to stage 2. No token goes straight to stage 2.
	 */
	private void fetchGcmToken() {						// 구글 GCM 토큰 요청
		String id = "";
		try {
			id = FirebaseInstanceId.getInstance().getToken();
		} catch(Exception e) {

			e.printStackTrace();
		}

		int stage = 1;
		if(id != null && id.length() > 0) {
			// The flags first: a registrar on another thread that finds the new id must not find them still set.
			prefs.setRegisterDeviceMpost(false);
			prefs.setRegisterDeviceImp(false);
			prefs.setGcmRegistrationId(id);
		} else {
			stage = 2;
		}
		runStage(stage);
	}

	/**
	 * Each call starts one new thread for stage 1, 2 or 3; any other value does nothing.
	 */
	private void runStage(int stage) {
		if(stage == 1) {
			new Thread(new Runnable() {
				public void run() {
					checkRegistrationState();
				}
			}).start();
		}

		if(stage == 2) {
			new Thread(new Runnable() {
				public void run() {
					checkBcp();
				}
			}).start();
		}

		if(stage == 3) {
			new Thread(new Runnable() {
				public void run() {
					checkImpRegistration();
				}
			}).start();
		}
	}

	private void saveAppId(String appId) {
		prefs.setAppIdImp(appId);
	}

	/**
	 * Reads the current device values, stores each one that differs from the saved copy, and
	 * returns true if any changed. An unreadable device id or IMEI becomes an empty string.
	 */
	private boolean updateStoredDeviceInfo(Context context) {
		String phoneNo = DeviceInfo.getPhoneNumber(context);
		String modelName = Build.MODEL;
		String carrierCode = DeviceInfo.getCarrierCode(context);
		String osVersion = android.os.Build.VERSION.RELEASE;
		String appVersion = DeviceInfo.getAppVersionName(context);
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String ssa = telephonyManager.getDeviceId();
		if(ssa == null) {
			ssa = "";
		}

		String imei = DeviceInfo.getImei(context);
		if(imei == null) {
			imei = "";
		}
		boolean changed = false;
		
		//휴대폰 고유 번호 변경
		if(!ssa.equals(prefs.getDeviceDistinguishableId())) {
			prefs.setDeviceDistinguishableId(ssa);
			changed = true;
		}
		
		//전화 번호 변경
		if(prefs.hashSha256(phoneNo).equals(prefs.getPhoneNo()) 
				|| phoneNo.equals(prefs.getPhoneNo())) {

		} else {
		
			// Reached only when neither the salted hash nor the raw number equals the stored
			// value, so a value saved raw after a hashing failure does not count as a change.
			prefs.setHashedPhoneNo(phoneNo);
			changed = true;
		}

		//가입자 모델 명 변경
		if(!modelName.equals(prefs.getModelName())
				) {
			prefs.setModelName(modelName);
			changed = true;
		}

		//통신사 코드 변경
		if(!carrierCode.equals(prefs.getTelecomCode())
				) {
			prefs.setTelecomCode(carrierCode);
			changed = true;
		}

		//사용자 Os 버 변경
		if(!osVersion.equals(prefs.getOsVersion())) {
			prefs.setOsVersion(osVersion);
			changed = true;
		}

		//사용자 App 버젼 변경
		if(!appVersion.equals(prefs.getAppVersion())) {
			prefs.setAppVersion(appVersion);
			changed = true;
		}

		//사용자 IMEI 변경
		if(!imei.equals(prefs.getDeviceImei())) {
			android.util.Log.d("MPost", "Device IMEI Changed - source "+ prefs.getDeviceImei() + ", new " + imei);
			prefs.setDeviceImei(imei);
			changed = true;
		}

		return changed;
	}

	public static RegistrationManager create(Context context, String appId, boolean forceUpdate) {
		return new RegistrationManager(context, appId, forceUpdate);
	}

	/**
	 * Registers the receiver before starting stage 1 so no reply can arrive unobserved.
	 * forceUpdate or any changed device value clears both registration flags, so stage 3 registers
	 * again.
	 */
	public RegistrationManager(Context context, String appId, boolean forceUpdate) {
		this.context = context;
		this.prefs = RegisterPrefs.getInstance(context);

		registerReceiver();
		saveAppId(appId);

        bcpEnabled = true;
		needsGcmToken = true;

		boolean infoChanged = updateStoredDeviceInfo(context);

		if(forceUpdate || infoChanged) {
			prefs.setRegisterDeviceImp(false);
			prefs.setRegisterDeviceMpost(false);
		}

		runStage(1);
	}

}
