package com.wellevel.mpost.alime.badge;

/**
 * One row of TB_ALIME_MESSAGE_TEXT, with the view and download dates of its key, as MessageStore
 * reads it. The screens read the same column under several names (alime list, detail, ticket and
 * popup wording); each name below returns the one field of that column. MessageStore fills the
 * fields directly; a field never filled stays null.
 */
public class PushMessage {

	String iMessageSendSeqno;
	String serverContext;
	String iMessageSeqno;
	String serviceSeqno;
	String smartPhoneMessage;
	String contentsType;
	String userName;
	String templateNo;
	String templateVersion;
	String eventDmUrl;
	String[] dataValues = new String[20];
	String viewType;
	String appTransactionDate;
	String latitude;
	String longitude;
	String colorType;
	String phoneMainCategory;
	String phoneSubCategory;
	String clientComSeqno;
	String messageBody;
	String listStatus;
	String memo;
	String subject;
	String[] appEtcs = new String[5];
	String callbackNo;
	String mmsImg1;
	String mmsImg2;
	String mmsImg3;
	String barType;
	String barValue;
	String barImg;
	String validStartDate;
	String validEndDate;
	String msgMakeType;

	/** TB_ALIME_MESSAGE_DOWNLOAD_TEXT: download date (yyyyMMddHHmmss) and its sent flag N/Y. */
	String updateAppDownloadDate;
	String updateAppDownloadDateType;

	/** TB_ALIME_MESSAGE_VIEW_TEXT: view date (yyyyMMddHHmmss) and its sent flag N/Y; "" when unread. */
	String updateViewDate;
	String updateViewDateType;

	/** List state only, never stored. */
	private boolean checked;
	private boolean monthHeader;
	private boolean groupHeader;

	// iMessageSendSeqno
	public String getIMessageSendSeqno() {
		return iMessageSendSeqno;
	}

	public String getSendSeqno() {
		return iMessageSendSeqno;
	}

	public String getMessageSendSeqno() {
		return iMessageSendSeqno;
	}

	public String getMessageId() {
		return iMessageSendSeqno;
	}

	public void setIMessageSendSeqno(String value) {
		this.iMessageSendSeqno = value;
	}

	// serverContext
	public String getServerContext() {
		return serverContext;
	}

	public String getMessageKey() {
		return serverContext;
	}

	/** The legacy receipt rows carry the server context as their "type" ("imp"). */
	public void setType(String value) {
		this.serverContext = value;
	}

	public void setIMessageSeqno(String value) {
		this.iMessageSeqno = value;
	}

	// serviceSeqno: the first folder of the template path (serviceSeqno/templateNo/templateVersion)
	public String getCategory() {
		return serviceSeqno;
	}

	public void setServiceSeqno(String value) {
		this.serviceSeqno = value;
	}

	// smartPhoneMessage: the message text
	public String getContent() {
		return smartPhoneMessage;
	}

	public String getContents() {
		return smartPhoneMessage;
	}

	public void setSmartPhoneMessage(String value) {
		this.smartPhoneMessage = value;
	}

	// contentsType: 002/004 plain text, 003 opens by viewType
	public String getMessageType() {
		return contentsType;
	}

	public String getMessageTypeCode() {
		return contentsType;
	}

	public String getCategoryCode() {
		return contentsType;
	}

	public String getMessageFlag() {
		return contentsType;
	}

	public void setContentsType(String value) {
		this.contentsType = value;
	}

	public void setUserName(String value) {
		this.userName = value;
	}

	// templateNo, templateVersion
	public String getTemplateId() {
		return templateNo;
	}

	public String getTemplateName() {
		return templateNo;
	}

	public String getTemplateVerId() {
		return templateNo;
	}

	public void setTemplateNo(String value) {
		this.templateNo = value;
	}

	public String getTemplateVersion() {
		return templateVersion;
	}

	public String getTemplateFileName() {
		return templateVersion;
	}

	public void setTemplateVersion(String value) {
		this.templateVersion = value;
	}

	// eventDmUrl: the link a V02/V03 message opens
	public String getLinkUrl() {
		return eventDmUrl;
	}

	public String getContentUrl() {
		return eventDmUrl;
	}

	public String getMpostUriSchemeValue() {
		return eventDmUrl;
	}

