/*
 * Static helpers that move data between server JSON, a local SQLite store and the app's model
 * objects, plus date, amount, hashing and encryption utilities. Incoming JSON is copied into
 * ContentValues for insertion, and query cursors are read into UserAccount or OptionItem objects;
 * every cursor-reading method here closes the cursor it is handed, and methods that open their own
 * database through DatabaseOpenHelper close it before returning. The summary loaders run five
 * bank-code queries in sequence and fold rows that share a code into one entry by adding amounts.
 * syncContents posts download results to the server and then writes an R or B flag plus a
 * timestamp for each contents row. The class also keeps process-wide static state, mostly public:
 * a pending ContentValues list, the session key, the device token, the last cookie string and
 * three status fields.
 */
package com.wellevel.mpost.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.control.bill.BillDownTask;
import com.wellevel.mpost.control.network.ServerRequests;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;
import com.wellevel.mpost.bill.model.OptionItem;
import com.wellevel.mpost.bill.model.UserAccount;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.request.ServerRequest;
import com.wellevel.mpost.request.UserActionRequest;
import com.wellevel.mpost.view.MainActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * レスポンスの保管やフォーマット、暗号変換を行う。
 */
@SuppressWarnings("deprecation")
public class DataUtil {
    /**
     * Grouping pattern with no fraction digits. formatAmount feeds it a double, so any fraction is
     * rounded with DecimalFormat's default HALF_EVEN mode, and the separators follow the default
     * locale. Example: 1234567.0 formats as 1,234,567 in a locale that groups with commas.
     */
    static DecimalFormat amountFormat = new DecimalFormat("###,###,###,###");
    /**
     * Same grouping as amountFormat but keeps up to two fraction digits and drops trailing zeros.
     * Example: 1234.50 formats as 1,234.5, and 1234.567 formats as 1,234.57.
     */
    static DecimalFormat decimalAmountFormat = new DecimalFormat("###,###,###,###.##");

    /**
     * Shared, process-wide list. addContents fills it and clearContents empties it.
     * getContentsValues hands out this same list object, not a copy, so every holder sees the same
     * entries.
     */
    public static List<ContentValues> contentsValues = new ArrayList<ContentValues>();
    /**
     * reset() sets this back to true and also empties lastUrl and lastResponse. Within this class,
     * reset() is the only method that writes these three fields.
     */
    public static boolean firstRun = true;
    public static String lastUrl = "";
    public static String lastResponse = "";
    /**
     * Null until setSessionKey runs. syncContents passes whatever getSessionKey returns, null
     * included, straight into the server request.
     */
    public static String sessionKey;
    /**
     * May be null. getDeviceToken passes it through CommonGlobal.nullToEmpty before handing it
     * out, whereas getSessionKey returns sessionKey unchanged.
     */
    public static String deviceToken;
    /**
     * Holds a single name=value string, not a cookie jar. syncCookies overwrites it once per
     * cookie, so after a sync it reflects only the last cookie in the store's list. getCookie
     * returns it whatever key is asked for. It is null until the first sync.
     */
    private static String cookie;

