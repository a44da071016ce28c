/*
 * Binds a layout made of a root linear layout and two buttons to an
 * EncourageAutoBackupDialogActivity through Android data binding. The constructor maps the three
 * views, builds two click listeners with source ids 1 and 2, and calls invalidateAll(). The first
 * executeBindings() pass, scheduled by requestRebind(), attaches those listeners. Each later click
 * enters _internalCallbackOnClick with its id and calls onAutoBackupClick or onCancelClick on the
 * activity set at that moment. setActivity and setVariable only change which activity receives
 * later clicks.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

public class EncourageAutoBackupDialogBinding extends android.databinding.ViewDataBinding  implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    private static final android.util.SparseIntArray viewIds = null;
    // views
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.Button okButton;
    private final android.widget.Button cancelButton;
    // variables
    private jp.co.milarix.backup.ui.dialog.EncourageAutoBackupDialogActivity activity;
    // listeners
    private final android.view.View.OnClickListener okClickListener;
    private final android.view.View.OnClickListener cancelClickListener;
    // dirty flags
    private long dirtyFlags = -1L;

    public EncourageAutoBackupDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Returns three slots indexed by the binding tags the layout gave each view. Because
        // includes and viewIds are both null, every slot is filled from a tag.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the binding marker tag once mapBindings has read it.
        this.rootLayout.setTag(null);
        this.okButton = (android.widget.Button) bindings[1];
        this.okButton.setTag(null);
        this.cancelButton = (android.widget.Button) bindings[2];
        this.cancelButton.setTag(null);
        setRootTag(root);
        // listeners
        okClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        cancelClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 is the only bit executeBindings() acts on, so only this call leads to the
            // listeners being attached.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including 0x1 from setActivity alone, even though the
            // pass that clears that bit changes no view.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false; 
    }

    /**
     * executeBindings() does not test bit 0x1. The handlers read activity when a click happens.
     */
    public void setActivity(jp.co.milarix.backup.ui.dialog.EncourageAutoBackupDialogActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Uses the same id, 2, that setVariable accepts for the activity.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies the flags and clears the field under the lock. A setter that runs during this
        // pass then marks the field again for the next pass, and its bit is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // variables
        jp.co.milarix.backup.ui.dialog.EncourageAutoBackupDialogActivity activity = this.activity;
        if ((dirtyFlags & 0x2L) != 0) {
            this.okButton.setOnClickListener(okClickListener);
            this.cancelButton.setOnClickListener(cancelClickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        boolean activityBoolean0 = false;
        boolean activityBoolean1 = false;
        jp.co.milarix.backup.ui.dialog.EncourageAutoBackupDialogActivity activity = this.activity;

        switch(sourceId) {
            case 1: {
                // While the activity is null, either before setActivity or after
                // setActivity(null), the click does nothing.
                activityBoolean0 = (activity) != (null);
                if (activityBoolean0) {
                    activity.onAutoBackupClick();
                }
                break;
            }
            case 2: {
                activityBoolean1 = (activity) != (null);
                if (activityBoolean1) {
                    activity.onCancelClick();
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 2 is accepted, and a value of another type fails the cast with
        // ClassCastException. Any other id returns false.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.dialog.EncourageAutoBackupDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
