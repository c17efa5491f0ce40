/*
 * Counts unread notifications and shows the count on an AppMessageNotify badge, or hides the badge
 * when there is nothing unread. Whether an item is read is decided by CacheHandler from the item's
 * "id" value.
 */
package com.NorneTro.CyberMDM.BroadcastReceiver;

import android.view.View;

import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.handler.CacheHandler;
import com.NorneTro.CyberMDM.item.AppMessageNotify;

import plist.domain.Dict;
import plist.domain.PListObject;

public class NoticeSetMesgCount {

	private static NoticeSetMesgCount noticeSetMesgCount;

	/**
	 * Lazily created shared instance, with no synchronization.
	 */
	public static NoticeSetMesgCount getInstance() {
		if (noticeSetMesgCount == null) {
			noticeSetMesgCount = new NoticeSetMesgCount();
		}
		return noticeSetMesgCount;
	}

	/**
	 * The badge is hidden if the list is null, empty, or fully read. For example, with 5
	 * notifications of which 2 ids are marked read, notReadCount ends at 3 and the badge shows
	 * "3".
	 */
	public void setNoticeSize(AppMessageNotify appMessageNotify) {
		if (DataLoader.getInstance().notificationArray != null) {
			if (DataLoader.getInstance().notificationArray.size() != 0) {
				int noticeSize = DataLoader.getInstance().notificationArray
						.size();
				PListObject obj;
				int notReadCount = 0;
				if (noticeSize != 0) {
					for (int i = 0; i < noticeSize; i++) {
						// Each element is cast to Dict, so every list entry must be a Dict with an
						// "id" configuration.
						obj = DataLoader.getInstance().notificationArray.get(i);
						if (!CacheHandler
								.hasReadArticle(((Dict) obj)
										.getConfiguration("id").getValue()))
							notReadCount++;
					}
					if (notReadCount != 0) {
						appMessageNotify.setCountVisible(View.VISIBLE);
						appMessageNotify.setData(notReadCount + "");
					} else {
						appMessageNotify.setCountVisible(View.GONE);
					}
				} else {
					appMessageNotify.setCountVisible(View.GONE);
				}
			} else {
				appMessageNotify.setCountVisible(View.GONE);
			}
		} else {
			appMessageNotify.setCountVisible(View.GONE);
		}
	}

}
