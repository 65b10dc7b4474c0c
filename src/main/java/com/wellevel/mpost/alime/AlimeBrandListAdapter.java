/*
 * Feeds a ListView with one row per PushInfo, each showing a brand image, name, total and unread
 * counts, a text line and a short time. getView inflates a row or reuses one through the
 * ViewHolder stored in its tag. On each bind it looks up the brand image path in the shared SQLite
 * database and attaches a click listener that opens AlimeListActivity for that row's title and
 * content. The list can be passed in or filled later through clear and addItem; neither of these
 * calls notifyDataSetChanged.
 */
package com.wellevel.mpost.alime;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.badge.PushInfo;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;

import java.util.ArrayList;

public class AlimeBrandListAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Starts empty so getCount is 0 when no list is supplied; the four-argument constructor may
	 * replace it with the caller's list.
	 */
	private ArrayList<PushInfo> items = new ArrayList<PushInfo>();
	private int layoutResId;
	private String subCategory;

	public AlimeBrandListAdapter(Context context, int layoutResId, String subCategory) {
		this(context, null, layoutResId, subCategory);
	}

	/**
	 * A non-null list is kept by reference, not copied, so clear and addItem also change the
	 * caller's list; null keeps the empty default.
	 */
	public AlimeBrandListAdapter(Context context, ArrayList<PushInfo> items, int layoutResId, String subCategory) {
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutResId = layoutResId;
		if (items != null) {
			this.items = items;
		}
		this.subCategory = subCategory;
	}
	
	/**
	 * Runs the brand image query for the code and walks every row, so with several matches the
	 * last row's clientComImageA0 wins; with no rows it returns the empty string. It opens and
	 * closes the database on every call, and getView calls it each time it binds a row whose title
	 * is not the special value.
	 */
	private String queryImagePath(String brandCode) {
		String brandImageUrl = "";
		
		DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery(SQLQueryManager.selectBrandImage(brandCode), null);
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String imageUrl = cursor.getString(cursor.getColumnIndex("clientComImageA0"));
				brandImageUrl = imageUrl;
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		
		return brandImageUrl;
	}
	
	public void clear() {
		items.clear();
	}

	public void addItem(PushInfo item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an item's id changes when clear and addItem
		// reorder the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		final PushInfo pushInfo = (PushInfo)items.get(position);

		// Inflate and look up child views only for a new row; a recycled row already carries its
		// ViewHolder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.layout = (LinearLayout)convertView.findViewById(R.id.alime_main_listitem_listitem);
			viewHolder.brandImage = (ImageView)convertView.findViewById(R.id.alime_main_listitem_brand_image);
			viewHolder.brandName = (TextView)convertView.findViewById(R.id.alime_main_listitem_brand_name);
			viewHolder.totalMessage = (TextView)convertView.findViewById(R.id.alime_main_listitem_total_message);
			viewHolder.unreadMessage = (TextView)convertView.findViewById(R.id.alime_main_listitem_unread_message);
			viewHolder.dateText = (TextView)convertView.findViewById(R.id.alime_main_listitem_tv_date);
			viewHolder.contentText = (TextView)convertView.findViewById(R.id.alime_main_listitem_tv_cont);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// This title value gets a bundled drawable instead of a database lookup. Every other title
		// is treated as a brand code, and its stored file path is decoded into a bitmap.
		if (pushInfo.getTitle().equals("999999999")) {
			viewHolder.brandImage.setImageResource(R.drawable.brand_1999999999_icon);
		} else {
			String brandImageUrl = queryImagePath(pushInfo.getTitle());
			Bitmap bitmap = BitmapFactory.decodeFile(brandImageUrl);
			viewHolder.brandImage.setImageBitmap(bitmap);
		}

		viewHolder.brandName.setText(pushInfo.getContent());
		
		// Text is built as label, space, count, space, unit; a view count of 5 gives the label
		// followed by " 5 " and the unit.
		viewHolder.totalMessage.setText(context.getResources().getString(R.string.alime_total_message) + " " + pushInfo.getViewCount() + " " + context.getResources().getString(R.string.alime_count));
		viewHolder.unreadMessage.setText(context.getResources().getString(R.string.alime_unread_message) + " " + pushInfo.getCount() + " " + context.getResources().getString(R.string.alime_count));
		viewHolder.contentText.setText(pushInfo.getLink());
		
		// getImageUrl is read as a time string here. A 16-character value shaped like yyyy/MM/dd
		// HH:mm loses its '/', ' ' and ':' to give 12 digits yyyyMMddHHmm. Characters 4-6 become
		// the month, 6-8 the day, and 8-10 and 10-12 the hour and minute, so the year is dropped.
		// Any other length leaves the text empty.
		if (pushInfo.getImageUrl() != null) {
			viewHolder.dateText.setText("");
			if (pushInfo.getImageUrl().length() == 16) {
				//날짜 문자열에서 (/)/( )/(:)을 모두 없애기
				String simpleTime = pushInfo.getImageUrl().replace("/", "").replace(" ", "").replace(":", "");

				if (simpleTime.length() == 12) {
					String time = simpleTime.substring(4, 6) + context.getResources().getString(R.string.alime_month) + " " +
									simpleTime.substring(6, 8) + context.getResources().getString(R.string.alime_day) + " " +
									simpleTime.substring(8, 10) + ":" + simpleTime.substring(10, 12);

					viewHolder.dateText.setText(time);
				}
			}
		} else {
			viewHolder.dateText.setText(pushInfo.getImageUrl());
		}

		// A new listener is set on every bind so a recycled row opens the item it now shows;
		// pushInfo is final so the listener can capture it.
		viewHolder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AlimeListActivity.class);
				intent.putExtra("clientComSeqno", pushInfo.getTitle());
				intent.putExtra("brandName", pushInfo.getContent());
				
				intent.putExtra("PHONE_SUB_CATEGORY", subCategory);
				
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// From AlimeMainActivity the list is started for a result with request code 100;
				// any other context fails the cast and starts it without a result.
				try {
					((AlimeMainActivity)context).startActivityForResult(intent, 100);
					
				} catch(ClassCastException cce){
					//AlimeMainActivity가 아닌 context에서는 결과 없이 실행
					context.startActivity(intent);
				}
				
				
			}
		});
		
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		LinearLayout layout;
		ImageView brandImage;
		TextView brandName;
		TextView totalMessage;
		TextView unreadMessage;
		TextView dateText;
		TextView contentText;
	}
}
