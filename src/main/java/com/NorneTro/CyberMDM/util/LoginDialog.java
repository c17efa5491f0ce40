/*
 * Builds a dialog titled with the given error text, offering a re-login or leaving. OK sends a
 * re-login intent naming this package and StartupActivity as callback targets, then ends the
 * process; Cancel only ends the process. The context passed in both builds the dialog and launches
 * the intent.
 */
package com.NorneTro.CyberMDM.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.NorneTro.CyberMDM.R;

public class LoginDialog extends Activity {
	private Context mContext;
	private String mErrorInfo;
	private AlertDialog.Builder mDialogBuilder;

	public LoginDialog(Context context, String errorinfo) {
		mContext = context;
		mErrorInfo = errorinfo;

		mDialogBuilder = new AlertDialog.Builder(context);

		initDialog();
	}

	private void initDialog() {
		mDialogBuilder.setTitle(mErrorInfo);
		mDialogBuilder.setPositiveButton(R.string.registration_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoZhgd();
						dismissApk();
					}
				});

		mDialogBuilder.setNegativeButton(R.string.registration_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissApk();
					}
				});

		mDialogBuilder.create();
	}

	/**
	 * The builder creates a new dialog on each show call and displays it.
	 */
	public void showDialog() {
		mDialogBuilder.show();
	}

	private void gotoZhgd() {
		// Implicit action intent; startActivity throws ActivityNotFoundException if nothing on the
		// device handles it.
		Intent intent = new Intent("com.xtownmobile.zhgd.relogin");
		intent.putExtra("callbackpack", "com.NorneTro.CyberMDM");
		intent.putExtra("callbackclass", "StartupActivity");
		mContext.startActivity(intent);
	}

	private void dismissApk() {
		// Kills the whole process, not just this dialog or activity.
		System.exit(0);
	}
}
