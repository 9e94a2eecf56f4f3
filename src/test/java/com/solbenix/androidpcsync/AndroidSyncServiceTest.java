package com.solbenix.androidpcsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.widget.TextView;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidSyncServiceTest {
	@Before
	public void setUp() {
		Phone.start();
	}

	@Test
	public void scratch() {
		Phone.addAccount("com.google", "me@example.com");
		long lCalendar = Phone.addCalendar("com.google", "me@example.com");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		DejaLink.enableLogging(activity, true);
		SQLiteDatabase db = Phone.pc();
		ContentValues values = new ContentValues();
		values.put("clxcategory", "Business");
		values.put("isContact", 1);
		values.put("isCalendar", 1);
		db.insert("categories", null, values);
		values.clear();
		values.put("firstName", "Ann");
		values.put("lastName", "Lee");
		values.put("phoneValue1", "555-0101");
		values.put("modifiedPC", 1000);
		db.insert("contacts", null, values);
		values.clear();
		values.put("subject", "Dentist");
		values.put("startTimestampUTC", 1800000000000L);
		values.put("endTimestampUTC", 1800003600000L);
		values.put("modifiedPC", 1000);
		db.insert("calendar", null, values);
		Phone.setPref(db, "androidAutoSyncSyncContactsToAndroid", 1);
		Phone.setPref(db, "androidAutoSyncSyncCalendarToAndroid", 1);
		Phone.setPref(db, "androidAutoSyncAutoSyncTime", 3600000);
		db.close();

		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), AndroidSyncService.class));
		Host.settle(5);

		Cursor cursor = Phone.resolver().query(ContactsContract.Data.CONTENT_URI, null, null, null, null);
		System.out.println("data rows " + cursor.getCount());
		while (cursor.moveToNext()) System.out.println(cursor.getString(cursor.getColumnIndex("mimetype")) + " " + cursor.getString(cursor.getColumnIndex("data1")));
		cursor = Phone.resolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
		System.out.println("events " + cursor.getCount());
		while (cursor.moveToNext()) System.out.println(cursor.getString(cursor.getColumnIndex("title")));
		db = Phone.pc();
		cursor = db.rawQuery("SELECT name, value_int, value_str FROM preferences", null);
		while (cursor.moveToNext()) System.out.println(cursor.getString(0) + "=" + cursor.getString(1) + "/" + cursor.getString(2));
		System.out.println(((TextView) activity.findViewById(R.id.TextViewSyncProgress)).getText());
		System.out.println(org.robolectric.Shadows.shadowOf((android.app.AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms());
		System.out.println(Utility.fileToString(DejaLink.getStorageFileLog()));
	}
}
