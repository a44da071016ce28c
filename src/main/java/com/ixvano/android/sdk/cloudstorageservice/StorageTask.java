/*
 * Runs one local-storage or cache operation on its own background thread and reports the outcome
 * to an Android Handler. Each public start method stores its inputs, a task type and a message
 * what value in the instance fields, then calls start(); run() switches on taskType to one private
 * runner, which reports through sendResult. Because Thread.start works only once, each instance
 * carries exactly one task. Several runners, and openOutputStream, share a binary info file kept
 * in each per-ID work folder: writeInfoFile writes it, readInfoFile reads it back. Cancellation is
 * cooperative: cancel() interrupts the thread, and the runners check isInterrupted() between
 * steps.
 */
package com.ixvano.android.sdk.cloudstorageservice;

import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * ローカルストレージ上のファイル/キャッシュ操作をバックグラウンドスレッドで実行し、
 * 処理結果をHandlerへ返却するクラスです。
 * interruptされた場合は処理を中断します。
 */
public class StorageTask extends Thread {
    /** ファイルメタ情報格納用ファイル名 */
    private static final String INFO_FILE_NAME;
    /** フォルダ一覧取得タスク */
    private static final int TASK_LIST_FOLDER = 1;
    /** ファイル/フォルダ情報更新タスク */
    private static final int TASK_UPDATE_STATE = 2;
    /** ファイル/フォルダ削除タスク */
    private static final int TASK_FLAG_DATA = 3;
    /** ファイル/フォルダ移動タスク */
    private static final int TASK_MOVE_FILES = 4;
    /** アップロード情報取得タスク */
    private static final int TASK_SCAN_UPLOADS = 5;
    /** フォルダ削除タスク */
    private static final int TASK_CLEAN_DIRS = 6;
    /** 入力データ返却タスク */
    private static final int TASK_PASS_THROUGH = 7;
    /** 作業フォルダへの配置タスク */
    private static final int TASK_MOVE_ENTRY = 8;
    /** 入力データ返却タスク(what指定) */
    private static final int TASK_GET_SELECTED = 9;
    /** ファイル名/フォルダ変更反映タスク */
    private static final int TASK_SAVE_ENTRY = 10;
    /** キャッシュ履歴取得タスク */
    private static final int TASK_GET_HISTORIES = 30;
    /** キャッシュ一括追加タスク */
    private static final int TASK_SAVE_LIST = 31;
    /** キャッシュ一括取得タスク */
    private static final int TASK_GET_CACHE_ENTRIES = 32;
    /** キャッシュ一括反映タスク */
    private static final int TASK_MERGE_ENTRIES = 33;
    /** キャッシュ削除タスク */
    private static final int TASK_COUNT_ENTRIES = 34;
    /** キャッシュ再作成タスク */
    private static final int TASK_CLEAR_CACHE = 35;
    /** キャッシュ状態確認タスク */
    private static final int TASK_CACHE_STATUS = 36;

    /** 入力配列 */
    private StorageData[] items;
    /** タスクタイプ */
    private int taskType;
    /** 結果返却先ハンドラ */
    private Handler handler;
    /** ダウンロード、アップロードモード */
    private int mode;
    /** 処理対象データ */
    private StorageData target;
    /** キャッシュ追加時の指定フラグ */
    private boolean recursive;
    /** 上書き指定 */
    private boolean overwrite;
    /** 一回の返却件数 */
    private int batchSize;
    /** タスク一意識別子 */
    private int requestId;
    /** 処理結果返却Message用 What */
    private int messageWhat;

    static {
        // Runs once when the class loads. If the decoder throws TransferException, the name stays
        // null, and every later lookup of the info file uses that null value.
        String infoFileName = null;
        try {
            infoFileName = new String(XorStringDecoder.decode(315, ""));
        } catch (TransferException e) {
        }
        INFO_FILE_NAME = infoFileName;
    }

