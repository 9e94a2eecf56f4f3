/*
 * Moves calendar events in both directions between the app's local event database
 * (DejaLink.sClSqlDatabase and its CL_Tables.Events table) and the Android calendar provider,
 * which is reached through CalendarTable URIs and a ContentResolver. A full run enters sync(),
 * which calls initialize(true) to rebuild the settings, category and calendar-id state held in the
 * fields. It then optionally purges Android calendars and pushes local deletions. Next it reads
 * Android events into local records (processAndroidEvents, then processAndroidDeletes). Finally it
 * writes changed local records out (addEventsToAndroidCalendar, then syncRecordToAndroidDB per
 * record, then processDeleteExceptions). Id maps built from both stores link local autoids,
 * Android event ids and provider sync ids, and must be built before the steps that read them.
 * Static helpers list, find, create and count Android calendars; cancel() and pauseSync() stop or
 * pause a running loop through shared flags.
 */
package com.solbenix.androidpcsync;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * One instance carries all per-run state in the fields below. Counters and maps are overwritten by
 * each run, so two runs driven through the same instance at once would clobber each other's maps
 * and counters; initialize(true) at each full sync clears what an earlier run left behind.
 */
public class CalendarSync 
{
   private final static String  TAG = "CalendarSync";
   
   public static final String CL_Sync                  = "com.companionlink.clusbsync.cl_sync";
   
   /**
    * When true, sync() makes sure a calendar exists for each category plus the unfiled one,
    * through verifyAndroidCalendars(). When false, the calendarId passed to sync() becomes the
    * unfiled target calendar.
    */
   private static boolean CREATE_CALENDARS = false;
   
   /**
    * Static outcome of the last sync(): set to true on a success that was not cancelled, false on
    * failure, and left unchanged when a successful run was cancelled.
    */
   public static boolean SYNCRESULT_RESULT = false;
   
   private Context             mContext            = null;   
   private ContentResolver     mContentResolver    = null;
   /**
    * Optional progress receiver; updateSyncCallback does nothing while it is null.
    */
   private ContactsSync.SyncCallback mSyncCallback = null;
   
   /**
    * Set by cancel() and cleared near the start of each full sync. Every record loop tests it once
    * per record before doing any work for that record, so a record already in progress still
    * finishes.
    */
   private boolean             m_bCancel           = false;
   
   private HashMap<String,Integer> mCalendarTableHaskMap = null;             // key = calendar display name, data = android calendar id
   
   /**
    * Target Android calendar for local records whose categories select no other calendar. It comes
    * from the calendarId preference, or from getDefaultCalendarId() when that preference is 0.
    */
   private long                mUnfiledAndroidCalendarId = 0;

   private Hashtable<String, ContactsApiWrapper.ClxAccount>    m_hashCategoryToAccount = null; // category name IN UPPER CASE to a ClxAccount
   /**
    * Local autoid keyed by Android event id, built only by buildAndroidIdToCLIdMap. While it is
    * null, processAndroidEvents takes every event it reads instead of only the events already
    * linked to local records.
    */
   private Hashtable<Long,Long>                                m_hashAndroidIdToCLId   = null;
   /**
    * Reverse of the map above. syncRecordToAndroidDB and processDeleteExceptions use it to find
    * the Android id of a recurring parent record.
    */
   private Hashtable<Long,Long>                                m_hashCLIdToAndroidId   = null;
   /**
    * Raw rrule of each linked local record, keyed by Android id. processAndroidEvents uses it to
    * spot custom recurrences, and exception records use it to compute an original instance time.
    */
   private Hashtable<Long,String>                              m_hashAndroidIdToRRule  = null;
   /**
    * Stored local exception-date string of each linked record, keyed by Android id. It is merged
    * with the exception instances found on Android.
    */
   private Hashtable<Long,String>                              m_hashAndroidIdToExceptionDates = null;
   /**
    * Provider _sync_id per Android event, filled by buildAndroidIdToSyncIdMap. Exception rows can
    * only be linked to a parent that has an entry here.
    */
   private Hashtable<Long,String>                              m_hashAndroidIdToSyncId = null;
   /**
    * Calendar id of each non-cancelled Android event; processDeleteExceptions inserts cancelled
    * instances into the parent's calendar.
    */
   private Hashtable<Long,Long>                                m_hashAndroidIdToCalendarId = null;
   /**
    * Start time of each linked local record, keyed by Android id. Paired with the rrule map to
    * rebuild a parent's recurrence for getOriginalInstanceDate.
    */
   private Hashtable<Long,Long>                                m_hashAndroidIdToStartTime = null;
   /**
    * Upper-cased column names of the provider's events table, filled lazily by buildFieldMap so
    * that isField() can test for optional columns such as deleted or eventStatus.
    */
   private Hashtable<String,Boolean>                           m_hashAndroidCalendarFields = null;
   /**
    * Android calendar id mapped to an upper-cased category name. A key here makes every event in
    * that calendar syncable, and its value becomes the category of new local records created from
    * that calendar.
    */
   private Hashtable<Long,String>                              m_hashAccountIdToCategory = null;
   
   private boolean                         m_bSyncUsingCategories = false;  // true if we are doing per category synchronization
   /**
    * Set only by sync(ArrayList). While category syncing is off, it makes processAndroidEvents
    * build just the rrule maps, so every event in the calendar is read. initialize() does not
    * reset it.
    */
   private boolean                         m_bSyncAllAndroidToPC  = false;
   private boolean                         m_bSyncAllPCToAndroid = false;
   /**
    * When true, isCategorySyncable accepts every record. buildCategoryToAccountMap derives it from
    * the two flags above at each initialization.
    */
   private boolean                         m_bSyncAllCategories = false;
   
   /**
    * Progress totals and outcome counters for addEventsToAndroidCalendar. syncRecordToAndroidDB
    * increments the added, updated and failed counts; m_totalCnt is -1 while no rows were found.
    */
   private int                             m_totalCnt          = 0;
   private int                             m_itemCnt           = 0;
   private int                             m_iAdded            = 0;
   private int                             m_iUpdated          = 0;
   private int                             m_iFailed           = 0;
   
   /**
    * Makes initialize() without the force flag run only once per instance.
    */
   private boolean                         m_bInitialized      = false;
   private boolean                         m_bSyncPrivate      = true; // synchronize private records
   
   private long[]                          m_lCalendarIds       = null;       // used if specific calendars are set to sync to, 
                                                                              // will be null if they are not
   
   private Hashtable<Long,Boolean>         m_hashSyncedIds        = null; // CL_Events IDs that have been synced 
   private ArrayList<Long>                 m_arraySyncAutoIds = null;     // if set, CL_Events auto ids that need to be synced,
                                                                          // regardless of modified time
   
   private ArrayList<Long>                 m_arraySyncedRecurrings = null; // auto ids of recurring records that were synced from PC to Android
   /**
    * Read from the ringAlarmInNative preference (default 1). When false, alarms are neither sent
    * to Android nor read back into droidAlarm or alarmMins.
    */
   private boolean                         m_bSyncAlarms       = false;
   
   private boolean                         m_bSyncing          = false; // set to true while syncing, so pauseSync knows if it should do anything
   private long                            m_lPauseTime        = 0;     // amount of time to pause current sync
   /**
    * Id of the calendar found by getDJOCalendarId, or -1. Inserts into that calendar go through
    * getSyncAdapterUri and carry a random _sync_id.
    */
   private long                            m_lDJOCalendarID    = 0;
   
   /**
    * Only the context and its resolver are kept. No settings or maps are loaded until initialize()
    * runs from one of the sync entry points.
    */
   public CalendarSync(Context context, Handler handler) 
   {
      mContext         = context;
      mContentResolver = context.getContentResolver();
   }
   
  
   /**
    * Runs as a non-PC sync, which keeps the datebook conduit active whatever the conduits
    * preference says.
    */
   public boolean sync(long howToSync) 
   {
      return sync(howToSync, false);
   }

   /**
    * Also pushes the listed autoids to Android regardless of their modified time. The list is
    * cleared when the run ends, so it applies to this call only.
    */
   public boolean sync(long howToSync, ArrayList<Long> arrayAutoids)
   {
      m_arraySyncAutoIds = arrayAutoids;
      return sync(howToSync, false);
   }
   
   /**
    * Reads the conduit and purge preferences (defaults "ADTM" and "") and the target calendar,
    * then delegates to the five-argument sync. A stored calendarId of 0 is replaced by
    * getDefaultCalendarId() and saved, even when that lookup also yields 0 or less.
    */
   public boolean sync(long howToSync, boolean bIsPCSync) 
   {
      boolean bResult = true;
      
      // Without the local database nothing can be read or written, so the run is reported as
      // failed and no preference is touched.
      if (DejaLink.sClSqlDatabase==null)
      {
         Log.d(TAG, "WARNING!! sync() called without db available!");
         bResult = false;
      }
      else
      {
         String sConduitsStr = DejaLink.sClSqlDatabase.getPrefStr("conduits", "ADTM");
         String  sPurgeStr   = DejaLink.sClSqlDatabase.getPrefStr("purge", "");
         long lCalendarId = DejaLink.sClSqlDatabase.getPrefLong("calendarId", 0);
         
         if (lCalendarId==0)
         {
            lCalendarId = CalendarSync.getDefaultCalendarId(mContext);
            DejaLink.sClSqlDatabase.setPrefLong("calendarId", lCalendarId);
            if (lCalendarId<=0)
            {
               Log.d(TAG, "WARNING!! Failed to obtain default calendar id");
            }
         }
         
         bResult = sync(lCalendarId, howToSync, sConduitsStr, sPurgeStr, bIsPCSync);
      }
      
      return bResult;
   }
   
   /*
    * only supports syncing the given Android calendar accounts to CL Events
    */
   public boolean sync(ArrayList<AndroidAccount> accounts)
   {
      boolean bResult = true;
      
      // Uses the cached state when this instance is already initialized. This path only reads the
      // given Android calendars into local records: there is no delete pass and nothing is written
      // to Android, and the result is always true.
      initialize();
      
      // Because initialize() never clears this flag, it also changes how later runs on this
      // instance pick events.
      m_bSyncAllAndroidToPC = true;
      
      for( AndroidAccount account : accounts )
      {
         processAndroidEvents(account.m_lID, true);
      }
      
      return bResult;
   }
   
   /**
    * howToSync selects the directions: -1 reads Android into the local database only, 1 writes
    * local changes to Android only, and 0 does both. Any other value skips both directions and
    * still reports success. bIsPCSync decides whether the conduit string can switch the datebook
    * off.
    */
   public boolean sync(long calendarId, long howToSync, String conduitStr, String purgeStr, boolean bIsPCSync) 
   {
      boolean   success            = false;
      boolean   isActive             = false;
      boolean   isPurging            = false;
      boolean   wasPurged            = false;
      
      // Stays 0 when the Android-bound direction is skipped, which still counts as success below;
      // a value of -1 from addEventsToAndroidCalendar marks failure.
      long      highest_modifiedPC   = 0;
      // Passed on to addEventsToAndroidCalendar, and set to 0 after a purge.
      int       getEventsOption      = 2;
      boolean   reReadHH             = false;
      
      // Lets pauseSync() record a pause only while a run is in progress; it is cleared on every
      // exit path after the catch.
      m_bSyncing = true;
      
      try
      {
         Log.d(TAG, "---ANDROID CALENDAR SYNC START---");
         
         Log.d(TAG, "calendarId = " + calendarId + ", howToSync = " + howToSync + ", conduitStr = " + conduitStr + ", purgeStr = " + purgeStr);

         // A forced re-initialization reloads the preferences, the category map and the calendar
         // id list, and drops every id map left by an earlier run.
         initialize(true);
         
         if (CREATE_CALENDARS)
            verifyAndroidCalendars();
         else
            mUnfiledAndroidCalendarId = calendarId;
         
         // Cleared after initialization, so a cancel() issued before this point is discarded and
         // this run proceeds.
         m_bCancel = false;
         
         // The datebook conduit is on when the conduit string contains D or d or is empty. A
         // non-PC sync runs in any case. A PC sync with the conduit off, or with a null conduit
         // string, returns success without touching either store.
         if ((conduitStr != null) &&
             (conduitStr.contains("D") || 
              conduitStr.contains("d") ||
              conduitStr.length() == 0))
         {
            isActive = true;
         }
         else
         if (bIsPCSync==false)
         {
            isActive = true;
         }
         else
         {
            Log.d(TAG, "Datebook conduit not set (" + conduitStr + ")");
            success = true;
         }
         
         if (isActive)
         {
            // A D or d in the purge string asks for the target Android calendars to be emptied
            // before anything else happens.
            if (purgeStr != null)
            {
               if (purgeStr.contains("D") || 
                   purgeStr.contains("d"))
               {
                  isPurging = true;
                  Log.d(TAG, "Purge flag set for calendar");
               }
            }
            
            // Purge
            if (isPurging == true)
            {
               // Each listed calendar is purged in turn. wasPurged keeps only the last calendar's
               // result, and that result decides below whether the purge flag gets cleared.
               if (m_lCalendarIds!=null)
               {
                  int iCount = m_lCalendarIds.length;
                  for(int i = 0; i < iCount; i++)
                  {
                     wasPurged = purgeAndroidCalendarId( m_lCalendarIds[i] );
                  }
               }
               else
                  wasPurged = purgeAndroidCalendarId( calendarId );
               
               getEventsOption = 0;
            }
            else 
            {
               // Local deletions are pushed to Android only when not purging, since a purge has
               // already removed every event in the target calendars.
               if ((howToSync == 0) || (howToSync == 1))
               {
                  // Process CL deleted records 
                  processCL_DeletedEvents();
               }
            }
            
            // Process Android records
            if ((howToSync == -1) || (howToSync == 0))
            {
               // see if we need to re-read all Android events
               long lLastCheckedByHH = DejaLink.sClSqlDatabase.getPrefLong("lastTrackCheck_PreTime_Events", 1);
               
               if (lLastCheckedByHH == 0 )
                  reReadHH = true;
               else
                  reReadHH = false;
               
               // After a purge the target calendars hold nothing to read back, so both the read
               // and the delete pass are skipped.
               if (isPurging==false)
               {
                  if (m_lCalendarIds!=null)
                  {
                     int iCount = m_lCalendarIds.length;
                     for(int i = 0; i < iCount; i++)
                     {
                        // Each listed calendar adds its events' local ids to the same
                        // m_hashSyncedIds, which the delete pass then reads as a whole.
                        processAndroidEvents( m_lCalendarIds[i], reReadHH );
                     }
                  }
                  else
                     processAndroidEvents(calendarId, reReadHH);
                  
                  // Runs once, after all calendars have been read, because any linked local record
                  // not seen by those reads is treated as deleted on Android.
                  processAndroidDeletes();
               }
               else
                  Log.d(TAG, "Skipping processAndroidEvents() since purge flag was set");
            }

            // Process CL records to Android
            if ((howToSync == 1) || (howToSync == 0))
            {
               // Local records go to the unfiled or default calendar unless their categories map
               // them elsewhere. The result is the newest modified time among the records written,
               // or -1 on failure.
               highest_modifiedPC = addEventsToAndroidCalendar(mUnfiledAndroidCalendarId, getEventsOption);
               
               long lastCheckedPCDate =  DejaLink.sClSqlDatabase.getPrefLong("lastSync_PcTime_PreProcessedEvents", -1);
               // The watermark only moves forward: it is stored only when this run saw a newer
               // modified time than the stored one, so an empty run returning 0 leaves it as it
               // was.
               if (highest_modifiedPC > lastCheckedPCDate)
               {
                  Log.d(TAG, "Updating last processed time to " + lastCheckedPCDate);
                  DejaLink.sClSqlDatabase.setPrefLong("lastSync_PcTime_PreProcessedEvents", highest_modifiedPC, false);
               }
            }
            
            // Any non-negative result, including 0 from a skipped or empty direction, counts as
            // success.
            if (highest_modifiedPC >= 0)
            {
               success = true;
               
               // Clear the purge flag if we purged
               if (wasPurged)
               {
                  // Removing every D and d keeps the flags of other conduits; for example "DC"
                  // becomes "C" and is saved without the purge request.
                  String s = purgeStr;
                  s = s.replace("D", "");
                  s = s.replace("d", "");
                  purgeStr = s;
                  DejaLink.sClSqlDatabase.setPrefStr("purge", s, false);
                  Log.d(TAG, "sync() clearing purge flag to: " + purgeStr);
               }
            }
         }
         
         Log.d(TAG, "sync() END");
      }
      catch(Exception e)
      {
         Log.e(TAG, "CalendarSync.sync()", e);
      }
      
      // A cancelled but otherwise successful run leaves SYNCRESULT_RESULT unchanged while still
      // returning true to the caller.
      if ((success==true) && (m_bCancel==false))
         CalendarSync.SYNCRESULT_RESULT = true;
      else if ((success==true) && (m_bCancel==true))
         Log.d(TAG, "sync() - sync canceled");
      else if (success==false)
         CalendarSync.SYNCRESULT_RESULT = false;
      
      // The extra autoid list applies to one call only, so it is dropped on every exit path,
      // including after an exception.
      m_arraySyncAutoIds = null;
      
      Log.d(TAG, "sync() returning " + success + " (SYNCRESULT_RESULT = " + CalendarSync.SYNCRESULT_RESULT + ")");
      
      m_bSyncing = false;
      
      return success;
   }
   
   
   /**
    * Stage codes come from the callers: 11 from addEventsToAndroidCalendar and
    * verifyAndroidCalendars, 12 from processAndroidEvents, 13 from processCL_DeletedEvents and 14
    * from purgeAndroidCalendarId. The conduit is set again before every status update.
    */
   private void updateSyncCallback( int iStage,
                                    int iOnRecord,
                                    int iTotalRecords )
   {
      if( mSyncCallback != null )
      {
         mSyncCallback.setConduit(68);   // 'D' = datebook conduit
         mSyncCallback.updateStatus(iStage, iOnRecord, iTotalRecords);
      }
   }
   
   
   public void setSyncCallback(ContactsSync.SyncCallback callback)
   {
      mSyncCallback = callback;
   }
   
   /**
    * Returns the _id of the first calendar whose name column equals calendarStr, or 0 when none
    * matches or the query fails. On failure an error dialog is also shown on the given context.
    */
   public static long getCalendarId(Context context, String calendarStr) 
   {
      Cursor calendarCursor = null;
      long calendarId = 0;
      String filterStr = "name=?";
      // String.valueOf turns a null calendarStr into the text "null" rather than SQL NULL, so a
      // null name only matches a calendar literally named that.
      String[] sSelectionArgs = new String[] { String.valueOf(calendarStr) };

      try
      {
         ContentResolver contentResolver = context.getContentResolver();
         calendarCursor = contentResolver.query(CalendarTable.CALENDARS_URI,
                                                new String[] { "_id", 
                                                               "name",
                                                               CalendarTable.DISPLAY_NAME },
                                                filterStr, sSelectionArgs, null);

         if ((calendarCursor != null) &&
             (calendarCursor.moveToFirst() == true))
         {
            calendarId = calendarCursor.getLong(0);
         }
      }
      catch(Exception e)
      {
         Log.e(TAG, "getCalendarId failed", e);
         
         displayExcpetionAlert(context, e);
      }
      
      if (calendarCursor != null)
      {
         calendarCursor.close();
      }
      
      return calendarId;
   }

