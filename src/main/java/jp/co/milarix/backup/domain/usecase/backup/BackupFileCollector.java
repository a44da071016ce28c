/*
 * Decides which local files of one backup must be uploaded. collect reads the selected,
 * external-volume rows of the image, audio, video, document and line tables, keeping only files
 * that exist and can be read. It drops images whose EXIF make is JsBackup and calls buildFileList
 * once per category against the matching server list. buildFileList sorts both lists by path and
 * walks them together. A file whose path and size are already on the server is left out, except an
 * image that needs compression when resize is set. Every other file gets a numbered name one above
 * the highest number seen on same-path server entries.
 */
package jp.co.milarix.backup.domain.usecase.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.milarix.backup.domain.file.BackupFile;
import jp.co.milarix.backup.domain.file.BackupFileSet;
import jp.co.milarix.backup.domain.file.FileEntry;
import jp.co.milarix.backup.domain.file.FileEntrySet;
import jp.co.milarix.backup.schema.DocumentItem;
import jp.co.milarix.backup.schema.ImageItem;
import jp.co.milarix.backup.schema.LineItem;
import jp.co.milarix.backup.schema.MusicItem;
import jp.co.milarix.backup.schema.MediaBackupItems;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.common.ExifUtil;

public class BackupFileCollector {

    /**
     * Number of digits that parseRenameIndex reads after the last underscore. appendRenameIndex
     * writes the same three-digit form with %03d, which is why it accepts only 1 to 999.
     */
    private static final int RENAME_INFO_LENGTH = 3;

    /**
     * ローカルのバックアップ対象ファイルとサーバのファイルリストを突き合わせ、
     * バックアップするファイルのセットを返す。
     * 同名のファイルがサーバにある場合は、連番(_NNN)を付けた名前にする。
     */
    public static BackupFileSet collect(Context context,
                                        SQLiteDatabase db, long backupId, FileEntrySet serverFileSet,
                                        boolean resize)
            throws IOException {

        // Each query returns the rows for this backup id with volume external and selected flag 1,
        // in row id order.
        List<CandidateFile> images = queryImageFiles(backupId,
                db);

        List<CandidateFile> audios = queryAudioFiles(backupId,
                db);

        List<CandidateFile> videos = queryVideoFiles(backupId,
                db);

        List<CandidateFile> documents = queryDocumentFiles(backupId,
                db);

        List<CandidateFile> lines = queryLineFiles(backupId,
                db);

        // Runs before buildFileList, so these images are never matched or renamed. A
        // IOException from here ends collect without a result.
        removeJsBackupFiles(images);

        // 種別: 8=画像, 16=音声, 32=ビデオ, 128=文書, 256=ライン
        List<BackupFile> backupImages = buildFileList(
                context,
                images, serverFileSet.getImages(), 8,
                resize);

        List<BackupFile> backupAudios = buildFileList(
                context,
                audios, serverFileSet.getAudios(), 16, resize);

        List<BackupFile> backupVideos = buildFileList(
                context,
                videos, serverFileSet.getVideos(), 32, resize);

        List<BackupFile> backupDocuments = buildFileList(
                context,
                documents, serverFileSet.getDocuments(), 128, resize);

        List<BackupFile> backupLines = buildFileList(
                context,
                lines, serverFileSet.getLines(), 256, resize);

        BackupFileSet backupFileSet = new BackupFileSet(backupImages,
                backupAudios,
                backupVideos,
                backupDocuments,
                backupLines);

        return backupFileSet;
    }

