/*
 * Binds a layout made of a root LinearLayout and one Button, and sends button clicks to the
 * activity's onClickTop. The constructor maps both views from the root, makes one click callback
 * with source id 1 and marks the whole binding dirty. executeBindings then attaches that callback
 * to the button. mDirtyFlags is the state shared between the setters, invalidateAll and
 * executeBindings, and every access to it is guarded by synchronized(this). A click reads
 * mActivity at the moment it happens, so an activity set after binding still receives clicks
 * without another rebind.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

public class RestoreApplicationResultActivityBindingImpl extends RestoreApplicationResultActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    /**
     * Bit 0x1 marks a changed activity and bit 0x2 marks a full rebind; starting at -1 sets every
     * bit before the constructor's invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.Button mboundView1;
    // listeners
    private final android.view.View.OnClickListener mCallback31;

    public RestoreApplicationResultActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings collects 2 views; the casts below show index 0 is the root layout and index
        // 1 the button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private RestoreApplicationResultActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback31 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This plain assignment drops any pending 0x1 bit, but only the 0x2 bit drives a
                // view update here.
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

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 2 is the same id passed to notifyPropertyChanged in setActivity; any other id returns
        // false, meaning this layout has no such variable.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.RestoreApplicationResultActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(jp.co.milarix.backup.ui.activities.RestoreApplicationResultActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // OR keeps a pending 0x2 bit so a full rebind is not lost when the activity changes
            // first.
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
            // The flags are copied and cleared in one locked step, so a flag set while binding
            // runs schedules another pass instead of being erased.
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.activities.RestoreApplicationResultActivity activity = mActivity;
        // Only invalidateAll sets 0x2, so the listener is attached after construction and after
        // each invalidateAll; setting the activity alone (0x1) changes nothing here.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView1.setOnClickListener(mCallback31);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // activity
        jp.co.milarix.backup.ui.activities.RestoreApplicationResultActivity activity = mActivity;



        // With no activity set yet, a click does nothing instead of throwing.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {


            activity.onClickTop();
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base constructor received a field count of 0, so no observed field exists and this
        // always reports no change.
        return false;
    }
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
}
