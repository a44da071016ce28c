/*
 * Reads file metadata for one backup device from the cloud service through JsCloudClient and
 * prepares it for restore. groupFilesByType keeps one non-deleted record per local path,
 * preferring the highest rename number, and sorts those records into four lists by file type.
 * insertMetaFiles and insertLocalFile copy records into database tables through the DAO classes.
 * getDataList and getFileList fetch the two meta list kinds and report a missing list or an
 * IOException as FailedToGetMetaListException.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.JsCloudServerClient;
import jp.co.milarix.backup.api.jscloud.MetaData;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.dao.MetaFileDao;
import jp.co.milarix.backup.dao.RestoreMetaFileDao;

public class MultiCloudRestoreUtil {


    /**
     * Returns an array of exactly four lists, holding fileType 8, 16, 32 and 128 in that order;
     * restoreDeviceId must be non-null, and every failure here is a RuntimeException rather than
     * the checked exception used below.
     */
    public static List<MetaFile>[] groupFilesByType(Context context, String restoreDeviceId) {
        JsCloudClient client = new JsCloudClient(context);

        // Fetched directly rather than through fetchMetaData, so no IOException is wrapped in this
        // method.
        MetaData metaData = client.getMetaList(null, 2);
        if (metaData == null) {
            throw new RuntimeException("failed to get metaData");
        }
        List<MetaFile> allFiles = metaData.fileList;
        if (allFiles == null) {
            throw new RuntimeException("failed to get fileList");
        }

        List<MetaFile> files = new ArrayList<MetaFile>();
        for (MetaFile file : allFiles) {
            if (restoreDeviceId.equals(file.deviceId)) {
                files.add(file);
            }
        }

        String lastProcessedCloudPath = null;

        // 同じパスはリネーム番号の降順に並べる
        Collections.sort(files, new Comparator<MetaFile>() {
            @Override
            public int compare(MetaFile lhs, MetaFile rhs) {
                // Sorting places all records of one localPath next to each other with the highest
                // rename number first, which the duplicate check below relies on, since it
                // compares only with the last kept record.
                int compareResult = lhs.localPath.compareTo(rhs.localPath);
                if (compareResult == 0) {
                    Integer lhsRenameNo = parseFileIndex(lhs.fileName);
                    Integer rhsRenameNo = parseFileIndex(rhs.fileName);
                    return rhsRenameNo.compareTo(lhsRenameNo);
                } else {
                    return compareResult;
                }
            }
            private Integer parseFileIndex(String fileName) {
                // The rename number is the three characters after the last underscore, so
                // report_012.pdf gives 12. No underscore throws RuntimeException, fewer than three
                // following characters throw StringIndexOutOfBoundsException, and non-digits throw
                // NumberFormatException, all escaping the sort.
                int renameSeparatorIndex = fileName.lastIndexOf('_');
                if (renameSeparatorIndex == -1) {
                    throw new RuntimeException("renameSeparatorIndex not found");
                }
                String numberString = fileName.substring(
                        renameSeparatorIndex + 1, renameSeparatorIndex + 1 + 3);
                return Integer.parseInt(numberString);
            }
        });

        List<MetaFile> photoAndMusicMetaFiles = new ArrayList<>();
        List<MetaFile> videoMetaFiles = new ArrayList<>();
        List<MetaFile> documentMetaFiles = new ArrayList<>();
        List<MetaFile> otherMetaFiles = new ArrayList<>();
        // Deleted records are skipped without updating the last kept path, so when a path's newest
        // record is deleted, the next older one wins: with _003 deleted and _002 and _001 live,
        // only _002 is kept.
        for (MetaFile metaFile : files) {

            // 削除フラグ
            if (metaFile.deleteFlag == 1) {
                // 削除されているファイル
                continue;
            }
            // 同名無視
            if(metaFile.localPath.equals(lastProcessedCloudPath)){
                continue;
            }

            int fileType = metaFile.fileType;
            switch (fileType) {
                case 8:
                    photoAndMusicMetaFiles.add(metaFile);
                    break;
                case 16:
                    videoMetaFiles.add(metaFile);
                    break;
                case 32:
                    documentMetaFiles.add(metaFile);
                    break;
                case 128:
                    otherMetaFiles.add(metaFile);
                    break;
                default:
                    // Any fileType outside the four handled values aborts the whole grouping, not
                    // just that record.
                    throw new RuntimeException("illegal metaFile=" + metaFile);
            }
            lastProcessedCloudPath = metaFile.localPath;
        }

        // A raw List array, because Java cannot create an array of a generic type directly.
        List<MetaFile>[] ret = new List[]{
                photoAndMusicMetaFiles,
                videoMetaFiles,
                documentMetaFiles,
                otherMetaFiles,
        };

        return ret;
    }

    /**
     * Inserts one row per record in list order, passing every MetaFile field through unchanged.
     */
    public static void insertMetaFiles(SQLiteDatabase db, List<MetaFile> metaFiles) {
        for (MetaFile metaFile : metaFiles) {
            RestoreMetaFileDao.insert(db,
                    metaFile.id,
                    metaFile.exServiceId,
                    metaFile.localPath,
                    metaFile.cloudPath,
                    metaFile.fileType,
                    metaFile.dummyFlag,
                    metaFile.fileName,
                    metaFile.productionDate,
                    metaFile.fileSize,
                    metaFile.fileCompare,
                    metaFile.thumbnailData,
                    metaFile.deviceId,
                    metaFile.metaData1,
                    metaFile.metaData2,
                    metaFile.metaData3,
                    metaFile.metaData4,
                    metaFile.metaData5,
                    metaFile.metaData6,
                    metaFile.metaData7,
                    metaFile.metaData8,
                    metaFile.metaData9,
                    metaFile.metaData10,
                    metaFile.deleteFlag,
                    metaFile.restFromId
            );
        }
    }

    /**
     * Meta list kind 1 supplies dataList and kind 2 supplies fileList; a null list is reported as
     * FailedToGetMetaListException, just like a failed fetch.
     */
    public static List<MetaFile> getDataList(Context context) throws FailedToGetMetaListException {
        MetaData metaData = fetchMetaData(context, 1);
        if (metaData.dataList == null) {
            throw new FailedToGetMetaListException();
        }

        return metaData.dataList;
    }

    public static List<MetaFile> getFileList(Context context) throws FailedToGetMetaListException {
        MetaData metaData = fetchMetaData(context, 2);
        if (metaData.fileList == null) {
            throw new FailedToGetMetaListException();
        }

        return metaData.fileList;
    }

    private static MetaData fetchMetaData(Context context, int metaFileType) throws FailedToGetMetaListException {
        JsCloudServerClient client = new JsCloudClient(context);
        MetaData metaData = null;
        try {
            metaData = client.getMetaList(null, metaFileType);
            if (metaData == null) {
                throw new FailedToGetMetaListException();
            }
        } catch (Exception e) {
            // IOException comes through getMetaList's @SneakyThrows.
            if (!(e instanceof IOException)) {
                // The exception thrown above and any runtime exception pass through unchanged,
                // while only IOException is wrapped below; rethrowing e compiles because the try
                // body can throw nothing else.
                throw e;
            }
            throw new FailedToGetMetaListException(e);
        }
        return metaData;
    }

    public static class FailedToGetMetaListException extends Exception {
        private FailedToGetMetaListException() {
        }

        private FailedToGetMetaListException(Throwable throwable) {
            super(throwable);
        }
    }


    /**
     * Compared with the argument order of insertMetaFiles, this call drops id and deleteFlag. It
     * passes the file's absolute path, the given fileSize and deviceCode where the MetaFile values
     * sat, and 0 after fileType. It also puts the file's name where metaData1 sat and empty
     * strings for metaData4 and metaData6 through metaData10.
     */
    public static void insertLocalFile(SQLiteDatabase db, MetaFile metaFile,
                File file, String deviceCode, Long restFromId, long fileSize) {
        MetaFileDao.insertMetaFile(
                db,
                metaFile.exServiceId,
                file.getAbsolutePath(),
                metaFile.cloudPath,
                metaFile.fileType,
                0,
                metaFile.fileName,
                metaFile.productionDate,
                fileSize,
                metaFile.fileCompare,
                metaFile.thumbnailData,
                deviceCode,
                file.getName(),
                metaFile.metaData2,
                metaFile.metaData3,
                "",
                metaFile.metaData5,
                "", "", "", "", "", restFromId
        );
    }
}