    /**
     * Walks the two sorted lists with one server index that is never reset, so each server entry
     * is examined once for the whole local list. For each local file, server entries with a
     * smaller path are passed over. Entries with the same path are consumed while their sizes
     * decide whether the file is already stored. The first larger path stops the scan and is left
     * for the next local file.
     */
    private static List<BackupFile> buildFileList(
            Context context,
            List<CandidateFile> localFiles,
            List<FileEntry> serverFiles,
            int category, boolean resize) {
        // Both lists must be in path order for the single forward scan to work. Sorting
        // serverFiles reorders the caller's list in place, and within one path the server entries
        // end up ordered by size.
        Collections.sort(localFiles);
        Collections.sort(serverFiles);

        List<BackupFile> backupFiles = new ArrayList<BackupFile>();
        int serverFileIndex = 0;
        for (CandidateFile candidateFile : localFiles) {
            File localFile = new File(candidateFile.path);
            boolean registered = false;
            // Starting at 0 means a file with no numbered same-path server entries is named with
            // number 1.
            int lastRenameIndex = 0;
            for (; serverFileIndex < serverFiles.size(); serverFileIndex++) {
                FileEntry serverFile = serverFiles.get(serverFileIndex);
                // A negative result means the server list has moved past this local path, so the
                // scan stops without advancing the index.
                int compare = localFile.getPath().compareTo(
                        serverFile.getPath());
                if (compare < 0) {
                    break;
                } else if (compare == 0) {
                    // A same-path entry whose size differs is not this file, but its number is
                    // kept for choosing the next name. Example: such entries numbered 1 and 3 give
                    // lastRenameIndex 3, and the file is named with 4.
                    if (localFile.length() < serverFile.getSize()) {
                        lastRenameIndex = Math.max(lastRenameIndex,
                                parseRenameIndex(serverFile.getMeta()));
                        continue;
                    } else if (localFile.length() == serverFile.getSize()) {
                        // An exact path and size match means the file is already stored. The scan
                        // still goes on, so later same-path entries are consumed and their numbers
                        // are still collected.
                        registered = true;
                        continue;
                    } else {
                        // This branch has no continue, but it reaches the end of the loop body
                        // anyway, so it behaves like the smaller-size branch.
                        lastRenameIndex = Math.max(lastRenameIndex,
                                parseRenameIndex(serverFile.getMeta()));
                    }
                }
            }

            // An unmatched file is added with needsRename false. If lastRenameIndex + 1 passes
            // 999, appendRenameIndex throws IllegalArgumentException and collect ends.
            if (!registered) {
                BackupFile backupFile = new BackupFile(
                        localFile,
                        appendRenameIndex(localFile.getName(),
                                lastRenameIndex + 1),
                        candidateFile.meta,
                        false);
                backupFiles.add(backupFile);
            } else if (resize && category == 8) {
                // An already stored file is added again only when it is an image, resize is set
                // and ImageCompressUtil says it needs compression, and this time with needsRename
                // true. All other stored files are left out.
                if (ImageCompressUtil.needsCompression(context, localFile)) {
                    BackupFile backupFile = new BackupFile(
                            localFile,
                            appendRenameIndex(localFile.getName(),
                                    lastRenameIndex + 1),
                            candidateFile.meta,
                            true);
                    backupFiles.add(backupFile);
                }
            }
        }
        return backupFiles;
    }

    /**
     * Formats n as an underscore and three zero-padded digits, so n = 7 gives _007. It adds the
     * text from the last dot onward after that, or nothing when the name has no dot.
     */
    private static String appendRenameIndex(String filename, int n) {
        if (n < 1 || 999 < n) {
            throw new IllegalArgumentException("n=" + n);
        }

        int extSeparaterIndex = filename.lastIndexOf(".");
        String extension = (extSeparaterIndex == -1 ? ""
                : filename.substring(extSeparaterIndex));
        return String.format("%s_%03d%s", filename, n, extension);
    }

    /**
     * Reads the three characters after the last underscore as a decimal number, so a meta such as
     * x_012.jpg gives 12. With no underscore it throws RuntimeException. Fewer than three
     * characters after the underscore throw StringIndexOutOfBoundsException, and non-digits throw
     * NumberFormatException. Each of these ends collect.
     */
    private static int parseRenameIndex(String filename) {
        int renameSeparatorIndex = filename.lastIndexOf('_');
        if (renameSeparatorIndex == -1) {
            throw new RuntimeException("renameSeparatorIndex not found");
        }
        int startIndex = renameSeparatorIndex + 1;
        int endIndex = startIndex + RENAME_INFO_LENGTH;
        int renameIndex = Integer.parseInt(filename.substring(startIndex,
                endIndex));
        return renameIndex;
    }

