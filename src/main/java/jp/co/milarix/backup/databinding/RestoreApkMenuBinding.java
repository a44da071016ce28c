/*
 * Binds a restore menu layout to a RestoreApkMenuActivity through three click targets: two rows
 * and a button. executeBindings attaches the three listeners on a full refresh. Each click comes
 * back to _internalCallbackOnClick with its own source id, which selects onSelectAppsClick,
 * onRestoreOptionClick or onStartRestoreClick on the activity set at click time. The two text
 * views are found by resource id and get no bound values here.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.RestoreApkMenuActivity;

public class RestoreApkMenuBinding extends android.databinding.ViewDataBinding  implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Slot 4 becomes selectedAppsText and slot 5 restoreModeText, as the constructor assigns
        // them.
        sViewsWithIds.put(R.id.txt_item_names, 4);
        sViewsWithIds.put(R.id.txt_advanced_option, 5);
    }
    // views
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.RelativeLayout firstItem;
    private final android.widget.RelativeLayout secondItem;
    private final android.widget.Button thirdButton;
    public final android.widget.TextView restoreModeText;
    public final android.widget.TextView selectedAppsText;
    // variables
    private RestoreApkMenuActivity activity;
    // listeners
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback3;

    public RestoreApkMenuBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: 0 to 3 are tagged views whose tags are cleared, and 4 and 5 come from
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstItem = (android.widget.RelativeLayout) bindings[1];
        this.firstItem.setTag(null);
        this.secondItem = (android.widget.RelativeLayout) bindings[2];
        this.secondItem.setTag(null);
        this.thirdButton = (android.widget.Button) bindings[3];
        this.thirdButton.setTag(null);
        this.restoreModeText = (android.widget.TextView) bindings[5];
        this.selectedAppsText = (android.widget.TextView) bindings[4];
        setRootTag(root);
        // listeners
        mCallback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback2 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback3 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        invalidateAll();
    }

    /**
     * Sets 0x2, the only bit executeBindings tests.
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
     * Bit 0x1 changes no view; it only keeps hasPendingBindings true until the next pass.
     */
    public void setActivity(RestoreApkMenuActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Listeners are attached once per full refresh; they keep working after the activity
        // changes because they read the field at click time.
        if ((dirtyFlags & 0x2L) != 0) {

            this.firstItem.setOnClickListener(mCallback1);
            this.secondItem.setOnClickListener(mCallback2);
            this.thirdButton.setOnClickListener(mCallback3);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Unknown ids fall through, and a null activity makes every case a no-op.
        switch(sourceId) {
            case 1: {
                // activity
                jp.co.milarix.backup.ui.activities.RestoreApkMenuActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onSelectAppsClick();
                }
                break;
            }
            case 2: {
                // activity
                jp.co.milarix.backup.ui.activities.RestoreApkMenuActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onRestoreOptionClick();
                }
                break;
            }
            case 3: {
                // activity
                jp.co.milarix.backup.ui.activities.RestoreApkMenuActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onStartRestoreClick();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 2 is accepted; others return false, and a value of another type makes the cast
        // throw.
        if (2 == variableId) {
            setActivity((RestoreApkMenuActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
