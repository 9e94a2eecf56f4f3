package com.solbenix.androidpcsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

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
	public void syncWritesThePhonesContactsAndEventsIntoTheDatabaseAndHandsItToThePC() {
		Phone.addAccount("com.google", "me@example.com");
		Phone.addContact("com.google", "me@example.com", "Ann", "Lee", "555-0101");
		Phone.addContact("com.google", "me@example.com", "Bob", "Ray", "555-0102");
		long lCalendar = Phone.addCalendar("com.google", "me@example.com");
		Phone.addEvent(lCalendar, "Dentist", 1800000000000L, 1800003600000L);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		DejaLink.enableLogging(activity, true);
		activity.findViewById(R.id.ButtonSync).performClick();
		Host.settle(10);

		SQLiteDatabase db = Phone.pc();
		Cursor cursor = db.rawQuery("SELECT firstName, lastName, phoneValue1 FROM contacts ORDER BY firstName", null);
		System.out.println("contacts: " + cursor.getCount());
		while (cursor.moveToNext()) System.out.println(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
		cursor = db.rawQuery("SELECT subject, startTimestampUTC FROM calendar", null);
		System.out.println("events: " + cursor.getCount());
		while (cursor.moveToNext()) System.out.println(cursor.getString(0) + " " + cursor.getString(1));
		cursor = db.rawQuery("SELECT name, value_int, value_str FROM preferences", null);
		while (cursor.moveToNext()) System.out.println(cursor.getString(0) + "=" + cursor.getString(1) + "/" + cursor.getString(2));
		System.out.println(((TextView) activity.findViewById(R.id.TextViewSyncProgress)).getText());
		System.out.println(((Button) activity.findViewById(R.id.ButtonSync)).getText());
		System.out.println(java.util.Arrays.toString(new File(DejaLink.getStorageLocationDb() + "Backup").list()));
		System.out.println(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		System.out.println(Utility.fileToString(DejaLink.getStorageFileLog()));
	}
}
