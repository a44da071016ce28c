/*
 * Ties a dialog layout holding a root LinearLayout and two buttons to a
 * ConfirmTakeoverDeviceIdDialogActivity, so the positive button ends in confirm() and the negative
 * one in cancel(). Construction locates the views, builds two OnClickListener wrappers that carry
 * source ids 1 and 2 back to this object, and calls invalidateAll so the first binding pass
 * attaches them. Clicks arrive in _internalCallbackOnClick, which reads whatever activity is set
 * at that moment, so setActivity may be called before or after the views are bound.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.milarix.backup.ui.dialog.ConfirmTakeoverDeviceIdDialogActivity;

public class ConfirmTakeoverDeviceIdDialogBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final Button negativeButton;
    private final Button positiveButton;
    private final LinearLayout rootLayout;
    // variables
    private ConfirmTakeoverDeviceIdDialogActivity activity;
    private final android.view.View.OnClickListener negativeListener;
    private final android.view.View.OnClickListener positiveListener;
    // values
    private long dirtyFlags = -1;

    public ConfirmTakeoverDeviceIdDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slots: 0 is the root layout, 1 the positive button and 2 the negative button.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.negativeButton = (Button) bindings[2];
        this.negativeButton.setTag(null);
        this.positiveButton = (Button) bindings[1];
        this.positiveButton.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        negativeListener = new OnClickListener(this, 2);
        positiveListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This overwrites rather than ORs, so a pending 0x1 bit is discarded; nothing is lost,
            // since executeBindings ignores 0x1.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the 0x1 left by setActivity, reports pending work even though
            // that bit changes no views.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setActivity(ConfirmTakeoverDeviceIdDialogActivity Activity) {
        this.activity = Activity;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the constructor passes 0 to super), so there is
        // never a field change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ConfirmTakeoverDeviceIdDialogActivity activity = this.activity;

        // Only invalidateAll sets this bit, and the constructor calls it, so the listeners are
        // attached on the first pass; repeating the pass re-sets the same two final listener
        // objects.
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
                ConfirmTakeoverDeviceIdDialogActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.confirm();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // activity
                ConfirmTakeoverDeviceIdDialogActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                // The activity is read once into a local, so a concurrent setActivity cannot null
                // it between the check and the call; with no activity set, the click is dropped.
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
            setActivity((ConfirmTakeoverDeviceIdDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
