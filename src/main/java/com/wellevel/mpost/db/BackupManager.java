/*
 * Copies several kinds of app data out of the SQLite database into zip archives under
 * AppConstants.workDirPath, and loads them back in. Each backup method queries one table or
 * category and turns every row into a ContentValues of string columns. It writes that list to a
 * .data file in a per-kind staging folder, sometimes copies referenced image files there, zips the
 * listed files into a <Kind>Backup.zip and deletes the staged copies. Each restore method extracts
 * the matching zip into the same staging folder name, reads the .data lists back and upserts each
 * row: update by key, and insert when nothing changed. A restore only works if the zip, folder and
 * .data names it uses match the ones the backup wrote.
 */
package com.wellevel.mpost.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.wellevel.mpost.bill.model.AppConstants;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.ZipExtractor;
import com.wellevel.mpost.common.util.ZipUtil;
import com.wellevel.mpost.request.NetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupManager {
    /**
     * Used only to get the DatabaseOpenHelper singleton and to build ZipExtractor instances.
     */
    private final Context context;
    private final String rootDirectory = Environment.getRootDirectory().getAbsolutePath();
    /**
     * Staging folders, one per kind, each ending in '/' so a file name can be appended directly.
     * Each backup method creates its own folder, fills it, zips it and then tries to remove it.
     * The restore methods build the same '/XBackup/' paths as literals, so renaming a folder here
     * also means changing it there.
     */
    private final String billBackupDir = AppConstants.workDirPath + "/BillBackup/";
    private final String ticketBackupDir = AppConstants.workDirPath + "/TicketBackup/";
    private final String couponBackupDir = AppConstants.workDirPath + "/CouponBackup/";
    private final String membershipBackupDir = AppConstants.workDirPath + "/MembershipBackup/";
    private final String receiptBackupDir = AppConstants.workDirPath + "/ReceiptBackup/";
    private final String alimeBackupDir = AppConstants.workDirPath + "/AlimeBackup/";
    private final String greenBackupDir = AppConstants.workDirPath + "/GreenBackup/";
    private final String gasBackupDir =  AppConstants.workDirPath + "/GasBackup/";

    /**
     * Makes sure the work and temp directories exist before any backup writes into them.
     */
    public BackupManager(Context context) {
        this.context = context;

        // 폴더 생성
        File workDir = new File(AppConstants.workDirPath);
        // A failed mkdirs is only logged and no exception is thrown, so construction always
        // succeeds. Later file writes report their own failure through their return values.
        if (!workDir.exists()) {
            if (workDir.mkdirs()) {
                Logger.log("MPost : Backup", workDir+" dir create success!");
            } else {
                Logger.logErrorIfDebug("MPost : Backup", workDir+" dir create fail!");
            }
        }

        File tempDir = new File(AppConstants.tempDirPath);
        if (!tempDir.exists()) {
            if (tempDir.mkdirs()) {
                Logger.log("MPost : Backup", tempDir+" dir create success!");
            } else {
                Logger.logErrorIfDebug("MPost : Backup", tempDir+" dir create fail!");
            }
        }
    }

    /**
     * Puts "imp" into serverContext for any row that lacks that key, changing the given
     * ContentValues objects in place. The message-table restores update on iMessageSendSeqno AND
     * serverContext, so every row needs a value for the second selection argument. A row that
     * already has the key, even with another value, is left untouched.
     */
    private void putDefaultServerContext(List<ContentValues> serverDataList) {
        for (int i=0; i < serverDataList.size(); i++) {
            ContentValues data = serverDataList.get(i);
            if (!data.containsKey("serverContext")) {
                data.put("serverContext", "imp");
            }
        }
    }

    /** 청구서 백업 */
    public int backupBill() {
        // Counts the rows read. On success it is the return value, 0 means no matching rows, and
        // it is replaced by -1 when writing or zipping fails.
        int result = 0;
        // Collects the paths to zip as one '&'-separated string, to be split into an array once
        // the data file path is added.
        String BackupResult = "";

        //임시 폴더 생성
        File tempDir = new File(billBackupDir);
        // Only logged on failure; the method still goes on to query and write.
        if (!tempDir.exists()) {
            if (tempDir.mkdirs()) {
                Logger.log("MPost : Backup", tempDir+" dir create success!");
            } else {
                Logger.logErrorIfDebug("MPost : Backup", tempDir+" dir create fail!");
            }
        }

        List<ContentValues> list = new ArrayList<ContentValues>();
        // A writable handle is opened although this method only reads. It is closed on both the
        // empty path and the normal path.
        SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

        // Bill rows are the TB_CONTENTS rows with category code P01; coupons share the same table
        // under P06.
        String sql = "\n SELECT * " +
                "\n   FROM TB_CONTENTS" +
                "\n  WHERE PHONE_MAIN_CATEGORY_CODE = 'P01';";

        Cursor cursor = db.rawQuery(sql, null);
        int cnt = cursor.getCount();
        ContentValues values;
        // With no matching rows, nothing is written and no zip is created, so any BillBackup.zip
        // from an earlier run is left as it is.
        if (cnt == 0) {
            cursor.close();
            db.close();
            return 0;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ++result;

                values = new ContentValues();
                // Every column is read with getString, so the backup stores all values as text and
                // the restore writes them back as text. A null column stays null.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                }

                // CONTENTS_FILE_PATH holds a path relative to the app's files/contents folder, so
                // the full source path is built by prefixing that folder.
                String ContentsFile = "/data/data/com.wellevel.mpost/files/contents/"+values.getAsString("CONTENTS_FILE_PATH");
                // The string returned by ZipUtil.backupFile is taken as the copied file's path and
                // added to the zip list with a trailing '&'.
                BackupResult += ZipUtil.backupFile(ContentsFile, billBackupDir)+"&";

                list.add(values);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();

        // The data file is added last and without a trailing '&'. With two rows whose copies
        // return "x" and "y", BackupResult becomes "x&y&<dir>/Bill.data", and the split gives
        // three entries with no empty one.
        String billDataPath = billBackupDir + "Bill.data";
        BackupResult += billDataPath;
        Logger.log("MPost : Backup", "source = "+BackupResult);
        String files[] = BackupResult.split("&");


        // Writes the collected rows to Bill.data. The zip is only attempted if this write
        // succeeds, so an archive never lacks its data file.
        boolean isSuccess = NetUtil.writeContentValuesList(list, billDataPath);

        if (isSuccess) {
            // The archive sits directly in workDirPath, next to the staging folder, and
            // restoreBill reads it from there.
            boolean ZipResult = ZipUtil.zipFiles(files, AppConstants.workDirPath+"/BillBackup.zip");
            if(ZipResult){
                // 백업용 파일 삭제
                for (int i = 0; i < files.length; i++) {
                    new File(files[i]).delete();
                }
                new File(billBackupDir).delete();
            } else {
                // 압축에 문제가 발생하였으므로 에러 처리
                Logger.logErrorIfDebug("MPost : Backup", "Make Zip error!!");
                // The row count is dropped and -1 returned. The staged files stay on disk because
                // the delete loop is skipped.
                result = -1;
            }
        } else {
            // The zip step is skipped here, so no new archive is produced.
            Logger.logErrorIfDebug("MPost : Backup", "writeContentValuesList error!!");
            result = -1;
        }

        return result;
    }

    /** 전자영수증 백업 */
    public int backupReceipt() {
        int result = 0;

        //임시 폴더 생성
        File tempDir = new File(receiptBackupDir);
        if (!tempDir.exists()) {
            if (tempDir.mkdirs()) {
                Logger.log("MPost : Backup", tempDir+" dir create success!");
            } else {
                Logger.logErrorIfDebug("MPost : Backup", tempDir+" dir create fail!");
            }
        }

        List<ContentValues> list = new ArrayList<ContentValues>();
        SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

        // Receipts come from the separate receipt table, filtered to category P02. No files are
        // copied, so only the data file goes into the zip.
        String sql = "\n SELECT * " +
                "\n   FROM receipt" +
                "\n  WHERE phoneMainCategory = 'P02';";

        Cursor cursor = db.rawQuery(sql, null);
        int cnt = cursor.getCount();
        ContentValues values;
        if (cnt == 0) {
            cursor.close();
            db.close();
            return 0;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // result equals the number of receipt rows; it is used as the return value unless
                // a later step fails.
                ++result;

                values = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(values);

                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();

        String receiptListPath = receiptBackupDir + "Receipt_l.data";
        // This holds a single path with no '&', so the split below gives a one-element array. That
        // keeps the zip and delete steps the same as in the multi-file methods.
        String files = receiptListPath;

        Logger.log("MPost : Backup", "source = "+files);

        String source[] = files.split("&");

        // All receipt rows go into one Receipt_l.data file, the name restoreReceipt reads back.
        boolean isSuccess = NetUtil.writeContentValuesList(list, receiptListPath);

        if(isSuccess) {
            // ReceiptBackup.zip holds only Receipt_l.data.
            boolean ZipResult = ZipUtil.zipFiles(source, AppConstants.workDirPath+"/ReceiptBackup.zip");
            if(ZipResult){
                // 백업용 파일 삭제
                for (int i=0; i<source.length; i++) {
                    new File(source[i]).delete();
                }
                // The folder is removed last, once its only file has been deleted.
                new File(receiptBackupDir).delete();
            } else{
                // 압축에 문제가 발생하였으므로 에러 처리
                Logger.logErrorIfDebug("MPost : Backup", "Make Zip error!!");
                result = -1;
            }
        } else{
            Logger.logErrorIfDebug("MPost : Backup", "writeContentValuesList error!!");
            result = -1;
        }


        return result;
    }

    /** ALIME 알림 백업 */
    public int backupAlime() {
        int result = 0;

        //임시 폴더 생성
        File tempDir = new File(alimeBackupDir);
        if (!tempDir.exists()) {
            if (tempDir.mkdirs()) {
                Logger.log("MPost : Backup", tempDir+" dir create success!");
            } else {
                Logger.logErrorIfDebug("MPost : Backup", tempDir+" dir create fail!");
            }
        }

        List<ContentValues> list = new ArrayList<ContentValues>();
        // This method and the ticket, coupon, membership and gas backups only read, so they use a
        // readable handle.
        SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getReadableDatabase();


        // Main notification rows are the TB_ALIME_MESSAGE_TEXT rows with category P05. Tickets use
        // the same table under P04.
        String sql = "\n SELECT * " +
                "\n   FROM TB_ALIME_MESSAGE_TEXT" +
                "\n  WHERE phoneMainCategory = 'P05';";

        Cursor cursor = db.rawQuery(sql, null);
        int cnt = cursor.getCount();
        ContentValues values;
        // With no main rows, the method returns 0 before the download and view tables are queried,
        // so their rows are not backed up on their own.
        if (cnt == 0) {
            cursor.close();
            return 0;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Only main rows are counted. The download and view rows written below do not
                // change the returned number.
                ++result;

                values = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(values);

                cursor.moveToNext();
            }
        }
        cursor.close();


        String alimeList = alimeBackupDir + "Alime_main.data";
        // files collects the three data file paths, each followed by '&'.
        String files = alimeList + "&";
        boolean isSuccess1 = NetUtil.writeContentValuesList(list, alimeList);
        // The list is cleared so it can hold the next query's rows; the rows already written are
        // in the file.
        list.clear();


        // b.* keeps only the download table's columns, limited to rows whose iMessageSendSeqno and
        // serverContext match a P05 main row. Restore uses the same pair as the update key.
        sql = "\n SELECT b.* " +
                "\n   FROM TB_ALIME_MESSAGE_TEXT a " +
                "\n   , TB_ALIME_MESSAGE_DOWNLOAD_TEXT b " +
                "\n  WHERE a.phoneMainCategory = 'P05' "+
                "\n    AND a.iMessageSendSeqno = b.iMessageSendSeqno "+
                "\n    AND a.serverContext = b.serverContext";
        cursor = db.rawQuery(sql, null);
        cnt = cursor.getCount();
        // With no download rows the list stays empty but is still written, so Alime_download.data
        // always exists for the zip.
        if (cnt > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                values = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(values);

                cursor.moveToNext();
            }
        }

        cursor.close();

        String alimeDown = alimeBackupDir + "Alime_download.data";
        files += alimeDown + "&";
        // Each write result is kept separately and checked together before zipping.
        boolean isSuccess2 = NetUtil.writeContentValuesList(list, alimeDown);
        list.clear();

        // The view rows are selected with the same join rule as the download rows, but against
        // TB_ALIME_MESSAGE_VIEW_TEXT.
        sql = "\n SELECT b.* " +
                "\n   FROM TB_ALIME_MESSAGE_TEXT a " +
                "\n   , TB_ALIME_MESSAGE_VIEW_TEXT b " +
                "\n  WHERE a.phoneMainCategory = 'P05' "+
                "\n    AND a.iMessageSendSeqno = b.iMessageSendSeqno "+
                "\n    AND a.serverContext = b.serverContext";
        cursor = db.rawQuery(sql, null);
        cnt = cursor.getCount();
        if (cnt > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                values = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(values);

                cursor.moveToNext();
            }
        }

        cursor.close();

        String alimeConfirm = alimeBackupDir + "Alime_view.data";
        // files2 ends with '&'. String.split drops trailing empty strings, so source gets exactly
        // three paths.
        String files2 = files + alimeConfirm + "&";
        boolean isSuccess3 = NetUtil.writeContentValuesList(list, alimeConfirm);
        list.clear();

        db.close();

        String source[];


        // All three writes must succeed before zipping. The single & evaluates every operand,
        // which matches && here because all three values are already computed.
        boolean isSuccess = isSuccess1 & isSuccess2 & isSuccess3;
        source = files2.split("&");

        if(isSuccess) {
            // AlimeBackup.zip holds the main, download and view data files and nothing else.
            boolean ZipResult = ZipUtil.zipFiles(source, AppConstants.workDirPath+"/AlimeBackup.zip");
            if(ZipResult){
                // 백업용 파일 삭제
                for (int i=0; i<source.length; i++) {
                    new File(source[i]).delete();
                }
                new File(alimeBackupDir).delete();
            } else{
                // 압축에 문제가 발생하였으므로 에러 처리
                Logger.logErrorIfDebug("MPost : Backup", "Make Zip error!!");
                result = -1;
            }
        } else{
            Logger.logErrorIfDebug("MPost : Backup", "writeContentValuesList error!!");
            // Any failed write makes the result -1 and skips the zip, even if the other two files
            // were written.
            result = -1;
        }



        return result;
    }

    /** 티켓 백업 */
    public int backupTicket() {
        // files collects the ticket data file paths, '&'-separated like the other backups.
        int result = 0;
        String files = "";

        //임시 폴더 생성
        File tempDir = new File(ticketBackupDir);
        if (!tempDir.exists()) {
            if (tempDir.mkdirs()) {
                Logger.log("MPost : Backup", tempDir+" dir create success!");
            } else {
                Logger.logErrorIfDebug("MPost : Backup", tempDir+" dir create fail!");
            }
        }

        List<ContentValues> list = new ArrayList<ContentValues>();
        SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getReadableDatabase();

        // Tickets are TB_ALIME_MESSAGE_TEXT rows with category P04. Apart from the filter and the
        // file names, this mirrors backupAlime.
        String sql = "\n SELECT * " +
                "\n   FROM TB_ALIME_MESSAGE_TEXT" +
                "\n  WHERE phoneMainCategory = 'P04';";

        Cursor cursor = db.rawQuery(sql, null);
        int cnt = cursor.getCount();
        ContentValues values;
        // With no P04 main rows the method returns 0, and no download or view rows are backed up.
        if (cnt == 0) {
            cursor.close();
            return 0;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Counts only the ticket main rows.
                ++result;

                values = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(values);

                cursor.moveToNext();
            }
        }
        cursor.close();


        String ticketList = ticketBackupDir + "Ticket_main.data";
        files = ticketList + "&";
        boolean isSuccess1 = NetUtil.writeContentValuesList(list, ticketList);
        list.clear();

        // Download rows linked to P04 main rows by iMessageSendSeqno and serverContext.
        sql = "\n SELECT b.* " +
                "\n   FROM TB_ALIME_MESSAGE_TEXT a " +
                "\n   , TB_ALIME_MESSAGE_DOWNLOAD_TEXT b " +
                "\n  WHERE a.phoneMainCategory = 'P04' "+
                "\n    AND a.iMessageSendSeqno = b.iMessageSendSeqno "+
                "\n    AND a.serverContext = b.serverContext";
        cursor = db.rawQuery(sql, null);
        cnt = cursor.getCount();
        if (cnt > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                values = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(values);

                cursor.moveToNext();
            }
        }

        cursor.close();

        // Written even when empty, so all three names listed in files exist.
        String ticketDown = ticketBackupDir + "Ticket_download.data";
        files += ticketDown + "&";
        boolean isSuccess2 = NetUtil.writeContentValuesList(list, ticketDown);
        list.clear();

        // View rows linked to P04 main rows by the same two columns.
        sql = "\n SELECT b.* " +
                "\n   FROM TB_ALIME_MESSAGE_TEXT a " +
                "\n   , TB_ALIME_MESSAGE_VIEW_TEXT b " +
                "\n  WHERE a.phoneMainCategory = 'P04' "+
                "\n    AND a.iMessageSendSeqno = b.iMessageSendSeqno "+
                "\n    AND a.serverContext = b.serverContext";
        cursor = db.rawQuery(sql, null);
        cnt = cursor.getCount();
        if (cnt > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                values = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(values);

                cursor.moveToNext();
            }
        }

        cursor.close();

        String ticketConfirm = ticketBackupDir + "Ticket_view.data";
        files += ticketConfirm + "&";
        boolean isSuccess3 = NetUtil.writeContentValuesList(list, ticketConfirm);
        list.clear();

        db.close();

        String files2[];


        // Short-circuit && gives the same result as the & in backupAlime, since the three writes
        // have already run.
        boolean isSuccess = isSuccess1 && isSuccess2 && isSuccess3;
        // The trailing '&' leaves no empty element after the split, so files2 has exactly three
        // paths.
        files2 = files.split("&");

        if(isSuccess) {
            // TicketBackup.zip holds the three ticket data files.
            boolean ZipResult = ZipUtil.zipFiles(files2, AppConstants.workDirPath+"/TicketBackup.zip");
            if(ZipResult){
                // 백업용 파일 삭제
                for (int i=0; i<files2.length; i++) {
                    new File(files2[i]).delete();
                }
                new File(ticketBackupDir).delete();
            } else{
                // 압축에 문제가 발생하였으므로 에러 처리
                Logger.logErrorIfDebug("MPost : Backup", "Make Zip error!!");
                result = -1;
            }
        } else{
            Logger.logErrorIfDebug("MPost : Backup", "writeContentValuesList error!!");
            result = -1;
        }

        return result;
    }

    /** 쿠폰 데이터를 백업한다. */
    public int backupCoupon() {
        int result = 0;
        // Collects copied image paths plus the data file path, '&'-separated.
        String BackupResult = "";
        //임시 폴더 생성
        File tempDir = new File(couponBackupDir);
        if (!tempDir.exists()) {
            if (tempDir.mkdirs()) {
                Logger.log("MPost : Backup", tempDir+" dir create success!");
            } else {
                Logger.logErrorIfDebug("MPost : Backup", tempDir+" dir create fail!");
            }
        }

        List<ContentValues> list = new ArrayList<ContentValues>();
        SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getReadableDatabase();

        // Coupons are TB_CONTENTS rows with category P06, the same table as bills.
        String sql = "\n SELECT * " +
                "\n   FROM TB_CONTENTS" +
                "\n  WHERE PHONE_MAIN_CATEGORY_CODE = 'P06';";

        Cursor cursor = db.rawQuery(sql, null);
        int cnt = cursor.getCount();
        ContentValues values;
        // No coupon rows means return 0 with no zip written.
        if (cnt == 0) {
            cursor.close();
            return 0;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ++result;

                values = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                }

                // Unlike bills, IMAGE_PATH is passed as stored, with no folder prefix. The path
                // returned by the copy goes into the zip list.
                BackupResult += ZipUtil.backupFile(values.getAsString("IMAGE_PATH"), couponBackupDir)+"&";

                list.add(values);

                cursor.moveToNext();
            }
        }

        cursor.close();
        db.close();

        // The data file is appended without '&' so the split leaves no empty entry.
        String couponDataPath = couponBackupDir + "Coupon.data";
        BackupResult += couponDataPath;
        Logger.log("MPost : Backup", "source = "+BackupResult);
        String files[] = BackupResult.split("&");


        // Write coupon rows first; zip only on success.
        boolean isSuccess = NetUtil.writeContentValuesList(list, couponDataPath);

        if(isSuccess) {
            // CouponBackup.zip holds the copied images and Coupon.data.
            boolean ZipResult = ZipUtil.zipFiles(files, AppConstants.workDirPath+"/CouponBackup.zip");
            if(ZipResult){
                // 백업용 파일 삭제
                for (int i=0; i<files.length; i++) {
                    new File(files[i]).delete();
                }
                // Removes the staging folder once its listed files are deleted.
                new File(couponBackupDir).delete();
            } else{
                // 압축에 문제가 발생하였으므로 에러 처리
                Logger.logErrorIfDebug("MPost : Backup", "Make Zip error!!");
                result = -1;
            }
        } else{
            Logger.logErrorIfDebug("MPost : Backup", "writeContentValuesList error!!");
            result = -1;
        }

        return result;

    }

    /**
     * Backs up every row of TB_MEMBERSHIP_CONTENTS with no category filter, plus each row's card
     * image. It returns the row count, 0 when the table is empty, or -1 on failure.
     */
    public int backupMembership() {
        int result = 0;
        String BackupResult = "";

        //임시 폴더 생성
        File tempDir = new File(membershipBackupDir);
        if (!tempDir.exists()) {
            if (tempDir.mkdirs()) {
                Logger.log("MPost : Backup", tempDir+" dir create success!");
            } else {
                Logger.logErrorIfDebug("MPost : Backup", tempDir+" dir create fail!");
            }
        }

        List<ContentValues> list = new ArrayList<ContentValues>();
        SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getReadableDatabase();

        String sql = "\n SELECT * " +
                "\n   FROM TB_MEMBERSHIP_CONTENTS ;";
        Cursor cursor = db.rawQuery(sql, null);
        int cnt = cursor.getCount();
        ContentValues values;
        // An empty table means return 0 and no zip.
        if (cnt == 0) {
            cursor.close();
            return 0;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ++result;

                values = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                }
                // MEMBERSHIP_CARD_IMG is used as a full path and copied into the membership
                // staging folder. The returned path is added to the zip list.
                String hha =ZipUtil.backupFile(values.getAsString("MEMBERSHIP_CARD_IMG"), membershipBackupDir);
                Log.v("hoho","aa"+hha);
                BackupResult =BackupResult + hha + "&";

                list.add(values);

                cursor.moveToNext();
            }
        }

        cursor.close();
        db.close();

        // The data file path goes last, without a trailing '&'.
        String membershipPath = membershipBackupDir + "Membership.data";
        BackupResult += membershipPath;
        Logger.log("MPost : Backup", "source = "+BackupResult);
        String files[] = BackupResult.split("&");


        // The zip is only built if the rows were written.
        boolean isSuccess = NetUtil.writeContentValuesList(list, membershipPath);

        if(isSuccess) {
            // MembershipBackup.zip holds the copied card images and Membership.data.
            boolean ZipResult = ZipUtil.zipFiles(files, AppConstants.workDirPath+"/MembershipBackup.zip");
            if(ZipResult){
                // 백업용 파일 삭제
                for (int i=0; i<files.length; i++) {
                    new File(files[i]).delete();
                }
                new File(membershipBackupDir).delete();
            } else{
                // 압축에 문제가 발생하였으므로 에러 처리
                Logger.logErrorIfDebug("MPost : Backup", "Make Zip error!!");
                result = -1;
            }
        } else{
            Logger.logErrorIfDebug("MPost : Backup", "writeContentValuesList error!!");
            result = -1;
        }



        return result;
    }

    /**
     * Does nothing and always returns 0. No folder, file or zip is touched.
     */
    public int backupGreen() {
        int result = 0;

        return result;
    }

    /**
     * Backs up every TB_GAS row into Gas.data with no files copied. It returns the row count, 0
     * for an empty table, or -1 on failure.
     */
    public int backupGas() {
        int result = 0;

        //임시 폴더 생성
        File tempDir = new File(gasBackupDir);
        if (!tempDir.exists()) {
            if (tempDir.mkdirs()) {
                Logger.log("MPost : Backup", tempDir+" dir create success!");
            } else {
                Logger.logErrorIfDebug("MPost : Backup", tempDir+" dir create fail!");
            }
        }


        List<ContentValues> list = new ArrayList<ContentValues>();
        SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getReadableDatabase();

        // No WHERE clause, so the whole TB_GAS table is included.
        String sql = "\n SELECT * " +
                "\n   FROM TB_GAS;";
        Cursor cursor = db.rawQuery(sql, null);
        int cnt = cursor.getCount();
        ContentValues values;
        if (cnt == 0) {
            cursor.close();
            return 0;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ++result;

                values = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(values);

                cursor.moveToNext();
            }
        }
        cursor.close();


        String gasList = gasBackupDir + "Gas.data";
        // A single path; the later split gives a one-element array.
        String files =  gasList;
        // Gas.data is the name restoreGas reads back.
        boolean isSuccess = NetUtil.writeContentValuesList(list, gasList);
        list.clear();
        String source[];


        source = files.split("&");

        if(isSuccess) {
            // GasBackup.zip holds only Gas.data.
            boolean ZipResult = ZipUtil.zipFiles(source, AppConstants.workDirPath + "/GasBackup.zip");
            if (ZipResult) {
                // 백업용 파일 삭제
                for (int i = 0; i < source.length; i++) {
                    new File(source[i]).delete();
                }
                new File(gasBackupDir).delete();
            } else {
                // 압축에 문제가 발생하였으므로 에러 처리
                Logger.logErrorIfDebug("MPost : Backup", "Make Zip error!!");
                result = -1;
            }
        } else{
            Logger.logErrorIfDebug("MPost : Backup", "writeContentValuesList error!!");
            result = -1;
        }



        return result;


    }

    /**
     * Extracts BillBackup.zip, upserts each saved row into TB_CONTENTS, and copies each row's file
     * back under files/contents. It returns the number of rows read from Bill.data, or 0 when
     * there are none.
     */
    public int restoreBill() {
        // 압축 풀기
        ZipExtractor zipExtractor = new ZipExtractor(context);
        // Extracts into the same folder backupBill stages into. The extraction result is not
        // checked; the read below decides whether anything is restored.
        zipExtractor.extract(AppConstants.workDirPath+"/BillBackup.zip", AppConstants.workDirPath+"/BillBackup/");

        int result = 0;
        List<ContentValues> list = NetUtil.readContentValuesList(AppConstants.workDirPath+"/BillBackup/Bill.data");
        // With no rows, return 0 before the database is opened.
        if (list.size() < 1) {
            Logger.logErrorIfDebug("MPost : Backup", "restoreBill Restore file not found!!");
            return 0;
        }

        // This counts rows read, not rows stored: rows whose insert fails are still counted.
        result = list.size();
        SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

        long changedCount;
        for (ContentValues item : list) {
            // Upsert: first update the row with the same CONTENTS_SEQNO, and insert only when no
            // row changed. Running a restore twice therefore updates rather than duplicates rows.
            changedCount = db.update("TB_CONTENTS", item, "CONTENTS_SEQNO = ?", new String[] {item.getAsString("CONTENTS_SEQNO")});
            if (changedCount == 0) {
                if (db.insert("TB_CONTENTS", null, item) < 0) {
                    Logger.logErrorIfDebug("MPost : Backup", "INSERT ERROR bill data="+item.toString());
                } else {
                    Logger.log("MPost : Backup", "INSERT bill data="+item.toString());
                }
            } else {
                Logger.log("MPost : Backup", "UPDATE bill data="+item.toString());
            }

            // Every restored row needs a non-null CONTENTS_FILE_PATH, since split is called on it.
            // The file name is the last '/' segment; for "bill/a/doc.pdf" it is "doc.pdf".
            String imagePath = item.getAsString("CONTENTS_FILE_PATH");
            String [] imageArr = imagePath.split("/");
            String imageFileName = imageArr[imageArr.length-1];

            // The backup copies files into the staging folder under their bare names, so that is
            // where the extracted copy is looked for.
            String source = AppConstants.workDirPath+"/BillBackup/"+imageFileName;
            // The destination folder is files/contents plus the stored path with the file name
            // removed, so "bill/a/doc.pdf" gives ".../files/contents/bill/a/". replace removes
            // every occurrence of the name, not only the last one.
            String destination = "/data/data/com.wellevel.mpost/files/contents/"+imagePath.replace(imageFileName, "");

            File sourceFile = new File(source);
            // A missing extracted file only skips the copy. The row has already been upserted and
            // is still counted.
            if (!sourceFile.exists()) {
                Logger.logErrorIfDebug("MPost : Backup", "bill Imagefile not found ="+sourceFile.toString());
                continue;
            }

            // backupFile is reused here to copy from the staging folder back into the app folder.
            ZipUtil.backupFile(source, destination);
        }

        db.close();

        return result;
    }

    /**
     * Extracts ReceiptBackup.zip and upserts its rows into the receipt table, keyed by
     * iMessageSendSeqno. It returns the number of rows read.
     */
    public int restoreReceipt() {
        // 압축 풀기
        ZipExtractor zipExtractor = new ZipExtractor(context);
        zipExtractor.extract(AppConstants.workDirPath+"/ReceiptBackup.zip", AppConstants.workDirPath+"/ReceiptBackup/");

        int result = 0;

        // Same file name that backupReceipt writes.
        List<ContentValues> list = NetUtil.readContentValuesList(AppConstants.workDirPath+"/ReceiptBackup/Receipt_l.data");
        if (list.size() < 1) {
            Logger.logErrorIfDebug("MPost : Backup", "restoreReceipt Restore file not found!!");
            return 0;
        }
        result = result + list.size();

        SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

        long changedCount;
        for(ContentValues item : list) {
            // An update changing zero rows means the row is new, so it is inserted.
            changedCount = db.update("receipt", item, "iMessageSendSeqno = ?", new String[]{item.getAsString("iMessageSendSeqno")});

            if (changedCount == 0) {
                if (db.insert("receipt", null, item)<0) {
                    Logger.logErrorIfDebug("MPost : Backup", "INSERT ERROR receipt list data="+item.toString());
                    // Skips only the success log; the row is still counted in result.
                    continue;
                }
                Logger.log("MPost : Backup", "INSERT receipt list data="+item.toString());
            } else {
                Logger.log("MPost : Backup", "UPDATE receipt list data="+item.toString());
            }
        }

        db.close();

        return result;
    }

    /**
     * Extracts AlimeBackup.zip and upserts up to four lists: receipt rows from Alime_l.data and
     * the main, download and view message rows. It returns the number of receipt rows plus main
     * rows read.
     */
    public int restoreAlime() {
        // 압축 풀기
        ZipExtractor zipExtractor = new ZipExtractor(context);
        zipExtractor.extract(AppConstants.workDirPath + "/AlimeBackup.zip", AppConstants.workDirPath+"/AlimeBackup/");

        int result = 0;

        // Rows from Alime_l.data go to the receipt table. backupAlime writes only the main,
        // download and view files.
        List<ContentValues> toInsertListAlime = NetUtil.readContentValuesList(AppConstants.workDirPath+"/AlimeBackup/Alime_l.data");
        result = result + toInsertListAlime.size();

        List<ContentValues> toInsertListMain = NetUtil.readContentValuesList(AppConstants.workDirPath+"/AlimeBackup/Alime_main.data");
        // The main, download and view lists get a default serverContext, because their updates
        // below key on it.
        putDefaultServerContext(toInsertListMain);
        result = result + toInsertListMain.size();

        List<ContentValues> toInsertListDownload = NetUtil.readContentValuesList(AppConstants.workDirPath+"/AlimeBackup/Alime_download.data");
        putDefaultServerContext(toInsertListDownload);

        List<ContentValues> toInsertListView = NetUtil.readContentValuesList(AppConstants.workDirPath+"/AlimeBackup/Alime_view.data");
        putDefaultServerContext(toInsertListView);

        // When the receipt and main lists are both empty, this returns 0 before opening the
        // database, so download and view rows are not applied on their own.
        if (result == 0) {
            return 0;
        }


        SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

        long changedCount;
        // insert receipt ALIME
        for(ContentValues item : toInsertListAlime) {
            // Receipt rows key only on iMessageSendSeqno. The insert result is not checked, so a
            // failed insert goes unlogged.
            changedCount = db.update("receipt", item, "iMessageSendSeqno = ?", new String[]{item.getAsString("iMessageSendSeqno")});
            if (changedCount == 0) {
                db.insert("receipt", null, item);
            }
        }

        // insert main ALIME
        for (ContentValues item : toInsertListMain) {
            // The message tables key on the pair iMessageSendSeqno and serverContext, matching the
            // join used during backup.
            changedCount = db.update("TB_ALIME_MESSAGE_TEXT", item, "iMessageSendSeqno=? AND serverContext=?", new String[]{item.getAsString("iMessageSendSeqno"), item.getAsString("serverContext")});
            if (changedCount == 0) {
                db.insert("TB_ALIME_MESSAGE_TEXT", null, item);
            }
        }

        // insert download ALIME
        for (ContentValues item : toInsertListDownload) {
            // Download rows are upserted by the same pair; a failed insert is not reported.
            changedCount = db.update("TB_ALIME_MESSAGE_DOWNLOAD_TEXT", item, "iMessageSendSeqno=? AND serverContext=?", new String[]{item.getAsString("iMessageSendSeqno"), item.getAsString("serverContext")});
            if (changedCount == 0) {
                db.insert("TB_ALIME_MESSAGE_DOWNLOAD_TEXT", null, item);
            }
        }

        // insert view ALIME
        for (ContentValues item : toInsertListView) {
            // View rows follow the same upsert pattern.
            changedCount = db.update("TB_ALIME_MESSAGE_VIEW_TEXT", item, "iMessageSendSeqno=? AND serverContext=?", new String[]{item.getAsString("iMessageSendSeqno"), item.getAsString("serverContext")});
            if (changedCount == 0) {
                db.insert("TB_ALIME_MESSAGE_VIEW_TEXT", null, item);
            }
        }

        db.close();

        return result;
    }

    /**
     * Same as restoreAlime without the receipt list: extracts TicketBackup.zip and upserts the
     * main, download and view rows into the shared message tables. It returns the number of main
     * rows read.
     */
    public int restoreTicket() {
        // 압축 풀기
        ZipExtractor zipExtractor = new ZipExtractor(context);
        zipExtractor.extract(AppConstants.workDirPath + "/TicketBackup.zip", AppConstants.workDirPath+"/TicketBackup/");

        int result = 0;

        List<ContentValues> toInsertListMain = NetUtil.readContentValuesList(AppConstants.workDirPath+"/TicketBackup/Ticket_main.data");
        // A default serverContext is filled in so the composite update key has both values.
        putDefaultServerContext(toInsertListMain);
        result = result + toInsertListMain.size();

        List<ContentValues> toInsertListDownload = NetUtil.readContentValuesList(AppConstants.workDirPath+"/TicketBackup/Ticket_download.data");
        putDefaultServerContext(toInsertListDownload);

        List<ContentValues> toInsertListView = NetUtil.readContentValuesList(AppConstants.workDirPath+"/TicketBackup/Ticket_view.data");
        putDefaultServerContext(toInsertListView);

        // Only the main list decides whether anything is restored. Download or view rows with no
        // main rows are ignored.
        if (result == 0) {
            return 0;
        }


        SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

        long changedCount;
        // insert main ALIME
        for (ContentValues item : toInsertListMain) {
            // Tickets share TB_ALIME_MESSAGE_TEXT with notifications, so this upsert can update a
            // row that came from restoreAlime if both the seqno and serverContext match.
            changedCount = db.update("TB_ALIME_MESSAGE_TEXT", item, "iMessageSendSeqno=? AND serverContext=?", new String[]{item.getAsString("iMessageSendSeqno"), item.getAsString("serverContext")});
            if (changedCount == 0) {
                db.insert("TB_ALIME_MESSAGE_TEXT", null, item);
            }
        }

        // insert download ALIME
        for (ContentValues item : toInsertListDownload) {
            changedCount = db.update("TB_ALIME_MESSAGE_DOWNLOAD_TEXT", item, "iMessageSendSeqno=? AND serverContext=?", new String[]{item.getAsString("iMessageSendSeqno"), item.getAsString("serverContext")});
            if (changedCount == 0) {
                db.insert("TB_ALIME_MESSAGE_DOWNLOAD_TEXT", null, item);
            }
        }

        // View rows use the same composite-key upsert.
        for (ContentValues item : toInsertListView) {
            changedCount = db.update("TB_ALIME_MESSAGE_VIEW_TEXT", item, "iMessageSendSeqno=? AND serverContext=?", new String[]{item.getAsString("iMessageSendSeqno"), item.getAsString("serverContext")});
            if (changedCount == 0) {
                db.insert("TB_ALIME_MESSAGE_VIEW_TEXT", null, item);
            }
        }

        db.close();

        return result;
    }

    /**
     * Extracts CouponBackup.zip, upserts rows into TB_CONTENTS by CONTENTS_SEQNO, and copies each
     * coupon image back to the folder of its stored IMAGE_PATH. It returns the number of rows
     * read.
     */
    public int restoreCoupon() {
        // 압축 풀기
        ZipExtractor zipExtractor = new ZipExtractor(context);
        zipExtractor.extract(AppConstants.workDirPath+"/CouponBackup.zip", AppConstants.workDirPath+"/CouponBackup/");

        int result = 0;
        List<ContentValues> list = NetUtil.readContentValuesList(AppConstants.workDirPath+"/CouponBackup/Coupon.data");
        Log.e("RESTORE SIZE", list.size()+"");
        if (list.size() < 1) {
            Logger.logErrorIfDebug("MPost : Backup", "restoreCoupon Restore file not found!!");
            return 0;
        }

        result = list.size();
        SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

        long changedCount;
        for (ContentValues item : list) {
            // Same upsert as restoreBill; bill and coupon rows share the CONTENTS_SEQNO key space
            // in TB_CONTENTS.
            changedCount = db.update("TB_CONTENTS", item, "CONTENTS_SEQNO = ?", new String[] {item.getAsString("CONTENTS_SEQNO")});
            if (changedCount == 0) {
                if (db.insert("TB_CONTENTS", null, item) < 0) {
                    Logger.logErrorIfDebug("MPost : Backup", "INSERT ERROR coupon data="+item.toString());
                } else {
                    Logger.log("MPost : Backup", "INSERT coupon data="+item.toString());
                }
            } else {
                Logger.log("MPost : Backup", "UPDATE coupon data="+item.toString());
            }

            // A non-null IMAGE_PATH is required here. For "/x/y/c.png" the name is "c.png".
            String imagePath = item.getAsString("IMAGE_PATH");
            String [] imageArr = imagePath.split("/");
            String imageFileName = imageArr[imageArr.length-1];

            String source = AppConstants.workDirPath+"/CouponBackup/"+imageFileName;
            // Unlike bills, IMAGE_PATH is an absolute path, so the destination is that path with
            // the name removed: "/x/y/c.png" gives "/x/y/".
            String destination = imagePath.replace(imageFileName, "");

            File sourceFile = new File(source);
            // Without the extracted image, only the copy is skipped; the row stays restored and
            // counted.
            if (!sourceFile.exists()) {
                Logger.logErrorIfDebug("MPost : Backup", "coupon Imagefile not found ="+sourceFile.toString());
                continue;
            }

            ZipUtil.backupFile(source, destination);
        }

        db.close();

        return result;
    }

    /**
     * Extracts MembershipBackup.zip, upserts rows into TB_MEMBERSHIP_CONTENTS by _id, and copies
     * each card image back beside its stored MEMBERSHIP_CARD_IMG path. It returns the number of
     * rows read.
     */
    public int restoreMembership() {
        // 압축 풀기
        ZipExtractor zipExtractor = new ZipExtractor(context);
        zipExtractor.extract(AppConstants.workDirPath+"/MembershipBackup.zip", AppConstants.workDirPath+"/MembershipBackup/");

        int result = 0;
        List<ContentValues> list = NetUtil.readContentValuesList(AppConstants.workDirPath+"/MembershipBackup/Membership.data");
        if (list.size() < 1) {
            Logger.logErrorIfDebug("MPost : Backup", "restoreMembership Restore file not found!!");
            return 0;
        }

        result = list.size();
        SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

        long changedCount;
        for (ContentValues item : list) {
            // Keys on _id. Because backup stores it as text from getString, the selection compares
            // against that string value.
            changedCount = db.update("TB_MEMBERSHIP_CONTENTS", item, "_id = ?", new String[] {item.getAsString("_id")});
            if (changedCount == 0) {
                if (db.insert("TB_MEMBERSHIP_CONTENTS", null, item) < 0) {
                    Logger.logErrorIfDebug("MPost : Backup", "INSERT ERROR member data="+item.toString());
                } else {
                    Logger.log("MPost : Backup", "INSERT member data="+item.toString());
                }
            } else {
                Logger.log("MPost : Backup", "UPDATE member data="+item.toString());
            }

            // MEMBERSHIP_CARD_IMG must be non-null. The file name is its last '/' segment, as in
            // the coupon restore.
            String imagePath = item.getAsString("MEMBERSHIP_CARD_IMG");
            String [] imageArr = imagePath.split("/");
            String imageFileName = imageArr[imageArr.length-1];

            String source = AppConstants.workDirPath+"/MembershipBackup/" + imageFileName;
            // The stored path with the file name removed gives the folder to copy the image into.
            String destination = imagePath.replace(imageFileName, "");

            File sourceFile = new File(source);
            if (!sourceFile.exists()) {
                Logger.logErrorIfDebug("MPost : Backup", "coupon Imagefile not found ="+sourceFile.toString());
                continue;
            }

            ZipUtil.backupFile(source, destination);
        }

        db.close();

        return result;
    }

    /**
     * Does nothing and always returns 0, mirroring backupGreen.
     */
    public int restoreGreen() {
        int result = 0;

        return result;
    }

    /**
     * Extracts GasBackup.zip and upserts every Gas.data row into TB_GAS, keyed by clientUserNo. It
     * returns the number of rows read, or 0 when there are none.
     */
    public int restoreGas() {

        // 압축 풀기
        ZipExtractor zipExtractor = new ZipExtractor(context);
        zipExtractor.extract(AppConstants.workDirPath+"/GasBackup.zip", AppConstants.workDirPath+"/GasBackup/");

        int result = 0;
        List<ContentValues> list = NetUtil.readContentValuesList(AppConstants.workDirPath+"/GasBackup/Gas.data");
        // With no rows, return 0 without opening the database.
        if (list.size() < 1) {
            Logger.logErrorIfDebug("MPost : Backup", "restoreGreen Restore file not found!!");
            return 0;
        }

        result = list.size();

        SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
        long changedCount;
        for(ContentValues item : list) {
            // clientUserNo is the match key, so rows sharing a clientUserNo update the same
            // existing row.
            changedCount = db.update("TB_GAS", item, "clientUserNo = ?", new String[]{item.getAsString("clientUserNo")});

            if (changedCount == 0) {
                if (db.insert("TB_GAS", null, item)<0) {
                    Logger.logErrorIfDebug("MPost : Backup", "INSERT ERROR gas data="+item.toString());
                    // A failed insert skips only the success log; result already includes the row.
                    continue;
                }
                Logger.log("MPost : Backup", "INSERT gas data="+item.toString());
            } else {
                Logger.log("MPost : Backup", "UPDATE gas data="+item.toString());
            }
        }

        db.close();


        return result;
    }
}
