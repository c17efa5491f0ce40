/*
 * Lists data-usage records in a scrolling list. On each resume it registers a receiver for
 * Configs.ACTION_DETECT_FLOW_DATA and asks DataLoader to detect and post flow data. A broadcast
 * with the start flag set shows progress dialog 5. Any other broadcast removes that dialog, hands
 * FlowDataDetector's recordArray to the adapter and redraws. Because the receiver is unregistered
 * in onPause, updates arrive only while the page is in the foreground.
 */
package com.NorneTro.CyberMDM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.NorneTro.CyberMDM.control.NavigationBarActivity;
import com.NorneTro.CyberMDM.data.Configs;
import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.data.FlowDataDetector;
import com.NorneTro.CyberMDM.data.MonthFlowData;
import com.NorneTro.CyberMDM.item.AppNetrafficItem;
import com.NorneTro.CyberMDM.util.Utils;

import java.util.ArrayList;

public class NetrafficActivity extends NavigationBarActivity
{
	private ListView listView;
	private ListViewAdapter listViewAdapter;
	private NetrafficReceiver netrafficReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mainLayout.setBackgroundColor(Color.WHITE);
		setPageTitle(getResources().getString(R.string.netraffic_title));
		setRightLayout(this);
		setLeftLogoLayout();
		setListView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter filter = new IntentFilter();

		filter.addAction(Configs.ACTION_DETECT_FLOW_DATA);

		// A fresh receiver is created on every resume and is paired with the unregister in
		// onPause.
		netrafficReceiver = new NetrafficReceiver();

		registerReceiver(netrafficReceiver, filter);
		// The receiver is registered first so that broadcasts sent by this detection can reach it.
		DataLoader.getInstance().detectAndPostFlowData(null);
	}

	public void setListView()
	{
		listView = new ListView(this);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);
		// Only the bottom gets padding, 10dp converted to pixels.
		listView.setPadding(0, 0, 0, Utils.dipToPixels(this, 10));
		listViewAdapter = new ListViewAdapter(this);
		listView.setAdapter(listViewAdapter);
		LinearLayout.LayoutParams listlps = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mainLayout.addView(listView, listlps);
	}

	@Override
	protected void onPause()
	{

		super.onPause();
		unregisterReceiver(netrafficReceiver);
	}

	class ListViewAdapter extends BaseAdapter
	{
		Context context;

		public ListViewAdapter(Context context)
		{
			this.context = context;
		}

		/**
		 * Stays null until the first finished broadcast. Until then getCount returns 0, so getView
		 * is never asked for a row.
		 */
		private ArrayList<MonthFlowData> recordArray;

		public ArrayList<MonthFlowData> setRecordArray(
				ArrayList<MonthFlowData> recordArray)
		{
			// Keeps the caller's list itself rather than a copy, so later changes to that list
			// show on the next notifyDataSetChanged.
			this.recordArray = recordArray;
			return recordArray;
		}

		public int getCount()
		{
			return recordArray == null || recordArray.size() == 0 ? 0 : recordArray.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are read straight from recordArray by position, because getItem and getItemId
			// are not used for lookup.
			MonthFlowData record = recordArray.get(position);
			AppNetrafficItem items;
			if (convertView == null)
			{
				items = new AppNetrafficItem(context);
			} else
			{
				// The cast holds because every view this adapter returns is an AppNetrafficItem.
				items = (AppNetrafficItem) convertView;
			}
			items.setData(record);
			return items;
		}
	}

	class NetrafficReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			String action = intent.getAction();

			// The filter registers only this action, so the check matches every broadcast this
			// receiver gets.
			if (action.equals(Configs.ACTION_DETECT_FLOW_DATA))
			{
				boolean isStartKey = intent.getBooleanExtra(
						Configs.ACTION_DETECT_FLOW_DATA_IsStartKey, false);
				if (isStartKey)
				{
					showDialog(5);
				} else
				{
					removeDialog(5);
					listViewAdapter.setRecordArray(FlowDataDetector.getInstance().recordArray);
					listViewAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
