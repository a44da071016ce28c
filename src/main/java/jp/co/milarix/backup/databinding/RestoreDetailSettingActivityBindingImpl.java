/*
 * Binds the restore detail settings screen to an OnMemoryRestoreInfo model and sends clicks from
 * its twenty clickable views to a RestoreDetailSettingActivity. Setters and property changes of
 * the observed model set bits in the dirty-flag word mDirtyFlags, and requestRebind defers the
 * work to executeBindings. That method takes a snapshot of the flags, clears them, recomputes only
 * the sections whose masks match, and then writes texts, colors, icons, enabled states and
 * visibilities to the views. Each category row turns its select state into an icon and a text
 * color. The storage type picks which source button is enabled and whether the cloud rows show,
 * and the cloud list fills up to two account labels plus a count of the rest. Clicks reach
 * _internalCallbackOnClick with a numeric source id, and that method uses whatever activity is set
 * at click time.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity;
import jp.co.milarix.backup.util.CloudInfo;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.OnMemoryRestoreInfo;
import jp.co.milarix.util.DateFormatUtil;
import jp.co.milarix.util.StringUtil;

public class RestoreDetailSettingActivityBindingImpl extends RestoreDetailSettingActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    /**
     * No layouts are included, so mapBindings receives null for includes, and the static block
     * below keeps that value.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Lists the three views that have an id but no bound value, and places them in slots 44, 45
     * and 46, after slots 0 to 43, which hold the bound views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These slot numbers must match the 47-slot array that the public constructor requests and
        // the indices that the private constructor passes to the base class.
        sViewsWithIds.put(R.id.txt_restore_method, 44);
        sViewsWithIds.put(R.id.txt_system_setting, 45);
        sViewsWithIds.put(R.id.txt_compress_image_after_restore, 46);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView10;
    @NonNull
    private final android.widget.TextView mboundView11;
    @NonNull
    private final android.widget.LinearLayout mboundView12;
    @NonNull
    private final android.widget.ImageView mboundView13;
    @NonNull
    private final android.widget.TextView mboundView14;
    @NonNull
    private final android.widget.ImageButton mboundView15;
    @NonNull
    private final android.widget.LinearLayout mboundView16;
    @NonNull
    private final android.widget.ImageView mboundView17;
    @NonNull
    private final android.widget.TextView mboundView18;
    @NonNull
    private final android.widget.ImageButton mboundView19;
    @NonNull
    private final android.widget.LinearLayout mboundView20;
    @NonNull
    private final android.widget.ImageView mboundView21;
    @NonNull
    private final android.widget.TextView mboundView22;
    @NonNull
    private final android.widget.ImageButton mboundView23;
    @NonNull
    private final android.widget.LinearLayout mboundView24;
    @NonNull
    private final android.widget.ImageView mboundView25;
    @NonNull
    private final android.widget.TextView mboundView26;
    @NonNull
    private final android.widget.ImageButton mboundView27;
    @NonNull
    private final android.widget.LinearLayout mboundView28;
    @NonNull
    private final android.widget.ImageView mboundView29;
    /**
     * mboundView3 shows the "restore from" label, which switches between the cloud string and the
     * SD string as the storage type changes.
     */
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView30;
    @NonNull
    private final android.widget.ImageButton mboundView31;
    @NonNull
    private final android.widget.LinearLayout mboundView32;
    @NonNull
    private final android.widget.ImageView mboundView33;
    @NonNull
    private final android.widget.TextView mboundView34;
    @NonNull
    private final android.widget.ImageButton mboundView35;
    @NonNull
    private final android.widget.LinearLayout mboundView36;
    @NonNull
    private final android.widget.TextView mboundView37;
    @NonNull
    private final android.widget.LinearLayout mboundView38;
    @NonNull
    private final android.widget.TextView mboundView39;
    /**
     * mboundView4 and mboundView5 share cloudRowVisibility, so both are shown only when the
     * storage type counts as cloud. mboundView5 also sends clicks as source 3.
     */
    @NonNull
    private final android.view.View mboundView4;
    /**
     * mboundView40 and the plain view mboundView42 both take imageCompressionVisibility.
     * mboundView40 is also click source 19, and its label is mboundView41.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView40;
    @NonNull
    private final android.widget.TextView mboundView41;
    @NonNull
    private final android.view.View mboundView42;
    /**
     * The button in slot 43 is click source 20, which calls onOkButtonClick.
     */
    @NonNull
    private final android.widget.Button mboundView43;
    @NonNull
    private final android.widget.LinearLayout mboundView5;
    /**
     * mboundView6, mboundView7 and mboundView8 show the first cloud label, the second cloud label
     * and the count of further clouds. Each is GONE when its cloud position is not filled.
     */
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;
    @NonNull
    private final android.widget.TextView mboundView8;
    /**
     * mboundView9 has no bound value of its own. It is only click source 4, which calls
     * onRestoreTargetFileRowClick.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView9;
    // listeners
    private final android.view.View.OnClickListener mCallback164;
    /**
     * Each callback listener forwards its click to _internalCallbackOnClick with the source id it
     * was built with. The field number minus 158 gives that id, so mCallback176 sends 18
     * (onSystemSettingRowClick) and mCallback159 sends 1 (onCloudButtonClick).
     */
    private final android.view.View.OnClickListener mCallback176;
    private final android.view.View.OnClickListener mCallback177;
    private final android.view.View.OnClickListener mCallback165;
    private final android.view.View.OnClickListener mCallback162;
    private final android.view.View.OnClickListener mCallback174;
    private final android.view.View.OnClickListener mCallback159;
    private final android.view.View.OnClickListener mCallback175;
    private final android.view.View.OnClickListener mCallback163;
    private final android.view.View.OnClickListener mCallback168;
    private final android.view.View.OnClickListener mCallback160;
    private final android.view.View.OnClickListener mCallback172;
    private final android.view.View.OnClickListener mCallback169;
    private final android.view.View.OnClickListener mCallback173;
    private final android.view.View.OnClickListener mCallback161;
    private final android.view.View.OnClickListener mCallback166;
    private final android.view.View.OnClickListener mCallback178;
    private final android.view.View.OnClickListener mCallback170;
    private final android.view.View.OnClickListener mCallback167;
    private final android.view.View.OnClickListener mCallback171;

    /**
     * Asks mapBindings for 47 view slots from the inflated root, using sViewsWithIds for the three
     * id-only views, then hands the filled array to the private constructor.
     */
    public RestoreDetailSettingActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 47, sIncludes, sViewsWithIds));
    }
    /**
     * Pulls each bound view out of its slot and casts it to the widget type it is used as. A
     * layout whose view in a slot has a different type would fail here with a ClassCastException.
     */
    private RestoreDetailSettingActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves a single observable slot, which setOnMemoryRestoreInfo fills as local
        // field 0. The base class receives the views in slots 1 and 2 and the id-only TextViews in
        // slots 46, 44 and 45.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[45]
            );
        // Clears the tags that mapBindings read to find each view, once the views are held in
        // fields.
        this.btnCloud.setTag(null);
        this.btnSd.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.LinearLayout) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.ImageView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.TextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (android.widget.ImageButton) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.LinearLayout) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.ImageView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (android.widget.TextView) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView19 = (android.widget.ImageButton) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView20 = (android.widget.LinearLayout) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView21 = (android.widget.ImageView) bindings[21];
        this.mboundView21.setTag(null);
        this.mboundView22 = (android.widget.TextView) bindings[22];
        this.mboundView22.setTag(null);
        this.mboundView23 = (android.widget.ImageButton) bindings[23];
        this.mboundView23.setTag(null);
        this.mboundView24 = (android.widget.LinearLayout) bindings[24];
        this.mboundView24.setTag(null);
        this.mboundView25 = (android.widget.ImageView) bindings[25];
        this.mboundView25.setTag(null);
        this.mboundView26 = (android.widget.TextView) bindings[26];
        this.mboundView26.setTag(null);
        this.mboundView27 = (android.widget.ImageButton) bindings[27];
        this.mboundView27.setTag(null);
        this.mboundView28 = (android.widget.LinearLayout) bindings[28];
        this.mboundView28.setTag(null);
        this.mboundView29 = (android.widget.ImageView) bindings[29];
        this.mboundView29.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView30 = (android.widget.TextView) bindings[30];
        this.mboundView30.setTag(null);
        this.mboundView31 = (android.widget.ImageButton) bindings[31];
        this.mboundView31.setTag(null);
        this.mboundView32 = (android.widget.LinearLayout) bindings[32];
        this.mboundView32.setTag(null);
        this.mboundView33 = (android.widget.ImageView) bindings[33];
        this.mboundView33.setTag(null);
        this.mboundView34 = (android.widget.TextView) bindings[34];
        this.mboundView34.setTag(null);
        this.mboundView35 = (android.widget.ImageButton) bindings[35];
        this.mboundView35.setTag(null);
        this.mboundView36 = (android.widget.LinearLayout) bindings[36];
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
        // Stores this binding on the root view so that the root can later be mapped back to this
        // object.
        setRootTag(root);
        // listeners
        mCallback164 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
        mCallback176 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 18);
        mCallback177 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 19);
        mCallback165 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 7);
        mCallback162 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        mCallback174 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 16);
        mCallback159 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback175 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 17);
        mCallback163 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        mCallback168 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 10);
        mCallback160 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback172 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 14);
        mCallback169 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 11);
        mCallback173 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 15);
        mCallback161 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback166 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 8);
        mCallback178 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 20);
        mCallback170 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 12);
        mCallback167 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 9);
        mCallback171 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 13);
        // The first full bind requested here is what attaches every click listener and fixed
        // label, because those happen only under bit 0x2000.
        invalidateAll();
    }

    /**
     * Bit 0x2000 is part of every section mask in executeBindings, so it forces a complete
     * recompute plus the one-time listener block. The second word needs no bits, because
     * executeBindings derives its bits again on every pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2000L;
                mDirtyFlags_1 = 0x0L;
        }
        // Only schedules the work. The views change when executeBindings later runs, not during
        // this call.
        requestRebind();
    }

    /**
     * Reports pending work whenever either stored word has any bit set. After construction only
     * the first word gets set again, by the setters and property changes.
     */
    @Override
    public boolean hasPendingBindings() {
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

    /**
     * Returns false for any id other than 62 and 2, so a caller can tell that the variable does
     * not belong to this layout. The two ids match those the setters pass to
     * notifyPropertyChanged.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (62 == variableId) {
            setOnMemoryRestoreInfo((jp.co.milarix.backup.util.OnMemoryRestoreInfo) variable);
        }
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Registering the object as observed field 0 sends its later property notifications to
     * onFieldChange. Passing another object or null moves that registration. Bit 0x1 is in every
     * section mask, so a new model recomputes all shown values, but the listeners are not
     * reattached, since that needs 0x2000.
     */
    public void setOnMemoryRestoreInfo(@Nullable jp.co.milarix.backup.util.OnMemoryRestoreInfo OnMemoryRestoreInfo) {
        updateRegistration(0, OnMemoryRestoreInfo);
        this.mOnMemoryRestoreInfo = OnMemoryRestoreInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }
    /**
     * Bit 0x2 is tested by no mask in executeBindings, so changing the activity redraws nothing.
     * Clicks still use the new value because _internalCallbackOnClick reads mActivity when each
     * click arrives. The activity itself is not observed.
     */
    public void setActivity(@Nullable jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Only local field 0, the restore info, is observed, which matches the count of 1 given to the
     * base constructor. Any other local field id reports no change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeOnMemoryRestoreInfo((jp.co.milarix.backup.util.OnMemoryRestoreInfo) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id of the observed model into the one dirty bit whose section depends on
     * it, and returns true so that a rebind follows. Field id 0 means the whole object changed and
     * sets 0x1, which every section tests. For example, id 81 sets 0x4, which only the
     * storage-type block (mask 0x2005) and its apply step test, so a storage change leaves the
     * category icons alone.
     */
    private boolean onChangeOnMemoryRestoreInfo(jp.co.milarix.backup.util.OnMemoryRestoreInfo OnMemoryRestoreInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 81) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 20) {
            // 0x8 is tested only by the cloud-list block and its apply step (mask 0x2009).
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 76) {
            // 0x10, 0x20 and 0x40 all feed the selected-file block (mask 0x2071). 0x10 reaches
            // both the file name text (0x2031) and the creation time text (0x2051), while 0x20
            // reaches only the name and 0x40 only the time.
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 79) {
            // Each bit from 0x80 through 0x1000 gates one category row: 0x80 the icon and text in
            // mboundView13/14, 0x100 in 17/18, 0x200 in 21/22, 0x400 in 25/26, 0x800 in 29/30 and
            // 0x1000 in 33/34.
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 45) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 91) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 89) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        // An unknown property id leaves the flags unchanged and returns false, so it requests no
        // rebind.
        return false;
    }

    /**
     * Works in three stages: compute each dirty section from the model, resolve icons and texts
     * that depend on bits set during the first stage, then push the values to the views under the
     * same masks. The higher bits OR-ed into the local copies only steer stages two and three of
     * this pass and are never stored.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        long dirtyFlags_1 = 0;
        // Copying and zeroing both words under the lock means a change that arrives during this
        // pass sets new bits for the next pass, instead of being wiped out by this one. From here
        // on only the local copies are read and extended.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            dirtyFlags_1 = mDirtyFlags_1;
            mDirtyFlags_1 = 0;
        }
        // With a null model every value keeps its default: false for the selected file, 0 for each
        // select state and for the storage type, and a null cloud list.
        OnMemoryRestoreInfo onMemoryRestoreInfo = mOnMemoryRestoreInfo;
        boolean selectedRestoreTargetFile = false;
        int videoSelectState = 0;
        boolean videoSelectStateZero = false;
        boolean cloudStorage = false;
        boolean notCloudStorage = false;
        String restoreFromText = null;
        int btnSdTextColor = 0;
        int btnCloudTextColor = 0;
        int cloudRowVisibility = 0;
        int imageCompressionVisibility = 0;
        int imageSelectState = 0;
        boolean imageSelectStateZero = false;
        List<CloudInfo> cloudInfoList = null;
        boolean hasFirstCloud = false;
        boolean hasSecondCloud = false;
        int firstCloudVisibility = 0;
        int secondCloudVisibility = 0;
        int otherCloudCountVisibility = 0;
        String otherCloudCountText = null;
        int documentSelectState = 0;
        boolean documentSelectStateZero = false;
        int standardAppSelectState = 0;
        boolean standardAppSelectStateZero = false;
        int userAppSelectState = 0;
        boolean userAppSelectStateZero = false;
        int audioSelectState = 0;
        boolean audioSelectStateZero = false;
        // 0x3ffd covers every setter and property bit except 0x2. A change of activity alone
        // therefore skips all recomputation, and clicks read mActivity directly instead.
        if ((dirtyFlags & 0x3ffdL) != 0) {

            // Recomputes the selected-file flag when the model, the full-bind bit or any of 0x10,
            // 0x20 or 0x40 is dirty. The two checks below each narrow this down to the one text
            // that needs it.
            if ((dirtyFlags & 0x2071L) != 0) {
                if (onMemoryRestoreInfo != null) {
                    selectedRestoreTargetFile = onMemoryRestoreInfo.isSelectedRestoreTargetFile();
                }
                // Only a selected file sets 0x80000000000, which is what later allows the start
                // date to be read and formatted. Without a selected file the date is never
                // fetched.
                if ((dirtyFlags & 0x2051L) != 0) {
                    if (selectedRestoreTargetFile) {
                            dirtyFlags |= 0x80000000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000000L;
                    }
                }
                // Only a selected file sets 0x200000000000000, which lets the file name be read
                // from the model later. Otherwise the name stays unread.
                if ((dirtyFlags & 0x2031L) != 0) {
                    if (selectedRestoreTargetFile) {
                            dirtyFlags |= 0x200000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000000000L;
                    }
                }
            }

            // With a null model the video state stays 0, so the row is drawn as wholly selected.
            // State 0 marks 0x8000, and any other value marks 0x4000, which later asks for the
            // partial icon or the off icon.
            if ((dirtyFlags & 0x2201L) != 0) {
                if (onMemoryRestoreInfo != null) {
                    videoSelectState = onMemoryRestoreInfo.getVideoSelectState();
                }
                videoSelectStateZero = videoSelectState == 0;
                if ((dirtyFlags & 0x2201L) != 0) {
                    if (videoSelectStateZero) {
                            dirtyFlags |= 0x8000L;
                            dirtyFlags |= 0x800000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x400000000L;
                    }
                }
            }

            // Storage type drives both source buttons, the restore-from label, the cloud rows and
            // the image compression row. A null model leaves the type at 0.
            if ((dirtyFlags & 0x2005L) != 0) {
                int storageType = 0;
                if (onMemoryRestoreInfo != null) {
                    storageType = onMemoryRestoreInfo.getStorageType();
                }
                // MultiCloudUtil2.isCloudStorage alone decides which way every cloud-dependent
                // value below goes.
                cloudStorage = MultiCloudUtil2.isCloudStorage(storageType);
                boolean storageType14 = storageType == 14;
                if ((dirtyFlags & 0x2005L) != 0) {
                    if (cloudStorage) {
                            dirtyFlags |= 0x80000000L;
                            dirtyFlags |= 0x2000000000000000L;
                            dirtyFlags_1 |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x40000000L;
                            dirtyFlags |= 0x1000000000000000L;
                            dirtyFlags_1 |= 0x100L;
                    }
                }
                if ((dirtyFlags & 0x2005L) != 0) {
                    if (storageType14) {
                            dirtyFlags |= 0x8000000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000000000000L;
                    }
                }
                // The label is looked up from mboundView3's resources, so it follows that view's
                // current locale and configuration.
                restoreFromText = mboundView3.getResources().getString(cloudStorage
                        ? R.string.label_restore_from_below_cloud : R.string.label_restore_from_sd);
                // The button for the current source keeps the normal color but is disabled, while
                // the other button is greyed yet stays enabled. For cloud storage, btnSd is greyed
                // and clickable, and btnCloud is disabled but drawn in restore_text_color.
                btnSdTextColor = cloudStorage ? getColorFromResource(btnSd, R.color.text_dark_disabled)
                        : getColorFromResource(btnSd, R.color.restore_text_color);
                notCloudStorage = !cloudStorage;
                // GONE rather than INVISIBLE, so the cloud rows mboundView4 and mboundView5 take
                // no space when the source is not cloud.
                cloudRowVisibility = cloudStorage ? View.VISIBLE : View.GONE;
                // image compression row is shown only for storage type 14 on API 19+
                boolean showImageCompression = storageType14 && Build.VERSION.SDK_INT >= 19;
                if ((dirtyFlags & 0x2005L) != 0) {
                    if (notCloudStorage) {
                            dirtyFlags |= 0x2000000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000000L;
                    }
                }
                if ((dirtyFlags & 0x2005L) != 0) {
                    if (showImageCompression) {
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }
                btnCloudTextColor = notCloudStorage ? getColorFromResource(btnCloud, R.color.text_dark_disabled)
                        : getColorFromResource(btnCloud, R.color.restore_text_color);
                // A null model gives type 0, so mboundView40 and mboundView42 are GONE.
                imageCompressionVisibility = showImageCompression ? View.VISIBLE : View.GONE;
            }

            // Same scheme as video: state 0 marks 0x200000, and any other value marks 0x100000,
            // which requests the partial icon or the off icon for mboundView17.
            if ((dirtyFlags & 0x2101L) != 0) {
                if (onMemoryRestoreInfo != null) {
                    imageSelectState = onMemoryRestoreInfo.getImageSelectState();
                }
                imageSelectStateZero = imageSelectState == 0;
                if ((dirtyFlags & 0x2101L) != 0) {
                    if (imageSelectStateZero) {
                            dirtyFlags |= 0x200000L;
                            dirtyFlags |= 0x2000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                            dirtyFlags |= 0x1000000000000L;
                    }
                }
            }

            // Recomputes the cloud labels when the model, the full-bind bit or 0x8 is dirty. A
            // null list counts as zero clouds.
            if ((dirtyFlags & 0x2009L) != 0) {
                if (onMemoryRestoreInfo != null) {
                    cloudInfoList = onMemoryRestoreInfo.getCloudInfoList();
                }
                // The three flags below are just thresholds on the count. For example, 5 clouds
                // make first, second and the extra-count view all visible, with an extra count of
                // 3, and 1 cloud shows only the first label.
                int cloudCount = (cloudInfoList != null) ? cloudInfoList.size() : 0;
                // This value can be negative: 0 clouds give -2 and 1 cloud gives -1. In those
                // cases the count view is GONE because hasThirdCloud is false.
                int otherCloudCount = cloudCount - 2;
                hasSecondCloud = 1 < cloudCount;
                boolean hasThirdCloud = 2 < cloudCount;
                hasFirstCloud = cloudCount > 0;
                if ((dirtyFlags & 0x2009L) != 0) {
                    if (hasSecondCloud) {
                            // The second-word bit 0x2000 marks that index 1 exists, which is the
                            // only case in which the second label text is built.
                            dirtyFlags |= 0x20000L;
                            dirtyFlags_1 |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                            dirtyFlags_1 |= 0x1000L;
                    }
                }
                if ((dirtyFlags & 0x2009L) != 0) {
                    if (hasThirdCloud) {
                            dirtyFlags_1 |= 0x200000L;
                    }
                    else {
                            dirtyFlags_1 |= 0x100000L;
                    }
                }
                if ((dirtyFlags & 0x2009L) != 0) {
                    if (hasFirstCloud) {
                            // 0x800000000000 marks that index 0 exists, which is the only case in
                            // which the first label text is built.
                            dirtyFlags |= 0x800000000000L;
                            dirtyFlags |= 0x80000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x400000000000L;
                            dirtyFlags |= 0x40000000000000L;
                    }
                }
                // The count text is formatted even when it will be hidden. With exactly 2 clouds
                // the argument is 0 and mboundView8 is GONE.
                otherCloudCountText = mboundView8.getResources().getString(R.string.label_other_cloud_count, Integer.valueOf(otherCloudCount));
                secondCloudVisibility = hasSecondCloud ? View.VISIBLE : View.GONE;
                otherCloudCountVisibility = hasThirdCloud ? View.VISIBLE : View.GONE;
                firstCloudVisibility = hasFirstCloud ? View.VISIBLE : View.GONE;
            }

            // Document row: state 0 marks 0x80000, and any other value marks 0x40000 together with
            // second-word bit 0x10000. The second-word bit is what requests the partial icon or
            // the off icon.
            if ((dirtyFlags & 0x2801L) != 0) {
                if (onMemoryRestoreInfo != null) {
                    documentSelectState = onMemoryRestoreInfo.getDocumentSelectState();
                }
                documentSelectStateZero = documentSelectState == 0;
                if ((dirtyFlags & 0x2801L) != 0) {
                    if (documentSelectStateZero) {
                            dirtyFlags |= 0x80000L;
                            dirtyFlags_1 |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                            dirtyFlags_1 |= 0x10000L;
                    }
                }
            }

            // Standard-app row: state 0 marks 0x8000000000000, and any other value marks
            // 0x4000000000000, which requests the partial icon or the off icon for mboundView13.
            if ((dirtyFlags & 0x2081L) != 0) {
                if (onMemoryRestoreInfo != null) {
                    standardAppSelectState = onMemoryRestoreInfo.getStandardAppSelectState();
                }
                standardAppSelectStateZero = standardAppSelectState == 0;
                if ((dirtyFlags & 0x2081L) != 0) {
                    if (standardAppSelectStateZero) {
                            dirtyFlags |= 0x8000000000000L;
                            dirtyFlags_1 |= 0x2L;
                    }
                    else {
                            dirtyFlags |= 0x4000000000000L;
                            dirtyFlags_1 |= 0x1L;
                    }
                }
            }

            // This row in mboundView33/34 follows getUserAppSelectState. Any nonzero value marks
            // 0x10000000000000, which requests the partial icon or the off icon.
            if ((dirtyFlags & 0x3001L) != 0) {
                if (onMemoryRestoreInfo != null) {
                    userAppSelectState = onMemoryRestoreInfo.getUserAppSelectState();
                }
                userAppSelectStateZero = userAppSelectState == 0;
                if ((dirtyFlags & 0x3001L) != 0) {
                    if (userAppSelectStateZero) {
                            dirtyFlags |= 0x20000000L;
                            dirtyFlags |= 0x20000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x10000000L;
                            dirtyFlags |= 0x10000000000000L;
                    }
                }
            }

            // Audio keeps its branch bits only in the second word: 0x4 and 0x10 for a nonzero
            // state, 0x8 and 0x20 for zero.
            if ((dirtyFlags & 0x2401L) != 0) {
                if (onMemoryRestoreInfo != null) {
                    audioSelectState = onMemoryRestoreInfo.getAudioSelectState();
                }
                audioSelectStateZero = audioSelectState == 0;
                if ((dirtyFlags & 0x2401L) != 0) {
                    if (audioSelectStateZero) {
                            dirtyFlags_1 |= 0x8L;
                            dirtyFlags_1 |= 0x20L;
                    }
                    else {
                            dirtyFlags_1 |= 0x4L;
                            dirtyFlags_1 |= 0x10L;
                    }
                }
            }
        }
        // batch finished

        // a select state of 2 means partly selected
        boolean documentHighlighted = false;
        Drawable documentDrawable = null;
        // Reached only for a nonzero document state. State 2 picks document_part_blue, and any
        // other value, such as 1, picks backup_document_off.
        if ((dirtyFlags & 0x40000L) != 0 || (dirtyFlags_1 & 0x10000L) != 0) {
            documentHighlighted = documentSelectState == 2;
            if ((dirtyFlags_1 & 0x10000L) != 0) {
                if (documentHighlighted) {
                        dirtyFlags |= 0x800000000000000L;
                }
                else {
                        dirtyFlags |= 0x400000000000000L;
                }
                documentDrawable = AppCompatResources.getDrawable(mboundView29.getContext(),
                        documentHighlighted ? R.drawable.document_part_blue : R.drawable.backup_document_off);
            }
        }
        String secondCloudText = null;
        // Builds the second label only when index 1 exists. The index is checked by the count, so
        // getFromList is asked only for a position inside the list.
        if ((dirtyFlags_1 & 0x2000L) != 0) {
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
            String accountText = StringUtil.nullToEmpty(accountName);
            // The label reads as the service name, a colon, then the account text, built from the
            // root view's context. A missing account still leaves the colon in place.
            secondCloudText = MultiCloudUtil2.getServiceNameFromServiceType(getRoot().getContext(), serviceType, true) + ":" + accountText;
        }
        boolean audioHighlighted = false;
        Drawable audioDrawable = null;
        // Reached only for a nonzero audio state. State 2 picks audio_part_blue for mboundView25,
        // and anything else picks backup_audio_off.
        if ((dirtyFlags_1 & 0x14L) != 0) {
            audioHighlighted = audioSelectState == 2;
            if ((dirtyFlags_1 & 0x4L) != 0) {
                if (audioHighlighted) {
                        dirtyFlags |= 0x200000000000L;
                }
                else {
                        dirtyFlags |= 0x100000000000L;
                }
                audioDrawable = AppCompatResources.getDrawable(mboundView25.getContext(),
                        audioHighlighted ? R.drawable.audio_part_blue : R.drawable.backup_audio_off);
            }
        }
        boolean userAppHighlighted = false;
        Drawable userAppDrawable = null;
        // Reached only for a nonzero state. State 2 picks user_app_part_blue for mboundView33, and
        // anything else picks backup_user_app_off.
        if ((dirtyFlags & 0x10000010000000L) != 0) {
            userAppHighlighted = userAppSelectState == 2;
            if ((dirtyFlags & 0x10000000000000L) != 0) {
                if (userAppHighlighted) {
                        dirtyFlags |= 0x8000000000L;
                }
                else {
                        dirtyFlags |= 0x4000000000L;
                }
                userAppDrawable = AppCompatResources.getDrawable(mboundView33.getContext(),
                        userAppHighlighted ? R.drawable.user_app_part_blue : R.drawable.backup_user_app_off);
            }
        }
        String firstCloudText = null;
        // Builds the first label in the same form as the second, from index 0, and only when the
        // list has at least one entry.
        if ((dirtyFlags & 0x800000000000L) != 0) {
            CloudInfo firstCloud = null;
            if (cloudInfoList != null) {
                firstCloud = getFromList(cloudInfoList, 0);
            }
            String accountName = null;
            String serviceType = null;
            if (firstCloud != null) {
                accountName = firstCloud.getAccountName();
                serviceType = firstCloud.getServiceType();
            }
            String accountText = StringUtil.nullToEmpty(accountName);
            firstCloudText = MultiCloudUtil2.getServiceNameFromServiceType(getRoot().getContext(), serviceType, true) + ":" + accountText;
        }
        boolean standardAppHighlighted = false;
        Drawable standardAppDrawable = null;
        // Reached only for a nonzero state. State 2 picks standard_app_part_blue for mboundView13,
        // and anything else picks backup_standard_app_off.
        if ((dirtyFlags & 0x4000000000000L) != 0 || (dirtyFlags_1 & 0x1L) != 0) {
            standardAppHighlighted = standardAppSelectState == 2;
            if ((dirtyFlags & 0x4000000000000L) != 0) {
                standardAppDrawable = AppCompatResources.getDrawable(mboundView13.getContext(),
                        standardAppHighlighted ? R.drawable.standard_app_part_blue : R.drawable.backup_standard_app_off);
            }
        }
        boolean videoHighlighted = false;
        Drawable videoDrawable = null;
        // Reached only for a nonzero video state. State 2 picks video_part_blue for mboundView21,
        // and anything else picks backup_video_off.
        if ((dirtyFlags & 0x400004000L) != 0) {
            videoHighlighted = videoSelectState == 2;
            if ((dirtyFlags & 0x4000L) != 0) {
                videoDrawable = AppCompatResources.getDrawable(mboundView21.getContext(),
                        videoHighlighted ? R.drawable.video_part_blue : R.drawable.backup_video_off);
            }
        }
        String startDateText = null;
        // Formatted only when a file is selected. A null model would give 0 here, but in that case
        // the selected flag is false and this block is skipped.
        if ((dirtyFlags & 0x80000000000L) != 0) {
            long startDateTime = 0L;
            if (onMemoryRestoreInfo != null) {
                startDateTime = onMemoryRestoreInfo.getStartDateTime();
            }
            startDateText = DateFormatUtil.format("yyyy/MM/dd HH:mm", startDateTime);
        }
        String fileName = null;
        // The name is read only when a file is selected and the model exists. Otherwise it stays
        // null until the file name block below replaces it.
        if ((dirtyFlags & 0x200000000000000L) != 0 && onMemoryRestoreInfo != null) {
            fileName = onMemoryRestoreInfo.getFileName();
        }
        boolean imageHighlighted = false;
        Drawable imageDrawable = null;
        // Reached only for a nonzero image state. State 2 picks image_part_blue for mboundView17,
        // and anything else picks backup_image_off.
        if ((dirtyFlags & 0x1000000100000L) != 0) {
            imageHighlighted = imageSelectState == 2;
            if ((dirtyFlags & 0x100000L) != 0) {
                imageDrawable = AppCompatResources.getDrawable(mboundView17.getContext(),
                        imageHighlighted ? R.drawable.image_part_blue : R.drawable.backup_image_off);
            }
        }

        // a select state of 0 means wholly selected
        int videoTextColor = 0;
        // This runs after the partial/off choice, so a zero state, which skipped that choice, gets
        // the on icon and the normal color here. Traced: state 1 gives the off icon and the
        // disabled color, 2 gives the partial icon and the normal color, and 0 gives video_on_blue
        // and the normal color.
        if ((dirtyFlags & 0x2201L) != 0) {
            if (videoSelectStateZero) {
                videoDrawable = AppCompatResources.getDrawable(mboundView21.getContext(), R.drawable.video_on_blue);
                videoHighlighted = true;
            }
            if (videoHighlighted) {
                    dirtyFlags |= 0x8000000L;
            }
            else {
                    dirtyFlags |= 0x4000000L;
            }
            videoTextColor = getColorFromResource(mboundView22,
                    videoHighlighted ? R.color.restore_text_color : R.color.text_dark_disabled);
        }
        else {
            // The null set here for a clean section is never written to a view, because the apply
            // step checks the same 0x2201 mask.
            videoDrawable = null;
        }
        int documentTextColor = 0;
        // Same rule for the document row in mboundView29/30: zero means the on icon, 2 keeps the
        // partial icon, and either way the text uses restore_text_color. Any other value keeps the
        // off icon and the disabled color.
        if ((dirtyFlags & 0x2801L) != 0) {
            if (documentSelectStateZero) {
                documentHighlighted = true;
                documentDrawable = AppCompatResources.getDrawable(mboundView29.getContext(), R.drawable.document_on_blue);
            }
            if (documentHighlighted) {
                    dirtyFlags |= 0x200000000L;
            }
            else {
                    dirtyFlags |= 0x100000000L;
            }
            documentTextColor = getColorFromResource(mboundView30,
                    documentHighlighted ? R.color.restore_text_color : R.color.text_dark_disabled);
        }
        else {
            documentDrawable = null;
        }
        int imageTextColor = 0;
        // Same rule for the image row in mboundView17/18. A zero state overrides the earlier null
        // with image_on_blue.
        if ((dirtyFlags & 0x2101L) != 0) {
            if (imageSelectStateZero) {
                imageDrawable = AppCompatResources.getDrawable(mboundView17.getContext(), R.drawable.image_on_blue);
                imageHighlighted = true;
            }
            if (imageHighlighted) {
                    dirtyFlags |= 0x20000000000L;
            }
            else {
                    dirtyFlags |= 0x10000000000L;
            }
            imageTextColor = getColorFromResource(mboundView18,
                    imageHighlighted ? R.color.restore_text_color : R.color.text_dark_disabled);
        }
        else {
            imageDrawable = null;
        }
        int userAppTextColor = 0;
        // Same rule for the row in mboundView33/34, where a zero state gives user_app_on_blue and
        // the normal text color.
        if ((dirtyFlags & 0x3001L) != 0) {
            if (userAppSelectStateZero) {
                userAppHighlighted = true;
                userAppDrawable = AppCompatResources.getDrawable(mboundView33.getContext(), R.drawable.user_app_on_blue);
            }
            userAppTextColor = getColorFromResource(mboundView34,
                    userAppHighlighted ? R.color.restore_text_color : R.color.text_dark_disabled);
        }
        else {
            userAppDrawable = null;
        }
        String fileCreationTimeText = null;
        // Without a selected file the creation time label ends in a bare colon, because the date
        // part is replaced by an empty string.
        if ((dirtyFlags & 0x2051L) != 0) {
            String startDateLabel = !selectedRestoreTargetFile ? "" : startDateText;
            fileCreationTimeText = mboundView11.getResources().getString(R.string.label_file_creation_time_v8) + ":" + startDateLabel;
        }
        String secondCloudLabel = null;
        String firstCloudLabel = null;
        // A missing cloud position gets an empty label as well as GONE, so stale text from an
        // earlier list does not stay behind in the hidden view.
        if ((dirtyFlags & 0x2009L) != 0) {
            secondCloudLabel = !hasSecondCloud ? "" : secondCloudText;
            firstCloudLabel = !hasFirstCloud ? "" : firstCloudText;
        }
        int standardAppTextColor = 0;
        // Same rule for the row in mboundView13/14. A zero state gives standard_app_on_blue.
        if ((dirtyFlags & 0x2081L) != 0) {
            if (standardAppSelectStateZero) {
                standardAppDrawable = AppCompatResources.getDrawable(mboundView13.getContext(), R.drawable.standard_app_on_blue);
                standardAppHighlighted = true;
            }
            if (standardAppHighlighted) {
                    dirtyFlags |= 0x800000L;
            }
            else {
                    dirtyFlags |= 0x400000L;
            }
            standardAppTextColor = getColorFromResource(mboundView14,
                    standardAppHighlighted ? R.color.restore_text_color : R.color.text_dark_disabled);
        }
        else {
            standardAppDrawable = null;
        }
        String fileNameText = null;
        if ((dirtyFlags & 0x2031L) != 0) {
            // Without a selected file the name becomes empty, so mboundView10 shows only the
            // filename label followed by a colon.
            if (!selectedRestoreTargetFile) {
                fileName = "";
            }
            fileNameText = mboundView10.getResources().getString(R.string.label_filename) + ":" + fileName;
        }
        int audioTextColor = 0;
        // Same rule for the audio row in mboundView25/26. A zero state gives audio_on_blue.
        if ((dirtyFlags & 0x2401L) != 0) {
            if (audioSelectStateZero) {
                audioDrawable = AppCompatResources.getDrawable(mboundView25.getContext(), R.drawable.audio_on_blue);
                audioHighlighted = true;
            }
            audioTextColor = getColorFromResource(mboundView26,
                    audioHighlighted ? R.color.restore_text_color : R.color.text_dark_disabled);
        }
        else {
            audioDrawable = null;
        }

        // Writes every storage-dependent value together, so the two source buttons, the label and
        // both pairs of rows always agree on one storage type.
        if ((dirtyFlags & 0x2005L) != 0) {
            this.btnCloud.setEnabled(notCloudStorage);
            this.btnCloud.setTextColor(btnCloudTextColor);
            this.btnSd.setEnabled(cloudStorage);
            this.btnSd.setTextColor(btnSdTextColor);
            TextViewBindingAdapter.setText(this.mboundView3, restoreFromText);
            this.mboundView4.setVisibility(cloudRowVisibility);
            this.mboundView40.setVisibility(imageCompressionVisibility);
            this.mboundView42.setVisibility(imageCompressionVisibility);
            this.mboundView5.setVisibility(cloudRowVisibility);
        }
        // Runs only when bit 0x2000 is set, which happens only through invalidateAll. Property
        // changes therefore never attach listeners again or reset these fixed labels.
        if ((dirtyFlags & 0x2000L) != 0) {
            this.btnCloud.setOnClickListener(mCallback159);
            this.btnSd.setOnClickListener(mCallback160);
            this.mboundView12.setOnClickListener(mCallback163);
            this.mboundView15.setOnClickListener(mCallback164);
            this.mboundView16.setOnClickListener(mCallback165);
            this.mboundView19.setOnClickListener(mCallback166);
            this.mboundView20.setOnClickListener(mCallback167);
            this.mboundView23.setOnClickListener(mCallback168);
            this.mboundView24.setOnClickListener(mCallback169);
            this.mboundView27.setOnClickListener(mCallback170);
            this.mboundView28.setOnClickListener(mCallback171);
            this.mboundView31.setOnClickListener(mCallback172);
            this.mboundView32.setOnClickListener(mCallback173);
            this.mboundView35.setOnClickListener(mCallback174);
            this.mboundView36.setOnClickListener(mCallback175);
            // The three group labels are each their string resource followed by a colon. They do
            // not depend on the model.
            TextViewBindingAdapter.setText(this.mboundView37,
                    mboundView37.getResources().getString(R.string.label_restore_option_group_restore) + ":");
            this.mboundView38.setOnClickListener(mCallback176);
            TextViewBindingAdapter.setText(this.mboundView39,
                    mboundView39.getResources().getString(R.string.label_restore_option_group_system_setting) + ":");
            this.mboundView40.setOnClickListener(mCallback177);
            TextViewBindingAdapter.setText(this.mboundView41,
                    mboundView41.getResources().getString(R.string.label_image_compression_setting) + ":");
            this.mboundView43.setOnClickListener(mCallback178);
            this.mboundView5.setOnClickListener(mCallback161);
            this.mboundView9.setOnClickListener(mCallback162);
        }
        // Each apply step below uses the exact mask of the section that computed its values, so a
        // view is written only when its inputs changed or a full bind was requested.
        if ((dirtyFlags & 0x2031L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView10, fileNameText);
        }
        if ((dirtyFlags & 0x2051L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView11, fileCreationTimeText);
        }
        if ((dirtyFlags & 0x2081L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.mboundView13, standardAppDrawable);
            this.mboundView14.setTextColor(standardAppTextColor);
        }
        if ((dirtyFlags & 0x2101L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.mboundView17, imageDrawable);
            this.mboundView18.setTextColor(imageTextColor);
        }
        if ((dirtyFlags & 0x2201L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.mboundView21, videoDrawable);
            this.mboundView22.setTextColor(videoTextColor);
        }
        if ((dirtyFlags & 0x2401L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.mboundView25, audioDrawable);
            this.mboundView26.setTextColor(audioTextColor);
        }
        if ((dirtyFlags & 0x2801L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.mboundView29, documentDrawable);
            this.mboundView30.setTextColor(documentTextColor);
        }
        if ((dirtyFlags & 0x3001L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.mboundView33, userAppDrawable);
            this.mboundView34.setTextColor(userAppTextColor);
        }
        // The three cloud views take their text and visibility together. With no model, all three
        // end up empty or hidden, except the count text, which is formatted with -2 but stays
        // GONE.
        if ((dirtyFlags & 0x2009L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView6, firstCloudLabel);
            this.mboundView6.setVisibility(firstCloudVisibility);
            TextViewBindingAdapter.setText(this.mboundView7, secondCloudLabel);
            this.mboundView7.setVisibility(secondCloudVisibility);
            TextViewBindingAdapter.setText(this.mboundView8, otherCloudCountText);
            this.mboundView8.setVisibility(otherCloudCountVisibility);
        }
    }
    /**
     * Receives every click with the source id fixed when its listener was built. It reads
     * mActivity fresh each time, and when no activity is set the click is silently dropped.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            // Source 1 comes from btnCloud through mCallback159.
            case 1: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onCloudButtonClick();
                }
                break;
            }
            case 2: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull1 = (activity) != (null);
                if (activityJavaLangObjectNull1) {
                    activity.onSdButtonClick();
                }
                break;
            }
            // Source 3 comes from the cloud row mboundView5, which is visible only for cloud
            // storage.
            case 3: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull2 = (activity) != (null);
                if (activityJavaLangObjectNull2) {
                    activity.onCloudRowClick();
                }
                break;
            }
            // Source 4 comes from mboundView9, the row that calls onRestoreTargetFileRowClick.
            case 4: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull3 = (activity) != (null);
                if (activityJavaLangObjectNull3) {
                    activity.onRestoreTargetFileRowClick();
                }
                break;
            }
            // Sources 5 to 16 come in pairs for each category row: the row layout (mboundView12,
            // 16, 20, 24, 28, 32) calls the row handler, and the ImageButton after it (15, 19, 23,
            // 27, 31, 35) calls the matching greater-than handler.
            case 5: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull4 = (activity) != (null);
                if (activityJavaLangObjectNull4) {
                    activity.onStandardAppRowClick();
                }
                break;
            }
            case 6: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull5 = (activity) != (null);
                if (activityJavaLangObjectNull5) {
                    activity.onStandardAppGreaterThanClick();
                }
                break;
            }
            case 7: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull6 = (activity) != (null);
                if (activityJavaLangObjectNull6) {
                    activity.onImageRowClick();
                }
                break;
            }
            case 8: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull7 = (activity) != (null);
                if (activityJavaLangObjectNull7) {
                    activity.onImageGreaterThanClick();
                }
                break;
            }
            case 9: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull8 = (activity) != (null);
                if (activityJavaLangObjectNull8) {
                    activity.onVideoRowClick();
                }
                break;
            }
            case 10: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull9 = (activity) != (null);
                if (activityJavaLangObjectNull9) {
                    activity.onVideoGreaterThanClick();
                }
                break;
            }
            case 11: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull10 = (activity) != (null);
                if (activityJavaLangObjectNull10) {
                    activity.onAudioRowClick();
                }
                break;
            }
            case 12: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull11 = (activity) != (null);
                if (activityJavaLangObjectNull11) {
                    activity.onAudioGreaterThanClick();
                }
                break;
            }
            case 13: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull12 = (activity) != (null);
                if (activityJavaLangObjectNull12) {
                    activity.onDocumentRowClick();
                }
                break;
            }
            case 14: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull13 = (activity) != (null);
                if (activityJavaLangObjectNull13) {
                    activity.onDocumentGreaterThanClick();
                }
                break;
            }
            // Sources 15 and 16 come from row mboundView32 and button mboundView35. Their icon and
            // text, mboundView33 and mboundView34, follow getUserAppSelectState.
            case 15: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull14 = (activity) != (null);
                if (activityJavaLangObjectNull14) {
                    activity.onQuatefenRowClick();
                }
                break;
            }
            case 16: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull15 = (activity) != (null);
                if (activityJavaLangObjectNull15) {
                    activity.onQuatefenGreaterThanClick();
                }
                break;
            }
            // Sources 17, 18 and 19 come from the rows mboundView36, mboundView38 and
            // mboundView40, whose labels are set once in the full-bind block.
            case 17: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull16 = (activity) != (null);
                if (activityJavaLangObjectNull16) {
                    activity.onRestoreRowClick();
                }
                break;
            }
            case 18: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull17 = (activity) != (null);
                if (activityJavaLangObjectNull17) {
                    activity.onSystemSettingRowClick();
                }
                break;
            }
            case 19: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull18 = (activity) != (null);
                if (activityJavaLangObjectNull18) {
                    activity.onImageCompressionRowClick();
                }
                break;
            }
            // Source 20 comes from the button mboundView43.
            case 20: {
                RestoreDetailSettingActivity activity = mActivity;
                // Activity != null
                boolean activityJavaLangObjectNull19 = (activity) != (null);
                if (activityJavaLangObjectNull19) {
                    activity.onOkButtonClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Both words start with every bit set, but the constructor's invalidateAll replaces that with
     * 0x2000 and zero. After that, the stored second word is only ever cleared, and its bits exist
     * only on the local copy inside executeBindings.
     */
    private  long mDirtyFlags_1 = 0xffffffffffffffffL;
}
