package com.solbenix.androidpcsync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

/**
 * Wrapper used to start the mount/unmount process asynchronously
 * 
 * 
 */
public class MountService extends Service {
  public static final String TAG = "MountService";

  // Optional up front delay
  public static final String EXTRA_MOUNT_DELAY = "extraMountDelay";

  // Make a single static instance of ourselves
  public static MountService Instance = null;

  /**
   * Same value as Service.START_STICKY, so the system recreates the service after it is killed.
   */
  protected static final int START_STICKY = 0x1;;

  @Override
  public IBinder onBind(Intent arg0)
  {
    return null;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Instance points at the live service until onDestroy or stopService clears it. It can be null
    // at any time.
    Instance = this;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Clears Instance even when the system, not this class, destroys the service.
    stopService();
    Instance = null;
    Log.d(TAG, "onDestroy() completed");
  }

  @Override
  public void onStart(Intent intent, int startId)
  {
    Log.d(TAG, "onStart()");
    super.onStart(intent, startId);
    Instance = this;

    // Older platforms call onStart, newer ones call onStartCommand, and both run the command.
    handleCommand(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    Log.d(TAG, "onStartCommand()");
    // Very important, start the command each time
    int iResult = START_STICKY;

    Instance = this;
    handleCommand(intent);

    return iResult;
  }

  /**
   * Handle the processing of the incoming command
   * 
   * @param intent
   */
  protected void handleCommand(Intent intent)
  {
    // A missing intent, such as a sticky restart with no intent, means no delay.
    int iMountDelay = 0;

    if (intent != null) {
      // see if there's an extra to wait a bit
      iMountDelay = intent.getIntExtra(EXTRA_MOUNT_DELAY, 0);
    }

    final int iDelay = iMountDelay;
    // The delay and the mount run on a thread of their own, off the main thread.
    new Thread() {
      @Override
      public void run() {
        if (iDelay > 0) {
          try {
            // The delay is in milliseconds.
            Thread.sleep(iDelay);
          }
          catch (Exception e) {
          }
        }

        // See if we can do it in the background
        mount_Unmount_USB(MountService.this);

        // The service exists for one command only and stops itself as soon as the command has
        // finished.
        stopService();
      }
    }.start();
  }

  /**
   * statically call the help to mount/unmount the usb.
   * This function should not be called from the main UI thread
   * 
   * @param context
   */
  public static void mount_Unmount_USB(Context context)
  {
    try {
      Log.d(TAG, "mount_Unmount_USB()");
      if (MountUsbManager.isAvailable()) {
        // The shared database is closed and cleared before the storage changes hands, so it is not
        // left open on storage that is about to switch.
        if (DejaLink.sClSqlDatabase != null) {
          Log.d(TAG, "Closing database");
          DejaLink.sClSqlDatabase.close();
          DejaLink.sClSqlDatabase = null;
        }
        if (DejaLink.isStorageAvailable()) {
          Log.d(TAG, "Mounting");
          MountUsbManager.mount();
          // No "mounted" toast is shown when isWPDSupported is true; the unmount toast is always
          // shown.
          if (!DejaLink.isWPDSupported()) {
            showToast(context, R.string.mounted, Toast.LENGTH_SHORT);
          }
        }
        else {
          Log.d(TAG, "Unmounting");
          MountUsbManager.unMount();
          showToast(context, R.string.unmounted, Toast.LENGTH_SHORT);
          Log.d(TAG, "Unmount done");
        }

      }
      else {
        Log.d(TAG, "USB not plugged in");
        showToast(context, R.string.usb_not_plugged_in, Toast.LENGTH_SHORT);
      }
    }
    catch (Exception e) {
      Log.e(TAG, "mount_Unmount_USB()", e);
      showToast(context, R.string.mount_error, Toast.LENGTH_LONG);
    }
  }

  /* Shows the toast on the main thread, as this runs on the service's own thread */
  private static void showToast(final Context context, final int iTextId, final int iDuration)
  {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(context, iTextId, iDuration).show();
      }
    });
  }

  /* Stop this instance from running */
  protected void stopService()
  {
    stopSelf();
    Instance = null;
  }

}
