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

public abstract class BackupPlugin implements PackageNameSetter {
	protected final String TAG = "Backup plugin";
	protected final String tag = "抽出";
	protected final String subTag;

	public static final String URIS_AUTHORITY = "authority";
	public static final String URIS_PATH = "path";
	public static final String[] PROJECTION_URIS = { URIS_AUTHORITY,
			URIS_PATH };
	public static final String TABLE_PREFIX = "dyna_";

	public static final String FILETYPE_URI = "uri";
	public static final String[] PROJECTION_FILETYPE = { FILETYPE_URI };

	protected Object mLOCK = new Object();

	{
		// Runs for every subclass, so log lines carry the concrete class name, e.g. "[MyPlugin]
		// msg" from formatLog.
		subTag = getClass().getSimpleName();
	}

	protected String formatLog(Object o) {
		return String.format("[%s] %s", subTag, String.valueOf(o));
	}

	/**
	 * Logs the exception text and then each stack frame as its own line.
	 */
	protected void e(Throwable e) {
		Log.e(tag, formatLog(e.toString()));
		for (StackTraceElement st : e.getStackTrace()) {
			Log.e(tag, formatLog(st.toString()));
		}
	}

	protected String mPackageName = null;
	private Uri mQueryUrisUri = null;
	private volatile List<Uri> mUris2 = null;

	/**
	 * Clearing the cached URI and list forces both to be rebuilt for the new package on next use.
	 */
	public void setPackageName(String name) {
		mPackageName = name;
		mQueryUrisUri = null;
		if (mUris2 != null) {
			mUris2.clear();
			mUris2 = null;
		}
	}

	/**
	 * Returns false when getType throws, when the query gives null or no rows, or when either the
	 * authority or path column is missing (the throwing index lookups land in the outer catch). A
	 * MIME type mismatch is only logged and still returns true.
	 */
	public boolean checkQueryUrisUri(ContentResolver cr) {
		boolean ret = true;
		Cursor c = null;
		try {
			Uri uri = getUriForQueryUris();
			try {
				if (!"vnd.android.cursor.dir/jp.co.milarix.backup.backup-uris".equals(cr.getType(uri))) {
					Log.w(TAG, "not match the type of URI " + uri);
				}
			} catch (Exception e) {
				ret = false;
				Log.w(TAG, mPackageName
						+ " was not supported by the jsbackup.", e);
				return ret;
			}
			c = cr.query(uri, BackupPlugin.PROJECTION_URIS, null, null, null);
			if (c == null || c.getCount() == 0) {
				Log.w(TAG, "backup uri was could not be retrieved.");
				ret = false;
				return ret;
			}
			c.getColumnIndexOrThrow(URIS_AUTHORITY);
			c.getColumnIndexOrThrow(URIS_PATH);
		} catch (Exception e) {
			ret = false;
			Log.w(TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

	public Uri getUriForQueryUris() {
		if (mQueryUrisUri == null) {
			mQueryUrisUri = createUri(mPackageName, "backup/uris");
		}
		return mQueryUrisUri;
	}

	public List<Uri> collectUris(ContentResolver cr) {
		ArrayList<Uri> copy = new ArrayList<Uri>();
		// Double-checked on the volatile field so the provider is queried at most once per package
		// while the cache is set.
		if (mUris2 == null) {
			synchronized (mLOCK) {
				if (mUris2 != null) {
					copy.addAll(mUris2);
					return copy;
				}
				List<Uri> uris = new ArrayList<Uri>();
				Cursor c = cr.query(getUriForQueryUris(),
						BackupPlugin.PROJECTION_URIS, null, null, null);
				// A null cursor returns an empty list without caching, so the next call queries
				// again.
				if (c == null) {
					return copy;
				}
				try {
					int i_authority = c
							.getColumnIndex(URIS_AUTHORITY);
					int i_path = c.getColumnIndex(URIS_PATH);
					while (c.moveToNext()) {
						String authority = c.getString(i_authority);
						String path = c.getString(i_path);
						uris.add(createUri(authority, path));
					}
				} finally {
					c.close();
				}
				mUris2 = uris;
			}
		}
		// Callers get a copy, so changes to the returned list never reach the cache.
		copy.addAll(mUris2);
		return copy;
	}

	protected Uri createUri(String authority, String path) {
		return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
				.authority(authority).path(path).build();
	}

	/**
	 * Builds an opaque content URI from a scheme-specific part and fragment, with no projection,
	 * selection or sort order.
	 */
	protected Cursor query(ContentResolver cr, String ssp, String fragment) {
		return cr.query(
				Uri.fromParts(ContentResolver.SCHEME_CONTENT, ssp, fragment),
				null, null, null, null);
	}

	protected String toFileEntryName(Uri uri) {

		StringBuilder sb = new StringBuilder(64).append("data/").append(
				uri.getAuthority());
		List<String> paths = uri.getPathSegments();
		int size = paths.size();
		for (int i = 0, max = size - 1; i < max; i++) {
			String name = paths.get(i);
			sb.append('/');
			try {
				sb.append(URLEncoder.encode(name, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
		String last = "";
		if (size > 0) {
			last = paths.get(size - 1);
		}
		if (!TextUtils.isEmpty(uri.getQuery())) {
			last += "?" + uri.getQuery();
		}
		if (!TextUtils.isEmpty(uri.getFragment())) {
			last += "#" + uri.getFragment();
		}
		if (!TextUtils.isEmpty(last)) {
			sb.append("/").append(last);
		}
		return sb.toString();
	}
}
