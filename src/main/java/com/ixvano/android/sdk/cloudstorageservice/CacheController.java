/*
 * Keeps a disk-backed cache of file and folder metadata: a fixed table of 5000 slots, mirrored in
 * memory as CacheIndex objects and saved to an index file, plus a data file with one fixed-size
 * record per slot holding the entry's size, dates, mode, IDs, path, hash and flags. The public
 * methods lock the shared slot table and run prepare, which creates or loads the two files. They
 * then walk or edit the tree the slots form through parent, first-child and sorted previous/next
 * sibling offsets. update is the write path: it optionally clears a folder's children, trims the
 * cache when the batch could overflow, and lets writeEntries insert, move or remove slots and
 * write their data records. Index changes stay in memory until updateIndex saves the dirty slots
 * and stamps both files with one timestamp, which later opens of the data file must match; each
 * error passed to resultFor, other than ERR_EXISTS, drops the table and deletes both files.
 */
package com.ixvano.android.sdk.cloudstorageservice;

import android.os.Build;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * All cache state is static and shared by every instance, while the open data file and the record
 * buffer are per instance; the public methods serialize on the static slot table.
 */
public class CacheController {
    /** エントリー最大数 */
    private final static int MAX_INDEX_COUNT = 5000;
    /** エントリー数がこの値を下回るまで削除する */
    private final static int TRIM_TARGET = 3500;
    /** ファイルの場合にFIDへ加算するオフセット */
    private final static int FOLDER_ID_OFFSET = 1000000000;
    /** 結果：パラメータが不正 */
    private final static int ERR_PARAM = -1;
    /** 結果：ファイルのフォーマットが不正 */
    private final static int ERR_FORMAT = -2;
    /** 結果：I/O エラー */
    private final static int ERR_IO = -3;
    /** 結果：状態が不正 */
    private final static int ERR_STATE = -4;
    /** 結果：読み込みエラー */
    private final static int ERR_READ = -5;
    /** 結果：ディスク容量不足 */
    private final static int ERR_DISK_FULL = -6;
    /** 結果：インデックスファイルのバージョン不一致 */
    private final static int ERR_MISSING = -7;
    /** 結果：データが存在する */
    private final static int ERR_EXISTS = -8;
    /**
     * Names of the index and data files inside the meta directory; createMetaFiles,
     * deleteMetaFiles and resetCache handle the two as a pair.
     */
    private final static String INDEX_FILE_NAME = new String(XorStringDecoder.decode(-20, ""));
    private static final String DATA_FILE_NAME = new String(XorOffsetDecoder.decode("", -19));
    /**
     * Written into the parent-FID field when an entry has no parent or its parent has no FID.
     * writeRecord requires it to be exactly 10 bytes, and readRecord leaves the parent FID unset
     * when it reads this value back.
     */
    private final static String ROOT_PARENT_FID = new String(XorOffsetDecoder.decode("", 75));

    /**
     * Stored as the first int of the index file; loadIndex returns ERR_MISSING for any other
     * value, and prepare then deletes and rebuilds both files.
     */
    private final static int FORMAT_VERSION = 0x0A;

    // 各項目のサイズ指定
    private final static int FID_LENGTH = 10;
    /**
     * A path is stored as a 2-byte length plus up to 477 bytes, zero-padded so that the folder
     * flag after it sits at a fixed position in the record.
     */
    private final static int PATH_LENGTH = 477;
    /**
     * A file hash takes 2 length bytes plus 32 bytes; entries without a hash get 34 zero bytes
     * instead, so the flags field keeps its position.
     */
    private final static int HASH_LENGTH = 32;

    // エントリーファイル関連
    private static final int HEADER_BYTES = 8;
    /**
     * Fixed slot size in the data file. The fields writeRecord emits take 562 bytes (8 size, 8
     * modified, 4 mode, 12 FID, 12 parent FID, 479 path, 1 folder, 34 hash, 4 flags), and slot n
     * starts at 8 + n * 655, so slot 3 starts at 1973.
     */
    private final static int RECORD_SIZE = 655;
    /**
     * Bytes from a record's start to its path: 8 + 8 + 4 + 12 + 12 = 44. readHeader uses this to
     * skip straight to the path and the folder flag.
     */
    private final static int FIELDS_OFFSET = 44;

    // インデックスファイル関連
    private final static int INDEX_RECORD_SIZE = 37;
     // Index用定数
    private final static int NO_OFFSET = -1;
    /**
     * Slot offsets and numeric FIDs share -1 as their "none" value, and the code compares slot
     * offsets against NO_FID and FIDs against NO_OFFSET in places, so these -1 constants must stay
     * equal.
     */
    private final static int NO_FID = -1;

    // その他
    private static final int NO_CHILD = -1;
    private static final int NO_ERROR = 0;
    private static final int FLAG_CLEAR = 0;
    /**
     * FLAG_SET doubles as the constant 1: it is the argument passed to the StorageData accessors,
     * the loop step, the entryCount increment and the "sorts after" result of compareEntries.
     */
    private static final int FLAG_SET = 1;
    private static final int RESULT_ZERO = 0;

    private static final int UNSET_VALUE = -1;
    private static final int UNSET_OFFSET = -1;
    private static final int NONE = -1;

    // インデックスファイルのヘッダーは20バイト
    private static final long INDEX_FILE_SIZE = 20 + (INDEX_RECORD_SIZE * MAX_INDEX_COUNT);
    /**
     * An 8-byte timestamp header plus 5000 slots of 655 bytes gives 3,275,008 bytes;
     * createMetaFiles extends the data file to this length when it creates it.
     */
    private static final long DATA_FILE_SIZE = HEADER_BYTES + (RECORD_SIZE * MAX_INDEX_COUNT);

    private static final int[] EMPTY_INT_ARRAY = {};
    /**
     * The data file that writeRecord writes to and loadTempData reads from. writeEntries opens it
     * before inserting, updating or removing slots and closes it afterwards.
     */
    private RandomAccessFile dataFile = null;
    /**
     * Scratch buffer that writeRecord fills through recordStream so that a whole record goes to
     * the file in one write; writeEntries creates a fresh pair for each call.
     */
    private ByteArrayOutputStream recordBuffer = null;
    private DataOutputStream recordStream = null;
    /**
     * Slot table shared by every instance and used as the lock. loadIndex fills all 5000 slots,
     * and scans such as findIndexByFid dereference every slot, so they rely on the table having
     * been loaded.
     */
    private static final CacheIndex[] indexes = new CacheIndex[MAX_INDEX_COUNT];
    /**
     * Slot of the root folder entry. insertEntry sets it when it stores root data, clearIndex
     * drops it when that slot is cleared, and saveIndex stores it in the index header.
     */
    private static int currentOffset = NO_OFFSET;
    /**
     * Number of live slots, or -1 while no index is loaded; loadIndex reads the file only while it
     * is -1, and saveIndex does nothing then.
     */
    private static int entryCount = UNSET_VALUE;

    // インデックスとデータファイルの整合確認用タイムスタンプ
    private static long lastOpenTime = -1;

    /**
     * Decides rootness from the path that StorageData resolves: the result is true only when that
     * path equals Const.ROOT_PATH, and both a null path and a WakeLockException give false.
     */
    private static boolean isRootData(StorageData data) {
        boolean ret = false;
        try {
            String dataPath = data.resolvePath(FLAG_SET);
            if (dataPath != null) {
                if (dataPath.equals(Const.ROOT_PATH)) {
                    ret = true;
                }
            } else {
                Logger.warning(XorStringDecoder.decode(5, ""));
            }
        } catch (WakeLockException e) {
            return false;
        }
        return ret;
    }

    /**
     * Produces the parent FID string for a record: the parent's FID, or ROOT_PARENT_FID when there
     * is no parent or the parent has no FID. null comes back only on WakeLockException.
     */
    private static String parentFidOrRoot(StorageData data) {
        try {
            StorageData parent = data.getParentInfo(FLAG_SET);
            if (parent != null) {
                String parentFid = parent.getFid(FLAG_SET);
                return (parentFid != null) ? parentFid : ROOT_PARENT_FID;
            }
            return ROOT_PARENT_FID;
        } catch (WakeLockException e) {
            return null;
        }
    }

    /**
     * Numeric parent FID through fidToOffset. The result is -1 when the data has no parent info or
     * the parent FID cannot be parsed, and 0 on WakeLockException.
     */
    private static int parentFidOf(StorageData data) {
        try {
            StorageData parentInfo = data.getParentInfo(FLAG_SET);
            int result = NO_FID;
            if (parentInfo != null) {
                result = fidToOffset(parentInfo.getFid(FLAG_SET), parentInfo.isFolder(FLAG_SET));
            }
            return result;
        } catch (WakeLockException e) {
            return 0;
        }
    }

    /**
     * Maps a slot offset to its CacheIndex. -1 gives null, which callers use to end list walks; an
     * offset at or past 5000 is logged and thrown as IndexOutOfBoundsException, which writeEntries
     * and clearChildren turn into ERR_STATE.
     */
    private static CacheIndex getIndex(int offset) {
        if (offset != NO_OFFSET) {
            if (offset < indexes.length) {
                return indexes[offset];
            } else {
                Logger.error(XorOffsetDecoder.decode("", 129));
                throw new IndexOutOfBoundsException();
            }
        } else {
            return null;
        }
    }

    /**
     * Turns a 10-character FID into the int stored in CacheIndex.fid. The first character is
     * dropped, the other nine are parsed as a number, and files get 1,000,000,000 added so that a
     * file and a folder with the same digits stay apart. Example: a FID ending in 000000042 gives
     * 42 for a folder and 1000000042 for a file; the largest file value, 1,999,999,999, still fits
     * in an int. A null FID, a wrong length or non-numeric text gives -1.
     */
    private static int fidToOffset(String str, boolean folder) {
        String srcStr = str;
        int ret = -1;
        if ((srcStr != null) && (FID_LENGTH == srcStr.length())) {
            try {
                ret = Integer.parseInt(srcStr.substring(FLAG_SET));
                if (!folder) {
                    ret += FOLDER_ID_OFFSET;
                }
            } catch (NumberFormatException nfe) {
                Logger.warning(XorOffsetDecoder.decode("", 825) + srcStr
                        + XorStringDecoder.decode(129, "") + nfe);
            }
        }
        return ret;
    }

    /**
     * Linear scan of all slots for a numeric FID. A FID of -1 is never looked up, which keeps
     * empty slots, whose fid is -1, from matching.
     */
    private static CacheIndex findIndexByFid(int fid) {
        if (fid != NO_FID) {
            for (int i = 0; i < indexes.length; i++) {
                if (indexes[i].getFid() == fid) {
                    return indexes[i];
                }
            }
        }
        return null;
    }

