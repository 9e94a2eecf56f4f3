package com.solbenix.androidpcsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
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
		Phone.setPref(db, "mtpSyncMode", 2);
		Phone.setPref(db, "setupComplete", 1);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		activity.findViewById(R.id.ButtonSync).performClick();
		Host.settle(5);

		assertEquals(Environment.MEDIA_SHARED, Environment.getExternalStorageState());
		assertEquals(m_app.getString(R.string.mounted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutTheMountServiceTheUserIsToldTheCableIsOut() {
		ShadowServiceManager.setServiceAvailability("mount", false);
		try {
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