    /**
     * Removes in place every image whose EXIF Make tag equals JsBackup. Opening the EXIF data of
     * any file can throw IOException, which stops the removal part way and ends collect.
     */
    private static void removeJsBackupFiles(List<CandidateFile> localImageFiles)
            throws IOException {
        // The iterator's own remove lets the list shrink during the walk without a
        // ConcurrentModificationException.
        Iterator<CandidateFile> it = localImageFiles.iterator();
        while (it.hasNext()) {
            // Calling equals on the literal means a null make keeps the file instead of throwing.
            if ("JsBackup".equals(ExifUtil.getMake(new android.support.media.ExifInterface(it.next().path)))) {
                it.remove();
            }
        }
    }

    private static List<CandidateFile> queryImageFiles(long backupId,
                                                       SQLiteDatabase db) {
        // The cursor is declared outside the try so the finally block can close it whether the
        // query returns or throws.
        Cursor cur = null;
        try {
            List<CandidateFile> imageFiles = new ArrayList<CandidateFile>();
            // The three selection arguments bind the backup id, the volume name external and
            // selected flag 1 to the placeholders in that order.
            cur = db.query(
                    "t_backup_image",
                    new String[]{
                            ImageItem.imagePath.name
                    },
                    ImageItem.backupId.name
                            + " = ? AND "
                            + ImageItem.volumeName.name
                            + " = ? AND "
                            + ImageItem.selectedFlag.name + " = ?",
                    new String[]{
                            Long.toString(backupId), "external",
                            Integer.toString(1)
                    }, null, null, ImageItem.rowId.name);
            // moveToFirst is false for an empty result, which returns an empty list. Otherwise the
            // do-while visits every row, including the first.
            if (cur.moveToFirst()) {
                do {
                    String imagePath = cur.getString(0);

                    File file = new File(imagePath);
                    // Inside a do-while, continue jumps to the moveToNext condition, so a missing
                    // or unreadable file only skips its row.
                    if (!file.exists() || !file.canRead()) {
                        continue;
                    }

                    imageFiles.add(new CandidateFile(
                            imagePath,
                            ""));
                } while (cur.moveToNext());
            }
            return imageFiles;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    private static List<CandidateFile> queryAudioFiles(long backupId,
                                                       SQLiteDatabase db) {
        Cursor cur = null;
        try {
            List<CandidateFile> audioFiles = new ArrayList<CandidateFile>();
            // Columns are read back by index, so this order (path, album, artist) must match the
            // getString calls below.
            cur = db.query(
                    "t_backup_audio",
                    new String[]{
                            MusicItem.audioPath.name,
                            MusicItem.album.name,
                            MusicItem.artist.name
                    },
                    MusicItem.backupId.name
                            + " = ? AND "
                            + MusicItem.volumeName.name
                            + " = ? AND "
                            + MusicItem.selectedFlag.name + " = ?",
                    new String[]{
                            Long.toString(backupId), "external",
                            Integer.toString(1)
                    }, null, null, MusicItem.rowId.name);
            if (cur.moveToFirst()) {
                do {
                    String audioPath = cur.getString(0);

                    File file = new File(audioPath);
                    if (!file.exists() || !file.canRead()) {
                        continue;
                    }

                    String album = cur.getString(1);
                    // A null album or artist becomes an empty string, so the JSON always has both
                    // keys with string values.
                    if (album == null) {
                        album = "";
                    }
                    String artist = cur.getString(2);
                    if (artist == null) {
                        artist = "";
                    }
                    // Locale.US keeps the formatting independent of the device locale. Example:
                    // album A"B and artist C give {"album_name":"A\"B","artist_name":"C"}.
                    String meta = String.format(Locale.US, "{\"album_name\":\"%s\",\"artist_name\":\"%s\"}",
                            escapeJson(album), escapeJson(artist));
                    audioFiles.add(new CandidateFile(audioPath, meta));
                } while (cur.moveToNext());
            }
            return audioFiles;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * JSON文字列の値として埋め込めるようにエスケープする。
     */
    private static String escapeJson(String value) {
        // Backslashes are doubled before quotes are escaped. In the other order a quote would end
        // up as \\" and close the JSON string early.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static List<CandidateFile> queryVideoFiles(long backupId,
                                                       SQLiteDatabase db) {
        Cursor cur = null;
        try {
            List<CandidateFile> videoFiles = new ArrayList<CandidateFile>();
            cur = db.query(
                    "t_backup_video",
                    new String[]{
                            MediaBackupItems.VIDEO_PATH.name
                    },
                    MediaBackupItems.BACKUP_ID.name + " = ? AND "
                            + MediaBackupItems.VOLUME_NAME.name + " = ? AND "
                            + MediaBackupItems.SELECTED_FLAG.name + " = ?",
                    new String[]{Long.toString(backupId), "external",
                            Integer.toString(1)
                    }, null, null, MediaBackupItems.ID.name);
            if (cur.moveToFirst()) {
                do {
                    String videoPath = cur.getString(0);

                    File file = new File(videoPath);
                    if (!file.exists() || !file.canRead()) {
                        continue;
                    }

                    videoFiles.add(new CandidateFile(videoPath, ""));
                } while (cur.moveToNext());
            }
            return videoFiles;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    private static List<CandidateFile> queryDocumentFiles(long backupId,
                                                          SQLiteDatabase db) {
        Cursor cur = null;
        try {
            List<CandidateFile> documentFiles = new ArrayList<CandidateFile>();
            cur = db.query(
                    "t_backup_document",
                    new String[]{
                            DocumentItem.documentPath.name
                    },
                    DocumentItem.backupId.name
                            + " = ? AND "
                            + DocumentItem.volumeName.name
                            + " = ? AND "
                            + DocumentItem.selectedFlag.name + " = ?",
                    new String[]{
                            Long.toString(backupId), "external",
                            Integer.toString(1)
                    }, null, null, DocumentItem.rowId.name);
            if (cur.moveToFirst()) {
                do {
                    String documentPath = cur.getString(0);

                    File file = new File(documentPath);
                    if (!file.exists() || !file.canRead()) {
                        continue;
                    }

                    documentFiles.add(new CandidateFile(
                            documentPath,
                            ""));
                } while (cur.moveToNext());
            }
            return documentFiles;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    private static List<CandidateFile> queryLineFiles(long backupId,
                                                      SQLiteDatabase db) {
        Cursor cur = null;
        try {
            List<CandidateFile> lineFiles = new ArrayList<CandidateFile>();
            cur = db.query(
                    "t_backup_line",
                    new String[]{
                            LineItem.linePath.name
                    },
                    LineItem.backupId.name + " = ? AND "
                            + LineItem.volumeName.name + " = ? AND "
                            + LineItem.selectedFlag.name + " = ?",
                    new String[]{
                            Long.toString(backupId), "external",
                            Integer.toString(1)
                    },
                    null, null, LineItem.rowId.name);
            if (cur.moveToFirst()) {
                do {
                    String linePath = cur.getString(0);

                    File file = new File(linePath);
                    if (!file.exists() || !file.canRead()) {
                        continue;
                    }

                    lineFiles.add(new CandidateFile(
                            linePath,
                            ""));
                } while (cur.moveToNext());
            }

            return lineFiles;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Local path and meta as read from a table. Ordering by path alone matches the path-first
     * order of FileEntry, so both lists line up in buildFileList.
     */
    private static final class CandidateFile implements Comparable {
        private final String path;
        private final String meta;

        private CandidateFile(String path, String meta) {
            this.path = path;
            this.meta = meta;
        }

        @Override
        public int compareTo(Object obj) {
            // The cast is unchecked, so sorting this together with another type throws
            // ClassCastException.
            return compareByPath((CandidateFile) obj);
        }

        public int compareByPath(CandidateFile other) {
            return path.compareTo(other.path);
        }
    }
}
