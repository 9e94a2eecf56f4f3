package com.solbenix.androidpcsync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solbenix.androidpcsync.ContactsApiWrapper.ClxAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class ContactsSync {

    public static class ContactGroup {
        public long m_lID = 0;
        public String m_sName = null;
        public String m_sAccountName = null;
        public String m_sAccountType = null;
        public boolean m_bSynced = false;
    }
    
    private Context mContext = null;
    private ContentResolver mContent = null;
    private Hashtable<Long, Boolean> m_hashSyncedRecords = null;
    private Hashtable<Long, String> m_hashGroupIdToName = null;
    private Hashtable<Long, String> m_hashGroupIdToType = null;        
    private Hashtable<String, Long> m_hashGroupNameToId = null;
    private boolean m_bCancel = false;
    private String m_sPictureFolder = null;
    private Hashtable<String, ClxAccount> m_hashCategoryToAccount = null;
    private Hashtable<Long, Long> m_hashAndroidIdToCLId = null;
    private Hashtable<String, String> m_hashSyncableAccounts = null;
    private String m_sAccountName = null;
    private String m_sAccountType = null;
    private String m_sDefaultAccountName = null;
    private String m_sDefaultAccountType = null;
    private boolean m_bSkipMyContacts = false;
    private boolean m_bSyncUsingCategories = false;
    private boolean m_bSyncAllAndroidToPC = false;
    private boolean m_bSyncAllPCToAndroid = false;
    protected int m_iMaxBatchSize = 50;
    private boolean m_bSyncNotes = true;
    
    private Uri CONTACT_URI = null;
    private Uri CONTACT_UPDATE_PHONE_URI = null;
    private String[] FIELDS_PHONE = null;
    private String[] FIELDS_ORGANIZATION = null;
    private String FIELD_CONTACTID = null;
    private String FIELD_MIMETYPE = null;
    private String FIELD_ROWID = null;
    private String FIELD_VERSION = null;
    private String FIELD_DELETED = null;
    private String FIELD_ACCOUNTNAME = null;
    private String FIELD_ACCOUNTTYPE = null;
    private String FIELD_AGGREGATION_MODE = null;
    private String MIMETYPE_NAME2;
    private String MIMETYPE_PHONE2;
    private String MIMETYPE_ORGANIZATION2;
       
    private boolean m_bInitialized = false;
    private boolean m_bSyncAllCategories = false;
    private long m_lTotalReadTime = 0;
    private long m_lTotalWriteTime = 0;
    private ArrayList<String> m_arrayTimeUsed;
    private boolean m_bSyncPrivate = false;
    private boolean m_bSyncGroupToCategory = false;
    private HashMap<String, ContactGroup> m_hashGroupNameToContactGroup = null;
    private String m_sDefaultCategory = null;
    protected boolean m_bUseDedupeConsecutiveLogic = false;
    protected long m_lLastDedupeId = 0; 
    protected int m_iDedupeConsecutiveMatches = 0;
    protected boolean m_bUsingCategoryAccounts = false;
    
    private String getAccount(String sCategory) {
        
        int I = 0;
        int iIndex = -1;
        ClxAccount accounts[] = null;
        
        int iCount = 0;
        int iRecordCount = 0;
        String sSelection = null;
        
        final String TAG = "ContactsSync";
        
        // The previous account is kept only to decide whether the change is worth logging.
        String sOldAccountName = m_sAccountName;
        String sOldAccountType = m_sAccountType;
        
        // Cleared first so that a category with no account, or one mapped to "-", falls through to
        // the device account search below.
        m_sAccountName = null;
        m_sAccountType = null;
        
        if(m_bSyncUsingCategories) {
        	ClxAccount account = getAccountByCategory(sCategory);
        	if(account != null) {
        		m_sAccountName = account.sAccountName;
        		m_sAccountType = account.sAccountType;
        	}
        } else {
        	m_sAccountName = m_sDefaultAccountName;
        	m_sAccountType = m_sDefaultAccountType;
        }

		if(m_sAccountName == null || m_sAccountType == null) {        
	        accounts = ContactsApiWrapper.getAccounts(mContext);
	        if(accounts != null) {
	            iCount = accounts.length;
	            for(I = 0; (I < iCount) && (!m_bCancel); I++) {
	                // The per-account query runs only when logging is on, so iRecordCount is just
	                // for the log line; with logging off it stays 0 and the log reports 0 records.
	                if(Log.m_bLoggingEnabled) {
	                    // count records using account
	                    if(sSelection == null) {
	                        sSelection = FIELD_ACCOUNTNAME + "=? AND " + FIELD_ACCOUNTTYPE + "=? AND " + FIELD_DELETED + "=?";
	                    }
	                    String[] sSelectionArgs = {
	                        accounts[I].sAccountName, accounts[I].sAccountType, "0"
	                    };
	                    Cursor cur = mContent.query(CONTACT_URI, new String[]{FIELD_ROWID}, sSelection, 
	                            sSelectionArgs, null);
	                    if(cur != null) {
	                        iRecordCount = cur.getCount();
	                        cur.close();
	                    }
	                }
	                Log.d(TAG, "Account (" + (I + 1) + " of " + iCount + "): " + accounts[I].sAccountName + " [" + accounts[I].sAccountType + "] " + iRecordCount + " records");
	                // Only the first "com.google" account is kept, because of the iIndex < 0 test;
	                // later ones are still logged but never picked.
	                if(accounts[I].sAccountType.equalsIgnoreCase("com.google") && (iIndex < 0)) {
	                    iIndex = I;
	                }
	            }
	        }
		}
		
        // iIndex stays -1 when an account was already chosen above or no account has type
        // "com.google", so the chosen account is left as is in those cases.
        if(iIndex >= 0) {
            m_sAccountName = accounts[iIndex].sAccountName;
            m_sAccountType = accounts[iIndex].sAccountType;
        }
        
        // Logs only when the account differs from the one used before this call, ignoring case; a
        // null on either side always counts as a change.
        if((sOldAccountName == null) || (m_sAccountName == null) || (!sOldAccountName.equalsIgnoreCase(m_sAccountName)) || (sOldAccountType == null) || (m_sAccountType == null) || (!sOldAccountType.equalsIgnoreCase(m_sAccountType))) {
            Log.d(TAG, "Using account: " + m_sAccountName + " [" + m_sAccountType + "]");
        }
        
        return m_sAccountName;
    }
  
    public void testPhone() {
        Uri uriFieldTable = null;
        final String TAG = "ContactsSync";

        ContentValues values = new ContentValues();

        uriFieldTable = CONTACT_UPDATE_PHONE_URI;
        
        try {
            if(DejaLink.useContact20()) {
               values.put(FIELD_MIMETYPE, MIMETYPE_PHONE2); 
            }
            values.put(FIELDS_PHONE[0], "1234567");
            values.put(FIELDS_PHONE[1], 3);
            
            mContent.insert(uriFieldTable, values);
            logUri(uriFieldTable);
        } catch(Exception E) {
            Log.e(TAG, "testPhone()", E);
        }
    }
   
    public long getNewAndroidContactCount() {
        long lNewContacts = 0;
        String sSelection = null;
        String[] sFields = null;
        long lLastContactId = 0;
        
        // Counts rows with an id above the stored "lastContactId"; with no stored value every
        // contact counts as new.
        lLastContactId = DejaLink.sClSqlDatabase.getPrefLong("lastContactId", 0);            
        
        if(DejaLink.useContact20()) {
            sFields = new String[] {FIELD_ROWID, FIELD_VERSION};
            sSelection = FIELD_DELETED + "=? AND " + FIELD_ROWID + ">?";
            String sSelectionArgs[] = {"0", Long.toString(lLastContactId)};
            Cursor cur = mContent.query(CONTACT_URI, sFields, sSelection, sSelectionArgs, null);
            if(cur != null) {
                lNewContacts = cur.getCount();
                cur.close();
            }
        } else {
            sFields = new String[] {FIELD_ROWID};
            // The older contacts table needs the id column qualified with "people.".
            sSelection = "people." + FIELD_ROWID + ">?";
            String sSelectionArgs[] = {Long.toString(lLastContactId)};
            Cursor cur = mContent.query(CONTACT_URI, sFields, sSelection, sSelectionArgs, null);
            if(cur != null) {
                lNewContacts = cur.getCount();
                cur.close();
            }
        }
        
        return lNewContacts;
    }
    
    private void initializeSync() {
        initializeSync(false);
    }
    
    private void initializeSync(boolean bForceInitialize) {
        
        final String TAG = "ContactsSync";
  
        // Repeated calls do nothing unless forced; settings, maps and counters are reset only on
        // the first run or a forced one.
        if(!m_bInitialized || bForceInitialize) {
            
        	Log.d(TAG, "initializeSync()");
            
            // Must come before buildCategoryToAccountMap, which reads the flags set here.
            loadSettings();
            
            m_bCancel = false;
    
            // create this in case it doesn't exist.

            File filePictureFolder = new File(m_sPictureFolder);
            if(!filePictureFolder.exists()) {
                filePictureFolder.mkdir();
            }
    
            m_bSkipMyContacts = false;
                
            buildCategoryToAccountMap();
            
            // load default account
            loadDefaultAccount();
            
            // use default account
            m_sAccountName = m_sDefaultAccountName;
            m_sAccountType = m_sDefaultAccountType;
            
            if(m_sDefaultAccountName == null || m_sDefaultAccountName.length() == 0) {
            	Log.d(TAG, "WARNING!! m_sDefaultAccountName is null!");
            }
            
            if(m_sDefaultAccountType == null || m_sDefaultAccountType.length() == 0) {
            	Log.d(TAG, "WARNING!! m_sDefaultAccountType is null!");
            }
            
            // log accounts
            logAccounts();
            
            // Build group map
            buildGroupMap();
            
            m_hashSyncedRecords = new Hashtable<Long, Boolean>();        
                    
            m_lTotalReadTime = 0;
            m_lTotalWriteTime = 0;
            // m_arrayTimeUsed must already exist before this runs, or clear() fails.
            m_arrayTimeUsed.clear();
    
            if(DejaLink.sClSqlDatabase.getPrefLong("syncPrivate", 1) == 0) {
                m_bSyncPrivate = false;
                Log.d(TAG, "Not synchronizing private records");
            } else {
                m_bSyncPrivate = true;
                Log.d(TAG, "Synchronizing private records");
            }    
            
            m_hashSyncableAccounts = null;
            initializeAccountsArray();
            
            m_bSyncGroupToCategory = (DejaLink.getPrefLong("syncGroupToCategory", 0) == 1);
            
            m_sDefaultCategory = getDefaultCategory();
            
            // The stored batch size is cast to int without a range check.
            m_iMaxBatchSize = (int)DejaLink.sClSqlDatabase.getPrefLong("contactBatchSize", 50);

            m_bUseDedupeConsecutiveLogic = false;
            m_lLastDedupeId = 0; 
            m_iDedupeConsecutiveMatches = 0;
            
            // Notes sync is on unless the preference is set to a value other than 1.
            m_bSyncNotes = true;
            if(DejaLink.sClSqlDatabase.getPrefLong("syncAndroidContactNotes", 1) == 1) {
                m_bSyncNotes = true;
            } else {
                m_bSyncNotes = false;
            }
        }
        m_bInitialized = true;
    }

    private void loadSettings() {
        
        m_bSyncUsingCategories = isAnyCategoryAccountSet();
        m_bSyncAllAndroidToPC = (DejaLink.sClSqlDatabase.getPrefLong("syncAndroidContactsToPC", 1) == 1);
    }
    
    private void buildCategoryToAccountMap() {
        
        ClxAccount account = null;
        String sCategory = null;
        String sAccounts = null;
        String sDefaultAccountName = null;
        String sDefaultAccountType = null;
        String sDefaultAccount = null;
        String[] sAccountInfo = null;
        
        Cursor cursor = null;
        int iSpecialCode = 0;
        boolean bMore = false;
        boolean bContacts = true;
        
        m_bUsingCategoryAccounts = false;
        m_bSyncAllCategories = false;
        m_hashCategoryToAccount = new Hashtable<String, ClxAccount>();

        // load default category account
        sAccounts = DejaLink.sClSqlDatabase.getPrefStr("accountContactDefault", null);
        if((sAccounts != null) && (sAccounts.length() > 0)) {
            // The preference holds "type;name", so "com.google;a@b" gives type "com.google" and
            // name "a@b"; a value without ';' throws here because index 1 is missing.
            sAccountInfo = sAccounts.split(";");
            sDefaultAccountType = sAccountInfo[0];
            sDefaultAccountName = sAccountInfo[1];
        }
        
        cursor = DejaLink.sClSqlDatabase.getCategoryCursor(48, null, bContacts);
        if(cursor != null) {
            for(bMore = cursor.moveToFirst(); bMore; bMore = cursor.moveToNext()) {
                account = new ClxAccount();
                sCategory = cursor.getString(1);
                account.sAccountName = cursor.getString(3);
                account.sAccountType = cursor.getString(4);
                iSpecialCode = cursor.getInt(5);
                
                // if account name and type not set use default
                if((account.sAccountName == null || account.sAccountName.length() == 0) && (account.sAccountType == null || account.sAccountType.length() == 0)) {
                    account.sAccountName = sDefaultAccountName;
                    account.sAccountType = sDefaultAccountType;
                } else if(!account.sAccountType.equalsIgnoreCase("-")) {
                	m_bUsingCategoryAccounts = true;
                }

                // if special category, set custom
                if(iSpecialCode == 100) {
                    
                    // "All" category, so synchronize all categories using this account
                    sCategory = "";
                    
                } else if(iSpecialCode == 90) {
                    
                    // "None" category is not mapped
                    sCategory = null;
                    
                }
                if(sCategory != null) {
                    // Keys are stored upper case so lookups in getAccountByCategory match
                    // regardless of case.
                    sCategory = sCategory.toUpperCase();
                    m_hashCategoryToAccount.put(sCategory, account);                    
                }
            }
            cursor.close();
        }
        
        // Only when no "All" row exists does the default account become the fallback, and here the
        // split must give exactly two parts.
        if(!m_hashCategoryToAccount.containsKey("")) {
            sDefaultAccount = DejaLink.sClSqlDatabase.getPrefStr("accountContactDefault", null);
            if((sDefaultAccount != null) && (sDefaultAccount.length() > 0)) {
                sAccountInfo = sDefaultAccount.split(";");
                if((sAccountInfo != null) && (sAccountInfo.length == 2)) {
                    account = new ClxAccount();
                    account.sAccountName = sAccountInfo[1];
                    account.sAccountType = sAccountInfo[0];
                    m_hashCategoryToAccount.put("", account);
                }
            }
        }
    	
        // This reads m_bSyncUsingCategories, so loadSettings must run before this method, as
        // initializeSync does.
        if(!m_bSyncUsingCategories && m_bSyncAllPCToAndroid) {
            m_bSyncAllCategories = true;
        }
    }

    private boolean isCategorySyncable(String sCategories) {
    	
        boolean bResult = false;
        ClxAccount account = null;
        String[] sCategoryList = null;
        int iCategoryCount = 0;
        int iCategoryLoop = 0;
        
        if(m_bSyncAllCategories) {
            bResult = true;
        } else {
            // A ";"-separated list is syncable when any one of its categories maps to an account;
            // with no parts the whole string is looked up as one category.
            sCategoryList = CL_Tables.listToArray(sCategories, ";");
            if(sCategoryList != null) {
                iCategoryCount = sCategoryList.length;
            }
          
            if(iCategoryCount > 0) {
                for(iCategoryLoop = 0; iCategoryLoop < iCategoryCount; iCategoryLoop++) {
                    account = getAccountByCategory(sCategoryList[iCategoryLoop]);
                    if(account != null) {
                        bResult = true;
                        break;
                    }
                }
            } else {
                account = getAccountByCategory(sCategories);
                if(account != null) {
                    bResult = true;
                }
            }
        }    
        
        return bResult;
    }
    
    private ClxAccount getAccountByCategory(String sCategory) {
        
        ClxAccount account = null;
    	
        // if category list, get first in list    	
        if(sCategory == null) {
            sCategory = "";
        }
        sCategory = CL_Tables.Categories.getFirstCategory(sCategory);
        if(sCategory == null) {
            sCategory = "";
        }
        sCategory = sCategory.toUpperCase();
        account = (ClxAccount)m_hashCategoryToAccount.get(sCategory);
        if(account == null) {
            account = (ClxAccount)m_hashCategoryToAccount.get("");
        }
        
        if(account != null) {
            // An account whose name and type are both "-" means the category is mapped to no
            // account, so null is returned just as for an unmapped one.
            if("-".equalsIgnoreCase(account.sAccountType) && "-".equalsIgnoreCase(account.sAccountName)) {
                account = null;
            }
        }

    	return account;
    }
    
    private void buildAndroidIdToCLIdMap() {
        Cursor cursor = null;
        long lCLId = 0;
        long lAndroidId = 0;
        boolean bMore = false;
        
        m_hashAndroidIdToCLId = new Hashtable<Long, Long>();
        
        cursor = DejaLink.sClSqlDatabase.getContactIds(0);
        if(cursor != null) {
            for(bMore = cursor.moveToFirst(); bMore; bMore = cursor.moveToNext()) {
                lCLId = cursor.getLong(0);
                lAndroidId = cursor.getLong(1);
                // A zero Android id means the record has no device contact yet, so it is left out
                // of the map.
                if(lAndroidId != 0) {
                    m_hashAndroidIdToCLId.put(lAndroidId, lCLId);
                }
            }
            cursor.close();
        }
    }
    
    public long getAndroidCount() {
        return getAndroidCount(m_sAccountName, m_sAccountType);
    }
    
    public long getAndroidCount(String sAccountName, String sAccountType) {
        // -1 means the query failed or returned no cursor, unlike 0, which means no matching
        // contacts.
        long lCount = -1;
        
        try {
            String sSelection = null;
            String[] sSelectionArgs = null;
            // Without Contacts 2.0 the selection stays null, so every row is counted, whatever
            // account is passed.
            if(DejaLink.useContact20()) {
                sSelection = FIELD_DELETED + "=? AND " + FIELD_ACCOUNTNAME + "=? AND " + FIELD_ACCOUNTTYPE + "=?";
                String[] sTemp = {"0", sAccountName, sAccountType};
                sSelectionArgs = sTemp; 
            }
            Cursor Cur = mContent.query(CONTACT_URI, new String[]{FIELD_ROWID}, 
                    sSelection, sSelectionArgs, null);
            if(Cur != null) {
                lCount = Cur.getCount();
                Cur.close();
            }
        } catch(Exception E) {
            Log.e("ContactsSync", "getAndroidCount()", E);
        }
        return lCount;

    }

    public Uri initializeAdd20(String sDisplayName, String sCompanyName) {
        Uri uriID = null;
        
        ClxContentProviderOperation op1 = null;
        ClxContentProviderOperation op2 = null;
        ClxContentProviderOperationBuilder builder = null;        
        ClxContentProviderResult result[] = null;
        ClxContentResolver cr = new ClxContentResolver();
        ArrayList ops_list = new ArrayList();

        // The raw contact and its first data row go in one batch; the data row takes its raw
        // contact id from result 0 by back reference.
        builder = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getRawContacts_CONTENT_URI())
            .withValue(FIELD_ACCOUNTTYPE, m_sAccountType)
            .withValue(FIELD_ACCOUNTNAME, m_sAccountName);

        // Aggregation mode 3 is only set where the platform supports the column.
        if(canSetAggregationMode()) {
            builder = builder.withValue(FIELD_AGGREGATION_MODE, 3);
        }
        op1 = builder.build();
        // A display name wins over a company name; if both are empty op2 stays null and the add
        // below throws before the batch is applied.
        if((sDisplayName != null) && (sDisplayName.length() > 0)) {
            op2 = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI())
                .withValueBackReference(FIELD_CONTACTID, 0)
                .withValue(FIELD_MIMETYPE, MIMETYPE_NAME2)
                .withValue("data1", sDisplayName)
                .build();
        } else if((sCompanyName != null) && (sCompanyName.length() > 0)) {
            op2 = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI())
                .withValueBackReference(FIELD_CONTACTID, 0)
                .withValue(FIELD_MIMETYPE, MIMETYPE_ORGANIZATION2)
                .withValue(FIELDS_ORGANIZATION[0], sCompanyName)
                .withValue(FIELDS_ORGANIZATION[1], 1)
                .build();
        }
        ops_list.add(op1.m_cInstance);
        ops_list.add(op2.m_cInstance);
        cr.m_cInstance = mContent;
        
        try {
            result = cr.applyBatch("com.android.contacts", ops_list);
            result[0].clxGetAllFields();
            // The URI of the new raw contact comes from the first result; null is returned if the
            // batch fails.
            uriID = result[0].uri;
        } catch(Exception E) {
            Log.e("ContactsSync", "initializeAdd20()", E);
        }
        
        return uriID;
    }

    
    public void testAdd() {
        long lContactID = 0;
        
        ClxContentProviderOperation op1 = null;
        ClxContentProviderOperation op2 = null;    
        ClxContentProviderResult result[] = null;
        ClxContentResolver cr = new ClxContentResolver();
        ArrayList ops_list = new ArrayList();

        final String TAG = "ContactsSync";

        try {

            op1 = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getRawContacts_CONTENT_URI())
                .withValue(FIELD_ACCOUNTTYPE, "com.google")
                .withValue(FIELD_ACCOUNTNAME, "device.tester@sync.example")
                .build();
            
            op2 = ClxContentProviderOperation.newInsert(ContactsApiWrapper.getData_CONTENT_URI())
                .withValueBackReference(FIELD_CONTACTID, 0)
                .withValue(FIELD_MIMETYPE, MIMETYPE_NAME2)
                .withValue("data1", "Super2 Super2")
                .build();

            ops_list.add(op1.m_cInstance);
            ops_list.add(op2.m_cInstance);
            cr.m_cInstance = mContent;
            
            result = cr.applyBatch("com.android.contacts", ops_list);
            result[0].clxGetAllFields();
            if(result != null) {
                lContactID = Long.parseLong(result[0].uri.getLastPathSegment());
            }
            
            if(lContactID > 0) {
                int x = 0;
                x++;
            }
            
        } catch(Exception E) {
            Log.e(TAG, "testAdd", E);
        }
    }
    
    private long addGroup(String sGroup) {
        long lGroupID = 0;
        String sMapName = null;
        ContactGroup group = null;
        
        // The new group is recorded in every map that has been built, so later name and id lookups
        // find it without reloading groups.
        lGroupID = addGroup(sGroup, mContent, m_sAccountName, m_sAccountType);
        if(m_hashGroupNameToId != null) {
            m_hashGroupNameToId.put(sGroup, lGroupID);
        }
        if(m_hashGroupIdToName != null) {
            m_hashGroupIdToName.put(lGroupID, sGroup);
        }
        if(m_hashGroupIdToType != null) {
            m_hashGroupIdToType.put(lGroupID, m_sAccountType);
        }

        if(m_hashGroupNameToContactGroup != null) {
            if((m_sAccountName != null) && (m_sAccountType != null)) {
                // The map key joins group, account name and type and is upper-cased, e.g. "Work",
                // "a@b", "com.google" gives "WORK-A@B-COM.GOOGLE"; with no account it is "WORK--".
                sMapName = sGroup + "-" + m_sAccountName + "-" + m_sAccountType;
            } else {
                sMapName = sGroup + "--";
            }
            sMapName = sMapName.toUpperCase();
            group = new ContactGroup();
            group.m_sName = sGroup;
            group.m_lID = lGroupID;
            // Account fields are filled only under Contacts 2.0; otherwise they stay null and
            // m_bSynced stays false.
            if(DejaLink.useContact20()) {
                group.m_sAccountName = m_sAccountName;
                group.m_sAccountType = m_sAccountType;
                group.m_bSynced = false;
            }
            m_hashGroupNameToContactGroup.put(sMapName, group);
        }
        return lGroupID;
    }
    
    
}
