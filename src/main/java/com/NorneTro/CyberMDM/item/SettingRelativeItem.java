/*
 * Builds a settings row from the constructor arguments alone: a label on the left, an arrow on the
 * right and, if one is given, a caller's view placed just left of the arrow. Nothing updates the
 * row after it is built.
 */
package com.NorneTro.CyberMDM.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NorneTro.CyberMDM.R;
import com.NorneTro.CyberMDM.util.Utils;

public class SettingRelativeItem extends RelativeLayout {

	public SettingRelativeItem(Context context, String text, View view) {
		super(context);

		setLayout(context, text, view);
	}

	public void setLayout(Context context, String text, View view) {

		setBackgroundResource(R.drawable.list_item_bg);

		TextView leftText = new TextView(context);
		leftText.setTextSize(17);
		leftText.setTextColor(Color.BLACK);
		leftText.setText(text);
		leftText.setGravity(Gravity.CENTER);

		TextView rightIcon = new TextView(context);

		// This id lets centerLPS's LEFT_OF rule find the arrow. It only needs to be unique within
		// this row.
		rightIcon.setId(10009);
		rightIcon.setGravity(Gravity.CENTER);
		rightIcon.setBackgroundResource(R.drawable.right_icon);

		LayoutParams leftLPS = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The arrow is 8x12dp. It has no vertical-centre rule, so it is pushed 17dp down from the
		// top and sits 5dp from the right edge.
		LayoutParams rightLPS = new LayoutParams(Utils.dipToPixels(context, 8), Utils.dipToPixels(context, 12));
		LayoutParams centerLPS = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);

		leftLPS.addRule(ALIGN_PARENT_LEFT);
		rightLPS.addRule(ALIGN_PARENT_RIGHT);
		centerLPS.addRule(LEFT_OF, rightIcon.getId());

		leftLPS.setMargins(Utils.dipToPixels(context, 5), 0, 0, 0);
		rightLPS.setMargins(0, Utils.dipToPixels(context, 17),Utils.dipToPixels(context, 5), 0);
		centerLPS.setMargins(0, 0, Utils.dipToPixels(context, 10), 0);

		addView(leftText, leftLPS);
		addView(rightIcon, rightLPS);

		// With a null view the row holds only the label and the arrow, and centerLPS goes unused.
		if (null != view) {
			addView(view, centerLPS);
		}
	}
}