   /**
    * Returns the name column of every calendar, skipping null names; with readWrite set, only
    * calendars at access level 700 or above are listed. A failed query shows an error dialog and
    * yields whatever was collected, usually an empty list.
    */
   public static ArrayList<String> getCalendars(Context context, boolean readWrite) 
   {
      Cursor calendarCursor = null;
      String curCalendar;
      boolean validCursor;
      
      ArrayList<String> calendarArray = new ArrayList<String>();
      String filterStr = null;
      
      if (readWrite)
      {
         filterStr = CalendarTable.ACCESS_LEVEL + ">=700";
      }
      
      try
      {
         ContentResolver contentResolver = context.getContentResolver();
         calendarCursor = contentResolver.query(CalendarTable.CALENDARS_URI,
                                                new String[] { "_id", 
                                                               "name",
                                                               CalendarTable.DISPLAY_NAME },
                                                filterStr, null, null);

         if (calendarCursor != null)
         {
            validCursor = calendarCursor.moveToFirst();
            while( validCursor )
            {
               curCalendar = calendarCursor.getString(1);
               if (curCalendar != null)
                  calendarArray.add(curCalendar);
               
               validCursor = calendarCursor.moveToNext();
            }
         }
      }
      catch(Exception e)
      {
         Log.e(TAG, "getCalendars failed", e);
         
         displayExcpetionAlert(context, e);
      }
      
      if (calendarCursor != null)
      {
         calendarCursor.close();
      }
      
      return calendarArray;
   }

   /**
    * Picks the calendar new events should go to. The DJO calendar wins when it is supported and
    * exists. Otherwise, among calendars at access level 700 or above in _id order, it takes the
    * first com.google calendar whose name equals its account name, then the first com.google
    * calendar, then the first row of any type. Returns 0 when no row qualifies or the query fails;
    * no dialog is shown here.
    */
   public static long getDefaultCalendarId(Context context) 
   {
      Cursor calendarCursor = null;
      long lDefaultCalendarId = 0;
      boolean  bLoop;
      
      String filterStr = null;
      String[] sFields = null;
      long lFirstCalendarId = 0;
      long lCalendarId;
      String  curCalendar = null;
      String  curAccount = null;
      String  curAccountType = null;
      
      try
      {
         Log.d(TAG, "getDefaultCalendarId()");
         if (DejaLink.isDJOCalendarAccountSupported())
         {
            // getDJOCalendarId returns -1 when that calendar is absent, so this check falls
            // through to the provider search.
            long lDJOCalendarId = getDJOCalendarId(context);
            if (lDJOCalendarId>=0)
               return lDJOCalendarId;
         }
         
         filterStr = CalendarTable.ACCESS_LEVEL + ">=700";

         // Older schemas have no account type column, so a shorter projection is used and every
         // row counts as a candidate in the loop below.
         if (DejaLink.useCalendar20())
         {
            sFields = new String[]{
                  "_id",
                  "name",
                  CalendarTable.DISPLAY_NAME,
                  CalendarTable.SYNC_ACCOUNT,
                  CalendarTable.SYNC_ACCOUNT_TYPE };
         }
         else
         {
            sFields = new String[]{
                  "_id",
                  "name",
                  CalendarTable.DISPLAY_NAME,
                  CalendarTable.SYNC_ACCOUNT };
         }
         
         // use the first Google calendar whose name matches its account, otherwise the first one found
         ContentResolver contentResolver = context.getContentResolver();
         calendarCursor = contentResolver.query(CalendarTable.CALENDARS_URI,
                                                sFields,
                                                filterStr, null, "_id");
         if( calendarCursor != null )
         {
            bLoop = calendarCursor.moveToFirst();
            while( bLoop )
            {
               lCalendarId = calendarCursor.getLong(0);
               curCalendar = calendarCursor.getString(1);
               curAccount = calendarCursor.getString(3);
               if (DejaLink.useCalendar20())
                  curAccountType = calendarCursor.getString(4);
               
               // older devices have no account type column
               if ((curAccountType!=null && curAccountType.equalsIgnoreCase("com.google")) || 
                   DejaLink.useCalendar20() == false)
               {
                  // The first candidate is kept as a fallback in case no calendar's name matches
                  // its account name.
                  if (lFirstCalendarId==0)
                     lFirstCalendarId = lCalendarId;
   
                  // The name and account comparison ignores case; a match ends the search at once,
                  // so earlier candidates never override it.
                  if (curAccount != null && curCalendar != null && curAccount.equalsIgnoreCase(curCalendar))
                  {
                     lDefaultCalendarId = lCalendarId;
                     break;
                  }
               }
               
               bLoop = calendarCursor.moveToNext();
            }
            
            // With no candidate at all, the first writable row in _id order is used, whatever its
            // account type; an empty cursor leaves the result at 0.
            if (lDefaultCalendarId==0)
            {
               if (lFirstCalendarId==0)
               {
                  bLoop = calendarCursor.moveToFirst();
                  if (bLoop==true)
                     lFirstCalendarId = calendarCursor.getLong(0);
               }
               
               lDefaultCalendarId = lFirstCalendarId;
            }
         }
      }
      catch(Exception e)
      {
         Log.e(TAG, "getDefaultCalendarId()", e);
      }
      
      if (calendarCursor != null)
      {
         calendarCursor.close();
      }
      
      Log.d(TAG, "getDefaultCAlendarId() returning " + lDefaultCalendarId);
      
      return lDefaultCalendarId;
   }

   public static ArrayList<AndroidAccount> getCalendarAccounts(Context context, boolean readWrite)
   {
      return( getCalendarAccounts( context, readWrite, false ) );
   }
   
   /**
    * Builds one AndroidAccount per calendar in _id order, restricted to access level 700 or above
    * when readWrite is set; on the emulator the list is always empty. The display name falls back
    * to the name column. The account name falls back to the name, then to the display name. On
    * older schemas the account column is not read at all, so the name column supplies the account
    * name.
    */
   public static ArrayList<AndroidAccount> getCalendarAccounts(Context context, boolean readWrite, boolean bGetRecordCounts)
   {
      Cursor calendarCursor = null;
      ArrayList<AndroidAccount> arrayCalendars = new ArrayList<AndroidAccount>();
      String  filterStr = null;
      long              lCalendarId;
      String            sDisplayName;
      String            sAccountName;
      String            curAccountType = null;
      String            curCalendar = null;
      int               iAccessLevel;
      AndroidAccount    accountInfo;

      boolean    bLoop;
      
      try
      {
         if (DejaLink.isEmulator())
         {
            return arrayCalendars;
         }
         
         if( readWrite )
         {
            filterStr = CalendarTable.ACCESS_LEVEL + ">=700";
         }       
        
         String[] sFields = null;
         if (DejaLink.useCalendar20())
         {
            sFields = new String[] { 
                  "_id", 
                  "name",
                  CalendarTable.DISPLAY_NAME,
                  CalendarTable.SYNC_ACCOUNT,
                  CalendarTable.ACCESS_LEVEL,
                  CalendarTable.SYNC_ACCOUNT_TYPE };
         }
         else
         {
            sFields = new String[] { 
                  "_id", 
                  "name",
                  CalendarTable.DISPLAY_NAME,
                  CalendarTable.SYNC_ACCOUNT,
                  CalendarTable.ACCESS_LEVEL };
         }
         
         ContentResolver contentResolver = context.getContentResolver();
         calendarCursor = contentResolver.query( CalendarTable.CALENDARS_URI,
               sFields, filterStr, null, "_id" );
         if( calendarCursor != null )
         {
            bLoop = calendarCursor.moveToFirst();
            while( bLoop == true )
            {
               sAccountName = null;
               lCalendarId = calendarCursor.getLong(0);
               curCalendar = calendarCursor.getString(1);
               sDisplayName = calendarCursor.getString(2);
               // The access level sits at index 4 in both projections, so it is read before the
               // schema check.
               iAccessLevel = calendarCursor.getInt(4);
                  
               if (DejaLink.useCalendar20())
               {
                 curAccountType = calendarCursor.getString(5);
                 sAccountName = calendarCursor.getString(3);
               }
               
               if( sDisplayName == null || sDisplayName.length( ) == 0 )
                  sDisplayName = curCalendar;
               if( sAccountName == null || sAccountName.length( ) == 0 )
                  sAccountName = curCalendar;
               if( sAccountName == null || sAccountName.length( ) == 0 )
                  sAccountName = sDisplayName;

               // Calendars below access level 700 are marked not writable. That can only happen
               // when readWrite is false, since the filter removes them otherwise.
               accountInfo = new AndroidAccount(lCalendarId, sDisplayName, sAccountName, curAccountType, 2);
               if (iAccessLevel < 700)
               {
                  // not writable
                  accountInfo.m_bWritable = false;
               }
               
               arrayCalendars.add(accountInfo);
               
               bLoop = calendarCursor.moveToNext();
            }
         }
      }
      catch(Exception e)
      {
         Log.e(TAG, "getCalendarAccounts()", e);
      }
      
      if (calendarCursor != null)
      {
         calendarCursor.close();
      }
      
      if( bGetRecordCounts )
      {
         // Counting needs an instance, because getAndroidCount relies on instance state for its
         // provider and field checks. Each count is a separate query, and -1 marks a count that
         // failed.
         CalendarSync sync = new CalendarSync( context, null ); // null is for handler

         for( AndroidAccount accountInfo2 : arrayCalendars )
         {
            accountInfo2.m_lRecordCount = sync.getAndroidCount( accountInfo2.m_lID );
         }
      }
      
      return arrayCalendars;
   }


   /**
    * Purges each configured calendar, or the default one when no list is configured, and returns
    * the result of the last purge only.
    */
   public boolean purgeAndroidCalendar( )
   {
      boolean  bResult = false;
      
      if (m_lCalendarIds!=null)
      {
         int iCount = m_lCalendarIds.length;
         for(int i = 0; i < iCount; i++)
         {
            bResult = purgeAndroidCalendarId( m_lCalendarIds[i] );
         }
      }
      else
         bResult = purgeAndroidCalendarId(CalendarSync.getDefaultCalendarId(mContext));         
      
      return bResult;
   }
   
   /**
    * Deletes the events of one Android calendar one row at a time, so progress, cancel and pause
    * are handled per row. It returns false only when an exception stopped it; a cancelled purge
    * returns true with events left behind.
    */
   public boolean purgeAndroidCalendarId( long calendarId ) 
   {
      Cursor eventCursor = null;
      boolean result           = true;
      
      long eventId;
      Uri uriDelete;
      boolean validCursor;
      
      int iDeleteCount = 0;
      int totalCnt     = -1;
      
      String filterStr = null;
      ArrayList<String> arraySelectionArgs = new ArrayList<String>();
      
      try
      {
         Log.d(TAG, "*** Purging Calendar Events ***");
         
         if (mContentResolver != null)
         {
            // Find all events that match the calendarId, if the deleted field is available, only those
            // that are not deleted
            filterStr = "calendar_id=?";
            arraySelectionArgs.add(Long.toString(calendarId));
            
            // When the provider has a deleted column, rows already marked deleted are left out, so
            // they are neither counted nor deleted again.
            if( isField("deleted") )
            {
               filterStr += " AND " + "deleted" + "=?";
               arraySelectionArgs.add("0");
            }
            
            String[] sSelectionArgs = arraySelectionArgs.toArray(new String[arraySelectionArgs.size()]);
            
            eventCursor = mContentResolver.query(CalendarTable.CONTENT_URI,
                                                 new String[] { "_id", "calendar_id", "title", "dtstart", "dtend", "allDay" },
                                                 filterStr, sSelectionArgs, null);
            if (eventCursor != null)
               validCursor = eventCursor.moveToFirst();
            else
               validCursor = false;
            
            if (validCursor)
            {
               // totalCnt stays -1 when the calendar is empty, which is what the log reports.
               totalCnt = eventCursor.getCount();
            }

            Log.d(TAG, "Purging " + totalCnt + " records");
            
            while(validCursor)
            {
               // Update call back
               updateSyncCallback(14, iDeleteCount + 1, totalCnt);
               if (m_bCancel)
               {
                  break;
               }
               
               checkPause();
               
               eventId = eventCursor.getLong(0);
               
               // Delete event
               uriDelete = Uri.withAppendedPath(CalendarTable.CONTENT_URI, Long.toString(eventId));
               
               // delete() returns the number of rows removed, so a row deleted elsewhere since the
               // query adds 0.
               iDeleteCount += mContentResolver.delete(uriDelete, null, null);
               
               validCursor = eventCursor.moveToNext();
            }
            
            Log.d(TAG, "Purged " + iDeleteCount + " records");
         }
      }
      catch(Exception e)
      {
         Log.e(TAG, "purgeAndroidCalendarId failed", e);
         
         result = false;
      }
      
      if (eventCursor != null)
      {
         eventCursor.close();
      }
      
      return result;
   }

   /**
    * Deletes every event whose calendar belongs to the given account name and type in two passes:
    * a bulk delete, then a query for anything left followed by one delete per row. The result is
    * true when the bulk delete did not throw; second-pass failures are only logged. onComplete is
    * always called when a callback is given, even after the callback stopped the loop.
    */
   public boolean purgeEventsByAccount( String sAccountName, String sAccountType, DejaLink.GenericProgressCallback callback )
   {
      boolean        bResult  = false;
      String         sSelection = null;
      String[]       sSelectionArgs = null;
      String[]       sFields = new String[]{"_id"};
      Cursor         cursor = null;
      boolean        bLoop = false;
      long           lAndroidId;
      int            iPercent;
      Uri            uri;
      int            iCount = 0;
      ArrayList<Long> arrayIds = new ArrayList<Long>();
      
      Log.d(TAG, "purgeEventsByAccount(" + sAccountName + ", " + sAccountType + ") START" );
         
      sSelection =         CalendarTable.SYNC_ACCOUNT + "=? AND " + CalendarTable.SYNC_ACCOUNT_TYPE + "=?";
      sSelectionArgs = new String[]{ sAccountName, sAccountType };
      
      try
      {
         CalendarTable.updateUris();
         mContentResolver.delete(CalendarTable.CONTENT_URI, sSelection, sSelectionArgs);
         
         bResult = true;
      }
      catch( Exception e )
      {
         Log.e(TAG, "purgeEventsByAccount()", e);
      }

      try
      {
         // make sure there are no records left, deleting any remaining ones one at a time
         cursor = mContentResolver.query(CalendarTable.CONTENT_URI, sFields, sSelection, sSelectionArgs, null);
         if (cursor != null)
         {
            Log.d(TAG, "purgeEventsByAccount() purging " + cursor.getCount() + " records" );
            
            bLoop = cursor.moveToFirst();
            while( bLoop )
            {
               lAndroidId = cursor.getLong( 0 );
               // All ids are read and the cursor is closed before any row is deleted.
               arrayIds.add(lAndroidId);
               bLoop = cursor.moveToNext();
            }
            
            cursor.close();
            cursor = null;
         }
         
         iCount = arrayIds.size();
         for( int i = 0; i < iCount; i++ )
         {
            lAndroidId = arrayIds.get(i);
            
            uri = Uri.withAppendedPath( CalendarTable.CONTENT_URI, Long.toString( lAndroidId ));
            mContentResolver.delete(uri, null, null);                   
            
            if( callback != null )
            {
               // i * 100 / iCount runs from 0 up to below 100; for example, four leftover rows
               // report 0, 25, 50 and 75, and the end is signalled only by onComplete. A false
               // return from onProgress stops the remaining deletions.
               iPercent = (i * 100) / iCount;
            
               if( callback.onProgress( null, iPercent, 0, 0 ) == false )
                  break;
            }
         }
      }
      catch( Exception e )
      {
         Log.e(TAG, "purgeEventsByAccount() (2)", e);
      }
      
      if( cursor != null )
      {
         cursor.close();
      }
      
      if( callback != null )
         callback.onComplete( );
      
      Log.d(TAG, "purgeEventsByAccount() END" );
         
      return( bResult );
   }
   
