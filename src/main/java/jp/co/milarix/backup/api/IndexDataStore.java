/*
 * Store backend whose authorize signs in through IndexClient with the given key pair; every other
 * operation returns a constant result.
 */
package jp.co.milarix.backup.api;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import jp.co.milarix.backup.process.indexserver.AuthenticationFailedException;
import jp.co.milarix.backup.process.indexserver.ErrorInIndexServerException;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.store.DataStoreSpi;
import jp.co.milarix.store.Path;
import jp.co.milarix.store.StoreException;

public class IndexDataStore implements DataStoreSpi {
	private IndexClient mClient;
	
	private Context mContext;
	
	public IndexDataStore(Context context) {
		mContext = context;
		mClient = new IndexClient();
	}

	public void shutdown() {

	}

	/**
	 * Does not consult IndexClient and keeps no sign-in state, so the result is constant.
	 */
	public boolean isAuthorized() {
		return false;
	}

	public boolean authorize(String accessKey, String secretKey) {
		try {
			// Success means authenticate returned normally; the three checked failures below all
			// map to false, and unchecked exceptions still propagate.
			mClient.authenticate(mContext, accessKey, secretKey);
			return true;
		} catch (AuthenticationFailedException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (ErrorInIndexServerException e) {
			return false;
		}
	}

	public Path ls(String path) throws StoreException {
		return null;
	}

	public Path ls(Path path, String name) throws StoreException {
		return null;
	}

	public boolean writeTo(File file, Path path) throws StoreException {
		return false;
	}

}
