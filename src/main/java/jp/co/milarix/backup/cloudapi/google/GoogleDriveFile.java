/*
 * Holds one Google Drive entry as an immutable CloudFile, built either from a Drive metadata JSON
 * object or from values already known. The JSON constructor decides folder status by MIME type and
 * parses the modified time. It reads the size and download URL only for non-folders. getUnique
 * returns that download URL, while getId exposes the Drive id.
 */
package jp.co.milarix.backup.cloudapi.google;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.milarix.backup.cloudapi.CloudFile;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDriveFile  implements CloudFile{
	private static final long serialVersionUID = -3029592627654892240L;

	public static final String GD_MIME_TYPE_FOLDER = "application/vnd.google-apps.folder";

	private final String mEntry;
	private final String mId;
	private final String mTitle;
	private final boolean mIsDirectory;
	private final long mPublished;
	private final long mSize;
	private final String mDownloadUrl;

	public GoogleDriveFile(String id, String title, long published, long size, String downloadUrl) {
		this.mEntry = "";
		this.mId = id;
		this.mTitle = title;
		// Here folder status comes from the id prefix instead: an id such as "folder:abc" marks a
		// directory, and any other id marks a file.
		this.mIsDirectory = (id.startsWith("folder"));
		this.mPublished = published;
		this.mSize = size;
		this.mDownloadUrl = downloadUrl;
	}
	
	public GoogleDriveFile(JSONObject meta) throws ParseException, JSONException {
		mEntry = "";
		// JSONObject.get throws JSONException for a missing key, so id, title, mimeType and
		// modifiedDate are required, and the absence of any of them aborts construction.
		mId = meta.get("id").toString();
		mTitle = meta.get("title").toString();
		if (meta.get("mimeType").toString().equals(GD_MIME_TYPE_FOLDER)) {
			mIsDirectory = true;
		} else {
			mIsDirectory = false;
		}
        // Parses the modifiedDate as UTC.
        SimpleDateFormat modifiedFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without the UTC zone, the literal trailing 'Z' would be read in the default zone and
        // shift the timestamp.
        modifiedFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mPublished = modifiedFormat.parse(meta.get("modifiedDate").toString()).getTime();
        if (mIsDirectory) {
        	mSize = 0;
        	mDownloadUrl = "";
        } else {
        	String _mSize = "0";
        	try {
            	_mSize = meta.get("fileSize").toString();
        	} catch (JSONException e) {
        		// フォルダやgoogleアプリケーションファイルは取得できない
        	}
        	// The default "0" keeps Long.valueOf from failing when fileSize is absent and the
        	// exception above was swallowed.
        	mSize = Long.valueOf(_mSize);
        	
        	String _mFileUrl = "";
			try {
				_mFileUrl = meta.get("downloadUrl").toString();
			} catch (JSONException e) {
				// googleアプリケーションファイルは特殊なため取得できない
			}
        	mDownloadUrl = _mFileUrl;
        }
	}

	@Override
	public String getName() {
		return mTitle;
	}

	@Override
	public boolean isDirectory() {
		return mIsDirectory;
	}

	@Override
	public long getCreatedDateTime() {
		return mPublished;
	}

	@Override
	public long getSize() {
		return mSize;
	}



	@Override
	public String toString() {
		return "GoogleDriveFile [mEntry=" + mEntry + ", mId=" + mId
				+ ", mTitle=" + mTitle + ", mIsDirectory=" + mIsDirectory + "]";
	}

	@Override @Deprecated
	public String getUnique() {
		return mDownloadUrl;
	}

	public String getId() {
		return mId;
	}

}
