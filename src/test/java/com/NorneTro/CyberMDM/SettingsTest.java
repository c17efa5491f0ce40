/*
 * Exercises the settings screen after join(CODE). The guide entry starts Tip with isSetting set.
 * Picking a polling interval on the second ViewFlipper page stores it in seconds, broadcasts
 * SETTING_POLLING_TIME_CHANGED and flips back. The new-version entry has three outcomes: it
 * downloads update.apk with storage mounted, refuses with a toast without storage, or shows the
 * new_version_kiss toast when the installed versionCode is set to 2.
 */
package com.NorneTro.CyberMDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.NorneTro.CyberMDM.data.Configs;
import com.NorneTro.CyberMDM.data.SharedPreferenceRoundRobin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class SettingsTest extends AppTest {

	/**
	 * join(CODE) runs first, so the activity is created, started and resumed by setup() only after
	 * it.
	 */
	private SettingActivity openSettings() {
		join(CODE);
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void theGuideOpensAgainFromTheSettings() {
		SettingActivity settings = openSettings();
		assertTrue(texts(settings).contains(app.getString(R.string.setting_novice_guide)));
		clickText(decor(settings), app.getString(R.string.setting_novice_guide));
		Intent guide = nextStarted();
		assertEquals(Tip.class.getName(), guide.getComponent().getClassName());
		// With isSetting true, Tip saves no tip and starts no tabs on its last page, as TipTest
		// checks.
		assertTrue(guide.getBooleanExtra("isSetting", false));
	}

	@Test
	public void theChosenPollingIntervalIsSavedAndAnnounced() throws Exception {
		SettingActivity settings = openSettings();
		View decor = decor(settings);
		ViewFlipper pages = find(decor, ViewFlipper.class);
		// The summary shows the stored interval, 5分钟 by default, which is 300 seconds as
		// StartupTest stores it.
		assertTrue(texts(settings).contains("5分钟"));
		clickText(decor, app.getString(R.string.round_robin_time));
		// Idles the main looper so work posted by the click has run before the displayed page is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pages.getDisplayedChild());
		assertEquals(Arrays.asList("1分钟", "5分钟", "30分钟", "1小时"), texts(pages.getCurrentView()));
		ListView list = find(pages, ListView.class);
		// Position 0 matches 1分钟, the first of the four rows asserted above.
		list.performItemClick(findText(list, "1分钟"), 0, 0);
		// The interval is kept in seconds: 1分钟 becomes 60, just as 5分钟 is 300.
		assertEquals(60, SharedPreferenceRoundRobin.getRoundRobinTime(app).roundRobinTime);
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(sent -> Configs.SETTING_POLLING_TIME_CHANGED.equals(sent.getAction())));
		// After a choice the flipper returns to page 0 and the summary row shows the new value.
		assertEquals(0, pages.getDisplayedChild());
		assertTrue(texts(settings).contains("1分钟"));

		clickText(decor, app.getString(R.string.round_robin_time));
		// Back on the list page goes to page 0 instead of finishing the activity.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, pages.getDisplayedChild());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
		// The storage state is set before the activity opens so the download finds a mounted card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingActivity settings = openSettings();
		clickText(decor(settings), app.getString(R.string.setting_new_version));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.detect_version_update),
				shadowOf(notice).getTitle().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForInstall();
		// A non-zero length shows bytes were written, not just that the file was created.
		assertTrue(new File(com.NorneTro.CyberMDM.handler.CacheHandler.getDownloadCacheDir(),
				"update.apk").length() > 0);
	}

	@Test
	public void withoutStorageTheDownloadIsRefused() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SettingActivity settings = openSettings();
		clickText(decor(settings), app.getString(R.string.setting_new_version));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
		// The toast can come after the click returns, so the test waits until one exists.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.detect_nosdcard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSameVersionIsLeftAlone() throws Exception {
		// With versionCode set to 2 before opening, the check shows a toast and no update dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.versionCode = 2;
		SettingActivity settings = openSettings();
		clickText(decor(settings), app.getString(R.string.setting_new_version));
		assertEquals(app.getString(R.string.new_version_kiss), ShadowToast.getTextOfLatestToast());
	}
}
