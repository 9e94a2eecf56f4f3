package com.solbenix.androidpcsync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import java.util.ArrayList;

/*
 * Helpers that read and filter device contact accounts and contact groups, pick a default
 * account, and detect Motorola accounts, along with small logging and string utilities.
 */
public class ContactsSync {
    static public class ContactGroup
    {
        public long m_lID = 0;
        public String m_sName = null;
        public String m_sAccountName = null;
        public String m_sAccountType = null;
        public boolean m_bSynced = false;
    }

    static public long addGroup(String sGroup, ContentResolver content, String sAccountName, String sAccountType )
    {
        ContentValues values = new ContentValues();
        String[] sGroupFields;
        Uri groupUri;
        long lGroupID = 0;

        // Under the Contacts 2.0 API a group must belong to an account, so a null or empty name or
        // type skips the insert and the method returns 0.
        if ((DejaLink.useContact20() == true) && ((sAccountType == null)
                                              || (sAccountName == null) || (sAccountType.length() <= 0)|| (sAccountName.length() <= 0)) ) {
            Log.d("ContactsSync", "addGroup(" + sGroup + ") failed, no accountname/accounttype");
        }

        else {
            if (DejaLink.useContact20() == true)
            {
                groupUri = ContactsApiWrapper.getGroup_CONTENT_URI();
                sGroupFields = new String[] { "title", "_id", "system_id", "group_visible" };
            }
            else
            {
                groupUri = Uri.parse("content://contacts/groups");
                sGroupFields = new String[] { "name", "_id", "system_id" };
            }

            values.clear();
            values.put(sGroupFields[0], sGroup);
            if (DejaLink.useContact20() == true)
            {
                // Index 3 is "group_visible" in the Contacts 2.0 field list only; the legacy list
                // has three entries, so this line must stay inside the useContact20 branch.
                values.put(sGroupFields[3 /*GROUP_VISIBLE*/], 1);
                if((sAccountName != null) && (sAccountType != null))
                {
                    values.put("account_name", sAccountName);
                    values.put("account_type", sAccountType);
                    values.put("group_visible", 1);
                }
            }
            // The new row id is the last path segment of the returned URI, e.g. ".../groups/42"
            // gives 42. A null URI or a null segment leaves the result at 0, which callers read as
            // failure.
            Uri uriSection = content.insert(groupUri, values);
            if (uriSection != null)
            {
                String sUriResult = uriSection.getLastPathSegment();
                if (sUriResult != null)
                {
                    // parseLong throws NumberFormatException if the segment is not numeric;
                    // nothing here catches it.
                    lGroupID = Long.parseLong(sUriResult);
                    Log.d("ContactsSync", "addGroup(" + sGroup + ") id = " + lGroupID);
                }
                else
                    Log.d("ContactsSync", "addGroup(" + sGroup + ") failed! (2)");
            }
            else
                Log.d("ContactsSync", "addGroup(" + sGroup + ") failed!");
        }

        return lGroupID;
    }
    public static ArrayList<AndroidAccount> getContactAccounts(Context context)
    {
        return getContactAccounts( context, false );
    }

    public static ArrayList<AndroidAccount> getContactAccounts(Context context,
                                                               boolean bSyncableOnly )
    {
        return getContactAccounts( context, bSyncableOnly, false );
    }

