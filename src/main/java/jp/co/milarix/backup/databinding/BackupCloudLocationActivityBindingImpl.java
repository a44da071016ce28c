/*
 * Binds the cloud-location screen to a BackupCloudLocationActivity and an isRestoreTheme flag
 * through the Android data binding library. Setters record what changed as bits in mDirtyFlags and
 * request a rebind. executeBindings later copies and clears those bits under the lock, then
 * updates only the views they cover. Bit 0x1 marks the theme flag, 0x2 the activity, and 0x4 a
 * full refresh from invalidateAll. The theme chooses restore or backup image drawables and a blue
 * or red button background. Two click listeners are built once in the constructor and forward taps
 * through _internalCallbackOnClick to whichever activity is set at tap time.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;

public class BackupCloudLocationActivityBindingImpl extends BackupCloudLocationActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // touchListView has an id but no binding expression, so it is mapped by id into slot 4 of
        // the five-slot array that mapBindings fills; slots 0 to 3 hold the views cast in the
        // private constructor.
        sViewsWithIds.put(R.id.touchListView, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.ImageView mboundView2;
    @NonNull
    private final android.widget.Button mboundView3;
    private final android.view.View.OnClickListener mCallback234;
    private final android.view.View.OnClickListener mCallback235;

    public BackupCloudLocationActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated view tree into an array of 5 entries, and the private
        // constructor casts each slot to a fixed view type, so these slot indexes must agree with
        // the layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private BackupCloudLocationActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (jp.co.milarix.backup.ui.widget.TouchListView) bindings[4]
            );
        // All bits set marks everything dirty; the invalidateAll call at the end of this
        // constructor then narrows the flags to 0x4, the full-refresh bit.
        this.mDirtyFlags = -1;
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // listeners
        mCallback234 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback235 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Queues the first executeBindings so images, background and listeners are applied even if
        // no setter is ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR: pending 0x1 or 0x2 bits are replaced by 0x4,
                // and 0x4 alone passes both the drawable test (0x4 & 0x5) and the listener test
                // (0x4 & 0x4).
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a setter or invalidateAll has run since the last
            // executeBindings cleared the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown ids return false so the caller can tell the variable was ignored; a null or
        // non-Boolean value for id 49 throws on the boolean cast.
        if (49 == variableId) {
            setIsRestoreTheme((boolean) variable);
        }
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setIsRestoreTheme(boolean IsRestoreTheme) {
        this.mIsRestoreTheme = IsRestoreTheme;
        synchronized(this) {
            // The field is written before the bit is set, so the rebind this bit triggers reads
            // the new value.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }
    public void setActivity(@Nullable jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // No branch in executeBindings tests 0x2: the click cases read mActivity on each tap,
            // so a new activity takes effect without any view being redrawn.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a setter that runs during this pass sets
            // fresh bits for another pass instead of having them cleared unseen.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isRestoreTheme = mIsRestoreTheme;
        android.graphics.drawable.Drawable mboundView2AndroidDrawableIconDkwGoogleBackupNewPng = null;
        jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity Activity = mActivity;
        android.graphics.drawable.Drawable buttonBackgroundResId = null;
        android.graphics.drawable.Drawable mboundView1AndroidDrawableIconNdkdrdkrenkeduvwPng = null;

        // 0x5 combines the theme bit 0x1 with the full-refresh bit 0x4. After invalidateAll the
        // flags are 0x4, and 0x4 & 0x5 = 0x4, so the drawables load; after only setActivity the
        // flags are 0x2, and 0x2 & 0x5 = 0, so this block is skipped.
        if ((dirtyFlags & 0x5L) != 0) {
            if((dirtyFlags & 0x5L) != 0) {
                if(isRestoreTheme) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
            }


                mboundView2AndroidDrawableIconDkwGoogleBackupNewPng = android.support.v7.content.res.AppCompatResources.getDrawable(mboundView2.getContext(), isRestoreTheme ? R.drawable.restore_cloud_location_plus : R.drawable.backup_cloud_location_plus);
                mboundView1AndroidDrawableIconNdkdrdkrenkeduvwPng = android.support.v7.content.res.AppCompatResources.getDrawable(mboundView1.getContext(), isRestoreTheme ? R.drawable.restore_location_cloud : R.drawable.backup_location_cloud);

                // True gives sel_btn_blue and false gives sel_btn_red; each drawable is loaded
                // through its own view's context.
                buttonBackgroundResId = (isRestoreTheme) ? android.support.v7.content.res.AppCompatResources.getDrawable(mboundView3.getContext(), R.drawable.sel_btn_blue) : android.support.v7.content.res.AppCompatResources.getDrawable(mboundView3.getContext(), R.drawable.sel_btn_red);

        }
        if ((dirtyFlags & 0x5L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView1, mboundView1AndroidDrawableIconNdkdrdkrenkeduvwPng);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView2, mboundView2AndroidDrawableIconDkwGoogleBackupNewPng);
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView3, buttonBackgroundResId);
        }
        // Listeners never change, so they are attached only on the full refresh; a later
        // setIsRestoreTheme alone gives 0x1 & 0x4 = 0 and leaves them in place.
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView2.setOnClickListener(mCallback234);
            this.mboundView3.setOnClickListener(mCallback235);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity Activity = mActivity;
                // Activity != null
                boolean ActivityJavaLangObjectNull = false;
                // Reading mActivity once into a local lets the null check and the call use the
                // same reference even if setActivity runs between them; a tap with no activity set
                // does nothing.
                ActivityJavaLangObjectNull = (Activity) != (null);

                if (ActivityJavaLangObjectNull) {
                    Activity.onPlusClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity Activity = mActivity;
                // Activity != null
                boolean ActivityJavaLangObjectNull = false;
                ActivityJavaLangObjectNull = (Activity) != (null);

                if (ActivityJavaLangObjectNull) {
                    Activity.onOkButtonClick();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers zero observable fields, so there is never a field change to
        // react to.
        return false;
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
