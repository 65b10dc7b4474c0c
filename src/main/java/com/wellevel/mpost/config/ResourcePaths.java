package com.wellevel.mpost.config;

import java.util.Locale;

/**
 * Build-wide settings: which server set the app talks to, the default locale, the asset zips that
 * hold the first FAQ, help and terms pages, and the keys PreferenceStore stores its values under.
 */
public class ResourcePaths {
	/** true: the production hosts (PreferenceStore.getServerDomain, AlimePrefs, RegisterPrefs). */
	public static boolean productionMode = true;

	public static Locale defaultLocale = Locale.KOREA;

	/** Asset names, extracted by SystemUtil.extractAssetZip on the first start. */
	public static String faqZipPath = "faq.zip";
	public static String helpZipPath = "help.zip";
	public static String termsZipPath = "terms.zip";

	/**
	 * Enum constant names are the stored keys via toString(), so renaming a constant orphans the
	 * value saved under the old name.
	 */
	public enum PrefKey {
		Pooling,
		CommonUpdateDate,
		BrandVersionDate,
		currentHelpVersion,
		currentFaqVersion,
		currentTermsVersion,
		commonHelpVersion,
		commonFaqVersion,
		commonTermsVersion,
		PopupStartDate,
		PopupEndDate,
		PopupSeqNo,
		PopupSeqNoNew,
		PopupCheckTime,
		PopupOn,
		billServerBadge,
		alimeServerBadge,
		billPushBadge,
		receiveAlimType,
		paymentAlimType,
		UserIDX25,
		UserID25,
		UserName25,
		UserPw25,
		UserSex25,
		userEmail,
		UserBday25,
		loginType,
		registeredPointService,
		NOTI_INFO,
		NOTI_CONFIRM_NUM,
		LockPassword1,
		LockMode1,
		digitalReceiptPopup,
		digitalReceiptNoti,
		digitalReceiptTermsAndPrivacy,
		ServerDomain,
		ImageViewMode,
		mpostVendorVersion,
		mpostVendorVersionForceUpdate,
		mpostVendorUpdateUrl,
		forceUpdateUrl,
		ContentsReadableResponse,
		regionInfo,
		GasAddServicelistUri,
		ServiceListUri,
		NoticeListUri,
		NoticeDetailUri,
		payUrl,
		payTitle,
		SmsMessageSeqNo,
		payType,
		mainTitleBg,
		getCI,
		telephoneNo,
		ExpiredPushAccept,
		AuthKey,
		UserKey,
		introRegist,
		advOnScreenLock,
		dReceiptMarketting,
		dReceiptProvideInfo,
		bcpMarketInstall,
		bcpMarketInstallMsg,
		bcpMarketNoConfirm,
		LoginStatus25,
		digitalReceipt,
		isAgreedBuzzvilTermOnce,
		alimePushBadge,
		ConfirmEditMode,
		OneDayOneTime,
		;
	}
}
