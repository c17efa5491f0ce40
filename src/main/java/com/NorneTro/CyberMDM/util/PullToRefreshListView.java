package com.NorneTro.CyberMDM.util;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView with the pull-to-refresh header (layout head) as its first header view.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private final RefreshHead head;

	public PullToRefreshListView(Context context) {
		super(context);
		head = new RefreshHead(context);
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
		head.onTouchEvent(event, getFirstVisiblePosition() == 0);
		return super.onTouchEvent(event);
	}
}
