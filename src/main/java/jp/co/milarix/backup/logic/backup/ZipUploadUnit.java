/*
 * Tracks the upload of a zip archive to a cloud storage service. The entry type is fixed at 1 and
 * the total starts at 0, so a real total arrives only through started. The name moves from the
 * system-app label plus a reserved message, to that label plus the chosen service's uploading
 * message, and back to the label alone in finished.
 */
package jp.co.milarix.backup.logic.backup;

import android.content.Context;

import jp.co.milarix.backup.R;

public class ZipUploadUnit extends BackupUnit {
	private final Context mContext;
	private int mStorageType;

	public ZipUploadUnit(Context context) {
		super(1, getMultiCloudBeforeUploadingMsg(context,
				1), 0);
		mContext = context;
	}

	/**
	 * Storage types 4, 5, 7 and 10 are accepted. Any other value is still stored in mStorageType,
	 * then throws IllegalArgumentException and leaves the name unchanged.
	 */
	public void setStorageType(int storageType) {
		mStorageType = storageType;
		mDataName = getUploadingMsg(mContext, mDataEntryType, mStorageType);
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
		mDataName = getContentName(mContext, mDataEntryType);
		super.finished();
	}

	private static String getMultiCloudBeforeUploadingMsg(Context context,
			int entryType) {
		return getContentName(context, entryType)
				+ context.getString(R.string.message_reserve);
	}

	private static String getUploadingMsg(Context context, int entryType,
			int storageType) {
		String uploadingMsg = null;
		switch (storageType) {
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
		return getContentName(context, entryType) + "\n" + uploadingMsg;
	}

	/**
	 * Takes an Integer, so int arguments are boxed and the switch unboxes them. With the fixed
	 * type 1, this always returns the system-app label.
	 */
	private static String getContentName(Context context, Integer entryType) {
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
