/*
 * Adapts the Dropbox client to the DataStoreSpi interface used for backups. The constructor
 * prepares a client configuration, and authorize replaces it with the result of logging in with an
 * ID and password. After that, ls looks up metadata under ROOT and wraps any entry found in
 * MyPath, and writeTo uploads a local file to a path's string form. MyPath shares the outer
 * client, so mkdires runs in the same session, and shutdown deauthenticates that session.
 */
package jp.co.milarix.backup.api;

import android.content.Context;
import android.util.Log;

import com.dropbox.client.DropboxAPI;

import java.io.File;

import jp.co.milarix.store.DataStoreSpi;
import jp.co.milarix.store.Path;

public class DropboDataStore implements DataStoreSpi {
	
	private static final String TAG = "DropboDataStore";
	private Context mContext;
	private DropboxAPI mApi;
	private DropboxAPI.Config mConfig;
	/**
	 * Passed as the root argument of every metadata, upload and folder call in this class.
	 */
	private static final String ROOT = "dropbox";
	
	public DropboDataStore(Context context) {
		mContext = context;
		mApi = new DropboxAPI();
		mConfig = mApi.getConfig(null, false);		
		mConfig.consumerKey = "YOUR_DROPBOX_CONSUMER_KEY";
		mConfig.consumerSecret = "YOUR_DROPBOX_CONSUMER_SECRET";
		mConfig.server = "api.dropbox.com";
		mConfig.contentServer = "api-content.dropbox.com";
		mConfig.port = 443;
	}

	@Override
	public boolean isAuthorized() {
		return mApi.isAuthenticated();
	}

	@Override
	public boolean authorize(String loginId, String passwd) {
		Log.d(TAG, "DropBoxにログインしています。");
		mConfig = mApi.authenticate(mConfig, loginId, passwd);
		// Success is reported only when the authStatus of the returned config equals 1.
		return mConfig.authStatus == 1;
	}

	@Override
	public Path ls(String path) {
		DropboxAPI.Entry entry = mApi.metadata(ROOT, path, 200, null, false);
		return entry != null ? new MyPath(entry, path) : null;
	}

	@Override
	public Path ls(Path dirPath, String name) {
		// Joins with exactly one slash: "/backup" and "/backup/" with name "a.csv" both give
		// "/backup/a.csv".
		String path = dirPath.toString();
		if(path.endsWith("/")) {
			path += name;
		} else {
			path += ("/" + name);
		}
		DropboxAPI.Entry entry = mApi.metadata(ROOT, path, 500, null, false);
		return entry != null ? new MyPath(entry, path) : null;		
	}

	@Override
	public boolean writeTo(File file, Path filePath) {
		int id = mApi.putFile(ROOT, filePath.toString(), file);
		return id != 1;
	}

	@Override
	public void shutdown() {
		mApi.deauthenticate();
	}
	
	/**
	 * Inner, non-static class, so its folder creation goes through the enclosing store's mApi.
	 */
	class MyPath extends AbstractPath {

		private String mPath;
		private DropboxAPI.Entry mEntry;
		public MyPath(DropboxAPI.Entry entry, String path) {
			mEntry = entry;
			mPath = path;
		}
		
		@Override
		public boolean exists() {
			// Judged from the entry's path field rather than from the entry itself, since ls only
			// builds a MyPath when an entry was returned.
			return mEntry.path != null;
		}

		@Override
		public boolean mkdires() {
			DropboxAPI.Entry entry = mApi.createFolder(ROOT, mPath);
			boolean result = (entry != null && !entry.isError());
			// The cached entry is replaced only on success, so after a failure exists() still
			// reflects the earlier lookup.
			if(result) {
				mEntry = entry;
			}
			return result;
		}

		@Override
		public String toString() {
			return mPath;
		}
	}

}
