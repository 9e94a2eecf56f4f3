package com.solbenix.androidpcsync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Background service for syncing Android contacts and calendar
 * 
 * Actual sync happens on a background thread
 * 
 * Will only allow a single instance to run
 */
public class AndroidSyncService extends Service
{
	/** START_STICKY flag value from the Android SDK */
	protected static final int START_STICKY = 1;

	/** Static instance of the running AndroidSyncService */
	public static AndroidSyncService Instance = null;

	/** Callback interface for AndroidSyncService events */
	public static interface AndroidSyncServiceCallback
	{
		/**
		 * Service has been created
		 */
		void onCreate();

		/**
		 * Sync process has been started
		 */
		void onSyncStart();

		/**
		 * Sync process has completed
		 */
		void onSyncComplete(ContactsSync sync);
	};

	/** Interface for notification of when service stops */
	public interface AndroidSyncServiceStopListener
	{
		/**
		 * Service has been stopped
		 */
		void onStopService();
	};

	/** Tag for loggin */
	public static final String TAG = "AndroidSyncService";

	/** Callback for AndroidSyncServiceCallback events */
	protected static AndroidSyncServiceCallback m_cSyncServiceCallback = null;

	/** Calback for ContactsSync events (listens for contact sync events to send to SyncActivity display) */
	protected ContactsSync.SyncCallback m_cAndroidCallback = null;

	/** Flag indicating a sync thread is running */
	protected boolean m_bSyncingAndroid = false;

	/** Contacts (and calendar) sync engine used to sync contacts/calendars */
	protected ContactsSync m_cContactsSync = null;
	/**
	 * Calendar engine, created and cancelled alongside the contacts engine.
	 */
	protected CalendarSync m_cCalendarSync = null;

	/** Wake lock used to prevent CPU from sleeping during sync */
	protected PowerManager.WakeLock m_cWakeLock = null;

	/** Thread for syncing Android */
	protected Thread m_threadSyncAndroid = null;

	/** UI handler posts to main thread */
	protected Handler m_handlerMain = null;

	/** Intent extra indicating service should NOT start sync (i.e. just set instance pointer) */
	public static final String EXTRA_NO_SYNC_START = "noSyncStart";

	/** Binder given to clients */
	protected final IBinder m_Binder = new AndroidSyncServiceBinder();

	/**
	 * Class for clients to access.
	 */
	public class AndroidSyncServiceBinder extends Binder
	{
		/**
		 * Package-private, so only callers in this package can reach the service through the
		 * binder.
		 */
		AndroidSyncService getService()
		{
			return AndroidSyncService.this;
		}
	}

	/**
	 * Return our custom binder
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return m_Binder;
	}

	/**
	 * Initialize AndroidSyncService
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate()
	{
		Log.d(TAG, "onCreate()");

		super.onCreate();

		// Instance is set again on every start and sync entry point and cleared by stopService and
		// onDestroy.
		Instance = this;

		// The callback is static, so it survives from one service instance to the next until
		// stopService clears it.
		if (m_cSyncServiceCallback != null)
		{
			// notify listener
			m_cSyncServiceCallback.onCreate();
		}
	}

	/**
	 * Will stop sync and stop service
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy()
	{
		// stopService also calls stopSelf; that runs here during destruction as well.
		super.onDestroy();

		// End sync/thread by stopping service
		stopService();

		Instance = null;

		Log.d(TAG, "onDestroy() completed");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		Log.d(TAG, "onStart()");

		// Because onStartCommand is overridden without calling super, this runs only on platforms
		// that call onStart directly.
		super.onStart(intent, startId);

		Instance = this;

		handleCommand(intent);
	}

	/**
	 * Forces the sync service to run via the startService() call.
	 * 
	 * @return START_STICKY
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.d(TAG, "onStartCommand()");

		Instance = this;

		handleCommand(intent);

		// A sticky restart by the system can deliver a null intent, which handleCommand treats as
		// a request to sync.
		return START_STICKY;
	}

	/**
	 * Process start command intent, if not specified as "no sync"
	 * 
	 * @param intent
	 *            Intent for start command
	 */
	protected void handleCommand(Intent intent)
	{
		// Any exception is logged and swallowed so a failed start does not crash the service.
		try
		{
			boolean bNoSync = false;

			if (intent != null)
			{
				// A missing extra reads as false, so a sync starts.
				bNoSync = intent.getBooleanExtra(EXTRA_NO_SYNC_START, false);
				if (bNoSync == true)
				{
					Log.d(TAG, "handleCommand() setting Instance");
					Instance = this;
				}
			}

			if (bNoSync == false)
			{
				syncAndroid();
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "handleCommand()", e);
		}
	}

