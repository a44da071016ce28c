/*
 * Binds one Candidate to a row of the restore application list: its installed flag drives the
 * check box, and its AppInfo gives the title, a category subtitle and a detail line. setItem
 * registers nothing for observation, so edits inside a Candidate show only after setItem or
 * invalidateAll runs again. executeBindings reads public fields directly, records which null
 * branch it took in extra bits of its local copy, and uses those bits to decide whether the
 * package name is needed. All five views are written together under the single 0x3 mask.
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
import jp.co.milarix.backup.util.RestoreAppCandidates.Candidate;

public class RestoreApplicationItemBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The white layout and the icon view have ids and sit at indices 6 and 7; the other six
        // views are reached through binding tags.
        sViewsWithIds.put(R.id.ll_white, 6);
        sViewsWithIds.put(R.id.biv_icon, 7);
    }
    // views
    public final BackupApplicationListIconView iconView;
    public final CheckBox checkBox;
    public final LinearLayout whiteLayout;
    private final LinearLayout iconLayout;
    private final LinearLayout visibilityLayout;
    private final TextView subtitleView;
    public final TextView titleView;
    private final TextView detailView;
    // variables
    private Candidate item;

    public RestoreApplicationItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 0 observable slots, so no object is ever listened to.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.iconView = (BackupApplicationListIconView) bindings[7];
        this.checkBox = (CheckBox) bindings[5];
        // Unlike the other mapped views, the check box and the title are left with fixed string
        // tags rather than having their tags cleared.
        this.checkBox.setTag("check");
        this.whiteLayout = (LinearLayout) bindings[6];
        this.iconLayout = (LinearLayout) bindings[0];
        this.iconLayout.setTag(null);
        this.visibilityLayout = (LinearLayout) bindings[1];
        this.visibilityLayout.setTag(null);
        this.subtitleView = (TextView) bindings[2];
        this.subtitleView.setTag(null);
        this.detailView = (TextView) bindings[4];
        this.detailView.setTag(null);
        this.titleView = (TextView) bindings[3];
        this.titleView.setTag("title");
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x2 lies inside the 0x3 mask, so it rebinds all five views.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Setting 0x1 is enough because the single 0x3 mask gates every view; 69 is the id that
     * setVariable routes here.
     */
    public void setItem(Candidate Item) {
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(69);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields there is no case to handle, so every callback returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            boolean itemInstalled = false;
            AppInfo itemAppInfo = null;
            Candidate item = this.item;
            java.lang.String appInfoCategoryName = null;
            java.lang.String appInfoVersionName = null;
        java.lang.String appInfoApplicationName = null;
        boolean appInfoCategoryNameJavaLangObjectNull = false;
        boolean appInfoVersionNameJavaLangObjectNull = false;
        int appInfoCategoryNameJavaLangObjectNullInt8Int0 = 0;
        java.lang.String appInfoPackageName = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item every value stays null or false: an unchecked box, empty texts,
                // and a hidden category layout because a null category yields GONE.
                if (item != null) {
                    // read item.installed
                    itemInstalled = item.installed;
                    // read item.appInfo
                    itemAppInfo = item.appInfo;
                }


                if (itemAppInfo != null) {
                    // read item.appInfo.categoryName
                    appInfoCategoryName = itemAppInfo.categoryName;
                    // read item.appInfo.versionName
                    appInfoVersionName = itemAppInfo.versionName;
                    // read item.appInfo.applicationName
                    appInfoApplicationName = itemAppInfo.applicationName;
                }


                // read (item.appInfo.categoryName) == (null)
                appInfoCategoryNameJavaLangObjectNull = (appInfoCategoryName) == (null);
                // read (item.appInfo.versionName) == (null)
                appInfoVersionNameJavaLangObjectNull = (appInfoVersionName) == (null);


                // These bits are added only to the local copy of the flags; 0x20, meaning no
                // version name, is what gates the package-name read below.
                if((dirtyFlags & 0x3L) != 0) {
                    if(appInfoCategoryNameJavaLangObjectNull) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }


                // read ((item.appInfo.categoryName) == (null)) ? (View.GONE) : (View.VISIBLE)
                appInfoCategoryNameJavaLangObjectNullInt8Int0 = ((appInfoCategoryNameJavaLangObjectNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));


                if((dirtyFlags & 0x3L) != 0) {
                    if(appInfoVersionNameJavaLangObjectNull) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
        }

        // The detail line shows the version name when there is one and falls back to the package
        // name; for example versionName "2.1" shows "2.1", while a null version shows the package
        // name, or empty text if appInfo is null too.
        if ((dirtyFlags & 0x20L) != 0) {

                if (itemAppInfo != null) {
                    // read item.appInfo.packageName
                    appInfoPackageName = itemAppInfo.packageName;
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, itemInstalled);
            // The same null test on the category name hides this layout and empties the subtitle,
            // so both change together.
            this.visibilityLayout.setVisibility(appInfoCategoryNameJavaLangObjectNullInt8Int0);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, appInfoCategoryName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.detailView, ((appInfoVersionNameJavaLangObjectNull) ? (appInfoPackageName) : (appInfoVersionName)));
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, appInfoApplicationName);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): invalidate all
        flag 2 (0x4L): item.appInfo.categoryName != null
        flag 3 (0x8L): item.appInfo.categoryName == null
        flag 4 (0x10L): item.appInfo.versionName != null
        flag 5 (0x20L): item.appInfo.versionName == null
    flag mapping end*/
    public static RestoreApplicationItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static RestoreApplicationItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil
            .<RestoreApplicationItemBinding>inflate(inflater, jp.co.milarix.backup.R.layout.item_restore_application_list, root, attachToRoot, bindingComponent);
    }
    

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (69 == variableId) {
            setItem((Candidate) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
