/*
 * Shows the apps recommended under one category and title, and opens an app's detail screen when a
 * row is tapped. onCreate reads the category name, display title and app type from the launching
 * intent. It maps the title to its English form through Dataconfig and uses that as the key into
 * the category's dictionary in DataLoader's apkDict. That yields recordArray, which the adapter
 * uses for drawing rows and the click listener uses for reading the tapped entry. For this reason
 * recordArray must be set before setListView runs.
 */
package com.NorneTro.CyberMDM;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.NorneTro.CyberMDM.control.NavigationBarActivity;
import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.item.AppListItem;
import com.NorneTro.CyberMDM.uidata.Dataconfig;

import java.util.ArrayList;

import plist.domain.Array;
import plist.domain.Dict;
import plist.domain.PListObject;

public class AppRecommendItemActivity extends NavigationBarActivity{
	
	private ListViewAdapter listViewAdapter;
	private ListView listView;
	/**
	 * Entries for the selected category and title; stays null when DataLoader has no apkDict
	 * loaded, which makes the adapter report zero rows.
	 */
	private Array recordArray;
	private String title,title_EN,app_type;
	private String catolog_name;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout.setBackgroundColor(Color.WHITE);
		//获取传过来的分类名、标题和应用类型
		Intent intent = getIntent();
		catolog_name = intent.getStringExtra("catolog_name");
		title = intent.getStringExtra("name");
		app_type = intent.getStringExtra("app_type");
		// The Chinese title from the intent stays as the page title; its English form is used only
		// as the key into the category dictionary.
		title_EN = Dataconfig.getInstance(this).getHashMapCN_EN().get(title);
		
		//通过分类名和英文标题找到对应的应用列表
		if(DataLoader.getInstance().apkDict!=null){
		Dict apkDict = (Dict) DataLoader.getInstance().apkDict.getConfigurationObject(catolog_name);
		recordArray = apkDict.getConfigurationArray(title_EN);
		}
		
		
		// setListView must come after the lookup above, because the adapter and click listener it
		// installs read recordArray.
		setPageTitle(title);
		setLeftLayout();
		setListView();
		
	}
	
	/**
	 * 设置listView
	 */		
	public void setListView() {
		listView = new ListView(this);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);
		listViewAdapter = new ListViewAdapter(this);
		listView.setAdapter(listViewAdapter);
		LinearLayout.LayoutParams listlps = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mainLayout.addView(listView, listlps);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Rows map one-to-one onto recordArray, so the list position indexes the entry
				// directly.
				PListObject apk = recordArray.get(position);
				Log.i("object type", ""+apk.getType());
				Dict realDict = (Dict) apk;
				Intent intent = new Intent(AppRecommendItemActivity.this,AppIntro.class);
				// Each detail field is read from the entry's dictionary and passed to AppIntro as
				// a string extra, together with the app type received by this screen.
				intent.putExtra("packagename", realDict.getConfiguration("packagename").getValue());
				intent.putExtra("icon", realDict.getConfiguration("icon").getValue());
				intent.putExtra("name", realDict.getConfiguration("name").getValue());
				intent.putExtra("description", realDict.getConfiguration("description").getValue());
				intent.putExtra("address", realDict.getConfiguration("address").getValue());
				intent.putExtra("app_type", app_type);
				ArrayList<String> pics = new ArrayList<String>();
				// Screenshots are optional; when the entry has no screenShotUrls array, an empty
				// list is still sent under "pic".
				if(realDict.getConfigurationArray("screenShotUrls")!=null){
				Array pic = realDict.getConfigurationArray("screenShotUrls");
				for(int i=0;i<pic.size();i++){
					plist.domain.String string = (plist.domain.String)pic.get(i);
					pics.add(string.getValue());
				}
				}
				intent.putStringArrayListExtra("pic", pics);
				startActivity(intent);
			}	
		});
		
	}
	
	/**
	 * listView适配器
	 */
	class ListViewAdapter extends BaseAdapter {
		
		Context context;
		
		
		public ListViewAdapter(Context context) {
			this.context = context;
			
		}
		
		@Override
		public int getCount() {
			// Returns the array size, or 0 when recordArray is null or empty, so getView is only
			// asked for positions inside a loaded array.
			return recordArray != null && recordArray.size() != 0 ? recordArray.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row gets this fixed string together with the entry's dictionary.
			String text = "null";
			
			PListObject apk = 	recordArray.get(position);
				Log.i("object type", ""+apk.getType());
				Dict realDict = (Dict) apk;
			AppListItem listItemLayout;
			// A recycled view can be cast back because every row view this adapter creates is an
			// AppListItem.
			if (convertView != null) {
				listItemLayout = (AppListItem) convertView;
			} else {
				listItemLayout = new AppListItem(context);
			}
			listItemLayout.setData(realDict, text, true);
			return listItemLayout;
		}	
	}
	
}
