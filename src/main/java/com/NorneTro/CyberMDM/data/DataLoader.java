/*
 * Central place for settings and server calls. It keeps the server address, activation code and
 * join flag in the private preferences file Config. It builds each endpoint from the stored base,
 * or from the default when none is stored, with URL-encoded query values. GET and POST requests
 * return either a parsed PList or an Error carrying a localized message. Instance methods start
 * background Task objects and keep them in one shared list so a whole type can be cancelled;
 * static methods run server commands and save the polling interval. setApplicationContext must be
 * called before any static method reads preferences, strings or system services.
 */
package com.NorneTro.CyberMDM.data;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;

import com.NorneTro.CyberMDM.BroadcastReceiver.MCDMAdminReceiver;
import com.NorneTro.CyberMDM.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import plist.PListXMLParser;
import plist.domain.Array;
import plist.domain.Dict;
import plist.domain.PList;

/**
 * 数据加载类：保存配置（服务器地址、激活码、是否已加入系统），拼接服务器接口地址，
 * 读取服务器返回的plist数据，启动各类后台任务，执行服务器下发的命令
 */
public class DataLoader {
	private static final String CONFIG = "Config";
	private static final String SERVER_URL = "serverUrl";
	private static final String CODE = "code";
	private static final String IS_JOIN_SYSTEM = "isJoinSystem";

	private static DataLoader dataLoader = null;
	/**
	 * Static, shared by every static helper below; preferences, string resources and system
	 * services are all reached through it.
	 */
	private static Context mAppContext;

	public Dict apkDict = null; // 应用列表缓存
	public Array notificationArray = new Array(); // 通知列表缓存
	/**
	 * Every started task is added here and given this same list, and closeTaskWithType searches
	 * it.
	 */
	private ArrayList<Task> taskContainer = new ArrayList<Task>();

	public static DataLoader getInstance() {
		if (dataLoader == null) {
			dataLoader = new DataLoader();
		}
		return dataLoader;
	}

	public static void setApplicationContext(Context context) {
		mAppContext = context;
	}

	private static SharedPreferences getConfig() {
		return mAppContext.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	/**
	 * 保存服务器地址和激活码；两者都为空时清除全部配置
	 */
	public static void saveConfigs(String serverUrl, String code) {
		SharedPreferences.Editor editor = getConfig().edit();
		// Only when both values are empty does the editor clear every key, isJoinSystem included;
		// otherwise both are stored as given, even if one of them is empty.
		if ("".equals(serverUrl) && "".equals(code)) {
			editor.clear();
		} else {
			editor.putString(SERVER_URL, serverUrl);
			editor.putString(CODE, code);
		}
		editor.commit();
	}

	/** 保存是否已加入系统 */
	public static void saveConfigs(String isJoinSystem) {
		getConfig().edit().putString(IS_JOIN_SYSTEM, isJoinSystem).commit();
	}

	public static boolean getIsJoinSystem() {
		// Only the exact string "true" counts; an unset value reads as false.
		return "true".equals(getConfig().getString(IS_JOIN_SYSTEM, null));
	}

	/** 激活码，未保存时为null */
	public static String getCode() {
		return getConfig().getString(CODE, null);
	}

	private static String getServerUrl() {
		// An unset or empty value falls back to Configs.ServerUrl; a single trailing slash is then
		// cut, so each path added below starts with exactly one slash.
		String serverUrl = getConfig().getString(SERVER_URL, "");
		if (serverUrl.length() == 0) {
			serverUrl = Configs.ServerUrl;
		}
		return serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1)
				: serverUrl;
	}

