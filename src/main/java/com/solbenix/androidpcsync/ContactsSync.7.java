package com.solbenix.androidpcsync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ContactsSync
{
	private Context mContext = null;
	private ContentResolver mContent = null;
	private long m_lSystemGroupContactsID = 0;
	private String m_sAccountName = null;
	private String m_sAccountType = null;
	private String m_sDefaultAccountName = null;
	private String m_sDefaultAccountType = null;
	private ArrayList m_arrayOps = null;
	protected class OperationInfo
	{
		public long ID_CL = 0;
		public long ID_Android = 0;
		public int Index = -1;
	}
	private ArrayList<OperationInfo> m_arrayOperationInfo = new ArrayList<OperationInfo>();
	protected int m_iMaxBatchSize = 50;
	protected class PictureFile
	{
		public long ID_CL = 0;
		public long ID_Android = 0;
		public String File = null;
	}
	private ArrayList<PictureFile> m_arrayPictureFiles = new ArrayList<PictureFile>();
	private ArrayList<HashMap<String, Object>> m_arrayRecordsInBatch = new ArrayList<HashMap<String, Object>>();
	
	private boolean m_bSyncNotes = true;
	
	private Uri CONTACT_URI = null;
	private String CONTACT_URI_SELECTION = null;
	private String[] CONTACT_URI_ACCOUNT_PROJECTION = null;
	private String FIELD_ROWID = null;
	private String FIELD_ACCOUNTNAME = null;
	private String FIELD_ACCOUNTTYPE = null;
	private String FIELD_AGGREGATION_MODE = null;
	private String FIELD_MASTER_CONTACTID = null;
	private String FIELD_CUSTOM_RINGTONE = null;
	
	private SimpleDateFormat m_dtFmtEvent;
	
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
	private String MIMETYPE_EVENT;
	
	public boolean syncRecordToAndroidDB2(long lAutoid, long lRawContactID)
	{
		boolean bResult = false;
		Cursor cursor = null;
		ClxContentResolver clxContentResolver = new ClxContentResolver();
		boolean bAdd = false;
		
		HashMap<String, Object> hashRecordInBatch = new HashMap<String, Object>();
		HashMap<String, Long> mapFieldToId = new HashMap<String, Long>();
		String sDisplayNameExisting = "";
		String sRingtoneID = null;
		long lMasterContactID = 0;
		long lUpdateDBWT = 0;
		long lRelookupRecordRT = 0;
		String sRowWhere = FIELD_ROWID + "=?";
		try
		{
			// Each call only queues operations into m_arrayOps; nothing reaches the provider until
			// commitAndroidChanges() runs, either below when the batch is full or from the caller.
			initializeSync();
			if(m_arrayOps == null)
				m_arrayOps = new ArrayList();
			ArrayList ops = m_arrayOps;

			// The record's local and Android ids are kept for every record queued in the current
			// batch, including ones that later return early without queuing operations.
			hashRecordInBatch.put("lAutoid", lAutoid);
			hashRecordInBatch.put("lRawContactID", lRawContactID);
			m_arrayRecordsInBatch.add(hashRecordInBatch);

			long lReadTime = System.currentTimeMillis();
			cursor = DejaLink.sClSqlDatabase.getContact(lAutoid);
			if(cursor != null)
			{
				// Back-reference index of this record's raw contact insert. It must be read before
				// any operation for this record is queued, because every new-contact data row
				// points back to this slot. For example, with 12 operations already queued, the
				// raw contact insert lands at index 12.
				int iBackRefIndex = ops.size();
				if(cursor.moveToFirst() == true)
				{
					lReadTime = System.currentTimeMillis() - lReadTime;
					long lWriteTime = System.currentTimeMillis();
					long lWriteTime2 = lWriteTime;
					Cursor cursorCheck;
					String sFieldMapData;

					// With no known Android id, the first duplicate found in Android is adopted so
					// the record updates it instead of creating a second contact.
					if (lRawContactID == 0)
					{
						long[] lIds = findDuplicatesInAndroid(cursor);
						if(lIds != null && lIds.length > 0)
							lRawContactID = lIds[0];
					}
					if(lRawContactID != 0)
					{
						String[] sSelectionArgs = new String[] {Long.toString(lRawContactID)};
						// Check if record has been deleted
						cursorCheck = mContent.query(CONTACT_URI, CONTACT_URI_ACCOUNT_PROJECTION, CONTACT_URI_SELECTION, sSelectionArgs, null);

						// Not found, look for a duplicate instead
						if(cursorCheck == null || cursorCheck.getCount() == 0)
						{
							if(cursorCheck != null)
								cursorCheck.close();
							cursorCheck = null;
							long[] lIds = findDuplicatesInAndroid(cursor);
							if(lIds != null && lIds.length > 0)
							{
								lRawContactID = lIds[0];
								sSelectionArgs = new String[] {Long.toString(lRawContactID)};
								cursorCheck = mContent.query(CONTACT_URI, CONTACT_URI_ACCOUNT_PROJECTION, CONTACT_URI_SELECTION, sSelectionArgs, null);
							}
						}
						if(cursorCheck != null && cursorCheck.getCount() > 0)
						{
							cursorCheck.moveToFirst();
							long lDeleted = cursorCheck.getLong(1);
							m_sAccountType = cursorCheck.getString(3);
							m_sAccountName = cursorCheck.getString(4);
							if(CONTACT_URI_ACCOUNT_PROJECTION.length > 5)
								sDisplayNameExisting = cursorCheck.getString(5);
							// A raw contact flagged as deleted is treated as missing, so a new raw
							// contact is inserted.
							if(lDeleted == 1)
								lRawContactID = 0;
						}
						else
							lRawContactID = 0;
						if(cursorCheck != null)
							cursorCheck.close();
					}
					else
					{
						m_sAccountName = m_sDefaultAccountName;
						m_sAccountType = m_sDefaultAccountType;
					}
					boolean bAllowNoAccount = false;
					if(DejaLink.isNookHD())
						bAllowNoAccount = true;
					// Without an account type the record is skipped and false is returned, unless
					// the device allows contacts with no account.
					if((m_sAccountType == null || m_sAccountType.length() == 0) && bAllowNoAccount == false)
					{
						if(cursor != null)
							cursor.close();
						cursor = null;
						Log.d("ContactsSync", "syncRecordToAndroidDB2() - Skipping, no account name/type set");
						return(false);
					}
					
					String sSelection;
					String[] sSelectionArgs;
			
					{
						sRingtoneID = null;
						long lRingtoneID;
						// The record's own ringtone at column 130 takes priority; 0 means none,
						// and the ringtone of its categories at column 127 is used instead.
						lRingtoneID = cursor.getLong(130);
						if(lRingtoneID == 0)
							lRingtoneID = DejaLink.sClSqlDatabase.getRingtoneForCategories(cursor.getString(127));
						if(lRingtoneID > 0)
							sRingtoneID = DejaLink.sClSqlDatabase.getRingtoneAndroidId(lRingtoneID);
					}

					// Map the existing data rows (mimetype and value) to their row ids
					if (lRawContactID != 0)
					{
						String sValue;
						
						// Group memberships are deleted directly rather than queued, so they are
						// gone before the batch runs. Every membership queued below is therefore a
						// fresh insert.
						if(isGroupSupported())
						{
							// Remove all group memberships
							sSelection = "raw_contact_id=? AND mimetype=?";
							sSelectionArgs = new String[] {Long.toString(lRawContactID), MIMETYPE_GROUPMEMBERSHIP2};
							mContent.delete(ContactsApiWrapper.getData_CONTENT_URI(), sSelection, sSelectionArgs);
						}

						// The placeholders here must stay in step with arrayArgs: the fixed eight
						// cover phone, name, organization, email, postal address, IM, website and
						// nickname. Note and group membership each add one placeholder only when
						// they are added to the args.
						sSelection = "raw_contact_id=? AND (";
						sSelection += "mimetype=? OR mimetype=? OR mimetype=? OR ";
						sSelection += "mimetype=? OR mimetype=? OR mimetype=? OR ";
						sSelection += "mimetype=? OR mimetype=?";
						ArrayList<String> arrayArgs = new ArrayList<String>();
						arrayArgs.add(Long.toString(lRawContactID));
						arrayArgs.add(MIMETYPE_PHONE2);
						arrayArgs.add(MIMETYPE_NAME2);
						arrayArgs.add(MIMETYPE_ORGANIZATION2);
						if(m_bSyncNotes == true)
						{
							sSelection += " OR mimetype=?";
							arrayArgs.add(MIMETYPE_NOTE2);
						}
						if(isGroupSupported())
						{
							sSelection += " OR mimetype=?";
							arrayArgs.add(MIMETYPE_GROUPMEMBERSHIP2);
						}
						arrayArgs.add(MIMETYPE_EMAIL2);
						arrayArgs.add(MIMETYPE_POSTALADDRESS2);
						arrayArgs.add(MIMETYPE_IM2);
						arrayArgs.add(MIMETYPE_WEBSITE2);
						arrayArgs.add(MIMETYPE_NICKNAME2);
						sSelectionArgs = arrayArgs.toArray(new String[arrayArgs.size()]);

						sSelection += ")";
						cursorCheck = mContent.query(ContactsApiWrapper.getData_CONTENT_URI(), new String[] {"_id", "mimetype", "data1", "data2", "data3", "data4"}, sSelection, sSelectionArgs, null);
						int iData1Col = 2;
						int iData2Col = 3;
						int iData3Col = 4;
						int iData4Col = 5;
						if(cursorCheck != null)
						{
							boolean bCont = cursorCheck.moveToFirst();
							while(bCont == true)
							{
								sFieldMapData = cursorCheck.getString(1);
								if (sFieldMapData != null)
								{
									if (sFieldMapData.equalsIgnoreCase(MIMETYPE_EMAIL2))
										sFieldMapData += "\t" + cursorCheck.getString(iData1Col);
									else if (sFieldMapData.equalsIgnoreCase(MIMETYPE_NAME2))
										sFieldMapData += "\t" + cursorCheck.getString(iData2Col) + "\t" + cursorCheck.getString(iData3Col);
									else if (sFieldMapData.equalsIgnoreCase(MIMETYPE_ORGANIZATION2))
										sFieldMapData += "\t" + cursorCheck.getString(iData1Col);
									else if (sFieldMapData.equalsIgnoreCase(MIMETYPE_NOTE2))
									{
										sValue = cursorCheck.getString(iData1Col);
										// Notes are keyed on their first 100 characters only, the
										// same limit applied when the note is written.
										if(sValue != null && sValue.length() > 100)
											sValue = sValue.substring(0, 100);										
										sFieldMapData += "\t" + sValue;
									}
									else if (sFieldMapData.equalsIgnoreCase(MIMETYPE_PHONE2))
										sFieldMapData += "\t" + cursorCheck.getString(iData1Col);
									else if (sFieldMapData.equalsIgnoreCase(MIMETYPE_POSTALADDRESS2))
										sFieldMapData += "\t" + cursorCheck.getString(iData4Col);
									else if (sFieldMapData.equalsIgnoreCase(MIMETYPE_IM2))
										sFieldMapData += "\t" + cursorCheck.getString(iData1Col);
									else if (sFieldMapData.equalsIgnoreCase(MIMETYPE_WEBSITE2))
										sFieldMapData += "\t" + cursorCheck.getString(iData1Col);
									else if (sFieldMapData.equalsIgnoreCase(MIMETYPE_NICKNAME2))
										sFieldMapData += "\t" + cursorCheck.getString(iData1Col);
								}
								// The last row seen for a duplicate key wins; any earlier row with
								// the same key is left out of the map.
								mapFieldToId.put(sFieldMapData.toLowerCase(), cursorCheck.getLong(0));
								bCont = cursorCheck.moveToNext();
							}
							cursorCheck.close();
						}
					}

					ClxContentProviderOperationBuilder builder;
					ClxContentProviderOperation op;
					// A new contact starts with a raw contact insert at iBackRefIndex. The account
					// falls back to the default when the record's own lookup leaves the type or
					// name null.
					if(lRawContactID == 0)
					{
						getAccount(cursor.getString(1));
						if (m_sAccountType == null || m_sAccountName == null)
						{
							m_sAccountName = m_sDefaultAccountName;
							m_sAccountType = m_sDefaultAccountType;
						}
						builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getRawContacts_CONTENT_URI());
						// The account columns are written only when both name and type are
						// non-empty.
						if(m_sAccountName != null && m_sAccountType != null &&
							m_sAccountName.length() > 0 && m_sAccountType.length() > 0)
						{
							builder.withValue(FIELD_ACCOUNTTYPE, m_sAccountType);
							builder.withValue(FIELD_ACCOUNTNAME, m_sAccountName);
						}
						if (sRingtoneID != null && sRingtoneID.length() > 0)
							builder.withValue(FIELD_CUSTOM_RINGTONE, sRingtoneID);
						if(canSetAggregationMode() == true)
							builder.withValue(FIELD_AGGREGATION_MODE, 3);
						
						op = builder.build();
						ops.add(op.m_cInstance);
						bAdd = true;
					}
					else
					{
						// Update ringtone on the aggregated contact
						{
							String sWhere = FIELD_ROWID + "=?";
							String[] sWhereArgs = new String[] { Long.toString(lRawContactID) };
							String[] sFields = { FIELD_MASTER_CONTACTID };
							cursorCheck = mContent.query(ContactsApiWrapper.getRawContacts_CONTENT_URI(), sFields, sWhere, sWhereArgs, null);
							if(cursorCheck != null)
							{
								if(cursorCheck.moveToFirst())
									lMasterContactID = cursorCheck.getLong(0);
								cursorCheck.close();
							}
							if(lMasterContactID > 0)
							{
								sWhere = FIELD_ROWID + "=?";
								String[] sWhereArgs1 = new String[] { Long.toString(lMasterContactID) };
								ContentValues values = new ContentValues();
								values.put(FIELD_CUSTOM_RINGTONE, sRingtoneID);
								mContent.update(ContactsApiWrapper.getContacts_CONTENT_URI(), values, sWhere, sWhereArgs1);
							}
						}

					}
					long modified = cursor.getLong(18);

					String sName = cursor.getString(2);
					{
						// The display name falls back from the stripped name to full name, then
						// family name, then given name.
						String sSalutation = cursor.getString(50);
						String sFullName = cursor.getString(102);
						String sGivenName = cursor.getString(13);
						String sFamilyName = cursor.getString(15);
						sName = stripSalutation(sName, sSalutation);
						if(sName == null || sName.length() == 0)
							sName = sFullName;
						if(sName == null || sName.length() == 0)
							sName = sFamilyName;
						if(sName == null || sName.length() == 0)
							sName = sGivenName;
						// No name is written when full, first and last names are all empty
						if((sFullName == null || sFullName.length() == 0) &&
							(sGivenName == null || sGivenName.length() == 0) &&
							(sFamilyName == null || sFamilyName.length() == 0))
							sName = null;
						if(sName != null && sName.length() > 0)
						{
							if (lRawContactID > 0)
							{
								sFieldMapData = MIMETYPE_NAME2 + "\t" + sGivenName + "\t" + sFamilyName;
								sFieldMapData = sFieldMapData.toLowerCase();
								Long lUpdateRowId = mapFieldToId.get(sFieldMapData);
								if(lUpdateRowId == null)
								{
									builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
								}
								else
								{
									builder = ClxContentProviderOperation.newUpdate(Uri.withAppendedPath(ContactsApiWrapper.getData_CONTENT_URI(), Long.toString((long) lUpdateRowId)));
									builder.withSelection(sRowWhere, new String[] {Long.toString(lUpdateRowId)});
									// Setting a matched id to 0 marks the row as reused, so the
									// cleanup step at the end does not delete it.
									mapFieldToId.put(sFieldMapData, 0L);
								}
								builder.withValue("raw_contact_id", lRawContactID);
							}
							else
							{
								builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
								// For a new contact the raw contact id is unknown until the batch
								// runs, so it is resolved from the insert at iBackRefIndex.
								builder.withValueBackReference("raw_contact_id", iBackRefIndex);
							}
							builder.withValue("mimetype", MIMETYPE_NAME2);
							builder.withValue("data1", sName);
							builder.withValue("data2", sGivenName);
							builder.withValue("data5", cursor.getString(16));
							builder.withValue("data3", sFamilyName);
							builder.withValue("data4", sSalutation);
							builder.withValue("data6", cursor.getString(52));
							op = builder.build();
							ops.add(op.m_cInstance);
						}
					}

					{
						String sCompany1 = cursor.getString(78);
						String sCompany2 = cursor.getString(77);
						if ((sCompany1 != null && sCompany1.length() > 0) || 
							(sCompany2 != null && sCompany2.length() > 0))
						{
							if (lRawContactID > 0)
							{
								// Organization rows are matched on company (data1), which is taken
								// from column 77.
								sFieldMapData = MIMETYPE_ORGANIZATION2 + "\t" + sCompany2;
								sFieldMapData = sFieldMapData.toLowerCase();
								Long lUpdateRowId = mapFieldToId.get(sFieldMapData);
								if(lUpdateRowId == null)
									builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
								else
								{
									builder = ClxContentProviderOperation.newUpdate(Uri.withAppendedPath(ContactsApiWrapper.getData_CONTENT_URI(), Long.toString((long) lUpdateRowId)));
									builder.withSelection(sRowWhere, new String[] {Long.toString(lUpdateRowId)});
									mapFieldToId.put(sFieldMapData, 0L);
								}
								builder.withValue("raw_contact_id", lRawContactID);
							}
							else
							{
								builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
								builder.withValueBackReference("raw_contact_id", iBackRefIndex);
							}
							// When only the column 77 value is present, data4 is given a single
							// space rather than left empty.
							if(sCompany1 == null || sCompany1.equals(""))
								sCompany1 = " ";
							builder.withValue("mimetype", MIMETYPE_ORGANIZATION2);
							builder.withValue("data4", sCompany1);
							builder.withValue("data1", sCompany2);
							builder.withValue("data2", 1);

							op = builder.build();
							ops.add(op.m_cInstance);
						}
					}
					// For new contacts of the app's own account type, a link row stores the local
					// id so Android can open the record in this app.
					if (lRawContactID == 0 && m_sAccountType != null &&
						m_sAccountType.equalsIgnoreCase("com.solbenix.androidpcsync"))
					{
						// Add the contact link row for a new contact
						builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
						builder.withValueBackReference("raw_contact_id", iBackRefIndex);
						builder.withValue("mimetype", "vnd.android.cursor.item/vnd.com.companionlink.clusbsync.contact_link");
						builder.withValue("data1", Long.toString(lAutoid));
						builder.withValue("data2", mContext.getString(R.string.Contacts));
						builder.withValue("data3", mContext.getString(R.string.view_dejaoffice_contact));
						op = builder.build();
						ops.add(op.m_cInstance);
					}
					if(m_bSyncNotes == true)
					{
						String sData1 = cursor.getString(79);
						if(lRawContactID > 0)
						{
							// Existing notes are matched on their first 100 characters
							String sNoteKey = sData1;
							if(sNoteKey != null && sNoteKey.length() > 100)
								sNoteKey = sNoteKey.substring(0, 100);
							sFieldMapData = MIMETYPE_NOTE2 + "\t" + sNoteKey;
							sFieldMapData = sFieldMapData.toLowerCase();
							
							Long lUpdateRowId = mapFieldToId.get(sFieldMapData);
							if(lUpdateRowId == null)
								builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
							else
							{
								builder = ClxContentProviderOperation.newUpdate(Uri.withAppendedPath(ContactsApiWrapper.getData_CONTENT_URI(), Long.toString((long) lUpdateRowId)));
								builder.withSelection(sRowWhere, new String[] {Long.toString(lUpdateRowId)});
								mapFieldToId.put(sFieldMapData, 0L);
							}
							builder.withValue("raw_contact_id", lRawContactID);
						}
						else
						{
							builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
							builder.withValueBackReference("raw_contact_id", iBackRefIndex);
							
						}
						builder.withValue("mimetype", MIMETYPE_NOTE2);
						builder.withValue("data1", sData1);
						op = builder.build();
						ops.add(op.m_cInstance);
					}

					if(isGroupSupported())
					{
						long lGroupID;
						String sGroupCategory = cursor.getString(127);
						if(sGroupCategory == null || sGroupCategory.length() == 0)
							sGroupCategory = cursor.getString(1);
						// Categories separated by ";" each become a group membership. When column
						// 127 is empty, column 1 is used instead.
						String[] sCategoryList = Utility.splitString(sGroupCategory, ";");
						int iTotalGroups = 0;
						if(sCategoryList != null)
							iTotalGroups = sCategoryList.length;
						for(int i = 0; i < iTotalGroups; i++)
						{
							lGroupID = 0;
							sGroupCategory = sCategoryList[i];
							if(sGroupCategory != null)
								sGroupCategory = sGroupCategory.trim();
							if(sGroupCategory != null && sGroupCategory.equals("") == false)
							{
								// The "System Group: " name is tried first, then the plain name. A
								// group is created only when isGroupSyncable() accepts it, and
								// categories with no usable id are logged and skipped.
								Long lFindGroupID = getGroupID("System Group: " + sGroupCategory);
								if (lFindGroupID == null || lFindGroupID == 0)
									lFindGroupID = getGroupID(sGroupCategory);
								if (lFindGroupID == null || lFindGroupID == 0)
								{
									if(isGroupSyncable(sGroupCategory) == true)
										lGroupID = addGroup(sGroupCategory);
									else
									{
										lGroupID = 0;
										Log.d("ContactsSync", "Ignoring group, not syncable: " + sGroupCategory);
									}
								}
								else
									lGroupID = (long) lFindGroupID;
							}
							if (lGroupID > 0)
							{
								if (lRawContactID > 0)
								{
									builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
									builder.withValue("raw_contact_id", lRawContactID);
								}
								else
								{
									builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
									builder.withValueBackReference("raw_contact_id", iBackRefIndex);
								}
								builder.withValue("mimetype", MIMETYPE_GROUPMEMBERSHIP2);
								builder.withValue("data1", lGroupID);
								op = builder.build();
								ops.add(op.m_cInstance);
							}
							else
								Log.d("ContactsSync", "Invalid group id, ignoring group (" + sGroupCategory + ")");
						}
					}
					// The system contacts group is added for new contacts, and for existing ones
					// only when group memberships were cleared above. Two account types are left
					// out of it.
					if(m_lSystemGroupContactsID != 0 && (lRawContactID == 0 || isGroupSupported()))
					{
						boolean bUseSystemGroup = true;
						if(m_sAccountType != null)
						{
							if(m_sAccountType.equalsIgnoreCase("com.solbenix.androidpcsync") ||
							   m_sAccountType.equalsIgnoreCase("com.htc.android.pcsc"))
								bUseSystemGroup = false;
						}
						if(bUseSystemGroup == true)
						{
							if (lRawContactID > 0)
							{
								builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
								builder.withValue("raw_contact_id", lRawContactID);
							}
							else
							{
								builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
								builder.withValueBackReference("raw_contact_id", iBackRefIndex);
							}
							builder.withValue("mimetype", MIMETYPE_GROUPMEMBERSHIP2);
							builder.withValue("data1", m_lSystemGroupContactsID);
							op = builder.build();
							ops.add(op.m_cInstance);
						}
					}

					// New contacts of the app's own account type also join the "DejaOffice Group",
					// which is created on first use.
					if (lRawContactID == 0 && m_sAccountType != null &&
						m_sAccountType.equals("com.solbenix.androidpcsync"))
					{
						// New contacts of this account type go into the DejaOffice Group
						String sGroupName = "DejaOffice Group";
						long lGroupID = getGroupID(sGroupName);
						if (lGroupID <= 0)
							lGroupID = addGroup(sGroupName);
						if (lGroupID > 0)
						{
							builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
							builder.withValueBackReference("raw_contact_id", iBackRefIndex);
							builder.withValue("mimetype", MIMETYPE_GROUPMEMBERSHIP2);
							builder.withValue("data1", lGroupID);
							op = builder.build();
							ops.add(op.m_cInstance);
							Log.d("ContactsSync", "Adding contact to DejaOffice group");
						}
					}
					int iPhoneCol;
					int iPhone;
					String sPhone;
					int iMaxPhoneFieldAdds = 10;
					// Up to 10 phone slots are read. Blank or whitespace-only numbers are skipped,
					// and the number is trimmed before matching and writing.
					for(int i = 1; i <= iMaxPhoneFieldAdds;i++)
					{
						iPhoneCol = CL_Tables.ClxContacts.getPhoneLabelCol(i);
						int iPhoneTextCol = CL_Tables.ClxContacts.getPhoneValueCol(i);
						iPhone = cursor.getInt(iPhoneCol);
						sPhone = cursor.getString(iPhoneTextCol);
						if(sPhone != null)
							sPhone = sPhone.trim();
						if (sPhone != null && sPhone.equals("") == false)
						{
							{
								if (lRawContactID > 0)
								{
									sFieldMapData = MIMETYPE_PHONE2 + "\t" + sPhone;
									sFieldMapData = sFieldMapData.toLowerCase();
									Long lUpdateRowId = mapFieldToId.get(sFieldMapData);
									if(lUpdateRowId == null)
									{
										builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
									}
									else
									{
										builder = ClxContentProviderOperation.newUpdate(Uri.withAppendedPath(ContactsApiWrapper.getData_CONTENT_URI(), Long.toString((long) lUpdateRowId)));
										String sRowWhereLocal;
										sRowWhereLocal = FIELD_ROWID + "=?";
										builder.withSelection(sRowWhereLocal, new String[] {Long.toString(lUpdateRowId)});
										mapFieldToId.put(sFieldMapData, 0L);
									}
									builder.withValue("raw_contact_id", lRawContactID);
								}
								else
								{
									builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
									builder.withValueBackReference("raw_contact_id", iBackRefIndex);
								}
								builder.withValue("mimetype", MIMETYPE_PHONE2);
								builder.withValue("data1", sPhone);
								builder.withValue("data2", iPhone);

								op = builder.build();
								ops.add(op.m_cInstance);
							}
						}
					}

					int iEmailFieldCount = 3;
					for(int i = 1; i <= iEmailFieldCount;i++)
					{
						String sEmail;
						
						iPhoneCol = CL_Tables.ClxContacts.getEmailLabelCol(i);
						int iPhoneTextCol = CL_Tables.ClxContacts.getEmailValueCol(i);
						sEmail = cursor.getString(iPhoneTextCol);
						if(sEmail != null)
							sEmail = sEmail.trim();
						if (sEmail != null && sEmail.equals("") == false)
						{
							{
								if (lRawContactID > 0)
								{
									sFieldMapData = MIMETYPE_EMAIL2 + "\t" + sEmail;
									sFieldMapData = sFieldMapData.toLowerCase();
									Long lUpdateRowId = mapFieldToId.get(sFieldMapData);
									if(lUpdateRowId == null)
									{
										builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
									}
									else
									{
										builder = ClxContentProviderOperation.newUpdate(Uri.withAppendedPath(ContactsApiWrapper.getData_CONTENT_URI(), Long.toString((long) lUpdateRowId)));
										builder.withSelection(sRowWhere, new String[] {Long.toString(lUpdateRowId)});
										mapFieldToId.put(sFieldMapData, 0L);
									}
									builder.withValue("raw_contact_id", lRawContactID);
								}
								else
								{
									builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
									builder.withValueBackReference("raw_contact_id", iBackRefIndex);
								}
								builder.withValue("mimetype", MIMETYPE_EMAIL2);
								builder.withValue("data1", sEmail);
								builder.withValue("data2", cursor.getInt(iPhoneCol));
								op = builder.build();
								ops.add(op.m_cInstance);
							}
						}
					}

					int iAddressFieldCount = 3;

					for(int i = 1; i <= iAddressFieldCount;i++)
					{
						String sAddress;
						
						int iFreeformAddressCol = CL_Tables.ClxContacts.getAddressFreeformAddressCol(i);
						int iStreetAddressCol = CL_Tables.ClxContacts.getAddressStreetAddressCol(i);
						sAddress = cursor.getString(iStreetAddressCol);
						if(sAddress != null)
							sAddress = sAddress.trim();
						// An address counts as present when either street or freeform text is set.
						// Only the street is written to data4 and used as the match key.
						if(sAddress == null || sAddress.length() == 0)
						{
							sAddress = cursor.getString(iFreeformAddressCol);
							if(sAddress != null)
								sAddress = sAddress.trim();
						}
						if (sAddress != null && sAddress.equals("") == false)
						{
							sAddress = trim(cursor.getString(CL_Tables.ClxContacts.getAddressStreetAddressCol(i)));
							String sCity = trim(cursor.getString(CL_Tables.ClxContacts.getAddressCityCol(i)));
							String sState = trim(cursor.getString(CL_Tables.ClxContacts.getAddressStateCol(i)));
							String sZip = trim(cursor.getString(CL_Tables.ClxContacts.getAddressZipCodeCol(i)));
							String sCountry = trim(cursor.getString(CL_Tables.ClxContacts.getAddressCountryCol(i)));
							{
								if (lRawContactID > 0)
								{
									sFieldMapData = MIMETYPE_POSTALADDRESS2 + "\t" + sAddress;
									sFieldMapData = sFieldMapData.toLowerCase();
									Long lUpdateRowId = mapFieldToId.get(sFieldMapData);
									if(lUpdateRowId == null)
									{
										builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
									}
									else
									{
										builder = ClxContentProviderOperation.newUpdate(Uri.withAppendedPath(ContactsApiWrapper.getData_CONTENT_URI(), Long.toString((long) lUpdateRowId)));
										builder.withSelection(sRowWhere, new String[] {Long.toString(lUpdateRowId)});
										mapFieldToId.put(sFieldMapData, 0L);
									}
									builder.withValue("raw_contact_id", lRawContactID);
								}
								else
								{
									builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
									builder.withValueBackReference("raw_contact_id", iBackRefIndex);
								}
								builder.withValue("mimetype", MIMETYPE_POSTALADDRESS2);
									// Empty city, state, zip and country values are omitted rather
									// than written as empty strings.
									builder.withValue("data2", cursor.getInt(CL_Tables.ClxContacts.getAddressLabelCol(i)));

									if (sAddress != null && sAddress.length() > 0)
										builder.withValue("data4", sAddress);
									if(sCity != null && sCity.length() > 0)
										builder.withValue("data7", sCity);
									if(sState != null && sState.length() > 0)
										builder.withValue("data8", sState);
									if(sZip != null && sZip.length() > 0)
										builder.withValue("data9", sZip);
									if(sCountry != null && sCountry.length() > 0)
										builder.withValue("data10", sCountry);
								op = builder.build();
								ops.add(op.m_cInstance);
							}
						}
					}

					int iIM;
					String sIM;
					int iIMFields = 3;

					for(int i = 1; i <= iIMFields; i++)
					{
						sIM = cursor.getString(CL_Tables.ClxContacts.getIMValueCol(i));
						if(sIM != null)
							sIM = sIM.trim();
						if (sIM != null && sIM.equals("") == false)
						{
							iIM = cursor.getInt(CL_Tables.ClxContacts.getIMCustomLabelCol(i));
							if (lRawContactID > 0)
							{
								sFieldMapData = MIMETYPE_IM2 + "\t" + sIM;
								sFieldMapData = sFieldMapData.toLowerCase();
								Long lUpdateRowId = mapFieldToId.get(sFieldMapData);
								if(lUpdateRowId == null)
								{
									builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
								}
								else
								{
									builder = ClxContentProviderOperation.newUpdate(Uri.withAppendedPath(ContactsApiWrapper.getData_CONTENT_URI(), Long.toString((long) lUpdateRowId)));
									builder.withSelection(sRowWhere, new String[] {Long.toString(lUpdateRowId)});
									mapFieldToId.put(sFieldMapData, 0L);
								}
								builder.withValue("raw_contact_id", lRawContactID);
							}
							else
							{
								builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
								builder.withValueBackReference("raw_contact_id", iBackRefIndex);
							}
							builder.withValue("mimetype", MIMETYPE_IM2);
							builder.withValue("data1", cursor.getString(CL_Tables.ClxContacts.getIMValueCol(i)));
							builder.withValue("data2", iIM);
							builder.withValue("data5", cursor.getString(CL_Tables.ClxContacts.getIMServiceProtocolCol(i)));
							// A custom label (data3) is written only when the label type is 0.
							if(iIM == 0)
								builder.withValue("data3", cursor.getString(CL_Tables.ClxContacts.getIMCustomLabelCol(i)));
							op = builder.build();
							ops.add(op.m_cInstance);
						}
					}
					int iURL;
					String sURL;
					int iURLFields = 3;
					for(int i = 1; i <= iURLFields; i++)
					{
						sURL = cursor.getString(CL_Tables.ClxContacts.getURLURLCol(i));
						if(sURL != null)
							sURL = sURL.trim();
						if (sURL != null && sURL.equals("") == false)
						{
							iURL = cursor.getInt(CL_Tables.ClxContacts.getURLLabelCol(i));
							if (lRawContactID > 0)
							{
								sFieldMapData = MIMETYPE_WEBSITE2 + "\t" + sURL;
								sFieldMapData = sFieldMapData.toLowerCase();
								Long lUpdateRowId = mapFieldToId.get(sFieldMapData);
								if(lUpdateRowId == null)
								{
									builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
								}
								else
								{
									builder = ClxContentProviderOperation.newUpdate(Uri.withAppendedPath(ContactsApiWrapper.getData_CONTENT_URI(), Long.toString((long) lUpdateRowId)));
									builder.withSelection(sRowWhere, new String[] {Long.toString(lUpdateRowId)});
									mapFieldToId.put(sFieldMapData, 0L);
								}
								builder.withValue("raw_contact_id", lRawContactID);
							}
							else
							{
								builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
								builder.withValueBackReference("raw_contact_id", iBackRefIndex);
							}
							builder.withValue("mimetype", MIMETYPE_WEBSITE2);
							builder.withValue("data2", iURL);
							builder.withValue("data1", sURL);
							if(iURL == 0)
								builder.withValue("data3", cursor.getString(CL_Tables.ClxContacts.getURLLabelValueCol(i)));
							op = builder.build();
							ops.add(op.m_cInstance);
						}
					}
					String sNickname = cursor.getString(19);
					// A nickname row is written whenever there is a name or a nickname, with ""
					// standing in for a missing nickname.
					if((sName != null && sName.length() > 0) || (sNickname != null && sNickname.length() > 0))
					{				
						{
							if(sNickname == null)
								sNickname = "";
							if (lRawContactID > 0)
							{
								sFieldMapData = MIMETYPE_NICKNAME2 + "\t" + sNickname;
								sFieldMapData = sFieldMapData.toLowerCase();
								Long lUpdateRowId = mapFieldToId.get(sFieldMapData);
								if(lUpdateRowId == null)
								{
									builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
								}
								else
								{
									builder = ClxContentProviderOperation.newUpdate(Uri.withAppendedPath(ContactsApiWrapper.getData_CONTENT_URI(), Long.toString((long) lUpdateRowId)));
									builder.withSelection(sRowWhere, new String[] { Long.toString(lUpdateRowId)});
									mapFieldToId.put(sFieldMapData, 0L);
								}
								builder.withValue("raw_contact_id", lRawContactID);
							}
							else
							{
								builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
								builder.withValueBackReference("raw_contact_id", iBackRefIndex);
							}
							builder.withValue("mimetype", MIMETYPE_NICKNAME2);
							builder.withValue("data1", sNickname);
							builder.withValue("data2", 1);
							op = builder.build();
							ops.add(op.m_cInstance);
						}
					}

					Date dtEvent;
					{
						dtEvent = CL_Tables.ClxContacts.convertBirthdayAnniversary(cursor.getString(105));
						if(dtEvent != null && isDateFieldSupported(m_sAccountType))
						{
							String sMimetypeFix = MIMETYPE_EVENT;
							if (lRawContactID > 0)
							{
								// Event rows are keyed on the event mimetype plus the nickname
								// value.
								sFieldMapData = sMimetypeFix + "\t" + sNickname;
								sFieldMapData = sFieldMapData.toLowerCase();

								Long lUpdateRowId = mapFieldToId.get(sFieldMapData);
								if(lUpdateRowId == null)
								{
									builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
								}
								else
								{
									builder = ClxContentProviderOperation.newUpdate(Uri.withAppendedPath(ContactsApiWrapper.getData_CONTENT_URI(), Long.toString((long) lUpdateRowId)));
									builder.withSelection(sRowWhere, new String[] {Long.toString(lUpdateRowId)});
									mapFieldToId.put(sFieldMapData, 0L);
								}
								builder.withValue("raw_contact_id", lRawContactID);
							}
							else
							{
								builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
								builder.withValueBackReference("raw_contact_id", iBackRefIndex);
							}
							builder.withValue("mimetype", sMimetypeFix);
							// This event uses type 3 and the one at column 106 uses type 1. For
							// one account type data1 holds epoch milliseconds, for three others a
							// string from m_dtFmtEvent, and for any other type data1 is not set.
							builder.withValue("data2", 3);

							if(m_sAccountType.equalsIgnoreCase("com.motorola.android.buacontactadapter"))
								builder.withValue("data1", dtEvent.getTime());
							else if(m_sAccountType.equalsIgnoreCase("com.google") ||
									m_sAccountType.equalsIgnoreCase("com.htc.android.pcsc") ||
									m_sAccountType.equals("vnd.sec.contact.phone"))
							{
								builder.withValue("data1", m_dtFmtEvent.format(dtEvent));
							}
							op = builder.build();
							ops.add(op.m_cInstance);
						}
					}
					{
						dtEvent = CL_Tables.ClxContacts.convertBirthdayAnniversary(cursor.getString(106));
						if(dtEvent != null && isDateFieldSupported(m_sAccountType))
						{
							String sMimetypeFix = MIMETYPE_EVENT;
							if (lRawContactID > 0)
							{
								sFieldMapData = sMimetypeFix + "\t" + sNickname;
								sFieldMapData = sFieldMapData.toLowerCase();

								Long lUpdateRowId = mapFieldToId.get(sFieldMapData);
								if(lUpdateRowId == null)
								{
									builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
								}
								else
								{
									builder = ClxContentProviderOperation.newUpdate(Uri.withAppendedPath(ContactsApiWrapper.getData_CONTENT_URI(), Long.toString((long) lUpdateRowId)));
									builder.withSelection(sRowWhere, new String[] {Long.toString(lUpdateRowId)});
									mapFieldToId.put(sFieldMapData, 0L);
								}
								builder.withValue("raw_contact_id", lRawContactID);
							}
							else
							{
								builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI());
								builder.withValueBackReference("raw_contact_id", iBackRefIndex);
							}
							builder.withValue("mimetype", sMimetypeFix);
							builder.withValue("data2", 1);

							if(m_sAccountType.equalsIgnoreCase("com.motorola.android.buacontactadapter"))
								builder.withValue("data1", dtEvent.getTime());
							else if(m_sAccountType.equalsIgnoreCase("com.google") ||
									m_sAccountType.equalsIgnoreCase("com.htc.android.pcsc") ||
									m_sAccountType.equalsIgnoreCase("vnd.sec.contact.phone"))
							{
								builder.withValue("data1", m_dtFmtEvent.format(dtEvent));
							}
							op = builder.build();
							ops.add(op.m_cInstance);
						}
					}

					// Delete any existing field rows that weren't matched above
					{
						Long[] lUpdateRowIds = mapFieldToId.values().toArray(new Long[mapFieldToId.values().size()]);
						for(long lUpdateRowId : lUpdateRowIds)
						{
							if(lUpdateRowId != 0)
							{
								Log.d("ContactsSync", "Deleting field row " + lUpdateRowId);
								ClxContentProviderOperationBuilder builderDelete = ClxContentProviderOperation.newDelete(Uri.withAppendedPath(ContactsApiWrapper.getData_CONTENT_URI(), Long.toString((long) lUpdateRowId)));
								builderDelete.withSelection(sRowWhere, new String[] { Long.toString(lUpdateRowId) } );
								op = builderDelete.build();
								ops.add(op.m_cInstance);
							}
						}
					}

					// opInfo ties the local id to the batch slot so results can be mapped back
					// after commit. ID_Android is 0 for new contacts.
					if(m_arrayOps != null)
					{
						OperationInfo opInfo = new OperationInfo();
						opInfo.ID_CL = lAutoid;
						opInfo.ID_Android = lRawContactID;
						opInfo.Index = iBackRefIndex;
						m_arrayOperationInfo.add(opInfo);
					}
							
					// Pictures are only recorded here, keyed by both ids, for handling outside
					// this batch.
					String sPictureFile = cursor.getString(103);
					if(sPictureFile != null && sPictureFile.length() > 0)
					{
						if(m_arrayPictureFiles != null)
						{
							PictureFile pictureFile = new PictureFile();
							pictureFile.ID_CL = lAutoid;
							pictureFile.ID_Android = lRawContactID;
							pictureFile.File = sPictureFile;
							m_arrayPictureFiles.add(pictureFile);
						}
					}
					
					// bResult is set before the commit, so an exception thrown by
					// commitAndroidChanges() is logged below while true is still returned.
					bResult = true;
					// Commit once the batch is full
					if(m_arrayOperationInfo.size() >= m_iMaxBatchSize)
					{
						commitAndroidChanges();
					}
					
					lWriteTime = System.currentTimeMillis() - lWriteTime;
					lWriteTime2 = System.currentTimeMillis() - lWriteTime2;
					if(bAdd == true)
						Log.d("ContactsSync", "syncRecordToAndroidDB2() added " + sName + " [" + sDisplayNameExisting + "] (RT: " + lReadTime + ", WT: " + lWriteTime + ", WT2: " + lWriteTime2 + ", RLRRT: " + lRelookupRecordRT + ", UDWT: " + lUpdateDBWT + ") (Modified " + modified + ")");
					else
					{
						Log.d("ContactsSync", "syncRecordToAndroidDB2() updated " + sName + " [" + sDisplayNameExisting + "] (RT: " + lReadTime + ", WT: " + lWriteTime + ", WT2: " + lWriteTime2 + ") (Modified " + modified + ")");
					}
				}
				cursor.close();
				cursor = null;
			}
		}
		catch(Exception ex)
		{
			Log.e("ContactsSync", "syncRecordToAndroidDB2()", ex);
		}
		// The early account check and an exception can both leave the cursor to be closed here.
		if(cursor != null)
			cursor.close();
		return(bResult);
	}
}
