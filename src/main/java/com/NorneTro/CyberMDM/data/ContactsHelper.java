/*
 * Syncs the phone's personal contacts with a plist kept on the server and reads pages of the
 * company directory. getServerContacts turns the server array into a map keyed by contactId, and
 * getLocalContacts builds items from the provider's raw contacts and their data rows. Backup
 * matches the two by contactId and contactVersion, then posts one plist of new, changed and
 * deleted items. Restore inserts or rewrites local data rows from server items. Both report
 * progress to a Handler as 0 to 98 and then PROGRESS_END, and both return counts per operation.
 * setApplicationContext must be called before any method that touches local contacts.
 */
package com.NorneTro.CyberMDM.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import plist.domain.Array;
import plist.domain.Dict;
import plist.domain.PList;
import plist.domain.PListObject;

/**
 * 个人通讯录与服务器同步（备份、恢复、数量统计），以及企业通讯录的读取
 */
public class ContactsHelper {
	/**
	 * Each changed item's XML is appended between this head and PLIST_TAIL, giving one plist whose
	 * root is an array.
	 */
	private static final String PLIST_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
			+ "<plist version=\"1.0\">\n<array>\n";
	private static final String PLIST_TAIL = "</array>\n</plist>\n";
	/** 进度消息到此结束，ContactsActivity 收到后关闭进度框 */
	public static final int PROGRESS_END = 99;

	/**
	 * One instance per process, created on first getInstance.
	 */
	private static ContactsHelper helper = null;
	private Context mAppContext;
	/**
	 * Filled by checkLocalAndServerContactsInfo and left as they were if that call returns an
	 * Error.
	 */
	public int localContactsCount = 0;
	public int serverContactsCount = 0;

	public static ContactsHelper getInstance() {
		if (helper == null) {
			helper = new ContactsHelper();
		}
		return helper;
	}

	public void setApplicationContext(Context context) {
		mAppContext = context;
	}

	/** 服务器上保存的个人联系人，按 contactId 索引；出错时返回 Error */
	private Object getServerContacts() {
		Object obj = DataLoader.getPListFromUrl(DataLoader.getPersonalContactsUrl());
		// Anything that is not a PList, such as an Error, is passed back unchanged so callers can
		// test for Error.
		if (!(obj instanceof PList)) {
			return obj;
		}
		HashMap<String, ContactItem> items = new HashMap<String, ContactItem>();
		Array array = (Array) ((PList) obj).getRootElement();
		for (int i = 0; i < array.size(); i++) {
			ContactItem item = fromDict((Dict) array.get(i));
			// If two server entries share a contactId, the later one replaces the earlier one.
			items.put(item.contactId, item);
		}
		return items;
	}

	/**
	 * 统计本机与服务器的联系人数量
	 */
	public Object checkLocalAndServerContactsInfo() {
		Object server = getServerContacts();
		if (server instanceof Error) {
			return server;
		}
		Cursor raw = queryLocalRawContacts();
		// The local count is the number of raw contacts not marked deleted, not the number of
		// aggregated contacts.
		localContactsCount = raw.getCount();
		raw.close();
		serverContactsCount = ((Map<?, ?>) server).size();
		HashMap<String, Integer> result = new HashMap<String, Integer>();
		result.put("local", localContactsCount);
		result.put("server", serverContactsCount);
		return result;
	}

	/**
	 * 备份：与服务器按 contactId 和 contactVersion 比较，上传新增、修改和已删除的联系人
	 */
	@SuppressWarnings("unchecked")
	public Object checkChangedsAndPost(Handler progressHandler) {
		Object server = getServerContacts();
		if (server instanceof Error) {
			return server;
		}
		HashMap<String, ContactItem> serverItems = (HashMap<String, ContactItem>) server;
		ArrayList<ContactItem> localItems = getLocalContacts();
		ArrayList<ContactItem> changed = new ArrayList<ContactItem>();
		int total = localItems.size();
		int done = 0;
		for (ContactItem item : localItems) {
			// Matched entries are removed, so after the loop serverItems holds only contacts
			// absent locally, and these are sent as deletions.
			ContactItem serverItem = serverItems.remove(item.contactId);
			if (serverItem == null) {
				item.operation = Configs.ContactsNewOperation;
				changed.add(item);
			} else if (!item.contactVersion.equals(serverItem.contactVersion)) {
				item.operation = Configs.ContactsUpdateOperation;
				changed.add(item);
			}
			// For 4 local items the messages are 24, 49, 73 and 98, because integer math gives
			// 1*98/4 = 24 and so on. With no local items the loop never runs, so total is never a
			// divisor.
			progressHandler.sendEmptyMessage(++done * (PROGRESS_END - 1) / total);
		}
		for (ContactItem serverItem : serverItems.values()) {
			serverItem.operation = Configs.ContactsDeleteOperation;
			changed.add(serverItem);
		}
		// Nothing is posted when nothing changed, but PROGRESS_END is still sent so the progress
		// dialog closes.
		if (!changed.isEmpty()) {
			StringBuilder content = new StringBuilder(PLIST_HEAD);
			for (ContactItem item : changed) {
				content.append(item.toXmlString());
			}
			content.append(PLIST_TAIL);
			// Only an Error reply stops the backup; the content of a successful reply is not used.
			Object result = DataLoader.postContentToServer(DataLoader.getPersonalContactsUrl(),
					content.toString());
			if (result instanceof Error) {
				return result;
			}
		}
		progressHandler.sendEmptyMessage(PROGRESS_END);
		// Result maps each operation to its number of items, for example new to 2 and update to 1;
		// operations with no items have no key.
		return countOperations(changed);
	}

