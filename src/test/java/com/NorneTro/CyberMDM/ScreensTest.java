/*
 * Covers small screens and the notice receiver: the relogin dialog, About, APN switching, the API
 * test screen and the notice broadcast. The relogin tests start LoginDialogActivity with and
 * without an account. With an account it saves it and finishes; without one, its confirm button
 * asks the host app to log in. notice goes through the broadcasts sent so far and keeps the last
 * notice extra, so a later broadcast wins.
 */
package com.NorneTro.CyberMDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.ImageButton;

import com.NorneTro.CyberMDM.BroadcastReceiver.NoticeReceiver;
import com.NorneTro.CyberMDM.data.Configs;
import com.NorneTro.CyberMDM.data.DataLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import plist.domain.PList;

/** The relogin dialog, the About, APN and API test screens, and the notice receiver. */
public class ScreensTest extends AppTest {

	@Test
	public void theReloginDialogSavesTheAccountItIsGiven() throws Exception {
		LoginDialogActivity login = Robolectric.buildActivity(LoginDialogActivity.class,
				new Intent().putExtra("login_Account", GROUP_CODE)).setup().get();
		// The account in the extra becomes the current code during setup.
		assertEquals(GROUP_CODE, DataLoader.getCode());
		assertTrue(login.isFinishing());
		// the server it saves is reached over HTTPS
		plainHttpDown();
		// Plain HTTP is down, so a successful config fetch shows that the saved server is reached
		// over HTTPS.
		assertTrue(DataLoader.getPListFromUrl(DataLoader.getConfigUrl()) instanceof PList);
	}

	@Test
	public void theReloginDialogAsksTheHostAppToLogIn() {
		LoginDialogActivity login = Robolectric.buildActivity(LoginDialogActivity.class).setup()
				.get();
		login.findViewById(R.id.confirmBn).performClick();
		Intent relogin = nextStarted();
		assertEquals("com.xtownmobile.zhgd.relogin", relogin.getAction());
		assertEquals(LoginDialogActivity.class.getName(), relogin.getStringExtra("callbackclass"));
	}

	@Test
	public void theAboutAndApnScreens() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(texts(about).containsAll(List.of(app.getString(R.string.menu_about),
				app.getString(R.string.app_name))));
		ApnSwitcherActivity apn = Robolectric.buildActivity(ApnSwitcherActivity.class).setup().get();
		// The screen's image button opens the system APN settings.
		find(decor(apn), ImageButton.class).performClick();
		assertEquals(Settings.ACTION_APN_SETTINGS, nextStarted().getAction());
	}

	@Test
	public void theApiTestScreenLogsTheCompanyTools() throws Exception {
		join(CODE);
		Robolectric.buildActivity(ApiTestActivity.class).setup();
		// The screen logs a company tool's name under one tag and the count under another, and one
		// tool is expected.
		waitFor(() -> !ShadowLog.getLogsForTag("apk name").isEmpty());
		assertEquals("安全VPN", ShadowLog.getLogsForTag("apk name").get(0).msg);
		assertEquals("1", ShadowLog.getLogsForTag("size").get(0).msg);
	}

	@Test
	public void theNoticeReceiverTellsWhetherThereAreNotices() throws Exception {
		// Android registers the manifest's receiver; Robolectric leaves that to the test
		app.registerReceiver(new NoticeReceiver(),
				new IntentFilter(Configs.ACTION_GET_NOTIFICATIONLIST));
		// Before any code is joined, the receiver answers with the zero notice value.
		app.sendBroadcast(new Intent(Configs.ACTION_GET_NOTIFICATIONLIST));
		waitFor(() -> notice() != null);
		assertEquals(NoticeReceiver.ISNOTICE_ZERO, notice());

		// After joining and loading the list, a later broadcast carries the non-zero value.
		join(CODE);
		DataLoader.getInstance().getNotificationList((MCDMApplication) app);
		waitFor(() -> NoticeReceiver.NOTICE_UNZERO.equals(notice()));
	}

	/** What the last notice broadcast said. */
	private String notice() {
		// The result stays null until a notice broadcast has been sent, which the first wait
		// relies on.
		String notice = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (NoticeReceiver.NOTICE_ACTION.equals(intent.getAction())) {
				notice = intent.getStringExtra("notice");
			}
		}
		return notice;
	}
}
