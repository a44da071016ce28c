/*
 * Runs the Google Drive sign-in for the backup service, using an external browser for the redirect
 * step and an embedded WebView for the rest. Only a fresh start made for a result by this app's
 * own package goes ahead. AuthSessionTask fetches the auth URL, redirect URL and cookies, installs
 * the cookies, opens the redirect in a browser and moves authState to AUTHORIZING. A callback
 * intent then arrives in onNewIntent, which rewrites it onto the jscloud_root scheme and authority
 * and loads it in the WebView. The page reports through the "jsmanage" bridge, and the credential
 * and takeover handling then work as in DropboxAuthActivity.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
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
import jp.co.milarix.backup.databinding.WebContentBinding;
import jp.co.milarix.backup.ui.dialog.ConfirmTakeoverDeviceIdDialogActivity;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.common.BrowserUtils;
import jp.co.milarix.common.ObjectUtils;
import jp.co.milarix.common.async.AsyncResult;

public class GoogleAuthActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

    private static final int REQUEST_CONFIRM_TAKEOVER_DEVICE_ID = 5;

    private static final int MESSAGE_AUTH_FAILED = 6;

    /**
     * authState moves from INITIAL to AUTHORIZING once the browser has opened, then to
     * OAUTH2_CALLBACK_RECEIVED when a callback intent with data arrives. onResume uses it to
     * detect a return with no callback.
     */
    private static final int INITIAL = 1;
    private static final int AUTHORIZING = 2;
    private static final int OAUTH2_CALLBACK_RECEIVED = 3;

    private WebContentBinding binding;

    private boolean fromRestore;

    /**
     * Set in onAuthorized only when no credential is stored and the flow is not a restore.
     */
    private JsCloudAuth.Credential newCredential;
    /**
     * Set only when TakeoverCheckTask returns code 1.
     */
    private JsCloudAuth.Credential takeoverCredential;

    private int authState = INITIAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_google_auth);

        fromRestore = getIntent().getBooleanExtra(
                "jp.co.milarix.backup.ui.activities.GoogleAuthActivity.EXTRA_FROM_RESTORE", false);

        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.setWebViewClient(createWebViewClient());
        binding.webView.addJavascriptInterface(new JsCloudInterface(), "jsmanage");

        // A recreated instance does not resume a half-done sign-in; it reports failure and closes.
        if (savedInstanceState != null) {
            showMessage(MESSAGE_AUTH_FAILED);
            finish();
        } else {
            // getCallingActivity is non-null only when the activity was started for a result. A
            // plain startActivity, or a caller from another package, closes the screen without
            // starting the session.
            ComponentName callingActivity = getCallingActivity();
            if (callingActivity != null && ObjectUtils.equal(callingActivity.getPackageName(), "jp.co.milarix.backup")) {
                new AuthSessionTask().execute();
            } else {
                finish();
            }
        }
    }

    /**
     * Takes callback data, such as the URI that GoogleAuthActivityLauncherActivity forwards, and
     * loads its rewritten form in the WebView. The state is set before loading so that the
     * onResume that follows does not finish. An intent without data counts as failure.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            authState = OAUTH2_CALLBACK_RECEIVED;

            Uri callbackUri = buildCallbackUri(intent.getData());
            binding.webView.loadUrl(callbackUri.toString());
        } else {
            showMessage(MESSAGE_AUTH_FAILED);
            finish();
        }
    }

    /**
     * Android calls onNewIntent before onResume, so a real callback has already moved the state
     * past AUTHORIZING by now. A state still at AUTHORIZING means the user came back from the
     * browser without a callback. The activity then closes with the default RESULT_CANCELED, since
     * no result was set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (authState == AUTHORIZING) {
            finish();
        }
    }

    // コールバックURIのスキームとホストをJsCloudのルートに置き換え、先頭のパス要素を除く
    private Uri buildCallbackUri(Uri uri) {
        // Query and fragment are kept from uri, and the root's own path is dropped. For example, a
        // callback with path /a/b/c and query k=v becomes the root scheme and authority with path
        // /b/c and the same query. A callback with a single path segment ends up with an empty
        // path.
        Uri.Builder builder = uri.buildUpon();
        Uri jsCloudRoot = Uri.parse(getString(R.string.jscloud_root));
        builder.scheme(jsCloudRoot.getScheme());
        builder.encodedAuthority(jsCloudRoot.getEncodedAuthority());
        builder.path(null);
        List<String> pathSegments = uri.getPathSegments();
        for (int i = 1; i < pathSegments.size(); i++) {
            builder.appendPath(pathSegments.get(i));
        }
        return builder.build();
    }

    /**
     * Both answers finish with RESULT_OK. Accepting stores the takeover credential and runs
     * CredentialSaveTask on newCredential, and declining stores newCredential. Both fields must
     * have been set earlier in this same instance; neither is kept in the saved state.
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

            // Returns true for every URL. mailto links go to a mail app. A URL whose scheme and
            // encoded authority both equal those of the jscloud_root resource is loaded here.
            // Anything else goes to openInBrowser, and its return value is ignored.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                } else {
                    Uri target = Uri.parse(url);
                    Uri jsCloudRoot = Uri.parse(getString(R.string.jscloud_root));
                    if (ObjectUtils.equal(target.getScheme(), jsCloudRoot.getScheme())
                            && ObjectUtils.equal(target.getEncodedAuthority(), jsCloudRoot.getEncodedAuthority())) {
                        view.loadUrl(url);
                    } else {
                        openInBrowser(target);
                    }
                }

                return true;
            }
        };
    }

    /**
     * First tries the package that BrowserUtils.findBrowserPackage picks. If that is null or no
     * activity there takes the intent, it falls back to an unrestricted ACTION_VIEW. Returns false
     * only when no activity handles the URI, and handleResult treats that as an auth failure.
     */
    private boolean openInBrowser(Uri uri) {
        String browserPackage = BrowserUtils.findBrowserPackage(context);

        if (browserPackage != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.setPackage(browserPackage);
                startActivity(intent);
                return true;
            } catch (ActivityNotFoundException ignore) {
            }
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ignore) {
            return false;
        }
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
     * Shows a wait dialog while the device-id task runs, then routes on its code. Code 1 opens the
     * takeover confirmation, and codes 2 and 3 save the inherited credential and finish with
     * RESULT_OK. Any other code only removes the dialog and leaves the screen open.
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
                            new Intent(GoogleAuthActivity.this.context, ConfirmTakeoverDeviceIdDialogActivity.class),
                            REQUEST_CONFIRM_TAKEOVER_DEVICE_ID);
                    break;
                case 2:
                case 3: {
                    CloudServiceUtil.saveDeviceCredentials(GoogleAuthActivity.this.context, credential.deviceId, credential.token);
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
            Toast.makeText(GoogleAuthActivity.this, getString(R.string.message_error), Toast.LENGTH_LONG).show();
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
            // Android versions require. Clearing all cookies keeps an earlier session out of this
            // one.
            CookieSyncManager.createInstance(GoogleAuthActivity.this);
            CookieManager.getInstance().removeAllCookie();

            final String authUrl = findAuthUrl();

            // A missing Google Drive entry, an empty URL and a failed preference fetch all end
            // here as null.
            if (TextUtils.isEmpty(authUrl)) {
                return null;
            }

            try {
                // authorize yields the page URL to open and its cookies; any exception becomes a
                // null result.
                Pair<String, List<String>> pair = MultiCloudUtil2.authorize(context, authUrl);
                String url = pair.first;
                List<String> cookies = pair.second;
                return new AsyncResult<String, String, List<String>>(authUrl, url, cookies);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * The cookies still go into the WebView's CookieManager under authUrl, although the
         * redirect itself opens outside the WebView. AUTHORIZING is set only after a browser
         * actually accepted the intent. If none did, the failure dialog is shown and the activity
         * finishes.
         */
        protected void handleResult(AsyncResult<String, String, List<String>> result) {
            if (result == null) {
                showMessage(MESSAGE_AUTH_FAILED);
                finish();
            } else {
                String authUrl = result.first;
                String redirectUrl = result.second;
                List<String> cookies = result.third;

                CookieManager cookieManager = CookieManager.getInstance();
                for (String cookie : cookies) {
                    cookieManager.setCookie(authUrl, cookie);
                }

                if (openInBrowser(Uri.parse(redirectUrl))) {
                    authState = AUTHORIZING;
                } else {
                    showMessage(MESSAGE_AUTH_FAILED);
                    finish();
                }
            }
        }

        /**
         * Returns the auth URL of the first preference whose service type is "com.google.drive",
         * or null when none matches or the fetch throws.
         */
        private String findAuthUrl() {
            try {
                for (AuthPreference pref : MultiCloudUtil2.fetchAuthPreferences(getApplicationContext(), false)) {
                    if ("com.google.drive".equals(pref.serviceType)) {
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
