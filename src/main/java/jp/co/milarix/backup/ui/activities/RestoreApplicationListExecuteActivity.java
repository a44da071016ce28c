/*
 * Installs a list of applications one at a time by opening each app's ad link or store page, then
 * returns how many were handled. The list comes from the launching intent, and the step field
 * records what to do next. Dialog callbacks and launches only set step, and onResume acts on it,
 * so each return to this activity advances the sequence. The list, index, step and count are saved
 * and restored so the sequence survives recreation, and finishWithResult hands the installed and
 * total counts back to the caller.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.common.ObjectUtils;

public class RestoreApplicationListExecuteActivity extends BaseDialogActivity2
        implements BaseDialogActivity2.DialogResultListener {

    /**
     * Result keys read by RestoreApplicationListActivity.onActivityResult.
     */
    static final String EXTRA_INSTALLED_APP_COUNT = "EXTRA_INSTALLED_APP_COUNT";
    static final String EXTRA_TOTAL_APP_COUNT = "EXTRA_TOTAL_APP_COUNT";

    private static final String EXTRA_RESTORE_APPLICATION_INFO_LIST = "EXTRA_RESTORE_APPLICATION_INFO_LIST";
    private static final String EXTRA_NUM_CURRENT_APPLICATION = "numCurrentApplication";
    private static final String EXTRA_APPLICATION_INFO_LIST = "restoreApplicationInfoList";
    private static final String EXTRA_INSTALL_STEP = "state";
    private static final String EXTRA_NUM_INSTALLED_APPLICATIONS = "numInstalledApplications";

    private static final int DIALOG_CONFIRM_UPDATE = 21;

    /**
     * NONE waits; INIT starts the sequence; the two CONFIRM values carry the update dialog's
     * answer; INSTALL means an install activity was launched and the next resume is its return.
     */
    private enum InstallStep {
        NONE, INIT, INSTALL_CONFIRM_OK, INSTALL_CONFIRM_NG, INSTALL,
    }

    private InstallStep step;
    private ArrayList<RestoreApplicationInfo> installList;
    /**
     * Index into installList of the app being handled; it starts at -1 so that the first
     * installNext moves it to 0.
     */
    private int currentIndex;
    /**
     * Counts returns from launched install activities, not confirmed installations.
     */
    private int installedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation these fields come from onRestoreInstanceState, which runs before onResume
        // reads step.
        if (savedInstanceState == null) {
            this.installList = loadInstallList();
            this.currentIndex = -1;
            this.step = InstallStep.INIT;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (step) {
            case NONE:
                break;
            case INIT:
                // step is reset before acting, so a later resume with no new event does nothing.
                step = InstallStep.NONE;
                showFragmentDialog(R.string.message_progress);
                installNext();
                break;
            case INSTALL_CONFIRM_OK:
                step = InstallStep.NONE;
                launchInstallIntent();
                break;
            case INSTALL_CONFIRM_NG:
                step = InstallStep.NONE;
                installNext();
                break;
            case INSTALL:
                step = InstallStep.NONE;
                // Any return after a launch counts as installed, whether or not the user finished
                // the install.
                ++installedCount;
                installNext();
                break;
        }
    }

    @Override
    protected DialogParams getMessageDialogParams(int dialogId) {
        switch (dialogId) {
            case DIALOG_CONFIRM_UPDATE: {
                DialogParams params = new DialogParams();
                params.setTitleResId(R.string.title_confirm);
                params.setMessage(currentInfo().appName + getString(R.string.message_install_app_update));
                params.setCancelable(false);
                params.setPositiveButtonResId(R.string.button_ok);
                params.setNegativeButtonResId(R.string.button_cancel);
                return params;
            }
            default:
                return super.getMessageDialogParams(dialogId);
        }
    }

    @Override
    public void onPositiveResult(int dialogId) {
        // Only the answer is recorded here; onResume then launches the install or skips the app.
        switch (dialogId) {
            case DIALOG_CONFIRM_UPDATE:
                step = InstallStep.INSTALL_CONFIRM_OK;
                break;
        }
    }

    @Override
    public void onNegativeResult(int dialogId) {
        switch (dialogId) {
            case DIALOG_CONFIRM_UPDATE:
                step = InstallStep.INSTALL_CONFIRM_NG;
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        installList = savedInstanceState.getParcelableArrayList(EXTRA_APPLICATION_INFO_LIST);
        currentIndex = savedInstanceState.getInt(EXTRA_NUM_CURRENT_APPLICATION);
        step = (InstallStep) savedInstanceState.getSerializable(EXTRA_INSTALL_STEP);
        installedCount = savedInstanceState.getInt(EXTRA_NUM_INSTALLED_APPLICATIONS);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(EXTRA_APPLICATION_INFO_LIST, installList);
        outState.putInt(EXTRA_NUM_CURRENT_APPLICATION, currentIndex);
        outState.putSerializable(EXTRA_INSTALL_STEP, step);
        outState.putInt(EXTRA_NUM_INSTALLED_APPLICATIONS, installedCount);
    }

    private void installNext() {
        // Pre-increment: with 2 apps the index goes from -1 to 0, then 1, then 2, which ends the
        // sequence.
        if (++currentIndex >= installList.size()) {
            finishWithResult();
        } else {
            // An app already on the device asks the user to confirm an update first, and declining
            // skips it uncounted.
            if (isInstalled()) {
                showMessage(DIALOG_CONFIRM_UPDATE);
            } else {
                launchInstallIntent();
            }
        }
    }

    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtra(EXTRA_INSTALLED_APP_COUNT, installedCount);
        // The total is the number of apps passed in, so declined or unlaunchable apps leave the
        // installed count short of it.
        result.putExtra(EXTRA_TOTAL_APP_COUNT, installList.size());
        setResult(RESULT_OK, result);
        finish();
    }

    private boolean isInstalled() {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which is
            // the not-installed case.
            getPackageManager().getApplicationInfo(currentInfo().packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignore) {
            return false;
        }
    }

    private RestoreApplicationInfo currentInfo() {
        return installList.get(currentIndex);
    }

    private void launchInstallIntent() {
        Intent intent;
        RestoreApplicationInfo currentInfo = currentInfo();
        // A stored ad link is opened as is; otherwise the market details URL for the package is
        // used.
        if (currentInfo.hasUri()) {
            intent = new Intent(Intent.ACTION_VIEW, currentInfo.uri);
        } else {
            String url = "market://details?id=" + currentInfo.packageName;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        try {
            startActivity(intent);
            step = InstallStep.INSTALL;
        } catch (ActivityNotFoundException e) {
            CrashReporter.recordException(e);
            installNext();
        }
    }

    private ArrayList<RestoreApplicationInfo> loadInstallList() {
        Intent intent = getIntent();
        ArrayList<RestoreApplicationInfo> list =
                intent.getParcelableArrayListExtra(EXTRA_RESTORE_APPLICATION_INFO_LIST);
        return ObjectUtils.requireNonNull(list);
    }

    public static final class RestoreApplicationInfo implements Parcelable {

        private final String packageName;
        private final String appName;
        private final Uri uri;

        public RestoreApplicationInfo(String packageName, String appName, Uri uri) {
            this.packageName = packageName;
            this.appName = appName;
            this.uri = uri;
        }

        private boolean hasUri() {
            return uri != null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Write order must match the Parcel constructor's read order: package name, app name,
            // then uri.
            out.writeString(packageName);
            out.writeString(appName);
            out.writeParcelable(uri, flags);
        }

        private RestoreApplicationInfo(Parcel source) {
            this.packageName = source.readString();
            this.appName = source.readString();
            this.uri = source.readParcelable(Uri.class.getClassLoader());
        }

        public static final Parcelable.Creator<RestoreApplicationInfo> CREATOR =
                new Parcelable.Creator<RestoreApplicationInfo>() {

            @Override
            public RestoreApplicationInfo createFromParcel(Parcel source) {
                return new RestoreApplicationInfo(source);
            }

            @Override
            public RestoreApplicationInfo[] newArray(int size) {
                return new RestoreApplicationInfo[size];
            }
        };
    }

}
