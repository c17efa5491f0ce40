/*
 * Builds the top row of an app-detail screen: an icon, the app name and a status button that
 * offers open, install or download, depending on whether the package is installed and what
 * DownloadAppMsgManager has recorded for it. Many fields are static, so every instance shares one
 * context, one status view, one progress widget, one dialog and one download task, and the most
 * recent constructor and setData call decide what they point at. A download click reads a
 * product-type plist off the UI thread and then either runs AsyncDataLoader or opens
 * LoginDialogActivity. AsyncDataLoader creates the Handler in onPreExecute, streams the APK into
 * the download cache and posts message 1 or 2. Its onPostExecute then dismisses the dialog and
 * starts installation.
 */
package com.NorneTro.CyberMDM.item;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.NorneTro.CyberMDM.LoginDialogActivity;
import com.NorneTro.CyberMDM.R;
import com.NorneTro.CyberMDM.control.AppManager;
import com.NorneTro.CyberMDM.control.DownloadAppMsgManager;
import com.NorneTro.CyberMDM.control.URLImageView;
import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.handler.CacheHandler;
import com.NorneTro.CyberMDM.util.Utils;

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

import plist.domain.Dict;
import plist.domain.PList;

/**
 *文件名：AppIntroTopItem.java
 *描述： 应用介绍第一项自定义控件
 */
public class AppIntroTopItem {
	/**
	 * Static and reassigned by every constructor, so the static helpers, the handler and
	 * AsyncDataLoader all use the context of the last item built.
	 */
	private static Context context;
	private LinearLayout layout;
	private RelativeLayout relative;
	private URLImageView appIconImageView;
	private FrameLayout frameLayout;
	private TextView appNameTextView;
	private MsgText appVersionTextView;
	private MsgText appSizeTextView;
	private static TextView rightIconTextView;
	private TextView backgroundText;
	private static LinearLayout progressLayout;
	private static ProgressBar progressBar;
	private static ProgressDialog progressDialog;
	private static AsyncDataLoader asyncDataLoader;
	private LayoutInflater inflater;
	/**
	 * Used as view IDs so that the RIGHT_OF and LEFT_OF rules can place the text block between the
	 * icon and the status button.
	 */
	private int leftID = 1001;
	private int rightID = 1002;
	/**
	 * Action codes passed to StatusButtonClick and OpenAppClick; onClick switches on them to
	 * choose download, install or open.
	 */
	private static final int download_id=1003;
	private static final int install_id=1004;
	private static final int open_app_id=1005;

	/**
	 * Last path segment of the download address, set by setData and read later by the listeners
	 * and by AsyncDataLoader.
	 */
	private static String fileName;
	/**
	 * Created only by setMessageHandler, which onPreExecute calls before posting, so it is null
	 * until the first download starts.
	 */
	private static Handler handler;
	private static String packageName;
	private static String name;
	private static String address;
	private static String app_type;
	/**
	 * 构造函数
	 * @param c
	 */
	public AppIntroTopItem(Context c) {
		context = c;
		setLayout(context);
	}

	/**
	 * 获取父布局
	 * @return 父布局
	 */
	public LinearLayout getView() {
		return layout;
	}

	/**
	 * 设置布局
	 * @param context
	 */
	public void setLayout(Context context) {

		// The status cell is a FrameLayout that stacks the background, the progress bar and the
		// label in that order, so the label is drawn on top.
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		relative = new RelativeLayout(context);
		relative.setBackgroundResource(R.drawable.list_item_bg);
		layout.addView(relative, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, Utils.dipToPixels(context, 80)));

		appIconImageView = new URLImageView(context);
		appIconImageView.setId(leftID);

		frameLayout = new FrameLayout(context);
		frameLayout.setBackgroundColor(0x00000000);

		inflater = LayoutInflater.from(context);
		progressLayout = (LinearLayout) inflater
				.inflate(R.layout.progress_bar, null);
		progressLayout.setBackgroundColor(0x00000000);

		progressBar = (ProgressBar) progressLayout
				.findViewById(R.id.progressBar1);

		progressLayout.setBackgroundColor(0x00000000);
		// Kept hidden until the handler receives message 0.
		progressLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		backgroundText = new TextView(context);
		backgroundText.setBackgroundResource(R.drawable.app_install);

		rightIconTextView = new TextView(context);
		rightIconTextView.setId(rightID);
		rightIconTextView.setTextColor(0xffffffff);
		rightIconTextView.setTextSize(16);
		rightIconTextView.setGravity(Gravity.CENTER);
		rightIconTextView.setBackgroundColor(0x00000000);

