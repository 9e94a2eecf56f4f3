package com.solbenix.androidpcsync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import java.util.ArrayList;
import java.util.Hashtable;

public class ContactsSync {

	private ContentResolver mContent = null;

	private Hashtable<Long,Boolean> m_hashSyncedRecords = null;
	private long m_lHighestContactID = 0;
	private Hashtable<String,Long> m_hashGroupNameToId = null;
	
	private long m_lSystemGroupContactsID = 0;
	
	private boolean m_bSkipMyContacts = false;
	
	private Uri CONTACT_URI = null;
	private Uri CONTACT_ORGANIZATION_URI = null;
	private Uri CONTACT_NOTES_URI = null;
	private Uri CONTACT_UPDATE_NAME_URI = null;
	private Uri CONTACT_UPDATE_EMAIL_URI = null;
	private Uri CONTACT_UPDATE_PHONE_URI = null;
	private Uri CONTACT_UPDATE_ORGANIZATION_URI = null;
	private Uri CONTACT_UPDATE_GROUPMEMBERSHIP_URI = null;
	private Uri CONTACT_UPDATE_ADDRESS_URI = null;
	private Uri CONTACT_UPDATE_NOTES_URI = null;
	private Uri CONTACT_UPDATE_IM_URI = null;
	private Uri CONTACT_UPDATE_WEBSITE_URI = null;
	private Uri CONTACT_UPDATE_NICKNAME_URI = null;
	
	private String CONTACT_URI_SELECTION = null;
	private String[] CONTACT_URI_FIND_PROJECTION = null;
	private String[] CONTACT_URI_VERSION_PROJECT = null;
	
	private String[] FIELDS_NAME = null;
	private String[] FIELDS_EMAIL = null;
	private String[] FIELDS_PHONE = null;
	private String[] FIELDS_GROUPMEMBERSHIP = null;
	private String[] FIELDS_ADDRESS = null;
	private String[] FIELDS_ORGANIZATION = null;
	private String[] FIELDS_NOTES = null;
	private String[] FIELDS_IM = null;
	private String[] FIELDS_WEBSITE = null;
	private String[] FIELDS_NICKNAME = null;
	
	private String FIELD_CONTACTID = null;
	private String FIELD_MIMETYPE = null;
	private String FIELD_KIND = null;
	private String FIELD_ROWID = null;
	private String FIELD_AGGREGATION_MODE = null;
	
	private int KIND_EMAIL;
	private int KIND_IM;
	private int KIND_POSTAL;
	
	private String MIMETYPE_NAME2;
	private String MIMETYPE_PHONE2;
	private String MIMETYPE_EMAIL2;
	private String MIMETYPE_GROUPMEMBERSHIP2;
	private String MIMETYPE_POSTALADDRESS2;
	private String MIMETYPE_ORGANIZATION2;
	private String MIMETYPE_NOTE2;
	private String MIMETYPE_IM2;
	private String MIMETYPE_WEBSITE2;
	private String MIMETYPE_NICKNAME2;	
	
	private long m_lTotalReadTime;
	private long m_lTotalWriteTime;

