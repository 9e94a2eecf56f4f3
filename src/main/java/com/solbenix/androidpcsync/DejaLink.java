package com.solbenix.androidpcsync;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static class for common DejaLink components
 *
 */
public class DejaLink {
	public static final boolean USE_DEDUPE_LOGIC = true;
	public static final boolean INCLUDE_TIMEZONE_LOGIC = true;
	public static final boolean UNTIMED_AS_NOON = true;		// Whether an untimed event should be considered 12:00am or 12:00pm

	public static String TAG = "DejaLink";

	public final static String DbName = "androidpcsync";		// Name of the database and folder (w/o the .db)
	public final static String FolderName = "androidpcsync";		// Name of the database and folder (w/o the .db)
	public static ClSqlDatabase sClSqlDatabase = null;
	public static String m_sFolder = null;
	public static Context sDejaLink = null;
	public static long mPref_Sync = 0;
	public static long mPref_SyncDirection = 0;
	public static long mPref_PcBuildNum = 0;
	public static long mDubugLevel = 0;
	public static String mAccountStr = null;
	public static boolean sRefreshInfo = false;
	public static boolean sStartHHSyncOnMount = false;
	public static boolean sStartPCSyncOnMount = false;
	public static int sPostAutoSyncFlag = 0;
	public static boolean m_bManualSyncMode = false;
	public static boolean m_bAutoSyncOnLaunch = false;
	public static int m_iSdkVersion = -1;
	private static int m_iUseContact20 = -1;

	public final static int MARKET_GOOGLE = 1;
	public final static int MARKET_AMAZON = 2;
	public final static int MARKET_NOOK = 3;
	public final static int MARKET_SAMSUNG = 4;
	public final static int MARKET_CLEAN_APP_NETWORK = 5;
	
	public final static String DISPLAYSIZE_KEY_ALL = "displaySize_ALL";		// Key value in the DejaLink local settings that holds the display size to use
	public final static String THEME_KEY_ALL = "theme_ALL";					// Key value in the DejaLink local settings that holds the display theme to use
	public final static String LOCAL_SETTING_UNMOUNTING_FOR_END_OF_SYNC = "UnmountingForEndOfSync";		// Local setting to mark when unmounting so we can pick up where things left off

	private static int sUseHTC_Sense = -1;
	private static int m_iIsMotoBlur = -1;

	static int isMSMSync = 0;
	static int iWPDSupported = 0;
	static int iOldMountLogicSupported = -1;

	protected static HashMap<String, Boolean> HashLocalSettingStorable = null;
	
	public static int m_iIsHTC = 0;
	public static int m_iUsbApiUsable = 0;
	public static int m_iHighRes = 0;
	public static int m_iXHighRes = 0;
	public static int INSTALLED_TO_SDCARD = -1;
	protected static int USE_PALM5_PRIORITIES = 0;
	
	public static int USE_PHONE_LOCAL_TIME = -1;		// -1:System default, 0:Off, 1:On

	protected static int DJOContactAccountSupported = 0;
	protected static int DJOCalendarAccountSupported = 0;

	public static class BackupFile implements Comparable<BackupFile> {
		String sFile = null;
		long lLastModified = 0;
		
		public BackupFile(String sFile, long lLastModified) {
			this.sFile = sFile;
			this.lLastModified = lLastModified;
		}

		/**
		 * Orders backups by modification time, oldest first. Equal times compare as 0, so the sort
		 * keeps their relative order.
		 */
		public int compareTo(BackupFile another) {
			int iCmp = 0;
			
			if (this.lLastModified < another.lLastModified)
				iCmp = -1;
			else if (this.lLastModified > another.lLastModified)
				iCmp = 1;
			
			return iCmp;
		}
	}

	public static interface GenericProgressCallback {
		public boolean onProgress(String sMsg, int iCounter, int iProgress, int iMax);
		public void onComplete();
	}

	/**
	 * One time initialization to call before starting a sync
	 * @param context
	 */
	public static boolean initialize(Context context) {
		boolean bResult = false;
		
		sDejaLink = context;
		
		DejaLink.getStorageLocation(context);
		
		if (DejaLink.GetSdkVersion() >= 4)
			ClxBuild.initialize();
		
		CalendarTable.updateUris();
		
		// The storage path must be resolved before the database opens, because ClSqlDatabase is
		// constructed after getStorageLocation has filled m_sFolder.
		bResult = openDatabase(context);
		
		// This step runs after openDatabase because setDefaultAccounts reads and writes
		// preferences, which go to the database only while it is open.
		DejaLink.setDefaultAccounts(context);
		
		return bResult;
	}
	
	public static boolean openDatabase(Context context) {
		if (sClSqlDatabase == null) {
			sClSqlDatabase = new ClSqlDatabase(context);
			// If creation fails the field is reset to null, so the next call retries and
			// preference reads fall back to local settings.
			if (sClSqlDatabase.onCreate()) {
				mPref_Sync = DejaLink.getPrefLong("sync", 0);
				mPref_SyncDirection = DejaLink.getPrefLong("syncDirection", 0);
				mPref_PcBuildNum = DejaLink.getPrefLong("pcBuildNum", 1);
				mDubugLevel = DejaLink.getPrefLong("logging", 0);
				
				long lLogEndTime = DejaLink.getPrefLong(context, "logEndTime", 0);
				// Logging is restored only while its stored end time is still in the future. Once
				// the end time passes, the next open turns logging off, which also resets the
				// stored level.
				if (mDubugLevel > 0 && lLogEndTime > System.currentTimeMillis()) 
					enableLogging(context, true);
				else 
					enableLogging(context, false);
			} else
				sClSqlDatabase = null;
		}

		return sClSqlDatabase != null;
	}

	public static void closeDatabase() {
		if (sClSqlDatabase != null)
			sClSqlDatabase.close();
		
		sClSqlDatabase = null;
	}

