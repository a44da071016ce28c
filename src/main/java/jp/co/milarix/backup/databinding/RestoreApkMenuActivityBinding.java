/*
 * Declares the typed views and the activity variable for the APK restore menu layout. It also
 * provides static factories that inflate or bind that layout and return the concrete subclass.
 * Each factory without a component argument delegates to its deprecated twin, passing
 * DataBindingUtil's default component. setActivity is abstract, so the subclass decides how a new
 * activity marks bindings dirty.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.milarix.backup.ui.activities.RestoreApkMenuActivity;

public abstract class RestoreApkMenuActivityBinding extends ViewDataBinding {
	// views
	public final android.widget.TextView txtAdvancedOption;
	public final android.widget.TextView txtItemNames;
	// variables
	@Bindable
	protected RestoreApkMenuActivity mActivity;



	protected RestoreApkMenuActivityBinding(Object bindingComponent, View root, int localFieldCount
		, android.widget.TextView txtAdvancedOption
		, android.widget.TextView txtItemNames
) {
		super(bindingComponent, root, localFieldCount);
		this.txtAdvancedOption = txtAdvancedOption;
		this.txtItemNames = txtItemNames;
	}
	public abstract void setActivity(RestoreApkMenuActivity Activity);

	/**
	 * Returns whatever setActivity last stored, or null before any call.
	 */
	public RestoreApkMenuActivity getActivity() {
		return mActivity;
	}

	public static RestoreApkMenuActivityBinding inflate(
			LayoutInflater inflater, android.view.ViewGroup root,  boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	@Deprecated

	public static RestoreApkMenuActivityBinding inflate(
			LayoutInflater inflater, android.view.ViewGroup root,  boolean attachToRoot, Object bindingComponent) {
		// inflateInternal inflates restore_apk_menu_activity under root. It attaches the result
		// only when attachToRoot is true and returns the binding cast to this type.
		return (RestoreApkMenuActivityBinding)ViewDataBinding
				.inflateInternal(inflater, jp.co.milarix.backup.R.layout.restore_apk_menu_activity, root, attachToRoot, bindingComponent);
	}

	public static RestoreApkMenuActivityBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	@Deprecated
	public static RestoreApkMenuActivityBinding inflate(LayoutInflater inflater, Object bindingComponent) {
		// Inflates with no parent and without attaching, so the caller must place the returned
		// root view itself.
		return (RestoreApkMenuActivityBinding)ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.restore_apk_menu_activity,
			null, false, bindingComponent);
	}

	public static RestoreApkMenuActivityBinding bind(android.view.View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	@Deprecated
	public static RestoreApkMenuActivityBinding bind(android.view.View view, Object bindingComponent) {
		// Attaches a binding to a view already inflated from restore_apk_menu_activity, instead of
		// inflating a new one.
		return (RestoreApkMenuActivityBinding)bind(bindingComponent, view, jp.co.milarix.backup.R.layout.restore_apk_menu_activity);
	}

}
