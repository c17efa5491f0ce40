/*
 * Tests the notice flow: the unread badge on the tab screen, the notice list with its read marks
 * and local times, a notice's detail, and opening its survey link. The default time zone is fixed
 * for the checks and restored in finally, because it is process-wide and would otherwise reach
 * other tests. Read state lives in CacheHandler. Marking m3 read beforehand and then opening m1
 * from the list checks both directions.
 */
package com.NorneTro.CyberMDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.ListView;

import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.handler.CacheHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.TimeZone;

public class NotificationTest extends AppTest {

	@Test
	public void theBadgeCountsUnreadNoticesAndTheListMarksThemReadAndOpensOne() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Shanghai is UTC+8 with no daylight saving, so a notice sent at 09:00 UTC shows as 17:00
		// on any machine.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			readNotices();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private void readNotices() throws Exception {
		join(CODE);
		// With m3 already read, the badge counts the other two notices and shows 2.
		CacheHandler.markRead("m3");
		BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		DataLoader.getInstance().getNotificationList((MCDMApplication) app);
		waitFor(() -> texts(tabs).contains("2"));

		NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class)
				.setup().get();
		ListView list = find(decor(notices), ListView.class);
		// Of the three rows, row 0 carries the unread mark and row 2 the read one, so m3 sits in
		// the last row.
		waitFor(() -> list.getChildCount() == 3);
		assertTrue(texts(notices).containsAll(java.util.List.of("系统升级通知", "节假日安排",
				"来源: IT部")));
		// sent as 09:00 UTC, shown in the device's zone
		assertTrue(texts(notices).stream().anyMatch(text -> text.contains("2026-12-01 17:00:00")));
		assertEquals(R.drawable.un_read, drawableOf(list, 0));
		assertEquals(R.drawable.mark_read, drawableOf(list, 2));

		// Tapping the row marks it read and starts the detail with the notice's id.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = nextStarted();
		assertEquals("m1", detail.getStringExtra("stringId"));
		assertTrue(CacheHandler.hasReadArticle("m1"));

		NotificationFellowActivity fellow = Robolectric.buildActivity(
				NotificationFellowActivity.class, detail).setup().get();
		waitFor(() -> texts(fellow).contains("本周六晚系统升级，请提前保存工作。"));
		// a device without the stock browser opens the survey in the browser it has
		shadowOf(app).checkActivities(true);
		// The added browser handles https views, so an activity resolves for the survey link.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		clickText(decor(fellow), app.getString(R.string.notice_start));
		// The link is the saved server followed by the survey path and its id.
		assertEquals(SERVER + "/survey?id=s1", nextStarted().getDataString());
	}

	private static int drawableOf(ListView list, int row) {
		// The background's resource id tells which drawable was set on the row's mark.
		ImageView mark = find(list.getChildAt(row), ImageView.class);
		return shadowOf(mark.getBackground()).getCreatedFromResId();
	}
}
