/*
 * Works out how many bytes a backup will take by combining fixed per-item estimates for standard
 * app data, a per-item constant for plugin app data, and measured totals for images, audio, video
 * and documents. totalSize is the entry point. It walks the standard-app and user-app rows of the
 * backup's tables, then adds the four media and document totals. For storage value 1, the media
 * figures come from the device's external MediaStore and the document enumerator, and every app
 * row of the backup counts. For any other value, they come from the selected rows of the backup's
 * own tables.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import jp.co.milarix.backup.schema.MusicItem;
import jp.co.milarix.backup.schema.BackupCategory;
import jp.co.milarix.backup.schema.DocumentItem;
import jp.co.milarix.backup.schema.ImageItem;
import jp.co.milarix.backup.schema.ReceiverItem;
import jp.co.milarix.backup.schema.MediaBackupItems;

/**
 * ファイルサイズを計算するユーティリティ機能。
 */
public class BackupSizeCalculator {
    /**
     * Pair returned by the count-and-size queries. Both fields start at zero, so a query that
     * finds nothing yields count 0 and size 0.
     */
    public static class CountAndSize{
        public int count = 0;
        public long size = 0;
    }
    /**
     * The context is used for MediaStore queries through its content resolver and for the document
     * enumerator, while the database serves every SQL query.
     */
    private Context context;
    private SQLiteDatabase database;

    public BackupSizeCalculator(Context c, SQLiteDatabase db) {
        this.context = c;
        this.database = db;
    }

    /** データ種別ごとの1件あたりの概算サイズから見積もる */
    public long estimateSize(int dataType, int count) {
        // The count is multiplied by a fixed per-item byte figure for the data type, and the long
        // literal makes the product long. For example, type 3 with 10 items gives 10 × 136 = 1360.
        // An unknown type throws, which also aborts totalSize.
        long size = 0;
        switch (dataType) {
        case 2:
            size = count * 65l;
            break;
        case 3:
            size = count * 136l;
            break;
        case 11:
            size = count * 1183l;
            break;
        case 4:
            size = count * 98l;
            break;
        case 9:
            size = count * 1000l;
            break;
        case 5:
            size = count * 60l;
            break;
        case 6:
            size = count * 246l;
            break;
        case 7:
            size = count * 147l;
            break;
        case 1:
            size = count * 4895l;
            break;
        case 8:
            size = count * 42l;
            break;
        case 10:
            size = count * 58l;
            break;
        case 12:
            size = count * 12212l;
            break;
        default:
            throw new RuntimeException("invalid dataType . [" + dataType + "]");
        }
        return size;
    }


    /** 写真データの件数とサイズを取得 */
    public CountAndSize imageCountAndSize(long backupId, int storage) {
        // For storage 1 the result covers the whole external image collection, not just selected
        // items. Otherwise it is the sum over rows selected for this backup.
        CountAndSize ret = new CountAndSize();
        if(storage == 1){
            CountAndSize external = queryMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ret.count += external.count;
            ret.size += external.size;
        }else{
            ret = queryImages(backupId);
        }
        return ret;
    }
    /** 音楽データの件数とサイズを取得 */
    public CountAndSize audioCountAndSize(long backupId, int storage) {
        // Same split as imageCountAndSize, over the external audio collection or t_backup_audio.
        CountAndSize ret = new CountAndSize();
        if(storage == 1){
            CountAndSize external = queryMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            ret.count += external.count;
            ret.size += external.size;
        }else{
            ret = queryAudios(backupId);
        }
        return ret;
    }
    /** 動画データの件数とサイズを取得 */
    public CountAndSize videoCountAndSize(long backupId, int storage) {
        // Same split as imageCountAndSize, over the external video collection or t_backup_video.
        CountAndSize ret = new CountAndSize();
        if(storage == 1){
            CountAndSize external = queryMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            ret.count += external.count;
            ret.size += external.size;
        }else{
            ret = queryVideos(backupId);
        }
        return ret;
    }
    /** ドキュメントの件数とサイズを取得 */
    public CountAndSize documentCountAndSize(long backupId, int storage) {
        // Storage 1 enumerates documents on the volume named external instead of querying
        // MediaStore, while other values read t_backup_document.
        CountAndSize ret = new CountAndSize();
        if(storage == 1){
            DocumentEnumerator enumerator = DocumentEnumerator.create();
            CountAndSize external = enumerator.getDocumentCountAndSize(context,"external");
            ret.count += external.count;
            ret.size += external.size;
        }else{
            ret = queryDocuments(backupId);
        }
        return ret;
    }