	/**
	 * Gets DisplayMetrics for the default display.
	 * 
	 */
	public static DisplayMetrics getDisplayMetrics( Context context ) {
		DisplayMetrics dm = new DisplayMetrics();
		android.view.WindowManager windowManager = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * Path of the phones storage (sd card)
	 */
	public static String getStorageLocation()
	{
		return getStorageLocation(null);
	}
	
	/**
	 * Path of the phones storage (sd card)
	 */
	public static String getStorageLocation(Context context)
	{
		return getStorageLocation(context, false);
	}
	
	/**
	 * Path of the phones storage (sd card)
	 */
	public static String getStorageLocation(Context context, boolean bRecalculatePath)
	{
		if (context == null)
			context = sDejaLink;
		
		if (bRecalculatePath)
			m_sFolder = null;
		
		// The result is cached in m_sFolder. Device-specific overrides below run only on the first
		// resolution or when bRecalculatePath is set. Without any context the method returns the
		// cached value, possibly null.
		if (m_sFolder == null && context != null) {
			String storageStateStr = android.os.Environment.getExternalStorageState();

			if (!storageStateStr.equalsIgnoreCase("removed") && !storageStateStr.equalsIgnoreCase("nofs")) {
				// m_sFolder is always null here, because the enclosing block only runs when it is
				// null.
				if (m_sFolder == null || m_sFolder.length() == 0) {
					File file = new File("/sdcard/");
					if (file.isDirectory() && file.exists()) 
						m_sFolder = "/sdcard/";

				}

				if (m_sFolder == null || m_sFolder.length() == 0) 
					m_sFolder = android.os.Environment.getExternalStorageDirectory().toString();
				
				if (m_sFolder == null || m_sFolder.length() == 0) 
					m_sFolder = "/sdcard/";
				
				if (m_sFolder != null && !m_sFolder.endsWith("/"))
					m_sFolder += "/";
			}
			
			if (m_sFolder == null)
				m_sFolder = "/sdcard/";

			// If the folder that we need does not exist, see if we can use the folder
			// that Android defines for the app
			File file = new File(m_sFolder);
			String sDbName = getDatabaseName(context);
			// The app's own database folder is used only when external storage is reported
			// "removed" and the chosen folder does not exist.
			if (!file.isDirectory() && storageStateStr.equalsIgnoreCase("removed")) {
				file = context.getDatabasePath(sDbName);
				if (file != null) {
					m_sFolder = file.getParent();
					File fileFolder = new File(m_sFolder);
					if (!fileFolder.isDirectory()) {
						// Opening a throwaway database makes Android create the app's databases
						// folder so that it can be checked again.
						SQLiteDatabase db = context.openOrCreateDatabase("test.db", Context.MODE_PRIVATE, null);
						db.close();
					}
					
					if (!fileFolder.isDirectory())
						m_sFolder = "/sdcard/";
					else
						m_sFolder += "/";
				}
			}

			// On these models a database left under the doubled /sdcard/sdcard/ path is moved to
			// the current location. The old copy is deleted only after a successful copy, and it
			// is never overwritten onto an existing new file.
			if (isDroidX() || isDroid2()) {
				String sFileNew = getStorageFileDb();
				String sFileOld = "/sdcard/sdcard/" + FolderName + "/" + sDbName;
				
				File fileNew = new File(sFileNew);
				if (!fileNew.exists()) {
					File fileOld = new File(sFileOld);
					if (fileOld.exists()) {
						if (Utility.copyFile(sFileOld, sFileNew, false))
							fileOld.delete();
					}
				}
			}
			
			if (isBionic()) {
				File fileExt = new File( "/sdcard-ext" );
				if (fileExt.exists()) {
					m_sFolder = fileExt.getAbsolutePath();
					
					if (!m_sFolder.endsWith("/"))
						m_sFolder += "/";
				}
			}
			
			// Nook overrides run in order, and later blocks replace m_sFolder. The isNook block
			// further down may override this /media choice again.
			if (isNook() && !isNookHD())
			{
				File fileExt = new File( "/media" );
				if (fileExt.exists()) {
					m_sFolder = fileExt.getAbsolutePath();
					
					if (!m_sFolder.endsWith("/"))
						m_sFolder += "/";
				}
			}

			if (isDroid3()) {
				File fileExt = new File( "/sdcard/external_sd" );
				if (fileExt.exists()) {
					m_sFolder = fileExt.getAbsolutePath();
					
					if (!m_sFolder.endsWith("/"))
						m_sFolder += "/";
				} else {
					// Fall back to the folder that holds the app's databases
					String sPath = context.getDatabasePath("test").getAbsolutePath();
					int iPos = sPath.lastIndexOf("/");
					if (iPos >= 0) 
						sPath = sPath.substring(0, iPos);
					
					File fileFolder = new File(sPath);
					fileFolder.mkdir();
					m_sFolder = sPath;
					m_sFolder += "/";
				}
			}
			
			// Each candidate must allow creating its folder and a Log.txt file. The first writable
			// one wins, in this order: database folder, external storage, then the app's databases
			// directory.
			if (isNook())
			{
				boolean bValid = false;
				
				try
				{
					// Try the database folder
					if (!bValid)
					{
						// This call reads m_sFolder, which was already set above, so it tests the
						// currently chosen folder without changing it.
						String sFile = getStorageLocationDb(context);
						File fileFile = new File(sFile);
						if (fileFile.exists() || fileFile.mkdir())
						{
							fileFile = new File(sFile + "Log.txt");
							if (fileFile.exists() || fileFile.createNewFile())
								bValid = true;
						}
					}
				}
				catch (Exception e)
				{
					// If the above logic fails, it's a good chance the file won't work either, so just igore
				}
				
				try
				{
					// external storage
					if (!bValid)
					{
						// Verify its valid
						String sFile = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FolderName + "/";
						File fileFile = new File(sFile);
						if (fileFile.exists() || fileFile.mkdir())
						{
							fileFile = new File(sFile + "Log.txt");
							if (fileFile.exists() || fileFile.createNewFile())
							{
								bValid = true;
								m_sFolder = sFile;
							}
						}
					}
				}
				catch (Exception e)
				{
					// If the above logic fails, it's a good chance the file won't work either, so just igore
				}

				try
				{
					// Fall back to a folder next to the app's databases
					if (!bValid)
					{
						String sFile = context.getDatabasePath("test.db").getAbsolutePath();
						int iPos = sFile.lastIndexOf("/");
						if (iPos >= 0) 
							sFile = sFile.substring(0, iPos);
						sFile += "/" + FolderName + "/";
						
						File fileFile = new File(sFile);
						if (fileFile.exists() || fileFile.mkdir())
						{
							fileFile = new File(sFile + "Log.txt");
							if (fileFile.exists() || fileFile.createNewFile())
								m_sFolder = sFile;
						}
					}
				}
				catch (Exception e)
				{
					// If the above logic fails, it's a good chance the file won't work either, so just igore
				}
				
				if (m_sFolder != null && !m_sFolder.endsWith("/"))
					m_sFolder += "/";
			}
			
			// Galaxy S4 using an external SD
			if (isGalaxyS4()) {
				String sPath = "/storage/extSdCard/";
				File fileDb = new File(sPath + FolderName + "/" + FolderName + ".db");
				if (fileDb.exists())
					m_sFolder = sPath;
			}

			Log.d(TAG, "getStorageLocation(): " + m_sFolder);
		}

		return m_sFolder;
	}

	public static String getStorageLocationDb() { return getStorageLocationDb(null); }
	public static String getStorageLocationLog() { return getStorageLocationLog(null); }
	public static String getStorageLocationPictures() { return getStorageLocationPictures(null); }
	
	/** 
	 * Returns folder where database should exist 
	 * @param context
	 * @return
	 */
	public static String getStorageLocationDb(Context context)
	{
		String sFolder = null;
		
		if (m_sFolder == null || m_sFolder.length() <= 0)
			DejaLink.getStorageLocation(context);
		
		if (m_sFolder != null && m_sFolder.length() > 0)
			sFolder = m_sFolder + DejaLink.FolderName + "/";
		
		return sFolder;
	}

	/** 
	 * Returns folder where log file should exist
	 * @param context
	 * @return
	 */
	public static String getStorageLocationLog(Context context)
	{
		String sFolder = null;
		
		if (m_sFolder == null || m_sFolder.length() <= 0)
			DejaLink.getStorageLocation(context);
		
		if (m_sFolder != null && m_sFolder.length() > 0)
			sFolder = m_sFolder + DejaLink.FolderName + "/";
		
		return sFolder;
	}

	/** 
	 * Returns folder where contact pictures files should exist
	 * @param context
	 * @return
	 */
	public static String getStorageLocationPictures(Context context)
	{
		String sFolder = null;
		
		if (m_sFolder == null || m_sFolder.length() <= 0)
			DejaLink.getStorageLocation(context);
		
		if (m_sFolder != null && m_sFolder.length() > 0)
			sFolder = m_sFolder + DejaLink.FolderName + "/ContactPictures/";
		
		return sFolder;
	}

	public static String getStorageFileLog() { return getStorageLocationLog() + "log.txt";  }

	public static String getStorageFileDb() { return getStorageFileDb(sDejaLink);  }
	public static String getStorageFileDb(Context context) { return getStorageLocationDb(context) + getDatabaseName(context); }
	public static String getStorageFileAlarmDb(Context context) { return getStorageLocationDb(context) + "alarms.db"; }

	/**
	 * The plain name is preferred. The encrypted name is used only when the plain file is missing
	 * and the encrypted one exists. If neither exists, the plain name is returned.
	 */
	public static String getDatabaseName(Context context)
	{
		String sFolder = DejaLink.getStorageLocationDb(context);
		String sFile = DejaLink.getDatabaseName(context, false);
		
		File fileDb = new File(sFolder + sFile);
		if (!fileDb.exists()) {
			sFile = DejaLink.getDatabaseName(context, true);
			fileDb = new File(sFolder + sFile);
			
			// If encrypted DB and non-encrypted database do not exist, assume user did not have 
			// database encryption enabled and use standard filename
			if (!fileDb.exists())
				sFile = DejaLink.getDatabaseName(context, false);
		}
		
		return sFile;
	}
	
	// Returns the database name w/o any folder location
	public static String getDatabaseName(Context context, boolean bEncrypted)
	{
		String sFile = DbName;
		
		if (bEncrypted) 
			sFile += "_enc.db";
		else
			sFile += ".db";
		
		return sFile; 
	}
	
	/** 
	 * Get an alternate file for debugging if log file cannot be opened
	 * @param context
	 */
	public static String getStorageFileLogAlt(Context context) {
		String sFile = null;
		
		File file = context.getFilesDir();
		if (file != null)
			sFile = file.getAbsolutePath();
		
		if (sFile != null)
			sFile += "/log-alt.txt";
		
		return sFile;
	}
	
	/**
	 * Is storage available?
	 */
	public static boolean isStorageAvailable()
	{
		boolean bRes = false;
		
		if (m_sFolder != null)
		{
			// For primary storage the mount state decides. For other paths, availability is
			// inferred from an existing androidpcsync or DCIM folder.
			if (m_sFolder.startsWith("/sdcard/") ||
				m_sFolder.startsWith(android.os.Environment.getExternalStorageDirectory().toString()))
			{
				if (android.os.Environment.getExternalStorageState().contentEquals("mounted"))
					bRes = true;
			}
			else
			{
				// Otherwise the storage counts as available if the androidpcsync 
				// folder or a DCIM folder exists on it
				File fileDb = new File(getStorageLocationDb());
				File fileDCIM = new File(m_sFolder + "DCIM");
				if (fileDb.exists() || fileDCIM.exists()) 
					bRes = true;
			}
		}
		
		return bRes;
	}
	
	public static boolean isDroidX()
	{
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("DroidX"))
			bRet = true;
		
		return bRet;
	}
	
	public static boolean isDroid2()
	{
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("Droid2"))
			bRet = true;
		
