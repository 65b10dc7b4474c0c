/*
 * Small static helpers: a null-or-empty string test, a first-header lookup on an HTTP response,
 * and a terms-validity check. The check combines the stored consent flag, the phone number
 * recorded at consent and two stored terms versions.
 */
package com.wellevel.mpost.util;

import android.content.Context;

import com.wellevel.mpost.prefs.RegisterPrefs;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class CommonUtils {


	/**
	 * The literal text "null" also counts as empty.
	 */
	public static boolean isNullOrEmpty(String str) {
		if (str == null
				|| str.equals("")
				|| str.equals("null")) {
			return true;
		}
		return false;
	}

	public static String getHeaderValue(HttpResponse httpResponse, String headerName) {
		String value = null;
		Header header = httpResponse.getFirstHeader(headerName);
		if (header != null) {
			value = header.getValue();
		}
		// Null when the response has no header of that name.
		return value;
	}
	
	public static boolean isTermsValid(Context context) {
		boolean result = true;
		RegisterPrefs prefs = RegisterPrefs.getInstance(context);
		if(prefs.isTermsAgree() == false) {
			return false;
		}
		
		//번호 검사
		String preTelephoneNo = prefs.getTermsTelephoneNo();
		String currTelephoneNo = DeviceInfo.getPhoneNumber(context);
		// The comparison is skipped when either number is empty, so an unreadable current number
		// never invalidates consent.
		if(preTelephoneNo != null && preTelephoneNo.length() > 0){
			if(currTelephoneNo != null && currTelephoneNo.length() > 0){
				if(!preTelephoneNo.equals(currTelephoneNo)) {
					return false;
				}
			}
		}
		
		//설치시 약관 동의 , 약관 버젼 비교
		String preTermsVersion = prefs.getTermsVersion();
		String ServerTermsVersion = prefs.getTermsServerAgreeVersion();

		try {
			// Example: agreed "20150924" against server "20160101" gives curr > pre, so the terms
			// are invalid. A non-numeric or out-of-range version throws, is swallowed, and leaves
			// the terms valid.
			int pre = Integer.parseInt(preTermsVersion);
			int curr = Integer.parseInt(ServerTermsVersion);

			if(curr > pre) {
				return false;
			}
		} catch(Exception e) {
		}
		return result;
	}

}
