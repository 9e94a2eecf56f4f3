package com.solbenix.androidpcsync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Copies one device contact (email, phone, name, IM, address, company, notes, nickname, URLs,
 * groups, photo) into a single ClxContacts row, inserting or updating it.
 */
public class ContactsSync
{
	private ContentResolver mContent = null;
	
	private Hashtable<Long, String> m_hashGroupIdToName = null;
	
	private boolean m_bRereadDevice = false;
	private boolean m_bSyncNotes = true;	
	
	private Uri CONTACT_URI = null;
	private Uri CONTACT_NAME_URI = null;
	private Uri CONTACT_EMAIL_URI = null;
	private Uri CONTACT_PHONE_URI = null;
	private Uri CONTACT_ORGANIZATION_URI = null;
	private Uri CONTACT_GROUPMEMBERSHIP_URI = null;
	private Uri CONTACT_ADDRESS_URI = null;
	private Uri CONTACT_NOTES_URI = null;
	private Uri CONTACT_IM_URI = null;
	private Uri CONTACT_WEBSITE_URI = null;
	private Uri CONTACT_NICKNAME_URI = null;
	private String CONTACT_URI_SELECTION = null;
	private String CONTACT_NAME_URI_SELECTION = null;
	private String CONTACT_EMAIL_URI_SELECTION = null;
	private String CONTACT_PHONE_URI_SELECTION = null;
	private String CONTACT_ORGANIZATION_URI_SELECTION = null;
	private String CONTACT_ADDRESS_URI_SELECTION = null;
	private String CONTACT_IM_URI_SELECTION = null;
	private String CONTACT_NOTES_URI_SELECTION = null;
	private String CONTACT_NICKNAME_URI_SELECTION = null;
	private String CONTACT_WEBSITE_URI_SELECTION = null;
	private String CONTACT_GROUPMEMBERSHIP_URI_SELECTION = null;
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

	public int SYNCRESULT_CONTACTS_UPDATED_FROM_DEVICE;
	public int SYNCRESULT_CONTACTS_ADDED_FROM_DEVICE;
	public int SYNCRESULT_CONTACTS_UPDATED_FAILED_FROM_DEVICE;
	public int SYNCRESULT_CONTACTS_ADDED_FAILED_FROM_DEVICE;

	private long m_lTotalReadTime;
	private long m_lTotalWriteTime;