	/**
	 * 恢复：插入本机没有的服务器联系人，改写内容不同的联系人
	 */
	@SuppressWarnings("unchecked")
	public Object restoreFromServer(Handler progressHandler) {
		Object server = getServerContacts();
		if (server instanceof Error) {
			return server;
		}
		HashMap<String, ContactItem> localItems = new HashMap<String, ContactItem>();
		for (ContactItem item : getLocalContacts()) {
			localItems.put(item.contactId, item);
		}
		ContentResolver resolver = mAppContext.getContentResolver();
		ArrayList<ContactItem> changed = new ArrayList<ContactItem>();
		int total = ((Map<?, ?>) server).size();
		int done = 0;
		for (ContactItem serverItem : ((HashMap<String, ContactItem>) server).values()) {
			ContactItem localItem = localItems.get(serverItem.contactId);
			if (localItem == null) {
				serverItem.operation = Configs.ContactsNewOperation;
				ContentValues values = new ContentValues();
				// An empty raw contact is inserted to get a new row id for the data rows, so the
				// restored contact gets a local id different from the server's contactId.
				long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
				writeData(resolver, rawId, serverItem);
				changed.add(serverItem);
			} else if (!sameContent(localItem, serverItem)) {
				serverItem.operation = Configs.ContactsUpdateOperation;
				// All data rows of the local contact are deleted before the server's fields are
				// written, so a field the server lacks ends up removed locally.
				resolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=?",
						new String[] { localItem.contactId });
				writeData(resolver, Long.parseLong(localItem.contactId), serverItem);
				changed.add(serverItem);
			}
			// Progress is scaled by the server count here; with no server items the loop does not
			// run.
			progressHandler.sendEmptyMessage(++done * (PROGRESS_END - 1) / total);
		}
		progressHandler.sendEmptyMessage(PROGRESS_END);
		return countOperations(changed);
	}

	private static HashMap<String, Integer> countOperations(ArrayList<ContactItem> items) {
		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		for (ContactItem item : items) {
			Integer count = counts.get(item.operation);
			counts.put(item.operation, count == null ? 1 : count + 1);
		}
		return counts;
	}

	/**
	 * Compares the serialized XML after temporarily giving the server item the local version and
	 * operation, so only contact fields decide sameness; the server item's own values are put back
	 * before returning.
	 */
	private static boolean sameContent(ContactItem local, ContactItem server) {
		String version = server.contactVersion;
		String operation = server.operation;
		server.contactVersion = local.contactVersion;
		server.operation = local.operation;
		boolean same = local.toXmlString().equals(server.toXmlString());
		server.contactVersion = version;
		server.operation = operation;
		return same;
	}

	/* ---------------------------- 本机联系人 ---------------------------- */

	/** The phone's raw contacts not deleted: id and version. */
	private Cursor queryLocalRawContacts() {
		// Column 0 is the raw contact _ID and column 1 is VERSION; the DELETED=0 filter skips rows
		// awaiting deletion.
		return mAppContext.getContentResolver().query(RawContacts.CONTENT_URI, new String[] {
				RawContacts._ID, RawContacts.VERSION }, RawContacts.DELETED + "=0", null, null);
	}

	private ArrayList<ContactItem> getLocalContacts() {
		ContentResolver resolver = mAppContext.getContentResolver();
		ArrayList<ContactItem> items = new ArrayList<ContactItem>();
		Cursor raw = queryLocalRawContacts();
		while (raw.moveToNext()) {
			ContactItem item = new ContactItem();
			// contactId holds the raw contact _ID as text; restore parses it back with
			// Long.parseLong.
			item.contactId = raw.getString(0);
			item.contactVersion = raw.getString(1);
			readData(resolver, item);
			items.add(item);
		}
		raw.close();
		return items;
	}

	/**
	 * Missing columns become empty strings, so the fields readData sets are never null.
	 */
	private static String notNull(String value) {
		return value == null ? "" : value;
	}

	private static void readData(ContentResolver resolver, ContactItem item) {
		Cursor data = resolver.query(Data.CONTENT_URI, new String[] { Data.MIMETYPE, Data.DATA1,
				Data.DATA2 }, Data.RAW_CONTACT_ID + "=?", new String[] { item.contactId }, null);
		while (data.moveToNext()) {
			String mimetype = data.getString(0);
			String data1 = notNull(data.getString(1));
			String data2 = notNull(data.getString(2));
			if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
				// Single-value fields keep the last matching row when a contact has several of
				// that type.
				item.firstName = data2;
			} else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
				item.organization = data1;
			} else if (Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
				item.note = data1;
			} else if (Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) {
				item.nickName = data1;
			} else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
				// Phone, email, IM and address rows pass DATA2 first and DATA1 second; insertMap
				// writes each map key back as DATA2 and each value as DATA1.
				item.addPhone(data2, data1);
			} else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
				item.addEmail(data2, data1);
			} else if (Im.CONTENT_ITEM_TYPE.equals(mimetype)) {
				item.addIM(data2, data1);
			} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
				item.addAddress(data2, data1);
			}
		}
		data.close();
	}

	/**
	 * One data row per single field and one per map entry are inserted under rawId.
	 */
	private static void writeData(ContentResolver resolver, long rawId, ContactItem item) {
		insertData(resolver, rawId, StructuredName.CONTENT_ITEM_TYPE, null, item.firstName);
		insertData(resolver, rawId, Organization.CONTENT_ITEM_TYPE, item.organization, null);
		insertData(resolver, rawId, Note.CONTENT_ITEM_TYPE, item.note, null);
		insertData(resolver, rawId, Nickname.CONTENT_ITEM_TYPE, item.nickName, null);
		insertMap(resolver, rawId, Phone.CONTENT_ITEM_TYPE, item.phones);
		insertMap(resolver, rawId, Email.CONTENT_ITEM_TYPE, item.emails);
		insertMap(resolver, rawId, Im.CONTENT_ITEM_TYPE, item.IMs);
		insertMap(resolver, rawId, StructuredPostal.CONTENT_ITEM_TYPE, item.addresses);
	}

	private static void insertMap(ContentResolver resolver, long rawId, String mimetype,
			HashMap<String, String> map) {
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				insertData(resolver, rawId, mimetype, entry.getValue(), entry.getKey());
			}
		}
	}

	private static void insertData(ContentResolver resolver, long rawId, String mimetype,
			String data1, String data2) {
		// Rows whose two values are both null or empty are skipped, so empty fields create no data
		// row.
		if ((data1 == null || data1.length() == 0) && (data2 == null || data2.length() == 0)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, mimetype);
		values.put(Data.DATA1, data1);
		values.put(Data.DATA2, data2);
		resolver.insert(Data.CONTENT_URI, values);
	}

	/* ---------------------------- 服务器数据 ---------------------------- */

	private static String value(Dict dict, String key) {
		// An integer value becomes its decimal string and a missing key becomes ""; any other
		// value must be a plist String.
		PListObject obj = dict.getConfigurationObject(key);
		if (obj instanceof plist.domain.Integer) {
			return String.valueOf(((plist.domain.Integer) obj).getValue());
		}
		return obj == null ? "" : ((plist.domain.String) obj).getValue();
	}

	/**
	 * All dicts in the array are merged into one map, so a key repeated across dicts keeps the
	 * last value. A missing array gives null, which insertMap skips.
	 */
	private static HashMap<String, String> map(Dict dict, String key) {
		Array array = dict.getConfigurationArray(key);
		if (array == null) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < array.size(); i++) {
			for (Map.Entry<String, PListObject> entry : ((Dict) array.get(i)).getConfigMap()
					.entrySet()) {
				map.put(entry.getKey(), ((plist.domain.String) entry.getValue()).getValue());
			}
		}
		return map;
	}

	/** 由 ContactItem.toXmlString 的格式读回联系人 */
	private static ContactItem fromDict(Dict dict) {
		ContactItem item = new ContactItem();
		item.contactId = value(dict, "200");
		item.operation = value(dict, "100");
		item.contactVersion = value(dict, "contactVersion");
		item.firstName = value(dict, "0");
		item.organization = value(dict, "10");
		item.note = value(dict, "14");
		item.nickName = value(dict, "19");
		item.phones = map(dict, "3");
		item.IMs = map(dict, "13");
		item.addresses = map(dict, "5");
		item.emails = map(dict, "4");
		return item;
	}

	/**
	 * 读取一页企业通讯录：每组为含 name（组名）和 userList（User 列表）的 HashMap；出错时返回 Error
	 */
	public Object getCompanyContacts(String url) {
		// The root must be an array of group dicts, each with a name string and a users array of
		// dicts holding name, phone and email.
		Object obj = DataLoader.getPListFromUrl(url);
		if (!(obj instanceof PList)) {
			return obj;
		}
		ArrayList<HashMap<String, Object>> groups = new ArrayList<HashMap<String, Object>>();
		Array array = (Array) ((PList) obj).getRootElement();
		for (int i = 0; i < array.size(); i++) {
			Dict groupDict = (Dict) array.get(i);
			ArrayList<User> userList = new ArrayList<User>();
			Array users = groupDict.getConfigurationArray("users");
			for (int j = 0; j < users.size(); j++) {
				Dict userDict = (Dict) users.get(j);
				User user = new User();
				user.name = value(userDict, "name");
				user.phoneNumber = value(userDict, "phone");
				user.email = value(userDict, "email");
				userList.add(user);
			}
			HashMap<String, Object> group = new HashMap<String, Object>();
			group.put("name", groupDict.getConfiguration("name").getValue());
			group.put("userList", userList);
			groups.add(group);
		}
		return groups;
	}
}
