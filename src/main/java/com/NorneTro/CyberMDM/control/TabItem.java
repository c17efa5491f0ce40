/*
 * Builds one tab cell: a fixed-width centered black label, a thin grey strip pinned to the right
 * edge, and a small bar at the bottom center. After construction the label color and the bar's
 * look change only through setClicked, which switches between white text with the level_bar
 * drawable on the bar and grey text with the bar's background cleared.
 */
package com.NorneTro.CyberMDM.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NorneTro.CyberMDM.R;
import com.NorneTro.CyberMDM.util.Utils;

public class TabItem extends RelativeLayout {
	private LinearLayout  bottomLayout = null;
	private TextView tabNameView = null;
    /**
     * tabItemWidth goes straight into the label's layout width, so it is in pixels.
     */
    public TabItem(Context context, String name, int tabItemWidth) {		
		super(context);
		tabNameView = new TextView(context);
		LinearLayout span = new LinearLayout(context);
		bottomLayout = new LinearLayout(context);

		RelativeLayout.LayoutParams viewLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		 viewLP.setMargins(Utils.dipToPixels(context, 20), 0, 
					Utils.dipToPixels(context, 5), 0);	
		 
		tabNameView.setTextColor(0xff000000);
		tabNameView.setText(name);
		tabNameView.setTextSize(16);
		tabNameView.setGravity(Gravity.CENTER);
		// Resource id 0 removes any background, so only the parent's shows through.
		tabNameView.setBackgroundResource(0);
		
		span.setBackgroundColor(0xFF888888);	
		
		RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(tabItemWidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textLp.addRule(RelativeLayout.CENTER_VERTICAL);
		textLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		RelativeLayout.LayoutParams spanLp = new RelativeLayout.LayoutParams(Utils.dipToPixels(context, 0.0f),
				Utils.dipToPixels(context, 25));
		spanLp.addRule(RelativeLayout.CENTER_VERTICAL);
		spanLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(tabNameView, textLp);
		addView(span, spanLp);
		// bottomlayout
		RelativeLayout.LayoutParams tabLayoutLp = new RelativeLayout.LayoutParams(Utils.dipToPixels(context, 11),
				Utils.dipToPixels(context, 5));
		// The bar is centered horizontally and pinned to the bottom with a small margin. It has no
		// background until setClicked(true) gives it one, so it stays invisible while the tab is
		// unselected.
		tabLayoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tabLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tabLayoutLp.setMargins(0, 0, 0, Utils.dipToPixels(context, 2));
		
		tabNameView.setLayoutParams(textLp);
        span.setLayoutParams(spanLp);
		bottomLayout.setLayoutParams(tabLayoutLp);
		
		addView(bottomLayout);
	}

	public void setClicked(boolean isClicked) {
		tabNameView.setTextColor(isClicked?0xffffffff:Color.argb(255, 0xaa, 0xaa, 0xaa));
		bottomLayout.setBackgroundResource(isClicked?R.drawable.level_bar:0);
	}	
}