   /*
    * for debug purposes, purge the entire Android calendar database
    */
   public void debugPurgeAllRecords( )
   {
      String         sSelection = null;
      String[]       sSelectionArgs = null;
      String[]       sFields = new String[]{"_id"};
      Cursor         cursor = null;
      boolean        bLoop = false;
      long           lAndroidId;
      Uri            uri;
      int            iCount = 0;
      boolean        bError = false;
      
      try
      {
         // A null selection targets every row the events URI exposes. The row-by-row fallback
         // below runs only when this bulk call throws, not when it deletes fewer rows.
         mContentResolver.delete(CalendarTable.CONTENT_URI, sSelection, sSelectionArgs);
         bError = false;
      }
      catch( Exception e )
      {
         Log.e(TAG, "debugPurgeAllRecords()", e);
         bError = true;
      }

      if( bError )
      {
         // manually go through and delete
         try
         {
            cursor = mContentResolver.query(CalendarTable.CONTENT_URI, sFields, sSelection, sSelectionArgs, null);
            if (cursor != null)
            {
               Log.d(TAG, "debugPurgeAllRecords() purging " + cursor.getCount() + " records" );
                
               bLoop = cursor.moveToFirst();
               while( bLoop )
               {
                  iCount++;
                  Log.d(TAG, "Purging record " + iCount );

                  lAndroidId = cursor.getLong( 0 );
                  uri = Uri.withAppendedPath( CalendarTable.CONTENT_URI, Long.toString( lAndroidId ));
                  mContentResolver.delete(uri, null, null);                   
                  
                  bLoop = cursor.moveToNext();
               }
               
               cursor.close();
               cursor = null;
            }
         }
         catch( Exception e )
         {
            Log.e(TAG, "debugPurgeAllRecords() (2)", e);
         }
      }
      
      if( cursor != null )
      {
         cursor.close();
      }
   }
   
   
   /**
    * Pushes local records to Android in two passes and returns the highest modified time (column
    * 7) among them, or -1 when an exception aborted the run. The first pass takes what getEvents
    * returns for the last processed PC time and the last Android sync time, or every record when
    * getEventsOption is 0. The second pass takes
    * m_arraySyncAutoIds, skipping ids already written. Afterwards it adds Android delete
    * exceptions for the recurring records written and stores the current time as
    * lastSyncToAndroidEvents.
    */
   public long addEventsToAndroidCalendar( long defaultCalendarId, int getEventsOption )
   {
      long      highest_modifiedPC       = 0;
      Cursor clCursor = null;
      Hashtable<Long,Boolean> hashSyncedIds = new Hashtable<Long,Boolean>(); // used for dedup checking if auto sync id list is set
      long lAutoid;
      long lLastSyncToAndroid;
      long lastCheckedPCDate;
      long lModified;
      
      // The counters restart on each call; m_totalCnt stays -1 when no record is read, and the
      // progress callback then receives that value.
      m_totalCnt = -1;
      m_itemCnt  = 0;
      m_iAdded   = 0;
      m_iUpdated = 0;
      m_iFailed  = 0;
      
      try
      {
         // The display-name-to-calendar map is loaded once per instance and reused by
         // syncRecordToAndroidDB for category calendars.
         if (mCalendarTableHaskMap==null)
            loadCalendarHashTable();
         
         // When never stored, the preferences default to -1 and 0, which the query receives as
         // they are.
         lastCheckedPCDate = DejaLink.sClSqlDatabase.getPrefLong("lastSync_PcTime_PreProcessedEvents", -1);
         lLastSyncToAndroid = DejaLink.sClSqlDatabase.getPrefLong("lastSyncToAndroidEvents", 0);
         // Option 0 (after a purge) takes every record, as the purged calendars hold none of them.
         if (getEventsOption == 0)
         {
            lastCheckedPCDate = -1;
            lLastSyncToAndroid = 0;
         }
         
         Log.d(TAG, "Retrieved calendar records modified since " + lastCheckedPCDate + " (LastSyncToAndroid=" + lLastSyncToAndroid + ")");
         
         clCursor = DejaLink.sClSqlDatabase.getEvents( lastCheckedPCDate, lLastSyncToAndroid, m_bSyncPrivate, true );
         
         boolean validCursor;
         if (clCursor != null)
            validCursor = clCursor.moveToFirst();
         else
            validCursor = false;
         
         if (validCursor)
         {
            m_totalCnt = clCursor.getCount();
         }
         
         if (m_totalCnt>0) 
            Log.d(TAG, "addEventsToAndroidCalendar() - processing " + m_totalCnt + " records" );
         else 
            Log.d(TAG, "addEventsToAndroidCalendar() - no added/changed records" );
            
         while(validCursor)
         {
            m_itemCnt++;
            
            // Update call back
            updateSyncCallback(11, m_itemCnt, m_totalCnt);
            if (m_bCancel)
            {
               break;
            }
            
            // A pending pause is served between records, so no provider write is interrupted by
            // the sleep.
            checkPause();
            
            lAutoid = clCursor.getLong( 0 );
            
            syncRecordToAndroidDB( lAutoid, clCursor.getLong( 15 ) );   // 15 = android id
            // Marked before the second pass, so an autoid that is in both lists is written only
            // once.
            hashSyncedIds.put(lAutoid, true);
            
            // Column 7 is the record's modified time; the maximum is returned so the caller can
            // advance its watermark.
            lModified = clCursor.getLong( 7 );
            if (lModified > highest_modifiedPC)
            {
               highest_modifiedPC = lModified;
            }
            validCursor = clCursor.moveToNext();
         }
         
         // Closed and nulled here so the second pass can reuse the variable and the final cleanup
         // does not close it twice.
         if( clCursor != null )
         {
            clCursor.close();
            clCursor = null;
         }

         if( m_arraySyncAutoIds != null )
         {
            // process the passed in list of autoids as well, regardless of modified time
            m_itemCnt = 0;
            m_totalCnt = m_arraySyncAutoIds.size();
            
            Log.d(TAG, "addEventsToAndroidCalendar() processing passed in id list: " + m_totalCnt + " records" );
            
            int iCount = m_arraySyncAutoIds.size();
            for(int i = 0; i < iCount; i++)
            {
               m_itemCnt++;
                
               updateSyncCallback(11, m_itemCnt, m_totalCnt);
               if (m_bCancel)
               {
                  break;
               }
                
               checkPause();
                
               lAutoid = m_arraySyncAutoIds.get(i);
               
               // watch for possible duplicates
               if (hashSyncedIds.containsKey(lAutoid)==false)
               {
                  // separate query, since records written above drop out of the first query
                  clCursor = DejaLink.sClSqlDatabase.getEvent(lAutoid);
                  if( clCursor != null )
                  {
                     if (clCursor.moveToFirst())
                     {
                        syncRecordToAndroidDB( clCursor.getLong( 0 ), clCursor.getLong( 15 ) );
                        lModified = clCursor.getLong( 7 );
                        if (lModified > highest_modifiedPC)
                        {
                           highest_modifiedPC = lModified;
                        }
                     }
                     
                     clCursor.close();
                     clCursor = null;
                  }
               }
            }
         }

         // Must run after both passes: it needs the Android ids and sync ids that the inserts
         // above have just created for recurring parents.
         processDeleteExceptions();

         // Reached only when neither pass threw, so a failed run leaves the last Android sync time
         // unchanged and the same records are offered again next time.
         DejaLink.setPrefLong("lastSyncToAndroidEvents", System.currentTimeMillis());
      }
      catch(Exception e)
      {
         Log.e(TAG, "addEventsToAndroidCalendar failed", e);
         
         // A negative result tells sync() the run failed, so neither the watermark nor the purge
         // flag is updated.
         highest_modifiedPC = -1;
      }
   
      if (clCursor != null)
      {
         clCursor.close();
      }
      
      Log.d(TAG, "addEventsToAndroidCalendar() " + m_itemCnt + " read, " + m_iAdded + " added, " + m_iUpdated + " updated");
      if( m_iFailed > 0 )
         Log.d(TAG, "addEventsToAndroidCalendar() " + m_iFailed + " failed");
      
      return highest_modifiedPC;
   }

   /**
    * Replaces all reminders of the event with a single reminder of the given minutes and method 1
    * (the alert constant named below). If the insert fails after the delete, the event is left
    * without reminders and the error is only logged.
    */
   public void addReminderToEvent(long eventId, long alarmMinutes) 
   {
      long minutes = alarmMinutes;
      int methodType = 1;   // alert
      
      try
      {
         String selection = "event_id=?";
         String[] sSelectionArgs = { Long.toString(eventId) };
         
         mContentResolver.delete(CalendarTable.REMINDERS_URI, selection, sSelectionArgs);
         
         ContentValues reminderValues = new ContentValues();
         reminderValues.put("event_id", eventId);
         reminderValues.put("minutes", minutes);
         reminderValues.put("method", methodType);
          
         mContentResolver.insert(CalendarTable.REMINDERS_URI, reminderValues);
      }
      catch(Exception e)
      {
         Log.e(TAG, "addReminderToEvent failed", e);
      }
   }
   
   /**
    * Deletes the Android event of every local record returned by getEvents(null, null, 3), taking
    * the Android id from column 15. Records with no Android id (0 or less) are skipped. The result
    * is false only when an exception interrupted the loop; cancelling still returns true.
    */
   public boolean processCL_DeletedEvents()
   {
      boolean success      = true;
      Cursor clCursor    = null;
      long eventId;
      Uri uriDelete;
      boolean validCursor;
      
      int iDeleteCount = 0;
      int totalCnt     = -1;
      
      try
      {
         Log.d(TAG, "processCL_DeletedEvents()");
         
         clCursor = DejaLink.sClSqlDatabase.getEvents(null, null, 3);
            
         if (clCursor != null)
            validCursor = clCursor.moveToFirst();
         else
            validCursor = false;
            
         if (validCursor)
         {
            totalCnt = clCursor.getCount();
            Log.d(TAG, "Delete events: " + Integer.toString(totalCnt));
         }
            
         while(validCursor)
         {
            // Update call back
            updateSyncCallback(13, iDeleteCount + 1, totalCnt);
            if (m_bCancel)
               break;
                
            checkPause();
                  
            eventId = clCursor.getLong( 15 );   // android id
            if( eventId > 0 )
            {
               // Delete event
               uriDelete = Uri.withAppendedPath(CalendarTable.CONTENT_URI, Long.toString(eventId));
               
               iDeleteCount += mContentResolver.delete(uriDelete, null, null);
            }
            
            validCursor = clCursor.moveToNext();
         }
      }
      catch(Exception e)
      {
         Log.e(TAG, "processCL_DeletedEvents failed", e);
         
         success = false;
      }
      
      if (clCursor != null)
      {
         clCursor.close();
      }
      
      Log.d(TAG, "processCL_DeletedEvents() " + iDeleteCount + " deleted" );
      
      return success;
   }

   public void deleteRecord( long lAndroidId )
   {
      Uri      uriDelete;
      
      // The row URI is built from the id alone, so an id that no longer exists deletes nothing and
      // raises no error.
      uriDelete = Uri.withAppendedPath(CalendarTable.CONTENT_URI, Long.toString(lAndroidId));

      try
      {
         mContentResolver.delete(uriDelete, null, null);
      }
      catch( Exception e )
      {
         Log.e(TAG, "deleteRecord()", e );
      }
   }
   
   /**
    * Reads every non-cancelled, non-deleted event of one Android calendar and creates or updates
    * the matching local record. Along the way it converts times, recurrence, alarms, availability
    * and time zones into the local fields. Each event is matched to a local record by stored
    * Android id, then by findDuplicateEvents, and records for which isEventChanged reports no
    * change are left alone. The local id of every event handled goes into m_hashSyncedIds for
    * processAndroidDeletes. reReadHH is only logged.
    */
   public void processAndroidEvents(long calendarId, boolean reReadHH) 
   {
      Cursor   eventCursor          = null;
      String   subjectStr;
      String   noteStr;
      String   locationStr;
      String   categoryStr;
      long     androidId;
      long     clId;
      int      allDay;
      long     start_mSecs;
      long     end_mSecs;
      long     alarmMins;
      boolean  bIsCustomRecurring   = false;
      
      int      recordsUpdatedCnt       = 0;
      int      recordsAddedCnt         = 0;
      
      String      rruleStr;
      String      exceptionsStr;
      String      sExceptionDates       = null;
      long        now                   = System.currentTimeMillis();
      
      int totalCnt     = -1;
      int itemCnt      = 0;
      
      int iDeleted     = 0;
      int iFailed      = 0;
      
      String filterStr;
      ArrayList<String> arraySelectionArgs = new ArrayList<String>();
      
      boolean validCursor;
      
      TimeZone          eventTZ;
      String            timezoneStr;
      String            eventTimezoneStr;
      
      Calendar          calTZ = Calendar.getInstance();
      int               iSemiPos = 0;
      int               iFreqPos;
      
      String[] sLookupFields = new String[]{"_id", "version"};
      
      // use UTC for all date values in android
      Calendar calUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      
      Cursor cursorCL;
      boolean bLoop;
      long lCalendarId;
      boolean bSyncRecord;
      int hasAlarm;
      
      ClSqlDatabase db = DejaLink.sClSqlDatabase;
      
      try
      {
         Log.d(TAG, "processAndroidEvents(" + calendarId + ", " + reReadHH + ")");

         // Cleared first, so that when the branch below builds only the rrule maps this map stays
         // null and every event is taken. Otherwise it holds only the events already linked to
         // local records.
         m_hashAndroidIdToCLId = null; // clear current map
         
         if ((m_bSyncUsingCategories==false) && (m_bSyncAllAndroidToPC==true))
            buildAndroidIdToRRuleMap();
         else
            buildAndroidIdToCLIdMap();
         
         // Find all events that match the calendarId
         filterStr = "calendar_id=?";
         arraySelectionArgs.add(Long.toString(calendarId));
         
         // Optional provider columns are added to the filter only when isField finds them, so
         // older schemas still get a valid selection.
         if( isField("eventStatus") )
         {
            // skip cancelled events
            filterStr += " AND (eventStatus IS NULL OR eventStatus!=?)";
            arraySelectionArgs.add(Long.toString(2)); // 2 = cancelled
         }
         
         if( isField("deleted") )
         {
            filterStr += " AND (deleted=?)";
            arraySelectionArgs.add("0");
         }
         
         String[] sSelectionArgs = arraySelectionArgs.toArray(new String[arraySelectionArgs.size()]);
         
         eventCursor = mContentResolver.query(CalendarTable.CONTENT_URI,
               CalendarTable.sTableColStrArray,
               filterStr,
               sSelectionArgs, null);
         if (eventCursor != null)
            validCursor = eventCursor.moveToFirst();
         else
            validCursor = false;
         
         if (validCursor)
         {
            totalCnt = eventCursor.getCount();
         }
         
         Log.d(TAG, "processAndroidEvents(" + calendarId + ") - processing " + totalCnt + " records");
         
         while (validCursor)
         {
            itemCnt++;
            
            // Update call back
            updateSyncCallback(12, itemCnt, totalCnt);
            if (m_bCancel)
            {
               break;
            }
            
            checkPause();
            
            androidId      = eventCursor.getLong(0);
            lCalendarId    = eventCursor.getLong(1);
            
            clId = 0;
            
            // Found by the stored Android id; clId stays 0 when no local record carries this id.
            cursorCL = db.getEventCursorFromAndroidId( androidId, sLookupFields );
            if( cursorCL != null )
            {
               bLoop = cursorCL.moveToFirst();
               if( bLoop == true )
               {
                  clId = cursorCL.getLong( 0 );
               }
               
               cursorCL.close();
            }
            
            bSyncRecord = true;
            // An event is taken when it is already linked to a local record, when no link map was
            // built, or when its calendar appears in m_hashAccountIdToCategory. Skipped events
            // never enter m_hashSyncedIds.
            if( m_hashAndroidIdToCLId != null && m_hashAndroidIdToCLId.get(androidId) == null )
            {
               bSyncRecord = false;
            }
            if( isAndroidCalendarSyncable( lCalendarId ) )
            {
               bSyncRecord = true;
            }
            
            if (bSyncRecord)
            {
               bIsCustomRecurring = false;
               
               subjectStr     = eventCursor.getString(2);
               noteStr        = eventCursor.getString(6);
               locationStr    = eventCursor.getString(7);
               start_mSecs    = eventCursor.getLong(3);
               end_mSecs      = eventCursor.getLong(4);
               allDay         = eventCursor.getInt(5);
               
               String sDuration    = eventCursor.getString(14);
               String sSyncID      = eventCursor.getString(21);
               
               // An event stored with a duration instead of an end gets end = start + converted
               // duration; for example, "P1D" adds 86,400,000 ms.
               if( end_mSecs == 0 && sDuration != null &&
                   sDuration.length() > 0 && sDuration.startsWith("P") )
               {
                  // duration records need to be converted to an end timestamp
                  end_mSecs = start_mSecs + convertISO8601Duration( sDuration );
               }
               
               // android untimed events end at midnight of the next day
               if( allDay == 1 && end_mSecs - 86400000 >= start_mSecs )
               {
                  end_mSecs = end_mSecs - 86400000;
               }
               if( allDay == 1 )
               {
                  end_mSecs = end_mSecs + (60 * 60 * 1000);
               }
               
               // Clamped so that no local record ends before it starts, for example a duration
               // that converted to a negative span.
               if( end_mSecs < start_mSecs )
                  end_mSecs = start_mSecs;
               
               hasAlarm = eventCursor.getInt(13);
               
               // getFirstReminderMinutes returns 0 when no reminder row exists, so an event
               // flagged with an alarm but lacking a reminder reads as 0 minutes; -1 means no
               // alarm.
               if( hasAlarm == 1 )
                  alarmMins      = getFirstReminderMinutes( androidId );
               else
                  alarmMins      = -1;
      
               timezoneStr      = eventCursor.getString( 15 );
               eventTimezoneStr = eventCursor.getString( 16 );
               
               if( allDay == 1 )
               {
                  // untimed events stored at UTC midnight are treated as UTC
                  calUTC.setTimeInMillis( start_mSecs );
                  if( calUTC.get(Calendar.HOUR_OF_DAY) == 0 &&
                      calUTC.get(Calendar.MINUTE) == 0 &&
                      calUTC.get(Calendar.SECOND) == 0 )
                  {
                     timezoneStr = "UTC";
                     eventTimezoneStr = "UTC";
                  }
               }
               
               // An all-day event with no time zone is treated as UTC.
               if( allDay == 1 &&
                   (eventTimezoneStr == null || eventTimezoneStr.length() == 0) )
               {
                  eventTimezoneStr = "UTC";
               }
               // The event time zone wins, then UTC for all-day events, then the column 15 value,
               // then the device default; the chosen zone drives local timestamps and all-day
               // conversion below.
               if( eventTimezoneStr != null && eventTimezoneStr.length() > 0 )
                  eventTZ = TimeZone.getTimeZone( eventTimezoneStr );
               else if( allDay == 1 )
                  eventTZ = TimeZone.getTimeZone( "UTC" );
               else if( timezoneStr != null && timezoneStr.length( ) > 0 )
                  eventTZ = TimeZone.getTimeZone( timezoneStr );
               else
                  eventTZ = TimeZone.getDefault();

               calTZ.setTimeZone( eventTZ );
               
               exceptionsStr = null;
               // Provider rrules carry no "RRULE:" prefix; the prefix is added so the text matches
               // the form RecurringHelper and the local rrule use.
               rruleStr = ClSqlDatabase.trimString(eventCursor.getString(8));
               
               if( rruleStr != null && rruleStr.length( ) > 1 )
               {
                  rruleStr = "RRULE:" + rruleStr;
                  
                  // the interval may be missing when it is 1, so add it right after FREQ=
                  if( rruleStr.indexOf( ";INTERVAL") < 0 )
                  {
                     // For example "RRULE:FREQ=WEEKLY;BYDAY=MO" has FREQ= at 6 and the next
                     // semicolon at 17, giving "RRULE:FREQ=WEEKLY;INTERVAL=1;BYDAY=MO". With no
                     // semicolon after FREQ, ";INTERVAL=1" is appended at the end.
                     iFreqPos = rruleStr.indexOf( "FREQ=" );
                     if( iFreqPos >= 0 )
                        iSemiPos = rruleStr.indexOf( ";", iFreqPos );
                     
                     if( iSemiPos >= 0 )
                        rruleStr = rruleStr.substring( 0, iSemiPos ) + ";INTERVAL=1" + rruleStr.substring( iSemiPos );
                     else
                        rruleStr = rruleStr + ";INTERVAL=1";
                  }

                  // week start is not tracked
                  rruleStr = removeRRuleFlag(rruleStr, ";WKST=");

                  // Tested with > 0 because the "RRULE:" prefix means FREQ can never sit at
                  // position 0.
                  if( rruleStr.indexOf( "FREQ=YEARLY" ) > 0 )
                  {
                     // BYMONTH and BYMONTHDAY are not tracked
                     rruleStr = removeRRuleFlag(rruleStr, ";BYMONTHDAY=");
                     rruleStr = removeRRuleFlag(rruleStr, ";BYMONTH=");
                  }
               }
               
               // An Android event without an rrule whose linked local record holds a custom (type
               // 7) recurrence keeps its local rrule and exceptions, because those two fields are
               // then left out of the values written.
               if( rruleStr == null || rruleStr.length( ) == 0 )
               {
                  // check whether the CL record is a custom recurring record
                  String sCLRRule = m_hashAndroidIdToRRule.get( androidId );
                  if( sCLRRule != null && sCLRRule.trim().length()>0 )
                  {
                     RecurringHelper recurHelper = new RecurringHelper(sCLRRule, start_mSecs, sExceptionDates, "");
                     
                     if (recurHelper.m_iRecurrenceType == 7)   // custom
                        bIsCustomRecurring = true;
                  }
               }
               
               if( bIsCustomRecurring == false &&
                   rruleStr != null &&
                   rruleStr.length( ) > 0 )
               {
                  // detect delete exceptions
                  ArrayList<Long> arrayExceptionDates = getExceptions( androidId, sSyncID );
                  sExceptionDates = m_hashAndroidIdToExceptionDates.get( androidId );
                  
                  // Local exception dates are merged with the exception instances found on
                  // Android. Each instance time is cut to its date in the event's time zone and
                  // added only if not already present; the helper then regenerates both the
                  // exception string and the rrule.
                  RecurringHelper recurHelper = new RecurringHelper(rruleStr, start_mSecs, sExceptionDates, "");
                  int iCount = arrayExceptionDates.size( );
                  long lExceptionDate;
                  for( int i = 0; i < iCount; i++ )
                  {
                     lExceptionDate = arrayExceptionDates.get(i);
                     lExceptionDate = Utility.getDateOnly( lExceptionDate, eventTimezoneStr );
                     
                     if( recurHelper.isException( lExceptionDate ) == false )
                        recurHelper.addException( lExceptionDate );
                  }
                  
                  exceptionsStr = recurHelper.getExceptions();
                  rruleStr      = recurHelper.toRRule( );
               }
               
               ContentValues values = new ContentValues();
               values.put( "recordType", (short)2 );
               values.put( "id", androidId );
               values.put( "subject", subjectStr );
               values.put( "note", noteStr );
               values.put( "location", locationStr );
               // droidAlarm records the Android reminder as last seen, so later runs can tell
               // whether it changed; it is only written when alarms are synced.
               if (m_bSyncAlarms)
                  values.put( "droidAlarm", alarmMins );
               
               // Android availability 0, 1 and 2 become busyStatus 2, 0 and 1. This is the exact
               // inverse of the mapping in syncRecordToAndroidDB, so a value survives a round
               // trip; any other value leaves busyStatus unchanged.
               if (DejaLink.GetSdkVersion() >= 14)
               {
                  // android availability to CL busy status
                  switch( (int)eventCursor.getLong( 22 ) )
                  {
                     case 0:
                        values.put( "busyStatus", 2 ); 
                        break;
                        
                     case 1:
                        values.put( "busyStatus", 0 );    
                        break;
                        
                     case 2:
                        values.put( "busyStatus", 1 );    
                        break;
                        
                     default:
                        break;
                  }
               }
               
               if( allDay == 1 )
               {
                  // android is local, but we use UTC for untimed events
                  calTZ.setTimeInMillis( start_mSecs );
                  start_mSecs = Utility.DateToGMT( calTZ, false );
                     
                  calTZ.setTimeInMillis( end_mSecs );
                  end_mSecs = Utility.DateToGMT( calTZ, false );
                  
                  start_mSecs = Utility.verifyUntimedDateInUTC(start_mSecs);
                  end_mSecs = Utility.verifyUntimedDateInUTC(end_mSecs);
               }
               
               values.put("allDay", allDay );   
               values.put("startTimestampUTC", start_mSecs);
               values.put("endTimestampUTC", end_mSecs);
               
               // Local timestamps add the zone offset at that instant; for example, with an offset
               // of -8 hours, 12:00 UTC is stored as 04:00 local. The offset is taken separately
               // at start and end, so a daylight-saving change between them is reflected.
               long start_mSecsLocal = start_mSecs + eventTZ.getOffset( start_mSecs );
               long end_mSecsLocal = end_mSecs + eventTZ.getOffset( end_mSecs );

               values.put("startTimestampLocal", start_mSecsLocal);
               values.put("endTimestampLocal", end_mSecsLocal);
               
               if( bIsCustomRecurring == false )
               {
                  values.put( "rrule", rruleStr);
                  values.put( "exceptionDates", exceptionsStr);
               }
               
               values.put( "eventTZ", eventTimezoneStr );
               values.put( "rruleTZ", eventTimezoneStr );               
               
               // Extra time-zone details are stored only when a zone name is known; all-day events
               // always have one here, since UTC was filled in above.
               if( eventTimezoneStr != null && eventTimezoneStr.length( ) > 0 )
               {
                  String sTimezoneInfo = CL_Tables.Events.getTimeZoneInfo( mContext, 
                                                                           TimeZone.getTimeZone( eventTimezoneStr ) );
                  
                  values.put( "eventTZInfo", sTimezoneInfo );
               }
               
               if( clId <= 0 )
               {
                  // only assign CL category for new records
                  categoryStr = getCategoryForAndroidCalendar( lCalendarId );
                  if( categoryStr != null )
                  {
                     values.put("clxcategory", categoryStr);
                     values.put( "multiCategory", 
                                 CL_Tables.Categories.getNormalizedCategoryList(categoryStr) );
                  }
               }
               
               values.put("modifiedHH", System.currentTimeMillis( ) );
               
               // When the Android id links to nothing, findDuplicateEvents may match an existing
               // local record by these values, and the first match is then updated instead of
               // inserting a second copy. The category was already added above, because clId was
               // still 0 at that point.
               if( clId == 0 )
               {
                  long[]   lIds;
                  
                  lIds = db.findDuplicateEvents( values );
                  
                  if (lIds!=null && lIds.length>0)
                  {
                     clId = lIds[0];
                     Log.d(TAG, "foundDuplicateEvents() found match (" + clId + ")" );
                  }
               }
               
               if( clId > 0 )
               {
                  // Unchanged records are not rewritten, so their version and modified time stay
                  // as they were and they are not pushed back to Android.
                  if( db.isEventChanged( values, clId ) )
                  {
                     if (m_bSyncAlarms)
                     {
                        // only update the alarm minutes if they differ from the stored droid alarm
                        cursorCL = db.getEvent( clId, new String[] { "_id", "droidAlarm" } );
                        if( cursorCL != null )
                        {
                           if( cursorCL.moveToFirst() && alarmMins != cursorCL.getLong( 1 ) )
                           {
                              values.put( "alarmMins", alarmMins );
                           }

                           cursorCL.close( );
                        }
                     }
      
                     // Both instance dates are zeroed and deleteInternalEvent_Master(clId) is
                     // called before the update, in that order.
                     values.put("lastInstanceDate", 0);
                     values.put("firstInstanceDate", 0);
                     
                     db.deleteInternalEvent_Master( clId );               
                     
                     // The version is computed from the stored record before this update is
                     // applied.
                     values.put("version", CalendarTable.calculateEventCRC(clId));
                     values.put("modifiedHH", now);

                     Uri uri = ContentUris.withAppendedId(CL_Tables.Events.CONTENT_URI, clId);
                          
                     if( db.update( uri, values, null, null ) <= 0 )
                     {
                        iFailed++;
                     }
                     else
                     {
                        recordsUpdatedCnt++;
                     }
                     
                     Log.d(TAG, "Update CL event: " + subjectStr +
                           " (AndroidId: " + androidId + ")");
                  }
                  else
                  {
                     Log.d(TAG, "Event not modified in native: " + subjectStr +
                           " (AndroidId: " + androidId + ")");
                  }
               }
               else
               {
                  if( m_bSyncAlarms )
                  {
                     values.put("alarmMins", alarmMins);
                  }
                  
                  // clId is 0 or less here, since no local record exists yet for this event.
                  values.put("version", CalendarTable.calculateEventCRC(clId));
                  values.put("modifiedHH", now);
                  // insert returns the new local id; 0 or less counts as a failure, yet that value
                  // still enters m_hashSyncedIds below.
                  clId = db.insert(CL_Tables.Events.CONTENT_URI, values);
                  if (clId > 0)
                  {
                     recordsAddedCnt++;
                  }
                  else
                  {
                     iFailed++;
                  }
                     
                  Log.d(TAG, "Add CL event: " + subjectStr +
                        " (AndroidId: " + androidId + ")");
               }
               
               // Every handled event, updated or not, is marked here; processAndroidDeletes
               // deletes linked local records that are missing from this set.
               m_hashSyncedIds.put(clId, true);
            }
            
            validCursor = eventCursor.moveToNext();
         }
      }
      catch(Exception e)
      {
         Log.e(TAG, "processAndroidEvents failed", e);
      }
      
      if (eventCursor != null)
      {
         eventCursor.close();
      }

      Log.d(TAG, "processAndroidEvents() " + itemCnt + " read, " + recordsAddedCnt + " added, " + recordsUpdatedCnt + " updated, " + iDeleted + " deleted" );
      if( iFailed > 0 )
         Log.d(TAG, "processAndroidEvents() " + iFailed + " failed");
   }

