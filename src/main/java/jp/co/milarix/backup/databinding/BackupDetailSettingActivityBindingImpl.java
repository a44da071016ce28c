/*
 * Binds the backup detail settings screen. An OnMemoryBackupInfo supplies the storage type, the
 * cloud account list, six per-category selection states, the password and the file name, and a
 * BackupDetailSettingActivity receives every click. Setting the info registers it as observed
 * field 0, so its property changes arrive in onFieldChange, which turns each property id into a
 * dirty bit. The setters and invalidateAll also set bits and request a rebind. executeBindings
 * takes a snapshot of those bits, recomputes only the texts, colors, icons, enabled states and
 * visibilities whose inputs changed, and writes them to the views. Twenty click listeners are made
 * once in the constructor, and each routes through _internalCallbackOnClick to one activity
 * method.
 */
package jp.co.milarix.backup.databinding;

import android.content.Context;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupDetailSettingActivity;
import jp.co.milarix.backup.util.BackupDataSelectState;
import jp.co.milarix.backup.util.CloudInfo;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.OnMemoryBackupInfo;
import jp.co.milarix.util.StringUtil;

/**
 * Implementing the callback Listener interface lets the OnClickListener objects built in the
 * constructor, each given this binding and a source id, hand their clicks back to
 * _internalCallbackOnClick with that id.
 */
