/*
 * A mutable holder of fifty-three private fields, fifty-one of them text and two each of int and
 * boolean, and every field has a setter that writes its argument straight into it. No method reads
 * one field to compute another, checks a value or converts it, so an instance only carries what
 * callers put in. No equals or hashCode is declared, so two holders with the same values still
 * compare by identity.
 */
package com.wellevel.mpost.bill.model;

/**
 * Row holder shared by the bill summaries, the grouped bill list and the brand list. Callers reuse
 * the fields for columns whose names differ from the field names (DataUtil's readers say which
 * column goes where). Text fields stay null, counts 0 and flags false until set.
 */
public class UserAccount {

	/**
	 * Held as a plain String like most fields here, so a getter returns exactly the reference its
	 * setter stored, or null if the setter was never called.
	 */
	private String accessToken;
	private String address;
	private String agreementDate;
	private String agreementVersion;
	private String appVersion;
	/**
	 * A primitive boolean cannot be null, so "not set" and "set to false" read the same.
	 */
	private boolean autoLogin;
	private String bankAccount;
	private String bankName;
	private String birthday;
	private String branchCode;
	/**
	 * Amounts and balances are text, not numbers: whatever format the source column had is kept,
	 * and a caller that adds or compares them must parse the string first.
	 */
	private String cardAmount;
	private String cardExpiry;
	private String cardNumber;
	private String cardType;
	private String carrier;
	private String couponCode;
	private String deviceId;
	private String extraData;
	private String fontSize;
	private String gender;
	private String imei;
	private String ipAddress;
	private String language;
	private String lastLogin;
	private String loginDate;
	private String macAddress;
	private String memo;
	private String modelName;
	private String networkType;
	private String nickname;
	private String osVersion;
	private String payload;
	private String phoneNumber;
	private String pinCode;
	private String pointBalance;
	private String profileImage;
	private String pushToken;
	private String refreshToken;
	private String region;
	/**
	 * Primitive int, so a row value must be parsed before setRetryCount, and an unset holder reads
	 * 0, which looks the same as a stored 0.
	 */
	private int retryCount;
	private String serverTime;
	private String serviceCode;
	private String sessionKey;
	private String simSerial;
	private String startUrl;
	private boolean syncEnabled;
	private String termsUrl;
	private String theme;
	/**
	 * Counted in seconds, as the name and int type give; like retryCount it reads 0 until set.
	 */
	private int timeoutSec;
	private String userId;
	private String userName;
	private String versionCode;
	private String zipCode;

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Like every setter in the class, it stores the argument as given, with no trimming, null
	 * check or range check, so a null or empty value from a column passes straight through to
	 * whoever calls the getter.
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAgreementDate(String agreementDate) {
		this.agreementDate = agreementDate;
	}

	public void setAgreementVersion(String agreementVersion) {
		this.agreementVersion = agreementVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public void setCardAmount(String cardAmount) {
		this.cardAmount = cardAmount;
	}

	public String getCardExpiry() {
		return cardExpiry;
	}

	public void setCardExpiry(String cardExpiry) {
		this.cardExpiry = cardExpiry;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(String lastLogin) {
		this.lastLogin = lastLogin;
	}

	public String getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(String loginDate) {
		this.loginDate = loginDate;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public String getPointBalance() {
		return pointBalance;
	}

	public void setPointBalance(String pointBalance) {
		this.pointBalance = pointBalance;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * Returns the stored int unchanged, with no check that it is positive or within any limit.
	 */
	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setSimSerial(String simSerial) {
		this.simSerial = simSerial;
	}

	public String getStartUrl() {
		return startUrl;
	}

	public void setStartUrl(String startUrl) {
		this.startUrl = startUrl;
	}

	/**
	 * Boolean getter named with the JavaBeans "is" prefix, so bean-style tools see the property as
	 * syncEnabled.
	 */
	public boolean isSyncEnabled() {
		return syncEnabled;
	}

	/**
	 * Overwrites the flag each time it is called, so a later call wins.
	 */
	public void setSyncEnabled(boolean syncEnabled) {
		this.syncEnabled = syncEnabled;
	}

	public String getTermsUrl() {
		return termsUrl;
	}

	public void setTermsUrl(String termsUrl) {
		this.termsUrl = termsUrl;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	/**
	 * Returns the stored seconds unchanged, with no conversion to milliseconds.
	 */
	public int getTimeoutSec() {
		return timeoutSec;
	}

	public void setTimeoutSec(int timeoutSec) {
		this.timeoutSec = timeoutSec;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
}
