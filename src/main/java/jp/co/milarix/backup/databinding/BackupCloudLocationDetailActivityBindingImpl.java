/*
 * Binds the cloud location detail screen: a service-and-account line, a capacity or free-space
 * label, a size line, and two buttons that pass clicks to the activity. Each setter stores its
 * value, sets a dirty bit and requests a rebind. executeBindings then takes and clears the bits
 * under the lock and rewrites only the parts those bits cover. The texts depend on the detail
 * object. The activity is read only when a button is clicked, so changing the activity alone
 * redraws nothing. All access to the flags synchronizes on this binding.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity;
import jp.co.milarix.backup.ui.activities.BackupCloudLocationDetailActivity;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.util.StringUtil;

/**
 * Implements OnClickListener.Listener so that both button listeners route back into
 * _internalCallbackOnClick, each with its own source id.
 */
public class BackupCloudLocationDetailActivityBindingImpl extends BackupCloudLocationDetailActivityBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts and no id lookup table, so all six views are found through
        // their binding tags alone.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final Button mboundView4;
    @NonNull
    private final Button mboundView5;
    // listeners
    private final View.OnClickListener mCallback104;
    private final View.OnClickListener mCallback103;

    public BackupCloudLocationDetailActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree and fills a six-slot array, indexed 0 to 5, which the
        // private constructor unpacks in order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private BackupCloudLocationDetailActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 as the local field count, so no observable fields are registered for this
        // binding.
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clearing each tag after mapping removes the binding marker that was used to locate the
        // view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (Button) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (Button) bindings[5];
        this.mboundView5.setTag(null);
        // Ties the root view to this binding so the binding can be found again from the view.
        setRootTag(root);
        // listeners
        mCallback104 = new OnClickListener(this, 2);
        mCallback103 = new OnClickListener(this, 1);
        // Schedules the first full pass, which attaches the click listeners and fills the texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns flag 2 rather than ORing it in. Because 0x4 is inside the 0x5 mask, the
                // texts are recomputed and the listeners are attached again.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit set by a setter or by invalidateAll is still waiting for
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An id not matched here stores nothing and returns false.
        if (19 == variableId) {
            setCloudInfoDetail((BackupCloudLocationActivity.CloudInfoDetail) variable);
        }
        else if (2 == variableId) {
            setActivity((BackupCloudLocationDetailActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCloudInfoDetail(@Nullable BackupCloudLocationActivity.CloudInfoDetail CloudInfoDetail) {
        this.mCloudInfoDetail = CloudInfoDetail;
        synchronized(this) {
            // Flag 0 is part of the 0x5 mask, so the next pass recomputes all three texts.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    @Override
    public void setActivity(@Nullable BackupCloudLocationDetailActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // executeBindings never tests flag 1. The new activity takes effect at the next click,
            // because the callback reads mActivity at that moment.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags in one locked step means a setter that runs during
            // this pass leaves its bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isDatabox = false;
        BackupCloudLocationActivity.CloudInfoDetail cloudInfoDetail = mCloudInfoDetail;
        BackupCloudLocationDetailActivity activity = mActivity;
        String serviceAndAccountText = null;
        String capacityLabel = null;
        String usedSizeText = null;
        String totalSizeText = null;
        String usedAndTotalSizeText = null;
        String sizeText = null;


        // With a null detail, accountName and serviceType stay null, isDatabox is false, and both
        // sizes are read as 0.
        if ((dirtyFlags & 0x5L) != 0) {
            String accountName = null;
            String serviceType = null;
            if (cloudInfoDetail != null) {
                // read CloudInfoDetail.accountName
                accountName = cloudInfoDetail.getAccountName();
                // read CloudInfoDetail.serviceType
                serviceType = cloudInfoDetail.getServiceType();
            }


            String safeAccountName = StringUtil.nullToEmpty(accountName);
            String serviceName = MultiCloudUtil2.getServiceNameFromServiceType(getRoot().getContext(), serviceType, true);
            isDatabox = "com.databox".equals(serviceType);
            // These bits go only into the local copy and steer the size blocks later in this pass.
            // For example, serviceType "com.databox" adds 0x10, so the 0x8 block is skipped and
            // only the total size is formatted.
            if ((dirtyFlags & 0x5L) != 0) {
                // databox shows only the total size, other services show used/total
                if (isDatabox) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }

            String serviceNamePrefix = serviceName + ":";
            // Databox gets label_backup_location_free; every other service gets
            // label_backup_location_capacity.
            capacityLabel = mboundView2.getResources().getString(isDatabox ? R.string.label_backup_location_free : R.string.label_backup_location_capacity);
            // For example, service name "X" and account "a" give "X:a". The account part first
            // passes through StringUtil.nullToEmpty.
            serviceAndAccountText = serviceNamePrefix + safeAccountName;
        }
        if ((dirtyFlags & 0x8L) != 0) {
                long usedSize = 0;
                if (cloudInfoDetail != null) {
                    // read CloudInfoDetail.usedSize
                    usedSize = cloudInfoDetail.getUsedSize();
                }

                // The trailing slash lets the total be appended directly: if the formatted sizes
                // are A and B, the line reads "A/B".
                usedSizeText = AppUtil.formatFileSize(usedSize) + "/";
        }
        // The 0x18 mask covers both branches, so the total size is read for every service type,
        // while the combined used/total text is built only when 0x8 is set.
        if ((dirtyFlags & 0x18L) != 0) {
                long totalSize = 0;
                if (cloudInfoDetail != null) {
                    // read CloudInfoDetail.totalSize
                    totalSize = cloudInfoDetail.getTotalSize();
                }

                totalSizeText = AppUtil.formatFileSize(totalSize);
                if ((dirtyFlags & 0x8L) != 0) {
                    usedAndTotalSizeText = usedSizeText + totalSizeText;
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {
                // Databox shows the total alone; any other service shows the used/total text built
                // above.
                sizeText = isDatabox ? totalSizeText : usedAndTotalSizeText;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, serviceAndAccountText);
            TextViewBindingAdapter.setText(this.mboundView2, capacityLabel);
            TextViewBindingAdapter.setText(this.mboundView3, sizeText);
        }
        // Only invalidateAll sets flag 2, so the listeners are attached on a full invalidation and
        // not on every change to the detail.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView4.setOnClickListener(mCallback103);
            this.mboundView5.setOnClickListener(mCallback104);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // activity
        BackupCloudLocationDetailActivity activity = mActivity;

        // If no activity is set, a click on either button is dropped without effect.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull1 = false;
                // activity
                BackupCloudLocationDetailActivity activity1 = mActivity;

                activityJavaLangObjectNull1 = (activity1) != (null);
                if (activityJavaLangObjectNull1) {
                    activity1.onReleaseCooperationButtonClick();
                }
                break;
            }
            case 2: {

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onCloseButtonClick();
                }
                break;
            }
            default: {
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a field change to react to.
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cloudInfoDetail
        flag 1 (0x2L): activity
        flag 2 (0x4L): null
        flag 3 (0x8L): serviceType is not "com.databox" (used/total size)
        flag 4 (0x10L): serviceType is "com.databox" (total size only)
        flag 5 (0x20L): serviceType is not "com.databox" (capacity label)
        flag 6 (0x40L): serviceType is "com.databox" (free label)
    flag mapping end*/
}
