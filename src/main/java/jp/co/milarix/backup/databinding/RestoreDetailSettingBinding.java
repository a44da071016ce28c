/*
 * Binds the restore detail settings screen: it holds the layout's views, reads an
 * OnMemoryRestoreInfo, writes its values into those views and forwards taps to a
 * RestoreDetailSettingActivity. Setters and property-change callbacks only set bits in two
 * dirty-flag words and request a rebind. executeBindings later takes and clears those bits,
 * recomputes only the values whose inputs changed, and writes them to the views. Six item rows
 * (standard apps, images, video, audio, documents, user apps) each pick an icon and a text colour
 * from a restore type. The cloud rows show up to two accounts plus a count of the rest, and the
 * restore mode decides which restore source is offered. The activity is called only from
 * _internalCallbackOnClick.
 */
package jp.co.milarix.backup.databinding;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import java.util.List;

import jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity;
import jp.co.milarix.backup.util.CloudInfo;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.OnMemoryRestoreInfo;
import jp.co.milarix.util.DateFormatUtil;
import jp.co.milarix.common.StringUtils;

/**
 * Implements the callback Listener so each of the twenty click listeners built in the constructor
 * reports back here with its own source id. The only two bindable variables are the activity and
 * the restore info, accepted by setVariable under ids 2 and 62.
 */
