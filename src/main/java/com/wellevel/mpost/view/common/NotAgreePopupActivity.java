/*
 * Shows a terms prompt as a dialog on an otherwise empty, title-less activity that can appear over
 * the lock screen and wake the display. It also posts a status-bar notification and sounds an
 * alert. onCreate and onNewIntent both run the same three steps: showTermsDialog, showNotification
 * and alertByRingerMode. onNewIntent first dismisses the dialog held in the dialog field, so a
 * repeat launch does not stack prompts. The SoundPool field is replaced on each alert, plays
 * through onLoadComplete once its sample loads, and is released in onDestroy.
 */
package com.wellevel.mpost.view.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.notification.PushNotifier;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.view.IntroActivity;

public class NotAgreePopupActivity extends Activity implements SoundPool.OnLoadCompleteListener{

    /**
     * Last dialog shown, kept so onNewIntent can dismiss it before showing a new one.
     */
    private Dialog dialog = null;
    private SoundPool soundPool;

    private void alertByRingerMode() {
        AudioManager aManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        switch (aManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                // Releases the pool from an earlier alert before building a new one, since
                // onNewIntent runs this again.
                if (soundPool != null) {
                    soundPool.release();
                }
                // SoundPool.Builder with AudioAttributes exists from API 21; older releases use
                // the constructor with one stream on the notification stream type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                    soundPool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(attributes).build();
                } else {
                    soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
                }
                soundPool.setOnLoadCompleteListener(NotAgreePopupActivity.this);
                // Loading is asynchronous; playback starts in onLoadComplete, not here.
                soundPool.load(NotAgreePopupActivity.this, R.raw.sample3, 1);
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                break;
        }
    }

    private void showNotification() {
        Intent intent = new Intent();
        intent.setClass(this, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses the same PendingIntent across calls,
        // replacing its extras instead of creating another.
        PendingIntent pending = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From API 26 a notification needs a channel; calling createNotificationChannel again with
        // an existing id keeps the user's settings for that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channelId = "mpost_noti_channel";

            // Create notification channel
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(this, channelId)
                    .setContentTitle(getText(R.string.common_notification_title))
                    .setContentText(getText(R.string.terms_popup_message))
                    .setSmallIcon(R.drawable.ic_push_notification)
                    .setContentIntent(pending)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .build();
            // Posted under a fixed id, so a repeat call replaces the earlier notification instead
            // of adding one.
            notificationManager.notify(36868489, notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_push_notification)
                    .setColor(ContextCompat.getColor(this, R.color.app_color))
                    .setWhen(System.currentTimeMillis())
                    .setTicker(getText(R.string.common_notification_title))
                    .setContentTitle(getText(R.string.common_notification_title))
                    .setContentText(getText(R.string.terms_popup_message))
                    .setContentIntent(pending);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Uses PushNotifier.notificationId, so it replaces whatever notification is currently
            // posted under that id.
            notificationManager.notify(PushNotifier.notificationId, builder.build());
        }

    }

    /**
     * Confirm starts IntroActivity with CLEAR_TOP without calling finish here; cancel only
     * finishes this activity.
     */
    public void showTermsDialog() {
        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.setContentText(R.string.terms_popup_message);
        ResultCallback positiveCallback = new ResultCallback() {
            @Override
            public void onResult(String result) {
                Intent intent = new Intent();
                intent.setClass(NotAgreePopupActivity.this, IntroActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };

        ResultCallback negativeCallback = new ResultCallback() {
            @Override
            public void onResult(String result) {
                finish();
            }
        };
        dialogHelper.setConfirmButton(R.string.terms_popup_positive_btn, positiveCallback);
        dialogHelper.setCancelButton(R.string.terms_popup_negarive_btn, negativeCallback);

        // Stored before show so onNewIntent can dismiss it later.
        dialog = dialogHelper.getDialog();
        dialogHelper.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An empty layout serves as content, so the dialog is the only visible UI.
        LinearLayout layout = new LinearLayout(getApplicationContext());
        setContentView(layout);
        // Lets the popup show above the keyguard and turns the screen on when it opens on a locked
        // device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        showTermsDialog();
        showNotification();
        alertByRingerMode();
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Plays the sample at full left and right volume, priority 0, no loop, normal rate.
        soundPool.play(sampleId, 1, 1, 0, 0, 1);
    }

    @Override
    protected void onDestroy() {
        // Frees the pool's native resources and clears the field.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Dismisses the previous prompt so a repeated launch does not stack a second dialog over
        // the first.
        if(dialog!=null) {
            dialog.dismiss();
            dialog=null;
        }
        showTermsDialog();
        showNotification();
        alertByRingerMode();
    }
}
