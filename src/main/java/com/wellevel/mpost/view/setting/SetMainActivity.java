/*
 * Settings hub screen: onCreate inflates the layout and routes the listed buttons to onClick. It
 * also compares the installed version name with the vendor version in PreferenceStore to label the
 * latest version and to show or hide the update button. onClick maps each view id to an Intent and
 * starts it at the end unless a case returns early. Targets are either an in-app settings screen
 * or an external mail, dial, browser or store view. The notice entry first checks the network and
 * the system time, and shows one of two DialogHelper alerts when a check fails. Analytics start
 * and stop are reported from onStart and onStop.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.view.common.FaqActivity;

public class SetMainActivity extends Activity implements OnClickListener{
	String TAG = "MPost : SetMainActivity";
	private PreferenceStore settings;
	/**
	 * Version names with the dots removed, parsed as integers; set only in onCreate, and only when
	 * both names are non-empty and parse.
	 */
	int appVersionCode;
	int serverVersionCode;
	TextView currentVersionView;
	TextView latestVersionView;
	ImageView newVersionIcon;
	Button updateButton;
	private int versionTapCount = 0;

	private void showServiceDownAlert() {
		// Month, day, hour and minute come from characters 4 to 12 of DataUtil.lastUrl, each
		// followed by its localized unit; a string shorter than 12 characters makes substring
		// throw StringIndexOutOfBoundsException.
		String startDate = DataUtil.lastUrl.substring(4,6) + getString(R.string.service_down_alert_date_month) + " " 
				+ DataUtil.lastUrl.substring(6,8) + getString(R.string.service_down_alert_date_day) + " "
				+ DataUtil.lastUrl.substring(8,10) + getString(R.string.service_down_alert_date_hour) + " "
				+ DataUtil.lastUrl.substring(10,12) + getString(R.string.service_down_alert_date_minute);
		// The end of the window is read the same way from DataUtil.lastResponse.
		String endDate = DataUtil.lastResponse.substring(4,6) + getString(R.string.service_down_alert_date_month) + " "
				+ DataUtil.lastResponse.substring(6,8) + getString(R.string.service_down_alert_date_day) + " "
				+ DataUtil.lastResponse.substring(8,10) + getString(R.string.service_down_alert_date_hour) + " "
				+ DataUtil.lastResponse.substring(10,12) + getString(R.string.service_down_alert_date_minute);

		String str = getString(R.string.service_down_alert_date_prefix) + "\n" + startDate + " ~\n" + endDate;
		final DialogHelper helper = new DialogHelper(this);
		helper.setContentText(getString(R.string.service_down_alert_move) + "\n" + str);
		// The confirm callback is empty, so the dialog only informs and changes nothing.
		helper.setConfirmButton("", new ResultCallback() {
			@Override
			public void onResult(String result) {

			}
		});
		helper.show();
	}


	/**
	 * Every listed control goes to onClick; onCreate later removes the update button's listener
	 * again when no newer version exists.
	 */
	protected void bindClickListeners() {
		findViewById(R.id.btnSetAccount).setOnClickListener(this);
		findViewById(R.id.btnSetAlarm).setOnClickListener(this);
		findViewById(R.id.btnSetLock).setOnClickListener(this);
		findViewById(R.id.btnSetBackup).setOnClickListener(this);
		findViewById(R.id.btnSetNotice).setOnClickListener(this);
		findViewById(R.id.txtSetHelp).setOnClickListener(this);
		findViewById(R.id.txtSetFaq).setOnClickListener(this);
		findViewById(R.id.btnSetSendEmail).setOnClickListener(this);
		findViewById(R.id.btnSetCall).setOnClickListener(this);
		findViewById(R.id.btnOpenLicense).setOnClickListener(this);
		findViewById(R.id.btnSetUpdate).setOnClickListener(this);
		findViewById(R.id.btnSetMarketPush).setOnClickListener(this);
		findViewById(R.id.btnSetPointService).setOnClickListener(this);
		findViewById(R.id.btnSetDigitalReceipt).setOnClickListener(this);
	}

