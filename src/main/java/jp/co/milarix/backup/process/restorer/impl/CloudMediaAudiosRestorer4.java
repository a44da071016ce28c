/*
 * Restores audio through the cloud media restore flow inherited from AbstractCloudMediaRestorer4,
 * giving file type 16 and type name "audio". It is offered only when MediaQueryUtils reports the
 * external audio MediaStore URI as available, and it saves no entry-to-file mapping.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.provider.MediaStore;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.restorer.CloudAudioRestorer;
import jp.co.milarix.util.MediaQueryUtils;

public class CloudMediaAudiosRestorer4 extends AbstractCloudMediaRestorer4 
	implements CloudAudioRestorer {
	
	@Override
	public boolean isAvailable(RestoreContext restoreJob) {
		return MediaQueryUtils.isMediaUriAvailable(restoreJob, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
	}
	
    @Override
    protected int getFileType() {
        return 16;
    }

    @Override
    protected String getMediaTypeName() {
        return "audio";
    }

    @Override
    protected void saveRestoringMapping(RestoreContext session, String entryName, String savingFileId) {
        // No mapping is recorded for restored media.
    }

}
