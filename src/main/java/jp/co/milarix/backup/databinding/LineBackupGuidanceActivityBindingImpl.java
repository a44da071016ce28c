/*
 * Concrete binding for the guidance layout. It collects four views from the inflated tree, wires
 * the two buttons to click listeners and forwards each click to the activity in mActivity. Changes
 * are tracked in the mDirtyFlags bitmask, guarded by synchronizing on this. Bit 0x1 marks a new
 * activity and bit 0x2 marks a full rebind. Setting the activity or invalidating calls
 * requestRebind; the later executeBindings pass consumes the flags and attaches the listeners when
 * 0x2 was set. Clicks are routed by listener id through _internalCallbackOnClick, and while no
 * activity is set a click does nothing.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.generated.callback.OnClickListener;

public class LineBackupGuidanceActivityBindingImpl extends LineBackupGuidanceActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only txt_click_here needs an id lookup. It lands in slot 3, which the private
        // constructor casts to TextView for the base class.
        sViewsWithIds.put(R.id.txt_click_here, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.Button mboundView1;
    @NonNull
    private final android.widget.Button mboundView2;
    // listeners
    private final android.view.View.OnClickListener mCallback252;
    private final android.view.View.OnClickListener mCallback253;

    public LineBackupGuidanceActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a four-slot array: slots 0 to 2 hold the root LinearLayout and the two
        // buttons, and slot 3 holds txtClickHere.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private LineBackupGuidanceActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the layout's binding tag from each view once the view has been captured.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback252 = new OnClickListener(this, 1);
        mCallback253 = new OnClickListener(this, 2);
        // Leaves only 0x2 set, so the first executeBindings attaches both listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 is dropped. executeBindings reads only
                // 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a change has not yet been consumed by executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 2 is the activity. Any other id is rejected with false, and its value is
        // ignored.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.easy.LineBackupGuidanceActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.activities.easy.LineBackupGuidanceActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Sets the activity bit. executeBindings acts only on 0x2, so listeners are not
            // re-attached; the listeners read mActivity when they are clicked.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change that arrives during the
            // pass sets new bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.activities.easy.LineBackupGuidanceActivity Activity = mActivity;

        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView1.setOnClickListener(mCallback252);
            this.mboundView2.setOnClickListener(mCallback253);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {

        // sourceId is the id given to each OnClickListener in the constructor. An id with no case
        // falls through, and nothing happens.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.activities.easy.LineBackupGuidanceActivity Activity = mActivity;
                // activity != null
                activityJavaLangObjectNull = (Activity) != (null);
                // activity.onClickStartLineApp()
                if (activityJavaLangObjectNull) {
                    Activity.onClickStartLineApp();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.activities.easy.LineBackupGuidanceActivity Activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity != null
                activityJavaLangObjectNull = (Activity) != (null);
                // activity.onClickStartExport()
                if (activityJavaLangObjectNull) {
                    // Same null guard as case 1: with no activity set, the export click is
                    // dropped.
                    Activity.onClickStartExport();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
}
