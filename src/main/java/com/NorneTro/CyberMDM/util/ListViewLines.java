/*
 * Full-width separator strip drawn from the cell_sep_line drawable.
 */
package com.NorneTro.CyberMDM.util;

import android.content.Context;
import android.widget.LinearLayout;

import com.NorneTro.CyberMDM.R;

public class ListViewLines extends LinearLayout {

	public ListViewLines(Context context) {
		super(context);
		
		/* 设定分割线的背景 */
		this.setBackgroundResource(R.drawable.cell_sep_line);
	}

}
