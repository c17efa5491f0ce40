/*
 * Base for pages hosted inside an ActivityGroup, where each page's window view is stacked in a
 * shared container. startGroupActivity slides the current page left and a new page in from the
 * right, passing this page's class name as preActivityId. finishActivity slides this page out to
 * the right, brings the previous page back by that id, and destroys this page when the slide ends.
 * During slides a shared transparent overlay in the parent's window swallows touches.
 */
package com.NorneTro.CyberMDM.control;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 解决 Activity 切换效果 所有需要tab方式的activity建议继承该类
 * 
 */
public abstract class SkipActivity extends Activity {

	private String preActivityId = null;
	private String currentActivityId = null;
	/**
	 * A separate 200ms duration; NavigationBarActivity's 250ms field of the same name does not
	 * change it.
	 */
	private int animationDuration = 200;

	protected int screen_width;
	protected int screen_height;

	/**
	 * Static, so one overlay is shared by all pages. It is created once per parent group and
	 * attached to that group's window.
	 */
	private static BaffleView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screen_width = getWindowManager().getDefaultDisplay().getWidth();
		screen_height = getWindowManager().getDefaultDisplay().getHeight();
		// The class name doubles as the page id in the group's LocalActivityManager, so each class
		// has at most one page registered there at a time.
		currentActivityId = getClass().getName();
		Intent intent = getIntent();
		if (intent != null) {
			preActivityId = intent.getStringExtra("preActivityId");
		}
	}

	/**
	 * While isTouch is false, onTouchEvent returns true and consumes every touch that reaches it;
	 * once isTouch is true it returns false and lets touches through.
	 */
	static class BaffleView extends View {

		private boolean isTouch = false;

		public BaffleView(Context context) {
			super(context);
		}

		public void setIsTouch(boolean isTouch) {
			this.isTouch = isTouch;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return !isTouch;
		}
	}

	/**
	 * The decor view is only animated, not removed, so this page stays in the container beneath
	 * the incoming one.
	 */
	private void pauseCurrentActivity() {
		TranslateAnimation animation = new TranslateAnimation(0, -screen_width,
				0, 0);
		animation.setDuration(animationDuration);
		animation.setInterpolator(new LinearInterpolator());

		View view = getWindow().getDecorView();
		view.startAnimation(animation);
	}

	/**
	 * The parent group's own window, where the overlay lives, whereas getParentViewGroup is the
	 * container shared by the stacked pages.
	 */
	private ViewGroup getBasicViewGroup() {
		return (ViewGroup) getParent().getWindow().getDecorView();
	}

	private ViewGroup getParentViewGroup() {
		return (ViewGroup) getWindow().getDecorView().getParent();
	}

	private BaffleView getBaffleView() {
		// A new overlay is made when none exists or when the existing one belongs to another
		// group's window.
		if (view == null || view.getParent() != getBasicViewGroup()) {
			view = new BaffleView(getParent());
			view.setBackgroundColor(Color.argb(0, 0, 0, 0));
			getBasicViewGroup().addView(view,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
		}
		return view;
	}

	/**
	 * If no page is registered under preActivityId, nothing slides back. Otherwise, starting it
	 * again under the same id brings that page's window view back, and the view then slides in
	 * from the left over the same 200ms as the outgoing page.
	 */
	private void wakeupPreActivity() {
		LocalActivityManager activityManager = ((ActivityGroup) getParent())
				.getLocalActivityManager();
		Activity activity = activityManager.getActivity(preActivityId);

		if (activity != null) {
			Class c = activity.getClass();
			Intent intent = new Intent(this, c);
			View view = activityManager.startActivity(preActivityId, intent)
					.getDecorView();
			TranslateAnimation animation = new TranslateAnimation(
					-screen_width, 0, 0, 0);
			animation.setDuration(animationDuration);
			animation.setInterpolator(new LinearInterpolator());

			view.requestFocus();
			view.startAnimation(animation);
		}
	}

	/**
	 * 当前页面滑出，并唤醒上一个页面
	 */
	public void finishActivity() {
		TranslateAnimation animation = new TranslateAnimation(0, screen_width,
				0, 0);
		animation.setDuration(animationDuration);
		animation.setAnimationListener(animationListener);
		animation.setInterpolator(new LinearInterpolator());
		View view = getWindow().getDecorView();
		view.startAnimation(animation);
		// Called right after the slide-out starts so both pages move together; the listener
		// removes this page only once its slide ends.
		wakeupPreActivity();
	}

	/**
	 * 做一个屏障，不让该页面中的按钮可用
	 */
	private Animation.AnimationListener startAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			getBaffleView().setIsTouch(false);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			getBaffleView().setIsTouch(true);
		}
	};

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	public void startGroupActivity(Intent intent) {

		LocalActivityManager activityManager = ((ActivityGroup) getParent())
				.getLocalActivityManager();

		// 当前页面隐藏
		pauseCurrentActivity();
		// Lets the new page find this one again in wakeupPreActivity.
		intent.putExtra("preActivityId", currentActivityId);

		// The intent must name an explicit component; its class name becomes the new page's id.
		String className = intent.getComponent().getClassName();

		View view = activityManager.startActivity(className, intent)
				.getDecorView();
		// A page of a class already open comes back with its window, still in its old place.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}

		getParentViewGroup().addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		TranslateAnimation animation = new TranslateAnimation(screen_width, 0,
				0, 0);
		animation.setDuration(animationDuration);
		animation.setAnimationListener(startAnimationListener);
		animation.setInterpolator(new LinearInterpolator());

		view.requestFocus();
		view.startAnimation(animation);
	}

	/**
	 * 该页面较隐藏刷去后，删除子页面
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			getBaffleView().setIsTouch(false);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			destroyCurrentActivity();
			getBaffleView().setIsTouch(true);
		}
	};

	@SuppressWarnings("unchecked")
	protected void destroyCurrentActivity() {
		LocalActivityManager activityManager = ((ActivityGroup) getParent())
				.getLocalActivityManager();
		View currentActivityView = getWindow().getDecorView();

		getParentViewGroup().removeView(currentActivityView);
		// 移除页面（包括：Activity,View）
		activityManager.destroyActivity(currentActivityId, true);
		try {
			Field mActivitiesField = LocalActivityManager.class
					.getDeclaredField("mActivities");
			mActivitiesField.setAccessible(true);
			Map<String, Object> mActivities = null;
			try {
				mActivities = (Map<String, Object>) mActivitiesField
						.get(activityManager);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// Drops the id from the manager's private record map by reflection, so no entry stays
			// under it when the class is next started; reflection failures are only printed.
			mActivities.remove(currentActivityId);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}
}
