/*
 * Drives MainActivity under Robolectric against a simulated phone built with Phone (accounts,
 * contacts, calendars, events) and the shared database, which Phone.pc() opens the way the PC sees
 * it. A sync click runs phase one: the phone's records are written into the database, a backup is
 * made and the storage is handed to the PC. Tests then play the PC by editing rows and setting the
 * sync preference to -1, and a further click or mount runs phase two, which writes the PC's
 * changes back into the phone. Each click is followed by Host.settle before any assertion. Other
 * tests cover the setup dialog, cancelling a sync, manual mode with its hand-shake file, the wake
 * lock across recreation, incremental rereads and account filtering.
 */
package com.solbenix.androidpcsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Every simulated contact and calendar is created under this account type and name.
	 */
	private static final String TYPE = "com.google";
	private static final String NAME = "me@example.com";

	@Before
	public void setUp() {
		Phone.start();
	}

	@Test
	public void launchCreatesTheDatabaseAndAsksForSetup() {
		MainActivity activity = launch();

		assertTrue(new File(DejaLink.getStorageFileDb(activity)).exists());
		assertEquals("Last sync: Never", text(activity, R.id.TextViewLastSync));
		ShadowDialog.getLatestDialog().findViewById(R.id.Button02).performClick();
		assertTrue(activity.isFinishing());

		activity = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.Button01).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, DejaLink.getPrefLong("setupComplete", 0));
	}

	@Test
	public void syncWritesThePhonesContactsAndEventsIntoTheDatabaseAndHandsItToThePC() {
		long lAnn = addPhoneData()[0];
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, lAnn);
		// A small PNG is attached to Ann's raw contact. After the sync, pictureFile must name a
		// non-empty file under ContactPictures.
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo());
		Phone.resolver().insert(ContactsContract.Data.CONTENT_URI, values);
		MainActivity activity = launch();
		// Contacts reach the PC only after the PC side has a contacts category. Passing "-"
		// instead of null leaves every contact out, as another test shows.
		addContactsCategory(null);

		clickSync(activity);

		// Each query concatenates its columns and orders by name, so the pipe-joined result is
		// fixed.
		assertEquals("Ann Lee 555-0101|Bob Ray 555-0102|Eve Fox 555-0103", pcQuery("SELECT firstName || ' ' || lastName || ' ' || phoneValue1 FROM contacts ORDER BY firstName"));
		assertEquals("Dentist 1800000000000|Gym 1800100000000", pcQuery("SELECT subject || ' ' || startTimestampUTC FROM calendar ORDER BY subject"));
		String sPicture = pcQuery("SELECT pictureFile FROM contacts WHERE firstName='Ann'");
		assertTrue(new File(DejaLink.getStorageLocationDb() + "ContactPictures", new File(sPicture).getName()).length() > 0);
		// Phase one leaves a backup whose name is androidpcsync followed by a date-shaped part and
		// .db.
		assertTrue(new File(DejaLink.getStorageLocationDb() + "Backup").list()[0].matches("androidpcsync\\d{4}-\\d{2}-\\d{2}\\.db"));
		// Phase one leaves sync at 1. The PC sets it to -1 after its round, and phase two returns
		// it to 0.
		assertEquals("1", pcQuery("SELECT value_int FROM preferences WHERE name='sync'"));
		// After phase one the screen waits for MTP, the button is enabled again and the storage
		// stays shared.
		assertEquals(activity.getString(R.string.sync_instructions_wait_mtp), text(activity, R.id.TextViewSyncProgress));
		assertTrue(activity.findViewById(R.id.ButtonSync).isEnabled());
		assertEquals(Environment.MEDIA_SHARED, Environment.getExternalStorageState());
	}

	@Test
	public void phaseTwoWritesThePCsNewChangedAndDeletedRecordsIntoThePhone() {
		long[] lIds = addPhoneData();
		long lEve = lIds[2];
		ContentValues birthday = new ContentValues();
		// Ann's birthday is a separate data row. It must survive phase two rewriting her phone
		// number.
		birthday.put(ContactsContract.Data.RAW_CONTACT_ID, lIds[0]);
		birthday.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
		birthday.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
		birthday.put(ContactsContract.CommonDataKinds.Event.START_DATE, "1980-03-15");
		Phone.resolver().insert(ContactsContract.Data.CONTENT_URI, birthday);
		MainActivity activity = launch();
		addContactsCategory(null);
		clickSync(activity);
		// Eve is untouched on the PC, so phase two must leave her raw contact version unchanged.
		String sEveVersion = rawContactVersion(lEve);
		// the PC's round: one new, one changed and one deleted record of each kind, after an earlier round
		SQLiteDatabase pc = Phone.pc();
		ContentValues values = new ContentValues();
		values.put("firstName", "Cy");
		values.put("lastName", "Dee");
		values.put("fullName", "Cy Dee");
		values.put("phoneValue1", "555-0104");
		// Each PC change carries modifiedPC 5000, after the 1000 stored further down as
		// lastSync_PcTime_PreProcessed.
		values.put("modifiedPC", 5000);
		pc.insert("contacts", null, values);
		pc.execSQL("UPDATE contacts SET phoneValue1='555-0199', modifiedPC=5000 WHERE firstName='Ann'");
		// Setting clxdeleted to 1 marks the record as deleted on the PC, so Bob and Gym must
		// disappear from the phone.
		pc.execSQL("UPDATE contacts SET clxdeleted=1, modifiedPC=5000 WHERE firstName='Bob'");
		values.clear();
		values.put("subject", "Lunch");
		values.put("startTimestampUTC", 1800007200000L);
		values.put("endTimestampUTC", 1800010800000L);
		values.putNull("note");
		values.put("modifiedPC", 5000);
		pc.insert("calendar", null, values);
		pc.execSQL("UPDATE calendar SET subject='Dentist 2', modifiedPC=5000 WHERE subject='Dentist'");
		pc.execSQL("UPDATE calendar SET clxdeleted=1, modifiedPC=5000 WHERE subject='Gym'");
		Phone.setPref(pc, "lastSync_PcTime_PreProcessed", 1000);
		Phone.setPref(pc, "sync", -1);
		pc.close();
		activity.findViewById(R.id.ButtonSync).performClick();	// the storage back to the phone: its mount starts phase 2
		Host.settle(10);

		assertEquals("Ann Lee|Cy Dee|Eve Fox", androidQuery(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.DISPLAY_NAME, null));
		// 555-0101 must be gone; it is replaced by 555-0199 on Ann, and 555-0104 arrives with Cy.
		assertEquals("555-0104|555-0199", androidQuery(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.DATA1,
				ContactsContract.Data.DATA1 + " IN ('555-0101', '555-0104', '555-0199')"));
		assertEquals(sEveVersion, rawContactVersion(lEve));
		assertEquals("1980-03-15", androidQuery(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.DATA1,
				ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "'"));
		assertEquals("Dentist 2|Lunch", androidQuery(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE, null));
		// Only rows linked to a phone record have an id above zero, so Cy and Lunch must have
		// received ids from the phone, and Bob no longer counts.
		assertEquals("Ann|Cy|Eve", pcQuery("SELECT firstName FROM contacts WHERE CAST(id AS INTEGER)>0 ORDER BY firstName"));
		assertEquals("Dentist 2|Lunch", pcQuery("SELECT subject FROM calendar WHERE CAST(id AS INTEGER)>0 AND clxdeleted=0 ORDER BY subject"));
		assertEquals("0", pcQuery("SELECT value_int FROM preferences WHERE name='sync'"));
		assertTrue(text(activity, R.id.TextViewSyncProgress).startsWith(activity.getString(R.string.key_syncComplete)));
	}

	@Test
	public void aPurgeFromThePCRefillsThePhoneWithEveryRecord() {
		addPhoneData();
		MainActivity activity = launch();
		addContactsCategory(null);
		clickSync(activity);
		SQLiteDatabase pc = Phone.pc();
		Phone.setPref(pc, "purge", "AD");
		Phone.setPref(pc, "sync", -1);
		pc.close();
		clickSync(activity);	// the storage back to the phone: its mount starts phase 2

		assertEquals("Ann Lee|Bob Ray|Eve Fox", androidQuery(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.DISPLAY_NAME, null));
		assertEquals("Dentist|Gym", androidQuery(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE, null));
	}

	@Test
	public void aScreenTurnedDuringASyncLetsTheWakeLockGoWhenTheSyncEnds() {
		addPhoneData();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		addContactsCategory(null);

		controller.get().findViewById(R.id.ButtonSync).performClick();
		controller.recreate();
		Host.settle(10);

		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void syncButtonDuringASyncCancelsIt() {
		addPhoneData();
		MainActivity activity = launch();
		addContactsCategory(null);

		activity.findViewById(R.id.ButtonSync).performClick();
		activity.findViewById(R.id.ButtonSync).performClick();
		Host.settle(3);

		assertEquals(activity.getString(R.string.sync_result_canceled), text(activity, R.id.TextViewSyncProgress));
		assertEquals(activity.getString(R.string.synchronize), text(activity, R.id.ButtonSync));
		assertEquals("0", pcQuery("SELECT value_int FROM preferences WHERE name='sync'"));
	}

	@Test
	public void handOffButtonClosesInManualModeAndGivesTheStorageBackOnUsb() {
		addPhoneData();
		MainActivity activity = launch();
		addContactsCategory(null);
		clickSync(activity);
		assertEquals(Environment.MEDIA_SHARED, Environment.getExternalStorageState());
		activity.findViewById(R.id.ButtonSync).performClick();
		Host.settle(3);
		assertEquals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState());

		activity = launchManual();
		clickSync(activity);
		assertEquals(activity.getString(R.string.close), text(activity, R.id.ButtonSync));
		activity.findViewById(R.id.ButtonSync).performClick();
		assertTrue(activity.isFinishing());
		assertNull(DejaLink.sClSqlDatabase);
	}

	@Test
	public void exitButtonClosesTheDatabaseAndTheScreen() {
		MainActivity activity = launch();

		activity.findViewById(R.id.ButtonExit).performClick();

		assertTrue(activity.isFinishing());
		assertNull(DejaLink.sClSqlDatabase);
	}

	@Test
	public void thirdSyncWithoutAPCRoundShowsTheFailedSyncHelp() {
		addPhoneData();
		for (int i = 0; i < 2; i++) {
			MainActivity activity = launchManual();
			clickSync(activity);
			activity.findViewById(R.id.ButtonSync).performClick();	// Close
		}
		MainActivity activity = launchManual();

		activity.findViewById(R.id.ButtonSync).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.failed_sync_help), ((TextView) dialog.findViewById(R.id.TextView01)).getText().toString());
		dialog.findViewById(R.id.Button02).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("1", pcQuery("SELECT value_int FROM preferences WHERE name='showManualSyncOption'"));
	}

	@Test
	public void theHandShakeFileWaitsForThePCAndItsAnswerStartsPhaseTwo() {
		addPhoneData();
		MainActivity activity = launchManual();
		clickSync(activity);
		String sFile = DejaLink.getStorageLocationDb() + "wpdsync.pc";
		assertEquals("WaitForPC\n" + new File(DejaLink.getStorageFileDb(activity)).length(), Utility.fileToString(sFile));

		Utility.stringToFile(sFile, "WaitForDevice");
		Host.settle(10);

		assertFalse(new File(sFile).exists());
		assertTrue(text(activity, R.id.TextViewSyncProgress).startsWith(activity.getString(R.string.key_syncComplete)));
		assertTrue(Long.parseLong(pcQuery("SELECT value_int FROM preferences WHERE name='lastSyncUSB'")) > 0);
	}

	@Test
	public void aSecondSyncRereadsOnlyTheContactsChangedOnThePhone() {
		addPhoneData();
		MainActivity activity = launchManual();
		addContactsCategory(null);
		clickSync(activity);
		activity.findViewById(R.id.ButtonSync).performClick();	// Close
		String sBob = pcQuery("SELECT modifiedHH FROM contacts WHERE firstName='Bob'");
		ContentValues values = new ContentValues();
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "555-0111");
		Phone.resolver().update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data.DATA1 + "=?", new String[] { "555-0101" });

		clickSync(launchManual());

		assertEquals("555-0111", pcQuery("SELECT phoneValue1 FROM contacts WHERE firstName='Ann'"));
		assertEquals(sBob, pcQuery("SELECT modifiedHH FROM contacts WHERE firstName='Bob'"));
	}

	@Test
	public void aContactsCategoryWithNoSyncableAccountLeavesTheContactsOut() {
		addPhoneData();
		MainActivity activity = launch();
		addContactsCategory("-");

		clickSync(activity);

		assertEquals("0", pcQuery("SELECT count(*) FROM contacts"));
		assertEquals("2", pcQuery("SELECT count(*) FROM calendar"));
	}

	@Test
	public void aCalendarAddedAfterTheFirstLaunchIsTheOneSynced() {
		// The account exists at launch, but the calendar and its event are added afterwards, and
		// the sync must still pick them up.
		Phone.addAccount(TYPE, NAME);
		MainActivity activity = launch();
		Phone.addEvent(Phone.addCalendar(TYPE, NAME), "Dentist", 1800000000000L, 1800003600000L);

		clickSync(activity);

		assertEquals("Dentist", pcQuery("SELECT subject FROM calendar"));
	}

	/** An account with three contacts (their raw contact ids are returned) and a calendar with two events. */
	private static long[] addPhoneData() {
		Phone.addAccount(TYPE, NAME);
		// The returned ids are in the order Ann, Bob, Eve; the tests use index 0 for Ann and index
		// 2 for Eve.
		long[] lIds = { Phone.addContact(TYPE, NAME, "Ann", "Lee", "555-0101"), Phone.addContact(TYPE, NAME, "Bob", "Ray", "555-0102"),
				Phone.addContact(TYPE, NAME, "Eve", "Fox", "555-0103") };
		long lCalendar = Phone.addCalendar(TYPE, NAME);
		Phone.addEvent(lCalendar, "Dentist", 1800000000000L, 1800003600000L);
		Phone.addEvent(lCalendar, "Gym", 1800100000000L, 1800103600000L);
		return lIds;
	}

	private static void addContactsCategory(String sAccountType) {
		SQLiteDatabase pc = Phone.pc();
		Phone.pcAddsCategory(pc, sAccountType);
		pc.close();
	}

	private static MainActivity launch() {
		// setup() takes the activity through create, start and resume, so its views and any dialog
		// are present on return.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Launches with manual sync chosen in the settings. */
	private static MainActivity launchManual() {
		// DejaLink is initialized first so the preference write has a database to go to before the
		// activity starts.
		DejaLink.initialize(RuntimeEnvironment.getApplication());
		DejaLink.setPrefLong("manualSync", 1);
		return launch();
	}

	private static void clickSync(MainActivity activity) {
		activity.findViewById(R.id.ButtonSync).performClick();
		// Settling after the click lets the sync work finish before the caller asserts anything.
		Host.settle(10);
	}

	private static String text(MainActivity activity, int iId) {
		return ((TextView) activity.findViewById(iId)).getText().toString();
	}

	/** The rows of a one-column query on the shared database, joined with |. */
	private static String pcQuery(String sSQL) {
		SQLiteDatabase pc = Phone.pc();
		String s = join(pc.rawQuery(sSQL, null));
		pc.close();
		return s;
	}

	private static String androidQuery(android.net.Uri uri, String sColumn, String sSelection) {
		// Sorting by the same column keeps the joined result in a stable order.
		return join(Phone.resolver().query(uri, new String[] { sColumn }, sSelection, null, sColumn));
	}

	private static String join(Cursor cursor) {
		StringBuilder s = new StringBuilder();
		while (cursor.moveToNext())
			s.append(s.length() > 0 ? "|" : "").append(cursor.getString(0));
		cursor.close();
		return s.toString();
	}

	private static String rawContactVersion(long lId) {
		return androidQuery(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.VERSION, ContactsContract.RawContacts._ID + "=" + lId);
	}

	private static byte[] photo() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// An 8 by 8 bitmap compressed to PNG gives real image bytes for the Photo data row.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
}
