/*
 * Keeps a restore progress screen in step with a RestoreProgressInfo and routes its cancel button
 * to the bound activity. mDirtyFlags holds one bit per input: 0x1 the info object, 0x2 the
 * activity, 0x4, 0x8, 0x10 and 0x20 the info's percentage, fileName, processStatus and result, and
 * 0x40 a full invalidate. Setters and onChangeInfo OR bits in under a lock, and a rebind follows.
 * executeBindings takes and clears the flags, reads only the getters whose bits are set and writes
 * only the matching views.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

public class PcRestoreProgressActivityBindingImpl extends PcRestoreProgressActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Only three views are found by id. The root and the six views with bound values or
        // listeners sit in slots 0 to 6.
        sViewsWithIds.put(jp.co.milarix.backup.R.id.txt_progress_title, 7);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.progress_image, 8);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.label_percent, 9);
    }
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback238;

    public PcRestoreProgressActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private PcRestoreProgressActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed objects: the info, tracked as local field 0.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[2]
            , (jp.co.milarix.backup.ui.widget.CircleProgressBar) bindings[1]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            );
        this.cancel.setTag(null);
        this.fileCount.setTag(null);
        this.fileName.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.percentage.setTag(null);
        this.progress.setTag(null);
        this.txtResult.setTag(null);
        setRootTag(root);
        // listeners
        mCallback238 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every mask in executeBindings includes 0x40, so a full invalidate rewrites each
                // bound view and reinstalls the cancel listener.
                mDirtyFlags = 0x40L;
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

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Info (46) and activity (2) are accepted; any other id returns false and stores nothing.
        switch(variableId) {
            // info
            case 46 :
                setInfo((jp.co.milarix.backup.entity.RestoreProgressInfo) variable);
                return true;
            // activity
            case 2 :
                setActivity((jp.co.milarix.backup.ui.activities.pc.PcRestoreProgressActivity) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setInfo(jp.co.milarix.backup.entity.RestoreProgressInfo Info) {
        // updateRegistration moves the property listener for local field 0 from the previous info
        // to this one, so later changes on the new object arrive in onFieldChange.
        updateRegistration(0, Info);
        this.mInfo = Info;
        synchronized(this) {
            // Each info mask below contains 0x1, so a new info refreshes all four info-driven
            // updates: 0x51, 0x49, 0x45 and 0x61 all match.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    @Override
    public void setActivity(jp.co.milarix.backup.ui.activities.pc.PcRestoreProgressActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // No mask in executeBindings contains 0x2, so a new activity rebinds no view; the
            // click handler reads mActivity on its own.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeInfo((jp.co.milarix.backup.entity.RestoreProgressInfo) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id into its dirty bit and returns true so a rebind follows; unknown ids
     * return false and leave the flags alone. For example, a fileName change (26) sets 0x8, and
     * because only 0x49 then matches, only the fileName view is rewritten.
     */
    private boolean onChangeInfo(jp.co.milarix.backup.entity.RestoreProgressInfo Info, int fieldId) {
        // whole object changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // percentage
        else if (fieldId == 66) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // fileName
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // processStatus
        else if (fieldId == 67) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // result
        else if (fieldId == 70) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a change arriving during this pass sets fresh
            // bits and earns another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.entity.RestoreProgressInfo info = mInfo;
        // Defaults stand when info is null or its bit is clear: strings stay null and the
        // percentage stays 0.
        int infoPercentage = 0;
        jp.co.milarix.backup.ui.activities.pc.PcRestoreProgressActivity activity = mActivity;
        java.lang.String infoProcessStatus = null;
        java.lang.String stringValueOfInfoPercentage = null;
        java.lang.String infoFileName = null;
        java.lang.String infoResult = null;

        // 0x7d is every bit except the activity bit 0x2, so a lone activity change skips all reads
        // from info.
        if ((dirtyFlags & 0x7dL) != 0) {


            if (((dirtyFlags & 0x51L) != 0) && (info != null)) {
                    // read info.processStatus
                    infoProcessStatus = info.getProcessStatus();
            }
            // Unlike the other reads, this one runs even when info is null, which produces "0". A
            // percentage of 42 yields "42".
            if (((dirtyFlags & 0x45L) != 0)) {

                    if (info != null) {
                        // read info.percentage
                        infoPercentage = info.getPercentage();
                    }
                    // read String.valueOf(info.percentage)
                    stringValueOfInfoPercentage = java.lang.String.valueOf(infoPercentage);
            }
            if (((dirtyFlags & 0x61L) != 0) && (info != null)) {
                    // read info.result
                    infoResult = info.getResult();
            }
            if (((dirtyFlags & 0x49L) != 0) && (info != null)) {
                    // read info.fileName
                    infoFileName = info.getFileName();
            }
        }
        if ((dirtyFlags & 0x40L) != 0) {

            this.cancel.setOnClickListener(mCallback238);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            // The processStatus text goes into the fileCount view.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.fileCount, infoProcessStatus);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.fileName, infoFileName);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.percentage, stringValueOfInfoPercentage);
            // Text and bar take the same int, so they show the same value after each pass.
            this.progress.setProgress(infoPercentage);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtResult, infoResult);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        jp.co.milarix.backup.ui.activities.pc.PcRestoreProgressActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        // A cancel click before setActivity, or with a null activity, is ignored.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {




            activity.onClickCancel();
        }
    }
}
