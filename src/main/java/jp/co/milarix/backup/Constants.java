/*
 * Collects the program's fixed values in one place: storage and account codes, result and state
 * flags, dialog and request identifiers, key and parameter strings, intent action names, directory
 * names and charset names. Every member is public static final and there are no methods, so it
 * holds no changing state and needs no call order. The int, long and String fields are
 * compile-time constants, which Java copies into each class that uses them, so a changed value
 * only takes effect in callers that are recompiled. The two summary-file maps and the reboot set
 * are filled once by the static initializer and then wrapped as read-only views.
 */
package jp.co.milarix.backup;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Only static members are declared and no constructor is written, so Java supplies a public
 * no-argument one; an instance would carry no state of its own.
 */
public class Constants {
	
	//-----------------------------------------------------------------------------------
	// SDCard Backup
	//-----------------------------------------------------------------------------------
	public static final String BACKUP_PATH_DATA = "/jsbackup/data";
	/**
	 * Both backup paths begin with a slash and share the parent "/jsbackup", differing only in the
	 * last segment; the online path constant further down uses the same directory name with no
	 * slash, so joining it to another path needs its own separator.
	 */
	public static final String BACKUP_PATH_APPLICATION = "/jsbackup/apk";
	
	/**
	 * Storage codes run 0 to 9 with no gaps and 0 meaning nothing chosen, so an int left at its
	 * default already reads as unselected; they stay below the account codes that start at 201, so
	 * the two kinds never share a number.
	 */
	public static final int STORAGE_TYPE_NONE_SELECT = 0;
	public static final int STORAGE_TYPE_EXTERNAL = 1;
	public static final int STORAGE_TYPE_INTERNAL = 2;
	public static final int STORAGE_TYPE_LAST_BACKUP = 3;
	public static final int STORAGE_TYPE_DROPBOX = 4;
	public static final int STORAGE_TYPE_SUGARSYNC = 5;
	public static final int STORAGE_TYPE_EXTERNAL_NO_REMOVABLE = 6;
	public static final int STORAGE_TYPE_GOOGLE = 7;
	public static final int STORAGE_TYPE_DOCOMO_BACKUP = 8;
	public static final int STORAGE_TYPE_FOMA_DATA = 9;
	
	public static final int BACKUP_RESULT_COMPLETE = 0;
	public static final int BACKUP_RESULT_FAILURE = 1;
	
	public static final String ENTRY_ROOT_APK = "apk";
	public static final String ENTRY_ROOT_SUMMARY = "summary";
	public static final String ENTRY_ROOT_APPDATA = "data";
	public static final String ENTRY_ROOT_MEDIA = "media";
	
	public static final String ZIP_ENTRY_HISTORY ="result";
	public static final String ZIP_ENTRY_HISTORY_DETAIL ="result_detail";
	public static final String ZIP_ENTRY_HISTORY_USER_APP_DATA ="result_user_app_data";
	
	
	public static final String FILENAME_LOG_BACKUP = "backup.log";
	public static final String FILENAME_LOG_RECOVERY = "recovery.log";

	/**
	 * The spelling of ENCODING_DEFUALT is kept as declared. It and ENCODING_CSV hold the same
	 * charset name, which every Java platform must support, so passing either to Charset.forName
	 * or a String byte conversion never raises an unsupported-encoding error.
	 */
	public static final String ENCODING_DEFUALT = "UTF-8";

	public static final int BACKUP_TYPE_FULL = 1;
	public static final int BACKUP_TYPE_SELECTED = 2;
	
	public static final String PACKAGE_NAME_QUATEFEN = "jp.co.milarix.quatefen";
	
	/**
	 * Result flags run 0 to 3 with 0 as the error-free case; they are plain codes, not bits, so 1
	 * | 2 gives 3, which is the not-analyzed code, and combining flags would lose their meaning.
	 */
	public static final int RESULT_FLAG_NO_ERROR = 0;
	public static final int RESULT_FLAG_HAS_ERROR = 1;
	public static final int RESULT_FLAG_NOT_COMPATIBLE = 2;
	public static final int RESULT_FLAG_NOT_ANALYZED = 3;

	public static final int SCHEDULE_FLAG_OFF = 0;
	public static final int SCHEDULE_FLAG_ON = 1;
	
	/**
	 * Every action string starts with the package name declared at the top; an intent filter
	 * matches an action only by exact string equality, so editing a value on the sending side
	 * alone leaves the receiving side unmatched.
	 */
	public static final String ACTION_SCHEDULE = "jp.co.milarix.backup.SCHEDULE";
	
