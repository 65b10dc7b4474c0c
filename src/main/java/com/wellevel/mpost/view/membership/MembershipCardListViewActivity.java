/*
 * Shows a grid of membership cards for one type code and hands the tapped card back to the screen
 * that opened it. onCreate copies the launch extras into fields and starts LoadCardsTask. On a
 * background thread, the task rebuilds the local membership card table from the server unless
 * RECEIVE_CARD is "Y", then downloads each card image into bitmapCache and fills nameToCodeMap.
 * Back on the UI thread, showCards queries the same table and gives the cursor to
 * CardCursorAdapter. A tap puts the row's fields and the cached image, as PNG bytes, into a
 * RESULT_OK Intent and finishes the activity.
 */
package com.wellevel.mpost.view.membership;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;
import com.wellevel.mpost.request.NetUtil;
import com.wellevel.mpost.view.widget.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 멤버십 카드 등록 및 조회 관련 Class
 */
public class MembershipCardListViewActivity extends Activity {

    private Context context;
    private TextView titleView;
    private Button backButton;
    private SQLiteDatabase database;

    private String rowId;
    private String typeCode;
    private String memo;
    private String cardCode;
    private String cardName;
    private String cardImageUrl;
    private String cardNumbers;
    private String userName;
    /**
     * "Y" skips the server fetch and switches the header title; any other value, including empty,
     * fetches from the server.
     */
    private String receiveCard = "";
    /**
     * When non-empty, this search text is URL-encoded, encrypted and sent as the mCardName header;
     * when empty, the header is sent empty.
     */
    private String searchMode = "";

    /**
     * Not read here; it is passed back unchanged in the result Intent as UPDATE_FLAG.
     */
    private String updateFlag;

    private String initialCardCode;
    private String initialCardName;
    /**
     * Launch-time values; on a tap, a non-empty initialCardNumbers or initialUserName replaces the
     * tapped row's own column.
     */
    private String initialCardNumbers;
    private String initialUserName;

    private GridView cardGrid;
    private CardCursorAdapter cardAdapter;
    private Cursor cursor;
    private Intent intent;

    final Context activityContext = this;

    /**
     * Keyed by card code and filled by loadCardImages on the background thread; bindView and the
     * click handler only read it.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * The click handler only has the displayed name, so it goes from name to code to bitmap; if
     * two cards share a name, the code written last wins.
     */
    private HashMap<String, String> nameToCodeMap = new HashMap<String, String>(); // 멤버십 카드명과 코드 정보 Mapping 용도.

    private LoadingDialog progressDialog;

    // GridView Item 클릭 이벤트 처리
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        // Builds the result for the calling screen from three sources: the tapped view's label,
        // the adapter's cursor row, and the fields read in onCreate.
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Intent intent = new Intent(MembershipCardListViewActivity.this, MembershipEditViewActivity.class);
            String cardName = ((TextView)v.findViewById(R.id.membership_card_name)).getText().toString();
            // The GridView's item is the adapter cursor, already moved to the tapped row, so the
            // column reads below come from that row.
            Cursor row = (Cursor) parent.getItemAtPosition(position);
            // Example: launched with MEMBERSHIP_CARD_NUMBERS "1234", every tap returns "1234";
            // launched without it, the row's MEMBERSHIP_CARD_NUMBERS is returned.
            String cardNumbers = initialCardNumbers.length() >= 1 ? initialCardNumbers : row.getString(row.getColumnIndex("MEMBERSHIP_CARD_NUMBERS"));
            String userName = initialUserName.length() >= 1 ? initialUserName : row.getString(row.getColumnIndex("MEMBERSHIP_USER_NAME"));

            intent.putExtra("UPDATE_FLAG", updateFlag);
            intent.putExtra("DEL_BTN_IS_VISIBLE", true);

            intent.putExtra("_ID", rowId);
            intent.putExtra("MEMBERSHIP_TYPE_CODE", row.getString(row.getColumnIndex("MEMBERSHIP_TYPE_CODE")));
            intent.putExtra("MEMBERSHIP_CARD_CODE", row.getString(row.getColumnIndex("MEMBERSHIP_CARD_CODE")));
            intent.putExtra("MEMBERSHIP_CARD_NAME", cardName);
            intent.putExtra("MEMBERSHIP_CARD_NUMBERS", cardNumbers);
            intent.putExtra("MEMBERSHIP_USER_NAME", userName);
            intent.putExtra("MEMBERSHIP_MEMO", memo);
            Bitmap bitmap = null;
            // The "Img" extra is added only when the name maps to a code and that code has a
            // cached bitmap; a card whose download failed returns no image.
            if (nameToCodeMap.containsKey(cardName)) {
                String cardCode = nameToCodeMap.get(cardName);
                if (bitmapCache.containsKey(cardCode)) {
                    bitmap = bitmapCache.get(cardCode);
                }
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
                byte[] byteArray = stream.toByteArray();
                intent.putExtra("Img", byteArray);
            }

