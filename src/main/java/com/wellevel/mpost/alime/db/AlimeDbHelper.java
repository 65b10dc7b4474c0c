/*
 * Opens the local message database and brings any older copy forward step by step until its tables
 * match the current text-keyed layout. A new install goes straight to onCreate, which builds the
 * three text-keyed tables. An existing database goes through onUpgrade, whose version checks run
 * in order, so a database several versions behind passes through every later step. Each migration
 * creates the next set of tables, copies rows from the previous set column by column with
 * fallbacks for columns the source lacks, then drops the previous set. In this way message,
 * download and view records move together from integer-keyed tables to tables keyed by send number
 * and serverContext.
 */
package com.wellevel.mpost.alime.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 알림 메시지 데이터베이스 도우미<br>
 * 이전 버전의 테이블을 단계적으로 새 테이블로 옮깁니다.
 */
public class AlimeDbHelper extends SQLiteOpenHelper {

	/**
	 * Version handed to SQLiteOpenHelper when an instance is built; the helper compares it with
	 * the version stored in the file to choose onCreate or onUpgrade. It is a non-final static, so
	 * a change made after the singleton exists has no effect on that instance. Raising it past 44
	 * runs onUpgrade with oldVersion 44, which matches none of the checks there until a new step
	 * is added.
	 */
	public static int databaseVersion = 44;

	/**
	 * Shared helper returned by getInstance; it is created lazily on the first call and is never
	 * cleared in this class.
	 */
	private static AlimeDbHelper instance;
	/**
	 * Stored version passed to the last onUpgrade call. It stays 0 on an instance that has only
	 * run onCreate or has not opened yet. The step checks in onUpgrade read this field rather than
	 * the parameter.
	 */
	protected int oldVersion;

	public AlimeDbHelper(Context context) {
		// Only the file name and version are fixed here; SQLiteOpenHelper defers opening until a
		// readable or writable database is first requested, so onCreate or onUpgrade runs then,
		// not at construction.
		super(context, "mpost.db", null, databaseVersion);
	}

