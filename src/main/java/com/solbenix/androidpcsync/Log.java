package com.solbenix.androidpcsync;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/*
	File logger that mirrors to the Android console and keeps failed log lines
	until the log file can be written again.
*/

public class Log
{
	// logging disabled
	public static final long kNoLogLevel		= 0;
	
	// errors only
	public static final long kErrorLogLevel		= 10;
	
	// basic logging (d)
	public static final long kBasicLogLevel		= 50;
	
	// verbose logging (w)
	public static final long kVerboseLogLevel	= 100;

	// set from the log level
	public static boolean m_bLoggingEnabled		= true;

	public static final int LASTLOG_UNSPECIFIED	= 0;
	public static final int LASTLOG_NORMAL	= 1;
	public static final int LASTLOG_ALT		= 2;

	private static final String TAG				= "Log";
	private static String m_sFileName			= null;
	private static String m_sFileNameAlt		= null;	// alternate log file name


	// private global values
	private static int m_iLastLogFile		= LASTLOG_UNSPECIFIED; // which file we've 
											// last logged to... either default or alt
	public static long sLogLevel			= 0;
	private static boolean sMirrorLogToConsole = true;
	private static ArrayList<String> m_cStoredLogLines = new ArrayList<String>();
	private static long m_lLogLine = 1;	// the first line started at "1"...
	private static int m_iStage = 0;

	// timer used for diagnostics
	private static ArrayList<Long> m_arrayTimers = new ArrayList<Long>();

	// boolean to control whether we store failed log statements until 
	// the sd card is available.
	private static boolean m_bLogFailures	= true;

 /*
  * Sets the global logging level; any level above zero enables logging.
  */
 public static void setLogLevel(long newLogLevel)
 {
  sLogLevel = newLogLevel;
  if (sMirrorLogToConsole)
   android.util.Log.d(TAG, "set Log level: " + Long.toString(newLogLevel));


  // Only the flag changes here. The e, d and w methods compare sLogLevel directly.
  if (newLogLevel > 0)
  {
   m_bLoggingEnabled = true;
  } else
   m_bLoggingEnabled = false;
 }

 public static long getLogLevel()
 {
  return sLogLevel;
 }

	/*
	 Clear the log file
	*/
	public static void clear()
	{
		clear(false);
	}

	/*
	 Clear the log file
	*/
	public static void clear(boolean bForceClear)
	{
		try
		{
			boolean bClearLog = true;

			// check whether we override clearing (user has the check-box disabled)
			if (DejaLink.sClSqlDatabase != null)
				bClearLog = (DejaLink.sClSqlDatabase.getPrefLong("nologclear", 0) == 0);

			// forced always wins
			if (bForceClear)
				bClearLog = true;

  			if (bClearLog)
			{
				init();

				File oldFile = new File(m_sFileName);

  				// does the file exist?
                if (oldFile.exists())
                {
					// delete it
					oldFile.delete();
                }
			}
		} catch(Exception ex)
		{
		}
		// The line counter is reset even when the preference keeps the file. Numbering then
		// restarts at 1 inside the existing file.
		m_lLogLine = 1;
	}

	/*
		should we log failures and add them to our buffered store until we can write them to the log file
	*/
	public static void setLogFailures(boolean bLogFailures)
	{
		m_bLogFailures = bLogFailures;
	}

	/*
	 log a string
	 */
	public static void log(String sLog, Exception ex)
	{
		// The stage is reported on the next exception only, then reset to 0 so later exceptions
		// are not tagged with a stale stage.
		if (m_iStage != 0)
		{
			Log.log(sLog + ", (LogStage = " + m_iStage + ") " + ex.toString(), true);
			m_iStage = 0;
		} else
		{
			Log.log(sLog + ", " + ex.toString(), true);
		}
	}

	/*
	*  Log a simple string.
	*/
	public static void log(String sString)
	{
		log(sString, true);
	}

