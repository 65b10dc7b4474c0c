/*
 * Builds the text of SQLite statements for the app's local tables: messages in TB_CONTENTS,
 * membership cards, brands, gas user numbers and pending responses. No method runs anything; each
 * one returns a String for a caller to execute. The class keeps no mutable state that its methods
 * read, so call order matters only through the rows the statements leave in the database. Values
 * are spliced in by concatenation, some of them through escapeSql, which doubles single quotes.
 * The membership insert builders and updateMembershipCardQuery pass the service number through
 * defaultIfEmpty, so an empty one is stored and matched as NOT. Some statements depend on rows
 * left by others: the renumbering query looks for MEMBERSHIP_ORDERBY 0, which
 * resetMembershipOrderbyNullQuery produces from NULL, and each paired order-swap must run its
 * neighbour update first.
 */
package com.wellevel.mpost.db;

import android.util.Log;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.Logger;

/**
 * @File Name : SQLQueryManager.java
 */
public class SQLQueryManager {

    /**
     * Clause separator. SQLite reads a newline as plain whitespace, so this value shapes only how
     * the statements look in logs, never what they do.
     */
    private static final String NEW_LINE = "\n";

    /**
     * Has the same value as NEW_LINE, and the builders mix the two freely. Changing only one of
     * them would alter the layout of just the statements that happen to use it.
     */
    private static final String DELIMETER = "\n";

    /**
     * Tag passed to every Logger.logErrorIfDebug call in this class, so all logged statements
     * share one label.
     */
    private static final String TAG_SQL_MANAGER = "MPost : SQLQueryManager";

    public static String lastQuery = "";

    /**
     * Table Contents : Delete
     * 
     * @param seqno
     *            메시지 일련번호
     * @return SQL 쿼리
     */
    public static String deleteContentsQuery(final int seqno) {
        // The int seqno is written inside quotes, so seqno 7 yields the condition CONTENTS_SEQNO =
        // '7', and the comparison follows the column's SQLite type affinity. Matching rows are
        // removed outright, with no folder or flag check.
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM \tTB_CONTENTS");
        query.append(DELIMETER + "WHERE\tCONTENTS_SEQNO = '" + seqno + "'");

        return query.toString();
    }