	public static final String ACTION_START_BACKUP = "jp.co.milarix.backup.START_BACKUP";
	public static final String ACTION_FINISH_BACKUP = "jp.co.milarix.backup.FINISH_BACKUP";
	public static final String ACTION_START_RESTORE = "jp.co.milarix.backup.START_RESTORE";
	public static final String ACTION_FINISH_RESTORE = "jp.co.milarix.backup.FINISH_RESTORE";
	
	public static final int NOTIFICATION_ID_BACKUP = 1;

	//select menu from kind of group
	public static final int SELECT_ROW_TYPE_HEADER = 1;
	public static final int SELECT_ROW_TYPE_DATA = 2;
	
	/**
	 * Group types are numbered 1 to 7 in sequence and differ from the entry-type bits below for
	 * the same kind of item: images are group 3 but entry type 0x08, so a value of one family must
	 * not be passed where the other is expected.
	 */
	public static final int SELECT_GROUP_TYPE_SYSTEM_APPLICATION = 1;
	public static final int SELECT_GROUP_TYPE_USER_APPLICATION = 2;
	public static final int SELECT_GROUP_TYPE_IMAGE = 3;
	public static final int SELECT_GROUP_TYPE_AUDIO = 4;
	public static final int SELECT_GROUP_TYPE_VIDEO = 5;
	public static final int SELECT_GROUP_TYPE_USER_APPLICATION_DATA = 6;
	public static final int SELECT_GROUP_TYPE_DOCUMENT = 7;
	
	public static final int SELECTED_FLAG_OFF = 0;
	public static final int SELECTED_FLAG_ON = 1;
	
	public static final int BACKUP_FILE_EXIST_FLAG_OFF = 0;
	public static final int BACKUP_FILE_EXIST_FLAG_ON = 1;
	
	public static final String ZIP_FILE_SUFFIX_APP = "_app_data";
	public static final String ZIP_FILE_SUFFIX_MEDIA = "_media";
	
	/**
	 * Apart from -1, the entry types are single-bit values (2, 4, 8, 16, 32, 64, 128), listed out
	 * of numeric order. Single bits can be combined: USER_APP | IMAGE is 0x04 | 0x08 = 0x0C, and
	 * (0x0C & IMAGE) != 0 while (0x0C & AUDIO) == 0. The -1 value has every bit set, so masking
	 * any non-zero set of bits with it is never zero.
	 */
	public static final int BACKUP_ENTRY_TYPE_UNKNOWN              = -1;
	public static final int BACKUP_ENTRY_TYPE_SYSTEM_APP          = 0x02;
	public static final int BACKUP_ENTRY_TYPE_USER_APP            = 0x04;
	public static final int BACKUP_ENTRY_TYPE_USER_APP_DATA       = 0x40;
	public static final int BACKUP_ENTRY_TYPE_IMAGE               = 0x08;
	public static final int BACKUP_ENTRY_TYPE_AUDIO               = 0x10;
	public static final int BACKUP_ENTRY_TYPE_VIDEO               = 0x20;
	public static final int BACKUP_ENTRY_TYPE_DOCUMENT            = 0x80;
	public static final int BACKUP_ENTRY_TYPE_INDEX               = 0x40;
	
	//Database
	public static final String DATABASE_NAME_BACKUP_TEMPORARY = "backupdata";
	public static final int BACKUP_TEMPORARY_VERSION = 3;
	
	/**
	 * Index-server options are the bits 1, 2 and 4, so they can share one int: enabling the first
	 * and the bookmark option gives 1 | 4 = 5, and 5 & 2 is 0, showing the plain save-info option
	 * is off.
	 */
	public static final int USE_INDEXSERVER_USE_INDEXSERVER = 1;
	public static final int USE_INDEXSERVER_SAVE_INDEX_INFO = 2;
	public static final int USE_INDEXSERVER_SAVE_INDEX_INFO_BOOKMARK = 4;
	
	public static final int HELP_FILE_TYPE_APP_BACKUP = 1;
	public static final int HELP_FILE_TYPE_APP_RESTORE = 2;
	public static final int HELP_FILE_TYPE_FILE_NAME = 3;
	public static final int HELP_FILE_TYPE_PASSWORD = 4;
	public static final int HELP_FILE_TYPE_RESTORE_OPT = 5;
	public static final int HELP_FILE_TYPE_RESTORE_APK_OPT = 6;
	public static final int HELP_FILE_TYPE_STORAGE = 7;
	public static final int HELP_FILE_TYPE_TOP = 8;
	public static final int HELP_FILE_TYPE_BACKUP_ITEM_SELECTION = 9;
	public static final int HELP_FILE_TYPE_GLOSSARY = 10;
	public static final int HELP_FILE_TYPE_TEMP_ACCOUNT = 11;
	public static final int HELP_FILE_TYPE_FOMA = 12;
	public static final int HELP_FILE_TYPE_FOMA_MODE_SEL = 13;
	
