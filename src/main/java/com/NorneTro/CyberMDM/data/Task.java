/*
 * Runs one network or contacts job per instance on a background thread and hands its result to a
 * TaskListener on the UI thread. The constructor fixes the job type, listener and parameter map.
 * doInBackground picks the work by type and stores the outcome in mTaskResult instead of returning
 * it. onPostExecute then passes that field to taskFinished. Callers that keep running tasks in a
 * list set taskContainer, so the task removes itself when it finishes or is cancelled.
 */
package com.NorneTro.CyberMDM.data;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

import plist.domain.Array;
import plist.domain.Dict;
import plist.domain.PList;

/**
 * 任务类封装，可以将耗时操作通过线程后台实现，操作完后的结果有用户自定义的话会通过自定义 通过TaskListener回调函数提供反馈
 */
public class Task extends AsyncTask<String, Void, String> {
	/**
	 * Written on the worker thread in doInBackground and read on the UI thread in onPostExecute;
	 * stays null for job types that set nothing.
	 */
	private Object mTaskResult = null; // 任务操作结果
	private TaskListener mTaskListener = null; // 任务回调对象
	public TaskType taskType = null; // 任务类型
	private HashMap<String, Object> mTaskParams = null; // 任务参数
	public ArrayList<Task> taskContainer = null; // 保存Task对象引用，操作完删除

	public Task(TaskType taskType, TaskListener taskListener,
			HashMap<String, Object> taskParams) {
		this.taskType = taskType;
		mTaskListener = taskListener;
		mTaskParams = taskParams;
	}

	/**
	 * 清空外部引用对象
	 */
	protected void onCancelled() {
		super.onCancelled();
		// Drops the listener reference so a cancelled task keeps no link to its caller.
		mTaskListener = null;
		if (taskContainer != null) {
			taskContainer.remove(this);
		}
	}

	/**
	 * 任务完成时UI线程会执行的操作
	 */
	protected void onPostExecute(String fid) {
		super.onPostExecute(fid);
		if (mTaskListener != null) { // 执行任务完成的回调操作
			// Runs before removal from taskContainer, so during this callback the listener still
			// finds this task in the list.
			mTaskListener.taskFinished(this.taskType, mTaskResult);
		}
		if (taskContainer != null) { // 在容器中删除任务
			taskContainer.remove(this);
		}

		// 判断是否是 获得新通知任务
		if (mTaskListener != null
				&& taskType == TaskType.Task_GetNotificationList) {
			Intent intent = new Intent(Configs.ACTION_GET_NOTIFICATIONLIST);
			if (mTaskListener instanceof Context) {
				Context context = (Context) mTaskListener;
				context.sendBroadcast(intent);
			}
		}

	}

	/**
	 * 任务开始时UI线程会执行的操作，当要开始执行任务时可进行用户提示操作
	 */
	protected void onPreExecute() {
		super.onPreExecute();

		if (mTaskListener != null) {
			mTaskListener.taskStarted(this.taskType);
		}
	}

