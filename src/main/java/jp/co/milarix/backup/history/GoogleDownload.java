/*
 * Downloads one backup file from Google Docs into a local file. The constructor creates a
 * GoogleDocsHttpUtil from the stored refresh token, and setDownloadCancel forwards to that same
 * util. onlineDownload checks authentication, gives the util the current access token, confirms
 * the file exists using the id taken from its download URL, and then downloads it. An auth failure
 * in either step sets the pref_invalidate_auth_request preference. Any other failure in the
 * download step is only printed, and the step is then reported as an OnlineStorageException.
 */
package jp.co.milarix.backup.history;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.GoogleDocsApi;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.GoogleDocsHttpUtil;
import jp.co.milarix.util.Util;

import org.apache.http.HttpException;

/**
 * Google Docsの実装
 */
public class GoogleDownload extends OnlineStorageDownload {

    /**
     * Used for the download and its cancellation; onlineDownload gives it api.getAccessToken().
     */
    private GoogleDocsHttpUtil mDocsUtil;
    
    public GoogleDownload(Context c){
        mDocsUtil = new GoogleDocsHttpUtil(AppUtil.getRefreshTokenGoogleDocs(c));
    }
    @Override
    protected int getStorageType() {
        return 7;
    }
    
	@Override
	protected void onlineDownload(Context context, File localFile, OnlineStorageHistory.BaseFileInfo onlineFile)
			throws HttpException, IOException, FileNotFoundException {
        GoogleDocsApi api = new GoogleDocsApi();
        // The cast assumes a GoogleHistory.FileInfo; any other BaseFileInfo throws
        // ClassCastException.
        GoogleHistory.FileInfo fileInfo = (GoogleHistory.FileInfo) onlineFile;
        String downloadUrl = fileInfo.downloadUrl;
        if(!api.isAuthenticated(context)){
            throw new OnlineStorageException(context.getString(R.string.message_failed_to_login_googledocs));
        }
        
        final GoogleDocsHttpUtil util = mDocsUtil;
        // The util lives as long as this object, so its token is reassigned on every download.
        util.mAccessToken = api.getAccessToken();
        boolean isExistFile = false;
        try{
        	// The id is the text between id= and the next & in the download URL, taking the first
        	// match. Any exception other than the auth one, including one from this extraction, is
        	// reported as a download failure.
        	String fileId = util.getClipString(downloadUrl, "id=", "&").get(0);
        	isExistFile = util.checkExistFile(fileId);
        }catch(GoogleDocsHttpUtil.GoogleDocsAuthException e){
        	// commit writes the flag synchronously before the exception propagates.
        	Util.getPref(context).edit().putBoolean("pref_invalidate_auth_request", true).commit();
        	throw new OnlineStorageException(context.getString(R.string.message_failed_to_login_googledocs));
        }catch (Exception e) {
        	e.printStackTrace();
        	throw new OnlineStorageException(context.getString(R.string.message_failed_to_download, downloadUrl));
		}
        
        // A missing remote file is reported as a FileNotFoundException carrying the file name,
        // which keeps it separate from the login and download errors.
        if(!isExistFile){
        	throw new FileNotFoundException(fileInfo.fileName);
        }
        
        boolean downloaded = false;
        try{
	        if(downloadUrl.startsWith("https://docs.google.com/uc?")){
	        	downloadUrl = util.getDownloadUrlFromId(
	        			util.getClipString(downloadUrl,
	        					"https://docs.google.com/uc?id=",
	        					"&export=download").get(0));
	        }
	        // If downloadFile throws, downloaded stays false; the auth case also sets the
	        // preference flag, and either way the check below throws.
	        downloaded = util.downloadFile(
	                downloadUrl, 
					localFile.getAbsolutePath(), null);
        }catch(GoogleDocsHttpUtil.GoogleDocsAuthException e){
        	Util.getPref(context).edit().putBoolean("pref_invalidate_auth_request", true).commit();
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        // Exceptions in the download step are swallowed, so this check is its only failure signal;
        // the message names the downloadUrl, which may have been rewritten.
        if(!downloaded){
        	  throw new OnlineStorageException(context.getString(R.string.message_failed_to_download, downloadUrl));
        }
	}

    @Override
    public void setDownloadCancel(boolean cancel) {
        // Delegates to mDocsUtil, the same object whose downloadFile runs the transfer.
        mDocsUtil.setDownloadCancel(cancel);
    }

}
