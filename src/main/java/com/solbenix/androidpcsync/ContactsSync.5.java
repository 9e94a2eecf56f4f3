package com.solbenix.androidpcsync;

import android.database.Cursor;
import java.util.ArrayList;
import java.util.Hashtable;

public class ContactsSync {

	 // The highest (latest created) Autoid that has had data sent to it, just used when purging
	private long 		 m_lHighestContactID = 0;
	
	private boolean      	m_bCancel 				= false;

	// THE ACCOUNT WE'RE POPULATING
	// (set in sync settings)
	private String	     m_sAccountName 						= null;
    // WHETHER OR NOT WE SHOULD USE CATEGORIES
    // (set in sync settings)
	private boolean		 m_bSyncUsingCategories = false;
	
	// Information to return from the sync operation
	public boolean SYNCRESULT_PURGED;
	public int SYNCRESULT_CONTACTS_ADDED_TO_DEVICE;
	public int SYNCRESULT_CONTACTS_UPDATED_TO_DEVICE;
	public int SYNCRESULT_CONTACTS_DELETED_TO_DEVICE;
	public int SYNCRESULT_CONTACTS_ADDED_FAILED_TO_DEVICE;
	public int SYNCRESULT_CONTACTS_UPDATED_FAILED_TO_DEVICE;
	public int SYNCRESULT_CONTACTS_DELETED_FAILED_TO_DEVICE;
	
	// ARRAY
	// IF NON-NULL, THE CALLER HAS SPECIFIED A SPECIFIC CONTACTS TO SYNC TO THE PDA
	private ArrayList<Long> m_arraySyncAutoIds = null;

