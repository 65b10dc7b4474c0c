package com.wellevel.mpost.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip archive (bill contents, templates, help/FAQ/terms pages, backups) into a directory,
 * creating the directory and the archive's sub-directories as needed. Existing files are overwritten.
 */
public class ZipExtractor {
	private final Context context;

	public ZipExtractor(Context context) {
		this.context = context;
	}

	/** Returns false when the archive could not be read or a file could not be written. */
	public boolean extract(String zipPath, String destDir) {
		File dest = new File(destDir);
		dest.mkdirs();
		byte[] buffer = new byte[8192];
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(dest, entry.getName());
				String base = dest.getCanonicalPath();
				String path = out.getCanonicalPath();
				if (!path.equals(base) && !path.startsWith(base + File.separator)) {
					throw new IOException("Entry outside destination directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(out)) {
					int n;
					while ((n = zis.read(buffer)) > 0) {
						os.write(buffer, 0, n);
					}
				}
			}
			return true;
		} catch (IOException e) {
			Logger.logErrorIfDebug("ZipExtractor", e.toString());
			return false;
		}
	}
}
