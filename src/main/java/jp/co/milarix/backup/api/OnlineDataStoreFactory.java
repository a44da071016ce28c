/*
 * Picks a store implementation from the account-type code given at construction; each create call
 * builds a new instance bound to the stored context.
 */
package jp.co.milarix.backup.api;

import android.content.Context;

import jp.co.milarix.store.DataStoreFactory;
import jp.co.milarix.store.DataStoreSpi;

public class OnlineDataStoreFactory implements DataStoreFactory {

	private int mAccountType;
	private Context mContext;

	public OnlineDataStoreFactory(Context context, int accountType) {
		mContext = context;
		mAccountType = accountType;
	}

	public DataStoreSpi create() {
		DataStoreSpi spi = null;
		switch (mAccountType) {
		// This code has no store, so create returns null and callers must handle that.
		case 201:
			// このアカウント種別にはデータストアが無い
			break;
		case 202:
			spi = new SugarsyncDataStore(mContext);
			break;
		case 300:
			spi = new IndexDataStore(mContext);
			break;
		case 400:
			spi = new GoogleDocsDataStore(mContext);
			break;	
		default:
			// Any unlisted code fails at once instead of returning null.
			throw new IllegalArgumentException("Unknown storageType : " + mAccountType);
		}
		return spi;
	}

}