	public void setEventDmUrl(String value) {
		this.eventDmUrl = value;
	}

	public String getDataValue1() {
		return dataValues[0];
	}

	public void setDataValue1(String value) {
		this.dataValues[0] = value;
	}

	public String getDataValue2() {
		return dataValues[1];
	}

	public void setDataValue2(String value) {
		this.dataValues[1] = value;
	}

	public String getDataValue3() {
		return dataValues[2];
	}

	public void setDataValue3(String value) {
		this.dataValues[2] = value;
	}

	public String getDataValue4() {
		return dataValues[3];
	}

	public void setDataValue4(String value) {
		this.dataValues[3] = value;
	}

	public String getDataValue5() {
		return dataValues[4];
	}

	public void setDataValue5(String value) {
		this.dataValues[4] = value;
	}

	public String getDataValue6() {
		return dataValues[5];
	}

	public void setDataValue6(String value) {
		this.dataValues[5] = value;
	}

	public String getDataValue7() {
		return dataValues[6];
	}

	public void setDataValue7(String value) {
		this.dataValues[6] = value;
	}

	public String getDataValue8() {
		return dataValues[7];
	}

	public void setDataValue8(String value) {
		this.dataValues[7] = value;
	}

	public String getDataValue9() {
		return dataValues[8];
	}

	public void setDataValue9(String value) {
		this.dataValues[8] = value;
	}

	public String getDataValue10() {
		return dataValues[9];
	}

	public void setDataValue10(String value) {
		this.dataValues[9] = value;
	}

	public String getDataValue11() {
		return dataValues[10];
	}

	public void setDataValue11(String value) {
		this.dataValues[10] = value;
	}

	public String getDataValue12() {
		return dataValues[11];
	}

	public void setDataValue12(String value) {
		this.dataValues[11] = value;
	}

	public String getDataValue13() {
		return dataValues[12];
	}

	public void setDataValue13(String value) {
		this.dataValues[12] = value;
	}

	public String getDataValue14() {
		return dataValues[13];
	}

	public void setDataValue14(String value) {
		this.dataValues[13] = value;
	}

	public String getDataValue15() {
		return dataValues[14];
	}

	public void setDataValue15(String value) {
		this.dataValues[14] = value;
	}

	public String getDataValue16() {
		return dataValues[15];
	}

	public void setDataValue16(String value) {
		this.dataValues[15] = value;
	}

	public String getDataValue17() {
		return dataValues[16];
	}

	public void setDataValue17(String value) {
		this.dataValues[16] = value;
	}

	public String getDataValue18() {
		return dataValues[17];
	}

	public void setDataValue18(String value) {
		this.dataValues[17] = value;
	}

	public String getDataValue19() {
		return dataValues[18];
	}

	public void setDataValue19(String value) {
		this.dataValues[18] = value;
	}

	public String getDataValue20() {
		return dataValues[19];
	}

	public void setDataValue20(String value) {
		this.dataValues[19] = value;
	}

	// viewType: V01 template, V02 web page, V03 external link
	public String getViewType() {
		return viewType;
	}

	public String getStatusCode() {
		return viewType;
	}

	public String getLinkFlag() {
		return viewType;
	}

	public String getPushVersion() {
		return viewType;
	}

	public void setViewType(String value) {
		this.viewType = value;
	}

	// appTransactionDate: the send date, "yyyy/MM/dd HH:mm"
	public String getSendDate() {
		return appTransactionDate;
	}

	public String getAddDate() {
		return appTransactionDate;
	}

	public void setAppTransactionDate(String value) {
		this.appTransactionDate = value;
	}

	/**
	 * The time of the send date ("HH:mm") when it has the 16-character form; the list shows the day
	 * beside it. Any other form is returned whole.
	 */
	public String getDisplayDate() {
		if (appTransactionDate != null && appTransactionDate.length() == 16) {
			return appTransactionDate.substring(11);
		}
		return appTransactionDate;
	}

	/**
	 * The day of the send date ("yyyy/MM/dd"), the list's group key; "" when the date is shorter.
	 */
	public String getGroup() {
		return (appTransactionDate != null && appTransactionDate.length() >= 10) ? appTransactionDate.substring(0, 10) : "";
	}

