/*
 * Advanced-options menu whose layout calls, through the binding, methods that open the consent
 * screen or the backup settings screen. The screen holds no state of its own.
 */
package jp.co.milarix.backup.ui.preference;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.DetailPreferenceBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class DetailPreferenceActivity extends BaseDialogActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DetailPreferenceBinding binding = DataBindingUtil.setContentView(this, R.layout.detail_preference_activity);
        binding.setActivity(this);
        setupToolbar(R.string.word_advanced_option, true);
        
    }

    /**
     * コンセント画面を開く
     */
    public void openConsentPage() {
        startActivity(new Intent(this, ConsentPreferenceActivity.class));
    }

    public void openBackupPage() {
        // Opens the backup directory and option settings.
        startActivity(new Intent(this, BackupPreferenceActivity.class));
    }

}
