/*
 * Declares only the activity variable for the application restore result layout, with no typed
 * view fields. It also provides static factories that inflate or bind
 * restore_application_result_activity and return the concrete subclass. Each factory without a
 * component argument calls its deprecated twin with DataBindingUtil's default component.
 * setActivity is abstract, so the subclass decides how an activity change is recorded.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.milarix.backup.ui.activities.RestoreApplicationResultActivity;

public abstract class RestoreApplicationResultActivityBinding extends ViewDataBinding {
	// variables
	@Bindable
	protected RestoreApplicationResultActivity mActivity;



	protected RestoreApplicationResultActivityBinding(Object bindingComponent, View root, int localFieldCount
) {
		// No views are passed in, so the base class holds only the root and localFieldCount.
		super(bindingComponent, root, localFieldCount);
	}
	public abstract void setActivity(RestoreApplicationResultActivity Activity);

	public RestoreApplicationResultActivity getActivity() {
		// Returns the activity last stored by setActivity, or null before any call.
		return mActivity;
	}

	public static RestoreApplicationResultActivityBinding inflate(
			LayoutInflater inflater, android.view.ViewGroup root,  boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	@Deprecated

	public static RestoreApplicationResultActivityBinding inflate(
			LayoutInflater inflater, android.view.ViewGroup root,  boolean attachToRoot, Object bindingComponent) {
		// Inflates restore_application_result_activity under root, attaching only when
		// attachToRoot is true, and casts the binding to this type.
		return (RestoreApplicationResultActivityBinding)ViewDataBinding
				.inflateInternal(inflater, jp.co.milarix.backup.R.layout.restore_application_result_activity, root, attachToRoot, bindingComponent);
	}

	public static RestoreApplicationResultActivityBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	@Deprecated
	public static RestoreApplicationResultActivityBinding inflate(LayoutInflater inflater, Object bindingComponent) {
		// Uses a null parent and no attaching, so the returned root view is not yet part of any
		// hierarchy.
		return (RestoreApplicationResultActivityBinding)ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.restore_application_result_activity,
			null, false, bindingComponent);
	}

	public static RestoreApplicationResultActivityBinding bind(android.view.View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	@Deprecated
	public static RestoreApplicationResultActivityBinding bind(android.view.View view, Object bindingComponent) {
		// Binds a view already inflated from restore_application_result_activity instead of
		// inflating a new one.
		return (RestoreApplicationResultActivityBinding)bind(bindingComponent, view, jp.co.milarix.backup.R.layout.restore_application_result_activity);
	}

}