	/**
	 * 任务进度更新时UI线程会执行的操作,任务中可以在后台线程主动调用publishProgress() 方法更新任务进度
	 */
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * 定义任务具体实现，每种类型任务通过switch区分
	 */
	@Override
	protected String doInBackground(String... params) {
		// Each case reads its own keys from mTaskParams and casts them unchecked, so a missing key
		// yields null. Types without a case, such as Task_DetectAndPostDeviceInfo and
		// Task_GetCheckTokenResult, fall to default and leave mTaskResult null.
		switch (this.taskType) {
		case Task_GetNewsList: {
			String start = (String) this.mTaskParams.get("Start");
			String count = (String) this.mTaskParams.get("Count");
			Object obj = DataLoader.getPListFromUrl(DataLoader.getNewsListUrl(
					start, count));
			System.out.println("getNewsListUrl!!going" + obj);
			// A PList is unwrapped to its root Array, and any other object from the loader is
			// passed on unchanged as the result. A root of another type makes the cast throw.
			if (obj instanceof PList) {
				PList plist = (PList) obj;
				Array arrayData = (Array) plist.getRootElement();
				mTaskResult = arrayData;
			} else {
				mTaskResult = obj;
			}

		}
			break;
		case Task_GetNewsDetail: {
			String newsId = (String) this.mTaskParams.get("NewsId");
			Object obj = DataLoader.getPListFromUrl(DataLoader
					.getNewsDetailUrl(newsId));
			if (obj instanceof PList) {
				PList plist = (PList) obj;
				Dict dictData = (Dict) plist.getRootElement();
				mTaskResult = dictData;
			} else {
				mTaskResult = obj;
			}

		}
			break;

		// 获取新通知列表
		case Task_GetNotificationList: {

			Object obj = DataLoader.getPListFromUrl(DataLoader
					.getNotificationUrl());
			if (obj instanceof PList) {
				PList plist = (PList) obj;
				Array arrayData = (Array) plist.getRootElement();
				mTaskResult = arrayData;

				// 将通知存到缓存里
				DataLoader.getInstance().notificationArray = arrayData;
			} else {
				mTaskResult = obj;
			}

		}
			break;

		// 获取通知详情
		case Task_GetNotificationDetails: {

			String notificationID = (String) this.mTaskParams
					.get("NotificationId");
			Object obj = DataLoader.getPListFromUrl(DataLoader
					.getNotificationDetailUrl(notificationID));
			if (obj instanceof PList) {
				PList plist = (PList) obj;
				Dict dictData = (Dict) plist.getRootElement();
				mTaskResult = dictData;
			} else {
				mTaskResult = obj;
			}

		}
			break;

		// 获取软件列表
		case Task_GetApkDict: {
			Object object = DataLoader.getPListFromUrl(DataLoader
					.getAppListUrl());
			if (object instanceof PList) {
				PList plist = (PList) object;
				Dict arrayData = (Dict) plist.getRootElement();
				mTaskResult = arrayData;
				DataLoader.getInstance().apkDict = arrayData;
			} else {
				mTaskResult = object;
			}
		}
			break;
		case Task_BackupPersonalContacts: {
			// The caller's handler is handed to ContactsHelper for this run.
			Handler progressHandler = (Handler) this.mTaskParams
					.get("ProgressHandler");
			mTaskResult = ContactsHelper.getInstance().checkChangedsAndPost(
					progressHandler);
		}
			break;
		case Task_RestorePersonalContacts: {
			Handler progressHandler = (Handler) this.mTaskParams
					.get("ProgressHandler");
			mTaskResult = ContactsHelper.getInstance().restoreFromServer(
					progressHandler);
		}
			break;
		case Task_GetCompanyContacts: {
			String url = (String) this.mTaskParams.get("url");
			System.out.println(url);
			mTaskResult = ContactsHelper.getInstance().getCompanyContacts(url);
		}
			break;
		case Task_DetectAndPostFlowData: {
			// Only updates state. mTaskResult stays null, so the listener receives null for this
			// type.
			FlowDataDetector.getInstance().updateStates();
			break;
		}
		case Task_CheckLocalAndServerContactsInfo: {
			mTaskResult = ContactsHelper.getInstance()
					.checkLocalAndServerContactsInfo();
		}
			break;
		case Task_CheckAndExecuteCommands: {
			mTaskResult = DataLoader.startCheckAndExecuteCommands();
		}
			break;
		case Task_TryToJoinTheSystem: {
			// Fetches the DMC configuration only if the command check did not yield an Error. An
			// Error from either step leads to the saveConfigs call below.
			mTaskResult = DataLoader.startCheckAndExecuteCommands();
			System.out.println("mTaskResult!!!" + mTaskResult);
			if (!(mTaskResult instanceof Error))
				mTaskResult = DataLoader.getDMCConfig();
			if (mTaskResult instanceof Error)
				// 出错时清除config文件里的缓存数据
				DataLoader.saveConfigs("", "");
		}
			break;
		default:
			break;
		}
		// The return value is ignored; results travel through mTaskResult.
		return null;
	}
}