		frameLayout.addView(backgroundText,
				new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, Gravity.CENTER));
		frameLayout.addView(progressLayout,
				new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, Gravity.CENTER));
		frameLayout.addView(rightIconTextView,
				new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, Gravity.CENTER));

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		
		appNameTextView = new TextView(context);
		appVersionTextView = new MsgText(context);
		appSizeTextView = new MsgText(context);

		appNameTextView.setTextSize(18);
		appNameTextView.setTextColor(0xff000000);
		textLayout.addView(appNameTextView);

		// The icon is a square sized from a dimension resource, 10dp in from the left and top.
		RelativeLayout.LayoutParams leftLPS = new LayoutParams(
				context.getResources().getDimensionPixelSize(
						R.dimen.app_recommaned_width_height), context
						.getResources().getDimensionPixelSize(
								R.dimen.app_recommaned_width_height));
		leftLPS.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftLPS.setMargins(Utils.dipToPixels(context, 10), Utils.dipToPixels(
				context, 10), 0, 0);

		// The status button is 84x28dp, 40dp from the top and 15dp from the right edge.
		RelativeLayout.LayoutParams rightLPS = new LayoutParams(
				Utils.dipToPixels(context, 84), Utils.dipToPixels(context, 28));
		rightLPS.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLPS.setMargins(0, Utils.dipToPixels(context, 40), Utils
				.dipToPixels(context, 15), 0);

		RelativeLayout.LayoutParams centerLPS = new LayoutParams(
				LayoutParams.FILL_PARENT, Utils.dipToPixels(context, 60));
		centerLPS.addRule(RelativeLayout.RIGHT_OF, leftID);
		centerLPS.addRule(RelativeLayout.LEFT_OF, rightID);
		centerLPS.setMargins(Utils.dipToPixels(context, 10), Utils
				.dipToPixels(context, 10), 0, 0);

		relative.addView(appIconImageView, leftLPS);
		relative.addView(frameLayout, rightLPS);
		relative.addView(textLayout, centerLPS);

	}

	/**
	 * 设置每一项布局的值
	 * @param packageName 包名
	 * @param icon 图标路径
	 * @param name 软件名
	 * @param app_address 下载地址
	 * @param app_type 应用类型
	 */
	public void setData(String packageName, String icon, String name,
			String app_address,String app_type) {
		this.packageName = packageName;
		this.name = name;
		address = app_address;
		this.app_type = app_type;
		fileName = app_address
				.substring(app_address.lastIndexOf("/") + 1);
		appIconImageView.setURL(icon);
		appNameTextView.setText(name);
		try{
			// Branches are tested in order: installed means open, a finished-download record means
			// install, an in-progress record is dropped and offered as a download again, and
			// otherwise a plain download is offered. Any exception is only printed and leaves the
			// button as it was.
			if (AppManager.isPackageInstalled(context, packageName)) {
	
				rightIconTextView.setText(context
						.getString(R.string.status_installed));
				rightIconTextView.setClickable(true);
				rightIconTextView.setOnClickListener(new OpenAppClick(context,
						open_app_id, packageName));
	
			} else if (DownloadAppMsgManager.getInstance().getfinishKey(packageName)) {
				rightIconTextView.setText(context
						.getString(R.string.status_install));
				rightIconTextView.setClickable(true);
				// For install_id, onClick uses the shared static fileName rather than the value
				// passed here.
				rightIconTextView.setOnClickListener(new StatusButtonClick(
						context, install_id, packageName,app_type));
	
			} else if (DownloadAppMsgManager.getInstance().getloadKey(packageName)) {
				// An in-progress record at this point belongs to a download that never finished,
				// so it is cleared and the user can start again.
				DownloadAppMsgManager.getInstance().removeloadMsg(packageName);
				rightIconTextView.setText(context
						.getString(R.string.status_load));
				rightIconTextView.setClickable(true);
				rightIconTextView.setOnClickListener(new StatusButtonClick(
						context, download_id, fileName,app_type));
	
			} else {
				rightIconTextView.setText(context
						.getString(R.string.status_load));
				rightIconTextView.setClickable(true);
				rightIconTextView.setOnClickListener(new StatusButtonClick(
						context, download_id, fileName,app_type));
	
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
/**
 * 消息传递
 */
	public static void setMessageHandler() {
		// Message codes: 0 shows progress and disables the button, 1 switches to install, 2
		// restores download. The Handler binds to the looper of the thread that creates it; here
		// that is the UI thread in onPreExecute, so messages sent from doInBackground are handled
		// on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					progressLayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);

					rightIconTextView.setText(context
							.getString(R.string.status_load_doing));
					rightIconTextView.setClickable(false);
					break;
				case 1:
					progressLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					rightIconTextView.setText(context
							.getString(R.string.status_install));
					rightIconTextView.setClickable(true);
					rightIconTextView
							.setOnClickListener(new StatusButtonClick(context,
									install_id, fileName,app_type));
					break;
				case 2:
					failDownload();
					break;
				}
				super.handleMessage(msg);
			}
		};

	}
