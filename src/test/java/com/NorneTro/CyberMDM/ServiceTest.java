/*
 * Tests the polling service. It checks that the service polls notices, traffic data and commands,
 * stays quiet between intervals and picks up a changed interval. It also checks that a polled
 * install command is prompted for and downloaded, and that a lock command locks an admin device.
 * startService builds MCDMPollingService from the next service intent the app has started and
 * delivers one start command. newDevice gives the device a new Android id each time it is called.
 */
package com.NorneTro.CyberMDM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.NorneTro.CyberMDM.BroadcastReceiver.MCDMAdminReceiver;
import com.NorneTro.CyberMDM.data.Configs;
import com.NorneTro.CyberMDM.data.MCDMPollingService;
import com.NorneTro.CyberMDM.data.SaveRoundRobinTime;
import com.NorneTro.CyberMDM.data.SharedPreferenceRoundRobin;
import com.NorneTro.CyberMDM.handler.CacheHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

public class ServiceTest extends AppTest {

	private void newDevice() {
		// The nanosecond clock makes the id differ on every call, so the device looks new to the
		// server.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
				"device-" + System.nanoTime());
	}

	private void startService() {
		Robolectric.buildService(MCDMPollingService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	@Test
	public void theServicePollsAtTheIntervalAndAgainAtAChangedOne() throws Exception {
		join(CODE);
		int notices = server.requests("/notice/list");
		int flows = server.requests("/flowdata");
		startService();
		// The first poll shows up as requests on the notice and traffic paths, and commands must
		// have been fetched as well.
		waitFor(() -> server.requests("/notice/list") > notices
				&& server.requests("/flowdata") > flows);
		int polled = server.requests("/notice/list");
		int commands = server.requests("/commands");
		assertTrue(commands > 0);

		// 200 seconds of idle time bring no further notice request, so the interval in force is
		// longer than that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
		waitFor(() -> true);
		assertEquals(polled, server.requests("/notice/list"));

		SaveRoundRobinTime time = new SaveRoundRobinTime();
		// A 60-second interval is saved and announced by broadcast. Then 61 idle seconds cover one
		// new interval, so both paths are polled again.
		time.roundRobinTime = 60;
		SharedPreferenceRoundRobin.saveRoundRobinTime(app, time);
		app.sendBroadcast(new Intent(Configs.SETTING_POLLING_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor(() -> server.requests("/notice/list") > polled
				&& server.requests("/commands") > commands);
	}

	@Test
	public void aPolledInstallCommandIsPromptedAndDownloadedAndLockLocksAnAdminDevice() throws Exception {
		join(CODE);
		newDevice();
		DevicePolicyManager policy = (DevicePolicyManager) app
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Marking the admin receiver active lets the lock command lock the device.
		shadowOf(policy).setActiveAdmin(new ComponentName(app, MCDMAdminReceiver.class));
		File apk = new File(CacheHandler.getDownloadCacheDir(), "安全VPN");
		Files.write(apk.toPath(), new byte[4096]); // an older, larger download of the same name
		Robolectric.buildActivity(BottomTabActivity.class).setup();
		startService();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt names the app that the command asks to install.
		assertEquals("是否下载安全VPN?", shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForInstall();
		// Byte equality with the server file, after 4096 bytes were written first, shows that the
		// download replaced the older, larger file.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/vpn.apk")),
				Files.readAllBytes(apk.toPath()));
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// The same poll carried a lock, which the active admin applies.
		assertTrue(keyguard.isKeyguardLocked());
	}
}
