/*
 * Lists the eighteen columns of a raw contact row as the API5 contacts provider exposes them: ids,
 * aggregation and deletion flags, contact counters, ringtone and voicemail settings, account
 * fields, version, dirty and four sync slots. Instances pass their cursor to the ColumnDefinitions
 * base and report this fixed list. RawContactsColumns11 reuses both the fields and COLUMNS,
 * merging its own columns onto this list, so the static state here is shared with that subclass
 * and any change to it shows up there too.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/*
 * RawContacts(API5)カラム定義(端末のプロバイダ側).
 */
public class RawContactsColumns5 extends ColumnDefinitions {
    public static final ColumnDefinition _ID = new ColumnDefinition("_id",
            ColumnType.Long);
    public static final ColumnDefinition CONTACT_ID = new ColumnDefinition("contact_id",
            ColumnType.Long);
    public static final ColumnDefinition AGGREGATION_MODE = new ColumnDefinition("aggregation_mode",
            ColumnType.Integer);
    public static final ColumnDefinition DELETED = new ColumnDefinition("deleted",
            ColumnType.Integer);
    public static final ColumnDefinition TIMES_CONTACTED = new ColumnDefinition("times_contacted",
            ColumnType.Integer);
    /**
     * Long, like the two id columns, while the counters and flags around it are Integer.
     */
    public static final ColumnDefinition LAST_TIME_CONTACTED = new ColumnDefinition("last_time_contacted",
            ColumnType.Long);
    public static final ColumnDefinition STARRED = new ColumnDefinition("starred",
            ColumnType.Integer);
    public static final ColumnDefinition CUSTOM_RINGTONE = new ColumnDefinition("custom_ringtone",
            ColumnType.Text);
    public static final ColumnDefinition SEND_TO_VOICEMAIL = new ColumnDefinition("send_to_voicemail",
            ColumnType.Integer);
    public static final ColumnDefinition ACCOUNT_NAME = new ColumnDefinition("account_name",
            ColumnType.Text);
    public static final ColumnDefinition ACCOUNT_TYPE = new ColumnDefinition("account_type",
            ColumnType.Text);
    public static final ColumnDefinition SOURCEID = new ColumnDefinition("sourceid",
            ColumnType.Text);
    public static final ColumnDefinition VERSION = new ColumnDefinition("version",
            ColumnType.Integer);
    public static final ColumnDefinition DIRTY = new ColumnDefinition("dirty",
            ColumnType.Integer);
    /**
     * All four sync slots are declared Text, so this set carries them as strings whatever the
     * provider stores.
     */
    public static final ColumnDefinition SYNC1 = new ColumnDefinition("sync1",
            ColumnType.Text);
    public static final ColumnDefinition SYNC2 = new ColumnDefinition("sync2",
            ColumnType.Text);
    public static final ColumnDefinition SYNC3 = new ColumnDefinition("sync3",
            ColumnType.Text);
    public static final ColumnDefinition SYNC4 = new ColumnDefinition("sync4",
            ColumnType.Text);
    /**
     * Returned as-is by getDefinitions and shared by all instances.
     */
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { _ID, CONTACT_ID, AGGREGATION_MODE, DELETED, TIMES_CONTACTED, LAST_TIME_CONTACTED, STARRED, CUSTOM_RINGTONE, SEND_TO_VOICEMAIL, ACCOUNT_NAME, ACCOUNT_TYPE, SOURCEID, VERSION, DIRTY, SYNC1, SYNC2, SYNC3, SYNC4 };

    /**
     * RawContactsColumns11 reaches the base through this constructor, so anything added here also
     * runs for API11 instances.
     */
    public RawContactsColumns5(Cursor cursor) {
        super(cursor);
    }

    /**
     * RawContactsColumns11 overrides this again, so an API11 instance returns its merged list
     * instead of these eighteen columns.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
