package com.solbenix.androidpcsync;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

/**
 * Holds constants and static helpers only; the private constructor keeps it from being
 * instantiated, and each nested class describes one table or one settings group.
 */
public class CL_Tables 
{
    /**
     * Log tag that ColorToAndroid and splitFullName pass to Log.e, reaching it from inside their
     * nested classes.
     */
    public static final String TAG = "CL_Tables";

    public static final String AUTHORITY = "com.companionlink.clusb";

    /**
     * Record type codes 1 to 8 as stored in the recordType columns of the contacts, events, memos,
     * tasks and deleted tables; each value is distinct, and other constants reuse them, for
     * example Categories.ACCOUNT_CONTACTS is CONTACTS_RECORD_TYPE and Categories.ACCOUNT_CALENDAR
     * is EVENTS_RECORD_TYPE.
     */
    public static final short CONTACTS_RECORD_TYPE = 1;
    public static final short EVENTS_RECORD_TYPE = 2;
    public static final short TASKS_RECORD_TYPE = 3;
    public static final short MEMO_RECORD_TYPE = 4;
    /**
     * Codes 5 and 8 are left out of ALL_TYPES below, so a loop over ALL_TYPES handles six types
     * and never visits this one or CATEGORY_RECORD_TYPE.
     */
    public static final short FAKE_RECURRING_EVENT_RECORD_TYPE = 5;
    public static final short EXPENSE_RECORD_TYPE = 6;
    public static final short HISTORY_RECORD_TYPE = 7;
    public static final short CATEGORY_RECORD_TYPE = 8;

    /**
     * Type codes that Events.getFieldType returns for a projection column; that method never
     * yields FIELDTYPE_UNKNOWN, because any column it does not list falls through to
     * FIELDTYPE_STRING.
     */
    public static final int FIELDTYPE_UNKNOWN = 0;
    public static final int FIELDTYPE_STRING = 1;
    public static final int FIELDTYPE_LONG = 2;
    public static final int FIELDTYPE_INTEGER = 3;
    public static final int FIELDTYPE_DOUBLE = 4;
    
    // record types handled when all types are processed
    public static final short[] ALL_TYPES = 
    {
        CONTACTS_RECORD_TYPE,
        EVENTS_RECORD_TYPE,
        TASKS_RECORD_TYPE,
        MEMO_RECORD_TYPE,
        EXPENSE_RECORD_TYPE,
        HISTORY_RECORD_TYPE
    };

    /**
     * This class can't be instantiated.
     */
    private CL_Tables( ) {}

    /**
     * Define preferences table
     */
    public static final class CLPreferences implements BaseColumns 
    {
        /**
         * This class cannot be instantiated
         */
        private CLPreferences() {}

        /**
         * Content URI for this table.
         */
        static public final Uri CONTENT_URI = Uri.parse("content://" + CL_Tables.AUTHORITY + "/preferences");
        
        /**
         * ID for preference.
         */
        static public final String ID = "id";
        /**
         * Positions 0 to 3 follow the order of PREFERENCES_FIELDS_ALL below; the key column of
         * this table is the plain name "id", not BaseColumns._ID ("_id"), so the projection has to
         * use ID.
         */
        static public final short PREFS_ID_COL = 0;

        /**
         * The name for the preference.
         */
        static public final String NAME = "name";
        /**
         * NAME holds one of the PREF_KEY_* strings below, and DEFAULT_SORT_ORDER sorts rows by it;
         * because the stored key text is what a lookup matches, changing any PREF_KEY_* string
         * leaves values saved under the old text unreachable.
         */
        static public final short PREFS_NAME_COL = 1;
        
        /**
         * The value for the preference when the type is an integer.
         */
        static public final String VALUE_INT = "value_int";
        /**
         * A row keeps a number and a text value in separate columns, so a setting has to be read
         * back from the same column it was written to.
         */
        static public final short PREFS_VALUE_INT_COL = 2;

        /**
         * The value for the preference when the type is a string.
         */
        static public final String VALUE_STR = "value_str";
        static public final short PREFS_VALUE_STR_COL = 3;

        /**
         * The constructed projection to select all the colums.
         */
        public static final String[] PREFERENCES_FIELDS_ALL = {
            ID, 
            NAME, 
            VALUE_INT, 
            VALUE_STR
        };
        
        /**
         * Default sort order for this table
         */
        static public final String DEFAULT_SORT_ORDER = NAME;
        
        /**
         * The Java name is what code uses, while the quoted text is what the table stores; the two
         * can differ, as with PREF_KEY_TASK_VERSION, whose stored name is just "version".
         */
        static public final String PREF_KEY_SYNC = "sync";

        /**
         * Language code and country are two separate rows, so a reader needs both to get the whole
         * setting.
         */
        static public final String PREF_KEY_LANGUAGE_CODE = "languageCode";
        static public final String PREF_KEY_LANGUAGE_COUNTRY = "languageCountry";

        /**
         * Is this device registered?
         */
        static public final String PREF_KEY_CLREGISTERED = "clRegistered";
        /**
         * Default 0 for PREF_KEY_CLREGISTERED, typed long so it fits the long default argument of
         * getPrefLong as used in Tasks.getPriorityStyle.
         */
        public static final long CLREGISTERED_DEFAULT = 0;
        
        /**
         * The product code
         */
        static public final String PREF_KEY_CLPRODUCT_CODE = "clProductCode";
        /**
         * The default and CLPRODUCT_CODE_CLX40 hold the same string, so a stored default compares
         * equal to that code; the other product codes are distinct strings.
         */
        public static final String CLPRODUCT_CODE_DEFAULT = "CLX40";
        public static final String CLPRODUCT_CODE_CLO40 = "CLO40";
        public static final String CLPRODUCT_CODE_CLPDT40 = "CLPDT40";
        public static final String CLPRODUCT_CODE_O2G = "O2G";
        public static final String CLPRODUCT_CODE_JCLG = "JCLG";
        public static final String CLPRODUCT_CODE_CLX40 = "CLX40";
        public static final String CLPRODUCT_CODE_CLG40 = "CLG40";
        public static final String CLPRODUCT_CODE_CLP40 = "CLP40";
        public static final String CLPRODUCT_CODE_DLE40 = "DLE40";
        public static final String CLPRODUCT_CODE_CLFA40 = "CLFA40";
        public static final String CLPRODUCT_CODE_CLTC40 = "CLTC40";

        /**
         * Two separate rows hold sqlite version values, one under the plain key and one under the
         * key with the Original suffix, so each can change without touching the other.
         */
        static public final String PREF_KEY_SQLITE_VERSION = "sqliteVersion";
        static public final String PREF_KEY_SQLITE_VERSION_ORIGINAL = "sqliteVersionOriginal";
        /**
         * Sign-coded values -1, 1 and 0; SYNC_DIRECTION_HH_TO_PC, SYNC_DIRECTION_PC_TO_HH and
         * SYNC_DIRECTION_BOTH further down use the same -1, 1, 0 pattern.
         */
        public static final long SYNC_HH = -1;
        public static final long SYNC_PC = 1;
        public static final long SYNC_DO_NOTHING = 0;
        /**
         * SYNCPRIVATE_DEFAULT, next, is 1, while the hide and mask private keys that follow have
         * no default constant in this class.
         */
        static public final String PREF_KEY_SYNCPRIVATE = "syncPrivate";
        public static final long SYNCPRIVATE_DEFAULT = 1;
        static public final String PREF_KEY_TABLE_SCHEMA = "tableSchema";
        static public final String PREF_KEY_HIDEPRIVATE = "hidePrivate";
        static public final String PREF_KEY_MASKPRIVATE = "maskPrivate";
        static public final String PREF_KEY_PUSH_SYNC = "pushSync";
        static public final String PREF_KEY_MANUAL_SYNC = "manualSync";
        /**
         * MANUAL_SYNC_ON is 1, OFF is 0 and the default is OFF; SHOW_MANUAL_SYNC_OPTION_DEFAULT is
         * also 0.
         */
        public static final long MANUAL_SYNC_ON = 1;
        public static final long MANUAL_SYNC_OFF = 0;
        public static final long MANUAL_SYNC_DEFAULT = MANUAL_SYNC_OFF;
        static public final String PREF_KEY_SHOW_MANUAL_SYNC_OPTION = "showManualSyncOption";
        public static final long SHOW_MANUAL_SYNC_OPTION_DEFAULT = 0;
        static public final String PREF_KEY_CALENDAR = "calendarId";
        static public final String PREF_KEY_CALENDARAPP = "calendarApp";
        public static final String PREF_KEY_WEEKNUMBER = "weekNumber";
        public static final long WEEKNUMBER_DEFAULT = 0;
        static public final String PREF_KEY_HOURDISPLAY = "hourDisplay";
        /**
         * Values 1 for the 24-hour display and 2 for the 12-hour display; no constant uses 0, so a
         * stored 0 matches neither and a reader needs its own fallback.
         */
        static public final long HOUR_DISPLAY_24 = 1;
        static public final long HOUR_DISPLAY_12 = 2;
        static public final String PREF_KEY_AUTOCOMPLETE_ADDRESSES = "autocompleteAddresses";
        public static final long AUTOCOMPLETE_ADDRESSES_DEFAULT = 1;
        static public final String PREF_KEY_PCSYNCCOUNTER = "pcSyncCounter";
        static public final String PREF_KEY_PC_BUILD_NUM = "pcBuildNum";
        /**
         * The three last-sync PC time keys are separate rows, one of them for events only, so the
         * events value can move independently of the general ones.
         */
        static public final String PREF_KEY_LAST_SYNC_PC_TIME = "lastSync_PcTime";
        static public final String PREF_KEY_LAST_SYNC_PC_TIME_DEVICE_PROCESSED = "lastSync_PcTime_PreProcessed";
        static public final String PREF_KEY_LAST_SYNC_PC_TIME_DEVICE_PROCESSED_EVENTS = "lastSync_PcTime_PreProcessedEvents";
        static public final String PREF_KEY_LAST_SYNC_DEVICE_TIME = "lastSync_PreTime";
        static public final String PREF_KEY_SEARCH_COMPLETED_TASKS = "searchCompletedTasks";
        /**
         * SEARCH_COMPLETED_TASKS_DEFAULT is an int 1, unlike most defaults in this class, which
         * are long.
         */
        public static final int SEARCH_COMPLETED_TASKS_DEFAULT = 1;
        static public final String PREF_KEY_TASK_SHOW_OPTIONS = "taskShowOptions";
        public static final long TASK_SHOWOPTION_DEFAULT = 0;
        /**
         * DEFAULT and ALL are both 0, so an unset task filter shows all tasks; codes 0 to 8 are
         * each distinct, and 7 and 8 extend the due-date filter from 7 days to 30 and 90.
         */
        public static final long TASK_SHOWOPTION_ALL = 0; 	// show all tasks
        public static final long TASK_SHOWOPTION_LAST7DAYS = 1; // show tasks from the last 7 days
        public static final long TASK_SHOWOPTION_NEXT7DAYS = 2; // show tasks due in the next 7 days
        public static final long TASK_SHOWOPTION_TODAY = 3; 	// show tasks due today
        public static final long TASK_SHOWOPTION_OVERDUE = 4;	// show past due tasks
        public static final long TASK_SHOWOPTION_TODAYOVERDUE = 5;// show tasks due today and overdue
        public static final long TASK_SHOWOPTION_ACTIVE = 6; 	// show active tasks
        public static final long TASK_SHOWOPTION_NEXT30DAYS = 7; // show tasks due in the next 30 days
        public static final long TASK_SHOWOPTION_NEXT90DAYS = 8; // show tasks due in the next 90 days
        static public final String PREF_KEY_LAST_TRACK_CHECK_PRETIME_CONTACTS = "lastTrackCheck_PreTime_Contacts";
        static public final String PREF_KEY_LAST_TRACK_CHECK_PRETIME_EVENTS = "lastTrackCheck_PreTime_Events";
        static public final String PREF_KEY_LATEST_MODIFIED_PC_CONTACT = "latest_modifiedPC_Contact";
        static public final String PREF_KEY_LATEST_MODIFIED_PC_EVENT = "latest_modifiedPC_Event";
        static public final String PREF_KEY_CALENDAR_SEARCHOPTIONS = "calendarSortOptions";
        /**
         * Codes 0 to 3 widen the calendar search from subject only to subject and notes, all
         * fields, and all fields except notes; the default is 1, SUBJECTNOTES. The contact search
         * codes below use the same 0 to 3 shape, also with default 1.
         */
        public static final long CALENDAR_SEARCH_SUBJECTNOTES = 1;
        public static final long CALENDAR_SEARCH_SUBJECT = 0;
        public static final long CALENDAR_SEARCH_ALLFIELDS = 2;
        public static final long CALENDAR_SEARCH_ALLFIELDS_EXCEPT_NOTES = 3;
        public static final long CALENDAR_SEARCH_DEFAULT = CALENDAR_SEARCH_SUBJECTNOTES;
        static public final String PREF_KEY_CONTACT_SEARCHOPTIONS = "contactSortOptions";
        public static final long CONTACT_SEARCH_NAMECOMPANY = 0;
        public static final long CONTACT_SEARCH_NAMECOMPANYNOTES = 1;
        public static final long CONTACT_SEARCH_ALLFIELDS = 2;
        public static final long CONTACT_SEARCH_ALLFIELDS_EXCEPT_NOTES = 3;
        public static final long CONTACT_SEARCH_DEFAULT = CONTACT_SEARCH_NAMECOMPANYNOTES;
        static public final String PREF_KEY_TASK_VERSION = "version";
        static public final String PREF_KEY_MEMO_CATEGORY = "memoCategory";
        static public final String PREF_KEY_TASK_CATEGORY = "taskCategory";
        static public final String PREF_KEY_EVENTS_LASTVIEW = "eventLastView";
        /**
         * View codes 1 to 5, day view as default; no constant uses 0.
         */
        public static final long EVENT_LASTVIEW_DAY = 1;
        public static final long EVENT_LASTVIEW_WEEK = 2;
        public static final long EVENT_LASTVIEW_MONTH = 3;
        public static final long EVENT_LASTVIEW_LIST = 4;
        public static final long EVENT_LASTVIEW_YEAR = 5;
        public static final long EVENT_LASTVIEW_DEFAULT = EVENT_LASTVIEW_DAY;
        static public final String PREF_KEY_LAST_CONTACT_ID = "lastContactId";
        static public final String PREF_KEY_LASTCONTACTVIEWTAB = "lastContactViewTab";
        /**
         * Tab indices are ints 0 to 2, with DETAILS as the default.
         */
        public static final int LASTCONTACTVIEWTAB_DETAILS = 0;
        public static final int LASTCONTACTVIEWTAB_NOTES = 1;
        public static final int LASTCONTACTVIEWTAB_HISTORY = 2;
        public static final int LASTCONTACTVIEWTAB_DEFAULT = LASTCONTACTVIEWTAB_DETAILS;
        static public final String PREF_KEY_LAST_SYNC_TO_ANDROID = "lastSyncToAndroid";
        static public final String PREF_KEY_LAST_SYNC_TO_ANDROID_EVENTS = "lastSyncToAndroidEvents";
        static public final String PREF_KEY_FIRSTSYNCSETUP = "firstSyncSetup";
        static public final String PREF_KEY_FIRSTSYNCSETUP_PHASE2 = "firstSyncSetupPhase2";
        static public final String PREF_KEY_SEARCH_MODE = "searchMode";
        /**
         * SEARCH_MODE_DEFAULT is written as the literal 1, the same value as
         * SEARCH_MODE_ACTIVE_APP.
         */
        public static final long SEARCH_MODE_ALL_APPS = 0;
        public static final long SEARCH_MODE_ACTIVE_APP = 1;
        public static final long SEARCH_MODE_DEFAULT = 1;
        
        /**
         * Both constants hold "displaySize", so either one addresses the same preference row.
         */
        static public final String PREF_KEY_DISPLAYSIZE_BASE = "displaySize";
        static public final String PREF_KEY_DISPLAYSIZE = "displaySize";
        
        public static final String PREF_KEY_LAST_INTERNALEVENT_UPDATE = "lastInternalEventUpdate";
        
        /**
         * The stored text is spelled "lastIncommingCall"; since the row is found by this exact
         * string, changing the spelling would orphan values already saved.
         */
        static public final String PREF_KEY_LASTINCOMINGCALL = "lastIncommingCall";
        static public final String PREF_KEY_LASTOUTGOINGCALL = "lastOutgoingCall";

        static public final String PREF_KEY_SYNCTYPE = "syncType";
        /**
         * Sync type codes 1 to 8, with no 0; SYNCTYPE_DEFAULT is 8, SYNCTYPE_CLOUD.
         */
        public static final long SYNCTYPE_USB = 1;
        public static final long SYNCTYPE_WIRELESS = 2;
        public static final long SYNCTYPE_WIFI = 3;
        public static final long SYNCTYPE_ANDROID = 4; // syncing with the Android databases
        public static final long SYNCTYPE_NONE = 5;
        public static final long SYNCTYPE_USB_DEBUG_SOCKET = 6;
        public static final long SYNCTYPE_BLUETOOTH = 7;
        public static final long SYNCTYPE_CLOUD = 8;
        public static final long SYNCTYPE_DEFAULT = SYNCTYPE_CLOUD;

        /**
         * Username, password and company code are separate rows; WIRELESS_AUTOSYNC_DEFAULT, 0,
         * goes with PREF_KEY_WIRELESS_AUTOSYNCTIME.
         */
        static public final String PREF_KEY_WIRELESS_USERNAME = "wirelessUsername";
        static public final String PREF_KEY_WIRELESS_PASSWORD = "wirelessPassword";
        static public final String PREF_KEY_WIRELESS_COMPANYCODE = "wirelessCompanyCode";
        static public final String PREF_KEY_WIRELESS_LASTSYNCTIME = "wirelessLastSyncTime";
        static public final String PREF_KEY_WIRELESS_AUTOSYNCTIME = "wirelessAutoSyncTime";
        public static final long WIRELESS_AUTOSYNC_DEFAULT = 0;
        /**
         * The calendar key holds several account ids, while contacts have one key for the default
         * account and one for the list.
         */
        static public final String PREF_KEY_CALENDAR_ACCOUNTS = "calendarAccountIds";
        static public final String PREF_KEY_CONTACT_ACCOUNT_DEFAULT = "accountContactDefault";
        static public final String PREF_KEY_CONTACT_ACCOUNT_LIST = "accountContactList";
        /**
         * Device description values are kept under separate keys, one row each.
         */
        static public final String PREF_KEY_MANUFACTURER = "manufacturer";
        static public final String PREF_KEY_MODEL = "model"; 
        static public final String PREF_KEY_DEVICE = "device"; 
        static public final String PREF_KEY_DEVICE_OS_VERSION = "deviceOsVersion";
        static public final String PREF_KEY_PIM_NAME = "pimName";
        static public final String PREF_KEY_DEVICE_ID = "deviceId";
        static public final String PREF_KEY_UNIQUE_DEVICE_ID = "uniqueDeviceID";
        static public final String PREF_KEY_BRAND = "brand";
        /**
         * Tri-state unlock mode: -1 unspecified, which is the default, 0 text and 1 code; the
         * encryption unlock mode further down repeats this -1, 0, 1 pattern.
         */
        static public final String PREF_KEY_PRIVACY_UNLOCK_MODE = "privacyUnlockMode";
        public static final long PRIVACY_UNLOCK_MODE_UNSPECIFIED = -1;
        public static final long PRIVACY_UNLOCK_MODE_TEXT = 0;
        public static final long PRIVACY_UNLOCK_MODE_CODE = 1;
        public static final long PRIVACY_UNLOCK_MODE_DEFAULT = PRIVACY_UNLOCK_MODE_UNSPECIFIED;
        static public final String PREF_KEY_PRIVATE_PASSWORD = "privatePassword";
        static public final String PREF_KEY_PRIVATE_TIMEOUT = "privateTimeout";
        /**
         * 1000 * 60 * 5 = 300,000 milliseconds, five minutes, evaluated in int arithmetic and
         * widened to long.
         */
        public static final long PRIVATE_TIMEOUT_DEFAULT = 1000 * 60 * 5;
        /**
         * The A and D suffixes mark two separate excluded-category rows; the wireless and cloud
         * keys later use the letters A, M, D, T and H the same way, one row per letter.
         */
        static public final String PREF_KEY_EXCLUDED_CATEGORIES_A = "excludedCategoriesA";
        static public final String PREF_KEY_EXCLUDED_CATEGORIES_D = "excludedCategoriesD";
        /**
         * Alarm bookkeeping keeps separate next time, id, location and description rows for events
         * and for tasks, so the two kinds of alarm are tracked independently.
         */
        static public final String PREF_KEY_LAST_ALARM_TIME = "alarmLast";
        static public final String PREF_KEY_ALARM_NEXT_LOCATION_EVENT = "alarmNextLocationEvent";
        static public final String PREF_KEY_ALARM_NEXT_DESCRIPTION_EVENT = "alarmNextDescriptionEvent";
        static public final String PREF_KEY_ALARM_NEXT_LOCATION_TASK = "alarmNextLocationTask";
        static public final String PREF_KEY_ALARM_NEXT_DESCRIPTION_TASK = "alarmNextDescriptionTask";
        static public final String PREF_KEY_ALARM_SOUND_URI = "alarmSoundUri";
        static public final String PREF_KEY_CURRENT_ALARM_TIME = "alarmPending";
        static public final String PREF_KEY_ALARM_NEXT_TIME_EVENT = "alarmNextTimeEvent";
        static public final String PREF_KEY_ALARM_NEXT_ID_EVENT = "alarmNextIDEvent";
        static public final String PREF_KEY_ALARM_NEXT_TIME_TASK = "alarmNextTimeTask";
        static public final String PREF_KEY_ALARM_NEXT_ID_TASK = "alarmNextIDTask";
        static public final String PREF_KEY_EXPENSE_CATEGORY = "expenseCategory";
        static public final String PREF_KEY_EXPENSE_DEFAULT_CURRENCY = "expenseDefaultCurrency";
        static public final String PREF_KEY_HISTORY_CATEGORY = "historyCategory";
        static public final String PREF_KEY_TASK_DEFAULT_DUE_DATE = "taskDefaultDueDate";
        /**
         * Int codes 0 for no default due date and 1 for today, with none as the default.
         */
        public static final int TASK_DEFAULT_DATE_NONE = 0; // no default due date
        public static final int TASK_DEFAULT_DATE_TODAY = 1; // use todays date as the default
        public static final int TASK_DEFAULT_DATE_DEFAULT = TASK_DEFAULT_DATE_NONE;
        static public final String PREF_KEY_DB_CREATED = "dbCreated";
        static public final String PREF_KEY_CALENDAR_WEEKVIEW_SCALE = "calendarWeekViewScale";
        /**
         * Defaults to 100, the same starting value as CALENDAR_DAYVIEW_SCALE_DEFAULT.
         */
        public static final long CALENDAR_WEEKVIEW_SCALE_DEFAULT = 100;
        static public final String PREF_KEY_BLUETOOTH_DEVICE_ADDRESS = "bluetoothDeviceAddress";
        static public final String PREF_KEY_BLUETOOTH_DEVICE_NAME = "bluetoothDeviceName";
        static public final String PREF_KEY_TIME_PICKER_INTERVAL = "timePickerInterval";
        public static final long TIME_PICKER_INTERVAL_DEFAULT = 5;
        static public final String PREF_KEY_ERRORCHECK_FAILED = "errorCheckFailed";
        static public final String PREF_KEY_SYNCCALENDARTOANDROIDAPP = "syncCalendarToAndroidApp";
        static public final String PREF_KEY_ERRORCHECK_LASTPCSYNC = "errorCheckLastPCSync";
        
