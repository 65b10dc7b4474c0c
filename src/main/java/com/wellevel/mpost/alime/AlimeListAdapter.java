/*
 * Feeds a list of push messages into a list view and wires the actions on each row. getView reuses
 * a cached view holder to bind each message's colour, month header, day tag, sender name, status
 * badges, memo and content text, and sizes the text container from a measured line count. Taps
 * reach onItemClick, which logs an analytics event and, for message type "003", opens a detail
 * screen or an external link depending on view type. Long presses offer copy, share or delete;
 * delete is sent as a broadcast and does not change the list here. Select mode, the collapsed
 * month tags and the longPressed flag are shared across rows and read on every bind, so changes
 * show only when rows are rebound.
 */
package com.wellevel.mpost.alime;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.badge.PushMessage;
import com.wellevel.mpost.alime.e.sync.SyncTask;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.db.BadgeCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlimeListAdapter extends BaseAdapter {

	/* 리스트 아이템 생성을 위한 레이아웃 inflater */
	private LayoutInflater inflater = null;

	/**
	 * Backing list for every adapter method; when the constructor gets a non-null list it keeps
	 * that same reference, and getItems hands it back directly, so caller and adapter change one
	 * shared list.
	 */
	private ArrayList<PushMessage> items = new ArrayList<PushMessage>();

	/**
	 * Row layout inflated for each new row; it must contain every view id that getView looks up.
	 */
	private int layoutRes;
	/**
	 * When true, getView shows checkboxes on rows that are not locked and clears the row click
	 * listeners, and a tap on the content text returns early.
	 */
	private boolean selectMode;
	/**
	 * Maps a callback number to a display name; setCallbackNames replaces the whole map, and
	 * getView accepts null here.
	 */
	private HashMap<String, String> callbackNames = new HashMap<String, String>();
	/**
	 * Passed as the "clientComSeqno" extra whenever a detail screen is opened.
	 */
	private String clientSeqno="";

	/**
	 * Passed as the "PHONE_SUB_CATEGORY" extra with the detail screen intents.
	 */
	private String subCategory;
	/**
	 * Month tags whose rows are collapsed: a header click toggles its tag here, and each bind
	 * hides the contents of rows whose tag is listed.
	 */
	private ArrayList<String> selectedMonths= new ArrayList<String>();

	/**
	 * Set by both long-click listeners and cleared by the content text's touch listener on the
	 * next finger lift, so the lift that ends a long press is consumed instead of also counting as
	 * a tap.
	 */
	boolean longPressed=false;

	/* 생성자 선언 */
	public AlimeListAdapter(Context context, int layout, String clientSeqno, String subCategory) {
		// Passes a null list, so the adapter keeps the empty list created with the field.
		this(context, null, layout, clientSeqno, subCategory);
	}

	public AlimeListAdapter(Context context, ArrayList<PushMessage> items, int layout, String clientSeqno, String subCategory) {
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutRes = layout;
		if(items!=null) this.items = items;
		this.selectMode = false;
		this.clientSeqno =clientSeqno;
		this.subCategory = subCategory;
	}
	
	/**
	 * Turns a line count into a row height in pixels: font spacing times lines; above a 40dp floor
	 * it adds 30dp, otherwise the row gets a fixed 60dp (40dp plus 20dp). With density 2 and 30px
	 * spacing, 3 lines give 90px, above 80px, so 90+60=150px; 2 lines give 60px, so 80+40=120px.
	 */
	private int calculateRowHeight(TextView textContent, int rowCount){
		final float scale = context.getResources().getDisplayMetrics().density;
		float textSpacing = textContent.getPaint().getFontSpacing();
		int contentHeight = (int)(textSpacing * rowCount);

		int minHeight = (int)(40 * scale);

		if (contentHeight > minHeight) {
			contentHeight += (int)(30 * scale);
		} else {
			int margin = (int)(20 * scale);
			contentHeight = minHeight + margin;
		}

		return contentHeight;
	}

	/**
	 * Used for resources, system services, dialogs and starting activities; onItemClick also casts
	 * it to AlimeListActivity to start activities for a result.
	 */
	Context context;

	/**
	 * Sends an analytics event for the message, then, only for type "003", chooses by view type:
	 * V01 and V02 open the detail screen with modes "102" and "103", and V03 updates read state
	 * and opens the message's link.
	 */
	private void onItemClick(PushMessage item) {

		// A new tracker is built from the global_tracker configuration on each click.
		Tracker t = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
		String tag ="";
		// The label is the first ten characters of the send date when it is longer than ten,
		// otherwise the send date as it is.
		if(item.getSendDate() !=null && item.getSendDate().length() > 10)
			tag = item.getSendDate().substring(0, 10);
		else
			tag = item.getSendDate();
		t.send(new HitBuilders.EventBuilder().setCategory(item.getContent()).setAction("Click_AlimeAds").setLabel(tag).build());

		if (item.getMessageType().equals("003")) {
			if (item.getViewType().equals("V01")) {
				Intent intent = new Intent(context, AlimeDetailActivity.class);
				intent.putExtra("iMessageSendSeqno",item.getSendSeqno());
				intent.putExtra("serverContext", item.getServerContext());
				intent.putExtra("setMode", "102");
				intent.putExtra("clientComSeqno", clientSeqno);
				intent.putExtra("PHONE_SUB_CATEGORY", subCategory);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// startActivityForResult needs the activity, so a context of another type falls
				// back to startActivity and no result comes back to the list.
				try {
					AlimeListActivity activity = (AlimeListActivity) context;
					activity.startActivityForResult(intent, 101);
				} catch (ClassCastException e) {
					context.startActivity(intent);
				}
			} else if (item.getViewType().equals("V02")) {
				Intent intent = new Intent(context, AlimeDetailActivity.class);
				intent.putExtra("iMessageSendSeqno", item.getSendSeqno());
				intent.putExtra("serverContext", item.getServerContext());
				intent.putExtra("setMode", "103");
				intent.putExtra("clientComSeqno", clientSeqno);
				intent.putExtra("PHONE_SUB_CATEGORY", subCategory);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				try {
					AlimeListActivity activity = (AlimeListActivity) context;
					activity.startActivityForResult(intent, 101);
				} catch (ClassCastException e) {
					context.startActivity(intent);
				}

			} else if (item.getViewType().equals("V03")) {
				// An unread "N" message is marked opened and removed from the store, then the
				// badge count is sent again so the launcher badge drops.
				if(item.getStatus().equals("N")) {
					MessageStore.markOpenedAndRemove(context, item.getSendSeqno(), item.getServerContext());
					new BadgeCounter(context).sendBadgeCount();
				}
				// An empty read time records an unread entry, and a sync task is started only when
				// the store reports that the entry was added.
				if(item.getReadTime().equals("")) {
					if (MessageStore.addUnreadEntry(context, item.getSendSeqno(), item.getServerContext()))
						SyncTask.createSyncAppDateTask(context, "", "");
				}

				// With no link, the status updates above still happen but nothing is opened.
				if(item.getLinkUrl() == null || item.getLinkUrl().equals(""))
					return;

				String tempURL = item.getLinkUrl();
				// Opens the link with request code 102; when no app can handle the URI the
				// ActivityNotFoundException is caught and the click ends quietly.
				try {
					((AlimeListActivity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(tempURL)), 102);
				} catch (ActivityNotFoundException e) {
					return;
				}
			}
		}
	}

	/**
	 * Inserts at pos and shifts later items; it does not call notifyDataSetChanged, and pos must
	 * be from 0 to size by the ArrayList contract.
	 */
	public void insertItem(int pos, PushMessage item) {
		items.add(pos, item);
	}

	/**
	 * Edits the memo of one row in a title-less, non-cancelable dialog with a 14-character limit;
	 * on confirm it writes the memo to the item, to the store and straight into the holder's
	 * views, so the row updates without a rebind.
	 */
	public void showMemoDialog(final ViewHolder holder , final PushMessage item , String memo ){
		final Dialog memoDialog = new Dialog(context);

		memoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.alime_textwatcher,null);
		final TextView wordLenText = (TextView)contentView.findViewById(R.id.wordlen);
		final EditText contentEdit = (EditText)contentView.findViewById(R.id.et1);
		Button affirmButton = (Button)contentView.findViewById(R.id.ok);
		Button cancleButton = (Button)contentView.findViewById(R.id.cancel);

		// Prefills an existing memo, puts the cursor at its end and shows its length in the
		// counter.
		if(memo.length() > 0 ) {
			contentEdit.setText(memo);
			contentEdit.setSelection(memo.length());
			wordLenText.setText( String.valueOf( memo.length() ) );
		}

		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				// setText below calls this watcher again; a 20-character paste shows 20, is cut to
				// 14, and the nested call then shows 14 and stops.
				String str1 = contentEdit.getText().toString();
				int wordlen = str1.length();

				wordLenText.setText(String.valueOf(wordlen));

				if(wordlen>14){
					contentEdit.setText(str1.substring(0,14));
					contentEdit.setSelection(contentEdit.getText().length());
					// The flag goes false once the notice is shown, so more overflow while it is
					// open opens no more notices; the notice's confirm button sets it back to
					// true.
					if(wordLimitAlertEnabled) {
						showWordLimitNotice();
						wordLimitAlertEnabled = !wordLimitAlertEnabled;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		affirmButton.setClickable(true);
		affirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty memo shows the memo view and hides the add button; an empty one does
				// the reverse, and both store the text, so clearing a memo stores an empty string.
				if(contentEdit.getText().length()>0){
					item.setMemo(contentEdit.getText().toString());
					holder.memoView.setVisibility(View.VISIBLE);
					holder.memoDefaultButton.setVisibility(View.GONE);
					holder.memoText.setText(contentEdit.getText().toString());
					MessageStore.updateMessageValue(context, contentEdit.getText().toString(), item.getSendSeqno(), item.getServerContext());
				}else if(contentEdit.getText().length()==0){
					item.setMemo(contentEdit.getText().toString());
					holder.memoView.setVisibility(View.GONE);
					holder.memoDefaultButton.setVisibility(View.VISIBLE);
					holder.memoText.setText(contentEdit.getText().toString());

					MessageStore.updateMessageValue(context, contentEdit.getText().toString(), item.getSendSeqno(), item.getServerContext());
				}
				memoDialog.dismiss();
			}
		});

		cancleButton.setClickable(true);
		cancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				memoDialog.dismiss();
			}
		});

		memoDialog.setTitle(context.getResources().getString(R.string.alime_popup_notice_memo));
		memoDialog.setContentView(contentView);
		// Not cancelable, so only the two buttons close the dialog.
		memoDialog.setCancelable(false);
		memoDialog.show();


		contentEdit.requestFocus();
		// The keyboard request is posted 200 ms after show(), giving the dialog window time to
		// appear and focus the edit box first.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

				keyboard.showSoftInput(contentEdit, 0);
			}
		}, 200);


	}

	/**
	 * Appends without notifying; the caller refreshes the list.
	 */
	public void addItem(PushMessage item) {
		items.add(item);
	}

	public void setCallbackNames(HashMap<String, String> callbackNames) {
		this.callbackNames = callbackNames;
	}

	/**
	 * Changes no views by itself; rows pick up the mode the next time getView binds them.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	public ArrayList<PushMessage> getItems() {
		return items;
	}

	public void clearItems() {
		items.clear();
	}

	/**
	 * Guard that lets only one word-limit notice be open at a time; showMemoDialog clears it and
	 * showWordLimitNotice's confirm sets it again.
	 */
	boolean wordLimitAlertEnabled = true;

	/**
	 * Shows the 14-character limit message; its confirm callback sets the guard back to true.
	 */
	public void showWordLimitNotice() {
		DialogHelper dlg = new DialogHelper(context);
		dlg.setContentText(R.string.alime_count14);
		dlg.setConfirmButton("", new ResultCallback() {
			@Override
			public void onResult(String result) {
				wordLimitAlertEnabled = true;
			}
		});
		dlg.show();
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
		// The position is the id, so an id moves to another message when items are inserted or
		// removed.
		return position;
	}
	
	/**
	 * Caches the row's view lookups; it is stored as the row's tag and reused when the list
	 * recycles the row, so getView must reset each state it changes.
	 */
	static class ViewHolder{
		LinearLayout contents;
		LinearLayout tvListContainer;
		LinearLayout layoutContainer;
		LinearLayout llContainer;
		CheckBox checkBox;
		Button lockButton;
		Button newButton;
		Button detailButton;
		TextView callbackNoText;
		TextView callbackNameText;
		TextView dateText;
		TextView weekTagText;
		TextView contentText;
		Button memoDefaultButton;
		LinearLayout memoView;
		TextView memoText;
		TextView wordLenText;
		TextView monthTagText;
		RelativeLayout monthTagLayout;
		LinearLayout dayTagLayout;
		TextView dayTagText;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final PushMessage item = items.get(position);
		Log.d("ysj","pos: "+position);
		final ViewHolder holder;
		// A new row is inflated without attaching it to the parent; a recycled row gets its holder
		// back from the tag.
		if(view==null){
			view = inflater.inflate(layoutRes, parent,false);
			holder = new ViewHolder();
			holder.contents= (LinearLayout) view.findViewById(R.id.alime_listitem_contents);
			holder.tvListContainer = (LinearLayout) view.findViewById(R.id.alime_listitem_tv_list_cont);
			holder.layoutContainer = (LinearLayout) view.findViewById(R.id.alime_listitem_layout_cont);
			holder.llContainer=(LinearLayout)view.findViewById(R.id.alime_listitem_ll_cont);
			holder.memoView=(LinearLayout)view.findViewById(R.id.alime_listitem_memo_view);
			holder.memoDefaultButton =(Button)view.findViewById(R.id.alime_listitem_memo_default);
			holder.lockButton = (Button)view.findViewById(R.id.alime_listitem_bt_lock);
			holder.callbackNoText=(TextView)view.findViewById(R.id.alime_listitem_tv_callbackno);
			holder.callbackNameText=(TextView) view.findViewById(R.id.alime_listitem_tv_callbackno_name);
			holder.newButton=(Button)view.findViewById(R.id.alime_listitem_bt_new);
			holder.detailButton=(Button)view.findViewById(R.id.alime_listitem_detail_buttom);
			holder.dateText=(TextView)view.findViewById(R.id.alime_listitem_tv_date);
			holder.weekTagText=(TextView) view.findViewById(R.id.alime_listitem_weektag);
			holder.contentText=(TextView)view.findViewById(R.id.alime_listitem_tv_cont);
			holder.wordLenText = (TextView)view.findViewById(R.id.alime_listitem_tv_wordlen);
			holder.memoText=(TextView)view.findViewById(R.id.alime_listitem_tv_memo);
			holder.checkBox=(CheckBox)view.findViewById(R.id.alime_listitem_btn_check);
			holder.monthTagLayout=(RelativeLayout)view.findViewById(R.id.alime_listitem_layout_monthtag);
			holder.monthTagText=(TextView)view.findViewById(R.id.alime_listitem_monthtag);
			holder.dayTagLayout =(LinearLayout) view.findViewById(R.id.alime_listitem_daytag);
			holder.dayTagText=(TextView) view.findViewById(R.id.alime_listitem_daytag_day);
			view.setTag(holder);
		}else
			holder = (ViewHolder)view.getTag();


		// A long press on the text container opens a menu whose indexes are 0 copy, 1 share and 2
		// delete; the click handler depends on that order.
		holder.tvListContainer.setLongClickable(true);
		holder.tvListContainer.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Set before the menu opens, so the touch listener can consume the lift that
				// follows.
				longPressed=true;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle(context.getResources().getString(R.string.alime_choose_work));
				CharSequence[] items = new CharSequence[]{
						context.getResources().getString(R.string.alime_copy),
						context.getResources().getString(R.string.alime_share),
						context.getResources().getString(R.string.alime_delete)};

				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Linkify.addLinks(holder.contentText, 0);
						if(which == 0){
							ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = null;

							clip = ClipData.newPlainText("label", item.getContent() );

							clipboard.setPrimaryClip(clip);

							Toast.makeText(context, context.getResources().getString(R.string.alime_copy_success), Toast.LENGTH_SHORT).show();

							dialog.dismiss();
						} else if (which == 1){
							// Shares the plain message text through the system chooser.
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
							sendIntent.putExtra(Intent.EXTRA_TEXT, item.getContent());
							sendIntent.setType("text/plain");
							context.startActivity(Intent.createChooser(sendIntent, "공유"));

						}else{
							// Locked messages cannot be deleted; only a toast is shown.
							if(item.getStatus().equals("L")){
								Toast.makeText(context, context.getResources().getString(R.string.alime_copy_failed_lock), Toast.LENGTH_SHORT).show();

							}else{
								DialogHelper dlg = new DialogHelper(context);
								dlg.setContentText(R.string.alime_del_que);

								// On confirm a delete broadcast carries the position, sequence
								// number and server context, and is sent with a permission so only
								// receivers holding it get it; the list is not changed here.
								dlg.setConfirmButton("", new ResultCallback() {

									@Override
									public void onResult(String result) {

										Intent listIntent = new Intent();
										listIntent.setAction("com.wellevel.mpost.alime.action.alimelist.delete.item");
										// The position is the one this row was bound with.
										listIntent.putExtra("pos", position);
										listIntent.putExtra("iMessageSendSeqno", item.getSendSeqno());
										listIntent.putExtra("serverContext", item.getServerContext());
										context.sendBroadcast(listIntent, "my.wellevel.mpost.PERMISSION");

									}
								});
								dlg.setCancelButton("", new ResultCallback() {

									@Override
									public void onResult(String result) {

									}
								});
								dlg.show();
							}
						}
					}


				});
				builder.show();
				return false;
			}
		});

		// The detail arrow is shown for type "003" and hidden for "002" and "004".
		if(item.getMessageType().equals("003")){
			holder.detailButton.setVisibility(View.VISIBLE);
		}else if(item.getMessageType().equals("002")||item.getMessageType().equals("004")){
			holder.detailButton.setVisibility(View.GONE);
		}

		// The colour code picks the row background; only C02 also swaps the detail, lock and
		// checkbox drawables.
		if(item.getColorCode().equals("C01")){
			holder.layoutContainer.setBackgroundResource(R.drawable.alime_bg_detatil_list_a);
			holder.detailButton.setBackgroundResource(R.drawable.alime_ic_r);

		}else if(item.getColorCode().equals("C02")){
			holder.layoutContainer.setBackgroundResource(R.drawable.alime_bg_detatil_list_g);
			holder.detailButton.setBackgroundResource(R.drawable.alime_ic_r_g);
			holder.lockButton.setBackgroundResource(R.drawable.alime_btn_lock_g);
			holder.checkBox.setButtonDrawable(R.drawable.alime_btn_check_g);
		}else if(item.getColorCode().equals("C03")){
			holder.layoutContainer.setBackgroundResource(R.drawable.alime_bg_detatil_list_s);
		}else{
			holder.layoutContainer.setBackgroundResource(R.drawable.alime_bg_detatil_list_p);
		}

		// Rows flagged as a month header show their month tag above the message.
		if (item.isMonthHeader()) {
			holder.monthTagLayout.setVisibility(View.VISIBLE);
			holder.monthTagText.setText(item.getMonthTag());
		} else {
			holder.monthTagLayout.setVisibility(View.GONE);
		}

		ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) holder.monthTagLayout.getLayoutParams();

		try {
				String month = "";
				String day ="";
					// The day tag is parsed only from a 16-character send date: with "/", ":" and
					// spaces removed, chars 4–6 are the month and 6–8 the day, each losing a
					// leading zero ("07" becomes "7"). Other lengths leave both empty, and any
					// exception hides the day tag.
					if(item.getSendDate().length()==16){
						String temp = item.getSendDate().replace("/", "").replace(":","").replace(" ","");
						month = temp.substring(4, 6);

						if(month.substring(0,1).equals("0")){
							month = month.substring(1,2);
						}
						day = temp.substring(6, 8);

						if(day.substring(0,1).equals("0")){
							day = day.substring(1,2);
						}
					}

					holder.dayTagLayout.setVisibility(View.VISIBLE);
					holder.dayTagText.setVisibility(View.VISIBLE);
					holder.dayTagText.setText(month + context.getResources().getString(R.string.alime_month) + " " + day + context.getResources().getString(R.string.alime_day));
			} catch (Exception e) {
				holder.dayTagLayout.setVisibility(View.GONE);
			}
		
		// The new badge and lock state are reset before the status checks because the row may be
		// recycled from another message.
		holder.newButton.setVisibility(View.GONE);
		holder.lockButton.setSelected(false);

		String callbackName = "";
		String callbackNo = item.getCallbackNo();
		if(callbackNo != null) {
			// the result is discarded; the name lookup uses the number as given
			callbackNo.replace("-", "");
		}
		if(callbackNames != null && callbackNames.containsKey(callbackNo)) {
			callbackName = callbackNames.get(callbackNo);
		}
		// A known sender name is shown underlined in a fixed colour and the number's links are
		// made transparent; with no name the name view is hidden but keeps its space, and the
		// number's links take the colour.
		if(callbackName != null && callbackName.length() > 0) {
			// Android N and later take the fromHtml overload with a mode flag; older versions use
			// the single-argument form.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				holder.callbackNameText.setText(Html.fromHtml("<u>" + callbackName + "</u>", Html.FROM_HTML_MODE_LEGACY));
			} else {
				holder.callbackNameText.setText(Html.fromHtml("<u>" + callbackName + "</u>"));
			}
			holder.callbackNameText.setTextColor(0xFF56A4BE);

			holder.callbackNameText.setVisibility(View.VISIBLE);

			holder.callbackNoText.setLinkTextColor(Color.TRANSPARENT);
		} else {
			holder.callbackNameText.setVisibility(View.INVISIBLE);
			holder.callbackNoText.setLinkTextColor(0xFF56A4BE);
		}
		holder.callbackNoText.setText(item.getCallbackNo());
		// Linkify runs after setText so the new number becomes a dialable link.
		Linkify.addLinks(holder.callbackNoText,Linkify.PHONE_NUMBERS);
		// "N" shows the new badge, "O" hides it but keeps its space, and "L" marks the lock button
		// as selected.
		if(item.getStatus().equals("N")){
			holder.newButton.setVisibility(View.VISIBLE);
		}else if(item.getStatus().equals("O")){
			holder.newButton.setVisibility(View.INVISIBLE);
		}else if(item.getStatus().equals("L")){
			holder.lockButton.setSelected(true);
		}
		holder.dateText.setText(item.getDisplayDate());
		
		final float scale = context.getResources().getDisplayMetrics().density;

		// Text width is the screen width minus 80dp; 3dp more is taken off below to predict how
		// the content text wraps.
		int textWidth = context.getResources().getDisplayMetrics().widthPixels-(int)(80*scale);
		holder.contentText.setText(item.getContent());
		// Same copy, share and delete menu as the container, so a long press on the text itself
		// gets it too.
		holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				longPressed=true;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle(context.getResources().getString(R.string.alime_choose_work));
				CharSequence[] items = new CharSequence[]{
						context.getResources().getString(R.string.alime_copy),
						context.getResources().getString(R.string.alime_share),
						context.getResources().getString(R.string.alime_delete)};

				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Linkify.addLinks(holder.contentText, 0);
						if(which == 0){
							ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = null;

							clip = ClipData.newPlainText("label", item.getContent() );

							clipboard.setPrimaryClip(clip);

							Toast.makeText(context, context.getResources().getString(R.string.alime_copy_success), Toast.LENGTH_SHORT).show();

							dialog.dismiss();
						} else if (which == 1){
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
							sendIntent.putExtra(Intent.EXTRA_TEXT, item.getContent());
							sendIntent.setType("text/plain");
							context.startActivity(Intent.createChooser(sendIntent, "공유"));

						}else{
							if(item.getStatus().equals("L")){
								Toast.makeText(context, context.getResources().getString(R.string.alime_copy_failed_lock), Toast.LENGTH_SHORT).show();

							}else{
								DialogHelper dlg = new DialogHelper(context);
								dlg.setContentText(R.string.alime_del_que);

								dlg.setConfirmButton("", new ResultCallback() {

									@Override
									public void onResult(String result) {

										Intent listIntent = new Intent();
										listIntent.setAction("com.wellevel.mpost.alime.action.alimelist.delete.item");
										listIntent.putExtra("pos", position);
										listIntent.putExtra("iMessageSendSeqno", item.getSendSeqno());
										listIntent.putExtra("serverContext", item.getServerContext());
										context.sendBroadcast(listIntent, "my.wellevel.mpost.PERMISSION");

									}
								});
								dlg.setCancelButton("", new ResultCallback() {

									@Override
									public void onResult(String result) {

									}
								});
								dlg.show();
							}
						}
					}
				});
				builder.show();
				return false;
			}
		});

		// Web addresses, emails, phone numbers and map addresses in the content become clickable
		// spans.
		Linkify.addLinks(holder.contentText, Linkify.ALL);
		// On each finger lift that doesn't end a long press, a click listener is installed and
		// false is returned, so the normal click handling that follows calls it in the same tap; a
		// lift after a long press is consumed and clears the flag.
		holder.contentText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Log.d("ajh",""+longPressed);
				if( event.getAction() == MotionEvent.ACTION_UP ) {


					if (longPressed) {
						longPressed = false;
						return true;
					}

					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// In select mode, taps on the content open nothing.
							if (selectMode) return;

							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
								// !--- 5.0 이전 버전 처리 루틴
								ActivityManager activityManager = (ActivityManager)context.getSystemService (Context.ACTIVITY_SERVICE);
								// Only the top running task is checked, and the item opens only
								// when its top activity is AlimeListActivity.
								List< ActivityManager.RunningTaskInfo > taskInfo = activityManager.getRunningTasks(1);
								for(ActivityManager.RunningTaskInfo info : taskInfo) {
									Log.e("ajh",info.topActivity.getClassName());
									if(info.topActivity.getClassName().equals("com.wellevel.mpost.alime.AlimeListActivity"))
										onItemClick(item);
								}
							} else {
								// 5.0 이후
								AlimeListAdapter.this.onItemClick(item);
							}



						}
					});






				}
				return false;
			}
		});
		// Measures the wrapped content at the predicted width with normal line spacing; one extra
		// line is added to the measured count before the height is calculated.
		StaticLayout textLayout = new StaticLayout(holder.contentText.getText(), holder.contentText.getPaint(), textWidth-(int)(3*scale),
				Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
		int rowCount = 1 + textLayout.getLineCount();
		int rowHeight = calculateRowHeight(holder.contentText, rowCount);

		// Replaces the container's layout params with a fixed pixel height, so its height follows
		// the measured text, not its own content.
		holder.tvListContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));


		// A null or empty memo shows the add-memo button; otherwise the memo, and its length in
		// the counter, are shown.
		if( null == item.getMemo() || ( null != item.getMemo() && item.getMemo().equals("") ) ) {
			holder.memoView.setVisibility(View.GONE);
			holder.memoDefaultButton.setVisibility(View.VISIBLE);
		} else {
			holder.memoView.setVisibility(View.VISIBLE);
			holder.memoDefaultButton.setVisibility(View.GONE);
			holder.memoText.setText(item.getMemo());
			holder.wordLenText.setText(String.valueOf(item.getMemo().toString().length()));
		}




		holder.detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(item);
			}
		});

		// The add button opens the editor empty, and the memo view opens it with the memo
		// currently shown.
		holder.memoDefaultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMemoDialog(holder, item, "");
			}
		});
		holder.memoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMemoDialog(holder, item, holder.memoText.getText().toString());
			}
		});

		// Toggles this header's month in selectedMonths, then rebinds every row so all rows of
		// that month collapse or expand together.
		holder.monthTagLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean delFlag = false;
				for(int i=0;i<selectedMonths.size();i++){
					if(selectedMonths.get(i).equals(item.getMonthTag())){
						selectedMonths.remove(i);
						delFlag = true;
					}
				}
				if(!delFlag){
					selectedMonths.add(item.getMonthTag());
				}
				notifyDataSetChanged();
			}
		});

		holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(item);
			}
		});

		// The prompt text depends on whether the row is locked now; only the confirm callback
		// changes the state.
		holder.lockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper dlg = new DialogHelper(context);

				String tempText="";

				if(v.isSelected()){
					tempText=context.getResources().getString(R.string.alime_popup1);
				}else{
					tempText=context.getResources().getString(R.string.alime_popup2);
				}

				dlg.setContentText(tempText);
				dlg.setConfirmButton("", new ResultCallback() {

					@Override
					public void onResult(String result) {
						// Confirm flips the lock: locked sets status "L" and the stored loaded
						// status, unlocked sets "O" and the opened status.
						v.setSelected(!v.isSelected());
						if(v.isSelected()){
							item.setStatus("L");
							holder.lockButton.setSelected(true);
							MessageStore.setLoadedStatus(context, item.getSendSeqno(), item.getServerContext());
						}else if(!v.isSelected()){
							item.setStatus("O");
							holder.lockButton.setSelected(false);
							MessageStore.setOpenedStatus(context, item.getSendSeqno(), item.getServerContext());
						}

					}
				});

				dlg.setCancelButton("", new ResultCallback() {

					@Override
					public void onResult(String result) {

					}
				});

				dlg.show();
			}
		});

		// The checkbox listener is set before setChecked, so the check state set here goes to this
		// row's item and not to the message the recycled row showed before.
		if(selectMode && !item.getStatus().equals("L")) {
			holder.checkBox.setVisibility(View.VISIBLE);

			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					item.setChecked(holder.checkBox.isChecked());
				}
			});
			holder.checkBox.setChecked(item.isChecked());

			// In select mode the row's click actions are removed so taps can't open, edit or lock
			// a message.
			holder.detailButton.setOnClickListener(null);
			holder.memoDefaultButton.setOnClickListener(null);
			holder.memoView.setOnClickListener(null);
			holder.lockButton.setOnClickListener(null);
			holder.layoutContainer.setOnClickListener(null);
		} else if(selectMode && item.getStatus().equals("L")) {
			holder.checkBox.setVisibility(View.GONE);

			holder.detailButton.setOnClickListener(null);
			holder.memoDefaultButton.setOnClickListener(null);
			holder.memoView.setOnClickListener(null);
			holder.lockButton.setOnClickListener(null);
			holder.layoutContainer.setOnClickListener(null);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// A row whose month tag is collapsed hides its contents and uses the second header
		// background; otherwise both are set back, since the row may be recycled.
		boolean monthTagEnabled=false;
		for(int i=0;i<selectedMonths.size();i++){
			if(selectedMonths.get(i).equals(item.getMonthTag())){
				holder.monthTagLayout.setBackgroundResource(R.drawable.alime_bg_month_tag02);
				holder.contents.setVisibility(View.GONE);
				monthTagEnabled=true;
				break;
			}
		}
		if(!monthTagEnabled){
			holder.monthTagLayout.setBackgroundResource(R.drawable.alime_bg_month_tag01);
			holder.contents.setVisibility(View.VISIBLE);
		}

		
		return view;
	}
}
