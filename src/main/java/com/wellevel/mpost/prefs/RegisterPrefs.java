/*
 * Persists device registration and terms-consent state in one private SharedPreferences file named
 * "register_sp", reached through a lazily built process-wide singleton. Every setter opens a fresh
 * editor, writes one key named after a PrefKey constant, and commits synchronously, returning
 * whether the write reached storage. Every getter reads that key with a fixed default when it is
 * absent. The phone number is salted and hashed with SHA-256 before it is stored. Separate helpers
 * choose server host and port from a real/test flag without touching storage.
 */
package com.wellevel.mpost.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.MessageDigest;

public class RegisterPrefs {
	/**
	 * Holds the application context rather than the caller's, so the long-lived singleton does not
	 * keep an Activity or Service alive.
	 */
	private Context appContext;
	/**
	 * Volatile so the double-checked locking in getInstance cannot hand another thread a reference
	 * to a half-built object.
	 */
	private static volatile RegisterPrefs instance = null;
	
	/**
	 * Each constant's toString is its declared name, and that string is the stored key, so
	 * renaming or removing a constant makes values already saved under the old name unreachable.
	 */
	enum PrefKey {
		adid_term,
		adid,
		updateList,
		gcm30_registrationId,                   //구글 GCM ID
		bcp_registrationId,                   //bcp ID
		is_register_device_mpost,
		is_register_device_imp,
		app_id_mpost,
		app_id_imp,
		phone_no,
		model_name,
		telecom_code,
		os_version,
		app_version,
		realServer,
		telePhone_no,
		termsAgree,
		termsTelephoneNo,
		termsVersion,
		termsAgreeTime,
		termsResultUpload,
		termsServerAgreeVersion,
		marketPushAgreed,
		device_distinguishable_id,
		device_imei,
		;
	}
	
	private RegisterPrefs(Context context) {
		appContext = context.getApplicationContext();
	}
	
	/**
	 * Returns the one shared instance, creating it under the class lock on first use. Only the
	 * first caller's context is kept; later context arguments are ignored once the instance
	 * exists.
	 */
	public static RegisterPrefs getInstance(Context context) {
		if (instance == null) {
			synchronized (RegisterPrefs.class) {
				if (instance == null) {
					instance = new RegisterPrefs(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	/**
	 * Looks the file up by name on each call; every caller here passes MODE_PRIVATE.
	 */
	private SharedPreferences getPrefs(int option) {
		return appContext.getSharedPreferences("register_sp", option);
	}
	
	/**
	 * A new editor per write, so each setter commits only its own key.
	 */
	private SharedPreferences.Editor getEditor() {
		return getPrefs(Context.MODE_PRIVATE).edit();
	}
	
	public String getGcmRegistrationId() {
		// Empty string when no token has been stored; RegistrationManager treats empty as a signal
		// to fetch a new token.
		return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.gcm30_registrationId.toString(), "");
	}

	public boolean setGcmRegistrationId(String registrationId) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PrefKey.gcm30_registrationId.toString(), registrationId);
		// commit writes synchronously on the calling thread and returns false if the write to
		// storage fails.
		return editor.commit();
	}

	public boolean setRegisterDeviceMpost(boolean registered) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(PrefKey.is_register_device_mpost.toString(), registered);
		return editor.commit();
	}
	
	public String getBcpRegistrationId() {
		// Empty default, so the first non-empty BCP id received always differs from the stored one
		// and gets saved.
		return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.bcp_registrationId.toString(), "");
	}

