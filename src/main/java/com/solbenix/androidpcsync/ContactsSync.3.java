package com.solbenix.androidpcsync;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.Contacts;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Reads and writes device contacts for sync. The constructor picks one of two provider schemes,
 * the Contacts 2.0 raw contact/data tables or the legacy people tables. Every URI, projection,
 * selection and field name below depends on that choice, so code using them must not assume the
 * other scheme's columns.
 */
public class ContactsSync
  {
  private Context 	mContext 	= null;
  private ContentResolver mContent 	= null;
  private Handler mHandler 			= null;

  // the pda data folder for contacts info
  private String m_sDataFolder		= null;
  private String m_sPictureFolder	= null;
  
  // uri to query for getting all the contact information
  private Uri CONTACT_URI 					= null;
  private Uri CONTACT_NAME_URI 				= null;
  private Uri CONTACT_EMAIL_URI 			= null;
  private Uri CONTACT_PHONE_URI 			= null;
  private Uri CONTACT_ORGANIZATION_URI 		= null;
  private Uri CONTACT_GROUP_URI 			= null;
  private Uri CONTACT_GROUPMEMBERSHIP_URI 	= null;
  private Uri CONTACT_ADDRESS_URI 			= null;
  private Uri CONTACT_NOTES_URI 			= null;
  private Uri CONTACT_IM_URI 				= null;
  private Uri CONTACT_WEBSITE_URI 			= null;
  private Uri CONTACT_NICKNAME_URI 			= null;
  private Uri CONTACT_PHOTO_URI 			= null;
  private Uri CONTACT_AGGREGATION_EXCEPTIONS = null;
  
  // additional uri for update operations
  private Uri CONTACT_UPDATE_URI 			= null;
  private Uri CONTACT_UPDATE_NAME_URI 			= null;
  private Uri CONTACT_UPDATE_EMAIL_URI 			= null;
  private Uri CONTACT_UPDATE_PHONE_URI 			= null;
  private Uri CONTACT_UPDATE_ORGANIZATION_URI 	= null;
  private Uri CONTACT_UPDATE_GROUP_URI 			= null;
  private Uri CONTACT_UPDATE_GROUPMEMBERSHIP_URI		= null;
  private Uri CONTACT_UPDATE_ADDRESS_URI 			= null;
  private Uri CONTACT_UPDATE_NOTES_URI 			= null;
  private Uri CONTACT_UPDATE_IM_URI 				= null;
  private Uri CONTACT_UPDATE_WEBSITE_URI 			= null;
  private Uri CONTACT_UPDATE_NICKNAME_URI 		= null;
  private Uri CONTACT_UPDATE_PHOTO_URI 			= null;
  private Uri CONTACT_UPDATE_AGGREGATION_EXCEPTIONS = null;
  
  // filter to use when performing the query.
  private String CONTACT_URI_SELECTION 						= null;
  private String CONTACT_NAME_URI_SELECTION 					= null;
  private String CONTACT_EMAIL_URI_SELECTION 				= null;
  private String CONTACT_PHONE_URI_SELECTION 				= null;
  private String CONTACT_ORGANIZATION_URI_SELECTION 			= null;
  private String CONTACT_GROUP_URI_SELECTION 				= null;
  private String CONTACT_ADDRESS_URI_SELECTION 				= null;
  private String CONTACT_IM_URI_SELECTION 					= null;
  private String CONTACT_NOTES_URI_SELECTION 				= null;
  private String CONTACT_NICKNAME_URI_SELECTION 				= null;
  private String CONTACT_WEBSITE_URI_SELECTION 				= null;
  private String CONTACT_DELETED_URI_SELECTION 				= null;
  private String CONTACT_GROUPMEMBERSHIP_URI_SELECTION 		= null;
  private String CONTACT_PHOTO_URI_SELECTION 				= null;
  
  // projections used when looking up contacts
  private String[] CONTACT_URI_FIND_PROJECTION				= null;
  private String[] CONTACT_URI_VERSION_PROJECT              = null;
  private String[] CONTACT_URI_ACCOUNT_PROJECTION				= null;
  
  //the list of fields to select when retrieving the datas for each table
  private String FIELDS_NAME[] 					= null;
  private String FIELDS_EMAIL[] 					= null;
  private String FIELDS_PHONE[] 					= null;
  private String FIELDS_GROUP[] 					= null;
  private String FIELDS_GROUPMEMBERSHIP[] 		= null;
  private String FIELDS_ADDRESS[] 				= null;
  private String FIELDS_ORGANIZATION[] 			= null;
  private String FIELDS_NOTES[] 					= null;
  private String FIELDS_IM[] 						= null;
  private String FIELDS_WEBSITE[] 			= null;
  private String FIELDS_NICKNAME[] 			= null;
  private String FIELDS_DELETED[]				= null;
  private String FIELDS_PHOTO[]				= null;

  //to retrieve the people id field
  private String FIELD_PEOPLE_ID	= null;

  //to specify the contact id field
  private String FIELD_CONTACTID	= null;

  //to specify the mimetype field
  private String FIELD_MIMETYPE		= null;

  //to retrieve the kind field.
  private String FIELD_KIND			= null;

  //to retrieve the row id field.
  private String FIELD_ROWID		= null;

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
  
  // data column names and cursor positions for the Contacts 2.0 API
  private final String FIELD2_EMAIL_DATA ="data1";
  private final String FIELD2_EMAIL_TYPE = "data2";
  private final String FIELD2_EMAIL_LABEL = "data3";
  private final int FIELD2_EMAIL_DATA_COL = 0;
  private final int FIELD2_EMAIL_TYPE_COL = 1;
  private final int FIELD2_EMAIL_LABEL_COL = 2;
  
  private final String FIELD2_GROUPMEMBERSHIP_GROUPROWID = "data1";  
  
  private final String FIELD2_TYPE = "type"; 
  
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

  }
