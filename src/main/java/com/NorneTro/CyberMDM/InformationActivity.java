/*
 * Shows a news screen with a banner gallery of recommended items above a pull-to-refresh list of
 * all items, plus a "read more" footer for paging. onCreate builds the banner first, because
 * setListView adds its frame as the list header, then builds the list and footer; 200 ms later
 * RunUpdate asks DataLoader for the first 20 items. Results arrive in taskFinished, which rebuilds
 * both lists after a pull refresh or appends to them after a footer load. isPullRefresh and
 * isDownItemRefresh tell the two cases apart and stop a second footer load while one is running.
 * Tapping a banner or list row opens AppReader with the item's "id" value.
 */
package com.NorneTro.CyberMDM;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NorneTro.CyberMDM.control.NavigationBarActivity;
import com.NorneTro.CyberMDM.control.URLImageView;
import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.data.TaskListener;
import com.NorneTro.CyberMDM.data.TaskType;
import com.NorneTro.CyberMDM.item.AppNewsItem;
import com.NorneTro.CyberMDM.control.OtherGallery;
import com.NorneTro.CyberMDM.util.PageGuide;
import com.NorneTro.CyberMDM.util.PullToRefreshListView;
import com.NorneTro.CyberMDM.util.Utils;

import java.util.ArrayList;

import plist.domain.Array;
import plist.domain.Dict;
import plist.domain.PListObject;