/**
 * 应用安装
 * @param context
 * @param fileName 文件名
 */
	public static void installApp(Context context, String fileName) {
		// Does nothing, without any feedback, when the file is not in the download cache.
		File file = new File(CacheHandler.getDownloadCacheDir(), fileName);
		if (file.exists()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
/**
 * 下载失败
 */
	public static void failDownload() {
		// Shows a short toast, hides the progress bar and puts back a download listener built from
		// the shared fileName and app_type.
		final Toast toast = Toast.makeText(context, context
				.getString(R.string.status_fail), Toast.LENGTH_SHORT);
		toast.show();
		progressLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		rightIconTextView.setText(context.getString(R.string.status_load));
		rightIconTextView.setClickable(true);
		rightIconTextView.setOnClickListener(new StatusButtonClick(context,
				download_id, fileName,app_type));
	}
/**
 * 显示等待Dialog
 * @param state
 */
	public static void showDialog(int state) {
		// State 0 creates and shows a non-cancelable dialog and stores it in the shared field;
		// state 1 dismisses that stored dialog; any other value is ignored.
		switch (state) {
		case 0:
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context
					.getString(R.string.status_load_doing));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Only a Back key-down is consumed, and it opens the stop prompt instead of
					// closing the dialog.
					boolean isKey = false;
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {

						showStopDownLoad();
						isKey = true;
					}
					return isKey;
				}
			});
			break;
		case 1:
			progressDialog.dismiss();
			break;
		}
	}
