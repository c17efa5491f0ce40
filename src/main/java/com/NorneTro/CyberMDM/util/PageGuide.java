/*
 * Horizontal row of page-indicator dots, one per page, each a gray oval in its own equally
 * weighted cell. setSelect paints one dot white and the rest gray. For size 3, setSelect(1) gives
 * gray, white, gray.
 */
package com.NorneTro.CyberMDM.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PageGuide extends LinearLayout {
	private FrameLayout pointLayout[] = null;
	private ImageView point[] = null;
	private ShapeDrawable active[] = null;
	private int count;

	public PageGuide(Context context, int size, int width, int height) {
		super(context);
		count = size;
		pointLayout = new FrameLayout[count];
		point = new ImageView[count];
		active = new ShapeDrawable[count];
		OvalShape oval = new OvalShape();
		// One oval shape is shared by all dots, so resizing it affects every dot.
		oval.resize(width, height);

		setOrientation(HORIZONTAL);
		for (int i = 0; i < count; i++) {
			pointLayout[i] = new FrameLayout(context);
			point[i] = new ImageView(context);
			active[i] = new ShapeDrawable();
			active[i].getPaint().setColor(Color.GRAY);
			point[i].setBackgroundDrawable(active[i]);
			active[i].setShape(oval);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
					height, Gravity.CENTER);
			pointLayout[i].addView(point[i], lp);
			// The cell is twice the dot width, with 2 * width and height passed through
			// Utils.dipToPixels, while the dot itself stays width by height.
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(Utils
					.dipToPixels(context, 2 * width), Utils.dipToPixels(
					context, height));
			l.weight = 1;
			addView(pointLayout[i], l);
		}
	}

	/**
	 * index must be from 0 to count - 1, else ArrayIndexOutOfBoundsException. postInvalidate
	 * queues the redraw, so this may be called off the UI thread.
	 */
	public void setSelect(int index) {
		for (int i = 0; i < count; i++) {
			active[i].getPaint().setColor(Color.GRAY);
			point[i].postInvalidate();
		}
		active[index].getPaint().setColor(Color.WHITE);
		point[index].postInvalidate();
	}
}
