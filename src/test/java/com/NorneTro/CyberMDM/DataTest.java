/*
 * Tests the plist XML parser on a document that holds every value type, and the way DataLoader
 * turns server failures into Error results. The parser test reads a nested dictionary and checks
 * types, values and that keys keep their document order. The error tests call DataLoader directly
 * after joining or saving a server and code. They then check the message each failure carries and,
 * for the app list screen, the toast shown in place of content.
 */
package com.NorneTro.CyberMDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Toast;

import com.NorneTro.CyberMDM.data.DataLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

import plist.PListXMLParser;
import plist.domain.Array;
import plist.domain.Date;
import plist.domain.Dict;
import plist.domain.False;
import plist.domain.PList;
import plist.domain.True;

/** The plist parser and the server errors the screens are given. */
public class DataTest extends AppTest {

	@Test
	public void theParserReadsEveryTypeNestedAndKeepsKeyOrder() throws Exception {
		// The keys are out of alphabetical order, zeta before alpha, so a map that sorted or
		// hashed them would fail the order check. The empty string and the array nested in an
		// array cover the edge cases.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" "
				+ "\"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\"><dict>"
				+ "<key>zeta</key><string>第一</string>"
				+ "<key>alpha</key><integer>42</integer>"
				+ "<key>when</key><date>2026-12-01T09:30:00Z</date>"
				+ "<key>list</key><array><true/><false/><dict><key>k</key><string></string></dict>"
				+ "<array><integer>1</integer></array></array>"
				+ "</dict></plist>";
		PList plist = PListXMLParser.parse(
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		Dict root = (Dict) plist.getRootElement();
		// Both sides are copied to ArrayList so that equality compares order.
		assertEquals(new ArrayList<String>(java.util.List.of("zeta", "alpha", "when", "list")),
				new ArrayList<String>(root.getConfigMap().keySet()));
		assertEquals("第一", root.getConfiguration("zeta").getValue());
		assertEquals(Integer.valueOf(42),
				((plist.domain.Integer) root.getConfigurationObject("alpha")).getValue());
		// The date is read through a Calendar in the default zone. Only the minute, 30, is
		// checked, and it does not change under zone offsets of whole hours.
		Calendar when = Calendar.getInstance();
		when.setTime(((Date) root.getConfigurationObject("when")).getValue());
		assertEquals(30, when.get(Calendar.MINUTE));
		Array list = root.getConfigurationArray("list");
		assertEquals(4, list.size());
		assertTrue(((True) list.get(0)).getValue());
		assertFalse(((False) list.get(1)).getValue());
		assertEquals("", ((Dict) list.get(2)).getConfiguration("k").getValue());
		assertEquals(1, ((Array) list.get(3)).size());
	}

	@Test
	public void anUnknownCodeReachesTheScreenAsAnError() throws Exception {
		// For this code the server gives no data, and DataLoader returns that as an Error object
		// instead of throwing.
		join("19999999999");
		Object result = DataLoader.getPListFromUrl(DataLoader.getAppListUrl());
		assertTrue(result instanceof Error);
		assertEquals(app.getString(R.string.message_not_get_data), ((Error) result).getMessage());

		AppRecommendActivity apps = Robolectric.buildActivity(AppRecommendActivity.class).setup()
				.get();
		// The screen reports the failure as a long toast and shows none of its normal content.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.infomation_load_fails), ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertFalse(texts(apps).contains("推荐"));
	}

	@Test
	public void anUnreachableServerIsReportedAsNotConnected() {
		// Nothing listens on port 1 of the loopback address, so the connection fails and the
		// message differs from the no-data case.
		DataLoader.saveConfigs("http://127.0.0.1:1", CODE);
		Object result = DataLoader.getPListFromUrl(DataLoader.getConfigUrl());
		assertEquals(app.getString(R.string.message_not_connect), ((Error) result).getMessage());
	}
}
