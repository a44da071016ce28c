/*
 * Connects the sync-account restore confirmation layout's views to fields and sends its two button
 * clicks to whichever activity was last passed to setActivity. The constructor maps the view tree
 * once, creates two numbered listeners and calls invalidateAll, so the first executeBindings pass
 * attaches them. Each click carries its listener's number into _internalCallbackOnClick, which
 * reads the activity field at that moment and does nothing while it is null. No view content is
 * bound from the activity; setActivity and setVariable only change who receives later clicks.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.SyncAccountRestoreConfirmDialogActivity;

/**
 * Binds the sync-account restore confirmation layout. Two buttons send their clicks to the
 * activity through _internalCallbackOnClick(), and the list is exposed by id so it can be filled elsewhere.
 */
public class SyncAccountRestoreConfirmDialogBinding extends android.databinding.ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the list is matched by id. The root and both buttons fill indices 0 to 2 and have
        // their tags cleared below, so 3 is the next free slot.
        sViewsWithIds.put(R.id.list, 3);
    }
    // views
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.Button buttonFirst;
    private final android.widget.Button buttonSecond;
    public final android.widget.ListView list;
    // variables
    private SyncAccountRestoreConfirmDialogActivity activity;
    // runtime
    private final android.view.View.OnClickListener clickListenerOne;
    private final android.view.View.OnClickListener clickListenerTwo;
    // dirty flags: 0x1 activity set, 0x2 full rebind requested
    private long dirtyFlags = -1L;

    public SyncAccountRestoreConfirmDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots, for indices 0 to 3. Each cast below must match the view type the layout
        // places there, or construction fails with ClassCastException.
        final Object[] bindings = android.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.list = (android.widget.ListView) bindings[3];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clearing the tag removes the marker the mapping step used, which leaves the view's tag
        // empty.
        this.rootLayout.setTag(null);
        this.buttonFirst = (android.widget.Button) bindings[1];
        this.buttonFirst.setTag(null);
        this.buttonSecond = (android.widget.Button) bindings[2];
        this.buttonSecond.setTag(null);
        setRootTag(root);
        // The numbers 1 and 2 given here are the sourceId values that _internalCallbackOnClick() switches on.
        clickListenerOne = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        clickListenerTwo = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment drops any pending 0x1 bit. That loses nothing, because
                // executeBindings tests only 0x2.
                dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, so this stays true from construction until the first
            // executeBindings run zeroes the flags.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets 0x1 under the lock and asks for a rebind. That pass tests only 0x2, so it leaves every
     * view as it was.
     */
    public void setActivity(SyncAccountRestoreConfirmDialogActivity activity) {
        this.activity = activity;
        synchronized(this) {
            dirtyFlags |= 1L;
        }
        // Reports the change under id 2, the same id that setVariable accepts for the activity.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The copy and the reset happen in one locked step, so bits set while views are being
            // updated survive for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.dialog.SyncAccountRestoreConfirmDialogActivity activity = this.activity;
        // Listeners are attached only on a full rebind. setActivity needs no reattach, because _internalCallbackOnClick()
        // reads the activity at click time.
        if ((dirtyFlags & 0x2L) != 0) {
                this.buttonFirst.setOnClickListener(clickListenerOne);
                this.buttonSecond.setOnClickListener(clickListenerTwo);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // The field is read once per click. A click before setActivity, or after
        // setActivity(null), is dropped.
        jp.co.milarix.backup.ui.dialog.SyncAccountRestoreConfirmDialogActivity activity = this.activity;

        switch(sourceId) {
            // buttonFirst carries listener 1 and reaches onRestoreAllClicked; buttonSecond carries
            // 2 and reaches onRestoreSelectedClicked. Any other id matches no case and does
            // nothing.
            case 1:
            {
                boolean hasActivity = (activity) != (null);
                if (hasActivity) {
                    activity.onRestoreAllClicked();
                }
                break;
            }
            case 2:
            {
                boolean hasActivity = (activity) != (null);
                if (hasActivity) {
                    activity.onRestoreSelectedClicked();
                }
                break;
            }
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base constructor was given zero observed fields, so there is never a field change to
        // report.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Other ids return false, telling the caller the variable is not part of this layout. An
        // object of the wrong type under id 2 throws ClassCastException at the cast.
        if (2 == variableId) {
            setActivity((SyncAccountRestoreConfirmDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
