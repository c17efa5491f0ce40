/*
 * Builds a tabbed screen in which a horizontal tab strip and a page gallery stay in step, with one
 * list page per tab name. onCreate makes the vertical root layout, the hidden tab strip and the
 * gallery. setLayout must run after that: it loads the names, and setTabName sizes the per-tab
 * arrays before addTab, addListView and addGallery read them. Selecting a tab moves the gallery,
 * and selecting a gallery page highlights the tab and calls the subclass hook setPageFunction. A
 * pull on the first page calls the subclass hook refreshListView.
 */
package com.NorneTro.CyberMDM.control;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NorneTro.CyberMDM.R;
import com.NorneTro.CyberMDM.util.ContentPageGallery;
import com.NorneTro.CyberMDM.util.PullToRefreshListView;
import com.NorneTro.CyberMDM.util.Utils;

public abstract class FlickBarActivity extends NavigationBarActivity {

	protected FlickBar flickBar = null;
	/**
	 * Its page views are the FrameLayouts built in addListView, served by ContentAdapter.
	 */
	protected ContentPageGallery gallery = null;// 内容页面
	/**
	 * These four arrays all have tabName.length entries, set by setTabName, and index i in each
	 * belongs to tab i.
	 */
	protected ListView[] listView = null;
	protected TabItem[] tabItem = null;// 滚动条
	protected FrameLayout[] layout = null;
	/**
	 * Allocated by setTabName, but no entries are filled in by this class, so they stay null here.
	 */
	protected BaseAdapter[] adapter = null;
	protected String[] tabName;
	protected int mGetID = 0;
	protected int prePosition = 0;
	protected Context context;
	protected LinearLayout mainlayout = null;
	public int positions = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mainlayout = new LinearLayout(this);
		mainlayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
		mainlayout.setOrientation(LinearLayout.VERTICAL);
		flickBar = new FlickBar(this);
		flickBar.setBackgroundResource(R.drawable.topbar_background);
		// The strip is still added to the layout by addTab, but it starts out not shown and takes
		// no space.
		flickBar.setVisibility(View.GONE);
		
