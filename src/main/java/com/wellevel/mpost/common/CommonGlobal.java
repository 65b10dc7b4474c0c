/*
 * Holds app-wide public static ints, booleans and floats that any class may read or change, plus
 * stateless helpers; Logger reads logEnabled and errorLogEnabled on every call. Resource lookups
 * resolve names against a fixed package. buildCardList drains a card cursor into a list of string
 * maps and resolves each card's logo drawable by name, falling back to a placeholder drawable when
 * no name matches.
 */
package com.wellevel.mpost.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.wellevel.mpost.common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class CommonGlobal
{
	private static final String TAG = "MPost : " + CommonGlobal.class.getClass().getName();
	/* API 정보 */
	public static int httpsPort = 443;
	public static int alternatePort = 81;
	public static int retryCount = 8;
	public static boolean primaryOption = true;
	/**
	 * Logger.log and Logger.print read this on every call, so changing it at runtime switches
	 * their output at once.
	 */
	public static boolean logEnabled = true;
	public static boolean secondaryOption = true;
	public static boolean extraOption = false;
	public static boolean cacheEnabled = true;
	public static boolean useSsl = true;
	/**
	 * Gates only Logger.logErrorIfDebug, independently of logEnabled.
	 */
	public static boolean errorLogEnabled = false;

	/* 그래프 비율 */
	public static float ratioHigh = 4.12f;
	public static float ratioMid = 5.0f;
	public static float ratioLow = 0.96f;
	public static float ratioMax = 6.0f;
	public static float ratioMin = 1.0f;
	public static String loginRequestParam = "requestLogin=true";

	/**
	 * Takes a drawable name without extension; a result of 0 means no match, which buildCardList
	 * treats as a missing logo.
	 */
	public static int getDrawableId(Context context, String strFilename) {
		return CommonGlobal.getResourceId(context, "drawable", strFilename);
	}
	
	/**
	 * Always looks in the "com.wellevel.mpost" package, not the caller's package. getIdentifier
	 * returns 0 when no resource matches.
	 */
	public static int getResourceId(Context context, String resourceDir, String strFilename) {
		return context.getResources().getIdentifier(strFilename, resourceDir, "com.wellevel.mpost");
	}
	
	public static String getAppVersionName(Context context) {
		// Stays "" when the lookup throws NameNotFoundException.
		String version = "";
		try {
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return version;
	}
	
	public static String nullToEmpty(String str)
	{
		// Null and "" both map to ""; any other string comes back as the same instance, so "abc"
		// is returned unchanged.
		if(str == null || str.length() == 0)
			str = "" ;
		
		return str ;
	}
	
	/**
	 * Reads rows from the cursor's current position onward, so a fresh cursor positioned before
	 * its first row yields every row. Returns one map per row keyed by column name, plus
	 * CARD_IMG_RESOURCE. The cursor is left past its last row and is not closed here.
	 */
	public static ArrayList<HashMap<String, String>> buildCardList(Context context, Cursor cursor, int count, String language)
	{
		ArrayList<HashMap<String, String>> cardDatas = new ArrayList<HashMap<String, String>>();
		cursor.getCount();
		
		while (cursor.moveToNext()) { 
			HashMap<String, String> cardData = new HashMap<String, String>();
			
			// Column indexes are looked up again for each row; every value is then read as a
			// string except _id, which is read as an int and stored as decimal text.
			int _id = cursor.getColumnIndex("_id");
            int membership_type_code = cursor.getColumnIndex("MEMBERSHIP_TYPE_CODE");
            int membership_card_code = cursor.getColumnIndex("MEMBERSHIP_CARD_CODE");
            int membership_card_name = cursor.getColumnIndex("MEMBERSHIP_CARD_NAME");
            int membership_card_numbers = cursor.getColumnIndex("MEMBERSHIP_CARD_NUMBERS");
            int membership_user_name = cursor.getColumnIndex("MEMBERSHIP_USER_NAME");
            int membership_memo = cursor.getColumnIndex("MEMBERSHIP_MEMO");
            int membership_card_img = cursor.getColumnIndex("MEMBERSHIP_CARD_IMG");
            int membership_orderby = cursor.getColumnIndex("MEMBERSHIP_ORDERBY");
            int membership_use_date = cursor.getColumnIndex("MEMBERSHIP_USE_DATE");
            int membership_b2b_service_no = cursor.getColumnIndex("MEMBERSHIP_B2B_SERVICE_NO");
            
			String retId = Integer.toString(cursor.getInt(_id));
			String cardTypeCode = cursor.getString(membership_type_code);
			String cardCode = cursor.getString(membership_card_code);
			String cardName = cursor.getString(membership_card_name);
			String cardNumbers = cursor.getString(membership_card_numbers);
			String userName = cursor.getString(membership_user_name);
			String memo = cursor.getString(membership_memo);
			String cardImg = cursor.getString(membership_card_img);
			String orderby = cursor.getString(membership_orderby);
			cursor.getString(membership_use_date);
			String b2bServiceNo = cursor.getString(membership_b2b_service_no);
			
			// Example: type code "A" and card code "12" give "logo_A_12", or "logo_A_12_en" when
			// language is "us"; any other language, null included, keeps the plain name.
			String cardImgPath = "logo_" + cardTypeCode + "_" + cardCode;
			if("us".equals(language)) {
				cardImgPath = cardImgPath + "_en";
			}
			Logger.log("MPost : CommonGlobal - cardImgPath ", " =======> " + cardImgPath); 
			
			int cardImgResource = CommonGlobal.getDrawableId(context, cardImgPath);
			// getIdentifier returns 0 for an unknown name, so such cards get logo_empty; if that
			// drawable is also absent, the stored id stays 0.
			if(cardImgResource == 0) {
				cardImgResource = CommonGlobal.getDrawableId(context, "logo_empty");
			}
			
			cardData.put("_id", retId);
			cardData.put("MEMBERSHIP_TYPE_CODE", cardTypeCode);
			cardData.put("MEMBERSHIP_CARD_CODE", cardCode);
			cardData.put("MEMBERSHIP_CARD_NAME", cardName);
			cardData.put("MEMBERSHIP_CARD_NUMBERS", cardNumbers);
			cardData.put("MEMBERSHIP_B2B_SERVICE_NO", b2bServiceNo);			
			// Kept as text because every map value is a String, so a caller needs Integer.parseInt
			// to use it as a resource id.
			cardData.put("CARD_IMG_RESOURCE", Integer.toString(cardImgResource));
			cardData.put("MEMBERSHIP_USER_NAME", userName);
			cardData.put("MEMBERSHIP_MEMO", memo);
			cardData.put("MEMBERSHIP_ORDERBY", orderby);
			cardData.put("MEMBERSHIP_CARD_IMG", cardImg);
			cardDatas.add(cardData);
		}

		Logger.log("MPost : CommonGlobal - cardDatas", " =======> " + cardDatas); 
		return cardDatas;
	}
	
}
