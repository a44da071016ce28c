/*
 * Shows a per-account count of restore items with pattern 3 before a restore. onCreate asks
 * RestoreMenuUtil for the restore patterns of the app-data archive, the device accounts and the
 * backup database, then tallies the matching items by account name into a contact map and a
 * calendar map. Each non-empty map is listed under a heading in one merged list. The two button
 * handlers each return RESULT_OK with a restore_pattern extra, 4 or 2.
 */
package jp.co.milarix.backup.ui.dialog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.SyncAccountRestoreConfirmDialogBinding;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.RestoreMenuUtil;

public class SyncAccountRestoreConfirmDialogActivity extends BaseDialogActivity2 {

    private SyncAccountRestoreConfirmDialogBinding binding;

    /**
     * Obtained once when the activity is constructed; onCreate asks it for a writable database.
     */
    private final InternalBackupDatabase databaseHelper = BackupDbOpenHelper.getDatabase(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = (SyncAccountRestoreConfirmDialogBinding) DataBindingUtil.setContentView(this,
                R.layout.sync_account_restore_confirm_dialog_activity);
        binding.setActivity(this);

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // The archive arrives as a Serializable extra and is passed to getRestorePatterns as is.
        File file = (File) getIntent().getSerializableExtra("EXTRA_APP_DATA_ZIP_FILE");

        AccountManager am = AccountManager.get(context);
        // AccountManager.getAccounts returns the accounts visible to this app; they are copied
        // into a List because getRestorePatterns takes one.
        Account[] accounts = am.getAccounts();
        List<Account> accountList = new ArrayList<Account>();
        Collections.addAll(accountList, accounts);
        List<RestorePatternDto> items = RestoreMenuUtil.getRestorePatterns(context, db,
                accountList, file);

        // Keys are account names, so two pattern-3 contact items for one name give that name a
        // count of 2. HashMap also accepts a null name as its own key.
        Map<String, Integer> contactCountingMap = new HashMap<String, Integer>();
        Map<String, Integer> calendarCountingMap = new HashMap<String, Integer>();
        for (RestorePatternDto item : items) {
            // Only restorePattern 3 is counted. type 1 counts as contacts and every other
            // type as calendar.
            if (item.restorePattern != 3) continue;
            String name = item.accountName;
            if (item.type == 1) {
                if (contactCountingMap.containsKey(name)) {
                    contactCountingMap.put(name, contactCountingMap.get(name) + 1);
                } else {
                    contactCountingMap.put(name, 1);
                }
            } else {
                if (calendarCountingMap.containsKey(name)) {
                    calendarCountingMap.put(name, calendarCountingMap.get(name) + 1);
                } else {
                    calendarCountingMap.put(name, 1);
                }
            }
        }

        // MergeAdapter shows views and adapters in the order they are added, so the contact
        // heading and rows come before the calendar ones.
        com.commonsware.cwac.merge.MergeAdapter splicingAdapter = new com.commonsware.cwac.merge.MergeAdapter();

        // An empty map adds neither heading nor rows, so a section with no items is left out
        // entirely; if both maps are empty, the list is empty.
        if (contactCountingMap.size() != 0) {
            TextView contactCountingLabel = new TextView(this);
            contactCountingLabel.setText(R.string.label_system_app_contact);
            splicingAdapter.addView(contactCountingLabel);
            splicingAdapter.addAdapter(new AccountSummaryAdapter(contactCountingMap));
        }
        if (calendarCountingMap.size() != 0) {
            TextView calendarCountingLabel = new TextView(this);
            calendarCountingLabel.setText(R.string.label_system_app_calendar);
            splicingAdapter.addView(calendarCountingLabel);
            splicingAdapter.addAdapter(new AccountSummaryAdapter(calendarCountingMap));
        }

        binding.list.setAdapter(splicingAdapter);
    }

    public void onRestoreAllClicked() {
        Intent data = new Intent();
        // Only the restore_pattern code goes back to the caller; no counts or accounts are
        // returned.
        data.putExtra("restore_pattern", 4);
        setResult(RESULT_OK, data);
        finish();
    }

    public void onRestoreSelectedClicked() {
        Intent data = new Intent();
        data.putExtra("restore_pattern", 2);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected boolean shouldHideContent() {
        return true;
    }

    /**
     * Adapts one count map to list rows. The entries are copied into a list once, so positions
     * stay fixed, in HashMap iteration order, which is not sorted by name.
     */
    private class AccountSummaryAdapter extends BaseAdapter {
        private final List<Map.Entry<String, Integer>> entries;

        private AccountSummaryAdapter(Map<String, Integer> map) {
            entries = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        public Map.Entry<String, Integer> getEntry(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because the entries carry none of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only their two tagged TextViews are refilled, so the
            // row layout needs views tagged account and count.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.sync_account_confirm_dialog_item_body, parent, false);
            }
            Map.Entry<String, Integer> entry = getEntry(position);
            TextView textAccount = (TextView) convertView.findViewWithTag("account");
            TextView textCount = (TextView) convertView.findViewWithTag("count");

            textAccount.setText(entry.getKey());
            textCount.setText(getString(R.string.format_row_count, entry.getValue()));

            return convertView;
        }
    }
}
