/*
 * Lists the jobs a Task can run; Task.doInBackground switches on these values.
 */
package com.NorneTro.CyberMDM.data;

public enum TaskType {
	Task_GetNewsList, // 任务类型:获取新闻列表
	Task_GetNewsDetail, // 任务类型:获取新闻详细数据
	Task_GetNotificationList,// 任务类型:获取通知列表
	Task_GetNotificationDetails, // 任务类型:获取通知详情数据

	Task_GetApkDict, Task_BackupPersonalContacts, //备份个人联系人与服务器同步
	Task_RestorePersonalContacts, Task_GetCompanyContacts, Task_DetectAndPostFlowData,
	/**
	 * Task_DetectAndPostDeviceInfo has no case in Task and does nothing there.
	 */
	Task_DetectAndPostDeviceInfo, Task_CheckLocalAndServerContactsInfo, //检测本地及服务器通讯录数据
	Task_CheckAndExecuteCommands, //检测并执行命令
	Task_TryToJoinTheSystem,//尝试加入组织
	Task_GetCheckTokenResult, //获取获取check token的结果
}