        static public final String PREF_KEY_VERSION_CODE = "versionCode";
        static public final String PREF_KEY_SDKVERSION = "SDKVersion";
        static public final String PREF_KEY_OSVERSION = "OSVersion";
        static public final String PREF_KEY_LASTSCREENVISITED = "lastScreen";
        static public final String PREF_KEY_LASTSYNC_USB = "lastSyncUSB";
        static public final String PREF_KEY_LASTSYNC_WIFI = "lastSyncWifi";
        static public final String PREF_KEY_LASTSYNC_CLSH = "lastSyncCLSH";
        /**
         * Tablet mode codes 0 to 2, default 0, off.
         */
        static public final String PREF_KEY_TABLET_MODE = "tabletMode";
        public static final long TABLET_MODE_OFF = 0;
        public static final long TABLET_MODE_HORIZONTAL_VERTICAL = 1;
        public static final long TABLET_MODE_HORIZONTAL = 2;
        public static final long TABLET_MODE_DEFAULT = TABLET_MODE_OFF;
        
        /**
         * Advertisement levels 0 to 3 in rising order, default 0, off.
         */
        static public final String PREF_KEY_ADVERTISEMENTS = "advertisements";
        public static final long ADVERTISEMENTS_OFF = 0;
        public static final long ADVERTISEMENTS_ON = 1;
        public static final long ADVERTISEMENTS_MORE = 2;
        public static final long ADVERTISEMENTS_ALWAYS = 3;
        public static final long ADVERTISEMENTS_DEFAULT = ADVERTISEMENTS_OFF;
        
        // sync settings
        static public final String PREF_KEY_SYNC_DIRECTION = "syncDirection";
        /**
         * Direction is coded by sign: 1 PC to HH, -1 HH to PC and 0 both ways.
         */
        static public final long SYNC_DIRECTION_PC_TO_HH = 1;
        static public final long SYNC_DIRECTION_HH_TO_PC = -1;
        static public final long SYNC_DIRECTION_BOTH = 0;
        
        /**
         * SYNCMODE_SLOW and SYNCMODE_FAST are short while SYNCMODE_DEFAULT is long; the short
         * values widen to long, so comparing a stored long against them works.
         */
        public static final short SYNCMODE_SLOW = 0;
        public static final short SYNCMODE_FAST = 1;
        public static final long SYNCMODE_DEFAULT = SYNCMODE_SLOW;
        public static final String PREF_KEY_SYNC_MODE = "syncMode";
        
        public static final String PREF_KEY_MEMO_DISPLAY_STYLE = "memoDisplayStyle";
        public static final String PREF_KEY_TASK_DISPLAY_STYLE = "taskDisplayStyle";

        /**
         * Priority styles 0 basic, 1 numeric and 2 alpha; Tasks.getPriorityStyle reads this key,
         * and Tasks.getMaxPriority and normalizePriority use a range of 5 only for
         * PRIORITY_NUMERIC and 3 for the other two.
         */
        public static final String PREF_KEY_PRIORITY_STYLE = "priorityStyle";
        public static final long PRIORITY_BASIC = 0;
        public static final long PRIORITY_NUMERIC = 1;
        public static final long PRIORITY_ALPHA = 2;

        public static final String PREF_KEY_USE_DEJAJOURNAL = "useDejaJournal";
        public static final int USE_DEJAJOURNAL_DEFAULT = 1;
        
        // ** GroupBy Defines
        public static final String PREF_KEY_GROUPBY_CONTACTS = "groupByContacts";
        /**
         * In each GROUPBY group DEFAULT and NONE are both 0, so an unset value means no grouping;
         * the non-zero codes are numbered per record type, for example 1 is CATEGORY for contacts
         * but LOCATION for events and tasks.
         */
        public static final long GROUPBY_CONTACTS_DEFAULT = 0;
        public static final long GROUPBY_CONTACTS_NONE = 0;
        public static final long GROUPBY_CONTACTS_CATEGORY = 1;
        public static final long GROUPBY_CONTACTS_CITY = 2;
        public static final long GROUPBY_CONTACTS_CITY_ZIP = 3;
        public static final long GROUPBY_CONTACTS_COMPANY = 4;

        /**
         * Event grouping codes 0 to 2; CATEGORY is 2 here, not 1 as for contacts, memos and
         * history.
         */
        public static final String PREF_KEY_GROUPBY_EVENTS = "groupByEvents";
        public static final long GROUPBY_EVENTS_DEFAULT = 0;
        public static final long GROUPBY_EVENTS_NONE = 0;
        public static final long GROUPBY_EVENTS_LOCATION = 1;
        public static final long GROUPBY_EVENTS_CATEGORY = 2;
        
        /**
         * Memo grouping codes 0 none, 1 category and 2 contacts.
         */
        public static final String PREF_KEY_GROUPBY_MEMO = "groupByMemos";
        public static final long GROUPBY_MEMOS_DEFAULT = 0;
        public static final long GROUPBY_MEMOS_NONE = 0;
        public static final long GROUPBY_MEMOS_CATEGORY = 1;
        public static final long GROUPBY_MEMOS_CONTACTS = 2;

        /**
         * Task grouping has the widest set, codes 0 to 7, including due date and GTD status.
         */
        public static final String PREF_KEY_GROUPBY_TASKS = "groupByTasks";
        public static final long GROUPBY_TASKS_DEFAULT = 0;
        public static final long GROUPBY_TASKS_NONE = 0;
        public static final long GROUPBY_TASKS_LOCATION = 1;
        public static final long GROUPBY_TASKS_CATEGORY = 2;
        public static final long GROUPBY_TASKS_PRIORITY = 3;
        public static final long GROUPBY_TASKS_STATUS = 4;
        public static final long GROUPBY_TASKS_CONTACTS = 5;
        public static final long GROUPBY_TASKS_DUEDATE = 6;
        public static final long GROUPBY_TASKS_GTDSTATUS = 7;
        
        /**
         * Expense grouping codes 0 to 5, with currency at 4 and contacts at 5.
         */
        public static final String PREF_KEY_GROUPBY_EXPENSE = "groupByExpenses";
        public static final long GROUPBY_EXPENSES_DEFAULT = 0;
        public static final long GROUPBY_EXPENSES_NONE = 0;
        public static final long GROUPBY_EXPENSES_LOCATION = 1;
        public static final long GROUPBY_EXPENSES_CATEGORY = 2;
        public static final long GROUPBY_EXPENSES_TYPE = 3;
        public static final long GROUPBY_EXPENSES_CURRENCY = 4;
        public static final long GROUPBY_EXPENSES_CONTACTS = 5;
        
        /**
         * History grouping codes 0 to 3.
         */
        public static final String PREF_KEY_GROUPBY_HISTORY = "groupByHistory";
        public static final long GROUPBY_HISTORY_DEFAULT = 0;
        public static final long GROUPBY_HISTORY_NONE = 0;
        public static final long GROUPBY_HISTORY_CATEGORY = 1;
        public static final long GROUPBY_HISTORY_TYPE = 2;
        public static final long GROUPBY_HISTORY_CONTACTS = 3;
        
        // event settings
        public static final String PREF_KEY_ALARM_DEFAULT = "alarmDefault";
        /**
         * Both alarm defaults are -1, the same number Events.ALARM_NOT_SET uses for alarmMins.
         */
        public static final long ALARM_DEFAULT = -1;
        public static final String PREF_KEY_ALARM_ALLDAY_DEFAULT = "alarmAlldayDefault";
        public static final long ALARM_ALLDAY_DEFAULT = -1;
        public static final String PREF_KEY_DEFAULT_DURATION = "defaultDuration"; // duration of new events entered on the device
        /**
         * DEFAULT_DURATION_DEFAULT is an int 60, unlike the long defaults around it.
         */
        public static final int DEFAULT_DURATION_DEFAULT = 60;
        public static final String PREF_KEY_TIMEZONE_PROMPT = "timezonePrompt";
        public static final long TIMEZONE_PROMPT_DEFAULT = 0; 
        public static final String PREF_KEY_USE_ISO_DATES = "useISODates";
        public static final int USE_ISO_DATES_DEFAULT = 0;
        public static final String PREF_KEY_NEWANDROIDCALENDAR = "newAndroidCalendar";
        public static final String PREF_KEY_CALENDAR_CATEGORY = "calendarCategory";
        public static final String PREF_KEY_ALLDAY_ROWS = "alldayRows";
        /**
         * ALLDAY_ROWS_DEFAULT is 1.
         */
        public static final long ALLDAY_ROWS_DEFAULT = 1;
        public static final String PREF_KEY_SYNC_ANDROID_CALENDAR_TO_PC = "syncAndroidCalendarToPC";
        /**
         * The Android calendar, contacts and contact-notes sync switches all default to 1.
         */
        public static final long SYNC_ANDROID_CALENDAR_DEFAULT = 1;
        public static final String PREF_KEY_SYNC_ANDROID_CONTACTS_TO_PC = "syncAndroidContactsToPC";
        public static final long SYNC_ANDROID_CONTACTS_DEFAULT = 1;
        public static final String PREF_KEY_SYNC_ANDROID_CONTACT_NOTES = "syncAndroidContactNotes";
        public static final long SYNC_ANDROID_CONTACT_NOTES_DEFAULT = 1;
        public static final String PREF_KEY_LAST_DEVICE_TIMEZONE = "lastDeviceTimezone";
        public static final String PREF_KEY_DEBUG_SHOWMORE = "debugShowMore";
        public static final String PREF_KEY_CONTACT_BATCH_SIZE = "contactBatchSize";
        /**
         * CONTACT_BATCH_SIZE_DEFAULT is 50.
         */
        public static final long CONTACT_BATCH_SIZE_DEFAULT = 50;
        public static final String PREF_KEY_NOLOGCLEAR = "nologclear";
        /**
         * The stored text is "estimatedContactContact"; rows are matched by that exact string.
         */
        public static final String PREF_KEY_ESTIMATED_CONTACT_COUNT = "estimatedContactContact";
        public static final String PREF_KEY_SWIPE_LEFT_ACTION = "swipeLeftAction";
        /**
         * Swipe codes 0 to 5 are shared by the left and right swipe keys, and both defaults are 0,
         * SWIPE_ACTION_SHOWSWIPEMENU.
         */
        public static final long SWIPE_RIGHT_ACTION_DEFAULT = 0;
        public static final long SWIPE_LEFT_ACTION_DEFAULT = 0;
        public static final long SWIPE_ACTION_SHOWSWIPEMENU = 0;
        public static final long SWIPE_ACTION_CALL = 1;
        public static final long SWIPE_ACTION_SMS = 2;
        public static final long SWIPE_ACTION_EMAIL = 3;
        public static final long SWIPE_ACTION_MAP = 4;
        public static final long SWIPE_ACTION_CONTEXTMENU = 5;
        public static final String PREF_KEY_SWIPE_RIGHT_ACTION = "swipeRightAction";
        /**
         * USING and USE are different keys: USE is tri-state with -1 as undecided and as the
         * default, while USING defaults to 0.
         */
        public static final String PREF_KEY_USING_PHONE_LOCAL_TIME = "usingPhoneLocalTime";
        public static final long USING_PHONE_LOCAL_TIME_DEFAULT = 0;
        public static final String PREF_KEY_USE_PHONE_LOCAL_TIME = "usePhoneLocalTime";
        public static final long USE_PHONE_LOCAL_TIME_UNDECIDED = -1;
        public static final long USE_PHONE_LOCAL_TIME_YES = 1;
        public static final long USE_PHONE_LOCAL_TIME_NO = 0;
        public static final long USE_PHONE_LOCAL_TIME_DEFAULT = USE_PHONE_LOCAL_TIME_UNDECIDED;
        public static final String PREF_KEY_LOGGING = "logging";
        /**
         * 1000 * 60 * 60 * 24 * 2 is computed in int arithmetic as 172,800,000 before widening to
         * long; that fits under Integer.MAX_VALUE, 2,147,483,647, but the same product for 25 days
         * or more would overflow before widening.
         */
        public static final long LOGGING_DURATION = 1000 * 60 * 60 * 24 * 2; // 2 days
        public static final String PREF_KEY_LOGGING_ENDTIME = "logEndTime";
        public static final String PREF_KEY_FONT = "font";
        /**
         * Font codes are 0 and 2 to 6, with no code 1; FONT_DEFAULT is 5.
         */
        public static final long FONT_SYSTEM = 0;
        public static final long FONT_MONOSPACE = 2;
        public static final long FONT_SERIF = 3;
        public static final long FONT_SANSSERIF = 4;
        public static final long FONT_DEJAOFFICE = 5;
        public static final long FONT_DEFAULT = FONT_DEJAOFFICE;
        public static final long FONT_DEJAOFFICE_DECORATIVE = 6;
        public static final String PREF_KEY_SHOWMOREFONTS = "showMoreFonts";
        public static final long SHOW_MORE_FONTS_DEFAULT = 0;
        public static final String PREF_KEY_CALENDAR_DAYVIEW_SCALE = "calendarDayViewScale";
        public static final long CALENDAR_DAYVIEW_SCALE_DEFAULT = 100;
        public static final String PREF_KEY_CALENDAR_DAYS_PER_WEEK = "calendarDaysPerWeek";
        /**
         * Days shown per week default to 7 for the week view and 1 for the day view key.
         */
        public static final long CALENDAR_DAYS_PER_WEEK_DEFAULT = 7;
        public static final String PREF_KEY_CALENDAR_DAYS_PER_WEEK_DAYVIEW = "calendarDaysPerWeekDayview";
        public static final long CALENDAR_DAYS_PER_WEEK_DAYVIEW_DEFAULT = 1;
        public static final String PREF_KEY_FIRSTDAYOFWEEK = "firstDayOfWeek";
        public static final String PREF_KEY_CREATED_INITIAL_SHORTCUT = "createdInitialShortcut";
        public static final String PREF_KEY_FIRSTDEVICESYNC = "firstDeviceSync";
        public static final String PREF_KEY_THEME_BASE = "theme";
        /**
         * Theme codes are ints 0 and 1, default 0.
         */
        public static final int THEME_WHITE = 0;
        public static final int THEME_BLACK = 1;
        public static final int THEME_DEFAULT = THEME_WHITE;
        public static final String PREF_KEY_ADD_UNKNOWN_CONTACTS = "addUnknownContacts";
        public static final long ADD_UNKNOWN_CONTACTS_DEFAULT = 1;
        public static final String PREF_KEY_ADD_CALL_JOURNALS = "addCallJournals";
        /**
         * Call journal modes 0 never, 1 prompt, which is the default, and 2 automatic.
         */
        public static final long ADD_CALL_JOURNALS_NEVER = 0;
        public static final long ADD_CALL_JOURNALS_PROMPT = 1; 
        public static final long ADD_CALL_JOURNALS_AUTOMATIC = 2;
        public static final long ADD_CALL_JOURNALS_DEFAULT = ADD_CALL_JOURNALS_PROMPT;
        public static final String PREF_KEY_CALENDAR_ALARM_SOUND = "calendarAlarmSound";
        /**
         * Alarm sound defaults to 0 while vibrate and ring default to 1; insistent defaults to 0,
         * with an interval of 1000 * 60 = 60,000 ms.
         */
        public static final long CALENDAR_ALARM_SOUND_DEFAULT = 0;
        public static final String PREF_KEY_CALENDAR_ALARM_VIBRATE = "calendarAlarmVibrate";
        public static final long CALENDAR_ALARM_VIBRATE_DEFAULT = 1;
        public static final String PREF_KEY_CALENDAR_ALARM_RING = "calendarAlarmRing";
        public static final long CALENDAR_ALARM_RING_DEFAULT = 1;
        public static final String PREF_KEY_CALENDAR_ALARM_INSISTENT = "calendarAlarmInsistent";
        public static final long CALENDAR_ALARM_INSISTENT_DEFAULT = 0;
        public static final String PREF_KEY_CALENDAR_ALARM_INSISTENT_INTERVAL = "calendarAlarmInsistentInterval";
        public static final long CALENDAR_ALARM_INSISTENT_INTERVAL_DEFAULT = 1000 * 60;
        public static final String PREF_KEY_CONTACT_SORTORDER = "contactSortOrder";
        public static final String PREF_KEY_CONTACT_CATEGORYFILTER = "contactCategoryFilter";
        static public final String PREF_KEY_SHAKEBRIGHT_SWITCHAPPS = "shakeBrightSwitchApps";
        public static final long SHAKEBRIGHT_SWITCHAPPS_DEFAULT = 0;
        static public final String PREF_KEY_SHAKEBRIGHT_TIMEOUT = "shakeBrightTimeout";
        public static final long SHAKEBRIGHT_TIMEOUT_DEFAULT = 0;
        static public final String PREF_KEY_SHAKEBRIGHT_SENSITIVITY = "shakeBrightSensitivity";
        /**
         * Sensitivity bounds 10 to 100 with 50 as default; nothing in this class clamps a stored
         * value to these bounds.
         */
        public static final long SHAKEBRIGHT_SENSITIVITY_MIN = 10;
        public static final long SHAKEBRIGHT_SENSITIVITY_DEFAULT = 50;
        public static final long SHAKEBRIGHT_SENSITIVITY_MAX = 100;
        
        static public final String PREF_KEY_DAYVIEW_SHOW_STARTTIME = "dayViewShowStartTime";
        /**
         * Start-time display codes 0 to 3, default 1.
         */
        public static final long DAYVIEW_SHOW_STARTTIME_NEVER = 0;
        public static final long DAYVIEW_SHOW_STARTTIME_MINUTESZERO = 1;
        public static final long DAYVIEW_SHOW_STARTTIME_ALWAYS = 2; 
        public static final long DAYVIEW_SHOW_STARTTIME_ONELINE = 3;
        public static final long DAYVIEW_SHOW_STARTTIME_DEFAULT = DAYVIEW_SHOW_STARTTIME_MINUTESZERO;

        public static final String PREF_KEY_TASK_DEFAULT_START_DATE = "taskDefaultStartDate";
        
        /**
         * Sort and sort-direction keys are one row per list and level: tasks have three levels,
         * calendar and memos two, expenses two sort keys and history one.
         */
        static public final String PREF_KEY_CALENDAR_SECONDARY_SORT_DIRECTION = "calendarSecondarySortDirection";
        static public final String PREF_KEY_TASK_PRIMARY_SORT_DIRECTION = "taskPrimarySortDirection";
        static public final String PREF_KEY_TASK_SECONDARY_SORT_DIRECTION = "taskSecondarySortDirection";
        static public final String PREF_KEY_TASK_TERTIARY_SORT_DIRECTION = "taskTertiarySortDirection";
        static public final String PREF_KEY_CALENDAR_PRIMARY_SORT_DIRECTION = "calendarPrimarySortDirection";
        static public final String PREF_KEY_MEMO_PRIMARY_SORT_DIRECTION = "memoPrimarySortDirection";
        static public final String PREF_KEY_MEMO_SECONDARY_SORT_DIRECTION = "memoSecondarySortDirection";
        static public final String PREF_KEY_EVENT_TIME_LOCK = "eventTimeLock";
        /**
         * Codes 0 to 3 are not in clock order: 1 is 8 AM, 2 is 9 AM and 3 is 7 AM; 0, the current
         * time, is the default.
         */
        public static final long EVENT_TIME_LOCK_CURRENTTIME = 0;
        public static final long EVENT_TIME_LOCK_8AM = 1;
        public static final long EVENT_TIME_LOCK_9AM = 2;
        public static final long EVENT_TIME_LOCK_7AM = 3;
        public static final long EVENT_TIME_LOCK_DEFAULT = EVENT_TIME_LOCK_CURRENTTIME;
        public static final String PREF_KEY_MEMO_SECONDARY_SORT = "memoSecondarySort";
        public static final String PREF_KEY_CALENDAR_PRIMARY_SORT = "calendarPrimarySort";
        public static final String PREF_KEY_CALENDAR_SECONDARY_SORT = "calendarSecondarySort";
        public static final String PREF_KEY_MEMO_PRIMARY_SORT = "memoPrimarySort";
        public static final String PREF_KEY_TASK_PRIMARY_SORT = "taskPrimarySort";
        public static final String PREF_KEY_TASK_SECONDARY_SORT = "taskSecondarySort";
        public static final String PREF_KEY_TASK_TERTIARY_SORT = "taskTertiarySort";
        public static final String PREF_KEY_EXPENSE_PRIMARY_SORT = "expensePrimarySort";
        public static final String PREF_KEY_EXPENSE_SECONDARY_SORT = "expenseSecondarySort";
        public static final String PREF_KEY_HISTORY_PRIMARY_SORT = "historyPrimarySort";
        
        /**
         * MTP_SYNC_MODE_DEFAULT equals MTP_SYNC_MODE_AUTO, 0; ON is 1 and OFF is 2, so 0 does not
         * mean off here.
         */
        static public final String PREF_KEY_MTP_SYNC_MODE = "mtpSyncMode";
        static public final long MTP_SYNC_MODE_DEFAULT = 0;
        public static final long MTP_SYNC_MODE_AUTO = 0;
        public static final long MTP_SYNC_MODE_ON = 1;
        public static final long MTP_SYNC_MODE_OFF = 2;

        /**
         * XMPP_SHOW_MESSAGES_DEFAULT is an int 0; the last echo, sent and received values are
         * separate rows.
         */
        public static final String PREF_KEY_XMPP_SHOW_MESSAGES = "xmppShowMessages";
        public static final int XMPP_SHOW_MESSAGES_DEFAULT = 0;
        public static final String PREF_KEY_XMPP_LAST_MESSAGE_ECHO = "xmppLastMessageEcho";
        public static final String PREF_KEY_XMPP_LAST_MESSAGE_SENT = "xmppLastMessageSent";
        public static final String PREF_KEY_XMPP_LAST_MESSAGE_RECEIVED = "xmppLastMessageReceived";

        /**
         * TODAY_SORTBY codes 0 to 3 below go with PREF_KEY_TODAY_SORT_OPTION, default 0, subject.
         */
        public static final String PREF_KEY_TODAY_FUTURE_DAYS = "todayFutureDays";
        public static final String PREF_KEY_TODAY_SHOW_COMPLETED = "todayShowCompleted";
        public static final String PREF_KEY_TODAY_SHOW_TASKS = "todayShowTasks";
        public static final String PREF_KEY_TODAY_SHOW_CALENDAR = "todayShowCalendar";
        public static final String PREF_KEY_TODAY_SHOW_CONTACTS = "todayShowContacts";
        public static final String PREF_KEY_TODAY_SORT_OPTION = "todaySortOption";
        public static final String PREF_KEY_TODAY_PAST_EVENTS = "todayPastEvents";
        public static final String PREF_KEY_TODAY_SHOW_OPTIONS = "todayShowOptions";
        public static final String PREF_KEY_TODAY_ALLDAY_EVENTS = "todayAllDayEvents";
        
