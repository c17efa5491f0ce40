/*
 * Checks backing up device contacts to the server and restoring them from it, through the contacts
 * tab of the bottom tab screen. openContacts joins with a code, opens the tab and waits until the
 * local and server counts on screen match what the caller expects. run then clicks a button,
 * confirms the dialog and returns the title and message of the summary dialog that follows. Device
 * contacts are written and read through a ContactHandle on the application's content resolver. The
 * server's stored personal contacts give the other side of each check.
 */
package com.NorneTro.CyberMDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.widget.ProgressBar;

import com.NorneTro.CyberMDM.data.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubs.ContactsProvider;

public class ContactsTest extends AppTest {

	private BottomTabActivity tabs;
	private final ContactHandle handle = new ContactHandle(
			org.robolectric.RuntimeEnvironment.getApplication().getContentResolver());

	private ContactsActivity openContacts(String code, int local, int onServer) throws Exception {
		join(code);
		tabs = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		clickText(decor(tabs), "通讯录");
		// The count labels are matched as whole texts, so an expected count of 3 only matches a
		// label that ends in 3.
		waitFor(() -> tabs.getLocalActivityManager().getCurrentActivity() instanceof ContactsActivity
				&& texts(tabs).contains("本机联系人: " + local)
				&& texts(tabs).contains("服务器联系人: " + onServer));
		return (ContactsActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	private void addLocal(String name, String phone) {
		User user = new User();
		user.name = name;
		user.phoneNumber = phone;
		handle.insert(user);
	}

	/** Confirms the backup or restore and returns the summary shown at its end. */
	private String run(ContactsActivity contacts, String button) throws Exception {
		clickText(decor(contacts), button);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The summary dialog replaces the confirm dialog when the work ends, so waiting for a
		// different latest dialog means waiting for the end.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
		// Title and message are joined by a bar so that one assertion checks both.
		return shadowOf(summary).getTitle() + "|" + shadowOf(summary).getMessage();
	}

	@Test
	public void backupSendsNewThenChangedAndDeletedContactsAndRestoreBringsThemBack()
			throws Exception {
		String code = "13800000001";
		addLocal("王小明", "13911110001");
		// A name containing an ampersand checks that it survives the trip to the server and back,
		// as the restore check at the end confirms.
		addLocal("R&D 李小红", "13911110002");
		addLocal("张小华", "13911110003");
		// The server count is read first, so the expected value is whatever the server already
		// holds for this code.
		ContactsActivity contacts = openContacts(code, 3, server.personalContacts(code).size());
		assertEquals("备份成功|备份完成\n新增: 3\n", run(contacts, "备份到服务器"));
		assertEquals(3, server.personalContacts(code).size());

		// Changing one number and deleting contact 3 makes the next backup send one update and one
		// delete and add nothing.
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.DATA1, "13922220001");
		app.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
				ContactsContract.Data.DATA1 + "=?", new String[] { "13911110001" });
		handle.delete("3");
		assertEquals("备份成功|备份完成\n更新: 1\n删除: 1\n", run(contacts, "备份到服务器"));
		// the bar counts one step a local contact, up to its last before the popup closes
		assertEquals(98, find(shadowOf(app).getLatestPopupWindow().getContentView(),
				ProgressBar.class).getProgress());
		// Two contacts remain on the server because the local delete removed one there too.
		assertEquals(2, server.personalContacts(code).size());

		// A stub contacts provider replaces the device store, so the restore starts from zero
		// local contacts.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContactsActivity empty = openContacts(code, 0, 2);
		assertEquals("恢复成功|恢复完成\n新增: 2\n", run(empty, "从服务器恢复"));
		// The order in which restored contacts get ids is not fixed, so the changed number is
		// looked for under whichever of ids 1 and 2 holds a phone.
		assertEquals("13922220001", handle.getPhoneNum("1").isEmpty()
				? handle.getPhoneNum("2") : handle.getPhoneNum("1"));
		assertTrue(List.of(handle.getName("1"), handle.getName("2")).contains("R&D 李小红"));
	}

	@Test
	public void aVisitorIsToldToLogInInsteadOfBackingUp() throws Exception {
		addLocal("王小明", "13911110001");
		// With the visitor code, backup shows a prompt instead of a confirm dialog, and the
		// visitor's list on the server stays empty.
		ContactsActivity contacts = openContacts(VISITOR, 1, 0);
		clickText(decor(contacts), "备份到服务器");
		assertEquals(app.getString(R.string.prompt_backup),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(server.personalContacts(VISITOR).isEmpty());
	}
}
