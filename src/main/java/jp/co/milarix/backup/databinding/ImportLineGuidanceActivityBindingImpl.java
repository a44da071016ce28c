/*
 * Connects the two buttons of the import guidance layout to the bound ImportLineGuidanceActivity.
 * The constructor takes the root, both buttons and the id-located txtClickHere from the mapped
 * view array. It builds one click wrapper per button and marks everything dirty, so the first
 * executeBindings pass attaches them. Clicks reach _internalCallbackOnClick by source id and go to
 * whichever activity is held when the click happens. Setters and the binding pass share only
 * mDirtyFlags, and they guard it with synchronized(this).
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;

public class ImportLineGuidanceActivityBindingImpl extends ImportLineGuidanceActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // txt_click_here is found by its view id rather than by a binding tag, so this table puts
        // it in slot 3 of the mapped array. The constructor then hands it to the superclass as
        // txtClickHere.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_click_here, 3);
    }
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.Button mboundView1;
    private final android.widget.Button mboundView2;
    // listeners
    private final android.view.View.OnClickListener mCallback135;
    private final android.view.View.OnClickListener mCallback134;

    public ImportLineGuidanceActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Four slots: 0 is the root, 1 and 2 are the buttons, and 3 is txtClickHere.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ImportLineGuidanceActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            );
        // Every bit is set so the binding is pending at once; invalidateAll below narrows this to
        // 0x2.
        this.mDirtyFlags = 0xffffffffffffffffL;
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback135 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback134 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 alone gates attaching the listeners, so setting only that bit is enough
                // for a full rebind.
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
        // Id 2 is the only accepted variable; any other id returns false and changes nothing.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.js3.ImportLineGuidanceActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(jp.co.milarix.backup.ui.activities.js3.ImportLineGuidanceActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x1 is never tested in executeBindings. Clicks read mActivity when they happen,
            // so the listeners are not reattached.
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
            // Copying and clearing under the lock keeps bits set during this pass for the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.activities.js3.ImportLineGuidanceActivity activity = mActivity;
        if ((dirtyFlags & 0x2L) != 0) {

            // This runs on the first pass and after invalidateAll. txtClickHere gets no listener
            // here.
            this.mboundView1.setOnClickListener(mCallback134);
            this.mboundView2.setOnClickListener(mCallback135);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // While mActivity is null, a click on either button does nothing.
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.activities.js3.ImportLineGuidanceActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickTop();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.activities.js3.ImportLineGuidanceActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickStartLineApp();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
}
