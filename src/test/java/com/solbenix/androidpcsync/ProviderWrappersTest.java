/*
 * Checks the parts of the app that stand between its own tables and the phone's providers. The
 * tests cover CalendarTable's URI and column names, which it picks by SDK level, the CRC it
 * computes over a row of the shared database's events table, and a batch of contact inserts
 * applied through the Clx classes, whose m_cInstance fields carry the platform objects.
 * Phone.start runs before each test, so statics set by an earlier test are cleared.
 */
package com.solbenix.androidpcsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderWrappersTest {
	@Before
	public void setUp() {
		Phone.start();
	}

	@Test
	public void updateUrisPicksTheCalendarNamesOfTheSdkLevel() {
		// The real level is saved so the finally block can put it back. CalendarTable keeps the
		// names in statics, so a level left at 7 or 13 would change the names every later test
		// sees.
		int iSdk = DejaLink.GetSdkVersion();
		try {
			// At level 13 the events URI already uses the com.android.calendar authority, but the
			// column names are still the older ones, such as _sync_account and originalEvent.
			DejaLink.m_iSdkVersion = 13;
			CalendarTable.updateUris();
			assertEquals("content://com.android.calendar/events", CalendarTable.CONTENT_URI.toString());
			assertEquals("_sync_account", CalendarTable.SYNC_ACCOUNT);
			assertEquals("access_level", CalendarTable.ACCESS_LEVEL);
			assertEquals("originalEvent", CalendarTable.ORIGINAL_EVENT);
			// Index 15 of the column array is the time zone column: "timezone" here, and
			// CALENDAR_TIME_ZONE at the real level below.
			assertEquals("timezone", CalendarTable.sTableColStrArray[15]);
			DejaLink.m_iSdkVersion = 7;
			CalendarTable.updateUris();
			assertEquals("content://calendar/calendars", CalendarTable.CALENDARS_URI.toString());
		} finally {
			DejaLink.m_iSdkVersion = iSdk;
			// Restoring m_iSdkVersion alone leaves the cached names as they were, so updateUris
			// has to run again.
			CalendarTable.updateUris();
		}
		// At the real level every name equals the CalendarContract constant, and index 22 of the
		// column array is the availability column.
		assertEquals(CalendarContract.Events.CONTENT_URI, CalendarTable.CONTENT_URI);
		assertEquals(CalendarContract.Calendars.CONTENT_URI, CalendarTable.CALENDARS_URI);
		assertEquals(CalendarContract.Reminders.CONTENT_URI, CalendarTable.REMINDERS_URI);
		assertEquals(CalendarContract.Calendars.ACCOUNT_NAME, CalendarTable.SYNC_ACCOUNT);
		assertEquals(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarTable.ACCESS_LEVEL);
		assertEquals(CalendarContract.Events.ORIGINAL_ID, CalendarTable.ORIGINAL_EVENT);
		assertEquals(CalendarContract.Calendars.CALENDAR_TIME_ZONE, CalendarTable.sTableColStrArray[15]);
		assertEquals(CalendarContract.Events.AVAILABILITY, CalendarTable.sTableColStrArray[22]);
	}

	@Test
	public void theEventCrcFollowsTheEventsContentOnly() {
		// initialize has to run first, so that sClSqlDatabase holds the handle used below.
		DejaLink.initialize(RuntimeEnvironment.getApplication());
		ClSqlDatabase db = DejaLink.sClSqlDatabase;
		ContentValues values = new ContentValues();
		values.put(CL_Tables.Events.SUBJECT, "Dentist");
		values.put(CL_Tables.Events.START_TIME_UTC, 1800000000000L);
		// The same values are inserted twice and get two ids, so equal CRCs below show that the id
		// does not enter the sum.
		long lId = db.insert(CL_Tables.Events.CONTENT_URI, values);
		long lOther = db.insert(CL_Tables.Events.CONTENT_URI, values);
		long lCRC = CalendarTable.calculateEventCRC(lId);

		assertNotEquals(0, lCRC);
		assertEquals(lCRC, CalendarTable.calculateEventCRC(lOther));
		// Writing the row through updateEventId with the CRC and empty values leaves the CRC as it
		// was.
		db.updateEventId(lId, lCRC, new ContentValues());
		assertEquals(lCRC, CalendarTable.calculateEventCRC(lId));
		values.put(CL_Tables.Events.SUBJECT, "Dentist at 9");
		db.update(ContentUris.withAppendedId(CL_Tables.Events.CONTENT_URI, lId), values, null, null);
		assertNotEquals(lCRC, CalendarTable.calculateEventCRC(lId));
		// Ids 0 and -1 give 0, the value the first assert rules out for a real row.
		assertEquals(0, CalendarTable.calculateEventCRC(0));
		assertEquals(0, CalendarTable.calculateEventCRC(-1));
	}

	@Test
	public void aBatchInsertsARawContactAndItsDataRowByBackReference() {
		ClxContentProviderOperation.initialize();
		ClxContentProviderOperationBuilder.initialize();
		ClxContentProviderResult.initialize();
		ClxContentResolver.initialize();
		// A raw list, as applyBatch takes it, holding the platform operations from m_cInstance
		// rather than the Clx objects.
		ArrayList list = new ArrayList();
		list.add(ClxContentProviderOperation.newInsert(ContactsApiWrapper.getRawContacts_CONTENT_URI())
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.google")
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "me@example.com").build().m_cInstance);
		// Back reference 0 sets RAW_CONTACT_ID to the id produced by operation 0, the raw contact
		// insert, so both rows go in one batch without the id being known beforehand.
		list.add(ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI())
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, "Ann Lee").build().m_cInstance);
		ClxContentResolver resolver = new ClxContentResolver();
		resolver.m_cInstance = Phone.resolver();

		ClxContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, list);
		assertEquals(2, results.length);
		results[0].clxGetAllFields();
		long lRawId = ContentUris.parseId(results[0].uri);
		Cursor cursor = Phone.resolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] {ContactsContract.RawContacts.ACCOUNT_NAME},
				ContactsContract.RawContacts._ID + "=?", new String[] {Long.toString(lRawId)}, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("me@example.com", cursor.getString(0));
		cursor.close();
		cursor = Phone.resolver().query(ContactsContract.Data.CONTENT_URI, new String[] {ContactsContract.Data.RAW_CONTACT_ID, StructuredName.DISPLAY_NAME},
				ContactsContract.Data.MIMETYPE + "=?", new String[] {StructuredName.CONTENT_ITEM_TYPE}, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		// The name row points at the id from the first result, which shows the back reference was
		// resolved.
		assertEquals(lRawId, cursor.getLong(0));
		assertEquals("Ann Lee", cursor.getString(1));
		cursor.close();
	}
}
