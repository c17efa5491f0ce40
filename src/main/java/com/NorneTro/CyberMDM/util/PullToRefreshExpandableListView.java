/*
 * Wraps RefreshHead around an ExpandableListView, passing it every touch before the normal list
 * handling.
 */
package com.NorneTro.CyberMDM.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * ExpandableListView with the pull-to-refresh header (layout head) as its first header view.
 */
public class PullToRefreshExpandableListView extends ExpandableListView {

	/**
	 * Extends the ListView listener so that the same RefreshHead field can hold it.
	 */
	public interface OnRefreshListener extends PullToRefreshListView.OnRefreshListener {
	}

	private final RefreshHead head;

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		head = new RefreshHead(context);
		// The header is not selectable, so taps on it are not item clicks. It takes position 0.
		addHeaderView(head.view, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		head.refreshListener = refreshListener;
	}

	/** Shows the refreshing state for the first load. */
	public void firstOn() {
		head.firstOn();
	}

	public void onRefreshComplete() {
		head.onRefreshComplete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The head starts tracking a drag only while the first visible row, the header, is at
		// position 0.
		head.onTouchEvent(event, getFirstVisiblePosition() == 0);
		return super.onTouchEvent(event);
	}
}
