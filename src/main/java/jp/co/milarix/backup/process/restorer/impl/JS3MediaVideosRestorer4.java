/*
 * Restores videos through the JS3 media flow inherited from AbstractJS3MediaRestorer4, with file
 * type 32. It is available only when the external video MediaStore URI is reported usable, and
 * restored files get no saved mapping.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.provider.MediaStore;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.restorer.JS3VideosRestorer;
import jp.co.milarix.util.MediaQueryUtils;

public class JS3MediaVideosRestorer4 extends AbstractJS3MediaRestorer4 
	implements JS3VideosRestorer {
	
	@Override
	public boolean isAvailable(RestoreContext restoreJob) {
		return MediaQueryUtils.isMediaUriAvailable(restoreJob, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
	}

    @Override
    protected int getFileType() {
        return 32;
    }

    @Override
    protected void saveRestoringMapping(RestoreContext session, String entryName, String savingFileId) {
        // No mapping is recorded for restored media.
    }

}
