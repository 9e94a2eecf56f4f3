package com.solbenix.androidpcsync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.zip.CRC32;

/**
 * The data layer over the database file shared with the PC: schema, preferences, transactions,
 * record access through the CL_Tables content URIs, and the upkeep run after a sync.
 */
public class ClSqlDatabase
{
	private static final String TAG = "ClSqlDatabase";

	/**
	 * Content URI path (segment 0) -> table and key column. Each table keys on autoid, except the
	 * history, expense lists and internal events (_id) and the preferences (id).
	 */
	private static final String[][] TABLES =
	{
		{"contacts", "contacts", "autoid"},
		{"events", "calendar", "autoid"},
		{"categories", "categories", "autoid"},
		{"history", History.TABLE_NAME, History._ID},
		{"expenses", Expenses.TABLE_NAME, Expenses.AUTOID},
		{"expensemethods", Expenses.TABLE_METHODS_NAME, "_id"},
		{"expensetypes", Expenses.TABLE_TYPES_NAME, "_id"},
		{"expensecurrency", Expenses.TABLE_CURRENCY_NAME, "_id"},
		{"internal_events", "internal_events", CL_Tables.InternalEvents.ID},
		{"preferences", "preferences", CL_Tables.CLPreferences.ID},
		{"memos", "memos", "autoid"},
		{"tasks", "tasks", "autoid"},
		{"userfields", "userfields", "autoid"}
	};

	// Column types of the generated tables that are not events (those take Events.getFieldType)
	private static final String INTEGER_FIELDS = "modified.*|version|private|ringtoneID|has(Note|History)|priority|completed|status"
			+ "|percentComplete|start.*|alarm.*|recurrenceStartDate|parentId|lastSnooze|originalAlarm|.*InstanceDate|recordType|recordId";
	private static final String REAL_FIELDS = "(loc|addr)(Long|Lat)\\d?";

	// Contact columns left out of calculateContactCRC, besides the modified* times: keys, links to
	// Android, derived flags and the picture files written after the CRC
	private static final String[] CRC_SKIP_FIELDS = {"_id", "id", "version", "androidAccountName", "androidAccountType", "hasNote", "hasHistory",
			"pictureFile", "pictureFileSquare"};

	private static final long MILLISECONDS_PER_YEAR = 365L * 24 * 60 * 60 * 1000;

	public SQLiteDatabaseHelper mySqlDatabaseHelper = null;
	public boolean m_bUpdatedDb = false;
	public boolean m_bUpdatedDbSchema = false;
	public long m_lOldVersion = 0;
	public String m_sEncryptionPassword = null;

	protected Context m_context = null;

	public static class IdInfo
	{
		public long m_lAutoId = 0;
		public long m_lAndroidId = 0;
		public String m_sAccountName = null;
		public String m_sAccountType = null;
	}

	public static class ExpenseCurrencyInfo
	{
		public String Symbol = null;
		public int Digits = 0;
	}

	/**
	 * A category's name and colour, as getCategoryListMap snapshots them for cleanCategories.
	 */
	public static class CategoryInfo
	{
		public String m_sName = null;
		public String m_sColor = null;
		public int m_iColorIndex = -1;
	}

	/**
	 * The last query a caller ran; kept for inspection only.
	 */
	public static class QueryInfo
	{
		public String m_sTable;
		public String[] m_asProjection;
		public String m_sSelection;
		public String[] m_asSelectionArgs;
		public String m_sOrderBy;
		public boolean m_bJoinCategory;

		public QueryInfo(String sTable, String[] asProjection, String sSelection, String[] asSelectionArgs, String sOrderBy)
		{
			this(sTable, asProjection, sSelection, asSelectionArgs, sOrderBy, false);
		}

		public QueryInfo(String sTable, String[] asProjection, String sSelection, String[] asSelectionArgs, String sOrderBy, boolean bJoinCategory)
		{
			m_sTable = sTable;
			m_asProjection = asProjection;
			m_sSelection = sSelection;
			m_asSelectionArgs = asSelectionArgs;
			m_sOrderBy = sOrderBy;
			m_bJoinCategory = bJoinCategory;
		}
	}

