/*
 * Binds an application-list restore screen to a RestoreApplicationListActivity through three click
 * callbacks. On a full refresh executeBindings attaches them: selectLayout gets id 1
 * (clickSelectAllCheckBox), selectAllCheckBox id 2 (onSelectAllToggled) and startButton id 3
 * (onInstallButtonClick). _internalCallbackOnClick then dispatches on that id to the activity set
 * at click time. The list view is found by resource id and gets no bound values here.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.RestoreApplicationListActivity;

public class RestoreApplicationListBinding extends android.databinding.ViewDataBinding  implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Slot 4 is the list, found by id rather than by tag.
        sViewsWithIds.put(R.id.list_app, 4);
    }
    // views
    public final android.widget.CheckBox selectAllCheckBox;
    public final android.widget.ListView appList;
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.LinearLayout selectLayout;
    private final android.widget.Button startButton;
    // variables
    private RestoreApplicationListActivity activity;
    // listeners
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;

    public RestoreApplicationListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: 0 to 3 are tagged views whose tags are cleared, and 4 comes from
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.selectAllCheckBox = (android.widget.CheckBox) bindings[2];
        this.selectAllCheckBox.setTag(null);
        this.appList = (android.widget.ListView) bindings[4];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.selectLayout = (android.widget.LinearLayout) bindings[1];
        this.selectLayout.setTag(null);
        this.startButton = (android.widget.Button) bindings[3];
        this.startButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback3 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Sets 0x2, the only bit executeBindings tests.
     */
    public void invalidateAll() {
        synchronized(this) {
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
     * Bit 0x1 changes no view; the callbacks read the activity field when clicked.
     */
    public void setActivity(RestoreApplicationListActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        if ((dirtyFlags & 0x2L) != 0) {

            // A click on the check box goes to onSelectAllToggled, while a click on selectLayout
            // goes to clickSelectAllCheckBox.
            this.selectAllCheckBox.setOnClickListener(mCallback2);
            this.selectLayout.setOnClickListener(mCallback1);
            this.startButton.setOnClickListener(mCallback3);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // With no activity set, every case is a no-op; unknown ids are ignored.
        switch(sourceId) {
            case 1: {
                // activity
                jp.co.milarix.backup.ui.activities.RestoreApplicationListActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.clickSelectAllCheckBox();
                }
                break;
            }
            case 2: {
                // activity
                jp.co.milarix.backup.ui.activities.RestoreApplicationListActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onSelectAllToggled();
                }
                break;
            }
            case 3: {
                // activity
                jp.co.milarix.backup.ui.activities.RestoreApplicationListActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onInstallButtonClick();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 2 is accepted; any other id returns false, and a value of another type makes the
        // cast throw.
        if (2 == variableId) {
            setActivity((RestoreApplicationListActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
