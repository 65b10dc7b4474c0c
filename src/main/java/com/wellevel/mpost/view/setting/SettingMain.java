/*
 * Acts as the settings hub: sends each menu button to its screen or to an email, dial or store
 * intent, and shows the current and latest app versions. onCreate binds the shared click handler
 * first. It then compares the stored latest version with the installed one and shows the update
 * button only when the latest is newer, replacing the listener bound earlier. The notice entry
 * requires network and service availability and shows an alert instead when either check fails.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.AppInfo;
import com.wellevel.mpost.common.util.CommonUtil;
import com.wellevel.mpost.common.util.DeviceInfo;
import com.wellevel.mpost.data.prefs.AppPreferences;
import com.wellevel.mpost.view.common.FaqActivity;

public class SettingMain extends Activity implements View.OnClickListener {

    String TAG = "MPost : SettingMain";

    /**
     * Source of the stored latest version and update URL.
     */
    private AppPreferences settings;

    TextView latestTxt;
    TextView currentTxt;
    /**
     * Dot-stripped integer forms of the latest and installed versions, set only when both strings
     * are non-empty and parse.
     */
    int latest;
    int current;
    ImageView newIcon;
    Button lockButton;
    int i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_00_setting);

        settings = AppPreferences.getInstance(SettingMain.this);

        bindClickListeners();

        currentTxt = (TextView) findViewById(R.id.txtSetCVer);
        latestTxt = (TextView) findViewById(R.id.txtSetLVer);
        newIcon = (ImageView) findViewById(R.id.imgnewicon);
        lockButton = (Button) findViewById(R.id.btnSetUpdate);

        currentTxt.setText("Ver" + AppInfo.getVersionName(this));

        String strLatestVersion, strCurrentVersion;

        strLatestVersion = settings.getLatestVersion();
        strCurrentVersion = AppInfo.getVersionName(this);

        try {
            // Versions are compared as integers with the dots removed, so "1.3.1" becomes 131 and
            // "1.2.9" becomes 129. If the stored latest is not newer, the installed version is
            // shown in its place; a parse failure keeps the stored string.
            if (Integer.parseInt(strLatestVersion.replace(".", "")) <= Integer.parseInt(strCurrentVersion.replace(".", ""))) {
                strLatestVersion = strCurrentVersion;
            }
        } catch (Exception e) {
        }

        latestTxt.setText("Ver" + strLatestVersion);

        currentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                i++;
            }
        });

        // Skipped when either version string is empty, leaving the update button as the layout
        // defines it.
        if (!settings.getLatestVersion().equals("") && !AppInfo.getVersionName(this).equals("")) {
            try {

                current = Integer.parseInt(AppInfo.getVersionName(this).replace(".", ""));
                latest = Integer.parseInt(settings.getLatestVersion().replace(".", ""));

                // With latest 131 and current 129, the button appears and clicks reach onClick.
                // Otherwise its listener is cleared and it is hidden, overriding what
                // bindClickListeners set.
                if (latest > current) {
                    lockButton.setVisibility(View.VISIBLE);
                    lockButton.setOnClickListener(this);
                } else {
                    lockButton.setOnClickListener(null);
                    lockButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }

        }

        findViewById(R.id.btnSetBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }


    // Service maintenance notice
    private void showServiceDownAlert() {

        // Builds the maintenance-window text from CommonUtil.serviceDownStart and serviceDownEnd.
        // Characters 4–6, 6–8, 8–10 and 10–12 of each are read as month, day, hour and minute, and
        // the first four are skipped, so both strings must be at least 12 characters long.
        StringBuilder sb =  new StringBuilder();

        sb.append(CommonUtil.serviceDownStart.substring(4, 6));
        sb.append(getString(R.string.service_down_alert_date_month));
        sb.append(" ");
        sb.append(CommonUtil.serviceDownStart.substring(6, 8));
        sb.append(getString(R.string.service_down_alert_date_day));
        sb.append(" ");
        sb.append(CommonUtil.serviceDownStart.substring(8, 10));
        sb.append(getString(R.string.service_down_alert_date_hour));
        sb.append(" ");
        sb.append(CommonUtil.serviceDownStart.substring(10, 12));
        sb.append(getString(R.string.service_down_alert_date_minute));

        sb.append(" ~\n");

        sb.append(CommonUtil.serviceDownEnd.substring(4, 6));
        sb.append(getString(R.string.service_down_alert_date_month));
        sb.append(" ");
        sb.append(CommonUtil.serviceDownEnd.substring(6, 8));
        sb.append(getString(R.string.service_down_alert_date_day));
        sb.append(" ");
        sb.append(CommonUtil.serviceDownEnd.substring(8, 10));
        sb.append(getString(R.string.service_down_alert_date_hour));
        sb.append(" ");
        sb.append(CommonUtil.serviceDownEnd.substring(10, 12));
        sb.append(getString(R.string.service_down_alert_date_minute));


        String dateString = sb.toString();

        // The builder is reused for the second part: the prefix line, then the date range.
        sb =  new StringBuilder();

        sb.append(getString(R.string.service_down_alert_date_prefix));
        sb.append("\n");
        sb.append(dateString);

        AlertDialog.Builder aBuilder = new AlertDialog.Builder(SettingMain.this);

        // The dialog can't be cancelled, so the user must tap confirm, which only dismisses it.
        aBuilder
                .setMessage(getString(R.string.service_down_alert_move)+"\n"+sb.toString()).setCancelable(false)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
    }


    protected void bindClickListeners(){

        // Every id here is routed to this activity's onClick; each must exist in set_00_setting,
        // since findViewById returns null otherwise.
        int[] bindIds = { R.id.btnSetAccount,
                R.id.btnSetAlarm, //가맹점별알림
                R.id.btnSetLock,
                R.id.btnSetBackup, //데이터 백업/복원
                R.id.btnSetNotice, //공지사항
                R.id.txtSetHelp, //도움말
                R.id.txtSetFaq,
                R.id.btnSetSendEmail,
                R.id.btnSetCall,
                R.id.btnOpenLicense,
                R.id.btnSetUpdate,
        };

        for (int i: bindIds) {
            findViewById(i).setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        Context context = getApplicationContext();
        Intent intent;

        // Screens inside the app are started with the application context. Help and FAQ add
        // CLEAR_TOP, so an instance already in the task is reused and the activities above it are
        // cleared.
        switch (id) {

            case R.id.btnSetAccount:
                intent = new Intent(context, LoginSNS.class);
                startActivity(intent);

                break;

            case R.id.btnSetAlarm:

                intent = new Intent(context, SetAlarm.class);
                startActivity(intent);

                break;

            case R.id.btnSetLock:

                intent = new Intent(context, LockMain.class);
                startActivity(intent);

                break;

            case R.id.btnSetBackup:

                intent = new Intent(context, BackupRestore.class);
                startActivity(intent);

                break;

            case R.id.btnSetNotice:

                // Notices need both a network connection and an available service; during a
                // service outage the maintenance alert is shown and the break skips the notice
                // screen.
                if (DeviceInfo.isNetworkAvailable(context)) {
                    if (!DeviceInfo.isServiceAvailable(this)) {
                        showServiceDownAlert();
                        break;
                    }
                    startActivity(new Intent(context, notification.class));
                }
                else {

                    showNetworkError();

                }

                break;

            case R.id.txtSetHelp:

                intent = new Intent(context, HelpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                break;

            case R.id.txtSetFaq:

                intent = new Intent(context, FaqActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.btnSetSendEmail:

                Uri uri = Uri.parse("mailto:" + "support@mail.example");
                intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(intent);

                break;

            case R.id.btnSetCall:

                // ACTION_DIAL only fills in the dialer; the user still places the call.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "15550100"));
                startActivity(intent);

                break;

            case R.id.btnOpenLicense:
                intent = new Intent(context, SetLicense.class);
                startActivity(intent);
                break;

            case R.id.btnSetUpdate:
                // A non-empty stored update URL takes priority; otherwise this package's store
                // page is opened through a market URI.
                String appUrl = settings.getUpdateUrl();

                if (appUrl != null && appUrl.length() > 0) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                    startActivity(intent);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.wellevel.mpost"));
                    startActivity(intent);
                }

                break;

            default:

                break;

        } // 스위치 끝


    }


    public void showNetworkError() {

        // The notice can't be cancelled, and its confirm button only dismisses it.
        new AlertDialog.Builder(SettingMain.this)
                .setMessage(R.string.network_error)
                        .setCancelable(false)
                        .setPositiveButton(
                        getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
    }

    /**
     * Called when the activity has become visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Analytics visibility is reported only above API level FROYO.
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    /**
     * Called when the activity is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }

}
