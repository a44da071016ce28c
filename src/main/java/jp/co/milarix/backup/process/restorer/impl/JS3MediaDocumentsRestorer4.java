/*
 * Restores documents through the JS3 media flow inherited from AbstractJS3MediaRestorer4, with
 * file type 128. Availability rests only on running Froyo (API 8) or later, and no mapping is
 * saved.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.os.Build;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.restorer.JS3DocumentsRestorer;

public class JS3MediaDocumentsRestorer4 extends AbstractJS3MediaRestorer4 
	implements JS3DocumentsRestorer {
	
	@Override
	public boolean isAvailable(RestoreContext restoreJob) {
        return Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT;
	}

    @Override
    protected int getFileType() {
        return 128;
    }

    @Override
    protected void saveRestoringMapping(RestoreContext session, String entryName, String savingFileId) {
        // No mapping is recorded for restored media.
    }

}
