/*
 * Tracks progress over a chosen list of backup files of one media type bound for an external
 * storage target. The title starts as the type label plus a reserve message and becomes the bare
 * label in onPrepare. It becomes the label plus the target's upload message when setStorageType is
 * called, while reset leaves the title alone.
 */
package jp.co.milarix.backup.logic.backup;

import android.content.Context;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.domain.file.BackupFile;

public class SelectedEntryItem extends ProgressItem {

	private List<BackupFile> entries;
	private final Context context;
	/**
	 * Target code for the upload message, kept apart from the inherited storageType, which names
	 * the media type.
	 */
	private int selectedType;

	public SelectedEntryItem(Context context, int storageType,
			List<BackupFile> entries) {
		super(storageType, reserveTitle(context, storageType), entries.size());
		this.context = context;
		this.entries = entries;
	}

	public void setStorageType(int selectedType) {
		// selectedType is stored before the title lookup, so an unsupported code leaves this field
		// changed and the old title in place when the exception is thrown.
		this.selectedType = selectedType;
		title = uploadTitle(context, storageType, this.selectedType);
	}

	public List<BackupFile> getEntries() {
		return entries;
	}

	@Override
	public void reset(int aTotal) {
		super.reset(aTotal);
	}

	@Override
	public void onPrepare() {
		title = entryTitle(context, storageType);
	}

	@Override
	public void incDone() {
		super.incDone();
	}

	public long getRemainingBytes() {
		long rem = 0;
		// Handled entries are counted from the front of the list. With 4 entries and 3 handled,
		// only the last entry's length is added, unless it needs renaming.
		int dt = doneCount + skippedCount + errorCount;
		for (int l = dt; l < entries.size(); l++) {
			if (!entries.get(l).getNeedsRename()) {
				rem += entries.get(l).getFile().length();
			}
		}
		return rem;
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

	private static String entryTitle(Context context, int entryType) {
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
