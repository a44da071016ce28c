/*
 * Connects the three text rows of the help screen to click handlers on the bound
 * HelpPreferenceActivity. The constructor takes the root and the three TextViews from the mapped
 * view array and builds one click wrapper per row. It then marks the binding dirty, so the first
 * executeBindings pass attaches the wrappers. A click reaches _internalCallbackOnClick with its
 * wrapper's source id, which forwards it to the activity held at that moment. Setters and the
 * binding pass share only mDirtyFlags, and they guard it with synchronized(this).
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

public class HelpPreferenceActivityBindingImpl extends HelpPreferenceActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.TextView mboundView1;
    private final android.widget.TextView mboundView2;
    private final android.widget.TextView mboundView3;
    // listeners
    private final android.view.View.OnClickListener mCallback56;
    private final android.view.View.OnClickListener mCallback57;
    private final android.view.View.OnClickListener mCallback55;

    public HelpPreferenceActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 4 is the size of the array that mapBindings fills, one slot per tagged view: slot 0
        // is the root and slots 1 to 3 are the rows cast below. Adding or reordering tagged views
        // in the layout means changing this count and those casts together.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private HelpPreferenceActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        // Every bit is set so the binding counts as pending from the start; the invalidateAll call
        // at the end narrows this to 0x2.
        this.mDirtyFlags = 0xffffffffffffffffL;
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the binding tag that mapBindings used to locate this view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // listeners
        mCallback56 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback57 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback55 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, because bit 0x2 is the only bit executeBindings
                // tests before attaching the listeners.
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
        // Id 2 is the only variable this layout takes, and notifyPropertyChanged uses the same id.
        // Any other id returns false and changes nothing.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.preference.HelpPreferenceActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(jp.co.milarix.backup.ui.preference.HelpPreferenceActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // This sets only bit 0x1, which executeBindings never tests, so the listeners are not
            // reattached. They don't need to be, because each click reads mActivity afresh.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observed field can mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a setter that runs during this
            // pass sets new bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.preference.HelpPreferenceActivity activity = mActivity;
        if ((dirtyFlags & 0x2L) != 0) {

            // Example: after the constructor the flags are 0x2, so all three rows get their
            // wrappers. A later setActivity on its own gives 0x1, and this block is skipped.
            this.mboundView1.setOnClickListener(mCallback55);
            this.mboundView2.setOnClickListener(mCallback56);
            this.mboundView3.setOnClickListener(mCallback57);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case does nothing while mActivity is null, so clicks before setActivity or after
        // setActivity(null) are ignored. Id 1 calls onClickAboutJsBackup, 2 calls onClickHelp and
        // 3 calls onClickVersionInfo.
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.preference.HelpPreferenceActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickHelp();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.preference.HelpPreferenceActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickVersionInfo();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.preference.HelpPreferenceActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickAboutJsBackup();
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
