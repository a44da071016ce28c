/*
 * Restores the backed-up media entries of one media type, taking the entry list from the internal
 * database. Each entry is downloaded into a temp file, either through the JS3 model or from its S3
 * URL, then checked for duplicates, optionally compressed, and copied against a resolved local
 * file. When charging applies, a listing request is sent for each resulting file. A FileEntryList
 * built once by resolveCharge, and appended after every charge, keeps the same path and size from
 * being charged twice in one run. Failures become ErrorCodeException codes chosen from the
 * response status and from whether the network is connected.
 */
package jp.co.milarix.backup.cloudhistory.js3;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.product.BackupChunk;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.cloudhistory.CloudHistoryBase;
import jp.co.milarix.backup.domain.usecase.restore.DownloadFromS3UseCase;
import jp.co.milarix.backup.dao.RestoreBackupMediaFileDao;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.ui.activities.js3.JS3IOException;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3RestoreModel;
import jp.co.milarix.backup.ui.activities.js3.JS3UploadModel;
import jp.co.milarix.backup.ui.activities.js3.TempAuthProvider;
import jp.co.milarix.backup.util.DuplicateCheckUtil;
import jp.co.milarix.backup.util.ErrorCodeException;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.backup.util.FileEntryList;
import jp.co.milarix.common.StringUtils;
import jp.co.milarix.common.ContextUtils;

/**
 * Holds only the temp-auth provider given at construction; all per-run state lives in locals of
 * restoreEntries.
 */
public class CloudHistoryDownloader extends CloudHistoryBase {

  /**
   * Passed unchanged through downloadEntry to DownloadFromS3UseCase, and used only for entries
   * whose directFlag is not 0.
   */
  private final TempAuthProvider tempAuthProvider;

  public CloudHistoryDownloader(TempAuthProvider tempAuthProvider) {
    this.tempAuthProvider = tempAuthProvider;
  }