	public static void copyAltLog()
	{
		// are we configured for an alternate log file?
		if (m_sFileNameAlt != null && m_sFileNameAlt.length() > 0)
		{
			// is the alternate log present?  (e.g. it would be if we last logged to it)
			File fileAltLog = new File(m_sFileNameAlt);

			// is it there and are we available now?
			if (fileAltLog.exists() && DejaLink.isStorageAvailable())
			{
				// get the alt log file size for the status message
				long lFileSize = fileAltLog.length();

				// copy the failure log into a new log file with the date as the name.
				ClxSimpleDateFormat dtFmt = new ClxSimpleDateFormat("MM-dd HH-mm-ss");
				String sDateStamp = dtFmt.format(System.currentTimeMillis());
				
				// derive the new log name from the main log name
				String sNewLogFile = m_sFileName;
				// The stamp replaces ".txt" in the main name, so a main log "log.txt" gives
				// "log-alt-<MM-dd HH-mm-ss>.txt". That "log-" prefix and ".txt" suffix are what
				// deleteOldAltLogs matches on.
				sNewLogFile = sNewLogFile.replace(".txt", "-alt-" + sDateStamp + ".txt");

				// copy the log
				if (Utility.copyFile(m_sFileNameAlt, sNewLogFile, true))
				{
					// delete the file
					fileAltLog.delete();
					
					// done - we dumped the log.  all done
					Log.d(TAG, "copyAltLog() copied file: " + sNewLogFile + " (" + lFileSize + " bytes)");
				}
			}
		}
	}


