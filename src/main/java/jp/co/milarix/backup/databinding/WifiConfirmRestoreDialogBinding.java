/*
 * Connects the Wi-Fi restore confirmation layout's views to fields and sends its two button clicks
 * to the activity given to setActivity. The constructor maps seven views, builds listeners 2 and 1
 * and calls invalidateAll, so the first executeBindings pass attaches number 1 to the positive
 * button and number 2 to the negative one. _internalCallbackOnClick turns those numbers into
 * onConfirm and onCancel on the activity it reads at click time. The radio group and its three
 * options are exposed as public fields and are not bound.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.WifiConfirmRestoreDialogActivity;

public class WifiConfirmRestoreDialogBinding extends android.databinding.ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.radio_group, 3);
        sViewsWithIds.put(R.id.radio_continue, 4);
        sViewsWithIds.put(R.id.radio_nomedia_continue, 5);
        // The radio group and its three options are matched by id at 3 to 6. The root and both
        // buttons take 0 to 2 and have their tags cleared below.
        sViewsWithIds.put(R.id.radio_wifi_config, 6);
    }
    // views
    private final android.widget.LinearLayout rootLayout;
    /**
     * Kept private, unlike the radio views; this class is what attaches their click handling.
     */
    private final android.widget.Button buttonPositive;
    private final android.widget.Button buttonNegative;
    public final android.widget.RadioButton radioContinue;
    public final android.widget.RadioGroup radioGroup;
    public final android.widget.RadioButton radioNomediaContinue;
    public final android.widget.RadioButton radioWifiConfig;
    // variables
    private WifiConfirmRestoreDialogActivity activity;
    // runtime
    private final android.view.View.OnClickListener clickListenerTwo;
    private final android.view.View.OnClickListener clickListenerOne;
    // dirty flags: 0x1 activity set, 0x2 full rebind requested
    private long dirtyFlags = -1L;

    public WifiConfirmRestoreDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots, for indices 0 to 6.
        final Object[] bindings = android.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.buttonPositive = (android.widget.Button) bindings[1];
        this.buttonPositive.setTag(null);
        this.buttonNegative = (android.widget.Button) bindings[2];
        this.buttonNegative.setTag(null);
        this.radioContinue = (android.widget.RadioButton) bindings[4];
        this.radioGroup = (android.widget.RadioGroup) bindings[3];
        this.radioNomediaContinue = (android.widget.RadioButton) bindings[5];
        this.radioWifiConfig = (android.widget.RadioButton) bindings[6];
        // Attaches this binding to the root view so the binding can be retrieved from it.
        setRootTag(root);
        // The numbers 2 and 1 given here are the sourceId values that _internalCallbackOnClick() switches on.
        clickListenerTwo = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        clickListenerOne = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment; a dropped 0x1 bit loses nothing, because only 0x2 is tested.
                dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first pass, and again after each setActivity until
            // the next pass.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setActivity(WifiConfirmRestoreDialogActivity activity) {
        // Only bit 0x1 is set, which executeBindings here never tests, so no view changes. _internalCallbackOnClick()
        // picks up the new activity on the next click.
        this.activity = activity;
        synchronized(this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // Copy and clear under one lock, so flags set during the pass wait for the following
            // one.
            this.dirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.dialog.WifiConfirmRestoreDialogActivity activity = this.activity;
        if ((dirtyFlags & 0x2L) != 0) {
                // Positive gets 1 and reaches onConfirm; negative gets 2 and reaches onCancel.
                this.buttonPositive.setOnClickListener(clickListenerOne);
                this.buttonNegative.setOnClickListener(clickListenerTwo);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // Read per click; with no activity set, neither button does anything.
        jp.co.milarix.backup.ui.dialog.WifiConfirmRestoreDialogActivity activity = this.activity;

        switch(sourceId) {
            // Cases appear in the order the listeners were created. An unmatched id falls through
            // silently.
            case 2:
            {
                boolean hasActivity = (activity) != (null);
                if (hasActivity) {
                    activity.onCancel();
                }
                break;
            }
            case 1:
            {
                boolean hasActivity = (activity) != (null);
                if (hasActivity) {
                    activity.onConfirm();
                }
                break;
            }
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields are registered, so there is nothing to report.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Other ids return false; an object of the wrong type under id 2 throws ClassCastException
        // at the cast.
        if (2 == variableId) {
            setActivity((WifiConfirmRestoreDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
