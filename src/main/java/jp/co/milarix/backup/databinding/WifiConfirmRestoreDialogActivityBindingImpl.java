/*
 * Wires the two buttons of the Wi-Fi restore confirmation layout to its activity. The constructor
 * maps seven view slots, clears the tags on the root and buttons, creates listeners with source
 * ids 1 and 2, and invalidates. The first executeBindings pass sees bit 0x2 and attaches the
 * listeners. A click reaches _internalCallbackOnClick, which calls the activity held at that
 * moment or does nothing if there is none. mDirtyFlags is shared between the setters and the
 * binding pass and is read and written only under this object's lock.
 */
package jp.co.milarix.backup.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;

public class WifiConfirmRestoreDialogActivityBindingImpl extends WifiConfirmRestoreDialogActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slots 3 to 6 hold the radio group and the three radio buttons reached by id; slots 0 to
        // 2 are the root and the two buttons.
        sViewsWithIds.put(R.id.radio_group, 3);
        sViewsWithIds.put(R.id.radio_continue, 4);
        sViewsWithIds.put(R.id.radio_nomedia_continue, 5);
        sViewsWithIds.put(R.id.radio_wifi_config, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.Button mboundView1;
    @NonNull
    private final android.widget.Button mboundView2;
    // OnClickListener
    private final android.view.View.OnClickListener mCallback98;
    /**
     * mCallback98 carries source id 1 and mCallback99 carries id 2; _internalCallbackOnClick
     * dispatches on these ids.
     */
    private final android.view.View.OnClickListener mCallback99;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public WifiConfirmRestoreDialogActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots, 0 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private WifiConfirmRestoreDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 becomes radioContinue, 3 radioGroup, 5 radioNomediaContinue and 6
        // radioWifiConfig; this order must match the superclass constructor's parameters.
        super(bindingComponent, root, 0
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.RadioGroup) bindings[3]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.RadioButton) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root and both buttons get a null tag once they are held in fields.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback98 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback99 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Sets bit 0x2 so the listeners are attached on the first pass even without an activity.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment drops any pending 0x1, which executeBindings does not act on.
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
        // Id 2 is the activity variable, matching notifyPropertyChanged(2) in setActivity; other
        // ids return false and are ignored.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.dialog.WifiConfirmRestoreDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.dialog.WifiConfirmRestoreDialogActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Only bit 0x1 is set, so the rebind changes no view; the listeners read mActivity
            // when clicked.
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
            // Copying and clearing under the lock lets a concurrent setActivity mark its bit for a
            // later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.dialog.WifiConfirmRestoreDialogActivity activity = mActivity;
        if ((dirtyFlags & 0x2L) != 0) {

            // Example: after construction the flags are 0x2, so the slot-1 button gets the id-1
            // listener and the slot-2 button gets the id-2 listener; a pass holding only 0x1 skips
            // this block.
            this.mboundView1.setOnClickListener(mCallback98);
            this.mboundView2.setOnClickListener(mCallback99);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            // Source id 2 comes from the button in slot 2.
            case 2: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.dialog.WifiConfirmRestoreDialogActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                // A click before setActivity, or after setting it to null, does nothing.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onBackButtonClick();
                }
                break;
            }
            // Source id 1 comes from the button in slot 1.
            case 1: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.dialog.WifiConfirmRestoreDialogActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onDecisionButtonClick();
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
