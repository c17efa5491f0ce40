/*
 * Shows one news item: onCreate builds a scroll view with title, date, author, an image and a
 * WebView, shows dialog 0 and asks the shared DataLoader for the item whose id came in the intent.
 * DataLoader reports back through taskFinished, which removes the dialog and fills in whichever
 * fields the returned Dict carries, loading its HTML body into the WebView. An Error result only
 * shows a toast. onDestroy closes any news-detail task of DataLoader when the activity ends.
 */
package com.NorneTro.CyberMDM;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.NorneTro.CyberMDM.control.NavigationBarActivity;
import com.NorneTro.CyberMDM.control.URLImageView;
import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.data.TaskListener;
import com.NorneTro.CyberMDM.data.TaskType;
import com.NorneTro.CyberMDM.util.Utils;

import plist.domain.Dict;

public class AppReader extends NavigationBarActivity implements TaskListener{
	private URLImageView imageView;
	private LayoutInflater inflater;
	private LinearLayout layout;
	private LinearLayout lines;
	private TextView titleText;
	private TextView dateText;
	private TextView authorText;
	private WebView webView;
	private String mimeType = "text/html" ;
	private String encoding = "UTF-8" ;
	private String webInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setLeftLayout();// set the navigation bar
		// The id is passed on unchecked, so a missing extra reaches DataLoader as null.
		final String id = getIntent().getStringExtra("id");
		setPageTitle(getResources().getString(R.string.infomation_title));
		// Must run before the request, because taskFinished writes into the views this creates.
		setLayout();// set the layout content
		// load data and display dialog
		showDialog(0); // show the default dialog
		// This activity is the listener, so the result arrives through taskFinished.
		DataLoader.getInstance().getNewsDetail(this, id);
		left_back_click_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				AppReader.this.finish();
			}
		});
	}
	
	public void setLayout(){
		inflater = LayoutInflater.from(this);
		// Inflated without a parent, so the layout params used are the ones given at addView
		// below.
		ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.app_reader_xml, null);
		scrollView.setVerticalScrollBarEnabled(false);
		layout = (LinearLayout) scrollView.findViewById(R.id.scollLayout);
		titleText = (TextView) scrollView.findViewById(R.id.title_text);
		dateText = (TextView) scrollView.findViewById(R.id.date_text);
		authorText = (TextView) scrollView.findViewById(R.id.author_text);
		lines = (LinearLayout) scrollView.findViewById(R.id.lines);
		// The author row stays hidden until a publisher value arrives in taskFinished.
		lines.setVisibility(View.GONE);
		// Padding of 10, 5, 10 and 3 dip, converted to pixels for this screen.
		layout.setPadding(Utils.dipToPixels(this, 10), Utils.dipToPixels(this, 5), Utils.dipToPixels(this, 10), Utils.dipToPixels(this, 3));
		
		// Needs layout to be set already, since the image and WebView are added to it, image
		// first.
		setWebViewLayout();
		
		mainLayout.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams lps = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mainLayout.addView(scrollView, lps);
	}
	
	public void setWebViewLayout(){
		imageView = new URLImageView(this);
		LinearLayout.LayoutParams imagesLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imagesLP.setMargins(Utils.dipToPixels(this, 0), Utils.dipToPixels(this, 10), Utils.dipToPixels(this, 0), Utils.dipToPixels(this, 10));
		imagesLP.gravity = Gravity.CENTER_HORIZONTAL;
		imageView.setScale(ImageView.ScaleType.FIT_CENTER);
		layout.addView(imageView, imagesLP);
		
		webView = new WebView(this);
	    // Transparent, so the white background of mainLayout shows through.
	    webView.setBackgroundColor(0);
	    webView.getSettings().setSupportZoom(true);
        WebSettings webSetting = webView.getSettings();
        webSetting.setUseWideViewPort(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        LinearLayout.LayoutParams inFoWebViewLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        inFoWebViewLP.setMargins(0,0,0,0);
        layout.addView(webView, inFoWebViewLP);
	}

	@Override
	public void taskStarted(TaskType type) {
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		// Removed before any branch, so the dialog closes for errors and for unknown result types
		// alike.
		removeDialog(0);
		// Results that are neither Error nor Dict are ignored with no message.
		if (result instanceof Error) {
			Toast.makeText(this, getResources().getString(R.string.infomation_load_fails), Toast.LENGTH_LONG).show();
			return;
		}
		else if (result instanceof Dict) {
			Dict apkDict = (Dict) result;
			if(apkDict != null){
				// Each key is optional; a missing one leaves that view with its layout default.
				if(apkDict.getConfiguration("date") != null){
					String dateString = apkDict.getConfiguration("date").getValue();
					dateText.setText(dateString);
				}
				if(apkDict.getConfiguration("title") != null){
					titleText.setText(apkDict.getConfiguration("title").getValue());
				}
				if(apkDict.getConfiguration("publisher") != null){
					// Shows the localized source label, a space, then the publisher value.
					authorText.setText(getResources().getString(R.string.app_commend_source)+ " " +apkDict.getConfiguration("publisher").getValue());
					lines.setVisibility(View.VISIBLE);
				}
				if(apkDict.getConfiguration("photosPath") != null){					
					 imageView.setURL(apkDict.getConfiguration("photosPath").getValue());
				}
				// Without a body the header fields still show and the WebView stays empty.
				if(apkDict.getConfiguration("bodys") == null) {
					return;
				}
				webInfo = apkDict.getConfiguration("bodys").getValue();
				// A null base URL means relative links in the body have no site to resolve
				// against.
				webView.loadDataWithBaseURL(null, webInfo, mimeType, encoding, null);
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the task by its type, not by the id that was requested.
		DataLoader.getInstance().closeTaskWithType(TaskType.Task_GetNewsDetail);
	}
	
}
