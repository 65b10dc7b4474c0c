/*
 * Shows the push-message list for one client and sub-category, and keeps it in step with the local
 * MessageStore and the server. setupFromIntent reads the extras, builds the top bar and adapter,
 * and then either starts a server download through SyncTask or loads the local rows through
 * ListLoadTask. Download and ack results come back as broadcasts to receiver, which adds rows,
 * sends acks, requests more or reloads. Select mode is switched by reloadList's enableSelectAll
 * flag, and clickListener reads it back from the adapter. Result codes 99 and 98 tell the calling
 * screen to refresh.
 */
package com.wellevel.mpost.alime;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.badge.PushMessage;
import com.wellevel.mpost.alime.e.sync.SyncTask;
import com.wellevel.mpost.bugfix.SecureUrls;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.notification.PushNotifier;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.db.BadgeCounter;
import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;
import com.wellevel.mpost.view.IntroActivity;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.MarketAgreementDialog;
import com.wellevel.mpost.view.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnLoadCompleteListener so that the sound loaded in alertByRingerMode is played in
 * onLoadComplete once it has loaded.
 */
public class AlimeListActivity extends Activity implements SoundPool.OnLoadCompleteListener {
    private ListView listView;
    private WebView webView;
    private AlimeListAdapter adapter;
    private TextView emptyView;
    private Button deleteButton;
    private SoundPool soundPool;
    /**
     * Sub-category filter passed to the adapter and to every MessageStore list query;
     * setupFromIntent sets it to "S50" when the intent carries none.
     */
    private String phoneSubCategory;
    /**
     * Top-bar title, taken from the intent, else looked up in MessageStore by clientSeqno, else
     * the alime_ct_etc string.
     */
    private String brandName = "";
    /**
     * Sequence number sent to request the whole list from the start; a syncAppDate broadcast that
     * carries it makes the receiver reload the local list.
     */
    private final String emptySeqno = "0000000000";
    /**
     * Copied from adapter.isSelectMode() at the start of every click, so it always matches the
     * mode that ListLoadTask last set.
     */
    private boolean editMode = false;
    /**
     * Worked out again on each select-all tap, then applied to every row.
     */
    private boolean allSelected = false;
    /**
     * RESULT_VALUE of the last downloadContents broadcast, parsed as an integer; the syncAppDate
     * branch compares it to 51 and resets it to "0" after asking for more.
     */
    private String resultValue = "0";
    /**
     * Shared by requestList, ListLoadTask and the receiver; null means no dialog is up, each path
     * creates one only when null, and each dismissal sets it back to null.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static Activity currentActivity;
    /**
     * When true at onResume, the local list is reloaded and the flag cleared; onCreate resets it
     * to false.
     */
    public static boolean needsRefresh;
    /**
     * Set by markNeedsReload and cleared by requestList; at onResume it takes precedence over
     * needsRefresh and triggers a full server download.
     */
    private boolean needsReload = false;
    /**
     * Set when a new intent brings a PHONE_SUB_CATEGORY different from the current one;
     * navigateBack then restarts AlimeMainActivity with the new category.
     */
    private boolean subCategoryChanged = false;
    /**
     * Guards registerPushReceiver, which is called from onCreate, onNewIntent and onResume and
     * must not register the receiver twice.
     */
    private boolean receiverRegistered = false;

    /**
     * These are static so other classes can read the open screen's state through isActivityResumed,
     * getClientSeqno and getSubCategory.
     */
    private static boolean resumed;
    /**
     * Set from outside through setListChanged; navigateBack turns it into result 99 and clears it.
     */
    private static boolean listChanged;
    /**
     * Set through setOtherChanged; navigateBack turns it into result 98, and since that runs after
     * the listChanged check, 98 wins when both are set.
     */
    private static boolean otherChanged;
    /**
     * Updated from every intent's clientComSeqno; ListLoadTask and updateEmptyView use it to scope
     * their store queries.
     */
    private static String clientSeqno = "";
    /**
     * Kept static so getSubCategory can report the category even when no instance is open.
     */
    private static String lastSubCategory;

