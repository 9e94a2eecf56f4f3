package com.solbenix.androidpcsync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Hashtable;

//==============================================================================
//==============================================================================
//==============================================================================
public class ContactsSync
{
    //--------------------------------------------------------------------------
    private Context mContext = null;
    private ContentResolver mContent = null;

    //--------------------------------------------------------------------------
    private boolean  m_bRereadDevice               = false;
    private boolean  m_bSyncAllAndroidToPC         = false;
    private boolean  m_bIsReadAndroidData          = false;

    private Uri CONTACT_URI = null;
    private String FIELD_ROWID = null;
    private String FIELD_VERSION = null;
    private String FIELD_DELETED = null;
    private String FIELD_ACCOUNTNAME = null;
    private String FIELD_ACCOUNTTYPE = null;

    private String FIELD_MASTER_CONTACTID = null;
    private String FIELD_CUSTOM_RINGTONE = null;

    public int SYNCRESULT_CONTACTS_READ_FROM_DEVICE         = 0;
    public int SYNCRESULT_CONTACTS_READ_FAILED_FROM_DEVICE  = 0;
    public int SYNCRESULT_CONTACTS_DELETED_FROM_DEVICE      = 0;
    public int SYNCRESULT_CONTACTS_UPDATED_FROM_DEVICE      = 0;
    public int SYNCRESULT_CONTACTS_ADDED_FROM_DEVICE        = 0;
    public int SYNCRESULT_CONTACTS_DELETED_FAILED_FROM_DEVICE       = 0;
    public int SYNCRESULT_CONTACTS_ADDED_FAILED_FROM_DEVICE         = 0;

    //Determine where in time the performance is lagging
    private long m_lTotalReadTime                   = 0;
    private long m_lTotalWriteTime                  = 0;

    protected boolean m_bUsingCategoryAccounts = false;

    //----------------------------------------------------------------------------
    private long    m_lSyncMode                 = 0;        //Indicates whether this is a full or incremental sync

    //--------------------------------------------------------------------------
    private String m_sAccountName               = null;
    private String m_sAccountType               = null;

    //--------------------------------------------------------------------------
    private String[][]        m_sAccountEntries = null;

    //--------------------------------------------------------------------------
    private Hashtable< Long, Boolean > m_hashSyncedRecords = null;


    //--------------------------------------------------------------------------
    private static boolean USE_MERGED_RECORDS = false;

    //----------------------------------------------------------------------------
    private long m_lHighestContactID = 0;

    //--------------------------------------------------------------------------
    private boolean m_bCancel = false;

    //--------------------------------------------------------------------------
    private Hashtable<Long, Long> m_hashAndroidIdToCLId = null;


    //--------------------------------------------------------------------------
    protected void logUri( Uri uri )
    {
        String sSelection           = null;
        String [] asSelectionArgs   = null;

        if ( uri.equals( CONTACT_URI ) && DejaLink.useContact20() )
        {
            sSelection = FIELD_DELETED + "=?";
            asSelectionArgs = new String[] { "0" };
        }

        DejaLink.logUri( uri, mContent, sSelection, asSelectionArgs );
    }

    //--------------------------------------------------------------------------
    public boolean syncToCLDB()
    {
        //----------------------------------------------------------------------
        long lSyncMode = DejaLink.sClSqlDatabase.getPrefLong( "syncMode" , 0L );

        // Contacts 2.0 always runs a full scan, whatever syncMode is stored in the preferences, so
        // the incremental "id greater than lastContactId" path is used only by the older contacts
        // provider.
        if ( DejaLink.useContact20() )
            lSyncMode = 0L;

        //----------------------------------------------------------------------
        return( syncToCLDB( lSyncMode ) );
    }

    //--------------------------------------------------------------------------
    public boolean syncToCLDB( ArrayList<AndroidAccount> accounts )
    {
        // An explicit account list always forces a full scan (mode 0), because the incremental
        // path does not filter by account.
        return syncToCLDB( 0, accounts );
    }

