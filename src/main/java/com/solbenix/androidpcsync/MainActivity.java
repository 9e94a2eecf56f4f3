/*
 * Runs a two-phase USB sync between the device's contact and calendar data and a PC program from
 * one screen. A button press saves the mount state and calls sync, which checks the cable and the
 * background service, reopens the database, takes a wake lock and runs the contacts and calendar
 * conduits on a worker thread. The worker and the conduits reach the screen only through messages
 * to mMainHandler, so completion and progress are handled on the main thread. onSyncComplete then
 * calls PostSync_CheckAutoSyncFlags, which reads the phase from DejaLink.sPostAutoSyncFlag, sets
 * the shared "sync" preference and toggles USB storage. The PC-to-device phase starts later from
 * onResume, onMountChange or the polled marker file.
 */
package com.solbenix.androidpcsync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

public class MainActivity extends Activity
{
    /**
     * Set at the start of onCreate and set back to null in onDestroy.
     */
    public static MainActivity sMainActivity = null;
    /**
     * Values for mState; only DISPLAY_STATE_CONNECT_USB_CABLE_TO_SYNC makes showStateInfo change
     * the screen, the others are only stored and saved with the instance state.
     */
    public static final int DISPLAY_STATE_START_UP = 0;
    public static final int DISPLAY_STATE_NORMAL = 1;
    public static final int DISPLAY_STATE_USB_NOT_MOUNTED = 1000;
    public static final int DISPLAY_STATE_USB_NO_EXTERNAL_VOLUME = 1001;
    public static final int DISPLAY_STATE_CONNECT_USB_CABLE_TO_SYNC = 1002;
	public static final String TAG = "MainActivity";

    // Msg id
    public static final int MESSAGE_NONE = 0;
    /**
     * MESSAGE_NONE and MESSAGE_CHECKNEWCONTACTS have no case in HandlerCallback, so messages with
     * those ids are ignored.
     */
    public static final int MESSAGE_SYNCCOMPLETE = 1;
    public static final int MESSAGE_SYNCSTATUSUPDATE = 2;
    public static final int MESSAGE_CHECKNEWCONTACTS = 3;
    public static final int MESSAGE_STARTSYNC = 4;
    public static final int MESSAGE_QUIT = 5;
    public static final int MESSAGE_ENABLE_CANCEL = 100;
    
    /**
     * Values for DejaLink.sPostAutoSyncFlag and the sync() argument. They are stored as longs in
     * preferences and in message bundles, so renumbering them changes behaviour stored elsewhere.
     * There is no value 3.
     */
    public static final int SYNC_DO_NOTHING = 0;
    public static final int SYNC_BOTH_SIDES = 1;
    /**
     * First phase of a button-started sync: the device side runs, then PostSync_CheckAutoSyncFlags
     * sets "sync" to 1 and, with a cable, closes the database and toggles USB storage.
     */
    public static final int SYNC_HH_THEN_UNMOUNT = 2;
    /**
     * Second phase, started from onResume, onMountChange or wpdWaitHandler;
     * PostSync_CheckAutoSyncFlags then restores the mount state saved in onClickSync.
     */
    public static final int SYNC_PC_CHANGES_THEN_RESTORE_MOUNT_STATE = 4;
    public static final int SYNC_IMPORT_ANDROID_CONTACTS = 5;
    public static final int SYNC_HH_ONLY = 6;
    public static final int SYNC_PC_ONLY = 7;
    /**
     * SYNC_DEVICE_NO_USB and SYNC_READ_ANDROID_DATA are the only flags sync() lets through without
     * the device being plugged in, and the only ones refused up front while the background service
     * syncs.
     */
    public static final int SYNC_DEVICE_NO_USB = 8;
    public static final int SYNC_READ_ANDROID_DATA = 9;

    /**
     * Current SYNCINFO_* step. It stays 0 until updateSyncTextButton first runs, and onResume
     * treats that 0 as it treats SYNCINFO_INITIAL.
     */
    private int m_iSyncInfo = 0;
	/**
	 * INITIAL and COMPLETE both show the idle "complete" screen; sync() sets HH_TO_PC when it
	 * starts a phase, onSyncComplete sets PC_TO_HH while waiting for the PC, and onClickSync gives
	 * the button a different meaning in PC_TO_HH.
	 */
	private static final int SYNCINFO_INITIAL = 1;
	private static final int SYNCINFO_HH_TO_PC = SYNCINFO_INITIAL + 1;
	private static final int SYNCINFO_PC_TO_HH = SYNCINFO_HH_TO_PC + 1;
	private static final int SYNCINFO_COMPLETE = SYNCINFO_PC_TO_HH + 1;

    /**
     * One of the DISPLAY_STATE_* values, written by PostSync_CheckAutoSyncFlags and onSyncComplete
     * and kept across rotation by the saved instance state.
     */
    public int mState = 0;

	/**
	 * Ids for the managed dialogs built in onCreateDialog; the activity creates each once and
	 * reuses it on later showDialog calls.
	 */
	private static final int DIALOG_FAILEDSYNCHELP = 3;
	private static final int DIALOG_GALAXYS2_INSTRUCTIONS = 7;
	private static final int DIALOG_KINDLE_FIRST_SYNC = 9;
	private static final int DIALOG_FIRST_SETUP = 15;
	private static final int DIALOG_NO_SDCARD = 100;

	/**
	 * Time in milliseconds of the last sync completion; onNoPCSync ignores calls within 10 seconds
	 * of it.
	 */
	protected long m_lLastUsbSyncTime = 0;
	
	/**
	 * Worker started by sync(); onSyncComplete joins it and sets it back to null, and onNoPCSync
	 * does nothing while it is non-null.
	 */
	private Thread m_threadSync = null;
	/**
	 * True from the moment sync() finds storage available until onSyncComplete; while true,
	 * onClickSync and sync() treat any call as a cancel.
	 */
	private boolean m_bSyncing = false;
	/**
	 * Set true when a phase starts, and false once a SYNC_PC_CHANGES_THEN_RESTORE_MOUNT_STATE or
	 * SYNC_BOTH_SIDES phase completes.
	 */
	private boolean m_bInTwoPartSync = false;
	/**
	 * Set by the cancel branch of sync(); the worker checks it before each conduit, and
	 * onSyncComplete uses it to skip the phase hand-off and clear the "sync" flag instead.
	 */
	private boolean m_bCanceledSync = false;
	/**
	 * 1 for a sync started from this screen, 4 once the background service reports a start.
	 */
	private long m_lLastSyncType = 0;
	/**
	 * Both conduits are built in onCreate with this instance's handler and share mSyncCallback, so
	 * their progress reaches onUpdateSyncStatus.
	 */
	public ContactsSync mContactsSync = null;
	public CalendarSync mCalendarSync = null;
    /**
     * Captured in sync() when null, passed to cleanCategories before the PC phase and after the
     * final phase, then dropped; onClickSync resets it so each button press captures a fresh map.
     */
    private Hashtable<String, ClSqlDatabase.CategoryInfo> m_hashCategoriesToColor = null;
    /**
     * Static, so the instance that gets the sync's completion releases the lock that an instance
     * recreated during the sync (on rotation) took over.
     */
    private static PowerManager.WakeLock m_cWakeLock = null;
    /**
     * Selects the wording of progress messages: 1 for contacts, 2 for calendar, anything else
     * generic. The worker thread and DejaLinkSyncCallback.setConduit write it, and the main thread
     * reads it.
     */
    private int m_iSyncingConduit = 0;
	
	/**
	 * Created only on SDK 4 and above; onResume and onPause register and unregister it under the
	 * same check, and isDevicePluggedIn reads its battery fields.
	 */
	protected GenericBroadcastReceiver m_cGenericBroadcastReceiver = null;
	
	/**
	 * Shared by both conduits; turns their progress calls into messages for the main thread.
	 */
	private DejaLinkSyncCallback mSyncCallback = new DejaLinkSyncCallback();
    /**
     * Registered with AndroidSyncService in onCreate to receive the start and completion of the
     * background sync.
     */
    private AndroidSyncService.AndroidSyncServiceCallback m_cAndroidSyncServiceCallback = new AndroidSyncServiceCallbackImpl();
    /**
     * Recomputed in each onResume: true when category-to-account or calendar sync is on, except on
     * the emulator. It enables the calendar conduit and narrows the progress slices.
     */
    private boolean sUseBuiltInCalendar = false;
    /**
     * Gate for the contacts conduit in the worker, read from "syncAndroidContactsToPC" in
     * onResume.
     */
    private boolean m_bSyncContacts = false;
    /**
     * Conduit and purge preferences as read at the start of the last sync and passed to the
     * calendar conduit; mPurgeStr is read again right before that conduit runs.
     */
    private String mConduitsStr = "";
    private String mPurgeStr = "";
    /**
     * Calendar the calendar conduit writes to; it is cached in the "calendarId" preference, and
     * the conduit is skipped unless the id is above 0.
     */
    public long mDefaultCalendarId = 0;	
    /**
     * Passed to both conduits; true until the first worker run of this activity ends, then false,
     * and carried across rotation.
     */
    private boolean m_bIsPCSync = true;

    /**
     * Field initializers run on the main thread when the activity is constructed, so this handler
     * is bound to the main looper and its callbacks can touch views even when the worker thread
     * sends the message.
     */
    private final Handler mMainHandler = new Handler(new HandlerCallback());

