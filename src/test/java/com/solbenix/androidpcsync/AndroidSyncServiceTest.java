/*
 * Robolectric tests that start AndroidSyncService against the Phone test double and the PC-side
 * SQLite database from Phone.pc(). Each test writes rows and preference flags on the PC side, runs
 * the service, waits with Host.settle(5), then checks the phone's contacts and calendar, the PC
 * tables, the flags and the scheduled alarm.
 */
package com.solbenix.androidpcsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CalendarContract;
import android.widget.TextView;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidSyncServiceTest {
	/**
	 * Every test starts from a fresh Phone that has one com.google account, which the tests'
	 * calendars and contacts belong to.
	 */
	@Before
	public void setUp() {
		Phone.start();
		Phone.addAccount("com.google", "me@example.com");
	}

	@Test
	public void startedServiceWritesThePCsRowsToThePhoneAndSchedulesTheNextAutoSync() {
		Phone.addCalendar("com.google", "me@example.com");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SQLiteDatabase db = Phone.pc();
		pcWritesContactAndEvent(db, "Ann", "555-0101", "Dentist");
		Phone.setPref(db, "androidAutoSyncSyncContactsToAndroid", 1);
		Phone.setPref(db, "androidAutoSyncSyncCalendarToAndroid", 1);
		// 3600000 ms is one hour, so the alarm is expected more than 3,500,000 ms after the
		// current time.
		Phone.setPref(db, "androidAutoSyncAutoSyncTime", 3600000);

		activity.startService(new Intent(activity, AndroidSyncService.class));
		Host.settle(5);

		assertEquals(1, Phone.phoneCount("555-0101"));
		assertEquals(1, eventCount("Dentist"));
		// Each direction flag the sync acted on is reset to 0 afterwards.
		assertEquals(0, pref(db, "androidAutoSyncSyncContactsToAndroid"));
		assertEquals(0, pref(db, "androidAutoSyncSyncCalendarToAndroid"));
		assertEquals(activity.getString(R.string.key_syncComplete), ((TextView) activity.findViewById(R.id.TextViewSyncProgress)).getText().toString());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm fires at the time stored in the next-auto-sync preference, and its intent
		// targets GenericBroadcastReceiver.
		assertEquals(pref(db, "androidAutoSyncNextAutoSync"), alarm.getTriggerAtMs());
		assertEquals(GenericBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 3500000);
	}

	@Test
	public void stickyStartWithNoIntentSyncsOnlyFlaggedConduitsInTheFlaggedDirection() {
		long lCalendar = Phone.addCalendar("com.google", "me@example.com");
		Phone.addContact("com.google", "me@example.com", "Bob", "Ray", "555-0102");
		Phone.addEvent(lCalendar, "Gym", 1800000000000L, 1800003600000L);
		// The activity is destroyed before the service is built, so this sync runs with no
		// activity on screen.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		SQLiteDatabase db = Phone.pc();
		pcWritesContactAndEvent(db, "Ann", "555-0101", "Dentist");
		AndroidSyncService service = Robolectric.buildService(AndroidSyncService.class).create().get();

		// A null intent is what a restarted sticky service receives. With no flags set, nothing
		// moves in either direction: Ann stays off the phone and the PC keeps one contact.
		service.onStartCommand(null, 0, 1);
		Host.settle(5);
		assertEquals(0, Phone.phoneCount("555-0101"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "contacts"));

		// Only contacts-from-Android and calendar-to-Android are flagged, so Bob is imported,
		// Dentist is exported, Ann is not exported and Gym is not imported.
		Phone.setPref(db, "androidAutoSyncSyncContactsFromAndroid", 1);
		Phone.setPref(db, "androidAutoSyncSyncCalendarToAndroid", 1);
		service.onStartCommand(null, 0, 2);
		Host.settle(5);

		assertEquals(1, DatabaseUtils.queryNumEntries(db, "contacts", "firstName=?", new String[] { "Bob" }));
		assertEquals(0, Phone.phoneCount("555-0101"));
		assertEquals(1, eventCount("Dentist"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "calendar", "subject=?", new String[] { "Gym" }));
	}

	/**
	 * Writes one contact and one one-hour event (1800003600000 - 1800000000000 = 3,600,000 ms),
	 * both with modifiedPC 1000, after pcAddsCategory(db, null).
	 */
	private static void pcWritesContactAndEvent(SQLiteDatabase db, String sFirstName, String sPhone, String sSubject) {
		Phone.pcAddsCategory(db, null);
		ContentValues values = new ContentValues();
		values.put("firstName", sFirstName);
		values.put("lastName", "Lee");
		values.put("phoneValue1", sPhone);
		values.put("modifiedPC", 1000);
		db.insert("contacts", null, values);
		values.clear();
		values.put("subject", sSubject);
		values.put("startTimestampUTC", 1800000000000L);
		values.put("endTimestampUTC", 1800003600000L);
		values.put("modifiedPC", 1000);
		db.insert("calendar", null, values);
	}

	private static long pref(SQLiteDatabase db, String sName) {
		// longForQuery throws if the preference row is missing.
		return DatabaseUtils.longForQuery(db, "SELECT value_int FROM preferences WHERE name=?", new String[] { sName });
	}

	private static int eventCount(String sTitle) {
		// Counts calendar events whose title matches exactly; try-with-resources closes the
		// cursor.
		try (Cursor cursor = Phone.resolver().query(CalendarContract.Events.CONTENT_URI, null, CalendarContract.Events.TITLE + "=?", new String[] { sTitle }, null)) {
			return cursor.getCount();
		}
	}
}
