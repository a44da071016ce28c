/*
 * Keeps (path, size) pairs sorted by path to answer whether a file with the same path and size is
 * already recorded. Lists can come from metadata filtered by device ID, from cloud backup chunks,
 * or start empty. The constructor sorts the list it is given in place and keeps that same list
 * object, so the caller's list is reordered and shares later changes. contains depends on this
 * order to stop early, and add sorts again after each insert to keep it.
 */
package jp.co.milarix.backup.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.api.product.BackupChunk;

/**
 * ファイルのリスト（パスとサイズのペア）<br>
 * コンストラクタに渡したリストは、ソート済みである保証はなく、また保証する必要もない
 */
public class FileEntryList {
    private final List<FileEntry> entries;

    /**
     * @param entries ソート済みでなくとも良い
     */
    public FileEntryList(List<FileEntry> entries) {
        // Sorts the caller's own list. With Collections.sort being stable, entries with equal
        // paths keep their input order.
        Collections.sort(entries, new PathComparator());
        this.entries = entries;
    }

    public static FileEntryList fromMetaFiles(List<MetaFile> metaFiles, String deviceId) {
        List<FileEntry> entries = new ArrayList<>();

        if (metaFiles != null) {
            for (MetaFile metaFile : metaFiles) {
                // deviceId must not be null. An entry whose device ID is null or different is
                // skipped.
                if (deviceId.equals(metaFile.deviceId)) {
                    entries.add(new FileEntry(metaFile.localPath, metaFile.fileSize));
                }
            }
        }

        return new FileEntryList(entries);
    }

    public static FileEntryList fromCloudFiles(List<BackupChunk> files) {
        List<FileEntry> entries = new ArrayList<>();

        // A null list gives an empty FileEntryList instead of an error.
        if (files != null) {

            for (BackupChunk file : files) {
                entries.add(new FileEntry(file.localPath, file.fileSize));
            }
        }

        return new FileEntryList(entries);
    }

    public static FileEntryList empty() {
        return new FileEntryList(new ArrayList<FileEntry>());
    }

    /**
     * @param path ファイルパス
     * @param size ファイルサイズ
     * @return パスが一致しかつサイズが一致する要素が含まれていればtrue
     */
    public boolean contains(String path, long size) {
        // This is a linear scan that stops at the first path equal to or greater than the query.
        // With entries "a" and "c", the query "b" skips "a" and then returns false at "c". With
        // duplicate paths, only the first one in sorted order is compared on size.
        for (FileEntry entry : entries) {
            int compare = entry.path.compareTo(path);
            if (compare < 0) {
                continue;
            } else if (compare == 0) {
                // パスが一緒なら同一ファイルと考え、サイズが変わっていなければ次の処理に行く
                return entry.size == size;
            } else {
                // 近道：有限のリストなので、辞書順でパスmにセットのパスより大きい文字列が来たら
                // パスmのファイルはリストのファイルでないことが分かる
                return false;
            }
        }

        return false;
    }

    public void add(String path, long size) {
        entries.add(new FileEntry(path, size));
        // The whole list is sorted again on every add, keeping the order that contains needs.
        Collections.sort(entries, new PathComparator());
    }

    private static class FileEntry {
        public final String path;
        public final long size;

        FileEntry(String path, long size) {
            this.path = path;
            this.size = size;
        }
    }

    /**
     * Uses String.compareTo, so the order is case-sensitive and "B" sorts before "a".
     */
    private class PathComparator implements Comparator<FileEntry> {
        @Override
        public int compare(FileEntry lhs, FileEntry rhs) {
            return lhs.path.compareTo(rhs.path);
        }
    }
}
