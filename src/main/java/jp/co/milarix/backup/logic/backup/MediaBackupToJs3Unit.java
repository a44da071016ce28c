/*
 * Tracks a media upload to a single fixed destination and carries an enabled flag. The display
 * name starts as the content label plus a reserved message. started changes it to the label plus
 * the uploading message, and finished leaves the label alone. getNotUploadFileSize sums the sizes
 * of files beyond the handled count that are not marked uploaded.
 */
package jp.co.milarix.backup.logic.backup;

import android.content.Context;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.domain.entity.backup.TargetMediaFileInfo;

public class MediaBackupToJs3Unit extends BackupUnit {
	private final Context mContext;
	private final List<TargetMediaFileInfo> mTargetMediaFileInfoList;
	/**
	 * Only stored and reported through isEnabled; no method here checks it.
	 */
	private final boolean mEnabled;
	
	public MediaBackupToJs3Unit(
			Context context,
			boolean enabled,
			int dataEntryType,
			List<TargetMediaFileInfo> targetMediaFileInfoList) {
		// Accepts entry type 256 as well as 1, 8, 16, 32 and 128. Any other value throws
		// IllegalArgumentException before a field is set.
		super(dataEntryType, getMultiCloudBeforeUploadingMsg(context, dataEntryType), targetMediaFileInfoList.size());
		mContext = context;
		mEnabled = enabled;
		mTargetMediaFileInfoList = targetMediaFileInfoList;
	}
	
	public boolean isEnabled() {
		return mEnabled;
	}
	
	public List<TargetMediaFileInfo> getTargetMediaFileInfoList() {
		return mTargetMediaFileInfoList;
	}
	
	@Override
	public void started(int total) {
		// The name is switched before the counters are reset, so the uploading message is showing
		// from the moment the unit starts.
		mDataName = getUploadingMsg(mContext, mDataEntryType);
		super.started(total);
	}
	
	@Override
	public void processed() {
		super.processed();
	}
	
	@Override
	public void finished() {
		mDataName = getContentName(mContext, mDataEntryType);
	}
	
	/**
	 * 未送信のファイルの合計を返す
	 */
	public long getNotUploadFileSize() {
		// Indices from 0 up to processed plus skipped plus erred are treated as already handled,
		// which relies on files being handled in list order.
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
			int entryType) {
		return getContentName(context, entryType) 
				+ context.getString(R.string.message_reserve);
	}
	
	private static String getUploadingMsg(Context context,
			int entryType) {
		String uploadingMsg = context.getString(R.string.message_uploading_to_js3);
		return getContentName(context, entryType) 
				+ "\n" + uploadingMsg;
	}
	
	private static String getContentName(Context context,
			int entryType) {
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
		case 256:
			return context.getString(R.string.label_line_talk_history);
		default:
			throw new IllegalArgumentException("entryType=" + entryType);
		}
	}
}
