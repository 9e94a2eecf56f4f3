package com.solbenix.androidpcsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import host.Host;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() {
		Phone.start();
	}

	@Test
	public void launchCreatesTheDatabaseAndAsksForSetup() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(new File(DejaLink.getStorageFileDb(activity)).exists());
		assertTrue(((TextView) activity.findViewById(R.id.TextViewLastSync)).getText().toString().startsWith("Last sync: "));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.Button01).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, DejaLink.getPrefLong("setupComplete", 0));
	}

	@Test
	public void phaseTwoScratch() {
		ActivityController<MainActivity> controller = phaseOne();
		System.out.println("after phase 1: " + Environment.getExternalStorageState());
		SQLiteDatabase pc = Phone.pc();
		ContentValues values = new ContentValues();
		values.put("firstName", "Cy");
		values.put("lastName", "Dee");
		values.put("phoneValue1", "555-0103");
		values.put("phoneLabel1", 3);
		values.put("modifiedPC", 5000);
		pc.insert("contacts", null, values);
		pc.execSQL("UPDATE contacts SET phoneValue1='555-0199', modifiedPC=5000 WHERE firstName='Ann'");
		pc.execSQL("UPDATE contacts SET clxdeleted=1, modifiedPC=5000 WHERE firstName='Bob'");
		values.clear();
		values.put("subject", "Lunch");
		values.put("startTimestampUTC", 1800007200000L);
		values.put("endTimestampUTC", 1800010800000L);
		values.put("modifiedPC", 5000);
		pc.insert("calendar", null, values);
		pc.execSQL("UPDATE calendar SET subject='Dentist 2', modifiedPC=5000 WHERE subject='Dentist'");
		pc.execSQL("UPDATE calendar SET clxdeleted=1, modifiedPC=5000 WHERE subject='Gym'");
		Phone.setPref(pc, "sync", -1);
		pc.close();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		DejaLink.enableLogging(controller.get(), true);
		Host.settle(10);

		dump(controller.get());
		Cursor cursor = Phone.resolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 }, null, null, null);
		while (cursor.moveToNext()) System.out.println("data " + cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
		cursor = Phone.resolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID, ContactsContract.RawContacts.DELETED, ContactsContract.RawContacts.VERSION }, null, null, null);
		while (cursor.moveToNext()) System.out.println("raw " + cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
		cursor = Phone.resolver().query(CalendarContract.Events.CONTENT_URI, new String[] { CalendarContract.Events._ID, CalendarContract.Events.TITLE, CalendarContract.Events.DELETED }, null, null, null);
		while (cursor.moveToNext()) System.out.println("event " + cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
		System.out.println(Utility.fileToString(DejaLink.getStorageFileLog()));
	}

	private static void dump(MainActivity activity) {
		SQLiteDatabase db = Phone.pc();
		Cursor cursor = db.rawQuery("SELECT firstName, lastName, phoneValue1, id, version, clxdeleted, modifiedPC, modifiedHH FROM contacts ORDER BY firstName", null);
		System.out.println("contacts: " + cursor.getCount());
		while (cursor.moveToNext()) System.out.println(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2)+ " " + cursor.getString(3)+ " " + cursor.getString(4)+ " " + cursor.getString(5)+ " " + cursor.getString(6)+ " " + cursor.getString(7));
		cursor = db.rawQuery("SELECT subject, startTimestampUTC, id, clxdeleted, modifiedPC, modifiedHH FROM calendar", null);
		System.out.println("events: " + cursor.getCount());
		while (cursor.moveToNext()) System.out.println(cursor.getString(0) + " " + cursor.getString(1)+ " " + cursor.getString(2)+ " " + cursor.getString(3)+ " " + cursor.getString(4)+ " " + cursor.getString(5));
		cursor = db.rawQuery("SELECT name, value_int, value_str FROM preferences", null);
		while (cursor.moveToNext()) System.out.println(cursor.getString(0) + "=" + cursor.getString(1) + "/" + cursor.getString(2));
		db.close();
		System.out.println(((TextView) activity.findViewById(R.id.TextViewSyncProgress)).getText());
		System.out.println(((Button) activity.findViewById(R.id.ButtonSync)).getText());
		System.out.println(Environment.getExternalStorageState());
	}

	/** Phase 1 on a phone with two contacts and two events, with a contacts category made by the PC. */
	private static ActivityController<MainActivity> phaseOne() {
		Phone.addAccount("com.google", "me@example.com");
		Phone.addContact("com.google", "me@example.com", "Ann", "Lee", "555-0101");
		Phone.addContact("com.google", "me@example.com", "Bob", "Ray", "555-0102");
		long lCalendar = Phone.addCalendar("com.google", "me@example.com");
		Phone.addEvent(lCalendar, "Dentist", 1800000000000L, 1800003600000L);
		Phone.addEvent(lCalendar, "Gym", 1800100000000L, 1800103600000L);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		SQLiteDatabase pc = Phone.pc();
		ContentValues values = new ContentValues();
		values.put("clxcategory", "Personal");
		values.put("isContact", 1);
		pc.insert("categories", null, values);
		pc.close();
		controller.get().findViewById(R.id.ButtonSync).performClick();
		Host.settle(10);
		return controller;
	}
}
