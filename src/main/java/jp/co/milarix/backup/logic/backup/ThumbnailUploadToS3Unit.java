/*
 * Unit for uploading thumbnails of the target media files. Its total is the list size, and its
 * name comes from the caller and is never changed here.
 */
package jp.co.milarix.backup.logic.backup;

import java.util.List;

import jp.co.milarix.backup.domain.entity.backup.TargetMediaFileInfo;

public class ThumbnailUploadToS3Unit extends BackupUnit {
	private final List<TargetMediaFileInfo> targetMediaFileInfoList;
	
	public ThumbnailUploadToS3Unit(
			int dataEntryType,
			String dataName,
			List<TargetMediaFileInfo> targetMediaFileInfoList) {
		// The list's size is read here, so a null list throws at construction.
		super(dataEntryType, dataName, targetMediaFileInfoList.size());
		this.targetMediaFileInfoList = targetMediaFileInfoList;
	}
	
	public List<TargetMediaFileInfo> getTargetMediaFileInfoList() {
		return targetMediaFileInfoList;
	}
}
