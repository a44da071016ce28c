/*
 * Asks the user to confirm a restore, then works out where a restorable image backup exists and
 * reports this to the caller through the activity result. Tapping restore runs LoadImageListTask,
 * which checks the charged account's newest catalog and finishes with result 1 on a hit. When that
 * check ends with neither a hit nor an exception, it starts CheckImageTask, which searches the
 * cloud file list for this device's image and finishes with result 2 on a hit. Failures map to the
 * error dialog ids built in createDialogParams, and onPositiveResult decides whether the activity
 * closes after the user dismisses one.
 */
package jp.co.milarix.backup.ui.activities.declutter;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.api.client.http.HttpResponseException;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.api.product.BackupChunk;
import jp.co.milarix.backup.api.product.CatalogDto;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.jscloud.JsCloudAuth;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.MetaData;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.ui.activities.js3.JS3BackupModel;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3RestoreModel;
import jp.co.milarix.backup.CloudAuthChecker;
import jp.co.milarix.common.ContextUtils;

public class ConfirmRestoreImageDialogActivity extends BaseDialogActivity2
        implements BaseDialogActivity2.DialogResultListener {
    /**
     * Replaced on every restore attempt by LoadImageListTask and released in onDestroy; null until
     * the first attempt.
     */
    private JS3RestoreModel imageListModel;
    /**
     * Rebuilt together with imageListModel on each attempt and used only to read the product
     * charge map; also released in onDestroy.
     */
    private JS3BackupModel backupModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.confirm_restore_image_dialog_activity);
        // set contents
        TextView faqTextView = (TextView) findViewById(R.id.txt_faq_link);
        // Without this movement method the ClickableSpan set below would never receive taps.
        faqTextView.setMovementMethod(LinkMovementMethod.getInstance());
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri;
                // Chooses the Japanese or the English FAQ page; both share the same anchor and
                // differ only in the page name.
                if (ContextUtils.isJapanese(context)) {
                    uri = Uri.parse("https://" + getString(R.string.web_page_authority) + "/faq/index.html#j002");
                } else {
                    uri = Uri.parse("https://" + getString(R.string.web_page_authority) + "/faq/index_en.html#j002");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };
        SpannableStringBuilder htmlLikeText = new SpannableStringBuilder();
        htmlLikeText.append(getString(R.string.label_confirm_restore));
        // The span covers the whole label, so a tap anywhere on the text opens the FAQ.
        htmlLikeText.setSpan(span, 0, htmlLikeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        faqTextView.setText(htmlLikeText);

        Button decideButton = (Button) findViewById(R.id.btn_restore);
        decideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task, which replaces any models left from an earlier tap.
                new LoadImageListTask().execute();
            }
        });
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both models can still be null if the user never tapped restore, hence the checks.
        if (backupModel != null) {
            backupModel.closeChargeApi();
        }
        if (imageListModel != null) {
            imageListModel.closeChargeApi();
        }
        super.onDestroy();
    }

    /**
     * Every dialog built here is non-cancelable with a single OK button, so the user's choice
     * always arrives in onPositiveResult.
     */
    @Override
    protected DialogParams createDialogParams(int id, Bundle args) {
        switch (id) {
            case 5: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_error_not_connection);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            }
            case 87: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_charge_account_deleted);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            }
            case 103: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                // Id 103 needs args holding the HTTP status; a status of 404 shows the metadata
                // failure text followed by "(404)".
                params.setMessage(getString(R.string.message_failed_to_load_metadata)
                        + "(" + args.getInt("bundle_status_code") + ")");
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            }
            case 104: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_not_exist_image);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            }
            default:
                return super.createDialogParams(id, args);
        }
    }

    @Override
    protected boolean shouldHideContent() {
        return true;
    }

    @Override
    public void onPositiveResult(int requestId) {
        switch (requestId) {
            // A connection error leaves the confirmation open so the user can tap restore again;
            // ids 87, 103 and 104 close the activity.
            case 5:
                break;
            case 103:
                finish();
                break;
            case 104:
                finish();
                break;
            case 87:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeResult(int requestId) {
        // Do nothing
    }

    /**
     * True only when the charge map reports charge 2; any exception from reading the map reaches
     * the task's catch block.
     */
    private boolean isChargeAvailable(JS3BackupModel backupModel) throws NetworkIOException, UnexpectedException,
            JS3Model.FailedToChargeListException, JS3Model.JS3ChargeAccountDeletedException {
        boolean premiumChargeAvailable = false;
        if (backupModel.getProductChargeMap().hasCharge(2)) {
            premiumChargeAvailable = true;
        }
        return premiumChargeAvailable;
    }

    private class LoadImageListTask extends AsyncTask<Void, Object, Pair<Boolean, Exception>> {
        @Override
        protected void onPreExecute() {
            // This wait dialog stays up if the task falls through to CheckImageTask, which
            // dismisses it there.
            showFragmentDialog(R.string.message_please_wait);
        }
        @Override
        protected Pair<Boolean, Exception> doInBackground(Void... params) {
            // The previous models are closed before being replaced, so repeated restore taps do
            // not leave earlier ones open.
            if (imageListModel != null) {
                imageListModel.closeChargeApi();
            }
            imageListModel = new JS3RestoreModel();
            imageListModel.isDeviceIdMissing(context);

            if (backupModel != null) {
                backupModel.closeChargeApi();
            }
            backupModel = new JS3BackupModel();
            backupModel.isDeviceIdMissing(context);
            try {
                boolean isEnableRestoreImage = false;
                // A model without a charge ID also ends in (false, null) and the cloud fallback.
                if (imageListModel.hasChargeId()) {
                    if (isChargeAvailable(backupModel)) {
                        // The returned list is filtered and sorted in place, so it must be
                        // modifiable.
                        List<CatalogDto> catalogList = imageListModel.clearTempChargeAccount();
                        Iterator<CatalogDto> it = catalogList.iterator();
                        while (it.hasNext()) {
                            CatalogDto dto = it.next();
                            // Catalogs with no purchases are dropped before sorting, so the
                            // comparator's purchases.get(0) always has an element.
                            if (dto.purchases == null || dto.purchases.isEmpty()) {
                                it.remove();
                            }
                        }
                        if (catalogList.isEmpty()) {
                            // No purchased catalog gives (false, null), which hands the check over
                            // to the cloud fallback.
                            return new Pair<>(false, null);
                        } else {
                            // newest first
                            Collections.sort(catalogList, new Comparator<CatalogDto>() {
                                @Override
                                public int compare(CatalogDto lhs, CatalogDto rhs) {
                                    return compareByTimestamp(lhs, rhs);
                                }
                                public int compareByTimestamp(CatalogDto lhs, CatalogDto rhs) {
                                    long t = lhs.purchases.get(0).startTime;
                                    long t2 = rhs.purchases.get(0).startTime;
                                    // Descending by first purchase start time: with lhs at 200 and
                                    // rhs at 100, t2 < t gives -1, so lhs comes first.
                                    return t2 < t ? -1 : t2 == t ? 0 : 1;
                                }
                            });
                        }
                        // The list is non-empty here, so index 0 is the catalog with the latest
                        // first purchase.
                        CatalogDto catalogDto = catalogList.get(0);
                        List<BackupChunk> backupChunkList = catalogDto.catalogItems;
                        if (backupChunkList != null && !backupChunkList.isEmpty()) {
                            for (BackupChunk backupChunk : backupChunkList) {
                                // Only a chunk with file type 8 that is not flagged deleted
                                // counts; the first match ends the scan.
                                if (backupChunk.fileType == 8 && backupChunk.deleteFlag == 0) {
                                    isEnableRestoreImage = true;
                                    break;
                                }
                            }
                            // Even when no chunk matches, the result carries no exception, so the
                            // cloud fallback still runs.
                            return new Pair<>(isEnableRestoreImage, null);
                        }
                    } else {
                        return new Pair<>(false, null);
                    }
                }
            } catch (IOException | NetworkIOException | UnexpectedException
                    | JS3Model.FailedToChargeListException | JS3Model.JS3ChargeAccountDeletedException e) {
                // The exception travels to showResult, which picks the dialog; an exception
                // matching neither of its two types only dismisses the wait dialog.
                return new Pair<Boolean, Exception>(false, e);
            }
            // Reached when there is no charge ID or the newest catalog has a null or empty item
            // list.
            return new Pair<>(false, null);
        }
        @Override
        protected void onPostExecute(Pair<Boolean, Exception> pair) {
            showResult(pair);
        }
        protected void showResult(Pair<Boolean, Exception> pair) {
            // A hit in the charged catalog finishes with result 1 and skips the cloud check.
            if (pair.first) {
                dismissDialogFragment();
                setResult(1);
                finish();
            } else if (pair.second != null) {
                dismissDialogFragment();
                if (pair.second instanceof JS3Model.JS3ChargeAccountDeletedException) {
                    showMessage(87);
                } else if (pair.second instanceof IOException) {
                    showMessage(5);
                }
            } else {
                new CheckImageTask().execute();
            }
        }
    }

    private class CheckImageTask extends AsyncTask<Void, Object, Pair<Boolean, Exception>> {
        @Override
        protected Pair<Boolean, Exception> doInBackground(Void... params) {
            // Missing cloud authorization or a missing stored credential ends in (false, null),
            // which shows the "image does not exist" dialog rather than an error.
            if (!isCloudAuthorized()) {
                return new Pair<>(false, null);
            }

            JsCloudAuth jsCloudAuth = new JsCloudAuth(context);
            if (jsCloudAuth.loadCredential() == null) {
                return new Pair<>(false, null);
            }

            JsCloudClient jsCloudClient = new JsCloudClient(context);
            try {
                // A null result, or one with no file list, also counts as no image.
                MetaData metaData = jsCloudClient.getMetaList(null, 2);
                Pair<Boolean, Exception> retPair = new Pair<>(false, null);
                // check image
                if (metaData != null && metaData.fileList != null) {
                    String myDeviceId = jsCloudClient.getDeviceId();
                    for (MetaFile metaFile : metaData.fileList) {
                        // Only files uploaded from this device count, and only with file type 8
                        // and a zero delete flag, matching the catalog check.
                        if (myDeviceId.equals(metaFile.deviceId) && metaFile.fileType == 8 && metaFile.deleteFlag == 0) {
                            return new Pair<>(true, null);
                        }
                    }
                    return retPair;
                } else {
                    return retPair;
                }
            } catch (Exception e) {
                // getMetaList throws its IOException (HttpResponseException on an HTTP error)
                // without declaring it.
                if (e instanceof IOException) {
                    return new Pair<>(false, e);
                }
                // Exceptions that are not IOExceptions are rethrown unchanged from the background
                // thread.
                throw e;
            }
        }
        @Override
        protected void onPostExecute(Pair<Boolean, Exception> pair) {
            showResult(pair);
        }
        protected void showResult(Pair<Boolean, Exception> pair) {
            // Dismissed first in every branch, closing the wait dialog left open since
            // LoadImageListTask started.
            dismissDialogFragment();
            if (pair.first) {
                setResult(2);
                finish();
            } else if (pair.second != null) {
                // HttpResponseException is tested before IOException because it is a subclass;
                // this order keeps the status code for dialog 103.
                if (pair.second instanceof HttpResponseException) {
                    Bundle args = new Bundle();
                    args.putInt("bundle_status_code", ((HttpResponseException)pair.second).getStatusCode());
                    showMessageDialog(103, args);
                } else if (pair.second instanceof IOException) {
                    showMessage(5);
                }
            } else {
                // Reaching here means neither the catalog nor the cloud file list held a
                // restorable image for this device.
                showMessage(104);
            }
        }
        private boolean isCloudAuthorized() {
            return CloudAuthChecker.isAuthorized(context);
        }
    }

}