    /**
     * Dispatches messages from the worker, the conduits and delayed posts. Returning false lets
     * Handler.handleMessage run as well, which does nothing for a plain Handler.
     */
    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // getData creates an empty Bundle when none was set, so messages such as
            // MESSAGE_STARTSYNC can be sent without data.
            Bundle data = msg.getData();
            switch(msg.what) {
            case MESSAGE_SYNCCOMPLETE:
                // The worker stores both values with putLong, so they must be read with getLong; a
                // missing key reads as 0.
                long lAutoSyncFlag = data.getLong("AutoSyncFlag");
                long lHowToSync = data.getLong("HowToSync");
                onSyncComplete(lAutoSyncFlag, lHowToSync);
                break;
            case MESSAGE_SYNCSTATUSUPDATE:
                // The stage travels in the bundle and the record position and total in arg1 and
                // arg2, as packed by DejaLinkSyncCallback.updateStatus.
                onUpdateSyncStatus(data.getInt("STAGE"), msg.arg1, msg.arg2);
                break;
            case MESSAGE_STARTSYNC:
                // A start request is dropped while a sync runs, so a queued message cannot turn
                // into a cancel through onClickSync.
                if (!m_bSyncing) {
                    Log.d(TAG, "MESSAGE_STARTSYNC");
                    onClickSync();
                }
                break;
            case MESSAGE_QUIT:
               // Sent 500 ms after the final phase by onSyncComplete in auto-sync-and-close mode.
               finish();
               break;
            case MESSAGE_ENABLE_CANCEL:
               enableSyncButton(true);
               break;
            default:
                return false;
            }

            return false;
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		sMainActivity = this;
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which throws if called the
		// other way round, so this order has to stay.
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminate(true);
		
		setContentView(R.layout.activity_main);
		
		// The title spinner starts hidden; onResume and the service callback show it while the
		// background service syncs.
		setProgressBarIndeterminateVisibility(false);
		
