package jp.co.milarix.backup.process.restorer;

import android.net.Uri;

import jp.co.milarix.backup.RestoreContext;

/**
 * ブックマークの復元
 */
public interface BookmarksRestorer extends CountingRestorer {

	/** Adds one bookmark outside a restore; returns its uri, or null. */
	Uri insertBookmark(RestoreContext context, String title, String url);
}
