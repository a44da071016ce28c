/*
 * Restores documents through the cloud media flow inherited from AbstractCloudMediaRestorer4, with
 * file type 128 and type name "document". Unlike the audio, image and video restorers,
 * availability depends only on the platform version and not on a MediaStore URI.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.os.Build;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.restorer.CloudDocumentsRestorer;

public class CloudMediaDocumentsRestorer4 extends AbstractCloudMediaRestorer4 
	implements CloudDocumentsRestorer {
	
	@Override
	public boolean isAvailable(RestoreContext restoreJob) {
        // True on Froyo (API 8) and later, whatever the restore context holds.
        return Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT;
	}

    @Override
    protected int getFileType() {
        return 128;
    }

    @Override
    protected String getMediaTypeName() {
        return "document";
    }

    @Override
    protected void saveRestoringMapping(RestoreContext session, String entryName, String savingFileId) {
        // No mapping is recorded for restored media.
    }

}
