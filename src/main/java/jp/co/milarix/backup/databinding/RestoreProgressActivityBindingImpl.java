/*
 * Drives the restore progress screen from a RestoreProgressInfo, a cloud flag and the activity.
 * setInfo registers the info object as observable field 0, so its property changes reach
 * onFieldChange, which maps each property id to its own dirty bit; the other setters mark their
 * bits directly. executeBindings takes and clears the bits under the lock and reads from info only
 * the values whose bits are set. It then writes the texts, the time block's visibility, the
 * progress value and the cloud or SD card image. A click on cancel reaches the activity's
 * onClickCancel through the callback OnClickListener.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.entity.RestoreProgressInfo;
import jp.co.milarix.backup.ui.activities.RestoreProgressActivity;

public class RestoreProgressActivityBindingImpl extends RestoreProgressActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the three views with no binding expression are mapped by id. They take array slots
        // 11 to 13, after the root and the ten bound views.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_progress_title, 11);
        sViewsWithIds.put(R.id.label_percent, 12);
        sViewsWithIds.put(R.id.label_time_left, 13);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    // listeners
    private final android.view.View.OnClickListener mCallback8;
    /**
     * Bit 0x1 marks the info object, 0x2 the cloud flag and 0x4 the activity. Bits 0x8 to 0x200
     * each mark one info property, and 0x400 is a full refresh. Starting at -1 marks everything as
     * pending until invalidateAll runs.
     */
    private long mDirtyFlags = -1L;

    public RestoreProgressActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 14 slots: the root at 0, the views bound by expressions at 1 to 10, and
        // the id-mapped views at 11 to 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private RestoreProgressActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is reserved for the observed RestoreProgressInfo. Each view is cast from
        // its slot; for example, slot 10 is the cancel button and slot 1 the CircleProgressBar.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[10]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (jp.co.milarix.backup.ui.widget.CircleProgressBar) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[9]
            );
        // The views from slots 11 to 13 are not touched here, because they were found by id rather
        // than by tag.
        this.cancel.setTag(null);
        this.fileCount.setTag(null);
        this.fileName.setTag(null);
        this.layTime.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.percentage.setTag(null);
        this.progress.setTag(null);
        this.progressImage.setTag(null);
        this.time.setTag(null);
        this.txtResult.setTag(null);
        this.txtTimeUnit.setTag(null);
        setRootTag(root);
        // listeners
        mCallback8 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x400 is part of every mask in executeBindings, so assigning it redraws every
                // view and reattaches the cancel listener.
                mDirtyFlags = 0x400L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The ids match the notifyPropertyChanged calls below: 46 for info, 47 for the cloud flag
        // and 2 for the activity. The value for 47 is unboxed from Boolean, so null throws
        // NullPointerException. A value of the wrong type throws ClassCastException.
        if (46 == variableId) {
            setInfo((RestoreProgressInfo) variable);
        }
        else if (47 == variableId) {
            setIsCloudManager((Boolean) variable);
        }
        else if (2 == variableId) {
            setActivity((RestoreProgressActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setInfo(@Nullable RestoreProgressInfo Info) {
        // Stops observing the previous info and observes this one as local field 0, so its later
        // property changes arrive in onFieldChange. Passing null only drops the observation.
        updateRegistration(0, Info);
        this.mInfo = Info;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    public void setIsCloudManager(boolean IsCloudManager) {
        this.mIsCloudManager = IsCloudManager;
        synchronized(this) {
            // Bit 0x2 only affects the image choice, which is guarded by mask 0x402.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }
    public void setActivity(@Nullable RestoreProgressActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // The activity is read at click time, so bit 0x4 belongs to no mask in
            // executeBindings.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only local field 0, the info object, is observed; any other id reports no
                // change.
                return onChangeInfo((RestoreProgressInfo) object, fieldId);
        }
        return false;
    }
    private boolean onChangeInfo(RestoreProgressInfo Info, int fieldId) {
        // Field id 0 stands for the whole object, so it sets 0x1, which is in every info mask and
        // refreshes every info-driven view. Each other id sets one bit that a single view group
        // reads. For example, id 66 sets 0x8, and mask 0x409 then updates only the percentage text
        // and the progress bar. Returning true reports that a rebind is needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 66) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 67) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 70) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 92) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 84) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 85) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // A property that no view uses returns false and leaves the views alone.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.entity.RestoreProgressInfo info = mInfo;
        boolean isCloudManager = mIsCloudManager;
        jp.co.milarix.backup.ui.activities.RestoreProgressActivity activity = mActivity;
        java.lang.String infoTimeUnit = null;
        java.lang.String stringValueOfInfoPercentage = null;
        java.lang.String infoTime = null;
        int infoPercentage = 0;
        android.graphics.drawable.Drawable progressImageAndroidAppCompatResourcesGetDrawableProgressImageGetContextMilarixBackupRDrawableIcRestoreProgressCloudProgressImageAndroidAppCompatResourcesGetDrawableProgressImageGetContextMilarixBackupRDrawableIcRestoreProgressSd = null;
        java.lang.String infoResult = null;
        java.lang.String infoFileName = null;
        boolean infoVisibleTime = false;
        int layTimeVisibility = 0;
        java.lang.String infoProcessStatus = null;

        // 0x7f9 is the union of the info bits 0x1 and 0x8 to 0x200 with 0x400. The block is
        // therefore skipped when only the cloud flag or the activity changed.
        if ((dirtyFlags & 0x7f9L) != 0) {

            // Each property is read only when its own bit, the info bit 0x1 or the full-refresh
            // bit 0x400 is set. A null info yields null text.
            if ((dirtyFlags & 0x601L) != 0) {
                    // read info.timeUnit
                    infoTimeUnit = ((info != null) ? info.getTimeUnit() : null);
            }
            if ((dirtyFlags & 0x481L) != 0) {

                    // read info.visibleTime
                    infoVisibleTime = ((info != null) ? info.isVisibleTime() : false);
                if((dirtyFlags & 0x481L) != 0) {
                    if(infoVisibleTime) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }

                    // read info.visibleTime ? View.VISIBLE : View.INVISIBLE
                    layTimeVisibility = ((infoVisibleTime) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            if ((dirtyFlags & 0x501L) != 0) {
                    // read info.time
                    infoTime = ((info != null) ? info.getTime() : null);
            }
            if ((dirtyFlags & 0x441L) != 0) {
                    // read info.result
                    infoResult = ((info != null) ? info.getResult() : null);
            }
            if ((dirtyFlags & 0x411L) != 0) {
                    // read info.fileName
                    infoFileName = ((info != null) ? info.getFileName() : null);
            }
            if ((dirtyFlags & 0x421L) != 0) {
                    // read info.processStatus
                    infoProcessStatus = ((info != null) ? info.getProcessStatus() : null);
            }
        }
        if ((dirtyFlags & 0x481L) != 0) {
            this.layTime.setVisibility(layTimeVisibility);
        }
        // The percentage is read outside the 0x7f9 block but is keyed to bit 0x8. With a null info
        // it stays 0, so the text shows "0". For example, a percentage of 45 gives the text "45"
        // and a progress value of 45.
        if ((dirtyFlags & 0x409L) != 0) {

                if (info != null) {
                    // read info.percentage
                    infoPercentage = info.getPercentage();
                }

                // read String.valueOf(info.percentage)
                stringValueOfInfoPercentage = java.lang.String.valueOf(infoPercentage);
        }
        if ((dirtyFlags & 0x421L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.fileCount, infoProcessStatus);
        }
        if ((dirtyFlags & 0x411L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.fileName, infoFileName);
        }
        // The listener is attached only on a full refresh, since mCallback8 never changes.
        if ((dirtyFlags & 0x400L) != 0) {
            this.cancel.setOnClickListener(mCallback8);
        }
        // Mask 0x402 is the cloud flag plus the full refresh. Both drawables are loaded through
        // AppCompatResources using the image view's own context.
        if ((dirtyFlags & 0x402L) != 0) {

                if(isCloudManager) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }

                // read isCloudManager ? @drawable/ic_restore_progress_cloud : @drawable/ic_restore_progress_sd
                progressImageAndroidAppCompatResourcesGetDrawableProgressImageGetContextMilarixBackupRDrawableIcRestoreProgressCloudProgressImageAndroidAppCompatResourcesGetDrawableProgressImageGetContextMilarixBackupRDrawableIcRestoreProgressSd = ((isCloudManager) ? (android.support.v7.content.res.AppCompatResources.getDrawable(progressImage.getContext(), R.drawable.ic_restore_progress_cloud)) : (android.support.v7.content.res.AppCompatResources.getDrawable(progressImage.getContext(), R.drawable.ic_restore_progress_sd)));
        }
        if ((dirtyFlags & 0x402L) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.progressImage, progressImageAndroidAppCompatResourcesGetDrawableProgressImageGetContextMilarixBackupRDrawableIcRestoreProgressCloudProgressImageAndroidAppCompatResourcesGetDrawableProgressImageGetContextMilarixBackupRDrawableIcRestoreProgressSd);
        }
        if ((dirtyFlags & 0x501L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.time, infoTime);
        }
        if ((dirtyFlags & 0x441L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtResult, infoResult);
        }
        if ((dirtyFlags & 0x601L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtTimeUnit, infoTimeUnit);
        }
        if ((dirtyFlags & 0x409L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.percentage, stringValueOfInfoPercentage);
            // The bar and the text take the same int, so they always show the same value.
            this.progress.setProgress(infoPercentage);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        jp.co.milarix.backup.ui.activities.RestoreProgressActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        activityJavaLangObjectNull = (activity) != (null);
        // sourceId is not checked because cancel is the only callback. The click is dropped while
        // no activity is set.
        if (activityJavaLangObjectNull) {
            activity.onClickCancel();
        }
    }
}
