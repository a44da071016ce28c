/*
 * Connects the button of notice_purchase_information to the bound activity. The constructor
 * collects three views (root LinearLayout at slot 0, button at 1, WebView at 2), creates one click
 * callback with source id 1 and invalidates. executeBindings then installs that callback on the
 * button. _internalCallbackOnClick, which implements the callback's Listener interface, reads
 * mActivity at click time and calls onCloseButtonClick when it is non-null.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

public class NoticePurchaseInformationBindingImpl extends NoticePurchaseInformationBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Only the WebView is found by id; the root and the button fill slots 0 and 1.
        sViewsWithIds.put(jp.co.milarix.backup.R.id.web_notice, 2);
    }
    /**
     * All bits stay set until the constructor's invalidateAll narrows the value to 0x2.
     */
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.Button mboundView1;
    // listeners
    private final android.view.View.OnClickListener mCallback131;

    public NoticePurchaseInformationBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private NoticePurchaseInformationBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.webkit.WebView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback131 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-invalidate bit, distinct from the activity bit 0x1.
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
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            // activity
            case 2 :
                setActivity((jp.co.milarix.backup.ui.activities.NoticePurchaseInformationActivity) variable);
                return true;
        }
        // Ids other than the activity return false and store nothing.
        return false;
    }

    @Override
    public void setActivity(jp.co.milarix.backup.ui.activities.NoticePurchaseInformationActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of property 2 learn of the new activity before the rebind is scheduled.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.activities.NoticePurchaseInformationActivity activity = mActivity;
        // Keyed on the invalidate bit only. A new activity (bit 0x1) leaves the listener as it is,
        // since the click handler looks up mActivity itself.
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView1.setOnClickListener(mCallback131);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        jp.co.milarix.backup.ui.activities.NoticePurchaseInformationActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        // A click before setActivity, or after the activity is set to null, does nothing.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {




            activity.onCloseButtonClick();
        }
    }
}