	//-----------------------------------------------------------------------------------
	// Account
	//-----------------------------------------------------------------------------------
	public static final int ACCOUNT_TYPE_DROPBOX = 201;
	/**
	 * Account codes are spread over separate ranges, 201 and 202, then 300 and 390, then 400, none
	 * of which overlap the storage codes above.
	 */
	public static final int ACCOUNT_TYPE_SUGARSYNC = 202;
	public static final int ACCOUNT_TYPE_INDEX_SV = 300;
	public static final int ACCOUNT_TYPE_INDEX_SV_TEMP = 390;
	/**
	 * This is the only string-valued account type; the int code 400 beside it is a separate value,
	 * so a String comparison and an int switch on account type cannot be swapped for each other.
	 */
	public static final String ACCOUNT_TYPE_STR_GOOGLE = "com.google";
	public static final int ACCOUNT_TYPE_GOOGLE = 400;
	/**
	 * Joining ["a", "b"] with the first separator gives "a, b" and with the second gives "a\nb".
	 * Neither contains a regular-expression metacharacter, so String.split with either splits on
	 * the literal text; splitting "a, b" on "," alone would leave a leading space on "b".
	 */
	public static final String TARGET_SEPARATOR = ", ";
	public static final String TARGET_SEPARATOR_APK = "\n";
	
	//-----------------------------------------------------------------------------------
	// DB BackupGroup
	//-----------------------------------------------------------------------------------
	public static final int BACKUP_GROUP_STATE_ALL = 1;
	/**
	 * Group states start at 1 with no 0, so an int left at its default of zero matches none of the
	 * three states.
	 */
	public static final int BACKUP_GROUP_STATE_NONE = 2;
	public static final int BACKUP_GROUP_STATE_PART = 3;
	
	//-----------------------------------------------------------------------------------
	// DB BASE
	//-----------------------------------------------------------------------------------
	public static final int BASE_COLUMN_INDEX_ID = 0;
	/**
	 * Column positions run 0 to 6 with no gaps; as positions they only hold while the selected
	 * columns appear in this same order, so adding or moving a column means renumbering every
	 * later one.
	 */
	public static final int BASE_COLUMN_INDEX_GROUP_TYPE = 1;
	public static final int BASE_COLUMN_INDEX_ROW_TYPE = 2;
	public static final int BASE_COLUMN_INDEX_SELECTED = 3;
	public static final int BASE_COLUMN_INDEX_DISPLAY_NAME = 4;
	public static final int BASE_COLUMN_INDEX_RESULT_FLAG = 5;
	public static final int BASE_COLUMN_INDEX_ETC = 6;
	
	//Summary
	public static final Map<Integer, String> FILENAME_MAP_SUMMARY_APPDATA;
	/**
	 * The two maps and the reboot set declared further down are blank finals: Java requires the
	 * static initializer to assign each exactly once, so removing or duplicating an assignment
	 * there fails to compile.
	 */
	public static final Map<Integer, String> FILENAME_MAP_SUMMARY_MEDIA;
	/**
	 * System app ids run 1 to 11 (0x0A is 10, 0x0B is 11) as a plain sequence, not bits: CONTACT |
	 * CALL_HISTORY is 0x01 | 0x02 = 0x03, which equals the SMS id, so they must be stored and
	 * compared one at a time. They are also the keys of the app-data summary map.
	 */
	public static final int SYSTEM_APP_ID_CONTACT                 = 0x01;
	public static final int SYSTEM_APP_ID_CALL_HISTORY            = 0x02;
	public static final int SYSTEM_APP_ID_SMS                     = 0x03;
	public static final int SYSTEM_APP_ID_BOOKMARK                = 0x04;
	public static final int SYSTEM_APP_ID_SYSTEM                  = 0x05;
	public static final int SYSTEM_APP_ID_HOME_SHORTCUT           = 0x06;
	public static final int SYSTEM_APP_ID_ALERM                   = 0x07;
	public static final int SYSTEM_APP_ID_DICTIONARY              = 0x08;
	public static final int SYSTEM_APP_ID_CALENDAR                = 0x09;
	public static final int SYSTEM_APP_ID_MUSIC_PLAYLIST          = 0x0A;
	public static final int SYSTEM_APP_ID_MMS                     = 0x0B;
	