    // BENCHMARK VARIABLES
    private long m_lTotalWriteTime;
    private long m_lTotalReadTime;
    private boolean m_bSyncPrivate;

	
	// SYNC!
	public boolean syncToAndroidDB() {
		// This is never set to false. The method returns false only when the purge fails.
		boolean bSuccess = true;

        Runtime rt = Runtime.getRuntime();

		// DOWNLOAD ANY NEW/UPDATED CONTACTS FROM THE PC
		long lLatestLastSyncPC = 0;

        // TRACKS WHETHER A RECORD HAS ALREADY BEEN SYNCED
        Hashtable<Long, Boolean> hashSyncedIds = new Hashtable<Long,Boolean>();
		
		Log.d ("ContactsSync","syncToAndroidDB()");

		// INITIALIZE/LOAD SETTINGS
		loadSettings();
		initializeSync();
		
		m_lTotalWriteTime = 0;
		m_lTotalReadTime  = 0;
		
		Log.d("ContactsSync", "Free Memory (START): " +  rt.freeMemory()); 

		long lLastSyncPC = DejaLink.sClSqlDatabase.getPrefLong("lastSync_PcTime", 0);
		long lLastSyncPCDeviceProcessed = DejaLink.sClSqlDatabase.getPrefLong("lastSync_PcTime_PreProcessed", 0);
		
		String sPurge = DejaLink.sClSqlDatabase.getPrefStr("purge", null);
		DejaLink.sClSqlDatabase.getPrefStr("excludedCategoriesA", null);

		long lLastSyncToAndroid = DejaLink.sClSqlDatabase.getPrefLong("lastSyncToAndroid", 0);

		boolean bPurging = false;
		
		if (sPurge != null && (sPurge.contains("A") || sPurge.contains("a"))) {
			
			if (!purgeContacts()) {
				return false;
			} else {
				
				// A purge zeroes both cutoffs for this run only, so every contact the query
				// returns is treated as new or changed and sent again.
				lLastSyncPCDeviceProcessed = 0;
				lLastSyncToAndroid = 0;
				bPurging = true;
				SYNCRESULT_PURGED = true;
			}
		}
		
		// RETRIEVE CONTACT IDS THAT HAVE BEEN MODIFIED SINCE THE LAST SYNC DATE
		Cursor cursor = null;
		
		rt.gc();

        cursor = DejaLink.sClSqlDatabase.getContactIds( lLastSyncPCDeviceProcessed,
                                                        lLastSyncToAndroid,
                                                        "_id ASC",
                                                        m_bSyncPrivate);
		
		Log.d("ContactsSync", "Retrieving contacts since " + lLastSyncPCDeviceProcessed + " (LastSyncToAndroid = " + lLastSyncToAndroid + ")" );

		boolean bLoop = false;

		int iOnContact = 0;

        if(cursor != null && cursor.getCount() > 0) {
			
			int iContactCount = cursor.getCount();
		
			Log.d("ContactsSync", "Found " + iContactCount + " contacts");

            // Cancel is checked on each step, so a cancel stops the loop after the current record.
            for (bLoop = cursor.moveToFirst(); bLoop && !m_bCancel; bLoop = cursor.moveToNext()) {

                checkPause();

                iOnContact++;

                updateSyncCallback(1, iOnContact, iContactCount);

                if(iOnContact % 25 == 0) {
                    Log.d("ContactsSync","Free Memory: " + rt.freeMemory());
                }

                long lRawContactID = 0;

                // PRE-PROCEED RAW CONTACT ID
                String sRawContactID = cursor.getString(1);

                if (sRawContactID != null && !sRawContactID.equals("")) {
                    try {
                        // If parsing fails, the id stays 0, so the record is counted as an add
                        // instead of an update.
                        lRawContactID = Long.parseLong(sRawContactID);
                    } catch (NumberFormatException e) {
                        Log.e("ContactsSync", "Invalid contact id for edit: " + sRawContactID, e);
                    }
                }

                // AUTOID
                long lAutoid = cursor.getLong(0);

                // MOD TIME
                long lModifiedPC = cursor.getLong(3);

                // IS RECORD DELETED
                long lDeleted = cursor.getLong(2);

                // LAST SYNC TO PDA
                cursor.getLong(8);

                // MODIFIED FOR PDA
                long lModifiedForAndroid = cursor.getLong(9);

                if (lModifiedPC > lLatestLastSyncPC) {
                    lLatestLastSyncPC = lModifiedPC;
                }

                String sCategory = cursor.getString(6);

                // An empty primary category falls back to the value in column 5 before the sync
                // check.
                if (sCategory == null || sCategory.length() == 0) {
                    sCategory = cursor.getString(5);
                }

                // PRE-PROCESS THE RECORD
                if ((lModifiedPC <= lLastSyncPCDeviceProcessed && lRawContactID != 0 && (lModifiedForAndroid <= lLastSyncToAndroid || lLastSyncToAndroid <= 0))
                        || lDeleted != 0) {

                    // A record is skipped when it is flagged deleted, or when all of these hold:
                    // its PC mod time is at or before the processed cutoff, it already has a
                    // device raw contact id, and either it has not changed for Android since the
                    // last device sync or no device sync time is stored.
                    if (lDeleted != 0) {
                        Log.d("ContactsSync", "Record flagged as deleted, ignoring");
                    } else {
                        Log.d("ContactsSync", "Record not modified, not sending");
                    }

                } else if (!isCategorySyncable(sCategory)) {

                    Log.d("ContactsSync", "Record is in category not enabled for sync, ignoring");

                } else {

                    // SYNC!

                    // IF A CATEGORY/SUB-ACCOUNT AND SYNCING BY SUB-ACCOUNTS ARE ENABLED
                    // MAKE SURE WE USE ONE
                    if (m_bSyncUsingCategories) {
                        // The account set here carries over to later records. It also carries into
                        // the passed-in id loop, which never sets it.
                        m_sAccountName = getAccount(sCategory);
                    }

                    boolean bUpdateSuccess = syncRecordToAndroidDB(lAutoid, lRawContactID);

                    // UPDATE OUR RECORD COUNTS
                    if (bUpdateSuccess) {
                        // A raw contact id of 0 means the contact has no device entry yet, so
                        // success or failure counts as an add.
                        if (lRawContactID == 0) {
                            SYNCRESULT_CONTACTS_ADDED_TO_DEVICE++;
                        } else {
                            SYNCRESULT_CONTACTS_UPDATED_TO_DEVICE++;
                        }
                    } else {
                        if (lRawContactID == 0) {
                            SYNCRESULT_CONTACTS_ADDED_FAILED_TO_DEVICE++;
                        } else {
                            SYNCRESULT_CONTACTS_UPDATED_FAILED_TO_DEVICE++;
                        }
                    }

                    // Only records actually sent are marked. Skipped ones can still be sent by the
                    // passed-in id loop below.
                    hashSyncedIds.put(lAutoid, true);

                }
			}
		} else {
			Log.d("ContactsSync", "Found 0 contacts");	
		}

        // PROCESSED PASSED IN ID'S
        if( m_arraySyncAutoIds != null) {

            long lAutoid;
            int iArraySize = m_arraySyncAutoIds.size();

            Log.d("ContactsSync", "syncToAndroidDB() processing passed in id list: " + iArraySize + " records");

            for (int iOnArray = 0; iOnArray < iArraySize; iOnArray++) {

                // The progress index here starts at 0, whereas the cursor loop reports from 1.
                updateSyncCallback(1, iOnArray, iArraySize);

                checkPause();

                lAutoid = m_arraySyncAutoIds.get(iOnArray).longValue();

                // SKIP RECORDS THAT WERE SYNCED ALREADY
                if(!hashSyncedIds.containsKey(lAutoid)) {

                    long lRawContactID = DejaLink.sClSqlDatabase.getContactAndroidId(lAutoid);

                    boolean bUpdateSuccess = syncRecordToAndroidDB(lAutoid, lRawContactID);

                    // UPDATE OUR RECORD COUNTS
                    if (bUpdateSuccess) {
                        if (lRawContactID == 0) {
                            SYNCRESULT_CONTACTS_ADDED_TO_DEVICE++;
                        } else {
                            SYNCRESULT_CONTACTS_UPDATED_TO_DEVICE++;
                        }
                    } else {
                        if (lRawContactID == 0) {
                            SYNCRESULT_CONTACTS_ADDED_FAILED_TO_DEVICE++;
                        } else {
                            SYNCRESULT_CONTACTS_UPDATED_FAILED_TO_DEVICE++;
                        }
                    }
                }
            }
        }

		if(cursor != null) {
			cursor.close();
		}
		cursor = null;

		// ONLY BOTHER TO PURGE CONTACTS IF THE LAST SYNC TIME TO THE PDA WAS NON-ZERO
		// meaning we HAVE previously synced to the PDA
		if (!m_bCancel) {
		
			// This runs only when not cancelled. The cursor is closed after the block either way.
			cursor = DejaLink.sClSqlDatabase.getContactDeletedIds();
	
			if (cursor != null && cursor.getCount() > 0) {
	
				// Device contacts are removed only if an earlier sync has set a processed cutoff.
				// After a purge the cutoff was reset to 0, so this step is skipped, but the local
				// rows flagged deleted below are still removed.
				if (lLastSyncPCDeviceProcessed > 0) {
					
					// REMOVE ANY CONTACTS FROM THE PDA THAT ARE FLAGGED AS DELETED
					for (bLoop = cursor.moveToFirst(); bLoop && !m_bCancel; bLoop = cursor.moveToNext()) {
	
						checkPause();
						
						long lRawContactID = 0;
	
						String sRawContactID = cursor.getString(1);
	
						if (sRawContactID != null && !sRawContactID.equals("")) {
							try {
								lRawContactID = Long.parseLong(sRawContactID);
	
							} catch (NumberFormatException e) {
								Log.e("ContactsSync", "Invalid contact id for edit: " + sRawContactID, e);
							}
						}
	
						boolean bDeleteSucess = deleteRecord(lRawContactID);
	
						if (bDeleteSucess) {
							SYNCRESULT_CONTACTS_DELETED_TO_DEVICE++;
						} else {
							SYNCRESULT_CONTACTS_DELETED_FAILED_TO_DEVICE++;
						}
					}
				}
	
				// FOR ALL, NOW DELETE ANY RECORDS FLAGGED AS DELETED
				// REGARDLESS OF THE VALUE OF THE DATECUTOFF
	
				String sSelection = "clxdeleted"
						+ "=?";
	
				String[] sSelectionArgs = new String[1];
	
				sSelectionArgs[0] = Integer.toString(1);
	
				// This removes every row flagged deleted, whether or not its device contact was
				// deleted above.
				DejaLink.sClSqlDatabase.delete(CL_Tables.ClxContacts.CONTENT_URI, sSelection, sSelectionArgs);
			}
		}

        if(cursor != null) {
            cursor.close();
        }
		
		// UPDATE LAST SYNC DATE AND SAVE WHETHER OR NOT WE'VE DONE A SYNC SINCE APP INSTALL OR THE 'PURGE'
        if(!m_bCancel) {

            // The stored PC time only moves forward. For example, with a pref of 1000 and a newest
            // record time of 1200, 1200 is saved. With a newest record time of 900, 1000 is kept.
            if (lLatestLastSyncPC > lLastSyncPC) {
                lLastSyncPC = lLatestLastSyncPC;
                DejaLink.sClSqlDatabase.setPrefLong("lastSync_PcTime", lLastSyncPC);

                Log.d("ContactsSync", "Latest mod time on record(s) is later than pref value, using record mod time instead");
            }

            Log.d("ContactsSync", "Saving last PC sync date: " + lLastSyncPC);

            DejaLink.sClSqlDatabase.setPrefLong("lastSync_PcTime_PreProcessed", lLastSyncPC, false);

            Log.d("ContactsSync", "Setting Last PC Sync time: " + lLastSyncPC);

            // CLEAR THE PURGE FLAG FOR CONTACTS

            if (sPurge != null) {
                // Only the contacts letter, in either case, is removed. Any other letters in the
                // purge flag are kept for their own syncs.
                sPurge = sPurge.replace("A", "");
                sPurge = sPurge.replace("a", "");

                DejaLink.sClSqlDatabase.setPrefStr("purge", sPurge, false);

                Log.d("ContactsSync", "syncToAndroidDB() - Clearing purge flag for contacts: " + sPurge);
            }

            if (bPurging) {
                // UPDATE LAST CONTACT ID PROCESSED DURING SYNC DURING A PURGE
                DejaLink.sClSqlDatabase.setPrefLong("lastContactId", m_lHighestContactID, false);
            }

            // This cutoff is device wall-clock time, while the two PC prefs hold record mod times
            // from the PC. The two are compared only against their own kind.
            DejaLink.sClSqlDatabase.setPrefLong("lastSyncToAndroid", System.currentTimeMillis());

        } else {
            Log.d("ContactsSync", "syncToAndroidDB() - Sync canceled, not updating purge flags, keeping: " + sPurge);
        }

		// UPDATE DATABASE WITH NEWLY INSERTED CONTACTS ETC
		commitAndroidChanges();
		
		Log.d("ContactsSync", "Sync Results: "
				+ SYNCRESULT_CONTACTS_ADDED_TO_DEVICE + " added, "
				+ SYNCRESULT_CONTACTS_UPDATED_TO_DEVICE + " updated, "
				+ SYNCRESULT_CONTACTS_DELETED_TO_DEVICE + " deleted");

		if ( SYNCRESULT_CONTACTS_ADDED_FAILED_TO_DEVICE > 0 ||
			 SYNCRESULT_CONTACTS_UPDATED_FAILED_TO_DEVICE > 0 ||
		     SYNCRESULT_CONTACTS_DELETED_FAILED_TO_DEVICE > 0) {
			
			Log.d("ContactsSync", "Failures: "
					+ SYNCRESULT_CONTACTS_ADDED_FAILED_TO_DEVICE + " adds failed, "
					+ SYNCRESULT_CONTACTS_UPDATED_FAILED_TO_DEVICE + " updates failed, "
					+ SYNCRESULT_CONTACTS_DELETED_FAILED_TO_DEVICE + " deletes failed");
		}
		
		Log.d("ContactsSync", "Free Memory (END): " +  rt.freeMemory()); 
		
		return(bSuccess);
	}

}
