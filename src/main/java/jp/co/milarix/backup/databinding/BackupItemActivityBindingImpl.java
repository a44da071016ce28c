/*
 * Binds one backup-category screen: an icon and a label chosen from an integer entry type, a
 * checkbox-style drawable chosen from a selection state, and two click targets that forward to the
 * activity. Each setter stores its value, ORs a bit into mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears those bits under the lock. It derives further bits that
 * record which branch of each choice applies, and it updates only the views whose inputs changed.
 * The click callbacks read mActivity when a click arrives, not while bindings run.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;

import jp.co.milarix.backup.R;

/**
 * Implements the callback listener interface so that the two OnClickListener objects made in the
 * constructor can route clicks back here by source id.
 */
public class BackupItemActivityBindingImpl extends BackupItemActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the list is found by id. It lands at slot 5 of the bindings array, after the five
        // tagged views at slots 0 to 4.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.list, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.ImageButton mboundView3;
    @NonNull
    private final android.widget.Button mboundView4;
    // listeners
    private final android.view.View.OnClickListener mCallback184;
    private final android.view.View.OnClickListener mCallback185;

    public BackupItemActivityBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 6 must cover every slot up to 5, where the list sits. The array it returns
        // goes straight to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private BackupItemActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable objects are watched. The list is handed to
        // the base class, which stores it as its public field.
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Each view's layout tag is cleared once mapBindings has used it to find the view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.ImageButton) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.Button) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // listeners
        mCallback184 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback185 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Schedules the first full bind. That bind applies the default entry type 0 and a null
        // selection state.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, because bit 0x8 alone forces every update: each
                // view change in executeBindings tests a mask that includes it (0x9, 0xC or 0x8).
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from any setter call or invalidateAll until executeBindings has taken
            // and zeroed the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids 15, 2 and 14 set the entry type, the activity and the selection state; any other id
        // changes nothing and returns false. A null for id 15 throws NullPointerException when it
        // is unboxed to int.
        boolean variableSet = true;
        if (15 == variableId) {
            setBackupEntryType((int) variable);
        }
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.BackupItemActivity) variable);
        }
        else if (14 == variableId) {
            setBackupDataSelectState((jp.co.milarix.backup.util.BackupDataSelectState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBackupEntryType(int BackupEntryType) {
        this.mBackupEntryType = BackupEntryType;
        synchronized(this) {
            // Bit 0x1 feeds only the 0x9 mask, so the icon and label are recomputed but the check
            // drawable is not.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    public void setActivity(@Nullable jp.co.milarix.backup.ui.activities.BackupItemActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x2 is not part of any mask tested in executeBindings. The click callbacks read
            // mActivity at click time, so a new activity takes effect without any view being
            // redrawn.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setBackupDataSelectState(@Nullable jp.co.milarix.backup.util.BackupDataSelectState BackupDataSelectState) {
        this.mBackupDataSelectState = BackupDataSelectState;
        synchronized(this) {
            // Bit 0x4 feeds only the 0xC mask, so just the check drawable is recomputed.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a setter that runs during binding sets fresh
        // bits and schedules another pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int backupEntryType = mBackupEntryType;
        jp.co.milarix.backup.ui.activities.BackupItemActivity activity = mActivity;
        jp.co.milarix.backup.util.BackupDataSelectState backupDataSelectState = mBackupDataSelectState;
        java.lang.String textValue = null;
        java.lang.String boolValueText = null;
        boolean isSystemApp = false;
        int backupDataSelectStateInDisplayState = 0;
        boolean backupEntryTypeImages = false;
        boolean backupEntryTypeAudio = false;
        boolean backupEntryTypeVideo = false;
        android.graphics.drawable.Drawable drawableVideo = null;
        android.graphics.drawable.Drawable drawableSystemApp = null;
        android.graphics.drawable.Drawable docAndtmpDrawable = null;
        boolean isInDisplayState1 = false;
        android.graphics.drawable.Drawable drawableImage = null;
        android.graphics.drawable.Drawable drawableQuatefen = null;
        android.graphics.drawable.Drawable drawableLocationAudio = null;
        java.lang.String tmpStr = null;
        java.lang.String tmpVideo = null;
        java.lang.String str = null;
        boolean isSelect = false;
        android.graphics.drawable.Drawable docDrawable = null;
        boolean backupEntryTypeInt128 = false;

        // Either a new entry type (0x1) or a full invalidation (0x8) rebuilds the icon and the
        // label.
        boolean sysApps = (dirtyFlags & 0x9L) != 0;
        if (sysApps) {
            // Entry type mapping: 2 is the system app, 8 image, 16 audio, 32 video and 128
            // document; any other value gets the quatefen resources. For example, type 8 sets 0x4000
            // and 0x40000 here, then 0x20 and 0x8000000 below, giving label_image_data and
            // ic_backup_menu_image_on.
            isSystemApp = (backupEntryType) == (2);
            if((dirtyFlags & 0x9L) != 0) {
                if(isSystemApp) {
                        dirtyFlags |= 0x8000L;
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x40000L;
                }
            }
        }
        // Either a new selection state (0x4) or a full invalidation (0x8) rebuilds the check
        // drawable.
        boolean backupDataSelectStateType = (dirtyFlags & 0xCL) != 0;
        if (backupDataSelectStateType) {
            // A null selection state counts as display state 0, so it shows the chk_on drawable.
            backupDataSelectStateInDisplayState = (backupDataSelectState != null) ? backupDataSelectState.getInDisplayState() : 0;
            isSelect = (backupDataSelectStateInDisplayState) == (0);
            if((dirtyFlags & 0xCL) != 0) {
                if(isSelect) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
        }
        // Runs only for non-system types, because only they set 0x4000 and 0x40000 above.
        boolean docAndtmp = (dirtyFlags & 0x44000L) != 0;
        if (docAndtmp) {
            backupEntryTypeImages = (backupEntryType) == (8);
            if((dirtyFlags & 0x4000L) != 0) {
                if(backupEntryTypeImages) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x40000L) != 0) {
                if(backupEntryTypeImages) {
                        dirtyFlags |= 0x8000000L;
                }
                else {
                        dirtyFlags |= 0x4000000L;
                }
            }
        }
        // Reached only when the display state is not 0. State 1 gives chk_off and every other
        // nonzero value gives chk_indeterminate; for example, state 2 shows the indeterminate
        // drawable.
        boolean isInDisplayState1Int = (dirtyFlags & 0x400000L) != 0;
        if (isInDisplayState1Int) {
            isInDisplayState1 = (backupDataSelectStateInDisplayState) == (1);
            if((dirtyFlags & 0x400000L) != 0) {
                if(isInDisplayState1) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            docDrawable = AppCompatResources.getDrawable(mboundView3.getContext(), isInDisplayState1 ? R.drawable.chk_off_normal_blue : R.drawable.chk_indeterminate_normal_blue);
        }
        if (backupDataSelectStateType) {
            // docDrawable is null whenever 0x400000 was not set. That happens only when isSelect
            // is true, so the null is never chosen.
            docAndtmpDrawable = isSelect ? AppCompatResources.getDrawable(mboundView3.getContext(), R.drawable.chk_on_normal_blue) : docDrawable;
        }
        // Entered for types other than 2 and 8. The test of 0x10000 at this point cannot pass yet,
        // because that bit is set later in this same block. For type 16, this block sets 0x200000
        // and 0x10000, and the next block then adds 0x800.
        boolean sharedLocationData = (dirtyFlags & 0x4000010L) != 0;
        if (sharedLocationData) {
            if((dirtyFlags & 0x10L) != 0) {
                backupEntryTypeAudio = (backupEntryType) == (16);
                if((dirtyFlags & 0x10000L) != 0) {
                    if(backupEntryTypeAudio) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                if((dirtyFlags & 0x10L) != 0) {
                    if(backupEntryTypeAudio) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }
            }
            if((dirtyFlags & 0x4000000L) != 0) {
                backupEntryTypeVideo = (backupEntryType) == (32);
                if((dirtyFlags & 0x100000L) != 0) {
                    if(backupEntryTypeVideo) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                if((dirtyFlags & 0x4000000L) != 0) {
                    if(backupEntryTypeVideo) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
            }
        }
        // Repeats the audio and video tests so that they see the bits the block above just set.
        // For type 128, the block above sets 0x100000, 0x100 and 0x10000, and only here does
        // 0x10000 lead to 0x400, which the document icon needs.
        boolean hasDrawableSystemVideo = (dirtyFlags & 0x110000L) != 0;
        if (hasDrawableSystemVideo) {
            if((dirtyFlags & 0x10000L) != 0) {
                backupEntryTypeAudio = (backupEntryType) == (16);
                if(backupEntryTypeAudio) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
                if((dirtyFlags & 0x10L) != 0) {
                    if(backupEntryTypeAudio) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }
            }
            if((dirtyFlags & 0x100000L) != 0) {
                backupEntryTypeVideo = (backupEntryType) == (32);
                if(backupEntryTypeVideo) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
                if((dirtyFlags & 0x4000000L) != 0) {
                    if(backupEntryTypeVideo) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
            }
        }
        // Bit 0x400 means neither audio nor video on the icon chain, and 0x100 means the same on
        // the label chain. Type 128 picks the document resources and any other type the quatefen
        // ones; with the default type 0, both bits are set and the quatefen icon and label are
        // chosen.
        boolean boolVaueImageDrawable = (dirtyFlags & 0x500L) != 0;
        if (boolVaueImageDrawable) {
            backupEntryTypeInt128 = (backupEntryType) == (128);
            if((dirtyFlags & 0x400L) != 0) {
                if(backupEntryTypeInt128) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x100L) != 0) {
                if(backupEntryTypeInt128) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
            }
            // This falls back to the document or quatefen icon when the type matched none of the
            // earlier cases.
            drawableQuatefen = ((dirtyFlags & 0x400L) != 0) ? AppCompatResources.getDrawable(mboundView1.getContext(), backupEntryTypeInt128 ? R.drawable.ic_backup_menu_document_on : R.drawable.ic_backup_menu_quatefen_on) : null;
            boolValueText = ((dirtyFlags & 0x100L) != 0) ? mboundView2.getResources().getString(backupEntryTypeInt128 ? R.string.label_document_data : R.string.label_quatefen_data) : null;
        }
        if ((dirtyFlags & 0x100000L) != 0) {
            // Labels are resolved in the order image, audio, video, then document or quatefen. Icons
            // go image, video, audio. The types are distinct values, so the order does not change
            // the result.
            tmpVideo = backupEntryTypeVideo ? mboundView2.getResources().getString(R.string.label_video_data) : boolValueText;
        }
        // Each fallback takes the value resolved in the step before it. For type 128, the document
        // icon passes unchanged through drawableLocationAudio, drawableVideo and drawableImage.
        if ((dirtyFlags & 0x10000L) != 0) {
            drawableLocationAudio = backupEntryTypeAudio ? AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.ic_backup_menu_audio_on) : drawableQuatefen;
        }
        if ((dirtyFlags & 0x4000000L) != 0) {
            drawableVideo = backupEntryTypeVideo ? AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.ic_backup_menu_video_on) : drawableLocationAudio;
        }
        if ((dirtyFlags & 0x10L) != 0) {
            tmpStr = backupEntryTypeAudio ? mboundView2.getResources().getString(R.string.label_audio_data) : tmpVideo;
        }
        if ((dirtyFlags & 0x4000L) != 0) {
            str = backupEntryTypeImages ? mboundView2.getResources().getString(R.string.label_image_data) : tmpStr;
        }
        if ((dirtyFlags & 0x40000L) != 0) {
            drawableImage = backupEntryTypeImages ? AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.ic_backup_menu_image_on) : drawableVideo;
        }
        if (sysApps) {
            // Type 2 bypasses every other branch, since 0x4000 and 0x40000 were never set for it,
            // and gets the system-app label and the standard-app icon directly.
            textValue = isSystemApp ? mboundView2.getResources().getString(R.string.label_system_app_data) : str;
        }
        if (sysApps) {
            drawableSystemApp = isSystemApp ? AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.ic_backup_menu_standard_app_on) : drawableImage;
        }
        // Views are touched only when their own mask is dirty, so a change of selection state
        // leaves the icon and label alone.
        if (sysApps) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView1, drawableSystemApp);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, textValue);
        }
        if (backupDataSelectStateType) {
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView3, docAndtmpDrawable);
        }
        // The listeners are attached only on a full invalidation and stay in place through later
        // passes.
        if ((dirtyFlags & 0x8L) != 0) {
            this.mboundView3.setOnClickListener(mCallback184);
            this.mboundView4.setOnClickListener(mCallback185);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source id 1 is the image button and id 2 the plain button. When the activity is null,
        // the click does nothing.
        switch(sourceId) {
            case 1: {
                // activity
                jp.co.milarix.backup.ui.activities.BackupItemActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.onGroupChkClick();
                }
                break;
            }
            case 2: {
                // activity
                jp.co.milarix.backup.ui.activities.BackupItemActivity activity = mActivity;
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

    /**
     * Always returns false, because no observable fields are registered (the field count is 0).
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