	//-----------------------------------------------------------------------------------
	// Dialog ID
	//-----------------------------------------------------------------------------------
	public static final int DIALOG_NO_AVAILABLE_STORAGE = 1;
	/**
	 * Dialog ids run 1 to 54 without gaps or repeats, so a switch over them can tell each dialog
	 * apart; a new id should take 55 to keep that.
	 */
	public static final int DIALOG_PICK_TIME = 2;
	public static final int DIALOG_PICK_DAY = 3;
	public static final int DIALOG_ERROR_TIME = 4;
	public static final int DIALOG_ID_BACKUP_ERROR = 5;
	public static final int DIALOG_NOT_CONNECTED = 6;
	public static final int DIALOG_PROGRESS_AUTHORIZE = 7;
	public static final int DIALOG_AUTHORIZE_FAILED = 8;
	public static final int DIALOG_WRONG_PASSWORD = 9;
	public static final int DIALOG_FINISH_LOAD_INIMODEL = 10;
	public static final int DIALOG_FILE_NAME_START_WITH_PERIOD = 11;
	public static final int DIALOG_FILE_NAME_PROHBITION_INCLUDE = 12;
	public static final int DIALOG_FILE_NAME_ALREADY_EXISTS = 13;
	public static final int DIALOG_FILE_NAME_INVALID = 14;
	public static final int DIALOG_STORAGE_NO_SELECTED = 15;
	public static final int DIALOG_CLEAR_TOKEN_NO_SELECTED = 16;
	public static final int DIALOG_APP_NOT_SELECTED = 17;
	public static final int DIALOG_SDCARD_OVER_SIZE = 18;
	public static final int DIALOG_BACKUP_APK_FAILED = 19;
	public static final int DIALOG_APK_NOT_SELECTED = 20;
	public static final int DIALOG_APP_INSTALLED_ALL = 21;
	public static final int DIALOG_SET_SDCARDPATH = 22;
	public static final int DIALOG_RESTORE_APK_FAILED = 23;
	public static final int DIALOG_THIRD_PARTY = 24;
	public static final int DIALOG_THIRD_PARTY_CLEAR = 25;
	public static final int DIALOG_INSTALL_CONFIRM = 26;
	public static final int DIALOG_CONFIRM_DELETE_BACKUP = 27;
	public static final int DIALOG_DELETE_BACKUP_NOT_SELECTED = 28;
	public static final int DIALOG_EXTERNAL_NOT_MOUNTED = 29;
	public static final int DIALOG_DELETE_BACKUP_FAILED = 30;
	public static final int DIALOG_DELETE_BACKUP_SUCCESS = 31;
	public static final int DIALOG_ALERT_ERROR_DOWNLOAD = 32;
	public static final int DIALOG_ERROR_FILE = 33;
	public static final int DIALOG_NOT_CONNECTED_WIFI = 34;
	public static final int DIALOG_FILE_INVALID = 35;
	public static final int DIALOG_ALERT_BROKEN_BACKUPFILE = 36;
	public static final int DIALOG_DIFFERENT_SDK_RELEASE = 37;
	public static final int DIALOG_DIFFERENT_MODEL = 38;
	public static final int DIALOG_CONFIRM_RESTORE = 39;
	public static final int DIALOG_REBOOT_AND_FINISH = 40;
	public static final int DIALOG_RESTORE_ERROR = 41;
	public static final int DIALOG_ERROR_ENCODE = 42;
	public static final int DIALOG_DOCOMO_BACKUP_UNAVAILABLE = 43;
	public static final int DIALOG_RESTORE_SIZE_OVER = 44;
	public static final int DIALOG_RESTORE_NOT_SELECTED = 45;
	public static final int DIALOG_RESTORE_NOT_RESTORE_TARGET_SELECTED = 46;
	public static final int DIALOG_BACKUP_SIZE_OVER = 47;
	public static final int DIALOG_NO_SDCARD = 48;
	public static final int DIALOG_OVER_SIZE = 49;
	public static final int DIALOG_NOT_SELECTED = 50;
	public static final int DIALOG_NOT_CONNECTED_WIFI_DOWNLOAD = 51;
	public static final int DIALOG_START_IMPORT = 52;
	public static final int DIALOG_CALENDAR_NOT_FOUND = 53;
	public static final int DIALOG_RELEASE_SCHEDULE_BACKUP = 54;
	
