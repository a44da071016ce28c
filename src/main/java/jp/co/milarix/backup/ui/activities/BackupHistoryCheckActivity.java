/*
 * Shows the state of the most recent backup on one screen: it reads summary rows from a local
 * SQLite cache and binds them into a data-binding layout. The intent extra fromTransferMenu picks
 * one of two cache models and databases, and every bind method and both refresh tasks branch on
 * that same flag. onCreate binds the backup time, an emptiness flag, category flags, one
 * app/document row, media entry counts and a list of account capacities. The refresh menu item
 * runs a background task that clears the cache and refills it in a transaction, then either
 * rebinds everything or shows an error dialog chosen by the task's integer result.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.databinding.BackupHistoryCheckBinding;
import jp.co.milarix.backup.databinding.CapacityChartBinding;
import jp.co.milarix.backup.dto.AccountDataCacheDto;
import jp.co.milarix.backup.dto.BackupDataCacheDto;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.model.BackupHistoryCacheModel;
import jp.co.milarix.backup.model.js3.JS3BackupHistoryCacheModel;
import jp.co.milarix.backup.model2.BindingOptions;
import jp.co.milarix.backup.model2.BindingStatus;
import jp.co.milarix.backup.plugin.PluginContext;
import jp.co.milarix.backup.process.extractor.ExtractorFactory;
import jp.co.milarix.backup.process.extractor.UserAppDataPluginExtractor;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.LineInfo;
import jp.co.milarix.backup.util.MediaListCache;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.common.StringUtils;

/**
 * 最終バックアップの記録
 */
public class BackupHistoryCheckActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener{

    private Boolean fromBackupMenu;
    /**
     * Read once in onCreate and never changed afterwards; it selects the JS3 cache model and the
     * database returned by BackupDbOpenHelper.getDatabase for every later query and refresh.
     */
    private Boolean fromTransferMenu;
    /**
     * Opened in onCreate before any bind method runs, because every bind method, isCacheEmpty,
     * getCurrentMode and both refresh tasks get their database from it.
     */
    private InternalBackupDatabase dbHelper;
    private BackupHistoryCheckBinding binding;

    /**
     * Ids that showMessage receives and getMessageDialogParams resolves. They must stay distinct
     * from each other and from the ids the base class handles, or the switch would build the wrong
     * dialog.
     */
    final static class DialogId {
        static final int FAILED_NETWORK = 5;
        static final int FAILED_AUTHORIZE = 6;
        static final int ACCOUNT_ERROR2 = 74;
        static final int ACCOUNT_ERROR3 = 87;
        static final int ACCOUNT_ERROR1 = 143;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        fromBackupMenu = intent.getBooleanExtra("extra_backup_and_restore_main_menu", false);
        fromTransferMenu = intent.getBooleanExtra("extra_transfer_main_menu", false);
        // Must run before the first bind call below, since those calls dereference dbHelper.
        this.dbHelper = BackupDbOpenHelper.getDatabase(fromTransferMenu);

        // binding must be assigned before getCacheSize's result and the bind methods are pushed
        // into it; every setter below writes into this object.
        binding = DataBindingUtil.setContentView(this, R.layout.backup_history_check_activity);
        binding.setActivity(this);

        long cacheSize = getCacheSize();
        binding.setBackupTime(cacheSize);
        // True only when the standard, media and third list (special history or user app data) are
        // all empty; the same flag is passed unchanged to setCloudEnabled.
        boolean empty = isCacheEmpty();
        binding.setCloudEnabled(empty);

        // getCurrentMode returns 1 only when the default settings row has storageType 1, or when
        // that row gives neither 14 nor 1 and the stored backup location is 1. The retry button is
        // disabled in that case, and only when the screen did not come from the transfer menu.
        if (!fromTransferMenu && getCurrentMode() == 1){
            binding.retryButton.setEnabled(false);
        }else{
            binding.retryButton.setEnabled(true);
        }

        bindBackupStatus();
        bindLastBackup();
        bindEntryCounts();
        bindAccountDataList();

