/*
 * Downloads the terms archive, stores it as a temporary zip, extracts it into the app's terms
 * directory and records the result. result holds "SUCCESS" only when resultCode is 0 and saving
 * and extraction both succeed. In every other case it stays empty, and parseResult passes it to
 * params under the DownloadTerms key.
 */
package com.wellevel.mpost.request;

import android.content.Context;

import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.common.util.ZipExtractor;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.control.network.HttpClientManager.ConnManagerType;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TermsDownloadTask extends ServerRequest {

	private String result = "";

	TermsDownloadTask(Context context, RequestType requestType) {
		super(context, requestType);
	}

	@Override
	String getUrlPath() {
		return "/MPost/comm/getTerms.sp";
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
	
	
	/**
	 * Makes sure the terms directory exists, then writes and extracts the archive. It returns
	 * false when the directory cannot be created, when writeStream reports failure, or on any
	 * exception. An exception thrown by extraction skips removal of the temporary zip.
	 */
	private boolean saveAndExtract(HttpResponse response) {
		String termsHomeDirectory = "/data/data/com.wellevel.mpost/files/terms";
		String tempDirectory = "/data/data/com.wellevel.mpost/files/temp";

		File termsDirectory = new File(termsHomeDirectory);
		if (!termsDirectory.exists()) {
			if (!termsDirectory.mkdirs()) {
				return false;
			}
		}

		String tempFilePath = String.format("%s/%s", tempDirectory, "terms.zip");

		try {
			if (NetUtil.writeStream(response.getEntity().getContent(), tempFilePath)) {
				ZipExtractor extractor = new ZipExtractor(context);
				// Extraction targets the terms directory directly, and the temporary zip is
				// deleted only once it has returned.
				extractor.extract(tempFilePath, termsHomeDirectory);

				// delete temp file
				SystemUtil.deleteRecursively(new File(tempFilePath));
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}


	
	@Override
	void executeRequest() {
		DefaultHttpClient httpClient = HttpClientManager.getInstance(context).createClient(ConnManagerType.Single);

		try {
			HttpResponse response = NetUtil.executeGet(httpClient, this);
			checkResponse(response);

			// The body is saved only when resultCode is 0; the HTTP status code plays no part in
			// that check.
			if (resultCode == 0) {
				if (saveAndExtract(response)) {
					result = "SUCCESS";
				}
			}
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	void parseResult() {
		// set result
		params.put(RequestType.DownloadTerms.toString(), result);
	}

}
