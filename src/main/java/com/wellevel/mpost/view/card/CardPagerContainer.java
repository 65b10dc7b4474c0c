package com.wellevel.mpost.view.card;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the card manager's ViewPager (CardMainActivity gives it the CardPagerAdapter). The pages
 * beside the current one stay drawn, and each page change is broadcast as
 * ACTION_FLICKING_LAYOUT_PAGE_SELECTED with the page "position", which CardMainActivity's
 * receiver turns into the page indicator.
 */
public class CardPagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;

	public CardPagerContainer(Context context) {
		super(context);
		init(context);
	}

	public CardPagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The neighbouring cards are drawn outside the current page's bounds.
		setClipChildren(false);

		viewPager = new ViewPager(context);
		addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		viewPager.addOnPageChangeListener(this);
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Redraws the neighbours while the pages move, since they lie outside the pager's clip.
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		// Sent like CardPagerAdapter's ACTION_FLICKING_LAYOUT_CLICK: the package name as category,
		// only to holders of the app's permission.
		Intent intent = new Intent();
		intent.setAction("com.wellevel.mpost.card.ACTION_FLICKING_LAYOUT_PAGE_SELECTED");
		intent.addCategory(getContext().getPackageName());
		intent.putExtra("position", position);
		getContext().sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
