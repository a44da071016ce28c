/*
 * Downloads one backup file from Dropbox into a local file. onlineDownload builds a session from
 * the app key resources and the stored access tokens, checks the account, and checks the remote
 * folder's metadata. It then copies the file in 10 KB chunks. The volatile mDownloadCancel flag,
 * set through setDownloadCancel, stops the copy loop and makes the method delete the partial file.
 * Most failures surface as RuntimeExceptions with localized messages; a missing remote folder
 * becomes a FileNotFoundException.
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.AppUtil;

import org.apache.http.HttpException;

public class DropboxDownload extends OnlineStorageDownload {
    private static final String TAG = "DropboxDownload";
    
    private volatile boolean mDownloadCancel;
    
    @Override
    protected int getStorageType() {
        return 4;
    }

    @Override
    protected void onlineDownload(Context context, File localFile, OnlineStorageHistory.BaseFileInfo onlineFile) throws HttpException, IOException, FileNotFoundException {
        // The cast assumes the caller passes a DropboxHistory.FileInfo; any other BaseFileInfo
        // throws ClassCastException.
        DropboxHistory.FileInfo fileInfo = (DropboxHistory.FileInfo) onlineFile;
        AppKeyPair appKeys = new AppKeyPair(context.getString(R.string.dropbox_consumer_key), context.getString(R.string.dropbox_consumer_secret));
        
        AccessTokenPair tokens = new AccessTokenPair(AppUtil.getAccessTokenDropbox(context), AppUtil.getAccessTokenSecretDropbox(context));
        AndroidAuthSession session = new AndroidAuthSession(appKeys, Session.AccessType.DROPBOX, tokens);
        DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
        try {
            // Fetching the account info proves the tokens work before any file access. A
            // DropboxException here becomes a RuntimeException, while a null result becomes an
            // OnlineStorageException.
            DropboxAPI.Account accountInfo = mApi.accountInfo();
            if(accountInfo == null){
                throw new OnlineStorageDownload.OnlineStorageException(context.getString(R.string.message_failed_to_login_dropbox));
            }
        } catch (DropboxException e) {
            Log.e(TAG, "", e);
            throw new RuntimeException(context.getString(R.string.message_failed_to_login_dropbox));
        }
        
        String path = context.getString(R.string.dropbox_path);
        
        DropboxAPI.Entry entrys;
        try{
            // Requests the folder entry with list set to false, so no contents are fetched; the
            // call only confirms that the folder exists.
            entrys = mApi.metadata(path, 100, null, false, null);
        } catch (DropboxException e) {
            throw new RuntimeException(context.getString(R.string.message_failed_to_load_metadata));
        }
        if(entrys == null){
            throw new RuntimeException(context.getString(R.string.message_failed_to_load_metadata));
        }
        // A returned entry with a null path is treated as the folder being absent.
        if(entrys.path == null){
            throw new FileNotFoundException(context.getString(R.string.message_remote_folder_not_found));
        }
        FileOutputStream outStream = null;
        DropboxAPI.DropboxInputStream inStream = null;
        try{
            byte[] buffer = new byte[10 * 1024];
            int len;
            outStream = new FileOutputStream(localFile);
            // The remote path is the folder path with the file name appended directly, so the
            // dropbox_path resource must end with a separator.
            inStream = mApi.getFileStream(path + fileInfo.fileName , null);
            // The loop ends when read returns -1 or 0. The cancel check comes before the write, so
            // a chunk read after cancellation is dropped.
            while((len = inStream.read(buffer, 0, buffer.length)) > 0){
                if(mDownloadCancel){
                    Log.d(TAG, "file download cancel");
                    break;
                }
                outStream.write(buffer, 0, len);
            }
            outStream.flush();
        }catch (FileNotFoundException e) {
            throw e;
        }
        catch (Exception e) {
            throw new RuntimeException(context.getString(R.string.message_failed_to_download, fileInfo.fileName));
        }
        finally{
            // Each stream is closed in its own try, so a failure closing one still closes the
            // other; close errors are ignored.
            try{
                if(inStream != null){
                    inStream.close();
                }
            }catch (Exception e) {
            }
            try{
                if(outStream != null){
                    outStream.close();
                }
            }catch (Exception e) {
            }
        }
        // A cancelled download leaves no partial file behind
        if(mDownloadCancel && localFile != null && localFile.exists()){
            localFile.delete();
        }
        
        // Reached only when nothing above threw, so an error exits without unlinking the session.
        mApi.getSession().unlink();
    }

    @Override
    public void setDownloadCancel(boolean cancel) {
        // onlineDownload never resets this flag, so it must be set back to false before the same
        // instance downloads again. It is also read after the loop, so a cancel that arrives just
        // after the copy finishes still deletes the file.
        mDownloadCancel = cancel;
    }
    
}
