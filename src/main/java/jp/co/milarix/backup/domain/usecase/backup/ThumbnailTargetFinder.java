/*
 * Lists the device's external-storage images that are not yet registered by querying MediaStore
 * and skipping rows that match a registered path and size. The registered records are turned into
 * a set of keys first, so each row is checked with one hash lookup rather than a scan of the list.
 */
package jp.co.milarix.backup.domain.usecase.backup;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.milarix.backup.domain.model.media.LocalMedia;
import jp.co.milarix.backup.domain.model.media.MediaItemRecord;

/**
 * Picks the device's images whose thumbnails are not registered yet.
 */
public class ThumbnailTargetFinder {

    /**
     * 端末の画像のうち、登録済み（同じパスかつ同じサイズ）のものを除いて返す。
     * メディアIDには登録に使うファイル名（元のファイル名）を入れる。
     */
    public static List<LocalMedia> find(Context context, List<MediaItemRecord> registered) {
        Set<String> registeredKeys = new HashSet<String>();
        for (MediaItemRecord record : registered) {
            // The key is path, newline, size; for example /sdcard/a.jpg of 2048 bytes gives
            // "/sdcard/a.jpg\n2048", so the same path with a different size does not match and a
            // changed file is picked again.
            registeredKeys.add(record.getLocalPath() + "\n" + record.getFileSize());
        }

        List<LocalMedia> targets = new ArrayList<LocalMedia>();
        // The projection order fixes the indexes read below: 0 is _ID, 1 is DATA and 2 is SIZE,
        // and rows come sorted by _ID.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE,
                },
                null, null, MediaStore.Images.Media._ID);
        // A null cursor gives an empty list instead of an exception.
        if (cursor == null) {
            return targets;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows without a file path can neither be matched nor turned into a File, so they
                // are skipped.
                if (path == null) {
                    continue;
                }
                if (registeredKeys.contains(path + "\n" + cursor.getLong(2))) {
                    continue;
                }
                File file = new File(path);
                // The media id is the file's base name, for example IMG_01.jpg for
                // /sdcard/DCIM/IMG_01.jpg.
                targets.add(new LocalMedia(file, cursor.getLong(0), file.getName()));
            }
        } finally {
            cursor.close();
        }
        return targets;
    }
}
