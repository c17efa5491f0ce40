/*
 * Gallery that, once setAutoScroll is called, advances one item every 7000ms, wraps to the first
 * item after the last, and holds still while a finger is down. Flings move exactly one item
 * through D-pad key handling.
 */
package com.NorneTro.CyberMDM.control;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class OtherGallery extends Gallery {
	private boolean isAutoScroll = false;
	private RunUpdateTime runUpdateTime;
	private Handler handler;

	public OtherGallery(Context context) {
		super(context);

	}

	/**
	 * The timer keeps running either way; these flags only make ticks skip while the gallery is
	 * touched and move again after release.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventAction = event.getAction();
		switch (eventAction) {
		case MotionEvent.ACTION_DOWN:
			isAutoScroll = false;
			break;
		case MotionEvent.ACTION_UP:
			isAutoScroll = true;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Any fling, whatever its speed, becomes a single-item step, and returning true keeps
	 * Gallery's own momentum scroll from running. An auto tick passes e1 as null, so
	 * isScrollingLeft gives false and the step goes right, to the next item.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		int keycode;
		if (isScrollingLeft(e1, e2)) {
			keycode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keycode, null);
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		if (e1 == null) {
			return false;
		}
		return e2.getX() > e1.getX();
	}

	public void setAutoScroll() {
		isAutoScroll = true;
		RunUpdateTime runUpdateTime = new RunUpdateTime();
		// 开启时间控制器
		handler = new Handler();
		handler.postDelayed(runUpdateTime, 7000L);
		this.runUpdateTime = runUpdateTime;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Auto-advance stops while the gallery is off the window and starts again when it is back.
		if (runUpdateTime != null) {
			handler.removeCallbacks(runUpdateTime);
			handler.postDelayed(runUpdateTime, 7000L);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (runUpdateTime != null) {
			handler.removeCallbacks(runUpdateTime);
		}
	}

	class RunUpdateTime implements Runnable {
		public void run() {
			// While attached, the task reschedules itself every 7000ms; isAutoScroll only decides
			// whether this tick moves. At the last item it wraps to 0.
			if (isAutoScroll) {
				// The listener is called directly with position 0 and a null parent and view, so
				// one must be set and must tolerate those nulls.
				if (getSelectedItemPosition() == getAdapter().getCount() - 1) {
					setSelection(0);
					getOnItemSelectedListener().onItemSelected(null, null, 0, 0);
				} else {
					onFling(null, null, 50F, 0);
				}
			}
			handler.removeCallbacks(runUpdateTime);
			runUpdateTime = RunUpdateTime.this;
			handler.postDelayed(RunUpdateTime.this, 7000L);
		}
	}
}
