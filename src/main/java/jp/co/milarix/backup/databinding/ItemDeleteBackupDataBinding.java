/*
 * Holds the views of the item_delete_backup_data row, a check image and four texts, for callers to
 * fill directly through its public fields. No data is bound. setVariable rejects every id,
 * onFieldChange reports no change, and executeBindings only takes and clears the dirty flags.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;

public class ItemDeleteBackupDataBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its index in the mapBindings result. Index 0, the root layout, is not
     * in the table.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txt_file_creation_time, 1);
        sViewsWithIds.put(R.id.txt_contents, 2);
        sViewsWithIds.put(R.id.txt_save_location, 3);
        sViewsWithIds.put(R.id.txt_file, 4);
        sViewsWithIds.put(R.id.img_check, 5);
    }
    private final LinearLayout rootLayout;
    public final ImageView checkView;
    public final TextView contentsView;
    public final TextView fileView;
    public final TextView creationTimeView;
    public final TextView locationView;
    private long mDirtyFlags = -1L;

    public ItemDeleteBackupDataBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observable slots, as no data object is ever registered.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.checkView = (ImageView) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentsView = (TextView) bindings[2];
        this.fileView = (TextView) bindings[4];
        this.creationTimeView = (TextView) bindings[1];
        this.locationView = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The only dirty bit. A rebind pass clears it without touching any view.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static ItemDeleteBackupDataBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates R.layout.item_delete_backup_data with the given component and casts the result to
     * this class; the overload above passes the default component.
     */
    public static ItemDeleteBackupDataBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ItemDeleteBackupDataBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_delete_backup_data, root, attachToRoot, bindingComponent);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = false;
        return variableSet;
    }
}