    public static ArrayList<AndroidAccount> getContactAccounts(Context context,
                                                               boolean bSyncableOnly,
                                                               boolean bGetRecordCounts )
    {
        ArrayList<AndroidAccount> arrayAccounts = new ArrayList<AndroidAccount>();
        int iCount;
        int i;
        // Below SDK 9, a Motorola device without a system Contacts group makes the Google account
        // unusable for sync.
        boolean bRequireSystemGroup = true;

        if (DejaLink.GetSdkVersion() >= 9)
            bRequireSystemGroup = false;                        //Don't require System Group Contacts on SDK 9 and later

        ContactsApiWrapper.ClxAccount[] accounts = ContactsApiWrapper.getAccounts( context );

        if (accounts != null) {

            iCount = accounts.length;
            Log.d("ContactsSync","getContactAccounts() found " + iCount + " accounts" );
            for (i = 0; i < iCount; i++) {
                AndroidAccount account;
                String sDisplayName = accounts[i].sAccountName;
                boolean bIgnore = false;

                //Filter out unwanted accounts
                if (accounts[i].sAccountType.equalsIgnoreCase( "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT" )
                        || accounts[i].sAccountType.equalsIgnoreCase( "com.motorola.blur.service.bsutils.MOTHER_USER_CREDS_TYPE" )
                        || accounts[i].sAccountType.equalsIgnoreCase("com.htc.opensense.htcnews")
                        || accounts[i].sAccountType.equalsIgnoreCase("com.htc.sync.provider.weather")
                        || accounts[i].sAccountType.equalsIgnoreCase("com.htc.stock")
                ) {
                    bIgnore = true;
                }

                if (bIgnore == false) {
                    account = new AndroidAccount(0, sDisplayName,
                            accounts[i].sAccountName, accounts[i].sAccountType, 1);

                    arrayAccounts.add( account );
                }
                else
                    Log.d("ContactsSync","Ignoring non-contact account: " + accounts[i].sAccountName + " [" + accounts[i].sAccountType + "]" );
            }
        }

        // Manufacturer phone-only accounts do not always appear in the account list, so stored
        // preferences add them. A value of 1 enables one; each is appended after the real
        // accounts. The ESI entry has an empty name and type, which getDefaultContactAccount
        // treats as a local account.
        if (DejaLink.sClSqlDatabase != null) {
            if (DejaLink.sClSqlDatabase.getPrefLong("phoneAccountSamsung", 0) == 1) {
                AndroidAccount phoneAccount = new AndroidAccount(0, context.getString(R.string.phone_account_name), "vnd.sec.contact.phone", "vnd.sec.contact.phone", 1);
                arrayAccounts.add(phoneAccount);
            }

            if (DejaLink.sClSqlDatabase.getPrefLong("phoneAccountHTC", 0) == 1) {
                AndroidAccount phoneAccount = new AndroidAccount(0, context.getString(R.string.phone_account_name), "pcsc", "com.htc.android.pcsc", 1);
                arrayAccounts.add(phoneAccount);
            }

            if (DejaLink.sClSqlDatabase.getPrefLong("phoneAccountESI", 0) == 1) {
                AndroidAccount phoneAccount = new AndroidAccount(0, context.getString(R.string.phone_account_name), "", "", 1);
                arrayAccounts.add(phoneAccount);
            }
        }

        if ((bSyncableOnly == true) && (arrayAccounts != null) && (arrayAccounts.size() > 0)) {

            //With a Motorola account and no System Group Contacts on the device, the Google account is not usable
            try {
                // A result of 0 means no undeleted group with system_id "Contacts" exists. The
                // Google account is dropped only when that holds, a Motorola account type is
                // listed, and the SDK is below 9.
                boolean bMotorolaNoGroupContacts = (getSystemGroupContacts(context) == 0);
                boolean bMotorola = false;

                int iAccount;
                iCount = arrayAccounts.size();
                for (iAccount = 0; iAccount < iCount; iAccount++)
                    if (isMotorolaAccount(arrayAccounts.get(iAccount).m_sAccountType)) {
                        bMotorola = true;
                        break;
                    }

                // Walks backward so that removing an entry never shifts an index still to be
                // visited. The Nook check re-reads index iAccount after the Google check may have
                // removed it; when the last element was just removed, get() throws, and the catch
                // below stops the filtering for the remaining entries.
                for (iAccount = iCount-1; iAccount >= 0; iAccount--) {
                    if ((bMotorola) && (bMotorolaNoGroupContacts) && (bRequireSystemGroup))
                        if ((arrayAccounts.get(iAccount).m_sAccountType.equalsIgnoreCase("com.google"))) {
                                arrayAccounts.remove(iAccount);
                                Log.d("ContactsSync","Removing Google account from list, since not usable (no System Group Contacts)");
                        }
                    if (DejaLink.isNook() && ((arrayAccounts.get(iAccount).m_sAccountType.equalsIgnoreCase("com.bn.authentication.device"))
                            || (arrayAccounts.get(iAccount).m_sAccountType.equalsIgnoreCase("com.bn.authentication.user")))) {
                        arrayAccounts.remove(iAccount);
                        Log.d("ContactsSync","Removing unsyncable Nook accounts from list");
                    }
                }

            }
            catch (Exception e) {
                Log.e( "ContactsSync", "getContactAccounts() - motoroloa/systemgroup scan", e );
            }

        }

        if (bGetRecordCounts == true) {
            // A throwaway instance is built only to call getAndroidCount; it is given no account
            // name.
            ContactsSync sync = new ContactsSync( context, null );
            AndroidAccount phoneAccount;

            int iAccount;
            iCount = arrayAccounts.size();
            for (iAccount = 0; iAccount < iCount; iAccount++) {
                phoneAccount = arrayAccounts.get( iAccount );
                phoneAccount.m_lRecordCount = sync.getAndroidCount( phoneAccount.m_sAccountName, phoneAccount.m_sAccountType );
            }
        }

        if (arrayAccounts != null) {
            iCount = arrayAccounts.size();
            for (i=0;i<iCount;i++)
                Log.d("ContactsSync", "Account (" + (i+1) + " of " + (iCount) + "): " + arrayAccounts.get(i).m_sAccountName + " [" + arrayAccounts.get(i).m_sAccountType + "] " + (arrayAccounts.get(i).m_lRecordCount) + " records" );
        }

        return arrayAccounts;
    }

