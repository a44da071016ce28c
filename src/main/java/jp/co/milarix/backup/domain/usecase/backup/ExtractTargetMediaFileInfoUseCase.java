/*
 * Builds per-kind upload lists by matching the files selected on the device against what the
 * server already holds. The main entry reads the image, audio, video, document and LINE selection
 * tables, drops images by an Exif marker, then runs each kind through one private merge. That
 * merge walks two path-sorted lists in step. It skips files whose path and size already exist on
 * the server. Otherwise it gives the file a name with a three-digit suffix one above the highest
 * suffix the server has for that path. A second entry runs MediaStore JPEGs through the same
 * merge.
 */
package jp.co.milarix.backup.domain.usecase.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.support.media.ExifInterface;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.co.milarix.backup.columns.BackupAudioColumns;
import jp.co.milarix.backup.columns.BackupDocumentColumns;
import jp.co.milarix.backup.columns.BackupImageColumns;
import jp.co.milarix.backup.columns.BackupLineColumns;
import jp.co.milarix.backup.columns.BackupVideoColumns;
import jp.co.milarix.backup.domain.entity.backup.BackedupFilePathAndSize;
import jp.co.milarix.backup.domain.entity.backup.BackedupFilePathAndSizeLists;
import jp.co.milarix.backup.domain.entity.backup.TargetMediaFileInfo;
import jp.co.milarix.backup.domain.entity.backup.TargetMediaFileInfoLists;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.backup.util.FileUtil;
import jp.co.milarix.backup.util.ImageInfo;
import jp.co.milarix.backup.util.OnMemoryLocalMedia;
import jp.co.milarix.common.ExifUtil;

/**
 * バックアップ対象のメディアファイルを抽出するUsecase
 */
public class ExtractTargetMediaFileInfoUseCase {

    /**
     * <p>フロントエンドでの選択状態からバックアップ対象のメディアファイルを抽出する。</p>
     * <p>まず、デバイス上での選択状態（t_backup_xxxテーブルのSelectFlag）を取得して選択状態からバックアップ対象リストを作成する。</p>
     * <p>このリストにはバックアップ済みのファイルを含んでいる可能性がある（Sqlite側）</p>
     * <p>次に、サーバー上のバックアップ済みのメディアファイルのパス情報のリストと突き合わせ、バックアップ済みのファイルは含まない</p>
     *
     * @param context {@link Context}
     * @param sqLiteDatabase {@link SQLiteDatabase}
     * @param backupId デバイス上の選択テーブルで指定されたバックアップID
     * @param correctedBackedupFilePathAndSizeListFromServer サーバからのバックアップされたメディアファイルのパス情報のリスト
     * @param imageDanshariOptionFromServer 断捨離画像オプションフラグ
     * @return {@link TargetMediaFileInfoLists} to be upload
     * @throws IOException 画像のExif情報の読み込みに失敗した場合
     */
    public static TargetMediaFileInfoLists extractTargetMediaFileInfo(
            Context context,
            SQLiteDatabase sqLiteDatabase,
            long backupId,
            BackedupFilePathAndSizeLists correctedBackedupFilePathAndSizeListFromServer,
            boolean imageDanshariOptionFromServer
    ) throws IOException {

        // Each reader keeps only rows for this backupId on the external volume with the selected
        // flag set to 1, whose file still exists and is readable.
        List<SelectedMediaInfo> selectedImageInfoList = getSelectedImageInfo(backupId, sqLiteDatabase);
        List<SelectedMediaInfo> selectedAudioInfoList = getSelectedAudioInfo(backupId, sqLiteDatabase);
        List<SelectedMediaInfo> selectedVideoInfoList = getSelectedVideoInfo(backupId, sqLiteDatabase);
        List<SelectedMediaInfo> selectedDocumentInfoList = getSelectedDocumentInfo(backupId, sqLiteDatabase);
        List<SelectedMediaInfo> selectedLineInfoList = getSelectedLineInfo(backupId, sqLiteDatabase);

        // Only images go through this filter. It reads every selected image's Exif, so one
        // unreadable file makes the whole extraction throw IOException.
        ignoreCompressedByJsBackup(selectedImageInfoList);

        // メディア種別: 8=画像, 16=音楽, 32=動画, 128=ドキュメント, 256=LINE
        List<TargetMediaFileInfo> targetImageFileInfoList = extractTargetMediaFileInfo(context,
                selectedImageInfoList,
                correctedBackedupFilePathAndSizeListFromServer.getImageFilePathAndSize(), 8,
                imageDanshariOptionFromServer);
        // The danshari flag is passed for every kind, but the merge only acts on it when mediaKind
        // is 8.
        List<TargetMediaFileInfo> targetAudioFileInfoList = extractTargetMediaFileInfo(context,
                selectedAudioInfoList,
                correctedBackedupFilePathAndSizeListFromServer.getAudioFilePathAndSize(), 16,
                imageDanshariOptionFromServer);
        List<TargetMediaFileInfo> targetVideoFileInfoList = extractTargetMediaFileInfo(context,
                selectedVideoInfoList,
                correctedBackedupFilePathAndSizeListFromServer.getVideoFilePathAndSize(), 32,
                imageDanshariOptionFromServer);
        List<TargetMediaFileInfo> targetDocumentFileInfoList = extractTargetMediaFileInfo(context,
                selectedDocumentInfoList,
                correctedBackedupFilePathAndSizeListFromServer.getDocumentFilePathAndSize(), 128,
                imageDanshariOptionFromServer);
        List<TargetMediaFileInfo> targetLineFileInfoList = extractTargetMediaFileInfo(context,
                selectedLineInfoList,
                correctedBackedupFilePathAndSizeListFromServer.getLineFilePathAndSize(), 256,
                imageDanshariOptionFromServer);

        // The LINE list comes from its own table and server list, unlike the four-list constructor
        // of BackedupFilePathAndSizeLists.
        return new TargetMediaFileInfoLists(targetImageFileInfoList, targetAudioFileInfoList, targetVideoFileInfoList, targetDocumentFileInfoList, targetLineFileInfoList);
    }


