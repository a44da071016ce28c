/*
 * Shrinks large JPEGs so their longer side becomes 1920 pixels, saves them at quality 50, copies
 * orientation, model, date and GPS EXIF tags from the source, and sets a fixed Make tag. Both
 * compressImage variants share one pipeline: read the image info, decide whether to compress, pick
 * a power-of-two sample size, decode with it, scale with a Matrix to the exact size, then write
 * and tag. The Context variant also checks the storage location, writes into a temp file under the
 * external cache and swaps that file in for target. The single-argument variant writes straight
 * over the image. The on/off setting lives in the default preferences.
 */
package jp.co.milarix.backup.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.support.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.ExifUtil;
import jp.co.milarix.common.ImageUtils;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class ImageCompressUtil {
    private static final String TAG = "DanshariCompressUtil";

    /**
     * The limit applies to the longer side. Images above it are compressed, and the output's
     * longer side equals it.
     */
    private static final int TARGET_PIXEL = 1920;

    /**
     * Uses the same checks as the Context compressImage, with the image as the location.
     */
    public static boolean needsCompression(Context context, File image) {
        ImageUtils.ImageInfo imageInfo = ImageUtils.readImageInfo(image);
        return shouldCompress(context, imageInfo, image);
    }

    public static CompressResult compressImage(Context context, File image, File target) {
        ImageUtils.ImageInfo imageInfo = ImageUtils.readImageInfo(image);
        // Storage location and write permission are checked on target, while format and size come
        // from the source image's info.
        if (!shouldCompress(context, imageInfo, target)) {
            return new CompressResult(CompressResult.CODE_NO_NEED);
        }
        // Example for 5000x3000: the sample size is 2, decoding gives about 2500x1500, and the
        // scale of 1920/2500 = 0.768 gives 1920x1152.
        int sampleSize = calcSampleSize(imageInfo);
        Bitmap sampledBitmap = decodeSampled(image, sampleSize);
        if (sampledBitmap == null) {
            Log.e(TAG, "failed to sample");
            return new CompressResult(CompressResult.CODE_FAILED);
        }
        float scale = calcScale(sampledBitmap);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaledBitmap = Bitmap.createBitmap(sampledBitmap,
                0, 0,
                sampledBitmap.getWidth(), sampledBitmap.getHeight(),
                matrix, false);

        boolean compressed;
        try {
            // EXIF is read from the original file because the re-encoded bitmap carries none.
            ExifInterface exifInterface = new ExifInterface(image.getAbsolutePath());
            compressed = compressAndTagTemp(context, scaledBitmap, target,
                    ExifUtil.getOrientation(exifInterface), ExifUtil.getModel(exifInterface),
                    ExifUtil.getDateTime(exifInterface),
                    ExifUtil.getLatitude(exifInterface), ExifUtil.getLatitudeRef(exifInterface),
                    ExifUtil.getLongitude(exifInterface), ExifUtil.getLongitudeRef(exifInterface));
        } catch (IOException e) {
            CrashReporter.recordException(e);
            return new CompressResult(CompressResult.CODE_FAILED);
        }

        // The bitmaps are freed only after the output has been written.
        sampledBitmap.recycle();
        scaledBitmap.recycle();

        if (compressed) {
            return new CompressResult(CompressResult.CODE_SUCCESS);
        } else {
            return new CompressResult(CompressResult.CODE_FAILED);
        }
    }

    public static CompressResult compressImage(File image) {
        ImageUtils.ImageInfo imageInfo = ImageUtils.readImageInfo(image);
        if (!shouldCompress(imageInfo, image)) {
            return new CompressResult(CompressResult.CODE_NO_NEED);
        }
        int sampleSize = calcSampleSize(imageInfo);
        Bitmap sampledBitmap = decodeSampled(image, sampleSize);
        if (sampledBitmap == null) {
            Log.e(TAG, "failed to sample");
            return new CompressResult(CompressResult.CODE_FAILED);
        }
        float scale = calcScale(sampledBitmap);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaledBitmap = Bitmap.createBitmap(sampledBitmap,
                0, 0,
                sampledBitmap.getWidth(), sampledBitmap.getHeight(),
                matrix, false);

        boolean compressed;
        try {
            ExifInterface exifInterface = new ExifInterface(image.getAbsolutePath());
            // There is no temp file here: the new JPEG and its tags are written directly over
            // image.
            compressed = compressAndTag(scaledBitmap, image,
                    ExifUtil.getOrientation(exifInterface), ExifUtil.getModel(exifInterface),
                    ExifUtil.getDateTime(exifInterface),
                    ExifUtil.getLatitude(exifInterface), ExifUtil.getLatitudeRef(exifInterface),
                    ExifUtil.getLongitude(exifInterface), ExifUtil.getLongitudeRef(exifInterface));
        } catch (IOException e) {
            CrashReporter.recordException(e);
            return new CompressResult(CompressResult.CODE_FAILED);
        }

        sampledBitmap.recycle();
        scaledBitmap.recycle();

        if (compressed) {
            return new CompressResult(CompressResult.CODE_SUCCESS);
        } else {
            return new CompressResult(CompressResult.CODE_FAILED);
        }
    }

    private static boolean shouldCompress(Context context, ImageUtils.ImageInfo imageInfo, File source) {
        String sourcePath = source.getAbsolutePath();
        // This is a path prefix test against the primary external storage root. Anything outside
        // it, such as internal storage, is left alone.
        if (!sourcePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            Log.d(TAG, source + " is not in PrimaryExternalStorage");
            return false;
        }
        // Only paths already under the primary root reach this point, so it rejects those that
        // also start with the secondary storage root.
        File secondaryStorageDir = getSecondaryStorageDir(context);
        if (secondaryStorageDir != null && sourcePath.startsWith(secondaryStorageDir.getAbsolutePath())) {
            Log.d(TAG, source + " is in SecondaryExternalStorage");
            return false;
        }

        if (!source.canWrite()) {
            Log.d(TAG, "can not write to " + source);
            return false;
        }
        if (!"image/jpeg".equals(imageInfo.mimeType)) {
            Log.d(TAG, "non target format(" + imageInfo.mimeType + ")");
            return false;
        }
        // The test is strict, so an image whose longer side is exactly 1920 counts as small.
        // Taking the larger side treats portrait and landscape images alike.
        if (Math.max(imageInfo.width, imageInfo.height) > TARGET_PIXEL) {
            Log.d(TAG, source + " need compress");
            return true;
        } else {
            Log.d(TAG, source + " is small");
            return false;
        }
    }

    /**
     * Same checks as the Context version, without the storage location tests.
     */
    private static boolean shouldCompress(ImageUtils.ImageInfo imageInfo, File source) {
        if (!source.canWrite()) {
            Log.d(TAG, "can not write to " + source);
            return false;
        }
        if (!"image/jpeg".equals(imageInfo.mimeType)) {
            Log.d(TAG, "non target format(" + imageInfo.mimeType + ")");
            return false;
        }
        if (Math.max(imageInfo.width, imageInfo.height) > TARGET_PIXEL) {
            Log.d(TAG, source + " need compress");
            return true;
        } else {
            Log.d(TAG, source + " is small");
            return false;
        }
    }

    /**
     * Returns the largest power of two that keeps the decoded longer side at or above 1920, so the
     * later scale step only shrinks. Example: 4000 / 2 = 2000 is still at least 1920, so the size
     * becomes 2; 4000 / 4 = 1000 is below, so 2 is returned. A longer side under 3840 gives 1.
     */
    private static int calcSampleSize(ImageUtils.ImageInfo imageInfo) {
        int sampleSize = 1;
        int longSide = Math.max(imageInfo.width, imageInfo.height);
        for (;;) {
            int nextSampleSize = sampleSize * 2;
            if (longSide / nextSampleSize < TARGET_PIXEL) {
                return sampleSize;
            }
            sampleSize = nextSampleSize;
        }
    }

    private static Bitmap decodeSampled(File image, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory may return null, for example for an unreadable file. The caller treats
        // null as a failure.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(image.getAbsolutePath(), options);
    }

    private static float calcScale(Bitmap bitmap) {
        // The ratio is computed from the decoded bitmap's real size, so any rounding by the
        // decoder still ends at exactly 1920.
        return (float) TARGET_PIXEL / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Writes and tags a temp file, then swaps it in for target, so target is replaced only once a
     * fully written file exists.
     */
    private static boolean compressAndTagTemp(Context context, Bitmap bitmap, File target, int orientation, String model, String dateTime, String latitude, String latitudeRef, String longitude, String longitudeRef) {
        File tmpFile = createTempFile(context);
        if (tmpFile == null) {
            return false;
        }

        try {
            if (!writeJpeg(bitmap, tmpFile)) {
                Log.e(TAG, "failed to compress");
                return false;
            }

            ExifInterface exifInterface;
            try {
                exifInterface = new ExifInterface(tmpFile.getAbsolutePath());
            } catch (IOException e) {
                Log.e(TAG, "failed to create ExifInterface", e);
                return false;
            }
            ExifUtil.setOrientation(exifInterface, orientation);
            ExifUtil.setModel(exifInterface, model);
            // Make is always replaced with a fixed value, while the other tags carry the source's
            // values.
            ExifUtil.setMake(exifInterface, "JsBackup");
            ExifUtil.setDateTime(exifInterface, dateTime);
            ExifUtil.setLatitude(exifInterface, latitude);
            ExifUtil.setLatitudeRef(exifInterface, latitudeRef);
            ExifUtil.setLongitude(exifInterface, longitude);
            ExifUtil.setLongitudeRef(exifInterface, longitudeRef);

            if (!ExifUtil.saveAttributes(exifInterface)) {
                return false;
            }
            return replaceFile(tmpFile, target);
        } finally {
            // After a successful swap the temp path no longer exists, so this only cleans up after
            // a failure.
            if (tmpFile.exists() && !tmpFile.delete()) {
                Log.e(TAG, "failed to delete file(" + tmpFile + ")");
            }
        }
    }

    private static boolean compressAndTag(Bitmap bitmap, File target, int orientation, String model, String dateTime, String latitude, String latitudeRef, String longitude, String longitudeRef) {
        if (!writeJpeg(bitmap, target)) {
            Log.e(TAG, "failed to compress");
            return false;
        }

        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(target.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "failed to create ExifInterface", e);
            return false;
        }
        ExifUtil.setOrientation(exifInterface, orientation);
        ExifUtil.setModel(exifInterface, model);
        ExifUtil.setMake(exifInterface, "JsBackup");
        ExifUtil.setDateTime(exifInterface, dateTime);
        ExifUtil.setLatitude(exifInterface, latitude);
        ExifUtil.setLatitudeRef(exifInterface, latitudeRef);
        ExifUtil.setLongitude(exifInterface, longitude);
        ExifUtil.setLongitudeRef(exifInterface, longitudeRef);

        return ExifUtil.saveAttributes(exifInterface);
    }

    private static boolean writeJpeg(Bitmap bitmap, File dest) {
        FileOutputStream fos = null;
        boolean compressed = false;
        try {
            try {
                fos = new FileOutputStream(dest);
            } catch (IOException e) {
                Log.e(TAG, "failed to open FileOutputStream", e);
                return false;
            }
            // Quality 50 on the 0 to 100 JPEG scale.
            compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
        } finally {
            if (fos != null) {
                try {
                    // Syncing forces the bytes to disk before close and before any rename. A
                    // failed sync or close turns the result false even if compress succeeded.
                    fos.getFD().sync();
                } catch (IOException e) {
                    Log.e(TAG, "failed to sync FileDescriptor");
                    compressed = false;
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "failed to close FileOutputStream");
                    compressed = false;
                }
            }
        }
        return compressed;
    }

    private static boolean replaceFile(File source, File target) {
        // target is first moved aside to "<target>.replace.tmp". If renaming source into place
        // fails, the aside copy is moved back. On success the aside copy is deleted.
        File backup = new File(target.getAbsolutePath() + ".replace.tmp");
        boolean movedAside = target.renameTo(backup);
        if (!movedAside) {
            Log.e(TAG, "failed to move file(" + target + ")");
            // ここの失敗は無視して良い
        }
        if (!source.renameTo(target)) {
            Log.e(TAG, "failed to rename");
            if (movedAside && !backup.renameTo(target)) {
                Log.e(TAG, "failed to restore file(" + target + ")");
            }
            return false;
        }
        // movedAside guards the delete, so a target that could not be moved aside is never deleted
        // here.
        if (movedAside && !backup.delete()) {
            Log.e(TAG, "failed to delete file(" + backup + ")");
        }
        return true;
    }

    private static File createTempFile(Context context) {
        File tempDir = context.getExternalCacheDir();
        if (tempDir == null) {
            return null;
        }
        tempDir = new File(tempDir, "Danshari");
        // exists is checked again after a failed mkdir, so a folder created by someone else in
        // between still counts.
        if (!tempDir.exists() && !tempDir.mkdir() && !tempDir.exists()) {
            return null;
        }
        try {
            return File.createTempFile("compress", ".tmp", tempDir);
        } catch (IOException e) {
            Log.e(TAG, "failed to createTempFile", e);
            return null;
        }
    }

    private static File getSecondaryStorageDir(Context context) {
        // Index 0 is primary storage and index 1 is the first secondary volume. An entry can be
        // null when that volume is not mounted.
        File[] files = context.getExternalFilesDirs(null);
        if (files == null || files.length < 2) {
            return null;
        }
        // Android内でのセカンダリストレージのパスの取得
        if (files[1] == null) {
            return null;
        }
        // Four parents climb from "<volume>/Android/data/<package>/files" up to "<volume>", the
        // storage root.
        return files[1].getParentFile().getParentFile().getParentFile().getParentFile();
    }

    public static boolean isCompressionEnabled(Context context) {
        // Compression is off until it has been set.
        return ContextUtils.getDefaultPrefs(context)
                .getBoolean("pref_compression_setting_cloud", false);
    }

    public static void setCompressionEnabled(Context context, boolean enabled) {
        // commit writes synchronously, and a false result is raised as an exception instead of
        // being ignored.
        if (!ContextUtils.getDefaultPrefs(context)
                .edit()
                .putBoolean("pref_compression_setting_cloud", enabled)
                .commit()) {
            throw new PreferenceCommitFailedException();
        }
    }

    /**
     * Outcome of compressImage: no compression needed, success, or failure.
     */
    public static class CompressResult {
        public static final int CODE_NO_NEED = 1;
        public static final int CODE_SUCCESS = 2;
        public static final int CODE_FAILED = 3;

        private final int code;

        private CompressResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
