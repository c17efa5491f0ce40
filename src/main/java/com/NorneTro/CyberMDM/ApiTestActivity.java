/*
 * Test screen that requests the app configuration dictionary from DataLoader and, when
 * taskFinished receives it, writes parts of it to the log. It logs the key names of the company
 * section, then the size of that section's tools array, and then the type and name of the array's
 * first entry. Error results produce no output, and taskStarted does nothing.
 */
package com.NorneTro.CyberMDM;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.data.TaskListener;
import com.NorneTro.CyberMDM.data.TaskType;

import java.util.Map;

import plist.domain.Array;
import plist.domain.Dict;
import plist.domain.PListObject;

public class ApiTestActivity extends Activity implements TaskListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		DataLoader.getInstance().getApkDict(this);
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		// result will be Error or PListObject
		if (result instanceof Error) {
			// errors are ignored
		} else if (result instanceof Dict) {
			Dict apkDict = (Dict) result;
			Dict carrierDict = (Dict) apkDict.getConfigurationObject("carrier");
			Dict companyDict = (Dict) apkDict.getConfigurationObject("company");

			Map<String, PListObject> config = companyDict.getConfigMap();
			for (String key : config.keySet()) {
				Log.i("\u04e6\ufffd\u00f7\ufffd\ufffd\ufffd", key);
			}
			Array array = companyDict.getConfigurationArray("tools");
			int size = array.size();
			Log.i("size", size + "");
			// The first tools entry is cast to Dict, and its name string is the value that gets
			// logged.
			PListObject apk = array.get(0);
			Log.i("object type", apk.getType() + "");
			String name = ((Dict) apk).getConfiguration("name").getValue();
			Log.i("apk name", name);
		}
	}

	@Override
	public void taskStarted(TaskType type) {
	}

}
