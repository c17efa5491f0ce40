package com.NorneTro.CyberMDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.NorneTro.CyberMDM.data.SaveTip;
import com.NorneTro.CyberMDM.handler.CacheHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class StartupTest extends AppTest {

	@Test
	public void startupWithTipSavedOpensTheTabsWithTheNewsPage() throws Exception {
		SaveTip tip = new SaveTip();
		tip.isTip = "isTip";
		CacheHandler.saveTip(app, tip);
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class,
				new Intent().putExtra("login_Account", CODE)).setup().get();
		Intent next = shadowOf(startup).getNextStartedActivity();
		assertEquals(BottomTabActivity.class.getName(), next.getComponent().getClassName());

		BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class, next).setup().get();
		waitFor(() -> texts(tabs).contains("企业移动办公新规发布 1"));
		List<String> texts = texts(tabs);
		assertTrue(texts.containsAll(List.of("资讯", "应用", "通讯录", "流量", "更多")));
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof InformationActivity);
	}
}
