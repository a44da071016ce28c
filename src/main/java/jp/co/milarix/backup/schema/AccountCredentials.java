/*
 * Describes the credentials table as a typed cursor with four columns: a Long _id, plus uid,
 * login_id and passwd as Text. They are gathered in COLUMNS, which getColumns returns in place of
 * the MappedCursor superclass method.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

/**
 * 認証情報テーブルに対応している型付きのカーソルです<br/>
 * 
 *
 */
public class AccountCredentials extends MappedCursor {

    public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec UID = new ColumnSpec("uid", ColumnType.Text);
    public static final ColumnSpec LOGIN_ID = new ColumnSpec("login_id", ColumnType.Text);
    public static final ColumnSpec PASSWD = new ColumnSpec("passwd", ColumnType.Text);

    public static final ColumnSpec[] COLUMNS = {
        ID,
        UID,
        LOGIN_ID,
        PASSWD,
    };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    /**
     * Protected, so only subclasses and classes in this package can create one. It hands null to
     * the superclass rather than a cursor.
     */
    protected AccountCredentials() {
        super(null);
    }

}