        public static final long TODAY_SORTBY_SUBJECT = 0;
        public static final long TODAY_SORTBY_PRIORITY = 1;
        public static final long TODAY_SORTBY_DUEDATE = 2;
        public static final long TODAY_SORTBY_ALARMDATE = 3;
        public static final long TODAY_SORTBY_DEFAULT = TODAY_SORTBY_SUBJECT;

        public static final String PREF_KEY_TASKS_IN_CALENDAR = "tasksInCalendar";
        public static final long DEFAULT_TASKS_IN_CALENDAR = 0;
        public static final String PREF_KEY_TASK_ROLLOVER_AUTO = "taskRolloverAuto";
        public static final String PREF_KEY_TASK_ROLLOVER_DATE = "taskRolloverDate";
        public static final String PREF_KEY_TASK_SEARCH_FIELDS = "taskSearchFields";

        public static final String PREF_KEY_WIRELESS_SWITCHDEVICES = "wirelessSwitchDevices";
        public static final String PREF_KEY_WIRELESS_WAITFORPC = "wirelessWaitForPC";
        public static final String PREF_KEY_WIRELESS_DISPLAYNAMEPC = "wirelessDisplayNamePC";

        public static final String PREF_KEY_WIRELESS_REREADPCNEXTSYNC = "wirelessRereadPCNextSync";
        public static final String PREF_KEY_WIRELESS_REREADHHNEXTSYNC = "wirelessRereadHHNextSync";
        public static final String PREF_KEY_WIRELESS_LASTSYNCSUCCEEDED = "wirelessLastSyncSucceeded";
        public static final String PREF_KEY_WIRELESS_LASTSYNCTIME_WEB = "wirelessLastSyncTimeWeb";
        public static final String PREF_KEY_WIRELESS_NEXTAUTOSYNC = "wirelessNextAutoSync";
        public static final String PREF_KEY_WIRELESS_PURGEHHNEXTSYNC = "wirelessPurgeHHNextSync";
        /**
         * One last-packet-number row overall plus one per letter A, M, D and T; the wireless
         * excluded-category keys follow the same letters.
         */
        public static final String PREF_KEY_WIRELESS_LASTPACKETNUMBER = "wirelessLastPacketNumber";
        public static final String PREF_KEY_WIRELESS_LASTPACKETNUMBERA = "wirelessLastPacketNumberA";
        public static final String PREF_KEY_WIRELESS_LASTPACKETNUMBERM = "wirelessLastPacketNumberM";
        public static final String PREF_KEY_WIRELESS_LASTPACKETNUMBERD = "wirelessLastPacketNumberD";
        public static final String PREF_KEY_WIRELESS_LASTPACKETNUMBERT = "wirelessLastPacketNumberT";
        public static final String PREF_KEY_WIRELESS_EXCLUDEDCATEGORIESA = "wirelessExcludedCategoriesA";
        public static final String PREF_KEY_WIRELESS_EXCLUDEDCATEGORIESM = "wirelessExcludedCategoriesM";
        public static final String PREF_KEY_WIRELESS_EXCLUDEDCATEGORIESD = "wirelessExcludedCategoriesD";
        public static final String PREF_KEY_WIRELESS_EXCLUDEDCATEGORIEST = "wirelessExcludedCategoriesT";
        public static final String PREF_KEY_WIRELESS_RESTART_ON_TYPE = "wirelessRestartOnType";
        public static final String PREF_KEY_WIRELESS_RESTART_OLD_LOW_PACKET= "wirelessRestartOldLowPacket";

        public static final String PREF_KEY_NO_ALARM_SOUND_DURING_MEETINGS = "noAlarmSoundDuringMeetings";
        public static final long NO_ALARM_SOUND_DURING_MEETINGS_DEFAULT = 0; // default to "off" 
        public static final String PREF_KEY_ACCOUNT = "accountId";

		public static final String PREF_KEY_RING_ALARM_IN_NATIVE = "ringAlarmInNative";
		public static final long RING_ALARM_IN_NATIVE_DEFAULT = 1;
        
        public static final String PREF_KEY_LAUNCH_IN_SEARCH_TODAY = "launchInSearchToday";
        /**
         * LAUNCH_IN_SEARCH_DEFAULT, an int 0, serves all seven launch-in-search keys, today
         * through history.
         */
        public static final int LAUNCH_IN_SEARCH_DEFAULT = 0;

        public static final String PREF_KEY_LAUNCH_IN_SEARCH_CALENDAR = "launchInSearchCalendar";
        public static final String PREF_KEY_LAUNCH_IN_SEARCH_TASKS = "launchInSearchTasks";
        public static final String PREF_KEY_LAUNCH_IN_SEARCH_CONTACTS = "launchInSearchContacts";
        public static final String PREF_KEY_LAUNCH_IN_SEARCH_MEMOS  = "launchInSearchMemos";
        public static final String PREF_KEY_LAUNCH_IN_SEARCH_EXPENSE  = "launchInSearchExpense";
        public static final String PREF_KEY_LAUNCH_IN_SEARCH_HISTORY  = "launchInSearchHistory";
        
        public static final String PREF_KEY_WIFI_LAST_OS = "wifiLastOS";
        /**
         * Last OS codes are ints: 0 unknown and also the default, 1 and 2 for the two named
         * systems.
         */
        public static final int WIFI_LAST_OS_DEFAULT = 0;
        public static final int WIFI_LAST_OS_UNKNOWN = 0;
        public static final int WIFI_LAST_OS_WINDOWS = 1;
        public static final int WIFI_LAST_OS_MAC = 2;

        public static final String PREF_KEY_WIFI_PASSWORD = "wifiPassword";

        public static final String PREF_KEY_WIFI_IP_INFO_BASE = "wifiIPInfo";
        
        public static final String PREF_KEY_CONDUITS = "conduits";
        
        /**
         * Same -1, 0, 1 tri-state as the privacy unlock mode; -1, unspecified, is the default.
         */
        public static final String PREF_KEY_ENCRYPTION_UNLOCK_MODE = "encryptionUnlockMode";
        public static final long ENCRYPTION_UNLOCK_MODE_UNSPECIFIED = -1;
        public static final long ENCRYPTION_UNLOCK_MODE_TEXT = 0;
        public static final long ENCRYPTION_UNLOCK_MODE_CODE = 1;
        public static final long ENCRYPTION_UNLOCK_MODE_DEFAULT = ENCRYPTION_UNLOCK_MODE_UNSPECIFIED;

        public static final String PREF_KEY_ENCRYPTION_TIMEOUT = "encryptionTimeout";
        /**
         * 1000 * 60 * 15 = 900,000 ms.
         */
        public static final long ENCRYPTION_TIMEOUT_DEFAULT = 1000 * 60 * 15; // 15 minutes
        
        // whether the Kindle USB instructions have been displayed to the user yet
        public static final String PREF_KEY_KINDLE_USB_INSTRUCTIONS_DISPLAYED = "kindleUsbInstructionsDisplayed";

        public static final String PREF_KEY_SNOOZE_TIME = "snoozeTime";
        /**
         * 300,000 ms, five minutes, typed int, while the similar PRIVATE_TIMEOUT_DEFAULT is long.
         */
        public static final int SNOOZE_TIME_DEFAULT = 1000 * 60 * 5;
        
        public static final String PREF_KEY_SNOOZE_LAST_VALUE = "snoozeLastValue";
        
        /**
         * The four direction switches share ANDROIDAUTOSYNC_SYNCDEFAULT, 0, and
         * ANDROIDAUTOSYNC_AUTOSYNC_DEFAULT, also 0, goes with the auto-sync time.
         */
        public static final String PREF_KEY_ANDROIDAUTOSYNC_SYNCCALENDAR_FROM_ANDROID = "androidAutoSyncSyncCalendarFromAndroid";
        public static final String PREF_KEY_ANDROIDAUTOSYNC_SYNCCALENDAR_TO_ANDROID = "androidAutoSyncSyncCalendarToAndroid";
        public static final String PREF_KEY_ANDROIDAUTOSYNC_SYNCCONTACTS_FROM_ANDROID = "androidAutoSyncSyncContactsFromAndroid";
        public static final String PREF_KEY_ANDROIDAUTOSYNC_SYNCCONTACTS_TO_ANDROID = "androidAutoSyncSyncContactsToAndroid";
        public static final String PREF_KEY_ANDROIDAUTOSYNC_AUTOSYNCTIME = "androidAutoSyncAutoSyncTime";
        public static final int ANDROIDAUTOSYNC_SYNCDEFAULT = 0;
        public static final String PREF_KEY_ANDROIDAUTOSYNC_NEXTAUTOSYNC = "androidAutoSyncNextAutoSync";
        public static final long ANDROIDAUTOSYNC_AUTOSYNC_DEFAULT = 0;
        public static final String PREF_KEY_SYNCTOOMANYRECORDSPROMPT = "syncTooManyRecordsPrompt";
        
        /**
         * Three phone account keys, one per suffix, share PHONE_ACCOUNT_DEFAULT, 0.
         */
        public static final String PREF_KEY_PHONE_ACCOUNT_HTC = "phoneAccountHTC";
        public static final long PHONE_ACCOUNT_DEFAULT = 0;
        public static final String PREF_KEY_PHONE_ACCOUNT_ESI = "phoneAccountESI";
        public static final String PREF_KEY_PHONE_ACCOUNT_SAMSUNG = "phoneAccountSamsung";
        
        public static final String PREF_KEY_SYNCSOURCEPACKAGE = "syncSourcePackage";
        
        public static final String PREF_KEY_CALENDAR_SHOW_COMPLETED = "calendarShowCompleted";
        public static final String PREF_KEY_TASK_SHOW_COMPLETED = "taskShowCompleted";
        public static final String PREF_KEY_CONTACTAPP = "contactApp";
 
        public static final String PREF_KEY_SYNC_CATEGORIES_TO_ACCOUNTS = "syncCategoriesToAccounts";
        public static final String PREF_KEY_SYNC_GROUP_TO_CATEGORY = "syncGroupToCategory";
        public static final long SYNC_GROUP_TO_CATEOGRY_DEFAULT = 0;
        /**
         * Push sync codes are ints 0 no, 1 yes, which is the default, and 2 prompt, named for the
         * PREF_KEY_PUSH_SYNC setting.
         */
        public static final int PUSH_SYNC_NO = 0;
        public static final int PUSH_SYNC_YES = 1;
        public static final int PUSH_SYNC_PROMPT = 2;
        public static final int PUSH_SYNC_DEFAULT = PUSH_SYNC_YES;
        
        /**
         * One cloud sync switch per letter A, M, D, T and H, each defaulting to int 1.
         */
        public static final String PREF_KEY_CLOUD_SYNC_A = "cloudSyncA";
        public static final String PREF_KEY_CLOUD_SYNC_M = "cloudSyncM";
        public static final String PREF_KEY_CLOUD_SYNC_D = "cloudSyncD";
        public static final String PREF_KEY_CLOUD_SYNC_T = "cloudSyncT";
        public static final String PREF_KEY_CLOUD_SYNC_H = "cloudSyncH";
        public static final int CLOUD_SYNC_A_DEFAULT = 1;
        public static final int CLOUD_SYNC_M_DEFAULT = 1;
        public static final int CLOUD_SYNC_D_DEFAULT = 1;
        public static final int CLOUD_SYNC_T_DEFAULT = 1;
        public static final int CLOUD_SYNC_H_DEFAULT = 1;

        public static final String PREF_KEY_LAST_LAUNCHED = "lastLaunched";
        public static final String PREF_KEY_PURGE = "purge";
        public static final String PREF_KEY_SDCARD_INSTALL_WARNING = "sdcardInstallWarning";
        public static final String PREF_KEY_SETUP_COMPLETE = "setupComplete";
        public static final int SETUP_COMPLETE_DEFAULT = 0;
    }
    
    /**
     * Define categories table
     */
    public static final class Categories implements BaseColumns 
    {
        /**
         * This class cannot be instantiated
         */
        private Categories() {}

        /**
         * Content URI for this table.
         */
        static public final Uri CONTENT_URI = Uri.parse("content://" + CL_Tables.AUTHORITY + "/categories");
        
        /**
         * The SQLITE creation string for the categories table
         */
        public static final String createTableStr = "CREATE TABLE IF NOT EXISTS categories(" +
        "autoid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + 
        "clxcategory TEXT DEFAULT '', " +
        "color TEXT DEFAULT '', " +
        "modifiedPC INTEGER DEFAULT 0, " +
        "modifiedHH INTEGER DEFAULT 0, " +
        "clxdeleted INTEGER DEFAULT 0, " +
        "isTask INTEGER DEFAULT 0, " +
        "isMemo INTEGER DEFAULT 0, " +
        "isCalendar INTEGER DEFAULT 0, " +
        "isContact INTEGER DEFAULT 0, " +
        "accountName TEXT, " +
        "accountType TEXT, " +
        "specialCode INTEGER DEFAULT 0, " +
        "colorIndex INTEGER DEFAULT -1, " +
        "accountCalendarId INTEGER DEFAULT 0," + 
        "isExpense INTEGER DEFAULT 0, " + 
        "ringtoneID INTEGER DEFAULT 0, " +
        "isHistory INTEGER DEFAULT 0, " + 
        "private INTEGER DEFAULT 0)";
        
        /**
         * Column names used in createTableStr, which runs CREATE TABLE IF NOT EXISTS, so it
         * changes nothing on a database that already has the table and columns added to the string
         * never reach an existing one. CATEGORY is "clxcategory", the same column name the
         * contacts, memos, events and tasks tables use, and their JOINED_CATEGORY strings qualify
         * it with this table's name.
         */
        static public final String AUTOID = "autoid";
        public static final String CATEGORY = "clxcategory";
        public static final String COLOR = "color";
        public static final String MODIFIED_PC = "modifiedPC";
        public static final String MODIFIED_HH = "modifiedHH";
        public static final String CLX_DELETED = "clxdeleted";
        public static final String IS_TASK = "isTask";
        public static final String IS_MEMO = "isMemo";
        public static final String IS_CALENDAR = "isCalendar";
        public static final String IS_CONTACT = "isContact";
        static public final String ACCOUNT_NAME = "accountName";
        static public final String ACCOUNT_TYPE = "accountType";
        static public final String SPECIALCODE = "specialCode";
        static public final String COLORINDEX = "colorIndex";
        public static final String ACCOUNT_CALENDAR_ID = "accountCalendarId";
        public static final String IS_EXPENSE = "isExpense";
        public static final String RINGTONEID = "ringtoneID";
        public static final String IS_HISTORY = "isHistory";
        public static final String PRIVATE = "private";

        /**
         * Default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = CATEGORY;
        
        /**
         * Index into COLORS used when a category has no usable color.
         */
        public static final int DEFAULT_COLORINDEX_NOCATEGORY = 10;

        /**
         * Number of colors for the category table indices.
         */
        public static final int COLOR_COUNT = 25;
       
        /**
         * list of items for the column projection
         */
        static public final String[] CATEGORIES_FIELDS_ALL = {
            _ID,   // 0
            CATEGORY, // 1
            COLOR, // 2
            ACCOUNT_NAME, // 3
            ACCOUNT_TYPE, // 4
            SPECIALCODE, // 5
            COLORINDEX, // 6
            MODIFIED_HH, // 7
            MODIFIED_PC, // 8
            ACCOUNT_CALENDAR_ID, // 9
            IS_CONTACT, // 10
            IS_CALENDAR, // 11
            IS_TASK, // 12
            IS_MEMO, // 13
            IS_EXPENSE, // 14
            RINGTONEID, // 15
            IS_HISTORY, // 16
            PRIVATE // 17
        };        
        
        /**
         * These values are positions in CATEGORIES_FIELDS_ALL.
         */
        public static final short ID_COL = 0;
        /**
         * MODIFIEDHH_COL is 7 and MODIFIEDPC_COL is 8 because MODIFIED_HH comes first in
         * CATEGORIES_FIELDS_ALL, even though these declarations list PC first.
         */
        public static final short CATEGORY_COL = 1;
        public static final short COLOR_COL = 2;
        public static final short ACCOUNTNAME_COL = 3;
        public static final short ACCOUNTTYPE_COL = 4;
        public static final short SPECIALCODE_COL = 5;
        public static final short COLORINDEX_COL = 6;
        public static final short MODIFIEDPC_COL = 8;
        public static final short MODIFIEDHH_COL = 7;
        public static final short ACCOUNTCALENDARID_COL = 9;
        public static final short IS_CONTACT_COL = 10;
        public static final short IS_CALENDAR_COL = 11;
        public static final short IS_TASK_COL = 12;
        public static final short IS_MEMO_COL = 13;
        public static final short IS_EXPENSE_COL = 14;
        public static final short RINGTONEID_COL = 15;
        public static final short IS_HISTORY_COL = 16;
        public static final short PRIVATE_COL = 17;
        
        /**
         * Account kinds reuse the record type codes, so ACCOUNT_CONTACTS is 1 and ACCOUNT_CALENDAR
         * is 2, widened to int.
         */
        public static final int ACCOUNT_CONTACTS = CONTACTS_RECORD_TYPE;
        public static final int ACCOUNT_CALENDAR = EVENTS_RECORD_TYPE;
        
        /**
         * One Random shared by every call to getRandomColorIndex and getRandomColor, created when
         * the class is loaded.
         */
        static private Random m_randColor = new Random();
        
        /**
         * specialCode values 100 for unfiled and 90 for all categories; 0, none, matches the
         * column default in createTableStr.
         */
        public static final int SPECIALCODE_UNFILED = 100; // All unfiled records will have this special category
        public static final int SPECIALCODE_ALLCATEGORIES = 90;
        public static final int SPECIALCODE_NONE = 0;
        
        // picks a random color index, skipping indices 10 to 14
        public static int getRandomColorIndex()
        {
            // nextInt(20) gives 0 to 19, and each of the five checks below moves values at or
            // above its threshold up by one, so 0 to 9 stay put and 10 to 19 become 15 to 24. For
            // example 10 passes all five checks and returns 15, while 19 returns 24. The result
            // never lands on 10, DEFAULT_COLORINDEX_NOCATEGORY, or on 11 to 14.
            int iIndex = m_randColor.nextInt(20);
            if(iIndex >= 10)
                iIndex++;
            if(iIndex >= 11)
                iIndex++;
            if(iIndex >= 12)
                iIndex++;
            if(iIndex >= 13)
                iIndex++;
            if(iIndex >= 14)
                iIndex++;
            return iIndex;
        }
        
        public static int getRandomColor()
        {
            // The index comes from getRandomColorIndex, so the result is one of the twenty palette
            // entries outside indices 10 to 14.
            return COLORS[getRandomColorIndex()];
        }
        
        public static int changeColorLuminosity(int iColor, double iLuminosity)
        {
            // Replaces l of the converted HSL value with iLuminosity, clamps it into 0 to 1 and
            // converts back through Utility.convertColor; a request of -0.2 becomes 0 and 1.5
            // becomes 1.
            Utility.ColorHSL hsl = Utility.convertColor(iColor);
            hsl.l = iLuminosity;
            if( hsl.l < 0)   // < 0 .. 1 >
                hsl.l = 0;
            if( hsl.l > 1)
                hsl.l = 1;
            return Utility.convertColor(hsl);
        }
        
        public static int maxLuminosity(int iColor, double iMaxLuminosity)
        {
            // Lowers l to iMaxLuminosity only when it is above that cap and then clamps into 0 to
            // 1; with a cap of 0.6, an l of 0.8 becomes 0.6 and 0.4 stays 0.4.
            Utility.ColorHSL hsl = Utility.convertColor(iColor);
            if( hsl.l > iMaxLuminosity)
                hsl.l = iMaxLuminosity;              
            if( hsl.l < 0)   // < 0 .. 1 >
                hsl.l = 0;
            if( hsl.l > 1)
                hsl.l = 1;
            return Utility.convertColor(hsl);
        }
        
        public static int minLuminosity(int iColor, double iMinLuminosity)
        {
            // Mirror of maxLuminosity: raises l to iMinLuminosity only when it is below that
            // floor, then clamps into 0 to 1.
            Utility.ColorHSL hsl = Utility.convertColor(iColor);
            if( hsl.l < iMinLuminosity)
                hsl.l = iMinLuminosity;
            if( hsl.l < 0)   // < 0 .. 1 >
                hsl.l = 0;
            if( hsl.l > 1)
                hsl.l = 1;
            return Utility.convertColor(hsl);
        }
        
        public static int borderColor(int iColor)
        {
            // Subtracts 0.25 from l and floors it at 0; since l only falls, no upper clamp is
            // needed, and an l of 0.7 becomes about 0.45.
            Utility.ColorHSL hsl = Utility.convertColor(iColor);
            hsl.l = hsl.l - .25;

            if( hsl.l < 0)
                hsl.l = 0;

            return Utility.convertColor(hsl);
        }

        public static int topGariantColor(int iColor)
        {
            // Adds 0.1 to l and caps it at 1; an l of 0.95 becomes 1.
            Utility.ColorHSL hsl = Utility.convertColor(iColor);
            hsl.l = hsl.l + 0.1;

            if( hsl.l > 1)
                hsl.l = 1;

            return Utility.convertColor(hsl);
        }
        
        /**
         * Convert a hex color string stored as BBGGRR to an Android color
         * @param sColor color in string form
         * @return Android color int
         */
        public static int ColorToAndroid(String sColor)
        {
            // Every fallback path, including any exception, returns
            // COLORS[DEFAULT_COLORINDEX_NOCATEGORY], so callers get a palette color instead of an
            // exception.
            int iReturn = 0;
            
            try
            {
                // Falls back to the palette default for null or empty text, for "ffffffff", "0"
                // and "000", and for any string of eight or more characters starting with F or f;
                // any other text goes on to be parsed.
                if(sColor == null || sColor.length() <= 0 || sColor.equalsIgnoreCase("ffffffff") || sColor.equalsIgnoreCase("0") || sColor.equalsIgnoreCase("000") || sColor.length() >= 8 && sColor.substring(0,1).equalsIgnoreCase("F"))
                    iReturn = COLORS[DEFAULT_COLORINDEX_NOCATEGORY];
                else
                {
                    // Parses the text as hexadecimal; text that is not hex, or a value beyond the
                    // int range such as the nine digits "123456789", throws NumberFormatException
                    // and lands in the catch below.
                    int rgb = Integer.parseInt(sColor, 16);
                    
                    // The masks keep bits 16 to 23, 8 to 15 and 0 to 7, so any digits above bit 23
                    // in a seven- or eight-digit value are dropped.
                    int r = (rgb & 0x00FF0000) >> 16;
                    int g = (rgb & 0x0000FF00) >> 8;
                    int b = rgb & 0x000000FF;
                    
                    // The text is BBGGRR, so the byte read into r is blue and the one read into b
                    // is red; passing them as rgb(b, g, r) restores the order. For "8040ff", r is
                    // 0x80 and b is 0xff, giving Color.rgb(255, 64, 128).
                    iReturn = Color.rgb(b, g, r);
                }
            }
            catch(Exception e)
            {
                // Logs the input with the exception and returns the same palette default as the
                // early fallback.
                Log.e(TAG, "ColorToAndroid(" + sColor + ")", e);
                iReturn = COLORS[DEFAULT_COLORINDEX_NOCATEGORY];
            }
            return iReturn;
        }