	//-----------------------------------------------------------------------------------
	// REQUEST CODE (onActivityResult, ActivityForResult, Notification)
	//-----------------------------------------------------------------------------------
	public static final int REQUEST_COMMON_MESSAGE = 1;
	/**
	 * Request codes run 1 to 43 without gaps or repeats; a result handler can only tell two
	 * requests apart when their codes differ, so a new one should take 44.
	 */
	public static final int REQUEST_SELECT_STORAGE_TYPE = 2;
	public static final int REQUEST_SELECT_BACKUP = 3;
	public static final int REQUEST_FOLDER_LIST = 4;
	public static final int REQUEST_CONSENT_AGREEMENT = 5;
	public static final int REQUEST_COMMON_HELP = 6;
	public static final int REQUEST_SETTING_INTERVAL_AND_TIME_OF_DAY = 7;
	public static final int REQUEST_SELECT_DAY_OF_WEEK = 8;
	public static final int REQUEST_SETTING_INDEX_ACCOUNT = 9;
	public static final int REQUEST_LOGIN_INDEX_ACCOUNT = 10;
	public static final int REQUEST_COMMON_INFORMATION = 11;
	public static final int REQUEST_COMMON_EXCLAMATION = 12;
	public static final int REQUEST_CLOUD_CERTIFICATION = 13;
	public static final int REQUEST_CONFIRM_ACCOUNT = 14;
	public static final int REQUEST_RECONFIRM_ACCOUNT = 15;
	public static final int REQUEST_START_RESTORATION = 16;
	public static final int REQUEST_SELECT_SDCARD_PATH = 17;
	public static final int REQUEST_PACKAGE_MANAGER = 18;
	public static final int REQUEST_MARKET = 19;
	public static final int REQUEST_APP_SETTING = 20;
	public static final int REQUEST_SECURITY_SETTINGS = 21;
	public static final int REQUEST_APP_SETTING_CANCEL = 22;
	public static final int REQUEST_SECURITY_SETTINGS_CANCEL = 23;
	public static final int REQUEST_SHOW_BACKUP_PROCESS = 24;
	public static final int REQUEST_SHOW_BACKUP_RESULT = 25;
	public static final int REQUEST_SHOW_RESTORE_OPTION = 26;
	public static final int REQUEST_SELECT_RESTORE_FILE = 27;
	public static final int REQUEST_RESTORE_BACKUP = 28;
	public static final int REQUEST_INDEX_ACCOUNT = 29;
	public static final int REQUEST_RESTORE_APK = 30;
	public static final int REQUEST_CONFIRM_SYNC_ACCOUNT_RESTORE = 31;
	public static final int REQUEST_DOCOMO_BACKUP_INFORMATION = 32;
	public static final int REQUEST_FOMA_IMPORT_SELECT = 33;
	public static final int REQUEST_FOMA_IMPORT_ALL = 34;
	public static final int REQUEST_FOMA_IMPORT_INDIVIDUAL = 35;
	public static final int REQUEST_FOMA_PROGRESS = 36;
	public static final int REQUEST_FOMA_ACCOUNT = 37;
	public static final int REQUEST_FOMA_CALENDAR = 38;
	public static final int REQUEST_FOMA_FILE = 39;
	public static final int REQUEST_JSBACKUP_CONSENT_AGREEMENT = 40;
	public static final int REQUEST_SHOW_TEMP_ACCOUNT = 41;
	public static final int REQUEST_USE_SUBUSER = 42;	
	public static final int REQUEST_OPTIN_AGREEMENT = 43;
	
	/**
	 * Where these strings serve as keys, the writer and the reader of a value must use the same
	 * constant; "param_title" is the one name here that carries a prefix.
	 */
	public static final String PARAM_NAME_LOGIN_ID = "login_id";
	public static final String PARAM_NAME_PASSWD = "passwd";
	public static final String PARAM_NAME_UID = "uid";
	public static final String PARAM_NAME_BACKUP_EVENT_ID = "backupEventId";
	public static final String PARAM_NAME_BACKUP_EVENT_TIME = "backupEventTime";
	public static final String PARAM_NAME_TITLE = "param_title";
	public static final String PARAM_NAME_BACKUP_DATA_HTML = "backup_data_html";
	public static final String PARAM_NAME_STORAGE_TYPE = "storage_type";
	public static final String PARAM_NAME_DATA_TYPE = "data_type";
	public static final String PARAM_NAME_DATA_GROUP_TYPE = "data_group_type";
	public static final String PARAM_NAME_VERSION = "version";
	public static final String PARAM_NAME_BACKUP_ID = "backup_id";
	public static final String PARAM_NAME_SCHEDULE_FLAG = "scheduleFlag";
	public static final String PARAM_NAME_HISTORY_MODE = "historyMode";
	public static final int HISTORY_MODE_ALL = 0;
	public static final int HISTORY_MODE_RECOVERY = 1;
	public static final String PARAM_NAME_HISTORY = "history";
	public static final String PARAM_NAME_MODEL = "model";
	
