/*
 * Connects an inflated dialog layout to its activity. The constructor looks up the root layout,
 * three buttons and a message text view, creates one click listener per button, and marks the
 * bindings dirty. The first executeBindings pass attaches the listeners. After that, each click
 * goes through _internalCallbackOnClick, which forwards it to whatever activity is held at that
 * moment. Dirty state lives in mDirtyFlags and is read and cleared under this object's lock, so
 * setActivity and invalidateAll can run before or after the views are bound.
 */
package jp.co.milarix.backup.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;

public class UnlinkDboxDialogActivityBindingImpl extends UnlinkDboxDialogActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the one view with an id to slot 4 of the bindings array; mapBindings fills slots 0 to 3
     * without this table.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.txt_message, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.Button mboundView1;
    @NonNull
    private final android.widget.Button mboundView2;
    @NonNull
    private final android.widget.Button mboundView3;
    // OnClickListener
    private final android.view.View.OnClickListener mCallback245;
    /**
     * Each listener carries the source id, 1, 2 or 3, that _internalCallbackOnClick switches on;
     * the number in a field name is not that id, for example mCallback245 carries 3.
     */
    private final android.view.View.OnClickListener mCallback243;
    private final android.view.View.OnClickListener mCallback244;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public UnlinkDboxDialogActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root at 0, the three buttons at 1 to 3, and the message text view at 4
        // from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private UnlinkDboxDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means nothing observable is tracked, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Each view gets a null tag once it is held in a field, so the lookup leaves no tag on it.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // listeners
        mCallback245 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback243 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback244 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Sets bit 0x2 and schedules a rebind, so the listeners are attached on the first pass
        // even if no activity is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which drops any pending 0x1 bit; executeBindings never
                // acts on that bit anyway.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including a lone 0x1 left by setActivity.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 2 is the activity variable, the same id that setActivity passes to
        // notifyPropertyChanged; any other id is ignored and reported by returning false.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.dialog.UnlinkDBoxDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.dialog.UnlinkDBoxDialogActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Only bit 0x1 is set, so the rebind attaches nothing new: the listeners read
            // mActivity when clicked, so a new or null activity takes effect at the next click.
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
            // Copying and clearing under the lock means a setActivity call that races with this
            // pass sets its bit afterwards and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read but unused, since no view here shows activity data.
        jp.co.milarix.backup.ui.dialog.UnlinkDBoxDialogActivity activity = mActivity;
        // Example: after construction the flags are 0x2, so the first pass attaches all three
        // listeners; a later pass with only 0x1 skips this block.
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView1.setOnClickListener(mCallback243);
            this.mboundView2.setOnClickListener(mCallback244);
            this.mboundView3.setOnClickListener(mCallback245);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id given to each listener in the constructor: 1 comes from the button in
        // slot 1, 2 from slot 2, 3 from slot 3.
        switch(sourceId) {
            case 3: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.dialog.UnlinkDBoxDialogActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                // A click before setActivity, or after it was set to null, does nothing.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickBack();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.dialog.UnlinkDBoxDialogActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickRestore();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.dialog.UnlinkDBoxDialogActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    // Reached from the button in slot 2.
                    activity.onClickDocomoSite();
                }
                break;
            }
        }
    }
}
/* flag mapping
    flag 0 (0x1L): activity
    flag 1 (0x2L): null
flag mapping end*/