   /**
    * Returns the minutes of the first reminder row the provider returns (no sort order is given),
    * or 0 when there is none or the query fails.
    */
   public long getFirstReminderMinutes(long eventId) 
   {
      long      minutes = 0;
      Cursor reminderCursor = null;
      
      try
      {
         String selection = "event_id=" + Long.toString(eventId);
         reminderCursor = mContentResolver.query(CalendarTable.REMINDERS_URI,
                                                 new String[] { "_id",
                                                                "event_id",
                                                                "minutes",
                                                                "method" },
                                                 selection, null, null);
         
         if ((reminderCursor != null) &&
             (reminderCursor.moveToFirst() == true))
         {
            minutes = reminderCursor.getLong(2);
         }
      }
      catch(Exception e)
      {
         Log.e(TAG, "getFirstReminderMinutes failed", e);
      }
      
      if (reminderCursor != null)
      {
         reminderCursor.close();
      }
      
      return minutes;
   }

   /**
    * Makes sure a calendar exists for each category from getCategoryCursor(2, null) and for "CL
    * Unfiled". Missing ones are created under the ContactAccountAuthenticator account, and new ids are
    * cached in mCalendarTableHaskMap. mUnfiledAndroidCalendarId is set from the unfiled calendar.
    * Returns the number of categories visited, not the number created.
    */
   public long verifyAndroidCalendars( ) 
   {
      Cursor categoryCursor     = null;
      Uri    calendarUri;
      int    cnt                = 0;
      int    totalCnt           = 0;      
      Integer calendarId_Integer;
      long   androidCalendarId;
      String unfiledCategoryStr;
      
      String accountStr = ContactAccountAuthenticator.getAccount(mContext);
      String accountTypeStr = ContactAccountAuthenticator.ACCOUNT_TYPE;
      
      boolean validCursor;
      
      try
      {
         if (mCalendarTableHaskMap==null)
            loadCalendarHashTable();
         
         categoryCursor = DejaLink.sClSqlDatabase.getCategoryCursor(2, null);
         
         if (categoryCursor != null)
         {
            validCursor = categoryCursor.moveToFirst();
            if (validCursor)
            {
               totalCnt = categoryCursor.getCount();
            }
         }
         else
            validCursor = false;
         
         while(validCursor)
         {
            cnt += 1;
            
            // Update call back
            updateSyncCallback(11, cnt, totalCnt);
            
            String calendarNameStr = categoryCursor.getString(1);
            
            if (calendarNameStr != null)
            {
               if (mCalendarTableHaskMap==null)
                  loadCalendarHashTable();
               
               // Looked up by display name, since that is how loadCalendarHashTable keys the map.
               calendarId_Integer = mCalendarTableHaskMap.get(calendarNameStr);
               if (calendarId_Integer==null)
                  androidCalendarId = 0;
               else
                  androidCalendarId = calendarId_Integer;

               // Verify that the android calendar exists
               if (androidCalendarId <= 0)
               {
                  calendarUri = createAndroidCalendar(mContext, calendarNameStr, accountStr, accountTypeStr);
                  
                  Log.d(TAG, "Create " + calendarUri);
                  
                  if (calendarUri != null)
                  {
                     // The new calendar's id is the last path segment of the returned URI; a
                     // non-numeric segment makes Integer.valueOf throw, which the outer catch
                     // handles by ending the whole check.
                     String androidIdStr = calendarUri.getLastPathSegment();
                     if (androidIdStr != null)
                     {
                        calendarId_Integer = Integer.valueOf(androidIdStr);
                        mCalendarTableHaskMap.put(calendarNameStr, calendarId_Integer);
                     }
                  }
               }
            }
      
            validCursor = categoryCursor.moveToNext();
         }
         
         // Verify that the "CL Unfiled" calendar exists
         unfiledCategoryStr = "CL Unfiled";
         calendarId_Integer = mCalendarTableHaskMap.get(unfiledCategoryStr);

         if (calendarId_Integer != null)
         {
            mUnfiledAndroidCalendarId = calendarId_Integer;
         }
         else
         {
            // Create
            calendarUri = createAndroidCalendar(mContext, unfiledCategoryStr, accountStr, accountTypeStr);
            Log.d(TAG, "Create Unfiled calendar " + calendarUri);
            
            if (calendarUri != null)
            {
               String androidIdStr = calendarUri.getLastPathSegment();
               if (androidIdStr != null)
               {
                  calendarId_Integer = Integer.valueOf(androidIdStr);
                  mCalendarTableHaskMap.put(unfiledCategoryStr, calendarId_Integer);
                  mUnfiledAndroidCalendarId = calendarId_Integer;
               }
            }
         }
      }
      catch(Exception e)
      {
         Log.e(TAG, "verifyAndroidCalendars failed", e);
      }
      
      if (categoryCursor != null)
      {
         categoryCursor.close();
      }
      
      return cnt;
   }   

   /**
    * Creates each of the three named calendars when getAndroidCalendarId finds no calendar whose
    * sync account equals that name, and returns how many were created. Any exception stops the
    * remaining creations and is only logged.
    */
   public static long createDefaultAndroidCalendars(Context context, String accountStr) 
   {
      Uri    calendarUri;
      int    cnt                = 0;         
      long androidId;
      String unfiledCategoryStr;
      String personalCategoryStr;
      String businessCategoryStr;
      
      String accountTypeStr = ContactAccountAuthenticator.ACCOUNT_TYPE;
      
      unfiledCategoryStr    = "CL Unfiled";
      personalCategoryStr   = "CL Personal";
      businessCategoryStr   = "CL Business";
      
      try
      {
         androidId = getAndroidCalendarId(context, unfiledCategoryStr);
         if (androidId<0)
         {
            calendarUri = createAndroidCalendar(context, unfiledCategoryStr, accountStr, accountTypeStr);
            Log.d(TAG, "Create " + calendarUri);
            cnt++;
         }
         
         androidId = getAndroidCalendarId(context, personalCategoryStr);
         if (androidId<0)
         {
            calendarUri = createAndroidCalendar(context, personalCategoryStr, accountStr, accountTypeStr);
            Log.d(TAG, "Create " + calendarUri);
            cnt++;
         }
         
         androidId = getAndroidCalendarId(context, businessCategoryStr);
         if (androidId<0)
         {
            calendarUri = createAndroidCalendar(context, businessCategoryStr, accountStr, accountTypeStr);
            Log.d(TAG, "Create " + calendarUri);
            cnt++;
         }
         
         // force the calendar provider to see the new calendars
         refreshCalendars(context);
      }
      catch(Exception e)
      {
         Log.e(TAG, "verifyAndroidCalendars failed", e);
      }
      
      return cnt;
   }

   public static void refreshCalendars(Context context) 
   {
      // non-standard query used to make the provider refresh its cached calendars
      Uri liveContentUri = Uri.parse("content://calendar/calendars?update=1");
      String[] projection = { "_id" };
      Cursor calendarsCursor = null;
              
      try
      {
         calendarsCursor = context.getContentResolver().query(liveContentUri, projection, null, null, null);
      }
      catch(Exception e)
      {
         Log.e(TAG, "refreshCalendars failed", e);
      }
      
      // The cursor is closed at once; only the query itself is needed.
      if (calendarsCursor != null)
      {
         calendarsCursor.close();
      }
   }
   
   /**
    * Returns -1 when nothing matches, unlike getCalendarId, which returns 0. The match is on the
    * sync account column, not on the calendar name.
    */
   public static long getAndroidCalendarId(Context context, String calendarNameStr) 
   {
      Cursor calendarCursor = null;
      long calendarId       = -1;
      String selectionStr;

      try
      {
         ContentResolver contentResolver = context.getContentResolver();
         selectionStr = CalendarTable.SYNC_ACCOUNT + "=?";
         calendarCursor = contentResolver.query(CalendarTable.CALENDARS_URI,
               new String[] { "_id" }, 
               selectionStr, new String[] { String.valueOf(calendarNameStr) }, null);      

         if ((calendarCursor != null) &&
             (calendarCursor.moveToFirst() == true))
         {
            calendarId = calendarCursor.getLong(0);
         }
      }
      catch(Exception e)
      {
         Log.e(TAG, "getAndroidCalendarId failed", e);
      }
      
      if (calendarCursor != null)
      {
         calendarCursor.close();
      }
      
      return calendarId;
   }
   
   /**
    * Rebuilds mCalendarTableHaskMap from the calendars whose sync account equals
    * DejaLink.mAccountStr, keyed by display name. A later row with the same display name replaces
    * an earlier one, and ids are narrowed to int.
    */
   private int loadCalendarHashTable( ) 
   {
      Cursor calendarCursor = null;
      int    cnt            = 0;
      String selectionStr;
      long calendarId;
      Integer calendarId_AsIntegerObj;
      String displayNameStr;
      
      boolean validCursor;
      
      try
      {
         // A fresh map is created before the query, so a failed query leaves an empty map rather
         // than null, and callers will not reload it.
         mCalendarTableHaskMap = new HashMap<String,Integer>();
         
         selectionStr = CalendarTable.SYNC_ACCOUNT + "=?";
         calendarCursor = mContentResolver.query(CalendarTable.CALENDARS_URI,
               new String[] { "_id",
                              CalendarTable.DISPLAY_NAME,
                              CalendarTable.SYNC_ACCOUNT,
                              "name" }, 
               selectionStr, new String[] { String.valueOf(DejaLink.mAccountStr) }, null);

         if (calendarCursor != null)
         {
            validCursor = calendarCursor.moveToFirst();
            
            while(validCursor)
            {
               calendarId =  calendarCursor.getLong(0);
               displayNameStr = calendarCursor.getString(1);
               
               if (displayNameStr != null)
               {
                  calendarId_AsIntegerObj = (int)calendarId;
                  mCalendarTableHaskMap.put(displayNameStr, calendarId_AsIntegerObj);
               }
               
               validCursor = calendarCursor.moveToNext();
            }
         }
      }
      catch(Exception e)
      {
         Log.e(TAG, "getAndroidCalendarId failed", e);
      }
      
      if (calendarCursor != null)
      {
         calendarCursor.close();
      }
      
      return cnt;
   }

