package jp.co.milarix.backup.api;

import android.content.Context;

import java.io.File;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.common.StringUtils;
import jp.co.milarix.store.DataStoreSpi;
import jp.co.milarix.store.Path;
import jp.co.milarix.store.StoreException;

/**
 * SugarSync as a data store of the account settings: signing in saves the account's refresh
 * token, which {@link SugarSyncApi} uses.
 */
public class SugarsyncDataStore implements DataStoreSpi {

	private final Context mContext;

	public SugarsyncDataStore(Context context) {
		mContext = context;
	}

	/**
	 * Signs in with the login id and password; on success the account is saved.
	 */
	public boolean authorize(String account, String password) {
		try {
			String refreshToken = new SugarSyncApi(mContext).requestingRefreshToken(account, password,
					mContext.getString(R.string.sugarsync_app_id),
					mContext.getString(R.string.sugarsync_access_key_id),
					mContext.getString(R.string.sugarsync_private_access_key));
			if (StringUtils.isEmpty(refreshToken)) {
				return false;
			}
			AppUtil.setUserNameSugarSync(mContext, account);
			AppUtil.setRefreshTokenSugarSync(mContext, refreshToken);
			AppUtil.setSugarSyncLastLogin(mContext, System.currentTimeMillis());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isAuthorized() {
		return new SugarSyncApi(mContext).isAuthenticated();
	}

	public void shutdown() {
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
}
