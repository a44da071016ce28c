/*
 * Runs the declutter on the raw contact ids chosen on the list screen, shows its progress, then
 * opens the result screen with a numeric outcome. onCreate opens two writable databases for the
 * store model, reads the id list from the intent and starts StoreTask. The model's progress
 * callbacks arrive on the worker thread and are posted as ProgressInfo messages to
 * progressHandler, which updates the views on the UI thread where the activity creates it. The
 * back key is swallowed here, and the screen finishes itself once the result screen starts.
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

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupDataDatabase;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.model.declutter.StoreDeclutterContactModel;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.widget.CircleProgressBar;
import jp.co.milarix.backup.util.BackupUtils;

/**
 * 電話帳整理進捗画面。
 * <ul>
 * <li>ストアとバックアップ。</li>
 * </ul>
 */
public class DeclutterContactProgressActivity extends BaseDialogActivity2 {

    private final InternalBackupDatabase rawDatabase = BackupDbOpenHelper.getDatabase(false);
    private final BackupDataDatabase database = BackupDbOpenHelper.getBackupDatabase();

    private StoreDeclutterContactModel storeModel;

    private List<Long> rawContactIds;

    private CircleProgressBar progressBar;
    private TextView percentageText;
    private TextView fileCountText;
    private TextView resultText;
    private TextView timeText;
    private TextView timeUnitText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.declutter_contact_progress_activity);
        SQLiteDatabase db1 = rawDatabase.getWritableDatabase();
        SQLiteDatabase db2 = database.getWritableDatabase();
        storeModel = new StoreDeclutterContactModel(context, db1, db2);
        // The key must match the list screen's. That screen sent an ArrayList<Long>, so this cast
        // holds.
        @SuppressWarnings("unchecked")
        List<Long> deleteTargetRawContactIdList
            = (ArrayList<Long>)getIntent().getSerializableExtra("EXTRA_DELETE_TARGET_RAW_CONTACT_ID_LIST");
        rawContactIds = deleteTargetRawContactIdList;
        initViews();
        // Started after initViews, so the first progress message finds every view assigned.
        new StoreTask().execute();
    }

    private void initViews() {
        progressBar = (CircleProgressBar) findViewById(R.id.progress);
        percentageText = (TextView) findViewById(R.id.percentage);
        percentageText.setText("0");
        fileCountText = (TextView) findViewById(R.id.file_count);
        resultText = (TextView) findViewById(R.id.txt_result);
        timeText = (TextView) findViewById(R.id.time);
        timeUnitText = (TextView) findViewById(R.id.txt_time_unit);
        progressBar.setMax(100);
        progressBar.setForegroundColor(getResources().getColor(R.color.progress_foreground));

        setupToolbar(R.string.title_declutter_contact, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 処理中はバックキーを無視。
                return false;
            default:
                // Only the back key is blocked; every other key goes to the base class.
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Called on the task's worker thread. It only packs the values into a Message, so all view
     * updates happen on the handler's thread.
     */
    private class StoreProgressListener implements StoreDeclutterContactModel.ProgressListener {

        @Override
        public void onProgress(int percent, int processedCount, int totalCount, int deletedBytes) {
            Message msg = progressHandler.obtainMessage();
            ProgressInfo info = new ProgressInfo();
            info.percent = percent;
            info.processedCount = processedCount;
            info.totalCount = totalCount;
            info.deletedBytes = deletedBytes;
            msg.obj = info;
            progressHandler.sendMessage(msg);
        }
    }

    private static class ProgressInfo {

        public int percent;
        public int processedCount;
        public int totalCount;
        public int deletedBytes;
    }

    /**
     * Each message carries one ProgressInfo. The result text is set to success on every update.
     * deletedBytes is passed to formatTimeInterval, and the returned pair supplies the time value
     * and its unit label.
     */
    private final Handler progressHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                ProgressInfo info = (ProgressInfo)msg.obj;
                progressBar.setProgress(info.percent);
                percentageText.setText(String.valueOf(info.percent));
                fileCountText.setText(String.format(
                        getString(R.string.format_easy_progress_proccess_count),
                        info.processedCount,
                        info.totalCount));
                resultText.setText(R.string.word_success);
                Pair timeInfo = BackupUtils.formatTimeInterval(
                        context,
                        info.deletedBytes);
                timeText.setText((CharSequence) timeInfo.first);
                timeUnitText.setText((CharSequence) timeInfo.second);
        }
    };

    /**
     * 重複情報保存タスク。
     */
    private class StoreTask extends AsyncTask<Void, Object, Integer> {

        /**
         * 保存処理。
         */
        @Override
        protected Integer doInBackground(Void... arg) {
            // Result codes 0 to 4 must match the switch in DeclutterContactResultActivity. A tryLock()
            // failure returns 4 without calling unlock().
            if (!BackupApplication.tryLock()) {
                return 4;
            }
            // Each model exception maps to its own code from 1 to 3, so the result screen can show
            // the work folder message for code 1 only. Other exceptions pass through, but finally
            // still releases the lock.
            try {
                storeModel.declutter(rawContactIds, new StoreProgressListener());
                return 0;
            } catch (StoreDeclutterContactModel.WorkFolderException e) {
                return 1;
            } catch (StoreDeclutterContactModel.StoreFailedException e) {
                return 2;
            } catch (StoreDeclutterContactModel.DeclutterFailedException e) {
                return 3;
            } finally {
                BackupApplication.unlock();
            }
        }

        /**
         * 処理後。
         */
        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        /**
         * 結果を表示。
         */
        protected void showResult(Integer result) {
            // The deleted count sent is the number of ids requested, whatever the result code. The
            // result screen reads it only for code 0.
            Intent intent = new Intent(context, DeclutterContactResultActivity.class);
            intent.putExtra("extra_deleted_count",
                    rawContactIds.size());
            intent.putExtra("extra_result", result);
            startActivity(intent);
            // Finishing drops this screen, so going back from the result screen does not return
            // here.
            finish();
        }

    }
}
