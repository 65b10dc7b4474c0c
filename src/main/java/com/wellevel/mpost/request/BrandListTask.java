/*
 * Fetches the encrypted brand list, rewrites each brand's four A-series image names into paths
 * under the app's logo directory, downloads the brand images, and then upserts every brand into
 * TB_BRAND. executeRequest fills the brands field, and parseResult later reads it, so parseResult
 * depends on a successful executeRequest. Any failure along the way ends in setServerError,
 * including an image name that resolves outside the logo directory.
 */
package com.wellevel.mpost.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.db.DatabaseOpenHelper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

class BrandListTask extends ServerRequest {

	Context context2;

	BrandListTask(Context context, RequestType requestType) {
		super(context, requestType);
		this.context2 = context;
	}

	@Override
	String getUrlPath() {
		return appendQuery("/MPost/clientcom/clientComList3.sp", "enc=Y");
	}

	@Override
	boolean needsKeys() {
		return true;
	}

	@Override
	void prepare() {
	}

	@Override
	void addHeaders(HttpGet request) {
	}

	List<ContentValues> brands;

	/**
	 * Canonicalizes both the directory and dir/name, and returns null unless the target lies
	 * strictly inside the directory. For example, "a.png" yields "<dir>/a.png", while "../x" or
	 * "." yields null. A null name is checked as the literal text "null". The returned path joins
	 * the original dir and name, not the canonical forms.
	 */
	private static String resolveLogoPath(String dir, String name) throws IOException {
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, String.valueOf(name)).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			return null;
		}
		return String.format("%s/%s", dir, name);
	}

	@Override
	void executeRequest() {
		HttpClient httpClient = new DefaultHttpClient();

		try {
			String brandLogoDir = "/data/data/com.wellevel.mpost/files/logo";

			HttpResponse response = NetUtil.executeGetWithKey(httpClient, this);

			// A non-200 status or a nonzero resultCode stops here, before brands is assigned.
			if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK || resultCode != 0) {
				Logger.logErrorIfDebug("MPostNet", String.format("Brand data request fail statusCode=%d resultCode=%d", response.getStatusLine().getStatusCode(), resultCode));
				return;
			}

			String decryptedBody = decryptField(NetUtil.readStream(response.getEntity().getContent()));

			JSONArray arr = new JSONArray(decryptedBody);
			brands = NetUtil.toContentValuesList(arr);

			for (ContentValues brand : brands) {
				// All four image keys must pass before a brand is kept. The first rejected key
				// aborts the whole list with a server error.
				for (String key : new String[] { "clientComImageA1", "clientComImageA2", "clientComImageA0", "clientComImageA3" }) {
					String logoPath = resolveLogoPath(brandLogoDir, brand.getAsString(key));
					if (logoPath == null) {
						setServerError();
						return;
					}
					brand.put(key, logoPath);
				}
			}

			// Images are fetched only after every logo path has been rewritten; the call receives
			// this task.
			if (!NetUtil.downloadBrandImage(httpClient, this)) {
				setServerError();
				return;
			}

			checkResponse(response);
		} catch (Exception e) {
			// Any exception becomes a server error, including a failure to parse the decrypted
			// body as a JSON array. The finally block still shuts down the client's connections.
			setServerError();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	void parseResult() {
		// update or insert to db
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

		try {
			for (ContentValues brand : brands) {
				// The I-series image keys are removed so they are not written to TB_BRAND.
				brand.remove("clientComImageI0");
				brand.remove("clientComImageI1");
				brand.remove("clientComImageI2");
				brand.remove("clientComImageI3");

				brand.put("alramPeriod", "1");

				// update or insert to database
				int affectedCount = db.update("TB_BRAND", brand, "clientComSeqno" + " = ?", new String[] { brand.getAsString("clientComSeqno") });
				// An update matched on clientComSeqno that changes no row means the brand is new,
				// so it is inserted. A brand whose seqno already exists is updated in place.
				if (affectedCount == 0) {
					db.insert("TB_BRAND", null, brand);
				}
			}
		} finally {
			// The database is closed even if an update or insert throws.
			db.close();
		}

	}
}
