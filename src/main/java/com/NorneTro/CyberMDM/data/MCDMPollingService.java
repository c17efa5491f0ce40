/*
 * Runs the notification fetch, command check and flow-data upload on the main looper at start and
 * then once per polling interval, each round queuing the next. The receiver registered in onCreate
 * restarts the wait with a new interval, and onDestroy cancels the queued round and unregisters
 * it.
 */
package com.NorneTro.CyberMDM.data;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

/**
 * 后台轮询服务：启动时及之后每隔设置的时间间隔，获取通知、检测并执行命令、统计并上传流量；
 * 收到 SETTING_POLLING_TIME_CHANGED 广播时按新的间隔重新计时
 */
public class MCDMPollingService extends Service implements TaskListener {
	private Handler handler = new Handler();

	private Runnable polling = new Runnable() {
		public void run() {
			DataLoader.getInstance().getNotificationList(MCDMPollingService.this);
			DataLoader.getInstance().checkAndExecuteCommands(MCDMPollingService.this);
			DataLoader.getInstance().detectAndPostFlowData(MCDMPollingService.this);
			// Each round queues the next one. For example, a stored interval of 30 gives a wait of
			// 30000 ms.
			handler.postDelayed(this, getPollingTime());
		}
	};

	private BroadcastReceiver pollingTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dropping the queued round first keeps a single chain of rounds running.
			handler.removeCallbacks(polling);
			handler.postDelayed(polling, getPollingTime());
		}
	};

	/** 轮询间隔（毫秒） */
	private long getPollingTime() {
		try {
			return SharedPreferenceRoundRobin.getRoundRobinTime(this).roundRobinTime * 1000L;
		} catch (Exception e) {
			// Any failure reading the stored setting falls back to the default of a fresh
			// SaveRoundRobinTime.
			return new SaveRoundRobinTime().roundRobinTime * 1000L;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(pollingTimeReceiver,
				new IntentFilter(Configs.SETTING_POLLING_TIME_CHANGED));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start request restarts the chain at once instead of adding a second chain.
		handler.removeCallbacks(polling);
		handler.post(polling);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(polling);
		unregisterReceiver(pollingTimeReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void taskStarted(TaskType taskType) {
	}

	@Override
	public void taskFinished(TaskType taskType, Object result) {
	}
}
