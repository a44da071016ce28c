package jp.co.milarix.backup.util;

import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.Map;

import jp.co.milarix.backup.BackupMetadata;

/**
 * バックアップデータをCSVに格納する。
 * 
 *
 */
public interface LegacyBackupDataPackager {
	/**
	 * バックアップをStorageに出力する。
	 * 
	 * @param db バックアップ保持先DB
	 * @param backupId バックアップID
	 * @param destination 出力場所
	 * @param metadata メタデータ
	 * @return バックアップ種別ごとのバイト数
	 * @throws IOException 
	 */
	public Map<Integer, Long> pack(SQLiteDatabase db, Long backupId,
			LegacyBackupDestination destination, BackupMetadata metadata) throws IOException;
}
