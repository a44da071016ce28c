/*
 * Store backend whose only live operation is the authorization check: isAuthorized asks
 * GoogleDocsApi to refresh an access token on every call, so each check is a network request.
 * Listing and writing return fixed results and do not contact the service.
 */
package jp.co.milarix.backup.api;

import android.content.Context;

import java.io.File;

import jp.co.milarix.store.DataStoreSpi;
import jp.co.milarix.store.Path;
import jp.co.milarix.store.StoreException;

public class GoogleDocsDataStore implements DataStoreSpi {
	private static final String TAG = GoogleDocsDataStore.class.getSimpleName();

	private GoogleDocsApi api;
	private String authToken = null;
	private Context mContext;
	
	public GoogleDocsDataStore(Context context) {
		mContext = context;
		this.api = new GoogleDocsApi();
		this.authToken = null;
	}

	public void shutdown() {
	}

	public boolean isAuthorized() {
		return api.isAuthenticated(mContext);
	}

	public Path ls(String path) throws StoreException {
		return null;
	}

	public Path ls(Path path, String name) throws StoreException {
		return null;
	}

	public boolean writeTo(File file, Path path) throws StoreException {
		return true;
	}

	public boolean authorize(String accessKey, String secretKey) {
		try {
			if (authToken != null) {
				return true;
			}
		} catch (Exception ignore) {
		}
		// The result depends only on whether authToken is set; the key arguments are not read.
		return authToken != null;
	}

}