    /**
     * Called from onCreate and onNewIntent. The sub-category comparison must run before
     * phoneSubCategory is overwritten; on the first call phoneSubCategory is still null, so no
     * change is flagged. A new adapter replaces the old one on every call, so the list is empty
     * until a download or a ListLoadTask fills it.
     */
    private void setupFromIntent() {
        if (getIntent().getExtras() != null) {
            clientSeqno = getIntent().getExtras().getString("clientComSeqno");
            brandName = getIntent().getExtras().getString("brandName");
            if (phoneSubCategory != null && phoneSubCategory.length() > 0) {
                if (!phoneSubCategory.equals(getIntent().getExtras().getString("PHONE_SUB_CATEGORY"))) {
                    subCategoryChanged = true;
                }
            }
            phoneSubCategory = getIntent().getExtras().getString("PHONE_SUB_CATEGORY");
        }

        if (phoneSubCategory == null) { phoneSubCategory = "S50"; } // default 전달메시지 카테고리 (기본값)
        lastSubCategory = phoneSubCategory; // 최초 목록화면에서 설정한 세부 카테고리 기억하고 있기.(전역변수)

        // Falls back in order: extras, then MessageStore by clientSeqno, then alime_ct_etc. For
        // example, an empty clientSeqno goes straight to alime_ct_etc without any lookup.
        if (brandName == null || (brandName != null && brandName.equals(""))) {
            if (clientSeqno == null || (clientSeqno != null && clientSeqno.equals(""))) {
                brandName = getString(R.string.alime_ct_etc);
            } else {
                brandName = MessageStore.getBrandName(this, clientSeqno);
            }

            if (brandName == null || (brandName != null && brandName.equals(""))) {
                brandName = getString(R.string.alime_ct_etc);
            }
        }

        // Normal-mode top bar: left is back, right is edit, and both send their clicks to
        // clickListener.
        TopBarHelper.setupTopBar(this, brandName, R.drawable.btn_top_left_bg, R.string.alime_pre,
                R.drawable.btn_top_right_bg, R.string.alime_topbt_edit, clickListener);

        deleteButton = (Button) findViewById(R.id.alime_list_btn_bottom_delete);
        deleteButton.setOnClickListener(clickListener);

        listView = (ListView) findViewById(R.id.alime_list_listitem);
        // The adapter is scoped by clientSeqno and phoneSubCategory, so a new intent with other
        // values gets its own empty list.
        adapter = new AlimeListAdapter(this, R.layout.alime_list_listitem, clientSeqno, phoneSubCategory);
        listView.setAdapter(adapter);

        // 배지 카운트가 있으면 서버에서 목록을 받아오고, 없으면 로컬 목록을 갱신한다.
        if (getIntent().getIntExtra("BADGE_COUNT", 0) > 0) {
            // Downloads from the start; the rows and the dialog dismissal arrive through the
            // receiver's downloadContents and syncAppDate branches.
            requestList(emptySeqno, "");
        } else {
            // Runs before the asynchronous load, so the empty text reflects the store right away.
            updateEmptyView();
            reloadList(true, false);
        }
    }

