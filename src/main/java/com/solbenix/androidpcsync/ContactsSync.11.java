package com.solbenix.androidpcsync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class ContactsSync 
{
	private static boolean USE_MERGED_RECORDS = false;
	
	private Context mContext = null;
	private ContentResolver mContent = null;

	private Hashtable <Long, String> m_hashGroupIdToName = null;
	private Hashtable <Long, String> m_hashGroupIdToType = null;
	private Hashtable <String, Long> m_hashGroupNameToId = null;
	private HashMap<String, ContactGroup> 	m_hashGroupNameToContactGroup = null;

	
	private boolean				m_bCancel = false;
	
	private long	m_lSystemGroupContactsID = 0;
	
	private String m_sAccountName = null;
	private String m_sAccountType = null;
	
	private Uri CONTACT_URI;
	private Uri CONTACT_GROUP_URI;
	
	private String[] FIELDS_GROUP;
	
	private String FIELD_ROWID;
	private String FIELD_DELETED;
	private String FIELD_ACCOUNTNAME;
	private String FIELD_ACCOUNTTYPE;
	private String FIELD_MASTER_CONTACTID;

	public int SYNCRESULT_CONTACTS_DELETED_FROM_DEVICE = 0;
	public int SYNCRESULT_CONTACTS_DELETED_FAILED_FROM_DEVICE = 0;
	
	private String[][] m_sAccountEntries;
	
	public interface DeleteCallback
	{
		void OnDelete(int iDeleteCount, int iDeleteCountTotal, int iDeletesFailed);
		void OnComplete();
	}
	
    public static class ContactGroup
    {
    	public long		m_lID		= 0;
    	public String	m_sName		= null;
    	public String	m_sAccountName = null;
    	public String	m_sAccountType = null;
    	public boolean	m_bSynced = false;
    }
	
	public boolean syncDeleteAndroidRecords()
    {
		boolean		bResult			= false;
		Cursor		cursorIds		= null;
		long		lRawContactID	= 0;
		long		lMasterContactID= 0;
		String		sDeleteInfoText;
        Cursor 		cursorDeleteInfo;
		long		lWaitTime;
		long		lAutoid;
		long		lIDCL;
		int			i = 0;
		int			iCount = 0;
		int			iOnCLId = 0;
		int			iCLIdCount = 0;
		int			iOnContact = 0;
    	String[]	sIdsFields = new String[] { FIELD_ROWID };
    	String[]	sMergeFields = new String[]{"id"};
    	ArrayList<Long> arrayDeletedIds = new ArrayList<Long>();
    	HashMap<Long, Long> hashMasterIdToId = new HashMap<Long, Long>();
    	boolean		bLoop;
    	boolean		bLoopCL;
    	boolean		bAccountInSync;
    	String 		sSelection;
    	String[] 	sSelectionArgs;
    	ArrayList<String> arraySelectionArgs = new ArrayList<String>();
    	String[]	sDeleteInfoFields = new String[] {"fullName", "_id"};
    	String 		sDeleteInfoSelection = "_id=?";
    	String[]	sDeleteInfoSelectionArgs = new String[] {"0"};
    	ClSqlDatabase.IdInfo info;
    	
    	try
    	{
    		Log.d("ContactsSync", "syncDeleteAndroidIds()");
    		
    		loadSettings();
    		initializeSync();

    		lWaitTime = System.currentTimeMillis();

    		if (DejaLink.useContact20())
    		{
    			if (m_sAccountEntries != null)
    			{
    		        arraySelectionArgs.clear();
    		        // Only rows not flagged deleted, in any of the configured accounts. The
    		        // selection gets one "(type=? AND name=?)" pair per entry, so with 2 entries
    		        // there are 5 arguments: "0" followed by type and name for each entry.
    		        sSelection = "(" + FIELD_DELETED + "=?) AND (";
    		        arraySelectionArgs.add("0");
    		        iCount = m_sAccountEntries.length;
    		        
    		        for (i = 0; i < iCount; i++)
    		        {
    		        	if (i > 0)
    		        		sSelection += " OR ";
    		        	
    		        	sSelection += "(" + FIELD_ACCOUNTTYPE + "=? AND " + FIELD_ACCOUNTNAME + "=?)";
    		        	arraySelectionArgs.add(m_sAccountEntries[i][0]);
    		        	arraySelectionArgs.add(m_sAccountEntries[i][1]);
    		        }
    		        
    		        sSelection += ")";
    		        
    		        sSelectionArgs = arraySelectionArgs.toArray(new String[arraySelectionArgs.size()]);
    			}
    			else
    			{
        			sSelection = FIELD_DELETED + "=?";
        			sSelectionArgs = new String[1];
        			sSelectionArgs[0] = "0";
    			}

    			// The second column is the master contact id, read into lMasterContactID only when
    			// the contacts 2.0 columns are in use.
    			sMergeFields = new String[]{FIELD_ROWID, FIELD_MASTER_CONTACTID};
    			cursorIds = mContent.query(CONTACT_URI, sMergeFields, sSelection, sSelectionArgs, FIELD_ROWID + " ASC");
    		}
    		else
        		cursorIds = mContent.query(CONTACT_URI, sIdsFields, null, null, FIELD_ROWID + " ASC");
    		
    		Log.d("ContactsSync", "Building id list from our db");
    		// Sorted by id ASC so its order matches the device cursor's FIELD_ROWID ASC order; the
    		// merge walk below depends on both lists sharing that order.
    		ArrayList<ClSqlDatabase.IdInfo> arrayCLIds = DejaLink.sClSqlDatabase.getContactIdInfo(0, "id ASC");
    		
			bLoop = cursorIds.moveToFirst();
			iOnCLId = 0;
			iCLIdCount = arrayCLIds.size();
			
    		if (bLoop)
    		{
    			lRawContactID = cursorIds.getLong(0);
    			
    			if (DejaLink.useContact20())
    				lMasterContactID = cursorIds.getLong(1);
    		}
    		
    		lWaitTime = System.currentTimeMillis() - lWaitTime;
    		addTimeUsed("Build ids in android and our db", lWaitTime);
    		Log.d("ContactsSync", "CL Count: " + iCLIdCount + ", Android Count: " + cursorIds.getCount());
    		
    		// Assumes m_sAccountEntries is non-null here. When it is null, the exception is caught
    		// by the handler below and no deletes are applied.
    		iCount = m_sAccountEntries.length;
    		lWaitTime = System.currentTimeMillis();
    		
			bLoopCL = iOnCLId < iCLIdCount;
			while (bLoopCL && !m_bCancel)
			{
		    	checkPause();
	        	iOnContact++;
	    		// The second and third arguments are the position and that position plus one,
	    		// because the total number of items is not known while scanning.
	    		updateSyncCallback(3, iOnContact, iOnContact + 1);
	        	
	    		info = arrayCLIds.get(iOnCLId);
			
    			lAutoid = info.m_lAutoId;
    			lIDCL = info.m_lAndroidId;
    			
    			if (bLoop && USE_MERGED_RECORDS)
    			{
    				// Both lists are in ascending id order, so the device cursor only moves
    				// forward until its raw id reaches the stored android id; each row is read
    				// once across the whole scan. A raw id whose master contact id was already
    				// seen is skipped as well.
    				while (bLoop && (lRawContactID < lIDCL || hashMasterIdToId.get(lMasterContactID) != null))
    				{
    					if (hashMasterIdToId.get(lMasterContactID) != null)
    						Log.d("ContactsSync", "Skipping over merged record: " + lRawContactID);
    					
    					if (DejaLink.useContact20())
    						hashMasterIdToId.put(lMasterContactID, lRawContactID);

    					bLoop = cursorIds.moveToNext();
    					
    		    		if (bLoop)
    		    		{
    		    			lRawContactID = cursorIds.getLong(0);
    		    			
    		    			if (DejaLink.useContact20())
    		    				lMasterContactID = cursorIds.getLong(1);
    		    		}
    				}
    			}
    			else if (bLoop)
    			{
    				// Merge walk over two ascending lists: move the device cursor forward until
    				// its raw id is at least the stored android id. For example, with stored ids
    				// 3, 7 and device ids 3, 5, 9, id 3 matches, and for id 7 the cursor moves to
    				// 9, so 7 counts as deleted on the device.
    				while (bLoop && lRawContactID < lIDCL)
    				{
    					bLoop = cursorIds.moveToNext();
	    				if (bLoop)
	    					lRawContactID = cursorIds.getLong(0);
    				}
    			}
    			
    			// The record's android id is no longer on the device, so it was deleted there
    			if ((lRawContactID > lIDCL || !bLoop) && lIDCL != 0)
    			{
    				// A missing id is only treated as a delete when the stored record's account
    				// type and name both match one of the account entries, compared without case;
    				// empty or null account fields never match.
    				bAccountInSync = false;
        			for (i = 0; i < iCount; i++)
        			{
        				if (info.m_sAccountName != null && info.m_sAccountType != null && info.m_sAccountName.length() > 0 && info.m_sAccountType.length() > 0 && info.m_sAccountName.equalsIgnoreCase(m_sAccountEntries[i][1]) && info.m_sAccountType.equalsIgnoreCase(m_sAccountEntries[i][0]))
        					bAccountInSync = true;
        			}

        			if (bAccountInSync)
        				arrayDeletedIds.add(lAutoid);
        			else
        				Log.d("ContactsSync", "Ignoring delete since account not in sync (" + info.m_sAccountName + ", " + info.m_sAccountType + ") " + lAutoid);
    			}
    			
    			iOnCLId++;
    			bLoopCL = iOnCLId < iCLIdCount;
			}
    		
    		lWaitTime = System.currentTimeMillis() - lWaitTime;
    		addTimeUsed("Scan for deleted ids", lWaitTime);
    		
    		lWaitTime = System.currentTimeMillis();

    		// Deletes are collected first and applied after the scan, so the local table is not
    		// changed while arrayCLIds is being walked.
    		iCount = arrayDeletedIds.size();
    		Log.d("ContactsSync", "syncDeleteAndroidRecords() found " + iCount + " deletes");
    		for (i = 0; i < iCount; i++)
    		{
            	if (!m_bCancel)
            	{
            		checkPause();
                	lAutoid = arrayDeletedIds.get(i);

                	// Only the first five deletes are logged with the contact name, which costs an
                	// extra query each; after that a single "Deleting more..." line is written.
                	if (i < 5)
                	{
                		if (Log.m_bLoggingEnabled)
                		{
                    		sDeleteInfoText = "";
                    		sDeleteInfoSelectionArgs[0] = Long.toString(lAutoid);
                            cursorDeleteInfo = DejaLink.sClSqlDatabase.getContacts(sDeleteInfoFields, sDeleteInfoSelection, sDeleteInfoSelectionArgs);
                            if (cursorDeleteInfo != null)
                            {
                            	if (cursorDeleteInfo.moveToFirst())
                            		sDeleteInfoText = cursorDeleteInfo.getString(0);
                            	
                            	cursorDeleteInfo.close();
                            }
                            
                            Log.d("ContactsSync", "Deleting id " + lAutoid + " (" + sDeleteInfoText + ")");
                		}
                	}
                	else if (i == 5)
                		Log.d("ContactsSync", "Deleting more...");
                	
                    // Counted as deleted only when the local delete reports at least one row
                    // removed; a result of zero counts as failed.
                    if (DejaLink.sClSqlDatabase.delete(Uri.withAppendedPath(CL_Tables.ClxContacts.CONTENT_URI, Long.toString(lAutoid)), null, null) > 0)
                    	SYNCRESULT_CONTACTS_DELETED_FROM_DEVICE++;
                    else
                    	SYNCRESULT_CONTACTS_DELETED_FAILED_FROM_DEVICE++;
            	}
    		}

    		lWaitTime = System.currentTimeMillis() - lWaitTime;
    		Log.d("ContactsSync", "syncDeleteAndroidRecords() - deletes completed (" + lWaitTime + "ms)");
    		addTimeUsed("Sync deletes from android", lWaitTime);
    	}
    	catch (Exception e)
    	{
    		Log.e("ContactsSync", "syncDeleteAndroidRecords()", e);
    	}
	    
	    if (cursorIds != null)
	    	cursorIds.close();
	    // Always returns false, whatever the outcome.
	    return bResult;
    }    
    
    /**
     * Returns the group's name from column 0 of the group row with this _id, or null when no such
     * row exists or the contacts 2.0 columns are not in use.
     */
    private String lookupGroupName(long lID)
    {
		String		sGroupName = null;
		
		if (DejaLink.useContact20())
		{
			Cursor cursor = null;
			
    		cursor = mContent.query(CONTACT_GROUP_URI, FIELDS_GROUP, "_id=?", new String[] {Long.toString(lID)}, null);
    		if (cursor != null)
    		{
    			if (cursor.moveToFirst())
    				sGroupName = cursor.getString(0);
    			
    			cursor.close();
    		}
		}
    	
    	return sGroupName;
    }
    
	/**
	 * Rebuilds the group id and name tables from the device, resolves the default contacts system
	 * group id, and keys the account groups by "NAME-ACCOUNTNAME-ACCOUNTTYPE" in upper case.
	 * Always returns false.
	 */
	private boolean buildGroupMap()
    {
		boolean		bResult			= false;
		String		sType;
		String		sName;
		String		sSystemID;
        Cursor 		cursor			= null;
		long		lID;
		int			iCount;
		long		lPossibleSystemGroupContact = 0;
		boolean		bLoop = false;
		String		sAccountType = "";
		String		sAccountName = "";
		ArrayList<ContactGroup> arrayGroups;
		String sMapName;
		
    	Log.d("ContactsSync", "buildGroupMap()");
    	try
    	{
    		// Initialize
    		m_hashGroupIdToName = new Hashtable <Long, String> ();
    		m_hashGroupNameToId = new Hashtable <String, Long> ();
    		m_hashGroupIdToType = new Hashtable <Long, String> ();
    
    		// Lookup groups
    		if (DejaLink.useContact20())
    			cursor = mContent.query(CONTACT_GROUP_URI, FIELDS_GROUP, "deleted=?", new String[]{"0"}, null);
    		else
    			cursor = mContent.query(CONTACT_GROUP_URI, FIELDS_GROUP, null, null, null);
    		
    		m_lSystemGroupContactsID = 0;
    		if (cursor != null)
    		{
    			iCount = cursor.getCount();
    			Log.d("ContactsSync", "Found " + iCount + " groups");
    			
    			// Go through lookup
    			bLoop = cursor.moveToFirst();
    			while (bLoop)
    			{
					sName = cursor.getString(0);
					lID = cursor.getLong(1);
					sSystemID = cursor.getString(2);
					
					// The account columns are read only when the group projection has more than
					// five fields; otherwise the previous values, starting as "", remain for
					// logging.
					if (FIELDS_GROUP.length > 5)
					{
						sAccountType = cursor.getString(4);
						sAccountName = cursor.getString(5);
					}
					
	    			sType = null;
					if (DejaLink.useContact20())
						sType = cursor.getString(4);
					
					if (sType != null)
						m_hashGroupIdToType.put(lID, sType);
					
					if (sName != null)
					{
						// The system "Contacts" group is kept out of the name tables; its id is
						// recorded separately below.
						if (sSystemID == null || !sSystemID.equalsIgnoreCase("Contacts"))
						{
							Log.d("ContactsSync", "Group: \"" + sName + "\" [" + lID + "] (" + sAccountType + ", " + sAccountName + ")");
							
		    				m_hashGroupIdToName.put(lID, sName);
		    				// When two groups share a name, the later row overwrites the earlier
		    				// id in this table.
		    				m_hashGroupNameToId.put(sName, lID);
		    				
		    				if (sName.equalsIgnoreCase("System Group: My Contacts"))
		    					lPossibleSystemGroupContact = lID;
						}
						
						// Find out if this is the special contact default group
						if (sSystemID != null && sSystemID.equalsIgnoreCase("Contacts"))
						{
							// If several groups have system id "Contacts", the first one found is
							// used.
							if (m_lSystemGroupContactsID == 0)
								m_lSystemGroupContactsID = lID;

							Log.d("ContactsSync", "Group: \"" + sName + "\" [" + lID + "] (Contact System Group) (" + sAccountType + ", " + sAccountName + ")");
						}
					}

    				bLoop = cursor.moveToNext();
    			}
    			
    			cursor.close();
    			cursor = null;
    			
    			// The group named "System Group: My Contacts" is used only as a fallback, when no
    			// group has system id "Contacts".
    			if (m_lSystemGroupContactsID == 0 && lPossibleSystemGroupContact != 0)
    			{
    				Log.d("ContactsSync", "Using potential system group as actual system group (" + lPossibleSystemGroupContact + ")");
    				m_lSystemGroupContactsID = lPossibleSystemGroupContact;
    			}
    			
    			// If no system group was found, look for one among all groups including those marked as deleted
    			if (m_lSystemGroupContactsID == 0)
    			{
    				Log.d("ContactsSync", "No system group found, checking for deleted system group");
    				
    				// This query has no deleted filter, so it can find a system group that is
    				// marked deleted.
    				cursor = mContent.query(CONTACT_GROUP_URI, FIELDS_GROUP, "system_id=?", new String[]{"Contacts"}, null);
    	    		if (cursor != null)
    	    		{
    	    			if (cursor.moveToFirst())
    	    			{
    	    				m_lSystemGroupContactsID = cursor.getLong(1);
    	    			}
    	    			cursor.close();
    	    			cursor = null;
    	    		}
    			}
 
    			if (m_lSystemGroupContactsID == 0)
    				Log.d("ContactsSync", "Unable to find system group");
    			else
    				Log.d("ContactsSync", "Found system group " + m_lSystemGroupContactsID);
    		}
    	}
    	catch (Exception e)
    	{
    		Log.e("ContactsSync", "buildGroupMap()", e);
    	}
	    
	    if (cursor != null)
	    	cursor.close();
	    
		try
		{
			arrayGroups = getContactGroups(mContext, m_sAccountName, m_sAccountType);
			m_hashGroupNameToContactGroup = new HashMap<String, ContactGroup>();
    		
    		if (arrayGroups != null)
    		{
    			iCount = arrayGroups.size();
    			for (int i = 0; i < iCount; i++)
    			{
    				ContactGroup group = arrayGroups.get(i);
    				
    				// Null names become "" so that the key below can be built and looked up the
    				// same way in isGroupSyncable and getGroupID.
    				if (group.m_sName == null)
    					group.m_sName = "";
    				
    				sMapName = group.m_sName;
    				// When either account field is null the key ends in "--". For example, a group
    				// "Work" with no account is keyed "WORK--", while "Work", "a@b", "com.google"
    				// becomes "WORK-A@B-COM.GOOGLE".
    				if (group.m_sAccountName != null && group.m_sAccountType != null)
    					sMapName += "-" + group.m_sAccountName + "-" + group.m_sAccountType;
    				else
    					sMapName += "--";
    				
    				sMapName = sMapName.toUpperCase();
    				m_hashGroupNameToContactGroup.put(sMapName, group);
    			}
    			
    			Log.d("ContactsSync", "getContactGroups(" + m_sAccountName + ", " + m_sAccountType + ") found " + arrayGroups.size() + " records");
    		}
    		else
    		{
    			Log.d("ContactsSync", "getContactGroups(" + m_sAccountName + ", " + m_sAccountType + ") found no records");
    		}
		}
		catch (Exception e)
		{
			Log.e("ContactsSync", "buildGroupMap() (2)", e);
		}
	    
	    Log.d("ContactsSync", "buildGroupMap() found " + m_hashGroupIdToName.size() + " groups");
	    
	    return bResult;
    }
    
    /**
     * Google account groups must be marked synced. A group that is not in the table counts as
     * syncable unless the current account is Google. If the table was never built, the result is
     * always false.
     */
    protected boolean isGroupSyncable(String sGroup)
    {
    	boolean bResult = false;
    	
    	if (m_hashGroupNameToContactGroup != null)
    	{
    		ContactGroup group = null;
    		String sMapName;
    		
    		sMapName = sGroup;
    		if (m_sAccountName != null && m_sAccountType != null)
    			sMapName += "-" + m_sAccountName + "-" + m_sAccountType;
    		else
    			sMapName += "--";
    		
    		sMapName = sMapName.toUpperCase();
    		group = m_hashGroupNameToContactGroup.get(sMapName);

    		if (group != null)
    		{
    			if (group.m_sAccountType != null && group.m_sAccountType.equalsIgnoreCase("com.google") && !group.m_bSynced)
    				bResult = false;
    			else
    				bResult = true;
    		}
    		else if (m_sAccountType == null || !m_sAccountType.equalsIgnoreCase("com.google"))
    		{
    			bResult = true;
    		}
    	}
    	
    	return bResult;
    }

    protected long getGroupID(String sName)
    {
    	return getGroupID(sName, m_sAccountType, m_sAccountName);
    }
    
    /**
     * Builds the same upper-cased key as buildGroupMap; returns 0 when the group or the table is
     * missing.
     */
    protected long getGroupID(String sName, String sAccountType, String sAccountName)
    {
    	if (m_hashGroupNameToContactGroup != null)
    	{
        	long lID = 0;
        	ContactGroup group = null;
        	String sMapName;

    		sMapName = sName;
    		if (sAccountName != null && sAccountType != null)
    			sMapName += "-" + sAccountName + "-" + sAccountType;
    		else
    			sMapName += "--";
    		
    		sMapName = sMapName.toUpperCase();
    		group = m_hashGroupNameToContactGroup.get(sMapName);
    		if (group != null)
    			lID = group.m_lID;

    		return lID;
    	}
    	else
    	{
    		return 0;
    	}
    }
    
	public boolean debugPurgeAllContacts()
	{
		return debugPurgeAllContacts(null);
	}

	/**
	 * The bulk delete runs first. The row-by-row pass then removes any non-deleted rows that are
	 * still left, one at a time, so progress can be reported and a failing row does not stop the
	 * rest.
	 */
	public boolean debugPurgeAllContacts(DeleteCallback callback)
	{
		boolean bResult = false;
		ArrayList<Long> arrayIds = new ArrayList<Long>();
		Cursor cursor;
		long lID;
		String sSelection;
		String[] sSelectionArgs;
		boolean bContinue;
		int iCount;
		int iDeleteCount = 0;
		int iDeletesFailed = 0;
		
		try
		{
			Log.d("ContactsSync", "debugPurgeAllContacts() START");
			if (DejaLink.useContact20())
				mContent.delete(CONTACT_URI, FIELD_DELETED + "=?", new String[]{"0"});
			else
				mContent.delete(CONTACT_URI, null, null);
			
			bResult = true;
			Log.d("ContactsSync", "debugPurgeAllContacts() END");
		}
		catch (Exception e)
		{
			Log.e("ContactsSync", "debugPurgeAllContacts()", e);
		}

		try
		{
			sSelection = FIELD_DELETED + "=?";
			sSelectionArgs = new String[]{"0"};
			
			cursor = mContent.query(CONTACT_URI, new String[]{FIELD_ROWID}, sSelection, sSelectionArgs, null);
			if (cursor != null)
			{
				bContinue = cursor.moveToFirst();
				while (bContinue)
				{
					lID = cursor.getLong(0);
					arrayIds.add(lID);
					
					bContinue = cursor.moveToNext();
				}
				
				cursor.close();
				cursor = null;
			}
			
			iCount		= arrayIds.size();
			sSelection	= FIELD_ROWID + "=?";
			sSelectionArgs = new String[1];
			
			Log.d("ContactsSync", "debugPurgeAllContacts() deleting " + iCount + " records manually");
			for (int i = 0; i < iCount && !m_bCancel; i++)
			{
				lID = arrayIds.get(i);
				sSelectionArgs[0] = Long.toString(lID);
				
				try
				{
					iDeleteCount += mContent.delete(Uri.withAppendedPath(CONTACT_URI, Long.toString(lID)), sSelection, sSelectionArgs);
				}
				catch (Exception e)
				{
					Log.e("ContactsSync", "debugPurgeAllContacts() - deleting record", e);
					iDeletesFailed++;
				}
				
				if (callback != null)
					callback.OnDelete(iDeleteCount, iCount, iDeletesFailed);
			}
			
			// Deletes all groups, with no filter, after the contacts are gone.
			mContent.delete(CONTACT_GROUP_URI, null, null);
		}
		catch (Exception e)
		{
			Log.e("ContactsSync", "debugPurgeAllContacts() (2)", e);
		}
		
		// OnComplete is called even when the purge has failed or been cancelled.
		if (callback != null)
			callback.OnComplete();
		
		return bResult;
	}

}
