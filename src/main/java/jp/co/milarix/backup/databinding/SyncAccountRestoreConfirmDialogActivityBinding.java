package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.milarix.backup.R;

/**
 * Binding for the sync account restore confirm dialog layout. It holds the activity variable and
 * the list view; a subclass supplies the setter.
 */
public abstract class SyncAccountRestoreConfirmDialogActivityBinding extends ViewDataBinding {
    /** Variables **/
    @Bindable
    protected jp.co.milarix.backup.ui.dialog.SyncAccountRestoreConfirmDialogActivity mActivity;

    /** Views **/
    public final android.widget.ListView list;

    /**
     * The list arrives already resolved from the subclass's bindings array.
     */
    protected SyncAccountRestoreConfirmDialogActivityBinding(java.lang.Object bindingComponent,
        View root, int localFieldCount, android.widget.ListView list) {
        super(bindingComponent, root, localFieldCount);
        this.list = list;
    }

    /** Variables **/
	public jp.co.milarix.backup.ui.dialog.SyncAccountRestoreConfirmDialogActivity getActivity() {
		return mActivity;
	}

	/**
	 * Implementations must store the activity and schedule a rebind; the getter only returns the
	 * field.
	 */
	public abstract void setActivity(jp.co.milarix.backup.ui.dialog.SyncAccountRestoreConfirmDialogActivity Activity);


    /** Binding Methods **/
    public static SyncAccountRestoreConfirmDialogActivityBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot) {
        // Falls back to the default binding component.
        return inflate(inflater, root, attachToRoot,
            android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method will take the given {@link LayoutInflater} and inflate this layout
     * {@code attachToRoot} specifies whether the {@link LayoutInflater} should attach to
     * the root or not.  The {@code DataBindingComponent} is used to initialize the binding
     * objects used in the bindings for the layout.
     * This method returns the {@link ViewDataBinding viewDataBinding}.
     */
    @Deprecated
    public static SyncAccountRestoreConfirmDialogActivityBinding inflate(
        LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
        java.lang.Object bindingComponent) {
        return (SyncAccountRestoreConfirmDialogActivityBinding) ViewDataBinding.inflateInternal(inflater,
            R.layout.sync_account_restore_confirm_dialog_activity, root, attachToRoot, bindingComponent);
    }

    public static SyncAccountRestoreConfirmDialogActivityBinding inflate(
        LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method will take the given {@link LayoutInflater} and inflate this layout
     * without attaching it to the screen. The {@code DataBindingComponent} is used to
     * initialize the binding objects used in the bindings for the layout.
     * This method returns the {@link ViewDataBinding viewDataBinding}.
     */
    @Deprecated
    public static SyncAccountRestoreConfirmDialogActivityBinding inflate(
        LayoutInflater inflater, java.lang.Object bindingComponent) {
        // Inflates without a parent, so the root gets no parent layout params and is not attached.
        return (SyncAccountRestoreConfirmDialogActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.sync_account_restore_confirm_dialog_activity, null, false, bindingComponent);
    }

    public static SyncAccountRestoreConfirmDialogActivityBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SyncAccountRestoreConfirmDialogActivityBinding bind(android.view.View view,
        java.lang.Object bindingComponent) {
        // The view must be the root of a sync_account_restore_confirm_dialog_activity layout for
        // the cast to hold.
        return (SyncAccountRestoreConfirmDialogActivityBinding) bind(bindingComponent, view, R.layout.sync_account_restore_confirm_dialog_activity);
    }
}
