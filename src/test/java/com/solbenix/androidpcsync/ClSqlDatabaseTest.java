/*
 * Exercises ClSqlDatabase through the instance that DejaLink.initialize leaves in sClSqlDatabase,
 * checking results both through its own methods and by reading the database directly. Phone.pc()
 * gives the raw database as the PC reads it. The tests cover creation of every table, preferences
 * that overwrite rather than duplicate, persistence across a reopen, change checks that skip sync
 * stamps, column order of read cursors, recurring-event expansion, history by category, and the
 * expense export. The helpers addContact and addEvent insert through ClSqlDatabase.insert, and the
 * ids they return are used later as autoid keys.
 */
package com.solbenix.androidpcsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClSqlDatabaseTest {
	private Context m_context;
	private ClSqlDatabase m_db;

	/**
	 * Phone.start runs before DejaLink.initialize, and the test keeps the static database that
	 * initialize leaves behind.
	 */
	@Before
	public void setUp() {
		Phone.start();
		m_context = RuntimeEnvironment.getApplication();
		DejaLink.initialize(m_context);
		m_db = DejaLink.sClSqlDatabase;
	}

	/**
	 * Sets modifiedHH, modifiedPC and version to 1 so the change test can raise them to 2 and
	 * still see no change. For "Ann" and "Lee" the full name is "Ann Lee".
	 */
	private long addContact(String sFirst, String sLast) {
		ContentValues values = new ContentValues();
		values.put("firstName", sFirst);
		values.put("lastName", sLast);
		values.put("fullName", sFirst + " " + sLast);
		values.put("modifiedHH", 1);
		values.put("modifiedPC", 1);
		values.put("version", 1);
		return m_db.insert(CL_Tables.ClxContacts.CONTENT_URI, values);
	}

	/**
	 * The end is one hour (3600000 ms) after the start. The id is stored as the string "77" and
	 * read back as the long 77 at ANDROID_ID_COL.
	 */
	private long addEvent(String sSubject, long lStart) {
		ContentValues values = new ContentValues();
		values.put(CL_Tables.Events.SUBJECT, sSubject);
		values.put(CL_Tables.Events.START_TIME_UTC, lStart);
		values.put(CL_Tables.Events.END_TIME_UTC, lStart + 3600000);
		values.put("id", "77");
		return m_db.insert(CL_Tables.Events.CONTENT_URI, values);
	}

	@Test
	public void aNewDatabaseGetsEveryTableAndItsPreferencesReachThePC() {
		// An old version of 0, together with wasDBMissing, marks a database created during this
		// run.
		assertEquals(0, m_db.m_lOldVersion);
		assertTrue(ClSqlDatabase.wasDBMissing(m_context));
		// Each key is written twice so that the checks further down prove the later value wins and
		// only one row per name is kept.
		m_db.setPrefStr("name", "first");
		m_db.setPrefStr("name", "second");
		m_db.setPrefLong("count", 5, false);
		m_db.setPrefLong("count", 7, false);
		// The commit comes before the PC-side queries, which read the preferences table directly
		// rather than through ClSqlDatabase.
		m_db.checkCommitPrefs(true);
		assertEquals("second", m_db.getPrefStr("name", null));
		assertEquals(7, m_db.getPrefLong("count", -1));
		// A name that was never set returns the default that is passed in.
		assertEquals(-1, m_db.getPrefLong("missing", -1));

		SQLiteDatabase pc = Phone.pc();
		// Each of the fifteen names must appear exactly once in sqlite_master as a table.
		for (String sTable : new String[] {"preferences", "contacts", "calendar", "internal_events", "categories", "memos", "tasks", "userfields",
				"ringtones", "deleted", "history", "expenses", "expense_types", "expense_methods", "expense_currency"})
			assertEquals(sTable, 1, DatabaseUtils.queryNumEntries(pc, "sqlite_master", "type=? AND name=?", new String[] {"table", sTable}));
		// String preferences land in value_str and long preferences in value_int.
		assertEquals("second", DatabaseUtils.stringForQuery(pc, "SELECT value_str FROM preferences WHERE name=?", new String[] {"name"}));
		assertEquals(7, DatabaseUtils.longForQuery(pc, "SELECT value_int FROM preferences WHERE name=?", new String[] {"count"}));
		assertEquals(1, DatabaseUtils.queryNumEntries(pc, "preferences", "name=?", new String[] {"count"}));
		pc.close();
	}

	@Test
	public void rowsWrittenInATransactionAreThereWhenTheAppOpensTheDatabaseAgain() {
		m_db.beginTransaction();
		long lId = addContact("Ann", "Lee");
		m_db.setPrefLong("count", 3, false);
		// The test never marks the transaction successful, yet it expects the contact and the
		// preference to survive a reopen.
		m_db.endTransaction();
		assertFalse(m_db.inTransaction());

		// Reopening through Phone.start and initialize replaces sClSqlDatabase, so the fresh
		// instance is read into a local.
		Phone.start();
		DejaLink.initialize(m_context);
		ClSqlDatabase db = DejaLink.sClSqlDatabase;
		// A nonzero old version with no update flag shows that the existing file was reused rather
		// than recreated.
		assertNotEquals(0, db.m_lOldVersion);
		assertFalse(db.m_bUpdatedDb);
		assertFalse(ClSqlDatabase.wasDBMissing(m_context));
		assertFalse(ClSqlDatabase.wasDBInvalid(m_context));
		assertEquals(3, db.getPrefLong("count", 0));
		Cursor cursor = db.getContact(lId);
		assertEquals(1, cursor.getCount());
		cursor.close();
	}

	@Test
	public void theChangeCheckIgnoresTheSyncStampsButSeesAFieldChange() {
		long lId = addContact("Ann", "Lee");
		ContentValues values = new ContentValues();
		values.put("firstName", "Ann");
		values.putNull("middleName");
		values.put("modifiedHH", 2);
		values.put("modifiedPC", 2);
		values.put("version", 2);
		// The stamps modifiedHH, modifiedPC and version differ (2 against 1) and middleName is
		// null against an unset column, yet no change is reported.
		assertFalse(m_db.isContactChanged(values, lId));
		values.put("firstName", "Anne");
		assertTrue(m_db.isContactChanged(values, lId));
		// Id lId + 1 has no row, so even empty values count as a change.
		assertTrue(m_db.isContactChanged(new ContentValues(), lId + 1));

		long lEvent = addEvent("Dentist", 1800000000000L);
		values = new ContentValues();
		values.put(CL_Tables.Events.START_TIME_UTC, 1800000000000L);
		values.put("modifiedHH", 2);
		// The URI form of the check reaches the event row. Only the stamp differs, so no change is
		// reported; moving the start 60000 ms (one minute) later does count as a change.
		assertFalse(m_db.isRecordChanged(ContentUris.withAppendedId(CL_Tables.Events.CONTENT_URI, lEvent), values));
		values.put(CL_Tables.Events.START_TIME_UTC, 1800000060000L);
		assertTrue(m_db.isEventChanged(values, lEvent));
	}

	@Test
	public void aContactAndAnEventReadBackInTheirColumnOrder() {
		long lId = addContact("Ann", "Lee");
		Cursor cursor = m_db.getContact(lId);
		// The column names must match the full field arrays in order, because the _COL constants
		// index straight into the cursor.
		assertArrayEquals(CL_Tables.ClxContacts.CONTACT_FIELDS_ALL, cursor.getColumnNames());
		assertTrue(cursor.moveToFirst());
		assertEquals(lId, cursor.getLong(CL_Tables.ClxContacts.CONTACT_ID_COL));
		assertEquals("Ann", cursor.getString(CL_Tables.ClxContacts.CONTACT_FIRSTNAME_COL));
		assertEquals("Lee", cursor.getString(CL_Tables.ClxContacts.CONTACT_LASTNAME_COL));
		cursor.close();

		long lEvent = addEvent("Dentist", 1800000000000L);
		cursor = m_db.getEvent(lEvent);
		assertArrayEquals(CL_Tables.Events.EVENTS_FIELDS_ALL, cursor.getColumnNames());
		assertTrue(cursor.moveToFirst());
		assertEquals(lEvent, cursor.getLong(CL_Tables.Events.ID_COL));
		assertEquals("Dentist", cursor.getString(CL_Tables.Events.SUBJECT_COL));
		assertEquals(1800000000000L, cursor.getLong(CL_Tables.Events.START_TIME_UTC_COL));
		assertEquals(77, cursor.getLong(CL_Tables.Events.ANDROID_ID_COL));
		// The event was inserted without an alarm, and it reads back -1.
		assertEquals(-1, cursor.getLong(CL_Tables.Events.ALARM_COL));
		cursor.close();
	}

	@Test
	public void theUpkeepAfterAPCSyncGivesARepeatingEventOneInternalEventPerTime() {
		long lEvent = addEvent("Standup", 1800000000000L);
		ContentValues values = new ContentValues();
		// The daily and monthly rules carry COUNT, so they must yield exactly 5 and 6 internal
		// events.
		values.put(CL_Tables.Events.RRULE, "RRULE:FREQ=DAILY;COUNT=5");
		m_db.update(ContentUris.withAppendedId(CL_Tables.Events.CONTENT_URI, lEvent), values, null, null);
		long lMonthly = addEvent("Review", 1800000000000L);
		// The same values object is reused, and each put replaces RRULE, so every update sends
		// only one rule.
		values.put(CL_Tables.Events.RRULE, "RRULE:FREQ=MONTHLY;COUNT=6");
		m_db.update(ContentUris.withAppendedId(CL_Tables.Events.CONTENT_URI, lMonthly), values, null, null);
		long lWeekly = addEvent("Gym", 1700049600000L);	// a Wednesday noon years ago
		// The weekly rule has no COUNT and starts in the past, so its expansion runs to many rows;
		// the check below asks for more than 100.
		values.put(CL_Tables.Events.RRULE, "RRULE:FREQ=WEEKLY");
		m_db.update(ContentUris.withAppendedId(CL_Tables.Events.CONTENT_URI, lWeekly), values, null, null);

		m_db.rebuildInternalEvents(m_context, false);

		// The comparison uses the default time zone, so every instance must keep the master's
		// local weekday and minute of day.
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(1700049600000L);
		// Reads internal_events directly through the helper's raw database, filtered by the master
		// event's id.
		Cursor cursor = m_db.mySqlDatabaseHelper.mySqlDatabase.query("internal_events", new String[] { CL_Tables.InternalEvents.START_TIME_UTC },
				"master_id=?", new String[] { Long.toString(lWeekly) }, null, null, null);
		assertTrue(cursor.getCount() > 100);
		Calendar instance = Calendar.getInstance();
		while (cursor.moveToNext()) {
			instance.setTimeInMillis(cursor.getLong(0));
			assertEquals(start.get(Calendar.DAY_OF_WEEK), instance.get(Calendar.DAY_OF_WEEK));
			assertEquals(start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE), instance.get(Calendar.HOUR_OF_DAY) * 60 + instance.get(Calendar.MINUTE));
		}
		cursor.close();
		assertEquals(5, DatabaseUtils.queryNumEntries(m_db.mySqlDatabaseHelper.mySqlDatabase, "internal_events", "master_id=?",
				new String[] { Long.toString(lEvent) }));
		assertEquals(6, DatabaseUtils.queryNumEntries(m_db.mySqlDatabaseHelper.mySqlDatabase, "internal_events", "master_id=?",
				new String[] { Long.toString(lMonthly) }));
	}

	@Test
	public void historyIsReadBackByCategoryAndItsDeleteUpdatesTheContact() {
		long lContact = addContact("Ann", "Lee");
		ContentValues values = new ContentValues();
		values.put(History.FIELD_SUBJECT, "Call Ann");
		// Categories and contact ids are stored between semicolons, for example ";Work;".
		values.put(History.FIELD_MULTICATEGORY, ";Work;");
		values.put(History.FIELD_CONTACTIDS, ";" + lContact + ";");
		long lHistory = History.insert(values);
		// Reusing the values keeps the ";Work;" category on the second, private row.
		values.put(History.FIELD_SUBJECT, "Private call");
		values.put(History.FIELD_PRIVATE, 1);
		values.put(History.FIELD_CONTACTIDS, "");
		History.insert(values);

		// Both rows carry Work, but only the non-private one comes back when the last argument is
		// false.
		Cursor cursor = History.getHistory(null, "Work", null, false);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(lHistory, cursor.getLong(History.COL_ID));
		assertEquals("Call Ann", cursor.getString(History.COL_SUBJECT));
		cursor.close();

		// This sets hasHistory to YES for each id in the list. Deleting the only history of that
		// contact then turns the flag back to NO.
		m_db.updateContactHasHistory(";" + lContact + ";");
		assertEquals(CL_Tables.ClxContacts.HASHISTORY_YES, hasHistory(lContact));
		History.delete(lHistory);
		// With "*" and true, the private row that remains is counted.
		cursor = History.getHistory(null, "*", null, true);
		assertEquals(1, cursor.getCount());
		cursor.close();
		assertEquals(CL_Tables.ClxContacts.HASHISTORY_NO, hasHistory(lContact));
	}

	/**
	 * Looks the contact up by autoid, which is the id that insert returned.
	 */
	private long hasHistory(long lContact) {
		return DatabaseUtils.longForQuery(m_db.mySqlDatabaseHelper.mySqlDatabase, "SELECT hasHistory FROM contacts WHERE autoid=?",
				new String[] {Long.toString(lContact)});
	}

	@Test
	public void theExpenseExportNamesTypeCurrencyAndMethodOfTheCategorysExpenses() {
		SQLiteDatabase pc = Phone.pc();
		ContentValues values = new ContentValues();
		// Expense type 3 is "Meals". The same values are reused for currency 2, which overwrites
		// _id and name and adds "$" with 2 digits.
		values.put("_id", 3);
		values.put("name", "Meals");
		pc.insert(Expenses.TABLE_TYPES_NAME, null, values);
		values.put("_id", 2);
		values.put("name", "$");
		values.put("digits", 2);
		pc.insert(Expenses.TABLE_CURRENCY_NAME, null, values);
		// A fresh object keeps _id, name and digits out of the expense rows.
		values = new ContentValues();
		values.put(Expenses.TYPE, 3);
		values.put(Expenses.AMOUNT, 1234);
		values.put(Expenses.PAYMENT, 1);
		values.put(Expenses.CURRENCY, 2);
		values.put(Expenses.VENDOR, "Diner");
		values.put(Expenses.CATEGORY, "Work");
		pc.insert(Expenses.TABLE_NAME, null, values);
		values.put(Expenses.VENDOR, "Garage");
		values.put(Expenses.CATEGORY, "Home");
		pc.insert(Expenses.TABLE_NAME, null, values);
		pc.close();

		String sFile = Utility.fileToString(Expenses.exportToFile(m_context, "Work"));
		// The expected line begins with CRLF and is tab-separated. The amount is formatted through
		// getFormattedCurrency, and payment 1 is expected to show as the Cash string.
		String sLine = "\r\nMeals\t" + Expenses.getFormattedCurrency("$", 2, 1234) + "\t" + m_context.getString(R.string.Cash) + "\tDiner\t";
		assertTrue(sFile, sFile.contains(sLine));
		// The Home expense with vendor Garage must not appear in the Work export.
		assertFalse(sFile, sFile.contains("Garage"));
	}
}
