/*
 * Adapts the Dropbox client library to the app's AbstractCloudApi contract. setToken builds the
 * session-backed client that every other method goes through, so it has to run first. Each
 * operation takes a CloudFile's unique value, which is a Dropbox path, hands it to a library call,
 * and wraps the returned Entry metadata in DropboxFile. Library failures are translated the same
 * way throughout: network errors become CloudIOException, server errors become
 * CloudIllegalStatusCodeException carrying the status, and other library, date-parsing and runtime
 * failures become CloudException. A null parent or directory stands for the root folder "/".
 */
package jp.co.milarix.backup.cloudapi.dropbox;

import android.content.Context;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Account;
import com.dropbox.client2.DropboxAPI.ChunkedUploader;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.DropboxAPI.DropboxInputStream;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.session.AppKeyPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.cloudapi.AbstractCloudApi;
import jp.co.milarix.backup.cloudapi.CloudException;
import jp.co.milarix.backup.cloudapi.CloudFile;
import jp.co.milarix.backup.cloudapi.CloudIOException;
import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.cloudapi.CloudSpaceInfo;
import jp.co.milarix.backup.cloudapi.OnCloudProgressUpdateListener;
import jp.co.milarix.backup.util.CrashReporter;

public class DropboxCloudApi extends AbstractCloudApi {

    private static final String TAG = "DropboxCloudApi";

    /**
     * Client created by setToken. It stays null until then, so an earlier call raises a
     * NullPointerException; the operations below wrap that in CloudException, but accountInfo lets
     * it through.
     */
    private DropboxAPI<AndroidAuthSession> mApi;
    
    public DropboxCloudApi(Context context) {
        super(context);
    }
    
    public DropboxCloudApi(Context context, long cancelCheckIntervalMs) {
        super(context, cancelCheckIntervalMs);
    }

    /* (non-Javadoc)
     * @see jp.co.milarix.backup.cloudapi.AbstractCloudApi#setToken(java.lang.String)
     */
    @Override
    public void setToken(String token) {
        // The app key pair is read from string resources and combined with the caller's token.
        // Calling this again replaces the client, so later operations use the newest token.
        final String APP_KEY = mContext.getString(R.string.dropbox_consumer_key);
        final String APP_SECRET = mContext.getString(R.string.dropbox_consumer_secret);
        AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
        
        AndroidAuthSession session = 
                new AndroidAuthSession(appKeys, token);
        
        mApi = new DropboxAPI<AndroidAuthSession>(session);
    }
    
    @Override
    public void reAuthenticate() {
    }

    /* (non-Javadoc)
     * @see jp.co.milarix.backup.cloudapi.AbstractCloudApi#list(jp.co.milarix.backup.cloudapi.CloudFile)
     */
    @Override
    public List<CloudFile> list(CloudFile directory)
            throws CloudException,
                   CloudIOException,
                   CloudIllegalStatusCodeException {
        List<CloudFile> list = new ArrayList<CloudFile>();
        
        String path;
        // Null means the root; otherwise the directory's unique value is already its full Dropbox
        // path.
        if (directory == null) {
            path = "/";
        } else {
            path = directory.getUnique();
        }
        
        Entry meta;
        try {
            // The children of the folder are read from meta.contents below. A result without a
            // path is reported as a failure rather than returned as an empty listing.
            meta = mApi.metadata(path, 0/* file limit */, null, true, null);
            if(meta.path == null){
                throw new CloudException("could not get entry's path");
            }
            // Each child is converted by DropboxFile, whose date parsing can throw ParseException,
            // which is mapped to CloudException below. A folder with three entries yields three
            // elements, and an empty folder yields an empty list.
            for (Entry child : meta.contents) {
                DropboxFile file = new DropboxFile(child);
                list.add(file);
            }
        } catch (DropboxIOException e) {
            // The server branch passes e.error on as the status code so callers can react to
            // specific HTTP statuses.
            throw new CloudIOException(e);
        } catch (DropboxServerException e) {
            throw new CloudIllegalStatusCodeException(e.error, e);
        } catch (DropboxException e) {
            throw new CloudException(e);
        } catch (ParseException e) {
            throw new CloudException(e);
        } catch (RuntimeException e) {
            throw new CloudException(e);
        }

        return list;
    }