public void showNetworkErrorDialog() {
	
	DialogHelper dialog = new DialogHelper(this);
	dialog.setContentText(R.string.network_error);
	dialog.setConfirmButton("", new ResultCallback() {
		@Override
		public void onResult(String result) {
			
		}
	});
	dialog.show();
	
	
}
	public void onClick(View v) {

		// Stays null only on the default path, which returns before the shared startActivity is
		// reached.
		Intent intent = null;
		final Context context = getApplicationContext();
		
		switch(v.getId()){
		case R.id.btnSetAccount:
			intent = new Intent(context, SetAccountActivity.class);
			break;
		case R.id.btnSetAlarm:
			intent = new Intent(context, SetAlarmMainActivity.class);
			break;
		case R.id.btnSetLock:
			intent = new Intent(context, SetLockMainActivity.class);
			break;
		case R.id.btnSetBackup:
			intent = new Intent(context, SetBackupActivity.class);
			break;
		case R.id.btnSetNotice:
			// Notices need the network and a passing system-time check; either failure shows a
			// dialog and starts nothing.
			if(SystemUtil.isNetworkAvailable(context)){
				if(!SystemUtil.checkSystemTime(SetMainActivity.this)){
					showServiceDownAlert();
					return;
				}
				intent = new Intent(context, SetNoticeActivity.class);
			}else{
				showNetworkErrorDialog();
				return;
			}
			break;
		case R.id.txtSetFaq:
			intent = new Intent(context, FaqActivity.class);
			// CLEAR_TOP brings an existing instance of the target forward and drops screens above
			// it instead of stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		case R.id.txtSetHelp:
			intent = new Intent(context, SetHelpActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;

		// The mail and dial cases hand off to external apps and return, skipping the shared
		// startActivity below the switch.
		case R.id.btnSetSendEmail:
			Uri uri=Uri.parse("mailto:help@service.example");
			intent=new Intent(Intent.ACTION_SENDTO,uri);
			startActivity(intent);
			return;
		case R.id.btnSetCall:
			String telNum = "tel:"+"15550100";
			intent = new Intent(Intent.ACTION_DIAL,Uri.parse(telNum));
			startActivity(intent);

			return;
		case R.id.btnOpenLicense:
			intent = new Intent(context,SetLicenseActivity.class);

			break;
		case R.id.btnSetUpdate:
			// A non-empty vendor update URL is opened directly and returns; a null or empty one
			// falls back to the store details URI, which is started after the switch.
			String updateUrl = settings.getMpostVendorUpdateUrl();
			if(updateUrl != null && updateUrl.length() > 0) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
				startActivity(intent);
				return;
			}
			else {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.wellevel.mpost"));
			}
			break;
		case R.id.btnSetMarketPush:
			intent = new Intent(context,SetMarketPushActivity.class);
			break;
			default :
				return;
				
		}
		startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_00_setting);
		settings = PreferenceStore.getInstance(this);
		bindClickListeners();
		currentVersionView = (TextView) findViewById(R.id.txtSetCVer);
		latestVersionView = (TextView) findViewById(R.id.txtSetLVer);
		newVersionIcon = (ImageView) findViewById(R.id.imgnewicon);
		updateButton = (Button) findViewById(R.id.btnSetUpdate);
		currentVersionView.setText("Ver" + CommonGlobal.getAppVersionName(this));

		// Show the installed version when the server-reported one is not newer
		String currentVersionName = CommonGlobal.getAppVersionName(this);
		// Example: vendor "2.1.0" gives 210 and installed "2.0.5" gives 205, so "Ver2.1.0" is
		// shown; with vendor "2.0.0" (200) the installed name is shown instead. If either name is
		// not numeric once the dots are removed, the vendor string is shown unchanged.
		String VendorVersionName = settings.getMpostVendorVersion();
		try {
			int num1 = Integer.parseInt(VendorVersionName.replace(".", ""));
			int num2 = Integer.parseInt(currentVersionName.replace(".", ""));
			if (num1 <= num2)
				VendorVersionName = currentVersionName;
		} catch (Exception e) {

		}

		latestVersionView.setText("Ver" + VendorVersionName);

		currentVersionView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				versionTapCount++;
				// Every 20th tap shows a short toast and starts the count over.
				if(versionTapCount >= 20) {
					Toast.makeText(SetMainActivity.this, "구글플레이", Toast.LENGTH_SHORT).show();
					versionTapCount = 0;
				}

			}
		});

		// The update button is shown only when the server number is strictly greater than the
		// installed one; equal or lower hides it and removes its listener. If either string fails
		// to parse, the button keeps its layout visibility and the listener set in
		// bindClickListeners.
		if (!(settings.getMpostVendorVersion().equals("")) && !(CommonGlobal.getAppVersionName(this).equals(""))) {
			try {
				appVersionCode = Integer.parseInt(CommonGlobal.getAppVersionName(this).replace(".", ""));
				serverVersionCode = Integer.parseInt(settings.getMpostVendorVersion().replace(".", ""));
				if (serverVersionCode > appVersionCode) {

					updateButton.setVisibility(View.VISIBLE);
					updateButton.setOnClickListener(this);
				} else {
					updateButton.setOnClickListener(null);
					updateButton.setVisibility(View.GONE);
				}
			} catch (Exception ex) {

			}
		}
		findViewById(R.id.btnSetBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Paired with reportActivityStop in onStop, so Google Analytics measures the time this
	    // screen is visible.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
