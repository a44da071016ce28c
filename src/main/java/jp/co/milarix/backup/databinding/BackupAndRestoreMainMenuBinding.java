/*
 * Connects the eight rows of the backup and restore main menu to the activity that handles them.
 * The constructor maps the root layout and the rows. It gives each row an OnClickListener that
 * carries a row id from 1 to 8, then calls invalidateAll, which sets bit 0x2 and requests a
 * rebind. When executeBindings sees 0x2, it attaches the listeners. A click returns through
 * _internalCallbackOnClick, which switches on the row id and calls the matching method of the
 * activity stored by setActivity or by setVariable with id 2. While no activity is stored, a click
 * does nothing.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity;

public class BackupAndRestoreMainMenuBinding extends android.databinding.ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.TextView firstMenuText;
    private final android.widget.TextView secondMenuText;
    private final android.widget.TextView thirdMenuText;
    private final android.widget.TextView fifthMenuText;
    private final android.widget.TextView sixthMenuText;
    private final android.widget.TextView seventhMenuText;
    private final android.widget.TextView eighthMenuText;
    /**
     * Null until setActivity runs, and read afresh on each click, so a click before that is
     * dropped.
     */
    private BackupAndRestoreMainMenuActivity mActivity;
    public final android.widget.TextView fourthMenuText;
    private final android.view.View.OnClickListener sixthClickListener;
    private final android.view.View.OnClickListener fourthClickListener;
    private final android.view.View.OnClickListener seventhClickListener;
    private final android.view.View.OnClickListener fifthClickListener;
    private final android.view.View.OnClickListener eighthClickListener;
    private final android.view.View.OnClickListener firstClickListener;
    private final android.view.View.OnClickListener thirdClickListener;
    private final android.view.View.OnClickListener secondClickListener;
    /**
     * Starts with every bit set, so hasPendingBindings is true before the constructor narrows it
     * to 0x2. Bit 0x1 marks a new activity and 0x2 marks a full rebind.
     */
    private long mDirtyFlags = -1;
    
    public BackupAndRestoreMainMenuBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Nine slots: index 0 is the root layout and indexes 1 to 8 are the rows in menu order.
        // The fourth row is stored further down from its own slot 4.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.rootLayout = ((android.widget.LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.firstMenuText = ((android.widget.TextView) bindings[1]);
        this.firstMenuText.setTag(null);
        this.secondMenuText = ((android.widget.TextView) bindings[2]);
        this.secondMenuText.setTag(null);
        this.thirdMenuText = ((android.widget.TextView) bindings[3]);
        this.thirdMenuText.setTag(null);
        this.fifthMenuText = ((android.widget.TextView) bindings[5]);
        this.fifthMenuText.setTag(null);
        this.sixthMenuText = ((android.widget.TextView) bindings[6]);
        this.sixthMenuText.setTag(null);
        this.seventhMenuText = ((android.widget.TextView) bindings[7]);
        this.seventhMenuText.setTag(null);
        this.eighthMenuText = ((android.widget.TextView) bindings[8]);
        this.eighthMenuText.setTag(null);
        this.fourthMenuText = ((android.widget.TextView) bindings[4]);
        this.fourthMenuText.setTag(null);
        // Ties the root view to this binding so that DataBindingUtil.getBinding(root) can return
        // it.
        setRootTag(root);
        // The order of creation does not matter; only the id given to each listener must match the
        // row it is attached to in executeBindings().
        this.sixthClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
        this.fourthClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        this.seventhClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 7);
        this.fifthClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        this.eighthClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 8);
        this.firstClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        this.thirdClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        this.secondClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Must come after the listener fields are assigned, because the pass it schedules attaches
        // those fields to the rows.
        invalidateAll();
    }
    
    /**
     * Assigns 0x2 rather than ORing it in. Losing a pending 0x1 this way changes nothing, because
     * executeBindings acts only on 0x2.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
    
    /**
     * Sets 0x1, which executeBindings() never tests. Clicks read mActivity when they happen, so replacing the
     * activity needs no rebinding of the listeners.
     */
    public void setActivity(BackupAndRestoreMainMenuActivity activity) {
        this.mActivity = activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id 2 that setVariable accepts, so observers of this binding hear of the
        // new activity. requestRebind then schedules executeBindings.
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity activity = mActivity;
        if (((dirtyFlags & 0x2L) != 0)) {
            this.firstMenuText.setOnClickListener(firstClickListener);
            this.secondMenuText.setOnClickListener(secondClickListener);
            this.thirdMenuText.setOnClickListener(thirdClickListener);
            this.fifthMenuText.setOnClickListener(fifthClickListener);
            this.sixthMenuText.setOnClickListener(sixthClickListener);
            this.seventhMenuText.setOnClickListener(seventhClickListener);
            this.eighthMenuText.setOnClickListener(eighthClickListener);
            this.fourthMenuText.setOnClickListener(fourthClickListener);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int fieldId, View callbackArg_0) {
        switch(fieldId) {
            case 1: {
                jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity mActivity = this.mActivity;
                if (mActivity != null) {
                    mActivity.openBackupOrSettings();
                }
                break;
            }
            case 2: {
                jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity mActivity = this.mActivity;
                if (mActivity != null) {
                    mActivity.openBackupHistory();
                }
                break;
            }
            case 3: {
                jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity mActivity = this.mActivity;
                if (mActivity != null) {
                    mActivity.openDeleteBackupData();
                }
                break;
            }
            case 4: {
                jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity mActivity = this.mActivity;
                if (mActivity != null) {
                    mActivity.showDeleteServerDataConfirm();
                }
                break;
            }
            case 5: {
                jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity mActivity = this.mActivity;
                if (mActivity != null) {
                    mActivity.openBackupApkMenu();
                }
                break;
            }
            case 6: {
                jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity mActivity = this.mActivity;
                if (mActivity != null) {
                    mActivity.openRestoreApkMenu();
                }
                break;
            }
            case 7: {
                jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity mActivity = this.mActivity;
                if (mActivity != null) {
                    mActivity.openDeleteApkMenu();
                }
                break;
            }
            case 8: {
                jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity mActivity = this.mActivity;
                if (mActivity != null) {
                    mActivity.checkGalapagosRestore();
                }
                break;
            }
        }
    }
    static {
        // No included layouts and no views mapped by resource id for this layout.
        sIncludes = null;
        sViewsWithIds = null;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((BackupAndRestoreMainMenuActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