    /**
     * Sums the size column of rows that belong to the backup and have selected flag 1. COUNT and
     * SUM without GROUP BY give exactly one row, so moveToFirst succeeds even when nothing
     * matches, and the count is then 0.
     */
    private CountAndSize queryImages(long backupId) {
        CountAndSize cas = new CountAndSize();
        Cursor c = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT COUNT(").append(ImageItem.rowId).append(") AS CNT, ");
            sql.append("SUM(").append(ImageItem.size).append(") AS TOTAL_SIZE ");
            sql.append("FROM ").append("t_backup_image").append(" ");
            sql.append("WHERE ").append(ImageItem.backupId.name).append(" = ? ");
            sql.append("AND ").append(ImageItem.selectedFlag.name).append(" = ? ");
            c = database.rawQuery(sql.toString(), new String[] { Long.toString(backupId),
                    Integer.toString(1) });
            if (c.moveToFirst()) {
                cas.count = c.getInt(0);
                cas.size = c.getLong(1);
            }
        } finally {
            // The cursor is closed here even when the query or a read throws.
            if (c != null) {
                c.close();
            }
        }
        return cas;
    }

    /**
     * Same query as queryImages, against t_backup_audio with the MusicItem column names.
     */
    private CountAndSize queryAudios(long backupId) {
        CountAndSize cas = new CountAndSize();
        Cursor c = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT COUNT(").append(MusicItem.rowId).append(") AS CNT, ");
            sql.append("SUM(").append(MusicItem.size).append(") AS TOTAL_SIZE ");
            sql.append("FROM ").append("t_backup_audio").append(" ");
            sql.append("WHERE ").append(MusicItem.backupId.name).append(" = ? ");
            sql.append("AND ").append(MusicItem.selectedFlag.name).append(" = ? ");
            c = database.rawQuery(sql.toString(), new String[] { Long.toString(backupId),
                    Integer.toString(1) });
            if (c.moveToFirst()) {
                cas.count = c.getInt(0);
                cas.size = c.getLong(1);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return cas;
    }

    /**
     * Same query as queryImages, against t_backup_video, with its column names taken from
     * MediaBackupItems constants.
     */
    private CountAndSize queryVideos(long backupId) {
        CountAndSize cas = new CountAndSize();
        Cursor c = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT COUNT(").append(MediaBackupItems.ID).append(") AS CNT, ");
            sql.append("SUM(").append(MediaBackupItems.SIZE).append(") AS TOTAL_SIZE ");
            sql.append("FROM ").append("t_backup_video").append(" ");
            sql.append("WHERE ").append(MediaBackupItems.BACKUP_ID.name).append(" = ? ");
            sql.append("AND ").append(MediaBackupItems.SELECTED_FLAG.name).append(" = ? ");
            c = database.rawQuery(sql.toString(), new String[] { Long.toString(backupId),
                    Integer.toString(1) });
            if (c.moveToFirst()) {
                cas.count = c.getInt(0);
                cas.size = c.getLong(1);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return cas;
    }

    /**
     * Same query as queryImages, against t_backup_document with DocumentItem columns.
     */
    private CountAndSize queryDocuments(long backupId) {
        CountAndSize cas = new CountAndSize();
        Cursor c = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT COUNT(").append(DocumentItem.rowId).append(") AS CNT, ");
            sql.append("SUM(").append(DocumentItem.size).append(") AS TOTAL_SIZE ");
            sql.append("FROM ").append("t_backup_document").append(" ");
            sql.append("WHERE ").append(DocumentItem.backupId.name).append(" = ? ");
            sql.append("AND ").append(DocumentItem.selectedFlag.name).append(" = ? ");
            c = database.rawQuery(sql.toString(), new String[] { Long.toString(backupId),
                    Integer.toString(1) });
            if (c.moveToFirst()) {
                cas.count = c.getInt(0);
                cas.size = c.getLong(1);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return cas;
    }

    /**
     * Reads every row of the given collection with no filter and adds up the size column one row
     * at a time, and the count is the cursor's row count. The Images constants are the shared
     * MediaColumns names, so the same projection serves the audio and video URIs.
     */
    private CountAndSize queryMediaStore(Uri uri) {
        CountAndSize cas = new CountAndSize();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[] {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.SIZE
            }, null, null, null);
            boolean b = c.moveToFirst();
            while (b) {
                cas.size += c.getLong(1);
                b = c.moveToNext();
            }
            cas.count = c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return cas;
    }

    /**
     * Returns the estimated byte total of a backup for the given storage value. Standard app rows
     * are estimated with estimateSize from their data type (column 1) and count (column 4), so the
     * column order in queryStandardApps must stay as it is. User app rows add count (column 4)
     * times the constant in column 6, so a count of 50 adds 50 × 128 = 6400. Image, audio, video
     * and document totals are added only when their count is non-zero.
     */
    public long totalSize(int storage,Long backupId){
        long total = 0L;

        Cursor c = null;
        try {
            c = queryStandardApps(storage,backupId);
            boolean b = c.moveToFirst();
            while (b) {
                total += estimateSize(c.getInt(1), c.getInt(4));
                b = c.moveToNext();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Cursor c2 = null;
        try {
            c2 = queryUserApps(storage,backupId);
            boolean b = c2.moveToFirst();
            while (b) {
                total += (c2.getInt(4) * c2.getInt(6));
                b = c2.moveToNext();
            }
        } finally {
            if (c2 != null) {
                c2.close();
            }
        }

        CountAndSize cas = imageCountAndSize(backupId, storage);
        if (cas.count != 0) {
            total += cas.size;
        }

        cas = audioCountAndSize(backupId, storage);
        if (cas.count != 0) {
            total += cas.size;
        }

        cas = videoCountAndSize(backupId, storage);
        if (cas.count != 0) {
            total += cas.size;
        }
        cas = documentCountAndSize(backupId, storage);
        if(cas.count != 0){
            total += cas.size;
        }
        return total;
    }
    /** 標準アプリを問い合わせる */
    private Cursor queryStandardApps(int storage,Long backupId) {
        String table = "t_backup_standard_app_data";
        String[] columns = new String[] {
                BackupCategory.rowId.name,
                BackupCategory.dataType.name,
                BackupCategory.selectedFlag.name,
                BackupCategory.displayName.name,
                BackupCategory.count.name,
                BackupCategory.resultFlag.name
        };
        String selection;
        String[] selectionArgs;
        if (storage == 1) {
            //外部の場合はすべて
            selection = BackupCategory.backupId.name + " = ? ";
            selectionArgs = new String[] { Long.toString(backupId) };
        } else {
            //内部は選択されたもののみ
            selection = BackupCategory.backupId.name
                    + " = ? AND " + BackupCategory.selectedFlag.name + " = ?";
            selectionArgs = new String[] { Long.toString(backupId),
                    "1" };
        }

        return database.query(table, columns, selection, selectionArgs,
                null, null, null);
    }

    /** Myアプリを問い合わせる */
    private Cursor queryUserApps(int storage,Long backupId) {
        String table = "t_backup_user_app_data";
        // The trailing string is selected as a constant column, so every row carries 128 at index
        // 6, which totalSize multiplies by the count at index 4.
        String[] columns = new String[] {
                ReceiverItem.rowId.name,
                ReceiverItem.packageName.name,
                ReceiverItem.selectedFlag.name,
                ReceiverItem.displayName.name,
                ReceiverItem.count.name,
                ReceiverItem.resultFlag.name,
                "128"
        };

        String selection;
        String[] selectionArgs;
        // Storage 1 takes every row of the backup, and other values keep only rows with selected
        // flag 1, matching queryStandardApps.
        if (storage == 1) {
            selection = ReceiverItem.backupId.name + " = ? ";
            selectionArgs = new String[] { Long.toString(backupId) };
        } else {
            selection = ReceiverItem.backupId.name
                    + " = ? AND " + ReceiverItem.selectedFlag.name + " = ?";
            selectionArgs = new String[] { Long.toString(backupId),
                    "1" };
        }

        return database.query(table, columns, selection, selectionArgs,
                null, null, null);
    }
}