    /**
     * Returns an index into accounts, or -1 only when the list is empty. Priority: a local account
     * with empty type (only while bIsESI, which is never set true here), then this app's own
     * account type, then a Motorola account if a Google account exists and the system group is
     * missing, then the first Google account, then index 0.
     */
    public static int getDefaultContactAccount( Context context, ArrayList<AndroidAccount> accounts )
    {
        int iDefaultAccount = -1;
        int iAccount = 0;
        int iCount = 0;
        int iDJOAccount = -1;
        int iGoogleAccount = -1;
        int iMotorolaAccount = -1;
        ContactsSync sync = new ContactsSync( context, null );
        boolean bIsMotorola = false;
        boolean bIsESI = false;
        boolean bMotorolaNoGroupContacts = (getSystemGroupContacts(context) == 0);

        sync.findMotorolaAccount();
        if (sync.isMotorolaAccount())
            bIsMotorola = true;

        iCount = accounts.size();
        for (iAccount = 0; iAccount < iCount; iAccount++) {
            AndroidAccount account = accounts.get( iAccount );

            if ((account.m_sAccountType != null) && (account.m_sAccountType.equalsIgnoreCase("com.google"))) {
                if (iGoogleAccount < 0)
                    iGoogleAccount = iAccount;
            }

            if ((account.m_sAccountType != null) && (account.m_sAccountType.equalsIgnoreCase("com.solbenix.androidpcsync"))) {
                if (iDJOAccount < 0)
                    iDJOAccount = iAccount;
            }

            // iMotorolaAccount keeps the last match, while the Google and app-account indexes keep
            // the first match.
            if( (bIsMotorola) && (bMotorolaNoGroupContacts) ) {
                //Remember the account of the Motorola account type
                if( (account.m_sAccountType != null) && (account.m_sAccountType.equalsIgnoreCase(sync.m_sMotorolaAccountType)) )
                    iMotorolaAccount = iAccount;
            } else if((bIsESI) && ((account.m_sAccountType == null) || (account.m_sAccountType.length() == 0)))
                iDefaultAccount = iAccount;
        }

        if( (iDefaultAccount < 0) && (iDJOAccount >= 0) )
            iDefaultAccount = iDJOAccount;

        if( (iDefaultAccount < 0) && (iGoogleAccount >= 0) )
        {
            // The Motorola account wins only when a Google account is present; without one it is
            // never chosen on its own.
            if( iMotorolaAccount >= 0 )
                iDefaultAccount = iMotorolaAccount; //prefer the "Motorola" account
            else
                iDefaultAccount = iGoogleAccount;   //prefer the Google account
        }

        if( (iDefaultAccount < 0) && (iCount > 0) )
            iDefaultAccount = 0;                    //use the first account in the list as the default

        return iDefaultAccount;
    }

    /**
     * Throws NullPointerException when sAccountType is null; callers must pass a type.
     */
    public static boolean isDateFieldSupported( String sAccountType )
    {
        boolean bSupported = false;

        if (sAccountType.equalsIgnoreCase("com.google"))
            bSupported = true;
        if (sAccountType.equalsIgnoreCase("com.motorola.android.buacontactadapter"))
            bSupported = true;
        if (sAccountType.equalsIgnoreCase("com.htc.android.pcsc"))
            bSupported = true;

        return bSupported;
    }

    private Context mContext = null;
    private ArrayList<String> m_arrayTimeUsed; //DEBUG

    private String m_sAccountName = null;
    private String m_sAccountType = null;
    private boolean m_bSyncGroupToCategory;
    private String m_sMotorolaAccountName;
    private String m_sMotorolaAccountType;


    protected void addTimeUsed( String sName, long lMilliseconds ) {
        m_arrayTimeUsed.add( sName + " (" + lMilliseconds + "ms)" );
    }

    protected void logTimeUsed() {
        int iTimeUsed;
        int iCount;

        Log.d("ContactsSync", "logTimeUsed()");
        iCount = m_arrayTimeUsed.size();
        for (iTimeUsed = 0; iTimeUsed < iCount; iTimeUsed++) {
            Log.d("ContactsSync", "TimeUsed: " + m_arrayTimeUsed.get( iTimeUsed ));
        }
    }

