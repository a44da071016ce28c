/*
 * Describes a contact data table in which every row has a mimetype, fourteen Text data columns,
 * one Blob data column and four Text sync columns, alongside ids and primary flags. The specs go
 * through withCommonColumns into allColumns, which getColumns returns. minimalColumns picks five
 * of them, and labelResIds holds four string resource ids for contact labels. keyColumns joins
 * leadingColumn, mimetype and id, so this key string has three parts where most sets here have
 * two.
 */
package jp.co.milarix.backup.process.media.columns;

import static jp.co.milarix.common.ColumnType.Blob;
import static jp.co.milarix.common.ColumnType.Integer;
import static jp.co.milarix.common.ColumnType.Long;
import static jp.co.milarix.common.ColumnType.Text;

import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;

public class ContactDataColumns extends ColumnSet {
    public static ColumnSpec id = new ColumnSpec("_id", Long);
    public static ColumnSpec rawContactId = new ColumnSpec("raw_contact_id", Long);
    public static ColumnSpec isPrimary = new ColumnSpec("is_primary", Integer);
    public static ColumnSpec isSuperPrimary = new ColumnSpec("is_super_primary", Integer);
    public static ColumnSpec dataVersion = new ColumnSpec("data_version", Integer);
    /**
     * data1 through data14 are all typed Text, so each is described as text whatever kind of value
     * a given mimetype row stores in it.
     */
    public static ColumnSpec data1 = new ColumnSpec("data1", Text);
    public static ColumnSpec data2 = new ColumnSpec("data2", Text);
    public static ColumnSpec data3 = new ColumnSpec("data3", Text);
    public static ColumnSpec data4 = new ColumnSpec("data4", Text);
    public static ColumnSpec data5 = new ColumnSpec("data5", Text);
    public static ColumnSpec data6 = new ColumnSpec("data6", Text);
    public static ColumnSpec data7 = new ColumnSpec("data7", Text);
    public static ColumnSpec data8 = new ColumnSpec("data8", Text);
    public static ColumnSpec data9 = new ColumnSpec("data9", Text);
    public static ColumnSpec data10 = new ColumnSpec("data10", Text);
    public static ColumnSpec data11 = new ColumnSpec("data11", Text);
    public static ColumnSpec data12 = new ColumnSpec("data12", Text);
    public static ColumnSpec data13 = new ColumnSpec("data13", Text);
    public static ColumnSpec data14 = new ColumnSpec("data14", Text);
    /**
     * The only Blob-typed spec in this set, and the only Blob in any set here.
     */
    public static ColumnSpec data15 = new ColumnSpec("data15", Blob);
    public static ColumnSpec dataSync1 = new ColumnSpec("data_sync1", Text);
    public static ColumnSpec dataSync2 = new ColumnSpec("data_sync2", Text);
    public static ColumnSpec dataSync3 = new ColumnSpec("data_sync3", Text);
    public static ColumnSpec dataSync4 = new ColumnSpec("data_sync4", Text);
    public static ColumnSpec mimetype = new ColumnSpec("mimetype", Text);

    /** The backup id column every backup table leads with. */
    public static final ColumnSpec backupId = backupIdColumn;

    /**
     * All 25 specs declared above appear once, in declaration order; backupId is not in this
     * array.
     */
    public static final ColumnSpec[] allColumns = withCommonColumns(new ColumnSpec[] {
        id, rawContactId, isPrimary, isSuperPrimary,
        dataVersion, data1, data2, data3, data4, data5, data6, data7, data8, data9,
        data10, data11, data12, data13, data14, data15, dataSync1, dataSync2,
        dataSync3, dataSync4, mimetype
    });
    /**
     * A five-spec subset made of raw_contact_id, data1 to data3 and mimetype; the trailing comma
     * is allowed by Java array initialisers and adds no element.
     */
    public static final ColumnSpec[] minimalColumns = {
        rawContactId, data1, data2, data3, mimetype,
    };
    
    /**
     * Four resource ids, for the name, phone, email and address labels.
     */
    public static final int[] labelResIds = {
        R.string.colname_contacts_name,
        R.string.colname_contacts_phone,
        R.string.colname_contacts_email,
        R.string.colname_contacts_addr
    };
    
    /**
     * The shared static array is returned, not a copy.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return allColumns;
    }
    
    /**
     * Protected, with a null cursor passed to ColumnSet.
     */
    protected ContactDataColumns() {
        super(null);
    }
    
    /**
     * Three elements give two commas, with mimetype placed between leadingColumn and id.
     */
    public static final String keyColumns = TextUtils.join(",", new ColumnSpec[] { leadingColumn, mimetype, id });
}
