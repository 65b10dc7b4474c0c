/*
 * Shows a popup for an incoming push message, posts a matching status-bar notification, and plays
 * a sound or vibrates according to the ringer mode. onCreate and onNewIntent copy the message's
 * intent extras into fields. onCreate first runs LoadSettingTask, which sets forceMain off the
 * main thread. Then, as onNewIntent does directly, it either starts MediaDownSyncTask for
 * messageType values beginning with "P1" or shows the text popup at once. MediaDownSyncTask
 * downloads two images, reports their download times to the server, and then picks image or text
 * variants of the popup and notification. When forceMain is true, the confirm button and the
 * notification open MainActivity with "force" instead of the message's target.
 */
package com.wellevel.mpost.alime.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.AlimeDetailActivity;
import com.wellevel.mpost.alime.AlimeListActivity;
import com.wellevel.mpost.alime.AlimeMainActivity;
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.e.network.HttpClientHelper;
import com.wellevel.mpost.alime.e.sync.HttpHelper;
import com.wellevel.mpost.alime.e.sync.SyncTask;
import com.wellevel.mpost.common.exception.HttpStatusException;
import com.wellevel.mpost.common.notification.PushNotifier;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.control.network.ServerRequests;
import com.wellevel.mpost.db.BadgeCounter;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.widget.LoadingDialog;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnLoadCompleteListener so the alert sound starts only after SoundPool has finished
 * loading it.
 */
@Deprecated
public class PushPopupBcpActivity extends Activity implements SoundPool.OnLoadCompleteListener {

    /**
     * Set only when a notification is posted; the confirm handlers check it for null before
     * cancelling.
     */
    private NotificationManager notificationManager;
    /**
     * Pool created by the latest playRingerAlert call; it is released when replaced and in
     * onDestroy.
     */
    private SoundPool soundPool;

    private TextView titleView;
    private TextView messageView;
    private TextView confirmView;
    private TextView cancelView;

    /**
     * Overwritten in onCreate and onNewIntent with getStringExtra, which yields null for a missing
     * extra. buildIntent and the confirm handlers call equals on contentsType and viewType, so
     * those two extras must be present.
     */
    private String messageSeqno = "";
    private String serverContext = "";
    private String callbackNo = "";
    private String smartPhoneMessage = "";
    private String contentsType = "";
    private String clientComSeqno = "";
    private String viewType = "";
    private String eventDmUrl = "";
    private String messageType = "";
    private String inforMediaUrl = "";
    private String popupMediaUrl = "";
    private String phoneSubCategory = "";

    /**
     * False until LoadSettingTask has run; then set from SystemUtil.isUpdateAvailable.
     */
    private boolean forceMain = false;

