/*
 * Runs the restore of decluttered contacts on a background task while showing its progress, then
 * hands the outcome to the result screen and closes. onCreate opens a writable database, builds
 * the model on it, reads the backup id and starts the task. The model reports progress through a
 * callback; the callback packs the four values into a ProgressInfo and sends it to a Handler,
 * which applies them to the views. The task holds the application lock around the restore and maps
 * each outcome to one of the result screen's codes.
 */
package jp.co.milarix.backup.ui.activities.declutter;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.TextView;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupDataDatabase;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.model.declutter.RestoreDeclutteredContactModel;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.widget.CircleProgressBar;
import jp.co.milarix.backup.util.BackupUtils;

public class RestoreDeclutteredContactProgressActivity extends BaseDialogActivity2 {
    private TextView timeText;
    private CircleProgressBar progressBar;
    private TextView percentageText;
    private TextView fileCountText;

    /**
     * Taken when the activity is constructed; onCreate asks it for a writable database, and the
     * model uses that database for the restore.
     */
    private final BackupDataDatabase databaseHelper = BackupDbOpenHelper.getBackupDatabase();
    private RestoreDeclutteredContactModel model;
    private TextView timeUnitText;
    private long backupId;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_decluttered_contact_progress_activity);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        model = new RestoreDeclutteredContactModel(context, database);
        // A missing extra gives Long.MIN_VALUE, which is then passed to the model as the backup
        // id.
        backupId = getIntent().getLongExtra("EXTRA_BACKUP_ID", Long.MIN_VALUE);
        setupViews();
        new RestoreTask().execute();
    }

    private void setupViews() {
        progressBar = (CircleProgressBar) findViewById(R.id.progress);
        percentageText = (TextView) findViewById(R.id.percentage);
        percentageText.setText("0");
        fileCountText = (TextView) findViewById(R.id.file_count);
        resultText = (TextView) findViewById(R.id.txt_result);
        timeText = (TextView) findViewById(R.id.time);
        timeUnitText = (TextView) findViewById(R.id.txt_time_unit);
        // The bar uses a 0 to 100 scale, so the percent from each progress message maps straight
        // onto it.
        progressBar.setMax(100);
        progressBar.setForegroundColor(getResources().getColor(R.color.progress_foreground));
        setupToolbar(R.string.title_restore_decluttered_contact, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back returns false without calling the superclass, so the default back handling is
            // skipped while the restore runs; the screen closes only when the task finishes.
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Built with no Looper argument, so it binds to the looper of the constructing thread, which
     * is the main thread for an activity; that lets handleMessage touch the views while the model
     * reports from the worker thread.
     */
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            ProgressInfo progressInfo = (ProgressInfo) msg.obj;

            // Update progress, percentage, count of file.
            progressBar.setProgress(progressInfo.percent);
            percentageText.setText(String.valueOf(progressInfo.percent));
            fileCountText.setText(String.format(getString(R.string.format_easy_progress_proccess_count),
                    progressInfo.processed, progressInfo.total));

            // Every progress message sets the result text to the success string, whatever the
            // counts are.
            resultText.setText(R.string.word_success);

            // Update time
            Pair times = BackupUtils.formatTimeInterval(context, progressInfo.elapsedTime);
            timeText.setText((CharSequence) times.first);
            timeUnitText.setText((CharSequence) times.second);
        }
    };

    /**
     * One snapshot per progress call; a new instance is made each time, so a queued message keeps
     * its own values.
     */
    private static class ProgressInfo {
        public int percent;
        public int processed;
        public int total;
        public int elapsedTime;
    }

    private class ModelProgressListener
            implements RestoreDeclutteredContactModel.ProgressCallback {
        @Override
        public void onProgress(int percent, int processed, int total, int elapsedTime) {
            Message message = progressHandler.obtainMessage();
            ProgressInfo progressInfo = new ProgressInfo();
            progressInfo.percent = percent;
            progressInfo.processed = processed;
            progressInfo.total = total;
            progressInfo.elapsedTime = elapsedTime;
            message.obj = progressInfo;
            progressHandler.sendMessage(message);
        }
    }

    private class RestoreTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            // When the lock is not taken, the method returns before the try, so unlock never
            // runs for a lock this task did not hold.
            if (!BackupApplication.tryLock()) {
                return RestoreDeclutteredContactResultActivity.RESULT_ANOTHER_APP_RUNNING;
            }
            try {
                model.restore(backupId, new ModelProgressListener());
                return RestoreDeclutteredContactResultActivity.RESULT_OK;
            } catch (RestoreDeclutteredContactModel.WorkFolderException e) {
                return RestoreDeclutteredContactResultActivity.RESULT_EXCEPTION_NO_WORK_FOLDER;
            } catch (RestoreDeclutteredContactModel.RestoreFailedException e) {
                return RestoreDeclutteredContactResultActivity.RESULT_FAILED;
            } finally {
                BackupApplication.unlock();
            }
        }

        /**
         * Runs on the main thread after doInBackground, passing the code on and finishing this
         * screen so it is not left in the back stack behind the result.
         */
        @Override
        protected void onPostExecute(Integer result) {
            Intent intent = new Intent(context, RestoreDeclutteredContactResultActivity.class);
            intent.putExtra(RestoreDeclutteredContactResultActivity.EXTRA_RESULT, result);
            startActivity(intent);
            finish();
        }
    }
}
