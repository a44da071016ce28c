/*
 * Abstract binding for the item_restore_galapagos_data_select_contact_account layout, exposing an
 * authenticator icon, a check image, an account-name text and an authenticator-label text as
 * public fields. The static inflate and bind overloads all resolve to
 * ViewDataBinding.inflateInternal or bind with this layout id. Those without a component argument
 * fill in DataBindingUtil.getDefaultComponent() and delegate to the deprecated overload taking
 * one.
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

public abstract class ItemRestoreGalapagosDataSelectContactAccountBinding extends ViewDataBinding {
	public final ImageView imgAuthenticatorIcon;
	public final ImageView imgCheck;
	public final TextView txtAccountName;
	public final TextView txtAuthenticatorLabel;

	/**
	 * The constructor only stores the four views, so callers set the images and texts directly.
	 */
	protected ItemRestoreGalapagosDataSelectContactAccountBinding(Object bindingComponent, View root, int localFieldCount, ImageView imgAuthenticatorIcon, ImageView imgCheck, TextView txtAccountName, TextView txtAuthenticatorLabel) {
		super(bindingComponent, root, localFieldCount);
		this.imgAuthenticatorIcon = imgAuthenticatorIcon;
		this.imgCheck = imgCheck;
		this.txtAccountName = txtAccountName;
		this.txtAuthenticatorLabel = txtAuthenticatorLabel;
	}

	public static ItemRestoreGalapagosDataSelectContactAccountBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@Deprecated
	public static ItemRestoreGalapagosDataSelectContactAccountBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
		// When attachToRoot is true the row is added to root; otherwise root only provides layout
		// parameters.
		return (ItemRestoreGalapagosDataSelectContactAccountBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_restore_galapagos_data_select_contact_account, root, attachToRoot, bindingComponent);
	}

	public static ItemRestoreGalapagosDataSelectContactAccountBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@Deprecated
	public static ItemRestoreGalapagosDataSelectContactAccountBinding inflate(LayoutInflater inflater, Object bindingComponent) {
		// With no parent the row is detached and has no parent layout parameters until something
		// adds it.
		return (ItemRestoreGalapagosDataSelectContactAccountBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_restore_galapagos_data_select_contact_account, null, false, bindingComponent);
	}

	public static ItemRestoreGalapagosDataSelectContactAccountBinding bind(View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@Deprecated
	public static ItemRestoreGalapagosDataSelectContactAccountBinding bind(View view, Object bindingComponent) {
		// The layout id chooses the binding for the given view, and the cast assumes the view was
		// inflated from this layout.
		return (ItemRestoreGalapagosDataSelectContactAccountBinding)bind(bindingComponent, view, R.layout.item_restore_galapagos_data_select_contact_account);
	}
}
