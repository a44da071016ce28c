/*
 * Describes the columns of a contacts table as ColumnSpec constants and collects them via
 * buildColumns into allColumns, the array getColumns returns. displayNameColumns and nameResIds
 * single out the display-name column and its label resource. sortColumns joins BACKUP_ID with _ID
 * into one comma-separated string. Every array sits below the specs it names, because static
 * fields initialize top to bottom.
 */
package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

public class ContactsColumns extends ColumnSet {
    /**
     * These specs are not final, and the arrays below copy their values once, when the class
     * initializes.
     */
    public static ColumnSpec _ID = new ColumnSpec("_id", ColumnType.Long);
    public static ColumnSpec IN_VISIBLE_GROUP = new ColumnSpec("in_visible_group", ColumnType.Integer);
    public static ColumnSpec CUSTOM_RINGTONE = new ColumnSpec("custom_ringtone", ColumnType.Text);
    public static ColumnSpec LAST_TIME_CONTACTED = new ColumnSpec("last_time_contacted",  ColumnType.Long);
    public static ColumnSpec PHOTO_ID = new ColumnSpec("photo_id", ColumnType.Long);
    public static ColumnSpec STARRED = new ColumnSpec("starred", ColumnType.Integer);
    public static ColumnSpec SORT_KEY = new ColumnSpec("sort_key", ColumnType.Text);
    public static ColumnSpec SORT_KEY_ALT = new ColumnSpec("sort_key_alt", ColumnType.Text);
    public static ColumnSpec HAS_PHONE_NUMBER = new ColumnSpec("has_phone_number", ColumnType.Integer);
    public static ColumnSpec DISPLAY_NAME = new ColumnSpec("display_name", ColumnType.Text);
    public static ColumnSpec DISPLAY_NAME_SOURCE = new ColumnSpec("display_name_source", ColumnType.Long);
    public static ColumnSpec DISPLAY_NAME_ALT = new ColumnSpec("display_name_alt", ColumnType.Text);
    public static ColumnSpec SEND_TO_VOICEMAIL = new ColumnSpec("send_to_voicemail", ColumnType.Integer);
    public static ColumnSpec PHONETIC_NAME = new ColumnSpec("phonetic_name", ColumnType.Text);
    public static ColumnSpec PHONETIC_NAME_STYLE = new ColumnSpec("phonetic_name_style", ColumnType.Text);
    public static ColumnSpec LOOKUP = new ColumnSpec("lookup", ColumnType.Text);
    public static ColumnSpec TIMES_CONTACTED = new ColumnSpec("times_contacted", ColumnType.Integer);

    /**
     * Seventeen specs, passed to buildColumns in this order.
     */
    public static final ColumnSpec[] allColumns = buildColumns(new ColumnSpec[]{_ID,
            IN_VISIBLE_GROUP,
            CUSTOM_RINGTONE,
            LAST_TIME_CONTACTED,
            PHOTO_ID,
            STARRED,
            SORT_KEY,
            SORT_KEY_ALT,
            HAS_PHONE_NUMBER,
            DISPLAY_NAME,
            DISPLAY_NAME_SOURCE,
            DISPLAY_NAME_ALT,
            SEND_TO_VOICEMAIL,
            PHONETIC_NAME,
            PHONETIC_NAME_STYLE,
            LOOKUP,
            TIMES_CONTACTED});

    /**
     * Has one column, and nameResIds has one label, so the two arrays pair by index and must grow
     * together.
     */
    public static final ColumnSpec[] displayNameColumns = {DISPLAY_NAME};

    public static final int[] nameResIds = {R.string.colname_contacts_name};

    /**
     * Joins the toString of BACKUP_ID, inherited rather than declared here, and _ID with a comma.
     */
    public static final String sortColumns = TextUtils.join(",", new ColumnSpec[]{BACKUP_ID, _ID});


    /**
     * Hands null to ColumnSet instead of a cursor; only subclasses and this package can create an
     * instance this way.
     */
    protected ContactsColumns() {
        super(null);
    }

    /**
     * Returns the shared static array, not a copy.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return allColumns;
    }
}
