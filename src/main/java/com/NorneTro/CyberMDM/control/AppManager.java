/*
 * Downloads an APK over HTTP into the download cache directory and then hands it to the system
 * installer, showing a progress dialog and a cancel prompt along the way. startDownloadApp stores
 * the caller's Context in getContext and runs an AppLoadAsyncDataLoader. That task's onPreExecute
 * builds the shared Handler that the background thread later posts to, and onPostExecute dismisses
 * the dialog and calls installApp. DownloadAppMsgManager records the start, the finish and the
 * success of each download. The context, dialog, task, handler and path are static, so starting
 * another download overwrites them. Other helpers look up, query and launch installed packages.
 */
package com.NorneTro.CyberMDM.control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.NorneTro.CyberMDM.R;
import com.NorneTro.CyberMDM.handler.CacheHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class AppManager {
	private static ProgressDialog progressDialog;
	/**
	 * Set only by the constructor and used by getInstance. The download code uses getContext
	 * instead.
	 */
	static Context context;
	/**
	 * Context of the most recent startDownloadApp call, used by the dialogs, the toast and the
	 * installer.
	 */
	static Context getContext;
	/**
	 * Target file of the current download. It is null until the name is validated and is reset to
	 * null when validation fails, so the failure cleanup never deletes a file outside the cache
	 * directory.
	 */
	private static String path = null;
	public static AppManager appManager;
	static AppLoadAsyncDataLoader appLoadAsyncDataLoader;
	private static Handler handler;

	public AppManager(Context context) {
		AppManager.context = context;
	}

	public static AppManager getInstance() {
		if (appManager == null) {
			appManager = new AppManager(context);
		}
		return appManager;
	}

	public static void startDownloadApp(Context context, String fileUrl,
			String appName, String packageName, boolean isForced) {
		getContext = context;
		appLoadAsyncDataLoader = new AppLoadAsyncDataLoader();
		appLoadAsyncDataLoader.setDownLoadMsg(context, fileUrl, appName,
				packageName, isForced);
		appLoadAsyncDataLoader.execute();
	}

	/**
	 * Opens the package installer only for an existing file whose canonical path lies inside the
	 * download cache directory. Otherwise it does nothing.
	 */
	public static void installApp(Context context, String appName) {
		File file = new File(CacheHandler.getDownloadCacheDir(), appName);
		if (isInDownloadCacheDir(file.getPath()) && file.exists()) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	/**
	 * Canonicalizing both paths resolves ".." and links before the prefix test. For example,
	 * "../x.apk" resolves to the cache directory's parent and returns false. The added separator
	 * rejects the directory itself and sibling directories that share its name as a prefix. A path
	 * that cannot be canonicalized also counts as outside.
	 */
	private static boolean isInDownloadCacheDir(String filePath) {
		try {
			String base = new File(String.valueOf(CacheHandler
					.getDownloadCacheDir())).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public static void openApp(Context context, String packname) {
		PackageManager manager = context.getPackageManager();
		Intent openIntent = manager.getLaunchIntentForPackage(packname);
		context.startActivity(openIntent);

	}

	/**
	 * Scans the full installed-package list and stops at the first exact package-name match.
	 */
	public static boolean isPackageInstalled(Context context,
			String targetPackage) {
		boolean append = false;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> apps = pm.getInstalledPackages(0);
		Iterator<PackageInfo> iter = apps.iterator();
		while (iter.hasNext()) {
			PackageInfo packageinfo = iter.next();
			String pak = packageinfo.packageName;
			if (pak.equals(targetPackage)) {
				append = true;
				break;
			}
		}
		return append;
	}

	/**
	 * Same scan as isPackageInstalled, but returns the matching PackageInfo, or null when the
	 * package is not installed.
	 */
	public static PackageInfo getPackageInfo(Context context,
			String targetPackage) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> apps = pm.getInstalledPackages(0);
		PackageInfo packageInfo = null;
		Iterator<PackageInfo> iter = apps.iterator();
		while (iter.hasNext()) {
			PackageInfo packageinfo = iter.next();
			String pak = packageinfo.packageName;
			if (pak.equals(targetPackage)) {
				packageInfo = packageinfo;
				break;
			}
		}
		return packageInfo;
	}

	/**
	 * State 0 creates and shows a non-cancelable progress dialog, and state 1 dismisses it. State
	 * 1 therefore needs an earlier state 0. Other states do nothing.
	 */
	public static void showDialog(int state) {
		switch (state) {
		case 0:
			progressDialog = new ProgressDialog(getContext);
			progressDialog.setMessage(getContext
					.getString(R.string.status_load_doing));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back, on key-down only, asks for confirmation instead of closing the dialog.
					// Returning true consumes the key.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						showForcedStopDownLoad();
						return true;
					}
					return false;
				}
			});

			break;
		case 1:
			progressDialog.dismiss();
			break;
		}
	}

	/**
	 * A Handler built with no Looper argument binds to the calling thread. It is called from
	 * onPreExecute, so messages from doInBackground run on the UI thread. Message codes: 0 shows
	 * the dialog, 1 dismisses it, 2 shows a failure toast.
	 */
	public static void setMessageHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					showDialog(0);
					break;
				case 1:
					showDialog(1);
					break;
				case 2:
					Toast.makeText(
							getContext,
							getContext.getString(R.string.status_fail),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Asks the user to confirm, and starts the download only on the positive button. Cancel just
	 * closes the dialog.
	 */
	public static void showForcedDownload(final Context context,
			final String fileUrl, final String appName,
			final String packageName, final boolean isForced) {
		new AlertDialog.Builder(context)
				.setMessage(
						context.getString(R.string.is_load) + appName + "?")
				.setNegativeButton(context.getString(R.string.cancels),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(context.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								startDownloadApp(context,
										fileUrl, appName, packageName, isForced);
							}
						}).show();
	}

	/**
	 * Confirming stops the transfer by closing the task's connection and stream from the UI
	 * thread, then dismisses the progress dialog.
	 */
	public static void showForcedStopDownLoad() {
		new AlertDialog.Builder(getContext)
				.setMessage(getContext.getString(R.string.is_cancel_load))
				.setNegativeButton(getContext.getString(R.string.cancels),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(getContext.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								appLoadAsyncDataLoader.closeConnection();
								progressDialog.dismiss();
							}
						}).show();
	}

	/**
	 * Runs one download. setDownLoadMsg must be called before execute(), because doInBackground
	 * reads the fields it sets.
	 */
	public static class AppLoadAsyncDataLoader extends
			AsyncTask<Object, Integer, Long> {
		Context context;
		private HttpURLConnection con = null;
		private InputStream inputStream = null;

		private String apkUrl = null;
		private String fileName = null;
		private String packageName = null;
		private boolean isFinish = false;
		/**
		 * Starts true and is cleared only after the whole download and the finish record succeed.
		 * Any caught exception leaves it true.
		 */
		private boolean isFails = true;
		private boolean isForced = false;

		public void setDownLoadMsg(Context context, String apkUrl,
				String fileName, String packageName, boolean isForced) {
			this.context = context;
			this.apkUrl = apkUrl;
			this.fileName = fileName;
			this.isForced = isForced;
			this.packageName = packageName;
		}

		@Override
		protected Long doInBackground(Object... params) {
			try {
				// For a non-forced download, a start record is saved before any network access. A
				// bookkeeping failure is logged and does not stop the download.
				if (!isForced) {
					try {
						DownloadAppMsgManager.getInstance().saveloadMsg(
								packageName, fileName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				URL url = new URL(apkUrl);
				con = (HttpURLConnection) url.openConnection();
				inputStream = con.getInputStream();
				if (inputStream == null) {
					System.out.println("stream is null");
				}
				// The name is checked only after the connection has opened, and an invalid name is
				// reported as an IOException so that it takes the normal failure path.
				String target = CacheHandler.getDownloadCacheDir() + "/" + fileName;
				if (!isInDownloadCacheDir(target)) {
					path = null;
					throw new IOException("Invalid file name: " + fileName);
				}
				path = target;
				RandomAccessFile fos = new RandomAccessFile(path, "rw");
				try {
					// 同名的旧文件可能更长，先截断
					fos.setLength(0);
					// Writing starts at offset 0. The count grows by each chunk read, so it is
					// cumulative: reads of 1024 and 300 bytes publish 1024, then 1324.
					int downLoadFileSize = 0;
					fos.seek(downLoadFileSize);
					byte[] buffer = new byte[1024];
					int len;
					while ((len = inputStream.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						downLoadFileSize += len;
						publishProgress(downLoadFileSize);
					}
				} finally {
					fos.close();
				}
				try {
					DownloadAppMsgManager.getInstance().savefinishMsg(
							packageName, fileName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				isFinish = true;
				isFails = false;
			} catch (ClientProtocolException ex) {
				ex.printStackTrace();
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			// On failure, code 2 is posted for the toast and any partial file at path is removed.
			// This relies on onPreExecute having created the handler.
			if (isFails) {
				System.out.println("=======================fails");
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
				if (path != null) {
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
				}
			}

			// After success, a forced download is recorded as forced, while a non-forced one has
			// its start record removed.
			if (isFinish) {
				try {
					if (isForced) {
						DownloadAppMsgManager.getInstance().saveforcedMsg(
								packageName, fileName);
					} else {
						DownloadAppMsgManager.getInstance().removeloadMsg(
								packageName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs on both success and failure, so the connection and stream are released either
			// way.
			closeConnection();
			return null;
		}

		public void closeConnection() {
			if (con != null) {
				con.disconnect();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			// Code 1 dismisses the progress dialog before the installer opens, and installation
			// happens only when isFinish is set.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
			if (isFinish) {
				installApp(getContext, fileName);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The handler has to exist before any message is sent, including the failure message
			// from doInBackground.
			setMessageHandler();
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Progress values arrive as cumulative byte counts, and this override only passes them
			// to the superclass.
			super.onProgressUpdate(values);
		}
	}
}
