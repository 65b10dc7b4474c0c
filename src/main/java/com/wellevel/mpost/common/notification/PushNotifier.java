package com.wellevel.mpost.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.NotificationCompat;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.bill.BillExpandableListActivity;
import com.wellevel.mpost.view.common.PushMessageActivity;

/**
 * 푸시 수신 시 사용자 설정에 따라 화면 노티와 소리 / 진동 알림을 제공하는 커스텀 클래스
 */
public class PushNotifier {
    /**
     * Static, so shared by every instance and every task: written at the start of
     * onPostExecute from the task's own values, read when the notification is built.
     */
    private static String title;
    private static int notifyMode;
    private static boolean forceUpdate = false;

    /**
     * The sound pool created for the most recent push, released when the next one is created.
     */
    private static SoundPool lastSoundPool;

    /**
     * Android O 미만에서 사용하는 Notification ID
     */
    public static int notificationId;

    /**
     * 생성된 Notification 제거
     *
     * @param context        Context
     * @param notificationId 제거할 Notification ID
     */
    public static void cancelNotification(Context context, int notificationId) {
        // A null context or a missing service makes this a silent no-op.
        if (context == null) {
            return;
        }

        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notifyMgr == null) {
            return;
        }

        notifyMgr.cancel(notificationId);
        // Also cancels the fixed ID that showNotification posts on Android O and later, so one
        // call clears the notification on any version.
        notifyMgr.cancel(36868489);
    }

    /**
     * 단말의 벨소리 모드에 따라 진동 / 소리 재생
     *
     * @param context Context
     */
    private static void alertByRingerMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates once for 500 ms. Silent mode above gets neither sound nor vibration.
                vibrator.vibrate(500);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                // Lollipop and later allow up to 10 simultaneous streams; the older constructor
                // below allows 1.
                int maxStreams = 10;
                SoundPool soundPool = null;

                if (lastSoundPool != null) {
                    lastSoundPool.release();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // LOLLIPOP 이상 버전
                    AudioAttributes.Builder attributesBuider = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);

                    AudioAttributes audioAttributes = attributesBuider.build();

                    soundPool = new SoundPool.Builder()
                            .setMaxStreams(maxStreams)
                            .setAudioAttributes(audioAttributes)
                            .build();

                } else {
                    // PRE LOLLIPOP 버전
                    soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
                }
                lastSoundPool = soundPool;

                // 사운드 풀 로딩 완료 시, 동작
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    // Playback waits for the asynchronous load. It plays once at full left and
                    // right volume, priority 0, loop 0 (no repeat), rate 1 (normal speed).
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int soundID, int status) {
                        // 사운드 풀 완료 시, 사운드 재생
                        soundPool.play(soundID, 1, 1, 0, 0, 1);
                    }
                });

                // The listener is registered before this call, so it is in place when loading
                // finishes.
                soundPool.load(context, R.raw.sample3, 1);

                break;
        }
    }

    /**
     * 푸시 수신 Notification 보여주기
     * 업데이트가 필요한 경우 MainActivity로 이동<br>
     * 그 외에는 빌 내역 화면으로 이동<br>
     *
     * @param context Context
     * @param message 푸시 메시지
     */
    private static void showNotification(Context context, final String message) {
        Intent mainIntent = new Intent();

        // The target depends on the static flag set by the most recent update check.
        if (forceUpdate) {
            mainIntent = new Intent(context, MainActivity.class);
            mainIntent.putExtra("force", true);
        } else {
            mainIntent.setClass(context, BillExpandableListActivity.class);
            mainIntent.putExtra("BADGE_COUNT", 1);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // Applies to both targets: tapping brings the target to the top and finishes the
        // activities above it.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // For the same request code and target, FLAG_UPDATE_CURRENT reuses the pending intent and
        // overwrites its extras with this push's extras.
        PendingIntent pendingMainIntent = PendingIntent.getActivity(context, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = "mpost_noti_channel";
            String channelName = context.getString(R.string.app_name);
            // Creating a channel that already exists only updates its name, so this can run on
            // every push. IMPORTANCE_LOW makes no sound, so any audible alert comes from
            // alertByRingerMode.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);

            // A fixed ID means each new push replaces the previous notification instead of
            // stacking.
            Integer notificationIDOreo = 36868489; // 임의의 numberic 값
            Notification notification = new Notification.Builder(context, channelId)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_push_notification)
                    .setContentIntent(pendingMainIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .build();

            notificationManager.notify(notificationIDOreo, notification);
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_push_notification)
                    .setColor(ContextCompat.getColor(context, R.color.app_color))
                    .setWhen(System.currentTimeMillis())
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingMainIntent);

            NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The ID comes from the public static field, which is 0 unless assigned. Reusing it
            // replaces the previous notification.
            notifyMgr.notify(notificationId, mBuilder.build());
        }
    }

    /**
     * 푸시 수신 시 하기 구분으로 처리
     * 1. 푸시 알림 출력, 사운드 / 진동을 설정된 정보에 따라서 재생<br>
     * 2. 푸시 팝업 출력<br>
     *
     * @param context
     * @param title
     * @param message
     * @param category
     */
    public synchronized void showPushNotification(Context context, String title, String message, String category) {
        // Each call starts a new task. synchronized covers only creating and starting it, not the
        // work that runs later.
        new PushNotifier.PushNotifyTask(context, title, message, category).execute();
    }

    /**
     * 푸시 수신 시 업데이트 필요 여부를 백그라운드에서 조회한 뒤
     * 알림 모드에 따라 Notification / 사운드 / 팝업을 출력
     */
    class PushNotifyTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private String title;
        private String message;
        private String category;
        private int notifyMode;
        private boolean forceUpdate = false;

        public PushNotifyTask(Context context, String title, String message, String category) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.category = category;
        }

        /**
         * 업데이트 필요 여부 조회
         * @param params
         * @return
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Stored in this task's field. onPostExecute runs after this returns, sees the value
            // and copies it to the static field that showNotification reads.
            this.forceUpdate = SystemUtil.isUpdateAvailable(this.context);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            PushNotifier.title = title;
            PushNotifier.notifyMode = notifyMode;
            PushNotifier.forceUpdate = forceUpdate;

            // 알림 모드가 1이 아니면 화면 Notification 출력, 2이면 소리 / 진동 알림도 함께 처리
            if (notifyMode != 1) {
                showNotification(context, message);
                if (notifyMode == 2) {
                    alertByRingerMode(context);
                }
            }

            // 알림 모드가 2가 아니면 푸시 팝업 Activity 출력
            if (notifyMode != 2) {
                Intent intent = new Intent();
                intent.putExtra("TITLE", title);
                intent.putExtra("MESSAGE", message);
                intent.putExtra("CATEGORY", category);
                intent.putExtra("isForceUpdate", forceUpdate);
                intent.setClass(context, PushMessageActivity.class);
                // NEW_TASK is required because the context may not be an Activity, and starting an
                // activity from a non-Activity context needs this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Read once per push on the main thread. Mode 1 shows the popup only. Mode 2 shows the
            // notification plus sound or vibration, with no popup. Any other value shows the
            // notification and the popup, without sound.
            this.notifyMode = PreferenceStore.getInstance(context).getReceiveAlimType();
        }
    }

}
