package com.solbenix.androidpcsync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ContactsSync
{
    // --------------------------------------------------------------------------------------
    // Member variables
    // --------------------------------------------------------------------------------------
	private Context       		mContext = null;
	private ContentResolver     mContent = null;
	
	private Hashtable<Long, String>    m_hashGroupIdToName = null;   // cache of id->name lookups for group records
	private boolean       		      m_bCancel = false;             
	private String      		      m_sDataFolder = null;             
	private String                    m_sPictureFolder = null;

	private String 					  m_sAccountName = null;  // information on account used for contacts
	private String                    m_sAccountType = null;

	private Uri                       CONTACT_URI = null;
	private Uri                       CONTACT_GROUP_URI = null;
	private Uri                       CONTACT_GROUPMEMBERSHIP_URI = null;
	private Uri                       CONTACT_PHOTO_URI = null;
	private Uri                       CONTACT_UPDATE_PHOTO_URI = null;
	private String                    CONTACT_GROUPMEMBERSHIP_URI_SELECTION = null;
	private String                    CONTACT_PHOTO_URI_SELECTION = null;
	private String[]                  FIELDS_GROUPMEMBERSHIP = null;
	private String[]                  FIELDS_PHOTO = null;
	
	private String      		      FIELD_MIMETYPE = null; // mime type field
	private String                    FIELD_ROWID = null;
	private String                    FIELD_DELETED = null;
	private String                    FIELD_ACCOUNTNAME = null;
	private String                    FIELD_ACCOUNTTYPE = null;
	
	private String                   MIMETYPE_PHOTO2;                    // mime type of photo data rows

	
	protected boolean m_bUsingCategoryAccounts = false;  // true if category accounts are in use

	/** 
	 * Deletes all contacts and groups of the given account
	 * @param sAccountName	Account name for Contacts
	 * @param sAccountType  Account type for Contacts
	 * @param callback      Optional progress callback
	 * @return true if no exception occured while attempting purge
	 */
	public boolean purgeContactsByAccount(String sAccountName, String sAccountType, final DejaLink.GenericProgressCallback callback)
	{
	    // The argument order must match the placeholders in sSelection: the deleted flag, then
	    // account name, then account type.
	    final String[] sSelectionArgs = { "0", sAccountName, sAccountType };
	    final String   sSelection = FIELD_DELETED + "=? AND " + FIELD_ACCOUNTNAME + "=? AND " + FIELD_ACCOUNTTYPE + "=?";
	    final ArrayList<Long> arrayIds = new ArrayList<Long>();
	    Cursor cursor = null;
	    int iDeleteCount = 0;
	    int iDeleteExceptions = 0;
		boolean bResult = false;

		Log.d("ContactsSync", "purgeContactsByAccount(" + sAccountName + ", " + sAccountType + ") START");
		
		// First try purging the fast way - purging multiple account contacts at once
		try {
			// Without the Contacts 2.0 API the delete has no selection, so every contact is
			// removed, not just those of the given account.
			if (DejaLink.useContact20())
				mContent.delete(CONTACT_URI, sSelection, sSelectionArgs);
			else
				mContent.delete(CONTACT_URI, null, null);
			bResult = true;
		} catch (Exception e) {
			Log.e("ContactsSync", "purgeContactsByAccount()", e);
		}

		// Next try purging manually
		try {
		    // Contacts
	    	cursor = mContent.query(CONTACT_URI, new String[] { FIELD_ROWID }, sSelection, sSelectionArgs, null);
	    	if (cursor != null)
	    	{
	    	    for (boolean bContinue = cursor.moveToFirst(); bContinue; bContinue = cursor.moveToNext())
	    	        arrayIds.add(cursor.getLong(0));
	    	    cursor.close();
	    	}
	    	
	    	int iCount = arrayIds.size();
	    	final String   sDeleteSelection = FIELD_ROWID + "=?";
	    	final String[] sDeleteSelectionArgs =  new String[1];
	    	
	    	Log.d("ContactsSync", "purgeContactsByAccount() deleting " + iCount + " records manually");
	    	for (int i = 0; i < iCount && !m_bCancel; i++)
	    	{
	    	    final long lID = arrayIds.get(i);
	    	    sDeleteSelectionArgs[0] = Long.toString(lID);
	    	    
                try {
                    // The row id goes both on the URI path and in the selection, so the delete
                    // matches that single row whichever form the provider honours.
                    iDeleteCount += mContent.delete(Uri.withAppendedPath(CONTACT_URI, Long.toString(lID)), sDeleteSelection, sDeleteSelectionArgs);
                } catch (Exception e) {
                    Log.e("ContactsSync", "purgeContactsByAccount() - deleting record", e);
                    // A failed single-row delete is counted and skipped, so one bad record does
                    // not stop the rest of the purge.
                    iDeleteExceptions++;
                }
	            
                if (callback != null)
                {
                    // i runs from 0 to iCount-1, so the reported percent tops out below 100; e.g.
                    // 4 ids gives 0, 25, 50, 75. iCount is never zero here because the loop only
                    // runs when ids exist.
                    int iPercent = (i * 100) / iCount;
                    // A false return from the callback stops the manual deletes early, but the
                    // group delete below still runs and the result can still be true.
                    if (!callback.onProgress(null, iPercent, 0, 0))
                        break;
                }
	    	}
            
		    // Account(s)
            mContent.delete(CONTACT_GROUP_URI,
                            FIELD_ACCOUNTNAME + "=? AND " + FIELD_ACCOUNTTYPE + "=?", 
                            new String[] { sAccountName, sAccountType });
	        
            // If we get to this point then everything worked!
            bResult = true;
		} catch (Exception e) {
			Log.e("ContactsSync", "purgeContactsByAccount() (2)", e);
		}
		
	    if (callback != null)
	        callback.onComplete();

		Log.d("ContactsSync", "purgeContactsByAccount() END");

		return bResult;
	}
	
	/** 
	 * Purge contacts according to the most recently saved excluded account setting 
	 * @return true if successful or false if error (likely do to cancel)
	 */
	public boolean purgeContacts()
	{
		String sExcludedCategories = DejaLink.sClSqlDatabase.getPrefStr("excludedCategoriesA", "");
		return purgeContacts(sExcludedCategories);
	}

	/**
	 * Deletes contacts from the phone based on criteria
	 * @param sExcludedCategories The comma delimited list of categories that should be excluded
	 * @return true if successful or false if error (likely do to cancel)
	 */
	public boolean purgeContacts(String sExcludedCategories)
	{
		boolean bResult = false;
		Cursor cursorIds = null;
		Cursor cursorGroups = null;
		int iDeleteCount = 0;
		int iContactCount = 0;
		int iOnContact = 0;
		int iDeleteExceptions = 0;
	    String[] sExcludedList = null;
	    String sSelection = null;
	    String[] sSelectionArgs = null;
	    boolean bBuildList = false;
		Hashtable<String, Integer>	hashGroups = new Hashtable<String, Integer>();  
	    boolean bHasSourceID = false;
		
		Log.d("ContactsSync", "purgeContacts()");
		
		//Remove extra spaces, and if field is empty, simple purge
		if (sExcludedCategories != null)
			sExcludedCategories = sExcludedCategories.trim();
	    // A setting that is only blanks is treated the same as no exclusions and uses the simple
	    // purge.
	    if (sExcludedCategories != null && sExcludedCategories.length() == 0)
	    	sExcludedCategories = null;

	    // Find out which groups/categories to save
		if (sExcludedCategories != null && !sExcludedCategories.equals(""))
		{
			sExcludedList = sExcludedCategories.split(",");
			for (int i = 0, iCount = sExcludedList.length; i < iCount; i++)
				if (sExcludedList[i] != null && !sExcludedList[i].equals(""))
					hashGroups.put(sExcludedList[i], 1);			
		}
		
		//Determine if the source field (sourceid) is present
		if (isField(ContactsApiWrapper.getRawContacts_CONTENT_URI(), "sourceid"))
			bHasSourceID = true;

		//Simple purge
	    if (sExcludedList == null)
	    {
			Log.d("ContactsSync", "purgeContacts() - No excluded categories, using simple purge method");
			
		    try {
		        updateSyncCallback(4, 0, 0);
		    	
		        if (DejaLink.useContact20())
		        {
		    		ArrayList<String> arrayArgs = new ArrayList<String>();
		            sSelection = FIELD_DELETED + "=?";
		            // The parentheses keep a contact unless it is both of the DeviceOnly account
		            // type and has a sourceid starting with HTC. Without the sourceid column,
		            // every DeviceOnly contact is kept.
		            sSelection += " AND (" + FIELD_ACCOUNTTYPE + "!=?"; //Skip contacts of the DeviceOnly account type
		            arrayArgs.add("0"); arrayArgs.add("DeviceOnly");
		            
		            if (bHasSourceID)
		            {
		                sSelection += " OR sourceid NOT LIKE ?";
		                arrayArgs.add("HTC%");
		            }
		            
		            sSelection += ")";
		            
					// Keep the "Me" contact
		            if (isField(CONTACT_URI, "display_name"))
		            {
		                sSelection += " AND display_name!=?";
		                arrayArgs.add("Me");
		            }
		            
		            if (!m_bUsingCategoryAccounts)
		            {
		                sSelection += " AND (" + FIELD_ACCOUNTTYPE + "=? AND " + FIELD_ACCOUNTNAME + "=?)";
		                arrayArgs.add(m_sAccountType); arrayArgs.add(m_sAccountName);
		            }
		            
		            sSelectionArgs = arrayArgs.toArray(new String[arrayArgs.size()]);
		            
	                iDeleteCount = mContent.delete(CONTACT_URI, sSelection, sSelectionArgs);
	                
	                // Delete again to verify that there are no contacts left
	                int iTmp = mContent.delete(CONTACT_URI, sSelection, sSelectionArgs);
	                if (iTmp >= iDeleteCount && iTmp > 0)
	                {
                        bBuildList = true;  // This indicates that the call to delete() didn't work, so we'll revert to manually delete
                        Log.d("ContactsSync", "Delete call failed, using manual delete mode");
	                }
		        } else {
	                iDeleteCount = mContent.delete(CONTACT_URI, null, null);
		        }
				Log.d("ContactsSync", "purgeContacts() deleted " + iDeleteCount + " records");
				bResult = true;
		    }
		    catch (Exception e) {bBuildList = true;}
	    }
	    else {
	        bBuildList = true;
	    }
	    
		//Other situations
		if (bBuildList)
		{
			Log.d("ContactsSync", "purgeContacts() - Using manual purge method (slower)");
					    
	        // buildGroupMap fills m_hashGroupIdToName, which the group lookup below needs.
	        if (m_hashGroupIdToName == null)
	            this.buildGroupMap();
	            

			final ArrayList<Long> arrayDeletedIds = new ArrayList<Long>();

	        // Prepare select string, which is currently the same as the other (simple) purge. 
	        if (DejaLink.useContact20())
	        {
	            // This selection must stay identical to the one built for the simple purge, so
	            // both paths pick the same candidate contacts.
	            final ArrayList<String> arrayArgs = new ArrayList<String>();
	            
                sSelection = FIELD_DELETED + "=?";
                sSelection += " AND (" + FIELD_ACCOUNTTYPE + "!=?"; //Skip contacts of the DeviceOnly account type
                arrayArgs.add("0"); arrayArgs.add("DeviceOnly");
                
                if (bHasSourceID)
                {
                    sSelection += " OR sourceid NOT LIKE ?";
                    arrayArgs.add("HTC%");
                }
                
                sSelection += ")";
                
                // Keep the "Me" contact
                if (isField(CONTACT_URI, "display_name"))
                {
                    sSelection += " AND display_name!=?";
                    arrayArgs.add("Me");
                }
                
                if (!m_bUsingCategoryAccounts)
                {
                    sSelection += " AND (" + FIELD_ACCOUNTTYPE + "=? AND " + FIELD_ACCOUNTNAME + "=?)";
                    arrayArgs.add(m_sAccountType); arrayArgs.add(m_sAccountName);
                }
                
                sSelectionArgs = arrayArgs.toArray(new String[arrayArgs.size()]);
	        }
	        

            // Contacts
			//Get list of all contacts
	    	cursorIds = mContent.query(CONTACT_URI, new String[] { FIELD_ROWID }, sSelection, sSelectionArgs, null);
			if (cursorIds != null)
			{
				iContactCount = cursorIds.getCount();				
				// Setting m_bCancel stops the scan, and the delete loop below then also stops at
				// once.
				for (boolean bLoop = cursorIds.moveToFirst(); bLoop && !m_bCancel; bLoop = cursorIds.moveToNext())
				{	
					boolean bDeleteRecord;
					
					iOnContact++;
					this.updateSyncCallback(4, iOnContact, iContactCount);
					
					final long lID = cursorIds.getLong(0);  
					
			        // With exclusions, a contact is deleted if it is in no group, if any of its
			        // named groups is not excluded, or if it is in exactly one group and that
			        // group has no name. A contact whose groups are all excluded is kept.
			        if (hashGroups.size() > 0)  // If user excluded groups we need to determine if the contact is in any of them
			        {
			            bDeleteRecord = false;
			    		
			    		//Get group memberships for contact
				        cursorGroups = mContent.query(CONTACT_GROUPMEMBERSHIP_URI,
			    					          FIELDS_GROUPMEMBERSHIP,
			    					          CONTACT_GROUPMEMBERSHIP_URI_SELECTION,
			    					          new String[] { Long.toString(lID) }, 
			    					          null);
			    		if (cursorGroups != null)
			    		{
			    			//If no groups, then we would want the contact to be deleted.
			    			boolean bLoopGroups = cursorGroups.moveToFirst(); 
			    		    if (!bLoopGroups)
                                bDeleteRecord = true;
			    		    
			    			for (; bLoopGroups && !m_bCancel; bLoopGroups = cursorGroups.moveToNext())
			    			{
			    				long lGroupID = cursorGroups.getLong(1); 
			    				String sGroup = m_hashGroupIdToName.get(lGroupID);
			    				// An unnamed group is skipped when the contact has other
			    				// memberships, so it does not decide the outcome alone.
			    				if ((sGroup != null && !sGroup.equals("")))
			    				{
			    					if (hashGroups.get(sGroup) == null)
									{
			    	                    bDeleteRecord = true;
	                                    break;
									}
			    				}
			    				else if (cursorGroups.getCount() == 1)  //but may be blank in which case we'll use the untagged setting
			    				{   
	                                bDeleteRecord = true;
			    				}
			    			}
			    			cursorGroups.close();
			    			cursorGroups = null;
			    		}
			    		else
			    		{
		                    // If the membership query returns no cursor, the contact is deleted
		                    // rather than kept.
		                    bDeleteRecord = true;
			    		}   
			        }
			        else {  // If no groups specifically excluded then -all- contacts should be deleted
			            bDeleteRecord = true;
			        }
			        
			        
			        if (bDeleteRecord)
			            arrayDeletedIds.add(lID);			        
				}
			}
			
			if (cursorIds != null)         cursorIds.close();
			if (cursorGroups != null)      cursorGroups.close();
			
			
	        // Now do delete specific contacts (already determined if matching category or not)
	        final int iCount = arrayDeletedIds.size();
	        final String   sDeleteSelection = FIELD_ROWID + "=?";
	        final String[] sDeleteSelectionArgs =  new String[1];
	        
	        for (int i = 0; i < iCount && !m_bCancel; i++)
	        {
	            // iOnContact is not advanced in this loop, so this progress line logs either on
	            // every record or on none.
	            if ((iOnContact % 100) == 0)
	    	        Log.d("ContactsSync", "Deleting record " + iOnContact + " of " + iContactCount);
	            
	            final long lID = arrayDeletedIds.get(i);
	            sDeleteSelectionArgs[0] = Long.toString(lID);
                try {
                    iDeleteCount += mContent.delete(Uri.withAppendedPath(CONTACT_URI, Long.toString(lID)), sDeleteSelection, sDeleteSelectionArgs);  
                } catch (Exception e) {
                    Log.e("ContactsSync", "purgeContacts() - deleting record", e);
                    iDeleteExceptions++;
                }	    	            
	        }
	        
	    	Log.d("ContactsSync", "purgeContacts() deleted " + iDeleteCount + " records (" + iDeleteExceptions + " failed)");
	    	// The result is false only when more than 10 deletes fail and none succeed; fewer
	    	// failures still count as success.
	    	if (iDeleteExceptions > 10 && iDeleteCount == 0)
	    	{
	    	    bResult = false;
	    		Log.d("ContactsSync", "purgeContacts() failed! Aborting sync");	
	    	}
	    	else 
	    	    bResult = true;
		}

		return bResult;
	}

	/** Cancel any operations that are currently in progress */
	public void cancel()
	{
		Log.d("ContactsSync", "cancel()");
		// This flag is only checked between records, so an operation in progress finishes its
		// current row before stopping. Nothing here resets it.
		m_bCancel = true;
	}
	
	/**
	 * Get contact photo 
	 */
	private String getContactPhoto(long lRawContactID, long lAutoid)
	{
		byte[] cbData;
		String sFile = null;
	    File file = null;
        String[] sSelectionArgs = null; 
        Uri uri;
	    
        if (DejaLink.useContact20())
        {
            sSelectionArgs = new String[] { Long.toString(lRawContactID) };
            uri = CONTACT_PHOTO_URI;
        } else {
            uri = Uri.withAppendedPath(CONTACT_PHOTO_URI, Long.toString(lRawContactID));           
        }
        
		Cursor cursor = mContent.query(uri,
					          FIELDS_PHOTO,        
					          CONTACT_PHOTO_URI_SELECTION,
					          sSelectionArgs, 
					          null);
		if (cursor != null)
		{
			// Every photo row is written to the same file name, so the last non-null blob wins.
			for (boolean bLoop = cursor.moveToFirst(); bLoop; bLoop = cursor.moveToNext())
			{
				cbData = cursor.getBlob(0);
			    if (cbData != null)
			    {
                    final FileOutputStream buffer;
                    // The file is named after lAutoid, not the raw contact id, so each sync record
                    // keeps one picture file.
                    sFile = "picture_" + lAutoid + ".jpg";
	            	file = new File(m_sPictureFolder + "/" + sFile);

                    try {
                    	// An existing file is removed first, so createNewFile succeeds and no old
                    	// image is left behind.
                    	if (file.exists())
                    		file.delete();
                        if (file.createNewFile())
                        {
                            buffer = new FileOutputStream(file, false);  // false = overwrite the file
                            buffer.write(cbData);
                            buffer.close();  
                        	// The returned path is relative, under ContactPictures, and is only
                        	// used when the file was written. Otherwise the bare file name is
                        	// returned.
                        	sFile = "ContactPictures/" + sFile;
                        	MediaScan.scanFile(mContext, file.getPath());
                        }
		            } catch (Exception e) {
		            	Log.e("ContactsSync", "getContactPhoto()", e);
		            }
			    }
			}
			cursor.close();
		}
		
		return sFile;
	}
	
	/********************************************************************************************************************************************
	 * Saves specified file to photo field for contact
	 * 
	 * @param lRawContactID - Raw contact ID, not sync ID.
	 * @param sPictureFile  - Image file, including path based on data directory
	 ********************************************************************************************************************************************/
	private boolean putContactPhoto(long lRawContactID, String sPictureFile)
	{
		boolean bResult = false;
		final byte[] cbData;
		ContentValues values = new ContentValues();
	
		if (sPictureFile != null && !sPictureFile.equals(""))
		{
			File file = new File(m_sDataFolder + "/" + sPictureFile); 
			// Only files larger than 0 bytes and smaller than 1 MiB (1048576 bytes) are stored;
			// this also keeps the int cast of the length from overflowing.
			if (file != null && file.exists() && file.length() > 0 && file.length() < 1048576L)
			{
				try {
					//Read photo from file and write to buffer
					cbData = new byte[(int) file.length()];
					FileInputStream input = new FileInputStream(file);
					// A single read may return fewer bytes than requested. Any positive count is
					// accepted, so the rest of the buffer can stay zero.
					if (input.read(cbData, 0, (int) file.length()) > 0)
					{	
						//Update data table
	                    values.clear();
	                    
	                    values.put(FIELDS_PHOTO[0], cbData);
						values.put(FIELDS_PHOTO[1], lRawContactID);
						if (DejaLink.useContact20())
						    values.put(FIELD_MIMETYPE, MIMETYPE_PHOTO2);
						
					    // Existing photo rows are removed first, so the insert below does not add
					    // a second photo for the contact.
					    if (DejaLink.useContact20())
					    	deleteDataRows(lRawContactID, CONTACT_PHOTO_URI, MIMETYPE_PHOTO2);
					    
	                    try {
	                        Uri newContactPhotoUri = CONTACT_UPDATE_PHOTO_URI;
	                       
	                        if (mContent.insert(newContactPhotoUri, values) == null)
	                            Log.d("ContactsSync", "putContactPhoto() failed to update photo");
	                        
	                    } catch (Exception e) {
	                        // Insert failed, update the existing photo row instead
	                        String sSelection = FIELDS_PHOTO[1] + "=?";
	                        String[] sSelectionArgs = { Long.toString(lRawContactID) };
	                        // The update targets the row by URI and selection, so the raw contact
	                        // id column is removed from the values first.
	                        values.remove(FIELDS_PHOTO[1]);  //Row id isn't set when updating
	                        mContent.update(Uri.withAppendedPath(CONTACT_UPDATE_PHOTO_URI, Long.toString(lRawContactID)), values, sSelection, sSelectionArgs);                            
	                    }
					}
					input.close();
				} //end try
				catch (Exception e) {
					Log.e("ContactsSync", "putContactPhoto()", e);
				}
			}
			else
			{
				Log.d("ContactsSync", "putContactPhoto() - Picture file does not exist: " + file.getAbsolutePath());
			}
		}
		
		Log.d("ContactsSync", "putContactPhoto() returning " + bResult + " [" + sPictureFile + "]");
		// bResult is never set to true, so this method always returns false.
		return bResult;
	}
	
	/********************************************************************
	 * For debugging, logs names and related provider authorities. 
	 ********************************************************************/
	private void logPackages()
	{
		PackageManager pm = mContext.getPackageManager();
		Log.d("ContactsSync", "logPackages()");
		
		// Get all packages
		List<PackageInfo> listPi = pm.getInstalledPackages(PackageManager.GET_PROVIDERS); 
		int iCount = listPi.size();
		for (int i = 0; i < iCount; i++)
		{
			PackageInfo pi = listPi.get(i);
			Log.d("ContactsSync", "Package(" + i + " of " + iCount + "): " + pi.packageName);
			
			// List name and authority of each content provider
			if (pi.providers != null)
			{
				for (int j = 0, jCount = pi.providers.length; j < jCount; j++)
				{
					Log.d("ContactsSync", "  Provider (" + j + " of " + jCount + ") name: " + pi.providers[j].name + "     authority: " + pi.providers[j].authority);
				}
			}
		}		
	}
	
	/********************************************************************
	 * For debugging, logs names, index, and number of records for each account
	 ********************************************************************/
	private void logAccounts()
	{
		String sSelection = null;
		
		int iRecordCount = 0;
		
		// All account queries are skipped when logging is off, so this costs nothing in normal
		// runs.
		if (Log.m_bLoggingEnabled)
		{
			Log.d("ContactsSync", "logAccounts()");
			
	        try{
	            ArrayList<AndroidAccount> arrayAccounts = getContactAccounts(mContext, false);
	            if (arrayAccounts != null)
	            {
					int iCount = arrayAccounts.size();
		        	
					for (int i = 0; i < iCount; i++)
					{
						AndroidAccount account = arrayAccounts.get(i);
						
			    		if (sSelection == null)
			    		    sSelection = FIELD_ACCOUNTNAME + "=? AND " + FIELD_ACCOUNTTYPE + "=? AND " + FIELD_DELETED + "=?";
		    	    	String[] sSelectionArgs = { account.m_sAccountName, account.m_sAccountType , "0" };
			    		
		        		Cursor cursor = mContent.query(CONTACT_URI, 
				                          			   new String[] { FIELD_ROWID },        
				                          			   sSelection,
                                                       sSelectionArgs, 
				                          			   null);
		        		if (cursor != null)
		        		{
		        			// If the query returns no cursor, the count left over from the
		        			// previous account is logged again.
		        			iRecordCount = cursor.getCount();
		        			cursor.close();
		        		}
		        		
						Log.d("ContactsSync", "Account (" + (i + 1) + " of " + iCount + "): " + account.m_sAccountName + " [" + account.m_sAccountType + "] " + iRecordCount + " records");
					}
	            }
	        }
			catch (Exception e) {
				Log.e("ContactsSync", "logAccounts()", e);
			}
		}
	}

	/********************************************************************
	 * Get account name
	 ********************************************************************/
	private String getAccount()
	{
		return getAccount(null);
	}
}
