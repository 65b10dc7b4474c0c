/*
 * Fetches the user's card list using encrypted credential headers and, on success, replaces the
 * local card table with it. executeRequest stores the RESULT_VALUE header in resultValue and, only
 * when it is "SSS", stores the decrypted body in cardInfoJson. parseResult reads both fields, so
 * it must run after executeRequest. Whatever the outcome, the raw result value is published in
 * params under the RetrieveUserCardInfo key.
 */
package com.wellevel.mpost.request;

import android.content.ContentValues;
import android.content.Context;

import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.db.MyCardDao;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

import lombok.SneakyThrows;

@Deprecated
public class CardInfoRequest extends ServerRequest {
	
	/**
	 * Raw RESULT_VALUE header from the last response; "SSS" is the only value that leads to cards
	 * being stored.
	 */
	private String resultValue;
	/**
	 * Decrypted JSON array text of the cards; it stays unset unless resultValue is "SSS".
	 */
	private String cardInfoJson;

	CardInfoRequest(Context context, RequestType type) {
		super(context, type);
	}

	@Override
	boolean needsKeys() {
		return true;
	}

	@Override
	String getUrlPath() {
		return "/MPost/cardManager/retriveUserCardInfo.sp";
	}
	
	@Override
	void prepare() { }

	@Override
	void addHeaders(HttpGet get) {
        get.setHeader("USER_ID", encryptField(PreferenceStore.getInstance(context).getUserId()));
        get.setHeader("USER_PASSWORD", encryptField(PreferenceStore.getInstance(context).getUserPw()));
	}

	@Override
	@SneakyThrows
	void executeRequest() {
		DefaultHttpClient httpClient = HttpClientManager.getInstance(context).createClient(HttpClientManager.ConnManagerType.Single);
		try {
			HttpResponse response = NetUtil.executeGet(httpClient, this);
			checkResponse(response);
			
			resultValue = DataUtil.getHeaderValue(response, "RESULT_VALUE");
			if (resultValue.equals("SSS")) {
			    cardInfoJson = decryptField(NetUtil.readStream(response.getEntity().getContent()));
			}
			
        } finally {
            // Shutting down here releases the single-connection manager even when the request, the
            // stream read or the decryption throws.
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }
	}

	@Override
	void parseResult() throws JSONException {
	    if (resultValue.equals("SSS")) {
    	    // All stored cards are deleted before the JSON is parsed, so a JSONException from a
    	    // malformed array leaves the table empty rather than holding the previous list.
    	    MyCardDao.deleteAllCards(context);
    	    
    	    List<ContentValues> cards = DataUtil.parseCardList(new JSONArray(cardInfoJson));
    	    // An empty parsed list leaves the table empty after the delete above.
    	    if (cards != null && cards.size() > 0) {
    	        for (ContentValues card : cards) {
    	            MyCardDao.saveCard(context, card);
    	        }
    	    }
    	}
	    
        params.put(RequestType.RetrieveUserCardInfo.toString(), resultValue);
	}
}