public class RestoreDetailSettingBinding extends android.databinding.ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    /**
     * No included layouts are bound, so mapBindings receives null for them.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view resource ids to slots in the bindings array, for views that carry an id but no
     * binding expression; it is filled once in the static block below.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Slots 44 to 46 follow the 44 tagged views held in slots 0 to 43, which is why the
        // constructor asks mapBindings for 47 slots.
        sViewsWithIds.put(jp.co.milarix.backup.R.id.txt_restore_method, 44);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.txt_system_setting, 45);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.txt_compress_image_after_restore, 46);
    }
    // views
    public final android.widget.TextView restoreSourceText;
    /**
     * The public view fields can be reached by the activity directly; every other view is private
     * and changes only through executeBindings.
     */
    public final android.widget.TextView cloudSourceText;
    /**
     * Root of the layout (slot 0); no binding writes to it, and it is held so its tag can be
     * cleared.
     */
    private final android.widget.LinearLayout mainLayout;
    private final android.widget.TextView fileNameText;
    private final android.widget.TextView creationTimeText;
    private final android.widget.LinearLayout fileNameLayout;
    /**
     * Each item row is made of an icon, a text, an ImageButton and a LinearLayout; the icon and
     * the text colour follow the row's restore type.
     */
    private final android.widget.ImageView standardAppIcon;
    private final android.widget.TextView standardAppText;
    private final android.widget.ImageButton standardAppButton;
    private final android.widget.LinearLayout standardAppLayout;
    private final android.widget.ImageView imageIcon;
    private final android.widget.TextView imageText;
    private final android.widget.ImageButton imageButton;
    private final android.widget.LinearLayout imageLayout;
    private final android.widget.ImageView videoIcon;
    private final android.widget.TextView videoText;
    private final android.widget.ImageButton videoButton;
    private final android.widget.LinearLayout videoLayout;
    private final android.widget.ImageView audioIcon;
    private final android.widget.TextView audioText;
    private final android.widget.ImageButton audioButton;
    private final android.widget.LinearLayout audioLayout;
    private final android.widget.ImageView documentIcon;
    private final android.widget.TextView restoreFromText;
    private final android.widget.TextView documentText;
    private final android.widget.ImageButton documentButton;
    private final android.widget.LinearLayout documentLayout;
    private final android.widget.ImageView userAppIcon;
    private final android.widget.TextView userAppText;
    private final android.widget.ImageButton userAppButton;
    private final android.widget.LinearLayout userAppLayout;
    /**
     * The three group title texts get fixed strings, written only on a full rebind.
     */
    private final android.widget.TextView restoreOptionGroupText;
    private final android.widget.LinearLayout restoreOptionGroupLayout;
    private final android.widget.TextView systemSettingGroupText;
    /**
     * Shown, together with firstSeparatorLayout, only in multi-cloud mode.
     */
    private final android.view.View firstSeparator;
    private final android.widget.LinearLayout systemSettingLayout;
    private final android.widget.TextView compressImageTitleText;
    /**
     * Shares the image compression visibility with systemSettingLayout, so both appear and vanish
     * together.
     */
    private final android.view.View secondSeparator;
    private final android.widget.Button compressImageButton;
    private final android.widget.LinearLayout firstSeparatorLayout;
    /**
     * Shows the first cloud entry; cloudInfoText shows the second one.
     */
    private final android.widget.TextView cloudDetailText;
    private final android.widget.TextView cloudInfoText;
    /**
     * Visible only when more than two clouds are listed; its text carries the number of clouds
     * beyond the first two.
     */
    private final android.widget.TextView otherCloudCountText;
    private final android.widget.LinearLayout otherCloudLayout;
    /**
     * compressImageText, restoreMethodText and systemSettingText come from sViewsWithIds, and
     * executeBindings never writes to them.
     */
    public final android.widget.TextView compressImageText;
    public final android.widget.TextView restoreMethodText;
    public final android.widget.TextView systemSettingText;
    // variables
    private jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivity;
    /**
     * The observed object; setRestoreInfo registers it under local field id 0 so its property
     * changes reach onFieldChange.
     */
    private jp.co.milarix.backup.util.OnMemoryRestoreInfo restoreInfo;
    // listeners
    private final android.view.View.OnClickListener mCallback7;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback17;
    private final android.view.View.OnClickListener mCallback6;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback15;
    private final android.view.View.OnClickListener mCallback16;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback13;
    private final android.view.View.OnClickListener mCallback14;
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback10;
    private final android.view.View.OnClickListener mCallback12;
    private final android.view.View.OnClickListener mCallback11;
    private final android.view.View.OnClickListener mCallback8;
    private final android.view.View.OnClickListener mCallback20;
    private final android.view.View.OnClickListener mCallback9;
    private final android.view.View.OnClickListener mCallback18;
    private final android.view.View.OnClickListener mCallback19;
    // Dirty flags
    private long mDirtyFlags = -1;
    /**
     * Second dirty word. Its bits are set only on the local copy inside executeBindings, where
     * they record branch results, so the field itself stays zero after invalidateAll.
     */
    private long mDirtyFlags1 = -1;

    /**
     * Pulls every view out of the inflated root in one mapBindings pass, clears the binding tags,
     * builds the click listeners and ends with invalidateAll. The first executeBindings then runs
     * every section, including the 0x2000-only one that attaches the listeners and sets the fixed
     * labels.
     */
    public RestoreDetailSettingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 tells the base class that there is one observable slot, the one setRestoreInfo
        // uses as local field id 0.
        super(bindingComponent, root, 1);
        // bindings is indexed by slot: slots 0 to 43 hold views found by their binding tags, and
        // slots 44 to 46 hold the views listed in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 47, sIncludes, sViewsWithIds);
        this.restoreSourceText = (android.widget.TextView) bindings[1];
        // Clears the binding tag through which mapBindings found this view; every view found by
        // tag gets the same treatment below.
        this.restoreSourceText.setTag(null);
        this.cloudSourceText = (android.widget.TextView) bindings[2];
        this.cloudSourceText.setTag(null);
        this.mainLayout = (android.widget.LinearLayout) bindings[0];
        this.mainLayout.setTag(null);
        this.fileNameText = (android.widget.TextView) bindings[10];
        this.fileNameText.setTag(null);
        this.creationTimeText = (android.widget.TextView) bindings[11];
        this.creationTimeText.setTag(null);
        this.fileNameLayout = (android.widget.LinearLayout) bindings[12];
        this.fileNameLayout.setTag(null);
        this.standardAppIcon = (android.widget.ImageView) bindings[13];
        this.standardAppIcon.setTag(null);
        this.standardAppText = (android.widget.TextView) bindings[14];
        this.standardAppText.setTag(null);
        this.standardAppButton = (android.widget.ImageButton) bindings[15];
        this.standardAppButton.setTag(null);
        this.standardAppLayout = (android.widget.LinearLayout) bindings[16];
        this.standardAppLayout.setTag(null);
        this.imageIcon = (android.widget.ImageView) bindings[17];
        this.imageIcon.setTag(null);
        this.imageText = (android.widget.TextView) bindings[18];
        this.imageText.setTag(null);
        this.imageButton = (android.widget.ImageButton) bindings[19];
        this.imageButton.setTag(null);
        this.imageLayout = (android.widget.LinearLayout) bindings[20];
        this.imageLayout.setTag(null);
        this.videoIcon = (android.widget.ImageView) bindings[21];
        this.videoIcon.setTag(null);
        this.videoText = (android.widget.TextView) bindings[22];
        this.videoText.setTag(null);
        this.videoButton = (android.widget.ImageButton) bindings[23];
        this.videoButton.setTag(null);
        this.videoLayout = (android.widget.LinearLayout) bindings[24];
        this.videoLayout.setTag(null);
        this.audioIcon = (android.widget.ImageView) bindings[25];
        this.audioIcon.setTag(null);
        this.audioText = (android.widget.TextView) bindings[26];
        this.audioText.setTag(null);
        this.audioButton = (android.widget.ImageButton) bindings[27];
        this.audioButton.setTag(null);
        this.audioLayout = (android.widget.LinearLayout) bindings[28];
        this.audioLayout.setTag(null);
        this.documentIcon = (android.widget.ImageView) bindings[29];
        this.documentIcon.setTag(null);
        this.restoreFromText = (android.widget.TextView) bindings[3];
        this.restoreFromText.setTag(null);
        this.documentText = (android.widget.TextView) bindings[30];
        this.documentText.setTag(null);
        this.documentButton = (android.widget.ImageButton) bindings[31];
        this.documentButton.setTag(null);
        this.documentLayout = (android.widget.LinearLayout) bindings[32];
        this.documentLayout.setTag(null);
        this.userAppIcon = (android.widget.ImageView) bindings[33];
        this.userAppIcon.setTag(null);
        this.userAppText = (android.widget.TextView) bindings[34];
        this.userAppText.setTag(null);
        this.userAppButton = (android.widget.ImageButton) bindings[35];
        this.userAppButton.setTag(null);
        this.userAppLayout = (android.widget.LinearLayout) bindings[36];
        this.userAppLayout.setTag(null);
        this.restoreOptionGroupText = (android.widget.TextView) bindings[37];
        this.restoreOptionGroupText.setTag(null);
        this.restoreOptionGroupLayout = (android.widget.LinearLayout) bindings[38];
        this.restoreOptionGroupLayout.setTag(null);
        this.systemSettingGroupText = (android.widget.TextView) bindings[39];
        this.systemSettingGroupText.setTag(null);
        this.firstSeparator = (android.view.View) bindings[4];
        this.firstSeparator.setTag(null);
        this.systemSettingLayout = (android.widget.LinearLayout) bindings[40];
        this.systemSettingLayout.setTag(null);
        this.compressImageTitleText = (android.widget.TextView) bindings[41];
        this.compressImageTitleText.setTag(null);
        this.secondSeparator = (android.view.View) bindings[42];
        this.secondSeparator.setTag(null);
        this.compressImageButton = (android.widget.Button) bindings[43];
        this.compressImageButton.setTag(null);
        this.firstSeparatorLayout = (android.widget.LinearLayout) bindings[5];
        this.firstSeparatorLayout.setTag(null);
        this.cloudDetailText = (android.widget.TextView) bindings[6];
        this.cloudDetailText.setTag(null);
        this.cloudInfoText = (android.widget.TextView) bindings[7];
        this.cloudInfoText.setTag(null);
        this.otherCloudCountText = (android.widget.TextView) bindings[8];
        this.otherCloudCountText.setTag(null);
        this.otherCloudLayout = (android.widget.LinearLayout) bindings[9];
        this.otherCloudLayout.setTag(null);
        // These three views were found by id rather than by tag, so no tag is cleared for them.
        this.compressImageText = (android.widget.TextView) bindings[46];
        this.restoreMethodText = (android.widget.TextView) bindings[44];
        this.systemSettingText = (android.widget.TextView) bindings[45];
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback7 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 7);
        mCallback5 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        mCallback17 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 17);
        mCallback6 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
        mCallback3 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback15 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 15);
        mCallback16 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 16);
        mCallback4 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        mCallback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback13 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 13);
        mCallback14 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 14);
        mCallback2 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback10 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 10);
        mCallback12 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 12);
        mCallback11 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 11);
        mCallback8 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 8);
        mCallback20 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 20);
        mCallback9 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 9);
        mCallback18 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 18);
        mCallback19 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 19);
        // Sets the full-rebind bit and schedules the first pass; without this, no view would
        // receive values or listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2000 is part of every section mask in executeBindings, so this one bit forces
                // every value to be recomputed. It replaces the pending flags instead of adding to
                // them.
                mDirtyFlags = 0x2000L;
                // The second word carries no input bits, so it is simply cleared.
                mDirtyFlags1 = 0x0L;
        }
        // Schedules executeBindings instead of running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports true while any bit of either word is set, including the all-ones starting value
        // of mDirtyFlags.
        synchronized(this) {
            if (mDirtyFlags == 0 && mDirtyFlags1 == 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * Stores the click target. Bit 0x2 appears in no section mask of executeBindings (the outer
     * mask 0x3ffd leaves it out), so this change recomputes and writes nothing. The listeners read
     * the field when a click arrives, which is enough for a new activity to take effect.
     */
    public void setActivity(jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivity) {
        this.restoreDetailActivity = restoreDetailActivity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Uses variable id 2, the same id that setVariable accepts for the activity.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Swaps in a new restore info. Bit 0x1 is in every section mask, so every derived value is
     * refreshed from the new object, or from the null defaults (restore types 0, mode 0, no
     * clouds, no file) when it is null.
     */
    public void setRestoreInfo(jp.co.milarix.backup.util.OnMemoryRestoreInfo restoreInfo) {
        // Ties local field id 0 to the new object before the field is replaced; onFieldChange's
        // case 0 relies on that id.
        updateRegistration(0, restoreInfo);
        this.restoreInfo = restoreInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses variable id 62, the id that setVariable maps to this setter.
        notifyPropertyChanged(62);
        super.requestRebind();
    }
    public jp.co.milarix.backup.util.OnMemoryRestoreInfo getRestoreInfo() {
        return restoreInfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return markDirtyForField((jp.co.milarix.backup.util.OnMemoryRestoreInfo) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id of the restore info into the dirty bit that its section in
     * executeBindings tests, and returns true so a rebind is scheduled. Id 0 marks 0x1, the same
     * bit as replacing the whole object, so everything is refreshed. An unknown id returns false
     * and nothing is rebound.
     */
    private boolean markDirtyForField(jp.co.milarix.backup.util.OnMemoryRestoreInfo restoreInfo, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            // Id 81 feeds the mode section, which is tested with mask 0x2005.
            case 81: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            // Id 20 feeds the cloud list, which is tested with mask 0x2009.
            case 20: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            // Id 76 feeds hasFile, on which both the file name line and the creation time line
            // depend.
            case 76: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            // Id 26 feeds only the file name line (mask 0x2031).
            case 26: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
            // Id 80 feeds only the creation time line (mask 0x2051).
            case 80: {
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
            // Id 79 feeds the standard app row (mask 0x2081).
            case 79: {
                synchronized (this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
            // Id 45 feeds the image row (mask 0x2101).
            case 45: {
                synchronized (this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
            // Id 91 feeds the video row (mask 0x2201).
            case 91: {
                synchronized (this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
            // Id 6 feeds the audio row (mask 0x2401).
            case 6: {
                synchronized (this) {
                    mDirtyFlags |= 0x400L;
                }
                return true;
            }
            // Id 25 feeds the document row (mask 0x2801).
            case 25: {
                synchronized (this) {
                    mDirtyFlags |= 0x800L;
                }
                return true;
            }
            // Id 89 feeds the user app row (mask 0x3001).
            case 89: {
                synchronized (this) {
                    mDirtyFlags |= 0x1000L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags1;
        long dirtyFlags;
        // Copies and clears both words under the lock, so a change that arrives during this pass
        // sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            dirtyFlags1 = mDirtyFlags1;
            mDirtyFlags1 = 0;
        }
        // The local copies keep the whole pass on one activity and one restore info, even if a
        // setter runs on another thread meanwhile.
        RestoreDetailSettingActivity restoreDetailActivity = this.restoreDetailActivity;
        OnMemoryRestoreInfo restoreInfo = this.restoreInfo;
        String fileNameLabel = null;
        List<CloudInfo> cloudInfoList;
        String restoreFromLabel;
        String otherCloudCountLabel;
        int audioRestoreType;
        int userAppRestoreType;
        int videoRestoreType;
        int documentRestoreType;
        boolean hasFile;
        int standardAppRestoreType;
        boolean hasFirstCloud;
        int imageRestoreType;
        boolean standardAppOn;
        boolean imageOn;
        boolean hasSecondCloud;
        boolean userAppOn;
        boolean videoOn;
        boolean documentOn;
        boolean audioOn;
        int cloudSourceTextColor;
        int firstCloudVisibility;
        int secondCloudVisibility;
        int otherCloudCountVisibility;
        boolean cloudMode;
        int restoreSourceTextColor;
        boolean sdMode;
        int cloudVisibility;
        int imageCompressionVisibility;
        // Restore type 0 shows an item as fully on, 2 as partly on, anything else as off.
        if ((dirtyFlags & 0x3ffdL) != 0) {
            // 0x2071 combines the full-rebind bit, the restore info bit and the bits for hasFile
            // (0x10), file name (0x20) and creation time (0x40).
            if ((dirtyFlags & 0x2071L) != 0) {
                if (restoreInfo != null) {
                    // Without a restore info, hasFile is false, and both file lines later show
                    // only their labels.
                    hasFile = restoreInfo.hasZipFilePair();
                } else {
                    hasFile = false;
                }
                // A true hasFile sets 0x800000000000000, which later causes the creation time to
                // be read and formatted; a false one sets the partner bit, which nothing reads.
                if ((dirtyFlags & 0x2051L) != 0) {
                    if (hasFile) {
                        dirtyFlags |= 0x800000000000000L;
                    } else {
                        dirtyFlags |= 0x400000000000000L;
                    }
                }
                // For the file name the result goes into the second word: 0x8 means the zip file
                // name is read later, 0x4 means it is not.
                if ((dirtyFlags & 0x2031L) != 0) {
                    if (hasFile) {
                        dirtyFlags1 |= 0x8L;
                    } else {
                        dirtyFlags1 |= 0x4L;
                    }
                }
            } else {
                hasFile = false;
            }
            long imageDirty = dirtyFlags & 0x2101L;
            if (imageDirty != 0) {
                if (restoreInfo != null) {
                    // The image row takes its restore type from getState2. A missing restore info
                    // gives 0, so the row shows as fully on.
                    imageRestoreType = restoreInfo.getState2();
                } else {
                    imageRestoreType = 0;
                }
                imageOn = imageRestoreType == 0;
                if (imageDirty != 0) {
                    // Type 0 sets the on bits; any other type sets 0x40000 and 0x4000000000000000,
                    // the bits that the later image block tests before it picks the part or off
                    // icon.
                    if (imageOn) {
                        dirtyFlags |= 0x80000L;
                        dirtyFlags |= 0x8000000000000000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x4000000000000000L;
                    }
                }
            } else {
                imageRestoreType = 0;
                imageOn = false;
            }
            long cloudListDirty = dirtyFlags & 0x2009L;
            // GONE is the default; the mode section below raises it to VISIBLE only for mode 14 on
            // API level 19 and above.
            imageCompressionVisibility = View.GONE;
            if (cloudListDirty != 0) {
                if (restoreInfo != null) {
                    cloudInfoList = restoreInfo.getClouds();
                } else {
                    cloudInfoList = null;
                }
                int cloudCount;
                if (cloudInfoList != null) {
                    // A null list counts as zero clouds, so all three cloud text views end up
                    // GONE.
                    cloudCount = cloudInfoList.size();
                } else {
                    cloudCount = 0;
                }
                hasFirstCloud = cloudCount > 0;
                // Example: 4 clouds make hasFirstCloud, hasSecondCloud and hasOtherClouds true and
                // give an other count of 2. With 0 or 1 clouds the count goes negative, but its
                // text view is GONE.
                int otherCloudCount = cloudCount - 2;
                hasSecondCloud = 1 < cloudCount;
                boolean hasOtherClouds = 2 < cloudCount;
                if (cloudListDirty != 0) {
                    // Bit 0x2000000000000000 makes the first cloud's text get built later. It is
                    // set only when the list has at least one element, so index 0 exists by then.
                    if (hasFirstCloud) {
                        dirtyFlags |= 0x800000000L;
                        dirtyFlags |= 0x2000000000000000L;
                    } else {
                        dirtyFlags |= 0x400000000L;
                        dirtyFlags |= 0x1000000000000000L;
                    }
                }
                if ((dirtyFlags & 0x2009L) != 0) {
                    // Bit 0x20000000000 likewise lets the second cloud's text be built only when a
                    // second element exists.
                    if (hasSecondCloud) {
                        dirtyFlags |= 0x8000L;
                        dirtyFlags |= 0x20000000000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x10000000000L;
                    }
                }
                if ((dirtyFlags & 0x2009L) != 0) {
                    // These second-word bits record the other-cloud branch, but the count text is
                    // chosen directly from hasOtherClouds below.
                    if (hasOtherClouds) {
                        dirtyFlags1 |= 0x800000L;
                    } else {
                        dirtyFlags1 |= 0x400000L;
                    }
                }
                firstCloudVisibility = hasFirstCloud ? View.VISIBLE : View.GONE;
                // The label is formatted on every cloud change, whether or not its view is shown.
                otherCloudCountLabel = otherCloudCountText.getResources()
                        .getString(jp.co.milarix.backup.R.string.label_other_cloud_count, Integer.valueOf(otherCloudCount));
                secondCloudVisibility = hasSecondCloud ? View.VISIBLE : View.GONE;
                otherCloudCountVisibility = hasOtherClouds ? View.VISIBLE : View.GONE;
            } else {
                otherCloudCountLabel = null;
                cloudInfoList = null;
                secondCloudVisibility = 0;
                firstCloudVisibility = 0;
                otherCloudCountVisibility = 0;
                hasFirstCloud = false;
                hasSecondCloud = false;
            }
            long standardAppDirty = dirtyFlags & 0x2081L;
            if (standardAppDirty != 0) {
                if (restoreInfo != null) {
                    // The standard app row takes its restore type from getState1, and 0 when there
                    // is no restore info.
                    standardAppRestoreType = restoreInfo.getState1();
                } else {
                    standardAppRestoreType = 0;
                }
                standardAppOn = standardAppRestoreType == 0;
                if (standardAppDirty != 0) {
                    // On sets 0x200000000 and second-word 0x200. Off sets 0x100000000 and
                    // second-word 0x100, the pair that the standard app part/off block tests
                    // later.
                    if (standardAppOn) {
                        dirtyFlags |= 0x200000000L;
                        dirtyFlags1 |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100000000L;
                        dirtyFlags1 |= 0x100L;
                    }
                }
            } else {
                standardAppRestoreType = 0;
                standardAppOn = false;
            }
            long userAppDirty = dirtyFlags & 0x3001L;
            if (userAppDirty != 0) {
                if (restoreInfo != null) {
                    // The user app row reads getState6; its mask 0x3001 includes bit 0x1000 from
                    // property id 89.
                    userAppRestoreType = restoreInfo.getState6();
                } else {
                    userAppRestoreType = 0;
                }
                userAppOn = userAppRestoreType == 0;
                if (userAppDirty != 0) {
                    // Off sets 0x1000000 and second-word 0x1, which the user app part/off block
                    // tests; on sets the partner bits.
                    if (userAppOn) {
                        dirtyFlags |= 0x2000000L;
                        dirtyFlags1 |= 0x2L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                        dirtyFlags1 |= 0x1L;
                    }
                }
            } else {
                userAppRestoreType = 0;
                userAppOn = false;
            }
            long videoDirty = dirtyFlags & 0x2201L;
            if (videoDirty != 0) {
                if (restoreInfo != null) {
                    // The video row reads getState3; its off branch sets 0x400000000000 and
                    // 0x10000000000000, both of which appear in the later video mask.
                    videoRestoreType = restoreInfo.getState3();
                } else {
                    videoRestoreType = 0;
                }
                videoOn = videoRestoreType == 0;
                if (videoDirty != 0) {
                    if (videoOn) {
                        dirtyFlags |= 0x800000000000L;
                        dirtyFlags |= 0x20000000000000L;
                    } else {
                        dirtyFlags |= 0x400000000000L;
                        dirtyFlags |= 0x10000000000000L;
                    }
                }
            } else {
                videoRestoreType = 0;
                videoOn = false;
            }
            long modeDirty = dirtyFlags & 0x2005L;
            if (modeDirty != 0) {
                int restoreMode;
                if (restoreInfo != null) {
                    // The mode comes from getMode; a null restore info means mode 0, so the SD
                    // source is assumed.
                    restoreMode = restoreInfo.getMode();
                } else {
                    restoreMode = 0;
                }
                // The multi-cloud mode (14) alone chooses between the two restore sources. Every value derived
                // in this block flips together with it.
                cloudMode = restoreMode == 14;
                boolean imageCompressionMode = restoreMode == 14;
                if (modeDirty != 0) {
                    // These scratch bits only record the branch; cloudMode itself drives every
                    // value used in the writes.
                    if (cloudMode) {
                        dirtyFlags |= 0x8000000000000L;
                        dirtyFlags1 |= 0x20L;
                        dirtyFlags1 |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000000000000L;
                        dirtyFlags1 |= 0x10L;
                        dirtyFlags1 |= 0x4000L;
                    }
                }
                long modeDirtyAfter = dirtyFlags & 0x2005L;
                if (modeDirtyAfter != 0) {
                    if (imageCompressionMode) {
                        dirtyFlags1 |= 0x80L;
                    } else {
                        dirtyFlags1 |= 0x40L;
                    }
                }
                // sdMode is always the opposite of cloudMode, and the two source texts use them
                // crosswise. The source in effect is disabled and greyed, and the other one stays
                // enabled and tappable.
                sdMode = !cloudMode;
                Resources resources;
                int restoreFromLabelId;
                // Cloud mode shows label_restore_from_below_cloud, and every other mode shows
                // label_restore_from_sd; the same TextView's resources serve both.
                if (cloudMode) {
                    resources = restoreFromText.getResources();
                    restoreFromLabelId = jp.co.milarix.backup.R.string.label_restore_from_below_cloud;
                } else {
                    resources = restoreFromText.getResources();
                    restoreFromLabelId = jp.co.milarix.backup.R.string.label_restore_from_sd;
                }
                restoreFromLabel = resources.getString(restoreFromLabelId);
                if (cloudMode) {
                    cloudSourceTextColor = getColorFromResource(cloudSourceText, jp.co.milarix.backup.R.color.text_dark_disabled);
                } else {
                    cloudSourceTextColor = getColorFromResource(cloudSourceText, jp.co.milarix.backup.R.color.restore_text_color);
                }
                // The cloud separator and its layout appear only in cloud mode, so a SD restore
                // hides the cloud list header.
                cloudVisibility = cloudMode ? View.VISIBLE : View.GONE;
                // Image compression is offered only in mode 14 on API level 19 or later; on older
                // devices the setting stays GONE even in cloud mode.
                boolean showImageCompression = imageCompressionMode && Build.VERSION.SDK_INT >= 19;
                if (modeDirtyAfter != 0) {
                    if (sdMode) {
                        dirtyFlags |= 0x20000000L;
                    } else {
                        dirtyFlags |= 0x10000000L;
                    }
                }
                if ((dirtyFlags & 0x2005L) != 0) {
                    if (showImageCompression) {
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x400000L;
                    }
                }
                // In SD mode the local source text is greyed with text_dark_disabled, matching its
                // disabled state set later.
                if (sdMode) {
                    restoreSourceTextColor = getColorFromResource(restoreSourceText, jp.co.milarix.backup.R.color.text_dark_disabled);
                } else {
                    restoreSourceTextColor = getColorFromResource(restoreSourceText, jp.co.milarix.backup.R.color.restore_text_color);
                }
                if (showImageCompression) {
                    imageCompressionVisibility = View.VISIBLE;
                }
            } else {
                restoreFromLabel = null;
                restoreSourceTextColor = 0;
                cloudVisibility = 0;
                sdMode = false;
                imageCompressionVisibility = 0;
                cloudMode = false;
                cloudSourceTextColor = 0;
            }
            long documentDirty = dirtyFlags & 0x2801L;
            if (documentDirty != 0) {
                if (restoreInfo != null) {
                    // The document row reads getState5, and 0 (fully on) when there is no restore
                    // info.
                    documentRestoreType = restoreInfo.getState5();
                } else {
                    documentRestoreType = 0;
                }
                documentOn = documentRestoreType == 0;
                if (documentDirty != 0) {
                    if (documentOn) {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags1 |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                        dirtyFlags1 |= 0x40000L;
                    }
                }
            } else {
                documentRestoreType = 0;
                documentOn = false;
            }
            long audioDirty = dirtyFlags & 0x2401L;
            if (audioDirty != 0) {
                if (restoreInfo != null) {
                    // The audio row reads getState4; its off branch sets 0x4000000000 and
                    // second-word 0x400, the pair that the audio part/off block tests.
                    audioRestoreType = restoreInfo.getState4();
                } else {
                    audioRestoreType = 0;
                }
                audioOn = audioRestoreType == 0;
                if (audioDirty != 0) {
                    if (audioOn) {
                        dirtyFlags |= 0x8000000000L;
                        dirtyFlags1 |= 0x800L;
                    } else {
                        dirtyFlags |= 0x4000000000L;
                        dirtyFlags1 |= 0x400L;
                    }
                }
            } else {
                audioOn = false;
                audioRestoreType = 0;
            }
        } else {
            // Reached when only bit 0x2 (the activity) is dirty. Every value stays at its default
            // and no write below fires, because every write mask needs 0x2000 or one of the bits
            // 0x1 to 0x1000.
            cloudInfoList = null;
            restoreFromLabel = null;
            otherCloudCountLabel = null;
            audioRestoreType = 0;
            userAppRestoreType = 0;
            videoRestoreType = 0;
            documentRestoreType = 0;
            cloudMode = false;
            restoreSourceTextColor = 0;
            hasFile = false;
            standardAppRestoreType = 0;
            sdMode = false;
            hasFirstCloud = false;
            imageRestoreType = 0;
            standardAppOn = false;
            imageOn = false;
            hasSecondCloud = false;
            userAppOn = false;
            videoOn = false;
            documentOn = false;
            audioOn = false;
            imageCompressionVisibility = 0;
            cloudVisibility = 0;
            cloudSourceTextColor = 0;
            firstCloudVisibility = 0;
            secondCloudVisibility = 0;
            otherCloudCountVisibility = 0;
        }
        boolean documentActive;
        Drawable documentDrawable;
        // Runs only when the document row is off (type not 0). Type 2 picks the partial icon and
        // any other type the off icon, and documentActive records type 2 for the text colour
        // chosen below.
        if ((dirtyFlags & 0x10000L) == 0 && (dirtyFlags1 & 0x40000L) == 0) {
            documentDrawable = null;
            documentActive = false;
        } else {
            // Example: type 2 gives documentActive true, document_part_blue and, below, the normal
            // restore text colour; type 1 gives backup_document_off and the disabled colour.
            documentActive = documentRestoreType == 2;
            long documentOffDirty = dirtyFlags1 & 0x40000L;
            if (documentOffDirty != 0) {
                if (documentActive) {
                    dirtyFlags |= 0x2000000000L;
                } else {
                    dirtyFlags |= 0x1000000000L;
                }
            }
            if (documentOffDirty != 0) {
                if (documentActive) {
                    documentDrawable = getDrawableFromResource(documentIcon, jp.co.milarix.backup.R.drawable.document_part_blue);
                } else {
                    documentDrawable = getDrawableFromResource(documentIcon, jp.co.milarix.backup.R.drawable.backup_document_off);
                }
            } else {
                documentDrawable = null;
            }
        }
        String secondCloudText;
        // Builds the text for the list's second entry, only when the cloud section saw at least
        // two clouds.
        if ((dirtyFlags & 0x20000000000L) != 0) {
            CloudInfo secondCloud;
            if (cloudInfoList != null) {
                secondCloud = getFromList(cloudInfoList, 1);
            } else {
                secondCloud = null;
            }
            String cloudType;
            String accountName;
            if (secondCloud != null) {
                accountName = secondCloud.getAccountName();
                cloudType = secondCloud.getCloudType();
            } else {
                cloudType = null;
                accountName = null;
            }
            String displayAccountName = StringUtils.nullToEmpty(accountName);
            // The text is the storage type label for the cloud's type, then ':', then the account
            // name, all resolved with the root view's context.
            String cloudLabel = MultiCloudUtil2.getStorageTypeLabel(getRoot().getContext(), cloudType, true) + ":";
            secondCloudText = cloudLabel + displayAccountName;
        } else {
            secondCloudText = null;
        }
        long audioOffDirty = dirtyFlags & 0x4000000000L;
        boolean audioActive;
        Drawable audioDrawable;
        // Audio counterpart of the document block: type 2 chooses audio_part_blue, and any other
        // non-zero type chooses backup_audio_off.
        if (audioOffDirty == 0 && (dirtyFlags1 & 0x400L) == 0) {
            audioDrawable = null;
            audioActive = false;
        } else {
            audioActive = audioRestoreType == 2;
            if (audioOffDirty != 0) {
                if (audioActive) {
                    dirtyFlags |= 0x80000000L;
                } else {
                    dirtyFlags |= 0x40000000L;
                }
            }
            if ((dirtyFlags & 0x4000000000L) != 0) {
                if (audioActive) {
                    audioDrawable = getDrawableFromResource(audioIcon, jp.co.milarix.backup.R.drawable.audio_part_blue);
                } else {
                    audioDrawable = getDrawableFromResource(audioIcon, jp.co.milarix.backup.R.drawable.backup_audio_off);
                }
            } else {
                audioDrawable = null;
            }
        }
        boolean userAppActive;
        Drawable userAppDrawable;
        // User app counterpart: the second-word bit 0x1 marks the off branch, and type 2 picks
        // user_app_part_blue over backup_user_app_off.
        if ((dirtyFlags & 0x1000000L) == 0 && (dirtyFlags1 & 0x1L) == 0) {
            userAppDrawable = null;
            userAppActive = false;
        } else {
            userAppActive = userAppRestoreType == 2;
            long userAppOffDirty = dirtyFlags1 & 0x1L;
            if (userAppOffDirty != 0) {
                if (userAppActive) {
                    dirtyFlags |= 0x80000000000000L;
                } else {
                    dirtyFlags |= 0x40000000000000L;
                }
            }
            if (userAppOffDirty != 0) {
                if (userAppActive) {
                    userAppDrawable = getDrawableFromResource(userAppIcon, jp.co.milarix.backup.R.drawable.user_app_part_blue);
                } else {
                    userAppDrawable = getDrawableFromResource(userAppIcon, jp.co.milarix.backup.R.drawable.backup_user_app_off);
                }
            } else {
                userAppDrawable = null;
            }
        }
        String firstCloudText;
        // Same format as the second cloud, for index 0, built only when the list has at least one
        // entry.
        if ((dirtyFlags & 0x2000000000000000L) != 0) {
            CloudInfo firstCloud;
            if (cloudInfoList != null) {
                firstCloud = getFromList(cloudInfoList, 0);
            } else {
                firstCloud = null;
            }
            String cloudType;
            String accountName;
            if (firstCloud != null) {
                accountName = firstCloud.getAccountName();
                cloudType = firstCloud.getCloudType();
            } else {
                cloudType = null;
                accountName = null;
            }
            String displayAccountName = StringUtils.nullToEmpty(accountName);
            String cloudLabel = MultiCloudUtil2.getStorageTypeLabel(getRoot().getContext(), cloudType, true) + ":";
            firstCloudText = cloudLabel + displayAccountName;
        } else {
            firstCloudText = null;
        }
        long standardAppOffDirty = dirtyFlags & 0x100000000L;
        boolean standardAppActive;
        Drawable standardAppDrawable;
        // Standard app counterpart: bit 0x100000000 marks the off branch, and type 2 picks
        // standard_app_part_blue over backup_standard_app_off.
        if (standardAppOffDirty == 0 && (dirtyFlags1 & 0x100L) == 0) {
            standardAppDrawable = null;
            standardAppActive = false;
        } else {
            standardAppActive = standardAppRestoreType == 2;
            if (standardAppOffDirty != 0) {
                if (standardAppActive) {
                    dirtyFlags1 |= 0x200000L;
                } else {
                    dirtyFlags1 |= 0x100000L;
                }
            }
            if (standardAppOffDirty != 0) {
                if (standardAppActive) {
                    standardAppDrawable = getDrawableFromResource(standardAppIcon, jp.co.milarix.backup.R.drawable.standard_app_part_blue);
                } else {
                    standardAppDrawable = getDrawableFromResource(standardAppIcon, jp.co.milarix.backup.R.drawable.backup_standard_app_off);
                }
            } else {
                standardAppDrawable = null;
            }
        }
        Drawable videoDrawable;
        boolean videoActive;
        // Mask 0x10400000000000 combines the two off bits set by the video section; type 2 picks
        // video_part_blue, and any other non-zero type picks backup_video_off.
        if ((dirtyFlags & 0x10400000000000L) != 0) {
            videoActive = videoRestoreType == 2;
            long videoOffDirty = dirtyFlags & 0x400000000000L;
            if (videoOffDirty != 0) {
                if (videoActive) {
                    dirtyFlags1 |= 0x2000L;
                } else {
                    dirtyFlags1 |= 0x1000L;
                }
            }
            if (videoOffDirty != 0) {
                if (videoActive) {
                    videoDrawable = getDrawableFromResource(videoIcon, jp.co.milarix.backup.R.drawable.video_part_blue);
                } else {
                    videoDrawable = getDrawableFromResource(videoIcon, jp.co.milarix.backup.R.drawable.backup_video_off);
                }
            } else {
                videoDrawable = null;
            }
        } else {
            videoDrawable = null;
            videoActive = false;
        }
        String formattedCreationTime;
        // Read only when the restore info has a zip file pair. The long returned by getFileSize is
        // formatted with the pattern yyyy/MM/dd HH:mm, and a null restore info gives 0.
        if ((dirtyFlags & 0x800000000000000L) != 0) {
            long fileCreationTime;
            if (restoreInfo != null) {
                fileCreationTime = restoreInfo.getFileSize();
            } else {
                fileCreationTime = 0L;
            }
            formattedCreationTime = DateFormatUtil.format("yyyy/MM/dd HH:mm", fileCreationTime);
        } else {
            formattedCreationTime = null;
        }
        String fileName;
        // Read only when second-word bit 0x8 shows that hasFile was true; otherwise the name stays
        // null and is replaced by empty text below.
        if ((dirtyFlags1 & 0x8L) != 0 && restoreInfo != null) {
            fileName = restoreInfo.getZipFileName();
        } else {
            fileName = null;
        }
        Drawable imageDrawable;
        boolean imageActive;
        // The mask combines the image section's two off bits; type 2 gives image_part_blue and any
        // other non-zero type gives backup_image_off.
        if ((dirtyFlags & 0x4000000000040000L) != 0) {
            imageActive = imageRestoreType == 2;
            long imageOffDirty = dirtyFlags & 0x40000L;
            if (imageOffDirty != 0) {
                if (imageActive) {
                    imageDrawable = getDrawableFromResource(imageIcon, jp.co.milarix.backup.R.drawable.image_part_blue);
                } else {
                    imageDrawable = getDrawableFromResource(imageIcon, jp.co.milarix.backup.R.drawable.backup_image_off);
                }
            } else {
                imageDrawable = null;
            }
        } else {
            imageDrawable = null;
            imageActive = false;
        }
        // Second pass over the document row. A fully on type (0) overrides the part/off choice
        // with document_on_blue and marks the row active. As a result the text colour is normal
        // for types 0 and 2 and disabled for every other type.
        long documentDirty = dirtyFlags & 0x2801L;
        int documentTextColor;
        if (documentDirty != 0) {
            if (documentOn) {
                documentActive = true;
            }
            if (documentOn) {
                documentDrawable = getDrawableFromResource(documentIcon, jp.co.milarix.backup.R.drawable.document_on_blue);
            }
            if (documentDirty != 0) {
                if (documentActive) {
                    dirtyFlags |= 0x8000000L;
                } else {
                    dirtyFlags |= 0x4000000L;
                }
            }
            if (documentActive) {
                documentTextColor = getColorFromResource(documentText, jp.co.milarix.backup.R.color.restore_text_color);
            } else {
                documentTextColor = getColorFromResource(documentText, jp.co.milarix.backup.R.color.text_dark_disabled);
            }
        } else {
            documentDrawable = null;
            documentTextColor = 0;
        }
        long imageDirty = dirtyFlags & 0x2101L;
        int imageTextColor;
        if (imageDirty != 0) {
            // Same rule for images: type 0 forces image_on_blue and the active state, so only a
            // type other than 0 or 2 leaves the text greyed.
            if (imageOn) {
                imageDrawable = getDrawableFromResource(imageIcon, jp.co.milarix.backup.R.drawable.image_on_blue);
            }
            if (imageOn) {
                imageActive = true;
            }
            if (imageDirty != 0) {
                if (imageActive) {
                    dirtyFlags |= 0x200000000000000L;
                } else {
                    dirtyFlags |= 0x100000000000000L;
                }
            }
            if (imageActive) {
                imageTextColor = getColorFromResource(imageText, jp.co.milarix.backup.R.color.restore_text_color);
            } else {
                imageTextColor = getColorFromResource(imageText, jp.co.milarix.backup.R.color.text_dark_disabled);
            }
        } else {
            imageDrawable = null;
            imageTextColor = 0;
        }
        long userAppDirty = dirtyFlags & 0x3001L;
        int userAppTextColor;
        if (userAppDirty != 0) {
            // User app rows follow the same rule: type 0 forces user_app_on_blue and the active
            // colour, whatever the part/off block chose.
            if (userAppOn) {
                userAppActive = true;
            }
            if (userAppOn) {
                userAppDrawable = getDrawableFromResource(userAppIcon, jp.co.milarix.backup.R.drawable.user_app_on_blue);
            }
            if (userAppDirty != 0) {
                if (userAppActive) {
                    dirtyFlags |= 0x80000000000L;
                } else {
                    dirtyFlags |= 0x40000000000L;
                }
            }
            if (userAppActive) {
                userAppTextColor = getColorFromResource(userAppText, jp.co.milarix.backup.R.color.restore_text_color);
            } else {
                userAppTextColor = getColorFromResource(userAppText, jp.co.milarix.backup.R.color.text_dark_disabled);
            }
        } else {
            userAppDrawable = null;
            userAppTextColor = 0;
        }
        long standardAppDirty = dirtyFlags & 0x2081L;
        int standardAppTextColor;
        if (standardAppDirty != 0) {
            // Standard app row: type 0 replaces the part/off drawable with standard_app_on_blue
            // and makes the text use restore_text_color.
            if (standardAppOn) {
                standardAppDrawable = getDrawableFromResource(standardAppIcon, jp.co.milarix.backup.R.drawable.standard_app_on_blue);
            }
            if (standardAppOn) {
                standardAppActive = true;
            }
            if (standardAppDirty != 0) {
                if (standardAppActive) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }
            if (standardAppActive) {
                standardAppTextColor = getColorFromResource(standardAppText, jp.co.milarix.backup.R.color.restore_text_color);
            } else {
                standardAppTextColor = getColorFromResource(standardAppText, jp.co.milarix.backup.R.color.text_dark_disabled);
            }
        } else {
            standardAppDrawable = null;
            standardAppTextColor = 0;
        }
        long audioDirty = dirtyFlags & 0x2401L;
        int audioTextColor;
        if (audioDirty != 0) {
            // Audio row: type 0 gives audio_on_blue and the active colour; type 2 keeps the
            // partial icon with the active colour; anything else is off and greyed.
            if (audioOn) {
                audioDrawable = getDrawableFromResource(audioIcon, jp.co.milarix.backup.R.drawable.audio_on_blue);
            }
            if (audioOn) {
                audioActive = true;
            }
            if (audioDirty != 0) {
                if (audioActive) {
                    dirtyFlags |= 0x200000000000L;
                } else {
                    dirtyFlags |= 0x100000000000L;
                }
            }
            if (audioActive) {
                audioTextColor = getColorFromResource(audioText, jp.co.milarix.backup.R.color.restore_text_color);
            } else {
                audioTextColor = getColorFromResource(audioText, jp.co.milarix.backup.R.color.text_dark_disabled);
            }
        } else {
            audioDrawable = null;
            audioTextColor = 0;
        }
        String secondCloudDisplay;
        String firstCloudDisplay;
        // A missing first or second cloud gets empty text, and its view is also set GONE by the
        // same write block.
        if ((dirtyFlags & 0x2009L) != 0) {
            firstCloudDisplay = hasFirstCloud ? firstCloudText : "";
            secondCloudDisplay = hasSecondCloud ? secondCloudText : "";
        } else {
            firstCloudDisplay = null;
            secondCloudDisplay = null;
        }
        long videoDirty = dirtyFlags & 0x2201L;
        int videoTextColor;
        if (videoDirty != 0) {
            // Video row: type 0 gives video_on_blue; type 2 keeps video_part_blue; both use
            // restore_text_color, and any other type uses text_dark_disabled.
            if (videoOn) {
                videoDrawable = getDrawableFromResource(videoIcon, jp.co.milarix.backup.R.drawable.video_on_blue);
            }
            if (videoOn) {
                videoActive = true;
            }
            if (videoDirty != 0) {
                if (videoActive) {
                    dirtyFlags |= 0x2000000000000L;
                } else {
                    dirtyFlags |= 0x1000000000000L;
                }
            }
            if (videoActive) {
                videoTextColor = getColorFromResource(videoText, jp.co.milarix.backup.R.color.restore_text_color);
            } else {
                videoTextColor = getColorFromResource(videoText, jp.co.milarix.backup.R.color.text_dark_disabled);
            }
        } else {
            videoDrawable = null;
            videoTextColor = 0;
        }
        long creationTimeDirty = dirtyFlags & 0x2051L;
        String creationTimeLabel;
        if (creationTimeDirty != 0) {
            // Without a zip file pair the time part is empty, so the line shows only the label
            // followed by ':'.
            if (!hasFile) {
                formattedCreationTime = "";
            }
            creationTimeLabel = creationTimeText.getResources().getString(jp.co.milarix.backup.R.string.label_file_creation_time_v8) + ":" + formattedCreationTime;
        } else {
            creationTimeLabel = null;
        }
        long fileNameDirty = dirtyFlags & 0x2031L;
        if (fileNameDirty != 0) {
            // Likewise the file name line shows only the label and ':' when there is no file pair.
            String shownFileName = hasFile ? fileName : "";
            fileNameLabel = fileNameText.getResources().getString(jp.co.milarix.backup.R.string.label_filename) + ":" + shownFileName;
        }
        // Mode-driven writes: the enabled state and colour of both source texts, the restore-from
        // label, the cloud separator visibility, and the image compression layout and separator.
        if ((dirtyFlags & 0x2005L) != 0) {
            this.restoreSourceText.setEnabled(cloudMode);
            this.restoreSourceText.setTextColor(restoreSourceTextColor);
            this.cloudSourceText.setEnabled(sdMode);
            this.cloudSourceText.setTextColor(cloudSourceTextColor);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.restoreFromText, restoreFromLabel);
            this.firstSeparator.setVisibility(cloudVisibility);
            this.systemSettingLayout.setVisibility(imageCompressionVisibility);
            this.secondSeparator.setVisibility(imageCompressionVisibility);
            this.firstSeparatorLayout.setVisibility(cloudVisibility);
        }
        // Only a full rebind (0x2000, set by invalidateAll) attaches the listeners and fills the
        // three fixed group titles, each followed by ':'. Restore info changes never repeat this
        // step.
        if ((dirtyFlags & 0x2000L) != 0) {
            // The local source text reaches restoreFromLocal (id 1), and the cloud source text
            // reaches selectMultiCloud (id 2).
            this.restoreSourceText.setOnClickListener(mCallback1);
            this.cloudSourceText.setOnClickListener(mCallback2);
            // The file name row (id 5) calls toggleSettingA.
            this.fileNameLayout.setOnClickListener(mCallback5);
            // The button and layout of each item row get consecutive ids from 6 to 17;
            // _internalCallbackOnClick shows which activity method each id reaches.
            this.standardAppButton.setOnClickListener(mCallback6);
            this.standardAppLayout.setOnClickListener(mCallback7);
            this.imageButton.setOnClickListener(mCallback8);
            this.imageLayout.setOnClickListener(mCallback9);
            this.videoButton.setOnClickListener(mCallback10);
            this.videoLayout.setOnClickListener(mCallback11);
            this.audioButton.setOnClickListener(mCallback12);
            this.audioLayout.setOnClickListener(mCallback13);
            this.documentButton.setOnClickListener(mCallback14);
            this.documentLayout.setOnClickListener(mCallback15);
            this.userAppButton.setOnClickListener(mCallback16);
            this.userAppLayout.setOnClickListener(mCallback17);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.restoreOptionGroupText,
                    this.restoreOptionGroupText.getResources().getString(jp.co.milarix.backup.R.string.label_restore_option_group_restore) + ":");
            // The restore option group row (id 18) calls openSystemSettings.
            this.restoreOptionGroupLayout.setOnClickListener(mCallback18);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.systemSettingGroupText,
                    this.systemSettingGroupText.getResources()
                    .getString(jp.co.milarix.backup.R.string.label_restore_option_group_system_setting) + ":");
            // Both the system setting layout (id 19) and the compress image button (id 20) reach
            // openCompressionDialog.
            this.systemSettingLayout.setOnClickListener(mCallback19);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.compressImageTitleText,
                    this.compressImageTitleText.getResources().getString(jp.co.milarix.backup.R.string.label_image_compression_setting) + ":");
            this.compressImageButton.setOnClickListener(mCallback20);
            // The cloud separator layout (id 3) calls chooseCloudLocation, and the other-cloud row
            // (id 4) calls selectRestoreFile.
            this.firstSeparatorLayout.setOnClickListener(mCallback3);
            this.otherCloudLayout.setOnClickListener(mCallback4);
        }
        // The file lines are written under their own masks, so a change to property 26 or 80
        // updates only its own line.
        if (fileNameDirty != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.fileNameText, fileNameLabel);
        }
        if (creationTimeDirty != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.creationTimeText, creationTimeLabel);
        }
        if ((dirtyFlags & 0x2081L) != 0) {
            // Each item row writes its icon and its text colour together under its section mask,
            // so both always come from the same restore type.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.standardAppIcon, standardAppDrawable);
            this.standardAppText.setTextColor(standardAppTextColor);
        }
        if ((dirtyFlags & 0x2101L) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imageIcon, imageDrawable);
            this.imageText.setTextColor(imageTextColor);
        }
        if ((dirtyFlags & 0x2201L) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.videoIcon, videoDrawable);
            this.videoText.setTextColor(videoTextColor);
        }
        if ((dirtyFlags & 0x2401L) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.audioIcon, audioDrawable);
            this.audioText.setTextColor(audioTextColor);
        }
        if ((dirtyFlags & 0x2801L) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.documentIcon, documentDrawable);
            this.documentText.setTextColor(documentTextColor);
        }
        if ((dirtyFlags & 0x3001L) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.userAppIcon, userAppDrawable);
            this.userAppText.setTextColor(userAppTextColor);
        }
        // The cloud rows write text and visibility together, so a hidden row never keeps text from
        // an older list.
        if ((dirtyFlags & 0x2009L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.cloudDetailText, firstCloudDisplay);
            this.cloudDetailText.setVisibility(firstCloudVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.cloudInfoText, secondCloudDisplay);
            this.cloudInfoText.setVisibility(secondCloudVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.otherCloudCountText, otherCloudCountLabel);
            this.otherCloudCountText.setVisibility(otherCloudCountVisibility);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Dispatches a click by the listener's source id to the matching activity method. The
        // activity is first read into a local, and a null activity turns the click into a no-op.
        // An id outside 1 to 20 matches no case and does nothing.
        switch(sourceId) {
            // Id 7: the standard app row layout.
            case 7: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.toggleSettingB();
                }
                break;
            }
            // Id 5: the file name row.
            case 5: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.toggleSettingA();
                }
                break;
            }
            // Id 17: the user app row layout.
            case 17: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.openRestoreMethodDialog();
                }
                break;
            }
            // Id 6: the standard app button.
            case 6: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.openItemsType2();
                }
                break;
            }
            // Id 3: the cloud separator layout.
            case 3: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.chooseCloudLocation();
                }
                break;
            }
            // Id 15: the document row layout.
            case 15: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.toggleSettingF();
                }
                break;
            }
            // Id 16: the user app button.
            case 16: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.openItemsType64();
                }
                break;
            }
            // Id 4: the other-cloud row.
            case 4: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.selectRestoreFile();
                }
                break;
            }
            // Id 1: the local restore source text.
            case 1: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.restoreFromLocal();
                }
                break;
            }
            // Id 13: the audio row layout.
            case 13: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.toggleSettingE();
                }
                break;
            }
            // Id 14: the document button.
            case 14: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.openItemsType128();
                }
                break;
            }
            // Id 2: the cloud restore source text.
            case 2: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.selectMultiCloud();
                }
                break;
            }
            // Id 10: the video button.
            case 10: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.openItemsType32();
                }
                break;
            }
            // Id 12: the audio button.
            case 12: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.openItemsType16();
                }
                break;
            }
            // Id 11: the video row layout.
            case 11: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.toggleSettingD();
                }
                break;
            }
            // Id 8: the image button.
            case 8: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.openItemsType8();
                }
                break;
            }
            // Id 20: the compress image button, which shares its target with id 19.
            case 20: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.openCompressionDialog();
                }
                break;
            }
            // Id 9: the image row layout.
            case 9: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.toggleSettingC();
                }
                break;
            }
            // Id 18: the restore option group row.
            case 18: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.openSystemSettings();
                }
                break;
            }
            // Id 19: the system setting layout.
            case 19: {
                // restoreDetailActivity != null
                jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity restoreDetailActivityJavaLangObject = restoreDetailActivity;
                if (restoreDetailActivityJavaLangObject != null) {
                    restoreDetailActivityJavaLangObject.openCompressionDialog();
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 2 is the activity and id 62 the restore info. A value of the wrong type fails the
        // cast with ClassCastException, and any other id returns false so the caller knows this
        // layout has no such variable.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity) variable);
        }
        else if (62 == variableId) {
            setRestoreInfo((jp.co.milarix.backup.util.OnMemoryRestoreInfo) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
