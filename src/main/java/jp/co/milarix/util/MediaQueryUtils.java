/*
 * Answers whether a content URI can be queried, whether its provider is installed, and how many
 * table rows match. The queries themselves are delegated to CursorHelper.
 */
package jp.co.milarix.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import jp.co.milarix.common.CursorHelper;

/**
 * コンテンツプロバイダとデータベースの有無・件数の問い合わせ ({@link CursorHelper} に依る)。
 */
public class MediaQueryUtils {

	/**
	 * URI のプロバイダが問い合わせに答えるか。
	 */
	public static boolean isAvailable(Context context, Uri uri) {
		return CursorHelper.isQueryable(context, uri);
	}

	public static boolean isMediaUriAvailable(Context context, Uri uri) {
		return CursorHelper.isQueryable(context, uri);
	}

	/**
	 * URI がその列の射影で問い合わせられるか。
	 */
	public static boolean hasMediaRows(Context context, Uri uri, String[] projection) {
		return CursorHelper.isQueryable(context, uri, projection);
	}

	/**
	 * URI のプロバイダが端末にあるか。
	 */
	public static boolean isProviderAvailable(Context context, Uri uri) {
		// Acquiring a client checks for the provider without running a query; a null client means
		// no provider is registered for the URI.
		ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
		if (client == null) {
			return false;
		}
		// The acquired client must be released, otherwise the provider connection stays held.
		client.release();
		return true;
	}

	public static int countRows(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
		return CursorHelper.countRows(db, table, selection, selectionArgs);
	}
}
