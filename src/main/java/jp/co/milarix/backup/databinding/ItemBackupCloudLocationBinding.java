/*
 * Declares the binding for the cloud-location list item layout. It exposes the drag-and-drop image
 * view and two bindable values, the item and a restore-theme flag, whose setters a subclass must
 * implement so that changes reach the views. The static inflate and bind methods create or attach
 * a binding for R.layout.item_backup_cloud_location, using either the default component from
 * DataBindingUtil or one given by the caller.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity;

public abstract class ItemBackupCloudLocationBinding extends ViewDataBinding {

    @NonNull
    public final ImageView imgDragAndDrop;
    /**
     * getItem returns this field directly; the subclass setItem writes it and also schedules a
     * rebind, so changing it any other way leaves the views stale.
     */
    @Bindable
    protected BackupCloudLocationActivity.CloudInfoDetail mItem;
    /**
     * Holds false until setIsRestoreTheme is called.
     */
    @Bindable
    protected boolean mIsRestoreTheme;

    protected ItemBackupCloudLocationBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView imgDragAndDrop
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imgDragAndDrop = imgDragAndDrop;
    }
    public abstract void setItem(@Nullable BackupCloudLocationActivity.CloudInfoDetail Item);
    @Nullable
    public BackupCloudLocationActivity.CloudInfoDetail getItem() {
        return mItem;
    }
    public abstract void setIsRestoreTheme(boolean IsRestoreTheme);
    public boolean getIsRestoreTheme() {
        return mIsRestoreTheme;
    }

    @NonNull
    public static ItemBackupCloudLocationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemBackupCloudLocationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<ItemBackupCloudLocationBinding>inflateInternal(inflater, R.layout.item_backup_cloud_location, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemBackupCloudLocationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemBackupCloudLocationBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and attachToRoot false, so the caller must add the root view to
        // a hierarchy itself.
        return ViewDataBinding.<ItemBackupCloudLocationBinding>inflateInternal(inflater, R.layout.item_backup_cloud_location, null, false, bindingComponent);
    }
    public static ItemBackupCloudLocationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemBackupCloudLocationBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast assumes view was inflated from item_backup_cloud_location.
        return (ItemBackupCloudLocationBinding)bind(bindingComponent, view, R.layout.item_backup_cloud_location);
    }
}
