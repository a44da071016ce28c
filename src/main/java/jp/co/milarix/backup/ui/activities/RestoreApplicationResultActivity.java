/*
 * Shows the restore-finished screen, with its done action wired through data binding. The back key
 * is kept from the default handling, so onDoneClicked, which finishes without setting a result, is
 * the way out.
 */
package jp.co.milarix.backup.ui.activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.RestoreApplicationResultBinding;

public class RestoreApplicationResultActivity extends BaseDialogActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RestoreApplicationResultBinding binding = DataBindingUtil.setContentView(this, R.layout.restore_application_result_activity);
        binding.setActivity(this);
        setupToolbar(R.string.title_restore, false);
    }

    public void onDoneClicked() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning without calling the superclass keeps the back key from closing the
                // screen.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
