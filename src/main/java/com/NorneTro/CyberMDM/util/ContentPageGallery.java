/*
 * A Gallery that moves at most one item per fling and can be frozen against touch scrolling.
 */
package com.NorneTro.CyberMDM.util;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 每次滑动只翻一页的Gallery；setIsScrollable(false) 后不再响应拖动和滑动
 */
public class ContentPageGallery extends Gallery {
	private boolean isScrollable = true;

	public ContentPageGallery(Context context) {
		super(context);
	}

	public void setIsScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return isScrollable && super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (!isScrollable) {
			return false;
		}
		// The fling becomes one D-pad step: a rightward fling (positive velocityX) selects the
		// previous item, and a leftward one selects the next.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