public class BackupDetailSettingActivityBindingImpl extends BackupDetailSettingActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts are bound here, so mapBindings receives null for them.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Holds two view ids mapped to slots 44 and 45 of the binding array; mapBindings finds these
     * two views by id, and the constructor passes both on to the superclass.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_save_limit_of_standard_app, 44);
        sViewsWithIds.put(R.id.txt_compress_image_after_backup, 45);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Each mboundViewN holds the view taken from slot N of the mapped array, as the casts in the
     * private constructor show; for example mboundView43 comes from bindings[43] and mboundView0
     * is the root layout.
     */
    @NonNull
    private final android.widget.TextView mboundView11;
    @NonNull
    private final android.widget.ImageButton mboundView12;
    @NonNull
    private final android.widget.LinearLayout mboundView13;
    @NonNull
    private final android.widget.TextView mboundView15;
    @NonNull
    private final android.widget.ImageButton mboundView16;
    @NonNull
    private final android.widget.LinearLayout mboundView17;
    @NonNull
    private final android.widget.TextView mboundView19;
    @NonNull
    private final android.widget.ImageButton mboundView20;
    @NonNull
    private final android.widget.LinearLayout mboundView21;
    @NonNull
    private final android.widget.TextView mboundView23;
    @NonNull
    private final android.widget.ImageButton mboundView24;
    @NonNull
    private final android.widget.LinearLayout mboundView25;
    @NonNull
    private final android.widget.TextView mboundView27;
    @NonNull
    private final android.widget.ImageButton mboundView28;
    @NonNull
    private final android.widget.LinearLayout mboundView29;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView31;
    @NonNull
    private final android.widget.ImageButton mboundView32;
    @NonNull
    private final android.widget.LinearLayout mboundView33;
    @NonNull
    private final android.widget.TextView mboundView34;
    @NonNull
    private final android.widget.LinearLayout mboundView35;
    @NonNull
    private final android.widget.TextView mboundView36;
    @NonNull
    private final android.widget.TextView mboundView37;
    @NonNull
    private final android.widget.LinearLayout mboundView38;
    @NonNull
    private final android.widget.TextView mboundView39;
    @NonNull
    private final android.view.View mboundView4;
    @NonNull
    private final android.widget.LinearLayout mboundView40;
    @NonNull
    private final android.widget.TextView mboundView41;
    @NonNull
    private final android.view.View mboundView42;
    @NonNull
    private final android.widget.Button mboundView43;
    @NonNull
    private final android.widget.LinearLayout mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;
    @NonNull
    private final android.widget.TextView mboundView8;
    @NonNull
    private final android.widget.LinearLayout mboundView9;
    // listeners
    private final android.view.View.OnClickListener mCallback124;
    /**
     * Each mCallbackN wraps this binding with source id N minus 108: mCallback109 carries id 1 and
     * mCallback128 carries id 20. The id selects the case in _internalCallbackOnClick, so the
     * field name and the id must stay in step.
     */
    private final android.view.View.OnClickListener mCallback112;
    private final android.view.View.OnClickListener mCallback113;
    private final android.view.View.OnClickListener mCallback125;
    private final android.view.View.OnClickListener mCallback109;
    private final android.view.View.OnClickListener mCallback118;
    private final android.view.View.OnClickListener mCallback122;
    private final android.view.View.OnClickListener mCallback110;
    private final android.view.View.OnClickListener mCallback111;
    private final android.view.View.OnClickListener mCallback123;
    private final android.view.View.OnClickListener mCallback119;
    private final android.view.View.OnClickListener mCallback128;
    private final android.view.View.OnClickListener mCallback116;
    private final android.view.View.OnClickListener mCallback120;
    private final android.view.View.OnClickListener mCallback117;
    private final android.view.View.OnClickListener mCallback121;
    private final android.view.View.OnClickListener mCallback126;
    private final android.view.View.OnClickListener mCallback114;
    private final android.view.View.OnClickListener mCallback115;
    private final android.view.View.OnClickListener mCallback127;

    /**
     * Maps the inflated root into an array of 46 slots, indices 0 to 45, and passes it to the
     * private constructor, which pulls every view out of that array by index.
     */
    public BackupDetailSettingActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds));
    }
    private BackupDetailSettingActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable slot in the base class, the slot that
        // setOnMemoryBackupInfo registers as local field 0. The ten views that follow become the
        // superclass fields, taken in order from slots 1, 2, 22, 26, 14, 10, 30, 18, 45 and 44.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.TextView) bindings[45]
            , (android.widget.TextView) bindings[44]
            );
        // Every view this class keeps, plus the superclass views, has its tag cleared once it has
        // been mapped, so the tags hold nothing from the layout afterwards.
        this.btnCloud.setTag(null);
        this.btnSd.setTag(null);
        this.imgBackupAudio.setTag(null);
        this.imgBackupDocument.setTag(null);
        this.imgBackupImage.setTag(null);
        this.imgBackupStandardApp.setTag(null);
        this.imgBackupUserApp.setTag(null);
        this.imgBackupVideo.setTag(null);
        // Slot 0 is the root LinearLayout. Slots are read one by one here, and a slot with no
        // matching field is not read at all.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.ImageButton) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.LinearLayout) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView15 = (android.widget.TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.ImageButton) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.LinearLayout) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView19 = (android.widget.TextView) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView20 = (android.widget.ImageButton) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView21 = (android.widget.LinearLayout) bindings[21];
        this.mboundView21.setTag(null);
        this.mboundView23 = (android.widget.TextView) bindings[23];
        this.mboundView23.setTag(null);
        this.mboundView24 = (android.widget.ImageButton) bindings[24];
        this.mboundView24.setTag(null);
        this.mboundView25 = (android.widget.LinearLayout) bindings[25];
        this.mboundView25.setTag(null);
        this.mboundView27 = (android.widget.TextView) bindings[27];
        this.mboundView27.setTag(null);
        this.mboundView28 = (android.widget.ImageButton) bindings[28];
        this.mboundView28.setTag(null);
        this.mboundView29 = (android.widget.LinearLayout) bindings[29];
        this.mboundView29.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView31 = (android.widget.TextView) bindings[31];
        this.mboundView31.setTag(null);
        this.mboundView32 = (android.widget.ImageButton) bindings[32];
        this.mboundView32.setTag(null);
        this.mboundView33 = (android.widget.LinearLayout) bindings[33];
        this.mboundView33.setTag(null);
        this.mboundView34 = (android.widget.TextView) bindings[34];
        this.mboundView34.setTag(null);
        this.mboundView35 = (android.widget.LinearLayout) bindings[35];
        this.mboundView35.setTag(null);
        this.mboundView36 = (android.widget.TextView) bindings[36];
        this.mboundView36.setTag(null);
        this.mboundView37 = (android.widget.TextView) bindings[37];
        this.mboundView37.setTag(null);
        this.mboundView38 = (android.widget.LinearLayout) bindings[38];
        this.mboundView38.setTag(null);
        this.mboundView39 = (android.widget.TextView) bindings[39];
        this.mboundView39.setTag(null);
        this.mboundView4 = (android.view.View) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView40 = (android.widget.LinearLayout) bindings[40];
        this.mboundView40.setTag(null);
        this.mboundView41 = (android.widget.TextView) bindings[41];
        this.mboundView41.setTag(null);
        this.mboundView42 = (android.view.View) bindings[42];
        this.mboundView42.setTag(null);
        this.mboundView43 = (android.widget.Button) bindings[43];
        this.mboundView43.setTag(null);
        this.mboundView5 = (android.widget.LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        // Stores this binding on the root view so the root can later be matched back to this
        // binding object.
        setRootTag(root);
        // listeners
        mCallback124 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 16);
        mCallback112 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        mCallback113 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        mCallback125 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 17);
        mCallback109 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback118 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 10);
        mCallback122 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 14);
        mCallback110 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback111 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback123 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 15);
        mCallback119 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 11);
        mCallback128 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 20);
        mCallback116 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 8);
        mCallback120 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 12);
        mCallback117 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 9);
        mCallback121 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 13);
        mCallback126 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 18);
        mCallback114 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
        mCallback115 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 7);
        mCallback127 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 19);
        // Marks everything dirty and schedules the first executeBindings pass; the views show
        // nothing from the model until that pass runs.
        invalidateAll();
    }

    /**
     * Sets only bit 0x1000, which every mask in executeBindings contains, so a full pass
     * recomputes every expression and also re-attaches the listeners and the fixed labels. Any
     * finer bits still pending are overwritten rather than merged, because the full pass covers
     * them anyway.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1000L;
                mDirtyFlags_1 = 0x0L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Both flag words are read under the same lock the setters and onChangeOnMemoryBackupInfo
        // use, so a bit set on another thread is either seen here or set after this check.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            if (mDirtyFlags_1 != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // onMemoryBackupInfo
        if (60 == variableId) {
            setOnMemoryBackupInfo((jp.co.milarix.backup.util.OnMemoryBackupInfo) variable);
        }
        // activity
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.BackupDetailSettingActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOnMemoryBackupInfo(@Nullable jp.co.milarix.backup.util.OnMemoryBackupInfo OnMemoryBackupInfo) {
        updateRegistration(0, OnMemoryBackupInfo);
        this.mOnMemoryBackupInfo = OnMemoryBackupInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(60);
        // Bits from several setter calls pile up in mDirtyFlags until the next executeBindings
        // takes them all at once, so calling both setters back to back still leads to a single
        // snapshot.
        super.requestRebind();
    }
    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.activities.BackupDetailSettingActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeOnMemoryBackupInfo((jp.co.milarix.backup.util.OnMemoryBackupInfo) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id of the backup info into one dirty bit and returns true, which asks for a
     * rebind. Id 0 marks the whole object and sets 0x1, which recomputes everything model-driven.
     * Bits 0x4 to 0x800 follow the branch order below, one per property, and each property's mask
     * in executeBindings is its own bit plus 0x1 and 0x1000. For example a change to property 91
     * sets 0x40, which falls only inside the video mask 0x1041.
     */
    private boolean onChangeOnMemoryBackupInfo(jp.co.milarix.backup.util.OnMemoryBackupInfo OnMemoryBackupInfo, int fieldId) {
        // whole object
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // storageType
        else if (fieldId == 81) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // cloudInfoList
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // standardAppSelectState
        else if (fieldId == 79) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // imageSelectState
        else if (fieldId == 45) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // videoSelectState
        else if (fieldId == 91) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // audioSelectState
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // documentSelectState
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // userAppSelectState
        else if (fieldId == 89) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // password
        else if (fieldId == 65) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // fileName
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        // A property id not listed above changes no flag and returns false, so no rebind is
        // scheduled for it.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, and all work runs outside it. A change
        // that arrives during the pass sets fresh bits and triggers another pass instead of being
        // lost or half applied.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            mDirtyFlags_1 = 0;
        }
        // Both variables are read once into locals, so the whole pass works from one consistent
        // pair even if a setter replaces either field meanwhile.
        OnMemoryBackupInfo onMemoryBackupInfo = mOnMemoryBackupInfo;
        BackupDetailSettingActivity activity = mActivity;
        // Only this drawable starts as null. It is assigned solely inside the audio mask near the
        // end, and that same mask guards the line that writes it to the view.
        Drawable audioDrawable = null;
        boolean hasCloud;
        boolean standardAppOff;
        boolean documentOff;
        int imageTextColor;
        int audioInDisplayState;
        int firstCloudVisibility;
        int secondCloudVisibility;
        String otherCloudCountText;
        int userAppTextColor;
        int standardAppTextColor;
        int otherCloudCountVisibility;
        int documentTextColor;
        String restorePasswordText;
        String fileName;
        int audioTextColor;
        int sdTextColor;
        int cloudTextColor;
        int videoInDisplayState;
        int userAppInDisplayState;
        int imageInDisplayState;
        boolean imageOff;
        boolean userAppOff;
        int documentInDisplayState;
        boolean videoOff;
        int standardAppInDisplayState;
        boolean audioOff;
        boolean sdEnabled;
        boolean cloudEnabled;
        int videoTextColor;
        boolean moreThanOneCloud;
        List<CloudInfo> cloudInfoList;
        String storageLabel;
        int cloudStorageVisibility;
        int cloudStorageOnKitkatVisibility;

        // 0x1ffd covers every bit from 0x1 to 0x1000 except the activity bit 0x2, so a pass caused
        // only by setActivity skips all of this computation and writes nothing.
        if ((dirtyFlags & 0x1ffdL) != 0) {

            // Mask 0x1041 joins the video property bit 0x40 with the whole-object bit 0x1 and the
            // full-invalidate bit 0x1000. State 1 means off. A null info or a null select state
            // reads as 0, which is not off, and so takes the not-off branch.
            if ((dirtyFlags & 0x1041L) != 0) {
                // read onMemoryBackupInfo.videoSelectState.inDisplayState
                BackupDataSelectState videoSelectState = (onMemoryBackupInfo != null) ? onMemoryBackupInfo.getVideoSelectState() : null;
                videoInDisplayState = (videoSelectState != null) ? videoSelectState.getInDisplayState() : 0;
                videoOff = videoInDisplayState == 1;
                // Bits above 0x1000 never reach mDirtyFlags; they only record a branch within this
                // pass. Of the two bits set on each side here, only 0x20000000000 is tested later,
                // and it is set when the state is not 1, so the part or on video icon is loaded
                // only in that case.
                if ((dirtyFlags & 0x1041L) != 0) {
                    if (videoOff) {
                            dirtyFlags |= 0x100000000L;
                            dirtyFlags |= 0x40000000000L;
                    }
                    else {
                            dirtyFlags |= 0x80000000L;
                            dirtyFlags |= 0x20000000000L;
                    }
                }
                // An off category gets text_dark_disabled and every other state gets
                // backup_text_color; each of the six categories below follows the same rule for
                // its label.
                videoTextColor = videoOff ? getColorFromResource(mboundView19, R.color.text_dark_disabled) : getColorFromResource(mboundView19, R.color.backup_text_color);
            }
            else {
                videoTextColor = 0;
                videoInDisplayState = 0;
                videoOff = false;
            }
            // The file name is re-read for bit 0x800, a whole-object change or a full invalidate;
            // a null info leaves it null.
            if ((dirtyFlags & 0x1801L) != 0 && onMemoryBackupInfo != null) {
                // read onMemoryBackupInfo.fileName
                fileName = onMemoryBackupInfo.getFileName();
            }
            else {
                fileName = null;
            }
            // GONE is the starting value for the first cloud row; it turns VISIBLE only in the
            // cloud-list branch below, and only when the list is non-empty.
            firstCloudVisibility = View.GONE;
            if ((dirtyFlags & 0x1005L) != 0) {
                // read onMemoryBackupInfo.storageType
                int storageType = (onMemoryBackupInfo != null) ? onMemoryBackupInfo.getStorageType() : 0;
                cloudEnabled = storageType != 14;
                boolean isCloudStorage = storageType == 14;
                sdEnabled = storageType != 1;
                if ((dirtyFlags & 0x1005L) != 0) {
                    if (isCloudStorage) {
                            dirtyFlags |= 0x40000000L;
                            dirtyFlags |= 0x10000000000L;
                            dirtyFlags |= 0x100000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x20000000L;
                            dirtyFlags |= 0x8000000000L;
                            dirtyFlags |= 0x80000000000000L;
                    }
                }
                // The color follows the enabled state: an enabled button gets text_dark_disabled
                // and a disabled one gets backup_text_color. With type 14 the cloud button
                // therefore shows backup_text_color and the SD button text_dark_disabled.
                cloudTextColor = cloudEnabled ? getColorFromResource(btnCloud, R.color.text_dark_disabled) : getColorFromResource(btnCloud, R.color.backup_text_color);
                // mboundView40 and mboundView42 are shown only for storage type 14 on API level 19
                // (KitKat) or later. On older releases they stay GONE even with type 14.
                boolean cloudStorageOnKitkat = isCloudStorage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
                cloudStorageVisibility = isCloudStorage ? View.VISIBLE : View.GONE;
                storageLabel = isCloudStorage ? mboundView3.getResources().getString(R.string.label_backup_to_below_cloud) : mboundView3.getResources().getString(R.string.label_backup_to_sd);
                sdTextColor = sdEnabled ? getColorFromResource(btnSd, R.color.text_dark_disabled) : getColorFromResource(btnSd, R.color.backup_text_color);
                // Like the other branch bits, 0x10000000000000 and 0x8000000000000 record the
                // KitKat decision for this pass only; no later block in this method tests them.
                if ((dirtyFlags & 0x1005L) != 0) {
                    if (cloudStorageOnKitkat) {
                            dirtyFlags |= 0x10000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x8000000000000L;
                    }
                }
                cloudStorageOnKitkatVisibility = cloudStorageOnKitkat ? View.VISIBLE : View.GONE;
            }
            else {
                storageLabel = null;
                sdTextColor = 0;
                cloudTextColor = 0;
                sdEnabled = false;
                cloudStorageOnKitkatVisibility = 0;
                cloudStorageVisibility = 0;
                cloudEnabled = false;
            }
            // Same pattern as video, using mask 0x1081. Here the not-off bit 0x2000000000000
            // drives the later part or on icon choice. The final audioDrawable takes that result
            // only when the state is not 1 and takes the off icon otherwise.
            if ((dirtyFlags & 0x1081L) != 0) {
                // read onMemoryBackupInfo.audioSelectState.inDisplayState
                BackupDataSelectState audioSelectState = (onMemoryBackupInfo != null) ? onMemoryBackupInfo.getAudioSelectState() : null;
                audioInDisplayState = (audioSelectState != null) ? audioSelectState.getInDisplayState() : 0;
                audioOff = audioInDisplayState == 1;
                if ((dirtyFlags & 0x1081L) != 0) {
                    if (audioOff) {
                            dirtyFlags |= 0x4000000000000L;
                            dirtyFlags |= 0x40000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000000000000L;
                            dirtyFlags |= 0x20000000000000L;
                    }
                }
                audioTextColor = audioOff ? getColorFromResource(mboundView23, R.color.text_dark_disabled) : getColorFromResource(mboundView23, R.color.backup_text_color);
            }
            else {
                audioTextColor = 0;
                audioOff = false;
                audioInDisplayState = 0;
            }
            // Mask 0x1201. When the state is not 1, bit 0x200000 is set so that the on or part
            // icon is loaded later. State 1 leaves that bit clear, and the off icon is chosen at
            // the userAppDrawable step instead.
            if ((dirtyFlags & 0x1201L) != 0) {
                // read onMemoryBackupInfo.userAppSelectState.inDisplayState
                BackupDataSelectState userAppSelectState = (onMemoryBackupInfo != null) ? onMemoryBackupInfo.getUserAppSelectState() : null;
                userAppInDisplayState = (userAppSelectState != null) ? userAppSelectState.getInDisplayState() : 0;
                userAppOff = userAppInDisplayState == 1;
                if ((dirtyFlags & 0x1201L) != 0) {
                    if (userAppOff) {
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x200000L;
                            dirtyFlags |= 0x8000000000000000L;
                    }
                }
                // Unlike the video, audio and image blocks, the resource id is chosen first and
                // looked up once; the result follows the same off-or-not rule.
                userAppTextColor = getColorFromResource(mboundView31, userAppOff ? R.color.text_dark_disabled : R.color.backup_text_color);
            }
            else {
                userAppTextColor = 0;
                userAppOff = false;
                userAppInDisplayState = 0;
            }
            // Reads the cloud list once and derives three thresholds from its size n. n > 0 shows
            // the first row, n > 1 shows the second row, and n > 2 shows the count row formatted
            // with n - 2. With n = 4 both rows show and the count text uses 2. With n = 1 only the
            // first row shows. A null list counts as 0.
            if ((dirtyFlags & 0x1009L) != 0) {
                // read onMemoryBackupInfo.cloudInfoList
                cloudInfoList = (onMemoryBackupInfo != null) ? onMemoryBackupInfo.getCloudInfoList() : null;
                int cloudInfoListSize = (cloudInfoList != null) ? cloudInfoList.size() : 0;
                boolean moreThanTwoClouds = 2 < cloudInfoListSize;
                moreThanOneCloud = 1 < cloudInfoListSize;
                int otherCloudCount = cloudInfoListSize - 2;
                hasCloud = cloudInfoListSize > 0;
                // The bits read later are 0x40000, set when the list is non-empty, and
                // 0x4000000000, set when it has more than one entry; they ensure that list entries
                // are fetched only when those indices exist.
                if ((dirtyFlags & 0x1009L) != 0) {
                    if (moreThanTwoClouds) {
                            dirtyFlags |= 0x400000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x200000000000000L;
                    }
                }
                if ((dirtyFlags & 0x1009L) != 0) {
                    if (moreThanOneCloud) {
                            dirtyFlags |= 0x100000L;
                            dirtyFlags |= 0x4000000000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                            dirtyFlags |= 0x2000000000L;
                    }
                }
                if ((dirtyFlags & 0x1009L) != 0) {
                    if (hasCloud) {
                            dirtyFlags |= 0x40000L;
                            dirtyFlags |= 0x1000000000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                            dirtyFlags |= 0x800000000L;
                    }
                }
                otherCloudCountVisibility = moreThanTwoClouds ? View.VISIBLE : View.GONE;
                secondCloudVisibility = moreThanOneCloud ? View.VISIBLE : View.GONE;
                // The count string is formatted for every size, including 0 and 1, where n - 2 is
                // -2 or -1; only the GONE visibility keeps those values off screen.
                otherCloudCountText = mboundView8.getResources().getString(R.string.label_other_cloud_count, Integer.valueOf(otherCloudCount));
                if (hasCloud) {
                    firstCloudVisibility = View.VISIBLE;
                }
            }
            else {
                otherCloudCountText = null;
                cloudInfoList = null;
                hasCloud = false;
                moreThanOneCloud = false;
                firstCloudVisibility = 0;
                secondCloudVisibility = 0;
                otherCloudCountVisibility = 0;
            }
            // Mask 0x1011 for the standard app state, following the same off rule. Its not-off bit
            // 0x200000000 is the one the later icon block tests.
            if ((dirtyFlags & 0x1011L) != 0) {
                // read onMemoryBackupInfo.standardAppSelectState.inDisplayState
                BackupDataSelectState standardAppSelectState = (onMemoryBackupInfo != null) ? onMemoryBackupInfo.getStandardAppSelectState() : null;
                standardAppInDisplayState = (standardAppSelectState != null) ? standardAppSelectState.getInDisplayState() : 0;
                standardAppOff = standardAppInDisplayState == 1;
                if ((dirtyFlags & 0x1011L) != 0) {
                    if (standardAppOff) {
                            dirtyFlags |= 0x400000000L;
                            dirtyFlags |= 0x1000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x200000000L;
                            dirtyFlags |= 0x800000000000L;
                    }
                }
                standardAppTextColor = getColorFromResource(mboundView11, standardAppOff ? R.color.text_dark_disabled : R.color.backup_text_color);
            }
            else {
                standardAppInDisplayState = 0;
                standardAppOff = false;
                standardAppTextColor = 0;
            }
            // TextUtils.isEmpty treats both a null and a zero-length password as not entered, so a
            // null info also shows label_password_not_input.
            if ((dirtyFlags & 0x1401L) != 0) {
                // read TextUtils.isEmpty(onMemoryBackupInfo.password)
                boolean passwordEmpty = TextUtils.isEmpty((onMemoryBackupInfo != null) ? onMemoryBackupInfo.getPassword() : null);
                if ((dirtyFlags & 0x1401L) != 0) {
                    if (passwordEmpty) {
                            dirtyFlags |= 0x4000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000000L;
                    }
                }
                String passwordState = mboundView34.getResources().getString(passwordEmpty ? R.string.label_password_not_input : R.string.label_password_already_input);
                // The row text is the restore-password word, the separator string, then the state
                // label, all taken from the resources of mboundView34.
                restorePasswordText = mboundView34.getResources().getString(R.string.word_restore_passwd)
                    + mboundView34.getResources().getString(R.string.word_separator_backup_item_info) + passwordState;
            }
            else {
                restorePasswordText = null;
            }
            // Mask 0x1101 for the document state; when the state is not 1, bit 0x800000 is set so
            // that the part or on icon is loaded later.
            if ((dirtyFlags & 0x1101L) != 0) {
                // read onMemoryBackupInfo.documentSelectState.inDisplayState
                BackupDataSelectState documentSelectState = (onMemoryBackupInfo != null) ? onMemoryBackupInfo.getDocumentSelectState() : null;
                documentInDisplayState = (documentSelectState != null) ? documentSelectState.getInDisplayState() : 0;
                documentOff = documentInDisplayState == 1;
                if ((dirtyFlags & 0x1101L) != 0) {
                    if (documentOff) {
                            dirtyFlags |= 0x1000000L;
                            dirtyFlags |= 0x100000000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000L;
                            dirtyFlags |= 0x80000000000L;
                    }
                }
                documentTextColor = getColorFromResource(mboundView27, documentOff ? R.color.text_dark_disabled : R.color.backup_text_color);
            }
            else {
                documentOff = false;
                documentInDisplayState = 0;
                documentTextColor = 0;
            }
            // Mask 0x1021 for the image state; when the state is not 1, bit 0x2000 is set so that
            // the part or on icon is loaded later.
            if ((dirtyFlags & 0x1021L) != 0) {
                // read onMemoryBackupInfo.imageSelectState.inDisplayState
                BackupDataSelectState imageSelectState = (onMemoryBackupInfo != null) ? onMemoryBackupInfo.getImageSelectState() : null;
                imageInDisplayState = (imageSelectState != null) ? imageSelectState.getInDisplayState() : 0;
                imageOff = imageInDisplayState == 1;
                if ((dirtyFlags & 0x1021L) != 0) {
                    if (imageOff) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                imageTextColor = imageOff ? getColorFromResource(mboundView15, R.color.text_dark_disabled) : getColorFromResource(mboundView15, R.color.backup_text_color);
            }
            else {
                imageTextColor = 0;
                imageInDisplayState = 0;
                imageOff = false;
            }
        }
        else {
            // Reached only when the snapshot holds no bit other than 0x2, or none at all. Every
            // value gets a placeholder here, and none of them reaches a view, because every write
            // block below tests a mask this branch has already ruled out.
            storageLabel = null;
            cloudInfoList = null;
            otherCloudCountText = null;
            fileName = null;
            restorePasswordText = null;
            audioInDisplayState = 0;
            standardAppInDisplayState = 0;
            sdTextColor = 0;
            imageInDisplayState = 0;
            documentInDisplayState = 0;
            cloudTextColor = 0;
            userAppOff = false;
            cloudEnabled = false;
            videoInDisplayState = 0;
            sdEnabled = false;
            userAppInDisplayState = 0;
            audioOff = false;
            videoTextColor = 0;
            imageOff = false;
            moreThanOneCloud = false;
            userAppTextColor = 0;
            videoOff = false;
            documentTextColor = 0;
            audioTextColor = 0;
            cloudStorageOnKitkatVisibility = 0;
            cloudStorageVisibility = 0;
            hasCloud = false;
            documentOff = false;
            standardAppOff = false;
            imageTextColor = 0;
            standardAppTextColor = 0;
            firstCloudVisibility = 0;
            secondCloudVisibility = 0;
            otherCloudCountVisibility = 0;
        }
        // state 2 shows the partly selected icon, otherwise the "on" icon
        Drawable userAppOnDrawable;
        if ((dirtyFlags & 0x200000L) != 0) {
            boolean userAppPart = userAppInDisplayState == 2;
            if ((dirtyFlags & 0x200000L) != 0) {
                if (userAppPart) {
                        dirtyFlags |= 0x400000000000L;
                }
                else {
                        dirtyFlags |= 0x200000000000L;
                }
            }
            userAppOnDrawable = AppCompatResources.getDrawable(imgBackupUserApp.getContext(), userAppPart ? R.drawable.backup_user_app_part : R.drawable.backup_user_app_on);
        }
        else {
            userAppOnDrawable = null;
        }
        Drawable documentDrawable;
        if ((dirtyFlags & 0x800000L) != 0) {
            boolean documentPart = documentInDisplayState == 2;
            if ((dirtyFlags & 0x800000L) != 0) {
                if (documentPart) {
                        dirtyFlags |= 0x10000000L;
                }
                else {
                        dirtyFlags |= 0x8000000L;
                }
            }
            documentDrawable = AppCompatResources.getDrawable(imgBackupDocument.getContext(), documentPart ? R.drawable.backup_document_part : R.drawable.backup_document_on);
        }
        else {
            documentDrawable = null;
        }
        Drawable standardAppDrawable;
        // No branch bit is recorded for the part case here; the drawable is chosen directly from
        // state 2 versus any other not-off state.
        if ((dirtyFlags & 0x200000000L) != 0) {
            Context standardAppContext = imgBackupStandardApp.getContext();
            standardAppDrawable = AppCompatResources.getDrawable(standardAppContext, standardAppInDisplayState == 2 ? R.drawable.backup_standard_app_part : R.drawable.backup_standard_app_on);
        }
        else {
            standardAppDrawable = null;
        }
        String secondCloudText;
        // Bit 0x4000000000 is set only when the list has more than one entry, so index 1 is read
        // only then.
        if ((dirtyFlags & 0x4000000000L) != 0) {
            // read cloudInfoList.get(1)
            CloudInfo secondCloud = (cloudInfoList != null) ? getFromList(cloudInfoList, 1) : null;
            String serviceType;
            String accountName;
            if (secondCloud != null) {
                serviceType = secondCloud.getServiceType();
                accountName = secondCloud.getAccountName();
            }
            else {
                serviceType = null;
                accountName = null;
            }
            String serviceName = MultiCloudUtil2.getServiceNameFromServiceType(getRoot().getContext(), serviceType, true);
            // The row text is the service name that MultiCloudUtil2 returns for the service type,
            // a colon, then the account name passed through StringUtil.nullToEmpty; an entry with
            // a null account still gets its colon.
            secondCloudText = serviceName + ":" + StringUtil.nullToEmpty(accountName);
        }
        else {
            secondCloudText = null;
        }
        Drawable videoDrawable;
        if ((dirtyFlags & 0x20000000000L) != 0) {
            boolean videoPart = videoInDisplayState == 2;
            if ((dirtyFlags & 0x20000000000L) != 0) {
                if (videoPart) {
                        dirtyFlags |= 0x1000000000000000L;
                }
                else {
                        dirtyFlags |= 0x800000000000000L;
                }
            }
            videoDrawable = AppCompatResources.getDrawable(imgBackupVideo.getContext(), videoPart ? R.drawable.backup_video_part : R.drawable.backup_video_on);
        }
        else {
            videoDrawable = null;
        }
        Drawable imageDrawable;
        if ((dirtyFlags & 0x2000L) != 0) {
            boolean imagePart = imageInDisplayState == 2;
            if ((dirtyFlags & 0x2000L) != 0) {
                if (imagePart) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }
            imageDrawable = AppCompatResources.getDrawable(imgBackupImage.getContext(), imagePart ? R.drawable.backup_image_part : R.drawable.backup_image_on);
        }
        else {
            imageDrawable = null;
        }
        String firstCloudText;
        // Builds the first row the same way from index 0, guarded by bit 0x40000, which means the
        // list is non-empty.
        if ((dirtyFlags & 0x40000L) != 0) {
            // read cloudInfoList.get(0)
            CloudInfo firstCloud = (cloudInfoList != null) ? getFromList(cloudInfoList, 0) : null;
            String serviceType;
            String accountName;
            if (firstCloud != null) {
                serviceType = firstCloud.getServiceType();
                accountName = firstCloud.getAccountName();
            }
            else {
                accountName = null;
                serviceType = null;
            }
            Context rootContext = getRoot().getContext();
            String serviceName = MultiCloudUtil2.getServiceNameFromServiceType(rootContext, serviceType, true);
            firstCloudText = serviceName + ":" + StringUtil.nullToEmpty(accountName);
        }
        else {
            firstCloudText = null;
        }
        Drawable audioOnDrawable;
        if ((dirtyFlags & 0x2000000000000L) != 0) {
            boolean audioPart = audioInDisplayState == 2;
            if ((dirtyFlags & 0x2000000000000L) != 0) {
                if (audioPart) {
                        dirtyFlags |= 0x4000000000000000L;
                }
                else {
                        dirtyFlags |= 0x2000000000000000L;
                }
            }
            audioOnDrawable = AppCompatResources.getDrawable(imgBackupAudio.getContext(), audioPart ? R.drawable.backup_audio_part : R.drawable.backup_audio_on);
        }
        else {
            audioOnDrawable = null;
        }

        // state 1 shows the "off" icon
        if ((dirtyFlags & 0x1021L) != 0) {
            if (imageOff) {
                imageDrawable = AppCompatResources.getDrawable(imgBackupImage.getContext(), R.drawable.backup_image_off);
            }
        }
        else {
            imageDrawable = null;
        }
        // A row with no cloud behind it gets an empty string instead of the null left by the
        // skipped lookup, alongside the GONE visibility set earlier.
        if ((dirtyFlags & 0x1009L) != 0) {
            if (!hasCloud) {
                firstCloudText = "";
            }
            if (!moreThanOneCloud) {
                secondCloudText = "";
            }
        }
        else {
            secondCloudText = null;
            firstCloudText = null;
        }
        // State 1 takes the off drawable, and any other state takes the part or on drawable built
        // above; outside mask 0x1201 the value is null and is not written.
        Drawable userAppDrawable = ((dirtyFlags & 0x1201L) != 0)
                ? (userAppOff ? AppCompatResources.getDrawable(imgBackupUserApp.getContext(), R.drawable.backup_user_app_off) : userAppOnDrawable)
                : null;
        if ((dirtyFlags & 0x1101L) != 0) {
            if (documentOff) {
                documentDrawable = AppCompatResources.getDrawable(imgBackupDocument.getContext(), R.drawable.backup_document_off);
            }
        }
        else {
            documentDrawable = null;
        }
        if ((dirtyFlags & 0x1011L) != 0) {
            if (standardAppOff) {
                standardAppDrawable = AppCompatResources.getDrawable(imgBackupStandardApp.getContext(), R.drawable.backup_standard_app_off);
            }
        }
        else {
            standardAppDrawable = null;
        }
        if ((dirtyFlags & 0x1041L) != 0) {
            if (videoOff) {
                videoDrawable = AppCompatResources.getDrawable(imgBackupVideo.getContext(), R.drawable.backup_video_off);
            }
        }
        else {
            videoDrawable = null;
        }
        // Audio resolves its final icon in both directions here. Outside mask 0x1081 it stays at
        // the null it started with and is not written.
        if ((dirtyFlags & 0x1081L) != 0) {
            if (audioOff) {
                audioDrawable = AppCompatResources.getDrawable(imgBackupAudio.getContext(), R.drawable.backup_audio_off);
            }
            else {
                audioDrawable = audioOnDrawable;
            }
        }
        // batch finished
        if ((dirtyFlags & 0x1005L) != 0) {
            this.btnCloud.setEnabled(cloudEnabled);
            this.btnCloud.setTextColor(cloudTextColor);
            this.btnSd.setEnabled(sdEnabled);
            this.btnSd.setTextColor(sdTextColor);
            TextViewBindingAdapter.setText(this.mboundView3, storageLabel);
            this.mboundView4.setVisibility(cloudStorageVisibility);
            this.mboundView40.setVisibility(cloudStorageOnKitkatVisibility);
            this.mboundView42.setVisibility(cloudStorageOnKitkatVisibility);
            this.mboundView5.setVisibility(cloudStorageVisibility);
        }
        // Bit 0x1000 is set only by invalidateAll, including the call in the constructor.
        // Listeners and the three fixed labels (file name, save limit and image compression, each
        // followed by the separator string) are therefore written once per full invalidation and
        // never on a property change.
        if ((dirtyFlags & 0x1000L) != 0) {
            // btnCloud gets source id 1, btnSd 2, mboundView5 3 and mboundView9 4. Ids 5 to 20 go
            // to mboundView12, 13, 16, 17, 20, 21, 24, 25, 28, 29, 32, 33, 35, 38, 40 and 43 in
            // that order.
            this.btnCloud.setOnClickListener(mCallback109);
            this.btnSd.setOnClickListener(mCallback110);
            this.mboundView12.setOnClickListener(mCallback113);
            this.mboundView13.setOnClickListener(mCallback114);
            this.mboundView16.setOnClickListener(mCallback115);
            this.mboundView17.setOnClickListener(mCallback116);
            this.mboundView20.setOnClickListener(mCallback117);
            this.mboundView21.setOnClickListener(mCallback118);
            this.mboundView24.setOnClickListener(mCallback119);
            this.mboundView25.setOnClickListener(mCallback120);
            this.mboundView28.setOnClickListener(mCallback121);
            this.mboundView29.setOnClickListener(mCallback122);
            this.mboundView32.setOnClickListener(mCallback123);
            this.mboundView33.setOnClickListener(mCallback124);
            this.mboundView35.setOnClickListener(mCallback125);
            TextViewBindingAdapter.setText(this.mboundView36, mboundView36.getResources().getString(R.string.word_filename)
                + mboundView36.getResources().getString(R.string.word_separator_backup_item_info));
            this.mboundView38.setOnClickListener(mCallback126);
            TextViewBindingAdapter.setText(this.mboundView39, mboundView39.getResources().getString(R.string.label_save_limit_of_standard_app)
                + mboundView39.getResources().getString(R.string.word_separator_backup_item_info));
            this.mboundView40.setOnClickListener(mCallback127);
            TextViewBindingAdapter.setText(this.mboundView41, mboundView41.getResources().getString(R.string.label_compress_image_after_backup)
                + mboundView41.getResources().getString(R.string.word_separator_backup_item_info));
            this.mboundView43.setOnClickListener(mCallback128);
            this.mboundView5.setOnClickListener(mCallback111);
            this.mboundView9.setOnClickListener(mCallback112);
        }
        // Each category writes its icon and its label color in one block under the same mask, so
        // after a pass the two always come from the same state value.
        if ((dirtyFlags & 0x1081L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.imgBackupAudio, audioDrawable);
            this.mboundView23.setTextColor(audioTextColor);
        }
        if ((dirtyFlags & 0x1101L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.imgBackupDocument, documentDrawable);
            this.mboundView27.setTextColor(documentTextColor);
        }
        if ((dirtyFlags & 0x1021L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.imgBackupImage, imageDrawable);
            this.mboundView15.setTextColor(imageTextColor);
        }
        if ((dirtyFlags & 0x1011L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.imgBackupStandardApp, standardAppDrawable);
            this.mboundView11.setTextColor(standardAppTextColor);
        }
        if ((dirtyFlags & 0x1201L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.imgBackupUserApp, userAppDrawable);
            this.mboundView31.setTextColor(userAppTextColor);
        }
        if ((dirtyFlags & 0x1041L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.imgBackupVideo, videoDrawable);
            this.mboundView19.setTextColor(videoTextColor);
        }
        if ((dirtyFlags & 0x1401L) != 0) {
            // The restore password row is rewritten only for bit 0x400, a whole-object change or a
            // full invalidate.
            TextViewBindingAdapter.setText(this.mboundView34, restorePasswordText);
        }
        if ((dirtyFlags & 0x1801L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView37, fileName);
        }
        // All three cloud rows are written together from one list snapshot, each with its text set
        // before its visibility.
        if ((dirtyFlags & 0x1009L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView6, firstCloudText);
            this.mboundView6.setVisibility(firstCloudVisibility);
            TextViewBindingAdapter.setText(this.mboundView7, secondCloudText);
            this.mboundView7.setVisibility(secondCloudVisibility);
            TextViewBindingAdapter.setText(this.mboundView8, otherCloudCountText);
            this.mboundView8.setVisibility(otherCloudCountVisibility);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            // Ids 1 and 2 come from btnCloud and btnSd. The storage type disables one of them, and
            // a disabled button delivers no click, so in that case its handler is not reached.
            case 1: {
                // activity != null
                boolean activityJavaLangObjectNull = (mActivity) != (null);
                if (activityJavaLangObjectNull) {

                    mActivity.onCloudButtonClick();
                }
                break;
            }
            case 2: {
                // activity != null
                boolean activityJavaLangObjectNull1 = (mActivity) != (null);
                if (activityJavaLangObjectNull1) {

                    mActivity.onSdButtonClick();
                }
                break;
            }
            // Id 3 comes from mboundView5, which is visible only for storage type 14.
            case 3: {
                // activity != null
                boolean activityJavaLangObjectNull2 = (mActivity) != (null);
                if (activityJavaLangObjectNull2) {

                    mActivity.onCloudRowClick();
                }
                break;
            }
            // Even ids from 4 to 14 come from the row layouts and odd ids from 5 to 15 from the
            // ImageButtons, so each category has a row handler and a GreaterThan handler.
            case 4: {
                // activity != null
                boolean activityJavaLangObjectNull3 = (mActivity) != (null);
                if (activityJavaLangObjectNull3) {

                    mActivity.onStandardAppRowClick();
                }
                break;
            }
            case 5: {
                // activity != null
                boolean activityJavaLangObjectNull4 = (mActivity) != (null);
                if (activityJavaLangObjectNull4) {

                    mActivity.onStandardAppGreaterThanClick();
                }
                break;
            }
            case 6: {
                // activity != null
                boolean activityJavaLangObjectNull5 = (mActivity) != (null);
                if (activityJavaLangObjectNull5) {

                    mActivity.onImageRowClick();
                }
                break;
            }
            case 7: {
                // activity != null
                boolean activityJavaLangObjectNull6 = (mActivity) != (null);
                if (activityJavaLangObjectNull6) {

                    mActivity.onImageGreaterThanClick();
                }
                break;
            }
            case 8: {
                // activity != null
                boolean activityJavaLangObjectNull7 = (mActivity) != (null);
                if (activityJavaLangObjectNull7) {

                    mActivity.onVideoRowClick();
                }
                break;
            }
            case 9: {
                // activity != null
                boolean activityJavaLangObjectNull8 = (mActivity) != (null);
                if (activityJavaLangObjectNull8) {

                    mActivity.onVideoGreaterThanClick();
                }
                break;
            }
            case 10: {
                // activity != null
                boolean activityJavaLangObjectNull9 = (mActivity) != (null);
                if (activityJavaLangObjectNull9) {

                    mActivity.onAudioRowClick();
                }
                break;
            }
            case 11: {
                // activity != null
                boolean activityJavaLangObjectNull10 = (mActivity) != (null);
                if (activityJavaLangObjectNull10) {

                    mActivity.onAudioGreaterThanClick();
                }
                break;
            }
            case 12: {
                // activity != null
                boolean activityJavaLangObjectNull11 = (mActivity) != (null);
                if (activityJavaLangObjectNull11) {

                    mActivity.onDocumentRowClick();
                }
                break;
            }
            case 13: {
                // activity != null
                boolean activityJavaLangObjectNull12 = (mActivity) != (null);
                if (activityJavaLangObjectNull12) {

                    mActivity.onDocumentGreaterThanClick();
                }
                break;
            }
            case 14: {
                // activity != null
                boolean activityJavaLangObjectNull13 = (mActivity) != (null);
                if (activityJavaLangObjectNull13) {

                    mActivity.onQuatefenRowClick();
                }
                break;
            }
            case 15: {
                // activity != null
                boolean activityJavaLangObjectNull14 = (mActivity) != (null);
                if (activityJavaLangObjectNull14) {

                    mActivity.onQuatefenGreaterThanClick();
                }
                break;
            }
            case 16: {
                // activity != null
                boolean activityJavaLangObjectNull15 = (mActivity) != (null);
                if (activityJavaLangObjectNull15) {

                    mActivity.onRestorePasswordRowClick();
                }
                break;
            }
            // Id 17 comes from mboundView35 and id 18 from mboundView38; both are attached in the
            // full-invalidate block.
            case 17: {
                // activity != null
                boolean activityJavaLangObjectNull16 = (mActivity) != (null);
                if (activityJavaLangObjectNull16) {

                    mActivity.onFileNameRowClick();
                }
                break;
            }
            case 18: {
                // activity != null
                boolean activityJavaLangObjectNull17 = (mActivity) != (null);
                if (activityJavaLangObjectNull17) {

                    mActivity.onSaveLimitOfStandardAppRowClick();
                }
                break;
            }
            // Id 19 comes from mboundView40, which is GONE unless the storage type is 14 on API
            // level 19 or later, so this handler is reachable only then.
            case 19: {
                // activity != null
                boolean activityJavaLangObjectNull18 = (mActivity) != (null);
                if (activityJavaLangObjectNull18) {

                    mActivity.onCompressImageAfterBackupRowClick();
                }
                break;
            }
            // Id 20 comes from the Button mboundView43.
            case 20: {
                // activity != null
                boolean activityJavaLangObjectNull19 = (mActivity) != (null);
                if (activityJavaLangObjectNull19) {

                    mActivity.onOkButtonClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * mDirtyFlags holds one bit per input: 0x1 for the info object, 0x2 for the activity, 0x4 to
     * 0x800 for the info's properties and 0x1000 for a full invalidate. Both words start as all
     * ones, but the constructor's call to invalidateAll replaces them with 0x1000 and 0.
     * hasPendingBindings checks both words.
     */
    private long mDirtyFlags_1 = 0xffffffffffffffffL;
}
