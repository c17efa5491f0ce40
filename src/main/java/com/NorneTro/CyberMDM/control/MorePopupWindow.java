/*
 * Shows a small drop-down menu under an anchor view with two rows, about and settings, and opens
 * the matching activity when a row is tapped. setMethods stores the anchor and a horizontal
 * position, then calls showPopup. showPopup builds a new ListView each time through setListView
 * and wraps it in a focusable PopupWindow. Each row is drawn by ListViewAdapter as an
 * icon-and-text ContentText with a clickable overlay on top. ItemClickListener closes the popup
 * before it starts the chosen activity.
 */
package com.NorneTro.CyberMDM.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.NorneTro.CyberMDM.AboutActivity;
import com.NorneTro.CyberMDM.R;
import com.NorneTro.CyberMDM.SettingActivity;
import com.NorneTro.CyberMDM.util.ListViewLines;
import com.NorneTro.CyberMDM.util.Utils;

public class MorePopupWindow {

	private LinearLayout mainLayout;
	private PopupWindow popupWindow;
	private ListView listView;
	private ContentText aboutText;
	private ContentText settingText;
	private ListViewAdapter listViewAdapter;
	private int right;
	View v;
	private final int ABOUT = 3001;
	private final int SETTING = 3002;
	/**
	 * Two rows match the two entries in moreIcon, and more_list must hold at least two strings for
	 * ContentText.
	 */
	private final int listItemSize = 2;
	public static final Integer[] moreIcon = new Integer[] {
			R.drawable.more_about, R.drawable.more_setting, };
	Context context;
	private String[] listString;
	
	public MorePopupWindow(Context context) {
		this.context = context;
		listString = context.getResources().getStringArray(R.array.more_list);
	}
	public void setMethods(View v,int right){
		this.v = v;
		this.right = right;
		// The anchor is passed on directly; the stored field v is not read again in the shown
		// code.
		showPopup(v);
	}

	public void showPopup(View v) {
		setListView();
		popupWindow = new PopupWindow(listView,
				Utils.dipToPixels(context, 130f), Utils.dipToPixels(context,
						92-6f));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		ColorDrawable dw = new ColorDrawable(0); 
		// The transparent drawable gives the window a background, which older Android versions
		// need before outside touches close the popup.
		popupWindow.setBackgroundDrawable(dw);

		// The x offset places the popup's left edge 140dp left of right; for example, with right =
		// 480px and a density of 1.5, 140dp is 210px, so the offset is 270px.
		popupWindow.showAsDropDown(v, right - Utils.dipToPixels(context, 140f), 0);
		popupWindow.update();
	}

	public void setListView() {
		listView = new ListView(context);
		listView.setFadingEdgeLength(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);
		listViewAdapter = new ListViewAdapter(context);
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(new ItemClickListener(context));
	}


	class ListViewAdapter extends BaseAdapter {
		Context context;

		public ListViewAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return listItemSize;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout frame = new FrameLayout(context);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			ListViewLines lines = new ListViewLines(context);
			lines.setBackgroundColor(Color.GRAY);
			LinearLayout.LayoutParams lineLPs = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					Utils.dipToPixels(context, 1f));
			LinearLayout.LayoutParams lps;
			ContentText text;
			FrameLayout.LayoutParams vlps;
			// Row 1 (settings) is 50dp tall with no divider line. Row 0 (about) is 35dp tall with
			// a gray 1dp line below it.
			if (position == 1) {
				lps = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						Utils.dipToPixels(context, 50f));
				text = new ContentText(context, moreIcon[position],
						R.drawable.setting_cell,position);
				lines.setVisibility(View.GONE);
				vlps = new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						Utils.dipToPixels(context, 50f), Gravity.CENTER);
			}else{
				lps = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						Utils.dipToPixels(context, 35f));
				text = new ContentText(context, moreIcon[position],
						R.drawable.about_cell,position);

				lines.setVisibility(View.VISIBLE);
				vlps = new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						Utils.dipToPixels(context, 35f), Gravity.CENTER);
			}
			lps.gravity = Gravity.CENTER;
			layout.addView(text,lps);
			layout.addView(lines, lineLPs);
			frame.addView(layout, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));

			// This overlay is the same height as the text row and is drawn on top of it, so
			// back_click_bg shows over the row.
			View v = new View(context);
			v.setBackgroundResource(R.drawable.back_click_bg);
			frame.addView(v, vlps);
			return frame;
		}
	}

	class ItemClickListener implements android.widget.AdapterView.OnItemClickListener{
		Context context;
		
		public ItemClickListener(Context context){
			this.context = context;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The popup is closed first, so it does not stay on screen over the activity that
			// opens next.
			popupWindow.dismiss();
			if(position==0){
				Intent intent = new Intent(context, AboutActivity.class);
				context.startActivity(intent);
			}
			if(position==1){
				Intent intent = new Intent(context, SettingActivity.class);
				context.startActivity(intent);
			}
		}
	};

	class ContentText extends TextView {

		/**
		 * Here text is an index into listString, not a resource id; the drawable goes on the left,
		 * and the label is prefixed with a tab character.
		 */
		public ContentText(Context context, int drawable, int bg, int text) {
			super(context);
			this.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
			this.setPadding(Utils.dipToPixels(context, 10f), 0, 0, 0);
			this.setTextSize(15f);
			this.setTextColor(Color.WHITE);
			this.setText('\t'+listString[text]);
			this.setBackgroundResource(bg);
			this.setGravity(Gravity.CENTER_VERTICAL);
		}
	}
}
