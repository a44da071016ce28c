/*
 * Abstract binding for the item_restore_item layout around a single RestoreItemActivity.Item held
 * in mItem. getItem returns that field, while setItem is left to the subclass, which also watches
 * the item for changes. The static inflate and bind overloads pass this layout id to
 * ViewDataBinding, using DataBindingUtil.getDefaultComponent() when no component is given.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.RestoreItemActivity;

public abstract class ItemRestoreItemBinding extends ViewDataBinding {
    public static ItemRestoreItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemRestoreItemBinding bind(View view, Object dataBindingComponent) {
        // The layout id selects the binding, and the cast assumes the view was inflated from
        // item_restore_item.
        return (ItemRestoreItemBinding) bind(dataBindingComponent, view, R.layout.item_restore_item);
    }

    public RestoreItemActivity.Item getItem() {
        // Returns whatever setItem last stored, and null before the first call.
        return this.mItem;
    }

    public abstract void setItem(RestoreItemActivity.Item item);

    /**
     * attachToRoot is forwarded with the default component.
     */
    public static ItemRestoreItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        return inflate(layoutInflater, viewGroup, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemRestoreItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot, Object dataBindingComponent) {
        return (ItemRestoreItemBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.item_restore_item,
                viewGroup, attachToRoot, dataBindingComponent);
    }

    public static ItemRestoreItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemRestoreItemBinding inflate(LayoutInflater layoutInflater, Object dataBindingComponent) {
        // There is no parent here, so the inflated row is detached and has no parent layout
        // parameters.
        return (ItemRestoreItemBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.item_restore_item, null, false, dataBindingComponent);
    }

    protected ItemRestoreItemBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    /**
     * This field is written only by the subclass's setItem.
     */
    @Bindable
    protected RestoreItemActivity.Item mItem;
}
