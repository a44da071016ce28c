/*
 * Binds the restore result layout, a root LinearLayout and one Button whose click goes to the
 * bound activity's onDoneClicked(). setActivity() and invalidateAll() record pending work in
 * dirtyFlags and request a rebind. executeBindings() then takes and clears those bits and, on the
 * full-rebind bit 2, attaches the click listener. The activity is read only when the button is
 * clicked, so replacing it needs no view update.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.milarix.backup.ui.activities.RestoreApplicationResultActivity;

/**
 * Clicks come back through _internalCallbackOnClick(int, View) with the id given to each callback; this layout uses only
 * id 1.
 */
public class RestoreApplicationResultBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final Button button;
    private RestoreApplicationResultActivity activity;
    /**
     * Bit 1 marks a new activity and bit 2 a full rebind; the starting -1 is replaced by 2 when
     * the constructor calls invalidateAll().
     */
    private long dirtyFlags = -1;
    private final View.OnClickListener callback1;
    private final LinearLayout rootLayout;

    public RestoreApplicationResultBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.button = (Button) bindings[1];
        this.button.setTag(null);
        setRootTag(root);
        this.callback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void setActivity(RestoreApplicationResultActivity activity) {
        this.activity = activity;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Bits are read and cleared under the lock, so a setter that runs during this pass sets
        // its bit again and is handled by a later pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        RestoreApplicationResultActivity activity = this.activity;
        // Only a full rebind attaches the listener; the bit 1 from setActivity() changes no view,
        // because the click path reads activity itself.
        if ((2 & dirtyFlags) != 0) {
            this.button.setOnClickListener(this.callback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        RestoreApplicationResultActivity activity = this.activity;
        // With no activity bound, the click is ignored; sourceId is not checked because 1 is the
        // only id this binding creates.
        if ((activity != null ? 1 : 0) != 0) {
            activity.onDoneClicked();
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable id 2 is the only one accepted; any other id returns false and changes nothing.
        if (2 == variableId) {
            setActivity((RestoreApplicationResultActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
