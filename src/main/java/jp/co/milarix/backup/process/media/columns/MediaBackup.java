/*
 * Backs up, restores and deletes four media tables by looping over one fixed map from table name
 * to TableSpec, which pairs a column set's allColumns with its comma-joined column list.
 * backupMedia writes the metadata first and then calls packTable once per table. restoreMedia
 * calls unpackTable for each table and deleteMedia calls deleteTable for each name, and all three
 * of these helpers are inherited from AbstractDataCsvPackager. The map is a HashMap, so the tables
 * are visited in no defined order.
 */
package jp.co.milarix.backup.process.media.columns;

import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.backup.util.ZipArchiveWriter2;
import jp.co.milarix.common.ColumnSpec;

import net.lingala.zip4j.exception.ZipException;

/**
 * メディア情報のバックアップおよびリストアを担います。
 *
 */
public class MediaBackup extends AbstractDataCsvPackager {
    /**
     * テーブルごとのカラム指定
     */
    private static final Map<String, TableSpec> MEDIA_TABLES;
    static {
        // A table added here is backed up, restored and deleted together with the others, because
        // all three methods loop over the same map.
        Map<String, TableSpec> tables = new HashMap<String, TableSpec>();
        tables.put(
                "media_audios",
                new TableSpec(AudioColumns.allColumns, AudioColumns.columnList)
        );
        tables.put(
                "media_images",
                new TableSpec(MediaImageColumns.allColumns, MediaImageColumns.projectionList)
        );
        tables.put(
                "media_videos",
                new TableSpec(VideoColumns.allColumns, VideoColumns.columnList)
        );
        tables.put(
                "media_documents",
                new TableSpec(FilesColumns.allColumns, FilesColumns.columnList)
        );
        // Wrapped read-only so the table list cannot change after class initialization.
        MEDIA_TABLES = Collections.unmodifiableMap(tables);
    }
    public MediaBackup() {
    }

    /**
     * DBからデータをエクスポートします
     * @param db データベース
     * @param bkId バックアップ先ID
     * @param zipFile バックアップ先zipファイル
     * @param metadata バックアップメタ情報
     * @throws IOException
     */
    public void backupMedia(SQLiteDatabase db, Long bkId, ZipArchiveWriter2 zipFile,
            BackupMetadata metadata) throws IOException {
        // Metadataを書き込む
        writeMetadata(zipFile, metadata);

        // 各テーブルをエクスポート
        for (Map.Entry<String, TableSpec> tableSpecEntry : MEDIA_TABLES.entrySet()) {
            // The table name is both the map key and the type, and it goes to packTable twice, in
            // the second and sixth positions.
            String type = tableSpecEntry.getKey();
            TableSpec tableSpec = tableSpecEntry.getValue();
            // tableSpec.name holds the comma-joined column list string, not a table name.
            packTable(db,
                    type,
                    bkId,
                    tableSpec.name,
                    zipFile,
                    type,
                    tableSpec.columns);
        }
    }

    /**
     * カラムの種類を指定する
     *
     */
    private static class TableSpec {
        public final ColumnSpec[] columns;
        public final String name;
        /**
         * The second argument is a column list string, even though it is stored in a field called
         * name.
         */
        public TableSpec(ColumnSpec[] allColumns, String name) {
            this.columns = allColumns;
            this.name = name;
        }
    }

    /**
     * Unlike backupMedia, nothing is written or read first; an IOException or ZipException from
     * one table ends the loop before the remaining tables.
     */
    public void restoreMedia(SQLiteDatabase db, Long id, ZipArchiveAccess zipFile)
            throws IOException, ZipException {
        // 各テーブルをリストア
        for (Map.Entry<String, TableSpec> tableSpecEntry : MEDIA_TABLES.entrySet()) {
            String type = tableSpecEntry.getKey();
            TableSpec tableSpec = tableSpecEntry.getValue();
            // Passes the table name twice and the column array, but not the column list string
            // that packTable receives.
            unpackTable(zipFile, type, db, id, type, tableSpec.columns);
        }
    }

    /**
     * Calls deleteTable once for each table name in the map; the TableSpec values play no part
     * here.
     */
    public void deleteMedia(SQLiteDatabase db) {
        for (String type : MEDIA_TABLES.keySet()) {
            deleteTable(db, type);
        }
    }
}
