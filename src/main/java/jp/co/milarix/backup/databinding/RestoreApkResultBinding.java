/*
 * Binds a restore result layout to a RestoreApkResultActivity by giving its done button a click
 * callback that calls onCloseClick on the activity set at click time. The list view is found by
 * resource id and gets no bound values here.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.RestoreApkResultActivity;

public class RestoreApkResultBinding extends android.databinding.ViewDataBinding  implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Slot 2 is the list, found by id, so its tag is left alone.
        sViewsWithIds.put(R.id.list, 2);
    }
    // views
    public final android.widget.ListView appList;
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.Button doneButton;
    // variables
    private RestoreApkResultActivity activity;
    // listeners
    private final android.view.View.OnClickListener mCallback1;

    public RestoreApkResultBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots: 0 and 1 are tagged views, and 2 comes from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.appList = (android.widget.ListView) bindings[2];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.doneButton = (android.widget.Button) bindings[1];
        this.doneButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * 0x2 is the only bit executeBindings tests, so this is what attaches the done listener.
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
     * Bit 0x1 changes no view; the callback reads the activity at click time.
     */
    public void setActivity(RestoreApkResultActivity Activity) {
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

            this.doneButton.setOnClickListener(mCallback1);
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
        jp.co.milarix.backup.ui.activities.RestoreApkResultActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        // A click with no activity set does nothing.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {


            activity.onCloseClick();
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
            setActivity((RestoreApkResultActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
