/*
 * Stores and loads SaveRoundRobinTime's single value as the int "time" in the private Save_Time
 * preferences file.
 */
package com.NorneTro.CyberMDM.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceRoundRobin {
	final static String TIME_SAVEITEM = "Save_Time";
	

	public static void saveRoundRobinTime(Context context,
			SaveRoundRobinTime item) throws Exception {
			SharedPreferences setting = context.getSharedPreferences(
					TIME_SAVEITEM, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor;
			// A null item saves the default 300.
			if (item == null) {
				item = new SaveRoundRobinTime();
			}

			editor = setting.edit();

			editor.putInt("time", item.roundRobinTime);

			editor.commit();
	}

	public static SaveRoundRobinTime getRoundRobinTime(Context context)
			throws Exception {
		SharedPreferences setting = context.getSharedPreferences(
				TIME_SAVEITEM, Context.MODE_PRIVATE);
		SaveRoundRobinTime configurationItem = new SaveRoundRobinTime();

		configurationItem.roundRobinTime = setting.getInt("time", 0);
		
		// A stored 0 and a missing entry both read back as 300, so 0 is never returned.
		if(configurationItem.roundRobinTime == 0){
			configurationItem.roundRobinTime = 300;
		}
		return configurationItem;
	}

	
}
