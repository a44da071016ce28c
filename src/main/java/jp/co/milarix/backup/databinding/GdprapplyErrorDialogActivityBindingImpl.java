/*
 * Drives the GDPR-apply error dialog's buttons from two inputs: hasCredential and the
 * GDPRApplyErrorDialogActivity. The constructor maps seven views, hands the six named ones to the
 * base class, tags both buttons, creates click callbacks with source ids 1 and 2, and calls
 * invalidateAll. Setters record a dirty bit under synchronized(this), notify listeners of the
 * property id and request a rebind. executeBindings then takes and clears the bits and updates
 * only the views those bits affect. Clicks go through _internalCallbackOnClick, which calls
 * onClickDeleteAccount or onClickClose on whatever activity is stored at that moment.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;

public class GdprapplyErrorDialogActivityBindingImpl extends GdprapplyErrorDialogActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with no binding expression are found by id and placed at indexes 3 to 6, after the
        // root and the two buttons at 0 to 2.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.icon, 3);
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.progress, 5);
        sViewsWithIds.put(R.id.message, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback186;
    @Nullable
    private final android.view.View.OnClickListener mCallback187;

    public GdprapplyErrorDialogActivityBindingImpl(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: 0 root, 1 positiveButton, 2 negativeButton, 3 icon, 4 title, 5 progress, 6
        // message, matching the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private GdprapplyErrorDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[1]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Unlike mboundView0, whose tag is cleared, the buttons keep fixed string tags after
        // mapping.
        this.negativeButton.setTag("negative_button");
        this.positiveButton.setTag("positive_button");
        setRootTag(root);
        // listeners
        mCallback186 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback187 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 lies in both masks tested by executeBindings, so one pass both attaches
                // listeners and sets the enabled state. Overwriting a pending 0x1 or 0x2 bit
                // therefore loses no view update.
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
        // Id 35 matches setHasCredential's notifyPropertyChanged and id 2 matches setActivity's. A
        // null object for id 35 throws NullPointerException when unboxed to boolean.
        if (35 == variableId) {
            setHasCredential((boolean) variable);
        }
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.dialog.GDPRApplyErrorDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHasCredential(boolean HasCredential) {
        this.mHasCredential = HasCredential;
        synchronized(this) {
            // Bit 0x1 falls inside mask 0x5, so the next pass recomputes positiveButton's enabled
            // state without reattaching listeners.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }
    public void setActivity(@Nullable jp.co.milarix.backup.ui.dialog.GDPRApplyErrorDialogActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x2 is in neither mask, so changing the activity updates no view; the activity
            // is read only when a button is clicked.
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
            dirtyFlags = mDirtyFlags;
            // Taken and cleared under the lock, so bits set by a concurrent setter after this
            // point stay for the next pass.
            mDirtyFlags = 0;
        }
        boolean hasCredential = mHasCredential;
        jp.co.milarix.backup.ui.dialog.GDPRApplyErrorDialogActivity activity = mActivity;
        boolean posttoAndroidDatabindingViewViewPosttoOne = false;

        // Mask 0x5 means hasCredential changed or a full invalidation. For example, after
        // setHasCredential(true) the snapshot is 0x1, so the enabled value becomes true and the
        // listener block below is skipped.
        if ((dirtyFlags & 0x5L) != 0) {
            if((dirtyFlags & 0x5L) != 0) {
                if(hasCredential) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                if(hasCredential) {
                        posttoAndroidDatabindingViewViewPosttoOne =true ;
                }
                else {
                        posttoAndroidDatabindingViewViewPosttoOne =false ;
                }
        }
        // Listeners never change, so they are attached only on a full invalidation.
        if ((dirtyFlags & 0x4L) != 0) {

            this.negativeButton.setOnClickListener(mCallback187);
            this.positiveButton.setOnClickListener(mCallback186);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // Because mHasCredential starts false, the first pass disables positiveButton until
            // setHasCredential(true) is called.
            this.positiveButton.setEnabled(posttoAndroidDatabindingViewViewPosttoOne);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.dialog.GDPRApplyErrorDialogActivity activity = mActivity;
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickDeleteAccount();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.dialog.GDPRApplyErrorDialogActivity activity = mActivity;
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickClose();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): hasCredential
        flag 1 (0x2L): activity
        flag 2 (0x4L): null
        flag 3 (0x8L): hasCredential ? true : false
        flag 4 (0x10L): hasCredential ? true : false
    flag mapping end*/
}