    /**
     * JSONObjectから、ContentValuesに変換する。
     *
     * dbに保存前のJSONオブジェクトをContentValuesに変換する。
     *
     * @param context
     * @param jsonObj
     * @return
     * @throws JSONException
     */
    public static ContentValues toContentsValues(Context context, JSONObject jsonObj) throws JSONException {

        // Copies a fixed set of known keys out of one server JSON object; any other keys are
        // ignored. Every value is read with getString, so a JSON number lands in the column as its
        // text form. After building the result, the method also overwrites four static fields of
        // BillDownTask, so when a batch is converted the last object decides their values.
        ContentValues values = new ContentValues();

        // Each key follows the same three-way rule. A key absent from the JSON is left out of the
        // ContentValues altogether. An explicit JSON null becomes SQL NULL via putNull. Anything
        // else is stored as text. This matters when the values are used for an update: an omitted
        // column keeps its old value, but a putNull column is cleared.
        if (jsonObj.has("CLIENT_NO")) {
            if (!jsonObj.isNull("CLIENT_NO"))
                values.put("CLIENT_NO", jsonObj.getString("CLIENT_NO"));
            else
                values.putNull("CLIENT_NO");
        }

        if (jsonObj.has("CONTENTS_SEQNO")) {
            if (!jsonObj.isNull("CONTENTS_SEQNO"))
                values.put("CONTENTS_SEQNO", jsonObj.getString("CONTENTS_SEQNO"));
            else
                values.putNull("CONTENTS_SEQNO");
        }

        if (jsonObj.has("CONTENTS_TITLE")) {
            if (!jsonObj.isNull("CONTENTS_TITLE")) {
                values.put("CONTENTS_TITLE", jsonObj.getString("CONTENTS_TITLE"));
            } else {
                values.putNull("CONTENTS_TITLE");
            }
        }
        if (jsonObj.has("PHONE_MAIN_CATEGORY_CODE")) {
            if (!jsonObj.isNull("PHONE_MAIN_CATEGORY_CODE"))
                values.put("PHONE_MAIN_CATEGORY_CODE", jsonObj.getString("PHONE_MAIN_CATEGORY_CODE"));
            else
                values.putNull("PHONE_MAIN_CATEGORY_CODE");
        }
        if (jsonObj.has("PHONE_SUB_CATEGORY_CODE")) {
            if (!jsonObj.isNull("PHONE_SUB_CATEGORY_CODE"))
                values.put("PHONE_SUB_CATEGORY_CODE", jsonObj.getString("PHONE_SUB_CATEGORY_CODE"));
            else
                values.putNull("PHONE_SUB_CATEGORY_CODE");
        }

        if (jsonObj.has("SERVICE_SEQNO")) {
            if (!jsonObj.isNull("SERVICE_SEQNO"))
                values.put("SERVICE_SEQNO", jsonObj.getString("SERVICE_SEQNO"));
            else
                values.putNull("SERVICE_SEQNO");
        }

        if (jsonObj.has("DISPLAY_CLIENT_NAME")) {
            if (!jsonObj.isNull("DISPLAY_CLIENT_NAME"))
                values.put("DISPLAY_CLIENT_NAME", jsonObj.getString("DISPLAY_CLIENT_NAME"));
            else
                values.putNull("DISPLAY_CLIENT_NAME");
        }

        if (jsonObj.has("KEYWORD")) {
            if (!jsonObj.isNull("KEYWORD"))
                values.put("KEYWORD", jsonObj.getString("KEYWORD"));
            else
                values.putNull("KEYWORD");
        }

        if (jsonObj.has("ENCRYPTION_TYPE_CODE")) {
            if (!jsonObj.isNull("ENCRYPTION_TYPE_CODE"))
                values.put("ENCRYPTION_TYPE_CODE", jsonObj.getString("ENCRYPTION_TYPE_CODE"));
            else
                values.putNull("ENCRYPTION_TYPE_CODE");
        }

        if (jsonObj.has("ENCRYPTION_SENTENCE")) {
            if (!jsonObj.isNull("ENCRYPTION_SENTENCE"))
                values.put("ENCRYPTION_SENTENCE", jsonObj.getString("ENCRYPTION_SENTENCE"));
            else
                values.putNull("ENCRYPTION_SENTENCE");
        }

        if (jsonObj.has("ENCRYPTION_KEY")) {
            if (!jsonObj.isNull("ENCRYPTION_KEY")) {
                // This point is reached only when ENCRYPTION_KEY is present and non-null.
                // ENCRYPTION_TYPE_CODE is then read with getString, which throws JSONException if
                // that key is absent. So any object that carries a key must also carry a type
                // code, or the whole conversion fails.
                String encryptionKey = jsonObj.getString("ENCRYPTION_KEY");
                String ect = jsonObj.getString("ENCRYPTION_TYPE_CODE");
                boolean keyEctask = "001".equals(ect) || "002".equals(ect);
                // For type codes 001 and 002, the key is not stored as received. It is passed to
                // Crypto.encryptByKey together with the auth key from PreferenceStore, and that
                // output goes into the column. Any other type code keeps the received text
                // unchanged.
                if (keyEctask) {
                    String authKey = PreferenceStore.getInstance(context).getAuthKey();
                    String devKey = Crypto.getInstance(context).encryptByKey(encryptionKey, authKey);
                    values.put("ENCRYPTION_KEY", devKey);
                } else {
                    values.put("ENCRYPTION_KEY", encryptionKey);
                }
            } else
                values.putNull("ENCRYPTION_KEY");
        }
        if (jsonObj.has("SEND_DATE")) {

            if (!jsonObj.isNull("SEND_DATE")) {

                // 類型がP02で請求日付がある場合、請求日付を使用
                String sentencetype = jsonObj.getString("PHONE_MAIN_CATEGORY_CODE");
                // For P02, SEND_DATE takes the BILL_RECEIPT_DATE value unless isEmpty rejects it.
                // isEmpty also rejects the literal text null, so a bill date of "" or "null" falls
                // back to the object's own SEND_DATE. Any other category keeps SEND_DATE as sent.
                if ("P02".equals(sentencetype) && !isEmpty(jsonObj.getString("BILL_RECEIPT_DATE")))
                    values.put("SEND_DATE", jsonObj.getString("BILL_RECEIPT_DATE"));
                else
                    values.put("SEND_DATE", jsonObj.getString("SEND_DATE"));

            } else
                values.putNull("SEND_DATE");
        }
        if (jsonObj.has("BILL_RECEIPT_AMOUNT")) {
            if (!jsonObj.isNull("BILL_RECEIPT_AMOUNT"))
                values.put("BILL_RECEIPT_AMOUNT", jsonObj.getString("BILL_RECEIPT_AMOUNT"));
            else
                values.putNull("BILL_RECEIPT_AMOUNT");
        }
        if (jsonObj.has("BILL_RECEIPT_DATE")) {
            if (!jsonObj.isNull("BILL_RECEIPT_DATE"))
                values.put("BILL_RECEIPT_DATE", jsonObj.getString("BILL_RECEIPT_DATE"));
            else
                values.putNull("BILL_RECEIPT_DATE");
        }
        if (jsonObj.has("START_VALID_DATE")) {
            if (!jsonObj.isNull("START_VALID_DATE"))
                values.put("START_VALID_DATE", jsonObj.getString("START_VALID_DATE"));
            else
                values.putNull("START_VALID_DATE");
        }
        if (jsonObj.has("END_VALID_DATE")) {
            if (!jsonObj.isNull("END_VALID_DATE"))
                values.put("END_VALID_DATE", jsonObj.getString("END_VALID_DATE"));
            else
                values.putNull("END_VALID_DATE");
        }
        if (jsonObj.has("MEMBER_NAME")) {
            if (!jsonObj.isNull("MEMBER_NAME"))
                values.put("MEMBER_NAME", jsonObj.getString("MEMBER_NAME"));
            else
                values.putNull("MEMBER_NAME");
        }
        if (jsonObj.has("AFFILIATE")) {
            if (!jsonObj.isNull("AFFILIATE"))
                values.put("AFFILIATE", jsonObj.getString("AFFILIATE"));
            else
                values.putNull("AFFILIATE");
        }
        if (jsonObj.has("SENDER_NAME")) {
            if (!jsonObj.isNull("SENDER_NAME"))
                values.put("SENDER_NAME", jsonObj.getString("SENDER_NAME"));
            else
                values.putNull("SENDER_NAME");
        }
        if (jsonObj.has("CURRENT_CNT")) {
            if (!jsonObj.isNull("CURRENT_CNT"))
                values.put("CURRENT_CNT", jsonObj.getString("CURRENT_CNT"));
            else
                values.putNull("CURRENT_CNT");
        }

        if (jsonObj.has("MEMBERSHIP_SERVICE_CODE")) {
            if (!jsonObj.isNull("MEMBERSHIP_SERVICE_CODE"))
                values.put("MEMBERSHIP_SERVICE_CODE", jsonObj.getString("MEMBERSHIP_SERVICE_CODE"));
            else
                values.putNull("MEMBERSHIP_SERVICE_CODE");
        }

        if (jsonObj.has("CLIENT_COM_SEQNO")) {
            if (!jsonObj.isNull("CLIENT_COM_SEQNO"))
                values.put("CLIENT_COM_SEQNO", jsonObj.getString("CLIENT_COM_SEQNO"));
            else
                values.putNull("CLIENT_COM_SEQNO");
        }

        if (jsonObj.has("MEMBERSHIP_CARD_NUMBERS")) {
            if (!jsonObj.isNull("MEMBERSHIP_CARD_NUMBERS"))
                values.put("MEMBERSHIP_CARD_NUMBERS", jsonObj.getString("MEMBERSHIP_CARD_NUMBERS"));
            else
                values.putNull("MEMBERSHIP_CARD_NUMBERS");
        }

        if (jsonObj.has("BANK_CODE_1")) {
            if (!jsonObj.isNull("BANK_CODE_1"))
                values.put("BANK_CODE_1", jsonObj.getString("BANK_CODE_1"));
            else
                values.putNull("BANK_CODE_1");
        }
        if (jsonObj.has("BANK_CODE_2")) {
            if (!jsonObj.isNull("BANK_CODE_2"))
                values.put("BANK_CODE_2", jsonObj.getString("BANK_CODE_2"));
            else
                values.putNull("BANK_CODE_2");
        }
        if (jsonObj.has("BANK_CODE_3")) {
            if (!jsonObj.isNull("BANK_CODE_3"))
                values.put("BANK_CODE_3", jsonObj.getString("BANK_CODE_3"));
            else
                values.putNull("BANK_CODE_3");
        }
        if (jsonObj.has("BANK_CODE_4")) {
            if (!jsonObj.isNull("BANK_CODE_4"))
                values.put("BANK_CODE_4", jsonObj.getString("BANK_CODE_4"));
            else
                values.putNull("BANK_CODE_4");
        }
        if (jsonObj.has("BANK_CODE_5")) {
            if (!jsonObj.isNull("BANK_CODE_5"))
                values.put("BANK_CODE_5", jsonObj.getString("BANK_CODE_5"));
            else
                values.putNull("BANK_CODE_5");
        }
        if (jsonObj.has("AMOUNT_1")) {
            // AMOUNT_1 gets a default that other keys do not. When it is JSON null but BANK_CODE_1
            // has a value, the column becomes "0" instead of NULL. isNull is also true for a
            // missing BANK_CODE_1, so in that case the amount stays NULL. Example: BANK_CODE_1 "X"
            // with AMOUNT_1 null stores "0"; BANK_CODE_1 absent stores NULL.
            String AMOUNT_1 = "";
            if (!jsonObj.isNull("AMOUNT_1")) {
                AMOUNT_1 = jsonObj.getString("AMOUNT_1");
                values.put("AMOUNT_1", AMOUNT_1);
            } else {
                if (!jsonObj.isNull("BANK_CODE_1")) {
                    AMOUNT_1 = "0";
                    values.put("AMOUNT_1", AMOUNT_1);
                } else {
                    values.putNull("AMOUNT_1");
                }

            }
        }
        // Same defaulting as AMOUNT_1, paired index for index: AMOUNT_2 with BANK_CODE_2, and so
        // on through AMOUNT_5 with BANK_CODE_5. An amount that is absent from the JSON is still
        // left out entirely.
        if (jsonObj.has("AMOUNT_2")) {
            String AMOUNT_2 = "";
            if (!jsonObj.isNull("AMOUNT_2")) {
                AMOUNT_2 = jsonObj.getString("AMOUNT_2");
                values.put("AMOUNT_2", AMOUNT_2);
            } else {
                if (!jsonObj.isNull("BANK_CODE_2")) {
                    AMOUNT_2 = "0";
                    values.put("AMOUNT_2", AMOUNT_2);
                } else {
                    values.putNull("AMOUNT_2");
                }

            }
        }
        if (jsonObj.has("AMOUNT_3")) {
            String AMOUNT_3 = "";
            if (!jsonObj.isNull("AMOUNT_3")) {
                AMOUNT_3 = jsonObj.getString("AMOUNT_3");
                values.put("AMOUNT_3", AMOUNT_3);
            } else {
                if (!jsonObj.isNull("BANK_CODE_3")) {
                    AMOUNT_3 = "0";
                    values.put("AMOUNT_3", AMOUNT_3);
                } else {
                    values.putNull("AMOUNT_3");
                }

            }
        }
        if (jsonObj.has("AMOUNT_4")) {
            String AMOUNT_4 = "";
            if (!jsonObj.isNull("AMOUNT_4")) {
                AMOUNT_4 = jsonObj.getString("AMOUNT_4");
                values.put("AMOUNT_4", AMOUNT_4);
            } else {
                if (!jsonObj.isNull("BANK_CODE_4")) {
                    AMOUNT_4 = "0";
                    values.put("AMOUNT_4", AMOUNT_4);
                } else {
                    values.putNull("AMOUNT_4");
                }

            }
        }
        if (jsonObj.has("AMOUNT_5")) {
            String AMOUNT_5 = "";
            if (!jsonObj.isNull("AMOUNT_5")) {
                AMOUNT_5 = jsonObj.getString("AMOUNT_5");
                values.put("AMOUNT_5", AMOUNT_5);
            } else {
                if (!jsonObj.isNull("BANK_CODE_5")) {
                    AMOUNT_5 = "0";
                    values.put("AMOUNT_5", AMOUNT_5);
                } else {
                    values.putNull("AMOUNT_5");
                }

            }
        }
        if (jsonObj.has("PAY_TYPE_1")) {
            if (!jsonObj.isNull("PAY_TYPE_1"))
                values.put("PAY_TYPE_1", jsonObj.getString("PAY_TYPE_1"));
            else
                values.putNull("PAY_TYPE_1");
        }
        if (jsonObj.has("PAY_TYPE_2")) {
            if (!jsonObj.isNull("PAY_TYPE_2"))
                values.put("PAY_TYPE_2", jsonObj.getString("PAY_TYPE_2"));
            else
                values.putNull("PAY_TYPE_2");
        }
        if (jsonObj.has("PAY_TYPE_3")) {
            if (!jsonObj.isNull("PAY_TYPE_3"))
                values.put("PAY_TYPE_3", jsonObj.getString("PAY_TYPE_3"));
            else
                values.putNull("PAY_TYPE_3");
        }
        if (jsonObj.has("PAY_TYPE_4")) {
            if (!jsonObj.isNull("PAY_TYPE_4"))
                values.put("PAY_TYPE_4", jsonObj.getString("PAY_TYPE_4"));
            else
                values.putNull("PAY_TYPE_4");
        }
        if (jsonObj.has("PAY_TYPE_5")) {
            if (!jsonObj.isNull("PAY_TYPE_5"))
                values.put("PAY_TYPE_5", jsonObj.getString("PAY_TYPE_5"));
            else
                values.putNull("PAY_TYPE_5");
        }

        if (jsonObj.has("PHONE_SUB_CATEGORY_TYPE")) {
            if (!jsonObj.isNull("PHONE_SUB_CATEGORY_TYPE"))
                values.put("PHONE_SUB_CATEGORY_TYPE", jsonObj.getString("PHONE_SUB_CATEGORY_TYPE"));
            else
                values.putNull("PHONE_SUB_CATEGORY_TYPE");
        }
        if (jsonObj.has("CONTENTS_PERIOD")) {
            if (!jsonObj.isNull("CONTENTS_PERIOD"))
                values.put("CONTENTS_PERIOD", jsonObj.getString("CONTENTS_PERIOD"));
            else
                values.putNull("CONTENTS_PERIOD");
        }

        if (jsonObj.has("CONTENTS_ADDRESS")) {
            if (!jsonObj.isNull("CONTENTS_ADDRESS"))
                values.put("CONTENTS_ADDRESS", jsonObj.getString("CONTENTS_ADDRESS"));
            else
                values.putNull("CONTENTS_ADDRESS");
        }
        if (jsonObj.has("CONTENTS_ADDRESS_X")) {
            if (!jsonObj.isNull("CONTENTS_ADDRESS_X"))
                values.put("CONTENTS_ADDRESS_X", jsonObj.getString("CONTENTS_ADDRESS_X"));
            else
                values.putNull("CONTENTS_ADDRESS_X");
        }
        if (jsonObj.has("CONTENTS_ADDRESS_Y")) {
            if (!jsonObj.isNull("CONTENTS_ADDRESS_Y"))
                values.put("CONTENTS_ADDRESS_Y", jsonObj.getString("CONTENTS_ADDRESS_Y"));
            else
                values.putNull("CONTENTS_ADDRESS_Y");
        }
        if (jsonObj.has("ALAM_START_DATE")) {
            if (!jsonObj.isNull("ALAM_START_DATE"))
                values.put("ALAM_START_DATE", jsonObj.getString("ALAM_START_DATE"));
            else
                values.putNull("ALAM_START_DATE");
        }
        if (jsonObj.has("ALAM_END_DATE")) {
            if (!jsonObj.isNull("ALAM_END_DATE"))
                values.put("ALAM_END_DATE", jsonObj.getString("ALAM_END_DATE"));
            else
                values.putNull("ALAM_END_DATE");
        }
        if (jsonObj.has("ALAM_INTERVAL")) {
            if (!jsonObj.isNull("ALAM_INTERVAL"))
                values.put("ALAM_INTERVAL", jsonObj.getString("ALAM_INTERVAL"));
            else
                values.putNull("ALAM_INTERVAL");
        }
        if (jsonObj.has("CONTENTS_TIME_DISPLAY")) {
            if (!jsonObj.isNull("CONTENTS_TIME_DISPLAY"))
                values.put("CONTENTS_TIME_DISPLAY", jsonObj.getString("CONTENTS_TIME_DISPLAY"));
            else
                values.putNull("CONTENTS_TIME_DISPLAY");
        }
        if (jsonObj.has("CONTENTS_PLACE")) {
            if (!jsonObj.isNull("CONTENTS_PLACE"))
                values.put("CONTENTS_PLACE", jsonObj.getString("CONTENTS_PLACE"));
            else
                values.putNull("CONTENTS_PLACE");
        }
        if (jsonObj.has("TICKET_TYPE")) {
            if (!jsonObj.isNull("TICKET_TYPE"))
                values.put("TICKET_TYPE", jsonObj.getString("TICKET_TYPE"));
            else
                values.putNull("TICKET_TYPE");
        }
        if (jsonObj.has("CONTENTS_PUSH_FLAG")) {
            if (!jsonObj.isNull("CONTENTS_PUSH_FLAG"))
                values.put("CONTENTS_PUSH_FLAG", jsonObj.getString("CONTENTS_PUSH_FLAG"));
            else
                values.putNull("CONTENTS_PUSH_FLAG");
        }
        if (jsonObj.has("COUPON_RECOMMAND_FLAG")) {
            if (!jsonObj.isNull("COUPON_RECOMMAND_FLAG"))
                values.put("COUPON_RECOMMAND_FLAG", jsonObj.getString("COUPON_RECOMMAND_FLAG"));
            else
                values.putNull("COUPON_RECOMMAND_FLAG");
        }
        if (jsonObj.has("COUPON_IS_ONAIR")) {
            if (!jsonObj.isNull("COUPON_IS_ONAIR"))
                values.put("COUPON_IS_ONAIR", jsonObj.getString("COUPON_IS_ONAIR"));
            else
                values.putNull("COUPON_IS_ONAIR");
        }
        if (jsonObj.has("COUPON_ONAIR_DATE_ST")) {
            if (!jsonObj.isNull("COUPON_ONAIR_DATE_ST"))
                values.put("COUPON_ONAIR_DATE_ST", jsonObj.getString("COUPON_ONAIR_DATE_ST"));
            else
                values.putNull("COUPON_ONAIR_DATE_ST");
        }
        if (jsonObj.has("COUPON_ONAIR_DATE_CL")) {
            if (!jsonObj.isNull("COUPON_ONAIR_DATE_CL"))
                values.put("COUPON_ONAIR_DATE_CL", jsonObj.getString("COUPON_ONAIR_DATE_CL"));
            else
                values.putNull("COUPON_ONAIR_DATE_CL");
        }
        if (jsonObj.has("COUPON_URL")) {
            if (!jsonObj.isNull("COUPON_URL"))
                values.put("COUPON_URL", jsonObj.getString("COUPON_URL"));
            else
                values.putNull("COUPON_URL");
        }

        if (jsonObj.has("COUPON_USE_REG_YN")) {
            if (!jsonObj.isNull("COUPON_USE_REG_YN"))
                values.put("COUPON_USE_REG_YN", jsonObj.getString("COUPON_USE_REG_YN"));
            else
                values.putNull("COUPON_USE_REG_YN");
        }

        if (jsonObj.has("COUPON_USE_TYPE")) {
            if (!jsonObj.isNull("COUPON_USE_TYPE"))
                values.put("COUPON_USE_TYPE", jsonObj.getString("COUPON_USE_TYPE"));
            else
                values.putNull("COUPON_USE_TYPE");
        }

        if (jsonObj.has("COUPON_REG_DATE")) {
            if (!jsonObj.isNull("COUPON_REG_DATE"))
                values.put("COUPON_REG_DATE", jsonObj.getString("COUPON_REG_DATE"));
            else
                values.putNull("COUPON_REG_DATE");
        }

        if (jsonObj.has("CONTENTS_BARCODE_NO")) {
            if (!jsonObj.isNull("CONTENTS_BARCODE_NO"))
                values.put("CONTENTS_BARCODE_NO", jsonObj.getString("CONTENTS_BARCODE_NO"));
            else
                values.putNull("CONTENTS_BARCODE_NO");
        }

        if (jsonObj.has("CONTENTS_ALAM_FLAG")) {
            if (!jsonObj.isNull("CONTENTS_ALAM_FLAG")) {
                values.put("CONTENTS_ALAM_FLAG", jsonObj.getString("CONTENTS_ALAM_FLAG"));
            } else {
                values.putNull("CONTENTS_ALAM_FLAG");
            }
        }

        // A non-null pay info also writes CONTENTS_PAY_RESULT as "N", even though that key is
        // never read from the JSON. A JSON null pay info clears CONTENTS_PAY_INFO and leaves
        // CONTENTS_PAY_RESULT out of the values.
        if (jsonObj.has("CONTENTS_PAY_INFO")) {
            if (!jsonObj.isNull("CONTENTS_PAY_INFO")) {
                values.put("CONTENTS_PAY_INFO", jsonObj.getString("CONTENTS_PAY_INFO"));
                values.put("CONTENTS_PAY_RESULT", "N");
            } else {
                values.putNull("CONTENTS_PAY_INFO");
            }
        }

        if (jsonObj.has("RETURN_LIMIT_DATE")) {
            if (!jsonObj.isNull("RETURN_LIMIT_DATE"))
                values.put("RETURN_LIMIT_DATE", jsonObj.getString("RETURN_LIMIT_DATE"));
            else
                values.putNull("RETURN_LIMIT_DATE");
        }
        // maxSeqno is cleared, and the other three fields copy values that were already placed
        // above. getAsString yields null when the key was absent or was set by putNull. For
        // example, an object without CLIENT_NO leaves brandCode null.
        BillDownTask.maxSeqno = "";
        BillDownTask.brandCode = values.getAsString("CLIENT_NO");
        BillDownTask.serviceCode = values.getAsString("BILL_RECEIPT_DATE");
        BillDownTask.membershipCode = values.getAsString("CLIENT_COM_SEQNO");
        return values;
    }

