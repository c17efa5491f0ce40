/*
 * Tests downloading an app from its intro screen under the two product types the server can
 * report, and opening an intro from another app's intent. openIntro builds an AppIntro from the
 * extras a list row would pass, then waits until the app's name shows. Downloads land in the cache
 * handler's download directory under the file name from the address. Each is compared with the
 * stub server's file of the same name.
 */
package com.NorneTro.CyberMDM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.NorneTro.CyberMDM.control.DownloadAppMsgManager;
import com.NorneTro.CyberMDM.control.OtherGallery;
import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.handler.CacheHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class DownloadTest extends AppTest {

	private AppIntro openIntro(String packageName, String name, String file, String type)
			throws Exception {
		Intent intent = new Intent().putExtra("packagename", packageName).putExtra("name", name)
				.putExtra("icon", "http://mdm.example/files/icon.png")
				.putExtra("description", name)
				.putExtra("address", "http://mdm.example/files/" + file)
				.putExtra("app_type", type)
				.putStringArrayListExtra("pic", new ArrayList<String>());
		AppIntro intro = Robolectric.buildActivity(AppIntro.class, intent).setup().get();
		waitFor(() -> texts(intro).contains(name));
		return intro;
	}

	@Test
	public void productTypeOneDownloadsToTheCacheAndInstalls() throws Exception {
		join(CODE);
		// Under the product type this code gives, a carrier app downloads as soon as it is asked
		// for.
		AppIntro intro = openIntro("com.carrier.cloud", "云盘", "cloud.apk", "carrier");
		File apk = new File(CacheHandler.getDownloadCacheDir(), "cloud.apk");
		Files.write(apk.toPath(), new byte[4096]); // an older, larger download of the same name
		clickText(decor(intro), app.getString(R.string.status_load));
		waitForInstall();
		// Byte equality with the server file, after 4096 bytes were written first, shows that the
		// download replaced the old file instead of appending to it or leaving a longer tail.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/cloud.apk")),
				Files.readAllBytes(apk.toPath()));

		// a new run of the app still knows the download finished
		Field manager = DownloadAppMsgManager.class.getDeclaredField("manager");
		manager.setAccessible(true);
		manager.set(null, null);
		AppIntro again = openIntro("com.carrier.cloud", "云盘", "cloud.apk", "carrier");
		assertTrue(texts(again).contains(app.getString(R.string.status_install)));
	}

	@Test
	public void underProductTypeTwoACompanyAppAsksForALoginAndACarrierAppDownloads() throws Exception {
		// Under this code's product type, what a download does depends on the kind of app.
		join(GROUP_CODE);
		BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		clickText(decor(tabs), "应用");
		waitFor(() -> texts(tabs).contains("云盘"));
		OtherGallery banner = find(decor(tabs), OtherGallery.class);
		forgetStarted(); // what the tab screen started on its own
		// Banner item 0 is the company app and item 1 the carrier app, as the waits on their names
		// confirm.
		banner.performItemClick(null, 0, 0);
		AppIntro company = Robolectric.buildActivity(AppIntro.class, nextStarted()).setup().get();
		waitFor(() -> texts(company).contains("企业邮箱"));
		clickText(decor(company), app.getString(R.string.status_load));
		// the product type is fetched off the UI thread, so nothing is decided yet
		assertNull(nextStarted());
		// An array holds the intent because a lambda can only write through an effectively final
		// reference.
		Intent[] login = new Intent[1];
		waitFor(() -> (login[0] = nextStarted()) != null);
		assertEquals(LoginDialogActivity.class.getName(), login[0].getComponent().getClassName());
		// No file exists for the company app, which shows that a login came instead of a download.
		assertTrue(!new File(CacheHandler.getDownloadCacheDir(), "mail.apk").exists());

		banner.performItemClick(null, 1, 0);
		AppIntro carrier = Robolectric.buildActivity(AppIntro.class, nextStarted()).setup().get();
		waitFor(() -> texts(carrier).contains("掌上资讯"));
		clickText(decor(carrier), app.getString(R.string.status_load));
		waitForInstall();
		assertTrue(new File(CacheHandler.getDownloadCacheDir(), "news.apk").length() > 0);
	}

	@Test
	public void anotherAppOpensTheDetailsOfOneApp() throws Exception {
		plainHttpDown(); // the server it saves is reached over HTTPS
		// These are the extras another app sends: the action, the account, and the package id
		// whose details are fetched.
		Intent intent = new Intent().putExtra("acttype", "download")
				.putExtra("login_Account", CODE).putExtra("downapkid", "com.corp.oa");
		AppIntro intro = Robolectric.buildActivity(AppIntro.class, intent).setup().get();
		waitFor(() -> texts(intro).contains("移动审批"));
		// Opening the intro this way also saves the account passed in as the current code.
		assertEquals(CODE, DataLoader.getCode());
		List<String> texts = texts(intro);
		assertTrue(texts.contains("移动审批，企业应用商店提供。"));
	}
}
