/*
 * Reacts to storage mount broadcasts for the sync app. On mount it sets an alarm that re-delivers
 * a private action to this receiver two seconds later, and on unmount it drops the shared database
 * reference. When the delayed action arrives, onMediaMounted notifies the main activity or reads
 * sync preferences to decide whether to start a PC sync automatically. State is shared through
 * static fields on DejaLink and MainActivity.
 */
package com.solbenix.androidpcsync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

public class UsbEventReceiver extends BroadcastReceiver{

	public static final String TAG = "UsbEventReceiver";
	
	/**
	 * Private action for the delayed self-broadcast; onReceive matches it to run onMediaMounted.
	 */
	public static final String ACTION_SCHEDULE_MEDIA_MOUNTED_CHECK = "actionScheduleMediaMountedCheck";
	
	public void onReceive(Context context, Intent intent)
	{
	    final String actionStr = intent.getAction();
	    boolean showToast = false;

	    if (actionStr != null)
	    {
	    	// A positive "logging" local setting raises the log level before the broadcast is
	    	// handled.
	    	long lValue = DejaLink.getLocalSetting(context,"logging", 0);
	    	if (lValue > 0)
	    	{
	    		Log.setLogLevel(50);
	    	}
	    	
	    	try
	    	{
	    		String msgStr;
	    		
		    	if (showToast)
		    	{
		    		msgStr = "UsbEventReceiver action= " + actionStr;			        
			    	Toast.makeText(context, msgStr, Toast.LENGTH_LONG).show();
		    	}
		    	
		    	android.util.Log.d(TAG,actionStr);
		    	
		    	if (actionStr.equals(android.content.Intent.ACTION_MEDIA_MOUNTED))
		    	{
		    		scheduleMediaMountedCheck(context);
		    	}			        		
		    	else if (actionStr.equals(android.content.Intent.ACTION_MEDIA_UNMOUNTED))
		    	{
		    		// Clearing the static reference makes onMediaMounted reopen the database and
		    		// close it again afterwards.
		    		DejaLink.sClSqlDatabase = null;
		    	}			        		
		    	else if (actionStr.equals(ACTION_SCHEDULE_MEDIA_MOUNTED_CHECK))
		    	{
		    		onMediaMounted(context);
		    	}
		    	
	    	}
	    	catch (Exception ex)
	    	{
	    		// Any failure is shown as a toast instead of leaving the receiver.
	    		Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
	    	}
	    }
	}

	public void scheduleMediaMountedCheck(Context context)
	{
		try
		{
			AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if (mAlarmManager != null)
			{
				long lTime = 2000;
						
				Intent intent = new Intent(context,UsbEventReceiver.class);
				intent.setAction(ACTION_SCHEDULE_MEDIA_MOUNTED_CHECK);
				// FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending check, so
				// repeated mount events replace the scheduled broadcast.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				// Wall-clock alarm due 2000 ms from now that can wake the device.
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + lTime, pendingIntent);
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG,"scheduleMediaMountedCheck()",ex);
		}
	}
	
	public void onMediaMounted(Context context)
	{
		Log.d(TAG,"onMediaMounted() START");
		
		DejaLink.sRefreshInfo = true;

		// When a handheld sync asked to run on mount, only the unmount marker is cleared and the
		// activity is told; the database is not read.
		if (DejaLink.sStartHHSyncOnMount)
		{
			Log.d(TAG,"onMediaMounted() - StartHHSyncOnMount");
			DejaLink.setLocalSetting(context,"UnmountingForEndOfSync", 0);
			if (MainActivity.sMainActivity != null)
				MainActivity.sMainActivity.onMountChange();
		}
		else
		{
			boolean bAutoSync = false;
			String sSyncSourcePackage = null;
			boolean bCloseDB = false;

			// Records whether this method is the one opening the database, so it closes only a
			// connection it opened.
			if (DejaLink.sClSqlDatabase == null)
				bCloseDB = true;
			if (DejaLink.openDatabase(context))
			{
				long lSync = DejaLink.sClSqlDatabase.getPrefLong("sync",0);
				// A stored "sync" preference of -1 selects automatic PC sync.
				if (lSync == -1)
				{
					Log.d(TAG,"Setting autosync to true");
					bAutoSync = true;
				}

				sSyncSourcePackage = DejaLink.sClSqlDatabase.getPrefStr("syncSourcePackage", null);				
			}
			else
			{
				Log.d(TAG,"Failed to open database");				
			}
			
	    	final long c_clMillisStartup = 90000; /* 90 seconds since boot */
	    	
	    	// Milliseconds since boot, including sleep; e.g. 60000 is under 90000, so auto sync is
	    	// suppressed.
	    	long lBootTime = SystemClock.elapsedRealtime();
	    	if (lBootTime < c_clMillisStartup)
	    	{
	    		bAutoSync = false; /* Don't sync immediately on startup */
	    	}
			
	    	if (DejaLink.sClSqlDatabase != null && bAutoSync == false)
	    		DejaLink.sClSqlDatabase.setNextAlarm(1);
					
			if (bCloseDB && DejaLink.sClSqlDatabase != null)
			{
				DejaLink.closeDatabase();
			}

			// Acts only when the stored sync source package matches this app's package, compared
			// case-insensitively.
			if (sSyncSourcePackage != null && sSyncSourcePackage.equalsIgnoreCase(context.getPackageName()))
			{
				Log.d(TAG,"Source package matches");
			
				if (bAutoSync)
				{
					Log.d(TAG,"onMediaMounted() autoSync is true");
					DejaLink.setLocalSetting(context,"UnmountingForEndOfSync", 0);
					
					/* Auto start PC sync */
					DejaLink.sStartPCSyncOnMount = true;
					if (MainActivity.sMainActivity != null)
						MainActivity.sMainActivity.onMountChange();
					else
					{
						/* Start the MainActivity so we can pick up the auto-sync process */
			    		 Intent intent = new Intent(context,MainActivity.class);
			    		 // A new task is required to start an activity from a receiver context;
			    		 // the extra marks that the launch came from this receiver.
			    		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    		 intent.putExtra("UsbEventReceiver", true);
			    		 context.startActivity(intent);
					}
				}
				else
				{
					Log.d(TAG,"Autosync set to false");
					if (DejaLink.sDejaLink != null && MainActivity.sMainActivity != null)
						MainActivity.sMainActivity.onNoPCSync();
				}
			}
			else
			{
				Log.d(TAG,"Source package does not match");
			}
		}
		
		Log.d(TAG,"onMediaMounted() END");
	}

	
}
