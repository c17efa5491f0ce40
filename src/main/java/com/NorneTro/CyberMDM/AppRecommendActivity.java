/*
 * Shows recommended apps on three flick-bar pages: page 0 is a banner gallery of "focus" apps
 * above a pull-to-refresh list, page 1 lists carrier groups, and page 2 lists company groups. Data
 * is requested through DataLoader.getApkDict, which reports back in taskFinished with a Dict or an
 * Error. On a Dict, taskFinished splits it into focusArray, carrierDict and companyDict, rebuilds
 * the key lists and the app lists, then hands them to the adapters. Adapters and click listeners
 * read these shared activity fields directly, so every page reflects whichever load finished last.
 */
package com.NorneTro.CyberMDM;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.NorneTro.CyberMDM.control.AppManager;
import com.NorneTro.CyberMDM.control.FlickBarActivity;
import com.NorneTro.CyberMDM.control.URLImageView;
import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.data.TaskListener;
import com.NorneTro.CyberMDM.data.TaskType;
import com.NorneTro.CyberMDM.item.AppListItem;
import com.NorneTro.CyberMDM.uidata.Dataconfig;
import com.NorneTro.CyberMDM.control.OtherGallery;
import com.NorneTro.CyberMDM.util.PageGuide;
import com.NorneTro.CyberMDM.util.PullToRefreshListView;
import com.NorneTro.CyberMDM.util.Utils;

import java.util.ArrayList;
import java.util.Map;

import plist.domain.Array;
import plist.domain.Dict;
import plist.domain.False;
import plist.domain.PListObject;

/**
 * 应用推荐页面
 */
public class AppRecommendActivity extends FlickBarActivity implements TaskListener {

	// listview
	private ListViewAdapter adapter;
	/**
	 * companyAdapter is recreated each time page 2 is set up, while recommendAdapter and the
	 * page-0 adapter are built only once, when their list has no adapter yet.
	 */
	private CompanyAdapter companyAdapter;
	private RecommendAdapter recommendAdapter;
	private HeadLineAdapter headLineAdapter;

	/**
	 * Banner container built in setBanner and added as a header view of the page-0 list.
	 */
	private FrameLayout frameLayout;

	/**
	 * Banner apps from the "focus" entry, replaced on each successful load; HeadLineAdapter and
	 * the gallery click listener index it by gallery position.
	 */
	private Array focusArray;
	/**
	 * Rebuilt on every load from both carrier and company groups, holding the apps whose "forced"
	 * value is false; these are the rows of page 0.
	 */
	private ArrayList<Dict> dictArray = null;// 应用列表
	/**
	 * Apps whose "forced" value is true, gathered on each load.
	 */
	private ArrayList<Dict> forcedArray = null;// 特殊列表
	/**
	 * Maps each carrier key to an Array of app Dicts; page 1 shows one row per key.
	 */
	private Dict carrierDict = null;// 供应商应用列表
	private Dict companyDict = null;// 企业应用列表

	/**
	 * Keys of carrierDict in key-set order; a row position on page 1 is an index into this list.
	 */
	private ArrayList<String> carrierstring;
	/**
	 * Keys of companyDict, indexed by row position on page 2 in the same way.
	 */
	private ArrayList<String> companystring;

