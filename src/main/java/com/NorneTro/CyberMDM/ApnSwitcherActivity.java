/*
 * Shows one full-width image button on a grey page that opens the system APN settings screen.
 * onCreate sets the background and title, adds the button through setFirstLayout and wires the
 * navigation bar's back control to finish. Each button click goes through ItemOnClick, which picks
 * the action by the id it was built with.
 */
package com.NorneTro.CyberMDM;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.NorneTro.CyberMDM.control.NavigationBarActivity;
import com.NorneTro.CyberMDM.util.Utils;

public class ApnSwitcherActivity extends NavigationBarActivity {

	/* All used variables */
	private ImageButton apnSettingBtn;

	/* flags */
	private final int APNSETTING_ID = 3001;

	/* Activity override functions */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainLayout.setBackgroundColor(Color.argb(255, 237, 237, 237));

		setPageTitle(getResources().getString(R.string.apn_switcher_title));
		setFirstLayout();
		setLeftLayout();
		left_back_click_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/* Activity specialized functions */
	public void setFirstLayout() {
		apnSettingBtn = new ImageButton(this);
		// The button spans the width, is 55 dp tall and has a 15 dp margin on every side;
		// dipToPixels converts these values to pixels for the current screen.
		LinearLayout.LayoutParams apnSettingBtnParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				Utils.dipToPixels(context, 55));
		apnSettingBtnParams.setMargins(Utils.dipToPixels(context, 15),
				Utils.dipToPixels(context, 15),
				Utils.dipToPixels(context, 15),
				Utils.dipToPixels(context, 15));
		apnSettingBtn.setLayoutParams(apnSettingBtnParams);
		apnSettingBtn.setBackgroundResource(R.drawable.button_apn_setting);
		apnSettingBtn.setOnClickListener(new ItemOnClick(this, APNSETTING_ID));
		mainLayout.addView(apnSettingBtn);
	}

	/* Handles clicks on the first page buttons. */
	class ItemOnClick implements View.OnClickListener {
		Context context;
		int itemId;

		public ItemOnClick(Context context, int itemId) {
			this.context = context;
			this.itemId = itemId;
		}

		@Override
		public void onClick(View v) {
			// APNSETTING_ID is a final int initialised with a constant, so it can serve as a case
			// label; an id with no matching case does nothing.
			switch (itemId) {
			case APNSETTING_ID:
				Intent intent = new Intent(
						android.provider.Settings.ACTION_APN_SETTINGS);
				// The intent is started from the outer activity, so the stored context field plays
				// no part in the launch.
				ApnSwitcherActivity.this.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
