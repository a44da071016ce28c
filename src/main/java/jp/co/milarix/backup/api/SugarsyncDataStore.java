package jp.co.milarix.backup.api;

import android.content.Context;

import java.io.File;

import jp.co.milarix.backup.R;
import jp.co.milarix.store.DataStoreSpi;
import jp.co.milarix.store.Path;
import jp.co.milarix.store.StoreException;

/**
 * The SugarSync account of the account screens: the login id and password are checked by signing
 * in to the service (SugarSyncApi). Like the other online stores, it lists and copies no files.
 */
public class SugarsyncDataStore implements DataStoreSpi {

	private final Context mContext;
	private final SugarSyncApi mApi;

	public SugarsyncDataStore(Context context) {
		mContext = context;
		mApi = new SugarSyncApi(context);
	}

	public boolean authorize(String account, String password) {
		return mApi.authenticate(account, password,
				mContext.getString(R.string.sugarsync_access_key_id),
				mContext.getString(R.string.sugarsync_private_access_key)).status == 0;
	}

	public boolean isAuthorized() {
		return mApi.isAuthenticated();
	}

	public void shutdown() {
		mApi.setToken(null);
	}

	public Path ls(String path) throws StoreException {
		return null;
	}

	public Path ls(Path parent, String path) throws StoreException {
		return null;
	}

	public boolean writeTo(File destination, Path path) throws StoreException {
		return false;
	}
}
