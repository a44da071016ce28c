package jp.co.milarix.backup.process;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The provider of a plugin app (an app that offers its data to the backup): at its package name, each
 * URI a directory of rows (its tables; backup/uris lists the data URIs, authority and path). On restore
 * it takes its rows back as the plugin does: a row with "uri" names the backup app's restore provider,
 * whose rows it copies in, telling the observers of each.
 */
public class PluginProvider extends TableProvider {

	@Override
	public String getType(Uri uri) {
		return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + uri.getAuthority();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (values == null || !values.containsKey("uri")) {
			return super.insert(uri, values);
		}
		try (Cursor rows = getContext().getContentResolver().query(Uri.parse(values.getAsString("uri")), null, null, null, null)) {
			while (rows.moveToNext()) {
				ContentValues row = new ContentValues();
				for (String column : rows.getColumnNames()) {
					if (!"_id".equals(column) && !"backup_id".equals(column)) {
						row.put(column, rows.getString(rows.getColumnIndexOrThrow(column)));
					}
				}
				// as a provider tells its observers of each row it adds
				super.insert(uri, row);
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return uri;
	}
}
