/*
 * Holds the column specs of raw contact rows as constants of a class that cannot be instantiated:
 * identity, aggregation, per-contact call settings, account ownership and sync state.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * 端末の連絡先(ContactsContract.RawContacts)のカラム。
 */
public final class ContactColumns {

    /**
     * _id and contact_id are Long; contact_id links the raw row to its aggregate contact.
     */
    public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
    /**
     * Flag columns such as deleted, starred, dirty and send_to_voicemail are read as Integer.
     */
    public static final ColumnSpec DELETED = new ColumnSpec("deleted", ColumnType.Integer);
    public static final ColumnSpec CONTACT_ID = new ColumnSpec("contact_id", ColumnType.Long);
    public static final ColumnSpec AGGREGATION_MODE = new ColumnSpec("aggregation_mode", ColumnType.Integer);
    public static final ColumnSpec CUSTOM_RINGTONE = new ColumnSpec("custom_ringtone", ColumnType.Text);
    public static final ColumnSpec SEND_TO_VOICEMAIL = new ColumnSpec("send_to_voicemail", ColumnType.Integer);
    public static final ColumnSpec TIMES_CONTACTED = new ColumnSpec("times_contacted", ColumnType.Integer);
    public static final ColumnSpec LAST_TIME_CONTACTED = new ColumnSpec("last_time_contacted", ColumnType.Long);
    public static final ColumnSpec STARRED = new ColumnSpec("starred", ColumnType.Integer);
    /**
     * Account name and type together identify the owning account; sourceid is the row's id on that
     * account's server.
     */
    public static final ColumnSpec ACCOUNT_NAME = new ColumnSpec("account_name", ColumnType.Text);
    public static final ColumnSpec ACCOUNT_TYPE = new ColumnSpec("account_type", ColumnType.Text);
    public static final ColumnSpec SOURCE_ID = new ColumnSpec("sourceid", ColumnType.Text);
    public static final ColumnSpec DIRTY = new ColumnSpec("dirty", ColumnType.Integer);
    public static final ColumnSpec VERSION = new ColumnSpec("version", ColumnType.Integer);
    /**
     * The four sync columns are opaque text kept for the sync adapter's own use.
     */
    public static final ColumnSpec SYNC1 = new ColumnSpec("sync1", ColumnType.Text);
    public static final ColumnSpec SYNC2 = new ColumnSpec("sync2", ColumnType.Text);
    public static final ColumnSpec SYNC3 = new ColumnSpec("sync3", ColumnType.Text);
    public static final ColumnSpec SYNC4 = new ColumnSpec("sync4", ColumnType.Text);

    private ContactColumns() {
    }
}
