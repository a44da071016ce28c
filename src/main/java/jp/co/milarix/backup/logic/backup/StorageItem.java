/*
 * Progress for the system-app-data step, whose media type is always 1, uploaded to a target chosen
 * later. storageType2 holds that target, and setStorageType rebuilds the title from the label for
 * type 1 plus the target's upload message. onPrepare resets the title to the bare label. The total
 * starts at 0 until reset supplies one.
 */
package jp.co.milarix.backup.logic.backup;

import android.content.Context;

import jp.co.milarix.backup.R;

public class StorageItem extends ProgressItem {

	private int storageType2;
	private final Context context;

	public StorageItem(Context context) {
		super(1, reserveTitle(context, 1), 0);
		this.context = context;
	}

	public void setStorageType(int storageType) {
		this.storageType2 = storageType;
		// Target codes 4, 5, 7 and 10 each map to an upload message; any other code throws
		// IllegalArgumentException after storageType2 has already been set.
		title = uploadTitle(context, this.storageType, this.storageType2);
	}

	@Override
	public void reset(int aTotal) {
		super.reset(aTotal);
	}

	@Override
	public void onPrepare() {
		title = entryTitle(context, storageType);
		super.onPrepare();
	}

	@Override
	public void incDone() {
		super.incDone();
	}

	private static String reserveTitle(Context context, int entryType) {
		return entryTitle(context, entryType)
				+ context.getString(R.string.message_reserve);
	}

	private static String uploadTitle(Context context, int entryType,
			int storageType) {
		final String upTitle;
		switch (storageType) {
		case 4:
			upTitle = context.getString(R.string.message_uploading_to_dropbox);
			break;
		case 5:
			upTitle = context
					.getString(R.string.message_uploading_to_sugarsync);
			break;
		case 7:
			upTitle = context
					.getString(R.string.message_uploading_to_googledocs);
			break;
		case 10:
			upTitle = context
					.getString(R.string.message_uploading_to_data_save_box);
			break;
		default:
			throw new IllegalArgumentException("illegal storageType="
					+ storageType);
		}
		return entryTitle(context, entryType) + "\n" + upTitle;
	}

	/**
	 * The switch unboxes the Integer parameter, and the int arguments from the callers are
	 * autoboxed on the way in.
	 */
	private static String entryTitle(Context context, Integer entryType) {
		switch (entryType) {
		case 8:
			return context.getString(R.string.label_image_data);
		case 1:
			return context.getString(R.string.label_system_app_data);
		case 32:
			return context.getString(R.string.label_movies);
		case 16:
			return context.getString(R.string.label_audio_data);
		case 128:
			return context.getString(R.string.label_document_data);
		default:
			throw new IllegalArgumentException("entryType=" + entryType);
		}
	}

}
