/*
 * Binds ticket push messages to rows of a list. Each row shows the brand icon and name, an unread
 * marker, the received time, a validity period and the linkified content, and is shown or hidden
 * by the period filter read from TicketListActivity. The owner fills the backing list through
 * clearTickets and addTicket, and getView reads it by position. Brand images come from a database
 * lookup on every bind. Tapping a row calls openTicketDetail, which either opens
 * TicketDetailActivity or, for V03 tickets, updates read state and opens the ticket's link.
 */
package com.wellevel.mpost.view.ticket;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.badge.PushMessage;
import com.wellevel.mpost.alime.e.sync.SyncTask;
import com.wellevel.mpost.db.BadgeCounter;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

@Deprecated
public class TicketListAdapter extends BaseAdapter {
	
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Backing list that getCount, getItem and getView read by position; it is replaced by the
	 * caller's list when the constructor gets a non-null one.
	 */
	private ArrayList<PushMessage> tickets = new ArrayList<PushMessage>();
	private int layoutResId;
	
	public TicketListAdapter(Context context, int layoutResId) {
		this(context, null, layoutResId);
	}
	
	public TicketListAdapter(Context context, ArrayList<PushMessage> lists, int layoutResId) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutResId = layoutResId;
		// A non-null list is kept by reference, so clearTickets and addTicket also change the
		// caller's list; null keeps the adapter's own empty list.
		if (lists != null)
		    this.tickets = lists;
	}

	/**
	 * Neither this nor addTicket notifies the view, so the caller must call notifyDataSetChanged
	 * after changing the list for the rows to update.
	 */
	public void clearTickets() {
		this.tickets.clear();
	}


	public void addTicket(PushMessage ticket) {
		this.tickets.add(ticket);
	}

	@Override
	public int getCount() {
		return tickets.size();
	}

	@Override
	public Object getItem(int position) {
		return tickets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id identifies a ticket only while the list keeps
		// its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PushMessage message = tickets.get(position);
		final String brandCode = message.getClientComSeqno();

		// Rows are recycled: a new row is inflated and its child views are cached in a ViewHolder
		// tag once, while a reused convertView just reads the tag back, so every field below must
		// be set again on each bind.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, parent, false);
			holder = new ViewHolder();
			holder.layoutCont = (LinearLayout)convertView.findViewById(R.id.ticket_listitem_layout_cont);
			holder.brandImage = (ImageView)convertView.findViewById(R.id.ticket_list_listitem_brand_image);
			holder.brandName = (TextView)convertView.findViewById(R.id.ticket_list_listitem_brand_name);
			holder.dateText = (TextView)convertView.findViewById(R.id.ticket_listitem_tv_date);
			holder.periodText = (TextView)convertView.findViewById(R.id.ticket_listitem_period);
			holder.contText = (TextView)convertView.findViewById(R.id.ticket_listitem_tv_cont);
			holder.newIcon = (ImageView)convertView.findViewById(R.id.ticket_listitem_bt_new);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The fixed code 999999999 uses a bundled icon and a resource label instead of a lookup;
		// any other code decodes the stored image file, and when queryBrandImagePath returns an
		// empty path decodeFile yields null, which clears the image.
		if (brandCode.equals("999999999")) {
			holder.brandImage.setImageResource(R.drawable.brand_1999999999_icon);
			holder.brandName.setText(R.string.ticket_ct_etc);
		} else {
			holder.brandImage.setImageBitmap(BitmapFactory.decodeFile(queryBrandImagePath(brandCode)));
			holder.brandName.setText(MessageStore.getBrandName(context, brandCode));
		}

		// Only the exact value N shows the new marker; INVISIBLE keeps the marker's space so the
		// row layout does not shift.
		if(message.getReadYn().equals("N")) {
			holder.newIcon.setVisibility(View.VISIBLE);
		} else {
			holder.newIcon.setVisibility(View.INVISIBLE);
		}

		holder.dateText.setText(formatDisplayDate(message.getAddDate()));
		holder.periodText.setText(formatValidPeriod(message.getValidStartDate(), message.getValidEndDate()));
		holder.contText.setText(message.getContent());
		// Runs after setText on every bind so the links match the content now in the recycled
		// view.
		Linkify.addLinks(holder.contText, Linkify.ALL);
		// The listener is replaced on each bind, so a recycled row opens the message now at this
		// position rather than the one it showed before.
		holder.layoutCont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTicketDetail(message, brandCode);
			}
		});

		// Today and the ticket's dates are compared as yyyyMMdd integers, which order like
		// calendar dates. A missing start becomes MIN_VALUE and a missing end MAX_VALUE, so a
		// ticket with no end date never counts as after, and a ticket with no dates at all always
		// counts as current.
		String currentTime = (new SimpleDateFormat("yyyyMMdd", Locale.KOREA)).format(System.currentTimeMillis());
		int specialDay = 0;
		int specialStartDay = Integer.MIN_VALUE;
		int specialEndDay = Integer.MAX_VALUE;
		if (currentTime != null && !currentTime.equals(""))
			specialDay = Integer.parseInt(currentTime);

		if (message.getValidStartDate() != null && !message.getValidStartDate().equals(""))
			specialStartDay = Integer.parseInt(message.getValidStartDate());

		if (message.getValidEndDate() != null && !message.getValidEndDate().equals(""))
			specialEndDay = Integer.parseInt(message.getValidEndDate());

		// Show only the tickets that match the selected period filter
		if (TicketListActivity.isBeforeSelected()) {
			if (specialDay < specialStartDay) {
				holder.layoutCont.setVisibility(View.VISIBLE);
			} else {
				holder.layoutCont.setVisibility(View.GONE);
			}
		}

		// The filters are checked in turn, so if more than one is selected the last matching block
		// decides the visibility.
		if (TicketListActivity.isCurrentSelected()) {
			if (specialDay >= specialStartDay && specialDay <= specialEndDay) {
				holder.layoutCont.setVisibility(View.VISIBLE);
			} else {
				holder.layoutCont.setVisibility(View.GONE);
			}
		}

		if (TicketListActivity.isAfterSelected()) {
			if (specialDay > specialEndDay) {
				holder.layoutCont.setVisibility(View.VISIBLE);
			} else {
				holder.layoutCont.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		LinearLayout layoutCont;
		ImageView brandImage;
		TextView brandName;
		TextView dateText;
		TextView periodText;
		TextView contText;
		ImageView newIcon;
	}
	
	/**
	 * Opens the shared readable database on each call and reads column clientComImageA0 from every
	 * returned row, keeping the last row's value; no rows yields an empty string.
	 */
	private String queryBrandImagePath(String brandCode) {
		String brandImagePath = "";
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getReadableDatabase();
		String query = SQLQueryManager.selectBrandImage(brandCode);
		Cursor cursor = db.rawQuery(query, null);
		
		int countData = cursor.getCount();
		if (countData > 0) {
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast()){
				brandImagePath = cursor.getString(cursor.getColumnIndex("clientComImageA0"));
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		db.close();

		return brandImagePath;
	}
	
	/**
	 * Builds the period label from yyyyMMdd strings. A side counts only when it is non-null and
	 * exactly 8 characters long, and otherwise that side is left blank; with neither side, the
	 * no-period text follows the label.
	 */
	private String formatValidPeriod(String startDate, String endDate) {
		String period = "";
		
		String validMonth = "";
		String validDay = "";
		
		String invalidMonth = "";
		String invalidDay = "";
		
		boolean isValidFlag = false;
		boolean isInvalidFlag = false;
		
		if(startDate != null && startDate.length() == 8) {
			// Characters 4-6 give the month and 6-8 the day; the year is dropped.
			validMonth = startDate.substring(4, 6);
			validDay = startDate.substring(6, 8);
			
			isValidFlag = true;
		}
		
		if(endDate != null && endDate.length() == 8) {
			invalidMonth = endDate.substring(4, 6);
			invalidDay = endDate.substring(6, 8);
			
			isInvalidFlag = true;
		}
		
		if(isValidFlag && isInvalidFlag) {
			period = context.getResources().getString(R.string.ticket_validPeriod)
					+ " : " + validMonth + context.getResources().getString(R.string.ticket_validPeriod_month) + " " + validDay + context.getResources().getString(R.string.ticket_validPeriod_day) + "  ~ "
					+ invalidMonth + context.getResources().getString(R.string.ticket_validPeriod_month) + " " + invalidDay + context.getResources().getString(R.string.ticket_validPeriod_day);
			
		} else if(isValidFlag && !isInvalidFlag) {
			period = context.getResources().getString(R.string.ticket_validPeriod)
					+ " : " + validMonth + context.getResources().getString(R.string.ticket_validPeriod_month) + " " + validDay + context.getResources().getString(R.string.ticket_validPeriod_day) + "  ~ ";
			
		} else if (!isValidFlag && isInvalidFlag) {
			period = context.getResources().getString(R.string.ticket_validPeriod)
					+ " :  ~ " + invalidMonth + context.getResources().getString(R.string.ticket_validPeriod_month) + " " + invalidDay + context.getResources().getString(R.string.ticket_validPeriod_day);
			
		} else {
			period = context.getResources().getString(R.string.ticket_validPeriod)
					+ " : " + context.getResources().getString(R.string.ticket_no_have_period);
		}
		
		return period;
	}
	
	/**
	 * Acts only for category 003: statuses V01 and V02 open TicketDetailActivity with setMode 102
	 * or 103, V03 updates read state and opens the ticket's link, and any other combination does
	 * nothing.
	 */
	private void openTicketDetail(PushMessage message, String brandCode) {
		Intent intent = null;
		
		if(message.getCategoryCode().equals("003") && message.getStatusCode().equals("V01")) {
			intent = new Intent(context, TicketDetailActivity.class);
			intent.putExtra("iMessageSendSeqno", message.getIMessageSendSeqno());
			intent.putExtra("serverContext", message.getServerContext());
			intent.putExtra("setMode", "102");
			intent.putExtra("clientComSeqno", brandCode);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// Request code 101 lets TicketListActivity receive the detail screen's result; any
			// other context can only start the screen without a result.
			try {
				((TicketListActivity)context).startActivityForResult(intent, 101);
			} catch (ClassCastException e) { //context가 TicketListActivity가 아닌 경우.
				context.startActivity(intent);
			} 
		} else if(message.getCategoryCode().equals("003") && message.getStatusCode().equals("V02")) {
			intent = new Intent(context, TicketDetailActivity.class);
			intent.putExtra("iMessageSendSeqno", message.getIMessageSendSeqno());
			intent.putExtra("serverContext", message.getServerContext());
			intent.putExtra("setMode", "103");
			intent.putExtra("clientComSeqno", brandCode);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			try {
				((TicketListActivity)context).startActivityForResult(intent, 101);
			} catch (ClassCastException e) {
				context.startActivity(intent);
			} 
		} else if(message.getCategoryCode().equals("003") && message.getStatusCode().equals("V03")) {
			// An unread ticket is marked opened and removed from the store, then the badge count
			// is sent again so it reflects the change.
			if (message.getReadYn().equals("N")) {
				MessageStore.markOpenedAndRemove(context, message.getIMessageSendSeqno(), message.getServerContext());
				BadgeCounter badgeCounter = new BadgeCounter(context);
				badgeCounter.sendBadgeCount();
			}
			
			// A sync task is created only when no read date is recorded and addUnreadEntry returns
			// true.
			if (message.getReadDate().equals("") &&
					MessageStore.addUnreadEntry(context, message.getIMessageSendSeqno(),
							message.getServerContext()))
				SyncTask.createSyncAppDateTask(context, "", "");
			
			if (message.getLinkUrl() != null && !message.getLinkUrl().equals("")) {
				String url = message.getLinkUrl();
				Intent intent2 = null;
				// The URL goes to whatever app handles ACTION_VIEW, with request code 102 when the
				// context is TicketListActivity; if no app handles it, ActivityNotFoundException
				// ends the method silently.
				try{			
					intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					if (context instanceof TicketListActivity) {
						((TicketListActivity) context).startActivityForResult(intent2, 102);
					} else {
						context.startActivity(intent2);
					}
				} catch (ActivityNotFoundException e) {
					return;
				}
			}
		}
	}
	
	/**
	 * Formats a date whose digits (separators removed) are yyyyMMddHHmm as MM.dd HH:mm.
	 */
	private String formatDisplayDate(String addDate) {
		// Removing slashes, colons and spaces must leave exactly 12 characters; any other length
		// returns an empty string before substring can throw.
		String initDate = addDate.replace("/", "");
		initDate = initDate.replace(":", "");
		initDate = initDate.replace(" ", "");
		String displayDate = "";
		
		if(initDate.length() != 12) {
			return displayDate;
		}
		
		String month = initDate.substring(4, 6);
		String day = initDate.substring(6, 8);
		String hour = initDate.substring(8, 10);
		String minute = initDate.substring(10, 12);
		
		displayDate = month + "." + day + " " + hour + ":" + minute;
		
		return displayDate;
	}
}
