/*
 * Shows a notice whose text depends on the caller, with actions that open one of two web pages in
 * an external viewer and an action that closes the notice. onCreate picks the message from the
 * boolean extra extra_from_backup, which counts as false when absent. The public methods are the
 * actions given to the bound layout through setActivity.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.UnlinkDBoxDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

/**
 * データボックス連携解除の案内ダイアログ
 */
public class UnlinkDBoxDialogActivity extends BaseDialogActivity2 {
    private UnlinkDBoxDialogBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = (UnlinkDBoxDialogBinding) DataBindingUtil.setContentView(this, R.layout.unlink_dbox_dialog_activity);
        binding.setActivity(this);

        // 呼び出し元
        Intent intent = getIntent();
        final boolean fromBackup = intent.getBooleanExtra("extra_from_backup", false);
        if (fromBackup) {
            binding.textMessage.setText(R.string.message_backup_unlink_dbox);
        } else {
            binding.textMessage.setText(R.string.message_dbox_remove_info);
        }
    }

    public void openUnlinkInfo() {
        // The host comes from a string resource, and the path is fixed.
        final String url = "https://" + getString(R.string.web_page_authority) + "/info/info20190228.html";
        openUrl(url);
    }

    public void openServiceInfo() {
        final String url = "https://www.ixvano.co.jp/service/databox/index.html#ancContent03";
        openUrl(url);
    }

    public void closeDialog() {
        finish();
    }

    /**
     * ACTION_VIEW with an https URI lets the system choose a browser. startActivity throws
     * ActivityNotFoundException if no app can handle it.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    protected boolean shouldHideContent() {
        return true;
    }

}
