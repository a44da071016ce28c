/*
 * Shows the progress of a backup import in one row, first while backup data is converted and then,
 * if there is one, while it is restored. Converter callbacks (read, closed, entryProcessed) and
 * restore callbacks (started, processed, skipped, errored, finished) update counters on the
 * calling thread. They then post a message code to mHandler, which redraws from the current field
 * values when the message is handled, not when it was sent. mHasRestoreProcess picks the wording
 * of the counters and result and whether the end of loading alone finishes the row. startLoading
 * must come before byte reports so the percentage has a total size.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import jp.co.milarix.backup.process.foma.V2BackupDataConverter;

/**
 * フォマバックアップのインポートの進捗を表す行。
 */
public class ImportFomaProgressRow extends ProgressRow implements
		OperationContext.ProgressCallback,
		V2BackupDataConverter.ConverterCallback {
	
	/**
	 * Message codes posted to mHandler; each picks one redraw branch in handleMessage.
	 */
	private static final int
		START = 1,
		UPDATE_CONVERT_PROGRESS = 2,
		UPDATE_RESTORE_PROGRESS = 3,
		FINISHED = 4,
		CANCELED = 5,
		ERRORED = 6;
	
	/**
	 * Defaults to true, so the row waits for the restore callbacks unless
	 * setHasRestoreProcess(false) is called first.
	 */
	private boolean mHasRestoreProcess = true;
	
	public ImportFomaProgressRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImportFomaProgressRow(Context context) {
		super(context);
	}
	
	public void setHasRestoreProcess(boolean hasRestoreProcess) {
		this.mHasRestoreProcess = hasRestoreProcess;
	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Bar and result stay hidden until a START, progress or terminal message makes them
		// visible.
		mPrgProgressBar.setVisibility(INVISIBLE);
		mTxtResult.setVisibility(INVISIBLE);
		mTxtMessage.setText(R.string.label_waiting);
	}
	
	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that builds the view.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case START:
				mPrgProgressBar.setIndeterminate(true);
				mPrgProgressBar.setVisibility(View.VISIBLE);
				mTxtMessage.setText(null);
				break;
			case UPDATE_CONVERT_PROGRESS:
				if (mHasRestoreProcess) {
					mTxtMessage.setText(getContext().getString(R.string.label_loading_foma_data, mEntries));
				} else {
					mTxtMessage.setText(getContext().getString(R.string.label_foma_convert_counter, mEntries));
				}
				
				mPrgProgressBar.setVisibility(View.VISIBLE);
				mPrgProgressBar.setIndeterminate(false);
				// Bytes from closed streams plus bytes of the open stream, as a percentage of
				// mTotalSize; e.g. mRead 300, mReadingRead 200, mTotalSize 1000 gives 50.
				int convertProgress = (int)((double)(mRead + mReadingRead) / mTotalSize * 100);
				mPrgProgressBar.setMax(100);
				mPrgProgressBar.setProgress(convertProgress);
				break;
			case UPDATE_RESTORE_PROGRESS:
				mTxtMessage.setText(String.format(
						getContext().getString(R.string.label_foma_progress_counter), mProcessed, mTotal));
				mPrgProgressBar.setVisibility(View.VISIBLE);
				mPrgProgressBar.setIndeterminate(false);
				// Max is the restore total from started(), so the bar fills as mProcessed counts
				// up to it.
				mPrgProgressBar.setMax(mTotal);
				mPrgProgressBar.setProgress(mProcessed);
				break;
			case FINISHED:
				mTxtMessage.setText(R.string.label_finished);
				mPrgProgressBar.setVisibility(View.INVISIBLE);
				mTxtResult.setVisibility(View.VISIBLE);
				mTxtResult.setText(generateResult());
				break;
			case CANCELED:
				mTxtMessage.setText(R.string.label_canceled);
				mPrgProgressBar.setVisibility(View.INVISIBLE);
				mTxtResult.setVisibility(View.VISIBLE);
				mTxtResult.setText(generateResult());
				break;
			case ERRORED:
				mTxtMessage.setText(R.string.word_error);
				mPrgProgressBar.setVisibility(View.INVISIBLE);
				mTxtResult.setVisibility(View.VISIBLE);
				mTxtResult.setText(generateResult());
				break;
			}
		}
	};
	
	public void startLoading(long totalSize) {
		mTotalSize = totalSize;
		// Resets the restore total so generateResult returns an empty string on the restore path
		// until started() supplies a count.
		mTotal = -1;
		mHandler.sendEmptyMessage(UPDATE_CONVERT_PROGRESS);
	}
	
	public void finishLoading() {
		// With a restore step, FINISHED is posted by finished() instead, so conversion ending does
		// not end the row.
		if (!mHasRestoreProcess) {
			mHandler.sendEmptyMessage(FINISHED);
		}
	}
	
	public void importCanceled() {
		mHandler.sendEmptyMessage(CANCELED);
	}
	
	public void importError() {
		mHandler.sendEmptyMessage(ERRORED);
	}
	
	// データ復元インターフェイス実装。
	
	private int mTotal = INVALID,
			mProcessed,
			mSkipped,
			mErrored;
	private String mLatestSkippedContent;
	private Exception mLatestThrown;
	
	@Override
	public void startedDeletionBeforeRestore() {
		// NOP
	}

	@Override
	public void deletedBeforeRestore() {
		// NOP
	}

	@Override
	public void started(int total) {
		mTotal = total;
		mHandler.sendEmptyMessage(UPDATE_RESTORE_PROGRESS);
	}

	@Override
	public void processed() {
		mProcessed++;
		mHandler.sendEmptyMessage(UPDATE_RESTORE_PROGRESS);
	}

	@Override
	public void skipped(String content) {
		mSkipped++;
		mLatestSkippedContent = content;
		mHandler.sendEmptyMessage(UPDATE_RESTORE_PROGRESS);
	}

	@Override
	public void errored(Exception e) {
		mErrored++;
		mLatestThrown = e;
		mHandler.sendEmptyMessage(UPDATE_RESTORE_PROGRESS);
	}

	@Override
	public void finished() {
		mHandler.sendEmptyMessage(FINISHED);
	}

	@Override
	public void canceled() {
		importCanceled();
	}
	
	protected String generateResult() {
		String result = "";
		if (mHasRestoreProcess) {
			// A negative total means started() was never called, so no result text is shown.
			if (mTotal < 0) {
				result = "";
			} else {
				final String tp = getContext().getString(R.string.label_foma_import_result);
				int total = mTotal;
				// Skipped and errored items are subtracted from processed; e.g. 10 processed, 2
				// skipped, 1 errored shows 7 of the total.
				int success = mProcessed - mSkipped - mErrored;
				result = String.format(tp, success, total);
			}
		} else {
			// mTotalSize stays INVALID (-1) until startLoading runs, so no conversion result is
			// shown before loading began.
			if (mTotalSize < 0) {
				result = "";
			} else {
				result = getContext().getString(R.string.label_foma_convert_result, mEntries);
			}
		}

		return result;
	}
	
	// データ変換インターフェイス実装。
	
	private long mRead, mReadingRead;
	private int mEntries;
	private static final int INVALID = -1;
	private long mTotalSize = INVALID;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void read(long bytes) {
		// Replaces rather than adds, so the value counts bytes read from the current stream only.
		mReadingRead = bytes;
		mHandler.sendEmptyMessage(UPDATE_CONVERT_PROGRESS);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void closed() {
		// Folds the current stream's bytes into the running total and clears it so they are not
		// counted twice in the percentage.
		mRead += mReadingRead;
		mReadingRead = 0;
		mHandler.sendEmptyMessage(UPDATE_CONVERT_PROGRESS);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void entryProcessed() {
		mEntries++;
		mHandler.sendEmptyMessage(UPDATE_CONVERT_PROGRESS);
	}

}
