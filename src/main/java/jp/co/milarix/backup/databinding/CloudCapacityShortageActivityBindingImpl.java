/*
 * Concrete binding for cloud_capacity_shortage_activity that turns four clicks into calls on the
 * bound activity. The constructor pulls seven views from the layout, builds four click callbacks
 * carrying source ids 1 to 4, and invalidates all bindings. The first executeBindings then
 * attaches those callbacks to the three buttons and btnDetails. A click comes back through
 * _internalCallbackOnClick, which uses the source id to pick the activity method and reads
 * mActivity at that moment. mDirtyFlags uses bit 0x1 for an activity change and 0x2 for the full
 * rebind, and only 0x2 touches the views.
 */
package jp.co.milarix.backup.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.CloudCapacityShortageActivity;

public class CloudCapacityShortageActivityBindingImpl extends CloudCapacityShortageActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These two ids fill slots 5 and 6, which become layoutDetail and webView; the other slots
        // are located through binding tags.
        sViewsWithIds.put(R.id.detail_container, 5);
        sViewsWithIds.put(R.id.web_detail_content, 6);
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
    // listeners
    private final android.view.View.OnClickListener mCallback89;
    private final android.view.View.OnClickListener mCallback88;
    private final android.view.View.OnClickListener mCallback90;
    private final android.view.View.OnClickListener mCallback91;

    public CloudCapacityShortageActivityBindingImpl(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The bindings array has 7 slots: 0 is the root, 1–3 are the buttons, 4 is btnDetails, and
        // 5 and 6 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private CloudCapacityShortageActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.webkit.WebView) bindings[6]
            );
        // Clearing the tags that were used to locate these views frees them for other use;
        // layoutDetail and webView, located by id, are left alone.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        this.btnDetails.setTag(null);
        setRootTag(root);
        // listeners
        mCallback89 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback88 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback90 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback91 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment also drops any pending 0x1 bit, which executeBindings does not
                // consult anyway.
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
        // Id 2 matches the id sent to notifyPropertyChanged in setActivity. Any other id returns
        // false, and a value of another type throws ClassCastException.
        if (2 == variableId) {
            setActivity((CloudCapacityShortageActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable CloudCapacityShortageActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners of the binding are told the activity changed; the click listeners need no
        // rewiring because they look up mActivity on each click.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound (local field count 0), so this always reports no change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing together under the lock ensures that bits set by a concurrent
        // setter lead to another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.activities.CloudCapacityShortageActivity activity = mActivity;
        // Button 1 is wired to source 1, button 2 to 2, button 3 to 3, and btnDetails to 4. A
        // change to the activity alone does not rerun this.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView1.setOnClickListener(mCallback88);
            this.mboundView2.setOnClickListener(mCallback89);
            this.mboundView3.setOnClickListener(mCallback90);
            this.btnDetails.setOnClickListener(mCallback91);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source 1, the first button, calls cancel4; 2 calls confirm; 3 calls onHelpClicked; 4
        // calls toggleDetails. Each branch rereads mActivity and skips the call when it is null,
        // so clicks before setActivity do nothing.
        switch(sourceId) {
            case 2: {
                jp.co.milarix.backup.ui.activities.CloudCapacityShortageActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.confirm();
                }
                break;
            }
            case 1: {
                jp.co.milarix.backup.ui.activities.CloudCapacityShortageActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.cancel4();
                }
                break;
            }
            case 3: {
                jp.co.milarix.backup.ui.activities.CloudCapacityShortageActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onHelpClicked();
                }
                break;
            }
            case 4: {
                jp.co.milarix.backup.ui.activities.CloudCapacityShortageActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.toggleDetails();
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
