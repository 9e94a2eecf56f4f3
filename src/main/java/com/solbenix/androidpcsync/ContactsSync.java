package com.solbenix.androidpcsync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import com.solbenix.androidpcsync.ContactsApiWrapper.ClxAccount;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
		 * iStage takes one of the STAGE_ values above. iOnRecord and iTotalRecords are reported as
		 * given, with no check that iOnRecord stays within iTotalRecords.
		 */
		public void updateStatus(int iStage, int iOnRecord, int iTotalRecords);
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
    
    private long m_lSyncMode = 0; //Indicates whether this is a full or incremental sync
    
    /**
     * Static and not final, so a change here affects every instance in the process.
     */
    private static boolean USE_MERGED_RECORDS = false;
    
    /**
     * All the Hashtable fields reject null keys and null values. A lookup with a null ID or name
     * throws instead of missing.
     */
    private Hashtable<Long, Boolean> m_hashSyncedRecords = null;
    
    // The highest (latest created) Autoid that has had data sent to it, just used when purging
    private long m_lHighestContactID = 0;
    
    private Hashtable<Long, String> m_hashGroupIdToName = null; // cache of id->name lookups for group records
    
    private Hashtable<Long, String> m_hashGroupIdToType = null;
    
    private Hashtable<String, Long> m_hashGroupNameToId = null;
    
    private boolean m_bCancel = false;
    
    private long m_lSystemGroupContactsID = 0;
    
	// the pda data folder for contacts info
	private String m_sDataFolder = null;
	
	private String m_sPictureFolder = null;
	
	private Hashtable<String, ContactsApiWrapper.ClxAccount> m_hashCategoryToAccount = null;
	
	private Hashtable<Long, Long> m_hashAndroidIdToCLId = null;
	
	private Hashtable<String, String> m_hashSyncableAccounts = null;
	
	private String m_sAccountName = null; // Account of new contacts
	
	private String m_sAccountType = null; // Account Type of new contacts
	
	private String m_sDefaultAccountName = null; // default account for new contacts
	
	private String m_sDefaultAccountType = null; // default account type for new contacts
	
	private boolean m_bRereadDevice = false;
	
	private boolean m_bSkipMyContacts = false;
	
	// WHETHER OR NOT WE SHOULD USE CATEGORIES
	// (set in sync settings)
	private boolean m_bSyncUsingCategories = false;
	
	private boolean m_bSyncAllAndroidToPC = false;
	
	private boolean m_bSyncAllPCToAndroid = false;
	
	// ARRAY
	// IF NON-NULL, THE CALLER HAS SPECIFIED A SPECIFIC CONTACTS TO SYNC TO THE PDA
	private ArrayList<Long> m_arraySyncAutoIds = null;
	
	private Hashtable<String, Boolean> m_hashAndroidFields = null; // list of fields in Android DB
	
	protected boolean m_bSyncing = false;
	
	private long m_lPauseTime = 0;
	
	private ArrayList m_arrayOps = null;
	
	/**
	 * These lists start empty rather than null, unlike the other collections, so callers can add
	 * to them without creating them first.
	 */
	private ArrayList<OperationInfo> m_arrayOperationInfo = new ArrayList<OperationInfo>();
	
	private ArrayList<PictureFile> m_arrayPictureFiles = new ArrayList<PictureFile>();
	
	/**
	 * The starting batch size; commitAndroidChanges halves it on failure and saves it in
	 * "contactBatchSize".
	 */
	protected int m_iMaxBatchSize = 50;
	
	/**
	 * Each entry maps a column name to a value for one record. The values are untyped Objects, so
	 * the reader must cast them to the type the writer used.
	 */
	private ArrayList<HashMap<String, Object>> m_arrayRecordsInBatch = new ArrayList<HashMap<String, Object>>();
	
	private boolean m_bIsReadAndroidData = false;
	
	private boolean m_bSyncNotes = true;
	
	// uri to query for getting all the contact information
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
	
	// additional uri for update operations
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
	
	// filter to use when performing the query.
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
	
	// projections used when looking up contacts
	private String[] CONTACT_URI_FIND_PROJECTION = null; 
		
	private String[] CONTACT_URI_VERSION_PROJECT = null; 
	
	private String[] CONTACT_URI_ACCOUNT_PROJECTION = null;
	
	//the list of fields to select when retrieving the datas for each table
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
	
	//to retrieve the people id field
	private String FIELD_PEOPLE_ID = null;

	//to specify the contact id field
	private String FIELD_CONTACTID = null;
	
	//to specify the mimetype field
	private String FIELD_MIMETYPE = null;
	
	//to retrieve the kind field.
	private String FIELD_KIND = null;
	
	//to retrieve the row id field.
	private String FIELD_ROWID = null;
	
	// the field for the version within the contacts.
	private String FIELD_VERSION = null;
	
	// the deleted flag field in contacts
	private String FIELD_DELETED = null;
	
	// the field for account name and account type in contacts.
	private String FIELD_ACCOUNTNAME = null;
	
	private String FIELD_ACCOUNTTYPE = null;
	
	// the field for system id in contacts.
	private String FIELD_SYSTEMID = null;

	// the field for aggregation mode in contacts
	private String FIELD_AGGREGATION_MODE = null;
	
	// the field for aggregated contact id in contacts
	private String FIELD_MASTER_CONTACTID = null;
	
	// the field for custom ringtone.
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
	private final String FIELD2_EMAIL_DATA = "data1";
	
	private final String FIELD2_EMAIL_TYPE = "data2";
	
	private final String FIELD2_EMAIL_LABEL = "data3";
	
	/**
	 * Each _COL field is the column index that goes with its name field above. The two must change
	 * together.
	 */
	private final int FIELD2_EMAIL_DATA_COL = 0;
	
	private final int FIELD2_EMAIL_TYPE_COL = 1;
	
	private final int FIELD2_EMAIL_LABEL_COL = 2;
	
	private final String FIELD2_GROUPMEMBERSHIP_GROUPROWID = "data1";
	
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
	
	private final String FIELD2_TYPE = "type";
	
	private final int FIELD2_DIRECTCONNECT_NUMBER_COL;
	
	/**
	 * SimpleDateFormat keeps mutable state, so a single instance must not be used from more than
	 * one thread at a time.
	 */
	private SimpleDateFormat m_dtFmtEvent;
	
	private String MIMETYPE_EMAIL;
	
	private String MIMETYPE_GROUPMEMBERSHIP;
	
	private int KIND_EMAIL;

	/*
	 * Holds the settings, running state and result counters for one contacts sync pass; the shown code
	 * only declares fields.
	 */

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
    private String MIMETYPE_PHOTO2; // mime type of photo data rows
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

    //Determine where in time the performance is lagging
    private long m_lTotalReadTime;
    private long m_lTotalWriteTime;
    private ArrayList<String> m_arrayTimeUsed; //DEBUG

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

    protected boolean m_bUsingCategoryAccounts; // true if category accounts are in use
    /**
     * Groups keyed by name; with HashMap, a second group stored under the same name replaces the
     * first.
     */
    private HashMap <String, ContactGroup> m_hashGroupNameToContactGroup;

	/*
	 * Reads and writes device contacts for sync. The constructor picks one of two provider schemes,
	 * the Contacts 2.0 raw contact/data tables or the legacy people tables. Every URI, projection,
	 * selection and field name below depends on that choice, so code using them must not assume the
	 * other scheme's columns.
	 */

  //initialize our member variables.
  public ContactsSync(Context c, Handler handler)
    {
    // data column names and cursor positions for the Contacts 2.0 API
    FIELD2_GROUPMEMBERSHIP_GROUPROWID_COL = 0;

    FIELD2_IM_DATA = "data1";
    FIELD2_IM_TYPE = "data2";
    FIELD2_IM_LABEL = "data3";
    FIELD2_IM_PROTOCOL = "data5";
    FIELD2_IM_CUSTOM_PROTOCOL = "data6";
    FIELD2_IM_DATA_COL = 0;
    FIELD2_IM_TYPE_COL = 1;
    FIELD2_IM_LABEL_COL = 2;
    FIELD2_IM_PROTOCOL_COL = 4;
    FIELD2_IM_CUSTOM_PROTOCOL_COL = 5;

    FIELD2_NICKNAME_NAME = "data1";
    FIELD2_NICKNAME_TYPE = "data2";
    FIELD2_NICKNAME_LABEL = "data3";
    FIELD2_NICKNAME_NAME_COL = 0;
    FIELD2_NICKNAME_TYPE_COL = 1;
    FIELD2_NICKNAME_LABEL_COL = 2;

    FIELD2_NOTE_NOTE = "data1";
    FIELD2_NOTE_NOTE_COL = 0;

    FIELD2_ORGANIZATION_COMPANY = "data1";
    FIELD2_ORGANIZATION_TYPE = "data2";
    FIELD2_ORGANIZATION_LABEL = "data3";
    FIELD2_ORGANIZATION_TITLE = "data4";
    FIELD2_ORGANIZATION_DEPARTMENT = "data5";
    FIELD2_ORGANIZATION_JOB_DESCRIPTION = "data6";
    FIELD2_ORGANIZATION_SYMBOL = "data7";
    FIELD2_ORGANIZATION_PHONETIC_NAME = "data8";
    FIELD2_ORGANIZATION_OFFICE_LOCATION = "data9";
    FIELD2_ORGANIZATION_PHONETIC_NAME_STYLE = "data10";
    FIELD2_ORGANIZATION_COMPANY_COL = 0;
    FIELD2_ORGANIZATION_TYPE_COL = 1;
    FIELD2_ORGANIZATION_LABEL_COL = 2;
    FIELD2_ORGANIZATION_TITLE_COL = 3;
    FIELD2_ORGANIZATION_DEPARTMENT_COL = 4;
    FIELD2_ORGANIZATION_JOB_DESCRIPTION_COL = 5;
    FIELD2_ORGANIZATION_SYMBOL_COL = 6;
    FIELD2_ORGANIZATION_PHONETIC_NAME_COL = 7;
    FIELD2_ORGANIZATION_OFFICE_LOCATION_COL = 8;
    FIELD2_ORGANIZATION_PHONETIC_NAME_STYLE_COL = 9;

    FIELD2_PHONE_NUMBER = "data1";
    FIELD2_PHONE_TYPE = "data2";
    FIELD2_PHONE_LABEL = "data3";
    FIELD2_PHONE_NUMBER_COL = 0;
    FIELD2_PHONE_TYPE_COL = 1;
    FIELD2_PHONE_LABEL_COL = 2;

    FIELD2_PHOTO_PHOTO = "data15";
    // This position does not follow the dataN-minus-one rule, and neither do the mimetype, raw
    // contact and contact positions below. Each one must match the column order of the projection
    // its cursor was built with.
    FIELD2_PHOTO_PHOTO_COL = 10;

    FIELD2_RELATION_NAME = "data1";
    FIELD2_RELATION_TYPE = "data2";
    FIELD2_RELATION_LABEL = "data3";
    FIELD2_RELATION_NAME_COL = 0;
    FIELD2_RELATION_TYPE_COL = 1;
    FIELD2_RELATION_LABEL_COL = 2;

    FIELD2_STRUCTUREDNAME_DISPLAY_NAME = "data1";
    FIELD2_STRUCTUREDNAME_GIVEN_NAME = "data2";
    FIELD2_STRUCTUREDNAME_FAMILY_NAME = "data3";
    FIELD2_STRUCTUREDNAME_PREFIX_NAME = "data4";
    FIELD2_STRUCTUREDNAME_MIDDLE_NAME = "data5";
    FIELD2_STRUCTUREDNAME_SUFFIX_NAME = "data6";
    FIELD2_STRUCTUREDNAME_PHONETIC_GIVEN_NAME = "data7";
    FIELD2_STRUCTUREDNAME_PHONETIC_MIDDLE_NAME = "data8";
    FIELD2_STRUCTUREDNAME_PHONETIC_FAMILY_NAME = "data9";
    FIELD2_STRUCTUREDNAME_DISPLAY_NAME_COL = 0;
    FIELD2_STRUCTUREDNAME_GIVEN_NAME_COL = 1;
    FIELD2_STRUCTUREDNAME_FAMILY_NAME_COL = 2;
    FIELD2_STRUCTUREDNAME_PREFIX_NAME_COL = 3;
    FIELD2_STRUCTUREDNAME_MIDDLE_NAME_COL = 4;
    FIELD2_STRUCTUREDNAME_SUFFIX_NAME_COL = 5;
    FIELD2_STRUCTUREDNAME_PHONETIC_GIVEN_NAME_COL = 6;
    FIELD2_STRUCTUREDNAME_PHONETIC_MIDDLE_NAME_COL = 7;
    FIELD2_STRUCTUREDNAME_PHONETIC_FAMILY_NAME_COL = 8;

    FIELD2_STRUCTUREDPOSTAL_FORMATTED_ADDRESS = "data1";
    FIELD2_STRUCTUREDPOSTAL_TYPE = "data2";
    FIELD2_STRUCTUREDPOSTAL_LABEL = "data3";
    FIELD2_STRUCTUREDPOSTAL_STREET = "data4";
    FIELD2_STRUCTUREDPOSTAL_POBOX = "data5";
    FIELD2_STRUCTUREDPOSTAL_NEIGHBORHOOD = "data6";
    FIELD2_STRUCTUREDPOSTAL_CITY = "data7";
    FIELD2_STRUCTUREDPOSTAL_REGION = "data8";
    FIELD2_STRUCTUREDPOSTAL_POSTCODE = "data9";
    FIELD2_STRUCTUREDPOSTAL_COUNTRY = "data10";
    FIELD2_STRUCTUREDPOSTAL_FORMATTED_ADDRESS_COL = 0;
    FIELD2_STRUCTUREDPOSTAL_TYPE_COL = 1;
    FIELD2_STRUCTUREDPOSTAL_LABEL_COL = 2;
    FIELD2_STRUCTUREDPOSTAL_STREET_COL = 3;
    FIELD2_STRUCTUREDPOSTAL_POBOX_COL = 4;
    FIELD2_STRUCTUREDPOSTAL_NEIGHBORHOOD_COL = 5;
    FIELD2_STRUCTUREDPOSTAL_CITY_COL = 6;
    FIELD2_STRUCTUREDPOSTAL_REGION_COL = 7;
    FIELD2_STRUCTUREDPOSTAL_POSTCODE_COL = 8;
    FIELD2_STRUCTUREDPOSTAL_COUNTRY_COL = 9;

    FIELD2_WEBSITE_URL = "data1";
    FIELD2_WEBSITE_TYPE = "data2";
    FIELD2_WEBSITE_LABEL = "data3";
    FIELD2_WEBSITE_URL_COL = 0;
    FIELD2_WEBSITE_TYPE_COL = 1;
    FIELD2_WEBSITE_LABEL_COL = 2;

    FIELD2_MIMETYPE = "mimetype";
    FIELD2_MIMETYPE_COL = 11;

    // this part is used to form the relation between contact and raw_contact
    FIELD2_RAWCONTACTID_COL = 13;
    FIELD2_CONTACTID_COL = 14;
    FIELD2_RAWCONTACTID = "raw_contact_id";
    FIELD2_EVENT_DATE = "data1";
    FIELD2_EVENT_TYPE = "data2";
    FIELD2_EVENT_DATE_COL = 0;
    FIELD2_EVENT_TYPE_COL = 1;

    FIELD2_RAW_CONTACT_ID1 = "raw_contact_id1";
    FIELD2_RAW_CONTACT_ID2 = "raw_contact_id2";
    FIELD2_DIRECTCONNECT_NUMBER_COL = 0;

    //format for formatting the event date.
    m_dtFmtEvent = new SimpleDateFormat("yyyy-MM-dd");

    MIMETYPE_EMAIL 			= "vnd.android.cursor.item/email";
    // The group membership mime type string is the same in both schemes, which is why
    // MIMETYPE_GROUPMEMBERSHIP2 below repeats it.
    MIMETYPE_GROUPMEMBERSHIP 	= "vnd.android.cursor.item/group_membership";

    // kind values of the legacy contact methods
    KIND_EMAIL = 1;
    KIND_IM = 3;
    KIND_ORGANIZATION = 4;
    KIND_PHONE = 5;
    KIND_POSTAL = 2;

    // mime types of the Contacts 2.0 data rows
    MIMETYPE_NAME2 			= "vnd.android.cursor.item/name";
    MIMETYPE_PHONE2 			= "vnd.android.cursor.item/phone_v2";
    MIMETYPE_EMAIL2 				= "vnd.android.cursor.item/email_v2";
    MIMETYPE_GROUPMEMBERSHIP2   	= "vnd.android.cursor.item/group_membership";
    MIMETYPE_POSTALADDRESS2     	= "vnd.android.cursor.item/postal-address_v2";
    MIMETYPE_ORGANIZATION2     	= "vnd.android.cursor.item/organization";
    MIMETYPE_NOTE2     	= "vnd.android.cursor.item/note";
    MIMETYPE_IM2     = "vnd.android.cursor.item/im";
    MIMETYPE_WEBSITE2     = "vnd.android.cursor.item/website";
    MIMETYPE_NICKNAME2     = "vnd.android.cursor.item/nickname";
    MIMETYPE_PHOTO2     = "vnd.android.cursor.item/photo";

    MIMETYPE_EVENT = "vnd.android.cursor.item/contact_event";  
    MIMETYPE_HTC_EVENT = "vnd.android.cursor.item/htc_event_v2";  
    MIMETYPE_DISPATCH = "vnd.android.cursor.item/dispatch_v2";  

    // the result from the last sync.
    SYNCRESULT_RESULT		= false;
    SYNCRESULT_PURGED		= false;
    SYNCRESULT_CONTACTS_ADDED_TO_DEVICE	= 0;
    SYNCRESULT_CONTACTS_UPDATED_TO_DEVICE= 0;
    SYNCRESULT_CONTACTS_DELETED_TO_DEVICE= 0;
    SYNCRESULT_CONTACTS_ADDED_FAILED_TO_DEVICE	= 0;
    SYNCRESULT_CONTACTS_UPDATED_FAILED_TO_DEVICE= 0;
    SYNCRESULT_CONTACTS_DELETED_FAILED_TO_DEVICE= 0;
    SYNCRESULT_CONTACTS_READ_FROM_DEVICE	= 0;
    SYNCRESULT_CONTACTS_READ_FAILED_FROM_DEVICE	= 0;
    SYNCRESULT_CONTACTS_DELETED_FROM_DEVICE= 0;
    SYNCRESULT_CONTACTS_UPDATED_FROM_DEVICE= 0;
    SYNCRESULT_CONTACTS_ADDED_FROM_DEVICE= 0;
    SYNCRESULT_CONTACTS_DELETED_FAILED_FROM_DEVICE	= 0;
    SYNCRESULT_CONTACTS_UPDATED_FAILED_FROM_DEVICE= 0;
    SYNCRESULT_CONTACTS_ADDED_FAILED_FROM_DEVICE= 0;

    SYNCRESULT_NO_CATEGORIES_SYNCABLE = false;

    //booleans used to determine our current state.
    m_bInitialized				= false;
    m_bSyncRecordsNotInCLDB = false;
    m_bSyncAllCategories = false;

    //timing structure
    m_lTotalReadTime = 0;
    m_lTotalWriteTime = 0;
    m_arrayTimeUsed = new ArrayList<>();

    // whether or not personal records are to be synced
    m_bSyncPrivate = true;
    m_sAccountEntries = null;
    m_sDefaultAccount = null;

    // motorola specific
    m_sMotorolaAccountName = null;
    m_sMotorolaAccountType = null;

    m_bSyncGroupToCategory = false;
    m_hashGroupNameToContactGroup = null;
    m_sDefaultCategory = null;

    // Dedupe tracking starts cleared: there is no last id and no run of consecutive matches.
    m_bUseDedupeConsecutiveLogic = false; 
    m_lLastDedupeId = 0;
    m_iDedupeConsecutiveMatches = 0;

    m_bUsingCategoryAccounts = false;

    // c must be non-null, because getContentResolver is called on it right away.
    mContext 	= c;
    mContent 	= c.getContentResolver();
    mHandler 	= handler;

    //initialize the fields for data folder path.
    m_sDataFolder 		= DejaLink.getStorageLocationDb(c);
    m_sPictureFolder 	= DejaLink.getStorageLocationPictures(c);

    // Contacts 2.0 API
    if (DejaLink.useContact20())
      {
      // These wrappers are initialized before any ContactsApiWrapper URI is fetched below, so the
      // 2.0 classes are ready before the fields that depend on them are filled.
      ClxContentProviderOperation.initialize();
      ClxContentProviderOperationBuilder.initialize();
      ClxContentProviderResult.initialize();
      ClxContentResolver.initialize();

      //set values for constant fields specific to Android Contacts2.  
      CONTACT_URI 					 	= ContactsApiWrapper.getRawContacts_CONTENT_URI();
      // Name, organization, IM, notes, nickname, website, membership and photo all share the
      // generic data URI. Their selections therefore add a mimetype filter, or a query would
      // return every kind of row for the contact.
      CONTACT_NAME_URI 					= ContactsApiWrapper.getData_CONTENT_URI();
      // Email, phone and postal use kind-specific URIs that already limit rows to one mime type.
      // That is why their selections below carry no mimetype clause.
      CONTACT_EMAIL_URI 					= ContactsApiWrapper.getCommonDataKinds_Email_CONTENT_URI();
      CONTACT_PHONE_URI 					= ContactsApiWrapper.getCommonDataKinds_Phone_CONTENT_URI();
      CONTACT_ORGANIZATION_URI 			= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_GROUP_URI 					= ContactsApiWrapper.getGroup_CONTENT_URI();
      CONTACT_ADDRESS_URI 				= ContactsApiWrapper.getCommonDataKinds_StructuredPostal_CONTENT_URI();
      CONTACT_IM_URI 						= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_NOTES_URI 					= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_NICKNAME_URI 				= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_WEBSITE_URI 				= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_GROUPMEMBERSHIP_URI 			= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_PHOTO_URI 					= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_AGGREGATION_EXCEPTIONS 		= ContactsApiWrapper.getAggregationExceptions_CONTENT_URI();
      
      CONTACT_UPDATE_URI 					= ContactsApiWrapper.getRawContacts_CONTENT_URI();
      CONTACT_UPDATE_NAME_URI 			= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_UPDATE_EMAIL_URI 			= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_UPDATE_PHONE_URI 			= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_UPDATE_ORGANIZATION_URI 	= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_UPDATE_GROUPMEMBERSHIP_URI = ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_UPDATE_GROUP_URI 			= ContactsApiWrapper.getGroup_CONTENT_URI();
      CONTACT_UPDATE_ADDRESS_URI 			= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_UPDATE_NOTES_URI 			= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_UPDATE_IM_URI 		= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_UPDATE_WEBSITE_URI 		= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_UPDATE_NICKNAME_URI 		= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_UPDATE_PHOTO_URI 		= ContactsApiWrapper.getData_CONTENT_URI();
      CONTACT_UPDATE_AGGREGATION_EXCEPTIONS = ContactsApiWrapper.getAggregationExceptions_CONTENT_URI();

      //set value for the lists of fields to retrieve for each table
      FIELDS_NAME = new String[] { "data1", "data2", "data3", "data4", "data5", "data6" };
      FIELDS_EMAIL = new String[] { "data1", "data2" };
      FIELDS_PHONE = new String[] { "data1", "data2" };
      FIELDS_GROUP = new String[] { "title",android.provider.BaseColumns._ID, "system_id", "group_visible", "account_type", "account_name" };
      // The group row id column is written through the constant, so this projection and the
      // membership reads agree on the same column name.
      FIELDS_GROUPMEMBERSHIP = new String[] { "raw_contact_id", FIELD2_GROUPMEMBERSHIP_GROUPROWID };
      FIELDS_ADDRESS = new String[] { "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10" };
      FIELDS_ORGANIZATION = new String[] { "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", android.provider.BaseColumns._ID };
      FIELDS_NOTES = new String[] { "data1" };
      FIELDS_IM = new String[] { "data1", "data2", "data3", "data5", "data6" };
      FIELDS_WEBSITE = new String[] { "data2", "data1", "data3" };
      FIELDS_NICKNAME = new String[] { "data1", "data2", "data3" };
      FIELDS_DELETED = new String[] { android.provider.BaseColumns._ID };
      FIELDS_PHOTO = new String[] { "data15", "raw_contact_id" };

      //set the filter to use for performing the query on the specified Uris.
      CONTACT_URI_SELECTION 					= "_id=?";
      // Each of these selections has two placeholders. Callers pass the same id twice so that a
      // row matches by raw contact id or by aggregate contact id.
      CONTACT_NAME_URI_SELECTION 				= "(raw_contact_id=? OR contact_id=?) AND mimetype='" + MIMETYPE_NAME2 + "'";
      CONTACT_EMAIL_URI_SELECTION 			= "(raw_contact_id=? OR contact_id=?) ";
      CONTACT_PHONE_URI_SELECTION 			= "(raw_contact_id=? OR contact_id=?) ";
      CONTACT_GROUP_URI_SELECTION 			= "title=?";
      CONTACT_IM_URI_SELECTION 		= "(raw_contact_id=? OR contact_id=?) AND mimetype='" + MIMETYPE_IM2 + "'";

      CONTACT_ADDRESS_URI_SELECTION 			= "(raw_contact_id=? OR contact_id=?) ";
      CONTACT_ORGANIZATION_URI_SELECTION 		= "(raw_contact_id=? OR contact_id=?) AND mimetype='" + MIMETYPE_ORGANIZATION2 + "'";
      CONTACT_NOTES_URI_SELECTION 			= "(raw_contact_id=? OR contact_id=?) AND mimetype='" + MIMETYPE_NOTE2 + "'";
      CONTACT_NICKNAME_URI_SELECTION 			= "(raw_contact_id=? OR contact_id=?) AND mimetype='" + MIMETYPE_NICKNAME2 + "'";
      CONTACT_WEBSITE_URI_SELECTION 			= "(raw_contact_id=? OR contact_id=?) AND mimetype='" + MIMETYPE_WEBSITE2 + "'";
      // This selection has no placeholder and takes no selection arguments. The deleted flag is
      // compared as the text '1'.
      CONTACT_DELETED_URI_SELECTION 			= "deleted='1'";
      CONTACT_GROUPMEMBERSHIP_URI_SELECTION 	= "(raw_contact_id=? OR contact_id=?) AND mimetype='" + MIMETYPE_GROUPMEMBERSHIP2 + "'";
      CONTACT_PHOTO_URI_SELECTION 			= "(raw_contact_id=? OR contact_id=?) AND mimetype='" + MIMETYPE_PHOTO2 + "'";
      
      // common projection when the goal is to only find the ids
      CONTACT_URI_FIND_PROJECTION				= new String[] { android.provider.BaseColumns._ID, "deleted" };
      CONTACT_URI_VERSION_PROJECT              = new String[] { android.provider.BaseColumns._ID, "version" }; 
      CONTACT_URI_ACCOUNT_PROJECTION				= new String[] { android.provider.BaseColumns._ID, "deleted", "version", "account_type", "account_name", "display_name" };
      
      // leave out "display_name" when the contacts table has no such column
      if (!isField(CONTACT_URI,"display_name"))
        {
    	  CONTACT_URI_ACCOUNT_PROJECTION				= new String[] { android.provider.BaseColumns._ID, "deleted", "version", "account_type", "account_name" };
        }
      // contactid for android; this is the rawcontactid
      FIELD_CONTACTID = "raw_contact_id";

      //mimetype for android.
      FIELD_MIMETYPE = "mimetype";

      //peopleid for android
      FIELD_PEOPLE_ID = null;

      //kind for android
      FIELD_KIND = null;

      //rowid for android.
      FIELD_ROWID = android.provider.BaseColumns._ID;

      // for Android the version key is VERSION.
      FIELD_VERSION = "version";

      // for Android the key for the account name
      FIELD_ACCOUNTNAME = "account_name";

      // for Android the key for the account type
      FIELD_ACCOUNTTYPE = "account_type";

      // for field to flag deleted records in android
      FIELD_DELETED = "deleted";

      // the key for the system group id
      FIELD_SYSTEMID = "system_id";
      
      // for field to aggregation mode
      FIELD_AGGREGATION_MODE = "aggregation_mode";
      
      // for field for master contact id
      FIELD_MASTER_CONTACTID = "contact_id";
      
      // for field to keep custom ringtone
      FIELD_CUSTOM_RINGTONE = "custom_ringtone";
      }
    else
      {

      //Set uri for CL api.
      CONTACT_URI 					 	= Uri.parse("content://contacts/people");
      CONTACT_NAME_URI 					= Uri.parse("content://contacts/people");
      // Email, IM and postal share contact_methods. Their selections tell them apart by the kind
      // column.
      CONTACT_EMAIL_URI 					= Uri.parse("content://contacts/contact_methods");				
      CONTACT_PHONE_URI 					= Uri.parse("content://contacts/phones");
      CONTACT_ORGANIZATION_URI 			= Uri.parse("content://contacts/organizations");	
      CONTACT_GROUP_URI 					= Uri.parse("content://contacts/groups");
      CONTACT_GROUPMEMBERSHIP_URI 		= Uri.parse("content://contacts/groupmembership");
      CONTACT_IM_URI 					= Uri.parse("content://contacts/contact_methods");
      CONTACT_ADDRESS_URI 				= Uri.parse("content://contacts/contact_methods");
      CONTACT_NOTES_URI 					= Uri.parse("content://contacts/people");
      CONTACT_PHOTO_URI 					= Contacts.Photos.CONTENT_URI;

      CONTACT_UPDATE_URI 					= Uri.parse("content://contacts/people");
      CONTACT_UPDATE_NAME_URI 			= Uri.parse("content://contacts/people");
      CONTACT_UPDATE_EMAIL_URI 			= Uri.parse("content://contacts/contact_methods");				
      CONTACT_UPDATE_PHONE_URI 			= Uri.parse("content://contacts/phones");
      CONTACT_UPDATE_ORGANIZATION_URI 	= Uri.parse("content://contacts/organizations");	
      CONTACT_UPDATE_GROUP_URI 			= Uri.parse("content://contacts/groups");
      CONTACT_UPDATE_GROUPMEMBERSHIP_URI		= Uri.parse("content://contacts/groupmembership");
      CONTACT_UPDATE_ADDRESS_URI 			= Uri.parse("content://contacts/contact_methods");
      CONTACT_UPDATE_IM_URI 		= Uri.parse("content://contacts/contact_methods");
      CONTACT_UPDATE_NOTES_URI 			= Uri.parse("content://contacts/people");
      CONTACT_UPDATE_PHOTO_URI 			= Contacts.Photos.CONTENT_URI;

      //set fields for each table to select.
      FIELDS_NAME = new String[] { "name", "display_name" };
      FIELDS_EMAIL = new String[] { "data", "type" };				
      FIELDS_PHONE = new String[] { "number", "type" };
      FIELDS_GROUP = new String[] { "name",android.provider.BaseColumns._ID, "system_id" };
      FIELDS_GROUPMEMBERSHIP = new String[] { "person", "group_id" };
      FIELDS_ADDRESS = new String[] { "data", "type" };
      FIELDS_ORGANIZATION = new String[] { "company", "type", "title" };
      FIELDS_IM = new String[] { "data", "type", "aux_data" };
      FIELDS_NOTES = new String[] { "notes" };
      FIELDS_DELETED = new String[] { android.provider.BaseColumns._ID };
      FIELDS_PHOTO =new String[] { "data", "person" };

      //set the filter to use for performing the query on the specified Uris.
      CONTACT_URI_SELECTION 					= "people._id=?";
      CONTACT_NAME_URI_SELECTION 				= "people._id=?";
      // Kind values are quoted in the SQL, for example person=? AND kind='1', and each selection
      // takes one argument, the person id.
      CONTACT_EMAIL_URI_SELECTION 			= "person=? AND kind=" + "'" + KIND_EMAIL + "'";
      CONTACT_PHONE_URI_SELECTION 			= "person=?";
      CONTACT_GROUP_URI_SELECTION 			= "name=?";
      CONTACT_IM_URI_SELECTION 		= "person=? AND kind=" + "'" + KIND_IM + "'";
      CONTACT_ADDRESS_URI_SELECTION 		= "person=? AND kind=" + "'" + KIND_POSTAL + "'";
      CONTACT_ORGANIZATION_URI_SELECTION 	= "person=?";
      CONTACT_NOTES_URI_SELECTION 			= "people._id=?";
      CONTACT_GROUPMEMBERSHIP_URI_SELECTION = "person=?";

      // common projection when the goal is to only find the ids
      CONTACT_URI_FIND_PROJECTION				= new String[] { android.provider.BaseColumns._ID };

      //peopleid for CL.
      FIELD_PEOPLE_ID = android.provider.BaseColumns._ID;

      //contactid for CL.
      FIELD_CONTACTID = "person";

      //mimetype for CL.
      FIELD_MIMETYPE = null;

      //kind for CL.
      FIELD_KIND = "kind";			

      //rowid for CL.
      FIELD_ROWID = android.provider.BaseColumns._ID;	

      // for CL the key for system_id
      FIELD_SYSTEMID = "system_id";
      }
    }


    //--------------------------------------------------------------------------
    protected void logUri( Uri uri )
    {
        String sSelection           = null;
        String [] asSelectionArgs   = null;

        if ( uri.equals( CONTACT_URI ) && DejaLink.useContact20() )
        {
            sSelection = FIELD_DELETED + "=?";
            asSelectionArgs = new String[] { "0" };
        }

        DejaLink.logUri( uri, mContent, sSelection, asSelectionArgs );
    }

    //--------------------------------------------------------------------------
    public boolean syncToCLDB()
    {
        //----------------------------------------------------------------------
        long lSyncMode = DejaLink.sClSqlDatabase.getPrefLong( "syncMode" , 0L );

        // Contacts 2.0 always runs a full scan, whatever syncMode is stored in the preferences, so
        // the incremental "id greater than lastContactId" path is used only by the older contacts
        // provider.
        if ( DejaLink.useContact20() )
            lSyncMode = 0L;

        //----------------------------------------------------------------------
        return( syncToCLDB( lSyncMode ) );
    }

    //--------------------------------------------------------------------------
    public boolean syncToCLDB( ArrayList<AndroidAccount> accounts )
    {
        // An explicit account list always forces a full scan (mode 0), because the incremental
        // path does not filter by account.
        return syncToCLDB( 0, accounts );
    }

    //--------------------------------------------------------------------------
    public boolean syncToCLDB( long lSyncMode )
    {
        return syncToCLDB( lSyncMode, null );
    }

    //--------------------------------------------------------------------------
    public boolean syncToCLDB( long lSyncMode, ArrayList<AndroidAccount> accounts )
    {
        //----------------------------------------------------------------------
        boolean     bResult                 = false;
        boolean     bDoRead                 = false;
        String      sSelection              = null;
        String[]    asSelectionArgs         = null;
        long        lContactID              = 0;
        long        lVersionCL              = 0;
        Cursor      contactIds              = null; //Contains all ID's of the android Contacts
        Cursor      contactIdsCL            = null; //Contains all ID's in the CL database associated with android contacts
        long        lVersionAndroid         = 0;
        int         iRecordsAddedUpdated    = 0;
        Hashtable<Long, Long> hashIdsToVersion      = new Hashtable<Long, Long>(); // Key = ContactId.
        Hashtable<Long, Long> hashMasterIdToId      = new Hashtable<Long, Long>(); // Key = MasterId.
        long        lMasterRecordID         = 0;

        Runtime     rt                      = Runtime.getRuntime();

        String      sRingtoneID             = null;

    	long lWaitTime;

    	ArrayList<String> arraySelectionArgs = new ArrayList<String>();
    	int i = 0;

        //----------------------------------------------------------------------
        Log.d("ContactsSync", "syncToCLDB()");

        //----------------------------------------------------------------------
        try
        {
            //------------------------------------------------------------------
            //Prepare for sync
            loadSettings();

            initializeSync();

            //------------------------------------------------------------------
            m_bRereadDevice = false;

            //------------------------------------------------------------------
            if ((accounts != null) && (accounts.size() > 0))
            {
            	// Each row of m_sAccountEntries holds { account type, account name }, for example
            	// two accounts give a 2 x 2 array. The selection builder reads the columns in this
            	// order.
            	int iNumSelections = 2; // The number colums that will be returned in each row

            	int col = iNumSelections;
                int row = accounts.size();
                int[] aDimensions = new int[] { row, col };
                m_sAccountEntries = (String[][]) Array.newInstance(String.class, aDimensions);
                for (i=0; i < accounts.size(); i++)
                {
                    m_sAccountEntries[i][0] = accounts.get(i).m_sAccountType;
                    m_sAccountEntries[i][1] = accounts.get(i).m_sAccountName;

                    Log.d("ContactsSync", "Syncing using account: " + m_sAccountEntries[i][0] + " (" + m_sAccountEntries[i][1] + ")" );
                }

                // Choosing accounts forces every matching device record to be reread and skips the
                // allowed-records map, so records outside the previous sync set can still come
                // across to the PC.
                m_bRereadDevice = true;
                m_bSyncAllAndroidToPC = true;

                // The first entry becomes the current account. The later DJO-only check looks only
                // at this one, even when several accounts were passed in.
                m_sAccountType = m_sAccountEntries[0][0];
                m_sAccountName = m_sAccountEntries[0][1];

            }

            //------------------------------------------------------------------
            m_lTotalWriteTime = 0;
            m_lTotalReadTime = 0;

            //------------------------------------------------------------------
            Log.d("ContactsSync", "Free Memory (START): " + rt.freeMemory());

            //------------------------------------------------------------------
            m_lSyncMode = lSyncMode;

            long lLastTrackCheck = DejaLink.sClSqlDatabase.getPrefLong( "lastTrackCheck_PreTime_Contacts", 0 );

            // A zero lastTrackCheck means the device state is unknown, so the version comparison
            // cannot be trusted. Every record is reread in full mode.
            if ( lLastTrackCheck == 0 )
            {
                // Last track check has been cleared, so set the flag to reread the device
                Log.d("ContactsSync", "Setting reread flag, since lastTrackCheck preference was cleared");
                m_bRereadDevice = true;
                m_lSyncMode = 0;
            }

            Log.d("ContactsSync", "Last check time: " + lLastTrackCheck );

            // Only allow sync when accounts are being used, or if an application that syncs our DJO account is installed
            if ( !m_bUsingCategoryAccounts && (m_sAccountType != null && m_sAccountType.equalsIgnoreCase( "com.solbenix.androidpcsync" ) && ( m_bRereadDevice == false ) && ( m_bIsReadAndroidData == false )) )
            {
                if ( !DejaLink.isApplicationInstalledThatSyncsToNativeDJOAccount( mContext ) )
                {
                    Log.d("ContactsSync", "Syncing to just the DJO account, skipping syncToCLDB(), since edits not allowed on device");
                    return( true );
                }
            }

            //------------------------------------------------------------------
            // Retrieve cursor of ids in the CL database.
            // We need a list so we can do a fast check during the rest
            // of this method

            lWaitTime = System.currentTimeMillis();

            //------------------------------
            contactIdsCL = DejaLink.sClSqlDatabase.getContactIds( 0 );

            // An empty or null CL cursor leaves hashIdsToVersion empty. Every Android record then
            // gets CL version 0 and is read.
            if (( contactIdsCL != null ) && (contactIdsCL.getCount() > 0 ))
            {
                //--------------------------
                bResult = contactIdsCL.moveToFirst();

                //--------------------------
                // The contact versions in the CL database are compared against the contact versions
                // in the Android database to decide which records need to be read.
                while (bResult && ( m_bCancel == false ))
                {
                    // We need to check for pause input periodically
                    checkPause();

                    // These column positions depend on the column order returned by
                    // getContactIds(). If that query changes, these indexes must change with it.
                    lContactID = contactIdsCL.getLong(1); //Id is second column
                    lVersionCL = contactIdsCL.getLong(4); //Version is 5th (note: zero based)

                    //Add to hash table
                    hashIdsToVersion.put(lContactID, lVersionCL);

                    //Move to next
                    bResult = contactIdsCL.moveToNext();
                }
            }

            //------------------------------------------------------------------
            lWaitTime = System.currentTimeMillis() - lWaitTime;
            Log.d("ContactsSync", "List of " + hashIdsToVersion.size() + " CL records created (" + lWaitTime + "ms)");
            addTimeUsed( "Create list of CL records", lWaitTime );


            //------------------------------------------------------------------
            //Get all people that are not deleted
            if (m_lSyncMode == 0)
            {
                //--------------------------------------------------------------
                String[] asFields = null;


                //--------------------------------------------------------------
                // Restrict to the selected accounts if we have them
                if (DejaLink.useContact20())
                {
                    // Cursor columns are read by position in the loop below: 0 is the row id, 1 is
                    // the version, 2 is the master id and 3 is the ringtone. Keep this array in
                    // that order.
                    asFields = new String[] {FIELD_ROWID, FIELD_VERSION, FIELD_MASTER_CONTACTID, FIELD_CUSTOM_RINGTONE};

                    if (m_sAccountEntries != null)
                    {
                        arraySelectionArgs.clear();

                        // With two accounts the result is "(deleted=?) AND ((type=? AND name=?) OR
                        // (type=? AND name=?))" with args { "0", t1, n1, t2, n2 }. The outer
                        // parentheses keep the OR from escaping the deleted test.
                        sSelection = "(" + FIELD_DELETED + "=?) AND (";
                        arraySelectionArgs.add("0");

                        int iCount = m_sAccountEntries.length;
                        for (int iPos = 0; iPos < iCount; iPos++)
                        {
                        	if (iPos > 0)
                        	{
                        		sSelection += " OR ";
                        	}

                        	sSelection += "(" + FIELD_ACCOUNTTYPE + "=? AND " + FIELD_ACCOUNTNAME + "=?" + ")";
                            arraySelectionArgs.add(m_sAccountEntries[iPos][0]);
                            arraySelectionArgs.add(m_sAccountEntries[iPos][1]);
                        }
                        sSelection += ")";
                        // The placeholders and the args are added in the same order, so the nth
                        // "?" always matches the nth entry in the list.
                        asSelectionArgs = arraySelectionArgs.toArray(new String[arraySelectionArgs.size()]);

                    } else {
                        sSelection = FIELD_DELETED + "=?";
                        asSelectionArgs = new String[1];
                        asSelectionArgs[0] = "0";
                    }
                }
                else
                {
                    asFields = new String[] {FIELD_ROWID};
                    // The old provider has no version column, so every record must be read. In
                    // mode 0 this is set again below for each record anyway.
                    bDoRead = true;
                }

                //--------------------------------------------------------------
                Log.d("ContactsSync", "Selection: " + sSelection);
                if (asSelectionArgs != null)
                {
                    String sLog = null;

                    for (String sArg : asSelectionArgs)
                    {
                        if (sLog != null)
                            sLog += ", " + sArg;
                        else
                            sLog = sArg;
                    }

                    Log.d("ContactsSync", "Selection Args: " + sLog );
                }


                //--------------------------------------------------------------
                lWaitTime = System.currentTimeMillis();

				contactIds = mContent.query(CONTACT_URI, asFields, sSelection, asSelectionArgs, null);

				lWaitTime = System.currentTimeMillis() - lWaitTime;
				addTimeUsed("Retrieve android cursor of ids", lWaitTime);

				if (contactIds != null) {
					Log.d("ContactsSync", "Retrieved android cursor of " + contactIds.getCount() + " ids (" + lWaitTime + "ms)");
				} else {
					Log.d("ContactsSync", "Failed to retrieve android cursor of ids");
				}

            }

            //------------------------------------------------------------------
            //Get people with an id higher than the last contact id
            if (m_lSyncMode == 1)
            {
                //--------------------------------------------------------------
                String[] asFields = null;

                //--------------------------------------------------------------
                long lLastContactId = DejaLink.sClSqlDatabase.getPrefLong("lastContactId", 0);

                // The counter starts at the stored value, so it never moves backwards. If the
                // query returns no rows, the same lastContactId is saved again.
                m_lHighestContactID = lLastContactId; // Need this in here so that if the max is passed to high we can still set the last contact id preference

                //--------------------------------------------------------------
                if (DejaLink.useContact20())
                {
                    asFields = new String[] {FIELD_ROWID, FIELD_VERSION, FIELD_MASTER_CONTACTID, FIELD_CUSTOM_RINGTONE};
                    sSelection = FIELD_DELETED + "=? AND " + FIELD_ROWID + ">?";
                    asSelectionArgs = new String[] { "0", Long.toString(lLastContactId)};
                }
                else
                {
                    asFields = new String[] {FIELD_ROWID};
                    // The "people." prefix qualifies the row id for the old provider's query. Only
                    // the row id column is requested, so only column 0 is valid in this mode.
                    sSelection = "people." + FIELD_ROWID + ">?";
                    asSelectionArgs = new String[] { Long.toString(lLastContactId) };
                }

                //--------------------------------------------------------------
                lWaitTime = System.currentTimeMillis();

                contactIds = mContent.query(CONTACT_URI, asFields, sSelection, asSelectionArgs, null);

                lWaitTime = System.currentTimeMillis() - lWaitTime;
                addTimeUsed("Retrieve android cursor of ids", lWaitTime);

                if (contactIds != null)
                {
                    Log.d("ContactsSync", "Retrieved android cursor of " + contactIds.getCount() + " ids (" + lWaitTime + "ms)");
                } else {
                    Log.d("ContactsSync", "Failed to retrieve android cursor of ids");
                }
            }

            //------------------------------------------------------------------
            //Build a list of which Androids records are allowed, used to decide
            //whether or not to sync a record that changed on the Android
            m_hashAndroidIdToCLId = null;

            if (m_bSyncAllAndroidToPC == false)
            {
                buildAndroidIdToCLIdMap();
            }

            //------------------------------------------------------------------
            long lRecordCount = contactIds.getCount();
            int iOnContact = 0;
            int iContactCount = 0;

            rt.gc();

            //------------------------------------------------------------------
            //Determine if we should try a read from the android
            lWaitTime = System.currentTimeMillis();

            iContactCount = contactIds.getCount();

			//----------------------------------------------------------------------
			//Move to first
			bResult = contactIds.moveToFirst();

			// The writes are batched in one transaction that is reopened every 20 synced records.
			// The transaction is ended after the loop, but it is not ended on the exception path.
			DejaLink.sClSqlDatabase.beginTransaction();

			//----------------------------------------------------------------------
			//While loop for records
			while ((bResult) && (m_bCancel == false))
			{
				checkPause();

                //----------------------------------------------------------------------
                iOnContact++;
                updateSyncCallback(2, iOnContact, iContactCount);

                // Commit our changes every 20 records

           		if ((iRecordsAddedUpdated % 20) == 0 && iRecordsAddedUpdated > 0)
           		{
                    Log.d("ContactsSync", "Committing transaction");

                    DejaLink.sClSqlDatabase.endTransaction();

                    DejaLink.sClSqlDatabase.beginTransaction();

                    //----------------------------------------------------------------------
                    Log.d("ContactsSync", "Free Memory: " + rt.freeMemory());
           		}

                //----------------------------------------------------------------------
                lContactID = contactIds.getLong(0);

                if (DejaLink.useContact20())
                {
                    // lMasterRecordID and sRingtoneID keep their last values under the old
                    // provider, and they are not read there.
                    lMasterRecordID = contactIds.getLong(2);

                    sRingtoneID = contactIds.getString(3);
                }

                //----------------------------------------------------------------------
                //Get the CL record version
                Long lValue = hashIdsToVersion.get(lContactID);

                if (lValue != null)
                {
                    lVersionCL = lValue;
                } else {
                    // 0 marks a record the CL database does not have yet. It fails the "lVersionCL
                    // != 0" test below, so new records are always read.
                    lVersionCL = 0;
                }

				//----------------------------------------------------------------------
				if (m_lSyncMode == 0)
				{
					// Under the old provider lVersionAndroid is never read and stays 0. The
					// version shortcut is disabled there, so every record is read.
					if (DejaLink.useContact20())
						lVersionAndroid = contactIds.getLong(1);

					// A record is skipped only when both versions match, the CL version is known,
					// and no reread was forced. For example, CL version 5 and Android version 5
					// skips; CL version 5 and Android version 6 reads.
					if (DejaLink.useContact20() && (lVersionCL != 0) && (lVersionAndroid == lVersionCL) && (m_bRereadDevice == false))
					{
						bDoRead = false;
					}
					else
					{
						bDoRead = true;
					}

					//----------------------------------------------------------------------
					if (lRecordCount < 10)
					{
						Log.d("ContactsSync", "AndroidVersion: " + lVersionAndroid + ", CLVersion: " + lVersionCL + ", ID: " + lContactID);
					}
				}

                //------------------------------------------------------------------
                //Always read android, if scanning for new records
                if (m_lSyncMode == 1)
                {
                    bDoRead = true;
                }

                //------------------------------------------------------------------
                // When a map of allowed Android records exists, only sync records found in it
                if ( m_hashAndroidIdToCLId != null && m_hashAndroidIdToCLId.get(lContactID) == null )
                {
                    bDoRead = false;
                }

                //------------------------------------------------------------------
                // Check if we need to sync the record in.
                // this is to ensure we only write the first android contact in the merged contacts
                if (DejaLink.useContact20() && USE_MERGED_RECORDS)
                {
                    // Check if the master record has been synced in.
                    lValue = hashMasterIdToId.get(lMasterRecordID);

                    if (lValue == null)
                    {
                        hashMasterIdToId.put(lMasterRecordID, lContactID);
                    }
                    else
                    {
                        // Master record found, so don't sync in the android contact.
                        bDoRead = false;
                    }
                }

                //----------------------------------------------------------------------
                //Sync the record
                if (bDoRead == true)
                {

                    // Without merged records, the master id passed on is always 0, whatever column
                    // 2 held.
                    if (USE_MERGED_RECORDS == false)
                        lMasterRecordID = 0;

                    //If we haven't already synced it
                    if (m_hashSyncedRecords.get( lContactID ) == null)
                    {
                        boolean bResultsSync = false;

                        iRecordsAddedUpdated++;

                        //------------------------------------------------------------------
                        //Sync the record
                        if ( DejaLink.useContact20() )
                        {
                            // The new path takes the Android version so the CL side can store it
                            // for the next comparison. The old path takes the CL version instead.
                            bResultsSync = syncRecordToCLDB2( lContactID, lVersionAndroid, lMasterRecordID, sRingtoneID );
                        }
                        else
                        {
                            bResultsSync = syncRecordToCLDB( lContactID, lVersionCL, lMasterRecordID );
                        }

                        if ( bResultsSync )
                            SYNCRESULT_CONTACTS_READ_FROM_DEVICE += 1;
                        else
                            SYNCRESULT_CONTACTS_READ_FAILED_FROM_DEVICE += 1;
                    }
                }

				// Get the next cursor record
				bResult = contactIds.moveToNext();

                //----------------------------------------------------------------------
                if (lContactID > m_lHighestContactID)
                {
                    m_lHighestContactID = lContactID;
                }
			}

		    // Commit our changes to the DB
			DejaLink.sClSqlDatabase.endTransaction();



            //------------------------------------------------------------------
            lWaitTime = System.currentTimeMillis() - lWaitTime;
            addTimeUsed( "Scan and sync changes phase", lWaitTime );


            //------------------------------------------------------------------
            if (m_bCancel == false)
            {
                //Handle deletions
                if ((m_lSyncMode == 0) && (m_bRereadDevice == false))
                {
                    syncDeleteAndroidRecords();
                }

                //Save the last contactID
                DejaLink.sClSqlDatabase.setPrefLong("lastContactId", m_lHighestContactID, false);
            }
        }
        catch (Exception eTmp)
        {
            //------------------------------------------------------------------
            Log.e("ContactsSync", "syncToCLDB()", eTmp);

            // Setting m_bCancel on error makes the final result false, and it also stops any
            // further loops that check it.
            m_bCancel = true;
            bResult = false;
        }

		// Close the cursors
		if (contactIds != null)
			contactIds.close();

		// The cursors are closed outside the try block, so they are released on both the success
		// path and the error path.
		if (contactIdsCL != null)
			contactIdsCL.close();

        //----------------------------------------------------------------------
        if (m_bCancel == false)
            bResult = true;

        //----------------------------------------------------------------------
        Log.d("ContactsSync", "Sync Summary: " + SYNCRESULT_CONTACTS_ADDED_FROM_DEVICE + " added, " + SYNCRESULT_CONTACTS_UPDATED_FROM_DEVICE + " updated, " + SYNCRESULT_CONTACTS_DELETED_FROM_DEVICE + " deleted");

        if ((SYNCRESULT_CONTACTS_ADDED_FAILED_FROM_DEVICE > 0) || (SYNCRESULT_CONTACTS_UPDATED_FAILED_FROM_DEVICE > 0)|| (SYNCRESULT_CONTACTS_DELETED_FAILED_FROM_DEVICE > 0))
            Log.d("ContactsSync", "Failures: " + SYNCRESULT_CONTACTS_ADDED_FAILED_FROM_DEVICE + " adds failed, " + SYNCRESULT_CONTACTS_UPDATED_FAILED_FROM_DEVICE + " updates failed, " + SYNCRESULT_CONTACTS_DELETED_FAILED_FROM_DEVICE + " deletes failed");


        Log.d("ContactsSync", "Free Memory (END): " + rt.freeMemory());

        //----------------------------------------------------------------------
        return bResult;
    }

	
	// SYNC!
	public boolean syncToAndroidDB() {
		// This is never set to false. The method returns false only when the purge fails.
		boolean bSuccess = true;

        Runtime rt = Runtime.getRuntime();

		// DOWNLOAD ANY NEW/UPDATED CONTACTS FROM THE PC
		long lLatestLastSyncPC = 0;

        // TRACKS WHETHER A RECORD HAS ALREADY BEEN SYNCED
        Hashtable<Long, Boolean> hashSyncedIds = new Hashtable<Long,Boolean>();
		
		Log.d ("ContactsSync","syncToAndroidDB()");

		// INITIALIZE/LOAD SETTINGS
		loadSettings();
		initializeSync();
		
		m_lTotalWriteTime = 0;
		m_lTotalReadTime  = 0;
		
		Log.d("ContactsSync", "Free Memory (START): " +  rt.freeMemory()); 

		long lLastSyncPC = DejaLink.sClSqlDatabase.getPrefLong("lastSync_PcTime", 0);
		long lLastSyncPCDeviceProcessed = DejaLink.sClSqlDatabase.getPrefLong("lastSync_PcTime_PreProcessed", 0);
		
		String sPurge = DejaLink.sClSqlDatabase.getPrefStr("purge", null);
		DejaLink.sClSqlDatabase.getPrefStr("excludedCategoriesA", null);

		long lLastSyncToAndroid = DejaLink.sClSqlDatabase.getPrefLong("lastSyncToAndroid", 0);

		boolean bPurging = false;
		
		if (sPurge != null && (sPurge.contains("A") || sPurge.contains("a"))) {
			
			if (!purgeContacts()) {
				return false;
			} else {
				
				// A purge drops both cutoffs for this run only, the PC one below any modified
				// time, so every contact is treated as new or changed and sent again.
				lLastSyncPCDeviceProcessed = -1;
				lLastSyncToAndroid = 0;
				bPurging = true;
				SYNCRESULT_PURGED = true;
			}
		}
		
		// RETRIEVE CONTACT IDS THAT HAVE BEEN MODIFIED SINCE THE LAST SYNC DATE
		Cursor cursor = null;
		
		rt.gc();

        cursor = DejaLink.sClSqlDatabase.getContactIds( lLastSyncPCDeviceProcessed,
                                                        lLastSyncToAndroid,
                                                        "_id ASC",
                                                        m_bSyncPrivate);
		
		Log.d("ContactsSync", "Retrieving contacts since " + lLastSyncPCDeviceProcessed + " (LastSyncToAndroid = " + lLastSyncToAndroid + ")" );

		boolean bLoop = false;

		int iOnContact = 0;

        if(cursor != null && cursor.getCount() > 0) {
			
			int iContactCount = cursor.getCount();
		
			Log.d("ContactsSync", "Found " + iContactCount + " contacts");

            // Cancel is checked on each step, so a cancel stops the loop after the current record.
            for (bLoop = cursor.moveToFirst(); bLoop && !m_bCancel; bLoop = cursor.moveToNext()) {

                checkPause();

                iOnContact++;

                updateSyncCallback(1, iOnContact, iContactCount);

                if(iOnContact % 25 == 0) {
                    Log.d("ContactsSync","Free Memory: " + rt.freeMemory());
                }

                long lRawContactID = 0;

                // PRE-PROCEED RAW CONTACT ID
                String sRawContactID = cursor.getString(1);

                if (sRawContactID != null && !sRawContactID.equals("")) {
                    try {
                        // If parsing fails, the id stays 0, so the record is counted as an add
                        // instead of an update.
                        lRawContactID = Long.parseLong(sRawContactID);
                    } catch (NumberFormatException e) {
                        Log.e("ContactsSync", "Invalid contact id for edit: " + sRawContactID, e);
                    }
                }

                // AUTOID
                long lAutoid = cursor.getLong(0);

                // MOD TIME
                long lModifiedPC = cursor.getLong(3);

                // IS RECORD DELETED
                long lDeleted = cursor.getLong(2);

                // LAST SYNC TO PDA
                cursor.getLong(8);

                // MODIFIED FOR PDA
                long lModifiedForAndroid = cursor.getLong(9);

                if (lModifiedPC > lLatestLastSyncPC) {
                    lLatestLastSyncPC = lModifiedPC;
                }

                String sCategory = cursor.getString(6);

                // An empty primary category falls back to the value in column 5 before the sync
                // check.
                if (sCategory == null || sCategory.length() == 0) {
                    sCategory = cursor.getString(5);
                }

                // PRE-PROCESS THE RECORD
                if ((lModifiedPC <= lLastSyncPCDeviceProcessed && lRawContactID != 0 && (lModifiedForAndroid <= lLastSyncToAndroid || lLastSyncToAndroid <= 0))
                        || lDeleted != 0) {

                    // A record is skipped when it is flagged deleted, or when all of these hold:
                    // its PC mod time is at or before the processed cutoff, it already has a
                    // device raw contact id, and either it has not changed for Android since the
                    // last device sync or no device sync time is stored.
                    if (lDeleted != 0) {
                        Log.d("ContactsSync", "Record flagged as deleted, ignoring");
                    } else {
                        Log.d("ContactsSync", "Record not modified, not sending");
                    }

                } else if (!isCategorySyncable(sCategory)) {

                    Log.d("ContactsSync", "Record is in category not enabled for sync, ignoring");

                } else {

                    // SYNC!

                    // IF A CATEGORY/SUB-ACCOUNT AND SYNCING BY SUB-ACCOUNTS ARE ENABLED
                    // MAKE SURE WE USE ONE
                    if (m_bSyncUsingCategories) {
                        // The account set here carries over to later records. It also carries into
                        // the passed-in id loop, which never sets it.
                        m_sAccountName = getAccount(sCategory);
                    }

                    boolean bUpdateSuccess = syncRecordToAndroidDB(lAutoid, lRawContactID);

                    // UPDATE OUR RECORD COUNTS
                    if (bUpdateSuccess) {
                        // A raw contact id of 0 means the contact has no device entry yet, so
                        // success or failure counts as an add.
                        if (lRawContactID == 0) {
                            SYNCRESULT_CONTACTS_ADDED_TO_DEVICE++;
                        } else {
                            SYNCRESULT_CONTACTS_UPDATED_TO_DEVICE++;
                        }
                    } else {
                        if (lRawContactID == 0) {
                            SYNCRESULT_CONTACTS_ADDED_FAILED_TO_DEVICE++;
                        } else {
                            SYNCRESULT_CONTACTS_UPDATED_FAILED_TO_DEVICE++;
                        }
                    }

                    // Only records actually sent are marked. Skipped ones can still be sent by the
                    // passed-in id loop below.
                    hashSyncedIds.put(lAutoid, true);

                }
			}
		} else {
			Log.d("ContactsSync", "Found 0 contacts");	
		}

        // PROCESSED PASSED IN ID'S
        if( m_arraySyncAutoIds != null) {

            long lAutoid;
            int iArraySize = m_arraySyncAutoIds.size();

            Log.d("ContactsSync", "syncToAndroidDB() processing passed in id list: " + iArraySize + " records");

            for (int iOnArray = 0; iOnArray < iArraySize; iOnArray++) {

                // The progress index here starts at 0, whereas the cursor loop reports from 1.
                updateSyncCallback(1, iOnArray, iArraySize);

                checkPause();

                lAutoid = m_arraySyncAutoIds.get(iOnArray).longValue();

                // SKIP RECORDS THAT WERE SYNCED ALREADY
                if(!hashSyncedIds.containsKey(lAutoid)) {

                    long lRawContactID = DejaLink.sClSqlDatabase.getContactAndroidId(lAutoid);

                    boolean bUpdateSuccess = syncRecordToAndroidDB(lAutoid, lRawContactID);

                    // UPDATE OUR RECORD COUNTS
                    if (bUpdateSuccess) {
                        if (lRawContactID == 0) {
                            SYNCRESULT_CONTACTS_ADDED_TO_DEVICE++;
                        } else {
                            SYNCRESULT_CONTACTS_UPDATED_TO_DEVICE++;
                        }
                    } else {
                        if (lRawContactID == 0) {
                            SYNCRESULT_CONTACTS_ADDED_FAILED_TO_DEVICE++;
                        } else {
                            SYNCRESULT_CONTACTS_UPDATED_FAILED_TO_DEVICE++;
                        }
                    }
                }
            }
        }

		if(cursor != null) {
			cursor.close();
		}
		cursor = null;

		// ONLY BOTHER TO PURGE CONTACTS IF THE LAST SYNC TIME TO THE PDA WAS NON-ZERO
		// meaning we HAVE previously synced to the PDA
		if (!m_bCancel) {
		
			// This runs only when not cancelled. The cursor is closed after the block either way.
			cursor = DejaLink.sClSqlDatabase.getContactDeletedIds();
	
			if (cursor != null && cursor.getCount() > 0) {
	
				// Device contacts are removed only if an earlier sync has set a processed cutoff.
				// After a purge the cutoff was reset to -1, so this step is skipped, but the local
				// rows flagged deleted below are still removed.
				if (lLastSyncPCDeviceProcessed > 0) {
					
					// REMOVE ANY CONTACTS FROM THE PDA THAT ARE FLAGGED AS DELETED
					for (bLoop = cursor.moveToFirst(); bLoop && !m_bCancel; bLoop = cursor.moveToNext()) {
	
						checkPause();
						
						long lRawContactID = 0;
	
						String sRawContactID = cursor.getString(1);
	
						if (sRawContactID != null && !sRawContactID.equals("")) {
							try {
								lRawContactID = Long.parseLong(sRawContactID);
	
							} catch (NumberFormatException e) {
								Log.e("ContactsSync", "Invalid contact id for edit: " + sRawContactID, e);
							}
						}
	
						boolean bDeleteSucess = deleteRecord(lRawContactID);
	
						if (bDeleteSucess) {
							SYNCRESULT_CONTACTS_DELETED_TO_DEVICE++;
						} else {
							SYNCRESULT_CONTACTS_DELETED_FAILED_TO_DEVICE++;
						}
					}
				}
	
				// FOR ALL, NOW DELETE ANY RECORDS FLAGGED AS DELETED
				// REGARDLESS OF THE VALUE OF THE DATECUTOFF
	
				String sSelection = "clxdeleted"
						+ "=?";
	
				String[] sSelectionArgs = new String[1];
	
				sSelectionArgs[0] = Integer.toString(1);
	
				// This removes every row flagged deleted, whether or not its device contact was
				// deleted above.
				DejaLink.sClSqlDatabase.delete(CL_Tables.ClxContacts.CONTENT_URI, sSelection, sSelectionArgs);
			}
		}

        if(cursor != null) {
            cursor.close();
        }
		
		// UPDATE LAST SYNC DATE AND SAVE WHETHER OR NOT WE'VE DONE A SYNC SINCE APP INSTALL OR THE 'PURGE'
        if(!m_bCancel) {

            // The stored PC time only moves forward. For example, with a pref of 1000 and a newest
            // record time of 1200, 1200 is saved. With a newest record time of 900, 1000 is kept.
            if (lLatestLastSyncPC > lLastSyncPC) {
                lLastSyncPC = lLatestLastSyncPC;
                DejaLink.sClSqlDatabase.setPrefLong("lastSync_PcTime", lLastSyncPC);

                Log.d("ContactsSync", "Latest mod time on record(s) is later than pref value, using record mod time instead");
            }

            Log.d("ContactsSync", "Saving last PC sync date: " + lLastSyncPC);

            DejaLink.sClSqlDatabase.setPrefLong("lastSync_PcTime_PreProcessed", lLastSyncPC, false);

            Log.d("ContactsSync", "Setting Last PC Sync time: " + lLastSyncPC);

            // CLEAR THE PURGE FLAG FOR CONTACTS

            if (sPurge != null) {
                // Only the contacts letter, in either case, is removed. Any other letters in the
                // purge flag are kept for their own syncs.
                sPurge = sPurge.replace("A", "");
                sPurge = sPurge.replace("a", "");

                DejaLink.sClSqlDatabase.setPrefStr("purge", sPurge, false);

                Log.d("ContactsSync", "syncToAndroidDB() - Clearing purge flag for contacts: " + sPurge);
            }

            if (bPurging) {
                // UPDATE LAST CONTACT ID PROCESSED DURING SYNC DURING A PURGE
                DejaLink.sClSqlDatabase.setPrefLong("lastContactId", m_lHighestContactID, false);
            }

            // This cutoff is device wall-clock time, while the two PC prefs hold record mod times
            // from the PC. The two are compared only against their own kind.
            DejaLink.sClSqlDatabase.setPrefLong("lastSyncToAndroid", System.currentTimeMillis());

        } else {
            Log.d("ContactsSync", "syncToAndroidDB() - Sync canceled, not updating purge flags, keeping: " + sPurge);
        }

		// UPDATE DATABASE WITH NEWLY INSERTED CONTACTS ETC
		commitAndroidChanges();
		
		Log.d("ContactsSync", "Sync Results: "
				+ SYNCRESULT_CONTACTS_ADDED_TO_DEVICE + " added, "
				+ SYNCRESULT_CONTACTS_UPDATED_TO_DEVICE + " updated, "
				+ SYNCRESULT_CONTACTS_DELETED_TO_DEVICE + " deleted");

		if ( SYNCRESULT_CONTACTS_ADDED_FAILED_TO_DEVICE > 0 ||
			 SYNCRESULT_CONTACTS_UPDATED_FAILED_TO_DEVICE > 0 ||
		     SYNCRESULT_CONTACTS_DELETED_FAILED_TO_DEVICE > 0) {
			
			Log.d("ContactsSync", "Failures: "
					+ SYNCRESULT_CONTACTS_ADDED_FAILED_TO_DEVICE + " adds failed, "
					+ SYNCRESULT_CONTACTS_UPDATED_FAILED_TO_DEVICE + " updates failed, "
					+ SYNCRESULT_CONTACTS_DELETED_FAILED_TO_DEVICE + " deletes failed");
		}
		
		Log.d("ContactsSync", "Free Memory (END): " +  rt.freeMemory()); 
		
		return(bSuccess);
	}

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
		
		ArrayList list =
			new ArrayList();			
		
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
						// Contacts 2.0 builds the base record from the full name and the company;
						// Contacts 1.0 inserts a people row holding only the name.
						uri = initializeAdd20(hCursor.getString(CL_Tables.ClxContacts.CONTACT_FULLNAME_COL),hCursor.getString(CL_Tables.ClxContacts.CONTACT_COMPANYNAME_COL));
					}
					else{
						String sFullName = hCursor.getString(CL_Tables.ClxContacts.CONTACT_FULLNAME_COL);
						String sSalutation = hCursor.getString(CL_Tables.ClxContacts.CONTACT_PREFIX_COL);
						// The salutation is removed from the full name before it becomes the
						// Contacts 1.0 display name.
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
						
						// Group names come from the categories, falling back to the category when
						// they are empty. The value is a semicolon list, so "Work; Family" becomes two
						// memberships after each part is trimmed.
						sGroupName = hCursor.getString(CL_Tables.ClxContacts.CONTACT_MULTICATEGORY_COL);
						if (sGroupName == null || sGroupName.length() == 0)
							sGroupName = hCursor.getString(CL_Tables.ClxContacts.CONTACT_CATEGORY_COL);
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
									 list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_GROUPMEMBERSHIP_URI).withValues(cv).build().m_cInstance);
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
						 list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_GROUPMEMBERSHIP_URI).withValues(cv).build().m_cInstance);
						else
							uriHistorySection = mContent.insert(CONTACT_UPDATE_GROUPMEMBERSHIP_URI,cv);
						
					}

					int iCurrentLabelInt,iCurrentValueCol;

					String sNotes = hCursor.getString(CL_Tables.ClxContacts.CONTACT_NOTES_COL);

					cv.clear();

					// Get current name of contact
					sCurrentContactName = hCursor.getString(CL_Tables.ClxContacts.CONTACT_FULLNAME_COL);				
				
					// Do name, contacts2.0 does it differently
					if (DejaLink.useContact20()){	
						
						// Specify section 
						cv.put(FIELDS_NAME[0],hCursor.getString(CL_Tables.ClxContacts.CONTACT_DISPLAYTEXT_COL));
						cv.put(FIELDS_NAME[1],hCursor.getString(CL_Tables.ClxContacts.CONTACT_FIRSTNAME_COL));
						cv.put(FIELDS_NAME[2],hCursor.getString(CL_Tables.ClxContacts.CONTACT_LASTNAME_COL));
						cv.put(FIELDS_NAME[3],hCursor.getString(CL_Tables.ClxContacts.CONTACT_PREFIX_COL));
						cv.put(FIELDS_NAME[4],hCursor.getString(CL_Tables.ClxContacts.CONTACT_MIDDLENAME_COL));
						cv.put(FIELDS_NAME[5],hCursor.getString(CL_Tables.ClxContacts.CONTACT_SUFFIX_COL));
					
						// Only write the name if any part of it is set
						if (!Utility.areAllValuesBlank(cv)){

							cv.put(FIELD_CONTACTID,lRawContactID);
							cv.put(FIELD_MIMETYPE,MIMETYPE_NAME2);
							
							// Old name rows are deleted first so a contact ends up with a single
							// name row.
							deleteDataRows(lRawContactID,CONTACT_UPDATE_NAME_URI,MIMETYPE_NAME2);
							if (bUseOps)
							 list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_NAME_URI).withValues(cv).build().m_cInstance);
							else
								uriHistorySection = mContent.insert(CONTACT_UPDATE_NAME_URI,cv);

							if (uriHistorySection == null)
								Log.d("ContactsSync","WARNING!! Failed to set name section of contact");
						}
					}
					else{
						String sFullName;
						String sCurrentSalutation;
						
						sFullName = hCursor.getString(CL_Tables.ClxContacts.CONTACT_FULLNAME_COL);
						sCurrentSalutation = hCursor.getString(CL_Tables.ClxContacts.CONTACT_PREFIX_COL);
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
							 list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_PHONE_URI).withValues(cv).build().m_cInstance);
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
							 list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_EMAIL_URI).withValues(cv).build().m_cInstance);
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
							 list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_EMAIL_URI).withValues(cv).build().m_cInstance);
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
					
					String sCurrentJobName = hCursor.getString(CL_Tables.ClxContacts.CONTACT_JOBTITLE_COL);
					String sCompany = hCursor.getString(CL_Tables.ClxContacts.CONTACT_COMPANYNAME_COL);
					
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
							 list.add(ClxContentProviderOperation.newUpdate(lOrgUri).withSelection(_lWhere,_lWhereArgs).withValues(cv).build().m_cInstance);
							else
								mContent.update(lOrgUri,cv,_lWhere,_lWhereArgs);
						}
						else{
							// Insert
							if (bUseOps)
								list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_ORGANIZATION_URI).withValues(cv).build().m_cInstance);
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
						sCurrentNote = hCursor.getString(CL_Tables.ClxContacts.CONTACT_NOTES_COL);
						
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
								 list.add(ClxContentProviderOperation.newUpdate(CONTACT_UPDATE_NOTES_URI).withSelection(_lWhere,_lWhereArgs).withValues(cv).build().m_cInstance);
								else
									mContent.update(CONTACT_UPDATE_NOTES_URI,cv,_lWhere,_lWhereArgs);
							}
							else{
								// Insert
								if (bUseOps)
									list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_NOTES_URI).withValues(cv).build().m_cInstance);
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
							 list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_IM_URI).withValues(cv).build().m_cInstance);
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
								 list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_WEBSITE_URI).withValues(cv).build().m_cInstance);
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
						
						String sNickname = hCursor.getString(CL_Tables.ClxContacts.CONTACT_NICKNAME_COL);
						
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
								 list.add(ClxContentProviderOperation.newUpdate(CONTACT_UPDATE_NICKNAME_URI).withSelection(_lWhere,_lWhereArgs).withValues(cv).build().m_cInstance);
								else
									mContent.update(CONTACT_UPDATE_NICKNAME_URI,cv,_lWhere,_lWhereArgs);
							}
							else{
								// Insert
								if (bUseOps)
									list.add(ClxContentProviderOperation.newInsert(CONTACT_UPDATE_NICKNAME_URI).withValues(cv).build().m_cInstance);
								else
									mContent.insert(CONTACT_UPDATE_NICKNAME_URI, cv);
							}
						}
						
					}
					//
					// End Contacts 2.0
					//				
					String sPictureFilename = hCursor.getString(CL_Tables.ClxContacts.CONTACT_PICTUREFILE_COL);
					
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
						// The record's own ringtone takes priority; 0 means none, and the
						// ringtone of its categories is used instead.
						lRingtoneID = cursor.getLong(CL_Tables.ClxContacts.CONTACT_RINGTONEID_COL);
						if(lRingtoneID == 0)
							lRingtoneID = DejaLink.sClSqlDatabase.getRingtoneForCategories(cursor.getString(CL_Tables.ClxContacts.CONTACT_MULTICATEGORY_COL));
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
						// nickname. Note and group membership each add one placeholder, and events
						// add three, only when they are added to the args.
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
						if(m_sAccountType != null && isDateFieldSupported(m_sAccountType))
						{
							sSelection += " OR (mimetype=? AND (data2=? OR data2=?))";
							arrayArgs.add(MIMETYPE_EVENT);
							arrayArgs.add("1");
							arrayArgs.add("3");
						}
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
									else if (sFieldMapData.equalsIgnoreCase(MIMETYPE_EVENT))
										sFieldMapData += "\t" + cursorCheck.getString(iData2Col);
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
						getAccount(cursor.getString(CL_Tables.ClxContacts.CONTACT_CATEGORY_COL));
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
					long modified = cursor.getLong(CL_Tables.ClxContacts.CONTACT_MODIFIED_PC_COL);

					String sName = cursor.getString(CL_Tables.ClxContacts.CONTACT_DISPLAYTEXT_COL);
					{
						// The display name falls back from the stripped name to full name, then
						// family name, then given name.
						String sSalutation = cursor.getString(CL_Tables.ClxContacts.CONTACT_PREFIX_COL);
						String sFullName = cursor.getString(CL_Tables.ClxContacts.CONTACT_FULLNAME_COL);
						String sGivenName = cursor.getString(CL_Tables.ClxContacts.CONTACT_FIRSTNAME_COL);
						String sFamilyName = cursor.getString(CL_Tables.ClxContacts.CONTACT_LASTNAME_COL);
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
							builder.withValue("data5", cursor.getString(CL_Tables.ClxContacts.CONTACT_MIDDLENAME_COL));
							builder.withValue("data3", sFamilyName);
							builder.withValue("data4", sSalutation);
							builder.withValue("data6", cursor.getString(CL_Tables.ClxContacts.CONTACT_SUFFIX_COL));
							op = builder.build();
							ops.add(op.m_cInstance);
						}
					}

					{
						String sJobTitle = cursor.getString(CL_Tables.ClxContacts.CONTACT_JOBTITLE_COL);
						String sCompany = cursor.getString(CL_Tables.ClxContacts.CONTACT_COMPANYNAME_COL);
						if ((sJobTitle != null && sJobTitle.length() > 0) || 
							(sCompany != null && sCompany.length() > 0))
						{
							if (lRawContactID > 0)
							{
								// Organization rows are matched on company (data1).
								sFieldMapData = MIMETYPE_ORGANIZATION2 + "\t" + sCompany;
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
							// When only the company is present, data4 is given a single space
							// rather than left empty.
							if(sJobTitle == null || sJobTitle.equals(""))
								sJobTitle = " ";
							builder.withValue("mimetype", MIMETYPE_ORGANIZATION2);
							builder.withValue("data4", sJobTitle);
							builder.withValue("data1", sCompany);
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
						String sData1 = cursor.getString(CL_Tables.ClxContacts.CONTACT_NOTES_COL);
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
						String sGroupCategory = cursor.getString(CL_Tables.ClxContacts.CONTACT_MULTICATEGORY_COL);
						if(sGroupCategory == null || sGroupCategory.length() == 0)
							sGroupCategory = cursor.getString(CL_Tables.ClxContacts.CONTACT_CATEGORY_COL);
						// Categories separated by ";" each become a group membership. When the
						// categories are empty, the category is used instead.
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
							iIM = cursor.getInt(CL_Tables.ClxContacts.getIMLabelCol(i));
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
					String sNickname = cursor.getString(CL_Tables.ClxContacts.CONTACT_NICKNAME_COL);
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
						dtEvent = CL_Tables.ClxContacts.convertBirthdayAnniversary(cursor.getString(CL_Tables.ClxContacts.CONTACT_BIRTHDAY_COL));
						if(dtEvent != null && isDateFieldSupported(m_sAccountType))
						{
							String sMimetypeFix = MIMETYPE_EVENT;
							if (lRawContactID > 0)
							{
								// Event rows are keyed on the event mimetype plus the event
								// type.
								sFieldMapData = sMimetypeFix + "\t" + 3;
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
							// This event uses type 3 and the anniversary uses type 1. For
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
						dtEvent = CL_Tables.ClxContacts.convertBirthdayAnniversary(cursor.getString(CL_Tables.ClxContacts.CONTACT_ANNIVERSARY_COL));
						if(dtEvent != null && isDateFieldSupported(m_sAccountType))
						{
							String sMimetypeFix = MIMETYPE_EVENT;
							if (lRawContactID > 0)
							{
								sFieldMapData = sMimetypeFix + "\t" + 1;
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
								ClxContentProviderOperationBuilder builderDelete = ClxContentProviderOperation.newDelete(Uri.withAppendedPath(ContactsApiWrapper.getData_CONTENT_URI(), Long.toString(lUpdateRowId)));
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
					String sPictureFile = cursor.getString(CL_Tables.ClxContacts.CONTACT_PICTUREFILE_COL);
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
	
	private void logUris()
	{
		if (Log.m_bLoggingEnabled)
		{
			logUri(CONTACT_URI);
			logUri(CONTACT_NAME_URI);
			logUri(CONTACT_ORGANIZATION_URI);
			logUri(CONTACT_PHONE_URI);
			logUri(CONTACT_EMAIL_URI);
			logUri(CONTACT_GROUP_URI);
			// Contacts.Extensions is logged only when Contact20 is not used.
			if (!DejaLink.useContact20()) logUri(Contacts.Extensions.CONTENT_URI);	
			// The group membership URI can be null and is logged only when it is set.
			if (CONTACT_GROUPMEMBERSHIP_URI != null) logUri(CONTACT_GROUPMEMBERSHIP_URI);
		}
	}
	
	/***************************************************************************
	* sync()
	* 
	* Inputs: 
	* iSyncDirection - SYNC_DIRECTION_BOTH, SYNC_DIRECTION_PC_TO_HH, HH_TO_PC
	* 
	* Output: True means sync was successful, False means it failed
	***************************************************************************/
	public boolean sync()
	{
		// No-argument sync runs both directions, without new-records-only mode and as a non-PC
		// sync.
		return sync(0, false, false);
	};
	
	public boolean sync(long iSyncDirection)
	{
		return sync(iSyncDirection, false, false);
	};
	public boolean sync(long iSyncDirection, ArrayList<Long> arrayAutoids)
	{
		// The id list persists in the field after this sync and is never cleared here, so later
		// overloads reuse it.
		m_arraySyncAutoIds = arrayAutoids;
		return sync(iSyncDirection, false, false);
	};
	public boolean sync(long iSyncDirection, boolean bImportNewRecordsOnly, boolean bIsPCSync)
	{
		return sync(iSyncDirection, bImportNewRecordsOnly, bIsPCSync, false);
	};
	/***************************************************************************
	* sync()
	* 
	* Inputs: 
	* iSyncDirection - SYNC_DIRECTION_BOTH, SYNC_DIRECTION_PC_TO_HH, HH_TO_PC
	* 
	* Output: True means sync was successful, False means it failed
	***************************************************************************/
	public boolean sync(long iSyncDirection, boolean bImportNewRecordsOnly, boolean bIsPCSync, boolean bIsReadAndroidData)
	{
		boolean bResult = false;
		boolean bPurging = false;
		boolean bSyncContacts = false;
		long lSyncTime = 0;
		m_bSyncing = true;

		m_bIsReadAndroidData = bIsReadAndroidData;
		
		try
		{
			Log.d("ContactsSync", "SYNC START");
			lSyncTime = System.currentTimeMillis();
			
			// Direction 1 is PC to handheld, 0 is both ways, -1 is handheld to PC; other values
			// log nothing and run neither sync step.
			if (iSyncDirection == 1) {
				Log.d("ContactsSync", "Sync Direction: SYNC_DIRECTION_PC_TO_HH");
			}
			if (iSyncDirection == 0) {
				Log.d("ContactsSync", "Sync Direction: SYNC_DIRECTION_BOTH");
			}
			if (iSyncDirection == -1) {
				Log.d("ContactsSync", "Sync Direction: SYNC_DIRECTION_HH_TO_PC");
			}
			
			if (DejaLink.isMotoBlur(mContext)) {
				Log.d("ContactsSync", "Device uses MotoBlur");
			}
			
			loadSettings();
			
			initializeSync(true);
			
			// Clear reporting variables
			SYNCRESULT_RESULT = false;
			SYNCRESULT_PURGED = false;
			SYNCRESULT_CONTACTS_ADDED_TO_DEVICE = 0;
			SYNCRESULT_CONTACTS_UPDATED_TO_DEVICE = 0;
			SYNCRESULT_CONTACTS_DELETED_TO_DEVICE = 0;
			SYNCRESULT_CONTACTS_ADDED_FAILED_TO_DEVICE = 0;
			SYNCRESULT_CONTACTS_UPDATED_FAILED_TO_DEVICE = 0;
			SYNCRESULT_CONTACTS_DELETED_FAILED_TO_DEVICE = 0;
			SYNCRESULT_CONTACTS_READ_FROM_DEVICE = 0;
			SYNCRESULT_CONTACTS_READ_FAILED_FROM_DEVICE = 0;
			SYNCRESULT_CONTACTS_UPDATED_FROM_DEVICE = 0;
			SYNCRESULT_CONTACTS_DELETED_FROM_DEVICE = 0;
			SYNCRESULT_CONTACTS_ADDED_FROM_DEVICE = 0;
			SYNCRESULT_CONTACTS_DELETED_FAILED_FROM_DEVICE = 0;
			SYNCRESULT_CONTACTS_UPDATED_FAILED_FROM_DEVICE = 0;
			SYNCRESULT_CONTACTS_ADDED_FAILED_FROM_DEVICE = 0;
			SYNCRESULT_NO_CATEGORIES_SYNCABLE = false;
			
			// Returns before the try block ends, so the closing code below never runs: m_bSyncing
			// stays true and SYNCRESULT_RESULT stays false.
			if (!IsAnyCategorySyncable()) {
				SYNCRESULT_NO_CATEGORIES_SYNCABLE = true;
				Log.d("ContactsSync", "sync() - IsAnyCategorySyncable() returned false, no categories enabled for sync");
				return false;
			}
			
			String sPurge = DejaLink.sClSqlDatabase.getPrefStr("purge", null);
			// Purging applies when the "purge" preference contains "A" in either case.
			if (sPurge != null && (sPurge.contains("A") || sPurge.contains("a"))) bPurging = true;
			
			String sConduits = DejaLink.sClSqlDatabase.getPrefStr("conduits", "ADTM");
			if (sConduits != null && (sConduits.contains("A") || sConduits.contains("a"))) bSyncContacts = true;
			// Contacts sync unless a non-empty conduits string lacks "A"; when not a PC sync they
			// always sync.
			if (sConduits == null || sConduits.equals("")) bSyncContacts = true;
			if (!bIsPCSync) bSyncContacts = true;
			
			Log.d("ContactsSync", "-- Sync Settings --");
			Log.d("ContactsSync", "  Purging: " + bPurging);
			Log.d("ContactsSync", "  Default Account Name: " + m_sDefaultAccountName);
			Log.d("ContactsSync", "  Default Account Type: " + m_sDefaultAccountType);
			Log.d("ContactsSync", "  Syncing Groups: " + isGroupSupported());
			
			if (bSyncContacts)
			{
				bResult = true;
				
				// Sync HH to PC
				if (!bPurging && !m_bCancel)
				{
					// Handheld-to-PC runs first and is skipped while purging, so local changes are
					// not sent before a purge.
					if (iSyncDirection == 0 || iSyncDirection == -1)
					{
						bResult = syncToCLDB();
					}
				}
				
				// Sync PC to HH
				if (bResult)
				{
					if ((!m_bCancel) && (iSyncDirection == 0 || iSyncDirection == 1))
					{
						bResult = syncToAndroidDB();
					}
					else if ((!m_bCancel) && (iSyncDirection == -1))
					{
						// A handheld-only sync counts as successful here because the
						// PC-to-handheld step does not apply.
						bResult = true;
					}
					else if (m_bCancel)
					{
						Log.d("ContactsSync", "Skipping syncToAndroidDB() since canceling");
					}
				}
				
				if (bResult)
				{
					// This preference is written only after both applicable steps succeed.
					DejaLink.sClSqlDatabase.setPrefLong("lastTrackCheck_PreTime_Contacts", 1, false);
				}
				
				// A canceled sync is reported as failed
				if (m_bCancel) bResult = false;
			}
			else
			{
				// Not supposed to sync contacts, so the sync was a success
				bResult = true;
			}
			
			int sdkVersion = DejaLink.GetSdkVersion();
			DejaLink.sClSqlDatabase.setPrefLong("deviceOsVersion", sdkVersion, false);
			
			logTimeUsed();
		}
		catch(Exception e) {
			Log.e("ContactsSync", "ContactsSync.sync()", e);
		}
		
		
		// Elapsed time in whole seconds, for example 125000 ms gives 125 s, logged as 2 minutes, 5
		// seconds.
		lSyncTime = (System.currentTimeMillis() - lSyncTime) / 1000;
		Log.d("ContactsSync", "Sync Time: " + lSyncTime / 60 + " minutes, " + lSyncTime % 60 + " seconds");
		SYNCRESULT_RESULT = bResult;
		
		Log.d("ContactsSync", "SYNC END (" + bResult + ")");
		m_bSyncing = false;
		
		return bResult;
	}
	
	/***************************************************************************
	* deleteRecord()
	* 
	* Inputs: 
	* Rowid of the contact record
	*
	*
	* Output: True means delete was successful, False means it failed
	***************************************************************************/
	public boolean deleteRecord(long lRawContactID)
	{
		boolean bResult = false;
		String sSelection = null;
		String[] sSelectionArgs = null;
		
		try
		{
			if (DejaLink.useContact20())
			{
				// Under Contact20 the id is also passed as a selection on the contact id field,
				// alongside being appended to the URI.
				sSelection = FIELD_CONTACTID + "=?";
				sSelectionArgs = new String[1];
				sSelectionArgs[0] = Long.toString(lRawContactID);
			}
			Uri uriDelete = Uri.withAppendedPath(CONTACT_URI,  Long.toString(lRawContactID));
			mContent.delete(uriDelete, sSelection, sSelectionArgs);
			// Success means only that no exception was thrown; the number of rows deleted is
			// ignored.
			bResult = true;
		}
		catch(Exception e) {
			Log.e("ContactsSync", "deleteRecord(" + lRawContactID + ")", e);
		}
		
		return bResult;
	}
	
	private int deleteDataRows(long lRawContactID, Uri uri, String sMimeType)
	{
		int iDeleted = 0;
		ArrayList<Long> arrayDeleteIds = null;
		
		String sSelection = FIELD_CONTACTID + "=?";
		String[] sSelectionArgs;
		// Single-statement delete only when a non-empty MIME type is given on the Contact20 path;
		// otherwise rows are found first and deleted one at a time by row id.
		if (DejaLink.useContact20() && sMimeType != null && !sMimeType.equals(""))
		{
			// Clean this in one call
			sSelection += " AND " + FIELD_MIMETYPE + "=?";
			sSelectionArgs = new String[2];
			sSelectionArgs[0] = Long.toString(lRawContactID);
			sSelectionArgs[1] = sMimeType;
		}
		else
		{
			// Loop through all row ids and delete 1 at a time
			arrayDeleteIds = new ArrayList<Long>();
			
			// On this path a non-null type, including an empty string, filters on FIELD_KIND
			// rather than FIELD_MIMETYPE.
			if (sMimeType != null)
			{
				sSelection += " AND " + FIELD_KIND + "=?";
				sSelectionArgs = new String[2];
				sSelectionArgs[0] = Long.toString(lRawContactID);
				sSelectionArgs[1] = sMimeType;
			}
			else
			{
				sSelectionArgs = new String[1];
				sSelectionArgs[0] = Long.toString(lRawContactID);
			}
			
			// Get all row ids that we want to delete
			Cursor cursor = mContent.query(uri, new String[] {FIELD_ROWID}, sSelection, sSelectionArgs, null);
			if (cursor != null)
			{
				for (boolean bLoop = cursor.moveToFirst(); bLoop; bLoop = cursor.moveToNext()) {
					arrayDeleteIds.add(cursor.getLong(0));
				}
				cursor.close();
			}
		}
		
		if (arrayDeleteIds == null)
		{
			Uri uri2 = uri;
			// On the non-Contact20 path with a nonzero id, the contact id is appended to the URI
			// as well as used in the selection.
			if (lRawContactID != 0 && !DejaLink.useContact20()) uri2 = Uri.withAppendedPath(uri,  Long.toString(lRawContactID));
			iDeleted = mContent.delete(uri2, sSelection, sSelectionArgs);
		}
		else
		{
			// Delete all items
			int iCount = arrayDeleteIds.size();
			// The total is the sum of each per-row delete count, so rows already gone add 0 rather
			// than failing.
			for (int i = 0; i < iCount; i++) {
				iDeleted += mContent.delete(Uri.withAppendedPath(uri,  Long.toString(arrayDeleteIds.get(i))), null, null);
			}
		}
		return iDeleted;
	}

	private long findFirstDataRow(long lRawContactID, Uri uri, String sMimeType)
	{
		long lRowId = 0;
		
		String sSelection = FIELD_CONTACTID + "=?";
		String[] sSelectionArgs;
		if (sMimeType != null && !sMimeType.equals(""))
		{
			// There is no space before "AND", so the clause is glued straight onto the "=?" of the
			// contact id condition.
			sSelection += "AND " + FIELD_MIMETYPE + "=?";
			sSelectionArgs = new String[2];
			sSelectionArgs[1] = sMimeType;
		}
		else
		{
			sSelectionArgs = new String[1];
		}
		
		// Index 0 is filled here for both branches; index 1 was set above only when a MIME type
		// was given.
		sSelectionArgs[0] = Long.toString(lRawContactID);
		Cursor cursorFind = mContent.query(uri, new String[] {FIELD_ROWID}, sSelection, sSelectionArgs, null);
		// Returns 0 when the query yields no cursor or no rows, so callers must treat 0 as "not
		// found".
		if (cursorFind != null && cursorFind.getCount() > 0) {
			cursorFind.moveToFirst();
			lRowId = cursorFind.getLong(0);
		}
		if (cursorFind != null) cursorFind.close();
		
		return lRowId;
	}
	
	/***************************************************************************
	* updateSyncCallback()
	* 
	* Optional callback to indicate which stage of the sync we are in and how much
	* progress has been made so far.
	* 
	* Input:
	* iStage - one of SyncCallback.STAGE_XYZ where XYZ is one of the stages of syncing
	* iOnRecord - the record that is currently syncing (i.e. record 1 of 1000 so
	*             iOnRecord would be 1
	* iTotalRecords - total number of records we are syncing (i.e. 1000 if you
	*                 are on record 1 of 1000
	***************************************************************************/
	private void updateSyncCallback(int iStage, int iOnRecord, int iTotalRecords)
	{
		if (mSyncCallback != null) {
			// The conduit is set to 65 before every status update so the receiver knows which
			// conduit the progress belongs to.
			mSyncCallback.setConduit(65);
			mSyncCallback.updateStatus(iStage, iOnRecord, iTotalRecords);
		}
	}
	
	public void setSyncCallback(SyncCallback callback)
	{
		mSyncCallback = callback;
	}
	
	protected boolean syncRecordToCLDB(long lContactID, long lVersion)
	{
		return syncRecordToCLDB(lContactID, lVersion, 0);
	}

	/*
	 * Copies one device contact (email, phone, name, IM, address, company, notes, nickname, URLs,
	 * groups, photo) into a single ClxContacts row, inserting or updating it.
	 */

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
	
	public interface DeleteCallback
	{
		void OnDelete(int iDeleteCount, int iDeleteCountTotal, int iDeletesFailed);
		void OnComplete();
	}
	
	public boolean syncDeleteAndroidRecords()
    {
		boolean		bResult			= false;
		Cursor		cursorIds		= null;
		long		lRawContactID	= 0;
		long		lMasterContactID= 0;
		String		sDeleteInfoText;
        Cursor 		cursorDeleteInfo;
		long		lWaitTime;
		long		lAutoid;
		long		lIDCL;
		int			i = 0;
		int			iCount = 0;
		int			iOnCLId = 0;
		int			iCLIdCount = 0;
		int			iOnContact = 0;
    	String[]	sIdsFields = new String[] { FIELD_ROWID };
    	String[]	sMergeFields = new String[]{"id"};
    	ArrayList<Long> arrayDeletedIds = new ArrayList<Long>();
    	HashMap<Long, Long> hashMasterIdToId = new HashMap<Long, Long>();
    	boolean		bLoop;
    	boolean		bLoopCL;
    	boolean		bAccountInSync;
    	String 		sSelection;
    	String[] 	sSelectionArgs;
    	ArrayList<String> arraySelectionArgs = new ArrayList<String>();
    	String[]	sDeleteInfoFields = new String[] {"fullName", "_id"};
    	String 		sDeleteInfoSelection = "_id=?";
    	String[]	sDeleteInfoSelectionArgs = new String[] {"0"};
    	ClSqlDatabase.IdInfo info;
    	
    	try
    	{
    		Log.d("ContactsSync", "syncDeleteAndroidIds()");
    		
    		loadSettings();
    		initializeSync();

    		lWaitTime = System.currentTimeMillis();

    		if (DejaLink.useContact20())
    		{
    			if (m_sAccountEntries != null)
    			{
    		        arraySelectionArgs.clear();
    		        // Only rows not flagged deleted, in any of the configured accounts. The
    		        // selection gets one "(type=? AND name=?)" pair per entry, so with 2 entries
    		        // there are 5 arguments: "0" followed by type and name for each entry.
    		        sSelection = "(" + FIELD_DELETED + "=?) AND (";
    		        arraySelectionArgs.add("0");
    		        iCount = m_sAccountEntries.length;
    		        
    		        for (i = 0; i < iCount; i++)
    		        {
    		        	if (i > 0)
    		        		sSelection += " OR ";
    		        	
    		        	sSelection += "(" + FIELD_ACCOUNTTYPE + "=? AND " + FIELD_ACCOUNTNAME + "=?)";
    		        	arraySelectionArgs.add(m_sAccountEntries[i][0]);
    		        	arraySelectionArgs.add(m_sAccountEntries[i][1]);
    		        }
    		        
    		        sSelection += ")";
    		        
    		        sSelectionArgs = arraySelectionArgs.toArray(new String[arraySelectionArgs.size()]);
    			}
    			else
    			{
        			sSelection = FIELD_DELETED + "=?";
        			sSelectionArgs = new String[1];
        			sSelectionArgs[0] = "0";
    			}

    			// The second column is the master contact id, read into lMasterContactID only when
    			// the contacts 2.0 columns are in use.
    			sMergeFields = new String[]{FIELD_ROWID, FIELD_MASTER_CONTACTID};
    			cursorIds = mContent.query(CONTACT_URI, sMergeFields, sSelection, sSelectionArgs, FIELD_ROWID + " ASC");
    		}
    		else
        		cursorIds = mContent.query(CONTACT_URI, sIdsFields, null, null, FIELD_ROWID + " ASC");
    		
    		Log.d("ContactsSync", "Building id list from our db");
    		// Sorted by id ASC so its order matches the device cursor's FIELD_ROWID ASC order; the
    		// merge walk below depends on both lists sharing that order.
    		ArrayList<ClSqlDatabase.IdInfo> arrayCLIds = DejaLink.sClSqlDatabase.getContactIdInfo(0, "id ASC");
    		
			bLoop = cursorIds.moveToFirst();
			iOnCLId = 0;
			iCLIdCount = arrayCLIds.size();
			
    		if (bLoop)
    		{
    			lRawContactID = cursorIds.getLong(0);
    			
    			if (DejaLink.useContact20())
    				lMasterContactID = cursorIds.getLong(1);
    		}
    		
    		lWaitTime = System.currentTimeMillis() - lWaitTime;
    		addTimeUsed("Build ids in android and our db", lWaitTime);
    		Log.d("ContactsSync", "CL Count: " + iCLIdCount + ", Android Count: " + cursorIds.getCount());
    		
    		// Assumes m_sAccountEntries is non-null here. When it is null, the exception is caught
    		// by the handler below and no deletes are applied.
    		iCount = m_sAccountEntries.length;
    		lWaitTime = System.currentTimeMillis();
    		
			bLoopCL = iOnCLId < iCLIdCount;
			while (bLoopCL && !m_bCancel)
			{
		    	checkPause();
	        	iOnContact++;
	    		// The second and third arguments are the position and that position plus one,
	    		// because the total number of items is not known while scanning.
	    		updateSyncCallback(3, iOnContact, iOnContact + 1);
	        	
	    		info = arrayCLIds.get(iOnCLId);
			
    			lAutoid = info.m_lAutoId;
    			lIDCL = info.m_lAndroidId;
    			
    			if (bLoop && USE_MERGED_RECORDS)
    			{
    				// Both lists are in ascending id order, so the device cursor only moves
    				// forward until its raw id reaches the stored android id; each row is read
    				// once across the whole scan. A raw id whose master contact id was already
    				// seen is skipped as well.
    				while (bLoop && (lRawContactID < lIDCL || hashMasterIdToId.get(lMasterContactID) != null))
    				{
    					if (hashMasterIdToId.get(lMasterContactID) != null)
    						Log.d("ContactsSync", "Skipping over merged record: " + lRawContactID);
    					
    					if (DejaLink.useContact20())
    						hashMasterIdToId.put(lMasterContactID, lRawContactID);

    					bLoop = cursorIds.moveToNext();
    					
    		    		if (bLoop)
    		    		{
    		    			lRawContactID = cursorIds.getLong(0);
    		    			
    		    			if (DejaLink.useContact20())
    		    				lMasterContactID = cursorIds.getLong(1);
    		    		}
    				}
    			}
    			else if (bLoop)
    			{
    				// Merge walk over two ascending lists: move the device cursor forward until
    				// its raw id is at least the stored android id. For example, with stored ids
    				// 3, 7 and device ids 3, 5, 9, id 3 matches, and for id 7 the cursor moves to
    				// 9, so 7 counts as deleted on the device.
    				while (bLoop && lRawContactID < lIDCL)
    				{
    					bLoop = cursorIds.moveToNext();
	    				if (bLoop)
	    					lRawContactID = cursorIds.getLong(0);
    				}
    			}
    			
    			// The record's android id is no longer on the device, so it was deleted there
    			if ((lRawContactID > lIDCL || !bLoop) && lIDCL != 0)
    			{
    				// A missing id is only treated as a delete when the stored record's account
    				// type and name both match one of the account entries, compared without case;
    				// empty or null account fields never match.
    				bAccountInSync = false;
        			for (i = 0; i < iCount; i++)
        			{
        				if (info.m_sAccountName != null && info.m_sAccountType != null && info.m_sAccountName.length() > 0 && info.m_sAccountType.length() > 0 && info.m_sAccountName.equalsIgnoreCase(m_sAccountEntries[i][1]) && info.m_sAccountType.equalsIgnoreCase(m_sAccountEntries[i][0]))
        					bAccountInSync = true;
        			}

        			if (bAccountInSync)
        				arrayDeletedIds.add(lAutoid);
        			else
        				Log.d("ContactsSync", "Ignoring delete since account not in sync (" + info.m_sAccountName + ", " + info.m_sAccountType + ") " + lAutoid);
    			}
    			
    			iOnCLId++;
    			bLoopCL = iOnCLId < iCLIdCount;
			}
    		
    		lWaitTime = System.currentTimeMillis() - lWaitTime;
    		addTimeUsed("Scan for deleted ids", lWaitTime);
    		
    		lWaitTime = System.currentTimeMillis();

    		// Deletes are collected first and applied after the scan, so the local table is not
    		// changed while arrayCLIds is being walked.
    		iCount = arrayDeletedIds.size();
    		Log.d("ContactsSync", "syncDeleteAndroidRecords() found " + iCount + " deletes");
    		for (i = 0; i < iCount; i++)
    		{
            	if (!m_bCancel)
            	{
            		checkPause();
                	lAutoid = arrayDeletedIds.get(i);

                	// Only the first five deletes are logged with the contact name, which costs an
                	// extra query each; after that a single "Deleting more..." line is written.
                	if (i < 5)
                	{
                		if (Log.m_bLoggingEnabled)
                		{
                    		sDeleteInfoText = "";
                    		sDeleteInfoSelectionArgs[0] = Long.toString(lAutoid);
                            cursorDeleteInfo = DejaLink.sClSqlDatabase.getContacts(sDeleteInfoFields, sDeleteInfoSelection, sDeleteInfoSelectionArgs);
                            if (cursorDeleteInfo != null)
                            {
                            	if (cursorDeleteInfo.moveToFirst())
                            		sDeleteInfoText = cursorDeleteInfo.getString(0);
                            	
                            	cursorDeleteInfo.close();
                            }
                            
                            Log.d("ContactsSync", "Deleting id " + lAutoid + " (" + sDeleteInfoText + ")");
                		}
                	}
                	else if (i == 5)
                		Log.d("ContactsSync", "Deleting more...");
                	
                    // Counted as deleted only when the local delete reports at least one row
                    // removed; a result of zero counts as failed.
                    if (DejaLink.sClSqlDatabase.delete(Uri.withAppendedPath(CL_Tables.ClxContacts.CONTENT_URI, Long.toString(lAutoid)), null, null) > 0)
                    	SYNCRESULT_CONTACTS_DELETED_FROM_DEVICE++;
                    else
                    	SYNCRESULT_CONTACTS_DELETED_FAILED_FROM_DEVICE++;
            	}
    		}

    		lWaitTime = System.currentTimeMillis() - lWaitTime;
    		Log.d("ContactsSync", "syncDeleteAndroidRecords() - deletes completed (" + lWaitTime + "ms)");
    		addTimeUsed("Sync deletes from android", lWaitTime);
    	}
    	catch (Exception e)
    	{
    		Log.e("ContactsSync", "syncDeleteAndroidRecords()", e);
    	}
	    
	    if (cursorIds != null)
	    	cursorIds.close();
	    // Always returns false, whatever the outcome.
	    return bResult;
    }    
    
    /**
     * Returns the group's name from column 0 of the group row with this _id, or null when no such
     * row exists or the contacts 2.0 columns are not in use.
     */
    private String lookupGroupName(long lID)
    {
		String		sGroupName = null;
		
		if (DejaLink.useContact20())
		{
			Cursor cursor = null;
			
    		cursor = mContent.query(CONTACT_GROUP_URI, FIELDS_GROUP, "_id=?", new String[] {Long.toString(lID)}, null);
    		if (cursor != null)
    		{
    			if (cursor.moveToFirst())
    				sGroupName = cursor.getString(0);
    			
    			cursor.close();
    		}
		}
    	
    	return sGroupName;
    }
    
	/**
	 * Rebuilds the group id and name tables from the device, resolves the default contacts system
	 * group id, and keys the account groups by "NAME-ACCOUNTNAME-ACCOUNTTYPE" in upper case.
	 * Always returns false.
	 */
	private boolean buildGroupMap()
    {
		boolean		bResult			= false;
		String		sType;
		String		sName;
		String		sSystemID;
        Cursor 		cursor			= null;
		long		lID;
		int			iCount;
		long		lPossibleSystemGroupContact = 0;
		boolean		bLoop = false;
		String		sAccountType = "";
		String		sAccountName = "";
		ArrayList<ContactGroup> arrayGroups;
		String sMapName;
		
    	Log.d("ContactsSync", "buildGroupMap()");
    	try
    	{
    		// Initialize
    		m_hashGroupIdToName = new Hashtable <Long, String> ();
    		m_hashGroupNameToId = new Hashtable <String, Long> ();
    		m_hashGroupIdToType = new Hashtable <Long, String> ();
    
    		// Lookup groups
    		if (DejaLink.useContact20())
    			cursor = mContent.query(CONTACT_GROUP_URI, FIELDS_GROUP, "deleted=?", new String[]{"0"}, null);
    		else
    			cursor = mContent.query(CONTACT_GROUP_URI, FIELDS_GROUP, null, null, null);
    		
    		m_lSystemGroupContactsID = 0;
    		if (cursor != null)
    		{
    			iCount = cursor.getCount();
    			Log.d("ContactsSync", "Found " + iCount + " groups");
    			
    			// Go through lookup
    			bLoop = cursor.moveToFirst();
    			while (bLoop)
    			{
					sName = cursor.getString(0);
					lID = cursor.getLong(1);
					sSystemID = cursor.getString(2);
					
					// The account columns are read only when the group projection has more than
					// five fields; otherwise the previous values, starting as "", remain for
					// logging.
					if (FIELDS_GROUP.length > 5)
					{
						sAccountType = cursor.getString(4);
						sAccountName = cursor.getString(5);
					}
					
	    			sType = null;
					if (DejaLink.useContact20())
						sType = cursor.getString(4);
					
					if (sType != null)
						m_hashGroupIdToType.put(lID, sType);
					
					if (sName != null)
					{
						// The system "Contacts" group is kept out of the name tables; its id is
						// recorded separately below.
						if (sSystemID == null || !sSystemID.equalsIgnoreCase("Contacts"))
						{
							Log.d("ContactsSync", "Group: \"" + sName + "\" [" + lID + "] (" + sAccountType + ", " + sAccountName + ")");
							
		    				m_hashGroupIdToName.put(lID, sName);
		    				// When two groups share a name, the later row overwrites the earlier
		    				// id in this table.
		    				m_hashGroupNameToId.put(sName, lID);
		    				
		    				if (sName.equalsIgnoreCase("System Group: My Contacts"))
		    					lPossibleSystemGroupContact = lID;
						}
						
						// Find out if this is the special contact default group
						if (sSystemID != null && sSystemID.equalsIgnoreCase("Contacts"))
						{
							// If several groups have system id "Contacts", the first one found is
							// used.
							if (m_lSystemGroupContactsID == 0)
								m_lSystemGroupContactsID = lID;

							Log.d("ContactsSync", "Group: \"" + sName + "\" [" + lID + "] (Contact System Group) (" + sAccountType + ", " + sAccountName + ")");
						}
					}

    				bLoop = cursor.moveToNext();
    			}
    			
    			cursor.close();
    			cursor = null;
    			
    			// The group named "System Group: My Contacts" is used only as a fallback, when no
    			// group has system id "Contacts".
    			if (m_lSystemGroupContactsID == 0 && lPossibleSystemGroupContact != 0)
    			{
    				Log.d("ContactsSync", "Using potential system group as actual system group (" + lPossibleSystemGroupContact + ")");
    				m_lSystemGroupContactsID = lPossibleSystemGroupContact;
    			}
    			
    			// If no system group was found, look for one among all groups including those marked as deleted
    			if (m_lSystemGroupContactsID == 0)
    			{
    				Log.d("ContactsSync", "No system group found, checking for deleted system group");
    				
    				// This query has no deleted filter, so it can find a system group that is
    				// marked deleted.
    				cursor = mContent.query(CONTACT_GROUP_URI, FIELDS_GROUP, "system_id=?", new String[]{"Contacts"}, null);
    	    		if (cursor != null)
    	    		{
    	    			if (cursor.moveToFirst())
    	    			{
    	    				m_lSystemGroupContactsID = cursor.getLong(1);
    	    			}
    	    			cursor.close();
    	    			cursor = null;
    	    		}
    			}
 
    			if (m_lSystemGroupContactsID == 0)
    				Log.d("ContactsSync", "Unable to find system group");
    			else
    				Log.d("ContactsSync", "Found system group " + m_lSystemGroupContactsID);
    		}
    	}
    	catch (Exception e)
    	{
    		Log.e("ContactsSync", "buildGroupMap()", e);
    	}
	    
	    if (cursor != null)
	    	cursor.close();
	    
		try
		{
			arrayGroups = getContactGroups(mContext, m_sAccountName, m_sAccountType);
			m_hashGroupNameToContactGroup = new HashMap<String, ContactGroup>();
    		
    		if (arrayGroups != null)
    		{
    			iCount = arrayGroups.size();
    			for (int i = 0; i < iCount; i++)
    			{
    				ContactGroup group = arrayGroups.get(i);
    				
    				// Null names become "" so that the key below can be built and looked up the
    				// same way in isGroupSyncable and getGroupID.
    				if (group.m_sName == null)
    					group.m_sName = "";
    				
    				sMapName = group.m_sName;
    				// When either account field is null the key ends in "--". For example, a group
    				// "Work" with no account is keyed "WORK--", while "Work", "a@b", "com.google"
    				// becomes "WORK-A@B-COM.GOOGLE".
    				if (group.m_sAccountName != null && group.m_sAccountType != null)
    					sMapName += "-" + group.m_sAccountName + "-" + group.m_sAccountType;
    				else
    					sMapName += "--";
    				
    				sMapName = sMapName.toUpperCase();
    				m_hashGroupNameToContactGroup.put(sMapName, group);
    			}
    			
    			Log.d("ContactsSync", "getContactGroups(" + m_sAccountName + ", " + m_sAccountType + ") found " + arrayGroups.size() + " records");
    		}
    		else
    		{
    			Log.d("ContactsSync", "getContactGroups(" + m_sAccountName + ", " + m_sAccountType + ") found no records");
    		}
		}
		catch (Exception e)
		{
			Log.e("ContactsSync", "buildGroupMap() (2)", e);
		}
	    
	    Log.d("ContactsSync", "buildGroupMap() found " + m_hashGroupIdToName.size() + " groups");
	    
	    return bResult;
    }
    
    /**
     * Google account groups must be marked synced. A group that is not in the table counts as
     * syncable unless the current account is Google. If the table was never built, the result is
     * always false.
     */
    protected boolean isGroupSyncable(String sGroup)
    {
    	boolean bResult = false;
    	
    	if (m_hashGroupNameToContactGroup != null)
    	{
    		ContactGroup group = null;
    		String sMapName;
    		
    		sMapName = sGroup;
    		if (m_sAccountName != null && m_sAccountType != null)
    			sMapName += "-" + m_sAccountName + "-" + m_sAccountType;
    		else
    			sMapName += "--";
    		
    		sMapName = sMapName.toUpperCase();
    		group = m_hashGroupNameToContactGroup.get(sMapName);

    		if (group != null)
    		{
    			if (group.m_sAccountType != null && group.m_sAccountType.equalsIgnoreCase("com.google") && !group.m_bSynced)
    				bResult = false;
    			else
    				bResult = true;
    		}
    		else if (m_sAccountType == null || !m_sAccountType.equalsIgnoreCase("com.google"))
    		{
    			bResult = true;
    		}
    	}
    	
    	return bResult;
    }

    protected long getGroupID(String sName)
    {
    	return getGroupID(sName, m_sAccountType, m_sAccountName);
    }
    
    /**
     * Builds the same upper-cased key as buildGroupMap; returns 0 when the group or the table is
     * missing.
     */
    protected long getGroupID(String sName, String sAccountType, String sAccountName)
    {
    	if (m_hashGroupNameToContactGroup != null)
    	{
        	long lID = 0;
        	ContactGroup group = null;
        	String sMapName;

    		sMapName = sName;
    		if (sAccountName != null && sAccountType != null)
    			sMapName += "-" + sAccountName + "-" + sAccountType;
    		else
    			sMapName += "--";
    		
    		sMapName = sMapName.toUpperCase();
    		group = m_hashGroupNameToContactGroup.get(sMapName);
    		if (group != null)
    			lID = group.m_lID;

    		return lID;
    	}
    	else
    	{
    		return 0;
    	}
    }
    
	public boolean debugPurgeAllContacts()
	{
		return debugPurgeAllContacts(null);
	}

	/**
	 * The bulk delete runs first. The row-by-row pass then removes any non-deleted rows that are
	 * still left, one at a time, so progress can be reported and a failing row does not stop the
	 * rest.
	 */
	public boolean debugPurgeAllContacts(DeleteCallback callback)
	{
		boolean bResult = false;
		ArrayList<Long> arrayIds = new ArrayList<Long>();
		Cursor cursor;
		long lID;
		String sSelection;
		String[] sSelectionArgs;
		boolean bContinue;
		int iCount;
		int iDeleteCount = 0;
		int iDeletesFailed = 0;
		
		try
		{
			Log.d("ContactsSync", "debugPurgeAllContacts() START");
			if (DejaLink.useContact20())
				mContent.delete(CONTACT_URI, FIELD_DELETED + "=?", new String[]{"0"});
			else
				mContent.delete(CONTACT_URI, null, null);
			
			bResult = true;
			Log.d("ContactsSync", "debugPurgeAllContacts() END");
		}
		catch (Exception e)
		{
			Log.e("ContactsSync", "debugPurgeAllContacts()", e);
		}

		try
		{
			sSelection = FIELD_DELETED + "=?";
			sSelectionArgs = new String[]{"0"};
			
			cursor = mContent.query(CONTACT_URI, new String[]{FIELD_ROWID}, sSelection, sSelectionArgs, null);
			if (cursor != null)
			{
				bContinue = cursor.moveToFirst();
				while (bContinue)
				{
					lID = cursor.getLong(0);
					arrayIds.add(lID);
					
					bContinue = cursor.moveToNext();
				}
				
				cursor.close();
				cursor = null;
			}
			
			iCount		= arrayIds.size();
			sSelection	= FIELD_ROWID + "=?";
			sSelectionArgs = new String[1];
			
			Log.d("ContactsSync", "debugPurgeAllContacts() deleting " + iCount + " records manually");
			for (int i = 0; i < iCount && !m_bCancel; i++)
			{
				lID = arrayIds.get(i);
				sSelectionArgs[0] = Long.toString(lID);
				
				try
				{
					iDeleteCount += mContent.delete(Uri.withAppendedPath(CONTACT_URI, Long.toString(lID)), sSelection, sSelectionArgs);
				}
				catch (Exception e)
				{
					Log.e("ContactsSync", "debugPurgeAllContacts() - deleting record", e);
					iDeletesFailed++;
				}
				
				if (callback != null)
					callback.OnDelete(iDeleteCount, iCount, iDeletesFailed);
			}
			
			// Deletes all groups, with no filter, after the contacts are gone.
			mContent.delete(CONTACT_GROUP_URI, null, null);
		}
		catch (Exception e)
		{
			Log.e("ContactsSync", "debugPurgeAllContacts() (2)", e);
		}
		
		// OnComplete is called even when the purge has failed or been cancelled.
		if (callback != null)
			callback.OnComplete();
		
		return bResult;
	}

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
                            try {
                                buffer.write(cbData);
                            } finally {
                                buffer.close();
                            }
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
        account = m_hashCategoryToAccount.get(sCategory);
        if(account == null) {
            account = m_hashCategoryToAccount.get("");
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

	/*
	 * Helpers that read and filter device contact accounts and contact groups, pick a default
	 * account, and detect Motorola accounts, along with small logging and string utilities.
	 */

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

   // This creates missing groups but does NOT do any property synchronization. NOTE: writes to log
   public static void createAllContactGroups(Context context) {
      String sGroup = null;
      HashMap<String, ContactGroup> hashGroups = null;
      String sDefaultAccountName = null;
      String sDefaultAccountType = null;


      try {
         Log.d("ContactsSync", "createAllContactGroups() START");

         // Groups are only created when the "syncGroupToCategory" preference is exactly 1.
         boolean bSyncGroupToCategory = DejaLink.getPrefLong("syncGroupToCategory", 0L) == 1L;
         if (bSyncGroupToCategory) {
            if (DejaLink.sClSqlDatabase != null) {
               // get default account name & type
               String sDefaultAccount = DejaLink.sClSqlDatabase.getPrefStr("accountContactDefault", null);
               if (sDefaultAccount == null || sDefaultAccount.length() == 0) {
                  ArrayList<AndroidAccount> accounts = getContactAccounts(context, true);
                  int iIndex = getDefaultContactAccount(context, accounts);
                  if (iIndex >= 0) {
                     sDefaultAccountType = accounts.get(iIndex).m_sAccountType;
                     sDefaultAccountName = accounts.get(iIndex).m_sAccountName;
                  }
               } else {
                  // The preference holds "type;name". Any value that does not split into exactly
                  // two parts leaves the default account null.
                  String[] sSplit = sDefaultAccount.split(";");
                  if (sSplit != null && sSplit.length == 2) {
                     sDefaultAccountType = sSplit[0];
                     sDefaultAccountName = sSplit[1];
                     if (sDefaultAccountType.equalsIgnoreCase("com.google")) {

                     }
                  }
               }

               // build hash table of existing groups
               ArrayList<ContactGroup> arrayGroups = getContactGroups(context, null, null);
               if (arrayGroups != null) {
                  hashGroups = new HashMap<String, ContactGroup>();
                  int iCount = arrayGroups.size();
                  for (int i = 0; i < iCount; i++) {
                     ContactGroup group = arrayGroups.get(i);

                     // The key is the group name, account name and account type joined with "-"
                     // and upper-cased, so matching ignores case. A group missing either account
                     // part gets the key "NAME--".
                     if (group.m_sAccountName == null || group.m_sAccountType == null)
                        sGroup = group.m_sName + "--";
                     else
                        sGroup = group.m_sName + "-" + group.m_sAccountName + "-" + group.m_sAccountType;
                     sGroup = sGroup.toUpperCase();
                     hashGroups.put(sGroup, group);
                  }
               }

               // check for new groups if found then add them
               if (hashGroups != null) {
                  Cursor cursor = DejaLink.sClSqlDatabase.getCategoryCursor(1, null);
                  if (cursor != null) {
                     boolean bContinue = cursor.moveToFirst();
                     while (bContinue) {
                        String sName = cursor.getString(1);
                        String sAccountName = cursor.getString(3);
                        String sAccountType = cursor.getString(4);

                        // A category whose account name and type are both "-" is skipped and gets
                        // no device group.
                        if (sAccountName == null || !sAccountName.equalsIgnoreCase("-") || sAccountType == null || !sAccountType.equalsIgnoreCase("-")) {
                           // A category with no account name falls back to the default account.
                           // This can still leave both parts null.
                           if (sAccountName == null || sAccountName.length() == 0) {
                              sAccountName = sDefaultAccountName;
                              sAccountType = sDefaultAccountType;
                           }

                           if (sAccountName == null || sAccountType == null)
                              sGroup = sName + "--";
                           else
                              sGroup = sName + "-" + sAccountName + "-" + sAccountType;
                           sGroup = sGroup.toUpperCase();

                           ContactGroup group = hashGroups.get(sGroup);

                           // New groups are only created for google accounts, or when the account
                           // type is unknown. Existing groups are never changed here.
                           if (group == null) {
                              // only add to google accounts or when no account type is known
                              if (sAccountType == null || sAccountType.equalsIgnoreCase("com.google"))
                                 addGroup(sName, context.getContentResolver(), sAccountName, sAccountType);
                           }
                        }
                        bContinue = cursor.moveToNext();
                     }

                     cursor.close();
                     cursor = null;
                  }
               }
            }
         } else {
            Log.d("ContactsSync", "Group sync disabled, skipping group creation");
         }

         Log.d("ContactsSync", "createAllContactGroups() END");
      } catch (Exception e) {
         Log.e("ContactsSync", "createAllContactGroups()", e);
      }
   }

   public static boolean canSetAggregationMode() {
      if (DejaLink.isMyTouch4G()) {
      }

      // This always returns false, whatever the device check finds.
      return false;
   }

   protected boolean isField(Uri uri, String sName) {
      boolean bIsField = false;

      // The map is rebuilt whenever it is empty. Without the contacts 2.0 API every lookup
      // therefore rebuilds it and returns false.
      if (m_hashAndroidFields == null || m_hashAndroidFields.size() == 0)
         buildFieldMap();
      if (m_hashAndroidFields != null) {
         String sField = uri.toString() + sName;
         sField = sField.toUpperCase();

         bIsField = m_hashAndroidFields.containsKey(sField);
      }

      return bIsField;
   }

   protected void buildFieldMap() {
      // Columns of raw contacts and data share one map. The URI prefix in each key keeps them
      // apart.
      m_hashAndroidFields = new Hashtable<String, Boolean>();

      buildFieldMap(ContactsApiWrapper.getRawContacts_CONTENT_URI());
      buildFieldMap(ContactsApiWrapper.getData_CONTENT_URI());
   }

   protected void buildFieldMap(Uri uri) {
      Cursor cursor = null;
      String sSelect = "_id=?";
      String[] sSelectArgs = { "1" };

      try {
         // Column names are read from a query limited to _id 1, which keeps the result small. If
         // that query throws or returns null, the unfiltered query is used just to get the schema.
         if (DejaLink.useContact20()) {
            try {
               cursor = mContent.query(uri,
                                       null,
                                       sSelect,
                                       sSelectArgs,
                                       null);
            } catch (Exception e) {

            }

            if (cursor == null) {
               cursor = mContent.query(uri,
                                       null,
                                       null,
                                       null,
                                       null);
            }

            if (cursor != null) {
               String sField = null;

               int iCount = cursor.getColumnCount();
               for (int i = 0; i < iCount; i++) {
                  // Keys are the URI string plus the column name, upper-cased, so isField matches
                  // them without regard to case.
                  sField = uri.toString() + cursor.getColumnName(i);
                  sField = sField.toUpperCase();

                  m_hashAndroidFields.put(sField, true);
               }

               cursor.close();
               cursor = null;
            }
         }
      } catch (Exception e) {
         Log.e("ContactsSync", "buildFieldMap()", e);
      }

      if (cursor != null)
         cursor.close();
   }

   public static void fixNoAccountRecords(Context context) {
      String sDefaultAccountName = null;
      String sDefaultAccountType = null;
      // Each stage records its name here so the error log shows which step threw.
      String sLastStep = null;

      String[] sFieldsGroup = new String[] { "_id",
                                             "account_name",
                                             "account_type",
                                             "title" };
      HashMap<String, ContactGroup> hashGroups = null;

      try {
         Log.d("ContactsSync", "fixNoAccountRecords() START");

         // This runs only with the contacts 2.0 API and an open local database. Otherwise the
         // method just logs START and END.
         if (DejaLink.useContact20() && DejaLink.sClSqlDatabase != null) {
            // get value of default account
            sLastStep = "Retrieving default account name/type";
            // get default account name & type
            String sDefaultAccount = DejaLink.sClSqlDatabase.getPrefStr("accountContactDefault", null);
            if (sDefaultAccount == null || sDefaultAccount.length() == 0) {
               ArrayList<AndroidAccount> accounts = getContactAccounts(context, true);
               int iIndex = getDefaultContactAccount(context, accounts);
               if (iIndex >= 0) {
                  sDefaultAccountType = accounts.get(iIndex).m_sAccountType;
                  sDefaultAccountName = accounts.get(iIndex).m_sAccountName;
               }
            } else {
               String[] sSplit = sDefaultAccount.split(";");
               if (sSplit != null && sSplit.length == 2) {
                  sDefaultAccountType = sSplit[0];
                  sDefaultAccountName = sSplit[1];
                  if (sDefaultAccountType.equalsIgnoreCase("com.google")) {

                  }
               }
            }

            // These values hold the default account type and name. Both stay null when no default
            // could be found. Every update below writes these same values.
            ContentValues values = new ContentValues();
            values.put("account_name", sDefaultAccountName);
            values.put("account_type", sDefaultAccountType);

            ContentResolver content = context.getContentResolver();

            // build hash table of existing groups
            sLastStep = "Building existing group list";
            ArrayList<ContactGroup> arrayGroups = getContactGroups(context, null, null);
            if (arrayGroups != null) {
               hashGroups = new HashMap<String, ContactGroup>();
               int iCount = arrayGroups.size();
               for (int i = 0; i < iCount; i++) {
                  ContactGroup group = arrayGroups.get(i);

                  String sGroup = null;
                  if (group.m_sAccountName == null || group.m_sAccountType == null)
                     sGroup = group.m_sName + "--";
                  else
                     sGroup = group.m_sName + "-" + group.m_sAccountName + "-" + group.m_sAccountType;
                  sGroup = sGroup.toUpperCase();
                  hashGroups.put(sGroup, group);
               }
            }

            // Ids are collected first, and rows are only deleted or updated after the cursor is
            // closed. This keeps the query from running while its own rows change.
            ArrayList<Long> arrayDeletes = new ArrayList<Long>();
            ArrayList<Long> arrayUpdates = new ArrayList<Long>();

            sLastStep = "Determing which groups to update/delete";
            Cursor cursor = content.query(ContactsApiWrapper.getGroup_CONTENT_URI(),
                                          sFieldsGroup,
                                          "deleted=?",
                                          new String[] { "0" },
                                          null);
            if (cursor != null) {
               String sTemp = null;

               boolean bContinue = cursor.moveToFirst();
               while (bContinue) {
                  long lID = cursor.getLong(0);
                  String sName = cursor.getString(1);
                  String sAccountType = cursor.getString(2);
                  String sTitle = cursor.getString(3);

                  // Groups with no account type are the no-account records. Their key uses the
                  // group title with the default account. Example: title "Work" and default
                  // "me;com.google" give "WORK-ME-COM.GOOGLE".
                  if (sAccountType == null || sAccountType.length() == 0) {
                     sTemp = sTitle + "-" + sDefaultAccountName + "-" + sDefaultAccountType;
                     sTemp = sTemp.toUpperCase();
                     // If a group with the same title already exists under the default account,
                     // this no-account copy is deleted. Otherwise it is moved to the default
                     // account by the update below.
                     if (hashGroups.containsKey(sTemp)) {
                        // delete this record
                        arrayDeletes.add(Long.valueOf(lID));
                     } else {
                        // slate for update
                        arrayUpdates.add(Long.valueOf(lID));
                     }
                  }

                  bContinue = cursor.moveToNext();
               }

               cursor.close();
               cursor = null;
            }

            sLastStep = "Deleting groups";
            String sWhere = "_id=?";
            for (int i = 0, iCount = arrayDeletes.size(); i < iCount; i++) {
               content.delete(ContactsApiWrapper.getGroup_CONTENT_URI(),
                              sWhere,
                              new String[] { Long.toString(arrayDeletes.get(i).longValue() )} );
            }

            sLastStep = "Updating groups";
            sWhere = "_id=?";
            for (int i = 0, iCount = arrayUpdates.size(); i < iCount; i++)
               content.update(ContactsApiWrapper.getGroup_CONTENT_URI(),
                              values,
                              sWhere,
                              new String[] { Long.toString( arrayUpdates.get(i) ) } );

            // some phones (like DroidX) have contacts too so check that 
            if (DejaLink.isDroidX() || DejaLink.isDroid2() || DejaLink.isDroidPro()) {
               sLastStep = "Deleting contacts";
               sWhere = "account_name=? AND account_type=?";
               // On these models, raw contacts whose account name and type are both empty strings
               // are also deleted.
               content.delete(ContactsApiWrapper.getRawContacts_CONTENT_URI(),
                              sWhere,
                              new String[] { "", "" });
            }
         }
      } catch (Exception e) {
         Log.e("ContactsSync", "fixNoAccountRecords() (" + sLastStep + ")", e);
      }

      Log.d("ContactsSync", "fixNoAccountRecords() END");
   }

   public static String removeHTCTag(String sData) {
      if (sData != null && sData.length() > 0) {
         String sDataUpper = sData.toUpperCase();

         int iPos = sDataUpper.indexOf("<HTCDATA>");
         int iPosEnd = 0;
         while (iPos >= 0) {
            iPosEnd = sDataUpper.indexOf("</HTCDATA>", iPos);
            // An opening tag without a closing tag after it ends the loop. That tag and everything
            // after it are left in place.
            if (iPosEnd < 0)
               break;

            // Cut the whole tag block, from the opening tag through the end of the closing tag,
            // out of the original-case string. For example, "a<htcData>x</HTCDATA>b" becomes "ab".
            sData = sData.substring(0, iPos) + sData.substring(iPosEnd + "</HTCDATA>".length());

            // Rebuild the upper-case copy after every cut so its indexes match sData again. Then
            // search again from the start.
            sDataUpper = sData.toUpperCase();
            iPos = sDataUpper.indexOf("<HTCDATA>");
         }
      }

      return sData;
   }

   protected void initializeSyncableAccounts() {
      String sAccountName = null;
      String sAccountType = null;
      String sSelection = null;
      String[] sSelectionArgs = null;
      String sAccount = null;

      m_hashSyncableAccounts = new Hashtable<String, String>();

      // The stored default is "type;name", but the keys in this table are "name;type" in lower
      // case. If there is no stored default, the instance's own account type and name are used.
      sAccount = DejaLink.sClSqlDatabase.getPrefStr("accountContactDefault", null);
      if (sAccount == null || sAccount.length() == 0)
         sAccount = m_sAccountType + ";" + m_sAccountName;

      if (sAccount != null && sAccount.length() > 0) {
         String[] sAry = sAccount.split(";");
         // If the value has fewer than two parts, the account name and type stay null. In that
         // case the key becomes "null;null".
         if (sAry != null && sAry.length >= 2) {
            sAccountType = sAry[0];
            sAccountName = sAry[1];
         }

         String sKey = sAccountName + ";" + sAccountType;
         sKey = sKey.toLowerCase();
         // "-" marks the default account as syncable but with no category. getCategoryForAccount
         // turns it back into null.
         String sValue = "-";

         m_hashSyncableAccounts.put(sKey, sValue);
      }

      sSelection = "length(accountType)>0";
      Cursor cursor = DejaLink.sClSqlDatabase.getCategoryCursor(sSelection, sSelectionArgs);
      if (cursor != null) {
         boolean bContinue = cursor.moveToFirst();
         while (bContinue) {
            sAccountName = cursor.getString(3);
            sAccountType = cursor.getString(4);
            String sCategory = cursor.getString(1);
            long lContactID = cursor.getInt(5);

            // Category rows whose account type is "-" are skipped. When several categories share
            // an account, the first row read wins, because later ones are not put in.
            if (!sAccountType.equalsIgnoreCase("-")) {
               String sKey = sAccountName + ";" + sAccountType;
               sKey = sKey.toLowerCase();

               if (!m_hashSyncableAccounts.containsKey(sKey))
                  m_hashSyncableAccounts.put(sKey, sCategory);
            }

            bContinue = cursor.moveToNext();
         }

         cursor.close();
         cursor = null;
      }
   }

   protected boolean isAccountSyncable(String sAccountName, String sAccountType) {
      boolean bResult = false;

      // A null or empty account name or type is never syncable. The table is built lazily on first
      // use.
      if (sAccountName != null && sAccountType != null && sAccountName.length() > 0 && sAccountType.length() > 0) {
         if (m_hashSyncableAccounts == null)
            initializeSyncableAccounts();

         String sKey = sAccountName + ";" + sAccountType;
         sKey = sKey.toLowerCase();

         if (m_hashSyncableAccounts.containsKey(sKey))
            bResult = true;
      }

      return bResult;
   }

   protected void initializeAccountsArray() {
      String[] sSplit = null;
      String sAccountName = null;
      String sAccountType = null;

      if (m_hashSyncableAccounts == null)
         initializeSyncableAccounts();

      if (m_hashSyncableAccounts != null) {
         // Each entry is {type, name}, filled from the lower-cased keys. Entries that match a
         // device account are then reset to that account's original letter case.
         m_sAccountEntries = new String[m_hashSyncableAccounts.size()][];
         int i = 0;
         Iterator<Map.Entry<String, String>> itr = m_hashSyncableAccounts.entrySet().iterator();
         while (itr.hasNext()) {
            Map.Entry<String, String> entry = itr.next();
            sSplit = entry.getKey().split(";");
            // This relies on every key holding exactly one ";" between name and type.
            sAccountName = sSplit[0];
            sAccountType = sSplit[1];
            m_sAccountEntries[i] = new String[2];
            m_sAccountEntries[i][0] = sAccountType;
            m_sAccountEntries[i++][1] = sAccountName;
         }
      }

      // restore the original letter case of the account entries from the device accounts
      ArrayList<AndroidAccount> arrayAccounts = getContactAccounts(mContext);
      for (int i = 0, iCount = m_sAccountEntries.length; i < iCount; i++) {
         for (AndroidAccount account : arrayAccounts) {
            if (account.m_sAccountName == null || 
                account.m_sAccountType == null)
               continue;
            if (account.m_sAccountName.equalsIgnoreCase(m_sAccountEntries[i][1]) && 
                account.m_sAccountType.equalsIgnoreCase(m_sAccountEntries[i][0])) {
               m_sAccountEntries[i][1] = account.m_sAccountName;
               m_sAccountEntries[i][0] = account.m_sAccountType;
            }
         }
      }
   }

   protected String getCategoryForAccount(String sAccountName, String sAccountType) {
      String sCategory = null;
      
      if (sAccountName != null && sAccountType != null && sAccountName.length() > 0 && sAccountType.length() > 0) {
         if (m_hashSyncableAccounts == null)
            initializeSyncableAccounts();

         String sKey = sAccountName + ";" + sAccountType;
         sKey = sKey.toLowerCase();

         sCategory = m_hashSyncableAccounts.get(sKey);
         // "-" is the marker for an account with no category, so it is reported as null.
         if (sCategory != null && sCategory.equalsIgnoreCase("-"))
            sCategory = null;
      }
      
      return sCategory;
   }
   
   public static void checkForPhoneAccount(Context context) {
      ArrayList<String> arrayAccounts = new ArrayList<String>();
      String sSortOrder = null;
      boolean bFoundAccount = false;

      Log.d("ContactsSync", "checkForPhoneAccount() START");

      if (DejaLink.useContact20() && DejaLink.sClSqlDatabase != null) {
         Uri uri = ContactsApiWrapper.getRawContacts_CONTENT_URI();
         String[] sFields = new String[] { "_id" };
         String sSelection = "account_name=? AND account_type=?";

         // Each entry is account name, account type and preference key, separated by tabs. The
         // third entry has an empty name and type. Splitting keeps those leading empty fields,
         // giving {"", "", "phoneAccountESI"}.
         arrayAccounts.add("vnd.sec.contact.phone\tvnd.sec.contact.phone\tphoneAccountSamsung");
         arrayAccounts.add("pcsc\tcom.htc.android.pcsc\tphoneAccountHTC");
         arrayAccounts.add("\t\tphoneAccountESI");

         for (int i = 0, iCount = arrayAccounts.size(); i < iCount; i++) {
            String[] sAccountEntry =  arrayAccounts.get(i).split("\t"); // tab separated
            String sAccountName = sAccountEntry[0];
            String sAccountType = sAccountEntry[1];
            String sPreference = sAccountEntry[2];

            String[] sSelectArgs = { sAccountName, sAccountType };
            Cursor cursor = context.getContentResolver().query(uri,
                                                               sFields,
                                                               sSelection,
                                                               sSelectArgs,
                                                               sSortOrder);
            if (cursor != null) {
               Log.d("ContactsSync", "Records in account: " + sAccountName + "(" + sAccountType + ")" + " = " + cursor.getCount());

               // Each preference is set to 1 if the account has any raw contacts and to 0
               // otherwise. A null cursor leaves the preference unchanged.
               if (cursor.getCount() > 0) {
                  bFoundAccount = true;
                  DejaLink.sClSqlDatabase.setPrefLong(sPreference, 1L);
                  Log.d("ContactsSync", "Phone Account Exists: " + sPreference);
               } else {
                  DejaLink.sClSqlDatabase.setPrefLong(sPreference, 0L);
               }

               cursor.close();
               cursor = null;
            }
         }

         // The model-name checks only run when none of the accounts held records. They only ever
         // set a preference to 1 and never clear one.
         if (!bFoundAccount) {
            // The model is upper-cased, so the contains() checks only match upper-case parts.
            String sModel = Build.MODEL.toUpperCase();

            // verify samsung
            if (sModel.equalsIgnoreCase("GT-I9000T") || sModel.equalsIgnoreCase("SAMSUNG-SGH-I897") || 
                sModel.contains("T959") || sModel.contains("D700") || sModel.contains("I500") || sModel.contains("I400") || sModel.equalsIgnoreCase("GT-I9000M") ) {
               DejaLink.setPrefLong("phoneAccountSamsung", 1L);
               Log.d("ContactsSync", "Using old logic for Samsung phone account");
            } else if (sModel.equalsIgnoreCase("ADR6300") || sModel.equalsIgnoreCase("PC36100") ||
                       sModel.contains("A8181") || sModel.contains("A8182") || sModel.contains("A8183") ||
                       sModel.contains("A9191") || sModel.contains("A9192") || sModel.contains("A9193") ||
                       sModel.equalsIgnoreCase("HTC Wildfire") || sModel.equalsIgnoreCase("Desire HD") ||
                       sModel.contains("PG06100")) {
               DejaLink.setPrefLong("phoneAccountHTC", 1L);
               Log.d("ContactsSync", "Using old logic for HTC phone account");
            } else {
               if (DejaLink.isESI()) {
                  DejaLink.setPrefLong("phoneAccountESI", 1L);
                  Log.d("ContactsSync", "Using old logic for ESI phone account");
               }
            }
         }

         Log.d("ContactsSync", "checkForPhoneAccount() END");
      }
   }

   public static boolean hasPushToTalk() {
      boolean bResult = false;

      if (DejaLink.isMotorolaI1())
         bResult = true;

      return bResult;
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
							sAccountName != null && (sDefaultAccountName.equals(sAccountName) || sAccountName.length() == 0) &&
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
			sFirstName = cursor.getString(CL_Tables.ClxContacts.CONTACT_FIRSTNAME_COL);
			sLastName = cursor.getString(CL_Tables.ClxContacts.CONTACT_LASTNAME_COL);
			sCompanyName = cursor.getString(CL_Tables.ClxContacts.CONTACT_COMPANYNAME_COL);
			sPhoneNumber = cursor.getString(CL_Tables.ClxContacts.CONTACT_PHONEVALUE1_COL);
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

				// All local ID updates for the batch run inside one transaction, ended after the
				// loop.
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
