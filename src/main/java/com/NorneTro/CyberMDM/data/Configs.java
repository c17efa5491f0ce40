/*
 * Shared constants: the server base URL, paging and timeout values, the broadcast action strings
 * that FlowDataDetector sends, the contact operation markers ContactItem writes, and the
 * permission name for install prompts.
 */
package com.NorneTro.CyberMDM.data;

public class Configs {
	public static final String ServerUrl = "https://203.0.113.1:8081/";
	public static final int NewsCountPerPage = 20;
	public static final int TimeOut = 30;
	public static String ACTION_DETECT_FLOW_DATA = "com.company.detectflowdata";
	public static String ACTION_DETECT_FLOW_DATA_IsStartKey = "start";
	public static String ACTION_GET_NOTIFICATIONLIST = "com.company.getnotificationlist";
	
	/**
	 * ContactItem.operation starts as the NEW marker, and these strings go into its XML as they
	 * are.
	 */
	public static String ContactsNewOperation = "NEW";
	public static String ContactsDeleteOperation = "DELETE";
	public static String ContactsUpdateOperation = "UPDATE";
	public static String SETTING_POLLING_TIME_CHANGED = "com.company.settingpollingtimechanged";
	public static String INSTALL_APK_IN_DATALOADER = "com.company.installapkindataloader";
	// 只有持有此权限（与本应用同签名）的发送者才能让界面提示强制安装
	public static String INSTALL_APK_PERMISSION = "com.NorneTro.CyberMDM.permission.INSTALL_APK";
	public static int ForcedInstallTime = 600000;
}
