/*
 * Binds the backup-deletion screen to a DeleteBackupDataActivity. The title text and two buttons,
 * in slots 1 to 3, each get an OnClickListener whose source id equals its slot.
 * _internalCallbackOnClick maps those ids to toggleAllChecked(), startLoading() and
 * confirmDelete(). The delete-all-except-latest checkbox, its row and the list view are found
 * through resource ids, exposed publicly and given no listeners by this class. setActivity only
 * stores the target, and each click reads it again.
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
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.DeleteBackupDataActivity;

public class DeleteBackupDataBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // These three id-located views take slots 4 to 6, so the slot array needs size 7.
        sViewsWithIds.put(R.id.ll_delete_all_except_latest, 4);
        sViewsWithIds.put(R.id.chk_delete_all_except_latest, 5);
        sViewsWithIds.put(R.id.lv_delete, 6);
    }
    // views
    public final CheckBox deleteAllExceptLatestCheck;
    public final LinearLayout deleteAllExceptLatestLayout;
    public final ListView deleteListView;
    private final LinearLayout rootLayout;
    private final TextView titleText;
    private final Button firstButton;
    private final Button secondButton;
    // variables
    private DeleteBackupDataActivity activity;
    private final android.view.View.OnClickListener startLoadingListener;
    private final android.view.View.OnClickListener confirmDeleteListener;
    private final android.view.View.OnClickListener toggleAllCheckedListener;
    // values
    private long dirtyFlags = -1;

    public DeleteBackupDataBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        // Views found by id keep their tags; only the tagged views below have them cleared.
        this.deleteAllExceptLatestCheck = (CheckBox) bindings[5];
        this.deleteAllExceptLatestLayout = (LinearLayout) bindings[4];
        this.deleteListView = (ListView) bindings[6];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.firstButton = (Button) bindings[2];
        this.firstButton.setTag(null);
        this.secondButton = (Button) bindings[3];
        this.secondButton.setTag(null);
        setRootTag(root);
        // listeners
        startLoadingListener = new OnClickListener(this, 2);
        confirmDeleteListener = new OnClickListener(this, 3);
        toggleAllCheckedListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x2 outright discards a pending 0x1, which executeBindings never tests.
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

    public void setActivity(DeleteBackupDataActivity Activity) {
        this.activity = Activity;
        synchronized (this) {
            // Flagged but not rebound: executeBindings ignores 0x1, and clicks fetch the current
            // activity themselves.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers 0 observed fields, so no field change can arrive here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Read and reset in one locked step, so a concurrent setter's bit waits for the next
            // pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        DeleteBackupDataActivity activity = this.activity;

        if ((dirtyFlags & 0x2L) != 0) {
            // Runs on the first pass and after any invalidateAll; the listener objects are final,
            // so repeat passes reattach the same ones.
            this.titleText.setOnClickListener(toggleAllCheckedListener);
            this.firstButton.setOnClickListener(startLoadingListener);
            this.secondButton.setOnClickListener(confirmDeleteListener);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        // An id outside 1 to 3 matches no case and is ignored.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity
                DeleteBackupDataActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                // A local copy keeps another thread's setActivity(null) from landing between the
                // check and the call; taps before any activity is set do nothing.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.toggleAllChecked();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // activity
                DeleteBackupDataActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.startLoading();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // activity
                DeleteBackupDataActivity activity = this.activity;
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
        // Id 2, the same id notifyPropertyChanged reports, is the only one accepted. Other ids
        // return false, and a value of the wrong type throws ClassCastException.
        if (2 == variableId) {
            setActivity((DeleteBackupDataActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