    /**
     * 件数の要約を読み込む。
     *
     * @param cursor
     * @return
     */
    public static UserAccount readCountSummary(Cursor cursor) {
        // Walks every row but writes into one account, so with several rows the last row's values
        // win. retryCount ends up holding TOTAL_CNT and timeoutSec holds NEW_CNT. An empty cursor
        // returns a fresh account with cardType untouched. The cursor is closed here, so the
        // caller must not reuse it.
        UserAccount userAccount;

        userAccount = new UserAccount();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            userAccount.setCardType("");
            userAccount.setRetryCount(cursor.getInt(cursor.getColumnIndex("TOTAL_CNT")));
            userAccount.setTimeoutSec(cursor.getInt(cursor.getColumnIndex("NEW_CNT")));
            cursor.moveToNext();
        }
        cursor.close();
        return userAccount;
    }

    /**
     * 現在の年月日時分秒を取得する。
     * @return
     */
    public static String currentTimestamp() {
        // Returns fourteen digits, yyyyMMddHHmmss, in the device's default time zone, with HH on
        // the 24-hour clock. The Korean locale does not change these numeric fields. A new
        // formatter is built on each call, and the same pattern stamps rows in the cancel methods
        // below.
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        return sdfNow.format(new Date());
    }

    /**
     * prefixで始まるファイルを探す。
     *
     * @param directory
     * @param prefix
     * @return
     */
    public static File findFileByPrefix(String directory, String prefix) {
        // Matches names that begin with the prefix followed by a dot. For example, prefix abc
        // finds abc.pdf and abc.tar.gz but not abcd.pdf or a bare abc. Precondition: directory
        // names an existing, listable directory, because listFiles returns null otherwise.
        File[] files = (new File(directory)).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return (file.getName().startsWith(prefix + "."));
            }
        });
        if (files.length == 0)
            return null;

        // When several files match, File.listFiles gives no order guarantee, so which match comes
        // back is not defined. A null return means nothing matched.
        return files[0];
    }

    /**
     * グループメッセージの有無を取得する。
     *
     * @param context
     * @param key
     * @return
     */
    public static String getClientGroupMessageYn(Context context, String key) {
        // Runs the query from SQLQueryManager.getBrandGroupMessageYn and keeps the
        // clientGroupMessageYn of the last row read. With no rows the result stays "". Both the
        // cursor and the database are closed before returning, so callers receive a plain string
        // and hold no handles.
        SQLiteDatabase database = DatabaseOpenHelper.getInstance(context).getReadableDatabase();
        String sqlSelectQuery = SQLQueryManager.getBrandGroupMessageYn(key);
        String messageYn = "";
        Cursor cursor = database.rawQuery(sqlSelectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            messageYn = cursor.getString(cursor.getColumnIndex("clientGroupMessageYn")).toString();
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return messageYn;
    }

    /**
     * 文字列リストからセミコロン区切りの文字列を作成する。
     *
     * @param context
     * @param list
     * @return
     *
     */
    public static String joinWithSemicolon(Context context, List<String> list) {

        // Every element is followed by a semicolon, including the last one. For example, [a, b]
        // gives "a;b;", an empty list gives "", and a null element contributes the text null;
        // under Java string concatenation.
        String str = "";

        for (String s : list) {
            str += s + ";";
        }

        return str;
    }

    /**
     * 一時キーで値を暗号化する。
     *
     * @param context
     * @param key
     * @param value
     * @return
     */
    private static String encryptWithKey(Context context, byte[] key, String value) {
        // Null or empty input returns "" without calling Crypto, so buildDeviceParams sends an
        // empty field rather than an encrypted empty string. Otherwise the byte[] overload of
        // encryptByKey is used with the caller's temporary key.
        if (value != null && value.length() > 0) {
            return Crypto.getInstance(context).encryptByKey(value, key);
        } else {
            return "";
        }
    }

    /**
     * Content-Dispositionからファイル名を抽出する。
     *
     * @param contentDisposition
     * @return
     */
    public static String parseFileName(String contentDisposition) {
        // Takes the first ;-separated parameter whose trimmed text starts with filename and
        // returns everything after its first '='. Nothing is trimmed or unquoted on the way out.
        // For example, attachment; filename="a.pdf" yields "a.pdf" with the quotes, and a
        // filename*=UTF-8''a.pdf parameter also matches by prefix and yields UTF-8''a.pdf. Returns
        // null when no parameter matches; a null header throws NullPointerException.
        String[] params = contentDisposition.split(";");
        for (String param : params) {
            if (param.trim().startsWith("filename")) {
                // If the matching parameter has no '=', indexOf returns -1 and substring(0)
                // returns the whole parameter, leading space included.
                return param.substring(param.indexOf("=") + 1);
            }
        }
        return null;
    }

    /**
     * HttpResponseからヘッダー値を抽出する。
     *
     * @param response
     * @param key
     * @return
     */
    public static String getHeaderValue(HttpResponse response, String key) {
        // When the response repeats the header, getFirstHeader picks the first one. An absent
        // header gives null, not an empty string, so callers must check before using the value.
        Header hd = response.getFirstHeader(key);
        return (hd != null) ? hd.getValue() : null;
    }

    /**
     * 受信結果を送信するContentValuesコレクションを取得する。
     *
     * @param context
     * @return
     */

    public static List<ContentValues> getPendingReceipts(Context context) {

        // Collects receipt rows that still await a report: download type N or B, or view type B.
        // Each row becomes ContentValues holding iMessageSendSeqno and the two dates. A null or
        // empty download date is replaced by the current timestamp, which is computed once before
        // the loop, so every such row gets the same value.
        List<ContentValues> receipts = new ArrayList<ContentValues>();
        receipts.clear();
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(calendar.getTimeInMillis());
        String curDateTime = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA)).format(date);

        StringBuffer sb = new StringBuffer()
                .append("select iMessageSendSeqno, updateAppDownloadDate, updateViewDate ")
                .append("from receipt ")
                .append("where updateAppDownloadDate_type in ('N' , 'B') or updateViewDate_type in ('B')");

        SQLiteDatabase database = DatabaseOpenHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = database.rawQuery(sb.toString(), null);

        // Any exception while reading rows is swallowed. Rows already added stay in the list, so a
        // failure partway returns a partial list rather than an error. The cursor and the database
        // are closed either way.
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ContentValues values = new ContentValues();

                    values.put("iMessageSendSeqno", cursor.getString(cursor.getColumnIndex("iMessageSendSeqno")));

                    // updateAppDownloadDateが空の場合は現在の日付を設定する。
                    if (cursor.getString(cursor.getColumnIndex("updateAppDownloadDate")) == null
                            || cursor.getString(cursor.getColumnIndex("updateAppDownloadDate")).equals("")) {

                        values.put("updateAppDownloadDate", curDateTime);
                    } else {

                        values.put("updateAppDownloadDate", cursor.getString(cursor.getColumnIndex("updateAppDownloadDate")));
                    }
                    values.put("updateViewDate", cursor.getString(cursor.getColumnIndex("updateViewDate")));
                    receipts.add(values);

                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {

        }

        cursor.close();
        database.close();

        return receipts;
    }


    /**
     * 銀行コード別の金額データを取得する。
     *
     * @param database
     * @param bank1Sql
     * @param bank2Sql
     * @param bank3Sql
     * @param bank4Sql
     * @param bank5Sql
     * @return
     */
    public static List<UserAccount> loadBankSummaries(SQLiteDatabase database, String bank1Sql, String bank2Sql,
                                                      String bank3Sql, String bank4Sql, String bank5Sql) {
        // Each of the five queries must return SUMMARY_DATE_MONTH, SUMMARY_ALL_AMOUNT and its own
        // BANK_CODE_n column. Results go into reused UserAccount fields: accessToken holds the
        // month, refreshToken the bank code, and sessionKey the amount as text. Each cursor is
        // closed here, but the database passed in is not; it stays owned by the caller.
        List<UserAccount> userList = new ArrayList<UserAccount>();

        // The first query seeds the list. Rows in this pass are not merged with each other, so two
        // rows with the same BANK_CODE_1 both enter the list. Merging starts with the second
        // query.
        Cursor cursor = database.rawQuery(bank1Sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserAccount account = new UserAccount();
            account.setAccessToken(cursor.getString(cursor.getColumnIndex("SUMMARY_DATE_MONTH")));
            account.setRefreshToken(cursor.getString(cursor.getColumnIndex("BANK_CODE_1")));
            // A NULL amount becomes "0" so the later Integer.parseInt sums have a number to work
            // with. A non-integer amount such as 12.5 would throw NumberFormatException when it is
            // summed.
            account.setSessionKey(cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT")) == null ? "0"
                    : cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT")));

            String bankCode = cursor.getString(cursor.getColumnIndex("BANK_CODE_1"));
            // Rows whose code is null or the literal NNN are dropped here and never take part in
            // later merges.
            if (null != bankCode && !bankCode.equals("NNN")) {
                userList.add(account);
            }
            cursor.moveToNext();
        }
        cursor.close();

        // 重複するバンクコードは金額を足し合わす
        cursor = database.rawQuery(bank2Sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserAccount account = new UserAccount();
            account.setAccessToken(cursor.getString(cursor.getColumnIndex("SUMMARY_DATE_MONTH")));
            account.setRefreshToken(cursor.getString(cursor.getColumnIndex("BANK_CODE_2")));
            account.setSessionKey(cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT")) == null ? "0"
                    : cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT")));

            // A row whose bank code is already listed replaces that entry with this row, carrying
            // the summed amount, so the stored month becomes this row's month. Example: query one
            // gives code A with 100; query two gives A with 50 and B with 30; the list ends as A
            // with 150 and B with 30.
            boolean matching = false;
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).getRefreshToken().equals(account.getRefreshToken())) {
                    account.setSessionKey("" + (Integer.parseInt(account.getSessionKey()) + Integer.parseInt(userList.get(i).getSessionKey())));
                    userList.set(i, account);
                    matching = true;
                }

            }

            // null以外かつ「NNN」以外
            String bankCode = cursor.getString(cursor.getColumnIndex("BANK_CODE_2"));
            // The row is appended only when no entry matched; a matching row was already written
            // in place by the loop above.
            if (null != bankCode && !bankCode.equals("NNN")) {
                if (matching == false)
                    userList.add(account);
            }

            cursor.moveToNext();
        }
        cursor.close();

        // 重複するバンクコードは金額を足し合わす
        cursor = database.rawQuery(bank3Sql, null);
        // The third, fourth and fifth queries repeat the second query's merge with BANK_CODE_3
        // through BANK_CODE_5. Each query adds onto the totals that the earlier queries left in
        // the list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserAccount account = new UserAccount();
            account.setAccessToken(cursor.getString(cursor.getColumnIndex("SUMMARY_DATE_MONTH")));
            account.setRefreshToken(cursor.getString(cursor.getColumnIndex("BANK_CODE_3")));
            account.setSessionKey(cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT")) == null ? "0"
                    : cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT")));

            boolean matching = false;
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).getRefreshToken().equals(account.getRefreshToken())) {
                    account.setSessionKey("" + (Integer.parseInt(account.getSessionKey()) + Integer.parseInt(userList.get(i).getSessionKey())));
                    userList.set(i, account);
                    matching = true;
                }

            }

            // null以外かつ「NNN」以外
            String bankCode = cursor.getString(cursor.getColumnIndex("BANK_CODE_3"));
            if (null != bankCode && !bankCode.equals("NNN")) {
                if (matching == false)
                    userList.add(account);
            }

            cursor.moveToNext();
        }
        cursor.close();

        // 重複するバンクコードは金額を足し合わす
        cursor = database.rawQuery(bank4Sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserAccount account = new UserAccount();
            account.setAccessToken(cursor.getString(cursor.getColumnIndex("SUMMARY_DATE_MONTH")));
            account.setRefreshToken(cursor.getString(cursor.getColumnIndex("BANK_CODE_4")));
            account.setSessionKey(cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT")) == null ? "0"
                    : cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT")));

            boolean matching = false;
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).getRefreshToken().equals(account.getRefreshToken())) {
                    account.setSessionKey("" + (Integer.parseInt(account.getSessionKey()) + Integer.parseInt(userList.get(i).getSessionKey())));
                    userList.set(i, account);
                    matching = true;
                }

            }

            // null以外かつ「NNN」以外
            String bankCode = cursor.getString(cursor.getColumnIndex("BANK_CODE_4"));
            if (null != bankCode && !bankCode.equals("NNN")) {
                if (matching == false)
                    userList.add(account);
            }

            cursor.moveToNext();
        }
        cursor.close();

        // 重複するバンクコードは金額を足し合わす
        cursor = database.rawQuery(bank5Sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserAccount account = new UserAccount();
            account.setAccessToken(cursor.getString(cursor.getColumnIndex("SUMMARY_DATE_MONTH")));
            account.setRefreshToken(cursor.getString(cursor.getColumnIndex("BANK_CODE_5")));
            account.setSessionKey(cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT")) == null ? "0"
                    : cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT")));

            boolean matching = false;
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).getRefreshToken().equals(account.getRefreshToken())) {
                    account.setSessionKey("" + (Integer.parseInt(account.getSessionKey()) + Integer.parseInt(userList.get(i).getSessionKey())));
                    userList.set(i, account);
                    matching = true;
                }

            }

            // null以外かつ「NNN」以外
            String bankCode = cursor.getString(cursor.getColumnIndex("BANK_CODE_5"));
            if (null != bankCode && !bankCode.equals("NNN")) {
                if (matching == false)
                    userList.add(account);
            }

            cursor.moveToNext();
        }
        cursor.close();

        // Returned in insertion order, without the sort that loadBillSummaries applies.
        return userList;

    }

    /**
     * コンテンツの要約を読み込む。
     *
     * @param database
     * @param serviceCd1
     * @param serviceCd2
     * @param serviceCd3
     * @param serviceCd4
     * @param serviceCd5
     * @param locale
     * @return
     */
    public static List<UserAccount> loadBillSummaries(SQLiteDatabase database, String serviceCd1, String serviceCd2,
                                                      String serviceCd3, String serviceCd4, String serviceCd5, String locale) {
        // Same five-pass merge as loadBankSummaries, with more fields per entry: serverTime holds
        // DISPLAY_CLIENT_NAME, profileImage the locale-formatted BILL_RECEIPT_DATE, lastLogin
        // PHONE_SUB_CATEGORY_CODE, sessionKey the running total, and birthday the pass's group
        // amount AMOUNT_n_1. BILL_RECEIPT_DATE must be non-null in every row, because
        // formatDateWithLocale requires it. Null, empty and NNN codes are skipped. The result is
        // sorted by sortSummariesDesc, so every kept code must parse as an int.
        List<UserAccount> userList = new ArrayList<UserAccount>();

        Cursor cursor = database.rawQuery(serviceCd1, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserAccount account = new UserAccount();

            account.setAccessToken(cursor.getString(cursor.getColumnIndex("SUMMARY_DATE_MONTH")));
            account.setRefreshToken(cursor.getString(cursor.getColumnIndex("BANK_CODE_1")));
            account.setServerTime(cursor.getString(cursor.getColumnIndex("DISPLAY_CLIENT_NAME")));
            account.setProfileImage(DataUtil.formatDateWithLocale(
                    cursor.getString(cursor.getColumnIndex("BILL_RECEIPT_DATE")), locale));
            account.setLastLogin(cursor.getString(cursor.getColumnIndex("PHONE_SUB_CATEGORY_CODE")));
            String amount = cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT"));
            String group_amount = cursor.getString(cursor.getColumnIndex("AMOUNT_1_1"));

            // In this first pass, sessionKey is SUMMARY_ALL_AMOUNT even when a group amount
            // exists. A null or empty amount counts as "0".
            account.setSessionKey((amount == null || amount.equals("")) ? "0" : amount);
            if (group_amount == null || group_amount.equals("")) {
                account.setBirthday("0");
            } else {
                account.setBirthday(group_amount);
            }
            String bankCode = cursor.getString(cursor.getColumnIndex("BANK_CODE_1"));
            if (bankCode != null && !bankCode.equals("") && !bankCode.equals("NNN")) {
                userList.add(account);
            }
            cursor.moveToNext();
        }
        cursor.close();

        // 重複するバンクコードは金額を足し合わす
        cursor = database.rawQuery(serviceCd2, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            UserAccount account = new UserAccount();
            account.setAccessToken(cursor.getString(cursor.getColumnIndex("SUMMARY_DATE_MONTH")));
            account.setRefreshToken(cursor.getString(cursor.getColumnIndex("BANK_CODE_2")));
            account.setServerTime(cursor.getString(cursor.getColumnIndex("DISPLAY_CLIENT_NAME")));
            account.setProfileImage(DataUtil.formatDateWithLocale(
                    cursor.getString(cursor.getColumnIndex("BILL_RECEIPT_DATE")), locale));
            account.setLastLogin(cursor.getString(cursor.getColumnIndex("PHONE_SUB_CATEGORY_CODE")));
            String amount = cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT"));
            String group_amount = cursor.getString(cursor.getColumnIndex("AMOUNT_2_1"));

            // From the second pass on, a non-empty group amount replaces the summary amount as
            // this row's sessionKey, and birthday mirrors it. An empty group amount leaves the
            // summary amount in sessionKey and sets birthday to "0".
            account.setSessionKey((amount == null || amount.equals("")) ? "0" : amount);
            if (group_amount == null || group_amount.equals(""))
                account.setBirthday("0");
            else {
                account.setSessionKey(group_amount);
                account.setBirthday(group_amount);
            }

            boolean matching = false;
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).getRefreshToken().equals(account.getRefreshToken())) {

                    // The amount added is this row's group amount (birthday), not its summary
                    // amount. Example: pass one lists code 3 with total 100 and group amount 40;
                    // pass two brings code 3 with AMOUNT_2_1 of 25, so the entry becomes 125 while
                    // its group amount stays 40. A pass-two row for code 5 with an empty group
                    // amount and summary 70 is appended as 70 with group amount 0.
                    String totalAmount = "" + (Integer.parseInt(account.getBirthday()) + Integer.parseInt(userList.get(i).getSessionKey()));

                    // The earlier entry is replaced by a copy rather than changed in place. The
                    // copy keeps that entry's month, client name, date, category and group amount;
                    // only the total changes, and this row is not added again.
                    UserAccount tempAccount = new UserAccount();

                    tempAccount.setAccessToken(userList.get(i).getAccessToken());
                    tempAccount.setRefreshToken(userList.get(i).getRefreshToken());
                    tempAccount.setServerTime(userList.get(i).getServerTime());
                    tempAccount.setProfileImage(userList.get(i).getProfileImage());
                    tempAccount.setLastLogin(userList.get(i).getLastLogin());
                    tempAccount.setBirthday(userList.get(i).getBirthday());
                    tempAccount.setSessionKey(totalAmount);

                    userList.set(i, tempAccount);
                    matching = true;
                    account.setSessionKey(totalAmount);
                }
            }

            String bankCode = cursor.getString(cursor.getColumnIndex("BANK_CODE_2"));
            if (bankCode != null && !bankCode.equals("") && !bankCode.equals("NNN")) {
                if (matching == false)
                    userList.add(account);
            }
            cursor.moveToNext();

        }
        cursor.close();

        // 重複するバンクコードは金額を足し合わす
        cursor = database.rawQuery(serviceCd3, null);
        cursor.moveToFirst();
        // Passes three to five repeat pass two's rule with AMOUNT_3_1 through AMOUNT_5_1 and
        // BANK_CODE_3 through BANK_CODE_5. Each pass adds onto the totals left by the earlier
        // passes.
        while (!cursor.isAfterLast()) {

            UserAccount account = new UserAccount();
            account.setAccessToken(cursor.getString(cursor.getColumnIndex("SUMMARY_DATE_MONTH")));
            account.setRefreshToken(cursor.getString(cursor.getColumnIndex("BANK_CODE_3")));
            account.setServerTime(cursor.getString(cursor.getColumnIndex("DISPLAY_CLIENT_NAME")));
            account.setProfileImage(DataUtil.formatDateWithLocale(
                    cursor.getString(cursor.getColumnIndex("BILL_RECEIPT_DATE")), locale));
            account.setLastLogin(cursor.getString(cursor.getColumnIndex("PHONE_SUB_CATEGORY_CODE")));
            String amount = cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT"));
            String group_amount = cursor.getString(cursor.getColumnIndex("AMOUNT_3_1"));

            account.setSessionKey((amount == null || amount.equals("")) ? "0" : amount);
            if (group_amount == null || group_amount.equals(""))
                account.setBirthday("0");
            else {
                account.setSessionKey(group_amount);
                account.setBirthday(group_amount);
            }

            boolean matching = false;
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).getRefreshToken().equals(account.getRefreshToken())) {
                    String totalAmount = "" + (Integer.parseInt(account.getBirthday()) + Integer.parseInt(userList.get(i).getSessionKey()));

                    UserAccount tempAccount = new UserAccount();

                    tempAccount.setAccessToken(userList.get(i).getAccessToken());
                    tempAccount.setRefreshToken(userList.get(i).getRefreshToken());
                    tempAccount.setServerTime(userList.get(i).getServerTime());
                    tempAccount.setProfileImage(userList.get(i).getProfileImage());
                    tempAccount.setLastLogin(userList.get(i).getLastLogin());
                    tempAccount.setBirthday(userList.get(i).getBirthday());
                    tempAccount.setSessionKey(totalAmount);

                    userList.set(i, tempAccount);
                    matching = true;
                    account.setSessionKey(totalAmount);

                }
            }

            String bankCode = cursor.getString(cursor.getColumnIndex("BANK_CODE_3"));
            if (bankCode != null && !bankCode.equals("") && !bankCode.equals("NNN")) {
                if (matching == false)
                    userList.add(account);
            }
            cursor.moveToNext();
        }
        cursor.close();

        // 重複するバンクコードは金額を足し合わす
        cursor = database.rawQuery(serviceCd4, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            UserAccount account = new UserAccount();
            account.setAccessToken(cursor.getString(cursor.getColumnIndex("SUMMARY_DATE_MONTH")));
            account.setRefreshToken(cursor.getString(cursor.getColumnIndex("BANK_CODE_4")));
            account.setServerTime(cursor.getString(cursor.getColumnIndex("DISPLAY_CLIENT_NAME")));
            account.setProfileImage(DataUtil.formatDateWithLocale(
                    cursor.getString(cursor.getColumnIndex("BILL_RECEIPT_DATE")), locale));
            account.setLastLogin(cursor.getString(cursor.getColumnIndex("PHONE_SUB_CATEGORY_CODE")));
            String amount = cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT"));
            String group_amount = cursor.getString(cursor.getColumnIndex("AMOUNT_4_1"));

            account.setSessionKey((amount == null || amount.equals("")) ? "0" : amount);
            if (group_amount == null || group_amount.equals(""))
                account.setBirthday("0");
            else {
                account.setSessionKey(group_amount);
                account.setBirthday(group_amount);
            }

            boolean matching = false;
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).getRefreshToken().equals(account.getRefreshToken())) {
                    String totalAmount = "" + (Integer.parseInt(account.getBirthday()) + Integer.parseInt(userList.get(i).getSessionKey()));

                    UserAccount tempAccount = new UserAccount();

                    tempAccount.setAccessToken(userList.get(i).getAccessToken());
                    tempAccount.setRefreshToken(userList.get(i).getRefreshToken());
                    tempAccount.setServerTime(userList.get(i).getServerTime());
                    tempAccount.setProfileImage(userList.get(i).getProfileImage());
                    tempAccount.setLastLogin(userList.get(i).getLastLogin());
                    tempAccount.setBirthday(userList.get(i).getBirthday());
                    tempAccount.setSessionKey(totalAmount);

                    userList.set(i, tempAccount);
                    matching = true;

                    account.setSessionKey(totalAmount);
                }
            }

            String bankCode = cursor.getString(cursor.getColumnIndex("BANK_CODE_4"));
            if (bankCode != null && !bankCode.equals("") && !bankCode.equals("NNN")) {
                if (matching == false)
                    userList.add(account);
            }

            cursor.moveToNext();
        }
        cursor.close();

        // 重複するバンクコードは金額を足し合わす
        cursor = database.rawQuery(serviceCd5, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            UserAccount account = new UserAccount();
            account.setAccessToken(cursor.getString(cursor.getColumnIndex("SUMMARY_DATE_MONTH")));
            account.setRefreshToken(cursor.getString(cursor.getColumnIndex("BANK_CODE_5")));
            account.setServerTime(cursor.getString(cursor.getColumnIndex("DISPLAY_CLIENT_NAME")));
            account.setProfileImage(DataUtil.formatDateWithLocale(
                    cursor.getString(cursor.getColumnIndex("BILL_RECEIPT_DATE")), locale));
            account.setLastLogin(cursor.getString(cursor.getColumnIndex("PHONE_SUB_CATEGORY_CODE")));
            String amount = cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT"));
            String group_amount = cursor.getString(cursor.getColumnIndex("AMOUNT_5_1"));

            account.setSessionKey((amount == null || amount.equals("")) ? "0" : amount);
            if (group_amount == null || group_amount.equals(""))
                account.setBirthday(("0"));
            else {
                account.setSessionKey(group_amount);
                account.setBirthday(group_amount);
            }

            boolean matching = false;
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).getRefreshToken().equals(account.getRefreshToken())) {
                    String totalAmount = "" + (Integer.parseInt(account.getBirthday()) + Integer.parseInt(userList.get(i).getSessionKey()));
                    UserAccount tempAccount = new UserAccount();

                    tempAccount.setAccessToken(userList.get(i).getAccessToken());
                    tempAccount.setRefreshToken(userList.get(i).getRefreshToken());
                    tempAccount.setServerTime(userList.get(i).getServerTime());
                    tempAccount.setProfileImage(userList.get(i).getProfileImage());
                    tempAccount.setLastLogin(userList.get(i).getLastLogin());
                    tempAccount.setBirthday(userList.get(i).getBirthday());
                    tempAccount.setSessionKey(totalAmount);

                    userList.set(i, tempAccount);
                    matching = true;

                    account.setSessionKey(totalAmount);
                }
            }

            String bankCode = cursor.getString(cursor.getColumnIndex("BANK_CODE_5"));
            if (bankCode != null && !bankCode.equals("") && !bankCode.equals("NNN")) {
                if (matching == false)
                    userList.add(account);
            }
            cursor.moveToNext();
        }
        cursor.close();

        // sortSummariesDesc empties the list it is given and returns a new list, which is why the
        // result is reassigned.
        userList = sortSummariesDesc(userList);
        return userList;
    }

    /**
     * 空のコレクションを作成する。
     *
     * @param summaries
     * @return
     */
    public static List<UserAccount> createEmptySummaries(List<UserAccount> summaries) {
        // 値のないデータの作成
        List<UserAccount> ab_userList = new ArrayList<UserAccount>();
        // Builds one zero-filled placeholder per input entry. Only the month in accessToken is
        // copied; the eight numeric fields that readSummaryDetails fills all get "0". The input
        // list is only read, and an empty input gives an empty list.
        UserAccount ab_account = null;
        for (int i = 0; i < summaries.size(); i++) {
            ab_account = new UserAccount();

            ab_account.setAccessToken(summaries.get(i).getAccessToken()); // Month
            ab_account.setDeviceId("0");
            ab_account.setSessionKey("0");
            ab_account.setPhoneNumber("0");
            ab_account.setCardAmount("0");
            ab_account.setGender("0");
            ab_account.setAddress("0");
            ab_account.setZipCode("0");
            ab_account.setNickname("0");

            ab_userList.add(ab_account);
        }
        return ab_userList;
    }

    /**
     * JSONArrayを反復的に処理しながら、ContentValuesのコレクションを生成する。
     *
     * @param jsonArray
     * @return
     * @throws JSONException
     */
    public static List<ContentValues> parseServiceItems(JSONArray jsonArray) throws JSONException {

        // Reads each array element with getJSONObject, which throws if an element is not an
        // object. Each element gets toContentsValues' absent, null or text rule over a shorter key
        // list. An element that carries none of the keys still adds an empty ContentValues, so the
        // result has exactly one entry per element, in array order.
        List<ContentValues> services = new ArrayList<ContentValues>();

        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {

            JSONObject attrs = jsonArray.getJSONObject(i);
            // A fresh ContentValues per element keeps one element's keys from carrying over into
            // the next.
            ContentValues values = new ContentValues();

            if (attrs.has("SERVICE_SEQNO")) {
                if (!attrs.isNull("SERVICE_SEQNO")) {
                    values.put("SERVICE_SEQNO", attrs.getString("SERVICE_SEQNO"));
                } else
                    values.putNull("SERVICE_SEQNO");
            }
            if (attrs.has("PHONE_MAIN_CATEGORY_CODE")) {
                if (!attrs.isNull("PHONE_MAIN_CATEGORY_CODE")) {
                    values.put("PHONE_MAIN_CATEGORY_CODE", attrs.getString("PHONE_MAIN_CATEGORY_CODE"));
                } else
                    values.putNull("PHONE_MAIN_CATEGORY_CODE");
            }
            if (attrs.has("PHONE_SUB_CATEGORY_CODE")) {
                if (!attrs.isNull("PHONE_SUB_CATEGORY_CODE")) {
                    values.put("PHONE_SUB_CATEGORY_CODE", attrs.getString("PHONE_SUB_CATEGORY_CODE"));
                } else
                    values.putNull("PHONE_SUB_CATEGORY_CODE");
            }
            if (attrs.has("CONTENTS_CONTROL_CODE")) {
                if (!attrs.isNull("CONTENTS_CONTROL_CODE")) {
                    values.put("CONTENTS_CONTROL_CODE", attrs.getString("CONTENTS_CONTROL_CODE"));
                } else
                    values.putNull("CONTENTS_CONTROL_CODE");
            }
            if (attrs.has("IMAGE_TYPE")) {
                if (!attrs.isNull("IMAGE_TYPE")) {
                    values.put("IMAGE_TYPE", attrs.getString("IMAGE_TYPE"));
                } else
                    values.putNull("IMAGE_TYPE");
            }
            if (attrs.has("IMAGE_PATH")) {
                if (!attrs.isNull("IMAGE_PATH")) {
                    values.put("IMAGE_PATH", attrs.getString("IMAGE_PATH"));
                } else
                    values.putNull("IMAGE_PATH");
            }
            if (attrs.has("CODE_KOREAN_NAME")) {
                if (!attrs.isNull("CODE_KOREAN_NAME")) {
                    values.put("CODE_KOREAN_NAME", attrs.getString("CODE_KOREAN_NAME"));
                } else
                    values.putNull("CODE_KOREAN_NAME");
            }
            if (attrs.has("CONTENTS_SEQNO")) {
                if (!attrs.isNull("CONTENTS_SEQNO")) {
                    values.put("CONTENTS_SEQNO", attrs.getString("CONTENTS_SEQNO"));
                } else
                    values.putNull("CONTENTS_SEQNO");
            }
            if (attrs.has("START_VALID_DATE")) {
                if (!attrs.isNull("START_VALID_DATE")) {
                    values.put("START_VALID_DATE", attrs.getString("START_VALID_DATE"));
                } else
                    values.putNull("START_VALID_DATE");
            }
            if (attrs.has("END_VALID_DATE")) {
                if (!attrs.isNull("END_VALID_DATE")) {
                    values.put("END_VALID_DATE", attrs.getString("END_VALID_DATE"));
                } else
                    values.putNull("END_VALID_DATE");
            }
            if (attrs.has("MEMBERSHIP_SERVICE_CODE")) {
                if (!attrs.isNull("MEMBERSHIP_SERVICE_CODE")) {
                    values.put("MEMBERSHIP_SERVICE_CODE", attrs.getString("MEMBERSHIP_SERVICE_CODE"));
                } else
                    values.putNull("MEMBERSHIP_SERVICE_CODE");
            }
            if (attrs.has("CLIENT_COM_SEQNO")) {
                if (!attrs.isNull("CLIENT_COM_SEQNO")) {
                    values.put("CLIENT_COM_SEQNO", attrs.getString("CLIENT_COM_SEQNO"));
                } else
                    values.putNull("CLIENT_COM_SEQNO");
            }

            services.add(values);
        }

        return services;
    }

    /**
     * DBからコンテンツをグループ単位で取得する。
     *
     * @param cursor
     * @param locale
     * @return
     */
    public static Map groupContents(Cursor cursor, String locale) {
        // Turns a contents cursor into expandable-list data. GROUP holds one header per group,
        // CHILD holds one row list per header in the same order, and CHILD_CNT is the cursor's row
        // count. Headers and children both reuse UserAccount fields. Rows must already arrive
        // ordered by group, because only a change from the remembered group name starts a new
        // header.
        List<UserAccount> groupData = new ArrayList<UserAccount>();
        List<UserAccount> childDataItem = new ArrayList<UserAccount>();
        List<List<UserAccount>> childData = new ArrayList<List<UserAccount>>();
        UserAccount groupDataClass = null;
        UserAccount childDataClass = null;
        String tmpGroupName = "";
        String groupName = "";
        cursor.moveToFirst();
        Logger.log("DataUtil","Locale =======> " + locale);
        Logger.log("DataUtil","cursor =======> " + cursor.toString());
        while (!cursor.isAfterLast()) {
            // グループと子で同じクラスを使う
            childDataClass = new UserAccount();

            groupName = cursor.getString(cursor.getColumnIndex("GROUP_NAME"));

            // A new header is made when GROUP_NAME differs from tmpGroupName. GROUP_NAME must be
            // non-null and at least six characters long, or equals or substring throws. The header
            // keeps the full name in cardType, the first six characters formatted by
            // formatDateWithLocale in bankName, the raw BILL_RECEIPT_DATE in ipAddress, and
            // GROUP_AMOUNT in networkType.
            if (!groupName.equals(tmpGroupName)) {
                groupDataClass = new UserAccount();

                groupDataClass.setBankName(DataUtil.formatDateWithLocale(groupName.substring(0, 6), locale));
                groupDataClass.setCardType(groupName);
                groupDataClass.setIpAddress(cursor.getString(cursor.getColumnIndex("BILL_RECEIPT_DATE")));
                groupDataClass.setNetworkType(cursor.getString(cursor.getColumnIndex("GROUP_AMOUNT")));

                tmpGroupName = groupName.substring(0, 6);

                // The children collected so far belong to the previous header, so they are flushed
                // before this header is added. On the first row there is no previous header, so
                // nothing is flushed and no empty list is created.
                if (!cursor.isFirst()) {

                    childData.add(childDataItem);
                    childDataItem = new ArrayList<UserAccount>();
                }

                groupData.add(groupDataClass);
            }
            // Child fields are filled for every row, including a row that just opened a header, so
            // each header's list includes that first row.
            childDataClass.setCardNumber(cursor.getString(cursor.getColumnIndex("_id")));
            childDataClass.setCardType(cursor.getString(cursor.getColumnIndex("CONTENTS_SEQNO")));
            childDataClass.setCardExpiry(cursor.getString(cursor.getColumnIndex("CONTENTS_FILE_PATH")));
            childDataClass.setBankName(cursor.getString(cursor.getColumnIndex("CONTENTS_TITLE")));
            childDataClass.setBankAccount(cursor.getString(cursor.getColumnIndex("PHONE_MAIN_CATEGORY_CODE")));

            childDataClass.setBranchCode(cursor.getString(cursor.getColumnIndex("PHONE_SUB_CATEGORY_CODE")));

            childDataClass.setMemo(cursor.getString(cursor.getColumnIndex("CLIENT_COM_SEQNO")));
            childDataClass.setPointBalance(cursor.getString(cursor.getColumnIndex("SERVICE_SEQNO")));
            childDataClass.setCouponCode(cursor.getString(cursor.getColumnIndex("DISPLAY_CLIENT_NAME")));
            childDataClass.setStartUrl(cursor.getString(cursor.getColumnIndex("MY_FOLDER_FLAG")));
            childDataClass.setTermsUrl(cursor.getString(cursor.getColumnIndex("READ_FLAG")));
            childDataClass.setVersionCode(cursor.getString(cursor.getColumnIndex("KEYWORD")));
            childDataClass.setAppVersion(cursor.getString(cursor.getColumnIndex("ENCRYPTION_TYPE_CODE")));
            childDataClass.setOsVersion(cursor.getString(cursor.getColumnIndex("ENCRYPTION_SENTENCE")));
            childDataClass.setModelName(cursor.getString(cursor.getColumnIndex("ENCRYPTION_KEY")));
            childDataClass.setCarrier(cursor.getString(cursor.getColumnIndex("SEND_DATE")));
            childDataClass.setNetworkType(cursor.getString(cursor.getColumnIndex("BILL_RECEIPT_AMOUNT")));
            // Unlike the header's ipAddress, the child's ipAddress is the formatted bill date, so
            // BILL_RECEIPT_DATE must also be non-null here.
            childDataClass.setIpAddress(DataUtil.formatDateWithLocale(cursor.getString(cursor.getColumnIndex("BILL_RECEIPT_DATE")), locale));
            childDataClass.setMacAddress(cursor.getString(cursor.getColumnIndex("START_VALID_DATE")));
            childDataClass.setImei(cursor.getString(cursor.getColumnIndex("END_VALID_DATE")));
            childDataClass.setSimSerial(cursor.getString(cursor.getColumnIndex("MEMBER_NAME")));
            childDataClass.setPushToken(cursor.getString(cursor.getColumnIndex("AFFILIATE")));
            childDataClass.setAgreementDate(cursor.getString(cursor.getColumnIndex("SENDER_NAME")));
            childDataClass.setAgreementVersion(cursor.getString(cursor.getColumnIndex("CURRENT_CNT")));
            childDataClass.setLoginDate(cursor.getString(cursor.getColumnIndex("PAY_TYPE_1")));


            childDataItem.add(childDataClass);
            cursor.moveToNext();
        }

        // Flushes the last group's children. With an empty cursor this still adds one empty list,
        // so CHILD has one entry while GROUP has none.
        childData.add(childDataItem);

        Map allData = new HashMap();
        allData.put("GROUP", groupData);
        allData.put("CHILD", childData);
        // The count is read before the cursor is closed below. The map is raw-typed, so callers
        // must cast each value themselves.
        allData.put("CHILD_CNT", new Integer(cursor.getCount()));

        cursor.close();

        return allData;
    }

    /**
     * 送信メッセージのJSONArrayを作成する。
     *
     * @param context
     * @param clientComSeqno
     * @param smartPhoneMessage
     * @param appTransactionDate
     * @param callbackNo
     * @param phoneMainCategory
     * @param phoneSubCategory
     * @return
     */
    public static JSONArray buildSendMessages(Context context, String clientComSeqno, String smartPhoneMessage,
                                              String appTransactionDate, String callbackNo, String phoneMainCategory, String phoneSubCategory) {

        // Builds a one-element array holding a single outgoing message, numbered one past
        // MessageStore's last special seqno. Example: a stored 41 gives iMessageSeqno "42" as text
        // and iMessageSendSeqno 42 as a number. This method only reads the stored seqno and never
        // writes the new one back. Every field that is not passed in is an empty string, and
        // contentsType, colorType and msgMakeType carry fixed codes.
        JSONObject message = new JSONObject();
        JSONArray messages = new JSONArray();

        String speciaSeqno = MessageStore.getLastSpecialSeqno(context);
        // parseInt runs outside the try, so a null or non-numeric stored seqno throws
        // NumberFormatException to the caller instead of returning an empty array.
        int iMessageSendSeqno = Integer.parseInt(speciaSeqno) + 1;
        speciaSeqno = String.valueOf(iMessageSendSeqno);

        try {
            message.put("iMessageSeqno", speciaSeqno);
            message.put("serviceSeqno", "");
            message.put("smartPhoneMessage", smartPhoneMessage);
            message.put("contentsType", "004");
            message.put("userName", "");
            message.put("templateNo", "");
            message.put("templateVersion", "");
            message.put("eventDmUrl", "");
            message.put("datavalue1", "");
            message.put("datavalue2", "");
            message.put("datavalue3", "");
            message.put("datavalue4", "");
            message.put("datavalue5", "");
            message.put("datavalue6", "");
            message.put("datavalue7", "");
            message.put("datavalue8", "");
            message.put("datavalue9", "");
            message.put("datavalue10", "");
            message.put("datavalue11", "");
            message.put("datavalue12", "");
            message.put("datavalue13", "");
            message.put("datavalue14", "");
            message.put("datavalue15", "");
            message.put("datavalue16", "");
            message.put("datavalue17", "");
            message.put("datavalue18", "");
            message.put("datavalue19", "");
            message.put("datavalue20", "");
            message.put("viewType", "");
            message.put("appTransactionDate", appTransactionDate);
            message.put("latitude", "");
            message.put("longitude", "");
            message.put("colorType", "C01");
            message.put("phoneMainCategory", phoneMainCategory);
            message.put("phoneSubCategory", phoneSubCategory);
            message.put("clientComSeqno", clientComSeqno);
            message.put("iMessageSendSeqno", iMessageSendSeqno);
            message.put("messageBody", "");
            message.put("listStatus", "");
            message.put("memo", "");
            message.put("subject", "");
            message.put("appEtc1", "");
            message.put("appEtc2", "");
            message.put("appEtc3", "");
            message.put("appEtc4", "");
            message.put("appEtc5", "");
            message.put("callbackNo", callbackNo);
            message.put("mmslmg1", "");
            message.put("mmslmg2", "");
            message.put("mmslmg3", "");
            message.put("barType", "");
            message.put("barValue", "");
            message.put("barlmg", "");
            message.put("validStarDate", "");
            message.put("validEndDate", "");
            message.put("msgMakeType", "002");

            // message is added only after every put succeeds, so if a put threw, the empty catch
            // below would leave an empty array to be returned.
            messages.put(message);
        } catch (JSONException e) {

        }
        return messages;

    }

    /**
     * Unlike toContentsValues, a missing key and a JSON null both become an empty string here, not
     * SQL NULL, because isNull is true in both cases. As a result, every card row from
     * parseCardList carries all ten columns.
     */
    private static void putJsonValue(ContentValues values, JSONObject jsonObj, String valueKey, String jsonKey)
            throws JSONException {
        if (!jsonObj.isNull(jsonKey)) {
            values.put(valueKey, jsonObj.getString(jsonKey));
        } else {
            values.put(valueKey, "");
        }
    }

    /**
     * コンテンツをキャンセルする。（現在日時を使用）
     *
     * @param sqlDb
     * @param seqno
     */
    public static void cancelContentsNow(SQLiteDatabase sqlDb, String seqno) {
        // Stamps the row with the current yyyyMMddHHmmss time through
        // SQLQueryManager.updateContentsDownDate. seqno must parse as an int, or
        // NumberFormatException is thrown before any SQL runs. The database stays open; the caller
        // owns it.
        Logger.logErrorIfDebug("MPost : DateUtil", "[cancelContents()] =======> Start!!!");
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(calendar.getTimeInMillis());
        String viewDownDate = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA)).format(date);
        sqlDb.execSQL(SQLQueryManager.updateContentsDownDate(Integer.parseInt(seqno), viewDownDate));
    }


    /**
     * コンテンツ確認日時の直接指定でのキャンセルを行う
     */
    public static void cancelContentsWithDate(SQLiteDatabase sqlDb, String seqno, String date) {
        // The caller's date goes unchanged into updateContentsViewDateFlag. Unlike
        // cancelContentsBySeq, no format check or empty-string default is applied.
        Logger.logErrorIfDebug("MPost : DateUtil", "[cancelContents()] =======> Start!!!");
        sqlDb.execSQL(SQLQueryManager.updateContentsViewDateFlag(Integer.parseInt(seqno), date));
    }

    /**
     * Requires a DefaultHttpClient, because the cookie store is reached through that cast; any
     * other HttpClient throws ClassCastException. Cookies come from the client's store, not from
     * the response headers. With an empty store, the stored cookie string keeps its previous
     * value.
     */
    public static void syncCookies(HttpResponse response, HttpClient client) {
        List<Cookie> cookies = ((DefaultHttpClient) client).getCookieStore().getCookies();

        for (Cookie cookie : cookies) {
            setCookie(cookie);
        }
    }

    /**
     * Keeps only name=value, dropping domain, path and expiry. Each call replaces the previous
     * value.
     */
    private static void setCookie(Cookie cookie) {
        String cookieString = cookie.getName() + "=" + cookie.getValue();
        DataUtil.cookie = cookieString;
    }

    /**
     * 受信結果をサーバーに送信する。
     *
     * @param context
     * @param sqlDb
     * @param updateFlag
     * @param mpostContentsSeqnos
     * @param b2bMembershipUserNos
     * @return
     */
    public static boolean syncContents(Context context, SQLiteDatabase sqlDb, int updateFlag,
                                       List<String> mpostContentsSeqnos, List<String> b2bMembershipUserNos) {
        // Reports download results to the server and records the outcome for each contents row. It
        // returns false when the HTTP status is not 200 or the request fails. The flags below are
        // still written for a non-200 status, driven by the RESULT_CODE header alone.
        HttpResponse response;
        boolean success = true;

        try {
            // The session key is passed as stored, possibly null, while the device token is passed
            // as an empty string when unset.
            response = ServerRequests.postGroupResult(context, "/MPost/send/SyncContentsEnc.sp",
                    updateFlag, mpostContentsSeqnos, b2bMembershipUserNos, DataUtil.getSessionKey(),
                    DataUtil.getDeviceToken());

            // A non-200 status only sets the return value; the method still goes on to read the
            // headers and write the row flags.
            if (response.getStatusLine().getStatusCode() != 200) {
                success = false;
            }

            Header hd;
            // ヘッダから結果コードを取り出す。
            hd = response.getLastHeader("RESULT_CODE");
            // getLastHeader returns null when RESULT_CODE is absent. That exception, like any
            // other here, is caught: no row is updated, and the method returns false.
            String resultCode = hd.getValue();

            // Result code 0 marks every listed row R; any other code marks them B. For each row,
            // the flag is written first and then the current timestamp. Nothing here wraps these
            // writes in a transaction, so an exception midway leaves earlier rows updated and
            // later ones untouched.
            if (null != resultCode && resultCode.equals("0")) {

                // 現在のコンテンツ状態を「R 」で更新。
                for (String s : mpostContentsSeqnos) {
                    DataUtil.cancelContentsFlag(sqlDb, s, "R");
                    DataUtil.cancelContentsNow(sqlDb, s);
                }


            } else {

                // 現在のコンテンツ状態を「B 」で更新。
                for (String s : mpostContentsSeqnos) {
                    DataUtil.cancelContentsFlag(sqlDb, s, "B");
                    DataUtil.cancelContentsNow(sqlDb, s);
                }

            }

        } catch (ClientProtocolException e) {
            // ClientProtocolException and every other exception both become false, with nothing
            // logged; the two catch blocks behave the same.
            success = false;
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    /**
     * 指定データの更新クエリを実行する。
     *
     * @param context
     * @param clientNo
     * @param serviceNo
     */
    public static void updateReceiptFlag(Context context, String clientNo, String serviceNo) {
        // Runs the single statement that SQLQueryManager.deleteGas builds for this client and
        // service pair on a writable database, then closes that database. Nothing reports how many
        // rows changed.
        SQLiteDatabase database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
        String sqlUpdateReceiptFlag = SQLQueryManager.deleteGas(clientNo, serviceNo);
        database.execSQL(sqlUpdateReceiptFlag);
        database.close();
    }

    /**
     * 該当データの有無を確認する。
     *
     * @param context
     * @param clientNo
     * @param serviceNo
     */
    public static boolean hasContents(Context context, String clientNo, String serviceNo) {
        // Counts rows by stepping through the cursor and returns true once the query from
        // SQLQueryManager.selectGasUser matched at least one row. The cursor and the database are
        // closed before returning.
        SQLiteDatabase database = DatabaseOpenHelper.getInstance(context).getReadableDatabase();
        String sqlSelctQuery = SQLQueryManager.selectGasUser(clientNo, serviceNo);

        int countMatched = 0;
        Cursor cursor = database.rawQuery(sqlSelctQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            countMatched++;
            cursor.moveToNext();
        }

        cursor.close();
        database.close();

        return countMatched > 0;
    }

    /**
     * デバイスキーで暗号化を行う。
     * @param context
     * @param str
     * @return
     */
    public static String encryptWithDeviceKey(Context context, String str) {
        // The device key is read from PreferenceStore.getUserKey before the empty check. Null or
        // empty input gives "". decryptWithDeviceKey is the matching reverse step with the same
        // key.
        String deviceKey = PreferenceStore.getInstance(context).getUserKey();
        if (str != null && str.length() > 0) {
            str = Crypto.getInstance(context).encryptByKey(str, deviceKey);
            return str;
        } else {
            return "";
        }
    }

    /**
     * コンテンツファイルが3KB以下、または存在しない場合はfalseを返す。
     * コンテンツがない場合は、B2Bメンバーシップであればtrueを返す。
     *
     * @param sqlDb
     * @param values
     * @return
     */
    public static boolean hasValidContents(SQLiteDatabase sqlDb, ContentValues values) {
        Logger.logErrorIfDebug("MPost : DataUtil", "[compareContentsSize()] =======> Start!!!");
        Logger.logErrorIfDebug("MPost : DataUtil", "[compareContentsSize()] =======> ContentValues : " + values);
        Cursor cursor = null;
        boolean result;
        try {
            // CONTENTS_SEQNO must be present and parse as an int; otherwise the exception
            // propagates after finally closes the cursor. Only the first row of the size query is
            // consulted.
            cursor = sqlDb.rawQuery(SQLQueryManager.getContentsSize(Integer.parseInt(values.getAsString("CONTENTS_SEQNO"))), null);
            cursor.moveToFirst();
            int cursorIdx = cursor.getCount();
            result = true;

            // When a contents row exists, the file under the app's files/contents directory
            // decides the result: it must exist and be larger than 3072 bytes. Example: a
            // 3072-byte file gives false, and a 3073-byte file gives true.
            if (cursorIdx > 0) {
                String filePath = "/data/data/com.wellevel.mpost/files/contents/"
                        + cursor.getString(cursor.getColumnIndex("CONTENTS_FILE_PATH"));
                File file = new File(filePath);
                Logger.logErrorIfDebug("MPost : DataUtil - filePath", " =======> " + file.getParent() + "/" + file.getName());
                Logger.logErrorIfDebug("MPost : DataUtil", "[File exists] =======> " + file.exists());

                if (file.exists()) {
                    Logger.logErrorIfDebug("MPost : DataUtil - compareContentsSize()", " =======> [fileSize/contentsSize] " + file.length() + "/3072");
                    if (file.length() <= 3072L) {
                        result = false;
                    }
                } else {
                    result = false;
                }

            } else {

                // B2B Membership Program
                Cursor membershipCursor = sqlDb.rawQuery(SQLQueryManager.isB2bMembershipSuccessQuery(values.getAsString("SERVICE_SEQNO")), null);
                // With no contents row, the result depends on whether the membership query for
                // SERVICE_SEQNO returns any row. This second cursor is closed here, separately
                // from the one in finally.
                membershipCursor.moveToFirst();

                if (membershipCursor.getCount() > 0) {
                    Logger.logErrorIfDebug("MPost : DataUtil - compareContentsSize() > B2B Membership", " =======> true!!!");
                } else {
                    Logger.logErrorIfDebug("MPost : DataUtil - compareContentsSize()", " =======> Fail!!!");
                    result = false;
                }
                membershipCursor.close();

            }
            Logger.logErrorIfDebug("MPost : DataUtil", "[compareContentsSize()] =======> Finish!!!");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * コンテンツ受信結果を送信する件数を取得。
     *
     * @param context
     * @return
     */
    public static int countPendingContents(Context context) {

        // Counts TB_CONTENTS rows still to be reported: download flag N or B, view flag B, or
        // READ_FLAG Y with the view flag still N. Only the row count is used; the selected columns
        // are never read. The cursor and the database are closed before returning.
        List<ContentValues> receipts = new ArrayList<ContentValues>();
        receipts.clear();

        StringBuffer sb = new StringBuffer()
                .append("Select CONTENTS_SEQNO, CONTENTS_DOWN_DATE, CONTENTS_DOWN_DATE_FLAG, CONTENTS_VIEW_DATE, CONTENTS_VIEW_DATE_FLAG ")
                .append("from TB_CONTENTS ")
                .append("Where CONTENTS_DOWN_DATE_FLAG in ('N', 'B') or CONTENTS_VIEW_DATE_FLAG in ('B')")
                .append("or (READ_FLAG in ('Y') AND  CONTENTS_VIEW_DATE_FLAG in ('N') )");

        SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = db.rawQuery(sb.toString(), null);

        try {
            cursor.getCount();

        } catch (Exception e) {

        }

        cursor.close();
        db.close();

        return cursor.getCount();

    }

    /**
     * コンテンツの詳細を読み込む。
     *
     * @param cursor
     * @return
     */
    public static UserAccount readContentsDetail(Cursor cursor) {

        // Walks every row into the same account, so the last row's values win, and an empty cursor
        // returns a blank account. The field reuse matches groupContents' child rows: cardNumber
        // holds _id, cardType CONTENTS_SEQNO, cardExpiry CONTENTS_FILE_PATH, bankName
        // CONTENTS_TITLE, and so on, plus serviceCode for MEMBERSHIP_SERVICE_CODE. The cursor is
        // closed here.
        UserAccount userAccount;

        userAccount = new UserAccount();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            userAccount.setCardNumber(cursor.getString(cursor.getColumnIndex("_id")));
            userAccount.setCardType(cursor.getString(cursor.getColumnIndex("CONTENTS_SEQNO")));
            userAccount.setBankAccount(cursor.getString(cursor.getColumnIndex("PHONE_MAIN_CATEGORY_CODE")));
            userAccount.setBranchCode(cursor.getString(cursor.getColumnIndex("PHONE_SUB_CATEGORY_CODE")));
            userAccount.setPointBalance(cursor.getString(cursor.getColumnIndex("SERVICE_SEQNO")));
            userAccount.setCouponCode(cursor.getString(cursor.getColumnIndex("DISPLAY_CLIENT_NAME")));
            userAccount.setCardExpiry(cursor.getString(cursor.getColumnIndex("CONTENTS_FILE_PATH")));
            userAccount.setBankName(cursor.getString(cursor.getColumnIndex("CONTENTS_TITLE")));
            userAccount.setStartUrl(cursor.getString(cursor.getColumnIndex("MY_FOLDER_FLAG")));
            userAccount.setTermsUrl(cursor.getString(cursor.getColumnIndex("READ_FLAG")));
            userAccount.setModelName(cursor.getString(cursor.getColumnIndex("ENCRYPTION_KEY")));
            userAccount.setOsVersion(cursor.getString(cursor.getColumnIndex("ENCRYPTION_SENTENCE")));
            userAccount.setAppVersion(cursor.getString(cursor.getColumnIndex("ENCRYPTION_TYPE_CODE")));
            userAccount.setPushToken(cursor.getString(cursor.getColumnIndex("AFFILIATE")));
            userAccount.setServiceCode(cursor.getString(cursor.getColumnIndex("MEMBERSHIP_SERVICE_CODE")));
            userAccount.setCarrier(cursor.getString(cursor.getColumnIndex("SEND_DATE")));
            userAccount.setMemo(cursor.getString(cursor.getColumnIndex("CLIENT_COM_SEQNO")));
            cursor.moveToNext();
        }
        cursor.close();
        return userAccount;
    }

    /**
     * グループURLを取得する。
     *
     * @param context
     * @param key
     * @return
     */
    public static String getClientGroupUrl(Context context, String key) {
        // Same pattern as getClientGroupMessageYn: it keeps the last row's clientGroupUrl and
        // returns "" when there are no rows. The cursor and the database are closed before
        // returning.
        SQLiteDatabase database = DatabaseOpenHelper.getInstance(context).getReadableDatabase();
        String sqlSelectQuery = SQLQueryManager.getBrandGroupUrl(key);
        String groupUrl = "";
        Cursor cursor = database.rawQuery(sqlSelectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            groupUrl = cursor.getString(cursor.getColumnIndex("clientGroupUrl"));
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return groupUrl;
    }

    /**
     * コンテンツの要約を取得。
     *
     * @param cursor
     * @param locale
     * @return
     */
    public static List<UserAccount> readSummaryList(Cursor cursor, String locale) {
        // Creates one account per row: the month in accessToken, SUMMARY_CLIENT_COM_SEQNO in
        // payload, and the amount in sessionKey, with a NULL amount shown as "0". Order follows
        // the cursor, and the cursor is closed here.
        List<UserAccount> userList = new ArrayList<UserAccount>();
        UserAccount account;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            account = new UserAccount();
            account.setAccessToken(cursor.getString(cursor.getColumnIndex("SUMMARY_DATE_MONTH")));
            account.setPayload(cursor.getString(cursor.getColumnIndex("SUMMARY_CLIENT_COM_SEQNO")));
            account.setSessionKey(cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT")) == null ? "0" : cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT")));

            userList.add(account);
            cursor.moveToNext();
        }
        cursor.close();
        return userList;
    }

    /**
     * 銀行コードの降順に並べる。
     *
     * @param userList
     * @return
     */
    private static List<UserAccount> sortSummariesDesc(List<UserAccount> userList) {
        // Selection sort by bank code parsed as an int, highest first. Each pass scans what is
        // left, takes the largest code, appends it and removes it from the input, so the input
        // list ends up empty. With <=, the later of two equal codes is taken first. Example: codes
        // 2, 9, 2 come out as 9, then the third entry's 2, then the first entry's 2. Negative
        // codes never beat the starting value 0, so a pass over only negative codes takes index 0.
        UserAccount tempClass;
        List<UserAccount> summaryList;
        int highAmount;
        int cntHighAmount;
        int changeIdx;

        summaryList = new ArrayList<UserAccount>();
        int nSummaryCnt = userList.size();

        for (int i = 0; i < nSummaryCnt; i++) {
            highAmount = 0;
            cntHighAmount = 0;
            changeIdx = 0;

            for (int j = 0; j < userList.size(); j++) {
                cntHighAmount = Integer.parseInt(userList.get(j).getRefreshToken());

                if (highAmount <= cntHighAmount) {
                    highAmount = cntHighAmount;
                    changeIdx = j;
                }
            }
            tempClass = userList.get(changeIdx);
            summaryList.add(i, tempClass);
            userList.remove(changeIdx);
        }

        return summaryList;
    }

    /**
     * 開始／終了月を取得する。
     *
     * @param cursor
     * @return
     */
    public static UserAccount readStartEndMonth(Cursor cursor) {
        // TOTAL_CNT decides the shape. Above 0, userId and userName are filled from START_MONTH
        // and END_MONTH and autoLogin is false. At 0 or below, they are empty strings and
        // autoLogin is true. With several rows the last one wins, and an empty cursor leaves the
        // account as constructed.
        UserAccount userAccount;

        userAccount = new UserAccount();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            userAccount.setCardType("");

            if (cursor.getInt(cursor.getColumnIndex("TOTAL_CNT")) > 0) {
                userAccount.setAutoLogin(false);
                userAccount.setUserId(cursor.getString(cursor.getColumnIndex("START_MONTH")));
                userAccount.setUserName(cursor.getString(cursor.getColumnIndex("END_MONTH")));
            } else {
                userAccount.setAutoLogin(true);
                userAccount.setUserId("");
                userAccount.setUserName("");
            }

            cursor.moveToNext();
        }
        cursor.close();
        return userAccount;
    }

    /**
     * 月別金額の一覧を取得する。
     *
     * @param cursor
     * @return
     */
    public static List<UserAccount> readAmountList(Cursor cursor, String locale) {
        // deviceId flags whether a row had an amount: "1" with the amount in sessionKey, or "0"
        // with sessionKey "0" when SUMMARY_ALL_AMOUNT is NULL. An empty-string amount counts as
        // present and yields "1" and "". There is one account per row, and the cursor is closed
        // here.
        List<UserAccount> userList = new ArrayList<UserAccount>();
        UserAccount userAccount;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            userAccount = new UserAccount();

            userAccount.setAccessToken(cursor.getString(cursor.getColumnIndex("SUMMARY_DATE_MONTH")));
            if (cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT")) == null) {
                userAccount.setDeviceId("0");
                userAccount.setSessionKey("0");
            } else {
                userAccount.setDeviceId("1");
                userAccount.setSessionKey(cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT")));
            }

            userList.add(userAccount);
            cursor.moveToNext();
        }
        cursor.close();
        return userList;
    }

    /**
     * ユーザー番号の一覧をJSONObjectにする。
     *
     * @param context
     * @param clientNo
     * @return
     */
    public static JSONObject buildUserNoJson(Context context, String clientNo) {
        // Keys are numbered from 1 in cursor order, so three rows give userNo1, userNo2 and
        // userNo3, and no rows give an empty object. An exception partway is swallowed, keeping
        // the keys written so far. The cursor and the database are closed either way.
        JSONObject jsonObj = new JSONObject();
        Integer countUser = 1;

        String sqlSelctQuery = SQLQueryManager.getGasUserList(clientNo);

        SQLiteDatabase database = DatabaseOpenHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.rawQuery(sqlSelctQuery, null);

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    jsonObj.put("userNo" + countUser, cursor.getString(cursor.getColumnIndex("userNo")));
                    cursor.moveToNext();
                    countUser += 1;
                }
            }
        } catch (Exception e) {

        }
        cursor.close();
        database.close();

        return jsonObj;
    }

    /**
     * 指定データを登録する。
     *
     * @param context
     * @param clientNo
     * @param serviceNo
     */
    public static void executeInsert(Context context, String clientNo, String serviceNo) {

        // Runs the statement built by SQLQueryManager.insertGas on a writable database and closes
        // it. No return value reports whether a row was actually inserted.
        SQLiteDatabase database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
        String sqlInsertGasQuery = SQLQueryManager.insertGas(clientNo, serviceNo);
        database.execSQL(sqlInsertGasQuery);
        database.close();
    }

    /**
     * コンテンツをキャンセルする。
     *
     * @param sqlDb
     * @param seqno
     * @param viewDate
     *            表示日付の直接指定
     */
    public static void cancelContentsBySeq(SQLiteDatabase sqlDb, String seqno, String viewDate) {
        // viewDate must be non-null, because equals is called on it. Only an exact empty string is
        // replaced by the current yyyyMMddHHmmss time; a blank string of spaces is passed through.
        // seqno must parse as an int.
        Logger.logErrorIfDebug("MPost : DateUtil", "[cancelContents()] =======> Start!!!");
        // 日付が空の場合は現在日時を使用する。
        if (viewDate.equals("")) {
            Calendar calendar = Calendar.getInstance();
            Date date = new Date(calendar.getTimeInMillis());
            viewDate = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA)).format(date);
        }
        sqlDb.execSQL(SQLQueryManager.updateContentsViewDate(Integer.parseInt(seqno), viewDate));
    }

    /**
     * コンテンツを削除する。
     *
     * コンテンツファイルがある場合はレコードとファイルを削除し、
     * B2Bメンバーシップの場合はレコードのみ削除する。
     *
     * @param sqlDb
     * @param values
     * @return
     */
    public static boolean cancelContents(SQLiteDatabase sqlDb, ContentValues values) {
        // Looks up the contents row by CONTENTS_SEQNO, which must parse as an int. If a row
        // exists, the database record is deleted first and then the file, and the result is
        // SystemUtil.deleteRecursively's answer; false means the record is already gone but file
        // removal reported failure. If no row exists, a membership match on SERVICE_SEQNO deletes
        // by CONTENTS_SEQNO and returns true. Otherwise nothing changes and the result is false.
        Logger.logErrorIfDebug("MPost : DateUtil", "[cancelContents()] =======> Start!!!");
        Cursor cursor = sqlDb.rawQuery(SQLQueryManager.getContentsSize(Integer.parseInt(values.getAsString("CONTENTS_SEQNO"))),
                null);
        cursor.moveToFirst();
        int count = cursor.getCount();
        boolean result = false;
        if (count > 0) {
            String filePath = "/data/data/com.wellevel.mpost/files/contents/"
                    + cursor.getString(cursor.getColumnIndex("CONTENTS_FILE_PATH"));
            // dirPath is the path up to its last slash; for example, a stored path x/y.pdf gives
            // the contents directory plus /x. It is used only for logging and in the IOException
            // branch.
            String dirPath = filePath.substring(0, filePath.lastIndexOf('/'));
            Logger.logErrorIfDebug("MPost : DateUtil", "[cancelContents()] =======> filePath : " + filePath);
            Logger.logErrorIfDebug("MPost : DateUtil", "[cancelContents()] =======> dirPath : " + dirPath);
            sqlDb.execSQL(SQLQueryManager.deleteContentsQuery(Integer.parseInt(values.getAsString("CONTENTS_SEQNO"))));
            try {
                // IOException の catch 節を有効にするための記述
                if (false) {
                    throw (IOException) null;
                }
                // An IOException from the recursive delete returns true after closing the cursor,
                // skipping the Finish log below.
                result = SystemUtil.deleteRecursively(new File(filePath));
            } catch (IOException e) {
                new File(dirPath).exists();
                cursor.close();
                return true;
            }
        } else if (hasRows(sqlDb, SQLQueryManager.isB2bMembershipSuccessQuery(values.getAsString("SERVICE_SEQNO")))) {
            sqlDb.execSQL(SQLQueryManager.deleteMembershipByServiceNoQuery(Integer.parseInt(values.getAsString("CONTENTS_SEQNO"))));
            result = true;
        }
        cursor.close();
        Logger.logErrorIfDebug("MPost : DateUtil", "[cancelContents()] =======> Finish!!!");
        return result;
    }

    /**
     * Reports whether the query returns at least one row and closes its cursor before returning.
     * cancelContents uses it for the membership check.
     */
    private static boolean hasRows(SQLiteDatabase sqlDb, String sql) {
        Cursor rowsCursor = sqlDb.rawQuery(sql, null);
        boolean hasRows = rowsCursor.getCount() > 0;
        rowsCursor.close();
        return hasRows;
    }

    /**
     * コンテンツのフラグをキャンセルする。
     *
     * @param sqlDb
     * @param seqno
     * @param flag
     */
    public static void cancelContentsFlag(SQLiteDatabase sqlDb, String seqno, String flag) {
        // Writes the flag through SQLQueryManager.updateContentsDownDateFlag. syncContents passes
        // R after a 0 result code and B otherwise, then stamps the time with cancelContentsNow.
        Logger.logErrorIfDebug("MPost : DateUtil", "[cancelContents()] =======> Start!!!");
        sqlDb.execSQL(SQLQueryManager.updateContentsDownDateFlag(Integer.parseInt(seqno), flag));
    }

    /**
     * ContentValuesに追加する。
     * @param contentsSeqno
     * @param serviceSeqno
     */
    public static void addContents(String contentsSeqno, String serviceSeqno) {
        // Appends to the shared static list without checking for duplicates, so adding the same
        // pair twice yields two entries until clearContents empties the list.
        ContentValues contentsValue = new ContentValues();
        contentsValue.put("CONTENTS_SEQNO", contentsSeqno);
        contentsValue.put("SERVICE_SEQNO", serviceSeqno);
        contentsValues.add(contentsValue);
    }

    /**
     * Stringがnull、長さ0、または文字列"null"か否かを調べる。
     *
     * @param checkValue
     * @return
     */
    public static boolean isEmpty(String checkValue) {
        // No trimming is done, so a single space counts as non-empty, while the four-letter text
        // null counts as empty.
        return checkValue == null || checkValue.equals("") || checkValue.equals("null");
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static void setSessionKey(String sessionKey) {
        DataUtil.sessionKey = sessionKey;
    }

    /**
     * Input that isEmpty rejects gives "". Anything else is parsed as a double and formatted with
     * grouping, no decimals and HALF_EVEN rounding. Examples: "1234567" gives 1,234,567, "2.5"
     * gives 2, and "3.5" gives 4. Non-numeric text throws NumberFormatException.
     */
    public static String formatAmount(String amount) {
        if (isEmpty(amount)) {
            return "";
        }
        return amountFormat.format(Double.parseDouble(amount));
    }

    /**
     * ブランドリスト情報を取得する。
     * @param cursor
     * @return
     */
    public static List<UserAccount> readBrands(Cursor cursor) {
        // Creates one account per brand row in cursor order, with brand columns in reused fields:
        // region holds BRAND_SEQNO and language BRAND_NAME, while theme, fontSize, pinCode and
        // extraData hold the icon, normal, select and logo image columns. The cursor is closed
        // here.
        List<UserAccount> userList = new ArrayList<UserAccount>();
        UserAccount userAccount;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            userAccount = new UserAccount();
            userAccount.setRegion(cursor.getString(cursor.getColumnIndex("BRAND_SEQNO")));
            userAccount.setLanguage(cursor.getString(cursor.getColumnIndex("BRAND_NAME")));
            userAccount.setTheme(cursor.getString(cursor.getColumnIndex("BRAND_IMAGE_ANDROID_ICON")));
            userAccount.setFontSize(cursor.getString(cursor.getColumnIndex("BRAND_IMAGE_ANDROID_NORMAL")));
            userAccount.setPinCode(cursor.getString(cursor.getColumnIndex("BRAND_IMAGE_ANDROID_SELECT")));
            userAccount.setExtraData(cursor.getString(cursor.getColumnIndex("BRAND_IMAGE_ANDROID_LOGO")));

            userList.add(userAccount);

            cursor.moveToNext();
        }

        cursor.close();
        return userList;
    }


    /**
     * 利用履歴を詳細で読み込む。（List）
     *
     * @param cursor
     * @param locale
     * @return
     */
    public static List<UserAccount> readSummaryDetails(Cursor cursor, String locale) {
        // A NULL SUMMARY_ALL_AMOUNT marks a month with no data and fills with "0" the same eight
        // fields that createEmptySummaries fills. Otherwise the month count and the card, life and
        // communication counts and amounts are copied as stored. There is one account per row, and
        // the cursor is closed here.
        List<UserAccount> userList = new ArrayList<UserAccount>();
        UserAccount userAccount;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            userAccount = new UserAccount();
            userAccount.setAccessToken(cursor.getString(cursor.getColumnIndex("SUMMARY_DATE_MONTH")));

            if (cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT")) == null) {
                userAccount.setDeviceId("0");
                userAccount.setSessionKey("0");
                userAccount.setPhoneNumber("0");
                userAccount.setCardAmount("0");
                userAccount.setGender("0");
                userAccount.setAddress("0");
                userAccount.setZipCode("0");
                userAccount.setNickname("0");
            } else {
                userAccount.setDeviceId(cursor.getString(cursor.getColumnIndex("SUMMARY_MONTH_CNT")));
                userAccount.setSessionKey(cursor.getString(cursor.getColumnIndex("SUMMARY_ALL_AMOUNT")));
                userAccount.setPhoneNumber(cursor.getString(cursor.getColumnIndex("SUMMARY_CARD_CNT")));
                userAccount.setCardAmount(cursor.getString(cursor.getColumnIndex("SUMMARY_CARD_AMOUNT")));
                userAccount.setGender(cursor.getString(cursor.getColumnIndex("SUMMARY_LIFE_CNT")));
                userAccount.setAddress(cursor.getString(cursor.getColumnIndex("SUMMARY_LIFE_AMOUNT")));
                userAccount.setZipCode(cursor.getString(cursor.getColumnIndex("SUMMARY_COMMUNICATION_CNT")));
                userAccount.setNickname(cursor.getString(cursor.getColumnIndex("SUMMARY_COMMUNICATION_AMOUNT")));
            }
            userList.add(userAccount);

            cursor.moveToNext();
        }

        cursor.close();
        return userList;
    }

    /**
     * 設定情報を初期化する。
     *
     * @param context
     */
    public static void resetPreferences(Context context) {
        // Puts five settings back to fixed values. logout calls this before it clears the stored
        // user fields and the login status.
        PreferenceStore.getInstance(context).setAdvOnScreenLock(true);
        PreferenceStore.getInstance(context).setRegisteredPointService("N");
        PreferenceStore.getInstance(context).setDigitalReceipt(false);
        PreferenceStore.getInstance(context).setDigitalReceiptNoti(true);
        PreferenceStore.getInstance(context).setDigitalReceiptPopup(true);
    }

    public static String getDeviceToken() {
        return CommonGlobal.nullToEmpty(deviceToken);
    }

    public static void setDeviceToken(String deviceToken) {
        DataUtil.deviceToken = deviceToken;
    }

    /**
     * Reverse of encryptWithDeviceKey, using the same PreferenceStore user key. Null or empty
     * input gives "" without calling Crypto.
     */
    public static String decryptWithDeviceKey(Context context, String str) {
        String key = PreferenceStore.getInstance(context).getUserKey();
        if (str != null && str.length() > 0) {
            str = Crypto.getInstance(context).decryptByKey(str, key);
            return str;
        } else {
            return "";
        }
    }

    /**
     * SHA-512のハッシュ値を16進文字列で返す。
     *
     * @param input
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static String sha512Hex(String input) throws NoSuchAlgorithmException {
        // Blank or whitespace-only input returns "" without hashing, but other input is hashed
        // untrimmed, so " a" and "a" give different hashes. The bytes come from String.getBytes
        // with the platform default charset, which is UTF-8 on Android. SHA-512 yields 64 bytes
        // before Crypto.toHexString converts them. Null input throws NullPointerException.
        if (input.trim().equals("")) {
            return "";
        }
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        md.update(input.getBytes());
        return Crypto.toHexString(md.digest());
    }

    /**
     * Reformats a date string for display. The characters - : . space and / are stripped first, so
     * yyyy-MM-dd and yyyy.MM.dd both read as yyyyMMdd. rawDate must be non-null. The locale "ko"
     * goes to formatDateKorean; other locales pick a pattern by digit count. When parsing fails, the
     * stripped text is returned unchanged.
     */
    public static String formatDateWithLocale(String rawDate, String locale) {

        SimpleDateFormat sdf = null;
        Date d = null;
        String formatted = "";

        // Because separators are stripped first, a value already formatted as yyyy.MM.dd reads
        // back as the same eight digits, so formatting it twice gives the same text.
        String date = rawDate.replace("-", "").replace(":", "").replace(".", "").replace(" ", "").replace("/", "");

        Logger.logErrorIfDebug("MPost : DataUtil - formatDate(Date)", " =======> " + date);
        Logger.logErrorIfDebug("MPost : DataUtil - formatDate(Locale)", " =======> " + locale);

        if (!"ko".equals(locale)) {

            try {
                // Branch order matters. Lengths 8, 6 and 7 are tested before the 7-to-14 range, so
                // that range actually catches 9 to 14 digits and reads them as yyyyMMddHHmmss. By
                // length: 8 digits become yyyy.MM.dd, 6 become the year followed by month text, 4
                // become MM.dd, and 0 to 2 become month text alone. Lengths 5 and 15 or more fall
                // through to the final branch, which reads yyyyMMdd.
                if (date.trim().length() == 8) {                 //yyyyMMdd
                    d = (new SimpleDateFormat("yyyyMMdd", Locale.KOREA)).parse(date.trim());
                    sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);

                } else if (date.trim().length() == 6) {          //yyyyMM
                    d = (new SimpleDateFormat("yyyyMM", Locale.KOREA)).parse(date.trim());
                    sdf = new SimpleDateFormat("yyyy MMM", Locale.KOREA);

                } else if (date.trim().length() == 7) {          //yyyyMdd
                    d = (new SimpleDateFormat("yyyyMdd", Locale.KOREA)).parse(date.trim());
                    sdf = new SimpleDateFormat("yyyy MMM dd", Locale.KOREA);

                } else if (date.trim().length() > 6 && date.trim().length() < 15) {     //yyyyMMddhhmmss
                    d = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA)).parse(date.trim());
                    sdf = new SimpleDateFormat("yyyy.MM.dd/HH:mm", Locale.KOREA);

                } else if (date.trim().length() == 4) {          //MMdd
                    d = (new SimpleDateFormat("MMdd", Locale.KOREA)).parse(date.trim());
                    sdf = new SimpleDateFormat("MM.dd", Locale.KOREA);

                } else if (date.trim().length() == 3) {          //Mdd
                    d = (new SimpleDateFormat("Mdd", Locale.KOREA)).parse(date.trim());
                    sdf = new SimpleDateFormat("MM.dd", Locale.KOREA);

                } else if (date.trim().length() <= 2) {          // MM
                    // An empty stripped string also lands in this branch, fails to parse, and
                    // comes back as the empty string.
                    d = (new SimpleDateFormat("MM", Locale.KOREA)).parse(date.trim());
                    sdf = new SimpleDateFormat("MMM", Locale.KOREA);

                } else {
                    d = (new SimpleDateFormat("yyyyMMdd", Locale.KOREA)).parse(date.trim()); // yyyyMMdd
                    sdf = new SimpleDateFormat("yyyy MMM dd", Locale.KOREA);
                }

            } catch (ParseException e) {
            }

            // A ParseException leaves d null, so the stripped digits are returned instead of a
            // formatted date; sdf is read only after a successful parse. SimpleDateFormat is
            // lenient by default, so an out-of-range month or day rolls over into the next month
            // or year instead of failing.
            formatted = (d != null) ? sdf.format(d) : date;

        } else {

            formatted = formatDateKorean(date); // 韓国語ロケールの場合
        }

        return formatted;

    }

    /**
     * Korean-locale variant of formatDateWithLocale with different outputs. Six digits give yyyy.
     * MM, seven give yyyy.MM.dd, and twelve digits have their own yyyyMMddHHmm branch ahead of the
     * 9-to-14 range. Lengths outside the listed cases, such as 0 to 2, 5, or 15 and above, come
     * back stripped but unformatted.
     */
    public static String formatDateKorean(String strDate) {
        // strDate must be non-null. The null check covers only the stripping, and trim() below
        // dereferences the value.
        if (strDate != null) {
            strDate = strDate.replace("-", "").replace(":", "").replace(".", "").replace(" ", "").replace("/", "");
        }
        SimpleDateFormat sdf = null;
        Date d = null;
        try {
            if (strDate.trim().length() == 8) {                 //yyyyMMdd
                d = (new SimpleDateFormat("yyyyMMdd", Locale.KOREA)).parse(strDate.trim());
                sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);

            } else if (strDate.trim().length() == 6) {          //yyyyMM
                d = (new SimpleDateFormat("yyyyMM", Locale.KOREA)).parse(strDate.trim());
                sdf = new SimpleDateFormat("yyyy" + ". " + "MM" + "", Locale.KOREA);
            } else if (strDate.trim().length() == 7) {          //yyyyMdd
                d = (new SimpleDateFormat("yyyyMdd", Locale.KOREA)).parse(strDate.trim());
                sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);

            } else if (strDate.trim().length() == 12) {              //yyyyMMddhhmm
                d = (new SimpleDateFormat("yyyyMMddHHmm", Locale.KOREA)).parse(strDate.trim());
                sdf = new SimpleDateFormat("yyyy.MM.dd/HH:mm", Locale.KOREA);
            } else if (strDate.trim().length() > 6 && strDate.trim().length() < 15) {     //yyyyMMddhhmmss
                d = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA)).parse(strDate.trim());
                sdf = new SimpleDateFormat("yyyy.MM.dd/HH:mm", Locale.KOREA);
            } else if (strDate.trim().length() == 4) {          //MMdd
                d = (new SimpleDateFormat("MMdd", Locale.KOREA)).parse(strDate.trim());
                sdf = new SimpleDateFormat("MM.dd", Locale.KOREA);
            } else if (strDate.trim().length() == 3) {          //Mdd
                d = (new SimpleDateFormat("Mdd", Locale.KOREA)).parse(strDate.trim());
                sdf = new SimpleDateFormat("MM.dd", Locale.KOREA);
            } else {
                return strDate;
            }

        } catch (ParseException e) {
        }
        // Reached after a parse attempt. As in formatDateWithLocale, a ParseException leaves d
        // null, and the stripped text is returned.
        if (d != null) {
            return sdf.format(d);
        } else {
            return strDate;
        }
    }

    /**
     * デバイス情報をMapにして返す。
     *
     * @param context
     * @return
     */
    public static Map<String, String> buildDeviceParams(Context context) {
        // A fresh temporary key is generated on every call. DEVICE_KEY carries that key encrypted
        // with the server public key, and every other field is encrypted with the temporary key
        // through encryptWithKey, where null or empty values become "". User fields are filled
        // only when PreferenceStore reports a logged-in state; otherwise they are empty strings.
        Map<String, String> deviceInfoMap = new HashMap<String, String>();
        String appVersion = "";
        byte[] tmpDeviceKey = Crypto.getInstance(context).generateTmpKey();

        // 公開鍵が空で、その取得にも失敗した場合は、以後の処理をしない。
        if (DataUtil.isEmpty(Crypto.getInstance(context).getPublicKey()) && !isLoggedIn(context)) {
            // Because && short-circuits, the server fetch in isLoggedIn runs only when no public
            // key is held. An empty map returned here means neither a stored nor a fetched key was
            // available, and the temporary key generated above goes unused.
            return deviceInfoMap;
        }

        String deviceKeyStr = Crypto.getInstance(context).encrytByPublicKey(tmpDeviceKey);

        try {
            // Dots are removed before encryption, so version name 1.2.3 is sent as 123. If reading
            // the version name fails, an empty version is sent.
            appVersion = CommonGlobal.getAppVersionName(context).replace(".", "");
        } catch (Exception e) {
            appVersion = "";
        }

        deviceInfoMap.put("DEVICE_KEY", deviceKeyStr);
        deviceInfoMap.put("PHONE_NO", encryptWithKey(context, tmpDeviceKey, SystemUtil.getPhoneNumber(context)));
        deviceInfoMap.put("MODEL_NAME", encryptWithKey(context, tmpDeviceKey, Build.MODEL));
        deviceInfoMap.put("APP_VERSION", encryptWithKey(context, tmpDeviceKey, appVersion));
        deviceInfoMap.put("TELECOM_CODE", encryptWithKey(context, tmpDeviceKey,
                RegisterPrefs.getInstance(context).getTelecomCode()));

        //ログイン実施している場合、暗号化し転送する。
        if (PreferenceStore.getInstance(context).isLoginStatus()) {
            deviceInfoMap.put("USER_ID", encryptWithKey(context, tmpDeviceKey,
                    PreferenceStore.getInstance(context).getUserId()));
            deviceInfoMap.put("M_NAME", encryptWithKey(context, tmpDeviceKey,
                    PreferenceStore.getInstance(context).getUserName()));
            deviceInfoMap.put("M_SEX", encryptWithKey(context, tmpDeviceKey,
                    PreferenceStore.getInstance(context).getUserSex()));
            deviceInfoMap.put("M_BIRTHDAY", encryptWithKey(context, tmpDeviceKey,
                    PreferenceStore.getInstance(context).getUserBday()));
            deviceInfoMap.put("M_IDX", encryptWithKey(context, tmpDeviceKey,
                    PreferenceStore.getInstance(context).getUserIdx()));
        } else {
            // ログアウト状態の場合は、ユーザー情報を空文字で送る。
            deviceInfoMap.put("USER_ID", "");
            deviceInfoMap.put("M_NAME", "");
            deviceInfoMap.put("M_SEX", "");
            deviceInfoMap.put("M_BIRTHDAY", "");
            deviceInfoMap.put("M_IDX", "");
        }
        return deviceInfoMap;
    }

    /**
     * サーバーから公開鍵を取得する
     * @param context アプリケーションコンテキスト
     * @return 成功の場合はTRUE 失敗の場合False
     */
    private static boolean isLoggedIn(Context context) {
        // Returns ServerRequests.fetchPublicKey's result and turns any exception into false, so
        // buildDeviceParams treats a failed fetch and an error the same way.
        boolean result = false;
        try {
            result = ServerRequests.fetchPublicKey(context);
        } catch (Exception ignore) {

        }
        return result;
    }

    /**
     * Returns the shared list itself, so changes made through it and those made by addContents or
     * clearContents are visible to each other.
     */
    public static List<ContentValues> getContentsValues() {
        return contentsValues;
    }

    /**
     * Resets only the three status fields. The contents list, session key, device token and cookie
     * string keep their values.
     */
    public static void reset() {
        DataUtil.firstRun = true;
        DataUtil.lastUrl = "";
        DataUtil.lastResponse = "";
    }

    /**
     * Steps run in this order: raise the refresh flag, restore default settings, clear the login
     * status and stored user fields, drop WebView session cookies, then send the LOGOUT action
     * with no listener, so its result is not observed. The static sessionKey, deviceToken and
     * cookie string are not cleared here.
     */
    public static void logout(Context context) {
        //リフレッシュフラグをセットする。
        MainActivity.markRefreshNeeded(true);

        //設定情報を初期化
        DataUtil.resetPreferences(context);

        PreferenceStore.getInstance(context).setLoginStatus(false);
        PreferenceStore.getInstance(context).setUserId(""); // 初期化
        PreferenceStore.getInstance(context).setUserPw(""); // 初期化
        PreferenceStore.getInstance(context).setUserSex(""); // 初期化
        PreferenceStore.getInstance(context).setUserBday(""); // 初期化
        PreferenceStore.getInstance(context).setUserName(""); // 初期化
        PreferenceStore.getInstance(context).setUserIdx(""); // 初期化
        PreferenceStore.getInstance(context).setLoginType("");

        DataUtil.clearCookies(context);

        //サーバーにログアウトを通知する。
        ServerRequest request = ServerRequest.createUserAction(context, UserActionRequest.ActionType.LOGOUT, null);
        request.setListener(null);
        request.sendAsync(true);

    }

    public static void clearCookies(Context context) {
        // CookieSyncManager.getInstance throws IllegalStateException unless createInstance has
        // already run in this process. removeSessionCookie drops only cookies without an expiry,
        // so persistent WebView cookies survive. setAcceptCookie(true) leaves cookie acceptance
        // on, and sync pushes the removal to storage.
        CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieSyncManager.sync();
    }

    public static void clearContents() {
        contentsValues.clear();
    }

    /**
     * Returns the single stored name=value string whatever key is given, or null if syncCookies
     * has not yet stored one.
     */
    public static String getCookie(String key) {
        return cookie;
    }

    /**
     * レスポンス情報の一覧を取得する。
     * @param cursor
     * @return
     */
    public static List<OptionItem> readResponses(Cursor cursor) {

        // Creates one OptionItem per row in cursor order: code holds _id, label CONTENTS_SEQNO,
        // value RESPONSE_DEF_SEQNO, description RESPONSE_RECEIVE_CONTENT, and extra
        // RESPONSE_SEND_FLAG. The cursor is closed here.
        List<OptionItem> selectionList = new ArrayList<OptionItem>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            OptionItem option = new OptionItem();
            option.setCode(cursor.getString(cursor.getColumnIndex("_id")));
            option.setLabel(cursor.getString(cursor.getColumnIndex("CONTENTS_SEQNO")));
            option.setValue(cursor.getString(cursor.getColumnIndex("RESPONSE_DEF_SEQNO")));
            option.setDescription(cursor.getString(cursor.getColumnIndex("RESPONSE_RECEIVE_CONTENT")));
            option.setExtra(cursor.getString(cursor.getColumnIndex("RESPONSE_SEND_FLAG")));
            selectionList.add(option);

            cursor.moveToNext();
        }
        cursor.close();

        return selectionList;
    }

    /**
     * カードリスト情報をContentValueに保管する。
     * @param jsonCards
     * @return
     * @throws JSONException
     */
    public static List<ContentValues> parseCardList(JSONArray jsonCards)
            throws JSONException {

        List<ContentValues> cardList = new ArrayList<ContentValues>();

        for (int i = 0; i < jsonCards.length(); i++) {
            JSONObject attrs = jsonCards.getJSONObject(i);

            ContentValues values = new ContentValues();
            // The entry is added to the list before it is filled. Because the list holds the same
            // object, the puts below still reach it. If a later element throws, the exception
            // leaves the method and no list is returned.
            cardList.add(values);

            // JSON camelCase keys map to column names; for example, cardId maps to ID,
            // billReceiptDate to BILL_DATE, and mainCardYn to MAJOR. Missing or null keys store ""
            // through putJsonValue.
            putJsonValue(values, attrs, "ID", "cardId");
            putJsonValue(values, attrs, "CARD_MNG_CODE", "cardMngCode");
            putJsonValue(values, attrs, "CLIENT_COM_SEQNO", "clientComSeqno");
            putJsonValue(values, attrs, "CARD_NAME", "cardName");
            putJsonValue(values, attrs, "BILL_DATE", "billReceiptDate");
            putJsonValue(values, attrs, "BILL_BASE_START_DATE", "startDate");
            putJsonValue(values, attrs, "BILL_BASE_END_DATE", "endDate");
            putJsonValue(values, attrs, "MEMO", "memo");
            putJsonValue(values, attrs, "MAJOR", "mainCardYn");
            putJsonValue(values, attrs, "IMAGE_PATH", "cardImagePath");
        }

        return cardList;

    }

}
