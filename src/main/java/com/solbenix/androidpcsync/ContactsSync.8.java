package com.solbenix.androidpcsync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import java.util.ArrayList;

public class ContactsSync
{
	private Context mContext = null;
	private ContentResolver mContent = null;
	
	// Use this object to provide sync status information
	public interface SyncCallback {
		// Stages
		int STAGE_NONE = 0;
		int STAGE_PC_TO_HH = 1;
		int STAGE_HH_TO_PC = 2;
		int STAGE_CHECKING_FOR_DELETES = 3;
		int STAGE_PURGING_CONTACTS = 4;
		int STAGE_COMPLETE = 5;
		
		int STAGE_PC_TO_HH_CALENDAR = 11;
		int STAGE_HH_TO_PC_CALENDAR = 12;
		int STAGE_CHECKING_FOR_DELETES_CALENDAR = 13;
		int STAGE_PURGING_CALENDAR = 14;
		int STAGE_COMPLETE_CALENDAR = 15;
		
		void setConduit(int iConduit);
		void updateStatus(int iStage, int iOnRecord, int iTotalRecords);
	};
	private SyncCallback mSyncCallback = null;
	private boolean m_bCancel = false;
	private String m_sDefaultAccountName = null;
	private String m_sDefaultAccountType = null;
	private ArrayList<Long> m_arraySyncAutoIds = null;
	protected boolean m_bSyncing = false;
	private boolean m_bIsReadAndroidData = false;
	
	private Uri CONTACT_URI = null;
	private Uri CONTACT_NAME_URI = null;
	private Uri CONTACT_EMAIL_URI = null;
	private Uri CONTACT_PHONE_URI = null;
	private Uri CONTACT_ORGANIZATION_URI = null;
	private Uri CONTACT_GROUP_URI = null;
	private Uri CONTACT_GROUPMEMBERSHIP_URI = null;
	
	private String FIELD_CONTACTID = null;
	private String FIELD_MIMETYPE = null;
	private String FIELD_KIND = null;
	private String FIELD_ROWID = null;
	
	public boolean SYNCRESULT_RESULT;
	public boolean SYNCRESULT_PURGED;
	public int SYNCRESULT_CONTACTS_ADDED_TO_DEVICE;
	public int SYNCRESULT_CONTACTS_UPDATED_TO_DEVICE;
	public int SYNCRESULT_CONTACTS_DELETED_TO_DEVICE;
	public int SYNCRESULT_CONTACTS_ADDED_FAILED_TO_DEVICE;
	public int SYNCRESULT_CONTACTS_UPDATED_FAILED_TO_DEVICE;
	public int SYNCRESULT_CONTACTS_DELETED_FAILED_TO_DEVICE;
	public int SYNCRESULT_CONTACTS_READ_FROM_DEVICE;
	public int SYNCRESULT_CONTACTS_READ_FAILED_FROM_DEVICE;
	public int SYNCRESULT_CONTACTS_DELETED_FROM_DEVICE;
	public int SYNCRESULT_CONTACTS_UPDATED_FROM_DEVICE;
	public int SYNCRESULT_CONTACTS_ADDED_FROM_DEVICE;
	public int SYNCRESULT_CONTACTS_DELETED_FAILED_FROM_DEVICE;
	public int SYNCRESULT_CONTACTS_UPDATED_FAILED_FROM_DEVICE;
	public int SYNCRESULT_CONTACTS_ADDED_FAILED_FROM_DEVICE;
	public boolean SYNCRESULT_NO_CATEGORIES_SYNCABLE;
	
	private void logUris()
	{
		if (Log.m_bLoggingEnabled)
		{
			logUri(CONTACT_URI);
			logUri(CONTACT_NAME_URI);
			logUri(CONTACT_ORGANIZATION_URI);
			logUri(CONTACT_PHONE_URI);
			logUri(CONTACT_EMAIL_URI);
			logUri(CONTACT_GROUP_URI);
			// Contacts.Extensions is logged only when Contact20 is not used.
			if (!DejaLink.useContact20()) logUri(Contacts.Extensions.CONTENT_URI);	
			// The group membership URI can be null and is logged only when it is set.
			if (CONTACT_GROUPMEMBERSHIP_URI != null) logUri(CONTACT_GROUPMEMBERSHIP_URI);
		}
	}
	
	/***************************************************************************
	* sync()
	* 
	* Inputs: 
	* iSyncDirection - SYNC_DIRECTION_BOTH, SYNC_DIRECTION_PC_TO_HH, HH_TO_PC
	* 
	* Output: True means sync was successful, False means it failed
	***************************************************************************/
	public boolean sync()
	{
		// No-argument sync runs both directions, without new-records-only mode and as a non-PC
		// sync.
		return sync(0, false, false);
	};
	