        setupToolbar(R.string.title_backup_status_confirm, true);
    }

    /**
     * Sets RESULT_OK before finish so the result is attached when the activity closes.
     */
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.backup_histoy_check_menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The refresh task is chosen by the same flag that chose the database, so a refresh
            // always rewrites the cache that this screen reads.
            case R.id.btn_refresh:
                if(fromTransferMenu){
                    new Js3RefreshTask().execute();
                }else{
                    new CloudRefreshTask().execute();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the lists held by MediaListCache, which countEntries and bindLastBackup requested
        // while the screen was open.
        MediaListCache.clearCache();
        super.onDestroy();
    }

    /**
     * Sets the progress maximum to the number of standard rows and turns on one BindingOptions
     * flag for each row whose dataGroupType is 2, using the groupType-to-flag table below. Rows of
     * any other dataGroupType, and groupType values not listed, are skipped. Duplicate rows only
     * set the same flag again.
     */
    private void bindBackupStatus() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<BackupDataCacheDto> list;
        if(fromTransferMenu){
            list = JS3BackupHistoryCacheModel.getStandardAppData(db);
        }else{
            list = BackupHistoryCacheModel.getStandardAppData(db);
        }

        binding.setProgressMax(list.size());

        // When the list is empty, setCategories is not called, so the binding keeps whatever
        // categories it already had.
        if (!list.isEmpty()) {
            BindingOptions options = new BindingOptions();
            for (BackupDataCacheDto item : list) {
                switch (item.dataGroupType) {
                    case 2:
                        switch (item.groupType) {
                            case 1:
                                options.setPhotos(true);
                                break;
                            case 2:
                                options.setVideos(true);
                                break;
                            case 3:
                                options.setMusic(true);
                                break;
                            case 4:
                                options.setContacts(true);
                                break;
                            case 5:
                                options.setCalendar(true);
                                break;
                            case 8:
                                options.setCallLogs(true);
                                break;
                            case 9:
                                options.setMessages(true);
                                break;
                            case 10:
                                options.setBookmarks(true);
                                break;
                            case 11:
                                options.setApps(true);
                                break;
                            case 12:
                                options.setMemos(true);
                                break;
                        }
                        break;
                }
            }
            binding.setCategories(options);
        }
    }

    /**
     * Fills one BindingStatus from the first cached row. On the regular path it reports user app
     * data against the count from the first usable plugin. On the transfer path it reports special
     * history against the number of line backups that MediaListCache lists.
     */
    private void bindLastBackup() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<BackupDataCacheDto> list;
        if(fromTransferMenu){
            list = JS3BackupHistoryCacheModel.getSpecialHistory(db);
        }else{
            list = BackupHistoryCacheModel.getUserAppData(db);
        }
        // The size of the list, not a status code, is passed here; zero means no row was cached.
        binding.setSystemStatus(list.size());

        BindingStatus model = new BindingStatus();
        if(!fromTransferMenu){
            // ユーザーアプリ
            if (list.size() != 0) {
                int size = countExternalCaches(context);
                model.setSyncing(true);
                // Only the first row's count is used, so when several rows are cached the rest are
                // ignored.
                model.setProgress(list.get(0).count);
                model.setMaxCount(size);
            } else {
                model.setSyncing(false);
            }
            binding.setUserAppItem(model);
        }else{
            // 文書
            if (list.size() != 0) {
                ArrayList<LineInfo> mediaFiles = MediaListCache.listLineBackups(context, 1);
                model.setSyncing(true);
                model.setProgress(list.get(0).count);
                model.setMaxCount(mediaFiles.size());
            } else {
                model.setSyncing(false);
            }
            binding.setDocumentItem(model);
        }
    }

    /**
     * Looks up four fixed entry types in the media cache map and binds one BindingStatus per type.
     * The number of cached types is also bound as the status.
     */
    private void bindEntryCounts() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Map<Integer, BackupDataCacheDto> map;
        if(fromTransferMenu){
            map = JS3BackupHistoryCacheModel.getMediaData(db);
        }else{
            map = BackupHistoryCacheModel.getMediaData(db);
        }

        // The map size counts all cached types, including any type not among the four requested
        // below.
        binding.setStatus(map.size());
        binding.setImageItem(buildEntryInfo(map, 8));
        binding.setMusicItem(buildEntryInfo(map, 32));
        binding.setAudioItem(buildEntryInfo(map, 16));
        binding.setVideoItem(buildEntryInfo(map, 128));
    }

    /**
     * For example, with the map holding key 8 with count 40 and listImages returning 50 items, the
     * result is syncing true with progress 40 of 50. When the key is missing the result is syncing
     * false and countEntries is never called, so no media list is built for that type.
     */
    private BindingStatus buildEntryInfo(Map<Integer, BackupDataCacheDto> map, int entryType) {
        BindingStatus info = new BindingStatus();
        if (map.containsKey(entryType)) {
            BackupDataCacheDto sel = map.get(entryType);
            info.setSyncing(true);
            info.setProgress(sel.count);
            info.setMaxCount(countEntries(entryType));
        } else {
            info.setSyncing(false);
        }
        return info;
    }

    /**
     * Maps each entry type to a MediaListCache list and returns its size. Any other value throws
     * IllegalArgumentException, so a caller must pass only 8, 32, 16 or 128, as bindEntryCounts
     * does.
     */
    private int countEntries(int entryType) {
        switch (entryType) {
            case 8:
                return MediaListCache.listImages(context, 1).size();
            case 32:
                return MediaListCache.listVideos(context, 1).size();
            case 16:
                return MediaListCache.listAudio(context, 1).size();
            case 128:
                return MediaListCache.listDocuments(context, 1).size();
            default:
                throw new IllegalArgumentException("invalid entryType. ->" + entryType);
        }
    }

    /**
     * Binds the account count and, when there is at least one account, attaches a fresh adapter to
     * the recycler view. A refresh therefore replaces the old adapter instead of updating it.
     */
    private void bindAccountDataList(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<AccountDataCacheDto> list;
        if(fromTransferMenu){
            list = JS3BackupHistoryCacheModel.getAccountData(db);
        }else{
            list = BackupHistoryCacheModel.getAccountData(db);
        }

        binding.setVisibilityMode(list.size());

        if (!list.isEmpty()){
            RecyclerView accountDataList = (RecyclerView) findViewById(R.id.account_data_recycler_view);
            accountDataList.setLayoutManager(new LinearLayoutManager(this));
            accountDataList.setAdapter(new AccountDataAdapter(list));
        }
    }

    /**
     * Every dialog defined here can't be cancelled and has only an OK button; only the title and
     * message differ per id. Ids not listed fall back to the base class.
     */
    @Override
    protected DialogParams getMessageDialogParams(int dialogId){
        switch (dialogId) {
            case DialogId.FAILED_NETWORK: {
                DialogParams dp = new DialogParams();
                dp.setCancelable(false);
                dp.setTitleResId(R.string.title_confirm);
                dp.setMessageResId(R.string.message_error_not_connection);
                dp.setPositiveButtonResId(R.string.button_ok);
                return dp;
            }
            case DialogId.FAILED_AUTHORIZE: {
                DialogParams dp = new DialogParams();
                dp.setCancelable(false);
                dp.setTitleResId(R.string.title_error);
                dp.setMessageResId(R.string.message_authorize_failed);
                dp.setPositiveButtonResId(R.string.button_ok);
                return dp;
            }
            case DialogId.ACCOUNT_ERROR1: {
                DialogParams dp = new DialogParams();
                dp.setCancelable(false);
                dp.setTitleResId(R.string.title_error);
                dp.setMessageResId(R.string.message_cache_from_cloud_zip_error);
                dp.setPositiveButtonResId(R.string.button_ok);
                return dp;
            }
            case DialogId.ACCOUNT_ERROR3: {
                DialogParams dp = new DialogParams();
                dp.setCancelable(false);
                dp.setTitleResId(R.string.title_error);
                dp.setMessageResId(R.string.message_charge_account_deleted);
                dp.setPositiveButtonResId(R.string.button_ok);
                return dp;
            }
            case DialogId.ACCOUNT_ERROR2: {
                DialogParams dp = new DialogParams();
                dp.setCancelable(false);
                dp.setTitleResId(R.string.title_error);
                dp.setMessageResId(R.string.message_error);
                dp.setPositiveButtonResId(R.string.button_ok);
                return dp;
            }
            default:
                return super.getMessageDialogParams(dialogId);
        }
    }

    /**
     * Walks the receivers found by PluginContext and returns the count from the first package for
     * which ExtractorFactory yields an extractor, stopping there. It returns 0 when no receiver
     * gives one, including when the query returns no receivers.
     */
    private int countExternalCaches(Context context) {
        PluginContext pc = new PluginContext(context);
        for (ResolveInfo res : pc.queryStartReceivers()) {
            UserAppDataPluginExtractor man = ExtractorFactory.create(context, UserAppDataPluginExtractor.class, res.activityInfo.packageName);
            if (man != null) {
                return man.count(context);
            }
        }
        return 0;
    }

    /**
     * Returns the last backup time that the selected cache model holds, not a size; onCreate and
     * both refresh tasks pass it to setBackupTime.
     */
    public long getCacheSize() {

        JS3Model js3Model = new JS3Model();

        if(fromTransferMenu){
            return JS3BackupHistoryCacheModel.getLastBackupTime(js3Model, context);
        }else{
            return BackupHistoryCacheModel.getLastBackupTime(context);
        }

    }

    public boolean isTransferMenu() {
        return this.fromTransferMenu;
    }

    /**
     * Runs three queries on each path and short-circuits at the first non-empty list, so the later
     * queries run only while the earlier ones are empty.
     */
    private boolean isCacheEmpty(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean empty = false;
        if (fromTransferMenu){
            empty = JS3BackupHistoryCacheModel.getStandardAppData(db).isEmpty() &&
                    JS3BackupHistoryCacheModel.getMediaData(db).isEmpty() &&
                    JS3BackupHistoryCacheModel.getSpecialHistory(db).isEmpty();
        }else{
            empty = BackupHistoryCacheModel.getStandardAppData(db).isEmpty() &&
                    BackupHistoryCacheModel.getMediaData(db).isEmpty() &&
                    BackupHistoryCacheModel.getUserAppData(db).isEmpty();
        }
        return empty;
    }

    /**
     * The default settings row wins when its storageType is 14 or 1. Otherwise, including when no
     * row is found, the stored backup location is used, and 14 when that is null. For example, a
     * row with storageType 5 and a stored location of 1 gives 1.
     */
    private int getCurrentMode(){
        final long currentId = BackupUtils.getDefaultSettingsId(context);
        BackupDto setting = BackupDao.findById(dbHelper.getReadableDatabase(), currentId);

        if(setting != null){
            if (setting.storageType == 14){ return 14; }
            if (setting.storageType == 1){ return 1; }
        }

        // 保存先が取得できない場合はデフォルトを返す
        Integer resultLocation = BackupUtils.getBackupLocation(context);
        if (resultLocation == null){
            resultLocation = 14;
        }

        return resultLocation;
    }

    @Override
    public void onPositiveResult(int requestCode) {
        switch (requestCode) {
            case DialogId.ACCOUNT_ERROR2:
            case DialogId.ACCOUNT_ERROR3:
                break;

            default:
                break;
        }
    }

    @Override
    public void onNegativeResult(int requestCode) {
        switch (requestCode) {
            case DialogId.ACCOUNT_ERROR2:
            case DialogId.ACCOUNT_ERROR3:
                break;

            default:
                break;
        }
    }

    /**
     * Shows one row per cached account: a label with the account name, the used/total text, the
     * remaining percentage and a two-slice pie chart sized from the screen metrics.
     */
    private class AccountDataAdapter extends RecyclerView.Adapter<AccountDataAdapter.AccountDataViewHolder> {
        /**
         * 1024 cubed, which is 1073741824 bytes; dividing by it gives gibibytes as a double.
         */
        private final long bytesPerGigabyte = 1024L * 1024 * 1024;

        /**
         * Holds the list passed in; getItemCount treats null as zero rows.
         */
        private List<AccountDataCacheDto> accountDataList;

        public AccountDataAdapter(List<AccountDataCacheDto> accountDataList){
            this.accountDataList = accountDataList;
        }

        @Override
        public AccountDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.backup_history_check_account_data, parent, false);
            return new AccountDataViewHolder(view);
        }

        /**
         * Reads the row at position for each text and for the chart data. The storage type must
         * map in getStorageTypeLabel or binding throws, and a null account name is shown as empty.
         */
        @Override
        public void onBindViewHolder(AccountDataViewHolder viewHolder, int position) {

            viewHolder.binding.accountText.setText(
                    getString(R.string.message_backup_history_check_account,
                            getStorageTypeLabel(accountDataList.get(position).storageType),
                            StringUtils.nullToEmpty(accountDataList.get(position).accountName))
            );

            double quotaGigabytes = (accountDataList.get(position).totalCapacity / (double) bytesPerGigabyte);
            double usageGigabytes = (accountDataList.get(position).usedCapacity / (double) bytesPerGigabyte);
            String capacityText = BackupUtils.formatFileSize(accountDataList.get(position).usedCapacity)
                    + "/" + BackupUtils.formatFileSize(accountDataList.get(position).totalCapacity);
            viewHolder.binding.capacityText.setText(capacityText);
            // Guards the division when total capacity is zero, so remains shows 0. Otherwise, with
            // 1 GiB used of 3 GiB, 33.33 is truncated to 33 and remains is 67.
            int remainsPercent = quotaGigabytes == 0 ? 0 :
                    100 - (int)((usageGigabytes / quotaGigabytes) * 100);

            viewHolder.binding.remainsText.setText(
                    getString(R.string.message_backup_history_check_remains, remainsPercent)
            );

            /** chart開始 */
            viewHolder.binding.chart.setDrawHoleEnabled(false);
            // In the charting library a rotation of 270 degrees starts the first slice, the used
            // share, at the top of the circle.
            viewHolder.binding.chart.setRotationAngle(270);
            viewHolder.binding.chart.setRotationEnabled(false);
            viewHolder.binding.chart.setCenterTextSize(0.0f);
            viewHolder.binding.chart.setDescription(null);
            viewHolder.binding.chart.setData(buildPieData(accountDataList.get(position)));
            viewHolder.binding.chart.setDrawEntryLabels(false);
            viewHolder.binding.chart.getLegend().setEnabled(false); // 凡例を非表示
            // Uses the system display metrics, not the view's, so every row gets the same size for
            // the current orientation.
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            int chartWidth;
            int chartHeight;

            // The longer side is divided by 7 and the shorter by 4. For example, 1920x1080 gives
            // 274x270 and 1080x1920 gives 270x274; a square screen takes the else branches and
            // divides both sides by 4.
            if(width > height){
                chartWidth = width / 7;
            }
            else{
                chartWidth = width / 4;
            }
            if(height > width){
                chartHeight = height / 7;
            }
            else{
                chartHeight = height / 4;
            }
            viewHolder.binding.chart.setLayoutParams(new LinearLayout.LayoutParams(chartWidth , chartHeight));
            viewHolder.binding.chart.setExtraOffsets(5, 5, 5, 5);
            /** chart終了 */
        }

        @Override
        public int getItemCount() {
            return accountDataList == null ? 0 : accountDataList.size();
        }

        /**
         * Binds the inflated row view once and keeps that binding for every later onBindViewHolder
         * call.
         */
        class AccountDataViewHolder extends RecyclerView.ViewHolder {
            final CapacityChartBinding binding;
            AccountDataViewHolder(View view) {
                super(view);
                binding = DataBindingUtil.bind(view);
            }
        }

        /**
         * Builds exactly two entries, used share then unused share, which add up to 100. colorList
         * is filled in the same order, so the first color always paints the used slice.
         */
        private PieData buildPieData(AccountDataCacheDto data) {

            ArrayList<PieEntry> entries = new ArrayList<>();
            ArrayList<Integer> colorList = new ArrayList<>();

            int[] colors = {
                ContextCompat.getColor(context, R.color.backup_history_check_graph_color),
                ContextCompat.getColor(context, R.color.backup_history_check_graph_background_color)
            };
            double usageGigabytes = (data.usedCapacity / (double) bytesPerGigabyte);
            double quotaGigabytes = (data.totalCapacity / (double) bytesPerGigabyte);
            double percent;

            // With a zero total the chart shows a full used slice and a zero unused slice, while
            // the remains text shows 0.
            if (quotaGigabytes == 0){
                percent = 100;
            }else{
                // クォータ全体から見た使用容量
                percent = (usageGigabytes / quotaGigabytes) * 100;
            }

            // 使用済み
            entries.add(new PieEntry((float) percent, 0));
            // 未使用(100-使用済みのパーセンテージ)
            entries.add(new PieEntry(100.0f - (float) percent, 1));

            PieDataSet dataSet = new PieDataSet(entries, "Data");
            dataSet.setSliceSpace(1.0f);

            colorList.add(colors[0]);
            colorList.add(colors[1]);

            dataSet.setColors(colorList);
            // Values are hidden on the chart; the PercentFormatter set below affects only text
            // that would be drawn.
            dataSet.setDrawValues(false);

            PieData pieData = new PieData(dataSet);
            pieData.setValueFormatter(new PercentFormatter());

            return pieData;
        }

        /**
         * Returns a string resource for each of five storage type codes. Any other code throws
         * IllegalArgumentException, which aborts binding of that row.
         */
        private String getStorageTypeLabel(int storageType) {
            switch (storageType) {
                case 7:
                    return getString(R.string.label_storage_google);
                case 4:
                    return getString(R.string.label_storage_type_dropbox);
                case 5:
                    return getString(R.string.label_storage_type_sugarsync);
                case 10:
                    return getString(R.string.label_storage_type_data_save_box_jsbackup_format);
                case 12:
                    return getString(R.string.label_storage_js3);
                default:
                    throw new IllegalArgumentException("invalid storageType = " + storageType);
            }
        }
    }

    /**
     * Runs off the main thread and returns 0 on success or 1 to 4 for the caught failure;
     * onPostExecute runs back on the main thread and either rebinds the screen or shows a dialog.
     */
    private class CloudRefreshTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            // The wait dialog shown here is dismissed first in onRefreshFinished, whatever the
            // result.
            showFragmentDialog(R.string.message_please_wait);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The first transaction commits the deletions on its own, so the old cache stays
            // cleared even when the refill below fails.
            db.beginTransaction();
            try{
                BackupHistoryCacheModel.deleteLastBackupTime(context);
                BackupHistoryCacheModel.deleteStandardAppData(db);
                BackupHistoryCacheModel.deleteUserAppData(db);
                BackupHistoryCacheModel.deleteMediaData(db);
                BackupHistoryCacheModel.deleteAccountData(db);
                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
            // Returns inside the catch blocks skip setTransactionSuccessful, so endTransaction in
            // finally rolls back a partial refill. Exceptions not caught here still pass through
            // finally and leave the task.
            db.beginTransaction();
            try {
                BackupHistoryCacheModel.cacheByCloudZipFile(db, context);
                BackupHistoryCacheModel.cacheMediaData(db, context);
                BackupHistoryCacheModel.cacheAccountData(db, context);
                db.setTransactionSuccessful();
            } catch (NetworkIOException e) {
                return 1;
            } catch (UnexpectedException e) {
                return 2;
            } catch (MultiCloudUtil2.FailedToGetAuthPrefsException e) {
                return 3;
            } catch (BackupHistoryCacheModel.FailedToCacheByCloudZipFileException e) {
                return 4;
            } finally {
                db.endTransaction();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onRefreshFinished(result);
        }

        protected void onRefreshFinished(Integer result) {
            dismissDialogFragment();

            // Result codes map to dialogs here: 1 network, 2 generic error, 3 authorization, 4 zip
            // cache error. Code 0 rebinds everything from the refreshed cache and then falls
            // through to the empty default branch.
            switch(result){
                case 1:
                    showMessage(DialogId.FAILED_NETWORK);
                    break;
                case 2:
                    showMessage(DialogId.ACCOUNT_ERROR2);
                    break;
                case 3:
                    showMessage(DialogId.FAILED_AUTHORIZE);
                    break;
                case 4:
                    showMessage(DialogId.ACCOUNT_ERROR1);
                    break;
                case 0:
                    bindEntryCounts();
                    bindAccountDataList();
                    bindBackupStatus();
                    bindLastBackup();

                    long cacheSize = getCacheSize();
                    binding.setBackupTime(cacheSize);
                    boolean empty = isCacheEmpty();
                    binding.setCloudEnabled(empty);

                default:
                    break;
            }
        }
    }

    /**
     * Same two-transaction clear-then-refill flow as CloudRefreshTask, using the JS3 cache model.
     * It clears the last backup time, standard, media and account caches before refilling them
     * from the zip file, media and account data.
     */
    private class Js3RefreshTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_wait);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.beginTransaction();
            try{
                JS3Model js3Model = new JS3Model();
                JS3BackupHistoryCacheModel.deleteLastBackupTime(js3Model, context);
                JS3BackupHistoryCacheModel.deleteStandardAppData(db);
                JS3BackupHistoryCacheModel.deleteMediaData(db);
                JS3BackupHistoryCacheModel.deleteAccountData(db);
                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }

            db.beginTransaction();
            try {
                JS3BackupHistoryCacheModel.cacheFromZipFile(db, context);
                JS3BackupHistoryCacheModel.cacheMediaData(db, context);
                JS3BackupHistoryCacheModel.cacheAccountData(db, context);
                db.setTransactionSuccessful();
            }catch (IOException | NetworkIOException e) {
                return 1;
            }catch (JS3Model.JS3ChargeAccountDeletedException e){
                // Js3のアカウントが削除されたとき以外は到達しない
                return 3;
            }catch (UnexpectedException e){
                return 2;
            }catch (JS3Model.FailedToChargeListException ce){
                return 2;
            }catch (JS3BackupHistoryCacheModel.FailedToCacheByJs3ZipFileException ce){
                return 4;
            }finally {
                db.endTransaction();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onRefreshFinished(result);
        }

        protected void onRefreshFinished(Integer result) {
            dismissDialogFragment();

            // Unlike the cloud task, code 3 shows the deleted-account dialog here rather than the
            // authorization one; code 0 rebinds exactly as the cloud task does.
            switch(result){
                case 1:
                    showMessage(BackupHistoryCheckActivity.DialogId.FAILED_NETWORK);
                    break;
                case 2:
                    showMessage(BackupHistoryCheckActivity.DialogId.ACCOUNT_ERROR2);
                    break;
                case 3:
                    showMessage(BackupHistoryCheckActivity.DialogId.ACCOUNT_ERROR3);
                    break;
                case 4:
                    showMessage(BackupHistoryCheckActivity.DialogId.ACCOUNT_ERROR1);
                    break;
                case 0:
                    bindEntryCounts();
                    bindAccountDataList();
                    bindBackupStatus();
                    bindLastBackup();

                    long cacheSize = getCacheSize();
                    binding.setBackupTime(cacheSize);
                    boolean empty = isCacheEmpty();
                    binding.setCloudEnabled(empty);

                default:
                    break;
            }
        }
    }
}
