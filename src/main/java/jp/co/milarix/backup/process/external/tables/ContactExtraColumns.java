/*
 * Holds the name and reading column specs of raw contacts as static constants; the private
 * constructor means no instances are ever made.
 */
package jp.co.milarix.backup.process.external.tables;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * 端末の連絡先(ContactsContract.RawContacts)の表示名と読みのカラム(API11以降)。
 */
public final class ContactExtraColumns {

    public static final ColumnSpec DISPLAY_NAME = new ColumnSpec("display_name", ColumnType.Text);
    public static final ColumnSpec DISPLAY_NAME_ALTERNATIVE = new ColumnSpec("display_name_alt", ColumnType.Text);
    /**
     * Only the name source column is typed Long; the other six are read as text, the phonetic
     * style included.
     */
    public static final ColumnSpec DISPLAY_NAME_SOURCE = new ColumnSpec("display_name_source", ColumnType.Long);
    public static final ColumnSpec PHONETIC_NAME = new ColumnSpec("phonetic_name", ColumnType.Text);
    public static final ColumnSpec PHONETIC_NAME_STYLE = new ColumnSpec("phonetic_name_style", ColumnType.Text);
    public static final ColumnSpec SORT_KEY = new ColumnSpec("sort_key", ColumnType.Text);
    public static final ColumnSpec SORT_KEY_ALTERNATIVE = new ColumnSpec("sort_key_alt", ColumnType.Text);

    private ContactExtraColumns() {
    }
}
