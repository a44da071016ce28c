/*
 * Stand-in for com.dropbox.client2.android.AuthActivity of the Dropbox Core SDK v1 (not served):
 * the screen that AndroidAuthSession.startAuthentication opens. It sends the phone's browser to the
 * service's sign-in page, https://www.dropbox.com/1/connect, with the app key and a state of its
 * own; the page sends the browser on to db-APP_KEY://1/connect with the token pair, the uid and
 * that state, which reaches this screen again (the app's manifest declares it, singleTask, for that
 * scheme, as the SDK asks): an answer with its state is kept as the result, and the screen closes.
 * Back on it without an answer (the user left the browser), it closes with none.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.security.SecureRandom;

public class AuthActivity extends Activity {

    public static final String EXTRA_CONSUMER_KEY = "CONSUMER_KEY";

    /** The app address that the sign-in page sent the browser to, or null. */
    public static Uri result;

    private String consumerKey;

    private String authStateNonce;

    static Intent makeIntent(Context context, String consumerKey) {
        return new Intent(context, AuthActivity.class).putExtra(EXTRA_CONSUMER_KEY, consumerKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consumerKey = getIntent().getStringExtra(EXTRA_CONSUMER_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        if (authStateNonce != null) {
            finish();
            return;
        }
        result = null;
        authStateNonce = Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dropbox.com/1/connect?k="
                + Uri.encode(consumerKey) + "&state=" + authStateNonce)));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (uri != null && authStateNonce != null && authStateNonce.equals(uri.getQueryParameter("state"))) {
            result = uri;
        }
        finish();
    }
}
