/*
 * Builds a settings screen in code as two pages in a ViewFlipper: a first page with the
 * polling-interval row plus guide and version-update rows, and a second page listing interval
 * choices. Tapping the interval row flips to the list; picking an entry updates the row label and
 * the shared saveTime, persists it, broadcasts the change and flips back. The isSecondPage flag
 * tracks which page shows, and both the title-bar back button and the BACK key read it to choose
 * between flipping back and finishing.
 */
package com.NorneTro.CyberMDM;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.NorneTro.CyberMDM.control.NavigationBarActivity;
import com.NorneTro.CyberMDM.data.Configs;
import com.NorneTro.CyberMDM.data.SaveRoundRobinTime;
import com.NorneTro.CyberMDM.data.SharedPreferenceRoundRobin;
import com.NorneTro.CyberMDM.item.SettingRelativeItem;
import com.NorneTro.CyberMDM.uidata.Dataconfig;
import com.NorneTro.CyberMDM.util.ListViewLines;
import com.NorneTro.CyberMDM.util.Utils;

public class SettingActivity extends NavigationBarActivity{
	
	/**
	 * Static, so the interval last loaded in onCreate or picked from the list stays reachable
	 * after this activity finishes.
	 */
	public static SaveRoundRobinTime saveTime = null;
	//页面容器
	private ViewFlipper viewFlipper;
	//第一页
	private LinearLayout firstLayout;
	//第二页
	private LinearLayout secondLayout;
	//列表
	private ListView listView;
	/** 时间间隔设置 */
	private SettingRelativeItem timeItem;
	/** 行为示范 */
	private SettingRelativeItem guideItem;
	/** 意见与反馈 */
	private SettingRelativeItem feedbackItem;
	/** 版本更新 */
	private SettingRelativeItem versionItem;
	/** 流量统计 */
	private SettingRelativeItem netrafficItem;
	/** 选择APN */
	private SettingRelativeItem apnItem;
	
	private LinearLayout upLayout;
	
	/** 设置项容器 */
	private LinearLayout downLayout;
	
	/** 右侧文字内容 */
	private ContentText rightText;
	
	/** 时间集合 */
	private String[] timeString;
	/** 时间集合 */
	private int[] timeInteger;
	
	/** 时间间隔Item ID */
	private final int TIME_ID = 2001;
	
	/** 行为示范Item ID */
	private final int GUIDE_ID = 2002;
	
	/** 意见与反馈Item ID */
	private final int FEEDBACK_ID = 2003;
	
	/** 版本更新Item ID */
	private final int VERSION_ID = 2004;
	
	/** 流量统计Item ID */
	private final int NETRAFFIC_ID = 2005;
	
	/** 选择APN Item ID */
	private final int APN_ID = 2006;
	
