/*
 * Checks the settings screen along the path a user takes: MainActivity is launched, its Settings
 * button is pressed, and SettingsActivity is built from the intent that click started. The
 * spinners list the phone's accounts and calendars with record counts, and the check boxes show
 * the conduit, manual sync and logging choices. The choices reach the shared database's
 * preferences table when the screen pauses or closes, and pref reads them back as the PC would.
 * The last test runs a sync from the main screen and reads the PC's contacts table to see which
 * account's contacts were copied.
 */
package com.solbenix.androidpcsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	@Before
	public void setUp() throws Exception {
		Phone.start();
	}

	/** The settings screen as the user reaches it: the app launched, then its Settings button. */
	private static ActivityController<SettingsActivity> openSettings(MainActivity main) {
		main.findViewById(R.id.ButtonSettings).performClick();
		// getNextStartedActivity takes the intent off the queue, so each openSettings call needs
		// its own click.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
	}

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The spinner's rows as AndroidAccountAdapter draws them: "name | type line". */
	private static String rows(SettingsActivity activity, int iSpinner) {
		Spinner spinner = (Spinner) activity.findViewById(iSpinner);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < spinner.getCount(); i++) {
			// With no view to reuse, getView inflates a fresh row for every position, whether or
			// not the spinner shows it.
			View row = spinner.getAdapter().getView(i, null, spinner);
			sb.append(((TextView) row.findViewById(R.id.TextViewName)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.TextViewType)).getText()).append("\n");
		}
		return sb.toString();
	}

	private static boolean checked(SettingsActivity activity, int iBox) {
		return ((CheckBox) activity.findViewById(iBox)).isChecked();
	}

	/** A preference as the PC reads it from the shared database. */
	private static String pref(String sName) {
		// Each call opens its own connection and closes it before returning.
		SQLiteDatabase pc = Phone.pc();
		// COALESCE returns value_str when it is set and value_int otherwise, so numbers come back
		// as strings such as "1", and a missing row gives null.
		Cursor cursor = pc.rawQuery("SELECT COALESCE(value_str, value_int) FROM preferences WHERE name=?", new String[] { sName });
		String sValue = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		pc.close();
		return sValue;
	}

	@Test
	public void settingsShowThePhonesAccountsAndKeepTheUsersChoice() {
		Phone.addAccount("com.google", "me@example.com");
		Phone.addAccount("com.example.work", "work");
		Phone.addContact("com.google", "me@example.com", "Ann", "Lee", "555-0101");
		Phone.addContact("com.google", "me@example.com", "Bob", "Ray", "555-0102");
		Phone.addCalendar("com.google", "me@example.com");
		long lWorkCalendar = Phone.addCalendar("com.example.work", "Work calendar");
		MainActivity main = launch();
		ActivityController<SettingsActivity> controller = openSettings(main);
		SettingsActivity activity = controller.get();

		assertEquals("Version 1.0 (1)", ((TextView) activity.findViewById(R.id.TextViewVersion)).getText().toString());
		// The record count is that account's contacts: 2 for the Google account and 0 for work.
		// Rows follow the order in which the accounts were added.
		assertEquals("me@example.com | me@example.com (2 records)\nwork | work (0 records)\n", rows(activity, R.id.spinnerContactAccount));
		// The calendars have no events, so both rows show 0 records.
		assertEquals("me@example.com | me@example.com (0 records)\nWork calendar | Work calendar (0 records)\n", rows(activity, R.id.spinnerCalendarAccount));
		// By default both conduits are on and manual sync is off.
		assertTrue(checked(activity, R.id.checkBoxConduitContacts));
		assertTrue(checked(activity, R.id.checkBoxConduitCalendar));
		assertFalse(checked(activity, R.id.checkBoxManualSync));

		((Spinner) activity.findViewById(R.id.spinnerContactAccount)).setSelection(1);
		((Spinner) activity.findViewById(R.id.spinnerCalendarAccount)).setSelection(1);
		activity.findViewById(R.id.checkBoxManualSync).performClick();
		activity.findViewById(R.id.checkBoxConduitCalendar).performClick();
		// Closing the screen is what stores the new spinner rows and box states.
		controller.pause().stop().destroy();

		// The contact account is stored as type;name, and calendarId holds the id that addCalendar
		// returned for the chosen calendar.
		assertEquals("com.example.work;work", pref("accountContactDefault"));
		assertEquals(Long.toString(lWorkCalendar), pref("calendarId"));
		assertEquals("1", pref("manualSync"));
		assertEquals("0", pref("syncAndroidCalendarToPC"));
		// A second settings screen opened from the same main screen reads the stored choices back.
		activity = openSettings(main).get();
		assertEquals(1, ((Spinner) activity.findViewById(R.id.spinnerContactAccount)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) activity.findViewById(R.id.spinnerCalendarAccount)).getSelectedItemPosition());
		assertTrue(checked(activity, R.id.checkBoxManualSync));
		assertFalse(checked(activity, R.id.checkBoxConduitCalendar));
	}

	@Test
	public void loggingBoxTurnsTheLogFileOnForTwoDaysAndOff() {
		Phone.addAccount("com.google", "me@example.com");
		Phone.addCalendar("com.google", "me@example.com");
		MainActivity main = launch();
		ActivityController<SettingsActivity> controller = openSettings(main);

		controller.get().findViewById(R.id.checkBoxLogging).performClick();
		// Pausing stores the box. Checking it writes an "Enabling logging" line, sets logging to
		// 50 and sets logEndTime to about two days ahead.
		controller.pause();

		assertTrue(Utility.fileToString(DejaLink.getStorageFileLog()).contains("Enabling logging"));
		assertEquals("50", pref("logging"));
		// logEndTime is 48 hours ahead minus the time the test has taken, and the integer division
		// truncates, so the result is 47 or 48.
		long lHours = (Long.parseLong(pref("logEndTime")) - System.currentTimeMillis()) / 3600000;
		assertTrue(Long.toString(lHours), lHours >= 47 && lHours <= 48);
		controller.resume();
		// The box still reads checked after resume. Unchecking it and pausing sets both
		// preferences to 0.
		assertTrue(checked(controller.get(), R.id.checkBoxLogging));
		controller.get().findViewById(R.id.checkBoxLogging).performClick();
		controller.pause();
		assertEquals("0", pref("logging"));
		assertEquals("0", pref("logEndTime"));
	}

	@Test
	public void sendLogZipsTheDatabaseAndLogAndSendsTheZip() throws Exception {
		Phone.addAccount("com.google", "me@example.com");
		Phone.addCalendar("com.google", "me@example.com");
		SettingsActivity activity = openSettings(launch()).get();
		// Logging is on before the button is pressed, and the zip then holds log.txt next to the
		// database.
		DejaLink.enableLogging(activity, true);

		activity.findViewById(R.id.ButtonSendLog).performClick();

		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/csv", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", uri.getScheme());
		// The zip is written as log.zip in the log location. Its entries are named after the
		// database and log.txt.
		assertEquals(new File(DejaLink.getStorageLocationLog(), "log.zip").getPath(), uri.getPath());
		ZipFile zip = new ZipFile(uri.getPath());
		assertNotNull(zip.getEntry(DejaLink.getDatabaseName(activity)));
		assertNotNull(zip.getEntry("log.txt"));
		zip.close();
	}

	@Test
	public void aConduitWithoutAccountsStaysOffAndSaysWhy() {
		Phone.addAccount("com.google", "me@example.com");
		ActivityController<SettingsActivity> controller = openSettings(launch());
		SettingsActivity activity = controller.get();

		assertTrue(checked(activity, R.id.checkBoxConduitContacts));
		// With an account but no calendar, the calendar conduit starts off and its spinner is
		// disabled, while contacts stay on.
		assertFalse(checked(activity, R.id.checkBoxConduitCalendar));
		assertFalse(activity.findViewById(R.id.spinnerCalendarAccount).isEnabled());
		activity.findViewById(R.id.checkBoxConduitCalendar).performClick();
		// The click is refused: the box stays unchecked and the no-accounts dialog explains why.
		// Pausing then stores syncAndroidCalendarToPC as 0.
		assertFalse(checked(activity, R.id.checkBoxConduitCalendar));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.no_accounts_exist), ((TextView) dialog.findViewById(R.id.TextView01)).getText().toString());
		controller.pause();
		assertEquals(0, DejaLink.getPrefLong("syncAndroidCalendarToPC", 1));
	}

	@Test
	public void nextSyncCopiesTheContactsOfTheChosenAccountOnly() {
		Phone.addAccount("com.google", "me@example.com");
		Phone.addAccount("com.example.work", "work");
		Phone.addContact("com.google", "me@example.com", "Ann", "Lee", "555-0101");
		Phone.addContact("com.example.work", "work", "Bob", "Ray", "555-0102");
		Phone.addCalendar("com.google", "me@example.com");
		MainActivity main = launch();
		SQLiteDatabase pc = Phone.pc();
		// The PC side has a category for any account type, as in the receiver tests.
		Phone.pcAddsCategory(pc, null);
		pc.close();
		ActivityController<SettingsActivity> controller = openSettings(main);
		((Spinner) controller.get().findViewById(R.id.spinnerContactAccount)).setSelection(1);
		// Row 1 is the work account, the second one added. Closing the screen stores it before the
		// sync runs.
		controller.pause().stop().destroy();

		main.findViewById(R.id.ButtonSync).performClick();
		// After the sync only Bob Ray, the work account's contact, is in the PC's contacts table,
		// and the Google account's Ann Lee is left out.
		Host.settle(10);

		pc = Phone.pc();
		Cursor cursor = pc.rawQuery("SELECT firstName, lastName FROM contacts", null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Bob Ray", cursor.getString(0) + " " + cursor.getString(1));
		pc.close();
	}
}