    /**
     * ファイル読み込み用のInputStreamを取得します。
     * @param item 対象のStorageDataオブジェクト
     * @return InputStream対象のファイルがない場合はnull
     */
    public static InputStream openInputStream(StorageData item) {
        // Returns null on a null item, on a missing or empty path at index 4, or when the file
        // cannot be opened. On success the caller owns the stream and must close it.
        if (item == null) {
            Logger.error(XorOffsetDecoder.decode("", 19));
            return null;
        }
        if (item.getPath(4) == null ||
                item.getPath(4).equals(Const.EMPTY)) {
            Logger.error(XorOffsetDecoder.decode("", -35));
            return null;
        }
        // Only the path at index 4 is used to find the file; no other field of the item is read
        // here.
        File file = new File(item.getPath(4));
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Logger.error(XorStringDecoder.decode(-57, ""), e);
        }
        return null;
    }

    /**
     * ダウンロードファイル書き込み用のOutputStreamを取得します。
     * 書き込み途中のファイルが残っている場合は追記用のOutputStreamを返します。
     * @param item 対象のStorageDataオブジェクト
     * @return OutputStream 取得できない場合はnull
     **/
    public static OutputStream openOutputStream(StorageData item) {
        /* null/ID設定チェック */
        if (item == null) {
            // The checks below run in order and stop at the first failure. The ID at index 1 names
            // the per-item folder, and the file name at index 1 names the file inside it.
            Logger.error(XorStringDecoder.decode(170, ""));
            return null;
        }
        if (item.getFid(1) == null ||
                item.getFid(1).equals(Const.EMPTY)) {
            Logger.error(XorStringDecoder.decode(6, ""));
            return null;
        }
        /* ファイル名設定チェック */
        String itemName = item.getFileName(1);
        if (itemName == null || itemName.equals(Const.EMPTY)) {
            Logger.error(XorStringDecoder.decode(3, ""));
            return null;
        }
        /* ファイル名文字数チェック */
        if (itemName.getBytes().length > 255) {
            Logger.error(XorOffsetDecoder.decode("", 6));
            return null;
        }
        // The per-item folder is downloadPath/fid, so each ID has its own folder for the data file
        // and the info file.
        String downloadPath = WorkFolder.getDownloadPath();
        File downloadFolder = new File(downloadPath);
        File itemFolder = new File(downloadPath, item.getFid(1));
        /* フォルダ存在確認 */
        String cachePath = null;
        // Resume state starts as none: cachePath stays null and cacheSize stays -1. Only a
        // matching, readable info file sets them.
        long cacheSize = -1L;
        // If the download root exists but this item's folder does not, the whole download root is
        // deleted. That clears other items' leftovers before the folder is created fresh below.
        if (downloadFolder.exists()) {
            if (!itemFolder.exists()) {
                if (deleteRecursive(downloadFolder) == Const.RET_GENERALERROR) {
                    Logger.error(XorStringDecoder.decode(1275, ""));
                    return null;
                }
            } else {
                /* INFOファイル有無チェック */
                File infoFile = new File(itemFolder, INFO_FILE_NAME);
                if (infoFile.exists()) {
                    /* 内容チェック */
                    StorageData savedInfo = readInfoFile(infoFile.getAbsolutePath());
                    // Resume needs two matches. The folder name must equal the ID read back from
                    // the info file, and the mode must equal the saved mode. readInfoFile keeps
                    // all 10 ID bytes, including zero padding, so the names match only when the
                    // folder name is exactly 10 bytes long.
                    if (savedInfo != null && itemFolder.getName().equals(savedInfo.getFid(2))) {
                        if (item.getMode(1) == savedInfo.getMode(2)) {
                            // The path saved under index 8 is the partly written local file, and
                            // cacheSize is the size recorded from index 1 when the info file was
                            // written.
                            cachePath = savedInfo.getPath(8);
                            cacheSize = savedInfo.getFileSize(2);
                        } else {
                            // The mode differs from the saved one, so the partial download cannot
                            // be reused and the folder is removed before it is recreated.
                            if (deleteRecursive(itemFolder) == Const.RET_GENERALERROR) {
                                Logger.error(XorOffsetDecoder.decode("", 47));
                                return null;
                            }
                        }
                    } else {
                        // The info file is unreadable or belongs to another ID. The folder is
                        // removed so the download restarts from empty.
                        Logger.error(XorOffsetDecoder.decode("", 5) + itemFolder.getName() +
                                XorOffsetDecoder.decode("", 204) + ((savedInfo == null) ?
                                XorStringDecoder.decode(243, "") : savedInfo.getFid(1)));

                        if (deleteRecursive(itemFolder) == Const.RET_GENERALERROR) {
                            Logger.error(XorOffsetDecoder.decode("", -16));
                            return null;
                        }
                    }
                } else {
                    // A folder without an info file cannot be resumed and is removed.
                    if (deleteRecursive(itemFolder) == Const.RET_GENERALERROR) {
                        Logger.error(XorOffsetDecoder.decode("", 5));
                        return null;
                    }
                }
            }
        }
        /* ダウンロード先フォルダ作成 */
        if (!itemFolder.exists() && !itemFolder.mkdirs()) {
            Logger.error(XorOffsetDecoder.decode("", 6));
            return null;
        } else {
            OutputStream ret = null;
            try {
                boolean append = false;
                // Appending happens only when resume state exists and the saved file is still
                // present. If the file is missing, length() gives 0 and exists is false, so a
                // fresh file is created.
                if (cachePath != null && !cachePath.equals(Const.EMPTY)) {
                    File cacheFile = new File(cachePath);
                    boolean exists = cacheFile.exists();
                    /* 書き込み済みサイズが保存済みサイズと一致する場合は作り直す */
                    if (cacheFile.length() == cacheSize) {
                        if (deleteRecursive(cacheFile) == Const.RET_GENERALERROR) {
                            Logger.error(XorStringDecoder.decode(345, ""));
                            return null;
                        }
                    } else {
                        append = exists;
                    }
                }
                if (append) {
                    /* 書き込み途中のファイルに追記 */
                    FileOutputStream appendStream = new FileOutputStream(cachePath, true);
                    setFileInfo(item, cachePath);
                    return appendStream;
                }
                // A fresh file is written as folder/fileName. Opening it truncates any earlier
                // file of the same name.
                String fileName = itemFolder.getAbsolutePath() +
                        File.separator + item.getFileName(1);
                ret = new FileOutputStream(fileName);
                // setFileInfo must run before writeInfoFile, because writeInfoFile refuses an item
                // whose path at index 4 is still null.
                setFileInfo(item, fileName);
                /* ストレージ一時情報書き出し処理 */
                String infoFileName = itemFolder.getAbsolutePath() + File.separator + INFO_FILE_NAME;
                // Without a readable info file a later call could not resume. So on failure the
                // folder is removed, the new stream is closed and null is returned.
                if (!writeInfoFile(item, infoFileName)) {
                    Logger.error(XorStringDecoder.decode(22, ""));
                    if (deleteRecursive(itemFolder) == Const.RET_GENERALERROR) {
                        Logger.error(XorStringDecoder.decode(2655, ""));
                    }
                    if (ret != null) {
                        try {
                            ret.close();
                        } catch (IOException ioException) {
                            Logger.error(XorStringDecoder.decode(731, ""), ioException);
                        }
                    }
                    ret = null;
                }
            } catch (FileNotFoundException fileException) {
                // Either stream constructor can throw here. The per-item folder is removed and ret
                // is still null, so the caller gets null.
                Logger.error(XorStringDecoder.decode(3465, ""), fileException);
                /* ファイル情報のクリア処理 */
                if (deleteRecursive(itemFolder) == Const.RET_GENERALERROR) {
                    Logger.error(XorStringDecoder.decode(147, ""));
                }
            }
            return ret;
        }
    }

    /**
     * 指定ファイルのサイズ、更新日時、パスをStorageDataに設定します。
     * @param item 設定先のStorageData
     * @param fileName 対象ファイルのパス
     **/
    private static void setFileInfo(StorageData item, String fileName) {
        // Refreshes the index-4 fields from the file on disk: control type reset to unprocessed,
        // then length, last-modified time and absolute path. A TransferException leaves the fields
        // set so far in place.
        try {
            File storageFile = new File(fileName);
            item.allocate(4);
            item.setControlType(4, Const.RET_UNPROCESSED);
            item.setFileSize(4, storageFile.length());
            item.setLastModified(4, storageFile.lastModified());
            item.setPath(4, storageFile.getAbsolutePath());
        } catch (TransferException e) {
        }
    }

    /**
     * 情報ファイルから読み込んだ保存済み情報を、別のStorageDataへ複写します。
     * @param target 値をセットしたいデータ
     * @param source 情報ファイルから読み込んだデータ
     **/
    private static void copyFields(StorageData target, StorageData source) {
        // Copies the fields readInfoFile stored under index 2 (saved remote state) and index 8
        // (saved local state) onto target, after allocate(14). The parent ID comes from source's
        // parent info at index 2.
        try {
            target.allocate(14);
            target.setFid(2, source.getFid(2));
            target.setParentFid(2, source.getParentInfo(2).getFid(2));
            target.setMode(2, source.getMode(2));
            target.setFileSize(2, source.getFileSize(2));
            target.setLastModified(2, source.getLastModified(2));
            target.setPath(2, source.getPath(2));
            target.setHash(2, source.getHash(2));
            target.setControlType(2, source.getControlType(2));
            target.setFileSize(8, source.getFileSize(8));
            target.setLastModified(8, source.getLastModified(8));
            target.setPath(8, source.getPath(8));
            target.setControlType(8, source.getControlType(8));
        } catch (TransferException e) {
        }
    }

    /**
     * StorageDataの情報を情報ファイルに書き出します。
     * @param item 保存対象のStorageDataオブジェクト
     * @param fileName 書き出し先ファイルパス
     * @return boolean 成功時はtrue
     */
    private static boolean writeInfoFile(StorageData item, String fileName) {
        // Writes a fixed layout that readInfoFile reads back in the same order. It holds a 10-byte
        // ID, a 10-byte parent ID, int mode, long size, long last-modified, a UTF path, a 32-byte
        // hash and an int control type, all from index 1. Then come the long size, long
        // last-modified, UTF path and int control type from index 4. The file is opened before the
        // null checks, so a false return can leave a shorter file behind.
        DataOutputStream dataOut = null;
        boolean ret = false;
        try {
            dataOut = new DataOutputStream(new FileOutputStream(fileName));
            // IDs longer than 10 bytes are cut to 10, and shorter ones are padded with zero bytes.
            // Example: "abc" is written as 3 bytes followed by 7 zero bytes.
            byte[] idBuf = new byte[10];
            /* ID情報 */
            if (item.getFid(1) == null) {
                Logger.error(XorStringDecoder.decode(265, ""));
                return false;
            }
            byte[] itemId = item.getFid(1).getBytes();
            System.arraycopy(itemId, 0, idBuf, 0,
                    (itemId.length < idBuf.length) ? itemId.length : idBuf.length);
            dataOut.write(idBuf);
            // A new buffer is needed here. Reusing the old one would carry bytes from the longer
            // item ID into a shorter parent ID.
            idBuf = new byte[10];
            if (item.getParentInfo(1) == null
                    || item.getParentInfo(1).getFid(1) == null) {
                Logger.error(XorOffsetDecoder.decode("", 1575));
                return false;
            }
            byte parentId[] = item.getParentInfo(1).getFid(1).getBytes();
            System.arraycopy(parentId, 0, idBuf, 0,
                    (parentId.length < idBuf.length) ? parentId.length : idBuf.length);
            dataOut.write(idBuf);
            dataOut.writeInt(item.getMode(1));
            dataOut.writeLong(item.getFileSize(1));
            dataOut.writeLong(item.getLastModified(1));
            if (item.getPath(1) == null) {
                Logger.error(XorStringDecoder.decode(120, ""));
                return false;
            }
            dataOut.writeUTF(item.getPath(1));
            /* ハッシュ値は32byte */
            byte[] hash = new byte[32];
            String etag = item.getHash(1);
            if (etag != null) {
                byte[] cacheEtag = etag.getBytes();
                System.arraycopy(cacheEtag, 0, hash, 0,
                        (cacheEtag.length < hash.length) ? cacheEtag.length : hash.length);
            }
            dataOut.write(hash);
            dataOut.writeInt(item.getControlType(1));
            /* ローカルファイル情報 */
            dataOut.writeLong(item.getFileSize(4));
            dataOut.writeLong(item.getLastModified(4));
            if (item.getPath(4) == null) {
                Logger.error(XorOffsetDecoder.decode("", 4));
                return false;
            }
            dataOut.writeUTF(item.getPath(4));
            dataOut.writeInt(item.getControlType(4));
            // ret becomes true only after the last field has been written. A close failure in
            // finally can still turn it back to false.
            ret = true;
        } catch (FileNotFoundException e) {
            Logger.error(e + "");
            ret = false;
        } catch (IOException e) {
            Logger.error(e + "");
            ret = false;
        } finally {
            if (dataOut != null) {
                try {
                    dataOut.close();
                } catch (IOException e) {
                    Logger.error(e + "");
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * 情報ファイルからファイル/フォルダ情報を読み込みます。
     * @param entryPath 情報ファイルのパス
     * @return StorageData 読み込みに失敗した場合はnull
     */
    private static StorageData readInfoFile(String entryPath) {
        // Reverses writeInfoFile. Index-1 fields written on disk are stored under index 2, and
        // index-4 fields under index 8. Any short read, over-long string, missing file or
        // IOException, including EOF inside readInt or readLong, yields null.
        StorageData ret = new StorageData();
        ret.allocate(10);
        DataInputStream dataIn = null;
        boolean isError = false;
        try {
            dataIn = new DataInputStream(new FileInputStream(entryPath));
            byte[] idBuf = new byte[10];
            /* ID情報 */
            int length = dataIn.read(idBuf);
            if (length != 10) {
                Logger.error(XorOffsetDecoder.decode("", -5) + length);
                return null;
            }
            // The string is built from all 10 bytes, so padding zeros stay in it as trailing
            // characters.
            ret.setFid(2, new String(idBuf));
            length = dataIn.read(idBuf);
            if (length != 10) {
                Logger.error(XorOffsetDecoder.decode("", 12) + length);
                return null;
            }
            ret.setParentFid(2, new String(idBuf));
            ret.setMode(2, dataIn.readInt());
            ret.setFileSize(2, dataIn.readLong());
            ret.setLastModified(2, dataIn.readLong());
            String itemPath = dataIn.readUTF();
            // The saved path is limited to 159 characters. The local path read further below is
            // limited by byte count instead.
            if (itemPath.length() > 159) {
                Logger.error(XorStringDecoder.decode(-73, "") + itemPath.length());
                return null;
            }
            ret.setPath(2, itemPath);
            /* ハッシュ値は32byte */
            byte[] hash = new byte[32];
            length = dataIn.read(hash);
            if (length != 32) {
                Logger.error(XorOffsetDecoder.decode("", 3) + length);
                return null;
            }
            ret.setHash(2, new String(hash));
            ret.setControlType(2, dataIn.readInt());
            ret.setFileSize(8, dataIn.readLong());
            ret.setLastModified(8, dataIn.readLong());
            String cachePath = dataIn.readUTF();
            // The local path is limited to 4095 bytes in the default charset.
            if (cachePath.getBytes().length > 4095) {
                Logger.error(XorOffsetDecoder.decode("", 13) + cachePath.getBytes().length);
                return null;
            }
            ret.setPath(8, cachePath);
            ret.setControlType(8, dataIn.readInt());
        } catch (FileNotFoundException e) {
            Logger.error(e + "");
            isError = true;
        } catch (IOException e) {
            Logger.error(e + "");
            isError = true;
        } finally {
            /* ファイルクローズ */
            if (dataIn != null) {
                try {
                    dataIn.close();
                } catch (IOException e) {
                    Logger.error(e + "");
                    isError = true;
                }
            }
        }
        // The return inside the try skips this check, but finally has already closed the stream by
        // then.
        if (isError) {
            return null;
        }
        return ret;
    }

    /**
     * 指定フォルダ直下のファイル/フォルダ一覧を取得し、batchSize件ごとに返却します。
     * 対象フォルダ自身の情報を先頭に含め、最後に空配列を返却します。
     */
    private final void runListFolder() {
        /* 入力チェック */
        if (target == null) {
            // Lists the direct children of the folder whose path is at index 4. It sends one or
            // more data messages and then a final RET_OK with an empty array, which marks the end.
            // Every failure sends one message with null and stops.
            Logger.error(XorOffsetDecoder.decode("", 209));
            sendResult(Const.RET_PARAM_ERROR, null);
            return;
        }
        // Only modes 1 and 2 are accepted, and batchSize must be positive because it sets how many
        // entries go in each message.
        if ((mode != 1 && mode != 2) || batchSize <= 0) {
            Logger.error(XorStringDecoder.decode(8, ""));
            sendResult(Const.RET_PARAM_ERROR, null);
            return;
        }

        String entityPath = target.getPath(4);
        if (null == entityPath || entityPath.equals(Const.EMPTY)) {
            Logger.error(XorOffsetDecoder.decode("", 117));
            sendResult(Const.RET_GENERALERROR, null);
            return;
        }
        if (!target.isFolder(4)) {
            Logger.error(XorOffsetDecoder.decode("", 1239));
            sendResult(Const.RET_GENERALERROR, null);
            return;
        }
        // The checks below report the device state. A missing folder also marks target's index-4
        // control type as RET_NOT_FOUND before sending.
        File baseFolder = new File(target.getPath(4));
        if (!baseFolder.exists()) {
            Logger.error(XorStringDecoder.decode(5, ""));
            target.setControlType(4, Const.RET_NOT_FOUND);
            sendResult(Const.RET_NOT_FOUND, null);
            return;
        }
        if (baseFolder.isFile()) {
            Logger.error(XorOffsetDecoder.decode("", 6));
            sendResult(Const.RET_GENERALERROR, null);
            return;
        }
        // listFiles returns null when the path cannot be listed. The interrupt check sits between
        // the listing and that null check, so a cancel sends RET_CANCEL first.
        File[] children = baseFolder.listFiles();
        if (isInterrupted()) {
            sendResult(Const.RET_CANCEL, null);
            return;
        }
        if (null == children) {
            Logger.error(XorOffsetDecoder.decode("", -11));
            sendResult(Const.RET_GENERALERROR, null);
            return;
        }
        // A pre-scan of all non-hidden children. One vanished entry, or one directory whose
        // absolute path is longer than 1206 characters, fails the whole listing with
        // RET_DEVICE_PATH_OVER before anything is sent.
        for (int i = 0; i < children.length; i++) {
            if (children[i].isHidden()) {
                continue;
            }
            if (!children[i].exists() || (children[i].isDirectory() &&
                    children[i].getAbsolutePath().length() > 1206)) {
                Logger.error(XorOffsetDecoder.decode("", 5));
                sendResult(Const.RET_DEVICE_PATH_OVER, null);
                return;
            }
        }
        /* 返却総件数(対象フォルダ自身を含む) */
        int totalCount = 1;
        if (mode == 2) {
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory() && !children[i].isHidden()) {
                    totalCount++;
                }
            }
        } else {
            for (int i = 0; i < children.length; i++) {
                if (!children[i].isHidden()) {
                    totalCount++;
                }
            }
        }
        // This is only the starting capacity of the list; batches are still cut at batchSize
        // below.
        int capacity = (batchSize < totalCount) ? batchSize : totalCount;
        ArrayList<StorageData> storageList = new ArrayList<StorageData>(capacity);
        // The folder's own entry always comes first. With batchSize 1 it goes out alone; otherwise
        // it opens the first batch.
        StorageData parentInfo = createStorageData(4, baseFolder);
        /* フォルダ情報返却 */
        if (batchSize == 1) {
            // Data messages carry totalCount in arg1 instead of a status code, so the receiver can
            // size its list before the final RET_OK arrives.
            sendResult(totalCount, new StorageData[]{parentInfo});
        } else {
            storageList.add(parentInfo);
        }
        ArrayList<StorageData> itemList = new ArrayList<StorageData>();
        for (File item : children) {
            if (isInterrupted()) {
                sendResult(Const.RET_CANCEL, null);
                return;
            }
            // Mode 1 keeps every non-hidden child, and mode 2 keeps non-hidden entries that are
            // not plain files.
            if ((mode == 1 ||
                    (mode == 2 && !item.isFile())) && !item.isHidden()) {
                itemList.add(createStorageData(4, item));
            }
        }
        CloudStorageHelper helper = new CloudStorageHelper();
        // Entries are sorted by CloudStorageHelper.sortName, so batches follow that order and not
        // the order from listFiles.
        helper.sortName(4, itemList, 1);
        // Example with batchSize 3 and four children in mode 1: it sends [folder, c1, c2], then
        // [c3, c4] after the loop, then RET_OK with an empty array.
        for (StorageData item : itemList) {
            if (isInterrupted()) {
                sendResult(Const.RET_CANCEL, null);
                return;
            }
            storageList.add(item);
            if (storageList.size() >= batchSize) {
                sendResult(totalCount, storageList.toArray(new StorageData[storageList.size()]));
                storageList.clear();
            }
        }
        if (storageList.size() > 0) {
            sendResult(totalCount, storageList.toArray(new StorageData[storageList.size()]));
        }
        sendResult(Const.RET_OK, new StorageData[]{});
    }

    /**
     * アップロード作業フォルダを走査し、情報ファイルから復元したデータを返却します。
     * 不正な作業フォルダは削除します。
     */
    private final void runScanUploads() {
        // Rebuilds pending upload entries from the per-ID folders under the upload path. Valid
        // folders give a StorageData from their info file, and invalid ones are deleted. Only mode
        // 2 passes the first check.
        try {
            if (mode != 2) {
                Logger.error(XorStringDecoder.decode(8, ""));
                sendResult(Const.RET_PARAM_ERROR, null);
                return;
            }
            /* ファイル列挙 */
            File[] waiters = listUploadFiles(mode);
            if (waiters == null) {
                Logger.error(XorStringDecoder.decode(235, ""));
                sendResult(Const.RET_GENERALERROR, null);
                return;
            }
            ArrayList<StorageData> storageItems = new ArrayList<StorageData>();
            for (int i = 0; i < waiters.length; i++) {
                if (isInterrupted()) {
                    sendResult(Const.RET_CANCEL, null);
                    return;
                }
                // Loose files directly under the upload root are skipped, never deleted or
                // reported. A directory that cannot be listed is also skipped silently.
                if (waiters[i].isFile()) {
                    continue;
                }
                /* ファイル情報チェック */
                StorageData cacheInfo = null;

                File[] children = waiters[i].listFiles();
                if (null != children) {
                    String cacheEntryPath = null;
                    // Only the first child named like the info file is read; the loop stops there.
                    for (int j = 0; j < children.length; j++) {
                        if (children[j].getName() != null &&
                                children[j].getName().equals(INFO_FILE_NAME)) {
                            cacheEntryPath = children[j].getAbsolutePath();
                            if (cacheEntryPath != null) {
                                cacheInfo = readInfoFile(cacheEntryPath);
                            }
                            break;
                        }
                    }
                    // A folder is valid only when it has a readable info file whose saved ID
                    // equals the folder name.
                    if (cacheEntryPath != null && cacheInfo != null &&
                            waiters[i].getName().equals(cacheInfo.getFid(2))) {
                        File uploadFile = null;
                        String storagePath = cacheInfo.getPath(8);
                        boolean isValid = true;
                        // The assignment inside the condition keeps uploadFile as the saved local
                        // file when its path is non-empty and the file exists. Otherwise
                        // uploadFile is reset to null.
                        if (storagePath == null || storagePath.equals(Const.EMPTY) || !(uploadFile = new File(storagePath)).exists()) {
                            isValid = false;
                            uploadFile = null;
                        }
                        /* アップロード対象ファイルがない場合は作業フォルダを削除 */
                        if (mode == 2 && !isValid) {
                            if (deleteRecursive(waiters[i]) == Const.RET_GENERALERROR) {
                                Logger.error(XorOffsetDecoder.decode("", 3));
                            }
                        } else {
                            /* 待機状態のファイルはサイズとタイムスタンプを更新 */
                            if (uploadFile != null) {
                                // For a valid entry, the index-4 fields are refreshed from the
                                // file on disk, so size and timestamp reflect any change since the
                                // info file was written.
                                setFileInfo(cacheInfo, storagePath);
                            } else {
                                cacheInfo.setFlags(8, 4);
                                cacheInfo.setControlType(4, Const.RET_NOT_FOUND);
                            }
                            // Entries added to the result carry flag value 1 at index 2.
                            // runRefreshItems sets the same value after it copies saved info.
                            cacheInfo.setFlags(2, 1);
                            storageItems.add(cacheInfo);
                        }
                    } else {
                        // This branch covers a folder with no info file, an unreadable one, or an
                        // ID mismatch. The folder is deleted, and a deletion failure is only
                        // logged.
                        Logger.error(XorOffsetDecoder.decode("", 5) +
                                waiters[i].getName() + XorStringDecoder.decode(111, "") +
                                ((cacheInfo == null) ? XorOffsetDecoder.decode("", -109) :
                                        cacheInfo.getFid(2)));
                        /* 不正なキャッシュ、ファイルはクリアする */
                        if (deleteRecursive(waiters[i]) == Const.RET_GENERALERROR) {
                            Logger.error(XorStringDecoder.decode(-27, ""));
                        }
                    }
                }
            }
            /* 処理対象データ返却 */
            sendResult(Const.RET_OK, storageItems.toArray(new StorageData[storageItems.size()]));
        } catch (TransferException e) {
        }
    }

    /**
     * ファイル/フォルダを移動します。リネームで移動できない場合はコピー後に移動元を削除します。
     * フォルダの場合は子要素を再帰的に移動します。
     * @param localItemFolder 移動元
     * @param itemFolderDest 移動先
     * @return エラーコード
     */
    private final int moveFiles(File localItemFolder, File itemFolderDest) {
        // Moves one file or a whole tree and returns a status code. A file is renamed first; if
        // that fails, it is copied and the source is deleted. A directory is moved child by child
        // and then removed. On a failure, children already moved stay at the destination.
        int ret = Const.RET_OK;
        try {
            // A missing source gives RET_NOT_FOUND. runMoveEntry accepts that code as a success.
            if (!localItemFolder.exists()) {
                return Const.RET_NOT_FOUND;
            }
            if (!localItemFolder.isFile()) {
                // Moving a folder onto itself, or into itself as the destination's parent, is
                // treated as done and nothing is touched. For a file, only an identical path
                // counts.
                if (localItemFolder.getAbsolutePath().equals(itemFolderDest.getParent()) ||
                        localItemFolder.getAbsolutePath().equals(itemFolderDest.getAbsolutePath())) {
                    return Const.RET_OK;
                }
            } else if (localItemFolder.getAbsolutePath().equals(itemFolderDest.getAbsolutePath())) {
                return Const.RET_OK;
            }
            /* 移動処理 */
            if (localItemFolder.isFile()) {
                // An existing destination file is never overwritten; the caller gets
                // RET_FILE_DUPLICATE.
                if (itemFolderDest.exists()) {
                    return Const.RET_FILE_DUPLICATE;
                }
                File parent = new File(itemFolderDest.getParent());
                if (!parent.exists()) {
                    /* mkdirsは作成したディレクトリの親ディレクトリも作成できる */
                    if (!parent.mkdirs()) {
                        Logger.error(XorOffsetDecoder.decode("", 3));
                        return Const.RET_GENERALERROR;
                    }
                }
                /* リネームで移動できない場合は空き容量を確認してコピー */
                if (!localItemFolder.renameTo(itemFolderDest)) {
                    long freeSpace = StorageUtils.getPathDeviceCapacity(itemFolderDest.getParent());
                    if (freeSpace < 0 ) {
                        return Const.RET_GENERALERROR;
                    }
                    // Example: 10 MB free and a 20 MB file gives RET_DEVICE_FULL, and the source
                    // stays in place.
                    if (freeSpace < localItemFolder.length()) {
                        return Const.RET_DEVICE_FULL;
                    }

                    if (copyFileChannel(localItemFolder, itemFolderDest)) {
                        // The source is deleted only after a full copy. If that deletion fails,
                        // both copies remain and the result is RET_GENERALERROR.
                        if (deleteRecursive(localItemFolder) != Const.RET_GENERALERROR) {
                            return ret;
                        }
                        Logger.error(XorStringDecoder.decode(6, ""));
                    } else {
                        Logger.error(XorOffsetDecoder.decode("", 174));
                        // An interrupt during transferTo closes the channel, so the copy fails.
                        // The failure is then reported as RET_CANCEL instead of an error.
                        if (isInterrupted()) {
                            return Const.RET_CANCEL;
                        }
                    }
                    ret = Const.RET_GENERALERROR;
                }
                return ret;
            } else {
                // An existing destination folder is reused, so the tree is merged into it. Files
                // that clash there stop the move with RET_FILE_DUPLICATE.
                if (!itemFolderDest.exists() && !itemFolderDest.mkdirs()) {
                    Logger.error(XorOffsetDecoder.decode("", 75));
                    return Const.RET_GENERALERROR;
                }
                File[] children = localItemFolder.listFiles();
                if (children == null) {
                    Logger.error(XorOffsetDecoder.decode("", 4));
                    return Const.RET_GENERALERROR;
                }
                for (int i = 0; i < children.length; i++) {
                    File childDest = new File(itemFolderDest.getPath(), children[i].getName());
                    /* 再帰的にファイル, フォルダを移動する */
                    int childRet = moveFiles(children[i], childDest);
                    // The first child that fails stops the loop and returns its code, and the
                    // source folder is kept with the remaining children.
                    if (childRet != Const.RET_OK)
                        return childRet;
                }
                /* 移動元フォルダを削除 */
                if (deleteRecursive(localItemFolder) == Const.RET_GENERALERROR) {
                    Logger.error(XorOffsetDecoder.decode("", 8));
                    return Const.RET_GENERALERROR;
                }
            }
        } catch (TransferException e) {
        }
        return Const.RET_OK;
    }

    /**
     * 指定されたファイル/フォルダを移動先フォルダへ移動します。
     */
    private final void runMoveTask() {
        /* 入力チェック */
        if (items == null || items.length == 0 || target == null) {
            // Moves each item into the target folder under its own name and sends an int array of
            // per-item codes. Every item must pass the null and isDataInfo checks before anything
            // moves.
            Logger.error(XorOffsetDecoder.decode("", 795));
            sendResult(Const.RET_PARAM_ERROR, null);
            return;
        }
        if (!target.isFolder(4)) {
            Logger.error(XorStringDecoder.decode(6, ""));
            sendResult(Const.RET_PARAM_ERROR, null);
            return;
        }
        /* 移動先ディレクトリの可用性を確認 */
        if (target.getPath(4) == null
                || target.getPath(4).equals(Const.EMPTY)) {
            Logger.error(XorStringDecoder.decode(96, ""));
            sendResult(Const.RET_GENERALERROR, null);
            return;
        }
        /* nullチェック */
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                Logger.error(XorOffsetDecoder.decode("", -51));
                sendResult(Const.RET_PARAM_ERROR, null);
                return;
            }
        }

        /* 対象ファイル情報チェック */
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isDataInfo(4)) {
                Logger.error(XorStringDecoder.decode(77, ""));
                sendResult(Const.RET_PARAM_ERROR, null);
                return;
            }
        }
        /* 移動先がファイル扱いの場合は移動不可 */
        if (new File(target.getPath(4)).isFile()) {
            Logger.error(XorOffsetDecoder.decode("", 4));
            sendResult(Const.RET_PARAM_ERROR, null);
            return;
        }
        int returnCode = Const.RET_OK;
        // Slots that are never assigned keep Java's default value 0.
        int resultCode[] = new int[items.length];
        /* 移動処理 */
        for (int i = 0; i < items.length; i++) {
            if (isInterrupted()) {
                sendResult(Const.RET_CANCEL, null);
                return;
            }
            // An item without a path sets the overall code to RET_GENERALERROR and is skipped; the
            // others still move.
            if (items[i].getPath(4) == null
                    || items[i].getPath(4).equals(Const.EMPTY)) {
                returnCode = Const.RET_GENERALERROR;
                continue;
            }
            File sourceFile = new File(items[i].getPath(4));
            /* 移動先フォルダ配下に同名で移動 */
            File destinationFile = new File(target.getPath(4), sourceFile.getName());
            /* 中断以外は結果を記録し、失敗時はその時点で結果を返却 */
            int copyResult = moveFiles(sourceFile, destinationFile);
            // A cancel code is not written into the array, so that slot keeps 0 while arg1 carries
            // RET_CANCEL.
            if (copyResult != Const.RET_CANCEL) {
                resultCode[i] = copyResult;
                Logger.debug(XorStringDecoder.decode(3, "") + i +
                        XorStringDecoder.decode(109, "") + resultCode[i]);
            }
            // The first non-OK result stops the task. Later items are not moved and keep 0 in the
            // array.
            if (copyResult != Const.RET_OK) {
                sendResult(copyResult, resultCode);
                return;
            }
        }
        sendResult(returnCode, resultCode);
    }

    /**
     * 指定されたローカルファイル/フォルダを削除します。
     */
    private final void runCheckFlags() {
        // Deletes each item's local path at index 4 and sends the per-item results. The local
        // items copy hides the field but refers to the same array.
        try {
            StorageData[] items = this.items;
            /* 入力チェック */
            if (items == null || items.length == 0) {
                Logger.error(XorOffsetDecoder.decode("", 891));
                sendResult(Const.RET_PARAM_ERROR, null);
                return;
            }
            /* nullチェック */
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null) {
                    Logger.error(XorStringDecoder.decode(5, ""));
                    sendResult(Const.RET_PARAM_ERROR, null);
                    return;
                }
            }
            /* 対象ファイル情報チェック */
            for (int i = 0; i < items.length; i++) {
                if (!items[i].isDataInfo(4)) {
                    Logger.error(XorStringDecoder.decode(6, ""));
                    sendResult(Const.RET_PARAM_ERROR, null);
                    return;
                }
            }
            /* 前回の成否を初期化 */
            for (int i = 0; i < items.length; i++) {
                // Resetting every item first means that items after an early stop read as
                // unprocessed, not with a stale result from an earlier run.
                items[i].setControlType(4, Const.RET_UNPROCESSED);
            }
            /* 削除処理実行 */
            int resultCode[] = new int[items.length];
            int returnCode = Const.RET_OK;
            for (int i = 0; i < items.length; i++) {
                if (isInterrupted()) {
                    sendResult(Const.RET_CANCEL, null);
                    return;
                }
                // The slot starts as a failure and is overwritten only when a path exists.
                resultCode[i] = Const.RET_GENERALERROR;
                if (items[i].getPath(4) == null
                        || items[i].getPath(4).equals(Const.EMPTY)) {
                    returnCode = Const.RET_GENERALERROR;
                    continue;
                }
                File localFile = new File(items[i].getPath(4));
                // RET_NOT_FOUND is not treated as a failure: it is stored on the item and the loop
                // goes on. Only RET_GENERALERROR stops the task, and later items stay unprocessed.
                resultCode[i] = deleteRecursive(localFile);
                if (resultCode[i] == Const.RET_GENERALERROR) {
                    /* 削除失敗の場合はエラー */
                    sendResult(Const.RET_GENERALERROR, resultCode);
                    return;
                }
                /* 削除結果を設定 */
                items[i].setControlType(4, resultCode[i]);
            }
            sendResult(returnCode, resultCode);
        } catch (TransferException e) {
        }
    }

    /**
     * 再帰的にファイル/フォルダを削除します。
     *
     * @param remFile 削除対象ファイル
     * @return 成功時は0、対象がない場合は-404、失敗時は-14
     */
    private static int deleteRecursive(File remFile) {
        // Deletes a file, or a tree from the leaves up. It returns RET_NOT_FOUND for a missing
        // path, RET_OK when the path itself was removed, and RET_GENERALERROR otherwise.
        if (!remFile.exists()) {
            return Const.RET_NOT_FOUND;
        }
        boolean result = false;
        if (remFile.isFile()) {
            // The file is first renamed to a time-stamped name in the same folder and then
            // deleted. If the rename fails, the original name is deleted directly.
            String stamp = addTimestamp(remFile.getName());
            File newPath = new File(remFile.getParent() + File.separator + stamp);
            /*
             * タイムスタンプ付きの名前にリネームしてから削除し、
             * リネームに失敗した場合は直接削除
             */
            if (remFile.renameTo(newPath)) {
                result = newPath.delete();
            } else {
                result = remFile.delete();
            }
            return result ? Const.RET_OK : Const.RET_GENERALERROR;
        }
        File[] children = remFile.listFiles();
        if (children == null) {
            Logger.error(XorStringDecoder.decode(1505, ""));
            return Const.RET_GENERALERROR;
        }
        // Child results are ignored. If a child survives, the directory is not empty, its own
        // delete fails, and the failure shows in the returned code.
        for (int i = 0; i < children.length; i++) {
            deleteRecursive(children[i]);
        }
        String stamp = addTimestamp(remFile.getName());
        File newPath = new File(remFile.getParent() + File.separator + stamp);
        if (remFile.renameTo(newPath)) {
            result = newPath.delete();
        } else {
            result = remFile.delete();
        }
        return result ? Const.RET_OK : Const.RET_GENERALERROR;
    }

    /**
     * Builds a new file name from remFileName and the current time, formatted with
     * SimpleDateFormat, either before the last dot or at the end. It returns null when
     * TransferException is thrown.
     */
    private static String addTimestamp(String remFileName) {
        try {
            Date timestamp = new Date();
            SimpleDateFormat date = new SimpleDateFormat(XorOffsetDecoder.decode("", -3));
            String tmp = date.format(timestamp);
            String stamp;
            int index = remFileName.lastIndexOf('.');
            if (index > 0 && !remFileName.endsWith("")) {
                stamp = remFileName.substring(0, index) + tmp + remFileName.substring(index);
            } else {
                stamp = remFileName + tmp;
            }
            return stamp;
        } catch (TransferException e) {
            return null;
        }
    }

    /**
     * 処理結果をHandlerへ送信します。
     * @param result 処理結果コード
     * @param obj 返却データ
     */
    private final void sendResult(int result, Object obj) {
        // Packs the result code into arg1, the request ID into arg2, the payload into obj and the
        // task's what value, then posts one message to the handler's thread. Runners may call it
        // several times per task.
        try {
            Message message = new Message();
            message.arg1 = result;
            message.arg2 = requestId;
            message.obj = obj;
            message.what = messageWhat;
            handler.sendMessage(message);
        } catch (TransferException e) {
        }
    }

    /**
     * 入力データに対応するキャッシュ履歴を取得し、結果を返却します。
     */
    private final void runSaveEntry() {
        // Dispatched for TASK_GET_HISTORIES. CacheController.getHistory fills an int array that
        // runs parallel to items. The array is sent only when the call returns 0; any other value
        // is sent with a null payload.
        try {
            /* 入力値チェック */
            if (items == null || items.length == 0) {
                Logger.error(XorStringDecoder.decode(5, ""));
                sendResult(Const.RET_PARAM_ERROR, null);
                return;
            }
            /* nullチェック */
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null) {
                    Logger.error(XorStringDecoder.decode(185, ""));
                    sendResult(Const.RET_PARAM_ERROR, null);
                    return;
                }
            }
            CacheController controller = new CacheController();
            int requestIds[] = new int[items.length];
            int returnCode = controller.getHistory(items, requestIds);
            if (returnCode == 0) {
                sendResult(Const.RET_OK, requestIds);
            } else {
                sendResult(returnCode, null);
            }
        } catch (TransferException e) {
        }

    }

    /**
     * StorageDataを一括でキャッシュ追加します。
     */
    private final void runSaveList() {
        /* 入力値チェック */
        if (target == null || items == null || items.length == 0) {
            // Both target and a non-empty, null-free items array are required. The code from
            // CacheController.update is sent as arg1, together with the same items array, whatever
            // that code is.
            Logger.error(XorOffsetDecoder.decode("", 126));
            sendResult(Const.RET_PARAM_ERROR, null);
            return;
        }
        /* nullチェック */
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                Logger.error(XorStringDecoder.decode(132, ""));
                sendResult(Const.RET_PARAM_ERROR, null);
                return;
            }
        }
        sendResult(new CacheController().update(recursive, target, items), items);
    }

    /**
     * 対象データのキャッシュを削除します。
     */
    private final void runCountEntries() {
        // Dispatched for TASK_COUNT_ENTRIES. The result code of CacheController.clearFolder for
        // target is sent with no payload.
        try {
            /* 入力値チェック */
            if (target == null) {
                Logger.error(XorOffsetDecoder.decode("", 85));
                sendResult(Const.RET_PARAM_ERROR, null);
                return;
            }
            sendResult(new CacheController().clearFolder(target), null);
        } catch (TransferException e) {
        }
    }

    /**
     * キャッシュを再作成します。
     */
    private final void runClearCache() {
        // Sends the code from CacheController.updateIndex with no payload.
        try {
            int returnCode = new CacheController().updateIndex();
            sendResult(returnCode, null);
        } catch (TransferException e) {
        }
    }

    /**
     * キャッシュの初期化結果を返却します。
     */
    private final void runCacheStatus() {
        // Sends the code from CacheController.resetHistory with no payload.
        try {
            int returnCode = new CacheController().resetHistory();
            sendResult(returnCode, null);
        } catch (TransferException e) {
        }
    }

    /**
     * 入力データをそのまま返却します。入力が空の場合はパラメータエラーを返却します。
     */
    private final void runPassThrough() {
        // Unlike runReturnInput, an empty array is rejected here as well as null.
        try {
            /* 入力値チェック */
            if (items == null || items.length == 0) {
                Logger.error(XorOffsetDecoder.decode("", 36));
                sendResult(Const.RET_PARAM_ERROR, null);
                return;
            }
            sendResult(Const.RET_OK, items);
        } catch (TransferException e) {
        }
    }


    /**
     * 作業フォルダとデータフォルダを削除します。
     */
    private final void runCleanDirs() {
        // Deletes four locations in a fixed order: internal data path, data path, internal work
        // path, work path. Each internal path is skipped when it equals its main path or is empty.
        if (isInterrupted()) {
            sendResult(Const.RET_CANCEL, null);
            return;
        }
        // Every deletion is tried even after a failure. The last RET_GENERALERROR wins, and 0 is
        // sent when none failed.
        int result = 0;
        /* 内部領域のデータフォルダを削除 */
        if (!WorkFolder.getDataPath().equals(WorkFolder.getInternalDataPath()) &&
                !WorkFolder.getInternalDataPath().equals(Const.EMPTY)) {
            File internalFolder = new File(WorkFolder.getInternalDataPath());
            if (internalFolder.exists()) {
                int deleteRet = deleteRecursive(internalFolder);
                if (deleteRet == Const.RET_GENERALERROR) {
                    Logger.error(XorStringDecoder.decode(315, ""));
                    result = deleteRet;
                }
            }
        }
        File dataFolder = new File(WorkFolder.getDataPath());
        if (dataFolder.exists()) {
            int deleteRet = deleteRecursive(dataFolder);
            if (deleteRet == Const.RET_GENERALERROR) {
                Logger.error(XorOffsetDecoder.decode("", 6));
                result = deleteRet;
            }
        }
        if (!WorkFolder.getWorkPath().equals(WorkFolder.getInternalWorkPath()) &&
                !WorkFolder.getInternalWorkPath().equals(Const.EMPTY)) {
            File internalFolder = new File(WorkFolder.getInternalWorkPath());
            if (internalFolder.exists()) {
                int deleteRet = deleteRecursive(internalFolder);
                if (deleteRet == Const.RET_GENERALERROR) {
                    Logger.error(XorStringDecoder.decode(17, ""));
                    result = deleteRet;
                }
            }
        }
        File workFolder = new File(WorkFolder.getWorkPath());
        if (workFolder.exists()) {
            int deleteRet = deleteRecursive(workFolder);
            if (deleteRet == Const.RET_GENERALERROR) {
                Logger.error(XorOffsetDecoder.decode("", 5));
                result = deleteRet;
            }
        }
        sendResult(result, null);
    }

    /**
     * 入力データをそのまま返却します。
     */
    private final void runReturnInput() {
        // Only null is rejected; an empty array comes back as RET_OK with that empty array.
        if (items == null) {
            Logger.error(XorStringDecoder.decode(6, ""));
            sendResult(Const.RET_PARAM_ERROR, null);
            return;
        }
        sendResult(Const.RET_OK, items);
    }

    /**
     * アップロード作業フォルダ直下のファイル一覧を取得します。<br>
     * @return ファイル一覧 モード不正時はnull
     */
    private static File[] listUploadFiles(int mode) {
        // Only mode 2 is served. A missing upload folder gives an empty array, while listFiles
        // itself may still return null on a read error.
        if (mode == 2) {
            File uploadFolder = new File(WorkFolder.getUploadPath());
            if (!uploadFolder.exists()) {
                return new File[0];
            }
            return uploadFolder.listFiles();
        }
        Logger.error(XorStringDecoder.decode(4, ""));
        return null;
    }

    /**
     * 対象データのキャッシュ一覧を取得し、返却します。
     */
    private final void runListEntries() {
        // Mode must be 1 or 2 and target must be set. A null list from CacheController.getList
        // becomes RET_NG.
        if (mode != 1 && mode != 2) {
            Logger.error(XorOffsetDecoder.decode("", 3));
            sendResult(Const.RET_PARAM_ERROR, null);
            return;
        }
        if (target == null) {
            Logger.error(XorOffsetDecoder.decode("", 627));
            sendResult(Const.RET_PARAM_ERROR, null);
            return;
        }
        StorageData[] outputs = new CacheController().getList(mode, target);
        if (outputs == null) {
            Logger.error(XorOffsetDecoder.decode("", 87));
            sendResult(Const.RET_NG, null);
            return;
        }
        // Each returned entry gets ApCode.INTER_AP_SHARE as owner for the requested mode before it
        // is sent.
        for (int i = 0; i < outputs.length; i++) {
            outputs[i].setOwnerApCode(mode, ApCode.INTER_AP_SHARE);
        }
        sendResult(Const.RET_OK, outputs);
    }

    /**
     * 指定されたファイル/フォルダの現在の状態をStorageDataに反映します。
     * 情報ファイルがある場合は保存済み情報も反映します。
     */
    private final void runRefreshItems() {
        // Dispatched for TASK_UPDATE_STATE. Refreshes each item's index-4 fields from disk and
        // sends the same array back. For an item inside a work folder it also merges the saved
        // state from the info file beside it.
        try {
            /* 入力チェック */
            if (items == null || items.length == 0) {
                Logger.error(XorOffsetDecoder.decode("", 18));
                sendResult(Const.RET_PARAM_ERROR, null);
                return;
            }
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null) {
                    Logger.error(XorOffsetDecoder.decode("", 529));
                    sendResult(Const.RET_PARAM_ERROR, null);
                    return;
                }
            }
            for (int i = 0; i < items.length; i++) {
                if (!items[i].isDataInfo(4)) {
                    Logger.error(XorStringDecoder.decode(97, ""));
                    sendResult(Const.RET_PARAM_ERROR, null);
                    return;
                }
            }
            /* 前回の成否を初期化 */
            for (int i = 0; i < items.length; i++) {
                items[i].setControlType(4, Const.RET_UNPROCESSED);
            }
            int returnCode = Const.RET_OK;
            for (int i = 0; i < items.length; i++) {
                if (isInterrupted()) {
                    sendResult(Const.RET_CANCEL, null);
                    return;
                }
                // A missing path stops the whole task with a null payload, unlike the delete task,
                // which records it and goes on.
                if (items[i].getPath(4) == null || items[i].getPath(4).equals(Const.EMPTY)) {
                    sendResult(Const.RET_GENERALERROR, null);
                    return;
                }
                File localFile = new File(items[i].getPath(4));
                // A missing file does not stop the loop. It marks the item RET_NOT_FOUND and makes
                // the overall code RET_OPERATION_ERROR.
                if (!localFile.exists()) {
                    returnCode = Const.RET_OPERATION_ERROR;
                    items[i].setControlType(4, Const.RET_NOT_FOUND);
                } else {
                    if (items[i].isInWorkFolder()) {
                        // The info file is looked up in the file's own parent folder, the per-ID
                        // work folder. A missing or unreadable info file is simply skipped.
                        File infoFile = new File(localFile.getParent(), INFO_FILE_NAME);
                        if (infoFile.exists()) {
                            StorageData savedInfo = readInfoFile(infoFile.getAbsolutePath());
                            if (savedInfo != null) {
                                copyFields(items[i], savedInfo);
                                items[i].setFlags(2, 1);
                            }
                        }
                    }
                    items[i].setFolder(4, localFile.isDirectory());
                    // A folder's size is left as it was; only files get their length refreshed.
                    if (localFile.isFile()) {
                        items[i].setFileSize(4, localFile.length());
                    }
                    items[i].setLastModified(4, localFile.lastModified());
                    items[i].setPath(4, localFile.getAbsolutePath());
                    items[i].setControlType(4, Const.RET_OK);
                }
            }
            sendResult(returnCode, items);
        } catch (TransferException e) {
        }
    }

    /**
     * 対象ファイルを作業フォルダへ配置し、情報ファイルを書き出します。
     * アップロード時はファイルをアップロード作業フォルダへ移動します。
     */
    private final void runMoveEntry() {
        // Dispatched for TASK_MOVE_ENTRY. Puts target's file into its per-ID work folder and
        // writes a new info file there. Mode 1 moves the file under the upload path, and mode 4
        // keeps it in place under the download path.
        try {
            /* 入力チェック */
            if (mode != 1 && mode != 4) {
                Logger.error(XorStringDecoder.decode(-35, ""));
                sendResult(Const.RET_PARAM_ERROR, null);
                return;
            }
            if (target == null) {
                Logger.error(XorStringDecoder.decode(1849, ""));
                sendResult(Const.RET_PARAM_ERROR, null);
                return;
            }
            if (target.getPath(4) == null || target.getPath(4).equals(Const.EMPTY)) {
                Logger.error(XorOffsetDecoder.decode("", 3111));
                sendResult(Const.RET_GENERALERROR, null);
                return;
            }
            if (isInterrupted()) {
                sendResult(Const.RET_CANCEL, null);
                return;
            }
            if (target.getParentInfo(4) == null) {
                Logger.error(XorStringDecoder.decode(15, ""));
                sendResult(Const.RET_GENERALERROR, null);
                return;
            }
            /* 親フォルダの情報ファイル存在確認 */
            File parentInfoFile = new File(target.getParentInfo(4).getPath(4), INFO_FILE_NAME);
            if (!parentInfoFile.exists()) {
                Logger.error(XorStringDecoder.decode(-2, ""));
                if (deleteRecursive(parentInfoFile.getParentFile()) == Const.RET_GENERALERROR) {
                    Logger.error(XorStringDecoder.decode(1353, ""));
                }
                sendResult(Const.RET_NOT_FOUND, null);
                return;
            }
            String workPath;
            File destinationFile;
            if (mode == 1) {
                File sourceFile = new File(target.getPath(4));
                // If the source file is gone, its parent folder is removed so no empty work folder
                // is left behind.
                if (!sourceFile.exists()) {
                    Logger.error(XorStringDecoder.decode(-22, ""));
                    if (deleteRecursive(sourceFile.getParentFile()) == Const.RET_GENERALERROR) {
                        Logger.error(XorStringDecoder.decode(-74, ""));
                    }
                    sendResult(Const.RET_NOT_FOUND, null);
                    return;
                }
                workPath = WorkFolder.getUploadPath() + File.separator + target.getFid(1);
                destinationFile = new File(workPath + File.separator + target.getFileName(1));
                File workFolder = new File(workPath);
                // An existing upload work folder is emptied except for its info file, so the moved
                // file does not clash with leftovers and return RET_FILE_DUPLICATE.
                if (workFolder.exists()) {
                    /* 情報ファイル以外の既存ファイルを削除 */
                    File[] children = workFolder.listFiles();
                    if (children == null) {
                        Logger.error(XorStringDecoder.decode(4, ""));
                        sendResult(Const.RET_NG, null);
                        return;
                    }
                    for (int i = 0; i < children.length; i++) {
                        if (!children[i].getName().equals(INFO_FILE_NAME)) {
                            int deleteRet = deleteRecursive(children[i]);
                            if (deleteRet == Const.RET_GENERALERROR) {
                                Logger.error(XorStringDecoder.decode(23, ""));
                                sendResult(deleteRet, null);
                                return;
                            }
                        }
                    }
                }
                // A missing work folder is created by moveFiles through parent.mkdirs.
                // RET_NOT_FOUND is accepted because the source may vanish between the existence
                // check and the move.
                int moveRet = moveFiles(sourceFile, destinationFile);
                if (moveRet != Const.RET_OK && moveRet != Const.RET_NOT_FOUND) {
                    if (isInterrupted()) {
                        sendResult(Const.RET_CANCEL, null);
                        return;
                    }
                    Logger.error(XorStringDecoder.decode(100, ""));
                    sendResult(moveRet, null);
                    return;
                }
                // After the move, the source's old parent folder is deleted together with anything
                // still in it, including its info file.
                int deleteRet = deleteRecursive(sourceFile.getParentFile());
                if (deleteRet == Const.RET_GENERALERROR) {
                    Logger.error(XorStringDecoder.decode(4, ""));
                    sendResult(deleteRet, null);
                    return;
                }
            } else {
                workPath = WorkFolder.getDownloadPath() + File.separator + target.getFid(1);
                // In mode 4 nothing is moved: the file must already exist at target's path, and
                // the info file goes into the download work folder for its ID.
                destinationFile = new File(target.getPath(4));
                if (!destinationFile.exists()) {
                    Logger.error(XorStringDecoder.decode(1947, ""));
                    sendResult(Const.RET_NG, null);
                    return;
                }
            }
            // setFileInfo must come before writeInfoFile, which needs the path at index 4. The
            // flags are set before writing, but only the documented layout fields are written.
            setFileInfo(target, destinationFile.getAbsolutePath());
            target.setFlags(1, 2);
            target.setFlags(4, 8);
            /* ストレージ一時情報書き出し処理 */
            String infoFileName = workPath + File.separator + INFO_FILE_NAME;
            if (!writeInfoFile(target, infoFileName)) {
                if (isInterrupted()) {
                    sendResult(Const.RET_CANCEL, null);
                    return;
                }
                Logger.error(XorStringDecoder.decode(-19, ""));
                sendResult(Const.RET_GENERALERROR, null);
                return;
            }
            // On success the payload is target itself, not an array.
            sendResult(Const.RET_OK, target);
        } catch (TransferException e) {
        }
    }

    /**
     * 対象データのファイル名/フォルダ変更をローカルに反映します。
     */
    private final void runUpdateState() {
        // Dispatched for TASK_SAVE_ENTRY. Any nonzero code from renameStorageItem becomes
        // RET_GENERALERROR with no payload. Its detail is lost, but target's control type may
        // still show RET_NOT_FOUND.
        try {
            if (target == null) {
                Logger.error(XorStringDecoder.decode(775, ""));
                sendResult(Const.RET_PARAM_ERROR, null);
                return;
            }
            if (renameStorageItem(target) != 0) {
                sendResult(Const.RET_GENERALERROR, null);
                return;
            }

            sendResult(Const.RET_OK, target);
        } catch (TransferException e) {
        }
    }

    /**
     * 保存済み情報と現在の情報を比較し、ローカルのファイル名/フォルダ名を変更して情報ファイルを更新します。
     * @return 正常時は0
     **/
    private static int renameStorageItem(StorageData data) {
        /* 変更前後のモードが同一の場合は何もしない */
        if (data.getMode(1) == data.getMode(2)) {
            // When the modes at index 1 and index 2 match, it returns 0 without renaming anything,
            // even if names or IDs differ.
            return 0;
        }
        /* 情報取得 */
        File file = null;
        if (data.getPath(4) != null) {
            file = new File(data.getPath(4));
            if (!file.exists()) {
                data.setControlType(4, Const.RET_NOT_FOUND);
                Logger.error(XorOffsetDecoder.decode("", 2537));
                // Return codes: 0 for success, -4 for a missing file or missing name or ID, -9 for
                // a new name over 255 bytes, -14 for a failed rename or info write.
                return -4;
            }
        } else {
            Logger.error(XorOffsetDecoder.decode("", 163));
            return -4;
        }
        String oldName = data.getFileName(2);
        String newName = data.getFileName(1);
        String oldFid = data.getFid(2);
        String newFid = data.getFid(1);
        if (oldName == null || newName == null || oldFid == null || newFid == null) {
            Logger.error(XorStringDecoder.decode(12, ""));
            return -4;
        }
        // Example: /work/OLD/a.txt renamed to b.txt becomes /work/OLD/b.txt. An ID change then
        // renames the folder, which gives /work/NEW/b.txt.
        if (!newName.equals(oldName)) {
            /* ファイル名長チェック */
            if (newName.getBytes().length > 255) {
                Logger.error(XorStringDecoder.decode(136, ""));
                return -9;
            }
            /* ファイル名の変更 */
            if (!file.renameTo(new File(file.getParent() + File.separator + newName))) {
                Logger.error(XorOffsetDecoder.decode("", 305));
                return -14;
            }
            // file must point at the new name, because the folder rename and the info-file path
            // below are based on it.
            file = new File(file.getParent() + File.separator + newName);
        }
        if (!data.getFid(1).equals(data.getFid(2)) ) {
            /* フォルダの移動 */
            File fidRenameFile = new File(file.getParentFile().getParent() + File.separator +
                    data.getFid(1));
            // If this rename fails after the file rename, the file keeps its new name in the old
            // folder and -14 is returned.
            if (!file.getParentFile().renameTo(fidRenameFile)) {
                Logger.error(XorStringDecoder.decode(123, ""));
                return -14;
            }
            file = new File(fidRenameFile.getAbsolutePath() + File.separator + newName);
        }
        // The info file is rewritten in the final folder with refreshed index-4 fields. The flags
        // are set only after that write succeeds.
        setFileInfo(data, file.getAbsolutePath());
        /* ストレージ一時情報書き出し処理 */
        String infoFileName = file.getParent() + File.separator + INFO_FILE_NAME;
        if (writeInfoFile(data, infoFileName)) {
            data.setFlags(1, 2);
            data.setFlags(4, 8);
            return 0;
        } else {
            Logger.error(XorStringDecoder.decode(75, ""));
        }
        return -14;
    }

    /**
     * フォルダ一覧取得タスクを開始します。
     * @param handler 返却先ハンドラ
     * @param requestId リクエストID
     * @param mode 取得モード
     * @param target 対象フォルダ
     * @param batchSize 一回の返却個数 1以上
     * @return 開始できた場合はtrue
     */
    public final boolean startListFolder(Handler handler, int requestId, int mode, StorageData target, int batchSize) {
        // Sets the fields for the listing task and starts the thread; batchSize is validated later
        // by runListFolder. A second start on the same instance throws IllegalThreadStateException
        // from Thread.start, which the TransferException catch does not handle.
        try {
            if (handler == null) {
                Logger.error(XorOffsetDecoder.decode("", 697));
                return false;
            }
            this.requestId = requestId;
            this.mode = mode;
            this.batchSize = batchSize;
            this.handler = handler;
            this.target = target;
            this.taskType = TASK_LIST_FOLDER;
            // Every start method fixes its own what value, so the receiver can tell the result of
            // this task apart from the others.
            this.messageWhat = 100;
            start();
            return true;
        } catch(TransferException e) {
        }
        return false;
    }

    /**
     * キャッシュ一括追加タスクを開始します。
     *
     * @param handler 返却先ハンドラ
     * @param requestId リクエストID
     * @param recursive キャッシュ追加時の指定フラグ
     * @param target 追加対象の親要素
     * @param items 追加対象のキャッシュデータ
     * @return 開始できた場合はtrue
     */
    public final boolean startSaveList(Handler handler, int requestId, boolean recursive, StorageData target,
                                       StorageData[] items) {
        // Fields the chosen start method does not set keep their defaults (null, 0 or false) when
        // the runner reads them.
        try {
            if (handler == null) {
                Logger.error(XorOffsetDecoder.decode("", 5));
                return false;
            }
            this.handler = handler;
            this.requestId = requestId;
            this.recursive = recursive;
            this.target = target;
            this.items = items;
            this.taskType = TASK_SAVE_LIST;
            this.messageWhat = 1001;
            start();
            return true;
        } catch (TransferException e) {
        }
        return false;
    }

    /**
     * 対象ファイルを作業フォルダへ配置するタスクを開始します。
     *
     * @param handler 返却先ハンドラ
     * @param requestId リクエストID
     * @param mode 配置モード
     * @param target 対象データ
     * @return 開始できた場合はtrue
     */
    public final boolean startCountEntries(Handler handler, int requestId, int mode, StorageData target) {
        // Selects TASK_MOVE_ENTRY, so run() calls runMoveEntry, which accepts mode 1 or 4, and
        // results arrive with what 1008.
        try {
            if (handler == null) {
                Logger.error(XorOffsetDecoder.decode("", 51));
                return false;
            }
            this.handler = handler;
            this.requestId = requestId;
            this.mode = mode;
            this.target = target;
            this.taskType = TASK_MOVE_ENTRY;
            this.messageWhat = 1008;
            start();
            return true;
        } catch (TransferException e) {
        }
        return false;
    }

    /**
     * ファイル/フォルダ情報更新タスクを開始します。
     * @param handler 返却先ハンドラ
     * @param requestId リクエストID
     * @param items 対象データ
     * @return 開始できた場合はtrue
     */
    public final boolean startUpdateState(Handler handler, int requestId, StorageData[] items) {
        // Selects TASK_UPDATE_STATE, so run() calls runRefreshItems with these items, and results
        // arrive with what 101.
        try {
            if (handler == null) {
                Logger.error(XorStringDecoder.decode(137, ""));
                return false;
            }
            this.handler = handler;
            this.requestId = requestId;
            this.items = items;
            this.taskType = TASK_UPDATE_STATE;
            this.messageWhat = 101;
            start();
            return true;
        } catch (TransferException e) {
        }
        return false;
    }

    /**
     * キャッシュ一括反映タスクを開始します。<br>
     *
     * @param handler 返却先ハンドラ
     * @param requestId リクエストID
     * @param items 対象データ
     * @return 開始できた場合はtrue
     */
    public final boolean startCheckFlags(Handler handler, int requestId, StorageData[] items) {
        // Selects TASK_MERGE_ENTRIES, so run() calls runMergeTask, which asks
        // CacheController.fillEntries for entries matching items, and results arrive with what
        // 1003.
        try {
            if (handler == null) {
                Logger.error(XorOffsetDecoder.decode("", -14));
                return false;
            }
            this.handler = handler;
            this.requestId = requestId;
            this.items = items;
            this.taskType = TASK_MERGE_ENTRIES;
            this.messageWhat = 1003;
            start();
            return true;
        } catch (TransferException e) {
        }
        return false;
    }

    /**
     * ファイル/フォルダ移動タスクを開始します。
     *
     * @param handler 返却先ハンドラ
     * @param requestId リクエストID
     * @param items 移動対象データ
     * @param target 移動先フォルダ
     * @return 開始できた場合はtrue
     */
    public final boolean startMoveFiles(Handler handler, int requestId, StorageData[] items, StorageData target) {
        // Selects TASK_MOVE_FILES, so run() calls runMoveTask, which moves every item into target,
        // and results arrive with what 103.
        try {
            if (handler == null) {
                Logger.error(XorOffsetDecoder.decode("", 5));
                return false;
            }
            this.handler = handler;
            this.requestId = requestId;
            this.items = items;
            this.target = target;
            this.taskType = TASK_MOVE_FILES;
            this.messageWhat = 103;
            start();
            return true;
        } catch (TransferException e) {
        }
        return false;
    }

    /**
     * ファイル/フォルダ削除タスクを開始します。
     *
     * @param handler 返却先ハンドラ
     * @param requestId リクエストID
     * @param items 削除対象データ
     * @return 開始できた場合はtrue
     */
    public final boolean startComputeSizes(Handler handler, int requestId, StorageData[] items) {
        // Selects TASK_FLAG_DATA, so run() calls runCheckFlags, which deletes each item's local
        // path, and results arrive with what 102.
        try {
            if (handler == null) {
                Logger.error(XorOffsetDecoder.decode("", -89));
                return false;
            }
            this.handler = handler;
            this.requestId = requestId;
            this.items = items;
            this.taskType = TASK_FLAG_DATA;
            this.messageWhat = 102;
            start();
            return true;
        } catch (TransferException e) {
        }
        return false;
    }

    /**
     * 入力データをそのまま返却するタスクを開始します。
     * @param handler 返却先ハンドラ
     * @param requestId リクエストID
     * @param items 返却するデータ
     * @param what 処理結果のwhatに設定される値
     * @return 開始できた場合はtrue
     */
    public final boolean startSaveEntries(Handler handler, int requestId, StorageData[] items, int what) {
        // The caller's what value is used as the message what, so the same data can be routed back
        // to any receiver case.
        try {
            if (handler == null) {
                Logger.error(XorStringDecoder.decode(32, ""));
                return false;
            }
            this.handler = handler;
            this.requestId = requestId;
            this.items = items;
            this.taskType = TASK_GET_SELECTED;
            this.messageWhat = what;
            start();
            return true;
        } catch (TransferException e) {
        }
        return false;
    }

    /**
     * アップロード作業フォルダの走査タスクを開始します。
     * @param handler 処理結果をMessageとして送るHandler
     * @param requestId リクエストID
     * @param mode 走査モード
     * @return 開始できた場合はtrue
     */
    public final boolean startScanUploads(Handler handler, int requestId, int mode) {
        // Only mode 2 gets past runScanUploads; any other mode gets RET_PARAM_ERROR.
        try {
            if (handler == null) {
                Logger.error(XorStringDecoder.decode(-73, ""));
                return false;
            }
            this.handler = handler;
            this.requestId = requestId;
            this.mode = mode;
            this.taskType = TASK_SCAN_UPLOADS;
            this.messageWhat = 104;
            start();
            return true;
        } catch (TransferException e) {
        }
        return false;
    }

    /**
     * 作業フォルダ/データフォルダの削除タスクを開始します。
     *
     * @param handler 処理結果をMessageとして送るHandler
     * @param requestId リクエストID
     * @return 開始できた場合はtrue
     */
    public final boolean startCleanDirs(Handler handler, int requestId) {
        // No inputs are needed, because runCleanDirs takes every path from WorkFolder.
        try {
            if (handler == null) {
                Logger.error(XorOffsetDecoder.decode("", 1155));
                return false;
            }
            this.handler = handler;
            this.requestId = requestId;
            this.taskType = TASK_CLEAN_DIRS;
            this.messageWhat = 105;
            start();
            return true;
        } catch (TransferException e) {
        }
        return false;
    }

    /**
     * 入力データを返却するタスクを開始します。
     * @param handler 処理結果をMessageとして送るHandler
     * @param requestId リクエストID
     * @param items 返却するデータ
     * @param overwrite 上書き指定
     * @return 開始できた場合はtrue
     */
    public final boolean startReturnInput(Handler handler, int requestId, StorageData[] items, boolean overwrite) {
        // The overwrite flag is stored in its field, and the task runs runPassThrough with what
        // 1007.
        try {
            if (handler == null) {
                Logger.error(XorStringDecoder.decode(5, ""));
                return false;
            }
            this.handler = handler;
            this.requestId = requestId;
            this.items = items;
            this.overwrite = overwrite;
            this.taskType = TASK_PASS_THROUGH;
            this.messageWhat = 1007;
            start();
            return true;
        } catch (TransferException e) {
        }
        return false;
    }

    /**
     * キャッシュ一覧取得タスクを開始します。
     * @param handler 処理結果をMessageとして送るHandler
     * @param requestId リクエストID
     * @param mode 取得モード
     * @param target 対象データ
     * @return 開始できた場合はtrue
     */
    public final boolean startListEntries(Handler handler, int requestId, int mode, StorageData target) {
        // Selects TASK_GET_CACHE_ENTRIES, so run() calls runListEntries, and results arrive with
        // what 1002.
        try {
            if (handler == null) {
                Logger.error(XorStringDecoder.decode(6, ""));
                return false;
            }
            this.handler = handler;
            this.requestId = requestId;
            this.mode = mode;
            this.target = target;
            this.taskType = TASK_GET_CACHE_ENTRIES;
            this.messageWhat = 1002;
            start();
            return true;
        } catch (TransferException e) {
        }
        return false;
    }

    /**
     * ファイル名/フォルダ変更反映タスクを開始します。
     * @param handler 処理結果をMessageとして送るHandler
     * @param requestId リクエストID
     * @param target 対象データ
     * @return 開始できた場合はtrue
     */
    public final boolean startSaveEntry(Handler handler, int requestId, StorageData target) {
        // Selects TASK_SAVE_ENTRY, so run() calls runUpdateState, which goes through
        // renameStorageItem, and results arrive with what 1010.
        try {
            if (handler == null) {
                Logger.error(XorOffsetDecoder.decode("", 25));
                return false;
            }
            this.handler = handler;
            this.requestId = requestId;
            this.target = target;
            this.taskType = TASK_SAVE_ENTRY;
            this.messageWhat = 1010;
            start();
            return true;
        } catch (TransferException e) {
        }
        return false;
    }

    /**
     * キャッシュ削除タスクを開始します。
     * @param handler 処理結果をMessageとして送るHandler
     * @param requestId リクエストID
     * @param target 対象データ
     * @return 開始できた場合はtrue
     */
    public final boolean startMoveEntry(Handler handler, int requestId, StorageData target) {
        // Selects TASK_COUNT_ENTRIES, so run() calls runCountEntries, which passes target to
        // CacheController.clearFolder, and results arrive with what 1004.
        try {
            if (handler == null) {
                Logger.error(XorOffsetDecoder.decode("", 175));
                return false;
            }
            this.handler = handler;
            this.requestId = requestId;
            this.target = target;
            this.taskType = TASK_COUNT_ENTRIES;
            this.messageWhat = 1004;
            start();
            return true;
        } catch (TransferException e) {
        }
        return false;
    }

    /**
     * キャッシュ再作成タスクを開始します。
     * @param handler 処理結果をMessageとして送るHandler
     * @param requestId リクエストID
     * @return 開始できた場合はtrue
     */
    public final boolean startClearCache(Handler handler, int requestId) {
        // Runs runClearCache, which calls CacheController.updateIndex, and the result arrives with
        // what 1005.
        try {
            if (handler == null) {
                Logger.error(XorOffsetDecoder.decode("", 4));
                return false;
            }
            this.handler = handler;
            this.requestId = requestId;
            this.taskType =  TASK_CLEAR_CACHE;
            this.messageWhat = 1005;
            start();
            return true;
        } catch (TransferException e) {
        }
        return false;
    }

    /**
     * キャッシュ状態確認タスクを開始します。
     * @param handler 処理結果をMessageとして送るHandler
     * @param requestId リクエストID
     * @return 開始できた場合はtrue
     */
    public final boolean startCacheStatus(Handler handler, int requestId) {
        // Runs runCacheStatus, which calls CacheController.resetHistory, and the result arrives
        // with what 1006.
        try {
            if (handler == null) {
                Logger.error(XorOffsetDecoder.decode("", 53));
                return false;
            }
            this.handler = handler;
            this.requestId = requestId;
            this.taskType =  TASK_CACHE_STATUS;
            this.messageWhat = 1006;
            start();
            return true;
        } catch (TransferException e) {
        }
        return false;
    }

    /**
     * キャッシュ履歴取得タスクを開始します。
     * @param handler 処理結果をMessageとして送るHandler
     * @param requestId リクエストID
     * @param items 対象データ
     * @return 開始できた場合はtrue
     */
    public final boolean startGetHistories(Handler handler, int requestId, StorageData[] items) {
        // Selects TASK_GET_HISTORIES, so run() calls runSaveEntry, and results arrive with what
        // 1000.
        try {
            if (handler == null) {
                Logger.error(XorStringDecoder.decode(3021, ""));
                return false;
            }
            this.handler = handler;
            this.requestId = requestId;
            this.items = items;
            this.taskType = TASK_GET_HISTORIES;
            this.messageWhat = 1000;
            start();
            return true;
        } catch (TransferException e) {
        }
        return false;
    }

    /**
     * ローカルのファイル/フォルダからStorageDataを生成します。
     * @param index 設定先の情報種別
     * @param localItem 対象ファイル/フォルダ
     * @return 生成したStorageData
     **/
    private static StorageData createStorageData(int index, File localItem) {
        // Fills only the given index with type, time and absolute path. Size is set for files
        // only, so a folder keeps the default size.
        StorageData item = new StorageData();
        item.allocate(index);
        item.setFolder(index, localItem.isDirectory());
        if (localItem.isFile()) {
            item.setFileSize(index, localItem.length());
        }
        item.setLastModified(index, localItem.lastModified());
        item.setPath(index, localItem.getAbsolutePath());
        return item;
    }

    /**
     * Runs on the new thread. An unknown taskType only logs a warning and sends nothing. Any
     * Throwable from a runner sends RET_NG, possibly after partial batches or after a result was
     * already sent.
     */
    @Override
    public void run() {
        try {
            switch (taskType) {
                case TASK_FLAG_DATA:
                    runCheckFlags();
                    break;
                case TASK_PASS_THROUGH:
                    runPassThrough();
                    break;
                case TASK_CACHE_STATUS:
                    runCacheStatus();
                    break;
                case TASK_GET_CACHE_ENTRIES:
                    runListEntries();
                    break;
                case TASK_COUNT_ENTRIES:
                    runCountEntries();
                    break;
                case TASK_MERGE_ENTRIES:
                    runMergeTask();
                    break;
                case TASK_MOVE_FILES:
                    runMoveTask();
                    break;
                case TASK_LIST_FOLDER:
                    runListFolder();
                    break;
                case TASK_GET_SELECTED:
                    runReturnInput();
                    break;
                case TASK_SAVE_ENTRY:
                    runUpdateState();
                    break;
                case TASK_MOVE_ENTRY:
                    runMoveEntry();
                    break;
                case TASK_SAVE_LIST:
                    runSaveList();
                    break;
                case TASK_SCAN_UPLOADS:
                    runScanUploads();
                    break;
                case TASK_CLEAN_DIRS:
                    runCleanDirs();
                    break;
                case TASK_UPDATE_STATE:
                    runRefreshItems();
                    break;
                case TASK_GET_HISTORIES:
                    runSaveEntry();
                    break;
                case TASK_CLEAR_CACHE:
                    runClearCache();
                    break;
                default:
                    Logger.warning(XorOffsetDecoder.decode("", 6) + taskType);
                    break;
            }
        } catch (Throwable t) {
            Logger.error("", t);
            sendResult(Const.RET_NG, null);
        }
    }

    /**
     * 実行中のタスクに割り込みます。
     */
    public final void cancel() {
        // Only sets the interrupt flag. Runners stop at their next isInterrupted check, and an
        // in-progress channel copy ends through interruption.
        interrupt();
    }

    /**
     * 入力データに対応するキャッシュ情報を取得し、返却します。
     */
    private final void runMergeTask() {
        // Sends RET_OK with the array from CacheController.fillEntries only when it is non-null
        // and has one entry per input item. Any other array gives RET_NG.
        try {
            /* 入力値チェック */
            if (items == null || items.length == 0) {
                Logger.error(XorStringDecoder.decode(40, ""));
                sendResult(Const.RET_PARAM_ERROR, null);
                return;
            }
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null) {
                    Logger.error(XorStringDecoder.decode(16, ""));
                    sendResult(Const.RET_PARAM_ERROR, null);
                    return;
                }
            }
            CacheController fileManager = new CacheController();
            StorageData[] cacheInfos = fileManager.fillEntries(items);
            if (null == cacheInfos) {
                Logger.error(XorOffsetDecoder.decode("", -9));
                sendResult(Const.RET_NG, null);
                return;
            }
            if (cacheInfos.length != items.length) {
                Logger.error(XorStringDecoder.decode(-68, ""));
                sendResult(Const.RET_NG, null);
                return;
            }
            sendResult(Const.RET_OK, cacheInfos);
            return;
        } catch (TransferException e) {
        }
    }

    /**
     * FileChannelを用いてファイルをコピーします。
     *
     * @param sourceFile 移動(コピー)元のファイル
     * @param destinationFile 移動(コピー)先のファイル
     * @return 正常時はtrue/異常時はfalse
     */
    private static boolean copyFileChannel(File sourceFile, File destinationFile) {
        // Copies the whole file through FileChannel.transferTo and returns true only when the
        // bytes moved equal the source size. An empty file skips the loop and counts as success.
        boolean ret = false;
        FileInputStream fin = null;
        FileOutputStream fout = null;
        FileChannel fcin = null;
        FileChannel fcout = null;
        try {
            fin = new FileInputStream(sourceFile);
            fcin = fin.getChannel();
            fout = new FileOutputStream(destinationFile);
            fcout = fout.getChannel();
            /* 全量を転送するか、転送量が負になるまでループ */
            long size = fcin.size();
            long count = 0;
            long position = 0;
            while (position < size) {
                // transferTo may move fewer bytes than asked, so the loop advances position by
                // each count until it reaches size.
                count = fcin.transferTo(position, size, fcout);
                if (count < 0) {
                    break;
                }
                position += count;
            }
            ret = (position == size) ? true : false;
        } catch (FileNotFoundException fnfe) {
            Logger.error(XorOffsetDecoder.decode("", 20) + fnfe);

        } catch (IOException ioe) {
            Logger.warning(XorOffsetDecoder.decode("", 5) + ioe);

        } finally {
            // All four resources are closed separately, each with its own catch, so a failure
            // closing one does not stop the others from closing.
            if (fcin != null) {
                try {
                    fcin.close();
                } catch (IOException ioe) {
                    Logger.warning(XorOffsetDecoder.decode("", 3) + ioe);
                }
            }
            if (fcout != null) {
                try {
                    fcout.close();
                } catch (IOException ioe) {
                    Logger.warning(XorStringDecoder.decode(-31, "") + ioe);
                }
            }
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException ioe) {
                    Logger.warning(XorStringDecoder.decode(35, "") + ioe);
                }
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException ioe) {
                    Logger.warning(XorStringDecoder.decode(3, "") + ioe);
                }
            }
        }
        return ret;
    }

    /**
     * アップロードキューをファイルに保存します。キューが空の場合は保存ファイルを削除します。
     *
     * @param items 保存するアップロードキュー
     * @return 成功時はtrue
     */
    public static boolean saveUploadQueue(UploadQueueData[] items) {
        // Persists the upload queue as a single serialized array in WorkFolder's upload list
        // folder. Returns false when any step fails.
        FileOutputStream fileOut = null;
        ObjectOutputStream objOut = null;
        int resultCode = Const.RET_OK;
        try {
            String savePath = WorkFolder.getUploadListPath();
            File cacheFile = new File(savePath + File.separator + WorkFolder.UPLOAD_QUEUE_FILE_NAME);
            // An empty queue is stored as no file at all. loadUploadQueue reads a missing file
            // back as an empty array.
            if (items.length == 0) {
                /* キュー0件の場合は保存ファイルが残っていれば削除 */
                if (cacheFile.exists() && deleteRecursive(cacheFile) == Const.RET_GENERALERROR) {
                    resultCode = Const.RET_GENERALERROR;
                }
            } else {
                File savedir = new File(savePath);
                if (!savedir.exists()) {
                    if (!savedir.mkdirs()) {
                        Logger.error(XorOffsetDecoder.decode("", 44));
                        return false;
                    }
                }
                // The file is overwritten in full each time. Closing objOut in finally also closes
                // fileOut, which it wraps.
                fileOut = new FileOutputStream(cacheFile);
                objOut = new ObjectOutputStream(fileOut);
                objOut.writeObject(items);
            }
        } catch (SecurityException e) {
            Logger.error("", e);
            resultCode = Const.RET_GENERALERROR;
        } catch (FileNotFoundException e) {
            Logger.error("", e);
            resultCode = Const.RET_GENERALERROR;
        } catch (IOException e) {
            Logger.error("", e);
            resultCode = Const.RET_GENERALERROR;
        } finally {
            if (objOut != null) {
                try {
                    objOut.close();
                } catch (IOException e) {
                    Logger.error("", e);
                    resultCode = Const.RET_GENERALERROR;
                }
            }
        }
        return (resultCode == Const.RET_OK) ? true : false;
    }

    /**
     * 保存されたアップロードキューを読み込みます。読み込みに失敗した場合は保存ファイルを削除します。
     *
     * @return アップロードキュー 保存ファイルがない場合は空配列、失敗時はnull
     */
    public static UploadQueueData[] loadUploadQueue() {
        // Returns an empty array when no file exists or the file is zero bytes long. Any read or
        // deserialization failure deletes the file and returns null, so callers can tell "nothing
        // saved" from "damaged".
        UploadQueueData[] ret = null;
        ObjectInputStream objIn = null;
        File cacheFile = null;
        boolean invalidCache = false;
        try {
            cacheFile = new File(WorkFolder.getUploadListPath() + File.separator + WorkFolder.UPLOAD_QUEUE_FILE_NAME);
            if (!cacheFile.exists() || cacheFile.length() == 0) {
                return new UploadQueueData[0];
            }
            objIn = new ObjectInputStream(new FileInputStream(cacheFile));
            ret = (UploadQueueData[]) objIn.readObject();
        } catch (StreamCorruptedException e) {
            Logger.error("", e);
            invalidCache = true;
        } catch (FileNotFoundException e) {
            Logger.error("", e);
            invalidCache = true;
        } catch (IOException e) {
            Logger.error("", e);
            invalidCache = true;
        } catch (ClassNotFoundException e) {
            Logger.error("", e);
            invalidCache = true;
        } finally {
            if (objIn != null) {
                try {
                    objIn.close();
                } catch (IOException e) {
                    Logger.error("", e);
                    invalidCache = true;
                }
            }
            // The damaged file is removed in finally, so the next save starts clean and the next
            // load sees no file.
            if (invalidCache) {
                /* 読み込みに失敗した場合は保存ファイルを削除 */
                if (cacheFile != null && cacheFile.exists()) {
                    if (deleteRecursive(cacheFile) == Const.RET_GENERALERROR) {
                        Logger.error(XorStringDecoder.decode(3, ""));
                    }
                }
            }
        }
        return invalidCache ? null : ret;
    }
}
