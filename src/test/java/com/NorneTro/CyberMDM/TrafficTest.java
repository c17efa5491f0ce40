/*
 * Opens NetrafficActivity after join(CODE) and checks that it shows the current yyyy-MM month with
 * four Wi-Fi and mobile rows. It also posts exactly one plist to /flowdata and keeps the month in
 * the app's files, where FlowDataDetector finds it again on reload.
 */
package com.NorneTro.CyberMDM;

import static org.junit.Assert.assertTrue;

import com.NorneTro.CyberMDM.data.FlowDataDetector;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TrafficTest extends AppTest {

	@Test
	public void theTrafficPageMeasuresStoresShowsAndPostsTheMonth() throws Exception {
		join(CODE);
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		// Posts are counted beforehand, so only the one this activity makes is inspected.
		int posts = server.flowPosts.size();
		NetrafficActivity traffic = Robolectric.buildActivity(NetrafficActivity.class).setup().get();
		waitFor(() -> texts(traffic).contains(month));
		assertTrue(texts(traffic).containsAll(java.util.List.of("Wi-Fi 下载", "Wi-Fi 上传",
				"移动网络下载", "移动网络上传")));
		waitFor(() -> server.flowPosts.size() == posts + 1);
		String post = server.flowPosts.get(posts);
		// The post keys the year as a string and the two-digit month after the dash as a key.
		assertTrue(post.contains("<string>" + month.substring(0, 4) + "</string>"));
		assertTrue(post.contains("<key>" + month.substring(5) + "</key>"));

		// the month is kept in the app's files for the next run
		FlowDataDetector.getInstance().recordArray = null;
		// recordArray was cleared just above, so its first entry here can only come from what the
		// app stored.
		FlowDataDetector.getInstance().setApplicationContext(app);
		assertTrue(FlowDataDetector.getInstance().recordArray.get(0).key.equals(month));
	}
}