   /**
    * Inserts a calendar called calendarNameStr at access level 700, selected and syncing, in the
    * device's default time zone; the fixed zone string is only kept if getDefault() returned null.
    * Account columns are added for 2.0-style contacts, and a different set of columns for the
    * alternate schema flag. Returns the new row URI, or null after an error dialog.
    */
   public static Uri createAndroidCalendar(Context context, String calendarNameStr, String accountStr, String accountTypeStr) 
   {
      Uri calendarUri = null;
      
      String    internalCalendarNameStr;
      
      String    urlStr;
      String    timezoneStr      = "America/Los_Angeles";
      int calendarColor = 0xfe90bc23;

      ContentValues calendarValues = null;
      TimeZone timezone;
      boolean useHTC_Sense = DejaLink.useHTC_Sense();
      boolean use2_0Accounts = DejaLink.useContact20();
      
      try
      {
         timezone = TimeZone.getDefault();
         if (timezone != null)
            timezoneStr = timezone.getID();

         ContentResolver contentResolver = context.getContentResolver();

         calendarValues = new ContentValues();

         internalCalendarNameStr = calendarNameStr;
         calendarValues.put("name", internalCalendarNameStr);
                           
         calendarValues.put(CalendarTable.DISPLAY_NAME, calendarNameStr);
         calendarValues.put(CalendarTable.COLOR, calendarColor);
         calendarValues.put(CalendarTable.ACCESS_LEVEL, 700);
         calendarValues.put(CalendarTable.TIMEZONE, timezoneStr);

         calendarValues.put("selected", 1);
         calendarValues.put("sync_events", 1);
         
         if (use2_0Accounts)
         {
            calendarValues.put("hidden", 0);

            urlStr = "content://com.companionlink.clusbsync/" + calendarNameStr;
            calendarValues.put("url", urlStr);

            calendarValues.put("ownerAccount", accountStr);
            calendarValues.put(CalendarTable.SYNC_ACCOUNT, accountStr);
            calendarValues.put(CalendarTable.SYNC_ACCOUNT_TYPE, accountTypeStr);
         }
         else if (useHTC_Sense)
         {
            calendarValues.put("hide_declined", 0);
            
            calendarValues.put("reminder_type", 1);       // user specified reminders
            calendarValues.put("reminder_duration", 15);  // default to 15 minutes
            
            calendarValues.put("alerts_vibrate", 1);
            
            calendarValues.put("sync_source", 2);
         }
         
         calendarUri = contentResolver.insert(CalendarTable.CALENDARS_URI, calendarValues);
         
         // A null insert result makes toString() throw here, so the catch below still returns null
         // but also logs the values and shows a dialog.
         Log.d(TAG, "Create Android calendar: " + calendarUri.toString());
         
         // At debug level 50 or above, the values sent are logged even on success.
         if( DejaLink.mDubugLevel >= 50 )
            logContentValues( calendarValues );
      }
      catch(Exception e)
      {
         Log.e(TAG, "createCalendar_CL failed", e);
         
         logContentValues( calendarValues );
         displayExcpetionAlert(context, e);
      }
      
      return( calendarUri );
   }

