/*
 * Implements the preference binding. It maps twelve view slots, attaches five click callbacks and
 * derives the media-scan row's state from isOverKitkat. The dirty bits are 0x1 for isOverKitkat,
 * 0x2 for activity and 0x4 for a full rebind. executeBindings redoes the media-scan views when 0x1
 * or 0x4 is set, and the plain listeners only on 0x4. A new activity changes no view, since each
 * callback reads mActivity when clicked. Source ids 1 to 5 map, in order, to onClickSdPathSetting,
 * onClickBackupNewApp, onClickMediaScan, onClickNotLeave and onClickTempFile.
 */
package jp.co.milarix.backup.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.generated.callback.OnClickListener;

public class BackupPreferenceActivityBindingImpl extends BackupPreferenceActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 9 to 11 are found by id; slots 0 to 8 are tagged views, and slot 6 is
        // chkDoMediaScan.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(jp.co.milarix.backup.R.id.txt_sd_path, 9);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.chk_backup_new_app, 10);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.chk_not_leave, 11);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final android.widget.LinearLayout mboundView2;
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.LinearLayout mboundView7;
    @NonNull
    private final android.widget.TextView mboundView8;
    // OnClickListener
    private final android.view.View.OnClickListener mCallback67;
    private final android.view.View.OnClickListener mCallback65;
    private final android.view.View.OnClickListener mCallback66;
    private final android.view.View.OnClickListener mCallback63;
    private final android.view.View.OnClickListener mCallback64;

    public BackupPreferenceActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the slot count, covering indexes 0 to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private BackupPreferenceActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order: chkBackupNewApp is slot
        // 10, chkDoMediaScan slot 6, chkNotLeave slot 11 and txtSdPath slot 9.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[10]
            , (android.widget.CheckBox) bindings[6]
            , (android.widget.CheckBox) bindings[11]
            , (android.widget.TextView) bindings[9]
            );
        this.chkDoMediaScan.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView7 = (android.widget.LinearLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        setRootTag(root);
        // listeners
        mCallback67 = new OnClickListener(this, 5);
        mCallback65 = new OnClickListener(this, 3);
        mCallback66 = new OnClickListener(this, 4);
        mCallback63 = new OnClickListener(this, 1);
        mCallback64 = new OnClickListener(this, 2);
        // Sets only 0x4, which still passes the 0x5 test. The first pass therefore computes the
        // media-scan state from the default false flag and also installs the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 48 unboxes to boolean, so a null or non-Boolean value throws. Id 2 sets the activity,
        // and any other id returns false.
        if (48 == variableId) {
            setIsOverKitkat((boolean) variable);
        }
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.preference.BackupPreferenceActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsOverKitkat(boolean IsOverKitkat) {
        this.mIsOverKitkat = IsOverKitkat;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.preference.BackupPreferenceActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags in one locked step means a setter that runs mid-bind marks
        // its bit again for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String mediaScanSummary = null;
        boolean mediaScanEnabled = false;
        boolean isOverKitkat = mIsOverKitkat;
        jp.co.milarix.backup.ui.preference.BackupPreferenceActivity activity = mActivity;

        // Runs for a new isOverKitkat (0x1) or a full rebind (0x4). Bits 0x8 and 0x10 record which
        // string branch was taken.
        if ((dirtyFlags & 0x5L) != 0) {
                if (isOverKitkat) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            // media scan is not available from KitKat on
            mediaScanSummary = this.mboundView5.getResources().getString(isOverKitkat ? jp.co.milarix.backup.R.string.message_media_scan_can_not_be_used : jp.co.milarix.backup.R.string.message_do_media_scan_summary);
            mediaScanEnabled = !isOverKitkat;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // The checkbox, both labels and the row's clickability all follow mediaScanEnabled, so
            // the whole row is disabled when isOverKitkat is true.
            this.chkDoMediaScan.setEnabled(mediaScanEnabled);
            // ViewBindingAdapter.setOnClick sets the listener and then calls setClickable with
            // mediaScanEnabled, so the listener stays attached while the row is non-clickable.
            android.databinding.adapters.ViewBindingAdapter.setOnClick(this.mboundView3, mCallback65, mediaScanEnabled);
            this.mboundView4.setEnabled(mediaScanEnabled);
            this.mboundView5.setEnabled(mediaScanEnabled);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, mediaScanSummary);
        }
        // These listeners depend on no variable, so they are set only on a full rebind.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView1.setOnClickListener(mCallback63);
            this.mboundView2.setOnClickListener(mCallback64);
            this.mboundView7.setOnClickListener(mCallback66);
            this.mboundView8.setOnClickListener(mCallback67);
        }
    }

    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        if (sourceId == 1) {
            // localize variables for thread safety
            jp.co.milarix.backup.ui.preference.BackupPreferenceActivity activity = mActivity;
            // A click with no activity set is ignored.
            if (activity != null) {
                activity.onClickSdPathSetting();
            }
        }
        else if (sourceId == 2) {
            jp.co.milarix.backup.ui.preference.BackupPreferenceActivity activity = mActivity;
            if (activity != null) {
                activity.onClickBackupNewApp();
            }
        }
        else if (sourceId == 3) {
            jp.co.milarix.backup.ui.preference.BackupPreferenceActivity activity = mActivity;
            if (activity != null) {
                activity.onClickMediaScan();
            }
        }
        else if (sourceId == 4) {
            jp.co.milarix.backup.ui.preference.BackupPreferenceActivity activity = mActivity;
            if (activity != null) {
                activity.onClickNotLeave();
            }
        }
        else if (sourceId == 5) {
            jp.co.milarix.backup.ui.preference.BackupPreferenceActivity activity = mActivity;
            if (activity != null) {
                activity.onClickTempFile();
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): isOverKitkat
        flag 1 (0x2L): activity
        flag 2 (0x4L): null
    flag mapping end*/
}