    /* (non-Javadoc)
     * @see jp.co.milarix.backup.cloudapi.AbstractCloudApi#postFile(jp.co.milarix.backup.cloudapi.CloudFile, java.io.File, jp.co.milarix.backup.cloudapi.OnCloudProgressUpdateListener)
     */
    @Override
    public DropboxFile postFile(CloudFile parent,
                          File targetLocalPath,
                          OnCloudProgressUpdateListener listener)
            throws CloudException,
                   CloudIOException,
                   CloudIllegalStatusCodeException {
        DropboxFile cfile;

        // The target path joins the parent path and the local file's name. For example, parent
        // "/backup" and file "a.zip" give "/backup/a.zip"; without a parent the result is
        // "/a.zip".
        String path;
        if (parent == null) {
            path = "/" + targetLocalPath.getName();
        } else {
            path = parent.getUnique() + "/" + targetLocalPath.getName();
        }
        
        java.io.FileInputStream is = null;
        try {
            is = new FileInputStream(targetLocalPath);
            
            // The uploader reads the stream in chunks and uses the local file length as the total
            // size.
            ChunkedUploader uploader =
                    /* Uploads the file in chunks. */
                    mApi.getChunkedUploader(is, targetLocalPath.length());
            
            // retry counts failed upload() calls over the whole upload and is never reset after a
            // successful chunk. Failures one to four (retry 0 to 3) loop again, so the fifth
            // failure is rethrown and mapped by the outer catch clauses.
            int retry = 0;
            while(true){
                // The loop ends only when the uploader reports completion or when a failure is
                // rethrown.
                if(uploader.isComplete()){
                    break;
                }
                try {
                    uploader.upload();
                } catch (DropboxException e) {
                    CrashReporter.recordException(e);
                    if(retry <= 3){
                        Log.d(TAG, "failed to ChunkedUploader#upload() -> retry", e);
                        retry++;
                        continue;
                    }else{
                        Log.d(TAG, "failed to ChunkedUploader#upload() -> break", e);
                        throw e;
                    }
                }
            }
            // The file appears at the target path only after every chunk has been sent, and the
            // metadata returned here becomes the result.
            Entry meta = uploader.finish(path/* path and/or filename to target location */, null);
            
            cfile = new DropboxFile(meta);
        } catch (IOException e) {
            // A missing or unreadable local file arrives here as an IOException and is reported as
            // CloudException.
            throw new CloudException(e);
        } catch (DropboxIOException e) {
            throw new CloudIOException(e);
        } catch (DropboxServerException e) {
            throw new CloudIllegalStatusCodeException(e.error, e);
        } catch (DropboxException e) {
            throw new CloudException(e);
        } catch (ParseException e) {
            throw new CloudException(e);
        } catch (RuntimeException e) {
            throw new CloudException(e);
        } finally {
            // Closing the input always runs. If it fails, the CloudException thrown here replaces
            // any exception the try block was already raising.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                throw new CloudException(e);
            } catch (RuntimeException e) {
                throw new CloudException(e);
            }
        }
        
