/*
 * A progress row that receives ConvertListener and ProgressListener callbacks for one kind of
 * data. Each callback updates a counter or byte total on the calling thread and sends an empty
 * message to RowUpdateHandler, which does the display work. Byte and conversion events send 2,
 * item events send 3, and completion and cancellation send 4, 5 or 6. getResultMessage builds the
 * summary from these counters, in one of two forms depending on hasRestoreProcess.
 */
package jp.co.milarix.backup.ui.activities.foma;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import jp.co.milarix.backup.ProgressListener;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.foma.ConvertListener;
import jp.co.milarix.backup.ui.widget.ProgressRowBase;

/**
 * FOMA のインポート進捗を表すレイアウト.
 * 
 */
public class ImportFomaProgressRow extends ProgressRowBase implements ProgressListener,
        ConvertListener {

    /**
     * items processed.
     */
    int totalCount;

    private int skippedCount;

    private int errorCount;

    private String message;

    int convertedCount;

    private Exception error;

    /**
     * 書き込み済みのバイト数.
     */
    long totalBytes;

    /**
     * 書き込み待ちのバイト数.
     */
    long pendingBytes;

    /**
     * 変換後に復元処理を行う場合は true.
     */
    boolean hasRestoreProcess = true;

    /**
     * 表示更新のメッセージを送る先.
     */
    private final Handler handler = new RowUpdateHandler(this);

    /**
     * A value of -1 means "not yet known", which keeps the result message blank; expectedSize uses
     * the same rule.
     */
    int importedCount = -1;

    long expectedSize = -1;

    public ImportFomaProgressRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImportFomaProgressRow(Context context) {
        super(context);
    }

    public void setHasRestoreProcess(final boolean hasRestoreProcess) {
        this.hasRestoreProcess = hasRestoreProcess;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 初期状態では隠す
        progressView.setVisibility(View.INVISIBLE);
        resultView.setVisibility(View.INVISIBLE);
        statusText.setText(R.string.label_waiting);
    }

    public void setExpectedSize(final long e) {
        expectedSize = e;
        // Resetting importedCount blanks a restore row's result until setImportedCount is called
        // again.
        importedCount = -1;
        handler.sendEmptyMessage(2);
    }

    public void onConvertFinished() {

        // Rows with a restore step do not finish here; they wait for onComplete, which sends the
        // same 4.
        if (!hasRestoreProcess) {
            handler.sendEmptyMessage(4);
        }
    }

    public void onFinished() {
        handler.sendEmptyMessage(5);
    }

    public void onCancelled() {
        handler.sendEmptyMessage(6);
    }

    @Override
    public void onBytesPending(final long l) {
        pendingBytes = l;
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onBytesWritten() {
        // For example, 1024 written plus 512 pending gives a total of 1536 and pending 0.
        totalBytes += pendingBytes;
        pendingBytes = 0;
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onConverted() {
        convertedCount++;
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onPaused() {
        // 処理なし
    }

    @Override
    public void onResumed() {
        // 処理なし
    }

    @Override
    public void setImportedCount(final int total) {
        importedCount = total;
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onItemDone() {
        totalCount++;
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onSkippedItem(String message) {
        skippedCount++;
        this.message = message;
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onWarning(final String message) {
    }

    @Override
    public void onInfo(final String message) {
    }

    @Override
    public void onError(final Exception e) {
        errorCount++;
        error = e;
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onFailure(String message, Exception e) {
    }

    @Override
    public void onProgressUpdate(long totalProcess, long current) {
    }

    @Override
    public void onComplete() {
        handler.sendEmptyMessage(4);
    }

    @Override
    public void onDone() {
        // This is the same as onFinished and sends 5.
        onFinished();
    }

    protected String getResultMessage() {
        // For example, totalCount 10, skippedCount 2, errorCount 1 and importedCount 12 format as
        // 7 against 12. A row with no restore step instead shows convertedCount once expectedSize
        // has been set.
        if (hasRestoreProcess) {
            if (importedCount < 0) {
                return "";
            } else {
                return String.format(getContext().getString(
                        R.string.label_foma_import_result), totalCount - skippedCount - errorCount,
                        importedCount);
            }
        } else {
            return expectedSize < 0 ? "" : getContext().getString(
                    R.string.label_foma_convert_result, convertedCount);
        }
    }
}
