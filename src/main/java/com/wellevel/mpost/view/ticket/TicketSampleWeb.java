/*
 * Shows a sample page bundled in the app's assets inside a WebView, with a button that closes the
 * screen.
 */
package com.wellevel.mpost.view.ticket;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.wellevel.mpost.R;

@Deprecated
public class TicketSampleWeb extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ticket_sample_web);

		Button pre = (Button)findViewById(R.id.ticket_sample_pre);
		pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.webView = (WebView)findViewById(R.id.ticket_sample_webview);
		this.webView.loadUrl("file:///android_asset/sample/resort/index.html");

	}

}
