package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the phone's contacts store: raw contacts (with VERSION, which rises on every change
 * of the contact or its data, and DELETED) and their data rows, in SQLite, at the ContactsContract
 * URIs the app uses. Each raw contact is its own contact, so CONTACT_ID equals its id. Set up with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " contact_id INTEGER, version INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, data1 TEXT,"
				+ " data2 TEXT)");
		return true;
	}

	private static boolean isRaw(Uri uri) {
		return uri.getPath().startsWith(ContactsContract.RawContacts.CONTENT_URI.getPath());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(isRaw(uri) ? "raw_contacts" : "data", projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (isRaw(uri)) {
			long id = db.insert("raw_contacts", "contact_id", row);
			db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] { id });
			return ContentUris.withAppendedId(uri, id);
		}
		row.put("contact_id", row.getAsLong("raw_contact_id"));
		long id = db.insert("data", null, row);
		touch("_id = ?", new String[] { row.getAsString("raw_contact_id") });
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (isRaw(uri)) {
			return db.update("raw_contacts", values, selection, selectionArgs);
		}
		touch("_id IN (SELECT raw_contact_id FROM data WHERE " + selection + ")", selectionArgs);
		return db.update("data", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (isRaw(uri)) {
			db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + selection
					+ ")", selectionArgs);
			return db.delete("raw_contacts", selection, selectionArgs);
		}
		touch("_id IN (SELECT raw_contact_id FROM data WHERE " + selection + ")", selectionArgs);
		return db.delete("data", selection, selectionArgs);
	}

	/** Raises the version of the raw contacts that the selection names. */
	private void touch(String selection, String[] selectionArgs) {
		db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE " + selection,
				selectionArgs == null ? new Object[0] : selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
