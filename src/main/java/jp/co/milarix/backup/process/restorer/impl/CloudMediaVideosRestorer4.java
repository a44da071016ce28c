/*
 * Restores videos through the cloud media flow inherited from AbstractCloudMediaRestorer4, with
 * file type 32 and type name "video". Restored files get no saved mapping.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.provider.MediaStore;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.restorer.CloudVideosRestorer;
import jp.co.milarix.util.MediaQueryUtils;

public class CloudMediaVideosRestorer4 extends AbstractCloudMediaRestorer4 
	implements CloudVideosRestorer {
	
	@Override
	public boolean isAvailable(RestoreContext restoreJob) {
		// Offered only when MediaQueryUtils reports the external video MediaStore URI as available
		// for this restore context.
		return MediaQueryUtils.isMediaUriAvailable(
				restoreJob, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
	}

    @Override
    protected int getFileType() {
        return 32;
    }

    @Override
    protected String getMediaTypeName() {
        return "video";
    }

    @Override
    protected void saveRestoringMapping(RestoreContext session, String entryName, String savingFileId) {
        // No mapping is recorded for restored media.
    }

}
