/*
 * Restores images through the cloud media flow inherited from AbstractCloudMediaRestorer4, with
 * file type 8 and type name "image". Restored files get no saved mapping.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.provider.MediaStore;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.restorer.CloudImagesRestorer;
import jp.co.milarix.util.MediaQueryUtils;

public class CloudMediaImagesRestorer4 extends AbstractCloudMediaRestorer4 
	implements CloudImagesRestorer {
	
	@Override
	public boolean isAvailable(RestoreContext restoreJob) {
		// Offered only when MediaQueryUtils reports the external images MediaStore URI as
		// available for this restore context.
		return MediaQueryUtils.isMediaUriAvailable(
				restoreJob, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

    @Override
    protected int getFileType() {
        return 8;
    }

    @Override
    protected String getMediaTypeName() {
        return "image";
    }

    @Override
    protected void saveRestoringMapping(RestoreContext session, String entryName, String savingFileId) {
        // No mapping is recorded for restored media.
    }

}