        public static String AndroidToColor(int c) 
        {
            // Inverse of ColorToAndroid: writes blue, green and red as two lowercase hex digits
            // each and drops alpha, so Color.rgb(255, 64, 128) becomes "8040ff", which
            // ColorToAndroid reads back to the same color.
            int r = Color.red(c);
            int g = Color.green(c);
            int b = Color.blue(c);

            return String.format("%02x%02x%02x", b, g, r);
        }

        public static String getFriendlyName(String sCategoryList) 
        {
            // Strips leading and trailing semicolons and turns each inner one into ", ", so
            // ";Work;Home;" gives "Work, Home"; null comes back as null, and inner empty entries
            // stay, so "A;;B" gives "A, , B".
            String s2 = sCategoryList;
            
            if(s2 != null)
            {
                while(s2.startsWith(";"))
                {
                    s2 = s2.substring(1);
                }

                while(s2.endsWith(";")) 
                {
                    s2 = s2.substring(0, s2.length() - 1);
                }
                
                s2 = s2.replace(";", ", ");
            }
            return s2;
        }

        public static String getFirstCategory(String sCategoryList) 
        {
            // Both overloads hand off to CL_Tables.getFirstEntryInList, this one with ";" and the
            // next with the caller's separator, so ";Work;Home;" yields "Work".
            return getFirstEntryInList(sCategoryList, ";");
        }

        public static String getFirstCategory(String sCategoryList, String sSeperator) 
        {
            return getFirstEntryInList(sCategoryList, sSeperator);
        }
        
        public static String[] categoriesToArray(String sCategories) 
        {
            // Splits on ";" and keeps only non-empty pieces, so ";A;;B;" gives {"A", "B"}; null or
            // empty input returns null rather than an empty array, while text made only of
            // semicolons returns an empty array.
            String[] sCategoryArray = null;
            ArrayList<String> arrayCategories = new ArrayList<String>();
            
            if(sCategories != null && sCategories.length() > 0) 
            {
                String[] sSplit = sCategories.split(";");
                for(String s : sSplit) 
                {
                    if(s != null && s.length() > 0)
                    {
                        arrayCategories.add(s);
                    }
                }
                sCategoryArray = arrayCategories.toArray(new String[arrayCategories.size()]);
            }
            
            return sCategoryArray;
        }
        
        public static String getNormalizedCategoryList(String sCategories)
        {
            // Wraps the list in single semicolons and collapses any run of them, so "A;;B" becomes
            // ";A;B;"; null, empty or separator-only input gives "", never null.
            String sReturn = sCategories;
            
            if(sCategories != null && sCategories.length() > 0)
            {
                if(sReturn.startsWith(";") == false)
                    sReturn = ";" + sReturn;
                
                if(sReturn.endsWith(";") == false)
                    sReturn = sReturn + ";";   
                
                // replace handles non-overlapping pairs in one pass, so ";;;" only drops to ";;";
                // the loop repeats until no pair is left, and a lone ";" is then turned into "".
                while(sReturn.contains(";;"))
                    sReturn = sReturn.replace(";;", ";");
                if(sReturn.equals(";"))
                    sReturn = "";
            }
            else
                sReturn = "";
            
            return sReturn;
        }

        public static String arrayToCategories(String[] sCategories) 
        {
            // Joins non-null, non-empty entries with ";" and normalizes the result, so {"A", null,
            // "", "B"} gives ";A;B;"; null, empty or all-empty arrays give "".
            String sCategoryList = "";
            if(sCategories != null && sCategories.length > 0) 
            {
                for(String s : sCategories) 
                {
                    if(s != null && s.length() > 0) 
                    {
                        if(sCategoryList.length() > 0) 
                        {
                            sCategoryList += ";";
                        }
                        sCategoryList += s;
                    }
                }
                sCategoryList = getNormalizedCategoryList(sCategoryList);
            }
            return sCategoryList;
        }
        
        public static int findCategoryIndex(int iColor, boolean bReallyTry) 
        {
            // Finds the COLORS entry nearest iColor by the sum of absolute red, green and blue
            // differences; with bReallyTry false it returns a palette index for any color, and
            // with bReallyTry true it returns -1 when even the closest entry differs by more than
            // 30.
            int iReturn = -1;
            int iClosestDifference = -1;
            
            // the red, green and blue of the color we're trying to match
            int r1 = Color.red(iColor); 
            int g1 = Color.green(iColor);
            int b1 = Color.blue(iColor);
            
            int iCount = Categories.COLORS.length;
            for(int i = 0; i < iCount; i++)
            {
                // Example: rgb(240, 150, 150) against COLORS[0], rgb(236, 147, 150), scores 4 + 3
                // + 0 = 7, well inside the limit of 30.
                int iDifference = Math.abs(Color.red(Categories.COLORS[i]) - r1);
                iDifference += Math.abs(Color.green(Categories.COLORS[i]) - g1);
                iDifference += Math.abs(Color.blue(Categories.COLORS[i]) - b1);
                
                // The -1 start makes the first entry count, and the strict less-than keeps the
                // lowest index on a tie.
                if(iClosestDifference == -1 || iDifference < iClosestDifference)
                {
                    iClosestDifference = iDifference;
                    iReturn = i;
                }                    
            }
            
            // A best score of exactly 30 still returns its index; only 31 and above give -1.
            if(bReallyTry && iClosestDifference > 30) // no color is close enough
                iReturn = -1;
            
            return iReturn;
        }
        
        /**
         * The 25 entries match COLOR_COUNT; DEFAULT_COLORINDEX_NOCATEGORY (10), findCategoryIndex
         * and getRandomColorIndex all index into this array, so reordering entries changes the
         * color that every stored index points to.
         */
        public static final int[] COLORS = 
        {
            Color.rgb(236, 147, 150),
            Color.rgb(246, 178, 128),
            Color.rgb(255, 218, 125),
            Color.rgb(255, 250, 135),
            Color.rgb(166, 221, 158),
            Color.rgb(156, 221, 200),
            Color.rgb(194, 207, 165),
            Color.rgb(151, 179, 221),
            Color.rgb(176, 156, 221),
            Color.rgb(214, 170, 191),
            Color.rgb(214, 217, 228),
            Color.rgb(95, 109, 138),
            Color.rgb(188, 188, 188),
            Color.rgb(101, 101, 101),
            Color.rgb(49, 49, 49),
            Color.rgb(192, 32, 42),
            Color.rgb(203, 91, 16),
            Color.rgb(193, 146, 34),
            Color.rgb(181, 176, 0),
            Color.rgb(61, 147, 51),
            Color.rgb(53, 150, 119),
            Color.rgb(114, 131, 71),
            Color.rgb(46, 90, 161),
            Color.rgb(92, 62, 161),
            Color.rgb(147, 67, 108)
        };
        
        public static boolean isColorDark(int iColor)
        {
            // True only when the conversion returned non-null and l is below 0.5; an l of exactly
            // 0.5 counts as neither dark here nor light in isColorLight.
            boolean bDark = false; 
            
            Utility.ColorHSL colorHSL = Utility.convertColor(iColor);
            if(colorHSL != null && colorHSL.l < 0.5)
                bDark = true;
            
            return bDark;
        }
        
        public static boolean isColorLight(int iColor)
        {
            // Strict mirror of isColorDark: true only when l is above 0.5.
            boolean bLight = false; 
            
            Utility.ColorHSL colorHSL = Utility.convertColor(iColor);
            if(colorHSL != null && colorHSL.l > 0.5)
                bLight = true;
            
            return bLight;
        }
    }

    /**
     * Define expense currency table
     */
    public static final class ExpenseCurrency implements BaseColumns 
    {
        /**
         * Content URI for this table.
         */
        static public final Uri CONTENT_URI = Uri.parse("content://" + CL_Tables.AUTHORITY + "/expensecurrency");
        
        /**
         * Key expense currency ID.
         */
        static public final String _ID = "_id";
        /**
         * Redeclares _ID with the same "_id" value as BaseColumns, hiding the interface field; the
         * four _COL values are the positions 0 to 3 in FIELDS_ALL.
         */
        public static final short ID_COL = 0;
        
        /**
         * Name of the currency
         */
        static public final String NAME = "name";
        public static final short NAME_COL = 1;

        /**
         * Digits for the currency. 
         */
        static public final String DIGITS = "digits";
        public static final short DIGITS_COL = 2;

        /**
         * Read only flag for the currency
         */
        static public final String READONLY = "readOnly";
        public static final short READONLY_COL = 3;
        
        /**
         * list of items for the column projection
         */
        static public final String[] FIELDS_ALL = {
            _ID,   // 0, ID_COL
            NAME, // 1, NAME_COL
            DIGITS, // 2, DIGITS_COL
            READONLY // 3, READONLY_COL
        };
    }

    /**
     * Define expense methods table
     */
    public static final class ExpenseMethods implements BaseColumns 
    {
        /**
         * Content URI for this table.
         */
        static public final Uri CONTENT_URI = Uri.parse("content://" + CL_Tables.AUTHORITY + "/expensemethods");
        
        /**
         * Key expense method ID.
         */
        static public final String _ID = "_id";
        /**
         * ID_COL and NAME_COL are positions 0 and 1 in FIELDS_ALL, with _ID again hiding the
         * BaseColumns field of the same value.
         */
        public static final short ID_COL = 0;
        
        /**
         * Name of the expense method
         */
        static public final String NAME = "name";
        public static final short NAME_COL = 1;
        
        /**
         * list of items for the column projection
         */
        static public final String[] FIELDS_ALL = {
            _ID,   // 0, ID_COL
            NAME // 1, NAME_COL
        };
    }

    /**
     * Define expense types table
     */
    public static final class ExpenseTypes implements BaseColumns 
    {
        /**
         * Content URI for this table.
         */
        static public final Uri CONTENT_URI = Uri.parse("content://" + CL_Tables.AUTHORITY + "/expensetypes");
        
        /**
         * Key expense type ID.
         */
        static public final String _ID = "_id";
        /**
         * Same two-column layout as ExpenseMethods: "_id" at 0 and "name" at 1.
         */
        public static final short ID_COL = 0;
        
        /**
         * Name of the expense type
         */
        static public final String NAME = "name";
        public static final short NAME_COL = 1;
        
        /**
         * list of items for the column projection
         */
        static public final String[] FIELDS_ALL = {
            _ID,   // 0, ID_COL
            NAME // 1, NAME_COL
        };
    }
    
    /**
     * Define contacts table
     */
    public static final class ClxContacts implements BaseColumns 
    {
        /**
         * This class cannot be instantiated
         */
        private ClxContacts() {}

        /**
         * Content URI for this table.
         */
        static public final Uri CONTENT_URI = Uri.parse("content://" + CL_Tables.AUTHORITY + "/contacts");

        /**
         * These names are grouped up front, while their _COL positions are declared further down
         * in projection order, from 108 to 137.
         */
        static public final String ANDROID_ACCOUNT_NAME = "androidAccountName";   // 132
        static public final String ANDROID_ACCOUNT_TYPE = "androidAccountType";
        public static final String CUSTOMNAME1 = "customName1";
        public static final String CUSTOMNAME2 = "customName2";
        public static final String CUSTOMNAME3 = "customName3";
        public static final String CUSTOMNAME4 = "customName4";
        public static final String CUSTOMNAME5 = "customName5";
        public static final String CUSTOMNAME6 = "customName6";
        public static final String CUSTOMNAME7 = "customName7";
        public static final String CUSTOMNAME8 = "customName8";
        static public final String CUSTOMNAME9 = "customName9";

        /**
         * The same multiContactIds and multiContactNames names appear in Memos, Events and Tasks,
         * where Tasks documents them as ;-separated lists.
         */
        public static final String MULTICONTACTIDS = "multiContactIds";
        public static final String MULTICONTACTNAMES = "multiContactNames";
        public static final String HASNOTE = "hasNote";

        public static final String HASHISTORY = "hasHistory";

        /**
         * hasNote and hasHistory are tri-state ints, 0 UNDEFINED, 1 YES and 2 NO, so 0 stays
         * distinct from an explicit no.
         */
        public static final int HASNOTE_UNDEFINED = 0;
        public static final int HASNOTE_YES = 1;
        public static final int HASNOTE_NO = 2;
        
        public static final int HASHISTORY_UNDEFINED = 0;
        public static final int HASHISTORY_YES = 1;
        public static final int HASHISTORY_NO = 2;

        /**
         * Default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "lastName ASC";

        /**
         * Qualified name of the categories table's category column, for queries that join contacts
         * with categories.
         */
        public static final String JOINED_CATEGORY = "categories.clxcategory";
        
        /**
         * ID for contact.
         */
        static public final String ID = "id";
        /**
         * Column 0 of CONTACT_FIELDS_ALL is "_id"; the ID name "id" sits at CONTACT_ID2_COL, 14.
         */
        static public final short CONTACT_ID_COL = 0;

        static public final String RECORD_TYPE = "recordType";
        /**
         * recordType is at 51, between prefix at 50 and suffix at 52, so its index is out of line
         * with where its name is declared.
         */
        static public final short CONTACT_RECORD_TYPE_COL = 51;
        static public final String CATEGORY = "clxcategory";
        static public final short CONTACT_CATEGORY_COL = 1;
        static public final String DISPLAYTEXT = "displayText";
        static public final short CONTACT_DISPLAYTEXT_COL = 2;
        static public final String EMAILCUSTOMLABEL1 = "emailCustomLabel1";
        static public final short CONTACT_EMAILCUSTOMLABEL1_COL = 3;
        static public final String EMAILCUSTOMLABEL2 = "emailCustomLabel2";
        static public final short CONTACT_EMAILCUSTOMLABEL2_COL = 4;
        static public final String EMAILCUSTOMLABEL3 = "emailCustomLabel3";
        static public final short CONTACT_EMAILCUSTOMLABEL3_COL = 5;
        static public final String EMAILLABEL1 = "emailLabel1";
        static public final short CONTACT_EMAILLABEL1_COL = 6;
        static public final String EMAILLABEL2 = "emailLabel2";
        static public final short CONTACT_EMAILLABEL2_COL = 7;
        static public final String EMAILLABEL3 = "emailLabel3";
        static public final short CONTACT_EMAILLABEL3_COL = 8;
        static public final String EMAILVALUE1 = "emailValue1";
        static public final short CONTACT_EMAILVALUE1_COL = 9;
        static public final String EMAILVALUE2 = "emailValue2";
        static public final short CONTACT_EMAILVALUE2_COL = 10;
        static public final String EMAILVALUE3 = "emailValue3";
        static public final short CONTACT_EMAILVALUE3_COL = 11;
        static public final String EXTERNAL_ID = "externalId";
        static public final short CONTACT_EXTERNAL_ID_COL = 12;
        static public final String FIRSTNAME = "firstName";
        static public final short CONTACT_FIRSTNAME_COL = 13; 
        /**
         * Position 14 in CONTACT_FIELDS_ALL holds "id", the ID name declared above.
         */
        static public final short CONTACT_ID2_COL = 14;
        static public final String LASTNAME = "lastName";
        static public final short CONTACT_LASTNAME_COL = 15;
        static public final String MIDDLENAME = "middleName";
        static public final short CONTACT_MIDDLENAME_COL = 16;
        static public final String MODIFIED_HH = "modifiedHH";
        /**
         * modifiedHH and modifiedPC are at 17 and 18 here, but at 8 and 3 in
         * CONTACT_FIELDS_IDLIST, so each projection needs its own constants.
         */
        static public final short CONTACT_MODIFIED_HH_COL = 17;
        static public final String MODIFIED_PC = "modifiedPC";
        static public final short CONTACT_MODIFIED_PC_COL = 18;
        static public final String NICKNAME = "nickname";
        static public final short CONTACT_NICKNAME_COL = 19;
        /**
         * The ten phone slots use three runs of ten columns, custom labels at 20 to 29, labels at
         * 30 to 39 and values at 40 to 49, which getPhoneCustomLabelCol, getPhoneLabelCol and
         * getPhoneValueCol rely on.
         */
        static public final String PHONECUSTOMLABEL1 = "phoneCustomLabel1";
        static public final short CONTACT_PHONECUSTOMLABEL1_COL = 20;
        static public final String PHONECUSTOMLABEL2 = "phoneCustomLabel2";
        static public final short CONTACT_PHONECUSTOMLABEL2_COL = 21;
        static public final String PHONECUSTOMLABEL3 = "phoneCustomLabel3";
        static public final short CONTACT_PHONECUSTOMLABEL3_COL = 22;
        static public final String PHONECUSTOMLABEL4 = "phoneCustomLabel4";
        static public final short CONTACT_PHONECUSTOMLABEL4_COL = 23;
        static public final String PHONECUSTOMLABEL5 = "phoneCustomLabel5";
        static public final short CONTACT_PHONECUSTOMLABEL5_COL = 24;
        static public final String PHONECUSTOMLABEL6 = "phoneCustomLabel6";
        static public final short CONTACT_PHONECUSTOMLABEL6_COL = 25;
        static public final String PHONECUSTOMLABEL7 = "phoneCustomLabel7";
        static public final short CONTACT_PHONECUSTOMLABEL7_COL = 26;
        static public final String PHONECUSTOMLABEL8 = "phoneCustomLabel8";
        static public final short CONTACT_PHONECUSTOMLABEL8_COL = 27;
        static public final String PHONECUSTOMLABEL9 = "phoneCustomLabel9";
        static public final short CONTACT_PHONECUSTOMLABEL9_COL = 28;
        static public final String PHONECUSTOMLABEL10 = "phoneCustomLabel10";
        static public final short CONTACT_PHONECUSTOMLABEL10_COL = 29;
        static public final String PHONELABEL1 = "phoneLabel1";
        static public final short CONTACT_PHONELABEL1_COL = 30;
        static public final String PHONELABEL2 = "phoneLabel2";
        static public final short CONTACT_PHONELABEL2_COL = 31;
        static public final String PHONELABEL3 = "phoneLabel3";
        static public final short CONTACT_PHONELABEL3_COL = 32;
        static public final String PHONELABEL4 = "phoneLabel4";
        static public final short CONTACT_PHONELABEL4_COL = 33;
        static public final String PHONELABEL5 = "phoneLabel5";
        static public final short CONTACT_PHONELABEL5_COL = 34;
        static public final String PHONELABEL6 = "phoneLabel6";
        static public final short CONTACT_PHONELABEL6_COL = 35;
        static public final String PHONELABEL7 = "phoneLabel7";
        static public final short CONTACT_PHONELABEL7_COL = 36;
        static public final String PHONELABEL8 = "phoneLabel8";
        static public final short CONTACT_PHONELABEL8_COL = 37;
        static public final String PHONELABEL9 = "phoneLabel9";
        static public final short CONTACT_PHONELABEL9_COL = 38;
        static public final String PHONELABEL10 = "phoneLabel10";
        static public final short CONTACT_PHONELABEL10_COL = 39;
        static public final String PHONEVALUE1 = "phoneValue1";
        static public final short CONTACT_PHONEVALUE1_COL = 40;
        static public final String PHONEVALUE2 = "phoneValue2";
        static public final short CONTACT_PHONEVALUE2_COL = 41;
        static public final String PHONEVALUE3 = "phoneValue3";
        static public final short CONTACT_PHONEVALUE3_COL = 42;
        static public final String PHONEVALUE4 = "phoneValue4";
        static public final short CONTACT_PHONEVALUE4_COL = 43;
        static public final String PHONEVALUE5 = "phoneValue5";
        static public final short CONTACT_PHONEVALUE5_COL = 44;
        static public final String PHONEVALUE6 = "phoneValue6";
        static public final short CONTACT_PHONEVALUE6_COL = 45;
        static public final String PHONEVALUE7 = "phoneValue7";
        static public final short CONTACT_PHONEVALUE7_COL = 46;
        static public final String PHONEVALUE8 = "phoneValue8";
        static public final short CONTACT_PHONEVALUE8_COL = 47;
        static public final String PHONEVALUE9 = "phoneValue9";
        static public final short CONTACT_PHONEVALUE9_COL = 48;
        static public final String PHONEVALUE10 = "phoneValue10";
        static public final short CONTACT_PHONEVALUE10_COL = 49;
        static public final String PREFIX = "prefix";
        static public final short CONTACT_PREFIX_COL = 50;
        static public final String SUFFIX = "suffix";
        static public final short CONTACT_SUFFIX_COL = 52;

