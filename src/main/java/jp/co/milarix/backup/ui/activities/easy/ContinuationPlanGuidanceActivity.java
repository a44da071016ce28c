/*
 * Guidance screen offering to continue backup through a continuation plan purchase. Continue opens
 * ContinuationPlanPurchaseActivity with request code 5 and EXTRA_IMPORT_FLOW set to true. When
 * that screen returns, this one closes, reporting result 2 only if the purchase screen returned 1.
 * Not continue, Back and the toolbar home button all go through the not-continue button, which
 * reports result 1 and closes.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class ContinuationPlanGuidanceActivity extends BaseDialogActivity2 {

    //定数
    /**
     * ログで使用するTag
     */
    private static final String TAG = ContinuationPlanGuidanceActivity.class
            .getSimpleName();

    //変数
    /**
     * 続行ボタン
     */
    private Button continueButton;

    /**
     * 続行しないボタン
     */
    private Button notContinueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.easy_continuation_plan_guidance);
        setupButtons();
    }

    private void setupButtons() {

        this.continueButton = (Button) findViewById(R.id.btn_continue_backup);
        this.continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        ContinuationPlanPurchaseActivity.class);
                intent.putExtra(
                        "EXTRA_IMPORT_FLOW",
                        true);
                // Request code 5 is the only request onActivityResult acts on.
                startActivityForResult(intent, 5);
            }
        });

        this.notContinueButton = (Button) findViewById(R.id.btn_not_continue_backup);
        this.notContinueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(1);
                finish();
            }
        });

        setupToolbar(R.string.title_continuation_backup_guidance, true);
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than 1, including a plain cancel, still closes this screen but
        // leaves its result as previously set, by default RESULT_CANCELED.
        if (requestCode == 5) {
            if (resultCode == 1) {
                setResult(2);
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reuses the not-continue click, so the caller sees result 1 for it. Super is not
            // called, so the default Back handling does not run.
            this.notContinueButton.performClick();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home also reports result 1; the click has already called finish by the time super
            // runs.
            this.notContinueButton.performClick();
        }
        return super.onOptionsItemSelected(item);
    }
}
