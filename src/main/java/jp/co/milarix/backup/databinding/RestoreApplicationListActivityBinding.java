/*
 * Declares the select-all CheckBox, the app ListView and the activity variable for the application
 * restore list layout. It also provides static factories that inflate or bind
 * restore_application_list_activity and return the concrete subclass. Each factory without a
 * component argument calls its deprecated twin with DataBindingUtil's default component.
 * setActivity is abstract, so the subclass decides how a new activity marks bindings dirty.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.milarix.backup.ui.activities.RestoreApplicationListActivity;

public abstract class RestoreApplicationListActivityBinding extends ViewDataBinding {
	// views
	public final android.widget.CheckBox chkSelectApkAll;
	public final android.widget.ListView listApp;
	// variables
	@Bindable
	protected RestoreApplicationListActivity mActivity;



	protected RestoreApplicationListActivityBinding(Object bindingComponent, View root, int localFieldCount
		, android.widget.CheckBox chkSelectApkAll
		, android.widget.ListView listApp
) {
		super(bindingComponent, root, localFieldCount);
		// Both views are final and come from the subclass's binding array, so they stay fixed for
		// the life of the binding.
		this.chkSelectApkAll = chkSelectApkAll;
		this.listApp = listApp;
	}
	public abstract void setActivity(RestoreApplicationListActivity Activity);

	public RestoreApplicationListActivity getActivity() {
		// Returns the value setActivity last stored, or null before any call.
		return mActivity;
	}

	public static RestoreApplicationListActivityBinding inflate(
			LayoutInflater inflater, android.view.ViewGroup root,  boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	@Deprecated

	public static RestoreApplicationListActivityBinding inflate(
			LayoutInflater inflater, android.view.ViewGroup root,  boolean attachToRoot, Object bindingComponent) {
		// Inflates restore_application_list_activity under root, attaching only when attachToRoot
		// is true, and casts the binding to this type.
		return (RestoreApplicationListActivityBinding)ViewDataBinding
				.inflateInternal(inflater, jp.co.milarix.backup.R.layout.restore_application_list_activity, root, attachToRoot, bindingComponent);
	}

	public static RestoreApplicationListActivityBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	@Deprecated
	public static RestoreApplicationListActivityBinding inflate(LayoutInflater inflater, Object bindingComponent) {
		// Uses a null parent and no attaching, so the caller has to add the returned root view to
		// a hierarchy.
		return (RestoreApplicationListActivityBinding)ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.restore_application_list_activity,
			null, false, bindingComponent);
	}

	public static RestoreApplicationListActivityBinding bind(android.view.View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	@Deprecated
	public static RestoreApplicationListActivityBinding bind(android.view.View view, Object bindingComponent) {
		// Binds a view already inflated from restore_application_list_activity instead of
		// inflating a fresh one.
		return (RestoreApplicationListActivityBinding)bind(bindingComponent, view, jp.co.milarix.backup.R.layout.restore_application_list_activity);
	}

}
