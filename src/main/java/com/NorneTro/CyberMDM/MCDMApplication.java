/*
 * Runs once when the process starts. It gives DataLoader, FlowDataDetector and ContactsHelper the
 * application context, then starts the polling service. Only after every context is set does it
 * request the notification list. It passes itself as the task listener, but both callbacks are
 * empty, so this class just triggers the load and ignores its progress and result.
 */
package com.NorneTro.CyberMDM;

import android.app.Application;
import android.content.Intent;

import com.NorneTro.CyberMDM.data.ContactsHelper;
import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.data.FlowDataDetector;
import com.NorneTro.CyberMDM.data.MCDMPollingService;
import com.NorneTro.CyberMDM.data.TaskListener;
import com.NorneTro.CyberMDM.data.TaskType;

public class MCDMApplication extends Application implements TaskListener
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		DataLoader.setApplicationContext(getApplicationContext());
		Intent intent = new Intent(this, MCDMPollingService.class);
		startService(intent);// start the polling service
		FlowDataDetector.getInstance().setApplicationContext(
				getApplicationContext());
		ContactsHelper.getInstance()
				.setApplicationContext(getApplicationContext());
		DataLoader.getInstance().getNotificationList(this);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}

	@Override
	public void taskStarted(TaskType type)
	{
	}

	@Override
	public void taskFinished(TaskType type, Object result)
	{
	}
}
