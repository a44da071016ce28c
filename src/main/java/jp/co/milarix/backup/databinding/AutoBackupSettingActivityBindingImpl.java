/*
 * Keeps the auto-backup settings screen's views in step with one OnMemoryAutoBackupInfo and
 * forwards the screen's taps to an AutoBackupSettingActivity. Setters and change callbacks only
 * record which parts went stale, as bits in mDirtyFlags, and then ask for a rebind.
 * executeBindings later takes and clears those bits and recomputes texts, colours, icons and
 * visibilities for just the stale parts before writing them to the views. The info object is
 * observed in slot 0 and its nested AutoUploadConfig in slot 1, so a property change on either
 * marks its own section dirty. Bit 0x4000, set by invalidateAll, forces every section plus the
 * one-time wiring of click listeners and fixed labels.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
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
import jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity;
import jp.co.milarix.backup.util.AutoUploadUtil2;
import jp.co.milarix.backup.util.BackupDataSelectState;
import jp.co.milarix.backup.util.CloudInfo;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.OnMemoryAutoBackupInfo;
import jp.co.milarix.util.StringUtil;

/**
 * Binding for the auto-backup settings layout; it also implements the click Listener so every
 * OnClickListener it creates reports back here with a numeric source id.
 */
public class AutoBackupSettingActivityBindingImpl extends AutoBackupSettingActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    /**
     * Null because the layout binds no included sub-layouts, so mapBindings has no include entries
     * to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array for views that are located only by id and have
     * no binding expression; they fill slots 52 to 59 of the 60-slot array.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The slot numbers placed here must match the indexes the private constructor reads
        // (bindings[52] to bindings[59]), or the superclass would receive the wrong views or null.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layout_use_auto_backup, 52);
        sViewsWithIds.put(R.id.btn_use_auto_backup, 53);
        sViewsWithIds.put(R.id.layout_auto_backup_setting, 54);
        sViewsWithIds.put(R.id.txt_interval_and_time, 55);
        sViewsWithIds.put(R.id.txt_auto_upload_target, 56);
        sViewsWithIds.put(R.id.txt_wifi_connect, 57);
        sViewsWithIds.put(R.id.txt_save_limit_of_standard_app, 58);
        sViewsWithIds.put(R.id.txt_compress_image_after_backup, 59);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Label whose colour follows the standard-app select state: disabled grey when that state is
     * 1, backup_text_color otherwise.
     */
    @NonNull
    private final android.widget.TextView mboundView11;
    /**
     * Tapping it reaches source id 5, which calls onStandardAppGreaterThanClick.
     */
    @NonNull
    private final android.widget.ImageButton mboundView12;
    /**
     * Row that reaches source id 6 (onImageRowClick) when tapped.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView13;
    /**
     * Label coloured from the image select state, grey when that state is 1.
     */
    @NonNull
    private final android.widget.TextView mboundView15;
    /**
     * Tapping it reaches source id 7, which calls onImageGreaterThanClick.
     */
    @NonNull
    private final android.widget.ImageButton mboundView16;
    /**
     * Row that reaches source id 8 (onVideoRowClick).
     */
    @NonNull
    private final android.widget.LinearLayout mboundView17;
    /**
     * Label coloured from the video select state.
     */
    @NonNull
    private final android.widget.TextView mboundView19;
    /**
     * Reaches source id 9, onVideoGreaterThanClick.
     */
    @NonNull
    private final android.widget.ImageButton mboundView20;
    /**
     * Row that reaches source id 10 (onAudioRowClick).
     */
    @NonNull
    private final android.widget.LinearLayout mboundView21;
    /**
     * Label coloured from the audio select state.
     */
    @NonNull
    private final android.widget.TextView mboundView23;
    /**
     * Reaches source id 11, onAudioGreaterThanClick.
     */
    @NonNull
    private final android.widget.ImageButton mboundView24;
    /**
     * Row that reaches source id 12 (onDocumentRowClick).
     */
    @NonNull
    private final android.widget.LinearLayout mboundView25;
    /**
     * Label coloured from the document select state.
     */
    @NonNull
    private final android.widget.TextView mboundView27;
    /**
     * Reaches source id 13, onDocumentGreaterThanClick.
     */
    @NonNull
    private final android.widget.ImageButton mboundView28;
    /**
     * Row that reaches source id 14 (onQuatefenRowClick).
     */
    @NonNull
    private final android.widget.LinearLayout mboundView29;
    /**
     * Shows the backup target text, which reads as the cloud label only when the storage type is
     * 14 and as the SD label for every other value.
     */
    @NonNull
    private final android.widget.TextView mboundView3;
    /**
     * Label coloured from the user-app select state.
     */
    @NonNull
    private final android.widget.TextView mboundView31;
    /**
     * Reaches source id 15, onQuatefenGreaterThanClick.
     */
    @NonNull
    private final android.widget.ImageButton mboundView32;
    /**
     * Row that reaches source id 16 (onIntervalAndTimeRowClick).
     */
    @NonNull
    private final android.widget.LinearLayout mboundView33;
    /**
     * Receives a fixed label plus separator, written only on a full refresh.
     */
    @NonNull
    private final android.widget.TextView mboundView34;
    /**
     * Visible only when the auto-upload config's Boolean is true; GONE when it is false or null.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView35;
    /**
     * Fixed label plus separator, set only on a full refresh.
     */
    @NonNull
    private final android.widget.TextView mboundView36;
    /**
     * Row that reaches source id 17 (onRestorePasswordRowClick).
     */
    @NonNull
    private final android.widget.LinearLayout mboundView37;
    /**
     * Shows the restore-password word, separator and whether a password is set.
     */
    @NonNull
    private final android.widget.TextView mboundView38;
    /**
     * Visible only for SD storage (type 1); tapping it reaches source id 18, onFileNameRowClick.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView39;
    /**
     * Visible only when the storage type is cloud (14).
     */
    @NonNull
    private final android.view.View mboundView4;
    @NonNull
    private final android.widget.TextView mboundView40;
    /**
     * Shows the info's file name, or null text when no info is bound.
     */
    @NonNull
    private final android.widget.TextView mboundView41;
    /**
     * Visible only for SD storage, like mboundView39.
     */
    @NonNull
    private final android.view.View mboundView42;
    /**
     * Visible only for cloud storage; tapping it reaches source id 19, onWifiSettingRowClick.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView43;
    @NonNull
    private final android.widget.TextView mboundView44;
    /**
     * Visible only for cloud storage.
     */
    @NonNull
    private final android.view.View mboundView45;
    /**
     * Row that reaches source id 20 (onSaveLimitOfStandardAppRowClick).
     */
    @NonNull
    private final android.widget.LinearLayout mboundView46;
    @NonNull
    private final android.widget.TextView mboundView47;
    /**
     * Visible only for cloud storage on API 19 or higher; tapping it reaches source id 21.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView48;
    @NonNull
    private final android.widget.TextView mboundView49;
    /**
     * Visible only for cloud storage; tapping it reaches source id 3, onCloudRowClick.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView5;
    /**
     * Shares mboundView48's cloud-and-API-19 visibility.
     */
    @NonNull
    private final android.view.View mboundView50;
    /**
     * Button that reaches source id 22, onOkButtonClick.
     */
    @NonNull
    private final android.widget.Button mboundView51;
    /**
     * First cloud entry as service name, colon and account; GONE when the list is empty.
     */
    @NonNull
    private final android.widget.TextView mboundView6;
    /**
     * Second cloud entry; GONE unless at least two clouds are listed.
     */
    @NonNull
    private final android.widget.TextView mboundView7;
    /**
     * Count of clouds beyond the first two; visible only with three or more.
     */
    @NonNull
    private final android.widget.TextView mboundView8;
    /**
     * Row that reaches source id 4 (onStandardAppRowClick).
     */
    @NonNull
    private final android.widget.LinearLayout mboundView9;
    // listeners
    private final android.view.View.OnClickListener mCallback15;
    /**
     * Each listener forwards clicks to _internalCallbackOnClick with the source id given in the
     * constructor; that id, not the number in the field name, picks the activity method, e.g.
     * mCallback3 carries id 1 and calls onCloudButtonClick.
     */
    private final android.view.View.OnClickListener mCallback16;
    private final android.view.View.OnClickListener mCallback9;
    private final android.view.View.OnClickListener mCallback13;
    private final android.view.View.OnClickListener mCallback8;
    private final android.view.View.OnClickListener mCallback14;
    private final android.view.View.OnClickListener mCallback7;
    private final android.view.View.OnClickListener mCallback23;
    private final android.view.View.OnClickListener mCallback11;
    private final android.view.View.OnClickListener mCallback12;
    private final android.view.View.OnClickListener mCallback24;
    private final android.view.View.OnClickListener mCallback21;
    private final android.view.View.OnClickListener mCallback20;
    private final android.view.View.OnClickListener mCallback10;
    private final android.view.View.OnClickListener mCallback22;
    private final android.view.View.OnClickListener mCallback19;
    private final android.view.View.OnClickListener mCallback6;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback17;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback18;
    private final android.view.View.OnClickListener mCallback3;

    /**
     * mapBindings walks the inflated root and fills a 60-slot array, using the layout's binding
     * tags for bound views and sViewsWithIds for slots 52 to 59; the array goes to the private
     * constructor.
     */
    public AutoBackupSettingActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count 60 must cover the highest index used below (59), or the casts would read
        // past the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 60, sIncludes, sViewsWithIds));
    }
    /**
     * The 2 passed up is the number of observed slots this binding uses: slot 0 for the info and
     * slot 1 for its AutoUploadConfig, matching the updateRegistration calls.
     */
    private AutoBackupSettingActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.support.v7.widget.SwitchCompat) bindings[53]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.LinearLayout) bindings[54]
            , (android.widget.LinearLayout) bindings[52]
            , (android.widget.TextView) bindings[56]
            , (android.widget.TextView) bindings[59]
            , (android.widget.TextView) bindings[55]
            , (android.widget.TextView) bindings[58]
            , (android.widget.TextView) bindings[57]
            );
        // Clears the binding tags that mapBindings used to find each view, so the views keep no
        // leftover tag values.
        this.btnCloud.setTag(null);
        this.btnSd.setTag(null);
        this.imgBackupAudio.setTag(null);
        this.imgBackupDocument.setTag(null);
        this.imgBackupImage.setTag(null);
        this.imgBackupStandardApp.setTag(null);
        this.imgBackupUserApp.setTag(null);
        this.imgBackupVideo.setTag(null);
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
        this.mboundView37 = (android.widget.LinearLayout) bindings[37];
        this.mboundView37.setTag(null);
        this.mboundView38 = (android.widget.TextView) bindings[38];
        this.mboundView38.setTag(null);
        this.mboundView39 = (android.widget.LinearLayout) bindings[39];
        this.mboundView39.setTag(null);
        this.mboundView4 = (android.view.View) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView40 = (android.widget.TextView) bindings[40];
        this.mboundView40.setTag(null);
        this.mboundView41 = (android.widget.TextView) bindings[41];
        this.mboundView41.setTag(null);
        this.mboundView42 = (android.view.View) bindings[42];
        this.mboundView42.setTag(null);
        this.mboundView43 = (android.widget.LinearLayout) bindings[43];
        this.mboundView43.setTag(null);
        this.mboundView44 = (android.widget.TextView) bindings[44];
        this.mboundView44.setTag(null);
        this.mboundView45 = (android.view.View) bindings[45];
        this.mboundView45.setTag(null);
        this.mboundView46 = (android.widget.LinearLayout) bindings[46];
        this.mboundView46.setTag(null);
        this.mboundView47 = (android.widget.TextView) bindings[47];
        this.mboundView47.setTag(null);
        this.mboundView48 = (android.widget.LinearLayout) bindings[48];
        this.mboundView48.setTag(null);
        this.mboundView49 = (android.widget.TextView) bindings[49];
        this.mboundView49.setTag(null);
        this.mboundView5 = (android.widget.LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView50 = (android.view.View) bindings[50];
        this.mboundView50.setTag(null);
        this.mboundView51 = (android.widget.Button) bindings[51];
        this.mboundView51.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        // Stores this binding on the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // listeners
        mCallback15 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 13);
        // All listeners are built before invalidateAll, so the first executeBindings attaches
        // non-null listeners in its full-refresh block.
        mCallback16 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 14);
        mCallback9 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 7);
        mCallback13 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 11);
        mCallback8 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
        mCallback14 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 12);
        mCallback7 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        mCallback23 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 21);
        mCallback11 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 9);
        mCallback12 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 10);
        mCallback24 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 22);
        mCallback21 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 19);
        mCallback20 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 18);
        mCallback10 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 8);
        mCallback22 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 20);
        mCallback19 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 17);
        mCallback6 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        mCallback5 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback17 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 15);
        mCallback4 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback18 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 16);
        mCallback3 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        // Nothing is shown until the first bind; this marks everything stale and schedules it.
        invalidateAll();
    }

    /**
     * Marks the whole screen stale and schedules a rebind instead of binding at once.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4000 is part of every mask executeBindings tests, so this one bit recomputes
                // every section and is the only bit that runs the block attaching listeners and
                // fixed labels.
                mDirtyFlags = 0x4000L;
                // The second word is cleared; executeBindings builds its own bits for it locally
                // on each pass.
                mDirtyFlags_1 = 0x0L;
        }
        // Schedules executeBindings rather than running it here, so several changes in a row
        // collapse into one pass.
        requestRebind();
    }

    /**
     * Reports whether any stale bit is waiting, in either flag word.
     */
    @Override
    public boolean hasPendingBindings() {
        // Read under the same lock the setters and change callbacks use when they OR in bits.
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
        // Defaults to true and is set false only for a variable id this binding does not know.
        boolean variableSet = true;
        // 2: activity
        if (2 == variableId) {
            // The cast throws ClassCastException if a caller passes a non-null object of another
            // type for this id.
            setActivity((jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity) variable);
        }
        // 59: onMemoryAutoBackupInfo
        else if (59 == variableId) {
            setOnMemoryAutoBackupInfo((jp.co.milarix.backup.util.OnMemoryAutoBackupInfo) variable);
        }
        else {
            // Unknown ids are reported back unhandled so the caller can decide what to do.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the activity that click callbacks will call.
     */
    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity Activity) {
        // Assigned outside the lock; clicks read mActivity directly when they arrive, and bit 0x4
        // is in none of executeBindings' masks, so the rebind asked for here changes no view.
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Replaces the bound info and marks every data-driven section stale.
     */
    @Override
    public void setOnMemoryAutoBackupInfo(@Nullable jp.co.milarix.backup.util.OnMemoryAutoBackupInfo OnMemoryAutoBackupInfo) {
        // Moves the slot-0 observer from the previous info to this one, so later property changes
        // on it reach onFieldChange; passing null stops observing.
        updateRegistration(0, OnMemoryAutoBackupInfo);
        this.mOnMemoryAutoBackupInfo = OnMemoryAutoBackupInfo;
        synchronized(this) {
            // 0x1 appears in every per-section mask (0x4009, 0x4011, 0x6003 and the rest), so
            // replacing the info refreshes all data-driven views but not the listener wiring.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that variable 59 changed.
        notifyPropertyChanged(59);
        super.requestRebind();
    }

    /**
     * Called for a property change on an observed object; returning true asks the base class to
     * rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration: 0 for the info, 1 for its
        // AutoUploadConfig; other slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeOnMemoryAutoBackupInfo((jp.co.milarix.backup.util.OnMemoryAutoBackupInfo) object, fieldId);
            case 1 :
                return onChangeOnMemoryAutoBackupInfoAutoUploadConfig((jp.co.milarix.backup.util.AutoUploadUtil2.AutoUploadConfig) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property-change id from the info into the dirty bit of the one section that reads
     * it, so only that section is recomputed; each branch returns true to request a rebind.
     */
    private boolean onChangeOnMemoryAutoBackupInfo(jp.co.milarix.backup.util.OnMemoryAutoBackupInfo OnMemoryAutoBackupInfo, int fieldId) {
        // Field id 0 stands for the whole object changing, so it sets 0x1, the bit every section
        // mask contains.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 81) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 79) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 45) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 91) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 89) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 65) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        // Ids no view depends on return false and trigger no rebind.
        return false;
    }
    /**
     * Handles changes on the nested AutoUploadConfig observed in slot 1; both bits it sets lie in
     * mask 0x6003, so only the auto-upload visibility is recomputed.
     */
    private boolean onChangeOnMemoryAutoBackupInfoAutoUploadConfig(jp.co.milarix.backup.util.AutoUploadUtil2.AutoUploadConfig AutoUploadConfig, int fieldId) {
        // Id 0 means the whole config changed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Applies pending changes in two stages: first compute values for each stale section, then
     * write only those sections to their views.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        long dirtyFlags_1 = 0;
        // Takes and clears both words in one locked step, so a change that lands while this pass
        // runs sets fresh bits and gets its own pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            dirtyFlags_1 = mDirtyFlags_1;
            mDirtyFlags_1 = 0;
        }
        // Read once so every section in this pass works from the same object even if the setter
        // runs meanwhile.
        OnMemoryAutoBackupInfo onMemoryAutoBackupInfo = mOnMemoryAutoBackupInfo;
        // These locals hold the values written to views; when the info or a nested object is null
        // they keep their defaults, e.g. a select state of 0, which counts as neither off nor
        // partial and so gets the on icon.
        String onMemoryAutoBackupInfoFileName = null;
        String restorePasswordText = null;
        int imageInDisplayState = 0;
        boolean imageOff = false;
        int imageTextColor = 0;
        int userAppInDisplayState = 0;
        boolean userAppOff = false;
        int userAppTextColor = 0;
        Boolean autoUpload = null;
        boolean autoUploadNull = false;
        List<CloudInfo> cloudInfoList = null;
        boolean hasCloud1 = false;
        boolean hasCloud2 = false;
        int firstCloudVisibility = 0;
        int secondCloudVisibility = 0;
        int otherCloudVisibility = 0;
        String otherCloudCountText = null;
        String backupTargetText = null;
        boolean notCloud = false;
        boolean notSd = false;
        int cloudButtonTextColor = 0;
        int sdButtonTextColor = 0;
        int cloudVisibility = 0;
        int sdVisibility = 0;
        int cloudKitkatVisibility = 0;
        int videoInDisplayState = 0;
        boolean videoOff = false;
        int videoTextColor = 0;
        int audioInDisplayState = 0;
        boolean audioOff = false;
        int audioTextColor = 0;
        int standardAppInDisplayState = 0;
        boolean standardAppOff = false;
        int standardAppTextColor = 0;
        int documentInDisplayState = 0;
        boolean documentOff = false;
        int documentTextColor = 0;

        // 0x7ffb covers bits 0x1 through 0x4000 except 0x4, so an activity-only change skips all
        // computing.
        if ((dirtyFlags & 0x7ffbL) != 0) {
            // The file name stays null when no info is bound, leaving mboundView41 blank.
            if ((dirtyFlags & 0x5001L) != 0 && onMemoryAutoBackupInfo != null) {
                // read onMemoryAutoBackupInfo.fileName
                onMemoryAutoBackupInfoFileName = onMemoryAutoBackupInfo.getFileName();
            }
            // Runs for a new info, a password change (0x800) or a full refresh.
            if ((dirtyFlags & 0x4801L) != 0) {
                // TextUtils.isEmpty is true for both null and "", so a missing info also counts as
                // no password.
                boolean passwordEmpty = TextUtils.isEmpty(onMemoryAutoBackupInfo != null
                        ? onMemoryAutoBackupInfo.getPassword() : null);
                dirtyFlags |= passwordEmpty ? 0x400000000000000L : 0x200000000000000L;
                // Picks the not-input label for an empty password and the already-input label
                // otherwise.
                String passwordState = mboundView38.getResources().getString(passwordEmpty
                        ? R.string.label_password_not_input : R.string.label_password_already_input);
                // Builds word, separator and state, e.g. the restore-password word, then the
                // separator, then the not-input label when getPassword returns "".
                restorePasswordText = mboundView38.getResources().getString(R.string.word_restore_passwd)
                        + mboundView38.getResources().getString(R.string.word_separator_backup_item_info) + passwordState;
            }
            // Image section: a state of 1 means off, 2 means partly selected, anything else means
            // on.
            if ((dirtyFlags & 0x4041L) != 0) {
                BackupDataSelectState imageSelectState = null;
                if (onMemoryAutoBackupInfo != null) {
                    imageSelectState = onMemoryAutoBackupInfo.getImageSelectState();
                }
                if (imageSelectState != null) {
                    imageInDisplayState = imageSelectState.getInDisplayState();
                }
                // With state 1 imageOff is true, so later the off icon and grey text are used;
                // with 0 or 2 bit 0x80000 is set instead, which lets the on-or-partial icon lookup
                // run.
                imageOff = imageInDisplayState == 1;
                if (imageOff) {
                    dirtyFlags |= 0x100000L;
                    dirtyFlags_1 |= 0x10000L;
                } else {
                    dirtyFlags |= 0x80000L;
                    dirtyFlags_1 |= 0x8000L;
                }
                // Reads the colour resource through the view's context; the same grey-or-normal
                // rule is used for every data type.
                imageTextColor = getColorFromResource(mboundView15,
                        imageOff ? R.color.text_dark_disabled : R.color.backup_text_color);
            }
            // User-app section, same state rule as images; when not off it sets 0x200000000000,
            // which gates the user-app on-or-partial icon lookup.
            if ((dirtyFlags & 0x4401L) != 0) {
                BackupDataSelectState userAppSelectState = null;
                if (onMemoryAutoBackupInfo != null) {
                    userAppSelectState = onMemoryAutoBackupInfo.getUserAppSelectState();
                }
                if (userAppSelectState != null) {
                    userAppInDisplayState = userAppSelectState.getInDisplayState();
                }
                userAppOff = userAppInDisplayState == 1;
                if (userAppOff) {
                    dirtyFlags |= 0x400000000000L | 0x4000000000000L;
                } else {
                    dirtyFlags |= 0x200000000000L | 0x2000000000000L;
                }
                userAppTextColor = getColorFromResource(mboundView31,
                        userAppOff ? R.color.text_dark_disabled : R.color.backup_text_color);
            }
            // Runs when the info changes (0x1), the config changes (0x2 or 0x2000) or on a full
            // refresh.
            if ((dirtyFlags & 0x6003L) != 0) {
                AutoUploadUtil2.AutoUploadConfig autoUploadConfig = null;
                if (onMemoryAutoBackupInfo != null) {
                    autoUploadConfig = onMemoryAutoBackupInfo.getAutoUploadConfig();
                }
                // Re-points the slot-1 observer at whatever config the info now holds, so a
                // replaced config is followed and changes to the old one stop triggering rebinds.
                updateRegistration(1, autoUploadConfig);
                if (autoUploadConfig != null) {
                    autoUpload = autoUploadConfig.getAutoUpload();
                }
                // A missing config or a null Boolean both give autoUploadNull true, which later
                // forces the auto-upload row to GONE.
                autoUploadNull = autoUpload == null;
                // Only the non-null case sets 0x8000000, which lets the Boolean be unboxed below.
                dirtyFlags |= autoUploadNull ? 0x10000000L : 0x8000000L;
            }
            // Cloud-list section; a null info or null list counts as zero clouds.
            if ((dirtyFlags & 0x4011L) != 0) {
                if (onMemoryAutoBackupInfo != null) {
                    cloudInfoList = onMemoryAutoBackupInfo.getCloudInfoList();
                }
                int cloudCount = 0;
                if (cloudInfoList != null) {
                    cloudCount = cloudInfoList.size();
                }
                // Worked example: with 3 clouds hasCloud1, hasCloud2 and hasCloud3 are all true;
                // with 1 cloud only hasCloud1 is.
                hasCloud2 = 1 < cloudCount;
                hasCloud1 = cloudCount > 0;
                boolean hasCloud3 = 2 < cloudCount;
                // hasCloud2 sets 0x40000, which gates building the second cloud's text.
                if (hasCloud2) {
                    dirtyFlags |= 0x40000L | 0x40000000L;
                } else {
                    dirtyFlags |= 0x20000L | 0x20000000L;
                }
                // hasCloud1 sets 0x4000000000, which gates building the first cloud's text.
                if (hasCloud1) {
                    dirtyFlags |= 0x1000000L | 0x4000000000L;
                } else {
                    dirtyFlags |= 0x800000L | 0x2000000000L;
                }
                dirtyFlags_1 |= hasCloud3 ? 0x400L : 0x200L;
                secondCloudVisibility = hasCloud2 ? View.VISIBLE : View.GONE;
                // Formats the count beyond the first two, e.g. 3 clouds gives 1; with fewer than 3
                // the value is 0 or negative, but mboundView8 is then GONE.
                otherCloudCountText = mboundView8.getResources().getString(R.string.label_other_cloud_count,
                        Integer.valueOf(cloudCount - 2));
                firstCloudVisibility = hasCloud1 ? View.VISIBLE : View.GONE;
                otherCloudVisibility = hasCloud3 ? View.VISIBLE : View.GONE;
            }
            // Storage-type section; a null info gives type 0, which is neither cloud nor SD.
            if ((dirtyFlags & 0x4009L) != 0) {
                int storageType = 0;
                if (onMemoryAutoBackupInfo != null) {
                    storageType = onMemoryAutoBackupInfo.getStorageType();
                }
                // 14: cloud, 1: SD card
                boolean isCloud = storageType == 14;
                boolean isSd = storageType == 1;
                // The button for the type already chosen is disabled and greyed, the other stays
                // enabled; for any other type both are enabled.
                notCloud = storageType != 14;
                notSd = storageType != 1;
                if (isCloud) {
                    dirtyFlags |= 0x400000000L | 0x100000000000L;
                    dirtyFlags_1 |= 0x1L;
                } else {
                    dirtyFlags |= 0x200000000L | 0x80000000000L | 0x8000000000000000L;
                }
                dirtyFlags |= isSd ? 0x1000000000L : 0x800000000L;
                dirtyFlags |= notCloud ? 0x1000000000000000L : 0x800000000000000L;
                dirtyFlags |= notSd ? 0x10000000000000L : 0x8000000000000L;
                // Only type 14 uses the cloud label; SD and every other value show the SD label.
                backupTargetText = mboundView3.getResources().getString(isCloud
                        ? R.string.label_backup_to_below_cloud : R.string.label_backup_to_sd);
                // Rows tied to this flag appear only for cloud storage on API 19 or higher; below
                // that they stay GONE even for cloud.
                boolean cloudAndKitkat = isCloud && Build.VERSION.SDK_INT >= 19;
                // For a type that is neither 14 nor 1, both the cloud-only and SD-only views end
                // up GONE.
                cloudVisibility = isCloud ? View.VISIBLE : View.GONE;
                sdVisibility = isSd ? View.VISIBLE : View.GONE;
                cloudButtonTextColor = getColorFromResource(btnCloud,
                        notCloud ? R.color.text_dark_disabled : R.color.backup_text_color);
                sdButtonTextColor = getColorFromResource(btnSd,
                        notSd ? R.color.text_dark_disabled : R.color.backup_text_color);
                dirtyFlags |= cloudAndKitkat ? 0x4000000000000000L : 0x2000000000000000L;
                cloudKitkatVisibility = cloudAndKitkat ? View.VISIBLE : View.GONE;
            }
            // Video section, same state rule; when not off it sets 0x2000000, which gates the
            // video on-or-partial icon lookup.
            if ((dirtyFlags & 0x4081L) != 0) {
                BackupDataSelectState videoSelectState = null;
                if (onMemoryAutoBackupInfo != null) {
                    videoSelectState = onMemoryAutoBackupInfo.getVideoSelectState();
                }
                if (videoSelectState != null) {
                    videoInDisplayState = videoSelectState.getInDisplayState();
                }
                videoOff = videoInDisplayState == 1;
                if (videoOff) {
                    dirtyFlags |= 0x4000000L;
                    dirtyFlags_1 |= 0x4L;
                } else {
                    dirtyFlags |= 0x2000000L;
                    dirtyFlags_1 |= 0x2L;
                }
                videoTextColor = getColorFromResource(mboundView19,
                        videoOff ? R.color.text_dark_disabled : R.color.backup_text_color);
            }
            // Audio section, same state rule; when not off it sets 0x80000000, which gates the
            // audio on-or-partial icon lookup.
            if ((dirtyFlags & 0x4101L) != 0) {
                BackupDataSelectState audioSelectState = null;
                if (onMemoryAutoBackupInfo != null) {
                    audioSelectState = onMemoryAutoBackupInfo.getAudioSelectState();
                }
                if (audioSelectState != null) {
                    audioInDisplayState = audioSelectState.getInDisplayState();
                }
                audioOff = audioInDisplayState == 1;
                if (audioOff) {
                    dirtyFlags |= 0x100000000L;
                    dirtyFlags_1 |= 0x4000L;
                } else {
                    dirtyFlags |= 0x80000000L;
                    dirtyFlags_1 |= 0x2000L;
                }
                audioTextColor = getColorFromResource(mboundView23,
                        audioOff ? R.color.text_dark_disabled : R.color.backup_text_color);
            }
            // Standard-app section, same state rule; when not off it sets 0x20000000000000, which
            // gates its on-or-partial icon lookup.
            if ((dirtyFlags & 0x4021L) != 0) {
                BackupDataSelectState standardAppSelectState = null;
                if (onMemoryAutoBackupInfo != null) {
                    standardAppSelectState = onMemoryAutoBackupInfo.getStandardAppSelectState();
                }
                if (standardAppSelectState != null) {
                    standardAppInDisplayState = standardAppSelectState.getInDisplayState();
                }
                standardAppOff = standardAppInDisplayState == 1;
                if (standardAppOff) {
                    dirtyFlags |= 0x40000000000000L;
                    dirtyFlags_1 |= 0x40L;
                } else {
                    dirtyFlags |= 0x20000000000000L;
                    dirtyFlags_1 |= 0x20L;
                }
                standardAppTextColor = getColorFromResource(mboundView11,
                        standardAppOff ? R.color.text_dark_disabled : R.color.backup_text_color);
            }
            // Document section, same state rule; its branch bits go into the second word because
            // the first has no room left.
            if ((dirtyFlags & 0x4201L) != 0) {
                BackupDataSelectState documentSelectState = null;
                if (onMemoryAutoBackupInfo != null) {
                    documentSelectState = onMemoryAutoBackupInfo.getDocumentSelectState();
                }
                if (documentSelectState != null) {
                    documentInDisplayState = documentSelectState.getInDisplayState();
                }
                documentOff = documentInDisplayState == 1;
                if (documentOff) {
                    // When not off, bit 0x8 of the second word is set, which is what gates the
                    // document on-or-partial icon lookup.
                    dirtyFlags_1 |= 0x10L | 0x100L;
                } else {
                    dirtyFlags_1 |= 0x8L | 0x80L;
                }
                documentTextColor = getColorFromResource(mboundView27,
                        documentOff ? R.color.text_dark_disabled : R.color.backup_text_color);
            }
        }

        // partially selected (2) or fully selected icons
        Drawable imageDrawable = null;
        // Runs only when the image is not off in this pass; a state of 2 picks the partial icon,
        // anything else the on icon.
        if ((dirtyFlags & 0x80000L) != 0) {
            boolean imagePartial = imageInDisplayState == 2;
            dirtyFlags |= imagePartial ? 0x100000000000000L : 0x80000000000000L;
            imageDrawable = AppCompatResources.getDrawable(imgBackupImage.getContext(),
                    imagePartial ? R.drawable.backup_image_part : R.drawable.backup_image_on);
        }
        Drawable audioPartOrOnDrawable = null;
        // Runs only when audio is not off; state 2 gives the partial icon.
        if ((dirtyFlags & 0x80000000L) != 0) {
            boolean audioPartial = audioInDisplayState == 2;
            dirtyFlags |= audioPartial ? 0x1000000000000L : 0x800000000000L;
            audioPartOrOnDrawable = AppCompatResources.getDrawable(imgBackupAudio.getContext(),
                    audioPartial ? R.drawable.backup_audio_part : R.drawable.backup_audio_on);
        }
        Drawable videoDrawable = null;
        // Runs only when video is not off; state 2 gives the partial icon.
        if ((dirtyFlags & 0x2000000L) != 0) {
            boolean videoPartial = videoInDisplayState == 2;
            dirtyFlags |= videoPartial ? 0x40000000000L : 0x20000000000L;
            videoDrawable = AppCompatResources.getDrawable(imgBackupVideo.getContext(),
                    videoPartial ? R.drawable.backup_video_part : R.drawable.backup_video_on);
        }
        String firstCloudText = null;
        // Runs only when at least one cloud exists.
        if ((dirtyFlags & 0x4000000000L) != 0) {
            CloudInfo firstCloud = null;
            if (cloudInfoList != null) {
                // getFromList returns null for an index outside the list, so a short list leaves
                // the service type and account null.
                firstCloud = getFromList(cloudInfoList, 0);
            }
            String serviceType = null;
            String accountName = null;
            if (firstCloud != null) {
                serviceType = firstCloud.getServiceType();
                accountName = firstCloud.getAccountName();
            }
            String serviceName = MultiCloudUtil2.getServiceNameFromServiceType(getRoot().getContext(),
                    serviceType, true);
            String account = StringUtil.nullToEmpty(accountName);
            // Joins service name and account with a colon.
            firstCloudText = serviceName + ":" + account;
        }
        Drawable userAppDrawable = null;
        // Runs only when user apps are not off; state 2 gives the partial icon.
        if ((dirtyFlags & 0x200000000000L) != 0) {
            boolean userAppPartial = userAppInDisplayState == 2;
            dirtyFlags |= userAppPartial ? 0x10000L : 0x8000L;
            userAppDrawable = AppCompatResources.getDrawable(imgBackupUserApp.getContext(),
                    userAppPartial ? R.drawable.backup_user_app_part : R.drawable.backup_user_app_on);
        }
        String secondCloudText = null;
        // Runs only when at least two clouds exist.
        if ((dirtyFlags & 0x40000L) != 0) {
            CloudInfo secondCloud = null;
            if (cloudInfoList != null) {
                secondCloud = getFromList(cloudInfoList, 1);
            }
            String accountName = null;
            String serviceType = null;
            if (secondCloud != null) {
                accountName = secondCloud.getAccountName();
                serviceType = secondCloud.getServiceType();
            }
            String account = StringUtil.nullToEmpty(accountName);
            String serviceName = MultiCloudUtil2.getServiceNameFromServiceType(getRoot().getContext(),
                    serviceType, true) + ":";
            // Same service-colon-account form as the first cloud, built in a different order.
            secondCloudText = serviceName + account;
        }
        Drawable standardAppDrawable = null;
        // Runs only when standard apps are not off; state 2 gives the partial icon.
        if ((dirtyFlags & 0x20000000000000L) != 0) {
            boolean standardAppPartial = standardAppInDisplayState == 2;
            dirtyFlags |= standardAppPartial ? 0x10000000000L : 0x8000000000L;
            standardAppDrawable = AppCompatResources.getDrawable(imgBackupStandardApp.getContext(),
                    standardAppPartial ? R.drawable.backup_standard_app_part : R.drawable.backup_standard_app_on);
        }
        Drawable documentPartOrOnDrawable = null;
        // Tested in the second word because the document section put its branch bits there.
        if ((dirtyFlags_1 & 0x8L) != 0) {
            boolean documentPartial = documentInDisplayState == 2;
            documentPartOrOnDrawable = AppCompatResources.getDrawable(imgBackupDocument.getContext(),
                    documentPartial ? R.drawable.backup_document_part : R.drawable.backup_document_on);
        }
        int autoUploadVisibility = 0;
        // Reached only for a non-null Boolean; safeUnbox turns it into a primitive, true giving
        // VISIBLE and false GONE.
        if ((dirtyFlags & 0x8000000L) != 0) {
            boolean autoUploadEnabled = ViewDataBinding.safeUnbox(autoUpload);
            dirtyFlags |= autoUploadEnabled ? 0x400000L : 0x200000L;
            autoUploadVisibility = autoUploadEnabled ? View.VISIBLE : View.GONE;
        }

        // Finishes the cloud texts: with fewer than two clouds the second text becomes "", and
        // with none the first becomes "", so no old entry stays on screen when a list shrinks.
        long dirtyCloud = dirtyFlags & 0x4011L;
        String firstCloudDisplayText;
        if (dirtyCloud != 0) {
            if (!hasCloud2) {
                secondCloudText = "";
            }
            firstCloudDisplayText = hasCloud1 ? firstCloudText : "";
        } else {
            secondCloudText = null;
            firstCloudDisplayText = null;
        }
        // The off icon replaces the on-or-partial result when the image state is 1; otherwise the
        // earlier lookup stands.
        long dirtyImage = dirtyFlags & 0x4041L;
        if (dirtyImage != 0) {
            if (imageOff) {
                imageDrawable = AppCompatResources.getDrawable(imgBackupImage.getContext(), R.drawable.backup_image_off);
            }
        } else {
            imageDrawable = null;
        }
        // Same off override for video.
        long dirtyVideo = dirtyFlags & 0x4081L;
        if (dirtyVideo != 0) {
            if (videoOff) {
                videoDrawable = AppCompatResources.getDrawable(imgBackupVideo.getContext(), R.drawable.backup_video_off);
            }
        } else {
            videoDrawable = null;
        }
        // A null config or Boolean forces GONE, overriding the default 0, which equals
        // View.VISIBLE.
        long dirtyAutoUpload = dirtyFlags & 0x6003L;
        if (dirtyAutoUpload != 0) {
            if (autoUploadNull) {
                autoUploadVisibility = View.GONE;
            }
        } else {
            autoUploadVisibility = 0;
        }
        long dirtyAudio = dirtyFlags & 0x4101L;
        // Off state gives the off icon, otherwise the on-or-partial icon from above; the value is
        // used only when the audio section is stale.
        Drawable audioDrawable = dirtyAudio != 0
                ? audioOff ? AppCompatResources.getDrawable(imgBackupAudio.getContext(), R.drawable.backup_audio_off)
                : audioPartOrOnDrawable : null;
        // Same off override for user apps.
        long dirtyUserApp = dirtyFlags & 0x4401L;
        if (dirtyUserApp != 0) {
            if (userAppOff) {
                userAppDrawable = AppCompatResources.getDrawable(imgBackupUserApp.getContext(),
                        R.drawable.backup_user_app_off);
            }
        } else {
            userAppDrawable = null;
        }
        // Same off override for standard apps.
        long dirtyStandardApp = dirtyFlags & 0x4021L;
        if (dirtyStandardApp != 0) {
            if (standardAppOff) {
                standardAppDrawable = AppCompatResources.getDrawable(imgBackupStandardApp.getContext(),
                        R.drawable.backup_standard_app_off);
            }
        } else {
            standardAppDrawable = null;
        }
        // Document picks between the off icon and the earlier on-or-partial result.
        long dirtyDocument = dirtyFlags & 0x4201L;
        Drawable documentDrawable = null;
        if (dirtyDocument != 0) {
            if (documentOff) {
                documentDrawable = AppCompatResources.getDrawable(imgBackupDocument.getContext(),
                        R.drawable.backup_document_off);
            } else {
                documentDrawable = documentPartOrOnDrawable;
            }
        }

        // Writes the storage-type results, e.g. for type 14: btnCloud disabled and grey, btnSd
        // enabled, cloud-only views VISIBLE, SD-only views GONE.
        if ((dirtyFlags & 0x4009L) != 0) {
            btnCloud.setEnabled(notCloud);
            btnCloud.setTextColor(cloudButtonTextColor);
            btnSd.setEnabled(notSd);
            btnSd.setTextColor(sdButtonTextColor);
            TextViewBindingAdapter.setText(mboundView3, backupTargetText);
            mboundView39.setVisibility(sdVisibility);
            mboundView4.setVisibility(cloudVisibility);
            mboundView42.setVisibility(sdVisibility);
            mboundView43.setVisibility(cloudVisibility);
            mboundView45.setVisibility(cloudVisibility);
            mboundView48.setVisibility(cloudKitkatVisibility);
            mboundView5.setVisibility(cloudVisibility);
            mboundView50.setVisibility(cloudKitkatVisibility);
        }
        // Runs only on a full refresh, since no other change sets 0x4000: it attaches every click
        // listener once and writes the labels that do not depend on data.
        if ((dirtyFlags & 0x4000L) != 0) {
            btnCloud.setOnClickListener(mCallback3);
            btnSd.setOnClickListener(mCallback4);
            mboundView12.setOnClickListener(mCallback7);
            mboundView13.setOnClickListener(mCallback8);
            mboundView16.setOnClickListener(mCallback9);
            mboundView17.setOnClickListener(mCallback10);
            mboundView20.setOnClickListener(mCallback11);
            mboundView21.setOnClickListener(mCallback12);
            mboundView24.setOnClickListener(mCallback13);
            mboundView25.setOnClickListener(mCallback14);
            mboundView28.setOnClickListener(mCallback15);
            mboundView29.setOnClickListener(mCallback16);
            mboundView32.setOnClickListener(mCallback17);
            mboundView33.setOnClickListener(mCallback18);
            // Each fixed label is its resource text followed by the shared separator string.
            TextViewBindingAdapter.setText(mboundView34,
                    mboundView34.getResources().getString(R.string.label_interval_and_time_of_day)
                    + mboundView34.getResources().getString(R.string.word_separator_backup_item_info));
            TextViewBindingAdapter.setText(mboundView36,
                    mboundView36.getResources().getString(R.string.word_auto_upload_target_data)
                    + mboundView36.getResources().getString(R.string.word_separator_backup_item_info));
            mboundView37.setOnClickListener(mCallback19);
            mboundView39.setOnClickListener(mCallback20);
            TextViewBindingAdapter.setText(mboundView40,
                    mboundView40.getResources().getString(R.string.word_filename)
                    + mboundView40.getResources().getString(R.string.word_separator_backup_item_info));
            mboundView43.setOnClickListener(mCallback21);
            TextViewBindingAdapter.setText(mboundView44,
                    mboundView44.getResources().getString(R.string.label_wifi_connect_setting)
                    + mboundView44.getResources().getString(R.string.word_separator_backup_item_info));
            mboundView46.setOnClickListener(mCallback22);
            TextViewBindingAdapter.setText(mboundView47,
                    mboundView47.getResources().getString(R.string.label_save_limit_of_standard_app)
                    + mboundView47.getResources().getString(R.string.word_separator_backup_item_info));
            mboundView48.setOnClickListener(mCallback23);
            TextViewBindingAdapter.setText(mboundView49,
                    mboundView49.getResources().getString(R.string.label_compress_image_after_backup)
                    + mboundView49.getResources().getString(R.string.word_separator_backup_item_info));
            mboundView5.setOnClickListener(mCallback5);
            mboundView51.setOnClickListener(mCallback24);
            mboundView9.setOnClickListener(mCallback6);
        }
        // Each remaining block writes a section only when its own mask matched above, so views of
        // unchanged sections are left alone.
        if (dirtyAudio != 0) {
            ImageViewBindingAdapter.setImageDrawable(imgBackupAudio, audioDrawable);
            mboundView23.setTextColor(audioTextColor);
        }
        if (dirtyDocument != 0) {
            ImageViewBindingAdapter.setImageDrawable(imgBackupDocument, documentDrawable);
            mboundView27.setTextColor(documentTextColor);
        }
        if (dirtyImage != 0) {
            ImageViewBindingAdapter.setImageDrawable(imgBackupImage, imageDrawable);
            mboundView15.setTextColor(imageTextColor);
        }
        if (dirtyStandardApp != 0) {
            ImageViewBindingAdapter.setImageDrawable(imgBackupStandardApp, standardAppDrawable);
            mboundView11.setTextColor(standardAppTextColor);
        }
        if (dirtyUserApp != 0) {
            ImageViewBindingAdapter.setImageDrawable(imgBackupUserApp, userAppDrawable);
            mboundView31.setTextColor(userAppTextColor);
        }
        if (dirtyVideo != 0) {
            ImageViewBindingAdapter.setImageDrawable(imgBackupVideo, videoDrawable);
            mboundView19.setTextColor(videoTextColor);
        }
        if (dirtyAutoUpload != 0) {
            // Shown only for a true auto-upload Boolean.
            mboundView35.setVisibility(autoUploadVisibility);
        }
        // Same mask as the computing step, so the text written is the one built in this pass.
        if ((dirtyFlags & 0x4801L) != 0) {
            TextViewBindingAdapter.setText(mboundView38, restorePasswordText);
        }
        if ((dirtyFlags & 0x5001L) != 0) {
            TextViewBindingAdapter.setText(mboundView41, onMemoryAutoBackupInfoFileName);
        }
        // Writes text and visibility together for all three cloud lines so they change in one
        // pass.
        if (dirtyCloud != 0) {
            TextViewBindingAdapter.setText(mboundView6, firstCloudDisplayText);
            mboundView6.setVisibility(firstCloudVisibility);
            TextViewBindingAdapter.setText(mboundView7, secondCloudText);
            mboundView7.setVisibility(secondCloudVisibility);
            TextViewBindingAdapter.setText(mboundView8, otherCloudCountText);
            mboundView8.setVisibility(otherCloudVisibility);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case reads mActivity at click time and does nothing while no activity is set, so
        // clicks before setActivity are dropped.
        switch(sourceId) {
            case 1: {
                // activity
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                // activity != null
                if (activity != null) {
                    // activity.onCloudButtonClick()
                    activity.onCloudButtonClick();
                }
                break;
            }
            // Fired by btnSd.
            case 2: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onSdButtonClick();
                }
                break;
            }
            // Fired by the cloud row mboundView5.
            case 3: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onCloudRowClick();
                }
                break;
            }
            // Fired by the row mboundView9.
            case 4: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onStandardAppRowClick();
                }
                break;
            }
            // Fired by the image button mboundView12.
            case 5: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onStandardAppGreaterThanClick();
                }
                break;
            }
            // Fired by the row mboundView13.
            case 6: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onImageRowClick();
                }
                break;
            }
            // Fired by the image button mboundView16.
            case 7: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onImageGreaterThanClick();
                }
                break;
            }
            // Fired by the row mboundView17.
            case 8: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onVideoRowClick();
                }
                break;
            }
            // Fired by the image button mboundView20.
            case 9: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onVideoGreaterThanClick();
                }
                break;
            }
            // Fired by the row mboundView21.
            case 10: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onAudioRowClick();
                }
                break;
            }
            // Fired by the image button mboundView24.
            case 11: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onAudioGreaterThanClick();
                }
                break;
            }
            // Fired by the row mboundView25.
            case 12: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onDocumentRowClick();
                }
                break;
            }
            // Fired by the image button mboundView28.
            case 13: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onDocumentGreaterThanClick();
                }
                break;
            }
            // Fired by the row mboundView29.
            case 14: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onQuatefenRowClick();
                }
                break;
            }
            // Fired by the image button mboundView32.
            case 15: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onQuatefenGreaterThanClick();
                }
                break;
            }
            // Fired by the row mboundView33.
            case 16: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onIntervalAndTimeRowClick();
                }
                break;
            }
            // Fired by the row mboundView37.
            case 17: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onRestorePasswordRowClick();
                }
                break;
            }
            // Fired by the SD-only row mboundView39.
            case 18: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onFileNameRowClick();
                }
                break;
            }
            // Fired by the cloud-only row mboundView43.
            case 19: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onWifiSettingRowClick();
                }
                break;
            }
            // Fired by the row mboundView46.
            case 20: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onSaveLimitOfStandardAppRowClick();
                }
                break;
            }
            // Fired by mboundView48, shown only for cloud storage on API 19 or higher.
            case 21: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onCompressImageAfterBackupRowClick();
                }
                break;
            }
            // Fired by the button mboundView51.
            case 22: {
                jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.onOkButtonClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffff_ffff_ffff_ffffL;
    /**
     * Both words start with every bit set, but the constructor's invalidateAll replaces them with
     * 0x4000 and 0 before any bind; bits are OR-ed in only while holding this object's lock and
     * are cleared in executeBindings.
     */
    private  long mDirtyFlags_1 = 0xffff_ffff_ffff_ffffL;

}
