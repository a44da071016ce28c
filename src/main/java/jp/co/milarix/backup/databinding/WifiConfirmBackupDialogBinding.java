/*
 * Connects the Wi-Fi backup confirmation layout's views to fields and sends its positive and
 * negative button clicks to the activity given to setActivity. The constructor maps six views,
 * gives the two buttons fixed string tags, builds listeners 1 and 2 and calls invalidateAll, so
 * the first executeBindings pass attaches them. The two radio buttons and the do-not-display-again
 * checkbox are exposed only as public fields; this class never reads or writes their state.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.WifiConfirmBackupDialogActivity;

public class WifiConfirmBackupDialogBinding extends android.databinding.ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.radio_run_in_this_state, 3);
        sViewsWithIds.put(R.id.radio_wifi_config_backup, 4);
        // These three views are matched by id at 3 to 5; the root and both buttons take 0 to 2.
        sViewsWithIds.put(R.id.chk_do_not_display_again_wifi, 5);
    }
    // views
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.CheckBox checkDoNotDisplayAgain;
    public final android.widget.Button buttonNegative;
    public final android.widget.Button buttonPositive;
    public final android.widget.RadioButton radioRunInThisState;
    public final android.widget.RadioButton radioWifiConfigBackup;
    // variables
    private WifiConfirmBackupDialogActivity activity;
    // runtime
    private final android.view.View.OnClickListener clickListenerOne;
    private final android.view.View.OnClickListener clickListenerTwo;
    // dirty flags: 0x1 activity set, 0x2 full rebind requested
    private long dirtyFlags = -1L;

    public WifiConfirmBackupDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = android.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.buttonNegative = (android.widget.Button) bindings[2];
        // Instead of clearing the tag, this sets a string, so findViewWithTag with that string
        // returns the button.
        this.buttonNegative.setTag("negative_button");
        this.buttonPositive = (android.widget.Button) bindings[1];
        this.buttonPositive.setTag("positive_button");
        this.checkDoNotDisplayAgain = (android.widget.CheckBox) bindings[5];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.radioRunInThisState = (android.widget.RadioButton) bindings[3];
        this.radioWifiConfigBackup = (android.widget.RadioButton) bindings[4];
        // Attaches this binding to the root view so the binding can be retrieved from it.
        setRootTag(root);
        // The numbers 1 and 2 given here are the sourceId values that _internalCallbackOnClick() switches on.
        clickListenerOne = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        clickListenerTwo = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending 0x1, which executeBindings ignores anyway.
                dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True until a binding pass has zeroed the flags.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The new activity takes effect for the next click, because _internalCallbackOnClick() reads the field each time.
     */
    public void setActivity(WifiConfirmBackupDialogActivity activity) {
        this.activity = activity;
        synchronized(this) {
            dirtyFlags |= 1L;
        }
        // Reports the change under id 2, the same id that setVariable checks.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear in one locked step, so flags raised mid-pass are kept for the next
            // one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.dialog.WifiConfirmBackupDialogActivity activity = this.activity;
        if ((dirtyFlags & 0x2L) != 0) {
                // Negative gets 2 and reaches onCancel; positive gets 1 and reaches onConfirm.
                this.buttonNegative.setOnClickListener(clickListenerTwo);
                this.buttonPositive.setOnClickListener(clickListenerOne);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // While this is null, both cases skip their call and the click is lost.
        jp.co.milarix.backup.ui.dialog.WifiConfirmBackupDialogActivity activity = this.activity;

        switch(sourceId) {
            // Only ids 1 and 2 do anything; any other id falls through.
            case 1:
            {
                boolean hasActivity = (activity) != (null);
                if (hasActivity) {
                    activity.onConfirm();
                }
                break;
            }
            case 2:
            {
                boolean hasActivity = (activity) != (null);
                if (hasActivity) {
                    activity.onCancel();
                }
                break;
            }
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields are registered, so this always reports no change.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 2 routes through setActivity; every other id returns false.
        if (2 == variableId) {
            setActivity((WifiConfirmBackupDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
