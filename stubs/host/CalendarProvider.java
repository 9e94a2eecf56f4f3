/*
 * Stands in for the phone's calendar provider (authority com.android.calendar, the tables of
 * android.provider.CalendarContract), which Robolectric does not have. Only the tables, columns
 * and calls the app uses: calendars, events (queried joined with their calendar) and reminders,
 * in an in-memory SQLite database (or in sDatabaseFile). Register it with
 * Robolectric.setupContentProvider(host.CalendarProvider.class, "com.android.calendar").
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

public class CalendarProvider extends ContentProvider
{
	/** The phone's own storage for this provider's rows; null keeps them in memory. */
	public static String sDatabaseFile = null;

	private SQLiteDatabase m_db = null;

	@Override
	public boolean onCreate()
	{
		m_db = sDatabaseFile == null ? SQLiteDatabase.create(null) : SQLiteDatabase.openOrCreateDatabase(sDatabaseFile, null);
		m_db.execSQL("CREATE TABLE IF NOT EXISTS Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, "
				+ "name TEXT, calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER, "
				+ "visible INTEGER NOT NULL DEFAULT 1, sync_events INTEGER NOT NULL DEFAULT 0, calendar_timezone TEXT, "
				+ "ownerAccount TEXT, maxReminders INTEGER NOT NULL DEFAULT 5, deleted INTEGER NOT NULL DEFAULT 0)");
		m_db.execSQL("CREATE TABLE IF NOT EXISTS Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, _sync_id TEXT, dirty INTEGER, "
				+ "calendar_id INTEGER NOT NULL, title TEXT, eventLocation TEXT, description TEXT, eventStatus INTEGER, "
				+ "selfAttendeeStatus INTEGER NOT NULL DEFAULT 0, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, "
				+ "duration TEXT, allDay INTEGER NOT NULL DEFAULT 0, hasAlarm INTEGER NOT NULL DEFAULT 0, rrule TEXT, "
				+ "rdate TEXT, exrule TEXT, exdate TEXT, original_id INTEGER, original_sync_id TEXT, "
				+ "originalInstanceTime INTEGER, originalAllDay INTEGER, lastDate INTEGER, "
				+ "hasAttendeeData INTEGER NOT NULL DEFAULT 0, availability INTEGER NOT NULL DEFAULT 0, "
				+ "deleted INTEGER NOT NULL DEFAULT 0)");
		m_db.execSQL("CREATE TABLE IF NOT EXISTS Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, "
				+ "minutes INTEGER, method INTEGER NOT NULL DEFAULT 0)");
		// removing a calendar row takes its events with it, removing an event row its reminders
		m_db.execSQL("CREATE TRIGGER IF NOT EXISTS calendar_cleanup DELETE ON Calendars BEGIN "
				+ "DELETE FROM Events WHERE calendar_id=old._id; END");
		m_db.execSQL("CREATE TRIGGER IF NOT EXISTS events_cleanup_delete DELETE ON Events BEGIN "
				+ "DELETE FROM Reminders WHERE event_id=old._id; END");
		// events are read with the columns of their calendar
		m_db.execSQL("CREATE VIEW IF NOT EXISTS view_events AS SELECT Events.*, account_name, account_type, calendar_displayName, "
				+ "calendar_color, calendar_access_level, visible, calendar_timezone, ownerAccount "
				+ "FROM Events JOIN Calendars ON Events.calendar_id=Calendars._id");
		return true;
	}

	private static String getTable(Uri uri)
	{
		String sPath = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);

		if (sPath.equals("events"))
			return "Events";
		if (sPath.equals("calendars"))
			return "Calendars";
		if (sPath.equals("reminders"))
			return "Reminders";
		throw new IllegalArgumentException("Unknown URL " + uri);
	}

	/**
	 * The selection, narrowed to the row whose id ends the path (content://com.android.calendar/events/5).
	 */
	private static String getWhere(Uri uri, String sSelection)
	{
		if (uri.getPathSegments().size() < 2)
			return sSelection;
		return "_id=?" + (TextUtils.isEmpty(sSelection) ? "" : " AND (" + sSelection + ")");
	}

	private static String[] getWhereArgs(Uri uri, String[] sSelectionArgs)
	{
		if (uri.getPathSegments().size() < 2)
			return sSelectionArgs;

		ArrayList<String> arrayArgs = new ArrayList<String>();
		arrayArgs.add(Long.toString(ContentUris.parseId(uri)));
		if (sSelectionArgs != null)
			Collections.addAll(arrayArgs, sSelectionArgs);
		return arrayArgs.toArray(new String[arrayArgs.size()]);
	}

	@Override
	public Cursor query(Uri uri, String[] sProjection, String sSelection, String[] sSelectionArgs, String sSortOrder)
	{
		String sTable = getTable(uri);

		if (sTable.equals("Events"))
			sTable = "view_events";
		return m_db.query(sTable, sProjection, getWhere(uri, sSelection), getWhereArgs(uri, sSelectionArgs), null, null, sSortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		String sTable = getTable(uri);
		long lId = m_db.insertOrThrow(sTable, null, values);

		// an event with a reminder has an alarm
		if (sTable.equals("Reminders"))
			m_db.execSQL("UPDATE Events SET hasAlarm=1 WHERE _id=?", new Object[] { values.getAsLong("event_id") });

		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), lId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String sSelection, String[] sSelectionArgs)
	{
		return m_db.update(getTable(uri), values, getWhere(uri, sSelection), getWhereArgs(uri, sSelectionArgs));
	}

	/**
	 * Values of one column of the rows that match, read before those rows change.
	 */
	private ArrayList<String> getColumn(String sTable, String sColumn, String sWhere, String[] sWhereArgs)
	{
		ArrayList<String> arrayValues = new ArrayList<String>();
		Cursor cursor = m_db.query(true, sTable, new String[] { sColumn }, sWhere, sWhereArgs, null, null, null, null);

		while (cursor.moveToNext())
			arrayValues.add(cursor.getString(0));
		cursor.close();
		return arrayValues;
	}

	/**
	 * Events follow CalendarContract: a sync adapter, or any caller for an event never synced (no
	 * _sync_id), removes the row (a local recurring event takes its exceptions along); otherwise
	 * the event, with its exceptions, is only marked deleted and dirty for its sync adapter, and
	 * loses its reminders. Deleting reminders clears hasAlarm of events left without any.
	 */
	@Override
	public int delete(Uri uri, String sSelection, String[] sSelectionArgs)
	{
		String sTable = getTable(uri);
		String sWhere = getWhere(uri, sSelection);
		String[] sWhereArgs = getWhereArgs(uri, sSelectionArgs);
		boolean bSyncAdapter = uri.getBooleanQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, false);
		int iCount = 0;

		if (sTable.equals("Calendars"))
			return m_db.delete(sTable, sWhere, sWhereArgs);

		if (sTable.equals("Reminders"))
		{
			ArrayList<String> arrayEventIds = getColumn(sTable, "event_id", sWhere, sWhereArgs);

			iCount = m_db.delete(sTable, sWhere, sWhereArgs);
			for (String sEventId : arrayEventIds)
			{
				m_db.execSQL("UPDATE Events SET hasAlarm=0 WHERE _id=?1 AND NOT EXISTS (SELECT 1 FROM Reminders WHERE event_id=?1)",
						new Object[] { sEventId });
			}
			return iCount;
		}

		for (String sId : getColumn("view_events", "_id", sWhere, sWhereArgs))
		{
			Cursor cursor = m_db.query("Events", new String[] { "_sync_id", "rrule", "rdate" }, "_id=?", new String[] { sId },
					null, null, null);

			if (cursor.moveToFirst())
			{
				boolean bLocal = TextUtils.isEmpty(cursor.getString(0));
				boolean bRecurring = !TextUtils.isEmpty(cursor.getString(1)) || !TextUtils.isEmpty(cursor.getString(2));
				// a sync adapter removing an event already synced removes its exceptions itself
				boolean bWithExceptions = bRecurring && (bLocal || !bSyncAdapter);
				String sWhereEvent = bWithExceptions ? "_id=? OR original_id=?" : "_id=?";
				String[] sWhereEventArgs = bWithExceptions ? new String[] { sId, sId } : new String[] { sId };

				if (bSyncAdapter || bLocal)
				{
					m_db.delete("Events", sWhereEvent, sWhereEventArgs);
				}
				else
				{
					ContentValues values = new ContentValues();
					values.put("deleted", 1);
					values.put("dirty", 1);
					m_db.update("Events", values, sWhereEvent, sWhereEventArgs);
					m_db.delete("Reminders", "event_id=?", new String[] { sId });
				}
				iCount++;
			}
			cursor.close();
		}
		return iCount;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}
}
