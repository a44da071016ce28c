/*
 * Binds the application list screen to an ImportApplicationListActivity through Android data
 * binding. The constructor maps the root, a select-all checkbox, a confirm button and a ListView
 * found by id, and builds click listeners with ids 1 and 2. The first executeBindings() pass
 * attaches them. After that, each click reaches onSelectAllClick or onConfirmClick on the current
 * activity, or does nothing if no activity is set. The ListView gets no binding in this class; it
 * is only exposed as a public field.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;

public class ImportApplicationListBinding extends android.databinding.ViewDataBinding  implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    private static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    // views
    public final android.widget.CheckBox selectAllCheckBox;
    public final android.widget.ListView appList;
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.Button confirmButton;
    // variables
    private jp.co.milarix.backup.ui.activities.easy.ImportApplicationListActivity activity;
    // listeners
    private final android.view.View.OnClickListener selectAllClickListener;
    private final android.view.View.OnClickListener confirmClickListener;
    // dirty flags
    private long dirtyFlags = -1L;

    static {
        // list_app has no binding tag, so this entry places it in slot 3.
        viewIds.put(R.id.list_app, 3);
    }

    public ImportApplicationListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots: 0 to 2 come from binding tags, and slot 3 comes from viewIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includes, viewIds);
        // Tagged views have their marker tags cleared once they are read.
        this.selectAllCheckBox = (android.widget.CheckBox) bindings[1];
        this.selectAllCheckBox.setTag(null);
        this.appList = (android.widget.ListView) bindings[3];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.confirmButton = (android.widget.Button) bindings[2];
        this.confirmButton.setTag(null);
        setRootTag(root);
        // listeners
        selectAllClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        confirmClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Full-rebind bit, the only one that executeBindings() acts on.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false; 
    }

    /**
     * Stores the activity and sets bit 0x1, which executeBindings() ignores. Clicks read the field
     * when they happen, so a new activity takes effect on the next click.
     */
    public void setActivity(jp.co.milarix.backup.ui.activities.easy.ImportApplicationListActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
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
        synchronized(this) {
            // Snapshot and clear under the lock, so setter calls made during the pass are kept for
            // the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // variables
        jp.co.milarix.backup.ui.activities.easy.ImportApplicationListActivity activity = this.activity;
        if ((dirtyFlags & 0x2L) != 0) {
            // The checkbox gets a click listener, not a checked-change listener, so only taps
            // reach the activity and setChecked calls made in code do not.
            this.selectAllCheckBox.setOnClickListener(selectAllClickListener);
            this.confirmButton.setOnClickListener(confirmClickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        boolean activityBoolean0 = false;
        boolean activityBoolean1 = false;
        jp.co.milarix.backup.ui.activities.easy.ImportApplicationListActivity activity = this.activity;

        switch(sourceId) {
            case 1: {
                // A null activity makes the click do nothing.
                activityBoolean0 = (activity) != (null);
                if (activityBoolean0) {
                    activity.onSelectAllClick();
                }
                break;
            }
            case 2: {
                activityBoolean1 = (activity) != (null);
                if (activityBoolean1) {
                    activity.onConfirmClick();
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            // Only id 2 is accepted. Other ids return false, and a value of the wrong type fails
            // the cast.
            setActivity((jp.co.milarix.backup.ui.activities.easy.ImportApplicationListActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
