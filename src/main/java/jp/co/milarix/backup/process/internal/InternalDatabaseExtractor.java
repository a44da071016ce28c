/*
 * Internal extractor with no availability condition that records the backup context's internal
 * database as an index log against its metadata.
 */
package jp.co.milarix.backup.process.internal;

import android.content.Context;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.util.BackupIndexLogWriter;

/**
 * アプリ内DB情報を抽出します。
 *
 */
public class InternalDatabaseExtractor implements InternalExtractor {

    @Override
    public boolean isAvailable(Context c) {
        // Availability ignores the context.
        return true;
    }

    @Override
    public void extract(BackupContext op) {
        // アプリ内DBはインデックスログとして記録しておきます。
        BackupIndexLogWriter.writeIndexLog(op.getInternalDatabase(),
                op.getMetadata(), false);
    }

}