	// used to delete copied alternate log files older than three days
	public static void deleteOldAltLogs()
	{
		// enumerate the entries
		File f = new File(DejaLink.getStorageLocationLog());
		File[] files = f.listFiles();
		// The three-day cutoff is 1000*60*60*24*3 = 259,200,000 ms, which still fits in an int
		// before it is widened to long.
		long lLastModifiedCutoff = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 3);
		if (files != null)
		{
			int iEntries = files.length;

	        for (int i=0; i<iEntries; i++)
	        {
	        	// lowercase for comparison
	        	String sFile = files[i].getName().toLowerCase();
	        	
	        	// is it our log file?
	        	if (sFile.startsWith("log-") && sFile.endsWith(".txt"))
	        	{
	        		// delete if not modified in 3 days
	        		if (files[i].lastModified() < lLastModifiedCutoff)
	        			files[i].delete();
	        	}
	        }
		}
	}

	/*
		Append a line to the log file, optionally prefixed with a line number and time stamp.
	 */
	public static void log(String sString, boolean bLogTime)
	{
		File fileLog = null;

		// stub the result
		boolean bAddHeader = false;
		
		// put everything in a try block
	 	try
    	{
			// assume it'll go into the default log file
			init();
			SimpleDateFormat dtfmt = new SimpleDateFormat("MM-dd HH:mm:ss");
			String sFileNameSafe = m_sFileName;

			// fall back to the alternate log if storage is unavailable
			if (!DejaLink.isStorageAvailable())
			{
				// get the name for the alternate log file
				sFileNameSafe = m_sFileNameAlt;

				// we're logging to the alternate log (we may have to copy this..)
				m_iLastLogFile = LASTLOG_ALT;

			} else
			{
				// are we recovering from being down?  
				if (m_iLastLogFile != LASTLOG_NORMAL)
				{
					// This also runs on the first call after start-up, when the state is still
					// LASTLOG_UNSPECIFIED, so an alternate log left from an earlier run is picked
					// up.
					copyAltLog();
				}


				// we're logging to the normal log
				m_iLastLogFile = LASTLOG_NORMAL;

			}

			// if we have a file we can log to
			if ((sFileNameSafe != null) && (sFileNameSafe.length() > 0))
			{
				fileLog = new File(sFileNameSafe); // this could throw..
			}

			// only log if the file is writable (or not yet created)
			if ((fileLog != null) && (!fileLog.exists() || fileLog.canWrite()))
			{
				int iCount;
				int i;

				// do we have log data to save?
				if ((m_cStoredLogLines.size() > 0) && m_bLogFailures)
				{
					// save off the old log saved data
					ArrayList<String> storedLogLines = m_cStoredLogLines;

					// replace it with an empty one
					m_cStoredLogLines = new ArrayList<String>();

					// determine how many lines we have
					iCount = storedLogLines.size();
					
					// print them to the data file
					Log.log("-- Logging " + iCount + " stored log statements --");

					// for each of our entries
					for (i = 0; i < iCount; i++)
					{
						// make the log entry
						Log.log(storedLogLines.get(i));
					}

					Log.log("-- Done logging stored log statements --");
				}

				// date stamping the log
				Calendar cal = Calendar.getInstance();
				Date dNow = cal.getTime();
				String sDate = dtfmt.format(dNow);

				// The header (system and app details) is written only when this call creates the
				// file, so it appears once per log file, after a clear or a first run.
				if (!fileLog.exists())
				{
					fileLog.createNewFile();

					// flag that we need to add the header
					bAddHeader = true;
				}

				// checked exceptions for IO operations
	            BufferedWriter log = new BufferedWriter(new FileWriter(fileLog, true), 256);

	            //
				//=====================================================
				//	Add the header
				//=====================================================
				//
				if (bAddHeader)
				{
					SimpleDateFormat dtfmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String sDateAndTime = dtfmt1.format(dNow);

					// log the beginning
					log.append("----- LOG START " + sDateAndTime + " -----\r\n");

					String infoStr = "";

					// System Info.
					String sStorageLocationDB;
					Runtime rt = Runtime.getRuntime();
					long lFreeSpace = 0;
					long lTotalSpace = 0;
					int iPercent = 0;

					// Android TimeZone
					TimeZone tz = TimeZone.getDefault();

					// time zone description
					String sTZInfo = null;

					Calendar calTZ = Calendar.getInstance();
					ClxSimpleDateFormat dtFmtTZ = new ClxSimpleDateFormat("yyyy-MM-dd");

					if (tz.useDaylightTime())
					{
						// log time zone info over the next 365 days
						boolean bIsDST;

						// start with January 1st (noon)
						calTZ.set(Calendar.MONTH, Calendar.JANUARY);
						calTZ.set(Calendar.DAY_OF_MONTH, 1);
						calTZ.set(Calendar.HOUR_OF_DAY, 12);

						// is the first day a DST or not?
						bIsDST = tz.inDaylightTime(calTZ.getTime());

						// go through a year
						for (i = 0; i < 365; i++)
						{
							// next day in the year
							calTZ.add(Calendar.DAY_OF_MONTH, 1);

							// did we transition?
							if (tz.inDaylightTime(calTZ.getTime()) != bIsDST)
							{
								// provide some space between entries
								if (sTZInfo == null)
									sTZInfo = "";
								else
									sTZInfo += ", ";

								// we transitioned
								if (bIsDST)
									bIsDST = false; // transition to standard
								else
									bIsDST = true; // transition to DST

								// are we transitioning to DST?
								if (bIsDST)
									sTZInfo += "DST Starts: " + dtFmtTZ.format(calTZ.getTimeInMillis());
								else
									sTZInfo += "DST Ends: " + dtFmtTZ.format(calTZ.getTimeInMillis());
							}
						}

						// add UTC
						sTZInfo += ", UTC Offset: " + (tz.getRawOffset() / 60000);

						// add DST offset (or zero)
						sTZInfo += ", DST Shift: " + (tz.getDSTSavings() / 60000);

					} else
					{
						// just provide the offset
						sTZInfo = "DST unused, UTC Offset: " + (tz.getRawOffset() / 60000);
					}

					// get the storage location
					sStorageLocationDB = DejaLink.getStorageLocationDb();

					// verify the database path is a directory
					if ((sStorageLocationDB != null) && (sStorageLocationDB.length() > 0) &&
						(new File(sStorageLocationDB).isDirectory()))
					{
						StatFs stat = new StatFs(sStorageLocationDB);
						// Blocks are multiplied as doubles so a large count times the block size
						// cannot overflow an int. For example, 1,000,000 blocks of 4096 bytes is
						// 4,096,000,000 bytes, which gives 3906 MB.
						lFreeSpace = (long) ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize() / (double)(1024 * 1024));
						lTotalSpace = (long) ((double)stat.getBlockCount() * (double)stat.getBlockSize() / (double)(1024 * 1024));
						iPercent = (int) ((100 * lFreeSpace) / lTotalSpace);
					}
					try
					{
						infoStr += "OS v:           " + Build.VERSION.RELEASE;
						infoStr += "\r\nsdk v:          " + Build.VERSION.SDK;
						infoStr += "\r\nBrand:          " + Build.BRAND;
						infoStr += "\r\nDevice:         " + Build.DEVICE;
						infoStr += "\r\nModel:          " + Build.MODEL;
						if (DejaLink.GetSdkVersion() >= 4)
							infoStr += "\r\nManufacturer:   " + ClxBuild.MANUFACTURER;
						else
							infoStr += "\r\nManufacturer:   Unknown";
						 
						infoStr += "\r\nExt path:       " + Environment.getExternalStorageDirectory().toString();
						infoStr += "\r\nExt state:      " + Environment.getExternalStorageState();

						// database paths
						infoStr += "\r\nDb Path:        " + DejaLink.getStorageLocationDb();

						// free space
						infoStr += "\r\nFree Space:     " + lFreeSpace + " MB of " + lTotalSpace + " MB (" + iPercent + "% free)";

						// SQL Lite
						infoStr += "\r\nSQLite Version: " + ClSqlDatabase.getSQLVersion();

						// Runtime Memory Info
						infoStr += "\r\nMax Memory:     " + rt.maxMemory() + " bytes";
						infoStr += "\r\nFree Memory:    " + rt.freeMemory() + " bytes";
						infoStr += "\r\nTotal Memory:   " + rt.totalMemory() + " bytes";
						infoStr += "\r\nProcessors:     " + rt.availableProcessors();
						infoStr += "\r\nTime Zone:      " + tz.getID() + " (" + sTZInfo + ")";
					} catch (Exception ex)
					{
						// at least log it
						infoStr += ex.toString();
					}

					log.append(infoStr);

					infoStr = "";

					//
					// application and device details, only once DejaLink is running
					//
					try
					{
						// Without the app instance, only the separator line is written and the app
						// and device section is skipped.
						if (DejaLink.sDejaLink == null)
						{
							infoStr += "\r\n-------------------------------------\r\n";
						} else
						{
							Context appContext = DejaLink.sDejaLink.getApplicationContext();
							PackageManager pm = DejaLink.sDejaLink.getPackageManager();
							String sPackageName = appContext.getPackageName();
							WindowManager windowManager = (WindowManager) DejaLink.sDejaLink.getSystemService(Context.WINDOW_SERVICE);
							DisplayMetrics metrics = new DisplayMetrics();

							infoStr += "\r\nPackage:        " + sPackageName;
							if (pm != null)
							{
								PackageInfo pi = pm.getPackageInfo(sPackageName, 0);
								if (pi != null)
								{
									// Build information
									infoStr += "\r\n" + DejaLink.sDejaLink.getString(R.string.app_name) + " v:   " + pi.versionName;

									// Include the version code
									infoStr += "\r\nVersion code:   " + Integer.toString(pi.versionCode);
								}

								// Screen Resolution
								int iWidth = windowManager.getDefaultDisplay().getWidth();
								int iHeight = windowManager.getDefaultDisplay().getHeight();

								// Get a more precise set of metrics
								windowManager.getDefaultDisplay().getMetrics(metrics);

								// Using the XDPI and YDPI, we can calculate the diagonal
								double fWidthInches = (double) iWidth / (double) metrics.xdpi;
								double fHeightInches = (double) iHeight / (double) metrics.ydpi;
								double fDiagonalInches = Math.sqrt(Math.pow(fWidthInches, 2) + Math.pow(fHeightInches, 2));

								// dump resolution
								infoStr += "\r\nResolution:     " + iWidth + " x " + iHeight;

								// physical size in inches
								infoStr += " [" + String.format("%.3f", fWidthInches) + "\" x " + String.format("%.3f", fHeightInches) + "\"]";

								// add diagonal inches
								infoStr += " [" + String.format("%.3f", fDiagonalInches) + "\" diagonal]";

								// density
								infoStr += "\r\nDensity:        " + metrics.density;

								// screen size class
								infoStr += "\r\nScreen Size:    ";
								if (DejaLink.isXLargeScreen(DejaLink.sDejaLink))
								{
									infoStr += "XLarge";
								} else
								if (DejaLink.isLargeScreen(DejaLink.sDejaLink))
								{
									infoStr += "Large";
								} else
								if (DejaLink.isNormalScreen(DejaLink.sDejaLink))
								{
									infoStr += "Normal";
								} else
								if (DejaLink.isSmallScreen(DejaLink.sDejaLink))
								{
									infoStr += "Small";
								} else
									infoStr += "Unknown";
							}

							// Add the build # of the PC sync app
							infoStr += "\r\nPC Build #:     " + Long.toString(DejaLink.mPref_PcBuildNum);

							// sync setting
							infoStr += "\r\nSync:           " + Long.toString(DejaLink.mPref_Sync);

							// sync direction
							infoStr += "\r\nSync direction: " + Long.toString(DejaLink.mPref_SyncDirection);

							// debug level
							infoStr += "\r\nDebug level:    " + Long.toString(DejaLink.mDubugLevel);

							// Boot time is wall-clock now minus the time elapsed since boot. For
							// example, 1,000,000 ms now minus 400,000 ms elapsed gives 600,000 ms.
							long lBootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();

							// Bootup time
							cal.setTimeInMillis(lBootTime);
							infoStr += "\r\nDevice Bootup:  " + dtfmt1.format(new java.util.Date(lBootTime));


							DateFormat dtFmt = android.text.format.DateFormat.getDateFormat(DejaLink.sDejaLink);
							String sDateFormat;
							if (dtFmt instanceof SimpleDateFormat)
							{
								sDateFormat = ((SimpleDateFormat) dtFmt).toPattern();
							} else {
								sDateFormat = dtFmt.getClass().getName();
							}
							sDateFormat += " [" + dtFmt.format(new Date(System.currentTimeMillis())) + "]";

							dtFmt = android.text.format.DateFormat.getMediumDateFormat(DejaLink.sDejaLink);

							String sMediumDateFormat;
							if (dtFmt instanceof SimpleDateFormat)
							{
								sMediumDateFormat = ((SimpleDateFormat) dtFmt).toPattern();
							} else {
								sMediumDateFormat = dtFmt.getClass().getName();
							}
							sMediumDateFormat += " [" + dtFmt.format(new Date(System.currentTimeMillis())) + "]";


							dtFmt = android.text.format.DateFormat.getLongDateFormat(DejaLink.sDejaLink);
							String sLongDateFormat;
							if (dtFmt instanceof SimpleDateFormat)
							{
								sLongDateFormat = ((SimpleDateFormat) dtFmt).toPattern();
							} else {
								sLongDateFormat = dtFmt.getClass().getName();
							}
							sLongDateFormat += " [" + dtFmt.format(new Date(System.currentTimeMillis())) + "]";


							dtFmt = android.text.format.DateFormat.getTimeFormat(DejaLink.sDejaLink);
							String sTimeDateFormat;
							if (dtFmt instanceof SimpleDateFormat)
							{
								sTimeDateFormat = ((SimpleDateFormat) dtFmt).toPattern();
							} else {
								sTimeDateFormat = dtFmt.getClass().getName();
							}
							sTimeDateFormat += " [" + dtFmt.format(new Date(System.currentTimeMillis())) + "]";
							sTimeDateFormat += " [" + (android.text.format.DateFormat.is24HourFormat(DejaLink.sDejaLink) ? "24 Hour" : "12 Hour") + "]";


							// date format
							infoStr += "\r\nDate Format:    " + sDateFormat;
							infoStr += "\r\nM Date Format:  " + sMediumDateFormat;
							infoStr += "\r\nL Date Format:  " + sLongDateFormat;
							infoStr += "\r\nTime Format:    " + sTimeDateFormat;

							infoStr += "\r\nLocale:         " + Locale.getDefault().toString();

							// debugging
							infoStr += "\r\nDebugging:      " + DejaLink.isDebuggingEnabled(DejaLink.sDejaLink);
							infoStr += "\r\nApp Location:   " + (DejaLink.isInstalledToSdcard(DejaLink.sDejaLink) ? "SDCard" : "Local");
							infoStr += "\r\n-------------------------------------\r\n";
						}

					} catch (Exception ex)
					{
						// at least log it
						infoStr += ex.toString();
					}

					log.append(infoStr);


	            }

				// prepend the line number and time?
	            if (bLogTime)
				{
					// The number is post-incremented, so the first numbered line is "1) ". clear()
					// resets it to 1, and unnumbered lines do not advance it.
					log.append(Long.toString(m_lLogLine++) + ") ");

					// date and time goes at the beginning of the log string
					log.append(sDate + " ");
				}

				// add the log text
				log.append(sString);

				// end the line
				log.append("\r\n");
				log.flush();
	            log.close();

	        } else
	        {
	        	// Failed to open the file just yet?  Save it?
				if (m_bLogFailures)
					m_cStoredLogLines.add(sString);
	        }
    	} catch (IOException e)
    	{
			// keep the line for later unless the file system is read-only or busy
			if (	(e.toString().toUpperCase().indexOf("EROFS") < 0) &&
					(e.toString().toUpperCase().indexOf("EBUSY") < 0) &&
					m_bLogFailures)
			{
				m_cStoredLogLines.add(sString); 
			}
		}
    	
	}

 /*
	Prints string to Android's log and to the log file
	*/
	public static void e(String tagStr, String infoStr)
	{
		e(tagStr, infoStr, null);
	}

	/*
	 Prints string to Android's log and to the log file
	 */
	public static void e(String tagStr, String infoStr, Exception ex)
	{
		// only log when logging is enabled
		if (sLogLevel > 0)
		{
			String logStr = "";

			// did the user provide a tag string?
			if (tagStr != null) logStr = tagStr + ": ";

			// tack on the string
			if (infoStr != null) logStr += infoStr;

			// exception?
			if (ex != null)
			{
				Log.log(logStr, ex);
				if (sMirrorLogToConsole)
					android.util.Log.e(tagStr, infoStr);
			} else
			{
				Log.log(logStr);
				if (sMirrorLogToConsole)
					android.util.Log.e(tagStr, infoStr, ex);
			}
		}
	}

	/*
		Prints string to the log file and Android's debug log (basic level and above)
	*/
	public static void d(String tagStr, String infoStr)
	{
		// d() writes only at kBasicLogLevel (50) and above; w() needs kVerboseLogLevel (100); e()
		// needs any level above 0.
		if (sLogLevel >= kBasicLogLevel)
		{

			String logStr = "";

			if (tagStr != null) logStr = tagStr + ": ";

			if (infoStr != null) logStr += infoStr;

			Log.log(logStr, true);    // explicitly put the time stamp

			// mirror and opt to mirror
			if (sMirrorLogToConsole)
				android.util.Log.d(tagStr, infoStr);

		}
	}

	/*
		Prints string to the log file and Android's warning log (verbose level only)
		*/
	public static void w(String tagStr, String infoStr)
	{

			if (sLogLevel >= kVerboseLogLevel)
			{
				String logStr = "";

				if (tagStr != null) logStr = tagStr + ": ";

				if (infoStr != null) logStr += infoStr;

				Log.log(logStr, true);  // explicitly put the time stamp

				// mirror and opt to mirror
				if (sMirrorLogToConsole)
					android.util.Log.w(tagStr, infoStr);

			}
	}

	/*
	Appends a byte array to a file.
	*/
	public static void binaryToFile(String sFileName, byte[] cbData)
	{
		// checked exceptions for IO operations
	 	try
    {
         File file = new File(sFileName);
		 if (!file.exists()   )
            file.createNewFile();

		 // create the output stream and write the file.
			FileOutputStream fos = new FileOutputStream(file, true);
			fos.write(cbData);
      		fos.close();
        } catch(Exception ex)
        {
	 	}
	}

	public static void init()
	{
		init(null);
	}

	/*
		Gets the log file names from DejaLink.
	*/
	public static void init(Context context)
	{
		try
		{
			// do we have a filename yet?
			if (m_sFileName == null)
				m_sFileName = DejaLink.getStorageFileLog();

			// if this is available, generate the second filename to use should we be unable to write to SD
			if ((context != null) && (m_sFileNameAlt == null))
				m_sFileNameAlt = DejaLink.getStorageFileLogAlt(context);
			
		} catch (Exception ex)
		{
			// do nothing.
		}
	}

	/*
		Returns the current log file as a string, or a message describing why it couldn't be read.
	*/
	public static String logToString()
	{
		// read into buffer
		byte[] cbData = new byte[8192];
		FileInputStream is = null;

		try
		{
			init(); 

			// get the log file
			File file = new File(m_sFileName);

			// Read in bytes of the file
			ByteArrayOutputStream data = new ByteArrayOutputStream();

			is = new FileInputStream(file);

			// read into our buffer and loop while reading more
			int iBytesRead = is.read(cbData);
	    	// read() returns -1 at end of file, which ends the loop; a read of 0 bytes just loops
	    	// again.
	    	while (iBytesRead >= 0)
	    	{
	    	  // write the amount we read and read more
	    		data.write(cbData, 0, iBytesRead);
	    		iBytesRead = is.read(cbData);
	    	}

			// all done
			return new String(data.toByteArray(), "UTF8");
		} catch (Exception e)
		{
			return ("Failed to load log file: " + e.toString());
		} finally
		{
			// the file is closed after a failed read too
			try
			{
				if (is != null)
					is.close();
			} catch (IOException e)
			{
			}
		}
	}

	/* ===================================================
	
		Track which stage we're logging and repeat on exception...
			intended to help track down which operation caused the failure.
	
	=================================================== */
	public static void setLogStage(int iStage)
	{
		// save off the stage
		m_iStage = iStage;

	}
	
	/*
	  Iterate a directory and then log each entry and if we've been asked to go recursive, drill downwards.
	 */                                     
	public static void logDirectory(String sDir)
	{
		logDirectory(sDir, false);
	}

	public static void logDirectory(String sDir, boolean bRecursive)
	{
		// Only the outermost call writes this line; the recursion calls the three-argument form
		// directly.
		Log.d("Log", "logDirectory(" + sDir + ")"); 
		logDirectory(sDir, bRecursive, false);
	}
	
	
	public static void logDirectory(String sDir, boolean bRecursive, boolean bIncludeSize)
	{
		 File cRoot = null;

		 // log it all.
		 try
		 {
			 // if we have a specific directory...
			 if (sDir != null)
				 cRoot = new File(sDir);

			 // exists?
			 if ((cRoot == null) || (cRoot.isDirectory() && cRoot.exists()))
			 {
				 String sLogLine;
				 File[] files;
				 
				 // If there's not a single directory specified, it's time to list the roots
				 if (cRoot == null)
				 {
					 // A null directory lists the file system roots instead.
					 files = File.listRoots();
				 } else
				 {
					 files = cRoot.listFiles();
				 }

				 // how many entries?
				 int iEntries = files.length;

				 // iterate
				 for (int i = 0; i < iEntries; i++)
				 {
					 // assume the path
					 sLogLine = files[i].getAbsolutePath();

					 // if it's the top level --- add # info
					 if (!bRecursive)
						 sLogLine = "(" + i + " of " + iEntries + ") " + sLogLine;

					 // is it a directory?
					 if (files[i].isDirectory())
					 {
						 sLogLine += " (Directory)";
					 } else
					 {
						 sLogLine += " (File)";
					 }

					 // include the size?
					 if (bIncludeSize)
					 {
						// double check its a file
						if (!files[i].isDirectory())
						{
							sLogLine += " (Size=" + files[i].length() + ")";
						}
					 }

					 // log it
					 Log.d("Log", sLogLine);

					 // if it's a directory... go one level deeper
					 if (bRecursive && files[i].isDirectory())
					 {
						 // log the next directory
						 logDirectory(files[i].getAbsolutePath(), bRecursive, bIncludeSize);
					 }
				 }
			 } else
			 {
				 // tell 'em it failed
				 Log.d("Log", "logDirectory() - Not a directory or does not exist");
			 }

		 } catch (Exception ex)
		 {
			 Log.e("Log", "logDirectory(" + sDir + ")", ex);
		 }
	}


	/*
	  Logs the elements of an intent
	*/
	public static void logIntent(Intent intent, String sIntro)
	{

		// default status message
		String sLog = "";

		// try to log the intent
		try
		{
			if (intent != null)
			{
				String sType;

				// get the data
				Uri uri = intent.getData();

				// the type
				sType = intent.getType();

				// what action triggered this
				String sAction = intent.getAction();

				// any category info?
				Set<String> stringCategories = intent.getCategories();

				// what component should handle this intent
				ComponentName componentName = intent.getComponent();

				// any extra information?
				Bundle bundleExtras = intent.getExtras();
				int iElementCount;
				int i;

				// component name
				if (componentName != null)
					sLog += "component: " + componentName.toString();
				else
					sLog += "component: <no component>";


				// any data?
				if (uri != null)
					sLog += ", uri: " + uri.toString();
				else
					sLog += ", uri: <no url>";

				// any action?
				if (sAction != null)
					sLog += ", action: " + sAction;
				else
					sLog += ", action: <no action>";

				// any type?
				if ((sType != null) && (sType.length() > 0))
					sLog += ", type: " + sType;
				else
					sLog += ", type: <no type>";

				// check categories
				iElementCount = 0;
				sLog += ", categories: ";
				if (stringCategories != null)
				{
					// Categories are appended with no separator between them.
					Object[] l = stringCategories.toArray();
					iElementCount = l.length;

					// loop through all of the categories
					for (i = 0; i < iElementCount; i++)
					{
						sLog += l[i].toString();
					}
				}

				// if there were none...
				if (iElementCount <= 0)
					sLog += "<no categories>";

				// extras
				iElementCount = 0;
				sLog += ", extras: ";
				if (bundleExtras != null)
				{
					Set<String> setExtraKeys = bundleExtras.keySet();

					if (setExtraKeys != null)
					{
						Object[] obj = setExtraKeys.toArray();
						iElementCount = obj.length;

						// loop through all of the extra elements
						for (i = 0; i < iElementCount; i++)
						{

							// provide a space between these guys...
							if (i > 0) sLog += " ";

							// find the extra value
							Object e = bundleExtras.get(obj[i].toString());

							// there may not be an element
							if (e != null)
							{
								sLog += "(" + obj[i].toString() + "=" + e.toString() + ")";
							} else
							{
								sLog += "(" + obj[i].toString() + "=(null))";
							}
						}
					}
				}

				// tell 'em that there ain't none here.
				if (iElementCount <= 0)
					sLog += "<no extras>";
			}

			// send it out to the debugger
			Log.d("Log", sIntro + " " + sLog);

		} catch (Exception ex)
		{
			// The partial text built before the exception is still logged.
			Log.e("Log", "logIntent()", ex);

			// log it anyway
			Log.d("Log", sLog);
		}
	}
	

	/*
	  Handle a set of ContentValues (e.g. doing an SQL insert)
	*/
	public static void logContentValues(ContentValues cvData, String sIntro)
	{

		String sLog = null;

		// error checking...	
		if (cvData != null)
		{
			Set<Map.Entry<String, Object>> vs = cvData.valueSet();
			Iterator i = vs.iterator();
			
			// are we building the first entry or adding to it..
			while (i.hasNext())
			{
				// If it's a key-value tuple, we grab the key first
				Map.Entry me = (Map.Entry)i.next();

				// The first pair has no leading space, and a null value shows as "null". With null
				// or empty content values, "null" is logged after the intro.
				if (sLog == null)
					sLog = "(" + (String)me.getKey() + "=" + String.valueOf(me.getValue()) + ")";
				else
					sLog += " (" + me.getKey() + "=" + String.valueOf(me.getValue()) + ")";
			}	
		}

		Log.d("Log", sIntro + " " + sLog);


	}

	public static void startTimer()
	{
		m_arrayTimers.add(System.currentTimeMillis());
	}

	public static long endTimer()
	{

		// start time of the most recent timer
		long iIndex = 0;
		// Timers nest last-in, first-out: each endTimer pairs with the most recent startTimer.
		// Calling it with no timer started throws IndexOutOfBoundsException.
		iIndex = m_arrayTimers.get(m_arrayTimers.size() - 1);

		// return the difference ms difference
		long  lTime = System.currentTimeMillis() - iIndex;
		m_arrayTimers.remove(m_arrayTimers.size() - 1);
		return lTime;
	}

	public static void clearTimer()
	{
		// empty our value array.
		m_arrayTimers.clear();
	}


	public static void logToFile(String sFile, String sLine)
	{

		try
		{
			// The extra log is created next to the main log. Any failure drops the line silently.
			File file = getLogFile(sFile, true);

			if (file != null)
			{

				// create a buffered writer
				BufferedWriter log = (new BufferedWriter(new FileWriter(file, true), 256));
				ClxSimpleDateFormat dtfmt = new ClxSimpleDateFormat("MM-dd HH:mm:ss");
				String sDate = dtfmt.format(System.currentTimeMillis());

				// prepend the date to the line
				log.append(sDate + " ");

				// add the line to the log
				log.append(sLine);

				// tag a line return.
				log.append("\r\n");

				// cleanup
				log.flush();
				log.close();
			}

		} catch (Exception ex)
		{
			// ignore failures of this extra log
			ex.toString();
		}

	}


	/*

		Find a file relatively to the regular main log file and optionally auto create the file (if missing).

	*/ 
	public static File getLogFile(String sLogFileName, boolean bCreateIfNotExists)	
	{
		String sPath;
		File file = null;
		boolean bFound = false;

		try
		{

			// error checking - verify we have a path to safely work with.
			if ((m_sFileName != null) && (m_sFileName.length() > 0))
			{
				// the main log file
				file = new File(m_sFileName);

				// get the parent path
				sPath = file.getParent();

				// error checking
				if ((sPath != null) && (sPath.length() > 0))
				{
					// just in case...
					if (!sPath.endsWith("/"))
						sPath += "/";

					// tack on the requested file name.
					sPath += sLogFileName;

					// get the new file...
					file = new File(sPath);

					// Returns null when the main log name is unset, has no parent, or the file is
					// still absent after the optional create.
					if (!file.exists() && bCreateIfNotExists)
					{
						file.createNewFile();
					}

					// do we have a file now?
					if (file.exists())
						bFound = true;
				}
			}
		} catch (Exception ex)
		{
			// ignore failures
			ex.toString();
		}

		// scrub the file name
		if (!bFound)
			file = null;

		// return what we have still (e.g. found file OR null)
		return file;
	}

	public static void trimLog(String sLogFileName, int iMaxLogSize)
	{
		try
		{
			long lPos = 0;
			File file = getLogFile(sLogFileName, false);

			if (file != null)
			{
				long lLength = file.length();
				if (lLength > iMaxLogSize)
				{
					String sData = Utility.fileToString(file.getPath());

					//
					// scroll past the next entry row and dump until we get to a valid entry
					//
					lPos = lLength - iMaxLogSize;
					while (sData.charAt((int)lPos) != 0x0D) lPos++;

					// skip the \r\n for the next line..
					while (sData.charAt((int)lPos) == 0x0D || sData.charAt((int)lPos) == 0x0A) lPos++;


					// dump everything before this point
					sData = sData.substring((int)lPos);

					// add a header
					sData = "-- trimmed --\r\n" + sData;

					// rewrite the file.
					Utility.stringToFile(file.getPath(), sData);
				}
			}

		} catch (Exception ex)
		{
			// ignore failures
			ex.toString();
		}
	}
	
	public static void logInternalData(Context context)
	{
		// dump the application's data directory
		Log.logDirectory("/data/data/com.solbenix.androidpcsync", true, true);
	}

}
