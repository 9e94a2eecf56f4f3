/*
 * Drives the app's broadcast receivers and its auto-sync alarm on the test phone, with the PC
 * played by writes to the shared database through Phone.pc. Each test calls DejaLink.initialize
 * and writes preferences such as sync and syncSourcePackage as the PC would. It then sends a
 * broadcast or lets phone time pass with Host.settle. Finally it reads the outcome from the
 * phone's contacts, the preferences table, the screen, toasts or started intents.
 */
package com.solbenix.androidpcsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.widget.TextView;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private Application m_app;

	@Before
	public void setUp() {
		Phone.start();
		// Each test starts with one Google account that has a calendar.
		Phone.addAccount("com.google", "me@example.com");
		Phone.addCalendar("com.google", "me@example.com");
		m_app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void autoSyncAlarmStartsTheBackgroundSync() {
		DejaLink.initialize(m_app);
		// This is the PC's own connection. It stays open after DejaLink.closeDatabase, and pref
		// reads through it at the end.
		SQLiteDatabase db = Phone.pc();
		pcWritesContact(db, "555-0101");
		Phone.setPref(db, "androidAutoSyncSyncContactsToAndroid", 1);
		Phone.setPref(db, "androidAutoSyncAutoSyncTime", 60000);
		// The alarm is set 60000 ms ahead, and the app's handle is closed before any time passes.
		DejaLink.scheduleNextAndroidAutoSync(m_app);
		DejaLink.closeDatabase();

		// Settling 55 leaves the contact uncopied, and 10 more, 65 in all, passes the 60000 ms
		// alarm, after which the sync has copied the PC's contact.
		Host.settle(55);
		assertEquals(0, Phone.phoneCount("555-0101"));
		Host.settle(10);

		assertEquals(1, Phone.phoneCount("555-0101"));
		// The contacts flag goes back to 0 once the sync has run.
		assertEquals(0, pref(db, "androidAutoSyncSyncContactsToAndroid"));
	}

	@Test
	public void batteryChangedKeepsThePlugStateTheSyncChecks() {
		DejaLink.initialize(m_app);
		SQLiteDatabase db = Phone.pc();
		// These two preferences are set before the main screen starts. With them, the Sync
		// button's outcome follows the plug state from the last battery broadcast.
		Phone.setPref(db, "mtpSyncMode", 2);
		Phone.setPref(db, "setupComplete", 1);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// When unplugged and discharging, the click only shows the connect-USB toast and sync
		// stays 0.
		m_app.sendBroadcast(battery(0, BatteryManager.BATTERY_STATUS_DISCHARGING));
		// settle(0) runs what the broadcast queued without letting phone time pass.
		Host.settle(0);
		activity.findViewById(R.id.ButtonSync).performClick();
		Host.settle(5);
		assertEquals(activity.getString(R.string.msg_connect_usb), ShadowToast.getTextOfLatestToast());
		assertEquals(0, pref(db, "sync"));

		// Once plugged to USB, the same click writes sync = 1.
		m_app.sendBroadcast(battery(BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
		Host.settle(0);
		activity.findViewById(R.id.ButtonSync).performClick();
		Host.settle(5);
		assertEquals(1, pref(db, "sync"));
	}

	@Test
	public void powerEventsStartNoSync() {
		DejaLink.initialize(m_app);
		// A pending phase-2 request for this app is in place, yet the power broadcasts below start
		// no activity or service and show no toast.
		pcRequestsPhase2(Phone.pc(), m_app.getPackageName());
		DejaLink.closeDatabase();

		m_app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		m_app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		Host.settle(5);

		assertNull(shadowOf(m_app).getNextStartedActivity());
		assertNull(shadowOf(m_app).getNextStartedService());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void mountedCheckWithThePCsRequestOpensTheMainScreenWhichRunsPhase2() {
		DejaLink.initialize(m_app);
		SQLiteDatabase db = Phone.pc();
		pcWritesContact(db, "555-0101");
		pcRequestsPhase2(db, m_app.getPackageName());
		DejaLink.closeDatabase();

		m_app.sendBroadcast(media(Intent.ACTION_MEDIA_MOUNTED));
		Host.settle(3);
		Intent intent = shadowOf(m_app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The start comes from a receiver, not from a screen, so the intent needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Building the screen from that intent runs phase 2: the progress text reads sync
		// complete, sync is back to 0 and the PC's contact is on the phone.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Host.settle(5);

		assertEquals(activity.getString(R.string.key_syncComplete), progressText(activity));
		assertEquals(0, pref(db, "sync"));
		assertEquals(1, Phone.phoneCount("555-0101"));
	}

	@Test
	public void mountedCheckOnTheOpenMainScreenNeedsThisAppsSyncRequest() {
		DejaLink.initialize(m_app);
		SQLiteDatabase db = Phone.pc();
		pcWritesContact(db, "555-0101");
		Phone.setPref(db, "setupComplete", 1);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// A request naming another package leaves the open screen untouched, and its progress text
		// stays empty.
		pcRequestsPhase2(db, "com.example.other");
		m_app.sendBroadcast(media(Intent.ACTION_MEDIA_MOUNTED));
		Host.settle(3);
		assertEquals("", progressText(activity));

		// With this app's package but sync = 0, the screen only shows the verify_cl_running text
		// and copies nothing.
		Phone.setPref(db, "syncSourcePackage", m_app.getPackageName());
		Phone.setPref(db, "sync", 0);
		m_app.sendBroadcast(media(Intent.ACTION_MEDIA_MOUNTED));
		Host.settle(3);
		assertEquals(activity.getString(R.string.verify_cl_running), progressText(activity));
		assertEquals(0, Phone.phoneCount("555-0101"));

		// Only sync = -1 together with this app's package runs phase 2 on the already open screen.
		Phone.setPref(db, "sync", -1);
		m_app.sendBroadcast(media(Intent.ACTION_MEDIA_MOUNTED));
		Host.settle(5);
		assertEquals(0, pref(db, "sync"));
		assertEquals(1, Phone.phoneCount("555-0101"));
	}

	@Test
	public void mediaUnmountedDropsTheDatabaseHandle() {
		DejaLink.initialize(m_app);

		m_app.sendBroadcast(media(Intent.ACTION_MEDIA_UNMOUNTED));
		Host.settle(1);

		// After the unmount the static handle is null.
		assertNull(DejaLink.sClSqlDatabase);
	}

	private static Intent battery(int iPlugged, int iStatus) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, iPlugged).putExtra(BatteryManager.EXTRA_STATUS, iStatus)
				.putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100);
	}

	private static Intent media(String sAction) {
		// Mount broadcasts carry the external storage directory as a file URI.
		return new Intent(sAction, Uri.fromFile(Environment.getExternalStorageDirectory()));
	}

	/** The PC's end of its sync: it asks the phone for phase 2 (sync = -1) of a sync that this app started. */
	private static void pcRequestsPhase2(SQLiteDatabase db, String sSourcePackage) {
		// setPref deletes the old row before inserting, so calling this again replaces the request
		// rather than adding a second one.
		Phone.setPref(db, "syncSourcePackage", sSourcePackage);
		Phone.setPref(db, "sync", -1);
	}

	private static void pcWritesContact(SQLiteDatabase db, String sPhone) {
		// A category for any account type goes in along with the contact. Tests look the contact
		// up on the phone by its number.
		Phone.pcAddsCategory(db, null);
		ContentValues values = new ContentValues();
		values.put("firstName", "Ann");
		values.put("lastName", "Lee");
		values.put("phoneValue1", sPhone);
		values.put("modifiedPC", 1000);
		db.insert("contacts", null, values);
	}

	private static long pref(SQLiteDatabase db, String sName) {
		// IFNULL(MAX(...)) yields 0 when the row is missing or value_int is null, so a preference
		// the app removed reads the same as one it set to 0.
		return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(value_int), 0) FROM preferences WHERE name=?", new String[] { sName });
	}

	private static String progressText(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.TextViewSyncProgress)).getText().toString();
	}
}
