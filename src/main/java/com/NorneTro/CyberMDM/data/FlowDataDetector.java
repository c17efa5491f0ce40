/*
 * Keeps a per-month tally of Wi-Fi and mobile bytes sent and received, built from the TrafficStats
 * counters that count from boot. setApplicationContext must run first: it loads the saved month
 * list from a private file and restores the counter readings taken at the last save, or zeroes the
 * stored ones if that save predates this boot. Each updateStates call adds growth past those
 * readings to the current month, rewrites the file, stores new readings and save time, broadcasts
 * start and end, and posts the current year as a plist.
 */
package com.NorneTro.CyberMDM.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FlowDataDetector {

	/**
	 * Months are kept newest first: updateStates only ever updates index 0 or inserts a new month
	 * there.
	 */
	public ArrayList<MonthFlowData> recordArray;
	private Context mAppContext;
	private Date mBootTime;
	private static FlowDataDetector detector = null;

	/**
	 * Counter readings taken at the last successful save; the next update counts only growth past
	 * them.
	 */
	private long mLastBaseWifiSent;
	private long mLastBaseWifiReceived;
	private long mLastBaseWWANSent;
	private long mLastBaseWWANReceived;
	private Date mLastSavedTime;

	private final static String LastSavedTime = "LastSavedTime";
	private final static String LastBaseWifiSent = "LastBaseWifiSent";
	private final static String LastBaseWifiReceived = "LastBaseWifiReceived";
	private final static String LastBaseWWANSent = "LastBaseWWANSent";
	private final static String LastBaseWWANReceived = "LastBaseWWANReceived";

	private final static String FlowDataState = "FlowDataState";
	private final static String FlowDataFileName = "FlowData.fd";

	public static FlowDataDetector getInstance() {
		if (detector == null) {
			detector = new FlowDataDetector();
		}
		return detector;
	}

	public void setApplicationContext(Context context) {
		mAppContext = context;
		Date curDate = new Date();

		// Boot time is now minus the time since boot; e.g. a device up for 3600000 ms booted one
		// hour before now.
		mBootTime = new Date(curDate.getTime() - SystemClock.elapsedRealtime());

		// A missing or unreadable file only prints the exception; if recordArray is still null, it
		// is replaced by an empty list below.
		try {
			FileInputStream fis = mAppContext.openFileInput(FlowDataFileName);
			try {
				ObjectInputStream is = new ObjectInputStream(fis);
				recordArray = (ArrayList<MonthFlowData>) is.readObject();
				is.close();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (recordArray == null)
			recordArray = new ArrayList<MonthFlowData>();

		SharedPreferences settings = mAppContext.getSharedPreferences(
				FlowDataState, Context.MODE_PRIVATE);
		// A stored 0 means no save was ever recorded, so mLastSavedTime stays null and the stored
		// bases are read back.
		long time = settings.getLong(LastSavedTime, 0);
		if (time > 0) {
			mLastSavedTime = new Date(time);
		}

		// Saved before the last boot: the counters have been reset since then
		if (mLastSavedTime != null && mLastSavedTime.compareTo(mBootTime) < 0) { 
			// Only the stored bases are zeroed; the fields keep their values, which are zero on a
			// fresh instance, so the next update counts all traffic since boot.
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(LastBaseWifiSent, 0);
			editor.putLong(LastBaseWifiReceived, 0);
			editor.putLong(LastBaseWWANSent, 0);
			editor.putLong(LastBaseWWANReceived, 0);
			editor.commit();
		} else {
			mLastBaseWifiSent = settings.getLong(LastBaseWifiSent, 0);
			mLastBaseWifiReceived = settings.getLong(LastBaseWifiReceived, 0);
			mLastBaseWWANSent = settings.getLong(LastBaseWWANSent, 0);
			mLastBaseWWANReceived = settings.getLong(LastBaseWWANReceived, 0);
		}
	}

	/**
	 * Uses binary units: below 1024 prints whole bytes, below 2^20 prints KB with one decimal,
	 * below 2^30 prints MB with two, otherwise GB with three; e.g. 1536 gives 1.5KB and 5242880
	 * gives 5.00MB.
	 */
	public static String bytesToAvaiUnit(long bytes) {
		if (bytes < 1024) // B
			return String.format("%dB", bytes);
		else if (bytes >= 1024 && bytes < 1048576) // KB
			return String.format("%.1fKB", (double) bytes / 1024);
		else if (bytes >= 1048576 && bytes < 1073741824) // MB
			return String.format("%.2fMB", (double) bytes / 1048576);
		else
			// GB
			return String.format("%.3fGB", (double) bytes / 1073741824);
	}

	/**
	 * TrafficStats returns -1 for an unsupported counter, which leaves that field at 0. Mobile is
	 * read first because Wi-Fi is total minus mobile: total received 10000 with mobile 4000 gives
	 * Wi-Fi 6000, so any non-mobile traffic lands in the Wi-Fi fields.
	 */
	private MonthFlowData getCurrentTotalFlowData() {
		MonthFlowData flowData = new MonthFlowData();
		long bytesReceived = TrafficStats.getMobileRxBytes();
		if (-1 != bytesReceived) {
			flowData.wwanReceived = bytesReceived;
		}

		long bytesSent = TrafficStats.getMobileTxBytes();
		if (-1 != bytesSent) {
			flowData.wwanSent = bytesSent;
		}

		bytesReceived = TrafficStats.getTotalRxBytes();
		if (bytesReceived != -1) {
			flowData.wifiReceived = bytesReceived - flowData.wwanReceived;
		}

		bytesSent = TrafficStats.getTotalTxBytes();
		if (bytesSent != -1) {
			flowData.wifiSent = bytesSent - flowData.wwanSent;
		}
		Log.i("Total WifiReceived", bytesToAvaiUnit(flowData.wifiReceived));
		Log.i("Total WifiSent", bytesToAvaiUnit(flowData.wifiSent));
		Log.i("Total wwanReceived", bytesToAvaiUnit(flowData.wwanReceived));
		Log.i("Total wwanSent", bytesToAvaiUnit(flowData.wwanSent));
		return flowData;
	}

	public void updateStates() {
		// Only this start broadcast carries the start extra; the end broadcast after a successful
		// save has no extras.
		Intent i = new Intent(Configs.ACTION_DETECT_FLOW_DATA);
		i.putExtra(Configs.ACTION_DETECT_FLOW_DATA_IsStartKey, true);
		mAppContext.sendBroadcast(i);

		// The month key has the yyyy-MM layout in the default time zone, and formatContentToPost
		// depends on that layout.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		String key = sdf.format(new Date());

		MonthFlowData curMonthFlowData = getCurrentTotalFlowData();
		// The very first record takes the full since-boot totals, with no base subtracted.
		if (recordArray.size() == 0) { 
			// insert
			MonthFlowData flowData = new MonthFlowData();
			flowData.key = key;
			flowData.wifiSent = curMonthFlowData.wifiSent;
			flowData.wifiReceived = curMonthFlowData.wifiReceived;
			flowData.wwanSent = curMonthFlowData.wwanSent;
			flowData.wwanReceived = curMonthFlowData.wwanReceived;
			recordArray.add(flowData);
		} else {
			MonthFlowData lastRecord = recordArray.get(0);
			// Same month: add growth since the last save; e.g. base wifiSent 1000, reading 1500
			// and record 20000 give 20500.
			if (lastRecord.key.equalsIgnoreCase(key)) { // same month
				lastRecord.wifiSent += (curMonthFlowData.wifiSent - mLastBaseWifiSent);
				lastRecord.wifiReceived += (curMonthFlowData.wifiReceived - mLastBaseWifiReceived);
				lastRecord.wwanSent += (curMonthFlowData.wwanSent - mLastBaseWWANSent);
				lastRecord.wwanReceived += (curMonthFlowData.wwanReceived - mLastBaseWWANReceived);
			} else {
				// New month: all growth since the last save, including any from the end of the
				// previous month, starts the new record at index 0.
				MonthFlowData flowData = new MonthFlowData();
				flowData.key = key;
				flowData.wifiSent = (curMonthFlowData.wifiSent - mLastBaseWifiSent);
				flowData.wifiReceived = (curMonthFlowData.wifiReceived - mLastBaseWifiReceived);
				flowData.wwanSent = (curMonthFlowData.wwanSent - mLastBaseWWANSent);
				flowData.wwanReceived = (curMonthFlowData.wwanReceived - mLastBaseWWANReceived);
				recordArray.add(0, flowData);
			}
		}

		// The new bases, the preferences, the end broadcast and the upload all run only after the
		// whole list was written to the file.
		boolean success = false;
		try {
			FileOutputStream fos = mAppContext.openFileOutput(
					FlowDataFileName, Context.MODE_PRIVATE);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(recordArray);
				os.close();
			} finally {
				fos.close();
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (success) {
			mLastBaseWifiSent = curMonthFlowData.wifiSent;
			mLastBaseWifiReceived = curMonthFlowData.wifiReceived;
			mLastBaseWWANSent = curMonthFlowData.wwanSent;
			mLastBaseWWANReceived = curMonthFlowData.wwanReceived;

			SharedPreferences settings = mAppContext.getSharedPreferences(
					FlowDataState, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.putLong(LastSavedTime, new Date().getTime());
			editor.putLong(LastBaseWifiSent, mLastBaseWifiSent);
			editor.putLong(LastBaseWifiReceived, mLastBaseWifiReceived);
			editor.putLong(LastBaseWWANSent, mLastBaseWWANSent);
			editor.putLong(LastBaseWWANReceived, mLastBaseWWANReceived);
			editor.commit();
			Intent endIntent = new Intent(Configs.ACTION_DETECT_FLOW_DATA);
			mAppContext.sendBroadcast(endIntent);
			// post
			String content = formatContentToPost(key);
			Log.i("Content", content);
			postToServer(content);

		}
	}

	/**
	 * Builds a plist for the key's year: substring(0, 4) is the year and substring(5) is the month
	 * after the dash. Each month of that year gets an array of four values in the order Wi-Fi
	 * received, Wi-Fi sent, mobile received, mobile sent, newest month first.
	 */
	private String formatContentToPost(String currentKey) {
		String content = "";
		String currentYear = currentKey.substring(0, 4);
		content += "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n<plist version=\"1.0\">\n<dict>\n";
		content += "<key>year</key>\n";
		content += "<string>" + currentYear + "</string>\n";
		for (MonthFlowData flowdata : recordArray) {
			if (flowdata.key.startsWith(currentYear)) {
				String month = flowdata.key.substring(5);
				content += "<key>" + month + "</key>\n";
				content += "<array>\n";
				content += "<real>" + flowdata.wifiReceived + "</real>\n";
				content += "<real>" + flowdata.wifiSent + "</real>\n";
				content += "<real>" + flowdata.wwanReceived + "</real>\n";
				content += "<real>" + flowdata.wwanSent + "</real>\n";
				content += "</array>\n";
			}
		}
		content += "</dict>\n</plist>\n";
		return content;
	}

	private void postToServer(String content) {
		String currUrl = DataLoader.getFlowDataPostUrl();
		DataLoader.postContentToServer(currUrl, content);
	}
}
