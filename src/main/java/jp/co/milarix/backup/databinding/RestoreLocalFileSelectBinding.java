/*
 * Binds a file-selection layout (a ListView and two Buttons) to a RestoreLocalFileSelectActivity
 * and a list of LocalStorageFileInfo. setFiles and setActivity each store their value, set a dirty
 * bit and request a rebind. executeBindings builds a FileListAdapter from the file list and
 * installs it in the ListView, and on a full rebind it wires both buttons to click callbacks.
 * Clicks are dispatched by callback id to reloadFileList or closeActivity on the activity held at
 * click time.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;

import jp.co.milarix.backup.ui.activities.RestoreLocalFileSelectActivity;
import jp.co.milarix.backup.util.LocalStorageFileInfo;

public class RestoreLocalFileSelectBinding extends ViewDataBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * With no id mapping, all four views are located through their layout tags.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // views
    public final android.widget.ListView list;
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.Button mboundView1;
    private final android.widget.Button mboundView2;
    // variables
    private RestoreLocalFileSelectActivity mActivity;
    private ArrayList<LocalStorageFileInfo> mFiles;
    /**
     * Bits 0x1, 0x2 and 0x4 mark a new activity, a new file list and a full rebind. Inside
     * executeBindings, 0x8 and 0x10 additionally record a non-null or a null file list.
     */
    private long mDirtyFlags = -1;
    // listeners
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback1;

    public RestoreLocalFileSelectBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        // The list is binding index 1 and the buttons are indexes 2 and 3, so mboundView1 is
        // bindings[2] and mboundView2 is bindings[3].
        this.list = (android.widget.ListView) bindings[1];
        this.list.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[2];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[3];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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

    public void setActivity(RestoreLocalFileSelectActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setFiles(ArrayList<LocalStorageFileInfo> Files) {
        this.mFiles = Files;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(55);
        super.requestRebind();
    }
    public ArrayList<LocalStorageFileInfo> getFiles() {
        return this.mFiles;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final RestoreLocalFileSelectActivity Activity = mActivity;
        final java.util.ArrayList<jp.co.milarix.backup.util.LocalStorageFileInfo> Files = mFiles;

        // Files == null
        long filesDirtyFlags = dirtyFlags & 0x6L;
        boolean filesNull = false;
        if (filesDirtyFlags != 0L) {
            if (Files == null) {
                filesNull = true;
            }
            if (filesDirtyFlags != 0L) {
                if (filesNull) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
        }
        RestoreLocalFileSelectActivity.FileListAdapter data = null;
        // A new adapter is created from the root view's context on every pass where the list is
        // non-null and the files or full-rebind bit is set. An activity-only change (0x1) builds
        // none.
        RestoreLocalFileSelectActivity.FileListAdapter createdAdapter = (dirtyFlags & 0x8L) != 0L
                ? RestoreLocalFileSelectActivity.FileListAdapter.create(getRoot().getContext(), Files)
                : null;
        long adapterDirtyFlags = dirtyFlags & 0x6L;
        if (adapterDirtyFlags != 0L && !filesNull) {
            data = createdAdapter;
        }
        // A null file list installs a null adapter, which empties the ListView; otherwise the
        // freshly built adapter replaces the previous one.
        if (adapterDirtyFlags != 0L) {
            this.list.setAdapter(data);
        }
        // The listeners are wired only on a full rebind, because the callbacks look up mActivity
        // themselves when clicked.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView1.setOnClickListener(mCallback1);
            this.mboundView2.setOnClickListener(mCallback2);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int idx, View view) {
        final RestoreLocalFileSelectActivity activity = mActivity;
        // mboundView1 (bindings[2]) carries id 1 and triggers reloadFileList, and mboundView2
        // carries id 2 and triggers closeActivity. With no activity set, both clicks are ignored.
        switch (idx) {
            case 2 : {
                if (activity != null) {
                    activity.closeActivity();
                }
                break;
            }
            case 1 : {
                // Activity.reloadFileList
                if (activity != null) activity.reloadFileList();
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
        // Ids 2 and 55 are the ones setActivity and setFiles pass to notifyPropertyChanged; any
        // other id returns false.
        if (2 == variableId) {
            setActivity((RestoreLocalFileSelectActivity) variable);
        }
        else if (55 == variableId) {
            setFiles((ArrayList<LocalStorageFileInfo>) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