   /**
    * Shows the exception's toString() in a dialog whose single OK button only dismisses it.
    */
   public static void displayExcpetionAlert(Context context, Exception e)
   {
      AlertDialog.Builder actionDialog = new AlertDialog.Builder(context);
      String errStr = e.toString();
  
      actionDialog.setTitle(R.string.Error);
      actionDialog.setMessage(errStr);
      actionDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int whichButton)
         {
         } 
      });
      
      actionDialog.show();       
   }

   /**
    * Resolves the string resource and shows it under the app name title.
    */
   public static void showAlert(Context context, int resId)
   {
      String errStr = context.getString( resId );
      showAlert( context, errStr );
   }
   
   public static void showAlert(Context context, String errStr)
   {
      AlertDialog.Builder actionDialog = new AlertDialog.Builder(context);
 
      actionDialog.setTitle(R.string.app_name);
      actionDialog.setMessage(errStr);
      actionDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int whichButton)
         {
         } 
      });
      
      actionDialog.show();       
   }

   /**
    * Logs each value as "key: value", skipping null values and empty strings. Returns false for
    * null or empty ContentValues, in which case nothing is logged.
    */
   private static boolean logContentValues( ContentValues values )
   {
      boolean  bResult = true;
      String   sValue = null;
      String   keyStr;
      Object   oValue;
      Map.Entry<String,Object> entry;
      boolean  bFieldIsBlank;
      Iterator<Map.Entry<String,Object>> iterator;
      
      if( values == null || values.size( ) == 0 )
      {
         bResult = false;
      }
      else
      {
         Set<Map.Entry<String,Object>> data = values.valueSet( );
         if( data != null )
         {
            iterator = data.iterator( );
            // The size check above guarantees at least one entry, so this first next() has
            // something to return.
            entry = iterator.next( );
            
            while( entry != null )
            {
               oValue = entry.getValue( );
            
               keyStr = entry.getKey( );
               bFieldIsBlank = false;
               
               if( oValue != null &&
                   oValue.getClass( ).equals( String.class ) )
               {
                  sValue = (String)oValue;

                  if( sValue.equals( "" ) )
                     bFieldIsBlank = true;
               }
               
               if( oValue != null )
                  sValue = oValue.toString( );
               else if( oValue == null )
                  bFieldIsBlank = true;
               
               if( !bFieldIsBlank )
                  Log.d(TAG, keyStr + ": " + sValue );
               
               if( iterator.hasNext( ) )
                  entry = iterator.next( );
               else
                  entry = null;
            }
         }
      }
      
      return( bResult );
   }
   
   /**
    * Only sets the flag; every loop stops at its next per-record check, and sync() clears the flag
    * when it next starts.
    */
   public void cancel( )
   {
      m_bCancel = true;
   }
   
   /**
    * Counts the default calendar's events; a default id of 0 turns into a count of all events.
    */
   public long getAndroidCount( )
   {
      return( getAndroidCount( getDefaultCalendarId( mContext ) ) );
   }
   
   /**
    * Counts the events of one calendar, excluding deleted rows when that column exists. An id of 0
    * drops the filter and counts every event in the provider. Returns -1 when the query fails or
    * returns no cursor.
    */
   public long getAndroidCount( long lCalendarId )
   {
      long  lCount = -1;
      Cursor cursor = null;
      String sSelection = null;
      String[] sSelectionArgs = null;
      String[] sFields = new String[]{"_id"};
      ArrayList<String> arraySelectionArgs = new ArrayList<String>();
      
      try
      {
         if( lCalendarId != 0 )
         {
            sSelection = "calendar_id=?";
            arraySelectionArgs.add(Long.toString(lCalendarId));

            if( isField("deleted") )
            {
               sSelection += " AND deleted=?";
               arraySelectionArgs.add("0");
            }
            
            sSelectionArgs = arraySelectionArgs.toArray(new String[arraySelectionArgs.size()]);
         }
         
         cursor = mContentResolver.query(CalendarTable.CONTENT_URI, sFields, sSelection, sSelectionArgs, null);
         
         if( cursor != null )
         {
            lCount = cursor.getCount( );
            cursor.close( );
            cursor = null;
         }
      }
      catch( Exception e )
      {
         Log.e(TAG, "getAndroidCount()", e);
      }
      
      if( cursor != null )
      {
         cursor.close( );
      }
      
      return( lCount );
   }
   
   /**
    * Must run before buildCategoryToAccountMap, which reads m_bSyncUsingCategories.
    */
   private void loadSettings( )
   {
      m_bSyncUsingCategories = isAnyCategoryAccountSet( );
   }

   /**
    * Builds the category-to-calendar maps used to pick a target calendar for local records and to
    * accept Android events by calendar. It needs the local database: only the default-id read is
    * guarded, and the cursor calls below assume it is present.
    */
   private void buildCategoryToAccountMap( )
   {
      ContactsApiWrapper.ClxAccount account;
      long           lDefaultCalendarId = 0;
      long           lCalendarId;
      String         sCategory;
      
      if( DejaLink.sClSqlDatabase != null )
         lDefaultCalendarId = DejaLink.sClSqlDatabase.getPrefLong("calendarId", 0);
      
      m_bSyncAllCategories = false;
      
      m_hashCategoryToAccount = new Hashtable<String,ContactsApiWrapper.ClxAccount>();
      m_hashAccountIdToCategory = new Hashtable<Long,String>();
      
      Cursor cursor = DejaLink.sClSqlDatabase.getCategoryCursor(0, null, true);
      if( cursor != null )
      {
         boolean bLoop = cursor.moveToFirst( );
         while( bLoop )
         {
            account = new ContactsApiWrapper.ClxAccount();
            
            // Column 9 is the category's calendar id, column 1 its name and column 5 its special
            // code; a calendar id of 0 means the default calendar.
            lCalendarId = cursor.getLong( 9 );
            sCategory = cursor.getString( 1 );
            int iSpecialCode = cursor.getInt( 5 );
            
            if( lCalendarId == 0 )
               lCalendarId = lDefaultCalendarId;
            
            // Both account fields hold the calendar id as text. syncRecordToAndroidDB parses
            // sAccountType back into the calendar id, and getAccountByCategory treats "-1" as
            // meaning no account.
            account.sAccountName = Long.toString(lCalendarId);
            account.sAccountType = Long.toString(lCalendarId);
            
            // Code 100 maps to the empty category, which getAccountByCategory uses as the fallback
            // for records without a matching category. Code 90 is left out of both maps.
            if( iSpecialCode == 100 )
               sCategory = "";
            if( iSpecialCode == 90 )   
               sCategory = null;
            
            if (sCategory!=null)
            {
               sCategory = sCategory.toUpperCase();
               m_hashCategoryToAccount.put(sCategory, account);
               
               // When several categories share one calendar, the last one read stays in this map.
               m_hashAccountIdToCategory.put( lCalendarId, sCategory );
            }
            
            bLoop = cursor.moveToNext( );
         }
         
         cursor.close( );
      }

      // records with no category go to the default calendar
      cursor = DejaLink.sClSqlDatabase.getCategoryBySpecialCode(100);
      // When a code-100 category row has a calendar id of 0 or more, the default calendar id (not
      // the row's own) is mapped to the empty category, so events read from it get no category.
      if( cursor != null )
      {
         if( cursor.moveToFirst( ) )
         {
            lCalendarId = cursor.getLong( 9 );
            if( lCalendarId >= 0 )
               m_hashAccountIdToCategory.put( lDefaultCalendarId, "" );
         }
         
         cursor.close( );
      }
      
      if( m_bSyncUsingCategories == false &&
          m_bSyncAllPCToAndroid )
         m_bSyncAllCategories = true;
   }

   
   /**
    * Example: "Work;Home" is split at semicolons and is syncable when either upper-cased name, or
    * the empty-category fallback, has an account whose type is not "-1". A null list from
    * listToArray uses only the fallback, and with that fallback present every category passes.
    */
   private boolean isCategorySyncable( String sCategory )
   {
      boolean     bResult = false;
      String[]    sCategories;
      
      if( m_bSyncAllCategories )
      {
         bResult = true;
      }
      else
      {
         sCategories = CL_Tables.listToArray( sCategory, ";" );
         
         if( sCategories != null )
         {
            for( String sCat : sCategories )
            {
               if( getAccountByCategory( sCat ) != null )
               {
                  bResult = true;
                  break;
               }
            }
         }
         else if( getAccountByCategory( "" ) != null )
            bResult = true;
      }
      
      return( bResult );
   }
   
   /**
    * Upper-cases the name and looks it up, falling back to the empty-category entry. An account
    * whose type is "-1" counts as absent; null input is treated as the empty category.
    */
   private ContactsApiWrapper.ClxAccount getAccountByCategory( String sCategory )
   {
      ContactsApiWrapper.ClxAccount account;

      if( sCategory == null )
         sCategory = "";
      
      sCategory = sCategory.toUpperCase();
      
      account = m_hashCategoryToAccount.get(sCategory);
      if (account==null)
      {
         account = m_hashCategoryToAccount.get("");
      }
      
      if( account != null )
      {
         if( Integer.toString( -1 ).equalsIgnoreCase( account.sAccountType ) )
            account = null;
      }
      
      return account;
   }
   
   /**
    * True only for calendars mapped by buildCategoryToAccountMap; false before that map exists.
    */
   private boolean isAndroidCalendarSyncable( long lCalendarId )
   {
      boolean  bResult = false;
      
      if( m_hashAccountIdToCategory != null )
      {
         if( m_hashAccountIdToCategory.containsKey( lCalendarId ) )
            bResult = true;
      }

      return( bResult );
   }
   
   /**
    * Null when the calendar has no mapped category, in which case new local records get no
    * category.
    */
   private String getCategoryForAndroidCalendar( long lCalendarId )
   {
      String   sCategory = null;
      
      if( m_hashAccountIdToCategory != null )
      {
         sCategory = m_hashAccountIdToCategory.get( lCalendarId );
      }

      return( sCategory );
   }
   
   /**
    * Rebuilds five maps from getEventIds(): column 0 is the local id, 1 the Android id, 7 the
    * rrule, 9 the exception dates and 10 the start time. Rows without an Android id (0) are left
    * out, and null rrule or exception values are not stored, so a missing key means none.
    */
   private void buildAndroidIdToCLIdMap( )
   {
      m_hashAndroidIdToCLId = new Hashtable<Long,Long>();
      m_hashCLIdToAndroidId = new Hashtable<Long,Long>();
      m_hashAndroidIdToRRule = new Hashtable<Long,String>();
      m_hashAndroidIdToExceptionDates = new Hashtable<Long,String>();
      m_hashAndroidIdToStartTime = new Hashtable<Long,Long>();
      
      Cursor cursor = DejaLink.sClSqlDatabase.getEventIds( );
      if( cursor != null )
      {
         boolean bLoop = cursor.moveToFirst( );
         long lCLId;
         long lAndroidId;
         String sRRule;
         String sExceptionDates;
         long lStartTime;
         
         while( bLoop )
         {
            lCLId = cursor.getLong( 0 );
            lAndroidId = cursor.getLong( 1 );
            sRRule = cursor.getString( 7 );
            sExceptionDates = cursor.getString( 9 );
            lStartTime = cursor.getLong( 10 );
            
            if( lAndroidId != 0 )
            {
               m_hashAndroidIdToCLId.put( lAndroidId, lCLId );
               m_hashCLIdToAndroidId.put( lCLId, lAndroidId );

               if (sRRule!=null)
                  m_hashAndroidIdToRRule.put( lAndroidId, sRRule );
               if (sExceptionDates!=null)
                  m_hashAndroidIdToExceptionDates.put( lAndroidId, sExceptionDates );
               
               m_hashAndroidIdToStartTime.put( lAndroidId, lStartTime );
            }
            
            bLoop = cursor.moveToNext( );
         }
         
         cursor.close( );
      }
   }
   
   /**
    * Reads the same columns as buildAndroidIdToCLIdMap but leaves both id maps untouched. That
    * keeps m_hashAndroidIdToCLId null after processAndroidEvents cleared it.
    */
   private void buildAndroidIdToRRuleMap( ) 
   {
      m_hashAndroidIdToRRule = new Hashtable<Long,String>();
      m_hashAndroidIdToExceptionDates = new Hashtable<Long,String>();
      m_hashAndroidIdToStartTime = new Hashtable<Long,Long>();
      
      Cursor cursor = DejaLink.sClSqlDatabase.getEventIds( );
      if( cursor != null )
      {
         boolean bLoop = cursor.moveToFirst( );
         long lAndroidId;
         String sRRule;
         String sExceptionDates;
         long lStartTime;
         
         while( bLoop )
         {
            // only track what is needed for exceptions
            lAndroidId = cursor.getLong( 1 );
            sRRule = cursor.getString( 7 );
            sExceptionDates = cursor.getString( 9 );
            lStartTime = cursor.getLong( 10 );
            
            if( lAndroidId != 0 )
            {
               if (sRRule!=null)
                  m_hashAndroidIdToRRule.put( lAndroidId, sRRule );
               if (sExceptionDates!=null)
                  m_hashAndroidIdToExceptionDates.put( lAndroidId, sExceptionDates );
               m_hashAndroidIdToStartTime.put( lAndroidId, lStartTime );
            }
            
            bLoop = cursor.moveToNext( );
         }
         
         cursor.close( );
      }
   }
   
   /**
    * Maps each non-cancelled Android event to its _sync_id and calendar id. The filtered query is
    * tried first; if it throws or returns null, every event is read instead, and rows without a
    * sync id then still get a calendar id entry.
    */
   private void buildAndroidIdToSyncIdMap( ) 
   {
      Cursor cursor = null; 
      
      try
      {
         m_hashAndroidIdToSyncId = new Hashtable<Long,String>( );
         m_hashAndroidIdToCalendarId = new Hashtable<Long,Long>( );
         
         boolean bLoop;
         String sFields[] = null;
         String sSelection = null;
         String[] sSelectionArgs = null;
         String sSortOrder = null;
         
         // only "confirmed" records
         long   lEventStatus = 0;
         boolean bHasEventStatus = isField("eventStatus");
         
         if( bHasEventStatus )
            sFields = new String[] { "_id", "_sync_id", "calendar_id", "eventStatus" };
         else
            sFields = new String[] { "_id", "_sync_id", "calendar_id" };

         // Keeps rows whose sync id is neither NULL nor the empty string.
         sSelection = "_sync_id NOT NULL" + " AND " + "_sync_id" + "!=?";
         sSelectionArgs = new String[] { "" };
            
         try
         {
            cursor = mContentResolver.query(CalendarTable.CONTENT_URI, sFields, sSelection, sSelectionArgs, sSortOrder );
         }
         catch( Exception e )
         {
            if( cursor != null )
            {
               cursor.close( );
               cursor = null;
            }
         }
         
         if( cursor == null )
         {
            cursor = mContentResolver.query(CalendarTable.CONTENT_URI, sFields, null, null, sSortOrder );
         }
         if( cursor != null )
         {
            bLoop = cursor.moveToFirst();
            long lAndroidId;
            String sSyncId; 
            long lCalendarId; 
            
            while( bLoop )
            {
               lAndroidId = cursor.getLong( 0 );
               sSyncId = cursor.getString( 1 );
               lCalendarId = cursor.getLong( 2 );
               
               if( bHasEventStatus )
                  lEventStatus = cursor.getLong( 3 );
               
               if( bHasEventStatus == false ||
                   lEventStatus != 2 ) // 2 = cancelled
               {
                  if( sSyncId != null && sSyncId.length() > 0 )
                  {
                     m_hashAndroidIdToSyncId.put( lAndroidId, sSyncId );
                  }
                  m_hashAndroidIdToCalendarId.put( lAndroidId, lCalendarId );
               }
               
               bLoop = cursor.moveToNext();
            }
            
            cursor.close( );
            cursor = null;
         }
      }
      catch( Exception e )
      {
         Log.e(TAG, "buildAndroidIdToSyncIdMap()", e);
      }
      
      if( cursor != null )
      {
         cursor.close( );
         cursor = null;
      }
   }
   
   /**
    * Runs the full setup only on the first call per instance; sync() forces it instead.
    */
   private void initialize( )
   {
      initialize( false );
   }

   /**
    * The order matters: loadSettings sets the category flag that buildCategoryToAccountMap reads,
    * and every id map is dropped so the builders recreate them from current data. Calendar ids,
    * the default calendar, the alarm flag and the DJO calendar id are read afresh.
    */
   private void initialize( boolean bForceInitialize )
   {
      if( m_bInitialized == false || bForceInitialize )
      {
         String[] sCalendarIds;
         String   sAccounts;
         
         // clear all the maps so they hold the most recent info
         m_hashAndroidIdToSyncId = null;
         m_hashCLIdToAndroidId = null;
         m_hashAndroidIdToCLId = null;
         m_hashAndroidIdToExceptionDates = null;
         m_hashAndroidIdToRRule = null;
         m_hashAndroidIdToStartTime = null;
         m_hashCategoryToAccount = null;
         m_hashSyncedIds = null;
         m_hashAccountIdToCategory = null;
         
         m_arraySyncedRecurrings = new ArrayList<Long>( );          // synced recurrings for processing delete exceptions after syncing
         
         loadSettings( );
         
         buildCategoryToAccountMap( );
         
         if (DejaLink.sClSqlDatabase.getPrefLong("syncPrivate", 1) == 0 )
         {
            m_bSyncPrivate = false;
            Log.d(TAG, "Not synchronizing private records");
         }
         else
         {
            m_bSyncPrivate = true;
            Log.d(TAG, "Synchronizing private records");
         }

         // the calendar ids to sync with
         sAccounts = DejaLink.sClSqlDatabase.getPrefStr( "calendarAccountIds", null );
         m_lCalendarIds = null;

         Log.d(TAG, "Calendar Accounts: " + sAccounts);
         
         // For example, "3\t7" gives the ids {3, 7}. A non-numeric entry throws
         // NumberFormatException out of this method, leaving m_bInitialized false.
         if( sAccounts != null && sAccounts.length() > 0 )
         {
            sCalendarIds = sAccounts.split("\t");
            
            int iCount = sCalendarIds.length;
            
            m_lCalendarIds = new long[iCount];
            
            for( int i = 0; i < iCount; i++ )
               m_lCalendarIds[i] = Long.parseLong( sCalendarIds[i] );
         }
         
         // default calendar id, looked up and stored if not set yet
         mUnfiledAndroidCalendarId = DejaLink.sClSqlDatabase.getPrefLong("calendarId", 0);
         
         // Looked up and saved once, so later runs reuse the stored id instead of querying the
         // provider again.
         if (mUnfiledAndroidCalendarId==0)
         {
            mUnfiledAndroidCalendarId = CalendarSync.getDefaultCalendarId( mContext );
            
            DejaLink.sClSqlDatabase.setPrefLong("calendarId", mUnfiledAndroidCalendarId); 
         }
         
         // A fresh set for each initialization, so the delete pass only sees ids handled in the
         // current run.
         m_hashSyncedIds = new Hashtable<Long,Boolean>( );
         
         m_bSyncAlarms = (DejaLink.sClSqlDatabase.getPrefLong("ringAlarmInNative", 1) == 1);
         
         logCalendarCounts( );
         
         m_lDJOCalendarID = getDJOCalendarId(mContext);
         Log.d(TAG, "DJO Calendar ID: " + m_lDJOCalendarID);
         
         Log.d(TAG, "initialize() completed");
         
         // Set last, so an exception above leaves the flag false and the next unforced call
         // repeats the setup.
         m_bInitialized = true;
      }
   }
   
   /*
    * sync a single record from CL to an Android calendar, does not remove any exceptions
    */
   public boolean syncRecordToAndroidDB(long lAutoId, long lAndroidId) 
   {
      // Writes one local record, found by its autoid, to Android. It picks the target calendar
      // from the record's categories and converts times, recurrence, alarm and busy status into
      // provider columns. It then updates the linked Android event or inserts a new one, writes
      // the new Android id and a fresh version back locally, and replaces the reminder. lAndroidId
      // is used only in the error log. Returns true whenever the record was read, even when it was
      // skipped; false when it is missing or on exception.
      Cursor clCursor = null;
      boolean  bResult = false;
      
      boolean addNewEvent;
      int updatedCnt;

      long androidCalendarId = 0;

      ContentValues valuesUpdateCL = new ContentValues();
      Uri newRowUri; 
      Uri androidEventUri; 

      Calendar          calUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      
      String  androidIdStr;
      long lParentId = 0;
      ContactsApiWrapper.ClxAccount account;
      
      boolean  bAllowSave = true;
      
      try
      {
         Log.setLogStage(1);

         // An unforced initialize, so a call made outside sync() still sets up the maps once
         // without resetting a running sync's state.
         initialize( );
         
         clCursor = DejaLink.sClSqlDatabase.getEvent( lAutoId );
         if( clCursor != null )
         {
            if (clCursor.moveToFirst() == true)
            {
               if (mUnfiledAndroidCalendarId==0)
                  mUnfiledAndroidCalendarId = CalendarSync.getDefaultCalendarId(mContext);

               ContentValues eventValues = new ContentValues();

               Log.setLogStage(2);
               
               String titleStr            = clCursor.getString(CL_Tables.Events.SUBJECT_COL);
               String locationStr         = clCursor.getString(CL_Tables.Events.LOCATION_COL);
               long startDate             = clCursor.getLong(CL_Tables.Events.START_TIME_UTC_COL);
               long startDateLocal        = clCursor.getLong(CL_Tables.Events.START_TIME_LOCAL_COL);
               long endDate               = clCursor.getLong(CL_Tables.Events.END_TIME_UTC_COL);
               // Span in whole seconds, used for the provider duration string of recurring events.
               long durationSec           = (endDate - startDate) / 1000;
               
               long alarmMinutes          = clCursor.getLong(CL_Tables.Events.ALARM_COL);
               
               String rruleStr            = ClSqlDatabase.trimString(clCursor.getString(CL_Tables.Events.RRULE_COL));
               RecurringHelper recurHelper = null;
               String exceptionsStr       = clCursor.getString(CL_Tables.Events.EXCEPTION_DATES_COL);
               String timezoneStr         = clCursor.getString(CL_Tables.Events.EVENT_TIMEZONE_COL);
               
               long autoId = clCursor.getLong(CL_Tables.Events.ID_COL);
               androidIdStr = clCursor.getString(CL_Tables.Events.ANDROID_ID_COL);
               
               String categoryStr         = clCursor.getString(CL_Tables.Events.CATEGORY_COL);
               
               long lAllday = clCursor.getLong(CL_Tables.Events.ALL_DAY_COL);
               String sNote = clCursor.getString(CL_Tables.Events.NOTE_COL);
               long lDroidAlarm = clCursor.getLong(CL_Tables.Events.DROIDALARM_COL);
               
               String sRDate = clCursor.getString(CL_Tables.Events.CUSTOM_DATES_COL);
               
               String sParentId = clCursor.getString(CL_Tables.Events.PARENT_ID_COL);
               
               String sCategories = clCursor.getString(CL_Tables.Events.MULTICATEGORY_COL);
               
               String[] sCategoryList = CL_Tables.listToArray( sCategories, ";" );
               
               int iBusyStatus = (int)clCursor.getLong(CL_Tables.Events.BUSY_STATUS_COL); 
               
               Log.setLogStage(3);
               
               // A non-empty parent id marks this record as an exception instance of that local
               // recurring record; non-numeric text makes parseLong throw, which the outer catch
               // handles.
               if( sParentId != null && sParentId.length( ) > 0 )
                  lParentId = Long.parseLong( sParentId );
               
               recurHelper = new RecurringHelper( rruleStr, startDate, exceptionsStr, sRDate );
               
               // Custom recurrences have no rrule form, so the record is written to Android as a
               // single event.
               if (recurHelper.m_iRecurrenceType==7)   // custom
               {
                  rruleStr = "";
               }
               else
               {
                  // recurrence end date gets the time of the event end
                  if( DejaLink.GetSdkVersion( ) >= 14 &&
                      recurHelper.m_iRecurrenceType != 0 &&
                      recurHelper.m_lRecurrenceEndDate != -1 )
                  {
                     Calendar  cal1 = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
                     Calendar  cal2 = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
                     Calendar  cal3 = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
                     
                     cal1.setTimeInMillis( recurHelper.m_lRecurrenceEndDate );
                     cal2.setTimeInMillis( endDate );

                     cal3.set( cal1.get( Calendar.YEAR ), cal1.get( Calendar.MONTH ), cal1.get( Calendar.DAY_OF_MONTH ),
                               cal2.get( Calendar.HOUR_OF_DAY ), cal2.get( Calendar.MINUTE ), cal2.get( Calendar.SECOND ) );
                     cal3.set( Calendar.MILLISECOND, 0 );
                     
                     // For example, an until date at 00:00 UTC on its day combined with an event
                     // ending at 10:30 UTC gives an until of 10:30 UTC on that same day.
                     recurHelper.m_lRecurrenceEndDate = cal3.getTimeInMillis( );
                     
                     rruleStr = recurHelper.toRRule( );
                  }
                  
                  // yearly by day is synced as monthly by day with a 12 month interval
                  if( recurHelper.m_iRecurrenceType == 5 )
                  {
                     Log.d(TAG, "Adjusting yearly by day record to monthly by day with 12 interval" );
                     // The interval is scaled to months: interval 1 becomes 12 and 2 becomes 24;
                     // an interval of 0 is raised to 12.
                     recurHelper.m_iRecurrenceType = 3;
                     recurHelper.m_iInterval = recurHelper.m_iInterval * 12;
                     if( recurHelper.m_iInterval < 12 )
                        recurHelper.m_iInterval = 12;
                     
                     rruleStr = recurHelper.toRRule( );
                  }
               }
               
               // A droidAlarm of -1 means none was recorded, so the record's own alarm minutes are
               // used instead.
               if( lDroidAlarm == -1 && alarmMinutes != -1 )
               {
                  lDroidAlarm = alarmMinutes;
               }

               if( lDroidAlarm >= 0 &&
                   lDroidAlarm < 5 )
               {
                  // android reminders are at least 5 minutes
                  lDroidAlarm = 5;
                  // The raised value is also saved locally through valuesUpdateCL when the version
                  // is updated below, so the next comparison sees 5.
                  valuesUpdateCL.put( "droidAlarm", lDroidAlarm );
               }
               
               if( m_bSyncAlarms == false ) 
               {
                  // With alarm syncing off, hasAlarm is written as false and no reminder is added.
                  lDroidAlarm = -1;
               }
               
               Log.setLogStage(4);

               // Records in no syncable category are only logged, and the method still returns
               // true.
               if( isCategorySyncable( sCategories ) )
               {
                  Log.setLogStage(5);
   
                  if( sCategoryList != null )
                  {
                     for( String sCat : sCategoryList )
                     {
                        account = getAccountByCategory( sCat );
                        if( account != null )
                        {
                           // The first category with an account decides the calendar, and
                           // categoryStr is narrowed to that single category.
                           androidCalendarId = Integer.parseInt( account.sAccountType );
                           categoryStr = sCat;
                           break;
                        }
                     }
                  }
                  else
                  {
                     account = getAccountByCategory( "" );
                     if( account != null )
                     {
                        androidCalendarId = Integer.parseInt( account.sAccountType );
                     }
                  }
                  
                  // With no mapped calendar, an empty category goes to the unfiled calendar, and a
                  // named one to a calendar with the same display name when one exists, otherwise
                  // to the unfiled calendar.
                  if( androidCalendarId <= 0 )
                  {
                     if ((categoryStr == null) || (categoryStr.equals("")))
                     {
                        androidCalendarId = mUnfiledAndroidCalendarId;
                     }
                     else
                     {
                        if (mCalendarTableHaskMap==null)
                           loadCalendarHashTable();
      
                        Integer androidCalendarId_Integer = mCalendarTableHaskMap.get(categoryStr);
                        if (androidCalendarId_Integer != null)
                           androidCalendarId = androidCalendarId_Integer;
                        else
                           androidCalendarId = mUnfiledAndroidCalendarId;
                     }
                  }
                     
                  Log.setLogStage(6);
                  eventValues.put("title", titleStr);
                  eventValues.put("eventLocation", locationStr);
                  eventValues.put("description", sNote);
                  if( lDroidAlarm > 0 )
                  {
                     eventValues.put("hasAlarm", true);
                  }
                  else
                  {
                     eventValues.put("hasAlarm", false);
                  }
                  
                  if( lAllday == 1 )
                  {
                     // untimed records are stored in UTC
                     timezoneStr = "UTC";
                  }

                  eventValues.put("eventTimezone", timezoneStr);

                  Log.setLogStage(7);
                  eventValues.put("allDay", lAllday);
                  
                  if( lAllday == 1 )
                  {
                     // untimed events run from midnight to midnight of the day after the end
                     long lDuration = endDate - startDate;
                     durationSec = lDuration / 1000;
                     if( startDateLocal != 0 )
                     {
                        // This reduces to startDateLocal: the record's local start timestamp
                        // replaces the UTC one before being cut to midnight.
                        startDate = (startDate - (startDate - startDateLocal));
                     }
                     calUTC.setTimeInMillis( startDate );
                     calUTC.set( Calendar.HOUR_OF_DAY, 0 );
                     calUTC.set( Calendar.MINUTE, 0 );
                     calUTC.set( Calendar.SECOND, 0 );
                     calUTC.set( Calendar.MILLISECOND, 0 );

                     startDate = calUTC.getTimeInMillis();
                     
                     // For example, a one-day record stored with a one-hour span starts at
                     // midnight of its day and ends at the next midnight. A span reaching into a
                     // second day ends at midnight after that day.
                     calUTC.setTimeInMillis( startDate + lDuration );
                     calUTC.add( Calendar.DAY_OF_MONTH, 1 );
                     calUTC.set( Calendar.HOUR_OF_DAY, 0 );
                     calUTC.set( Calendar.MINUTE, 0 );
                     calUTC.set( Calendar.SECOND, 0 );
                     calUTC.set( Calendar.MILLISECOND, 0 );

                     endDate = calUTC.getTimeInMillis();
                  }
                  
                  eventValues.put("dtstart", startDate);

                  Log.setLogStage(8);
                  // Only rules longer than two characters count as recurring; shorter ones are
                  // written as a single event with dtend.
                  if (rruleStr != null && rruleStr.length() > 2)
                  {
                     String rruleSimpleStr;
                     
                     if( rruleStr.startsWith( "RRULE:" ) )
                        rruleSimpleStr = rruleStr.substring(6);
                     else
                        rruleSimpleStr = rruleStr;
                     
                     if (rruleSimpleStr!=null)
                     {
                        // remove the default interval of 1
                        int iIntervalPos = rruleSimpleStr.indexOf(";INTERVAL=1;");
                        // For example "FREQ=DAILY;INTERVAL=1;COUNT=5" becomes
                        // "FREQ=DAILY;COUNT=5", and a trailing ";INTERVAL=1" is cut off.
                        // ";INTERVAL=12" matches neither pattern and is kept.
                        if (rruleSimpleStr.endsWith(";INTERVAL=1") || iIntervalPos>0)
                        {
                           if (iIntervalPos<0)
                           {
                              iIntervalPos = rruleSimpleStr.indexOf(";INTERVAL=1");
                              rruleSimpleStr = rruleSimpleStr.substring( 0, iIntervalPos );
                           }
                           else
                              rruleSimpleStr = rruleSimpleStr.substring(0, iIntervalPos) + 
                                               rruleSimpleStr.substring(iIntervalPos + ";INTERVAL=1".length());
                        }
                     }
                     
                     // For example, an all-day yearly event starting on the 15th of the third
                     // month gets ";BYMONTHDAY=15;BYMONTH=3"; Calendar.MONTH counts from 0, hence
                     // the +1.
                     if( rruleSimpleStr.indexOf( "FREQ=YEARLY" ) >= 0 &&
                         lAllday == 1 )
                     {
                        calUTC.setTimeInMillis( startDate );
                        
                        // needed so the event appears on the correct day
                        if( rruleSimpleStr.indexOf( ";BYMONTHDAY=") < 0 )
                           rruleSimpleStr = rruleSimpleStr + ";BYMONTHDAY=" + calUTC.get( Calendar.DAY_OF_MONTH );
                        
                        if( rruleSimpleStr.indexOf( ";BYMONTH=") < 0 )
                           rruleSimpleStr = rruleSimpleStr + ";BYMONTH=" + (calUTC.get( Calendar.MONTH ) + 1);
                     }

                     if (rruleSimpleStr.indexOf("WKST=")<0)
                     {
                        // always include the week start day
                        rruleSimpleStr += ";WKST=SU";
                     }
                     
                     eventValues.put("rrule", rruleSimpleStr);
                     android.util.Log.d( TAG, rruleSimpleStr );

                     String durationStr;
                     
                     // A timed event uses exact seconds, such as "PT5400S" for 90 minutes.
                     // Otherwise the day count is taken, bumped by one for an all-day record on an
                     // exact multiple of 86,400, with a minimum of one. For example, an all-day
                     // record with a one-hour span gives "P1D", and one of exactly 86,400 seconds
                     // gives "P2D".
                     if( lAllday != 1 &&
                         ( durationSec == 0 || 
                           durationSec % 86400 != 0 ) )
                     {
                        durationStr = "PT" + Long.toString(durationSec) + "S";
                     }
                     else
                     {
                        int iDays = (int)((durationSec / 86400));
                        
                        if( lAllday == 1 && durationSec % 86400 == 0 )
                           iDays++;
                        
                        if( iDays <= 0 )
                           iDays = 1;
                        
                        durationStr = "P" + Long.toString(iDays) + "D";
                     }
                     
                     eventValues.put("duration", durationStr);
                     // Older providers also receive dtend for recurring events; newer ones get
                     // only the duration.
                     if( DejaLink.GetSdkVersion( ) < 14 )
                     {
                        eventValues.put("dtend", endDate);
                     }
                     
                     // delete exceptions are processed after all recurring records have android ids
                     m_arraySyncedRecurrings.add( lAutoId );
                  }
                  else
                  {
                     // Non-recurring events get an explicit end and no duration.
                     eventValues.put("dtend", endDate);
                  }
                  
                  // An exception record is only saved when its parent already has an Android id
                  // with a provider sync id, and an original instance time can be computed;
                  // otherwise bAllowSave blocks the write.
                  if( lParentId != 0 )
                  {
                     String sSyncID = null;
                     long lOriginalInstanceDate = 0;
                     
                     if( m_hashCLIdToAndroidId == null )
                     {
                        buildAndroidIdToCLIdMap( );
                     }
                     if( m_hashAndroidIdToSyncId == null )
                     {
                        buildAndroidIdToSyncIdMap( );
                     }
                     
                     Long lAndroidParentId = m_hashCLIdToAndroidId.get( lParentId );
                     if( lAndroidParentId != null )
                     {
                        sSyncID = m_hashAndroidIdToSyncId.get( lAndroidParentId );
                        if( sSyncID != null )
                        {
                           lOriginalInstanceDate = 0;
                           
                           if( lOriginalInstanceDate == 0 )
                           {
                              if( m_hashAndroidIdToRRule == null ||
                                  m_hashAndroidIdToStartTime == null )
                              {
                                 buildAndroidIdToRRuleMap();
                              }
                              
                              // The parent's rrule and start come from the maps keyed by its
                              // Android id. A parent with no start-time entry makes longValue()
                              // throw, which the outer catch logs, so the record is not written.
                              recurHelper = new RecurringHelper( m_hashAndroidIdToRRule.get( lAndroidParentId ),
                                                                 m_hashAndroidIdToStartTime.get( lAndroidParentId ).longValue() );
                              lOriginalInstanceDate = recurHelper.getOriginalInstanceDate( startDate );
                           }
                           
                           if( lOriginalInstanceDate != 0 )
                           {
                              Log.d(TAG, "Exception record: " + lOriginalInstanceDate + " (" + sSyncID + ")" );
                              
                              // Newer providers link by the parent's id plus its sync id; older
                              // ones take the sync id in the original-event column.
                              if( DejaLink.GetSdkVersion( ) >= 14 )
                              {
                                 eventValues.put( CalendarTable.ORIGINAL_EVENT, lParentId );
                                 eventValues.put( "original_sync_id", sSyncID );
                                 eventValues.put( "originalInstanceTime", lOriginalInstanceDate );
                                 eventValues.put( "originalAllDay", lAllday );
                              }
                              else
                              {
                                 eventValues.put( CalendarTable.ORIGINAL_EVENT, sSyncID );
                                 eventValues.put( "originalInstanceTime", lOriginalInstanceDate );
                              }
                           }
                           else
                           {
                              bAllowSave = false;
                              Log.d(TAG, "Not saving event, since exception and cannot get original instance date" );
                           }
                        }
                        else
                        {
                           bAllowSave = false;
                           Log.d(TAG, "Not saving event, since exception and not syncing to Google" );
                        }
                     }
                  }
                  
                  // new records are created with us as the organizer
                  if( DejaLink.GetSdkVersion( ) >= 14 && 
                      (androidIdStr == null || androidIdStr.length() == 0) )
                  {
                     // Only set on insert, so an existing event's attendee fields are left
                     // untouched.
                     eventValues.put( "hasAttendeeData", 1 );
                     eventValues.put( "selfAttendeeStatus", 1 );
                  }
                  
                  // CL busy status 0, 1 and 2 become availability 1, 2 and 0; other values leave
                  // availability unset.
                  if (DejaLink.GetSdkVersion()>=14)
                  {
                     // CL busy status to android availability
                     switch( iBusyStatus )
                     {
                        case 0: 
                           eventValues.put( "availability", 1 );    
                           break;
                           
                        case 1:
                           eventValues.put( "availability", 2 );    
                           break;
                           
                        case 2:
                           eventValues.put( "availability", 0 );    
                           break;
                           
                        default:
                           break;
                     }
                  }
                  
                  Log.setLogStage(9);
                  if( bAllowSave )
                  {
                     Log.setLogStage(10);
              
                     // A record that already carries an Android id is updated in place; the
                     // provider's IllegalArgumentException is caught here so that the insert
                     // fallback can run.
                     if (androidIdStr != null && androidIdStr.length() > 0)
                     {
                        androidEventUri = Uri.withAppendedPath(CalendarTable.CONTENT_URI, androidIdStr);
                        
                        try
                        {
                           updatedCnt = mContentResolver.update(androidEventUri, eventValues , null, null);
                        }
                        catch( IllegalArgumentException e )
                        {
                           updatedCnt = 0;

                           Log.e(TAG, "syncRecordToAndroidDB() - update exception: ", e);
                           Log.logContentValues( eventValues, "syncRecordToAndroidDB() update exception" );
                        }

                        // A failed update, for example because the Android event no longer exists,
                        // falls back to inserting a new event. It is counted as failed, and also
                        // as added if the insert then succeeds.
                        if (updatedCnt <= 0)
                        {
                           Log.e(TAG, "failure updating Android Event id: " + androidIdStr + "  title: " + titleStr);
                           
                           addNewEvent = true;
                           m_iFailed++;
                        }
                        else
                        {
                           addNewEvent = false;
                           m_iUpdated++;
                           Log.d(TAG, "Update event: " + titleStr +
                                      " (AndroidId: " + androidIdStr + ")");
                        }
                     }
                     else
                     {
                        addNewEvent = true;
                     }
                     
                     Log.setLogStage(11);
                     if (addNewEvent == true)
                     {
                        // calendar_id is only set on insert, so an updated event stays in its
                        // current calendar even when its categories now select another one.
                        eventValues.put("calendar_id", androidCalendarId);
                     
                        Log.logContentValues( eventValues, "syncRecordToAndroidDB()" );
                        
                        Uri uri = CalendarTable.CONTENT_URI;
                        
                        // Events for the DJO calendar get a random _sync_id and go through the
                        // sync-adapter URI.
                        if (m_lDJOCalendarID==androidCalendarId)
                        {
                           eventValues.put("_sync_id", UUID.randomUUID().toString());

                           uri = getSyncAdapterUri(uri);
                        }

                        newRowUri = mContentResolver.insert(uri, eventValues);
                        if (newRowUri != null)
                        {
                           m_iAdded++;
                           
                           // The new Android id is written back into the local record's id column,
                           // linking the two for later runs and for processDeleteExceptions.
                           androidIdStr = newRowUri.getLastPathSegment();
                           if (androidIdStr != null)
                           {
                              ContentValues updateIdValues = new ContentValues();
                              updateIdValues.put("id", androidIdStr);
                           
                              Uri clEventUri = ContentUris.withAppendedId(CL_Tables.Events.CONTENT_URI, autoId);
                              if (DejaLink.sClSqlDatabase.update(clEventUri, updateIdValues, null, null) <= 0)
                              {
                                 Log.e(TAG, "id in CL table was NOT updated for " + titleStr);
                              }
                           }
                           Log.d(TAG, "Add event: " + titleStr +
                                      " (AndroidId: " + androidIdStr + ")");
                        }
                        else
                        {
                           m_iFailed++;
                        }
                     }
                     
                     Log.setLogStage(12);
                     // update the version after the alarm minutes are set to a known value
                     long lVersion = CalendarTable.calculateEventCRC(autoId);
                     // Also stores the raised droidAlarm, if any, held in valuesUpdateCL.
                     DejaLink.sClSqlDatabase.updateEventId(autoId, lVersion, valuesUpdateCL);

                     // The reminder is replaced only when an alarm is set and an Android id is
                     // known; a failed insert leaves no id, so nothing is added.
                     if( lDroidAlarm > 0 &&
                         androidIdStr != null && androidIdStr.length() > 0 )
                     {
                        long androidId = Long.parseLong( androidIdStr );
                        addReminderToEvent( androidId, lDroidAlarm );
                     }
                  }
                  else
                  {
                     Log.d(TAG, "syncRecordToAndroidDB() ignoring record, unable to save (need sync id?)" );
                  }
               }
               else
               {
                  Log.d(TAG, "Not saving event, since not in syncable category (" + categoryStr + ")" );
               }

               bResult = true;
            }
         }

         if (clCursor != null)
         {
            clCursor.close();
         }
      }
      catch (Exception e)
      {
         Log.e(TAG, "syncRecordToAndroidDB(" + lAutoId + ", " + lAndroidId + ")", e);
         
         if (clCursor != null)
         {
            clCursor.close();
         }
      }

      Log.setLogStage(0);

      return( bResult );
   }

   /**
    * Removes one ";NAME=value" part from an rrule, adding the leading ";" and trailing "=" when
    * the flag lacks them. For example, ";BYMONTHDAY=" on "RRULE:FREQ=YEARLY;BYMONTHDAY=5;COUNT=3"
    * gives "RRULE:FREQ=YEARLY;COUNT=3". Only the first occurrence goes.
    */
   protected String removeRRuleFlag(String sRRule, String sFlag) 
   {
      int         iPos;

      int         iSemiPos;

      if (sFlag.startsWith(";") == false)
         sFlag = ";" + sFlag;
      
      if (sFlag.endsWith("=")==false)
         iPos = sRRule.indexOf(sFlag + "=");
      else
         iPos = sRRule.indexOf( sFlag );
      
      // Position 0 is never removed, which the "RRULE:" prefix used by callers rules out anyway.
      if (iPos>0)
      {
         // The search starts one past the flag's own semicolon, so the text up to the next part,
         // or to the end, is cut.
         iSemiPos = sRRule.indexOf(";", iPos + 1);
         if (iSemiPos<0)
            sRRule = sRRule.substring(0, iPos);
         else
            sRRule = sRRule.substring(0, iPos) +
                     sRRule.substring(iSemiPos);
      }
      
      return sRRule;
   }
   
   /*
    * deletes CL events that have an android id but were not seen during processAndroidEvents()
    */
   protected void processAndroidDeletes() 
   {
      String sDeleteInfoText = null;
      Date dtDeleteInfoDate = null;
      String[] sDeleteInfoFields = new String[]{ "subject", "startTimestampUTC", "_id" };
      String sDeleteInfoSelection = "_id=?";
      String[] sDeleteInfoSelectionArgs = new String[]{ "0" };
      ArrayList<Long> arrayDeletedIds = new ArrayList<Long>();
      
      boolean validCursor;
      
      long clId;
      long androidId;
      int iDeleted = 0;
      
      boolean bTooManyDeletes = false;
      Enumeration<Long> keys;
      int             i;
      
      Log.d(TAG, "processAndroidDeletes()" );
      
      // Runs only after a read that was not cancelled, because a partial read would leave many
      // linked records unmarked and they would all be deleted.
      if( m_hashSyncedIds != null &&
          m_bCancel == false )
      {
         // with no synced records, every record would be deleted
         if( m_hashSyncedIds.size() > 0 )
         {
            Cursor cursorIds = DejaLink.sClSqlDatabase.getEventIds( );
            if( cursorIds != null )
            {
               validCursor = cursorIds.moveToFirst( );
               while( validCursor )
               {
                  clId = cursorIds.getLong( 0 );
                  androidId = cursorIds.getLong( 1 );
                  
                  // A linked local record, one with an Android id, that was not handled by
                  // processAndroidEvents in this run is collected for deletion. That includes
                  // records whose events lie outside the calendars read in this run.
                  if( clId != 0 &&
                      m_hashSyncedIds.get( clId ) == null &&
                      androidId != 0 )
                  {
                     arrayDeletedIds.add( clId );
                  }
                  
                  validCursor = cursorIds.moveToNext( );
               }
               
               cursorIds.close( );
            }
            
            if( arrayDeletedIds.size() > (m_hashSyncedIds.size() / 2) )
            {
               bTooManyDeletes = true;
            }
            
            if( bTooManyDeletes )
            {
               Log.d( TAG, "Large number of deletes, dumping ids" );
               i = 0;
               keys = m_hashSyncedIds.keys();
               while (keys.hasMoreElements())
               {
                  Log.d( TAG, "Synced id #" + i + ": " + keys.nextElement() );
                  i++;
               }
            }
               
            int iCount = arrayDeletedIds.size( );
            for( i = 0; i < iCount; i++ )
            {
               clId = arrayDeletedIds.get(i);
               
               // The subject and start of each record are only looked up while logging is enabled;
               // otherwise the log line shows an empty description.
               if( Log.m_bLoggingEnabled )
               {
                  sDeleteInfoText = "";
                  sDeleteInfoSelectionArgs[0] = Long.toString( clId );
                  Cursor cursorDeleteInfo = DejaLink.sClSqlDatabase.getEvents( sDeleteInfoFields, sDeleteInfoSelection,
                                                                               sDeleteInfoSelectionArgs, null );
                  if( cursorDeleteInfo != null )
                  {
                     if( cursorDeleteInfo.moveToFirst( ) )
                     {
                        dtDeleteInfoDate = new Date( cursorDeleteInfo.getLong( 1 ) );
                        
                        sDeleteInfoText = cursorDeleteInfo.getString( 0 ) + " [" + dtDeleteInfoDate.toString() + "]";
                     }
                     
                     cursorDeleteInfo.close( );
                  }
               }
               
               // Only the first five deletions are logged individually, unless the large-delete
               // dump is active.
               if( iDeleted < 5 ||
                   bTooManyDeletes )
                  Log.d(TAG, "Deleting id " + clId + " (" + sDeleteInfoText + ")" );
               else if( iDeleted == 5 )
                  Log.d(TAG, "Deleting more..." );
               
               // Deletes the local record by its autoid; the Android side is already gone, so
               // nothing is sent to the provider.
               DejaLink.sClSqlDatabase.delete(CL_Tables.Events.CONTENT_URI, clId);
               
               iDeleted++;
            }
            
            Log.d(TAG, "processAndroidDeletes() deleted " + iDeleted + " records" );
         }
         else
            Log.d(TAG, "processAndroidEvents() - WARNING!! Skipping delete phase, since no records in Android would cause entire db to be deleted");
      }
   }
   
   /**
    * Returns the original instance times of the Android exception events of a recurring parent,
    * sorted ascending. Newer providers match the parent's id together with its sync id, older ones
    * the sync id only. A parent without a sync id gets an empty list without any query.
    */
   protected ArrayList<Long> getExceptions( long lParentID, String sSyncID )
   {
      ArrayList<Long> arrayExceptions = new ArrayList<Long>();
      Cursor   cursor = null;
      String[] sFields = new String[]{ "originalInstanceTime" };
      String   sSortOrder = "originalInstanceTime";
      String   sSelection;
      String[] sSelectionArgs;
      
      if( sSyncID != null && sSyncID.length( ) > 0 )
      {
         if( DejaLink.GetSdkVersion( ) >= 14 )
         {
            sSelection =      CalendarTable.ORIGINAL_EVENT + "=? AND " + 
                              "original_sync_id" + "=?"; 
            sSelectionArgs = new String[]{ Long.toString( lParentID ), sSyncID };
         }
         else
         {
            sSelection =      CalendarTable.ORIGINAL_EVENT + "=?";       
            sSelectionArgs = new String[]{ sSyncID };
         }
         
         cursor = mContentResolver.query(CalendarTable.CONTENT_URI, sFields, sSelection, sSelectionArgs, sSortOrder );
         if( cursor != null )
         {
            boolean bLoop;
            bLoop = cursor.moveToFirst( );
            while( bLoop )
            {
               arrayExceptions.add( cursor.getLong( 0 ) );
               
               bLoop = cursor.moveToNext( );
            }
            
            cursor.close( );
         }
      }
   
      return( arrayExceptions );
   }
   
   /**
    * Collects the events table's column names from a one-row query on _id 1, falling back to an
    * unfiltered query if that throws. Column names exist even on an empty cursor, so the match
    * itself does not matter.
    */
   protected void buildFieldMap( )
   {
      Cursor cursor = null;
      String sSelection = "_id=?";
      String[] sSelectionArgs = new String[]{ "1" };
     
      try
      {
         m_hashAndroidCalendarFields = new Hashtable<String,Boolean>();
         
         try
         {
            cursor = mContentResolver.query(CalendarTable.CONTENT_URI, null, sSelection, sSelectionArgs, null);
         }
         catch( Exception e )
         {
         }
         
         if( cursor == null )
         {
            cursor = mContentResolver.query(CalendarTable.CONTENT_URI, null, null, null, null);
         }
         
         if( cursor != null )
         {
            int iCount = cursor.getColumnCount( );
            
            for( int i = 0; i < iCount; i++ )
            {
               m_hashAndroidCalendarFields.put( cursor.getColumnName( i ).toUpperCase(), true );
            }
            
            cursor.close( );
            cursor = null;
         }
      }
      catch( Exception e )
      {
         Log.e(TAG, "buildFieldMap()", e);
      }
      
      if( cursor != null )
      {
         cursor.close( );
      }
   }

   /**
    * Case-insensitive. The map is rebuilt whenever it is empty, so if the provider returns no
    * cursor the query repeats on every call and every field reads as absent.
    */
   protected boolean isField( String sName )
   {
      boolean  bIsField = false;
      
      if( m_hashAndroidCalendarFields == null ||
          m_hashAndroidCalendarFields.size( ) == 0 )
      {
         buildFieldMap( );
      }

      if( m_hashAndroidCalendarFields != null )
      {
         bIsField = m_hashAndroidCalendarFields.containsKey( sName.toUpperCase() );
      }
      
      return( bIsField );
   }

   /**
    * True when at least one local category has an accountCalendarId greater than 0, which switches
    * processAndroidEvents to linked-record mode.
    */
   protected boolean isAnyCategoryAccountSet( ) 
   {
      boolean   bResult = false;
      Cursor    categoryCursor = null;
      long      lCount = 0;
      String    sSelection = "accountCalendarId>?";
      String[]  sSelectionArgs = new String[]{"0"}; 
      
      categoryCursor = DejaLink.sClSqlDatabase.getCategoryCursor( sSelection, sSelectionArgs );
      if( categoryCursor != null )
      {
         lCount = categoryCursor.getCount( );
         if( lCount > 0 )
            bResult = true;
         
         categoryCursor.close( );
         categoryCursor = null;
      }
      
      return( bResult );
   }

   /**
    * Logs the event count of every calendar when logging is on. The selection arguments array is
    * reused, with only its first element replaced for each calendar.
    */
   protected void logCalendarCounts( )
   {
      Cursor cursor = null;
      String sSelection;
      String[] sSelectionArgs;
      String[] sFields = new String[]{"_id"};
      int      iRecordCount;
      
      if( Log.m_bLoggingEnabled )
      {
         try
         {
            Log.d(TAG, "logCalendarCounts()" );
            
            if( isField("deleted") )
            {
               sSelection = "calendar_id=? AND deleted=?";
               sSelectionArgs = new String[]{ "0", "0" };
            }
            else
            {
               sSelection = "calendar_id=?";
               sSelectionArgs = new String[]{ "0" };
            }
            
            ArrayList<AndroidAccount> arrayAccounts = getCalendarAccounts( mContext, false );
            
            int iCount = 0;
            if( arrayAccounts != null )
               iCount = arrayAccounts.size( );
            
            AndroidAccount account;
            for( int i = 0; i < iCount; i++ )
            {
               account = arrayAccounts.get(i);
               
               sSelectionArgs[0] = Long.toString( account.m_lID );
               
               cursor = mContentResolver.query(CalendarTable.CONTENT_URI, sFields, sSelection, sSelectionArgs, null);
               if( cursor != null )
               {
                  iRecordCount = cursor.getCount( );
                  Log.d(TAG, "Account: " + account.m_sDisplayName + " [" + account.m_lID + "] " + iRecordCount + " records");
                  
                  cursor.close( );
                  cursor = null;
               }
            }
         }
         catch( Exception e )
         {
            Log.e(TAG, "logCalendarCounts()" );
         }
      }
      
      if( cursor != null )
      {
         cursor.close( );
      }         
   }
   
   /*
    * creates cancelled exception events in android for the exception dates of synced recurring records
    */
   protected void processDeleteExceptions( )
   {
      // For each recurring record written in this run, creates a cancelled Android exception event
      // on every local exception date that Android does not already have. It uses the parent's
      // Android id, sync id and calendar. Parents without an Android id or sync id are only
      // logged.
      Cursor       cursor = null;
      Uri         uri;
      String      sExceptionDates;
      long        lParentAutoId;
      long        lStartTime;
      int         iCount;
      int         kCount;
      int         jCount;
      long        lExceptionTime;
      Calendar    calStart = Calendar.getInstance();
      Calendar    calEnd = Calendar.getInstance();
      Calendar    calException = Calendar.getInstance();
      Calendar    calUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      boolean     bFoundException;
      String      sSyncId;
      String[]    sFields = new String[]{ "exceptionDates", "startTimestampUTC", "rrule", "subject", "_id", "endTimestampUTC", "allDay" };
      String      sSubject;
      ArrayList<Long> arrayExceptions;
      boolean     bLoop;
      long        lEndTime = 0;
      ContentValues values2;
      Long        lAndroidParentId;
      RecurringHelper recurHelper;
      long        lDuration;
      boolean     bAllday = false;
      long        lCalendarId;
      int         iDays;
      
      try
      {
         iCount = m_arraySyncedRecurrings.size( );
         
         Log.d(TAG, "processDeleteExceptions() processing " + iCount + " records" );
         
         if( iCount > 0 )
         {
            // Rebuilt here because the inserts made earlier in this run created Android ids and
            // sync ids that the earlier maps lack.
            buildAndroidIdToCLIdMap();
            buildAndroidIdToSyncIdMap();
         }
         
         for( int i = 0; i < iCount; i++ )
         {
            lParentAutoId = m_arraySyncedRecurrings.get( i );
            
            lAndroidParentId = m_hashCLIdToAndroidId.get( lParentAutoId );
            if( lAndroidParentId != null )
            {
               sSyncId = m_hashAndroidIdToSyncId.get( lAndroidParentId );
               
               if( sSyncId != null &&
                   sSyncId.length( ) > 0 )
               {
                  // Unboxed without a check; a missing entry throws and the catch below ends the
                  // loop for all remaining parents.
                  lCalendarId = m_hashAndroidIdToCalendarId.get( lAndroidParentId );
                  
                  sExceptionDates = null;
                  sSubject = null;
                  lStartTime = 0;
                  cursor = DejaLink.sClSqlDatabase.getEvent( lParentAutoId, sFields );
                  if( cursor != null )
                  {
                     bLoop = cursor.moveToFirst( );
                     if( bLoop )
                     {
                        sExceptionDates = cursor.getString( 0 );
                        lStartTime = cursor.getLong( 1 );
                        sSubject = cursor.getString( 3 );
                        lEndTime = cursor.getLong( 5 );
                        
                        if( cursor.getLong( 6 ) == 1 )
                           bAllday = true;
                        else
                           bAllday = false;
                     }
                     
                     cursor.close( );
                     cursor = null;
                  }
                  
                  if( sExceptionDates != null &&
                      sExceptionDates.length( ) > 0 )
                  {
                     recurHelper = new RecurringHelper( );
                     recurHelper.parseExceptions( sExceptionDates );
                     
                     calStart.setTimeInMillis( lStartTime );
                     calEnd.setTimeInMillis( lEndTime );
                     arrayExceptions = getExceptions( lAndroidParentId, sSyncId );
                     kCount = arrayExceptions.size( );
                     
                     lDuration = lEndTime - lStartTime;
                     
                     jCount = recurHelper.getExceptionCount( );
                     for( int j = 0; j < jCount; j++ )
                     {
                        // Each exception keeps its UTC calendar date but takes the parent start's
                        // time of day in the device zone. For example, an exception on day D for a
                        // parent starting at 09:00 becomes 09:00 on day D.
                        calUTC.setTimeInMillis( recurHelper.getException( j ) );
                        
                        calException.set( calUTC.get( Calendar.YEAR ),
                                          calUTC.get( Calendar.MONTH ),
                                          calUTC.get( Calendar.DAY_OF_MONTH ),
                                          calStart.get( Calendar.HOUR_OF_DAY ),
                                          calStart.get( Calendar.MINUTE ),
                                          calStart.get( Calendar.SECOND ) );
                        calException.set( Calendar.MILLISECOND, 0 );
                        
                        lExceptionTime = calException.getTimeInMillis( );
                        
                        bFoundException = false;
                        // Only an exact millisecond match with an existing Android exception
                        // counts, so no duplicate cancelled instance is created.
                        for( int k = 0; k < kCount; k++ )
                        {
                           if( lExceptionTime == arrayExceptions.get(k) )
                              bFoundException = true;
                        }
                        
                        if( bFoundException == false )
                        {
                           if( bAllday )
                           {
                              // untimed exceptions run from UTC midnight
                              calUTC.set( calException.get( Calendar.YEAR ),
                                          calException.get( Calendar.MONTH ),
                                          calException.get( Calendar.DAY_OF_MONTH ),
                                          0, 0, 0 );
                              calUTC.set( Calendar.MILLISECOND, 0 );
                              
                              lExceptionTime = calUTC.getTimeInMillis( );
                              
                              // iDays starts at one; the loop adds a day for each full day the
                              // stored end lies after the start, and the result sets the span
                              // from UTC midnight.
                              iDays = 1;
                              calEnd.setTimeInMillis( lEndTime );
                              while (calEnd.getTimeInMillis() - calStart.getTimeInMillis() >= 86400000L)
                              {
                                 calEnd.add(Calendar.DAY_OF_MONTH, -1);
                                 iDays++;
                              }
                              
                              calUTC.add( Calendar.DAY_OF_MONTH, iDays );
                              
                              lDuration = calUTC.getTimeInMillis( ) - lExceptionTime;
                           }
                           
                           values2 = new ContentValues( );
                           values2.put( "originalInstanceTime", lExceptionTime );
                           
                           if( DejaLink.GetSdkVersion( ) >= 14 )
                           {
                              values2.put( CalendarTable.ORIGINAL_EVENT, lAndroidParentId );
                              values2.put( "original_sync_id", sSyncId );
                              
                              if( bAllday )
                              {
                                 values2.put( "originalAllDay", 1 );
                              }
                           }
                           else
                           {
                              values2.put( CalendarTable.ORIGINAL_EVENT, sSyncId );
                           }
                        
                           // Cancelled status marks the instance as deleted, which
                           // processAndroidEvents later skips through its eventStatus filter.
                           values2.put( "eventStatus", 2L );   // cancelled
                           
                           values2.put( "dtstart", lExceptionTime );
                           values2.put( "title", sSubject );
                           values2.put( "dtend", lExceptionTime + lDuration );
                           
                           values2.put( "calendar_id", lCalendarId );
                           if( bAllday )
                           {
                              values2.put( "eventTimezone", TimeZone.getTimeZone( "UTC" ).getID() );
                           }
                           else
                           {
                              values2.put( "eventTimezone", TimeZone.getDefault().getID() );
                           }
                           
                           values2.put( "allDay", bAllday ? 1L : 0L );
                           if( DejaLink.GetSdkVersion( ) >= 14 )
                           {
                              values2.put( "hasAttendeeData", 1 );
                              values2.put( "selfAttendeeStatus", 1 );
                              values2.put( "original_id", lAndroidParentId );
                           }
                           
                           uri = CalendarTable.CONTENT_URI;
                           
                           // Exceptions in the DJO calendar get their own random sync id and go
                           // through the sync-adapter URI, like new events.
                           if (m_lDJOCalendarID==lCalendarId)
                           {
                              values2.put("_sync_id", UUID.randomUUID().toString());
                              uri = getSyncAdapterUri(uri);
                           }
                     
                           Log.d(TAG, "Creating delete exception: " + sSubject + " on " + (new Date(lExceptionTime)).toString() );
                           mContentResolver.insert( uri, values2 );
                        }
                     }                        
                  }
                  else
                  {
                     Log.d(TAG, "processDeleteExceptions() - No exception dates to set" );
                  }
               }
               else
               {
                  Log.d(TAG, "processDeleteExceptions() - Unable to find sync id, record may not have synced yet" );
               }
            }
            else
            {
               Log.d(TAG, "processDeleteExceptions() - Failed to find android id for autoid: " + lParentAutoId );
            }
         }
      }
      catch( Exception e )
      {
         Log.e(TAG, "processDeleteExceptions()", e );
      }
      
      if( cursor != null )
         cursor.close( );
   }
   
   /**
    * lAndroidId is not used; processDeleteExceptions looks the ids up again. Earlier entries in
    * the list are processed again, which adds nothing for exceptions already present on Android.
    */
   public void syncDeleteExceptionsToAndroidDB( long lAutoId, long lAndroidId )
   {
      initialize( );
      
      m_arraySyncedRecurrings.add( lAutoId );
      
      processDeleteExceptions( );
   }
   
   /**
    * Ignored unless a sync() is in progress. The pause is served at the next checkPause() call
    * inside a record loop.
    */
   public void pauseSync( long lPauseInMilliseconds )
   {
      if( m_bSyncing )
         m_lPauseTime = lPauseInMilliseconds;
   }

   /*
    * ends any open database transactions for the pause and restarts them afterwards
    */
   protected void checkPause( )
   {
      int         iTransactions;
      
      try
      {
         // All open database transactions are ended for the pause and the same number begun again
         // afterwards, so the nesting depth seen by callers is unchanged. For example, two open
         // transactions are ended, the thread sleeps, and two are begun again.
         if( m_lPauseTime > 0 )
         {
            Log.d( TAG, "Pausing" );
            
            iTransactions = 0;
            
            while( DejaLink.sClSqlDatabase.inTransaction( ) )
            {
               iTransactions++;
               DejaLink.sClSqlDatabase.endTransaction( );
               Log.d( TAG, "Ending transaction" );
            }
            
            Thread.sleep( m_lPauseTime );
            
            m_lPauseTime = 0;
            
            while( iTransactions > 0 )
            {
               DejaLink.sClSqlDatabase.beginTransaction( );
               iTransactions--;
            }
            
            Log.d( TAG, "Unpausing" );
         }
      }
      catch( InterruptedException interruptedexception )
      {
         Log.e(TAG, "checkPause()", interruptedexception );
      }
   }
   
   /**
    * Converts an ISO 8601 duration to milliseconds. For example, "P1DT2H" sets 1 day, then after T
    * 2 hours: 86,400 + 7,200 = 93,600 s, so 93,600,000 ms is returned. A month counts as 30 days
    * and a year as 365.25 days. "M" means months before T and minutes after it. A fraction such as
    * "1.5" makes parseInt throw NumberFormatException.
    */
   public static long convertISO8601Duration( String csDuration )
   {
      boolean        bInPSection = false;
      boolean        bInTSection = false;
      int            iCount;
      char           cChar;
      int            iYears = 0;
      int            iMonths = 0;
      int            iDays = 0;
      int            iHours = 0;
      int            iMinutes = 0;
      int            iSeconds = 0;
      String         csNumber = "";
      
      iCount = csDuration.length( );
      
      for( int i = 0; i < iCount; i++ )
      {
         cChar = csDuration.charAt( i );
         
         if( cChar == 'P' && bInPSection == false )
         {
            bInPSection = true;
            bInTSection = false;
            
            csNumber = "";
         }
         else if( cChar == 'T' && bInTSection == false )
         {
            bInTSection = true;
            bInPSection = false;
            
            csNumber = "";
         }
         else if( Utility.isNumber( cChar ) ||
                  cChar == '.' ||
                  cChar == '-' )
         {
            // Digits, '.' and '-' accumulate until a unit letter consumes them; the letter resets
            // the buffer.
            csNumber += cChar;
         }
         else
         {
            // date section delimiter - Y, M, D or time section delimiter - H, M, S
            if( bInPSection )
            {
               switch( cChar )
               {
                  case 'Y':
                     iYears = Integer.parseInt( csNumber );
                     break;
                     
                  case 'M':
                     iMonths = Integer.parseInt( csNumber );
                     break;
                     
                  case 'D':
                     iDays = Integer.parseInt( csNumber );
                     break;
                     
                  case 'S':
                     iSeconds = Integer.parseInt( csNumber );
                     break;
               }
               
               csNumber = "";
            }
            else if( bInTSection )
            {
               switch( cChar )
               {
                  case 'H':
                     iHours = Integer.parseInt( csNumber );
                     break;
                     
                  case 'M':
                     iMinutes = Integer.parseInt( csNumber );
                     break;
                     
                  case 'S':
                     iSeconds = Integer.parseInt( csNumber );
                     break;
               }
               
               csNumber = "";
            }
         }
      }
      
      // span in seconds
      long lSpan = ((iDays * 60 * 60 * 24) +
                    (iHours * 60 * 60) +
                    (iMinutes * 60) +
                    iSeconds);
      
      if( iMonths != 0 )
         lSpan = lSpan + (iMonths * 30 * 60 * 60 * 24);
       
      if( iYears != 0 )
         lSpan = (long) (lSpan + (iYears * 365.25 * 60 * 60 * 24));
       
      lSpan = lSpan * 1000;

      return( lSpan );
   }

   /**
    * Returns the _id of the calendar whose sync account name is the app_name string and whose
    * account type is the fixed type string, or -1 when that calendar is not supported, absent or
    * the query fails.
    */
   public static long getDJOCalendarId( Context context )
   {
      long        lID = -1; 
      
      if (DejaLink.isDJOCalendarAccountSupported())
      {
         ContentResolver content = null;
         Cursor cursor = null;
         String sAccountName = null;
         String sAccountType = null;
         String sSelection = null;
         String[] sSelectionArgs = null;
         String[] sFields;
         String sSortOrder = null;
         
         try 
         {
            CalendarTable.updateUris();
            
            sAccountName = context.getString(R.string.app_name);
            sAccountType = "com.solbenix.androidpcsync";
            
            content = context.getContentResolver();
            
            sFields = new String[] { "_id" };
            
            sSelection = 
               CalendarTable.SYNC_ACCOUNT + "=? AND " + 
               CalendarTable.SYNC_ACCOUNT_TYPE + "=?";      
            sSelectionArgs = new String[]{ sAccountName, sAccountType };
            
            cursor = content.query( CalendarTable.CALENDARS_URI, sFields, sSelection, sSelectionArgs, sSortOrder );
            if( cursor != null )
            {
               if( cursor.moveToFirst( ) )
                  lID = cursor.getLong( 0 );
               
               cursor.close( );
            }
         } 
         catch (Exception e) 
         {
            Log.e(TAG, "getDJOCalendarId()", e );
         }
      }
      
      return( lID );
   }
   
   /**
    * Creates that calendar through a sync-adapter URI carrying the same account name and type,
    * unless getDJOCalendarId already finds it. It returns true once the insert call returns
    * without an exception, and false when unsupported, when the calendar already exists, or on
    * exception.
    */
   public static boolean createDJOCalendar(Context context) 
   {
      boolean     bResult = false;
      Uri         uri;
      ContentResolver content;
      ContentValues    values = new ContentValues();
      long        lID;
      
      if (DejaLink.isDJOCalendarAccountSupported()==false)
         bResult = false;
      else
      {
         try 
         {
            CalendarTable.updateUris();
            
            String sAccountName = context.getString(R.string.app_name);
            String sAccountType = "com.solbenix.androidpcsync";
            
            content = context.getContentResolver();
            
            lID = getDJOCalendarId( context );
            if( lID < 0 )
            {
               uri = CalendarTable.CALENDARS_URI.buildUpon( )
                          .appendQueryParameter( CalendarTable.SYNC_ACCOUNT, sAccountName )
                          .appendQueryParameter( CalendarTable.SYNC_ACCOUNT_TYPE, sAccountType )
                          .appendQueryParameter( CalendarTable.CALLER_IS_SYNCADAPTER, "true" )
                          .build( );
               
               values.put( "name", context.getString(R.string.app_name) );
               values.put( CalendarTable.DISPLAY_NAME, context.getString(R.string.app_name) );
              
               values.put( "ownerAccount", context.getString(R.string.app_name) );
               values.put( CalendarTable.SYNC_ACCOUNT, sAccountName );                    
               values.put( CalendarTable.SYNC_ACCOUNT_TYPE, sAccountType );
               
               values.put( CalendarTable.VISIBLE, 1 );
               values.put( "sync_events", 1 );
               
               values.put( CalendarTable.MAX_REMINDERS, 1 );
                
               values.put( CalendarTable.ACCESS_LEVEL, Long.valueOf( CalendarTable.CAL_ACCESS_OWNER ) ); 
               values.put( CalendarTable.COLOR, CL_Tables.Categories.COLORS[CL_Tables.Categories.getRandomColorIndex()] );
              
               values.put( CalendarTable.TIMEZONE, TimeZone.getDefault( ).getID( ) );
               
               Uri uriResult = content.insert(uri, values);
               
               bResult = true;
               
               if( uriResult != null )
               {
                  Log.d(TAG, "createDJOCalendar() - Created calendar (" + uriResult.toString( ) + ")" );
               }
               else
               {
                  Log.d(TAG, "createDJOCalendar() failed" );
               }
            }
            else
            {
               Log.d(TAG, "createDJOCalendar() - Calendar already exists (" + lID + ")" );
            }
         }
         catch (Exception e)
         {
            Log.e(TAG, "createDJOCalendar()", e );
         }
      }
      
      return( bResult );
   }

   /**
    * Adds the account name, account type and sync-adapter flag to a URI, for writes into the DJO
    * calendar that the provider accepts only from its own account.
    */
   protected Uri getSyncAdapterUri(Uri uriBase)
   {
      String sAccountName = mContext.getString(R.string.app_name);
      String sAccountType = "com.solbenix.androidpcsync";
       
      return uriBase.buildUpon( )
            .appendQueryParameter( CalendarTable.SYNC_ACCOUNT, sAccountName )
            .appendQueryParameter( CalendarTable.SYNC_ACCOUNT_TYPE, sAccountType )
            .appendQueryParameter( CalendarTable.CALLER_IS_SYNCADAPTER, "true" )
            .build();
   }
}
