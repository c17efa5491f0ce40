/*
 * Turns the numeric error codes below into long Toast messages taken from string resources.
 */
package com.NorneTro.CyberMDM.handler;

import android.content.Context;
import android.widget.Toast;

import com.NorneTro.CyberMDM.R;

/**
 * 错误信息提示类，统一处理错误代码
 *
 */
public class ErrorHandler {
	/**
	 * Codes run from 1000 to 1005, and handlerCode compares against these exact values.
	 */
	public static final int E_NotNetWork = 1000; // 错误代码:没有网络
	public static final int E_NotNewData = 1001; // 错误代码:返回的都是更老的数据
	public static final int E_SdcardNotFound = 1002;// 错误代码:sdcard无法读取
	public static final int E_NotConnectionServers = 1003; // 错误代码:无法连接到服务器
	public static final int E_NoMoreData = 1004; // 错误代码:后台无数据返回
	public static final int E_NoGetData = 1005; // 错误代码:无法获取现有数据

	/**
	 * E_NotNewData, E_NoMoreData and any code not listed show nothing. The other four codes each
	 * show a long toast with their own string resource, which context resolves.
	 */
	public static void handlerCode(Context context, int errorCode) {
		if (errorCode == E_NotNetWork) {
			Toast.makeText(context,
					context.getString(R.string.message_not_net), Toast.LENGTH_LONG).show();
		} else if (errorCode == E_NotConnectionServers) {
			Toast.makeText(context,
					context.getString(R.string.message_not_connect), Toast.LENGTH_LONG).show();
		} else if (errorCode == E_NotNewData) {
			// 不提示
		} else if (errorCode == E_SdcardNotFound) {
			Toast.makeText(context,
					context.getString(R.string.message_not_sdcard), Toast.LENGTH_LONG).show();
		} else if (errorCode == E_NoMoreData) {
			// 不提示
		} else if (errorCode == E_NoGetData) {
			Toast.makeText(context,
					context.getString(R.string.message_not_get_data), Toast.LENGTH_LONG).show();
		}
	}
}
