package com.NorneTro.CyberMDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.NorneTro.CyberMDM.data.Configs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Exercises BottomTabActivity after join(CODE). Tab labels switch the embedded activity, and the
 * two rows of the 更多 popup start AboutActivity and SettingActivity. Opening the tabs asks for
 * device admin, and a missing active network gives the message_not_net toast. The
 * INSTALL_APK_IN_DATALOADER broadcast raises a download dialog only when it is sent with
 * INSTALL_APK_PERMISSION.
 */
public class TabsTest extends AppTest {

	private BottomTabActivity openTabs() {
		join(CODE);
		return Robolectric.buildActivity(BottomTabActivity.class).setup().get();
	}

	@Test
	public void theTabsShowTheirPagesAndMoreLeadsToAboutAndSettings() throws Exception {
		BottomTabActivity tabs = openTabs();
		clickText(decor(tabs), "应用");
		// Each switch is awaited until LocalActivityManager reports the tab's activity as current.
		waitFor(() -> tabs.getLocalActivityManager().getCurrentActivity() instanceof AppRecommendActivity);
		clickText(decor(tabs), "流量");
		waitFor(() -> tabs.getLocalActivityManager().getCurrentActivity() instanceof NetrafficActivity);

		clickText(decor(tabs), "更多");
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView menu = (ListView) popup.getContentView();
		// performItemClick needs a child view, so the test waits until both menu rows exist.
		waitFor(() -> menu.getChildCount() == 2);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
		clickText(decor(tabs), "更多");
		// The menu is opened again, and its list is taken from the newest popup.
		ListView menu2 = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		waitFor(() -> menu2.getChildCount() == 2);
		// Row 1, the second entry, leads to the settings.
		menu2.performItemClick(menu2.getChildAt(1), 1, 0);
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void theTabsAskToBeDeviceAdmin() {
		openTabs();
		// The device-admin request is the first activity started when the tabs open.
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, nextStarted().getAction());
	}

	@Test
	public void withoutANetworkTheTabsSaySo() {
		ConnectivityManager manager = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network stands for no connection at all.
		shadowOf(manager).setActiveNetworkInfo(null);
		openTabs();
		assertEquals(app.getString(R.string.message_not_net), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anInstallCommandPromptsAForcedDownloadAndAnotherAppsBroadcastDoesNot() throws Exception {
		openTabs();
		Intent install = new Intent(Configs.INSTALL_APK_IN_DATALOADER)
				.putExtra("packageName", "com.corp.vpn")
				.putExtra("manifestURL", "http://mdm.example/files/vpn.apk")
				.putExtra("appName", "安全VPN");
		// another app holds no permission of this app's signature: Robolectric checks it on this
		// app, so this app is made to lack it while the other app's broadcast is sent
		PackageInfo info = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName());
		info.requestedPermissions = Arrays.stream(info.requestedPermissions)
				.filter(name -> !Configs.INSTALL_APK_PERMISSION.equals(name)).toArray(String[]::new);
		shadowOf(app).denyPermissions(Configs.INSTALL_APK_PERMISSION);
		app.sendBroadcast(install);
		waitFor(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Sent with the permission, the broadcast reaches the receiver and the dialog follows.
		app.sendBroadcast(install, Configs.INSTALL_APK_PERMISSION);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message wraps the appName extra: 是否下载 + 安全VPN + ?.
		assertEquals("是否下载安全VPN?", shadowOf(dialog).getMessage().toString());
		assertNotNull(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}
}
