/*
 * Carries one message's values for the message table as plain strings in a mutable bean. A caller
 * creates an instance, sets the values the incoming message carries and passes it on to be
 * written; each getter returns exactly what its setter last stored. The field initialisers supply
 * the row defaults, so a column whose setter is never called keeps its default instead of null. No
 * setter trims, converts or checks its argument, and the fields are the object's only state.
 */
package com.wellevel.mpost.alime.db;

/**
 * Row values for TB_ALIME_MESSAGE_TEXT as written by MessageDao.saveMessage, one field per column
 * of the AlimeDbHelper DDL (badgeYn excepted, which only its own updates touch). The columns are
 * not null, so every field starts as "", except serverContext and msgMakeType, which start at the
 * table defaults 'imp' and '001'.
 */
public class MessageRecord {

    private String iMessageSendSeqno = "";
    /**
     * The default "imp" is the same value that PushMessage.setType notes for legacy receipt rows,
     * which carry the server context as their type.
     */
    private String serverContext = "imp";
    private String iMessageSeqno = "";
    /**
     * On the read side this value is the first folder of the template path
     * serviceSeqno/templateNo/templateVersion, so it has to agree with templateNo and
     * templateVersion below for a V01 template to be found.
     */
    private String serviceSeqno = "";
    private String smartPhoneMessage = "";
    /**
     * PushMessage treats 002 and 004 as plain text and lets 003 open according to viewType, so
     * this value decides whether viewType is used at all.
     */
    private String contentsType = "";
    private String userName = "";
    private String templateNo = "";
    private String templateVersion = "";
    private String eventDmUrl = "";
    /**
     * Twenty separate value columns; PushMessage reads the same columns back into one array, so
     * datavalueN here corresponds to index N-1 there, for example datavalue1 to index 0 and
     * datavalue20 to index 19.
     */
    private String datavalue1 = "";
    private String datavalue2 = "";
    private String datavalue3 = "";
    private String datavalue4 = "";
    private String datavalue5 = "";
    private String datavalue6 = "";
    private String datavalue7 = "";
    private String datavalue8 = "";
    private String datavalue9 = "";
    private String datavalue10 = "";
    private String datavalue11 = "";
    private String datavalue12 = "";
    private String datavalue13 = "";
    private String datavalue14 = "";
    private String datavalue15 = "";
    private String datavalue16 = "";
    private String datavalue17 = "";
    private String datavalue18 = "";
    private String datavalue19 = "";
    private String datavalue20 = "";
    /**
     * Read back as V01 for a template, V02 for a web page and V03 for an external link; for V02
     * and V03 the link comes from eventDmUrl.
     */
    private String viewType = "";
    /**
     * PushMessage slices this string by position. A 16-character value in the form yyyy/MM/dd
     * HH:mm gives the list time from index 11 ("HH:mm"), the day key from the first 10 characters
     * and the month key from the first 7. A value of 10 characters still yields day and month keys
     * but is shown whole as the time, and the "" default yields empty day and month keys.
     */
    private String appTransactionDate = "";
    /**
     * Stored as text, not numbers. PushMessage returns longitude as its map X and latitude as its
     * map Y, so swapping the two setters here swaps the axes there.
     */
    private String latitude = "";
    private String longitude = "";
    private String colorType = "";
    private String phoneMainCategory = "";
    private String phoneSubCategory = "";
    /**
     * The brand code; the ticket list files tickets of brands it does not list under the code
     * "999999999".
     */
    private String clientComSeqno = "";
    private String messageBody = "";
    /**
     * Read back as N for new, O for opened and L for locked; the "" default matches none of these
     * three codes.
     */
    private String listStatus = "";
    private String memo = "";
    /**
     * subject, appEtc1 to appEtc5 and callbackNo are the seven columns that PushMessage fills, in
     * this order, through setExtraValue1 to setExtraValue7.
     */
    private String subject = "";
    private String appEtc1 = "";
    private String appEtc2 = "";
    private String appEtc3 = "";
    private String appEtc4 = "";
    private String appEtc5 = "";
    private String callbackNo = "";
    /**
     * The three MMS images and the barcode type, value and image come back through
     * PushMessage.getMmsImg1 to getMmsImg3, getBarcodeType, getBarcodeCode and getMmsBarImg.
     */
    private String mmsImg1 = "";
    private String mmsImg2 = "";
    private String mmsImg3 = "";
    private String barType = "";
    private String barValue = "";
    private String barImg = "";
    private String validStartDate = "";
    private String validEndDate = "";
    /**
     * The default "001" is the table default for this column; keep the two in step if either
     * changes.
     */
    private String msgMakeType = "001";