    /**
     * Removes every occurrence of sSalutation, then one leading and one trailing comma or period.
     * For example, "Mr. Smith" with "Mr" gives ". Smith", then "Smith". Text left before a
     * trailing mark is not trimmed again.
     */
    protected String stripSalutation( String sName, String sSalutation )
    {
        if ((sName != null) && (sSalutation != null) && (sName.length() > 0) && (sSalutation.length() > 0)) {
            String sNewName;

            sNewName = sName.replace( sSalutation, "" );
            sName = sNewName.trim();

            if (sName.startsWith( "," ))
                sName = sName.substring( 1 ).trim();
            else if (sName.startsWith( "." ))
                sName = sName.substring( 1 ).trim();

            if (sName.endsWith( "," ))
                sName = sName.substring( 0, sName.length() - 1 );
            else if (sName.endsWith( "." ))
                sName = sName.substring( 0, sName.length() - 1 );
        }

        return sName;
    }

    protected boolean isGroupSupported()
    {
        boolean bResult = m_bSyncGroupToCategory;
        // Group-to-category sync is off at SDK 4 and below whatever the setting says.
        if (DejaLink.GetSdkVersion() <= 4)  //pre Donut
            bResult = false;

        return bResult;
    }

    public static boolean isMotorolaAccount( String sAccountType )
    {
        boolean bResult = false;

        if ((sAccountType != null) && (sAccountType.equalsIgnoreCase("com.motorola.android.buacontactadapter")))
            bResult = true;

        return bResult;
    }

    protected boolean isMotorolaAccount()
    {
        boolean bResult = false;

        if ((m_sMotorolaAccountName != null) && (m_sMotorolaAccountName.length() > 0))
            bResult = true;

        return bResult;
    }
    /**
     * An exact adapter-type match wins and ends the scan at once. Otherwise the last type
     * containing "motorola" in any case is used. If neither is found, both fields stay null and
     * isMotorolaAccount() returns false.
     */
    protected void findMotorolaAccount()
    {
        int iFoundExact = -1;
        int iFoundClose = -1;
        int iFoundIndex = -1;

        m_sMotorolaAccountName = null;
        m_sMotorolaAccountType = null;
        ContactsApiWrapper.ClxAccount[] accounts = ContactsApiWrapper.getAccounts( mContext );

        if (accounts != null) {

            int iAccount = 0;
            int iCount = accounts.length;
            for (iAccount = 0; iAccount < iCount; iAccount++) {
                if( accounts[iAccount].sAccountType != null )
                {
                    if( isMotorolaAccount( accounts[iAccount].sAccountType ) == true )
                    {
                        iFoundExact = iAccount;
                        break;
                    }
                    else if( accounts[iAccount].sAccountType.toLowerCase().indexOf( "motorola" ) >= 0 )
                        iFoundClose = iAccount;
                }
            }

            if( iFoundExact >= 0 )
                iFoundIndex = iFoundExact;
            else if( iFoundClose >= 0 )
                iFoundIndex = iFoundClose;

            if( iFoundIndex >= 0)
            {
                m_sMotorolaAccountName = accounts[iFoundIndex].sAccountName;
                m_sMotorolaAccountType = accounts[iFoundIndex].sAccountType;
            }
        }
    }

    /**
     * The preference is stored as "type;name"; fewer than two parts leave sName and sType null. In
     * that case equalsIgnoreCase(null) is false, so any category with an account counts as a
     * non-default one.
     */
    protected boolean isAnyCategoryAccountSet()
    {
        boolean bResult = false;

        String sWhere = null;
        String[] sWhereValues = null;

        String sName = null;
        String sType = null;
        String[] sAccount = null;

        //Determine the default account ("type;name")
        String sAccountDefault = DejaLink.sClSqlDatabase.getPrefStr( "accountContactDefault", null );
        if ((sAccountDefault != null) && (sAccountDefault.length() > 0)) {
            sAccount= sAccountDefault.split( ";" );
            if ((sAccount != null) && (sAccount.length >= 2)) {
                sName = sAccount[1];
                sType = sAccount[0];
            }
        }

        //Check whether any category is assigned to an account other than the default one
        sWhere = "length(accountType)>0";
        // Columns 3 and 4 of the category cursor are read as account name and type. A type of "-"
        // marks a category with no account and is skipped.
        Cursor cursor = DejaLink.sClSqlDatabase.getCategoryCursor( sWhere, sWhereValues );
        if (cursor != null) {
            boolean bMore = cursor.moveToFirst();
            while (bMore == true) {
                String sRecordName = cursor.getString( 3 ); //accountName
                String sRecordType = cursor.getString( 4 ); //accountType
                if ((sRecordName != null) && (sRecordType != null) && ((sRecordType.equalsIgnoreCase( "-" ) == false))) {
                        if ((sRecordName.equalsIgnoreCase(sName) == false) || (sRecordType.equalsIgnoreCase(sType) == false)) {
                            bResult = true;
                            break;
                        }
                }

                bMore = cursor.moveToNext();
            }

            cursor.close();
            cursor = null;
        }

        return bResult;
    }