        /**
         * Address fields come in runs of three, one column per address slot, from addrCity at 53
         * to 55 up to addrZipCode at 74 to 76; the getAddress*Col helpers add the slot number
         * minus one to the first column of each run.
         */
        static public final String ADDRESSCITY1 = "addrCity1";
        static public final short CONTACT_ADDRESSCITY1_COL = 53;
        static public final String ADDRESSCITY2 = "addrCity2";
        static public final short CONTACT_ADDRESSCITY2_COL = 54;
        static public final String ADDRESSCITY3 = "addrCity3";
        static public final short CONTACT_ADDRESSCITY3_COL = 55;
        static public final String ADDRESSCOUNTRY1 = "addrCountry1";
        static public final short CONTACT_ADDRESSCOUNTRY1_COL = 56;
        static public final String ADDRESSCOUNTRY2 = "addrCountry2";
        static public final short CONTACT_ADDRESSCOUNTRY2_COL = 57;
        static public final String ADDRESSCOUNTRY3 = "addrCountry3";
        static public final short CONTACT_ADDRESSCOUNTRY3_COL = 58;
        static public final String ADDRESSCUSTOMLABEL1 = "addrCustomLabel1";
        static public final short CONTACT_ADDRESSCUSTOMLABEL1_COL = 59;
        static public final String ADDRESSCUSTOMLABEL2 = "addrCustomLabel2";
        static public final short CONTACT_ADDRESSCUSTOMLABEL2_COL = 60;
        static public final String ADDRESSCUSTOMLABEL3 = "addrCustomLabel3";
        static public final short CONTACT_ADDRESSCUSTOMLABEL3_COL = 61;
        static public final String ADDRESSFREEFORMADDRESS1 = "addrFreeformAddress1";
        static public final short CONTACT_ADDRESSFREEFORMADDRESS1_COL = 62;
        static public final String ADDRESSFREEFORMADDRESS2 = "addrFreeformAddress2";
        static public final short CONTACT_ADDRESSFREEFORMADDRESS2_COL = 63;
        static public final String ADDRESSFREEFORMADDRESS3 = "addrFreeformAddress3";
        static public final short CONTACT_ADDRESSFREEFORMADDRESS3_COL = 64;
        static public final String ADDRESSLABEL1 = "addrLabel1";
        static public final short CONTACT_ADDRESSLABEL1_COL = 65;
        static public final String ADDRESSLABEL2 = "addrLabel2";
        static public final short CONTACT_ADDRESSLABEL2_COL = 66;
        static public final String ADDRESSLABEL3 = "addrLabel3";
        static public final short CONTACT_ADDRESSLABEL3_COL = 67;
        static public final String ADDRESSSTATE1 = "addrState1";
        static public final short CONTACT_ADDRESSSTATE1_COL = 68;
        static public final String ADDRESSSTATE2 = "addrState2";
        static public final short CONTACT_ADDRESSSTATE2_COL = 69;
        static public final String ADDRESSSTATE3 = "addrState3";
        static public final short CONTACT_ADDRESSSTATE3_COL = 70;
        static public final String ADDRESSSTREETADDRESS1 = "addrStreetAddress1";
        static public final short CONTACT_ADDRESSSTREETADDRESS1_COL = 71;
        static public final String ADDRESSSTREETADDRESS2 = "addrStreetAddress2";
        static public final short CONTACT_ADDRESSSTREETADDRESS2_COL = 72;
        static public final String ADDRESSSTREETADDRESS3 = "addrStreetAddress3";
        static public final short CONTACT_ADDRESSSTREETADDRESS3_COL = 73;
        static public final String ADDRESSZIPCODE1 = "addrZipCode1";
        static public final short CONTACT_ADDRESSZIPCODE1_COL = 74;
        static public final String ADDRESSZIPCODE2 = "addrZipCode2";
        static public final short CONTACT_ADDRESSZIPCODE2_COL = 75;
        static public final String ADDRESSZIPCODE3 = "addrZipCode3";
        static public final short CONTACT_ADDRESSZIPCODE3_COL = 76;
        static public final String COMPANYNAME = "companyName";
        static public final short CONTACT_COMPANYNAME_COL = 77;
        /**
         * jobTitle's index is declared before its name, but its position, 78, follows companyName
         * at 77 in the projection.
         */
        static public final short CONTACT_JOBTITLE_COL = 78;
        static public final String JOBTITLE = "jobTitle";
        static public final String NOTES = "notes";
        static public final short CONTACT_NOTES_COL = 79;
        static public final String IMCUSTOMLABEL1 = "imCustomLabel1";
        static public final short CONTACT_IMCUSTOMLABEL1_COL = 80;
        static public final String IMCUSTOMLABEL2 = "imCustomLabel2";
        static public final short CONTACT_IMCUSTOMLABEL2_COL = 81;
        static public final String IMCUSTOMLABEL3 = "imCustomLabel3";
        static public final short CONTACT_IMCUSTOMLABEL3_COL = 82;
        static public final String IMLABEL1 = "imLabel1";
        static public final short CONTACT_IMLABEL1_COL = 83;
        static public final String IMLABEL2 = "imLabel2";
        static public final short CONTACT_IMLABEL2_COL = 84;
        static public final String IMLABEL3 = "imLabel3";
        static public final short CONTACT_IMLABEL3_COL = 85;
        static public final String IMSERVICEPROTOCOL1 = "imServiceProtocol1";
        static public final short CONTACT_IMSERVICEPROTOCOL1_COL = 86;
        static public final String IMSERVICEPROTOCOL2 = "imServiceProtocol2";
        static public final short CONTACT_IMSERVICEPROTOCOL2_COL = 87;
        static public final String IMSERVICEPROTOCOL3 = "imServiceProtocol3";
        static public final short CONTACT_IMSERVICEPROTOCOL3_COL = 88;
        static public final String IMVALUE1 = "imValue1";
        static public final short CONTACT_IMVALUE1_COL = 89;
        static public final String IMVALUE2 = "imValue2";
        static public final short CONTACT_IMVALUE2_COL = 90;
        static public final String IMVALUE3 = "imValue3";
        static public final short CONTACT_IMVALUE3_COL = 91;
        static public final String URLLABEL1 = "urlLabel1";
        static public final short CONTACT_URLLABEL1_COL = 92;
        static public final String URLLABEL2 = "urlLabel2";
        static public final short CONTACT_URLLABEL2_COL = 93;
        static public final String URLLABEL3 = "urlLabel3";
        static public final short CONTACT_URLLABEL3_COL = 94;
        static public final String URLURL1 = "urlURL1";
        static public final short CONTACT_URLURL1_COL = 95;
        static public final String URLURL2 = "urlURL2";
        static public final short CONTACT_URLURL2_COL = 96;
        static public final String URLURL3 = "urlURL3";
        static public final short CONTACT_URLURL3_COL = 97;
        static public final String URLLABELVALUE1 = "urlLabelValue1";
        static public final short CONTACT_URLLABELVALUE1_COL = 98;
        static public final String URLLABELVALUE2 = "urlLabelValue2";
        static public final short CONTACT_URLLABELVALUE2_COL = 99;
        static public final String URLLABELVALUE3 = "urlLabelValue3";
        static public final short CONTACT_URLLABELVALUE3_COL = 100;
        static public final String VERSION = "version";
        static public final short CONTACT_VERSION_COL = 101;
        static public final String FULLNAME = "fullName";
        static public final short CONTACT_FULLNAME_COL = 102;
        static public final String PICTUREFILE = "pictureFile";
        static public final short CONTACT_PICTUREFILE_COL = 103;
        static public final String BIRTHDAY = "birthday";
        /**
         * birthday is 105 and children 104 because the projection lists children first, so these
         * indices do not follow declaration order.
         */
        static public final short CONTACT_BIRTHDAY_COL = 105;
        static public final String CHILDREN = "children";
        static public final short CONTACT_CHILDREN_COL = 104;
        static public final String ANNIVERSARY = "anniversary";
        static public final short CONTACT_ANNIVERSARY_COL = 106;
        static public final String SPOUSE = "spouse";
        static public final short CONTACT_SPOUSE_COL = 107;
        /**
         * Custom name columns 108 to 116 are followed by custom value columns 117 to 125, nine of
         * each, matching CONTACT_CUSTOM_MAX.
         */
        static public final short CONTACT_CUSTOMNAME1_COL = 108;
        static public final short CONTACT_CUSTOMNAME2_COL = 109;
        static public final short CONTACT_CUSTOMNAME3_COL = 110;
        static public final short CONTACT_CUSTOMNAME4_COL = 111;
        static public final short CONTACT_CUSTOMNAME5_COL = 112;
        static public final short CONTACT_CUSTOMNAME6_COL = 113;
        static public final short CONTACT_CUSTOMNAME7_COL = 114;
        static public final short CONTACT_CUSTOMNAME8_COL = 115;
        static public final short CONTACT_CUSTOMNAME9_COL = 116;
        public static final String CUSTOMVALUE1 = "customValue1";
        static public final short CONTACT_CUSTOMVALUE1_COL = 117;
        public static final String CUSTOMVALUE2 = "customValue2";
        static public final short CONTACT_CUSTOMVALUE2_COL = 118;
        public static final String CUSTOMVALUE3 = "customValue3";
        static public final short CONTACT_CUSTOMVALUE3_COL = 119;
        public static final String CUSTOMVALUE4 = "customValue4";
        static public final short CONTACT_CUSTOMVALUE4_COL = 120;
        public static final String CUSTOMVALUE5 = "customValue5";
        static public final short CONTACT_CUSTOMVALUE5_COL = 121;
        public static final String CUSTOMVALUE6 = "customValue6";
        static public final short CONTACT_CUSTOMVALUE6_COL = 122;
        public static final String CUSTOMVALUE7 = "customValue7";
        static public final short CONTACT_CUSTOMVALUE7_COL = 123;
        public static final String CUSTOMVALUE8 = "customValue8";
        static public final short CONTACT_CUSTOMVALUE8_COL = 124;
        static public final String CUSTOMVALUE9 = "customValue9";
        static public final short CONTACT_CUSTOMVALUE9_COL = 125;
        @Deprecated
        static public final String PICTUREFILESQUARE = "pictureFileSquare";  
        static public final short CONTACT_PICTUREFILESQUARE_COL = 126;
        static public final String MULTICATEGORY = "multiCategory";
        static public final short CONTACT_MULTICATEGORY_COL = 127;
        static public final String PRIVATE = "private"; 
        static public final short CONTACT_PRIVATE_COL = 128;
        static public final String WIRELESSID = "wirelessID";
        static public final short CONTACT_WIRELESSID_COL = 129;
        static public final String RINGTONEID = "ringtoneID"; 
        static public final short CONTACT_RINGTONEID_COL = 130;
        /**
         * modifiedForAndroid and the Android account name and type are at 131 to 133 in the full
         * projection and at 9 to 11 in CONTACT_FIELDS_IDLIST.
         */
        static public final String MODIFIED_FOR_ANDROID = "modifiedForAndroid";
        static public final short CONTACT_MODIFIED_FOR_ANDROID_COL = 131;
        static public final short CONTACT_ANDROID_ACCOUNT_NAME_COL = 132;
        static public final short CONTACT_ANDROID_ACCOUNT_TYPE_COL = 133;
        static public final short CONTACT_MULTICONTACTIDS_COL = 134;
        static public final short CONTACT_MULTICONTACTNAMES_COL = 135;
        static public final short CONTACT_HASNOTE_COL = 136;
        static public final short CONTACT_HASHISTORY_COL = 137;
        static public final String DEPARTMENT = "department";
        static public final short CONTACT_DEPARTMENT_COL = 138;
        /**
         * Longitude and latitude alternate from 139 to 144, so each address slot takes a pair and
         * the helpers step by two.
         */
        static public final String ADDRESSLONGITUDE1 = "addrLong1";
        static public final short CONTACT_ADDRESSLONGITUDE1_COL = 139;
        static public final String ADDRESSLATITUDE1 = "addrLat1";
        static public final short CONTACT_ADDRESSLATITUDE1_COL = 140;
        static public final String ADDRESSLONGITUDE2 = "addrLong2";
        static public final short CONTACT_ADDRESSLONGITUDE2_COL = 141;
        static public final String ADDRESSLATITUDE2 = "addrLat2";
        static public final short CONTACT_ADDRESSLATITUDE2_COL = 142;
        static public final String ADDRESSLONGITUDE3 = "addrLong3";
        static public final short CONTACT_ADDRESSLONGITUDE3_COL = 143;
        static public final String ADDRESSLATITUDE3 = "addrLat3";
        /**
         * The 145 names in CONTACT_FIELDS_ALL below are written as literals, not as the constants
         * above, so a renamed column constant has to be changed in that array by hand too.
         */
        static public final short CONTACT_ADDRESSLATITUDE3_COL = 144;

        /**
         * list of items for the column projection
         */
        public static final String[] CONTACT_FIELDS_ALL = {"_id", "clxcategory", "displayText", "emailCustomLabel1",
                "emailCustomLabel2", "emailCustomLabel3", "emailLabel1", "emailLabel2", "emailLabel3", "emailValue1",
                "emailValue2", "emailValue3", "externalId", "firstName", "id", "lastName", "middleName", "modifiedHH",
                "modifiedPC", "nickname", "phoneCustomLabel1", "phoneCustomLabel2", "phoneCustomLabel3",
                "phoneCustomLabel4", "phoneCustomLabel5", "phoneCustomLabel6", "phoneCustomLabel7", "phoneCustomLabel8",
                "phoneCustomLabel9", "phoneCustomLabel10", "phoneLabel1", "phoneLabel2", "phoneLabel3", "phoneLabel4",
                "phoneLabel5", "phoneLabel6", "phoneLabel7", "phoneLabel8", "phoneLabel9", "phoneLabel10",
                "phoneValue1", "phoneValue2", "phoneValue3", "phoneValue4", "phoneValue5", "phoneValue6", "phoneValue7",
                "phoneValue8", "phoneValue9", "phoneValue10", "prefix", "recordType", "suffix", "addrCity1",
                "addrCity2", "addrCity3", "addrCountry1", "addrCountry2", "addrCountry3", "addrCustomLabel1",
                "addrCustomLabel2", "addrCustomLabel3", "addrFreeformAddress1", "addrFreeformAddress2",
                "addrFreeformAddress3", "addrLabel1", "addrLabel2", "addrLabel3", "addrState1", "addrState2",
                "addrState3", "addrStreetAddress1", "addrStreetAddress2", "addrStreetAddress3", "addrZipCode1",
                "addrZipCode2", "addrZipCode3", "companyName", "jobTitle", "notes", "imCustomLabel1", "imCustomLabel2",
                "imCustomLabel3", "imLabel1", "imLabel2", "imLabel3", "imServiceProtocol1", "imServiceProtocol2",
                "imServiceProtocol3", "imValue1", "imValue2", "imValue3", "urlLabel1", "urlLabel2", "urlLabel3",
                "urlURL1", "urlURL2", "urlURL3", "urlLabelValue1", "urlLabelValue2", "urlLabelValue3", "version",
                "fullName", "pictureFile", "children", "birthday", "anniversary", "spouse", "customName1",
                "customName2", "customName3", "customName4", "customName5", "customName6", "customName7", "customName8",
                "customName9", "customValue1", "customValue2", "customValue3", "customValue4", "customValue5",
                "customValue6", "customValue7", "customValue8", "customValue9", "pictureFileSquare", "multiCategory",
                "private", "wirelessID", "ringtoneID", "modifiedForAndroid", "androidAccountName", "androidAccountType",
                "multiContactIds", "multiContactNames", "hasNote", "hasHistory", "department", "addrLong1", "addrLat1",
                "addrLong2", "addrLat2", "addrLong3", "addrLat3"};

        /**
         * Short projection of identity, deletion, version, category and sync columns; the
         * CONTACT_IDLIST_* shorts are its positions 0 to 11, and it includes clxdeleted, which the
         * full projection does not.
         */
        public static final String[] CONTACT_FIELDS_IDLIST = {"_id", "id", "clxdeleted", "modifiedPC", "version",
                "clxcategory", "multiCategory", "wirelessID", "modifiedHH", "modifiedForAndroid", "androidAccountName",
                "androidAccountType"};

        public static final short CONTACT_IDLIST_ID = 0;
        public static final short CONTACT_IDLIST_ID2 = 1;
        public static final short CONTACT_IDLIST_CLX_DELETED = 2;
        public static final short CONTACT_IDLIST_MODIFIED_PC = 3;
        public static final short CONTACT_IDLIST_VERSION = 4;
        public static final short CONTACT_IDLIST_CATEGORY = 5;
        public static final short CONTACT_IDLIST_MULTICATEGORY = 6;
        public static final short CONTACT_IDLIST_WIRELESSID = 7;
        public static final short CONTACT_IDLIST_MODIFIED_HH = 8;
        public static final short CONTACT_IDLIST_MODIFIED_FOR_ANDROID_COL = 9;
        public static final short CONTACT_IDLIST_ANDROID_ACCOUNT_NAME_COL = 10;
        public static final short CONTACT_IDLIST_ANDROID_ACCOUNT_TYPE_COL = 11;
        
        /**
         * Slots run from 1 to CONTACT_PHONE_MAX; each name helper appends i to its prefix, so
         * getPhoneValue(3) is "phoneValue3", and nothing here checks the range.
         */
        static public final short CONTACT_PHONE_MAX = 10;
        static public String getPhoneCustomLabel(int i)
        {
            return "phoneCustomLabel" + i;
        }
        static public String getPhoneLabel(int i)
        {
            return "phoneLabel" + i;
        }
        static public String getPhoneValue(int i)
        {
            return "phoneValue" + i;
        }
        static public short getPhoneCustomLabelCol(int i)
        {
            // Column helpers add i - 1 to slot 1's position: getPhoneValueCol(3) is 40 + 2 = 42,
            // the index of "phoneValue3", while an i of 0 or 11 would point at a neighboring
            // field's column.
            return (short)(ClxContacts.CONTACT_PHONECUSTOMLABEL1_COL + i - 1);
        }
        static public short getPhoneLabelCol(int i)
        {
            return (short)(ClxContacts.CONTACT_PHONELABEL1_COL + i - 1);
        }
        static public short getPhoneValueCol(int i)
        {
            return (short)(ClxContacts.CONTACT_PHONEVALUE1_COL + i - 1);
        }
        
        /**
         * Three email slots: custom labels at 3 to 5, labels at 6 to 8 and values at 9 to 11, so
         * getEmailValueCol(2) is 9 + 1 = 10.
         */
        static public final short CONTACT_EMAIL_MAX = 3;
        static public String getEmailCustomLabel(int i)
        {
            return "emailCustomLabel" + i;
        }
        static public String getEmailLabel(int i)
        {
            return "emailLabel" + i;
        }
        static public String getEmailValue(int i)
        {
            return "emailValue" + i;
        }
        static public short getEmailCustomLabelCol(int i)
        {
            return (short)(ClxContacts.CONTACT_EMAILCUSTOMLABEL1_COL + i - 1);
        }
        static public short getEmailLabelCol(int i)
        {
            return (short)(ClxContacts.CONTACT_EMAILLABEL1_COL + i - 1);
        }
        static public short getEmailValueCol(int i)
        {
            return (short)(ClxContacts.CONTACT_EMAILVALUE1_COL + i - 1);
        }

        /**
         * Three address slots, each field a run of three columns; getAddressStateCol(2) is 68 + 1
         * = 69, the index of "addrState2".
         */
        static public final short CONTACT_ADDRESS_MAX = 3;
        static public String getAddressCity(int i)
        {
            return "addrCity" + i;
        }
        static public String getAddressCountry(int i)
        {
            return "addrCountry" + i;
        }
        static public String getAddressCustomLabel(int i)
        {
            return "addrCustomLabel" + i;
        }
        static public String getAddressFreeFormAddress(int i)
        {
            return "addrFreeformAddress" + i;
        }
        static public String getAddressLabel(int i)
        {
            return "addrLabel" + i;
        }
        static public String getAddressState(int i)
        {
            return "addrState" + i;
        }
        static public String getAddressStreetAddress(int i)
        {
            return "addrStreetAddress" + i;
        }
        static public String getAddressZipCode(int i)
        {
            return "addrZipCode" + i;
        }
        static public String getAddressLongitude(int i)
        {
            return "addrLong" + i;
        }
        static public String getAddressLatitude(int i)
        {
            return "addrLat" + i;
        }
        static public short getAddressCityCol(int i)
        {
            return (short)(ClxContacts.CONTACT_ADDRESSCITY1_COL + i - 1);
        }
        static public short getAddressCountryCol(int i)
        {
            return (short)(ClxContacts.CONTACT_ADDRESSCOUNTRY1_COL + i - 1);
        }
        static public short getAddressCustomLabelCol(int i)
        {
            return (short)(ClxContacts.CONTACT_ADDRESSCUSTOMLABEL1_COL + i - 1);
        }
        static public short getAddressFreeformAddressCol(int i)
        {
            return (short)(ClxContacts.CONTACT_ADDRESSFREEFORMADDRESS1_COL + i - 1);
        }
        static public short getAddressLabelCol(int i)
        {
            return (short)(ClxContacts.CONTACT_ADDRESSLABEL1_COL + i - 1);
        }
        static public short getAddressStateCol(int i)
        {
            return (short)(ClxContacts.CONTACT_ADDRESSSTATE1_COL + i - 1);
        }
        static public short getAddressStreetAddressCol(int i)
        {
            return (short)(ClxContacts.CONTACT_ADDRESSSTREETADDRESS1_COL + i - 1);
        }
        static public short getAddressZipCodeCol(int i)
        {
            return (short)(ClxContacts.CONTACT_ADDRESSZIPCODE1_COL + i - 1);
        }
        // longitude and latitude columns alternate, so each address uses two columns
        static public short getAddressLongitudeCol(int i)
        {
            // Example: getAddressLongitudeCol(2) is 139 + 2 = 141, "addrLong2", and
            // getAddressLatitudeCol(3) is 140 + 4 = 144, "addrLat3".
            return (short)(ClxContacts.CONTACT_ADDRESSLONGITUDE1_COL + (i - 1) * 2);
        }
        static public short getAddressLatitudeCol(int i)
        {
            return (short)(ClxContacts.CONTACT_ADDRESSLATITUDE1_COL + (i - 1) * 2);
        }
               
        /**
         * Three IM slots, each field a run of three columns from 80 to 91; getIMValueCol(1) is 89.
         */
        static public final short CONTACT_IM_MAX = 3;
        static public String getIMCustomLabel(int i)
        {
            return "imCustomLabel" + i;
        }
        static public String getIMLabel(int i)
        {
            return "imLabel" + i;
        }
        static public String getIMServiceProtocol(int i)
        {
            return "imServiceProtocol" + i;
        }
        static public String getIMValue(int i)
        {
            return "imValue" + i;
        }
        static public short getIMCustomLabelCol(int i)
        {
            return (short)(ClxContacts.CONTACT_IMCUSTOMLABEL1_COL + i - 1);
        }
        static public short getIMLabelCol(int i)
        {
            return (short)(ClxContacts.CONTACT_IMLABEL1_COL + i - 1);
        }
        static public short getIMServiceProtocolCol(int i)
        {
            return (short)(ClxContacts.CONTACT_IMSERVICEPROTOCOL1_COL + i - 1);
        }
        static public short getIMValueCol(int i)
        {
            return (short)(ClxContacts.CONTACT_IMVALUE1_COL + i - 1);
        }
                
        /**
         * Three URL slots at 92 to 100; getURLURLCol(3) is 95 + 2 = 97.
         */
        static public final short CONTACT_URL_MAX = 3;
        static public String getURLLabel(int i)
        {
            return "urlLabel" + i;
        }
        static public String getURLURL(int i)
        {
            return "urlURL" + i;
        }
        static public String getURLLabelValue(int i)
        {
            return "urlLabelValue" + i;
        }
        static public short getURLLabelCol(int i)
        {
            return (short)(ClxContacts.CONTACT_URLLABEL1_COL + i - 1);
        }
        static public short getURLURLCol(int i)
        {
            return (short)(ClxContacts.CONTACT_URLURL1_COL + i - 1);
        }
        static public short getURLLabelValueCol(int i)
        {
            return (short)(ClxContacts.CONTACT_URLLABELVALUE1_COL + i - 1);
        }
        
        /**
         * Nine custom name and value pairs; getCustomValueCol(9) is 117 + 8 = 125.
         */
        static public final short CONTACT_CUSTOM_MAX = 9;
        static public String getCustomName(int i)
        {
            return "customName" + i;
        }
        static public String getCustomValue(int i)
        {
            return "customValue" + i;
        }
        static public short getCustomNameCol(int i)
        {
            return (short)(ClxContacts.CONTACT_CUSTOMNAME1_COL + i - 1);
        }
        static public short getCustomValueCol(int i)
        {
            return (short)(ClxContacts.CONTACT_CUSTOMVALUE1_COL + i - 1);
        }

        public static Date convertBirthdayAnniversary(String sDate) 
        {
            // Parses an eight-character yyyyMMdd string into a Date at 00:00:00 in the default
            // time zone; null, empty or any other length returns null, and eight characters that
            // are not digits throw NumberFormatException to the caller.
            Date dt = null;
            Calendar cal = Calendar.getInstance();
            
            if (
                    sDate != null && 
                    sDate.equals("") == false && 
                    sDate.length() == 8 
                )
            {
                int iYear = Integer.parseInt(sDate.substring(0, 4));
                // One is subtracted because Calendar months start at 0, so month digits 03 become
                // Calendar index 2.
                int iMonth = Integer.parseInt(sDate.substring(4, 6)) - 1;
                int iDay = Integer.parseInt(sDate.substring(6, 8));
                
                // Calendar is lenient by default, so out-of-range parts roll over instead of
                // failing; a day of 32 moves into the following month.
                cal.set(iYear, iMonth, iDay, 0, 0, 0);
                dt = cal.getTime();
            }
            
            return dt;
        }
        
        public static String convertBirthdayAnniversary(Date date) 
        {
            // Formats a Date as yyyyMMdd in the default time zone, the reverse of the String
            // overload; null gives null, and a new SimpleDateFormat per call means no formatter is
            // shared between threads.
            String sDate = null;
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");            

            if (date != null)
                sDate = fmt.format(date);
            
            return sDate;
        }
        