  /**
   * Progress goes started, then per entry skipped/skippedDuplicate/mediaRestored/errored followed by
   * processed, then finished. Cancelling ends with canceled only; an ErrorCodeException is
   * rethrown, so neither processed nor finished runs for it.
   */
  public void restoreEntries(RestoreContext restoreTask, int mediaType) throws ErrorCodeException {
    // The count given to started covers every entry of this media type, including ones that are
    // later skipped.
    List<BackupChunk> entries;
    {
      entries = RestoreBackupMediaFileDao.findRestoreBackupMediaFiles(
          restoreTask.getInternalDatabase(), mediaType);
      restoreTask.getProgressCallback().started(entries.size());
    }

    // One model serves both the downloads and the charge requests of the whole run, so its charge
    // id is compared on every charge decision below.
    JS3UploadModel model = new JS3UploadModel();
    {
      // Called on the model once, before any download or charge request is made with it.
      model.isDeviceIdMissing(restoreTask);
    }

    // Resolved before the loop, so a charge-account failure throws after started but before any
    // per-entry callback.
    FileEntryList fileEntryList = resolveCharge(restoreTask);

    for (BackupChunk entry : entries) {
      // Cancellation is checked only between entries; an entry already being downloaded or copied
      // runs to its end first.
      if (restoreTask.isCancelRequested()) {
        restoreTask.getProgressCallback().canceled();
        return;
      }

      // metaData1 serves as the entry id in logs and skip reports, and as the cache file name when
      // mediaType is 256.
      String entryId = entry.metaData1;

      // An entry without a local path is reported by its id, while the null-file skip below
      // reports the local path instead.
      if (entry.localPath == null) {
        restoreTask.getProgressCallback().skipped(entryId);
        restoreTask.getProgressCallback().processed();
        continue;
      }

      final File fromFile; {
        // mediaType 256 ignores localPath and uses getCacheFile(entryId); every other type
        // resolves localPath. Either way a null result skips the entry.
        if (mediaType == 256) {
          fromFile = getCacheFile(entryId);
        } else {
          File dirFrom = resolveLocalFile(restoreTask, entry.localPath);
          fromFile = dirFrom;
        }

        Log.d("JS3CloudDownloader", String.format("restore to %s", fromFile));

        if (fromFile == null) {
          restoreTask.getProgressCallback().skipped(entry.localPath);
          restoreTask.getProgressCallback().processed();
          continue;
        }
      }

      // The temp file is named by entry.fileName and deleted first, so a leftover from an earlier
      // attempt cannot be mistaken for this download; the finally block deletes it again.
      final File toFile = new File(BackupUtils.getTempDir(restoreTask), entry.fileName);
      deleteIfExists(toFile);

      try {
        // Checks the recorded size against the temp directory before any bytes are fetched; the
        // same code 013007 is raised later if a local write fails while space is low.
        if (! BackupUtils.hasEnoughSpace(entry.fileSize, toFile.getParentFile())) {
          throw new ErrorCodeException(restoreTask, "013007",
              restoreTask.getString(R.string.error_code_message_013007),
              new LocalIOException("There is not enough free space."));
        }

        // The timing covers only downloadEntry, and is passed to mediaRestored together with the
        // downloaded size.
        long now = SystemClock.elapsedRealtime();
        {
          downloadEntry(restoreTask, model, tempAuthProvider, entry, toFile);
        }
        long elapsed = SystemClock.elapsedRealtime() - now;

        // Read before any compression, so charges and fileEntryList keys in the compressed branch
        // still use the size as downloaded.
        long fileSize = toFile.length();
        // The duplicate check is given the downloaded temp file but the name of the resolved local
        // file.
        List<File> duplicateFiles = DuplicateCheckUtil.findDuplicates(restoreTask, toFile, fromFile.getName(), true);

        // Four outcomes follow: no duplicate on a non-compressing path copies; compression with no
        // new duplicate copies; compression with a new duplicate skips; an immediate duplicate
        // skips. Only the skipping outcomes charge duplicates instead of fromFile.
        if (duplicateFiles.isEmpty()) {
          if (mediaType == 8 && restoreTask.isCompressIfNeed()) {
            if (isCompressed(restoreTask, toFile)) {
              // Run again because compression changed the temp file's bytes after the first check
              // found no match.
              duplicateFiles = DuplicateCheckUtil.findDuplicates(
                  restoreTask, toFile, fromFile.getName(), true);
              if (!duplicateFiles.isEmpty()) {
                // Both skippedDuplicate and skipped fire for a duplicate, and mediaRestored still
                // fires for it below.
                restoreTask.getProgressCallback().skippedDuplicate(entry.localPath);
                restoreTask.getProgressCallback().skipped(entry.localPath);

                for (File duplicated : duplicateFiles) {
                  // A path counts as charged only with the same size: if (/a, 100) was charged
                  // earlier in the run, a duplicate /a of 100 bytes is not charged again, but one
                  // of 120 bytes is.
                  boolean alreadyCharged = fileEntryList.contains(duplicated.getAbsolutePath(), fileSize);

                  // All three conditions are checked for each file, so when isAvailableCharge is
                  // false nothing in the run is charged.
                  if (restoreTask.isAvailableCharge() &&
                      !alreadyCharged &&
                      model.getChargeId().equals(restoreTask.getRestoreDataChargeId())) {
                    chargeForFile(restoreTask, model, entry, duplicated, fileSize);
                    fileEntryList.add(duplicated.getAbsolutePath(), fileSize);
                  }
                }
              } else {
                // Copies only after the second duplicate check found nothing, then charges
                // fromFile's path.
                copyEntry(restoreTask, fromFile, toFile);
                boolean alreadyCharged = fileEntryList.contains(fromFile.getAbsolutePath(), fileSize);

                if (restoreTask.isAvailableCharge() &&
                    !alreadyCharged && model.getChargeId().equals(restoreTask.getRestoreDataChargeId())) {
                  chargeForFile(restoreTask, model,  entry, fromFile, fileSize);
                  fileEntryList.add(fromFile.getAbsolutePath(), fileSize);
                }
              }
            } else {
              // Compression returned code 1 and left the file unchanged, so no second duplicate
              // check is needed before copying.
              copyEntry(restoreTask, fromFile, toFile);
              boolean alreadyCharged = fileEntryList.contains(fromFile.getAbsolutePath(), fileSize);

              if (restoreTask.isAvailableCharge() &&
                  !alreadyCharged && model.getChargeId().equals(restoreTask.getRestoreDataChargeId())) {
                chargeForFile(restoreTask, model,  entry, fromFile, fileSize);
                fileEntryList.add(fromFile.getAbsolutePath(), fileSize);
              }
            }
          }else {
            // Taken when the media type is not 8 or compression is off, with no duplicate found.
            copyEntry(restoreTask, fromFile, toFile);
            boolean alreadyCharged = fileEntryList.contains(fromFile.getAbsolutePath(), fileSize);

            if (restoreTask.isAvailableCharge() &&
                !alreadyCharged && model.getChargeId().equals(restoreTask.getRestoreDataChargeId())) {
              chargeForFile(restoreTask, model,  entry, fromFile, fileSize);
              fileEntryList.add(fromFile.getAbsolutePath(), fileSize);
            }
          }
        } else {
          restoreTask.getProgressCallback().skippedDuplicate(entry.localPath);
          restoreTask.getProgressCallback().skipped(entry.localPath);

          for (File duplicated : duplicateFiles) {
            boolean alreadyCharged = fileEntryList.contains(duplicated.getAbsolutePath(), fileSize);

            if (restoreTask.isAvailableCharge() &&
                !alreadyCharged && model.getChargeId().equals(restoreTask.getRestoreDataChargeId())) {
              chargeForFile(restoreTask, model, entry, duplicated, fileSize);
              fileEntryList.add(duplicated.getAbsolutePath(), fileSize);
            }
          }
        }

        // Reported for copied and duplicate-skipped entries alike, using the pre-compression
        // downloaded size.
        restoreTask.getProgressCallback().mediaRestored(fileSize, elapsed);
      } catch (ErrorCodeException e) {
        // The finally block still deletes the temp file before this rethrow leaves the loop.
        Log.e("JS3CloudDownloader", String.format(
            "Cannot restore the entry[%s]", entryId), e);
        restoreTask.getProgressCallback().errored(e);
        throw e;
      } catch (DuplicateCheckUtil.CheckDuplicateFailedException e) {
        // A duplicate-check failure errors only this entry; the loop carries on to processed and
        // the next entry.
        Log.e("JS3CloudDownloader", String.format(
            "Cannot restore the entry[%s]", entryId), e);
        restoreTask.getProgressCallback().errored(e);
      } finally {
        // Runs on every path, so the temp directory holds at most one entry file at a time.
        deleteIfExists(toFile);
      }

      restoreTask.getProgressCallback().processed();
    }

    restoreTask.getProgressCallback().finished();
  }

