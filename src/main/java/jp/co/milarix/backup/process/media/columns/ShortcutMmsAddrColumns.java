/*
 * Constants naming the columns of a device MMS address row. MSG_ID is read as Long and links the
 * address to its message; every other column is read as Text.
 */
package jp.co.milarix.backup.process.media.columns;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * 端末のMMSアドレス(content://mms/&lt;id&gt;/addr, Telephony.Mms.Addr)のカラム。
 * ADDRESS_CHARSET と EXTRA は Android のものではなく、端末のプロバイダが持つときだけ読まれる。
 */
public final class ShortcutMmsAddrColumns {

    public static final ColumnSpec MSG_ID = new ColumnSpec("msg_id", ColumnType.Long);
    public static final ColumnSpec ADDRESS = new ColumnSpec("address", ColumnType.Text);
    /** 151 TO, 130 CC, 129 BCC, 137 FROM */
    public static final ColumnSpec TYPE = new ColumnSpec("type", ColumnType.Text);
    /**
     * CHARSET is read as Text, like TYPE, even though both hold numeric codes.
     */
    public static final ColumnSpec CHARSET = new ColumnSpec("charset", ColumnType.Text);
    public static final ColumnSpec ADDRESS_CHARSET = new ColumnSpec("address_charset", ColumnType.Text);
    public static final ColumnSpec EXTRA = new ColumnSpec("extra", ColumnType.Text);

    /**
     * Private so the class only holds constants.
     */
    private ShortcutMmsAddrColumns() {
    }
}