	private static String encode(String value) {
		try {
			// A null value encodes as empty, so an unsaved code yields "code=" with nothing after
			// it.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private static String getDevice() {
		return Settings.Secure.getString(mAppContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/* ---------------------------- 接口地址 ---------------------------- */

	public static String getNewsListUrl(String start, String count) {
		return getServerUrl() + "/news/list?start=" + encode(start) + "&count=" + encode(count);
	}

	public static String getNewsDetailUrl(String id) {
		return getServerUrl() + "/news/detail?id=" + encode(id);
	}

	public static String getNotificationUrl() {
		return getServerUrl() + "/notice/list?code=" + encode(getCode());
	}

	public static String getNotificationDetailUrl(String id) {
		return getServerUrl() + "/notice/detail?id=" + encode(id);
	}

	public static String getSurveyUrl(String id) {
		return getServerUrl() + "/survey?id=" + encode(id);
	}

	public static String getAppListUrl() {
		return getServerUrl() + "/apps?code=" + encode(getCode());
	}

	public static String getProductTypeUrl(String code) {
		return getServerUrl() + "/apps/producttype?code=" + encode(code);
	}

	public static String getCompanyContactsUrl(int start, int count) {
		// The int paging values need no encoding and are appended as digits.
		return getServerUrl() + "/contacts/company?code=" + encode(getCode()) + "&start="
				+ start + "&count=" + count;
	}

	public static String getCompanyContactsUrl(String name) throws UnsupportedEncodingException {
		// Unlike encode, this overload lets UnsupportedEncodingException reach the caller and does
		// not accept a null name.
		return getServerUrl() + "/contacts/company/search?code=" + encode(getCode())
				+ "&name=" + URLEncoder.encode(name, "UTF-8");
	}

	public static String getPersonalContactsUrl() {
		return getServerUrl() + "/contacts/personal?code=" + encode(getCode());
	}

	public static String getFlowDataPostUrl() {
		return getServerUrl() + "/flowdata?code=" + encode(getCode()) + "&device="
				+ encode(getDevice());
	}

	public static String getCommandsUrl() {
		return getServerUrl() + "/commands?code=" + encode(getCode()) + "&device="
				+ encode(getDevice());
	}

	public static String getConfigUrl() {
		return getServerUrl() + "/config?code=" + encode(getCode());
	}

	public static String getVersionUrl() {
		return getServerUrl() + "/version";
	}

	/* ---------------------------- 网络读取 ---------------------------- */

	/**
	 * GET请求，返回PList，出错时返回带提示信息的Error
	 */
	public static Object getPListFromUrl(String url) {
		return request(url, null);
	}

	/**
	 * POST请求，返回PList，出错时返回带提示信息的Error
	 */
	public static Object postContentToServer(String url, String content) {
		return request(url, content);
	}

	private static Object request(String url, String content) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			// Configs.TimeOut is in seconds, and both the connect and the read timeout are given
			// in milliseconds.
			con.setConnectTimeout(Configs.TimeOut * 1000);
			con.setReadTimeout(Configs.TimeOut * 1000);
			// A non-null body switches the request to POST and sends it as UTF-8 XML; a null body
			// leaves a plain GET.
			if (content != null) {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				OutputStream out = con.getOutputStream();
				out.write(content.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 gives the not-get-data message without reading the body.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new Error(mAppContext.getString(R.string.message_not_get_data));
			}
			InputStream in = con.getInputStream();
			try {
				return PListXMLParser.parse(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return new Error(mAppContext.getString(R.string.message_not_connect));
		} catch (Exception e) {
			e.printStackTrace();
			return new Error(mAppContext.getString(R.string.message_not_get_data));
		} finally {
			// The connection is released on every path, including the early returns above.
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/* ---------------------------- 后台任务 ---------------------------- */

	private void startTask(TaskType type, TaskListener listener, HashMap<String, Object> params) {
		Task task = new Task(type, listener, params);
		task.taskContainer = taskContainer;
		taskContainer.add(task);
		task.execute();
	}

	private static HashMap<String, Object> params(String key, Object value) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(key, value);
		return params;
	}

	public void getNewsList(TaskListener listener, int start, int count) {
		HashMap<String, Object> params = params("Start", String.valueOf(start));
		params.put("Count", String.valueOf(count));
		startTask(TaskType.Task_GetNewsList, listener, params);
	}

	public void getNewsDetail(TaskListener listener, String newsId) {
		startTask(TaskType.Task_GetNewsDetail, listener, params("NewsId", newsId));
	}

	public void getNotificationList(TaskListener listener) {
		startTask(TaskType.Task_GetNotificationList, listener, null);
	}

	public void getNotificationDetails(TaskListener listener, String notificationId) {
		startTask(TaskType.Task_GetNotificationDetails, listener,
				params("NotificationId", notificationId));
	}

	public void getApkDict(TaskListener listener) {
		startTask(TaskType.Task_GetApkDict, listener, null);
	}

	public void getCompanyContacts(TaskListener listener, String url) {
		startTask(TaskType.Task_GetCompanyContacts, listener, params("url", url));
	}

	public void backupPersonalContacts(TaskListener listener, Handler progressHandler) {
		startTask(TaskType.Task_BackupPersonalContacts, listener,
				params("ProgressHandler", progressHandler));
	}

	public void restorePersonalContacts(TaskListener listener, Handler progressHandler) {
		startTask(TaskType.Task_RestorePersonalContacts, listener,
				params("ProgressHandler", progressHandler));
	}

	public void checkLocalAndServerContactsInfo(TaskListener listener) {
		startTask(TaskType.Task_CheckLocalAndServerContactsInfo, listener, null);
	}

	public void detectAndPostFlowData(TaskListener listener) {
		startTask(TaskType.Task_DetectAndPostFlowData, listener, null);
	}

	public void checkAndExecuteCommands(TaskListener listener) {
		startTask(TaskType.Task_CheckAndExecuteCommands, listener, null);
	}

	public void tryToJoinTheSystem(TaskListener listener) {
		startTask(TaskType.Task_TryToJoinTheSystem, listener, null);
	}

	/** 取消某一类型的全部任务 */
	public void closeTaskWithType(TaskType type) {
		// Iterates over a copy, so the shared list can change while tasks are being cancelled.
		for (Task task : new ArrayList<Task>(taskContainer)) {
			if (task.taskType == type) {
				// Passing true lets a task that is already running be interrupted.
				task.cancel(true);
			}
		}
	}

	/* ---------------------------- 命令与配置 ---------------------------- */

	/**
	 * 获取并执行服务器下发的命令：install 通知界面提示安装应用，lock 锁屏（已激活设备管理器时）
	 */
	public static Object startCheckAndExecuteCommands() {
		Object obj = getPListFromUrl(getCommandsUrl());
		if (!(obj instanceof PList)) {
			return obj;
		}
		Array commands = (Array) ((PList) obj).getRootElement();
		for (int i = 0; i < commands.size(); i++) {
			Dict command = (Dict) commands.get(i);
			// Each command needs a type string; install commands also need packageName,
			// manifestURL and appName, or getValue is called on a missing entry.
			String type = command.getConfiguration("type").getValue();
			if ("install".equals(type)) {
				Intent intent = new Intent(Configs.INSTALL_APK_IN_DATALOADER);
				intent.putExtra("packageName", command.getConfiguration("packageName").getValue());
				intent.putExtra("manifestURL", command.getConfiguration("manifestURL").getValue());
				intent.putExtra("appName", command.getConfiguration("appName").getValue());
				// Only receivers holding Configs.INSTALL_APK_PERMISSION get this broadcast.
				mAppContext.sendBroadcast(intent, Configs.INSTALL_APK_PERMISSION);
			} else if ("lock".equals(type)) {
				DevicePolicyManager manager = (DevicePolicyManager) mAppContext
						.getSystemService(Context.DEVICE_POLICY_SERVICE);
				// A lock command is skipped without notice unless MCDMAdminReceiver is an active
				// device admin.
				if (manager.isAdminActive(new ComponentName(mAppContext, MCDMAdminReceiver.class))) {
					manager.lockNow();
				}
			}
		}
		// Returns the whole command array; types other than install and lock are ignored.
		return commands;
	}

	/**
	 * 获取服务器配置，保存轮询时间间隔（秒）
	 */
	public static Object getDMCConfig() {
		Object obj = getPListFromUrl(getConfigUrl());
		if (!(obj instanceof PList)) {
			return obj;
		}
		Dict config = (Dict) ((PList) obj).getRootElement();
		SaveRoundRobinTime time = new SaveRoundRobinTime();
		// The config root must hold an integer pollingTime, in seconds.
		time.roundRobinTime = ((plist.domain.Integer) config.getConfigurationObject("pollingTime"))
				.getValue();
		try {
			SharedPreferenceRoundRobin.saveRoundRobinTime(mAppContext, time);
		} catch (Exception e) {
			// A failed save is only logged, and the config is still returned as success.
			e.printStackTrace();
		}
		return config;
	}

	/**
	 * 尚未激活设备管理器时请求激活
	 */
	public static void tryToAdminDevice(Context context) {
		ComponentName admin = new ComponentName(context, MCDMAdminReceiver.class);
		DevicePolicyManager manager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The system's add-admin screen opens only when the receiver is not yet active, and the
		// user must confirm it there.
		if (!manager.isAdminActive(admin)) {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
			context.startActivity(intent);
		}
	}
}