	/**
	 * Copies one record from our own contacts table into the Android contacts store and returns
	 * true only when every step up to saving the new id and version succeeds. A nonzero
	 * lRawContactID marks an update of that raw contact; zero, or an id no longer found in the
	 * store, creates a new one. Any exception is logged and makes the result false, and all three
	 * cursors are closed on every path.
	 */
	public boolean syncRecordToAndroidDB(long lAutoid, long lRawContactID){
		// Contacts 2.0 devices are handed to syncRecordToAndroidDB2, except the Nook HD, which
		// stays on this path even when useContact20() is true.
		if (DejaLink.useContact20() && !DejaLink.isNookHD())
			return syncRecordToAndroidDB2(lAutoid, lRawContactID);
		
		boolean bReturn = false;
		Cursor hCursor = null,hFindCursor = null,hContactVersionCursor = null;
		Uri uri = null;
		Uri uriHistorySection = null;
		String sCurrentContactName = "";
		String[] whereArgs = null;
		long lContactVersion = 0;

		// These will hold everything we are about to write, either as bulk
		// values or as batch operations
		ClxContentResolver clxContentResolver = new ClxContentResolver();
		ArrayList<ContentValues> clBatchValueArray = new ArrayList<ContentValues>();
		
		ArrayList<ClxContentProviderOperation> list =
			new ArrayList<ClxContentProviderOperation>();			
		
		boolean bUseOps = false;
		
		// Used for debugging
		String sMessage = "";
		
		boolean bPushToTalk = false;
		String sPushToTalkNumber = null;

		try {
			initializeSync();
			clxContentResolver.m_cInstance = mContent;
			
			long lTotalReadTime,lTotalWriteTime;
			
			ContentValues cv;
				
			// Retrieve contact from db
			lTotalReadTime = System.currentTimeMillis();
			hCursor = DejaLink.sClSqlDatabase.getContact(lAutoid);
			lTotalReadTime = System.currentTimeMillis() - lTotalReadTime;
				
			if (hCursor != null && hCursor.getCount() == 1){
				hCursor.moveToFirst();
					
				cv = new ContentValues();

				lTotalWriteTime = System.currentTimeMillis();

				// Id given to us by Android (Contacts 2.0), or we found it from
				// our database.
				if (lRawContactID != 0){
					
					whereArgs = new String[] {Long.toString(lRawContactID)};
					hFindCursor = mContent.query(CONTACT_URI,CONTACT_URI_FIND_PROJECTION,CONTACT_URI_SELECTION,whereArgs,null);
					// Contact was in our database but could not be found in Android store,
					// or (Contacts 2.0) its second projected column is 1
					if (hFindCursor != null && hFindCursor.getCount() > 0){
						if (DejaLink.useContact20()){
							hFindCursor.moveToFirst();
							// In Contacts 2.0 a second projected column of 1 makes the stored id
							// count as absent, so the contact is recreated rather than updated.
							if (hFindCursor.getLong(1) == 1)
								lRawContactID = 0;
						}
					}
					else
						lRawContactID = 0;
					
					if (hFindCursor != null)
						hFindCursor.close();
					// Nulled so the shared cleanup after the try block does not close this cursor
					// a second time.
					hFindCursor = null;
				}
				
				boolean bAdd;
				
				// New contact, create the base record
				if (lRawContactID == 0){
					
					if (DejaLink.useContact20()){
						// Contacts 2.0 builds the base record from the full name in column 102 and
						// the company in column 77; Contacts 1.0 inserts a people row holding only
						// the name.
						uri = initializeAdd20(hCursor.getString(102),hCursor.getString(77));
					}
					else{
						String sFullName = hCursor.getString(102);
						String sSalutation = hCursor.getString(50);
						// The salutation from column 50 is removed from the full name before it
						// becomes the Contacts 1.0 display name.
						sFullName = stripSalutation(sFullName,sSalutation);
						cv.put(FIELDS_NAME[0],sFullName);
						if (bPushToTalk && sPushToTalkNumber.length() > 0)
							cv.put("iden_number",sPushToTalkNumber);
						uri = mContent.insert(CONTACT_URI,cv);
					}
					bAdd = true;
				}
				else{
					bAdd = false;
					if (DejaLink.useContact20()){
						// An existing Contacts 2.0 raw contact gets aggregation mode 3 written
						// before its data rows are rewritten.
						cv.put(FIELD_AGGREGATION_MODE,Integer.valueOf(3));
						mContent.update(Uri.withAppendedPath(CONTACT_URI,Long.toString(lRawContactID)),cv,null,null);
					}
				}
				
				// With no id found and no Uri returned, nothing can be written, so the method logs
				// and returns false without touching our database.
				if (uri == null && lRawContactID == 0){
					Log.d("ContactsSync","WARNING!! Failed to create base record for new contact");
				}					
				// Convert Uri to just ID
				else{

					if (uri != null){
						String sLastPathSegment = uri.getLastPathSegment();
						if (sLastPathSegment != null)
							lRawContactID = Integer.parseInt(sLastPathSegment);
					}
					
					// Add to my contacts group
					if (DejaLink.useContact20() == false && m_bSkipMyContacts == false){
						try{
							// If adding to My Contacts throws once, m_bSkipMyContacts stays set
							// for the rest of this object's life and later records skip the call.
							Contacts.People.addToMyContactsGroup(mContent, lRawContactID);
						}
						catch(Exception eMyGroups){
							Log.d("ContactsSync","Failed to add to MyContacts group, skipping from now on");
							m_bSkipMyContacts = true;
						}
					}
					
					if (isGroupSupported()){
						String sGroupName;
						long lGroupID = 0;
						
						int iCurrentGroup = 0,iNumGroups = 0;
						
						// Group names come from column 127, falling back to column 1 when that is
						// empty. The value is a semicolon list, so "Work; Family" becomes two
						// memberships after each part is trimmed.
						sGroupName = hCursor.getString(127);
						if (sGroupName == null || sGroupName.length() == 0)
							sGroupName = hCursor.getString(1);
						String[] sIndividualGroups = Utility.splitString(sGroupName,";");
						
						if (sIndividualGroups != null)
							iNumGroups = sIndividualGroups.length;
						
						for (iCurrentGroup=0; iCurrentGroup<iNumGroups; iCurrentGroup++){
							
							// Start fresh
							lGroupID = 0;
							
							sGroupName = sIndividualGroups[iCurrentGroup];
							if (sGroupName != null)
								sGroupName = sGroupName.trim();
							
							if (sGroupName != null && !sGroupName.equals("")){
								
								// A known group is looked up by its trimmed name, which is case
								// sensitive. A new group is only created when isGroupSyncable
								// allows it; otherwise lGroupID stays 0 and no membership row is
								// written.
								Long lExistingGroupLong = m_hashGroupNameToId.get(sGroupName);
											
								if (lExistingGroupLong != null)
									lGroupID = lExistingGroupLong.longValue();
								// Only create groups we're allowed to sync
								else if (isGroupSyncable(sGroupName))
									lGroupID = addGroup(sGroupName);
							
								if (lGroupID > 0){
									cv.clear();
									cv.put(FIELDS_GROUPMEMBERSHIP[0],lRawContactID);
									cv.put(FIELDS_GROUPMEMBERSHIP[1],lGroupID);
								
									if (DejaLink.useContact20())
										cv.put(FIELD_MIMETYPE,MIMETYPE_GROUPMEMBERSHIP2);
								
									if (bUseOps)
									 list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_GROUPMEMBERSHIP_URI).withValues(cv));
									else
										uriHistorySection = mContent.insert(CONTACT_UPDATE_GROUPMEMBERSHIP_URI,cv);

								}
							}
						}
					}
					
					// In Contacts 2.0 also add the contact to the system contacts group
					if (DejaLink.useContact20() == true && m_lSystemGroupContactsID != 0){
						
						cv.clear();
						cv.put(FIELDS_GROUPMEMBERSHIP[0],lRawContactID);
						cv.put(FIELDS_GROUPMEMBERSHIP[1],m_lSystemGroupContactsID);

						if (DejaLink.useContact20())
							cv.put(FIELD_MIMETYPE,MIMETYPE_GROUPMEMBERSHIP2);
														
						if (bUseOps)
						 list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_GROUPMEMBERSHIP_URI).withValues(cv));
						else
							uriHistorySection = mContent.insert(CONTACT_UPDATE_GROUPMEMBERSHIP_URI,cv);
						
					}

