/*
 * Implements the takeover confirmation binding by connecting the layout's two buttons to the
 * activity. Construction maps three views, makes listeners with source ids 1 and 2, and calls
 * invalidateAll. That call sets the initial-binding flag and schedules executeBindings, which
 * attaches the listeners. A click calls _internalCallbackOnClick, which reads the current
 * mActivity and calls onClickTakeOver for id 1 or onClickNotTakeOver for id 2. Since the handlers
 * resolve the activity when clicked, setActivity only flags and notifies.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.milarix.backup.generated.callback.OnClickListener;
import jp.co.milarix.backup.ui.dialog.ConfirmTakeoverDeviceIdDialogActivity;

public class ConfirmTakeoverDeviceIdDialogActivityBindingImpl extends ConfirmTakeoverDeviceIdDialogActivityBinding implements OnClickListener.Listener {

    /**
     * Both are null: nothing is included and no view is found by id, so all three views come from
     * their binding tags.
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
     * The first button leads to onClickTakeOver and the second to onClickNotTakeOver.
     */
    private final Button mboundView1;
    private final Button mboundView2;

    /**
     * mCallback27 is built with id 1 and mCallback28 with id 2; those ids select the handler in
     * _internalCallbackOnClick.
     */
    private final View.OnClickListener mCallback27;
    private final View.OnClickListener mCallback28;

    public ConfirmTakeoverDeviceIdDialogActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The 3 passed to mapBindings is the size of the returned array, one slot per tagged view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ConfirmTakeoverDeviceIdDialogActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Removes the tag mapBindings used to locate the view after the reference is kept.
        this.mboundView0.setTag(null);
        this.mboundView1 = (Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (Button) bindings[2];
        this.mboundView2.setTag(null);
        // Attaches this binding to the root so the library can find it from that view.
        setRootTag(root);
        // listeners
        mCallback27 = new OnClickListener(this, 1);
        mCallback28 = new OnClickListener(this, 2);
        // Placed after the listener assignments, because the scheduled executeBindings installs
        // them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment overwrites any pending activity bit, which affects no views here.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true from construction, setActivity or invalidateAll until executeBindings
        // resets the flags to 0.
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
            setActivity((ConfirmTakeoverDeviceIdDialogActivity) variable);
        }
        else {
            // Any other id is rejected with false so the caller knows this layout has no such
            // variable.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(ConfirmTakeoverDeviceIdDialogActivity Activity) {
        // Stored before flagging so any later click reads this value; null turns both clicks into
        // no-ops.
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Id 2 is the same activity id that setVariable checks.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable objects are tracked (the local field count is 0), so there is nothing to
        // respond to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The read and reset happen together under the lock, so a flag set during this pass is
            // not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ConfirmTakeoverDeviceIdDialogActivity activity = mActivity;
        // Listeners are set only on the initial-binding bit. For example, flags of 0x3 install
        // them, while flags of 0x1 from a later setActivity leave the buttons untouched.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView1.setOnClickListener(mCallback27);
            this.mboundView2.setOnClickListener(mCallback28);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Id 1 comes from mCallback27 and id 2 from mCallback28. Unmatched ids do nothing.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                ConfirmTakeoverDeviceIdDialogActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickTakeOver();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                ConfirmTakeoverDeviceIdDialogActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickNotTakeOver();
                }
                break;
            }
        }
    }
}
