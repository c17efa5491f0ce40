/*
 * Startup screen that hands the server address and an activation code to DataLoader.saveConfigs,
 * then either launches the next screen or first joins the system. If a login code arrives and
 * DataLoader reports the device has not joined, it saves "true" through saveConfigs, shows a
 * progress dialog, starts the join task and leaves the rest to taskFinished; otherwise it requests
 * notifications and launches at once. launchActivity opens the guide when no tip record is cached,
 * else the main tabs, then finishes.
 */
package com.NorneTro.CyberMDM;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.data.TaskListener;
import com.NorneTro.CyberMDM.data.TaskType;
import com.NorneTro.CyberMDM.handler.CacheHandler;
import com.NorneTro.CyberMDM.util.StartupBaseActivity;

public class StartupActivity extends StartupBaseActivity implements TaskListener {
	
	 String code = "";
	   
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		
	/*
	 * 从登陆界面接收登陆后返回的激活码并保存，同时设置服务器地址
	 * 如果尚未加入系统，向服务器注册请求加入系统，并获取配置信息
	 */   	
    Intent intent=getIntent();
    // Set instead of starting the join here, so the dialog and join task start only after
    // super.onCreate.
    boolean isJoining = false;
	if(getIntent().getStringExtra("login_Account")!=null)
	{
		code = intent.getStringExtra("login_Account");
		System.out.println("login_Account:"+code);
		String serverUrl = "https://server.example";
		DataLoader.saveConfigs(serverUrl, code);
		//判断是否已经加入系统
		boolean isJoinSystem=DataLoader.getIsJoinSystem();
		System.out.println("isIsJoinSystem:"+isJoinSystem);
		if(!isJoinSystem){
			DataLoader.saveConfigs("true");
			System.out.println("trytojoinsystem");
			//加入系统并获取配置信息（后台任务，出错时清除配置），完成后在taskFinished里继续
			isJoining = true;
		}
	}else{
		String serverUrl = "https://server.example";
		// With no login extra, a fixed default code is saved and no join is attempted.
		code="00000000000";
		DataLoader.saveConfigs(serverUrl, code); 
		System.out.println("login_Account:"+code);
	}
    
    super.onCreate(savedInstanceState);
    if (isJoining) {
    	showDialog(0);
    	DataLoader.getInstance().tryToJoinTheSystem(this);
    	return;
    }
    //获取通知
    DataLoader.getInstance().getNotificationList(this);
    launchActivity();
	}

	@Override
	public void doLoading() {
		try {
			// Blocks the calling thread for 2000 ms.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void finishLoading() {
		super.finishLoading();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == 0) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.joining_the_system));
		}
		else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	} 

	@Override
	public void taskStarted(TaskType type) {
		
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		removeDialog(0);
		if (result instanceof Error) {
			Error error = (Error)result;
			Toast toast = Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG);
			toast.show();
			// 加入失败也进入引导页或主页面
			if (type == TaskType.Task_TryToJoinTheSystem)
				launchActivity();
		} else if (type != TaskType.Task_GetNotificationList) {
		    //获取通知
		    DataLoader.getInstance().getNotificationList(StartupActivity.this);
			launchActivity();
		}
	}
	
	//首次使用进入引导页，否则进入主页面
	private void launchActivity(){
		try{
		Tip.saveTip = CacheHandler.getTip(this);
        }catch (Exception e) {
        	e.printStackTrace();
		}
        if(Tip.saveTip==null){
       	 startActivity(new Intent(getApplication(), Tip.class)); 
         }else{
         startActivity(new Intent(getApplication(), BottomTabActivity.class));
         }
         finish();
	}
	
	/** 按BACK键退出程序，其他按键不处理 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// BACK key-down finishes and ends the process; every event returns false without reaching
		// the default dispatch.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			finish();
            System.exit(0);
		}
		return false;
	}
}
