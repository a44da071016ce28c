/*
 * Binds the cloud-location add screen to a BackupCloudLocationAddActivity and an isRestoreTheme
 * flag. There are four clickable LinearLayouts, and each forwards taps to a different activity
 * method. Four image views all show the same cloud drawable, chosen by the theme flag. Setters set
 * bits in mDirtyFlags (0x1 for the theme, 0x2 for the activity), and invalidateAll replaces them
 * with 0x4. executeBindings copies and clears the bits under the lock, reloads the images when 0x1
 * or 0x4 is set, and attaches listeners only when 0x4 is set.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;

public class BackupCloudLocationAddActivityBindingImpl extends BackupCloudLocationAddActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // layout_dbox has an id but no binding expression, so it fills slot 9 of the ten-slot
        // array and is handed to the base class as layoutDbox; slots 0 to 8 are the views cast in
        // the private constructor.
        sViewsWithIds.put(R.id.layout_dbox, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final android.widget.ImageView mboundView2;
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @NonNull
    private final android.widget.ImageView mboundView4;
    @NonNull
    private final android.widget.LinearLayout mboundView5;
    @NonNull
    private final android.widget.ImageView mboundView6;
    @NonNull
    private final android.widget.LinearLayout mboundView7;
    @NonNull
    private final android.widget.ImageView mboundView8;
    /**
     * The numbers in these field names do not follow the callback ids: mCallback105 carries id 1,
     * mCallback106 id 2, mCallback107 id 3 and mCallback108 id 4.
     */
    private final android.view.View.OnClickListener mCallback106;
    private final android.view.View.OnClickListener mCallback107;
    private final android.view.View.OnClickListener mCallback105;
    private final android.view.View.OnClickListener mCallback108;

    public BackupCloudLocationAddActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 10 is the highest slot used (9) plus one; a smaller count would make the casts
        // of bindings[9] index past the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private BackupCloudLocationAddActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[9]
            );
        // All bits set, then narrowed to 0x4 by the invalidateAll call at the end of this
        // constructor.
        this.mDirtyFlags = -1;
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.LinearLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.ImageView) bindings[8];
        this.mboundView8.setTag(null);
        setRootTag(root);
        // listeners
        mCallback106 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback107 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback105 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback108 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        // Schedules the first pass so images and listeners are applied before any setter is
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment drops any pending 0x1 or 0x2 bits, because 0x4 alone passes
                // both the image test and the listener test.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit from a setter or invalidateAll waits for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown ids return false and leave the binding unchanged; a null value for id 49 fails
        // on the unboxing cast.
        if (49 == variableId) {
            setIsRestoreTheme((boolean) variable);
        }
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.BackupCloudLocationAddActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setIsRestoreTheme(boolean IsRestoreTheme) {
        this.mIsRestoreTheme = IsRestoreTheme;
        synchronized(this) {
            // mIsRestoreTheme is assigned before the bit is set, so the pass this bit triggers
            // sees the new value.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }
    public void setActivity(@Nullable jp.co.milarix.backup.ui.activities.BackupCloudLocationAddActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Nothing in executeBindings tests 0x2; the click cases read mActivity on each tap, so
            // no view needs updating.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Bits a setter sets after this copy survive into the next pass rather than being
            // cleared unseen.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isRestoreTheme = mIsRestoreTheme;
        android.graphics.drawable.Drawable mboundView8AndroidDrawableIconNdkdrdkrenkeduvwPng = null;
        android.graphics.drawable.Drawable mboundView4AndroidDrawableIconNdkdrdkrenkeduvwPng = null;
        android.graphics.drawable.Drawable mboundView2AndroidDrawableIconNdkdrdkrenkeduvwPng = null;
        android.graphics.drawable.Drawable mboundView6AndroidDrawableIconNdkdrdkrenkeduvwPng = null;
        jp.co.milarix.backup.ui.activities.BackupCloudLocationAddActivity Activity = mActivity;

        // Example: setIsRestoreTheme(false) leaves flags at 0x1, and 0x1 & 0x5 = 0x1, so all four
        // images resolve to backup_location_cloud; with true they resolve to
        // restore_location_cloud.
        if ((dirtyFlags & 0x5L) != 0) {
            if((dirtyFlags & 0x5L) != 0) {
                if(isRestoreTheme) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
            }


                // Each lookup uses its own image view's context; all four choose from the same
                // restore/backup resource pair.
                mboundView8AndroidDrawableIconNdkdrdkrenkeduvwPng = android.support.v7.content.res.AppCompatResources.getDrawable(mboundView8.getContext(), isRestoreTheme ? R.drawable.restore_location_cloud : R.drawable.backup_location_cloud);
                mboundView4AndroidDrawableIconNdkdrdkrenkeduvwPng = android.support.v7.content.res.AppCompatResources.getDrawable(mboundView4.getContext(), isRestoreTheme ? R.drawable.restore_location_cloud : R.drawable.backup_location_cloud);
                mboundView6AndroidDrawableIconNdkdrdkrenkeduvwPng = android.support.v7.content.res.AppCompatResources.getDrawable(mboundView6.getContext(), isRestoreTheme ? R.drawable.restore_location_cloud : R.drawable.backup_location_cloud);
                mboundView2AndroidDrawableIconNdkdrdkrenkeduvwPng = android.support.v7.content.res.AppCompatResources.getDrawable(mboundView2.getContext(), isRestoreTheme ? R.drawable.restore_location_cloud : R.drawable.backup_location_cloud);

        }
        if ((dirtyFlags & 0x5L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView2, mboundView2AndroidDrawableIconNdkdrdkrenkeduvwPng);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView4, mboundView4AndroidDrawableIconNdkdrdkrenkeduvwPng);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView6, mboundView6AndroidDrawableIconNdkdrdkrenkeduvwPng);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView8, mboundView8AndroidDrawableIconNdkdrdkrenkeduvwPng);
        }
        // The listeners never change, so they are set only on the full refresh; a theme change
        // alone gives 0x1 & 0x4 = 0 and skips this block.
        if ((dirtyFlags & 0x4L) != 0) {

            // The LinearLayouts in slots 1, 3, 5 and 7 take the taps, and the image views in slots
            // 2, 4, 6 and 8 get the drawables above.
            this.mboundView1.setOnClickListener(mCallback105);
            this.mboundView3.setOnClickListener(mCallback106);
            this.mboundView5.setOnClickListener(mCallback107);
            this.mboundView7.setOnClickListener(mCallback108);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.activities.BackupCloudLocationAddActivity Activity = mActivity;
                // Activity != null
                boolean ActivityJavaLangObjectNull = false;
                // The local copy keeps the null check and the call on one reference even if
                // setActivity runs between them; with no activity set the tap is ignored.
                ActivityJavaLangObjectNull = (Activity) != (null);

                if (ActivityJavaLangObjectNull) {
                    Activity.onGoogleRowClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.activities.BackupCloudLocationAddActivity Activity = mActivity;
                // Activity != null
                boolean ActivityJavaLangObjectNull = false;
                ActivityJavaLangObjectNull = (Activity) != (null);

                if (ActivityJavaLangObjectNull) {
                    // Id 2 comes from the listener on mboundView3 and follows the same
                    // null-checked pattern as case 1.
                    Activity.onDropboxRowClick();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.activities.BackupCloudLocationAddActivity Activity = mActivity;
                // Activity != null
                boolean ActivityJavaLangObjectNull = false;
                ActivityJavaLangObjectNull = (Activity) != (null);

                if (ActivityJavaLangObjectNull) {
                    // Id 3 comes from the listener on mboundView5.
                    Activity.onDataSaveBoxRowClick();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.activities.BackupCloudLocationAddActivity Activity = mActivity;
                // Activity != null
                boolean ActivityJavaLangObjectNull = false;
                ActivityJavaLangObjectNull = (Activity) != (null);

                if (ActivityJavaLangObjectNull) {
                    // Id 4 comes from the listener on mboundView7.
                    Activity.onSugarsyncRowClick();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers zero observable fields, so there is never a field change to
        // handle.
        return false;
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
