/*
 * Relays a view request: it starts a fresh ACTION_VIEW intent in a new task with the incoming data
 * URI and MIME type, then finishes at once.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 受け取ったメディアのURIとタイプで表示用のActivityを起動するActivity
 */
public class MediaViewerLauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        Uri data = intent.getData();
        String type = intent.getType();

        // Only data and type carry over from the received intent. Its extras and flags are left
        // behind.
        intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        intent.setDataAndType(data, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        finish();
    }
}
