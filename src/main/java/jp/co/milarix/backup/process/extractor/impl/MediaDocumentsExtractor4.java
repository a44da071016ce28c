/*
 * Document extractor that supplies only the media type name "document" and reports itself
 * available on API level 8 or higher. Querying target paths and saving records both throw
 * UnsupportedOperationException, so a subclass must override both before a document backup can
 * run.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.extractor.MediaDocumentsExtractor;

public class MediaDocumentsExtractor4 extends AbstractMediaExtractor implements MediaDocumentsExtractor {
	@Override
	protected Cursor queryTargetPath(BackupContext context) {
		throw new UnsupportedOperationException("Unsupported document backup.");
	}

	@Override
	protected ContentValues saveMediaRecord(BackupContext context, String path) {
		throw new UnsupportedOperationException("Unsupported document backup.");
	}
	@Override
	protected String getMediaTypeName() {
		return "document";
	}
	@Override
	public boolean isAvailable(Context context) {
		return 8 <= Build.VERSION.SDK_INT;
	}
}