	public boolean sync(long iSyncDirection)
	{
		return sync(iSyncDirection, false, false);
	};
	public boolean sync(long iSyncDirection, ArrayList<Long> arrayAutoids)
	{
		// The id list persists in the field after this sync and is never cleared here, so later
		// overloads reuse it.
		m_arraySyncAutoIds = arrayAutoids;
		return sync(iSyncDirection, false, false);
	};
	public boolean sync(long iSyncDirection, boolean bImportNewRecordsOnly, boolean bIsPCSync)
	{
		return sync(iSyncDirection, bImportNewRecordsOnly, bIsPCSync, false);
	};
	/***************************************************************************
	* sync()
	* 
	* Inputs: 
	* iSyncDirection - SYNC_DIRECTION_BOTH, SYNC_DIRECTION_PC_TO_HH, HH_TO_PC
	* 
	* Output: True means sync was successful, False means it failed
	***************************************************************************/
	public boolean sync(long iSyncDirection, boolean bImportNewRecordsOnly, boolean bIsPCSync, boolean bIsReadAndroidData)
	{
		boolean bResult = false;
		boolean bPurging = false;
		boolean bSyncContacts = false;
		long lSyncTime = 0;
		m_bSyncing = true;

		m_bIsReadAndroidData = bIsReadAndroidData;
		
		try
		{
			Log.d("ContactsSync", "SYNC START");
			lSyncTime = System.currentTimeMillis();
			
			// Direction 1 is PC to handheld, 0 is both ways, -1 is handheld to PC; other values
			// log nothing and run neither sync step.
			if (iSyncDirection == 1) {
				Log.d("ContactsSync", "Sync Direction: SYNC_DIRECTION_PC_TO_HH");
			}
			if (iSyncDirection == 0) {
				Log.d("ContactsSync", "Sync Direction: SYNC_DIRECTION_BOTH");
			}
			if (iSyncDirection == -1) {
				Log.d("ContactsSync", "Sync Direction: SYNC_DIRECTION_HH_TO_PC");
			}
			
			if (DejaLink.isMotoBlur(mContext)) {
				Log.d("ContactsSync", "Device uses MotoBlur");
			}
			
			loadSettings();
			
			initializeSync(true);
			
			// Clear reporting variables
			SYNCRESULT_RESULT = false;
			SYNCRESULT_PURGED = false;
			SYNCRESULT_CONTACTS_ADDED_TO_DEVICE = 0;
			SYNCRESULT_CONTACTS_UPDATED_TO_DEVICE = 0;
			SYNCRESULT_CONTACTS_DELETED_TO_DEVICE = 0;
			SYNCRESULT_CONTACTS_ADDED_FAILED_TO_DEVICE = 0;
			SYNCRESULT_CONTACTS_UPDATED_FAILED_TO_DEVICE = 0;
			SYNCRESULT_CONTACTS_DELETED_FAILED_TO_DEVICE = 0;
			SYNCRESULT_CONTACTS_READ_FROM_DEVICE = 0;
			SYNCRESULT_CONTACTS_READ_FAILED_FROM_DEVICE = 0;
			SYNCRESULT_CONTACTS_UPDATED_FROM_DEVICE = 0;
			SYNCRESULT_CONTACTS_DELETED_FROM_DEVICE = 0;
			SYNCRESULT_CONTACTS_ADDED_FROM_DEVICE = 0;
			SYNCRESULT_CONTACTS_DELETED_FAILED_FROM_DEVICE = 0;
			SYNCRESULT_CONTACTS_UPDATED_FAILED_FROM_DEVICE = 0;
			SYNCRESULT_CONTACTS_ADDED_FAILED_FROM_DEVICE = 0;
			SYNCRESULT_NO_CATEGORIES_SYNCABLE = false;
			
			// Returns before the try block ends, so the closing code below never runs: m_bSyncing
			// stays true and SYNCRESULT_RESULT stays false.
			if (!IsAnyCategorySyncable()) {
				SYNCRESULT_NO_CATEGORIES_SYNCABLE = true;
				Log.d("ContactsSync", "sync() - IsAnyCategorySyncable() returned false, no categories enabled for sync");
				return false;
			}
			
			String sPurge = DejaLink.sClSqlDatabase.getPrefStr("purge", null);
			// Purging applies when the "purge" preference contains "A" in either case.
			if (sPurge != null && (sPurge.contains("A") || sPurge.contains("a"))) bPurging = true;
			
			String sConduits = DejaLink.sClSqlDatabase.getPrefStr("conduits", "ADTM");
			if (sConduits != null && (sConduits.contains("A") || sConduits.contains("a"))) bSyncContacts = true;
			// Contacts sync unless a non-empty conduits string lacks "A"; when not a PC sync they
			// always sync.
			if (sConduits == null || sConduits.equals("")) bSyncContacts = true;
			if (!bIsPCSync) bSyncContacts = true;
			
			Log.d("ContactsSync", "-- Sync Settings --");
			Log.d("ContactsSync", "  Purging: " + bPurging);
			Log.d("ContactsSync", "  Default Account Name: " + m_sDefaultAccountName);
			Log.d("ContactsSync", "  Default Account Type: " + m_sDefaultAccountType);
			Log.d("ContactsSync", "  Syncing Groups: " + isGroupSupported());
			
			if (bSyncContacts)
			{
				bResult = true;
				
				// Sync HH to PC
				if (!bPurging && !m_bCancel)
				{
					// Handheld-to-PC runs first and is skipped while purging, so local changes are
					// not sent before a purge.
					if (iSyncDirection == 0 || iSyncDirection == -1)
					{
						bResult = syncToCLDB();
					}
				}
				
				// Sync PC to HH
				if (bResult)
				{
					if ((!m_bCancel) && (iSyncDirection == 0 || iSyncDirection == 1))
					{
						bResult = syncToAndroidDB();
					}
					else if ((!m_bCancel) && (iSyncDirection == -1))
					{
						// A handheld-only sync counts as successful here because the
						// PC-to-handheld step does not apply.
						bResult = true;
					}
					else if (m_bCancel)
					{
						Log.d("ContactsSync", "Skipping syncToAndroidDB() since canceling");
					}
				}
				
				if (bResult)
				{
					// This preference is written only after both applicable steps succeed.
					DejaLink.sClSqlDatabase.setPrefLong("lastTrackCheck_PreTime_Contacts", 1, false);
				}
				
				// A canceled sync is reported as failed
				if (m_bCancel) bResult = false;
			}
			else
			{
				// Not supposed to sync contacts, so the sync was a success
				bResult = true;
			}
			
			int sdkVersion = DejaLink.GetSdkVersion();
			DejaLink.sClSqlDatabase.setPrefLong("deviceOsVersion", sdkVersion, false);
			
			logTimeUsed();
		}
		catch(Exception e) {
			Log.e("ContactsSync", "ContactsSync.sync()", e);
		}
		
		
		// Elapsed time in whole seconds, for example 125000 ms gives 125 s, logged as 2 minutes, 5
		// seconds.
		lSyncTime = (System.currentTimeMillis() - lSyncTime) / 1000;
		Log.d("ContactsSync", "Sync Time: " + lSyncTime / 60 + " minutes, " + lSyncTime % 60 + " seconds");
		SYNCRESULT_RESULT = bResult;
		
		Log.d("ContactsSync", "SYNC END (" + bResult + ")");
		m_bSyncing = false;
		
		return bResult;
	}
	