public class InformationActivity extends NavigationBarActivity implements TaskListener{
    private PullToRefreshListView listView;
    private OtherGallery headLineGallery;
    private HeadLineAdapter headLineAdapter;
    private ListViewAdapter listViewAdapter;
    /**
     * Index of the banner item now selected. An append keeps it so the indicator and title stay on
     * the same item; a pull refresh resets it to 0.
     */
    private int pageId=0;
    private boolean isPullRefresh=false;//区分是否在下拉刷新
    /**
     * True while a footer page load is running; getView checks it so that drawing the last row
     * again does not send another request.
     */
    private boolean isDownItemRefresh=false;
    private ImageView progressImage=null;
    private TextView readmoreView=null;
    private FrameLayout footerLayout;
    private AnimationDrawable animation;
    private FrameLayout frameLayout;
    /**
     * Most recent page from DataLoader, a plist array whose entries are read as dicts.
     */
    private Array newsArray;
    private RelativeLayout bannerBottomLayout;
    private TextView titleView;
    /**
     * Every item loaded so far, in list order. It is created only in the pull-refresh branch of
     * taskFinished, which is why RunUpdate marks the first load as a pull refresh.
     */
    private ArrayList<Dict> allDictList;
    /**
     * Items whose "recommend" value is "Yes", shown in the banner. The banner's click and select
     * handlers index it by gallery position.
     */
    private ArrayList<Dict> dictRecommendList;
    private PageGuide pageGuide;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(getResources().getString(R.string.infomation_title));
        setLeftLogoLayout();
        setRightLayout(this);
        setBanner();
        setListView();
        dictRecommendList=new ArrayList<Dict>();
        Handler handler=new Handler();
        // Delays the first load so it runs after onCreate returns, when the list is already in
        // place.
        handler.postDelayed(new RunUpdate(this), 200);
    }

    /* banner view*/
    public void setBanner(){

        frameLayout=new FrameLayout(this);
        headLineGallery=new OtherGallery(this);
        headLineGallery.setHorizontalFadingEdgeEnabled(false);
        headLineGallery.setSpacing(Utils.dipToPixels(this, 15));
        headLineAdapter=new HeadLineAdapter(this);
        headLineGallery.setAdapter(headLineAdapter);
        headLineGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(InformationActivity.this,AppReader.class);
                // Gallery positions match dictRecommendList indexes one to one, because
                // HeadLineAdapter makes one view per entry.
                intent.putExtra("id", dictRecommendList.get(position).getConfiguration("id").getValue());
                startActivity(intent);
            }
        });

        headLineGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Stored so that taskFinished can put the indicator back on this item after an
                // append.
                pageId = position;
                pageGuide.setSelect(position);
                titleView.setText(dictRecommendList.get(position).getConfiguration("title").getValue());
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        frameLayout.addView(headLineGallery,new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.infor_banner_width),
                getResources().getDimensionPixelSize(R.dimen.infor_banner_height),Gravity.CENTER));

        bannerBottomLayout = new RelativeLayout(context);
        // Semi-transparent black strip along the banner's bottom for the title and page dots. It
        // stays hidden until a result with at least one recommended item arrives.
        bannerBottomLayout.setBackgroundColor(0x9f000000);
        bannerBottomLayout.setVisibility(View.GONE);
        frameLayout.addView(bannerBottomLayout,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                Utils.dipToPixels(context,30), Gravity.BOTTOM));
    }

    /**
     * Builds the paging footer: a "read more" label with an animated progress image over it. The
     * footer and the image start hidden, and taskFinished shows the footer only after a full page.
     * This must run after listView exists. The footer is added as not selectable.
     */
    public void addFooter(){
        footerLayout=new FrameLayout(this);
        footerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        footerLayout.setBackgroundColor(Color.argb(255, 243, 243, 243));

        progressImage=new ImageView(this);
        progressImage.setVisibility(View.GONE);
        progressImage.setBackgroundResource(R.drawable.refresh_animation_list);
        // The animation is taken from the background set just above, so these two lines must stay
        // in this order.
        animation = (AnimationDrawable)progressImage.getBackground();
        //readmoreView set
        readmoreView=new TextView(this);
        readmoreView.setText(getResources().getString(R.string.infomation_remore));
        readmoreView.setGravity(Gravity.CENTER);
        readmoreView.setLines(2);
        readmoreView.setTextSize(20);
        readmoreView.setTextColor(Color.GRAY);
        footerLayout.addView(readmoreView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER));

        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
        lps.setMargins(0, Utils.dipToPixels(this,5), 0, Utils.dipToPixels(this,5));
        footerLayout.addView(progressImage,lps);
        progressImage.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);
        listView.addFooterView(footerLayout, null, false);

    }
    /**
     * Switches the footer to its loading state and asks for the next batch, passing the number of
     * items already loaded. For example, with 40 items shown it passes 40 and 20, while a refresh
     * passes 0 and 20.
     */
    public void readmore(ArrayList<Dict> arrays){
        readmoreView.setText(getResources().getString(R.string.pull_to_refresh_refreshing_label));
        progressImage.setVisibility(View.VISIBLE);
        readmoreView.setClickable(false);
        animation.start();
        DataLoader.getInstance().getNewsList(this, arrays.size(), 20);
    }


    class RunUpdate implements Runnable{

        Context context;

        public RunUpdate(Context context) {
            this.context=context;
        }
        public void run() {
            // Puts the list in its refreshing state before the request goes out. Setting
            // isPullRefresh here makes taskFinished build new lists instead of appending.
            listView.firstOn();
            isPullRefresh = true;
            isDownItemRefresh = false;
            DataLoader.getInstance().getNewsList(InformationActivity.this, 0, 20);

        }

    }

    /**
     * Banner adapter over dictRecommendList. getItem and getItemId return fixed values, and the
     * click and select handlers read the list directly.
     */
    class HeadLineAdapter extends BaseAdapter{
        Context context;

        public HeadLineAdapter(Context context) {
            this.context=context;
        }

        @Override
        public int getCount() {
            if (dictRecommendList==null||dictRecommendList.size()==0) {
                return 0;
            }else {
                return dictRecommendList.size();
            }
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Makes a new URLImageView on every call instead of reusing the recycled view, and loads
         * the item's "photosPath" into it.
         */
        public View getView(int position, View contentView, ViewGroup parent) {
            URLImageView image=new URLImageView(context);
            Gallery.LayoutParams iLPS=new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            image.setLayoutParams(iLPS);
            image.setURL(dictRecommendList.get(position).getConfiguration("photosPath").getValue());
            return image;
        }

    }


    public void setListView(){
        mainLayout.setBackgroundColor(Color.WHITE);
        listView=new PullToRefreshListView(this);
        listView.setFadingEdgeLength(0);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setCacheColorHint(0x00000000);
        listView.setonRefreshListener(new RefreshListener());
        listView.addHeaderView(frameLayout);
        listViewAdapter=new ListViewAdapter(this);
        listView.setAdapter(listViewAdapter);
        addFooter();
        LinearLayout.LayoutParams listlps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        mainLayout.addView(listView,listlps);
    }

    /**
     * List adapter over the list that taskFinished hands it, which is allDictList itself, so later
     * appends show after notifyDataSetChanged.
     */
    class ListViewAdapter extends BaseAdapter{
        Context context;
        private ArrayList<Dict> arrays=null;

        public ListViewAdapter(Context context) {
            this.context=context;
        }
        public void setArrayData(ArrayList<Dict> arrays) {
            this.arrays=arrays;
        }
        public int getCount() {
            if (arrays==null||arrays.size()==0) {
                return 0;
            }else {
                return arrays.size();
            }
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // reaching the last row loads the next page
            if(position==arrays.size()-1&&footerLayout.getVisibility()==View.VISIBLE
                    &&isDownItemRefresh==false&&!isPullRefresh){
                // Set before readmore so that rows drawn while the request runs cannot start
                // another one; taskFinished clears it.
                isDownItemRefresh=true;
                isPullRefresh=false;
                readmore(arrays);
            }

            Dict dict = arrays.get(position);
            AppNewsItem items;
            // Rows are recycled: a view the list hands back is refilled with setData instead of
            // being rebuilt.
            if(convertView==null){
                items=new AppNewsItem(context);
            }else{
                items=(AppNewsItem) convertView;
            }
            items.setData(dict);
            return items;
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener{

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions also count the rows above the first news item, the banner header among
            // them. Subtracting 2 gives the allDictList index, so position 2 opens the first item.
            Dict dict = allDictList.get(position-2);
            Intent intent = new Intent(InformationActivity.this,AppReader.class);
            intent.putExtra("id",  dict.getConfiguration("id").getValue());
            startActivity(intent);
        }

    }

    class RefreshListener implements PullToRefreshListView.OnRefreshListener{

        /**
         * A pull on the list always reloads from offset 0 and marks the result as a refresh, so
         * the old items are dropped.
         */
        public void onRefresh() {
            isDownItemRefresh=false;
            isPullRefresh=true;
            DataLoader.getInstance().getNewsList(InformationActivity.this, 0, 20);
        }

    }

    protected void onResume() {
        super.onResume();

    }

    protected void onPause() {
        super.onPause();
    }

    public void taskStarted(TaskType type) {

    }

    /**
     * Called by DataLoader with either an Error or the page array; any other result type is
     * ignored.
     */
    public void taskFinished(TaskType type, Object result) {
        if (result instanceof Error) {
            // the request is over: the footer and both flags are reset so that loading can go on
            progressImage.setVisibility(View.GONE);
            animation.stop();
            readmoreView.setText(getResources().getString(R.string.infomation_remore));
            isDownItemRefresh = false;
            isPullRefresh = false;
            listView.onRefreshComplete();

        } else if (result instanceof Array) {
            if (result != null) {
                newsArray = (Array) result;
                int arraySize = newsArray.size();

                progressImage.setVisibility(View.GONE);
                animation.stop();
                readmoreView.setText(getResources().getString(R.string.infomation_remore));
                // A page shorter than 20 means there is no more data. Hiding the footer stops
                // paging, because getView's last-row check needs a visible footer; 20 items keep
                // the footer, 13 hide it.
                if(arraySize<20){
                    footerLayout.setVisibility(View.GONE);
                    readmoreView.setVisibility(View.GONE);
                }else{
                    footerLayout.setVisibility(View.VISIBLE);
                    readmoreView.setVisibility(View.VISIBLE);
                }
                if (isPullRefresh) {
                    // A refresh starts new lists and rebuilds the title view. After a footer load
                    // this block is skipped, and the new items are appended to the existing lists.
                    allDictList = new ArrayList<Dict>();
                    dictRecommendList = new ArrayList<Dict>();
                    pageId = 0;
                    bannerBottomLayout.removeAllViews();
                    titleView = new TextView(this);
                    titleView.setSingleLine();
                    titleView.setTextColor(Color.WHITE);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    titleView.setTextSize(15);
                    RelativeLayout.LayoutParams dateLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    dateLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    dateLP.addRule(RelativeLayout.CENTER_VERTICAL);
                    dateLP.setMargins(Utils.dipToPixels(context, 5), 0, Utils.dipToPixels(context, 5),
                            Utils.dipToPixels(context, 5));
                    bannerBottomLayout.addView(titleView, dateLP);

                }
                // Each entry is cast to Dict, so the array must hold only dicts.
                for (int i = 0; i < arraySize; i++) {
                    PListObject listObject = newsArray.get(i);
                    Dict realDict = (Dict) listObject;
                    allDictList.add(realDict);

                    // The null check comes first because an item may lack the "recommend" key;
                    // only the exact value "Yes" counts.
                    if (realDict.getConfiguration("recommend") != null
                            && realDict.getConfiguration("recommend").getValue().equals("Yes")) {
                        dictRecommendList.add(realDict);
                    }
                }

                //通知UI线程更新
                headLineAdapter.notifyDataSetChanged();
                // Hands over the same list object again; after a refresh this swaps in the new
                // list.
                listViewAdapter.setArrayData(allDictList);
                listViewAdapter.notifyDataSetChanged();
                listView.onRefreshComplete();

                if (dictRecommendList.size() != 0) {
                    // the indicator of the last page goes, its count is no longer right
                    bannerBottomLayout.removeView(pageGuide);
                    // The new indicator is sized to the current number of recommended items.
                    pageGuide = new PageGuide(this, dictRecommendList.size(), Utils.dipToPixels(this, 6),
                            Utils.dipToPixels(this, 6));
                    RelativeLayout.LayoutParams pageGuideLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
                    pageGuideLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    pageGuideLP.addRule(RelativeLayout.CENTER_VERTICAL);
                    pageGuideLP.topMargin = Utils.dipToPixels(this, 22);
                    bannerBottomLayout.addView(pageGuide, pageGuideLP);
                    bannerBottomLayout.setVisibility(View.VISIBLE);
                    // pageId is 0 after a refresh and stays on the selected item after an append;
                    // it is still in range because appends only add entries.
                    pageGuide.setSelect(pageId);
                    if (dictRecommendList.get(pageId).getConfiguration("title") != null) {
                        titleView.setText(dictRecommendList.get(pageId).getConfiguration("title").getValue());
                    }
                }
                if (isPullRefresh) {
                    // The gallery goes back to the first banner item only after a refresh.
                    headLineGallery.setSelection(0);
                }

                // Clearing both flags lets the next pull or footer load start.
                isDownItemRefresh = false;
                isPullRefresh = false;

            }

        }

    }

}
