/*
 * Lets the user choose one of four alarm periods, coded "0" to "3", for the brand whose sequence
 * number arrives in "BRAND_SEQ". onCreate highlights the period passed in "BRAND_ALARM_PERIOD".
 * Tapping an option changes only the in-memory alarmPeriod and the highlight. The choice is
 * written to the database only on exit, by the back key or the back button, and both then return
 * to SetAlarmMainActivity.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;

public class SetBillAlarmPeriodActivity extends Activity {

    String tag = "MPost : SetBillAlarmPeriodActivity";

    ImageView option0Image;
    ImageView option1Image;
    ImageView option2Image;
    ImageView option3Image;

    String brandSeq;
    /**
     * Holds the string from the intent or one of "0"–"3"; a null extra becomes "0".
     */
    String alarmPeriod;

    @Override
    public void onBackPressed() {
        // A writable handle is taken from the shared helper for each save and closed right after
        // execSQL.
        SQLiteDatabase db = DatabaseOpenHelper.getInstance(this).getWritableDatabase();
        String theAddBrandQueryString = SQLQueryManager
                .updateBrandAlarmPeriod(this.brandSeq, this.alarmPeriod);
        db.execSQL(theAddBrandQueryString);
        db.close();
        Intent intent = new Intent(this, SetAlarmMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set activity layout file
        setContentView(R.layout.set_10_alarm_period);

        // Retrieve views
        this.option0Image = ((ImageView) findViewById(R.id.imgalpN0));
        this.option1Image = ((ImageView) findViewById(R.id.imgalpN1));
        this.option2Image = ((ImageView) findViewById(R.id.imgalpN2));
        this.option3Image = ((ImageView) findViewById(R.id.imgalpN3));

        this.brandSeq = getIntent().getStringExtra("BRAND_SEQ");
        this.alarmPeriod = getIntent().getStringExtra("BRAND_ALARM_PERIOD");
        // Null and "0" both select the first option. The null case is normalised so later equals
        // calls and the saved value are non-null. Any value other than "0"–"3" highlights nothing
        // but is kept and saved back unchanged unless an option is tapped.
        if ((this.alarmPeriod == null) || (this.alarmPeriod.equals("0"))) {
            this.alarmPeriod = "0";
            this.option0Image
                    .setBackgroundResource(R.drawable.list_select);
            this.option1Image
                    .setBackgroundResource(R.drawable.list_default);
            this.option2Image
                    .setBackgroundResource(R.drawable.list_default);
            this.option3Image
                    .setBackgroundResource(R.drawable.list_default);
        } else if (this.alarmPeriod.equals("1")) {
            this.option0Image
                    .setBackgroundResource(R.drawable.list_default);
            this.option1Image
                    .setBackgroundResource(R.drawable.list_select);
            this.option2Image
                    .setBackgroundResource(R.drawable.list_default);
            this.option3Image
                    .setBackgroundResource(R.drawable.list_default);
        } else if (this.alarmPeriod.equals("2")) {
            this.option0Image
                    .setBackgroundResource(R.drawable.list_default);
            this.option1Image
                    .setBackgroundResource(R.drawable.list_default);
            this.option2Image
                    .setBackgroundResource(R.drawable.list_select);
            this.option3Image
                    .setBackgroundResource(R.drawable.list_default);
        } else if (this.alarmPeriod.equals("3")) {
            this.option0Image
                    .setBackgroundResource(R.drawable.list_default);
            this.option1Image
                    .setBackgroundResource(R.drawable.list_default);
            this.option2Image
                    .setBackgroundResource(R.drawable.list_default);
            this.option3Image
                    .setBackgroundResource(R.drawable.list_select);
        }

        // Same save-and-return path as onBackPressed; the two must change together if saving
        // changes.
        findViewById(R.id.btnAlpBack).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        SQLiteDatabase db = DatabaseOpenHelper
                                .getInstance(SetBillAlarmPeriodActivity.this)
                                .getWritableDatabase();
                        String theAddBrandQueryString = SQLQueryManager
                                .updateBrandAlarmPeriod(
                                        SetBillAlarmPeriodActivity.this.brandSeq,
                                        SetBillAlarmPeriodActivity.this.alarmPeriod);
                        db.execSQL(theAddBrandQueryString);
                        db.close();
                        Intent intent = new Intent(
                                SetBillAlarmPeriodActivity.this,
                                SetAlarmMainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        SetBillAlarmPeriodActivity.this.startActivity(intent);

                        SetBillAlarmPeriodActivity.this.finish();
                    }
                });
        // Each option listener sets alarmPeriod to its own code and moves the single list_select
        // highlight to its image. For example, opening with "2" and tapping option 0 saves "0" on
        // exit.
        this.option0Image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!SetBillAlarmPeriodActivity.this.alarmPeriod.equals("0")) {
                    String tmp = SetBillAlarmPeriodActivity.this.alarmPeriod;
                }
                // A tap stores nothing in the database; the new value is written only when the
                // user leaves the screen.
                SetBillAlarmPeriodActivity.this.alarmPeriod = "0";
                SetBillAlarmPeriodActivity.this.option0Image
                        .setBackgroundResource(R.drawable.list_select);
                SetBillAlarmPeriodActivity.this.option1Image
                        .setBackgroundResource(R.drawable.list_default);
                SetBillAlarmPeriodActivity.this.option2Image
                        .setBackgroundResource(R.drawable.list_default);
                SetBillAlarmPeriodActivity.this.option3Image
                        .setBackgroundResource(R.drawable.list_default);
            }
        });
        this.option1Image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!SetBillAlarmPeriodActivity.this.alarmPeriod.equals("1")) {
                    String tmp = SetBillAlarmPeriodActivity.this.alarmPeriod;
                }
                SetBillAlarmPeriodActivity.this.alarmPeriod = "1";
                SetBillAlarmPeriodActivity.this.option0Image
                        .setBackgroundResource(R.drawable.list_default);
                SetBillAlarmPeriodActivity.this.option1Image
                        .setBackgroundResource(R.drawable.list_select);
                SetBillAlarmPeriodActivity.this.option2Image
                        .setBackgroundResource(R.drawable.list_default);
                SetBillAlarmPeriodActivity.this.option3Image
                        .setBackgroundResource(R.drawable.list_default);
            }
        });
        this.option2Image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!SetBillAlarmPeriodActivity.this.alarmPeriod.equals("2")) {
                    String tmp = SetBillAlarmPeriodActivity.this.alarmPeriod;
                }
                SetBillAlarmPeriodActivity.this.alarmPeriod = "2";
                SetBillAlarmPeriodActivity.this.option0Image
                        .setBackgroundResource(R.drawable.list_default);
                SetBillAlarmPeriodActivity.this.option1Image
                        .setBackgroundResource(R.drawable.list_default);
                SetBillAlarmPeriodActivity.this.option2Image
                        .setBackgroundResource(R.drawable.list_select);
                SetBillAlarmPeriodActivity.this.option3Image
                        .setBackgroundResource(R.drawable.list_default);
            }
        });
        this.option3Image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!SetBillAlarmPeriodActivity.this.alarmPeriod.equals("3")) {
                    String tmp = SetBillAlarmPeriodActivity.this.alarmPeriod;
                }
                SetBillAlarmPeriodActivity.this.alarmPeriod = "3";
                SetBillAlarmPeriodActivity.this.option0Image
                        .setBackgroundResource(R.drawable.list_default);
                SetBillAlarmPeriodActivity.this.option1Image
                        .setBackgroundResource(R.drawable.list_default);
                SetBillAlarmPeriodActivity.this.option2Image
                        .setBackgroundResource(R.drawable.list_default);
                SetBillAlarmPeriodActivity.this.option3Image
                        .setBackgroundResource(R.drawable.list_select);
            }
        });
    }
}