					int iCurrentLabelInt,iCurrentValueCol;

					String sNotes = hCursor.getString(79);

					cv.clear();

					// Get current name of contact
					sCurrentContactName = hCursor.getString(102);				
				
					// Do name, contacts2.0 does it differently
					if (DejaLink.useContact20()){	
						
						// Specify section 
						cv.put(FIELDS_NAME[0],hCursor.getString(2));
						cv.put(FIELDS_NAME[1],hCursor.getString(13));
						cv.put(FIELDS_NAME[2],hCursor.getString(15));
						cv.put(FIELDS_NAME[3],hCursor.getString(50));
						cv.put(FIELDS_NAME[4],hCursor.getString(16));
						cv.put(FIELDS_NAME[5],hCursor.getString(52));
					
						// Only write the name if any part of it is set
						if (!Utility.areAllValuesBlank(cv)){

							cv.put(FIELD_CONTACTID,lRawContactID);
							cv.put(FIELD_MIMETYPE,MIMETYPE_NAME2);
							
							// Old name rows are deleted first so a contact ends up with a single
							// name row.
							deleteDataRows(lRawContactID,CONTACT_UPDATE_NAME_URI,MIMETYPE_NAME2);
							if (bUseOps)
							 list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_NAME_URI).withValues(cv));
							else
								uriHistorySection = mContent.insert(CONTACT_UPDATE_NAME_URI,cv);