	/**
	 * pageId keeps the last selected gallery position so the indicator can be reselected after a
	 * refresh rebuilds it.
	 */
	private OtherGallery headLineGallery;// pager
	private PageGuide pageGuide;// 底部指示灯
	private RelativeLayout bannerBottomLayout;
	private int pageId = 0;
	/**
	 * Item count reported by HeadLineAdapter; it is updated only when a load brings at least one
	 * focus item.
	 */
	private int bannerSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageTitle(getResources().getString(R.string.app_recommened_title));
		setRightLayout(this);
		setLeftLogoLayout();
		setLayout();
	}

	/** 设置flickbar各页的内容 */
	@Override
	protected void setPageFunction(int position) {
		// The adapter check makes the banner, header and first load happen once, however often
		// this page is set up.
		if (position == 0) {
			if (listView[position].getAdapter() == null) {
				setBanner();
				// The header is added before setAdapter. Header rows shift the item positions that
				// click listeners receive, which is why ListViewOnItemClickListener subtracts 2.
				listView[position].addHeaderView(frameLayout);
				adapter = new ListViewAdapter(this);
				listView[position].setAdapter(adapter);
				Handler handler = new Handler();
				// The first load is posted 200 ms later, after the adapter and banner exist;
				// taskFinished uses adapter, frameLayout, bannerBottomLayout and headLineAdapter without
				// null checks, so page 0 must be set up before any result arrives.
				handler.postDelayed(new RunUpdate(this), 200);
			}
		}
		if (position == 1) {

			if (listView[position].getAdapter() == null) {
				recommendAdapter = new RecommendAdapter(this);
				listView[position].setAdapter(recommendAdapter);
				// taskFinished hands this adapter each new carrierDict. Rows are built from the
				// activity's carrierDict and carrierstring fields.
				recommendAdapter.setData(carrierDict);
				listView[position]
						.setOnItemClickListener(new SecondListItemClick());
			}

		}
		// Page 2 gets a fresh adapter on every call, carrying the companyDict of the latest load.
		if (position == 2) {
			companyAdapter = new CompanyAdapter(this);
			listView[position].setAdapter(companyAdapter);
			companyAdapter.setData(companyDict);
			listView[position]
					.setOnItemClickListener(new ThirdListItemClick());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 下拉刷新调用这
	@Override
	protected void refreshListView(int position) {
		// A pull on any page reloads the whole dictionary; taskFinished then updates every
		// existing adapter and ends the refresh state of the page-0 list.
		DataLoader.getInstance().getApkDict(this);
	}

	/**
	 * Builds the banner: a gallery centred at fixed banner dimensions, plus a 30 dp strip along
	 * the bottom for the page indicator. The strip starts hidden and is filled by taskFinished
	 * once focus items exist.
	 */
	public void setBanner() {
		frameLayout = new FrameLayout(this);

		headLineGallery = new OtherGallery(this);
		headLineGallery.setHorizontalFadingEdgeEnabled(false);
		headLineGallery.setSpacing(Utils.dipToPixels(this, 15));

		headLineAdapter = new HeadLineAdapter(this);
		headLineGallery.setAdapter(headLineAdapter);

		headLineGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Gallery positions have no header offset, so the position indexes focusArray
				// directly; the extras match those sent from the page-0 list.
				PListObject apk = focusArray.get(position);

				Dict focusDict = (Dict) apk;
				Intent intent = new Intent(AppRecommendActivity.this,
						AppIntro.class);
				intent.putExtra("packagename",
						focusDict.getConfiguration("packagename").getValue()); // 包名
				intent.putExtra("icon", focusDict.getConfiguration("icon")
						.getValue());// 图标地址
				intent.putExtra("name", focusDict.getConfiguration("name")
						.getValue()); // 应用名称
				intent.putExtra("description", focusDict
						.getConfiguration("description").getValue()); // 应用描述
				intent.putExtra("address", focusDict
						.getConfiguration("address").getValue());
				intent.putExtra("app_type", focusDict
						.getConfiguration("uploader").getValue());

				ArrayList<String> pics = new ArrayList<String>();
				// Screenshots are optional; each element is cast to a plist String, so a
				// non-string element throws ClassCastException.
				if (focusDict.getConfigurationArray("screenShotUrls") != null) {
					Array pic = focusDict.getConfigurationArray("screenShotUrls");
					for (int i = 0; i < pic.size(); i++) {

						plist.domain.String string = (plist.domain.String) pic
								.get(i);
						pics.add(string.getValue());
					}
				}

				intent.putStringArrayListExtra("pic", pics);

				startActivity(intent);

			}
		});

		headLineGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored so taskFinished can restore this selection on the indicator it recreates.
				pageId = position;

				// 页数的指示
				if (dictArray != null) {
					pageGuide.setSelect(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		frameLayout.addView(headLineGallery, new FrameLayout.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.infor_banner_width),
				getResources().getDimensionPixelSize(
						R.dimen.applist_banner_height), Gravity.CENTER));

		// Starts GONE; taskFinished shows it together with the gallery when focus items exist.
		bannerBottomLayout = new RelativeLayout(context);
		bannerBottomLayout.setBackgroundColor(Color.TRANSPARENT);
		bannerBottomLayout.setVisibility(View.GONE);

		frameLayout.addView(bannerBottomLayout, new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, Utils.dipToPixels(context, 30),
				Gravity.BOTTOM));
	}

	@Override
	public void taskStarted(TaskType type) {

	}

	// 返回数据 并且设置到页面
	@Override
	public void taskFinished(TaskType type, Object result) {
		// On failure the flick bar is hidden, the refresh spinner stops and a toast appears. All
		// data fields keep their previous values.
		if (result instanceof Error) {
			flickBar.setVisibility(View.GONE);
			((PullToRefreshListView) listView[0]).onRefreshComplete();
			Toast.makeText(this,
					getResources()
							.getString(R.string.infomation_load_fails), Toast.LENGTH_LONG)
					.show();
		} else if (result instanceof Dict) {
			flickBar.setVisibility(View.VISIBLE);
			Dict apkDict = (Dict) result;
			// The loaded dictionary is also kept in DataLoader's shared apkDict field.
			DataLoader.getInstance().apkDict = apkDict;
			// If one of the casts fails, fields not yet assigned keep their values from the
			// previous load, a toast is shown and the method carries on with those values.
			try {
				focusArray = apkDict.getConfigurationArray("focus");
				carrierDict = (Dict) apkDict.getConfigurationObject("carrier");
				companyDict = (Dict) apkDict.getConfigurationObject("company");
			} catch (ClassCastException e) {
				Toast.makeText(this,
						getResources().getString(R.string.app_size_fails), 2000)
						.show();
			}
			// New lists are created rather than cleared, so the old click listener's list stays as
			// it was; that listener is replaced below.
			dictArray = new ArrayList<Dict>();
			forcedArray = new ArrayList<Dict>();
			carrierstring = new ArrayList<String>();
			companystring = new ArrayList<String>();

			// 供应商名称
			if (carrierDict != null) {
				Map<String, PListObject> config = carrierDict.getConfigMap();
				if (config != null) {
					for (String key : config.keySet()) {
						carrierstring.add(key);
					}
				}
			}
			// 版本公司名称
			if (companyDict != null) {
				Map<String, PListObject> configs = companyDict.getConfigMap();
				if (configs != null) {
					for (String key : configs.keySet()) {
						companystring.add(key);
					}
				}
			}

			// The key order here comes from getConfigMap's key set. RecommendAdapter and
			// SecondListItemClick both index the same carrierstring, so a row and its click
			// always refer to the same key.
			for (int i = 0; i < carrierstring.size(); i++) {
				// Each key's value is read as an Array whose elements are cast to Dict. Example:
				// keys A=[x forced true, y forced false] and B=[z without "forced"] give
				// forcedArray [x], dictArray [y], and z is dropped.
				Array carrierArray = carrierDict.getConfigurationArray(carrierstring
						.get(i));
				for (int j = 0; j < carrierArray.size(); j++) {

					PListObject apk = carrierArray.get(j);

					Dict realDict = (Dict) apk;
					// A "forced" value of the plist boolean type (False, or True, which extends it)
					// is sorted: true goes to forcedArray, false to dictArray. Apps with no "forced"
					// entry, or another type, go to neither list.
					if (realDict.getConfigurationObject("forced") != null) {
						if (realDict.getConfigurationObject("forced") instanceof False) {
							if (((False) realDict.getConfigurationObject("forced"))
									.getValue()) {
								forcedArray.add(realDict);
							} else {
								dictArray.add(realDict);
							}
						}
					}
				}
			}
			// The same sorting for company groups, so dictArray lists carrier apps first, then
			// company apps.
			for (int i = 0; i < companystring.size(); i++) {
				Array companyArray = companyDict.getConfigurationArray(companystring.get(i));
				for (int j = 0; j < companyArray.size(); j++) {

					PListObject apk = companyArray.get(j);

					Dict realDict = (Dict) apk;
					if (realDict.getConfigurationObject("forced") != null) {
						if (realDict.getConfigurationObject("forced") instanceof False) {
							if (((False) realDict.getConfigurationObject("forced"))
									.getValue()) {
								forcedArray.add(realDict);
							} else {
								dictArray.add(realDict);
							}
						}
					}
				}
			}
			// With no focus items, the whole banner header is hidden, including the gallery and
			// indicator strip.
			if (focusArray == null || focusArray.size() == 0) {
				frameLayout.setVisibility(View.GONE);
				headLineGallery.setVisibility(View.GONE);
				bannerBottomLayout.setVisibility(View.GONE);
			} else {
				// Example: three focus items set bannerSize to 3, so the gallery shows three
				// images and a new indicator is built for three pages.
				bannerSize = focusArray.size();

				// 设置页数指示
				pageGuide = new PageGuide(this, bannerSize,
						Utils.dipToPixels(this, 6),
						Utils.dipToPixels(this, 6));
				RelativeLayout.LayoutParams pageGuideLP = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
				pageGuideLP.addRule(RelativeLayout.CENTER_IN_PARENT);
				pageGuideLP.addRule(RelativeLayout.CENTER_VERTICAL);
				pageGuideLP.topMargin = Utils.dipToPixels(this, 18);
				// 刷新时先移除旧的指示
				bannerBottomLayout.removeAllViews();
				bannerBottomLayout.addView(pageGuide, pageGuideLP);
				frameLayout.setVisibility(View.VISIBLE);
				headLineGallery.setVisibility(View.VISIBLE);
				bannerBottomLayout.setVisibility(View.VISIBLE);
				// Restores the last selected gallery position on the new indicator.
				pageGuide.setSelect(pageId);
			}
			// Makes the gallery re-read bannerSize and the new focusArray.
			headLineAdapter.notifyDataSetChanged();
			adapter.setData(dictArray);
			// A new listener bound to the new dictArray, so a click indexes the same list the
			// adapter now shows.
			listView[0]
					.setOnItemClickListener(new ListViewOnItemClickListener(
							dictArray));
			adapter.notifyDataSetChanged();
			// Pages 1 and 2 have adapters only after setPageFunction has run for them, hence the
			// null checks.
			if (recommendAdapter != null) {
				recommendAdapter.setData(carrierDict);
				recommendAdapter.notifyDataSetChanged();
			}
			if (companyAdapter != null) {
				companyAdapter.setData(companyDict);
				companyAdapter.notifyDataSetChanged();
			}
			((PullToRefreshListView) listView[0]).onRefreshComplete();

			if (forcedArray != null && forcedArray.size() != 0) {
				int arraySize = forcedArray.size();
				for (int i = 0; i < arraySize; i++) {
					String name;
					if (forcedArray.get(i).getConfiguration("name") != null)
						name = forcedArray.get(i).getConfiguration("name")
								.getValue();
					if (forcedArray.get(i).getConfiguration("address") != null) {
						String address = forcedArray.get(i)
								.getConfiguration("address").getValue();
						String tempAddress = address.substring(address
								.lastIndexOf("/") + 1);
					}
					if (forcedArray.get(i).getConfiguration("packagename") != null) {
						String packagename = forcedArray.get(i)
								.getConfiguration("packagename").getValue();
					}
				}
			}

		}
	}

	/**
	 * Asks for confirmation, using the status_load text followed by the app name and "?". Cancel
	 * does nothing, and yes starts the download through AppManager with the given address, file
	 * name and package name.
	 */
	protected void showExitAlertDialog(final String name, final String address,
			final String fileName, final String packageName) {
		new AlertDialog.Builder(this).setMessage(
				getResources().getString(R.string.status_load) + name + "?")
				.setNegativeButton(getResources().getString(R.string.cancels),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setPositiveButton(
						getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								AppManager.startDownloadApp(
										AppRecommendActivity.this, address, fileName,
										packageName, true);
							}
						}).show();
	}

	// listview 推荐页面
	class ListViewAdapter extends BaseAdapter {

		/**
		 * Rows of page 0, backed by the list passed to setData.
		 */
		Context context;
		private ArrayList<Dict> dictArray;

		public ListViewAdapter(Context context) {
			this.context = context;
		}

		public void setData(ArrayList<Dict> dictArray) {
			this.dictArray = dictArray;
		}

		@Override
		public int getCount() {
			// Null or empty data both give zero rows.
			int len = 0;
			if (dictArray == null || dictArray.size() == 0)
				len = 0;
			else
				len = dictArray.size();
			return len;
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
			String category = "null";

			AppListItem listItemLayout = null;

			if (convertView != null) {
				listItemLayout = (AppListItem) convertView;
			} else {
				listItemLayout = new AppListItem(context);
			}

			// The ListView passes positions that exclude header rows here, so position indexes
			// dictArray directly, while onItemClick receives positions that include headers.
			listItemLayout.setData(dictArray.get(position), category, true);

			return listItemLayout;
		}

	}

	class HeadLineAdapter extends BaseAdapter {

		Context context;

		public HeadLineAdapter(Context context) {
			this.context = context;

		}

		@Override
		public int getCount() {

			// The count comes from bannerSize, not from focusArray, so both must be updated
			// together.
			return bannerSize;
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

			PListObject apk = focusArray.get(position);
			Dict focusDict = (Dict) apk;

			// A new image view is made for every position, with the app's "icon" value as its URL.
			URLImageView image = new URLImageView(context);

			LayoutParams iLPS = new Gallery.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			image.setLayoutParams(iLPS);
			image.setURL(focusDict.getConfiguration("icon").getValue());

			return image;
		}

	}

	class ListViewOnItemClickListener implements OnItemClickListener {

		private ArrayList<Dict> dict;

		public ListViewOnItemClickListener(ArrayList<Dict> dict) {
			this.dict = dict;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(AppRecommendActivity.this,
					AppIntro.class);
			// Header rows come before the first app, so list position 2 maps to dict.get(0),
			// position 3 to dict.get(1), and so on.
			intent.putExtra("packagename", dict.get(position - 2)
					.getConfiguration("packagename").getValue()); // 包名
			intent.putExtra("icon", dict.get(position - 2)
					.getConfiguration("icon").getValue());// 图标地址
			intent.putExtra("name", dict.get(position - 2)
					.getConfiguration("name").getValue()); // 应用名称
			intent.putExtra("description", dict.get(position - 2)
					.getConfiguration("description").getValue()); // 应用描述
			intent.putExtra("address", dict.get(position - 2)
					.getConfiguration("address").getValue());

			intent.putExtra("app_type", dict.get(position - 2)
					.getConfiguration("uploader").getValue());

			ArrayList<String> pics = new ArrayList<String>();
			if (dict.get(position - 2).getConfigurationArray("screenShotUrls") != null) {
				Array pic = dict.get(position - 2).getConfigurationArray(
						"screenShotUrls");
				for (int i = 0; i < pic.size(); i++) {

					plist.domain.String string = (plist.domain.String) pic.get(i);
					pics.add(string.getValue());
				}
			}

			intent.putStringArrayListExtra("pic", pics);

			startActivity(intent);

		}

	}

	// 供应商应用
	class RecommendAdapter extends BaseAdapter {

		Context context;
		private Dict dict;

		public RecommendAdapter(Context context) {
			this.context = context;
		}

		public void setData(Dict dict) {
			this.dict = dict;
		}

		@Override
		public int getCount() {
			int len = 0;
			if (dict != null) {
				Map<String, PListObject> config = dict.getConfigMap();
				// One row per carrier key; getView looks rows up through the activity's
				// carrierstring, which taskFinished builds from the same dictionary's key set.
				len = config.keySet().size();
			}
			return len;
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
			Array array = carrierDict
					.getConfigurationArray(carrierstring.get(position));
			// Each row shows only the first app of its group.
			PListObject apk = array.get(0);
			Dict realDict = (Dict) apk;

			String category = null;
			// The row's label is looked up in the Dataconfig map by the app's "category" value,
			// falling back to the "default" entry when the app has none.
			if (realDict.getConfiguration("category") == null)
				category = Dataconfig.getInstance(AppRecommendActivity.this).getHashMap()
						.get("default");
			else
				category = Dataconfig
						.getInstance(AppRecommendActivity.this)
						.getHashMap()
						.get(realDict.getConfiguration("category").getValue());

			AppListItem listItemLayout = null;

			if (convertView != null) {
				listItemLayout = (AppListItem) convertView;
			} else {
				listItemLayout = new AppListItem(context);
			}

			listItemLayout.setData(realDict, category, false);
			return listItemLayout;
		}
	}

	class SecondListItemClick implements OnItemClickListener {

		public SecondListItemClick() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The same first-app and category lookup as RecommendAdapter.getView, so the opened
			// page is named after the label the row showed.
			Array array = carrierDict
					.getConfigurationArray(carrierstring.get(position));
			PListObject apk = array.get(0);
			Dict realDict = (Dict) apk;

			String category = null;
			if (realDict.getConfiguration("category") == null)
				category = Dataconfig.getInstance(AppRecommendActivity.this).getHashMap()
						.get("default");
			else
				category = Dataconfig
						.getInstance(AppRecommendActivity.this)
						.getHashMap()
						.get(realDict.getConfiguration("category").getValue());

			Intent intent = new Intent(AppRecommendActivity.this,
					AppRecommendItemActivity.class);
			// The next page is opened through startGroupActivity, with "carrier" as both the
			// catalog name and the app type.
			intent.putExtra("catolog_name", "carrier");
			intent.putExtra("name", category);
			intent.putExtra("app_type", "carrier");
			startGroupActivity(intent);

		}

	}

	/**
	 * Puts the page-0 list into its initial loading state, then requests the dictionary; the
	 * result arrives in taskFinished.
	 */
	class RunUpdate implements Runnable {
		Context context;

		public RunUpdate(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			((PullToRefreshListView) listView[0]).firstOn();
			DataLoader.getInstance().getApkDict(AppRecommendActivity.this);
		}

	}

	// 企业应用
	class CompanyAdapter extends BaseAdapter {

		Context context;
		private Dict dict;

		public CompanyAdapter(Context context) {
			this.context = context;
		}

		public void setData(Dict dict) {
			this.dict = dict;
		}

		@Override
		public int getCount() {
			int len = 0;
			if (dict != null) {
				Map<String, PListObject> config = dict.getConfigMap();
				// One row per company key, with rows looked up through the activity's companyDict
				// and companystring.
				len = config.keySet().size();
			}
			return len;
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
			// Like RecommendAdapter, each row shows the first app of its company group, labelled
			// through Dataconfig.
			Array array = companyDict
					.getConfigurationArray(companystring.get(position));
			PListObject apk = array.get(0);
			Dict realDict = (Dict) apk;

			String category = null;
			if (realDict.getConfiguration("category") == null)
				category = Dataconfig.getInstance(AppRecommendActivity.this).getHashMap()
						.get("default");
			else
				category = Dataconfig
						.getInstance(AppRecommendActivity.this)
						.getHashMap()
						.get(realDict.getConfiguration("category").getValue());

			AppListItem listItemLayout = null;

			if (convertView != null) {
				listItemLayout = (AppListItem) convertView;
			} else {
				listItemLayout = new AppListItem(context);
			}

			listItemLayout.setData(realDict, category, false);
			return listItemLayout;
		}
	}

	class ThirdListItemClick implements OnItemClickListener {

		public ThirdListItemClick() {

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Mirrors SecondListItemClick for company groups, passing "company" as catalog name
			// and app type.
			Array array = companyDict
					.getConfigurationArray(companystring.get(position));
			PListObject apk = array.get(0);
			Dict realDict = (Dict) apk;

			String category = null;
			if (realDict.getConfiguration("category") == null)
				category = Dataconfig.getInstance(AppRecommendActivity.this).getHashMap()
						.get("default");
			else
				category = Dataconfig
						.getInstance(AppRecommendActivity.this)
						.getHashMap()
						.get(realDict.getConfiguration("category").getValue());

			// 进入第三层
			Intent intent = new Intent(AppRecommendActivity.this,
					AppRecommendItemActivity.class);
			intent.putExtra("catolog_name", "company");
			intent.putExtra("name", category);
			intent.putExtra("app_type", "company");
			startGroupActivity(intent);

		}
	}

}
