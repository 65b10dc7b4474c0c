package com.wellevel.mpost.bill.model;

import android.os.Environment;

/**
 * Folders of the backup and restore (SetBackupActivity, db/BackupManager). They sit on the
 * external storage, which SetBackupActivity checks is mounted and asks write permission for, so a
 * backup outlives the app's own files.
 */
public class AppConstants {

	private static final String rootDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MPost";

	/**
	 * Work folder: BackupManager writes the per-category zips (BillBackup.zip, ...) here and reads
	 * them back when restoring; SetBackupActivity merges them into allmerge.zip here.
	 */
	public static String workDirPath = rootDirPath + "/temp";

	/**
	 * Extract target of allrestore.zip. Its entries are the per-category zips, which BackupManager's
	 * restore methods read from workDirPath, so both name the same folder.
	 */
	public static String tempDirPath = workDirPath;

	/**
	 * Holds the encrypted backup file (allbackup_...zip) and, while a restore runs, its decrypted copy
	 * allrestore.zip.
	 */
	public static String setDirPath = rootDirPath + "/backup";
}
