/*
 * Restores audio through the JS3 media flow inherited from AbstractJS3MediaRestorer4, with file
 * type 16, the same value the cloud audio restorer returns. It is available only when the external
 * audio MediaStore URI is, and it records no mapping.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.provider.MediaStore;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.restorer.JS3AudiosRestorer;
import jp.co.milarix.util.MediaQueryUtils;

public class JS3MediaAudiosRestorer4 extends AbstractJS3MediaRestorer4
		implements JS3AudiosRestorer {

	@Override
	public boolean isAvailable(RestoreContext restoreJob) {
	    return MediaQueryUtils.isMediaUriAvailable(restoreJob,
	            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
	}

    @Override
    protected int getFileType() {
        return 16;
    }

    @Override
    protected void saveRestoringMapping(RestoreContext session, String entryName, String savingFileId) {
        // No mapping is recorded for restored media.
    }

}
