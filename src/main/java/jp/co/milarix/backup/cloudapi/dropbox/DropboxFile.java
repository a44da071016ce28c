/*
 * An immutable CloudFile, built either from Dropbox entry metadata or from explicit values, that
 * records name, path, size, a directory flag and the modification time in milliseconds. getUnique
 * returns the path. DropboxCloudApi passes that value back to the library as the location for
 * listing, deleting and downloading, and as the parent for new uploads and folders.
 */
package jp.co.milarix.backup.cloudapi.dropbox;

import com.dropbox.client2.DropboxAPI.Entry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.milarix.backup.cloudapi.CloudFile;

public class DropboxFile implements CloudFile {
    private static final long serialVersionUID = -3649107174769053112L;
    
    private final String mPath;
    private final String mFileName;
    private final long mModified;
    private final boolean mIsDirectory;
    private final long mBytes;
    
    DropboxFile(Entry file) throws ParseException {
        mFileName = file.fileName();
        // Locale.ENGLISH lets English weekday and month names parse under any device locale. A
        // modified string that does not match the pattern throws ParseException to the caller.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        mModified = format.parse(file.modified).getTime();
        mIsDirectory = file.isDir;
        mBytes = file.bytes;
        mPath = file.path;
    }

    public DropboxFile(String fileName,
                       long modified,
                       boolean isDirectory,
                       long bytes,
                       String path) {
        mFileName = fileName;
        mModified = modified;
        mIsDirectory = isDirectory;
        mBytes = bytes;
        mPath = path;
    }

    /* (non-Javadoc)
     * @see jp.co.milarix.backup.cloudapi.CloudFile#getName()
     */
    @Override
    public String getName() {
        return mFileName;
    }

    /* (non-Javadoc)
     * @see jp.co.milarix.backup.cloudapi.CloudFile#isDirectory()
     */
    @Override
    public boolean isDirectory() {
        return mIsDirectory;
    }

    /* (non-Javadoc)
     * @see jp.co.milarix.backup.cloudapi.CloudFile#getCreatedDateTime()
     */
    @Override
    public long getCreatedDateTime() {
        // Reports the entry's modification time, because no separate creation time is stored.
        return mModified;
    }

    /* (non-Javadoc)
     * @see jp.co.milarix.backup.cloudapi.CloudFile#getSize()
     */
    @Override
    public long getSize() {
        return mBytes;
    }

    /* (non-Javadoc)
     * @see jp.co.milarix.backup.cloudapi.CloudFile#getUnique()
     */
    @Override
    public String getUnique() {
        return mPath;
    }
}