	/**
	 * Start sync of contacts/calendar
	 * 
	 * Creates thread and syncs contacts/calendar on background thread.
	 */
	protected void syncAndroid()
	{
		Log.d(TAG, "syncAndroid()");

		Instance = this;

		try
		{
			// Make sure we have the database open (need valid context)
			DejaLink.initialize(this);

			// Without an open database nothing is checked or synced; the start only logs.
			if (DejaLink.sClSqlDatabase != null)
			{
				// Check to see if we have been changed since last sync
				long lFromAndroidContacts = DejaLink.sClSqlDatabase.getPrefLong("androidAutoSyncSyncContactsFromAndroid", 0);
				long lFromAndroidCalendar = DejaLink.sClSqlDatabase.getPrefLong("androidAutoSyncSyncCalendarFromAndroid", 0);
				long lToAndroidContacts = DejaLink.sClSqlDatabase.getPrefLong("androidAutoSyncSyncContactsToAndroid", 0);
				long lToAndroidCalendar = DejaLink.sClSqlDatabase.getPrefLong("androidAutoSyncSyncCalendarToAndroid", 0);

				boolean bSyncRequired = false;

				if (lFromAndroidContacts != 0 || lFromAndroidCalendar != 0 || lToAndroidContacts != 0 || lToAndroidCalendar != 0)
				{
					// Sync require, something has changed either on Android or PC
					bSyncRequired = true;
				}

				// Only start if we are not currently syncing
				if (m_bSyncingAndroid == false && bSyncRequired == true)
				{
					// Notify listener of sync start
					if (m_cSyncServiceCallback != null)
					{
						m_cSyncServiceCallback.onSyncStart();
					}

					Log.d(TAG, "syncAndroid()");
					// Set on the calling thread and cleared by the worker; while true, later
					// starts fall to the else branch and only log.
					m_bSyncingAndroid = true;

					// Create ContactsSync instance (needs activity or service context)
					m_cContactsSync = new ContactsSync(this, null);
					// Fresh engines are built for every run, replacing any left from the previous
					// one.
					m_cCalendarSync = new CalendarSync(this, null);

					// Set the sync callback (used by SyncActivity to post messages as sync is running)
					// pass right along to the created ContactsSync instance
					setSyncCallback(m_cAndroidCallback);

					// Taken only if none is held; released when the worker finishes or in
					// stopService.
					if (m_cWakeLock == null)
					{
						PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
						m_cWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CL Tag");
						m_cWakeLock.acquire();
					}

					// Start the thread on a background thread (so we don't hold up the UI)
					m_threadSyncAndroid = new Thread()
					{
						// Sync type codes: -2 none, 0 two-way, -1 Android to PC only, 1 PC to
						// Android only.
						public void run()
						{
							// -2 = no sync
							long lSyncTypeContacts = -2;
							long lSyncTypeCalendar = -2;

							Log.d(TAG, "syncAndroid() thread start");

							// Flags are read again on the worker, so values set after the check in
							// syncAndroid are used. Both flags 0 leaves the type at -2, so one of
							// contacts or calendar can be skipped while the other runs.
							if (DejaLink.sClSqlDatabase != null)
							{
								// Check to see if we have been changed since last sync
								long lFromAndroidContacts = DejaLink.sClSqlDatabase.getPrefLong(
										"androidAutoSyncSyncContactsFromAndroid", 0);
								long lFromAndroidCalendar = DejaLink.sClSqlDatabase.getPrefLong(
										"androidAutoSyncSyncCalendarFromAndroid", 0);
								long lToAndroidContacts = DejaLink.sClSqlDatabase.getPrefLong(
										"androidAutoSyncSyncContactsToAndroid", 0);
								long lToAndroidCalendar = DejaLink.sClSqlDatabase.getPrefLong(
										"androidAutoSyncSyncCalendarToAndroid", 0);

								// Flags are read, clear out the sync flags; a flag set while
								// syncing stays set for the next run.
								setFlagContactsFromAndroid(false);
								setFlagCalendarFromAndroid(false);
								setFlagContactsToAndroid(false);
								setFlagCalendarToAndroid(false);

								// Determine contacts sync type based on sync flags from Android and from PC
								if (lFromAndroidContacts == 1 && lToAndroidContacts == 1)
								{
									// Two way sync
									lSyncTypeContacts = 0;
								}
								else if (lFromAndroidContacts == 1 && lToAndroidContacts == 0)
								{
									// From HH to WIN only
									lSyncTypeContacts = -1;
								}
								else if (lFromAndroidContacts == 0 && lToAndroidContacts == 1)
								{
									// From WIN TO HH only
									lSyncTypeContacts = 1;
								}

								// Determine calendar sync type based on sync flags from Android and from PC
								if (lFromAndroidCalendar == 1 && lToAndroidCalendar == 1)
								{
									// Two way sync
									lSyncTypeCalendar = 0;
								}
								else if (lFromAndroidCalendar == 1 && lToAndroidCalendar == 0)
								{
									// From HH to WIN only
									lSyncTypeCalendar = -1;
								}
								else if (lFromAndroidCalendar == 0 && lToAndroidCalendar == 1)
								{
									// From WIN TO HH only
									lSyncTypeCalendar = 1;
								}
							}

							// Start the syncing
							if (m_cContactsSync != null && lSyncTypeContacts != -2)
							{
								// Store the cutoff time for incoming pc records
								if (lSyncTypeContacts == 0 || lSyncTypeContacts == 1)
								{
									// Record the PC time from our not yet modified incoming PC records
									long lLastPCTime = getLatestModifiedContactPCTime();
									
									// 0 means no contact row was found, and nothing is stored.
									if (lLastPCTime != 0)
									{
										// Add 1 ms minimum to avoid trying to sync the same one again
										lLastPCTime++;
										
										Log.d(TAG,"Setting Last PC Sync time (old): " + lLastPCTime );
										// Example: a latest modifiedPC of 1000 stores 1001, one
										// millisecond past the record already seen.
										DejaLink.sClSqlDatabase.setPrefLong("lastSync_PcTime", lLastPCTime);
									}
								}

								// Begin syncing
								m_cContactsSync.sync(lSyncTypeContacts);
							}
							if (m_cCalendarSync != null && lSyncTypeCalendar != -2)
							{
								// Begin syncing
								m_cCalendarSync.sync(lSyncTypeCalendar);
							}

							// Store the last sync time for incoming pc records
							long lLastSyncPC = DejaLink.sClSqlDatabase.getPrefLong("lastSync_PcTime", 0);
                            // Copies whatever lastSync_PcTime holds, including a value left from
                            // an earlier run when none was stored above.
                            DejaLink.sClSqlDatabase.setPrefLong("lastSync_PcTime_PreProcessed", lLastSyncPC, false);

                            Log.d(TAG, "Setting Last PC Sync time: " + lLastSyncPC);

							// Notify syncService that sync is complete
							onAndroidSyncComplete();

							// Cleared only after onAndroidSyncComplete, so isSyncing() still
							// reports true while completion callbacks run.
							m_bSyncingAndroid = false;

							if (m_cWakeLock != null)
							{
								m_cWakeLock.release();
								m_cWakeLock = null;
							}

							Log.d(TAG, "syncAndroid() thread done");
						}
					};

					m_threadSyncAndroid.start();
				}
				else
				{
					Log.d(TAG, "Sync not required, no contact/calendar changes since last attempt");
				}
			}
			else
			{
				Log.d(TAG, "syncAndroid() - Unable to sync, unable to open internal database");
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "syncAndroid()", e);
		}
	}

