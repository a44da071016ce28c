/*
 * Binds the APK backup result layout so that its single button calls the activity's onClickTop.
 * The constructor maps three slots, keeps the root and the button, wraps this binding in a
 * callback with source id 1, and marks bit 0x2 dirty. executeBindings installs that callback only
 * when bit 0x2 is set. Because the callback reads mActivity when clicked, setActivity only stores
 * the value and sets bit 0x1, without rewiring the button.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import jp.co.milarix.backup.R;

public class BackupApkResultActivityBindingImpl extends BackupApkResultActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The list is found by id into slot 2, which goes to the superclass.
        sViewsWithIds.put(R.id.list, 2);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * Button in slot 1 that receives the single callback.
     */
    private final android.widget.Button mboundView1;
    // listeners
    private final android.view.View.OnClickListener mCallback209;

    public BackupApkResultActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BackupApkResultActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback209 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only this bit causes executeBindings to install the button listener. The 0x1 bit
                // from setActivity leaves it alone.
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
        // Variable id 2 is the activity. Any other id returns false.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.BackupApkResultActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(jp.co.milarix.backup.ui.activities.BackupApkResultActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The listener is installed on the first pass and after invalidateAll; an activity change
        // alone, with flags at 0x1, skips this block.
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView1.setOnClickListener(mCallback209);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity
        jp.co.milarix.backup.ui.activities.BackupApkResultActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        // sourceId is not checked because every click in this layout comes from the one button.
        activityJavaLangObjectNull = (activity) != (null);
        // A click while no activity is set does nothing.
        if (activityJavaLangObjectNull) {
            activity.onClickTop();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
}
