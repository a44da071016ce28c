/*
 * Binds a layout with a select-all checkbox, a list and a button to an
 * ImportApplicationListActivity. The constructor fills four view slots and gives the checkbox and
 * the button listeners with source ids 1 and 2, then invalidates so the first binding pass
 * attaches them. Each click comes back through _internalCallbackOnClick, which forwards it to the
 * activity set at that moment, or drops it when none is set.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.generated.callback.OnClickListener;

public class EasyImportApplicationListBindingImpl extends EasyImportApplicationListBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the list is found by id, in slot 3; slots 0 to 2 are the root, the checkbox and the
        // button, and the list gets no listener here.
        sViewsWithIds.put(R.id.list_app, 3);
    }
    /**
     * Bit 0x1 records a new activity and bit 0x2 a full rebind; both are only read or written
     * under synchronized(this).
     */
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.Button mboundView2;
    // listeners
    private final View.OnClickListener mCallback151;
    /**
     * mCallback150 carries source id 1 for the checkbox, and mCallback151 carries id 2 for the
     * button in slot 2.
     */
    private final View.OnClickListener mCallback150;

    public EasyImportApplicationListBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private EasyImportApplicationListBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[1]
            , (android.widget.ListView) bindings[3]
            );
        this.chkSelectApkAll.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        // Attaches this binding to the root view, so looking up the binding for that view returns
        // this instance.
        setRootTag(root);
        // listeners
        mCallback151 = new OnClickListener(this, 2);
        mCallback150 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than ORing drops a pending 0x1, which executeBindings never
                // reads.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether from invalidateAll or setActivity, counts as pending until
            // executeBindings clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 2 is the activity variable; other ids return false, so the caller knows the layout
        // has no such variable.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.easy.ImportApplicationListActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(jp.co.milarix.backup.ui.activities.easy.ImportApplicationListActivity Activity) {
        this.mActivity = Activity;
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
        jp.co.milarix.backup.ui.activities.easy.ImportApplicationListActivity activity = mActivity;
        // Bit 0x1 alone skips this block, because the listeners already look up mActivity on each
        // click.
        if ((dirtyFlags & 0x2L) != 0) {

            this.chkSelectApkAll.setOnClickListener(mCallback150);
            this.mboundView2.setOnClickListener(mCallback151);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // activity
        jp.co.milarix.backup.ui.activities.easy.ImportApplicationListActivity activity = mActivity;



        // For id 1 the checkbox has already toggled itself before its click listener runs, so
        // onClickSelectAllChk sees the new checked state; id 2 is the button.
        switch(sourceId) {
            case 1: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickSelectAllChk();
                }
                break;
            }
            case 2: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickSelectAppInstall();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields are tracked: super received a local field
        // count of 0.
        return false;
    }

}