	public ClSqlDatabase(Context context)
	{
		m_context = context;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Open or create the database file, create missing tables and note what changed
	public boolean onCreate()
	{
		try
		{
			String sFile = DejaLink.getStorageFileDb(m_context);
			new File(DejaLink.getStorageLocationDb(m_context)).mkdirs();
			boolean bMissing = !new File(sFile).exists();
			mySqlDatabaseHelper = SQLiteDatabaseHelper.openOrCreateDatabase(sFile, null);

			// An existing file without a preferences table is not a usable database (Android also
			// replaces a corrupt file by an empty one when it opens it)
			long lTables = countTables();
			boolean bInvalid = !bMissing && DatabaseUtils.queryNumEntries(mySqlDatabaseHelper.mySqlDatabase, "sqlite_master", "type=? AND name=?",
					new String[] {"table", "preferences"}) == 0;
			DejaLink.setLocalSetting(m_context, "dbWasMissing", bMissing ? 1 : 0);
			DejaLink.setLocalSetting(m_context, "dbWasInvalid", bInvalid ? 1 : 0);

			for (String sSQL : getCreateTableStrings())
				mySqlDatabaseHelper.execSQL(sSQL);
			m_bUpdatedDbSchema = countTables() != lTables;

			long lVersion = Utility.getVersionCode(m_context);
			m_lOldVersion = getPrefLong(CL_Tables.CLPreferences.PREF_KEY_VERSION_CODE, 0);
			m_bUpdatedDb = m_bUpdatedDbSchema || m_lOldVersion != lVersion;
			if (m_bUpdatedDb)
				setPrefLong(CL_Tables.CLPreferences.PREF_KEY_VERSION_CODE, lVersion);
			if (bMissing)
				setPrefLong(CL_Tables.CLPreferences.PREF_KEY_DB_CREATED, System.currentTimeMillis());
			if (DatabaseUtils.queryNumEntries(mySqlDatabaseHelper.mySqlDatabase, Expenses.TABLE_METHODS_NAME) == 0)
				Expenses.addDefaultMethods(m_context);
		}
		catch (Exception e)
		{
			Log.e(TAG, "onCreate()", e);
		}

		return mySqlDatabaseHelper != null && mySqlDatabaseHelper.isOpen();
	}

	private long countTables()
	{
		return DatabaseUtils.longForQuery(mySqlDatabaseHelper.mySqlDatabase, "SELECT count(*) FROM sqlite_master WHERE type=?", new String[] {"table"});
	}

	/**
	 * Every table the callers use, each created only when missing.
	 */
	private static String[] getCreateTableStrings()
	{
		return new String[]
		{
			"CREATE TABLE IF NOT EXISTS preferences (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value_int INTEGER, value_str TEXT)",
			CL_Tables.Categories.createTableStr,
			createTableStr("contacts", CL_Tables.ClxContacts.CONTACT_FIELDS_ALL, CL_Tables.CONTACTS_RECORD_TYPE, ""),
			createTableStr("calendar", CL_Tables.Events.EVENTS_FIELDS_ALL, CL_Tables.EVENTS_RECORD_TYPE, ", dataSource TEXT DEFAULT '', priority INTEGER DEFAULT 0"),
			"CREATE TABLE IF NOT EXISTS internal_events (_id INTEGER PRIMARY KEY AUTOINCREMENT, master_id INTEGER DEFAULT 0, "
				+ "displayDay INTEGER DEFAULT 0, displayTime INTEGER DEFAULT 0, startUTC INTEGER DEFAULT 0, endUTC INTEGER DEFAULT 0, "
				+ "isAllDay INTEGER DEFAULT 0, alarmInstance INTEGER DEFAULT 0, colorInt INTEGER DEFAULT 0, recurring_parentId INTEGER DEFAULT 0, "
				+ "internal_recordType INTEGER DEFAULT 0, internal_modifiedPC INTEGER DEFAULT 0, internal_modifiedHH INTEGER DEFAULT 0)",
			createTableStr("memos", CL_Tables.Memos.MEMOS_FIELDS_ALL, CL_Tables.MEMO_RECORD_TYPE, ""),
			createTableStr("tasks", CL_Tables.Tasks.TASKS_FIELDS_ALL, CL_Tables.TASKS_RECORD_TYPE, ""),
			"CREATE TABLE IF NOT EXISTS userfields (autoid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT DEFAULT '', userindex INTEGER DEFAULT 0)",
			createTableStr("ringtones", CL_Tables.Ringtones.FIELDS_ALL, 0, ""),
			createTableStr("deleted", CL_Tables.Deleted.DELETED_FIELDS_ALL, 0, ""),
			History.createTableStr,
			Expenses.createTableStr,
			Expenses.createTypesTableStr,
			Expenses.createMethodsTableStr,
			Expenses.createCurrencyTableStr
		};
	}

	/**
	 * CREATE TABLE from a CL_Tables column array: autoid stands in for _id, and a table of a record
	 * type also gets clxdeleted and recordType (defaulting to that type).
	 */
	private static String createTableStr(String sTable, String[] asFields, int iRecordType, String sExtra)
	{
		String sSQL = "CREATE TABLE IF NOT EXISTS " + sTable + " (autoid INTEGER PRIMARY KEY AUTOINCREMENT";
		for (int i = 0; i < asFields.length; i++)
		{
			String sField = asFields[i];
			if (sField.equals("_id") || sField.equals("autoid") || (iRecordType > 0 && (sField.equals("clxdeleted") || sField.equals("recordType"))))
				continue;
			int iType = sTable.equals("calendar") ? CL_Tables.Events.getFieldType(i)
					: sField.matches(INTEGER_FIELDS) ? CL_Tables.FIELDTYPE_LONG
					: sField.matches(REAL_FIELDS) ? CL_Tables.FIELDTYPE_DOUBLE : CL_Tables.FIELDTYPE_STRING;
			if (iType == CL_Tables.FIELDTYPE_STRING)
				sSQL += ", " + sField + " TEXT DEFAULT ''";
			else if (iType == CL_Tables.FIELDTYPE_DOUBLE)
				sSQL += ", " + sField + " REAL DEFAULT 0";
			else	// no alarm is -1 for events (0 is an alarm at the start)
				sSQL += ", " + sField + " INTEGER DEFAULT " + (sField.equals("alarmMins") || sField.equals("droidAlarm") ? -1 : 0);
		}
		if (iRecordType > 0)
			sSQL += ", clxdeleted INTEGER DEFAULT 0, recordType INTEGER DEFAULT " + iRecordType;
		return sSQL + sExtra + ")";
	}

	public void close()
	{
		while (inTransaction())
			endTransaction();
		checkCommitPrefs(true);
		mySqlDatabaseHelper.close();
	}

	public boolean isEncrypted()
	{
		return mySqlDatabaseHelper.useEncryption();
	}

	public static boolean useEncryption(Context context)
	{
		return DejaLink.getDatabaseName(context).endsWith("_enc.db");
	}

	public static boolean wasDBInvalid(Context context)
	{
		return DejaLink.getLocalSetting(context, "dbWasInvalid", 0) == 1;
	}

	public static boolean wasDBMissing(Context context)
	{
		return DejaLink.getLocalSetting(context, "dbWasMissing", 0) == 1;
	}

	public static String getSQLVersion()
	{
		SQLiteDatabase db = SQLiteDatabase.create(null);
		String sVersion = DatabaseUtils.stringForQuery(db, "SELECT sqlite_version()", null);
		db.close();
		return sVersion;
	}

	public static String trimString(String s)
	{
		return s == null ? null : s.trim();
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Preferences

	public String getPrefStr(String sKey, String sDefault)
	{
		String sValue = sDefault;
		Cursor cursor = mySqlDatabaseHelper.query("preferences", new String[] {"value_str"}, "name=?", new String[] {sKey}, null, null, null);
		if (cursor.moveToFirst() && !cursor.isNull(0))
			sValue = cursor.getString(0);
		cursor.close();
		return sValue;
	}

	public long getPrefLong(String sKey, long lDefault)
	{
		long lValue = lDefault;
		Cursor cursor = mySqlDatabaseHelper.query("preferences", new String[] {"value_int"}, "name=?", new String[] {sKey}, null, null, null);
		if (cursor.moveToFirst() && !cursor.isNull(0))
			lValue = cursor.getLong(0);
		cursor.close();
		return lValue;
	}

	public boolean getPrefBool(String sKey, boolean bDefault)
	{
		return getPrefLong(sKey, bDefault ? 1 : 0) != 0;
	}

	public void setPrefStr(String sKey, String sValue)
	{
		setPrefStr(sKey, sValue, true);
	}

	public void setPrefLong(String sKey, long lValue)
	{
		setPrefLong(sKey, lValue, true);
	}

	/**
	 * bCommit false leaves the write for the next checkCommitPrefs to put into the file.
	 */
	public void setPrefStr(String sKey, String sValue, boolean bCommit)
	{
		ContentValues values = new ContentValues();
		values.put(CL_Tables.CLPreferences.VALUE_STR, sValue);
		setPref(sKey, values, bCommit);
	}

	public void setPrefLong(String sKey, long lValue, boolean bCommit)
	{
		ContentValues values = new ContentValues();
		values.put(CL_Tables.CLPreferences.VALUE_INT, lValue);
		setPref(sKey, values, bCommit);
	}

	private void setPref(String sKey, ContentValues values, boolean bCommit)
	{
		if (mySqlDatabaseHelper.update("preferences", values, "name=?", new String[] {sKey}) == 0)
		{
			values.put(CL_Tables.CLPreferences.NAME, sKey);
			mySqlDatabaseHelper.insert("preferences", null, values);
		}
		if (bCommit)
			checkCommitPrefs(false);
	}

	/**
	 * Copies committed writes from the write-ahead log into the database file, where the PC reads
	 * them; bForce waits for readers and empties the log. Inside a transaction nothing can be
	 * copied yet, so the next call does it.
	 */
	public void checkCommitPrefs(boolean bForce)
	{
		if (!inTransaction())
		{
			Cursor cursor = mySqlDatabaseHelper.rawQuery("PRAGMA wal_checkpoint(" + (bForce ? "TRUNCATE" : "PASSIVE") + ")", null);
			cursor.moveToFirst();
			cursor.close();
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Transactions: every transaction ended is committed

	public void beginTransaction()
	{
		mySqlDatabaseHelper.beginTransaction();
	}

	public void endTransaction()
	{
		mySqlDatabaseHelper.setTransactionSuccessful();
		mySqlDatabaseHelper.endTransaction();
	}

	public boolean inTransaction()
	{
		return mySqlDatabaseHelper.inTransaction();
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Records by content URI: .../<table path>[/<key>]

	private static String[] getTable(Uri uri)
	{
		for (String[] asTable : TABLES)
		{
			if (asTable[0].equals(uri.getPathSegments().get(0)))
				return asTable;
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	private static String getId(Uri uri)
	{
		return uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
	}

	// The key selection of an id URI, ANDed with the caller's selection
	private static String getWhere(String sKey, String sId, String sWhere)
	{
		if (sId == null)
			return sWhere;
		return sKey + "=?" + (sWhere != null ? " AND (" + sWhere + ")" : "");
	}

	private static String[] getWhereArgs(String sId, String[] asArgs)
	{
		ArrayList<String> arrayArgs = new ArrayList<String>();
		if (sId != null)
			arrayArgs.add(sId);
		if (asArgs != null)
			for (String s : asArgs)
				arrayArgs.add(s);
		return arrayArgs.toArray(new String[arrayArgs.size()]);
	}

	public long insert(Uri uri, ContentValues values)
	{
		return mySqlDatabaseHelper.insert(getTable(uri)[1], null, values);
	}

	public int update(Uri uri, ContentValues values, String sWhere, String[] asArgs)
	{
		String[] asTable = getTable(uri);
		String sId = getId(uri);
		return mySqlDatabaseHelper.update(asTable[1], values, toAutoid(asTable, getWhere(asTable[2], sId, sWhere)), getWhereArgs(sId, asArgs));
	}

	/**
	 * A contact or event deleted by its key was deleted on the handheld, so it is logged in the
	 * deleted table for the PC; an event also loses its internal events.
	 */
	public int delete(Uri uri, String sWhere, String[] asArgs)
	{
		String[] asTable = getTable(uri);
		String sId = getId(uri);
		if (sId != null && (asTable[1].equals("contacts") || asTable[1].equals("calendar")))
		{
			mySqlDatabaseHelper.execSQL("INSERT INTO deleted (recordType, modifiedHH, recordId, id, externalId, wirelessID) "
					+ "SELECT recordType, ?, autoid, id, externalId, wirelessID FROM " + asTable[1] + " WHERE autoid=?",
					new String[] {Long.toString(System.currentTimeMillis()), sId});
			if (asTable[1].equals("calendar"))
				deleteInternalEvent_Master(Long.parseLong(sId));
		}
		return mySqlDatabaseHelper.delete(asTable[1], toAutoid(asTable, getWhere(asTable[2], sId, sWhere)), getWhereArgs(sId, asArgs));
	}

	public int delete(Uri uri, long lId)
	{
		return delete(ContentUris.withAppendedId(uri, lId), null, null);
	}

	/**
	 * True when the record is missing or a value differs from the stored one (compared as text,
	 * null as ""). modifiedHH, modifiedPC and version are not compared, since a sync always sets them.
	 */
	public boolean isRecordChanged(Uri uri, ContentValues values)
	{
		boolean bChanged = true;
		String[] asTable = getTable(uri);
		ArrayList<String> arrayFields = new ArrayList<String>();
		for (String sField : values.keySet())
		{
			if (!sField.equals("modifiedHH") && !sField.equals("modifiedPC") && !sField.equals("version"))
				arrayFields.add(sField);
		}
		Cursor cursor = mySqlDatabaseHelper.query(asTable[1], arrayFields.toArray(new String[arrayFields.size()]), asTable[2] + "=?",
				new String[] {getId(uri)}, null, null, null);
		if (cursor.moveToFirst())
		{
			bChanged = false;
			for (int i = 0; i < arrayFields.size() && !bChanged; i++)
			{
				Object value = values.get(arrayFields.get(i));
				String sStored = cursor.getString(i);
				bChanged = !(value == null ? "" : value.toString()).equals(sStored == null ? "" : sStored);
			}
		}
		cursor.close();
		return bChanged;
	}

	/**
	 * Query on a table keyed by autoid, where callers name the key _id (in the projection, the
	 * selection and the sort order).
	 */
	private Cursor query(String sTable, String[] asFields, String sSelection, String[] asArgs, String sSortOrder)
	{
		SQLiteQueryBuilderHelper qb = new SQLiteQueryBuilderHelper(isEncrypted());
		HashMap<String, String> hashMap = new HashMap<String, String>();
		for (String sField : asFields)
			hashMap.put(sField, sField.equals("_id") ? "autoid AS _id" : sField);
		qb.setTables(sTable);
		qb.setProjectionMap(hashMap);
		return qb.query(mySqlDatabaseHelper, asFields, toAutoid(sSelection), asArgs, null, null, toAutoid(sSortOrder));
	}

	private static String toAutoid(String s)
	{
		return s == null ? null : s.replaceAll("\\b_id\\b", "autoid");
	}

	private static String toAutoid(String[] asTable, String s)
	{
		return asTable[2].equals("autoid") ? toAutoid(s) : s;
	}

	private static long[] toArray(Cursor cursor)
	{
		long[] alIds = new long[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++)
			alIds[i] = cursor.getLong(0);
		cursor.close();
		return alIds.length > 0 ? alIds : null;
	}

	/**
	 * Undeleted records not yet linked to an Android record whose given fields equal the values;
	 * null when there is none or the values hold none of the fields.
	 */
	private long[] findDuplicates(String sTable, ContentValues values, String[] asFields, long lOnlyAutoid)
	{
		String sSelection = "clxdeleted=0 AND CAST(IFNULL(id,0) AS INTEGER)=0";
		ArrayList<String> arrayArgs = new ArrayList<String>();
		for (String sField : asFields)
		{
			String sValue = values.getAsString(sField);
			if (sValue == null || sValue.length() == 0)
				sSelection += " AND IFNULL(" + sField + ",'')=''";
			else
			{
				sSelection += " AND " + sField + "=?";
				arrayArgs.add(sValue);
			}
		}
		if (arrayArgs.size() == 0)
			return null;
		if (lOnlyAutoid > 0)
		{
			sSelection += " AND autoid=?";
			arrayArgs.add(Long.toString(lOnlyAutoid));
		}
		return toArray(mySqlDatabaseHelper.query(sTable, new String[] {"autoid"}, sSelection, arrayArgs.toArray(new String[arrayArgs.size()]), null, null, "autoid"));
	}

	/**
	 * Selection of the records changed on the PC since lPCSince, changed for Android since
	 * lAndroidSince (when set) or not yet linked to Android; its values are added to arrayArgs.
	 */
	private static String getChangedSince(long lPCSince, long lAndroidSince, ArrayList<String> arrayArgs)
	{
		String sSelection = "(modifiedPC>? OR CAST(IFNULL(id,0) AS INTEGER)=0";
		arrayArgs.add(Long.toString(lPCSince));
		if (lAndroidSince > 0)
		{
			sSelection += " OR modifiedForAndroid>?";
			arrayArgs.add(Long.toString(lAndroidSince));
		}
		return sSelection + ")";
	}

	/**
	 * CRC32 of the named columns of the cursor's row, each as text followed by a 0 byte.
	 */
	public static long calculateCRC(Cursor cursor, Iterable<String> fields)
	{
		CRC32 crc = new CRC32();
		for (String sField : fields)
		{
			String sValue = cursor.getString(cursor.getColumnIndexOrThrow(sField));
			if (sValue != null)
				crc.update(sValue.getBytes(StandardCharsets.UTF_8));
			crc.update(0);
		}
		return crc.getValue();
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Contacts

	public Cursor getContact(long lAutoid)
	{
		return query("contacts", CL_Tables.ClxContacts.CONTACT_FIELDS_ALL, "autoid=?", new String[] {Long.toString(lAutoid)}, null);
	}

	public Cursor getContacts(String[] asFields, String sSelection, String[] asArgs)
	{
		return getContacts(asFields, sSelection, asArgs, null);
	}

	public Cursor getContacts(String[] asFields, String sSelection, String[] asArgs, String sSortOrder)
	{
		return query("contacts", asFields, sSelection, asArgs, sSortOrder);
	}

	/**
	 * CONTACT_FIELDS_IDLIST of every contact. No flag is known for iFlags; the callers pass 0.
	 */
	public Cursor getContactIds(int iFlags)
	{
		return query("contacts", CL_Tables.ClxContacts.CONTACT_FIELDS_IDLIST, null, null, null);
	}

	/**
	 * Contacts changed on the PC since lPCSince, changed for Android since lAndroidSince (when set)
	 * or not yet linked to Android; the caller decides on each.
	 */
	public Cursor getContactIds(long lPCSince, long lAndroidSince, String sSortOrder, boolean bSyncPrivate)
	{
		ArrayList<String> arrayArgs = new ArrayList<String>();
		String sSelection = getChangedSince(lPCSince, lAndroidSince, arrayArgs);
		if (!bSyncPrivate)
			sSelection += " AND private=0";
		return query("contacts", CL_Tables.ClxContacts.CONTACT_FIELDS_IDLIST, sSelection, arrayArgs.toArray(new String[arrayArgs.size()]), sSortOrder);
	}

	/**
	 * Ids and accounts of every contact; a sort on id sorts numerically, as the id may be text.
	 */
	public ArrayList<IdInfo> getContactIdInfo(int iFlags, String sSortOrder)
	{
		ArrayList<IdInfo> arrayInfo = new ArrayList<IdInfo>();
		Cursor cursor = mySqlDatabaseHelper.query("contacts", new String[] {"autoid", "id", "androidAccountName", "androidAccountType"},
				null, null, null, null, sSortOrder == null ? null : sSortOrder.replaceAll("\\bid\\b", "CAST(id AS INTEGER)"));
		while (cursor.moveToNext())
		{
			IdInfo info = new IdInfo();
			info.m_lAutoId = cursor.getLong(0);
			info.m_lAndroidId = cursor.getLong(1);
			info.m_sAccountName = cursor.getString(2);
			info.m_sAccountType = cursor.getString(3);
			arrayInfo.add(info);
		}
		cursor.close();
		return arrayInfo;
	}

	public Cursor getContactDeletedIds()
	{
		return query("contacts", CL_Tables.ClxContacts.CONTACT_FIELDS_IDLIST, "clxdeleted<>0", null, null);
	}

	public long getContactAutoid(long lAndroidId)
	{
		Cursor cursor = mySqlDatabaseHelper.query("contacts", new String[] {"autoid"}, "id=?", new String[] {Long.toString(lAndroidId)}, null, null, null);
		long lAutoid = cursor.moveToFirst() ? cursor.getLong(0) : 0;
		cursor.close();
		return lAutoid;
	}

	public long getContactAndroidId(long lAutoid)
	{
		Cursor cursor = mySqlDatabaseHelper.query("contacts", new String[] {"id"}, "autoid=?", new String[] {Long.toString(lAutoid)}, null, null, null);
		long lAndroidId = cursor.moveToFirst() ? cursor.getLong(0) : 0;
		cursor.close();
		return lAndroidId;
	}

	public long[] findDuplicateContacts(ContentValues values)
	{
		return findDuplicateContacts(values, 0);
	}

	/**
	 * lOnlyAutoid > 0 checks that contact only.
	 */
	public long[] findDuplicateContacts(ContentValues values, long lOnlyAutoid)
	{
		return findDuplicates("contacts", values, new String[] {"firstName", "middleName", "lastName", "companyName"}, lOnlyAutoid);
	}

	public boolean isContactChanged(ContentValues values, long lAutoid)
	{
		return isRecordChanged(ContentUris.withAppendedId(CL_Tables.ClxContacts.CONTENT_URI, lAutoid), values);
	}

	public int updateContact(long lAutoid, ContentValues values)
	{
		return update(ContentUris.withAppendedId(CL_Tables.ClxContacts.CONTENT_URI, lAutoid), values, null, null);
	}

	public int updateContactId(long lAutoid, long lAndroidId, long lVersion)
	{
		return updateContactId(lAutoid, lAndroidId, lVersion, null, null);
	}

	/**
	 * Links the contact to its Android record; a null account leaves the stored one.
	 */
	public int updateContactId(long lAutoid, long lAndroidId, long lVersion, String sAccountName, String sAccountType)
	{
		ContentValues values = new ContentValues();
		values.put("id", lAndroidId);
		values.put("version", lVersion);
		if (sAccountName != null)
			values.put(CL_Tables.ClxContacts.ANDROID_ACCOUNT_NAME, sAccountName);
		if (sAccountType != null)
			values.put(CL_Tables.ClxContacts.ANDROID_ACCOUNT_TYPE, sAccountType);
		return updateContact(lAutoid, values);
	}

	/**
	 * CRC32 of the contact's data columns, each as text followed by a 0 byte; 0 when it does not exist.
	 */
	public long calculateContactCRC(long lAutoid)
	{
		long lCRC = 0;
		Cursor cursor = getContact(lAutoid);
		if (cursor.moveToFirst())
		{
			ArrayList<String> arrayFields = new ArrayList<String>();
			for (String sField : cursor.getColumnNames())
				if (!sField.startsWith("modified") && !Arrays.asList(CRC_SKIP_FIELDS).contains(sField))
					arrayFields.add(sField);
			lCRC = calculateCRC(cursor, arrayFields);
		}
		cursor.close();
		return lCRC;
	}

	/**
	 * sIds is a history record's ";id;id;" contact list; each contact's hasHistory is set by
	 * whether any history still names it.
	 */
	public void updateContactHasHistory(String sIds)
	{
		String[] asIds = Utility.splitString(sIds, ";");
		if (asIds == null)
			return;
		for (String sId : asIds)
		{
			long lCount = DatabaseUtils.longForQuery(mySqlDatabaseHelper.mySqlDatabase, "SELECT count(*) FROM history WHERE clxdeleted=0 AND contactIds LIKE ?",
					new String[] {"%;" + sId + ";%"});
			ContentValues values = new ContentValues();
			values.put(CL_Tables.ClxContacts.HASHISTORY, lCount > 0 ? CL_Tables.ClxContacts.HASHISTORY_YES : CL_Tables.ClxContacts.HASHISTORY_NO);
			mySqlDatabaseHelper.update("contacts", values, "autoid=?", new String[] {sId});
		}
	}

	// Undefined makes the flag be worked out again when it is next needed
	public void clearContactHasNote()
	{
		ContentValues values = new ContentValues();
		values.put(CL_Tables.ClxContacts.HASNOTE, CL_Tables.ClxContacts.HASNOTE_UNDEFINED);
		mySqlDatabaseHelper.update("contacts", values, null, null);
	}

	public void clearContactHasHistory()
	{
		ContentValues values = new ContentValues();
		values.put(CL_Tables.ClxContacts.HASHISTORY, CL_Tables.ClxContacts.HASHISTORY_UNDEFINED);
		mySqlDatabaseHelper.update("contacts", values, null, null);
	}

	/**
	 * Deletes the files in the pictures folder that no contact's picture column names.
	 */
	public void removeUnusedPictures()
	{
		HashSet<String> hashUsed = new HashSet<String>();
		Cursor cursor = mySqlDatabaseHelper.query("contacts", new String[] {"pictureFile", "pictureFileSquare"}, null, null, null, null, null);
		while (cursor.moveToNext())
		{
			for (int i = 0; i < 2; i++)
				if (cursor.getString(i) != null)
					hashUsed.add(new File(cursor.getString(i)).getName());
		}
		cursor.close();

		File[] files = new File(DejaLink.getStorageLocationPictures(m_context)).listFiles();
		if (files != null)
			for (File file : files)
				if (file.isFile() && !hashUsed.contains(file.getName()))
					file.delete();
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Ringtones (ringtones.id is the Android ringtone URI)

	/**
	 * The ringtone of the first listed category that has one, else 0.
	 */
	public long getRingtoneForCategories(String sCategories)
	{
		String[] asCategories = CL_Tables.Categories.categoriesToArray(sCategories);
		if (asCategories != null)
		{
			for (String sCategory : asCategories)
			{
				long lRingtoneID = DatabaseUtils.longForQuery(mySqlDatabaseHelper.mySqlDatabase,
						"SELECT IFNULL(MAX(ringtoneID),0) FROM categories WHERE clxcategory=? AND clxdeleted=0", new String[] {sCategory});
				if (lRingtoneID > 0)
					return lRingtoneID;
			}
		}
		return 0;
	}

	public String getRingtoneAndroidId(long lRingtoneID)
	{
		Cursor cursor = mySqlDatabaseHelper.query("ringtones", new String[] {"id"}, "autoid=?", new String[] {Long.toString(lRingtoneID)}, null, null, null);
		String sId = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return sId;
	}

	public long addRingtone(ContentValues values)
	{
		return mySqlDatabaseHelper.insert("ringtones", null, values);
	}

	public int updateRingtone(long lRingtoneID, ContentValues values)
	{
		return mySqlDatabaseHelper.update("ringtones", values, "autoid=?", new String[] {Long.toString(lRingtoneID)});
	}

	/**
	 * Copies the contact's first three phone numbers into the ringtone.
	 */
	public int updateRingtonePhones(long lContactAutoid, long lRingtoneID)
	{
		int iCount = 0;
		Cursor cursor = mySqlDatabaseHelper.query("contacts", new String[] {"phoneValue1", "phoneValue2", "phoneValue3"}, "autoid=?",
				new String[] {Long.toString(lContactAutoid)}, null, null, null);
		if (cursor.moveToFirst())
		{
			ContentValues values = new ContentValues();
			for (int i = 0; i < 3; i++)
				values.put("phone" + (i + 1), cursor.getString(i));
			iCount = updateRingtone(lRingtoneID, values);
		}
		cursor.close();
		return iCount;
	}

	/**
	 * Sets each linked Android contact's ringtone again to the one its contact names where the
	 * Android side lost it in the sync (a contact that has it is not written, keeping its version).
	 */
	public void restoreRingtones()
	{
		try
		{
			Cursor cursor = mySqlDatabaseHelper.rawQuery("SELECT contacts.id, ringtones.id FROM contacts INNER JOIN ringtones ON contacts.ringtoneID=ringtones.autoid "
					+ "WHERE contacts.clxdeleted=0 AND CAST(contacts.id AS INTEGER)>0 AND length(ringtones.id)>0", null);
			while (cursor.moveToNext())
			{
				ContentValues values = new ContentValues();
				values.put(ContactsContract.RawContacts.CUSTOM_RINGTONE, cursor.getString(1));
				m_context.getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, values, ContactsContract.RawContacts._ID + "=? AND ("
						+ ContactsContract.RawContacts.CUSTOM_RINGTONE + " IS NULL OR " + ContactsContract.RawContacts.CUSTOM_RINGTONE + "<>?)",
						new String[] {Long.toString(cursor.getLong(0)), cursor.getString(1)});
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e(TAG, "restoreRingtones()", e);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Categories (deleted ones are left out unless asked for)

	/**
	 * iType 1 (contacts) or 2 (calendar) keeps the categories of that kind, any other type keeps
	 * all; the special categories "no category" and "all categories" only with bIncludeSpecial.
	 */
	public Cursor getCategoryCursor(int iType, String sSelection, String[] asArgs, String sSortOrder, boolean bIncludeDeleted, boolean bIncludeSpecial)
	{
		String sWhere = bIncludeDeleted ? "1" : "clxdeleted=0";
		if (iType == CL_Tables.Categories.ACCOUNT_CONTACTS)
			sWhere += " AND isContact=1";
		else if (iType == CL_Tables.Categories.ACCOUNT_CALENDAR)
			sWhere += " AND isCalendar=1";
		if (!bIncludeSpecial)
			sWhere += " AND specialCode NOT IN (" + CL_Tables.Categories.SPECIALCODE_UNFILED + "," + CL_Tables.Categories.SPECIALCODE_ALLCATEGORIES + ")";
		if (sSelection != null)
			sWhere += " AND (" + sSelection + ")";
		return query("categories", CL_Tables.Categories.CATEGORIES_FIELDS_ALL, sWhere, asArgs,
				sSortOrder != null ? sSortOrder : CL_Tables.Categories.CATEGORY + " COLLATE NOCASE");
	}

	public Cursor getCategoryCursor(int iType, String sSortOrder)
	{
		return getCategoryCursor(iType, sSortOrder, false);
	}

	public Cursor getCategoryCursor(int iType, String sSortOrder, boolean bIncludeSpecial)
	{
		return getCategoryCursor(iType, null, null, sSortOrder, false, bIncludeSpecial);
	}

	public Cursor getCategoryCursor(String sSelection, String[] asArgs)
	{
		return getCategoryCursor(0, sSelection, asArgs, null, false, true);
	}

	public Cursor getCategoryBySpecialCode(int iSpecialCode)
	{
		return getCategoryCursor(0, "specialCode=?", new String[] {Integer.toString(iSpecialCode)}, null, false, true);
	}

	/**
	 * Name (upper case) -> name and colour of the categories.
	 */
	public Hashtable<String, CategoryInfo> getCategoryListMap(int iType, boolean bIncludeDeleted, boolean bIncludeSpecial)
	{
		Hashtable<String, CategoryInfo> hashCategories = new Hashtable<String, CategoryInfo>();
		Cursor cursor = getCategoryCursor(iType, null, null, null, bIncludeDeleted, bIncludeSpecial);
		while (cursor.moveToNext())
		{
			CategoryInfo info = new CategoryInfo();
			info.m_sName = cursor.getString(CL_Tables.Categories.CATEGORY_COL);
			info.m_sColor = cursor.getString(CL_Tables.Categories.COLOR_COL);
			info.m_iColorIndex = cursor.getInt(CL_Tables.Categories.COLORINDEX_COL);
			if (info.m_sName != null)
				hashCategories.put(info.m_sName.toUpperCase(), info);
		}
		cursor.close();
		return hashCategories;
	}

	/**
	 * Adds the special categories when missing and gives each category without a colour index
	 * one: the one it had in hashSnapshot while its colour is unchanged, else the one nearest its
	 * colour, else a random one. bFull first drops deleted, unnamed and duplicate categories.
	 */
	public void cleanCategories(boolean bFull, Hashtable<String, CategoryInfo> hashSnapshot)
	{
		if (bFull)
		{
			mySqlDatabaseHelper.delete("categories", "clxdeleted<>0 OR (IFNULL(clxcategory,'')='' AND specialCode=0)", null);
			mySqlDatabaseHelper.delete("categories", "autoid NOT IN (SELECT MIN(autoid) FROM categories GROUP BY UPPER(clxcategory), specialCode)", null);
		}
		addSpecialCategory(CL_Tables.Categories.SPECIALCODE_UNFILED, R.string.no_category);
		addSpecialCategory(CL_Tables.Categories.SPECIALCODE_ALLCATEGORIES, R.string.all_categories);

		Cursor cursor = mySqlDatabaseHelper.query("categories", new String[] {"autoid", "clxcategory", "color"}, "colorIndex<0", null, null, null, null);
		while (cursor.moveToNext())
		{
			String sColor = cursor.getString(2) == null ? "" : cursor.getString(2);
			CategoryInfo info = (hashSnapshot != null && cursor.getString(1) != null) ? hashSnapshot.get(cursor.getString(1).toUpperCase()) : null;
			int iColorIndex = -1;
			if (info != null && (sColor.length() == 0 || sColor.equalsIgnoreCase(info.m_sColor)))
				iColorIndex = info.m_iColorIndex;
			else if (sColor.length() > 0)
				iColorIndex = CL_Tables.Categories.findCategoryIndex(CL_Tables.Categories.ColorToAndroid(sColor), true);
			if (iColorIndex < 0)
				iColorIndex = CL_Tables.Categories.getRandomColorIndex();
			ContentValues values = new ContentValues();
			values.put(CL_Tables.Categories.COLORINDEX, iColorIndex);
			mySqlDatabaseHelper.update("categories", values, "autoid=?", new String[] {cursor.getString(0)});
		}
		cursor.close();
	}

	private void addSpecialCategory(int iSpecialCode, int iName)
	{
		if (DatabaseUtils.queryNumEntries(mySqlDatabaseHelper.mySqlDatabase, "categories", "specialCode=? AND clxdeleted=0",
				new String[] {Integer.toString(iSpecialCode)}) == 0)
		{
			ContentValues values = new ContentValues();
			values.put(CL_Tables.Categories.CATEGORY, m_context.getString(iName));
			values.put(CL_Tables.Categories.SPECIALCODE, iSpecialCode);
			values.put(CL_Tables.Categories.COLORINDEX, CL_Tables.Categories.DEFAULT_COLORINDEX_NOCATEGORY);
			mySqlDatabaseHelper.insert("categories", null, values);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Events (table calendar) and internal events

	public Cursor getEvent(long lAutoid)
	{
		return getEvent(lAutoid, CL_Tables.Events.EVENTS_FIELDS_ALL);
	}

	public Cursor getEvent(long lAutoid, String[] asFields)
	{
		return getEvents(asFields, "autoid=?", new String[] {Long.toString(lAutoid)}, null);
	}

	public Cursor getEvents(String[] asFields, String sSelection, String[] asArgs, String sSortOrder)
	{
		return query("calendar", asFields, sSelection, asArgs, sSortOrder);
	}

	/**
	 * Events changed on the PC since lPCSince, changed for Android since lAndroidSince (when set)
	 * or not yet linked to Android, leaving out the generated recurring instances.
	 */
	public Cursor getEvents(long lPCSince, long lAndroidSince, boolean bSyncPrivate, boolean bExcludeDeleted)
	{
		ArrayList<String> arrayArgs = new ArrayList<String>();
		String sSelection = getChangedSince(lPCSince, lAndroidSince, arrayArgs) + " AND recordType<>" + CL_Tables.FAKE_RECURRING_EVENT_RECORD_TYPE;
		if (bExcludeDeleted)
			sSelection += " AND clxdeleted=0";
		if (!bSyncPrivate)
			sSelection += " AND private=0";
		return getEvents(CL_Tables.Events.EVENTS_FIELDS_ALL, sSelection, arrayArgs.toArray(new String[arrayArgs.size()]), null);
	}

	/**
	 * All fields of the events matching the selection; iMode 3 keeps the events flagged deleted
	 * (the only mode the callers use).
	 */
	public Cursor getEvents(String sSelection, String[] asArgs, int iMode)
	{
		if (iMode == 3)
			sSelection = "clxdeleted<>0" + (sSelection != null ? " AND (" + sSelection + ")" : "");
		return getEvents(CL_Tables.Events.EVENTS_FIELDS_ALL, sSelection, asArgs, null);
	}

	public Cursor getEventIds()
	{
		return getEvents(CL_Tables.Events.EVENTS_FIELDS_IDLIST, null, null, null);
	}

	public Cursor getEventCursorFromAndroidId(long lAndroidId, String[] asFields)
	{
		return getEvents(asFields, "id=?", new String[] {Long.toString(lAndroidId)}, null);
	}

	public long[] findDuplicateEvents(ContentValues values)
	{
		return findDuplicates("calendar", values, new String[] {"subject", "startTimestampUTC", "endTimestampUTC", "allDay"}, 0);
	}

	public boolean isEventChanged(ContentValues values, long lAutoid)
	{
		return isRecordChanged(ContentUris.withAppendedId(CL_Tables.Events.CONTENT_URI, lAutoid), values);
	}

	/**
	 * Stores the version and the extra values without touching modifiedHH.
	 */
	public int updateEventId(long lAutoid, long lVersion, ContentValues valuesExtra)
	{
		ContentValues values = new ContentValues(valuesExtra);
		values.put(CL_Tables.Events.VERSION, lVersion);
		return update(ContentUris.withAppendedId(CL_Tables.Events.CONTENT_URI, lAutoid), values, null, null);
	}

	public int deleteInternalEvent_Master(long lAutoid)
	{
		return mySqlDatabaseHelper.delete("internal_events", CL_Tables.InternalEvents.MASTER_ID + "=?", new String[] {Long.toString(lAutoid)});
	}

	/**
	 * Writes the internal events (one per instance, recurrences expanded from a year back to two
	 * years ahead) of the events that have none yet (firstInstanceDate 0, as CalendarSync leaves
	 * a changed event), or of all events with bForce.
	 */
	public void rebuildInternalEvents(Context context, boolean bForce)
	{
		long lNow = System.currentTimeMillis();
		Hashtable<String, CategoryInfo> hashCategories = getCategoryListMap(0, false, true);
		String sSelection = "clxdeleted=0 AND recordType<>" + CL_Tables.FAKE_RECURRING_EVENT_RECORD_TYPE;
		if (bForce)
			mySqlDatabaseHelper.delete("internal_events", null, null);
		else
			sSelection += " AND firstInstanceDate=0";
		// The ids are read first, as the loop changes which events the selection finds
		long[] alIds = toArray(mySqlDatabaseHelper.query("calendar", new String[] {"autoid"}, sSelection, null, null, null, null));
		beginTransaction();
		try
		{
			for (int i = 0; alIds != null && i < alIds.length; i++)
			{
				long lAutoid = alIds[i];
				Cursor cursor = getEvent(lAutoid);
				cursor.moveToFirst();
				long lStart = cursor.getLong(CL_Tables.Events.START_TIME_UTC_COL);
				long lEnd = cursor.getLong(CL_Tables.Events.END_TIME_UTC_COL);
				boolean bAllday = cursor.getInt(CL_Tables.Events.ALL_DAY_COL) != 0;
				long lAlarmMins = cursor.getLong(CL_Tables.Events.ALARM_COL);

				RecurringHelper recurring = new RecurringHelper(cursor.getString(CL_Tables.Events.RRULE_COL), lStart,
						cursor.getString(CL_Tables.Events.EXCEPTION_DATES_COL), cursor.getString(CL_Tables.Events.CUSTOM_DATES_COL));
				recurring.m_bAllday = bAllday;
				ArrayList<long[]> arrayInstances = new ArrayList<long[]>();
				ArrayList<RecurringHelper.RecurringInstance> instances = recurring.getInstances(lNow - MILLISECONDS_PER_YEAR,
						lNow + 2 * MILLISECONDS_PER_YEAR, 0, lEnd - lStart, cursor.getString(CL_Tables.Events.RRULE_TIMEZONE_COL));
				if (instances == null)
					arrayInstances.add(new long[] {lStart, lEnd});
				else
					for (RecurringHelper.RecurringInstance instance : instances)
						arrayInstances.add(new long[] {instance.m_lStartDate, instance.m_lEndDate});

				String sCategory = CL_Tables.Categories.getFirstCategory(cursor.getString(CL_Tables.Events.MULTICATEGORY_COL));
				if (sCategory == null || sCategory.length() == 0)
					sCategory = cursor.getString(CL_Tables.Events.CATEGORY_COL);
				CategoryInfo category = sCategory != null ? hashCategories.get(sCategory.toUpperCase()) : null;
				int iColor = category == null ? CL_Tables.Categories.COLORS[CL_Tables.Categories.DEFAULT_COLORINDEX_NOCATEGORY]
						: category.m_iColorIndex >= 0 && category.m_iColorIndex < CL_Tables.Categories.COLOR_COUNT ? CL_Tables.Categories.COLORS[category.m_iColorIndex]
						: CL_Tables.Categories.ColorToAndroid(category.m_sColor);

				deleteInternalEvent_Master(lAutoid);
				Calendar cal = Calendar.getInstance(bAllday ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
				for (long[] alInstance : arrayInstances)
				{
					cal.setTimeInMillis(alInstance[0]);
					ContentValues values = new ContentValues();
					values.put(CL_Tables.InternalEvents.MASTER_ID, lAutoid);
					values.put(CL_Tables.InternalEvents.DISPLAY_DAY, cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH));
					values.put(CL_Tables.InternalEvents.DISPLAY_TIME, bAllday ? 0 : cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE));
					values.put(CL_Tables.InternalEvents.START_TIME_UTC, alInstance[0]);
					values.put(CL_Tables.InternalEvents.END_TIME_UTC, alInstance[1]);
					values.put(CL_Tables.InternalEvents.ALL_DAY, bAllday ? 1 : 0);
					values.put(CL_Tables.InternalEvents.ALARM_INSTANCE, lAlarmMins >= 0 ? alInstance[0] - lAlarmMins * 60000 : CL_Tables.InternalEvents.ALARM_NOT_SET);
					values.put(CL_Tables.InternalEvents.COLOR_INT, iColor);
					values.put(CL_Tables.InternalEvents.RECURRING_PARENT_ID, cursor.getLong(CL_Tables.Events.PARENT_ID_COL));
					values.put(CL_Tables.InternalEvents.RECORD_TYPE, cursor.getInt(CL_Tables.Events.RECORD_TYPE_COL));
					values.put(CL_Tables.InternalEvents.MODIFIED_PC, cursor.getLong(CL_Tables.Events.MODIFIED_PC_COL));
					values.put(CL_Tables.InternalEvents.MODIFIED_HH, cursor.getLong(CL_Tables.Events.MODIFIED_HH_COL));
					mySqlDatabaseHelper.insert("internal_events", null, values);
				}

				ContentValues values = new ContentValues();
				values.put(CL_Tables.Events.FIRSTINSTANCEDATE, arrayInstances.isEmpty() ? lStart : arrayInstances.get(0)[0]);
				values.put(CL_Tables.Events.LASTINSTANCEDATE, arrayInstances.isEmpty() ? lStart : arrayInstances.get(arrayInstances.size() - 1)[0]);
				mySqlDatabaseHelper.update("calendar", values, "autoid=?", new String[] {Long.toString(lAutoid)});
				cursor.close();
			}
		}
		finally
		{
			endTransaction();
		}
		setPrefLong(CL_Tables.CLPreferences.PREF_KEY_LAST_INTERNALEVENT_UPDATE, lNow);
	}

	/**
	 * Drops the recurring instances the PC wrote as events of their own.
	 */
	public void cleanFakeEvents()
	{
		String[] asArgs = new String[] {Integer.toString(CL_Tables.FAKE_RECURRING_EVENT_RECORD_TYPE)};
		mySqlDatabaseHelper.delete("internal_events", "master_id IN (SELECT autoid FROM calendar WHERE recordType=?)", asArgs);
		mySqlDatabaseHelper.delete("calendar", "recordType=?", asArgs);
	}

	/**
	 * Completed events that have ended keep no pending alarm: their snooze and their instances'
	 * alarms are cancelled.
	 */
	public void updateOldCompletedEvents()
	{
		String[] asArgs = new String[] {Long.toString(System.currentTimeMillis())};
		ContentValues values = new ContentValues();
		values.put(CL_Tables.InternalEvents.ALARM_INSTANCE, CL_Tables.InternalEvents.ALARM_NOT_SET);
		mySqlDatabaseHelper.update("internal_events", values,
				"master_id IN (SELECT autoid FROM calendar WHERE completed<>0 AND endTimestampUTC<?) AND alarmInstance<>0", asArgs);
		values = new ContentValues();
		values.put(CL_Tables.Events.LASTSNOOZE, 0);
		mySqlDatabaseHelper.update("calendar", values, "completed<>0 AND endTimestampUTC<? AND lastSnooze<>0", asArgs);
	}

	/**
	 * Fills the time zone description of events that name a time zone but have none.
	 */
	public void fillEventTimeZones()
	{
		Cursor cursor = mySqlDatabaseHelper.query("calendar", new String[] {"autoid", "eventTZ"}, "length(eventTZ)>0 AND IFNULL(eventTZInfo,'')=''",
				null, null, null, null);
		while (cursor.moveToNext())
		{
			ContentValues values = new ContentValues();
			values.put(CL_Tables.Events.EVENT_TIMEZONE_INFO, CL_Tables.Events.getTimeZoneInfo(m_context, TimeZone.getTimeZone(cursor.getString(1))));
			mySqlDatabaseHelper.update("calendar", values, "autoid=?", new String[] {cursor.getString(0)});
		}
		cursor.close();
	}

	/**
	 * Stores the next event alarm and the next task alarm in the alarmNext* settings (also kept
	 * locally, to be read while the database is closed) and schedules an alarm check for the
	 * earlier one. No meaning is known for iFlags; the caller passes 1.
	 */
	public void setNextAlarm(int iFlags)
	{
		String[] asArgs = new String[] {Long.toString(System.currentTimeMillis())};
		long lEvent = setNextAlarm("Event", mySqlDatabaseHelper.rawQuery("SELECT internal_events.alarmInstance, calendar.autoid, calendar.subject, calendar.location "
				+ "FROM internal_events INNER JOIN calendar ON internal_events.master_id=calendar.autoid "
				+ "WHERE internal_events.alarmInstance>? AND calendar.clxdeleted=0 ORDER BY internal_events.alarmInstance LIMIT 1", asArgs));
		long lTask = setNextAlarm("Task", mySqlDatabaseHelper.rawQuery("SELECT alarmDateTime, autoid, subject, location FROM tasks "
				+ "WHERE alarmDateTime>? AND completed=0 AND clxdeleted=0 ORDER BY alarmDateTime LIMIT 1", asArgs));

		long lNext = (lEvent == 0 || (lTask != 0 && lTask < lEvent)) ? lTask : lEvent;
		if (lNext > 0)
		{
			Intent intent = new Intent(m_context, GenericBroadcastReceiver.class);
			intent.setAction(GenericBroadcastReceiver.ACTION_SCHEDULE_NEXT_ALARM_CHECK);
			PendingIntent pi = PendingIntent.getBroadcast(m_context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			((AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, lNext, pi);
		}
	}

	// Cursor columns: time, autoid, subject, location; returns the time (0 for none)
	private long setNextAlarm(String sType, Cursor cursor)
	{
		boolean bFound = cursor.moveToFirst();
		long lTime = bFound ? cursor.getLong(0) : 0;
		DejaLink.setPrefLong(m_context, "alarmNextTime" + sType, lTime);
		DejaLink.setPrefLong(m_context, "alarmNextID" + sType, bFound ? cursor.getLong(1) : 0);
		DejaLink.setPrefStr(m_context, "alarmNextDescription" + sType, bFound ? cursor.getString(2) : "");
		DejaLink.setPrefStr(m_context, "alarmNextLocation" + sType, bFound ? cursor.getString(3) : "");
		cursor.close();
		return lTime;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Tasks and memos

	public void createPriorityString()
	{
		Cursor cursor = mySqlDatabaseHelper.rawQuery("SELECT DISTINCT priority FROM tasks", null);
		while (cursor.moveToNext())
		{
			ContentValues values = new ContentValues();
			values.put(CL_Tables.Tasks.PRIORITY_STRING, CL_Tables.Tasks.priorityToString(m_context, cursor.getInt(0)));
			mySqlDatabaseHelper.update("tasks", values, "priority=?", new String[] {cursor.getString(0)});
		}
		cursor.close();
	}

	/**
	 * Splits the note of each memo without a newnote into its subject and the rest.
	 */
	public void updateNewnoteField()
	{
		// The ids are read first, as the loop changes which memos the selection finds
		long[] alIds = toArray(mySqlDatabaseHelper.query("memos", new String[] {"autoid"}, "IFNULL(newnote,'')='' AND length(note)>0", null, null, null, null));
		for (int i = 0; alIds != null && i < alIds.length; i++)
		{
			String[] asId = new String[] {Long.toString(alIds[i])};
			String[] asNote = CL_Tables.Memos.splitNoteField(DatabaseUtils.stringForQuery(mySqlDatabaseHelper.mySqlDatabase, "SELECT note FROM memos WHERE autoid=?", asId));
			ContentValues values = new ContentValues();
			values.put(CL_Tables.Memos.SUBJECT, asNote[0]);
			values.put(CL_Tables.Memos.NEWNOTE, asNote[1]);
			mySqlDatabaseHelper.update("memos", values, "autoid=?", asId);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Expenses

	public HashMap<Long, ExpenseCurrencyInfo> getExpenseCurrencyInfoMap()
	{
		HashMap<Long, ExpenseCurrencyInfo> hashCurrency = new HashMap<Long, ExpenseCurrencyInfo>();
		Cursor cursor = mySqlDatabaseHelper.query(Expenses.TABLE_CURRENCY_NAME, CL_Tables.ExpenseCurrency.FIELDS_ALL, null, null, null, null, null);
		while (cursor.moveToNext())
		{
			ExpenseCurrencyInfo info = new ExpenseCurrencyInfo();
			info.Symbol = cursor.getString(CL_Tables.ExpenseCurrency.NAME_COL);
			info.Digits = cursor.getInt(CL_Tables.ExpenseCurrency.DIGITS_COL);
			hashCurrency.put(cursor.getLong(CL_Tables.ExpenseCurrency.ID_COL), info);
		}
		cursor.close();
		return hashCurrency;
	}

	public String getExpenseTypeName(int iType)
	{
		Cursor cursor = mySqlDatabaseHelper.query(Expenses.TABLE_TYPES_NAME, CL_Tables.ExpenseTypes.FIELDS_ALL, "_id=?", new String[] {Integer.toString(iType)},
				null, null, null);
		String sName = cursor.moveToFirst() ? cursor.getString(CL_Tables.ExpenseTypes.NAME_COL) : null;
		cursor.close();
		return sName;
	}

	/**
	 * Selects as History.getHistory does: category "-" for none, null or "*" for all; the filter
	 * text is not applied; an empty order is the default one.
	 */
	public Cursor getExpenses(String sFilter, String sCategory, String sOrderBy, boolean bShowPrivate)
	{
		String sSelection = null;
		ArrayList<String> arrayArgs = new ArrayList<String>();
		if (sCategory != null && sCategory.equals("-"))
		{
			sSelection = "(" + Expenses.CATEGORY + "=? OR " + Expenses.CATEGORY + " ISNULL)";
			arrayArgs.add("");
		}
		else if (sCategory != null && !sCategory.equals("*"))
		{
			sSelection = "(" + Expenses.CATEGORY + "=? OR " + Expenses.MULTICATEGORY + " LIKE ?)";
			arrayArgs.add(sCategory);
			arrayArgs.add("%;" + sCategory + ";%");
		}
		if (!bShowPrivate)
		{
			sSelection = (sSelection != null ? sSelection + " AND " : "") + Expenses.PRIVATE + "=?";
			arrayArgs.add("0");
		}
		return query(Expenses.TABLE_NAME, Expenses.EXPENSE_FIELDS_ALL, sSelection, arrayArgs.toArray(new String[arrayArgs.size()]),
				(sOrderBy == null || sOrderBy.length() == 0) ? Expenses.DEFAULT_SORTORDER : sOrderBy);
	}
}
