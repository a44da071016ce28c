/*
 * Holds the views of a delete-APK list row and carries a DeleteApkMenuActivity variable, but binds
 * no expressions to them. The views are located by id through sViewsWithIds and handed to the
 * superclass as fields. setActivity only stores the activity, and executeBindings just clears the
 * dirty flags.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.DeleteApkMenuActivity;
import jp.co.milarix.backup.ui.widget.BackupIconView;

/**
 * LayoutBinder for ItemDeleteApk
 */
public class ItemDeleteApkBindingImpl extends ItemDeleteApkBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is the root and slots 1 to 7 go
     * to these views, which is why mapBindings asks for eight slots.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.ll_out_white, 1);
        sViewsWithIds.put(R.id.ll_in_silver, 2);
        sViewsWithIds.put(R.id.ll_in_white, 3);
        sViewsWithIds.put(R.id.biv_icon, 4);
        sViewsWithIds.put(R.id.txt_title, 5);
        sViewsWithIds.put(R.id.txt_info, 6);
        sViewsWithIds.put(R.id.chk_item, 7);
    }
    // views
    private final LinearLayout mboundView0;

    // state
    private long mDirtyFlags = -1L;

    public ItemDeleteApkBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemDeleteApkBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means there are no observable fields, so nothing is registered for change events
        // and onFieldChange returns false unconditionally.
        super(bindingComponent, root, 0
            , (BackupIconView) bindings[4]
            , (CheckBox) bindings[7]
            , (LinearLayout) bindings[2]
            , (LinearLayout) bindings[3]
            , (LinearLayout) bindings[1]
            , (TextView) bindings[6]
            , (TextView) bindings[5]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 only makes hasPendingBindings report true until the next pass, since
                // executeBindings updates no views.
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

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 2 is the only accepted variable; a value of the wrong type fails on the cast.
        if (2 == variableId) {
            setActivity((DeleteApkMenuActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(DeleteApkMenuActivity Activity) {
        // Only stores the reference: it sets no dirty bit, sends no property notification and
        // requests no rebind.
        this.mActivity = Activity;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
