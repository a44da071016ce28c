/*
 * Singleton that uses the OCSP library to check whether each of four backend sites is reachable,
 * caching each site's status code after the first successful check. Status 0 means available. Any
 * other code is cached as unavailable and is not checked again while the instance lives. A library
 * exception returns false without caching anything, so the next call queries again. All checks
 * share one lock, so concurrent callers wait for a query that is already running.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.net.Uri;

import com.ixvano.android.ocsplib.OcspUtil;
import com.ixvano.android.ocsplib.exception.OcspLibraryException;
import com.ixvano.android.ocsplib.exception.OcspParameterException;
import com.ixvano.android.ocsplib.exception.OcspRequestException;
import com.ixvano.android.ocsplib.exception.OcspResponseException;

import jp.co.milarix.backup.R;

/**
 * OCSPによるサイト死活状況の判定を行う。
 * 
 */
public final class OcspAvailability {

	private Integer rootStatus = null;
	private Integer js3Status = null;
	private Integer usRootStatus = null;
	private Integer dataSaveBoxStatus = null;

	/**
	 * シングルトンパターンでインスタンスを構築
	 */
	private static class Holder {
		/**
		 * The holder class delays creation until getInstance first runs, and class initialisation
		 * guarantees it happens only once.
		 */
		private static final OcspAvailability INSTANCE = new OcspAvailability();
	}
	
	private OcspAvailability() {
		
	}
	
	/**
	 * このクラスのインスタンスを取得。
	 */
	public static OcspAvailability getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * JSストレージ本体にアクセス可能か判定。
	 */
	public synchronized boolean isRootAvailable(final Context context) {
		try {
			if (rootStatus == null) {
				rootStatus = queryStatus(context, context.getString(R.string.jscloud_root));
			}
			return rootStatus == 0;
		} catch (OcspLibraryException e) {
			return false;
		}
	}

	/**
	 * JS3にアクセス可能か判定。
	 */
	public synchronized boolean isJs3Available(final Context context) {
		try {
			if (js3Status == null) {
				// The JS3 address is built from a scheme resource and an encoded authority
				// resource rather than read as one string.
				Uri.Builder b = new Uri.Builder();
				b.scheme(context.getString(R.string.js3_scheme));
				b.encodedAuthority(context.getString(R.string.js3_authority));
				js3Status = queryStatus(context, b.toString());
			}
			return js3Status == 0;
		} catch (OcspLibraryException e) {
			return false;
		}
	}

	/**
	 * JSストレージ本体(US)にアクセス可能か判定。
	 */
	public synchronized boolean isUsRootAvailable(final Context context) {
		try {
			if (usRootStatus == null) {
				usRootStatus = queryStatus(context, context.getString(R.string.jscloud_us_root));
			}
			return usRootStatus == 0;
		} catch (OcspLibraryException e) {
			return false;
		}
	}

	/**
	 * dataSaveBoxにアクセス可能か判定。
	 */
	public synchronized boolean isDataSaveBoxAvailable(final Context context) {
		try {
			if (dataSaveBoxStatus == null) {
				dataSaveBoxStatus = queryStatus(context, context.getString(R.string.data_save_box_auth_url));
			}
			return dataSaveBoxStatus == 0;
		} catch (OcspLibraryException e) {
			return false;
		}
	}

	private int queryStatus(final Context context, String site)
			throws OcspLibraryException {
		// The library is initialised with the context before every verification.
		OcspUtil.init(context);
		return OcspUtil.verifyUrl(site, false);
	}
	
}
