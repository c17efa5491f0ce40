/*
 * Exercises StartupActivity's launch paths. A saved tip leads straight to BottomTabActivity, with
 * the news tab filled from the server. A first run with an account code joins in the background
 * behind a progress dialog, then stores the code and a 300-second interval, opens Tip once and
 * fetches three notices. An unknown code clears the stored code and shows message_not_get_data
 * before going on to Tip. Without an account the visitor code is stored and no join is tried.
 */
package com.NorneTro.CyberMDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.data.SaveTip;
import com.NorneTro.CyberMDM.data.SharedPreferenceRoundRobin;
import com.NorneTro.CyberMDM.handler.CacheHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class StartupTest extends AppTest {

	/**
	 * The login_Account extra is added only for a non-null code, so start(null) gives an intent
	 * without it.
	 */
	private StartupActivity start(String code) {
		Intent intent = new Intent();
		if (code != null) {
			intent.putExtra("login_Account", code);
		}
		return Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
	}

	@Test
	public void startupWithTipSavedOpensTheTabsWithTheNewsPage() throws Exception {
		SaveTip tip = new SaveTip();
		tip.isTip = "isTip";
		CacheHandler.saveTip(app, tip);
		StartupActivity startup = start(CODE);
		// The next activity is started only once startup finishes its background work, so the test
		// waits for finishing.
		waitFor(() -> startup.isFinishing());
		Intent next = shadowOf(startup).getNextStartedActivity();
		assertEquals(BottomTabActivity.class.getName(), next.getComponent().getClassName());

		// The tabs are built from the captured intent, as the system would start them.
		BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class, next).setup().get();
		// News loads asynchronously, so the test waits for the first item's title before reading
		// the tab labels.
		waitFor(() -> texts(tabs).contains("企业移动办公新规发布 1"));
		List<String> texts = texts(tabs);
		assertTrue(texts.containsAll(List.of("资讯", "应用", "通讯录", "流量", "更多")));
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof InformationActivity);
	}

	@Test
	public void firstRunJoinsKeepsTheConfigFetchesNoticesAndOpensTheGuideOnce() throws Exception {
		plainHttpDown();
		// The latch holds background tasks back, so the dialog and the absent next activity are
		// checked while the join is still pending.
		CountDownLatch hold = new CountDownLatch(1);
		holdBackgroundTasks(hold);
		StartupActivity startup;
		try {
			startup = start(CODE);
			// the join waits in the background behind its dialog; the UI thread goes on
			assertEquals(startup.getString(R.string.joining_the_system), shadowOf(
					(ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
			assertNull(shadowOf(startup).getNextStartedActivity());
		} finally {
			// Releasing the latch in finally keeps background tasks from staying blocked when an
			// assertion above fails.
			hold.countDown();
		}
		waitFor(() -> startup.isFinishing());
		assertEquals(CODE, DataLoader.getCode());
		assertTrue(DataLoader.getIsJoinSystem());
		// 300 seconds is the 5分钟 default that SettingsTest sees.
		assertEquals(300, SharedPreferenceRoundRobin.getRoundRobinTime(app).roundRobinTime);
		assertEquals(Tip.class.getName(),
				shadowOf(startup).getNextStartedActivity().getComponent().getClassName());

		// Notices arrive after the handoff; the null that follows shows Tip was started only once.
		waitFor(() -> DataLoader.getInstance().notificationArray.size() == 3);
		assertNull(shadowOf(startup).getNextStartedActivity());
	}

	@Test
	public void anUnknownCodeClearsTheConfigSaysSoAndGoesOn() throws Exception {
		StartupActivity startup = start("19999999999");
		waitFor(() -> startup.isFinishing());
		assertNull(DataLoader.getCode());
		assertFalse(DataLoader.getIsJoinSystem());
		assertEquals(app.getString(R.string.message_not_get_data), ShadowToast.getTextOfLatestToast());
		assertEquals(Tip.class.getName(),
				shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutAnAccountTheVisitorCodeIsSavedAndNoJoinIsTried() {
		start(null);
		assertEquals(VISITOR, DataLoader.getCode());
		assertFalse(DataLoader.getIsJoinSystem());
	}
}
