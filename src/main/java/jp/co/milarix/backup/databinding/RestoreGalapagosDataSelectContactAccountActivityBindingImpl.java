/*
 * Connects the contact-account selection layout to its activity. The constructor finds the root
 * LinearLayout, a Button and the ListView once, and a click on the button is routed to the
 * activity's onClickOk. Changes are tracked in a dirty-flag long guarded by synchronized(this):
 * setActivity sets 0x1, invalidateAll sets 0x2, and executeBindings takes and clears the flags
 * before acting. Only the 0x2 pass attaches the click listener, and that listener reads mActivity
 * at click time, so it can be attached before any activity is set.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;

public class RestoreGalapagosDataSelectContactAccountActivityBindingImpl extends RestoreGalapagosDataSelectContactAccountActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The list has an id, so mapBindings places it in slot 2 of the bindings array; slots 0
        // and 1 hold the root and the button.
        sViewsWithIds.put(R.id.list, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.Button mboundView1;
    // listeners
    private final android.view.View.OnClickListener mCallback62;

    public RestoreGalapagosDataSelectContactAccountActivityBindingImpl(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns an array of 3 bound views, which the private constructor casts into
        // fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private RestoreGalapagosDataSelectContactAccountActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields, which matches onFieldChange never reporting a change.
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback62 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with 0x2 instead of ORing them in; 0x2 is the bit that makes
                // executeBindings reattach the click listener.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 2 is accepted, which is the same id that setActivity passes to
        // notifyPropertyChanged; any other id returns false so the caller can tell the variable
        // was not taken.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataSelectContactAccountActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActivity(@Nullable jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataSelectContactAccountActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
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
            // The flags are copied and zeroed under the lock, so a setter that runs during this
            // pass keeps its bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataSelectContactAccountActivity activity = mActivity;
        if ((dirtyFlags & 0x2L) != 0) {

            // The listener is attached only on a full rebind (0x2); setting the activity alone
            // (0x1) leaves the button untouched.
            this.mboundView1.setOnClickListener(mCallback62);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataSelectContactAccountActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        // mActivity was copied into a local first, so a concurrent setActivity(null) cannot clear
        // it between the check and the call. With no activity set, the click does nothing.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {




            activity.onClickOk();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
}
