package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.milarix.backup.R;

/**
 * Binding for the system_setting_select_activity layout. It holds the activity variable and the
 * force-restore row and checkbox; a subclass supplies the setter.
 */
public abstract class SystemSettingSelectActivityBinding extends ViewDataBinding {
    /** Variables **/
    @Bindable
    protected jp.co.milarix.backup.ui.dialog.SystemSettingSelectActivity mActivity;

    /** Views **/
    public final android.widget.CheckBox chkSystemForceRestore;

    public final android.widget.LinearLayout rowSystemForceRestore;

    /**
     * Both views arrive already resolved, so the subclass chooses their bindings slots.
     */
    protected SystemSettingSelectActivityBinding(java.lang.Object bindingComponent,
        View root, int localFieldCount, android.widget.CheckBox chkSystemForceRestore,
        android.widget.LinearLayout rowSystemForceRestore) {
        super(bindingComponent, root, localFieldCount);
        this.chkSystemForceRestore = chkSystemForceRestore;
        this.rowSystemForceRestore = rowSystemForceRestore;
    }

    /** Variables **/
	public jp.co.milarix.backup.ui.dialog.SystemSettingSelectActivity getActivity() {
		return mActivity;
	}

	/**
	 * Implementations must store the activity and schedule a rebind; the getter only returns the
	 * field.
	 */
	public abstract void setActivity(jp.co.milarix.backup.ui.dialog.SystemSettingSelectActivity Activity);


    /** Binding Methods **/
    public static SystemSettingSelectActivityBinding inflate(LayoutInflater inflater,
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
    public static SystemSettingSelectActivityBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot, java.lang.Object bindingComponent) {
        return (SystemSettingSelectActivityBinding) ViewDataBinding.inflateInternal(inflater,
            R.layout.system_setting_select_activity, root, attachToRoot, bindingComponent);
    }

    public static SystemSettingSelectActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method will take the given {@link LayoutInflater} and inflate this layout
     * without attaching it to the screen. The {@code DataBindingComponent} is used to
     * initialize the binding objects used in the bindings for the layout.
     * This method returns the {@link ViewDataBinding viewDataBinding}.
     */
    @Deprecated
    public static SystemSettingSelectActivityBinding inflate(LayoutInflater inflater,
        java.lang.Object bindingComponent) {
        // Inflates without a parent, so the root is not attached and gets no parent layout params.
        return (SystemSettingSelectActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.system_setting_select_activity, null, false, bindingComponent);
    }

    public static SystemSettingSelectActivityBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SystemSettingSelectActivityBinding bind(android.view.View view,
        java.lang.Object bindingComponent) {
        // The view must be the root of a system_setting_select_activity layout for the cast to
        // hold.
        return (SystemSettingSelectActivityBinding) bind(bindingComponent, view, R.layout.system_setting_select_activity);
    }
}
