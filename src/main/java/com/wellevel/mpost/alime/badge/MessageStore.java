package com.wellevel.mpost.alime.badge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.db.AlimeDbHelper;
import com.wellevel.mpost.alime.db.DownloadRecord;
import com.wellevel.mpost.alime.db.MessageDao;
import com.wellevel.mpost.alime.db.MessageRecord;
import com.wellevel.mpost.alime.db.ViewRecord;
import com.wellevel.mpost.alime.storage.DeviceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static facade over the alime message tables: TB_ALIME_MESSAGE_TEXT (one row per message, keyed
 * by iMessageSendSeqno and serverContext) with its TB_ALIME_MESSAGE_DOWNLOAD_TEXT and
 * TB_ALIME_MESSAGE_VIEW_TEXT rows, the download and view dates still to be reported to the server
 * (flag N) or already reported (flag Y). Brand names come from TB_BRAND in the same mpost.db.
 * <p>
 * listStatus is N (new), O (opened) or L (locked); badgeYn is N until the message has been counted
 * off the main screen badges, which happens when its list is shown or it is opened.
 * <p>
 * The database is the one AlimeDbHelper keeps for the whole process. It is never closed here,
 * because the sync threads and the screens use it at the same time.
 */
public class MessageStore {

	/**
	 * Brand code of the "etc" row: messages of brands missing from TB_BRAND are listed under it, as
	 * the hub and ticket adapters show it with the bundled etc icon.
	 */
	private static final String ETC_CLIENT = "999999999";

	/**
	 * A message with its download and view rows. The views are joined by the full key.
	 */
	private static final String MESSAGE_SELECT = "SELECT m.*, d.updateAppDownloadDate, d.updateAppDownloadDate_type, v.updateViewDate, v.updateViewDate_type"
			+ " FROM TB_ALIME_MESSAGE_TEXT m"
			+ " LEFT JOIN TB_ALIME_MESSAGE_DOWNLOAD_TEXT d ON d.iMessageSendSeqno = m.iMessageSendSeqno AND d.serverContext = m.serverContext"
			+ " LEFT JOIN TB_ALIME_MESSAGE_VIEW_TEXT v ON v.iMessageSendSeqno = m.iMessageSendSeqno AND v.serverContext = m.serverContext";

	/** Newest first: by send date, then by send seqno. */
	private static final String NEWEST_FIRST = " ORDER BY m.appTransactionDate DESC, CAST(m.iMessageSendSeqno AS INTEGER) DESC";

	/** The brand code a message is listed under: its own when TB_BRAND knows it, else ETC_CLIENT. */
	private static final String LISTED_CLIENT = "CASE WHEN EXISTS (SELECT 1 FROM TB_BRAND b WHERE b.clientComSeqno = m.clientComSeqno)"
			+ " THEN m.clientComSeqno ELSE ? END";

	private static SQLiteDatabase database(Context context) {
		return AlimeDbHelper.getInstance(context).getWritableDatabase();
	}

	private static MessageDao openDao(Context context) {
		MessageDao dao = new MessageDao(context);
		dao.open(true);
		return dao;
	}