        public static String createFullAddress(
                String sStreet, 
                String sCity, 
                String sState, 
                String sZip, 
                String sCountry
            )
        {
            // Joins the non-empty address parts with newlines, adding a newline only when text
            // already precedes the next non-empty part and skipping nulls; all-null input gives
            // "".
            String sFullAddress;
            boolean bZipBeforeCity = false;
            
            // countries where the zip code is written before the city
            if(
                    sCountry != null && 
                    (
                        sCountry.equalsIgnoreCase("Germany") ||
                        sCountry.equalsIgnoreCase("Deutschland") ||
                        sCountry.equalsIgnoreCase("Switzerland") ||
                        sCountry.equalsIgnoreCase("Schweiz") ||
                        sCountry.equalsIgnoreCase("Deutsch") ||
                        sCountry.equalsIgnoreCase("France") ||
                        sCountry.equalsIgnoreCase("Denmark") ||
                        sCountry.equalsIgnoreCase("Danmark")
                    )
                )
            {
                // The country test ignores case but needs the whole string, so "germany" matches
                // while "Germany " with a trailing space does not.
                bZipBeforeCity = true;
            }
            
            sFullAddress = sStreet;
            if(sFullAddress == null)
                sFullAddress = "";
            
            // For a zip-first country the zip comes right after the street: street "S", zip "Z",
            // city "C", state null and country "Germany" give "S\nZ\nC\nGermany", each part on its
            // own line.
            if(bZipBeforeCity)
            {
                if( sFullAddress.equals("") == false &&
                    sZip != null &&
                    sZip.equals("") == false)
                {
                    sFullAddress += "\n";
                }
                if(sZip != null)
                    sFullAddress += sZip;
            }

            if( sFullAddress.equals("") == false &&
                sCity != null &&
                sCity.equals("") == false)
            {
                sFullAddress += "\n";
            }
            if(sCity != null)
                sFullAddress += sCity;
            
            if( sFullAddress.equals("") == false &&
                sState != null &&
                sState.equals("") == false)
            {
                sFullAddress += "\n";
            }
            if(sState != null)
                sFullAddress += sState;
            
            // Otherwise the order is street, city, state, zip, country, so "S", "C", "ST", "Z" and
            // "X" give "S\nC\nST\nZ\nX".
            if(bZipBeforeCity == false)
            {
                if( sFullAddress.equals("") == false &&
                        sZip != null &&
                        sZip.equals("") == false)
                {
                    sFullAddress += "\n";
                }
                if(sZip != null)
                    sFullAddress += sZip;
            }

            if( sFullAddress.equals("") == false &&
                sCountry != null &&
                sCountry.equals("") == false)
            {
                sFullAddress += "\n";
            }
            if(sCountry != null)
                sFullAddress += sCountry;
            
            return sFullAddress;
        }
        
        public static String createFullName(
                    String sFirstName,
                    String sMiddleName,
                    String sLastName,
                    String sPrefix,
                    String sSuffix
                )
        {
            // With bReverseNameOrder false, the result comes from the else branch, which joins
            // prefix, first, middle, last and suffix with single spaces and skips null or empty
            // parts.
            boolean bReverseNameOrder = false;
            String sFullName;
            
            if(bReverseNameOrder)
            {
                sFullName = sLastName;
                if(sFullName == null)
                    sFullName = "";

                if( sFullName.equals("") == false &&
                    sSuffix != null &&
                    sSuffix.equals("") == false
                )
                {
                    sFullName += " ";
                }
                if(sSuffix != null)
                    sFullName += sSuffix;

                if( sFullName.equals("") == false &&
                        sPrefix != null &&
                        sPrefix.equals("") == false
                    )
                {
                    sFullName += ", ";
                }
                if(sPrefix != null)
                    sFullName += sPrefix;

                if( sFullName.equals("") == false &&
                        sFirstName != null &&
                        sFirstName.equals("") == false
                    )
                {
                    sFullName += " ";
                }
                if(sFirstName != null)
                    sFullName += sFirstName;

                if( sFullName.equals("") == false &&
                        sMiddleName != null &&
                        sMiddleName.equals("") == false
                    )
                {
                    sFullName += " ";
                }
                if(sMiddleName != null)
                    sFullName += sMiddleName;
            }
            // not reverse order, default
            else
            {
                // Example: prefix "Dr.", first "A", middle null, last "B" and suffix "" give "Dr.
                // A B"; all parts null give "".
                sFullName = sPrefix;
                if(sFullName == null)
                    sFullName = "";

                if( sFullName.equals("") == false &&
                        sFirstName != null &&
                        sFirstName.equals("") == false
                    )
                {
                    sFullName += " ";
                }
                if(sFirstName != null)
                    sFullName += sFirstName;

                if( sFullName.equals("") == false &&
                        sMiddleName != null &&
                        sMiddleName.equals("") == false
                    )
                {
                    sFullName += " ";
                }
                if(sMiddleName != null)
                    sFullName += sMiddleName;

                if( sFullName.equals("") == false &&
                        sLastName != null &&
                        sLastName.equals("") == false
                    )
                {
                    sFullName += " ";
                }
                if(sLastName != null)
                    sFullName += sLastName;

                if( sFullName.equals("") == false &&
                        sSuffix != null &&
                        sSuffix.equals("") == false
                    )
                {
                    sFullName += " ";
                }
                if(sSuffix != null)
                    sFullName += sSuffix;
            }
            
            return sFullName;
        }
        
        /**
         * Builds a "Last, First Middle" file-as string, falling back to the company name.
         * @param sFirstName
         * @param sMiddleName
         * @param sLastName
         * @param sCompanyName
         * @return the file-as string
         */
        public static String createFileAs(
                    String sFirstName,
                    String sMiddleName,
                    String sLastName,
                    String sCompanyName
                )
        {
            // Builds last name, comma, then first and middle joined by a space: first "A", middle
            // "M" and last "B" give "B, A M", no last name gives "A M", and with no name parts at
            // all a non-empty company name is returned, otherwise "".
            String sFileAs = sLastName;
            if(sFileAs == null)
                sFileAs = "";

            String sAfterComma = sFirstName;
            if(sAfterComma == null)
                sAfterComma = "";

            if(
                    sMiddleName != null &&
                    sMiddleName.equals("") == false
                )
            {
                if(sAfterComma.equals(""))
                {
                    sAfterComma = sMiddleName;
                }
                else
                {
                    sAfterComma += " " + sMiddleName;
                }
            }

            if(sAfterComma.equals("") == false)
            {
                if(sFileAs.equals(""))
                {
                    sFileAs = sAfterComma;
                }
                else
                {
                    sFileAs += ", " + sAfterComma;
                }
            }
            
            if( 
                    sFileAs.equals("") &&
                    sCompanyName != null &&
                    sCompanyName.equals("") == false
               )
            {
                sFileAs = sCompanyName; 
            }
            
            return sFileAs;
        }

        /**
         * Splits a full name into prefix, first, middle, last and suffix (in that order).
         */
        static public String[] splitFullName(String sFullName)
        {
            // Fills five slots, prefix, first, middle, last and suffix; the name is put into
            // first-last order by rearrangeFullName, split on spaces, and its first token becomes
            // the prefix only when getSalutation finds a title.
            String[] sNames = new String[5];
            int i = 0;
            
            try
            {
                sFullName = rearrangeFullName(sFullName);
                
                String[] sSplit = Utility.splitString(sFullName, " ");
                int iCount = sSplit.length;
                
                // Only one token goes to the prefix even when getSalutation returns several words,
                // as for "Mr. and Mrs."; the rest are treated as name tokens.
                if(getSalutation(sFullName).equals("") == false)
                {
                    sNames[0] = sSplit[i++];
                }
                
                // Chooses by how many tokens remain after the prefix: none leaves the names empty,
                // one is a first name, two are first and last, and three or more fill first,
                // middle and last in order.
                switch(iCount - i)
                {
                    case 0:
                    {
                        break;
                    }
                    // first name only
                    case 1:
                    {
                        sNames[1] = sSplit[i++];
                        break;
                    }
                    // first and last name
                    case 2:
                    {
                        sNames[1] = sSplit[i++];
                        sNames[3] = sSplit[i++];
                        break;
                    }
                    // first, middle and last name
                    default:
                    {
                        sNames[1] = sSplit[i++];
                        sNames[2] = sSplit[i++];
                        sNames[3] = sSplit[i++];
                        break;
                    }
                }
                
                // anything left is the suffix
                if(i < iCount)
                {
                    // At most one further token becomes the suffix and any beyond it are dropped;
                    // "Dr. A B C Jr." splits into five tokens and gives {"Dr.", "A", "B", "C",
                    // "Jr."}.
                    sNames[4] = sSplit[i++]; 
                }
                
                // Unfilled slots become "", so on success callers get no nulls.
                for(int j = 0; j < sNames.length; j++)
                {
                    if(sNames[j] == null)
                        sNames[j] = "";
                }
            }
            catch(Exception e)
            {
                // Any failure, such as a null name reaching rearrangeFullName, is logged here, and
                // slots not yet filled stay null; for a null name all five are null.
                Log.e(TAG, "splitFullName() " + sFullName, e);
            }
            
            return sNames;
        }

        /**
         * Rearranges comma separated names ("Last, First") into "First Last" order,
         * keeping known suffixes at the end.
         */
        public static String rearrangeFullName (String fld) 
        {
            int length;
            int sppos;
            int cmpos;
            int index;
            int num_of_fields;
            String csToLastComma;
            int num_of_commas = 0;
            String field1;
            String field2;
            String field3;
            String csSuf;
            String[] splitSuf;
            String rearranged_name;
            int comma1_pos;
            int comma2_pos;
            // Suffix lists are wrapped in slashes so a lookup of "/" + word + "/" only matches
            // whole entries: "/jr/" is found, while "/j/" is not.
            String CheckSufLetters = "/sr./sr/jr./jr/md/rn/esq/";
            String CheckSufNumbers="/i/ii/iii/iv/";
            
            // fld must be non-null, since trim is called on it at once.
            fld = fld.trim();
            sppos = fld.indexOf(' ');
            cmpos = fld.indexOf(',');
            // A space before the first comma makes the text count as already in first-last order,
            // as in "A B, Jr.", which is returned unchanged unless the word just before the last
            // comma is itself a suffix. With commas but no space sppos is -1, so "B,A" passes this
            // test as well and comes back as is.
            if (sppos < cmpos) 
            {
                csToLastComma = fld.substring(0, fld.lastIndexOf(','));
                csToLastComma = csToLastComma.replace(",", " ").trim();
                csToLastComma = csToLastComma.substring(csToLastComma.lastIndexOf(' ') + 1).toLowerCase();
                csToLastComma="/" + csToLastComma + "/";
                
                if (CheckSufLetters.indexOf(csToLastComma) == -1)
                {
                    if (CheckSufNumbers.indexOf(csToLastComma)==-1 )
                        return fld;
                }
            }
            
            if (sppos == -1 && cmpos == -1) 
            {
                //No white space or comma found in the string, therefore, can't be a name. Return it unparsed
                return fld;
            } 
            else 
            {
                // remove white space around commas
                while (fld.indexOf(" ,") != -1)
                {
                    // Removes spaces on either side of each comma so the field arithmetic below
                    // sees bare commas; the loops repeat because "B  ,A" with two spaces needs two
                    // passes, and "B , A" and "B, A" both end as "B,A".
                    fld = fld.replace(" ,", ",");
                }
                while (fld.indexOf(", ") != -1)
                { 
                    fld = fld.replace( ", " , ",");
                }
               
                length = fld.length();
                for (index=0; index<length; index++) 
                {
                    if (fld.charAt(index) == ',') 
                    {
                        num_of_commas++;
                    }
                }
                
                // One comma means two fields and two commas three; no comma, or three or more
                // commas, return the collapsed text unchanged.
                num_of_fields = num_of_commas + 1;
                
                if (num_of_fields > 1 && num_of_fields < 4) 
                {
                    if (num_of_fields == 2) {
                        // field1 is the text before the first comma and field2 everything after
                        // it, found by length: "B, A" collapses to "B,A", length becomes 3 - 1 - 1
                        // = 1, and field2 is "A".
                        field1 = Utility.splitString(fld, ",")[0];
                        length = fld.length() - field1.length() - 1;
                        field2 = fld.substring(fld.length() - length);
                        csSuf=field2;
                        csSuf=csSuf.toLowerCase();
                        // A trailing dot is dropped before the suffix lookup by taking the first
                        // piece from Utility.splitString on ".", so "Jr." is checked as "jr".
                        splitSuf=Utility.splitString(csSuf, ".");
                        if (csSuf.endsWith("."))
                            csSuf=splitSuf[0];
                        if (CheckSufLetters.indexOf("/" + csSuf + "/")!=-1)
                        {
                            // A letter suffix stays after field1, so "B, Jr." gives "B Jr.", and a
                            // Roman numeral is upper-cased, so "B, iii" gives "B III".
                            rearranged_name = field1 + " " + field2;
                        }
                        else if (CheckSufNumbers.indexOf("/" + csSuf + "/")!=-1)
                        {
                            field2=field2.toUpperCase();
                            rearranged_name = field1 + " " + field2;
                        }
                        else
                        {
                            // Otherwise the halves swap, "B, A" giving "A B"; a numeral left at
                            // the end, as "B iii, A" gives "A B iii", is then upper-cased to "A B
                            // III".
                            rearranged_name = field2 + " " + field1;
                            sppos = rearranged_name.lastIndexOf(' ');
                            csSuf = rearranged_name.substring(sppos + 1).toLowerCase();
                            if (CheckSufNumbers.indexOf("/" + csSuf + "/") != -1) 
                            {
                                csSuf = csSuf.toUpperCase();
                                rearranged_name = rearranged_name.substring(0, sppos+1);
                                rearranged_name += csSuf;
                            }
                        }
                        
                    } 
                    else if (num_of_fields == 3) 
                    {
                        // With two commas the order is taken as last, middle field, first, and
                        // rebuilt as field3, field1, field2, so "B, Jr., A" becomes "A B Jr.".
                        length = fld.length();
                        comma1_pos = fld.indexOf(',');
                        comma2_pos = fld.lastIndexOf(',');
                        if (comma1_pos != -1 && comma2_pos != -1 && comma1_pos != comma2_pos) 
                        {
                            field1 = Utility.splitString(fld, ",")[0];
                            field2 = fld.substring(comma1_pos + 1, comma2_pos);
                            field3 = fld.substring(comma2_pos + 1);
                            rearranged_name = field3 + " " + field1 + " " + field2;
                        } 
                        else 
                        {
                            return fld;
                        }
                    } 
                    else
                        return fld;
                    
                    return rearranged_name;
                } 
                else
                    return fld;
                
            }
        }

        public static String getSalutation(String First)
        {
        // Peels titles off the front of First one at a time and returns them joined by spaces;
        // "Mr. and Mrs. B" yields "Mr. and Mrs.", since "and" and "&" are in the list too.
        String csSal = "", csRes, csTest, csSearch;
        int pos;
        boolean bContinueLoop = true;

        while(bContinueLoop == true)
        {
            csRes = "";
            // A dot within the first four characters cuts the token there, so "Mrs. B" gives
            // "Mrs."; only with no early dot is the word before a space within the first six
            // characters tried, as "Ms B" gives "Ms".
            pos = First.indexOf(".");
            if (pos != -1 && pos < 4)
                csRes = First.substring(0, pos+1);
            else			//No dot, maybe there is something like Mrs before space
            {
                pos = First.indexOf(" ");
                
                if (pos != -1 && pos < 6)
                    csRes = First.substring(0, pos);
            }
            
            // Dots are removed and the word wrapped in slashes, so "Dr." and "Dr" both match
            // "/dr/"; an empty token becomes "//", which the list never contains, ending the loop
            // once nothing matches.
            csTest = "/" + csRes.replace(".", "")+ "/";
            csTest = csTest.toLowerCase();
            csSearch = "/mr/mrs/ms/dr/rev/prof/miss/and/&/";
            if (csSearch.indexOf(csTest) != -1) {
                // Drops the matched token and the character after it, then trims, so the next pass
                // starts at the following word; pos is whichever search produced the token.
                First = (First.substring(pos+1)).trim();
                csSal += " " + csRes;
            } 
            else 
            {
                bContinueLoop = false;
            }
        }
        
        // The collected titles carry a leading space, removed here; no title gives "".
        return csSal.trim();
        }
    }
    
    /**
     * Define memos table
     */
    public static final class Memos implements BaseColumns 
    {
        /**
         * Splits a note into a subject (its first line, or first word for very long
         * single-line notes) and the remaining text.
         * @param note
         * @return {subject, newnote}
         */
        public static String[] splitNoteField(String note)
        {
            // The subject is the first line; when note is one line longer than 255 characters it
            // is split on spaces instead and the subject is its first word. A null note throws
            // NullPointerException.
            String[] lines = note.split("\n");
            if(lines.length == 1 && lines[0].length() > 255)
                lines = note.split(" ");
            
            String subject = lines[0].trim();
            
            // newnote is note with the first subject.length() characters removed, then trimmed;
            // "Groceries\nmilk" gives {"Groceries", "milk"} and an empty note gives {"", ""}.
            String newnote = note.substring(subject.length()).trim();
            
            return new String[] {subject, newnote};
        }
        
        /**
         * This class cannot be instantiated
         */
        private Memos() {}

        /**
         * Content URI for this table.
         */
        static public final Uri CONTENT_URI = Uri.parse("content://" + CL_Tables.AUTHORITY + "/memos");
        
        /**
         * ID for memo.
         */
        static public final String ID = "id";
        /**
         * Column 0 of MEMOS_FIELDS_ALL is "_id"; the ID name "id" is read at MEMO_ANDROID_ID_COL,
         * 12.
         */
        static public final short MEMO_ID_COL = 0;
        
        static public final String SUBJECT = "subject";
        static public final short MEMO_SUBJECT_COL = 1;
        static public final String CATEGORY = "clxcategory";
        static public final short MEMO_CATEGORY_COL = 2;
        static public final String NOTE = "note";
        static public final short MEMO_NOTE_COL = 3;
        static public final String MULTICATEGORY = "multiCategory";
        static public final short MEMO_MULTICATEGORY_COL = 4;
        static public final String PRIVATE = "private";
        static public final short MEMO_PRIVATE_COL = 5;
        static public final String WIRELESSID = "wirelessID";
        static public final short MEMO_WIRELESSID_COL = 6;
        static public final String MODIFIED_HH = "modifiedHH";
        static public final short MEMO_MODIFIED_HH_COL = 7;
        static public final String MODIFIED_PC = "modifiedPC";
        static public final short MEMO_MODIFIED_PC_COL = 8;
        static public final String NEWNOTE = "newnote";
        static public final short MEMO_NEWNOTE_COL = 9;
        static public final String MULTICONTACTIDS = "multiContactIds";
        static public final short MEMO_MULTICONTACTIDS_COL = 10;
        static public final String MULTICONTACTNAMES = "multiContactNames";
        static public final short MEMO_MULTICONTACTNAMES_COL = 11;
        
        static public final String EXTERNAL_ID = "externalId";
        /**
         * MEMO_ANDROID_ID_COL pairs with ID, not with EXTERNAL_ID declared just above; externalId
         * is at 13.
         */
        static public final short MEMO_ANDROID_ID_COL = 12;
        static public final short MEMO_EXTERNAL_ID_COL = 13;
        
        /**
         * clxdeleted, recordType and autoid have names but are not in MEMOS_FIELDS_ALL and have no
         * _COL constant.
         */
        public static final String CLX_DELETED = "clxdeleted";
        
        public static final String RECORD_TYPE = "recordType";
        
        public static final String AUTOID = "autoid";
        
        /**
         * Default sort order for this table
         */
        static public final String DEFAULT_SORT_ORDER = SUBJECT;

        /**
         * Qualified names for queries that join memos with the categories and contacts tables.
         */
        public static final String JOINED_CATEGORY = "categories.clxcategory";
        public static final String JOINED_FULLNAME = "contacts.fullName";

        /**
         * list of items for the column projection
         */
        static public final String[] MEMOS_FIELDS_ALL = 
        {
            _ID,   // 0, MEMO_ID_COL
            SUBJECT, // 1, MEMO_SUBJECT_COL
            CATEGORY, // 2, MEMO_CATEGORY_COL
            NOTE, // 3, MEMO_NOTE_COL
            MULTICATEGORY, // 4, MEMO_MULTICATEGORY_COL
            PRIVATE, // 5, MEMO_PRIVATE_COL
            WIRELESSID, // 6, MEMO_WIRELESSID_COL
            MODIFIED_HH, // 7, MEMO_MODIFIED_HH_COL
            MODIFIED_PC, // 8, MEMO_MODIFIED_PC_COL
            NEWNOTE, // 9, MEMO_NEWNOTE_COL
            MULTICONTACTIDS, // 10, MEMO_MULTICONTACTIDS_COL
            MULTICONTACTNAMES, // 11, MEMO_MULTICONTACTNAMES_COL
            ID, // 12, MEMO_ANDROID_ID_COL
            EXTERNAL_ID // 13, MEMO_EXTERNAL_ID_COL
        };
        /**
         * Equals 14, the first index past MEMOS_FIELDS_ALL, so a column placed after that
         * projection, such as JOINED_FULLNAME, is read here; adding a column to the array moves
         * this index with it.
         */
        public static final short MEMO_JOINED_FULLNAME_COL = (short)MEMOS_FIELDS_ALL.length;
    }

    public static String getFirstEntryInList(String sList)
    {
        // Shortcut that fixes the separator to ";".
        return CL_Tables.getFirstEntryInList(sList, ";");
    }
    
    public static String getFirstEntryInList(String sList, String sSeperator)
    {
        // Returns the first non-empty entry: leading separators are skipped, then the text up to
        // the next separator, or the rest when none is left, is returned. ";A;B;" gives "A", null
        // or empty input gives null, and a list of only separators gives "".
        String s = null;
        int iSeperatorLength = sSeperator.length();

        if(sList != null && sList.length() > 0)
        {
            while(sList.startsWith(sSeperator))
            {
                sList = sList.substring(iSeperatorLength);
            }

            int iPos = sList.indexOf(sSeperator);
            // iPos cannot be 0 here because leading separators were just removed, so these two
            // branches cover every case.
            if(iPos > 0)
            {
                s = sList.substring(0, iPos);
            }
            else if(iPos < 0)
            {
                s = sList;
            }
        }
        return s;
    }

    public static String[] listToArray(String sList, String sSeperator) 
    {
        // Splits on sSeperator and drops empty pieces, so ",A,,B" with "," gives {"A", "B"}; null
        // or empty input returns null. String.split reads sSeperator as a regular expression, so a
        // separator such as "|" or "." needs escaping.
        String[] sCategoryArray = null;
        ArrayList<String> arrayItems = new ArrayList<String>();
        
        if(sList != null && sList.length() > 0) 
        {
            String[] sSplit = sList.split(sSeperator);
            
            int iCount = sSplit.length;
            for(int i = 0; i < iCount; i++) 
            {
                if(sSplit[i] != null && sSplit[i].length() > 0)
                {
                    arrayItems.add(sSplit[i]);
                }
            }
            
            sCategoryArray = arrayItems.toArray(new String[arrayItems.size()]);
        }
        
        return sCategoryArray;
    }

