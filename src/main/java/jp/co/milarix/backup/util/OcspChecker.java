/*
 * Process-wide singleton that runs an OCSP check, through OcspUtil, against four configured server
 * URLs and caches each outcome. Each mayConnect method checks its own server on first use, keeps
 * the integer status, and reports true only when that status is 0. A thrown OcspLibraryException
 * leaves the cache empty, so the next call checks again. Any returned status, even a failing one,
 * is kept for the life of the process.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.net.Uri;

import com.ixvano.android.ocsplib.OcspUtil;
import com.ixvano.android.ocsplib.exception.OcspLibraryException;

import jp.co.milarix.backup.R;

/**
 * クラウドサービスへの接続確認を行う。
 * OCSP検証するので、初期化は最適な時期に行うこと。
 */
public final class OcspChecker {
	private OcspChecker() {
	}

	public static OcspChecker getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * The instance is created when getInstance first touches Holder, and class initialization
	 * ensures that creation happens once.
	 */
	private static class Holder {
		private static final OcspChecker INSTANCE = new OcspChecker();
	}

	// クラウド管理サーバ
	private Integer cloudManagementServerStatus = null;

	/**
	 * クラウド管理サーバに接続可能な場合trueを返す
	 * @return
	 */
	public synchronized boolean mayConnectCloudManagementServer(Context context) {
		// All four methods lock the same instance, so a slow check on one server blocks calls for
		// the others.
		try {
			if (cloudManagementServerStatus == null) {
				cloudManagementServerStatus = check(context, context.getString(R.string.jscloud_root));
			}
			return cloudManagementServerStatus == 0;
		} catch (OcspLibraryException e) {
			return false;
		}
	}

	// js3サーバ
	private Integer js3ServerStatus = null;

	/**
	 * js3サーバに接続可能な場合はtrueを返す
	 * @return
	 */
	public synchronized boolean mayConnectJs3Server(Context context) {
		try {
			if (js3ServerStatus == null) {
				// The URL is built from the scheme and authority resources only, with no path.
				Uri.Builder b = new Uri.Builder();
				b.scheme(context.getString(R.string.js3_scheme));
				b.encodedAuthority(context.getString(R.string.js3_authority));
				js3ServerStatus = check(context, b.toString());
			}
			return js3ServerStatus == 0;
		} catch (OcspLibraryException e) {
			return false;
		}
	}

	// 請求・利用状況サーバ
	private Integer cloudUseStatusServerStatus = null;

	/**
	 * 請求・利用状況サーバに接続可能な場合trueを返す
	 * @return
	 */
	public synchronized boolean mayConnectCloudUseStatusServer(Context context) {
		try {
			if (cloudUseStatusServerStatus == null) {
				cloudUseStatusServerStatus = check(context, context.getString(R.string.jscloud_us_root));
			}
			return cloudUseStatusServerStatus == 0;
		} catch (OcspLibraryException e) {
			return false;
		}
	}

	// データボックス認可サーバ
	private Integer dataSaveBoxAuthServerStatus = null;

	/**
	 * データボックス認可サーバに接続可能な場合trueを返す
	 *
	 * @param context
	 * @return
	 */
	public synchronized boolean mayConnectDataSaveBoxAuthServer(Context context) {
		try {
			if (dataSaveBoxAuthServerStatus == null) {
				dataSaveBoxAuthServerStatus = check(context, context.getString(R.string.data_save_box_auth_url));
			}
			return dataSaveBoxAuthServerStatus == 0;
		} catch (OcspLibraryException e) {
			return false;
		}
	}

	private int check(Context context, String url) throws OcspLibraryException {
		// OcspUtil.init runs before every verification, not only the first.
		OcspUtil.init(context);
		return OcspUtil.verifyUrl(url, false);
	}
}
