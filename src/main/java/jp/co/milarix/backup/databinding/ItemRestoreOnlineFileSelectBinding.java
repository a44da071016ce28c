/*
 * Declares the binding for one row of the online restore file list. It holds final references to
 * the row's two images and five text views, and the bound OnlineStorageFileInfo item. Static
 * factories either inflate item_restore_online_file_select or bind a view already built from it.
 * The concrete subclass implements setItem, and getItem returns the field that setItem stores.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.OnlineStorageFileInfo;

public abstract class ItemRestoreOnlineFileSelectBinding extends ViewDataBinding {
    public final ImageView imgCheck;
    public final ImageView imgFile;
    public final TextView txtBackupLocation;
    public final TextView txtDescription;
    public final TextView txtDeviceName;
    public final TextView txtFileCreationTime;
    public final TextView txtFileName;
    /**
     * The row's only bound variable; it is null until setItem runs.
     */
    @Bindable
    protected OnlineStorageFileInfo mItem;

    /**
     * The views are looked up by the subclass and stored as given. _localFieldCount is how many
     * observables the subclass tracks.
     */
    protected ItemRestoreOnlineFileSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView imgCheck, ImageView imgFile, TextView txtBackupLocation, TextView txtDescription,
            TextView txtDeviceName, TextView txtFileCreationTime, TextView txtFileName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imgCheck = imgCheck;
        this.imgFile = imgFile;
        this.txtBackupLocation = txtBackupLocation;
        this.txtDescription = txtDescription;
        this.txtDeviceName = txtDeviceName;
        this.txtFileCreationTime = txtFileCreationTime;
        this.txtFileName = txtFileName;
    }

    public abstract void setItem(OnlineStorageFileInfo item);

    public OnlineStorageFileInfo getItem() {
        return mItem;
    }

    /**
     * Default-component variant. The four-argument form does the inflation, and its cast holds
     * only because the layout is fixed to item_restore_online_file_select.
     */
    public static ItemRestoreOnlineFileSelectBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemRestoreOnlineFileSelectBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (ItemRestoreOnlineFileSelectBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_restore_online_file_select, root, attachToRoot, bindingComponent);
    }
    /**
     * No parent and no attachment, so the caller must add the returned root itself.
     */
    public static ItemRestoreOnlineFileSelectBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemRestoreOnlineFileSelectBinding inflate(LayoutInflater inflater,
            Object bindingComponent) {
        return (ItemRestoreOnlineFileSelectBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_restore_online_file_select, null, false, bindingComponent);
    }
    /**
     * The cast in the two-argument form assumes the view was inflated from
     * item_restore_online_file_select.
     */
    public static ItemRestoreOnlineFileSelectBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemRestoreOnlineFileSelectBinding bind(View view,
            Object bindingComponent) {
        return (ItemRestoreOnlineFileSelectBinding)bind(bindingComponent, view, R.layout.item_restore_online_file_select);
    }
}
