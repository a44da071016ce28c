/*
 * Binds the dialog layout to its values: the constructor maps fifteen views, clears their tags,
 * creates six click callbacks and asks for a first full rebind. Each setter stores its value, sets
 * one bit in mDirtyFlags under the object lock, notifies property observers and schedules a
 * rebind. executeBindings later takes and clears those bits and updates only the rows whose bit,
 * or the full-rebind bit, is set. A null Boolean hides that row and its underline and leaves its
 * checkbox unchecked, while a non-null one shows both and checks the box to match. Clicks on the
 * four rows and two buttons return through _internalCallbackOnClick, which forwards them to the
 * current activity if one is set.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Acts as the listener for its own click callbacks, so each click arrives here with the callback's
 * source id.
 */
public class AutoUploadTargetSelectionDialogActivityBindingImpl extends AutoUploadTargetSelectionDialogActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    /**
     * Both are null, so mapBindings gets neither included layouts nor an id lookup table.
     */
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
    private final android.widget.LinearLayout mboundView0;
    /**
     * The button in slot 13; its click reaches onClickSetting through source id 5.
     */
    @NonNull
    private final android.widget.Button mboundView13;
    /**
     * The button in slot 14; its click reaches onClickBack through source id 6.
     */
    @NonNull
    private final android.widget.Button mboundView14;
    // listeners
    private final android.view.View.OnClickListener mCallback148;
    /**
     * Each callback pairs this binding with a source id from 1 to 6 that _internalCallbackOnClick
     * switches on.
     */
    private final android.view.View.OnClickListener mCallback146;
    private final android.view.View.OnClickListener mCallback144;
    private final android.view.View.OnClickListener mCallback149;
    private final android.view.View.OnClickListener mCallback147;
    private final android.view.View.OnClickListener mCallback145;

    /**
     * Mapping fills fifteen slots, indexes 0 to 14, one for each view this binding uses.
     */
    public AutoUploadTargetSelectionDialogActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    /**
     * Slot layout: 0 is the root, 1 to 3 the image row, checkbox and underline, 4 to 6 audio, 7 to
     * 9 video, 10 to 12 document, 13 and 14 the two buttons.
     */
    private AutoUploadTargetSelectionDialogActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.CheckBox) bindings[11]
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.CheckBox) bindings[8]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[7]
            );
        // Once each view has been found, its tag is cleared so the view carries no binding marker
        // afterward.
        this.chkAudioData.setTag(null);
        this.chkDocumentData.setTag(null);
        this.chkImageData.setTag(null);
        this.chkVideoData.setTag(null);
        this.imgAudioDataUnderline.setTag(null);
        this.imgDocumentDataUnderline.setTag(null);
        this.imgImageDataUnderline.setTag(null);
        this.imgVideoDataUnderline.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView13 = (android.widget.Button) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.Button) bindings[14];
        this.mboundView14.setTag(null);
        this.rowAudioData.setTag(null);
        this.rowDocumentData.setTag(null);
        this.rowImageData.setTag(null);
        this.rowVideoData.setTag(null);
        // Ties this binding to the root view so it can be looked up again from that view.
        setRootTag(root);
        // listeners
        mCallback148 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        mCallback146 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback144 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback149 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
        mCallback147 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        mCallback145 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Must come after the callbacks are created, because the full rebind it requests attaches
        // them to the views.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs the full-rebind bit; that is enough, since every mask tested in
     * executeBindings includes 0x20, for example 0x21 & 0x20 is nonzero.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * True while any bit, including the full-rebind bit, awaits executeBindings.
     */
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
     * Routes a variable by id to its typed setter; a value of the wrong type throws
     * ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (12 == variableId) {
            setAutoUploadVideo((Boolean) variable);
        }
        else if (10 == variableId) {
            setAutoUploadDocument((Boolean) variable);
        }
        else if (11 == variableId) {
            setAutoUploadImage((Boolean) variable);
        }
        else if (8 == variableId) {
            setAutoUploadAudio((Boolean) variable);
        }
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.dialog.AutoUploadTargetSelectionDialogActivity) variable);
        }
        else {
            // An unknown id changes nothing and returns false, telling the caller this layout has
            // no such variable.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores first, then marks bit 0x1 under the lock, then notifies id 12 and schedules a rebind;
     * several calls before the rebind just OR the same bit and produce one update with the latest
     * value.
     */
    @Override
    public void setAutoUploadVideo(@Nullable Boolean AutoUploadVideo) {
        this.mAutoUploadVideo = AutoUploadVideo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setAutoUploadDocument(@Nullable Boolean AutoUploadDocument) {
        this.mAutoUploadDocument = AutoUploadDocument;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setAutoUploadImage(@Nullable Boolean AutoUploadImage) {
        this.mAutoUploadImage = AutoUploadImage;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setAutoUploadAudio(@Nullable Boolean AutoUploadAudio) {
        this.mAutoUploadAudio = AutoUploadAudio;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    /**
     * Bit 0x10 triggers a rebind, but no view is updated from the activity; the click handler
     * reads mActivity at the moment of each click instead.
     */
    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.dialog.AutoUploadTargetSelectionDialogActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * The base was given a local field count of 0, so no observable fields are watched and there
     * is nothing to react to.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Takes the dirty bits and zeroes them in one locked step, so a setter running during this
     * pass sets fresh bits and gets its own rebind instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each value is read once into a local, so one pass applies a consistent set even if a
        // setter runs meanwhile.
        java.lang.Boolean autoUploadVideo = mAutoUploadVideo;
        java.lang.Boolean autoUploadDocument = mAutoUploadDocument;
        java.lang.Boolean autoUploadImage = mAutoUploadImage;
        java.lang.Boolean autoUploadAudio = mAutoUploadAudio;
        jp.co.milarix.backup.ui.dialog.AutoUploadTargetSelectionDialogActivity activity = mActivity;

        boolean autoUploadVideoNull = false;
        int autoUploadVideoVisibility = 0;

        // Mask 0x21 is the video bit or the full-rebind bit; after setAutoUploadVideo(null) the
        // flags are 0x1, the test passes and the row becomes GONE.
        if ((dirtyFlags & 0x21L) != 0) {
                // read autoUploadVideo == null
                autoUploadVideoNull = (autoUploadVideo) == (null);
                if((dirtyFlags & 0x21L) != 0) {
                    if(autoUploadVideoNull) {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                    }
                }

                // read autoUploadVideo == null ? View.GONE : View.VISIBLE
                autoUploadVideoVisibility = ((autoUploadVideoNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        boolean autoUploadDocumentNull = false;
        int autoUploadDocumentVisibility = 0;

        // Mask 0x22 is the document bit or the full-rebind bit.
        if ((dirtyFlags & 0x22L) != 0) {
                // read autoUploadDocument == null
                autoUploadDocumentNull = (autoUploadDocument) == (null);
                if((dirtyFlags & 0x22L) != 0) {
                    if(autoUploadDocumentNull) {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x40000L;
                    }
                }

                // read autoUploadDocument == null ? View.GONE : View.VISIBLE
                autoUploadDocumentVisibility = ((autoUploadDocumentNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        boolean autoUploadImageNull = false;
        int autoUploadImageVisibility = 0;

        // Mask 0x24 is the image bit or the full-rebind bit.
        if ((dirtyFlags & 0x24L) != 0) {
                // read autoUploadImage == null
                autoUploadImageNull = (autoUploadImage) == (null);
                if((dirtyFlags & 0x24L) != 0) {
                    if(autoUploadImageNull) {
                            dirtyFlags |= 0x8000L;
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x10000L;
                    }
                }

                // read autoUploadImage == null ? View.GONE : View.VISIBLE
                autoUploadImageVisibility = ((autoUploadImageNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        boolean autoUploadAudioNull = false;
        int autoUploadAudioVisibility = 0;

        // Mask 0x28 is the audio bit or the full-rebind bit; with audio set to TRUE the flags are
        // 0x8, so visibility becomes VISIBLE.
        if ((dirtyFlags & 0x28L) != 0) {
                // read autoUploadAudio == null
                autoUploadAudioNull = (autoUploadAudio) == (null);
                if((dirtyFlags & 0x28L) != 0) {
                    if(autoUploadAudioNull) {
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x100000L;
                    }
                }

                // read autoUploadAudio == null ? View.GONE : View.VISIBLE
                autoUploadAudioVisibility = ((autoUploadAudioNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }

        // a missing value shows as unchecked
        boolean autoUploadVideoChecked = false;
        if ((dirtyFlags & 0x21L) != 0) {
            // Testing the null flag first keeps booleanValue from being called on a null
            // reference.
            autoUploadVideoChecked = ((autoUploadVideoNull) ? (false) : (autoUploadVideo.booleanValue()));
        }
        boolean autoUploadAudioChecked = false;
        if ((dirtyFlags & 0x28L) != 0) {
            autoUploadAudioChecked = ((autoUploadAudioNull) ? (false) : (autoUploadAudio.booleanValue()));
        }
        boolean autoUploadImageChecked = false;
        if ((dirtyFlags & 0x24L) != 0) {
            autoUploadImageChecked = ((autoUploadImageNull) ? (false) : (autoUploadImage.booleanValue()));
        }
        boolean autoUploadDocumentChecked = false;
        if ((dirtyFlags & 0x22L) != 0) {
            autoUploadDocumentChecked = ((autoUploadDocumentNull) ? (false) : (autoUploadDocument.booleanValue()));
        }

        // Only the audio row is touched when only bit 0x8 is set; checkbox, underline and row are
        // updated together so they never disagree.
        if ((dirtyFlags & 0x28L) != 0) {
            // The adapter leaves the checkbox alone when it already has the requested state.
            CompoundButtonBindingAdapter.setChecked(this.chkAudioData, autoUploadAudioChecked);
            this.imgAudioDataUnderline.setVisibility(autoUploadAudioVisibility);
            this.rowAudioData.setVisibility(autoUploadAudioVisibility);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.chkDocumentData, autoUploadDocumentChecked);
            this.imgDocumentDataUnderline.setVisibility(autoUploadDocumentVisibility);
            this.rowDocumentData.setVisibility(autoUploadDocumentVisibility);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.chkImageData, autoUploadImageChecked);
            this.imgImageDataUnderline.setVisibility(autoUploadImageVisibility);
            this.rowImageData.setVisibility(autoUploadImageVisibility);
        }
        // With flags 0x1 from a null video value, the box is set unchecked and both row and
        // underline become GONE.
        if ((dirtyFlags & 0x21L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.chkVideoData, autoUploadVideoChecked);
            this.imgVideoDataUnderline.setVisibility(autoUploadVideoVisibility);
            this.rowVideoData.setVisibility(autoUploadVideoVisibility);
        }
        // Listeners never change, so they are attached only on a full rebind such as the first one
        // after construction.
        if ((dirtyFlags & 0x20L) != 0) {
            this.mboundView13.setOnClickListener(mCallback148);
            this.mboundView14.setOnClickListener(mCallback149);
            this.rowAudioData.setOnClickListener(mCallback145);
            this.rowDocumentData.setOnClickListener(mCallback147);
            this.rowImageData.setOnClickListener(mCallback144);
            this.rowVideoData.setOnClickListener(mCallback146);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity
        jp.co.milarix.backup.ui.dialog.AutoUploadTargetSelectionDialogActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        // Ids 1 to 4 come from the image, audio, video and document rows, and 5 and 6 from the two
        // buttons.
        switch(sourceId) {
            // With no activity set, the click is silently ignored; the same check guards every
            // case.
            case 1: {
                // activity.onClickImageRow()
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickImageRow();
                }
                break;
            }
            case 5: {
                // activity.onClickSetting()
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickSetting();
                }
                break;
            }
            case 3: {
                // activity.onClickVideoRow()
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickVideoRow();
                }
                break;
            }
            case 6: {
                // activity.onClickBack()
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickBack();
                }
                break;
            }
            case 4: {
                // activity.onClickDocumentRow()
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickDocumentRow();
                }
                break;
            }
            case 2: {
                // activity.onClickAudioRow()
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickAudioRow();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: autoUploadVideo
        0x2L: autoUploadDocument
        0x4L: autoUploadImage
        0x8L: autoUploadAudio
        0x10L: activity
        0x20L: full rebind, including click listeners
    flag mapping end*/
}
