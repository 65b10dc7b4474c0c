/*
 * Shows a payment alarm popup that can appear over the lock screen. It is launched with a "WHAT"
 * type of Payment1, Payment2 or Payment3 and a brand name. onCreate reads the intent extras and
 * the string resources, then starts LoadPopupStateTask. That task checks for an app update off the
 * UI thread and, back on it, fills the popup and sounds or vibrates according to the ringer mode.
 * A repeat launch delivered to onNewIntent redraws the popup and alerts again, reusing the
 * forceMain value from the earlier check. Confirm clears the notifications and opens either
 * MainActivity, when an update was found, or the bill list; cancel just closes the popup.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.notification.PushNotifier;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.bill.BillExpandableListActivity;

public class SetAlarmPopupActivity extends Activity implements SoundPool.OnLoadCompleteListener {

    String tag = "MPost : SetAlarmPopupActivity";

    private TextView titleView;
    private TextView messageView;
    private TextView confirmView;
    private TextView cancelView;
    // ---------------------------------------------------------------------------
    // Notification sound
    // ---------------------------------------------------------------------------
    private SoundPool soundPool;
    /**
     * Holds the most recent pool so a new alert can release the previous one and onDestroy can
     * free it; null before any sound is requested and after destroy.
     */
    private int soundId = 0;

    private Context context;
    private NotificationManager notificationManager;
    /**
     * Set only by LoadPopupStateTask from the update check and read by the confirm listener, which
     * is attached only after that task has finished.
     */
    private boolean forceMain = false;
    /**
     * Value of the "WHAT" extra; only Payment1, Payment2 and Payment3 produce message text and a
     * navigation target.
     */
    String popupType;
    String brandName;
    String contentsSeqno;
    /**
     * Texts read once from string resources in onCreate and reused by onNewIntent; payment1Text,
     * payment2Text and payment3Text supply the per-type middle part of the message.
     */
    String prefixText;
    String payment2Text;
    String payment1Text;
    String payment3Text;
    String footerText;

    // ---------------------------------------------------------------------------
    // Utility
    // ---------------------------------------------------------------------------
    private void initViews() {
        titleView = (TextView) findViewById(R.id.push_popup_title);
        messageView = (TextView) findViewById(R.id.push_popup_message);
        confirmView = (TextView) findViewById(R.id.push_popup_confirm);
        cancelView = (TextView) findViewById(R.id.push_popup_cancel);
    }

    /**
     * Sets the title and message and attaches both button listeners. Each view is null-checked, so
     * a layout without one of them still shows the rest. Each later call replaces the earlier
     * listeners.
     */
    private void showPopup(String title, String message) {
        if (titleView != null) {
            titleView.setText(title);
        }
        if (messageView != null) {
            messageView.setText(message);
        }
        if (confirmView != null) {
            confirmView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (notificationManager != null) {
                        // Clears the notification posted under PushNotifier's id and the one under
                        // this fixed id, so the alert that opened the popup does not remain after
                        // the user acts on it.
                        notificationManager.cancel(PushNotifier.notificationId);
                        notificationManager.cancel(36868489);
                    }

                    // When an update is available, the user goes to MainActivity with the "force"
                    // extra instead of the bill list; CLEAR_TOP drops activities above an existing
                    // MainActivity.
                    if (forceMain == true) {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("force", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intent);
                    } else {
                        // 나의 계좌입금 리스트로 이동
                        Intent intent = null;
                        // All three payment types open the same bill list screen; any other type
                        // returns here and leaves the popup open.
                        if (popupType.equals("Payment1")) {
                            intent = new Intent(context, BillExpandableListActivity.class);
                        } else if (popupType.equals("Payment2")) {
                            intent = new Intent(context, BillExpandableListActivity.class);
                        } else if (popupType.equals("Payment3")) {
                            intent = new Intent(context, BillExpandableListActivity.class);
                        } else {
                            return;
                        }

                        // SINGLE_TOP together with CLEAR_TOP reuses an existing bill list instance
                        // instead of stacking a second one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intent);

                        // 현재 창 닫기
                        finish();
                    }
                }
            });
        }

        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 취소
                    finish();
                }
            });
        }
    }

    // ---------------------------------------------------------------------------
    // Sound
    // ---------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    private void playAlarmSound() {
        // sound
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Only the normal ringer mode plays a sound; vibrate mode gives a single 500 ms vibration
        // and silent mode does nothing.
        int RingerSet = audioManager.getRingerMode();
        switch (RingerSet) {
            case AudioManager.RINGER_MODE_NORMAL:
                SoundPool soundPool = null;
                // API 21 and above build the pool from notification/sonification audio attributes;
                // older devices use the deprecated constructor on the notification stream with one
                // stream.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                    soundPool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(audioAttributes).build();
                } else {
                    soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
                }
                // The pool from an earlier alert is released before the field is replaced, so
                // repeated intents do not keep old pools alive.
                if (this.soundPool != null) {
                    this.soundPool.release();
                }
                this.soundPool = soundPool;
                this.soundPool.setOnLoadCompleteListener(this);
                // Loading is asynchronous; playback starts in onLoadComplete once the sample is
                // ready.
                this.soundPool.load(this, R.raw.sample3, 1);
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                break;

            case AudioManager.RINGER_MODE_SILENT:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that closing uses the no-animation resource instead of
        // the default exit transition.
        overridePendingTransition(0, R.anim.no_animation_activity);
    }

    // ---------------------------------------------------------------------------
    // Activity
    // ---------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Suppresses the opening transition so the popup appears at once.
        overridePendingTransition(R.anim.no_animation_activity,
                R.anim.no_animation_activity);

        this.context = this;
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android requires the title feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.push_popup);

        // 잠금화면보다 위에 띄우기...
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        this.contentsSeqno = getIntent().getStringExtra("CONTENTS_SEQNO");
        this.popupType = getIntent().getStringExtra("WHAT");
        this.brandName = getIntent().getStringExtra("BRAND_NAME");
        this.prefixText = getResources().getString(R.string.set_alarm_txt4);
        this.payment3Text = getResources().getString(R.string.set_alarm_txt5);
        this.footerText = getResources().getString(R.string.set_alarm_txt6);
        this.payment2Text = getResources().getString(R.string.set_alarm_txt7);
        this.payment1Text = getResources().getString(R.string.set_alarm_txt8);

        // Views are looked up here so that showPopup can fill them later from the task.
        initViews();

        // The popup is filled only after the update check completes, so the confirm button has no
        // listener until forceMain is known.
        new LoadPopupStateTask().execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the new launch, so the extras below come from it and
        // not from the first launch.
        setIntent(intent);

        this.contentsSeqno = getIntent().getStringExtra("CONTENTS_SEQNO");
        this.popupType = getIntent().getStringExtra("WHAT");
        this.brandName = getIntent().getStringExtra("BRAND_NAME");

        // Builds the same text as onPostExecute. For example, with brand "Acme" and Payment3 the
        // title is "Acme" and the message is user text + prefixText + " Acme" + payment3Text +
        // newline + footerText. forceMain is not checked again here.
        if (this.popupType.equals("Payment3")) {
            showPopup(this.brandName, getString(R.string.str_alarm_txt_user)
                    + this.prefixText + " " + this.brandName + ""
                    + this.payment3Text + "\n" + this.footerText);
        } else if (this.popupType.equals("Payment2")) {
            showPopup(this.brandName, getString(R.string.str_alarm_txt_user)
                    + this.prefixText + " " + this.brandName + ""
                    + this.payment2Text + "\n" + this.footerText);
        } else if (this.popupType.equals("Payment1")) {
            showPopup(this.brandName, getString(R.string.str_alarm_txt_user)
                    + this.prefixText + " " + this.brandName + ""
                    + this.payment1Text + "\n" + this.footerText);
        }
        // 사운드/진동
        playAlarmSound();
    }

    /**
     * Plays the loaded sample once at full left and right volume (1, 1), priority 0, no loop (0)
     * and normal rate (1).
     */
    @Override
    public void onLoadComplete(SoundPool pool, int id, int status) {
        // 알람 플레이
        pool.play(id, 1, 1, 0, 0, 1);
    }

    @Override
    protected void onDestroy() {
        // Releases the pool so its native resources are freed together with the activity.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    // ---------------------------------------------------------------------------
    // post execute
    // ---------------------------------------------------------------------------
    class LoadPopupStateTask extends AsyncTask<Void, Void, Void> {
        public LoadPopupStateTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {

            // Only the update check runs on the worker thread; the result goes into the outer
            // field, where the confirm handler reads it.
            forceMain = SystemUtil.isUpdateAvailable(SetAlarmPopupActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread. An unknown type shows no text but still triggers the sound or
            // vibration below.
            if (popupType.equals("Payment3")) {
                showPopup(brandName, getString(R.string.str_alarm_txt_user)
                        + prefixText + " " + brandName + "" + payment3Text
                        + "\n" + footerText);
            } else if (popupType.equals("Payment2")) {
                showPopup(brandName, getString(R.string.str_alarm_txt_user)
                        + prefixText + " " + brandName + "" + payment2Text
                        + "\n" + footerText);

            } else if (popupType.equals("Payment1")) {
                showPopup(brandName, getString(R.string.str_alarm_txt_user)
                        + prefixText + " " + brandName + "" + payment1Text
                        + "\n" + footerText);
            }

            // 사운드/진동
            playAlarmSound();
        }
    }

}
