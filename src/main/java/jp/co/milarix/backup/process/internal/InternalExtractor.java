/*
 * Narrows extract for internal extractors so it declares no checked exceptions.
 */
package jp.co.milarix.backup.process.internal;

import jp.co.milarix.backup.BackupContext;

/**
 * アプリ内データを内部DBなどから抽出します。
 *
 */
public interface InternalExtractor extends InternalExtractorBase {

    @Override
    public void extract(BackupContext op);

}
