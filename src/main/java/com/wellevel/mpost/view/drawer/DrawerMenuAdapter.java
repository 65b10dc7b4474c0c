/*
 * Supplies the rows of a navigation drawer list, where each stored Integer code selects which
 * section of one shared row layout is shown. getView inflates a row only when no recycled view is
 * given, caches its children in a ViewHolder tag, then for the row's code sets visibility, icon,
 * text and click target. The gas and notice rows first check network and system time, and on
 * failure show either a network error dialog or a service-down dialog built from two strings kept
 * in DataUtil. The ticket row appears only while matching stored messages exist or the notice
 * badge is positive, and it shows a combined badge count.
 */
package com.wellevel.mpost.view.drawer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.common.FaqActivity;
import com.wellevel.mpost.view.gas.GasMainActivity;
import com.wellevel.mpost.view.membership.MembershipMainActivity;
import com.wellevel.mpost.view.setting.SetNoticeActivity;
import com.wellevel.mpost.view.ticket.TicketListActivity;

import java.util.ArrayList;

public class DrawerMenuAdapter extends BaseAdapter
{
	private LayoutInflater inflater = null;
	/**
	 * Row codes in display order; duplicates are allowed. Codes 0 to 6 are handled in getView, and
	 * any other code only hides the badge and leaves the rest of the row's visibility as it was.
	 */
	private ArrayList<Integer> items = new ArrayList<Integer>();
	
	private Context context;
	