	/** 判断是否为第二页 */
	private boolean isSecondPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The settings load comes before any view is built because setFirstLayout reads saveTime
		// for the row label; a failed load is only printed, leaving saveTime unchanged.
		try {
			saveTime = SharedPreferenceRoundRobin.getRoundRobinTime(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//设置背景
		mainLayout.setBackgroundColor(Color.argb(255, 237, 237, 237));
		
		setLeftLayout();
		
		//设置标题
		setPageTitle(getResources().getString(R.string.menu_setting));
		
		/** 设置左边返回按钮点击监听 */
		left_back_click_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same rule as dispatchKeyEvent: on the list page go back a page instead of
				// leaving.
				if(isSecondPage)
				{
					isSecondPage = false;
					setViewFlipperAnimation(0);
				}else
				{
					finish();
				}
				
			}
		});
		
		setFlipperLayout();
	}
	
	/**
	 * 设置表格
	 */
	public void setListView()
	{
		// No dividers, fade edge or scroll bar, on the same rounded background as the first page's
		// groups.
		listView = new ListView(context);
		listView.setBackgroundResource(R.drawable.setting_item_round);
		listView.setFadingEdgeLength(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new ItemClickListener(context));
		// timeString and timeInteger are parallel: the adapter shows timeString and
		// ItemClickListener indexes both by the clicked position, so both arrays need matching
		// length and order.
		timeString = getResources().getStringArray(R.array.round_robin_time);
		timeInteger = getResources().getIntArray(R.array.round_robin_time_integer);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, timeString));
	}
	
	/**
	 * 设置翻转视图显示内容
	 */
	public void setFlipperLayout()
	{
		viewFlipper = new ViewFlipper(this);
		// Order matters: setSecondLayout inserts at index 1, which needs firstLayout already
		// present as child 0, the page the flipper shows first.
		setFirstLayout();
		setSecondLayout();
		mainLayout.addView(viewFlipper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	/**
	 * 设置第二页
	 */
	public void setSecondLayout()
	{
		//设置表格
		setListView();
		
		secondLayout = new LinearLayout(this);
		LinearLayout.LayoutParams listLPS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		listLPS.setMargins(Utils.dipToPixels(this, 20), Utils.dipToPixels(this, 20),Utils.dipToPixels(this, 20), 0);
		secondLayout.addView(listView,listLPS);
		
		viewFlipper.addView(secondLayout,1);
	}
	/**
	 * 设置第一页
	 */
	public void setFirstLayout()
	{
		firstLayout = new LinearLayout(this);
		firstLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams upLPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 45));
		/** 设置margin */
		upLPs.setMargins(Utils.dipToPixels(context, 15), Utils.dipToPixels(context, 15),
				Utils.dipToPixels(context, 15), Utils.dipToPixels(context, 15));
		
		//第一部分
		upLayout = new LinearLayout(this);
		upLayout.setBackgroundResource(R.drawable.setting_item_round);
		
		//第二部分
		downLayout = new LinearLayout(this);
		downLayout.setBackgroundResource(R.drawable.setting_item_round);
		downLayout.setOrientation(LinearLayout.VERTICAL);
		rightText = new ContentText(this, "");
		// The label comes from Dataconfig's time map keyed by the saved interval, so saveTime must
		// be non-null by now.
		rightText.setText(Dataconfig.getInstance(this).getTimeMap().get(saveTime.roundRobinTime));
		
		LinearLayout.LayoutParams downLPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		downLPs.setMargins(Utils.dipToPixels(context, 15), Utils.dipToPixels(context, 15),
				Utils.dipToPixels(context, 15), 0);
		
		/** 时间间隔设置 */
		timeItem = new SettingRelativeItem(this, getResources().getString(R.string.round_robin_time), rightText);
		upLayout.addView(timeItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		firstLayout.addView(upLayout, upLPs);
		firstLayout.addView(downLayout, downLPs);
		
		/** 行为示范 */
		guideItem = new SettingRelativeItem(this, getResources().getString(R.string.setting_novice_guide), null);
		
		/** 版本更新 */
		versionItem = new SettingRelativeItem(this, getResources().getString(R.string.setting_new_version), null);
		LinearLayout.LayoutParams downitemLPS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 45));
		
		
		// One 1dp divider above the guide row and two stacked ones between the guide and version
		// rows.
		downLayout.addView(new ListViewLines(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 1)));
		downLayout.addView(guideItem, downitemLPS);
		
		downLayout.addView(new ListViewLines(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 1)));
		downLayout.addView(new ListViewLines(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 1)));
		downLayout.addView(versionItem, downitemLPS);
		
		/** 行为示范点击响应事件 */
		timeItem.setOnClickListener(new ItemOnClick(this,TIME_ID));
		// Each row's ItemOnClick carries that row's ID, and one switch in ItemOnClick.onClick
		// handles all of them.
		guideItem.setOnClickListener(new ItemOnClick(this,GUIDE_ID));
		versionItem.setOnClickListener(new ItemOnClick(this,VERSION_ID));
		
		viewFlipper.addView(firstLayout);
	}
	/**
	 * 切换翻转视图
	 */
	public void setViewFlipperAnimation(int animation)
	{
		// 0 shows the previous page with a left-in, right-out slide and 1 the next page with the
		// reverse; other values do nothing. The flipper does not know which page is up, and with
		// two children showNext from the list page would wrap to the first, so callers keep
		// isSecondPage in step.
		switch (animation) {
		case 0:
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
			viewFlipper.showPrevious();
			break;
		case 1:
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
			viewFlipper.showNext();
			break;
		default:
			break;
		}
	}
	
	/** 表格点击事件 */
	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		Context context;
		
		public ItemClickListener(Context context)
		{
			this.context=context;
		}
		/**
		 * Example: clicking position 2 shows timeString[2] in the interval row and stores
		 * timeInteger[2]. Label and saveTime change before the save, so if saving throws they keep
		 * the new choice but no broadcast is sent; the flip back happens either way.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			isSecondPage = false;
			rightText.setText(new StringBuilder(String.valueOf(timeString[position])).toString());
			saveTime.roundRobinTime = timeInteger[position];
			try {
				SharedPreferenceRoundRobin.saveRoundRobinTime(SettingActivity.this, saveTime);
				Intent intent = new Intent(Configs.SETTING_POLLING_TIME_CHANGED);
				sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			setViewFlipperAnimation(0);
		}
		
	}
	/** 点击事件 */
	class ItemOnClick implements View.OnClickListener
	{
		Context context;
		int itemId;
		public ItemOnClick(Context context, int itemId)
		{
			this.context = context;
			this.itemId = itemId;
		}
		/**
		 * TIME_ID flips to the list; GUIDE_ID opens Tip with isSetting true, so Tip neither saves
		 * its record nor opens the main tabs; VERSION_ID runs an UpdateManager check; other IDs
		 * are ignored.
		 */
		public void onClick(View v) {
			switch (itemId) {
			case TIME_ID:
				isSecondPage = true;
				setViewFlipperAnimation(1);
				break;
			case GUIDE_ID:
				Intent intent=new Intent(SettingActivity.this,Tip.class);
				intent.putExtra("isSetting", true);
				SettingActivity.this.startActivity(intent);
				break;
			case VERSION_ID:
				UpdateManager um=new UpdateManager(SettingActivity.this);
				um.checkUpdate();
				break;
			default:
				break;
			}
		}
	}
	/** 右侧文字 */
	class ContentText extends TextView
	{

		/**
		 * Shows the interval label on the right of the interval row, centered in black at size 17
		 * sp, the TextView default unit.
		 */
		public ContentText(Context context, String text) {
			super(context);
			this.setTextSize(17);
			this.setTextColor(Color.BLACK);
			this.setText(text);
			this.setGravity(Gravity.CENTER);
		}
		
	}
	
	/** 处理BACK事件：第二页时返回第一页，否则关闭页面 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bl;
		// Only BACK key-down is consumed, returning true; its key-up and every other key go to the
		// default dispatch.
		if((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
		{
			if(isSecondPage)
			{
				isSecondPage = false;
				setViewFlipperAnimation(0);
			}else
			{
				finish();
			}
			bl = true;
		}else
		{
			bl = super.dispatchKeyEvent(event);
		}
		return bl;
	}
}
