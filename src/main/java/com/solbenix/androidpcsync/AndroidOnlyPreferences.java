package com.solbenix.androidpcsync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * Preferences used ONLY by the Android/HH application
 */
public class AndroidOnlyPreferences
{
	// Key/Values to load/save options
	public static final String ANDROID_CL_PREFS_NAME = "Android_CL_Prefs";
	/**
	 * Keys inside the Android_CL_Prefs file; renaming one loses values already stored under it.
	 */
	public static final String KEY_MOUNTED_STATE = "mountedState";
	public static final String KEY_SYNC_COUNT_HH = "syncCountHH";	// number of HH syncs
													
	// Tag for logging
	private static final String TAG = "AndroidOnlyPreferences";

	// Mounted/Unmounted/NotSet state enumeration
	public static final long MOUNTED_STATE_NOT_SET = 0;
	/**
	 * Persisted as longs under KEY_MOUNTED_STATE, so changing these numbers changes the meaning of
	 * saved values.
	 */
	public static final long MOUNTED_STATE_SD_MOUNTED = 1;
	public static final long MOUNTED_STATE_SD_UNMOUNTED = 2;

	/**
	 * Return the current value of sd Mounted/Unmounted/Unknown
	 * 
	 * @return long MOUNTED_STATE_* state
	 */
	public static long getMountedState()
	{
		// Storage availability wins over the state string; unmounted and shared both count as
		// UNMOUNTED, and every other state is NOT_SET.
		String storageStateStr = Environment.getExternalStorageState();
		long mountedState = MOUNTED_STATE_NOT_SET;
		
		// consider storage not available to be not mounted
		if (DejaLink.isStorageAvailable() == true)
		{
			mountedState = MOUNTED_STATE_SD_MOUNTED;
			
		}
		else
		{
			if (storageStateStr.contentEquals(Environment.MEDIA_UNMOUNTED) == true)
			{
				mountedState = MOUNTED_STATE_SD_UNMOUNTED;				
			}
			else if (storageStateStr.contentEquals(Environment.MEDIA_SHARED) == true)
			{
				// Consider this (media shared) UNMOUNTED
				mountedState = MOUNTED_STATE_SD_UNMOUNTED;				
			}
			else
			{
				mountedState = MOUNTED_STATE_NOT_SET;								
			}
		}

		return mountedState;
	}

	/**
	 * Load stored preference for mounted state
	 * 
	 * @param context
	 *            Context
	 * 
	 * @return long mounted state preference Preference MOUNTED_STATE_*; retuns MOUNTED_STATE_NOT_SET if not set
	 */
	public static long loadMountedState(Context context)
	{
		long mountedState = AndroidOnlyPreferences.MOUNTED_STATE_NOT_SET;
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = context.getSharedPreferences(ANDROID_CL_PREFS_NAME, 0);
		if (settings != null)
		{
			mountedState = settings.getLong(KEY_MOUNTED_STATE, AndroidOnlyPreferences.MOUNTED_STATE_NOT_SET);
		}

		return mountedState;
	}

	/**
	 * Save information about whether SD card is mounted, unmounted or unknown (not set)
	 * 
	 * @param context Context
	 * @param newValue
	 *            AndroidOnlyPreferences.MOUNTED_STATE_SD_MOUNTED/MOUNTED_STATE_SD_UNMOUNTED/MOUNTED_STATE_NOT_SET
	 */
	public static void saveMountedState(Context context, long newValue)
	{
		// Save mounted state
		SharedPreferences settings = context.getSharedPreferences(ANDROID_CL_PREFS_NAME, 0);
		if (settings != null)
		{
			// Save preference
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(KEY_MOUNTED_STATE, newValue);
			// commit writes synchronously, so the caller waits until the value is stored.
			editor.commit();
		}
	}
	
	/**
	 * Increment the stored HH sync count
	 * @param context
	 */
	public static void incrementSyncCountHH(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(ANDROID_CL_PREFS_NAME, 0);
		if (settings != null)
		{
			// Get current count
			long syncCnt = settings.getLong(KEY_SYNC_COUNT_HH, 0);
			// A missing count reads as 0, so the first call stores 1.
			syncCnt++;
			
			// Save
			SharedPreferences.Editor editor = settings.edit(); 
			editor.putLong(KEY_SYNC_COUNT_HH, syncCnt);
			editor.commit();
		}
	}

	/**
	 * Load the stored HH sync count
	 * @param context
	 * @return current sync count
	 */
	public static long loadSyncCountHH(Context context)
	{
		long syncCnt = 0;
		SharedPreferences settings = context.getSharedPreferences(ANDROID_CL_PREFS_NAME, 0);
		if (settings != null)
		{
			// Get current count
			syncCnt = settings.getLong(KEY_SYNC_COUNT_HH, 0);
		}
		return syncCnt;
	}
}
