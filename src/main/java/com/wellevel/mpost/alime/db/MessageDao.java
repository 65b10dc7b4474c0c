/*
 * Reads and writes the alime message, download and view tables through one SQLiteDatabase taken
 * from AlimeDbHelper. open must run before any other method, because each query method
 * dereferences db, which is null until then and again after close. All three tables are keyed by
 * the pair iMessageSendSeqno and serverContext. The save methods upsert: they try an update on
 * that key and insert only when no row matched.
 */
package com.wellevel.mpost.alime.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MessageDao {

    /**
     * Set by open and cleared by close. While it is null, every method except open and close
     * throws NullPointerException.
     */
    private SQLiteDatabase db = null;

    /**
     * Kept so that each open can ask AlimeDbHelper for a database.
     */
    private final Context context;

    public MessageDao(Context context) {
        this.context = context;
    }


    /**
     * Returns 1 when an existing row was updated; otherwise it returns the row id from insert,
     * which SQLiteDatabase reports as -1 on failure.
     */
    public long saveDownload(DownloadRecord dl) {

        ContentValues values = new ContentValues();

        values.put("iMessageSendSeqno", dl.getSeqno());
        values.put("serverContext", dl.getType());
        values.put("updateAppDownloadDate", dl.getValue());        // att download date
        values.put("updateAppDownloadDate_type", dl.getFlag());        // type N/Y


        /* update or insert */
        String whereClause = "iMessageSendSeqno=?"
                + " AND " + "serverContext=?";


        // The key comes from dl itself, so saving a record twice with the same seqno and type
        // updates one row instead of adding a second.
        int count = db.update("TB_ALIME_MESSAGE_DOWNLOAD_TEXT", values, whereClause, new String[]{"" + dl.getSeqno(), dl.getType()});
        if (count > 0)
            return 1;
        return db.insert("TB_ALIME_MESSAGE_DOWNLOAD_TEXT", null, values);

    }

    /**
     * Copies every MessageRecord property into a column of TB_ALIME_MESSAGE_TEXT and upserts on
     * iMessageSendSeqno and serverContext, returning 1 on update or the insert row id. badgeYn is
     * not written, so an update leaves a mark set by markBadge in place.
     */
    public long saveMessage(MessageRecord record) {

        ContentValues values = new ContentValues();

        values.put("iMessageSeqno", record.getIMessageSeqno());
        values.put("serviceSeqno", record.getServiceSeqno());
        values.put("smartPhoneMessage", record.getSmartPhoneMessage());
        values.put("contentsType", record.getContentsType());
        values.put("userName", record.getUserName());
        values.put("templateNo", record.getTemplateNo());
        values.put("templateVersion", record.getTemplateVersion());
        values.put("eventDmUrl", record.getEventDmUrl());
        values.put("datavalue1", record.getDatavalue1());
        values.put("datavalue2", record.getDatavalue2());
        values.put("datavalue3", record.getDatavalue3());
        values.put("datavalue4", record.getDatavalue4());
        values.put("datavalue5", record.getDatavalue5());
        values.put("datavalue6", record.getDatavalue6());
        values.put("datavalue7", record.getDatavalue7());
        values.put("datavalue8", record.getDatavalue8());
        values.put("datavalue9", record.getDatavalue9());
        values.put("datavalue10", record.getDatavalue10());
        values.put("datavalue11", record.getDatavalue11());
        values.put("datavalue12", record.getDatavalue12());
        values.put("datavalue13", record.getDatavalue13());
        values.put("datavalue14", record.getDatavalue14());
        values.put("datavalue15", record.getDatavalue15());
        values.put("datavalue16", record.getDatavalue16());
        values.put("datavalue17", record.getDatavalue17());
        values.put("datavalue18", record.getDatavalue18());
        values.put("datavalue19", record.getDatavalue19());
        values.put("datavalue20", record.getDatavalue20());
        values.put("mmsImg1", record.getMmsImg1());
        values.put("mmsImg2", record.getMmsImg2());
        values.put("mmsImg3", record.getMmsImg3());
        values.put("barType", record.getBarType());
        values.put("barValue", record.getBarValue());
        values.put("barImg", record.getBarImg());
        values.put("viewType", record.getViewType());
        values.put("appTransactionDate", record.getAppTransactionDate());
        values.put("latitude", record.getLatitude());
        values.put("longitude", record.getLongitude());
        values.put("colorType", record.getColorType());
        values.put("phoneMainCategory", record.getPhoneMainCategory());
        values.put("phoneSubCategory", record.getPhoneSubCategory());
        values.put("clientComSeqno", record.getClientComSeqno());
        values.put("iMessageSendSeqno", record.getIMessageSendSeqno());
        values.put("messageBody", record.getMessageBody());
        values.put("listStatus", record.getListStatus());
        values.put("memo", record.getMemo());
        values.put("subject", record.getSubject());
        values.put("appEtc1", record.getAppEtc1());
        values.put("appEtc2", record.getAppEtc2());
        values.put("appEtc3", record.getAppEtc3());
        values.put("appEtc4", record.getAppEtc4());
        values.put("appEtc5", record.getAppEtc5());
        values.put("validStartDate", record.getValidStartDate());
        values.put("validEndDate", record.getValidEndDate());
        values.put("callbackNo", record.getCallbackNo());
        values.put("serverContext", record.getServerContext());
        values.put("msgMakeType", record.getMsgMakeType());

        /* update or insert */
        String whereClause = "iMessageSendSeqno=?"
                + " AND " + "serverContext=?";


        // The update touches every copied column, so a field that is null in record overwrites the
        // stored value with null.
        int count = db.update("TB_ALIME_MESSAGE_TEXT", values, whereClause, new String[]{"" + record.getIMessageSendSeqno(), record.getServerContext()});
        if (count > 0)
            return 1;

        return db.insert("TB_ALIME_MESSAGE_TEXT", null, values);

    }

    /**
     * Same upsert as saveDownload, but against TB_ALIME_MESSAGE_VIEW_TEXT, with value and flag
     * stored as updateViewDate and updateViewDate_type.
     */
    public long saveView(ViewRecord vw) {

        ContentValues values = new ContentValues();

        values.put("iMessageSendSeqno", vw.getSeqno());
        values.put("serverContext", vw.getType());
        values.put("updateViewDate", vw.getValue());        // att view date
        values.put("updateViewDate_type", vw.getFlag());        // type N/Y

        /* update or insert */
        String whereClause = "iMessageSendSeqno=?"
                + " AND " + "serverContext=?";

        int count = db.update("TB_ALIME_MESSAGE_VIEW_TEXT", values, whereClause, new String[]{"" + vw.getSeqno(), vw.getType()});
        if (count > 0)
            return 1;
        return db.insert("TB_ALIME_MESSAGE_VIEW_TEXT", null, values);

    }

    /**
     * The null check makes a second close a no-op, and resetting db lets open be called again
     * later.
     */
    public void close() {

        if (db != null) {
            db.close();
            db = null;
        }

    }


    public void open(boolean writable) {

        // writable picks getWritableDatabase; otherwise getReadableDatabase is used. The save,
        // update, delete and mark methods all write, so they need open(true).
        db = writable ? AlimeDbHelper.getInstance(context).getWritableDatabase()
                : AlimeDbHelper.getInstance(context).getReadableDatabase();

    }

    /**
     * Sets badgeYn to "Y" on every message whose phoneSubCategory matches, and returns true if at
     * least one row changed.
     */
    public boolean markBadgeBySubCategory(String subCategory) {
        ContentValues values = new ContentValues();
        values.put("badgeYn", "Y");
        return (db.update("TB_ALIME_MESSAGE_TEXT", values, "phoneSubCategory=?", new String[]{subCategory}) > 0);
    }

    /**
     * Removes the row from the message table only. Download and view rows with the same key remain
     * until deleteDownload or deleteView runs.
     */
    public boolean deleteMessage(String seqno, String type) {
        return (db.delete("TB_ALIME_MESSAGE_TEXT", "iMessageSendSeqno=? AND serverContext=?", new String[]{seqno, type}) > 0);
    }

    /**
     * Only the flag of dl is written, and the row is chosen by seqno and type. For example,
     * updateDownloadType("42", "imp", dl) changes row 42/imp whatever dl.getSeqno() holds.
     */
    public boolean updateDownloadType(String seqno, String type, DownloadRecord dl) {
        ContentValues values = new ContentValues();
        values.put("updateAppDownloadDate_type", dl.getFlag());
        return (db.update("TB_ALIME_MESSAGE_DOWNLOAD_TEXT", values, "iMessageSendSeqno=? AND serverContext=?", new String[]{seqno, type}) > 0);
    }

    /**
     * Writes only record.getMemo() to the row chosen by seqno and type; the other fields of record
     * are ignored.
     */
    public boolean updateMemo(String seqno, String type, MessageRecord record) {
        ContentValues values = new ContentValues();
        values.put("memo", record.getMemo());
        return (db.update("TB_ALIME_MESSAGE_TEXT", values, "iMessageSendSeqno=? AND serverContext=?", new String[]{seqno, type}) > 0);
    }


    /**
     * Writes only vw.getFlag() to updateViewDate_type on the row chosen by the arguments, leaving
     * updateViewDate unchanged.
     */
    public boolean updateViewType(String seqno, String type, ViewRecord vw) {
        ContentValues values = new ContentValues();
        values.put("updateViewDate_type", vw.getFlag());
        return (db.update("TB_ALIME_MESSAGE_VIEW_TEXT", values, "iMessageSendSeqno=? AND serverContext=?", new String[]{seqno, type}) > 0);
    }

    /**
     * Runs sql as given with no bind arguments. The returned Cursor belongs to the caller and must
     * be closed before close is called on this object.
     */
    public Cursor rawQuery(String sql) {
        return db.rawQuery(sql, null);
    }

    public boolean deleteDownload(String seqno, String type) {
        return (db.delete("TB_ALIME_MESSAGE_DOWNLOAD_TEXT", "iMessageSendSeqno=? AND serverContext=?", new String[]{seqno, type}) > 0);
    }

    /**
     * Like updateMemo, but copies only the listStatus of record.
     */
    public boolean updateListStatus(String seqno, String type, MessageRecord record) {
        ContentValues values = new ContentValues();
        values.put("listStatus", record.getListStatus());
        return (db.update("TB_ALIME_MESSAGE_TEXT", values, "iMessageSendSeqno=? AND serverContext=?", new String[]{seqno, type}) > 0);
    }

    public boolean deleteView(String seqno, String type) {
        return (db.delete("TB_ALIME_MESSAGE_VIEW_TEXT", "iMessageSendSeqno=? AND serverContext=?", new String[]{seqno, type}) > 0);
    }

    /**
     * Flags a single message, chosen by seqno and type, rather than a whole sub-category as
     * markBadgeBySubCategory does.
     */
    public boolean markBadge(String seqno, String type) {
        ContentValues values = new ContentValues();
        values.put("badgeYn", "Y");
        return (db.update("TB_ALIME_MESSAGE_TEXT", values, "iMessageSendSeqno=? AND serverContext=?", new String[]{seqno, type}) > 0);
    }

}
