/*
 * Tracks a drag through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. It shows each
 * state by swapping the arrow for a spinner, setting the tip text and sliding the header with its
 * top padding. The owning list passes each touch to onTouchEvent, and onRefreshComplete stamps the
 * time and hides the header again.
 */
package com.NorneTro.CyberMDM.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.NorneTro.CyberMDM.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The pull-to-refresh header (layout head) and its states, shared by PullToRefreshListView and
 * PullToRefreshExpandableListView. Pulling the list down past the header and letting go calls
 * onRefresh.
 */
class RefreshHead {
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves half as far as the finger. */
	private static final int RATIO = 2;

	final LinearLayout view;
	private final ImageView arrowImageView;
	private final ProgressBar progressBar;
	private final TextView tipsTextView;
	private final TextView lastUpdatedTextView;
	/**
	 * The natural height of the content; a top padding of minus this value hides the header fully.
	 */
	private final int headHeight;
	private final Context context;
	private int state = DONE;
	/**
	 * Negative while no drag is being tracked.
	 */
	private float startY = -1;
	PullToRefreshListView.OnRefreshListener refreshListener;

	RefreshHead(Context context) {
		this.context = context;
		view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) view.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) view.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) view.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) view.findViewById(R.id.head_lastUpdatedTextView);
		// Measured with an unspecified size because the header is not laid out yet.
		view.findViewById(R.id.head_contentLayout).measure(0, 0);
		headHeight = view.findViewById(R.id.head_contentLayout).getMeasuredHeight();
		setState(DONE);
	}

	/** Follows the finger while the list is at its top. */
	void onTouchEvent(MotionEvent event, boolean atTop) {
		// During a refresh, touches are ignored until onRefreshComplete resets the state.
		if (state == REFRESHING) {
			return;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = atTop ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began lower in the list starts tracking from the point where the list
			// reaches its top.
			if (startY < 0 && atTop) {
				startY = event.getY();
			}
			if (startY >= 0) {
				// With headHeight 60, a drag of 150 px gives 75, which means release-to-refresh
				// and a padding of 15. A drag of 80 px gives 40, which means pull-to-refresh and a
				// padding of -20.
				int pulled = (int) (event.getY() - startY) / RATIO;
				setState(pulled >= headHeight ? RELEASE_TO_REFRESH
						: pulled > 0 ? PULL_TO_REFRESH : DONE);
				if (pulled > 0) {
					view.setPadding(0, pulled - headHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Only a release past the full header height starts a refresh; any shorter release
			// hides the header.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else {
				setState(DONE);
			}
			break;
		}
	}

	private void setState(int newState) {
		state = newState;
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE_TO_REFRESH) {
			tipsTextView.setText(R.string.refresh_release_text);
		} else if (state == REFRESHING) {
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			view.setPadding(0, 0, 0, 0);
		} else {
			tipsTextView.setText(R.string.refresh_down_text);
		}
		if (state == DONE) {
			view.setPadding(0, -headHeight, 0, 0);
		}
	}

	void firstOn() {
		setState(REFRESHING);
	}

	void onRefreshComplete() {
		lastUpdatedTextView.setText(context.getString(R.string.pull_to_refresh_complete)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		setState(DONE);
	}
}
