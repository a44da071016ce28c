/*
 * Binds one restore candidate to a checkbox row. The application name becomes the title, and the
 * version name appears in a sub-layout that is hidden when there is none. The category name is
 * shown with the package name as fallback, and the checkbox is checked when the candidate is
 * installed. setItem stores the candidate and sets bit 0x1; executeBindings then reads its appInfo
 * once and writes all five bound views. The candidate is not observed, so later changes to its
 * fields show only after setItem or invalidateAll is called again.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.AppInfo;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.widget.BackupApplicationListIconView;
import jp.co.milarix.backup.util.RestoreAppCandidates;

public class ItemEasyImportApplicationListBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the two views with no bound values are found by id, at slots 6 and 7. Slots 0 to 5 come
     * from tagged views.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_white, 6);
        sViewsWithIds.put(R.id.biv_icon, 7);
    }
    private final LinearLayout rootLayout;
    private final LinearLayout innerLayout;
    private final TextView summaryView;
    private final TextView pathView;
    public final BackupApplicationListIconView iconView;
    public final CheckBox checkBox;
    public final LinearLayout whiteLayout;
    public final TextView titleView;
    private RestoreAppCandidates.Candidate mItem;
    /**
     * Bit 0x1 means the candidate was set and 0x2 a full rebind. Bits 0x4 to 0x20 exist only on
     * the local copy in executeBindings.
     */
    private long mDirtyFlags = -1L;

    public ItemEasyImportApplicationListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.iconView = (BackupApplicationListIconView) bindings[7];
        this.checkBox = (CheckBox) bindings[5];
        // The checkbox and title get the fixed tags "check" and "title" after mapping, while the
        // other bound views have their tags cleared.
        this.checkBox.setTag("check");
        this.whiteLayout = (LinearLayout) bindings[6];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.innerLayout = (LinearLayout) bindings[1];
        this.innerLayout.setTag(null);
        this.summaryView = (TextView) bindings[2];
        this.summaryView.setTag(null);
        this.pathView = (TextView) bindings[4];
        this.pathView.setTag(null);
        this.titleView = (TextView) bindings[3];
        this.titleView.setTag("title");
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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

    public void setItem(RestoreAppCandidates.Candidate Item) {
        // No updateRegistration here, unlike the other item bindings: the candidate's fields are
        // read plainly, not observed.
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(69);
        super.requestRebind();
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
        RestoreAppCandidates.Candidate item = this.mItem;
        boolean itemInstalled = false;
        AppInfo itemAppInfo = null;
        java.lang.String itemAppInfoApplicationName = null;
        java.lang.String itemAppInfoVersionName = null;
        java.lang.String itemAppInfoCategoryName = null;
        boolean itemAppInfoCategoryNameEqualNull = false;
        int itemAppInfoVersionNameEqualNullViewGONEViewVISIBLE = 0;
        // Either input bit rereads everything. A null candidate or null appInfo leaves every text
        // null and installed false. Because the version name is then null, the version layout is
        // hidden as well (8 is View.GONE).
        if ((dirtyFlags & 0x3L) != 0) {
            if (item != null) {
                itemAppInfo = item.appInfo;
                itemInstalled = item.installed;
            }
            if (itemAppInfo != null) {
                itemAppInfoApplicationName = itemAppInfo.applicationName;
                itemAppInfoCategoryName = itemAppInfo.categoryName;
                itemAppInfoVersionName = itemAppInfo.versionName;
            }
            itemAppInfoCategoryNameEqualNull = itemAppInfoCategoryName == null;
            boolean itemAppInfoVersionNameEqualNull = itemAppInfoVersionName == null;
            if ((dirtyFlags & 0x3L) != 0) {
                dirtyFlags = itemAppInfoCategoryNameEqualNull
                    ? (dirtyFlags | 0x20L)
                    : (dirtyFlags | 0x10L);
            }
            if ((dirtyFlags & 0x3L) != 0) {
                dirtyFlags = itemAppInfoVersionNameEqualNull
                    ? (dirtyFlags | 0x8L)
                    : (dirtyFlags | 0x4L);
            }
            itemAppInfoVersionNameEqualNullViewGONEViewVISIBLE = itemAppInfoVersionNameEqualNull
                ? 8
                : 0;
        }
        // falls back to the package name when there is no category name
        java.lang.String itemAppInfoPackageName = (dirtyFlags & 0x20L) != 0 && itemAppInfo != null
            ? itemAppInfo.packageName
            : null;
        // Example: with a null categoryName and a package name present, 0x20 was set above, so the
        // package name is read and shown in the path view. With a category name present, 0x10 is
        // set and the package name is never read.
        if ((dirtyFlags & 0x3L) != 0) {
            if (itemAppInfoCategoryNameEqualNull) {
                itemAppInfoCategoryName = itemAppInfoPackageName;
            }
        }
        else {
            // Reached only when neither input bit is set, and then nothing is written to the views
            // anyway.
            itemAppInfoCategoryName = null;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // All five views share one condition, so a rebind always rewrites them together.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, itemInstalled);
            this.innerLayout.setVisibility(itemAppInfoVersionNameEqualNullViewGONEViewVISIBLE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.summaryView, itemAppInfoVersionName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.pathView, itemAppInfoCategoryName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, itemAppInfoApplicationName);
        }
    }

    public static ItemEasyImportApplicationListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ItemEasyImportApplicationListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates R.layout.item_easy_import_application_list with the given component and casts
        // the result to this class.
        return (ItemEasyImportApplicationListBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_easy_import_application_list, root, attachToRoot, bindingComponent);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (69 == variableId) {
            setItem((RestoreAppCandidates.Candidate) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
