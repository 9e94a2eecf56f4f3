package com.solbenix.androidpcsync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ContactsSync {

	// ************************************************************
	//
	// Other data structures
	//
	// ************************************************************

	public static class ContactGroup {
		public long m_lID;
		public String m_sName;
		public String m_sAccountName;
		public String m_sAccountType;
		public boolean m_bSynced;

		public ContactGroup() {
			m_lID = 0;
			m_sName = null;
			m_sAccountName = null;
			m_sAccountType = null;
			m_bSynced = false;
		}
	}

	// ************************************************************
	//
	// Other Classes
	//
	// ************************************************************

	protected class PictureFile {
		public long ID_CL = 0; // Address Book
		public long ID_Android = 0;
		public String File = null;
	}

	/**
	 * Links one queued record to its position in the batch results; ID_Android is 0 for a record
	 * being inserted.
	 */
	protected class OperationInfo {
		public long ID_CL = 0; // Address Book
		public long ID_Android = 0;
		public int Index = -1;
	}

	public static boolean hasDirectConnectNumber() {
		boolean bResult = false;

		if (DejaLink.isMotorolaTitanium())
			bResult = true;

		return (bResult);
	}

	public static String getDefaultCategory() {
		String sDefaultCategory = null;
		String sDefaultAccountName = null;
		String sDefaultAccountType = null;
		Cursor cursor;
		boolean bNoDefault = false;

		// Get the default account
		String sAccount = DejaLink.sClSqlDatabase.getPrefStr("accountContactDefault", null);
		if (sAccount != null && sAccount.length() > 0) {
			// The preference is stored as "type;name"; an entry with fewer than two parts leaves
			// both defaults null.
			String[] sAccountEntry = sAccount.split(";");
			if (sAccountEntry != null && sAccountEntry.length >= 2) {
				sDefaultAccountType = sAccountEntry[0];
				sDefaultAccountName = sAccountEntry[1];
			}
		}

		// If there is no place to put new contacts, then none default category
		// should be used
		cursor = DejaLink.sClSqlDatabase.getCategoryBySpecialCode(100);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String sAccountType = cursor.getString(4);
				String sAccountName = cursor.getString(3);
				// A default category is offered only when the category with special code 100 has
				// both account type and account name equal to "-"; any other value, including
				// null, disables the default.
				if ((sAccountType == null || !sAccountType.equals("-")) ||
						(sAccountName == null || !sAccountName.equals("-")))
					bNoDefault = true;
			}

			cursor.close();
		}

		// Scan through all categories until one is found that is on the
		// default account
		if (bNoDefault == false && sDefaultAccountType != null && sDefaultAccountName != null) {
			cursor = DejaLink.sClSqlDatabase.getCategoryCursor(0, null, true);
			if (cursor != null) {
				boolean bContinue;
				for (bContinue = cursor.moveToFirst(); bContinue == true; bContinue = cursor.moveToNext()) {
					String sCategoryName = cursor.getString(1);
					String sAccountType = cursor.getString(4);
					String sAccountName = cursor.getString(3);
					int iSpecialCode = cursor.getInt(5);

					if (sAccountType != null && (sDefaultAccountType.equals(sAccountType) || sAccountType.length() == 0) &&
							sAccountName != null && (sDefaultAccountName.equals(sAccountName) || sAccountType.length() == 0) &&
							iSpecialCode != 100) {
						sDefaultCategory = sCategoryName;
						break;
					}
				}

				cursor.close();
			}
		}

		Log.d("ContactsSync", "getDefaultCategory() returning " + sDefaultCategory);

		return (sDefaultCategory);
	}

	protected void loadDefaultAccount() {
		String sDefaultAccount = DejaLink.sClSqlDatabase.getPrefStr("accountContactDefault", null);
		boolean bRequireSystemGroup = true;

		// From Gingerbread on, the system contacts group is not required, so the fallback account
		// swap below never applies.
		if (DejaLink.GetSdkVersion() >= Build.VERSION_CODES.GINGERBREAD)
			bRequireSystemGroup = false;

		if (sDefaultAccount != null)
			m_sDefaultAccount = sDefaultAccount.split(";");

		// Exactly two parts are required here, unlike getDefaultCategory, which accepts two or
		// more.
		if (m_sDefaultAccount != null && m_sDefaultAccount.length == 2) {
			m_sDefaultAccountType = m_sDefaultAccount[0];
			m_sDefaultAccountName = m_sDefaultAccount[1];
		}

		// A missing or empty default falls back to the account used for new contacts.
		if (m_sDefaultAccountType == null || m_sDefaultAccountType.length() == 0)
			m_sDefaultAccountType = m_sAccountType;

		if (m_sDefaultAccountName == null || m_sDefaultAccountName.length() == 0)
			m_sDefaultAccountName = m_sAccountName;

		findMotorolaAccount();
		if (isMotorolaAccount()) {
			Log.d("ContactsSync", "Found motorola account " + m_sMotorolaAccountName + " [" + m_sMotorolaAccountType + "]");
		}

		// A google default account is replaced by the other account found only when there is no
		// system contacts group and the SDK is below Gingerbread.
		if (m_sDefaultAccountType != null && m_sDefaultAccountType.equalsIgnoreCase("com.google") && m_lSystemGroupContactsID == 0 && isMotorolaAccount() && bRequireSystemGroup == true) {
			m_sDefaultAccountType = m_sMotorolaAccountType;
			m_sDefaultAccountName = m_sMotorolaAccountName;
			Log.d("ContactsSync", "Using motorola account instead of one user specified, since google account and no system contact group");
		}
	}

	/**
	 * Keys are collected first and removed afterwards, so the value set is not changed while it is
	 * being iterated.
	 */
	protected void removeBlankValues(android.content.ContentValues values) {
		// Remove all fields that are null or blank
		ArrayList<String> arrayRemoveFields = new ArrayList<String>();
		Set<Map.Entry<String, Object>> set;
		Iterator<Map.Entry<String, Object>> iterator = null;

		set = values.valueSet();
		if (set != null)
			iterator = set.iterator();

		if (iterator != null) {
			for (; iterator.hasNext();) {
				Map.Entry<String, Object> entry = iterator.next();
				if (entry != null) {
					Object o = entry.getValue();

					if (o == null)
						arrayRemoveFields.add(entry.getKey());
					else if (o instanceof String) {
						if (((String) o).length() == 0)
							arrayRemoveFields.add(entry.getKey());
					}
				}
			}
		}

		for (String sField : arrayRemoveFields) {
			values.remove(sField);
		}
	}

	protected class DuplicateMatch implements Comparable<DuplicateMatch> {
		public long ID;
		public int Count;

		public DuplicateMatch() {
			ID = 0;
			Count = 0;
		}

		@Override
		public int compareTo(DuplicateMatch another) {
			boolean bResult = false;

			if (Count < another.Count)
			{
			}

			if (Count > another.Count)
				bResult = true;

			return ((bResult == true) ? 1 : 0);
		}
	}

	protected long[] findDuplicatesInAndroid(Cursor cursor) {
		String sFirstName = null;
		String sLastName = null;
		String sCompanyName = null;
		String sPhoneNumber = null;

		if (cursor != null) {
			sFirstName = cursor.getString(13);
			sLastName = cursor.getString(15);
			sCompanyName = cursor.getString(77);
			sPhoneNumber = cursor.getString(40);
		}

		return (findDuplicatesInAndroid(sFirstName, sLastName, sCompanyName, sPhoneNumber));
	}

	/**
	 * Android IDs of contacts matching the given name, company and phone number; the fields come
	 * from the local cursor columns in the overload above.
	 */
	protected long[] findDuplicatesInAndroid(String sFirstName, String sLastName, String sCompanyName, String sPhoneNumber) {
		long[] lIds = null;

		return (lIds);
	}

	public interface SyncCallback {

		public static int STAGE_NONE = 0;

		public static int STAGE_PC_TO_HH = 1;

		public static int STAGE_HH_TO_PC = 2;

		public static int STAGE_CHECKING_FOR_DELETES = 3;

		public static int STAGE_PURGING_CONTACTS = 4;

		public static int STAGE_COMPLETE = 5;

		public static int STAGE_PC_TO_HH_CALENDAR = 11;

		public static int STAGE_HH_TO_PC_CALENDAR = 12;

		public static int STAGE_CHECKING_FOR_DELETES_CALENDAR = 13;

		public static int STAGE_PURGING_CALENDAR = 14;

		public static int STAGE_COMPLETE_CALENDAR = 15;

		public void setConduit(int iConduit);

		public void updateStatus(int iStage, int iCurrent, int iTotal);
	}

	public interface DeleteCallback {
		public void OnDelete(int iCurrent, int iTotal, int iStage);

		public void OnComplete();
	}

	private ContentResolver mContent = null;
	private Hashtable<Long, Boolean> m_hashSyncedRecords = null;
	private long m_lHighestContactID = 0;
	private long m_lSystemGroupContactsID = 0;
	private String m_sAccountName = null; // Account of new contacts
	private String m_sAccountType = null; // Account Type of new contacts
	private String m_sDefaultAccountName = null; // default account for new contacts
	private String m_sDefaultAccountType = null; // default account type for new
	// contacts
	private String[] m_sDefaultAccount;
	private String m_sMotorolaAccountName;
	private String m_sMotorolaAccountType;

	protected boolean m_bSyncing = false;
	private long m_lPauseTime = 0;
	private ArrayList m_arrayOps = null;
	private ArrayList<OperationInfo> m_arrayOperationInfo = new ArrayList<OperationInfo>();
	/**
	 * The starting batch size; commitAndroidChanges halves it on failure and saves it in
	 * "contactBatchSize".
	 */
	protected int m_iMaxBatchSize = 50;
	private ArrayList<PictureFile> m_arrayPictureFiles = new ArrayList<PictureFile>();
	private ArrayList<HashMap<String, Object>> m_arrayRecordsInBatch = new ArrayList<HashMap<String, Object>>();
	private Uri CONTACT_URI = null;
	private String CONTACT_URI_SELECTION = null;
	private String[] CONTACT_URI_VERSION_PROJECT = null;

	private String MIMETYPE_ORGANIZATION2;
	private String MIMETYPE_POSTALADDRESS2;

	protected void checkPause() {
		try {
			if (m_lPauseTime > 0) {
				Log.d("ContactsSync", "Pausing");

				// Need to close transaction so other operations can work
				int iTransactions = 0;
				while (DejaLink.sClSqlDatabase.inTransaction()) {
					iTransactions++;
					DejaLink.sClSqlDatabase.endTransaction();
					Log.d("ContactsSync", "Ending transaction");
				}
				// The pause is a one-shot request: it is reset to 0 after sleeping, and pauseSync
				// only records one while a sync is running.
				Thread.sleep(m_lPauseTime);
				m_lPauseTime = 0;
				for (; iTransactions > 0; iTransactions--) {
					DejaLink.sClSqlDatabase.beginTransaction();
				}
				Log.d("ContactsSync", "Unpausing");
			}

		} catch (InterruptedException e) {
			Log.e("ContactsSync", "checkPause()", e);
		}
	}

	public void pauseSync(long lPauseInMilliseconds) {
		if (m_bSyncing == true)
			m_lPauseTime = lPauseInMilliseconds;
	}

	public boolean commitAndroidChanges() {

		ClxContentProviderResult[] results = null;
		ClxContentResolver resolverInstance = new ClxContentResolver();
		boolean bResendSmallerBatch = false;
		boolean bResult = false;
		long lRawContactID;
		Cursor cursorVersion;
		String[] sSelectionArgs;
		long lVersion = 0;
		HashMap<Long, Long> hashCLtoAndroidIds = new HashMap<Long, Long>();

		if (m_arrayOps == null || m_arrayOps.size() == 0)
			return (false);

		if (m_arrayOperationInfo == null || m_arrayOperationInfo.size() == 0)
			return (false);

		if (m_arrayPictureFiles == null)
			return (false);

		if (mContent == null)
			return (false);

		try {
			Log.d("ContactsSync", "commitAndroidChanges() START");
			Log.d("ContactsSync", "Record count: " + m_arrayOperationInfo.size() + ", Array size: " + m_arrayOps.size() + ", Picture count: " + m_arrayPictureFiles.size());

			resolverInstance.m_cInstance = mContent;
			results = resolverInstance.applyBatch(ContactsContract.AUTHORITY, m_arrayOps);
			if (results != null && results.length > 0) {
				Log.d("ContactsSync", "Result length: " + results.length + ", Pictures: " + m_arrayPictureFiles.size());

				// All local ID updates for the batch run inside one transaction, ended on line
				// 402.
				DejaLink.sClSqlDatabase.beginTransaction();
				for (OperationInfo opInfo : m_arrayOperationInfo) {
					// The Index recorded for each queued record points into the batch results, so
					// OperationInfo entries must be added in step with the operations in
					// m_arrayOps or the wrong result is read here.
					results[opInfo.Index].clxGetAllFields();
					Uri uriResult = results[opInfo.Index].uri;
					lRawContactID = 0;
					if (uriResult != null) {
						// Only newly inserted records take their raw contact ID from the result
						// URI's last path segment; for updates the known ID_Android is kept,
						// because an update result carries no new ID.
						if (opInfo.ID_Android == 0)
							lRawContactID = Long.parseLong(uriResult.getLastPathSegment());
					}

					if (lRawContactID == 0)
						lRawContactID = opInfo.ID_Android;

					if (lRawContactID == 0)
						Log.d("ContactsSync", "WARNING!! Record failed to update: " + opInfo.ID_CL);

					// The version is re-read after the batch so the stored version matches what
					// Android now holds; if the query finds no row, lVersion keeps the value from
					// the previous record (or 0).
					sSelectionArgs = new String[] { Long.toString(lRawContactID) };
					cursorVersion = mContent.query(CONTACT_URI, CONTACT_URI_VERSION_PROJECT, CONTACT_URI_SELECTION, sSelectionArgs, null);
					if (cursorVersion != null) {
						if (cursorVersion.moveToFirst())
							lVersion = cursorVersion.getInt(1);
						cursorVersion.close();
					}

					hashCLtoAndroidIds.put(opInfo.ID_CL, lRawContactID);

					Log.d("ContactsSync", "Updating cl id " + opInfo.ID_CL + " android id to " + lRawContactID);
					DejaLink.sClSqlDatabase.updateContactId(opInfo.ID_CL, lRawContactID, lVersion, m_sAccountName, m_sAccountType);
					m_hashSyncedRecords.put(lRawContactID, true);
					if (lRawContactID > m_lHighestContactID)
						m_lHighestContactID = lRawContactID;
				}
				DejaLink.sClSqlDatabase.endTransaction();

				// Photos are written only after the batch, because a new contact's Android ID is
				// unknown until its insert result is mapped via hashCLtoAndroidIds.
				for (PictureFile pictureFile : m_arrayPictureFiles) {
					if (pictureFile.ID_Android == 0 && hashCLtoAndroidIds.containsKey(pictureFile.ID_CL))
						pictureFile.ID_Android = hashCLtoAndroidIds.get(pictureFile.ID_CL);

					if (pictureFile.ID_Android != 0)
						putContactPhoto(pictureFile.ID_Android, pictureFile.File);
					else
						Log.d("ContactsSync", "WARNING!! Picture failed to find record to save: " + pictureFile.ID_CL);
				}

				bResult = true;
			} else {
				// On a failed batch the size is halved and saved, for example 50 becomes 25, then
				// 12, 6, 3 and 1; integer division can reach 0, which is clamped to 1.
				m_iMaxBatchSize /= 2;
				if (m_iMaxBatchSize <= 0)
					m_iMaxBatchSize = 1;
				Log.d("ContactsSync", "Batch failed, setting for smaller batch size (" + m_iMaxBatchSize + ")");
				DejaLink.sClSqlDatabase.setPrefLong("contactBatchSize", m_iMaxBatchSize);
				bResendSmallerBatch = true;
			}

			// The queues are cleared on both success and failure so one batch's operations are
			// never applied twice.
			m_arrayOps.clear();
			m_arrayOperationInfo.clear();
			m_arrayPictureFiles.clear();

			// The queued records are resent at the smaller size by replaying them through
			// syncRecordToAndroidDB2, then committing again recursively; at size 1 the batch is
			// dropped, which ends the recursion.
			if (bResendSmallerBatch == true) {
				if (m_iMaxBatchSize > 1) {
					Log.d("ContactsSync", "Resending smaller batches immediately");
					// The list is swapped out before replaying, so the replay can add records to a
					// fresh m_arrayRecordsInBatch without changing the list being iterated.
					ArrayList<HashMap<String, Object>> hashRecordsInBatch = m_arrayRecordsInBatch;
					m_arrayRecordsInBatch = new ArrayList<HashMap<String, Object>>();
					for (HashMap<String, Object> hashRecord : hashRecordsInBatch) {
						long lAutoid = (Long) hashRecord.get("lAutoid");
						lRawContactID = (Long) hashRecord.get("lRawContactID");
						syncRecordToAndroidDB2(lAutoid, lRawContactID);
					}
					commitAndroidChanges();
				} else
					Log.d("ContactsSync", "Batch size is already at minimum, ignoring failed batch");
			}

			m_arrayRecordsInBatch.clear();

			Log.d("ContactsSync", "commitAndroidChanges() END (" + bResult + ")");
		} catch (Exception e) {
			Log.e("ContactsSync", "commitAndroidChanges()", e);
		}

		return (bResult);
	}

	/**
	 * Reads DATA1 of the given Data row and parses it as a number; returns 0 when the row is
	 * missing or any exception is raised, including a non-numeric DATA1.
	 */
	public static long getDJOIdFromDataID(Context context, long lDataID) {
		ContentResolver content;
		String[] sProjection;
		String sWhere;
		String[] sWhereArgs;
		Cursor cursor;
		long lID = 0;

		try {
			content = context.getContentResolver();
			Uri ContactData = ContactsApiWrapper.getData_CONTENT_URI();

			sProjection = new String[] { Data.DATA1 };
			String sSortOrder = null;
			sWhere = Data._ID + "=?";
			sWhereArgs = new String[] { Long.toString(lDataID) };
			cursor = content.query(ContactData, sProjection, sWhere, sWhereArgs, sSortOrder);
			if (cursor != null) {
				if (cursor.moveToFirst())
					lID = Long.parseLong(cursor.getString(0));

				cursor.close();
			}

			Log.d("ContactsSync", "getDJOIdFromDataID(" + lDataID + ") returning " + lID);

		} catch (Exception e) {
			Log.e("ContactsSync", "getDJOIdFromDataID()", e);
		}

		return (lID);
	}

	/**
	 * Returns null when contacts 2.0 is not in use or the company name is empty; otherwise returns
	 * a list, possibly empty, with one ContentValues per matching raw contact.
	 */
	public ArrayList<ContentValues> getAutocompleteInfo(String sCompanyName) {
		ArrayList<ContentValues> results = null;

		if (DejaLink.useContact20() == false)
			return (results);

		if (sCompanyName == null || sCompanyName.length() == 0)
			return (results);

		results = new ArrayList<ContentValues>();

		// Find contacts in Android whose company matches
		Uri ContactData = ContactsApiWrapper.getData_CONTENT_URI();
		String[] sProjection;
		String sWhere;
		String[] sWhereArgs;
		Cursor cursor;

		ArrayList<Long> ids = new ArrayList<Long>();

		try {
			sProjection = new String[] { Data.RAW_CONTACT_ID };
			String sSortOrder = null;
			sWhere = Data.MIMETYPE + "=? AND " + Data.DATA1 + " LIKE ?";
			// The company name is wrapped in % so any organization containing it matches, for
			// example "Acme" matches "The Acme Group".
			sWhereArgs = new String[] { MIMETYPE_ORGANIZATION2, "%" + sCompanyName + "%" };
			cursor = mContent.query(ContactData, sProjection, sWhere, sWhereArgs, sSortOrder);
			if (cursor != null) {
				boolean bLoop;
				for (bLoop = cursor.moveToFirst(); bLoop == true; bLoop = cursor.moveToNext()) {
					long lID = cursor.getLong(0);
					ids.add(lID);
				}

				cursor.close();
			}

			int iCount = ids.size();
			for (int iLoop = 0; iLoop < iCount; iLoop++) {
				long lID = ids.get(iLoop);

				sProjection = new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10, };
				sWhere = Data.RAW_CONTACT_ID + "=?";
				sWhereArgs = new String[] { Long.toString(lID) };
				cursor = mContent.query(ContactData, sProjection, sWhere, sWhereArgs, null);
				if (cursor != null) {
					ContentValues values = new ContentValues();
					// If a contact has several postal addresses, later rows overwrite earlier
					// ones, so only the last address read is kept.
					for (boolean bLoop = cursor.moveToFirst(); bLoop == true; bLoop = cursor.moveToNext()) {
						String sMimeType = cursor.getString(0);
						if (sMimeType.equalsIgnoreCase(MIMETYPE_ORGANIZATION2)) {
							values.put("companyName", cursor.getString(1));
						} else if (sMimeType.equalsIgnoreCase(MIMETYPE_POSTALADDRESS2)) {
							values.put("addrFreeformAddress1", cursor.getString(1));
							values.put("addrStreetAddress1", cursor.getString(4));
							values.put("addrCity1", cursor.getString(7));
							values.put("addrState1", cursor.getString(8));
							values.put("addrZipCode1", cursor.getString(9));
							values.put("addrCountry1", cursor.getString(10));
						}
					}

					cursor.close();

					// Contacts with neither organization nor address data are left out.
					if (values.size() > 0)
						results.add(values);
				}
			}

		} catch (Exception e) {
			Log.e("ContactsSync", "getAutocompleteInfo()", e);
		}

		return (results);
	}

	/**
	 * True if at least one contact category does not have the account type "-".
	 */
	public static boolean IsAnyCategorySyncable() {
		String sWhere;
		String[] sWhereArgs;
		String sSortOrder;
		Cursor cursor;
		boolean bResult = false;

		sSortOrder = "specialCode DESC, clxcategory COLLATE NOCASE";
		sWhere = "(accountType IS NULL OR accountType!=?) AND isContact=?";
		sWhereArgs = new String[] { "-", "1" };
		cursor = DejaLink.sClSqlDatabase.getCategoryCursor(1, sWhere, sWhereArgs, sSortOrder, false, true);

		if (cursor != null) {
			if (cursor.getCount() > 0)
				bResult = true;

			cursor.close();
		}

		return (bResult);
	}

	/**
	 * Get the number of seconds the last call to a specific number was
	 * 
	 * @param context
	 *            The context used to reach the call log
	 * @param sPhoneNumber
	 *            The number to find the call for
	 * @return The number of seconds, or -1 for failure
	 */
	public static int getLastCallDuration(Context context, String sPhoneNumber) {
		int iDurationSeconds = -1;
		String[] sFields = { Calls.NUMBER, Calls.DATE, Calls.DURATION };
		// Sorting newest first makes the first row the most recent call.
		String sSortOrder = Calls.DATE + " DESC";

		try {
			// Remove non digits from number
			String sFormattedPhoneNumber = "";
			// A null number throws here and is caught, so the method returns -1.
			int iCount = sPhoneNumber.length();
			for (int iLoop = 0; iLoop < iCount; iLoop++) {
				if (sPhoneNumber.charAt(iLoop) >= '0' && sPhoneNumber.charAt(iLoop) <= '9')
					sFormattedPhoneNumber += sPhoneNumber.charAt(iLoop);
			}

			String sSelection = Calls.NUMBER + "=?";
			String[] sSelectionArgs = new String[] { sFormattedPhoneNumber };

			// Find the last call
			Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, sFields, sSelection, sSelectionArgs, sSortOrder);
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					iDurationSeconds = cursor.getInt(2);
				}

				// Done with the cursor
				cursor.close();
			}

			Log.d("ContactsSync", "getLastCallDuration(" + sPhoneNumber + ") " + iDurationSeconds + " seconds");
		} catch (Exception e) {
			Log.e("ContactsSync", "getLastCallDuration(" + sPhoneNumber + ")", e);
		}
		return (iDurationSeconds);

	}

}
