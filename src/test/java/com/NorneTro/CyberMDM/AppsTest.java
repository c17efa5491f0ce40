/*
 * Tests the apps tab against the stub server. Each test opens BottomTabActivity after a join,
 * switches to the apps tab and checks the recommended, carrier and company pages, the category
 * lists and the detail screen. Each test waits on visible texts because loading runs in background
 * tasks.
 */
package com.NorneTro.CyberMDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.NorneTro.CyberMDM.control.OtherGallery;
import com.NorneTro.CyberMDM.util.ContentPageGallery;
import com.NorneTro.CyberMDM.util.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

import stubs.MdmServer;

public class AppsTest extends AppTest {

	private BottomTabActivity tabs;

	private AppRecommendActivity openApps() throws Exception {
		join(CODE);
		tabs = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		clickText(decor(tabs), "应用");
		// 云盘 appears only once the recommended list has arrived.
		waitFor(() -> texts(tabs).contains("云盘"));
		// The apps page runs inside the tab host, so it is taken from the host's activity manager.
		return (AppRecommendActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** Shows the carrier page, then the company page, each with its categories. */
	private AppRecommendActivity openCategoryPages() throws Exception {
		AppRecommendActivity apps = openApps();
		clickText(decor(apps), "运营商");
		waitFor(() -> texts(apps).containsAll(List.of("新闻", "办公")));
		clickText(decor(apps), "企业");
		waitFor(() -> texts(apps).contains("工具"));
		return apps;
	}

	@Test
	public void theRecommendedPageListsTheAppsWithABannerAndOpensTheirDetails() throws Exception {
		AppRecommendActivity apps = openApps();
		List<String> texts = texts(apps);
		assertTrue(texts.containsAll(List.of("推荐", "运营商", "企业", "掌上资讯", "云盘", "企业邮箱")));
		assertEquals(2, find(decor(apps), OtherGallery.class).getAdapter().getCount());

		// The position counts the list's header views, which come before the apps.
		find(decor(apps), PullToRefreshListView.class).performItemClick(null, 3, 0);
		Intent intent = nextStarted();
		assertEquals("com.carrier.cloud", intent.getStringExtra("packagename"));
		assertEquals("carrier", intent.getStringExtra("app_type"));
		// The intent carries the app's package, type and screenshot list to AppIntro.
		assertEquals(2, intent.getStringArrayListExtra("pic").size());

		AppIntro intro = Robolectric.buildActivity(AppIntro.class, intent).setup().get();
		waitFor(() -> texts(intro).contains("云盘"));
		assertTrue(texts(intro).containsAll(List.of("云盘，企业应用商店提供。",
				app.getString(R.string.status_load), app.getString(R.string.app_intro_pics))));
		assertEquals(2, find(decor(intro), OtherGallery.class).getAdapter().getCount());
	}

	@Test
	public void theCarrierAndCompanyPagesListCategoriesThatOpenTheirApps() throws Exception {
		AppRecommendActivity apps = openCategoryPages();

		// The selected page of the paged gallery is the company page, the one opened last.
		ListView company = find(find(decor(apps), ContentPageGallery.class).getSelectedView(),
				ListView.class);
		company.performItemClick(null, 1, 0);
		// The category opens inside the tab host, replacing the apps page.
		waitFor(() -> tabs.getLocalActivityManager().getCurrentActivity() instanceof AppRecommendItemActivity);
		AppRecommendItemActivity category = (AppRecommendItemActivity) tabs.getLocalActivityManager()
				.getCurrentActivity();
		waitFor(() -> texts(category).containsAll(List.of("工具", "安全VPN")));
		find(decor(category), ListView.class).performItemClick(null, 0, 0);
		Intent intent = nextStarted();
		assertEquals("com.corp.vpn", intent.getStringExtra("packagename"));
		assertEquals("company", intent.getStringExtra("app_type"));

		// a second tap on the category reaches the list before the open page covers it
		company.performItemClick(null, 1, 0);
		waitFor(() -> texts(tabs).contains("安全VPN"));
	}

	@Test
	public void aRefreshShowsTheCategoriesTheServerHasNow() throws Exception {
		AppRecommendActivity apps = openCategoryPages();

		// the server drops the carrier news and company tools categories
		Path data = Files.createTempDirectory("mdm");
		try (Stream<Path> files = Files.walk(Paths.get("stubs/data"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, data.resolve(Paths.get("stubs/data").relativize(file).toString()),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path plist = data.resolve("apps.plist");
		// (?s) lets .*? span lines, and because it is lazy it stops at the first closing array, so
		// only that key's block is removed.
		Files.writeString(plist, Files.readString(plist)
				.replaceAll("(?s)<key>(news|tools)</key><array>\n.*?\n</array>\n", ""));
		// The new server takes over as the proxy; setUpApp points the next test back at the shared
		// one.
		new MdmServer(data.toFile()).useAsProxy();

		apps.refreshListView(0);
		// The check needs 办公 still shown, so a page emptied without reloading would not pass.
		waitFor(() -> texts(apps).contains("办公") && !texts(apps).contains("工具"));
		clickText(decor(apps), "运营商");
		waitFor(() -> texts(apps).contains("办公"));
		assertFalse(texts(apps).contains("新闻"));
	}
}