    /**
     * The same listener serves both top-bar buttons and the delete button. Their meaning depends
     * on the adapter's select mode: in select mode, left is select-all and right is cancel;
     * otherwise, left is back and right is edit.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            editMode = adapter.isSelectMode();

            if (editMode) {
                // allSelected becomes true as soon as one row is neither flag "L" nor checked, and
                // false otherwise. For example, with two checked rows and one unchecked "N" row,
                // the result is true and all three get checked; on the next tap no row qualifies,
                // so all are cleared. Rows flagged "L" are checked along with the rest.
                if (view.getId() == R.id.btn_top_left) {
                    if (adapter.getCount() > 0) {
                        ArrayList<PushMessage> pushlist = adapter.getItems();
                        for (int i = 0; i < pushlist.size(); i++) {
                            if (pushlist.get(i).getOpenFlag().equals("L") || pushlist.get(i).isChecked()) {
                                allSelected = false;
                            } else {
                                allSelected = true;
                                break;
                            }
                        }

                        for (int i = 0; i < pushlist.size(); i++) {
                            pushlist.get(i).setChecked(allSelected);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty list has nothing to toggle.
                        return;
                    }

                } else if (view.getId() == R.id.btn_top_right) {
                    // Cancel: reloadList(false, false) keeps the rows but restores the normal top
                    // bar, hides the delete bar and leaves select mode.
                    reloadList(false, false);
                } else if (view.getId() == R.id.alime_list_btn_bottom_delete) {
                    // Counts the checked rows; the confirm dialog opens only if at least one is
                    // checked.
                    int selectCount = 0;
                    if (adapter.getCount() > 0) {
                        ArrayList<PushMessage> pushlist = adapter.getItems();
                        for (int i = 0; i < pushlist.size(); i++) {
                            if (pushlist.get(i).isChecked())
                                selectCount++;
                        }
                    } else {
                        return;
                    }

                    if (selectCount != 0)
                        confirmDelete();
                }
            } else {
                if (view.getId() == R.id.btn_top_left) {
                    // 현재 액티비티 종료하고 이전 화면으로 이동한다.
                    navigateBack();
                } else if (view.getId() == R.id.btn_top_right) {
                    // Edit: enters select mode without rereading the store.
                    reloadList(false, true);
                }
            }
        }
    };

    /**
     * Each action has its own branch, and the actions are distinct, so at most one branch runs per
     * broadcast. In the download success path, the early return leaves the loading dialog open;
     * the dialog is then closed by the syncAppDate branch or by the ListLoadTask it starts.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(SyncTask.SyncType.downloadContents.name())) {
                int result = intent.getExtras().getInt("RESULT_CODE");
                resultValue = intent.getExtras().getString("RESULT_VALUE");
                // Result 0 is success: the local and server badges are cleared to 0 and the shown
                // notifications are cancelled.
                if (result == 0) {
                    MainActivity.clearBadges();
                    PreferenceStore.getInstance(AlimeListActivity.this).setAlimeServerBadge(0);

                    NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (notiManager != null) {
                        // 표시 중인 알림 notification 을 없애준다.
                        notiManager.cancel(PushNotifier.notificationId);
                        notiManager.cancel(36868489);
                    }

                    // 받은 메시지를 목록에 추가하고 PUSH ACK 을 전송한다.
                    if (!resultValue.equals("") && Integer.parseInt(resultValue) >= 0) {
                        // Adds the downloaded message named by RESULT_MESSAGESEQ at the top of the
                        // list and acknowledges it with the same sequence number and server
                        // context.
                        addPushItem(context, intent.getExtras().getString("RESULT_MESSAGESEQ"), intent.getExtras().getString("RESULT_SERVERCONTEXT"));
                        sendPushAck(intent.getExtras().getString("RESULT_MESSAGESEQ"), intent.getExtras().getString("RESULT_SERVERCONTEXT"));
                        return;
                    }
                }

                // Reached on failure or when the result value is negative; the dialog is closed
                // here.
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = null;
                }
            } // SyncType.downloadContents.name()

            if (action.equals(SyncTask.SyncType.syncAppDate.name())) {
                int result = intent.getExtras().getInt("RESULT_CODE");
                String syncAppYN = intent.getExtras().getString("RESULT_VALUE");

                // Asks for more only when the ack succeeded, the value is "Y" and the last
                // download's value was at least 51. For example, "60" requests from the returned
                // sequence number and resets resultValue to "0", so a later ack without a new
                // download does not repeat the request.
                if (result == 0 && syncAppYN.equals("Y") && !resultValue.equals("") && Integer.parseInt(resultValue) >= 51) {
                    // 더 읽을 메시지가 있다면...
                    requestList(intent.getExtras().getString("RESULT_MESSAGESEQ"), intent.getExtras().getString("RESULT_SERVERCONTEXT"));
                    resultValue = "0";
                    return;
                }

                // An ack that carries emptySeqno makes the local list reload;
                // ListLoadTask.onPostExecute then closes the dialog.
                if (intent.getExtras().getString("RESULT_MESSAGESEQ").equals(emptySeqno)) {
                    // 목록을 갱신한다.
                    AlimeListActivity.this.reloadList(true, false);
                    return;
                }

                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = null;
                }
            } // SyncType.syncAppDate.name()

            // The pushed message is read from MessageStore and added in place, with a sound or
            // vibration, and then acknowledged with empty arguments.
            if (action.equals("com.wellevel.mpost.alime.action.alimelist.push.bcp")) {
                AlimeListActivity.this.setResult(99);
                alertByRingerMode();
                addPushItem(context, intent.getStringExtra("iMessageSendSeqno"), intent.getStringExtra("serverContext"));
                sendPushAck("", "");
            }

            // Unlike the branch above, this one fetches the message from the server; its row then
            // arrives through the downloadContents branch.
            if (action.equals("com.wellevel.mpost.alime.action.alimelist.push.gcm")) {
                AlimeListActivity.this.setResult(99);
                alertByRingerMode();
                requestList(intent.getStringExtra("iMessageSendSeqno"), intent.getStringExtra("serverContext"));
            }

            if (action.equals("com.wellevel.mpost.alime.action.alimelist.delete.item")) {
                int pos = intent.getExtras().getInt("pos");
                String messageSendSeqno = intent.getExtras().getString("iMessageSendSeqno");
                String serverContext = intent.getExtras().getString("serverContext");

                // Store entries are removed only when pos is an index of the current rows. For
                // example, pos 2 in a list of five rows removes the given message's entries once.
                if (adapter.getCount() > 0) {
                    ArrayList<PushMessage> pushlist = adapter.getItems();
                    for (int i = 0; i < pushlist.size(); i++) {
                        if (i == pos) {
                            MessageStore.removeMessageEntries(AlimeListActivity.this, messageSendSeqno, serverContext);
                        }
                    }

                    // BadgeCounter 전송
                    BadgeCounter badgeCounter = new BadgeCounter(AlimeListActivity.this);
                    badgeCounter.sendBadgeCount();

                    pushlist.remove(pos);
                }

                // The full reload afterwards rebuilds the rows and their header flags from the
                // store.
                adapter.notifyDataSetChanged();
                AlimeListActivity.this.setResult(99);
                reloadList(true, false);
                updateEmptyView(); // 메시지가 없을때 emptyView 가 뿌려져야 하기 때문에 여기서 호출해 준다.
            }
        }
    };

    /**
     * Adds one message at the top of the list unless a row with the same messageSendSeqno is
     * already shown, then recomputes the group and month headers.
     */
    private void addPushItem(Context context, String messageSendSeqno, String serverContext) {
        ArrayList<PushMessage> pushList = adapter.getItems();

        // 중복 푸시 메시지 체크
        for (int i = 0; i < pushList.size(); i++) {
            if (pushList.get(i).getMessageSendSeqno().equals(messageSendSeqno)) {
                return;
            }
        }

        PushMessage item = new PushMessage();
        // The stored detail replaces the new instance; a null detail, or one without a sequence
        // number, leaves the list unchanged.
        item = MessageStore.getMessageDetail(context, messageSendSeqno, serverContext);

        if (item != null && item.getMessageSendSeqno() != null && !item.getMessageSendSeqno().equals("")) {
            // Type codes "002" and "004" get the same rules as in ListLoadTask: flag "N" is marked
            // opened, the badge is sent and the result is set to 99; an empty ack date records an
            // unread entry.
            if (item.getMessageTypeCode().equals("002")
                 || item.getMessageTypeCode().equals("004"))
            {
                if (item.getOpenFlag().equals("N")) {
                    MessageStore.markOpenedAndRemove(this, item.getMessageSendSeqno(), item.getServerContext());

                    // 배지 카운트 전송
                    BadgeCounter badgeCounter = new BadgeCounter(this);
                    badgeCounter.sendBadgeCount();

                    setResult(99);
                }

                if (item.getAckDate().equals("")) {
                    MessageStore.addUnreadEntry(this, item.getMessageSendSeqno(), item.getServerContext());
                }
            }

            // Inserted at index 0, so the newest row is first. The headers are then recomputed
            // over the whole list, because the new row may start a group or month that the old
            // first row no longer starts.
            adapter.insertItem(0, item);

            String currentGroup = "";
            String oldGroup = "";
            String currentMonth = "";
            String oldMonth = "";

            // A row is a group header when its group differs from the row before it, and the same
            // test applies to months. For example, groups A, A, B, A give headers true, false,
            // true, true. Because the tracking value starts as "", the first row is a header
            // unless its group is "".
            for (int i = 0; i < pushList.size(); i++) {
                currentGroup = pushList.get(i).getGroup();
                if (!oldGroup.equals(currentGroup)) {
                    pushList.get(i).setGroupHeader(true);
                    oldGroup = currentGroup;
                } else {
                    pushList.get(i).setGroupHeader(false);
                }

                currentMonth = pushList.get(i).getMonth();
                if (!oldMonth.equals(currentMonth)) {
                    pushList.get(i).setMonthHeader(true);
                    oldMonth = currentMonth;
                } else {
                    pushList.get(i).setMonthHeader(false);
                }
            }

            adapter.notifyDataSetChanged();
            // The list now has at least one row, so the empty text is hidden.
            findViewById(R.id.alime_list_null).setVisibility(View.GONE);
        }
    }