    /**
     * <p>端末のMediaStoreから取得した読み込み可能なJPEG画像のうち、サーバー上にバックアップされていないものを抽出する。</p>
     *
     * @param context {@link Context}
     * @param filePathAndSizeListFromServer バックアップされたデータのパス情報のリスト
     * @return アップロード対象の画像ファイルの情報のリスト
     */
    public static List<TargetMediaFileInfo> extractTargetImageFileInfo(
            Context context,
            List<BackedupFilePathAndSize> filePathAndSizeListFromServer
    ) {
        // Takes candidates from MediaStore instead of a selection table, and passes danshari as
        // false. So any image whose path and size already match a server entry is always left out.
        List<SelectedMediaInfo> selectedImageInfo = getImageInfoFromDeviceForJs3Free(context);
        return extractTargetMediaFileInfo(context, selectedImageInfo, filePathAndSizeListFromServer, 8, false);
    }

    /**
     * Two-pointer merge over the local and server lists, both ordered by path. It returns one
     * target per local file that is not on the server, or that is on the server but needs
     * compression under the danshari option for images.
     */
    private static List<TargetMediaFileInfo> extractTargetMediaFileInfo(
            Context context,
            List<SelectedMediaInfo> selectedMediaInfoList,
            List<BackedupFilePathAndSize> backedupFilePathAndSizeListFromServer,
            int mediaKind,
            boolean danshariOptionFromServer
    ) {
        // Both sorts are in place, so the caller's server list is reordered. The single forward
        // walk below is only correct when both lists are sorted by path.
        Collections.sort(selectedMediaInfoList);
        Collections.sort(backedupFilePathAndSizeListFromServer);

        List<TargetMediaFileInfo> targetMediaFileInfoList = new ArrayList<>();
        // This index is shared across all local files and never moves back. Server entries
        // consumed for one path are not seen again for later ones.
        int backedupParamListIndex = 0;

        for (SelectedMediaInfo selectedMediaInfo : selectedMediaInfoList) {
            File targetFile = new File(selectedMediaInfo.filePath);
            // This holds the highest suffix among server entries with the same path; 0 means none
            // was found, so the first upload gets 001.
            int maxRenameNo = 0;
            boolean foundSameFilePath = false;
            // 両リストともパス順にソート済みなので、サーバー側リストの位置は次のファイルに引き継ぐ
            while (backedupParamListIndex < backedupFilePathAndSizeListFromServer.size()) {
                BackedupFilePathAndSize backupedMediaFileInfo = backedupFilePathAndSizeListFromServer.get(backedupParamListIndex);
                // Uses File.getPath() of the local file, compared with the same String order that
                // sorted the server list.
                int pathCompareResult = targetFile.getPath().compareTo(backupedMediaFileInfo.getLocalFilePath());

                // The server entry belongs to a later path. The loop stops without advancing so
                // the next local file can still match it.
                if (pathCompareResult < 0) {
                    // ローカルファイルのパスが異なる
                    break;
                }

                // Entries with a smaller path fall through to the increment and are skipped. They
                // belong to files that are not selected now.
                if (pathCompareResult == 0) {
                    // A size mismatch means a different version of the same path is stored. Its
                    // suffix still counts, so the new upload gets a higher one.
                    if (targetFile.length() < backupedMediaFileInfo.getFileSize()) {
                        // サーバー上に同じファイルパスでファイルサイズの大きい
                        maxRenameNo = Math.max(maxRenameNo, findRenameNumber(backupedMediaFileInfo.getFileName()));
                    } else if (targetFile.length() == backupedMediaFileInfo.getFileSize()) {
                        // サーバー上に同じファイルがあるのでスキップ
                        foundSameFilePath = true;
                    } else {
                        // サーバー上に同じファイルパスでファイルサイズの小さい
                        maxRenameNo = Math.max(maxRenameNo, findRenameNumber(backupedMediaFileInfo.getFileName()));
                    }
                }

                // Moves past both smaller-path and same-path entries. All server versions of a
                // path are consumed while its local file is processed.
                backedupParamListIndex++;
            }
            // Example: the server holds a.jpg_001.jpg (10 bytes) and a.jpg_002.jpg (20 bytes), and
            // the local a.jpg is 30 bytes. Then maxRenameNo is 2 and the upload name is
            // a.jpg_003.jpg.
            if (!foundSameFilePath) {
                String uploadName = createNewName(targetFile.getName(), maxRenameNo + 1);
                targetMediaFileInfoList.add(new TargetMediaFileInfo(targetFile, uploadName, selectedMediaInfo.audioFileInfo, false));
            } else if (
                    danshariOptionFromServer &&
                            mediaKind == 8 &&
                            ImageCompressUtil.needsCompression(context, targetFile)
                    ) {
                // バックアップ済みでも圧縮が必要な画像は対象に含める
                String uploadName = createNewName(targetFile.getName(), maxRenameNo + 1);
                // This copy already exists on the server, so it is marked as uploaded. It is still
                // listed so a compressed version can be sent. A match that needs no compression is
                // left out entirely.
                targetMediaFileInfoList.add(new TargetMediaFileInfo(targetFile, uploadName, selectedMediaInfo.audioFileInfo, true));
            }
        }
        return targetMediaFileInfoList;
    }

