/*
 * Shared base for plugins that read backup targets from an app's content provider. The package
 * name set by setPackageName becomes the authority of a backup/uris address. checkQueryUrisUri
 * probes that address, and collectUris reads authority and path pairs from it into content URIs,
 * caching the list once per package under a lock. toFileEntryName maps a URI to an archive entry
 * path, and formatLog and e write tagged log lines.
 */
package jp.co.milarix.backup.plugin;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public abstract class UserAppDataPluginHelper implements
		UserAppDataPlugin {

	/** Library:Log tag */
	protected final String TAG = "Backup plugin";

	/** LOG tag */
	protected final String tag = "抽出";

	/** サブタグ */
	protected final String subTag = getClass().getSimpleName();

	/**
	 * Guards the first load of mUris2 in collectUris.
	 */
	protected Object mLOCK = new Object();

	/** 対象アプリのパッケージ名 */
	protected String mPackageName = null;

	/** URIs取得URI */
	private Uri mQueryUrisUri = null;

	/**
	 * Cached URI list for the current package. It is volatile so that the unlocked null check in
	 * collectUris sees a list only after that list is fully built.
	 */
	private volatile List<Uri> mUris2 = null;
	
	public static final String FILETYPE_URI = "uri";

	public static final String URIS_AUTHORITY = "authority";
	public static final String URIS_PATH = "path";
	public static final String[] PROJECTION_URIS = new String[] { URIS_AUTHORITY,
			URIS_PATH };
	public static final String[] PROJECTION_FILETYPE = new String[] { FILETYPE_URI };
	public static final String TABLE_PREFIX = "dyna_";
	
	public UserAppDataPluginHelper() {
		mPackageName = null;
		mQueryUrisUri = null;
		mUris2 = null;
	}

	@Override
	public void setPackageName(String packageName) {
		// Resets the cached address and URI list so the next calls rebuild them for the new
		// package; copies already returned by collectUris are unaffected.
		mPackageName = packageName;
		mQueryUrisUri = null;
		if (mUris2 != null) {
			mUris2.clear();
			mUris2 = null;
		}
	}

	@Override
	public boolean checkQueryUrisUri(final ContentResolver cr) {
		// Any exception, including a missing authority or path column reported by
		// getColumnIndexOrThrow, ends in false. A null or empty cursor also gives false.
		try {
			Uri uri = getUriForQueryUris();
			// 型が一致しない場合は警告のみ（型を取得できない場合は非対応とする）
			try {
				String type = cr.getType(uri);
				if (!"vnd.android.cursor.dir/jp.co.milarix.backup.backup-uris".equals(type)) {
					Log.w(TAG, "not match the type of URI " + uri);
				}
			} catch (Exception e) {
				Log.w(TAG, mPackageName
						+ " was not supported by the jsbackup.", e);
				return false;
			}

			// 対象URI取得クエリ実行
			Cursor c = cr.query(uri, PROJECTION_URIS, null, null, null);
			try {
				if (c == null || c.getCount() == 0) {
					Log.w(TAG, "backup uri was could not be retrieved.");
					return false;
				}

				// 想定されるカラムが取れるか判断
				c.getColumnIndexOrThrow(URIS_AUTHORITY);
				c.getColumnIndexOrThrow(URIS_PATH);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(), e);
			return false;
		}
		return true;
	}

	@Override
	public Uri getUriForQueryUris() {
		if (mQueryUrisUri == null) {
			mQueryUrisUri = createUri(mPackageName,
					"backup" + "/" + "uris");
		}
		return mQueryUrisUri;
	}

	@Override
	public List<Uri> collectUris(final ContentResolver cr) {
		final ArrayList<Uri> result = new ArrayList<Uri>();

		// Double-checked: the lock is taken only while nothing is cached, and the check is
		// repeated inside the lock.
		if (mUris2 == null) {
			synchronized (mLOCK) {
				// 他スレッドで取得済みの場合はそれを返す
				if (mUris2 != null) {
					result.addAll(mUris2);
					return result;
				}

				final List<Uri> filled = new ArrayList<Uri>();

				// 対象URI取得
				Uri uri = getUriForQueryUris();
				Cursor uris = cr.query(uri, PROJECTION_URIS, null, null, null);
				// Returns an empty list without caching it, so a later call queries the provider
				// again.
				if (uris == null) {
					Log.w(TAG, "backup uri was could not be retrieved.");
					return result;
				}
				try {
					int AUTHORITY_INDEX = uris
							.getColumnIndex(URIS_AUTHORITY);
					int PATH_INDEX = uris
							.getColumnIndex(URIS_PATH);

					while (uris.moveToNext()) {
						String authority = uris.getString(AUTHORITY_INDEX);
						String path = uris.getString(PATH_INDEX);
						filled.add(createUri(authority, path));
					}
				} finally {
					uris.close();
				}
				mUris2 = filled;
			}
		}

		// Callers get a fresh copy, so changing it does not touch the cache.
		result.addAll(mUris2);
		return result;
	}

	/**
	 * URIを作成する.
	 * 
	 * @param authority 対象URIの authority
	 * @param path 対象URIの path
	 * @return 対象URI
	 */
	protected Uri createUri(String authority, String path) {
		return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
				.authority(authority).path(path).build();
	}

	/**
	 * 指定クエリを実行する.
	 * 
	 * @param cr コンテントリゾルバ
	 * @param authority 対象URIのアドレス
	 * @param path 対象URIのパス
	 * @return クエリ結果のカーソル
	 */
	protected Cursor query(ContentResolver cr, String authority, String path) {
		final Uri uri = createUri(authority, path);
		return cr.query(uri, null, null, null, null);
	}

	/**
	 * 指定URIに対応するファイルエントリ名を取得する.
	 * 
	 * @param uri 対応するファイルエントリ名を取得するURI
	 * @return ファイルエントリ名
	 */
	protected String toFileEntryName(Uri uri) {
		final StringBuilder sb = new StringBuilder("data/");
		sb.append(uri.getAuthority());
		final List<String> segments = uri.getPathSegments();
		final int size = segments.size();
		for (int i = 0; i < size - 1; i++) {
			sb.append('/');
			try {
				sb.append(URLEncoder.encode(segments.get(i), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 は常に利用可能なため無視する
			}
		}
		// 最後だけ query, fragmentを加味
		String last = "";
		if (size > 0) {
			last = segments.get(size - 1);
		}
		if (!TextUtils.isEmpty(uri.getQuery())) {
			last += "?" + uri.getQuery();
		}
		if (!TextUtils.isEmpty(uri.getFragment())) {
			last += "#" + uri.getFragment();
		}
		// A URI with no path, query or fragment yields just data/ followed by the authority.
		if (!TextUtils.isEmpty(last)) {
			sb.append("/").append(last);
		}
		return sb.toString();
	}

	/**
	 * Logタグにサブタグを含めた文字列を返却する.
	 * 
	 * @param message サブタグを付与するメッセージ
	 * @return サブタグが付与されたメッセージ
	 */
	protected String formatLog(Object message) {
		// A subTag of Foo with message hi gives [Foo] hi; a null message prints as null.
		return String.format("[%s] %s", subTag, String.valueOf(message));
	}

	/**
	 * throwableの情報をLOG出力する.
	 * 
	 * @param t throwable例外スロー
	 */
	protected void e(Throwable t) {
		// Logs the throwable's text, then one line per stack frame, all under tag.
		Log.e(tag, formatLog(t.toString()));
		final StackTraceElement[] trace = t.getStackTrace();
		for (StackTraceElement element : trace) {
			Log.e(tag, formatLog(element.toString()));
		}
	}
}
