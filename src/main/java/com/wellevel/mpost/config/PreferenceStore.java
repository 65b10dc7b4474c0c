/*
 * Wraps one private SharedPreferences file in a process-wide singleton that offers typed getters
 * and setters for settings, content version stamps, popup and notice state, badge counters and
 * user profile fields. Every reader goes through getPrefs and every writer through getEditor
 * followed by a synchronous commit, whose success the boolean setters return. User profile values
 * are stored transformed: most with DataUtil's device-key encryption, the password, lock password
 * and email behind the encryptPrefix marker, and the user index only Base64-encoded. Notice
 * confirmation and badge counting span several keys, so their methods depend on each other's
 * stored formats and call order.
 */
package com.wellevel.mpost.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import com.wellevel.mpost.config.ResourcePaths.PrefKey;
import com.wellevel.mpost.db.BadgeCounter;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.prefs.RegisterPrefs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PreferenceStore {
	/**
	 * Marker put in front of values encrypted by encryptPrefixed and setUserEmail; readers check
	 * for it to tell encrypted values from plain ones. Changing it makes values already stored
	 * under the old marker read back as plain text.
	 */
	public static String encryptPrefix = "[Encrypt]";

    // singleton
	private final static String kPrefs = "application_prefs";
	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a reference
	 * to a partly constructed instance.
	 */
	private static volatile PreferenceStore instance = null;
	/**
	 * Holds the application context, so the long-lived singleton does not keep an activity or
	 * other shorter-lived context reachable.
	 */
	Context context;
	private PreferenceStore(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Lazily creates the single instance with double-checked locking: the unsynchronized check
	 * keeps later calls cheap, and the second check inside the lock stops two threads that both
	 * saw null from each creating an instance. Only the first call uses its context argument.
	 */
	public static PreferenceStore getInstance(Context context) {
		if (instance == null)
			synchronized (PreferenceStore.class) {
				if (instance == null) {
					instance = new PreferenceStore(context.getApplicationContext());
				}
			}
		return instance;
	}

    public void enablePooling() {
        this.setPooling(true);
    }
    /**
     * Only enabling is exposed publicly, so from outside this class the pooling flag can be set to
     * true but never cleared.
     */
    private void setPooling(boolean enabled) {
        Editor editor = getEditor();
        editor.putBoolean(PrefKey.Pooling.toString(), enabled);
        editor.commit();
    }

    private Editor getEditor() {
        return getPrefs(Context.MODE_PRIVATE).edit();
    }

    /**
     * Every call in this class passes MODE_PRIVATE, so all keys live in the one private file named
     * by kPrefs.
     */
    private SharedPreferences getPrefs(int mode) {
        return context.getSharedPreferences(kPrefs, mode);
    }


    /**
     * Version and update-date getters return their stored string, or a fixed default string when
     * the key was never written.
     */
    public String getCommonUpdateDate() {	//static update check date
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.CommonUpdateDate.toString(), "19990101000000");
    }

    public String getBrandVersionDate() {	//brand list update check date
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.BrandVersionDate.toString(), "19990101000000");
    }

    public String getCurrentHelpVersion() {	//help version
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.currentHelpVersion.toString(), "19000101000000");
    }

    public String getCurrentFaqVersion() {	//faq version
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.currentFaqVersion.toString(), "19000101000000");
    }

    public String getCurrentTermsVersion() {	//terms version
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.currentTermsVersion.toString(), "19000101");
    }

    public String getCommonHelpVersion() {	//common help version
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.commonHelpVersion.toString(), "19990101000001");
    }

    public String getCommonFaqVersion() {	//common faq version
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.commonFaqVersion.toString(), "19990101000001");
    }

    public String getCommonTermsVersion() {	//common terms version
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.commonTermsVersion.toString(), "19000101");
    }

    /**
     * Popup dates and sequence numbers are stored as ints, with -1 returned when never set so
     * callers can tell an unset value from a real one.
     */
    public int getPopupStartDate() {	//popup display start date.
        return getPrefs(Context.MODE_PRIVATE).getInt(PrefKey.PopupStartDate.toString(), -1);
    }

    public boolean setPopupStartDate(int value) {
        Editor editor = getEditor();
        editor.putInt(PrefKey.PopupStartDate.toString(), value);
        return editor.commit();
    }

    public int getPopupEndDate() {	//popup display end date.
        return getPrefs(Context.MODE_PRIVATE).getInt(PrefKey.PopupEndDate.toString(), -1);
    }

    public boolean setPopupEndDate(int value) {
        Editor editor = getEditor();
        editor.putInt(PrefKey.PopupEndDate.toString(), value);
        return editor.commit();
    }

    public int getPopupSeqNo() {	//popup seq no.
        return getPrefs(Context.MODE_PRIVATE).getInt(PrefKey.PopupSeqNo.toString(), -1);
    }

    public boolean setPopupSeqNo(int value) {
        Editor editor = getEditor();
        editor.putInt(PrefKey.PopupSeqNo.toString(), value);
        return editor.commit();
    }

    public int getPopupSeqNoNew() {	//popup new seq no.
        return getPrefs(Context.MODE_PRIVATE).getInt(PrefKey.PopupSeqNoNew.toString(), -1);
    }

    public boolean setPopupSeqNoNew(int value) {
        Editor editor = getEditor();
        editor.putInt(PrefKey.PopupSeqNoNew.toString(), value);
        return editor.commit();
    }

    public int getPopupCheckTime() {	//popup check time
        return getPrefs(Context.MODE_PRIVATE).getInt(PrefKey.PopupCheckTime.toString(), 10000000);
    }

    public boolean setPopupCheckTime(int value) {
        Editor editor = getEditor();
        editor.putInt(PrefKey.PopupCheckTime.toString(), value);
        return editor.commit();
    }

    public String getPopupOn() {	//popup on/off
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.PopupOn.toString(), "N");
    }

    public boolean setPopupOn(String value) {
        Editor editor = getEditor();
        editor.putString(PrefKey.PopupOn.toString(), value);
        return editor.commit();
    }

    /**
     * Server and push badge counts are kept under separate keys, and the bill and alime counters
     * are also separate. The setters and increment methods further down keep these keys
     * consistent.
     */
    public int getBillServerBadge() {	//badge count from server
        return getPrefs(Context.MODE_PRIVATE).getInt(PrefKey.billServerBadge.toString(), 0);
    }

    public int getAlimeServerBadge() {	//badge count from server
        return getPrefs(Context.MODE_PRIVATE).getInt(PrefKey.alimeServerBadge.toString(), 0);
    }

    public int getBillPushBadge() {	//badge count from push
        return getPrefs(Context.MODE_PRIVATE).getInt(PrefKey.billPushBadge.toString(), 0);
    }

    public int getReceiveAlimType() {
        return getPrefs(Context.MODE_PRIVATE).getInt(PrefKey.receiveAlimType.toString(), 0);
    }

    public boolean setReceiveAlimType(int value) {
        Editor editor = getEditor();
        editor.putInt(PrefKey.receiveAlimType.toString(), value);
        return editor.commit();
    }

    public int getPaymentAlimType() {
        return getPrefs(Context.MODE_PRIVATE).getInt(PrefKey.paymentAlimType.toString(), 0);
    }

    public boolean setPaymentAlimType(int value) {
        Editor editor = getEditor();
        editor.putInt(PrefKey.paymentAlimType.toString(), value);
        return editor.commit();
    }

    /**
     * Stored value is Base64 text written by setUserIdx, so decoding it recovers the original
     * bytes. A missing key decodes to an empty array, giving "". The bytes are turned into a
     * String with the platform default charset, matching setUserIdx's getBytes().
     */
    public String getUserIdx() {
        String useridx = "";
        byte[] btUseridx = null;

        btUseridx = Base64.decode(getPrefs(Context.MODE_PRIVATE).getString(PrefKey.UserIDX25.toString(), ""), Base64.DEFAULT);
        useridx = new String(btUseridx, 0, btUseridx.length);

        return useridx;
    }

    /**
     * Decrypts only a non-empty stored value, so a missing or empty key returns "" without calling
     * DataUtil. The value is expected unprefixed, as setUserId writes it.
     */
    public String getUserId() {
        String userId = "";
        String crypted = getPrefs(Context.MODE_PRIVATE).getString(PrefKey.UserID25.toString(), "");
        if(crypted != null && crypted.length() > 0) {
            userId = DataUtil.decryptWithDeviceKey(context, crypted);
        }

        return userId;
    }

    public String getUserName() {
        String userName = "";
        String crypted = getPrefs(Context.MODE_PRIVATE).getString(PrefKey.UserName25.toString(), "");
        if(crypted != null && crypted.length() > 0) {
            userName = DataUtil.decryptWithDeviceKey(context, crypted);
        }
        return userName;
    }

    /**
     * Goes through decryptPrefixed, so a value written by setUserPw is decrypted, while an
     * unprefixed value, including the "" default, is returned unchanged.
     */
    public String getUserPw() {
        String userPw = "";
        userPw = decryptPrefixed(getPrefs(Context.MODE_PRIVATE).getString(PrefKey.UserPw25.toString(), ""));
        return userPw;
    }

    /**
     * Leaves null or empty input untouched, so clearing a field stores "" rather than an encrypted
     * empty string. Any other value becomes encryptPrefix followed by its device-key ciphertext.
     */
    private String encryptPrefixed(String value) {
        if (value == null || value.length() == 0) {
            return value;
        }
        return encryptPrefix + DataUtil.encryptWithDeviceKey(context, value);
    }

    /**
     * Inverse of encryptPrefixed. Only values beginning with encryptPrefix are decrypted, after
     * the marker is cut off by length. For example, "[Encrypt]" + C decrypts C. Anything else,
     * including null and plain legacy values, is returned as stored.
     */
    private String decryptPrefixed(String stored) {
        if (stored == null || !stored.startsWith(encryptPrefix)) {
            return stored;
        }
        return DataUtil.decryptWithDeviceKey(context, stored.substring(encryptPrefix.length()));
    }

    public String getUserSex() {
        String userSex = "";
        String crypted = getPrefs(Context.MODE_PRIVATE).getString(PrefKey.UserSex25.toString(), "");
        if(crypted != null && crypted.length() > 0) {
            userSex = DataUtil.decryptWithDeviceKey(context, crypted);
        }

        return userSex;
    }

    /**
     * An unprefixed value, such as one stored before the prefix was used or the "" default, is
     * returned as is. A prefixed value has the marker removed with replace, which strips every
     * occurrence of it, and the rest is decrypted.
     */
    public String getUserEmail() {
        String userEmail = "";
        String crypted = getPrefs(Context.MODE_PRIVATE).getString(PrefKey.userEmail.toString(), "");
        if (!crypted.startsWith(encryptPrefix)){
            return crypted;
        }
        if(crypted != null && crypted.length() > 0) {
            userEmail = DataUtil.decryptWithDeviceKey(context, crypted.replace(encryptPrefix, ""));
        }
        return userEmail;
    }

    /**
     * Re-saves an unprefixed email through setUserEmail so it gets stored in the prefixed
     * encrypted form. An empty or missing value does not start with the marker either, so it is
     * rewritten as well. Values already prefixed are left alone, so calling this repeatedly does
     * nothing more after the first run.
     */
    public void migrateUserEmail() {
        String crypted = getPrefs(Context.MODE_PRIVATE).getString(PrefKey.userEmail.toString(), "");
        if(!crypted.startsWith(encryptPrefix)) {
            PreferenceStore.getInstance(context).setUserEmail(crypted);
        }
    }

    public String getUserBday() {
        String userBday = "";
        String crypted = getPrefs(Context.MODE_PRIVATE).getString(PrefKey.UserBday25.toString(), "");
        if(crypted != null && crypted.length() > 0) {
            userBday = DataUtil.decryptWithDeviceKey(context, crypted);
        }
        return userBday;
    }

    /**
     * Uses the context passed in rather than the stored one, and returns whatever RegisterPrefs
     * holds as the registration id. checkOneDayOneTime treats an empty result as "not registered".
     */
    public String getUniqueId(Context context) {
        String uniqueId = "";
        RegisterPrefs regiPrefs = RegisterPrefs.getInstance(context);
        uniqueId = regiPrefs.getGcmRegistrationId();
        return uniqueId;

    }

    public String getLoginType() {
        String loginType = "";
        loginType = getPrefs(Context.MODE_PRIVATE).getString(PrefKey.loginType.toString(), "");
        return loginType;
    }

    public String getRegisteredPointService() {
        String registeredPointService = "";
        // Falls back to "I" when nothing has been stored.
        registeredPointService = getPrefs(Context.MODE_PRIVATE).getString(PrefKey.registeredPointService.toString(), "I");
        return registeredPointService;
    }

    /**
     * 알림 발송 및 읽음 정보를 로칼에 저장한다. (컨펌용)
     */
    public void saveNotiInfo(String strDisplayable, String strSeqno) {
        // Null or the literal strings "NULL"/"null" blank both parts, even a supplied sequence
        // number, so the stored value becomes exactly "#", which the notice readers below treat as
        // no data.
        if(strDisplayable==null || "NULL".equals(strDisplayable) || "null".equals(strDisplayable)) {
            strDisplayable = "";
            strSeqno = "";
        }

        SharedPreferences.Editor editor = getEditor();
        // Stored as "<displayable>#<seqno>". hasValidNotiInfo parses the first part as a yyyyMMdd
        // date and compares the second as an integer, and updateNotiConfirmNum copies the second
        // part into the confirm key.
        editor.putString(PrefKey.NOTI_INFO.toString(), strDisplayable+"#"+strSeqno);
        editor.commit();
    }

    /**
     * 메인 Notice 에 보여주어야 하는 알인가를 판단(컨펌정보가 있는지)한다.
     */
    public boolean hasValidNotiInfo() {
        // Answers true only when an unconfirmed notice exists and it is recent. Any failure along
        // the way falls to the catch below and yields false.
        boolean bResult = false;
        String strDateOrChk = "";
        String strConfirmChk = "";

        try {
            SharedPreferences pref = getPrefs(Context.MODE_PRIVATE);
            strDateOrChk = pref.getString(PrefKey.NOTI_INFO.toString(), "");
            strConfirmChk = pref.getString(PrefKey.NOTI_CONFIRM_NUM.toString(), "");

            // Value written by saveNotiInfo for an empty notice. A missing key gives "", which
            // fails date parsing below and also ends as false.
            if("#".equals(strDateOrChk)) {
                return false;
            }

            // split without a limit drops trailing empty strings, so "D#" yields one element and
            // arrResult[1] throws, which is caught and returns false.
            String[] arrResult = strDateOrChk.split("#");
            String strDate = arrResult[0];
            DateFormat dF = new SimpleDateFormat("yyyyMMdd");
            // Parsing in GMT makes the result the same instant on every device regardless of its
            // local zone, so the 30-day window does not shift with the device's time zone.
            dF.setTimeZone(TimeZone.getTimeZone("GMT")); // important GMT 설정
            long dateToLong = dF.parse(strDate).getTime();
            long nowToLong = System.currentTimeMillis();
            // within the last 30 days (in seconds)
            if(("".equals(strConfirmChk) || Integer.parseInt(strConfirmChk) < Integer.parseInt(arrResult[1])) && dateToLong/1000 >= (nowToLong/1000) - 2592000L) {
                bResult = true;
            } else {
                bResult = false;
            }
        } catch(Exception e) {
            bResult = false;
        }

        return bResult;
    }

    /**
     * 컨펌처리를 한다.
     * 등록시간값과 등록번호값의 '#' 합친값인 데이터중 등록번호값만 빼와서 세팅함. 값은 항상 최신키값 하나만 가지고 있음.
     */
    public void updateNotiConfirmNum() {
        // Marks the current notice as confirmed by copying its sequence number into
        // NOTI_CONFIRM_NUM, so hasValidNotiInfo returns false for it until saveNotiInfo stores a
        // higher number. Only the latest number is kept.
        String strDateOrChk = "";
        String strSeqno = "";
        SharedPreferences pref = getPrefs(Context.MODE_PRIVATE);
        // The "#" default makes a never-saved notice take the same empty path as a notice that was
        // saved blank.
        strDateOrChk = pref.getString(PrefKey.NOTI_INFO.toString(), "#");

        if("#".equals(strDateOrChk)) {	//데이터가 없을때
            strSeqno = "";
        } else {
            // The -1 limit keeps a trailing empty part, so "D#" gives ["D", ""] and stores "".
            // Values written by saveNotiInfo always contain "#", so index 1 exists for them.
            String[] arrResult = strDateOrChk.split("#", -1);
            strSeqno = arrResult[1];
        }

        Editor editor = getEditor();
        editor.putString(PrefKey.NOTI_CONFIRM_NUM.toString(), strSeqno);
        editor.commit();
    }


    public String getLockPassword() {
        // Read through decryptPrefixed, so a value written by setLockPassword is decrypted, while
        // an unprefixed stored value is returned as is.
        String lockpw = decryptPrefixed(getPrefs(Context.MODE_PRIVATE).getString(PrefKey.LockPassword1.toString(), ""));
        return lockpw;
    }


    public boolean isLockMode() {
        boolean isLockMode = getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.LockMode1.toString(), false);
        return isLockMode;
    }


    public boolean isDigitalReceiptPopup() {
        // Digital receipt popup and notification default to true when never set, and the terms
        // flag defaults to false.
        return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.digitalReceiptPopup.toString(), true);
    }

    public boolean isDigitalReceiptNoti() {
        return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.digitalReceiptNoti.toString(), true);
    }

    public boolean isDigitalReceiptTermsAndPrivacy() {
        return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.digitalReceiptTermsAndPrivacy.toString(), false);
    }

    /**
     * Both branches read the same ServerDomain key. The flag only chooses which default is
     * returned when nothing has been stored.
     */
    public String getServerDomain(boolean ServerMode) {
        if (ServerMode) {
            return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.ServerDomain.toString(), "www.billing.example");
        } else {
            return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.ServerDomain.toString(), "dev.billing.example");
        }

    }

    /**
     * The port comes only from ResourcePaths.productionMode, not from stored preferences. Both
     * branches currently assign 443.
     */
    public int getDefaultPort() {
        int mPort = 0;

        SharedPreferences preferencesLog = getPrefs(Context.MODE_PRIVATE);

        boolean sMode = ResourcePaths.productionMode;
        if (sMode) {
            // 운영
            mPort = 443;
            // 개발
        } else {
            mPort = 443;
        }
        return mPort;
    }

    public boolean isImageViewMode() {
        return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.ImageViewMode.toString(), false);
    }

    public String getNewestAppVersion() {
        // These version and country keys are literal strings rather than PrefKey entries. The
        // matching setters further down must use the identical text, or reads and writes will miss
        // each other.
        return getPrefs(Context.MODE_PRIVATE).getString("NEWEST_APP_VERSION", "");
    }

    public String getAppVersion() {
        return getPrefs(Context.MODE_PRIVATE).getString("APP_VERSION", "");
    }

    public String getMpostcmVersionAUpdate() {
        return getPrefs(Context.MODE_PRIVATE).getString("MPOSTCM_VERSION_A_UPDATE", "N");
    }	//기본값은 N으로 넣자

    public String getMpostVendorVersion() {
        //vendor version.
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.mpostVendorVersion.toString(), "");
    }

    public String getMpostVendorVersionForceUpdate() {
        // Force-update flags default to "N". The URL getters default to "".
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.mpostVendorVersionForceUpdate.toString(), "N");
    }
    public String getMpostVendorUpdateUrl() {
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.mpostVendorUpdateUrl.toString(), "");
    }
    public String getForceUpdateUrl() {
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.forceUpdateUrl.toString(), "");
    }

    public boolean setMpostVendorVersion(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.mpostVendorVersion.toString(), value);
        return editor.commit();
    }

    public boolean setMpostVendorVersionForceUpdate(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.mpostVendorVersionForceUpdate.toString(), value);
        return editor.commit();
    }

    public boolean setMpostVendorUpdateUrl(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.mpostVendorUpdateUrl.toString(), value);
        return editor.commit();
    }

    public boolean setForceUpdateUrl(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.forceUpdateUrl.toString(), value);
        return editor.commit();
    }

    public String getCountryCode() {	//나라코드 가져오기.
        return getPrefs(Context.MODE_PRIVATE).getString("COUNTRY_CODE", "kr");
    }

    public String getContentsReadableResponse() {
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.ContentsReadableResponse.toString(), "");
    }

    public String getRegionInfo() {
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.regionInfo.toString(), "");
    }

    public String getGasAddServicelistUri() {
        // URI getters return a server-relative path. The stored value wins, and the built-in path
        // is used only when no value was saved.
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.GasAddServicelistUri.toString(), "/MPost/mweb/gasAddServiceList.mp");
    }

    public String getServiceListUri() {
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.ServiceListUri.toString(), "/MPost/mweb/install20.mp");
    }

    public String getNoticeListUri() {
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.NoticeListUri.toString(), "/MPost/mweb/retrieveNoticeListForMWeb20.mp");
    }

    public String getNoticeDetailUri() {
        // Default ends with "articleSeqno=", so callers append the article number directly to the
        // returned string.
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.NoticeDetailUri.toString(), "/MPost/mweb/retrieveNoticeDetailForMWeb20.mp?articleSeqno=");
    }

    public String getPayUrl(){
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.payUrl.toString(), "");
    }

    public String getPayTitle(){
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.payTitle.toString(), "");
    }

    public boolean setPayUrl(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.payUrl.toString(), value);
        return editor.commit();
    }

    public boolean setPayTitle(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.payTitle.toString(), value);
        return editor.commit();
    }

    /**
     * Removing the key, rather than storing "", makes getSmsMessageSeqNo fall back to its default,
     * which is also "".
     */
    public boolean clearSmsMessageSeqNo() {
        Editor editor = getEditor();
        editor.remove(PrefKey.SmsMessageSeqNo.toString());
        return editor.commit();
    }

    public String getSmsMessageSeqNo() {
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.SmsMessageSeqNo.toString(), "");
    }

    public boolean setPayType(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.payType.toString(), value);
        return editor.commit();
    }

    public String getPayType(){
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.payType.toString(), "");
    }

    public boolean setMainTitleBg(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.mainTitleBg.toString(), value);
        return editor.commit();
    }

    /**
     * Writes under the key named getCI. getCi reads the same key and returns "N" when it is unset.
     */
    public boolean setCi(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.getCI.toString(), value);
        return editor.commit();
    }

    public String getCi() {
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.getCI.toString(), "N");
    }

    public boolean setUserSex(String value){
        Editor editor = getEditor();
        // Encrypted without the encryptPrefix marker. getUserSex decrypts any non-empty stored
        // value, so the two must keep using the same unprefixed format.
        editor.putString(PrefKey.UserSex25.toString(), DataUtil.encryptWithDeviceKey(context, value));
        return editor.commit();
    }

    public boolean setUserBday(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.UserBday25.toString(), DataUtil.encryptWithDeviceKey(context, value));
        return editor.commit();
    }

    public boolean setUserEmail(String value){
        Editor editor = getEditor();
        // Always stores marker plus ciphertext, which is the form getUserEmail decrypts and
        // migrateUserEmail checks for.
        String crypted = this.encryptPrefix + DataUtil.encryptWithDeviceKey(context, value);
        editor.putString(PrefKey.userEmail.toString(), crypted);
        return editor.commit();
    }

    public boolean setTelephoneNo(String value){
        Editor editor = getEditor();
        // Telephone number is stored as plain text, unlike the encrypted profile fields.
        editor.putString(PrefKey.telephoneNo.toString(), value);
        return editor.commit();
    }

    public boolean setUserId(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.UserID25.toString(), DataUtil.encryptWithDeviceKey(context, value));
        return editor.commit();
    }

    public boolean setUserName(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.UserName25.toString(), DataUtil.encryptWithDeviceKey(context, value));
        return editor.commit();
    }

    public boolean setLoginType(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.loginType.toString(), value);
        return editor.commit();
    }

    public boolean setRegisteredPointService(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.registeredPointService.toString(), value);
        return editor.commit();
    }

    public boolean setUserIdx(String value){
        byte[] btUserIdx = null;
        String saveData = "";

        // Stores the Base64 text of value's platform-charset bytes. Base64.DEFAULT may add line
        // breaks, which the DEFAULT decode in getUserIdx accepts. A null value throws
        // NullPointerException here.
        btUserIdx = Base64.encodeToString(value.getBytes(), Base64.DEFAULT).getBytes();
        saveData = new String(btUserIdx, 0, btUserIdx.length);

        Editor editor = getEditor();
        editor.putString(PrefKey.UserIDX25.toString(), saveData);
        return editor.commit();
    }

    public boolean setUserPw(String value){
        Editor editor = getEditor();
        // Through encryptPrefixed, so an empty password is stored as "" and getUserPw returns it
        // unchanged.
        editor.putString(PrefKey.UserPw25.toString(), encryptPrefixed(value));
        return editor.commit();
    }

    public boolean setCurrentHelpVersion(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.currentHelpVersion.toString(), value);
        return editor.commit();
    }
    public boolean setCurrentFaqVersion(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.currentFaqVersion.toString(), value);
        return editor.commit();
    }
    public boolean setCurrentTermsVersion(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.currentTermsVersion.toString(), value);
        return editor.commit();
    }

    public boolean setCommonHelpVersion(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.commonHelpVersion.toString(), value);
        return editor.commit();
    }
    public boolean setCommonFaqVersion(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.commonFaqVersion.toString(), value);
        return editor.commit();
    }
    public boolean setCommonTermsVersion(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.commonTermsVersion.toString(), value);
        return editor.commit();
    }

    public boolean setBrandVersionDate(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.BrandVersionDate.toString(), value);
        return editor.commit();
    }

    public boolean setMpostcmVersionAUpdate(String value){
        Editor editor = getEditor();
        editor.putString("MPOSTCM_VERSION_A_UPDATE", value);
        return editor.commit();
    }

    public boolean setCommonUpdateDate(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.CommonUpdateDate.toString(), value);
        return editor.commit();
    }

    public boolean setContentsReadableResponse(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.ContentsReadableResponse.toString(), value);
        return editor.commit();
    }

    public boolean setExpiredPushAccept(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.ExpiredPushAccept.toString(), value);
        return editor.commit();
    }

    public String getExpiredPushAccept() {
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.ExpiredPushAccept.toString(), "N");
    }

    public boolean setAppVersion(String value){
        Editor editor = getEditor();
        editor.putString("APP_VERSION", value);
        return editor.commit();
    }

    public boolean setNewestAppVersion(String value){
        Editor editor = getEditor();
        editor.putString("NEWEST_APP_VERSION", value);
        return editor.commit();
    }

    public boolean setCountryCode(String value){
        Editor editor = getEditor();
        editor.putString("COUNTRY_CODE", value);
        return editor.commit();
    }

    /**
     * Auth and user keys are stored and returned as plain strings, with "" when unset.
     */
    public boolean setAuthKey(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.AuthKey.toString(), value);
        return editor.commit();
    }

    public String getAuthKey() {
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.AuthKey.toString(), "");
    }

    public boolean setUserKey(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.UserKey.toString(), value);
        return editor.commit();
    }

    public String getUserKey() {
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.UserKey.toString(), "");
    }

    public boolean setIntroRegist(boolean val){
        Editor editor = getEditor();
        editor.putBoolean(PrefKey.introRegist.toString(), val);
        return editor.commit();
    }

    public boolean setDigitalReceiptPopup(boolean popup){
        Editor editor = getEditor();
        editor.putBoolean(PrefKey.digitalReceiptPopup.toString(), popup);
        return editor.commit();
    }

    public boolean setDigitalReceiptNoti(boolean noti){
        Editor editor = getEditor();
        editor.putBoolean(PrefKey.digitalReceiptNoti.toString(), noti);
        return editor.commit();
    }

    public boolean setDigitalReceiptTermsAndPrivacy(boolean termsAndPrivacy){
        Editor editor = getEditor();
        editor.putBoolean(PrefKey.digitalReceiptTermsAndPrivacy.toString(), termsAndPrivacy);
        return editor.commit();
    }

    public boolean isAdvOnScreenLock(){
        // Defaults to true, so screen-lock ads count as enabled until explicitly turned off.
        return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.advOnScreenLock.toString(), true);
    }

    public boolean setAdvOnScreenLock(boolean advOnScreenLock){
        Editor editor = getEditor();
        editor.putBoolean(PrefKey.advOnScreenLock.toString(), advOnScreenLock);
        return editor.commit();
    }

    public boolean setDReceiptMarketing(boolean marketing){
        Editor editor = getEditor();
        editor.putBoolean(PrefKey.dReceiptMarketting.toString(), marketing);
        return editor.commit();
    }

    public boolean setDReceiptProvideInfo(boolean provideInfo){
        Editor editor = getEditor();
        editor.putBoolean(PrefKey.dReceiptProvideInfo.toString(), provideInfo);
        return editor.commit();
    }

    public String getBcpMarketInstall() {
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.bcpMarketInstall.toString(), "N");
    }

    public boolean setBcpMarketInstall(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.bcpMarketInstall.toString(), value);
        return editor.commit();
    }

    public String getBcpMarketInstallMsg() {
        return getPrefs(Context.MODE_PRIVATE).getString(PrefKey.bcpMarketInstallMsg.toString(), "");
    }

    public boolean setBcpMarketInstallMsg(String value){
        Editor editor = getEditor();
        editor.putString(PrefKey.bcpMarketInstallMsg.toString(), value);
        return editor.commit();
    }

    public boolean setBcpMarketNoConfirm(boolean value) {
        Editor editor = getEditor();
        editor.putBoolean(PrefKey.bcpMarketNoConfirm.toString(), value);
        return editor.commit();
    }

    public boolean isBcpMarketNoConfirm() {
        return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.bcpMarketNoConfirm.toString(), false);
    }

    public boolean setLoginStatus(boolean status){
        Editor editor = getEditor();
        editor.putBoolean(PrefKey.LoginStatus25.toString(), status);
        return editor.commit();
    }

    public boolean isLoginStatus() {
        return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.LoginStatus25.toString(), false);
    }

    public boolean isIntroRegist(){
        return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.introRegist.toString(), false);
    }

    public boolean setDigitalReceipt(boolean digitalReceipt){
        Editor editor = getEditor();
        editor.putBoolean(PrefKey.digitalReceipt.toString(), digitalReceipt);
        return editor.commit();
    }

    public boolean isAgreedBuzzvilTermOnce(){
        return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.isAgreedBuzzvilTermOnce.toString(), false);
    }

    /**
     * Reads the current count and writes count + 1. The two steps are separate, so concurrent
     * callers can each read the same value. The badge is pushed only if the commit succeeded.
     */
    public void incrementBillPushBadge() {
        int badge = getBillPushBadge();
        Editor editor = getEditor();

        editor.putInt(PrefKey.billPushBadge.toString(), badge+1);
        if (editor.commit()) {
            new BadgeCounter(context).sendBadgeCount();
        }
    }

    /**
     * A fresh server count replaces local push tallies: after a successful commit the push counter
     * is zeroed before the badge is sent, so the badge is built from the new server count without
     * stale push increments.
     */
    public void setBillServerBadge(int badge) {
        Editor editor = getEditor();

        editor.putInt(PrefKey.billServerBadge.toString(), badge);
        if (editor.commit()) {
            resetBillPushBadge();
            new BadgeCounter(context).sendBadgeCount();
        }
    }

    /**
     * Only zeroes the counter and sends no badge update. setBillServerBadge sends one right after
     * calling this.
     */
    public void resetBillPushBadge() {
        Editor editor = getEditor();

        editor.putInt(PrefKey.billPushBadge.toString(), 0);
        editor.commit();
    }


    public int getAlimePushBadge() {
        return getPrefs(Context.MODE_PRIVATE).getInt(PrefKey.alimePushBadge.toString(), 0);
    }

    /**
     * Same read-then-write pattern as incrementBillPushBadge, but for the alime push counter.
     */
    public void incrementAlimePushBadge() {
        int badge = getAlimePushBadge();
        Editor editor = getEditor();

        editor.putInt(PrefKey.alimePushBadge.toString(), badge+1);
        if (editor.commit()) {
            new BadgeCounter(context).sendBadgeCount();
        }
    }

    /**
     * Mirrors setBillServerBadge: the alime push counter is zeroed only after the server count
     * commits, and then the badge is sent.
     */
    public void setAlimeServerBadge(int badge) {
        Editor editor = getEditor();

        editor.putInt(PrefKey.alimeServerBadge.toString(), badge);
        if (editor.commit()) {
            resetAlimePushBadge();
            new BadgeCounter(context).sendBadgeCount();
        }
    }

    public void resetAlimePushBadge() {
        Editor editor = getEditor();

        editor.putInt(PrefKey.alimePushBadge.toString(), 0);
        editor.commit();
    }



    public boolean setLockMode(boolean lockMode){
        Editor editor = getEditor();
        editor.putBoolean(PrefKey.LockMode1.toString(), lockMode);
        return editor.commit();
    }

    /**
     * Through encryptPrefixed, so getLockPassword can tell this encrypted form apart from a plain
     * stored value.
     */
    public boolean setLockPassword(String password){
        Editor editor = getEditor();
        editor.putString(PrefKey.LockPassword1.toString(), encryptPrefixed(password));
        return editor.commit();
    }

    public boolean isConfirmEditMode() {
        // Defaults to true when never set.
        return getPrefs(Context.MODE_PRIVATE).getBoolean(PrefKey.ConfirmEditMode.toString(), true);
    }

    /**
     * Returns true at most once per calendar day. It returns false when today is already recorded,
     * or when no registration id exists. In the second case today is not recorded, so a later call
     * the same day can still return true once an id appears.
     */
    public boolean checkOneDayOneTime(Context ctx) {
        boolean result = true;
        String lastDate = getPrefs(Context.MODE_PRIVATE).getString(PrefKey.OneDayOneTime.toString(), "");
        // Formats in the device's default time zone, so the day changes at local midnight, unlike
        // the GMT parsing in hasValidNotiInfo.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");		//ex.20131022
        String nowDate = sdf.format(new Date());

        if(lastDate.equals(nowDate)) {
            return false;
        }

        if("".equals(getUniqueId(ctx))) {
            return false;
        }

        // Records today only after both checks pass, so the next call on the same day returns
        // false.
        Editor editor = getEditor();
        editor.putString(PrefKey.OneDayOneTime.toString(), nowDate);
        editor.commit();

        return result;
    }

}
