/*
 * Runs an authorization-code request in a WebView and stores the resulting device credentials.
 * onCreate enables JavaScript, installs a WebViewClient and a "backup" JavaScript bridge, and
 * starts AuthUrlTask. That task clears cookies and builds the authorization URL off the main
 * thread, then loads it. The callback page's script calls JsInterface.onAuthorized, which acts
 * only while currentUrl starts with the configured callback base. It saves the device and account
 * ids, obtains credentials through JsCloudClient and finishes with RESULT_OK. If building the URL
 * or creating the credentials fails, dialog 6 is shown and the activity finishes. A failure
 * reported by the page shows a toast and returns RESULT_CANCELED.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.databinding.WebViewBinding;
import jp.co.milarix.backup.dbox.DBoxAuthClient;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CloudServiceUtil;

public class DataSaveBoxAuthActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

    private WebViewBinding binding;
    /**
     * Written by the WebView client and read from JavaScript bridge calls, which arrive on a
     * different thread; volatile makes the latest page URL visible there.
     */
    private volatile String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_data_save_box_auth);
        binding.web.getSettings().setJavaScriptEnabled(true);
        binding.web.setWebViewClient(createWebViewClient());
        // Page script reaches JsInterface as window.backup. Only its methods annotated with
        // @JavascriptInterface are callable from the page.
        binding.web.addJavascriptInterface(new JsInterface(), "backup");
        // Building the URL calls fetchClientInfo, which may throw IOException, so it runs on
        // AsyncTask's background thread rather than here.
        new AuthUrlTask().execute();
    }

    @Override
    protected DialogParams createDialogParams(int dialogId, Bundle extra) {
        switch (dialogId) {
            // Dialog 6 reports an authorization failure. It is shown both when the URL cannot be
            // built and when createAuth fails, is set non-cancelable and has one OK button.
            case 6:
                DialogParams p = new DialogParams();
                p.setCancelable(false);
                p.setTitleResId(R.string.title_authorize_failed);
                p.setMessageResId(R.string.message_authorize_failed);
                p.setPositiveButtonResId(R.string.button_ok);
                return p;
            default:
                return super.createDialogParams(dialogId, extra);
        }
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                // Shows the loading URL as the title and makes the loading view visible until
                // onPageFinished hides it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTitle(url);
                        binding.loadingView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // The URL is recorded once the new page has committed, so isAuthCallbackPage
                // reflects the page whose script calls in.
                currentUrl = url;
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.loadingView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto links go to an e-mail app through ACTION_SENDTO. Every other link loads
                // in this same WebView, and returning true tells the WebView the load was already
                // handled.
                if (url.startsWith("mailto:")) {
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(i);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        };
    }

    /**
     * Composes the request from three parts. The client id comes from DBoxAuthClient. The redirect
     * URI is the data_save_box_auth_url resource followed by the callback path. A stored account
     * id, if any, is passed in the state parameter.
     */
    private String buildAuthUrl() throws IOException {
        DBoxAuthClient client = new DBoxAuthClient(getApplicationContext());
        String clientId = client.fetchClientInfo().clientId;
        String accountId = BackupUtils.getBoxAccountId(context);

        String url = "https://api.smt.docomo.ne.jp/cgi11d/authorization?client_id="
                + clientId + "&response_type=code&redirect_uri="
                + getString(R.string.data_save_box_auth_url)
                + "account/accessToken/callback&scope=DataboxAll userid";
        // For example, with account id 42 the URL ends in "&state={id;42}". A null or empty id
        // adds nothing.
        if (!TextUtils.isEmpty(accountId)) {
            url += "&state={id;" + accountId + "}";
        }
        return url;
    }

    private boolean isAuthCallbackPage() {
        // Copied once, so the null check and startsWith see the same value even if the WebView
        // thread changes the field between them.
        String url = currentUrl;
        return url != null && url.startsWith(getString(R.string.data_save_box_auth_url));
    }

    /**
     * Its methods are invoked from page JavaScript on the WebView's bridge thread, not on the UI
     * thread.
     */
    class JsInterface {
        @JavascriptInterface
        public void onAuthorized(String deviceId, long accountId) {
            // Calls from any page whose URL does not start with the callback base return without
            // storing anything.
            if (!isAuthCallbackPage()) {
                return;
            }
            // The ids are stored before the credential request, so they stay saved even when
            // createAuth fails.
            BackupUtils.setBoxDeviceId(context, deviceId);
            BackupUtils.setBoxAccountId(context, Long.toString(accountId));
            JsCloudClient client = new JsCloudClient(getApplicationContext());
            // Only the device id is supplied; the first three service parameters are passed as
            // null.
            String sppJson = client.serviceParamToJson(null, null, null, deviceId);
            Map<String, String> auth;
            try {
                auth = client.createAuth("com.databox", deviceId, sppJson);
            } catch (IOException e) {
                Log.e("DataSaveBoxAuthActivity", "failed to createAuth", e);
                showMessage(6);
                finish();
                return;
            }
            // Stores the "devid" and "token" entries of the map returned by createAuth.
            CloudServiceUtil.saveDeviceCredentials(context, auth.get("devid"), auth.get("token"));

            setResult(Activity.RESULT_OK);
            finish();
        }

        @JavascriptInterface
        public void onAuthorizationFailed(String code, String message) {
            // The code and message from the page do not reach the user, who sees only the generic
            // error text.
            Toast.makeText(DataSaveBoxAuthActivity.this,
                    R.string.message_error, Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onPositiveResult(int dialogId) {
    }

    @Override
    public void onNegativeResult(int dialogId) {
    }

    private class AuthUrlTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Start the authorization without stored cookies
            CookieSyncManager.createInstance(DataSaveBoxAuthActivity.this);
            CookieManager.getInstance().removeAllCookie();
            try {
                return buildAuthUrl();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String url) {
            if (url == null) {
                showMessage(6);
                finish();
            } else {
                // onPostExecute runs on the UI thread, so the WebView can be driven directly here.
                binding.web.loadUrl(url);
            }
        }

    }
}
