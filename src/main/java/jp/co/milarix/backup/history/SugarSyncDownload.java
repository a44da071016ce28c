/*
 * Downloads one named backup file from SugarSync into a given local file. onlineDownload walks
 * from the user representation to the folder under its "magicBriefcase" reference, then finds the
 * child collection whose display name equals the sugarsync_path string. In that collection it
 * finds the file whose display name equals the requested name and asks the API to write that
 * file's data. One SugarSyncApi instance is kept per object, so setDownloadCancel reaches the same
 * instance that a running download uses.
 */
package jp.co.milarix.backup.history;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.SugarSyncApi;
import jp.co.milarix.backup.api.SugarSyncResult;

import org.apache.http.HttpException;

public class SugarSyncDownload extends OnlineStorageDownload {
    private SugarSyncApi mSugarSync;

    public SugarSyncDownload(Context context) {
        mSugarSync = new SugarSyncApi(context);
    }

    @Override
    protected int getStorageType() {
        return 5;
    }

    @Override
    protected void onlineDownload(Context context, File downloadedFile,
            OnlineStorageHistory.BaseFileInfo info) throws HttpException, IOException,
            FileNotFoundException {
        // Only history entries built by SugarSyncHistory work here; any other BaseFileInfo subtype
        // fails this cast with a ClassCastException.
        SugarSyncHistory.FileInfo fInfo = (SugarSyncHistory.FileInfo)info;
        
        SugarSyncApi api = mSugarSync;
        if (!api.isAuthenticated()) {
            throw new OnlineStorageException(context.getString(R.string.message_failed_to_login_sugarsync));
        }
        
        // ユーザ情報取得
        String mediaUrl = api.getUserRepresentation().get("magicBriefcase");
        Map<String, String> media = null;
        media = api.getFolderRepresentation(mediaUrl);
        
        // バックアップフォルダ取得
        List<Map<String, String>> mediaContents = api.getCollectionContentsRepresentation(
                media.get("collections"));
        String matchFolderName = context.getString(R.string.sugarsync_path);
        Map<String, String> backupFolder = null;
        // The first collection with a matching display name wins; a missing folder ends the
        // download with a FileNotFoundException that has no message.
        for (Map<String, String> folder : mediaContents) {
            if (matchFolderName.equals(folder.get("displayName"))) {
                backupFolder = api.getFolderRepresentation(folder.get("ref"));
                break;
            }
        }
        if (backupFolder == null) {
            throw new FileNotFoundException();
        }
        
        List<Map<String, String>> backupFiles = api.getCollectionContentsRepresentation(
                backupFolder.get("files"));
        Map<String, String> downloadFile = null;
        for (Map<String, String> backupFile : backupFiles) {
            // fileName holds the display name recorded when the history was listed, so it is
            // compared against the same key here.
            if (fInfo.fileName.equals(backupFile.get("displayName"))) {
                downloadFile = backupFile;
                break;
            }
        }
        
        if (downloadFile == null) {
            throw new FileNotFoundException(fInfo.fileName);
        }
        
        SugarSyncResult result = api.getFileData(downloadFile.get("ref"), downloadedFile);
        // Any nonzero status counts as failure, and the caller sees only a generic IOException.
        if (result.status != 0) {
            throw new IOException("failed to download.");
        }
    }

    @Override
    public void setDownloadCancel(boolean isCancel) {
        mSugarSync.setDownloadCancel(isCancel);
    }
    
}
