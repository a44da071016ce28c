/*
 * Connects a dialog layout of one root LinearLayout and two buttons to a
 * ConfirmRestoreGalapagosPhoneDialogActivity, so the positive button calls its confirm() and the
 * negative button calls its cancel(). The constructor finds the views, wraps this object in two
 * OnClickListener instances tagged with source ids 1 and 2, and requests a full rebind.
 * executeBindings later attaches those listeners, and each click comes back through
 * _internalCallbackOnClick, which reads the activity field at click time. The dirtyFlags field is
 * shared between the setters and the binding pass and is only touched under the instance lock.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.milarix.backup.ui.dialog.ConfirmRestoreGalapagosPhoneDialogActivity;

public class ConfirmRestoreGalapagosPhoneDialogBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final Button negativeButton;
    private final Button positiveButton;
    private final LinearLayout rootLayout;
    // variables
    private ConfirmRestoreGalapagosPhoneDialogActivity activity;
    private final android.view.View.OnClickListener positiveListener;
    private final android.view.View.OnClickListener negativeListener;
    // values
    private long dirtyFlags = -1;

    public ConfirmRestoreGalapagosPhoneDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array is indexed by binding slot: 0 is the root layout, 1 the positive button and 2
        // the negative button; the size 3 has to cover the highest slot used.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.negativeButton = (Button) bindings[2];
        this.negativeButton.setTag(null);
        this.positiveButton = (Button) bindings[1];
        this.positiveButton.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        positiveListener = new OnClickListener(this, 1);
        negativeListener = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setActivity(ConfirmRestoreGalapagosPhoneDialogActivity Activity) {
        this.activity = Activity;
        synchronized (this) {
            // Bit 0x1 records the activity change, but executeBindings acts only on 0x2; no view
            // needs updating, because the listeners look up the activity when clicked.
            dirtyFlags |= 0x1L;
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
        synchronized (this) {
            // Copying and clearing under the lock means a setActivity that races with this pass
            // leaves its bit for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ConfirmRestoreGalapagosPhoneDialogActivity activity = this.activity;

        if ((dirtyFlags & 0x2L) != 0) {
            this.positiveButton.setOnClickListener(positiveListener);
            this.negativeButton.setOnClickListener(negativeListener);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity
                ConfirmRestoreGalapagosPhoneDialogActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                // Testing a local copy keeps a concurrent setActivity(null) from clearing the
                // field between the check and the call; a click before any activity is set does
                // nothing.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.confirm();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // activity
                ConfirmRestoreGalapagosPhoneDialogActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.cancel();
                }
                break;
            }
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): invalidate all
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((ConfirmRestoreGalapagosPhoneDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
