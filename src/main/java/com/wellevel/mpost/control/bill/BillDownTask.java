/*
 * Downloads bill contents from the server in the background and stores them in SQLite and under
 * the app's files folder. doInBackground calls runSync, which makes two passes: first on the
 * stored default port, then on port 443. On the default-port pass it clears the temp folder and
 * applies the common-resource archive; every pass then runs downloadContents and syncBills, and
 * only the 443 pass runs the duplicate and orphan cleanup. Each step opens and closes the shared
 * `database` field in turn, and the collections and statics below carry state from download to
 * sync.
 */
package com.wellevel.mpost.control.bill;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.exception.HttpStatusException;
import com.wellevel.mpost.common.notification.PushNotifier;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.common.util.ZipExtractor;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.control.network.ServerRequests;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.widget.LoadingDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class BillDownTask extends AsyncTask<Void, Void, Void> {

    private static String logTag = "BillDownTask";
    /**
     * Static, so one dialog is shared by every instance; onPreExecute cancels any earlier dialog
     * before it shows a new one.
     */
    private static LoadingDialog progressDialog;
    private Context context;
    /**
     * P01 records from downloadContents, keyed by CONTENTS_SEQNO; syncBills treats a cached entry
     * as a duplicate only when its seqno is here. Nothing in this class clears the map, so the 443
     * pass still sees entries queued by the first pass.
     */
    private Map<String, ContentValues> pendingContents = new HashMap<String, ContentValues>();
    /**
     * Records of every other main category, keyed by CONTENTS_SEQNO in the same way.
     */
    private Map<String, ContentValues> otherContents = new HashMap<String, ContentValues>();
    /**
     * Set by onCancelled and reset in onPreExecute and finishTask; the download loops check it
     * after each chunk and after each metadata file.
     */
    private boolean cancelled = false;
    /**
     * Passed to DataUtil.syncContents in syncBills, independent of the per-pass `port` value.
     */
    private int defaultPort;
    /**
     * Port used to build the HTTPS host for both downloads; runSync sets it to the stored default
     * and then to 443, and syncBills runs its cleanup only when it is 443.
     */
    public int port = 0;
    boolean dirty = false;
    /**
     * Filled in syncBills from the cached contents list and emptied again at the end of each cache
     * pass, so each pass starts with empty lists.
     */
    ArrayList<String> duplicateSeqnos;
    ArrayList<String> newSeqnos;

    /**
     * Shared handle that each step reopens and then closes and nulls; hasBrandClient reads it, so
     * it must be open whenever that method runs.
     */
    SQLiteDatabase database;
    /**
     * These three statics filter getMaxContentsSeqQuery in cleanupOrphanContents.
     */
    public static String brandCode = "";
    public static String serviceCode = "";
    public static String membershipCode = "";
    /**
     * Static and overwritten only when that query returns rows, so a value from an earlier run
     * stays in place when the query returns none.
     */
    public static String maxSeqno = "";
    /**
     * CLIENT_COM_SEQNO of the last metadata record that downloadContents handled; syncBills
     * compares it on the 443 pass. Being static, it lasts across instances.
     */
    private static String currentComSeqno;

    /**
     * Creates the empty seqno lists and keeps the context that every preference, crypto and
     * database lookup uses.
     */
    public BillDownTask(Context context) {
        defaultPort = PreferenceStore.getInstance(this.context).getDefaultPort();
        duplicateSeqnos = new ArrayList<String>();
        newSeqnos = new ArrayList<String>();
        this.context = context;
    }

    /**
     * Wraps ServerRequests.fetchPublicKey and turns any exception into false; runSync calls it
     * only when no public key is stored yet.
     */
    private boolean isServiceAvailable() {
        boolean result = false;
        try {
            result = ServerRequests.fetchPublicKey(context);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Deletes each file that getDuplicateFileByClientQuery returns for the given client number,
     * removes its folder once the folder is empty, and then deletes the matching rows. Rows are
     * deleted only after the cursor has been read, because the file paths come from those rows.
     */
    private void deleteContentsFor(String clientComSeqno1) {
        database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

        Cursor cursor = null;
        cursor = database.rawQuery(SQLQueryManager.getDuplicateFileByClientQuery(clientComSeqno1), null);
        Logger.log(logTag + " - checkDuplicateContents", " =======> " + cursor.getColumnCount());

        while (cursor.moveToNext()) {
            String filePath = cursor.getString(cursor.getColumnIndex("CONTENTS_FILE_PATH"));
            Logger.log(logTag + " - checkDuplicateContents", " =======> CONTENTS_FILE_PATH : /data/data/com.wellevel.mpost/files/contents/" + filePath);
            File file = new File("/data/data/com.wellevel.mpost/files/contents/" + filePath);
            // downloadContents stores CONTENTS_FILE_PATH as "folder/file.zip", so the part before
            // the last slash is the per-run folder. A path with no slash makes substring throw.
            File dir = new File("/data/data/com.wellevel.mpost/files/contents/" + filePath.substring(0, filePath.lastIndexOf("/")));
            SystemUtil.deleteRecursively(file);
            // 비어 있는 폴더는 함께 삭제
            if (dir.isDirectory() && dir.listFiles().length < 1) {
                dir.delete();
            }
            Logger.log(logTag + "checkDuplicateContents : ", " =======> dir : " + dir.getPath());
        }

        // Runs after the loop so that every path has been read before the rows go away; the handle
        // is then closed and nulled for the next step.
        database.execSQL(SQLQueryManager.deleteDuplicateByGroupQuery(clientComSeqno1));

        database.close();
        database = null;
    }

    /**
     * Fetches, decrypts and unzips the common-resource archive, then applies each metadata file to
     * TB_PHONE_CODE, TB_CONTENTS or the logo folder. It returns false on any failure or cancel,
     * and in those cases the stored common update date stays unchanged. It returns true for
     * RESULT_CODE 100 without downloading anything, and true after a full apply. Synchronized, so
     * two tasks never run this method on the same instance at once.
     */
    private synchronized boolean downloadCommonResource() {
        // A temporary key made for this call only. The same key encrypts the UPDATE_DATE header
        // and decrypts the downloaded archive, so both must use this one value.
        byte[] bodyKey = Crypto.getInstance(context).generateTmpKey();
        PreferenceStore store = PreferenceStore.getInstance(context);
        // Fallback stored as the update date when the archive's file name is not a 14-character
        // stamp.
        String DownDate = "19990101000000";
        DefaultHttpClient httpClient;
        HttpResponse httpResponse;
        long contentLength;
        String tempFilePath;

        try {
            httpClient = HttpClientManager.getInstance(context).createClient(HttpClientManager.ConnManagerType.Single);
            HttpGet request = (HttpGet) HttpClientManager.createRequest(HttpClientManager.HttpMethod.Get, "/MPost/send/RequestCommonResource.sp");
            // Uses the current `port` field, so the request goes to whichever port the running
            // pass of runSync has set.
            HttpHost host = new HttpHost(store.getServerDomain(ResourcePaths.productionMode), port, "https");

            request = (HttpGet) HttpClientManager.getInstance(context).applySecurityHeaders(request, bodyKey);
            String sDownDate = store.getCommonUpdateDate();
            // Sends the last stored common update date, encrypted with bodyKey.
            request.setHeader("UPDATE_DATE", Crypto.getInstance(context).encryptByKey(sDownDate, bodyKey));

            httpResponse = httpClient.execute(host, request);
            // Copies the response cookies into the client before the status and result headers are
            // checked.
            DataUtil.syncCookies(httpResponse, httpClient);

            int status = httpResponse.getStatusLine().getStatusCode();
            if (status != 200) {
                throw new HttpStatusException(status, "");
            }
            String resultCode = DataUtil.getHeaderValue(httpResponse, "RESULT_CODE");
            // RESULT_CODE 100 ends the call early as a success, without writing anything and
            // without changing the stored date. Every code other than 0 and 100 is a failure.
            if ("100".equals(resultCode)) {
                return true;
            }
            if (!"0".equals(resultCode)) {
                return false;
            }

            String contentDisposition = DataUtil.getHeaderValue(httpResponse, "Content-Disposition");
            String temp = DataUtil.getHeaderValue(httpResponse, "Content-Length");
            // A missing Content-Length becomes 0, and the progress calculation below then uses 0
            // instead of dividing by it.
            contentLength = temp == null ? 0 : Long.parseLong(temp);

            // resolveInsideDir throws when the server-given name would land outside the temp
            // folder; the outer catch turns that into false before any file is written. Without a
            // Content-Disposition header the name tmpCommon.zip is used.
            tempFilePath = resolveInsideDir("/data/data/com.wellevel.mpost/files/temp/", DataUtil.parseFileName(contentDisposition == null ? "tmpCommon.zip" : contentDisposition));

            // Every ".zip" is removed from the name, so a name of 14 characters plus ".zip" (18
            // characters in all) becomes DownDate. A 13-character stem keeps the fallback.
            String name = DataUtil.parseFileName(contentDisposition).replace(".zip", "");

            if (name != null && name.length() == 14)
                DownDate = name;
        } catch (Exception e) {
            // Any failure while building or sending the request, or while reading the headers,
            // ends the call here with nothing written to disk.
            return false;
        }

        try {
            InputStream urlis = null;
            FileOutputStream fostream = null;

            try {
                try {
                    urlis = httpResponse.getEntity().getContent();
                    byte[] bbuf = new byte[1024];
                    fostream = new FileOutputStream(tempFilePath);

                    long received = 0;

                    while (true) {
                        int n = urlis.read(bbuf);
                        if (n == -1) {
                            break;
                        }
                        fostream.write(bbuf, 0, n);
                        fostream.flush();
                        // received counts 1024 per read whatever n is, and it is increased only
                        // after this line. Example: with contentLength 4096, the third read gives
                        // 2048*100/4096 = 50.
                        int progress = contentLength > 0 ? (int) (received * 100 / contentLength) : 0;
                        received += 1024;

                        // A cancel returns false with a partial temp file left behind; the finally
                        // block still closes both streams and shuts down the client.
                        if (cancelled) {
                            Logger.logErrorIfDebug(logTag, "Download canceled!!!");
                            return false;
                        }
                    }
                } catch (MalformedURLException e) {
                } catch (IOException e) {
                } finally {
                    if (urlis != null)
                        urlis.close();
                    if (fostream != null)
                        fostream.close();
                    // Shuts down the single-connection manager of this client; the client is not
                    // used after this point.
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (IOException e) {
            }

            // Decrypts the downloaded file with the same bodyKey that encrypted the request
            // header. A false result stops the call before anything is extracted.
            boolean processed = Crypto.getInstance(context).decryptByKey(tempFilePath, "/data/data/com.wellevel.mpost/files/temp/downloadCommon.zip", bodyKey);

            if (!processed) {
                Logger.logErrorIfDebug(logTag, "Fail decrypt common file!!!");
                return false;
            }
            ZipExtractor zipExtractor = new ZipExtractor(context);
            String zip = "/data/data/com.wellevel.mpost/files/temp/downloadCommon.zip";
            String destDir = new String("/data/data/com.wellevel.mpost/files");
            // Extracts straight into the files root, which is the folder the metadata scan below
            // lists.
            zipExtractor.extract(zip, destDir);

            // If the listing fails, files is null; the loop then throws, and the outer catch
            // returns false.
            File[] files = new File("/data/data/com.wellevel.mpost/files").listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith("metadata");
                }
            });

            for (File file : files) {
                // Reads the whole metadata file into sb in 1024-character chunks before parsing it
                // as a JSON array.
                BufferedReader br = new BufferedReader(new FileReader(file));

                StringBuffer sb = new StringBuffer(1024);
                char[] cybuf = new char[1024];
                int readLen = -1;
                List<ContentValues> list = new ArrayList<ContentValues>();

                while (true) {
                    readLen = br.read(cybuf);
                    if (readLen == -1)
                        break;
                    sb.append(cybuf, 0, readLen);
                }
                br.close();
                try {
                    // android.net.ParseException returns false here. JSON errors from the
                    // JSONArray constructor reach the outer catch, which also returns false.
                    list = DataUtil.parseServiceItems(new JSONArray(sb.toString()));
                } catch (ParseException e) {
                    return false;
                }

                // Opened once for each metadata file and closed after all of that file's records
                // are applied.
                database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

                for (ContentValues values : list) {

                    String imageType = (String) values.get("IMAGE_TYPE");
                    String phoneMainCode = (String) values.get("PHONE_MAIN_CATEGORY_CODE");
                    String phoneSubCode = (String) values.get("PHONE_SUB_CATEGORY_CODE");
                    String imagePath = (String) values.get("IMAGE_PATH");
                    String serviceSeq = (String) values.get("SERVICE_SEQNO");
                    String contentsSeq = (String) values.get("CONTENTS_SEQNO");
                    String validStart = (String) values.get("START_VALID_DATE");
                    String validEnd = (String) values.get("END_VALID_DATE");
                    String codeName = (String) values.get("CODE_KOREAN_NAME");
                    String memberServiceCode = (String) values.get("MEMBERSHIP_SERVICE_CODE");

                    /**
                     * 1. IMAGE_TYPE 1, PHONE_MAIN_CATEGORY_CODE P04 :
                     *    TB_PHONE_CODE의 CODE_KOREAN_NAME, IMAGE_PATH 변경 (없으면 추가)
                     * 2. IMAGE_TYPE 1, PHONE_MAIN_CATEGORY_CODE P07 :
                     *    logo 파일명을 P07_MEMBERSHIP_SERVICE_CODE 로 변경
                     * 3. IMAGE_TYPE 2 :
                     *    logo 파일명을 SERVICE_SEQNO 로 변경
                     * 4. IMAGE_TYPE 3 :
                     *    TB_CONTENTS 변경 (없으면 시작/종료일자, IMAGE_PATH 포함하여 추가)
                     * */

                    if (imageType.equals("1")) {
                        // Upsert keyed on main and sub category code: the update runs first, and
                        // only when it matches zero rows is a full row inserted.
                        if (phoneMainCode.equals("P04")) {
                            ContentValues cv = new ContentValues();
                            cv.put("CODE_KOREAN_NAME", codeName);
                            cv.put("IMAGE_PATH", imagePath);
                            String whereClause = "PHONE_MAIN_CATEGORY_CODE = ? AND PHONE_SUB_CATEGORY_CODE=  ? ";
                            String[] whereArgs = {phoneMainCode, phoneSubCode};
                            long ret = database.update("TB_PHONE_CODE", cv, whereClause, whereArgs);
                            if (ret == 0) {
                                cv = new ContentValues();
                                cv.put("PHONE_MAIN_CATEGORY_CODE", phoneMainCode);
                                cv.put("PHONE_SUB_CATEGORY_CODE", phoneSubCode);
                                cv.put("CODE_KOREAN_NAME", codeName);
                                cv.put("IMAGE_PATH", imagePath);

                                ret = database.insert("TB_PHONE_CODE", null, cv);
                            }
                        } else {
                            // Renames the logo to "P07_<MEMBERSHIP_SERVICE_CODE><suffix>". Nothing
                            // happens if the named file is missing.
                            if (phoneMainCode.equals("P07")) {
                                File f = new File("/data/data/com.wellevel.mpost/files/logo/" + imagePath);
                                if (f.exists()) {
                                    // The suffix starts at the first dot, so "a.b.png" gives
                                    // ".b.png". A path with no dot makes substring throw, and the
                                    // whole call then returns false.
                                    String suffix = imagePath.substring(imagePath.indexOf("."));
                                    f.renameTo(new File("/data/data/com.wellevel.mpost/files/logo/" + phoneMainCode + "_" + memberServiceCode + suffix));
                                }
                            }
                        }
                    } else if (imageType.equals("2")) {
                        // IMAGE_TYPE 2 renames the logo to the SERVICE_SEQNO plus the same suffix.
                        File f = new File("/data/data/com.wellevel.mpost/files/logo/" + imagePath);
                        if (f.exists()) {
                            String suffix = imagePath.substring(imagePath.indexOf("."));
                            f.renameTo(new File("/data/data/com.wellevel.mpost/files/logo/" + serviceSeq + suffix));
                        }
                    } else if (imageType.equals("3")) {
                        // The update writes back the same three key values it matches on, so it
                        // changes nothing in an existing row and serves to count matches. Only
                        // when none match is a row inserted with its valid dates and IMAGE_PATH.
                        ContentValues cv = new ContentValues();
                        cv.put("CONTENTS_SEQNO", contentsSeq);
                        cv.put("PHONE_MAIN_CATEGORY_CODE", phoneMainCode);
                        cv.put("PHONE_SUB_CATEGORY_CODE", phoneSubCode);
                        String whereClause = "CONTENTS_SEQNO = ? AND PHONE_MAIN_CATEGORY_CODE = ? AND PHONE_SUB_CATEGORY_CODE=  ? ";
                        String[] whereArgs = {contentsSeq, phoneMainCode, phoneSubCode};
                        long ret = database.update("TB_CONTENTS", cv, whereClause, whereArgs);
                        if (ret == 0) {
                            cv = new ContentValues();
                            cv.put("CONTENTS_SEQNO", contentsSeq);
                            cv.put("PHONE_MAIN_CATEGORY_CODE", phoneMainCode);
                            cv.put("PHONE_SUB_CATEGORY_CODE", phoneSubCode);
                            cv.put("START_VALID_DATE", validStart);
                            cv.put("END_VALID_DATE", validEnd);
                            cv.put("IMAGE_PATH", imagePath);

                            ret = database.insert("TB_CONTENTS", null, cv);
                        }
                    }

                }
                database.close();
                database = null;

                // Checked after each metadata file. Changes already applied stay in the database,
                // but the update date is not saved.
                if (cancelled) {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }

        // save update date
        store.setCommonUpdateDate(DownDate);
        return true;
    }

    // 신규 컨텐츠를 내려받아 DB와 contents 폴더에 저장
    private void downloadContents() {
        // A fresh key for this call, used for the security headers and for decrypting this
        // archive.
        byte[] bodyKey = Crypto.getInstance(context).generateTmpKey();
        try {
            PreferenceStore store = PreferenceStore.getInstance(context);

            DefaultHttpClient httpClient = HttpClientManager.getInstance(context).createClient(HttpClientManager.ConnManagerType.Single);
            HttpGet request = (HttpGet) HttpClientManager.createRequest(HttpClientManager.HttpMethod.Get, "/MPost/send/GetContent2.sp");
            HttpHost host = new HttpHost(store.getServerDomain(ResourcePaths.productionMode), port, "https");

            request = (HttpGet) HttpClientManager.getInstance(context).applySecurityHeaders(request, bodyKey);

            HttpResponse httpResponse = httpClient.execute(host, request);
            DataUtil.syncCookies(httpResponse, httpClient);

            int status = httpResponse.getStatusLine().getStatusCode();

            // Stores the value of each GROUP_SEQNO header as the DataUtil session key, so the last
            // one wins. This runs before the status check, so even a non-200 response sets it.
            for (int i = 0; i < httpResponse.getAllHeaders().length; i++) {
                if ("GROUP_SEQNO".equals(httpResponse.getAllHeaders()[i].getName())) {
                    DataUtil.setSessionKey(httpResponse.getAllHeaders()[i].getValue());
                }
            }

            if (status != 200) {
                throw new HttpStatusException(status, "");
            }

            String resultCode = DataUtil.getHeaderValue(httpResponse, "RESULT_CODE");
            // RESULT_CODE 100, or any code other than 0, returns quietly and leaves the bill badge
            // as it is.
            if ("100".equals(resultCode)) {
                return;
            }

            if (!"0".equals(resultCode)) {
                return;
            }

            MainActivity.resetBillBadge();

            String contentDisposition = DataUtil.getHeaderValue(httpResponse, "Content-Disposition");
            String tempContentLength = DataUtil.getHeaderValue(httpResponse, "Content-Length");

            // Here a missing Content-Length makes parseLong throw; the final catch swallows it and
            // the method returns without downloading.
            long contentLength = Long.parseLong(tempContentLength);
            String tempFilePath = resolveInsideDir("/data/data/com.wellevel.mpost/files/temp/", DataUtil.parseFileName(contentDisposition));

            InputStream urlis = null;
            FileOutputStream fostream = null;

            try {
                try {
                    urlis = httpResponse.getEntity().getContent();
                    byte[] bbuf = new byte[1024];
                    fostream = new FileOutputStream(tempFilePath);

                    long received = 0;

                    while (true) {
                        int n = urlis.read(bbuf);
                        if (n == -1) {
                            break;
                        }
                        fostream.write(bbuf, 0, n);
                        fostream.flush();
                        // Maps the download onto 0–50 of the progress scale; metadata processing
                        // later fills 50–100. Example: contentLength 4096, third read gives
                        // 100*2048/4096/2 = 25.
                        int progress = (int) (100 * received / contentLength) / 2;
                        received += 1024;
                        // A cancel returns in the middle of the download; the finally block still
                        // closes the streams and shuts down the client.
                        if (cancelled) {
                            return;
                        }
                    }

                } catch (MalformedURLException e) {
                } catch (IOException e) {
                } finally {
                    if (urlis != null)
                        urlis.close();
                    if (fostream != null)
                        fostream.close();
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (IOException ex) {
            }

            // A size mismatch sets the device token to "N", but decryption is still attempted.
            long remain = contentLength;
            if (remain != new File(tempFilePath).length()) {
                DataUtil.setDeviceToken("N");
            }

            boolean processed = Crypto.getInstance(context).decryptByKey(tempFilePath,
                    "/data/data/com.wellevel.mpost/files/temp/downloadContents.zip", bodyKey);

            if (!processed) {
                Logger.logErrorIfDebug(logTag, "File decrypt error!!!");
                DataUtil.setDeviceToken("N");
                return;
            }

            ZipExtractor zipExtractor = new ZipExtractor(context);
            try {
                String zip = "/data/data/com.wellevel.mpost/files/temp/downloadContents.zip";
                String destDir = new String("/data/data/com.wellevel.mpost/files/temp");
                // Extracts into the temp folder itself, so each content's metadata file and zip
                // sit next to each other there. The token is "Y" only when extraction succeeds.
                zipExtractor.extract(zip, destDir);
                DataUtil.setDeviceToken("Y");
            } catch (Exception e) {
                DataUtil.setDeviceToken("N");
            }

            // Deletes both archives once extracted, leaving only the extracted entries in the temp
            // folder.
            SystemUtil.deleteRecursively(new File("/data/data/com.wellevel.mpost/files/temp/downloadContents.zip"));
            SystemUtil.deleteRecursively(new File(tempFilePath));

            File newDir = new File("/data/data/com.wellevel.mpost/files/temp");
            File[] files = newDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith("metadata");
                }
            });
            String[] seqs = new String[files.length];

            // When the archive held no metadata files, the method ends without touching the
            // database.
            if (files == null || files.length < 1) {
                return;
            }

            // One 14-digit timestamp folder per run; every content moved in this run goes under
            // it, and CONTENTS_FILE_PATH stores "dirName/fileName".
            String dirName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date());

            int totalCount = files.length;
            int count = 0;
            for (File file : files) {
                String fileName = "";
                BufferedReader br = new BufferedReader(new FileReader(file));
                StringBuffer sb = new StringBuffer(1024);
                char[] cybuf = new char[1024];
                int readLen = -1;

                while (true) {
                    readLen = br.read(cybuf);
                    if (readLen == -1)
                        break;
                    sb.append(cybuf, 0, readLen);
                }

                br.close();
                ContentValues values = null;

                try {
                    // android.net.ParseException is rethrown as the HTTP ParseException and ends
                    // the method through the final catch. Any other exception leaves values null,
                    // so the next access throws and also ends the method.
                    values = DataUtil.toContentsValues(context, new JSONObject(sb.toString()));
                } catch (ParseException e) {
                    throw new org.apache.http.ParseException();
                }
                catch (Exception e) {
                }

                // Pairs each metadata file with its zip: "X.metadata" becomes "X.zip", cut at the
                // first ".metadata".
                fileName = file.getName().substring(0, file.getName().indexOf(".metadata")) + ".zip";

                // Overwritten for each record, so after the loop it holds the client number of the
                // last record processed. A missing value throws here.
                currentComSeqno = values.get("CLIENT_COM_SEQNO").toString();
                File f = new File("/data/data/com.wellevel.mpost/files/temp/" + fileName);
                long length = f.length();


                // Only P01 records get a file path and N flags, and only they are queued in
                // pendingContents. The same values object is inserted below, so these keys become
                // columns of the inserted row.
                if ("P01".equals(values.get("PHONE_MAIN_CATEGORY_CODE"))) {
                    values.put("CONTENTS_FILE_PATH", dirName + "/" + fileName);
                    values.put("MY_FOLDER_FLAG", "N");
                    values.put("READ_FLAG", "N");
                    pendingContents.put(values.getAsString("CONTENTS_SEQNO"), values);
                    // Indexed by count, which advances for every file, so records of other
                    // categories leave null slots.
                    seqs[count] = values.getAsString("CONTENTS_SEQNO");
                } else {
                    otherContents.put(values.getAsString("CONTENTS_SEQNO"), values);
                }

                long ret = 0;
                database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

                // For this literal client number, P07 records go to the membership card table and
                // are not inserted into TB_CONTENTS. Other categories run
                // enablePhoneServiceQuery("P14") and are inserted.
                if ("1000000144".equals(values.get("CLIENT_COM_SEQNO"))) {
                    if ("P07".equals(values.get("PHONE_MAIN_CATEGORY_CODE"))) {

                        String title = values.getAsString("CONTENTS_TITLE");
                        String cardNumber = values.getAsString("MEMBERSHIP_CARD_NUMBERS");
                        String memberName = values.getAsString("MEMBER_NAME");
                        String serviceCode = values.getAsString("SERVICE_SEQNO");

                        Cursor mbrCursor = database.rawQuery(SQLQueryManager.getMembershipReplaceFlagQuery(cardNumber, memberName,
                                serviceCode), null);
                        // A non-empty result from the replace-flag query updates the existing
                        // card; otherwise a new card row is inserted. The timestamp is passed as a
                        // SQLite STRFTIME expression.
                        if (mbrCursor.getCount() > 0) {
                            database.execSQL(SQLQueryManager.updateMembershipCardQuery("00006", "00004", title, cardNumber, memberName,
                                    "STRFTIME('%Y%m%d%H%M%S','NOW')", serviceCode));
                        } else {
                            database.execSQL(SQLQueryManager.insertMembershipCardQuery("00006", "00004", title, cardNumber, memberName,
                                    "", "STRFTIME('%Y%m%d%H%M%S','NOW')", serviceCode));
                        }
                    } else {
                        database.execSQL(SQLQueryManager.enablePhoneServiceQuery("P14"));
                        if (values.containsKey("MEMBERSHIP_CARD_NUMBERS"))
                            values.remove("MEMBERSHIP_CARD_NUMBERS");
                        ret = database.insert("TB_CONTENTS", null, values);
                    }
                } else if ("1000000304".equals(values.get("CLIENT_COM_SEQNO"))){
                    // 저장하지 않음
                } else {
                    // insert maps every key to a column, so the card-number key is dropped first.
                    if (values.containsKey("MEMBERSHIP_CARD_NUMBERS"))
                        values.remove("MEMBERSHIP_CARD_NUMBERS");
                    ret = database.insert("TB_CONTENTS", null, values);
                }

                // CLIENT NO 필터링
                if(values.get("CLIENT_COM_SEQNO")==null){
                    database.execSQL(SQLQueryManager.updateClientComSeqnoQuery());
                } else if(!hasBrandClient(values.get("CLIENT_COM_SEQNO").toString())) {
                    database.execSQL(SQLQueryManager.updateClientComSeqnoQuery());
                }

                database.close();
                database = null;

                PreferenceStore.getInstance(context).setBillServerBadge(0);

                // Registers the CONTENTS_SEQNO and SERVICE_SEQNO pair with DataUtil for every
                // record, including the skipped and card-only ones.
                DataUtil.addContents(values.getAsString("CONTENTS_SEQNO"), values.getAsString("SERVICE_SEQNO"));

                // insert returns -1 on failure. The throw ends the loop through the final catch,
                // after the handle is already closed and the record registered. Paths that skip
                // the insert keep ret at 0.
                if (ret < 0) {
                    throw new SQLException("INSERT ERROR [content data]");
                }
                File src = new File(file.getParent() + "/" + fileName);
                File dest = new File("/data/data/com.wellevel.mpost/files/contents/" + dirName);

                // Moves the content zip into the run's timestamp folder, and then the metadata
                // file is deleted so it is not scanned again.
                SystemUtil.moveFile(src, dest);

                SystemUtil.deleteRecursively(file);

                // Second half of the progress scale. Example: 4 files and count 2 give 2*100/4 =
                // 50, halved to 25, plus 50 = 75.
                int progress = (count * 100 / totalCount) / 2 + 50;
                // Checked after each file is moved, so a cancel keeps every file already stored
                // and its row.
                if (cancelled) {
                    Logger.logErrorIfDebug(logTag, "Update contents canceled");
                    return;
                }
                count++;
            }// end for

        } catch (Exception e) {
        }
    }

    /**
     * Reconciles the cached contents with what this pass stored, and then runs the cleanup on the
     * 443 pass. The cache work runs only when CommonGlobal.cacheEnabled is set.
     */
    private void syncBills() {
        database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

        if (CommonGlobal.cacheEnabled) {
            ArrayList<ContentValues> list = (ArrayList<ContentValues>) DataUtil.getContentsValues();
            for (ContentValues values : list) {
                // An entry counts as a duplicate only when hasValidContents holds and it was
                // queued as pending in this task. Every other entry is listed as new and cancelled
                // right away.
                if (DataUtil.hasValidContents(database, values)
                        && pendingContents.containsKey(values.getAsString("CONTENTS_SEQNO"))) {
                    duplicateSeqnos.add(values.getAsString("CONTENTS_SEQNO"));
                } else {
                    newSeqnos.add(values.getAsString("CONTENTS_SEQNO"));
                    DataUtil.cancelContents(database, values);
                }
            }


            // Sync runs when there is a duplicate or when downloadContents left a device token of
            // "Y" or "N". If the sync fails, each duplicate gets flag "B" and is cancelled.
            if (!duplicateSeqnos.isEmpty() || !"".equals(DataUtil.getDeviceToken())) {
                if (!DataUtil.syncContents(context, database, defaultPort, duplicateSeqnos, newSeqnos)) {
                    for (String seq : duplicateSeqnos) {
                        DataUtil.cancelContentsFlag(database, seq, "B");
                        DataUtil.cancelContentsNow(database, seq);
                    }
                }
            }

            // Resets the per-pass state, so the second pass builds its lists again and starts with
            // an empty session key and device token.
            dirty = false;
            duplicateSeqnos.clear();
            newSeqnos.clear();

            DataUtil.clearContents();
            DataUtil.setSessionKey("");
            DataUtil.setDeviceToken("");
        }

        database.close();
         database = null;

        // Cleanup order on the 443 pass: duplicate files, then orphan and max-seq handling, then
        // the client-specific purge when the last record belonged to that literal client.
        if(port == 443) {
            cleanDuplicateContents();
            cleanupOrphanContents();

            if(currentComSeqno != null && currentComSeqno.equals("3000000002")){
                deleteContentsFor(currentComSeqno);
            }
        }

        // Clears the push notification with PushNotifier's shared id at the end of every pass.
        PushNotifier.cancelNotification(context, PushNotifier.notificationId);
    }

    /**
     * Same delete pattern as deleteContentsFor, but across all rows that getDuplicateFilePathQuery
     * returns: files first, empty folders next, then deleteDuplicateContentsQuery.
     */
    private void cleanDuplicateContents() {

        Cursor cursor = null;
        database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
        cursor = database.rawQuery(SQLQueryManager.getDuplicateFilePathQuery(), null);
        Logger.log(logTag + " - checkDuplicateContents", " =======> " + cursor.getColumnCount());

        while(cursor.moveToNext()) {
            String filePath = cursor.getString(cursor.getColumnIndex("CONTENTS_FILE_PATH"));
            Logger.log(logTag + " - checkDuplicateContents", " =======> CONTENTS_FILE_PATH : /data/data/com.wellevel.mpost/files/contents/" + filePath);
            File file = new File("/data/data/com.wellevel.mpost/files/contents/" + filePath);
            File dir = new File("/data/data/com.wellevel.mpost/files/contents/" + filePath.substring(0, filePath.lastIndexOf("/")));
            SystemUtil.deleteRecursively(file);
            if(dir.isDirectory() && dir.listFiles().length < 1) {
                dir.delete();
            }
            Logger.log(logTag + "checkDuplicateContents : ", " =======> dir : " + dir.getPath());
        }

        database.execSQL(SQLQueryManager.deleteDuplicateContentsQuery());
        database.close();
        database = null;
    }

    /**
     * Two steps on separate handles. It first marks as read the max seqno chosen by the static
     * brand, service and membership codes, and then deletes the files and rows that
     * getDuplicateBillPathQuery returns. Any exception is swallowed, and the steps after it are
     * skipped.
     */
    private void cleanupOrphanContents() {
        try {
            database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
            Cursor cursor = database.rawQuery(SQLQueryManager.getMaxContentsSeqQuery(brandCode, serviceCode, membershipCode), null);
            while (cursor.moveToNext()) {
                // Keeps the last row's MAX_SEQ; an empty or null value skips the read-flag update.
                maxSeqno = cursor.getString(cursor.getColumnIndex("MAX_SEQ"));
            }
            cursor.close();

            if (maxSeqno != null && !"".equals(maxSeqno)) {
                database.execSQL(SQLQueryManager.setReadFlagBySeqnoQuery(maxSeqno));
            }
            database.close();
            database = null;

            // Reopened because the handle was closed after the read-flag step.
            database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
            Cursor pathCursor;
            pathCursor = database.rawQuery(SQLQueryManager.getDuplicateBillPathQuery(), null);
            Logger.log(logTag + " - checkDuplicateCLient_NO_Contents", " =======> " + pathCursor.getColumnCount());

            while (pathCursor.moveToNext()) {
                String filePath = pathCursor.getString(pathCursor.getColumnIndex("CONTENTS_FILE_PATH"));
                Logger.log(logTag + " - checkDuplicateCLient_NO_Contents", " =======> CONTENTS_FILE_PATH : /data/data/com.wellevel.mpost/files/contents/" + filePath);
                File file = new File("/data/data/com.wellevel.mpost/files/contents/" + filePath);
                File dir = new File("/data/data/com.wellevel.mpost/files/contents/" + filePath.substring(0, filePath.lastIndexOf("/")));
                SystemUtil.deleteRecursively(file);
                if (dir.isDirectory() && dir.listFiles().length < 1) {
                    dir.delete();
                }
                Logger.log(logTag + "checkDuplicateCLient_NO_Contents : ", " =======> dir : " + dir.getPath());
            }
            pathCursor.close();
            // Runs after every listed file is deleted, so the paths come from rows that still
            // exist.
            database.execSQL(SQLQueryManager.deleteDuplicateBillQuery());
            database.close();
            database = null;
        } catch (Exception e) {
        }
    }

    /**
     * Canonicalizes both base and base/name, and accepts the name only when the target lies
     * strictly under base. Example: "f.zip" passes, while "../f.zip" or "a/../../f.zip" throws
     * IOException. The returned path joins the raw strings, so baseDir must end with a separator,
     * as both callers' paths do.
     */
    private static String resolveInsideDir(String baseDir, String name) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return baseDir + name;
    }

    /**
     * Run only on the default-port pass, before the common download, so old archives and metadata
     * do not join the scans.
     */
    private void clearTempDir() {
        SystemUtil.clearDirectory(new File("/data/data/com.wellevel.mpost/files/temp"));
    }

    /**
     * Two passes: the stored default port, then 443. Each pass first checks the network and, if no
     * public key is stored, fetches one; either failure ends the whole run. If the default port is
     * itself 443, both passes also download the common resource.
     */
    protected Void runSync(Void... params) {

        port = PreferenceStore.getInstance(context).getDefaultPort();

        // 기본 포트로 한 번, 443 포트로 한 번 동기화
        for (int i = 0; i < 2; i++) {

            if (i == 1) {
                port = 443;
            }

            if (!SystemUtil.isNetworkAvailable(context)) {
                Logger.logErrorIfDebug(logTag, "Network Error!!!");
                return null;
            }

            String key = Crypto.getInstance(context).getPublicKey();
            if (DataUtil.isEmpty(key)) {
                if (!isServiceAvailable()) {
                    Logger.logErrorIfDebug(logTag, "Public key exchange error!!!");
                    return null;
                }
            }

            if (port == PreferenceStore.getInstance(context).getDefaultPort()) {
                clearTempDir();
                Logger.logErrorIfDebug(logTag, " =======> initialize(context)");
                // A failed common download aborts the run, including the 443 pass.
                // downloadContents has no return value, so its failures never stop syncBills.
                if (!downloadCommonResource()) {
                    return null;
                }
            }
            downloadContents();
            syncBills();
        }

        return null;
    }

    /**
     * Invoked from onPostExecute(). Hides the progress dialog and resets the port to 443.
     * 
     * @param result The result of the operation computed by doInBackground().
     */
    protected void finishTask(Void result) {
        // Clears the cancel flag so a later run starts uncancelled.
        cancelled = false;
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
        }

        if (port != 443) {
            port = 443;
        }
        super.onPostExecute(result);
    }

    /**
     * The count query returns one row, and its text decides the result. Example: "3" gives true,
     * while "0" gives false. Uses the database field, so callers must have it open.
     */
    public boolean hasBrandClient(String clientNumber) {
        String seqNumber = "";
        StringBuffer sb = new StringBuffer();
        sb.append("select count( clientComSeqno ) ").append("from TB_BRAND ")
                .append("where clientComSeqno=?");

        Cursor cursor = database.rawQuery(sb.toString(), new String[] { String.valueOf(clientNumber) });
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String str = cursor.getString(0);
                seqNumber = str;
                cursor.moveToNext();
            }
        }
        cursor.close();

        return !seqNumber.equals("") && !seqNumber.equals("0");
    }

    @Override
    protected Void doInBackground(Void... params) {
        // All the work runs through runSync on the background thread; it always returns null.
        return runSync(params);
    }

    @Override
    protected void onCancelled() {
        // Sets the flag that the download loops and metadata loops poll.
        cancelled = true;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
        finishTask(result);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPreExecute() {
        // Opens the shared handle before the work starts; each later step reopens it as it needs.
        database = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
        if (context != null) {
            try {
                // Replaces any dialog left by an earlier task, because the field is static.
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                }

                progressDialog = new LoadingDialog(context);
                // Not cancelable by the user, so only finishTask dismisses this dialog.
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
        cancelled = false;
        super.onPreExecute();
    }
}
