/*
 * Binds the APK deletion screen to a DeleteApkMenuActivity. A clickable layout, a select-all
 * checkbox and two buttons sit in slots 1 to 4. Each gets an OnClickListener whose source id
 * equals its slot, and _internalCallbackOnClick dispatches those ids to toggleSelectAll(),
 * syncSelectAll(), startScan() and confirmDelete(), in that order. The app ListView is found
 * through its resource id, exposed publicly and given no listener by this class. The activity is
 * read when each click arrives, so setActivity does not rebind anything.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.DeleteApkMenuActivity;

public class DeleteApkMenuBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot 5 is the highest used, so mapBindings is called with size 6.
        sViewsWithIds.put(R.id.list_app, 5);
    }
    // views
    public final LinearLayout contentLayout;
    public final ListView appList;
    private final LinearLayout headerLayout;
    private final Button firstButton;
    private final Button secondButton;
    public final CheckBox selectAllCheck;
    // variables
    private DeleteApkMenuActivity activity;
    private final android.view.View.OnClickListener toggleSelectAllListener;
    private final android.view.View.OnClickListener confirmDeleteListener;
    private final android.view.View.OnClickListener syncSelectAllListener;
    private final android.view.View.OnClickListener startScanListener;
    // values
    private long dirtyFlags = -1;

    public DeleteApkMenuBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        // Located by id, so its tag is left alone, unlike the tagged views around it.
        this.appList = (ListView) bindings[5];
        this.headerLayout = (LinearLayout) bindings[0];
        this.headerLayout.setTag(null);
        this.firstButton = (Button) bindings[3];
        this.firstButton.setTag(null);
        this.secondButton = (Button) bindings[4];
        this.secondButton.setTag(null);
        this.selectAllCheck = (CheckBox) bindings[2];
        this.selectAllCheck.setTag(null);
        setRootTag(root);
        // listeners
        toggleSelectAllListener = new OnClickListener(this, 1);
        confirmDeleteListener = new OnClickListener(this, 4);
        syncSelectAllListener = new OnClickListener(this, 2);
        startScanListener = new OnClickListener(this, 3);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags, dropping a pending 0x1, which executeBindings never reads.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setActivity(DeleteApkMenuActivity Activity) {
        this.activity = Activity;
        synchronized (this) {
            // The listeners look the activity up on each click, so the 0x1 bit triggers no view
            // changes in executeBindings.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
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
            // Copy and reset under one lock, so a flag set during this pass is kept for the next.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        DeleteApkMenuActivity activity = this.activity;

        if ((dirtyFlags & 0x2L) != 0) {
            // A CheckBox flips its own checked state before calling its click listener, so
            // syncSelectAll() runs with the new state already set. A tap on contentLayout goes to
            // toggleSelectAll() and does not change the box by itself.
            this.selectAllCheck.setOnClickListener(syncSelectAllListener);
            this.contentLayout.setOnClickListener(toggleSelectAllListener);
            this.firstButton.setOnClickListener(startScanListener);
            this.secondButton.setOnClickListener(confirmDeleteListener);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        // sourceId comes from the OnClickListener wrapper; an unknown id matches no case and does
        // nothing.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity
                DeleteApkMenuActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                // The local copy keeps a concurrent setActivity(null) from clearing the field
                // between the check and the call; a click with no activity is dropped.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.toggleSelectAll();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // activity
                DeleteApkMenuActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.syncSelectAll();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // activity
                DeleteApkMenuActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.startScan();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // activity
                DeleteApkMenuActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.confirmDelete();
                }
                break;
            }
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): invalidate all
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 2 is handled, the one passed to notifyPropertyChanged. Other ids return false,
        // and a value of the wrong type throws ClassCastException.
        if (2 == variableId) {
            setActivity((DeleteApkMenuActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
