package com.NorneTro.CyberMDM.BroadcastReceiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * 设备管理器接收者，策略见 xml/authority（锁屏）
 */
public class MCDMAdminReceiver extends DeviceAdminReceiver {
}
