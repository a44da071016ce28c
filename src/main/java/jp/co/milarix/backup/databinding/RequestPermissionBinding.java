/*
 * Binds a permission-request layout to a RequestPermissionActivity: its grant button gets a click
 * callback that calls requestPermission on the activity set at click time. Both views are located
 * by binding tag, and nothing else is bound.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.ui.activities.RequestPermissionActivity;

public class RequestPermissionBinding extends android.databinding.ViewDataBinding  implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Null because both views are located by binding tag.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.Button grantButton;
    // variables
    private RequestPermissionActivity activity;
    // listeners
    private final android.view.View.OnClickListener mCallback1;

    public RequestPermissionBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Two slots: the root layout at 0 and the grant button at 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.grantButton = (android.widget.Button) bindings[1];
        this.grantButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * 0x2 is the only bit executeBindings tests, so this is what attaches the grant listener.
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
     * Bit 0x1 drives no view; the callback reads the activity field when clicked.
     */
    public void setActivity(RequestPermissionActivity Activity) {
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

        if ((dirtyFlags & 0x2L) != 0) {

            this.grantButton.setOnClickListener(mCallback1);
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
        // activity
        jp.co.milarix.backup.ui.activities.RequestPermissionActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        // A click before setActivity, or after it is set to null, does nothing.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {


            activity.requestPermission();
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Any other id returns false; a value of another type makes the cast throw.
        if (2 == variableId) {
            setActivity((RequestPermissionActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
