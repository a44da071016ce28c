/*
 * Wires the two buttons of the Wi-Fi backup confirmation layout to its activity. The constructor
 * maps six view slots, sets the buttons' tags, creates listeners with source ids 1 and 2, and
 * invalidates. The first executeBindings pass sees bit 0x2 and attaches the listeners. Each click
 * passes through _internalCallbackOnClick, which calls the activity held at that moment and does
 * nothing while it is null. mDirtyFlags is shared by the setters and the binding pass and is only
 * touched under this object's lock.
 */
package jp.co.milarix.backup.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;

public class WifiConfirmBackupDialogActivityBindingImpl extends WifiConfirmBackupDialogActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slots 3 to 5 hold the views reached by id; slots 0 to 2 hold the root and the two
        // buttons.
        sViewsWithIds.put(R.id.radio_run_in_this_state, 3);
        sViewsWithIds.put(R.id.radio_wifi_config_backup, 4);
        sViewsWithIds.put(R.id.chk_do_not_display_again_wifi, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // OnClickListener
    private final android.view.View.OnClickListener mCallback137;
    /**
     * mCallback137 carries source id 1 and mCallback138 carries id 2; the ids, not the field
     * names, decide which activity method runs.
     */
    private final android.view.View.OnClickListener mCallback138;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public WifiConfirmBackupDialogActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots, 0 to 5: root, two buttons, then the three views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private WifiConfirmBackupDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 becomes btnBack and slot 1 becomes btnDecision; the argument order must match the
        // superclass constructor, since both buttons share a type and a swap would still compile.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[1]
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioButton) bindings[4]
            );
        // After the lookup the two buttons are given these string tags, while the root's tag is
        // cleared to null.
        this.btnBack.setTag("negative_button");
        this.btnDecision.setTag("positive_button");
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback137 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback138 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Sets bit 0x2 so the first pass attaches both listeners, even if no activity is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment drops any pending 0x1 bit, which executeBindings does not act
                // on.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 2 is the activity variable, matching notifyPropertyChanged(2) in setActivity; any
        // other id returns false.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.dialog.WifiConfirmBackupDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.dialog.WifiConfirmBackupDialogActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Only bit 0x1 is set, so the rebind changes no view: the listeners read mActivity at
            // click time.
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
            // Copying and clearing under the lock lets a concurrent setActivity set its bit again
            // for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.dialog.WifiConfirmBackupDialogActivity activity = mActivity;
        if ((dirtyFlags & 0x2L) != 0) {

            // btnBack gets the id-2 listener and btnDecision the id-1 listener. Example: after
            // construction the flags are 0x2, so both are attached in the first pass, while a pass
            // holding only 0x1 skips this block.
            this.btnBack.setOnClickListener(mCallback138);
            this.btnDecision.setOnClickListener(mCallback137);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            // Source id 1 comes from btnDecision.
            case 1: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.dialog.WifiConfirmBackupDialogActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                // A click before setActivity, or after setting it to null, does nothing.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickDecision();
                }
                break;
            }
            // Source id 2 comes from btnBack.
            case 2: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.dialog.WifiConfirmBackupDialogActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickBack();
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
