/*
 * Downloads the help archive, writes it to a temporary zip, unpacks it into the app's help
 * directory and reports whether that worked. result is set to "SUCCESS" only when resultCode is 0
 * and saveAndExtract returns true. Otherwise it keeps its empty initial value, and parseResult
 * puts it in params under the DownloadHelp key.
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

public class HelpDownloadTask extends ServerRequest {

	private String result = "";

	HelpDownloadTask(Context context, RequestType requestType) {
		super(context, requestType);
	}

	@Override
	String getUrlPath() {
		return "/MPost/comm/getHELP.sp";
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
	 * Creates the help directory if it is missing. Returns false if that fails, if writeStream
	 * reports failure, or if any step throws. An exception during extraction leaves the temporary
	 * zip in place.
	 */
	private boolean saveAndExtract(HttpResponse response) {
		String helpHomeDirectory = "/data/data/com.wellevel.mpost/files/help";
		String tempDirectory = "/data/data/com.wellevel.mpost/files/temp";

		File helpDirectory = new File(helpHomeDirectory);
		if (!helpDirectory.exists()) {
			if (!helpDirectory.mkdirs()) {
				return false;
			}
		}

		String tempFilePath = String.format("%s/%s", tempDirectory, "help.zip");

		try {
			if (NetUtil.writeStream(response.getEntity().getContent(), tempFilePath)) {
				ZipExtractor extractor = new ZipExtractor(context);
				// The archive is unpacked straight into the help directory, and the temporary zip
				// is removed only after extraction returns.
				extractor.extract(tempFilePath, helpHomeDirectory);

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

			// Only resultCode is checked, not the HTTP status, before the response body is saved.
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
		params.put(RequestType.DownloadHelp.toString(), result);
	}

}