	/** Dates are stored as 14 digits, the form the sync sends and the receipt migration keeps. */
	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date());
	}

	/** A missing server context is the table default. */
	private static String serverKey(String serverContext) {
		return serverContext == null ? "imp" : serverContext;
	}

	private static String text(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		if (index < 0 || c.isNull(index)) {
			return "";
		}
		return c.getString(index);
	}

	/**
	 * Selects the messages of one listed brand code; ETC_CLIENT selects every brand TB_BRAND lacks.
	 */
	private static String clientClause(String clientComSeqno, List<String> args) {
		if (ETC_CLIENT.equals(clientComSeqno)) {
			return " AND NOT EXISTS (SELECT 1 FROM TB_BRAND b WHERE b.clientComSeqno = m.clientComSeqno)";
		}
		args.add(clientComSeqno);
		return " AND m.clientComSeqno = ?";
	}

	private static int count(Context context, String sql, List<String> args) {
		int result = 0;
		Cursor c = database(context).rawQuery(sql, args.toArray(new String[args.size()]));
		if (c.moveToFirst()) {
			result = c.getInt(0);
		}
		c.close();
		return result;
	}

	private static ArrayList<String> strings(Context context, String sql, List<String> args) {
		ArrayList<String> result = new ArrayList<String>();
		Cursor c = database(context).rawQuery(sql, args.toArray(new String[args.size()]));
		while (c.moveToNext()) {
			result.add(c.isNull(0) ? "" : c.getString(0));
		}
		c.close();
		return result;
	}

	private static PushMessage readMessage(Cursor c) {
		PushMessage message = new PushMessage();
		message.iMessageSendSeqno = text(c, "iMessageSendSeqno");
		message.serverContext = text(c, "serverContext");
		message.iMessageSeqno = text(c, "iMessageSeqno");
		message.serviceSeqno = text(c, "serviceSeqno");
		message.smartPhoneMessage = text(c, "smartPhoneMessage");
		message.contentsType = text(c, "contentsType");
		message.userName = text(c, "userName");
		message.templateNo = text(c, "templateNo");
		message.templateVersion = text(c, "templateVersion");
		message.eventDmUrl = text(c, "eventDmUrl");
		for (int i = 0; i < 20; i++) {
			message.dataValues[i] = text(c, "datavalue" + (i + 1));
		}
		message.viewType = text(c, "viewType");
		message.appTransactionDate = text(c, "appTransactionDate");
		message.latitude = text(c, "latitude");
		message.longitude = text(c, "longitude");
		message.colorType = text(c, "colorType");
		message.phoneMainCategory = text(c, "phoneMainCategory");
		message.phoneSubCategory = text(c, "phoneSubCategory");
		message.clientComSeqno = text(c, "clientComSeqno");
		message.messageBody = text(c, "messageBody");
		message.listStatus = text(c, "listStatus");
		message.memo = text(c, "memo");
		message.subject = text(c, "subject");
		for (int i = 0; i < 5; i++) {
			message.appEtcs[i] = text(c, "appEtc" + (i + 1));
		}
		message.callbackNo = text(c, "callbackNo");
		message.mmsImg1 = text(c, "mmsImg1");
		message.mmsImg2 = text(c, "mmsImg2");
		message.mmsImg3 = text(c, "mmsImg3");
		message.barType = text(c, "barType");
		message.barValue = text(c, "barValue");
		message.barImg = text(c, "barImg");
		message.validStartDate = text(c, "validStartDate");
		message.validEndDate = text(c, "validEndDate");
		message.msgMakeType = text(c, "msgMakeType");
		message.updateAppDownloadDate = text(c, "updateAppDownloadDate");
		message.updateAppDownloadDateType = text(c, "updateAppDownloadDate_type");
		message.updateViewDate = text(c, "updateViewDate");
		message.updateViewDateType = text(c, "updateViewDate_type");
		return message;
	}

	private static ArrayList<PushMessage> messages(Context context, String where, List<String> args) {
		ArrayList<PushMessage> result = new ArrayList<PushMessage>();
		Cursor c = database(context).rawQuery(MESSAGE_SELECT + where + NEWEST_FIRST, args.toArray(new String[args.size()]));
		while (c.moveToNext()) {
			result.add(readMessage(c));
		}
		c.close();
		return result;
	}

	private static List<String> args(String... values) {
		List<String> list = new ArrayList<String>();
		for (String value : values) {
			list.add(value);
		}
		return list;
	}

	/**
	 * The keys are the sendMessage2 fields, which are the column names. A message without
	 * serverContext or msgMakeType keeps the table defaults.
	 */
	private static MessageRecord toRecord(JSONObject json) {
		MessageRecord record = new MessageRecord();
		record.setIMessageSendSeqno(json.optString("iMessageSendSeqno", ""));
		record.setServerContext(json.optString("serverContext", record.getServerContext()));
		record.setIMessageSeqno(json.optString("iMessageSeqno", ""));
		record.setServiceSeqno(json.optString("serviceSeqno", ""));
		record.setSmartPhoneMessage(json.optString("smartPhoneMessage", ""));
		record.setContentsType(json.optString("contentsType", ""));
		record.setUserName(json.optString("userName", ""));
		record.setTemplateNo(json.optString("templateNo", ""));
		record.setTemplateVersion(json.optString("templateVersion", ""));
		record.setEventDmUrl(json.optString("eventDmUrl", ""));
		record.setDatavalue1(json.optString("datavalue1", ""));
		record.setDatavalue2(json.optString("datavalue2", ""));
		record.setDatavalue3(json.optString("datavalue3", ""));
		record.setDatavalue4(json.optString("datavalue4", ""));
		record.setDatavalue5(json.optString("datavalue5", ""));
		record.setDatavalue6(json.optString("datavalue6", ""));
		record.setDatavalue7(json.optString("datavalue7", ""));
		record.setDatavalue8(json.optString("datavalue8", ""));
		record.setDatavalue9(json.optString("datavalue9", ""));
		record.setDatavalue10(json.optString("datavalue10", ""));
		record.setDatavalue11(json.optString("datavalue11", ""));
		record.setDatavalue12(json.optString("datavalue12", ""));
		record.setDatavalue13(json.optString("datavalue13", ""));
		record.setDatavalue14(json.optString("datavalue14", ""));
		record.setDatavalue15(json.optString("datavalue15", ""));
		record.setDatavalue16(json.optString("datavalue16", ""));
		record.setDatavalue17(json.optString("datavalue17", ""));
		record.setDatavalue18(json.optString("datavalue18", ""));
		record.setDatavalue19(json.optString("datavalue19", ""));
		record.setDatavalue20(json.optString("datavalue20", ""));
		record.setViewType(json.optString("viewType", ""));
		record.setAppTransactionDate(json.optString("appTransactionDate", ""));
		record.setLatitude(json.optString("latitude", ""));
		record.setLongitude(json.optString("longitude", ""));
		record.setColorType(json.optString("colorType", ""));
		record.setPhoneMainCategory(json.optString("phoneMainCategory", ""));
		record.setPhoneSubCategory(json.optString("phoneSubCategory", ""));
		record.setClientComSeqno(json.optString("clientComSeqno", ""));
		record.setMessageBody(json.optString("messageBody", ""));
		record.setListStatus(json.optString("listStatus", ""));
		record.setMemo(json.optString("memo", ""));
		record.setSubject(json.optString("subject", ""));
		record.setAppEtc1(json.optString("appEtc1", ""));
		record.setAppEtc2(json.optString("appEtc2", ""));
		record.setAppEtc3(json.optString("appEtc3", ""));
		record.setAppEtc4(json.optString("appEtc4", ""));
		record.setAppEtc5(json.optString("appEtc5", ""));
		record.setCallbackNo(json.optString("callbackNo", ""));
		record.setMmsImg1(json.optString("mmsImg1", ""));
		record.setMmsImg2(json.optString("mmsImg2", ""));
		record.setMmsImg3(json.optString("mmsImg3", ""));
		record.setBarType(json.optString("barType", ""));
		record.setBarValue(json.optString("barValue", ""));
		record.setBarImg(json.optString("barImg", ""));
		record.setValidStartDate(json.optString("validStartDate", ""));
		record.setValidEndDate(json.optString("validEndDate", ""));
		record.setMsgMakeType(json.optString("msgMakeType", record.getMsgMakeType()));
		return record;
	}

	private static String nz(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Fields the message never had become "" (the columns are not null); serverContext and
	 * msgMakeType keep the table defaults.
	 */
	private static MessageRecord toRecord(PushMessage message) {
		MessageRecord record = new MessageRecord();
		record.setIMessageSendSeqno(nz(message.iMessageSendSeqno));
		if (message.serverContext != null) {
			record.setServerContext(message.serverContext);
		}
		record.setIMessageSeqno(nz(message.iMessageSeqno));
		record.setServiceSeqno(nz(message.serviceSeqno));
		record.setSmartPhoneMessage(nz(message.smartPhoneMessage));
		record.setContentsType(nz(message.contentsType));
		record.setUserName(nz(message.userName));
		record.setTemplateNo(nz(message.templateNo));
		record.setTemplateVersion(nz(message.templateVersion));
		record.setEventDmUrl(nz(message.eventDmUrl));
		record.setDatavalue1(nz(message.dataValues[0]));
		record.setDatavalue2(nz(message.dataValues[1]));
		record.setDatavalue3(nz(message.dataValues[2]));
		record.setDatavalue4(nz(message.dataValues[3]));
		record.setDatavalue5(nz(message.dataValues[4]));
		record.setDatavalue6(nz(message.dataValues[5]));
		record.setDatavalue7(nz(message.dataValues[6]));
		record.setDatavalue8(nz(message.dataValues[7]));
		record.setDatavalue9(nz(message.dataValues[8]));
		record.setDatavalue10(nz(message.dataValues[9]));
		record.setDatavalue11(nz(message.dataValues[10]));
		record.setDatavalue12(nz(message.dataValues[11]));
		record.setDatavalue13(nz(message.dataValues[12]));
		record.setDatavalue14(nz(message.dataValues[13]));
		record.setDatavalue15(nz(message.dataValues[14]));
		record.setDatavalue16(nz(message.dataValues[15]));
		record.setDatavalue17(nz(message.dataValues[16]));
		record.setDatavalue18(nz(message.dataValues[17]));
		record.setDatavalue19(nz(message.dataValues[18]));
		record.setDatavalue20(nz(message.dataValues[19]));
		record.setViewType(nz(message.viewType));
		record.setAppTransactionDate(nz(message.appTransactionDate));
		record.setLatitude(nz(message.latitude));
		record.setLongitude(nz(message.longitude));
		record.setColorType(nz(message.colorType));
		record.setPhoneMainCategory(nz(message.phoneMainCategory));
		record.setPhoneSubCategory(nz(message.phoneSubCategory));
		record.setClientComSeqno(nz(message.clientComSeqno));
		record.setMessageBody(nz(message.messageBody));
		record.setListStatus(nz(message.listStatus));
		record.setMemo(nz(message.memo));
		record.setSubject(nz(message.subject));
		record.setAppEtc1(nz(message.appEtcs[0]));
		record.setAppEtc2(nz(message.appEtcs[1]));
		record.setAppEtc3(nz(message.appEtcs[2]));
		record.setAppEtc4(nz(message.appEtcs[3]));
		record.setAppEtc5(nz(message.appEtcs[4]));
		record.setCallbackNo(nz(message.callbackNo));
		record.setMmsImg1(nz(message.mmsImg1));
		record.setMmsImg2(nz(message.mmsImg2));
		record.setMmsImg3(nz(message.mmsImg3));
		record.setBarType(nz(message.barType));
		record.setBarValue(nz(message.barValue));
		record.setBarImg(nz(message.barImg));
		record.setValidStartDate(nz(message.validStartDate));
		record.setValidEndDate(nz(message.validEndDate));
		if (message.msgMakeType != null) {
			record.setMsgMakeType(message.msgMakeType);
		}
		return record;
	}

	/**
	 * Stores one message and records its download date as not yet sent (flag N), or as already
	 * known to the server (flag Y). Returns false when the row could not be written.
	 */
	private static boolean storeMessage(MessageDao dao, MessageRecord record, String downloadFlag) {
		if (record.getIMessageSendSeqno().equals("") || dao.saveMessage(record) < 0) {
			return false;
		}
		DownloadRecord download = new DownloadRecord();
		download.set(record.getIMessageSendSeqno(), record.getServerContext(), now(), downloadFlag);
		dao.saveDownload(download);
		return true;
	}

	private static void updateListStatus(Context context, String seqno, String serverContext, String status) {
		MessageRecord record = new MessageRecord();
		record.setListStatus(status);
		openDao(context).updateListStatus(seqno, serverKey(serverContext), record);
	}

	// region setup

	/**
	 * Creates the process-wide helper of the message tables.
	 */
	public static void initialize(Context context) {
		AlimeDbHelper.getInstance(context);
	}

	/**
	 * Opens the message database, which creates or upgrades the tables before the first query.
	 */
	public static void prepare(Context context) {
		database(context);
	}

	// endregion

	// region counts

	/**
	 * Messages of the category not yet counted off the main screen badge.
	 */
	public static int countNotBadged(Context context, String phoneMainCategory, String phoneSubCategory) {
		return count(context, "SELECT COUNT(*) FROM TB_ALIME_MESSAGE_TEXT WHERE phoneMainCategory = ? AND phoneSubCategory = ? AND badgeYn = ?",
				args(phoneMainCategory, phoneSubCategory, "N"));
	}

	/**
	 * Unread (listStatus N) messages of the category.
	 */
	public static int getMessageCount(Context context, String phoneMainCategory, String phoneSubCategory) {
		return count(context, "SELECT COUNT(*) FROM TB_ALIME_MESSAGE_TEXT WHERE phoneMainCategory = ? AND phoneSubCategory = ? AND listStatus = ?",
				args(phoneMainCategory, phoneSubCategory, "N"));
	}

	/**
	 * Tickets not valid yet on baseDate (yyyyMMdd): their validStartDate is later. A missing start
	 * date means valid from the start, as in the ticket list's "before" filter.
	 */
	public static int countMessagesStarted(Context context, String phoneMainCategory, String phoneSubCategory, String baseDate) {
		return count(context, "SELECT COUNT(*) FROM TB_ALIME_MESSAGE_TEXT WHERE phoneMainCategory = ? AND phoneSubCategory = ?"
				+ " AND IFNULL(validStartDate, '') != '' AND validStartDate > ?", args(phoneMainCategory, phoneSubCategory, baseDate));
	}

	/**
	 * Tickets valid on baseDate, both bounds included; a missing bound is open.
	 */
	public static int countActiveMessages(Context context, String phoneMainCategory, String phoneSubCategory, String baseDate) {
		return count(context, "SELECT COUNT(*) FROM TB_ALIME_MESSAGE_TEXT WHERE phoneMainCategory = ? AND phoneSubCategory = ?"
				+ " AND (IFNULL(validStartDate, '') = '' OR validStartDate <= ?) AND (IFNULL(validEndDate, '') = '' OR validEndDate >= ?)",
				args(phoneMainCategory, phoneSubCategory, baseDate, baseDate));
	}

	/**
	 * Tickets whose validEndDate lies before baseDate.
	 */
	public static int countExpiredMessages(Context context, String phoneMainCategory, String phoneSubCategory, String baseDate) {
		return count(context, "SELECT COUNT(*) FROM TB_ALIME_MESSAGE_TEXT WHERE phoneMainCategory = ? AND phoneSubCategory = ?"
				+ " AND IFNULL(validEndDate, '') != '' AND validEndDate < ?", args(phoneMainCategory, phoneSubCategory, baseDate));
	}

	/**
	 * "cnt": the brand's messages in the category, "BadgeCnt": the unread ones among them.
	 */
	public static ContentValues getBadgeSummary(Context context, String clientComSeqno, String phoneMainCategory, String phoneSubCategory) {
		List<String> args = args("N", phoneMainCategory, phoneSubCategory);
		String sql = "SELECT COUNT(*), IFNULL(SUM(CASE WHEN m.listStatus = ? THEN 1 ELSE 0 END), 0) FROM TB_ALIME_MESSAGE_TEXT m"
				+ " WHERE m.phoneMainCategory = ? AND m.phoneSubCategory = ?" + clientClause(clientComSeqno, args);

		ContentValues values = new ContentValues();
		values.put("cnt", "0");
		values.put("BadgeCnt", "0");
		Cursor c = database(context).rawQuery(sql, args.toArray(new String[args.size()]));
		if (c.moveToFirst()) {
			values.put("cnt", String.valueOf(c.getInt(0)));
			values.put("BadgeCnt", String.valueOf(c.getInt(1)));
		}
		c.close();
		return values;
	}

	// endregion

	// region brands

	/**
	 * The brand codes of the category's messages, the brand with the latest message first. Brands
	 * TB_BRAND lacks are listed once, as ETC_CLIENT.
	 */
	public static ArrayList<String> getClientIdsForCategory(Context context, String phoneMainCategory, String phoneSubCategory) {
		return strings(context, "SELECT " + LISTED_CLIENT + " AS clientId, MAX(m.appTransactionDate) AS lastDate FROM TB_ALIME_MESSAGE_TEXT m"
				+ " WHERE m.phoneMainCategory = ? AND m.phoneSubCategory = ? GROUP BY clientId ORDER BY lastDate DESC",
				args(ETC_CLIENT, phoneMainCategory, phoneSubCategory));
	}

	/**
	 * The brand codes of getClientIdsForCategory whose brand name or message text contains the
	 * keyword, in the same order.
	 */
	public static ArrayList<String> searchClientIds(Context context, String keyword, String phoneMainCategory, String phoneSubCategory) {
		String like = "%" + keyword + "%";
		return strings(context, "SELECT " + LISTED_CLIENT + " AS clientId, MAX(m.appTransactionDate) AS lastDate FROM TB_ALIME_MESSAGE_TEXT m"
				+ " WHERE m.phoneMainCategory = ? AND m.phoneSubCategory = ?"
				+ " AND (m.smartPhoneMessage LIKE ? OR EXISTS (SELECT 1 FROM TB_BRAND b WHERE b.clientComSeqno = m.clientComSeqno AND b.clientComName LIKE ?))"
				+ " GROUP BY clientId ORDER BY lastDate DESC",
				args(ETC_CLIENT, phoneMainCategory, phoneSubCategory, like, like));
	}

	/**
	 * The latest message of a listed brand code: appTransactionDate, clientComSeqno (the listed
	 * code), smartPhoneMessage, iMessageSendSeqno and brandName. Empty when the brand has no
	 * message in the category.
	 */
	public static ContentValues getLatestMessageSummary(Context context, String clientComSeqno, String phoneMainCategory, String phoneSubCategory) {
		List<String> args = args(phoneMainCategory, phoneSubCategory);
		String sql = "SELECT m.appTransactionDate, m.smartPhoneMessage, m.iMessageSendSeqno,"
				+ " (SELECT b.clientComName FROM TB_BRAND b WHERE b.clientComSeqno = m.clientComSeqno LIMIT 1) AS brandName"
				+ " FROM TB_ALIME_MESSAGE_TEXT m WHERE m.phoneMainCategory = ? AND m.phoneSubCategory = ?"
				+ clientClause(clientComSeqno, args) + NEWEST_FIRST + " LIMIT 1";

		ContentValues values = new ContentValues();
		Cursor c = database(context).rawQuery(sql, args.toArray(new String[args.size()]));
		if (c.moveToFirst()) {
			values.put("appTransactionDate", text(c, "appTransactionDate"));
			values.put("clientComSeqno", clientComSeqno);
			values.put("smartPhoneMessage", text(c, "smartPhoneMessage"));
			values.put("iMessageSendSeqno", text(c, "iMessageSendSeqno"));
			values.put("brandName", ETC_CLIENT.equals(clientComSeqno) ? context.getString(R.string.alime_ct_etc) : text(c, "brandName"));
		}
		c.close();
		return values;
	}

	/**
	 * The brand's name in TB_BRAND, or "" when the brand is unknown.
	 */
	public static String getBrandName(Context context, String clientComSeqno) {
		ArrayList<String> names = strings(context, "SELECT clientComName FROM TB_BRAND WHERE clientComSeqno = ? LIMIT 1", args(clientComSeqno));
		return names.isEmpty() ? "" : names.get(0);
	}

	/**
	 * The distinct non-empty callback numbers of the brand's messages.
	 */
	public static ArrayList<String> getCallbackNumbers(Context context, String clientComSeqno, String phoneMainCategory, String phoneSubCategory) {
		List<String> args = args(phoneMainCategory, phoneSubCategory);
		String sql = "SELECT DISTINCT m.callbackNo FROM TB_ALIME_MESSAGE_TEXT m WHERE m.phoneMainCategory = ? AND m.phoneSubCategory = ?"
				+ clientClause(clientComSeqno, args) + " AND m.callbackNo != ''";
		return strings(context, sql, args);
	}

	// endregion

	// region messages

	/**
	 * The listed brand code's messages in the category, newest first.
	 */
	public static ArrayList<PushMessage> getMessageListByClient(Context context, String clientComSeqno, String phoneMainCategory, String phoneSubCategory) {
		List<String> args = args(phoneMainCategory, phoneSubCategory);
		String where = " WHERE m.phoneMainCategory = ? AND m.phoneSubCategory = ?" + clientClause(clientComSeqno, args);
		return messages(context, where, args);
	}

	/**
	 * The category's messages, newest first.
	 */
	public static ArrayList<PushMessage> getMessageListByCategory(Context context, String phoneMainCategory, String phoneSubCategory) {
		return messages(context, " WHERE m.phoneMainCategory = ? AND m.phoneSubCategory = ?", args(phoneMainCategory, phoneSubCategory));
	}

	public static ArrayList<PushMessage> getMessages(Context context, String phoneMainCategory, String phoneSubCategory) {
		return getMessageListByCategory(context, phoneMainCategory, phoneSubCategory);
	}

	/**
	 * The stored message, or an empty PushMessage (every field null) when there is none.
	 */
	public static PushMessage getMessageDetail(Context context, String iMessageSendSeqno, String serverContext) {
		ArrayList<PushMessage> list = messages(context, " WHERE m.iMessageSendSeqno = ? AND m.serverContext = ?",
				args(nz(iMessageSendSeqno), serverKey(serverContext)));
		return list.isEmpty() ? new PushMessage() : list.get(0);
	}

	/**
	 * The message as the detail screens read its template fields (serviceSeqno, templateNo,
	 * templateVersion, images and data values): the whole row, as getMessageDetail.
	 */
	public static PushMessage getMessageTemplate(Context context, String iMessageSendSeqno, String serverContext) {
		return getMessageDetail(context, iMessageSendSeqno, serverContext);
	}

	/**
	 * The highest send seqno among the messages made on the phone (msgMakeType 002), "0" before the
	 * first one. The next local message takes this plus one.
	 */
	public static String getLastSpecialSeqno(Context context) {
		ArrayList<String> max = strings(context, "SELECT MAX(CAST(iMessageSendSeqno AS INTEGER)) FROM TB_ALIME_MESSAGE_TEXT WHERE msgMakeType = ?",
				args("002"));
		return (max.isEmpty() || max.get(0).equals("")) ? "0" : max.get(0);
	}

	// endregion

	// region storing

	/**
	 * Stores the downloaded messages (sendMessage2 rows, or one made on the phone), each with its
	 * download date to report. A message already stored is overwritten. Returns the number stored.
	 */
	public static synchronized int insertMessages(Context context, JSONArray messages) {
		int rowCount = 0;
		SQLiteDatabase db = database(context);
		MessageDao dao = openDao(context);
		db.beginTransaction();
		try {
			for (int i = 0; i < messages.length(); i++) {
				JSONObject json = messages.optJSONObject(i);
				if (json != null && storeMessage(dao, toRecord(json), "N")) {
					rowCount++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return rowCount;
	}

	/**
	 * Stores the message a push carried whole (a JSON object of the message columns). A bcp push
	 * was delivered through the BCP channel, so its download date is stored as already reported;
	 * any other push leaves it to the sync that PushMessageTask starts. False when the JSON is no
	 * message or the row could not be written, in which case no local push is raised.
	 */
	public static synchronized boolean updateMessageStatus(Context context, String json, boolean bcp) {
		if (json == null) {
			return false;
		}
		try {
			return storeMessage(openDao(context), toRecord(new JSONObject(json)), bcp ? "Y" : "N");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Stores messages read from the legacy receipt table, with the download and view dates they
	 * carry. Messages no longer new are counted off the badges, like AlimeDbHelper.setBadgeFlags
	 * does for upgraded rows. True only when every message was written.
	 */
	public static synchronized boolean saveMessages(Context context, ArrayList<PushMessage> messages) {
		boolean saved = true;
		SQLiteDatabase db = database(context);
		MessageDao dao = openDao(context);
		db.beginTransaction();
		try {
			for (PushMessage message : messages) {
				MessageRecord record = toRecord(message);
				if (dao.saveMessage(record) < 0) {
					saved = false;
					continue;
				}
				String seqno = record.getIMessageSendSeqno();
				String serverContext = record.getServerContext();

				if (!nz(message.updateAppDownloadDate).equals("")) {
					DownloadRecord download = new DownloadRecord();
					download.set(seqno, serverContext, message.updateAppDownloadDate, nz(message.updateAppDownloadDateType));
					saved &= dao.saveDownload(download) >= 0;
				}
				if (!nz(message.updateViewDate).equals("")) {
					ViewRecord view = new ViewRecord();
					view.set(seqno, serverContext, message.updateViewDate, nz(message.updateViewDateType));
					saved &= dao.saveView(view) >= 0;
				}
				if (!record.getListStatus().equals("N")) {
					dao.markBadge(seqno, serverContext);
				}
			}
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			e.printStackTrace();
			saved = false;
		} finally {
			db.endTransaction();
		}
		return saved;
	}

	/**
	 * Saves the memo of one message.
	 */
	public static void updateMessageValue(Context context, String memo, String iMessageSendSeqno, String serverContext) {
		MessageRecord record = new MessageRecord();
		record.setMemo(memo);
		openDao(context).updateMemo(iMessageSendSeqno, serverKey(serverContext), record);
	}

	/**
	 * Locks the message (listStatus L).
	 */
	public static void setLoadedStatus(Context context, String iMessageSendSeqno, String serverContext) {
		updateListStatus(context, iMessageSendSeqno, serverContext, "L");
	}

	/**
	 * Unlocks the message (listStatus O).
	 */
	public static void setOpenedStatus(Context context, String iMessageSendSeqno, String serverContext) {
		updateListStatus(context, iMessageSendSeqno, serverContext, "O");
	}

	/**
	 * Marks a new message opened (N becomes O; a locked one stays locked) and counts it off the
	 * badge.
	 */
	public static void markOpenedAndRemove(Context context, String iMessageSendSeqno, String serverContext) {
		ContentValues values = new ContentValues();
		values.put("listStatus", "O");
		database(context).update("TB_ALIME_MESSAGE_TEXT", values, "iMessageSendSeqno = ? AND serverContext = ? AND listStatus = ?",
				new String[] { iMessageSendSeqno, serverKey(serverContext), "N" });
		openDao(context).markBadge(iMessageSendSeqno, serverKey(serverContext));
	}

	/**
	 * Records now as the message's view date, to be reported (flag N), unless a view date is
	 * already stored. True when it was added, so the caller starts the sync.
	 */
	public static synchronized boolean addUnreadEntry(Context context, String iMessageSendSeqno, String serverContext) {
		String key = serverKey(serverContext);
		int views = count(context, "SELECT COUNT(*) FROM TB_ALIME_MESSAGE_VIEW_TEXT WHERE iMessageSendSeqno = ? AND serverContext = ?",
				args(iMessageSendSeqno, key));
		if (views > 0) {
			return false;
		}
		ViewRecord view = new ViewRecord();
		view.set(iMessageSendSeqno, key, now(), "N");
		return openDao(context).saveView(view) >= 0;
	}

	/**
	 * Deletes the message with its download and view rows.
	 */
	public static void removeMessageEntries(Context context, String iMessageSendSeqno, String serverContext) {
		String key = serverKey(serverContext);
		MessageDao dao = openDao(context);
		dao.deleteMessage(iMessageSendSeqno, key);
		dao.deleteDownload(iMessageSendSeqno, key);
		dao.deleteView(iMessageSendSeqno, key);
	}

	/**
	 * Counts every message of the sub category off the main screen badges, once its list has been
	 * shown. The messages themselves stay.
	 */
	public static void deleteMessage(Context context, String phoneSubCategory) {
		openDao(context).markBadgeBySubCategory(phoneSubCategory);
	}

	/**
	 * Deletes what failed template and image downloads left in their temp folders (the requests
	 * remove them only after a successful extraction).
	 */
	public static void deleteMessageFiles(Context context) {
		File files = context.getFilesDir();
		File[] tempFolders = { new File(files, "templateDownloadTemp"), new File(files, "templateDownloadTempImage") };
		for (File folder : tempFolders) {
			if (folder.exists()) {
				DeviceUtil.deleteRecursive(folder);
			}
		}
	}

	// endregion

	// region server sync

	/**
	 * The dates still to be reported, as the JSON array NewSyncAppDate takes:
	 * [{iMessageSendSeqno, serverContext, appDownDate, appViewDate}], a date "" when it has been
	 * reported already. Messages made on the phone (msgMakeType 002) are not on the server and are
	 * left out. "[]" when nothing is pending.
	 */
	public static String getPendingSyncJson(Context context) {
		JSONArray pending = new JSONArray();
		Cursor c = database(context).rawQuery("SELECT m.iMessageSendSeqno, m.serverContext,"
				+ " CASE WHEN d.updateAppDownloadDate_type = ? THEN d.updateAppDownloadDate ELSE '' END AS appDownDate,"
				+ " CASE WHEN v.updateViewDate_type = ? THEN v.updateViewDate ELSE '' END AS appViewDate"
				+ " FROM TB_ALIME_MESSAGE_TEXT m"
				+ " LEFT JOIN TB_ALIME_MESSAGE_DOWNLOAD_TEXT d ON d.iMessageSendSeqno = m.iMessageSendSeqno AND d.serverContext = m.serverContext"
				+ " LEFT JOIN TB_ALIME_MESSAGE_VIEW_TEXT v ON v.iMessageSendSeqno = m.iMessageSendSeqno AND v.serverContext = m.serverContext"
				+ " WHERE IFNULL(m.msgMakeType, '') != ? AND (d.updateAppDownloadDate_type = ? OR v.updateViewDate_type = ?)",
				new String[] { "N", "N", "002", "N", "N" });
		try {
			while (c.moveToNext()) {
				JSONObject item = new JSONObject();
				item.put("iMessageSendSeqno", text(c, "iMessageSendSeqno"));
				item.put("serverContext", text(c, "serverContext"));
				item.put("appDownDate", text(c, "appDownDate"));
				item.put("appViewDate", text(c, "appViewDate"));
				pending.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return pending.toString();
	}

	/**
	 * After a sync round: the download date is marked reported (Y) when the server took it, else
	 * left to report (N).
	 */
	public static void updateMessageFlag(Context context, String iMessageSendSeqno, String serverContext, boolean sent) {
		DownloadRecord download = new DownloadRecord();
		download.setFlag(sent ? "Y" : "N");
		openDao(context).updateDownloadType(iMessageSendSeqno, serverKey(serverContext), download);
	}

	/**
	 * As updateMessageFlag, for the view date.
	 */
	public static void setMessageTypeFlag(Context context, String iMessageSendSeqno, String serverContext, boolean sent) {
		ViewRecord view = new ViewRecord();
		view.setFlag(sent ? "Y" : "N");
		openDao(context).updateViewType(iMessageSendSeqno, serverKey(serverContext), view);
	}

	// endregion
}
