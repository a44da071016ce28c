/*
 * Connects the inquiry layout's TextView and its inner LinearLayout to click handlers on the bound
 * InquiryPreferenceActivity. The constructor takes the root and both views from the mapped view
 * array and builds one click wrapper per view. It then marks the binding dirty, so the first
 * executeBindings pass attaches the wrappers. Clicks reach _internalCallbackOnClick by source id
 * and call whichever activity is held at that moment. Setters and the binding pass share only
 * mDirtyFlags, and they guard it with synchronized(this).
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

public class InquiryPreferenceActivityBindingImpl extends InquiryPreferenceActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.TextView mboundView1;
    private final android.widget.LinearLayout mboundView2;
    // listeners
    private final android.view.View.OnClickListener mCallback78;
    private final android.view.View.OnClickListener mCallback77;

    public InquiryPreferenceActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Three slots: 0 is the root, 1 is the TextView and 2 is the inner LinearLayout. There are
        // no id-only views, so every slot is found by its binding tag.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private InquiryPreferenceActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        // Every bit is set so the binding counts as pending; invalidateAll below leaves just 0x2.
        this.mDirtyFlags = 0xffffffffffffffffL;
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback78 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback77 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the only bit that causes executeBindings to attach the listeners.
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
        // Id 2 is the only accepted variable; any other id returns false.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.preference.InquiryPreferenceActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(jp.co.milarix.backup.ui.preference.InquiryPreferenceActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x1 is not tested in executeBindings. Each click reads mActivity itself, so
            // swapping the activity needs no reattachment.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so there are no observed fields to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setter that runs during this pass
            // schedules a new pass instead of losing its bit.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.preference.InquiryPreferenceActivity activity = mActivity;
        if ((dirtyFlags & 0x2L) != 0) {

            // Example: after the constructor the flags are 0x2, so both views get wrappers. A lone
            // setActivity gives 0x1 and skips this block.
            this.mboundView1.setOnClickListener(mCallback77);
            this.mboundView2.setOnClickListener(mCallback78);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // A null mActivity turns both clicks into no-ops.
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.preference.InquiryPreferenceActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickInquiry();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.preference.InquiryPreferenceActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickFaq();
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
