/*
 * Turns the two bindable variables into view state for the local file selection screen. Each
 * setter stores a value, sets a bit in mDirtyFlags and requests a rebind. executeBindings later
 * takes and clears those bits under the object's lock and applies only what they call for: a new
 * list adapter when the list changed, and the two button click listeners on a full rebind. Clicks
 * come back through _internalCallbackOnClick with the id each callback was built with; it reads
 * mActivity at that moment and forwards the click to it.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import java.util.ArrayList;

import jp.co.milarix.backup.ui.activities.RestoreLocalFileSelectActivity;
import jp.co.milarix.backup.util.LocalStorageFileInfo;

public class RestoreLocalFileSelectActivityBindingImpl extends RestoreLocalFileSelectActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Bit meaning: 0x1 means the activity was set, 0x2 the list was set and 0x4 a full rebind; 0x8
     * and 0x10 appear only in the local copy inside executeBindings. The constructor's
     * invalidateAll replaces this starting value with 0x4.
     */
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.Button mboundView2;
    private final android.widget.Button mboundView3;
    // callbacks
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;

    public RestoreLocalFileSelectActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The bindings array has four slots indexed by the layout's tags, read by the private
        // constructor as 0 root LinearLayout, 1 list, and 2 and 3 the two buttons.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private RestoreLocalFileSelectActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[1]
            );
        // Clearing each view's tag removes the marker by which mapBindings found it.
        this.list.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback2 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Schedules the first pass, so listeners are attached and the adapter is set from whatever
        // list is stored by then.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including a flag from a setter whose pass has not run
            // yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 2 is the id setActivity passes to notifyPropertyChanged and 55 is the one
        // setLocalStorageFileInfoList passes; any other id leaves the binding unchanged and
        // returns false.
        if (2 == variableId) {
            setActivity((RestoreLocalFileSelectActivity) variable);
        }
        else if (55 == variableId) {
            setLocalStorageFileInfoList((ArrayList<LocalStorageFileInfo>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(RestoreLocalFileSelectActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setLocalStorageFileInfoList(ArrayList<LocalStorageFileInfo> LocalStorageFileInfoList) {
        this.mLocalStorageFileInfoList = LocalStorageFileInfoList;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(55);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the local field count passed up is 0, so
        // there is never a field change to report.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then zeroing under the lock means a setter that runs during this pass
            // sets a fresh bit and gets its own later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // activity
        RestoreLocalFileSelectActivity activity = mActivity;
        // localStorageFileInfoList
        ArrayList<LocalStorageFileInfo> localStorageFileInfoList = mLocalStorageFileInfoList;
        // localStorageFileInfoList != null
        boolean localStorageFileInfoListJavaLangObjectNull = false;
        // list.adapter
        RestoreLocalFileSelectActivity.LocalStorageFileInfoAdapter listAdapter = null;

        localStorageFileInfoListJavaLangObjectNull = (localStorageFileInfoList) != (null);
        // 0x6 matches a list change or a full rebind, so a change of the activity alone (0x1)
        // skips the adapter, because clicks read mActivity when they happen. Example:
        // setLocalStorageFileInfoList(null) sets 0x2, 0x2 & 0x6 is nonzero, the list is null, so
        // 0x10 is set and the list gets a null adapter.
        if ((dirtyFlags & 0x6L) != 0) {
            if (localStorageFileInfoListJavaLangObjectNull) {
                    dirtyFlags |= 0x8L;
            }
            else {
                    dirtyFlags |= 0x10L;
            }
        }

        // Each qualifying pass builds a new adapter from the current list rather than reusing the
        // previous one.
        if ((dirtyFlags & 0x8L) != 0) {

                // the adapter is only created for a non-null list
                listAdapter = jp.co.milarix.backup.ui.activities.RestoreLocalFileSelectActivity.LocalStorageFileInfoAdapter.newInstance(getRoot().getContext(), localStorageFileInfoList);
        }
        if (((dirtyFlags & 0x6L) != 0)) {
                // read localStorageFileInfoList != null ? adapter : null
            listAdapter = ((localStorageFileInfoListJavaLangObjectNull) ? (listAdapter) : (null));

            list.setAdapter(listAdapter);
        }
        // Listeners are attached only on a full rebind, because the callback objects never change
        // after construction.
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView2.setOnClickListener(mCallback1);
            this.mboundView3.setOnClickListener(mCallback2);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            // If mActivity is null at click time, the click is dropped; case 2 does the same for
            // the OK button.
            case 1: {
                // activity
                RestoreLocalFileSelectActivity activity1 = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull1 = false;
                // activity != null
                activityJavaLangObjectNull1 = (activity1) != (null);
                if (activityJavaLangObjectNull1) {


                    activity1.onShowAllFileButtonClick();
                }
                break;
            }
            case 2: {
                // activity
                RestoreLocalFileSelectActivity activity2 = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull2 = false;
                // activity != null
                activityJavaLangObjectNull2 = (activity2) != (null);
                if (activityJavaLangObjectNull2) {


                    activity2.onOkButtonClick();
                }
                break;
            }
        }
    }
}
