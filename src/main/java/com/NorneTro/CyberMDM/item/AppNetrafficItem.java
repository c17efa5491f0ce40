/*
 * Shows one month's traffic record as a white card: a title bar with the record's key, then four
 * rows for Wi-Fi received, Wi-Fi sent, WWAN received and WWAN sent. Each row's icon, label and
 * background are fixed when the row is built, from the index arguments passed to
 * AppNetrafficSmallItem. setData converts each byte count into a readable string with
 * FlowDataDetector.bytesToAvaiUnit and hands it to the matching row.
 */
package com.NorneTro.CyberMDM.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorneTro.CyberMDM.R;
import com.NorneTro.CyberMDM.data.FlowDataDetector;
import com.NorneTro.CyberMDM.data.MonthFlowData;
import com.NorneTro.CyberMDM.util.Utils;

public class AppNetrafficItem extends LinearLayout {

	private TextView titleText;
	private AppNetrafficSmallItem wifi_down;
	private AppNetrafficSmallItem wifi_up;

	private AppNetrafficSmallItem g_down;
	private AppNetrafficSmallItem g_up;

	public AppNetrafficItem(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);

		setLayout(context);

	}

	public void setLayout(Context context) {
		// title
		titleText = new TextView(context);
		titleText.setBackgroundResource(R.drawable.flow_group_bar);
		titleText.setSingleLine(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(18);
		titleText.setGravity(Gravity.CENTER);

		// LayoutParams
		LinearLayout.LayoutParams titlelps = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 36));
		// One params object is shared by all four rows, so editing it later would change every row
		// at once.
		LinearLayout.LayoutParams itemlps = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 35));
		// The title has 10dp margins on the left, top and right. The rows keep the same side
		// margins but no top margin, so they stack directly under the title.
		titlelps.setMargins(Utils.dipToPixels(context, 10), Utils.dipToPixels(
				context, 10), Utils.dipToPixels(context, 10), 0);
		itemlps.setMargins(Utils.dipToPixels(context, 10), 0,
				Utils.dipToPixels(context, 10), 0);
		// The first argument picks the row background, and rows alternate between indexes 0 and 1.
		// The second argument picks the icon and the label, index 0 to 3, from the small item's
		// tables.
		wifi_down = new AppNetrafficSmallItem(context, 0, 0);
		wifi_up = new AppNetrafficSmallItem(context, 1, 1);

		g_down = new AppNetrafficSmallItem(context, 0, 2);
		g_up = new AppNetrafficSmallItem(context, 1, 3);

		addView(titleText, titlelps);
		addView(wifi_down, itemlps);
		addView(wifi_up, itemlps);
		addView(g_down, itemlps);
		addView(g_up, itemlps);
	}

	/**
	 * A null record leaves the title and all four amounts unchanged.
	 */
	public void setData(MonthFlowData record) {
		if (null != record) {

			titleText.setText(record.key);
			wifi_down.setData(FlowDataDetector
					.bytesToAvaiUnit(record.wifiReceived));
			wifi_up.setData(FlowDataDetector
					.bytesToAvaiUnit(record.wifiSent));

			g_down.setData(FlowDataDetector.bytesToAvaiUnit(record.wwanReceived));
			g_up.setData(FlowDataDetector.bytesToAvaiUnit(record.wwanSent));
		}
	}
}