            setResult(Activity.RESULT_OK, intent);
            MembershipCardListViewActivity.this.finish();
        }
    };

    // 상단 이전 버튼 클릭
	View.OnClickListener onBackClickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() ==R.id.btn_mem_header_uplvl) {
				MembershipCardListViewActivity.this.finish();
			}
		}
	};
	
    /**
     * doInBackground and onPostExecute only delegate to doLoadInBackground and onLoadFinished. The
     * returned "true" is not read by onLoadFinished.
     */
    private class LoadCardsTask extends AsyncTask<String, Integer, String> {
        protected String doLoadInBackground(String... params) {
            // The table is rebuilt before loadCardImages runs, so the images match the fresh rows.
            if (!receiveCard.equals("Y")) {
                fetchCardsFromServer();
            }
            loadCardImages();

            return "true";
        }

        protected void onLoadProgress(Integer... progress) {
        }

        @Override
        protected String doInBackground(String... params) {
            return doLoadInBackground(params);
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            onLoadFinished(result);
        }

        @Override
        protected void onPreExecute() {
            // A dialog is created only when none is showing, so a second run does not stack
            // dialogs.
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(MembershipCardListViewActivity.this);
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onLoadProgress(values);
        }

        /**
         * Runs on the UI thread, so touching cardGrid in showCards is allowed here. The field is
         * nulled after dismissing so onDestroy does not dismiss it again.
         */
        protected void onLoadFinished(String result) {
            showCards();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * 멤버십 카드 조회 하는 경우
     */
    public void fetchCardsFromServer() {
        // The outer catch swallows every failure. If the request fails before the delete, the
        // cards already stored are kept and the grid shows them.
        try {
            PreferenceStore pref = PreferenceStore.getInstance(context);
            String cardName = "";
            // The same temporary key encrypts each header value and, as hex, decrypts the response
            // body.
            byte[] tmpKey = Crypto.getInstance(this).generateTmpKey();

            DefaultHttpClient client = HttpClientManager.getInstance(context).createClient(
                    HttpClientManager.ConnManagerType.Single);

            // Connection timeout in milliseconds, so 10 seconds to connect.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

            HttpGet httpGet = (HttpGet)HttpClientManager.createRequest(
                    HttpClientManager.HttpMethod.Get, "/MPost/membership/getMemberShipCardListJSON2.sp?enc=Y");

            // The domain depends on ResourcePaths.productionMode; the port is the stored default
            // and the scheme is https.
            HttpHost serverHost = new HttpHost(
                    pref.getServerDomain(
                            ResourcePaths.productionMode),
                    PreferenceStore.getInstance(context).getDefaultPort(), "https");
            httpGet = (HttpGet) HttpClientManager.getInstance(context).applySecurityHeaders(httpGet, tmpKey);
            // An empty type code is sent as an empty header instead of being encrypted.
            httpGet.setHeader("mTypeCode", !typeCode.equals("") ? Crypto.getInstance(context).encryptByKey(typeCode, tmpKey) : "");
            httpGet.setHeader("mCardLang", Crypto.getInstance(context).encryptByKey("KR", tmpKey));
            httpGet.setHeader("mCardRel", Crypto.getInstance(context).encryptByKey("N", tmpKey));


            if(!searchMode.equals("")){
            	// The search text is URL-encoded as UTF-8 before encryption.
            	cardName = NetUtil.encodeUrl(searchMode,"UTF-8");
            	cardName = Crypto.getInstance(context).encryptByKey(cardName, tmpKey);
            }
            httpGet.setHeader("mCardName", cardName);

            HttpResponse response = client.execute(serverHost, httpGet);

            BufferedReader bufreader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));
            try {
            StringBuilder builder = new StringBuilder();
            String line;
            // Each line is appended, and the whole text read so far is decrypted and parsed as a
            // JSON array. When that throws, the inner catch ignores it and the next line is
            // appended, so a body split over lines is retried as it grows.
            while ((line = bufreader.readLine()) != null) {
                builder.append(line);
                try {
                    String dec_Json = Crypto.getInstance(MembershipCardListViewActivity.this).decryptByKey(
                            builder.toString(), Crypto.toHexString(tmpKey));
                    Log.v("hoho", "aaa" + dec_Json);
                    JSONArray jArray = new JSONArray(dec_Json);
                    database = DatabaseOpenHelper
                            .getInstance(MembershipCardListViewActivity.this)
                            .getWritableDatabase();
                    // Clearing the table first makes it hold only what this response returned.
                    database.execSQL(SQLQueryManager.deleteMembershipCardCodeQuery());
                    // 멤버십 카드 삽입
                    Log.v("query", jArray.length() + "");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject obj = jArray.getJSONObject(i);
                        String cardCode = obj.getString("mCardIdx");
                        String cardTypeCode = obj.getString("mTypeCode");
                        String cardNm = obj.getString("mCardCode");
                        String cardNumber = obj.getString("mCardName");
                        String tempMemo = "";
                        String tmpCardNumbers = "";
                        String tmpCardImgUrl = obj.getString("mCardImgUrl");
                        // Arguments follow insertMembershipCardCodeQuery's parameter order; memo
                        // and card numbers are always inserted as empty strings.
                        String query = SQLQueryManager.insertMembershipCardCodeQuery(cardCode,
                                cardTypeCode, cardNm, cardNumber, tempMemo, tmpCardNumbers,
                                tmpCardImgUrl);
                        database.execSQL(query);
                    }
                    database = null;
                } catch (Exception e) {

                }
            }
            } finally {
                // Closing in finally releases the response stream even when reading throws.
                bufreader.close();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Button, Listener 초기화
     */
    public void initViews() {
        titleView = (TextView) findViewById(R.id.common_mem_header_title);
        backButton = (Button) findViewById(R.id.btn_mem_header_uplvl);
        cardGrid = (GridView) findViewById(R.id.membership_card_grid);
        // The title text reflects receiveCard, the same flag that decides whether the server is
        // queried.
        titleView.setText(receiveCard.equals("Y") ? R.string.membership_add_card_card : R.string.membership_add_card_self);

        backButton.setText(R.string.membership_back);

        backButton.setOnClickListener(onBackClickListener);
        cardGrid.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 카드 데이터 Thread 처리 멤버십 카드 등록 존재 여부에 따라 서버에서 멤버십 카드 목록을 가져온다.
     */
    public void loadCards() {
        // The "getData" argument reaches doLoadInBackground, which does not read it.
        new LoadCardsTask().execute("getData");
    }

    /**
     * 카드 이미지 처리를 한다. 메모리에 캐시한다.
     */
    public void loadCardImages() {
        // Clearing first keeps images of cards dropped from the table out of the cache.
        bitmapCache.clear();
        database = DatabaseOpenHelper.getInstance(MembershipCardListViewActivity.this)
                .getWritableDatabase();
        // This is the same query showCards runs, so cached keys match the codes of the grid rows.
        String query = SQLQueryManager.getMembershipCardCodeQuery(typeCode);

        cursor = database.rawQuery(query, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String cardCode = cursor.getString(cursor
                            .getColumnIndex("MEMBERSHIP_CARD_CODE"));
                    String cardImageUrl = cursor.getString(cursor
                            .getColumnIndex("MEMBERSHIP_CARD_IMG"));
                    String cardName = cursor.getString(cursor
                            .getColumnIndex("MEMBERSHIP_CARD_NAME"));
                    try {
                    // Downloads block on this background thread, one card at a time. A failed
                    // download leaves that code out of the cache but still records the name
                    // mapping below.
                    URL url = new URL(cardImageUrl);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    Bitmap bitmap = BitmapFactory.decodeStream(bis);
                    bis.close();
                    is.close();
                    // cache bitmaps

                    bitmapCache.put(cardCode, bitmap);
                    } catch (Exception e) {
                    }
                    nameToCodeMap.put(cardName, cardCode);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            // This cursor is only for building the cache; showCards later stores its own cursor in
            // the same field.
            cursor.close();
        }
    }

    /**
     * 카드 데이터 처리 부분.
     */
    public void showCards() {
        database = DatabaseOpenHelper.getInstance(MembershipCardListViewActivity.this)
                .getWritableDatabase();
        String query = SQLQueryManager.getMembershipCardCodeQuery(typeCode);
        // This cursor is not closed here because CardCursorAdapter reads it for as long as the
        // grid shows it.
        cursor = database.rawQuery(query, null);
        // With zero rows, no adapter is set and a "no search result" dialog is shown instead.
        if (cursor.getCount() > 0) {
            cardAdapter = new CardCursorAdapter(this, cursor);
            cardGrid.setAdapter(cardAdapter);
        } else {
            //alert
            showEmptyMessage();
        }
        database = null;
    }

    public void showEmptyMessage() {
        DialogHelper dh = new DialogHelper(MembershipCardListViewActivity.this);
        dh.setContentText(R.string.membership_nosearchresult);
        // The confirm callback takes no action, so the activity stays open with an empty grid.
        dh.setConfirmButton("", new ResultCallback() {
            @Override
            public void onResult(String result) {
            }
        });
        dh.show();
    }

    /**
     * 카드 Cursor Adapter 클래스
     */
    class CardCursorAdapter extends CursorAdapter {

        public CardCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        /**
         * Reads every column by name, so the query has to supply all six columns for each row.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // bind the data
            ImageView image = (ImageView) view.findViewById(R.id.membership_card_image);
            TextView name = (TextView) view.findViewById(R.id.membership_card_name);
            int indexOfCardCode = cursor.getColumnIndex("MEMBERSHIP_CARD_CODE");
            int indexOfCardName = cursor.getColumnIndex("MEMBERSHIP_CARD_NAME");
            int indexOfCardImageUrl = cursor.getColumnIndex("MEMBERSHIP_CARD_IMG");
            int indexOfCardNumbers = cursor.getColumnIndex("MEMBERSHIP_CARD_NUMBERS");
            int indexOfUserName = cursor.getColumnIndex("MEMBERSHIP_USER_NAME");
            int indexOfTypeCode = cursor.getColumnIndex("MEMBERSHIP_TYPE_CODE");
            String cardCode = cursor.getString(indexOfCardCode);
            String cardName = cursor.getString(indexOfCardName);
            String cardImageUrl = cursor.getString(indexOfCardImageUrl);
            String cardNumbers = cursor.getString(indexOfCardNumbers);
            String userName = cursor.getString(indexOfUserName);
            String typeCode = cursor.getString(indexOfTypeCode);
            // Example: type "01" and code "5" give "card_01_5".
            final String drawableName = "card_" + typeCode + "_" + cardCode;
            if (CommonGlobal.getDrawableId(MembershipCardListViewActivity.this, drawableName) == 0) {
                CommonGlobal.getDrawableId(MembershipCardListViewActivity.this, "card_default");
            }

            try {
                // Rows with no cached bitmap get no setImageBitmap call here.
                if (bitmapCache.containsKey(cardCode)) {
                    image.setImageBitmap(bitmapCache.get(cardCode));
                }
            } catch (Exception e) {
            }
            name.setText(cardName);
            // Each setTag(Object) call replaces the one before, so only typeCode remains as the
            // plain tag, next to the image URL stored under its own key.
            view.setTag(cardCode);
            view.setTag(R.id.membership_card_image, cardImageUrl);
            view.setTag(cardNumbers);
            view.setTag(userName);
            view.setTag(typeCode);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent; the GridView attaches the returned view itself.
            return inflater.inflate(R.layout.membership_card_item, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.membership_card_list);
        context = this;
        intent = getIntent();

        // Each extra goes through CommonGlobal.nullToEmpty, and the later equals and length calls
        // on these fields need them to be non-null.
        updateFlag = CommonGlobal.nullToEmpty(intent.getStringExtra("UPDATE_FLAG"));
        receiveCard = CommonGlobal.nullToEmpty(intent.getStringExtra("RECEIVE_CARD"));
        rowId = CommonGlobal.nullToEmpty(intent.getStringExtra("_ID"));
        typeCode = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_TYPE_CODE"));
        initialCardCode = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_CARD_CODE"));
        initialCardName = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_CARD_NAME"));
        initialCardNumbers = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_CARD_NUMBERS"));
        initialUserName = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_USER_NAME"));
        memo = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_MEMO"));
        searchMode = CommonGlobal.nullToEmpty(intent.getStringExtra("MODE_SEARCH"));

        // Starting the task before initViews is fine because onPostExecute is posted to the main
        // thread and runs only after onCreate has set cardGrid.
        loadCards();
        initViews();
    }

    /*단말기 이전 키 처리*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; the activity finishes without a result, and the
        // event still goes on to the superclass.
        if (keyCode == 4) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees when the screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a loading dialog that is still showing, so it is not left attached to a
        // destroyed activity when the task has not finished.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }


}
