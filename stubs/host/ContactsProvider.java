/*
 * Stands in for Android's contacts provider (authority com.android.contacts, the tables of
 * android.provider.ContactsContract) under Robolectric, which has none. Only the tables, columns
 * and calls the app uses: raw contacts, their data rows, groups and the contacts (one per raw
 * contact), in an in-memory SQLite database (or in sDatabaseFile). Register it with
 * Robolectric.setupContentProvider(host.ContactsProvider.class, "com.android.contacts").
 */
package host;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ContactsProvider extends ContentProvider
{
	// content://com.android.contacts/<path>: the table written and the view read for each path.
	// A contact is its raw contact, under the same id, while that is not deleted.
	private static final String[] PATHS = { "raw_contacts", "data", "groups", "contacts" };
	private static final String[] TABLES = { "raw_contacts", "data", "groups", "raw_contacts" };
	private static final String[] VIEWS = { "view_raw_contacts", "view_data", "groups", "view_contacts" };

	/** The phone's own storage for this provider's rows; null keeps them in memory. */
	public static String sDatabaseFile = null;

	private SQLiteDatabase m_db = null;

	@Override
	public boolean onCreate()
	{
		String sDataColumns = "";

		for (int i = 1; i <= 15; i++)
			sDataColumns += ", data" + i + (i < 15 ? " TEXT" : " BLOB");

		m_db = sDatabaseFile == null ? SQLiteDatabase.create(null) : SQLiteDatabase.openOrCreateDatabase(sDatabaseFile, null);
		m_db.execSQL("CREATE TABLE IF NOT EXISTS raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, "
				+ "sourceid TEXT, version INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0, "
				+ "aggregation_mode INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT)");
		m_db.execSQL("CREATE TABLE IF NOT EXISTS data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, "
				+ "mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0, "
				+ "data_version INTEGER NOT NULL DEFAULT 0" + sDataColumns + ")");
		m_db.execSQL("CREATE TABLE IF NOT EXISTS groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT, "
				+ "account_type TEXT, sourceid TEXT, system_id TEXT, deleted INTEGER NOT NULL DEFAULT 0, "
				+ "group_visible INTEGER NOT NULL DEFAULT 0)");
		// any change to a raw contact or to its data rows raises the raw contact's version
		m_db.execSQL("CREATE TRIGGER IF NOT EXISTS raw_contacts_updated AFTER UPDATE ON raw_contacts WHEN new.version=old.version BEGIN "
				+ "UPDATE raw_contacts SET version=old.version+1 WHERE _id=old._id; END");
		m_db.execSQL("CREATE TRIGGER IF NOT EXISTS data_inserted AFTER INSERT ON data BEGIN "
				+ "UPDATE raw_contacts SET version=version+1 WHERE _id=new.raw_contact_id; END");
		m_db.execSQL("CREATE TRIGGER IF NOT EXISTS data_updated AFTER UPDATE ON data BEGIN "
				+ "UPDATE data SET data_version=old.data_version+1 WHERE _id=old._id; "
				+ "UPDATE raw_contacts SET version=version+1 WHERE _id IN (old.raw_contact_id, new.raw_contact_id); END");
		m_db.execSQL("CREATE TRIGGER IF NOT EXISTS data_deleted AFTER DELETE ON data BEGIN "
				+ "UPDATE raw_contacts SET version=version+1 WHERE _id=old.raw_contact_id; END");
		// a raw contact is its own contact, named by its structured name
		m_db.execSQL("CREATE VIEW IF NOT EXISTS view_raw_contacts AS SELECT raw_contacts.*, _id AS contact_id, "
				+ "(SELECT data1 FROM data WHERE raw_contact_id=raw_contacts._id AND mimetype='" + StructuredName.CONTENT_ITEM_TYPE
				+ "' ORDER BY _id) AS display_name FROM raw_contacts");
		m_db.execSQL("CREATE VIEW IF NOT EXISTS view_data AS SELECT data.*, contact_id, account_name, account_type, display_name "
				+ "FROM data JOIN view_raw_contacts r ON data.raw_contact_id=r._id");
		m_db.execSQL("CREATE VIEW IF NOT EXISTS view_contacts AS SELECT _id, display_name, custom_ringtone FROM view_raw_contacts WHERE deleted=0");
		return true;
	}

	private static int getPath(Uri uri)
	{
		int iPath = uri.getPathSegments().isEmpty() ? -1 : Arrays.asList(PATHS).indexOf(uri.getPathSegments().get(0));

		if (iPath < 0)
			throw new IllegalArgumentException("Unknown URL " + uri);
		return iPath;
	}

	/**
	 * The mime type a data kind's own URI stands for (content://com.android.contacts/data/phones), or null.
	 */
	private static String getKind(Uri uri)
	{
		String sPath = uri.getPathSegments().size() < 2 ? "" : uri.getPathSegments().get(1);

		if (sPath.equals("phones"))
			return Phone.CONTENT_ITEM_TYPE;
		if (sPath.equals("emails"))
			return Email.CONTENT_ITEM_TYPE;
		if (sPath.equals("postals"))
			return StructuredPostal.CONTENT_ITEM_TYPE;
		return null;
	}

	/**
	 * The selection, narrowed to the row whose id ends the path (content://com.android.contacts/data/5)
	 * or to the data kind of the path.
	 */
	private static String getWhere(Uri uri, String sSelection)
	{
		if (uri.getPathSegments().size() < 2)
			return sSelection;
		return (getKind(uri) != null ? "mimetype=?" : "_id=?") + (TextUtils.isEmpty(sSelection) ? "" : " AND (" + sSelection + ")");
	}

	private static String[] getWhereArgs(Uri uri, String[] sSelectionArgs)
	{
		if (uri.getPathSegments().size() < 2)
			return sSelectionArgs;

		ArrayList<String> arrayArgs = new ArrayList<String>();
		arrayArgs.add(getKind(uri) != null ? getKind(uri) : Long.toString(ContentUris.parseId(uri)));
		if (sSelectionArgs != null)
			Collections.addAll(arrayArgs, sSelectionArgs);
		return arrayArgs.toArray(new String[arrayArgs.size()]);
	}

	/**
	 * The ids of the rows that uri and the selection pick out of uri's view, as a sub-select, so a
	 * write may select by the columns only the view has (contact_id, display_name).
	 */
	private static String getIds(Uri uri, String sSelection)
	{
		String sWhere = getWhere(uri, sSelection);

		return "SELECT _id FROM " + VIEWS[getPath(uri)] + (TextUtils.isEmpty(sWhere) ? "" : " WHERE " + sWhere);
	}

	@Override
	public Cursor query(Uri uri, String[] sProjection, String sSelection, String[] sSelectionArgs, String sSortOrder)
	{
		return m_db.query(VIEWS[getPath(uri)], sProjection, getWhere(uri, sSelection), getWhereArgs(uri, sSelectionArgs), null, null, sSortOrder);
	}

	/**
	 * Inserts into raw_contacts, data and groups; contacts come with their raw contacts.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		int iPath = getPath(uri);

		if (uri.getPathSegments().size() > 1 || PATHS[iPath].equals("contacts"))
			throw new IllegalArgumentException("Cannot insert into URL " + uri);
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), m_db.insertOrThrow(TABLES[iPath], "_id", values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String sSelection, String[] sSelectionArgs)
	{
		return m_db.update(TABLES[getPath(uri)], values, "_id IN (" + getIds(uri, sSelection) + ")", getWhereArgs(uri, sSelectionArgs));
	}

	/**
	 * As in ContactsContract, a delete by row id takes no selection, and raw contacts and groups
	 * are only marked deleted unless the caller is a sync adapter
	 * (content://com.android.contacts/raw_contacts?caller_is_syncadapter=true); then a raw contact
	 * goes with its data rows. A group takes its memberships along either way.
	 */
	@Override
	public int delete(Uri uri, String sSelection, String[] sSelectionArgs)
	{
		String sTable = TABLES[getPath(uri)];
		boolean bSyncAdapter = uri.getBooleanQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, false);

		if (PATHS[getPath(uri)].equals("contacts"))
			throw new IllegalArgumentException("Cannot delete from URL " + uri);
		if (uri.getPathSegments().size() > 1 && getKind(uri) == null)
		{
			sSelection = null;
			sSelectionArgs = null;
		}

		String sIds = getIds(uri, sSelection);
		String[] sWhereArgs = getWhereArgs(uri, sSelectionArgs);

		if (sTable.equals("groups"))
		{
			ArrayList<String> arrayArgs = new ArrayList<String>();
			arrayArgs.add(GroupMembership.CONTENT_ITEM_TYPE);
			if (sWhereArgs != null)
				Collections.addAll(arrayArgs, sWhereArgs);
			m_db.delete("data", "mimetype=? AND data1 IN (" + sIds + ")", arrayArgs.toArray(new String[arrayArgs.size()]));
		}
		if (sTable.equals("data"))
			return m_db.delete(sTable, "_id IN (" + sIds + ")", sWhereArgs);
		if (!bSyncAdapter)
		{
			ContentValues values = new ContentValues();
			values.put("deleted", 1);
			return m_db.update(sTable, values, "_id IN (" + sIds + ")", sWhereArgs);
		}
		int iCount = m_db.delete(sTable, "_id IN (" + sIds + ")", sWhereArgs);
		if (sTable.equals("raw_contacts"))
			m_db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
		return iCount;
	}

	/**
	 * A batch is applied as one transaction, all of it or nothing, as on a phone.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
	{
		m_db.beginTransaction();
		try
		{
			ContentProviderResult[] results = super.applyBatch(operations);
			m_db.setTransactionSuccessful();
			return results;
		}
		finally
		{
			m_db.endTransaction();
		}
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}
}
