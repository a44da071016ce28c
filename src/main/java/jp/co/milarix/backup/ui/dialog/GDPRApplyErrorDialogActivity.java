/*
 * Shows an error dialog that offers to delete the account's data. The positive button is enabled
 * only when a stored credential exists. Pressing it runs DeleteAccountDataTask, a LogoutTask
 * subclass given the writable database, behind a wait dialog. A result of 1 shows a success toast
 * and disables the button, any other result shows a failure toast, and either way the dialog stays
 * open until cancel finishes it.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.widget.Toast;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.JsCloudAuth;
import jp.co.milarix.backup.databinding.GdprApplyErrorDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.MultiCloudUtil2;

public class GDPRApplyErrorDialogActivity extends BaseDialogActivity2 {
    private GdprApplyErrorDialogBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(
                this, R.layout.gdprapply_error_dialog_activity);
        binding.setActivity(this);
        JsCloudAuth.Credential credential = MultiCloudUtil2.loadCredential(context);
        binding.setPositiveEnabled(null != credential);
    }

    public void onDeleteClick() {
        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
        new DeleteAccountDataTask(context, db).execute();
    }

    public void onCancelClick() {
        finish();
    }

    @Override
    protected boolean shouldHideContent() {
        return true;
    }

    private class DeleteAccountDataTask extends MultiCloudUtil2.LogoutTask {

        DeleteAccountDataTask(Context context, SQLiteDatabase db) {
            super(context, db);
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_wait);
        }

        @Override
        protected void onResult(Integer result) {
            dismissDialogFragment();
            // Only 1 counts as success; after that the button stays disabled for the rest of this
            // dialog, because the credential check in onCreate is not repeated.
            if (result == 1) {
                Context appContext = GDPRApplyErrorDialogActivity.this.context;
                Toast.makeText(appContext, getString(R.string.message_success_delete_account_data), Toast.LENGTH_SHORT).show();
                binding.setPositiveEnabled(false);
                // executePendingBindings applies the disabled state right away instead of at the
                // next frame.
                binding.executePendingBindings();
            } else {
                Context appContext = GDPRApplyErrorDialogActivity.this.context;
                Toast.makeText(appContext, getString(R.string.message_failure_delete_account_data), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }
    }
}