    /**
     * Returns null instead of an empty list when no groups are found, when context is null, or
     * when a query error is caught. Callers must check for null.
     */
    public static ArrayList<ContactGroup> getContactGroups(Context context, String sAccountName, String sAccountType)
    {
        ArrayList<ContactGroup > arrayGroups = new ArrayList<ContactGroup>();
        String[] sGroupFields;
        Uri groupUri;
        Cursor cursor = null;

        if( context != null ){
            try {
                ContentResolver content = context.getContentResolver();

                if( DejaLink.useContact20() == true )
                {
                    groupUri = ContactsApiWrapper.getGroup_CONTENT_URI();
                    sGroupFields = new String[] { "title", "_id", "system_id",
                            "group_visible", "account_name", "account_type",
                            "sourceid" };
                }
                else
                {
                    groupUri = Uri.parse("content://contacts/groups");
                    sGroupFields = new String[] { "name", "_id", "system_id" };
                }

                if( DejaLink.useContact20() == true )
                {
                    // Only the account type filters the rows; sAccountName is not used, so groups
                    // from every account of that type are returned.
                    if( (sAccountType != null) && (sAccountType.length() > 0) )
                        cursor = content.query( groupUri, sGroupFields, "deleted=? AND account_type=?", new String[]{ "0", sAccountType }, null);
                    else
                        cursor = content.query( groupUri, sGroupFields, "deleted=?", new String[]{ "0" }, null);
                }
                else
                    cursor = content.query( groupUri, sGroupFields, null, null, null);

                if( cursor != null )
                {
                    // Columns are read by position, so this loop depends on the order of
                    // sGroupFields set above.
                    for( boolean bMore = cursor.moveToFirst(); bMore == true; bMore = cursor.moveToNext() )
                    {
                        ContactGroup group = new ContactGroup();
                        int iCol = 0;

                        group.m_sName = cursor.getString( iCol++ );
                        group.m_lID = cursor.getLong(( iCol++) );
                        if( DejaLink.useContact20() == true )
                        {
                            // Skips system_id and group_visible so the next reads fall on
                            // account_name, account_type and sourceid.
                            iCol += 2;  //skip SYSTEM_ID and GROUP_VISIBLE
                            group.m_sAccountName = cursor.getString( iCol++ );
                            group.m_sAccountType = cursor.getString( iCol++ );
                            String sSourceID = cursor.getString( iCol++ );
                            // A non-empty sourceid marks a group that the account has synced to
                            // its server.
                            if( (sSourceID != null) && (sSourceID.length() > 0) )
                                group.m_bSynced = true;
                            else
                                group.m_bSynced = false;
                        }
                        arrayGroups.add(group);
                    }

                    cursor.close();
                    cursor = null;
                }
            }
            catch( Exception e )
            {
                Log.e( "ContactsSync", "getContactGroups()", e);
            }
        }

        if( arrayGroups.size() == 0 )
            arrayGroups = null;

        return arrayGroups;
    }

    protected String trim( String sValue )
    {
        if (sValue != null) {
            sValue = sValue.trim();
        }

        return sValue;
    }

    /**
     * Returns the _id of the first undeleted group whose system_id is "Contacts", or 0 if none
     * exists. It always queries the Contacts 2.0 groups URI.
     */
    public static long getSystemGroupContacts( Context context )
    {
        long lID = 0;
        Cursor cursor = null;
        String[] sGroupFields = new String[] { "title", "_id", "system_id",
                "group_visible", "account_type", "account_name" };
        ContentResolver content = context.getContentResolver();

        Log.d("ContactsSync", "getSystemGroupContacts() START");
        cursor = content.query( ContactsApiWrapper.getGroup_CONTENT_URI(), sGroupFields, "deleted=? AND system_id=?", new String[]{ "0", "Contacts" }, null );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lID = cursor.getLong( 1 );  //_id
            }

            cursor.close();
            cursor = null;
        }

        Log.d("ContactsSync", "getSystemGroupContacts() END");

        return lID;
    }
}
