/*
 * Runs the Dropbox sign-in for the backup service inside an embedded WebView and stores the
 * resulting device credentials. On creation an AuthSessionTask looks up the Dropbox auth URL, gets
 * a redirect URL and session cookies off the UI thread, installs the cookies and loads the
 * redirect page. The page reports back through the "jsmanage" JavaScript bridge. JsCloudInterface
 * then either saves credentials at once or runs TakeoverCheckTask, which may open the takeover
 * confirmation screen whose answer onActivityResult applies. newCredential and takeoverCredential
 * carry state between these steps, and authHost and redirectHost decide which links stay inside
 * the WebView.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.AuthPreference;
import jp.co.milarix.backup.api.jscloud.JsCloudAuth;
import jp.co.milarix.backup.databinding.WebViewBinding2;
import jp.co.milarix.backup.ui.dialog.ConfirmTakeoverDeviceIdDialogActivity;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.common.async.AsyncResult;

public class DropboxAuthActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

    /**
     * Request code for the takeover confirmation screen; onActivityResult matches it again.
     */
    private static final int REQUEST_CONFIRM_TAKEOVER_DEVICE_ID = 5;

    /**
     * Dialog type id that createDialogParams builds and that showMessage is given when the auth
     * session cannot be prepared.
     */
    private static final int MESSAGE_AUTH_FAILED = 6;

    private WebViewBinding2 binding;

    private boolean fromRestore;

    /**
     * Set in onAuthorized only when no credential is stored and the flow is not a restore;
     * onActivityResult reads it on either answer.
     */
    private JsCloudAuth.Credential newCredential;
    /**
     * Set only when TakeoverCheckTask returns code 1, and read only when the user accepts the
     * takeover.
     */
    private JsCloudAuth.Credential takeoverCredential;

    /**
     * Both hosts stay null until AuthSessionTask.handleResult sets them; isTrustedHost compares
     * against them.
     */
    private String authHost;
    private String redirectHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_dropbox_auth);

        fromRestore = getIntent().getBooleanExtra(
                "jp.co.milarix.backup.ui.activities.DropboxAuthActivity.EXTRA_FROM_RESTORE", false);

        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.setWebViewClient(createWebViewClient());
        // Page scripts reach JsCloudInterface under the name "jsmanage".
        binding.webView.addJavascriptInterface(new JsCloudInterface(), "jsmanage");

        // Started after the WebView is configured, so the cookies and the redirect load in
        // handleResult find a ready view.
        new AuthSessionTask().execute();
    }

    /**
     * Both answers finish with RESULT_OK. Accepting stores the takeover credential's device id and
     * token and runs CredentialSaveTask on the new credential. Declining stores the new credential
     * instead. This needs newCredential, and on acceptance takeoverCredential, to have been set
     * earlier in this same instance; neither is kept in the saved state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode) {
            case REQUEST_CONFIRM_TAKEOVER_DEVICE_ID:
                if (resultCode == RESULT_OK) {
                    CloudServiceUtil.saveDeviceCredentials(context, takeoverCredential.deviceId, takeoverCredential.token);
                    new CredentialSaveTask(context, newCredential).execute();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    CloudServiceUtil.saveDeviceCredentials(context, newCredential.deviceId, newCredential.token);
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * The failure dialog cannot be cancelled and offers only an OK button; other dialog types go
     * to the base class.
     */
    @Override
    protected DialogParams createDialogParams(int dialogType, Bundle extras) {
        switch (dialogType) {
            case MESSAGE_AUTH_FAILED: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_authorize_failed);
                params.setMessageResId(R.string.message_authorize_failed);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            }
        }
        return super.createDialogParams(dialogType, extras);
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            // WebView passes the page URL as the second argument, so the activity title shows the
            // URL being loaded. Both callbacks post to the UI thread to show or hide the loading
            // overlay.
            @Override
            public void onPageStarted(WebView view, final String title, Bitmap favicon) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTitle(title);
                        binding.loadingLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.loadingLayout.setVisibility(View.GONE);
                    }
                });
            }

            // Always returns true, so the WebView never navigates on its own. mailto links go to a
            // mail app, and links whose host is authHost or redirectHost are loaded here
            // explicitly. Everything else opens in an external app through ACTION_VIEW.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                } else if (isTrustedHost(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }

                return true;
            }
        };
    }

    /**
     * Matches case-insensitively against the two session hosts. Before handleResult runs both are
     * null, so every host is untrusted, and a URL with no host is never trusted.
     */
    private boolean isTrustedHost(String host) {
        return host != null && (host.equalsIgnoreCase(authHost) || host.equalsIgnoreCase(redirectHost));
    }

    /**
     * Accepts a result of 1 or 2. Any other value throws IllegalStateException on the UI thread,
     * and a null result throws NullPointerException when it is unboxed for the switch.
     */
    private static class CredentialSaveTask extends MultiCloudUtil2.AccountDeleteTask {

        private CredentialSaveTask(Context context, JsCloudAuth.Credential credential) {
            super(context, credential);
        }

        @Override
        protected void onPostExecute(Integer result) {
            checkSaveResult(result);
        }

        protected void checkSaveResult(Integer result) {
            switch (result) {
                case 1:
                case 2:
                    break;
                default:
                    throw new IllegalStateException("result=" + result);
            }
        }
    }

    /**
     * Shows a wait dialog while the device-id task runs, then routes on its code. Code 1 asks the
     * user about taking over the device in result.second. Codes 2 and 3 save the inherited
     * credential and finish with RESULT_OK. Any other code only removes the wait dialog and leaves
     * the WebView open.
     */
    private class TakeoverCheckTask extends MultiCloudUtil2.DeviceIdTask {

        private TakeoverCheckTask(Context context, JsCloudAuth.Credential credential) {
            super(context, credential);
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_wait);
        }

        @Override
        protected void onPostExecute(Pair<Integer, JsCloudAuth.Credential> result) {
            handleAuthResult(result);
        }

        protected void handleAuthResult(Pair<Integer, JsCloudAuth.Credential> result) {
            dismissDialogFragment();

            switch (result.first) {
                case 1:
                    takeoverCredential = result.second;
                    startActivityForResult(
                            new Intent(DropboxAuthActivity.this.context, ConfirmTakeoverDeviceIdDialogActivity.class),
                            REQUEST_CONFIRM_TAKEOVER_DEVICE_ID);
                    break;
                case 2:
                case 3: {
                    CloudServiceUtil.saveDeviceCredentials(DropboxAuthActivity.this.context, credential.deviceId, credential.token);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    class JsCloudInterface {
        /**
         * When started from restore, or when a credential is already stored, the reported email
         * and device id are saved directly. Otherwise they become newCredential and go through
         * TakeoverCheckTask first.
         */
        @JavascriptInterface
        public void onAuthorized(final String email, final String deviceId) {
            final JsCloudAuth.Credential oldCredential = MultiCloudUtil2.loadCredential(context);
            if (fromRestore || oldCredential != null) {
                CloudServiceUtil.saveDeviceCredentials(context, email, deviceId);
                setResult(RESULT_OK);
                finish();
            } else {
                newCredential = new JsCloudAuth.Credential(email, deviceId);
                new TakeoverCheckTask(context, newCredential).execute();
            }
        }

        /**
         * Shows a generic error toast and returns RESULT_CANCELED.
         */
        @JavascriptInterface
        public void onAuthorizationFailed() {
            Toast.makeText(DropboxAuthActivity.this, getString(R.string.message_error), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onPositiveResult(int type) {

    }

    @Override
    public void onNegativeResult(int type) {

    }

    /**
     * doInBackground runs prepareAuthSession off the UI thread, and onPostExecute passes its
     * result to handleResult; a null result stands for any failure.
     */
    private class AuthSessionTask extends AsyncTask<Void, Void, AsyncResult<String, String, List<String>>> {
        @Override
        protected AsyncResult<String, String, List<String>> doInBackground(Void... params) {
            return prepareAuthSession(params);
        }

        @Override
        protected void onPostExecute(AsyncResult<String, String, List<String>> result) {
            handleResult(result);
        }

        protected AsyncResult<String, String, List<String>> prepareAuthSession(Void... params) {
            // The CookieSyncManager instance is created before CookieManager is touched, as older
            // Android versions require. All cookies are then cleared so that no earlier session
            // carries into this one.
            CookieSyncManager.createInstance(DropboxAuthActivity.this);
            CookieManager.getInstance().removeAllCookie();

            final String authUrl = findAuthUrl();

            // A missing Dropbox entry, an empty URL and a failed preference fetch all end here as
            // null.
            if (TextUtils.isEmpty(authUrl)) {
                return null;
            }

            try {
                // authorize yields the page URL to load and the cookies that go with it; any
                // exception becomes a null result.
                Pair<String, List<String>> pair = MultiCloudUtil2.authorize(context, authUrl);
                String url = pair.first;
                List<String> cookies = pair.second;
                return new AsyncResult<String, String, List<String>>(authUrl, url, cookies);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * On null the failure dialog is shown and the activity finishes. Otherwise the hosts are
         * recorded first, so that isTrustedHost accepts the redirect and later auth pages. The
         * cookies are set next, and only then is the redirect page loaded.
         */
        protected void handleResult(AsyncResult<String, String, List<String>> result) {
            if (result == null) {
                showMessage(MESSAGE_AUTH_FAILED);
                finish();
            } else {
                String authUrl = result.first;
                String redirectUrl = result.second;
                List<String> cookies = result.third;

                authHost = Uri.parse(authUrl).getHost();
                redirectHost = Uri.parse(redirectUrl).getHost();

                CookieManager cookieManager = CookieManager.getInstance();
                // Each cookie is set against authUrl, not the redirect URL, so it is tied to the
                // auth host.
                for (String cookie : cookies) {
                    cookieManager.setCookie(authUrl, cookie);
                }
                binding.webView.loadUrl(redirectUrl);
            }
        }

        /**
         * Returns the auth URL of the first preference whose service type is "com.dropbox", or
         * null when none matches or the fetch throws.
         */
        private String findAuthUrl() {
            try {
                for (AuthPreference pref : MultiCloudUtil2.fetchAuthPreferences(getApplicationContext(), false)) {
                    if ("com.dropbox".equals(pref.serviceType)) {
                        return pref.authUrl;
                    }
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
