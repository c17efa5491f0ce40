/*
 * Shows a confirm/cancel dialog and also accepts login data through intents. Whenever the
 * launching intent, or a later one passed to onNewIntent, carries any extras, the "login_Account"
 * extra is saved with a fixed server address through DataLoader.saveConfigs and the activity
 * closes. Confirm asks another app to log in again, passing this class as the callback target so
 * that app can start it again with the account. Cancel only closes the dialog.
 */
package com.NorneTro.CyberMDM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.NorneTro.CyberMDM.data.DataLoader;

public class LoginDialogActivity extends Activity
{
	String code = "";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_dialog);
		// finish() inside showToken only schedules closing, so initDialog still runs afterwards.
		showToken(getIntent());
		initDialog();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		showToken(intent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void showToken(Intent intent)
	{
		Bundle bundle = intent.getExtras();
		// An intent with no extras returns here, leaving the dialog open without saving anything.
		if (bundle != null && bundle.size() > 0)
		{
			StringBuilder sb = new StringBuilder(512);
			for (String key : bundle.keySet())
			{
				System.out.println(key + "=" + bundle.get(key));
				sb.append(key).append('=').append(bundle.get(key))
						.append("\n");
			}
		}else
		{
			return;
		}

		// getString gives null when the key is absent, so the saved account may be null.
		String login_account = bundle
				.getString("login_Account");
		System.out.println("appdownload!!!!login_Account!!!"
				+ login_account);
		String serverUrlString;
		serverUrlString = "https://mdm-server.example";
		// Store the server address and the account
		DataLoader.saveConfigs(serverUrlString, login_account);
		finish();
	}

	private void initDialog()
	{
		Button confirmBn = (Button) this.findViewById(R.id.confirmBn);
		Button cancelBn = (Button) this.findViewById(R.id.cancelBn);
		confirmBn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View source)
			{
				relogin();
			}
		});
		cancelBn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View source)
			{
				finish();
			}
		});
	}

	// Asks the host app to log in again and call back this activity
	private void relogin()
	{
		String strAction = getIntent().getStringExtra("XWappid");
		// The fallback app id is used when the "XWappid" extra is missing or empty.
		if (strAction == null || strAction.length() < 1)
		{
			strAction = "com.xtownmobile.zhgd";
		}
		// The action is the app id plus ".relogin", so an id "a.b" gives "a.b.relogin".
		Intent intent = new Intent(strAction + ".relogin");
		// getIntent() still returns the first intent because onNewIntent never calls setIntent, so
		// "XWappid" always comes from the launch.
		intent.putExtra("callbackpack", getPackageName());
		intent.putExtra("callbackclass", getClass().getName());
		System.out.println("getPackageName:" + getPackageName());
		System.out.println("getClass().getName():" + getClass().getName());
		startActivity(intent);
	}
}
