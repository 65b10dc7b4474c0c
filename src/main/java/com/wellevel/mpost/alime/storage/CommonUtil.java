package com.wellevel.mpost.alime.storage;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Static helpers for file paths, HTTP headers, inflating compressed text and empty-string checks.
 */
public class CommonUtil {

	/**
	 * template directory
	 * 
	 * @param con
	 * @return absolute path of template directory
	 */
	public static String getTemplateDir(Context con) {
		// Resolves to <app files dir>/template/alime in the app's internal storage; nothing here
		// creates the directory.
		return con.getFilesDir().getAbsolutePath() + File.separator + "template" + File.separator + "alime";
	}

	/**
	 * header value from response
	 * @param response
	 * @param name header name
	 * @return value
	 */
	public static String getHeaderValue(HttpResponse response, String name) {
		// Only the first of repeated headers is read, and a missing header gives null rather than
		// an empty string.
		Header h = response.getFirstHeader(name);
		return h != null ? h.getValue() : null;
	}

	/**
	 * Unzip the compressed file data
	 * @param jsub binary data
	 * @return null if an error occurs (including an incorrect binary data)
	 */
	public static String inflate(byte[] jsub) {
		InputStream is = new InflaterInputStream( new ByteArrayInputStream(jsub));
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		byte[] buf = new byte[32];
		try {
			// Stops when read returns -1 at end of stream; the 32-byte buffer means many small
			// reads for large payloads.
			for ( int len; (len = is.read(buf)) > 0; )
				ba.write(buf, 0, len);
			return new String(ba.toByteArray(), "UTF-8");
		}
		// in a valid deflate file, we should not reach this line
		catch ( IOException e ) {
			return null;
		}
		finally {
			try { is.close(); } catch ( IOException e ) { }
		}
	}

	/**
	 * @return true if value is empty
	 */
	public static boolean isEmpty(String value){
		// The literal text "null" counts as empty, like null and "", but whitespace-only strings
		// do not.
		return value==null||value.equals("")||value.equals("null");
	}

}
