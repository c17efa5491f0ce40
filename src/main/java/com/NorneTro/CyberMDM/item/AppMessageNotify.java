/*
 * Shows a notification icon with a small count badge at its top-right corner, both stacked in a
 * FrameLayout. setData changes the badge text, and setCountVisible shows or hides the badge while
 * the icon stays visible.
 */
package com.NorneTro.CyberMDM.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorneTro.CyberMDM.R;
import com.NorneTro.CyberMDM.util.Utils;

public class AppMessageNotify extends FrameLayout {

	Context context;

	private ImageView icon;

	private TextView msgCount;

	public AppMessageNotify(Context context) {
		super(context);
		this.context = context;

		setLayout(context);
	}

	private AppMessageNotify appMessageNotify;

	/**
	 * The first call builds a new AppMessageNotify from the stored context and caches it, and
	 * later calls return that same object. The cache is an instance field, not a static one, and
	 * the object it holds is never the one the method is called on.
	 */
	public AppMessageNotify getInstance() {
		if (appMessageNotify == null) {
			appMessageNotify = new AppMessageNotify(context);
		}
		return appMessageNotify;
	}

	public void setLayout(Context context) {
		icon = new ImageView(context);
		msgCount = new TextView(context);

		icon.setImageResource(R.drawable.notifi_icon);
		msgCount.setBackgroundResource(R.drawable.notifi_count_bg);
		msgCount.setTextSize(9);
		msgCount.setTextColor(Color.WHITE);
		msgCount.setGravity(Gravity.CENTER);

		// The icon is 22x20dp and centred. The 16x13dp badge is pinned top-right, so it overlaps
		// the icon's corner.
		addView(icon, new FrameLayout.LayoutParams(Utils.dipToPixels(context,
				22), Utils.dipToPixels(context, 20), Gravity.CENTER));

		addView(msgCount, new FrameLayout.LayoutParams(Utils.dipToPixels(
				context, 16), Utils.dipToPixels(context, 13), Gravity.RIGHT
				| Gravity.TOP));

	}

	public void setData(String text) {

		msgCount.setText(text);
	}
	
	/**
	 * Takes View visibility constants such as View.VISIBLE or View.GONE, and applies them to the
	 * badge only.
	 */
	public void setCountVisible(int visible){
		msgCount.setVisibility(visible);
	}
}