	/**
	 * Returns true once every step has run, even if the insert or update itself failed; false only
	 * when an exception is thrown. Per-record success or failure is recorded in the SYNCRESULT_*
	 * counters instead.
	 */
	protected boolean syncRecordToCLDB(long lContactID, long lVersion, long lMasterContactID)
	{
		if(DejaLink.useContact20()) {
			// When useContact20() is true the whole call is handed to syncRecordToCLDB2, so every
			// useContact20() branch below runs only if that flag changes between calls.
			return syncRecordToCLDB2(lContactID, lVersion, lMasterContactID, /* no ringtone id */ null);
		}

		boolean bResult = false;
		boolean bAdd = false;
		boolean bRecordChanged = false; // do this so that we don't have to call update db for photo sync if nothing changed in record.
		long lAutoid = 0;
		String[] sWhereArgs = { Long.toString(lContactID) };
		String[] sWhereArgs2 = { Long.toString(lContactID) };
		String sName = null;
		String sSortField = null;
		ContentValues contentValues = new ContentValues();
		int iCount = 0;
		int iType = 0;
		// lVersion is the checksum the caller already holds; stage 16 compares it with a freshly
		// computed one to decide whether to rewrite the version and the photo.
		long lExistingCRC = lVersion;
		HashMap<String, Boolean> hashValues = new HashMap<String, Boolean>();
		ArrayList<Long> arrayReads = new ArrayList<Long>();
		// iStage is bumped before each step so the catch block can log how far the record got
		// before an exception.
		int iStage = 1;
		Cursor cursor = null;
		String sValue = null;
		// Column slots start at 1, so the phone loop fills slots 1 to 10 and iCount ends at 11
		// when the limit is hit.
		final int MAX_PHONE_NUMBER = 10;
	
		if(DejaLink.useContact20()) {
			// With a two-argument selection the child-table queries also match rows under the
			// master contact id, sorted by contact id.
			String _sWhereArgs[] = { Long.toString(lContactID), Long.toString(lMasterContactID) };
			sWhereArgs2 = _sWhereArgs;
			sSortField = FIELD_CONTACTID;
		}
		
		try
		{
			long lStartTime = System.currentTimeMillis();
			
			initializeSync();
			
			iStage = 2;
		
			// An autoid of 0 means the contact has no local row yet; that decides insert versus
			// update and whether categories are written.
			lAutoid = DejaLink.sClSqlDatabase.getContactAutoid(lContactID);
				
			iStage = 3;
			// Each entry is the cumulative elapsed time since lStartTime, not the time of that
			// stage alone.
			arrayReads.add(System.currentTimeMillis() - lStartTime);
				
			// Read the contact version
			if(DejaLink.useContact20())
			{
				cursor = mContent.query(CONTACT_URI, CONTACT_URI_VERSION_PROJECT, CONTACT_URI_SELECTION, sWhereArgs, null);				
				if(cursor != null) {
					if(cursor.moveToFirst()) {
						contentValues.put("version", cursor.getInt(1));
					}
					cursor.close();
				}
			}

			arrayReads.add(System.currentTimeMillis() - lStartTime);								

			// Update email	
			iStage = 4;
			hashValues.clear(); 
			// hashValues drops repeated values, so a duplicate address does not take a slot, and
			// the loop stops once 3 distinct emails are stored (iCount reaches 4).
			iCount = 1;
			cursor = mContent.query(CONTACT_EMAIL_URI, FIELDS_EMAIL, CONTACT_EMAIL_URI_SELECTION, sWhereArgs2, sSortField);				
			if(cursor != null) {
				boolean bMoreData = cursor.moveToFirst();
				
				while(bMoreData) {
					sValue = cursor.getString(0);
					// DON'T CHANGE COUNT ACCORDING TO BASE!!  WE ALWAYS START AT 1 REGARDLESS OF HOW MANY FIELDS SAVED BY BASE
					if(hashValues.get(sValue) == null) {
						hashValues.put(sValue, true);
						contentValues.put(CL_Tables.ClxContacts.getEmailValue(iCount), sValue);
						contentValues.put(CL_Tables.ClxContacts.getEmailLabel(iCount), cursor.getInt(1));
						++iCount;
					}
					
					bMoreData = cursor.moveToNext();
					// stop if we've reached the max number of emails
					if(iCount > 3)
						bMoreData = false;
				}
				cursor.close();
			}

			arrayReads.add(System.currentTimeMillis() - lStartTime);								

			// Update phone
			iStage = 5;
			hashValues.clear(); 				
			iCount = 1;
			cursor = mContent.query(CONTACT_PHONE_URI, FIELDS_PHONE, CONTACT_PHONE_URI_SELECTION, sWhereArgs2, sSortField);				
			if(cursor != null) {
				boolean bMoreData = cursor.moveToFirst();
				
				while(bMoreData) {
					sValue = cursor.getString(0);
					iType = cursor.getInt(1);
					// DON'T CHANGE COUNT ACCORDING TO BASE!!  WE ALWAYS START AT 1 REGARDLESS OF HOW MANY FIELDS SAVED BY BASE
					if(hashValues.get(sValue) == null) {
						hashValues.put(sValue, true);
						contentValues.put(CL_Tables.ClxContacts.getPhoneValue(iCount), cursor.getString(0));
						contentValues.put(CL_Tables.ClxContacts.getPhoneLabel(iCount), cursor.getInt(1));
						++iCount;
					}
					
					bMoreData = cursor.moveToNext();
					// Stop if you've reached the max number of phones
					if(iCount > MAX_PHONE_NUMBER) {
						bMoreData = false;
					}
				}
				cursor.close();
			}
			// iPhoneCount is the next free phone slot: with 2 distinct phones it is 3, so a
			// push-to-talk number goes into slot 3.
			int iPhoneCount = iCount;
			
			arrayReads.add(System.currentTimeMillis() - lStartTime);								

			// Update names
			iStage = 6;
			hashValues.clear(); 
			cursor = mContent.query(CONTACT_NAME_URI, FIELDS_NAME, CONTACT_NAME_URI_SELECTION, sWhereArgs2, sSortField);	
							
			if(cursor != null) {
				if(cursor.moveToFirst()) { // only the first name row is used
					if(DejaLink.useContact20()) {
						sName = cursor.getString(0);
						contentValues.put("displayText", cursor.getString(0));
						contentValues.put("firstName", cursor.getString(1));
						contentValues.put("lastName", cursor.getString(2));
						contentValues.put("prefix", cursor.getString(3));
						contentValues.put("middleName", cursor.getString(4));
						contentValues.put("suffix", cursor.getString(5));
						// Build the full name from its parts
						contentValues.put("fullName", 
								CL_Tables.ClxContacts.createFullName(cursor.getString(1), cursor.getString(4), cursor.getString(2), cursor.getString(3), cursor.getString(5)));
					} else {
						// In this branch column 0 holds the full name, which is split into prefix,
						// first, middle, last and suffix; if the split returns null those five
						// fields are left unset.
						String[] sNames = CL_Tables.ClxContacts.splitFullName(cursor.getString(0));
						sName = cursor.getString(0);
						contentValues.put("fullName", cursor.getString(0));
						contentValues.put("displayText", cursor.getString(1));
						if(sNames != null) {
							contentValues.put("prefix", sNames[0]);
							contentValues.put("firstName", sNames[1]);
							contentValues.put("middleName", sNames[2]);
							contentValues.put("lastName", sNames[3]);
							contentValues.put("suffix", sNames[4]);
						}						
					}
				}					
				cursor.close();
			}
		
			arrayReads.add(System.currentTimeMillis() - lStartTime);								

			// Update IM and Service Protocol info
			iStage = 7;
			hashValues.clear(); 
			iCount = 1;
			cursor = mContent.query(CONTACT_IM_URI, FIELDS_IM, CONTACT_IM_URI_SELECTION, sWhereArgs2, sSortField);				
			if(cursor != null) {
				boolean bMoreData = cursor.moveToFirst();
				
				while(bMoreData) {
					iType = cursor.getInt(1);
					sValue = cursor.getString(0);
					// The label is read from the same column as iType; in the custom case column 2
					// holds the custom label text.
					int iLabel = cursor.getInt(1);
					if(hashValues.get(sValue) == null) {
						hashValues.put(sValue, true);
						contentValues.put(CL_Tables.ClxContacts.getIMValue(iCount), sValue);
						contentValues.put(CL_Tables.ClxContacts.getIMLabel(iCount), iLabel);
						
						if(DejaLink.useContact20()) {
							if(iLabel == Im.TYPE_CUSTOM) {
								contentValues.put(CL_Tables.ClxContacts.getIMCustomLabel(iCount), cursor.getString(2));
							}
							contentValues.put(CL_Tables.ClxContacts.getIMServiceProtocol(iCount), cursor.getInt(3));
						}
						else {
							int iServiceProtocol = 0;
							
							// protocol stored as "pre:<number>"
							sValue = cursor.getString(2);
							if(sValue != null && sValue.startsWith("pre:")) {
								try {
									// A value such as "pre:5" gives protocol 5; a missing prefix
									// or a non-numeric tail leaves 0.
									iServiceProtocol = Integer.parseInt(sValue.substring(4));
								}
								catch(NumberFormatException ex) {
									
								}
							}
							contentValues.put(CL_Tables.ClxContacts.getIMServiceProtocol(iCount), iServiceProtocol);
						}
						++iCount;
					}
					
					bMoreData = cursor.moveToNext();
					// Stop if you've reached the max number of IMs
					if(iCount > 3) {
						bMoreData = false;
					}
				}
				cursor.close();
			}

			arrayReads.add(System.currentTimeMillis() - lStartTime);								

			// Go address
			iStage = 8;
			hashValues.clear(); 
			iCount = 1;
			String sAddress = null;
			cursor = mContent.query(CONTACT_ADDRESS_URI, FIELDS_ADDRESS, CONTACT_ADDRESS_URI_SELECTION, sWhereArgs2, sSortField);				
			if(cursor != null) {
				boolean bMoreData = cursor.moveToFirst();
				
				while(bMoreData) {
					sAddress = cursor.getString(0);
					iType = cursor.getInt(1);
					// DON'T CHANGE COUNT ACCORDING TO BASE!!  WE ALWAYS START AT 1 REGARDLESS OF HOW MANY FIELDS SAVED BY BASE
					if(hashValues.get(sAddress) == null) {
						hashValues.put(sAddress, true);
						contentValues.put(CL_Tables.ClxContacts.getAddressFreeFormAddress(iCount), sAddress);
						contentValues.put(CL_Tables.ClxContacts.getAddressLabel(iCount), iType);

						if(DejaLink.useContact20()) {
							if(iType == StructuredPostal.TYPE_CUSTOM) {
								contentValues.put(CL_Tables.ClxContacts.getAddressCustomLabel(iCount), cursor.getString(2));
							}
							contentValues.put(CL_Tables.ClxContacts.getAddressStreetAddress(iCount), cursor.getString(3));
							contentValues.put(CL_Tables.ClxContacts.getAddressCity(iCount), cursor.getString(6));
							contentValues.put(CL_Tables.ClxContacts.getAddressState(iCount), cursor.getString(7));
							contentValues.put(CL_Tables.ClxContacts.getAddressZipCode(iCount), cursor.getString(8));
							contentValues.put(CL_Tables.ClxContacts.getAddressCountry(iCount), cursor.getString(9));
						}
						++iCount;
					}
					
					bMoreData = cursor.moveToNext();
					// Stop if you've reached the max number of addresses
					if(iCount > 3) {
						bMoreData = false;
					}
				}
				cursor.close();
			}

			arrayReads.add(System.currentTimeMillis() - lStartTime);								

			// Update company
			iStage = 9;
			hashValues.clear(); 
			cursor = mContent.query(CONTACT_ORGANIZATION_URI, FIELDS_ORGANIZATION, CONTACT_ORGANIZATION_URI_SELECTION, sWhereArgs2, sSortField);				
			if(cursor != null) {
				if(cursor.moveToFirst()) { // only the first row is used
					contentValues.put("companyName", cursor.getString(0));
					if(DejaLink.useContact20()) {
						// blank out a job title that is a single space
						sValue = cursor.getString(3);
						if(sValue != null && sValue.equals(" ")) {
							sValue = "";
						}
						contentValues.put("jobTitle", sValue);
					} 
					else {
						contentValues.put("jobTitle", cursor.getString(2));
					}						
				}
				cursor.close();
			}
			
			arrayReads.add(System.currentTimeMillis() - lStartTime);								

			// Notes	
			iStage = 10;
			if(m_bSyncNotes)
			{
				hashValues.clear(); 
				cursor = mContent.query(CONTACT_NOTES_URI, FIELDS_NOTES, CONTACT_NOTES_URI_SELECTION, sWhereArgs2, sSortField);				
				if(cursor != null) {
					// An existing notes cursor with no rows writes an empty string so the stored
					// note is cleared; a null cursor leaves notes untouched.
					if(cursor.moveToFirst()) { // only the first notes row is used
						contentValues.put("notes", cursor.getString(0));
					}
					else {
						contentValues.put("notes", "");
					}
					cursor.close();
				}
			}
			
			arrayReads.add(System.currentTimeMillis() - lStartTime);								
			
			// Nicknames
			iStage = 11;
			hashValues.clear(); 
			if(DejaLink.useContact20()) {
				cursor = mContent.query(CONTACT_NICKNAME_URI, FIELDS_NICKNAME, CONTACT_NICKNAME_URI_SELECTION, sWhereArgs2, sSortField);				
				if(cursor != null) {
					if(cursor.moveToFirst()) { // only the first nickname row is used
						contentValues.put("nickname", cursor.getString(0));
					}					
					cursor.close();
				}
			}
			
			arrayReads.add(System.currentTimeMillis() - lStartTime);								
		
			// URL	
			iStage = 12;				
			hashValues.clear(); 
			if(DejaLink.useContact20()) {
				iCount = 1;
				cursor = mContent.query(CONTACT_WEBSITE_URI, FIELDS_WEBSITE, CONTACT_WEBSITE_URI_SELECTION, sWhereArgs2, sSortField);				
				if(cursor != null) {
					boolean bMoreData = cursor.moveToFirst();
					
					while(bMoreData) {
						iType = cursor.getInt(0);
						sValue = cursor.getString(1);
						if(hashValues.get(sValue) == null) {
							hashValues.put(sValue, true);
							contentValues.put(CL_Tables.ClxContacts.getURLLabel(iCount), iType);
							contentValues.put(CL_Tables.ClxContacts.getURLURL(iCount), cursor.getString(1));
							if(iType == Website.TYPE_CUSTOM) {
								contentValues.put(CL_Tables.ClxContacts.getURLLabelValue(iCount), cursor.getString(2));
							}
							++iCount;
						}
						
						bMoreData = cursor.moveToNext();
						// Stop if you've reached the max number of URLs
						if(iCount > 3) {
							bMoreData = false;
						}
					}
					cursor.close();
				}
			}

			arrayReads.add(System.currentTimeMillis() - lStartTime);								

			// Groups	
			iStage = 13;				

			String sGroupList = "";
			String sGroupName = null;
			
			if(isGroupSupported()) {
				cursor = mContent.query(CONTACT_GROUPMEMBERSHIP_URI, FIELDS_GROUPMEMBERSHIP, CONTACT_GROUPMEMBERSHIP_URI_SELECTION, sWhereArgs, null);
				if(cursor != null)                                                  
				{
					boolean bMoreData = cursor.moveToFirst();
	
					while(bMoreData)
					{
						long lGroupId = cursor.getLong(1);
						// Group id 0 is skipped, and groups with no name in m_hashGroupIdToName
						// are silently dropped.
						if(lGroupId != 0) {
							sGroupName = null;
							if(m_hashGroupIdToName != null) {
								sGroupName = m_hashGroupIdToName.get(lGroupId);
							}
							if(sGroupName != null) {
								// Names are joined with a leading ";": groups "A" and "System
								// Group:B" become ";A;B" after the trailing ";" is added below.
								sGroupName = sGroupName.replace("System Group:", "").trim();
								sGroupList += ";" + sGroupName;
							}
						}
						bMoreData = cursor.moveToNext();
					}
					cursor.close();
				}
	
				// Make sure groups list ends with ; so that it can be normalized properly
				if(sGroupList.length() > 0) {
					sGroupList += ";";
				}
				
				// Set categories only for contacts that are not in the database yet
				if(lAutoid == 0)
				{
					contentValues.put("multiCategory", CL_Tables.Categories.getNormalizedCategoryList(sGroupList));
					String sTempList = CL_Tables.Categories.getFirstCategory(sGroupList);				
					contentValues.put("clxcategory", sTempList);				
				}
			}			
	
			// Add push-to-talk number as a phone
			if(hasPushToTalk() && iPhoneCount < MAX_PHONE_NUMBER)
			{
				cursor = mContent.query(CONTACT_NAME_URI, new String[] { "iden_number" }, CONTACT_NAME_URI_SELECTION, sWhereArgs2, null);
				if(cursor != null)
				{
					if(cursor.moveToFirst())
					{
						contentValues.put(CL_Tables.ClxContacts.getPhoneValue(iPhoneCount), cursor.getString(0));
						contentValues.put(CL_Tables.ClxContacts.getPhoneLabel(iPhoneCount), 14);
						iPhoneCount++;
					}
					cursor.close();
				}
			}
			
			arrayReads.add(System.currentTimeMillis() - lStartTime);								

			iStage = 14;			

			contentValues.put("id", lContactID);
				
			// New and changed date - Use current date/time
			if(DejaLink.useContact20()) {
				Calendar cal = Calendar.getInstance();
				contentValues.put("modifiedHH", cal.getTimeInMillis());
			}
			
			iStage = 15;			

			// lStartTime now holds the total read duration rather than a start timestamp.
			lStartTime = System.currentTimeMillis() - lStartTime;
			long lStartTimeWrite = System.currentTimeMillis();

			// If update, only write when the contact has changed
			if(lAutoid != 0) {

				// Compare database to device
				if(DejaLink.sClSqlDatabase.isContactChanged(contentValues, lAutoid)) {
					if(DejaLink.sClSqlDatabase.update(Uri.withAppendedPath(CL_Tables.ClxContacts.CONTENT_URI, 
							Long.toString(lAutoid)), contentValues, null, null) > 0) {
						bResult = true;
					}
				}
				else {
					bResult = true;
				}
			}
			else {
				bAdd = true;
				// insert returns the new autoid; a value of 0 or less counts as a failed add, and
				// that autoid is then used for the CRC and photo steps below.
				lAutoid = DejaLink.sClSqlDatabase.insert(CL_Tables.ClxContacts.CONTENT_URI, contentValues);
				if(lAutoid > 0) {
					bResult = true;
				}		
			}
				
			iStage = 16;

			if(DejaLink.useContact20()) {
				bRecordChanged = true;				
			}
			else {
				// Recalculate the CRC from the stored record and save it when it differs or a reread is forced
				long lContactSeqz = DejaLink.sClSqlDatabase.calculateContactCRC(lAutoid);
				// The version and modified time are rewritten only when the recomputed CRC differs
				// from the caller's value or m_bRereadDevice forces it; otherwise bRecordChanged
				// stays false and the photo and counters are skipped.
				if(lContactSeqz != lExistingCRC  || m_bRereadDevice) {
					contentValues.clear();
					Calendar cal = Calendar.getInstance();					
					contentValues.put("modifiedHH", cal.getTimeInMillis());
					contentValues.put("version", lContactSeqz);
					DejaLink.sClSqlDatabase.update(Uri.withAppendedPath(CL_Tables.ClxContacts.CONTENT_URI, Long.toString(lAutoid)), contentValues, null, null);

					bRecordChanged = true;
				}
			}
		
			// Update image
			iStage = 17;
			// Counters and timing totals are updated only when the record changed, so an unchanged
			// contact on this path is not counted at all.
			if(bRecordChanged) {
				String sImageURI = getContactPhoto(lContactID, lAutoid);
				if(sImageURI != null) {
					contentValues.clear();
					contentValues.put("pictureFile", sImageURI);
					contentValues.put("pictureFileSquare", sImageURI);
					DejaLink.sClSqlDatabase.update(Uri.withAppendedPath(CL_Tables.ClxContacts.CONTENT_URI, Long.toString(lAutoid)), contentValues, null, null);
				}

				lStartTimeWrite = System.currentTimeMillis() - lStartTimeWrite;
				
				m_lTotalReadTime += lStartTime;
				m_lTotalWriteTime += lStartTimeWrite;
	
				if(bResult) {
					if(bAdd) {
						Log.d("ContactsSync", "syncRecordToCLDB() record added: " + sName + " (RT: " + lStartTime + "ms, WT: " + lStartTimeWrite + "ms)");
						SYNCRESULT_CONTACTS_ADDED_FROM_DEVICE++;
					}
					else {
						Log.d("ContactsSync", "syncRecordToCLDB() record updated: " + sName);
						SYNCRESULT_CONTACTS_UPDATED_FROM_DEVICE++;
					}
				}
				else {
					if(bAdd) {
						Log.d("ContactsSync", "syncRecordToCLDB() record failed to add: " + sName);							
						SYNCRESULT_CONTACTS_ADDED_FAILED_FROM_DEVICE++;
					}
					else {
						Log.d("ContactsSync", "syncRecordToCLDB() record failed to update: " + sName);
						SYNCRESULT_CONTACTS_UPDATED_FAILED_FROM_DEVICE++;
					}				
				}
			}		
			// Any run that reaches here reports true to the caller regardless of bResult above.
			bResult = true;
		}
		catch (Exception e)
		{			
			Log.e("ContactsSync", "syncRecordToCLDB() (Stage = " + iStage + ") (ContactID = " + lContactID + ")", e);
			if (mContent == null) {
				Log.d("ContactsSync", "WARNING!! mContent is null!");
			}
		}

		return bResult;
	}	
}
