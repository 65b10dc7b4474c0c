/*
 * Downloads the FAQ archive, saves it as a temporary zip, extracts it into the app's faq directory
 * and reports the outcome. result becomes "SUCCESS" only when resultCode is 0 and both saving and
 * extraction succeed. Otherwise it stays empty, and parseResult publishes it under the DownloadFaq
 * key.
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

public class FaqDownloadTask extends ServerRequest {

	private String result = "";

	FaqDownloadTask(Context context, RequestType requestType) {
		super(context, requestType);
	}

	@Override
	String getUrlPath() {
		return "/MPost/comm/getFAQ.sp";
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
	 * Returns false when the faq directory cannot be created, when writeStream reports failure, or
	 * when anything throws. An exception from extraction skips deleting the temporary zip.
	 */
	private boolean saveAndExtract(HttpResponse response) {
		String faqHomeDirectory = "/data/data/com.wellevel.mpost/files/faq";
		String tempDirectory = "/data/data/com.wellevel.mpost/files/temp";

		File faqDirectory = new File(faqHomeDirectory);
		if (!faqDirectory.exists()) {
			if (!faqDirectory.mkdirs()) {
				return false;
			}
		}

		String tempFilePath = String.format("%s/%s", tempDirectory, "faq.zip");

		try {
			if (NetUtil.writeStream(response.getEntity().getContent(), tempFilePath)) {
				ZipExtractor extractor = new ZipExtractor(context);
				// Extraction writes into the faq directory itself, and the temporary zip is
				// deleted only after it returns.
				extractor.extract(tempFilePath, faqHomeDirectory);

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

			// The HTTP status is not checked here; only resultCode decides whether the body is
			// saved.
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
		params.put(RequestType.DownloadFaq.toString(), result);
	}

}
