/*
 * Turns a request for the notification list into a status broadcast that says whether DataLoader's
 * notification list is empty. Receivers listening for NOTICE_ACTION read the "notice" extra to
 * tell the two cases apart.
 */
package com.NorneTro.CyberMDM.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.NorneTro.CyberMDM.data.Configs;
import com.NorneTro.CyberMDM.data.DataLoader;

public class NoticeReceiver extends BroadcastReceiver {

	/**
	 * Action of the reply broadcast this receiver sends.
	 */
	public static final String NOTICE_ACTION = "com.NorneTro.CyberMDM.BroadcastReceiver.NoticeReceiver.notification";

	/**
	 * Possible values of the "notice" extra: ISNOTICE_ZERO for an empty list, NOTICE_UNZERO for a
	 * list of one or more items.
	 */
	public static final String ISNOTICE_ZERO = "ISNOTICE_ZERO";
	public static final String NOTICE_UNZERO = "NOTICE_UNZERO";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Intents with any other action are ignored without a reply.
		if (action.equals(Configs.ACTION_GET_NOTIFICATIONLIST)) {
			int noticeSize = DataLoader.getInstance().notificationArray.size();
			if (noticeSize == 0) {
				Intent mIntent = new Intent();
				mIntent.setAction(NOTICE_ACTION);
				mIntent.putExtra("notice", ISNOTICE_ZERO);
				context.sendBroadcast(mIntent);
			} else {
				Intent mIntent = new Intent();
				mIntent.setAction(NOTICE_ACTION);
				mIntent.putExtra("notice", NOTICE_UNZERO);
				context.sendBroadcast(mIntent);
			}
		}
	}

}
