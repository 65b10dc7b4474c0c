package com.wellevel.mpost.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.wellevel.mpost.alime.db.AlimeDbHelper;
import com.wellevel.mpost.receipt.db.ReceiptDb;

/**
 * Helper for "mpost.db", the database shared with AlimeDbHelper and ReceiptDb. Whichever helper
 * opens a new file first runs its onCreate, and the others then find version 44 and create
 * nothing. MPostApplication opens this helper first, so onCreate here builds every table of the
 * file, the alime and receipt tables included.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

	/**
	 * Also read by ReceiptDb, and equal to AlimeDbHelper.databaseVersion: all three helpers must
	 * open the file at the same version, or the one with the lower number fails to downgrade.
	 */
	public static int databaseVersion = 44;

	private static DatabaseOpenHelper instance;

	private final Context context;

	// 컨텐츠(청구서, 쿠폰, 티켓) 테이블
	// The flags default to 'N' because rows other than bills are stored without them, while the
	// lists, the badge count and the download/view reports select on 'N'. BANK_CODE_n and
	// AMOUNT_n have no default: the summaries test them for NULL.
	private static final String CREATE_CONTENTS = "create table TB_CONTENTS (_id integer primary key autoincrement, "
			+ "CONTENTS_SEQNO integer, CLIENT_NO text, CLIENT_COM_SEQNO text, SERVICE_SEQNO text, "
			+ "PHONE_MAIN_CATEGORY_CODE text, PHONE_SUB_CATEGORY_CODE text, PHONE_SUB_CATEGORY_TYPE text, "
			+ "MEMBERSHIP_SERVICE_CODE text, CONTENTS_TITLE text, DISPLAY_CLIENT_NAME text, KEYWORD text, "
			+ "ENCRYPTION_TYPE_CODE text, ENCRYPTION_SENTENCE text, ENCRYPTION_KEY text, "
			+ "SEND_DATE text, BILL_RECEIPT_AMOUNT integer, BILL_RECEIPT_DATE text, "
			+ "START_VALID_DATE text, END_VALID_DATE text, MEMBER_NAME text, AFFILIATE text, SENDER_NAME text, CURRENT_CNT text, "
			+ "BANK_CODE_1 text, BANK_CODE_2 text, BANK_CODE_3 text, BANK_CODE_4 text, BANK_CODE_5 text, "
			+ "AMOUNT_1 integer, AMOUNT_2 integer, AMOUNT_3 integer, AMOUNT_4 integer, AMOUNT_5 integer, "
			+ "PAY_TYPE_1 text, PAY_TYPE_2 text, PAY_TYPE_3 text, PAY_TYPE_4 text, PAY_TYPE_5 text, "
			+ "CONTENTS_PERIOD text, CONTENTS_ADDRESS text, CONTENTS_ADDRESS_X text, CONTENTS_ADDRESS_Y text, "
			+ "ALAM_START_DATE text, ALAM_END_DATE text, ALAM_INTERVAL text, CONTENTS_TIME_DISPLAY text, CONTENTS_PLACE text, "
			+ "TICKET_TYPE text, CONTENTS_PUSH_FLAG text, COUPON_RECOMMAND_FLAG text, COUPON_IS_ONAIR text, "
			+ "COUPON_ONAIR_DATE_ST text, COUPON_ONAIR_DATE_CL text, COUPON_URL text, COUPON_USE_REG_YN text, "
			+ "COUPON_USE_TYPE text, COUPON_REG_DATE text, CONTENTS_BARCODE_NO text, CONTENTS_ALAM_FLAG text, "
			+ "CONTENTS_PAY_INFO text, CONTENTS_PAY_RESULT text, RETURN_LIMIT_DATE text, "
			+ "CONTENTS_FILE_PATH text, CONTENTS_SIZE text, IMAGE_PATH text, "
			+ "MY_FOLDER_FLAG text default 'N', READ_FLAG text default 'N', BADGE_YN text default 'N', "
			+ "CONTENTS_DOWN_DATE text, CONTENTS_DOWN_DATE_FLAG text default 'N', "
			+ "CONTENTS_VIEW_DATE text, CONTENTS_VIEW_DATE_FLAG text default 'N');";

	// 응답(설문) 테이블
	private static final String CREATE_RESPONSE = "create table TB_RESPONSE (_id integer primary key autoincrement, "
			+ "CONTENTS_SEQNO text, RESPONSE_DEF_SEQNO text, RESPONSE_RECEIVE_CONTENT text, RESPONSE_SEND_FLAG text);";

	// 카테고리 코드 테이블
	private static final String CREATE_PHONE_CODE = "create table TB_PHONE_CODE (PHONE_MAIN_CATEGORY_CODE text, "
			+ "PHONE_SUB_CATEGORY_CODE text, CODE_KOREAN_NAME text, CONTENTS_CONTROL_CODE text, CODE_ORDER text, "
			+ "IMAGE_PATH text, SERVICE_FLAG text);";

	// 사업자(브랜드) 테이블: the columns NetUtil.toContentValuesList fills, less the clientComImageI0 to
	// I3 that BrandListTask removes, plus the alarm columns of the alarm settings.
	// alramPeriod has no default, since IntroActivity looks for NULL periods to set them to "1".
	private static final String CREATE_BRAND = "create table TB_BRAND (clientComSeqno text, clientComName text, "
			+ "clientComImageA0 text, clientComImageA1 text, clientComImageA2 text, clientComImageA3 text, "
			+ "businessRegisterNo text, typeCode text, billingStandardDay text, registerDate text, registerBy text, "
			+ "updateDate text, updateBy text, mMasterId text, installMsgType text, installUrlType text, "
			+ "mainCategoryCodes text, clientGroupMessageYn text, clientGroupUrl text, "
			+ "alramPeriod text, cashLimit text, alarmSet text);";

	// 도시가스 사용자 테이블
	private static final String CREATE_GAS = "create table TB_GAS (_id integer primary key autoincrement, "
			+ "clientComSeqno text, userNo text, clientUserNo text);";

	// 멤버십 카드 테이블
	// No defaults: MembershipMainActivity finds NULL order, main flag and image and fills them in,
	// and the lists select MY_FOLDER_FLAG is null. The order is compared and incremented as a
	// number; the card code stays text because it is part of image names.
	private static final String CREATE_MEMBERSHIP_CONTENTS = "create table TB_MEMBERSHIP_CONTENTS (_id integer primary key autoincrement, "
			+ "MEMBERSHIP_TYPE_CODE text, MEMBERSHIP_CARD_CODE text, MEMBERSHIP_CARD_NAME text, "
			+ "MEMBERSHIP_CARD_NUMBERS text, MEMBERSHIP_USER_NAME text, MEMBERSHIP_MEMO text, MEMBERSHIP_CARD_IMG text, "
			+ "MEMBERSHIP_ORDERBY integer, MEMBERSHIP_USE_DATE text, MEMBERSHIP_MAIN_YN text, "
			+ "MEMBERSHIP_B2B_SERVICE_NO text, MY_FOLDER_FLAG text);";

	// 멤버십 카드 코드 테이블 (_id for the CursorAdapters that list it)
	private static final String CREATE_MEMBERSHIP_CARD_CODE = "create table TB_MEMBERSHIP_CARD_CODE (_id integer primary key autoincrement, "
			+ "MEMBERSHIP_CARD_IDX text, MEMBERSHIP_TYPE_CODE text, MEMBERSHIP_CARD_CODE text, MEMBERSHIP_CARD_NAME text, "
			+ "MEMBERSHIP_CARD_NUMBERS text, MEMBERSHIP_USER_NAME text, MEMBERSHIP_CARD_IMG text);";

	// 멤버십 종류 코드 테이블 (_id for the CursorAdapter that lists it)
	private static final String CREATE_MEMBERSHIP_CATEGORY_CODE = "create table TB_MEMBERSHIP_CATEGORY_CODE (_id integer primary key autoincrement, "
			+ "MEMBERSHIP_TYPE_CODE text, MEMBERSHIP_TYPE_NAME text);";

	// 멤버십 종류: MembershipTypeListViewActivity lists these rows (the name is a string resource name)
	// and MembershipCardListViewActivity asks the server's card list for the chosen code. Nothing in
	// the app downloads the kinds, so they are stored with the table. 01000/02000 (own photo) and
	// codes starting with 1 (linked cards) are set elsewhere.
	private static final String[][] MEMBERSHIP_CATEGORIES = { { "03000", "membership_type_shopping" },
			{ "04000", "membership_type_food" } };

	// 내 카드 테이블
	private static final String CREATE_MYCARD = "create table TB_MYCARD (ID text, CARD_MNG_CODE text, CLIENT_COM_SEQNO text, "
			+ "CARD_NAME text, BILL_DATE text, BILL_BASE_START_DATE text, BILL_BASE_END_DATE text, MEMO text, "
			+ "MAJOR text, IMAGE_PATH text);";

	public DatabaseOpenHelper(Context context) {
		super(context, "mpost.db", null, databaseVersion);
		this.context = context;
	}

	/**
	 * Same pattern as AlimeDbHelper.getInstance: synchronized, and holding the application
	 * context.
	 */
	public static synchronized DatabaseOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Runs only for a new file. The alime and receipt tables are built by their own helpers'
	 * onCreate, so their DDL stays in one place. TB_ALIME_MESSAGE_TEXT then gets badgeYn, which
	 * AlimeDbHelper adds only on upgrade but MessageDao and the restore write.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("dev", "mpost create");

		db.execSQL(CREATE_CONTENTS);
		db.execSQL(CREATE_RESPONSE);
		db.execSQL(CREATE_PHONE_CODE);
		db.execSQL(CREATE_BRAND);
		db.execSQL(CREATE_GAS);
		db.execSQL(CREATE_MEMBERSHIP_CONTENTS);
		db.execSQL(CREATE_MEMBERSHIP_CARD_CODE);
		db.execSQL(CREATE_MEMBERSHIP_CATEGORY_CODE);
		for (String[] category : MEMBERSHIP_CATEGORIES) {
			db.execSQL("insert into TB_MEMBERSHIP_CATEGORY_CODE (MEMBERSHIP_TYPE_CODE, MEMBERSHIP_TYPE_NAME) values (?, ?)", category);
		}
		db.execSQL(CREATE_MYCARD);

		AlimeDbHelper.getInstance(context).onCreate(db);
		AlimeDbHelper.addBadgeColumnToText(db);

		new ReceiptDb.ReceiptDbHelper(context, "mpost.db", null, databaseVersion).onCreate(db);
	}

	/**
	 * The app ships at version 44 and no older file of this helper exists, so there is nothing to
	 * migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("dev", "mpost onUpgrade oldVersion: " + oldVersion + ", newVersion: " + newVersion);
	}

	/**
	 * Same categorizing as AlimeDbHelper.updateSubCategories, on TB_ALIME_MESSAGE_TEXT: P05 gets
	 * its sub category from clientComSeqno, P04 gets S40. Used after a restore, whose rows may
	 * come from an older version.
	 */
	public static void updateMessageSubCategories(SQLiteDatabase db) {
		db.execSQL("UPDATE TB_ALIME_MESSAGE_TEXT SET phoneSubCategory=( CASE clientComSeqno "
				+ "WHEN ? THEN ? WHEN ? THEN ? WHEN ? THEN ? WHEN ? THEN ? WHEN ? THEN ? WHEN ? THEN ? "
				+ "ELSE ? END ) WHERE phoneMainCategory = ?",
				new Object[] { "1000000105", "S10", "1000000426", "S50", "2000000000", "S52", "2000000001", "S52",
						"2000000002", "S52", "2000000003", "S52", "S51", "P05" });

		ContentValues values = new ContentValues();
		values.put("phoneSubCategory", "S40");
		db.update("TB_ALIME_MESSAGE_TEXT", values, "phoneMainCategory = ?", new String[] { "P04" });
	}

	/**
	 * Same rule as AlimeDbHelper.setBadgeFlags, on TB_ALIME_MESSAGE_TEXT: rows whose listStatus is
	 * anything but 'N' get badgeYn 'Y'. Restored rows without badgeYn have the default 'N'.
	 */
	public static void syncBadgeFlags(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("badgeYn", "Y");
		db.update("TB_ALIME_MESSAGE_TEXT", values, "listStatus != ?", new String[] { "N" });
	}

}
