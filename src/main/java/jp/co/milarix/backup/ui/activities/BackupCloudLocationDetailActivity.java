/*
 * Shows one registered cloud storage location, read from the EXTRA_CLOUD_INFO_DETAIL intent extra
 * and bound to the layout, and lets the user delete it. Deleting starts in onDeleteClicked. For
 * the com.databox service the user is first sent to a deauthentication web page, and returning
 * from that page starts DeleteServiceTask. Other services start the task directly. The task shows
 * a deleting dialog, calls the server in the background, and then either finishes with RESULT_OK
 * or shows a failure message. The cloud info held by binding is the shared state that every step
 * reads.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.JsCloudServerClient;
import jp.co.milarix.backup.databinding.BackupCloudLocationDetailBinding;
import jp.co.milarix.backup.dbox.DBoxAuthClient;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.common.StringUtils;
import jp.co.milarix.common.BrowserUtils;
import jp.co.milarix.common.ObjectUtils;

public class BackupCloudLocationDetailActivity extends
        BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {
    private BackupCloudLocationDetailBinding binding;
    /**
     * Request code for the browser deauthentication page; onActivityResult matches on it to start
     * the deletion once the user comes back.
     */
    private static final int REQUEST_SERVICE_DELETE = 5;
    /**
     * Dialog ids passed to showMessage and resolved to their texts and buttons in
     * createDialogParams.
     */
    private static final int MESSAGE_WEB_BROWSER_NOT_EXISTS = 50;
    private static final int MESSAGE_DELETE_SERVICE_FAILED = 66;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        binding = DataBindingUtil.setContentView(this, R.layout.backup_cloud_location_detail_activity);
        binding.setActivity(this);
        binding.setCloudInfo(getCloudInfoDetail());
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_SERVICE_DELETE:
            // The result code is not checked, so any return from the browser starts the deletion
            // task with the bound cloud info.
            new DeleteServiceTask(context, binding.getCloudInfo()).execute();
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    public void closeScreen() {
        finish();
    }
    
    public void onDeleteClicked(){
        // Only the com.databox service goes through browser deauthentication before deletion;
        // deleteService repeats the same name check to also remove its token.
        if ("com.databox".equals(binding.getCloudInfo().getServiceName())) {
            // Without any browser the view intent could not be handled, so an error dialog is
            // shown and nothing is deleted.
            if (!BrowserUtils.hasWebBrowser(context)) {
                showMessage(MESSAGE_WEB_BROWSER_NOT_EXISTS);
            } else {
                Uri uri = Uri.parse(getString(R.string.data_save_box_deauthentication_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivityForResult(intent, REQUEST_SERVICE_DELETE);
            }
        } else {
            new DeleteServiceTask(context, binding.getCloudInfo()).execute();
        }
    }
    
    @Override
    protected DialogParams createDialogParams(int id, Bundle args) {
        DialogParams params;
        switch (id) {
        case MESSAGE_WEB_BROWSER_NOT_EXISTS:
            params = new DialogParams();
            params.setCancelable(false);
            params.setTitleResId(R.string.title_error);
            params.setMessageResId(R.string.message_not_enabled_any_browsers);
            params.setPositiveButtonResId(R.string.button_ok);
            return params;
        case MESSAGE_DELETE_SERVICE_FAILED:
            params = new DialogParams();
            params.setCancelable(false);
            params.setTitleResId(R.string.title_confirm);
            params.setMessageResId(R.string.message_delete_service_failed);
            params.setPositiveButtonResId(R.string.button_ok);
            return params;
        default:
            return super.createDialogParams(id, args);
        }
    }
    
    /**
     * Both dialogs defined here offer only an OK button and need no follow-up, so the result
     * callbacks do nothing.
     */
    @Override
    public void onPositiveResult(int id) {
    }

    @Override
    public void onNegativeResult(int id) {
    }
    
    /**
     * Inner class, so onPostExecute can call the activity's setResult, finish and dialog helpers.
     * doInBackground returns 1 for success and 2 for failure.
     */
    private class DeleteServiceTask extends AsyncTask<Void, Void, Integer> {
        
        private final Context context;
        private final BackupCloudLocationActivity.CloudInfoDetail cloudInfo;
        
        private DeleteServiceTask(Context context, BackupCloudLocationActivity.CloudInfoDetail cloudInfo) {
            this.context = context;
            this.cloudInfo = cloudInfo;
        }
        
        @Override
        protected void onPreExecute() {
            // This deleting dialog is removed by dismissDialogFragment on failure, or closes with
            // the activity on success.
            showFragmentDialog(R.string.title_deleting);
        }
        
        @Override
        protected Integer doInBackground(Void... params) {
            // 最低2秒間は削除中の表示を続ける
            long minEndTime = System.currentTimeMillis() + 2000L;
            try {
                deleteService();
            } catch (IOException e) {
                // 1回目の失敗は無視する
            }
            // 1: 成功, 2: 失敗
            int result;
            // Only this second attempt decides the result code.
            try {
                deleteService();
                result = 1;
            } catch (IOException e) {
                result = 2;
            }
            while (minEndTime > System.currentTimeMillis()) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // doInBackground returns only 1 or 2, so the default branch is reached only if it ever
            // returns another value.
            switch (result) {
            case 1:
                setResult(RESULT_OK);
                finish();
                break;
            case 2:
                showMessage(MESSAGE_DELETE_SERVICE_FAILED);
                dismissDialogFragment();
                break;
            default:
                throw new IllegalStateException("result=" + result);
            }
        }
        
        /**
         * Runs on the background thread. For com.databox the access token is removed for the
         * device id stored as serviceAccount before the server entry is deleted. If the token call
         * throws, serviceDelete is not reached in that attempt.
         */
        private void deleteService() throws IOException {
            JsCloudServerClient mJsCloudClient = new JsCloudClient(context);
            if ("com.databox".equals(cloudInfo.getServiceName())) {
                DBoxAuthClient authClient = new DBoxAuthClient(context);
                String deviceId = cloudInfo.getServiceAccount();
                authClient.deleteAccessToken(deviceId);
                if (StringUtils.isEqual(
                        deviceId, BackupUtils.getBoxDeviceId(context))) {
                    // 削除したのが現在のデバイスなら保存済みの情報も消去する
                    BackupUtils.clearBoxAccountId(context);
                    BackupUtils.clearBoxDeviceId(context);
                }
            }
            // Removes the location on the server by its id; an IOException here propagates to
            // doInBackground, which turns it into result 2.
            mJsCloudClient.serviceDelete(cloudInfo.getId());
        }
    }
    
    /**
     * Reads the parcelable that the caller put under EXTRA_CLOUD_INFO_DETAIL and passes it through
     * ObjectUtils.requireNonNull before it is bound.
     */
    private BackupCloudLocationActivity.CloudInfoDetail getCloudInfoDetail() {
        return ObjectUtils.requireNonNull(
            (BackupCloudLocationActivity.CloudInfoDetail)getIntent().getParcelableExtra("EXTRA_CLOUD_INFO_DETAIL"));
    }
    
}
