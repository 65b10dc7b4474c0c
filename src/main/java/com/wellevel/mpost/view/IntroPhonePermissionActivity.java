package com.wellevel.mpost.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.SystemUtil;

public class IntroPhonePermissionActivity extends Activity {

    /**
     * This request code identifies the permission request in onRequestPermissionsResult.
     */
    private final int requestCode = 1;
    private Button   permissionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String uri = getIntent().getDataString();

        // A data URI with any other prefix leads to no action here.
        if (getIntent().getDataString() != null) {
            String appScheme = "mpost://";

            if (uri.startsWith(appScheme)) {
                // finish only marks the activity to close, so the code after it still runs.
                finish();

                if (MainActivity.getState() == 0) {
                    Intent intent = new Intent(this, MainActivity.class);

                    // CLEAR_TOP reuses a MainActivity instance already in the task, closing the
                    // activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("REFRESH", true);
                    this.startActivity(intent);
                }
            }
        } else {
            setContentView(R.layout.intro_phone_permission);

            permissionButton = (Button) findViewById(R.id.intro_phone_permission_ok);

            permissionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The permission is checked again at click time, so a grant made in settings
                    // skips the request dialog.
                    int result = ContextCompat.checkSelfPermission(IntroPhonePermissionActivity.this, Manifest.permission.READ_PHONE_STATE);

                    if (result == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent();
                        intent.setClass(IntroPhonePermissionActivity.this, IntroActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        ActivityCompat.requestPermissions(IntroPhonePermissionActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            // The result is read from a fresh permission check rather than from grantResults,
            // which is empty when the request is cancelled.
            int result = ContextCompat.checkSelfPermission(IntroPhonePermissionActivity.this, Manifest.permission.READ_PHONE_STATE);

            if (result == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setClass(this, IntroActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // This path does not return, so it also reaches the finish call at the end.
                startActivity(intent);
            } else {
                // A false rationale after a denial typically means the user chose not to be asked
                // again, so the only remaining route is the app settings screen.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    DialogHelper dialogHelper = new DialogHelper(this);
                    dialogHelper.setContentText(R.string.permission_guide_android_setting);
                    dialogHelper.setConfirmButton("", new ResultCallback() {
                        @Override
                        public void onResult(String resultContent) {
                            SystemUtil.openAppSettings(IntroPhonePermissionActivity.this);
                            finish();
                        }
                    });
                    dialogHelper.show();
                    // The return skips the finish below, so the activity stays open behind the
                    // dialog until the user confirms.
                    return;
                }
            }
            finish();
        }
    }
}