    public static String arrayToList(String[] sArray, String sSeperator) 
    {
        // Joins non-empty entries with sSeperator and wraps the result in separators, so {"A", "",
        // "B"} with ";" gives ";A;B;"; null or empty arrays give "", but an array of only empty
        // entries gives the two separators alone, ";;".
        String sList = "";
        if(sArray != null && sArray.length > 0) 
        {
            int iCount = sArray.length;
            for(int i = 0; i < iCount; i++) 
            {
                if(sArray[i] != null && sArray[i].length() > 0) 
                {
                    if(sList.length() > 0) 
                    {
                        sList += sSeperator;
                    }
                    sList += sArray[i];
                }
            }
            
            // normalize
            sList = sSeperator + sList + sSeperator;
        }
        return sList;
    }
    
    public static String mergeList(String sOriginalList, String sMergeList, String sSeperator) 
    {
        // Appends each merge entry the original lacks, after wrapping the original in separators:
        // ";A;B;" merged with "B;C" gives ";A;B;C;". An empty original is replaced by the merge
        // list, and an empty merge list returns the original as passed, without wrapping.
        String sList = sOriginalList;

        if(sOriginalList == null || sOriginalList.length() == 0)
            sList = sMergeList;
        
        if(
                sList != null &&  sList.length() != 0 &&
                sMergeList != null &&  sMergeList.length() != 0
            )
        {
            // Entries come from listToArray, which splits with sSeperator as a regular expression,
            // while the presence test below is a plain indexOf.
            String[] sArray = CL_Tables.listToArray(sMergeList, sSeperator);

            // first normalize
            if(sList.startsWith(sSeperator) == false)
            {
                sList = sSeperator + sList;
            }

            if(sList.endsWith(sSeperator) == false)
            {
                sList = sList + sSeperator;
            }

            // add any entries from the merge list that are not already present
            for(String s : sArray) 
            {
                // Searching for separator + entry + separator matches whole entries only, so "B"
                // is not found inside ";AB;".
                if(sList.indexOf(sSeperator + s + sSeperator) < 0) //not found add it
                    sList = sList + s + sSeperator;
            }
        }
        
        return sList;
    }    
    
    /**
     * Define calendar internal_events table.
     */
    public static final class InternalEvents implements BaseColumns 
    {
        /**
         * This class cannot be instantiated
         */
        private InternalEvents() {}

        /**
         * Content URI for this table.
         */
        static public final Uri CONTENT_URI = Uri.parse("content://" + CL_Tables.AUTHORITY + "/internal_events");
        
        /**	
         * _id primary key
         */
        public static final String ID = "_id";
        /**
         * Positions 0 to 10 follow INTERNALEVENTS_FIELDS_ALL; positions 11 to 22 exist only in
         * INTERNALEVENTS_FIELDS_JOINED, which adds columns from the events table.
         */
        public static final short ID_COL = 0;

        /**
         * id of the master event
         */
        public static final String MASTER_ID = "master_id";
        public static final short MASTER_COL = 1;

        /**
         * Display day
         */
        public static final String DISPLAY_DAY = "displayDay";
        public static final short DISPLAY_DAY_COL = 2;

        /**
         * Display time
         */
        public static final String DISPLAY_TIME = "displayTime";
        public static final short DISPLAY_TIME_COL = 3;

        /**
         * start time in UTC
         */
        public static final String START_TIME_UTC = "startUTC";
        /**
         * The UTC times are named startUTC and endUTC here, different from the Events names
         * startTimestampUTC and endTimestampUTC.
         */
        public static final short START_TIME_UTC_COL = 4;

        /**
         * end time in UTC
         */
        public static final String END_TIME_UTC = "endUTC";
        public static final short END_TIME_UTC_COL = 5;
        
        /**
         * All day flag.
         */
        public static final String ALL_DAY = "isAllDay";
        public static final short ALL_DAY_COL = 6;
        
        /**
         * Alarm for this instance.
         */
        public static final String ALARM_INSTANCE = "alarmInstance";
        public static final short ALARM_INSTANCE_COL = 7;
        /**
         * Here 0 means no alarm for an instance, while Events.ALARM_NOT_SET is -1, so values
         * copied between the two tables need converting.
         */
        public static final int ALARM_NOT_SET = 0;

        /**
         * Color 
         */
        public static final String COLOR_INT = "colorInt";
        public static final short COLOR_INT_COL = 8;
        
        /**
         * parent id for recurring events
         */
        public static final String RECURRING_PARENT_ID = "recurring_parentId";
        public static final short RECURRING_PARENT_ID_COL = 9;
        
        /**
         * the recordType from the events table
         */
        public static final String RECORD_TYPE = "internal_recordType";
        /**
         * The internal_ prefix on recordType, modifiedPC and modifiedHH keeps these names distinct
         * from the same-named Events columns when the two tables are joined.
         */
        public static final short RECORD_TYPE_COL = 10;
        
        public static final String MODIFIED_PC = "internal_modifiedPC";
        
        public static final String MODIFIED_HH = "internal_modifiedHH";
        
        /**
         * Each JOINED_ name qualifies an Events column with the "calendar." prefix, and each
         * matching _JOINED_COL short is a position in INTERNALEVENTS_FIELDS_JOINED.
         */
        public static final String JOINED_SUBJECT = "calendar." + Events.SUBJECT;
        public static final short SUBJECT_JOINED_COL = 11;
        
        public static final String JOINED_CATEGORY = "calendar." + Events.CATEGORY;
        public static final short CATEGORY_JOINED_COL = 12;
        
        public static final String JOINED_LOCATION = "calendar." + Events.LOCATION;
        public static final short LOCATION_JOINED_COL = 13;
        
        public static final String JOINED_RRULE = "calendar." + Events.RRULE;
        public static final short RRULE_JOINED_COL = 14;

        public static final String JOINED_PRIVATE = "calendar." + Events.PRIVATE;
        public static final short PRIVATE_JOINED_COL = 15;

        public static final String JOINED_MULTICONTACTNAMES = "calendar." + Events.MULTICONTACTNAMES;
        public static final short MULTICONTACTNAMES_JOINED_COL = 16;

        public static final String JOINED_MULTICATEGORY = "calendar." + Events.MULTICATEGORY;
        public static final short MULTICATEGORY_JOINED_COL = 17;

        public static final String JOINED_COMPLETED = "calendar." + Events.COMPLETED;
        public static final short COMPLETED_JOINED_COL = 18;

        /**
         * The custom dates, exception dates, parent id, time zone and data source names have no
         * _JOINED_COL and are not in INTERNALEVENTS_FIELDS_JOINED.
         */
        public static final String JOINED_CUSTOM_DATES = "calendar." + Events.CUSTOM_DATES;
        
        public static final String JOINED_EXCEPTION_DATES = "calendar." + Events.EXCEPTION_DATES;
        
        public static final String JOINED_MULTICONTACTIDS = "calendar." + Events.MULTICONTACTIDS;
        public static final short MULTICONTACTIDS_JOINED_COL = 19;

        public static final String JOINED_BUSYSTATUS = "calendar." + Events.BUSY_STATUS;
        public static final short BUSYSTATUS_JOINED_COL = 20;
        
        public static final String JOINED_PARENT_ID = "calendar." + Events.PARENT_ID;
        
        public static final String JOINED_LASTSNOOZE = "calendar." + Events.LASTSNOOZE;
        public static final short LASTSNOOZE_JOINED_COL = 21;
        
        public static final String JOINED_LASTSNOOZETIME = "calendar." + Events.LASTSNOOZETIME;
        public static final short LASTSNOOZETIME_JOINED_COL = 22;
        
        public static final String JOINED_DATA_EVENT_TIMEZONE = "calendar." + Events.EVENT_TIMEZONE;

        public static final String JOINED_DATA_RRULE_TIMEZONE = "calendar." + Events.RRULE_TIMEZONE;

        public static final String JOINED_DATA_SOURCE = "calendar." + Events.DATA_SOURCE;

        /**
         * The constructed projection to select all the colums.
         */
        public static final String[] INTERNALEVENTS_FIELDS_ALL = 
        {
            ID, // 0 ID_COL
            MASTER_ID, // 1, MASTER_COL
            DISPLAY_DAY, // 2, DISPLAY_DAY_COL
            DISPLAY_TIME, // 3, DISPLAY_TIME_COL
            START_TIME_UTC, //4, START_TIME_UTC_COL
            END_TIME_UTC, //5, END_TIME_UTC_COL
            ALL_DAY, // 6, ALL_DAY_COL
            ALARM_INSTANCE, // 7, ALARM_INSTANCE_COL
            COLOR_INT, // 8, COLOR_INT_COL
            RECURRING_PARENT_ID, // 9, RECURRING_PARENT_ID_COL
            RECORD_TYPE, // 10, RECORD_TYPE_COL
        };     
        
        /**
         * Extends INTERNALEVENTS_FIELDS_ALL with twelve Events columns at 11 to 22, listed by
         * their plain names rather than the "calendar." JOINED_ constants; its first eleven
         * entries must stay identical to the other array so the shared _COL values read the same
         * columns in both.
         */
        public static final String[] INTERNALEVENTS_FIELDS_JOINED = 
        {
            ID, // 0 ID_COL
            MASTER_ID, // 1, MASTER_COL
            DISPLAY_DAY, // 2, DISPLAY_DAY_COL
            DISPLAY_TIME, // 3, DISPLAY_TIME_COL
            START_TIME_UTC, //4, START_TIME_UTC_COL
            END_TIME_UTC, //5, END_TIME_UTC_COL
            ALL_DAY, // 6, ALL_DAY_COL
            ALARM_INSTANCE, // 7, ALARM_INSTANCE_COL
            COLOR_INT, // 8, COLOR_INT_COL
            RECURRING_PARENT_ID, // 9, RECURRING_PARENT_ID_COL
            RECORD_TYPE, // 10, RECORD_TYPE_COL
            Events.SUBJECT, // 11, SUBJECT_JOINED_COL
            Events.CATEGORY, // 12, CATEGORY_JOINED_COL
            Events.LOCATION, // 13, LOCATION_JOINED_COL
            Events.RRULE, // 14, RRULE_JOINED_COL
            Events.PRIVATE, // 15, PRIVATE_JOINED_COL
            Events.MULTICONTACTNAMES, // 16, MULTICONTACTNAMES_JOINED_COL
            Events.MULTICATEGORY, // 17, MULTICATEGORY_JOINED_COL
            Events.COMPLETED, // 18, COMPLETED_JOINED_COL
            Events.MULTICONTACTIDS, // 19, MULTICONTACTIDS_JOINED_COL
            Events.BUSY_STATUS, // 20, BUSYSTATUS_JOINED_COL
            Events.LASTSNOOZE, // 21, LASTSNOOZE_JOINED_COL
            Events.LASTSNOOZETIME // 22, LASTSNOOZETIME_JOINED_COL
        };        
    }

    /**
     * Define calendar events table
     */
    public static final class Events  implements BaseColumns 
    {
        private Events() {}

        /**
         * Content URI for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + CL_Tables.AUTHORITY + "/events");
        
        /**
         * clxdeleted and recordType are at positions 9 and 10 of EVENTS_FIELDS_ALL, while autoid
         * appears only as the first column of EVENTS_FIELDS_IDLIST.
         */
        public static final String CLX_DELETED = "clxdeleted";
        
        public static final String RECORD_TYPE = "recordType";
        
        public static final String AUTOID = "autoid";

        /**
         * Default sort order for the events table
         */
        static public final String DEFAULT_PRIMARY_SORT_ORDER = "startTimestamp";
        /**
         * SUBJECT is declared further down but is a compile-time constant, so this gives "subject"
         * regardless of declaration order.
         */
        static public final String DEFAULT_SECONDARY_SORT_ORDER = Events.SUBJECT;

        /**
         * Subject, the event description
         */
        public static final String SUBJECT = "subject";
        public static final short SUBJECT_COL = 1;
        
        /**
         * The category tag for the event
         */
        public static final String CATEGORY = "clxcategory";
        public static final short CATEGORY_COL = 2;
        
        /**
         * Event start time.
         */
        public static final String START_TIME_UTC = "startTimestampUTC";
        public static final short START_TIME_UTC_COL = 3;

        /**
         * Event end time.
         */
        public static final String END_TIME_UTC = "endTimestampUTC";
        public static final short END_TIME_UTC_COL = 4;
        
        /**
         * All day flag.
         */
        public static final String ALL_DAY = "allDay";
        public static final short ALL_DAY_COL = 5;
        
        /**
         * Event alarm minutes.
         */
        public static final String ALARM_MINS = "alarmMins";
        public static final short ALARM_COL = 6;
        /**
         * Unlike InternalEvents.ALARM_NOT_SET and Tasks.ALARM_NOT_SET, which are 0, an unset
         * alarmMins is -1.
         */
        public static final int ALARM_NOT_SET = -1;

        public static final String MODIFIED_PC = "modifiedPC";
        public static final short MODIFIED_PC_COL = 7;

        public static final String MODIFIED_HH = "modifiedHH";
        public static final short MODIFIED_HH_COL = 8;
        /**
         * Positions for the CLX_DELETED and RECORD_TYPE names declared at the top of the class.
         */
        public static final short CLX_DELETED_COL = 9;
        public static final short RECORD_TYPE_COL = 10;
        public static final String RRULE = "rrule";
        public static final short RRULE_COL = 11;
        public static final String EXCEPTION_DATES = "exceptionDates"; // dates where the recurring event won't occur
        public static final short EXCEPTION_DATES_COL = 12;
        public static final String CUSTOM_DATES = "customDates";
        public static final short CUSTOM_DATES_COL = 13;
        public static final String EVENT_TIMEZONE = "eventTZ";
        public static final short EVENT_TIMEZONE_COL = 14;
        /**
         * eventTZ is at 14 but eventTZInfo at 35, near the end of the projection, so the two time
         * zone columns are not adjacent.
         */
        public static final String EVENT_TIMEZONE_INFO = "eventTZInfo";
        public static final short EVENT_TIMEZONE_INFO_COL = 35;
        public static final String ID = "id";
        /**
         * ID_COL reads "_id" from EVENTS_FIELDS_ALL, while the ID name "id" is read at
         * ANDROID_ID_COL, 15.
         */
        public static final short ID_COL = 0;
        public static final short ANDROID_ID_COL = 15;
        public static final String EXTERNAL_ID = "externalId";
        public static final short EXTERNAL_ID_COL = 16;
        public static final String NOTE = "note";
        public static final short NOTE_COL = 17;
        public static final String LOCATION = "location";
        public static final short LOCATION_COL = 18;
        public static final String VERSION = "version";
        public static final short VERSION_COL = 19;
        /**
         * Start and end each exist as a UTC column, at 3 and 4, and a local column, at 20 and 29.
         */
        public static final String START_TIME_LOCAL = "startTimestampLocal";
        public static final short START_TIME_LOCAL_COL = 20;
        public static final String MULTICATEGORY = "multiCategory"; // multiple categories separated by ;'s
        public static final short MULTICATEGORY_COL = 21;
        public static final String MULTICONTACTIDS = "multiContactIds";
        public static final short MULTICONTACTIDS_COL = 22;
        public static final String MULTICONTACTNAMES = "multiContactNames";
        public static final short MULTICONTACTNAMES_COL = 23;
        public static final String PRIVATE = "private";
        public static final short PRIVATE_COL = 24;
        public static final String DROIDALARM = "droidAlarm";
        public static final short DROIDALARM_COL = 25;
        public static final String FIRSTINSTANCEDATE = "firstInstanceDate";
        public static final short FIRSTINSTANCEDATE_COL = 26;
        public static final String LASTINSTANCEDATE = "lastInstanceDate";
        public static final short LASTINSTANCEDATE_COL = 27;
        public static final String LASTSNOOZE = "lastSnooze";
        /**
         * lastSnooze is at 32 although declared before parentId at 28; the projection follows
         * index order, not declaration order.
         */
        public static final short LASTSNOOZE_COL = 32;
        public static final String PARENT_ID = "parentId";
        public static final short PARENT_ID_COL = 28;
        public static final String END_TIME_LOCAL = "endTimestampLocal";
        public static final short END_TIME_LOCAL_COL = 29;
        public static final String WIRELESSID = "wirelessID";
        public static final short WIRELESSID_COL = 30;
        public static final String ORIGINAL_INSTANCE_DATE = "originalInstanceDate";
        public static final short ORIGINAL_INSTANCE_DATE_COL = 31;
        public static final String MODIFIED_FOR_ANDROID = "modifiedForAndroid";
        public static final short MODIFIED_FOR_ANDROID_COL = 33;
        public static final String RRULE_TIMEZONE = "rruleTZ";
        public static final short RRULE_TIMEZONE_COL = 34;
        public static final String COMPLETED = "completed";
        public static final short COMPLETED_COL = 36;
        /**
         * Busy status codes 0 to 4, stored as int at BUSY_STATUS_COL, 37.
         */
        public static final String BUSY_STATUS = "busyStatus"; 
        public static final int BUSY_STATUS_FREE = 0;
        public static final int BUSY_STATUS_TENTATIVE = 1;
        public static final int BUSY_STATUS_BUSY = 2;
        public static final int BUSY_STATUS_OUT_OF_OFFICE = 3;
        public static final int BUSY_STATUS_WORKING_ELSEWHERE = 4;
        public static final short BUSY_STATUS_COL = 37;
        public static final String LASTSNOOZETIME = "lastSnoozeTime";
        public static final short LASTSNOOZETIME_COL = 38;
        public static final String LOCATIONLONGITUDE = "locLong";
        public static final short LOCATIONLONGITUDE_COL = 39;
        public static final String LOCATIONLATITUDE = "locLat";
        public static final short LOCATIONLATITUDE_COL = 40;
        /**
         * dataSource and priority have names only; neither is in EVENTS_FIELDS_ALL, and
         * InternalEvents uses DATA_SOURCE only in a qualified name.
         */
        public static final String DATA_SOURCE = "dataSource";
        public static final String PRIORITY = "priority";
        
        /**
         * The constructed projection to select all the colums.
         */
        static public final String[] EVENTS_FIELDS_ALL = 
        {
            _ID, // 0, ID_COL
            SUBJECT, // 1, SUBJECT_COL
            CATEGORY, // 2, CATEGORY_COL
            START_TIME_UTC, // 3, START_TIME_UTC_COL
            END_TIME_UTC, // 4, END_TIME_UTC_COL
            ALL_DAY, // 5, ALL_DAY_COL
            ALARM_MINS, // 6, ALARM_COL
            MODIFIED_PC, // 7, MODIFIED_PC_COL
            MODIFIED_HH, // 8, MODIFIED_HH_COL
            CLX_DELETED, // 9, CLX_DELETED_COL
            RECORD_TYPE, // 10, RECORD_TYPE_COL
            RRULE, // 11, RRULE_COL
            EXCEPTION_DATES, // 12, EXCEPTION_DATES_COL
            CUSTOM_DATES, // 13, CUSTOM_DATES_COL
            EVENT_TIMEZONE, // 14, EVENT_TIMEZONE_COL
            ID, // 15, ANDROID_ID_COL
            EXTERNAL_ID, // 16, EXTERNAL_ID_COL
            NOTE, // 17, NOTE_COL
            LOCATION, // 18, LOCATION_COL
            VERSION,  // 19, VERSION_COL
            START_TIME_LOCAL, // 20, START_TIME_LOCAL_COL
            MULTICATEGORY, // 21, MULTICATEGORY_COL
            MULTICONTACTIDS, // 22, MULTICONTACTIDS_COL
            MULTICONTACTNAMES, // 23, MULTICONTACTNAMES_COL
            PRIVATE, // 24, PRIVATE_COL
            DROIDALARM, // 25, DROIDALARM_COL
            FIRSTINSTANCEDATE, // 26, FIRSTINSTANCEDATE_COL
            LASTINSTANCEDATE, // 27, LASTINSTANCEDATE_COL
            PARENT_ID, // 28, PARENT_ID_COL
            END_TIME_LOCAL, // 29, END_TIME_LOCAL_COL
            WIRELESSID, // 30, WIRELESSID_COL
            ORIGINAL_INSTANCE_DATE, // 31, ORIGINAL_INSTANCE_DATE_COL
            LASTSNOOZE, // 32, LASTSNOOZE_COL
            MODIFIED_FOR_ANDROID, // 33, MODIFIED_FOR_ANDROID_COL
            RRULE_TIMEZONE, // 34, RRULE_TIMEZONE_COL
            EVENT_TIMEZONE_INFO, // 35, EVENT_TIMEZONE_INFO_COL
            COMPLETED, // 36, COMPLETED_COL
            BUSY_STATUS, // 37, BUSY_STATUS_COL
            LASTSNOOZETIME, // 38, LASTSNOOZETIME_COL
            LOCATIONLONGITUDE, // 39, LOCATIONLONGITUDE_COL
            LOCATIONLATITUDE, // 40, LOCATIONLATITUDE_COL
        };
        
        /**
         * Short projection of identity, deletion, version, category, recurrence and sync columns;
         * its first column is autoid, not "_id", so EVENT_IDLIST_ID reads autoid, and the
         * EVENT_IDLIST_* shorts are its positions 0 to 11.
         */
        public static final String[] EVENTS_FIELDS_IDLIST =
        {
            AUTOID, // 0, EVENT_IDLIST_ID
            ID, // 1, EVENT_IDLIST_ID2
            CLX_DELETED, // 2, EVENT_IDLIST_CLX_DELETED
            MODIFIED_PC, //3, EVENT_IDLIST_MODIFIED_PC
            VERSION, // 4, EVENT_IDLIST_VERSION
            CATEGORY, // 5, EVENT_IDLIST_CATEGORY
            MULTICATEGORY, // 6, EVENT_IDLIST_MULTICATEGORY
            RRULE, // 7, EVENT_IDLIST_RRULE
            WIRELESSID, // 8 , EVENT_IDLIST_WIRELESSID
            EXCEPTION_DATES, // 9, EVENT_IDLIST_EXCEPTIONDATES
            START_TIME_UTC, // 10, EVENT_IDLIST_START_TIME_UTC
            MODIFIED_FOR_ANDROID // 11, EVENT_IDLIST_MODIFIED_FOR_ANDROID
        };

        public static final short EVENT_IDLIST_ID = 0; // autoid
        public static final short EVENT_IDLIST_ID2 = 1;
        public static final short EVENT_IDLIST_CLX_DELETED = 2;
        public static final short EVENT_IDLIST_MODIFIED_PC = 3;
        public static final short EVENT_IDLIST_VERSION = 4;
        public static final short EVENT_IDLIST_CATEGORY = 5;
        public static final short EVENT_IDLIST_MULTICATEGORY = 6;
        public static final short EVENT_IDLIST_RRULE = 7;
        public static final short EVENT_IDLIST_WIRELESSID = 8;
        public static final short EVENT_IDLIST_EXCEPTIONDATES = 9;
        public static final short EVENT_IDLIST_START_TIME_UTC = 10;
        public static final short EVENT_IDLIST_MODIFIED_FOR_ANDROID = 11;