	/**
	 * Android Sync Complete
	 * 
	 * Handles cleanup and notification of completion of android sync
	 */
	protected void onAndroidSyncComplete()
	{
		// Called on the sync worker thread, so the listener's onSyncComplete runs off the main
		// thread.
		Log.d(TAG, "onAndroidSyncComplete()");

		// Set instance (just for safety)
		Instance = this;

		// Notify listener, if register
		if (m_cSyncServiceCallback != null)
		{
			m_cSyncServiceCallback.onSyncComplete(m_cContactsSync);
		}
		
		// Set another auto sync timer in case one is not set yet
		DejaLink.scheduleNextAndroidAutoSync(this);

		// Restore ring tone after sync
		DejaLink.sClSqlDatabase.restoreRingtones();
		
		// Check for completed events with pending cancellations
		DejaLink.sClSqlDatabase.updateOldCompletedEvents();
	}

	/**
	 * Returns true if sync engine is currently running
	 * 
	 * @return boolean true if thread is running
	 */
	public boolean isSyncing()
	{
		// m_threadSyncAndroid is nulled only by stopService; after a normal run the worker clears
		// the flag itself.
		if (m_threadSyncAndroid == null)
		{
			// Thread stop, make sure Syncing flag gets set correctly
			if (m_bSyncingAndroid == true)
			{
				m_bSyncingAndroid = false;
				Log.d(TAG, "isSyncing() - thread is null, setting syncing flag to false");
			}
		}

		return m_bSyncingAndroid;
	}

