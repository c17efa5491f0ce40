package com.NorneTro.CyberMDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingsTest extends AppTest {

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
		assertTrue(guide.getBooleanExtra("isSetting", false));
	}

	@Test
	public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingActivity settings = openSettings();
		clickText(decor(settings), app.getString(R.string.setting_new_version));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.detect_version_update),
				shadowOf(notice).getTitle().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForInstall();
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
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.detect_nosdcard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSameVersionIsLeftAlone() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.versionCode = 2;
		SettingActivity settings = openSettings();
		clickText(decor(settings), app.getString(R.string.setting_new_version));
		assertEquals(app.getString(R.string.new_version_kiss), ShadowToast.getTextOfLatestToast());
	}
}
