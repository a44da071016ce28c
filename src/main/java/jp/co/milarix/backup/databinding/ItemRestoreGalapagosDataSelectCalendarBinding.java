/*
 * Abstract binding for the item_restore_galapagos_data_select_calendar layout, exposing its check
 * image and two text views as public fields. Each static inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or bind with this layout id, and the overloads without a
 * component argument supply DataBindingUtil.getDefaultComponent().
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.milarix.backup.R;

public abstract class ItemRestoreGalapagosDataSelectCalendarBinding extends ViewDataBinding {
	public final ImageView imgCheck;
	public final TextView txtAccountName;
	public final TextView txtName;

	/**
	 * The subclass passes the views in the order of this signature, not in their slot order.
	 */
	protected ItemRestoreGalapagosDataSelectCalendarBinding(Object bindingComponent, View root, int localFieldCount, ImageView imgCheck, TextView txtAccountName, TextView txtName) {
		super(bindingComponent, root, localFieldCount);
		this.imgCheck = imgCheck;
		this.txtAccountName = txtAccountName;
		this.txtName = txtName;
	}

	public static ItemRestoreGalapagosDataSelectCalendarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		// When attachToRoot is false, root only supplies layout parameters to the inflated row.
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@Deprecated
	public static ItemRestoreGalapagosDataSelectCalendarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
		return (ItemRestoreGalapagosDataSelectCalendarBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_restore_galapagos_data_select_calendar, root, attachToRoot, bindingComponent);
	}

	public static ItemRestoreGalapagosDataSelectCalendarBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@Deprecated
	public static ItemRestoreGalapagosDataSelectCalendarBinding inflate(LayoutInflater inflater, Object bindingComponent) {
		// A null parent and false mean the row is neither attached nor given parent layout
		// parameters.
		return (ItemRestoreGalapagosDataSelectCalendarBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_restore_galapagos_data_select_calendar, null, false, bindingComponent);
	}

	public static ItemRestoreGalapagosDataSelectCalendarBinding bind(View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@Deprecated
	public static ItemRestoreGalapagosDataSelectCalendarBinding bind(View view, Object bindingComponent) {
		// The layout id tells bind which binding to build for a view already inflated from this
		// layout. The cast assumes that view came from it.
		return (ItemRestoreGalapagosDataSelectCalendarBinding)bind(bindingComponent, view, R.layout.item_restore_galapagos_data_select_calendar);
	}
}
