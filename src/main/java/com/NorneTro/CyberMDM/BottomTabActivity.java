/*
 * Main screen of the app, with a content frame above a bottom tab bar. The first four tabs each
 * start a child activity inside the frame through startGroupActivity. The fifth tab opens the
 * MorePopupWindow instead. At startup the activity also tries to put the device under
 * administration and reports a missing network connection. It also registers a receiver that turns
 * install broadcasts into a forced-download prompt. That receiver is registered in onCreate and
 * unregistered in onDestroy, so the two calls must stay paired.
 */
package com.NorneTro.CyberMDM;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorneTro.CyberMDM.control.AppManager;
import com.NorneTro.CyberMDM.control.MorePopupWindow;
import com.NorneTro.CyberMDM.control.OnSelectTabListener;
import com.NorneTro.CyberMDM.control.SkipActivityGroup;
import com.NorneTro.CyberMDM.control.TabView;
import com.NorneTro.CyberMDM.data.Configs;
import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.handler.ErrorHandler;
import com.NorneTro.CyberMDM.util.Utils;

import java.util.ArrayList;

public class BottomTabActivity extends SkipActivityGroup {
	/**
	 * Read once in onCreate; the width is handed to MorePopupWindow when the last tab is picked.
	 */
	protected int screen_width;
	protected int screen_height;
	protected Context context;
	
	protected LinearLayout mainLayout;
	protected FrameLayout contentLayout;
	/**
	 * Child screens in tab order: the index in this list is the tab position that starts it.
	 */
	protected ArrayList<Intent> intentList = new ArrayList<Intent>();
	protected TextView settingText;
	protected TextView aboutText;
	protected TextView quitText;
	
	protected static final int settingID = 10030;
	protected static final int aboutID = 10040;
	protected static final int quitID = 10050;
	protected static final int popupID = 1001;
	private TabView tabView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataLoader.tryToAdminDevice(this);
		context = this;
		screen_width = getWindowManager().getDefaultDisplay().getWidth();
		screen_height = getWindowManager().getDefaultDisplay().getHeight();
		
		// initView creates mainLayout and contentLayout, so it must run before setContentView and
		// before any child view is added.
		initView();
		this.setContentView(mainLayout);
		
		intentList.add(new Intent(this, InformationActivity.class));
		intentList.add(new Intent(this, AppRecommendActivity.class));
		intentList.add(new Intent(this, ContactsActivity.class));
		intentList.add(new Intent(this, NetrafficActivity.class));

		// One tab more than there are intents; the extra last tab is the "more" menu. With four
		// intents that gives five tabs, matching the five icon pairs below.
		tabView = new TabView(this, intentList.size() + 1);
		int[] tabFocusedIcon = { R.drawable.tab_one_on, R.drawable.tab_two_on, R.drawable.tab_three_on, R.drawable.tab_four_on, R.drawable.tab_five_on };
		String[] tabName = this.getResources().getStringArray(R.array.bottomTabName);
		tabView.setTabIcon(tabFocusedIcon, new int[] { R.drawable.tab_one_off, R.drawable.tab_two_off, R.drawable.tab_three_off, R.drawable.tab_four_off, R.drawable.tab_five_off });
		tabView.setTabText(tabName);
		// The weight of 1.0 makes the content frame take all the height the 54dip tab bar leaves
		// free.
		mainLayout.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
		mainLayout.addView(tabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Utils.dipToPixels(BottomTabActivity.this, 54.0f)));
		tabView.setSelectTabListener(new OnSelectTabListener() {

			@Override
			public void onSelectTab(int position) {
				// With four intents, positions 0 to 3 load a child activity and position 4 opens
				// the popup.
				if (position != intentList.size()) {
					startGroupActivity(contentLayout, intentList.get(position));
				} else {
					MorePopupWindow morePopupWindow = new MorePopupWindow(BottomTabActivity.this);
					morePopupWindow.setMethods(tabView, screen_width);
				}
			}
		});
		// Selecting tab 0 after the listener is attached loads the first child screen at startup.
		tabView.selectTab(0);

		boolean isNet = Utils.isInternetAvaiable(context);
		if (!isNet)
			ErrorHandler.handlerCode(context, ErrorHandler.E_NotNetWork);
		
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Configs.INSTALL_APK_IN_DATALOADER);
		mApkReceiver = new InstallApkFromDataLoaderReceiver();
		// Passing the permission means only senders holding Configs.INSTALL_APK_PERMISSION have
		// their broadcasts delivered here.
		registerReceiver(mApkReceiver, filter, Configs.INSTALL_APK_PERMISSION, null);
	}
	
	/**
	 * 初始化主要显示内容,包括一个帧布局.
	 */
	private void initView() {
		mainLayout = new LinearLayout(this);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout = new FrameLayout(this);		
	}
	
	
	private InstallApkFromDataLoaderReceiver mApkReceiver;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mApkReceiver);
	}
	
	class InstallApkFromDataLoaderReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Package name, manifest URL and app name come from the broadcast extras and are
			// handed unchanged to AppManager.
			String packageName = intent.getStringExtra("packageName");
			String manifestURL = intent.getStringExtra("manifestURL");
			String appName = intent.getStringExtra("appName");
			AppManager.showForcedDownload(BottomTabActivity.this, manifestURL, appName, packageName, true);
		}}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyGroup() {
	}
	
	/**
	 * 菜单退出按钮的系统show
	 */
	public void menuExitAlertDialog() {
		// Asks for confirmation before quitting. Cancel only dismisses the dialog, while Yes
		// finishes this activity and ends the process.
		new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.is_confirm_to_exit)).setNegativeButton(getResources().getString(R.string.cancels), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				BottomTabActivity.this.finish();
				System.exit(0);
			}
		}).show();
	}
}
