package com.wellevel.mpost.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.view.IntroActivity;

public class BadgeCounter {
	private final String TAG = BadgeCounter.class.getSimpleName();

	private Context context;

	public BadgeCounter(Context context) {
		this.context = context;
	}

	/**
	 * Counts P01 contents with BADGE_YN 'N'. The clamp keeps the result at 0 or above.
	 */
	public synchronized int countUnreadContents() {
		StringBuffer returnSql = new StringBuffer();
		returnSql.append("SELECT CONTENTS_SEQNO FROM TB_CONTENTS WHERE ")
				.append("PHONE_MAIN_CATEGORY_CODE").append(" = ")
				.append("'").append("P01").append("'").append(" AND BADGE_YN = 'N'");

		SQLiteDatabase db = null;
		db = DatabaseOpenHelper.getInstance(context).getReadableDatabase();

		Cursor c = db.rawQuery(returnSql.toString(), null);
		int returnSize = 0;

		try {
			returnSize = c.getCount();
			if (returnSize < 0) returnSize = 0;
		} catch (Exception e) {
			Logger.logErrorIfDebug(TAG, e.toString());
		} finally {
			c.close();
			db.close();
		}

		return returnSize;
	}

	public void sendBadgeCount() {
		PreferenceStore store = PreferenceStore.getInstance(context);

		// 빌청구의 상태값들을 읽어온다.
		int billDbBadge = store.getBillServerBadge();
		int billPusgBadge = store.getBillPushBadge();
		// Alime의 상태값들을 읽어온다.
		int alimeDbBadge = store.getAlimeServerBadge();
		int alimePushBadge = store.getAlimePushBadge();
		int countedBadge = countUnreadContents();

		int erd = MessageStore.countNotBadged(context, "P05", "S51");
		int bellRing = MessageStore.countNotBadged(context, "P05", "S50");

		// 수신갯수에 빌청구와 알리메의 상태값을 계산한다.
		int totalBadge = countedBadge += billDbBadge + billPusgBadge + alimeDbBadge + alimePushBadge + erd + bellRing;

		// Launcher badge broadcast. The extra keys must match what the receivers read, and only
		// receivers holding the given permission get it.
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", IntroActivity.class.getName());
		intent.putExtra("badge_count", totalBadge);
		context.sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
	}
}
