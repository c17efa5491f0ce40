/*
 * Checks the server's version plist against the installed versionCode and offers a download when
 * the server's is higher. The download streams the APK into the download cache directory on a
 * background thread, then opens the package installer once the byte count reaches the reported
 * length. checkUpdate must run first, because it sets mUrl, which showDownloadDialog and download
 * both read. The worker thread posts each progress step and any failure through mHandler, so only
 * the handler's thread touches the dialog and progress bar.
 */
package com.NorneTro.CyberMDM;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.NorneTro.CyberMDM.control.UpdateProgressListener;
import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.handler.CacheHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import plist.domain.Dict;
import plist.domain.PList;

/**
 * 版本更新：检查服务器版本，有新版本时提示下载，下载完成后安装
 */
public class UpdateManager implements UpdateProgressListener {
	private Context mContext;
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs this manager;
	 * that thread must have a Looper for the posted progress and failure runnables to run there.
	 */
	private Handler mHandler = new Handler();
	private String mUrl;
	private File mApkFile;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/** 检查是否有新版本 */
	public void checkUpdate() {
		// Error is returned as a value rather than thrown; DataLoader.request produces it for a
		// non-200 reply or any failure, with a message ready to show.
		Object obj = DataLoader.getPListFromUrl(DataLoader.getVersionUrl());
		if (obj instanceof Error) {
			Toast.makeText(mContext, ((Error) obj).getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		// The root must be a Dict holding an integer versionCode and a string url, or these casts
		// throw.
		Dict version = (Dict) ((PList) obj).getRootElement();
		int versionCode = ((plist.domain.Integer) version.getConfigurationObject("versionCode"))
				.getValue();
		// mUrl is stored even when no update follows; download and the file name below both read
		// it later.
		mUrl = version.getConfiguration("url").getValue();
		// For example, server 5 against installed 4 opens the notice dialog, while an equal or
		// lower server value only shows the up-to-date toast.
		if (versionCode > getVersionCode()) {
			showNoticeDialog();
		} else {
			Toast.makeText(mContext, R.string.new_version_kiss, Toast.LENGTH_LONG).show();
		}
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// With no package info the installed version counts as 0, so any positive server
			// versionCode is treated as newer.
			return 0;
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle(R.string.detect_version_update)
				.setPositiveButton(R.string.detect_download, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog();
					}
				}).setNegativeButton(R.string.detect_cancel, null).show();
	}

	private void showDownloadDialog() {
		// The download is refused unless external storage reports MEDIA_MOUNTED.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(mContext, R.string.detect_nosdcard, Toast.LENGTH_LONG).show();
			return;
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.pb_update_progress);
		// Not cancelable, so the dialog closes only through updateProgress on completion or
		// through failDownLoad.
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.version_update)
				.setView(view).setCancelable(false).show();
		// The local file takes the URL's last path segment, so a URL ending in /app.apk saves as
		// app.apk in the cache directory.
		mApkFile = new File(CacheHandler.getDownloadCacheDir(),
				mUrl.substring(mUrl.lastIndexOf("/") + 1));
		new Thread() {
			public void run() {
				download();
			}
		}.start();
	}

	/** 后台线程中下载，进度在UI线程上报告 */
	private void download() {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(mUrl).openConnection();
			// Content-Length from the reply; updateProgress compares the running byte count
			// against it to detect completion.
			final int total = con.getContentLength();
			InputStream in = con.getInputStream();
			FileOutputStream out = new FileOutputStream(mApkFile);
			byte[] buffer = new byte[1024];
			int len;
			int current = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				current += len;
				// Copied into a final local for the anonymous Runnable; every chunk of up to 1024
				// bytes posts one progress update.
				final int progress = current;
				mHandler.post(new Runnable() {
					public void run() {
						updateProgress(mUrl, total, progress);
					}
				});
			}
			out.close();
			in.close();
			con.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// Posted rather than called directly, because failDownLoad dismisses the dialog and
			// shows a toast.
			mHandler.post(new Runnable() {
				public void run() {
					failDownLoad();
				}
			});
		}
	}

	@Override
	public void updateProgress(String url, int total, int currentProgress) {
		// Integer percentage, for example 512 of 2048 bytes gives 25; the installer opens only
		// when the count equals total exactly.
		mProgress.setProgress(currentProgress * 100 / total);
		if (currentProgress == total) {
			mDownloadDialog.dismiss();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A file Uri with the APK MIME type makes ACTION_VIEW open the package installer on
			// the downloaded file.
			intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
			mContext.startActivity(intent);
		}
	}

	@Override
	public void failDownLoad() {
		mDownloadDialog.dismiss();
		Toast.makeText(mContext, R.string.status_fail, Toast.LENGTH_LONG).show();
	}
}
