/*
 * Shows the detail page for one app: a top item with icon, name and type, a description, and a
 * swipeable screenshot gallery with a page indicator. onCreate takes one of two paths. Without an
 * "acttype" extra, the app fields come straight from intent extras. With it, the login code is
 * synced into DataLoader, and when a "downapkid" extra is present the app configuration is
 * requested, after which taskFinished looks up the matching package to fill the same fields. Both
 * paths then post RunUpdate, which calls setLayout before setGallery, since the gallery is
 * appended to the contentLayout that setLayout creates.
 */
package com.NorneTro.CyberMDM;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.NorneTro.CyberMDM.control.NavigationBarActivity;
import com.NorneTro.CyberMDM.control.URLImageView;
import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.data.TaskListener;
import com.NorneTro.CyberMDM.data.TaskType;
import com.NorneTro.CyberMDM.item.AppIntroTopItem;
import com.NorneTro.CyberMDM.control.OtherGallery;
import com.NorneTro.CyberMDM.util.PageGuide;
import com.NorneTro.CyberMDM.util.Utils;

import java.util.ArrayList;
import java.util.Map;

import plist.domain.Array;
import plist.domain.Dict;
import plist.domain.False;
import plist.domain.PListObject;

public class AppIntro extends NavigationBarActivity implements TaskListener{
	/* All used variables */
	private ScrollView scrollView;
	/**
	 * Vertical container inside scrollView; it stays null until the delayed build runs setLayout.
	 */
	private LinearLayout contentLayout;
	private AppIntroTopItem appIntroTopItem;

	private FrameLayout frameLayout;
	private OtherGallery appGallery;
	private GalleryAdapter galleryAdapter;
	private PageGuide pageGuide;

	private String packagename;
	private String app_icon;
	private String app_name;
	private String description;
	private String address;
	private String app_type;
	private ArrayList<String> screenShotUrls;
	
	/**
	 * Set once setLayout has created appIntroTopItem; onResume checks it because the views are
	 * built only after a posted delay, so appIntroTopItem may still be null when onResume first
	 * runs.
	 */
	private	boolean isOnCreate=false;
	
	/**
	 * Configuration entries whose forced value is false (dictArray) or true (forcedArray); both
	 * are rebuilt on each taskFinished, and only dictArray is searched for the requested package.
	 */
	private ArrayList<Dict> dictArray=null;
	private ArrayList<Dict> forcedArray=null;
	private Array focusArray;
	private Dict carrierDict=null;
	private Dict companyDict=null;
	/**
	 * Key names of the carrier and company sections; each key names an Array of app entry
	 * dictionaries.
	 */
	private ArrayList<String> carrierstring;
	private ArrayList<String> companystring;
	
