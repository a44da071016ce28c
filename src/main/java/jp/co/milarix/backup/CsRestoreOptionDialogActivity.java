/*
 * Presents three restore options as checkboxes, filled from the stored RestoreMode when the screen
 * opens and written back to it only when the decision button is pressed. Tapping a row flips its
 * checkbox, so the whole row works as the touch area. Closing returns RESULT_CANCELED and leaves
 * the stored options as they were, while deciding saves them and returns RESULT_OK, so the caller
 * can tell the two apart.
 */
package jp.co.milarix.backup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jp.co.milarix.backup.util.RestoreMode;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;

public class CsRestoreOptionDialogActivity extends BaseCustomModeActivity {

    private static final String TAG = CsRestoreOptionDialogActivity.class.getSimpleName();

    private Button mBtnClose;
    private ImageButton mBtnHelp;
    private ImageButton mBtnHelpSystemSetting;
    private Button mBtnDecision;

    private LinearLayout mRowSyncDataRestore;
    private LinearLayout mRowOriginalDataDelete;
    private LinearLayout mRowSystemForceRestore;
    private CheckBox mChkSyncDataRestore;
    private CheckBox mChkOriginalDataDelete;
    private CheckBox mChkSystemForceRestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_restore_option_dialog);

        mBtnHelp = (ImageButton) findViewById(R.id.btn_help_restore);
        mBtnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp(5);
            }
        });

        mBtnHelpSystemSetting = (ImageButton) findViewById(R.id.btn_help_system_setting);
        mBtnHelpSystemSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same argument to showHelp as the restore help button above.
                showHelp(5);
            }
        });

        mBtnClose = (Button) findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is saved here, so any checkbox changes made in this dialog are dropped.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mBtnDecision = (Button) findViewById(R.id.btn_decision);
        mBtnDecision.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The mode is loaded again rather than built new, so any RestoreMode fields other
            	// than these three keep their stored values when it is saved.
            	RestoreMode mode = RestoreMode.load(mContext);

            	// The mapping is not one-to-one by name: the original-data-delete box sets
            	// deleteBeforeRestore and the system-force-restore box sets restoreSettings.
            	mode.deleteBeforeRestore = mChkOriginalDataDelete.isChecked();
            	mode.restoreSettings = mChkSystemForceRestore.isChecked();
            	mode.restoreSyncData = mChkSyncDataRestore.isChecked();

            	// The mode is saved before RESULT_OK is set, so a caller that reloads it on that
            	// result sees these choices.
            	mode.save(mContext);

				setResult(RESULT_OK);
                finish();
            }
        });

        mRowSyncDataRestore = (LinearLayout) findViewById(R.id.row_sync_data_restore);
        mRowSyncDataRestore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This listener uses a checkbox field that is only assigned further down in
                // onCreate, which works because the field is read on click, after onCreate has
                // finished.
                mChkSyncDataRestore.setChecked(!mChkSyncDataRestore.isChecked());
            }
        });

        mRowOriginalDataDelete = (LinearLayout) findViewById(R.id.row_original_data_delete);
        mRowOriginalDataDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mChkOriginalDataDelete.setChecked(!mChkOriginalDataDelete.isChecked());
            }
        });

        mRowSystemForceRestore = (LinearLayout) findViewById(R.id.row_system_force_restore);
        mRowSystemForceRestore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mChkSystemForceRestore.setChecked(!mChkSystemForceRestore.isChecked());
            }
        });

        // These lookups must stay above the code below, which calls setChecked on them.
        mChkSyncDataRestore = (CheckBox) findViewById(R.id.chk_sync_data_restore);
        mChkOriginalDataDelete = (CheckBox) findViewById(R.id.chk_original_data_delete);
        mChkSystemForceRestore = (CheckBox) findViewById(R.id.chk_system_force_restore);

        // Seeding from the stored mode makes the dialog show the last decided values each time it
        // opens.
        RestoreMode mode = RestoreMode.load(mContext);

        mChkSyncDataRestore.setChecked(mode.restoreSyncData);
        mChkOriginalDataDelete.setChecked(mode.deleteBeforeRestore);
        mChkSystemForceRestore.setChecked(mode.restoreSettings);
    }

    /**
     * Tells BaseCustomModeActivity to treat this activity as a dialog.
     */
    @Override
    protected boolean isDialogActivity() {
        return true;
    }

}
