/*
 * Checks how the external storage is handed between phone and PC through
 * DejaLink.mount_Unmount_USB and MountService. After each call, the test settles the host and then
 * checks Environment's storage state and the latest toast. The tests cover handing the storage
 * over and back, the hand-off during a sync with its toast, a delayed mount, a refused permission
 * and a missing mount service.
 */
package com.solbenix.androidpcsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MountServiceTest {
	private Application m_app;

	@Before
	public void setUp() {
		Phone.start();
		m_app = RuntimeEnvironment.getApplication();
		DejaLink.initialize(m_app);
	}

	@Test
	public void handsTheStorageToThePCAndTakesItBack() {
		// The first call shares the storage and closes the database with no toast. The second call
		// mounts it back and shows the unmounted string.
		DejaLink.mount_Unmount_USB(m_app);
		Host.settle(2);

		assertEquals(Environment.MEDIA_SHARED, Environment.getExternalStorageState());
		assertNull(DejaLink.sClSqlDatabase);
		assertNull(ShadowToast.getLatestToast());

		DejaLink.mount_Unmount_USB(m_app);
		Host.settle(2);

		assertEquals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState());
		assertEquals(m_app.getString(R.string.unmounted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void syncsHandOffShowsTheMountedToastWithoutWPD() {
		SQLiteDatabase db = Phone.pc();
		// These preferences are set on the PC database before launch, so no setup dialog blocks
		// the sync click.
		Phone.setPref(db, "mtpSyncMode", 2);
		Phone.setPref(db, "setupComplete", 1);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		activity.findViewById(R.id.ButtonSync).performClick();
		Host.settle(5);

		assertEquals(Environment.MEDIA_SHARED, Environment.getExternalStorageState());
		assertEquals(m_app.getString(R.string.mounted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMountWaitsItsDelayOffTheMainThread() {
		Intent intent = new Intent(m_app, MountService.class).putExtra(MountService.EXTRA_MOUNT_DELAY, 1000);
		// The service is started with a 1000 ms delay. Right after startCommand the storage is
		// still mounted, so the wait did not block; it is shared only after settling.
		Robolectric.buildService(MountService.class, intent).create().startCommand(0, 1);

		assertEquals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState());
		Host.settle(2);
		assertEquals(Environment.MEDIA_SHARED, Environment.getExternalStorageState());
	}

	@Test
	public void aHandOffThePhoneRefusesIsShownAsAnError() {
		// Without this permission the storage stays mounted and the mount error is shown.
		shadowOf(m_app).denyPermissions("android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
		DejaLink.mount_Unmount_USB(m_app);
		Host.settle(2);

		assertEquals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState());
		assertEquals(m_app.getString(R.string.mount_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutTheMountServiceTheUserIsToldTheCableIsOut() {
		ShadowServiceManager.setServiceAvailability("mount", false);
		try {
			// initCompatibility is called again so the missing service takes effect. The finally
			// block restores the service and reinitializes, so later tests see it available.
			MountUsbManager.initCompatibility();
			DejaLink.mount_Unmount_USB(m_app);
			Host.settle(2);

			assertEquals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState());
			assertEquals(m_app.getString(R.string.usb_not_plugged_in), ShadowToast.getTextOfLatestToast());
		} finally {
			ShadowServiceManager.setServiceAvailability("mount", true);
			MountUsbManager.initCompatibility();
		}
	}
}
