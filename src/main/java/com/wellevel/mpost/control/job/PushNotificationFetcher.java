/*
 * Pulls pending push notification data from the server and shows a notification when the count is
 * above zero. It first passes a terms and version gate and then calls the DeviceRegistrar and
 * RegistrationManager create methods. It then needs a network connection and a public key before
 * sending an HTTPS GET whose security headers use a fresh temporary key. The body is decrypted
 * with that same key and parsed as JSON. Any exception while requesting or reading, including the
 * one thrown for a non-200 status, is caught and dropped, and the stream and connection manager
 * are closed in finally.
 */
package com.wellevel.mpost.control.job;

import android.content.Context;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.exception.HttpStatusException;
import com.wellevel.mpost.common.notification.PushNotifier;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.control.network.ServerRequests;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.register.RegistrationManager;
import com.wellevel.mpost.device.DeviceRegistrar;
import com.wellevel.mpost.prefs.RegisterPrefs;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PushNotificationFetcher
{
	public void fetchNotifications(final Context context) {
		if(!RegisterPrefs.getInstance(context).isTermsAgree()) {
			String appVerStr = RegisterPrefs.getInstance(context).getAppVersion();
			boolean isRegisteredDevice = RegisterPrefs.getInstance(context).isRegisterDeviceMpost();
			// Without terms agreement, the fetch still runs only for a registered device whose
			// stored version, with its dots removed, reads as at least 222. Example: 2.2.2 gives
			// 222 and passes, 2.1.9 gives 219 and stops, and a version without a dot stops.
			if (appVerStr == null || appVerStr.length() <= 0 || !appVerStr.contains(".") || Integer.parseInt(appVerStr.replace(".", "")) < 222 || !isRegisteredDevice) {
				return;
			}
		}

		// These create calls run on every fetch that passes the gate, before the network check.
		DeviceRegistrar.create(context, false);
		/** 단말 정보 등록 */
		RegistrationManager.create(context, "com.wellevel.mpost", false);

		DefaultHttpClient httpClient = null;
		InputStream input = null;
		try
		{
			/* 네트워크 상태 확인 */
			if (!SystemUtil.isNetworkAvailable(context))
			{
				return;
			}
			/* publicKey 가 없는 경우 서버에서 다시 받음 */
			if (DataUtil.isEmpty(Crypto.getInstance(context).getPublicKey()))
			{
				if (!ServerRequests.fetchPublicKey(context))
				{
					return;
				}
			}

			/* pooling connection 사용 설정 */
			PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
			preferenceStore.enablePooling();

			byte[] tmpKey = Crypto.getInstance(context).generateTmpKey();
			HttpGet requestBase = (HttpGet) HttpClientManager.createRequest(HttpClientManager.HttpMethod.Get, "/MPost/push/RetrieveNotificationData.sp");
			HttpHost httpHost = new HttpHost(preferenceStore.getServerDomain(ResourcePaths.productionMode), preferenceStore.getDefaultPort(), "https");

			HttpClientManager httpClientManager = HttpClientManager.getInstance(context);

			httpClient = httpClientManager.createClient(HttpClientManager.ConnManagerType.Single);
			HttpResponse res = httpClient.execute(httpHost, (HttpGet) httpClientManager.applySecurityHeaders(requestBase, tmpKey));

			//쿠키 동기화
			DataUtil.syncCookies(res, httpClient);

			int status_cd = res.getStatusLine().getStatusCode();
			String result_cd = "";
			if (status_cd == 200)
			{
				// getLastHeader returns null for an absent header, so a missing RESULT_CODE or
				// other header ends in the catch-all below and nothing is shown.
				result_cd = res.getLastHeader("RESULT_CODE").getValue();

				if ("0".equals(result_cd))
				{
					res.getLastHeader("PHONE_MAIN_CATEGORY").getValue();

					int charCount = Integer.parseInt(res.getLastHeader("Content-Length").getValue());
					String charset = res.getLastHeader("Content-Charset").getValue();
					byte origin[] = new byte[charCount];
					input = res.getEntity().getContent();
					// Content-Length 만큼 모두 읽음
					int offset = 0;
					// read may return fewer bytes than asked, so the loop continues until
					// Content-Length bytes are in. If the stream ends early, the rest of the
					// buffer stays zero.
					while (offset < charCount)
					{
						int read = input.read(origin, offset, charCount - offset);
						if (read < 0)
							break;
						offset += read;
					}

					// The key must be the same tmpKey passed to applySecurityHeaders for this
					// request; the charset comes from the Content-Charset header.
					String maindata = new String(Crypto.getInstance(context).decryptByKey(origin, tmpKey), charset);

					JSONObject mainObj = new JSONObject(maindata);

					int notificationCount = mainObj.getInt("notificationCount");
					String notificationMessage = mainObj.getString("notificationMessage");

					if (notificationCount > 0)
					{
						// Notification 생성 후 Show
						String tickerText = context.getResources().getString(R.string.common_notification_title);

						new PushNotifier().showPushNotification(context, tickerText, notificationMessage, "P01");
					}

					/* 입력 스트림 닫기 처리 */
					input.close();

				}
				else
				{
					if ("100".equals(result_cd))
					{

					}
					else
					{

					}
				}
			}
			else
			{
				// This is caught by the catch below in this same method, so non-200 statuses end
				// quietly.
				throw new HttpStatusException(status_cd, "");
			}
		}
		catch (ClientProtocolException e)
		{
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
				}
			}
			if (httpClient != null)
			{
				// Each call creates its own client, so its connection manager is shut down here.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
