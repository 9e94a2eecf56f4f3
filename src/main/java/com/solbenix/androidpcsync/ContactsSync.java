package com.solbenix.androidpcsync;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class ContactsSync
{

	
	/**
	 * Progress callback for a sync run. Each calendar stage is its contact stage plus 10, so 1 to
	 * 5 map to 11 to 15. STAGE_NONE has no calendar counterpart.
	 */
	public interface SyncCallback
	{
		int STAGE_NONE = 0;
		int STAGE_PC_TO_HH = 1;
		int STAGE_HH_TO_PC = 2;
		int STAGE_CHECKING_FOR_DELETES = 3;
		int STAGE_PURGING_CONTACTS = 4;
		int STAGE_COMPLETE = 5;
		int STAGE_PC_TO_HH_CALENDAR = 11;
		int STAGE_HH_TO_PC_CALENDAR = 12;
		int STAGE_CHECKING_FOR_DELETES_CALENDAR = 13;
		int STAGE_PURGING_CALENDAR = 14;
		int STAGE_COMPLETE_CALENDAR = 15;
		
		/**
		 * iStage takes one of the STAGE_ values above. iTotal and iSofar are reported as given,
		 * with no check that iSofar stays within iTotal.
		 */
		public void updateStatus(int iStage, int iTotal, int iSofar);
		public void setConduit(int iConduit);
	}
	
    /**
     * Holds a pair of IDs, one from each side. Index defaults to -1, so a zero or positive Index
     * means a position was actually set.
     */
    protected class OperationInfo
    {
    	public long ID_CL;
    	public long ID_Android;
    	public int Index;
    	
    	public OperationInfo()
    	{
    		ID_CL = 0;
    		ID_Android = 0;
    		Index = -1;
    	}
    }
    
    /**
     * Pairs a picture file path with the two IDs it belongs to. File stays null until a path is
     * assigned.
     */
    protected class PictureFile
    {
    	public long ID_CL;
    	public long ID_Android;
    	public String File;
    	
    	public PictureFile()
    	{
    		ID_CL = 0;
    		ID_Android = 0;
    		File = null;
    	}
    }
	
    /**
     * Index positions for an account entry: the type comes before the name.
     */
    private static final int ACCOUNTENTRY_TYPE = 0;

    private static final int ACCOUNTENTRY_NAME = 1;
    
    /**
     * These values are defined here rather than taken from ContactsContract, so they need not
     * match the platform's own label constants.
     */
    public static final int ADDRESSLABEL_ANDROID_CUSTOM = 0;

    public static final int ADDRESSLABEL_ANDROID_HOME = 1;

    public static final int ADDRESSLABEL_ANDROID_WORK = 2;

    public static final int ADDRESSLABEL_ANDROID_OTHER = 3;
    
    /**
     * These modes are local values from 0 to 3. Keep them in step with whatever the platform
     * stores in the aggregation mode column.
     */
    private static final int AGGREGATION_MODE_DEFAULT = 0;

    private static final int AGGREGATION_MODE_IMMEDIATE = 1;

    private static final int AGGREGATION_MODE_SUSPENDED = 2;

    private static final int AGGREGATION_MODE_DISABLED = 3;
    
    /**
     * Short aliases for the Phone columns. They name only the phone kind's columns.
     */
    private static final String DATA = ContactsContract.CommonDataKinds.Phone.NUMBER;
    
    private static final String TYPE = ContactsContract.CommonDataKinds.Phone.TYPE;
    
    private static final String LABEL = ContactsContract.CommonDataKinds.Phone.LABEL;
    
    private static final int DATETYPE_ANNIVERSARY = ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY;

    private static final int DATETYPE_OTHER = ContactsContract.CommonDataKinds.Event.TYPE_OTHER;

    private static final int DATETYPE_BIRTHDAY = ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;    
    
    public static final int EMAILLABEL_ANDROID_HOME = ContactsContract.CommonDataKinds.Email.TYPE_HOME;

    public static final int EMAILLABEL_ANDROID_WORK = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
    
    public static final int EMAILLABEL_ANDROID_OTHER = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
    
    public static final int EMAILLABEL_ANDROID_MOBILE = ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;

    /**
     * These are local values from 0 to 2 and are kept apart from the IMSERVICE_ constants, which
     * come from the platform.
     */
    public static final int IMLABEL_ANDROID_PERSONAL = 0;

    public static final int IMLABEL_ANDROID_WORK = 1;
    
    public static final int IMLABEL_ANDROID_OTHER = 2;
    
    public static final int IMSERVICE_ANDROID_CUSTOM = ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM;

    public static final int IMSERVICE_ANDROID_AIM = ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM;

    public static final int IMSERVICE_ANDROID_MSN = ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN;

    public static final int IMSERVICE_ANDROID_YAHOO = ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO;

    public static final int IMSERVICE_ANDROID_SKYPE = ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE;

    public static final int IMSERVICE_ANDROID_QQ = ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ;

    public static final int IMSERVICE_ANDROID_GOOGLE_TALK = ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK;

    public static final int IMSERVICE_ANDROID_ICQ = ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ;

    public static final int IMSERVICE_ANDROID_JABBER = ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER;

    public static final int IMSERVICE_ANDROID_NETMEETING = ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING;
    
    public static final int PHONELABEL_ANDROID_HOME = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;

    public static final int PHONELABEL_ANDROID_MOBILE = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;

    public static final int PHONELABEL_ANDROID_WORK = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;

    public static final int PHONELABEL_ANDROID_FAX_WORK = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;

    public static final int PHONELABEL_ANDROID_FAX_HOME = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;

    public static final int PHONELABEL_ANDROID_PAGER = ContactsContract.CommonDataKinds.Phone.TYPE_PAGER;

    public static final int PHONELABEL_ANDROID_OTHER = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;

    public static final int PHONELABEL_ANDROID_CALLBACK = ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK;

    public static final int PHONELABEL_ANDROID_CAR = ContactsContract.CommonDataKinds.Phone.TYPE_CAR;

    public static final int PHONELABEL_ANDROID_COMPANY_MAIN = ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN;

    public static final int PHONELABEL_ANDROID_ISDN = ContactsContract.CommonDataKinds.Phone.TYPE_ISDN;

    public static final int PHONELABEL_ANDROID_MAIN = ContactsContract.CommonDataKinds.Phone.TYPE_MAIN;

    public static final int PHONELABEL_ANDROID_OTHER_FAX = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX;

    public static final int PHONELABEL_ANDROID_RADIO = ContactsContract.CommonDataKinds.Phone.TYPE_RADIO;

    public static final int PHONELABEL_ANDROID_TELEX = ContactsContract.CommonDataKinds.Phone.TYPE_TELEX;

    public static final int PHONELABEL_ANDROID_TTY_TDD = ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD;

    public static final int PHONELABEL_ANDROID_WORK_MOBILE = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;

    public static final int PHONELABEL_ANDROID_WORK_PAGER = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER;

    public static final int PHONELABEL_ANDROID_ASSISTANT = ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT;

    public static final int PHONELABEL_ANDROID_MMS = ContactsContract.CommonDataKinds.Phone.TYPE_MMS;

    public static final int URL_ANDROID_CUSTOM = ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM;

    public static final int URL_ANDROID_HOMEPAGE = ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE;

    public static final int URL_ANDROID_BLOG = ContactsContract.CommonDataKinds.Website.TYPE_BLOG;

    public static final int URL_ANDROID_PROFILE = ContactsContract.CommonDataKinds.Website.TYPE_PROFILE;

    public static final int URL_ANDROID_HOME = ContactsContract.CommonDataKinds.Website.TYPE_HOME;

    public static final int URL_ANDROID_WORK = ContactsContract.CommonDataKinds.Website.TYPE_WORK;

    public static final int URL_ANDROID_FTP = ContactsContract.CommonDataKinds.Website.TYPE_FTP;

    public static final int URL_ANDROID_OTHER = ContactsContract.CommonDataKinds.Website.TYPE_OTHER;
    
    /**
     * TYPE_KEEP_ values follow the same 0 to 2 numbering as the platform's aggregation exception
     * types.
     */
    private static final int TYPE_KEEP_AUTOMATIC = 0;
    
    private static final int TYPE_KEEP_TOGETHER = 1;
    
    private static final int TYPE_KEEP_SEPARATE = 2;

    /**
     * TYPE_DEFAULT_NICKNAME and TYPE_WORK_ORGANIZATION are both 1, but they belong to different
     * data kinds. Compare a value only against the constant for its own kind.
     */
    private static final int TYPE_CUSTOM = 0;

    private static final int TYPE_DEFAULT_NICKNAME = 1;

    private static final int TYPE_WORK_ORGANIZATION = 1;

    /**
     * This is a compile-time constant, so any branches that test it are fixed when the class is
     * built.
     */
    public static final boolean sAPI5 = true;
    
    private Context mContext = null;
    
    private ContentResolver mContent = null;
    
    private Handler mHandler = null;

    private SyncCallback mSyncCallback = null;
    
    private long m_lSyncMode = 0;
    
    /**
     * Static and not final, so a change here affects every instance in the process.
     */
    private static boolean USE_MERGED_RECORDS = false;
    
    /**
     * All the Hashtable fields reject null keys and null values. A lookup with a null ID or name
     * throws instead of missing.
     */
    private Hashtable<Long, Boolean> m_hashSyncedRecords = null;
    
    private long m_lHighestContactID = 0;
    
    private Hashtable<Long, String> m_hashGroupIdToName = null;
    
    private Hashtable<Long, String> m_hashGroupIdToType = null;
    
    private Hashtable<String, Long> m_hashGroupNameToId = null;
    
    private boolean m_bCancel = false;
    
    private long m_lSystemGroupContactsID = 0;
    
	private String m_sDataFolder = null;
	
	private String m_sPictureFolder = null;
	
	private Hashtable<String, ContactsApiWrapper.ClxAccount> m_hashCategoryToAccount = null;
	
	private Hashtable<Long, Long> m_hashAndroidIdToCLId = null;
	
	private Hashtable<String, String> m_hashSyncableAccounts = null;
	
	private String m_sAccountName = null;
	
	private String m_sAccountType = null;
	
	private String m_sDefaultAccountName = null;
	
	private String m_sDefaultAccountType = null;
	
	private boolean m_bRereadDevice = false;
	
	private boolean m_bSkipMyContacts = false;
	
	private boolean m_bSyncUsingCategories = false;
	
	private boolean m_bSyncAllAndroidToPC = false;
	
	private boolean m_bSyncAllPCToAndroid = false;
	
	private ArrayList<Long> m_arraySyncAutoIds = null;
	
	private Hashtable<String, Boolean> m_hashAndroidFields = null;
	
	protected boolean m_bSyncing = false;
	
	private long m_lPauseTime = 0;
	
	private ArrayList m_arrayOps = null;
	
	/**
	 * These lists start empty rather than null, unlike the other collections, so callers can add
	 * to them without creating them first.
	 */
	private ArrayList<OperationInfo> m_arrayOperationInfo = new ArrayList<OperationInfo>();
	
	private ArrayList<PictureFile> m_arrayPictureFiles = new ArrayList<PictureFile>();
	
	protected int m_iMaxBatchSize = 50;
	
	/**
	 * Each entry maps a column name to a value for one record. The values are untyped Objects, so
	 * the reader must cast them to the type the writer used.
	 */
	private ArrayList<HashMap<String, Object>> m_arrayRecordsInBatch = new ArrayList<HashMap<String, Object>>();
	
	private boolean m_bIsReadAndroidData = false;
	
	private boolean m_bSyncNotes = true;
	
	private Uri CONTACT_URI = null; 
	
	private Uri CONTACT_NAME_URI = null;
	
	private Uri CONTACT_EMAIL_URI = null;
	
	private Uri CONTACT_PHONE_URI = null;
	
	private Uri CONTACT_ORGANIZATION_URI = null;
	
	private Uri CONTACT_GROUP_URI = null;
	
	private Uri CONTACT_GROUPMEMBERSHIP_URI = null;
	
	private Uri CONTACT_ADDRESS_URI = null;
	
	private Uri CONTACT_NOTES_URI = null;
	
	private Uri CONTACT_IM_URI = null;
	
	private Uri CONTACT_WEBSITE_URI = null;
	
	private Uri CONTACT_NICKNAME_URI = null;
	
	private Uri CONTACT_PHOTO_URI = null;
	
	private Uri CONTACT_AGGREGATION_EXCEPTIONS = null;
	
	private Uri CONTACT_UPDATE_URI = null; 
	
	private Uri CONTACT_UPDATE_NAME_URI = null;
	
	private Uri CONTACT_UPDATE_EMAIL_URI = null;
	
	private Uri CONTACT_UPDATE_PHONE_URI = null;
	
	private Uri CONTACT_UPDATE_ORGANIZATION_URI = null;
	
	private Uri CONTACT_UPDATE_GROUP_URI = null;
	
	private Uri CONTACT_UPDATE_GROUPMEMBERSHIP_URI = null;
	
	private Uri CONTACT_UPDATE_ADDRESS_URI = null;
	
	private Uri CONTACT_UPDATE_NOTES_URI = null;
	
	private Uri CONTACT_UPDATE_IM_URI = null;
	
	private Uri CONTACT_UPDATE_WEBSITE_URI = null;
	
	private Uri CONTACT_UPDATE_NICKNAME_URI = null;
	
	private Uri CONTACT_UPDATE_PHOTO_URI = null;
	
	private Uri CONTACT_UPDATE_AGGREGATION_EXCEPTIONS = null;
	
	private String CONTACT_URI_SELECTION = null;
	
	private String CONTACT_NAME_URI_SELECTION = null;
	
	private String CONTACT_EMAIL_URI_SELECTION = null;
	
	private String CONTACT_PHONE_URI_SELECTION = null;
	
	private String CONTACT_ORGANIZATION_URI_SELECTION = null;
	
	private String CONTACT_GROUP_URI_SELECTION = null;
	
	private String CONTACT_ADDRESS_URI_SELECTION = null;
	
	private String CONTACT_IM_URI_SELECTION = null;
	
	private String CONTACT_NOTES_URI_SELECTION = null;
	
	private String CONTACT_NICKNAME_URI_SELECTION = null;
	
	private String CONTACT_WEBSITE_URI_SELECTION = null;
	
	private String CONTACT_DELETED_URI_SELECTION = null;
	
	private String CONTACT_GROUPMEMBERSHIP_URI_SELECTION = null;
	
	private String CONTACT_PHOTO_URI_SELECTION = null;
	
	private String[] CONTACT_URI_FIND_PROJECTION = null; 
		
	private String[] CONTACT_URI_VERSION_PROJECT = null; 
	
	private String[] CONTACT_URI_ACCOUNT_PROJECTION = null;
	
	private String[] FIELDS_NAME = null;
	
	private String[] FIELDS_EMAIL = null;
	
	private String[] FIELDS_PHONE = null;
	
	private String[] FIELDS_GROUP = null;
	
	private String[] FIELDS_GROUPMEMBERSHIP = null;
	
	private String[] FIELDS_ADDRESS = null;
	
	private String[] FIELDS_ORGANIZATION = null;
	
	private String[] FIELDS_NOTES = null;
	
	private String[] FIELDS_IM = null;
	
	private String[] FIELDS_WEBSITE = null;
	
	private String[] FIELDS_NICKNAME = null;
	
	private String[] FIELDS_DELETED = null;
	
	private String[] FIELDS_PHOTO = null;
	
	private String FIELD_PEOPLE_ID = null;

	private String FIELD_CONTACTID = null;
	
	private String FIELD_MIMETYPE = null;
	
	private String FIELD_KIND = null;
	
	private String FIELD_ROWID = null;
	
	private String FIELD_VERSION = null;
	
	private String FIELD_DELETED = null;
	
	private String FIELD_ACCOUNTNAME = null;
	
	private String FIELD_ACCOUNTTYPE = null;
	
	private String FIELD_SYSTEMID = null;

	private String FIELD_AGGREGATION_MODE = null;
	
	private String FIELD_MASTER_CONTACTID = null;
	
	private String FIELD_CUSTOM_RINGTONE = null;
	
	/**
	 * Column positions in this projection are fixed: DATA1 to DATA10 sit at 0 to 9, DATA15 at 10,
	 * MIMETYPE at 11, _ID at 12, RAW_CONTACT_ID at 13, and CONTACT_ID at 14. DATA11 to DATA14 are
	 * not read. Inserting or reordering entries moves every later position.
	 */
	private final String[] FIELDS2_DATA_ALL = { ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3, ContactsContract.Data.DATA4, ContactsContract.Data.DATA5, ContactsContract.Data.DATA6, ContactsContract.Data.DATA7, ContactsContract.Data.DATA8, ContactsContract.Data.DATA9, ContactsContract.Data.DATA10, ContactsContract.Data.DATA15, ContactsContract.Data.MIMETYPE, ContactsContract.Data._ID, ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.CONTACT_ID };
	
	/**
	 * Each final field below that has no initializer must be assigned exactly once in every
	 * constructor, or the class will not compile.
	 */
	private final String FIELD2_EMAIL_DATA;
	
	private final String FIELD2_EMAIL_TYPE;
	
	private final String FIELD2_EMAIL_LABEL;
	
	/**
	 * Each _COL field is the column index that goes with its name field above. The two must change
	 * together.
	 */
	private final int FIELD2_EMAIL_DATA_COL;
	
	private final int FIELD2_EMAIL_TYPE_COL;
	
	private final int FIELD2_EMAIL_LABEL_COL;
	
	private final String FIELD2_GROUPMEMBERSHIP_GROUPROWID;
	
	private final int FIELD2_GROUPMEMBERSHIP_GROUPROWID_COL;
	
	private final String FIELD2_IM_DATA;
	
	private final String FIELD2_IM_TYPE;
	
	private final String FIELD2_IM_LABEL;
	
	private final String FIELD2_IM_PROTOCOL;
	
	private final String FIELD2_IM_CUSTOM_PROTOCOL;
	
	private final int FIELD2_IM_DATA_COL;
	
	private final int FIELD2_IM_TYPE_COL;
	
	private final int FIELD2_IM_LABEL_COL;
	
	private final int FIELD2_IM_PROTOCOL_COL;
	
	private final int FIELD2_IM_CUSTOM_PROTOCOL_COL;
	
	private final String FIELD2_NICKNAME_NAME;
	
	private final String FIELD2_NICKNAME_TYPE;
	
	private final String FIELD2_NICKNAME_LABEL;
	
	private final int FIELD2_NICKNAME_NAME_COL;
	
	private final int FIELD2_NICKNAME_TYPE_COL;
	
	private final int FIELD2_NICKNAME_LABEL_COL;
	
	private final String FIELD2_NOTE_NOTE;
	
	private final int FIELD2_NOTE_NOTE_COL;
	
	private final String FIELD2_ORGANIZATION_COMPANY;
	
	private final String FIELD2_ORGANIZATION_TYPE;
	
	private final String FIELD2_ORGANIZATION_LABEL;
	
	private final String FIELD2_ORGANIZATION_TITLE;
	
	private final String FIELD2_ORGANIZATION_DEPARTMENT;
	
	private final String FIELD2_ORGANIZATION_JOB_DESCRIPTION;
	
	private final String FIELD2_ORGANIZATION_SYMBOL;
	
	private final String FIELD2_ORGANIZATION_PHONETIC_NAME;
	
	private final String FIELD2_ORGANIZATION_OFFICE_LOCATION;
	
	private final String FIELD2_ORGANIZATION_PHONETIC_NAME_STYLE;
	
	private final int FIELD2_ORGANIZATION_COMPANY_COL;
	
	private final int FIELD2_ORGANIZATION_TYPE_COL;
	
	private final int FIELD2_ORGANIZATION_LABEL_COL;
	
	private final int FIELD2_ORGANIZATION_TITLE_COL;
	
	private final int FIELD2_ORGANIZATION_DEPARTMENT_COL;
	
	private final int FIELD2_ORGANIZATION_JOB_DESCRIPTION_COL;
	
	private final int FIELD2_ORGANIZATION_SYMBOL_COL;
	
	private final int FIELD2_ORGANIZATION_PHONETIC_NAME_COL;
	
	private final int FIELD2_ORGANIZATION_OFFICE_LOCATION_COL;
	
	private final int FIELD2_ORGANIZATION_PHONETIC_NAME_STYLE_COL;
	
	private final String FIELD2_PHONE_NUMBER;
	
	private final String FIELD2_PHONE_TYPE;
	
	private final String FIELD2_PHONE_LABEL;
	
	private final int FIELD2_PHONE_NUMBER_COL;
	
	private final int FIELD2_PHONE_TYPE_COL;
	
	private final int FIELD2_PHONE_LABEL_COL;
	
	private final String FIELD2_PHOTO_PHOTO;
	
	private final int FIELD2_PHOTO_PHOTO_COL;
	
	private final String FIELD2_RELATION_NAME;
	
	private final String FIELD2_RELATION_TYPE;
	
	private final String FIELD2_RELATION_LABEL;
	
	private final int FIELD2_RELATION_NAME_COL;
	
	private final int FIELD2_RELATION_TYPE_COL;
	
	private final int FIELD2_RELATION_LABEL_COL;
	
	private final String FIELD2_STRUCTUREDNAME_DISPLAY_NAME;
	
	private final String FIELD2_STRUCTUREDNAME_GIVEN_NAME;
	
	private final String FIELD2_STRUCTUREDNAME_FAMILY_NAME;
	
	private final String FIELD2_STRUCTUREDNAME_PREFIX_NAME;
	
	private final String FIELD2_STRUCTUREDNAME_MIDDLE_NAME;
	
	private final String FIELD2_STRUCTUREDNAME_SUFFIX_NAME;
	
	private final String FIELD2_STRUCTUREDNAME_PHONETIC_GIVEN_NAME;
	
	private final String FIELD2_STRUCTUREDNAME_PHONETIC_MIDDLE_NAME;
	
	private final String FIELD2_STRUCTUREDNAME_PHONETIC_FAMILY_NAME;
	
	private final int FIELD2_STRUCTUREDNAME_DISPLAY_NAME_COL;
	
	private final int FIELD2_STRUCTUREDNAME_GIVEN_NAME_COL;
	
	private final int FIELD2_STRUCTUREDNAME_FAMILY_NAME_COL;
	
	private final int FIELD2_STRUCTUREDNAME_PREFIX_NAME_COL;
	
	private final int FIELD2_STRUCTUREDNAME_MIDDLE_NAME_COL;
	
	private final int FIELD2_STRUCTUREDNAME_SUFFIX_NAME_COL;
	
	private final int FIELD2_STRUCTUREDNAME_PHONETIC_GIVEN_NAME_COL;
	
	private final int FIELD2_STRUCTUREDNAME_PHONETIC_MIDDLE_NAME_COL;
	
	private final int FIELD2_STRUCTUREDNAME_PHONETIC_FAMILY_NAME_COL;
	
	private final String FIELD2_STRUCTUREDPOSTAL_FORMATTED_ADDRESS;
	
	private final String FIELD2_STRUCTUREDPOSTAL_TYPE;
	
	private final String FIELD2_STRUCTUREDPOSTAL_LABEL;
	
	private final String FIELD2_STRUCTUREDPOSTAL_STREET;
	
	private final String FIELD2_STRUCTUREDPOSTAL_POBOX;
	
	private final String FIELD2_STRUCTUREDPOSTAL_NEIGHBORHOOD;
	
	private final String FIELD2_STRUCTUREDPOSTAL_CITY;
	
	private final String FIELD2_STRUCTUREDPOSTAL_REGION;
	
	private final String FIELD2_STRUCTUREDPOSTAL_POSTCODE;
	
	private final String FIELD2_STRUCTUREDPOSTAL_COUNTRY;
	
	private final int FIELD2_STRUCTUREDPOSTAL_FORMATTED_ADDRESS_COL;
	
	private final int FIELD2_STRUCTUREDPOSTAL_TYPE_COL;
	
	private final int FIELD2_STRUCTUREDPOSTAL_LABEL_COL;
	
	private final int FIELD2_STRUCTUREDPOSTAL_STREET_COL;
	
	private final int FIELD2_STRUCTUREDPOSTAL_POBOX_COL;
	
	private final int FIELD2_STRUCTUREDPOSTAL_NEIGHBORHOOD_COL;
	
	private final int FIELD2_STRUCTUREDPOSTAL_CITY_COL;
	
	private final int FIELD2_STRUCTUREDPOSTAL_REGION_COL;
	
	private final int FIELD2_STRUCTUREDPOSTAL_POSTCODE_COL;
	
	private final int FIELD2_STRUCTUREDPOSTAL_COUNTRY_COL;
	
	private final String FIELD2_WEBSITE_URL;
	
	private final String FIELD2_WEBSITE_TYPE;
	
	private final String FIELD2_WEBSITE_LABEL;
	
	private final int FIELD2_WEBSITE_URL_COL;
	
	private final int FIELD2_WEBSITE_TYPE_COL;
	
	private final int FIELD2_WEBSITE_LABEL_COL;
	
	private final String FIELD2_MIMETYPE;
	
	private final int FIELD2_MIMETYPE_COL;
	
	private final int FIELD2_RAWCONTACTID_COL;
	
	private final int FIELD2_CONTACTID_COL;
	
	private final String FIELD2_RAWCONTACTID;
	
	private final String FIELD2_EVENT_DATE;
	
	private final String FIELD2_EVENT_TYPE;
	
	private final int FIELD2_EVENT_DATE_COL;
	
	private final int FIELD2_EVENT_TYPE_COL;
	
	private final String FIELD2_RAW_CONTACT_ID1;
	
	private final String FIELD2_RAW_CONTACT_ID2;
	
	private final String FIELD2_TYPE;
	
	private final int FIELD2_DIRECTCONNECT_NUMBER_COL;
	
	/**
	 * SimpleDateFormat keeps mutable state, so a single instance must not be used from more than
	 * one thread at a time.
	 */
	private SimpleDateFormat m_dtFmtEvent;
	
	private String MIMETYPE_EMAIL;
	
	private String MIMETYPE_GROUPMEMBERSHIP;
	
	private int KIND_EMAIL;
	
}