    /**
     * Returns the first slot in table order whose parent FID matches, skipping the slot numbered
     * before. That slot need not be the head of its sibling list, so linkChildren and
     * clearChildren walk previous links afterwards. The before argument lets a slot that is being
     * relinked ignore itself.
     */
    private static CacheIndex findFirstChild(int parent, int before) {
        int parentFid = parent;
        if (parentFid != NO_FID) {
            for (int i = 0, max = indexes.length; i < max; i = i + 1) {
                if (i != before) {
                    if (indexes[i].getParentFid() == parentFid) {
                        return indexes[i];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Orders slots by last access time, oldest first, so trimCache empties the least recently used
     * folders first.
     */
    private class LastAccessComparator implements Comparator {

        public LastAccessComparator() {
        }

        public int compare(CacheIndex index1, CacheIndex index2) {
            int result = 0;
            try {
                if (index1.getLastAccess() < index2.getLastAccess()) {
                    result = -1;
                } else if (index1.getLastAccess() > index2.getLastAccess()) {
                    result = 1;
                }
            } catch (WakeLockException e) {
                result = 0;
            }
            return result;
        }

        /**
         * Raw Comparator entry point used by Collections.sort; it casts both arguments, so the
         * sorted list must hold only CacheIndex objects.
         */
        @Override
        public int compare(Object obj1, Object obj2) {
            try {
                return compare((CacheIndex) obj1, (CacheIndex) obj2);
            } catch (WakeLockException e) {
                return 0;
            }
        }
    }

    /**
     * Returns a slot to the empty state (fid -1, no links, no access time or history) and
     * decrements entryCount. An already empty slot is only logged, so clearing a slot twice does
     * not count it twice. The folder flag and the cached data are left unchanged, so callers that
     * filter on isFolder must also test the fid. A count below zero returns ERR_STATE.
     */
    private static int clearIndex(CacheIndex index) {
        CacheIndex target = index;
        if (target.getFid() != NO_FID) {
            target.setParentOffset(NO_OFFSET);
            target.setChildOffset(NO_OFFSET);
            target.setPrevOffset(NO_OFFSET);
            target.setNextOffset(NO_OFFSET);
            target.setLastAccess(UNSET_VALUE);
            target.setHistory(UNSET_VALUE);
            target.setFid(NO_FID);
            target.setParentFid(NO_FID);
            // When the root slot is cleared, the root pointer is dropped, so later root lookups
            // find nothing instead of a reused slot.
            if (currentOffset == target.getMyOffset()) {
                currentOffset = NO_OFFSET;
            }
            entryCount = entryCount - FLAG_SET;
            if (entryCount < 0) {
                Logger.error(XorStringDecoder.decode(1767, "") + entryCount
                        + XorStringDecoder.decode(715, ""));
                return ERR_STATE;
            }
        } else {
            Logger.warning(XorOffsetDecoder.decode("", 44));
        }
        return NO_ERROR;
    }

    /**
     * Clears a node and every sibling after it along next links, but not their descendants. Each
     * child of a cleared node only loses its parent offset and stays in the table as a parentless
     * entry; trimCache later removes such entries if they are files.
     */
    private static int removeChain(CacheIndex index) {
        CacheIndex target;
        int result = NO_ERROR;
        target = index;
        try {
            while (true) {
                CacheIndex first = getIndex(target.getChildOffset());
                // The next offset is read before clearIndex resets it to -1; otherwise the walk
                // would stop after the first node.
                CacheIndex next = getIndex(target.getNextOffset());
                while (first != null) {
                    first.setParentOffset(NO_OFFSET);
                    first = getIndex(first.getNextOffset());
                }
                result = clearIndex(target);
                if (result != NO_ERROR) {
                    Logger.error(XorStringDecoder.decode(3, "") + result);
                    break;
                }
                if (next != null) {
                    target = next;
                } else {
                    break;
                }
            }
        } catch (WakeLockException e) {
            return NO_ERROR;
        }
        return result;
    }

    /**
     * Clears the given node, every sibling after it and all of their descendants, depth first,
     * using an explicit stack instead of recursion. Example: A has children B and C, and B has
     * child D. A is cleared, then B (C is pushed), then D, and then C is popped and cleared.
     * Called with a parent's first child, it empties that parent's whole child forest; it stops at
     * the first clearIndex error.
     */
    private static int removeSubtree(CacheIndex index) {
        int result = NO_ERROR;
        CacheIndex target = index;
        if (target.getFid() == NO_FID) {
            return result;
        }
        ArrayDeque<CacheIndex> stack = new ArrayDeque<CacheIndex>();
        for (;;) {
            // Both links are read before clearIndex resets them.
            CacheIndex firstChild = getIndex(target.getChildOffset());
            CacheIndex nextChild = getIndex(target.getNextOffset());
            result = clearIndex(target);
            if (result != NO_ERROR) {
                Logger.error(XorStringDecoder.decode(162, "") + result);
                break;
            }
            target = null;
            if (firstChild != null) {
                if (nextChild != null) {
                    // The next sibling waits on the stack while the child's subtree is cleared.
                    stack.push(nextChild);
                }
                target = firstChild;
            } else if (nextChild != null) {
                target = nextChild;
            } else if (!stack.isEmpty()) {
                target = stack.pop();
            }
            if (target == null) {
                break;
            }
        }
        return result;
    }

    /**
     * Splices a slot out of its doubly linked sibling list. The previous sibling, or the parent's
     * first-child pointer when the slot was the head, is pointed past it, and the next sibling's
     * back link skips it. The slot's own sibling links are reset. Its parent offset is reset only
     * when a parent is passed, so callers that keep the slot under the same parent must restore
     * it. Always returns NO_ERROR.
     */
    private static int unlinkIndex(CacheIndex index, CacheIndex parent) {
        CacheIndex prevIndex = getIndex(index.getPrevOffset());
        if (prevIndex != null) {
            prevIndex.setNextOffset(index.getNextOffset());
        } else if (parent != null) {
            parent.setChildOffset(index.getNextOffset());
        }
        CacheIndex nextIndex = getIndex(index.getNextOffset());
        if (nextIndex != null) {
            nextIndex.setPrevOffset(index.getPrevOffset());
        }
        if (parent != null) {
            index.setParentOffset(NO_OFFSET);
        }
        index.setNextOffset(NO_OFFSET);
        index.setPrevOffset(NO_OFFSET);
        return NO_ERROR;
    }

    /**
     * Inserts the slot at offset into the sorted sibling list that contains peer, keeping
     * compareEntries order (folders first, then by name). It walks backwards from peer if the new
     * entry sorts first, and forwards otherwise, ties included. The walk continues while the next
     * neighbour still compares the same way, and the slot is linked at the first flip or at the
     * end. Example: with siblings b, d, f and peer d, inserting c steps back to b, where the
     * result flips, so c goes between b and d.
     */
    private final int linkSibling(int offset, CacheIndex me, StorageData data, int peer,
            CacheIndex parent) {
        // An empty list: the slot becomes the parent's only child, or a lone entry when there is
        // no parent.
        if (peer == NO_OFFSET) {
            if (parent != null) {
                parent.setChildOffset(offset);
            }
            me.setPrevOffset(NO_OFFSET);
            me.setNextOffset(NO_OFFSET);
            return NO_ERROR;
        }
        // Neighbours are compared through their cached data or through the path and folder flag
        // read from the open data file.
        StorageData peerData = getEntry(peer);
        if (peerData == null) {
            Logger.error(XorOffsetDecoder.decode("", 148));
            return ERR_FORMAT;
        }
        int targetDirection;
        try {
            // Ties go forward, so a new entry that compares equal to its neighbours is placed
            // after them.
            if (compareEntries(data, peerData) == NO_CHILD) {
                targetDirection = NO_CHILD;
            } else {
                targetDirection = FLAG_SET;
            }
        } catch (NullPointerException npe) {
            Logger.error(XorOffsetDecoder.decode("", -30));
            return ERR_PARAM;
        }
        int targetOffset = peer;
        while (true) {
            CacheIndex targetIndex;
            int siblingOffset;
            if (targetDirection == NO_CHILD) {
                targetIndex = getIndex(targetOffset);
                if (targetIndex == null) {
                    Logger.error(XorStringDecoder.decode(1003, ""));
                    return ERR_STATE;
                }
                siblingOffset = targetIndex.getPrevOffset();
            } else {
                targetIndex = getIndex(targetOffset);
                if (targetIndex == null) {
                    Logger.error(XorOffsetDecoder.decode("", 1081));
                    return ERR_STATE;
                }
                siblingOffset = targetIndex.getNextOffset();
            }
            // 次の同階層がある場合、兄弟まで前後のデータを比較
            if (siblingOffset != NO_OFFSET) {
                StorageData sibling = getEntry(siblingOffset);
                if (sibling == null) {
                    Logger.error(XorOffsetDecoder.decode("", 315));
                    return ERR_FORMAT;
                }
                int siblingResult;
                try {
                    siblingResult = compareEntries(data, sibling);
                } catch (NullPointerException npe) {
                    Logger.error(XorOffsetDecoder.decode("", -23));
                    return ERR_PARAM;
                }
                int siblingDirection = (siblingResult == NO_CHILD) ? NO_CHILD : FLAG_SET;
                // The same direction means the new entry also belongs beyond this neighbour, so
                // the walk moves on; a flip means the gap between the target and this neighbour is
                // the insertion point.
                if (targetDirection == siblingDirection) {
                    targetOffset = siblingOffset;
                    continue;
                }
            }
            // targetと兄弟の間（兄弟がない場合は端）に登録
            if (targetDirection == NO_CHILD) {
                me.setNextOffset(targetOffset);
                me.setPrevOffset(siblingOffset);
                targetIndex.setPrevOffset(offset);
                if (siblingOffset != NO_OFFSET) {
                    CacheIndex siblingIndex = getIndex(siblingOffset);
                    if (siblingIndex != null) {
                        siblingIndex.setNextOffset(offset);
                    }
                } else if (parent != null) {
                    parent.setChildOffset(offset);
                }
            } else {
                me.setPrevOffset(targetOffset);
                me.setNextOffset(siblingOffset);
                targetIndex.setNextOffset(offset);
                if (siblingOffset != NO_OFFSET) {
                    CacheIndex siblingIndex = getIndex(siblingOffset);
                    if (siblingIndex != null) {
                        siblingIndex.setPrevOffset(offset);
                    }
                }
            }
            return NO_ERROR;
        }
    }

    /**
     * Links the slot at the tail of the list that contains peer without comparing names, so the
     * callers' order is kept. With no peer, the slot becomes the only child.
     */
    private static int appendSibling(int offset, CacheIndex me, StorageData data, int peer,
            CacheIndex parent) {
        int result = NO_ERROR;
        int targetOffset = peer;
        CacheIndex targetIndex = null;
        if (targetOffset == NO_OFFSET) {
            if (parent != null) {
                parent.setChildOffset(offset);
            }
            me.setPrevOffset(NO_OFFSET);
        } else {
            // Walks to the tail; targetIndex ends on the last slot of the list.
            while (targetOffset != NO_OFFSET) {
                targetIndex = getIndex(targetOffset);
                targetOffset = targetIndex.getNextOffset();
            }
            targetIndex.setNextOffset(offset);
            me.setPrevOffset(targetIndex.getMyOffset());
        }
        me.setNextOffset(NO_OFFSET);
        return result;
    }

    /**
     * Stamps the current time on every ancestor reached through parent offsets, but not on the
     * starting slot itself. This keeps recently listed folders' ancestors late in trimCache's
     * oldest-first order.
     */
    private static void touchAncestors(int offset, CacheIndex[] indexes) {
        int index = offset;
        try {
            CacheIndex indexEntry = indexes[index];
            for (;;) {
                int parentOffset = indexEntry.getParentOffset();
                if (parentOffset != NO_OFFSET) {
                    Date now = new Date();
                    indexes[parentOffset].setLastAccess(now.getTime());
                    index = parentOffset;
                    indexEntry = indexes[index];
                } else {
                    break;
                }
            }
        } catch (WakeLockException e) {
            return;
        }
    }

    /**
     * Same ancestor stamping as touchAncestors, but it starts from a CacheIndex instead of a slot
     * number; the starting slot itself is not stamped.
     */
    private static void touchParents(CacheIndex target) {
        try {
            CacheIndex parent = target;
            for (;;) {
                parent = getIndex(parent.getParentOffset());
                if (parent != null) {
                    parent.setLastAccess(new Date().getTime());
                } else {
                    break;
                }
            }
        } catch (WakeLockException e) {
            return;
        }
    }

    /**
     * Keeps the largest mode seen as the slot's history: history 1 with mode 3 becomes 3, and a
     * later mode 2 leaves it at 3. A mode of -1 is logged and ignored.
     */
    private static void bumpHistory(CacheIndex target, StorageData data) {
        int mode = data.getMode(FLAG_SET);
        if (mode != NO_FID) {
            if (target.getHistory() < mode) {
                target.setHistory(mode);
            }
        } else {
            Logger.warning(XorOffsetDecoder.decode("", 172));
        }
    }

    /**
     * The offset argument is compared with slot FIDs. The result is the history of the first slot
     * with that FID, or -99 when none matches, when its history is unset, or when the FID is -1.
     */
    private static int findHistory(int offset, CacheIndex[] indexes) {
        int result = -99;
        CacheIndex[] target = indexes;
        if (target != null) {
            if (offset != NO_FID) {
                try {
                    for (CacheIndex index : target) {
                        if (index.getFid() == offset) {
                            result = (NONE != index.getHistory()) ? index.getHistory() : -99;
                            break;
                        }
                    }
                } catch (WakeLockException e) {
                    return 0;
                }
            }
        }
        return result;
    }

    /**
     * Sort key for sibling lists: -1 if d1 sorts first, 0 if equal, 1 otherwise. Folders come
     * before files, and entries of the same kind compare by file name with String.compareTo, which
     * is case sensitive and goes by UTF-16 code units. A NullPointerException, for example from a
     * missing name, is logged and rethrown, and linkSibling and updateEntry turn it into
     * ERR_PARAM.
     */
    private static int compareEntries(StorageData d1, StorageData d2) {
        int result = NO_ERROR;
        try {
            if (d1.isFolder(FLAG_SET) == d2.isFolder(FLAG_SET)) {
                int compare = d1.getFileName(FLAG_SET).compareTo(d2.getFileName(FLAG_SET));
                if (compare < 0) {
                    result = NO_CHILD;
                } else if (compare == 0) {
                    result = FLAG_CLEAR;
                } else {
                    result = FLAG_SET;
                }
            } else {
                result = d1.isFolder(FLAG_SET) ? NO_CHILD : FLAG_SET;
            }
        } catch (NullPointerException npe) {
            Logger.error("" + npe);
            throw npe;
        }
        return result;
    }

    /**
     * Collects the slot itself followed by its direct children in sibling order; deeper levels are
     * not visited. Mode 2 keeps only child folders. Each collected child, the slot and its
     * ancestors get the current time as last access. Example: a folder at slot 7 with a child
     * folder at 12 and a file at 30 gives [7, 12] in mode 2 and [7, 12, 30] otherwise. An offset
     * outside the table returns null.
     */
    private static int[] collectSubtree(int mode, int offset, CacheIndex[] indexes) {
        CacheIndex[] targetIndexes = indexes;
        int[] ret = null;
        ArrayList<Integer> offsetList = new ArrayList<Integer>();
        try {
            offsetList.add(offset);
            int i = targetIndexes[offset].getChildOffset();
            while (i != NO_OFFSET) {
                Date now = new Date();
                // モード2ではフォルダーのみ対象
                if (mode == 2) {
                    if (targetIndexes[i].isFolder()) {
                        offsetList.add(i);
                        targetIndexes[i].setLastAccess(now.getTime());
                    }
                } else {
                    offsetList.add(i);
                    targetIndexes[i].setLastAccess(now.getTime());
                }
                i = targetIndexes[i].getNextOffset();
            }
            Date now = new Date();
            targetIndexes[offset].setLastAccess(now.getTime());
            touchAncestors(offset, targetIndexes);
        } catch (IndexOutOfBoundsException e) {
            Logger.error(XorOffsetDecoder.decode("", 5) + e);
            return null;
        }
        int size = offsetList.size();
        ret = new int[size];
        for (int i = 0; i < size; i++) {
            ret[i] = offsetList.get(i);
        }
        return ret;
    }

    /**
     * Adopts children that were cached before their folder. The fourth argument is the new slot's
     * own FID, and any slot naming it as parent marks an existing sibling list, which is walked
     * back to its head. The slot's history is then set: a file always takes its mode, while a
     * folder takes its mode only when setHistory is set and gets -1 otherwise. In insertEntry this
     * replaces any history that linkEntry gave the slot just before.
     */
    private static int linkChildren(int offset, CacheIndex me, StorageData data, int parentFid,
            boolean setHistory) {
        CacheIndex child = null;
        int history = UNSET_OFFSET;
        if (data.isFolder(FLAG_SET)) {
            child = findFirstChild(parentFid, offset);
            if (child != null) {
                int eldest = child.getMyOffset();
                while (child.getPrevOffset() != NO_OFFSET) {
                    int prevChild = child.getPrevOffset();
                    eldest = prevChild;
                    child = getIndex(prevChild);
                }
                // The head of the existing sibling list becomes this folder's first child.
                me.setChildOffset(eldest);
                int youngest = eldest;
                while (youngest != NO_OFFSET) {
                    CacheIndex youngestEntry = getIndex(youngest);
                    // Each adopted sibling now points to this slot as its parent.
                    youngestEntry.setParentOffset(offset);
                    youngest = youngestEntry.getNextOffset();
                }
                if (setHistory) {
                    history = data.getMode(FLAG_SET);
                    if (history == NONE) {
                        Logger.warning(XorStringDecoder.decode(5, ""));
                        history = UNSET_OFFSET;
                    }
                }
            } else {
                me.setChildOffset(NO_OFFSET);
                if (setHistory) {
                    history = data.getMode(FLAG_SET);
                    if (history == NONE) {
                        Logger.warning(XorStringDecoder.decode(131, ""));
                        history = UNSET_OFFSET;
                    }
                }
            }
        } else {
            me.setChildOffset(NO_OFFSET);
            history = data.getMode(FLAG_SET);
        }
        me.setHistory(history);
        return NO_ERROR;
    }

    /**
     * Places a slot under its parent by numeric parent FID. With a cached parent, the slot gets
     * the parent's offset and joins its child list, sorted or appended when tail is set. Without a
     * cached parent, the slot joins any parentless siblings that carry the same parent FID, and
     * there is no child pointer to update. With setHistory the slot's own history absorbs the
     * mode, and without it a cached parent's history does.
     */
    private final int linkEntry(int offset, CacheIndex me, StorageData data, int parentFid,
            boolean setHistory, boolean tail) {
        CacheIndex parentIndex = findIndexByFid(parentFid);
        int result;
        if (parentIndex != null) {
            me.setParentOffset(parentIndex.getMyOffset());
            if (!tail) {
                result = linkSibling(offset, me, data, parentIndex.getChildOffset(),
                        parentIndex);
            } else {
                result = appendSibling(offset, me, data, parentIndex.getChildOffset(),
                        parentIndex);
            }
            if (result != NO_ERROR) {
                Logger.error(XorOffsetDecoder.decode("", -36) + result);
                return result;
            }
            // Without setHistory, the child's mode is folded into the parent's history, and the
            // slot's own history is not touched here.
            if (!setHistory) {
                bumpHistory(parentIndex, data);
                return NO_ERROR;
            }
        } else {
            me.setParentOffset(NO_OFFSET);
            // Parentless siblings are found by parent FID, skipping this slot, which updateEntry
            // has already tagged with the new parent FID.
            CacheIndex peer = findFirstChild(parentFid, offset);
            int peerOffset = NO_OFFSET;
            if (peer != null) {
                peerOffset = peer.getMyOffset();
            }
            if (!tail) {
                result = linkSibling(offset, me, data, peerOffset, null);
            } else {
                result = appendSibling(offset, me, data, peerOffset, null);
            }
            if (result != NO_ERROR) {
                Logger.error(XorStringDecoder.decode(5, "") + result);
                return result;
            }
            if (!setHistory) {
                return result;
            }
        }
        bumpHistory(me, data);
        return NO_ERROR;
    }

    /**
     * Refreshes a cached slot from new data. If the parent is unchanged or unknown, the slot stays
     * in its list and is moved only when its sort key changed and it has a neighbour on the side
     * it moved towards. A changed parent unlinks the slot from the old list and links it sorted
     * under the new one. Then the access time is stamped, the full record is rewritten, and the
     * new data is cached for later comparisons.
     */
    private final int updateEntry(CacheIndex me, StorageData data, boolean setHistory) {
        int offset = me.getMyOffset();
        int parentFid = parentFidOf(data);

        if (parentFid == NO_FID || me.getParentFid() == parentFid) {
            CacheIndex parent = getIndex(me.getParentOffset());

            // Root data is not repositioned; only its history, access time and record are
            // refreshed.
            if (!isRootData(data)) {

                int result;
                StorageData before = loadTempData(me);
                if (before == null) {
                    Logger.error(XorStringDecoder.decode(5, "") + "");
                    return ERR_FORMAT;
                }
                try {
                    result = compareEntries(data, before);
                } catch (NullPointerException npe) {
                    Logger.error(XorOffsetDecoder.decode("", 101));
                    return ERR_PARAM;
                }
                // Example: renaming b to e among b, d, f compares as 1 against the old data, so
                // the walk starts from the next neighbour d and e is relinked between d and f.
                // With no neighbour on that side, the slot is already at the end and stays there.
                if (result != FLAG_CLEAR) {
                    int siblingOffset = (result == NO_CHILD) ? me.getPrevOffset()
                            : me.getNextOffset();
                    if (siblingOffset != NO_OFFSET) {
                        unlinkIndex(me, parent);
                        // unlinkIndex reset the parent offset, so it is put back before relinking
                        // under the same parent.
                        if (parent != null) {
                            me.setParentOffset(parent.getMyOffset());
                        }
                        result = linkSibling(offset, me, data, siblingOffset, parent);
                        if (result != NO_ERROR) {
                            Logger.error(XorStringDecoder.decode(3, "") + result);
                            return result;
                        }
                    }
                }
            }

            if (!setHistory) {
                if (parent != null) {
                    // For an ordinary child, the parent's history absorbs the child's mode; for
                    // the listed folder itself, its own history does.
                    bumpHistory(parent, data);
                }
            } else {
                bumpHistory(me, data);
            }
        } else {
            // Moving to another parent: the old list is repaired first, then linkEntry inserts the
            // slot sorted under the new parent or among its parentless siblings.
            CacheIndex oldParent = getIndex(me.getParentOffset());
            me.setParentFid(parentFid);
            unlinkIndex(me, oldParent);
            int result = linkEntry(me.getMyOffset(), me, data, parentFid, setHistory, false);
            if (result != NO_ERROR) {
                Logger.error(XorStringDecoder.decode(78, "") + result);
                return result;
            }
        }
        // Only a successful write replaces the cached data that the next comparison uses.
        me.setLastAccess(new Date().getTime());
        int result = writeRecord(dataFile, recordBuffer, recordStream, offset, data);
        if (result != NO_ERROR) {
            Logger.error(XorStringDecoder.decode(59, "") + result);
            return result;
        }
        me.setTempData(data);
        return result;
    }

    private static final void closeQuietly(RandomAccessFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                Logger.warning(XorOffsetDecoder.decode("", 4) + e);
            }
        }
    }

    /**
     * Deletes both files from the meta directory. The non-short-circuit & makes the data file
     * deletion run even when the index deletion fails. Returns false for an empty meta path or any
     * failed deletion; missing files count as success.
     */
    private static boolean deleteMetaFiles() {
        String metaDir = WorkFolder.getMetaPath();
        if (!metaDir.equals(Const.EMPTY)) {
            File index = new File(metaDir, INDEX_FILE_NAME);
            File data = new File(metaDir, DATA_FILE_NAME);
            boolean ret = true;
            if (index.exists()) {
                ret = ret & index.delete();
            }
            if (data.exists()) {
                ret = ret & data.delete();
            }
            return ret;
        } else {
            Logger.error(XorStringDecoder.decode(315, ""));
            return false;
        }
    }

    /**
     * Data used for sort comparisons: the slot's cached copy, or its path and folder flag read
     * through loadTempData. An offset of -1 is logged and gives null.
     */
    private final StorageData getEntry(int offset) {
        try {
            CacheIndex index = getIndex(offset);
            if (index != null) {
                return loadTempData(index);
            } else {
                Logger.error(XorStringDecoder.decode(989, ""));
            }
        } catch (WakeLockException e) {
            return null;
        }
        return null;
    }


    /**
     * Reads only the path and the folder flag of a record. It seeks to 8 + offset * 655, skips the
     * 44 bytes before the path, reads the length-prefixed path and skips its padding to reach the
     * flag. Example: slot 3 starts at 1973, and its path length is at 2017. A path over 477 bytes
     * or any I/O error gives ERR_FORMAT.
     */
    private static int readHeader(RandomAccessFile file, int offset,
            StorageData headerData) {
        headerData.allocate(FLAG_SET);
        long recordOffset = HEADER_BYTES + (offset * RECORD_SIZE);
        try {
            file.seek(recordOffset);
            file.skipBytes(FIELDS_OFFSET);
            String path = file.readUTF();
            int pathLen = path.getBytes().length;
            if (pathLen <= PATH_LENGTH) {
                headerData.setPath(FLAG_SET, path);
            } else {
                throw new IOException(XorStringDecoder.decode(-74, ""));
            }
            file.skipBytes(PATH_LENGTH - pathLen);
            headerData.setFolder(FLAG_SET, file.readBoolean());
        } catch (IOException e) {
            Logger.error(XorOffsetDecoder.decode("", 5) + e);
            return ERR_FORMAT;
        }
        return NO_ERROR;
    }

    /**
     * Serializes one data record into the reusable buffer and writes it with a single call at 8 +
     * offset * 655, then empties the buffer. A FID or parent FID that is not exactly 10 bytes, or
     * a null path or one over 477 bytes, gives ERR_PARAM, and a failed seek or write gives ERR_IO.
     * The field order must match readRecord and readHeader.
     */
    private static int writeRecord(RandomAccessFile file, ByteArrayOutputStream buffer,
            DataOutputStream writer, int offset, StorageData data) {
        int retResult = NO_ERROR;
        long recordOffset = HEADER_BYTES + (offset * RECORD_SIZE);
        try {
            file.seek(recordOffset);
        } catch (IOException e) {
            Logger.error(XorOffsetDecoder.decode("", 3) + e);
            return ERR_IO;
        }

        try {
            writer.writeLong(data.getFileSize(FLAG_SET));
            writer.writeLong(data.getLastModified(FLAG_SET));
            writer.writeInt(data.getMode(FLAG_SET));
            String fid = data.getFid(FLAG_SET);
            if (fid != null) {
                if (fid.getBytes().length == FID_LENGTH) {
                    writer.writeUTF(fid);
                } else {
                    Logger.error(XorOffsetDecoder.decode("", 83));
                    return ERR_PARAM;
                }
            } else {
                Logger.error(XorStringDecoder.decode(39, ""));
                return ERR_PARAM;
            }
            // Entries without a parent store ROOT_PARENT_FID, so the parent field keeps its
            // 12-byte size.
            String parentFid = parentFidOrRoot(data);
            if (parentFid.getBytes().length == FID_LENGTH) {
                writer.writeUTF(parentFid);
            } else {
                Logger.error(XorStringDecoder.decode(28, ""));
                return ERR_PARAM;
            }
            String path = data.getPath(FLAG_SET);
            if (path != null) {
                // The pad fills the path area to 2 + 477 bytes so that the folder flag follows at
                // a fixed position; a negative pad means the path is too long.
                int padPath = PATH_LENGTH - path.getBytes().length;
                if (padPath >= 0) {
                    writer.writeUTF(path);
                    if (padPath > 0) {
                        byte[] pad = new byte[padPath];
                        for (int i = 0; i < padPath; i = i + FLAG_SET) {
                            pad[i] = 0;
                        }
                        writer.write(pad);
                    }
                } else {
                    return ERR_PARAM;
                }
            } else {
                Logger.error(XorOffsetDecoder.decode("", 7));
                return ERR_PARAM;
            }
            writer.writeBoolean(data.isFolder(FLAG_SET));
            String hash = data.getHash(FLAG_SET);
            if (hash != null) {
                writer.writeUTF(hash);
            } else {
                int hashLen = HASH_LENGTH + 2;// +2 writeUTFの長さ分
                byte[] pad = new byte[hashLen];
                for (int i = 0; i < hashLen; i = i + FLAG_SET) {
                    pad[i] = 0;
                }
                writer.write(pad);
            }
            writer.writeInt(data.getFlags(FLAG_SET));
            writer.flush();
            // The whole record goes out in one write at the sought position, and the buffer is
            // reset so that the next record starts empty.
            file.write(buffer.toByteArray());
            buffer.reset();
        } catch (IOException e) {
            retResult = ERR_IO;
            Logger.error(XorOffsetDecoder.decode("", 3) + e);
        }
        return retResult;
    }

    /**
     * Reads a full record written by writeRecord into target, checking as it goes. A FID or parent
     * FID that is not 10 bytes, a path over 477 bytes or a file hash that is not 32 bytes throws
     * IOException. Errors are logged and rethrown.
     */
    private static void readRecord(RandomAccessFile file, int offset,
            StorageData target) throws IOException {

        long pointer = HEADER_BYTES + (offset * RECORD_SIZE);
        try {
            file.seek(pointer);
            target.setFileSize(FLAG_SET, file.readLong());
            target.setLastModified(FLAG_SET, file.readLong());
            target.setMode(FLAG_SET, file.readInt());
            String fid = file.readUTF();
            if (fid.getBytes().length == FID_LENGTH) {
                target.setFid(FLAG_SET, fid);
            } else {
                throw new IOException(XorStringDecoder.decode(483, ""));
            }
            String parent = file.readUTF();
            if (parent.getBytes().length == FID_LENGTH) {
                // The root placeholder means there is no parent, so the parent FID stays unset.
                if (!parent.equals(ROOT_PARENT_FID)) {
                    target.setParentFid(FLAG_SET, parent);
                }
            } else {
                throw new IOException(XorOffsetDecoder.decode("", 3));
            }
            String path = file.readUTF();
            int pathLen = path.getBytes().length;
            if (pathLen <= PATH_LENGTH) {
                target.setPath(FLAG_SET, path);
            } else {
                throw new IOException(XorStringDecoder.decode(90, ""));
            }
            file.skipBytes(PATH_LENGTH - pathLen);
            target.setFolder(FLAG_SET, file.readBoolean());
            // The hash area is read as a string only for files; folders skip its 34 bytes.
            if (target.isFile(FLAG_SET)) {
                String hash = file.readUTF();
                if (hash.getBytes().length == HASH_LENGTH) {
                    target.setHash(FLAG_SET, hash);
                } else {
                    throw new IOException(XorOffsetDecoder.decode("", 1045));
                }
            } else {
                // ハッシュ領域はwriteUTFの長さ2バイトを含む
                file.skipBytes(HASH_LENGTH + 2);
            }
            target.setFlags(FLAG_SET, file.readInt());
        } catch (IOException e) {
            Logger.error("" + e);
            throw e;
        }
    }

    /**
     * Reads full records for the given slots into new StorageData objects in the same order as
     * offsets, using a file handle of its own rather than the dataFile field. An open or read
     * failure closes the file and returns null; other throwables close it and propagate.
     */
    private static StorageData[] readEntriesAt(int[] offsets) {
        int[] offset = offsets;
        String metaDir = WorkFolder.getMetaPath();
        if (metaDir.equals(Const.EMPTY)) {
            Logger.error(XorStringDecoder.decode(6, ""));
            return null;
        }
        StorageData[] dataList = new StorageData[offset.length];
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(metaDir + File.separator + DATA_FILE_NAME, "");
            for (int i = 0; i < offset.length; i = i + FLAG_SET) {
                StorageData entryData = new StorageData();
                entryData.allocate(FLAG_SET);
                readRecord(file, offset[i], entryData);
                dataList[i] = entryData;
            }
        } catch (FileNotFoundException e) {
            Logger.error(XorStringDecoder.decode(75, "") + e);
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ioe) {
                    Logger.error(XorOffsetDecoder.decode("", 4) + ioe);
                }
            }
            return null;
        } catch (IOException e) {
            Logger.error(XorOffsetDecoder.decode("", 3) + e);
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ioe) {
                    Logger.error(XorStringDecoder.decode(125, "") + ioe);
                }
            }
            return null;
        } catch (Throwable e) {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ioe) {
                    Logger.error(XorOffsetDecoder.decode("", 202) + ioe);
                }
            }
            throw e;
        }
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                Logger.error(XorOffsetDecoder.decode("", 6) + e);
                return null;
            }
        }
        return dataList;
    }

    /**
     * Finds the slot of each data object by numeric FID. The result is aligned with targets and
     * holds -1 for a null entry, an unparsable FID or an entry that is not cached. Each lookup is
     * a full scan of the 5000 slots.
     */
    private static int[] mapToIndexes(StorageData[] targets, CacheIndex[] location) {
        int[] retVal = null;
        try {
            StorageData[] data = targets;
            CacheIndex[] indexes = location;
            retVal = new int[data.length];
            for (int i = 0; i < data.length; i = i + FLAG_SET) {
                retVal[i] = NO_FID;
                if (data[i] != null) {
                    int targetFid = fidToOffset(data[i].getFid(FLAG_SET), data[i].isFolder(FLAG_SET));
                    if (targetFid != NO_FID) {
                        for (int j = 0; j < indexes.length; j = j + FLAG_SET) {
                            if (targetFid == indexes[j].getFid()) {
                                retVal[i] = j;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (WakeLockException e) {
            return null;
        }
        return retVal;
    }

    /**
     * Creates empty index and data files unless both exist, which returns ERR_EXISTS. A lone
     * leftover file is deleted first, so the pair is created together with one shared timestamp.
     * Before writing, it checks free space against both file sizes rounded up to whole filesystem
     * blocks and returns ERR_DISK_FULL if space is short.
     */
    private static int createMetaFiles() {
        String metaDir = WorkFolder.getMetaPath();
        if (metaDir.equals(Const.EMPTY)) {
            Logger.error(XorOffsetDecoder.decode("", 183));
            return ERR_PARAM;
        }
        File index = new File(metaDir, INDEX_FILE_NAME);
        File data = new File(metaDir, DATA_FILE_NAME);
        // Both files present is the normal state; it is reported as ERR_EXISTS, which prepare
        // treats as nothing to do.
        if (index.exists() && data.exists()) {
            return ERR_EXISTS;
        }
        if (index.exists()) {
            if (!index.delete()) {
                Logger.error(XorOffsetDecoder.decode("", 18));
                return ERR_STATE;
            }
        }
        if (data.exists()) {
            if (!data.delete()) {
                Logger.error(XorOffsetDecoder.decode("", 2));
                return ERR_STATE;
            }
        }
        long storageRemain = CloudStorageHelper.getDeviceAvailableSize();
        String storageDir = WorkFolder.getStoragePath();
        if (storageDir.equals(Const.EMPTY)) {
            Logger.error(XorOffsetDecoder.decode("", 64));
            return ERR_PARAM;
        }
        StatFs fs = new StatFs(storageDir);
        long blockSize = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = fs.getBlockSizeLong();
        } else {
            blockSize = fs.getBlockSize();
        }
        // Rounding example with 4096-byte blocks: the 185,020-byte index needs 46 blocks (188,416
        // bytes) and the 3,275,008-byte data file needs 800 blocks (3,276,800 bytes), for a total
        // of 3,465,216 bytes.
        long indexSize = INDEX_FILE_SIZE / blockSize * blockSize;
        if (((INDEX_FILE_SIZE % blockSize) > RESULT_ZERO)) {
            indexSize = indexSize + blockSize;
        }
        long dataSize = DATA_FILE_SIZE / blockSize * blockSize;
        if ((DATA_FILE_SIZE % blockSize) > RESULT_ZERO) {
            dataSize = dataSize + blockSize;
        }
        long fileSize = indexSize + dataSize;
        if (storageRemain < fileSize) {
            Logger.error(XorOffsetDecoder.decode("", 651) + fileSize
                    + XorOffsetDecoder.decode("", 48) + storageRemain);
            return ERR_DISK_FULL;
        }

        long initTime = new Date().getTime();
        if (!index.exists()) {
            DataOutputStream fileOutput = null;
            try {
                fileOutput = new DataOutputStream(new BufferedOutputStream(
                        new FileOutputStream(index)));
                // The 20-byte index header (version, root slot -1, entry count 0, creation time)
                // is followed by 5000 empty 37-byte records whose offsets, time, history and FIDs
                // are all -1 and whose folder flag is false.
                fileOutput.writeInt(FORMAT_VERSION);
                fileOutput.writeInt(NO_OFFSET);
                fileOutput.writeInt(RESULT_ZERO);
                fileOutput.writeLong(initTime);
                for (int i = RESULT_ZERO; i < MAX_INDEX_COUNT; i++) {
                    fileOutput.writeInt(NO_OFFSET);
                    fileOutput.writeInt(NO_OFFSET);
                    fileOutput.writeInt(NO_OFFSET);
                    fileOutput.writeInt(NO_OFFSET);
                    fileOutput.writeLong(NO_OFFSET);
                    fileOutput.writeInt(NO_OFFSET);
                    fileOutput.writeInt(NO_OFFSET);
                    fileOutput.writeInt(NO_OFFSET);
                    fileOutput.writeBoolean(false);
                }
            } catch (FileNotFoundException e) {
                Logger.error(XorStringDecoder.decode(559, "") + e);
                if (fileOutput != null) {
                    try {
                        fileOutput.close();
                    } catch (IOException ioe) {
                        Logger.error(XorStringDecoder.decode(945, "") + ioe);
                    }
                }
                return ERR_IO;
            } catch (IOException e) {
                Logger.error(XorStringDecoder.decode(1173, "") + e);
                if (fileOutput != null) {
                    try {
                        fileOutput.close();
                    } catch (IOException ioe) {
                        Logger.error(XorOffsetDecoder.decode("", -81) + ioe);
                    }
                }
                return ERR_IO;
            } catch (Throwable e) {
                if (fileOutput != null) {
                    try {
                        fileOutput.close();
                    } catch (IOException ioe) {
                        Logger.error(XorStringDecoder.decode(6, "") + ioe);
                    }
                }
                throw e;
            }
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    Logger.error(XorOffsetDecoder.decode("", 5) + e);
                    return ERR_IO;
                }
            }
        }

        if (!data.exists()) {
            RandomAccessFile dataFile = null;
            try {
                dataFile = new RandomAccessFile(data, XorOffsetDecoder.decode("", 74));
                // The data file gets the same creation time as the index header; loadIndex reads
                // that time, and openDataFile compares the two later.
                dataFile.writeLong(initTime);
                // 末尾のint分手前まで移動してファイルサイズを確保
                dataFile.seek(DATA_FILE_SIZE - 4);
                dataFile.writeInt(RESULT_ZERO);
            } catch (FileNotFoundException e) {
                Logger.error(XorStringDecoder.decode(47, "") + e);
                if (dataFile != null) {
                    try {
                        dataFile.close();
                    } catch (IOException ioe) {
                        Logger.error(XorStringDecoder.decode(125, "") + ioe);
                    }
                }
                return ERR_IO;
            } catch (IOException e) {
                Logger.error(XorStringDecoder.decode(70, "") + e);
                if (dataFile != null) {
                    try {
                        dataFile.close();
                    } catch (IOException ioe) {
                        Logger.error(XorStringDecoder.decode(-30, "") + ioe);
                    }
                }
                return ERR_IO;
            } catch (Throwable e) {
                if (dataFile != null) {
                    try {
                        dataFile.close();
                    } catch (IOException ioe) {
                        Logger.error(XorOffsetDecoder.decode("", -48) + ioe);
                    }
                }
                throw e;
            }
            if (dataFile != null) {
                try {
                    dataFile.close();
                } catch (IOException e) {
                    Logger.error(XorStringDecoder.decode(11, "") + e);
                }
            }
        }
        return NO_ERROR;
    }

    /**
     * Returns the slot's cached data, reading the path and folder flag on first use and caching
     * them; a read failure returns null and caches nothing. All callers run inside writeEntries,
     * which opens the dataFile field that readHeader reads through.
     */
    private final StorageData loadTempData(CacheIndex entry) {
        CacheIndex target = entry;
        StorageData data = target.getTempData();
        if (data == null) {
            data = new StorageData();
            int result = readHeader(dataFile, target.getMyOffset(), data);
            if (result != NO_ERROR) {
                data = null;
                Logger.error(XorStringDecoder.decode(3, "") + result);
            } else {
                target.setTempData(data);
            }
        }
        return data;
    }

    /**
     * Writes the index header (version, root slot, entry count, time) over the first 20 bytes and
     * then only the dirty slot records. Clean slots are skipped by position, so slot i lands at 20
     * + i * 37; slot 2, for example, lands at 94. Does nothing while no index is loaded.
     */
    private static int saveIndex(CacheIndex[] entries, long time) {
        if (entryCount == UNSET_VALUE) {
            return NO_ERROR;
        }
        String metaDir = WorkFolder.getMetaPath();
        if (metaDir.equals(Const.EMPTY)) {
            Logger.error(XorStringDecoder.decode(4, ""));
            return ERR_PARAM;
        }
        String metaPath = metaDir + File.separator + INDEX_FILE_NAME;
        RandomAccessFile indexFile = null;
        try {
            indexFile = new RandomAccessFile(metaPath, XorOffsetDecoder.decode("", -8));
            indexFile.writeInt(FORMAT_VERSION);
            indexFile.writeInt(currentOffset);
            indexFile.writeInt(entryCount);
            indexFile.writeLong(time);
            writeIndexes(indexFile, entries);
        } catch (FileNotFoundException e) {
            Logger.error(XorStringDecoder.decode(6, "") + e);
            if (indexFile != null) {
                try {
                    indexFile.close();
                } catch (IOException ioe) {
                    Logger.error(XorOffsetDecoder.decode("", 3087) + ioe);
                }
            }
            return ERR_IO;
        } catch (IOException e) {
            Logger.error(XorOffsetDecoder.decode("", -78) + e);
            if (indexFile != null) {
                try {
                    indexFile.close();
                } catch (IOException ioe) {
                    Logger.error(XorOffsetDecoder.decode("", 5) + ioe);
                }
            }
            return ERR_IO;
        } catch (Throwable e) {
            if (indexFile != null) {
                try {
                    indexFile.close();
                } catch (IOException ioe) {
                    Logger.error(XorStringDecoder.decode(102, "") + ioe);
                }
            }
            throw e;
        }
        if (indexFile != null) {
            try {
                indexFile.close();
            } catch (IOException e) {
                Logger.error(XorOffsetDecoder.decode("", 6) + e);
                return ERR_IO;
            }
        }
        return NO_ERROR;
    }

    /**
     * Creates the meta directory and any missing parent directories. Returns ERR_STATE when
     * creation fails and ERR_PARAM when no meta path is set.
     */
    private static int ensureMetaDir() {
        int result = NO_ERROR;
        try {
            String metaDir = WorkFolder.getMetaPath();
            if (metaDir.equals(Const.EMPTY)) {
                Logger.error(XorOffsetDecoder.decode("", 6));
                return ERR_PARAM;
            }
            File dir = new File(metaDir);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    result = ERR_STATE;
                    Logger.error(XorOffsetDecoder.decode("", 42) + dir.getPath());
                }
            }
        } catch (WakeLockException e) {
            return result;
        }
        return result;
    }

    /**
     * Forgets the in-memory table: the slots become null and the count -1, so the next loadIndex
     * rereads the index file. With creating set, both files are deleted as well, so prepare builds
     * new empty ones.
     */
    private static int resetCache(boolean creating) {
        int result = NO_ERROR;
        try {
            Arrays.fill(indexes, null);
            currentOffset = NO_OFFSET;
            entryCount = UNSET_VALUE;

            if (creating) {
                boolean deleteResult = deleteMetaFiles();
                if (!deleteResult) {
                    result = ERR_STATE;
                    Logger.error(XorOffsetDecoder.decode("", 5));
                }
            }
        } catch (WakeLockException e) {
            return NO_ERROR;
        }
        return result;
    }

    /**
     * Walks every slot in order, writing the 37-byte record of each dirty slot and skipping 37
     * bytes for each clean one, which keeps the file position aligned with slot numbers. Each
     * written slot is marked clean and its cached data is dropped. The field order must match
     * loadIndex and createMetaFiles.
     */
    private static void writeIndexes(RandomAccessFile file, CacheIndex[] entries)
            throws IOException {

        ByteArrayOutputStream buffer = new ByteArrayOutputStream(INDEX_RECORD_SIZE);
        DataOutputStream writer;
        writer = new DataOutputStream(buffer);
        try {
            for (CacheIndex entry : entries) {
                // Only slots changed since the last load or save are rewritten.
                if (entry.getUpdate()) {
                    writer.writeInt(entry.getParentOffset());
                    writer.writeInt(entry.getChildOffset());
                    writer.writeInt(entry.getPrevOffset());
                    writer.writeInt(entry.getNextOffset());
                    writer.writeLong(entry.getLastAccess());
                    writer.writeInt(entry.getHistory());
                    writer.writeInt(entry.getFid());
                    writer.writeInt(entry.getParentFid());
                    writer.writeBoolean(entry.isFolder());
                    writer.flush();
                    file.write(buffer.toByteArray());
                    buffer.reset();
                    entry.setUpdate(false);
                    // A saved slot drops its cached data, so loadTempData rereads it from the data
                    // file when it is next needed.
                    entry.setTempData(null);
                } else {
                    file.skipBytes(INDEX_RECORD_SIZE);
                }
            }
        } catch (IOException e) {
            Logger.error("" + e);
            throw e;
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                Logger.error(XorOffsetDecoder.decode("", 3) + e);
                throw e;
            }
        }

    }

    /**
     * Reads the index file into the slot table when none is loaded. The header gives the root
     * slot, the entry count and the timestamp later checked against the data file, and each of the
     * 5000 records becomes a new CacheIndex. A missing file gives ERR_READ, a wrong version
     * ERR_MISSING, and a short or unreadable file ERR_FORMAT. The method is not static because
     * CacheIndex is an inner class and needs an enclosing instance.
     */
    private final int loadIndex() {
        if (entryCount != UNSET_VALUE) {
            return NO_ERROR;
        }
        String metaDir = WorkFolder.getMetaPath();
        if (metaDir.equals(Const.EMPTY)) {
            Logger.error(XorOffsetDecoder.decode("", 5));
            return ERR_PARAM;
        }
        File index = new File(metaDir, INDEX_FILE_NAME);
        if (!index.exists()) {
            Logger.warning(XorOffsetDecoder.decode("", 5) + metaDir + File.separator
                    + INDEX_FILE_NAME);
            return ERR_READ;
        }
        DataInputStream inputStream = null;
        boolean versionMismatch = false;
        try {
            inputStream = new DataInputStream(new BufferedInputStream(
                    new FileInputStream(index)));
            int fileVersion = inputStream.readInt();
            if (fileVersion == FORMAT_VERSION) {
                currentOffset = inputStream.readInt();
                entryCount = inputStream.readInt();
                lastOpenTime = inputStream.readLong();
                // All 5000 records are read regardless of entryCount, because live slots can sit
                // anywhere in the table.
                for (int i = 0; i < indexes.length; i++) {
                    CacheIndex entry = new CacheIndex();
                    entry.setParentOffset(inputStream.readInt());
                    entry.setChildOffset(inputStream.readInt());
                    entry.setPrevOffset(inputStream.readInt());
                    entry.setNextOffset(inputStream.readInt());
                    entry.setLastAccess(inputStream.readLong());
                    entry.setHistory(inputStream.readInt());
                    entry.setFid(inputStream.readInt());
                    entry.setParentFid(inputStream.readInt());
                    entry.setmFolder(inputStream.readBoolean());
                    // The setters mark a slot dirty, so the flag is cleared afterwards; otherwise
                    // the next save would rewrite every slot.
                    entry.setUpdate(false);
                    // The slot number exists only at runtime; it is implied by the record's
                    // position and not stored in the file.
                    entry.setMyOffset(i);
                    entry.setTempData(null);
                    indexes[i] = entry;
                }
            } else {
                Logger.warning(XorOffsetDecoder.decode("", -4) + fileVersion);
                inputStream.close();
                versionMismatch = true;
            }
        } catch (FileNotFoundException e) {
            Logger.error(XorStringDecoder.decode(405, "") + e);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    Logger.error(XorStringDecoder.decode(4, "") + ioe);
                }
            }
            return ERR_READ;
        } catch (IOException e) {
            Logger.error(XorStringDecoder.decode(148, "") + e);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    Logger.error(XorOffsetDecoder.decode("", 25) + ioe);
                }
            }
            return ERR_FORMAT;
        } catch (Throwable e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    Logger.error(XorStringDecoder.decode(47, "") + ioe);
                }
            }
            throw e;
        }
        if (versionMismatch) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.error(XorOffsetDecoder.decode("", 5) + e);
                }
            }
            return ERR_MISSING;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.error(XorStringDecoder.decode(343, "") + e);
                return ERR_FORMAT;
            }
        }
        return NO_ERROR;

    }

    /**
     * Fills caller-supplied data objects from full records, skipping positions whose slot is -1;
     * like readEntriesAt, it opens its own handle on the data file. offsets and datas must have
     * the same length and alignment, as mapToIndexes produces them.
     */
    private static int readEntries(int[] offsets, StorageData[] datas) {
        int[] offset = offsets;
        StorageData[] data = datas;

        String metaDir = WorkFolder.getMetaPath();
        if (metaDir.equals(Const.EMPTY)) {
            Logger.error(XorStringDecoder.decode(2205, ""));
            return ERR_PARAM;
        }
        RandomAccessFile dataFile = null;
        try {
            dataFile = new RandomAccessFile(metaDir + File.separator + DATA_FILE_NAME, "");
            for (int i = 0; i < offset.length; i = i + FLAG_SET) {
                // not found
                if (offset[i] != NO_FID) {
                    StorageData targetData = new StorageData();
                    targetData.allocate(FLAG_SET);
                    readRecord(dataFile, offset[i], targetData);
                    // Each record is read into a scratch object and then copied, so a failure part
                    // way through a record leaves datas[i] unchanged.
                    copyEntry(targetData, data[i]);
                }
            }
        } catch (FileNotFoundException e) {
            Logger.error(XorStringDecoder.decode(2193, "") + e);
            if (dataFile != null) {
                try {
                    dataFile.close();
                } catch (IOException ioe) {
                    Logger.error(XorOffsetDecoder.decode("", -102) + ioe);
                }
            }
            return ERR_READ;
        } catch (IOException e) {
            Logger.error(XorOffsetDecoder.decode("", 25) + e);
            if (dataFile != null) {
                try {
                    dataFile.close();
                } catch (IOException ioe) {
                    Logger.error(XorOffsetDecoder.decode("", 4) + ioe);
                }
            }
            return ERR_FORMAT;
        } catch (Throwable e) {
            if (dataFile != null) {
                try {
                    dataFile.close();
                } catch (IOException ioe) {
                    Logger.error(XorStringDecoder.decode(78, "") + ioe);
                }
            }
            throw e;
        }
        if (dataFile != null) {
            try {
                dataFile.close();
            } catch (IOException e) {
                Logger.error(XorStringDecoder.decode(41, "") + e);
                return ERR_FORMAT;
            }
        }
        return NO_ERROR;
    }

    /**
     * Opens the data file and checks or sets its 8-byte timestamp header. When reading, the header
     * must equal updateTime; on a mismatch the file is closed and null returned, which
     * writeEntries reports as ERR_FORMAT and resultFor answers by deleting both files. When
     * writing, the header is overwritten with updateTime. A returned file is positioned just after
     * the header.
     */
    private static RandomAccessFile openDataFile(boolean write, long updateTime) {
        RandomAccessFile dataFile = null;
        String metaDir = WorkFolder.getMetaPath();
        if (!metaDir.equals(Const.EMPTY)) {
            try {
                dataFile = new RandomAccessFile(metaDir + File.separator + DATA_FILE_NAME,
                        XorStringDecoder.decode(78, ""));
                if (!write) {
                    long validTime = dataFile.readLong();
                    if (validTime == updateTime) {
                        return dataFile;
                    } else {
                        throw new IOException(XorOffsetDecoder.decode("", 3843));
                    }
                }
                dataFile.writeLong(updateTime);
                return dataFile;
            } catch (FileNotFoundException e) {
                Logger.error(metaDir + File.separator + DATA_FILE_NAME
                        + XorStringDecoder.decode(1045, "") + e);
                return null;
            } catch (IOException e) {
                if (dataFile != null) {
                    try {
                        dataFile.close();
                    } catch (IOException ioe) {
                        Logger.error(XorStringDecoder.decode(5, "") + ioe);
                        return null;
                    }
                }
                Logger.error(XorOffsetDecoder.decode("", 1377) + e);
                return null;

            }
        } else {
            Logger.error(XorOffsetDecoder.decode("", 30));
            return null;
        }
    }

    /**
     * Applies one batch of results to the cache. Each child's FID is looked up by a full table
     * scan. A found slot is updated, or removed with its descendants when the data is marked
     * deleted. A missing slot is inserted into the first empty slot seen, and a missing deleted
     * entry only raises its parent's history. The listed folder's own entry may appear in the
     * batch; it bumps its own history instead of its parent's, and a not-found result for it
     * clears its cached children after the loop.
     */
    private final int writeEntries(boolean setHistory, StorageData parent, StorageData[] childs) {
        int result = NO_ERROR;
        StorageData parentEntryData = null;
        boolean isRoot = false;
        int parentFid = NO_OFFSET;
        // A root parent is tracked as -1, and its slot is reached through currentOffset.
        if (isRootData(parent)) {
            isRoot = true;
            parentFid = NO_OFFSET;
        } else {
            isRoot = false;
            parentFid = fidToOffset(parent.getFid(FLAG_SET), parent.isFolder(FLAG_SET));
        }
        // The data file must carry the same timestamp as the loaded index, showing that the two
        // were saved together.
        dataFile = openDataFile(false, lastOpenTime);
        if (dataFile == null) {
            Logger.error(XorStringDecoder.decode(4, ""));
            return ERR_FORMAT;
        }
        recordBuffer = new ByteArrayOutputStream(RECORD_SIZE);
        recordStream = new DataOutputStream(recordBuffer);
        StorageData[] data = childs;
        try {
            // The labelled block lets each error leave the loop with break while still reaching
            // the common cleanup below.
            process: {
                int emptyIndex = NO_OFFSET;
                boolean updated = false;
                for (StorageData targetData : data) {
                    if (targetData != null) {
                        int offset = fidToOffset(targetData.getFid(FLAG_SET),
                                targetData.isFolder(FLAG_SET));
                        if (offset == NO_FID) {
                            recordStream.close();
                            closeQuietly(dataFile);
                            Logger.error(XorStringDecoder.decode(3, ""));
                            result = ERR_PARAM;
                            break process;
                        }
                        // Marks the child that is the listed folder itself: for the root, the
                        // child is root data; otherwise its numeric FID equals the parent's.
                        final boolean isChildRoot = (isRoot) ? isRootData(targetData)
                                : (offset == parentFid);
                        if (isChildRoot) {
                            if (targetData.getControlType(FLAG_SET) == Const.RET_NOT_FOUND) {
                                // 後で子エントリーを削除する
                                parentEntryData = targetData;
                            }
                        }
                        CacheIndex[] entries = indexes;
                        boolean flag = false;
                        for (int i = 0, max = entries.length; i < max; i = i + FLAG_SET) {

                            CacheIndex entry = entries[i];
                            if (entry.getFid() == offset) {
                                if (!targetData.isDelete(FLAG_SET)) {
                                    result = updateEntry(entry, targetData, isChildRoot);
                                    updated = true;
                                } else {
                                    result = removeEntry(entry, targetData, isChildRoot);
                                }
                                flag = false;
                                break;
                            } else {
                                if (entry.getFid() == NO_FID) {
                                    // Only the first empty slot of a scan is kept; emptyIndex is
                                    // reset after each insert, so the next missing child finds a
                                    // fresh one.
                                    if (emptyIndex == NO_FID) {
                                        emptyIndex = entry.getMyOffset();
                                    }
                                }
                                flag = true;
                            }
                        }
                        // flag stays true only when the scan ended without a FID match.
                        if (flag) {
                            if (!targetData.isDelete(FLAG_SET)) {
                                // The caller's clear flag arrives here as tail, so a batch sent
                                // with clear set is appended in array order instead of sorted.
                                result = insertEntry(emptyIndex, targetData, isChildRoot,
                                        setHistory);
                                emptyIndex = NO_OFFSET;
                                updated = true;
                            } else {
                                // A deleted child that was never cached still raises its parent's
                                // history to its mode.
                                CacheIndex parentIndex = findIndexByFid(parentFidOf(targetData));
                                if (parentIndex != null) {
                                    bumpHistory(parentIndex, targetData);
                                }
                            }
                        }
                        // The first failing child stops the batch; children handled before it stay
                        // changed in memory and in the data file.
                        if (result != NO_ERROR) {
                            recordStream.close();
                            closeQuietly(dataFile);
                            Logger.error(XorOffsetDecoder.decode("", 4) + result);
                            break process;
                        }
                    }
                }
                // Clearing after the loop also removes the children this batch just wrote under
                // the not-found folder.
                if (parentEntryData != null) {
                    result = clearChildren(parentFid, isRoot);
                    if (result != NO_ERROR) {
                        Logger.error(XorStringDecoder.decode(-1, "") + result);
                        break process;
                    }
                }
                if (updated) {
                    // Stamps the listed folder, or the root slot, and each of its ancestors, so
                    // trimCache sees them as recently used.
                    CacheIndex peer = isRoot ? getIndex(currentOffset)
                            : findIndexByFid(parentFid);
                    if (peer != null) {
                        peer.setLastAccess(new Date().getTime());
                        touchParents(peer);
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.error("" + e);
            result = ERR_STATE;
        } catch (IOException e) {
            Logger.error("" + e);
            result = ERR_IO;
        } catch (Throwable e) {
            closeQuietly(dataFile);
            try {
                recordStream.close();
            } catch (IOException ioe) {
                Logger.error("" + ioe);
                return ERR_IO;
            }
            throw e;
        }
        closeQuietly(dataFile);
        try {
            recordStream.close();
        } catch (IOException e) {
            Logger.error("" + e);
            return ERR_IO;
        }
        return result;
    }

    /**
     * Removes a cached entry together with its descendants. Its child forest goes first through
     * removeSubtree. Next, the parent's history absorbs the entry's mode unless the entry is the
     * listed folder itself. Finally the slot is unlinked from its siblings and cleared.
     */
    private static int removeEntry(CacheIndex removeTarget, StorageData data, boolean setHistory) {
        int result = NO_ERROR;
        CacheIndex target = removeTarget;

        CacheIndex first = getIndex(target.getChildOffset());
        if (first != null) {
            removeSubtree(first);
        }
        CacheIndex peer = getIndex(target.getParentOffset());
        // The listed folder itself passes setHistory, so its removal leaves its parent's history
        // alone.
        if ((peer != null) && (!setHistory)) {
            bumpHistory(peer, data);
        }
        result = unlinkIndex(target, peer);
        if (result != NO_ERROR) {
            Logger.error(XorStringDecoder.decode(1575, "") + result);
            return result;
        }
        result = clearIndex(target);
        if (result != NO_ERROR) {
            Logger.error(XorStringDecoder.decode(-64, "") + result);
            return result;
        }
        return result;
    }

    /**
     * Fills the empty slot at offset with new data. It links the slot under its parent, or leaves
     * it detached when the data has no parent FID, and adopts any cached parentless children. It
     * then sets the FIDs, access time and folder flag, writes the record and caches the data. An
     * unparsable FID returns -1, the same value as ERR_PARAM. The count is checked only after the
     * increment, so going past 5000 is reported as ERR_STATE with the slot already filled.
     */
    private final int insertEntry(int offset, StorageData data, boolean setHistory, boolean tail) {
        try {
            // -1 means writeEntries found no empty slot during its scan.
            if (offset == NONE) {
                Logger.error(XorStringDecoder.decode(175, ""));
                return ERR_STATE;
            }
            int result = NO_ERROR;
            CacheIndex index = indexes[offset];
            final int targetFid = fidToOffset(data.getFid(FLAG_SET), data.isFolder(FLAG_SET));
            if (targetFid == NO_FID) {
                Logger.error(XorOffsetDecoder.decode("", 6));
                return NO_OFFSET;
            }
            final int parentFid = parentFidOf(data);
            if (parentFid != NO_FID) {
                result = linkEntry(offset, index, data, parentFid, setHistory, tail);
                if (result != NO_ERROR) {
                    Logger.error(XorStringDecoder.decode(77, "") + result);
                    return result;
                }
            } else {
                index.setParentOffset(NO_OFFSET);
                index.setPrevOffset(NO_OFFSET);
                index.setNextOffset(NO_OFFSET);
            }
            // Children are adopted after the slot is placed among its siblings, using the slot's
            // own FID to find them.
            result = linkChildren(offset, index, data, targetFid, setHistory);
            if (result != NO_ERROR) {
                Logger.error(XorOffsetDecoder.decode("", 42) + result);
                return result;
            }
            index.setFid(targetFid);
            index.setParentFid(parentFid);
            index.setLastAccess(new Date().getTime());
            index.setmFolder(data.isFolder(FLAG_SET));
            index.setMyOffset(offset);
            // Root data also becomes the table's root slot, which getList, getHistory and
            // clearChildren use for the root.
            if (isRootData(data)) {
                currentOffset = offset;
            }
            result = writeRecord(dataFile, recordBuffer, recordStream, offset, data);
            if (result != NO_ERROR) {
                Logger.error(XorStringDecoder.decode(-68, "") + result);
                return result;
            }
            index.setTempData(data);
            entryCount = entryCount + FLAG_SET;
            if (entryCount > MAX_INDEX_COUNT) {
                Logger.error(XorStringDecoder.decode(-66, "") + entryCount
                        + XorStringDecoder.decode(46, "") + "");
                return ERR_STATE;
            }
            return result;
        } catch (WakeLockException e) {
            return NO_ERROR;
        }
    }

    /**
     * Persists the in-memory table. The current time becomes the shared timestamp: the index is
     * saved with it, and the data file header is stamped with the same value. Index changes made
     * by update exist only in memory until this runs. If the process stops between the two writes,
     * the next writeEntries finds mismatched timestamps and the cache is rebuilt.
     */
    public final int updateIndex() {
        // The lock is the static slot table, so calls on different instances also run one at a
        // time.
        synchronized (indexes) {
            int result = prepare();
            if (result != NO_ERROR) {
                Logger.error(XorOffsetDecoder.decode("", 1197) + result);
                return resultFor(result);
            }
            long now = new Date().getTime();
            lastOpenTime = now;
            result = saveIndex(indexes, now);
            if (result != NO_ERROR) {
                Logger.error(XorStringDecoder.decode(1537, "") + result);
                return resultFor(result);
            }
            // If stamping the data file fails, resultFor deletes both files.
            dataFile = openDataFile(true, now);
            if (dataFile == null) {
                return resultFor(ERR_IO);
            }
            closeQuietly(dataFile);
        }
        return resultFor(NO_ERROR);
    }

    /**
     * Removes the direct children of a cached folder, or of the root slot when the data is root,
     * and resets the folder's history to -1, so getList then returns an empty array for it.
     * Grandchildren stay as parentless entries.
     */
    public final int clearFolder(StorageData data) {
        synchronized (indexes) {
            int result = prepare();
            if (result != NO_ERROR) {
                Logger.error(XorStringDecoder.decode(160, "") + result);
                return resultFor(result);
            }
            result = clearChildren(fidToOffset(data.getFid(FLAG_SET), data.isFolder(FLAG_SET)),
                    isRootData(data));
            if (result != NO_ERROR) {
                Logger.error(XorOffsetDecoder.decode("", 4) + result);
                return resultFor(result);
            }
        }
        return resultFor(NO_ERROR);
    }

    /**
     * Returns the folder's own record followed by its direct children, or only its child folders
     * in mode 2, read from the data file; the read also stamps the folder, its children and its
     * ancestors as accessed. An empty array means the folder is not cached, or has no history and
     * no children. null means a failure; where resultFor is called, the cache is deleted too.
     */
    public final StorageData[] getList(int mode, StorageData data) {
        StorageData[] datas = new StorageData[0];
        synchronized (indexes) {
            int result = prepare();
            if (result != NO_ERROR) {
                Logger.error(XorStringDecoder.decode(30, "") + result);
                resultFor(result);
                return null;
            }
            int offset;
            if (isRootData(data)) {
                // The root is found through the stored root slot, not by FID.
                offset = currentOffset;
            } else {
                CacheIndex index = findIndexByFid(fidToOffset(data.getFid(FLAG_SET),
                        data.isFolder(FLAG_SET)));
                if (index == null) {
                    Logger.warning(XorOffsetDecoder.decode("", 22));
                    return datas;
                }
                offset = index.getMyOffset();
            }
            if (offset != NO_OFFSET && offset < indexes.length) {
                try {
                    // History -1 together with no children means that no listing is stored for
                    // this folder.
                    if (indexes[offset].getHistory() == UNSET_VALUE
                            && indexes[offset].getChildOffset() == NO_OFFSET) {
                        Logger.warning(XorStringDecoder.decode(30, ""));
                        return datas;
                    }
                } catch (IndexOutOfBoundsException e) {
                    Logger.error(XorOffsetDecoder.decode("", 147) + e);
                    return null;
                }
                int[] offsets = collectSubtree(mode, offset, indexes);
                if (offsets == null) {
                    Logger.error(XorStringDecoder.decode(34, ""));
                    resultFor(ERR_FORMAT);
                    return null;
                }
                datas = readEntriesAt(offsets);
                if (datas == null) {
                    Logger.error(XorStringDecoder.decode(166, ""));
                    resultFor(ERR_FORMAT);
                    return null;
                }
            }
            return datas;
        }
    }

    /**
     * Fills histories[i] with the stored history of datas[i], matched by numeric FID, or through
     * the root slot for root data. -99 stands for a null entry, an uncached entry or an unset
     * history. Because resultFor deletes the cache for each error except ERR_EXISTS, a length
     * mismatch between the arrays also drops it.
     */
    public final int getHistory(StorageData[] datas, int[] histories) {
        if (datas.length != histories.length) {
            return resultFor(ERR_PARAM);
        }
        synchronized (indexes) {
            int result = prepare();
            if (result != NO_ERROR) {
                Logger.warning(XorStringDecoder.decode(3, "") + result);
                for (int i = 0; i < histories.length; i++) {
                    histories[i] = -99;
                }
                return resultFor(result);
            }
            for (int i = 0; i < datas.length; i++) {
                histories[i] = -99;
                if (datas[i] != null) {
                    if (!isRootData(datas[i])) {
                        histories[i] = findHistory(fidToOffset(datas[i].getFid(FLAG_SET),
                                datas[i].isFolder(FLAG_SET)), indexes);
                    } else if (currentOffset != NO_OFFSET
                            && indexes[currentOffset].getHistory() != UNSET_VALUE) {
                        histories[i] = indexes[currentOffset].getHistory();
                    }
                }
            }
        }
        return resultFor(NO_ERROR);
    }

    /**
     * Sets the history of each slot with the folder flag to -1 in memory. Since the setter marks
     * each slot dirty, the change reaches the index file at the next updateIndex.
     */
    public final int resetHistory() {
        synchronized (indexes) {
            int result = prepare();
            if (result != NO_ERROR) {
                Logger.error(XorOffsetDecoder.decode("", 147) + result);
                return resultFor(result);
            }
            for (CacheIndex index : indexes) {
                if (index.isFolder()) {
                    index.setHistory(UNSET_VALUE);
                }
            }
        }
        return resultFor(NO_ERROR);
    }

    /**
     * Completes the given data objects in place from their cached records and returns the same
     * array; entries that are not cached are left untouched. On failure the array comes back as
     * passed or partly filled, and resultFor deletes the cache.
     */
    public final StorageData[] fillEntries(StorageData[] datas) {
        synchronized (indexes) {
            int result = prepare();
            if (result != NO_ERROR) {
                Logger.error(XorOffsetDecoder.decode("", 1325) + result);
                resultFor(result);
                return datas;
            }
            result = readEntries(mapToIndexes(datas, indexes), datas);
            if (result != NO_ERROR) {
                Logger.error(XorStringDecoder.decode(13, "") + result);
                resultFor(result);
                return datas;
            }
            return datas;
        }
    }

    /**
     * Main write path. With clear set, the folder's cached children are dropped first; a batch
     * that could push the count past 5000 triggers trimCache; and writeEntries then applies the
     * children. Example: 4,900 live entries plus 150 children is 5,050, so the cache is trimmed
     * first.
     */
    public final int update(boolean clear, StorageData parent, StorageData[] childs) {
        // An empty batch skips locking and file preparation and reports success.
        if (childs.length > 0) {
            synchronized (indexes) {
                int result = prepare();
                if (result != NO_ERROR) {
                    Logger.error(XorStringDecoder.decode(69, "") + result);
                    return resultFor(result);
                }
                if (clear) {
                    result = clearChildren(fidToOffset(parent.getFid(FLAG_SET),
                            parent.isFolder(FLAG_SET)), isRootData(parent));
                    if (result != NO_ERROR) {
                        Logger.error(XorStringDecoder.decode(-15, "") + result);
                        return resultFor(result);
                    }
                }
                // The check assumes the worst case, where every child is new; children already
                // cached do not need new slots.
                if (entryCount + childs.length > MAX_INDEX_COUNT) {
                    result = trimCache();
                    if (result != NO_ERROR) {
                        Logger.error(XorStringDecoder.decode(567, "") + result);
                        return resultFor(result);
                    }
                }
                result = writeEntries(clear, parent, childs);
                if (result != NO_ERROR) {
                    Logger.error(XorStringDecoder.decode(38, "") + result);
                    return resultFor(result);
                }
            }
        }
        return resultFor(NO_ERROR);
    }

    /**
     * Frees slots in two passes. First, every file slot without a parent slot is cleared, and the
     * method stops if fewer than 3,500 entries remain. Otherwise folders are visited oldest access
     * first, and each live folder loses its whole child forest. A folder with a parent stays in
     * place with no children and history -1, while a parentless folder is cleared too. The pass
     * stops once the count drops below 3,500.
     */
    private final int trimCache() {
        int result = NO_ERROR;
        ArrayList<CacheIndex> dirList = new ArrayList<CacheIndex>();
        ArrayList<CacheIndex> rootList = new ArrayList<CacheIndex>();
        try {
            CacheIndex[] indexes = CacheController.indexes;
            for (CacheIndex e : indexes) {
                if (e.isFolder()) {
                    dirList.add(e);
                } else if (e.getFid() != NO_FID && e.getParentOffset() == NO_OFFSET) {
                    rootList.add(e);
                }
            }
            for (CacheIndex index : rootList) {
                result = unlinkIndex(index, null);
                if (result != NO_ERROR) {
                    Logger.error(XorOffsetDecoder.decode("", 33) + result);
                    return result;
                }
                result = clearIndex(index);
                if (result != NO_ERROR) {
                    Logger.error(XorStringDecoder.decode(273, "") + result);
                    return result;
                }
            }
            // Example: 5,000 entries including 600 parentless files leave 4,400 after the first
            // pass, which is not below 3,500, so the folder pass runs.
            if (entryCount < TRIM_TARGET) {
                return NO_ERROR;
            }
            Collections.sort(dirList, new LastAccessComparator());
            // Cleared slots keep their folder flag, and folders cleared inside an earlier folder's
            // forest are skipped here by the FID test.
            for (CacheIndex index : dirList) {
                if (index.getFid() != NO_FID) {
                    CacheIndex first = getIndex(index.getChildOffset());
                    if (first != null) {
                        result = removeSubtree(first);
                        if (result != NO_ERROR) {
                            Logger.error(XorOffsetDecoder.decode("", 5) + result);
                            return result;
                        }
                    }
                    // A folder with a parent stays linked in its parent's list; only its children
                    // and history are dropped, so getList then finds no listing for it.
                    if (index.getParentOffset() != NO_OFFSET) {
                        index.setHistory(NO_OFFSET);
                        index.setChildOffset(NO_OFFSET);
                    } else {
                        result = unlinkIndex(index, null);
                        if (result != NO_ERROR) {
                            Logger.error(XorOffsetDecoder.decode("", 1) + result);
                            return result;
                        }
                        result = clearIndex(index);
                        if (result != NO_ERROR) {
                            Logger.error(XorOffsetDecoder.decode("", 81) + result);
                            return result;
                        }
                    }
                    if (entryCount < TRIM_TARGET) {
                        break;
                    }
                }
            }
        } catch (WakeLockException e) {
            return NO_ERROR;
        }
        return NO_ERROR;
    }

    /**
     * Drops the direct children of a folder found by numeric FID, or of the root slot when the
     * second argument is true. For a cached folder, the child chain is cleared with removeChain,
     * and the folder's child pointer and history are reset to -1. In both cases grandchildren stay
     * as parentless entries.
     */
    private static int clearChildren(int offset, boolean ignore) {
        int result = NO_ERROR;
        final int targetFid = offset;
        boolean useCurrent = ignore;
        CacheIndex target = null;
        CacheIndex first = null;
        if (!useCurrent) {
            target = findIndexByFid(targetFid);
        } else {
            if (currentOffset != NO_OFFSET) {
                target = indexes[currentOffset];
            }
        }
        try {
            if (target != null) {
                first = getIndex(target.getChildOffset());
                if (first != null) {
                    result = removeChain(first);
                    if (result != NO_ERROR) {
                        Logger.error(XorOffsetDecoder.decode("", 5) + result);
                        return result;
                    }
                }
                target.setChildOffset(NO_OFFSET);
                target.setHistory(NO_OFFSET);
            } else {
                // An uncached folder's children may still be cached as parentless entries that
                // name its FID as parent; the first one found is walked back to the list head so
                // that removeChain clears the whole list.
                first = findFirstChild(targetFid, NO_OFFSET);
                if (first != null) {
                    while (first.getPrevOffset() != NO_OFFSET) {
                        int prevOffset = first.getPrevOffset();
                        first = getIndex(prevOffset);
                    }
                    result = removeChain(first);
                    if (result != NO_ERROR) {
                        Logger.error(XorOffsetDecoder.decode("", 96) + result);
                        return result;
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            result = ERR_STATE;
            Logger.error("" + e);
        }
        return result;
    }

    /**
     * Maps an internal code to Const.RET_OK or Const.RET_NG. Every code other than NO_ERROR and
     * ERR_EXISTS also resets the cache and deletes both files, so the next prepare starts from new
     * empty files.
     */
    private static int resultFor(int code) {
        try {
            int errCode = code;
            if ((errCode != NO_ERROR) && (errCode != ERR_EXISTS)) {
                int result = resetCache(true);
                if (result != NO_ERROR) {
                    Logger.error(XorOffsetDecoder.decode("", -77) + result);
                }
            }
            return (code == NO_ERROR) ? Const.RET_OK : Const.RET_NG;
        } catch (WakeLockException e) {
            return NO_ERROR;
        }
    }

    /**
     * Brings the files and the table into a usable state before each public operation. It creates
     * the meta directory, creates the file pair when it is missing and loads the index when none
     * is in memory. A table still loaded when createMetaFiles has just made new files is dropped,
     * so loadIndex reads the empty files; ERR_EXISTS is the normal case. A format version mismatch
     * deletes, recreates and reloads the files once.
     */
    private final int prepare() {
        try {
            int result = ensureMetaDir();
            if (result != NO_ERROR) {
                Logger.error(XorStringDecoder.decode(27, "") + result);
                return result;
            }

            result = createMetaFiles();
            if (result == NO_ERROR) {
                // New files were just created while a table is still loaded; that table describes
                // the deleted files, so it is dropped without deleting the new ones.
                if (entryCount != UNSET_VALUE) {
                    result = resetCache(false);
                    if (result != NO_ERROR) {
                        Logger.error(XorOffsetDecoder.decode("", 6) + result);
                        return result;
                    }
                }
            } else if (result != ERR_EXISTS) {
                Logger.error(XorOffsetDecoder.decode("", 6) + result);
                return result;
            }

            result = loadIndex();
            // A version mismatch is recovered once by deleting, recreating and reloading; any
            // other load failure is returned.
            if (result == ERR_MISSING) {
                result = resetCache(true);
                if (result == NO_ERROR) {
                    result = createMetaFiles();
                    if (result == NO_ERROR) {
                        result = loadIndex();
                    }
                }
            }
            if (result != NO_ERROR) {
                Logger.error(XorStringDecoder.decode(1593, "") + result);
                return result;
            }
        } catch (WakeLockException e) {
            return NO_ERROR;
        }
        return NO_ERROR;
    }

    /**
     * In-memory form of one 37-byte index record plus runtime-only fields: tempData caches the
     * entry's data, update marks the slot dirty for writeIndexes, and myOffset is the slot's own
     * number. The links are slot numbers, with -1 for none: parent, first child (the head of a
     * sorted sibling list), and previous and next sibling. Setters of stored fields set the dirty
     * flag; setTempData, setUpdate and setMyOffset do not.
     */
    public class CacheIndex {
        private StorageData tempData;
        private boolean update;
        private int parentOffset;
        private int childOffset;
        private int prevOffset;
        private int nextOffset;
        private int myOffset;
        private long lastAccess;
        /**
         * Numeric FID from fidToOffset; -1 marks an empty slot.
         */
        private int fid;
        private int parentFid;
        /**
         * Set from the entry's mode by linkChildren and raised by bumpHistory; -1 means unset.
         */
        private int history;
        private boolean folder;

        public CacheIndex() {
        }

        public StorageData getTempData() {
            return tempData;
        }

        public void setTempData(StorageData tempData) {
            try {
                this.tempData = tempData;
            } catch (WakeLockException e) {
                return;
            }
        }

        public boolean getUpdate() {
            return update;
        }

        public void setUpdate(boolean update) {
            try {
                this.update = update;
            } catch (WakeLockException e) {
                return;
            }
        }

        public boolean isFolder() {
            return folder;
        }

        /**
         * Also marks the slot dirty, because the folder flag is part of the stored record.
         */
        public void setmFolder(boolean folder) {
            try {
                this.folder = folder;
                this.update = true;
            } catch (WakeLockException e) {
                return;
            }
        }

        public int getNextOffset() {
            return nextOffset;
        }

        public void setNextOffset(int nextOffset) {
            try {
                this.nextOffset = nextOffset;
                this.update = true;
            } catch (WakeLockException e) {
                return;
            }
        }

        public void setPrevOffset(int prevOffset) {
            try {
                this.prevOffset = prevOffset;
                this.update = true;
            } catch (WakeLockException e) {
                return;
            }
        }

        public void setParentOffset(int parentOffset) {
            try {
                this.parentOffset = parentOffset;
                this.update = true;
            } catch (WakeLockException e) {
                return;
            }
        }

        public int getParentOffset() {
            return parentOffset;
        }

        public int getPrevOffset() {
            return prevOffset;
        }

        public void setChildOffset(int childOffset) {
            try {
                this.childOffset = childOffset;
                this.update = true;
            } catch (WakeLockException e) {
                return;
            }
        }

        public int getChildOffset() {
            return childOffset;
        }

        public void setMyOffset(int myOffset) {
            try {
                this.myOffset = myOffset;
            } catch (WakeLockException e) {
                return;
            }
        }

        public int getMyOffset() {
            return myOffset;
        }

        public void setLastAccess(long lastAccess) {
            try {
                this.lastAccess = lastAccess;
                this.update = true;
            } catch (WakeLockException e) {
                return;
            }
        }

        public long getLastAccess() {
            return lastAccess;
        }

        public void setFid(int fid) {
            try {
                this.fid = fid;
                this.update = true;
            } catch (WakeLockException e) {
                return;
            }
        }

        public int getFid() {
            return fid;
        }

        public void setParentFid(int parentFid) {
            try {
                this.parentFid = parentFid;
                this.update = true;
            } catch (WakeLockException e) {
                return;
            }
        }

        public int getParentFid() {
            return parentFid;
        }

        public void setHistory(int history) {
            try {
                this.history = history;
                this.update = true;
            } catch (WakeLockException e) {
                return;
            }
        }

        public int getHistory() {
            return history;
        }

    }

    /**
     * Copies the stored fields of a freshly read record into the caller's object. The parent FID
     * is taken from the source's parent info and is null when there is none.
     */
    private static void copyEntry(StorageData src, StorageData dest) {
        StorageData source = src;
        StorageData target = dest;
        target.setFileSize(FLAG_SET, source.getFileSize(FLAG_SET));
        target.setLastModified(FLAG_SET, source.getLastModified(FLAG_SET));
        target.setMode(FLAG_SET, source.getMode(FLAG_SET));
        target.setFid(FLAG_SET, source.getFid(FLAG_SET));
        StorageData parent = source.getParentInfo(FLAG_SET);
        String parentFid = (parent != null) ? parent.getFid(FLAG_SET) : null;
        target.setParentFid(FLAG_SET, parentFid);
        target.setPath(FLAG_SET, source.getPath(FLAG_SET));
        target.setFolder(FLAG_SET, source.isFolder(FLAG_SET));

        target.setHash(FLAG_SET, source.getHash(FLAG_SET));
        target.setFlags(FLAG_SET, source.getFlags(FLAG_SET));
    }

}