	public boolean setBcpRegistrationId(String registrationId) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PrefKey.bcp_registrationId.toString(), registrationId);
		return editor.commit();
	}
	
	public boolean setRegisterDeviceImp(boolean registered) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(PrefKey.is_register_device_imp.toString(), registered);
		return editor.commit();
	}
	
	public boolean isRegisterDeviceMpost() {
		// False when never set, so a fresh install counts as not registered.
		return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.is_register_device_mpost.toString(), false);
	}
	
	public boolean setDeviceDistinguishableId(String deviceDistinguishableId) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PrefKey.device_distinguishable_id.toString(), deviceDistinguishableId);
		return editor.commit();
	}
	
	public boolean setRealServer(boolean real) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(PrefKey.realServer.toString(), real);
		return editor.commit();
	}

	/**
	 * Production host when real is true, development host otherwise.
	 */
	public String getMpostHost(boolean real) {
		String mpostHost = "www.app-server.example";
		if(!real) {
			mpostHost = "dev.app-server.example";
		}
		return mpostHost;
	}

	/**
	 * Returns 443 whichever flag is passed.
	 */
	public int getMpostPort(boolean real) {
		int mpostPort = 443;    
		return mpostPort;
	}

	public boolean isRealServer() {
		// Defaults to true, so the production servers are chosen until setRealServer(false) is
		// stored.
		return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.realServer.toString(), true);
	}

	public boolean isRegisterDeviceImp() {
		// False when never set, which makes stage 3 of RegistrationManager register the device.
		return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.is_register_device_imp.toString(), false);
	}

	public boolean setAppIdImp(String appId) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PrefKey.app_id_imp.toString(), appId);
		return editor.commit();
	}
	
	public String getDeviceDistinguishableId() {
		return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.device_distinguishable_id.toString(), "");
	}
	
	/**
	 * Feeds the fixed salt bytes into the digest first and then the UTF-8 bytes of str, so the
	 * result is SHA-256 of the salt followed by str. Any exception, including a null str, makes it
	 * return str unchanged, so callers may get the input back rather than a hash.
	 */
	public String hashSha256(String str) {
		try {
			String addString = "YOUR_HASH_SALT";

			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();
			md.update(addString.getBytes("UTF-8"));

			byte[] output = md.digest(str.getBytes("UTF-8"));
			// Signum 1 makes BigInteger read the digest bytes as an unsigned number, so the hex
			// text never carries a minus sign.
			return String.format("%040x", new BigInteger(1, output));
		} catch (Exception e) {
			return str;
		}
	}
	
	/**
	 * Production push host when real is true, the qa host otherwise.
	 */
	public String getImpHost(boolean real) {
		String mpostHost = "push-server.example";
		if(!real) {
			mpostHost = "qa.push-server.example";
		}
		return mpostHost;
	}
	
	/**
	 * Both branches give 443.
	 */
	public int getImpPort(boolean real) {
		int mpostPort = 443;
		if(!real) {
			mpostPort = 443;
		}
		return mpostPort;
	}
	
	public String getAppIdImp() {
		// Default is a single space, not an empty string, so an isEmpty check does not see an
		// unset app id as empty.
		return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.app_id_imp.toString(), " ");
	}

	public boolean setHashedPhoneNo(String phoneNo) {
		// The stored value is the hash, so getPhoneNo later returns the hash rather than the
		// number, or the raw number when hashing threw.
		String encodedPhoneNo = hashSha256(phoneNo);
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PrefKey.phone_no.toString(), encodedPhoneNo);
		return editor.commit();
	}
	
	public String getPhoneNo() {
		// Default is a single space; RegistrationManager compares the current number, raw and
		// hashed, against this value.
		return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.phone_no.toString(), " ");
	}

	public boolean setModelName(String modelName) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PrefKey.model_name.toString(), modelName);
		return editor.commit();
	}
	
	public String getModelName() {
		// Single-space default, so any real model name compares unequal on first run and gets
		// stored.
		return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.model_name.toString(), " ");
	}
	
	public boolean setTelecomCode(String telecomCode) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PrefKey.telecom_code.toString(), telecomCode);
		return editor.commit();
	}
	
	public boolean setTermsAgree(boolean termsAgree) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(PrefKey.termsAgree.toString(), termsAgree);
		return editor.commit();
	}
	
	public String getTelecomCode() {
		// Single-space default; DeviceInfo.getCarrierCode always returns a three-digit code, so
		// the first comparison always records one.
		return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.telecom_code.toString(), " ");
	}

	public boolean setOsVersion(String osVersion) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PrefKey.os_version.toString(), osVersion);
		return editor.commit();
	}
	
	public boolean setTermsResultUpload(boolean termsResultUpload) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(PrefKey.termsResultUpload.toString(), termsResultUpload);
		return editor.commit();
	}
	
	public String getOsVersion() {
		return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.os_version.toString(), " ");
	}

	public boolean setAppVersion(String osVersion) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PrefKey.app_version.toString(), osVersion);
		return editor.commit();
	}
	
	public boolean setMarketPushAgreed(boolean marketPushAgreed) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(PrefKey.marketPushAgreed.toString(), marketPushAgreed);
		return editor.commit();
	}
	
	public String getAppVersion() {
		return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.app_version.toString(), " ");
	}
	
	public boolean setTermsTelephoneNo(String telePhoneNo) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PrefKey.termsTelephoneNo.toString(), telePhoneNo);
		return editor.commit();
	}
	
	public boolean setAdidTerm(boolean adidTerm) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(PrefKey.adid_term.toString(), adidTerm);
		return editor.commit();
	}

	public boolean setTermsVersion(String termsVersion) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PrefKey.termsVersion.toString(), termsVersion);
		return editor.commit();
	}

	public boolean isTermsAgree() {
		return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.termsAgree.toString(), false);
	}
	
	
	public boolean setTermsAgreeTime(String termsAgreeTime) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PrefKey.termsAgreeTime.toString(), termsAgreeTime);
		return editor.commit();
	}

	public String getTermsTelephoneNo() {
		// Empty default means no number was recorded at consent, which makes
		// CommonUtils.isTermsValid skip its phone comparison.
		return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.termsTelephoneNo.toString(), "");
	}

	public boolean setTermsServerAgreeVersion(String termsServerAgreeVersion) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PrefKey.termsServerAgreeVersion.toString(), termsServerAgreeVersion);
		return editor.commit();
	}
	
	public String getTermsVersion() {
		// Defaults to "19000101"; when the server version is also unset, CommonUtils.isTermsValid
		// compares 20150924 > 19000101 and reports the terms out of date.
		return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.termsVersion.toString(), "19000101");
	}

	
	public boolean setDeviceImei(String deviceId) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PrefKey.device_imei.toString(), deviceId);
		return editor.commit();
	}
	
	public String getTermsAgreeTime() {
		return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.termsAgreeTime.toString(), "19000101010101");
	}
	
	
	public boolean setUpdateList(String updateList) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PrefKey.updateList.toString(), updateList);
		return editor.commit();
	}
	
	public boolean isTermsResultUpload() {
		// False until an upload result has been recorded with setTermsResultUpload(true).
		return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.termsResultUpload.toString(), false);
	}
	
	
	public boolean setAdid(String adid) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PrefKey.adid.toString(), adid);
		return editor.commit();
	}
	
	public boolean isMarketPushAgreed() {
		return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.marketPushAgreed.toString(), false);
	}
	
	public String getTermsServerAgreeVersion() {
		// Read back as an int by CommonUtils.isTermsValid, so only decimal digits within int range
		// take part in the version comparison.
		return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.termsServerAgreeVersion.toString(), "20150924");
	}
	
	public String getDeviceImei() {
		// Empty default, matching the empty string RegistrationManager substitutes when the IMEI
		// is unreadable, so such a device reports no change.
		return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.device_imei.toString(), "");
	}
	
	public String getUpdateList() {
		return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.updateList.toString(), "");
	}
	
	public String getAdid() {
		return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.adid.toString(), "");
	}
	
	public boolean isAdidTerm() {
		return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.adid_term.toString(), false);
	}
}