    public String getIMessageSendSeqno() {
        return iMessageSendSeqno;
    }

    /**
     * Stores the argument as given. Passing null replaces the "" default, so a null from the
     * incoming message reaches the row unchanged.
     */
    public void setIMessageSendSeqno(String iMessageSendSeqno) {
        this.iMessageSendSeqno = iMessageSendSeqno;
    }

    public String getServerContext() {
        return serverContext;
    }

    /**
     * Overrides the "imp" default; leaving this setter uncalled gives the row the same server
     * context as the table default.
     */
    public void setServerContext(String serverContext) {
        this.serverContext = serverContext;
    }

    public String getIMessageSeqno() {
        return iMessageSeqno;
    }

    public void setIMessageSeqno(String iMessageSeqno) {
        this.iMessageSeqno = iMessageSeqno;
    }

    public String getServiceSeqno() {
        return serviceSeqno;
    }

    public void setServiceSeqno(String serviceSeqno) {
        this.serviceSeqno = serviceSeqno;
    }

    public String getSmartPhoneMessage() {
        return smartPhoneMessage;
    }

    public void setSmartPhoneMessage(String smartPhoneMessage) {
        this.smartPhoneMessage = smartPhoneMessage;
    }

    public String getContentsType() {
        return contentsType;
    }

