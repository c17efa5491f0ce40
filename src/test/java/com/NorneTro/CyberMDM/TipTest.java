/*
 * Exercises the guide's last page. The fifth of five Gallery pages is selected and clicked. On a
 * plain start this saves the tip and opens the tabs; with isSetting it saves nothing and starts
 * nothing. Tip finishes in both cases.
 */
package com.NorneTro.CyberMDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Gallery;

import com.NorneTro.CyberMDM.handler.CacheHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TipTest extends AppTest {

	private Tip openLastPage(Intent intent) throws Exception {
		Tip tip = Robolectric.buildActivity(Tip.class, intent).setup().get();
		Gallery gallery = find(decor(tip), Gallery.class);
		// Five pages, so index 4 is the last one.
		assertEquals(5, gallery.getAdapter().getCount());
		gallery.setSelection(4);
		// Selection is applied later, so the click waits until the selected view exists at
		// position 4.
		waitFor(() -> gallery.getSelectedView() != null && gallery.getSelectedItemPosition() == 4);
		gallery.getSelectedView().performClick();
		return tip;
	}

	@Test
	public void tappingTheLastPageSavesTheTipAndOpensTheTabs() throws Exception {
		Tip tip = openLastPage(new Intent());
		assertNotNull(CacheHandler.getTip(app));
		assertEquals(BottomTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(tip.isFinishing());
	}

	@Test
	public void fromTheSettingsTheGuideSavesNothing() throws Exception {
		Tip tip = openLastPage(new Intent().putExtra("isSetting", true));
		assertNull(CacheHandler.getTip(app));
		assertNull(nextStarted());
		assertTrue(tip.isFinishing());
	}
}