	/**
	 * Several key strings differ from their constant names, for example PREF_SAVE_INDEXDATA holds
	 * "send_indexdata" and PREF_OVERWRITE_MEDIA_ON_ONLINESTORAGE holds
	 * "pref_only_save_latest_mediazip"; a value saved under one string is only found again with
	 * that exact string, so a constant can be renamed but its text must stay.
	 */
	public static final String PREF_DELETE_DEFAULT_SETTING = "delete_default_settings";
	public static final String PREF_TRANSITION_INDEXSERVER_ACCOUNT = "transition_indexserver_account";
	public static final String PREF_CHECK_INDEXSERVER_ACCOUNT = "check_indexserver_account";
	public static final String PREF_USE_INDEXSERVER = "use_indexserver";
	public static final String PREF_SDCARD_PATH = "sdcard_path";
	public static final String PREF_BACKUP_PASSWORD = "backup_password";
	public static final String PREF_RESTORE_PASSWORD = "restore_password";
	public static final String PREF_OVERWRITE_BACKUPFILE = "overwrite_backupfile";
	public static final String PREF_NOT_LEAVE_TEMPORARY = "not_leave_temporary";
	public static final String PREF_SAVE_LIMIT = "save_limit";
	public static final String PREF_SAVE_INDEXDATA = "send_indexdata";
	
	public static final String PREF_CATEGORY_SERVERS = "category_servers";
	public static final String PREF_VERSION_INFO = "show_version_info";
	public static final String PREF_INDEX_SERVER_DESCRIPTION = "show_index_server_description";
	public static final String PREF_TEMPORARY_FILE_DESCRIPTION = "show_temporary_file_description";
	public static final String PREF_LIMIT_APK_ONE = "limit_apk_one";
	public static final String PREF_INDEX_SERVER_URL = "show_index_server_url";
	public static final String PREF_ABOUT_JSBACKUP = "show_about_jsbackup";
	public static final String PREF_HELP = "show_help";

	public static final String PREF_DEFAULT_SETTING = "default_settings";
	public static final String PREF_RESTORE_MODE_DELETE_BEFORE_RESTORE = "restore_mode_delete_before_restore";
	public static final String PREF_RESTORE_MODE_RESTORE_SYNC_DATA = "restore_mode_restore_sync_data";
	public static final String PREF_RESTORE_MODE_RESTORE_SETTINGS = "restore_mode_restore_settings";
	/**
	 * Ending in an underscore, this string reads as a prefix: appending "x" yields
	 * "restore_one_time_x", and startsWith with it matches every key built that way.
	 */
	public static final String PREF_RESTORE_ONETIME_QUERY_PREFIX = "restore_one_time_";
	
	public static final String PREF_C2DM_STATUS = "c2dm_status";
	public static final String PREF_GOOGLEDOCS_INVALIDATEAUTHREQUEST = "pref_invalidate_auth_request";
	public static final String PREF_STORAGE_INSTALLED = "pref_storage_installed";
	public static final String PREF_CONSENT_AGREEMENT_VER = "consent_agreement_ver";
	public static final String PREF_OLD_ZIP_ENCODING = "old_zip_encoding";
	public static final String PREF_SHOW_CONSENT_AGREEMENT_HISTORY_SERVER = "first_backp";
	public static final String PREF_INDEX_SERVER_AGREEMENT = "index_server_enabled";
	
	public static final String PREF_MANAGE_DEVICE_STATUS_ON_SERVER = "manage_device_status_on_server";
	public static final String PREF_LOG_APP_USAGE_ON_SERVER = "log_app_usage_on_server";
	public static final String PREF_MANAGE_APP_USAGE_ON_SERVER = "manage_app_usage_on_server";
	public static final String PREF_MANAGE_APP_BACKUP_ON_SERVER = "manage_app_backup_on_server";
	
