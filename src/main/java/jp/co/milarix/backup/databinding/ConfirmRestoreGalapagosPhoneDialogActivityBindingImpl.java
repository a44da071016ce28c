/*
 * Implements the restore confirmation binding by wiring the layout's two buttons to the activity's
 * handlers. The constructor collects three views and creates one click listener per button, with
 * source ids 1 and 2. It then calls invalidateAll, which sets the initial-binding flag and
 * schedules executeBindings, and that pass installs the listeners. Each click lands in
 * _internalCallbackOnClick, which reads mActivity at that moment and calls onClickDoRestore for id
 * 1 or onClickDoNotRestore for id 2. Because the activity is looked up at click time, setActivity
 * needs no view update.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.milarix.backup.generated.callback.OnClickListener;
import jp.co.milarix.backup.ui.dialog.ConfirmRestoreGalapagosPhoneDialogActivity;

public class ConfirmRestoreGalapagosPhoneDialogActivityBindingImpl extends ConfirmRestoreGalapagosPhoneDialogActivityBinding implements OnClickListener.Listener {

    /**
     * Both are null because this layout has no included layouts and no views found by id, so
     * mapBindings finds every view through its binding tag.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // dirty flags: 0x1 = activity changed, 0x2 = initial binding
    private long mDirtyFlags = -1L;
    // views
    private final LinearLayout mboundView0;
    /**
     * These are slots 1 and 2 of the mapped views: the first button leads to onClickDoRestore and
     * the second to onClickDoNotRestore.
     */
    private final Button mboundView1;
    private final Button mboundView2;

    /**
     * mCallback246 carries source id 1 and mCallback247 carries id 2. The id, not the field name,
     * selects the case in _internalCallbackOnClick.
     */
    private final View.OnClickListener mCallback247;
    private final View.OnClickListener mCallback246;

    public ConfirmRestoreGalapagosPhoneDialogActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root and returns an array of 3 views, indexed by the tags the
        // layout gives them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ConfirmRestoreGalapagosPhoneDialogActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tag mapBindings used to find this view once the reference has been stored.
        this.mboundView0.setTag(null);
        this.mboundView1 = (Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (Button) bindings[2];
        this.mboundView2.setTag(null);
        // Records this binding on the root view so the library can return it for that view later.
        setRootTag(root);
        // listeners
        mCallback247 = new OnClickListener(this, 2);
        mCallback246 = new OnClickListener(this, 1);
        // This must come after the listeners are assigned, because the rebind it schedules
        // installs them on the buttons.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flags are replaced rather than ORed, so a pending activity bit is dropped;
                // that bit drives no view code in this class.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true from any setActivity or invalidateAll until executeBindings clears the
        // flags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 2 is the generated id of the "activity" variable
        if (2 == variableId) {
            setActivity((ConfirmRestoreGalapagosPhoneDialogActivity) variable);
        }
        else {
            // An unknown id returns false, which tells the caller the variable does not belong to
            // this layout.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(ConfirmRestoreGalapagosPhoneDialogActivity Activity) {
        // The field is stored before the flag is raised, so later clicks see the new value.
        // Passing null makes both buttons do nothing.
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Property id 2 is the same id setVariable accepts for the activity.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observable fields (the local field count is 0), so no field change ever
        // needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock keeps any flag raised while this pass runs for
            // the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ConfirmRestoreGalapagosPhoneDialogActivity activity = mActivity;
        // Only the initial-binding bit installs listeners. After construction the flags are 0x2,
        // so both buttons get listeners. A later setActivity(a) leaves 0x1, and this pass then
        // changes nothing.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView1.setOnClickListener(mCallback246);
            this.mboundView2.setOnClickListener(mCallback247);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // sourceId is the id passed to the listener's constructor: 1 from mCallback246 and 2 from
        // mCallback247. Any other id matches no case and does nothing.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                ConfirmRestoreGalapagosPhoneDialogActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickDoRestore();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                ConfirmRestoreGalapagosPhoneDialogActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickDoNotRestore();
                }
                break;
            }
        }
    }
}
