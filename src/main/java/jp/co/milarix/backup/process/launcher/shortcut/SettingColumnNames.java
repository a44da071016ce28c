/*
 * Holds the column specs of aggregated contact rows as constants of a class with no instances: id,
 * visibility, call settings, contact statistics, photo and lookup key.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * 連絡先(ContactsContract.Contacts)のカラム。
 */
public final class SettingColumnNames {

    public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
    /**
     * in_visible_group and has_phone_number are flags that the provider computes from group
     * membership and data rows; both are read as Integer.
     */
    public static final ColumnSpec IN_VISIBLE_GROUP = new ColumnSpec("in_visible_group", ColumnType.Integer);
    public static final ColumnSpec CUSTOM_RINGTONE = new ColumnSpec("custom_ringtone", ColumnType.Text);
    public static final ColumnSpec LAST_TIME_CONTACTED = new ColumnSpec("last_time_contacted", ColumnType.Long);
    /**
     * photo_id is the Long _id of the data row that holds the contact's photo.
     */
    public static final ColumnSpec PHOTO_ID = new ColumnSpec("photo_id", ColumnType.Long);
    public static final ColumnSpec STARRED = new ColumnSpec("starred", ColumnType.Integer);
    public static final ColumnSpec HAS_PHONE_NUMBER = new ColumnSpec("has_phone_number", ColumnType.Integer);
    public static final ColumnSpec DISPLAY_NAME = new ColumnSpec("display_name", ColumnType.Text);
    public static final ColumnSpec SEND_TO_VOICEMAIL = new ColumnSpec("send_to_voicemail", ColumnType.Integer);
    /**
     * lookup is the text key that finds the contact again even after its _id changes.
     */
    public static final ColumnSpec LOOKUP = new ColumnSpec("lookup", ColumnType.Text);
    public static final ColumnSpec TIMES_CONTACTED = new ColumnSpec("times_contacted", ColumnType.Integer);

    private SettingColumnNames() {
    }
}