  /**
   * Returns an empty list when charging is off or the restore model's charge id differs from the
   * restore data's; otherwise builds the list from the device's existing charges. closeChargeApi
   * runs on every path that created the model, including the early return.
   */
  private FileEntryList resolveCharge(RestoreContext restoreTask) throws ErrorCodeException {
    if (restoreTask.isAvailableCharge()) {
      JS3RestoreModel restoreModel = new JS3RestoreModel();

      try {
        restoreModel.isDeviceIdMissing(restoreTask);

        // This compares a separate JS3RestoreModel, not the JS3UploadModel that restoreEntries
        // uses for its per-file charge checks.
        if (! restoreModel.getChargeId().equals(restoreTask.getRestoreDataChargeId())) {
          return FileEntryList.empty();
        }

        return FileEntryList.fromCloudFiles(restoreModel.findDeviceCharges());
      } catch (final JS3Model.JS3ChargeAccountDeletedException e) {
        throw new ErrorCodeException(restoreTask, "022001",
            restoreTask.getString(R.string.error_code_message_022001),
            e);
      } catch (final JS3IOException e) {
        // The code is chosen by connectivity at catch time: 022003 when connected, 022002 when
        // not.
        if (ContextUtils.isNetworkConnected(restoreTask)) {
          throw new ErrorCodeException(restoreTask, "022003",
              restoreTask.getString(R.string.error_code_message_022003),
              e);
        } else {
          throw new ErrorCodeException(restoreTask, "022002",
              restoreTask.getString(R.string.error_code_message_022002),
              e);
        }
      } finally {
        restoreModel.closeChargeApi();
      }
    }

    return FileEntryList.empty();
  }

