/*
 * Lists the notifications held in DataLoader.notificationArray. The adapter reads that shared list
 * on every call rather than keeping its own copy, so the notifyDataSetChanged in onResume redraws
 * from whatever the list holds then. Each element is treated as a plist Dict. A tap marks the item
 * read in CacheHandler by its "id" value, then opens NotificationFellowActivity with that id as
 * the "stringId" extra.
 */
package com.NorneTro.CyberMDM;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.NorneTro.CyberMDM.control.NavigationBarActivity;
import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.handler.CacheHandler;
import com.NorneTro.CyberMDM.item.NoticeItem;

import plist.domain.Dict;
import plist.domain.PListObject;

public class NotificationActivity extends NavigationBarActivity
{
	private ListView noticeListView;
	private ListViewAdapter listViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		 
		setPageTitle(getResources().getString(R.string.notice_title));
		setLeftLayout();
		setListView();
	}

	public void setListView()
	{
		noticeListView = new ListView(this);
		noticeListView.setFadingEdgeLength(0);
		noticeListView.setCacheColorHint(0);
		noticeListView.setBackgroundColor(Color.WHITE);
		noticeListView.setDividerHeight(0);
		listViewAdapter = new ListViewAdapter(this);
		noticeListView.setAdapter(listViewAdapter);
		mainLayout.addView(noticeListView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{

				// The click position indexes the same shared list that getView uses, so the tapped
				// row and the looked-up entry match.
				PListObject apk = DataLoader.getInstance().notificationArray.get(position); 
				Dict realDict = (Dict) apk;
				// The entry is marked read before the detail opens. When the user returns,
				// onResume refreshes the rows.
				CacheHandler.markRead(realDict.getConfiguration("id")
						.getValue());
				Intent intent = new Intent(NotificationActivity.this,
						NotificationFellowActivity.class);
				intent.putExtra("stringId", realDict.getConfiguration("id")
						.getValue());
				startActivity(intent);

			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listViewAdapter != null)
		{
			listViewAdapter.notifyDataSetChanged();
		}
	}

	class ListViewAdapter extends BaseAdapter
	{
		Context context;

		public ListViewAdapter(Context context)
		{
			this.context = context;
		}

		public int getCount()
		{
			// Returns 0 both when the shared list is null and when it is empty, so getView is
			// never called on a missing list.
			return DataLoader.getInstance().notificationArray == null
					|| DataLoader.getInstance().notificationArray.size() == 0 ? 0
					: DataLoader.getInstance().notificationArray.size();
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
			PListObject apk = DataLoader.getInstance().notificationArray.get(position);
			// Every element must be a Dict, otherwise this cast throws.
			Dict realDict = (Dict) apk;
			NoticeItem noticeItem;
			if (convertView != null)
			{
				noticeItem = (NoticeItem) convertView;
			} else
			{
				noticeItem = new NoticeItem(context);
			}
			noticeItem.setData(realDict);
			return noticeItem;
		}
	}
}
