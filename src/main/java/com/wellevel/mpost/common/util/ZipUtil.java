package com.wellevel.mpost.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	/**
	 * return backupfile
	 * 
	 * @param filePath
	 *            specific file(ex: common.db, common_tmp.db)
	 * @param backupFolder
	 *            folder (ex: common folder)
	 * @return backup file path, or null if an argument is empty or the copy fails
	 */
	public static String backupFile(String filePath, String backupFolder) {
		String backupfile = null;
		if (!DataUtil.isEmpty(filePath)) {
			if (!DataUtil.isEmpty(backupFolder)) {
				Logger.log("MPost : ZipUtil", "filePath = " + filePath
						+ "\t backupFolder = " + backupFolder);
				File dir = new File(backupFolder);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// The backup keeps only the last path segment as its name, so it overwrites an
				// existing backup with the same name.
				String tmpstr[] = filePath.split("/");
				String filename = tmpstr[tmpstr.length-1];

				// Adds a separator only when backupFolder lacks a trailing "/".
				if (!backupFolder.endsWith("/")) {
					backupfile = backupFolder + "/" + filename;
				} else {
					backupfile = backupFolder + filename;
				}
				Logger.log("MPost : ZipUtil", "filePath = " + filePath + "\t backupfile = " + backupfile);
				/* copy file to backup folder */
				int i;
				FileInputStream fis = null;
				FileOutputStream fos = null;
				try {
					fis = new FileInputStream(filePath);
					fos = new FileOutputStream(backupfile);
					// Copies one byte per read call. On an I/O error null is returned.
					while ((i = fis.read()) != -1) {
						fos.write(i);
					}
					fis.close();
					fos.close();
				} catch (IOException e) {
					backupfile = null;
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
				}

			} else {
				Logger.logErrorIfDebug("MPost : ZipUtil", backupFolder + " Folder is Null!!");
			}
		} else {
			Logger.logErrorIfDebug("MPost : ZipUtil", filePath+ " File is Null!!");
		}
		
		return backupfile;

	}

	/**
	 * Zip the files.
	 * 
	 * @param lFileList
	 *            to zipping list of file nanem
	 * @param zipFile
	 *            zip file name
	 * @return true if successfule otherwise false.
	 */
	public static boolean zipFiles(String[] lFileList, String zipFile) {
		boolean isSuccess = false;
		byte[] buf = new byte[1024];
		ZipOutputStream zos = null;
		FileInputStream in = null;
		try {
			String[] s = lFileList;

			// Create a ZipOutputStream to zip the data to
			zos = new ZipOutputStream(new FileOutputStream(
					zipFile));
			// Files that do not exist are skipped silently, and the zip still counts as a success.
			for (int i = 0; i < s.length; i++) {
				File fl = new File(s[i]);
				if (fl.exists()) {
					in = new FileInputStream(s[i]);
					String tmpstr[] = s[i].split("/");
					// Entries are stored under their base names only. Two inputs with the same
					// file name make putNextEntry throw, which returns false.
					String filename = tmpstr[tmpstr.length - 1];
					// Add ZIP entry to output stream.
					zos.putNextEntry(new ZipEntry(filename));
					// Transfer bytes from the file to the ZIP file
					int len;
					while ((len = in.read(buf)) > 0) {
						zos.write(buf, 0, len);
					}
					// Complete the entry
					zos.closeEntry();
					in.close();
				}
			}
			// Complete the ZIP file
			zos.close();
			isSuccess = true;
		} catch (IOException e) {
			isSuccess = false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
				}
			}
		}

		if (!isSuccess) {
			if (zos != null) {
				new File(zipFile).delete();
			}
			Logger.logErrorIfDebug("MPost : ZipUtil", "file compress fail!!");
		} else {
			Logger.log("MPost : ZipUtil", "file compress success!!");
		}
		return isSuccess;
	}
}
