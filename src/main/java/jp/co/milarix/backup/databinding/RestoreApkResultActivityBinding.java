/*
 * Declares the ListView field and the activity variable for the APK restore result layout. It also
 * provides static factories that inflate or bind restore_apk_result_activity and return the
 * concrete subclass. Each factory without a component argument delegates to its deprecated twin,
 * passing DataBindingUtil's default component. setActivity is abstract, so the subclass controls
 * how an activity change marks bindings dirty.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.milarix.backup.ui.activities.RestoreApkResultActivity;

public abstract class RestoreApkResultActivityBinding extends ViewDataBinding {
	// views
	public final android.widget.ListView list;
	// variables
	@Bindable
	protected RestoreApkResultActivity mActivity;



	protected RestoreApkResultActivityBinding(Object bindingComponent, View root, int localFieldCount
		, android.widget.ListView list
) {
		super(bindingComponent, root, localFieldCount);
		this.list = list;
	}
	public abstract void setActivity(RestoreApkResultActivity Activity);

	/**
	 * Returns the value last passed to setActivity, or null before any call.
	 */
	public RestoreApkResultActivity getActivity() {
		return mActivity;
	}

	public static RestoreApkResultActivityBinding inflate(
			LayoutInflater inflater, android.view.ViewGroup root,  boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	@Deprecated

	public static RestoreApkResultActivityBinding inflate(
			LayoutInflater inflater, android.view.ViewGroup root,  boolean attachToRoot, Object bindingComponent) {
		// Inflates restore_apk_result_activity under root, attaching only when attachToRoot is
		// true, and casts the binding to this type.
		return (RestoreApkResultActivityBinding)ViewDataBinding
				.inflateInternal(inflater, jp.co.milarix.backup.R.layout.restore_apk_result_activity, root, attachToRoot, bindingComponent);
	}

	public static RestoreApkResultActivityBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	@Deprecated
	public static RestoreApkResultActivityBinding inflate(LayoutInflater inflater, Object bindingComponent) {
		// Passes a null parent and false for attaching, so the returned root view is not yet in
		// any hierarchy.
		return (RestoreApkResultActivityBinding)ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.restore_apk_result_activity,
			null, false, bindingComponent);
	}

	public static RestoreApkResultActivityBinding bind(android.view.View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	@Deprecated
	public static RestoreApkResultActivityBinding bind(android.view.View view, Object bindingComponent) {
		// Binds an already inflated view of restore_apk_result_activity instead of inflating a new
		// one.
		return (RestoreApkResultActivityBinding)bind(bindingComponent, view, jp.co.milarix.backup.R.layout.restore_apk_result_activity);
	}

}