	/***************************************************************************
	* deleteRecord()
	* 
	* Inputs: 
	* Rowid of the contact record
	*
	*
	* Output: True means delete was successful, False means it failed
	***************************************************************************/
	public boolean deleteRecord(long lRawContactID)
	{
		boolean bResult = false;
		String sSelection = null;
		String[] sSelectionArgs = null;
		
		try
		{
			if (DejaLink.useContact20())
			{
				// Under Contact20 the id is also passed as a selection on the contact id field,
				// alongside being appended to the URI.
				sSelection = FIELD_CONTACTID + "=?";
				sSelectionArgs = new String[1];
				sSelectionArgs[0] = Long.toString(lRawContactID);
			}
			Uri uriDelete = Uri.withAppendedPath(CONTACT_URI,  Long.toString(lRawContactID));
			mContent.delete(uriDelete, sSelection, sSelectionArgs);
			// Success means only that no exception was thrown; the number of rows deleted is
			// ignored.
			bResult = true;
		}
		catch(Exception e) {
			Log.e("ContactsSync", "deleteRecord(" + lRawContactID + ")", e);
		}
		
		return bResult;
	}
	
	private int deleteDataRows(long lRawContactID, Uri uri, String sMimeType)
	{
		int iDeleted = 0;
		ArrayList<Long> arrayDeleteIds = null;
		
		String sSelection = FIELD_CONTACTID + "=?";
		String[] sSelectionArgs;
		// Single-statement delete only when a non-empty MIME type is given on the Contact20 path;
		// otherwise rows are found first and deleted one at a time by row id.
		if (DejaLink.useContact20() && sMimeType != null && !sMimeType.equals(""))
		{
			// Clean this in one call
			sSelection += " AND " + FIELD_MIMETYPE + "=?";
			sSelectionArgs = new String[2];
			sSelectionArgs[0] = Long.toString(lRawContactID);
			sSelectionArgs[1] = sMimeType;
		}
		else
		{
			// Loop through all row ids and delete 1 at a time
			arrayDeleteIds = new ArrayList<Long>();
			
			// On this path a non-null type, including an empty string, filters on FIELD_KIND
			// rather than FIELD_MIMETYPE.
			if (sMimeType != null)
			{
				sSelection += " AND " + FIELD_KIND + "=?";
				sSelectionArgs = new String[2];
				sSelectionArgs[0] = Long.toString(lRawContactID);
				sSelectionArgs[1] = sMimeType;
			}
			else
			{
				sSelectionArgs = new String[1];
				sSelectionArgs[0] = Long.toString(lRawContactID);
			}
			
			// Get all row ids that we want to delete
			Cursor cursor = mContent.query(uri, new String[] {FIELD_ROWID}, sSelection, sSelectionArgs, null);
			if (cursor != null)
			{
				for (boolean bLoop = cursor.moveToFirst(); bLoop; bLoop = cursor.moveToNext()) {
					arrayDeleteIds.add(cursor.getLong(0));
				}
				cursor.close();
			}
		}
		
		if (arrayDeleteIds == null)
		{
			Uri uri2 = uri;
			// On the non-Contact20 path with a nonzero id, the contact id is appended to the URI
			// as well as used in the selection.
			if (lRawContactID != 0 && !DejaLink.useContact20()) uri2 = Uri.withAppendedPath(uri,  Long.toString(lRawContactID));
			iDeleted = mContent.delete(uri2, sSelection, sSelectionArgs);
		}
		else
		{
			// Delete all items
			int iCount = arrayDeleteIds.size();
			// The total is the sum of each per-row delete count, so rows already gone add 0 rather
			// than failing.
			for (int i = 0; i < iCount; i++) {
				iDeleted += mContent.delete(Uri.withAppendedPath(uri,  Long.toString(arrayDeleteIds.get(i))), null, null);
			}
		}
		return iDeleted;
	}