    /**
     * The full original name, extension included, is kept in front of the suffix: photo.jpg with 3
     * becomes photo.jpg_003.jpg.
     */
    private static String createNewName(String name, int i) {
        // The suffix is limited to three digits, so 0 or 1000 throws. A path with 999 stored
        // versions can't get another name.
        if (i < 1 || 999 < i) {
            throw new IllegalArgumentException("n=" + i);
        }
        int dotIndex = name.lastIndexOf(".");
        // With no dot there is no extension to repeat: README with 1 becomes README_001.
        String extension = (dotIndex == -1) ? "" : name.substring(dotIndex);
        return String.format("%s_%03d%s", name, i, extension);
    }

    /**
     * Reads the three characters after the last underscore as the suffix: a.jpg_002.jpg gives 2.
     */
    private static int findRenameNumber(String filename) {
        int separatorIndex = filename.lastIndexOf('_');
        if (separatorIndex == -1) {
            throw new RuntimeException("renameSeparatorIndex not found");
        }
        // Fewer than three characters after the underscore throws StringIndexOutOfBoundsException.
        // Non-digit characters there throw NumberFormatException. Either one stops the whole
        // extraction.
        int n = Integer.parseInt(filename.substring(separatorIndex + 1, separatorIndex + 4));
        return n;
    }

    /**
     * Removes, in place, every image whose Exif Make tag equals "JsBackup".
     */
    private static void ignoreCompressedByJsBackup(List<SelectedMediaInfo> imageInfoList) throws IOException {
        Iterator<SelectedMediaInfo> iterator = imageInfoList.iterator();
        // Removal goes through the iterator, so the list can be changed while it is traversed
        // without a ConcurrentModificationException.
        while (iterator.hasNext()) {
            SelectedMediaInfo imageInfo = iterator.next();
            ExifInterface exif = new ExifInterface(imageInfo.filePath);
            if ("JsBackup".equals(ExifUtil.getMake(exif))) {
                iterator.remove();
            }
        }
    }