	/**
	 * Stop the service After stopping sync thread & service, will null/clear all module variables, static instance, callbacks etc
	 */
	public void stopService()
	{
		stopService((AndroidSyncServiceStopListener) null);
	}

	/**
	 * Stop the service After stopping sync thread & service, will null/clear all module variables, static instance, callbacks etc Notifies
	 * listener when completed.
	 * 
	 * @param listener
	 *            AndroidSyncServiceStopListener
	 */
	public void stopService(AndroidSyncServiceStopListener listener)
	{
		Log.d(TAG, "stopService()");

		// Stop syncing thread (so it won't post results)
		try
		{
			if (m_threadSyncAndroid != null)
			{
				// Cancel (stop) the sync thread for contacts/calendar
				if (m_cContactsSync != null)
				{
					// Engines are cancelled before the join so the worker can finish; the join has
					// no timeout and blocks the caller until it does.
					m_cContactsSync.cancel();
				}
				if (m_cCalendarSync != null)
				{
					m_cCalendarSync.cancel();
				}

				// Join with sync thread
				m_threadSyncAndroid.join();
				m_threadSyncAndroid = null;
				m_cContactsSync = null;
				m_cCalendarSync = null;
			}
		}
		catch (Exception e)
		{
			// Don't throw on stop service
			Log.e(TAG, "stopService()", e);

			// Make sure thread is null
			if (m_threadSyncAndroid != null)
			{
				// Fallback when cancelling or joining throws, for example when the join is
				// interrupted.
				m_threadSyncAndroid.interrupt();
				m_threadSyncAndroid = null;
			}
		}

		if (m_cWakeLock != null)
		{
			m_cWakeLock.release();
			m_cWakeLock = null;
		}

		// Stop the service (if not already stopped)
		stopSelf();

		// The static callback is cleared too, so a later service instance needs
		// setAndroidSyncServiceCallback again.
		Instance = null;
		m_cSyncServiceCallback = null;

		Log.d(TAG, "stopService() completed");

		// notify listener we are stopped
		if (listener != null)
		{
			listener.onStopService();
		}
	}

	/**
	 * Set the AndroidSyncServiceCallback so UI is notified when service & sync thread stops
	 * 
	 * @param callback
	 *            AndroidSyncServiceCallback to be notified of service events
	 */
	public static void setAndroidSyncServiceCallback(AndroidSyncServiceCallback callback)
	{
		// Static, so one callback is shared by every service instance.
		m_cSyncServiceCallback = callback;
	}

	/**
	 * Set the sync callback, pass along to contacts/calendar sync instances
	 * 
	 * @param callback
	 *            Callback of sync messages
	 */
	public void setSyncCallback(ContactsSync.SyncCallback callback)
	{
		// Stored even when no engines exist yet; syncAndroid applies it to the engines it creates.
		m_cAndroidCallback = callback;

		if (m_cContactsSync != null)
		{
			m_cContactsSync.setSyncCallback(m_cAndroidCallback);
		}
		if (m_cCalendarSync != null)
		{
			m_cCalendarSync.setSyncCallback(m_cAndroidCallback);
		}
	}

