/*
 * Binds the backup preference screen's views to a BackupPreferenceActivity and a media-scan flag,
 * and routes clicks on its rows back to that activity. The constructor takes the views that
 * mapBindings found, creates five click callbacks numbered 1 to 5, and calls invalidateAll so the
 * first pass runs as a full rebind. setActivity and setMediaScan each set their own dirty bit and
 * ask for a rebind. executeBindings then copies and clears the bits under the lock and touches
 * only the views those bits cover. _internalCallbackOnClick turns a callback number into one
 * activity method and does nothing while no activity is set.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.preference.BackupPreferenceActivity;

public class BackupPreferenceBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    /**
     * There are no included layouts, so mapBindings relies only on sViews to place views found by
     * id.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lets mapBindings put these three views at slots 9 to 11 of its array; executeBindings never
     * writes to them.
     */
    private static final SparseIntArray sViews = new SparseIntArray();

    static {
        sViews.put(R.id.txt_sd_path, 9);
        sViews.put(R.id.chk_backup_new_app, 10);
        sViews.put(R.id.chk_not_leave, 11);
    }

    public final CheckBox chkBackupNewApp;
    public final CheckBox chkMediaScan;
    public final CheckBox chkNotLeave;
    private BackupPreferenceActivity activity;
    public final TextView txtSdPath;
    /**
     * Dirty bits: 0x1 is the activity, 0x2 the media-scan flag and 0x4 a full rebind. The starting
     * value of -1 marks everything until invalidateAll in the constructor narrows it to 0x4.
     */
    private long dirtyFlags = -1L;
    private final LinearLayout layoutItemOne;
    private final LinearLayout layoutSdCard;
    private final LinearLayout layoutItemTwo;
    private final LinearLayout layoutMediaScan;
    private final TextView labelMediaScan;
    private final TextView summaryMediaScan;
    private final LinearLayout layoutItemFour;
    private final TextView labelItemFour;
    private final android.view.View.OnClickListener sdPathClickListener;
    private final android.view.View.OnClickListener labelClickListener;
    private final android.view.View.OnClickListener layoutClickListener;
    private final android.view.View.OnClickListener itemTwoClickListener;
    private final android.view.View.OnClickListener mediaScanClickListener;
    /**
     * Backing value of the media-scan variable; it stays false until setMediaScan is called.
     */
    private boolean mediaScanEnabled;

    public BackupPreferenceBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // Twelve slots: 0 is the root layout, 1 to 8 are the bound rows, labels and checkbox, and
        // 9 to 11 come from sViews.
        final Object[] bindings = mapBindings(bindingComponent, view, 12, sIncludes, sViews);
        this.chkBackupNewApp = (CheckBox) bindings[10];
        this.chkMediaScan = (CheckBox) bindings[6];
        // Clearing the tag that mapBindings used to locate the view leaves the view's tag free for
        // other uses.
        this.chkMediaScan.setTag(null);
        this.chkNotLeave = (CheckBox) bindings[11];
        this.layoutItemOne = (LinearLayout) bindings[0];
        this.layoutItemOne.setTag(null);
        this.layoutSdCard = (LinearLayout) bindings[1];
        this.layoutSdCard.setTag(null);
        this.layoutItemTwo = (LinearLayout) bindings[2];
        this.layoutItemTwo.setTag(null);
        this.layoutMediaScan = (LinearLayout) bindings[3];
        this.layoutMediaScan.setTag(null);
        this.labelMediaScan = (TextView) bindings[4];
        this.labelMediaScan.setTag(null);
        this.summaryMediaScan = (TextView) bindings[5];
        this.summaryMediaScan.setTag(null);
        this.layoutItemFour = (LinearLayout) bindings[7];
        this.layoutItemFour.setTag(null);
        this.labelItemFour = (TextView) bindings[8];
        this.labelItemFour.setTag(null);
        this.txtSdPath = (TextView) bindings[9];
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(view);
        // The number given to each callback is the case that _internalCallbackOnClick runs for it.
        this.sdPathClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        this.labelClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        this.itemTwoClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        this.layoutClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        this.mediaScanClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        // Schedules the first executeBindings, which attaches the listeners and sets the
        // media-scan views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so any pending bits are replaced by 0x4 alone. Every
            // mask in executeBindings includes 0x4, so all views are still refreshed.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the activity for the click callbacks. No view value is derived from it, and bit 0x1
     * is outside every mask in executeBindings, so this alone changes no view.
     */
    public void setActivity(BackupPreferenceActivity activity) {
        this.activity = activity;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Bit 0x2 falls inside the 0x6 mask that refreshes the enabled state of the media-scan views
     * and the summary text.
     */
    public void setMediaScan(boolean mediaScan) {
        this.mediaScanEnabled = mediaScan;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    public boolean isMediaScan() {
        return mediaScanEnabled;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and zeroing the bits in one locked step means a setter that runs meanwhile
            // re-marks its bit for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        BackupPreferenceActivity activity = this.activity;
        java.lang.String summaryMediaScanAndroidSdkBasedResourceStringSummaryMediaScanAndroidStringMessageDoMediaScanSummarySummaryMediaScanAndroidStringMessageMediaScanCanNotBeUsed = null;
        boolean stateAndroidStringMessageDoMediaScanSummaryStateAndroidStringMessageMediaScanCanNotBeUsed = false;
        // Read once, so every view in this pass sees the same value.
        boolean mediaScan = mediaScanEnabled;

        // Runs for a media-scan change (0x2) or a full rebind (0x4).
        if ((dirtyFlags & 0x6L) != 0) {
            if ((dirtyFlags & 0x6L) != 0) {
                if (mediaScan) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }

            // the media scan row is disabled while media scanning cannot be used
            stateAndroidStringMessageDoMediaScanSummaryStateAndroidStringMessageMediaScanCanNotBeUsed = !mediaScan;

            // Example: mediaScan true gives enabled false and the
            // message_media_scan_can_not_be_used text. mediaScan false gives enabled true and
            // message_do_media_scan_summary. The string is read from the summary view's own
            // resources.
            if (mediaScan) {
                android.content.res.Resources summaryMediaScanAndroidSdkBasedResourceStringSummaryMediaScanAndroidStringMessageMediaScanCanNotBeUsedResources = summaryMediaScan.getResources();
                summaryMediaScanAndroidSdkBasedResourceStringSummaryMediaScanAndroidStringMessageDoMediaScanSummarySummaryMediaScanAndroidStringMessageMediaScanCanNotBeUsed = summaryMediaScanAndroidSdkBasedResourceStringSummaryMediaScanAndroidStringMessageMediaScanCanNotBeUsedResources.getString(R.string.message_media_scan_can_not_be_used);
            } else {
                android.content.res.Resources summaryMediaScanAndroidSdkBasedResourceStringSummaryMediaScanAndroidStringMessageDoMediaScanSummaryResources = summaryMediaScan.getResources();
                summaryMediaScanAndroidSdkBasedResourceStringSummaryMediaScanAndroidStringMessageDoMediaScanSummarySummaryMediaScanAndroidStringMessageMediaScanCanNotBeUsed = summaryMediaScanAndroidSdkBasedResourceStringSummaryMediaScanAndroidStringMessageDoMediaScanSummaryResources.getString(R.string.message_do_media_scan_summary);
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.chkMediaScan.setEnabled(stateAndroidStringMessageDoMediaScanSummaryStateAndroidStringMessageMediaScanCanNotBeUsed);
            // The adapter sets the listener and also the view's clickable state from the same
            // boolean, so the row stops reacting to taps whenever it is disabled.
            ViewBindingAdapter.setOnClick(this.layoutMediaScan, mediaScanClickListener, stateAndroidStringMessageDoMediaScanSummaryStateAndroidStringMessageMediaScanCanNotBeUsed);
            this.labelMediaScan.setEnabled(stateAndroidStringMessageDoMediaScanSummaryStateAndroidStringMessageMediaScanCanNotBeUsed);
            this.summaryMediaScan.setEnabled(stateAndroidStringMessageDoMediaScanSummaryStateAndroidStringMessageMediaScanCanNotBeUsed);
            TextViewBindingAdapter.setText(this.summaryMediaScan, summaryMediaScanAndroidSdkBasedResourceStringSummaryMediaScanAndroidStringMessageDoMediaScanSummarySummaryMediaScanAndroidStringMessageMediaScanCanNotBeUsed);
        }
        // click listeners are attached only on a full rebind
        if ((dirtyFlags & 0x4L) != 0) {
            // The listener objects are final, so one attachment per full rebind is enough.
            // Callback 3 is attached above through the adapter instead, because its clickable
            // state follows the flag.
            this.layoutSdCard.setOnClickListener(sdPathClickListener);
            this.layoutItemTwo.setOnClickListener(itemTwoClickListener);
            this.layoutItemFour.setOnClickListener(layoutClickListener);
            this.labelItemFour.setOnClickListener(labelClickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Each case reads the activity field at click time, so a click before setActivity, or
        // after the activity is set to null, is ignored.
        switch (sourceId) {
            // Source ids: 1 is the SD card row, 2 the second item row, 3 the media-scan row, 4 the
            // fourth item row and 5 that row's label.
            case 1: {
                BackupPreferenceActivity activity = this.activity;
                boolean activityJavaLangObjectNull = activity != null;
                if (activityJavaLangObjectNull) {
                    activity.openPathPicker();
                }
                break;
            }
            case 2: {
                BackupPreferenceActivity activity = this.activity;
                boolean activityJavaLangObjectNull = activity != null;
                if (activityJavaLangObjectNull) {
                    activity.toggleLimitApk();
                }
                break;
            }
            case 3: {
                BackupPreferenceActivity activity = this.activity;
                boolean activityJavaLangObjectNull = activity != null;
                if (activityJavaLangObjectNull) {
                    activity.toggleMediaScan();
                }
                break;
            }
            case 4: {
                BackupPreferenceActivity activity = this.activity;
                boolean activityJavaLangObjectNull = activity != null;
                if (activityJavaLangObjectNull) {
                    activity.toggleTemporaryFiles();
                }
                break;
            }
            case 5: {
                BackupPreferenceActivity activity = this.activity;
                boolean activityJavaLangObjectNull = activity != null;
                if (activityJavaLangObjectNull) {
                    activity.showTemporaryFileInfo();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passes 0 observed fields, so no field change can arrive here.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 2 takes the activity and id 48 the media-scan flag, the same ids the setters pass to
        // notifyPropertyChanged. Any other id returns false.
        if (2 == variableId) {
            setActivity((BackupPreferenceActivity) variable);
        }
        else if (48 == variableId) {
            // Unboxing a null here throws NullPointerException, and a value that is not a Boolean
            // throws ClassCastException.
            setMediaScan((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