	private int layoutId;
	
	
	/**
	 * resourceId must be a layout containing every child id looked up in getView, since the holder
	 * fields are used without null checks.
	 */
	public DrawerMenuAdapter(Context applicationContext, int resourceId)
	{
		super();
		this.context = applicationContext;
		this.inflater = (LayoutInflater)applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.layoutId = resourceId;
	}
	
	
	public void addItem(int item)
	{
		items.add(item);
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
	 */
	public Integer getItemAt(int position)
	{
		return items.get(position);
	}
	
	
	// 티켓 메시지 또는 배지 존재 여부
	private boolean hasTicketBadge()
	{
		// True when MessageStore holds at least one message for the code pair "P04"/"S40" or the
		// notice badge in MainActivity is positive. getView uses this to decide whether the ticket
		// row is shown at all.
		ArrayList<PushMessage> data = MessageStore.getMessages(
				context, 
				"P04", 
				"S40");
		
		int ticketBadge = MainActivity.getNoticeBadge();
		
		if(data.size() > 0 || ticketBadge > 0) return true;
		else return false;
	}

	private void showServiceDownAlert() {

		// Both strings must be non-null and at least 12 characters long, or the substring calls
		// below throw.
		String from = DataUtil.lastUrl;
		String to = DataUtil.lastResponse;

		// Characters 4–5, 6–7, 8–9 and 10–11 become month, day, hour and minute, each followed by
		// its unit string. For example, if characters 4 to 11 are "12345678", the parts are "12",
		// "34", "56" and "78".
		String fText = from.substring(4, 6)+context.getString(R.string.service_down_alert_date_month)+" "+
				from.substring(6, 8)+context.getString(R.string.service_down_alert_date_day)+" "+
				from.substring(8, 10)+context.getString(R.string.service_down_alert_date_hour)+" "+
				from.substring(10, 12)+context.getString(R.string.service_down_alert_date_minute);

		String tText = to.substring(4, 6)+context.getString(R.string.service_down_alert_date_month)+" "+
				to.substring(6, 8)+context.getString(R.string.service_down_alert_date_day)+" "+
				to.substring(8, 10)+context.getString(R.string.service_down_alert_date_hour)+" "+
				to.substring(10, 12)+context.getString(R.string.service_down_alert_date_minute);

		// The message is the prefix line, then the start text followed by " ~", then the end text
		// on its own line.
		String message = context.getString(R.string.service_down_alert_date_prefix)+"\n"+fText+" ~\n"+tText;

		DialogHelper dialog = new DialogHelper(context);
		dialog.setContentText(context.getString(R.string.service_down_alert_move)+"\n"+message);
		// The confirm callback is empty, so this adapter does nothing further after the user
		// confirms.
		dialog.setConfirmButton("", new ResultCallback() {
			@Override
			public void onResult(String result) {
			}
		});
		dialog.show();
	}

	/**
	 * Shown when the gas or notice row is tapped while SystemUtil reports no network.
	 */
	public void showNetworkError() {
		DialogHelper dialog = new DialogHelper(context);
		dialog.setContentText(R.string.network_error);
		dialog.setConfirmButton("", new ResultCallback() {
			@Override
			public void onResult(String result) {
			}
		});
		dialog.show();
	}


	@Override
	public int getCount()
	{
		return items.size();
	}


	@Override
	public Object getItem(int position)
	{
		return getItemAt(position);
	}


	@Override
	public long getItemId(int position) {
		// The id is the position itself; because addItem only appends, a row keeps its id as items
		// are added.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final int viewType = items.get(position);
		
		ViewHolder holder;

		// A new row is inflated only when there is no view to reuse; a reused view already carries
		// its holder as its tag.
		if(convertView == null)
		{
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			
			holder.memberTextLayout = (LinearLayout)convertView.findViewById(R.id.drawer_member_text_Layout);
			holder.memberText = (TextView)convertView.findViewById(R.id.drawer_member_text);
			
			holder.listLayout = (LinearLayout)convertView.findViewById(R.id.drawer_list_layout);
			holder.listImage = (ImageView)convertView.findViewById(R.id.drawer_list_image);
			holder.listText = (TextView)convertView.findViewById(R.id.drawer_list_text);
			holder.listBadge = (TextView)convertView.findViewById(R.id.drawer_list_badge);
			
			holder.etcTopMargin = (View)convertView.findViewById(R.id.drawer_etc_topmargin);
			holder.etcLayout = (LinearLayout)convertView.findViewById(R.id.drawer_etc_layout);
			holder.etcImage = (ImageView)convertView.findViewById(R.id.drawer_etc_image);
			holder.etcText = (TextView)convertView.findViewById(R.id.drawer_etc_text);
			
			convertView.setTag(holder);
		}
		else holder = (ViewHolder)convertView.getTag();
		
		
		// Code 0 is the greeting row. It shows the stored user name when the login flag is set and
		// a login prompt otherwise.
		if(viewType == 0)
		{
			holder.memberTextLayout.setVisibility(View.VISIBLE);
			holder.listLayout.setVisibility(View.GONE);
			holder.etcTopMargin.setVisibility(View.GONE);
			holder.etcLayout.setVisibility(View.GONE);
			
			if(PreferenceStore.getInstance(context).isLoginStatus() == true)
			{
				
				String userName = PreferenceStore.getInstance(context).getUserName();
				holder.memberText.setText(userName + "님 환영합니다");
			}
			else holder.memberText.setText(R.string.main_drawer_loginplz);
		}
		else
		{
			// The badge is hidden for every non-greeting row first, because a reused view may
			// still show the ticket row's badge; only code 3 turns it back on.
			holder.listBadge.setVisibility(View.GONE);
			if(viewType == 1)
			{
				holder.memberTextLayout.setVisibility(View.GONE);
				holder.listLayout.setVisibility(View.VISIBLE);
				holder.etcTopMargin.setVisibility(View.GONE);
				holder.etcLayout.setVisibility(View.GONE);
				
				holder.listImage.setBackgroundResource(R.drawable.icon_menu_all_cardrecomm);
				holder.listText.setText(R.string.main_drawer_card_recomment);
				
				
				// Listeners are replaced on each bind, so a reused view never keeps the click
				// target of the row it showed before.
				holder.listLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// 카드더덕으로 바로가기
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cardduck.com/campaign/795")));
					}
				});
			}
			else if(viewType == 2)
			{
				holder.memberTextLayout.setVisibility(View.GONE);
				holder.listLayout.setVisibility(View.VISIBLE);
				holder.etcTopMargin.setVisibility(View.GONE);
				holder.etcLayout.setVisibility(View.GONE);
				
				holder.listImage.setBackgroundResource(R.drawable.icon_menu_all_membership);
				holder.listText.setText(R.string.main_drawer_membership);
				
				holder.listLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(context, MembershipMainActivity.class);
						// With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the
						// task, the activities above it are finished and it is not stacked a
						// second time.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
				});
			}
			else if(viewType == 3)
			{
				holder.memberTextLayout.setVisibility(View.GONE);
				
				// When hasTicketBadge is false, the row's list section is hidden and, with the
				// other sections also gone, the row shows nothing.
				if(hasTicketBadge() == true)
				{
					holder.listLayout.setVisibility(View.VISIBLE);
					holder.listImage.setBackgroundResource(R.drawable.icon_menu_all_ticket);
					holder.listText.setText(R.string.main_drawer_ticket);
					holder.listLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, TicketListActivity.class);
							// The count goes into the extra before clearNoticeBadge runs, so the
							// new screen gets the value read at click time.
							intent.putExtra("BADGE_COUNT", MainActivity.getNoticeBadge());
							context.startActivity(intent);
							MainActivity.clearNoticeBadge();
						}
					});

					int mainBadge = MainActivity.getNoticeBadge();
					int ticketBadge = MessageStore.getMessageCount(
							context, 
							"P04", 
							"S40");

					// The badge adds the notice badge to the stored ticket message count; for
					// example, 3 and 8 give 11.
					int badge = mainBadge + ticketBadge;

					if(badge > 0)
					{
						holder.listBadge.setVisibility(View.VISIBLE);
						// Counts of 10 or more show "9+". A total of 11 shows "9+", while 4 plus 5
						// shows "9".
						if(badge >= 10) holder.listBadge.setText("9+");
						else holder.listBadge.setText("" + badge);
					}
					else holder.listBadge.setVisibility(View.GONE);
				}
				else holder.listLayout.setVisibility(View.GONE);
				
				holder.etcTopMargin.setVisibility(View.GONE);
				holder.etcLayout.setVisibility(View.GONE);
			}
			else if(viewType == 4)
			{
				holder.memberTextLayout.setVisibility(View.GONE);
				holder.listLayout.setVisibility(View.VISIBLE);
				holder.etcTopMargin.setVisibility(View.GONE);
				holder.etcLayout.setVisibility(View.GONE);
				
				holder.listImage.setBackgroundResource(R.drawable.icon_menu_all_gasservice);
				holder.listText.setText(R.string.main_drawer_gas);
				
				holder.listLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{

						// The network is checked before the system time, so without a network only
						// the network error appears, even if the time check would also fail.
						if(SystemUtil.isNetworkAvailable(context)) {
							if(!SystemUtil.checkSystemTime(context)) {
								showServiceDownAlert();
							} else {
								Intent intent = new Intent(context, GasMainActivity.class);
								intent.putExtra("GAS_MESSAGE_BADGE_COUNT", MainActivity.getGasBadge());
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(intent);
							}
						} else {
							showNetworkError();
						}
					}
				});
			}
			else if(viewType == 5)
			{
				holder.memberTextLayout.setVisibility(View.GONE);
				holder.listLayout.setVisibility(View.GONE);
				// Only code 5 shows the top margin; code 6 shows the same section without it.
				holder.etcTopMargin.setVisibility(View.VISIBLE);
				holder.etcLayout.setVisibility(View.VISIBLE);
				
				holder.etcImage.setBackgroundResource(R.drawable.icon_menu_all_notice);
				holder.etcText.setText(R.string.main_drawer_notice);
				
				holder.etcLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{

						if(SystemUtil.isNetworkAvailable(context)) {
							if(!SystemUtil.checkSystemTime(context)) {
								showServiceDownAlert();
							} else {
								Intent intent = new Intent(context, SetNoticeActivity.class);
								intent.putExtra("isFromMain", true);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(intent);
							}
						} else {
							showNetworkError();
						}


					}
				});
			}
			else if(viewType == 6)
			{
				holder.memberTextLayout.setVisibility(View.GONE);
				holder.listLayout.setVisibility(View.GONE);
				holder.etcTopMargin.setVisibility(View.GONE);
				holder.etcLayout.setVisibility(View.VISIBLE);
				
				holder.etcImage.setBackgroundResource(R.drawable.icon_menu_all_faq);
				holder.etcText.setText(R.string.main_drawer_faq);
				
				holder.etcLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent();
						intent.setClass(context, FaqActivity.class);
						intent.putExtra("isFromMain", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
				});
			}
		}
		
		return convertView;
	}
	

	
	/**
	 * Holds the child views of one inflated row so that findViewById runs only at inflation. One
	 * holder is stored as the tag of each row view.
	 */
	static class ViewHolder
	{
		LinearLayout memberTextLayout;
		TextView memberText;
		
		LinearLayout listLayout;
		ImageView listImage;
		TextView listText;
		TextView listBadge;
		
		View etcTopMargin;
		LinearLayout etcLayout;
		ImageView etcImage;
		TextView etcText;
	}
}
