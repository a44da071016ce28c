/*
 * Tracks a media upload to a cloud storage service and keeps the display name in step with its
 * stage. At construction the name is the content label plus a reserved message. setStorageType
 * switches it to the label plus that service's uploading message, and finished leaves the label
 * alone. The total starts as the number of target files.
 */
package jp.co.milarix.backup.logic.backup;

import android.content.Context;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.domain.entity.backup.TargetMediaFileInfo;

public class MediaBackupToCloudUnit extends BackupUnit {
	private final Context mContext;
	private int mStorageType;
	private List<TargetMediaFileInfo> mTargetMediaFileInfoList;
	
	public MediaBackupToCloudUnit(
			Context context,
			int dataEntryType, List<TargetMediaFileInfo> targetMediaFileInfoList) {
		// The name is built before any field is set. An entry type other than 1, 8, 16, 32 or 128
		// throws IllegalArgumentException, and the list's size becomes the total, so the list must
		// not be null.
		super(dataEntryType, MediaBackupToCloudUnit.getMultiCloudBeforeUploadingMsg(context, dataEntryType), targetMediaFileInfoList.size());
		mContext = context;
		mTargetMediaFileInfoList = targetMediaFileInfoList;
	}
	
	/**
	 * mStorageType is assigned before the message lookup. A type other than 4, 5, 7 or 10
	 * therefore leaves the new value stored, while the exception keeps the old name.
	 */
	public void setStorageType(int storageType)
	{
		mStorageType = storageType;
		mDataName = MediaBackupToCloudUnit.getUploadingMsg(mContext, mDataEntryType, mStorageType);
	}
	
	public List<TargetMediaFileInfo> getTargetMediaFileInfoList()
	{
		return mTargetMediaFileInfoList;
	}
	
	@Override
	public void started(int total) {
		super.started(total);
	}
	
	@Override
	public void processed() {
		super.processed();
	}
	
	@Override
	public void finished() {
		mDataName = MediaBackupToCloudUnit.getContentName(mContext, mDataEntryType);
	}
	
	/**
	 * 未送信のファイルの合計を返す
	 */
	public long getNotUploadFileSize() {
		// Files are assumed to be handled in list order, so every index below the sum of the
		// counters counts as done. With five files and 2 processed, 1 skipped and 0 erred, only
		// indices 3 and 4 are checked, and each is added when not marked uploaded.
		int index = mProcessed + mSkipped + mErred;
		long restFileSize = 0;
		for (; index < mTargetMediaFileInfoList.size(); index++) {
			if (!mTargetMediaFileInfoList.get(index).getUploaded()) {
				restFileSize += mTargetMediaFileInfoList.get(index).getFile().length();
			}
		}
		return restFileSize;
	}
	
	private static String getMultiCloudBeforeUploadingMsg(Context context,
			int entryType
			) {
		return getContentName(context, entryType) 
				+ context.getString(R.string.message_reserve);
	}
	
	private static String getUploadingMsg(Context context,
			int entryType,
			int storageType
			) {
		String uploadingMsg = null;
		switch(storageType)
		{
		case 4:
			uploadingMsg = context.getString(R.string.message_uploading_to_dropbox);
			break;
		case 5:
			uploadingMsg = context.getString(R.string.message_uploading_to_sugarsync);
			break;
		case 7:
			uploadingMsg = context.getString(R.string.message_uploading_to_googledocs);
			break;
		case 10:
			uploadingMsg = context.getString(R.string.message_uploading_to_data_save_box);
			break;
		default:
			throw new IllegalArgumentException("illegal storageType=" + storageType);
		}
		return getContentName(context, entryType) 
				+ "\n" + uploadingMsg;
	}
	
	private static String getContentName(Context context,
			int entryType
			) {
		switch (entryType) {
		case 8:
			return context.getString(R.string.label_image_data);
		case 1:
			return context.getString(R.string.label_system_app_data);
		case 16:
			return context.getString(R.string.label_audio_data);
		case 32:
			return context.getString(R.string.label_movies);
		case 128:
			return context.getString(R.string.label_document_data);
		default:
			throw new IllegalArgumentException("entryType=" + entryType);
		}
	}
}
