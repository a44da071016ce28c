/*
 * Binds a day-picking dialog layout to a PickDayDialogActivity by wiring its two buttons. No view
 * values are computed: executeBindings only attaches the confirm and cancel listeners on a full
 * refresh. Each click passes through _internalCallbackOnClick to onConfirm or onCancel on whatever
 * activity is set at that moment. The number picker and message text are looked up by resource id
 * and get no bound values.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.PickDayDialogActivity;

public class PickDayDialogBinding extends android.databinding.ViewDataBinding  implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Slots 3 and 4 are found by resource id, not by binding tag, so their tags are not
        // cleared.
        sViewsWithIds.put(R.id.num, 3);
        sViewsWithIds.put(R.id.txt_message, 4);
    }
    // views
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.Button confirmButton;
    private final android.widget.Button cancelButton;
    public final jp.co.milarix.widget.NumberPicker dayPicker;
    public final android.widget.TextView messageText;
    // variables
    private PickDayDialogActivity activity;
    // listeners
    private final android.view.View.OnClickListener cancelClickListener;
    private final android.view.View.OnClickListener confirmClickListener;

    public PickDayDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: 0 to 2 are tagged views, and 3 and 4 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.confirmButton = (android.widget.Button) bindings[1];
        this.confirmButton.setTag(null);
        this.cancelButton = (android.widget.Button) bindings[2];
        this.cancelButton.setTag(null);
        this.dayPicker = (jp.co.milarix.widget.NumberPicker) bindings[3];
        this.messageText = (android.widget.TextView) bindings[4];
        setRootTag(root);
        // listeners
        cancelClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        confirmClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Sets 0x2, the only bit executeBindings tests.
     */
    public void invalidateAll() {
        synchronized(this) {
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
    /**
     * Bit 0x1 changes no view; it only keeps hasPendingBindings true until the next pass, because
     * the callbacks read the activity field directly.
     */
    public void setActivity(PickDayDialogActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Only a full refresh (0x2) attaches the listeners; a setActivity alone leaves them as
        // they are.
        if ((dirtyFlags & 0x2L) != 0) {

            this.confirmButton.setOnClickListener(confirmClickListener);
            this.cancelButton.setOnClickListener(cancelClickListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // With no activity set, either click is ignored; any other id does nothing.
        switch(sourceId) {
            case 1: {
                // activity
                jp.co.milarix.backup.ui.dialog.PickDayDialogActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onConfirm();
                }
                break;
            }
            case 2: {
                // activity
                jp.co.milarix.backup.ui.dialog.PickDayDialogActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onCancel();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Any id other than 2 returns false; a value of the wrong type makes the cast throw.
        if (2 == variableId) {
            setActivity((PickDayDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
