/*
 * Connects the unlink dialog's views to fields and sends three button clicks to the activity last
 * passed to setActivity. The constructor maps five views, builds listeners numbered 1 to 3 and
 * calls invalidateAll, so the first executeBindings pass attaches them. Each click reaches
 * _internalCallbackOnClick with its listener's number, which selects the activity method and skips
 * the call while the activity is null.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.UnlinkDBoxDialogActivity;

/**
 * Binds the unlink dialog layout. Three buttons send their clicks to the activity through _internalCallbackOnClick(), and
 * the message text is exposed by id.
 */
public class UnlinkDBoxDialogBinding extends android.databinding.ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The message text is the only view matched by id, at 4, after the root and the three
        // buttons at 0 to 3.
        sViewsWithIds.put(R.id.txt_message, 4);
    }
    // views
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.Button buttonFirst;
    private final android.widget.Button buttonSecond;
    private final android.widget.Button buttonThird;
    /**
     * Public so callers can fill in the message; this binding never writes to it.
     */
    public final android.widget.TextView textMessage;
    // variables
    private UnlinkDBoxDialogActivity activity;
    // runtime
    private final android.view.View.OnClickListener clickListenerTwo;
    private final android.view.View.OnClickListener clickListenerThree;
    private final android.view.View.OnClickListener clickListenerOne;
    // dirty flags: 0x1 activity set, 0x2 full rebind requested
    private long dirtyFlags = -1L;

    public UnlinkDBoxDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots, for indices 0 to 4.
        final Object[] bindings = android.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.buttonFirst = (android.widget.Button) bindings[1];
        this.buttonFirst.setTag(null);
        this.buttonSecond = (android.widget.Button) bindings[2];
        this.buttonSecond.setTag(null);
        this.buttonThird = (android.widget.Button) bindings[3];
        this.buttonThird.setTag(null);
        this.textMessage = (android.widget.TextView) bindings[4];
        // Attaches this binding to the root view so the binding can be retrieved from it.
        setRootTag(root);
        // The numbers 2, 3 and 1 given here are the sourceId values that _internalCallbackOnClick() switches on.
        clickListenerTwo = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        clickListenerThree = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        clickListenerOne = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR; only 0x2 matters to executeBindings.
                dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True until a binding pass zeroes the flags, including the pass that follows each
            // setActivity.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setActivity(UnlinkDBoxDialogActivity activity) {
        this.activity = activity;
        // Bit 0x1 is not tested in executeBindings, so the rebind requested below leaves the
        // listeners as they are.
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
            // Copy and reset under one lock, so bits set during the pass carry over to the next
            // one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.dialog.UnlinkDBoxDialogActivity activity = this.activity;
        if ((dirtyFlags & 0x2L) != 0) {
                // Traced through the switch: buttonFirst gets 1 (openUnlinkInfo), buttonSecond
                // gets 2 (openServiceInfo) and buttonThird gets 3 (closeDialog).
                this.buttonFirst.setOnClickListener(clickListenerOne);
                this.buttonSecond.setOnClickListener(clickListenerTwo);
                this.buttonThird.setOnClickListener(clickListenerThree);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // Read per click, so a later setActivity takes effect on the next click without a rebind.
        jp.co.milarix.backup.ui.dialog.UnlinkDBoxDialogActivity activity = this.activity;

        switch(sourceId) {
            // An id outside 1 to 3 matches no case and does nothing.
            case 2:
            {
                boolean hasActivity = (activity) != (null);
                if (hasActivity) {
                    activity.openServiceInfo();
                }
                break;
            }
            // The dialog closes only through the activity. With no activity set, the third button
            // does nothing.
            case 3:
            {
                boolean hasActivity = (activity) != (null);
                if (hasActivity) {
                    activity.closeDialog();
                }
                break;
            }
            case 1:
            {
                boolean hasActivity = (activity) != (null);
                if (hasActivity) {
                    activity.openUnlinkInfo();
                }
                break;
            }
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields are registered, so there is never a change to report.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Other ids return false; a wrong type under id 2 throws ClassCastException at the cast.
        if (2 == variableId) {
            setActivity((UnlinkDBoxDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