		return bRet;
	}

	public static boolean isDroidPro()
	{
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("DROID PRO"))
			bRet = true;
		
		return bRet;
	}

	public static boolean isXperia()
	{
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("X10a"))
			bRet = true;
		
		return bRet;
	}

	public static boolean isXperiaMini()
	{
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("U20i"))
			bRet = true;
		
		return bRet;
	}

	public static boolean isMyTouch4G()
	{
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("HTC Glacier"))
			bRet = true;
		
		return bRet;
	}

	public static boolean isGalaxyTab()
	{
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("SGH-T849"))
			bRet = true;
		
		return bRet;
	}

	public static boolean isEpic()
	{
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("SPH-D700"))
			bRet = true;
		
		return bRet;
	}

	public static boolean isLGVortex()
	{
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("Vortex"))
			bRet = true;
		
		return bRet;
	}
	
	public static boolean isXoom()
	{
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("Xoom"))
			bRet = true;
		
		return bRet;
	}
	
	public static boolean isGalaxyS2()
	{
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("GT-I9100"))
			bRet = true;
		
		return bRet;
	}
	
	public static boolean isMotorolaI1()
	{
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("Motorola_i1"))
			bRet = true;
		
		return bRet;
	}
	
	public static boolean isAtrix()
	{
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("MB860"))
			bRet = true;
		
		return bRet;
	}

	public static boolean isPhoton()
	{
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("MB855"))
			bRet = true;
		
		return bRet;
	}

	public static boolean isBionic()
	{
		boolean bRet = false;

		if (Build.MODEL.equalsIgnoreCase("DROID BIONIC"))
			bRet = true;

		return bRet;
	}

	public static boolean isESI()
	{
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("Maple_HW") || ClxBuild.MANUFACTURER.equalsIgnoreCase("ESI"))
			bRet = true;
		
		return bRet;
	}
	
	public static boolean isKindleFire() {
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("Kindle Fire"))
			bRet = true;
		
		return bRet;
	}

	public static boolean isKindleFireHD() {
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("KFTT") && Build.BRAND.equalsIgnoreCase("Amazon"))
			bRet = true;
		
		return bRet;
	}
	
	public static boolean isDroid3() {
		boolean bRet = false;
		
		// Motorola Droid 3
		if (Build.MODEL.equalsIgnoreCase("XT860"))
			bRet = true;
		
		return bRet;
	}	

	public static boolean isGalaxyNexus() {
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("Galaxy Nexus"))
			bRet = true;
		
		return bRet;
	}	

	public static boolean isNook() {
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("BNTV250"))
			bRet = true;
		
		if (DejaLink.getInstallMarket() == DejaLink.MARKET_NOOK)
			bRet = true;
		
		return bRet;
	}	

	public static boolean isNookHD() {
		boolean bRet = false;
		
		// BNTV250 is excluded explicitly, so that model is never treated as an HD even when
		// installed from the Nook market.
		if ((Build.MODEL.equalsIgnoreCase("BNTV600") || (DejaLink.getInstallMarket() == DejaLink.MARKET_NOOK && GetSdkVersion() >= 15))
				&& !Build.MODEL.equalsIgnoreCase("BNTV250"))
			bRet = true;
		
		return bRet;
	}	

	public static boolean isHTCDream() {
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("HTC Dream"))
			bRet = true;
		
		return bRet;
	}	

	public static boolean isBBPlaybook() {
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("BlackBerry Runtime for Android Apps") || Build.DEVICE.equalsIgnoreCase("Playbook"))
			bRet = true;
		
		return bRet;
	}	

	public static boolean isBlackBerry() {
		boolean bRet = false;
		
		if (isBBPlaybook())
			bRet = true;
		
		// If the above failed, try again
		if (Build.MODEL.toLowerCase().indexOf("blackberry") >= 0 || Build.DEVICE.toLowerCase().indexOf("blackberry") >= 0 || Build.BRAND.toLowerCase().indexOf("blackberry") >= 0)
			bRet = true;
		
		return bRet;
	}	

	public static boolean isMotorolaTitanium() {
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("Titanium"))
			bRet = true;
		
		return bRet;
	}	

	public static boolean isDroidRazr() {
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("DROID RAZR"))
			bRet = true;
		
		return bRet;
	}	

	public static boolean isMotorola() {
		boolean bRet = false;
		
		if (Build.MANUFACTURER.equalsIgnoreCase("motorola"))
			bRet = true;

		return bRet;
	}	

	public static boolean isGalaxyS4() {
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("GT-I9500"))
			bRet = true;
		
		return bRet;
	}	

	public static boolean isHTCOne() {
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("HTC One"))
			bRet = true;
		
		return bRet;
	}	

	public static boolean isHTCOneX() {
		boolean bRet = false;
		
		if (Build.MODEL.equalsIgnoreCase("HTC One X"))
			bRet = true;
		
		return bRet;
	}	

	public static boolean isGalaxyNote() {
		boolean bRet = false;

		if (Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I717"))
			bRet = true;

		return bRet;
	}

	public static boolean isPCMode() {
		boolean bRet = false;
		
		try {
			if (android.os.Environment.getExternalStorageState().contentEquals("mounted")) {
				if (DejaLink.isUsbApiUsable() && !MountUsbManager.isUsbMassStorageConnected())
					bRet = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "isPCMode()", e);
		}
		
		return bRet;
	}	

	/**
	 * Returns the current SDK version
	 * @return
	 */
	public static int GetSdkVersion() {
		if (m_iSdkVersion == -1) {
			try {
				String sSDK = Build.VERSION.SDK;
				if (sSDK != null)
					m_iSdkVersion = Integer.parseInt(sSDK);
			} catch (Exception e) {
				Log.e(TAG, "GetSdkVersion failed", e);
			}
		}

		return m_iSdkVersion;
	}

	public static boolean useContact20() {
		if (m_iUseContact20 == -1) {
			if (GetSdkVersion() <= 4)
				m_iUseContact20 = 0;
			else
				m_iUseContact20 = 1;
		}

		return m_iUseContact20 == 1;
	}

	public static boolean useCalendar20() {
		// In general, any phone that supports Contacts 2.0 will also support Calendar 2.0. 
		return useContact20();
	}

	/**
	 * Any code that accesses the ContactsContract class can only be used in Android 2.0 and higher phones else we get a 
	 * class not found runtime error on <Android 2.0 phones
	 */
	public static boolean isAndroid20OrHigher() {
		return GetSdkVersion() >= 5;
	}
	
	public static boolean isAndroid16OrHigher()
	{
		return (GetSdkVersion() >= 4);
	}
	
	/**
	 * Flag for HTC Sense specific logic for Android Contacts Sync.
	 */
	public static boolean useHTC_Sense()
	{
		try
		{
			if (sUseHTC_Sense == -1)
			{
				if (Build.DEVICE.equals("heroc")) 
					sUseHTC_Sense = 1;
				else if (Build.DEVICE.equals("eris")) 
					sUseHTC_Sense = 1;
				else
					sUseHTC_Sense = 0;
			}
		}

		catch (Exception e)
		{
			sUseHTC_Sense = 0;
		}

		return sUseHTC_Sense == 1;
	}
	
	// MotoBlur is detected by the presence of its contacts provider package
	public static boolean isMotoBlur(Context context)
	{
		if (m_iIsMotoBlur == -1)
		{
			try
			{
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo("com.motorola.blur.contacts.provider", 0);
				if (pi != null)
					m_iIsMotoBlur = 1;
				else
					m_iIsMotoBlur = 0;
			}
			catch (Exception e)
			{
				m_iIsMotoBlur = 0;
			}
		}
		
		return m_iIsMotoBlur == 1;
	}
	
	public static int getInstallMarket()
	{
		return BuildSettings.INSTALL_MARKET;
	}
	
	public static boolean isMSMSync() {
		return isMSMSync(false);
	}

	public static boolean isMSMSync(boolean bRecheck)
	{
		// The cache uses 1 and -1, so 0 means not yet checked. Mode 1 disables MSM sync and any
		// other value enables it.
		if (isMSMSync == 0 || bRecheck)
		{
			long lMTPSyncMode = getPrefLong("mtpSyncMode", 0);
			if (lMTPSyncMode == 1) {
				isMSMSync = -1;
			} else {
				isMSMSync = 1;
			}
		}

		return isMSMSync == 1;
	}

	/**
	 * WPD sync is currently always disabled
	 * @return
	 */
	public static boolean isWPDSync()
	{
		boolean bValid = false;

		if (isGalaxyNexus())
			bValid = true;

		if (GetSdkVersion() >= 11 && GetSdkVersion() <= 13)
			bValid = true;
		
		long lMTPSyncMode = DejaLink.getPrefLong("mtpSyncMode", 0);
		if (lMTPSyncMode == 2 || lMTPSyncMode == 1)
			bValid = false;

		// The computed bValid is not returned; this method always returns false.
		return false;
	}

	public static boolean isWPDSupported()
	{
		return isWPDSupported(false);
	}
	
	public static boolean isWPDSupported(boolean bRecheck)
	{
		// A stored mode overrides the SDK check: 2 forces WPD off and 1 forces it on. The MSM flag
		// is refreshed too, since it depends on the same setting.
		if (iWPDSupported == 0 || bRecheck) {
			if (GetSdkVersion() >= 11)
				iWPDSupported = 1;
			else
				iWPDSupported = -1;
			
			long lMTPSyncMode = DejaLink.getPrefLong("mtpSyncMode", 0);
			if (lMTPSyncMode == 2)
				iWPDSupported = -1;
			else if (lMTPSyncMode == 1)
				iWPDSupported = 1;
			
			isMSMSync(true); // refreshes isMSMSync
		}
		
		return iWPDSupported == 1;
	}
	
	/**
	 * HTC One and Galaxy Note do not use the old mount logic
	 * @return
	 */
	public static boolean isOldMountLogicSupported() {
		if (iOldMountLogicSupported == -1)
		{
			if (isHTCOne() || isGalaxyNote())
				iOldMountLogicSupported = 0;
			else
				iOldMountLogicSupported = 1;
		}

		return iOldMountLogicSupported == 1;
	}

	// Preference functions
	protected static String getPrefStr(String sPrefKey, String sDefaultValue) { return getPrefStr(null, sPrefKey, sDefaultValue); }
	protected static String getPrefStr(Context context, String sPrefKey, String sDefaultValue) {
		String sValue = sDefaultValue;
		// The database takes precedence once open. Before that, only keys listed in
		// getLocalSettingStorableHash or starting with "theme_" can be read from
		// SharedPreferences; any other key returns the default.
		if (sClSqlDatabase != null)
			sValue = sClSqlDatabase.getPrefStr(sPrefKey, sDefaultValue);
		else if (context != null && isLocalSettingStorable(sPrefKey))
			sValue = getLocalSetting(context, sPrefKey, sDefaultValue);
		
		return sValue;
	}

	protected static boolean getPrefBool(String sPrefKey, boolean bDefaultValue) { return getPrefBool(null, sPrefKey, bDefaultValue); }
	protected static boolean getPrefBool(Context context, String sPrefKey, boolean bDefaultValue) {
		boolean bValue = bDefaultValue;
		if (sClSqlDatabase != null)
			bValue = sClSqlDatabase.getPrefBool(sPrefKey, bDefaultValue);
		else if (context != null && isLocalSettingStorable(sPrefKey)) 
			if (getLocalSetting(context, sPrefKey, (bDefaultValue? 1 : 0)) == 1)
				bValue = true;
			else
				bValue = false;
		
		return bValue;
	}

	protected static long getPrefLong(String sPrefKey, long lDefaultValue) { return getPrefLong(null, sPrefKey, lDefaultValue); }
	protected static long getPrefLong(String sPrefKey, boolean bDefaultValue) { return getPrefLong(null, sPrefKey, (bDefaultValue? 1 : 0)); }
	protected static long getPrefLong(Context context, String sPrefKey, long lDefaultValue) {
		long lValue = lDefaultValue;
		if (sClSqlDatabase != null)
			lValue = sClSqlDatabase.getPrefLong(sPrefKey, lDefaultValue);
		else if (context != null && isLocalSettingStorable(sPrefKey)) 
			lValue = getLocalSetting(context, sPrefKey, lDefaultValue);
			
		return lValue;
	}

	protected static void setPrefStr(String sPrefKey, String sValue) {	setPrefStr(null, sPrefKey, sValue); }
	protected static void setPrefStr(Context context, String sPrefKey, String sValue) {	
		// Writes go to the database and also to SharedPreferences when storable and a context is
		// given. This keeps storable keys readable before the database opens. The one-argument
		// overloads pass a null context and so skip the local copy.
		if (sClSqlDatabase != null)
			sClSqlDatabase.setPrefStr(sPrefKey, sValue);
		if (context != null && isLocalSettingStorable(sPrefKey))
			setLocalSetting(context, sPrefKey, sValue);
	}

	protected static void setPrefLong(String sPrefKey, long lValue) {	setPrefLong(null, sPrefKey, lValue); }
	protected static void setPrefLong(Context context, String sPrefKey, long lValue) {	
		if (sClSqlDatabase != null)
			sClSqlDatabase.setPrefLong(sPrefKey, lValue);
		if (context != null && isLocalSettingStorable(sPrefKey))
			setLocalSetting(context, sPrefKey, lValue);
	}

	protected static void setPrefBool(String sPrefKey, boolean bValue) { setPrefBool(null,  sPrefKey, bValue); }
	protected static void setPrefBool(Context context, String sPrefKey, boolean bValue) { 
		// Booleans are stored as 1/0 longs in both stores.
		if (sClSqlDatabase != null)
			sClSqlDatabase.setPrefLong(sPrefKey, (bValue? 1 : 0));
		if (context != null && isLocalSettingStorable(sPrefKey))
			setLocalSetting(context, sPrefKey, (bValue? 1 : 0));
	}
	
	/**
	 * Gets the string value of a local setting
	 * @param sSetting
	 * @param sDefault
	 * @return
	 */
	public static String getLocalSetting(Context context, String sSetting, String sDefault) {
		String sValue = sDefault;
		
		SharedPreferences settings = context.getSharedPreferences("DejaOffice", Context.MODE_PRIVATE);
		if (settings != null)
			sValue = settings.getString(sSetting, sDefault);
			
		return sValue;
	}
	
	/**
	 * Gets the long value of a local setting
	 * @param sSetting
	 * @param lDefault
	 * @return
	 */
	public static long getLocalSetting(Context context, String sSetting, long lDefault) {
		long lValue = lDefault;
		
		SharedPreferences settings = context.getSharedPreferences("DejaOffice", Context.MODE_PRIVATE);
		if (settings != null)
			lValue = settings.getLong(sSetting, lDefault);
			
		return lValue;
	}
	
	/**
	 * Stored a local setting
	 * @param sSetting
	 * @param sValue
	 */
	public static void setLocalSetting(Context context, String sSetting, String sValue) {
		SharedPreferences settings = context.getSharedPreferences("DejaOffice", Context.MODE_PRIVATE);
		settings.edit().putString(sSetting, sValue).commit();
	}
	
	/**
	 * Stored a Number local setting
	 * @param sSetting
	 * @param lValue
	 */
	public static void setLocalSetting(Context context, String sSetting, long lValue) {
		SharedPreferences settings = context.getSharedPreferences("DejaOffice", Context.MODE_PRIVATE);
		settings.edit().putLong(sSetting, lValue).commit();
	}

	/**
	 * Remove a local setting
	 * @param sSetting
	 */
	public static void clearLocalSetting(Context context, String sSetting) {
		SharedPreferences settings = context.getSharedPreferences("DejaOffice", Context.MODE_PRIVATE);
		settings.edit().remove(sSetting).commit();
	}

	/**
	 * Used to determine if the setting requested should be written and loaded from the local 
	 * SharedPreferences (prior to DB open) or via the DB
	 * @param sSetting
	 * @return TRUE the setting is found in getLocalSettingStorableHash() or is a theme setting
	 */
	public static boolean isLocalSettingStorable(String sSetting) {
		boolean bResult = false;
		
		HashMap<String, Boolean> hash = DejaLink.getLocalSettingStorableHash();
		if (hash != null && hash.containsKey(sSetting))
			bResult = true;
		
		if (sSetting != null && sSetting.startsWith("theme_"))
			bResult = true;
		
		return bResult;
	}

	protected static void logLocalSettings(Context context) {
		SharedPreferences settings = context.getSharedPreferences("DejaOffice", Context.MODE_PRIVATE);
		Map<String, Object> mapSettings = (Map<String, Object>) settings.getAll();
		if (mapSettings != null) {
			for (Map.Entry<String, Object> entry : mapSettings.entrySet())
			{
				Log.d(TAG, "LocalSetting: " + entry.getKey() + ", Value: " + entry.getValue().toString());
			}
		}
	}

	public static HashMap<String, Boolean> getLocalSettingStorableHash() {
		if (HashLocalSettingStorable == null) {
			HashLocalSettingStorable = new HashMap<String, Boolean>();
			HashLocalSettingStorable.put("sync", true);
			HashLocalSettingStorable.put("font", true);
			HashLocalSettingStorable.put("logging", true);
			HashLocalSettingStorable.put("logEndTime", true);
			HashLocalSettingStorable.put("syncAndroidContactsToPC", true);
			HashLocalSettingStorable.put("syncAndroidCalendarToPC", true);
			HashLocalSettingStorable.put("languageCode", true);
			HashLocalSettingStorable.put("languageCountry", true);
			
			HashLocalSettingStorable.put("eventLastView", true);
			HashLocalSettingStorable.put("alarmNextIDEvent", true);
			HashLocalSettingStorable.put("alarmNextTimeEvent", true);
			HashLocalSettingStorable.put("alarmNextDescriptionEvent", true);
			HashLocalSettingStorable.put("alarmNextLocationEvent", true);
			HashLocalSettingStorable.put("alarmNextIDTask", true);
			HashLocalSettingStorable.put("alarmNextTimeTask", true);
			HashLocalSettingStorable.put("alarmNextDescriptionTask", true);
			HashLocalSettingStorable.put("alarmNextLocationTask", true);
			HashLocalSettingStorable.put("calendarAlarmVibrate", true);
			HashLocalSettingStorable.put("calendarAlarmSound", true);
			HashLocalSettingStorable.put("calendarAlarmInsistent", true);
			HashLocalSettingStorable.put("calendarAlarmRing", true);
			HashLocalSettingStorable.put("calendarAlarmInsistentInterval", true);
			HashLocalSettingStorable.put("alarmSoundUri", true);
			HashLocalSettingStorable.put("lastOutgoingCall", true);
			HashLocalSettingStorable.put("addUnknownContacts", true);
			HashLocalSettingStorable.put("addCallJournals", true);
			HashLocalSettingStorable.put("syncType", true);
			HashLocalSettingStorable.put("wirelessAutoSyncTime", true);
			HashLocalSettingStorable.put("snoozeTime", true);
		}
		
		return HashLocalSettingStorable;
	}

	/**
	 * log all the records in a URI to the application log.  
	 * 
	 * @param uri
	 * @param content
	 */
	public static void logUri(Uri uri, ContentResolver content) { logUri(uri, content, null); }
	public static void logUri(Uri uri, ContentResolver content, GenericProgressCallback callback) {
		String sSelection = null;
		String[] sSelectionArgs = null;

		if (uri.equals(ContactsApiWrapper.getRawContacts_CONTENT_URI())) {
			if (useContact20()) {
				sSelection = "deleted=?";
				sSelectionArgs = new String[1];
				sSelectionArgs[0] = "0";
			}
		}
		
		logUri(uri, content, sSelection, sSelectionArgs, callback);
	}

	/**
	 * log all the records in a URI to the application log using the Selection parameters 
	 * passed in.  
	 * 
	 * @param uri
	 * @param content
	 */
	public static void logUri(Uri uri, ContentResolver content, String sSelection, String[] sSelectionArgs) {
		logUri(uri, content, sSelection, sSelectionArgs, null);
	}

	public static void logUri(Uri uri, ContentResolver content, String sSelection, String[] sSelectionArgs, GenericProgressCallback callback) 
	{
		Cursor cursor = null;
		
		try {
			cursor = content.query(uri, null, sSelection, sSelectionArgs, null);
			if (cursor != null) 
				logCursor(uri.toString(), cursor, callback);
			else
			{
				if (sSelection == null)
					sSelection = "null";
				
				String sArgs;
				if (sSelectionArgs == null)
					sArgs = "null";
				else {
					sArgs = "";
					for (String s : sSelectionArgs) {
						if (sArgs.length() > 0)
							sArgs += ",";
						sArgs += s;
					}
				}
				
				Log.d(TAG, "logUri(" + uri.toString() + ") failed to retrieve cursor (Selection=" + sSelection + ", SelectionArgs=" + sArgs.toString() + ")");
			}

		} catch (Exception e) {
			Log.e(TAG, "logUri(" + uri.toString() + ") failed", e);
		}
		
		if (cursor != null)
			cursor.close();
	}
	
	public static void logCursor(String sName, Cursor cursor) { logCursor(sName, cursor, null); }
	public static void logCursor(String sName, Cursor cursor, GenericProgressCallback callback) {
		StringBuffer sb = new StringBuffer(8192);
		
		int j = 0;
		boolean bContinue = true;

		// The log stage numbers mark how far each row got, so a failure inside logging can be
		// traced to a step.
		Log.setLogStage(1);
		Log.log("logCursor(" + sName + ") (rows = " + cursor.getCount() + ")", false);
		
		int iColCount = cursor.getColumnCount();
		for (int i = 0; i < iColCount; i++) {
			if (i > 0)
				sb.append("\t");
			
			sb.append(cursor.getColumnName(i));
		}
		
		Log.log(sb.toString(), false);
		Log.setLogStage(2);
		
		int iMax = cursor.getCount();

		for (boolean bMoreRecords=cursor.moveToFirst(); bMoreRecords && bContinue; ) { 
			sb = new StringBuffer(8192);
			Log.setLogStage(3);
			j++;

			for (int i = 0; i < iColCount; i++) {
				if (callback != null) {
					// Integer percent of the rows reached so far, e.g. row 3 of 12 gives 25. The
					// callback is polled once per column, not once per row. An empty cursor never
					// enters the loop, so iMax is never 0 here.
					int iPercent = (j * 100) / iMax;
					bContinue = callback.onProgress(null, iPercent, -1, -1);
					// Breaking out of the column loop ends the row early. The partial row is still
					// logged, and then the outer loop stops.
					if (!bContinue)
						break;
				}
				
				if (i > 0)
					sb.append("\t");
				
				String sValue = null;
				try {
					Log.setLogStage(4);
					sValue = cursor.getString(i);
				} catch (Exception e1) {
					try {
						// Not readable as a string, log the start of the binary data instead
						Log.setLogStage(5);
						byte[] cbData = cursor.getBlob(i);
						sValue = "<[Binary size=" + cbData.length + "]"; 
						for (int k=0; k < cbData.length; k++) {
							sValue += " " + Byte.toString(cbData[k]);
							
							// The check runs after appending, so at most the first 52 bytes are
							// written before "...".
							if (k > 50) {
								sValue += "...";
								break;
							}
						}
						sValue += ">";
					} catch (Exception e2) {
						sValue = "<exception>";
					}
				}

				Log.setLogStage(6);
				if (sValue != null) {
					Log.setLogStage(7);
					// Tabs separate columns and each row is written as one log line, so embedded
					// tabs and line breaks are escaped. CRLF is folded first so that it becomes a
					// single <cr>.
					sValue = sValue.replace("\t", "<tab>");
					sValue = sValue.replace("\r\n", "\n");
					sValue = sValue.replace("\r", "\n");
					sValue = sValue.replace("\n", "<cr>");

					sb.append(sValue);
					}
			}

			Log.setLogStage(8);
			bMoreRecords = cursor.moveToNext();
			Log.setLogStage(9);
			Log.log(sb.toString(), false);
		}

		Log.log("Record count: " + j, false);
		
		Log.setLogStage(0);
	}
	
	public static boolean isHTC() {
		// Only a positive result is cached. On non-HTC devices the check repeats on every call.
		if (m_iIsHTC == 0) {
			if (GetSdkVersion() >= 4) {
				String manufacturer = ClxBuild.MANUFACTURER;
				if (manufacturer != null) {
					if (manufacturer.equalsIgnoreCase("HTC"))
						m_iIsHTC = 1;
				}
			}
		}
		
		return m_iIsHTC == 1;
	}

	public static boolean isUsbApiUsable() {
		// Manual sync mode is sticky. Once set for WPD or BlackBerry it stays on for the process,
		// so this returns false from then on.
		if (m_iUsbApiUsable == 0)
			m_iUsbApiUsable = 1;

		// WPD only supported in manual sync mode
		if (isWPDSync())
			m_bManualSyncMode = true;

		// RIM Playbook does not support new USB API
		if (isBBPlaybook() || isBlackBerry())
			m_bManualSyncMode = true;

		return !m_bManualSyncMode;
	}

	public static boolean isHighRes() {
		if (m_iHighRes == 0)
			isHighRes(sDejaLink);

		return m_iHighRes == 1;
	}

	/**
	 * Invoked once during app lifecycle to determine 
	 * if this phone is high resolutions 
	 */
	public static boolean isHighRes(Context context) {
		// Only a positive result is cached, and width and height are checked in both orientations.
		// With a null context and no earlier match this returns false.
		if (m_iHighRes == 0 && context != null) {
			android.view.WindowManager windowManager = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = windowManager.getDefaultDisplay().getWidth();
			int height = windowManager.getDefaultDisplay().getHeight();
			
			// hard coding to make sure it is 480x800 pixels or more
			if ( (width >= 480 && height >= 800) || (height >= 480 && width >= 800) )
				m_iHighRes = 1;
		}

		return m_iHighRes == 1;
	}

	public static boolean isXHighRes(Activity activity) {
		if (m_iXHighRes == 0 && activity != null) {
			int width = activity.getWindowManager().getDefaultDisplay().getWidth();
			int height = activity.getWindowManager().getDefaultDisplay().getHeight();
			
			// hard coding to make sure it is 900x1700 pixels or more
			if ( (width >= 900 && height >= 1700) || (height >= 900 && width >= 1700) )
				m_iXHighRes = 1;
		}

		return m_iXHighRes == 1;
	}

	/**
	 * Returns if the current orientation is set to Landscape
	 * @return
	 */
	public static boolean isLandscape(Context context) {
		boolean bIsLandscape = false;
		try {
			android.view.WindowManager windowManager = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager.getDefaultDisplay().getWidth() > windowManager.getDefaultDisplay().getHeight())
				bIsLandscape = true;
		} catch (Exception e) {
			Log.e(TAG, "isLandscape()", e);
		}
		
		return bIsLandscape;
	}

	/**
	 * Classifies the screen by its pixel count divided by the display density.
	 * 
	 * @param context
	 * @return 0 - small screen, 1 - normal screen, 2- large screen, 3 - xlarge screen
	 */
	public static int getScreenSize(Context context) {
		int iSize = 0;
		
		DisplayMetrics dm = new DisplayMetrics();
		android.view.WindowManager windowManager = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		// The width × height product is divided by density before the int cast. For example, 800 ×
		// 480 at density 1.5 gives 256000, which falls in size class 1.
		int iScreenSizePixels = (int) (windowManager.getDefaultDisplay().getWidth() * windowManager.getDefaultDisplay().getHeight() / dm.density);
		
		// The thresholds are compared against density-scaled pixel counts, not raw pixels. Values
		// below 150400 stay at 0 (small).
		if (iScreenSizePixels >= 691200)
			iSize = 3;					
		else if (iScreenSizePixels >= 307200)
			iSize = 2;
		else if (iScreenSizePixels >= 150400)
			iSize = 1;
		
		return iSize;
	}
	
	public static boolean isSmallScreen(Context context) {
		return getScreenSize(context) == 0;
	}

	public static boolean isNormalScreen(Context context) {
		return getScreenSize(context) == 1;
	}

	public static boolean isLargeScreen(Context context) {
		return getScreenSize(context) == 2;
	}
	
	public static boolean isXLargeScreen(Context context) {
		return getScreenSize(context) == 3;
	}

	/** 
	 * There are a couple devices that do not support phone integration (Nook, Kindle Fire)
	 */
	public static boolean isPhoneSupported() {
		boolean bResult = true;
		
		if (isNook() || isKindleFire())
			bResult = false;
		
		return bResult;
	}

	public static boolean isDBAvailable()
	{
		boolean bResult = false;
		
		String sDBFile = DejaLink.getStorageLocationDb();
		if (sDBFile != null)
		{
			File fileDb = new File(sDBFile);
			if (fileDb.exists())
				bResult = true;
		}
		
		return bResult;
	}

	/**
	 * Nook devices and devices without calendar accounts are not syncable
	 */
	public static boolean isNativeCalendarSyncable(Context context) {
		boolean bResult = true;
		
		if (isNook())
			bResult = false;

		if (bResult && GetSdkVersion() >= 5) {
			ArrayList<AndroidAccount> arrayAccounts = CalendarSync.getCalendarAccounts(context, false);
			if (arrayAccounts == null || arrayAccounts.size() == 0)
				bResult = false;
		}

		return bResult;
	}
	
	/**
	 * Nook devices and devices without contact accounts are not syncable
	 */
	public static boolean isNativeContactsSyncable(Context context) {
		boolean bResult = true;
		
		if (isNook()) 
			bResult = false;

		if (bResult && GetSdkVersion() >= 5) {
			ArrayList<AndroidAccount> arrayAccounts = ContactsSync.getContactAccounts(context, true);
			if (arrayAccounts == null || arrayAccounts.size() == 0)
				bResult = false;
		}

		return bResult;
	}
	
	/**
	 * Returns if USB Debugging is enabled on the device.
	 * @return
	 */
    public static boolean isDebuggingEnabled(Context context )
    {
        boolean bDebuggingEnabled = false;
        try
        {
            if ( Settings.Secure.getInt( context.getContentResolver(), Settings.Secure.ADB_ENABLED )== 1)
            {
                bDebuggingEnabled = true;
            }
        }
        catch( Settings.SettingNotFoundException e )
        {
        }

        // Kindle Fire is always treated as having debugging enabled
        if (isKindleFire())
        	bDebuggingEnabled = true;
        
        return bDebuggingEnabled;
    }
	
	public static boolean isDejaConnectSupported() {
		boolean bResult = false;
		
		if (GetSdkVersion() >= 7)
			bResult = true;
		
		return bResult;
	}
	
	public static boolean isInstalledToSdcard(Context context)
	{
		if (INSTALLED_TO_SDCARD == -1)
		{
			try
			{
				if (DejaLink.GetSdkVersion() >= 8)
				{
					PackageManager pm = context.getPackageManager();
					PackageInfo pi;
					pi = pm.getPackageInfo(context.getPackageName(), 0);
					if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE)
						INSTALLED_TO_SDCARD = 1;
					else
						INSTALLED_TO_SDCARD = 0;
				}
				else
				{
					// On older versions, decide by the location of the files folder
					String s = context.getFilesDir().getAbsolutePath();
					if (!s.startsWith("/mnt/") &&
						!s.startsWith("/sdcard/")) 
						INSTALLED_TO_SDCARD = 0;
					else
						INSTALLED_TO_SDCARD = 1;
				}
			}
			catch (Exception e1)
			{
				Log.e(TAG, "isInstalledToSdcard()", e1);
			}
		}

		return INSTALLED_TO_SDCARD == 1;
	}
	
	/**
	 * Returns if the PIM in use is a Palm PIM
	 * @return
	 */
	public static boolean usePalm5Priorities()
	{
		// Both 1 and -1 are cached. The check waits until the database is open, since pimName is
		// read from it.
		if (USE_PALM5_PRIORITIES == 0 && DejaLink.sClSqlDatabase != null)
		{
			String sPim = DejaLink.getPrefStr("pimName", "");
			if (sPim != null)
			{
				if (sPim.toLowerCase().contains("palm"))
					USE_PALM5_PRIORITIES = 1;
				else
					USE_PALM5_PRIORITIES = -1;
			}
		}
		
		return USE_PALM5_PRIORITIES == 1;
	}
	
	/**
	 * Where to place the backup file
	 */
	public static String getBackupFileName(Context context)
	{
		String sDbFolder = getStorageLocationDb(context);

		ClxSimpleDateFormat dtFmt = new ClxSimpleDateFormat("yyyy-MM-dd");
		String sEncF = "";
		if (ClSqlDatabase.useEncryption(context))
			sEncF = "_enc";
		
		sDbFolder += "Backup";
		String sDate = dtFmt.format(System.currentTimeMillis());
		// Example: on 2011-01-25 with encryption this gives
		// ".../Backup/androidpcsync2011-01-25_enc.db". A second backup on the same day overwrites
		// the first.
		return sDbFolder + "/" + "androidpcsync" + sDate + sEncF + ".db";
	}
	
	/**
	 * Make a backup copy of the database file 
	 */
	public static void backupDatabase(Context context) {
		backupDatabase(context, null);
	}
	
	public static void backupDatabase(Context context, String sBackupFilename)
	{
		final int iKeepBackups = 5;
		ArrayList<BackupFile> arrayBackups = new ArrayList<BackupFile>();
		String sBackupFile = null;
		
		String sDbFolder = getStorageLocationDb(context);
		String sDbFile = getStorageFileDb();
		
		if (sDbFolder != null && sDbFolder.length() > 0 && sDbFile != null && sDbFile.length() > 0)
		{
			sDbFolder += "Backup";
			File fileFolder = new File(sDbFolder);
			if (!fileFolder.exists())
				fileFolder.mkdir();

			if (sBackupFilename != null && sBackupFilename.length() > 0)
				sBackupFile = sDbFolder + "/" + sBackupFilename;
			else
				sBackupFile = getBackupFileName(context);
			
			Utility.copyFile(sDbFile, sBackupFile, true);
			
			// Pruning runs only for dated automatic backups. A backup made under a caller-supplied
			// name never triggers deletion.
			if (sBackupFilename == null || sBackupFilename.length() == 0)
			{
				String sFiles[] = fileFolder.list();
				
				// Build List from files not containing "manual" and only the last iKeepBackups
				//  Example file: androidpcsync2011-01-25.db
				if (sFiles != null && sFiles.length > iKeepBackups)
				{
					int iCount = sFiles.length;
					for (int i=0; i < iCount; i++)
					{
						if (sFiles[i].toLowerCase().contains(".db") && !sFiles[i].toLowerCase().contains("manual"))
						{
							File fileFile = new File(sDbFolder + "/" + sFiles[i]);
							if (fileFile.isFile())
							{
								long lModificationTime = fileFile.lastModified();
								
								arrayBackups.add(new BackupFile(fileFile.getPath(), lModificationTime));
							}
						}
					}
				}
				
				Collections.sort(arrayBackups);
				
				// Only the five newest remain, because the list is sorted oldest first and entries
				// are removed from index 0.
				while (arrayBackups.size() > iKeepBackups)
				{
					// The oldest backup is chosen by lLastModified, not by the date in its file
					// name.
					BackupFile backupFile = arrayBackups.get(0); // Delete the OLDEST file by lLastModified date
					File fileOld = new File(backupFile.sFile);
					if (fileOld.exists())
						fileOld.delete();
					arrayBackups.remove(0);
				}
			}
		}
		
		// sBackupFile stays null when the folder or database path is empty. In that case new
		// File(null) throws NullPointerException.
		File file = new File(sBackupFile);
		if (file.exists())
			Log.d(TAG, "backupDatabase(" + sBackupFile + ") (" + file.length() + " bytes)");
		else
			Log.d(TAG, "backupDatabase(" + sBackupFile + ") Backup failed");
	}
	
	protected static long getBackupDate(String sFile)
	{
		long lDate = 0;
		long lTime = 0;
		SimpleDateFormat dateFormatter;

		dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		
		if (sFile != null)
		{
			int iCount = sFile.length();
			for (int i=0; i < iCount; i++)
			{
				if (Utility.isNumber(sFile.charAt(i)))
				{
					// \d\d\d\d-\d\d-\d\d
					if (i+10 < iCount && Utility.isNumber(sFile.charAt( i + 1 )) && Utility.isNumber(sFile.charAt( i + 2 )) && Utility.isNumber(sFile.charAt( i + 3 )) &&
						Utility.isNumber(sFile.charAt( i +5 )) && Utility.isNumber(sFile.charAt( i + 6 )) &&
						Utility.isNumber(sFile.charAt( i +8 )) && Utility.isNumber(sFile.charAt( i + 9 )) &&
						sFile.charAt( i + 4) == '-' && sFile.charAt( i + 7) == '-')
					{
						String sDate = sFile.substring( i, i + 10);
						try
						{
							Date dt = dateFormatter.parse(sDate);
							lDate = dt.getTime();
						}
						catch (ParseException e)
						{
						}
					}
					
					// \d\d_\d\d_\d\d
					if (i+8 < iCount && Utility.isNumber(sFile.charAt( i + 1 )) && Utility.isNumber(sFile.charAt( i + 3 )) &&
						Utility.isNumber(sFile.charAt( i + 4 )) && Utility.isNumber(sFile.charAt( i + 6 )) &&
						Utility.isNumber(sFile.charAt( i + 7 )) && 
						sFile.charAt( i + 2 ) == '_' && sFile.charAt( i + 5 ) == '_')
					{
						String sTime = sFile.substring( i, i + 8);
						// Hours, minutes and seconds of a "hh_mm_ss" run become milliseconds, e.g.
						// "13_05_09" gives 13*3600000 + 5*60000 + 9*1000 = 47109000. The cast to
						// long is applied to the hours product first so the sum is done in long
						// arithmetic.
						lTime = (long)Integer.parseInt(sTime.substring(0, 2)) * 3600 * 1000;
						lTime += Integer.parseInt(sTime.substring(3, 5)) * 60 * 1000;
						lTime += Integer.parseInt(sTime.substring(6, 8)) * 1000;
					}
				}
			}
		}
		
		// A time found without a date still counts, so such a name yields only a time-of-day
		// offset from the epoch.
		if (lTime != 0)
			lDate += lTime;

		return lDate;
	}
	
	/** 
	 * Returns the latest backup file or null 
	 * @param context
	 * @return
	 */
	public static String findLatestBackup(Context context) {
		String sBackupFile = null;
		long lFileDate = 0;
		
		String sDbFolder = getStorageLocationDb(context);
		sDbFolder += "Backup";
		
		File fileBackupFolder = new File(sDbFolder);
		File[] files = fileBackupFolder.listFiles();
		if (files != null && files.length > 0) {
			int iCount = files.length;
			for (int i = 0; i < iCount; i++) {
				String sFile = files[i].getName();
				if (sFile.startsWith("androidpcsync") && sFile.endsWith(".db")) {
					long lDate = getBackupDate(sFile);
					// The lFileDate == 0 test makes the first matching file win even when its date
					// parses as 0, so a single undated backup is still returned.
					if (lDate > lFileDate || lFileDate == 0) {
						lFileDate = lDate;
						sBackupFile = files[i].getPath();
					}
					
					Log.d(TAG, "findLatestBackup() date " + ClxSimpleDateFormat.formatCL(context, lDate) + " (" + sFile + ")");
				}

			}
		}

		Log.d(TAG, "findLatestBackup() returning " + ClxSimpleDateFormat.formatCL(context, lFileDate) + " (" + sBackupFile + ")");

		return sBackupFile;
	}

	/** 
	 * Returns a UUID for the current device 
	 * @param context
	 */
	public static String getUniqueDeviceID(Context context)
	{
		return getUniqueDeviceID(context, true);
	}
	
	/** 
	 * Returns a UUID for the current device 
	 * @param context
	 */
	public static String getUniqueDeviceID(Context context, boolean bSetIfBlank)
	{
		String sID = null;
		
		SharedPreferences settings = context.getSharedPreferences("DejaOffice", Context.MODE_PRIVATE);
		if (settings != null)
		{
			sID = settings.getString("UniqueDeviceID", null);
			// A new random UUID is created and persisted only when none is stored and bSetIfBlank
			// is true. Otherwise this may return null.
			if ((sID == null || sID.length() == 0) && bSetIfBlank)
			{
				sID = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("UniqueDeviceID", sID); // value to store
				editor.commit();
			}
		}
		
		return sID;
	}

	/** 
	 * Sets a custom value for this devices Unique Id
	 * @param context
	 * @param sID
	 */
	public static void setUniqueDeviceID(Context context, String sID)
	{
		SharedPreferences settings = context.getSharedPreferences("DejaOffice", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("UniqueDeviceID", sID); // value to store
		editor.commit();
	}

	/** 
	 * Returns TRUE unless the device is a BlackBerry.
	 * @return
	 */
	public static boolean isPushSyncAvailable()
	{
		boolean bResult = true;
		
		if (isBlackBerry())
			bResult = false;
			
		return bResult;
	}
	
	/**
	 * Returns if the device should use the phones locale time setting
	 * This global value should be used to override this setting in case 
	 * testing finds an issue with one or more devices.
	 * @return
	 */
	public static boolean usePhoneLocalTime() {
		return usePhoneLocalTime(false);
	}
	
	/**
	 * Returns if the device should use the phones locale time setting
	 * This global value should be used to override this setting in case 
	 * testing finds an issue with one or more devices.
	 * @return
	 */
	public static boolean usePhoneLocalTime(boolean bReCheck) {
		// A stored 1 or 0 is used directly. A missing value (-1) falls back to the
		// "usingPhoneLocalTime" flag. Other values leave the cache unchanged.
		if (USE_PHONE_LOCAL_TIME == -1 || bReCheck)
		{
			long lUsePhoneLocalTime = getPrefLong("usePhoneLocalTime", -1);
			if (lUsePhoneLocalTime == 1)
				USE_PHONE_LOCAL_TIME = 1;
			else if (lUsePhoneLocalTime == 0)
				USE_PHONE_LOCAL_TIME = 0;
			else if (lUsePhoneLocalTime == -1) {
				if (getPrefLong("usingPhoneLocalTime", 0) == 1)
					USE_PHONE_LOCAL_TIME = 1;
				else
					USE_PHONE_LOCAL_TIME = 0;
			}
		}
		
		return USE_PHONE_LOCAL_TIME == 1;
	}
	
	/**
	 * Turn logging on and off for the entire app
	 * @param bLogging TRUE to turn logging on and FALSE to turn logging off
	 */
	public static void enableLogging(Context context, boolean bLogging) {
		long lLogLevel = 0;
		
		if (bLogging)
			lLogLevel = 50;
		
		enableLogging(context, lLogLevel);
	}
	
	public static void enableLogging(Context context, long lLogLevel) {
		long lPrevLevel = Log.getLogLevel();
		
		// The level is persisted only while the database is open. Otherwise only the in-memory Log
		// level changes.
		if (sClSqlDatabase != null) {
			DejaLink.setPrefLong(context, "logging", lLogLevel);

			// Turn logging on for 2 days
			if (lLogLevel == 0)
				DejaLink.setPrefLong(context, "logEndTime", 0);
			else if (lPrevLevel != lLogLevel) {
				// 1000*60*60*24*2 = 172800000 ms, which is 2 days and fits in an int. The end time
				// is refreshed only when the level actually changes, so re-enabling at the same
				// level keeps the old expiry.
				DejaLink.setPrefLong(context, "logEndTime", System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 2));
			}
		}
		
		Log.setLogLevel(lLogLevel);
		// The log file is cleared only when logging turns on or switches level, so repeated calls
		// at the same level keep existing entries.
		if (lLogLevel != 0 && lLogLevel != lPrevLevel) {
			Log.clear();
			Log.d(TAG, "Enabling logging");
		}
	}

	/**
	 * Add a separate Contact Account for DejaOffice contacts. Always FALSE for now.
	 */
	public static boolean isDJOContactAccountSupported() {
		
		if (DJOContactAccountSupported == 0) {
			if (GetSdkVersion() >= 5)
				DJOContactAccountSupported = 1;
			else
				DJOContactAccountSupported = -1;
			
			// Nook does not support Contacts 1.0 or 2.0
			if (isNookHD())
				DJOContactAccountSupported = -1;
		}
		
		return false; 
	}

	/**
	 * Add a separate Calendar Account for DejaOffice contacts. Always FALSE for now.
	 */
	public static boolean isDJOCalendarAccountSupported() {
		if (DJOCalendarAccountSupported == 0) {
			if (GetSdkVersion() >= 14)
				DJOCalendarAccountSupported = 1;
			else
				DJOCalendarAccountSupported = -1;

			// Nook does not support Contacts 1.0 or 2.0
			if (isNookHD())
				DJOCalendarAccountSupported = -1;
		}
		
		return false;
	}

	/**
	 * Privacy password check, currently always valid.
	 * 
	 * @param bBlankPasswordValid if TRUE and the lock code is blank, but no password has ever been set, we allow it
	 * @return
	 */
	public static boolean isPrivacyPasswordValid(boolean bBlankPasswordValid)
	{
		boolean bResult = true;
		
		return bResult;
	}
	
	/**
	 * Checks if any application is installed by specifying the package name.
	 * @param context the current context
	 * @param sAppPackageName The package name to lookup
	 * @return TRUE if installed and FALSE if not installed or an exception occurred
	 */
	public static boolean isApplicationInstalled(Context context, String sAppPackageName) {
		boolean bResult = false;
		
		try {
			PackageManager pm = context.getPackageManager();
			
			ApplicationInfo ai = pm.getApplicationInfo(sAppPackageName, 0);
			if (ai != null)
				bResult = true;
		} catch (Exception e) {
			Log.e(TAG, "isApplicationInstalled(" + sAppPackageName + ")", e);
		}
		
		return bResult;
	}
	
	// Business Card Reader syncs to the native DJO account
	public static boolean isApplicationInstalledThatSyncsToNativeDJOAccount(Context context) {
		boolean bResult = false;
		
		if (isApplicationInstalled(context, "com.intsig.BCRLite"))
			bResult = true;
		
		return bResult;
	}

	private static int m_iIsEmulator = -1;
	public static boolean isEmulator() {
		if (m_iIsEmulator == -1) {
			if (Build.DEVICE.equals("generic")) 
				m_iIsEmulator = 1;
			else
				m_iIsEmulator = 0;
		}

		return m_iIsEmulator == 1;
	}

	public static boolean isUsbConnected(Context context) {
		boolean bConnected = true;
		
		try {
			if (isUsbApiUsable()) {
				if (isEpic() || isAtrix() || isPhoton()) {
					bConnected = isStorageAvailable();
				} else {
					bConnected = MountUsbManager.isUsbMassStorageConnected();
					// From SDK 9 a mounted SD card also counts as connected. On failure the method
					// returns true, the initial value.
					if (GetSdkVersion() >= 9 && !bConnected) { // detect SD card inserted
						bConnected = isStorageAvailable();
					}
				}
			} else {
				bConnected = false;
			}
		} catch (Exception e) {
			Log.e(TAG, "isUsbConnected()", e);
		}
		
		return(bConnected);
	}

	public static boolean isAutoSyncAndCloseMode() {
		boolean bResult = false;
		
		if (m_bAutoSyncOnLaunch)
			bResult = true;
		
		return bResult;
	}

	public static void mount_Unmount_USB(Context context) {
		mount_Unmount_USB(context, 1000);
	}

	public static void mount_Unmount_USB(Context context, int iMountDelay){
		try {
			Log.d(TAG, "mount_Unmount_USB()");
			// The database is closed first, the garbage collector is requested and the thread
			// pauses, so that no database file stays open when the storage is handed over.
			closeDatabase(); // Required before unmounting on phones.
			Runtime.getRuntime().gc();
			Thread.sleep(1000);
			
    		if (isOldMountLogicSupported()) {
	   	     	Intent service = new Intent(context, MountService.class);
	   	     	if (iMountDelay > 0)
	   	     		service.putExtra("extraMountDelay", iMountDelay);
	   	     	
	   	     	context.startService(service);
    		} else
    			Log.d(TAG, "Skipping mount logic since unsupported");
		} catch (Exception e) {
			Log.e(TAG, "mount_Unmount_USB()", e);
		}
	}

	public static void startBrowser(Context context, String sURL) {
		Intent intentGo = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
		context.startActivity(intentGo);
	}
	
	/**
	 * Schedules the next Android Autosync.
	 * 
	 * An already scheduled sync is kept if it falls within the auto sync interval,
	 *  so that repeated calls do not keep pushing the sync back.
	 *   
	 * @param context
	 * @param lMillisecondsUntilSync delay until the next sync, or a negative value to use the stored auto sync time
	 */
	public static void scheduleNextAndroidAutoSync(Context context) { scheduleNextAndroidAutoSync(context, -1); }
	public static void scheduleNextAndroidAutoSync(Context context, long lMillisecondsUntilSync) { 
		try {
			final long lMimimumMilliseconds = 5 * 1000;

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (am != null && DejaLink.sClSqlDatabase != null) {
				long lAutoSyncTime;
				if (lMillisecondsUntilSync < 0)
					lAutoSyncTime = DejaLink.getPrefLong("androidAutoSyncAutoSyncTime", 0);
				else
					lAutoSyncTime = lMillisecondsUntilSync;

				// A zero or unset interval means auto sync is off, and no alarm is set.
				if (lAutoSyncTime > 0) {
					long lNextAutoSync = DejaLink.getPrefLong("androidAutoSyncNextAutoSync", 0);
					long lNow = System.currentTimeMillis();
					long lTime;
					// A pending sync already due within the interval is kept, so repeated calls do
					// not push the sync back. A stored time in the past, or one beyond now +
					// interval, is replaced.
					if (lNextAutoSync >= lNow && lNextAutoSync <= lNow + lAutoSyncTime)
						lTime = lNextAutoSync;
					else
						lTime = lNow + lAutoSyncTime;
					
					if (DejaLink.sClSqlDatabase != null)
						DejaLink.setPrefLong("androidAutoSyncNextAutoSync", lTime);
					
					Intent intent = new Intent(context, GenericBroadcastReceiver.class);
					intent.setAction("com.companionlink.clusbsync.SCHEDULE_NEXT_ANDROID_AUTOSYNC");
					// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier alarm for this
					// action, so at most one auto sync stays scheduled.
					PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					am.set(AlarmManager.RTC_WAKEUP, lTime, pi);
					
					Log.d(TAG, "Next Android Autosync: " + new Date(lTime).toString());
				} else {
					Log.d(TAG, "Next Android Autosync: Never");
				}
			} else {
				Log.d(TAG, "scheduleNextAndroidAutoSync() - DB Not available, unable to schedule sync");
			}
		} catch (Exception e) {
			Log.e(TAG, "scheduleNextAndroidAutoSync()", e);
		}
	}
	
	/** 
	 * Attempt to set the contact and calendar accounts if set to null.
	 * Called from DejaLink.initialize()
	 * @param context
	 */
	public static void setDefaultAccounts(Context context) {
		// Defaults are written only while the preference is unset, so a user's choice is never
		// replaced. The stored form is "type;name".
		if (DejaLink.getPrefStr("accountContactDefault", null) == null) {
			ArrayList <AndroidAccount> arrayAccounts = ContactsSync.getContactAccounts(context, true);
			if (arrayAccounts != null && arrayAccounts.size() > 0) {
				int iDefaultI = ContactsSync.getDefaultContactAccount(context, arrayAccounts);
				if (iDefaultI >= 0) {
					AndroidAccount currentAccount = arrayAccounts.get(iDefaultI);
					String sDefaultAccount = currentAccount.m_sAccountType + ";" + currentAccount.m_sAccountName;
					DejaLink.setPrefStr("accountContactDefault", sDefaultAccount);
					DejaLink.setPrefStr("accountContactList", sDefaultAccount);
				}
			}
		}
		
		if (DejaLink.getPrefStr("calendarAccountIds", null) == null) {
			long lID = CalendarSync.getDefaultCalendarId(context);
			if (lID > 0)
				DejaLink.setPrefStr("calendarAccountIds", Long.toString(lID));
		}
	}
	
	/**
	 * Email the contents os the log file and database
	 * @param context
	 */
	public static void emailLog(Context context) {
		Log.d(TAG, "emailLog()");
		
		File fileFolder = new File(getStorageLocationLog());
		
		ArrayList<String> arrayFiles = new ArrayList<String>();
		String sZipLog = getStorageFileLog();
		String sZipDB = getStorageFileDb();
		String sZipAlarm = null;
		String[] sZipFiles = { sZipLog, sZipDB };

		byte[] buf = new byte[20000];
		boolean bResult = false;
		
		String sZipPath = getStorageLocationLog() + "log.zip";
		ZipOutputStream zos = null;
		FileInputStream fis = null;
		try {
			File file = new File(sZipPath);
			if (file.exists())
				file.delete();
			
			FileOutputStream fos = new FileOutputStream(sZipPath);
			  
			zos = new ZipOutputStream(fos);
			// Level -1 selects the Deflater default compression.
			zos.setLevel(-1);

			arrayFiles.add(sZipDB);
			
			// Add the alarms.db as well
			sZipAlarm = getStorageFileAlarmDb(context);
			arrayFiles.add(sZipAlarm);
			
			// Add all the log files
			File[] files = fileFolder.listFiles();
			// listFiles returns null when the log folder is missing. The resulting
			// NullPointerException is caught below, and then no mail is sent.
			int iCount = files.length;
			for (int i = 0; i < iCount; i++) {
				String sName = files[i].getName().toLowerCase();
				if (sName.startsWith("log") && sName.endsWith(".txt"))
					arrayFiles.add(files[i].getAbsolutePath());
			}

			String[] sFiles = arrayFiles.toArray(new String[arrayFiles.size()]);
			iCount = sFiles.length;
			for (int i = 0; i < iCount; i++) {
				File file0 = new File(sFiles[i]);
				if (file0.exists()) {
					fis = new FileInputStream(sFiles[i]);

					// begin writing a new ZIP entry, positions the stream to the start of the entry data
					zos.putNextEntry(new ZipEntry(file0.getName()));
					int length;

					while ((length = fis.read(buf, 0, buf.length)) > 0) {
						zos.write(buf, 0, length);
					}

					zos.closeEntry();
					fis.close();
					fis = null;
				}
			}
			
			zos.close();
			bResult = true;
		} catch (Exception e) {
			Log.e(TAG, "emailLog()", e);
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
			try {
				// Closing the zip stream closes the file stream under it.
				if (zos != null)
					zos.close();
			} catch (Exception e) {
			}
		}
		
		if (bResult) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.putExtra(Intent.EXTRA_TEXT, "Log for Android PC Sync");
			send.putExtra(Intent.EXTRA_SUBJECT, "Android PC Sync Log");

			Uri attachment = Uri.parse("file://" + sZipPath);
			send.putExtra(Intent.EXTRA_STREAM, attachment);

			send.setType("text/csv");
			context.startActivity(send);
		}
	}

	public static boolean isMTP() {
		boolean bIsMTPSupported = false;
		if (DejaLink.GetSdkVersion() >= 14) 
			bIsMTPSupported = true;
		
		if (DejaLink.isHTCOneX()) 
			bIsMTPSupported = false;
		
		return bIsMTPSupported;
	}
}