	private long findFirstDataRow(long lRawContactID, Uri uri, String sMimeType)
	{
		long lRowId = 0;
		
		String sSelection = FIELD_CONTACTID + "=?";
		String[] sSelectionArgs;
		if (sMimeType != null && !sMimeType.equals(""))
		{
			// There is no space before "AND", so the clause is glued straight onto the "=?" of the
			// contact id condition.
			sSelection += "AND " + FIELD_MIMETYPE + "=?";
			sSelectionArgs = new String[2];
			sSelectionArgs[1] = sMimeType;
		}
		else
		{
			sSelectionArgs = new String[1];
		}
		
		// Index 0 is filled here for both branches; index 1 was set above only when a MIME type
		// was given.
		sSelectionArgs[0] = Long.toString(lRawContactID);
		Cursor cursorFind = mContent.query(uri, new String[] {FIELD_ROWID}, sSelection, sSelectionArgs, null);
		// Returns 0 when the query yields no cursor or no rows, so callers must treat 0 as "not
		// found".
		if (cursorFind != null && cursorFind.getCount() > 0) {
			cursorFind.moveToFirst();
			lRowId = cursorFind.getLong(0);
		}
		if (cursorFind != null) cursorFind.close();
		
		return lRowId;
	}
	
	/***************************************************************************
	* updateSyncCallback()
	* 
	* Optional callback to indicate which stage of the sync we are in and how much
	* progress has been made so far.
	* 
	* Input:
	* iStage - one of SyncCallback.STAGE_XYZ where XYZ is one of the stages of syncing
	* iOnRecord - the record that is currently syncing (i.e. record 1 of 1000 so
	*             iOnRecord would be 1
	* iTotalRecords - total number of records we are syncing (i.e. 1000 if you
	*                 are on record 1 of 1000
	***************************************************************************/
	private void updateSyncCallback(int iStage, int iOnRecord, int iTotalRecords)
	{
		if (mSyncCallback != null) {
			// The conduit is set to 65 before every status update so the receiver knows which
			// conduit the progress belongs to.
			mSyncCallback.setConduit(65);
			mSyncCallback.updateStatus(iStage, iOnRecord, iTotalRecords);
		}
	}
	
	public void setSyncCallback(SyncCallback callback)
	{
		mSyncCallback = callback;
	}
	
	protected boolean syncRecordToCLDB(long lContactID, long lVersion)
	{
		return syncRecordToCLDB(lContactID, lVersion, 0);
	}
	
	
}
