/*
 * Shows a dialog offering two backup destinations and reports the choice to the caller as result
 * code 1 or 2, closing in either case. The close button finishes without setting a result, so the
 * caller receives neither code.
 */
package jp.co.milarix.backup.ui.activities.declutter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class RecommendedBackupDialogActivity extends BaseDialogActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommended_backup_dialog_activity);
        Button button = (Button) findViewById(R.id.btn_backup_to_js_cloud);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_BACKUP_TO_JS_CLOUD);
                finish();
            }
        });
        button = (Button) findViewById(R.id.btn_backup_to_other_cloud);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_BACKUP_TO_OTHER_CLOUD);
                finish();
            }
        });
        button = (Button) findViewById(R.id.btn_close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected boolean shouldHideContent() {
        return true;
    }

    /**
     * Result codes the caller compares against; only the two backup buttons set them.
     */
    public static final int RESULT_BACKUP_TO_JS_CLOUD = 1;
    public static final int RESULT_BACKUP_TO_OTHER_CLOUD = 2;
}