  /**
   * Sends a listing request for one file, described by a BackupChunk built from the restored
   * entry. A 204 index fails with 020001; 200 and any unlisted index return normally.
   */
  private void chargeForFile(RestoreContext restoreTask, JS3UploadModel model,
                             BackupChunk entry, File file, long fileSize)
          throws ErrorCodeException {
    BackupChunk dummyEntry = buildEntry(entry, file, entry.restFromId, fileSize);

    try {
      int responseCode = model.requestListing(
              restoreTask.getTransaction(),
              dummyEntry).getIndex();
      switch (responseCode) {
        case HttpURLConnection.HTTP_NO_CONTENT:
          throw new ErrorCodeException(restoreTask, "020001",
                  restoreTask.getString(R.string.error_code_message_020001));
        case HttpURLConnection.HTTP_OK:
          break;
      }
    } catch (NetworkIOException e) {
      // Network failures split by current connectivity: 020003 when connected, 020002 when
      // offline.
      if (ContextUtils.isNetworkConnected(restoreTask)) {
        throw new ErrorCodeException(restoreTask, "020003",
                restoreTask.getString(R.string.error_code_message_020003), e);
      } else {
        throw new ErrorCodeException(restoreTask, "020002",
                restoreTask.getString(R.string.error_code_message_020002), e);
      }
    } catch (UnexpectedException e) {
      // The exception's detail is appended in parentheses to the shown message.
      throw new ErrorCodeException(restoreTask, "020004",
              restoreTask.getString(R.string.error_code_message_020004)
                      + "(" + e.getDetail() + ")", e);
    }
  }

