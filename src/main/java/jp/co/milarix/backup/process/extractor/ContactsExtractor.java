/*
 * Countable extractor type whose extract declares no checked IOException or ZipException.
 */
package jp.co.milarix.backup.process.extractor;

import jp.co.milarix.backup.BackupContext;

/**
 * 連絡先情報を抽出します。
 *
 */
public interface ContactsExtractor extends CountableExtractor {

    @Override
    void extract(BackupContext op);

}
