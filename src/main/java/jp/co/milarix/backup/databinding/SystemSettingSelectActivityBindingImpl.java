/*
 * Wires the system setting selection layout to a SystemSettingSelectActivity. mapBindings collects
 * the layout's views into six slots, and the constructor keeps the ones it needs and creates four
 * click listeners. executeBindings attaches those listeners once, after invalidateAll. Each click
 * comes back through _internalCallbackOnClick, which reads the current activity at that moment and
 * calls the matching handler. mDirtyFlags is guarded by synchronizing on this: setActivity and
 * invalidateAll set bits and request a rebind, and executeBindings takes and clears them.
 */
package jp.co.milarix.backup.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;

public class SystemSettingSelectActivityBindingImpl extends SystemSettingSelectActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings gets null here.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views found by their id rather than by a binding tag, each mapped to its slot in the
     * bindings array; the force restore checkbox lands in slot 5.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.chk_system_force_restore, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.Button mboundView3;
    @NonNull
    private final android.widget.Button mboundView4;
    // listeners
    private final android.view.View.OnClickListener mCallbackDecision;
    private final android.view.View.OnClickListener mCallbackClose;
    private final android.view.View.OnClickListener mCallbackHelp;
    private final android.view.View.OnClickListener mCallbackSystemForceRestore;

    public SystemSettingSelectActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots, 0 to 5: the root, the image, the row layout, two buttons, and the checkbox
        // from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private SystemSettingSelectActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable local fields, since nothing in this layout listens for property changes;
        // the checkbox in slot 5 and the layout in slot 2 are handed to the base class fields.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.LinearLayout) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the tag that mapBindings used to find this view leaves the tag free for other
        // code; the same is done for each tagged view below.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.Button) bindings[4];
        this.mboundView4.setTag(null);
        this.rowSystemForceRestore.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallbackDecision = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallbackClose = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        mCallbackHelp = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallbackSystemForceRestore = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Must come after the listeners are created, because the rebind it requests is what
        // attaches them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 is dropped; nothing is lost, because
                // executeBindings here only acts on 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, and again after any
            // setActivity or invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the activity variable. Any other id returns false so the caller knows
        // this layout has no such variable, and a value of the wrong type fails the cast with
        // ClassCastException.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.dialog.SystemSettingSelectActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.dialog.SystemSettingSelectActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Sets the activity bit, which executeBindings here does not read: click handlers look
            // up mActivity when a click arrives, so swapping the activity needs no listener
            // change.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means a change made while bindings run
            // sets fresh bits for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // activity
        jp.co.milarix.backup.ui.dialog.SystemSettingSelectActivity Activity = mActivity;

        // Only a full invalidate attaches the listeners; flags of 0x1 from setActivity alone give
        // 0x1 & 0x2 = 0 and skip this block.
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView1.setOnClickListener(mCallbackHelp);
            this.mboundView3.setOnClickListener(mCallbackDecision);
            this.mboundView4.setOnClickListener(mCallbackClose);
            this.rowSystemForceRestore.setOnClickListener(mCallbackSystemForceRestore);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity
        jp.co.milarix.backup.ui.dialog.SystemSettingSelectActivity Activity = mActivity;


        // A click with no activity set is ignored, and an unknown sourceId matches no case and has
        // no effect.
        switch(sourceId) {
            case 1: {
                // Activity != null
                boolean Activity_JavaLangObjectNull = false;
                // Activity != null
                Activity_JavaLangObjectNull = (Activity) != (null);
                if (Activity_JavaLangObjectNull) {


                    Activity.onClickHelp();
                }
                break;
            }
            case 2: {
                // Activity != null
                boolean Activity_JavaLangObjectNull = false;
                // Activity != null
                Activity_JavaLangObjectNull = (Activity) != (null);
                if (Activity_JavaLangObjectNull) {


                    Activity.onClickSystemForceRestore();
                }
                break;
            }
            case 3: {
                // Activity != null
                boolean Activity_JavaLangObjectNull = false;
                // Activity != null
                Activity_JavaLangObjectNull = (Activity) != (null);
                if (Activity_JavaLangObjectNull) {


                    Activity.onClickDecision();
                }
                break;
            }
            case 4: {
                // Activity != null
                boolean Activity_JavaLangObjectNull = false;
                // Activity != null
                Activity_JavaLangObjectNull = (Activity) != (null);
                if (Activity_JavaLangObjectNull) {


                    Activity.onClickClose();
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
