/*
 * Backs up and restores the app's stored data as one encrypted archive on external storage. On
 * creation it looks for an existing archive in the archive directory, reads the timestamp and
 * counts from its name to fill the info area, and creates the working backup, restore and archive
 * directories. Backup goes through a confirmation dialog and checkStorageAndBackup to
 * LoadBackupTask. completeBackup then zips the working files, encrypts them into a newly named
 * archive and deletes every other entry in the archive directory. restoreBackupData decrypts the
 * archive to a temporary zip, extracts it into the restore directory and leaves a count in
 * success_kind for showRestoreResult, with static counter fields carrying status between steps.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.data.badge.BadgeCounter;
import com.wellevel.mpost.data.badge.DataCounter;
import com.wellevel.mpost.data.storage.StoragePaths;
import com.wellevel.mpost.data.prefs.AppPreferences;
import com.wellevel.mpost.service.CryptoKeys;
import com.wellevel.mpost.common.net.Logger;
import com.wellevel.mpost.common.net.ZipExtractor;
import com.wellevel.mpost.common.net.ZipUtil;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.view.common.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BackupRestore extends Activity implements View.OnClickListener {

	/**
	 * Per-category counters that the backup steps share. They are static, so they outlive a single
	 * activity instance, and completeBackup checks each against -1. onCreate overwrites billCnt,
	 * receiptCnt, etcCnt and totalCnt from the archive name.
	 */
	static int tiketCnt = 0;
	static int couponCnt = 0;
	static int billCnt = 0;
	static int receiptCnt = 0;
	static int alimeCnt = 0;
	static int membershipCnt = 0;
	static int greenCnt = 0;
	static int totalCnt = 0;
	static int etcCnt = 0;
	static int gasCnt = 0;
	
	static LoadingDialog loadingDialog = null;
	
	/**
	 * Dialog builder shared by onClick and onRequestPermissionsResult. Each use replaces the
	 * message and both buttons, but a title set by an earlier use stays on it.
	 */
	AlertDialog.Builder builder;

	String logTag = "MPost : BackupRestore";
	/**
	 * While false, the back key in onKeyDown returns to SettingMain.
	 */
	boolean proc = false;
	/**
	 * Display form of the archive timestamp, set by formatBackupDate. It is static and stays empty
	 * when parsing fails.
	 */
	static String dateText;
	File fileBackup;
	File backupDir;
	File zipFile;
	File restoreDir;
	File fileLoad;
	File filePath;
	Crypto crypto;
	long fileSize;
	String fileSizeKb;
	SimpleDateFormat df;
	Date date; 
	String textDate;
	String textCnt;
	String textC;
	String singleLine;
	
	Button btnRecover;
	Button btnDelete;
	TextView txtBakFileTime;
	TextView txtBakFileInfo;

	long fkb;
	
	private final int modeIdle = 0;
	private final int modeBusy = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_15_backup);

		builder = new AlertDialog.Builder(this);
		btnRecover = (Button) findViewById(R.id.btnBakRecover);
		btnDelete = (Button) findViewById(R.id.btnBakDelete);
		txtBakFileTime = (TextView) findViewById(R.id.txtBakFileTime);
		txtBakFileInfo = (TextView) findViewById(R.id.txtBakFileInfo);

		textDate = getString(R.string.str_bak_note7);
		textCnt = getString(R.string.str_bak_note8);
		textC = getString(R.string.str_bak_note9);
		singleLine =  getString(R.string.str_bak_note10);

		filePath = new File(StoragePaths.ARCHIVE_PATH);
		// Starts as an empty array so that a missing archive directory falls into the no-backup
		// branch. list can also return null, which the check below covers.
		String[] files = new String[]{};
		if(filePath.exists()) {
			// BackupNameFilter decides which entries count as backups, and only the first entry
			// returned is used.
			files = filePath.list(new BackupNameFilter(this));
		}
		
		if (files != null && files.length > 0) {
			findViewById(R.id.areaBakFile).setVisibility(View.VISIBLE);
			String fileName = files[0];
			// The name has the shape allbackup_<yyyyMMddHHmm>_<bill>_<receipt>_<rest>.zip, as
			// written by buildBackupFileName. Stripping .zip and splitting on underscores puts the
			// timestamp at index 1 and the three counts at indexes 2 to 4.
			int lastIndexOfZip = fileName.lastIndexOf(".zip");
			fileName = fileName.substring(0, lastIndexOfZip);
			String[] split = fileName.split("_");
			formatBackupDate(split[1]);
			File bakFile = new File(filePath, files[0]);
			long fileSize = bakFile.length();
			// Integer division truncates, so 2047 bytes shows as 1 KB and anything under 1024
			// bytes shows as 0 KB.
			long fileKb = fileSize / 1024;
			fileSizeKb = String.valueOf(fileKb);
			billCnt = Integer.parseInt(split[2]);
			receiptCnt = Integer.parseInt(split[3]);
			etcCnt = Integer.parseInt(split[4]);
			// For example, name counts 3, 5 and 2 give a totalCnt of 10.
			totalCnt = billCnt+ receiptCnt + etcCnt;
			
			txtBakFileTime.setText(textDate + ":" + dateText);
			txtBakFileInfo.setText(textCnt+":"+totalCnt+textC+"　　　　"+singleLine+":"+fileSizeKb+"KB");
			
			btnRecover.setEnabled(true);
			btnRecover.setBackgroundResource(R.drawable.button_backup_backup);
		} else {
			// Above Android 5.1 the runtime storage permission applies. Without it the note says
			// data can't be read, and otherwise it says no backup exists. Both cases leave restore
			// disabled.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				findViewById(R.id.areaBakFile).setVisibility(View.GONE);
				((TextView)findViewById(R.id.txtBakNote3)).setText(R.string.permission_storage_cant_retrieve_data);
				btnRecover.setEnabled(false);
				btnRecover.setBackgroundResource(R.drawable.btn_backup_inact);
			} else {
				findViewById(R.id.areaBakFile).setVisibility(View.GONE);
				((TextView)findViewById(R.id.txtBakNote3)).setText(R.string.str_bak_note3);
				btnRecover.setEnabled(false);
				btnRecover.setBackgroundResource(R.drawable.btn_backup_inact);
			}
		}

		findViewById(R.id.btnBakBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bindClickListeners();

		// The directories are created after the UI is set up, and filePath is assigned the same
		// archive path again.
		backupDir = new File(StoragePaths.BACKUP_PATH);
		restoreDir = new File(StoragePaths.RESTORE_PATH);
		filePath = new File(StoragePaths.ARCHIVE_PATH);

		if (!backupDir.isDirectory()) {
			backupDir.mkdirs();
		}

		if (!restoreDir.isDirectory()) {
			restoreDir.mkdirs();
		}

		if (!filePath.isDirectory()) {
			filePath.mkdirs();
		}
	}

	static int success_kind = 0;

	protected void bindClickListeners() {
		int[] ids = new int[] { R.id.btnBakBackup, R.id.btnBakRecover, R.id.btnBakDelete, R.id.btnBakHelp};
		for (int i = 0; i < ids.length; i++) {
			findViewById(ids[i]).setOnClickListener(this);
		}
	}

	/**
	 * Deletes a file or directory tree depth-first. listFiles returns null for a plain file or a
	 * missing path, so f is deleted directly. Otherwise each child is removed first so that the
	 * directory is empty when it is deleted. The result is true whenever f no longer exists
	 * afterwards, including a path that never existed; otherwise it is the outcome of the last
	 * delete tried.
	 */
	public boolean deleteRecursively(File f) {
		boolean success = false;

		File[] files = f.listFiles();
		if (files == null) {
			success = f.delete();
		} else {
			int count = files.length;
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					if (files[i].isFile()) {
						success = files[i].delete();
					} else {
						success = deleteRecursively(files[i]);
					}
				}
			}
			success = f.delete();
		}

		if (!f.exists())
			return true;

		return success;
	}

	static int storageReady = 0;

	final void checkStorageAndBackup(){
		// This wipes the working backup and restore directories before the mount check. The
		// archive directory that holds the previous backup is only cleared in completeBackup,
		// once the new backup file has been written.
		deleteRecursively(backupDir);
		deleteRecursively(restoreDir);

		// Only MEDIA_MOUNTED counts as available, so read-only or removed storage shows the
		// dialog.
		String state = Environment.getExternalStorageState();
		boolean available = Environment.MEDIA_MOUNTED.equals(state);

		if (!available) {
			AlertDialog.Builder alert_ex = new AlertDialog.Builder(this);
			alert_ex.setMessage(getString(R.string.str_backup_sdcard_check));
			// Confirming closes the activity, so no backup is attempted.
			alert_ex.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((BackupRestore) BackupRestore.this).finish();
				}
			});
			alert_ex.show();
		} else if (available) {
			// storageReady is set only on this path, after the mount check passes.
			storageReady = 1;
			
			startLoadTask();
		}
	}
	/**
	 * Decrypts and unpacks the archive and leaves the result in success_kind. It is 0 when no
	 * archive could be decrypted, and otherwise the sum of the eight DataCounter counts.
	 * DataCounter is created before extraction, but its getters are called after it.
	 */
	protected void restoreBackupData(){
		DataCounter dataCounter = new DataCounter(this);

		File path = new File(StoragePaths.ARCHIVE_PATH);
		String[] backupNames = path.list(new BackupNameFilter(this));
		if (backupNames != null && backupNames.length > 0) {
			fileBackup = new File(path, backupNames[0]);
		} else {
			// When no archive is listed, a fresh name stamped with the current minute is built.
			// Decryption below runs only if that file exists; otherwise success_kind ends as 0.
			fileBackup = new File(path, buildBackupFileName(new int[] { billCnt, receiptCnt, totalCnt - billCnt - receiptCnt }));
		}
		

		File path2 = new File(StoragePaths.ARCHIVE_PATH);
		// Temporary decrypted zip. It is extracted into RESTORE_PATH and then deleted.
		fileLoad = new File(path2, "allrestore.zip");

		if(!path2.exists()) {
			if( path2.mkdirs()){
				Logger.debug(logTag, path2 + " 생성");
			}else {
				Logger.error(logTag, path2 + " 생성실패");
			}
		}
		boolean hasDecrpted = false;
		if(fileBackup.exists()) {
			crypto = Crypto.getInstance(this);
			// decryptByKey reports success as a boolean. A false result, or a missing archive,
			// returns early with success_kind 0, so showRestoreResult shows the no-data dialog.
			hasDecrpted = crypto.decryptByKey(fileBackup.getAbsolutePath(), fileLoad.getAbsolutePath(), CryptoKeys.getKey(this));
			if(hasDecrpted){
				Logger.debug(logTag, "복호화성공");
			} else {
				Logger.debug(logTag, "복호화실패");
			}
		}
		if (!hasDecrpted) {
			success_kind = 0;
			return;
		}

		ZipExtractor zipExtractor = new ZipExtractor(this);
		String fileRestore = StoragePaths.RESTORE_PATH;
		// This path is built from ARCHIVE_PATH plus the same name as fileLoad, so it points at the
		// file just decrypted.
		zipExtractor.extract(StoragePaths.ARCHIVE_PATH + "/allrestore.zip", fileRestore);
		fileLoad.delete();
		
		int billCount = dataCounter.getBillCount();
		int ticketCount = dataCounter.getTicketCount();
		int alimeCount = dataCounter.getAlimeCount();
		int greenCount = dataCounter.getGreenCount();
		int membershipCount = dataCounter.getMembershipCount();
		int couponCount = dataCounter.getCouponCount();
		int receiptCount = dataCounter.getReceiptCount();
		int etcCount = dataCounter.getEtcCount();
		
		// For example, 4 bills, 2 receipts and 1 coupon with every other count 0 give a
		// success_kind of 7.
		success_kind = billCount+ticketCount+alimeCount+greenCount+membershipCount+couponCount+receiptCount+etcCount;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics activity tracking is reported only above API level 8.
		if (Build.VERSION.SDK_INT >  Build.VERSION_CODES.FROYO) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.reportActivityStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (Build.VERSION.SDK_INT >  Build.VERSION_CODES.FROYO) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.reportActivityStop(this);
		}
	}

	/**
	 * Backup and restore each check login first, then storage permission above Android 5.1, and
	 * then ask for confirmation. Each dialog's buttons are handled by the listener class passed
	 * in.
	 */
	@Override
	public void onClick(View v) {
		
		
		switch (v.getId()) {
		case R.id.btnBakBackup:
			boolean isLoggedIn = AppPreferences.getInstance(this).isLoggedIn();
			if (!isLoggedIn) {
				builder.setTitle(getString(R.string.str_backup_ask));
				builder.setMessage(getString(R.string.str_backup_Login) + "\n" + getString(R.string.str_backup_Login1));
				builder.setNegativeButton(getString(R.string.common_cancel), new LoginCancelListener(this));
				builder.setPositiveButton(getString(R.string.confirm), new LoginConfirmListener(this));
				builder.show();
			}else {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
						&& android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					// true selects the backup path and false the restore path in
					// StoragePermissionListener.
					showStoragePermissionDialog(true);
				} else {
					builder.setMessage(getString(R.string.str_backup_ask) + "\n" + getString(R.string.str_backup_info_save));
					builder.setNegativeButton(getString(R.string.common_cancel), new BackupInfoCancelListener(this));
					builder.setPositiveButton(getString(R.string.confirm), new BackupConfirmListener(this));
					builder.show();
				}
			}
			
			
			
			break;
		case R.id.btnBakRecover:
			boolean isLoggedInrestore = AppPreferences.getInstance(this).isLoggedIn();
			if (!isLoggedInrestore) {
				builder.setMessage(getString(R.string.str_backup_Login) + "\n" + getString(R.string.str_backup_Login1));
				builder.setNegativeButton(getString(R.string.common_cancel), new RecoverLoginCancelListener(this));
				builder.setPositiveButton(getString(R.string.confirm), new RecoverLoginConfirmListener(this));
				builder.show();
			}else {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
						&& android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					showStoragePermissionDialog(false);
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setMessage(getString(R.string.str_backup_restore));
					alert.setNegativeButton(getString(R.string.common_cancel), new RecoverCancelListener(this));
					alert.setPositiveButton(getString(R.string.confirm), new RecoverConfirmListener(this));
					alert.show();
					
				}
			}
			
			
			
			break;
		case R.id.btnBakDelete:
			builder.setTitle(getString(R.string.str_backup_delete_file));
			// Repeats the info line from onCreate, using dateText, totalCnt and fileSizeKb as they
			// were last set.
			builder.setMessage(dateText+"\n"+textCnt+":"+totalCnt+textC+"　　　　"+singleLine+":"+fileSizeKb+"KB");
			builder.setNegativeButton(getString(R.string.common_cancel), new DeleteCancelListener(this));
			builder.setPositiveButton(getString(R.string.confirm), new DeleteConfirmListener(this));
			builder.show();
			break;
		case R.id.btnBakHelp:
			Intent helpIntent = new Intent(this, HelpActivity.class);
			// CLEAR_TOP brings an existing HelpActivity in the task to the front instead of
			// stacking another one.
			helpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(helpIntent);
			
			break;
		}
	}

	public void startLoadTask() {
		new LoadBackupTask(this).execute();
	}

	/**
	 * Finishes a backup once the counters are filled. If any of them is -1, the skip dialog is
	 * shown. If success_kind is 1 and none is -1, the files in BACKUP_PATH are merged into
	 * allmerge.zip, encrypted into a new archive named from the counts, and every other entry in
	 * the archive directory is removed. Any other success_kind shows the failure dialog.
	 */
	public void completeBackup() {
		if (success_kind == -1 
				|| tiketCnt == -1 
				|| couponCnt == -1 
				|| billCnt == -1 
				|| receiptCnt == -1 
				|| alimeCnt == -1 
				|| membershipCnt == -1 
				|| greenCnt == -1
				|| gasCnt == -1) {
			
			Log.d("cyj","result : success_kind=" + success_kind + " tiketCnt=" + tiketCnt + " couponCnt=" + couponCnt + " billCnt" + billCnt + " receiptCnt=" + receiptCnt + " alimeCnt=" + alimeCnt + " membershipCnt=" + membershipCnt + " greenCnt=" + greenCnt + " gasCnt=" + gasCnt);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.str_backup_fail_backup));
			builder.setPositiveButton(getString(R.string.confirm), new BackupSkipListener(this));
			builder.show();
			return;
		}

		if (success_kind == 1 
				&& tiketCnt != -1 
				&& couponCnt != -1 
				&& billCnt != -1 
				&& receiptCnt != -1
				&& alimeCnt != -1 
				&& membershipCnt != -1 
				&& greenCnt != -1
				&& gasCnt != -1) {
			
			// Sum of the eight category counters checked above.
			totalCnt = tiketCnt+couponCnt+billCnt+receiptCnt+alimeCnt+membershipCnt+greenCnt+gasCnt;

			File orignialPath = new File(StoragePaths.BACKUP_PATH);
			// BackupFileFilter selects which working files go into the merge.
			File[] oriFile = orignialPath.listFiles(new BackupFileFilter(this));
			zipFile = new File(StoragePaths.BACKUP_PATH, "allmerge.zip");
			
			String[] zPath = new String[oriFile.length];
			for (int i = 0; i < oriFile.length; i++) {
				Logger.debug(logTag, oriFile[i].getAbsolutePath());
				zPath[i] = oriFile[i].getAbsolutePath();
			}
			
			ZipUtil.merge(zPath, zipFile.getAbsolutePath());
			
			
			File path = new File(StoragePaths.ARCHIVE_PATH);
			// The third count is everything except bills and receipts. With tiketCnt 1, couponCnt
			// 2, billCnt 3, receiptCnt 4 and the rest 0, totalCnt is 10 and the name ends in
			// _3_4_3.zip.
			fileBackup = new File(path, buildBackupFileName(new int[] { billCnt, receiptCnt, totalCnt - billCnt - receiptCnt }));

			if (!path.exists()) {
				path.mkdirs();
			}

			// The encrypted archive is only written when allmerge.zip exists. Otherwise the
			// failure dialog is shown.
			if (zipFile.exists()) {
				crypto = Crypto.getInstance(this);
				crypto.encryptByKey(zipFile.getAbsolutePath(), fileBackup.getAbsolutePath(), CryptoKeys.getKey(this));
			}
			// An encrypt that left no archive also lands here, before any old archive is touched.
			if (!zipFile.exists() || !fileBackup.exists()) {
				AlertDialog.Builder failBuilder = new AlertDialog.Builder(this);
				failBuilder.setMessage(getString(R.string.str_backup_fail_backup));
				failBuilder.setPositiveButton(getString(R.string.confirm), new BackupFailListener(this));
				failBuilder.show();
				return;
			}
			// Old archives are removed only after the new one exists, and the equals check keeps
			// the new one. Any other entry is removed too, directories included.
			File[] oldFiles = path.listFiles();
			if (oldFiles != null) {
				for (File old : oldFiles) {
					if (!old.equals(fileBackup)) {
						deleteRecursively(old);
					}
				}
			}
			// The stored size feeds the delete dialog's info line.
			fileSize = fileBackup.length();
			fkb = fileSize / 1024;
			fileSizeKb = String.valueOf(fkb);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.str_backup_ok_backup));
			builder.setPositiveButton(getString(R.string.confirm), new BackupDoneListener(this));
			builder.show();
		} else {
			Log.d("cyj","result : success_kind=" + success_kind + " tiketCnt=" + tiketCnt + " couponCnt=" + couponCnt + " billCnt" + billCnt + " receiptCnt=" + receiptCnt + " alimeCnt=" + alimeCnt + " membershipCnt=" + membershipCnt + " greenCnt=" + greenCnt + " gasCnt=" + gasCnt);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.str_backup_fail_backup));
			builder.setPositiveButton(getString(R.string.confirm), new BackupFailListener(this));
			builder.show();
			return;
		}
	}

	/**
	 * Reports what restoreBackupData left behind. A success_kind of 0 or less gives the no-data
	 * dialog; otherwise the count is appended to the success message. The badge refresh runs in
	 * both cases.
	 */
	public void showRestoreResult() {
		if (success_kind <= 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.str_backup_no_data));
			builder.setPositiveButton(getString(R.string.confirm), new RestoreNoDataListener(this));
			builder.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.str_backup_ok_restore) + "\n" + getString(R.string.str_backup_restore_msg) + success_kind);
			builder.setPositiveButton(getString(R.string.confirm),
					new RestoreConfirmListener(this));
			builder.show();
		}

		new BadgeCounter(this).refresh();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While proc is false, back returns to SettingMain with CLEAR_TOP. The event still goes to
		// super.onKeyDown afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (! proc) {
				Intent intent = new Intent(this, SettingMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * countArray must hold at least three counts, in the order bills, receipts, rest. The
	 * timestamp is to the minute, so two backups in the same minute with equal counts get the same
	 * name.
	 */
	private String buildBackupFileName(int[] countArray) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm", Locale.KOREA);
		String current = df.format(new Date());

		return String.format("allbackup_%s_%d_%d_%d.zip", current, countArray[0], countArray[1], countArray[2]);
	}
	
	/**
	 * Turns the 12-digit timestamp from a backup name into yyyy.MM.dd HH:mm. A parse failure
	 * leaves dateText empty.
	 */
	private void formatBackupDate(String dateString) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.KOREA);
		dateText = "";
		
		try {
			Date date = sdf.parse(dateString);
			SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.KOREA);
			dateText = df.format(date);
		} catch (Exception e) {}
	}
	
	/**
	 * The dialog is not cancelable, so it closes only through its confirm button, whose listener
	 * receives isBackup.
	 */
	private void showStoragePermissionDialog(final boolean isBackup) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(R.string.permission_storage_backup_restore)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm, new StoragePermissionListener(this, isBackup)).show();
	}
	
	/**
	 * Checks the permission again instead of reading grantResults, and shows nothing when it is
	 * still denied. Code 0 leads to the backup confirmation and code 1 to the restore
	 * confirmation.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 0) {
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				builder.setMessage(getString(R.string.str_backup_ask) + "\n" + getString(R.string.str_backup_info_save));
				builder.setNegativeButton(getString(R.string.common_cancel), new PermissionBackupCancelListener(this));
				builder.setPositiveButton(getString(R.string.confirm), new PermissionBackupConfirmListener(this));
				builder.show();
			}
		} else if (requestCode == 1) {
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage(getString(R.string.str_backup_restore));
				alert.setNegativeButton(getString(R.string.common_cancel), new PermissionRecoverCancelListener(this));
				alert.setPositiveButton(getString(R.string.confirm), new PermissionRecoverConfirmListener(this));
				alert.show();
			}
		}
	}

}
