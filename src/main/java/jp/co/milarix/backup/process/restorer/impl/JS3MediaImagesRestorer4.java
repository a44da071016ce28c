/*
 * Restores images through the JS3 media flow inherited from AbstractJS3MediaRestorer4, with file
 * type 8. It is available only when MediaQueryUtils reports the external images MediaStore URI as
 * usable, and it records no mapping.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.provider.MediaStore;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.restorer.JS3ImagesRestorer;
import jp.co.milarix.util.MediaQueryUtils;

public class JS3MediaImagesRestorer4 extends AbstractJS3MediaRestorer4
		implements JS3ImagesRestorer {
	
	@Override
	public boolean isAvailable(RestoreContext restoreJob) {
	    return MediaQueryUtils.isMediaUriAvailable(restoreJob,
	            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

    @Override
    protected int getFileType() {
        return 8;
    }

    @Override
    protected void saveRestoringMapping(RestoreContext session, String entryName, String savingFileId) {
        // No mapping is recorded for restored media.
    }

}
