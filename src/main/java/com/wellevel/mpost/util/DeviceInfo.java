/*
 * Static readers of device state from the telephony, connectivity and package services, used to
 * fill and compare the values RegistrationManager and CommonUtils keep in RegisterPrefs.
 */
package com.wellevel.mpost.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	
	public DeviceInfo() {}
	
	/**
	 * Any exception while reading or normalizing, such as a null line number or a number under ten
	 * characters containing "+", yields "".
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = "";
		
		try {
			phoneNumber = normalizePhoneNumber(context, telephonyManager.getLine1Number());
		} catch (Exception ignore) {
			
		}
		return phoneNumber;
	}
	
	/**
	 * With "+", keeps the last ten characters when they start with 1, else the last nine, and
	 * prefixes 0. Example "+821012345678": length 13, loc 3, tail "1012345678" starts with 1,
	 * result "01012345678". Without "+", a number longer than ten characters becomes "0" plus its
	 * last ten, and a shorter one is returned as is.
	 */
	private static String normalizePhoneNumber(Context context, String phoneNumber) {
		String temp;
		int length = phoneNumber.length();
		int loc = length - 10;
		if(phoneNumber.contains("+")) { 	
			String head = phoneNumber.substring(loc, length);
			String nationCodes = (String) head.subSequence(0, 1);
			if("1".equals(nationCodes)) {
				temp = "0"+phoneNumber.substring(loc, length);
			}else {
				 temp = "0"+phoneNumber.substring(length-9, length);
			}
		}else if(loc > 0) {
			temp = "0"+phoneNumber.substring(loc, length);
		}else {
			temp = phoneNumber;
		}
		return temp;
	}
	
	public static String getImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	/**
	 * Maps three operator strings to "001", "002" and "003"; every other value, including an empty
	 * one, gives "000".
	 */
	public static String getCarrierCode(Context context) {
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String network = telephonyManager.getNetworkOperator();
		if (network.equals("45005")) {
			return "001";
		} else if (network.equals("45008")) {
			return "002";
		} else if (network.equals("45006")) {
			return "003";
		} else
			return "000";
	}
	
	/**
	 * True only for a connected active network of mobile, Wi-Fi or WiMAX type; any other type, or
	 * no active network, gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = 
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if(networkInfo != null && networkInfo.isConnected()) {
			switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_WIMAX:
				return true;
			default:
				return false;
			}
		} else {
			return false;
		}
	}
	
	public static boolean isMessageCloudInstalled(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// Scans every installed application for the one package name and stops at the first match.
		for(ApplicationInfo app: packageManager.getInstalledApplications(PackageManager.GET_ACTIVITIES)) {
			final String CLOUD_NAME = "com.wellevel.messagecloud";

			if(app.packageName.equals(CLOUD_NAME)){
				return true;
			}
		}
		return false;
	}
	
	public static String getAppVersionName(Context context) {
		// Stays empty when the package lookup fails.
		String versionName = "";
		try { 
		   PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		   versionName = pi.versionName; 
		} catch (PackageManager.NameNotFoundException e) {
		   e.printStackTrace();
		} 
		return versionName;
	}
}
