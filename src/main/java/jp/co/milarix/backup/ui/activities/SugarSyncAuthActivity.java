/*
 * Signs the user in to SugarSync with a login id and password, registers the resulting tokens with
 * the JsCloud service and saves the device credential it returns. onSyncClicked starts
 * RefreshTokenTask, which obtains a refresh token, access token info and a JsCloud auth in the
 * background. Its result decides whether the credential is saved at once or first checked by
 * CredentialCheckTask. When that check offers a takeover, a confirmation activity is started with
 * request code 5, and onActivityResult saves either the takeover or the pending credential. Both
 * credentials are written to the saved state so the flow can finish after the activity is
 * recreated.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;

import java.io.IOException;
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.JsCloudAuth;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.cloudapi.CloudException;
import jp.co.milarix.backup.cloudapi.CloudIOException;
import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.cloudapi.sugarsync.SugarSyncCloudApi;
import jp.co.milarix.backup.databinding.SugarSyncAuthBinding;
import jp.co.milarix.backup.ui.dialog.ConfirmTakeoverDeviceIdDialogActivity;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.common.StringUtils;

public class SugarSyncAuthActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

    private SugarSyncAuthBinding binding;
    /**
     * True when the launching intent asked for restore mode; new tokens are then saved directly,
     * without the device id check.
     */
    private boolean fromRestore;
    /**
     * Credential from the new JsCloud auth, kept while the device id check and the takeover
     * confirmation run.
     */
    private JsCloudAuth.Credential pendingCredential;
    /**
     * Credential offered by the device id check, saved only if the user confirms the takeover.
     */
    private JsCloudAuth.Credential takeoverCredential;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sugar_sync_auth);
        binding.setActivity(this);
        fromRestore = getIntent().getBooleanExtra("jp.co.milarix.backup.ui.activities.SugarSyncAuthActivity.EXTRA_FROM_RESTORE", false);
        if (savedInstanceState != null) {
            pendingCredential = restoreCredential(savedInstanceState, "pendingCredential");
            takeoverCredential = restoreCredential(savedInstanceState, "takeoverCredential");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveCredential(outState, "pendingCredential", pendingCredential);
        saveCredential(outState, "takeoverCredential", takeoverCredential);
    }

    /**
     * Writes nothing for a null credential, so restoreCredential sees no deviceId key and returns
     * null.
     */
    private static void saveCredential(Bundle outState, String key, JsCloudAuth.Credential credential) {
        if (credential != null) {
            outState.putString(key + ".deviceId", credential.deviceId);
            outState.putString(key + ".token", credential.token);
        }
    }

    private static JsCloudAuth.Credential restoreCredential(Bundle state, String key) {
        // The deviceId key marks a saved credential; a missing token key still produces a
        // credential, with a null token.
        if (!state.containsKey(key + ".deviceId")) {
            return null;
        }
        return new JsCloudAuth.Credential(state.getString(key + ".deviceId"), state.getString(key + ".token"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles its own request codes first; code 5 is the takeover confirmation
        // started by CredentialCheckTask.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5: {
                // On confirmation the takeover credential is saved and CredentialResultTask runs
                // with the pending one; otherwise the pending credential is saved. Both branches
                // return RESULT_OK, so the caller cannot tell them apart by result code.
                if (resultCode == RESULT_OK) {
                    CloudServiceUtil.saveDeviceCredentials(context,
                            takeoverCredential.deviceId, takeoverCredential.token);
                    new CredentialResultTask(context, pendingCredential).execute();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    CloudServiceUtil.saveDeviceCredentials(context,
                            pendingCredential.deviceId, pendingCredential.token);
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }
        }
    }

    public void onSyncClicked() {
        String loginId = binding.loginIdField.getText().toString();
        String password = binding.passwordField.getText().toString();
        // An empty id or password does nothing and shows no message.
        if (StringUtils.isEmpty(loginId) || StringUtils.isEmpty(password)) {
            return;
        }
        new RefreshTokenTask(loginId, password).execute();
    }

    public void onCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected DialogParams createDialogParams(int dialogId, Bundle args) {
        switch (dialogId) {
            case 6: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_authorize_failed);
                params.setMessageResId(R.string.message_authorize_failed);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            }
            default: {
                return super.createDialogParams(dialogId, args);
            }
        }
    }

    @Override
    public void onPositiveResult(int id) {
    }

    @Override
    public void onNegativeResult(int id) {
    }

    /**
     * Runs the SugarSync and JsCloud requests off the main thread. doInBackground returns null on
     * any failure and stores the JsCloud reply in authInfo only on success.
     */
    private class RefreshTokenTask extends AsyncTask<Void, Void, Pair<String, String>> {

        private final String username;
        private final String password;
        private Map<String, String> authInfo;

        private RefreshTokenTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // Shows a wait dialog that requestAccessToken dismisses before it handles the result.
            showFragmentDialog(R.string.message_wait);
        }

        @Override
        protected Pair<String, String> doInBackground(Void... params) {
            SugarSyncCloudApi api = new SugarSyncCloudApi(context);
            String refreshToken;
            try {
                // Any exception from the token request, like an empty token below, ends the task
                // with null.
                refreshToken = api.requestingRefreshToken(username, password, getString(R.string.sugarsync_app_id)
                        , getString(R.string.sugarsync_access_key_id), getString(R.string.sugarsync_private_access_key));
            } catch (Exception e) {
                return null;
            }

            if (StringUtils.isEmpty(refreshToken)) {
                return null;
            }

            Map<String, String> info;
            try {
                info = api.requestingAccessTokenInfo(refreshToken);
            } catch (CloudIllegalStatusCodeException e) {
                return null;
            } catch (CloudException e) {
                return null;
            } catch (CloudIOException e) {
                return null;
            }

            // The expiration value is passed on as received, together with both tokens and the
            // login id, to build the JsCloud service parameter.
            String accessToken = info.get("accessToken");
            String expire = info.get("expiration");

            JsCloudClient client = new JsCloudClient(getApplicationContext());
            String serviceParam = client.serviceParamToJson(accessToken, refreshToken, expire, username);
            try {
                authInfo = client.createAuth("com.sugarsync", username, serviceParam);
            } catch (IOException e) {
                return null;
            }

            // The pair holds the refresh token first and the login id second; only the first is
            // read afterwards.
            return Pair.create(refreshToken, username);
        }

        @Override
        protected void onPostExecute(Pair<String, String> result) {
            // Runs on the main thread, so dialogs and activity results can be handled here.
            requestAccessToken(result);
        }

        protected void requestAccessToken(Pair<String, String> result) {
            dismissDialogFragment();

            // An empty refresh token, or any failed request, gives a null result.
            if (result == null || StringUtils.isEmpty(result.first) || authInfo == null) {
                showMessage(6);
                return;
            }

            Map<String, String> info = authInfo;
            // In restore mode, or when a credential is already stored, the new device id and token
            // are saved at once. On a first sign-in they are passed to CredentialCheckTask, which
            // may offer a takeover.
            JsCloudAuth.Credential credential = MultiCloudUtil2.loadCredential(context);
            if (fromRestore || credential != null) {
                CloudServiceUtil.saveDeviceCredentials(context,
                        info.get("devid"), info.get("token"));
                setResult(RESULT_OK);
                finish();
            } else {
                pendingCredential = new JsCloudAuth.Credential(info.get("devid"), info.get("token"));
                new CredentialCheckTask(context, pendingCredential).execute();
            }
        }

    }

    /**
     * Runs the DeviceIdTask check on the pending credential and acts on the numeric code it
     * returns.
     */
    private class CredentialCheckTask extends MultiCloudUtil2.DeviceIdTask {

        private CredentialCheckTask(Context context, JsCloudAuth.Credential credential) {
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
            // Code 1 keeps the offered credential and asks the user through the confirmation
            // activity. Codes 2 and 3 save the task's own credential and finish with RESULT_OK.
            // Any other code only dismisses the wait dialog and leaves the activity open.
            switch (result.first) {
                case 1: {
                    takeoverCredential = result.second;
                    startActivityForResult(new Intent(context,
                                    ConfirmTakeoverDeviceIdDialogActivity.class),
                            5);
                    break;
                }
                case 2: {
                    CloudServiceUtil.saveDeviceCredentials(context,
                            credential.deviceId, credential.token);
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                case 3: {
                    CloudServiceUtil.saveDeviceCredentials(context,
                            credential.deviceId, credential.token);
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
            }
        }

    }

    /**
     * Runs the AccountDeleteTask for the pending credential after a confirmed takeover; it is
     * static, so it holds no reference to the activity, which finishes right after starting it.
     */
    private static class CredentialResultTask extends MultiCloudUtil2.AccountDeleteTask {

        private CredentialResultTask(Context context, JsCloudAuth.Credential credential) {
            super(context, credential);
        }

        @Override
        protected void onPostExecute(Integer result) {
            checkResult(result);
        }

        protected void checkResult(Integer result) {
            // Results 1 and 2 are accepted silently; any other value throws IllegalStateException
            // on the main thread.
            switch (result) {
                case 1:
                case 2: {
                    break;
                }
                default: {
                    throw new IllegalStateException("result=" + result);
                }
            }
        }

    }

}
