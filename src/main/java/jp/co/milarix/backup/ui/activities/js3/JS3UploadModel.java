/*
 * Wraps three charge API calls for sending backups: an upload keyed by a user token, an upload
 * keyed by the stored charge ID, and a chunk request, each passing the stored device ID.
 */
package jp.co.milarix.backup.ui.activities.js3;

import java.io.File;

import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.result.CatalogResult;
import jp.co.milarix.backup.api.result.ResultCode;
import jp.co.milarix.backup.api.product.BackupChunk;

public class JS3UploadModel extends JS3Model {

	/**
	 * バックアップファイルをアップロードする
	 */
	public ResultCode uploadBackupFile(long startTime, File zipFile, String userToken, long expire)
			throws NetworkIOException, LocalIOException, UnexpectedException {
		// Every ",true" in the token is removed before sending, so "abc,true" becomes "abc"; the
		// charge ID slot is null.
		ResultCode resultCode = getChargeApi().downloadMediaWithRetry(startTime,  zipFile, getDeviceId(), userToken.replace(",true", ""), null, null, null, expire);
		return resultCode;
	}
	
	/**
	 * バックアップファイルをアップロードする
	 */
	public ResultCode uploadBackupFileDefault(long startTime, File zipFile, long expire)
			throws NetworkIOException, LocalIOException, UnexpectedException {
        ResultCode resultCode = getChargeApi().downloadMediaWithRetry(startTime,  zipFile, getDeviceId(), null, null, null, getChargeId(), expire);
        // A 401 clears all charge data, but the result code is still returned so the caller can
        // react to it.
        if (resultCode.getCode() == 401) {
            clearAllChargeData();
        }
        return resultCode;
    }
	
	/**
	 * バックアップチャンクを送信する
	 */
	public CatalogResult requestListing(long startTime, BackupChunk chunk) throws NetworkIOException, UnexpectedException {
		return getChargeApi().deterMediaUpload(startTime, getDeviceId(), getChargeId(), chunk);		
	}
	
}
