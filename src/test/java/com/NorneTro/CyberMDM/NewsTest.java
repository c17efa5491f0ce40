/*
 * Tests the news tab. It covers pull to refresh, paging from the list's last row, retrying after a
 * failed page, opening details from a row or the banner, and dropping a detail answer once its
 * screen has gone. openNews builds the bottom tab screen and waits for the first news title, then
 * takes the tab's current activity as the news screen. rows counts only news rows, and touch sends
 * a synthetic touch event at a fixed x. Where a test needs the loading state to last, a latch
 * holds background tasks back.
 */
package com.NorneTro.CyberMDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.NorneTro.CyberMDM.util.PageGuide;
import com.NorneTro.CyberMDM.util.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

public class NewsTest extends AppTest {

	private BottomTabActivity tabs;

	private InformationActivity openNews() throws Exception {
		tabs = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		waitFor(() -> texts(tabs).contains("企业移动办公新规发布 1"));
		return (InformationActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	private static int rows(ListView list) {
		// Header and footer views are removed from the adapter count; for example, 22 items with
		// one header and one footer give 20 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}

	private static void touch(ListView list, int action, float y) {
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	@Test
	public void pullingAndReleasingTheListRefreshesIt() throws Exception {
		InformationActivity news = openNews();
		PullToRefreshListView list = find(decor(news), PullToRefreshListView.class);
		int before = server.requests("/news/list");
		// The pull starts at y 10 and moves down in steps of 50 to 410, far enough that the header
		// shows its release text.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		for (int y = 60; y <= 410; y += 50) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		assertTrue(texts(list).contains(app.getString(R.string.refresh_release_text)));
		// Releasing must send exactly one request and return the header to its pull-down text. The
		// reloaded page again has 20 rows.
		touch(list, MotionEvent.ACTION_UP, 400);
		waitFor(() -> server.requests("/news/list") == before + 1
				&& texts(list).contains(app.getString(R.string.refresh_down_text)));
		assertEquals(20, rows(list));
	}

	@Test
	public void theLastRowLoadsTheNextPageAndATapOnTheLoadingFootRowOpensNothing() throws Exception {
		InformationActivity news = openNews();
		PullToRefreshListView list = find(decor(news), PullToRefreshListView.class);
		assertEquals(20, rows(list));
		forgetStarted(); // what the tab screen started on its own
		// The latch keeps the page request from finishing, so the loading foot row stays on screen
		// for the tap.
		CountDownLatch hold = new CountDownLatch(1);
		holdBackgroundTasks(hold);
		try {
			list.setSelection(list.getAdapter().getCount() - 2); // the last news row
			String loading = app.getString(R.string.pull_to_refresh_refreshing_label);
			waitFor(() -> findText(list, loading) != null);
			// The foot row is the parent of the loading text, and the tap lands at its vertical
			// middle.
			View foot = (View) findText(list, loading).getParent();
			touch(list, MotionEvent.ACTION_DOWN, foot.getTop() + foot.getHeight() / 2);
			touch(list, MotionEvent.ACTION_UP, foot.getTop() + foot.getHeight() / 2);
			// Idling for one second lets any click the tap posted run before the check that
			// nothing was started.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertNull(nextStarted());
		} finally {
			// The latch is released in finally so that a failing assertion does not leave
			// background tasks blocked.
			hold.countDown();
		}
		// 25 rows are the first 20 plus a short second page of 5.
		waitFor(() -> rows(list) == 25);
		// the page brought one more recommended news: the banner keeps one indicator, for all four
		list.setSelection(0);
		waitFor(() -> true);
		ViewGroup strip = (ViewGroup) find(decor(news), PageGuide.class).getParent();
		// Counting the PageGuide children of the strip shows that the new page did not add a
		// second indicator beside the first.
		int guides = 0;
		for (int i = 0; i < strip.getChildCount(); i++) {
			guides += strip.getChildAt(i) instanceof PageGuide ? 1 : 0;
		}
		assertEquals(1, guides);
		assertEquals(4, find(strip, PageGuide.class).getChildCount());
	}

	@Test
	public void aNextPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
		InformationActivity news = openNews();
		PullToRefreshListView list = find(decor(news), PullToRefreshListView.class);
		// With the server down the page fails and rows stay at 20. Waiting for background tasks
		// makes sure the failure is over before the server comes back.
		serverDown();
		list.setSelection(list.getAdapter().getCount() - 2); // the last news row
		waitFor(() -> true);
		waitForBackgroundTasks();
		server.useAsProxy();
		assertEquals(20, rows(list));

		// Moving away and back gives the list a new scroll to the end, which must ask for the page
		// again and bring 25 rows.
		list.setSelection(0);
		waitFor(() -> true);
		list.setSelection(list.getAdapter().getCount() - 2);
		waitFor(() -> rows(list) == 25);
	}

	@Test
	public void aNewsRowAndTheBannerOpenTheNewsDetail() throws Exception {
		plainHttpDown(); // the built-in server, used before one is saved, is reached over HTTPS
		InformationActivity news = openNews();
		PullToRefreshListView list = find(decor(news), PullToRefreshListView.class);
		// Position 3 opens news n2, the id the started intent carries, and banner item 0 opens n1.
		list.performItemClick(null, 3, 0);
		Intent intent = nextStarted();
		assertEquals("n2", intent.getStringExtra("id"));
		find(decor(news), com.NorneTro.CyberMDM.control.OtherGallery.class)
				.performItemClick(null, 0, 0);
		assertEquals("n1", nextStarted().getStringExtra("id"));

		// The same intent then opens the detail screen, which loads the title and the source line.
		AppReader reader = Robolectric.buildActivity(AppReader.class, intent).setup().get();
		waitFor(() -> texts(reader).contains("第三季度安全通报 2"));
		assertTrue(texts(reader).contains(app.getString(R.string.app_commend_source) + " 信息中心"));
	}

	@Test
	public void leavingTheDetailBeforeItArrivesDropsTheAnswer() throws Exception {
		// holds the background tasks until the page has gone
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask<Void, Void, Void> blocker = holdBackgroundTasks(hold);
		int requests = server.requests("/news/detail");
		// The screen is built while tasks are held, so its detail request cannot go out before the
		// screen is torn down.
		ActivityController<AppReader> controller = Robolectric.buildActivity(AppReader.class,
				new Intent().putExtra("id", "n2")).setup();
		controller.pause().stop().destroy();
		hold.countDown();
		// Waiting for the blocker to finish and then letting the looper run ten times gives any
		// late result a chance to arrive.
		waitFor(() -> blocker.getStatus() == AsyncTask.Status.FINISHED);
		for (int i = 0; i < 10; i++) {
			waitFor(() -> true);
		}
		// No detail request was sent and no title appeared, so the destroyed screen dropped its
		// work.
		assertEquals(requests, server.requests("/news/detail"));
		assertFalse(texts(controller.get()).contains("第三季度安全通报 2"));
	}
}
