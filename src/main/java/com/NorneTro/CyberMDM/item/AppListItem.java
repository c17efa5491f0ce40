/*
 * A list row with a URL-loaded icon on the left, a small view with the right_icon background on
 * the right, a two-line text block between them, and a 1dp ListViewLines strip along the bottom.
 * The constructor builds the views once through setLayout, and setData then fills them from a
 * plist Dict, either as a name with a description or as a single caption.
 */
package com.NorneTro.CyberMDM.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NorneTro.CyberMDM.R;
import com.NorneTro.CyberMDM.control.URLImageView;
import com.NorneTro.CyberMDM.util.ListViewLines;
import com.NorneTro.CyberMDM.util.Utils;

import plist.domain.Dict;

/**
 * 文件名：AppListItem.java
 * 描述： 应用列表ListItem自定义组件
 */
public class AppListItem extends LinearLayout {

	private RelativeLayout relative;
	private URLImageView appIconImageView;
	private LinearLayout textLayout;
	private TextView appNameTextView;
	private TextView appDescriptionTextView;
	private TextView rightIconTextView;

	/**
	 * View IDs that the text block's RIGHT_OF and LEFT_OF rules refer to.
	 */
	private int leftID = 1001;
	private int rightID = 1002;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public AppListItem(Context context) {
		super(context);
		setLayout(context);
	}

	/**
	 * 自定义listItem布局
	 * 
	 * @param context
	 */
	public void setLayout(Context context) {

		relative = new RelativeLayout(context);
		relative.setBackgroundResource(R.drawable.list_item_bg);
		// Each row is fixed at 80dp high.
		this.addView(relative, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, Utils.dipToPixels(context, 80)));

		appIconImageView = new URLImageView(context);
		appIconImageView.setId(leftID);

		rightIconTextView = new TextView(context);
		rightIconTextView.setId(rightID);
		rightIconTextView.setBackgroundResource(R.drawable.right_icon);

		textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);

		appNameTextView = new TextView(context);
		appDescriptionTextView = new TextView(context);
		appNameTextView.setSingleLine(true);
		appNameTextView.setEllipsize(TextUtils.TruncateAt.END);
		appNameTextView.setTextSize(17);
		appNameTextView.setTextColor(0xff000000);
		appNameTextView.setGravity(android.view.Gravity.CENTER_VERTICAL);
		appDescriptionTextView.setTextSize(14);
		appDescriptionTextView.setTextColor(0xff888888);
		appDescriptionTextView.setLines(2);
		appDescriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
		// Both text views have weight 1, so they split the block's height evenly. When the
		// description is GONE, the name takes the full height and its CENTER_VERTICAL gravity
		// centers it.
		textLayout.addView(appNameTextView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1));
		textLayout.addView(appDescriptionTextView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1));

		RelativeLayout.LayoutParams leftLPS = new RelativeLayout.LayoutParams(getResources()
				.getDimensionPixelSize(R.dimen.app_recommaned_width_height),
				getResources().getDimensionPixelSize(
						R.dimen.app_recommaned_width_height));
		leftLPS.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftLPS.setMargins(Utils.dipToPixels(context, 10), Utils
				.dipToPixels(context, 10), 0, 0);

		// The right view is a 10x16dp view, centered vertically with an 8dp right margin.
		RelativeLayout.LayoutParams rightLPS = new RelativeLayout.LayoutParams(Utils
				.dipToPixels(context, 10), Utils.dipToPixels(context, 16));
		rightLPS.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLPS.addRule(RelativeLayout.CENTER_VERTICAL);
		rightLPS.setMargins(0, 0, Utils.dipToPixels(context, 8), 0);

		RelativeLayout.LayoutParams centerLPS = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		centerLPS.addRule(RelativeLayout.RIGHT_OF, leftID);
		centerLPS.addRule(RelativeLayout.LEFT_OF, rightID);
		// The 10dp bottom margin keeps the text block clear of the divider strip.
		centerLPS.setMargins(Utils.dipToPixels(context, 10), Utils
				.dipToPixels(context, 0), 0, Utils.dipToPixels(context, 10));

		// The divider spans the row minus 10dp on each side.
		RelativeLayout.LayoutParams bottomLPS = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, Utils.dipToPixels(context, 1));
		bottomLPS.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLPS.setMargins(Utils.dipToPixels(context, 10), 0, Utils
				.dipToPixels(context, 10), 0);

		relative.addView(appIconImageView, leftLPS);
		relative.addView(rightIconTextView, rightLPS);
		relative.addView(textLayout, centerLPS);
		relative.addView(new ListViewLines(context), bottomLPS);

	}

	/**
	 * 应用列表数据传入
	 * 
	 * @param realDict
	 * @param appType
	 *            非首项时显示的标题
	 * @param isRecommeTop
	 *            是否显示应用名称与描述
	 */
	public void setData(Dict realDict, String appType, boolean isRecommeTop) {

		// A null Dict changes nothing, so a reused row keeps its previous content.
		if (realDict != null) {
			appIconImageView.setURL(realDict.getConfiguration("icon")
					.getValue());
			// When true, the name and description come from the Dict. Otherwise appType is shown
			// as the caption and the description is hidden; the icon URL is set in both cases.
			if (isRecommeTop) {
				appNameTextView.setText(realDict.getConfiguration("name")
						.getValue());
				appDescriptionTextView.setVisibility(View.VISIBLE);
				appDescriptionTextView.setText(realDict.getConfiguration(
						"description").getValue());
			} else {
				appNameTextView.setText(appType);
				appDescriptionTextView.setVisibility(View.GONE);
			}
		}
	}

}