    /**
     * Table Contents : Update Download Date
     * 
     * @param seqno
     *            메시지 일련번호
     * @param date
     *            내려 받은 날짜
     * @return SQL 쿼리
     */
    public static String updateContentsDownDate(final int seqno,
            final String date) {
        // Builds a three-part UPDATE split across lines, so seqno 12 with date D becomes UPDATE,
        // TB_CONTENTS, SET CONTENTS_DOWN_DATE = 'D' and WHERE CONTENTS_SEQNO = '12'. The date is
        // copied into the literal exactly as given, with no format check.
        StringBuilder query = new StringBuilder();
        query.append("UPDATE " + NEW_LINE);
        query.append("\t TB_CONTENTS");
        query.append(DELIMETER + " SET CONTENTS_DOWN_DATE = '"
                + date + "'");
        query.append(DELIMETER + "WHERE\tCONTENTS_SEQNO = '" + seqno + "'");
        // Logging runs before the return and only reads the builder, so the text passed to
        // Logger.logErrorIfDebug is the same text the caller receives.
        Logger.logErrorIfDebug(TAG_SQL_MANAGER,
                "=========== UpdateContentsDownDate ===========");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER, query.toString()
                + "\n==================================");
        return query.toString();
    }

    /**
     * Table Contents : Update View Date
     * 
     * @param seqno
     *            메시지 일련번호
     * @param date
     *            열람 일시
     * @return SQL 쿼리
     */
    public static String updateContentsViewDate(final int seqno,
            final String date) {
        // Same layout as updateContentsDownDate, but the value goes into CONTENTS_VIEW_DATE. Rows
        // with another CONTENTS_SEQNO are untouched, and a seqno with no row makes the UPDATE
        // change nothing.
        StringBuilder query = new StringBuilder();
        query.append("UPDATE " + NEW_LINE);
        query.append("\t TB_CONTENTS");
        query.append(DELIMETER + " SET CONTENTS_VIEW_DATE = '"
                + date + "'");
        query.append(DELIMETER + "WHERE\tCONTENTS_SEQNO = '" + seqno + "'");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER,
                "=========== UpdateContentsDownDate ===========");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER, query.toString()
                + "\n==================================");
        return query.toString();
    }

    /**
     * Table Contents : Update background download
     * 
     * @param seqno
     *            메시지 일련번호
     * @param flag
     *            배경 다운로드 유무 플래그(Y|N)
     * @return SQL 쿼리
     */
    public static String updateContentsDownDateFlag(final int seqno,
            final String flag) {
        // Writes the flag text verbatim into CONTENTS_DOWN_DATE_FLAG. Nothing limits it to Y or N,
        // so whatever string arrives is what the column stores.
        StringBuilder query = new StringBuilder();
        query.append("UPDATE " + NEW_LINE);
        query.append("\t TB_CONTENTS");
        query.append(DELIMETER + " SET CONTENTS_DOWN_DATE_FLAG = '"
                + flag + "'");
        query.append(DELIMETER + "WHERE\tCONTENTS_SEQNO = '" + seqno + "'");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER,
                "=========== UpdateContentsDownDateFlag ===========");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER, query.toString()
                + "\n==================================");
        return query.toString();
    }

    /**
     * Table Contents : Update view date flag
     * 
     * @param seqno
     *            메시지 일련번호
     * @param flag
     *            CONTENTS_VIEW_DATE_FLAG 값
     * @return SQL 쿼리
     */
    public static String updateContentsViewDateFlag(final int seqno,
            final String flag) {
        // Mirrors updateContentsDownDateFlag for CONTENTS_VIEW_DATE_FLAG. The double space after
        // SET is harmless whitespace.
        StringBuilder query = new StringBuilder();
        query.append("UPDATE " + NEW_LINE);
        query.append("\t TB_CONTENTS");
        query.append(DELIMETER + " SET  CONTENTS_VIEW_DATE_FLAG = '"
                + flag + "'");
        query.append(DELIMETER + "WHERE\tCONTENTS_SEQNO = '" + seqno + "'");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER,
                "=========== UpdateContentsDownDateFlag ===========");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER, query.toString()
                + "\n==================================");
        return query.toString();
    }

    /**
     * Builds one INSERT into TB_MEMBERSHIP_CARD_CODE. The seven values are bound by position, not
     * by name, so the VALUES list must keep the same order as the column list appended right
     * after.
     */
    public static String insertMembershipCardCodeQuery(String idx,
            String typeCode, String cardCode, String cardName,
            String cardNumbers, String userName, String cardImg) {
        StringBuilder query = new StringBuilder();
        query.append(NEW_LINE + "INSERT INTO TB_MEMBERSHIP_CARD_CODE(");
        query.append("MEMBERSHIP_CARD_IDX, MEMBERSHIP_TYPE_CODE, MEMBERSHIP_CARD_CODE, MEMBERSHIP_CARD_NAME, MEMBERSHIP_CARD_NUMBERS, MEMBERSHIP_USER_NAME, MEMBERSHIP_CARD_IMG");
        query.append(")");
        query.append(NEW_LINE + "VALUES(");
        // Each value goes through escapeSql, so a name like A'B is written as 'A''B' and stored as
        // A'B. For a null argument, escapeSql returns null and Java concatenation then spells out
        // null between the quotes, so the column receives the text null rather than SQL NULL.
        query.append("'" + escapeSql(idx) + "', ");
        query.append("'" + escapeSql(typeCode) + "', ");
        query.append("'" + escapeSql(cardCode) + "', ");
        query.append("'" + escapeSql(cardName) + "', ");
        query.append("'" + escapeSql(cardNumbers) + "', ");
        query.append("'" + escapeSql(userName) + "', ");
        query.append("'" + escapeSql(cardImg) + "' ");
        query.append(")");
        return query.toString();

    }

    /**
     * TB_MEMBERSHIP_CARD_CODE : 전체 삭제
     * 
     * @return SQL 쿼리
     */
    public static String deleteMembershipCardCodeQuery() {
        // There is no WHERE clause, so executing this empties TB_MEMBERSHIP_CARD_CODE completely.
        // The trailing semicolon closes the single statement.
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM TB_MEMBERSHIP_CARD_CODE ;");

        return query.toString();
    }

    /**
     * Table Contents : SELECT
     * 
     * @param typeCode
     * @return TB_MEMBERSHIP_CARD_CODE Table 목록 또는 typeCode에 해당하는 recode 조회
     */
    public static String getMembershipCardCodeQuery(String typeCode) {
        // Chooses between reading the whole table and filtering on MEMBERSHIP_TYPE_CODE.
        StringBuilder query = new StringBuilder();

        // An empty typeCode means no filter, and any other value is matched exactly in the WHERE
        // clause, written as given. A null typeCode throws NullPointerException here, before any
        // text is built.
        if (typeCode.equals("")) {
            query.append("SELECT * FROM TB_MEMBERSHIP_CARD_CODE");
        } else {
            query.append("SELECT * FROM TB_MEMBERSHIP_CARD_CODE ");
            query.append("WHERE MEMBERSHIP_TYPE_CODE= '" + typeCode + "'");

        }
        return query.toString();
    }

    /**
     * Table Contents : SELECT, 로컬에 저장된 컨텐츠 목록을 조회
     * 
     * @param categoryCode
     *            : 주 카테고리 코드
     * @param subCategoryCode
     *            : 서브 카테고리 코드
     * @param offset
     *            : paging 조회시.. page 값
     * @param limit
     *            : paging 조회시.. page당 갯수
     * @param membershipServiceCode
     *            : 멤버십 서비스 코드
     * @return 전체 contents
     */
    public static String getContentsListQuery(final String categoryCode,
            final String subCategoryCode, final int offset, final int limit,
            final String membershipServiceCode) {
        // Assembles the clauses in a fixed order. First comes the required main-category filter,
        // then the optional sub-category and membership filters and a folder-flag rule. After
        // those come an ORDER BY chosen by category, and finally LIMIT and OFFSET.
        String query = NEW_LINE + " SELECT * "
                + NEW_LINE + "   FROM TB_CONTENTS";
        query += NEW_LINE + "  WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + categoryCode + "'";
        // The sub-category condition is added only when DataUtil.isEmpty reports the code as
        // non-empty. An empty code therefore widens the list to every sub-category of the main
        // category.
        if (!DataUtil.isEmpty(subCategoryCode)) {
            query += NEW_LINE + "    AND PHONE_SUB_CATEGORY_CODE = '"
                    + subCategoryCode + "'";
        }
        // The membership service filter follows the same rule: an empty code leaves every
        // service's messages in the list.
        if (!DataUtil.isEmpty(membershipServiceCode)) {

        query += NEW_LINE + "    AND MEMBERSHIP_SERVICE_CODE = '"
                + membershipServiceCode + "'";

        }

        // categoryCode is dereferenced here, so a null main code throws NullPointerException, even
        // though the concatenation above has already written null into the text. For P04 and P06,
        // every row whose MY_FOLDER_FLAG is not D is listed; for all other codes only rows flagged
        // N qualify. Rows with a NULL flag fail both tests.
        if (categoryCode.equals("P04")
                || categoryCode.equals("P06")) {
            query += NEW_LINE + "    AND MY_FOLDER_FLAG != 'D'";
        } else {
            query += NEW_LINE + "    AND MY_FOLDER_FLAG = 'N'";
        }

        // P01 sorts by the six-character month prefix of BILL_RECEIPT_DATE, falling back to
        // SEND_DATE when the bill date is NULL, empty or blank. The prefix is cast to an integer
        // so months compare numerically, then SEND_DATE as an integer breaks ties, newest first.
        if (categoryCode.equals("P01")) {
            query += NEW_LINE
                    + "  ORDER BY CAST(SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) AS INT) DESC, CAST(SEND_DATE AS INT) DESC";
        } else if (categoryCode.equals("P02")) {
            // P02 sorts by newest SEND_DATE first and breaks ties by ascending _id, so rows with
            // equal send dates keep a fixed order from page to page.
            query += NEW_LINE + "  ORDER BY CAST(SEND_DATE AS INT) DESC, _id ASC";
        } else {
            query += NEW_LINE + "  ORDER BY CAST(SEND_DATE AS IMT) DESC ";
        }

        // A limit of 0 means the default page of 20, and a limit above 20 is cut to 20, so offset
        // 40 with limit 50 yields LIMIT 20 OFFSET 40. offset is a count of rows to skip, not a
        // page number, so the third page of 20 rows needs offset 40. A negative limit passes the
        // <= 20 test unchanged, and SQLite treats a negative LIMIT as no upper bound.
        if (limit == 0) {
            query += NEW_LINE + "  LIMIT 20 OFFSET "
                    + offset + ";";
        } else {
            int pagingLimit = 0;
            if (limit <= 20) {
                pagingLimit = limit;
            } else {
                pagingLimit = 20;
            }
            query += NEW_LINE + "  LIMIT " + pagingLimit + " OFFSET " + offset
                    + ";";
        }
        return query;
    }

    /**
     * Table Contents : Page Select for Main Anim
     * 
     * @param offset
     *            paging 조회시.. page 값
     * @param limit
     *            paging 조회시.. page당 갯수
     * @return 읽지 않은 메시지 목록
     */
    public static String getUnreadContentsPageQuery(final int offset,
            final int limit) {
        // Lists unread messages with the display name of their main category attached from
        // TB_PHONE_CODE.
        StringBuilder query = new StringBuilder();
        query.append(NEW_LINE + " SELECT CODE.CODE_KOREAN_NAME, CONTENTS.* ");
        query.append(NEW_LINE + "   FROM TB_CONTENTS CONTENTS ");
        // The LEFT OUTER JOIN keeps messages whose category has no matching code row; those get a
        // NULL CODE_KOREAN_NAME. If a category has both an S00 and a 000 code row, each of its
        // messages appears twice.
        query.append(NEW_LINE + "   LEFT OUTER JOIN TB_PHONE_CODE CODE ");
        query.append(NEW_LINE
                + "     ON CONTENTS.PHONE_MAIN_CATEGORY_CODE = CODE.PHONE_MAIN_CATEGORY_CODE");
        query.append(NEW_LINE
                + "    AND CODE.PHONE_SUB_CATEGORY_CODE IN ('S00', '000') ");
        query.append(NEW_LINE + "  WHERE CONTENTS.READ_FLAG = 'N' ");
        // SEND_DATE is sorted as stored, without the integer cast that getContentsListQuery
        // applies, so the comparison follows the column's stored type.
        query.append(NEW_LINE + "  ORDER BY SEND_DATE DESC ");
        // Same page-size rule as getContentsListQuery: 0 becomes 20, anything above 20 is cut to
        // 20, and offset counts rows to skip.
        if (limit == 0) {
            query.append(NEW_LINE + "  LIMIT 20"
                    + " OFFSET " + offset + ";");
        } else {
            int pagingLimit = 0;
            if (limit <= 20) {
                pagingLimit = limit;
            } else {
                pagingLimit = 20;
            }
            query.append(NEW_LINE + "  LIMIT " + pagingLimit + " OFFSET "
                    + offset + ";");
        }

        return query.toString();
    }

    /**
     * Table Contents : Page Select
     * 
     * @param limit
     *            paging 조회시.. page당 갯수
     * @param offset
     *            paging 조회시.. page 값
     * @return 나의보관함 전체 목록
     */
    public static String getFolderContentsPageQuery(final int limit,
            final int offset) {
        // Takes limit before offset, the reverse of getUnreadContentsPageQuery, so swapped
        // arguments would still compile but page wrongly.
        StringBuilder query = new StringBuilder();
        query.append(NEW_LINE + " SELECT CODE.CODE_KOREAN_NAME, CODE.CONTENTS_CONTROL_CODE, CONTENTS.* ");
        query.append(NEW_LINE + "   FROM TB_CONTENTS CONTENTS ");
        query.append(NEW_LINE + "   LEFT OUTER JOIN TB_PHONE_CODE CODE ");
        query.append(NEW_LINE + "     ON CONTENTS.PHONE_MAIN_CATEGORY_CODE = CODE.PHONE_MAIN_CATEGORY_CODE");
        // The code row supplies the category name and control code. Ordering by CODE_ORDER cast to
        // an integer keeps folder items grouped by category. Messages with no code row get NULL
        // there, and SQLite sorts NULL first in ascending order.
        query.append(NEW_LINE + "    AND CODE.PHONE_SUB_CATEGORY_CODE IN ('S00', '000') ");
        query.append(NEW_LINE + "  WHERE CONTENTS.MY_FOLDER_FLAG = 'Y' ");
        query.append(NEW_LINE + "  ORDER BY CAST(CODE.CODE_ORDER AS INT),  SEND_DATE DESC ");
        // Only limit 0 together with offset 0 drops the LIMIT clause and returns the whole folder.
        // A limit of 0 with a nonzero offset still writes LIMIT 0, which yields no rows. A
        // positive limit is used as given, without the cap of 20 that the other page queries
        // apply.
        if (limit == 0 && offset == 0) {
            query.append(";");
        } else {
            query.append(NEW_LINE + "  LIMIT " + limit + " OFFSET " + offset + "; ");
        }
        return query.toString();
    }

    /**
     * 제목, 키워드, 표시 이름, 가맹점으로 메시지 검색
     * 
     * @param keyword
     *            검색어
     * @param limit
     *            paging 조회시.. page당 갯수
     * @param offset
     *            paging 조회시.. page 값
     * @return SQL 쿼리
     */
    public static String searchContentsQuery(final String keyword,
            final int limit, final int offset) {
        // Finds messages whose title or keyword contains the search text, plus P01 messages by
        // client name and P02 messages by affiliate.
        StringBuilder query = new StringBuilder();
        query.append(NEW_LINE + " SELECT CODE.CODE_KOREAN_NAME, CODE.CONTENTS_CONTROL_CODE, CONTENTS.* ");
        query.append(NEW_LINE + "   FROM TB_CONTENTS CONTENTS ");
        query.append(NEW_LINE + "   LEFT OUTER JOIN TB_PHONE_CODE CODE ");
        query.append(NEW_LINE + "     ON CONTENTS.PHONE_MAIN_CATEGORY_CODE = CODE.PHONE_MAIN_CATEGORY_CODE");
        query.append(NEW_LINE + "    AND CODE.PHONE_SUB_CATEGORY_CODE IN ('S00', '000') ");
        // The keyword is escaped once and reused in all four LIKE patterns. Only single quotes are
        // doubled, so % and _ inside the keyword still act as wildcards. An empty keyword gives
        // '%%', which matches every non-NULL value, and a null keyword ends up as the pattern
        // %null%. SQLite's LIKE ignores the case of ASCII letters by default.
        final String escapedKeyword = escapeSql(keyword);
        query.append(NEW_LINE + "  WHERE CONTENTS.CONTENTS_TITLE LIKE '%" + escapedKeyword + "%'");
        query.append(NEW_LINE + "     OR CONTENTS.KEYWORD LIKE '%" + escapedKeyword + "%'");
        // The category test and its LIKE sit in one pair of parentheses, so the P01 check applies
        // only to the display-name match and does not bind to the rest of the OR chain.
        query.append(NEW_LINE + "\tOR (CONTENTS.PHONE_MAIN_CATEGORY_CODE='P01' AND CONTENTS.DISPLAY_CLIENT_NAME LIKE '%"
                + escapedKeyword + "%' )");
        query.append(NEW_LINE + "\tOR (CONTENTS.PHONE_MAIN_CATEGORY_CODE='P02' AND CONTENTS.AFFILIATE LIKE '%"
                + escapedKeyword + "%' ) ");
        // Results run in category order and then by SEND_DATE as stored, newest first. Messages
        // with no code row have a NULL order and come first.
        query.append(NEW_LINE + "  ORDER BY CAST(CODE.CODE_ORDER AS INT),  SEND_DATE DESC ");
        // A positive limit adds LIMIT and OFFSET as given. Zero or a negative limit returns every
        // match, and offset is then not written at all.
        if (limit > 0) {
            query.append(NEW_LINE + "  LIMIT " + limit + " OFFSET " + offset);
        }
        query.append(";");
        return query.toString();
    }

    /**
     * Table Contents : Page Select
     * 
     * @param categoryCode
     *            : 주 카테고리 코드
     * @param subCategoryCode
     *            : 서브 카테고리 코드
     * @param clientComSeqno
     *            : 브랜드 일련번호
     * @param membershipServiceCode
     *            : 멤버십 서비스 코드
     * @return 전체 메시지 갯수, 미열람 메시지 갯수
     */
    public static String getNewContentsCountQuery(final String categoryCode,
            final String subCategoryCode, final String clientComSeqno,
            final String membershipServiceCode) {

        // Returns exactly one row with two totals over the same filtered set of messages.
        String query = NEW_LINE + " SELECT COUNT(1) AS TOTAL_CNT ";
        // The CASE has no ELSE, so rows not flagged N yield NULL, which SUM skips. Five matches
        // with two unread give TOTAL_CNT 5 and NEW_CNT 2. With none unread, NEW_CNT is NULL rather
        // than 0, so whoever reads it has to handle NULL.
        query += NEW_LINE + "      , SUM(CASE READ_FLAG WHEN 'N' THEN 1 END) AS NEW_CNT ";
        query += NEW_LINE + "   FROM TB_CONTENTS";
        query += NEW_LINE + "  WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + categoryCode + "'";
        // As in getContentsListQuery, an empty sub-category or service code adds no condition, so
        // the counts widen to the whole main category.
        if (!DataUtil.isEmpty(subCategoryCode)) {
            query += NEW_LINE + "    AND PHONE_SUB_CATEGORY_CODE = '"
                    + subCategoryCode + "'";
        }


        if (!DataUtil.isEmpty(membershipServiceCode)) {
            query += NEW_LINE + "    AND MEMBERSHIP_SERVICE_CODE = '"
                    + membershipServiceCode + "'";
        }

        // Only rows whose MY_FOLDER_FLAG is N or L are counted; any other flag, or a NULL flag,
        // leaves the row out.
        query += NEW_LINE + "    AND MY_FOLDER_FLAG in ('N', 'L')";

        // This is a prefix match. An empty clientComSeqno becomes LIKE '%' and counts every row
        // with a non-NULL CLIENT_COM_SEQNO, while a full number also matches longer numbers that
        // start with it.
        query += NEW_LINE + "    AND CLIENT_COM_SEQNO like '" + clientComSeqno
                + "%' ";

        query += ";";
        return query;
    }

    /**
     * Table Contents : Page Select, 등록된 브랜드 제외
     * 
     * @param categoryCode
     *            : 주 카테고리 코드
     * @param subCategoryCode
     *            : 서브 카테고리 코드
     * @param clientComSeqno
     *            : 브랜드 일련번호 (사용하지 않음)
     * @param membershipServiceCode
     *            : 멤버십 서비스 코드
     * @return 전체 메시지 갯수, 미열람 메시지 갯수
     */
    public static String getNewContentsExcludingBrandsQuery(
            final String categoryCode, final String subCategoryCode,
            final String clientComSeqno, final String membershipServiceCode) {

        // Gives the same two counts as getNewContentsCountQuery, but a brand exclusion replaces
        // the client prefix match; the clientComSeqno argument is not read.
        String query = NEW_LINE + " SELECT COUNT(1) AS TOTAL_CNT ";
        query += NEW_LINE + "      , SUM(CASE READ_FLAG WHEN 'N' THEN 1 END) AS NEW_CNT ";
        query += NEW_LINE + "   FROM TB_CONTENTS";
        query += NEW_LINE + "  WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + categoryCode + "'";
        if (!DataUtil.isEmpty(subCategoryCode)) {
            query += NEW_LINE + "    AND PHONE_SUB_CATEGORY_CODE = '"
                    + subCategoryCode + "'";
        }


        if (!DataUtil.isEmpty(membershipServiceCode)) {
            query += NEW_LINE + "    AND MEMBERSHIP_SERVICE_CODE = '"
                    + membershipServiceCode + "'";
        }

        query += NEW_LINE + "    AND MY_FOLDER_FLAG in ('N', 'L')";

        // Drops messages from any client listed in TB_BRAND. Rows whose CLIENT_COM_SEQNO is NULL
        // are dropped as well, because NOT IN is never true when the left side is NULL.
        query += NEW_LINE + "    AND CLIENT_COM_SEQNO NOT IN (SELECT clientComSeqno FROM TB_BRAND)";

        query += ";";
        return query;
    }

    /**
     * Table Contents : 메시지 갯수와 시작/끝 월 조회
     * 
     * @param categoryCode
     *            : 주 카테고리 코드
     * @param subCategoryCode
     *            : 서브 카테고리 코드
     * @return SQL 쿼리
     */
    public static String getContentsPeriodQuery(final String categoryCode,
            final String subCategoryCode) {
        // Returns the number of messages and the earliest and latest month keys for one category.
        String query = NEW_LINE + " SELECT COUNT(1) AS TOTAL_CNT ";
        // Each row's month key is the first six characters of BILL_RECEIPT_DATE, or of SEND_DATE
        // when the bill date is empty or blank. TRIM and LENGTH of NULL give NULL, so the CASE
        // also falls to SEND_DATE for a NULL bill date. MIN and MAX compare the keys as text, so
        // they give the true earliest and latest only while every key has the same fixed digit
        // layout.
        query += NEW_LINE
                + "      , Min(SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6)) AS START_MONTH ";
        query += NEW_LINE
                + "      , Max(SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6)) AS END_MONTH ";

        query += NEW_LINE + "   FROM TB_CONTENTS";
        query += NEW_LINE + "  WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + categoryCode + "'";
        // Unlike the count queries, this one has no folder-flag filter. An empty subCategoryCode
        // becomes LIKE '%', covering every non-NULL sub-category. With no matching rows, TOTAL_CNT
        // is 0 and both months are NULL.
        query += NEW_LINE + "              AND PHONE_SUB_CATEGORY_CODE like '"
                + subCategoryCode + "%' ";

        query += ";";
        return query;
    }

    /**
     * Table Contents : 최대 메시지 일련번호 조회
     * 
     * @param seqno
     *            : 수신자 고객번호
     * @param billStatementId
     *            : 청구일
     * @param clientComSeqno
     *            : 브랜드 일련번호
     * @return SQL 쿼리
     */
    public static String getMaxContentsSeqQuery(final String seqno,
            final String billStatementId, final String clientComSeqno) {
        // The outer MAX over the subquery returns exactly one row even when nothing matches; in
        // that case MAX_SEQ is NULL.
        StringBuilder query = new StringBuilder();
        query.append("SELECT  MAX(CONTENTS_SEQNO) MAX_SEQ");
        query.append(DELIMETER + "  FROM (");
        query.append(DELIMETER + "   SELECT CONTENTS_SEQNO");
        query.append(DELIMETER + "\tFROM TB_CONTENTS");
        // The seqno argument is compared with CLIENT_NO. All three conditions must hold, so a
        // message counts only when client number, bill date and client company number all match
        // exactly.
        query.append(DELIMETER + "\tWHERE CLIENT_NO='" + seqno + "'");
        query.append(DELIMETER + "\tAND BILL_RECEIPT_DATE='" + billStatementId
                + "'");
        query.append(DELIMETER + "\tAND CLIENT_COM_SEQNO='" + clientComSeqno
                + "' )");

        return query.toString();
    }

    /**
     * Table Contents : SELECT by contentsSeqno
     * 
     * @param contentsSeqno
     *            : contentsSeqno
     * @return SQL 쿼리
     */
    public static String getContentsBySeqnoQuery(final String contentsSeqno) {
        // Reads every column of the message with this CONTENTS_SEQNO. The string is quoted as
        // given, so it must be the exact stored key with no surrounding spaces.
        String query = NEW_LINE + " SELECT * ";
        query += NEW_LINE + "   FROM TB_CONTENTS";
        query += NEW_LINE + "  WHERE CONTENTS_SEQNO = '" + contentsSeqno + "'";
        query += ";";
        return query;
    }

    /**
     * Table Contents : 월별로 묶은 메시지 목록
     * 
     * @param categoryCode
     *            : 주 카테고리 코드
     * @param subCategoryCode
     *            : 서브 카테고리 코드
     * @param clientComSeqno
     *            : 브랜드 일련번호
     * @param ignored
     *            : offset (사용하지 않음)
     * @param limit
     *            : 가져올 수 (사용하지 않음)
     * @return SQL 쿼리
     */
    public static String getGroupedContentsQuery(final String categoryCode,
            final String subCategoryCode, final String clientComSeqno,
            final int ignored, final int limit) {
        // Builds a list grouped by month in two stages. Subquery GROUP_ makes one row per month
        // with the summed amount. A LEFT OUTER JOIN back to TB_CONTENTS as CHILD then attaches
        // each message of that month, so every message row carries its month's total.
        StringBuilder query = new StringBuilder();
        // The ignored and limit arguments never reach the text, so no LIMIT is written and every
        // matching message comes back.
        query.append(DELIMETER + "SELECT _id");
        query.append(DELIMETER + "     , GROUP_NAME");
        query.append(DELIMETER + "     , GROUP_AMOUNT");
        query.append(DELIMETER + "     , CONTENTS_SEQNO");
        query.append(DELIMETER + "     , CONTENTS_FILE_PATH");
        query.append(DELIMETER + "     , CONTENTS_TITLE");
        query.append(DELIMETER + "     , PHONE_MAIN_CATEGORY_CODE");
        query.append(DELIMETER + "     , PHONE_SUB_CATEGORY_CODE");
        query.append(DELIMETER + "     , CLIENT_COM_SEQNO");
        query.append(DELIMETER + "     , SERVICE_SEQNO");
        query.append(DELIMETER + "     , DISPLAY_CLIENT_NAME");
        query.append(DELIMETER + "     , MY_FOLDER_FLAG");
        query.append(DELIMETER + "     , READ_FLAG");
        query.append(DELIMETER + "     , KEYWORD");
        query.append(DELIMETER + "     , ENCRYPTION_TYPE_CODE");
        query.append(DELIMETER + "     , ENCRYPTION_SENTENCE");
        query.append(DELIMETER + "     , ENCRYPTION_KEY");
        query.append(DELIMETER + "     , SEND_DATE");
        // A NULL, empty or blank BILL_RECEIPT_AMOUNT is shown as 0 in this output column. This
        // only shapes the result; the stored value is not changed.
        query.append(DELIMETER
                + "     , CASE WHEN LENGTH(TRIM(BILL_RECEIPT_AMOUNT)) > 0 THEN BILL_RECEIPT_AMOUNT ELSE 0 END AS BILL_RECEIPT_AMOUNT");
        // The output BILL_RECEIPT_DATE uses the same fallback to SEND_DATE as the month key, so a
        // message's date and its GROUP_NAME agree in their first six characters.
        query.append(DELIMETER
                + "     , CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END AS BILL_RECEIPT_DATE");
        query.append(DELIMETER + "     , START_VALID_DATE");
        query.append(DELIMETER + "     , END_VALID_DATE");
        query.append(DELIMETER + "     , MEMBER_NAME");
        query.append(DELIMETER + "     , AFFILIATE");
        query.append(DELIMETER + "     , SENDER_NAME");
        query.append(DELIMETER + "     , CURRENT_CNT");
        query.append(DELIMETER + "     , PAY_TYPE_1");
        query.append(DELIMETER
                + "  FROM ( SELECT SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) AS GROUP_NAME ");
        // Sums the raw amounts per month. A month with amounts 1000 and 2500 gets GROUP_AMOUNT
        // 3500, and both of its message rows show 3500.
        query.append(DELIMETER + "              , SUM(BILL_RECEIPT_AMOUNT) AS GROUP_AMOUNT ");
        query.append(DELIMETER + "           FROM TB_CONTENTS");
        query.append(DELIMETER + "          WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + categoryCode + "' ");
        query.append(DELIMETER
                + "            AND PHONE_SUB_CATEGORY_CODE like '"
                + subCategoryCode + "%' ");
        // This is a prefix match on the client number, so an empty clientComSeqno keeps every
        // client with a non-NULL number.
        query.append(DELIMETER + "            AND CLIENT_COM_SEQNO like '"
                + clientComSeqno + "%' ");
        query.append(DELIMETER + "            AND MY_FOLDER_FLAG in ('N', 'L') ");
        query.append(DELIMETER
                + "          GROUP BY SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) ");
        // This inner ORDER BY does not fix the final row order; the ORDER BY at the end of the
        // whole statement does.
        query.append(DELIMETER
                + "          ORDER BY SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) DESC ) AS GROUP_ ");
        // The join repeats the category, client and flag filters on CHILD, so only messages that
        // fed a month's sum are attached to that month.
        query.append(DELIMETER + "  LEFT OUTER JOIN TB_CONTENTS AS CHILD ");
        query.append(DELIMETER + "    ON CHILD.PHONE_MAIN_CATEGORY_CODE = '"
                + categoryCode + "' ");
        query.append(DELIMETER
                + "   AND CHILD.PHONE_SUB_CATEGORY_CODE like '"
                + subCategoryCode + "%' ");
        query.append(DELIMETER + "   AND CHILD.CLIENT_COM_SEQNO like '"
                + clientComSeqno + "%' ");
        // MY_FOLDER_FLAG and BILL_RECEIPT_DATE are unqualified here. GROUP_ exposes only
        // GROUP_NAME and GROUP_AMOUNT, so both names resolve to CHILD.
        query.append(DELIMETER + "    AND MY_FOLDER_FLAG in ('N', 'L') ");
        query.append(DELIMETER
                + "   AND GROUP_.GROUP_NAME = SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) ");
        // Months run newest first by the integer value of the key. Within a month, messages run by
        // SEND_DATE as an integer, newest first.
        query.append(DELIMETER
                + " ORDER BY CAST(GROUP_.GROUP_NAME AS INT) DESC, CAST(CHILD.SEND_DATE AS INT) DESC;");

        return query.toString();
    }

    /**
     * Table Contents : 월별로 묶은 메시지 목록, 등록된 브랜드 제외
     * 
     * @param categoryCode
     *            : 주 카테고리 코드
     * @param subCategoryCode
     *            : 서브 카테고리 코드
     * @param clientComSeqno
     *            : 브랜드 일련번호 (사용하지 않음)
     * @param ignored
     *            : offset (사용하지 않음)
     * @param limit
     *            : 가져올 수 (사용하지 않음)
     * @return SQL 쿼리
     */
    public static String getGroupedContentsExcludingBrandQuery(
            final String categoryCode, final String subCategoryCode,
            final String clientComSeqno, final int ignored, final int limit) {
        // Uses the same two-stage month grouping as getGroupedContentsQuery, but both stages drop
        // clients registered in TB_BRAND. The clientComSeqno, ignored and limit arguments never
        // reach the text.
        StringBuilder query = new StringBuilder();
        query.append(DELIMETER + "SELECT _id");
        query.append(DELIMETER + "     , GROUP_NAME");
        query.append(DELIMETER + "     , GROUP_AMOUNT");
        query.append(DELIMETER + "     , CONTENTS_SEQNO");
        query.append(DELIMETER + "     , CONTENTS_FILE_PATH");
        query.append(DELIMETER + "     , CONTENTS_TITLE");
        query.append(DELIMETER + "     , PHONE_MAIN_CATEGORY_CODE");
        query.append(DELIMETER + "     , PHONE_SUB_CATEGORY_CODE");
        query.append(DELIMETER + "     , CLIENT_COM_SEQNO");
        query.append(DELIMETER + "     , SERVICE_SEQNO");
        query.append(DELIMETER + "     , DISPLAY_CLIENT_NAME");
        query.append(DELIMETER + "     , MY_FOLDER_FLAG");
        query.append(DELIMETER + "     , READ_FLAG");
        query.append(DELIMETER + "     , KEYWORD");
        query.append(DELIMETER + "     , ENCRYPTION_TYPE_CODE");
        query.append(DELIMETER + "     , ENCRYPTION_SENTENCE");
        query.append(DELIMETER + "     , ENCRYPTION_KEY");
        query.append(DELIMETER + "     , SEND_DATE");
        query.append(DELIMETER
                + "     , CASE WHEN LENGTH(TRIM(BILL_RECEIPT_AMOUNT)) > 0 THEN BILL_RECEIPT_AMOUNT ELSE 0 END AS BILL_RECEIPT_AMOUNT");
        query.append(DELIMETER
                + "     , CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END AS BILL_RECEIPT_DATE");
        query.append(DELIMETER + "     , START_VALID_DATE");
        query.append(DELIMETER + "     , END_VALID_DATE");
        query.append(DELIMETER + "     , MEMBER_NAME");
        query.append(DELIMETER + "     , AFFILIATE");
        query.append(DELIMETER + "     , SENDER_NAME");
        query.append(DELIMETER + "     , CURRENT_CNT");
        query.append(DELIMETER + "     , PAY_TYPE_1");
        query.append(DELIMETER
                + "  FROM ( SELECT SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) AS GROUP_NAME ");
        query.append(DELIMETER + "              , SUM(BILL_RECEIPT_AMOUNT) AS GROUP_AMOUNT ");
        // The subquery excludes brands with an anti-join: the LEFT OUTER JOIN to TB_BRAND,
        // together with the B.clientComSeqno is null test below, keeps only messages whose client
        // has no brand row.
        query.append(DELIMETER + "           FROM TB_CONTENTS C LEFT OUTER JOIN TB_BRAND B ON C.CLIENT_COM_SEQNO= B.clientComSeqno");
        query.append(DELIMETER + "          WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + categoryCode + "' ");
        query.append(DELIMETER
                + "            AND PHONE_SUB_CATEGORY_CODE like '"
                + subCategoryCode + "%' ");
        query.append(DELIMETER + "            AND B.clientComSeqno is null ");
        query.append(DELIMETER + "            AND MY_FOLDER_FLAG in ('N', 'L') ");
        query.append(DELIMETER
                + "          GROUP BY SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) ");
        query.append(DELIMETER
                + "          ORDER BY SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) DESC ) AS GROUP_ ");
        query.append(DELIMETER + "  LEFT OUTER JOIN TB_CONTENTS AS CHILD ");
        query.append(DELIMETER + "    ON CHILD.PHONE_MAIN_CATEGORY_CODE = '"
                + categoryCode + "' ");
        query.append(DELIMETER
                + "   AND CHILD.PHONE_SUB_CATEGORY_CODE like '"
                + subCategoryCode + "%' ");
        // On the CHILD side, brands are excluded with NOT IN instead, which also drops messages
        // whose CLIENT_COM_SEQNO is NULL.
        query.append(DELIMETER + "   AND CHILD.CLIENT_COM_SEQNO NOT IN (SELECT clientComSeqno FROM TB_BRAND)");
        query.append(DELIMETER + "    AND MY_FOLDER_FLAG in ('N', 'L') ");
        query.append(DELIMETER
                + "   AND GROUP_.GROUP_NAME = SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) ");
        query.append(DELIMETER
                + " ORDER BY CAST(GROUP_.GROUP_NAME AS INT) DESC, CAST(CHILD.SEND_DATE AS INT) DESC;");

        return query.toString();
    }

    /**
     * TB_RESPONSE : 전송 대기 응답 중 지정한 메시지의 응답 조회
     * 
     * @param n
     *            메시지 일련번호 목록
     * @return SQL 쿼리
     */
    public static String getResponseByContentsQuery(String n) {

        // n is placed between a single pair of quotes inside IN, so one number matches one
        // message. Several numbers need ',' between them: n = 11','12 produces IN ('11','12').
        // Only responses flagged R come back, ordered by CONTENTS_SEQNO.
        String query = "SELECT * "
                + NEW_LINE
                + "\t\tFROM TB_RESPONSE"
                + NEW_LINE
                + "\t\tWHERE RESPONSE_SEND_FLAG = 'R' "
                +NEW_LINE
                + "\t\t\tAND CONTENTS_SEQNO IN ('"
                +n
                +"') "
                +NEW_LINE
                +"\t\tORDER BY CONTENTS_SEQNO";
        return query;
    }

    /**
     * TB_RESPONSE : 전송 대기 응답 전체 조회
     * 
     * @return SQL 쿼리
     */
    public static String getResponseListQuery() {
        // Lists every response flagged R, whatever its message, sorted by CONTENTS_SEQNO so that
        // the responses of one message come together.
        String query = "SELECT * "
                + NEW_LINE
                + "\t\tFROM TB_RESPONSE"
                + NEW_LINE
                + "\t\tWHERE RESPONSE_SEND_FLAG = 'R'"
                + NEW_LINE
                + "\t\tORDER BY CONTENTS_SEQNO";
        return query;
    }

    /**
     * 멤버십 카테고리 조회
     * 
     * @return SQL 쿼리
     */
    public static String getMembershipCategoryQuery() {

        // A full-table read with no ORDER BY, so the row order is whatever SQLite returns.
        return "SELECT * FROM TB_MEMBERSHIP_CATEGORY_CODE";
    }

    /**
     * membership_orderby null 데이터 읽어오기
     * 
     * @return SQL 쿼리
     */
    public static String getMembershipOrderbyNullQuery() {

        // Wraps the projection in an outer SELECT *, so the result has exactly the eleven listed
        // columns with _id first. Only cards whose MEMBERSHIP_ORDERBY is NULL are returned.
        String query = NEW_LINE + "SELECT * " + NEW_LINE
                + "FROM (" + NEW_LINE
                + "\tSELECT" + NEW_LINE
                + "\t\t_id, CARD.MEMBERSHIP_TYPE_CODE, CARD.MEMBERSHIP_CARD_CODE, CARD.MEMBERSHIP_CARD_NAME, CARD.MEMBERSHIP_CARD_NUMBERS, CARD.MEMBERSHIP_USER_NAME, CARD.MEMBERSHIP_MEMO, CARD.MEMBERSHIP_CARD_IMG, CARD.MEMBERSHIP_ORDERBY, CARD.MEMBERSHIP_USE_DATE, CARD.MEMBERSHIP_B2B_SERVICE_NO"
                + NEW_LINE
                + "\tFROM TB_MEMBERSHIP_CONTENTS CARD ";

        query += NEW_LINE
                + "\tWHERE MEMBERSHIP_ORDERBY is null";
        query += NEW_LINE + ")";

        return query;
    }

    /**
     * membership_orderby 재정렬
     * 
     * @return SQL 쿼리 (마지막 반복의 쿼리만 반환)
     */
    public static String reorderMembershipQuery(int n) {

        // For n of 1 or more, the returned statement uses offset n - 1, so n = 3 targets the third
        // card whose MEMBERSHIP_ORDERBY is 0. For n of 0 or less, the loop never runs and the
        // empty string is returned.
        String query = "";
        for (int i = 1; i <= n; i++) {
            // Executing the statement moves one card with order 0 to one past the current maximum,
            // which puts it at the end. That card then no longer matches = 0, so the remaining
            // zero cards each shift down one offset. NULL never equals 0, so
            // resetMembershipOrderbyNullQuery must run first for cards with a NULL order to be
            // picked up.
            query = "UPDATE TB_MEMBERSHIP_CONTENTS"
                    + NEW_LINE
                    + "SET\tMEMBERSHIP_ORDERBY = (SELECT max(membership_orderby) + 1 FROM TB_MEMBERSHIP_CONTENTS ) "
                    + NEW_LINE
                    + "WHERE\t_id=  (select _id from TB_MEMBERSHIP_CONTENTS where MEMBERSHIP_ORDERBY  = 0 limit 1 offset "
                    + (i - 1) + " ) ";
        }

        return query.toString();
    }

    /**
     * 멤버십 주멤버십/리스트 상세 카드 조회용 쿼리
     * 
     * @param type
     * @return SQL 쿼리
     */
    public static String getMembershipListByTypeQuery(String type) {
        // Chooses between two card lists that share one projection and one closing parenthesis.
        String query = "";
        // Only the exact, case-sensitive string main takes the first branch. A null type throws
        // NullPointerException, and any other value gives the list of cards whose
        // MEMBERSHIP_MAIN_YN is N.
        if (type.equals("main")) {
            query = NEW_LINE
                    + "SELECT * "
                    + NEW_LINE
                    + "FROM ("
                    + NEW_LINE
                    + "\tSELECT"
                    + NEW_LINE
                    + "\t\t_id, CARD.MEMBERSHIP_TYPE_CODE, CARD.MEMBERSHIP_CARD_CODE, CARD.MEMBERSHIP_CARD_NAME, CARD.MEMBERSHIP_CARD_NUMBERS, CARD.MEMBERSHIP_USER_NAME, CARD.MEMBERSHIP_MEMO, CARD.MEMBERSHIP_CARD_IMG, CARD.MEMBERSHIP_ORDERBY, CARD.MEMBERSHIP_USE_DATE, CARD.MEMBERSHIP_B2B_SERVICE_NO"
                    + NEW_LINE
                    + "\tFROM TB_MEMBERSHIP_CONTENTS CARD ";

            // The main branch keeps every card not in a folder (MY_FOLDER_FLAG is NULL) whatever
            // its MEMBERSHIP_MAIN_YN, ordered by MEMBERSHIP_ORDERBY ascending.
            query += NEW_LINE + "\tWHERE MY_FOLDER_FLAG is null ";

            query += NEW_LINE + "\tORDER BY MEMBERSHIP_ORDERBY ASC ";
        } else {
            query = NEW_LINE
                    + "SELECT * "
                    + NEW_LINE
                    + "FROM ("
                    + NEW_LINE
                    + "\tSELECT"
                    + NEW_LINE
                    + "\t\t_id, CARD.MEMBERSHIP_TYPE_CODE, CARD.MEMBERSHIP_CARD_CODE, CARD.MEMBERSHIP_CARD_NAME, CARD.MEMBERSHIP_CARD_NUMBERS, CARD.MEMBERSHIP_USER_NAME, CARD.MEMBERSHIP_MEMO, CARD.MEMBERSHIP_CARD_IMG, CARD.MEMBERSHIP_ORDERBY, CARD.MEMBERSHIP_USE_DATE, CARD.MEMBERSHIP_B2B_SERVICE_NO"
                    + NEW_LINE
                    + "\tFROM TB_MEMBERSHIP_CONTENTS CARD ";

            // Cards whose MEMBERSHIP_MAIN_YN is NULL fail the = 'N' test and stay out of this list
            // until updateMembershipMainYnNullQuery sets them to N.
            query += NEW_LINE
                    + "\tWHERE MEMBERSHIP_MAIN_YN = 'N'";
            query += NEW_LINE + "\tand MY_FOLDER_FLAG is null ";
            query += NEW_LINE + "\tORDER BY MEMBERSHIP_ORDERBY ASC ";
        }
        // Neither branch closes the subquery's parenthesis, so this single line closes it for
        // both.
        query += NEW_LINE + ")";

        return query;
    }

    /**
     * 멤버십 최신정렬 리스트용 쿼리
     * 
     * @param ignored
     * @return SQL 쿼리
     */
    public static String getMembershipListByMainQuery(String ignored) {
        // The argument is not read. The result is always the main cards, those with
        // MEMBERSHIP_MAIN_YN Y that are not in a folder.
        String query = "";
        query = NEW_LINE
                + "SELECT * "
                + NEW_LINE
                + "FROM ("
                + NEW_LINE
                + "\tSELECT"
                + NEW_LINE
                + "\t\t_id, CARD.MEMBERSHIP_TYPE_CODE, CARD.MEMBERSHIP_CARD_CODE, CARD.MEMBERSHIP_CARD_NAME, CARD.MEMBERSHIP_CARD_NUMBERS, CARD.MEMBERSHIP_USER_NAME, CARD.MEMBERSHIP_MEMO, CARD.MEMBERSHIP_CARD_IMG, CARD.MEMBERSHIP_ORDERBY, CARD.MEMBERSHIP_USE_DATE, CARD.MEMBERSHIP_B2B_SERVICE_NO"
                + NEW_LINE
                + "\tFROM TB_MEMBERSHIP_CONTENTS CARD ";

        query += NEW_LINE
                + "\tWHERE MEMBERSHIP_MAIN_YN = 'Y'";
        query += NEW_LINE + "\tand MY_FOLDER_FLAG is null ";
        // Most recently used cards come first, by MEMBERSHIP_USE_DATE compared as stored, and the
        // card name breaks ties alphabetically.
        query += NEW_LINE
                + "\tORDER BY MEMBERSHIP_USE_DATE DESC,MEMBERSHIP_CARD_NAME ASC";

        query += NEW_LINE + ")";
        return query;
    }

    /**
     * 멤버십 카드를 멤버테이블에 추가하는 쿼리 입니다.
     * 
     * @param type
     * @param cardCode
     * @param cardName
     * @param cardNumbers
     * @param userName
     * @param memo
     * @param useDate
     * @param b2bServiceNo
     * @return SQL 쿼리
     */
    public static String insertMembershipCardQuery(String type,
            String cardCode, String cardName, String cardNumbers,
            String userName, String memo, String useDate, String b2bServiceNo) {

        // Inserts a card with no image and no order value; the eight values must follow the column
        // list order exactly.
        StringBuilder query = new StringBuilder();

        // A useDate equal to this exact STRFTIME text is appended unquoted, so SQLite evaluates it
        // when the statement runs. Any other value is escaped and quoted as a literal. Both forms
        // end with the comma before the next value, which is why the later append of useDate adds
        // none.
        if ("STRFTIME('%Y%m%d%H%M%S','NOW')".equals(useDate)) {
            useDate += ", ";
        } else {
            useDate = "'" + escapeSql(useDate) + "', ";
        }
        query.append(NEW_LINE + "INSERT INTO TB_MEMBERSHIP_CONTENTS");
        query.append("(");
        query.append("MEMBERSHIP_TYPE_CODE, MEMBERSHIP_CARD_CODE, MEMBERSHIP_CARD_NAME, MEMBERSHIP_CARD_NUMBERS, MEMBERSHIP_USER_NAME, MEMBERSHIP_MEMO, MEMBERSHIP_USE_DATE, MEMBERSHIP_B2B_SERVICE_NO");
        query.append(")");
        query.append(NEW_LINE + "VALUES(");
        query.append("'" + escapeSql(type) + "', ");
        // A null cardCode passes the first test and then throws NullPointerException on length().
        // A code is generated only when it is empty and the service number is empty too, since
        // defaultIfEmpty maps an empty service number to NOT. The code is then one more than the
        // largest stored code, so 70004 gives 70005, or 70000 when the table has no rows.
        if ("".equals(cardCode) || cardCode.length() == 0) {
            if ("NOT".equals(defaultIfEmpty(b2bServiceNo))) {
                query.append("IFNULL((SELECT MAX(MEMBERSHIP_CARD_CODE)+1 FROM TB_MEMBERSHIP_CONTENTS), '70000'), ");
            } else {
                query.append("'" + escapeSql(cardCode) + "', ");
            }
        } else {
            query.append("'" + escapeSql(cardCode) + "', ");
        }
        // Name, numbers, user name and memo are each escaped and quoted, so an apostrophe in free
        // text stays inside its literal.
        query.append("'" + escapeSql(cardName) + "', ");
        query.append("'" + escapeSql(cardNumbers) + "', ");
        query.append("'" + escapeSql(userName) + "', ");
        query.append("'" + escapeSql(memo) + "', ");
        query.append(useDate);
        query.append("'" + escapeSql(defaultIfEmpty(b2bServiceNo)) + "'"); // 멤버십 서비스 일련번호, 없을시 "NOT" 기록
        query.append(")");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER,
                "=========== membershipCardAddQuery ===========");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER, query.toString()
                + "\n==================================");
        Log.v("dddd", query.toString());
        return query.toString();
    }

    /**
     * 카드번호, 사용자 이름, 서비스 일련번호가 같은 멤버십 카드 정보 변경
     * 
     * @param type
     * @param cardCode
     * @param cardName
     * @param cardNumbers
     * @param userName
     * @param useDate
     * @param b2bServiceNo
     * @return SQL 쿼리
     */
    public static String updateMembershipCardQuery(String type,
            String cardCode, String cardName, String cardNumbers,
            String userName, String useDate, String b2bServiceNo) {

        // useDate is normalised the same way as in insertMembershipCardQuery: the exact STRFTIME
        // text stays an expression, and anything else becomes an escaped literal with its trailing
        // comma.
        if ("STRFTIME('%Y%m%d%H%M%S','NOW')".equals(useDate)) {
            useDate += ", ";
        } else {
            useDate = "'" + escapeSql(useDate) + "', ";
        }

        StringBuilder query = new StringBuilder();
        // The WHERE clause keys on card numbers, user name and service number, and the SET clause
        // writes those same values back. So only type, card code, card name and use date actually
        // change.
        query.append(NEW_LINE + "UPDATE TB_MEMBERSHIP_CONTENTS");
        query.append(NEW_LINE + "SET ");
        query.append(NEW_LINE + "MEMBERSHIP_TYPE_CODE = '" + escapeSql(type) + "', ");
        // Unlike the insert builders, this writes an empty cardCode as ''; no code is generated
        // here.
        query.append(NEW_LINE + "MEMBERSHIP_CARD_CODE = '" + escapeSql(cardCode) + "', ");
        query.append(NEW_LINE + "MEMBERSHIP_CARD_NAME = '" + escapeSql(cardName) + "', ");
        query.append(NEW_LINE + "MEMBERSHIP_CARD_NUMBERS = '" + escapeSql(cardNumbers) + "', ");
        query.append(NEW_LINE + "MEMBERSHIP_USER_NAME = '" + escapeSql(userName) + "', ");
        query.append(NEW_LINE + "MEMBERSHIP_USE_DATE = " + useDate);
        query.append(NEW_LINE + "MEMBERSHIP_B2B_SERVICE_NO = '"
                + escapeSql(defaultIfEmpty(b2bServiceNo)) + "'");
        query.append(NEW_LINE + "WHERE MEMBERSHIP_CARD_NUMBERS = '" + escapeSql(cardNumbers) + "'");
        query.append(NEW_LINE + "AND MEMBERSHIP_USER_NAME = '" + escapeSql(userName) + "'");
        // The service number goes through defaultIfEmpty on both sides. A card inserted with an
        // empty service number, stored as NOT, is therefore still found by an update called with
        // an empty one.
        query.append(NEW_LINE + "AND MEMBERSHIP_B2B_SERVICE_NO = '"
                + escapeSql(defaultIfEmpty(b2bServiceNo)) + "'");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER,
                "=========== membershipCardAddQuery ===========");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER, query.toString()
                + "\n==================================");
        return query.toString();
    }

    /**
     * 이미지 포함한 멤버십 삽입쿼리
     * 
     * @param type
     * @param cardCode
     * @param cardName
     * @param cardNumbers
     * @param userName
     * @param memo
     * @param cardImg
     * @param useDate
     * @param b2bServiceNo
     * @return SQL 쿼리
     */
    public static String insertMembershipCardFullQuery(String type,
                                                       String cardCode, String cardName, String cardNumbers,
                                                       String userName, String memo, String cardImg, String useDate, String b2bServiceNo) {

        // Full insert that also stores an image. Its eleven columns include the order position,
        // computed by the statement itself, and a fixed main flag.
        StringBuilder query = new StringBuilder();

        if ("STRFTIME('%Y%m%d%H%M%S','NOW')".equals(useDate)) {
            useDate += ", ";
        } else {
            useDate = "'" + escapeSql(useDate) + "', ";
        }

        query.append(NEW_LINE + "INSERT INTO TB_MEMBERSHIP_CONTENTS");
        query.append("(");
        query.append("MEMBERSHIP_TYPE_CODE, MEMBERSHIP_CARD_CODE, MEMBERSHIP_CARD_NAME, MEMBERSHIP_CARD_NUMBERS, MEMBERSHIP_USER_NAME, MEMBERSHIP_MEMO, MEMBERSHIP_ORDERBY, MEMBERSHIP_CARD_IMG, MEMBERSHIP_USE_DATE, MEMBERSHIP_MAIN_YN, MEMBERSHIP_B2B_SERVICE_NO");
        query.append(")");
        query.append(NEW_LINE + "VALUES(");
        query.append("'" + escapeSql(type) + "', ");
        // Same card-code rule as insertMembershipCardQuery: a code is generated only when the code
        // is empty and the service number defaults to NOT.
        if ("".equals(cardCode) || cardCode.length() == 0) {
            if ("NOT".equals(defaultIfEmpty(b2bServiceNo))) {
                query.append("IFNULL((SELECT MAX(MEMBERSHIP_CARD_CODE)+1 FROM TB_MEMBERSHIP_CONTENTS), '70000'), ");
            } else {
                query.append("'" + escapeSql(cardCode) + "', ");
            }
        } else {
            query.append("'" + escapeSql(cardCode) + "', ");
        }
        query.append("'" + escapeSql(cardName) + "', ");
        query.append("'" + escapeSql(cardNumbers) + "', ");
        query.append("'" + escapeSql(userName) + "', ");
        query.append("'" + escapeSql(memo) + "', ");
        // 카드 순서 번호 맨 끝으로
        query.append("IFNULL((SELECT max(membership_orderby) + 1 FROM TB_MEMBERSHIP_CONTENTS ), '1'), ");
        // The preceding order expression is MAX + 1, or 1 when the table is empty, so the first
        // card gets 1 and a card added after orders 1 to 4 gets 5.
        query.append("'" + escapeSql(cardImg) + "', ");
        query.append(useDate);
        // New cards start with MEMBERSHIP_MAIN_YN N, so they appear in the non-main list of
        // getMembershipListByTypeQuery until flagged Y.
        query.append(" 'N', ");
        query.append("'" + escapeSql(defaultIfEmpty(b2bServiceNo)) + "'"); // 멤버십 서비스 일련번호, 없을시 "NOT" 기록
        query.append(")");
        return query.toString();
    }

    /**
     * 멤버십 카드 리스트 UseDate 업데이트
     * 
     * @param idx
     * @return SQL 쿼리
     */
    public static String updateMembershipUseDateQuery(int idx) {
        // Stamps the card with the current time, produced by SQLite's STRFTIME when the statement
        // runs, as fourteen digits. idx is the row's _id, written unquoted as an integer.
        StringBuilder query = new StringBuilder();
        query.append("UPDATE TB_MEMBERSHIP_CONTENTS");
        query.append(NEW_LINE);
        query.append("SET\tMEMBERSHIP_USE_DATE = STRFTIME('%Y%m%d%H%M%S','NOW')");
        query.append(NEW_LINE);
        query.append("WHERE\t_id = " + idx);
        return query.toString();
    }

    /**
     * membership_orderby null 데이터 0 으로 업데이트
     * 
     * @return SQL 쿼리
     */
    public static String resetMembershipOrderbyNullQuery() {

        // Turns every NULL MEMBERSHIP_ORDERBY into 0, the value reorderMembershipQuery looks for.
        // NULL never matches = 0, so without this step those cards could not be renumbered.
        String query = "UPDATE TB_MEMBERSHIP_CONTENTS" + NEW_LINE
                + "SET\tMEMBERSHIP_ORDERBY = 0 "
                + NEW_LINE
                + "WHERE\tMEMBERSHIP_ORDERBY is null ";

        return query.toString();
    }

    /**
     * membership main_yn null 데이터 'N' 으로 업데이트
     * 
     * @return SQL 쿼리
     */
    public static String updateMembershipMainYnNullQuery() {

        // Gives every NULL MEMBERSHIP_MAIN_YN the value N, so those cards start matching the = 'N'
        // filter of the non-main list.
        String query = "UPDATE TB_MEMBERSHIP_CONTENTS" + NEW_LINE
                + "SET\tMEMBERSHIP_MAIN_YN = 'N' "
                + NEW_LINE
                + "WHERE\tMEMBERSHIP_MAIN_YN is null ";

        return query.toString();
    }

    /**
     * membership main_yn 'Y' 갯수 조회
     * 
     * @return SQL 쿼리
     */
    public static String countMainMembershipQuery() {

        // Returns exactly one row, cnt, which is 0 when no card is flagged Y.
        String query = NEW_LINE + "SELECT count(*) as cnt "
                + NEW_LINE + "\tFROM TB_MEMBERSHIP_CONTENTS";
        query += NEW_LINE + "\tWHERE MEMBERSHIP_MAIN_YN = 'Y'";

        return query;
    }

    /**
     * membership main_yn 업데이트
     * 
     * @param n
     * @param flag
     * @return SQL 쿼리
     */
    public static String updateMembershipMainYnQuery(int n, String flag) {

        // Sets the main flag of the card whose _id is n. The flag is written inside quotes as
        // given, so it must match the stored spelling, Y or N, exactly.
        String query = "UPDATE TB_MEMBERSHIP_CONTENTS" + NEW_LINE
                + "SET\t MEMBERSHIP_MAIN_YN = '" + flag + "'"
                + NEW_LINE + "WHERE\t_id = " + n;

        return query.toString();
    }

    /**
     * membership 메모 업데이트
     * 
     * @param n
     * @param memo
     * @return SQL 쿼리
     */
    public static String updatetMembershipMemoQuery(int n, String memo) {

        // The memo is escaped, so quotes in free text survive. A null memo is stored as the text
        // null, because escapeSql returns null and concatenation spells it out.
        String query = "UPDATE TB_MEMBERSHIP_CONTENTS" + NEW_LINE
                + "SET\tMEMBERSHIP_MEMO = '" + escapeSql(memo) + "'"
                + NEW_LINE + "WHERE\t_id = " + n;
        Logger.logErrorIfDebug(TAG_SQL_MANAGER,
                "=========== updatetMemo ===========");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER, query.toString()
                + "\n==================================");

        return query;
    }

    /**
     * membership 메모 조회
     * 
     * @param type
     * @param cardCode
     * @param cardNumbers
     * @return SQL 쿼리
     */
    public static String selectMembershipMemoQuery(String type,
            String cardCode, String cardNumbers) {

        // Reads the memo of cards matching type, card code and card numbers together, all escaped.
        // If several cards share all three values, more than one row comes back.
        StringBuilder query = new StringBuilder();
        query.append("SELECT MEMBERSHIP_MEMO FROM TB_MEMBERSHIP_CONTENTS");
        query.append(DELIMETER + "WHERE\tMEMBERSHIP_TYPE_CODE = '" + escapeSql(type)
                + "'");
        query.append(DELIMETER + "AND\tMEMBERSHIP_CARD_CODE = '" + escapeSql(cardCode)
                + "'");
        query.append(DELIMETER + "AND\tMEMBERSHIP_CARD_NUMBERS = '"
                + escapeSql(cardNumbers) + "'");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER,
                "=========== selectMemo ===========");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER, query.toString()
                + "\n==================================");

        return query.toString();
    }

    /**
     * 멤버십 정렬
     * 
     * @param idx
     * @param orderby
     * @return SQL 쿼리
     */
    public static String updateMembershipOrderbyPrevQuery(int idx, int orderby) {
        // The subquery finds the largest MEMBERSHIP_ORDERBY below orderby, and every row holding
        // that value is set to orderby. If no value is smaller, the subquery yields NULL; since =
        // NULL matches no row, nothing changes.
        Log.v("dddd", "" + orderby);

        StringBuilder query = new StringBuilder();
        query.append("UPDATE TB_MEMBERSHIP_CONTENTS");
        query.append(NEW_LINE);
        query.append("SET\tMEMBERSHIP_ORDERBY = " + (orderby));
        query.append(NEW_LINE);
        query.append("WHERE\tmembership_orderby = (select max( membership_orderby) from TB_MEMBERSHIP_CONTENTS where membership_orderby < "
                + orderby + " );");

        return query.toString();
    }

    /**
     * 멤버십 정렬
     * 
     * @param idx
     * @param orderby
     * @return SQL 쿼리
     */
    public static String updateMembershipOrderbyNextQuery(int idx, int orderby) {

        // Sets the card with _id idx to orderby + 1. Paired with updateMembershipOrderbyUpQuery,
        // this moves a card one place later.
        StringBuilder query = new StringBuilder();
        query.append(" UPDATE TB_MEMBERSHIP_CONTENTS");
        query.append(NEW_LINE);
        query.append("SET\tmembership_orderby = " + (orderby + 1));
        query.append(NEW_LINE);
        query.append("WHERE\t_id = " + idx + " ;");

        return query.toString();
    }

    /**
     * 멤버십 정렬
     * 
     * @param idx
     * @param orderby
     * @return SQL 쿼리
     */
    public static String updateMembershipOrderbyUpQuery(int idx, int orderby) {

        // Mirror of updateMembershipOrderbyPrevQuery: the rows holding the smallest order above
        // orderby take orderby. Run it before updateMembershipOrderbyNextQuery. With B at 4 and C
        // at 5, Up(4) sets C to 4 and Next then sets B to 5. In the other order, B becomes 5 first
        // and Up(4) moves both B and C to 4.
        StringBuilder query = new StringBuilder();
        query.append("UPDATE TB_MEMBERSHIP_CONTENTS");
        query.append(NEW_LINE);
        query.append("SET\tMEMBERSHIP_ORDERBY = " + orderby);
        query.append(NEW_LINE);
        query.append("WHERE\tmembership_orderby = (select min( membership_orderby) from TB_MEMBERSHIP_CONTENTS where membership_orderby > "
                + orderby + " );");

        return query.toString();
    }

    /**
     * 멤버십 정렬
     * 
     * @param idx
     * @param orderby
     * @return SQL 쿼리
     */
    public static String updateMembershipOrderbyDownQuery(int idx, int orderby) {
        // Paired with updateMembershipOrderbyPrevQuery, this moves a card one place earlier, and
        // the neighbour update must run first. With A at 3 and B at 4, Prev(4) sets A to 4 and
        // then Down sets B to 3, swapping them. Run the other way, B becomes 3 first, Prev(4)
        // finds 3 as the largest smaller order, and A and B both end at 4.
        Log.v("dddd", "" + orderby);

        StringBuilder query = new StringBuilder();
        query.append(" UPDATE TB_MEMBERSHIP_CONTENTS");
        query.append(NEW_LINE);
        query.append("SET\tmembership_orderby  = " + (orderby - 1));
        query.append(NEW_LINE);
        query.append("WHERE\t_id = " + idx + " ;");

        return query.toString();
    }

    /**
     * 멤버십 카드정보 변경
     * 
     * @param id
     * @param type
     * @param cardName
     * @param cardNumbers
     * @param userName
     * @param memo
     * @param cardImg
     * @param useDate
     * @param b2bServiceNo
     * @return SQL 쿼리
     */
    public static String updateMembershipContentsQuery(String id, String type,
            String cardName, String cardNumbers, String userName,
            String memo, String cardImg, String useDate, String b2bServiceNo) {

        // Rewrites every editable field of the card whose _id is id. All text values are escaped
        // except useDate.
        StringBuilder query = new StringBuilder();
        query.append(" UPDATE TB_MEMBERSHIP_CONTENTS");
        query.append(NEW_LINE);
        query.append("SET MEMBERSHIP_TYPE_CODE= '" + escapeSql(type) + "' , ");
        query.append("MEMBERSHIP_CARD_NAME= '" + escapeSql(cardName) + "' , ");
        query.append("MEMBERSHIP_CARD_NUMBERS= '" + escapeSql(cardNumbers) + "' , ");
        query.append("MEMBERSHIP_USER_NAME= '" + escapeSql(userName) + "' , ");
        query.append("MEMBERSHIP_MEMO= '" + escapeSql(memo) + "' , ");
        query.append("MEMBERSHIP_CARD_IMG= '" + escapeSql(cardImg) + "' , ");
        // useDate is inserted with neither quotes nor escaping, so it must already be a complete
        // SQL value: either a quoted literal or an expression such as the STRFTIME call the other
        // builders recognise.
        query.append("MEMBERSHIP_USE_DATE=  " + useDate + " , ");
        // b2bServiceNo is escaped but not passed through defaultIfEmpty, so an empty value is
        // stored as '' rather than NOT.
        query.append("MEMBERSHIP_B2B_SERVICE_NO= '" + escapeSql(b2bServiceNo) + "' ");
        query.append(NEW_LINE);
        query.append("WHERE\t_id= '" + escapeSql(id) + "' ;");
        return query.toString();
    }

    /**
     * 멤버십 카드 삭제
     * 
     * @param id
     */
    public static String deleteMembershipByIdQuery(int id) {
        // The int id is compared as a quoted literal against _id. Every row with that _id is
        // removed.
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM \tTB_MEMBERSHIP_CONTENTS");
        query.append(NEW_LINE);
        query.append("WHERE\t_id = '" + id + "'");
        return query.toString();
    }

    /**
     * 멤버십 카드 삭제
     * 
     * @param num
     */
    public static String deleteMembershipByServiceNoQuery(int num) {
        // Removes every card linked to this service number, which may be several rows; the int is
        // compared as quoted text.
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM \tTB_MEMBERSHIP_CONTENTS");
        query.append(NEW_LINE);
        query.append("WHERE\tMEMBERSHIP_B2B_SERVICE_NO = '" + num + "'");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER,
                "=========== deleteContents ===========");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER, query.toString()
                + "\n==================================");
        return query.toString();
    }

    /**
     * TB_MEMBERSHIP_CONTENTS의 멤버십 B2B SERVICE NO 사용여부 확인
     * 
     * @param num
     * @return SQL 쿼리
     */
    public static String isB2bMembershipSuccessQuery(String num) {
        // Returns all columns of the cards that carry this service number. Any returned row shows
        // the number is already used in TB_MEMBERSHIP_CONTENTS; an empty result shows it is not.
        StringBuilder query = new StringBuilder();
        query.append("SELECT *");
        query.append(NEW_LINE);
        query.append("FROM\tTB_MEMBERSHIP_CONTENTS");
        query.append(NEW_LINE);
        query.append("WHERE\tMEMBERSHIP_B2B_SERVICE_NO = '" + num + "'");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER,
                "=========== isB2BMembershipSuccess ===========");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER, query.toString()
                + "\n==================================");
        return query.toString();
    }

    /**
     * 카드 이미지가 없는 멤버십에 기본 카드 이미지 경로 설정
     * 
     * @return SQL 쿼리
     */
    public static String updateMembershipCardImageQuery() {
        // Fills in only cards whose image is NULL. Each gets a path built with SQLite's ||
        // operator from its own type and card code, so type T with code C gets a file named
        // card_T_C.png in the card_image_all directory. If either code is NULL, the whole
        // concatenation is NULL and the image stays NULL.
        StringBuilder query = new StringBuilder();
        query.append("UPDATE TB_MEMBERSHIP_CONTENTS");
        query.append(NEW_LINE);
        query.append("SET\tMEMBERSHIP_CARD_IMG = '/data/data/com.wellevel.mpost/files/membership/card_image_all/card_' || membership_type_code || '_'  ||  membership_card_code || '.png' ");
        query.append(NEW_LINE);
        query.append("WHERE\tMEMBERSHIP_CARD_IMG is null ");
        return query.toString();
    }

    /**
     * 주 카테고리의 서비스 사용 설정(SERVICE_FLAG = 'Y')
     * 
     * @param serviceSeqno
     *            : 주 카테고리 코드
     * @return 설정할 쿼리문
     */
    public static String enablePhoneServiceQuery(final String serviceSeqno) {
        // serviceSeqno is compared with PHONE_MAIN_CATEGORY_CODE, and only that category's S00 row
        // is set to Y; its other sub-category rows keep their flag.
        String query = "";
        query += NEW_LINE + "UPDATE TB_PHONE_CODE";
        query += NEW_LINE + "   SET SERVICE_FLAG = 'Y'";
        query += NEW_LINE + " WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + serviceSeqno + "' ";
        query += NEW_LINE + "   AND PHONE_SUB_CATEGORY_CODE = 'S00'";

        return query;
    }

    /**
     * Reads the path and stored size of one message by CONTENTS_SEQNO, and passes the statement to
     * the debug logger before returning it.
     */
    public static String getContentsSize(int contentsSeqno) {
        StringBuilder query = new StringBuilder();

        query.append("SELECT ");
        query.append(DELIMETER + "\tCONTENTS_SEQNO, ");
        query.append(DELIMETER + "\tCONTENTS_FILE_PATH, ");
        query.append(DELIMETER + "\tCONTENTS_SIZE");
        query.append(DELIMETER + "FROM\tTB_CONTENTS");
        query.append(DELIMETER + "WHERE\tCONTENTS_SEQNO = '" + contentsSeqno
                + "'");

        Logger.logErrorIfDebug(TAG_SQL_MANAGER,
                "=========== getContentsSize ===========");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER, query.toString()
                + "\n==================================");

        return query.toString();
    }

    /**
     * Overwrites CONTENTS_PAY_RESULT for every row with this CONTENTS_SEQNO; payResult is written
     * inside quotes as given.
     */
    public static String updateContentsPayResultQuery(String contentsSeqno,
            String payResult) {
        StringBuilder query = new StringBuilder();
        query.append("UPDATE TB_CONTENTS SET ");
        query.append("CONTENTS_PAY_RESULT = '" + payResult + "' ");
        query.append("WHERE CONTENTS_SEQNO = '" + contentsSeqno + "' ");
        return query.toString();
    }

    /**
     * Fetches the payment info, payment result, amount and member name of one message, in that
     * column order.
     */
    public static String getContentsPayInfoQuery(String contentsSeqno) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT CONTENTS_PAY_INFO , CONTENTS_PAY_RESULT , BILL_RECEIPT_AMOUNT , MEMBER_NAME FROM TB_CONTENTS ");
        query.append("WHERE CONTENTS_SEQNO = '" + contentsSeqno + "'");
        return query.toString();
    }

    /**
     * Fetches member name, return limit date and view date of one message, in that column order.
     */
    public static String getContentsReturnInfoQuery(String contentsSeqno) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT MEMBER_NAME , RETURN_LIMIT_DATE , CONTENTS_VIEW_DATE FROM TB_CONTENTS ");
        query.append("WHERE CONTENTS_SEQNO = '" + contentsSeqno + "'");
        return query.toString();
    }

    /**
     * Reads the clientGroupMessageYn value of the brand with this clientComSeqno; an unknown
     * number yields no rows.
     */
    public static String getBrandGroupMessageYn(String n) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT clientGroupMessageYn FROM TB_BRAND ");
        query.append("WHERE clientComSeqno= '" + n + "'");
        return query.toString();
    }

    /**
     * Reads the clientGroupUrl value of one brand, matched the same way as getBrandGroupMessageYn.
     */
    public static String getBrandGroupUrl(String n) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT clientGroupUrl FROM TB_BRAND ");
        query.append("WHERE clientComSeqno= '" + n + "'");
        return query.toString();
    }

    /**
     * Returns the userNo only when this exact pair of brand and user number is already stored, so
     * an empty result means the pair is new.
     */
    public static String selectGasUser(String cscn, String un) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT userNo FROM TB_GAS ");
        query.append("WHERE clientComSeqno= '" + cscn + "' ");
        query.append("AND userNo= '" + un + "'");
        query.append(";");
        return query.toString();
    }

    /**
     * Lists all user numbers stored for one brand, highest _id first.
     */
    public static String getGasUserList(String n) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT userNo FROM TB_GAS ");
        query.append("WHERE clientComSeqno= '" + n + "' ");
        query.append("ORDER BY  _id desc");

        return query.toString();
    }

    /**
     * Stores the brand and user number, plus their plain concatenation as clientUserNo with no
     * separator: brand A and user 12 give A12.
     */
    public static String insertGas(String n, String un) {
        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO TB_GAS ");
        query.append("(");
        query.append("clientComSeqno, userNo, clientUserNo");
        query.append(")");
        query.append("VALUES (");
        query.append("'" + n + "', ");
        query.append("'" + un + "', ");
        query.append("'" + n + un + "'");
        query.append(")");

        return query.toString();
    }

    /**
     * Removes the stored pair; a pair that is not present deletes nothing.
     */
    public static String deleteGas(String n, String un) {
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM TB_GAS ");
        query.append("WHERE clientComSeqno = '" + n + "' ");
        query.append("AND userNo = '" + un + "'");
        query.append(";");

        return query.toString();
    }

    /**
     * Sets alramPeriod of one brand to t, written inside quotes as given. The tab after SET and
     * the newline before WHERE are the only separators.
     */
    public static String updateBrandAlarmPeriod(String n, String t) {

        StringBuilder query = new StringBuilder();
        query.append("UPDATE TB_BRAND SET");
        query.append("\talramPeriod = '" + t + "' ");
        query.append("\n WHERE\tclientComSeqno = '" + n + "'");

        return query.toString();
    }

    /**
     * Reads the clientComImageA0 value of one brand.
     */
    public static String selectBrandImage(String n) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT clientComImageA0 FROM TB_BRAND ");
        query.append("WHERE clientComSeqno = '" + n + "'");
        return query.toString();
    }

    /**
     * Lists every brand with its alarm settings and category codes, with no filter and no
     * ordering.
     */
    public static String getBrandSelect() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT clientComSeqno,clientComName,cashLimit,alramPeriod,alarmSet, mainCategoryCodes FROM TB_BRAND");

        return query.toString();
    }

    /**
     * 브랜드 목록과 안드로이드용 이미지 조회
     * 
     * @return SQL 쿼리
     */
    public static String getBrandListQuery() {
        // Renames the brand columns to the BRAND_ aliases, so readers of the result must look up
        // the alias names, not the TB_BRAND column names.
        StringBuilder query = new StringBuilder();
        query.append(NEW_LINE + " SELECT clientComSeqno AS BRAND_SEQNO ");
        query.append(NEW_LINE + " , clientComName AS BRAND_NAME ");
        query.append(NEW_LINE + " , clientComImageA0 AS BRAND_IMAGE_ANDROID_ICON ");
        query.append(NEW_LINE + " , clientComImageA1 AS BRAND_IMAGE_ANDROID_NORMAL ");
        query.append(NEW_LINE + " , clientComImageA2 AS BRAND_IMAGE_ANDROID_SELECT ");
        query.append(NEW_LINE + " , clientComImageA3 AS BRAND_IMAGE_ANDROID_LOGO ");
        query.append(NEW_LINE + "   FROM TB_BRAND");
        query.append(";");
        return query.toString();
    }

    /**
     * SERVICE_SEQNO에 따라 비어 있는 CLIENT_COM_SEQNO 채우기
     * 
     * @return SQL쿼리
     */
    public static String updateClientComSeqnoQuery() {
        // Back-fills CLIENT_COM_SEQNO from a fixed SERVICE_SEQNO lookup, only in rows where it is
        // NULL or empty.
        StringBuilder query = new StringBuilder();

        query.append("UPDATE TB_CONTENTS SET ");
        // A SERVICE_SEQNO outside the listed values falls to ELSE and gets ''. Such a row still
        // counts as empty and is picked up again on the next run. Adding a mapping means adding
        // one more WHEN clause.
        query.append("CLIENT_COM_SEQNO=( CASE SERVICE_SEQNO WHEN '1000000293' THEN '1000000144' WHEN '1000000256' THEN '1000000105' WHEN '1000000258' THEN '1000000105' WHEN '1000000260' THEN '1000000105' WHEN '1000000367' THEN '1000000204' WHEN '1000000467' THEN '1000000204' WHEN '1000000547' THEN '1000000225' WHEN '1000000612' THEN '1000000225' WHEN '1000000170' THEN '1000000061' WHEN '1000000171' THEN '1000000061' WHEN '1000000172' THEN '1000000061' WHEN '1000000173' THEN '1000000061' WHEN '1000000174' THEN '1000000061' WHEN '1000000175' THEN '1000000061' WHEN '1000000176' THEN '1000000061' WHEN '1000000177' THEN '1000000061' WHEN '1000000178' THEN '1000000061' WHEN '1000000179' THEN '1000000061' WHEN '1000000235' THEN '1000000061' WHEN '1000000651' THEN '1000000346' WHEN '1000000671' THEN '1000000346' ELSE ''   END ) ");
        // IS '' behaves like = '' for non-NULL values, and the separate IS NULL test covers NULL.
        query.append("WHERE (CLIENT_COM_SEQNO is NULL or CLIENT_COM_SEQNO is '')");

        return query.toString();
    }

    /**
     * Deletes duplicate messages that share a CONTENTS_SEQNO, keeping, for each such number, the
     * row with the greatest CONTENTS_FILE_PATH in text order.
     */
    public static String deleteDuplicateContentsQuery() {
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM TB_CONTENTS");
        // Rows are deleted by path, not by key, so any other row that happens to share a chosen
        // path is deleted too.
        query.append(DELIMETER + "WHERE CONTENTS_FILE_PATH IN");
        query.append(DELIMETER + "(");
        // The inner query keeps only numbers seen more than once and records their largest path.
        // Joining back to TB_CONTENTS then picks every row of that number with a smaller path.
        // With seqno 5 stored under paths a/1 and a/2, the a/1 row is chosen.
        query.append(DELIMETER + "\tSELECT "
                + NEW_LINE + "\t\tCONTENTS_FILE_PATH"
                + NEW_LINE + "\tFROM "
                + NEW_LINE + "\t("
                + NEW_LINE + "\t\tSELECT "
                + NEW_LINE + "\t\t\tCONTENTS_SEQNO SEQNO,"
                + NEW_LINE + "\t\t\tMAX(CONTENTS_FILE_PATH) PATH"
                + NEW_LINE + "\t\tFROM TB_CONTENTS"
                + NEW_LINE + "\t\tGROUP BY CONTENTS_SEQNO" + DELIMETER
                + "\t\tHAVING COUNT(*) > 1" + NEW_LINE
                + "\t) a,");
        query.append(DELIMETER + "\tTB_CONTENTS b");
        query.append(DELIMETER + "\tWHERE a.SEQNO = b.CONTENTS_SEQNO");
        query.append(DELIMETER + "\tAND   a.PATH > b.CONTENTS_FILE_PATH");
        query.append(DELIMETER + ")");

        return query.toString();
    }

    /**
     * Lists the paths of older copies among messages grouped by member name and bill date,
     * restricted to one client company.
     */
    public static String getDuplicateFileByClientQuery(String clientNo) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(NEW_LINE + "\tCONTENTS_FILE_PATH");
        query.append(NEW_LINE + "FROM");
        query.append(NEW_LINE + "(");
        query.append(NEW_LINE + "\tSELECT");
        // CLIENT_COM_SEQNO is a bare column beside MAX, so SQLite takes it from the row holding
        // the largest path. A group is kept only when that row's client number equals clientNo,
        // which is written unquoted and so compared as a number.
        query.append(NEW_LINE + "\t\tCLIENT_COM_SEQNO SEQNO,");
        query.append(NEW_LINE + "\t\tBILL_RECEIPT_DATE BILLDATE,");
        query.append(NEW_LINE + "\t\tMAX(CONTENTS_FILE_PATH) PATH,");
        query.append(NEW_LINE + "\t\tMEMBER_NAME NAME");
        query.append(NEW_LINE + "\tFROM TB_CONTENTS");
        query.append(NEW_LINE + "\tGROUP BY MEMBER_NAME,");
        query.append(NEW_LINE + "\t\tBILL_RECEIPT_DATE");
        query.append(NEW_LINE + ") a,");
        query.append(NEW_LINE + "TB_CONTENTS b");
        query.append(NEW_LINE
                + "WHERE a.BILLDATE = b.BILL_RECEIPT_DATE");
        query.append(NEW_LINE + "AND a.SEQNO = " + clientNo);
        query.append(NEW_LINE + "AND a.NAME = b.MEMBER_NAME");
        // Rows with a NULL member name or bill date form a group but never satisfy these =
        // conditions, so they are never listed. The result is the same set of paths that
        // deleteDuplicateByGroupQuery deletes, because a single-row group has no smaller path.
        query.append(NEW_LINE + "AND a.PATH > b.CONTENTS_FILE_PATH");

        return query.toString();
    }

    /**
     * Deletion counterpart of getDuplicateFileByClientQuery. For each member name and bill date
     * with more than one row whose largest-path row belongs to clientNo, every row of that group
     * with a smaller path is deleted, matched by path.
     */
    public static String deleteDuplicateByGroupQuery(String clientNo) {
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM TB_CONTENTS");
        query.append(DELIMETER + "WHERE CONTENTS_FILE_PATH IN");
        query.append(DELIMETER + "(");
        query.append(DELIMETER + "\tSELECT "
                + NEW_LINE
                + "\t\tCONTENTS_FILE_PATH"
                + NEW_LINE
                + "\tFROM "
                + NEW_LINE
                + "\t("
                + NEW_LINE
                + "\t\tSELECT "
                + NEW_LINE
                + "\t\t\tCLIENT_COM_SEQNO SEQNO,"
                + NEW_LINE
                + "\t\t\tBILL_RECEIPT_DATE BILLDATE,"
                + NEW_LINE
                + "\t\t\tMEMBER_NAME NAME,"
                + NEW_LINE
                + "\t\t\tMAX(CONTENTS_FILE_PATH) PATH"
                + NEW_LINE
                + "\t\tFROM TB_CONTENTS"
                + NEW_LINE
                + "\tGROUP BY MEMBER_NAME,"
                + NEW_LINE
                + "\t\tBILL_RECEIPT_DATE"
                + DELIMETER
                + "\t\tHAVING COUNT(*) > 1"
                + NEW_LINE + "\t) a,");
        query.append(DELIMETER + "\tTB_CONTENTS b");
        query.append(DELIMETER + "\tWHERE a.BILLDATE = b.BILL_RECEIPT_DATE");
        query.append(DELIMETER + "\tAND a.SEQNO = " + clientNo);
        query.append(DELIMETER + "\tAND a.NAME = b.MEMBER_NAME");
        query.append(DELIMETER + "\tAND   a.PATH > b.CONTENTS_FILE_PATH");
        query.append(DELIMETER + ")");

        return query.toString();
    }

    /**
     * Selecting counterpart of deleteDuplicateContentsQuery. Even without HAVING it yields the
     * same paths, because a CONTENTS_SEQNO with only one row has no smaller path to match. Running
     * it first lists the files the delete will drop.
     */
    public static String getDuplicateFilePathQuery() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(NEW_LINE + "\tCONTENTS_FILE_PATH");
        query.append(NEW_LINE + "FROM");
        query.append(NEW_LINE + "(");
        query.append(NEW_LINE + "\tSELECT");
        query.append(NEW_LINE + "\t\tCONTENTS_SEQNO SEQNO,");
        query.append(NEW_LINE + "\t\tMAX(CONTENTS_FILE_PATH) PATH");
        query.append(NEW_LINE + "\tFROM TB_CONTENTS");
        query.append(NEW_LINE + "\tGROUP BY CONTENTS_SEQNO");
        query.append(NEW_LINE + ") a,");
        query.append(NEW_LINE + "TB_CONTENTS b");
        query.append(NEW_LINE
                + "WHERE a.SEQNO = b.CONTENTS_SEQNO");
        query.append(NEW_LINE
                + "AND a.PATH > b.CONTENTS_FILE_PATH");

        return query.toString();
    }

    /**
     * Lists older duplicate bills: rows that share client number, bill date and client company
     * number, where the same group holds a higher CONTENTS_SEQNO. Only one fixed company number is
     * considered. A group with seqnos 8, 9 and 11 lists the paths of 8 and 9.
     */
    public static String getDuplicateBillPathQuery() {
        StringBuilder query = new StringBuilder();
        // The bill date is compared with IS, so two NULL bill dates count as equal. CLIENT_NO uses
        // = together with the NOT NULL and != '0' tests, so rows with a NULL or '0' client number
        // are never listed.
        query.append("SELECT " + NEW_LINE + "\tCONTENTS_FILE_PATH"
                + NEW_LINE + "  FROM" + NEW_LINE + "("
                + NEW_LINE + "\tSELECT" + NEW_LINE
                + "\t\tMAX(CONTENTS_SEQNO) MAX_SEQNO," + NEW_LINE
                + "\t\tCLIENT_NO, BILL_RECEIPT_DATE, CLIENT_COM_SEQNO" + NEW_LINE
                + "\tFROM TB_CONTENTS" + NEW_LINE + "\tGROUP BY CLIENT_NO,"
                + NEW_LINE + "BILL_RECEIPT_DATE," + NEW_LINE
                + "CLIENT_COM_SEQNO" + DELIMETER
                + "\t\tHAVING COUNT(*) > 1" + NEW_LINE + ") a,"
                + NEW_LINE + "TB_CONTENTS b" + NEW_LINE
                + "   WHERE a.MAX_SEQNO > b.CONTENTS_SEQNO" + NEW_LINE
                + "   AND a.CLIENT_NO = b.CLIENT_NO" + NEW_LINE
                + "   AND a.BILL_RECEIPT_DATE IS b.BILL_RECEIPT_DATE" + NEW_LINE
                + "   AND a.CLIENT_COM_SEQNO = b.CLIENT_COM_SEQNO" + NEW_LINE
                + "   AND b.CLIENT_COM_SEQNO ='1000000105'" + NEW_LINE
                + "   AND b.CLIENT_NO !='0'" + NEW_LINE
                + "   AND b.CLIENT_NO IS NOT NULL");

        return query.toString();
    }

    /**
     * Deletes the rows whose paths getDuplicateBillPathQuery lists, plus any other row sharing
     * those paths. The copy with the highest CONTENTS_SEQNO in each group survives.
     */
    public static String deleteDuplicateBillQuery() {
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM TB_CONTENTS");
        query.append(DELIMETER + "WHERE CONTENTS_FILE_PATH IN");
        query.append(DELIMETER + "(");
        query.append(DELIMETER + "\tSELECT "
                + NEW_LINE
                + "\t\tCONTENTS_FILE_PATH"
                + NEW_LINE
                + "\tFROM "
                + NEW_LINE
                + "\t("
                + NEW_LINE
                + "\t\tSELECT "
                + NEW_LINE
                + "\t\tMAX(CONTENTS_SEQNO) MAX_SEQNO,"
                + NEW_LINE
                + "\t\tCLIENT_NO, BILL_RECEIPT_DATE, CLIENT_COM_SEQNO"
                + NEW_LINE
                + "\t\tFROM TB_CONTENTS"
                + NEW_LINE
                + "\tGROUP BY CLIENT_NO,"
                + NEW_LINE
                + "BILL_RECEIPT_DATE,"
                + NEW_LINE
                + "CLIENT_COM_SEQNO"
                + DELIMETER
                + "\t\tHAVING COUNT(*) > 1"
                + NEW_LINE
                + "\t) a,");
        query.append(DELIMETER + "\tTB_CONTENTS b" + NEW_LINE
                + "   WHERE a.MAX_SEQNO > b.CONTENTS_SEQNO" + NEW_LINE
                + "   AND a.CLIENT_NO = b.CLIENT_NO" + NEW_LINE
                + "   AND a.BILL_RECEIPT_DATE IS b.BILL_RECEIPT_DATE" + NEW_LINE
                + "   AND a.CLIENT_COM_SEQNO = b.CLIENT_COM_SEQNO" + NEW_LINE
                + "   AND b.CLIENT_COM_SEQNO ='1000000105'" + NEW_LINE
                + "   AND b.CLIENT_NO IS NOT NULL" + NEW_LINE
                + "   AND b.CLIENT_NO !='0'");
        query.append(DELIMETER + ")");

        return query.toString();
    }

    /**
     * Sets BADGE_YN to Y on every P01 message at once.
     */
    public static String setBadgeYnQuery() {
        StringBuffer query = new StringBuffer();
        query.append("UPDATE TB_CONTENTS ");
        query.append("SET BADGE_YN='Y' ");
        query.append("WHERE PHONE_MAIN_CATEGORY_CODE='P01' ");
        return query.toString();
    }

    /**
     * Sets the same flag for one message, and only if it is a P01 message; other categories are
     * left as they are.
     */
    public static String setBadgeYnBySeqnoQuery(final String contentsSeqno) {
        StringBuffer query = new StringBuffer();
        query.append("UPDATE TB_CONTENTS ");
        query.append("SET BADGE_YN='Y' ");
        query.append("WHERE PHONE_MAIN_CATEGORY_CODE='P01' ");
        query.append("AND CONTENTS_SEQNO='" + contentsSeqno + "' ");
        return query.toString();
    }

    /**
     * contents 테이블에 읽음여부(READ_FLAG)를 'N'으로 변경
     * 
     * @param contentsSeqno
     * @return SQL 쿼리
     */
    public static String setReadFlagBySeqnoQuery(final String contentsSeqno) {
        // Marks the message unread again, but only when it belongs to P01; a seqno from another
        // category changes nothing.
        StringBuffer query = new StringBuffer();
        query.append("UPDATE TB_CONTENTS ");
        query.append("SET READ_FLAG='N' ");
        query.append("WHERE PHONE_MAIN_CATEGORY_CODE='P01' ");
        query.append("AND CONTENTS_SEQNO='" + contentsSeqno + "' ");
        return query.toString();
    }

    /**
     * Counts all P01 messages, whatever their folder flag, as a single BILL_CNT row.
     */
    public static String getBillCountQuery() {
        StringBuffer query = new StringBuffer();
        query.append(NEW_LINE + " SELECT COUNT(1) AS BILL_CNT ");
        query.append(NEW_LINE + "   FROM TB_CONTENTS");
        query.append(DELIMETER
                + "  WHERE PHONE_MAIN_CATEGORY_CODE = 'P01'");
        query.append(";");
        return query.toString();
    }

    /**
     * Removes every row with this CONTENTS_SEQNO, so all duplicates of the same number go
     * together.
     */
    public static String deleteContentsBySeqnoQuery(final String contentsSeqno) {
        StringBuffer query = new StringBuffer();
        query.append("DELETE FROM TB_CONTENTS ");
        query.append("WHERE CONTENTS_SEQNO= '" + contentsSeqno + "' ");
        return query.toString();
    }

    /**
     * 카드번호, 회원 이름, 일련번호가 같은 멤버십 조회
     * 
     * @param cardNumbers
     *            가맹사 카드번호
     * @param userName
     *            회원 이름
     * @param b2bServiceNo
     *            일련번호
     * @return SQL 쿼리
     */
    public static String getMembershipReplaceFlagQuery(
            final String cardNumbers, final String userName,
            final String b2bServiceNo) {
        // Looks for an existing card with the same card numbers, user name and service number, all
        // escaped. Unlike updateMembershipCardQuery, b2bServiceNo is not mapped through
        // defaultIfEmpty, so an empty value is matched as the empty literal, not as NOT.
        StringBuilder query = new StringBuilder();
        query.append("SELECT * ");
        query.append(DELIMETER + "FROM TB_MEMBERSHIP_CONTENTS");
        query.append(DELIMETER + "WHERE MEMBERSHIP_CARD_NUMBERS"
                + " = '" + escapeSql(cardNumbers) + "'");
        query.append(DELIMETER + "AND MEMBERSHIP_USER_NAME" + "= '"
                + escapeSql(userName) + "'");
        query.append(DELIMETER + "AND MEMBERSHIP_B2B_SERVICE_NO"
                + "= '" + escapeSql(b2bServiceNo) + "'");

        Logger.logErrorIfDebug(TAG_SQL_MANAGER,
                "=========== membershipReplaceFlagQuery ===========");
        Logger.logErrorIfDebug(TAG_SQL_MANAGER, query.toString()
                + "\n==================================");
        return query.toString();
    }

    /**
     * 빈 문자열이면 "NOT"값을 반환 빈 문자열이 아니면 입력된 문자열 반환
     * 
     * @param str
     *            입력 문자열
     * @return 입력 문자열 또는 "NOT"
     */
    public static String defaultIfEmpty(String str) {
        // Both null and the empty string become NOT. A string of spaces passes these tests as
        // non-empty and is returned unchanged.
        if (str == null || "".equals(str) || str.length() == 0) {
            str = "NOT";
        }
        return str;
    }

    /**
     * SQL 문자열 리터럴 안에 넣을 값의 작은따옴표를 이중화
     * 
     * @param value
     *            입력 문자열
     * @return 작은따옴표가 이중화된 문자열
     */
    private static String escapeSql(String value) {
        // Returns null for null, so a caller that concatenates the result writes the text null
        // between its quotes.
        if (value == null) {
            return null;
        }
        // Doubles each single quote, which is how SQL puts one inside a quoted literal: it's
        // becomes it''s. Nothing else changes, so % and _ keep their LIKE meaning.
        return value.replace("'", "''");
    }

    /**
     * 월간 소비 패턴 분석 > 선택 월의 BANK_CODE_1 별 합계
     * 
     * @param mainCategoryCode
     *            주카테고리 코드
     * @param selectYear
     *            선택한 조회 년도
     * @param selectMonth
     *            선택한 조회 월
     * @return SQL 쿼리
     */
    public static String getMonthlyBankSummaryQuery(
            final String mainCategoryCode, final int selectYear,
            final int selectMonth) {
        // Produces a breakdown for one month: a total per BANK_CODE_1 value, repeated on every
        // message of that bank, so the caller gets both the total and the items in one result.
        StringBuilder query = new StringBuilder();

        String strMonth = "";

        // Pads single-digit months so that the key is the year digits plus two month digits: month
        // 3 becomes 03 and month 11 stays 11. This matches the six-character prefix taken from the
        // stored dates.
        if(selectMonth < 10) {
            strMonth = "0" + selectMonth;
        } else {
            strMonth = "" + selectMonth;
        }

        query.append("\n  SELECT ");
        query.append("\n     GROUP1.SUMMARY_DATE_MONTH   "
                + "\n   , GROUP1.BANK_CODE_1   " + "\n  \t"
                + ", GROUP1.SUMMARY_ALL_AMOUNT "
                + "\n   , CONTENTS.DISPLAY_CLIENT_NAME");
        query.append("\n  \t" + ", CONTENTS.PHONE_SUB_CATEGORY_CODE");
        query.append("\n   , CASE WHEN LENGTH(TRIM(CONTENTS.BILL_RECEIPT_DATE)) > 0 THEN CONTENTS.BILL_RECEIPT_DATE ELSE CONTENTS.SEND_DATE END"
                + " AS BILL_RECEIPT_DATE");
        query.append("\n  \t" + ", CONTENTS.AMOUNT_1_1 ");

        // GROUP1 collapses the month's rows by bank. A NULL BANK_CODE_1 is reported as NNN, so
        // those rows can still be joined by equality below, where NULL would never match.
        query.append("\n  FROM  (SELECT SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6)"
                + " AS SUMMARY_DATE_MONTH  "
                + "\n              , " + "(CASE WHEN  BANK_CODE_1"
                + " is NUll then 'NNN' else BANK_CODE_1"
                + " end) AS BANK_CODE_1  "
                + "\n              , "
                + "(CASE WHEN  AMOUNT_1 is NUll then SUM("
                + "BILL_RECEIPT_AMOUNT) else SUM(AMOUNT_1) end) AS "
                + "SUMMARY_ALL_AMOUNT");
        query.append("\n             FROM TB_CONTENTS");
        // Only the chosen main category, rows flagged N or L, and sub-categories other than S04
        // are counted. The same filters are repeated on the joined side, so both halves see the
        // same rows.
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04' ");
        query.append("\n              AND SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) = '"
                + selectYear + strMonth + "'");
        query.append("\n         GROUP BY SUMMARY_DATE_MONTH, BANK_CODE_1 ");
        query.append("\n        ) GROUP1");
        query.append("\n         LEFT OUTER JOIN  ");
        // The joined side computes BANK_CODE_1_1 with the same NNN substitution, and AMOUNT_1_1, a
        // per-row amount that uses BILL_RECEIPT_AMOUNT when no bank code is set.
        query.append("\n         ( SELECT * ,");
        query.append("\n        \t(CASE WHEN  BANK_CODE_1 is NUll then 'NNN' else BANK_CODE_1 end) AS BANK_CODE_1_1, ");
        query.append("\n \t\t \t(CASE WHEN  BANK_CODE_1 is NUll then BILL_RECEIPT_AMOUNT  else AMOUNT_1 end) AS AMOUNT_1_1 ");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04') CONTENTS");

        // Each summary row joins every message with the same month and bank, so a bank with three
        // messages appears three times, each copy carrying the same SUMMARY_ALL_AMOUNT.
        query.append("\n         ON GROUP1.SUMMARY_DATE_MONTH = SUBSTR(CASE WHEN LENGTH(TRIM(CONTENTS.BILL_RECEIPT_DATE)) > 0 THEN CONTENTS.BILL_RECEIPT_DATE ELSE CONTENTS.SEND_DATE END,1,6)");

        query.append("\n        AND GROUP1.BANK_CODE_1 = CONTENTS.BANK_CODE_1_1");
        // Largest bank totals come first, and the bank code breaks ties, so the order repeats from
        // run to run.
        query.append("\n order by GROUP1.SUMMARY_ALL_AMOUNT desc, GROUP1.BANK_CODE_1 ");

        return query.toString();
    }

    /**
     * 월간 소비 패턴 분석 > 선택 월의 BANK_CODE_2 별 합계
     * 
     * @param mainCategoryCode
     *            주카테고리 코드
     * @param selectYear
     *            선택한 조회 년도
     * @param selectMonth
     *            선택한 조회 월
     * @return SQL 쿼리
     */
    public static String getMonthlyBankSummaryTwoQuery(
            final String mainCategoryCode, final int selectYear,
            final int selectMonth) {
        // Same query as getMonthlyBankSummaryQuery, but over BANK_CODE_2 and AMOUNT_2; the joined
        // per-row columns are BANK_CODE_2_1 and AMOUNT_2_1.
        StringBuilder query = new StringBuilder();

        String strMonth = "";

        if(selectMonth < 10) {
            strMonth = "0" + selectMonth;
        } else {
            strMonth = "" + selectMonth;
        }

        query.append("\n  SELECT ");
        query.append("\n     GROUP1.SUMMARY_DATE_MONTH   "
                + "\n   , GROUP1.BANK_CODE_2   " + "\n  \t"
                + ", GROUP1.SUMMARY_ALL_AMOUNT "
                + "\n   , CONTENTS.DISPLAY_CLIENT_NAME");
        query.append("\n  \t" + ", CONTENTS.PHONE_SUB_CATEGORY_CODE");
        query.append("\n   , CASE WHEN LENGTH(TRIM(CONTENTS.BILL_RECEIPT_DATE)) > 0 THEN CONTENTS.BILL_RECEIPT_DATE ELSE CONTENTS.SEND_DATE END"
                + " AS BILL_RECEIPT_DATE");
        query.append("\n  \t" + ", CONTENTS.AMOUNT_2_1 ");

        query.append("\n  FROM  (SELECT SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6)"
                + " AS SUMMARY_DATE_MONTH  "
                + "\n              , " + "(CASE WHEN  BANK_CODE_2"
                + " is NUll then 'NNN' else BANK_CODE_2"
                + " end) AS BANK_CODE_2  "
                + "\n              , "
                + "(CASE WHEN  AMOUNT_2 is NUll then SUM("
                + "BILL_RECEIPT_AMOUNT) else SUM(AMOUNT_2) end) AS "
                + "SUMMARY_ALL_AMOUNT");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04' ");
        query.append("\n              AND SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) = '"
                + selectYear + strMonth + "'");
        query.append("\n         GROUP BY SUMMARY_DATE_MONTH, BANK_CODE_2 ");
        query.append("\n        ) GROUP1");
        query.append("\n         LEFT OUTER JOIN  ");
        query.append("\n         ( SELECT * ,");
        // Rows with no BANK_CODE_2 fall into the NNN group on both sides, so they still join their
        // summary row.
        query.append("\n        \t(CASE WHEN  BANK_CODE_2 is NUll then 'NNN' else BANK_CODE_2 end) AS BANK_CODE_2_1, ");
        query.append("\n \t\t \t(CASE WHEN  BANK_CODE_2 is NUll then BILL_RECEIPT_AMOUNT  else AMOUNT_2 end) AS AMOUNT_2_1 ");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04') CONTENTS");

        query.append("\n         ON GROUP1.SUMMARY_DATE_MONTH = SUBSTR(CASE WHEN LENGTH(TRIM(CONTENTS.BILL_RECEIPT_DATE)) > 0 THEN CONTENTS.BILL_RECEIPT_DATE ELSE CONTENTS.SEND_DATE END,1,6)");

        query.append("\n        AND GROUP1.BANK_CODE_2 = CONTENTS.BANK_CODE_2_1");
        query.append("\n order by GROUP1.SUMMARY_ALL_AMOUNT desc, GROUP1.BANK_CODE_2 ");

        return query.toString();
    }

    /**
     * Third variant of getMonthlyBankSummaryQuery, over BANK_CODE_3 and AMOUNT_3, with joined
     * columns BANK_CODE_3_1 and AMOUNT_3_1. The month padding and filters are the same.
     */
    public static String getMonthlyBankSummaryThreeQuery(
            final String mainCategoryCode, final int selectYear,
            final int selectMonth) {
        StringBuilder query = new StringBuilder();

        String strMonth = "";

        if(selectMonth < 10) {
            strMonth = "0" + selectMonth;
        } else {
            strMonth = "" + selectMonth;
        }

        query.append("\n  SELECT ");
        query.append("\n     GROUP1.SUMMARY_DATE_MONTH   "
                + "\n   , GROUP1.BANK_CODE_3   " + "\n  \t"
                + ", GROUP1.SUMMARY_ALL_AMOUNT "
                + "\n   , CONTENTS.DISPLAY_CLIENT_NAME");
        query.append("\n  \t" + ", CONTENTS.PHONE_SUB_CATEGORY_CODE");
        query.append("\n   , CASE WHEN LENGTH(TRIM(CONTENTS.BILL_RECEIPT_DATE)) > 0 THEN CONTENTS.BILL_RECEIPT_DATE ELSE CONTENTS.SEND_DATE END"
                + " AS BILL_RECEIPT_DATE");
        query.append("\n  \t" + ", CONTENTS.AMOUNT_3_1 ");

        query.append("\n  FROM  (SELECT SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6)"
                + " AS SUMMARY_DATE_MONTH  "
                + "\n              , " + "(CASE WHEN  BANK_CODE_3"
                + " is NUll then 'NNN' else BANK_CODE_3"
                + " end) AS BANK_CODE_3  "
                + "\n              , "
                + "(CASE WHEN  AMOUNT_3 is NUll then SUM("
                + "BILL_RECEIPT_AMOUNT) else SUM(AMOUNT_3) end) AS "
                + "SUMMARY_ALL_AMOUNT");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04' ");
        query.append("\n              AND SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) = '"
                + selectYear + strMonth + "'");
        query.append("\n         GROUP BY SUMMARY_DATE_MONTH, BANK_CODE_3 ");
        query.append("\n        ) GROUP1");
        query.append("\n         LEFT OUTER JOIN  ");
        query.append("\n         ( SELECT * ,");
        query.append("\n        \t(CASE WHEN  BANK_CODE_3 is NUll then 'NNN' else BANK_CODE_3 end) AS BANK_CODE_3_1, ");
        query.append("\n \t\t \t(CASE WHEN  BANK_CODE_3 is NUll then BILL_RECEIPT_AMOUNT  else AMOUNT_3 end) AS AMOUNT_3_1 ");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04') CONTENTS");

        query.append("\n         ON GROUP1.SUMMARY_DATE_MONTH = SUBSTR(CASE WHEN LENGTH(TRIM(CONTENTS.BILL_RECEIPT_DATE)) > 0 THEN CONTENTS.BILL_RECEIPT_DATE ELSE CONTENTS.SEND_DATE END,1,6)");

        // The join needs both the month key and the NNN-normalised bank code to match, so a
        // message attaches only to the total it contributed to.
        query.append("\n        AND GROUP1.BANK_CODE_3 = CONTENTS.BANK_CODE_3_1");
        query.append("\n order by GROUP1.SUMMARY_ALL_AMOUNT desc, GROUP1.BANK_CODE_3 ");

        return query.toString();
    }

    /**
     * Fourth variant of getMonthlyBankSummaryQuery, over BANK_CODE_4 and AMOUNT_4, with joined
     * columns BANK_CODE_4_1 and AMOUNT_4_1.
     */
    public static String getMonthlyBankSummaryFourQuery(
            final String mainCategoryCode, final int selectYear,
            final int selectMonth) {
        StringBuilder query = new StringBuilder();

        String strMonth = "";

        if(selectMonth < 10) {
            strMonth = "0" + selectMonth;
        } else {
            strMonth = "" + selectMonth;
        }

        query.append("\n  SELECT ");
        query.append("\n     GROUP1.SUMMARY_DATE_MONTH   "
                + "\n   , GROUP1.BANK_CODE_4   " + "\n  \t"
                + ", GROUP1.SUMMARY_ALL_AMOUNT "
                + "\n   , CONTENTS.DISPLAY_CLIENT_NAME");
        query.append("\n  \t" + ", CONTENTS.PHONE_SUB_CATEGORY_CODE");
        query.append("\n   , CASE WHEN LENGTH(TRIM(CONTENTS.BILL_RECEIPT_DATE)) > 0 THEN CONTENTS.BILL_RECEIPT_DATE ELSE CONTENTS.SEND_DATE END"
                + " AS BILL_RECEIPT_DATE");
        query.append("\n  \t" + ", CONTENTS.AMOUNT_4_1 ");

        query.append("\n  FROM  (SELECT SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6)"
                + " AS SUMMARY_DATE_MONTH  "
                + "\n              , " + "(CASE WHEN  BANK_CODE_4"
                + " is NUll then 'NNN' else BANK_CODE_4"
                + " end) AS BANK_CODE_4  "
                + "\n              , "
                + "(CASE WHEN  AMOUNT_4 is NUll then SUM("
                + "BILL_RECEIPT_AMOUNT) else SUM(AMOUNT_4) end) AS "
                + "SUMMARY_ALL_AMOUNT");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04' ");
        query.append("\n              AND SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) = '"
                + selectYear + strMonth + "'");
        query.append("\n         GROUP BY SUMMARY_DATE_MONTH, BANK_CODE_4 ");
        query.append("\n        ) GROUP1");
        query.append("\n         LEFT OUTER JOIN  ");
        query.append("\n         ( SELECT * ,");
        query.append("\n        \t(CASE WHEN  BANK_CODE_4 is NUll then 'NNN' else BANK_CODE_4 end) AS BANK_CODE_4_1, ");
        query.append("\n \t\t \t(CASE WHEN  BANK_CODE_4 is NUll then BILL_RECEIPT_AMOUNT  else AMOUNT_4 end) AS AMOUNT_4_1 ");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04') CONTENTS");

        query.append("\n         ON GROUP1.SUMMARY_DATE_MONTH = SUBSTR(CASE WHEN LENGTH(TRIM(CONTENTS.BILL_RECEIPT_DATE)) > 0 THEN CONTENTS.BILL_RECEIPT_DATE ELSE CONTENTS.SEND_DATE END,1,6)");

        query.append("\n        AND GROUP1.BANK_CODE_4 = CONTENTS.BANK_CODE_4_1");
        query.append("\n order by GROUP1.SUMMARY_ALL_AMOUNT desc, GROUP1.BANK_CODE_4 ");

        return query.toString();
    }

    /**
     * Fifth variant of getMonthlyBankSummaryQuery, over BANK_CODE_5 and AMOUNT_5, with joined
     * columns BANK_CODE_5_1 and AMOUNT_5_1.
     */
    public static String getMonthlyBankSummaryFiveQuery(
            final String mainCategoryCode, final int selectYear,
            final int selectMonth) {
        StringBuilder query = new StringBuilder();

        String strMonth = "";

        if(selectMonth < 10) {
            strMonth = "0" + selectMonth;
        } else {
            strMonth = "" + selectMonth;
        }

        query.append("\n  SELECT ");
        query.append("\n     GROUP1.SUMMARY_DATE_MONTH   "
                + "\n   , GROUP1.BANK_CODE_5   " + "\n  \t"
                + ", GROUP1.SUMMARY_ALL_AMOUNT "
                + "\n   , CONTENTS.DISPLAY_CLIENT_NAME");
        query.append("\n  \t" + ", CONTENTS.PHONE_SUB_CATEGORY_CODE");
        query.append("\n   , CASE WHEN LENGTH(TRIM(CONTENTS.BILL_RECEIPT_DATE)) > 0 THEN CONTENTS.BILL_RECEIPT_DATE ELSE CONTENTS.SEND_DATE END"
                + " AS BILL_RECEIPT_DATE");
        query.append("\n  \t" + ", CONTENTS.AMOUNT_5_1 ");

        query.append("\n  FROM  (SELECT SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6)"
                + " AS SUMMARY_DATE_MONTH  "
                + "\n              , " + "(CASE WHEN  BANK_CODE_5"
                + " is NUll then 'NNN' else BANK_CODE_5"
                + " end) AS BANK_CODE_5  "
                + "\n              , "
                + "(CASE WHEN  AMOUNT_5 is NUll then SUM("
                + "BILL_RECEIPT_AMOUNT) else SUM(AMOUNT_5) end) AS "
                + "SUMMARY_ALL_AMOUNT");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04' ");
        query.append("\n              AND SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) = '"
                + selectYear + strMonth + "'");
        query.append("\n         GROUP BY SUMMARY_DATE_MONTH, BANK_CODE_5 ");
        query.append("\n        ) GROUP1");
        query.append("\n         LEFT OUTER JOIN  ");
        query.append("\n         ( SELECT * ,");
        query.append("\n        \t(CASE WHEN  BANK_CODE_5 is NUll then 'NNN' else BANK_CODE_5 end) AS BANK_CODE_5_1, ");
        query.append("\n \t\t \t(CASE WHEN  BANK_CODE_5 is NUll then BILL_RECEIPT_AMOUNT  else AMOUNT_5 end) AS AMOUNT_5_1 ");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04') CONTENTS");

        query.append("\n         ON GROUP1.SUMMARY_DATE_MONTH = SUBSTR(CASE WHEN LENGTH(TRIM(CONTENTS.BILL_RECEIPT_DATE)) > 0 THEN CONTENTS.BILL_RECEIPT_DATE ELSE CONTENTS.SEND_DATE END,1,6)");

        query.append("\n        AND GROUP1.BANK_CODE_5 = CONTENTS.BANK_CODE_5_1");
        query.append("\n order by GROUP1.SUMMARY_ALL_AMOUNT desc, GROUP1.BANK_CODE_5 ");

        return query.toString();
    }

    /**
     * Gives totals only: one row per BANK_CODE_1 value for the chosen month, without the
     * per-message join of getMonthlyBankSummaryQuery. A NULL bank code is reported as NNN.
     */
    public static String getMonthlyBankSummaryLowerOneQuery(
            final String mainCategoryCode, final int selectYear,
            final int selectMonth) {
        StringBuilder query = new StringBuilder();
        String strMonth = "";

        if(selectMonth < 10) {
            strMonth = "0" + selectMonth;
        } else {
            strMonth = "" + selectMonth;
        }
        query.append("\n   SELECT SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) AS SUMMARY_DATE_MONTH  "
                + "\n              , " + "(CASE WHEN  bank_code_1 is null then 'NNN' else bank_code_1 end) AS BANK_CODE_1, (CASE WHEN  AMOUNT_1 is NUll then SUM("
                + "BILL_RECEIPT_AMOUNT)"
                +"\n              else SUM("
                + "AMOUNT_1) end) AS SUMMARY_ALL_AMOUNT");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04' ");
        query.append("\n              AND SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) = '"
                + selectYear + strMonth + "'");
        // A month with no qualifying messages returns no rows at all, unlike the six-month
        // queries, which fill in empty months.
        query.append("\n         GROUP BY SUMMARY_DATE_MONTH, BANK_CODE_1  ");
        query.append("\n         order by SUMMARY_ALL_AMOUNT desc, BANK_CODE_1");

        return query.toString();
    }

    /**
     * Same totals-only query over BANK_CODE_2 and AMOUNT_2, with the same filters and ordering.
     */
    public static String getMonthlyBankSummaryLowerTwoQuery(
            final String mainCategoryCode, final int selectYear,
            final int selectMonth) {
        StringBuilder query = new StringBuilder();
        String strMonth = "";

        if(selectMonth < 10) {
            strMonth = "0" + selectMonth;
        } else {
            strMonth = "" + selectMonth;
        }
        query.append("\n   SELECT SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) AS SUMMARY_DATE_MONTH  "
                + "\n              , " + "(CASE WHEN  bank_code_2 is null then 'NNN' else bank_code_2 end) AS BANK_CODE_2, (CASE WHEN  AMOUNT_2 is NUll then SUM("
                + "BILL_RECEIPT_AMOUNT)"
                +"\n              else SUM("
                + "AMOUNT_2) end) AS SUMMARY_ALL_AMOUNT");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04' ");
        query.append("\n              AND SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) = '"
                + selectYear + strMonth + "'");
        query.append("\n         GROUP BY SUMMARY_DATE_MONTH, BANK_CODE_2  ");
        query.append("\n         order by SUMMARY_ALL_AMOUNT desc, BANK_CODE_2");

        return query.toString();
    }

    /**
     * Same totals-only query over BANK_CODE_3 and AMOUNT_3.
     */
    public static String getMonthlyBankSummaryLowerThreeQuery(
            final String mainCategoryCode, final int selectYear,
            final int selectMonth) {
        StringBuilder query = new StringBuilder();
        String strMonth = "";

        if(selectMonth < 10) {
            strMonth = "0" + selectMonth;
        } else {
            strMonth = "" + selectMonth;
        }
        query.append("\n   SELECT SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) AS SUMMARY_DATE_MONTH  "
                + "\n              , " + "(CASE WHEN  bank_code_3 is null then 'NNN' else bank_code_3 end) AS BANK_CODE_3, (CASE WHEN  AMOUNT_3 is NUll then SUM("
                + "BILL_RECEIPT_AMOUNT)"
                +"\n              else SUM("
                + "AMOUNT_3) end) AS SUMMARY_ALL_AMOUNT");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04' ");
        query.append("\n              AND SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) = '"
                + selectYear + strMonth + "'");
        query.append("\n         GROUP BY SUMMARY_DATE_MONTH, BANK_CODE_3  ");
        query.append("\n         order by SUMMARY_ALL_AMOUNT desc, BANK_CODE_3");

        return query.toString();
    }

    /**
     * Same totals-only query over BANK_CODE_4 and AMOUNT_4.
     */
    public static String getMonthlyBankSummaryLowerFourQuery(
            final String mainCategoryCode, final int selectYear,
            final int selectMonth) {
        StringBuilder query = new StringBuilder();
        String strMonth = "";

        if(selectMonth < 10) {
            strMonth = "0" + selectMonth;
        } else {
            strMonth = "" + selectMonth;
        }
        query.append("\n   SELECT SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) AS SUMMARY_DATE_MONTH  "
                + "\n              , " + "(CASE WHEN  bank_code_4 is null then 'NNN' else bank_code_4 end) AS BANK_CODE_4, (CASE WHEN  AMOUNT_4 is NUll then SUM("
                + "BILL_RECEIPT_AMOUNT)"
                +"\n              else SUM("
                + "AMOUNT_4) end) AS SUMMARY_ALL_AMOUNT");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04' ");
        query.append("\n              AND SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) = '"
                + selectYear + strMonth + "'");
        query.append("\n         GROUP BY SUMMARY_DATE_MONTH, BANK_CODE_4  ");
        query.append("\n         order by SUMMARY_ALL_AMOUNT desc, BANK_CODE_4");

        return query.toString();
    }

    /**
     * Same totals-only query over BANK_CODE_5 and AMOUNT_5.
     */
    public static String getMonthlyBankSummaryLowerFiveQuery(
            final String mainCategoryCode, final int selectYear,
            final int selectMonth) {
        StringBuilder query = new StringBuilder();
        String strMonth = "";

        if(selectMonth < 10) {
            strMonth = "0" + selectMonth;
        } else {
            strMonth = "" + selectMonth;
        }
        query.append("\n   SELECT SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) AS SUMMARY_DATE_MONTH  "
                + "\n              , " + "(CASE WHEN  bank_code_5 is null then 'NNN' else bank_code_5 end) AS BANK_CODE_5, (CASE WHEN  AMOUNT_5 is NUll then SUM("
                + "BILL_RECEIPT_AMOUNT)"
                +"\n              else SUM("
                + "AMOUNT_5) end) AS SUMMARY_ALL_AMOUNT");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04' ");
        query.append("\n              AND SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) = '"
                + selectYear + strMonth + "'");
        query.append("\n         GROUP BY SUMMARY_DATE_MONTH, BANK_CODE_5  ");
        query.append("\n         order by SUMMARY_ALL_AMOUNT desc, BANK_CODE_5");

        return query.toString();
    }

    /**
     * 월간 소비 패턴 분석 > 클라이언트별 6개월간 월별 합계 조회
     * 
     * @param mainCategoryCode
     *            주카테고리 코드
     * @param subCategoryCode
     *            서브 카테고리 코드
     * @param clientComSeqno
     *            브랜드 일련번호
     * @param selectYear
     *            선택한 조회 년도
     * @param selectMonth
     *            선택한 조회 월 (6개월 전까지 조회)
     * @return SQL 쿼리
     */
    public static String getMonthlyClientSummaryQuery(
            final String mainCategoryCode,
            final String subCategoryCode,
            final String clientComSeqno, final int selectYear,
            final int selectMonth) {
        // Returns six rows, one per month ending at the chosen month, each with the summed
        // BILL_RECEIPT_AMOUNT of one client's messages in that sub-category.
        StringBuilder query = new StringBuilder();

        String strMonth = "";
        if(selectMonth < 10) {
            strMonth = "0" + selectMonth;
        } else {
            strMonth = "" + selectMonth;
        }

        query.append("\n  SELECT ");
        query.append("\n   DATE.SUMMARY_DATE_MONTH,  ");
        query.append("\n  \tSUM(BILL_RECEIPT_AMOUNT)"+" as SUMMARY_ALL_AMOUNT ");
        // The DATE subquery builds the month keys with SQLite's date and STRFTIME. For selectMonth
        // 2 it yields months 02 and 01 of selectYear, then 12, 11, 10 and 09 of the year before.
        // date() accepts only a four-digit year, so a year outside 1000 to 9999 gives NULL keys
        // that match nothing.
        query.append("\n  FROM  (select STRFTIME('%Y%m',date('"+ selectYear + "-" + strMonth + "-01', '0 month')) as SUMMARY_DATE_MONTH ");
        query.append("\n         union all ");
        query.append("\n         select STRFTIME('%Y%m',date('"+ selectYear + "-" + strMonth + "-01', '-1 month')) ");
        query.append("\n         union all ");
        query.append("\n         select STRFTIME('%Y%m',date('"+ selectYear + "-" + strMonth + "-01', '-2 month')) ");
        query.append("\n         union all ");
        query.append("\n         select STRFTIME('%Y%m',date('"+ selectYear + "-" + strMonth + "-01', '-3 month')) ");
        query.append("\n         union all ");
        query.append("\n         select STRFTIME('%Y%m',date('"+ selectYear + "-" + strMonth + "-01', '-4 month')) ");
        query.append("\n         union all ");
        query.append("\n         select STRFTIME('%Y%m',date('"+ selectYear + "-" + strMonth + "-01', '-5 month'))) DATE ");
        // The LEFT OUTER JOIN keeps every generated month even when it has no messages. Such a
        // month reports SUMMARY_ALL_AMOUNT as NULL, since SUM over no values is NULL.
        query.append("\n         LEFT OUTER JOIN  ");
        query.append("\n         ( SELECT * ");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        // The sub-category is matched exactly here rather than by prefix. Passing S04 yields no
        // messages, because of the <> 'S04' filter below.
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE  = '"
                + subCategoryCode + "' ");
        // The client number is a prefix match, so an empty clientComSeqno covers every client with
        // a non-NULL number.
        query.append("\n              AND CLIENT_COM_SEQNO like '"
                + clientComSeqno + "%' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04') CONTENTS");

        query.append("\n         ON DATE.SUMMARY_DATE_MONTH = SUBSTR(CASE WHEN LENGTH(TRIM(CONTENTS.BILL_RECEIPT_DATE)) > 0 THEN CONTENTS.BILL_RECEIPT_DATE ELSE CONTENTS.SEND_DATE END,1,6)");
        // There is no ORDER BY, so readers should not depend on the months arriving in calendar
        // order.
        query.append("\n GROUP BY DATE.SUMMARY_DATE_MONTH");

        return query.toString();
    }

    /**
     * 월간 소비 패턴 분석 > 등록된 브랜드를 제외한 6개월간 월별 합계 조회
     * 
     * @param mainCategoryCode
     *            주카테고리 코드
     * @param subCategoryCode
     *            서브 카테고리 코드
     * @param clientComSeqno
     *            브랜드 일련번호 (사용하지 않음)
     * @param selectYear
     *            선택한 조회 년도
     * @param selectMonth
     *            선택한 조회 월 (6개월 전까지 조회)
     * @return SQL 쿼리
     */
    public static String getMonthlyClientSummaryExcludingBrandQuery(
            final String mainCategoryCode,
            final String subCategoryCode,
            final String clientComSeqno, final int selectYear,
            final int selectMonth) {
        // Same six-month series as getMonthlyClientSummaryQuery, but over messages from clients
        // absent from TB_BRAND; clientComSeqno is not read.
        StringBuilder query = new StringBuilder();

        String strMonth = "";
        if(selectMonth < 10) {
            strMonth = "0" + selectMonth;
        } else {
            strMonth = "" + selectMonth;
        }

        query.append("\n  SELECT ");
        query.append("\n   DATE.SUMMARY_DATE_MONTH,  ");
        query.append("\n  \tSUM(BILL_RECEIPT_AMOUNT)"+" as SUMMARY_ALL_AMOUNT ");
        query.append("\n  FROM  (select STRFTIME('%Y%m',date('"+ selectYear + "-" + strMonth + "-01', '0 month')) as SUMMARY_DATE_MONTH ");
        query.append("\n         union all ");
        query.append("\n         select STRFTIME('%Y%m',date('"+ selectYear + "-" + strMonth + "-01', '-1 month')) ");
        query.append("\n         union all ");
        query.append("\n         select STRFTIME('%Y%m',date('"+ selectYear + "-" + strMonth + "-01', '-2 month')) ");
        query.append("\n         union all ");
        query.append("\n         select STRFTIME('%Y%m',date('"+ selectYear + "-" + strMonth + "-01', '-3 month')) ");
        query.append("\n         union all ");
        query.append("\n         select STRFTIME('%Y%m',date('"+ selectYear + "-" + strMonth + "-01', '-4 month')) ");
        query.append("\n         union all ");
        query.append("\n         select STRFTIME('%Y%m',date('"+ selectYear + "-" + strMonth + "-01', '-5 month'))) DATE ");
        query.append("\n         LEFT OUTER JOIN  ");
        query.append("\n         ( SELECT * ");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE  = '"
                + subCategoryCode + "' ");
        // NOT IN also removes messages with a NULL CLIENT_COM_SEQNO, because the test is never
        // true for NULL.
        query.append("\n              AND CLIENT_COM_SEQNO NOT IN (SELECT clientComSeqno FROM TB_BRAND)");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04') CONTENTS");

        query.append("\n         ON DATE.SUMMARY_DATE_MONTH = SUBSTR(CASE WHEN LENGTH(TRIM(CONTENTS.BILL_RECEIPT_DATE)) > 0 THEN CONTENTS.BILL_RECEIPT_DATE ELSE CONTENTS.SEND_DATE END,1,6)");
        query.append("\n GROUP BY DATE.SUMMARY_DATE_MONTH");

        return query.toString();
    }

    /**
     * 월간 소비 패턴 분석 > 6개월간 서브 카테고리별 건수와 합계 조회
     *
     * @param mainCategoryCode
     *            주카테고리 코드
     * @param subCategoryCode
     *            서브 카테고리 코드
     * @param selectYear
     *            선택한 조회 년도
     * @param selectMonth
     *            선택한 조회 월 (6개월 전까지 조회)
     * @return SQL 쿼리
     */
    public static String getMonthlyCategorySummaryQuery(
            final String mainCategoryCode,
            final String subCategoryCode,
        final int selectYear,
            final int selectMonth) {
        // Returns one row per month for six months, with message counts and amounts split by
        // sub-category codes S01, S02 and S03.
        StringBuilder query = new StringBuilder();
        String strMonth = "";

        if(selectMonth < 10) {
            strMonth = "0" + selectMonth;
        } else {
            strMonth = "" + selectMonth;
        }
        query.append(NEW_LINE + "  SELECT ");
        // count of CONTENTS.BILL_RECEIPT_AMOUNT counts only non-NULL amounts, so an empty month
        // shows 0 and a message without an amount is not counted.
        query.append(NEW_LINE + "   DATE.SUMMARY_DATE_MONTH,   count(CONTENTS.BILL_RECEIPT_AMOUNT) as SUMMARY_MONTH_CNT, ");
        // Every SUM wraps a CASE with ELSE 0, so a month with no joined message gets 0 in each
        // column rather than NULL. The main-category test is true for every joined row, since the
        // joined side already filters on that code.
        query.append(NEW_LINE + "  \tSUM(CASE WHEN CONTENTS.PHONE_MAIN_CATEGORY_CODE = '" + mainCategoryCode +"' THEN CONTENTS.BILL_RECEIPT_AMOUNT ELSE 0 END) AS SUMMARY_ALL_AMOUNT, ");
        query.append(NEW_LINE + "  \tSUM(CASE WHEN CONTENTS.PHONE_SUB_CATEGORY_CODE = 'S01' THEN 1 ELSE 0 END) AS SUMMARY_CARD_CNT, ");
        query.append(NEW_LINE + "  \tSUM(CASE WHEN CONTENTS.PHONE_SUB_CATEGORY_CODE = 'S01' THEN CONTENTS.BILL_RECEIPT_AMOUNT ELSE 0 END) AS SUMMARY_CARD_AMOUNT, ");
        query.append(NEW_LINE + "  \tSUM(CASE WHEN CONTENTS.PHONE_SUB_CATEGORY_CODE = 'S02' THEN 1 ELSE 0 END) AS SUMMARY_LIFE_CNT, ");
        query.append(NEW_LINE + "  \tSUM(CASE WHEN CONTENTS.PHONE_SUB_CATEGORY_CODE = 'S02' THEN CONTENTS.BILL_RECEIPT_AMOUNT ELSE 0 END) AS SUMMARY_LIFE_AMOUNT, ");
        query.append(NEW_LINE + "  \tSUM(CASE WHEN CONTENTS.PHONE_SUB_CATEGORY_CODE = 'S03' THEN 1 ELSE 0 END) AS SUMMARY_COMMUNICATION_CNT, ");
        query.append(NEW_LINE + "  \tSUM(CASE WHEN CONTENTS.PHONE_SUB_CATEGORY_CODE = 'S03' THEN CONTENTS.BILL_RECEIPT_AMOUNT ELSE 0 END) AS SUMMARY_COMMUNICATION_AMOUNT ");
        // Generates the same six month keys as getMonthlyClientSummaryQuery, with the same
        // four-digit-year limit of date().
        query.append(NEW_LINE + "  FROM  (select STRFTIME('%Y%m',date('"+selectYear + "-" + strMonth + "-01', '0 month')) as SUMMARY_DATE_MONTH ");
        query.append(NEW_LINE + "         union all ");
        query.append(NEW_LINE + "         select STRFTIME('%Y%m',date('"+selectYear + "-" + strMonth + "-01', '-1 month')) ");
        query.append(NEW_LINE + "         union all ");
        query.append(NEW_LINE + "         select STRFTIME('%Y%m',date('"+selectYear + "-" + strMonth + "-01', '-2 month')) ");
        query.append(NEW_LINE + "         union all ");
        query.append(NEW_LINE + "         select STRFTIME('%Y%m',date('"+selectYear + "-" + strMonth + "-01', '-3 month')) ");
        query.append(NEW_LINE + "         union all ");
        query.append(NEW_LINE + "         select STRFTIME('%Y%m',date('"+selectYear + "-" + strMonth + "-01', '-4 month')) ");
        query.append(NEW_LINE + "         union all ");
        query.append(NEW_LINE + "         select STRFTIME('%Y%m',date('"+selectYear + "-" + strMonth + "-01', '-5 month'))) DATE ");
        query.append(NEW_LINE + "         LEFT OUTER JOIN  ");
        query.append(NEW_LINE + "         ( SELECT * ");
        query.append(NEW_LINE + "             FROM TB_CONTENTS");
        query.append(NEW_LINE + "            WHERE PHONE_MAIN_CATEGORY_CODE = '" + mainCategoryCode + "' ");
        // The sub-category is a prefix match here, so an empty code covers every sub-category of
        // the main one except S04, which the next filter removes.
        query.append(NEW_LINE + "              AND PHONE_SUB_CATEGORY_CODE like '" + subCategoryCode + "%' ");
        query.append(NEW_LINE + "              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append(NEW_LINE + "              AND PHONE_SUB_CATEGORY_CODE <> 'S04') CONTENTS");
        query.append(NEW_LINE + "         ON DATE.SUMMARY_DATE_MONTH = SUBSTR(CASE WHEN LENGTH(TRIM(CONTENTS.BILL_RECEIPT_DATE)) > 0 THEN CONTENTS.BILL_RECEIPT_DATE ELSE CONTENTS.SEND_DATE END,1,6)");
        query.append(NEW_LINE + " GROUP BY DATE.SUMMARY_DATE_MONTH ");

        return query.toString();
    }

    /**
     * 월간 소비 패턴 분석 > 선택 월의 서브 카테고리별 건수와 합계 조회
     *
     * @param mainCategoryCode
     *            주카테고리 코드
     * @param subCategoryCode
     *            서브 카테고리 코드
     * @param selectYear
     *            선택한 조회 년도
     * @param selectMonth
     *            선택한 조회 월
     * @return SQL 쿼리
     */
    public static String getMonthlyCategorySingleSummaryQuery(
            final String mainCategoryCode,
            final String subCategoryCode,
            final int selectYear,
            final int selectMonth) {
        // Single-month variant of getMonthlyCategorySummaryQuery. The DATE side is one literal key
        // instead of six generated ones, so it does not depend on date(). It returns exactly one
        // row, with zeros when the month is empty.
        StringBuilder query = new StringBuilder();
        String strMonth = "";

        if(selectMonth < 10) {
            strMonth = "0" + selectMonth;
        } else {
            strMonth = "" + selectMonth;
        }
        query.append(NEW_LINE + "  SELECT ");
        query.append(NEW_LINE + "   DATE.SUMMARY_DATE_MONTH,   count(CONTENTS.BILL_RECEIPT_AMOUNT) as SUMMARY_MONTH_CNT, ");
        query.append(NEW_LINE + "  \tSUM(CASE WHEN CONTENTS.PHONE_MAIN_CATEGORY_CODE = '" + mainCategoryCode +"' THEN CONTENTS.BILL_RECEIPT_AMOUNT ELSE 0 END) AS SUMMARY_ALL_AMOUNT, ");
        query.append(NEW_LINE + "  \tSUM(CASE WHEN CONTENTS.PHONE_SUB_CATEGORY_CODE = 'S01' THEN 1 ELSE 0 END) AS SUMMARY_CARD_CNT, ");
        query.append(NEW_LINE + "  \tSUM(CASE WHEN CONTENTS.PHONE_SUB_CATEGORY_CODE = 'S01' THEN CONTENTS.BILL_RECEIPT_AMOUNT ELSE 0 END) AS SUMMARY_CARD_AMOUNT, ");
        query.append(NEW_LINE + "  \tSUM(CASE WHEN CONTENTS.PHONE_SUB_CATEGORY_CODE = 'S02' THEN 1 ELSE 0 END) AS SUMMARY_LIFE_CNT, ");
        query.append(NEW_LINE + "  \tSUM(CASE WHEN CONTENTS.PHONE_SUB_CATEGORY_CODE = 'S02' THEN CONTENTS.BILL_RECEIPT_AMOUNT ELSE 0 END) AS SUMMARY_LIFE_AMOUNT, ");
        query.append(NEW_LINE + "  \tSUM(CASE WHEN CONTENTS.PHONE_SUB_CATEGORY_CODE = 'S03' THEN 1 ELSE 0 END) AS SUMMARY_COMMUNICATION_CNT, ");
        query.append(NEW_LINE + "  \tSUM(CASE WHEN CONTENTS.PHONE_SUB_CATEGORY_CODE = 'S03' THEN CONTENTS.BILL_RECEIPT_AMOUNT ELSE 0 END) AS SUMMARY_COMMUNICATION_AMOUNT ");
        query.append(NEW_LINE + "  FROM  (select '" + selectYear + strMonth + "' as SUMMARY_DATE_MONTH) DATE ");
        query.append(NEW_LINE + "         LEFT OUTER JOIN  ");
        query.append(NEW_LINE + "         ( SELECT * ");
        query.append(NEW_LINE + "             FROM TB_CONTENTS");
        query.append(NEW_LINE + "            WHERE PHONE_MAIN_CATEGORY_CODE = '" + mainCategoryCode + "' ");
        query.append(NEW_LINE + "              AND PHONE_SUB_CATEGORY_CODE like '" + subCategoryCode + "%' ");
        query.append(NEW_LINE + "              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append(NEW_LINE + "              AND PHONE_SUB_CATEGORY_CODE <> 'S04') CONTENTS");
        query.append(NEW_LINE + "         ON DATE.SUMMARY_DATE_MONTH = SUBSTR(CASE WHEN LENGTH(TRIM(CONTENTS.BILL_RECEIPT_DATE)) > 0 THEN CONTENTS.BILL_RECEIPT_DATE ELSE CONTENTS.SEND_DATE END,1,6)");
        query.append(NEW_LINE + " GROUP BY DATE.SUMMARY_DATE_MONTH ");

        return query.toString();
    }

    /**
     * 월간 소비 패턴 분석 > 선택 월의 클라이언트별 합계 조회
     * 
     * @param mainCategoryCode
     *            주카테고리 코드
     * @param subCategoryCode
     *            서브 카테고리 코드
     * @param selectYear
     *            선택한 조회 년도
     * @param selectMonth
     *            선택한 조회 월
     * @return SQL 쿼리
     */
    public static String getMonthlyClientSeqSummaryQuery(
            final String mainCategoryCode,
            final String subCategoryCode, final int selectYear,
            final int selectMonth) {
        // Per-client totals for one month and sub-category prefix, largest first, with the client
        // number as tie-breaker.
        StringBuilder query = new StringBuilder();

        String strMonth = "";

        if(selectMonth < 10) {
            strMonth = "0" + selectMonth;
        } else {
            strMonth = "" + selectMonth;
        }

        query.append("\n   select SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) AS SUMMARY_DATE_MONTH  "
                + "\n              , CLIENT_COM_SEQNO AS SUMMARY_CLIENT_COM_SEQNO "
                + "\n              , SUM(BILL_RECEIPT_AMOUNT)"
                + " AS SUMMARY_ALL_AMOUNT");
        query.append("\n             FROM TB_CONTENTS");
        query.append("\n            WHERE PHONE_MAIN_CATEGORY_CODE = '"
                + mainCategoryCode + "' ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE like '"
                + subCategoryCode + "%' ");
        query.append("\n              AND MY_FOLDER_FLAG  in ('N', 'L')  ");
        query.append("\n              AND PHONE_SUB_CATEGORY_CODE <> 'S04' ");
        // There is no month scaffold here, so a month without messages returns no rows.
        query.append("\n              AND SUBSTR(CASE WHEN LENGTH(TRIM(BILL_RECEIPT_DATE)) > 0 THEN BILL_RECEIPT_DATE ELSE SEND_DATE END,1,6) = '"
                + selectYear + strMonth + "'");
        query.append("\n         GROUP BY SUMMARY_DATE_MONTH, SUMMARY_CLIENT_COM_SEQNO  ");
        query.append("\n         order by SUMMARY_ALL_AMOUNT desc, SUMMARY_CLIENT_COM_SEQNO ");

        return query.toString();
    }

}
