/*
 * Connects the system-setting selection layout's views to fields and sends four kinds of click to
 * the activity given to setActivity. The constructor maps six views, builds four numbered
 * listeners and calls invalidateAll, so the first executeBindings pass attaches one each to the
 * image, the option row and the two buttons. When a view is clicked, _internalCallbackOnClick
 * switches on the listener's number and calls the matching activity method, skipping the call
 * while no activity is set. The activity only decides who receives clicks; no view state is bound
 * from it.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.SystemSettingSelectActivity;

/**
 * Binds the system-setting selection layout. Four clickable views send their clicks to the
 * activity through _internalCallbackOnClick(), and the force-restore checkbox is exposed by id.
 */
public class SystemSettingSelectBinding extends android.databinding.ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The force-restore checkbox is matched by id at index 5, after the five views at 0 to 4
        // whose tags are cleared below. No tag is cleared for this checkbox.
        sViewsWithIds.put(R.id.chk_system_force_restore, 5);
    }
    // views
    private final android.widget.LinearLayout rootLayout;
    /**
     * Public so callers can read or change the force-restore state directly; nothing in this class
     * touches it.
     */
    public final android.widget.CheckBox chkForceRestore;
    private final android.widget.Button buttonFirst;
    private final android.widget.Button buttonSecond;
    private final android.widget.ImageView imageView;
    public final android.widget.LinearLayout layoutOption;
    // variables
    private SystemSettingSelectActivity activity;
    // runtime
    private final android.view.View.OnClickListener clickListenerThree;
    private final android.view.View.OnClickListener clickListenerTwo;
    private final android.view.View.OnClickListener clickListenerFour;
    private final android.view.View.OnClickListener clickListenerOne;
    // dirty flags: 0x1 activity set, 0x2 full rebind requested
    private long dirtyFlags = -1L;

    public SystemSettingSelectBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots, for indices 0 to 5.
        final Object[] bindings = android.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.chkForceRestore = (android.widget.CheckBox) bindings[5];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.imageView = (android.widget.ImageView) bindings[1];
        this.imageView.setTag(null);
        this.buttonFirst = (android.widget.Button) bindings[3];
        this.buttonFirst.setTag(null);
        this.buttonSecond = (android.widget.Button) bindings[4];
        this.buttonSecond.setTag(null);
        this.layoutOption = (android.widget.LinearLayout) bindings[2];
        this.layoutOption.setTag(null);
        // Stores this binding on the root view, so the binding can be found again from that view.
        setRootTag(root);
        // These are created in the order 3, 2, 4, 1. Only the number matters: it selects the case
        // in _internalCallbackOnClick().
        clickListenerThree = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        clickListenerTwo = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        clickListenerFour = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        clickListenerOne = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, since only bit 0x2 drives anything in
                // executeBindings.
                dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first binding pass clears the flags, and true again
            // after each setActivity until the next pass.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setActivity(SystemSettingSelectActivity activity) {
        this.activity = activity;
        synchronized(this) {
            // Bit 0x1 is never tested in executeBindings, so the rebind requested below changes no
            // listener.
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear under one lock, so a flag set during the pass is kept for the
            // following one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.dialog.SystemSettingSelectActivity activity = this.activity;
        if ((dirtyFlags & 0x2L) != 0) {
                // Traced through the switch: imageView gets 1 (openHelp), buttonFirst gets 3
                // (onConfirm), buttonSecond gets 4 (onCancel) and layoutOption gets 2
                // (toggleOption). Giving a view a different listener here changes which activity
                // method it reaches.
                this.imageView.setOnClickListener(clickListenerOne);
                this.buttonFirst.setOnClickListener(clickListenerThree);
                this.buttonSecond.setOnClickListener(clickListenerFour);
                this.layoutOption.setOnClickListener(clickListenerTwo);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // Read at click time, so whichever activity was set most recently handles the click. While
        // it is null, every case is skipped.
        jp.co.milarix.backup.ui.dialog.SystemSettingSelectActivity activity = this.activity;

        switch(sourceId) {
            // The cases follow the order in which the listeners were created, not their numbers.
            // An unmatched id falls through and does nothing.
            case 3:
            {
                boolean hasActivity = (activity) != (null);
                if (hasActivity) {
                    activity.onConfirm();
                }
                break;
            }
            // The option row's own listener leads here. This binding attaches nothing to the
            // checkbox inside the row.
            case 2:
            {
                boolean hasActivity = (activity) != (null);
                if (hasActivity) {
                    activity.toggleOption();
                }
                break;
            }
            case 4:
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
                    activity.openHelp();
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
        // Only id 2 is accepted; it goes through setActivity, so the flag and the notification are
        // handled there.
        if (2 == variableId) {
            setActivity((SystemSettingSelectActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
