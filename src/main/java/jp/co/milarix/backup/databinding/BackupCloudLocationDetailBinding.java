/*
 * Shows one cloud location's account line and storage figure from a CloudInfoDetail and wires two
 * buttons to a BackupCloudLocationDetailActivity. setCloudInfo sets bit 0x2. executeBindings then
 * builds a name line made of the storage label, a colon and the account name. It picks a label and
 * a value by whether the service name equals "com.databox". It records that choice as extra bits
 * in its local copy of the flags, and those bits decide whether the total and used sizes are
 * formatted. Button taps reach _internalCallbackOnClick, which calls onDeleteClicked or
 * closeScreen on the current activity.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity;
import jp.co.milarix.backup.ui.activities.BackupCloudLocationDetailActivity;

public class BackupCloudLocationDetailBinding extends android.databinding.ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because no view here is found by resource id; every view is bound through its tag.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.TextView nameText;
    private final android.widget.TextView labelText;
    private final android.widget.TextView valueText;
    private final android.widget.Button firstButton;
    private final android.widget.Button secondButton;
    // variables
    private BackupCloudLocationDetailActivity activity;
    private BackupCloudLocationActivity.CloudInfoDetail cloudInfo;

    public BackupCloudLocationDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: root, name text, label text, value text, first button and second button.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameText = (android.widget.TextView) bindings[1];
        this.nameText.setTag(null);
        this.labelText = (android.widget.TextView) bindings[2];
        this.labelText.setTag(null);
        this.valueText = (android.widget.TextView) bindings[3];
        this.valueText.setTag(null);
        this.firstButton = (android.widget.Button) bindings[4];
        this.firstButton.setTag(null);
        this.secondButton = (android.widget.Button) bindings[5];
        this.secondButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback3 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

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

    public void setActivity(BackupCloudLocationDetailActivity activity) {
        this.activity = activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setCloudInfo(BackupCloudLocationActivity.CloudInfoDetail cloudInfo) {
        this.cloudInfo = cloudInfo;
        synchronized(this) {
            // Bit 0x2 falls inside mask 0x6, so a new cloudInfo recomputes all three texts; it
            // falls outside 0x4, so the listeners stay as they are.
            mDirtyFlags |= 0x2L;
        }
        // 19 is the variable id that setVariable routes to this setter.
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    public BackupCloudLocationActivity.CloudInfoDetail getCloudInfo() {
        return cloudInfo;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BackupCloudLocationDetailActivity activity = this.activity;
        BackupCloudLocationActivity.CloudInfoDetail cloudInfo = this.cloudInfo;
        java.lang.String androidDatabindingRootLocationFreeAndroidContentResourcesGetLabelBackupLocationCapacity = null;
        java.lang.String ifCloudInfoDisplayedCapacityText = null;
        java.lang.String cloudInfoAccountName = null;
        java.lang.String cloudInfoStorage_typeCloudInfoTotalSizeCloudInfoUsedSize = null;
        long cloudInfoUsedSize = 0;
        java.lang.String cloudInfoUsedSizeText = null;
        java.lang.String cloudInfoUsedSizeCloudInfoTotalSize = null;
        long cloudInfoTotalSize = 0;
        java.lang.String cloudInfoStorage_type = null;
        boolean isDatabox = false;
        java.lang.String ifCloudInfoDisplayedAndroidContentResourcesGetStringStorageTypeLabelWithHintsCloudInfoStorage_typeTrue = null;
        java.lang.String cloudInfoUsedSizeText1 = null;
        java.lang.String cloudInfoUsedSize1 = null;

        // Mask 0x6 is cloudInfo or full rebind. With a null cloudInfo, the storage type, its label
        // and the account name stay null, so isDatabox is false.
        if ((dirtyFlags & 0x6L) != 0) {

                if (cloudInfo != null) {
                    // read cloudInfo.storage_type
                    cloudInfoStorage_type = cloudInfo.getServiceName();
                    // read cloudInfo.accountName
                    cloudInfoAccountName = cloudInfo.getAccountName();
                    // read MultiCloudUtil2.getStorageTypeLabel(getRoot().getContext(), cloudInfo.storage_type, true)
                    ifCloudInfoDisplayedAndroidContentResourcesGetStringStorageTypeLabelWithHintsCloudInfoStorage_typeTrue = jp.co.milarix.backup.util.MultiCloudUtil2.getStorageTypeLabel(getRoot().getContext(), cloudInfoStorage_type, true);
                }
                // read "com.databox".equals(cloudInfo.storage_type)
                isDatabox = "com.databox".equals(cloudInfoStorage_type);
                // read StringUtils.nullToEmpty(cloudInfo.accountName)
                cloudInfoAccountName = jp.co.milarix.common.StringUtils.nullToEmpty(cloudInfoAccountName);
                // Inside this block the check always holds. isDatabox adds 0x10 and 0x40, and
                // otherwise 0x8 and 0x20 are added; the later blocks test 0x40 and 0x20 to decide
                // which sizes to format.
                if ((dirtyFlags & 0x6L) != 0) {
                    if(isDatabox) {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x40L;
                    } else {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x20L;
                    }
                }
                // The label is label_backup_location_free for the "com.databox" service and
                // label_backup_location_capacity for any other service, including a null
                // cloudInfo.
                if(isDatabox) {
                        // read labelText.getResources().getString(R.string.label_backup_location_free)
                        androidDatabindingRootLocationFreeAndroidContentResourcesGetLabelBackupLocationCapacity = labelText.getResources().getString(R.string.label_backup_location_free);
                    } else {
                        // read labelText.getResources().getString(R.string.label_backup_location_capacity)
                        androidDatabindingRootLocationFreeAndroidContentResourcesGetLabelBackupLocationCapacity = labelText.getResources().getString(R.string.label_backup_location_capacity);
                    }
        }
        // Mask 0x60 covers both choices, so the total is formatted in every pass that saw
        // cloudInfo or a full rebind. With a null cloudInfo the total stays 0, and 0 is what gets
        // formatted.
        if ((dirtyFlags & 0x60L) != 0) {

                if (cloudInfo != null) {
                    // read cloudInfo.totalSize
                    cloudInfoTotalSize = cloudInfo.getTotalBytes();
                }
                // read BackupUtils.formatFileSize(cloudInfo.totalSize)
                cloudInfoStorage_typeCloudInfoTotalSizeCloudInfoUsedSize = jp.co.milarix.backup.util.BackupUtils.formatFileSize(cloudInfoTotalSize);
        }
        // Only the non-databox branch sets 0x20, so the used size is formatted only when the value
        // shows used and total together. This block must run after the 0x60 block, because it
        // appends the formatted total.
        if ((dirtyFlags & 0x20L) != 0) {

                if (cloudInfo != null) {
                    // read cloudInfo.usedSize
                    cloudInfoUsedSize = cloudInfo.getUsedBytes();
                }
                // read BackupUtils.formatFileSize(cloudInfo.usedSize)
                cloudInfoUsedSize1 = jp.co.milarix.backup.util.BackupUtils.formatFileSize(cloudInfoUsedSize);


                // read (BackupUtils.formatFileSize(cloudInfo.usedSize)) + ("/")
                cloudInfoUsedSizeText = (cloudInfoUsedSize1) + ("/");


                // read ((BackupUtils.formatFileSize(cloudInfo.usedSize)) + ("/")) + (cloudInfoStorage_typeCloudInfoTotalSizeCloudInfoUsedSize)
                cloudInfoUsedSizeCloudInfoTotalSize = (cloudInfoUsedSizeText) + (cloudInfoStorage_typeCloudInfoTotalSizeCloudInfoUsedSize);
        }

        if ((dirtyFlags & 0x6L) != 0) {

                
                // For example, if formatFileSize gives "2 GB" for the used size and "5 GB" for the
                // total, a databox entry shows "5 GB" and any other entry shows "2 GB/5 GB".
                ifCloudInfoDisplayedCapacityText = isDatabox?cloudInfoStorage_typeCloudInfoTotalSizeCloudInfoUsedSize:cloudInfoUsedSizeCloudInfoTotalSize;


                // read MultiCloudUtil2.getStorageTypeLabel(getRoot().getContext(), cloudInfo.storage_type, true) + (":")
                cloudInfoUsedSizeText1 = (ifCloudInfoDisplayedAndroidContentResourcesGetStringStorageTypeLabelWithHintsCloudInfoStorage_typeTrue) + (":");


                // read ((MultiCloudUtil2.getStorageTypeLabel(getRoot().getContext(), cloudInfo.storage_type, true)) + (":")) + (StringUtils.nullToEmpty(cloudInfo.accountName))
                cloudInfoUsedSizeText = (cloudInfoUsedSizeText1) + (cloudInfoAccountName);
        }
        // A pass that carries only the activity bit skips all three texts, so they keep their
        // previous values.
        if ((dirtyFlags & 0x6L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.labelText, androidDatabindingRootLocationFreeAndroidContentResourcesGetLabelBackupLocationCapacity);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, cloudInfoUsedSizeText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.valueText, ifCloudInfoDisplayedCapacityText);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // firstButton gets id 1 and secondButton gets id 2.
            this.firstButton.setOnClickListener(mCallback3);
            this.secondButton.setOnClickListener(mCallback4);
        }
    }

    // --------------------
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // activity
        BackupCloudLocationDetailActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // Id 1 calls onDeleteClicked and id 2 calls closeScreen; other ids, and any tap while the
        // activity is null, do nothing.
        switch(sourceId) {
            case 1: {
                // activity != null


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onDeleteClicked();
                }
                break;
            }
            case 2: {
                // activity != null


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.closeScreen();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // --------------------
    // Listeners
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback3;
    /**
     * Bits 0x8 to 0x40 in the mapping below are set only on the local copy inside executeBindings.
     * Once the constructor has run, this field therefore holds only combinations of 0x1, 0x2 and
     * 0x4.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): cloudInfo
        flag 2 (0x4L): invalidateAll
        flag 3 (0x8L): !isDatabox
        flag 4 (0x10L): isDatabox
        flag 5 (0x20L): !isDatabox
        flag 6 (0x40L): isDatabox
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((BackupCloudLocationDetailActivity) variable);
        }
        else if (19 == variableId) {
            // A wrong type throws ClassCastException; null passes, and the next pass then shows
            // the texts for a missing cloudInfo.
            setCloudInfo((BackupCloudLocationActivity.CloudInfoDetail) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
