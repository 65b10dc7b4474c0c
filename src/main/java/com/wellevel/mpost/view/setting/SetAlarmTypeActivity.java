/*
 * Lets the user pick one of three alarm options for either the receive alarm (type 10001) or the
 * payment alarm (type 10002), passed in the "type" extra. onCreate loads the stored choice from
 * PreferenceStore and highlights the matching image. Taps only move the highlight and update
 * selectedOption. Leaving by the back key or the back button calls saveAndExit, which stores the
 * choice and returns RESULT_OK with the same type to the caller.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.config.PreferenceStore;

public class SetAlarmTypeActivity extends Activity {

    String tag = "MPost : SetAlarmTypeActivity";
    private ImageView option0Image;
    private ImageView option1Image;
    private ImageView option2Image;
    /**
     * Value of the "type" extra; it defaults to 0 when absent, and then nothing is loaded or
     * saved.
     */
    private int alarmType;
    /**
     * Index 0–2 of the highlighted option. A stored value outside that range highlights no image
     * and is written back unchanged if the user taps nothing.
     */
    private int selectedOption = 0;

    /**
     * Saves to the preference that matches alarmType, then finishes with RESULT_OK even for an
     * unknown type. The type is echoed back so the caller can tell which setting changed.
     */
    private void saveAndExit() {
        switch (this.alarmType) {
            case 10001:
                PreferenceStore.getInstance(this).setReceiveAlimType(
                        this.selectedOption);
                break;
            case 10002:
                PreferenceStore.getInstance(this).setPaymentAlimType(
                        this.selectedOption);
                break;
        }
        Intent data = new Intent();

        data.putExtra("type", this.alarmType);

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alim_type_layout);

        this.alarmType = getIntent().getIntExtra("type", 0);

        this.option0Image = ((ImageView) findViewById(R.id.imgalpN0));
        this.option1Image = ((ImageView) findViewById(R.id.imgalpN1));
        this.option2Image = ((ImageView) findViewById(R.id.imgalpN2));

        TextView titleView = (TextView) findViewById(R.id.title_tv);

        switch (this.alarmType) {
            case 10001:
                titleView.setText(getString(R.string.str_alarm_note5_1));
                this.selectedOption = PreferenceStore.getInstance(this)
                        .getReceiveAlimType();
                break;
            case 10002:
                titleView.setText(getString(R.string.str_alarm_note5_2));
                this.selectedOption = PreferenceStore.getInstance(this)
                        .getPaymentAlimType();
                break;
        }

        // Exactly one image shows list_select for values 0–2; the listeners below keep that rule
        // on every tap.
        if (this.selectedOption == 0) {
            this.option0Image.setBackgroundResource(R.drawable.list_select);
            this.option1Image.setBackgroundResource(R.drawable.list_default);
            this.option2Image.setBackgroundResource(R.drawable.list_default);
        } else if (this.selectedOption == 1) {
            this.option0Image.setBackgroundResource(R.drawable.list_default);
            this.option1Image.setBackgroundResource(R.drawable.list_select);
            this.option2Image.setBackgroundResource(R.drawable.list_default);
        } else if (this.selectedOption == 2) {
            this.option0Image.setBackgroundResource(R.drawable.list_default);
            this.option1Image.setBackgroundResource(R.drawable.list_default);
            this.option2Image.setBackgroundResource(R.drawable.list_select);
        }

        this.option0Image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetAlarmTypeActivity.this.selectedOption = 0;

                SetAlarmTypeActivity.this.option0Image
                        .setBackgroundResource(R.drawable.list_select);

                SetAlarmTypeActivity.this.option1Image
                        .setBackgroundResource(R.drawable.list_default);

                SetAlarmTypeActivity.this.option2Image
                        .setBackgroundResource(R.drawable.list_default);
            }
        });
        this.option1Image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetAlarmTypeActivity.this.selectedOption = 1;

                SetAlarmTypeActivity.this.option0Image
                        .setBackgroundResource(R.drawable.list_default);

                SetAlarmTypeActivity.this.option1Image
                        .setBackgroundResource(R.drawable.list_select);

                SetAlarmTypeActivity.this.option2Image
                        .setBackgroundResource(R.drawable.list_default);
            }
        });
        this.option2Image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetAlarmTypeActivity.this.selectedOption = 2;

                SetAlarmTypeActivity.this.option0Image
                        .setBackgroundResource(R.drawable.list_default);

                SetAlarmTypeActivity.this.option1Image
                        .setBackgroundResource(R.drawable.list_default);

                SetAlarmTypeActivity.this.option2Image
                        .setBackgroundResource(R.drawable.list_select);
            }
        });
        // The on-screen back button takes the same save path as the back key.
        findViewById(R.id.btnAlpBack).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        SetAlarmTypeActivity.this.saveAndExit();
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the start and stop of this screen to Google Analytics for activity tracking.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
