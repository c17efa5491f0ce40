/*
 * Builds a horizontally scrolling tab bar whose tabs come from a BaseAdapter, with left and right
 * arrow images overlaid at the edges. setAdapter adds the tab views to a horizontal LinearLayout
 * inside a HorizontalScrollView. Clicking a tab calls setSelection, which notifies the listener
 * and scrolls a partly hidden tab into view. computeScroll keeps each arrow visible only while
 * there is more content on its side. The selection listener must be set before the first selection
 * change, because setSelection calls it without a null check.
 */
package com.NorneTro.CyberMDM.control;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.NorneTro.CyberMDM.util.Utils;

public class FlickBar extends FrameLayout {

	protected HorizontalScrollView scrollView = null;
	private ImageView mLeftArrow = null;
	private ImageView mRightArrow = null;
	private LinearLayout mLayout = null;
	private int mTabHeight = 0;
	private int mGetID = 0;
	/**
	 * Number of tabs, copied from the adapter by setAdapter.
	 */
	private int count = 0;
	/**
	 * Never assigned, so getView always receives null and builds a new view for each tab.
	 */
	private View mConvertView = null;
	private View[] mTabView = null;
	/**
	 * Total scrollable width, cached on each computeScroll and read by getChildViewRight.
	 */
	private int scrollViewLength = 0;

	/**
	 * Tab height in dp, converted to pixels for the scroll view and the arrow overlay.
	 */
	final int Tab_Height = 40;

	public FlickBar(Context context) {
		super(context);
		mTabHeight = Tab_Height;

		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layoutLP.setMargins(Utils.dipToPixels(context, 20), 0,
				Utils.dipToPixels(context, 20), 0);

		scrollView = new HorizontalScrollView(context) {

			@Override
			public void computeScroll() {
				// The left arrow shows once the bar is scrolled away from 0. The right arrow shows
				// while the visible width plus the offset is still short of the full range.
				final int scrollX = computeHorizontalScrollOffset();
				scrollViewLength = computeHorizontalScrollRange();
				mLeftArrow.setVisibility(scrollX == 0 ? View.INVISIBLE
						: View.VISIBLE);
				mRightArrow
						.setVisibility(FlickBar.this.getWidth() + scrollX < computeHorizontalScrollRange() ? View.VISIBLE
								: View.INVISIBLE);
				super.computeScroll();
			}

		};
		LinearLayout.LayoutParams scrollLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				Utils.dipToPixels(context, mTabHeight));
		scrollView.setLayoutParams(scrollLP);
		scrollView.setHorizontalScrollBarEnabled(false);
		addView(scrollView);
		scrollView.addView(mLayout, layoutLP);

		// Added after the scroll view, so the arrows are drawn on top of it at the same height.
		RelativeLayout arrowLayout = new RelativeLayout(context);
		FrameLayout.LayoutParams arrowLayoutLP = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				Utils.dipToPixels(context, mTabHeight));
		addView(arrowLayout, arrowLayoutLP);

		mLeftArrow = new ImageView(context);
		RelativeLayout.LayoutParams leftArrowLP = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		leftArrowLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		arrowLayout.addView(mLeftArrow, leftArrowLP);

		mRightArrow = new ImageView(context);
		RelativeLayout.LayoutParams rightArrowLP = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		rightArrowLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrowLayout.addView(mRightArrow, rightArrowLP);
	}

	private void slideBar(int velocity) {
		scrollView.scrollBy(velocity, 0);
	}


	/**
	 * mGetID starts at 0, so tab 0 counts as selected from the start and selecting it again does
	 * nothing. After notifying the listener, the bar scrolls at most one way: left first, then
	 * right.
	 */
	public void setSelection(int position) {
		if (position != mGetID) {
			mGetID = position;
			onItemSelectedListener.onItemSelected(null, mTabView[position],
					position, 0);

			int lengthTmp;
			lengthTmp = getChildViewLeft(position);
			// For example, with tabs 100px wide, position 2 and scrollX 250, the left value is 300
			// - 250 = 50. That is less than 100, so the bar scrolls by -150 to reach scrollX 100.
			if (lengthTmp < mTabView[position].getWidth()) {
				slideBar(-(Math.abs(lengthTmp) + mTabView[position].getWidth()));
				return;
			}
			lengthTmp = getChildViewRight(position);
			if (lengthTmp < mTabView[position].getWidth()) {
				slideBar(Math.abs(lengthTmp) + mTabView[position].getWidth());
				return;
			}

		}
	}

	/**
	 * Sums the widths of tabs 0 through position and subtracts the scroll offset, which gives the
	 * tab's right edge measured from the visible left edge.
	 */
	private int getChildViewLeft(int position) {
		int length = 0;
		for (int i = 0; i <= position; i++) {
			length += mTabView[i].getWidth();
		}
		return length - Math.abs(scrollView.getScrollX());
	}

	/**
	 * Sums the widths from position to the last tab and subtracts the hidden width beyond the
	 * right edge, which gives the tab's left edge measured from the visible right edge.
	 */
	private int getChildViewRight(int position) {
		int length = 0;
		for (int i = position; i < count; i++) {
			length += mTabView[i].getWidth();
		}
		return length
				- Math.abs(scrollViewLength
						- (scrollView.getScrollX() + getWidth()));
	}

	/**
	 * Each tab gets a listener that remembers its index. The tab views are added to the existing
	 * layout without clearing it first.
	 */
	public void setAdapter(BaseAdapter baseAdapter) {
		count = baseAdapter.getCount();
		mTabView = new View[count];
		for (int i = 0; i < count; i++) {
			mTabView[i] = baseAdapter.getView(i, mConvertView, this);
			mLayout.addView(mTabView[i]);
			mTabView[i].setOnClickListener(new TabOnClickListener(i));
		}
	}

	class TabOnClickListener implements OnClickListener {
		private int id;

		public TabOnClickListener(int id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			setSelection(id);
		}
	}

	private AdapterView.OnItemSelectedListener onItemSelectedListener = null;


	public void setOnItemSelectedListener(
			AdapterView.OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}


}
