package com.solbenix.androidpcsync;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Arrays;

/**
 * URIs and column names of the Android calendar provider. They differ by SDK level, so
 * updateUris() sets them: CalendarContract names from SDK 14, authority com.android.calendar from
 * SDK 8 and "calendar" before.
 */
public class CalendarTable
{
	public static final String TAG = "CalendarTable";

	public static final String CALLER_IS_SYNCADAPTER = CalendarContract.CALLER_IS_SYNCADAPTER;
	public static final int CAL_ACCESS_OWNER = CalendarContract.Calendars.CAL_ACCESS_OWNER;
	public static final String MAX_REMINDERS = CalendarContract.Calendars.MAX_REMINDERS;

	public static Uri CONTENT_URI = null;		// events
	public static Uri CALENDARS_URI = null;
	public static Uri REMINDERS_URI = null;

	public static String SYNC_ACCOUNT = null;
	public static String SYNC_ACCOUNT_TYPE = null;
	public static String DISPLAY_NAME = null;
	public static String ACCESS_LEVEL = null;
	public static String COLOR = null;
	public static String TIMEZONE = null;			// the calendar's time zone
	public static String VISIBLE = null;
	/**
	 * The parent of an exception: its Android id from SDK 14, its sync id before.
	 */
	public static String ORIGINAL_EVENT = null;

	/**
	 * Events projection of CalendarSync.processAndroidEvents, which reads it by index.
	 */
	public static String[] sTableColStrArray = null;

	/**
	 * Fields of a CL_Tables.Events record that calculateEventCRC covers.
	 */
	private static final String[] CRC_FIELDS = {
		CL_Tables.Events.SUBJECT,
		CL_Tables.Events.CATEGORY,
		CL_Tables.Events.MULTICATEGORY,
		CL_Tables.Events.START_TIME_UTC,
		CL_Tables.Events.END_TIME_UTC,
		CL_Tables.Events.ALL_DAY,
		CL_Tables.Events.ALARM_MINS,
		CL_Tables.Events.RRULE,
		CL_Tables.Events.EXCEPTION_DATES,
		CL_Tables.Events.CUSTOM_DATES,
		CL_Tables.Events.EVENT_TIMEZONE,
		CL_Tables.Events.NOTE,
		CL_Tables.Events.LOCATION,
		CL_Tables.Events.PRIVATE,
		CL_Tables.Events.PARENT_ID,
		CL_Tables.Events.BUSY_STATUS,
	};

	static
	{
		updateUris();
	}

	public static void updateUris()
	{
		int iSdk = DejaLink.GetSdkVersion();
		String sAuthority = (iSdk >= 8) ? CalendarContract.AUTHORITY : "calendar";
		String sBusy;

		CONTENT_URI = Uri.parse("content://" + sAuthority + "/events");
		CALENDARS_URI = Uri.parse("content://" + sAuthority + "/calendars");
		REMINDERS_URI = Uri.parse("content://" + sAuthority + "/reminders");

		if (iSdk >= 14)
		{
			SYNC_ACCOUNT = CalendarContract.Calendars.ACCOUNT_NAME;
			SYNC_ACCOUNT_TYPE = CalendarContract.Calendars.ACCOUNT_TYPE;
			DISPLAY_NAME = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME;
			ACCESS_LEVEL = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL;
			COLOR = CalendarContract.Calendars.CALENDAR_COLOR;
			TIMEZONE = CalendarContract.Calendars.CALENDAR_TIME_ZONE;
			VISIBLE = CalendarContract.Calendars.VISIBLE;
			ORIGINAL_EVENT = CalendarContract.Events.ORIGINAL_ID;
			sBusy = CalendarContract.Events.AVAILABILITY;
		}
		else
		{
			SYNC_ACCOUNT = "_sync_account";
			SYNC_ACCOUNT_TYPE = "_sync_account_type";
			DISPLAY_NAME = "displayName";
			ACCESS_LEVEL = "access_level";
			COLOR = "color";
			TIMEZONE = "timezone";
			VISIBLE = "selected";
			ORIGINAL_EVENT = "originalEvent";
			sBusy = "transparency";		// not read before SDK 14
		}

		sTableColStrArray = new String[] {
			"_id",					// 0
			"calendar_id",			// 1
			"title",				// 2
			"dtstart",				// 3
			"dtend",				// 4
			"allDay",				// 5
			"description",			// 6
			"eventLocation",		// 7
			"rrule",				// 8
			"rdate",				// 9
			"exrule",				// 10
			"exdate",				// 11
			"selfAttendeeStatus",	// 12
			"hasAlarm",				// 13
			"duration",				// 14
			TIMEZONE,				// 15
			"eventTimezone",		// 16
			ORIGINAL_EVENT,			// 17
			"originalInstanceTime",	// 18
			"lastDate",				// 19
			"originalAllDay",		// 20
			"_sync_id",				// 21
			sBusy,					// 22
		};
	}

	/**
	 * CRC32 of the stored CL event's CRC_FIELDS, each as text followed by a 0 byte. Returns 0 for
	 * an autoid <= 0, without a database, or when the event does not exist.
	 */
	public static long calculateEventCRC(long autoid)
	{
		long lCRC = 0;

		if (autoid <= 0 || DejaLink.sClSqlDatabase == null)
			return lCRC;

		Cursor cursor = DejaLink.sClSqlDatabase.getEvent(autoid);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
				lCRC = ClSqlDatabase.calculateCRC(cursor, Arrays.asList(CRC_FIELDS));
			cursor.close();
		}

		return lCRC;
	}
}
