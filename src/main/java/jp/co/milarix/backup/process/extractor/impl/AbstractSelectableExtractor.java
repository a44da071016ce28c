/*
 * Gives selectable extractors one check, isFullBackup, which reads the current backup record from
 * the internal database by the context's backup id.
 */
package jp.co.milarix.backup.process.extractor.impl;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.process.extractor.Extractor;

/**
 * 選択バックアップ可能な抽出器の基底クラス。
 * 
 * 
 */
public abstract class AbstractSelectableExtractor extends AbstractExtractor implements
        Extractor {

    protected boolean isFullBackup(BackupContext operation) {
        final BackupDto backup = BackupDao.findById(operation.getInternalDatabase(),
                operation.getBackupId());
        if (backup == null) {
            // A missing record is treated as a broken state, not as "not full".
            throw new IllegalStateException("cannot find backup record.");
        }
        // True only when the stored backupType is exactly 1.
        return backup.backupType == 1;
    }
}