    /**
     * Maps contentsType and viewType to the activity or URL the confirm button opens. Example:
     * "003" with "V02" gives AlimeDetailActivity with the seqno, serverContext and setMode "103",
     * while "002" or "004" gives AlimeListActivity without message extras. Only these list and
     * detail branches fall through to add clientComSeqno, phoneSubCategory and the SINGLE_TOP and
     * CLEAR_TOP flags.
     */
    private Intent buildIntent(String messageSeqno,
                               String serverContext,
                               String contentsType,
                               String clientComSeqno,
                               String viewType,
                               String eventDmUrl) {
        Intent intent = new Intent();

        if (contentsType.equals("002") || contentsType.equals("004")) {
            intent.setClass(PushPopupBcpActivity.this, AlimeListActivity.class);
        } else if (contentsType.equals("003") && viewType.equals("V01")) {
            intent.setClass(PushPopupBcpActivity.this, AlimeDetailActivity.class);
            intent.putExtra("iMessageSendSeqno", messageSeqno);
            intent.putExtra("serverContext", serverContext);
            intent.putExtra("setMode", "102");
        } else if (contentsType.equals("003") && viewType.equals("V02")) {
            intent.setClass(PushPopupBcpActivity.this, AlimeDetailActivity.class);
            intent.putExtra("iMessageSendSeqno", messageSeqno);
            intent.putExtra("serverContext", serverContext);
            intent.putExtra("setMode", "103");
        } else {
            // "003" with "V03" and a non-empty eventDmUrl becomes an ACTION_VIEW intent on that
            // URL. Every other combination leaves the intent with no component, action or data.
            if (contentsType.equals("003") && viewType.equals("V03")) {
                if (eventDmUrl != null && !eventDmUrl.equals("")) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(eventDmUrl));
                }
            }
            // Other types get neither extras nor flags
            return intent;
        }

        // phoneSubCategory comes from the field, not a parameter, so it reflects the most recent
        // intent.
        intent.putExtra("clientComSeqno", clientComSeqno);
        intent.putExtra("PHONE_SUB_CATEGORY", phoneSubCategory);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Binds views from the push_popup layout; setupPopup checks each one for null before use.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.push_popup_title);
        messageView = (TextView) findViewById(R.id.push_popup_message);
        confirmView = (TextView) findViewById(R.id.push_popup_confirm);
        cancelView = (TextView) findViewById(R.id.push_popup_cancel);
    }

    /**
     * Tapping opens MainActivity with "force" when forceMain is set, otherwise AlimeMainActivity
     * with BADGE_COUNT 0. Request code 1 with FLAG_UPDATE_CURRENT makes a later call with the same
     * target reuse the PendingIntent with its extras replaced.
     */
    private void showNotification(String message) {
        Intent intent = new Intent();
        if (forceMain) {
            intent.setClass(this, MainActivity.class);
            intent.putExtra("force", true);
        } else {
            intent.setClass(this, AlimeMainActivity.class);
            intent.putExtra("BADGE_COUNT", 0);
            intent.putExtra("PHONE_SUB_CATEGORY", phoneSubCategory);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // API 26 and up need a channel. Creating one again with an existing id is allowed, so this
        // runs on every call. This branch posts under the fixed id 36868489 and the older branch
        // under PushNotifier.notificationId, which is why the confirm handlers cancel both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "mpost_noti_channel";
            String channelTitel = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(channelId, channelTitel, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mChannel);
            int id = 36868489;
            Notification notification = new Notification.Builder(this, channelId)
                    .setContentTitle(getText(R.string.common_notification_title))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_push_notification)
                    .setContentIntent(pi)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .build();
            notificationManager.notify(id, notification);
        } else {
            // Before API 26 there are no channels; NotificationCompat adds the app color and
            // ticker text.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_push_notification)
                    .setColor(ContextCompat.getColor(this, R.color.app_color))
                    .setWhen(System.currentTimeMillis())
                    .setTicker(getText(R.string.common_notification_title))
                    .setContentTitle(getText(R.string.common_notification_title))
                    .setContentText(message)
                    .setContentIntent(pi);

            notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.notify(PushNotifier.notificationId, builder.build());
        }
    }

    /**
     * Uses the same target, request code and ids as showNotification, with BigPictureStyle showing
     * inforBitmap when expanded and the message as summary. Posting under the same id replaces an
     * earlier notification that has that id.
     */
    private void showImageNotification(String message, Bitmap inforBitmap) {
        Intent intent = new Intent();
        if (forceMain) {
            intent.setClass(this, MainActivity.class);
            intent.putExtra("force", true);
        } else {
            intent.setClass(this, AlimeMainActivity.class);
            intent.putExtra("BADGE_COUNT", 0);
            intent.putExtra("PHONE_SUB_CATEGORY", phoneSubCategory);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "mpost_noti_channel";
            String channelTitel = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(channelId, channelTitel, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mChannel);
            int id = 36868489;
            Notification notification = new Notification.Builder(this, channelId)
                    .setContentTitle(getText(R.string.common_notification_title))
                    .setContentText(message)
                    .setStyle(new Notification.BigPictureStyle().bigPicture(inforBitmap).setSummaryText(message))
                    .setSmallIcon(R.drawable.ic_push_notification)
                    .setContentIntent(pi)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .build();
            notificationManager.notify(id, notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_push_notification)
                    .setColor(ContextCompat.getColor(this, R.color.app_color))
                    .setWhen(System.currentTimeMillis())
                    .setTicker(getText(R.string.common_notification_title))
                    .setContentTitle(getText(R.string.common_notification_title))
                    .setContentText(message)
                    .setContentIntent(pi);

            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(inforBitmap);
            style.setSummaryText(message);
            builder.setStyle(style);

            notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.notify(PushNotifier.notificationId, builder.build());
        }
    }

    /**
     * Fills the text popup with callbackNo as title and smartPhoneMessage as body, and wires its
     * buttons. The seqno and serverContext parameters are final so the click listener can capture
     * them; contentsType, viewType and the other target fields are read from the activity at click
     * time.
     */
    @SuppressWarnings("deprecation")
    private void setupPopup(final String messageSeqno,
                            final String serverContext,
                            String callbackNo,
                            String smartPhoneMessage) {
        if (titleView != null) {
            titleView.setText(callbackNo);
        }

        if (messageView != null) {
            messageView.setText(smartPhoneMessage);
        }

        if (confirmView != null) {
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Either notification id may be in use, depending on API level, so both are
                    // cancelled.
                    if (notificationManager != null) {
                        notificationManager.cancel(PushNotifier.notificationId);
                        notificationManager.cancel(36868489);
                    }

                    if (forceMain) {
                        Intent intent = new Intent(PushPopupBcpActivity.this, MainActivity.class);
                        intent.putExtra("force", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent for request
                        // code 1 before this one is sent. A CanceledException is ignored and the
                        // activity still finishes.
                        Intent targetIntent = buildIntent(messageSeqno, serverContext, contentsType, clientComSeqno, viewType, eventDmUrl);
                        PendingIntent pendingIntent = PendingIntent.getActivity(PushPopupBcpActivity.this, 1, targetIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                        }

                        // For "003"/"V03" messages, the stored entry is marked opened and removed
                        // and the badge count is resent, then an unread entry is added. A sync
                        // task starts only when addUnreadEntry returns true.
                        if (contentsType.equals("003") && viewType.equals("V03")) {
                            MessageStore.markOpenedAndRemove(PushPopupBcpActivity.this, messageSeqno, serverContext);
                            new BadgeCounter(PushPopupBcpActivity.this).sendBadgeCount();
                            boolean firstMessage = MessageStore.addUnreadEntry(
                                    PushPopupBcpActivity.this, messageSeqno, serverContext);
                            if (firstMessage) {
                                SyncTask.createSyncAppDateTask(PushPopupBcpActivity.this, "", "");
                            }
                        }
                    }
                    // Reached on both branches, so the popup always closes after confirm.
                    PushPopupBcpActivity.this.finish();
                }
            });
        }

        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel leaves any posted notification in place; it only starts a sync task
                    // with empty arguments and closes the popup.
                    SyncTask.createSyncAppDateTask(PushPopupBcpActivity.this, "", "");
                    PushPopupBcpActivity.this.finish();
                }
            });
        }
    }

    /**
     * Normal mode loads sample3 into a new SoundPool, and playback begins later in onLoadComplete.
     * Vibrate mode vibrates for 500 ms, and silent mode does nothing.
     */
    private void playRingerAlert() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        switch (am.getRingerMode()) {
        case AudioManager.RINGER_MODE_NORMAL:
            // This local shadows the soundPool field, which is why the field is reached through
            // PushPopupBcpActivity.this below.
            SoundPool soundPool;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                soundPool = new SoundPool.Builder()
                        .setAudioAttributes(audioAttributes)
                        .setMaxStreams(10)
                        .build();
            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
            }

            // Releasing the previous pool before replacing it keeps repeated alerts, such as one
            // per onNewIntent, from leaving pools allocated.
            if (PushPopupBcpActivity.this.soundPool != null) {
                PushPopupBcpActivity.this.soundPool.release();
            }
            PushPopupBcpActivity.this.soundPool = soundPool;

            soundPool.setOnLoadCompleteListener(this);
            soundPool.load(this, R.raw.sample3, 1);
            break;

        case AudioManager.RINGER_MODE_VIBRATE:
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
            break;

        case AudioManager.RINGER_MODE_SILENT:
            break;
        }
    }

    public void onClickImage(View view) {

    }

    /**
     * Swaps in the image_push_popup layout, shows the bitmap, and gives its confirm and cancel
     * buttons the same behaviour as the text popup's.
     */
    public void showImagePopup(Bitmap bitmap, final String messageSeqno, final String serverContext) {
        setContentView(R.layout.image_push_popup);
        ImageView mediaView = (ImageView) findViewById(R.id.image_push_popup_img);
        mediaView.setImageBitmap(bitmap);

        // This local shadows the confirmView field bound in bindViews.
        View confirmView = findViewById(R.id.image_push_popup_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notificationManager != null) {
                    notificationManager.cancel(PushNotifier.notificationId);
                    notificationManager.cancel(36868489);
                }

                if (forceMain) {
                    Intent intent = new Intent(PushPopupBcpActivity.this, MainActivity.class);
                    intent.putExtra("force", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {

                    Intent targetIntent = buildIntent(messageSeqno, serverContext, contentsType, clientComSeqno, viewType, eventDmUrl);
                    PendingIntent pendingIntent = PendingIntent.getActivity(PushPopupBcpActivity.this, 1, targetIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                    }

                    if (contentsType.equals("003") && viewType.equals("V03")) {
                        MessageStore.markOpenedAndRemove(PushPopupBcpActivity.this, messageSeqno, serverContext);
                        new BadgeCounter(PushPopupBcpActivity.this).sendBadgeCount();
                        boolean firstMessage = MessageStore.addUnreadEntry(
                                PushPopupBcpActivity.this, PushPopupBcpActivity.this.messageSeqno, serverContext);
                        if (firstMessage) {
                            SyncTask.createSyncAppDateTask(PushPopupBcpActivity.this, "", "");
                        }
                    }
                }
                PushPopupBcpActivity.this.finish();
            }
        });

        View cancelView = findViewById(R.id.image_push_popup_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncTask.createSyncAppDateTask(PushPopupBcpActivity.this, "", "");
                PushPopupBcpActivity.this.finish();
            }
        });
    }

    public void onPlay(View view) {

    }

    public void onExpand(View view) {

    }

    /**
     * Every exit, including the button handlers, uses no_animation_activity for the closing
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.no_animation_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Suppresses the opening animation in the same way finish suppresses the closing one.
        overridePendingTransition(R.anim.no_animation_activity, R.anim.no_animation_activity);

        // requestWindowFeature has to come before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.push_popup);

        bindViews();

        // Lets the popup appear over the lock screen, dismiss a non-secure keyguard and turn the
        // screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Intent intent = getIntent();
        messageSeqno = intent.getStringExtra("iMessageSendSeqno");
        serverContext = intent.getStringExtra("serverContext");
        callbackNo = intent.getStringExtra("callbackNo");
        smartPhoneMessage = intent.getStringExtra("smartPhoneMessage");
        contentsType = intent.getStringExtra("contentsType");
        clientComSeqno = intent.getStringExtra("clientComSeqno");
        viewType = intent.getStringExtra("viewType");
        eventDmUrl = intent.getStringExtra("eventDmUrl");
        messageType = intent.getStringExtra("messageType");
        inforMediaUrl = intent.getStringExtra("inforMediaUrl");
        popupMediaUrl = intent.getStringExtra("popupMediaUrl");
        phoneSubCategory = intent.getStringExtra("phoneSubCategory");

        // The popup, notification and sound wait for this task, so forceMain is known before any
        // target intent is built.
        new LoadSettingTask().execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        messageSeqno = intent.getStringExtra("iMessageSendSeqno");
        serverContext = intent.getStringExtra("serverContext");
        callbackNo = intent.getStringExtra("callbackNo");
        smartPhoneMessage = intent.getStringExtra("smartPhoneMessage");
        contentsType = intent.getStringExtra("contentsType");
        clientComSeqno = intent.getStringExtra("clientComSeqno");
        viewType = intent.getStringExtra("viewType");
        eventDmUrl = intent.getStringExtra("eventDmUrl");
        messageType = intent.getStringExtra("messageType");
        inforMediaUrl = intent.getStringExtra("inforMediaUrl");
        popupMediaUrl = intent.getStringExtra("popupMediaUrl");
        phoneSubCategory = intent.getStringExtra("phoneSubCategory");

        // Same branch as LoadSettingTask.onPostExecute: "P1" messages go through the media
        // download first, and others are shown immediately.
        if (messageType != null && messageType.startsWith("P1")) {
            new MediaDownSyncTask(this, messageSeqno, inforMediaUrl,
                    popupMediaUrl).execute();
        } else {
            setupPopup(messageSeqno, serverContext, callbackNo, smartPhoneMessage);
            showNotification(smartPhoneMessage);
            playRingerAlert();
        }
    }

    @Override
    public void onLoadComplete(SoundPool pool, int soundId, int status) {
        pool.play(soundId, 1, 1, 0, 0, 1);
    }

    @Override
    protected void onDestroy() {
        // Releases the pool's native resources; nulling the field avoids a second release.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    /**
     * Downloads the infor and popup bitmaps, then reports to the server when each download
     * finished. It uses a temporary key to sign the request, encrypt its headers and decrypt the
     * reply. The result is RESULT_SUCCESS only when the server replies 200 with successFlag "Y",
     * and onPostExecute then uses whichever bitmaps were obtained.
     */
    class MediaDownSyncTask extends AsyncTask<Void, Void, String> {

        /**
         * Created and shown in onPreExecute, dismissed in onPostExecute.
         */
        private LoadingDialog loadingDialog = null;
        /**
         * Results are the strings "0" and "1", compared with equals in onPostExecute.
         */
        private final String RESULT_SUCCESS = "0";
        private final String RESULT_FAILURE = "1";

        private Context context;
        private String messageSeqno;
        private String inforDownDate;
        private String inforMediaUrl;
        private Bitmap inforBitmap;
        private String popupDownDate;
        private String popupMediaUrl;
        private Bitmap popupBitmap;

        /**
         * Both callers pass the activity itself, which serves as context for Crypto, the HTTP
         * client and the loading dialog.
         */
        public MediaDownSyncTask(
                Context context, String messageSeqno, String inforMediaUrl,
                String popupMediaUrl) {
            this.context = context;
            this.messageSeqno = messageSeqno;
            this.inforMediaUrl = inforMediaUrl;
            this.popupMediaUrl = popupMediaUrl;
        }

        // One-element JSON array with the message seqno and both media download dates
        private String buildDateJson(String messageSeqno, String inforDownDate,
                                     String popupDownDate) {
            // org.json's put drops a key whose value is null, so a null seqno leaves that key out.
            // A JSONException leaves the array empty, giving "[]".
            JSONArray jsonArray = new JSONArray();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("iMessageSendSeqno", messageSeqno);
                jsonObject.put("inforDownDate", inforDownDate);
                jsonObject.put("popupDownDate", popupDownDate);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
            }
            return jsonArray.toString();
        }

        /**
         * Crypto takes the key as a hex string, so the raw key bytes are converted first.
         */
        private String decryptWithKey(String enc, byte[] key) {
            Crypto crypto = Crypto.getInstance(context);
            return crypto.decryptByKey(enc, Crypto.toHexString(key));
        }

        /**
         * Any exception while fetching the public key counts as failure.
         */
        private boolean checkControl() {
            boolean success = false;
            try {
                success = ServerRequests.fetchPublicKey(context);
            } catch (Exception e) {
            }
            return success;
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d("PushPopupBcp", "doInBackground");
            // Each date is taken right after its download and formatted as 14 digits in
            // yyyyMMddHHmmss. A null bitmap, such as from a failed download, leaves its date as
            // "". Both downloads run before the network check below.
            inforBitmap = SystemUtil.downloadBitmap(inforMediaUrl);
            Date inforDate = new Date(System.currentTimeMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyyMMddHHmmss", Locale.KOREA);
            String inforDownFormat = dateFormat.format(inforDate);
            inforDownDate = (inforBitmap == null) ? "" : inforDownFormat;

            popupBitmap = SystemUtil.downloadBitmap(popupMediaUrl);
            Date popupDate = new Date(System.currentTimeMillis());
            String popupDownFormat = dateFormat.format(popupDate);
            popupDownDate = (popupBitmap == null) ? "" : popupDownFormat;

            byte[] key;
            // A fresh key is made for each run; the same bytes sign the request, encrypt both
            // headers and decrypt the response.
            key = Crypto.getInstance(context).generateTmpKey();

            if (!SystemUtil.isNetworkAvailable(PushPopupBcpActivity.this)) {
                return RESULT_FAILURE;
            }

            // The public key is fetched only when none is stored; if that fetch fails, the task
            // ends with RESULT_FAILURE.
            if (DataUtil.isEmpty(Crypto.getInstance(context).getPublicKey())) {
                if (!checkControl()) {
                    return RESULT_FAILURE;
                }
            }

            DefaultHttpClient client = null;
            try {
                client = HttpClientManager.getInstance(context)
                        .createClient(HttpClientManager.ConnManagerType.Single);
                // Path and host are fixed here rather than taken from AlimePrefs as in
                // HttpHelper.executeRequest.
                HttpGet request = (HttpGet) HttpClientManager.createRequest(
                        HttpClientManager.HttpMethod.Get, "/imp/device/mediaDownSyncDate.sp");
                HttpHost host = new HttpHost("push.server.example", 443, "https");
                // Signing comes before the headers are set, and both headers are encrypted with
                // the same key used for signing.
                request = (HttpGet) HttpClientHelper.getInstance(context)
                        .signRequest(request, key);
                request.setHeader("iMessageSendSeqno",
                        Crypto.getInstance(context).encryptByKey(messageSeqno,
                                key));
                request.setHeader(
                        "mediaDownDate",
                        Crypto.getInstance(context).encryptByKey(
                                buildDateJson(messageSeqno, inforDownDate,
                                        popupDownDate), key));
                HttpResponse response = client.execute(host, request);
                int code = response.getStatusLine().getStatusCode();

                // A non-200 status throws HttpStatusException, which the catch below turns into
                // RESULT_FAILURE. The catch does the same for decrypt or JSON errors, including a
                // missing successFlag.
                if (code == 200) {
                    InputStream in = response.getEntity().getContent();
                    String responseText = HttpHelper.readStream(in);
                    String jsonString = decryptWithKey(responseText, key);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String successFlag = jsonObject.getString("successFlag");

                    if (successFlag.equals("Y")) {
                        return RESULT_SUCCESS;
                    } else {
                        return RESULT_FAILURE;
                    }
                } else {
                    throw new HttpStatusException(code, "");
                }
            } catch (Exception e) {
                return RESULT_FAILURE;
            } finally {
                // Runs on every exit once the client exists, so its connections are closed whether
                // the task succeeds or fails.
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissing can throw IllegalArgumentException if the dialog's window is no longer
            // attached; it is ignored so the popup still shows.
            try {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = null;
                }
            } catch (IllegalArgumentException e) {
            }

            // Bitmaps are used only on success, and each one independently of the other. Example:
            // success with popupBitmap null and inforBitmap set gives the text popup with an image
            // notification. On failure, both bitmaps are ignored.
            if (result.equals(RESULT_SUCCESS)) {
                if (popupBitmap != null) {
                    showImagePopup(popupBitmap, PushPopupBcpActivity.this.messageSeqno, serverContext);
                } else {
                    setupPopup(PushPopupBcpActivity.this.messageSeqno, serverContext, callbackNo, smartPhoneMessage);
                }

                if (inforBitmap != null) {
                    showImageNotification(smartPhoneMessage, inforBitmap);
                } else {
                    showNotification(smartPhoneMessage);
                }
            } else {
                setupPopup(PushPopupBcpActivity.this.messageSeqno, serverContext, callbackNo, smartPhoneMessage);
                showNotification(smartPhoneMessage);
            }

            // The alert plays whatever the result.
            playRingerAlert();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            Log.d("PushPopupBcp", "onPreExecute");
            // context is the activity passed to the constructor, so the dialog attaches to this
            // popup.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
            }
            super.onPreExecute();
        }
    }

    /**
     * Decides forceMain before anything is shown, then branches as onNewIntent does.
     */
    class LoadSettingTask extends AsyncTask<Void, Void, Void> {

        public LoadSettingTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Written on the background thread; AsyncTask makes this write visible to
            // onPostExecute on the main thread.
            forceMain = SystemUtil.isUpdateAvailable(PushPopupBcpActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // messageType is null-checked, so a push without it shows the text popup.
            if (messageType != null && messageType.startsWith("P1")) {
                new MediaDownSyncTask(PushPopupBcpActivity.this, messageSeqno,
                        inforMediaUrl, popupMediaUrl).execute();
            } else {
                setupPopup(messageSeqno, serverContext, callbackNo, smartPhoneMessage);
                showNotification(smartPhoneMessage);
                playRingerAlert();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