		// Initialized before the preference and database calls below, all of which go through
		// DejaLink.
		DejaLink.initialize(getContext());
        Log.d(TAG, "onCreate() START");

	    
		updateLastSync();
		findViewById(R.id.ButtonSync).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickSync();
			}});
		findViewById(R.id.ButtonSettings).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickSettings();
			}});
		findViewById(R.id.ButtonExit).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onExit();
			}});
		
		// Without a receiver, isDevicePluggedIn treats the device as plugged in, and onResume and
		// onPause skip registration.
		if(DejaLink.GetSdkVersion() >= 4) {
		    m_cGenericBroadcastReceiver = new GenericBroadcastReceiver();
		}

		// The conduits get the application context and this instance's handler, so their messages
		// reach the instance that created them.
		mContactsSync = new ContactsSync(getApplicationContext(), mMainHandler);
		mContactsSync.setSyncCallback(mSyncCallback);
		mCalendarSync = new CalendarSync(getApplicationContext(), mMainHandler);
        mCalendarSync.setSyncCallback(mSyncCallback);
        
		// After a database upgrade, categories are cleaned once (not in auto-sync-and-close mode,
		// for an upgrade from a nonzero m_lOldVersion or on devices matched by the second check,
		// and only if the database was not flagged invalid). Then the upgrade flags are reset and
		// the log cleared, so this block runs once per upgrade.
		if(DejaLink.openDatabase(this)) {
		    if(DejaLink.sClSqlDatabase != null && DejaLink.sClSqlDatabase.m_bUpdatedDb) {
		        if(DejaLink.isAutoSyncAndCloseMode() == false && (DejaLink.sClSqlDatabase.m_lOldVersion != 0 || DejaLink.isBlackBerry())) {
		            if(ClSqlDatabase.wasDBInvalid(getContext()) == false) {
		                DejaLink.sClSqlDatabase.cleanCategories(true, null);
		            }
		        }
		        DejaLink.sClSqlDatabase.m_bUpdatedDb = false;
		        DejaLink.sClSqlDatabase.m_bUpdatedDbSchema = false;
		        
		        Log.clear(true);
		    }
		    
		}
        if(DejaLink.sClSqlDatabase != null) {
            DejaLink.sClSqlDatabase.cleanCategories(false, null);
        }

        // Shown once: this dialog's OK button stores "kindleUsbInstructionsDisplayed" as 1. It
        // appears only when "syncType" is 1; a missing preference reads as 8.
        if(DejaLink.isKindleFire()) {
            if(DejaLink.getPrefLong("syncType", 8) == 1) {
                if(DejaLink.getPrefLong("kindleUsbInstructionsDisplayed", 0) == 0) {
                    showDialog(DIALOG_KINDLE_FIRST_SYNC);
                }
            }
            
        }
        
        // register the callback
        AndroidSyncService.setAndroidSyncServiceCallback(m_cAndroidSyncServiceCallback);

        Log.d(TAG, "onCreate() END");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		sMainActivity = null;
		
		// Releasing here means a rotation during a sync drops the lock briefly; the new instance's
		// onRestoreInstanceState takes a fresh one from the saved "hasWakeLock" flag.
		if (m_cWakeLock != null) {
            m_cWakeLock.release();
            m_cWakeLock = null;
        }
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Log.d(TAG, "onResume()");

		boolean bStartPCtoHHSyncPhase = false;

        if(DejaLink.GetSdkVersion() >= 4) {
		    // BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
		    // state as soon as it is registered; isDevicePluggedIn reads that state.
		    IntentFilter myFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
		    registerReceiver(m_cGenericBroadcastReceiver, myFilter);
		}
		
		if(DejaLink.sClSqlDatabase != null) {
    		// Read on every resume, so changes made in SettingsActivity take effect on return.
    		boolean bSyncCats = DejaLink.getPrefLong("syncCategoriesToAccounts", 0) == 1;
    		boolean bSyncableCal = DejaLink.getPrefLong("syncAndroidCalendarToPC", 1) == 1; 
    		if(bSyncCats || bSyncableCal) {
    		    sUseBuiltInCalendar = true;
    		} else {
    		    sUseBuiltInCalendar = false;
    		}
    		
    		if(DejaLink.isEmulator()) {
    		    sUseBuiltInCalendar = false;
    		}
    		
    		m_bSyncContacts = DejaLink.getPrefLong(getContext(), "syncAndroidContactsToPC", 1) == 1;
    
    		// A "sync" value of -1 starts the PC-to-device phase below, after the other
    		// preferences are read; sync() resets it to 0, so the next resume does not start it
    		// again.
    		if(DejaLink.getPrefLong(getContext(), "sync", 0) == -1) {
    		    bStartPCtoHHSyncPhase = true;
    		}
		}

        // The current mode is the default, so without a stored "manualSync" value the mode stays
        // as it was.
        if(DejaLink.getPrefLong("manualSync", (DejaLink.m_bManualSyncMode ? 1 : 0)) == 1) {
            DejaLink.m_bManualSyncMode = true;
        } else {
            DejaLink.m_bManualSyncMode = false;
        }
        
		// With the database open, the first-setup dialog shows until its Options button stores
		// "setupComplete". Without a database, the no-SD-card dialog, whose OK closes the
		// activity, appears only when no two-part sync is under way (m_iSyncInfo 0, INITIAL or
		// COMPLETE), so a database closed for the PC phase does not trigger it.
		if(DejaLink.sClSqlDatabase != null) {
		    if(DejaLink.getPrefLong("setupComplete", 0) == 0) {
		        showDialog(DIALOG_FIRST_SETUP);
		    }
		} else if(m_iSyncInfo == 0 || m_iSyncInfo == SYNCINFO_INITIAL || m_iSyncInfo == SYNCINFO_COMPLETE) {
            Log.d(TAG, "onResume() No SDCard (sPostAutoSyncFlag = " + DejaLink.sPostAutoSyncFlag + ")");
    		showDialog(DIALOG_NO_SDCARD);
		}

        if(bStartPCtoHHSyncPhase) {
            sync(SYNC_PC_CHANGES_THEN_RESTORE_MOUNT_STATE);
        }

        // Matches the spinner to the background service on every return to the screen, since its
        // callbacks can fire while this activity is paused.
        if(AndroidSyncService.Instance != null && AndroidSyncService.Instance.isSyncing()){
            setProgressBarIndeterminateVisibility(true);
        } else {
            setProgressBarIndeterminateVisibility(false);
        }


	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Must mirror the registration in onResume; unregistering a receiver that is not
		// registered throws.
		if(DejaLink.GetSdkVersion() >= 4) {
		    unregisterReceiver(m_cGenericBroadcastReceiver);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	/**
	 * Reads the "lastSyncUSB" time that the worker writes after its post-processing step and
	 * formats it with the date and time formats from ClxSimpleDateFormat.
	 */
	protected void updateLastSync()
	{
		TextView textViewLastSync = (TextView) findViewById(R.id.TextViewLastSync);
		ClxSimpleDateFormat dtFormatDate = ClxSimpleDateFormat.getDateFormat(getContext());
		ClxSimpleDateFormat dtFormatTime = ClxSimpleDateFormat.getTimeFormat(getContext());

		// The label shows the stored time of the last sync, or "Never" when none is stored.
		long lLastSync = DejaLink.getPrefLong(getContext(), "lastSyncUSB", 0);

		String sString = getString(R.string.last_sync);

		if (textViewLastSync != null)
		{
			if (lLastSync != 0)
				textViewLastSync.setText(Utility.getString(sString, dtFormatDate.format(lLastSync) + " "
						+ dtFormatTime.format(lLastSync)));
			else
				textViewLastSync.setText(Utility.getString(sString, getString(R.string.Never)));
		}
	}
	
	protected Context getContext()
	{
		return this;
	}

	/**
	 * Handles the sync button, whose meaning follows the state: cancel while syncing, close or
	 * toggle USB storage while waiting for the PC, otherwise start the first phase.
	 */
	protected void onClickSync()
	{
	    Log.d(TAG, "onClickSync()");
	    if (m_bSyncing)
	    {
	        onCancelSync();
	        return;
	    }
	    // While waiting for the PC without a usable USB API, updateSyncTextButton labels the
	    // button Close, so a press closes the database and the activity.
	    if (!m_bSyncing && m_iSyncInfo == SYNCINFO_PC_TO_HH && !DejaLink.isUsbApiUsable())
	    {
	        if(DejaLink.sClSqlDatabase != null) {
	            DejaLink.closeDatabase();
	        }
	        finish();
	        return;
	    }
	    // With the USB API usable the button reads OK; a press toggles USB storage only when
	    // isMSMSync is true, and never starts a sync.
	    if (!m_bSyncing && m_iSyncInfo == SYNCINFO_PC_TO_HH && !m_bCanceledSync && DejaLink.isUsbApiUsable())
	    {
	            if(DejaLink.isMSMSync())
	                DejaLink.mount_Unmount_USB(getContext());
	        return;
	    }

	    if(DejaLink.sClSqlDatabase != null) {
	        DejaLink.sClSqlDatabase.checkCommitPrefs(true);
	    }
	    
	    // A sync is refused while the background service is syncing; sync() checks again after
	    // opening the database.
	    if(AndroidSyncService.Instance != null && AndroidSyncService.Instance.isSyncing()) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(getContext());
            dlg.setTitle(R.string.app_name);
            dlg.setMessage(R.string.native_sync_running_try_later);
            dlg.setPositiveButton(R.string.ok, null);
            dlg.show();

            Log.d(TAG, "onClickSync() - Skipping sync since native sync is running");
	        return;
	    }
	    
	    AndroidOnlyPreferences.incrementSyncCountHH(this);

	    // The current mount state is saved so that PostSync_CheckAutoSyncFlags can restore it
	    // after the PC phase.
	    long mounted = AndroidOnlyPreferences.getMountedState();
        AndroidOnlyPreferences.saveMountedState(this, mounted);
	    
	    m_hashCategoriesToColor = null;
	    // With storage unmounted, devices matched by the first two checks only get a toast.
	    // Otherwise, with MSM sync and the USB API, storage is mounted and sStartHHSyncOnMount
	    // makes onMountChange start SYNC_HH_THEN_UNMOUNT once the mount is seen.
	    if(mounted == AndroidOnlyPreferences.MOUNTED_STATE_SD_UNMOUNTED) {
	        if(DejaLink.isDroidX() || DejaLink.isDroid2()) {
	            toastMessage(getString(R.string.sync_error_sdcard_not_available));
	        } else if (DejaLink.isMSMSync() && DejaLink.isUsbApiUsable()) {
	            Log.d(TAG, "Device is unmounted, mounting for sync");
	            DejaLink.sStartHHSyncOnMount = true;
	            DejaLink.mount_Unmount_USB(this);
	        }
        } else {
	        Log.d(TAG, "Device is mounted, running sync then unmounting so PC can sync");
	            // With mPref_PcBuildNum at least 3087 and mPref_SyncDirection 1, the device phase
	            // is skipped: setting sPostAutoSyncFlag by hand and calling
	            // PostSync_CheckAutoSyncFlags runs the same hand-off a completed device phase
	            // would.
	            if(DejaLink.mPref_PcBuildNum >= 3087) {
	                if(DejaLink.mPref_SyncDirection != 1) {
    	                Log.d(TAG, "Syncing due to sync button being clicked");
    	                sync(SYNC_HH_THEN_UNMOUNT);
	                } else {
	                    Log.d(TAG, "Skipping SYNC_HH_THEN_UNMOUNT phase");
	                    // just unmount
	                    DejaLink.sPostAutoSyncFlag = SYNC_HH_THEN_UNMOUNT;
	                    PostSync_CheckAutoSyncFlags();
	                }
	            } else {
	                Log.d(TAG, "Syncing due to sync button being clicked(2)");
	                sync(SYNC_HH_THEN_UNMOUNT);
	            }
        }
	}
	
	protected void onClickSettings()
	{
	    // onResume rereads the sync preferences when the user returns from settings.
	    Intent intent = new Intent(getContext(), SettingsActivity.class);
        startActivity(intent);
	}
	
	protected void showProgress(boolean bVisible)
	{
		// INVISIBLE hides the panel but keeps its space in the layout.
		findViewById(R.id.LinearLayoutProgress).setVisibility(bVisible?View.VISIBLE:View.INVISIBLE);
		
	}

	protected void updateProgress(String sMessage)
	{
		String s = sMessage;
		
		if (s == null)
			s = "";
		
		((TextView) findViewById(R.id.TextViewSyncProgress)).setText(s);
	}
	
	protected void updateProgress(int iPercent)
	{
		// Values are clamped to 0..100; for example 130 shows as 100 and -5 as 0.
		if (iPercent < 0)
			iPercent = 0;
		if (iPercent > 100)
			iPercent = 100;
		((ProgressBar) findViewById(R.id.progressBarProgress)).setProgress(iPercent);
	}
	
	protected void updateProgress(String sMessage, int iPercent)
	{
		updateProgress(sMessage);
		updateProgress(iPercent);
	}
	
	/**
	 * This and the getters below are read by onSaveInstanceState so the progress panel can be
	 * rebuilt after rotation.
	 */
	protected String getProgressText()
	{
		return ((TextView) findViewById(R.id.TextViewSyncProgress)).getText().toString();
	}
	
	protected int getProgressPercent()
	{
		return ((ProgressBar) findViewById(R.id.progressBarProgress)).getProgress();
	}
	
	protected void updateSyncButton(String sSyncButtonText)
	{
		((Button) findViewById(R.id.ButtonSync)).setText(sSyncButtonText);
	}
	
	protected String getSyncButtonText()
	{
		return ((Button) findViewById(R.id.ButtonSync)).getText().toString();
	}
	
	protected void enableSyncButton(boolean bEnable)
	{
		((Button) findViewById(R.id.ButtonSync)).setEnabled(bEnable);
	}

	/**
	 * Tells onSaveInstanceState whether the progress panel needs restoring.
	 */
	protected boolean isProgressVisible()
	{
		return findViewById(R.id.LinearLayoutProgress).getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns the screen to idle with a prompt, but not within 10 seconds of a sync completion,
	 * not while a worker thread exists, and not on devices matched by the first check. For
	 * example, a completion at time T suppresses calls until T + 10000 ms.
	 */
	public void onNoPCSync() {
	    if(DejaLink.isBlackBerry() == false) {
	        if(m_lLastUsbSyncTime + 10000 < System.currentTimeMillis()) {
	            if(m_threadSync == null) {
	                updateSyncTextButton(SYNCINFO_INITIAL);
	                updateProgress(getString(R.string.verify_cl_running));
	            }
	        }
	    }
	}

	/**
	 * Moves the screen to the given SYNCINFO step and records it in m_iSyncInfo only at the end,
	 * so the log line shows the previous step.
	 */
	private void updateSyncTextButton(int iSync) {

	    // INITIAL and COMPLETE share the idle screen: full bar, complete message and Synchronize
	    // label.
	    if(iSync == SYNCINFO_COMPLETE
         || iSync == SYNCINFO_INITIAL) {
            updateProgress(getString(R.string.key_syncComplete) + "\n\n" + getString(R.string.native_sync_running_in_background), 100);
            updateSyncButton(getString(R.string.synchronize));
        }

	    switch(iSync) {
	    case SYNCINFO_PC_TO_HH:
	        // Device ready, awaiting sync
            if(DejaLink.isUsbApiUsable() == false) {
    	            if(DejaLink.isStorageAvailable() == false) {
    	                updateProgress(getString(R.string.sync_instructions_wait_nousb));
    	            } else if(ClSqlDatabase.wasDBInvalid(getContext()) == false && ClSqlDatabase.wasDBMissing(getContext()) == false) {
    	                if(DejaLink.isWPDSync())
    	                    updateProgress(getString(R.string.sync_wpd), 50);
    	                else {
    	                    if(DejaLink.isBlackBerry() && DejaLink.isBBPlaybook() == false) {
    	                        updateProgress(getString(R.string.sync_instructions_connect_usb_blackberry));
    	                    } else {
    	                        updateProgress(getString(R.string.sync_instructions_connect_usb), 50);
    	                    }
    	                }
    	                updateSyncButton(getString(R.string.close));
    	            }
            } else {
                // With the USB API the button is disabled for 5 seconds while "connecting" shows,
                // then re-enabled with instructions; the Runnable runs on the main looper through
                // mMainHandler.
                enableSyncButton(false);
                updateProgress(getString(R.string.usb_connecting), 50);
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableSyncButton(true);
                        if(DejaLink.isMTP()) {
                            updateProgress(getString(R.string.sync_instructions_wait_mtp), 50);
                        } else {
                            updateSyncButton(getString(R.string.ok));
                            updateProgress(getString(R.string.sync_instructions_wait), 50);
                        }
                    }
                }, 5000);
            }
	        break;
	    default:
	        // Every other step, HH_TO_PC included, re-enables the button, so Cancel can be pressed
	        // during a running phase.
	        enableSyncButton(true);
	    }

        Log.d(TAG, "m_iSyncInfo = " + m_iSyncInfo);
	    m_iSyncInfo = iSync;
	}

    public void toastMessage(String sMessage) {
        toastMessage(getContext(), sMessage);
    }
	/**
	 * A null context or message shows nothing.
	 */
	public static void toastMessage(Context context, String sMessage) {
	    if(context == null || sMessage == null) return;
	    
		Toast.makeText(context, sMessage, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Runs on the main thread for MESSAGE_SYNCCOMPLETE, once per worker run. It picks the next
	 * SYNCINFO step, finishes the screen and database work when the last phase is done, then joins
	 * the worker and either hands over to PostSync_CheckAutoSyncFlags or clears the sync flags
	 * after a cancel.
	 */
	private void onSyncComplete(long lAutoSyncFlag, long lHowToSync) {
	    try{
	        Log.d(TAG, "onSyncComplete(" + lAutoSyncFlag + ", "
	                + lHowToSync + ") START");

	        // onNoPCSync measures its 10-second quiet period from here.
	        m_lLastUsbSyncTime = System.currentTimeMillis();
	        
	        new SimpleDateFormat();
	        Calendar.getInstance().getTime();

	        enableSyncButton(true);
	        // The button reads Cancel until a later step relabels it; updateSyncTextButton and the
	        // cancel block below overwrite it when they apply.
	        updateSyncButton(getString(R.string.Cancel));
	        if(lAutoSyncFlag == SYNC_PC_CHANGES_THEN_RESTORE_MOUNT_STATE || lAutoSyncFlag == SYNC_BOTH_SIDES) {
	            m_bInTwoPartSync = false;
	        }
	        // After the device phase: on the emulator the sync ends here; with no cable but a
	        // usable USB API the screen goes back to idle; otherwise it waits for the PC unless
	        // the sync was canceled, in which case m_iSyncInfo is left unchanged.
	        if(lAutoSyncFlag == SYNC_HH_THEN_UNMOUNT) {
	            boolean bUsbConnected = DejaLink.isUsbConnected(this);
	            if(DejaLink.isEmulator()) {
	                updateSyncTextButton(SYNCINFO_COMPLETE);
	            } else if(bUsbConnected == false &&  DejaLink.isUsbApiUsable()) {
                    updateSyncTextButton(SYNCINFO_INITIAL);
                } else {
                    Log.d(TAG, "updateSyncTextButton() onSyncComplete()");
                    if(m_bCanceledSync == false) {
                        updateSyncTextButton(SYNCINFO_PC_TO_HH);
                    }
                }
	        } else {
	            updateSyncTextButton(SYNCINFO_COMPLETE);
	        }
	        
	        // The final-phase work runs only when the step just set is COMPLETE. Success needs the
	        // contacts result and, when the calendar conduit is in use, the calendar result as
	        // well.
	        if(m_iSyncInfo == SYNCINFO_COMPLETE) {
	            String sResult;
	            if(mContactsSync.SYNCRESULT_RESULT && (sUseBuiltInCalendar == false || CalendarSync.SYNCRESULT_RESULT)) {
    	            sResult = getString(R.string.key_syncComplete);
    	            sResult += "\n\n" + getString(R.string.native_sync_running_in_background);
	            } else {
	                sResult = getString(R.string.dejalink_contacts_syncfailed);
	            }

	            Log.d(TAG, "onSyncComplete()\r\n" + sResult.replace("\n", "\r\n"));
	            // Clears the local "sync" setting once the last phase is done.
	            DejaLink.setLocalSetting(getContext(), "sync", 0);
	            updateProgress(sResult);
	            
	            enableSyncButton(true);

	                // The marker file used by wpdWaitHandler is deleted when the last phase ends.
	                removeWPDFile();
	            // The category map captured at the start of the sync is applied only if the
	            // database opens, and is dropped afterwards either way only on success.
	            if(DejaLink.openDatabase(this)) {
	                DejaLink.sClSqlDatabase.cleanCategories(true, m_hashCategoriesToColor);
	                m_hashCategoriesToColor = null;
	            }

	            if (DejaLink.isAutoSyncAndCloseMode())
	            {
	                Log.d(TAG, "isAutoSyncAndCloseMode() - Sending QUIT message");

	                // MESSAGE_QUIT finishes the activity 500 ms later through HandlerCallback.
	                Message message = Message.obtain(mMainHandler, MESSAGE_QUIT);
	                mMainHandler.sendMessageDelayed(message, 500);
	            }
	            else
	            {
	                Log.d(TAG, "Not autosyncandclosemode, continuing");
	            }
	            
	            mState = DISPLAY_STATE_START_UP;
	        }

	        // A cancel overrides whatever text the steps above set.
	        if (m_bCanceledSync) {
	            updateProgress(getString(R.string.sync_result_canceled), 100);
	            updateSyncButton(getString(R.string.synchronize));
	        }
	        
	        Log.d(TAG, "Setting m_bSyncing to false");
	        // m_bSyncing is cleared before the join. The worker has already sent this message, so
	        // the join only waits for its last statements: clearing m_bIsPCSync and starting the
	        // service.
	        m_bSyncing = false;
	        try {
	            if(m_threadSync != null)
	                m_threadSync.join();
	            m_threadSync = null;
	        } catch (InterruptedException e) {
	            Log.e(TAG, "onSyncComplete() - join sync thread failed", e);
	        }
	        // After a cancel the phase hand-off is skipped and the "sync" flag is cleared in both
	        // places, so a later onResume does not start the PC phase.
	        if(m_bCanceledSync == false) {
	            PostSync_CheckAutoSyncFlags();
	        } else {
	            DejaLink.setPrefLong("sync", 0);
	            DejaLink.setLocalSetting(getContext(), "sync", 0);
	            if(DejaLink.sClSqlDatabase != null) {
    	            DejaLink.sClSqlDatabase.checkCommitPrefs(true);
    	        }
	        }
	        
	        // Priority mode is reset after every phase, canceled or not.
	        DejaLink.USE_PALM5_PRIORITIES = 0;
	        DejaLink.usePalm5Priorities();
	        
	        updateLastSync();
	        
	        // The lock is released here and in onDestroy; nulling the field lets the next sync()
	        // acquire a new one.
	        if (m_cWakeLock != null) {
	            m_cWakeLock.release();
	        }
	        m_cWakeLock = null;
	    } catch(Exception e) {
	        Log.e(TAG, "onSyncComplete()", e);
	    }
        Log.d(TAG, "onSyncComplete() END");
	}

    /**
     * Does the hand-off after a phase, chosen by DejaLink.sPostAutoSyncFlag and the USB state,
     * then resets the flag to SYNC_DO_NOTHING so a second call has no effect. Other flag values do
     * nothing here.
     */
    public void PostSync_CheckAutoSyncFlags() {
        boolean bUsbConnected = DejaLink.isUsbConnected(this);
        Log.d(TAG, "PostSync_CheckAutoSyncFlags() - flag = "
                + DejaLink.sPostAutoSyncFlag + ", usbConnected = " + bUsbConnected);
        
        switch(DejaLink.sPostAutoSyncFlag) {
        // Sets the "sync" flag to 1 in the preference and in the local setting.
        case SYNC_BOTH_SIDES:
            DejaLink.setPrefLong("sync", 1);
            DejaLink.setLocalSetting(getContext(), "sync", 1);
            break;
        case SYNC_PC_CHANGES_THEN_RESTORE_MOUNT_STATE:
            // Restore unmounted state
            if(bUsbConnected) {
                long lMountState = AndroidOnlyPreferences.getMountedState();
                long lNewMountState = AndroidOnlyPreferences.loadMountedState(this);
                DejaLink.setPrefLong("sync", 0);
                DejaLink.setLocalSetting(getContext(), "sync", 0);
                if(DejaLink.sClSqlDatabase != null) {
                    DejaLink.sClSqlDatabase.checkCommitPrefs(true);
                }
                // The original mount state is restored only if it actually changed, and only when
                // going from unmounted back to mounted. The database is closed before
                // storage is handed over.
                if(lMountState != lNewMountState) {
                    if(lMountState == AndroidOnlyPreferences.MOUNTED_STATE_SD_UNMOUNTED
                     && lNewMountState == AndroidOnlyPreferences.MOUNTED_STATE_SD_MOUNTED) {
                        Log.d(TAG, "Restoring to original mount state");
                        DejaLink.closeDatabase();
                            
                            if(DejaLink.isMSMSync()
                             && DejaLink.isUsbApiUsable()) {
                                DejaLink.mount_Unmount_USB(this);
                            }
                    }
                }
            }
            break;
        // Marks the database for the PC and then picks the screen from USB state. With a cable,
        // the database is closed, the marker hand-off starts where supported and USB storage is
        // toggled. Without a usable USB API only the marker hand-off runs and the database stays
        // open. Otherwise the user is asked to connect the cable.
        case SYNC_HH_THEN_UNMOUNT:
            Log.d(TAG, "Setting sync flag for PC");
            DejaLink.setPrefLong("sync", 1);
            DejaLink.setLocalSetting(getContext(), "sync", 1);
            
            if(DejaLink.sClSqlDatabase != null) {
                DejaLink.sClSqlDatabase.checkCommitPrefs(true);
            }
            
            if (bUsbConnected) {
                Log.d(TAG, "Closing database");
                DejaLink.closeDatabase();
                    if(DejaLink.isWPDSync() || DejaLink.isWPDSupported())
                        wpdSyncWaitForPC();
                    if(DejaLink.isMSMSync()
                     && DejaLink.isUsbApiUsable()) {
                        Log.d(TAG, "Mounting USB storage");
                        DejaLink.mount_Unmount_USB(this);
                    }
                    mState = DISPLAY_STATE_USB_NOT_MOUNTED;
                    showStateInfo(mState);
            } else if(DejaLink.isUsbApiUsable() == false) {
                mState = DISPLAY_STATE_USB_NOT_MOUNTED;
                showStateInfo(mState);

                if(DejaLink.isWPDSync() || DejaLink.isWPDSupported())
                    wpdSyncWaitForPC();
            } else {
                mState = DISPLAY_STATE_CONNECT_USB_CABLE_TO_SYNC;
                showStateInfo(mState);
            }
            break;
        default:
        }

        DejaLink.sPostAutoSyncFlag = SYNC_DO_NOTHING;
    }

    /**
     * Starts the marker-file hand-off: writes "WaitForPC", a newline and the current database file
     * size into wpdsync.pc in the database folder, passes both files to MediaScan on SDK 11 and
     * above, then starts polling. A 204800-byte database gives "WaitForPC", a newline and 204800.
     */
    public void wpdSyncWaitForPC() {
        try {
            String sFile = DejaLink.getStorageLocationDb() + "wpdsync.pc";
            File file = new File(DejaLink.getStorageFileDb(getContext()));
            long lFileSize = file.length();
            Utility.stringToFile(sFile, "WaitForPC\n" + lFileSize);
            if(DejaLink.GetSdkVersion() >= 11) {
                MediaScan.scanFile(getContext(), sFile);
                MediaScan.scanFile(getContext(), DejaLink.getStorageFileDb(getContext()));
            }
            wpdWaitHandler();
        } catch (Exception e) {
            Log.e(TAG, "wpdSyncWaitForPC()", e);
        }
    }

    /**
     * Polls the marker every 2 seconds on a Handler bound to the calling thread's looper, so it
     * needs a thread with one, such as the main thread. While the text starts with WaitForPC it
     * reschedules itself; "WaitForDevice" in any case deletes the marker and starts the PC phase;
     * other text, or null from fileToString, stops polling.
     */
    public void wpdWaitHandler() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String sFile = DejaLink.getStorageLocationDb() + "wpdsync.pc";
                String sData = Utility.fileToString(sFile);
                if(sData != null && sData.startsWith("WaitForPC")) {
                    wpdWaitHandler();
                } else if (sData != null && sData.equalsIgnoreCase("WaitForDevice")) {
                    removeWPDFile();
                    sync(SYNC_PC_CHANGES_THEN_RESTORE_MOUNT_STATE);
                }
            }}, 2000);
    }

    /**
     * Deletes the marker if present and rescans its path on SDK 11 and above; a missing file is a
     * no-op.
     */
    public void removeWPDFile() {
        File file = new File(DejaLink.getStorageLocationDb() + "wpdsync.pc");
        if (file.exists()) {
            file.delete();
            if(DejaLink.GetSdkVersion() >= 11) {
                MediaScan.scanFile(getContext(), file.getAbsolutePath());
            }
        }
    }
	
	/**
	 * Shows the message for a display state in the progress text. Only
	 * DISPLAY_STATE_CONNECT_USB_CABLE_TO_SYNC has content, and on devices matched by both checks
	 * in PC mode a help dialog with a browser link replaces the text. Other states leave the text
	 * unchanged, and an exception's message is shown as the text.
	 */
	public void showStateInfo(int state) {
	    String infoStr = "";
	    try {
            switch(state) {
            case DISPLAY_STATE_CONNECT_USB_CABLE_TO_SYNC:
                if((DejaLink.isDroidX() || DejaLink.isDroid2()) && DejaLink.isPCMode()) {
                    showProgress(false);
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    dlg.setTitle(R.string.app_name);
                    dlg.setMessage(R.string.pcmode_help);
                    dlg.setPositiveButton(R.string.Help, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            DejaLink.startBrowser(getContext(), "http://sync-help.example/support/android-sync-troubleshooting.html");
                        }
                    });
                    dlg.setNegativeButton(R.string.ok, null);
                    dlg.show();
                } else {
                    infoStr += getString(R.string.msg_connect_usb);
                }
                break;
            }
	    } catch(Exception e) {
	        infoStr += e.getLocalizedMessage();
	    }
        if(infoStr != null && infoStr.equals("") == false) {
            updateProgress(infoStr);                    
        }
	}

	/**
	 * Builds each managed dialog the first time its id is shown; later showDialog calls reuse it.
	 * Ids not handled here keep the result of super.onCreateDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlg = super.onCreateDialog(id);
		switch (id)
		{
			// Shown by sync() after three device syncs in a row with no PC sync between them.
			case DIALOG_FAILEDSYNCHELP:
			    {
	                GenericUrlDialog dlgGeneric = new GenericUrlDialog(this);
	                dlg = dlgGeneric;

			    dlgGeneric.add(2, getString(R.string.failed_sync_help));
			    if(DejaLink.isDroidX() || DejaLink.isDroid2())
			        dlgGeneric.add(2, getString(R.string.pcmode_help));
			    dlgGeneric.add(3, getString(R.string.failed_sync_url), "http://sync-help.example/support/android-sync-troubleshooting.html");
			    dlgGeneric.addButton(4, getString(R.string.ok), null);
			    dlgGeneric.addButton(4, getString(R.string.Help), new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                    DejaLink.startBrowser(getContext(), "http://sync-help.example/support/android-sync-troubleshooting.html");
		                }
		            });
			    
			    break;
			    }
           // Options opens settings and stores "setupComplete" so onResume stops showing this;
           // Cancel closes the activity.
           case DIALOG_FIRST_SETUP:
               {
                   GenericUrlDialog dlgGeneric = new GenericUrlDialog(this);
                   dlg = dlgGeneric;
                   
                   dlgGeneric.add(2, getString(R.string.first_setup_prompt));
                   dlgGeneric.addButton(4, getString(R.string.options), new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           Intent intent = new Intent(getContext(), SettingsActivity.class);
                           startActivity(intent);

                           DejaLink.setPrefLong("setupComplete", 1);
                           dismissDialog(DIALOG_FIRST_SETUP);
                       }
                   });
                   dlgGeneric.addButton(4, getString(R.string.Cancel), new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           finish();
                       }
                   });
                   
                   break;
               }
           // The OK button stores the flag checked in onCreate, so these instructions appear once.
           case DIALOG_KINDLE_FIRST_SYNC:
               {
                   GenericUrlDialog dlgGeneric = new GenericUrlDialog(this);
                   dlg = dlgGeneric;
                   dlgGeneric.add(2, getString(R.string.msg_kindle_usb_sync_instructions));
                   dlgGeneric.add(3, getString(R.string.instructions), "http://vendor-kb.example/support/kb/Android_USB_Device_Specific_Notes#Amazon_Kindle_Fire");
                   dlgGeneric.addButton(4, getString(R.string.ok), new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           DejaLink.setPrefLong("kindleUsbInstructionsDisplayed", 1);
                           dismissDialog(DIALOG_KINDLE_FIRST_SYNC);
                       }
                   });
                   dlgGeneric.addButton(4, getString(R.string.Help), new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           DejaLink.startBrowser(getContext(), "http://vendor-kb.example/support/kb/Android_USB_Device_Specific_Notes#Amazon_Kindle_Fire");
                       }
                   });
                   
                   break;
               }
	        // OK has no listener and only closes the dialog; Help opens the instructions page in
	        // the browser.
	        case DIALOG_GALAXYS2_INSTRUCTIONS:
	            {
	                GenericUrlDialog dlgGeneric = new GenericUrlDialog(this);
	                dlg = dlgGeneric;
	                dlgGeneric.add(2, getString(R.string.galaxys2_usb_instructions));
	                dlgGeneric.add(3, getString(R.string.instructions), "http://vendor-kb.example/support/kb/Galaxy_S_II_USB_Sync_Instructions");
	                dlgGeneric.addButton(4, getString(R.string.ok), null);
	                dlgGeneric.addButton(4, getString(R.string.Help), new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        DejaLink.startBrowser(getContext(), "http://vendor-kb.example/support/kb/Galaxy_S_II_USB_Sync_Instructions");
	                    }
	                });
	                break;
	            }
            // Shown from onResume when the database is not open; OK closes the activity.
            case DIALOG_NO_SDCARD:
                {
                final GenericUrlDialog dlgGeneric = new GenericUrlDialog(this);
                dlg = dlgGeneric;

                dlgGeneric.add(2, getString(R.string.sync_error_sdcard_not_available));
                dlgGeneric.addButton(4, getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                
                break;
                }
		}
		return dlg;
	}
	
    /**
     * Maps a conduit's record position onto the overall bar. The device phase fills 0-50 and the
     * PC phase 50-100, each split into slices per stage; when the calendar or contacts side is
     * off, the partner stage widens to cover it.
     */
    private void onUpdateSyncStatus(int iStage, int iOnRecord, int iTotalRecords) {
        // A total of 0 gives 0 instead of dividing by zero.
        int iPercent = iTotalRecords > 0 ? ((iOnRecord * 100) / iTotalRecords) : 0;
        int iMinPercent = 0;
        int iMaxPercent = 100;
        boolean bSyncContacts = m_bSyncContacts;
        boolean bSyncCalendar = sUseBuiltInCalendar;
        
        // Each stage of the current sync phase fills its own slice of the overall progress bar
        if(DejaLink.sPostAutoSyncFlag == SYNC_HH_THEN_UNMOUNT) {
            // Device phase: stages 2, 12, 3 and 13 fill 0-20, 20-40, 40-45 and 45-50. With the
            // calendar off, stages 2 and 3 widen to 0-40 and 40-50; with contacts off, stages 12
            // and 13 start at 0 and 40 instead.
            if(iStage == 2) {
                iMinPercent = 0;
                iMaxPercent = 20;
                if(bSyncCalendar == false) {
                    iMaxPercent = 40;
                }
            } else if(iStage == 12) {
                iMinPercent = 20;
                if(bSyncContacts == false) {
                    iMinPercent = 0;
                }
                iMaxPercent = 40;
            } else if(iStage == 3) {
                iMinPercent = 40;
                iMaxPercent = 45;
                if(bSyncCalendar == false) {
                    iMaxPercent = 50;
                }
            } else if(iStage == 13) {
                iMinPercent = 45;
                if(bSyncContacts == false) {
                    iMinPercent = 40;
                }
                iMaxPercent = 50;
            }
        } else if(DejaLink.sPostAutoSyncFlag == SYNC_PC_CHANGES_THEN_RESTORE_MOUNT_STATE) {
            // PC phase: stages 4, 14, 1 and 11 fill 50-55, 55-60, 60-80 and 80-100, widened the
            // same way. Any other flag or unlisted stage keeps the full 0-100 range.
            if(iStage == 4) {
                iMinPercent = 50;
                iMaxPercent = 55;
                if(bSyncCalendar == false) {
                    iMaxPercent = 60;
                }
            } else if(iStage == 14) {
                iMinPercent = 55;
                if(bSyncContacts == false) {
                    iMinPercent = 50;
                }
                iMaxPercent = 60;
            } else if(iStage == 1) {
                iMinPercent = 60;
                iMaxPercent = 80;
                if(bSyncCalendar == false) {
                    iMaxPercent = 100;
                }
            } else if(iStage == 11) {
                iMinPercent = 80;
                if(bSyncContacts == false) {
                    iMinPercent = 60;
                }
                iMaxPercent = 100;
            }
        }

        // A position past the total, such as 70 of 60, is capped at 100 before scaling.
        if(iPercent < 0) {
            iPercent = 0;
        }
        if(iPercent > 100) {
            iPercent = 100;
        }

        // Example: device phase, stage 2, calendar on, record 30 of 60 gives 50, scaled to
        // (20-0)*50/100+0 = 10. Integer division truncates, so 1 of 3 (33) in a 5-point slice adds
        // only 1.
        iPercent = (iMaxPercent - iMinPercent) * iPercent / 100 + iMinPercent;
        
        String sMessage;
        // Stages 1, 4, 11 and 14 show "updating" messages and stages 2, 3, 12 and 13 "reading"
        // messages, worded by m_iSyncingConduit.
        switch(iStage) {
            case 1:
            case 4:
            case 11:
            case 14:
                if(m_iSyncingConduit == 1) {
                    sMessage = getString(R.string.sync_progress_updating_android_contacts);
                } else if(m_iSyncingConduit == 2) {
                    sMessage = getString(R.string.sync_progress_updating_android_calendar);
                } else {
                    sMessage = getString(R.string.sync_progress_updating_android_records);
                }
                break;
            case 2:
            case 3:
            case 12:
            case 13:
                if(m_iSyncingConduit == 1) {
                    sMessage = getString(R.string.sync_progress_reading_android_contacts);
                } else if(m_iSyncingConduit == 2) {
                    sMessage = getString(R.string.sync_progress_reading_android_calendar);
                } else {
                    sMessage = getString(R.string.sync_progress_reading_android_records);
                }
                break;
            default:
                sMessage = getString(R.string.sync_progress);
        }
        
        // m_iLastStatusPercent only changes when the tens digit changes, for example from 38 to
        // 41.
        if(iPercent / 10 != m_iLastStatusPercent / 10) {
            m_iLastStatusPercent = iPercent;
        }
        
        Log.d(TAG, sMessage + " [Percent=" + iPercent + "]");

        updateProgress(sMessage, iPercent);
    }

	/**
	 * Starts one phase of the sync or cancels the running one; while m_bSyncing is true every call
	 * takes the cancel branch at the end. Before starting, it checks the background service, the
	 * cable, repeated failures and storage, then reopens the database, takes the wake lock,
	 * updates the screen and runs the conduits on m_threadSync, which reports through
	 * MESSAGE_SYNCCOMPLETE.
	 */
	private void sync(final int autoSyncFlag)
	{
	    boolean okToSync = true;
	    
	    long lErrorCheckFailed = 0;

	    // Only the two no-USB flags are refused up front while the service syncs; all flags get a
	    // quieter check after the database is opened.
	    if ((autoSyncFlag == MainActivity.SYNC_READ_ANDROID_DATA || autoSyncFlag == MainActivity.SYNC_DEVICE_NO_USB) &&
	            AndroidSyncService.Instance != null && AndroidSyncService.Instance.isSyncing())
	    {
	        okToSync = false;

            AlertDialog.Builder dlg = new AlertDialog.Builder(getContext());
            dlg.setTitle(R.string.app_name);
            dlg.setMessage(R.string.native_sync_running_try_later);
            dlg.setPositiveButton(R.string.ok, null);
            dlg.show();

            Log.d(TAG, "sync() - Skipping sync since native sync is running");
	    }
	    
	    if (okToSync)
	    {
	        // These run before the cancel check, so a cancel call also replaces sPostAutoSyncFlag,
	        // with SYNC_DO_NOTHING from onCancelSync, and later progress then uses the full 0-100
	        // range.
	        m_lLastSyncType = 1;
	        
	        DejaLink.sPostAutoSyncFlag = autoSyncFlag;
	        m_bCanceledSync = false;
	        
	        if (!m_bSyncing) {
	            // In manual mode with MTP, a device reported as plugged in blocks only
	            // SYNC_HH_THEN_UNMOUNT, with a toast asking to disconnect, and no other cable
	            // check applies; otherwise every flag except the two no-USB ones needs the device
	            // plugged in.
	            boolean bIsDevicePluggedIn = isDevicePluggedIn();
	            if(DejaLink.m_bManualSyncMode && DejaLink.isMTP()) {
	                if(m_cGenericBroadcastReceiver != null 
	                 && m_cGenericBroadcastReceiver.BATTERY_PLUGGED != 0
	                 && m_cGenericBroadcastReceiver.m_bPowerInitialized) {
                        if(autoSyncFlag == SYNC_HH_THEN_UNMOUNT) {
    	                    Log.d(TAG, "Device is plugged in, must be disconnected to start sync in manual mode MTP");
    	                    toastMessage(getString(R.string.msg_disconnect_usb));
    	                    return;
                        }
	                }
	            } else if(autoSyncFlag != SYNC_DEVICE_NO_USB && autoSyncFlag != SYNC_READ_ANDROID_DATA && bIsDevicePluggedIn == false) {
	                if(bIsDevicePluggedIn == false)
	                    Log.d(TAG, "Device not plugged in, aborting sync");
	                toastMessage(getString(R.string.msg_connect_usb));
	                return;
	            }
	            
	            Log.d(TAG, "Device Plugged In: " + bIsDevicePluggedIn);
	            
    	        // Logs the flag name only; nothing else depends on this switch.
    	        switch(autoSyncFlag) {
    	        case SYNC_DO_NOTHING:
                    Log.d(TAG, "sync(SYNC_DO_NOTHING)");
                    break;
                case SYNC_BOTH_SIDES:
                    Log.d(TAG, "sync(SYNC_BOTH_SIDES)");
                    break;
                case SYNC_HH_THEN_UNMOUNT:
                    Log.d(TAG, "sync(SYNC_HH_THEN_UNMOUNT)");
                    break;
                case SYNC_PC_CHANGES_THEN_RESTORE_MOUNT_STATE:
                    Log.d(TAG, "sync(SYNC_PC_CHANGES_THEN_RESTORE_MOUNT_STATE)");
                    break;
                case SYNC_IMPORT_ANDROID_CONTACTS:
                    Log.d(TAG, "sync(SYNC_IMPORT_ANDROID_CONTACTS)");
                    break;
                case SYNC_HH_ONLY:
                    Log.d(TAG, "sync(SYNC_HH_ONLY)");
                    break;
                case SYNC_PC_ONLY:
                    Log.d(TAG, "sync(SYNC_PC_ONLY)");
                    break;
                case SYNC_DEVICE_NO_USB:
                    Log.d(TAG, "sync(SYNC_DEVICE_NO_USB)");
                    break;
                case SYNC_READ_ANDROID_DATA:
                    Log.d(TAG, "sync(SYNC_READ_ANDROID_DATA)");
                    break;
                default:
                    Log.d(TAG, "sync(" + autoSyncFlag + ")");
                }
	
	        // The PC phase is backed up under its own name before the database is opened; other
	        // phases are backed up after the close further down.
	        if(autoSyncFlag == SYNC_PC_CHANGES_THEN_RESTORE_MOUNT_STATE) {
	            DejaLink.backupDatabase(getContext(), "appvendor_postsyncbackup.db");
	        }
            // If the database cannot be opened and external storage is not mounted, the SD card
            // dialog appears; a failed open with mounted storage does nothing.
            if (DejaLink.openDatabase(this))
            {
                DejaLink.isWPDSupported(true);
                
                mConduitsStr = DejaLink.getPrefStr("conduits", "ADTM");
                mPurgeStr = DejaLink.getPrefStr("purge", "");
                
                // Repeated-failure check for SYNC_HH_THEN_UNMOUNT and SYNC_BOTH_SIDES. Example:
                // errorCheckFailed stored as 2 and lastSync_PcTime unchanged since
                // errorCheckLastPCSync makes the count 3, so the help dialog shows, 1 is stored
                // with showManualSyncOption, and the sync does not start. A changed PC time resets
                // the count to 0 and records the new time.
                if(autoSyncFlag == SYNC_HH_THEN_UNMOUNT || autoSyncFlag == SYNC_BOTH_SIDES) {
                    long lLastSyncPC = DejaLink.getPrefLong("lastSync_PcTime", 0);
                    long lErrorCheckLastPCSync = DejaLink.getPrefLong("errorCheckLastPCSync", 0);
                    lErrorCheckFailed = DejaLink.getPrefLong("errorCheckFailed", 0);
                    
                    // The log is cleared only when no failure has been counted yet, so logs from
                    // earlier failing attempts are kept.
                    if(lErrorCheckFailed == 0 && 
                    ( autoSyncFlag == SYNC_HH_THEN_UNMOUNT || autoSyncFlag == SYNC_BOTH_SIDES)) {
                        Log.clear();
                        Log.d(TAG, "Cleared log for start of sync");
                    }
                    
                    // Count consecutive device syncs without a PC sync in between
                    if(lLastSyncPC == lErrorCheckLastPCSync) {
                        lErrorCheckFailed++;
                    } else {
                        lErrorCheckFailed = 0;
                        DejaLink.setPrefLong("errorCheckLastPCSync", lLastSyncPC);
                        DejaLink.setPrefLong("errorCheckFailed", lErrorCheckFailed);
                    }
                    
                    if(lErrorCheckFailed >= 3 && autoSyncFlag != SYNC_IMPORT_ANDROID_CONTACTS) {
                        DejaLink.setPrefLong("errorCheckFailed", 1);
                        DejaLink.setPrefLong("showManualSyncOption", 1);
                        showDialog(DIALOG_FAILEDSYNCHELP);
                        return;
                    }
                }
                
                // The calendar id comes from the "calendarId" preference; when it is 0 the default
                // calendar is looked up and stored, and an id of 0 or less makes the worker skip
                // the calendar conduit.
                if(sUseBuiltInCalendar) {
                    if(DejaLink.sClSqlDatabase != null) {
                        mConduitsStr = DejaLink.getPrefStr("conduits", "ADTM");
                        mPurgeStr = DejaLink.getPrefStr("purge", "");                   
                        mDefaultCalendarId = DejaLink.getPrefLong("calendarId", 0);
                        if(mDefaultCalendarId == 0) {
                            mDefaultCalendarId = CalendarSync.getDefaultCalendarId(this);
                            DejaLink.setPrefLong("calendarId", mDefaultCalendarId);
                            if(mDefaultCalendarId <= 0) {
                                Log.d(TAG, "WARNING!! Failed to obtain default calendar id");
                            }
                        }
                    }
                    
                    if(mDefaultCalendarId == 0) {
                        mDefaultCalendarId = 0;
                    }
                }
                
                try {
                    // Second check against the background service, now for every flag; a refusal
                    // here is only logged and nothing else happens.
                    if(AndroidSyncService.Instance != null && AndroidSyncService.Instance.isSyncing()) {
                        okToSync = false;
                        Log.d(TAG, "sync() - Ignoring sync command, as native sync is currently running in background");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "sync() - Exception checking AndroidSyncService", e);
                }
                if(okToSync) {
                    // The storage state is read here so the messages below can say why the sync
                    // did not start.
                    String sMediaState = Environment.getExternalStorageState();
                    if (DejaLink.isStorageAvailable()) {
                        Log.d(TAG, "Setting m_bSyncing to true");
                        // Set on the main thread and cleared in onSyncComplete or when the reopen
                        // below fails.
                        m_bSyncing = true;
                    showProgress(true);

                    String m_sEncryptionPassword = DejaLink.sClSqlDatabase.m_sEncryptionPassword;
                        // The database is closed around the backup, then reopened with the
                        // application context before the worker uses it.
                        DejaLink.closeDatabase();
                        
                        if(autoSyncFlag != SYNC_PC_CHANGES_THEN_RESTORE_MOUNT_STATE) {
                            DejaLink.backupDatabase(getContext());
                        }
                        DejaLink.openDatabase(getApplicationContext());
                        
                        // If the reopen fails the sync is aborted. m_bSyncing is reset on this
                        // path.
                        if(DejaLink.sClSqlDatabase == null) {
                            Log.d(TAG, "Db not open, aborting sync()");
                            m_bSyncing = false;

                            showProgress(false);
                            return;
                        }
                    
                    
                    // A partial wake lock keeps the CPU running with the screen off until
                    // onSyncComplete releases it; a new one is taken only if none is held.
                    if(m_cWakeLock == null) {
                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        m_cWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CL Tag");
                        m_cWakeLock.acquire();
                    }
                    
                    // Holds for every flag except SYNC_HH_ONLY, SYNC_DEVICE_NO_USB and
                    // SYNC_READ_ANDROID_DATA.
                    if(autoSyncFlag == SYNC_HH_THEN_UNMOUNT
                     || (autoSyncFlag != SYNC_HH_ONLY && autoSyncFlag != SYNC_DEVICE_NO_USB && autoSyncFlag != SYNC_READ_ANDROID_DATA)) {
                        updateSyncTextButton(SYNCINFO_HH_TO_PC);
                    }
                    
                    m_bInTwoPartSync = true;
                    // The bar starts at 0 for the device phase and at 50 otherwise, matching the
                    // halves used by onUpdateSyncStatus.
                    updateProgress(getString(R.string.dejalink_synchronizing), 
                            (autoSyncFlag == SYNC_HH_THEN_UNMOUNT ? 0 : 50) );
                    
                    updateSyncButton(getString(R.string.Cancel));
                    
                    // onClickSync clears the map, so the device phase captures it and the later PC
                    // phase reuses that same map.
                    if (m_hashCategoriesToColor == null) {
                        m_hashCategoriesToColor = DejaLink.sClSqlDatabase.getCategoryListMap(0, true, true);
                    }
                    
                    DejaLink.setPrefStr("syncSourcePackage", getPackageName());
                    
                    // The count from the failure check is stored only once the sync is actually
                    // starting.
                    DejaLink.setPrefLong("errorCheckFailed", lErrorCheckFailed);
                    // Clearing the -1 that requested the PC phase keeps onResume from starting it
                    // again.
                    if (DejaLink.getPrefLong("sync", 0) == -1) {
                        Log.d(TAG, "Clearing sync flag");
                        DejaLink.setPrefLong("sync", 0);
                        DejaLink.setLocalSetting(getContext(), "sync", 0);
                        DejaLink.sClSqlDatabase.checkCommitPrefs(true);
                    }
                    
                    // Clears both start-on-mount requests so a later onMountChange cannot start a
                    // second sync for this one.
                    DejaLink.sStartHHSyncOnMount = false;
                    DejaLink.sStartPCSyncOnMount = false;

                    // Runs the conduits off the main thread. It reaches the views only through
                    // messages to mMainHandler, and reads m_bCanceledSync, which the main thread
                    // sets on cancel, between conduits.
                    m_threadSync = new Thread() {
                        @Override
                        public void run() {                            
                            boolean bScheduleAndroidAutosync = false;
                            Log.d(TAG, "sync() thread start");
                            Log.d(TAG, "autoSyncFlag: " + autoSyncFlag);
                            long howToSync;
                            // howToSync is -1, 0 or 1 and goes to both conduits. Example:
                            // SYNC_HH_THEN_UNMOUNT with mPref_Sync 2 and mPref_PcBuildNum 3100
                            // gives -1, and with mPref_Sync 1 gives 0;
                            // SYNC_PC_CHANGES_THEN_RESTORE_MOUNT_STATE falls to the default and
                            // gives 1. On the emulator only import and SYNC_HH_ONLY give -1.
                            if(DejaLink.isEmulator()) {
                                Log.clear();
                                howToSync = 0;
                                if(autoSyncFlag == SYNC_IMPORT_ANDROID_CONTACTS || autoSyncFlag == SYNC_HH_ONLY) {
                                    howToSync = -1;
                                }
                            } else
                            switch(autoSyncFlag) {
                            case SYNC_BOTH_SIDES:
                                howToSync = 0;
                                break;
                            case SYNC_HH_THEN_UNMOUNT:
                                if(DejaLink.mPref_Sync != 1
                                && DejaLink.mPref_PcBuildNum >= 3087) {
                                    howToSync = -1;
                                } else {
                                    howToSync = 0;    
                                }
                                break;
                            case SYNC_IMPORT_ANDROID_CONTACTS:
                            case SYNC_HH_ONLY:
                                howToSync = -1;
                                break;
                            case SYNC_PC_ONLY:
                                howToSync = 1;
                                break;
                            case SYNC_DEVICE_NO_USB:
                            case SYNC_READ_ANDROID_DATA:
                                howToSync = 0;
                                break;
                            default:
                                howToSync = 1;
                                break;
                            }

                            // Read again on this thread, so a settings change since onResume
                            // counts here; bSyncContacts holds the category-to-account setting,
                            // not m_bSyncContacts.
                            boolean bSyncContacts = DejaLink.getPrefLong("syncCategoriesToAccounts", 0) == 1;
                            boolean bSyncAndroid = DejaLink.getPrefLong(getContext(), "syncAndroidContactsToPC", 1) == 1; 
                            boolean bSyncableCal = DejaLink.getPrefLong(getContext(), "syncAndroidCalendarToPC", 1) == 1; 
                            
                            // Only phases that take in PC changes clean categories with the
                            // captured map and run cleanFakeEvents before the conduits.
                            if(autoSyncFlag == SYNC_PC_CHANGES_THEN_RESTORE_MOUNT_STATE || autoSyncFlag == SYNC_BOTH_SIDES) {
                                if(DejaLink.sClSqlDatabase != null) {
                                    DejaLink.sClSqlDatabase.cleanCategories(true, m_hashCategoriesToColor);
                                    DejaLink.sClSqlDatabase.cleanFakeEvents();
                                }
                            }
                            // Contacts count as successful unless the conduit below reports a failure.
                            mContactsSync.SYNCRESULT_RESULT = true;
                            
                            
                            // Set for progress wording before the contacts conduit; setConduit can
                            // change it while a conduit runs.
                            m_iSyncingConduit = 1;                            
                                // Needs m_bSyncContacts, no cancel and either preference on;
                                // unused pictures are removed afterwards when howToSync is 0 or 1.
                                if(m_bSyncContacts && m_bCanceledSync == false) {
                                    if(bSyncContacts || bSyncAndroid) {
                                        if(howToSync == 1) {
                                            // Writing to Android is left to the background sync service
                                            bScheduleAndroidAutosync = true;
                                            AndroidSyncService.setFlagContactsToAndroid(true);
                                        } else {
                                            boolean bAndroidDataOnly = false;
                                            if(autoSyncFlag == SYNC_READ_ANDROID_DATA) {
                                                bAndroidDataOnly = true;
                                            }
                                            mContactsSync.sync(howToSync, false, m_bIsPCSync, bAndroidDataOnly);
                                        }
                                    }
                                    if((howToSync == 0) || (howToSync == 1)) {
                                        if(DejaLink.sClSqlDatabase != null) {
                                            DejaLink.sClSqlDatabase.removeUnusedPictures();
                                        }
                                    }
                                }
                                
                                // The import runs with an empty "purge" preference, which is then
                                // restored to its previous value.
                                if(autoSyncFlag == SYNC_IMPORT_ANDROID_CONTACTS) {
                                    Log.d(TAG, "sync() - importing android contacts");
                                    String sPurge = DejaLink.getPrefStr("purge", null);
                                    DejaLink.setPrefStr("purge", "");
                                    mContactsSync.sync(howToSync, true, false);
                                    DejaLink.setPrefStr("purge", sPurge);
                                }
                                
                                
                                int sdkVersion = DejaLink.GetSdkVersion();
                                DejaLink.setPrefLong("deviceOsVersion", sdkVersion);
                                
                            // Needs the built-in calendar, an id above 0 and no cancel; mPurgeStr
                            // is read again first, after the purge restore above.
                            if(sUseBuiltInCalendar && mDefaultCalendarId > 0 && m_bCanceledSync == false) {
                                
                                mPurgeStr = DejaLink.getPrefStr("purge", "");
                                m_iSyncingConduit = 2;
                                if(bSyncContacts || bSyncableCal) {
                                    if(howToSync == 1) {
                                        bScheduleAndroidAutosync = true;
                                        AndroidSyncService.setFlagCalendarToAndroid(true);
                                    } else {
                                        mCalendarSync.sync(mDefaultCalendarId, howToSync, mConduitsStr, mPurgeStr, m_bIsPCSync);
                                    }
                                }
                            }
                            
                            // For the two no-USB flags the current PC sync time is copied into
                            // lastSync_PcTime_PreProcessed.
                            if(autoSyncFlag == SYNC_DEVICE_NO_USB || autoSyncFlag == SYNC_READ_ANDROID_DATA) {
                                    long lLastSyncPC = DejaLink.getPrefLong("lastSync_PcTime", 0);
                                    DejaLink.setPrefLong("lastSync_PcTime_PreProcessed", lLastSyncPC);
                                    Log.d(TAG, "Setting Last PC Sync time: " + lLastSyncPC);
                            }
                            
                                // Post-processing and the lastSyncUSB time shown by updateLastSync
                                // are skipped for SYNC_HH_THEN_UNMOUNT,
                                // SYNC_IMPORT_ANDROID_CONTACTS, SYNC_PC_ONLY and SYNC_DO_NOTHING.
                                if(autoSyncFlag == SYNC_PC_CHANGES_THEN_RESTORE_MOUNT_STATE || autoSyncFlag == SYNC_BOTH_SIDES
                                 || autoSyncFlag == SYNC_HH_ONLY
                                 || autoSyncFlag == SYNC_DEVICE_NO_USB || autoSyncFlag == SYNC_READ_ANDROID_DATA) {
                                    DejaLink.sClSqlDatabase.rebuildInternalEvents(getContext(), false);
                                    DejaLink.sClSqlDatabase.createPriorityString();
                                    DejaLink.sClSqlDatabase.updateNewnoteField();
                                    DejaLink.sClSqlDatabase.restoreRingtones();
                                    DejaLink.sClSqlDatabase.updateOldCompletedEvents();
                                    ContactsSync.createAllContactGroups(getContext());
                                    DejaLink.sClSqlDatabase.fillEventTimeZones();
                                    DejaLink.sClSqlDatabase.clearContactHasNote();
                                    DejaLink.sClSqlDatabase.clearContactHasHistory();
                                    
                                    DejaLink.setPrefLong(getContext(), "lastSyncUSB", System.currentTimeMillis());
                                }
    
                            // Both values go back as longs; HandlerCallback reads them with
                            // getLong and passes them to onSyncComplete.
                            Bundle bundle = new Bundle();
                            bundle.putLong("AutoSyncFlag", autoSyncFlag);
                            bundle.putLong("HowToSync", howToSync);
                                                
                            Message message = Message.obtain(mMainHandler, MESSAGE_SYNCCOMPLETE);
                            message.setData(bundle);
                            mMainHandler.sendMessage(message);
                            // Cleared after posting completion, so only the first worker run of
                            // this activity passes true to the conduits; the join in
                            // onSyncComplete waits for this and the service start below.
                            m_bIsPCSync = false;

                            // The service starts and the next Android auto-sync is scheduled only
                            // when a conduit deferred its writes.
                            if(bScheduleAndroidAutosync) {
                                getContext().startService(new Intent(getContext(), AndroidSyncService.class));
                                DejaLink.scheduleNextAndroidAutoSync(getApplicationContext(), 0);
                            }
                                                
                            Log.d(TAG, "sync() thread end");
                        }
                    };
                    m_threadSync.start();
                } else if (sMediaState.equalsIgnoreCase("unmounted"))
                {
                    updateProgress(getString(R.string.msg_db_not_mounted));
                }
                else if (sMediaState.equalsIgnoreCase("removed"))
                {
                    updateProgress(getString(R.string.msg_db_requires_sd_card));
                }
                else
                    updateProgress(getString(R.string.msg_db_not_mounted));
                }
            } else if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
	            showSDCardRequiredDialog();
	        }
	            
            } else {
            // Cancel branch: both conduits are told to cancel and m_bCanceledSync is set; the
            // worker still posts MESSAGE_SYNCCOMPLETE, and onSyncComplete does the cleanup.
            Log.d(TAG, "Canceling sync");
            if (mContactsSync != null)
                mContactsSync.cancel();
            if (mCalendarSync != null)
              mCalendarSync.cancel();
                
            updateProgress(getString(R.string.sync_cancel));
            m_bCanceledSync = true;
            }
        }
    }

	/**
	 * Returns false only when the receiver exists, its power fields were initialized, it reports
	 * neither BATTERY_STATUS 2 nor a nonzero BATTERY_PLUGGED, and none of the three device checks
	 * below passes.
	 */
	protected boolean isDevicePluggedIn()
	{
	    boolean bResult = false;
	    
	    if(m_cGenericBroadcastReceiver != null) {
	        bResult = m_cGenericBroadcastReceiver.BATTERY_STATUS == 2
	                 || m_cGenericBroadcastReceiver.BATTERY_PLUGGED != 0;
	    } else {
            Log.d(TAG, "isDevicePluggedIn() - Unable to check, no receiver");
	    }
        
	    if(m_cGenericBroadcastReceiver == null
	         || m_cGenericBroadcastReceiver.m_bPowerInitialized == false) {
             Log.d(TAG, "isDevicePluggedIn() - Power functions never initialized by OS");
             bResult = true;
	    }
	    

	    if(DejaLink.isXoom()) {
	        bResult = true;
	    }
	    if(DejaLink.isHTCDream()) {
	        bResult = true;
	    }
        if(DejaLink.isWPDSupported()) {
            bResult = true;
        }
        
        return bResult;
    }

	protected void showSDCardRequiredDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(R.string.app_name);
		dlg.setMessage(R.string.sdcard_required);
		dlg.setPositiveButton(R.string.ok, null);
		dlg.show();
	}

    /**
     * Receives the background service's events; completion work is moved onto the main thread with
     * runOnUiThread, whatever thread calls it.
     */
    public class AndroidSyncServiceCallbackImpl implements AndroidSyncService.AndroidSyncServiceCallback {
        @Override
        public void onCreate()
        {

        }

        @Override
        public void onSyncStart()
        {
            Log.d(TAG, "AndroidSyncServiceCallbackImpl.onSyncStart()");
            m_lLastSyncType = 4;
            
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onSyncComplete(final ContactsSync sync)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    setProgressBarIndeterminateVisibility(false);
                    onAndroidSyncComplete(sync);
                    updateProgress(getString(R.string.key_syncComplete), 100);
                    }
                });
        }
    };
    
    /**
     * Runs on the main thread after the service completes; it does nothing here and can be
     * overridden.
     */
    protected void onAndroidSyncComplete(ContactsSync sync) {
        
    }
    
    /**
     * Reached from onClickSync while m_bSyncing is true, so sync() takes its cancel branch.
     */
    protected void onCancelSync() {
        Log.d(TAG, "onCancelSync()");
        sync(SYNC_DO_NOTHING);
    }
	/**
	 * The database is closed before the activity finishes.
	 */
	protected void onExit() {
        DejaLink.closeDatabase();
        
        finish();
    }

    /**
     * Starts the syncs requested through sStartHHSyncOnMount and sStartPCSyncOnMount; each flag is
     * cleared before its sync starts, so a repeated call does not start it again.
     */
    public void onMountChange() {
        if (DejaLink.sStartHHSyncOnMount)
        {
            DejaLink.sStartHHSyncOnMount = false;
            sync(SYNC_HH_THEN_UNMOUNT);
        }

        if (DejaLink.sStartPCSyncOnMount)
        {
            DejaLink.sStartPCSyncOnMount = false;
            sync(SYNC_PC_CHANGES_THEN_RESTORE_MOUNT_STATE);
        }
    }

    /**
     * Restores the fields written by onSaveInstanceState, so the keys must match there. The
     * progress panel is rebuilt only if it was visible, and a wake lock is taken when the old
     * instance held one and none is held now.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sUseBuiltInCalendar = savedInstanceState.getBoolean("sUseBuiltInCalendar");
        m_bSyncContacts = savedInstanceState.getBoolean("m_bSyncContacts");
        m_bIsPCSync = savedInstanceState.getBoolean("m_bIsPCSync");
        mConduitsStr = savedInstanceState.getString("mConduitsStr");
        mPurgeStr = savedInstanceState.getString("mPurgeStr");
        m_iSyncingConduit = savedInstanceState.getInt("m_iSyncingConduit");
        mDefaultCalendarId = savedInstanceState.getLong("mDefaultCalendarId");
        m_iSyncInfo = savedInstanceState.getInt("m_iSyncInfo");
        mState = savedInstanceState.getInt("mState");
        
        if(savedInstanceState.getBoolean("isProgressVisible")) {
            showProgress(true);
            updateProgress(savedInstanceState.getString("progressText"), savedInstanceState.getInt("progressPercent"));
            updateSyncButton(savedInstanceState.getString("syncButtonText"));
        }
        
        if(savedInstanceState.getBoolean("hasWakeLock") && m_cWakeLock == null) {
            m_cWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CL Tag");
            m_cWakeLock.acquire();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("hasWakeLock", m_cWakeLock != null);
        outState.putBoolean("sUseBuiltInCalendar", sUseBuiltInCalendar);
        outState.putBoolean("m_bSyncContacts", m_bSyncContacts);
        outState.putBoolean("m_bIsPCSync", m_bIsPCSync);
        outState.putString("mConduitsStr", mConduitsStr);
        outState.putString("mPurgeStr", mPurgeStr);
        outState.putInt("m_iSyncingConduit", m_iSyncingConduit);
        outState.putLong("mDefaultCalendarId", mDefaultCalendarId);
        outState.putBoolean("isProgressVisible", isProgressVisible());
        outState.putString("progressText", getProgressText());
        outState.putString("syncButtonText", getSyncButtonText());
        outState.putInt("progressPercent", getProgressPercent());
        outState.putInt("m_iSyncInfo", m_iSyncInfo);
        outState.putInt("mState", mState);
    }

    /**
     * Last percent seen by onUpdateSyncStatus when its tens digit changed.
     */
    private int m_iLastStatusPercent = 0;
    
    /**
     * updateStatus does no view work itself: it posts the stage, position and total to
     * mMainHandler, so onUpdateSyncStatus runs on the main thread.
     */
    public class DejaLinkSyncCallback implements ContactsSync.SyncCallback
    {
        @Override public void updateStatus(int iStage, int iOnRecord, int iTotalRecords) {
            Bundle status = new Bundle();
            status.putInt("STAGE", iStage);
    
            Message message = Message.obtain(mMainHandler, MESSAGE_SYNCSTATUSUPDATE, iOnRecord, iTotalRecords);
            message.setData(status);
                mMainHandler.sendMessage(message);
        }
        
        /**
         * Codes 65 and 68 select contacts and calendar wording; any other code leaves
         * m_iSyncingConduit unchanged.
         */
        @Override public void setConduit(int iConduit) {
            switch (iConduit)
            {
                case 65:
                    m_iSyncingConduit = 1;
                    break;
                case 68:
                    m_iSyncingConduit = 2;
                    break;
            }            
        }
    };
}