    /**
     * Reads the selected image paths for one backup. The rows are ordered by _ID, but the merge
     * sorts them again by path, so this order does not carry through.
     */
    private static List<SelectedMediaInfo> getSelectedImageInfo(long backupId, SQLiteDatabase db) {
        Cursor c = null;
        try {
            List<SelectedMediaInfo> selectedMediaInfos = new ArrayList<>();
            c = db.query("t_backup_image",
                    new String[]{BackupImageColumns.IMAGE_PATH.name},
                    BackupImageColumns.BACKUP_ID.name + " = ?" +
                            " AND " + BackupImageColumns.VOLUME_NAME.name + " = ?" +
                            " AND " + BackupImageColumns.SELECTED_FLAG.name + " = ?",
                    new String[]{Long.toString(backupId), MediaStore.VOLUME_EXTERNAL, String.valueOf(1)},
                    null, null, BackupImageColumns._ID.name);
            // moveToFirst is false when there are no rows, which yields an empty list. The
            // do-while only runs when at least one row exists.
            if (c.moveToFirst()) {
                do {
                    String imagePath = c.getString(0);
                    File image = new File(imagePath);
                    // Rows whose file was removed or can't be read are dropped silently. They
                    // never reach the merge.
                    if (image.exists() && image.canRead()) {
                        selectedMediaInfos.add(new SelectedMediaInfo(imagePath, ""));
                    }
                } while (c.moveToNext());
            }
            return selectedMediaInfos;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Lists images from MediaStore and keeps only readable files whose MIME type resolves to
     * image/jpeg. No selection table or backupId is involved.
     */
    private static List<SelectedMediaInfo> getImageInfoFromDeviceForJs3Free(Context context) {
        List<SelectedMediaInfo> selectedMediaInfos = new ArrayList<>();
        for (ImageInfo imageInfo : OnMemoryLocalMedia.createImageInfoListFromMediaStore(context, 1)) {
            File imageFile = new File(imageInfo.getImagePath());
            String mime = FileUtil.getMimeTypeFromFile(imageFile);
            if (imageFile.exists() && imageFile.canRead() && "image/jpeg".equals(mime)) {
                selectedMediaInfos.add(new SelectedMediaInfo(imageInfo.getImagePath(), ""));
            }
        }
        return selectedMediaInfos;
    }

    /**
     * Like the image reader, but it also reads album and artist for each row and stores them as a
     * JSON string.
     */
    private static List<SelectedMediaInfo> getSelectedAudioInfo(long backupId, SQLiteDatabase db) {
        Cursor c = null;
        try {
            List<SelectedMediaInfo> selectedMediaInfos = new ArrayList<>();
            c = db.query("t_backup_audio",
                    new String[]{BackupAudioColumns.AUDIO_PATH.name, BackupAudioColumns.ALBUM.name, BackupAudioColumns.ARTIST.name},
                    BackupAudioColumns.BACKUP_ID.name + " = ?" +
                            " AND " + BackupAudioColumns.VOLUME_NAME.name + " = ?" +
                            " AND " + BackupAudioColumns.SELECTED_FLAG.name + " = ?",
                    new String[]{Long.toString(backupId), MediaStore.VOLUME_EXTERNAL, String.valueOf(1)},
                    null, null, BackupAudioColumns._ID.name);
            if (c.moveToFirst()) {
                do {
                    String audioPath = c.getString(0);
                    File audio = new File(audioPath);
                    if (audio.exists() && audio.canRead()) {
                        String album = c.getString(1);
                        // A NULL column becomes an empty string, so the JSON always holds both
                        // keys with string values.
                        album = (album == null) ? "" : album;
                        String artist = c.getString(2);
                        artist = (artist == null) ? "" : artist;
                        // JSONObject.quote adds the surrounding quotes and escapes special
                        // characters. An album of "" and an artist of A"B give
                        // {"album_name":"","artist_name":"A\"B"}.
                        String audioFileInfo = "{" +
                                "\"album_name\":" + JSONObject.quote(album) + "," +
                                "\"artist_name\":" + JSONObject.quote(artist) +
                                "}";
                        selectedMediaInfos.add(new SelectedMediaInfo(audioPath, audioFileInfo));
                    }
                } while (c.moveToNext());
            }
            return selectedMediaInfos;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Same pattern as images, with no extra data: one path per selected, existing, readable row.
     */
    private static List<SelectedMediaInfo> getSelectedVideoInfo(long backupId, SQLiteDatabase db) {
        Cursor c = null;
        try {
            List<SelectedMediaInfo> selectedMediaInfos = new ArrayList<>();
            c = db.query("t_backup_video",
                    new String[]{BackupVideoColumns.VIDEO_PATH.name},
                    BackupVideoColumns.BACKUP_ID.name + " = ?" +
                            " AND " + BackupVideoColumns.VOLUME_NAME.name + " = ?" +
                            " AND " + BackupVideoColumns.SELECTED_FLAG.name + " = ?",
                    new String[]{Long.toString(backupId), MediaStore.VOLUME_EXTERNAL, String.valueOf(1)},
                    null, null, BackupVideoColumns._ID.name);
            if (c.moveToFirst()) {
                do {
                    String videoPath = c.getString(0);
                    File video = new File(videoPath);
                    if (video.exists() && video.canRead()) {
                        selectedMediaInfos.add(new SelectedMediaInfo(videoPath, ""));
                    }
                } while (c.moveToNext());
            }
            return selectedMediaInfos;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Same pattern for documents: rows filtered by backupId, external volume and selected flag,
     * then by existence and readability.
     */
    private static List<SelectedMediaInfo> getSelectedDocumentInfo(long backupId, SQLiteDatabase db) {
        Cursor c = null;
        try {
            List<SelectedMediaInfo> selectedMediaInfos = new ArrayList<>();
            c = db.query("t_backup_document",
                    new String[]{BackupDocumentColumns.DOCUMENT_PATH.name},
                    BackupDocumentColumns.BACKUP_ID.name + " = ?" +
                            " AND " + BackupDocumentColumns.VOLUME_NAME.name + " = ?" +
                            " AND " + BackupDocumentColumns.SELECTED_FLAG.name + " = ?",
                    new String[]{Long.toString(backupId), MediaStore.VOLUME_EXTERNAL, String.valueOf(1)},
                    null, null, BackupDocumentColumns._ID.name);
            if (c.moveToFirst()) {
                do {
                    String documentPath = c.getString(0);
                    File document = new File(documentPath);
                    if (document.exists() && document.canRead()) {
                        selectedMediaInfos.add(new SelectedMediaInfo(documentPath, ""));
                    }
                } while (c.moveToNext());
            }
            return selectedMediaInfos;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Same pattern for the LINE table. The stored path is checked on disk like any other media
     * file.
     */
    private static List<SelectedMediaInfo> getSelectedLineInfo(long backupId, SQLiteDatabase db) {
        Cursor c = null;
        try {
            List<SelectedMediaInfo> selectedMediaInfos = new ArrayList<>();
            c = db.query("t_backup_line",
                    new String[]{BackupLineColumns.LINE_PATH.name},
                    BackupLineColumns.BACKUP_ID.name + " = ?" +
                            " AND " + BackupLineColumns.VOLUME_NAME.name + " = ?" +
                            " AND " + BackupLineColumns.SELECTED_FLAG.name + " = ?",
                    new String[]{Long.toString(backupId), MediaStore.VOLUME_EXTERNAL, String.valueOf(1)},
                    null, null, BackupLineColumns._ID.name);
            if (c.moveToFirst()) {
                do {
                    String lineRestorePath = c.getString(0);
                    File lineExport = new File(lineRestorePath);
                    if (lineExport.exists() && lineExport.canRead()) {
                        selectedMediaInfos.add(new SelectedMediaInfo(lineRestorePath, ""));
                    }
                } while (c.moveToNext());
            }
            return selectedMediaInfos;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Holds a path from the device and, for audio only, its tag JSON. Other kinds pass an empty
     * string.
     */
    private static final class SelectedMediaInfo implements Comparable<SelectedMediaInfo> {
        private final String filePath;
        private final String audioFileInfo;

        private SelectedMediaInfo(String filePath, String audioFileInfo) {
            this.filePath = filePath;
            this.audioFileInfo = audioFileInfo;
        }

        @Override
        public int compareTo(SelectedMediaInfo another) {
            // Orders by path alone, with the same String.compareTo used for server paths. The two
            // sorted lists therefore share one order, which the merge relies on.
            return this.filePath.compareTo(another.filePath);
        }
    }
}