	/**
	 * Synchronized so two threads calling at once cannot each build a helper. The application
	 * context is kept rather than the caller's, so the singleton holds no Activity or Service. The
	 * constructor stays public, so code that builds its own instance gets a separate helper on the
	 * same file.
	 */
	public static synchronized AlimeDbHelper getInstance(Context context) {

			if (instance == null) {
					instance = new AlimeDbHelper(context.getApplicationContext());
			}
			return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("dev", "alime create");

		// Builds the current layout directly: a new install has no older tables, so none of the
		// copy or drop steps in createTables are needed. The three CREATE statements match those
		// in createTables, while badgeYn is added only on the upgrade path through
		// addBadgeColumnToText, not here.
		String QUERY = "create table TB_ALIME_MESSAGE_TEXT (iMessageSendSeqno text UNIQUE not null, " +
				"serverContext text default 'imp', iMessageSeqno text not null, serviceSeqno text not null, smartPhoneMessage text not null, contentsType text not null, userName text not null, " +
				"templateNo text not null, templateVersion text not null, eventDmUrl text not null, datavalue1 text not null, datavalue2 text not null, " +
				"datavalue3 text not null, datavalue4 text not null, datavalue5 text not null, datavalue6 text not null, datavalue7 text not null, " +
				"datavalue8 text not null, datavalue9 text not null, datavalue10 text not null, datavalue11 text not null, datavalue12 text not null, " +
				"datavalue13 text not null, datavalue14 text not null, datavalue15 text not null, datavalue16 text not null, datavalue17 text not null, " +
				"datavalue18 text not null, datavalue19 text not null, datavalue20 text not null, viewType text not null, appTransactionDate text not null, " +
				"latitude text not null, longitude text not null, colorType text not null, phoneMainCategory text not null, phoneSubCategory text not null, " +
				"clientComSeqno text not null, messageBody text not null, listStatus text not null, memo text not null, " +
				"subject text not null, appEtc1 text not null, appEtc2 text not null, appEtc3 text not null, appEtc4 text not null, appEtc5 text not null, " +
				"callbackNo text not null, mmsImg1 text, mmsImg2 text, mmsImg3 text, barType text, barValue text, barImg text, validStartDate text, validEndDate text, msgMakeType text default '001', PRIMARY KEY(iMessageSendSeqno, serverContext));";
		db.execSQL(QUERY);
		// serverContext defaults to 'imp' whenever an insert leaves that key out, as in the
		// message table.
		QUERY = "create table TB_ALIME_MESSAGE_DOWNLOAD_TEXT (iMessageSendSeqno text UNIQUE not null, serverContext text default 'imp', updateAppDownloadDate text not null, updateAppDownloadDate_type text not null, PRIMARY KEY(iMessageSendSeqno, serverContext));";
		db.execSQL(QUERY);
		QUERY = "create table TB_ALIME_MESSAGE_VIEW_TEXT (iMessageSendSeqno text UNIQUE not null, serverContext text default 'imp', updateViewDate text not null, updateViewDate_type text not null, PRIMARY KEY(iMessageSendSeqno, serverContext));";
		db.execSQL(QUERY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Saved before any step runs because every check below and updateSubCategories read it. An
		// exception from any step leaves this method, and SQLiteOpenHelper then rolls back its
		// upgrade transaction and keeps the stored version, so the next open retries from the same
		// oldVersion.
		this.oldVersion = oldVersion;

		Log.d("dev", "alime onUpgrade oldVersion: " + oldVersion + ", newVersion: " + newVersion);

		// The checks are separate ifs, not else-ifs, so steps accumulate: from oldVersion 35 all
		// eight checks run in order, while from 41 only the badge step and the text copy run.
		// Below 36 there are no message tables, so they are created here, empty and in the oldest
		// layout, for the later steps to alter and copy.
		if (this.oldVersion < 36) {
			// 알림메시지 테이블
			String QUERY = "create table TB_ALIME (iMessageSeqno text not null, " +
											"serviceSeqno text not null, " +
											"smartPhoneMessage text not null, " +
											"contentsType text not null, " + "userName text not null, " +
											"templateNo text not null, " + "templateVersion text not null, " +
											"eventDmUrl text not null, " +
											"datavalue1 text not null, datavalue2 text not null, " +
											"datavalue3 text not null, datavalue4 text not null, " +
											"datavalue5 text not null, datavalue6 text not null, " +
											"datavalue7 text not null, datavalue8 text not null, " +
											"datavalue9 text not null, datavalue10 text not null, " +
											"datavalue11 text not null, datavalue12 text not null, " +
											"datavalue13 text not null, datavalue14 text not null, " +
											"datavalue15 text not null, datavalue16 text not null, " +
											"datavalue17 text not null, datavalue18 text not null, " +
											"datavalue19 text not null, datavalue20 text not null, " +
											"viewType text not null, " + "appTransactionDate text not null, " +
											"latitude text not null, " + "longitude text not null, " +
											"colorType text not null, " + "phoneMainCategory text not null, " +
											"phoneSubCategory text not null, " +
											"clientComSeqno text not null, " +
											"iMessageSendSeqno integer primary key, " +
											"messageBody text not null, " +
											"listStatus text not null, " + "memo text not null, " +
											"subject text not null, " + "appEtc1 text not null, " +
											"appEtc2 text not null, " + "appEtc3 text not null, " +
											"appEtc4 text not null, " + "appEtc5 text not null, " +
											"callbackNo text not null);";
			// iMessageSendSeqno is declared integer primary key here, which in SQLite makes it the
			// rowid, so two rows cannot share a send number.
			db.execSQL(QUERY);

			// 알림수신확인 테이블
			QUERY = "create table TB_ALIME_DOWNLOAD (iMessageSendSeqno integer primary key, " +
											"updateAppDownloadDate text not null, " +
											"updateAppDownloadDate_type text not null);";
			// The download table uses the same integer key as TB_ALIME, and the view table below
			// does too.
			db.execSQL(QUERY);

			// 알림조회확인 테이블
			QUERY = "create table TB_ALIME_VIEW (iMessageSendSeqno integer primary key, " + "updateViewDate text not null, " + "updateViewDate_type text not null);";
			db.execSQL(QUERY);

		}

		// 멀티미디어 알림 추가
		if (this.oldVersion < 37) {
			// Adds all eight columns, the two valid-date ones included, so the next step finds
			// them present when the upgrade starts below 37. ALTER TABLE ADD COLUMN fails on a
			// column that already exists, so this call must stay limited to databases older than
			// 37.
			this.addMmsAndBarColumns(db);
		}

		// 유효 시작/종료 일자 컬럼이 없으면 추가
		if (this.oldVersion < 38) {
			// Also runs from 37, where addMmsAndBarColumns is skipped, so it checks the stored
			// schema before adding each column. Coming from below 37, both checks find the columns
			// and add nothing.
			this.addValidDateColumnsIfMissing(db);
		}

		if (this.oldVersion < 39) {
			// Rows already in TB_ALIME take '001' from the column default, so the later copies
			// read a value rather than null.
			this.addMsgMakeTypeColumn(db);
		}

		// sub category 갱신
		if (this.oldVersion < 40) {
			// Passes the saved version so the update can skip a TB_ALIME that the first step has
			// just created empty. It runs before createBaseTables, so the recomputed categories
			// are the ones that get copied.
			this.updateSubCategories(db, this.oldVersion);
		}

		// serverContext 를 포함한 키의 테이블로 이전
		if (this.oldVersion < 41) {
			// Creates the composite-key tables, copies TB_ALIME and its two companion tables into
			// them, and drops the old three. Every later step addresses the new names, so this
			// step must come before the badge step.
			this.createBaseTables(db);
		}

		// badge column 추가
		if (this.oldVersion < 42) {
			// The column is added before the flags are set because the UPDATE names badgeYn. Both
			// calls target TB_ALIME_MESSAGE, which exists from the step above or from a database
			// already at 41.
			this.addBadgeColumn(db);
			this.setBadgeFlags(db);
		}

		// text format db 로 수정
		if (this.oldVersion < 44) {
			// Runs for 42 and 43 alike, since no step is keyed to 43. It moves everything into the
			// _TEXT tables and drops the composite-key ones, so afterwards only the _TEXT tables
			// hold message data.
			this.createTables(db);
		}

	}

	// region text format

	public static void createTables(SQLiteDatabase db) {

		// 알림메시지 테이블
		String QUERY = "create table TB_ALIME_MESSAGE_TEXT (iMessageSendSeqno text UNIQUE not null, " +
				"serverContext text default 'imp', iMessageSeqno text not null, serviceSeqno text not null, smartPhoneMessage text not null, contentsType text not null, userName text not null, " +
				"templateNo text not null, templateVersion text not null, eventDmUrl text not null, datavalue1 text not null, datavalue2 text not null, " +
				"datavalue3 text not null, datavalue4 text not null, datavalue5 text not null, datavalue6 text not null, datavalue7 text not null, " +
				"datavalue8 text not null, datavalue9 text not null, datavalue10 text not null, datavalue11 text not null, datavalue12 text not null, " +
				"datavalue13 text not null, datavalue14 text not null, datavalue15 text not null, datavalue16 text not null, datavalue17 text not null, " +
				"datavalue18 text not null, datavalue19 text not null, datavalue20 text not null, viewType text not null, appTransactionDate text not null, " +
				"latitude text not null, longitude text not null, colorType text not null, phoneMainCategory text not null, phoneSubCategory text not null, " +
				"clientComSeqno text not null, messageBody text not null, listStatus text not null, memo text not null, " +
				"subject text not null, appEtc1 text not null, appEtc2 text not null, appEtc3 text not null, appEtc4 text not null, appEtc5 text not null, " +
				"callbackNo text not null, mmsImg1 text, mmsImg2 text, mmsImg3 text, barType text, barValue text, barImg text, validStartDate text, validEndDate text, msgMakeType text default '001', PRIMARY KEY(iMessageSendSeqno, serverContext));";
		// Besides the composite key, iMessageSendSeqno carries its own UNIQUE constraint, so a
		// second row with the same send number is refused even under a different serverContext.
		// During the copy below, db.insert returns -1 for such a row, the row is not inserted, and
		// the loop goes on.
		db.execSQL(QUERY);

		// 알림수신확인 테이블
		QUERY = "create table TB_ALIME_MESSAGE_DOWNLOAD_TEXT (iMessageSendSeqno text UNIQUE not null, serverContext text default 'imp', updateAppDownloadDate text not null, updateAppDownloadDate_type text not null, PRIMARY KEY(iMessageSendSeqno, serverContext));";
		db.execSQL(QUERY);

		// 알림조회확인 테이블
		QUERY = "create table TB_ALIME_MESSAGE_VIEW_TEXT (iMessageSendSeqno text UNIQUE not null, serverContext text default 'imp', updateViewDate text not null, updateViewDate_type text not null, PRIMARY KEY(iMessageSendSeqno, serverContext));";
		db.execSQL(QUERY);

		// The badge column must exist before the copy, because copyMessagesToText puts badgeYn on
		// every row, and an insert naming an unknown column fails and returns -1, which would
		// leave every message out.
		addBadgeColumnToText(db);
		// The copies run before the drops below; each reads its source with select *, so the
		// source tables must still exist at this point.
		copyMessagesToText(db);
		copyDownloadsToText(db);
		copyViewsToText(db);

		// The drops happen only after all three copies have finished; IF EXISTS keeps a missing
		// table from raising an error.
		db.execSQL("DROP TABLE IF EXISTS TB_ALIME_MESSAGE");
		db.execSQL("DROP TABLE IF EXISTS TB_ALIME_MESSAGE_DOWNLOAD");
		db.execSQL("DROP TABLE IF EXISTS TB_ALIME_MESSAGE_VIEW");

	}

	/**
	 * Adds badgeYn with default 'N' to the text message table. It can succeed only once per table,
	 * since adding a column that already exists raises an error.
	 */
	public static void addBadgeColumnToText(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE TB_ALIME_MESSAGE_TEXT ADD COLUMN badgeYn TEXT DEFAULT 'N';");
	}

	/**
	 * Copies every TB_ALIME_MESSAGE row into TB_ALIME_MESSAGE_TEXT. Because the target columns are
	 * text, an integer send number such as 12345 is read with getString and stored as the string
	 * "12345".
	 */
	private static void copyMessagesToText(SQLiteDatabase db) {

		// One ContentValues is reused for every row, and every key is put on each row so nothing
		// carries over. Columns the source lacks get "" here, except msgMakeType ("001"),
		// badgeYn ("N") and serverContext ("imp"), which match the new table's defaults.
		ContentValues values = new ContentValues();
		// select * lets getColumnIndex report which columns this database actually has; an absent
		// column gives -1, and the fallback value is used instead.
		Cursor cursor = db.rawQuery("select * from TB_ALIME_MESSAGE ", null);

		// An empty source skips the loop, and the cursor is still closed below.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				// Each field looks up the column index twice, once to test for -1 and once to
				// fetch. A SQL NULL comes back from getString as null and is put as null, which a
				// not-null target column rejects, so the insert for that row fails.
				values.put("iMessageSeqno", (cursor.getColumnIndex("iMessageSeqno") != -1 ? cursor.getString(cursor.getColumnIndex("iMessageSeqno")) : ""));
				values.put("serviceSeqno", (cursor.getColumnIndex("serviceSeqno") != -1 ? cursor.getString(cursor.getColumnIndex("serviceSeqno")) : ""));
				values.put("smartPhoneMessage", (cursor.getColumnIndex("smartPhoneMessage") != -1 ? cursor.getString(cursor.getColumnIndex("smartPhoneMessage")) : ""));
				values.put("contentsType", (cursor.getColumnIndex("contentsType") != -1 ? cursor.getString(cursor.getColumnIndex("contentsType")) : ""));
				values.put("userName", (cursor.getColumnIndex("userName") != -1 ? cursor.getString(cursor.getColumnIndex("userName")) : ""));
				values.put("templateNo", (cursor.getColumnIndex("templateNo") != -1 ? cursor.getString(cursor.getColumnIndex("templateNo")) : ""));
				values.put("templateVersion", (cursor.getColumnIndex("templateVersion") != -1 ? cursor.getString(cursor.getColumnIndex("templateVersion")) : ""));
				values.put("eventDmUrl", (cursor.getColumnIndex("eventDmUrl") != -1 ? cursor.getString(cursor.getColumnIndex("eventDmUrl")) : ""));
				values.put("datavalue1", (cursor.getColumnIndex("datavalue1") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue1")) : ""));
				values.put("datavalue2", (cursor.getColumnIndex("datavalue2") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue2")) : ""));
				values.put("datavalue3", (cursor.getColumnIndex("datavalue3") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue3")) : ""));
				values.put("datavalue4", (cursor.getColumnIndex("datavalue4") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue4")) : ""));
				values.put("datavalue5", (cursor.getColumnIndex("datavalue5") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue5")) : ""));
				values.put("datavalue6", (cursor.getColumnIndex("datavalue6") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue6")) : ""));
				values.put("datavalue7", (cursor.getColumnIndex("datavalue7") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue7")) : ""));
				values.put("datavalue8", (cursor.getColumnIndex("datavalue8") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue8")) : ""));
				values.put("datavalue9", (cursor.getColumnIndex("datavalue9") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue9")) : ""));
				values.put("datavalue10", (cursor.getColumnIndex("datavalue10") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue10")) : ""));
				values.put("datavalue11", (cursor.getColumnIndex("datavalue11") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue11")) : ""));
				values.put("datavalue12", (cursor.getColumnIndex("datavalue12") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue12")) : ""));
				values.put("datavalue13", (cursor.getColumnIndex("datavalue13") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue13")) : ""));
				values.put("datavalue14", (cursor.getColumnIndex("datavalue14") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue14")) : ""));
				values.put("datavalue15", (cursor.getColumnIndex("datavalue15") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue15")) : ""));
				values.put("datavalue16", (cursor.getColumnIndex("datavalue16") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue16")) : ""));
				values.put("datavalue17", (cursor.getColumnIndex("datavalue17") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue17")) : ""));
				values.put("datavalue18", (cursor.getColumnIndex("datavalue18") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue18")) : ""));
				values.put("datavalue19", (cursor.getColumnIndex("datavalue19") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue19")) : ""));
				values.put("datavalue20", (cursor.getColumnIndex("datavalue20") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue20")) : ""));
				values.put("viewType", (cursor.getColumnIndex("viewType") != -1 ? cursor.getString(cursor.getColumnIndex("viewType")) : ""));
				values.put("appTransactionDate", (cursor.getColumnIndex("appTransactionDate") != -1 ? cursor.getString(cursor.getColumnIndex("appTransactionDate")) : ""));
				values.put("latitude", (cursor.getColumnIndex("latitude") != -1 ? cursor.getString(cursor.getColumnIndex("latitude")) : ""));
				values.put("longitude", (cursor.getColumnIndex("longitude") != -1 ? cursor.getString(cursor.getColumnIndex("longitude")) : ""));
				values.put("colorType", (cursor.getColumnIndex("colorType") != -1 ? cursor.getString(cursor.getColumnIndex("colorType")) : ""));
				values.put("phoneMainCategory", (cursor.getColumnIndex("phoneMainCategory") != -1 ? cursor.getString(cursor.getColumnIndex("phoneMainCategory")) : ""));
				values.put("phoneSubCategory", (cursor.getColumnIndex("phoneSubCategory") != -1 ? cursor.getString(cursor.getColumnIndex("phoneSubCategory")) : ""));
				values.put("clientComSeqno", (cursor.getColumnIndex("clientComSeqno") != -1 ? cursor.getString(cursor.getColumnIndex("clientComSeqno")) : ""));
				// The send number is part of the target key; if the source lacked this column,
				// every row would get "", and the UNIQUE constraint would let only the first such
				// row in.
				values.put("iMessageSendSeqno", (cursor.getColumnIndex("iMessageSendSeqno") != -1 ? cursor.getString(cursor.getColumnIndex("iMessageSendSeqno")) : ""));
				values.put("messageBody", (cursor.getColumnIndex("messageBody") != -1 ? cursor.getString(cursor.getColumnIndex("messageBody")) : ""));
				values.put("listStatus", (cursor.getColumnIndex("listStatus") != -1 ? cursor.getString(cursor.getColumnIndex("listStatus")) : ""));
				values.put("memo", (cursor.getColumnIndex("memo") != -1 ? cursor.getString(cursor.getColumnIndex("memo")) : ""));
				values.put("subject", (cursor.getColumnIndex("subject") != -1 ? cursor.getString(cursor.getColumnIndex("subject")) : ""));
				values.put("appEtc1", (cursor.getColumnIndex("appEtc1") != -1 ? cursor.getString(cursor.getColumnIndex("appEtc1")) : ""));
				values.put("appEtc2", (cursor.getColumnIndex("appEtc2") != -1 ? cursor.getString(cursor.getColumnIndex("appEtc2")) : ""));
				values.put("appEtc3", (cursor.getColumnIndex("appEtc3") != -1 ? cursor.getString(cursor.getColumnIndex("appEtc3")) : ""));
				values.put("appEtc4", (cursor.getColumnIndex("appEtc4") != -1 ? cursor.getString(cursor.getColumnIndex("appEtc4")) : ""));
				values.put("appEtc5", (cursor.getColumnIndex("appEtc5") != -1 ? cursor.getString(cursor.getColumnIndex("appEtc5")) : ""));
				values.put("callbackNo", (cursor.getColumnIndex("callbackNo") != -1 ? cursor.getString(cursor.getColumnIndex("callbackNo")) : ""));
				// mmsImg1 through validEndDate are nullable in both tables, so a null read here is
				// stored as null rather than rejected.
				values.put("mmsImg1", (cursor.getColumnIndex("mmsImg1") != -1 ? cursor.getString(cursor.getColumnIndex("mmsImg1")) : ""));
				values.put("mmsImg2", (cursor.getColumnIndex("mmsImg2") != -1 ? cursor.getString(cursor.getColumnIndex("mmsImg2")) : ""));
				values.put("mmsImg3", (cursor.getColumnIndex("mmsImg3") != -1 ? cursor.getString(cursor.getColumnIndex("mmsImg3")) : ""));
				values.put("barType", (cursor.getColumnIndex("barType") != -1 ? cursor.getString(cursor.getColumnIndex("barType")) : ""));
				values.put("barValue", (cursor.getColumnIndex("barValue") != -1 ? cursor.getString(cursor.getColumnIndex("barValue")) : ""));
				values.put("barImg", (cursor.getColumnIndex("barImg") != -1 ? cursor.getString(cursor.getColumnIndex("barImg")) : ""));
				values.put("validStartDate", (cursor.getColumnIndex("validStartDate") != -1 ? cursor.getString(cursor.getColumnIndex("validStartDate")) : ""));
				values.put("validEndDate", (cursor.getColumnIndex("validEndDate") != -1 ? cursor.getString(cursor.getColumnIndex("validEndDate")) : ""));
				values.put("msgMakeType", (cursor.getColumnIndex("msgMakeType") != -1 ? cursor.getString(cursor.getColumnIndex("msgMakeType")) : "001"));

				// When the source came through setBadgeFlags, this carries that row's 'Y' or 'N'
				// over unchanged.
				values.put("badgeYn", (cursor.getColumnIndex("badgeYn") != -1 ? cursor.getString(cursor.getColumnIndex("badgeYn")) : "N"));
				values.put("serverContext", (cursor.getColumnIndex("serverContext") != -1 ? cursor.getString(cursor.getColumnIndex("serverContext")) : "imp"));

				// insert returns -1 instead of throwing on a constraint failure, so one rejected
				// row does not stop the rest of the copy.
				db.insert("TB_ALIME_MESSAGE_TEXT", null, values);
				// Advancing at the end of the body lets isAfterLast end the loop once the last row
				// has been handled.
				cursor.moveToNext();

			}

		}
		cursor.close();
	}

	/**
	 * Copies TB_ALIME_MESSAGE_DOWNLOAD rows into the text download table using the same column
	 * test. The one ContentValues is refilled with all four keys on each row, so no value carries
	 * over from the previous row.
	 */
	private static void copyDownloadsToText(SQLiteDatabase db) {

		ContentValues values = new ContentValues();
		Cursor cursor = db.rawQuery("select * from TB_ALIME_MESSAGE_DOWNLOAD ", null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				values.put("iMessageSendSeqno", (cursor.getColumnIndex("iMessageSendSeqno") != -1 ? cursor.getString(cursor.getColumnIndex("iMessageSendSeqno")) : ""));
				values.put("updateAppDownloadDate", (cursor.getColumnIndex("updateAppDownloadDate") != -1 ? cursor.getString(cursor.getColumnIndex("updateAppDownloadDate")) : ""));
				values.put("updateAppDownloadDate_type", (cursor.getColumnIndex("updateAppDownloadDate_type") != -1 ? cursor.getString(cursor.getColumnIndex("updateAppDownloadDate_type")) : ""));
				// serverContext from the source row is kept, so each record keeps the key pair it
				// had in the composite-key table; 'imp' applies only when the column is missing.
				values.put("serverContext", (cursor.getColumnIndex("serverContext") != -1 ? cursor.getString(cursor.getColumnIndex("serverContext")) : "imp"));
				db.insert("TB_ALIME_MESSAGE_DOWNLOAD_TEXT", null, values);
				cursor.moveToNext();

			}

		}
		cursor.close();

	}

	/**
	 * Same copy as copyDownloadsToText, for view records going into TB_ALIME_MESSAGE_VIEW_TEXT,
	 * with all four keys refilled on each row.
	 */
	private static void copyViewsToText(SQLiteDatabase db) {

		ContentValues values = new ContentValues();
		Cursor cursor = db.rawQuery("select * from TB_ALIME_MESSAGE_VIEW ", null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				values.put("iMessageSendSeqno", (cursor.getColumnIndex("iMessageSendSeqno") != -1 ? cursor.getString(cursor.getColumnIndex("iMessageSendSeqno")) : ""));
				values.put("updateViewDate", (cursor.getColumnIndex("updateViewDate") != -1 ? cursor.getString(cursor.getColumnIndex("updateViewDate")) : ""));
				values.put("updateViewDate_type", (cursor.getColumnIndex("updateViewDate_type") != -1 ? cursor.getString(cursor.getColumnIndex("updateViewDate_type")) : ""));
				values.put("serverContext", (cursor.getColumnIndex("serverContext") != -1 ? cursor.getString(cursor.getColumnIndex("serverContext")) : "imp"));
				db.insert("TB_ALIME_MESSAGE_VIEW_TEXT", null, values);
				cursor.moveToNext();

			}

		}
		cursor.close();
	}

	// endregion

	private void addMmsAndBarColumns(SQLiteDatabase db) {

		// The columns are added without defaults, so rows already present read them as null; they
		// are nullable in every later table, so the copies accept those nulls.
		String QUERY = "ALTER TABLE TB_ALIME ADD COLUMN mmsImg1 text;";
		db.execSQL(QUERY);

		QUERY = "ALTER TABLE TB_ALIME ADD COLUMN mmsImg2 text;";
		db.execSQL(QUERY);

		QUERY = "ALTER TABLE TB_ALIME ADD COLUMN mmsImg3 text;";
		db.execSQL(QUERY);

		QUERY = "ALTER TABLE TB_ALIME ADD COLUMN barType text;";
		db.execSQL(QUERY);

		QUERY = "ALTER TABLE TB_ALIME ADD COLUMN barValue text;";
		db.execSQL(QUERY);

		QUERY = "ALTER TABLE TB_ALIME ADD COLUMN barImg text;";
		db.execSQL(QUERY);

		// The two valid-date columns are added here as well as in addValidDateColumnsIfMissing;
		// that method's schema check is what keeps the second step from adding them twice.
		QUERY = "ALTER TABLE TB_ALIME ADD COLUMN validStartDate text;";
		db.execSQL(QUERY);

		QUERY = "ALTER TABLE TB_ALIME ADD COLUMN validEndDate text;";
		db.execSQL(QUERY);
	}

	/**
	 * Adds validStartDate and validEndDate to TB_ALIME only when the table's stored CREATE text
	 * does not already mention them.
	 */
	private void addValidDateColumnsIfMissing(SQLiteDatabase db) {

		/* validStartDate */
		Cursor cursor = db.rawQuery("select sql from sqlite_master WHERE name='TB_ALIME' AND sql LIKE '%validStartDate%' ", null);
		// sqlite_master keeps the table's CREATE statement, and SQLite rewrites it on ALTER TABLE
		// ADD COLUMN, so a column added by an earlier ALTER is found too. No row means the name is
		// absent. LIKE matches the name anywhere in that text and ignores ASCII case.
		if (cursor.getCount() == 0) {
			String QUERY = "ALTER TABLE TB_ALIME ADD COLUMN validStartDate text;";
			db.execSQL(QUERY);
		}
		// Closed before the cursor variable is reused for the second query.
		cursor.close();

		/* validEndDate */
		cursor = db.rawQuery("select sql from sqlite_master WHERE name='TB_ALIME' AND sql LIKE '%validEndDate%' ", null);
		// The end date is tested separately, so a table that has only one of the two columns gets
		// just the missing one.
		if (cursor.getCount() == 0) {
			String QUERY = "ALTER TABLE TB_ALIME ADD COLUMN validEndDate text;";
			db.execSQL(QUERY);
		}
		cursor.close();
	}

	private void addMsgMakeTypeColumn(SQLiteDatabase db) {
		// The default writes '001' into every existing row at once. The later copies fall back to
		// the same '001' when the column is missing, so both paths agree.
		String QUERY = "ALTER TABLE TB_ALIME ADD COLUMN msgMakeType TEXT DEFAULT '001';";
		db.execSQL(QUERY);

	}

	/**
	 * Drops the three integer-keyed tables after createBaseTables has copied their rows; IF EXISTS
	 * means an absent table is not an error.
	 */
	private static void dropLegacyTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS TB_ALIME");
		db.execSQL("DROP TABLE IF EXISTS TB_ALIME_DOWNLOAD");
		db.execSQL("DROP TABLE IF EXISTS TB_ALIME_VIEW");
	}

	/**
	 * Adds badgeYn with default 'N' to the composite-key message table; the default is every
	 * existing row's value until setBadgeFlags runs.
	 */
	public static void addBadgeColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE TB_ALIME_MESSAGE ADD COLUMN badgeYn TEXT DEFAULT 'N';");
	}

	/**
	 * Marks every row whose listStatus is anything other than 'N' with 'Y' and leaves 'N' rows at
	 * the column default. For example, listStatus 'Y' gives badgeYn 'Y', while 'N' stays 'N'. A
	 * NULL listStatus would not match !=, but the column is declared not null.
	 */
	public static void setBadgeFlags(SQLiteDatabase db) {
		db.execSQL("UPDATE TB_ALIME_MESSAGE SET badgeYn='Y' WHERE listStatus!='N'");

	}

	/**
	 * Creates the composite-key tables, fills them from the integer-keyed ones, then drops the old
	 * set. It reads TB_ALIME, TB_ALIME_DOWNLOAD and TB_ALIME_VIEW, so those tables must exist when
	 * it is called.
	 */
	public static void createBaseTables(SQLiteDatabase db) {

		// 알림메시지 테이블
		String QUERY = "create table TB_ALIME_MESSAGE (iMessageSendSeqno integer not null, " +
					"serverContext text default 'imp', iMessageSeqno text not null, serviceSeqno text not null, smartPhoneMessage text not null, contentsType text not null, " + "userName text not null, " +
					"templateNo text not null, templateVersion text not null, " +
					"eventDmUrl text not null, " +
					"datavalue1 text not null, datavalue2 text not null, " +
					"datavalue3 text not null, datavalue4 text not null, " +
					"datavalue5 text not null, datavalue6 text not null, " +
					"datavalue7 text not null, datavalue8 text not null, " +
					"datavalue9 text not null, datavalue10 text not null, " +
					"datavalue11 text not null, datavalue12 text not null, " +
					"datavalue13 text not null, datavalue14 text not null, " +
					"datavalue15 text not null, datavalue16 text not null, " +
					"datavalue17 text not null, datavalue18 text not null, " +
					"datavalue19 text not null, datavalue20 text not null, " +
					"viewType text not null, " + "appTransactionDate text not null, " +
					"latitude text not null, " + "longitude text not null, " +
					"colorType text not null, " + "phoneMainCategory text not null, " +
					"phoneSubCategory text not null, " +
					"clientComSeqno text not null, " +
					"messageBody text not null, " +
					"listStatus text not null, " + "memo text not null, " +
					"subject text not null, " + "appEtc1 text not null, " +
					"appEtc2 text not null, " + "appEtc3 text not null, " +
					"appEtc4 text not null, " + "appEtc5 text not null, " +
					"callbackNo text not null, mmsImg1 text, mmsImg2 text, mmsImg3 text, barType text, barValue text, barImg text, validStartDate text, validEndDate text, msgMakeType text default '001', " +
					"PRIMARY KEY(iMessageSendSeqno, serverContext));";

		// iMessageSendSeqno is integer not null here but is no longer a rowid alias, and the key
		// is the pair with serverContext, so the same send number may appear once per
		// serverContext.
		db.execSQL(QUERY);

		// 알림수신확인 테이블
		QUERY = "create table TB_ALIME_MESSAGE_DOWNLOAD (iMessageSendSeqno integer not null, " +
			"serverContext text default 'imp', " +
			"updateAppDownloadDate text not null, " +
			"updateAppDownloadDate_type text not null, " +
			"PRIMARY KEY(iMessageSendSeqno, serverContext));";
		// The serverContext default 'imp' is what the legacy copies rely on, since they never put
		// that key.
		db.execSQL(QUERY);

		// 알림조회확인 테이블
		QUERY = "create table TB_ALIME_MESSAGE_VIEW (iMessageSendSeqno integer not null, " +
			"serverContext text default 'imp', " +
			"updateViewDate text not null, " +
			"updateViewDate_type text not null, " +
			"PRIMARY KEY(iMessageSendSeqno, serverContext));";
		db.execSQL(QUERY);

		// The copies must run before dropLegacyTables; run afterwards, their select * queries
		// would fail on missing tables.
		copyLegacyMessages(db);
		copyLegacyDownloads(db);
		copyLegacyViews(db);

		dropLegacyTables(db);
	}

	/**
	 * Copies TB_ALIME into TB_ALIME_MESSAGE. The legacy table has no serverContext column, and
	 * this copy never puts that key, so every copied row takes the default 'imp'. Columns the
	 * source lacks get "", and msgMakeType falls back to '001'.
	 */
	private static void copyLegacyMessages(SQLiteDatabase db) {

		ContentValues values = new ContentValues();
		Cursor cursor = db.rawQuery("select * from TB_ALIME ", null);
		// An empty TB_ALIME, as left by a database that started below 36, skips straight to close.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				values.put("iMessageSeqno", (cursor.getColumnIndex("iMessageSeqno") != -1 ? cursor.getString(cursor.getColumnIndex("iMessageSeqno")) : ""));
				values.put("serviceSeqno", (cursor.getColumnIndex("serviceSeqno") != -1 ? cursor.getString(cursor.getColumnIndex("serviceSeqno")) : ""));
				values.put("smartPhoneMessage", (cursor.getColumnIndex("smartPhoneMessage") != -1 ? cursor.getString(cursor.getColumnIndex("smartPhoneMessage")) : ""));
				values.put("contentsType", (cursor.getColumnIndex("contentsType") != -1 ? cursor.getString(cursor.getColumnIndex("contentsType")) : ""));
				values.put("userName", (cursor.getColumnIndex("userName") != -1 ? cursor.getString(cursor.getColumnIndex("userName")) : ""));
				values.put("templateNo", (cursor.getColumnIndex("templateNo") != -1 ? cursor.getString(cursor.getColumnIndex("templateNo")) : ""));
				values.put("templateVersion", (cursor.getColumnIndex("templateVersion") != -1 ? cursor.getString(cursor.getColumnIndex("templateVersion")) : ""));
				values.put("eventDmUrl", (cursor.getColumnIndex("eventDmUrl") != -1 ? cursor.getString(cursor.getColumnIndex("eventDmUrl")) : ""));
				values.put("datavalue1", (cursor.getColumnIndex("datavalue1") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue1")) : ""));
				values.put("datavalue2", (cursor.getColumnIndex("datavalue2") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue2")) : ""));
				values.put("datavalue3", (cursor.getColumnIndex("datavalue3") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue3")) : ""));
				values.put("datavalue4", (cursor.getColumnIndex("datavalue4") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue4")) : ""));
				values.put("datavalue5", (cursor.getColumnIndex("datavalue5") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue5")) : ""));
				values.put("datavalue6", (cursor.getColumnIndex("datavalue6") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue6")) : ""));
				values.put("datavalue7", (cursor.getColumnIndex("datavalue7") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue7")) : ""));
				values.put("datavalue8", (cursor.getColumnIndex("datavalue8") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue8")) : ""));
				values.put("datavalue9", (cursor.getColumnIndex("datavalue9") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue9")) : ""));
				values.put("datavalue10", (cursor.getColumnIndex("datavalue10") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue10")) : ""));
				values.put("datavalue11", (cursor.getColumnIndex("datavalue11") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue11")) : ""));
				values.put("datavalue12", (cursor.getColumnIndex("datavalue12") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue12")) : ""));
				values.put("datavalue13", (cursor.getColumnIndex("datavalue13") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue13")) : ""));
				values.put("datavalue14", (cursor.getColumnIndex("datavalue14") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue14")) : ""));
				values.put("datavalue15", (cursor.getColumnIndex("datavalue15") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue15")) : ""));
				values.put("datavalue16", (cursor.getColumnIndex("datavalue16") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue16")) : ""));
				values.put("datavalue17", (cursor.getColumnIndex("datavalue17") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue17")) : ""));
				values.put("datavalue18", (cursor.getColumnIndex("datavalue18") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue18")) : ""));
				values.put("datavalue19", (cursor.getColumnIndex("datavalue19") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue19")) : ""));
				values.put("datavalue20", (cursor.getColumnIndex("datavalue20") != -1 ? cursor.getString(cursor.getColumnIndex("datavalue20")) : ""));
				values.put("viewType", (cursor.getColumnIndex("viewType") != -1 ? cursor.getString(cursor.getColumnIndex("viewType")) : ""));
				values.put("appTransactionDate", (cursor.getColumnIndex("appTransactionDate") != -1 ? cursor.getString(cursor.getColumnIndex("appTransactionDate")) : ""));
				values.put("latitude", (cursor.getColumnIndex("latitude") != -1 ? cursor.getString(cursor.getColumnIndex("latitude")) : ""));
				values.put("longitude", (cursor.getColumnIndex("longitude") != -1 ? cursor.getString(cursor.getColumnIndex("longitude")) : ""));
				values.put("colorType", (cursor.getColumnIndex("colorType") != -1 ? cursor.getString(cursor.getColumnIndex("colorType")) : ""));
				values.put("phoneMainCategory", (cursor.getColumnIndex("phoneMainCategory") != -1 ? cursor.getString(cursor.getColumnIndex("phoneMainCategory")) : ""));
				values.put("phoneSubCategory", (cursor.getColumnIndex("phoneSubCategory") != -1 ? cursor.getString(cursor.getColumnIndex("phoneSubCategory")) : ""));
				values.put("clientComSeqno", (cursor.getColumnIndex("clientComSeqno") != -1 ? cursor.getString(cursor.getColumnIndex("clientComSeqno")) : ""));
				// The text read from the integer key column goes back into an integer column, and
				// SQLite's integer affinity turns a numeric string such as "42" back into 42.
				values.put("iMessageSendSeqno", (cursor.getColumnIndex("iMessageSendSeqno") != -1 ? cursor.getString(cursor.getColumnIndex("iMessageSendSeqno")) : ""));
				values.put("messageBody", (cursor.getColumnIndex("messageBody") != -1 ? cursor.getString(cursor.getColumnIndex("messageBody")) : ""));
				values.put("listStatus", (cursor.getColumnIndex("listStatus") != -1 ? cursor.getString(cursor.getColumnIndex("listStatus")) : ""));
				values.put("memo", (cursor.getColumnIndex("memo") != -1 ? cursor.getString(cursor.getColumnIndex("memo")) : ""));
				values.put("subject", (cursor.getColumnIndex("subject") != -1 ? cursor.getString(cursor.getColumnIndex("subject")) : ""));
				values.put("appEtc1", (cursor.getColumnIndex("appEtc1") != -1 ? cursor.getString(cursor.getColumnIndex("appEtc1")) : ""));
				values.put("appEtc2", (cursor.getColumnIndex("appEtc2") != -1 ? cursor.getString(cursor.getColumnIndex("appEtc2")) : ""));
				values.put("appEtc3", (cursor.getColumnIndex("appEtc3") != -1 ? cursor.getString(cursor.getColumnIndex("appEtc3")) : ""));
				values.put("appEtc4", (cursor.getColumnIndex("appEtc4") != -1 ? cursor.getString(cursor.getColumnIndex("appEtc4")) : ""));
				values.put("appEtc5", (cursor.getColumnIndex("appEtc5") != -1 ? cursor.getString(cursor.getColumnIndex("appEtc5")) : ""));
				values.put("callbackNo", (cursor.getColumnIndex("callbackNo") != -1 ? cursor.getString(cursor.getColumnIndex("callbackNo")) : ""));
				// The nullable columns added by addMmsAndBarColumns may be null for older rows,
				// and null is passed through unchanged.
				values.put("mmsImg1", (cursor.getColumnIndex("mmsImg1") != -1 ? cursor.getString(cursor.getColumnIndex("mmsImg1")) : ""));
				values.put("mmsImg2", (cursor.getColumnIndex("mmsImg2") != -1 ? cursor.getString(cursor.getColumnIndex("mmsImg2")) : ""));
				values.put("mmsImg3", (cursor.getColumnIndex("mmsImg3") != -1 ? cursor.getString(cursor.getColumnIndex("mmsImg3")) : ""));
				values.put("barType", (cursor.getColumnIndex("barType") != -1 ? cursor.getString(cursor.getColumnIndex("barType")) : ""));
				values.put("barValue", (cursor.getColumnIndex("barValue") != -1 ? cursor.getString(cursor.getColumnIndex("barValue")) : ""));
				values.put("barImg", (cursor.getColumnIndex("barImg") != -1 ? cursor.getString(cursor.getColumnIndex("barImg")) : ""));
				values.put("validStartDate", (cursor.getColumnIndex("validStartDate") != -1 ? cursor.getString(cursor.getColumnIndex("validStartDate")) : ""));
				values.put("validEndDate", (cursor.getColumnIndex("validEndDate") != -1 ? cursor.getString(cursor.getColumnIndex("validEndDate")) : ""));
				values.put("msgMakeType", (cursor.getColumnIndex("msgMakeType") != -1 ? cursor.getString(cursor.getColumnIndex("msgMakeType")) : "001"));

				// No badgeYn is written here; the step guarded by oldVersion < 42 adds that column
				// to the target afterwards.
				db.insert("TB_ALIME_MESSAGE", null, values);
				cursor.moveToNext();

			}

		}
		cursor.close();
	}

	/**
	 * Copies TB_ALIME_DOWNLOAD into TB_ALIME_MESSAGE_DOWNLOAD. serverContext is left to its 'imp'
	 * default, so each record keys to its send number with 'imp', the same pair its message gets
	 * in copyLegacyMessages.
	 */
	private static void copyLegacyDownloads(SQLiteDatabase db) {

		ContentValues values = new ContentValues();
		Cursor cursor = db.rawQuery("select * from TB_ALIME_DOWNLOAD ", null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				values.put("iMessageSendSeqno", (cursor.getColumnIndex("iMessageSendSeqno") != -1 ? cursor.getString(cursor.getColumnIndex("iMessageSendSeqno")) : ""));
				values.put("updateAppDownloadDate", (cursor.getColumnIndex("updateAppDownloadDate") != -1 ? cursor.getString(cursor.getColumnIndex("updateAppDownloadDate")) : ""));
				values.put("updateAppDownloadDate_type", (cursor.getColumnIndex("updateAppDownloadDate_type") != -1 ? cursor.getString(cursor.getColumnIndex("updateAppDownloadDate_type")) : ""));
				db.insert("TB_ALIME_MESSAGE_DOWNLOAD", null, values);
				cursor.moveToNext();

			}

		}
		cursor.close();

	}

	/**
	 * Copies TB_ALIME_VIEW into TB_ALIME_MESSAGE_VIEW, again leaving serverContext to 'imp' so
	 * each view record keys to the same pair as its message.
	 */
	private static void copyLegacyViews(SQLiteDatabase db) {

		ContentValues values = new ContentValues();
		Cursor cursor = db.rawQuery("select * from TB_ALIME_VIEW ", null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				values.put("iMessageSendSeqno", (cursor.getColumnIndex("iMessageSendSeqno") != -1 ? cursor.getString(cursor.getColumnIndex("iMessageSendSeqno")) : ""));
				values.put("updateViewDate", (cursor.getColumnIndex("updateViewDate") != -1 ? cursor.getString(cursor.getColumnIndex("updateViewDate")) : ""));
				values.put("updateViewDate_type", (cursor.getColumnIndex("updateViewDate_type") != -1 ? cursor.getString(cursor.getColumnIndex("updateViewDate_type")) : ""));
				db.insert("TB_ALIME_MESSAGE_VIEW", null, values);
				cursor.moveToNext();

			}

		}
		cursor.close();
	}

	/**
	 * clientComSeqno 에 따라 phoneSubCategory 를 설정하여 준다.<br>
	 * P05 는 사업자별 sub category, P04 는 S40 으로 설정한다.
	 */
	private void updateSubCategories(SQLiteDatabase db, int oldVersion) {

		// Only databases at 36 through 39 reach this update with TB_ALIME rows to change. Below 36
		// the table has just been created empty by the first upgrade step, and from 40 on this
		// method is not called.
		if (oldVersion >= 36) {
			// Only P05 rows change here. Two listed clientComSeqno values map to S10 and S50, the
			// four 2000000000 to 2000000003 values all map to S52, and any other value maps to S51
			// through ELSE. For example, a P05 row with clientComSeqno '1234' becomes S51.
			String QUERY = "UPDATE TB_ALIME " + "SET phoneSubCategory=( " + "CASE clientComSeqno " + "WHEN '1000000105' THEN 'S10' " + "WHEN '1000000426' THEN 'S50' " +
					"WHEN '2000000000' THEN 'S52' " +
					"WHEN '2000000001' THEN 'S52' " +
					"WHEN '2000000002' THEN 'S52' " +
					"WHEN '2000000003' THEN 'S52' " +
					"ELSE 'S51' " + "END " + ") " + "WHERE phoneMainCategory = 'P05' ";
			db.execSQL(QUERY);

			// P04 rows all get S40 whatever their clientComSeqno; rows in other main categories
			// are untouched by both updates.
			QUERY = "UPDATE TB_ALIME SET phoneSubCategory = 'S40' WHERE phoneMainCategory = 'P04' ";
			db.execSQL(QUERY);

		}

	}

}