        return cfile;
    }

    /* (non-Javadoc)
     * @see jp.co.milarix.backup.cloudapi.AbstractCloudApi#makeDirectory(jp.co.milarix.backup.cloudapi.CloudFile, java.lang.String)
     */
    @Override
    public CloudFile makeDirectory(CloudFile parent, String name)
            throws CloudException,
                   CloudIOException,
                   CloudIllegalStatusCodeException {
        // Same path joining as postFile: parent "/backup" and name "logs" give "/backup/logs".
        String path;
        if (parent == null) {
            path = "/" + name;
        } else {
            path = parent.getUnique() + "/" + name;
        }
        Entry meta = null;
        try {
            meta = mApi.createFolder(path);
            // A null result is reported as a failure rather than returning a file without
            // metadata.
            if(meta == null){
                throw new CloudException("could not create folder");
            }

            CloudFile cfile = new DropboxFile(meta);
            return cfile;
        } catch (DropboxIOException e) {
            throw new CloudIOException(e);
        } catch (DropboxServerException e) {
            throw new CloudIllegalStatusCodeException(e.error, e);
        } catch (DropboxException e) {
            throw new CloudException(e);
        } catch (ParseException e) {
            throw new CloudException(e);
        } catch (RuntimeException e) {
            throw new CloudException(e);
        }
    }

    /* (non-Javadoc)
     * @see jp.co.milarix.backup.cloudapi.AbstractCloudApi#removeFile(jp.co.milarix.backup.cloudapi.CloudFile)
     */
    @Override
    public void removeFile(CloudFile target)
            throws CloudException,
                   CloudIOException,
                   CloudIllegalStatusCodeException {
        try {
            // The unique value is the Dropbox path. A null target causes a NullPointerException,
            // which is wrapped as CloudException.
            mApi.delete(target.getUnique());
        } catch (DropboxIOException e) {
            throw new CloudIOException(e);
        } catch (DropboxServerException e) {
            // 404: the file is already gone, which counts as removed
            if (e.error != 404) {
                throw new CloudIllegalStatusCodeException(e.error, e);
            }
        } catch (DropboxException e) {
            throw new CloudException(e);
        } catch (RuntimeException e) {
            throw new CloudException(e);
        }
    }

    /* (non-Javadoc)
     * @see jp.co.milarix.backup.cloudapi.AbstractCloudApi#download(jp.co.milarix.backup.cloudapi.CloudFile, java.io.File, jp.co.milarix.backup.cloudapi.OnCloudProgressUpdateListener)
     */
    @Override
    public void download(CloudFile cfile,
                         File targetLocalPath,
                         OnCloudProgressUpdateListener listener)
            throws CloudException,
                   CloudIOException,
                   CloudIllegalStatusCodeException {
        DropboxInputStream reader = null;
        FileOutputStream out = null;
        try {
            // Data is copied in 10240-byte blocks. The local file is created or truncated before
            // the remote stream is requested, so a remote failure can still leave an empty local
            // file.
            byte[] buffer = new byte[10240];
            out = new FileOutputStream(targetLocalPath);
            reader = mApi.getFileStream(cfile.getUnique(), null);
            while(true){
            	int readedSize = reader.read(buffer, 0, buffer.length);
            	// A read of zero or fewer bytes is treated as the end of the stream.
            	if(readedSize <= 0){
            		break;
            	}
            	// Cancellation is checked after each read and before that block is written, so the
            	// block just read is discarded. The method then returns normally, and the finally
            	// block deletes the partial file.
            	if(mDownloadCancel) {
            		Log.d(TAG, "file download cancel");
            		break;
            	}
            	out.write(buffer, 0, readedSize);
            }
            out.flush();
        } catch (FileNotFoundException e) {
            throw new CloudException("could not open local file for writing", e);
        } catch (IOException e) {
            throw new CloudException(e);
        } catch (DropboxIOException e) {
            throw new CloudIOException(e);
        } catch (DropboxServerException e) {
            throw new CloudIllegalStatusCodeException(e.error, e);
        } catch (DropboxException e) {
            throw new CloudException(e);
        } catch (RuntimeException e) {
            throw new CloudException(e);
        } finally {
        	// Cleanup order is: close the remote stream, sync the written bytes to storage while
        	// the descriptor is still open, then close the local file. Failures here are only
        	// logged or ignored, so they do not replace the outcome of the try block.
        	if(reader != null) {
        		try {
        			reader.close();
        		} catch (Exception e) {
        			// ignore
        		}
        	}
        	
        	if(out != null) {
	        	try {
        			out.getFD().sync();
        		} catch (IOException e) {
        			Log.e(TAG, "", e);
        		}
        		try {
        			out.close();
        		} catch (Exception e) {
        			// ignore
        		}
        	}
        	// Only a cancelled download removes the local file; a download that fails keeps
        	// whatever was written.
        	if(mDownloadCancel && targetLocalPath != null && targetLocalPath.exists()) {
        		targetLocalPath.delete();
        	}
        }
    }

    /* (non-Javadoc)
     * @see jp.co.milarix.backup.cloudapi.AbstractCloudApi#getCloudSpaceInfo()
     */
    @Override
    public CloudSpaceInfo getCloudSpaceInfo()
            throws CloudException,
                   CloudIOException,
                   CloudIllegalStatusCodeException {
        Account quota = null;
        try {
            quota = mApi.accountInfo();
            if(quota == null){
                throw new CloudException("could not get account_info");
            }
            
            // The second value is normal plus shared usage. For example, quota 2000, quotaNormal
            // 700 and quotaShared 300 give CloudSpaceInfo(2000, 1000).
            return new CloudSpaceInfo(quota.quota, (quota.quotaNormal + quota.quotaShared));
        } catch (DropboxIOException e) {
            throw new CloudIOException(e);
        } catch (DropboxServerException e) {
            throw new CloudIllegalStatusCodeException(e.error, e);
        } catch (DropboxException e) {
            throw new CloudException(e);
        } catch (RuntimeException e) {
            throw new CloudException(e);
        }
    }
    
    /**
     * Returns the library's Account directly. Unlike the methods above, it does not translate
     * DropboxException or runtime failures into cloud exceptions.
     */
    public Account accountInfo()
            throws DropboxException {
        return mApi.accountInfo();
    }
}
