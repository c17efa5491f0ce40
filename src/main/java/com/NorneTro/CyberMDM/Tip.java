/*
 * Shows a five-page swipeable guide, each page a full-screen image, with a page indicator kept in
 * step with the selected page. Tapping the last page either records that the guide was seen and
 * opens the main tabs, or, when opened from settings with isSetting, just closes. The static
 * saveTip is the record StartupActivity reloads from the cache to decide whether to show this
 * guide.
 */
package com.NorneTro.CyberMDM;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.NorneTro.CyberMDM.data.SaveTip;
import com.NorneTro.CyberMDM.handler.CacheHandler;
import com.NorneTro.CyberMDM.util.ContentPageGallery;
import com.NorneTro.CyberMDM.util.PageGuide;
import com.NorneTro.CyberMDM.util.Utils;

/** 引导页面
 * */

public class Tip extends Activity{
	
	public static SaveTip saveTip=null;
	
	private Context context=null;
	
	/**标记容器*/
	private PageGuide pageGuide=null;
	
	public boolean isSetting=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// True when opened from the settings screen; the default false is the first-launch path.
		isSetting=getIntent().getBooleanExtra("isSetting", false);
		//初始页面布局
		RelativeLayout mainLayout = new RelativeLayout(this);
		ContentPageGallery gallery = new ContentPageGallery(Tip.this);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(new BaseAdapter() {
			// A fresh View per call, ignoring convertView; positions 0 to 4 match getCount, and
			// only position 4 gets a click listener.
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = new View(context);
				switch (position) {
				case 0:
					v.setBackgroundResource(R.drawable.boot1);
					break;
				case 1:
					v.setBackgroundResource(R.drawable.boot2);
					break;
				case 2:
					v.setBackgroundResource(R.drawable.boot3);
					break;
				case 3:
					v.setBackgroundResource(R.drawable.boot4);
					break;
				case 4:
					v.setBackgroundResource(R.drawable.boot5);
					v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//从设置页面进来，点击图片不保存数据并不进入其他页面
							if(!isSetting){
								try {
									// saveTip is assigned before the save, so a failing save is
									// only printed and the main tabs still open.
									saveTip=new SaveTip();
									saveTip.isTip="isTip";
									CacheHandler.saveTip(context,saveTip);

								} catch (Exception e) {
									e.printStackTrace();
								}
								startActivity(new Intent(getApplication(), BottomTabActivity.class));
							}
							finish();
						}
					});
					break;
				default:
					break;
				}
				return v;
			}
			public long getItemId(int position) {
				return 0;
			}
			public Object getItem(int position) {
				return null;
			}
			public int getCount() {
				return 5;
			}
		});
		mainLayout.addView(gallery, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		// The 5 matches getCount, so each gallery page has an indicator slot.
		pageGuide = new PageGuide(this,5,Utils.dipToPixels(this, 7),Utils.dipToPixels(this, 7));
		pageGuide.setSelect(0);
		//系统计算pagerGuide位置
		RelativeLayout.LayoutParams swipeViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		swipeViewLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		swipeViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLayout.addView(pageGuide,swipeViewLP);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				//设置选中页面
				pageGuide.setSelect(position);
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setContentView(mainLayout);
		
		
	}
	
		
	/**
	  * 每次滑动只翻一页的Gallery
	  */
	public class TipGallery extends Gallery
									  {
		public TipGallery(Context context) {
			super(context);
		}
		/**
		 * @see android.widget.Gallery#onScroll(MotionEvent, MotionEvent, float, float)
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
			// Passing 0 as distanceX drops horizontal drag scrolling, leaving movement to flings.
			return super.onScroll(e1, e2, 0, distanceY);
		}
		/**
		 * @see android.widget.Gallery#onFling(MotionEvent, MotionEvent, float, float)
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			// Any nonzero horizontal fling is replaced by a fixed 770dp speed in its direction
			// with no vertical part, so swipe strength does not change the distance; a zero
			// velocityX keeps the original values. context here is the enclosing Tip's field set
			// in onCreate.
			if(velocityX>0)
			{
				return super.onFling(e1, e2, Utils.dipToPixels(context, 770), 0);
			}else if(velocityX<0)
			{
				return super.onFling(e1, e2, -Utils.dipToPixels(context, 770), 0);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
}
