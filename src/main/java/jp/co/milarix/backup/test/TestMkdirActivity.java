/*
 * Creates the parent directories of the backup-content and recovery-status test file paths when
 * they are missing, then finishes at once without showing any content.
 */
package jp.co.milarix.backup.test;

import android.os.Bundle;

import java.io.File;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.test.define.TestDefine;

public class TestMkdirActivity extends AbstractActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        File file = new File(TestDefine.BACKUP_CONTENT_FILE_PATH);
        File parentDir = file.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        // Both paths have the same parent directory in TestDefine, so this second check finds it
        // already made.
        file = new File(TestDefine.RECOVERY_PROCESS_STATUS_FILE_PATH);
        parentDir = file.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        finish();
    }
}
