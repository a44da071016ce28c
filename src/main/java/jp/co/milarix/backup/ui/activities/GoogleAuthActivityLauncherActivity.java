/*
 * Receives the Google OAuth callback as a VIEW intent and forwards its URI to GoogleAuthActivity.
 * It closes itself whether or not the intent matched.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.milarix.backup.R;

public class GoogleAuthActivityLauncherActivity extends BaseDialogActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (isAuthCallback(intent)) {
            launchGoogleAuth(intent.getData());
        }
        finish();
    }

    private boolean isAuthCallback(Intent intent) {
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return false;
        }

        Uri data = intent.getData();

        return data != null
                && "jp.co.milarix.backup".equals(data.getScheme())
                && data.getHost() == null
                && getString(R.string.google_oauth2_callback_path).equals(data.getPath());
    }

    private void launchGoogleAuth(Uri data) {
        Intent intent = new Intent(context, GoogleAuthActivity.class);
        intent.setData(data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
