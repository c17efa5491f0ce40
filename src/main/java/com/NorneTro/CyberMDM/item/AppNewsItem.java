/*
 * Builds an 80dp news row: a picture loaded from a URL on the left, a single-line title above a
 * two-line summary in the middle, an arrow on the right and a 1dp divider along the bottom. The
 * layout is built once in the constructor. setData fills the row from the Dict's "photosPath",
 * "title" and "summary" entries and makes the summary visible.
 */
package com.NorneTro.CyberMDM.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NorneTro.CyberMDM.R;
import com.NorneTro.CyberMDM.control.URLImageView;
import com.NorneTro.CyberMDM.util.ListViewLines;
import com.NorneTro.CyberMDM.util.Utils;

import plist.domain.Dict;

public class AppNewsItem extends LinearLayout {

	private TextView appDescriptionTextView;
	private TextView appNameTextView;
	private RelativeLayout relative;
	private URLImageView appIconImageView;
	private TextView rightIconTextView;
	private LinearLayout textLayout;

	/**
	 * Ids the text column's RIGHT_OF and LEFT_OF rules use to find the picture and the arrow
	 * inside this row.
	 */
	private int leftID = 1001;
	private int rightID = 1002;

	public AppNewsItem(Context context) {
		super(context);
		setLayout(context);

	}

	public void setLayout(Context context) {
		relative = new RelativeLayout(context);
		relative.setBackgroundResource(R.drawable.list_item_bg);

		addView(relative, new LayoutParams(LayoutParams.MATCH_PARENT, Utils
				.dipToPixels(context, 80)));

		appIconImageView = new URLImageView(context);
		appIconImageView.setId(leftID);

		rightIconTextView = new TextView(context);
		rightIconTextView.setId(rightID);

		rightIconTextView.setBackgroundResource(R.drawable.right_icon);

		textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);

		appNameTextView = new TextView(context);
		appDescriptionTextView = new TextView(context);

		// The title is kept to one line and cut with an ellipsis. With weight 1 it takes whatever
		// height the summary leaves in the column.
		appNameTextView.setSingleLine(true);
		appNameTextView.setEllipsize(TextUtils.TruncateAt.END);
		appNameTextView.setTextSize(17);
		appNameTextView.setTextColor(Color.BLACK);
		appNameTextView.setGravity(Gravity.CENTER_VERTICAL);

		appDescriptionTextView.setTextSize(14);
		appDescriptionTextView.setTextColor(Color.GRAY);
		// Fixes the summary at exactly two lines high, so the title's share of the column stays
		// the same whatever the summary's length.
		appDescriptionTextView.setLines(2);
		appDescriptionTextView.setEllipsize(TextUtils.TruncateAt.END);

		textLayout.addView(appNameTextView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
		textLayout.addView(appDescriptionTextView);

		// The width comes from infomation_left_height_wifth and the height from
		// app_recommaned_width_height, so the picture need not be square.
		RelativeLayout.LayoutParams leftLPS = new RelativeLayout.LayoutParams(
				getResources().getDimensionPixelSize(
						R.dimen.infomation_left_height_wifth), getResources()
						.getDimensionPixelSize(
								R.dimen.app_recommaned_width_height));

		leftLPS.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftLPS.setMargins(Utils.dipToPixels(context, 10), Utils.dipToPixels(
				context, 10), 0, 0);

		RelativeLayout.LayoutParams rightLPS = new RelativeLayout.LayoutParams(
				Utils.dipToPixels(context, 10), Utils.dipToPixels(context, 16));

		rightLPS.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLPS.addRule(RelativeLayout.CENTER_VERTICAL);
		rightLPS.setMargins(0, 0, Utils.dipToPixels(context, 8), 0);

		// The column fills the space between the picture and the arrow. Its 10dp bottom margin
		// keeps the text off the divider line at the row's bottom edge.
		RelativeLayout.LayoutParams centerLPS = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		centerLPS.addRule(RelativeLayout.RIGHT_OF, leftID);
		centerLPS.addRule(RelativeLayout.LEFT_OF, rightID);
		centerLPS.setMargins(Utils.dipToPixels(context, 10), Utils
				.dipToPixels(context, 0), 0, Utils.dipToPixels(context, 10));

		// The divider is 1dp high, spans the row width less 10dp on each side, and is pinned to
		// the bottom.
		RelativeLayout.LayoutParams bottomLPS = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 1));
		bottomLPS.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLPS.setMargins(Utils.dipToPixels(context, 10), 0, Utils
				.dipToPixels(context, 10), 0);

		relative.addView(appIconImageView, leftLPS);

		relative.addView(rightIconTextView, rightLPS);
		relative.addView(textLayout, centerLPS);
		// Added last, so the divider is drawn after, and over, the other children.
		relative.addView(new ListViewLines(context), bottomLPS);

	}

	/**
	 * A null dict leaves the row unchanged. Otherwise every call makes the summary visible again
	 * and dereferences all three lookups without a check.
	 */
	public void setData(Dict realDict) {
		if (null != realDict) {

			appIconImageView.setURL(realDict.getConfiguration("photosPath")
					.getValue());
			appNameTextView.setText(realDict.getConfiguration("title")
					.getValue());
			appDescriptionTextView.setVisibility(View.VISIBLE);
			appDescriptionTextView.setText(realDict.getConfiguration("summary")
					.getValue());
		}
	}
}