	/**
	 * Sets the sync flag when HH/Android contact changes made and need to be synced
	 * 
	 * @param bSync
	 *            true if sync required, false if not
	 */
	public static void setFlagContactsFromAndroid(boolean bSync)
	{
		if (DejaLink.sClSqlDatabase != null)
		{
			// Flags are stored as 1 or 0, and nothing is written while the database is closed.
			DejaLink.sClSqlDatabase.setPrefLong("androidAutoSyncSyncContactsFromAndroid", bSync == true ? 1 : 0);
		}
	}

	/**
	 * Sets the sync flag when HH/Android calendar changes made and need to be synced
	 * 
	 * @param bSync
	 *            true if sync required, false if not
	 */
	public static void setFlagCalendarFromAndroid(boolean bSync)
	{
		if (DejaLink.sClSqlDatabase != null)
		{
			DejaLink.sClSqlDatabase.setPrefLong("androidAutoSyncSyncCalendarFromAndroid", bSync == true ? 1 : 0);
		}
	}

	/**
	 * Sets the sync flag when PC contact changes made and need to be synced
	 * 
	 * @param bSync
	 *            true if sync required, false if not
	 */
	public static void setFlagContactsToAndroid(boolean bSync)
	{
		if (DejaLink.sClSqlDatabase != null)
		{
			DejaLink.sClSqlDatabase.setPrefLong("androidAutoSyncSyncContactsToAndroid", bSync == true ? 1 : 0);
		}
	}

	/**
	 * Sets the sync flag when PC calendar changes made and need to be synced
	 * 
	 * @param bSync
	 *            true if sync required, false if not
	 */
	public static void setFlagCalendarToAndroid(boolean bSync)
	{
		if (DejaLink.sClSqlDatabase != null)
		{
			DejaLink.sClSqlDatabase.setPrefLong("androidAutoSyncSyncCalendarToAndroid", bSync == true ? 1 : 0);
		}
	}

	/**
	 * Look up the latest modified PC time of any contact
	 * 
	 * @return long latest modifiedPC timestamp of the contacts, 0 if none
	 */
	protected long getLatestModifiedContactPCTime()
	{
		// Stays 0 when the database is closed, the cursor is null or there are no rows; callers
		// treat 0 as no value.
		long lResult = 0;

		// Just get modified pc field (we will only look at the first one)
		String[] sFields = new String[]
		{ "modifiedPC" };
		String sSelection = null;
		String[] sSelectionArgs = null;
		String sSortOrder = "modifiedPC DESC";

		// Attempt to make sure we have the database open
		if (DejaLink.sClSqlDatabase != null)
		{
			// Get contacts ordered by modified PC time
			Cursor cursor = DejaLink.sClSqlDatabase.getContacts(sFields, sSelection, sSelectionArgs, sSortOrder);

			if (cursor != null)
			{
				if (cursor.moveToFirst() == true)
				{
					// get modified PC time
					lResult = cursor.getLong(0);
				}

				cursor.close();
			}
		}

		return lResult;
	}

	/**
	 * Pause any contacts/calendar sync for the given number of milliseconds
	 * 
	 * @param lPauseInMilliseconds
	 *            long number of milliseconds to pause
	 */
	public void pauseSync(long lPauseInMilliseconds)
	{
		Log.d(TAG, "pauseSync(" + lPauseInMilliseconds + ")");

		// Forwarded only while isSyncing() is true, which may also reset a stale syncing flag.
		boolean bPausedSync = false;

		// Only if we are already syncing
		if (isSyncing() == true)
		{
			if (m_cContactsSync != null)
			{
				m_cContactsSync.pauseSync(lPauseInMilliseconds);
				bPausedSync = true;
			}
			if (m_cCalendarSync != null)
			{
				m_cCalendarSync.pauseSync(lPauseInMilliseconds);
				bPausedSync = true;
			}

			if (bPausedSync == false)
			{
				Log.d(TAG, "pauseSync() - Contacts/Calendar not syncing, ignoring");
			}
		}
		else
		{
			Log.d(TAG, "pauseSync() - Not syncing, ignoring");
		}
	}
}
