/*
 * Changes only which column-mapping classes wrap the contacts and raw-contacts cursors; groups,
 * contact data, account filtering and the exclusion of nameless contacts are all inherited
 * unchanged from ContactsExtractorDocomoBackup5.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.database.Cursor;

import jp.co.milarix.backup.process.columns.ExtendedCursorMapping;
import jp.co.milarix.backup.process.columns.ExtendedGroupRowColumns;
import jp.co.milarix.common.ColumnMappedCursor;

/**
 * 連絡先のバックアップを行うコントローラ。
 * 固有ロジック追加分
 * 
 */
public class ContactsExtractorDocomoBackup11 extends ContactsExtractorDocomoBackup5 {

    /**
     * {@inheritDoc}
     */
    @Override
    protected ColumnMappedCursor toContactsMapping(Cursor contacts) {
        return new ExtendedGroupRowColumns(contacts, 0x01);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ColumnMappedCursor toRawContactsMapping(Cursor rawContacts) {
        // extractRaw, count and getAvailableContactIdList all call this factory, so all three see
        // rows through the same mapping.
        return new ExtendedCursorMapping(rawContacts, 0x01);
    }
    
}
