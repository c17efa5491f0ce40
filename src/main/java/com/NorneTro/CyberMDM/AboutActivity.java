/*
 * Shows a static about page: onCreate sets up the inherited navigation bar with a back control
 * that finishes the activity, then setMainLayout fills the inherited mainLayout with the inflated
 * about content.
 */
package com.NorneTro.CyberMDM;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.NorneTro.CyberMDM.control.NavigationBarActivity;

public class AboutActivity extends NavigationBarActivity {

	/* All used variables */
	private LayoutInflater inflater;

	/* Activity override functions */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLeftLayout();
		setPageTitle(getResources().getString(R.string.menu_about));
		left_back_click_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setMainLayout();
	}

	/* Activity specialized functions */
	/* Initial main layout of this activity */
	public void setMainLayout() {
		// Opaque light grey background (RGB 237, 237, 237) behind the inflated content.
		mainLayout.setBackgroundColor(Color.argb(255, 237, 237, 237));

		/*
		 * the main view is inflated from about_content_layout.xml.
		 */
		inflater = LayoutInflater.from(context);
		// Inflating with a null parent drops the root element's XML layout parameters, so the
		// addView call below supplies match-parent sizing explicitly.
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.about_content_layout, null);
		mainLayout.addView(layout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