    public void setContentsType(String contentsType) {
        this.contentsType = contentsType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTemplateNo() {
        return templateNo;
    }

    public void setTemplateNo(String templateNo) {
        this.templateNo = templateNo;
    }

    public String getTemplateVersion() {
        return templateVersion;
    }

    public void setTemplateVersion(String templateVersion) {
        this.templateVersion = templateVersion;
    }

    public String getEventDmUrl() {
        return eventDmUrl;
    }

    public void setEventDmUrl(String eventDmUrl) {
        this.eventDmUrl = eventDmUrl;
    }

    /**
     * Twenty getter and setter pairs follow, one per value column; each returns or replaces only
     * its own field and never touches its neighbours.
     */
    public String getDatavalue1() {
        return datavalue1;
    }

    public void setDatavalue1(String datavalue1) {
        this.datavalue1 = datavalue1;
    }

    public String getDatavalue2() {
        return datavalue2;
    }

    public void setDatavalue2(String datavalue2) {
        this.datavalue2 = datavalue2;
    }

    public String getDatavalue3() {
        return datavalue3;
    }

    public void setDatavalue3(String datavalue3) {
        this.datavalue3 = datavalue3;
    }

    public String getDatavalue4() {
        return datavalue4;
    }

    public void setDatavalue4(String datavalue4) {
        this.datavalue4 = datavalue4;
    }

    public String getDatavalue5() {
        return datavalue5;
    }

    public void setDatavalue5(String datavalue5) {
        this.datavalue5 = datavalue5;
    }

    public String getDatavalue6() {
        return datavalue6;
    }

    public void setDatavalue6(String datavalue6) {
        this.datavalue6 = datavalue6;
    }

    public String getDatavalue7() {
        return datavalue7;
    }

    public void setDatavalue7(String datavalue7) {
        this.datavalue7 = datavalue7;
    }

    public String getDatavalue8() {
        return datavalue8;
    }

    public void setDatavalue8(String datavalue8) {
        this.datavalue8 = datavalue8;
    }

    public String getDatavalue9() {
        return datavalue9;
    }

    public void setDatavalue9(String datavalue9) {
        this.datavalue9 = datavalue9;
    }

    public String getDatavalue10() {
        return datavalue10;
    }

    public void setDatavalue10(String datavalue10) {
        this.datavalue10 = datavalue10;
    }

    public String getDatavalue11() {
        return datavalue11;
    }

    public void setDatavalue11(String datavalue11) {
        this.datavalue11 = datavalue11;
    }

    public String getDatavalue12() {
        return datavalue12;
    }

    public void setDatavalue12(String datavalue12) {
        this.datavalue12 = datavalue12;
    }

    public String getDatavalue13() {
        return datavalue13;
    }

    public void setDatavalue13(String datavalue13) {
        this.datavalue13 = datavalue13;
    }

    public String getDatavalue14() {
        return datavalue14;
    }

    public void setDatavalue14(String datavalue14) {
        this.datavalue14 = datavalue14;
    }

    public String getDatavalue15() {
        return datavalue15;
    }

    public void setDatavalue15(String datavalue15) {
        this.datavalue15 = datavalue15;
    }

    public String getDatavalue16() {
        return datavalue16;
    }

    public void setDatavalue16(String datavalue16) {
        this.datavalue16 = datavalue16;
    }

    public String getDatavalue17() {
        return datavalue17;
    }

    public void setDatavalue17(String datavalue17) {
        this.datavalue17 = datavalue17;
    }

    public String getDatavalue18() {
        return datavalue18;
    }

    public void setDatavalue18(String datavalue18) {
        this.datavalue18 = datavalue18;
    }

    public String getDatavalue19() {
        return datavalue19;
    }

    public void setDatavalue19(String datavalue19) {
        this.datavalue19 = datavalue19;
    }

    public String getDatavalue20() {
        return datavalue20;
    }

    public void setDatavalue20(String datavalue20) {
        this.datavalue20 = datavalue20;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getAppTransactionDate() {
        return appTransactionDate;
    }

    public void setAppTransactionDate(String appTransactionDate) {
        this.appTransactionDate = appTransactionDate;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getColorType() {
        return colorType;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public String getPhoneMainCategory() {
        return phoneMainCategory;
    }

    public void setPhoneMainCategory(String phoneMainCategory) {
        this.phoneMainCategory = phoneMainCategory;
    }

    public String getPhoneSubCategory() {
        return phoneSubCategory;
    }

    public void setPhoneSubCategory(String phoneSubCategory) {
        this.phoneSubCategory = phoneSubCategory;
    }

    public String getClientComSeqno() {
        return clientComSeqno;
    }

    /**
     * Setting the code "999999999" here files the message with the tickets of brands the ticket
     * list does not show.
     */
    public void setClientComSeqno(String clientComSeqno) {
        this.clientComSeqno = clientComSeqno;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getListStatus() {
        return listStatus;
    }

    /**
     * Any string is accepted; only N, O and L have meaning when PushMessage reads the status back.
     */
    public void setListStatus(String listStatus) {
        this.listStatus = listStatus;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAppEtc1() {
        return appEtc1;
    }

    /**
     * appEtc1 to appEtc5 go to PushMessage's five-slot appEtcs array, appEtc1 at index 0 through
     * appEtc5 at index 4.
     */
    public void setAppEtc1(String appEtc1) {
        this.appEtc1 = appEtc1;
    }

    public String getAppEtc2() {
        return appEtc2;
    }

    public void setAppEtc2(String appEtc2) {
        this.appEtc2 = appEtc2;
    }

    public String getAppEtc3() {
        return appEtc3;
    }

    public void setAppEtc3(String appEtc3) {
        this.appEtc3 = appEtc3;
    }

    public String getAppEtc4() {
        return appEtc4;
    }

    public void setAppEtc4(String appEtc4) {
        this.appEtc4 = appEtc4;
    }

    public String getAppEtc5() {
        return appEtc5;
    }

    public void setAppEtc5(String appEtc5) {
        this.appEtc5 = appEtc5;
    }

    public String getCallbackNo() {
        return callbackNo;
    }

    public void setCallbackNo(String callbackNo) {
        this.callbackNo = callbackNo;
    }

    public String getMmsImg1() {
        return mmsImg1;
    }

    public void setMmsImg1(String mmsImg1) {
        this.mmsImg1 = mmsImg1;
    }

    public String getMmsImg2() {
        return mmsImg2;
    }

    public void setMmsImg2(String mmsImg2) {
        this.mmsImg2 = mmsImg2;
    }

    public String getMmsImg3() {
        return mmsImg3;
    }

    public void setMmsImg3(String mmsImg3) {
        this.mmsImg3 = mmsImg3;
    }

    public String getBarType() {
        return barType;
    }

    public void setBarType(String barType) {
        this.barType = barType;
    }

    public String getBarValue() {
        return barValue;
    }

    public void setBarValue(String barValue) {
        this.barValue = barValue;
    }

    public String getBarImg() {
        return barImg;
    }

    public void setBarImg(String barImg) {
        this.barImg = barImg;
    }

    /**
     * The valid-from and valid-to dates are stored and returned unchanged; nothing in this class
     * compares them or checks their format.
     */
    public String getValidStartDate() {
        return validStartDate;
    }

    public void setValidStartDate(String validStartDate) {
        this.validStartDate = validStartDate;
    }

    public String getValidEndDate() {
        return validEndDate;
    }

    public void setValidEndDate(String validEndDate) {
        this.validEndDate = validEndDate;
    }

    public String getMsgMakeType() {
        return msgMakeType;
    }

    /**
     * Replaces the "001" default; a row built without calling this setter is written with the
     * table default value.
     */
    public void setMsgMakeType(String msgMakeType) {
        this.msgMakeType = msgMakeType;
    }

}
