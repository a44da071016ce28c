/*
 * Reuses AudioMappedCursor unchanged, inheriting its twenty audio column bindings.
 */
package jp.co.milarix.backup.process.media.columns.binding;

import android.database.Cursor;

public class ExtendedAudioMappedCursor extends AudioMappedCursor {
	public ExtendedAudioMappedCursor(Cursor cursor, int flags) {
		super(cursor, flags);
	}
}
