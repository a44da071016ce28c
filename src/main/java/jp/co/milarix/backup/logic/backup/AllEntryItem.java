/*
 * Tracks progress over a list of backup files of one media type. The title moves from a reserve
 * message, to the bare type label in onPrepare, to the label plus an upload message in reset.
 * getRemainingBytes assumes that entries are handled in list order.
 */
package jp.co.milarix.backup.logic.backup;

import android.content.Context;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.domain.file.BackupFile;

public class AllEntryItem extends ProgressItem {

	private final boolean selectAll;
	private final List<BackupFile> entries;
	private final Context context;

	public AllEntryItem(Context context, boolean selectAll, int storageType,
			List<BackupFile> entries) {
		// The title lookup and entries.size() both run here, so an unsupported type throws
		// IllegalArgumentException and a null list fails before any field is set.
		super(storageType, reserveTitle(context, storageType), entries.size());
		this.context = context;
		this.selectAll = selectAll;
		this.entries = entries;
	}

	public boolean isSelectAll() {
		return selectAll;
	}

	public List<BackupFile> getEntries() {
		return entries;
	}

	@Override
	public void reset(int aTotal) {
		title = uploadTitle(context, storageType);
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
		// Entries before index done+skipped+errors count as handled. With 5 entries, 2 done and 1
		// skipped, only indexes 3 and 4 are summed, and any entry that needs renaming is left out.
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

	private static String uploadTitle(Context context, int entryType) {
		final String upTitle = context.getString(R.string.message_uploading_to_js3);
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
		case 256:
			return context.getString(R.string.label_line_talk_history);
		default:
			throw new IllegalArgumentException("entryType=" + entryType);
		}
	}

}
