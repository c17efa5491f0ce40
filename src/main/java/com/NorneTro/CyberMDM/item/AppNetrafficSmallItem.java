/*
 * Builds one 35dp traffic row: an icon at the left, a category label beside it and the traffic
 * amount at the right, over one of two row backgrounds. The constructor stores both indexes before
 * calling setLayout, because setLayout ends in setClassify, which reads them to choose the
 * background, icon and label. After that, setData changes only the amount text.
 */
package com.NorneTro.CyberMDM.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NorneTro.CyberMDM.R;
import com.NorneTro.CyberMDM.util.Utils;

public class AppNetrafficSmallItem extends LinearLayout {
	private ImageView leftImageView;
	private RelativeLayout relative;
	private DataText classifyText;
	private DataText netrafficText;
	int left_id = 1004;
	int item_bg;
	int classify;

	/**
	 * Indexed by item_bg, so item_bg must be 0 or 1.
	 */
	public static final Integer[] backgroundIcon = { R.drawable.flow_row_one,
			R.drawable.flow_row_two };

	/**
	 * Indexed by classify, which must be 0 to 3. The same index also reads the netraffic_array
	 * string resource. For example, classify 2 selects g_down and the array's third string, so the
	 * array needs at least four entries in this order.
	 */
	public static final Integer[] leftImageIcon = { R.drawable.wifidown,
			R.drawable.wifiup, R.drawable.g_down, R.drawable.g_up };

	public AppNetrafficSmallItem(Context context, int item_bg, int classify) {
		super(context);

		this.item_bg = item_bg;
		this.classify = classify;

		setLayout(context);
	}

	/**
	 * Must run after setLayout has created relative, classifyText and leftImageView, because it
	 * dereferences all three. The string array is read again from resources on every call.
	 */
	public void setClassify(Context context) {
		relative.setBackgroundResource(backgroundIcon[item_bg]);
		String[] netrafficArray = context.getResources().getStringArray(
				R.array.netraffic_array);
		classifyText.setText(netrafficArray[classify]);

		leftImageView.setImageResource(leftImageIcon[classify]);
	}

	public void setLayout(Context context) {
		relative = new RelativeLayout(context);

		addView(relative, new LayoutParams(LayoutParams.MATCH_PARENT, Utils
				.dipToPixels(context, 35)));

		leftImageView = new ImageView(context);

		classifyText = new DataText(context);

		netrafficText = new DataText(context);

		leftImageView.setId(left_id);

		// The icon is 31x25dp and vertically centred. Its 10dp left margin and 20dp right margin
		// set the gap before the label.
		RelativeLayout.LayoutParams leftLps = new RelativeLayout.LayoutParams(
				Utils.dipToPixels(context, 31), Utils.dipToPixels(context, 25));

		RelativeLayout.LayoutParams rightLps = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		RelativeLayout.LayoutParams centerLps = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		leftLps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftLps.addRule(RelativeLayout.CENTER_VERTICAL);

		rightLps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// The label is placed right of the icon through left_id, which was set on the icon above.
		// The label and the amount both take the full row height, and DataText's CENTER gravity
		// centres their text vertically.
		centerLps.addRule(RelativeLayout.RIGHT_OF, leftImageView.getId());

		leftLps.setMargins(Utils.dipToPixels(context, 10), 0, Utils
				.dipToPixels(context, 20), 0);

		rightLps.setMargins(Utils.dipToPixels(context, 0), 0, Utils
				.dipToPixels(context, 10), 0);

		relative.addView(leftImageView, leftLps);
		relative.addView(classifyText, centerLps);
		relative.addView(netrafficText, rightLps);

		setClassify(context);
	}

	/**
	 * The white, 15sp, centred text style shared by the category label and the amount.
	 */
	class DataText extends TextView {

		public DataText(Context context) {
			super(context);

			setTextColor(Color.WHITE);
			setTextSize(15);
			setGravity(Gravity.CENTER);

		}
	}

	public void setData(String text) {

		netrafficText.setText(text);

	}

}
