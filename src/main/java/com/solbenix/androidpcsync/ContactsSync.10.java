package com.solbenix.androidpcsync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class ContactsSync {

	//
	// Member variables
	//
	private Context mContext = null;
	private ContentResolver mContent = null;
	private Hashtable<Long,String> m_hashGroupIdToName = null;
	private String m_sAccountName = null;
	private String m_sAccountType = null;
	private boolean m_bSyncNotes = true;
	private Uri CONTACT_URI = null;
	private String CONTACT_URI_SELECTION = null;
	private String[] CONTACT_URI_ACCOUNT_PROJECTION = null;
	
	private final String[] FIELDS2_DATA_ALL = new String[] {
			"data1",
			"data2",
			"data3",				// 2
			"data4",
			"data5",
			"data6",
			"data7",				// 6
			"data8",
			"data9",
			"data10",
			"data15",
			"mimetype",				// 11
			"_id",
			"raw_contact_id",
			"contact_id"
	};
	
	// Date formatter
	private SimpleDateFormat m_dtFmtEvent;
	
	// Mime types
	private String MIMETYPE_EMAIL;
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
	private String MIMETYPE_DISPATCH;

	// Sync result codes
	public int SYNCRESULT_CONTACTS_UPDATED_FROM_DEVICE;
	public int SYNCRESULT_CONTACTS_ADDED_FROM_DEVICE;
	public int SYNCRESULT_CONTACTS_UPDATED_FAILED_FROM_DEVICE;
	public int SYNCRESULT_CONTACTS_ADDED_FAILED_FROM_DEVICE;

	// Stats
	private long m_lTotalReadTime;
	private long m_lTotalWriteTime;
	
	// Default category
	private String m_sDefaultCategory;
	
	protected boolean m_bUseDedupeConsecutiveLogic;
	protected long m_lLastDedupeId;
	protected int m_iDedupeConsecutiveMatches;
	
	/**
	 * Copies a device contact and its data rows into the CL database
	 */
	protected boolean syncRecordToCLDB2(long lContactID, long lVersion, long lMasterContactID, String sRingtoneID) {		
		Cursor dataCursor;
		Cursor c_;
		boolean result = false;
		boolean isAdd = false;
		String[] selectString = new String[] { Long.toString(lContactID) };
		String[] selectString2 = new String[] { Long.toString(lContactID), Long.toString(lMasterContactID) };
		String sort_field = "raw_contact_id";
		ContentValues values = new ContentValues();
		ContentValues valuesRingtone = new ContentValues();
		int emailIndex = 1, phoneIndex = 1, addressIndex = 1, imIndex = 1, urlIndex = 1;
		HashMap<String,Boolean> hashEmail = new HashMap<String,Boolean>();
		HashMap<String,Boolean> hashPhone = new HashMap<String,Boolean>();
		HashMap<String,Boolean> hashAddress = new HashMap<String,Boolean>();
		HashMap<String,Boolean> hashIM = new HashMap<String,Boolean>();
		HashMap<String,Boolean> hashURL = new HashMap<String,Boolean>();
		long lAutoid;
		String groups = null;
		String name = null;
		new ArrayList<String>();
		Runtime.getRuntime();
		long lRingtoneID = 0;
		String sRingtoneIDtemp = null;
		boolean bLogicalUpdate = false;
		String sCategories = null;
		boolean bDefaultRingtone = false;
		Date dt = null;
		int iType;
		long lReadTime;
		long lWriteTime;
		String sAccountCategory = null;
		String sName2 = null;
		
		// Text columns start as empty strings so a field deleted on the device overwrites the
		// stored value instead of leaving the old one in place.
		try {
			if (m_bSyncNotes)
				values.put("notes", "");
			values.put("companyName", "");
			values.put("nickname", "");
			values.put("jobTitle", "");
			values.put("clxcategory", "");
			values.put("multiCategory", "");

			// Check if we've already created this idColPIM
			lAutoid = DejaLink.sClSqlDatabase.getContactAutoid(lContactID);
						
			lReadTime = System.currentTimeMillis();
			
			// Get account info 
			c_ = mContent.query(CONTACT_URI, CONTACT_URI_ACCOUNT_PROJECTION, CONTACT_URI_SELECTION, selectString, null);
			// Besides the version, this fills the account type and name fields that the event
			// parsing and the saved record read later. If the query finds no row, values kept from
			// the previous contact stay in use.
			if (c_ != null) {
				if (c_.moveToFirst()) {
					values.put("version", c_.getInt(2));
					
					m_sAccountType = c_.getString(3);
					m_sAccountName = c_.getString(4);

					// Get account category based on account info
					sAccountCategory = getCategoryForAccount(m_sAccountName, m_sAccountType);
					if ((sAccountCategory == null || sAccountCategory.length() == 0) && (m_sDefaultCategory != null && m_sDefaultCategory.length() > 0)) 
						sAccountCategory = m_sDefaultCategory;
				}
				c_.close();
			}
			
			// Read the current ringtone setting (if there is one)
			if (lAutoid > 0 && ((sRingtoneID != null && sRingtoneID.length() > 0) || Log.m_bLoggingEnabled)) {
				Cursor cCon = DejaLink.sClSqlDatabase.getContact(lAutoid);
				if (cCon != null) {
					if (cCon.moveToFirst()) {
						lRingtoneID = cCon.getLong(130);
						sCategories = cCon.getString(127);
						sName2 = cCon.getString(102);
					}
					cCon.close();
					
					// If no custom ringtone, then try to get ringtone by category
					if (lRingtoneID == 0) {
						lRingtoneID = DejaLink.sClSqlDatabase.getRingtoneForCategories(sCategories);
						if (lRingtoneID > 0)
							bDefaultRingtone = true;
					}
				}
			}
			
			// Retrieve the contact info
			dataCursor = mContent.query(ContactsApiWrapper.getData_CONTENT_URI(), FIELDS2_DATA_ALL,
					"(raw_contact_id=? OR contact_id=?)", selectString2, sort_field);
			if (dataCursor == null)
				return result;
			
			boolean loop = dataCursor.moveToFirst();
			while (loop) {
				String mimeType = dataCursor.getString(11);
				long lThisPersonColID = dataCursor.getLong(14);
				long lRawContactID = dataCursor.getLong(13);
				
				// Check to see if this is the correct contact id
				if (!(lThisPersonColID != lMasterContactID && lRawContactID != lContactID)) {
					
					// Check data item type and save to appropriate column
					if (mimeType.equalsIgnoreCase(MIMETYPE_EMAIL2) || 
						mimeType.equalsIgnoreCase(MIMETYPE_EMAIL)) {
						// Emails, IMs, addresses and URLs fill at most three slots and phones at
						// most ten. Later rows beyond that are ignored. Each hash map drops exact
						// duplicate values, so a repeated value does not use up a slot.
						if (emailIndex <= 3) {
							String temp = dataCursor.getString(0);
							if (hashEmail.get(temp) == null) {
								hashEmail.put(temp, true);
								iType = dataCursor.getInt(1);
								
								// Set default labels for emails without a type
								if (iType == 0) {
									// Note: The default is to label the first email as work, then home, and then custom
									switch (emailIndex) {
									case 1:
										iType = 2;
										break;
									case 2:
										iType = 1;
										break;
									case 3:
									default:
										iType = 3;
										break;
									}
								}
								
								values.put(CL_Tables.ClxContacts.getEmailValue(emailIndex), temp);
								values.put(CL_Tables.ClxContacts.getEmailLabel(emailIndex), iType);
								
								emailIndex++;
							}
						}
					} else if (mimeType.equalsIgnoreCase(MIMETYPE_PHONE2)) {						
						// Sync Phone Number
						if (phoneIndex <= 10) {
							String temp = dataCursor.getString(0);
							if (hashPhone.get(temp) == null) {
								hashPhone.put(temp, true);
								values.put(CL_Tables.ClxContacts.getPhoneValue(phoneIndex), temp);
								values.put(CL_Tables.ClxContacts.getPhoneLabel(phoneIndex), dataCursor.getInt(1));
								
								phoneIndex++;
							}
						}
					} else if (mimeType.equalsIgnoreCase(MIMETYPE_IM2)) {						
						if (imIndex <= 3) {
							String temp = dataCursor.getString(0);
							int protocolValue = dataCursor.getInt(1);
							if (hashIM.get(temp) == null) {
								hashIM.put(temp, true);
								values.put(CL_Tables.ClxContacts.getIMValue(imIndex), temp);
								values.put(CL_Tables.ClxContacts.getIMLabel(imIndex), protocolValue);
								// A custom label is copied only when the protocol or label type is
								// 0.
								if (protocolValue == 0)
									values.put(CL_Tables.ClxContacts.getIMCustomLabel(imIndex), dataCursor.getString(2));
								values.put(CL_Tables.ClxContacts.getIMServiceProtocol(imIndex), dataCursor.getInt(4));
								imIndex++;
							}
						}
					} else if (mimeType.equalsIgnoreCase(MIMETYPE_POSTALADDRESS2)) {						
						if (addressIndex <= 3) {
							String temp = dataCursor.getString(0);
							int labelValue = dataCursor.getInt(1);
							if (hashAddress.get(temp) == null) {
								hashAddress.put(temp, true);
								values.put(CL_Tables.ClxContacts.getAddressFreeFormAddress(addressIndex), temp);
								values.put(CL_Tables.ClxContacts.getAddressLabel(addressIndex), labelValue);
								if (labelValue == 0)
									values.put(CL_Tables.ClxContacts.getAddressCustomLabel(addressIndex), dataCursor.getString(2));
								values.put(CL_Tables.ClxContacts.getAddressStreetAddress(addressIndex), dataCursor.getString(3));
								values.put(CL_Tables.ClxContacts.getAddressCity(addressIndex), dataCursor.getString(6));
								values.put(CL_Tables.ClxContacts.getAddressState(addressIndex), dataCursor.getString(7));
								values.put(CL_Tables.ClxContacts.getAddressZipCode(addressIndex), dataCursor.getString(8));
								values.put(CL_Tables.ClxContacts.getAddressCountry(addressIndex), dataCursor.getString(9));
								addressIndex++;
							}
						}
					} else if (mimeType.equalsIgnoreCase(MIMETYPE_ORGANIZATION2)) {
						values.put("companyName", dataCursor.getString(0));
						
						String jobTitle = dataCursor.getString(3);
						// A job title that is a single space is saved as empty.
						if (jobTitle != null && jobTitle.equals(" "))
							jobTitle = "";
						values.put("jobTitle", jobTitle);											
					} else if (mimeType.equalsIgnoreCase(MIMETYPE_NOTE2)) {						
						if (m_bSyncNotes)
							values.put("notes", removeHTCTag(dataCursor.getString(0)));
					} else if (mimeType.equalsIgnoreCase(MIMETYPE_NICKNAME2)) {						
						values.put("nickname", dataCursor.getString(0));
					} else if (mimeType.equalsIgnoreCase(MIMETYPE_WEBSITE2)) {						
						if (urlIndex <= 3) {
							String temp = dataCursor.getString(0);
							int labelValue = dataCursor.getInt(1);
							if (hashURL.get(temp) == null) {
								hashURL.put(temp, true);

								values.put(CL_Tables.ClxContacts.getURLLabel(urlIndex), labelValue);
								values.put(CL_Tables.ClxContacts.getURLURL(urlIndex), temp);
								if (labelValue == 0)
									values.put(CL_Tables.ClxContacts.getURLLabelValue(urlIndex), dataCursor.getString(2));

								urlIndex++;
							}
						}
					} else if (mimeType.equalsIgnoreCase(MIMETYPE_GROUPMEMBERSHIP2)) {
						// If groups are supported, get groups info
						if (isGroupSupported()) {
							long lGroupID = dataCursor.getLong(0);
							// Group id 0 is skipped. Names come from the cache first and from a
							// lookup after that. Each name found is appended with a leading ';',
							// for example ";Friends;Family".
							if (!(lGroupID == 0)) {
								String sGroup = null;
								
								// Group id found, lookup the real group name
								if (m_hashGroupIdToName != null) 
									sGroup = m_hashGroupIdToName.get(lGroupID);
							
								if (sGroup == null)
									sGroup = lookupGroupName(lGroupID);
								if (sGroup != null) {
									if (groups == null)
										groups = "";
									sGroup = sGroup.replace("System Group:", "");
									sGroup = sGroup.trim();
									groups += ";" + sGroup;
								}
							}
						}
					} else if (mimeType.equalsIgnoreCase(MIMETYPE_NAME2)) {
						name = dataCursor.getString(0);
						values.put("displayText", dataCursor.getString(0));
						values.put("firstName", dataCursor.getString(1));
						values.put("lastName", dataCursor.getString(2));
						values.put("prefix", dataCursor.getString(3));
						values.put("middleName", dataCursor.getString(4));
						values.put("suffix", dataCursor.getString(5));
						values.put("fullName", 
								CL_Tables.ClxContacts.createFullName(dataCursor.getString(1), dataCursor.getString(4), 
										dataCursor.getString(2), dataCursor.getString(3), dataCursor.getString(5)));
						
					} else if (mimeType.equalsIgnoreCase(MIMETYPE_EVENT)) {
						iType = dataCursor.getInt(1);
						dt = null;
						// The event format depends on the account type. For one account type the
						// value is in milliseconds. For the listed types it is a date string
						// parsed by m_dtFmtEvent. For any other account type the event is dropped.
						// A string that fails to parse is logged and skipped.
						if (m_sAccountType.equalsIgnoreCase("com.motorola.android.buacontactadapter")) { 
							long tval = dataCursor.getLong(0); // value is in millis
							dt = new Date(tval);
						} else if (m_sAccountType.equalsIgnoreCase("com.google") ||
								m_sAccountType.equalsIgnoreCase("com.htc.android.pcsc") ||
								m_sAccountType.equalsIgnoreCase("vnd.sec.contact.phone")) {
							String tval = dataCursor.getString(0);
							try {
								dt = m_dtFmtEvent.parse(tval);
							} catch (Exception e) {
								Log.e("ContactsSync", "Failed to parse contact  event field: " + tval + " (Type: " + iType + ")");
							}
						}
						if (dt != null) {
							// Event type 3 is stored as the birthday and type 1 as the
							// anniversary. All other types are ignored.
							if (iType == 3)
								values.put("birthday", CL_Tables.ClxContacts.convertBirthdayAnniversary(dt));
							else if (iType == 1)
								values.put("anniversary", CL_Tables.ClxContacts.convertBirthdayAnniversary(dt));
						}
					} else if (mimeType.equalsIgnoreCase(MIMETYPE_DISPATCH)) {
						// A dispatch number shares the phone slots and the duplicate check with
						// ordinary phones. It is always labeled 14.
						if (hasDirectConnectNumber()) {
							// Sync direct connect number
							if (phoneIndex <= 10) {
								String temp = dataCursor.getString(0);
								if (hashPhone.get(temp) == null) {
									hashPhone.put(temp, true);
									values.put(CL_Tables.ClxContacts.getPhoneValue(phoneIndex), temp);
									values.put(CL_Tables.ClxContacts.getPhoneLabel(phoneIndex), 14);
									
									phoneIndex++;
								}
							}
						}
					}
				} else {
					Log.d("ContactsSync", "Contact id for data type is not correct, ignoring");
				}
								
				loop = dataCursor.moveToNext();
			}
			
			dataCursor.close();
			dataCursor = null;		

			lReadTime = System.currentTimeMillis() - lReadTime;
			
			// Save the groups (if we found any) in CLXCATEGORIES
			if (lAutoid == 0 && sAccountCategory != null && sAccountCategory.length() > 0) {
				values.put("multiCategory", CL_Tables.Categories.getNormalizedCategoryList(sAccountCategory));
				values.put("clxcategory", CL_Tables.Categories.getFirstCategory(sAccountCategory));
			} else {
				if (isGroupSupported() && groups != null && groups.length() > 0) {
					values.put("multiCategory", CL_Tables.Categories.getNormalizedCategoryList(groups));
					values.put("clxcategory", CL_Tables.Categories.getFirstCategory(groups));
				}
				// Both category keys were set to "" at the start, so getAsString never returns
				// null here. If either key is empty, both are removed so the stored categories are
				// left alone.
				if (values.getAsString("clxcategory").length() == 0 || values.getAsString("multiCategory").length() == 0) {
					values.remove("multiCategory");
					values.remove("clxcategory");
				}
				
				// Keep the existing categories when updating an existing record
				if (lAutoid != 0) {
					values.remove("multiCategory");
					values.remove("clxcategory");
				}
			}
			
			// Blank out the unused slots
			while (addressIndex <= 3) {
				values.put(CL_Tables.ClxContacts.getAddressFreeFormAddress(addressIndex), "");
				values.put(CL_Tables.ClxContacts.getAddressCustomLabel(addressIndex), "");
				values.put(CL_Tables.ClxContacts.getAddressStreetAddress(addressIndex), "");
				values.put(CL_Tables.ClxContacts.getAddressCity(addressIndex), "");
				values.put(CL_Tables.ClxContacts.getAddressState(addressIndex), "");
				values.put(CL_Tables.ClxContacts.getAddressZipCode(addressIndex), "");
				values.put(CL_Tables.ClxContacts.getAddressCountry(addressIndex), "");
				addressIndex++;
			}
			while (phoneIndex <= 10) {
				values.put(CL_Tables.ClxContacts.getPhoneValue(phoneIndex), "");
				phoneIndex++;
			}
			while (emailIndex <= 3) {
				values.put(CL_Tables.ClxContacts.getEmailValue(emailIndex), "");
				emailIndex++;
			}
			while (urlIndex <= 3) {
				values.put(CL_Tables.ClxContacts.getURLURL(urlIndex), "");
				urlIndex++;
			}
			while (imIndex <= 3) {
				values.put(CL_Tables.ClxContacts.getIMValue(imIndex), "");
				imIndex++;
			}
			
			// Check for change in fullname conversion
			if (values.containsKey("fullName")) {
				// Allow for differences in case
				if (sName2 != null && sName2.equalsIgnoreCase(values.getAsString("fullName"))) {
					sName2 = null;
				}
				
				if (sName2 != null)
					Log.d("ContactsSync", "WARNING!! syncRecordToCLDB2() - Fullname field changed on update: '" + sName2 + "' changed to '" + values.getAsString("fullName") + "'");
			}
			
			if (sRingtoneID != null && sRingtoneID.length() > 0) {
				// Custom ringtone found
				if (lRingtoneID > 0)
					sRingtoneIDtemp = DejaLink.sClSqlDatabase.getRingtoneAndroidId(lRingtoneID);
				// Ringtone data is written only when the device ringtone differs from the stored
				// one and the ringtone URI resolves.
				if (sRingtoneIDtemp == null || !sRingtoneIDtemp.equalsIgnoreCase(sRingtoneID)) {								
					Ringtone r = RingtoneManager.getRingtone(mContext, Uri.parse(sRingtoneID));
					if (r != null) {
						// Clearing a category-default id sends the write to a new ringtone row, so
						// the row shared by the category is left unchanged.
						if (bDefaultRingtone)
							lRingtoneID = 0;
						valuesRingtone.put("id", sRingtoneID);
						// Only phone slots 1 to 3 are copied into the ringtone row.
						if (values.containsKey("phoneValue1"))
							valuesRingtone.put("phone1", values.getAsString("phoneValue1"));
						if (values.containsKey("phoneValue2"))
							valuesRingtone.put("phone2", values.getAsString("phoneValue2"));
						if (values.containsKey("phoneValue3"))
							valuesRingtone.put("phone3", values.getAsString("phoneValue3"));
						valuesRingtone.put("title", r.getTitle(mContext));
						
						if (lRingtoneID > 0) {
							DejaLink.sClSqlDatabase.updateRingtone(lRingtoneID, valuesRingtone);
						} else {
							lRingtoneID = DejaLink.sClSqlDatabase.addRingtone(valuesRingtone);
							values.put("ringtoneID", lRingtoneID);
						}
						bLogicalUpdate = true;
					}
				}
			} else {
				values.put("ringtoneID", 0);
			}
			
			// Send device username and modified time
			values.put("androidAccountName", m_sAccountName);
			values.put("androidAccountType", m_sAccountType);
			values.put("modifiedHH", Calendar.getInstance().getTimeInMillis());

			// The device id is stored only on insert. An update leaves the existing link
			// unchanged.
			if (lAutoid == 0) {
				// This is a new record, so remember the android id
				values.put("id", lContactID);
			}

			// De-duplication logic
			if (lAutoid == 0) {
				// Look for existing records that duplicate this contact
				long [] ids;

				// After a run of sequential matches, the search only looks at the id after the
				// last match. Any miss or non-sequential match switches back to the full search.
				if (m_bUseDedupeConsecutiveLogic)
					ids = DejaLink.sClSqlDatabase.findDuplicateContacts(values, m_lLastDedupeId + 1);
				else
					ids = DejaLink.sClSqlDatabase.findDuplicateContacts(values);
				if (ids != null && ids.length > 0) {
					lAutoid = ids[0];
					
					// Force an update of the matched record
					bLogicalUpdate = true;
					String sNote = "Deduping record to android id " + lContactID;
					Log.d("ContactsSync", sNote);
					
					// Track consecutive matches, a run of them switches to the faster lookup by next id
					if (lAutoid == m_lLastDedupeId + 1) {
						m_iDedupeConsecutiveMatches++;
					} else {
						m_iDedupeConsecutiveMatches = 0;
					}
					
					if (m_iDedupeConsecutiveMatches >= 3) {
						if (!m_bUseDedupeConsecutiveLogic) {
							m_bUseDedupeConsecutiveLogic = true;
							Log.d("ContactsSync", "Enabling consequtive dedupe logic mode for faster results");
						}
					} else {
						if (m_bUseDedupeConsecutiveLogic) {
							m_bUseDedupeConsecutiveLogic = false;
							Log.d("ContactsSync", "Disabling consequtive dedupe logic mode, since match found is not consequtive");
						}
					}
					
					m_lLastDedupeId = lAutoid;
					
					// Perform last minute blank value removal
					removeBlankValues(values);
				} else {
					if (m_bUseDedupeConsecutiveLogic) {
						m_bUseDedupeConsecutiveLogic = false;
						Log.d("ContactsSync", "Disabling consequtive dedupe logic mode, since no match found");
					}
				}
			}
			
			// Add/update idColPIM
			lWriteTime = System.currentTimeMillis();
			if (lAutoid != 0) {
				// When nothing has changed, only the version is refreshed and the call still
				// counts as success. This keeps the row from being rewritten on every sync.
				if (bLogicalUpdate || DejaLink.sClSqlDatabase.isContactChanged(values, lAutoid)) {
					int count = DejaLink.sClSqlDatabase.update(Uri.withAppendedPath(CL_Tables.ClxContacts.CONTENT_URI, Long.toString(lAutoid)), values, null, null);
					if (count > 0)
						result = true;
					
					// If we have custom ringtone for this contact then attach it to the contact
					if (lRingtoneID > 0)
						DejaLink.sClSqlDatabase.updateRingtonePhones(lAutoid, lRingtoneID);
				}
				else
				{
					result = true;
					values.clear();
					values.put("version", lVersion);
					DejaLink.sClSqlDatabase.updateContact(lAutoid, values);
				}
			} else {
				isAdd = true;
				lAutoid = DejaLink.sClSqlDatabase.insert(CL_Tables.ClxContacts.CONTENT_URI, values);
				if (lAutoid > 0)
					result = true;
			}
			
			// Retrieve the picture (if available)
			String sPhotoFilename = null;
			// The photo is looked up even when the add failed. In that case lAutoid may be 0 or
			// negative, and the update targets that id.
			sPhotoFilename = getContactPhoto(lContactID, lAutoid);
			if (sPhotoFilename != null) {
				values.clear();
				values.put("pictureFile", sPhotoFilename);
				values.put("pictureFileSquare", sPhotoFilename);
				values.put("modifiedHH", System.currentTimeMillis());
				
				DejaLink.sClSqlDatabase.update(Uri.withAppendedPath(CL_Tables.ClxContacts.CONTENT_URI, Long.toString(lAutoid)), values, null, null);
			}
				
			lWriteTime = System.currentTimeMillis() - lWriteTime;
			m_lTotalReadTime += lReadTime;
			m_lTotalWriteTime += lWriteTime;
			
			// Each call increments exactly one of the four result counters, unless an exception is
			// thrown.
			if (result) {
				if (isAdd)  {
					Log.d("ContactsSync", "syncRecordToCLDB2() record added: " + name + " (RT: " + lReadTime + "ms, WT: " + lWriteTime + "ms)");
					SYNCRESULT_CONTACTS_ADDED_FROM_DEVICE++;
				} else {
					Log.d("ContactsSync", "syncRecordToCLDB2() record updated: " + name + " (RT: " + lReadTime + "ms, WT: " + lWriteTime + "ms)");
					SYNCRESULT_CONTACTS_UPDATED_FROM_DEVICE++;
				}
			} else {
				if (isAdd) {
					Log.d("ContactsSync", "syncRecordToCLDB2() record failed to add: " + name);
					SYNCRESULT_CONTACTS_ADDED_FAILED_FROM_DEVICE++;
				} else {
					Log.d("ContactsSync", "syncRecordToCLDB2() record failed to update: " + name);
					SYNCRESULT_CONTACTS_UPDATED_FAILED_FROM_DEVICE++;
				}
			}
		} catch (Exception e) {
			Log.e("ContactsSync", "syncRecordToCLDB2", e);
		}
		return result;
	}	
}