	public static final String PREF_ZIP_ENCODING = "zip_encoding";
	public static final String PREF_CONSENT_VERSION_CODE = "pref_consent_version_code";
	public static final String PREF_LOAD_HISTORY_LIST_FIRST = "pref_load_history_list_first";
	public static final String PREF_SAVE_INDEXDATA_BOOKMARK = "send_indexdata_bookmark";
	public static final String PREF_DOCOMO_BACKUP_IMFORMATION = "pref_docomo_backup_imformation";
	public static final String PREF_DO_MEDIA_SCAN = "pref_do_media_scan";
	public static final String PREF_OVERWRITE_MEDIA_ON_ONLINESTORAGE = "pref_only_save_latest_mediazip";
	public static final String PREF_FOMA_DATE_DETECTION = "foma_date_detection";
	
	public static final String PREF_OPTIN_AGREEMENT_VER = "optin_agreement_ver";
	
	public static final int C2DM_STATUS_CONNECTED = 1;
	
	public static final String MEDIA_TYPE_NAME_IMAGE = "image";
	public static final String MEDIA_TYPE_NAME_AUDIO = "audio";
	public static final String MEDIA_TYPE_NAME_VIDEO = "video";
	public static final String MEDIA_TYPE_NAME_DOCUMENT = "document";
	
	public static final String ENCODING_CSV = "UTF-8";
	/**
	 * The value follows the Android MIME convention for a cursor over several rows,
	 * "vnd.android.cursor.dir/" followed by a type name.
	 */
	public static final String PLUGIN_APPDATA_URI_TYPE_QUERYURI = "vnd.android.cursor.dir/jp.co.milarix.backup.backup-uris";
	
	public static final String PATH_TO_ONLINE = "jsbackup";
	
	public static final String DATABASE_NAME_INTERNAL = "internal";
	
	public static final int CONSENT_AGREEMENT_VER = 1;
	
	public static final int CONSENT_OPTIN_AGREEMENT_VER = 1;
	
	/**
	 * The delay is a long count of milliseconds, 1000 being one second, which fits APIs such as
	 * Handler.postDelayed that take a long millisecond argument.
	 */
	public static final long CONSENT_AGREEMENT_DISPLAY_DELAY_MILLS = 1000L;
	
	public static final String FILENAME_PREF_RESTORE = "restore";
	
	public static final String 	PREF_OPTIN_AGREEMENT_DISP = "optin_agreement_disp";
	
	public static final int INDEX_ID_APPLIST = 1;
	public static final int INDEX_ID_MUSICLIST = 2;
	
	public static final int RECURRENCT_KIND_BACKUP_SCHEDULE = 0;
	
	/**
	 * Installed-storage codes use 0 for none, so the zero default means no storage recorded; 1 and
	 * 2 distinguish internal from external.
	 */
	public static final int STORAGE_INSTALLED_NONE = 0;
	public static final int STORAGE_INSTALLED_INTERNAL_STORAGE = 1;
	public static final int STORAGE_INSTALLED_EXTERNAL_SD = 2;
	
	//-----------------------------------------------------------------------------------
	// DOCOMO
	//-----------------------------------------------------------------------------------
	public static final String DOCOMO_BACKUP_PKG_NAME = "com.ixvano.android.sdcardbackup";
	/**
	 * The names in this section are single relative segments with no slash, unlike the backup
	 * paths at the top, so they must be joined with a separator; the extension constant includes
	 * its leading dot, so "photo" + it gives "photo.sdb".
	 */
	public static final String DOCOMO_BACKUP_ROOT_DIR = "manual";
	
	public static final String DOCOMO_BACKUP_CONTACTS_DIR = "SD_PIM";
	public static final String DOCOMO_BACKUP_CALL_DIR = "call";
	public static final String DOCOMO_BACKUP_BOOKMARK_DIR = "bookmark";
	
	public static final String DOCOMO_BACKUP_MULTIMEDIA_DIR = "multimedia";
	public static final String DOCOMO_BACKUP_MULTIMEDIA_IMAGE_DIR = "image";
	public static final String DOCOMO_BACKUP_MULTIMEDIA_AUDIO_DIR = "audio";
	public static final String DOCOMO_BACKUP_MULTIMEDIA_VIDEO_DIR = "video";
	
	public static final String DOCOMO_BACKUP_SETTING_DIR = "setting";
	
	public static final String DOCOMO_BACKUP_MEDIA_FILE_EXT = ".sdb";
	
