/*
 * Connects the online file selection screen's layout to its data: a ListView that shows a list of
 * OnlineStorageFileInfo entries, and two buttons that call back into
 * RestoreOnlineFileSelectActivity. Each setter stores its value, sets a dirty bit and asks for a
 * rebind. executeBindings later copies and clears the bits under the object's lock and updates
 * only the views whose bits are set. Clicks pass through the callback OnClickListener, which hands
 * a source id to _internalCallbackOnClick, and that method reads the activity only at click time.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class RestoreOnlineFileSelectActivityBindingImpl extends RestoreOnlineFileSelectActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.Button okButton;
    @NonNull
    private final android.widget.Button showAllFileButton;
    // listeners
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Bit 0x1 marks the file list, 0x2 the activity, and 0x4 a full refresh that also attaches the
     * click listeners. Starting at -1 sets every bit, so hasPendingBindings reports true even
     * before the constructor's invalidateAll replaces the value with 0x4.
     */
    private long mDirtyFlags = -1L;

    public RestoreOnlineFileSelectActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a four-slot array: the root at 0, the list at 1 and the two buttons at
        // 2 and 3. sIncludes and sViewsWithIds are both null because no view here is looked up by
        // id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private RestoreOnlineFileSelectActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields because no object is observed here, which is why onFieldChange
        // always returns false. The ListView from slot 1 becomes the list field of the base class.
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[1]
            );
        // Clears the tag each view carried for mapBindings, now that the view is held in a field.
        this.list.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.showAllFileButton = (android.widget.Button) bindings[2];
        this.showAllFileButton.setTag(null);
        this.okButton = (android.widget.Button) bindings[3];
        this.okButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. This is safe because 0x4 falls inside every mask that
                // executeBindings checks, so one full refresh covers any bits it drops.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The ids match the ones the setters pass to notifyPropertyChanged: 63 for the file list
        // and 2 for the activity. The casts throw ClassCastException on a wrong type, and the
        // ArrayList cast cannot check the element type. Any other id returns false, so the caller
        // knows the variable does not belong to this layout.
        if (63 == variableId) {
            setOnlineStorageFileInfoList((java.util.ArrayList<jp.co.milarix.backup.util.OnlineStorageFileInfo>) variable);
        }
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.RestoreOnlineFileSelectActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setOnlineStorageFileInfoList(@Nullable java.util.ArrayList<jp.co.milarix.backup.util.OnlineStorageFileInfo> OnlineStorageFileInfoList) {
        this.mOnlineStorageFileInfoList = OnlineStorageFileInfoList;
        synchronized(this) {
            // Bit 0x1 makes the next executeBindings rebuild the list adapter but leaves the click
            // listeners alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(63);
        super.requestRebind();
    }
    public void setActivity(@Nullable jp.co.milarix.backup.ui.activities.RestoreOnlineFileSelectActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x2 drives no view update, because the activity is read only when a button is
            // clicked.
            mDirtyFlags |= 0x2L;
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
            // Copying and zeroing under the lock means a setter that runs meanwhile sets its bit
            // for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.ArrayList<jp.co.milarix.backup.util.OnlineStorageFileInfo> onlineStorageFileInfoList = mOnlineStorageFileInfoList;
        jp.co.milarix.backup.ui.activities.RestoreOnlineFileSelectActivity activity = mActivity;
        jp.co.milarix.backup.ui.activities.RestoreOnlineFileSelectActivity.OnlineStorageFileInfoAdapter androidDatabindingWrapperOnlineStorageFileInfoListErrorInfo = null;
        boolean onlineStorageFileInfoListErrorInfoOnlineStorageFileInfolistDataAreNullNullable = false;

        onlineStorageFileInfoListErrorInfoOnlineStorageFileInfolistDataAreNullNullable = ((onlineStorageFileInfoList) == (null));
        if((dirtyFlags & 0x5L) != 0) {
            if(onlineStorageFileInfoListErrorInfoOnlineStorageFileInfolistDataAreNullNullable) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }
        // Mask 0x5 is the list bit 0x1 plus the full-refresh bit 0x4. For example, after
        // setOnlineStorageFileInfoList the flags are 0x1, so an adapter is made from the list
        // through newInstance and set on the ListView. The listeners, which are guarded by 0x4
        // alone, stay as they were.
        if (((dirtyFlags & 0x5L) != 0)) {
            // no adapter while the list is null
            if (!onlineStorageFileInfoListErrorInfoOnlineStorageFileInfolistDataAreNullNullable) {
                androidDatabindingWrapperOnlineStorageFileInfoListErrorInfo = jp.co.milarix.backup.ui.activities.RestoreOnlineFileSelectActivity.OnlineStorageFileInfoAdapter.newInstance(getRoot().getContext(), onlineStorageFileInfoList);
            }
        }

        if ((dirtyFlags & 0x5L) != 0) {
            // When the list is null the adapter variable stays null, so setAdapter(null) empties
            // the ListView.
            this.list.setAdapter(androidDatabindingWrapperOnlineStorageFileInfoListErrorInfo);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.showAllFileButton.setOnClickListener(mCallback1);
            this.okButton.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // A click before setActivity, or after it was set to null, is ignored. Source ids other
        // than 1 and 2 fall through the switch and do nothing.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.activities.RestoreOnlineFileSelectActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onShowAllFileButtonClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.activities.RestoreOnlineFileSelectActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onOkButtonClick();
                }
                break;
            }
        }
    }
}