							if (uriHistorySection == null)
								Log.d("ContactsSync","WARNING!! Failed to set name section of contact");
						}
					}
					else{
						String sFullName;
						String sCurrentSalutation;
						
						sFullName = hCursor.getString(102);
						sCurrentSalutation = hCursor.getString(50);
						// Strip salutation
						sFullName = stripSalutation(sFullName,sCurrentSalutation);

						cv.put(FIELDS_NAME[0],sFullName);
						// Notes are written with the name in Contacts 1.0. For a new contact they
						// are skipped when empty; for an existing one they are always written, so
						// a note cleared on the PC is cleared on the device as well.
						if ((sNotes != null && !sNotes.equals("")) || !bAdd)
							cv.put(FIELDS_NOTES[0],sNotes);
						
						// Commit Name changes now
						if (mContent.update(Uri.withAppendedPath(CONTACT_UPDATE_NAME_URI,Long.toString(lRawContactID)),cv,null,null) <= 0)
							Log.d("ContactsSync","WARNING!! Failed to set name section of contact");
					
					}
				
					int iPhoneNumber;

					clBatchValueArray.clear();
					
					// Only existing contacts can have stale phone numbers
					if (!bAdd){
						// Remove all phone number matches
						if (DejaLink.useContact20())
							deleteDataRows(lRawContactID,CONTACT_UPDATE_PHONE_URI,MIMETYPE_PHONE2);
						else
							deleteDataRows(lRawContactID,CONTACT_UPDATE_PHONE_URI,null);
					}
					
					// Our record has ten phone slots. Blank or whitespace-only values are skipped,
					// so the device can end up with fewer rows than slots.
					for (iPhoneNumber=1;iPhoneNumber<=10;iPhoneNumber++){

						int iLabelInt;
						String sDataValue;

						iCurrentLabelInt = CL_Tables.ClxContacts.getPhoneLabelCol(iPhoneNumber);
						iCurrentValueCol = CL_Tables.ClxContacts.getPhoneValueCol(iPhoneNumber);

						iLabelInt = hCursor.getInt(iCurrentLabelInt);
						sDataValue = hCursor.getString(iCurrentValueCol);
						
						if (sDataValue != null)
							sDataValue = sDataValue.trim();

						if (sDataValue != null && !sDataValue.equals("")){
						
							cv.clear();
							
							// Skip push to talk numbers
							if (iLabelInt == 14 && hasPushToTalk() && sDataValue.startsWith("0*0*"))
								continue;
							
							// Contacts 1.0 phone types stop at 7
							if (DejaLink.useContact20() == false && iLabelInt > 7)
								iLabelInt = 7;
						
							cv.put(FIELD_CONTACTID,lRawContactID);
							if (DejaLink.useContact20())
								cv.put(FIELD_MIMETYPE,MIMETYPE_PHONE2);
							cv.put(FIELDS_PHONE[0],sDataValue);
							cv.put(FIELDS_PHONE[1],Integer.valueOf(iLabelInt));
							

							if (bUseOps)
							 list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_PHONE_URI).withValues(cv));
							else
								clBatchValueArray.add(cv);
								
							
							// A fresh ContentValues is needed here because the previous one is now
							// held by the batch array or the operation list; clearing it would
							// wipe the queued row.
							cv = new ContentValues();
						}
					}
					
					// Bulk insert if not appending to pending batch op
					if (clBatchValueArray.size() > 0 && !bUseOps){
						mContent.bulkInsert(CONTACT_UPDATE_PHONE_URI,clBatchValueArray.toArray(new ContentValues[clBatchValueArray.size()]));
					}
					
					// Reset array for email
					clBatchValueArray.clear();
					
					String sDataValue;
					
					// Only existing contacts can have stale email addresses
					if (!bAdd){
						// Remove all email address matches
						if (DejaLink.useContact20())
							deleteDataRows(lRawContactID,CONTACT_UPDATE_EMAIL_URI,MIMETYPE_EMAIL2);
						else
							deleteDataRows(lRawContactID,CONTACT_UPDATE_EMAIL_URI,Integer.toString(KIND_EMAIL));
					}
					
					int iEmailAddress;

					// Three email slots. An email label is read only when its value is non-blank.
					for (iEmailAddress=1;iEmailAddress<=3;iEmailAddress++){

						iCurrentValueCol = CL_Tables.ClxContacts.getEmailValueCol(iEmailAddress);
						sDataValue = hCursor.getString(iCurrentValueCol);
						
						if (sDataValue != null)
							sDataValue = sDataValue.trim();

						if (sDataValue != null && !sDataValue.equals("")){
							cv.clear();
						
							int iLabelInt;
							iCurrentLabelInt = CL_Tables.ClxContacts.getEmailLabelCol(iEmailAddress);
							iLabelInt = hCursor.getInt(iCurrentLabelInt);

							cv.put(FIELD_CONTACTID,lRawContactID);
						
							if (DejaLink.useContact20())
								cv.put(FIELD_MIMETYPE,MIMETYPE_EMAIL2);
							else
								cv.put(FIELD_KIND,KIND_EMAIL);
						
							cv.put(FIELDS_EMAIL[0],sDataValue);
							cv.put(FIELDS_EMAIL[1],Integer.valueOf(iLabelInt));

							if (bUseOps)
							 list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_EMAIL_URI).withValues(cv));
							else
								clBatchValueArray.add(cv);								
							cv = new ContentValues();
						}
					}
					
					// Bulk insert if not appending to pending batch op
					if (clBatchValueArray.size() > 0 && !bUseOps){
						mContent.bulkInsert(CONTACT_UPDATE_EMAIL_URI,clBatchValueArray.toArray(new ContentValues[clBatchValueArray.size()]));
					}
					
					// Reset array for Address
					clBatchValueArray.clear();	
					
					// Only existing contacts can have stale addresses
					if (!bAdd){
						// Remove all address matches
						if (DejaLink.useContact20())
							deleteDataRows(lRawContactID,CONTACT_UPDATE_ADDRESS_URI,MIMETYPE_POSTALADDRESS2);
						else
							deleteDataRows(lRawContactID,CONTACT_UPDATE_ADDRESS_URI,Integer.toString(KIND_POSTAL));							
					}
					
					int iAddress;

					// An address slot counts only when its street part is non-blank; a slot with
					// just a city or zip code is not synced.
					for (iAddress=1;iAddress <= 3; iAddress++){
						
						// Check for valid address before offering it to ops
						sDataValue = hCursor.getString(CL_Tables.ClxContacts.getAddressStreetAddressCol(iAddress));
						
						if (sDataValue != null)
							sDataValue = sDataValue.trim();
						
						if (sDataValue != null && !sDataValue.equals("")){
							cv.clear();

							cv.put(FIELD_CONTACTID,lRawContactID);

							if (DejaLink.useContact20())
								cv.put(FIELD_MIMETYPE,MIMETYPE_POSTALADDRESS2);
							else
								cv.put(FIELD_KIND,KIND_POSTAL);
							
							
							// Contacts 1.0 stores one freeform address string, while Contacts 2.0
							// gets street, city, state, zip and country in separate columns from
							// the FIELDS_ADDRESS indexes.
							if (DejaLink.useContact20() == false){							
								cv.put(FIELDS_ADDRESS[0],trim(hCursor.getString(CL_Tables.ClxContacts.getAddressFreeformAddressCol(iAddress))));
								cv.put(FIELDS_ADDRESS[1],Integer.valueOf(hCursor.getInt(CL_Tables.ClxContacts.getAddressLabelCol(iAddress))));
							}
							else{
								cv.put(FIELDS_ADDRESS[1],Integer.valueOf(hCursor.getInt(CL_Tables.ClxContacts.getAddressLabelCol(iAddress))));
								
								cv.put(FIELDS_ADDRESS[3],trim(hCursor.getString(CL_Tables.ClxContacts.getAddressStreetAddressCol(iAddress))));
								cv.put(FIELDS_ADDRESS[6],trim(hCursor.getString(CL_Tables.ClxContacts.getAddressCityCol(iAddress))));
								cv.put(FIELDS_ADDRESS[7],trim(hCursor.getString(CL_Tables.ClxContacts.getAddressStateCol(iAddress))));
								cv.put(FIELDS_ADDRESS[8],trim(hCursor.getString(CL_Tables.ClxContacts.getAddressZipCodeCol(iAddress))));
								cv.put(FIELDS_ADDRESS[9],trim(hCursor.getString(CL_Tables.ClxContacts.getAddressCountryCol(iAddress))));
							}

							if (bUseOps)
							 list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_EMAIL_URI).withValues(cv));
							else
								clBatchValueArray.add(cv);
							cv = new ContentValues();
						}
					}
					
					// Bulk insert if not appending to pending batch op
					if (clBatchValueArray.size() > 0 && !bUseOps){
						mContent.bulkInsert(CONTACT_UPDATE_EMAIL_URI,clBatchValueArray.toArray(new ContentValues[clBatchValueArray.size()]));
					}

					// Find original organization/job row if it exists
					long lExistingOrgID;
					
					// Organization is updated in place when a row exists rather than deleted and
					// re-added. Only the first matching row is updated.
					if (DejaLink.useContact20())
						lExistingOrgID = findFirstDataRow(lRawContactID,CONTACT_ORGANIZATION_URI,MIMETYPE_ORGANIZATION2);
					else
						lExistingOrgID = findFirstDataRow(lRawContactID,CONTACT_ORGANIZATION_URI,null);
					
					String sCurrentJobName = hCursor.getString(78);
					String sCompany = hCursor.getString(77);
					
					// Update if there's something in Card data to set
					if ((sCurrentJobName != null && !sCurrentJobName.equals("")) ||
						(sCompany != null && !sCompany.equals(""))){
					
						// Contacts 2.0 gets a space for a blank job title
						if (DejaLink.useContact20() && (sCurrentJobName == null || sCurrentJobName.equals("")))
							sCurrentJobName = " ";
					
						cv.clear();
					
						cv.put(FIELD_CONTACTID,lRawContactID);
						cv.put(FIELDS_ORGANIZATION[0],sCompany);
						
						if (DejaLink.useContact20()){
							cv.put(FIELD_MIMETYPE,MIMETYPE_ORGANIZATION2);
							// In Contacts 2.0 the value 1 for FIELDS_ORGANIZATION[1] is set only
							// on add, so an update does not overwrite the type already on the
							// device.
							if (bAdd)
								cv.put(FIELDS_ORGANIZATION[1],Integer.valueOf(1));
							cv.put(FIELDS_ORGANIZATION[3],sCurrentJobName);
						}
						else{
							cv.put(FIELDS_ORGANIZATION[2],sCurrentJobName);
							cv.put(FIELDS_ORGANIZATION[1],Integer.valueOf(1));
						}
						
						// Update
						if (lExistingOrgID != 0){

	
							String _lWhere = FIELD_ROWID + "=?";
							String[] _lWhereArgs = new String[] {Long.toString(lExistingOrgID)};
							
							Uri lOrgUri = CONTACT_UPDATE_ORGANIZATION_URI;
							
							// Contacts 1.0 organization updates go to a URI under the person's id.
							// Contacts 2.0 uses the shared data URI and picks the row by
							// FIELD_ROWID alone.
							if (DejaLink.useContact20() == false)
								lOrgUri = Uri.withAppendedPath(CONTACT_UPDATE_ORGANIZATION_URI,Long.toString(lRawContactID));
							
							if (bUseOps)
							 list.add(ClxContentProviderOperation.newUpdate(lOrgUri).withSelection(_lWhere,_lWhereArgs).withValues(cv));
							else
								mContent.update(lOrgUri,cv,_lWhere,_lWhereArgs);
						}
						else{
							// Insert
							if (bUseOps)
								list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_ORGANIZATION_URI).withValues(cv));
							else
								mContent.insert(CONTACT_UPDATE_ORGANIZATION_URI, cv);
						}
					}
					else{
						if (DejaLink.useContact20())
							deleteDataRows(lRawContactID,CONTACT_ORGANIZATION_URI,MIMETYPE_ORGANIZATION2);
						else
							deleteDataRows(lRawContactID,CONTACT_ORGANIZATION_URI,null);
					}
					
					// Contacts2.0
					if (DejaLink.useContact20()){
						String sCurrentNote = "";
										
						// Contacts2.0 notes
						sCurrentNote = hCursor.getString(79);
						
						// An empty note removes all note rows. A non-empty note updates the first
						// existing row, or inserts one if there is none.
						if (sCurrentNote != null && !sCurrentNote.equals("")){
							
							long lExistingNotes = 0;
							
							// Only existing contacts can have a notes row
							if (!bAdd){
								
								if (DejaLink.useContact20())
									lExistingNotes = findFirstDataRow(lRawContactID,CONTACT_UPDATE_NOTES_URI,MIMETYPE_NOTE2);
								else
									lExistingNotes = findFirstDataRow(lRawContactID,CONTACT_UPDATE_NOTES_URI,null);
							}
							
							cv.clear();
							if (DejaLink.useContact20())
								cv.put(FIELD_CONTACTID,lRawContactID);
							cv.put(FIELDS_NOTES[0],sCurrentNote);
						
							if (DejaLink.useContact20())
								cv.put(FIELD_MIMETYPE,MIMETYPE_NOTE2);
						
							// Update
							if (lExistingNotes != 0){

								String _lWhere = FIELD_ROWID + "=?";
								String[] _lWhereArgs = new String[] {Long.toString(lExistingNotes)};
								if (bUseOps)
								 list.add(ClxContentProviderOperation.newUpdate(CONTACT_UPDATE_NOTES_URI).withSelection(_lWhere,_lWhereArgs).withValues(cv));
								else
									mContent.update(CONTACT_UPDATE_NOTES_URI,cv,_lWhere,_lWhereArgs);
							}
							else{
								// Insert
								if (bUseOps)
									list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_NOTES_URI).withValues(cv));
								else
									mContent.insert(CONTACT_UPDATE_NOTES_URI, cv);
							}
						
						}
						else{
							deleteDataRows(lRawContactID,CONTACT_NOTES_URI,MIMETYPE_NOTE2);
						}
						
					}
					

					// End of Contacts 2.0
					
					clBatchValueArray.clear();
					
					if (!bAdd){
						// Remove all im matches
						if (DejaLink.useContact20())
							deleteDataRows(lRawContactID,CONTACT_UPDATE_IM_URI,MIMETYPE_IM2);
						else
							deleteDataRows(lRawContactID,CONTACT_UPDATE_IM_URI,Integer.toString(KIND_IM));							
					}

					cv.clear();

					// Can only have 3 IM fields
					int iIM;

					for (iIM=1;iIM <= 3; iIM++){
						
						// if no data string, no reason to insert
						sDataValue = hCursor.getString(CL_Tables.ClxContacts.getIMValueCol(iIM));
						
						if (sDataValue != null)
							sDataValue = sDataValue.trim();
						
						if (sDataValue != null && !sDataValue.equals("")){
							cv.clear();
							
							int iLabelInt,iServiceInt;
							iCurrentLabelInt = CL_Tables.ClxContacts.getIMLabelCol(iIM);

							iServiceInt = hCursor.getInt(CL_Tables.ClxContacts.getIMServiceProtocolCol(iIM));
							iLabelInt = hCursor.getInt(iCurrentLabelInt);

							cv.put(FIELD_CONTACTID,lRawContactID);
							
							if (DejaLink.useContact20())
								cv.put(FIELD_MIMETYPE,MIMETYPE_IM2);
							else
								cv.put(FIELD_KIND,KIND_IM);
							
							cv.put(FIELDS_IM[0],hCursor.getString(CL_Tables.ClxContacts.getIMValueCol(iIM)));
							cv.put(FIELDS_IM[1],Integer.valueOf(hCursor.getInt(iCurrentLabelInt)));

							if (DejaLink.useContact20()){
								// Label 0 means a custom label, so only then is the custom label
								// text from our record copied.
								if (iLabelInt == 0)
									cv.put(FIELDS_IM[2], hCursor.getString(CL_Tables.ClxContacts.getIMCustomLabelCol(iIM)));
								cv.put(FIELDS_IM[3], iServiceInt);
							}
							else{
								// Contacts 1.0 stores the protocol as "pre:" plus a number; a
								// negative service value becomes 0, giving "pre:0".
								if (iServiceInt < 0)
									iServiceInt = 0;
								cv.put(FIELDS_IM[2], "pre:"+iServiceInt);
							}

							if (bUseOps)
							 list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_IM_URI).withValues(cv));
							else
								clBatchValueArray.add(cv);								
							cv = new ContentValues();
						}
					}
		
					// Bulk insert if not appending to pending batch op
					if (clBatchValueArray.size() > 0 && !bUseOps){
						mContent.bulkInsert(CONTACT_UPDATE_IM_URI,clBatchValueArray.toArray(new ContentValues[clBatchValueArray.size()]));
					}
					
					clBatchValueArray.clear();					
					//
					// Contacts 2.0
					//
					if (DejaLink.useContact20()){
						
						// Remove all prior links
						if (!bAdd){
							// Remove all website matches
							if (DejaLink.useContact20())
								deleteDataRows(lRawContactID,CONTACT_UPDATE_WEBSITE_URI,MIMETYPE_WEBSITE2);
						}

						cv.clear();

						// Can only have 3 websites
						int iURL;

						// Three website slots. Label 0 again means a custom label, whose text is
						// taken from the URL label value column.
						for (iURL=1;iURL <= 3; iURL++){
							
							// if no data string, no reason to insert
							sDataValue = hCursor.getString(CL_Tables.ClxContacts.getURLURLCol(iURL));
							
							if (sDataValue != null)
								sDataValue = sDataValue.trim();
							
							if (sDataValue != null && !sDataValue.equals("")){
								cv.clear();
							
								iCurrentLabelInt = CL_Tables.ClxContacts.getURLLabelCol(iURL);
								int iLabelInt = hCursor.getInt(iCurrentLabelInt);

								cv.put(FIELD_CONTACTID,lRawContactID);
								cv.put(FIELD_MIMETYPE,MIMETYPE_WEBSITE2);
								cv.put(FIELDS_WEBSITE[1],sDataValue);	// url
								cv.put(FIELDS_WEBSITE[0],hCursor.getInt(iCurrentLabelInt));	// label type

								if (iLabelInt == 0)		// custom label
									cv.put(FIELDS_WEBSITE[2], hCursor.getString(CL_Tables.ClxContacts.getURLLabelValueCol(iURL)));
								if (bUseOps)
								 list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_WEBSITE_URI).withValues(cv));
								else
									clBatchValueArray.add(cv);								
								cv = new ContentValues();
							}
						}

						// Bulk insert if not appending to pending batch op
						if (clBatchValueArray.size() > 0 && !bUseOps){
							mContent.bulkInsert(CONTACT_UPDATE_WEBSITE_URI,clBatchValueArray.toArray(new ContentValues[clBatchValueArray.size()]));
						}
					
						// Find original nickname row if it exists
						long lExistingNicknameID = 0;
						
						String sNickname = hCursor.getString(19);
						
						// A new contact cannot have a nickname row, so the lookup is skipped for
						// it. An empty nickname leaves an existing row as it was.
						if (!bAdd){
							if (DejaLink.useContact20())
								lExistingNicknameID = findFirstDataRow(lRawContactID,CONTACT_UPDATE_NICKNAME_URI,MIMETYPE_NICKNAME2);
							else
								lExistingNicknameID = findFirstDataRow(lRawContactID,CONTACT_UPDATE_NICKNAME_URI,null);
						}
						
						// Do if something to set
						if (sNickname != null && !sNickname.equals("")){
						
							cv.clear();

							cv.put(FIELD_CONTACTID,lRawContactID);
							cv.put(FIELDS_NICKNAME[0],sNickname);
							
							if (DejaLink.useContact20()){
								cv.put(FIELD_MIMETYPE,MIMETYPE_NICKNAME2);
								if (bAdd)
									cv.put(FIELDS_NICKNAME[1],Integer.valueOf(1));
							}
						
							// Update
							if (lExistingNicknameID != 0){

								String _lWhere = FIELD_ROWID + "=?";
								String[] _lWhereArgs = new String[] {Long.toString(lExistingNicknameID)};
								if (bUseOps)
								 list.add(ClxContentProviderOperation.newUpdate(CONTACT_UPDATE_NICKNAME_URI).withSelection(_lWhere,_lWhereArgs).withValues(cv));
								else
									mContent.update(CONTACT_UPDATE_NICKNAME_URI,cv,_lWhere,_lWhereArgs);
							}
							else{
								// Insert
								if (bUseOps)
									list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_NICKNAME_URI).withValues(cv));
								else
									mContent.insert(CONTACT_UPDATE_NICKNAME_URI, cv);
							}
						}
						
					}
					//
					// End Contacts 2.0
					//				
					String sPictureFilename = hCursor.getString(103);
					
					// Runs for every record; a null or empty file name is left to putContactPhoto.
					putContactPhoto(lRawContactID,sPictureFilename);
					
					// Contacts 2.0 keeps its own version of the contact,
					// Contacts 1.0 uses a CRC of our record
					if (DejaLink.useContact20() == true){
						
						// whereArgs is still null when the contact was just created, since no
						// lookup by id was done.
						if (whereArgs == null)
							whereArgs = new String[] {Long.toString(lRawContactID)};

						hContactVersionCursor = mContent.query(CONTACT_URI,CONTACT_URI_VERSION_PROJECT,CONTACT_URI_SELECTION,whereArgs,null);
						if (hContactVersionCursor != null){
							if (hContactVersionCursor.moveToFirst())
								lContactVersion = hContactVersionCursor.getInt(1);
							hContactVersionCursor.close();
							hContactVersionCursor = null;
						}
					}
					else
						lContactVersion = DejaLink.sClSqlDatabase.calculateContactCRC(lAutoid);
							
					// Sends any queued operations as one batch to the contacts authority. Our
					// database is only updated after this call returns, so a throw here leaves the
					// stored id and version unchanged.
					clxContentResolver.applyBatch("com.android.contacts", list);
						
					DejaLink.sClSqlDatabase.updateContactId(lAutoid,lRawContactID,lContactVersion);
					// Marks this raw contact as synced in this run.
					m_hashSyncedRecords.put(lRawContactID, true);
					
					// If this is the highest contact ID we've added so far, record it
					if (lRawContactID > m_lHighestContactID){
						m_lHighestContactID = lRawContactID;
					}
					
					lTotalWriteTime = System.currentTimeMillis() - lTotalWriteTime; 
					
					m_lTotalWriteTime += lTotalWriteTime;
					m_lTotalReadTime += lTotalReadTime;
					
					if (bAdd)
						Log.d("ContactsSync","syncRecordToAndroidDB() added "+sCurrentContactName+" (RT: "+lTotalReadTime+", WT: "+lTotalWriteTime+")");
					else
						Log.d("ContactsSync","syncRecordToAndroidDB() updated "+sCurrentContactName+" (RT: "+lTotalReadTime+", WT: "+lTotalWriteTime+")");
						
					Log.d("ContactsSync",sMessage);
					
					bReturn = true;
				} // If able to create new contact record at all
			} // If we found the record in our database
		} catch (Exception e) {
			Log.e("ContactsSync", "syncRecordToAndroidDB("+lAutoid+")", e);
		}
		
		if (hCursor != null)
			hCursor.close();
		hCursor = null;
		
		if (hFindCursor != null)
			hFindCursor.close();
		hFindCursor = null;
		
		if (hContactVersionCursor != null)
			hContactVersionCursor.close();
		hContactVersionCursor = null;
		
		return bReturn;
	}


}
