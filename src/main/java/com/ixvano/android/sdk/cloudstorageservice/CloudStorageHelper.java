/*
 * Holds six process-wide wake locks, each wrapped in a counting WakeLockWrapper, plus helpers for
 * local free space and file times, and a name sorter for StorageData lists. initLocks must run
 * with a non-null context before acquireWakeLock or releaseWakeLock. Those two methods map a
 * WAKELOCK_TYPE_ constant to its static wrapper and return false while that wrapper is still null.
 * Each wrapper keeps its own count, so nested acquires of a reentrant lock take the system lock
 * only once. sortName stores the type and direction in instance fields that the inner
 * FileNameComparator reads during Collections.sort, so every sort on one helper instance shares
 * those two fields.
 */
package com.ixvano.android.sdk.cloudstorageservice;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CloudStorageHelper {

    /**
     * Tag of the connect WakeLock
     */
    public final static String WAKELOCK_TAG_CONNECT = new String(XorStringDecoder.decode(126, ""));

    // Wake lock types
    public static final int WAKELOCK_TYPE_CONNECT = 1;
    public static final int WAKELOCK_TYPE_UPLOAD = 2;
    public static final int WAKELOCK_TYPE_DOWNLOAD = 3;
    public static final int WAKELOCK_TYPE_CLOUD_DELETE = 4;
    public static final int WAKELOCK_TYPE_CLOUD_MOVE = 5;
    public static final int WAKELOCK_TYPE_CLOUD_COPY = 6;


    // Wake Lock Tag
    private static final String uploadLockTag = new String(XorOffsetDecoder.decode("", 3));
    private static final String downloadLockTag = new String(XorStringDecoder.decode(875, ""));
    private static final String cloudDeleteLockTag = new String(XorOffsetDecoder.decode("", 1989));
    private static final String cloudMoveLockTag = new String(XorStringDecoder.decode(-48, ""));
    private static final String uploadLockTagCopy = new String(XorStringDecoder.decode(475, ""));

    // Wake Lock Object
    private static WakeLockWrapper connectLock = null;
    private static WakeLockWrapper uploadLock = null;
    private static WakeLockWrapper downloadLock = null;
    private static WakeLockWrapper cloudDeleteLock = null;
    private static WakeLockWrapper cloudMoveLock = null;
    private static WakeLockWrapper cloudCopyLock = null;

    public final static int ASC = 1;  // Ascending
    public final static int DESC = -1; // Descending

    /**
     * Type passed to StorageData.isFolder and getFileName by the comparator; sortName only ever
     * sets it to 1, 2, 4 or 8.
     */
    public int mType;
    /**
     * Multiplier applied to every comparison result; sortName only accepts 1 (ASC) or -1 (DESC)
     * before storing it here.
     */
    private int sortOrder; // Hold the sorting order (Ascending, Descending).

    /**
     * Initial set lock object
     * @param context Application Context
     */
    public static void initLocks(Context context){

        // A null context leaves every wrapper as it was, so a later acquire or release of a lock
        // that was never created returns false.
        if(context == null){
            return;
        }

        // Each wrapper is built only while still null, so repeated calls keep the wrappers from
        // the first successful call; the last argument marks the connect, delete, move and copy
        // locks reentrant.
        if (null == connectLock) {
            connectLock = new WakeLockWrapper(context,
                    PowerManager.PARTIAL_WAKE_LOCK,
                    WAKELOCK_TAG_CONNECT,
                    true);
        }

        // Upload and download are not reentrant: a second acquire while held is ignored, so a
        // single release frees them.
        if (null == uploadLock) {
            uploadLock = new WakeLockWrapper(context,
                    PowerManager.PARTIAL_WAKE_LOCK,
                    uploadLockTag,
                    false);
        }

        if (null == downloadLock) {
            downloadLock = new WakeLockWrapper(context,
                    PowerManager.PARTIAL_WAKE_LOCK,
                    downloadLockTag,
                    false);
        }

        if (null == cloudDeleteLock) {
            cloudDeleteLock = new WakeLockWrapper(context,
                    PowerManager.PARTIAL_WAKE_LOCK,
                    cloudDeleteLockTag,
                    true);
        }

        if (null == cloudMoveLock) {
            cloudMoveLock = new WakeLockWrapper(context,
                    PowerManager.PARTIAL_WAKE_LOCK,
                    cloudMoveLockTag,
                    true);
        }

        if (null == cloudCopyLock) {
            cloudCopyLock = new WakeLockWrapper(context,
                    PowerManager.PARTIAL_WAKE_LOCK,
                    uploadLockTagCopy,
                    true);
        }

    }

    /**
     * Get Current upload file last modified.
     * @param localFilePath    Local upload files path.
     * @return Last modified time of the file, or -1 on error.
     */
    public static long getCurrentLastModified(String localFilePath) {
        try {
            // Null or empty paths are logged and give -1; otherwise File.lastModified returns
            // milliseconds since the epoch, or 0 when the file does not exist.
            if (null != localFilePath && !localFilePath.equals(Const.EMPTY)) {
                final File f = new File(localFilePath);
                return f.lastModified();
            } else {
                Logger.error(XorStringDecoder.decode(5, ""));
            }
            return -1;
        } catch (StorageOperationException e) {
            return 0;
        }
    }

    /**
     * Release the target WakeLock
     * @param type Wake lock type constant.
     * @return <code>true</code> : The lock was released.<br><code>false</code> : Did not complete with error.
     */
    public static boolean releaseWakeLock(int type) {
        try {
            boolean result;
            // Each case releases through the matching static wrapper; result is true whenever the
            // wrapper exists, even if the wrapper only lowered its count or logged a release
            // without a prior acquire.
            switch (type) {
                case WAKELOCK_TYPE_CONNECT:
                    if (null != connectLock) {
                        connectLock.release();
                        result = true;
                    }else{
                        result = false;
                    }
                    break;
                case WAKELOCK_TYPE_UPLOAD:
                    if (null != uploadLock) {
                        uploadLock.release();
                        result = true;
                    }else{
                        result = false;
                    }
                    break;
                case WAKELOCK_TYPE_DOWNLOAD:
                    if (null != downloadLock) {
                        downloadLock.release();
                        result = true;
                    }else{
                        result = false;
                    }
                    break;
                case WAKELOCK_TYPE_CLOUD_DELETE:
                    if (null != cloudDeleteLock) {
                        cloudDeleteLock.release();
                        result = true;
                    }else{
                        result = false;
                    }
                    break;
                case WAKELOCK_TYPE_CLOUD_MOVE:
                    if (null != cloudMoveLock) {
                        cloudMoveLock.release();
                        result = true;
                    }else{
                        result = false;
                    }
                    break;
                case WAKELOCK_TYPE_CLOUD_COPY:
                    if (null != cloudCopyLock) {
                        cloudCopyLock.release();
                        result = true;
                    }else{
                        result = false;
                    }
                    break;
                // An unknown type logs a warning here and, because result stays false, the error
                // below as well.
                default:
                    result = false;
                    Logger.warning(XorOffsetDecoder.decode("", 102));
                    break;
            }
            if (result == false) {
                Logger.error(XorOffsetDecoder.decode("", 45));
            }

            return result;
        } catch (StorageOperationException e) {
            return false;
        }
    }

    /**
     * Returns the available area of local file system.
     *
     * @return the available area of local file system
     */
    public static long getDeviceAvailableSize() {
        try {
            final String localPath = WorkFolder.getStoragePath();
            // An empty storage path is logged and reported as -1 instead of being passed to
            // StatFs.
            if (localPath.equals(Const.EMPTY)) {
                Logger.error(XorStringDecoder.decode(4, ""));
                return -1;
            }
            StatFs fs = new StatFs(localPath);
            long blockSize, availableBlocks;
            // API 18 added the long getters; older releases use the int ones, whose values widen
            // to long on assignment, so the product below is computed in long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = fs.getBlockSizeLong();
                availableBlocks = fs.getAvailableBlocksLong();
            } else {
                blockSize = fs.getBlockSize();
                availableBlocks = fs.getAvailableBlocks();
            }
            // Free bytes are block size times available blocks, for example 4096 * 250000 =
            // 1,024,000,000.
            return blockSize * availableBlocks;
        } catch (StorageOperationException e) {
            return 0;
        }
    }

    /**
     * Acquire the target WakeLock
     * @param type Wake lock type constant.
     * @return <code>true</code> :   Acquire normally completed.<br><code>false</code> : Did not complete with error.
     */
    public static boolean acquireWakeLock(int type) {
        try {
            boolean result;
            // Mirrors releaseWakeLock: true once the wrapper exists, false for a missing wrapper
            // or unknown type, and any false result is also logged as an error.
            switch (type) {
                case WAKELOCK_TYPE_CONNECT:
                    if (null != connectLock) {
                        connectLock.acquire();
                        result = true;
                    }else{
                        result = false;
                    }
                    break;
                case WAKELOCK_TYPE_UPLOAD:
                    if (null != uploadLock) {
                        uploadLock.acquire();
                        result = true;
                    }else{
                        result = false;
                    }
                    break;
                case WAKELOCK_TYPE_DOWNLOAD:
                    if (null != downloadLock) {
                        downloadLock.acquire();
                        result = true;
                    }else{
                        result = false;
                    }
                    break;
                case WAKELOCK_TYPE_CLOUD_DELETE:
                    if (null != cloudDeleteLock) {
                        cloudDeleteLock.acquire();
                        result = true;
                    }else{
                        result = false;
                    }
                    break;
                case WAKELOCK_TYPE_CLOUD_MOVE:
                    if (null != cloudMoveLock) {
                        cloudMoveLock.acquire();
                        result = true;
                    }else{
                        result = false;
                    }
                    break;
                case WAKELOCK_TYPE_CLOUD_COPY:
                    if (null != cloudCopyLock) {
                        cloudCopyLock.acquire();
                        result = true;
                    }else{
                        result = false;
                    }
                    break;
                default:
                    result = false;
                    Logger.warning(XorOffsetDecoder.decode("", 2115));
                    break;
            }
            if (result == false) {
                Logger.error(XorOffsetDecoder.decode("", 6));
            }
            return result;
        } catch (StorageOperationException e) {
            return false;
        }
    }

    /**
     * Counts acquires so the system wake lock is taken once and released once however the calls
     * nest; both methods are synchronized, so the count and the lock state change together.
     */
    static class WakeLockWrapper {

        private PowerManager.WakeLock wakeLock = null;     // Field holds the acquired WakeLock object.
        private int lockCount = 0;              // A field that holds the number of locks of WakeLock.
        private final String tag;           // Tag of this wake lock
        private boolean reentrant = false;  // Whether repeated acquires are counted

        public WakeLockWrapper(final Context context, final int flags, final String tag, boolean reentrant) {
            final PowerManager pm = (PowerManager) context.getSystemService(XorOffsetDecoder.decode("", 109));
            // newWakeLock creates the system lock unheld; nothing is acquired until acquire()
            // runs.
            wakeLock = pm.newWakeLock(flags, tag);

            this.reentrant = reentrant;
            this.tag = tag;
        }

        /**
         * Acquire of wake lock.
         */
        public synchronized void acquire() {
            // From zero the system lock is taken and the count set to 1; while held, a reentrant
            // wrapper only increments and a non-reentrant one ignores the call, so three acquires
            // give count 3 or 1 with one system acquire either way.
            if (null != wakeLock) {
                if (lockCount > 0) {
                    if (reentrant) {
                        ++lockCount;
                    }
                } else {
                    // lockCount <= 0
                    lockCount = 1;
                    wakeLock.acquire();
                }
            } else {
                Logger.warning(XorOffsetDecoder.decode("", 1683));
            }
        }

        /**
         * Release of wake lock
         */
        public synchronized void release() {
            if (null != wakeLock) {
                // Above 1 only a reentrant wrapper decrements, since a non-reentrant one never
                // passes 1; the system lock is released only on the step from 1 to 0, so three
                // reentrant acquires need three releases.
                if (lockCount > 1) {
                    if (reentrant) {
                        --lockCount;
                    }
                } else if (lockCount == 1) {
                    // lock count = 1
                    lockCount = 0;
                    wakeLock.release();
                } else {
                    // lockCount <= 0 即 ロックしていない場合
                    Logger.warning(XorStringDecoder.decode(5, ""));
                    // A release without a matching acquire is logged and the count clamped at 0,
                    // so the system lock is never released twice.
                    lockCount = 0;
                }
            } else {
                Logger.warning(XorOffsetDecoder.decode("", 181));
            }
        }
    }

    // Compare the file names (to sort). Folders come before files.
    private class FileNameComparator implements Comparator<StorageData> {

        public FileNameComparator() {

        }

        /**
         * Entries of the same kind compare by file name; otherwise the folder gets -1, so
         * ascending order puts folders first.
         */
        public int compare(StorageData s1, StorageData s2) {
            try {
                int result;
                if (s1.isFolder(mType) == s2.isFolder(mType)) {
                    result = s1.getFileName(mType).compareTo(s2.getFileName(mType));
                } else {
                    if (s1.isFolder(mType)) {
                        result = -1;
                    } else {
                        result = 1;
                    }
                }
                // Multiplying by the stored order flips every result for DESC, including the
                // folder rule: a folder against a file gives -1 * -1 = 1, so descending lists
                // files before folders.
                result *= getSortOrder();

                return result;
            } catch (StorageOperationException e) {
                return 0;
            }
        }
    }

    /**
     * sortName checks for 1 or -1 before calling this; the setter itself stores any int, and the
     * comparator multiplies every result by it.
     */
    public final void setSortOrder(int sortOrder) {
        try {

            this.sortOrder = sortOrder;

        }catch (StorageOperationException e){

        }
    }

    public final int getSortOrder() {
        return sortOrder;
    }

    /**
     * Sets the type the comparator passes to StorageData; sortName limits it to 1, 2, 4 or 8
     * before calling.
     */
    public final void setType(int type) {
        try {

            mType = type;

        }catch (StorageOperationException e){

        }
    }

    public final int getType() {
        return mType;
    }

    /**
     * Sort the file or folder name.
     * @param type           Target type (1, 2, 4 or 8).
     * @param lists          The list of the target.
     * @param ascOrDsc       Ascending or Descending.
     */
    public void sortName(int type, ArrayList<StorageData> lists, int ascOrDsc) {

        // A null list or a direction other than ASC (1) or DESC (-1) is logged and the list is
        // left unsorted.
        if(lists == null || !(ascOrDsc == 1 || ascOrDsc == -1)){
            Logger.error(XorOffsetDecoder.decode("", 3009));
            return;
        }else{

            // Type and order are stored on this instance before sorting because the comparator
            // reads them from these fields rather than taking them as arguments.
            if(type == 1 || type  == 4|| type  == 2|| type  == 8){
                this.setType(type);
                this.setSortOrder(ascOrDsc);

            }else{
                Logger.error(XorStringDecoder.decode(-10, ""));
                return;
            }
        }

        // Sorts in place; Collections.sort is stable, so entries comparing as 0, such as equal
        // names of the same kind, keep their input order.
        Collections.sort(lists, new FileNameComparator());

    }

}
