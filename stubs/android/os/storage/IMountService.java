/*
 * Stands in for the phone's hidden mount service interface android.os.storage.IMountService
 * (SDK 8 to 25), gone from modern Android, which the app reaches by reflection through
 * ServiceManager.getService("mount") and IMountService$Stub.asInterface. Sharing the storage with
 * the PC changes Robolectric's external storage state and sends the phone's media broadcasts.
 */
package android.os.storage;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public interface IMountService
{
	public void setUsbMassStorageEnabled(boolean bEnable);

	public boolean isUsbMassStorageConnected();

	public static class Stub implements IMountService
	{
		/**
		 * Whether a USB cable to a PC is attached; set by the host (launcher or test).
		 */
		public static boolean sUsbConnected = true;

		private static final Stub sMountService = new Stub();

		public static IMountService asInterface(IBinder binder)
		{
			return (binder == null) ? null : sMountService;
		}

		/**
		 * true hands the storage to the PC (unmounted, then shared), false gives it back (mounted).
		 * Like the phone, it refuses an app without the permission to mount file systems.
		 */
		public void setUsbMassStorageEnabled(boolean bEnable)
		{
			if (RuntimeEnvironment.getApplication().checkCallingOrSelfPermission("android.permission.MOUNT_UNMOUNT_FILESYSTEMS") != PackageManager.PERMISSION_GRANTED)
				throw new SecurityException("Requires android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
			if (bEnable)
			{
				setState(Environment.MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_UNMOUNTED);
				setState(Environment.MEDIA_SHARED, Intent.ACTION_MEDIA_SHARED);
			}
			else
				setState(Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED);
		}

		public boolean isUsbMassStorageConnected()
		{
			return sUsbConnected;
		}

		private static void setState(String sState, String sAction)
		{
			ShadowEnvironment.setExternalStorageState(sState);
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(sAction, Uri.fromFile(Environment.getExternalStorageDirectory())));
		}
	}
}