	/**
	 * The month of the send date ("yyyy/MM"), the list's month key and the text of its month tag;
	 * "" when the date is shorter.
	 */
	public String getMonth() {
		return (appTransactionDate != null && appTransactionDate.length() >= 7) ? appTransactionDate.substring(0, 7) : "";
	}

	public String getMonthTag() {
		return getMonth();
	}

	// latitude / longitude
	public String getMapX() {
		return longitude;
	}

	public String getMapY() {
		return latitude;
	}

	public void setLatitude(String value) {
		this.latitude = value;
	}

	public void setLongitude(String value) {
		this.longitude = value;
	}

	public String getColorCode() {
		return colorType;
	}

	public void setColorType(String value) {
		this.colorType = value;
	}

	public void setPhoneMainCategory(String value) {
		this.phoneMainCategory = value;
	}

	public void setPhoneSubCategory(String value) {
		this.phoneSubCategory = value;
	}

	// clientComSeqno: the brand code
	public String getClientComSeqno() {
		return clientComSeqno;
	}

	public String getClientId() {
		return clientComSeqno;
	}

	public void setClientComSeqno(String value) {
		this.clientComSeqno = value;
	}

	/** The ticket list files tickets of brands it does not list under the code "999999999". */
	public void setSortKey(String value) {
		this.clientComSeqno = value;
	}

	public void setMessageBody(String value) {
		this.messageBody = value;
	}

	// listStatus: N new, O opened, L locked
	public String getStatus() {
		return listStatus;
	}

	public String getOpenFlag() {
		return listStatus;
	}

	public String getReadYn() {
		return listStatus;
	}

	public String getUnreadFlag() {
		return listStatus;
	}

	public void setStatus(String value) {
		this.listStatus = value;
	}

	public void setListStatus(String value) {
		this.listStatus = value;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String value) {
		this.memo = value;
	}

	public String getDisplayName() {
		return subject;
	}

	public String getCallbackNo() {
		return callbackNo;
	}

	public String getMmsImg1() {
		return mmsImg1;
	}

	public String getMmsImg2() {
		return mmsImg2;
	}

	public String getMmsImg3() {
		return mmsImg3;
	}

	public String getMmsBarImg() {
		return barImg;
	}

	public String getBarcodeType() {
		return barType;
	}

	public String getBarcodeCode() {
		return barValue;
	}

	public String getValidStartDate() {
		return validStartDate;
	}

	public String getValidEndDate() {
		return validEndDate;
	}

	/**
	 * The legacy receipt table lacks the seven columns the first message table added after memo:
	 * subject, appEtc1 to appEtc5 and callbackNo, in that order.
	 */
	public void setExtraValue1(String value) {
		this.subject = value;
	}

	public void setExtraValue2(String value) {
		this.appEtcs[0] = value;
	}

	public void setExtraValue3(String value) {
		this.appEtcs[1] = value;
	}

	public void setExtraValue4(String value) {
		this.appEtcs[2] = value;
	}

	public void setExtraValue5(String value) {
		this.appEtcs[3] = value;
	}

	public void setExtraValue6(String value) {
		this.appEtcs[4] = value;
	}

	public void setExtraValue7(String value) {
		this.callbackNo = value;
	}

	// download / view dates
	public void setUpdateAppDownloadDate(String value) {
		this.updateAppDownloadDate = value;
	}

	public void setUpdateAppDownloadDateType(String value) {
		this.updateAppDownloadDateType = value;
	}

	/** The view date; "" when the message has not been viewed yet. */
	public String getReadDate() {
		return updateViewDate;
	}

	public String getReadTime() {
		return updateViewDate;
	}

	public String getAckDate() {
		return updateViewDate;
	}

	public String getReceiveFlag() {
		return updateViewDate;
	}

	public void setUpdateViewDate(String value) {
		this.updateViewDate = value;
	}

	public void setUpdateViewDateType(String value) {
		this.updateViewDateType = value;
	}

	// list state
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean value) {
		this.checked = value;
	}

	public boolean isMonthHeader() {
		return monthHeader;
	}

	public void setMonthHeader(boolean value) {
		this.monthHeader = value;
	}

	public void setGroupHeader(boolean value) {
		this.groupHeader = value;
	}
}