	public static final int FOMA_DATA_NONE = 1;
	public static final int FOMA_DATA_EXISTS = 2;
	public static final int FOMA_DATA_SEARCHING = 3;
	
	public static final String ACTION_FOMA_DATA_DETECT_END = "jp.co.milarix.backup.ACTION_FOMA_DATA_DETECT_END";
	
	public static final String ACTION_RESULT_OK = "jp.co.milarix.backup.OK";
	
	public static final String ACTION_REQUEST_CLOUD_AUTHENTICATE = "jp.co.milarix.backup.ACTION_REQUEST_CLOUD_AUTHENTICATE";
	
	public static final String BACKUP_LOG_KIND_SKIP = "SKIP";
	public static final String BACKUP_LOG_KIND_FAILURE = "FAILURE";
	public static final String BACKUP_LOG_KIND_SUCCESS = "SUCCESS";
	public static final String BACKUP_LOG_KIND_CANCEL = "CANCEL";
	
	public static final int RESTORE_PATTERN_RESTORE_ACCOUNT_BLANK = 1;
	public static final int RESTORE_PATTERN_RESTORE_NORMAL = 2;
	public static final int RESTORE_PATTERN_USER_CONFIRM = 3;
	public static final int RESTORE_PATTERN_NO_RESTORE = 4;
	
	public static final Set<Integer> REBOOT_REQUESTER;
	static {
		// One local variable is reused for both maps, but each time a new HashMap is created:
		// Collections.unmodifiableMap returns a view backed by its argument, so clearing and
		// refilling the first map would also change the first public map.
		Map<Integer, String> map;
		
		map = new HashMap<Integer, String>();
		// Each int id is autoboxed to an Integer key; get with an int finds it, but get with a
		// long such as 1L boxes to Long and returns null.
		map.put(Constants.SYSTEM_APP_ID_CONTACT, "contact_data_summary.csv");
		map.put(Constants.SYSTEM_APP_ID_CALL_HISTORY, "calllog_summary.csv");
		map.put(Constants.SYSTEM_APP_ID_SMS, "sms_summary.csv");
		map.put(Constants.SYSTEM_APP_ID_BOOKMARK, "bookmarks_summary.csv");
		map.put(Constants.SYSTEM_APP_ID_SYSTEM, "settings_system_summary.csv");
		map.put(Constants.SYSTEM_APP_ID_HOME_SHORTCUT, "home_shortcuts_summary.csv");
		map.put(Constants.SYSTEM_APP_ID_ALERM, "alarms_summary.csv");
		map.put(Constants.SYSTEM_APP_ID_DICTIONARY, "user_dictionary_summary.csv");
		map.put(Constants.SYSTEM_APP_ID_CALENDAR, "calendar_events_summary.csv");
		map.put(Constants.SYSTEM_APP_ID_MUSIC_PLAYLIST, "music_playlist_members_summary.csv");
		map.put(Constants.SYSTEM_APP_ID_MMS, "mms_summary.csv");
		// Once wrapped, put or remove on the public map throws UnsupportedOperationException; no
		// other reference to the backing HashMap survives past this block, so its contents stay as
		// filled here.
		FILENAME_MAP_SUMMARY_APPDATA = Collections.unmodifiableMap(map);
		
		map = new HashMap<Integer, String>();
		// Media-map keys are single-bit entry types, so a lookup with a combined mask such as 0x0C
		// finds nothing and returns null; each type must be looked up on its own. The system-app
		// type has no entry here.
		map.put(Constants.BACKUP_ENTRY_TYPE_USER_APP, "apk_summary.csv");
		map.put(Constants.BACKUP_ENTRY_TYPE_IMAGE, "media_images_summary.csv");
		map.put(Constants.BACKUP_ENTRY_TYPE_AUDIO, "media_audios_summary.csv");
		map.put(Constants.BACKUP_ENTRY_TYPE_VIDEO, "media_videos_summary.csv");
		map.put(Constants.BACKUP_ENTRY_TYPE_DOCUMENT, "media_documents_summary.csv");
		FILENAME_MAP_SUMMARY_MEDIA = Collections.unmodifiableMap(map);
		
		Set<Integer> set;
		
		// system app data whose restore needs a reboot
		set = new HashSet<Integer>();
		// contains returns true only for the ids 6 and 5 added here; for CONTACT (1) or any other
		// id it returns false.
		set.add(SYSTEM_APP_ID_HOME_SHORTCUT);
		set.add(SYSTEM_APP_ID_SYSTEM);
		REBOOT_REQUESTER = Collections.unmodifiableSet(set);
		
	}
}
