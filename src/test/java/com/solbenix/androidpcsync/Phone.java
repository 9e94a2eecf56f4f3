package com.solbenix.androidpcsync;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import host.Host;

import org.robolectric.RuntimeEnvironment;

/**
 * For the tests: the app's process started anew on a phone that the host set up (the statics
 * that a new process would not have are cleared), and the input the tests make: accounts,
 * contacts and calendars on the phone, and the PC's writes to the shared database.
 */
final class Phone {
	static void start() {
		try {
			// Log keeps the log file's path from the process's first use; a new process has none yet
			for (String sField : new String[] { "m_sFileName", "m_sFileNameAlt" }) {
				java.lang.reflect.Field field = Log.class.getDeclaredField(sField);
				field.setAccessible(true);
				field.set(null, null);
			}
			java.lang.reflect.Field wakeLock = MainActivity.class.getDeclaredField("m_cWakeLock");
			wakeLock.setAccessible(true);
			wakeLock.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		DejaLink.closeDatabase();
		DejaLink.m_sFolder = null;
		DejaLink.sDejaLink = null;
		DejaLink.sStartHHSyncOnMount = false;
		DejaLink.sStartPCSyncOnMount = false;
		DejaLink.sPostAutoSyncFlag = 0;
		DejaLink.m_bManualSyncMode = false;
		DejaLink.isMSMSync = 0;
		DejaLink.iWPDSupported = 0;
		MainActivity.sMainActivity = null;
		AndroidSyncService.Instance = null;
		AndroidSyncService.setAndroidSyncServiceCallback(null);
		MountService.Instance = null;
		CalendarSync.SYNCRESULT_RESULT = false;
		android.os.storage.IMountService.Stub.sUsbConnected = true;
		Host.setUp();
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	static void addAccount(String sType, String sName) {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(sName, sType));
	}

	/** A contact in the phone's contacts: a raw contact with a name and a phone number. */
	static long addContact(String sType, String sName, String sGiven, String sFamily, String sPhone) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, sType);
		values.put(ContactsContract.RawContacts.ACCOUNT_NAME, sName);
		long lId = ContentUris.parseId(resolver().insert(ContactsContract.RawContacts.CONTENT_URI, values));
		values.clear();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, lId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, sGiven + " " + sFamily);
		values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, sGiven);
		values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, sFamily);
		resolver().insert(ContactsContract.Data.CONTENT_URI, values);
		values.clear();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, lId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, sPhone);
		values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		resolver().insert(ContactsContract.Data.CONTENT_URI, values);
		return lId;
	}

	/** A calendar that the owner can write to. */
	static long addCalendar(String sType, String sName) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.ACCOUNT_TYPE, sType);
		values.put(CalendarContract.Calendars.ACCOUNT_NAME, sName);
		values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, sName);
		values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, "UTC");
		Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, sName).appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, sType).build();
		return ContentUris.parseId(resolver().insert(uri, values));
	}

	static long addEvent(long lCalendarId, String sTitle, long lStart, long lEnd) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, lCalendarId);
		values.put(CalendarContract.Events.TITLE, sTitle);
		values.put(CalendarContract.Events.DTSTART, lStart);
		values.put(CalendarContract.Events.DTEND, lEnd);
		values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
		return ContentUris.parseId(resolver().insert(CalendarContract.Events.CONTENT_URI, values));
	}

	/** The shared database as the PC opens it. */
	static SQLiteDatabase pc() {
		return SQLiteDatabase.openDatabase(DejaLink.getStorageFileDb(RuntimeEnvironment.getApplication()), null, SQLiteDatabase.OPEN_READWRITE);
	}

	static void setPref(SQLiteDatabase db, String sName, long lValue) {
		ContentValues values = new ContentValues();
		values.put("value_int", lValue);
		setPref(db, sName, values);
	}

	static void setPref(SQLiteDatabase db, String sName, String sValue) {
		ContentValues values = new ContentValues();
		values.put("value_str", sValue);
		setPref(db, sName, values);
	}

	private static void setPref(SQLiteDatabase db, String sName, ContentValues values) {
		db.delete("preferences", "name=?", new String[] { sName });
		values.put("name", sName);
		db.insert("preferences", null, values);
	}

	/** The category the PC makes for contacts and events, for the given account type (null: any). */
	static void pcAddsCategory(SQLiteDatabase db, String sAccountType) {
		ContentValues values = new ContentValues();
		values.put("clxcategory", "Business");
		values.put("isContact", 1);
		values.put("isCalendar", 1);
		values.put("accountType", sAccountType);
		db.insert("categories", null, values);
	}

	/** How many of the phone's contacts have that phone number. */
	static int phoneCount(String sPhone) {
		try (Cursor cursor = resolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.MIMETYPE + "=? AND "
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, sPhone }, null)) {
			return cursor.getCount();
		}
	}
}
