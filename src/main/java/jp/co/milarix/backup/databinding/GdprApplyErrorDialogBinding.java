/*
 * Binds an error dialog layout to a GDPRApplyErrorDialogActivity and a positiveEnabled flag
 * through Android data binding. The constructor maps seven views, four of them found by resource
 * id through viewIds. It also creates click listeners with ids 1 and 2, which the first
 * executeBindings() pass attaches to the positive and negative buttons. positiveEnabled is the
 * only bound value: setPositiveEnabled sets bit 0x2, and the next pass copies the flag to the
 * positive button's enabled state. Clicks are routed by id to onDeleteClick or onCancelClick on
 * the current activity.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;

public class GdprApplyErrorDialogBinding extends android.databinding.ViewDataBinding  implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps resource ids to binding slots for views that have no binding tag. mapBindings uses it
     * to place icon, title, progress and message in slots 3 to 6.
     */
    private static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    // views
    public final android.widget.ImageView iconImage;
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView messageText;
    public final android.widget.Button negativeButton;
    public final android.widget.Button positiveButton;
    public final android.widget.ProgressBar progressBar;
    public final android.widget.TextView titleText;
    // variables
    private jp.co.milarix.backup.ui.dialog.GDPRApplyErrorDialogActivity activity;
    /**
     * Starts false, so after the first pass the positive button is disabled until
     * setPositiveEnabled(true) is called.
     */
    private boolean positiveEnabled;
    // listeners
    private final android.view.View.OnClickListener negativeClickListener;
    private final android.view.View.OnClickListener positiveClickListener;
    // dirty flags
    private long dirtyFlags = -1L;

    static {
        viewIds.put(R.id.icon, 3);
        viewIds.put(R.id.title, 4);
        viewIds.put(R.id.progress, 5);
        viewIds.put(R.id.message, 6);
    }

    public GdprApplyErrorDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots: 0 to 2 come from the layout's binding tags, and 3 to 6 come from viewIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, includes, viewIds);
        // Views found by id keep their own tags, so only the tagged views have their tags replaced
        // below.
        this.iconImage = (android.widget.ImageView) bindings[3];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.messageText = (android.widget.TextView) bindings[6];
        this.negativeButton = (android.widget.Button) bindings[2];
        // Puts a fixed string tag on each button in place of the binding marker that mapBindings
        // read.
        this.negativeButton.setTag("negative_button");
        this.positiveButton = (android.widget.Button) bindings[1];
        this.positiveButton.setTag("positive_button");
        this.progressBar = (android.widget.ProgressBar) bindings[5];
        this.titleText = (android.widget.TextView) bindings[4];
        setRootTag(root);
        // listeners
        negativeClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        positiveClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 0x4 is the full-rebind bit. It also passes the 0x6 test, so the first pass applies
            // positiveEnabled as well as attaching the listeners.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false; 
    }

    public void setActivity(jp.co.milarix.backup.ui.dialog.GDPRApplyErrorDialogActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setPositiveEnabled(boolean PositiveEnabled) {
        this.positiveEnabled = PositiveEnabled;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        // 35 is the id that setVariable routes to this setter.
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshot and clear under the lock, so setter calls made during the pass are kept for the
        // next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // variables
        jp.co.milarix.backup.ui.dialog.GDPRApplyErrorDialogActivity activity = this.activity;
        boolean positiveEnabled = this.positiveEnabled;
        boolean boolean0 = false;

        // For example, setPositiveEnabled(true) leaves flags at 0x2. Then 0x2 & 0x6 is nonzero, so
        // setEnabled(true) runs, while 0x2 & 0x4 is zero, so the listeners are not reattached.
        if ((dirtyFlags & 0x6L) != 0) {
            boolean0 = positiveEnabled;
            if(boolean0) {
                    // These bits are set only on the local copy, which is discarded when the
                    // method returns.
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.positiveButton.setEnabled(boolean0);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.negativeButton.setOnClickListener(negativeClickListener);
            this.positiveButton.setOnClickListener(positiveClickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        boolean activityBoolean0 = false;
        boolean activityBoolean1 = false;
        jp.co.milarix.backup.ui.dialog.GDPRApplyErrorDialogActivity activity = this.activity;

        switch(sourceId) {
            // Id 1 is the positive button and calls onDeleteClick. Id 2 is the negative button and
            // calls onCancelClick. A null activity makes either click do nothing.
            case 1: {
                activityBoolean0 = (activity) != (null);
                if (activityBoolean0) {
                    activity.onDeleteClick();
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
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.dialog.GDPRApplyErrorDialogActivity) variable);
        }
        else if (35 == variableId) {
            // Unboxing throws NullPointerException if null is passed under id 35.
            setPositiveEnabled((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