  /**
   * Fills toFile with the entry's content and translates every failure into an ErrorCodeException.
   * Each branch reaches its own catch clauses below, so the code tells where the failure arose.
   */
  private static void downloadEntry(
      RestoreContext restoreTask, JS3UploadModel model, TempAuthProvider tempAuthProvider,
      BackupChunk entry, File toFile)
          throws ErrorCodeException {
    try {

      // direct flag 0 is fetched through the JS3 API, other entries straight from S3
      if(entry.directFlag == 0) {

        // An empty task hash selects the default call; otherwise the hash is passed with the media
        // file id. Only the returned code is inspected.
        final int statusCode = (StringUtils.isEmpty(restoreTask.getHash())
                ? model.uploadBackupFileDefault(restoreTask.getTransaction(), toFile, entry.backupMediaFileId)
                : model.uploadBackupFile(restoreTask.getTransaction(), toFile,
                        restoreTask.getHash(), entry.backupMediaFileId)).getCode();
        // Codes other than 200, 400, 401 and 403 fall through and are treated as success.
        switch (statusCode) {
          case HttpURLConnection.HTTP_OK:
            break;
          case HttpURLConnection.HTTP_BAD_REQUEST: {
            String message = restoreTask.getString(R.string.error_code_message_013001);
            throw new ErrorCodeException(restoreTask, "013001", message);
          }
          case HttpURLConnection.HTTP_UNAUTHORIZED: {
            String message = restoreTask.getString(R.string.error_code_message_013002);
            throw new ErrorCodeException(restoreTask, "013002", message);
          }
          case HttpURLConnection.HTTP_FORBIDDEN: {
            String message = restoreTask.getString(R.string.error_code_message_013003);
            throw new ErrorCodeException(restoreTask, "013003", message);
          }
        }
      }
      else {
        // For non-zero directFlag, backupMediaUri is used as the S3 location and the temp-auth
        // provider supplies credentials.
        String s3_url = entry.backupMediaUri;

        try {
          DownloadFromS3UseCase.download(restoreTask, tempAuthProvider, s3_url, toFile, null);
        } catch (DownloadFromS3UseCase.FailedToDownloadFromS3Exception.FailedToGetTempAuth.ErrorResponse e) {
          // Temp-auth error statuses map 400 to 013009 and 401 to 013010; any other status gives
          // 013013 with the status appended, for example 013013 with "(503)".
          switch (e.statusCode) {
            case 400: {
              String message = restoreTask.getString(R.string.error_code_message_013009);
              throw new ErrorCodeException(restoreTask, "013009", message, e);
            }
            case 401: {
              String message = restoreTask.getString(R.string.error_code_message_013010);
              throw new ErrorCodeException(restoreTask, "013010", message, e);
            }
            // Any other temp-auth status is reported as an unexpected temp-auth failure.
            default: {
              String message = restoreTask.getString(R.string.error_code_message_013013)+"("+e.statusCode+")";
              throw new ErrorCodeException(restoreTask, "013013", message, e);
            }
          }
        }catch (DownloadFromS3UseCase.FailedToDownloadFromS3Exception.ErrorResponse e) {
          // Any error response from the S3 transfer itself gives 013011, with the status appended.
          String message = restoreTask.getString(R.string.error_code_message_013011)+"("+e.statusCode+")";
          throw new ErrorCodeException(restoreTask, "013011", message, e);
        }
      }
    } catch (NetworkIOException|DownloadFromS3UseCase.FailedToDownloadFromS3Exception.FailedToGetTempAuth.Network|DownloadFromS3UseCase.FailedToDownloadFromS3Exception.Network e) {
      // Offline wins over source: an S3 network failure while disconnected gives 013004, and only
      // while connected gives 013012. Temp-auth and JS3 network failures while connected give
      // 013005.
      if (!ContextUtils.isNetworkConnected(restoreTask)) {
        String message = restoreTask.getString(R.string.error_code_message_013004);
        throw new ErrorCodeException(restoreTask, "013004", message, e);
      } else {
        if(e instanceof DownloadFromS3UseCase.FailedToDownloadFromS3Exception.Network){
          String message = restoreTask.getString(R.string.error_code_message_013012);
          throw new ErrorCodeException(restoreTask, "013012", message, e);
        }
        else {
          String message = restoreTask.getString(R.string.error_code_message_013005);
          throw new ErrorCodeException(restoreTask, "013005", message, e);
        }
      }
    } catch (UnexpectedException e) {
    String message = restoreTask.getString(R.string.error_code_message_013006) + "(" + e.getDetail() + ")";
    // The unexpected detail is appended in parentheses, as in chargeForFile.
    throw new ErrorCodeException(restoreTask, "013006", message, e);
    } catch (DownloadFromS3UseCase.FailedToDownloadFromS3Exception.FailedToGetTempAuth.Unexpected unexpected) {
      String message = restoreTask.getString(R.string.error_code_message_013013);
      // The same 013013 as the temp-auth default status case, but with no status in the message.
      throw new ErrorCodeException(restoreTask, "013013", message);
    } catch (DownloadFromS3UseCase.FailedToDownloadFromS3Exception.Unexpected unexpected) {
      String message = restoreTask.getString(R.string.error_code_message_013014);
      throw new ErrorCodeException(restoreTask, "013014", message);
    }  catch (LocalIOException|DownloadFromS3UseCase.FailedToDownloadFromS3Exception.Local e) {
      // The space check uses the entry's recorded size in the temp directory: low space gives
      // 013007, anything else 013008.
      if (isLowOnSpace(toFile.getParentFile(), entry.fileSize)) {
        String message = restoreTask.getString(R.string.error_code_message_013007);
        throw new ErrorCodeException(restoreTask, "013007", message, e);
      } else {
        String message = restoreTask.getString(R.string.error_code_message_013008);
        throw new ErrorCodeException(restoreTask, "013008", message, e);
      }
    }
  }

