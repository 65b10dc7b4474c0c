/*
 * Lets the user back up the app's data to an encrypted archive on external storage, restore from
 * that archive, or delete it. onClick checks login and the storage permission, asks for
 * confirmation, sets the static operationType and starts BackupTask. BackupTask's runTask calls
 * BackupManager on a background thread, then finishTask calls showBackupResult or
 * showRestoreResult on the UI thread. Static counts and successKind carry results between those
 * steps. The backup file name encodes a 12-digit minute stamp and three counts, which onCreate and
 * onRequestPermissionsResult parse back to show date, item count and size.
 */
package com.wellevel.mpost.view.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.common.util.ZipExtractor;
import com.wellevel.mpost.common.util.ZipUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.db.BackupManager;
import com.wellevel.mpost.db.BadgeCounter;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.ReceiptMessageSync;
import com.wellevel.mpost.db.SQLQueryManager;
import com.wellevel.mpost.bill.model.AppConstants;
import com.wellevel.mpost.request.NetUtil;
import com.wellevel.mpost.view.login.MainLoginActivity;
import com.wellevel.mpost.view.widget.LoadingDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SetBackupActivity extends Activity implements View.OnClickListener {

    String logTag = "MPost : SetBackupActivity";
    private final int requestSave = 0;      // 저장 권한
    private final int requestRestore = 1;   // 복원 권한
    /**
     * The three request codes travel through requestStoragePermission to
     * onRequestPermissionsResult. There requestSave and requestRestore reopen the matching confirm
     * dialog, while requestResume matches neither branch and only refreshes the file display.
     */
    private final int requestResume = 2;    // onResume 추가 설명(재확인) 후 권한 요청
    // 저장 권한 추가 설명(재확인) 후 권한 요청 취소 여부 저장
    // 이후 추가 설명(재확인) 후 권한 요청 여부 결정에 사용됨
    private boolean permissionCancelled = false;

    private LoadingDialog progressDialog;
    /**
     * Must be set before runBackgroundTask, because runTask, onCancelled and finishTask all read
     * it to choose between the backup and restore branches.
     */
    static int operationType; // 1:백업, 2:복원
    /**
     * Result code shared between the background task and the dialogs. onPreExecute resets it to 0.
     * A backup sets it to 1 once all eight backup calls return, any exception or cancellation sets
     * it to -1, and a restore stores the sum of the eight restore results.
     */
    static int successKind;
    static String backupDateText;

    /**
     * Filled by the BackupManager backup calls in runTask. A value of -1 in any of these makes
     * showBackupResult report failure.
     */
    static int ticketCount;
    static int couponCount;
    static int billCount;
    static int receiptCount;
    static int alimeCount;
    static int membershipCount;
    static int greenCount;
    /**
     * Sum of the eight counts. Only billCount, receiptCount and the remainder are written into the
     * file name, and onCreate rebuilds the total from those three.
     */
    static int totalCount;
    static int extraCount;
    static int gasCount;

    TextView dateView;
    TextView infoView;
    Button recoverButton;
    Button deleteButton;
    String labelDate, labelCount, unitLabel, labelSize;
    /**
     * True from onPreExecute until finishTask or onCancelled ends, so onKeyDown ignores the back
     * key while work is in progress.
     */
    boolean running = false;

    Crypto crypto;
    /**
     * backupTempDir, contentsDir and backupRootDir are set in onCreate to workDirPath, tempDirPath
     * and setDirPath, and the click handlers need them to be set.
     */
    File backupTempDir;
    File contentsDir;
    File backupRootDir;
    File mergedFile;
    File backupFile;
    File restoreFile;
    SimpleDateFormat dateFormat;
    Date lastBackupTime;
    long fileLength;
    long fileSizeKb;
    String fileSizeText;

    // 백업 파일명 생성
    private String buildBackupFileName(int[] counts) {
        // The 12-digit stamp is what the allbackup_[0-9]{12} filters match. For example, counts
        // {3, 5, 12} give allbackup_<stamp>_3_5_12.zip.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmm", Locale.KOREA);
        String timestamp = fmt.format(new Date());
        return String.format(Locale.getDefault(),
                "allbackup_%s_%d_%d_%d.zip", timestamp, counts[0], counts[1], counts[2]);
    }

    // 저장 / 복원 권한 요청
    private void requestStoragePermission(final int requestCode) {
        // Explains the need first; the system request is made only when the user confirms. The
        // answer arrives in onRequestPermissionsResult carrying the same requestCode.
        final DialogHelper d = new DialogHelper(this);

        d.setContentText(R.string.permission_storage_backup_restore);
        d.setConfirmButton("", new ResultCallback() {

            @Override
            public void onResult(String result) {
                ActivityCompat.requestPermissions(SetBackupActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        });

        d.show();
    }

    // 최종 백업 날짜 ( yyyy.MM.dd HH:mm )
    private void formatBackupDate(String timestamp) {

        // Cleared first so that a stamp that fails to parse leaves an empty date rather than a
        // stale one; the exception is swallowed below.
        backupDateText = "";
        try {
            // 최종 백업 날짜 생성
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", java.util.Locale.KOREA);
            // Expects the 12-digit second segment of a backup file name, as split out in onCreate.
            Date date = dateFormat.parse(timestamp);
            backupDateText = new SimpleDateFormat("yyyy.MM.dd HH:mm", java.util.Locale.KOREA).format(date);
        } catch (Exception e) {
        }
    }

    // SDCard Check 후 백업 실행 (SDCard가 없으면 안내 Dialog 표시)
    private void checkStorageAndBackup() {

        // The previous encrypted backup in setDirPath is removed only in showBackupResult, once
        // the new backup file has been written. Wiping workDirPath clears old .zip files, which
        // keeps a stale allmerge.zip out of the merge list in showBackupResult.
        deleteRecursively(backupTempDir);
        deleteRecursively(contentsDir);


        // Backup needs external storage mounted; otherwise only an information dialog is shown and
        // no task starts.
        boolean b = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!b) {
            final DialogHelper d = new DialogHelper(this);
            d.setContentText(R.string.str_backup_sdcard_check);
            d.setConfirmButton("", new ResultCallback() {

                @Override
                public void onResult(String result) {
                }
            });
            d.show();

            return;
        } else if (b) {
            // Marks the task as a backup before it starts, since the background thread reads this
            // static.
            operationType = 1;
            runBackgroundTask();
        }
    }


    // 컨텐츠 중복 정리
    private void removeDuplicateContents() {

        // Runs on the background thread after both backup and restore. For each row the query
        // returns, it deletes the stored file under the app's contents folder and removes that
        // file's parent folder once it is empty. It then deletes the matching rows.
        SQLiteDatabase db = DatabaseOpenHelper.getInstance(this).getWritableDatabase();
        Cursor c = db.rawQuery(SQLQueryManager.getDuplicateFileByClientQuery("3000000002"), null);

        Logger.log(logTag + " - checkDuplicateContents", " =======> " + c.getColumnCount());
        while (c.moveToNext()) {
            String contentsFilePath = c.getString(c.getColumnIndex("CONTENTS_FILE_PATH"));
            Logger.log(logTag + " - checkDuplicateContents", " =======> CONTENTS_FILE_PATH : /data/data/com.wellevel.mpost/files/contents/" + contentsFilePath);

            File f = new File("/data/data/com.wellevel.mpost/files/contents/" + contentsFilePath);
            // The parent folder is the path up to the last '/'. A path without '/' makes
            // lastIndexOf return -1 and substring throw, and runTask's catch turns that into
            // successKind -1.
            File dir = new File("/data/data/com.wellevel.mpost/files/contents/" + contentsFilePath.substring(0,
                    contentsFilePath.lastIndexOf("/")));

            SystemUtil.deleteRecursively(f);

            // isDirectory is checked first, so listFiles is not called on a missing folder.
            if (dir.isDirectory() && dir.listFiles().length < 1) {
                dir.delete();
            }
            Logger.log(logTag + "checkDuplicateContents : ", " =======> dir : " + dir.getPath());

        }
        c.close();

        // The rows are deleted only after the loop, because the cursor needed them to find the
        // files.
        db.execSQL(SQLQueryManager.deleteDuplicateByGroupQuery("3000000002"));

        db.close();
    }

    protected void setClickListeners() {
        // Each of these buttons dispatches to onClick by id; the back button gets its own listener
        // in onCreate.
        int[] btnIds = { R.id.btnBakBackup, R.id.btnBakRecover, R.id.btnBakDelete, R.id.btnBakHelp };

        for (int idx = 0; idx < btnIds.length; idx++) {
            findViewById(btnIds[idx]).setOnClickListener(this);
        }
    }

    // 재귀적 삭제
    public boolean deleteRecursively(File fileOrDirectory) {

        // listFiles returns null for a plain file or an unreadable folder, in which case only the
        // final delete of the path itself runs.
        File[] fileList = fileOrDirectory.listFiles();
        if (fileList != null && fileList.length > 0) {
            // files List가 null이거나 비어 있으면 실행 안함
            for (int i = 0, n = fileList.length; i < n; i++) {
                if (fileList[i].isFile()) {
                    fileList[i].delete();
                } else {
                    deleteRecursively(fileList[i]);
                }
            }
        }

        // A folder can be deleted only once it is empty, which is why its children are removed
        // first.
        fileOrDirectory.delete();

        // Returns true whenever the path is gone afterwards, including when it never existed. A
        // second call on an already deleted path therefore reports true, which the delete button
        // relies on.
        return (!fileOrDirectory.exists());
    }

    protected void decryptAndPrepareRestore() {
        // Its eight restore methods run after the archive is extracted below, and their results
        // are summed into successKind.
        BackupManager manager = new BackupManager(this);

        File backupDir = new File(AppConstants.setDirPath);

        // The backup's name is read from the folder, as onCreate does: rebuilt from the current
        // minute, it would match only a backup made in that same minute. Decryption runs only
        // when the file exists.
        String[] names = backupDir.list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename.matches("allbackup_[0-9]{12}(_[0-9]{1,}){3}.zip$");
            }
        });
        // Takes the first name the folder lists. Because a successful backup deletes every other
        // entry in setDirPath, normally only one matches. The fallback name rarely exists, so in
        // that case decryption is skipped.
        backupFile = new File(backupDir, names != null && names.length > 0 ? names[0] : buildBackupFileName(new int[]{
                billCount, receiptCount, totalCount - billCount - receiptCount
        }));


        File decryptedDir = new File(AppConstants.setDirPath);
        // The decrypted archive is written next to the encrypted backup and removed again after
        // extraction.
        restoreFile = new File(decryptedDir, "allrestore.zip");

        if (!decryptedDir.exists()) {
            if (decryptedDir.mkdirs()) {
                Logger.log(logTag, decryptedDir + " 생성");
            } else {
                Logger.logErrorIfDebug(logTag, decryptedDir + " 생성실패");
            }
        }

        boolean bDecryp = false;
        if (backupFile.exists()) {
            crypto = Crypto.getInstance(this);

            // Decrypts using the key returned by NetUtil.loadPublicKey. The boolean result decides
            // whether anything is restored.
            bDecryp = crypto.decryptByKey(backupFile.getAbsolutePath(), restoreFile.getAbsolutePath(), NetUtil.loadPublicKey(this));

            if (bDecryp) {
                Logger.log(logTag, "복호화성공");
            } else {
                Logger.log(logTag, "복호화실패");
            }
        }
        // A missing file or a failed decryption leaves successKind at 0, which showRestoreResult
        // reports with the no-data message.
        if (!bDecryp) {
            successKind = 0;
            return;
        }

        String unPackPath = AppConstants.tempDirPath;
        ZipExtractor zipExtractor = new ZipExtractor(this);
        // Extraction and the restore calls run only after decryption succeeded.
        zipExtractor.extract(AppConstants.setDirPath + "/allrestore.zip", unPackPath);
        // Deleting the decrypted copy leaves only the encrypted backup in setDirPath.
        restoreFile.delete();

        int result1 = manager.restoreTicket();
        int result2 = manager.restoreCoupon();
        int result3 = manager.restoreBill();
        int result4 = manager.restoreReceipt();
        int result5 = manager.restoreAlime();
        int result6 = manager.restoreMembership();
        int result7 = manager.restoreGreen();
        int result8 = manager.restoreGas();
        // runTask runs its database updates, and showRestoreResult shows success with this number,
        // only when the sum is above 0.
        successKind = result1 + result2 + result3 + result4 + result5 + result6 + result7 + result8;
    }

    public void runBackgroundTask() {
        // onPreExecute runs on the UI thread, runTask in the background, and finishTask back on
        // the UI thread.
        new BackupTask().execute(new Void[0]);
    }

    public void showBackupResult() {
        // 저장 결과 팝업
        DialogHelper d;
        // Any -1, from an exception or from a single backup call, leads straight to the failure
        // dialog.
        if (successKind == -1 || ticketCount == -1 || couponCount == -1 || billCount == -1
                || receiptCount == -1 || alimeCount == -1 || membershipCount == -1 || greenCount == -1
                || gasCount == -1) {
            Log.d("jdoe", "result : success_kind=" + successKind + " tiketCnt=" + ticketCount + " couponCnt=" + couponCount + " billCnt"
                    + billCount + " receiptCnt=" + receiptCount + " alimeCnt=" + alimeCount + " membershipCnt=" + membershipCount
                    + " greenCnt=" + greenCount + " gasCnt=" + gasCount);
            // 백업 실패시
            d = new DialogHelper(this);
            d.setContentText(R.string.str_backup_fail_backup);
            d.setConfirmButton("", new ResultCallback() {

                @Override
                public void onResult(String result) {
                }
            });
            d.show();
        } else if (successKind == 1 && ticketCount != -1 && couponCount != -1 && billCount != -1 && receiptCount != -1
                && alimeCount != -1 && membershipCount != -1 && greenCount != -1 && gasCount != -1) {
            // 백업 성공시
            // 압축해 주는 부분
            totalCount = ticketCount + couponCount + billCount + receiptCount + alimeCount + membershipCount + greenCount + gasCount;

            // Collects every file in workDirPath whose name ends in zip and merges them into one
            // archive in the same folder.
            File mzDir = new File(AppConstants.workDirPath);
            File[] fileList = mzDir.listFiles(
                    new FilenameFilter() {

                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.matches(".+zip$");
                        }
                    });

            mergedFile = new File(AppConstants.workDirPath, "allmerge.zip");

            String files[] = new String[fileList.length];

            for (int idx = 0, n = fileList.length; idx < n; idx++) {
                Logger.log(logTag, fileList[idx].getAbsolutePath());
                files[idx] = fileList[idx].getAbsolutePath();
            }

            // zipFiles receives absolute paths and writes the merged archive to allmerge.zip.
            ZipUtil.zipFiles(files, mergedFile.getAbsolutePath());
            File setdir = new File(AppConstants.setDirPath);
            // For example, with totalCount 20, billCount 3 and receiptCount 5 the name ends
            // _3_5_12.zip, and onCreate later reads it back as 3 + 5 + 12 = 20.
            backupFile = new File(setdir, buildBackupFileName(new int[]{
                    billCount, receiptCount, totalCount - billCount - receiptCount
            }));

            if (!setdir.exists()) {
                setdir.mkdirs();
            }

            // If the merge produced nothing, no encryption happens, and the failure dialog is
            // shown.
            if (mergedFile.exists()) {
                crypto = Crypto.getInstance(this);
                // Encrypts the merged archive into setDirPath using the key from
                // NetUtil.loadPublicKey.
                crypto.encryptByKey(mergedFile.getAbsolutePath(), backupFile.getAbsolutePath(), NetUtil.loadPublicKey(this));
            }
            // Also covers an encryption that produced no file. The earlier backups in setDirPath
            // are still in place here, because they are deleted only below.
            if (!mergedFile.exists() || !backupFile.exists()) {
                d = new DialogHelper(this);
                d.setContentText(R.string.str_backup_fail_backup);
                d.setConfirmButton("", new ResultCallback() {

                    @Override
                    public void onResult(String result) {
                    }
                });
                d.show();
                return;
            }
            // Deletes every entry in setDirPath except the new backup, so the names[0] lookups in
            // onCreate and in decryptAndPrepareRestore find this file.
            File[] oldFiles = setdir.listFiles();
            if (oldFiles != null) {
                for (File old : oldFiles) {
                    if (!old.equals(backupFile)) {
                        deleteRecursively(old);
                    }
                }
            }
            fileLength = backupFile.length();
            // Integer division truncates; for example, 1536 bytes shows as 1 KB, and anything
            // under 1024 bytes shows as 0.
            fileSizeKb = fileLength / 1024;
            fileSizeText = Long.toString(fileSizeKb);

            d = new DialogHelper(this);

            d.setContentText(R.string.str_backup_ok_backup);
            d.setConfirmButton("", new ResultCallback() {

                @Override
                public void onResult(String result) {
                    PreferenceStore prefStore = PreferenceStore.getInstance(SetBackupActivity.this);
                    recoverButton.setEnabled(true);
                    recoverButton.setBackgroundResource(R.drawable.button_backup_backup);

                    findViewById(R.id.areaBakFile).setVisibility(View.VISIBLE);

                    // This format puts a dot between day and hour, unlike formatBackupDate. It
                    // shows the time the user confirms the dialog, not the file's stamp.
                    dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH:mm", java.util.Locale.KOREA);
                    lastBackupTime = new Date(System.currentTimeMillis());

                    String s = dateFormat.format(lastBackupTime);
                    backupDateText = s;


                    // Recomputed so that it matches the third number written into the file name.
                    extraCount = totalCount - billCount - receiptCount;

                    dateView.setText(labelDate + ":" + backupDateText);
                    // Four ideographic spaces (U+3000) separate the count part from the size part,
                    // as in onCreate and the delete dialog.
                    infoView.setText(labelCount + ":" + totalCount + unitLabel + "\u3000\u3000\u3000\u3000" + labelSize + ":" + fileSizeText + "KB");
                }
            });
            d.show();
        } else {
            // 그 외
            d = new DialogHelper(this);

            d.setContentText(R.string.str_backup_fail_backup);
            d.setConfirmButton("", new ResultCallback() {

                @Override
                public void onResult(String result) {
                }
            });
            d.show();
        }
    }

    public void showRestoreResult() {
        final DialogHelper d;
        // 0 comes from a missing or undecryptable backup, or from restore results that sum to 0 or
        // less; -1 comes from an exception or cancellation.
        if (successKind <= 0) {
            // 복원 실패시
            d = new DialogHelper(this);
            d.setContentText(R.string.str_backup_no_data);
            d.setConfirmButton("", new ResultCallback() {

                @Override
                public void onResult(String result) {
                }
            });
        } else {
            // 복원 성공시
            d = new DialogHelper(this);
            // The restore message is followed by the summed result count.
            d.setContentText(getString(R.string.str_backup_ok_restore) + "\n"
                    + getString(R.string.str_backup_restore_msg) + successKind);
            d.setConfirmButton("", new ResultCallback() {

                @Override
                public void onResult(String result) {
                }
            });
        }
        d.show();
        // 복원 후 배지 갱신
        new BadgeCounter(SetBackupActivity.this).sendBadgeCount();
    }

    // on Click Event 적용
    @Override
    public void onClick(View v) {
        PreferenceStore prefStore;
        switch (v.getId()) {
            case R.id.btnBakBackup:
                prefStore = PreferenceStore.getInstance(this);

                // Backup and restore both require a logged-in user. Confirming this dialog opens
                // the login screen with CLEAR_TOP.
                if (!prefStore.isLoginStatus()) {
                    final DialogHelper d0 = new DialogHelper(this);
                    d0.setContentText(getString(R.string.str_backup_Login) + "\n" + getString(R.string.str_backup_Login1));
                    d0.setConfirmButton("", new ResultCallback() {

                        @Override
                        public void onResult(String result) {
                            Intent intent = new Intent(SetBackupActivity.this, MainLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
                    d0.setCancelButton("", new ResultCallback() {

                        @Override
                        public void onResult(String result) {
                        }
                    });
                    d0.show();

                    return;
                }

                // 권한이 없다면 요청(SDCard 관련)
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Stops here; if permission is granted, onRequestPermissionsResult with
                        // requestSave shows the same confirm dialog.
                        requestStoragePermission(requestSave);
                        return;
                    }
                }

                final DialogHelper d0 = new DialogHelper(this);
                d0.setContentText(getString(R.string.str_backup_ask) + "\n" + getString(R.string.str_backup_info_save));
                d0.setConfirmButton("", new ResultCallback() {

                    @Override
                    public void onResult(String result) {
                        // Nothing is deleted or backed up until the user confirms.
                        checkStorageAndBackup();
                    }
                });
                d0.setCancelButton("", new ResultCallback() {

                    @Override
                    public void onResult(String result) {
                    }
                });
                d0.show();

                break;
            case R.id.btnBakRecover:
                prefStore = PreferenceStore.getInstance(this);

                if (!prefStore.isLoginStatus()) {
                    final DialogHelper d1 = new DialogHelper(this);
                    d1.setContentText(getString(R.string.str_backup_Login) + "\n" + getString(R.string.str_backup_Login1));
                    d1.setConfirmButton("", new ResultCallback() {

                        @Override
                        public void onResult(String result) {
                            Intent intent = new Intent(SetBackupActivity.this, MainLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
                    d1.setCancelButton("", new ResultCallback() {

                        @Override
                        public void onResult(String result) {
                        }
                    });
                    d1.show();

                    return;
                }

                // 권한이 없다면 요청(SDCard 관련)
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission(requestRestore);
                        return;
                    }
                }

                final DialogHelper d1 = new DialogHelper(this);
                d1.setContentText(R.string.str_backup_restore);
                d1.setConfirmButton("", new ResultCallback() {

                    @Override
                    public void onResult(String result) {
                        // Marks the task as a restore before it starts, since the background
                        // thread reads this static.
                        operationType = 2;
                        runBackgroundTask();
                    }
                });
                d1.setCancelButton("", new ResultCallback() {

                    @Override
                    public void onResult(String result) {
                    }
                });
                d1.show();

                break;
            case R.id.btnBakDelete:
                final DialogHelper d2 = new DialogHelper(this);
                // Shows whatever backupDateText, totalCount and fileSizeText hold, taken from the
                // onCreate parse or from the last backup confirmation.
                d2.setContentText(getString(R.string.str_backup_delete_file) + "\n" + backupDateText + "\n" + labelCount + ":" + totalCount + unitLabel + "\u3000\u3000\u3000\u3000" + labelSize + ":" + fileSizeText + "KB");
                d2.setConfirmButton("", new ResultCallback() {

                    @Override
                    public void onResult(String result) {
                        //file 삭제
                        deleteRecursively(backupRootDir);
                        deleteRecursively(backupTempDir);
                        deleteRecursively(contentsDir);

                        recoverButton.setEnabled(false);
                        recoverButton.setBackgroundResource(R.drawable.btn_backup_inact);

                        // Because deleteRecursively returns true for a path that is already gone,
                        // this second pass reports whether the first left anything behind. The &&
                        // stops at the first false, so the file area is hidden only when all three
                        // folders are gone.
                        if (deleteRecursively(backupRootDir)
                                && deleteRecursively(backupTempDir)
                                && deleteRecursively(contentsDir)) {
                            findViewById(R.id.areaBakFile).setVisibility(View.GONE);
                        }
                    }
                });
                d2.setCancelButton("", new ResultCallback() {

                    @Override
                    public void onResult(String result) {
                    }
                });
                d2.show();

                break;
            case R.id.btnBakHelp:
                // Opens the help screen with CLEAR_TOP.
                Intent i = new Intent(this, SetHelpActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_15_backup);

        recoverButton = (Button) findViewById(R.id.btnBakRecover);
        deleteButton = (Button) findViewById(R.id.btnBakDelete);
        dateView = (TextView) findViewById(R.id.txtBakFileTime);
        infoView = (TextView) findViewById(R.id.txtBakFileInfo);
        labelDate = getString(R.string.str_bak_note7);
        labelCount = getString(R.string.str_bak_note8);
        unitLabel = getString(R.string.str_bak_note9);
        labelSize = getString(R.string.str_bak_note10);

        // 외드파일 체크(이전 백업 파일이 있을 시 "파일이 없습니다"를 display안함.)
        File backupDir = new File(AppConstants.setDirPath);
        // Starts from an empty array so that a missing folder counts as no backup; list can still
        // return null, which the next check handles.
        String[] matchingFiles = new String[0];
        if (backupDir.exists()) {
            matchingFiles = backupDir.list(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.matches("allbackup_[0-9]{12}(_[0-9]{1,}){3}.zip$");
                }
            });
        }
        if (matchingFiles != null && matchingFiles.length > 0) {
            findViewById(R.id.areaBakFile).setVisibility(View.VISIBLE);

            // Drops ".zip" and splits on "_" into [allbackup, stamp, bill, receipt, extra]. For
            // example, allbackup_<stamp>_3_5_12 gives 3, 5 and 12, for a total of 20.
            String matchingFile = matchingFiles[0].substring(0,
                    matchingFiles[0].lastIndexOf(".zip"));
            String[] sArr = matchingFile.split("_");
            formatBackupDate(sArr[1]);

            File rForSize = new File(backupDir, matchingFiles[0]);
            // Size is shown in whole KB, truncated by the integer division.
            fileSizeText = String.valueOf(rForSize.length() / 1024);
            billCount = Integer.parseInt(sArr[2]);
            receiptCount = Integer.parseInt(sArr[3]);
            extraCount = Integer.parseInt(sArr[4]);
            totalCount = billCount + receiptCount + extraCount;

            dateView.setText(labelDate + ":" + backupDateText);
            infoView.setText(labelCount + ":" + totalCount + unitLabel + "\u3000\u3000\u3000\u3000" + labelSize + ":" + fileSizeText + "KB");

            recoverButton.setEnabled(true);
            recoverButton.setBackgroundResource(R.drawable.button_backup_backup);
        } else {
            // 권한이 없다면 파일을 확인할 수 없음을 알려줌
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Without permission the folder may not be readable, so the note says the data
                // cannot be retrieved instead of saying no file exists.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    findViewById(R.id.areaBakFile).setVisibility(View.GONE);
                    TextView viewRetrieve = (TextView) findViewById(R.id.txtBakNote3);
                    viewRetrieve.setText(R.string.permission_storage_cant_retrieve_data);
                } else {
                    findViewById(R.id.areaBakFile).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.txtBakNote3)).setText(R.string.str_bak_note3);
                }
            } else {
                findViewById(R.id.areaBakFile).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txtBakNote3)).setText(R.string.str_bak_note3);
            }

            // Restore stays disabled until a backup file is found, either here, after the
            // permission is granted, or after a successful backup.
            recoverButton.setEnabled(false);
            recoverButton.setBackgroundResource(R.drawable.btn_backup_inact);
        }

        // Returns to the settings main screen and finishes this one.
        findViewById(R.id.btnBakBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(SetBackupActivity.this, SetMainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        setClickListeners();

        // These three folders must be set before any click handler runs, because backup, restore
        // and delete all use them.
        backupTempDir = new File(AppConstants.workDirPath);
        contentsDir = new File(AppConstants.tempDirPath);
        backupRootDir = new File(AppConstants.setDirPath);

        // Each folder is created only when it is not already a directory.
        if (!backupTempDir.isDirectory()) backupTempDir.mkdirs();
        if (!contentsDir.isDirectory()) contentsDir.mkdirs();
        if (!backupRootDir.isDirectory()) backupRootDir.mkdirs();
    }

    // backup, restore BackgroundTask
    class BackupTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return runTask((Void[]) params);
        }

        @Override
        protected void onCancelled() {
            // A cancellation is reported as a failure through the same result dialogs as a normal
            // finish.
            progressDialog.dismiss();
            successKind = -1;

            if (operationType == 1) {
                // 저장
                showBackupResult();
            } else if (operationType == 2) {
                // 복원
                showRestoreResult();
            }

            running = false;

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            finishTask((Void) result);
        }

        @Override
        protected void onPreExecute() {
            // A dialog left by an earlier task is cancelled before the new one is created.
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }

            running = true;
            // Reset so that a result from an earlier run cannot leak into this one.
            successKind = 0;

            progressDialog = new LoadingDialog(SetBackupActivity.this);
            // The dialog cannot be dismissed, and onKeyDown ignores the back key while running is
            // true, so the user waits for the task to end.
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        protected Void runTask(Void... params) {
            try {
                if (operationType == 1) {
                    BackupManager backupManager = new BackupManager(SetBackupActivity.this);

                    ticketCount = backupManager.backupTicket();
                    couponCount = backupManager.backupCoupon();
                    billCount = backupManager.backupBill();
                    receiptCount = backupManager.backupReceipt();
                    alimeCount = backupManager.backupAlime();
                    membershipCount = backupManager.backupMembership();
                    greenCount = backupManager.backupGreen();
                    gasCount = backupManager.backupGas();
                    // Set only after all eight backup calls return without throwing; individual -1
                    // counts are checked later in showBackupResult.
                    successKind = 1;

                } else if (operationType == 2) {
                    decryptAndPrepareRestore();

                    // The database updates run only when decryption succeeded and the restore
                    // results sum to more than 0.
                    if (successKind > 0) {
                        DatabaseOpenHelper dbHelper = DatabaseOpenHelper.getInstance(SetBackupActivity.this);
                        SQLiteDatabase db = dbHelper.getWritableDatabase();

                        DatabaseOpenHelper.updateMessageSubCategories(db);

                        DatabaseOpenHelper.syncBadgeFlags(db);

                        db.close();
                    }
                }

                // Restore 후에도 동일하게 수행.
                new ReceiptMessageSync().refresh(SetBackupActivity.this);

                // Runs after both operations, even after a restore that found no file, and inside
                // the try so that a failure here sets -1.
                removeDuplicateContents();

            } catch (Exception e) {
                // Any exception from BackupManager, the database, the sync or the cleanup becomes
                // -1, which both result dialogs treat as failure.
                successKind = -1;
            }

            return null;
        }

        protected void finishTask(Void result) {
            // The loading dialog is dismissed before the result dialog is shown.
            progressDialog.dismiss();

            if (operationType == 1) {
                // 저장
                showBackupResult();
            } else if (operationType == 2) {
                // 복원
                showRestoreResult();
            }

            running = false;

            super.onPostExecute(result);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The screen is left only when no task is running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!running) {
                Intent i = new Intent(this, SetMainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks the current permission state instead of grantResults, so an answer to any of the
        // three request codes is handled in the same way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 저장 / 복원 권한 거부함
            Logger.log("asmith", "cancel save permission!");
            // Returning from the system permission dialog resumes this activity, so this flag
            // stops onResume from asking again straight after a denial.
            permissionCancelled = true;
        } else {
            // 저장 / 복원 권한 허용함
            File backupDir = new File(AppConstants.setDirPath);
            String[] matchingFiles = new String[0];
            if (backupDir.exists()) {
                matchingFiles = backupDir.list(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.matches("allbackup_[0-9]{12}(_[0-9]{1,}){3}.zip$");
                    }
                });
            }
            // Repeats the onCreate file-name parse, so a backup that was unreadable before becomes
            // visible once access is granted.
            if (matchingFiles != null && matchingFiles.length > 0) {
                findViewById(R.id.areaBakFile).setVisibility(View.VISIBLE);

                String matchingFile = matchingFiles[0].substring(0,
                        matchingFiles[0].lastIndexOf(".zip"));
                String[] sArr = matchingFile.split("_");
                formatBackupDate(sArr[1]);

                File rForSize = new File(backupDir, matchingFiles[0]);
                fileSizeText = String.valueOf(rForSize.length() / 1024);
                billCount = Integer.parseInt(sArr[2]);
                receiptCount = Integer.parseInt(sArr[3]);
                extraCount = Integer.parseInt(sArr[4]);
                totalCount = billCount + receiptCount + extraCount;

                dateView.setText(labelDate + ":" + backupDateText);
                infoView.setText(labelCount + ":" + totalCount + unitLabel + "\u3000\u3000\u3000\u3000" + labelSize + ":" + fileSizeText + "KB");

                recoverButton.setEnabled(true);
                recoverButton.setBackgroundResource(R.drawable.button_backup_backup);
            }

            ((TextView) findViewById(R.id.txtBakNote3)).setText(R.string.str_bak_note3);
        }

        // Only requestSave and requestRestore reopen a confirm dialog; requestResume ends after
        // the display refresh above.
        if (requestCode == requestSave) {
            // 저장
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 거부한 경우 동의 받으려는 화면 표시 안함.
                return;
            } else {
                final DialogHelper d0 = new DialogHelper(this);
                d0.setContentText(getString(R.string.str_backup_ask) + "\n" + getString(R.string.str_backup_info_save));
                d0.setConfirmButton("", new ResultCallback() {

                    @Override
                    public void onResult(String result) {
                        checkStorageAndBackup();
                    }
                });
                d0.setCancelButton("", new ResultCallback() {

                    @Override
                    public void onResult(String result) {
                    }
                });
                d0.show();
            }
        } else if (requestCode == requestRestore) {
            // 복원
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 거부한 경우 동의 받으려는 화면 표시 안함.
                return;
            } else {
                final DialogHelper d1 = new DialogHelper(this);
                d1.setContentText(R.string.str_backup_restore);
                d1.setConfirmButton("", new ResultCallback() {

                    @Override
                    public void onResult(String result) {
                        operationType = 2;
                        runBackgroundTask();
                    }
                });
                d1.setCancelButton("", new ResultCallback() {

                    @Override
                    public void onResult(String result) {
                    }
                });
                d1.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 저장 / 복원 권한 허용 요청
        if (permissionCancelled) {
            // 저장 / 복원 권한 거부 후 이 화면으로 돌아온 경우 동의 받으려는 화면 표시 안함.
            Logger.log("asmith", "SetBackupActivity:onResume - already cancel save permission!");
            // Cleared so that only the first resume after a denial is skipped.
            permissionCancelled = false;
        } else {
            // On later resumes the explanation and request come back as long as the permission is
            // missing.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                requestStoragePermission(requestResume);
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog may still be showing if the activity is destroyed mid-task, so it is
        // dismissed here.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Activity start and stop are reported to Google Analytics as a pair.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