    /**
     * Starts a "P05" download from the given sequence number; its outcome comes back as a
     * downloadContents broadcast. Clearing needsReload here keeps onResume from repeating the
     * download.
     */
    private void requestList(String messageSendSeqno, String serverContext) {
        needsReload = false;

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(AlimeListActivity.this);
            loadingDialog.show();
        }

        SyncTask.createDownloadContentsTask(getApplicationContext(), "P05", messageSendSeqno, serverContext);
    }

    /**
     * Static so other screens can flag list changes; navigateBack consumes the flag.
     */
    public static void setListChanged(boolean changed) {
        listChanged = changed;
    }

    public static void setOtherChanged(boolean changed) {
        otherChanged = changed;
    }

    /**
     * reLoad true rereads the store and rebuilds the rows; false only switches the mode.
     * enableSelectAll chooses select mode or normal mode.
     */
    private void reloadList(boolean reLoad, boolean enableSelectAll) {
        new ListLoadTask(reLoad, enableSelectAll).execute();
    }

    /**
     * onPreExecute clears the rows and sets the mode on the UI thread, doInBackground reads the
     * store and the contacts, and onPostExecute fills the adapter. pPushList, nameMap and the
     * flags carry the results between these steps.
     */
    class ListLoadTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<PushMessage> pPushList = null;
        private boolean enableSelectAll;
        private boolean reLoad;
        /**
         * True only when reLoad was requested and the store returned a list.
         */
        private boolean hasData = false;
        /**
         * True when at least one addUnreadEntry call returned true; it gates the badge and ack
         * sync in onPostExecute.
         */
        private boolean isAckSent = false;
        /**
         * Maps hyphen-free phone numbers to contact display names; it is null when reLoad is false
         * or the contact query failed.
         */
        private HashMap<String, String> nameMap = null;

        public ListLoadTask(boolean reLoad, boolean enableSelectAll) {
            super();
            this.reLoad = reLoad;
            this.enableSelectAll = enableSelectAll;
        }

        @Override
        protected void onPreExecute() {
            // The rows are cleared before the background read, so onPostExecute's addItem calls do
            // not duplicate them.
            if (reLoad) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(AlimeListActivity.this);
                    loadingDialog.show();
                }
                listView.clearChoices();
                listView.clearFocus();
                adapter.clearItems();
                adapter.notifyDataSetChanged();
            }

            // The ListView choice mode and the adapter's select mode both follow enableSelectAll;
            // clickListener later reads the adapter's mode.
            listView.setChoiceMode(enableSelectAll ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
            adapter.setSelectMode(enableSelectAll);

            if (enableSelectAll) {
                // Select mode: left becomes select-all, right becomes cancel, and the delete bar
                // is shown.
                TopBarHelper.setupTopBar(AlimeListActivity.this, brandName, R.drawable.btn_top_right_bg, R.string.alime_topbt_allselect,
                        R.drawable.btn_top_right_bg, R.string.alime_topbt_cancel, clickListener);

                findViewById(R.id.alime_list_layout_delete).setVisibility(View.VISIBLE);
            } else {
                TopBarHelper.setupTopBar(AlimeListActivity.this, brandName, R.drawable.btn_top_left_bg, R.string.alime_pre,
                        R.drawable.btn_top_right_bg, R.string.alime_topbt_edit, clickListener);

                findViewById(R.id.alime_list_layout_delete).setVisibility(View.GONE);
            }
        }

        @Override
        protected synchronized Void doInBackground(Void... params) {
            if (reLoad) {
                // Scoped by the static clientSeqno, "P05" and the current sub-category, the same
                // query that updateEmptyView counts.
                pPushList = MessageStore.getMessageListByClient(AlimeListActivity.this, AlimeListActivity.clientSeqno, "P05", phoneSubCategory);

                // 전화번호부 회신번호 이름 동기화
                nameMap = findContactNames(MessageStore.getCallbackNumbers(AlimeListActivity.this,
                            AlimeListActivity.clientSeqno, "P05", phoneSubCategory));

                if (pPushList != null) {
                    for (int i = 0; i < pPushList.size(); i++) {
                        if (pPushList.get(i).getMessageTypeCode().equals("002")
                                || pPushList.get(i).getMessageTypeCode().equals("004"))
                        {
                            // Applies the same "002"/"004" rules as addPushItem, but here the
                            // badge is sent only once, in onPostExecute, and only when isAckSent
                            // is true.
                            if (pPushList.get(i).getOpenFlag().equals("N")) {
                                MessageStore.markOpenedAndRemove(AlimeListActivity.this, pPushList.get(i).getMessageSendSeqno(), pPushList.get(i).getServerContext());
                                setResult(99);
                            }

                            if (pPushList.get(i).getAckDate().equals("")) {
                                if (MessageStore.addUnreadEntry(AlimeListActivity.this, pPushList.get(i).getMessageSendSeqno(), pPushList.get(i).getServerContext())) {
                                    isAckSent = true;
                                }
                            }
                        }
                    }

                    hasData = true;
                }
            }

            return null;
        }

        /**
         * Builds one OR-joined "REPLACE(data1, "-", "")=?" term per number, with hyphen-free
         * arguments, so numbers match whether or not the stored ones have hyphens. For example,
         * "02-123-4567" and "0311234567" give two terms with the arguments "021234567" and
         * "0311234567". Any exception returns null, and the cursor is closed in every case.
         */
        private HashMap<String, String> findContactNames(ArrayList<String> phoneNumbers) {
            HashMap<String, String> resultMap = new HashMap<String, String>();

            Cursor phoneCursor = null;
            try {
                // 회신번호 리스트 Cursor 얻기 (sqlite 특수 함수 replace 를 사용하지만, 혹시나 지원하지 않는 디바이스에서는 에러가 발생될 수 있음을 고려해야 함)
                Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                String[] phoneProjection = new String[] { "data1", "display_name" }; // "data1" = phone number

                String selection = ""; // 번호 필터링
                String[] selectionArgs = new String[phoneNumbers.size()];
                for (int pidx = 0; pidx < phoneNumbers.size(); pidx++) {
                    // 리스트 갯수만큼 or 로 붙인다.
                    String number = phoneNumbers.get(pidx).replace("-", "");

                    if (pidx > 0) {
                        if (selection.length() > 0) {
                            selection += " OR ";
                        }
                    }

                    // 넘겨받은 번호 (- 제거함)
                    selection += "REPLACE(data1, \"-\", \"\")" + "=?";
                    selectionArgs[pidx] = number;
                }

                phoneCursor = getContentResolver().query(phoneUri, phoneProjection, selection, selectionArgs, null);

                String key, value;
                // An empty cursor gives an empty map, which is still non-null and so still
                // replaces the adapter's callback names.
                if (phoneCursor.getCount() > 0) {
                    phoneCursor.moveToFirst();
                    while (!phoneCursor.isAfterLast()) {
                        key = phoneCursor.getString(phoneCursor.getColumnIndex("data1")).replace("-", ""); // 전화번호
                        value = phoneCursor.getString(phoneCursor.getColumnIndex("display_name")); //표시 이름

                        // Rows with an empty number are skipped; a later contact with the same
                        // hyphen-free number overwrites an earlier one.
                        if (key != null && key.length() > 0) {
                            resultMap.put(key, value);
                        }

                        phoneCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                resultMap = null;
            } finally {
                if (phoneCursor != null) phoneCursor.close();
            }

            return resultMap;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // The badge count and ack sync run only when at least one unread entry was actually
            // added, not on every reload. They run here on the UI thread: the badge count reads
            // and closes the shared mpost.db handle, which the UI thread uses too.
            if (isAckSent) {
                BadgeCounter badgeCounter = new BadgeCounter(AlimeListActivity.this);
                badgeCounter.sendBadgeCount(); // 배지카운트 전송 (서버값 갱신)
                // An ack with empty arguments; its result comes back to the receiver's syncAppDate
                // branch.
                SyncTask.createSyncAppDateTask(AlimeListActivity.this, "", "");
            }

            if (nameMap != null) {
                // The names are set before the rows are added and notifyDataSetChanged runs, so
                // the first render already shows them.
                adapter.setCallbackNames(nameMap);
            }

            if (hasData) {
                // The rows are added here on the UI thread: a ListView's adapter may change only there.
                for (PushMessage item : pPushList) {
                    adapter.addItem(item);
                }

                // 같은 그룹과 같은 월은 단 하나만 표시될 수 있도록 하기 위한 처리.
                ArrayList<PushMessage> pushList = adapter.getItems();
                String currentGroup = "";
                String oldGroup = "";
                String currentMonth = "";
                String oldMonth = "";
                // The same header pass as in addPushItem, run over the freshly added rows.
                for (int i = 0; i < pushList.size(); i++) {
                    currentGroup = pushList.get(i).getGroup();
                    if (!oldGroup.equals(currentGroup)) {
                        pushList.get(i).setGroupHeader(true);
                        oldGroup = currentGroup;
                    } else {
                        pushList.get(i).setGroupHeader(false);
                    }

                    currentMonth = pushList.get(i).getMonth();
                    if (!oldMonth.equals(currentMonth)) {
                        pushList.get(i).setMonthHeader(true);
                        oldMonth = currentMonth;
                    } else {
                        pushList.get(i).setMonthHeader(false);
                    }
                }

                adapter.notifyDataSetChanged();
            }

            // The task may finish after the activity's window is gone, which is when dismiss
            // throws.
            try {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = null;
                }
            } catch (IllegalArgumentException e) {
                // 무시. java.lang.IllegalArgumentException: View not attached to window manager
            }
        }
    }

    /**
     * The ack's outcome arrives as a syncAppDate broadcast to receiver.
     */
    private void sendPushAck(String messageSendSeqno, String serverContext) {
        SyncTask.createSyncAppDateTask(getApplicationContext(), messageSendSeqno, serverContext);
    }

    /**
     * Confirm deletes the checked messages, sets result 99, reloads (which also leaves select
     * mode) and refreshes the empty text. Cancel does nothing, so select mode stays on.
     */
    private void confirmDelete() {
        DialogHelper alert = new DialogHelper(this);
        alert.setContentText(R.string.alime_del_que);
        alert.setConfirmButton("", new ResultCallback() {

            @Override
            public void onResult(String result) {
                deleteSelected();
                setResult(99);
                reloadList(true, false);
                updateEmptyView();
            }
        });
        alert.setCancelButton("", new ResultCallback() {

            @Override
            public void onResult(String result) {
            }
        });
        alert.show();
    }

    /**
     * Removes the checked messages only from the store; their rows disappear through the reload
     * that confirmDelete starts. The badge count is sent once, after all deletions.
     */
    private void deleteSelected() {
        if (adapter.getCount() > 0) {
            ArrayList<PushMessage> pushlist = adapter.getItems();
            for (int i = 0; i < pushlist.size(); i++) {
                if (pushlist.get(i).isChecked()) {
                    MessageStore.removeMessageEntries(AlimeListActivity.this, pushlist.get(i).getMessageSendSeqno(), pushlist.get(i).getServerContext());
                }
            }

            // BadgeCounter 전송
            BadgeCounter badgeCounter = new BadgeCounter(AlimeListActivity.this);
            badgeCounter.sendBadgeCount();
        }
    }

    /**
     * True between onResume and onPause.
     */
    public static boolean isActivityResumed() {
        return resumed;
    }

    public static String getClientSeqno() {
        return clientSeqno;
    }

    /**
     * Returns the category last set by setupFromIntent, which is kept after the activity is gone.
     */
    public static String getSubCategory() {
        return lastSubCategory;
    }

    /**
     * The filter requires the package-name category, so broadcasts must carry it to arrive. On API
     * 33 and above the receiver is registered as not exported, which keeps broadcasts from other
     * apps out.
     */
    private void registerPushReceiver() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addCategory(getPackageName());
        intentFilter.addAction(SyncTask.SyncType.downloadContents.name());
        intentFilter.addAction(SyncTask.SyncType.syncAppDate.name());
        intentFilter.addAction("com.wellevel.mpost.alime.action.alimelist.push.bcp");
        intentFilter.addAction("com.wellevel.mpost.alime.action.alimelist.push.gcm");
        intentFilter.addAction("com.wellevel.mpost.alime.action.alimelist.delete.item");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
        receiverRegistered = true;
    }

    /**
     * Called only from onPause, which follows onResume, and onResume registers the receiver.
     */
    private void unregisterPushReceiver() {
        unregisterReceiver(receiver);
        receiverRegistered = false;
    }

    /**
     * Fetches the common settings. On success it stores EXPIRED_PUSH_ACCEPT, or "N" if reading it
     * throws, and then shows the market agreement dialog, ignoring any failure. A nonzero result
     * does nothing.
     */
    private void checkPushConfig() {
        // 서버에서 공통 설정값을 얻어온다.
        ServerRequest request = ServerRequest.createCommon(AlimeListActivity.this);
        request.setListener(new ResultListener() {
            @Override
            public void onResult(ServerRequest.RequestType requestType, int e, ServerRequest request) {
                if (e == 0) {
                    // 성공
                    final ContentValues result = (ContentValues) request.getParams().get(ServerRequest.RequestType.Common.toString());
                    PreferenceStore store = PreferenceStore.getInstance(AlimeListActivity.this);

                    try {
                        final String expiredPushAccept = result.getAsString("EXPIRED_PUSH_ACCEPT");
                        store.setExpiredPushAccept(expiredPushAccept);
                    } catch (Exception e_ex) {
                        store.setExpiredPushAccept("N");
                    }

                    try {
                        MarketAgreementDialog dialog = new MarketAgreementDialog();
                        dialog.showMarketAgreement(AlimeListActivity.this);
                    } catch (Exception e_ex) { } // 예외가 발생해도 그냥 무시
                }
            }
        });
        request.sendAsync(true);
    }

    /**
     * Only when this screen is the single activity in the top task and the intent was relaunched
     * from recents, it opens IntroActivity with CLEAR_TOP and finishes this screen.
     */
    private void returnToMainIfLast() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

        boolean wasLast = false;

        if (taskInfo.get(0).numActivities == 1 && taskInfo.get(0).topActivity.getClassName().equals(this.getClass().getName())) {
            Logger.log("SK", "This is last activity in the stack");
            wasLast = true;
        }

        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            if (wasLast) {
                Logger.log("SK", "[FORCE GO TO MAIN]");
                Intent i = new Intent();
                i.setClass(this, IntroActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void alertByRingerMode() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500); // 진동이 활성화 되면 푸시를 수신시 0.5초간 진동이 수행된다.
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                SoundPool sp;
                AudioAttributes attributes; // for lollipop

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // lollipop 이상은 builder 방식으로 해야 함
                    attributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION) // AudioManager.STREAM_NOTIFICATION
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build();

                    sp = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(attributes).build();
                } else {
                    sp = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
                }

                // The previous pool is released before it is replaced, so at most one is held;
                // onDestroy releases the last one.
                if (soundPool != null) {
                    soundPool.release();
                }
                soundPool = sp;
                soundPool.setOnLoadCompleteListener(this);
                soundPool.load(this, R.raw.sample3, 1);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);
        registerPushReceiver();
        setContentView(R.layout.alime_list);

        currentActivity = this;
        needsRefresh = false;
        setupFromIntent();

        if (!MainActivity.currentActivity) {
            MainActivity.currentActivity = true;
            checkPushConfig();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initWebView();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Makes the next onResume download the list from the start.
     */
    public void markNeedsReload() {
        needsReload = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        registerPushReceiver();
        setIntent(intent);
        setupFromIntent(); // 여기서 푸시처리가 수행함
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is not touched here; onPause has already unregistered it.
        currentActivity = null;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
            if (resultCode == 0) {
                reloadList(true, false);
                setResult(99);
            }
        }

        if (requestCode == 101) {
            if (resultCode == 99) {
                reloadList(true, false);
                setResult(99);
            }
            if (resultCode == 98) {
                requestList(emptySeqno, "");
                setResult(98);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (adapter.isSelectMode()) {
            reloadList(false, false);
        } else {
            navigateBack();
        }
    }

    /**
     * When both flags are set, the later setResult(98) wins. AlimeMainActivity is restarted with
     * CLEAR_TOP and the current sub-category when it is not running or when the category changed.
     */
    private void navigateBack() {
        if (listChanged) {
            setResult(99);
            setListChanged(false);
        }

        if (otherChanged) {
            setResult(98);
            setOtherChanged(false);
        }

        AlimeMainActivity alimeMainActivity = (AlimeMainActivity) AlimeMainActivity.currentActivity;
        if (alimeMainActivity == null || subCategoryChanged) {
            Intent intent = new Intent(this, AlimeMainActivity.class);
            intent.putExtra("PHONE_SUB_CATEGORY", phoneSubCategory);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
        }

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        returnToMainIfLast();
        registerPushReceiver();
        resumed = true;

        if (needsReload) {
            requestList(emptySeqno, "");
        } else if (needsRefresh) {
            reloadList(true, false);
            needsRefresh = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterPushReceiver();
        resumed = false;
    }

    /**
     * Runs a full store query on the calling thread just to count rows; zero rows shows the empty
     * text.
     */
    private void updateEmptyView() {
        emptyView = (TextView) findViewById(R.id.alime_list_null);
        int count = 0;
        count = MessageStore.getMessageListByClient ( this , clientSeqno , "P05" , phoneSubCategory ).size ( );

        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the old web view reference and configures the view again: JavaScript on, no cache, and
     * the "android" bridge. The page is shown only when the group-message flag is "Y", the network
     * is up and a group URL exists; the URL is the server domain plus the group path plus
     * clientComSeqno, passed through upgradeToHttps.
     */
    public void initWebView() {
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.clearHistory();
            webView = null;
        }

        webView = (WebView) findViewById(R.id.alimeWeb_tabmenu_list);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new JsDialogChromeClient());
        webView.clearCache(true);
        webView.setHorizontalScrollBarEnabled(false); //가로 스크롤바 비활성화
        webView.setVerticalScrollBarEnabled(false); //세로 스크롤바 비활성화
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //JavaScript에서 JAVA객체를 접근할 수 있도록 설정하기 (파라미터 : 접근객체, 별칭)
        webView.addJavascriptInterface(new CommonJavascriptInterface(this, webView), "android");

        if ("Y".equals(DataUtil.getClientGroupMessageYn(this, clientSeqno)) && SystemUtil.isNetworkAvailable(this) && DataUtil.getClientGroupUrl(this, clientSeqno) != null) {
            webView.setVisibility(View.VISIBLE);

            String url = String.format("https://%s%s",
                    PreferenceStore.getInstance(this).getServerDomain(ResourcePaths.productionMode), DataUtil.getClientGroupUrl(this, clientSeqno));
            url += "?clientComSeqno=" + getIntent().getStringExtra("clientComSeqno");

            webView.loadUrl(SecureUrls.upgradeToHttps(url));

            // The scheme client passes every navigation through upgradeToHttps and loads the upgraded URL itself.
            webView.setWebViewClient(new SchemeWebViewClient(this) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        } else {
            webView.setVisibility(View.GONE);
        }

        //webView이 터치이벤트를 받지 않도록 만들기
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the WebView still handles it as
                // usual.
                return false;
            }
        });
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        soundPool.play(sampleId, 1, 1, 0, 0, 1);
    }
}
