package jp.co.milarix.backup.util;

import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.Map;

import jp.co.milarix.backup.BackupMetadata;

/**
 * バックアップ用データのパッケージをするインターフェース。
 * バックアップのエントリ名や、ストリームへのデータ変換などの一般化。
 */
public interface BackupDataPackager {

    /**
     * SQLiteDatabase から、予め指定された情報を収集し、パッケージデータに出力する。
     * 
     * @param localDb ソースとなるDB
     * @param backupId 対象とするバックアップID
     * @param destination 出力先
     * @param metadata 保存する予定のメタデータ
     * @return データ種別ごとの保存サイズ
     * @throws IOException
     */
    public Map<Integer, Long> pack(
                                  SQLiteDatabase localDb, 
                                  Long backupId, 
                                  BackupDestination destination,
                                  BackupMetadata metadata)
                                                throws IOException;

    /**
     * ZIP ファイルなどのバックアップデータから、SQLiteDatabase にデータを作り直す。
     * @param localDb SQLiteDatabase instance.
     * @param backupId
     * @param restoreSource restore data source
     * @throws IOException
     */
    public void unpack(
    		final SQLiteDatabase localDb,
    		final Long backupId,
    		RestoreSource restoreSource) throws IOException;

    /**
     * パッケージされたデータから、メタデータを取り出す。
     * @param restoreSource restore data source
     * @return 導出された {@link BackupMetadata}
     * @throws IOException
     */
    public BackupMetadata 
            loadMetadata(
                   RestoreSource restoreSource) 
                   throws IOException;
}