  /**
   * The space check uses the temp file's current length, which may be compressed, against
   * fromFile's directory. An IOException is re-checked the same way, so low space gives 014001
   * both before and after copying.
   */
  private static void copyEntry(RestoreContext task, File fromFile, File toFile) throws ErrorCodeException {
    if (! BackupUtils.hasEnoughSpace(toFile.length(), fromFile.getParentFile())) {
      throw new ErrorCodeException(task, "014001",
          task.getString(R.string.error_code_message_014001),
          new LocalIOException("There is not enough free space."));
    }

    try {
      copyRestoredFile(task, fromFile, toFile);
    } catch (IOException e) {
      if (isLowOnSpace(fromFile.getParentFile(), toFile.length())) {
        throw new ErrorCodeException(task, "014001",
            task.getString(R.string.error_code_message_014001), e);
      } else {
        throw new ErrorCodeException(task, "014002",
            task.getString(R.string.error_code_message_014002), e);
      }
    }
  }

  private static boolean isCompressed(RestoreContext restoreTask, File target)
          throws ErrorCodeException {
    // Captured before compressImage runs, so a failed compression is judged against the size as
    // downloaded.
    long originalFileSize = target.length();
    ImageCompressUtil.CompressResult result = ImageCompressUtil.compressImage(target);

    // 2: compressed, 1: left as it was, anything else: failed
    if (result.getCode() == 2) {
      return true;
    } else if (result.getCode() == 1) {
      return false;
    }

    // Any result code other than 1 or 2 throws, so this method returns only for a successful
    // compression or an unchanged file.
    if (isLowOnSpace(target.getParentFile(), originalFileSize)) {
      throw new ErrorCodeException(restoreTask, "015001",
              restoreTask.getString(R.string.error_code_message_015001));
    } else {
      throw new ErrorCodeException(restoreTask, "015002",
              restoreTask.getString(R.string.error_code_message_015002));
    }
  }

  /**
   * Returns null only when the backup directory is unavailable, which restoreEntries treats as a
   * skip; whether the file exists is not checked here.
   */
  private File getCacheFile(String fileName) {
    File dir = BackupUtils.getLineBackupDir();
    if (dir == null) {
      return null;
    }

    return new File(dir, fileName);
  }

  /**
   * The charge entry keeps the original's descriptive fields but takes its path and name from the
   * charged file and its size from the argument. The media file id is cleared, and the hash and
   * metaData3 to metaData10 are set empty.
   */
  private BackupChunk buildEntry(
      BackupChunk original, File file, Long lastTransactionId, long fileSize) {
    BackupChunk dummy = new BackupChunk();

    dummy.backupMediaFileId = null;
    dummy.localPath = file.getAbsolutePath();
    dummy.fileType = original.fileType;
    dummy.fileName = original.fileName;
    dummy.contentType = original.contentType;
    dummy.fileSize = fileSize;
    dummy.productionDate = original.productionDate;
    dummy.fileHash = "";
    dummy.thumbnailData = original.thumbnailData;
    dummy.metaData1 = file.getName();
    dummy.metaData2 = original.metaData2;
    dummy.metaData3 = "";
    dummy.metaData4 = "";
    dummy.metaData5 = "";
    dummy.metaData6 = "";
    dummy.metaData7 = "";
    dummy.metaData8 = "";
    dummy.metaData9 = "";
    dummy.metaData10 = "";
    dummy.deleteFlag = original.deleteFlag;
    dummy.backupMediaUri = original.backupMediaUri;
    dummy.directFlag = original.directFlag;
    // restoreEntries passes entry.restFromId as lastTransactionId. So restFromId 12 with id 40
    // keeps 12, while a null restFromId with id 40 falls back to 40.
    dummy.restFromId = lastTransactionId != null ? original.restFromId : original.backupMediaFileId;

    return dummy;
  }
}
