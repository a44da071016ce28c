/*
 * Lists the backup sets in the app's Dropbox folder as DropboxHistory entries, newest first.
 * getHistory authenticates with the stored tokens and loads the folder metadata with its contents.
 * It then groups files by name: files ending in _app_data.zip and _media.zip that share a prefix
 * merge into one entry, while any other .zip becomes its own entry marked isRename. Each entry's
 * time comes from the Dropbox modified timestamp of its app file, falling back to its media file,
 * and the list is sorted on that time. The FileInfo objects built here are what DropboxDownload
 * casts and reads.
 */
package jp.co.milarix.backup.history;

import android.content.Context;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.AppUtil;

public class DropboxHistory extends OnlineStorageHistory {
    
    private static final String TAG = "DropboxHistory";
    
    @Override
    public String getStorageTypeName(Context context) {
        return context.getResources().getString(R.string.label_storage_type_dropbox);
    }
    
    /**
     * The English locale keeps weekday and month names parseable whatever the device locale is.
     */
    private static final SimpleDateFormat mDropboxDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    
    /**
     * A non-static inner class, so each instance built in getFileInfo belongs to the
     * DropboxHistory that ran getHistory.
     */
    public class FileInfo extends BaseFileInfo{
    }
    
    @Override
    public List<OnlineStorageHistory> getHistory(Context context) throws OnlineStorageException{
        final List<OnlineStorageHistory> backupFiles = new ArrayList<OnlineStorageHistory>();
        AppKeyPair appKeys = new AppKeyPair(context.getString(R.string.dropbox_consumer_key), context.getString(R.string.dropbox_consumer_secret));
        
        AccessTokenPair tokens = new AccessTokenPair(AppUtil.getAccessTokenDropbox(context), AppUtil.getAccessTokenSecretDropbox(context));
        AndroidAuthSession session = new AndroidAuthSession(appKeys, Session.AccessType.DROPBOX, tokens);
        DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
        try {
            // As in the download path, a DropboxException becomes a RuntimeException, while a null
            // account becomes an OnlineStorageException.
            DropboxAPI.Account accountInfo = mApi.accountInfo();
            if(accountInfo == null){
                throw new OnlineStorageException(context.getString(R.string.message_failed_to_login_dropbox));
            }
        } catch (DropboxException e) {
            Log.e(TAG, "", e);
            throw new RuntimeException(context.getString(R.string.message_failed_to_login_dropbox));
        }
        
        DropboxAPI.Entry entrys;
        try{
            // Requests up to 1000 entries with list set to true, so contents holds the folder's
            // files.
            entrys = mApi.metadata(context.getString(R.string.dropbox_path), 1000, null, true, null);
        } catch (DropboxException e) {
            throw new OnlineStorageException(context.getString(R.string.message_failed_to_load_metadata));
        }
        if(entrys == null){
            throw new OnlineStorageException(context.getString(R.string.message_failed_to_load_metadata));
        }
        if(entrys.path == null){
            throw new OnlineStorageException(context.getString(R.string.message_remote_folder_not_found));
        }
        Map<String, DropboxHistory> jsbackupFiles = new HashMap<String, DropboxHistory>();
        Map<String, DropboxHistory> otherFiles = new HashMap<String, DropboxHistory>();
        // Directories are skipped, and files not ending in .zip match no branch and are ignored.
        for(DropboxAPI.Entry backupFileData: entrys.contents){
            if(backupFileData.isDir){
                continue;
            }
            String fileName = backupFileData.fileName();
            DropboxHistory fileData;
            // The suffix checks must run in this order because both paired suffixes also end in
            // .zip. For example, b1_app_data.zip and b1_media.zip both map to prefix b1 and fill
            // the two files of one entry.
            if(fileName.endsWith("_app_data.zip")){
                String prifix = fileName.substring(0, fileName.lastIndexOf("_app_data.zip"));
                fileData = jsbackupFiles.get(prifix);
                if(fileData == null){
                    fileData = new DropboxHistory();
                }
                fileData.appFile = getFileInfo(backupFileData);
                jsbackupFiles.put(prifix, fileData);
            }else if(fileName.endsWith("_media.zip")){
                String prifix = fileName.substring(0, fileName.lastIndexOf("_media.zip"));
                fileData = jsbackupFiles.get(prifix);
                if(fileData == null){
                    fileData = new DropboxHistory();
                }
                fileData.mediaFile = getFileInfo(backupFileData);
                jsbackupFiles.put(prifix, fileData);
            }else if(fileName.endsWith(".zip")){
                String prifix = fileName.substring(0, fileName.lastIndexOf(".zip"));
                fileData = new DropboxHistory();
                fileData.appFile = getFileInfo(backupFileData);
                fileData.mediaFile = null;
                fileData.isRename = true;
                otherFiles.put(prifix, fileData);
            }
        }
        
        // fileName becomes the shared prefix rather than a real file name, and the time is
        // assigned here so that the sort below can use it.
        for (String prifix : jsbackupFiles.keySet()) {
            DropboxHistory data = jsbackupFiles.get(prifix);
            data.fileName = prifix;
            data.createFileDateTime = getCreatedDateTime(data);
            backupFiles.add(data);
        }
        
        for (String key : otherFiles.keySet()) {
            DropboxHistory value = otherFiles.get(key);
            value.fileName = key;
            value.createFileDateTime = getCreatedDateTime(value);
            backupFiles.add(value);
        }
        
        // Sorts by createFileDateTime, descending, so an entry whose timestamps failed to parse
        // has time 0 and sorts after positive times. Ties keep the HashMap iteration order, which
        // is unspecified.
        Collections.sort(backupFiles, new Comparator<OnlineStorageHistory>() {
            @Override
            public int compare(OnlineStorageHistory lhs,
                    OnlineStorageHistory rhs) {
                if (lhs.createFileDateTime > rhs.createFileDateTime) {
                    return -1;
                }
                if (lhs.createFileDateTime < rhs.createFileDateTime) {
                    return 1;
                }
                return 0;
            }
        });
        
        return backupFiles;
    }

    /**
     * Prefers the app file's time and uses the media file's time only when there is no app file or
     * its time is 0. For example, an app time of 0 and a media time of 5000 give 5000; with
     * neither file set the result is 0.
     */
    private long getCreatedDateTime(DropboxHistory data) {
        long createdDateTime = 0;
        if (createdDateTime == 0) {
            if (data.appFile != null) {
                createdDateTime = data.appFile.createdDateTime;
            }
        }
        
        if (createdDateTime == 0) {
            if (data.mediaFile != null) {
                createdDateTime = data.mediaFile.createdDateTime;
            }
        }
        return createdDateTime;
    }
    
    /**
     * A modified value that fails to parse leaves createdDateTime at 0 instead of failing the
     * listing; fileSize takes Dropbox's byte count.
     */
    private FileInfo getFileInfo(DropboxAPI.Entry entry){
        FileInfo info = new FileInfo();
        info.fileName = entry.fileName();
        info.createdDateTime = 0;
        try {
            Date modived = mDropboxDateFormat.parse(entry.modified);
            info.createdDateTime = modived.getTime();
        } catch (ParseException e) {
        }
        info.fileSize = entry.bytes;
        return info;
    }
    
}