/**
 * 停止下载
 */
	public static void showStopDownLoad() {
	 // The negative button only closes the prompt. The positive one closes the connection of the
	 // current task, which cuts off the stream doInBackground is reading, and dismisses the
	 // progress dialog.
	 new AlertDialog.Builder(context)
    .setMessage(context.getString(R.string.is_cancel_load))
    .setNegativeButton(context.getString(R.string.cancels),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                 }
            })
    .setPositiveButton(context.getString(R.string.yes),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	asyncDataLoader.closeConnection();
                	progressDialog.dismiss();
                }
            })
    .show();
	}

	/**
	 * 判断应用是否已安装
	 * @param context
	 * @param targetPackageName 包名
	 * @return 是否已安装
	 */
	public boolean isPackageInstalled(Context context, String targetPackageName) {
		// Scans every installed package with flags 0 and compares package names exactly, so the
		// cost grows with the number of installed apps.
		List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(0);
		Iterator<PackageInfo> iter = apps.iterator();
		while (iter.hasNext()) {
			PackageInfo info = iter.next();
			if (info.packageName.equals(targetPackageName)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * 文件名：AppIntroTopItem.java
	 * 描述： 下载控制
	 */
	static class AsyncDataLoader extends AsyncTask<Object, Integer, Long> {

		/**
		 * A one-shot task: setDownLoadMsg must be called before execute, and the flags are read in
		 * onPostExecute.
		 */
		private HttpURLConnection con = null;
		private InputStream inputStream = null;
		private String apkUrl = null;
		private String fileName = null;
		private boolean isFinish = false;
		private boolean isFails = false;

		/**
		 * 设置下载信息
		 */
		public void setDownLoadMsg(String apkUrl, String fileName) {
			this.apkUrl = apkUrl;
			this.fileName = fileName;
		}
/**
 * 异步后台回调
 */
		@Override
		protected Long doInBackground(Object... params) {
			int downLoadFileSize = 0;

			String path = null;
			try {
				URL url = new URL(this.apkUrl);
				con = (HttpURLConnection) url.openConnection();
				inputStream = con.getInputStream();

				if (inputStream == null) {
					System.out.println("stream is null");
				}
				// The target is fileName inside the download cache directory; path stays null if
				// the connection fails first, which the cleanup below checks.
				path = CacheHandler.getDownloadCacheDir() + "/" + fileName;
				RandomAccessFile fos = new RandomAccessFile(path, "rw");
				try {
					// 同名的旧文件可能更长，先截断
					fos.setLength(0);
					fos.seek(downLoadFileSize);
					byte[] buffer = new byte[1024];
					int len;
					// Copies the stream in 1 KB chunks until read returns -1.
					while ((len = inputStream.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						downLoadFileSize += len;
					}
				} finally {
					fos.close();
				}
				// The finish record saved next makes a later setData show install for this
				// package.
				isFinish = true;
				isFails = false;
				try {
					DownloadAppMsgManager.getInstance().savefinishMsg(packageName, fileName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msgs = new Message();
				msgs.what = 1;
				handler.sendMessage(msgs);
			} catch (ClientProtocolException ex) {
				ex.printStackTrace();
				isFails = true;
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
				isFails = true;
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
				isFails = true;
			} catch (IOException ex) {
				ex.printStackTrace();
				isFails = true;
			}
			// On failure the UI is told through message 2 and any partial file is deleted, so a
			// broken APK is never offered for install.
			if (isFails) {
				Message msgs = new Message();
				msgs.what = 2;
				handler.sendMessage(msgs);

				// 连接失败时尚未生成文件路径
				if (path != null) {
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
				}
			}
			// On failure the in-progress record is kept; setData clears it the next time the row
			// is shown.
			if (isFinish) {
				try {
			      DownloadAppMsgManager.getInstance().removeloadMsg(packageName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Runs after both success and failure.
			closeConnection();

			return null;
		}
/**
 * 断开链接
 */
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

			// The dialog is dismissed in every case, but installation starts only if the copy
			// finished.
			showDialog(1);
			if (isFinish) {
				AppManager.installApp(context, fileName);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rightIconTextView.setText(context
					.getString(R.string.status_load_doing));
			rightIconTextView.setClickable(false);
			// Order matters: the in-progress record is saved, the dialog is shown, and the Handler
			// is created before message 0 is sent and before doInBackground can post to it.
			try {
				DownloadAppMsgManager.getInstance().saveloadMsg(packageName,fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			showDialog(0);
			setMessageHandler();
			Message msgs = new Message();
			msgs.what = 0;
			handler.sendMessage(msgs);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Secondary text style: 12sp grey with a 2dp top padding.
	 */
	class MsgText extends TextView {

		public MsgText(Context context) {
			super(context);

			setTextSize(12);
			setTextColor(0xff888888);
			setPadding(0, Utils.dipToPixels(context, 2), 0, 0);
		}

	}
/**
 * 文件名：AppIntroTopItem.java
 * 描述： 打开应用
 */
	static class OpenAppClick implements View.OnClickListener {
		Context context;
		int id;
		private String packageName;

		public OpenAppClick(Context context, int id, String packageName) {
			this.context = context;
			this.id = id;
			this.packageName = packageName;

		}

		/**
		 * 按键事件
		 */
		@Override
		public void onClick(View v) {

			// Only open_app_id has an action; any other id does nothing.
			switch (id) {
			case open_app_id:
				AppManager.openApp(context, packageName);
				break;

			}

		}
	}
	/**
	 * 文件名：AppIntroTopItem.java
	 * 描述： 下载或安装应用
	 */
	static class StatusButtonClick implements View.OnClickListener {
		Context context;
		int id;
		private String packageName;
		private String app_type;
		public StatusButtonClick(Context context, int id, String packageName,String app_type) {
			this.context = context;
			this.id = id;
			this.packageName = packageName;
			this.app_type = app_type;

		}
		/**
		 * 按键事件
		 */
		@Override
		public void onClick(View v) {

			// Download checks the product type first; install uses the shared static fileName.
			switch (id) {
			case download_id:
				System.out.println("app_type:"+app_type);
				
				/**
				 * 获取产品类型（1-运营商 2- 集团），在后台线程读取
				 */
				final String url = DataLoader.getProductTypeUrl(DataLoader.getCode());
				System.out.println(" code :"+DataLoader.getCode());
				System.out.println(url);
				// The plist is fetched in doInBackground, and onPostExecute decides on the UI
				// thread.
				new AsyncTask<Void, Void, Object>() {
					@Override
					protected Object doInBackground(Void... params) {
						return DataLoader.getPListFromUrl(url);
					}

					@Override
					protected void onPostExecute(Object productTypeObject) {
						// Defaults to "0" when the result is not a PList, which sends the user to
						// the login branch.
						String productType="0";
						if (productTypeObject instanceof PList) {
							PList plist = (PList) productTypeObject;	
							productType = ((Dict) plist.getRootElement()).getConfiguration("type").getValue();
							System.out.println("ProductType...="+productType);
						}
						//判断运营商
						if ("1".equals(productType)||("2".equals(productType)&&"carrier".equals(app_type))) {
							// Replaces the shared task. It uses the static address and fileName
							// from the last setData call, not anything stored in this listener.
							asyncDataLoader = new AsyncDataLoader();
							asyncDataLoader.setDownLoadMsg(address, fileName);
							asyncDataLoader.execute();//开启下载
						}//判断集团
						else if("2".equals(productType)&&"company".equals(app_type)){
							Intent intent = new Intent(context, LoginDialogActivity.class);
							context.startActivity(intent);
						}
						else{
							Intent intent = new Intent(context, LoginDialogActivity.class);
							context.startActivity(intent);
						}
					}
				}.execute();
				break;
			case install_id:
				AppManager.installApp(context, fileName);
				break;

			}

		}
	}

}
