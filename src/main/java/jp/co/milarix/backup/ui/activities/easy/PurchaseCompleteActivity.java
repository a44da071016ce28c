/*
 * Confirms a plan purchase by showing the added capacity and monthly price taken from the
 * launching Intent's extras. When the screen is opened as part of the import flow and the backup
 * database holds restore records in group 256, it shows a Next button that opens the import
 * guidance. Otherwise it shows a Back button instead. Both paths end the same way: if the flow is
 * an import and no rating answer is stored yet, the rating dialog opens, and then this screen
 * finishes.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.RestoreBackupMediaFileDao;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.js3.ImportLineGuidanceActivity;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.common.ContextUtils;

public class PurchaseCompleteActivity extends BaseDialogActivity2 {

    private Button nextButton;
    private Button backButton;
    /**
     * Read once in onCreate from "extra_import_flow". It gates both the import button and the
     * rating prompt, so when it is false neither can appear.
     */
    private boolean importFlow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.easy_purchase_complete);

        Bundle extras = getIntent().getExtras();
        long capacity = extras.getLong("extra_capacity");
        String price = extras.getString("extra_price");
        importFlow = extras.getBoolean("extra_import_flow");

        ((TextView) findViewById(R.id.txt_plan_capacity_add))
            .setText(getString(R.string.label_plan_capacity_add, BackupUtils.formatFileSize(capacity)));
        ((TextView) findViewById(R.id.txt_plan_price_per_month))
            .setText(getString(R.string.label_continuation_plan_price_per_month, price));

        nextButton = (Button) findViewById(R.id.btn_next);
        // Next and Back use opposite conditions, so exactly one of them is visible. Each call to
        // isImportAvailable opens the database and runs the count query again.
        nextButton.setVisibility(isImportAvailable() ? View.VISIBLE : View.GONE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImportGuidance();
            }
        });

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setVisibility(!isImportAvailable() ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating activity is started before finish(), so it appears on top as this
                // screen closes.
                if (shouldShowRating()) {
                    startRatingDialog();
                }
                finish();
            }
        });

        setupToolbar(R.string.title_continuation_plan_purchased, false);

    }

    private boolean shouldShowRating() {
        // Only the presence of the key matters here. RatingDialogActivity writes either 1 or 2 for
        // any choice, so after the first answer this screen never prompts again.
        return importFlow && !ContextUtils.getDefaultPrefs(getApplicationContext()).contains("rating_status");
    }

    private void startRatingDialog() {
        startActivity(new Intent(context, RatingDialogActivity.class));
    }

    private boolean isImportAvailable() {
        if (!importFlow) {
            return false;
        }

        SQLiteOpenHelper backupDbHelper = BackupDbOpenHelper.getDatabase(true);
        SQLiteDatabase backupDb = backupDbHelper.getWritableDatabase();

        // Any count above zero makes the import guidance available. An empty group hides the Next
        // button.
        long lineRestoreCount = RestoreBackupMediaFileDao.countRestoreBackupMediaFilesByGroup(backupDb, 256);
        return 0 < lineRestoreCount;
    }

    private void startImportGuidance() {
        // Request code 5 must match the check in onActivityResult, which finishes the screen
        // whatever result the guidance returns.
        startActivityForResult(new Intent(context, ImportLineGuidanceActivity.class), 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            if (shouldShowRating()) {
                startRatingDialog();
            }
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // performClick runs the listener even when the Back button is GONE. This means the
            // hardware back key always goes through the rating check and finish(), including in
            // the import case.
            backButton.performClick();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
