package com.solbenix.androidpcsync;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the settings, running state and result counters for one contacts sync pass; the shown code
 * only declares fields.
 */
public class ContactsSync {
    /**
     * One contact group with the account it belongs to; m_lID starts at 0 and the strings start as
     * null until filled in.
     */
    public static class ContactGroup {
        public long m_lID = 0;
        public String m_sName = null;
        public String m_sAccountName = null;
        public String m_sAccountType = null;
        public boolean m_bSynced = false;
    }
    private int KIND_IM;
    private int KIND_ORGANIZATION;
    private int KIND_PHONE;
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
    private String MIMETYPE_PHOTO2;
    private String MIMETYPE_EVENT;
    private String MIMETYPE_HTC_EVENT;
    private String MIMETYPE_DISPATCH;
    
    /**
     * The SYNCRESULT fields are public so callers can read the outcome of a pass; counters split
     * device-bound and device-read work, each with a success and a failure count.
     */
    public boolean SYNCRESULT_RESULT;
    public boolean SYNCRESULT_PURGED;
    public int SYNCRESULT_CONTACTS_ADDED_TO_DEVICE;
    public int SYNCRESULT_CONTACTS_UPDATED_TO_DEVICE;
    public int SYNCRESULT_CONTACTS_DELETED_TO_DEVICE;
    public int SYNCRESULT_CONTACTS_ADDED_FAILED_TO_DEVICE;
    public int SYNCRESULT_CONTACTS_UPDATED_FAILED_TO_DEVICE;
    public int SYNCRESULT_CONTACTS_DELETED_FAILED_TO_DEVICE;
    public int SYNCRESULT_CONTACTS_READ_FROM_DEVICE;
    public int SYNCRESULT_CONTACTS_READ_FAILED_FROM_DEVICE;    
    public int SYNCRESULT_CONTACTS_DELETED_FROM_DEVICE;
    public int SYNCRESULT_CONTACTS_UPDATED_FROM_DEVICE;
    public int SYNCRESULT_CONTACTS_ADDED_FROM_DEVICE;
    public int SYNCRESULT_CONTACTS_DELETED_FAILED_FROM_DEVICE;
    public int SYNCRESULT_CONTACTS_UPDATED_FAILED_FROM_DEVICE;
    public int SYNCRESULT_CONTACTS_ADDED_FAILED_FROM_DEVICE;
    public boolean SYNCRESULT_NO_CATEGORIES_SYNCABLE;
    
    
    private boolean m_bInitialized;

    public boolean m_bSyncRecordsNotInCLDB;

    private boolean m_bSyncAllCategories;

    private long m_lTotalReadTime;
    private long m_lTotalWriteTime;
    private ArrayList<String> m_arrayTimeUsed;

    private boolean m_bSyncPrivate;

    private String [][] m_sAccountEntries;
    private String [] m_sDefaultAccount;

    private String m_sMotorolaAccountName;
    private String m_sMotorolaAccountType;

    private boolean m_bSyncGroupToCategory;
    private String m_sDefaultCategory;

    protected boolean m_bUseDedupeConsecutiveLogic;
    /**
     * Used together with m_iDedupeConsecutiveMatches when m_bUseDedupeConsecutiveLogic is set.
     */
    protected long m_lLastDedupeId;
    protected int m_iDedupeConsecutiveMatches;

    protected boolean m_bUsingCategoryAccounts; 
    /**
     * Groups keyed by name; with HashMap, a second group stored under the same name replaces the
     * first.
     */
    private HashMap <String, ContactGroup> m_hashGroupNameToContactGroup;

}
