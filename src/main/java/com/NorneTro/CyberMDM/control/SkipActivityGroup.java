/*
 * Hosts tab pages inside one content container. Starting a tab clears the container and destroys
 * every hosted page whose id is not a known tab root. It then starts the tab by class name and
 * records it as a root. The back key finishes the current page with its slide when it is not a
 * root, and otherwise asks whether to exit.
 */
package com.NorneTro.CyberMDM.control;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.NorneTro.CyberMDM.R;
import com.NorneTro.CyberMDM.handler.CacheHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * 处理TAB跳转页面问题
 * 
 */

public abstract class SkipActivityGroup extends ActivityGroup {

	private ViewGroup contentViewGroup;
	/**
	 * Gains one entry for each distinct tab class started and is never cleared, so earlier tabs
	 * stay alive across switches.
	 */
	private ArrayList<String> tabActivityNameList = new ArrayList<String>();

	protected void startGroupActivity(ViewGroup contentViewGroup, Intent intent) {

		this.contentViewGroup = contentViewGroup;
		// Runs before the new tab starts, so pages opened on top of any tab are destroyed while
		// tab roots survive.
		removeAllActivity();

		String activityName = intent.getComponent().getClassName();
		View view = getLocalActivityManager()
				.startActivity(activityName, intent).getDecorView();
		if (!tabActivityNameList.contains(activityName)) {
			tabActivityNameList.add(activityName);
		}
		contentViewGroup.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	@SuppressWarnings("unchecked")
	private void removeAllActivity() {
		contentViewGroup.removeAllViews();
		LocalActivityManager activityManager = getLocalActivityManager();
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
			Set<String> keys = mActivities.keySet();
			// Ids are collected first and removed in a second loop, because removing them while
			// iterating keySet would throw ConcurrentModificationException.
			ArrayList<String> keysNeedRemove = new ArrayList<String>();
			for (String s : keys) {
				if (!tabActivityNameList.contains(s)) {
					keysNeedRemove.add(s);
				}
			}

			for (String s : keysNeedRemove) {
				activityManager.destroyActivity(s, true);
				mActivities.remove(s);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	protected void showExitAlertDialog() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(getResources().getString(R.string.is_confirm_to_exit))
				.setNegativeButton(
						getResources().getString(R.string.cancels),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
				.setPositiveButton(
						getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Confirming saves the read log, runs the onDestroyGroup hook,
								// finishes the group and ends the process.
								CacheHandler.saveReadLog();
								onDestroyGroup();
								finish();
								System.exit(0);
							}
						}).show();
	}

	public void onDestroyGroup() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean returnValue = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			returnValue = true;
			// For example, with a tab root showing, BACK down opens the exit dialog; with a detail
			// page on top, that page slides out instead. Every hosted non-root page must extend
			// SkipActivity for the cast below.
			String activityId = getLocalActivityManager().getCurrentId();
			if (!tabActivityNameList.contains(activityId)) {
				Activity activity = getLocalActivityManager().getActivity(
						activityId);
				if (activity != null) {
					((SkipActivity)activity).finishActivity();
				} else {
					showExitAlertDialog();
				}
			} else {
				showExitAlertDialog();
			}
		} else {
			returnValue = super.dispatchKeyEvent(event);
		}
		return returnValue;
	}
}