    //--------------------------------------------------------------------------
    public boolean syncToCLDB( long lSyncMode )
    {
        return syncToCLDB( lSyncMode, null );
    }

    //--------------------------------------------------------------------------
    public boolean syncToCLDB( long lSyncMode, ArrayList<AndroidAccount> accounts )
    {
        //----------------------------------------------------------------------
        boolean     bResult                 = false;
        boolean     bDoRead                 = false;
        String      sSelection              = null;
        String[]    asSelectionArgs         = null;
        long        lContactID              = 0;
        long        lVersionCL              = 0;
        Cursor      contactIds              = null; //Contains all ID's of the android Contacts
        Cursor      contactIdsCL            = null; //Contains all ID's in the CL database associated with android contacts
        long        lVersionAndroid         = 0;
        int         iRecordsAddedUpdated    = 0;
        Hashtable<Long, Long> hashIdsToVersion      = new Hashtable<Long, Long>(); // Key = ContactId.
        Hashtable<Long, Long> hashMasterIdToId      = new Hashtable<Long, Long>(); // Key = MasterId.
        long        lMasterRecordID         = 0;

        Runtime     rt                      = Runtime.getRuntime();

        String      sRingtoneID             = null;

    	long lWaitTime;

    	ArrayList<String> arraySelectionArgs = new ArrayList<String>();
    	int i = 0;

        //----------------------------------------------------------------------
        Log.d("ContactsSync", "syncToCLDB()");

        //----------------------------------------------------------------------
        try
        {
            //------------------------------------------------------------------
            //Prepare for sync
            loadSettings();

            initializeSync();

            //------------------------------------------------------------------
            m_bRereadDevice = false;

            //------------------------------------------------------------------
            if ((accounts != null) && (accounts.size() > 0))
            {
            	// Each row of m_sAccountEntries holds { account type, account name }, for example
            	// two accounts give a 2 x 2 array. The selection builder reads the columns in this
            	// order.
            	int iNumSelections = 2; // The number colums that will be returned in each row

            	int col = iNumSelections;
                int row = accounts.size();
                int[] aDimensions = new int[] { row, col };
                m_sAccountEntries = (String[][]) Array.newInstance(String.class, aDimensions);
                for (i=0; i < accounts.size(); i++)
                {
                    m_sAccountEntries[i][0] = accounts.get(i).m_sAccountType;
                    m_sAccountEntries[i][1] = accounts.get(i).m_sAccountName;

                    Log.d("ContactsSync", "Syncing using account: " + m_sAccountEntries[i][0] + " (" + m_sAccountEntries[i][1] + ")" );
                }

                // Choosing accounts forces every matching device record to be reread and skips the
                // allowed-records map, so records outside the previous sync set can still come
                // across to the PC.
                m_bRereadDevice = true;
                m_bSyncAllAndroidToPC = true;

                // The first entry becomes the current account. The later DJO-only check looks only
                // at this one, even when several accounts were passed in.
                m_sAccountType = m_sAccountEntries[0][0];
                m_sAccountName = m_sAccountEntries[0][1];

            }

            //------------------------------------------------------------------
            m_lTotalWriteTime = 0;
            m_lTotalReadTime = 0;

            //------------------------------------------------------------------
            Log.d("ContactsSync", "Free Memory (START): " + rt.freeMemory());

            //------------------------------------------------------------------
            m_lSyncMode = lSyncMode;

            long lLastTrackCheck = DejaLink.sClSqlDatabase.getPrefLong( "lastTrackCheck_PreTime_Contacts", 0 );

            // A zero lastTrackCheck means the device state is unknown, so the version comparison
            // cannot be trusted. Every record is reread in full mode.
            if ( lLastTrackCheck == 0 )
            {
                // Last track check has been cleared, so set the flag to reread the device
                Log.d("ContactsSync", "Setting reread flag, since lastTrackCheck preference was cleared");
                m_bRereadDevice = true;
                m_lSyncMode = 0;
            }

            Log.d("ContactsSync", "Last check time: " + lLastTrackCheck );

            // Only allow sync when accounts are being used, or if an application that syncs our DJO account is installed
            if ( !m_bUsingCategoryAccounts && (m_sAccountType != null && m_sAccountType.equalsIgnoreCase( "com.solbenix.androidpcsync" ) && ( m_bRereadDevice == false ) && ( m_bIsReadAndroidData == false )) )
            {
                if ( !DejaLink.isApplicationInstalledThatSyncsToNativeDJOAccount( mContext ) )
                {
                    Log.d("ContactsSync", "Syncing to just the DJO account, skipping syncToCLDB(), since edits not allowed on device");
                    return( true );
                }
            }

            //------------------------------------------------------------------
            // Retrieve cursor of ids in the CL database.
            // We need a list so we can do a fast check during the rest
            // of this method

            lWaitTime = System.currentTimeMillis();

            //------------------------------
            contactIdsCL = DejaLink.sClSqlDatabase.getContactIds( 0 );

            // An empty or null CL cursor leaves hashIdsToVersion empty. Every Android record then
            // gets CL version 0 and is read.
            if (( contactIdsCL != null ) && (contactIdsCL.getCount() > 0 ))
            {
                //--------------------------
                bResult = contactIdsCL.moveToFirst();

                //--------------------------
                // The contact versions in the CL database are compared against the contact versions
                // in the Android database to decide which records need to be read.
                while (bResult && ( m_bCancel == false ))
                {
                    // We need to check for pause input periodically
                    checkPause();

                    // These column positions depend on the column order returned by
                    // getContactIds(). If that query changes, these indexes must change with it.
                    lContactID = contactIdsCL.getLong(1); //Id is second column
                    lVersionCL = contactIdsCL.getLong(4); //Version is 5th (note: zero based)

                    //Add to hash table
                    hashIdsToVersion.put(lContactID, lVersionCL);

                    //Move to next
                    bResult = contactIdsCL.moveToNext();
                }
            }

            //------------------------------------------------------------------
            lWaitTime = System.currentTimeMillis() - lWaitTime;
            Log.d("ContactsSync", "List of " + hashIdsToVersion.size() + " CL records created (" + lWaitTime + "ms)");
            addTimeUsed( "Create list of CL records", lWaitTime );


            //------------------------------------------------------------------
            //Get all people that are not deleted
            if (m_lSyncMode == 0)
            {
                //--------------------------------------------------------------
                String[] asFields = null;


                //--------------------------------------------------------------
                // Restrict to the selected accounts if we have them
                if (DejaLink.useContact20())
                {
                    // Cursor columns are read by position in the loop below: 0 is the row id, 1 is
                    // the version, 2 is the master id and 3 is the ringtone. Keep this array in
                    // that order.
                    asFields = new String[] {FIELD_ROWID, FIELD_VERSION, FIELD_MASTER_CONTACTID, FIELD_CUSTOM_RINGTONE};

                    if (m_sAccountEntries != null)
                    {
                        arraySelectionArgs.clear();

                        // With two accounts the result is "(deleted=?) AND ((type=? AND name=?) OR
                        // (type=? AND name=?))" with args { "0", t1, n1, t2, n2 }. The outer
                        // parentheses keep the OR from escaping the deleted test.
                        sSelection = "(" + FIELD_DELETED + "=?) AND (";
                        arraySelectionArgs.add("0");

                        int iCount = m_sAccountEntries.length;
                        for (int iPos = 0; iPos < iCount; iPos++)
                        {
                        	if (iPos > 0)
                        	{
                        		sSelection += " OR ";
                        	}

                        	sSelection += "(" + FIELD_ACCOUNTTYPE + "=? AND " + FIELD_ACCOUNTNAME + "=?" + ")";
                            arraySelectionArgs.add(m_sAccountEntries[iPos][0]);
                            arraySelectionArgs.add(m_sAccountEntries[iPos][1]);
                        }
                        sSelection += ")";
                        // The placeholders and the args are added in the same order, so the nth
                        // "?" always matches the nth entry in the list.
                        asSelectionArgs = arraySelectionArgs.toArray(new String[arraySelectionArgs.size()]);

                    } else {
                        sSelection = FIELD_DELETED + "=?";
                        asSelectionArgs = new String[1];
                        asSelectionArgs[0] = "0";
                    }
                }
                else
                {
                    asFields = new String[] {FIELD_ROWID};
                    // The old provider has no version column, so every record must be read. In
                    // mode 0 this is set again below for each record anyway.
                    bDoRead = true;
                }

                //--------------------------------------------------------------
                Log.d("ContactsSync", "Selection: " + sSelection);
                if (asSelectionArgs != null)
                {
                    String sLog = null;

                    for (String sArg : asSelectionArgs)
                    {
                        if (sLog != null)
                            sLog += ", " + sArg;
                        else
                            sLog = sArg;
                    }

                    Log.d("ContactsSync", "Selection Args: " + sLog );
                }


                //--------------------------------------------------------------
                lWaitTime = System.currentTimeMillis();

				contactIds = mContent.query(CONTACT_URI, asFields, sSelection, asSelectionArgs, null);

				lWaitTime = System.currentTimeMillis() - lWaitTime;
				addTimeUsed("Retrieve android cursor of ids", lWaitTime);

				if (contactIds != null) {
					Log.d("ContactsSync", "Retrieved android cursor of " + contactIds.getCount() + " ids (" + lWaitTime + "ms)");
				} else {
					Log.d("ContactsSync", "Failed to retrieve android cursor of ids");
				}

            }

            //------------------------------------------------------------------
            //Get people with an id higher than the last contact id
            if (m_lSyncMode == 1)
            {
                //--------------------------------------------------------------
                String[] asFields = null;

                //--------------------------------------------------------------
                long lLastContactId = DejaLink.sClSqlDatabase.getPrefLong("lastContactId", 0);

                // The counter starts at the stored value, so it never moves backwards. If the
                // query returns no rows, the same lastContactId is saved again.
                m_lHighestContactID = lLastContactId; // Need this in here so that if the max is passed to high we can still set the last contact id preference

                //--------------------------------------------------------------
                if (DejaLink.useContact20())
                {
                    asFields = new String[] {FIELD_ROWID, FIELD_VERSION, FIELD_MASTER_CONTACTID, FIELD_CUSTOM_RINGTONE};
                    sSelection = FIELD_DELETED + "=? AND " + FIELD_ROWID + ">?";
                    asSelectionArgs = new String[] { "0", Long.toString(lLastContactId)};
                }
                else
                {
                    asFields = new String[] {FIELD_ROWID};
                    // The "people." prefix qualifies the row id for the old provider's query. Only
                    // the row id column is requested, so only column 0 is valid in this mode.
                    sSelection = "people." + FIELD_ROWID + ">?";
                    asSelectionArgs = new String[] { Long.toString(lLastContactId) };
                }

                //--------------------------------------------------------------
                lWaitTime = System.currentTimeMillis();

                contactIds = mContent.query(CONTACT_URI, asFields, sSelection, asSelectionArgs, null);

                lWaitTime = System.currentTimeMillis() - lWaitTime;
                addTimeUsed("Retrieve android cursor of ids", lWaitTime);

                if (contactIds != null)
                {
                    Log.d("ContactsSync", "Retrieved android cursor of " + contactIds.getCount() + " ids (" + lWaitTime + "ms)");
                } else {
                    Log.d("ContactsSync", "Failed to retrieve android cursor of ids");
                }
            }

            //------------------------------------------------------------------
            //Build a list of which Androids records are allowed, used to decide
            //whether or not to sync a record that changed on the Android
            m_hashAndroidIdToCLId = null;

            if (m_bSyncAllAndroidToPC == false)
            {
                buildAndroidIdToCLIdMap();
            }

            //------------------------------------------------------------------
            long lRecordCount = contactIds.getCount();
            int iOnContact = 0;
            int iContactCount = 0;

            rt.gc();

            //------------------------------------------------------------------
            //Determine if we should try a read from the android
            lWaitTime = System.currentTimeMillis();

            iContactCount = contactIds.getCount();

			//----------------------------------------------------------------------
			//Move to first
			bResult = contactIds.moveToFirst();

			// The writes are batched in one transaction that is reopened every 20 synced records.
			// The transaction is ended after the loop, but it is not ended on the exception path.
			DejaLink.sClSqlDatabase.beginTransaction();

			//----------------------------------------------------------------------
			//While loop for records
			while ((bResult) && (m_bCancel == false))
			{
				checkPause();

                //----------------------------------------------------------------------
                iOnContact++;
                updateSyncCallback(2, iOnContact, iContactCount);

                // Commit our changes every 20 records

           		if ((iRecordsAddedUpdated % 20) == 0 && iRecordsAddedUpdated > 0)
           		{
                    Log.d("ContactsSync", "Committing transaction");

                    DejaLink.sClSqlDatabase.endTransaction();

                    DejaLink.sClSqlDatabase.beginTransaction();

                    //----------------------------------------------------------------------
                    Log.d("ContactsSync", "Free Memory: " + rt.freeMemory());
           		}

                //----------------------------------------------------------------------
                lContactID = contactIds.getLong(0);

                if (DejaLink.useContact20())
                {
                    // lMasterRecordID and sRingtoneID keep their last values under the old
                    // provider, and they are not read there.
                    lMasterRecordID = contactIds.getLong(2);

                    sRingtoneID = contactIds.getString(3);
                }

                //----------------------------------------------------------------------
                //Get the CL record version
                Long lValue = hashIdsToVersion.get(lContactID);

                if (lValue != null)
                {
                    lVersionCL = lValue;
                } else {
                    // 0 marks a record the CL database does not have yet. It fails the "lVersionCL
                    // != 0" test below, so new records are always read.
                    lVersionCL = 0;
                }

				//----------------------------------------------------------------------
				if (m_lSyncMode == 0)
				{
					// Under the old provider lVersionAndroid is never read and stays 0. The
					// version shortcut is disabled there, so every record is read.
					if (DejaLink.useContact20())
						lVersionAndroid = contactIds.getLong(1);

					// A record is skipped only when both versions match, the CL version is known,
					// and no reread was forced. For example, CL version 5 and Android version 5
					// skips; CL version 5 and Android version 6 reads.
					if (DejaLink.useContact20() && (lVersionCL != 0) && (lVersionAndroid == lVersionCL) && (m_bRereadDevice == false))
					{
						bDoRead = false;
					}
					else
					{
						bDoRead = true;
					}

					//----------------------------------------------------------------------
					if (lRecordCount < 10)
					{
						Log.d("ContactsSync", "AndroidVersion: " + lVersionAndroid + ", CLVersion: " + lVersionCL + ", ID: " + lContactID);
					}
				}

                //------------------------------------------------------------------
                //Always read android, if scanning for new records
                if (m_lSyncMode == 1)
                {
                    bDoRead = true;
                }

                //------------------------------------------------------------------
                // When a map of allowed Android records exists, only sync records found in it
                if ( m_hashAndroidIdToCLId != null && m_hashAndroidIdToCLId.get(lContactID) == null )
                {
                    bDoRead = false;
                }

                //------------------------------------------------------------------
                // Check if we need to sync the record in.
                // this is to ensure we only write the first android contact in the merged contacts
                if (DejaLink.useContact20() && USE_MERGED_RECORDS)
                {
                    // Check if the master record has been synced in.
                    lValue = hashMasterIdToId.get(lMasterRecordID);

                    if (lValue == null)
                    {
                        hashMasterIdToId.put(lMasterRecordID, lContactID);
                    }
                    else
                    {
                        // Master record found, so don't sync in the android contact.
                        bDoRead = false;
                    }
                }

                //----------------------------------------------------------------------
                //Sync the record
                if (bDoRead == true)
                {

                    // Without merged records, the master id passed on is always 0, whatever column
                    // 2 held.
                    if (USE_MERGED_RECORDS == false)
                        lMasterRecordID = 0;

                    //If we haven't already synced it
                    if (m_hashSyncedRecords.get( lContactID ) == null)
                    {
                        boolean bResultsSync = false;

                        iRecordsAddedUpdated++;

                        //------------------------------------------------------------------
                        //Sync the record
                        if ( DejaLink.useContact20() )
                        {
                            // The new path takes the Android version so the CL side can store it
                            // for the next comparison. The old path takes the CL version instead.
                            bResultsSync = syncRecordToCLDB2( lContactID, lVersionAndroid, lMasterRecordID, sRingtoneID );
                        }
                        else
                        {
                            bResultsSync = syncRecordToCLDB( lContactID, lVersionCL, lMasterRecordID );
                        }

                        if ( bResultsSync )
                            SYNCRESULT_CONTACTS_READ_FROM_DEVICE += 1;
                        else
                            SYNCRESULT_CONTACTS_READ_FAILED_FROM_DEVICE += 1;
                    }
                }

				// Get the next cursor record
				bResult = contactIds.moveToNext();

                //----------------------------------------------------------------------
                if (lContactID > m_lHighestContactID)
                {
                    m_lHighestContactID = lContactID;
                }
			}

		    // Commit our changes to the DB
			DejaLink.sClSqlDatabase.endTransaction();



            //------------------------------------------------------------------
            lWaitTime = System.currentTimeMillis() - lWaitTime;
            addTimeUsed( "Scan and sync changes phase", lWaitTime );


            //------------------------------------------------------------------
            if (m_bCancel == false)
            {
                //Handle deletions
                if ((m_lSyncMode == 0) && (m_bRereadDevice == false))
                {
                    syncDeleteAndroidRecords();
                }

                //Save the last contactID
                DejaLink.sClSqlDatabase.setPrefLong("lastContactId", m_lHighestContactID, false);
            }
        }
        catch (Exception eTmp)
        {
            //------------------------------------------------------------------
            Log.e("ContactsSync", "syncToCLDB()", eTmp);

            // Setting m_bCancel on error makes the final result false, and it also stops any
            // further loops that check it.
            m_bCancel = true;
            bResult = false;
        }

		// Close the cursors
		if (contactIds != null)
			contactIds.close();

		// The cursors are closed outside the try block, so they are released on both the success
		// path and the error path.
		if (contactIdsCL != null)
			contactIdsCL.close();

        //----------------------------------------------------------------------
        if (m_bCancel == false)
            bResult = true;

        //----------------------------------------------------------------------
        Log.d("ContactsSync", "Sync Summary: " + SYNCRESULT_CONTACTS_ADDED_FROM_DEVICE + " added, " + SYNCRESULT_CONTACTS_UPDATED_FROM_DEVICE + " updated, " + SYNCRESULT_CONTACTS_DELETED_FROM_DEVICE + " deleted");

        if ((SYNCRESULT_CONTACTS_ADDED_FAILED_FROM_DEVICE > 0) || (SYNCRESULT_CONTACTS_ADDED_FAILED_FROM_DEVICE > 0)|| (SYNCRESULT_CONTACTS_DELETED_FAILED_FROM_DEVICE > 0))
            Log.d("ContactsSync", "Failures: " + SYNCRESULT_CONTACTS_ADDED_FAILED_FROM_DEVICE + " adds failed, " + SYNCRESULT_CONTACTS_ADDED_FAILED_FROM_DEVICE + " updates failed, " + SYNCRESULT_CONTACTS_DELETED_FAILED_FROM_DEVICE + " deletes failed");


        Log.d("ContactsSync", "Free Memory (END): " + rt.freeMemory());

        //----------------------------------------------------------------------
        return bResult;
    }

}
