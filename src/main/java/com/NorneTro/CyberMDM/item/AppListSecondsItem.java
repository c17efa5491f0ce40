/*
 * Builds an 80dp list row in code: an icon loaded from a URL on the left, a name label in the
 * middle and an arrow drawable on the right, all inside one RelativeLayout with the list item
 * background. The constructor lays out the views once. setData then fills the icon and the name
 * from a plist Dict's "icon" and "name" entries, and it can be called again on the same row with
 * new data.
 */
package com.NorneTro.CyberMDM.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NorneTro.CyberMDM.R;
import com.NorneTro.CyberMDM.control.URLImageView;
import com.NorneTro.CyberMDM.util.Utils;

import plist.domain.Dict;

public class AppListSecondsItem extends LinearLayout {

	private TextView appDescriptionTextView;
	private TextView appNameTextView;
	private RelativeLayout relative;
	private URLImageView appIconImageView;
	private TextView rightIconTextView;

	/**
	 * These ids are set on the icon and the arrow so that the text column's RIGHT_OF and LEFT_OF
	 * rules can refer to them. They only need to be unique among the children of this row's
	 * RelativeLayout.
	 */
	private int leftID = 1001;
	private int rightID = 1002;

	public AppListSecondsItem(Context context) {
		super(context);
		setLayout(context);

	}

	/**
	 * The text column's rules are resolved by id when layout runs, so the order of the addView
	 * calls below does not matter. Both ids must be set on their views before the first layout
	 * pass.
	 */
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

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);

		appNameTextView = new TextView(context);
		appNameTextView.setTextSize(18);
		appNameTextView.setTextColor(Color.BLACK);
		appNameTextView.setGravity(Gravity.CENTER_VERTICAL);

		// Weight 1 with MATCH_PARENT height makes the name fill the text column, and its
		// CENTER_VERTICAL gravity centres the text within that height.
		textLayout.addView(appNameTextView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));

		// The icon is square because both sides come from the same dimension resource. It sits
		// 10dp in from the left and top edges.
		RelativeLayout.LayoutParams leftLPS = new RelativeLayout.LayoutParams(
				getResources().getDimensionPixelSize(
						R.dimen.app_recommaned_width_height), getResources()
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

		// The text column stretches horizontally between the icon and the arrow. Its height of
		// 60dp plus the 10dp top margin gives 70dp inside the 80dp row.
		RelativeLayout.LayoutParams centerLPS = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 60));
		centerLPS.addRule(RelativeLayout.RIGHT_OF, leftID);
		centerLPS.addRule(RelativeLayout.LEFT_OF, rightID);
		centerLPS.setMargins(Utils.dipToPixels(context, 10), Utils
				.dipToPixels(context, 10), 0, 0);

		relative.addView(appIconImageView, leftLPS);
		relative.addView(rightIconTextView, rightLPS);
		relative.addView(textLayout, centerLPS);

	}

	/**
	 * A null dict leaves the current icon and name as they are. Each lookup result is dereferenced
	 * without a check, so both keys are expected to be present.
	 */
	public void setData(Dict realDict) {
		if (null != realDict) {

			appIconImageView.setURL(realDict.getConfiguration("icon")
					.getValue());
			appNameTextView.setText(realDict.getConfiguration("name")
					.getValue());
		}
	}
}
