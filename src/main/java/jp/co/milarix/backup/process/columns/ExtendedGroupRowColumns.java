/*
 * Extends the contact column mapping inherited from SettingRowColumns with six more pairs: sort
 * key, alternative sort key, display-name source, alternative display name, phonetic name and
 * phonetic name style. The combined array is built once in a static initializer and returned by
 * getColumns.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.milarix.backup.process.launcher.shortcut.GroupColumnNames;
import jp.co.milarix.backup.process.media.columns.ContactsColumns;
import jp.co.milarix.common.ColumnPair;

public class ExtendedGroupRowColumns extends SettingRowColumns {
    public ExtendedGroupRowColumns(Cursor cursor, int position) {
        super(cursor, position);
    }

    // Base contact columns plus sort key, alternative name and phonetic name columns
    static final ColumnPair[] COLUMNS4;
    static {
        // COLUMNS here is the inherited SettingRowColumns array. The superclass is initialized
        // before this block runs, so that array is already filled. Copying it into a new ArrayList
        // leaves the base array untouched. The result holds eleven base pairs followed by the six
        // added below, seventeen in total.
        List<ColumnPair> columns = new ArrayList<ColumnPair>(Arrays.asList(COLUMNS));
        columns.add(new ColumnPair(GroupColumnNames.SORT_KEY, ContactsColumns.SORT_KEY));
        columns.add(new ColumnPair(GroupColumnNames.SORT_KEY_ALT, ContactsColumns.SORT_KEY_ALT));
        columns.add(new ColumnPair(GroupColumnNames.DISPLAY_NAME_SOURCE, ContactsColumns.DISPLAY_NAME_SOURCE));
        columns.add(new ColumnPair(GroupColumnNames.DISPLAY_NAME_ALT, ContactsColumns.DISPLAY_NAME_ALT));
        columns.add(new ColumnPair(GroupColumnNames.PHONETIC_NAME, ContactsColumns.PHONETIC_NAME));
        columns.add(new ColumnPair(GroupColumnNames.PHONETIC_NAME_STYLE, ContactsColumns.PHONETIC_NAME_STYLE));
        // Any entry added to or removed from SettingRowColumns.COLUMNS also shifts the contents of
        // this array.
        COLUMNS4 = columns.toArray(new ColumnPair[columns.size()]);
    }

    @Override
    public ColumnPair[] getColumns() {
        // This override replaces the base mapping, so instances of this class never see the
        // shorter eleven-column array.
        return COLUMNS4;
    }
}
