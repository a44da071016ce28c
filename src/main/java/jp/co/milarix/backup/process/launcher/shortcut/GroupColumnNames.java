/*
 * Holds six contact sort-key, alternate name and phonetic column specs as constants; only
 * display_name_source is typed Long, and the rest are text.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * 連絡先の表示名・読みのカラム(API11以降)。
 */
public final class GroupColumnNames {

    /**
     * sort_key_alt and display_name_alt give the sort key and name in the alternative name order.
     */
    public static final ColumnSpec SORT_KEY = new ColumnSpec("sort_key", ColumnType.Text);
    public static final ColumnSpec SORT_KEY_ALT = new ColumnSpec("sort_key_alt", ColumnType.Text);
    public static final ColumnSpec DISPLAY_NAME_SOURCE = new ColumnSpec("display_name_source", ColumnType.Long);
    public static final ColumnSpec DISPLAY_NAME_ALT = new ColumnSpec("display_name_alt", ColumnType.Text);
    public static final ColumnSpec PHONETIC_NAME = new ColumnSpec("phonetic_name", ColumnType.Text);
    public static final ColumnSpec PHONETIC_NAME_STYLE = new ColumnSpec("phonetic_name_style", ColumnType.Text);

    private GroupColumnNames() {
    }
}