		gallery = new ContentPageGallery(this);
		gallery.setFadingEdgeLength(0);
		gallery.setIsScrollable(false);
		// Only the empty root is shown at this point; the bar and gallery are attached later by
		// setLayout.
		setContentView(mainlayout);
	}

	/**
	 * 刷新列表
	 */
	protected void refreshAllListView() {
		if (tabName != null) {
			for (int i = 0; i < tabName.length; i++) {
				// The null check covers pages whose list has not been built yet, for example
				// before addListView runs.
				if (listView[i] != null) {
					listView[i].invalidateViews();
				}
			}
		}
	}
	
	protected void setLayout(){
		tabName = getResources().getStringArray(R.array.app_recommened_all);
		// This must come before the add calls, because they read the arrays it allocates.
		setTabName(tabName);
		addTab();
		addListView();
		addGallery();

		gallery.setSelection(0);
	}

	/**
	 * 创建 顶部滚动栏
	 */
	protected void addTab() {
		mainlayout.addView(flickBar, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, Utils.dipToPixels(context, 39)));
		
		LinearLayout.LayoutParams tabLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		flickBar.setLayoutParams(tabLP);
		flickBar.setAdapter(new TabAdapter(FlickBarActivity.this));
		flickBar.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The bounds check skips any position past the known names, so selectTab and the
				// gallery get only valid pages.
				if (tabName.length > position) {
					selectTab(position);
					// Moving the gallery fires its own listener, which sets the strip back to this
					// same position and calls setPageFunction.
					gallery.setSelection(position);

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * 选中滚动Tab
	 */
	private void selectTab(int position) {
		if(null==tabItem){return;}
		
		// A position past the end is ignored; for example, with 3 tabs, position 3 gives 2 >= 3,
		// which is false, so nothing changes.
		if (tabItem.length - 1 >= position) {
			tabItem[position].setClicked(true);
			for (int i = 0; i < tabItem.length; i++) {
				if (position != i) {
					tabItem[i].setClicked(false);
				}
			}
		}
	}

	/**
	 * 设置tab name
	 */
	public void setTabName(String[] values) {
		this.tabName = values;
		listView = new ListView[tabName.length];
		tabItem = new TabItem[tabName.length];
		layout = new FrameLayout[tabName.length];
		adapter = new BaseAdapter[tabName.length];
		for (int i = 0; i < tabName.length; i++) {
			// Each tab gets an equal share of screen_width; for example, 480 across 3 names gives
			// 160 per tab.
			tabItem[i] = new TabItem(this, tabName[i], screen_width
					/ tabName.length);
		}
	}

	/**
	 * 创建ListView
	 */
	protected void addListView() {

		for (int i = 0; i < tabName.length; i++) {
			// After the loop, positions holds the last index, tabName.length - 1.
			positions = i;
			layout[i] = new FrameLayout(this);
			layout[i].setLayoutParams(new Gallery.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			// Only page 0 supports pull-to-refresh; its listener calls refreshListView(0).
			if(i==0){
				listView[i] = new PullToRefreshListView(this);
				((PullToRefreshListView) listView[i]).setonRefreshListener(new RefreshListener(i));
			}else{
				listView[i] = new ListView(this);
			}
			listView[i].setFadingEdgeLength(0);
			listView[i].setDividerHeight(0);
			listView[i].setVerticalScrollBarEnabled(false);
			// A cache colour hint of 0 is transparent, so the list keeps the page's white
			// background while it scrolls.
			listView[i].setCacheColorHint(0);
			layout[i].addView(listView[i], new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT,Gravity.CENTER));

		}
	}


	public void onScrolled(int difY, int totalH) {

	}

	public void setSrollbarBackground(int resid) {

	}

	/**
	 * 创建画廊 （内容页面 / 视图堆叠 ）
	 */
	protected void addGallery() {
		gallery.setBackgroundColor(Color.argb(255, 255, 255, 255));
		gallery.setAdapter(new ContentAdapter(this));
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (tabName.length > position) {
			
					selectTab(position);
					flickBar.setSelection(position);
					// The subclass hook runs on every page change, including the one from
					// setSelection(0) in setLayout.
					setPageFunction(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		mainlayout.addView(gallery, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
	}


	/**
	 * 创建 内容页面 填充数据
	 */
	public View getTextView(int idPage) {

		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(new Gallery.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		TextView txtView = new TextView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		txtView.setLayoutParams(lp);
		txtView.setText("" + idPage);
		txtView.setTextSize(20f);
		layout.addView(txtView);
		return layout;
	}

	/**
	 * 滚动条
	 */
	class TabAdapter extends BaseAdapter {

		public TabAdapter(Context context) {
		}

		public int getCount() {
			return tabName.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			// This returns the same TabItem built in setTabName for every call, ignoring
			// convertView, so each tab keeps its clicked state.
			return tabItem[position];
		}
	}

	/**
	 * 内容适配器
	 */
	class ContentAdapter extends BaseAdapter {

		public ContentAdapter(Context context) {
		}

		public int getCount() {
			return (tabName == null || tabName.length == 0) ? 0 : tabName.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			// This returns the FrameLayout made in addListView, so each page keeps its list view
			// and scroll position.
			return layout[position];
		}
	}

	/**
	 * 加入刷新类
	 *
	 */
	class RefreshListener implements PullToRefreshListView.OnRefreshListener{
		 /**
		  * This is the page index passed to refreshListView when a pull triggers a refresh.
		  */
		 private int index = 0;
		 public RefreshListener(int index){
			 this.index = index;
		 }
		 
		/**
		 * 刷新列表数据
		 */
		public void onRefresh() { 
			refreshListView(index); 
		}
	}
	/**
	 * 刷新列表
	 */
	protected abstract void refreshListView(int idPage);

	protected abstract void setPageFunction(int position);
	
}