        /**
         * Returns the FIELDTYPE_ value of a column in EVENTS_FIELDS_ALL.
         */
        public static int getFieldType(int iColumn)
        {
            // Maps a position in EVENTS_FIELDS_ALL to a FIELDTYPE_ code by membership in three
            // fixed sets, with every other position, including out-of-range ones, reported as
            // FIELDTYPE_STRING; RRULE_COL (11) gives STRING, ALL_DAY_COL (5) INTEGER and
            // LOCATIONLATITUDE_COL (40) DOUBLE.
            int iType;
            // The long set holds the row id and the timestamp and date columns: start and end in
            // UTC and local time, both modified times, version, droidAlarm, first and last
            // instance, parent id, original instance date, lastSnooze and modifiedForAndroid;
            // LASTSNOOZETIME_COL is in no set and so reads as a string.
            if(iColumn == ID_COL || iColumn == START_TIME_UTC_COL || iColumn == END_TIME_UTC_COL
                    || iColumn == MODIFIED_PC_COL || iColumn == MODIFIED_HH_COL || iColumn == VERSION_COL
                    || iColumn == START_TIME_LOCAL_COL || iColumn == DROIDALARM_COL || iColumn == FIRSTINSTANCEDATE_COL
                    || iColumn == LASTINSTANCEDATE_COL || iColumn == PARENT_ID_COL || iColumn == END_TIME_LOCAL_COL
                    || iColumn == ORIGINAL_INSTANCE_DATE_COL || iColumn == LASTSNOOZE_COL
                    || iColumn == MODIFIED_FOR_ANDROID_COL)
            {
                iType = FIELDTYPE_LONG;
            }
            else if(iColumn == ALL_DAY_COL || iColumn == ALARM_COL || iColumn == CLX_DELETED_COL
                    || iColumn == RECORD_TYPE_COL || iColumn == PRIVATE_COL || iColumn == COMPLETED_COL
                    || iColumn == BUSY_STATUS_COL)
            {
                // Flags and small codes are ints: allDay, alarmMins, clxdeleted, recordType,
                // private, completed and busyStatus.
                iType = FIELDTYPE_INTEGER;
            }
            else if(iColumn == LOCATIONLONGITUDE_COL || iColumn == LOCATIONLATITUDE_COL)
            {
                // Only the two coordinate columns are doubles.
                iType = FIELDTYPE_DOUBLE;
            }
            else
            {
                iType = FIELDTYPE_STRING;
            }
            return iType;
        }

        public static String getFirstContact(String sContactList)
        {
            // First entry of a ;-separated contact list with leading separators skipped; null for
            // null or empty input.
            return CL_Tables.getFirstEntryInList(sContactList, ";");
        }

        /**
         * Builds a tab separated description of the time zone: raw offset and DST savings
         * in minutes, DST start, ID and display name.
         */
        public static String getTimeZoneInfo(Context context, TimeZone tz)
        {
            // Returns null when tz or context is null; otherwise the raw offset and DST savings in
            // minutes, the formatted DST start, the zone ID and its display name, joined by tabs.
            String sTimeZoneInfo = null;
            ClxSimpleDateFormat dtFmt = ClxSimpleDateFormat.getDateFormatCL(context);
            String sDSTStart = "";
            if(tz != null && context != null)
            {
                // sDSTStart stays "" when TimeZoneEntry.getDSTStart gives null, so the third field
                // is then empty but still present between its tabs.
                Calendar cal = TimeZoneEntry.getDSTStart(tz);
                if(cal != null)
                {
                    // The formatter is switched to tz so the DST start is printed in that zone's
                    // own clock time.
                    dtFmt.setTimeZone(tz);
                    sDSTStart = dtFmt.format(cal.getTimeInMillis());
                }
                // Offsets in milliseconds are divided by 60000: a raw offset of -18,000,000 with
                // 3,600,000 DST savings starts the text with "-300\t60\t"; getDisplayName uses the
                // default locale.
                sTimeZoneInfo = Integer.toString(tz.getRawOffset() / 60000) + "\t"
                        + Integer.toString(tz.getDSTSavings() / 60000) + "\t"
                        + sDSTStart + "\t" + tz.getID() + "\t" + tz.getDisplayName();
            }
            return sTimeZoneInfo;
        }
    }
    
    /**
     * Define tasks table
     */
    public static final class Tasks implements BaseColumns 
    {
        /**
         * This class cannot be instantiated
         */
        private Tasks() {}

        /**
         * Content URI for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + CL_Tables.AUTHORITY + "/tasks");
        
        public static int getMaxPriority()
        {
            // Reads the stored priority style on every call; PRIORITY_NUMERIC gives 5, and BASIC
            // and ALPHA both give 3.
            int iMaxPriority = 3;
            if(getPriorityStyle() == CLPreferences.PRIORITY_NUMERIC)
                iMaxPriority = 5;
            return iMaxPriority;
        }
        
        public static long getPriorityStyle()
        {
            // The fallback style is PRIORITY_BASIC unless the flag call switches it to
            // PRIORITY_NUMERIC; a stored PREF_KEY_PRIORITY_STYLE value overrides either through
            // getPrefLong.
            long lPref = CLPreferences.PRIORITY_BASIC;
            if(DejaLink.usePalm5Priorities())
                lPref = CLPreferences.PRIORITY_NUMERIC;
            return DejaLink.getPrefLong(CLPreferences.PREF_KEY_PRIORITY_STYLE, lPref);
        }
        
        // scales a priority from the range 1..iMaxPriority to the current priority range
        public static int normalizePriority(int iPriority, int iMaxPriority)
        {
            // Rescales iPriority from 1..iMaxPriority to the current 1..3 or 1..5 range; shrinking
            // rounds up, so 4 of 5 under the basic style gives (12 + 4) / 5 = 3 and 2 of 5 gives
            // (6 + 4) / 5 = 2, while growing rounds down, so 2 of 3 under the numeric style gives
            // 10 / 3 = 3.
            int iNewMaxPriority = 3;
            if(getPriorityStyle() == CLPreferences.PRIORITY_NUMERIC)
                iNewMaxPriority = 5;
            
            // normalize
            int iNewPriority = iPriority;
            // An iMaxPriority of 0 or less skips scaling and keeps iPriority, which the clamps
            // below still bound.
            if( iMaxPriority > 0)
            {
                if( iNewMaxPriority < iMaxPriority)
                    iNewPriority = ((iPriority * iNewMaxPriority) + (iMaxPriority - 1)) / iMaxPriority;
                else
                    iNewPriority = (iPriority * iNewMaxPriority) / iMaxPriority;
            }
            
            // The clamps run after scaling and override it: 1 or less maps to 1 unless the next
            // check applies, and a value at or above iMaxPriority maps to the new maximum, so 3 of
            // 3 becomes 5 under the numeric style and 1 of 1 becomes 3 under the basic style.
            if( iPriority <= 1)
                iNewPriority = 1;
            
            if( iMaxPriority > 0 && iPriority >= iMaxPriority)
                iNewPriority = iNewMaxPriority;
            
            // Final cap, which matters when iMaxPriority is 0 or less: 7 with iMaxPriority 0
            // becomes 3 under the basic style, while 0 becomes 1 through the earlier clamp.
            if( iNewPriority > iNewMaxPriority)
                iNewPriority = iNewMaxPriority;
            
            return iNewPriority;
        }
        
        public static String priorityToString(Context context, int iPriority) 
        {
            // Under the basic style 1, 2 and 3 map to the localized High, Normal and Low strings;
            // the numeric and alpha styles, and any other value, fall through to the number as
            // text, for example "4".
            long lPriorityStyle = getPriorityStyle();
            if(lPriorityStyle == CLPreferences.PRIORITY_BASIC)
            {
                switch (iPriority) 
                {
                    case 1:    return context.getString(R.string.High);
                    case 2:    return context.getString(R.string.Normal);
                    case 3:    return context.getString(R.string.Low);
                    default:
                    {
                        break;
                    }
                }
            }
            
            return String.valueOf(iPriority);
        }
        
        /**
         * Each column has two equal index constants, COL_x and TASK_x_COL, naming the same
         * position in TASKS_FIELDS_ALL, so any change has to update both.
         */
        public static final String ID = "id";
        /**
         * COL_ID reads "_id"; the ID name "id" sits at COL_ANDROID_ID, 30.
         */
        public static final short COL_ID = 0;
        public static final short TASK_ID_COL = 0;
        
        public static final String SUBJECT = "subject";
        public static final short COL_SUBJECT = 1;
        public static final short TASK_SUBJECT_COL = 1;
        
        public static final String CATEGORY = "clxcategory";
        public static final short COL_CATEGORY = 2;
        public static final short TASK_CATEGORY_COL = 2;
        
        public static final String PRIORITY = "priority";
        public static final short COL_PRIORITY = 3;
        public static final short TASK_PRIORITY_COL = 3;
        
        /**
         * Due date
         */
        @Deprecated
        public static final String START_TIME = "startTimestamp";
        /**
         * The deprecated START_TIME name is still the due date column at position 4 and is reused
         * by DUE_TIME and DEFAULT_SORT_ORDER, so tasks sort by due date by default.
         */
        public static final short COL_DUEDATE = 4;
        public static final short TASK_START_TIME_COL = 4;

        public static final String COMPLETED = "completed";
        public static final short COL_COMPLETED = 5;
        public static final short TASK_COMPLETED_COL = 5;
        
        public static final String START_TIME2 = "startDate2";
        /**
         * startDate2 is at 13, after priorityString at 12, not beside the due date at 4.
         */
        public static final short COL_STARTDATE = 13;
        public static final short TASK_START_TIME2_COL = 13;
        
        public static final String NOTE = "note";
        public static final short COL_NOTE = 6;
        public static final short TASK_NOTE_COL = 6;
        
        public static final String ALARM_TIME = "alarmDateTime";
        public static final short COL_ALARMTIME = 8;
        public static final short TASK_ALARMTIME_COL = 8;
        
        public static final String STATUS = "status";
        public static final short COL_STATUS = 10;
        public static final short TASK_STATUS_COL = 10;
        
        public static final String CLX_DELETED = "clxdeleted";
        
        public static final String AUTOID = "autoid";

        static public final String DUE_TIME = START_TIME;

        static public final String DEFAULT_SORT_ORDER = START_TIME;

        public static final String PERCENT_COMPLETE = "percentComplete";
        public static final short COL_PERCENT_COMPLETE = 11;
        public static final short TASK_PERCENT_COMPLETE_COL = 11;
        
        public static final String PRIORITY_STRING = "priorityString";
        public static final short COL_PRIORITY_STRING = 12;
        public static final short TASK_PRIORITY_STRING_COL = 12;

        public static final String PRIVATE = "private";
        public static final short COL_PRIVATE = 14;
        public static final short TASK_PRIVATE_COL = 14;
        
        /**
        * multiple contact names separated by ;'s
        */
        public static final String MULTICONTACTNAMES = "multiContactNames";
        public static final short COL_MULTICONTACTNAMES = 16;
        public static final short TASK_MULTICONTACTNAMES_COL = 16;
        
        /**
        * multiple contact ids separated by ;'s
        */
        public static final String MULTICONTACTIDS = "multiContactIds";
        public static final short COL_MULTICONTACTIDS = 15;
        public static final short TASK_MULTICONTACTIDS_COL = 15;

        public static final String WIRELESSID = "wirelessID";
        public static final short COL_WIRELESSID = 17;
        public static final short TASK_WIRELESSID_COL = 17;
        
        public static final String RECORD_TYPE = "recordType";
        
        public static final String MODIFIED_PC = "modifiedPC";
        public static final short COL_MODIFIED_PC = 19;
        public static final short TASK_MODIFIED_PC_COL = 19;
        
        public static final String MODIFIED_HH = "modifiedHH";
        public static final short COL_MODIFIED_HH = 18;
        public static final short TASK_MODIFIED_HH_COL = 18;

        /**
         * multiple categories separated by ;'s
         */
        public static final String MULTICATEGORY= "multiCategory";
        public static final short COL_MULTICATEGORY = 9;
        public static final short TASK_MULTICATEGORY_COL = 9;

        public static final String ORIGINAL_ALARM = "originalAlarm";
        public static final short COL_ORIGINALALARM = 25;
        public static final short TASK_ORIGINALALARM_COL = 25;
        
        public static final String LASTSNOOZE = "lastSnooze";
        public static final short COL_LASTSNOOZE = 24;
        public static final short TASK_LASTSNOOZE_COL = 24;
        
        public static final String FIRSTINSTANCEDATE = "firstInstanceDate";
        public static final short COL_FIRSTINSTANCEDATE = 26;
        public static final short TASK_FIRSTINSTANCEDATE_COL = 26;

        public static final String LASTINSTANCEDATE = "lastInstanceDate";
        public static final short COL_LASTINSTANCEDATE = 27;
        public static final short TASK_LASTINSTANCEDATE_COL = 27;

        public static final String PARENT_ID = "parentId";
        public static final short COL_PARENT_ID = 23;
        public static final short TASK_PARENT_ID_COL = 23;
       
        public static final String RECURRENCE_START_DATE = "recurrenceStartDate";
        public static final short COL_RECURRENCE_STARTDATE = 22;
        public static final short TASK_RECURRENCE_START_DATE_COL = 22;
        
        public static final String RRULE = "rrule";
        public static final short COL_RRULE = 21;
        public static final short TASK_RRULE_COL = 21;
        
        public static final String PROJECT = "project";
        public static final short COL_PROJECT = 20;
        public static final short TASK_PROJECT_COL = 20;
        
        public static final String LOCATION = "location";
        public static final short COL_LOCATION = 7;
        public static final short TASK_LOCATION_COL = 7;

        public static final String LOCATIONLATITUDE = "locLat";
        public static final short COL_LOCATIONLATITUDE = 29;
        public static final short TASK_LOCATIONLATITUDE_COL = 29;

        public static final String LOCATIONLONGITUDE = "locLong";
        public static final short COL_LOCATIONLONGITUDE = 28;
        public static final short TASK_LOCATIONLONGITUDE_COL = 28;

        public static final short COL_ANDROID_ID = 30;
        public static final short TASK_ANDROID_ID_COL = 30;

        public static final String EXTERNAL_ID = "externalId";
        public static final short COL_EXTERNAL_ID = 31;
        public static final short TASK_EXTERNAL_ID_COL = 31;

        public static final String JOINED_CATEGORY = "categories.clxcategory";
        public static final String JOINED_FULLNAME = "contacts.fullName";

        /**
         * list of items for the column projection
         */
        public static final String[] TASKS_FIELDS_ALL = 
        {
            _ID, // 0, COL_ID
            SUBJECT, // 1, COL_SUBJECT
            CATEGORY, // 2, COL_CATEGORY
            PRIORITY, // 3, COL_PRIORITY
            START_TIME, // 4, COL_DUEDATE
            COMPLETED, // 5, COL_COMPLETED
            NOTE, // 6, COL_NOTE
            LOCATION, // 7, COL_LOCATION
            ALARM_TIME, // 8, COL_ALARMTIME
            MULTICATEGORY, // 9, COL_MULTICATEGORY
            STATUS, // 10, COL_STATUS
            PERCENT_COMPLETE, // 11, COL_PERCENT_COMPLETE
            PRIORITY_STRING, // 12, COL_PRIORITY_STRING
            START_TIME2, // 13, COL_STARTDATE
            PRIVATE, // 14, COL_PRIVATE
            MULTICONTACTIDS, // 15, COL_MULTICONTACTIDS
            MULTICONTACTNAMES, // 16, COL_MULTICONTACTNAMES
            WIRELESSID, // 17, COL_WIRELESSID
            MODIFIED_HH, //18, COL_MODIFIED_HH
            MODIFIED_PC, // 19, COL_MODIFIED_PC
            PROJECT, // 20, COL_PROJECT
            RRULE, // 21, COL_RRULE
            RECURRENCE_START_DATE, // 22, COL_RECURRENCE_STARTDATE
            PARENT_ID, // 23, COL_PARENT_ID
            LASTSNOOZE, // 24, COL_LASTSNOOZE
            ORIGINAL_ALARM, // 25, COL_ORIGINALALARM
            FIRSTINSTANCEDATE, // 26, COL_FIRSTINSTANCEDATE
            LASTINSTANCEDATE, // 27, COL_LASTINSTANCEDATE
            LOCATIONLONGITUDE, // 28, COL_LOCATIONLONGITUDE
            LOCATIONLATITUDE, // 29, COL_LOCATIONLATITUDE
            ID, // 30, COL_ANDROID_ID
            EXTERNAL_ID // 31, COL_EXTERNAL_ID
        };
        /**
         * Equals 32, the first index past TASKS_FIELDS_ALL, where a column placed after the
         * projection, such as JOINED_FULLNAME, is read.
         */
        public static final short TASK_JOINED_FULLNAME_COL = (short)TASKS_FIELDS_ALL.length;

        /**
         * Status codes 1 to 5 with no 0; getStatus lists them in this order, so a code's array
         * index is the code minus 1.
         */
        public static final int STATUS_NOTSTARTED = 1;
        public static final int STATUS_INPROGRESS = 2;
        public static final int STATUS_COMPLETED = 3;
        public static final int STATUS_WAITING = 4;
        public static final int STATUS_DEFERRED = 5;

        /**
         * GTD status codes 1 to 5, overdue to future; GTDSTATUS names "gtdstatus", which is not
         * part of TASKS_FIELDS_ALL.
         */
        public static final int GTDSTATUS_OVERDUE = 1;
        public static final int GTDSTATUS_TODAY = 2;
        public static final int GTDSTATUS_TOMORROW = 3;
        public static final int GTDSTATUS_ACTIVE = 4;
        public static final int GTDSTATUS_FUTURE = 5;
        
        public static final String GTDSTATUS = "gtdstatus";
        
        /**
         * 0 marks no alarm, as in InternalEvents, unlike Events.ALARM_NOT_SET, -1.
         */
        public static final int ALARM_NOT_SET = 0;
        
        public static String getFirstContact(String sMultiContactNames)
        {
            // First entry of the ;-separated contact names via getFirstEntryInList; null for null
            // or empty input.
            return CL_Tables.getFirstEntryInList(sMultiContactNames, ";");
        }
        
        public static Utility.SpinnerItem[] getStatus(Context context)
        {
            // Builds a new array on each call, pairing each localized label with its STATUS code
            // in order 1 to 5, so a status code picks the item at code - 1.
            return new Utility.SpinnerItem[]
            {
                new Utility.SpinnerItem(context.getString(R.string.status_not_started),      STATUS_NOTSTARTED),
                new Utility.SpinnerItem(context.getString(R.string.status_in_progress),    STATUS_INPROGRESS),
                new Utility.SpinnerItem(context.getString(R.string.task_completed),          STATUS_COMPLETED),
                new Utility.SpinnerItem(context.getString(R.string.status_waiting),          STATUS_WAITING),
                new Utility.SpinnerItem(context.getString(R.string.status_deferred),          STATUS_DEFERRED)

            };
        }
    }
    
    /**
     * Define userfields table
     */
    public static final class Userfields implements BaseColumns 
    {
        /**
         * This class cannot be instantiated
         */
        private Userfields() {}

        /**
         * Content URI for this table.
         */
        static public final Uri CONTENT_URI = Uri.parse("content://" + CL_Tables.AUTHORITY + "/userfields");

        /**
         * Column names with positions 0 to 2; this class has no projection array, so a query's
         * projection has to list autoid, name and userindex in that order for these positions to
         * hold.
         */
        static public final String AUTOID = "autoid";
        public static final String NAME = "name";
        public static final String USERINDEX = "userindex";
        
        public static final short ID_COL = 0;
        public static final short NAME_COL = 1;
        public static final short USERINDEX_COL = 2;
        
        /**
         * Userfields constants.
         */
        public static final int USERFIELD_MAX = 9;

        /**
         * Plain holder for one user field row with public, mutable fields; toString returns
         * m_sName, which stays null when constructed with null.
         */
        static public class ClxUserField
        {
            public String m_sName = null;
            public long m_lID = 0;
            public int m_iUserIndex = 0;

            public ClxUserField(String sName, long lID, int iUserIndex)
            {
                // Copies the three values as given, without checks.
                m_sName = sName;
                m_lID = lID;
                m_iUserIndex = iUserIndex;
            }
            
            @Override
            public String toString()
            {
                return m_sName;
            }
        }
    }
    
    /**
     * Define ringtone table
     */
    public static final class Ringtones implements BaseColumns
    {
        /**
         * RINGTONES_ID_COL (0) reads autoid from FIELDS_ALL and RINGTONES_ID2_COL (1) reads id,
         * following the array order rather than the order the names are declared.
         */
        public static final String ID = "id";
        public static final short RINGTONES_ID_COL = 0;

        public static final String AUTOID = "autoid";
        public static final short RINGTONES_ID2_COL = 1;
        
        /**
         * Three phone columns at 2 to 4, then file, title and category at 5 to 7.
         */
        public static final String PHONE1 = "phone1";
        public static final short RINGTONES_PHONE1_COL = 2;
        public static final String PHONE2 = "phone2";
        public static final short RINGTONES_PHONE2_COL = 3;
        
        public static final String PHONE3 = "phone3";
        public static final short RINGTONES_PHONE3_COL = 4;
        
        public static final String FILE = "file";
        public static final short RINGTONES_FILE_COL = 5;

        public static final String TITLE = "title";
        public static final short RINGTONES_TITLE_COL = 6;

        public static final String CATEGORY = "category";
        public static final short RINGTONES_CATEGORY_COL = 7;
        
        /**
         * list of items for the column projection
         */
        static public final String[] FIELDS_ALL = 
        {
            AUTOID, // 0, RINGTONES_ID_COL
            ID, // 1, RINGTONES_ID2_COL
            PHONE1, // 2, RINGTONES_PHONE1_COL
            PHONE2, // 3, RINGTONES_PHONE2_COL
            PHONE3, // 4, RINGTONES_PHONE3_COL
            FILE,  // 5, RINGTONES_FILE_COL
            TITLE,  // 6, RINGTONES_TITLE_COL
            CATEGORY  // 7, RINGTONES_CATEGORY_COL
        };

        /**
         * -1 marks the silent choice; RINGTONE_SILENT_URI appends it to the settings ringtone
         * path, giving a URI ending in /-1.
         */
        public final static long RINGTONE_SILENT_ID = -1;
        public final static Uri RINGTONE_SILENT_URI = Uri.parse("content://settings/system/ringtone/" + RINGTONE_SILENT_ID);
    }

    /**
     * Define deleted table.
     */
    public static final class Deleted implements BaseColumns 
    {
        /**
         * Column names for the deleted table; recordId is a separate column from id, autoid and
         * externalId.
         */
        public static final String RECORD_TYPE = "recordType";
        public static final String MODIFIED_HH = "modifiedHH";
        public static final String AUTOID = "autoid";
        public static final String ID = "id";
        public static final String RECORDID = "recordId";
        public static final String EXTERNALID = "externalId";
        public static final String WIRELESSID = "wirelessID";
        
        /**
         * The constructed projection to select all the colums.
         */
        public static final String[] DELETED_FIELDS_ALL = {
            AUTOID, 
            RECORD_TYPE, 
            MODIFIED_HH,
            RECORDID,
            ID, 
            EXTERNALID,
            WIRELESSID
        };
        
        /**
         * Positions in DELETED_FIELDS_ALL despite the CONTACT_ prefix: 0 autoid, 1 recordType, 2
         * modifiedHH, 3 recordId, 4 id, 5 externalId and 6 wirelessID.
         */
        public static final short CONTACT_ID_COL = 0;
        public static final short CONTACT_RECORDTYPE_COL = 1;
        public static final short CONTACT_MODIFIED_HH_COL = 2;
        public static final short CONTACT_RECORDID_COL = 3;
        public static final short CONTACT_ID2_COL = 4;
        public static final short CONTACT_EXTERNALID_COL = 5;
        public static final short CONTACT_WIRELESSID_COL = 6;
    }
}
