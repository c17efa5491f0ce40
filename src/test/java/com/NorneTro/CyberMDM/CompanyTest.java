/*
 * Drives the company directory, its search screen and one contact's detail screen through
 * Robolectric, and checks paging, retries and the intents each tap starts. The directory tests
 * share openDirectory, which goes through the bottom tabs into the contacts tab and then the
 * company directory, and waits until the first page has built two groups. Paging is driven by
 * moving the list selection to its last row. The server's request count for the company contacts
 * path shows whether another page was asked for. The detail test needs no server, since it builds
 * its activity straight from a User extra.
 */
package com.NorneTro.CyberMDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import com.NorneTro.CyberMDM.data.User;
import com.NorneTro.CyberMDM.util.PullToRefreshExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompanyTest extends AppTest {

	/** Opens the company directory on its first page of two groups. */
	private PullToRefreshExpandableListView openDirectory() throws Exception {
		join(CODE);
		BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		clickText(decor(tabs), "通讯录");
		// The second click targets the activity hosted inside the tab, so it must wait until the
		// tab's local activity manager holds a ContactsActivity; clicking earlier would search the
		// wrong view tree.
		waitFor(() -> tabs.getLocalActivityManager().getCurrentActivity() instanceof ContactsActivity);
		clickText(decor(tabs.getLocalActivityManager().getCurrentActivity()), "企业通讯录");
		PullToRefreshExpandableListView list = find(decor(tabs),
				PullToRefreshExpandableListView.class);
		// Two groups that split 18 and 2 children make up the 20 users of the first page;
		// returning earlier would hand the tests an adapter that is still empty.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		return list;
	}

	@Test
	public void theDirectoryLoadsTwentyUsersAPageAndJoinsAGroupSplitAcrossPages() throws Exception {
		PullToRefreshExpandableListView list = openDirectory();
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		assertEquals(18, groups.getChildrenCount(0));
		assertEquals(2, groups.getChildrenCount(1));

		// the list stays at its end, so each page that arrives asks for the next, until a short one
		list.setSelection(list.getCount() - 1);
		waitFor(() -> groups.getGroupCount() == 4 && groups.getChildrenCount(3) == 5);
		// Group 1 held 2 users on the first page and gained 10 from the second, so a group split
		// across pages is merged into its existing row instead of being started again. The second
		// page's other 10 users form group 2 and the short third page of 5 forms group 3, for 18 +
		// 12 + 10 + 5 = 45 users.
		assertEquals(12, groups.getChildrenCount(1));
		assertEquals(10, groups.getChildrenCount(2));

		// After the short page, another scroll to the end must send no request, so the count taken
		// here has to stay the same.
		int requests = server.requests("/contacts/company");
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		assertEquals(requests, server.requests("/contacts/company"));

		// The packed position of group 0, child 0 is turned into a flat list position, which
		// counts the group rows above it.
		list.performItemClick(null, list.getFlatListPosition(
				PullToRefreshExpandableListView.getPackedPositionForChild(0, 0)), 0);
		// The tapped row's User travels as a serializable extra on the started intent.
		User user = (User) nextStarted().getSerializableExtra("user");
		assertEquals("赵伟", user.name);
	}

	@Test
	public void aNextPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
		PullToRefreshExpandableListView list = openDirectory();
		ExpandableListAdapter groups = list.getExpandableListAdapter();

		// With the server unreachable, the scroll to the end fails and a toast reports it; the
		// group count staying at 2 shows that nothing partial was added.
		serverDown();
		list.setSelection(list.getCount() - 1);
		waitFor(() -> app.getString(R.string.getting_contact_company_fails)
				.equals(ShadowToast.getTextOfLatestToast()));
		// The server is back before the retry, so only the next scroll decides whether the page is
		// asked for again.
		server.useAsProxy();
		assertEquals(2, groups.getGroupCount());

		// Moving to the top and letting queued work run makes the following move to the end a
		// fresh scroll rather than a repeat of the failed one.
		list.setSelection(0);
		waitFor(() -> true);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> groups.getGroupCount() == 4);
	}

	@Test
	public void searchListsTheMatchingNamesInPinyinOrder() throws Exception {
		join(CODE);
		// The name extra gives the search its text, and four matching users are expected.
		ContactCompanySeachActivity search = Robolectric.buildActivity(
				ContactCompanySeachActivity.class, new Intent().putExtra("name", "小")).setup().get();
		ListView results = find(decor(search), ListView.class);
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 4);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			names.add(((Map<?, ?>) results.getAdapter().getItem(i)).get("name").toString());
		}
		// The expected order follows the pinyin of the family names, not the order of the
		// characters' code points.
		assertEquals(List.of("陈小东", "李小红", "王小明", "张小华"), names);
		results.performItemClick(null, 2, 0);
		assertEquals("13900000005",
				((User) nextStarted().getSerializableExtra("user")).phoneNumber);

		// a new search has run in the background but not yet answered: a tap opens the row shown
		List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are collected in held instead of being run, so the test decides when
		// the new search's background work happens.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		try {
			((EditText) search.findViewById(R.id.search_et)).setText("王");
			search.findViewById(R.id.search_btn).performClick();
			// This runs only the background half. Its result is still waiting for the main thread,
			// so the adapter keeps the old four rows and row 2 still opens the same user.
			held.get(0).run();
			results.performItemClick(null, 2, 0);
			assertEquals("13900000005",
					((User) nextStarted().getSerializableExtra("user")).phoneNumber);
		} finally {
			// The executor is reset in finally so that the override cannot carry into later tests,
			// even when an assertion fails.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// Once the posted result reaches the main thread, the two matches for the new name replace
		// the four.
		waitFor(() -> results.getAdapter().getCount() == 2);
	}

	@Test
	public void theDetailSharesAddsCallsAndTexts() throws Exception {
		// The user is built here and passed as an extra, so this screen runs without the server.
		User user = new User();
		user.name = "王小明";
		user.phoneNumber = "13900000005";
		user.email = "user5@corp.example";
		ContactCompanyItemActivity detail = Robolectric.buildActivity(
				ContactCompanyItemActivity.class, new Intent().putExtra("user", user)).setup().get();

		clickText(decor(detail), app.getString(R.string.company_contact_sharecontact));
		Intent share = nextStarted();
		// Sharing sends an SMS whose body carries the phone number.
		assertEquals(Intent.ACTION_SENDTO, share.getAction());
		assertTrue(share.getStringExtra("sms_body").contains("13900000005"));
		clickText(decor(detail), app.getString(R.string.company_contact_dial));
		assertEquals("tel:13900000005", nextStarted().getDataString());
		clickText(decor(detail), app.getString(R.string.company_contact_sendsms));
		assertEquals("smsto:13900000005", nextStarted().getDataString());

		// Adding writes the contact through the content resolver. It is read back under id 1, the
		// first id in this store, and the screen finishes afterwards.
		clickText(decor(detail), app.getString(R.string.company_contact_addtoperson));
		assertEquals(app.getString(R.string.add_contact_success), ShadowToast.getTextOfLatestToast());
		ContactHandle handle = new ContactHandle(app.getContentResolver());
		assertEquals("13900000005", handle.getPhoneNum("1"));
		assertEquals("王小明", handle.getName("1"));
		assertTrue(detail.isFinishing());
	}
}
