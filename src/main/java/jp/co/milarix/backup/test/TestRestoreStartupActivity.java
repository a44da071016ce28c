/*
 * Replaces the restore startup activity's two follow-up steps with stubs that only set a result.
 * Each stub returns RESULT_OK with a boolean extra that tells the caller which step would have
 * started: true for the progress step, false for the result step.
 */
package jp.co.milarix.backup.test;

import android.content.Intent;

import jp.co.milarix.backup.RestoreStartupActivity;

public class TestRestoreStartupActivity extends RestoreStartupActivity {
    public static final String EXTRA_RESULT_HAS_MORE_RESTORE = 
                    "jp.co.milarix.backup.test.TestRestoreStartupActivity_hasMoreRestore";
    @Override
    protected void startRestoreProgress() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_HAS_MORE_RESTORE, true);
        setResult(RESULT_OK, intent);
    }
    /* (非 Javadoc)
     * @see jp.co.milarix.backup.RestoreStartupActivity#startRestoreResult
     * ()
     */
    @Override
    protected void startRestoreResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_HAS_MORE_RESTORE, false);
        setResult(RESULT_OK, intent);
    }
}
