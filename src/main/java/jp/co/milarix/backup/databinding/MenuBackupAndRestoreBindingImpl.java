/*
 * Concrete binding for the backup and restore menu. It captures nine views, gives eight text items
 * their own click listener and sends each click to a matching method on the activity in mActivity.
 * No id lookup table is used, so every view is reached through its binding tag and stored by slot
 * number. State lives in mDirtyFlags, guarded by this: setActivity sets 0x1 and invalidateAll sets
 * 0x2, and each then requests a rebind. executeBindings clears the flags and attaches all eight
 * listeners only when 0x2 was set. From then on the listeners look up the activity at click time,
 * so swapping the activity needs no re-attach.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import jp.co.milarix.backup.generated.callback.OnClickListener;

public class MenuBackupAndRestoreBindingImpl extends MenuBackupAndRestoreBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // There is no id map, because all nine views, menuDeleteServerData included, come from
        // tagged slots.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;
    @NonNull
    private final android.widget.TextView mboundView8;
    // listeners
    private final android.view.View.OnClickListener mCallback216;
    private final android.view.View.OnClickListener mCallback217;
    private final android.view.View.OnClickListener mCallback214;
    private final android.view.View.OnClickListener mCallback215;
    private final android.view.View.OnClickListener mCallback213;
    private final android.view.View.OnClickListener mCallback220;
    private final android.view.View.OnClickListener mCallback218;
    private final android.view.View.OnClickListener mCallback219;

    public MenuBackupAndRestoreBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The nine slots are: 0 for the root LinearLayout; 1 to 3 and 5 to 8 for the menu items
        // kept here; and 4 for menuDeleteServerData, which is handed to the base class.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private MenuBackupAndRestoreBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        // menuDeleteServerData is declared in the base class but is a tagged view too, so its tag
        // is cleared here as well.
        this.menuDeleteServerData.setTag(null);
        setRootTag(root);
        // listeners
        mCallback216 = new OnClickListener(this, 4);
        mCallback217 = new OnClickListener(this, 5);
        mCallback214 = new OnClickListener(this, 2);
        mCallback215 = new OnClickListener(this, 3);
        mCallback213 = new OnClickListener(this, 1);
        mCallback220 = new OnClickListener(this, 8);
        mCallback218 = new OnClickListener(this, 6);
        mCallback219 = new OnClickListener(this, 7);
        // Leaves only 0x2 set, so the first executeBindings attaches every listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending 0x1. Only 0x2 has an effect in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero flags mean executeBindings has not yet consumed a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 2, the activity, is accepted. A non-null value of another type makes
        // the cast throw ClassCastException.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Sets the activity bit. The binding pass does not act on it, because the handlers
            // read mActivity when clicked.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property 2, the same id that setVariable maps to the activity.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count passed to the base class is 0, so there are no observed fields and
        // no change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset are done under the lock. Updates made during the pass request
            // another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity Activity = mActivity;

        // Each item gets the listener whose id equals its slot number, so slot 4,
        // menuDeleteServerData, gets id 4. This happens once per full invalidation.
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView1.setOnClickListener(mCallback213);
            this.mboundView2.setOnClickListener(mCallback214);
            this.mboundView3.setOnClickListener(mCallback215);
            this.mboundView5.setOnClickListener(mCallback217);
            this.mboundView6.setOnClickListener(mCallback218);
            this.mboundView7.setOnClickListener(mCallback219);
            this.mboundView8.setOnClickListener(mCallback220);
            this.menuDeleteServerData.setOnClickListener(mCallback216);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {

        // Each case reads mActivity once into a local and skips the call when it is null, so
        // clicks before setActivity are ignored.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity Activity = mActivity;
                // activity != null
                activityJavaLangObjectNull = (Activity) != (null);
                // activity.onClickMenuAutoBackup()
                if (activityJavaLangObjectNull) {
                    Activity.onClickMenuAutoBackup();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity Activity = mActivity;
                // activity != null
                activityJavaLangObjectNull = (Activity) != (null);
                // activity.onClickMenuBackupHistoryCheck()
                if (activityJavaLangObjectNull) {
                    Activity.onClickMenuBackupHistoryCheck();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity Activity = mActivity;
                // activity != null
                activityJavaLangObjectNull = (Activity) != (null);
                // activity.onClickMenuDeleteBackupData()
                if (activityJavaLangObjectNull) {
                    Activity.onClickMenuDeleteBackupData();
                }
                break;
            }
            // Id 4 is the only listener on a view that the base class exposes,
            // menuDeleteServerData.
            case 4: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity Activity = mActivity;
                // activity != null
                activityJavaLangObjectNull = (Activity) != (null);
                // activity.onClickMenuDeleteServerData()
                if (activityJavaLangObjectNull) {
                    Activity.onClickMenuDeleteServerData();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity Activity = mActivity;
                // activity != null
                activityJavaLangObjectNull = (Activity) != (null);
                // activity.onClickMenuBackupApk()
                if (activityJavaLangObjectNull) {
                    Activity.onClickMenuBackupApk();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity Activity = mActivity;
                // activity != null
                activityJavaLangObjectNull = (Activity) != (null);
                // activity.onClickMenuRestoreApk()
                if (activityJavaLangObjectNull) {
                    Activity.onClickMenuRestoreApk();
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity Activity = mActivity;
                // activity != null
                activityJavaLangObjectNull = (Activity) != (null);
                // activity.onClickMenuDeleteBackupApk()
                if (activityJavaLangObjectNull) {
                    Activity.onClickMenuDeleteBackupApk();
                }
                break;
            }
            // Id 8 is the last slot. Any id outside 1 to 8 matches no case, and the click is
            // dropped.
            case 8: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity Activity = mActivity;
                // activity != null
                activityJavaLangObjectNull = (Activity) != (null);
                // activity.onClickMenuRestoreGalapagosPhoneData()
                if (activityJavaLangObjectNull) {
                    Activity.onClickMenuRestoreGalapagosPhoneData();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
}
