/*
 * An activity that only runs the base onCreate and adds no behaviour of its own.
 */
package jp.co.milarix.backup.test;

import android.app.Activity;
import android.os.Bundle;

public class TestBackupApkActivity extends Activity {
    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