	/**
	 * Login code taken from the intent and compared with the one DataLoader has stored.
	 */
	String code = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().getStringExtra("acttype")!=null)
		{
			System.out.println("acttype:"+getIntent().getStringExtra("acttype"));
			Intent i = getIntent();
			if(getIntent().getStringExtra("login_Account")!=null)
			{
				code = i.getStringExtra("login_Account");
				System.out.println("login_Account:"+code);
			}else
			{
				// Without a login_Account extra, a fixed default code is used.
				code = "00000000000";
				System.out.println("login_Account:"+code);
			}
			
			/*******************设置一些默认数据********************/
			if(DataLoader.getCode()==null)
			{
				// Nothing is stored yet, so this code becomes the stored one, and the check below
				// then finds the two equal.
				String url = "https://mdm.example";
				DataLoader.saveConfigs(url, code);
			}
			System.out.println(" code 1 :"+DataLoader.getCode());
			// Saves again only when the stored code differs. For example, a stored code A and an
			// intent code B give one save with B; with no stored code, the save above happens and
			// this check then matches.
			if(!code.equals(DataLoader.getCode()))
			{
				String url = "https://mdm.example";
				DataLoader.saveConfigs(url, code);
				System.out.println(" code 2 : "+DataLoader.getCode());
			}
			
			// Only with a downapkid extra is the configuration requested; without it, this path
			// builds no page content.
			if(getIntent().getStringExtra("downapkid")!=null)
			{
				System.out.println("jumptestfrom=otherapk");
				System.out.println("downapkid!!!"+getIntent().getStringExtra("downapkid"));
				// The reply arrives later in taskFinished, which fills the app fields and
				// schedules the page build.
				DataLoader.getInstance().getApkDict(this);
				System.out.println("jumptestfrom=otherapk22");
			}
			
		}else
		{

			// Any of these extras may be null; a missing "pic" extra leaves screenShotUrls null,
			// which setGallery and GalleryAdapter treat as having no screenshots.
			packagename = getIntent().getStringExtra("packagename");
			app_icon = getIntent().getStringExtra("icon");
			app_name = getIntent().getStringExtra("name");
			description = getIntent().getStringExtra("description");
			address = getIntent().getStringExtra("address");
			app_type = getIntent().getStringExtra("app_type");
			screenShotUrls = getIntent().getStringArrayListExtra("pic");
			
			setLeftLayout();
			setPageTitle(getResources().getString(R.string.app_intro));
			left_back_click_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			
			// The views are built by RunUpdate on this thread's looper 50 ms later, not inside
			// onCreate.
			Handler handler = new Handler();
			handler.postDelayed(new RunUpdate(this), 50);
		}
		
	}

	/**
	 * Builds the scrollable page (the 80 dp top item, a section title and the description text)
	 * and attaches the scroll view to mainLayout.
	 */
	public void setLayout() {
		mainLayout.setBackgroundColor(Color.argb(255, 245, 245, 245));
		scrollView = new ScrollView(this);
		scrollView.setFadingEdgeLength(0);

		contentLayout = new LinearLayout(this);
		contentLayout.setBackgroundColor(Color.argb(255, 245, 245, 245));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentLayout, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		appIntroTopItem = new AppIntroTopItem(this);
		appIntroTopItem.setData(packagename, app_icon, app_name, address,
				app_type);
		// From here on, onResume refreshes the top item.
		isOnCreate=true;
		contentLayout.addView(appIntroTopItem.getView(),
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						Utils.dipToPixels(this, 80)));

		contentLayout.addView(new TitleText(this, getResources().getString(
				R.string.app_intro_bodys)));

		TextView bodys = new TextView(this);
		bodys.setText(description);
		bodys.setTextColor(Color.BLACK);
		bodys.setTextSize(13);
		LinearLayout.LayoutParams bodyLPS = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Margins of 15 dp on the left and 5 dp on the right, with none vertically.
		bodyLPS.setMargins(Utils.dipToPixels(this, 15), 0,
				Utils.dipToPixels(this, 5), 0);
		contentLayout.addView(bodys, bodyLPS);

		mainLayout.addView(scrollView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Appends the screenshot section. With no screenshot URLs the frame is hidden with GONE;
	 * otherwise a PageGuide sized to the number of URLs is overlaid along its bottom edge.
	 */
	public void setGallery() {
		contentLayout.addView(new TitleText(this, getResources().getString(
				R.string.app_intro_pics)));

		frameLayout = new FrameLayout(this);
		frameLayout.setBackgroundResource(R.drawable.app_bg);
		// Height is screen_height minus 80 dp. With screen_height at 1920 px and dipToPixels
		// giving 240 px for 80 dp, the frame is 1680 px tall.
		LinearLayout.LayoutParams fLPS = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, screen_height
						- Utils.dipToPixels(this, 80));
		fLPS.setMargins(Utils.dipToPixels(this, 15), 0,
				Utils.dipToPixels(this, 15), Utils.dipToPixels(this, 25));
		contentLayout.addView(frameLayout, fLPS);

		appGallery = new OtherGallery(this);
		appGallery.setHorizontalFadingEdgeEnabled(false);
		appGallery.setSpacing(Utils.dipToPixels(this, 25));
		galleryAdapter = new GalleryAdapter(this);
		appGallery.setAdapter(galleryAdapter);
		appGallery
				.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Keeps the indicator's highlighted page in step with the gallery
						// position; pageGuide is created only when there are screenshots, which is
						// also when the adapter reports a positive count.
						pageGuide.setSelect(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		FrameLayout.LayoutParams glps = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		frameLayout.addView(appGallery, glps);

		if (screenShotUrls == null || screenShotUrls.size() == 0) {
			frameLayout.setVisibility(View.GONE);
		} else {
			pageGuide = new PageGuide(this, screenShotUrls.size(),
					Utils.dipToPixels(this, 7), Utils.dipToPixels(this, 7));
			pageGuide.setGravity(Gravity.CENTER);
			pageGuide.setSelect(0);
			RelativeLayout guidLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams guidLayoutLP = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The relative layout centres the indicator within the full-width strip at the frame's
			// bottom.
			guidLayoutLP.addRule(RelativeLayout.CENTER_IN_PARENT);
			guidLayout.addView(pageGuide, guidLayoutLP);

			FrameLayout.LayoutParams pageGuideLP = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM);
			pageGuideLP.setMargins(0, 0, 0, Utils.dipToPixels(this, 4));
			frameLayout.addView(guidLayout, pageGuideLP);
			frameLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Grey 16 sp section heading with 15 dp left, 5 dp top and 7 dp bottom padding.
	 */
	class TitleText extends TextView {
		public TitleText(Context context, String s) {
			super(context);
			this.setText(s);
			this.setTextSize(16);
			this.setTextColor(Color.GRAY);
			this.setPadding(Utils.dipToPixels(AppIntro.this, 15),
					Utils.dipToPixels(AppIntro.this, 5), 0,
					Utils.dipToPixels(AppIntro.this, 7));
		}
	}

	class GalleryAdapter extends BaseAdapter {
		Context context;

		public GalleryAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The count follows screenShotUrls, so a null list and an empty list both give zero
			// items.
			return (screenShotUrls == null || screenShotUrls.size() == 0) ? 0
					: screenShotUrls.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are not looked up through the adapter; getView reads screenShotUrls directly
			// by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// A new view is built on every call and contentView is not reused; the URLImageView
			// gets this position's URL and is fitted centred, with 15 dp side margins and 10 dp
			// vertical margins.
			LinearLayout imageLayout = new LinearLayout(context);
			Gallery.LayoutParams iLPS = new Gallery.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imageLayout.setLayoutParams(iLPS);

			URLImageView image = new URLImageView(context);
			image.setScale(ImageView.ScaleType.FIT_CENTER);
			image.setURL(screenShotUrls.get(position));
			LinearLayout.LayoutParams imalps = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			imalps.setMargins(Utils.dipToPixels(AppIntro.this, 15),
					Utils.dipToPixels(AppIntro.this, 10),
					Utils.dipToPixels(AppIntro.this, 15),
					Utils.dipToPixels(AppIntro.this, 10));
			imageLayout.addView(image, imalps);
			return imageLayout;
		}
	}

	/**
	 * Runnable posted by both loading paths; setLayout has to run first because setGallery adds to
	 * the layout that setLayout creates.
	 */
	class RunUpdate implements Runnable {
		Context context;

		public RunUpdate(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			setLayout();
			setGallery();
		}
	}

	/* Activity override functions */
	@Override
	protected void onResume() {
		super.onResume();
		// Once the top item exists, each resume re-applies the current app fields to it.
		if(isOnCreate)
		{
		appIntroTopItem.setData(packagename, app_icon, app_name, address,
				app_type);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	
	
	/**
	 * Handles the configuration reply requested in onCreate. It stores the Dict on the DataLoader
	 * instance, collects entries from every array in the carrier and company sections, and looks
	 * for the entry whose packagename equals the downapkid extra. A match copies that entry's
	 * fields into this activity, sets up the navigation bar and posts RunUpdate, just as the plain
	 * path of onCreate does.
	 */
	@Override
	public void taskFinished(TaskType type, Object result) {
		// result will be Error or PListObject
		System.out.println("jumptestresult==error111");
		if (result instanceof Error) {
			System.out.println("jumptestresult==error");
		} else if (result instanceof Dict) {
			System.out.println("jumptestresult==dict");
			Dict apkDict = (Dict) result;
			// The received Dict is kept as apkDict on the instance that getInstance returns.
			DataLoader.getInstance().apkDict=apkDict;
			focusArray = apkDict.getConfigurationArray("focus");
			carrierDict = (Dict) apkDict.getConfigurationObject("carrier");
			companyDict = (Dict) apkDict.getConfigurationObject("company");
			// deal with the lists, which contain Dict items
			dictArray=new ArrayList<Dict>();
			forcedArray=new ArrayList<Dict>();
			carrierstring=new ArrayList<String>();
			companystring=new ArrayList<String>();
			// A missing section or a null config map leaves its key list empty, so the loops below
			// do nothing for it.
			if(carrierDict!=null)
			{
				Map<String, PListObject> config = carrierDict.getConfigMap();
				if(config!=null){
					for (String key : config.keySet()) {
						carrierstring.add(key);
					}
				}			
			}

			if(companyDict!=null)
			{
				Map<String, PListObject> config = companyDict.getConfigMap();
				if(config!=null){
					for (String key : config.keySet()) {
						companystring.add(key);
					}
				}		
			}
			// Each carrier key names an Array whose elements are cast to Dict. An entry is sorted
			// only when its forced object is a False instance: a true getValue puts it in
			// forcedArray, otherwise it goes to dictArray, and entries with no forced object are
			// skipped.
			for(int i=0;i<carrierstring.size();i++)
			{
				PListObject apk = null;
				Array carrierArray = carrierDict.getConfigurationArray(carrierstring.get(i));
				for(int si=0;si<carrierArray.size();si++)
				{
					apk=carrierArray.get(si);
					Dict realDict=(Dict)apk;
					if(realDict.getConfigurationObject("forced")!=null && realDict.getConfigurationObject("forced") instanceof False)
					{
						if(((False)realDict.getConfigurationObject("forced")).getValue()){
							forcedArray.add(realDict);
						}
						else{
							dictArray.add(realDict);
						}
					}
				}
			}
			// Applies the same sorting to the company section.
			for(int i=0;i<companystring.size();i++)
			{
				PListObject apk = null;
				Array companyArray = companyDict.getConfigurationArray(companystring.get(i));
				for(int si=0;si<companyArray.size();si++)
				{
					apk=companyArray.get(si);
					Dict realDict=(Dict)apk;
					if(realDict.getConfigurationObject("forced")!=null && realDict.getConfigurationObject("forced") instanceof False)
					{
						if(((False)realDict.getConfigurationObject("forced")).getValue()){
							forcedArray.add(realDict);
						}
						else{
							dictArray.add(realDict);
						}
					}
				}

			}
		
			// Searches only the non-forced entries, comparing each packagename with the downapkid
			// extra.
			for(int i=0;i<dictArray.size();i++)
			{
				System.out.println("jumptest"+dictArray.get(i).getConfiguration("packagename").getValue());
				if(dictArray.get(i).getConfiguration("packagename").getValue().equals(getIntent().getStringExtra("downapkid")))
				{
					
					// Screenshot URLs are copied as plain strings; without a screenShotUrls array
					// the list stays empty and setGallery hides the frame.
					ArrayList<String>	pics=new ArrayList<String>();
					if(dictArray.get(i).getConfigurationArray("screenShotUrls")!=null)
					{
						Array  pic = dictArray.get(i).getConfigurationArray("screenShotUrls");
						for(int n=0;n<pic.size();n++)
						{
							pics.add(((plist.domain.String)pic.get(n)).getValue()); 
						}
					}
					
					packagename = dictArray.get(i).getConfiguration("packagename").getValue();
					app_icon = dictArray.get(i).getConfiguration("icon").getValue();
					app_name = dictArray.get(i).getConfiguration("name").getValue();
					description = dictArray.get(i).getConfiguration("description").getValue();
					address = dictArray.get(i).getConfiguration("address").getValue();
					// The type shown in the top item comes from the entry's uploader field.
					app_type = dictArray.get(i).getConfiguration("uploader").getValue();
					
					System.out.println("jumptest11111"+"...packagename="+packagename+"...app_icon="+app_icon+"...app_name="+app_name+"...description="+description+"   address="+address+"app_type="+app_type);
					screenShotUrls=pics;
					setLeftLayout();
					setPageTitle(getResources().getString(R.string.app_intro));
					left_back_click_view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});

					
					// The build is scheduled as in onCreate, 50 ms later on this thread's looper.
					Handler handler = new Handler();
					handler.postDelayed(new RunUpdate(this), 50);
				}	
			}

		}
	}

	@Override
	public void taskStarted(TaskType type) {
		
	}	
	
}
