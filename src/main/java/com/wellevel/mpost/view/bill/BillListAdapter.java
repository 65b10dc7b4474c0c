/*
 * Drives an expandable list where each group is either an account summary with its own child rows
 * or a placeholder row that shows counts. Groups come from a flat list, and children come from a
 * parallel raw list of lists that uses the same group position. A group whose getCardType is empty
 * is drawn as the placeholder and reports zero children. Each child row's toggle writes its state
 * back into the child and group models, adjusts the hosting activity's selectedCount and may
 * uncheck the shared allToggle. Every row view is inflated fresh on each call, and convertView is
 * never reused.
 */
package com.wellevel.mpost.view.bill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wellevel.mpost.R;
import com.wellevel.mpost.bill.model.UserAccount;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.UiUtils;

import java.util.List;
import java.util.Locale;

public class BillListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ToggleButton allToggle;

	private LayoutInflater inflater;

	/**
	 * Set to false only around the programmatic allToggle.setChecked call in a child listener, and
	 * set back to true after the data set is redrawn.
	 */
	public boolean checkListenerEnabled = true;
	public boolean expandedAll = false;
	public Locale locale;
	/**
	 * 0 hides every child toggle. 1 shows it, or keeps its space blank when the child's start URL
	 * is "L". Any other value leaves the inflated visibility unchanged.
	 */
	public int lockMode;

	private List<UserAccount> groups;
	private List<UserAccount> currentChildren;
	/**
	 * Element i must be a List of UserAccount for group i. Nothing checks this until the unchecked
	 * casts at each use.
	 */
	private List children;

	/**
	 * Static, so every instance shares these values and each constructor call overwrites them.
	 * getGroupView compares them to decide whether the placeholder row still offers more items.
	 */
	public static int totalCount = 0;
	public static int visibleCount = 0;

	public BillListAdapter(
			Context context,
			int lockMode,
			ToggleButton allToggle,
			List<UserAccount> groups,
			List childrens,
			int calcCount,
			int visibleCount) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.lockMode = lockMode;
		this.groups = groups;
		this.children = childrens;
		this.allToggle = allToggle;
		// These assignments write the static fields through the instance.
		this.totalCount = calcCount;
		this.visibleCount = visibleCount;

		locale = context.getResources().getConfiguration().locale;
	}

	/**
     * 동기화 설정 관련된 토글 레이아웃의 visibility 설정
     */
    private void updateToggleVisibility(ToggleButton toggle, String toggleLoginType) {
        // A null login type is treated as empty, so the equals check below cannot throw.
        toggleLoginType = (toggleLoginType != null) ? toggleLoginType : "";
        switch (lockMode) {
        case 0:
            toggle.setVisibility(View.GONE);
            break;

        case 1:
            if (toggleLoginType.equals("L")) {
                toggle.setVisibility(View.INVISIBLE);
            } else {
                toggle.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The cast is unchecked. currentChildren keeps the last group list that was looked up.
		currentChildren = (List<UserAccount>) children.get(groupPosition);

		return currentChildren.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View ListChildView = null;

		TextView strTextView1;
		UserAccount bill;

		// A new row is inflated on every call and convertView is ignored, so the listener set
		// below always belongs to a fresh toggle.
		ListChildView = inflater.inflate(R.layout.bill_list_onerow, null);

		strTextView1 = (TextView) ListChildView.findViewById(R.id.childview_price1);

		bill = (UserAccount) ((List) children.get(groupPosition)).get(childPosition);

		ToggleButton childToggle = (ToggleButton) ListChildView.findViewById(R.id.childview_checkbox);
		ImageView imageListNew = (ImageView) ListChildView.findViewById(R.id.childview_listnew);
		ImageView imageStaticon = (ImageView) ListChildView.findViewById(R.id.childview_statticon);

		imageStaticon.setVisibility(View.GONE);

		RelativeLayout root = (RelativeLayout) ListChildView.findViewById(R.id.expandablelist_childview);

		LinearLayout llBlank = (LinearLayout) ListChildView.findViewById(R.id.llblank);
		LinearLayout llChildTop = (LinearLayout) ListChildView.findViewById(R.id.llchildview_bottom);
		ImageView mImageDivider = (ImageView) ListChildView.findViewById(R.id.divider);

		TextView strStattTtile = (TextView) ListChildView.findViewById(R.id.childview_statttitle);
		TextView strStattText = (TextView) ListChildView.findViewById(R.id.childview_statt);
		TextView strTextView = (TextView) ListChildView.findViewById(R.id.childview_title);
		TextView priceView = (TextView) ListChildView.findViewById(R.id.childview_price);
		TextView price1View = (TextView) ListChildView.findViewById(R.id.childview_price1);

		// Group 0 uses the "now" backgrounds. Every later group uses the "past" ones.
		if (groupPosition == 0) {
			root.setBackgroundResource(R.drawable.now_list_mid_bg);
			llChildTop.setBackgroundResource(R.drawable.now_list_bottom_bg);
		} else {
			root.setBackgroundResource(R.drawable.past_list_mid_bg);
			llChildTop.setBackgroundResource(R.drawable.past_list_bottom_bg);
		}

		// The last child swaps its divider for a blank spacer, which closes off the group
		// visually.
		if (isLastChild) {
			mImageDivider.setVisibility(View.GONE);
			llBlank.setVisibility(View.VISIBLE);
		} else {
			mImageDivider.setVisibility(View.VISIBLE);
			llBlank.setVisibility(View.GONE);
		}

		// Terms "Y" with start "L" shows the lock icon, terms "Y" with any other start hides the
		// icon but keeps its space, and any terms value other than "Y" shows the post icon. A null
		// terms or start value throws here.
		if (bill.getTermsUrl().equals("Y")) {
			if (bill.getStartUrl().equals("L")) {
				// 잠금 처리.
				imageListNew.setVisibility(View.VISIBLE);
				imageListNew.setImageResource(R.drawable.icon_list_lock);
			} else {
				imageListNew.setVisibility(View.INVISIBLE);
			}
		} else {
			// New 추가
			imageListNew.setVisibility(View.VISIBLE);
			imageListNew.setImageResource(R.drawable.ico_post);
		}

		// 타입에 따른 아이콘 표시 처리.
		if (bill.getLoginDate() != null) {
			if (bill.getLoginDate().equals("01")) {
				imageStaticon.setImageResource(R.drawable.icon_remit);
			} else if (bill.getLoginDate().equals("02")) {
				imageStaticon.setImageResource(R.drawable.icon_card);
			} else if (bill.getLoginDate().equals("03")) {
				imageStaticon.setImageResource(R.drawable.icon_bill_letter);
			} else {
				imageStaticon.setImageResource(R.drawable.icon_etc);
			}
		}

		String deviceText = "";

		// The three branches differ only in the title string. Each one trims the first five
		// characters from an address of at least 9 characters, so "ABCDE 1234" becomes "1234",
		// while shorter values are shown unchanged.
		if (bill.getBranchCode().equals("S01")) {
			strStattTtile.setText(R.string.bill_msg_Payment_day);
			deviceText = bill.getIpAddress();
			if (deviceText.length() >= 9) {
				deviceText = deviceText.substring(5).trim();
			}
		} else {
			if (bill.getMemo().equals("3000000002")) {
				strStattTtile.setText(R.string.bill_msg_Payment3_day);
				deviceText = bill.getIpAddress();

				if (deviceText.length() >= 9) {
					deviceText = deviceText.substring(5).trim();
				}
			} else {
				strStattTtile.setText(R.string.bill_msg_Payment2_day);
				deviceText = bill.getIpAddress();

				if (deviceText.length() >= 9) {
					deviceText = deviceText.substring(5).trim();
				}
			}
		}
		strStattText.setText(deviceText);

		String  price = "";
		// The raw network-type value is used as the amount. It is formatted for display and also
		// handed, unformatted, to shrinkTextSize.
		price = bill.getNetworkType();

		// Characters 0-5 of getCarrier are compared as one year-and-month number, so any date
		// before June 2011 shows the coupon code. For example, "201105" shows the coupon code and "201206" shows the bank
		// name. A value shorter than 6 characters or not numeric throws.
		if (Integer.parseInt("201106") > Integer.parseInt(bill.getCarrier().substring(0, 6))) {
			strTextView.setText(bill.getCouponCode());
		} else {
			strTextView.setText(bill.getBankName());
		}

		priceView.setText(DataUtil.formatAmount(price));

		UiUtils.shrinkTextSize(priceView, 9, price, priceView.getTextSize());

		// The checked state is set before the listener is attached, so restoring it does not count
		// as a user change.
		updateToggleVisibility(childToggle, bill.getStartUrl());
		childToggle.setChecked(bill.isSyncEnabled());
		// Unchecking decrements the activity's selectedCount and clears the parent group's sync
		// flag. Checking increments the count but leaves the group flag alone. The context must be
		// a BillExpandableListActivity, or the cast throws.
		childToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((UserAccount) ((List) children.get(groupPosition)).get(childPosition)).setSyncEnabled(isChecked);
				// 그룹 상태가 체크 상태일경우, 그 그룹의 전체선택을 false 처리한다.
				if (!isChecked) {
					((BillExpandableListActivity) context).selectedCount -= 1;
					((UserAccount) groups.get(groupPosition)).setSyncEnabled(isChecked);
				} else {
					((BillExpandableListActivity) context).selectedCount += 1;
				}
				// 전체 계좌 동기화 버튼 상태를 해제한다.
				if (allToggle.isChecked() && !isChecked) {
					// The flag is lowered while allToggle is unchecked here, so code reading it
					// can tell this change apart from a direct tap.
					checkListenerEnabled = false;
					allToggle.setChecked(isChecked);
				}
				// Redraws every row. Because rows are rebuilt, each toggle picks up its state
				// again from the models.
				notifyDataSetChanged();
				checkListenerEnabled = true;
			}
		});

		return ListChildView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		UserAccount bill = (UserAccount) getGroup(groupPosition);
		// A group with an empty card type is the placeholder row and must never expand, so it
		// reports no children even if its child list has entries.
		if (DataUtil.isEmpty(bill.getCardType())) {
			// 자식이 없는 더미 데이터로 반환하도록 0을 반환함
			return 0;
		}
		return ((List) children.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View ListGroupView = null;

		TextView strTextView1;

		LinearLayout lltop;
		LinearLayout llbottom;

		TextView strTextView;
		TextView strTextView2;

		UserAccount bill = (UserAccount) getGroup(groupPosition);

		// A non-empty card type means a real account group. Otherwise the placeholder layout is
		// used.
		if (!DataUtil.isEmpty(bill.getCardType())) {
			ListGroupView = inflater.inflate(R.layout.bill_expandablelist_group, null);
			strTextView1 = (TextView) ListGroupView.findViewById(R.id.groupview_price1);

			ImageView fold = (ImageView) ListGroupView.findViewById(R.id.groupview_listfold);
			lltop = (LinearLayout) ListGroupView.findViewById(R.id.llgroupview_top);
			llbottom = (LinearLayout) ListGroupView.findViewById(R.id.llgroupview_bottom);

			strTextView = (TextView) ListGroupView.findViewById(R.id.groupview_title);
			strTextView2 = (TextView) ListGroupView.findViewById(R.id.groupview_price);
			strTextView1 = (TextView) ListGroupView.findViewById(R.id.groupview_price1);
			TextView strTextCnt = (TextView) ListGroupView.findViewById(R.id.groupview_cnt);

			// The count label appears if any child's terms value is "N". With children "Y", "N",
			// "Y", the loop stops at the second child and shows the label. An empty child list
			// leaves stopcheck true and hides it.
			List delChildForNewList = (List) children.get(groupPosition);
			boolean stopcheck = true;
			for (int i = 0; i < delChildForNewList.size(); i++) {
				if (((UserAccount) delChildForNewList.get(i)).getTermsUrl().equals("N")) {
					stopcheck = false;

					break;
				} else {
					stopcheck = true;
				}
			}

			if (stopcheck) {
				strTextCnt.setVisibility(View.GONE);
			} else {
				strTextCnt.setVisibility(View.VISIBLE);
			}

			// An expanded group shows the up arrow and hides its bottom strip, so the child rows
			// supply the bottom background instead.
			if (isExpanded) {
				fold.setImageResource(R.drawable.icon_list_up);
				llbottom.setVisibility(View.GONE);
			} else {
				fold.setImageResource(R.drawable.icon_list_down);
				llbottom.setVisibility(View.VISIBLE);
			}

			strTextView.setText(bill.getBankName());

			String price = "";
			price = bill.getNetworkType();

			strTextView2.setText(DataUtil.formatAmount(price));

			UiUtils.shrinkTextSize(strTextView2, 9, price, strTextView2.getTextSize());

			if (groupPosition == 0) {
				lltop.setBackgroundResource(R.drawable.now_list_top_bg);
				llbottom.setBackgroundResource(R.drawable.now_list_bottom_bg);
			} else {
				lltop.setBackgroundResource(R.drawable.past_list_top_bg);
				llbottom.setBackgroundResource(R.drawable.past_list_bottom_bg);
			}
		} else {
			// The tag stays "More" while some items are still hidden. When totalCount equals
			// visibleCount, the expand icon and title are hidden and the tag becomes "Total".
			String tag = "More";

			ListGroupView = inflater.inflate(R.layout.bill_listexpand, null);

			// 모든 항목이 표시된 경우 더보기 표시를 숨김
			if (totalCount == visibleCount) {
				((ImageView) ListGroupView.findViewById(R.id.childview_listexpand)).setVisibility(View.GONE);
				((TextView) ListGroupView.findViewById(R.id.childview_title)).setVisibility(View.GONE);
				tag = "Total";
			}
			ListGroupView.setTag(tag);

			((TextView) ListGroupView.findViewById(R.id.totalDataCnt))
					.setText("" + bill.getRetryCount());
			((TextView) ListGroupView.findViewById(R.id.newDataCnt))
					.setText("" + bill.getTimeoutSec());
		}

		return ListGroupView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
