/*
 * Binds an OnMemoryBackupInfo and a BackupDetailSettingActivity to a backup settings layout. Six
 * data items each get an on, part or off icon and a label color, the destination, password and
 * file name rows get text, and twenty clickable views forward to activity methods. Setters and
 * change callbacks from the observed info OR bits into mDirtyFlags under a lock and request a
 * rebind. executeBindings then takes and clears those bits, recomputes only the values whose masks
 * match, and pushes them to the views. The constructor must end with invalidateAll so the first
 * pass attaches the listeners, and clicks read mActivity only when they happen.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupDetailSettingActivity;
import jp.co.milarix.backup.util.BackupDataSelectState;
import jp.co.milarix.backup.util.CloudInfo;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.OnMemoryBackupInfo;
import jp.co.milarix.common.StringUtils;

/**
 * Implements the callback Listener so that every click listener built in the constructor reports
 * back to _internalCallbackOnClick with its own source id.
 */
public class BackupDetailSettingBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the two views that carry no binding tag to their slots in the bindings array;
     * mapBindings finds them by resource id instead.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 44 and 45 sit after the tagged views 0 to 43, which is why mapBindings is asked
        // for 46 entries.
        sViewsWithIds.put(R.id.txt_save_limit_of_standard_app, 44);
        sViewsWithIds.put(R.id.txt_compress_image_after_backup, 45);
    }
    // variables
    private BackupDetailSettingActivity mActivity;
    /**
     * Observed through local field id 0 once setInfo registers it. It may be null, and
     * executeBindings then falls back to mode 0, state type 0 and null strings.
     */
    private OnMemoryBackupInfo mInfo;
    /**
     * Starts with every bit set, but the constructor's invalidateAll overwrites it with 0x1000
     * before any bind runs.
     */
    private long mDirtyFlags = -1;
    /**
     * Cleared by invalidateAll and executeBindings, and also checked by hasPendingBindings.
     */
    private long mDirtyFlags2 = -1;
    // views
    public final TextView mTitleCloud;
    /**
     * Each view field's slot in the bindings array is fixed by the cast in the constructor and has
     * to match the layout's tags.
     */
    public final TextView mTitleSd;
    public final ImageView mAudioIcon;
    public final ImageView mDocumentIcon;
    public final ImageView mImageIcon;
    public final ImageView mStandardAppIcon;
    public final ImageView mUserAppIcon;
    public final ImageView mVideoIcon;
    private final LinearLayout mRootLayout;
    private final TextView mLabelStandardApp;
    private final ImageButton mButtonStandardApp;
    private final LinearLayout mRowImage;
    private final TextView mLabelImage;
    private final ImageButton mButtonImage;
    private final LinearLayout mRowVideo;
    private final TextView mLabelVideo;
    private final ImageButton mButtonVideo;
    private final LinearLayout mRowAudio;
    private final TextView mLabelAudio;
    private final ImageButton mButtonAudio;
    private final LinearLayout mRowDocument;
    private final TextView mLabelDocument;
    private final ImageButton mButtonDocument;
    private final LinearLayout mRowUserApp;
    private final TextView mLabelDestination;
    private final TextView mLabelUserApp;
    private final ImageButton mButtonUserApp;
    private final LinearLayout mRowPassword;
    private final TextView mLabelPassword;
    private final LinearLayout mRowFilename;
    private final TextView mLabelFilename;
    private final TextView mLabelItemInfo;
    private final LinearLayout mRowSaveLimit;
    private final TextView mLabelSaveLimit;
    private final View mDividerTop;
    private final LinearLayout mRowCompress;
    private final TextView mLabelCompress;
    private final View mDividerBottom;
    private final Button mButtonSave;
    private final LinearLayout mRowDestination;
    private final TextView mLabelFirstCloud;
    private final TextView mLabelSecondCloud;
    private final TextView mLabelOtherCloud;
    private final LinearLayout mRowStandardApp;
    public final TextView mLabelCompressImage;
    public final TextView mLabelSaveLimitStandard;
    // listeners
    private final android.view.View.OnClickListener mOnClickRowDocument;
    /**
     * Each listener below is built once in the constructor and is attached to its view only in the
     * 0x1000 pass of executeBindings.
     */
    private final android.view.View.OnClickListener mOnClickTitleCloud;
    private final android.view.View.OnClickListener mOnClickButtonDocument;
    private final android.view.View.OnClickListener mOnClickRowAudio;
    private final android.view.View.OnClickListener mOnClickButtonAudio;
    private final android.view.View.OnClickListener mOnClickRowStandardApp;
    private final android.view.View.OnClickListener mOnClickTitleSd;
    private final android.view.View.OnClickListener mOnClickRowUserApp;
    private final android.view.View.OnClickListener mOnClickRowDestination;
    private final android.view.View.OnClickListener mOnClickRowPassword;
    private final android.view.View.OnClickListener mOnClickButtonStandardApp;
    private final android.view.View.OnClickListener mOnClickRowFilename;
    private final android.view.View.OnClickListener mOnClickButtonUserApp;
    private final android.view.View.OnClickListener mOnClickButtonSave;
    private final android.view.View.OnClickListener mOnClickRowVideo;
    private final android.view.View.OnClickListener mOnClickButtonVideo;
    private final android.view.View.OnClickListener mOnClickRowSaveLimit;
    private final android.view.View.OnClickListener mOnClickRowImage;
    private final android.view.View.OnClickListener mOnClickButtonImage;
    private final android.view.View.OnClickListener mOnClickRowCompress;

    public BackupDetailSettingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of observable fields this binding tracks; only mInfo is registered,
        // under local field id 0.
        super(bindingComponent, root, 1);
        // Walks the view tree once and returns the 46 views by slot. Every cast below has to agree
        // with the view type at that slot, or the constructor throws ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds);
        this.mTitleCloud = (TextView) bindings[1];
        // Clearing the tag removes the binding marker from each tagged view once it has been
        // mapped.
        this.mTitleCloud.setTag(null);
        this.mTitleSd = (TextView) bindings[2];
        this.mTitleSd.setTag(null);
        this.mAudioIcon = (ImageView) bindings[22];
        this.mAudioIcon.setTag(null);
        this.mDocumentIcon = (ImageView) bindings[26];
        this.mDocumentIcon.setTag(null);
        this.mImageIcon = (ImageView) bindings[14];
        this.mImageIcon.setTag(null);
        this.mStandardAppIcon = (ImageView) bindings[10];
        this.mStandardAppIcon.setTag(null);
        this.mUserAppIcon = (ImageView) bindings[30];
        this.mUserAppIcon.setTag(null);
        this.mVideoIcon = (ImageView) bindings[18];
        this.mVideoIcon.setTag(null);
        this.mRootLayout = (LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.mLabelStandardApp = (TextView) bindings[11];
        this.mLabelStandardApp.setTag(null);
        this.mButtonStandardApp = (ImageButton) bindings[12];
        this.mButtonStandardApp.setTag(null);
        this.mRowImage = (LinearLayout) bindings[13];
        this.mRowImage.setTag(null);
        this.mLabelImage = (TextView) bindings[15];
        this.mLabelImage.setTag(null);
        this.mButtonImage = (ImageButton) bindings[16];
        this.mButtonImage.setTag(null);
        this.mRowVideo = (LinearLayout) bindings[17];
        this.mRowVideo.setTag(null);
        this.mLabelVideo = (TextView) bindings[19];
        this.mLabelVideo.setTag(null);
        this.mButtonVideo = (ImageButton) bindings[20];
        this.mButtonVideo.setTag(null);
        this.mRowAudio = (LinearLayout) bindings[21];
        this.mRowAudio.setTag(null);
        this.mLabelAudio = (TextView) bindings[23];
        this.mLabelAudio.setTag(null);
        this.mButtonAudio = (ImageButton) bindings[24];
        this.mButtonAudio.setTag(null);
        this.mRowDocument = (LinearLayout) bindings[25];
        this.mRowDocument.setTag(null);
        this.mLabelDocument = (TextView) bindings[27];
        this.mLabelDocument.setTag(null);
        this.mButtonDocument = (ImageButton) bindings[28];
        this.mButtonDocument.setTag(null);
        this.mRowUserApp = (LinearLayout) bindings[29];
        this.mRowUserApp.setTag(null);
        this.mLabelDestination = (TextView) bindings[3];
        this.mLabelDestination.setTag(null);
        this.mLabelUserApp = (TextView) bindings[31];
        this.mLabelUserApp.setTag(null);
        this.mButtonUserApp = (ImageButton) bindings[32];
        this.mButtonUserApp.setTag(null);
        this.mRowPassword = (LinearLayout) bindings[33];
        this.mRowPassword.setTag(null);
        this.mLabelPassword = (TextView) bindings[34];
        this.mLabelPassword.setTag(null);
        this.mRowFilename = (LinearLayout) bindings[35];
        this.mRowFilename.setTag(null);
        this.mLabelFilename = (TextView) bindings[36];
        this.mLabelFilename.setTag(null);
        this.mLabelItemInfo = (TextView) bindings[37];
        this.mLabelItemInfo.setTag(null);
        this.mRowSaveLimit = (LinearLayout) bindings[38];
        this.mRowSaveLimit.setTag(null);
        this.mLabelSaveLimit = (TextView) bindings[39];
        this.mLabelSaveLimit.setTag(null);
        this.mDividerTop = (View) bindings[4];
        this.mDividerTop.setTag(null);
        this.mRowCompress = (LinearLayout) bindings[40];
        this.mRowCompress.setTag(null);
        this.mLabelCompress = (TextView) bindings[41];
        this.mLabelCompress.setTag(null);
        this.mDividerBottom = (View) bindings[42];
        this.mDividerBottom.setTag(null);
        this.mButtonSave = (Button) bindings[43];
        this.mButtonSave.setTag(null);
        this.mRowDestination = (LinearLayout) bindings[5];
        this.mRowDestination.setTag(null);
        this.mLabelFirstCloud = (TextView) bindings[6];
        this.mLabelFirstCloud.setTag(null);
        this.mLabelSecondCloud = (TextView) bindings[7];
        this.mLabelSecondCloud.setTag(null);
        this.mLabelOtherCloud = (TextView) bindings[8];
        this.mLabelOtherCloud.setTag(null);
        this.mRowStandardApp = (LinearLayout) bindings[9];
        this.mRowStandardApp.setTag(null);
        // Slots 45 and 44 were found by id through sViewsWithIds, so there is no binding tag to
        // clear on them.
        this.mLabelCompressImage = (TextView) bindings[45];
        this.mLabelSaveLimitStandard = (TextView) bindings[44];
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mOnClickRowDocument = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 12);
        // The number given to each listener is its source id, and _internalCallbackOnClick
        // switches on it. Ids 1 to 20 must stay unique and match the cases there; for example the
        // title at slot 1 gets id 1, which calls selectDataGroupA.
        mOnClickTitleCloud = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mOnClickButtonDocument = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 13);
        mOnClickRowAudio = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 10);
        mOnClickButtonAudio = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 11);
        mOnClickRowStandardApp = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        mOnClickTitleSd = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mOnClickRowUserApp = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 14);
        mOnClickRowDestination = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mOnClickRowPassword = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 16);
        mOnClickButtonStandardApp = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        mOnClickRowFilename = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 17);
        mOnClickButtonUserApp = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 15);
        mOnClickButtonSave = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 20);
        mOnClickRowVideo = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 8);
        mOnClickButtonVideo = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 9);
        mOnClickRowSaveLimit = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 18);
        mOnClickRowImage = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
        mOnClickButtonImage = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 7);
        mOnClickRowCompress = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 19);
        // Marks the whole layout dirty. Without it the first executeBindings would find no bits,
        // and the views would never get their listeners or fixed labels.
        invalidateAll();
    }

    public void invalidateAll() {
        // The same lock guards every read and write of the flag words, so a change that arrives
        // while executeBindings runs lands in the next pass instead of being lost.
        synchronized(this) {
                // 0x1000 is part of every mask tested in executeBindings(), so this forces a full refresh. It is
                // also the only bit that attaches the click listeners and fills the fixed labels.
                // Any value other than 0x1000 would skip them.
                mDirtyFlags = 4096;
                // This is an assignment, not an OR, so a full refresh replaces any pending partial
                // bits; 0x1000 already covers every mask.
                mDirtyFlags2 = 0;
        }
        // Asks the base class for a rebind; the views change only when executeBindings runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Either word being nonzero means a pass is still owed. Both are read under the same lock
        // that guards their writes.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            if (mDirtyFlags2 != 0) {
                return true;
            }
        }
        return false;
    }

    public void setActivity(BackupDetailSettingActivity activity) {
        // Written outside the lock. Click handling reads the field directly, so the new activity
        // takes effect on the next click even before any rebind.
        this.mActivity = activity;
        synchronized(this) {
            // Bit 0x2 appears in no mask in executeBindings(), so a new activity refreshes no view. Clicks read
            // mActivity at the moment they happen, so no refresh is needed.
            mDirtyFlags |= 2;
        }
        // 2 is this binding's id for the activity variable, the same id setVariable accepts.
        notifyPropertyChanged(2);
        // This still requests a rebind, but a pass that finds only bit 0x2 reaches none of the
        // view setters.
        super.requestRebind();
    }

    public void setInfo(OnMemoryBackupInfo info) {
        // Registers a change listener on the new info under local field id 0 and drops the one on
        // the previous info, so later property changes reach onFieldChange.
        updateRegistration(0, info);
        this.mInfo = info;
        synchronized(this) {
            // Bit 0x1 is part of every info-dependent mask in executeBindings(). Replacing the info therefore
            // recomputes every info-driven value, not just one property.
            mDirtyFlags |= 1;
        }
        // 60 is this binding's id for the info variable, matching setVariable.
        notifyPropertyChanged(60);
        super.requestRebind();
    }
    /**
     * Returns the info last passed to setInfo, or null before the first call.
     */
    public OnMemoryBackupInfo getInfo() {
        return mInfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId 0 is the slot setInfo registered. Any other id is not observed here and is
        // ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeInfo((OnMemoryBackupInfo) object, fieldId);
        }
        // Returning false tells the base class nothing changed, so no rebind is requested.
        return false;
    }

    // fieldId values are the generated binding resource ids of the observed info properties
    private boolean onChangeInfo(OnMemoryBackupInfo info, int fieldId) {
        // The bit per property follows the masks in executeBindings(). 0x1 is the whole info, 0x4 the location,
        // 0x8 the cloud list, 0x10 the standard app and 0x20 the image. 0x40 is video, 0x80 audio,
        // 0x100 document, 0x200 user app, 0x400 password and 0x800 filename. Adding a property
        // needs a free bit below 0x1000 and a matching mask in executeBindings().
        if (fieldId == 0) {
            // Property id 0 stands for a change of the whole object, so it marks bit 0x1, which
            // every info-driven mask contains.
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 81) {
            // Only the location views react to this bit. Apart from the outer 0x1ffd test, 0x1005
            // is the only section mask that contains 0x4.
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 20) {
            // Bit 0x8 feeds the cloud mask 0x1009, which rebuilds the count, both cloud labels and
            // the other-cloud line together.
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 79) {
            // Each per-item bit from 0x10 to 0x200 refreshes one item's icon and label color and
            // leaves the other item rows untouched.
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 45) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 91) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 89) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 65) {
            // Bit 0x400 rebuilds the password line through mask 0x1401.
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 26) {
            // Bit 0x800 rebuilds the file name line through mask 0x1801.
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        // A property this layout does not display falls through to here. No bit is set and false
        // is returned.
        return false;
    }

    /**
     * Low bits 0x1 to 0x1000 come from the setters and change callbacks. Bits above 0x1000 are
     * added to the local copy during the pass to record which branch each condition took. Later
     * sections test those records, so they build only the drawable or text that branch needs.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Snapshot and clear happen together under the lock, so bits set by a change during
            // this pass survive for the next one. The high branch bits go only into the local copy
            // and never back into mDirtyFlags.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            long dirtyFlags2 = mDirtyFlags2;
            mDirtyFlags2 = 0;
        }
        // variables
        BackupDetailSettingActivity activity = mActivity;
        OnMemoryBackupInfo info = mInfo;
        // processed values
        List<CloudInfo> cloudInfos;
        String destinationText;
        String passwordText;
        String fileName;
        String otherCloudText;
        int standardAppState;
        int documentState;
        int imageState;
        int userAppState;
        int videoState;
        int audioState;
        boolean imageDisabled;
        boolean audioDisabled;
        boolean cloudUnselected;
        boolean hasFirstCloud;
        int cloudTitleColor;
        boolean userAppDisabled;
        boolean standardAppDisabled;
        boolean videoDisabled;
        boolean hasSecondCloud;
        boolean documentDisabled;
        boolean sdUnselected;
        int cloudVisibility;
        int sdTitleColor;
        int compressVisibility;
        int audioColor;
        int documentColor;
        int imageColor;
        int standardAppColor;
        int userAppColor;
        int videoColor;
        int firstCloudVisibility;
        int secondCloudVisibility;
        int otherCloudVisibility;
        // 0x1ffd is every info-driven bit plus 0x1000, but not 0x2. A pass caused only by
        // setActivity therefore takes the else branch and sets no view.
        if ((dirtyFlags & 0x1ffdL) != 0) {
            // The info != null check skips the call and leaves the name null, so a null info shows
            // an empty file name.
            if ((dirtyFlags & 0x1801L) != 0 && info != null) {
                fileName = info.getName();
            } else {
                fileName = null;
            }
            // Stays GONE unless the cloud section below finds at least one cloud. When that
            // section does not run at all, the value is reset to 0 but not applied.
            firstCloudVisibility = View.GONE;
            if ((dirtyFlags & 0x1005L) != 0) {
                int location;
                if (info != null) {
                    // A null info counts as mode 0, which matches neither 1 nor 14.
                    location = info.getMode();
                } else {
                    location = 0;
                }
                // Worked case: mode 1 gives sdUnselected false and cloudUnselected true, and mode
                // 14 gives the reverse. Mode 0 makes both true, so both titles are grey and
                // clickable.
                sdUnselected = location != 1;
                cloudUnselected = location != 14;
                boolean toCloud = location == 14;
                if ((dirtyFlags & 0x1005L) != 0) {
                    // Records the branch taken in a high bit of the local copy; such bits live
                    // only for this pass.
                    if (sdUnselected) {
                        dirtyFlags |= 0x1000000000000L;
                    } else {
                        dirtyFlags |= 0x800000000000L;
                    }
                }
                if ((dirtyFlags & 0x1005L) != 0) {
                    if (toCloud) {
                        dirtyFlags = dirtyFlags | 0x10000000L | 0x1000000000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x8000000L | 0x800000000000000L;
                    }
                }
                // The unselected title gets the disabled text color and the selected one gets the
                // normal backup text color.
                sdTitleColor = sdUnselected ? getColorFromResource(mTitleSd, R.color.text_dark_disabled)
                        : getColorFromResource(mTitleSd, R.color.backup_text_color);
                cloudTitleColor = cloudUnselected ? getColorFromResource(mTitleCloud, R.color.text_dark_disabled)
                        : getColorFromResource(mTitleCloud, R.color.backup_text_color);
                // The compress row needs both mode 14 and API level 19 or newer. On older devices
                // it stays GONE even in mode 14.
                boolean showCompress = toCloud && Build.VERSION.SDK_INT >= 19;
                cloudVisibility = toCloud ? View.VISIBLE : View.GONE;
                // The destination text uses the same mode test: the cloud string for 14, and the
                // SD string for every other mode, including a null info.
                destinationText = mLabelDestination.getResources().getString(
                        toCloud ? R.string.label_backup_to_below_cloud : R.string.label_backup_to_sd);
                compressVisibility = showCompress ? View.VISIBLE : View.GONE;
                if ((dirtyFlags & 0x1005L) != 0) {
                    dirtyFlags = showCompress ? dirtyFlags | 0x4000000000L : dirtyFlags | 0x2000000000L;
                }
            } else {
                destinationText = null;
                // These zero values only satisfy Java's definite-assignment rule. The location
                // views are set only under mask 0x1005, which is clear on this path.
                cloudVisibility = 0;
                cloudUnselected = false;
                cloudTitleColor = 0;
                sdTitleColor = 0;
                sdUnselected = false;
                compressVisibility = 0;
            }
            if ((dirtyFlags & 0x1081L) != 0) {
                // getState4 feeds the audio row; a null info or a null state counts as type 0.
                BackupDataSelectState audio = info != null ? info.getState4() : null;
                audioState = audio != null ? audio.getType() : 0;
                // Type 1 gives the off icon and the disabled color, and type 2 gives the part
                // icon. Any other type, including 0, gives the on icon with the normal color.
                audioDisabled = audioState == 1;
                if ((dirtyFlags & 0x1081L) != 0) {
                    if (audioDisabled) {
                        dirtyFlags |= 0x10000000000L;
                    } else {
                        // 0x8000000000000000L is the sign bit, which is why every test of it uses
                        // != 0; a > 0 test would never see it.
                        dirtyFlags = dirtyFlags | 0x8000000000L | 0x8000000000000000L;
                    }
                }
                audioColor = audioDisabled ? getColorFromResource(mLabelAudio, R.color.text_dark_disabled)
                        : getColorFromResource(mLabelAudio, R.color.backup_text_color);
            } else {
                audioColor = 0;
                audioState = 0;
                audioDisabled = false;
            }
            if ((dirtyFlags & 0x1009L) != 0) {
                // getClouds alone drives the destination list. The first two entries get their own
                // labels, and the rest are counted on one line.
                cloudInfos = info != null ? info.getClouds() : null;
                int cloudCount = cloudInfos != null ? cloudInfos.size() : 0;
                // Worked case: 3 clouds make hasFirstCloud, hasSecondCloud and hasOtherClouds all
                // true, with an other count of 1. A single cloud makes only hasFirstCloud true.
                boolean hasOtherClouds = 2 < cloudCount;
                hasSecondCloud = 1 < cloudCount;
                // With two or fewer clouds this is 0 or below (0 clouds give -2), but the line
                // that shows it is then GONE.
                int otherCloudCount = cloudCount - 2;
                hasFirstCloud = cloudCount > 0;
                if ((dirtyFlags & 0x1009L) != 0) {
                    dirtyFlags = hasOtherClouds ? dirtyFlags | 0x40000000000L : dirtyFlags | 0x20000000000L;
                }
                if ((dirtyFlags & 0x1009L) != 0) {
                    if (hasSecondCloud) {
                        // This high bit tells the second-cloud section below to build its text,
                        // and it is set only when at least two clouds exist.
                        dirtyFlags = dirtyFlags | 0x40000L | 0x400000000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x20000L | 0x200000000000000L;
                    }
                }
                if ((dirtyFlags & 0x1009L) != 0) {
                    if (hasFirstCloud) {
                        // Likewise, 0x10000000000000L lets the first-cloud text be built only when
                        // a first cloud exists.
                        dirtyFlags = dirtyFlags | 0x40000000L | 0x10000000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x20000000L | 0x8000000000000L;
                    }
                }
                // The other-cloud line needs three or more entries, and the second label needs two
                // or more.
                otherCloudVisibility = hasOtherClouds ? View.VISIBLE : View.GONE;
                secondCloudVisibility = hasSecondCloud ? View.VISIBLE : View.GONE;
                // The count is formatted into the string even when the line will be hidden.
                otherCloudText = mLabelOtherCloud.getResources()
                        .getString(R.string.label_other_cloud_count, Integer.valueOf(otherCloudCount));
                // With no cloud, the GONE default set earlier stands.
                if (hasFirstCloud) {
                    firstCloudVisibility = View.VISIBLE;
                }
            } else {
                otherCloudText = null;
                cloudInfos = null;
                hasSecondCloud = false;
                hasFirstCloud = false;
                secondCloudVisibility = 0;
                firstCloudVisibility = 0;
                otherCloudVisibility = 0;
            }
            // getState3 feeds the video row, with the same type rules as audio.
            if ((dirtyFlags & 0x1041L) != 0) {
                BackupDataSelectState video = info != null ? info.getState3() : null;
                videoState = video != null ? video.getType() : 0;
                videoDisabled = videoState == 1;
                if ((dirtyFlags & 0x1041L) != 0) {
                    if (videoDisabled) {
                        dirtyFlags = dirtyFlags | 0x100000000L | 0x40000000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x80000000L | 0x20000000000000L;
                    }
                }
                videoColor = videoDisabled ? getColorFromResource(mLabelVideo, R.color.text_dark_disabled)
                        : getColorFromResource(mLabelVideo, R.color.backup_text_color);
            } else {
                videoColor = 0;
                videoState = 0;
                videoDisabled = false;
            }
            // getState6 feeds the user app row, with the same type rules.
            if ((dirtyFlags & 0x1201L) != 0) {
                BackupDataSelectState userApp = info != null ? info.getState6() : null;
                userAppState = userApp != null ? userApp.getType() : 0;
                userAppDisabled = userAppState == 1;
                if ((dirtyFlags & 0x1201L) != 0) {
                    if (userAppDisabled) {
                        dirtyFlags = dirtyFlags | 0x100000L | 0x400000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x80000L | 0x200000000000L;
                    }
                }
                userAppColor = userAppDisabled ? getColorFromResource(mLabelUserApp, R.color.text_dark_disabled)
                        : getColorFromResource(mLabelUserApp, R.color.backup_text_color);
            } else {
                userAppColor = 0;
                userAppState = 0;
                userAppDisabled = false;
            }
            // getState1 feeds the standard app row, with the same type rules.
            if ((dirtyFlags & 0x1011L) != 0) {
                BackupDataSelectState standardApp = info != null ? info.getState1() : null;
                standardAppState = standardApp != null ? standardApp.getType() : 0;
                standardAppDisabled = standardAppState == 1;
                if ((dirtyFlags & 0x1011L) != 0) {
                    if (standardAppDisabled) {
                        dirtyFlags = dirtyFlags | 0x100000000000000L | 0x4000000000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x80000000000000L | 0x2000000000000000L;
                    }
                }
                standardAppColor = standardAppDisabled ? getColorFromResource(mLabelStandardApp, R.color.text_dark_disabled)
                        : getColorFromResource(mLabelStandardApp, R.color.backup_text_color);
            } else {
                standardAppColor = 0;
                standardAppDisabled = false;
                standardAppState = 0;
            }
            if ((dirtyFlags & 0x1401L) != 0) {
                // The password line depends only on whether getPath is null or empty;
                // TextUtils.isEmpty treats both alike.
                boolean noPassword = TextUtils.isEmpty(info != null ? info.getPath() : null);
                if ((dirtyFlags & 0x1401L) != 0) {
                    dirtyFlags = noPassword ? dirtyFlags | 0x1000000L : dirtyFlags | 0x800000L;
                }
                String passwordState;
                if (noPassword) {
                    passwordState = mLabelPassword.getResources().getString(R.string.label_password_not_input);
                } else {
                    passwordState = mLabelPassword.getResources().getString(R.string.label_password_already_input);
                }
                // Built as word, separator and state, all from resources, so the order and
                // separator follow the current locale's strings.
                passwordText = mLabelPassword.getResources().getString(R.string.word_restore_passwd)
                        + mLabelPassword.getResources().getString(R.string.word_separator_backup_item_info)
                        + passwordState;
            } else {
                passwordText = null;
            }
            // getState5 feeds the document row.
            if ((dirtyFlags & 0x1101L) != 0) {
                BackupDataSelectState document = info != null ? info.getState5() : null;
                documentState = document != null ? document.getType() : 0;
                documentDisabled = documentState == 1;
                if ((dirtyFlags & 0x1101L) != 0) {
                    if (documentDisabled) {
                        dirtyFlags = dirtyFlags | 0x400000L | 0x400000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x200000L | 0x200000000L;
                    }
                }
                documentColor = documentDisabled ? getColorFromResource(mLabelDocument, R.color.text_dark_disabled)
                        : getColorFromResource(mLabelDocument, R.color.backup_text_color);
            } else {
                documentDisabled = false;
                documentState = 0;
                documentColor = 0;
            }
            // getState2 feeds the image row.
            if ((dirtyFlags & 0x1021L) != 0) {
                BackupDataSelectState image = info != null ? info.getState2() : null;
                imageState = image != null ? image.getType() : 0;
                imageDisabled = imageState == 1;
                if ((dirtyFlags & 0x1021L) != 0) {
                    // Only the not-disabled branch sets 0x2000, which the image drawable section
                    // below tests.
                    dirtyFlags = imageDisabled ? dirtyFlags | 0x4000L | 0x4000000000000L
                            : dirtyFlags | 0x2000L | 0x2000000000000L;
                }
                imageColor = imageDisabled ? getColorFromResource(mLabelImage, R.color.text_dark_disabled)
                        : getColorFromResource(mLabelImage, R.color.backup_text_color);
            } else {
                imageState = 0;
                imageColor = 0;
                imageDisabled = false;
            }
        } else {
            // Nothing info-driven is dirty, so every value here is a placeholder that no view
            // setter below will use.
            cloudInfos = null;
            destinationText = null;
            passwordText = null;
            fileName = null;
            otherCloudText = null;
            standardAppState = 0;
            documentState = 0;
            imageState = 0;
            userAppState = 0;
            videoState = 0;
            audioState = 0;
            imageDisabled = false;
            audioDisabled = false;
            cloudUnselected = false;
            hasFirstCloud = false;
            cloudTitleColor = 0;
            userAppDisabled = false;
            standardAppDisabled = false;
            videoDisabled = false;
            hasSecondCloud = false;
            documentDisabled = false;
            sdUnselected = false;
            cloudVisibility = 0;
            sdTitleColor = 0;
            compressVisibility = 0;
            audioColor = 0;
            documentColor = 0;
            imageColor = 0;
            standardAppColor = 0;
            userAppColor = 0;
            videoColor = 0;
            firstCloudVisibility = 0;
            secondCloudVisibility = 0;
            otherCloudVisibility = 0;
        }
        // icons of enabled items: "part" when partially selected, "on" otherwise
        Drawable userAppDrawable;
        // 0x80000 is set only when the user app is not disabled, so the on or part icon is looked
        // up only then. Type 2 picks the part icon, and anything else picks the on icon.
        if ((dirtyFlags & 0x80000L) != 0) {
            boolean userAppPartial = userAppState == 2;
            if ((dirtyFlags & 0x80000L) != 0) {
                dirtyFlags = userAppPartial ? dirtyFlags | 0x1000000000L : dirtyFlags | 0x800000000L;
            }
            userAppDrawable = getDrawableFromResource(mUserAppIcon,
                    userAppPartial ? R.drawable.backup_user_app_part : R.drawable.backup_user_app_on);
        } else {
            userAppDrawable = null;
        }
        Drawable imageDrawable;
        // Same pattern for the image row, through bit 0x2000.
        if ((dirtyFlags & 0x2000L) != 0) {
            boolean imagePartial = imageState == 2;
            if ((dirtyFlags & 0x2000L) != 0) {
                dirtyFlags = imagePartial ? dirtyFlags | 0x10000L : dirtyFlags | 0x8000L;
            }
            imageDrawable = getDrawableFromResource(mImageIcon, imagePartial ? R.drawable.backup_image_part : R.drawable.backup_image_on);
        } else {
            imageDrawable = null;
        }
        Drawable audioDrawable;
        // Audio skips the intermediate flag and tests type 2 inline.
        if ((dirtyFlags & 0x8000000000000000L) != 0) {
            audioDrawable = getDrawableFromResource(mAudioIcon,
                    audioState == 2 ? R.drawable.backup_audio_part : R.drawable.backup_audio_on);
        } else {
            audioDrawable = null;
        }
        Drawable documentDrawable;
        // Same pattern for the document row, through bit 0x200000.
        if ((dirtyFlags & 0x200000L) != 0) {
            boolean documentPartial = documentState == 2;
            if ((dirtyFlags & 0x200000L) != 0) {
                dirtyFlags = documentPartial ? dirtyFlags | 0x4000000L : dirtyFlags | 0x2000000L;
            }
            documentDrawable = getDrawableFromResource(mDocumentIcon,
                    documentPartial ? R.drawable.backup_document_part : R.drawable.backup_document_on);
        } else {
            documentDrawable = null;
        }
        Drawable standardAppDrawable;
        // The standard app row uses bit 0x80000000000000L, which is set only when that item is not
        // disabled.
        if ((dirtyFlags & 0x80000000000000L) != 0) {
            standardAppDrawable = getDrawableFromResource(mStandardAppIcon,
                    standardAppState == 2 ? R.drawable.backup_standard_app_part : R.drawable.backup_standard_app_on);
        } else {
            standardAppDrawable = null;
        }
        String secondCloudText;
        // This bit is set only when hasSecondCloud is true, so the list is non-null and index 1
        // lies inside it here.
        if ((dirtyFlags & 0x400000000000000L) != 0) {
            CloudInfo secondCloud = cloudInfos != null ? getFromList(cloudInfos, 1) : null;
            String cloudType;
            String cloudAccount;
            if (secondCloud != null) {
                cloudType = secondCloud.getCloudType();
                cloudAccount = secondCloud.getAccountName();
            } else {
                cloudAccount = null;
                cloudType = null;
            }
            String typeLabel = MultiCloudUtil2.getStorageTypeLabel(getRoot().getContext(), cloudType, true);
            String accountText = StringUtils.nullToEmpty(cloudAccount);
            // A missing account name becomes an empty string, so a cloud with type label X and no
            // account shows as "X:". With account Y it shows "X:Y".
            secondCloudText = typeLabel + ":" + accountText;
        } else {
            secondCloudText = null;
        }
        Drawable videoDrawable;
        // The video on or part icon is built only when bit 0x80000000 says the item is not
        // disabled.
        if ((dirtyFlags & 0x80000000L) != 0) {
            boolean videoPartial = videoState == 2;
            if ((dirtyFlags & 0x80000000L) != 0) {
                dirtyFlags = videoPartial ? dirtyFlags | 0x100000000000L : dirtyFlags | 0x80000000000L;
            }
            videoDrawable = getDrawableFromResource(mVideoIcon, videoPartial ? R.drawable.backup_video_part : R.drawable.backup_video_on);
        } else {
            videoDrawable = null;
        }
        String firstCloudText;
        // Bit 0x10000000000000L is set only when hasFirstCloud is true, so index 0 exists here.
        if ((dirtyFlags & 0x10000000000000L) != 0) {
            CloudInfo firstCloud = cloudInfos != null ? getFromList(cloudInfos, 0) : null;
            String cloudType;
            String cloudAccount;
            if (firstCloud != null) {
                cloudType = firstCloud.getCloudType();
                cloudAccount = firstCloud.getAccountName();
            } else {
                cloudAccount = null;
                cloudType = null;
            }
            String typeLabel = MultiCloudUtil2.getStorageTypeLabel(getRoot().getContext(), cloudType, true);
            String accountText = StringUtils.nullToEmpty(cloudAccount);
            firstCloudText = typeLabel + ":" + accountText;
        } else {
            firstCloudText = null;
        }
        // disabled items show the "off" icon
        long imageMask = dirtyFlags & 0x1021L;
        // A disabled image swaps the on or part drawable for the off icon. When the image mask is
        // clear the value is null and is not applied.
        Drawable imageIcon = imageMask != 0
                ? imageDisabled ? getDrawableFromResource(mImageIcon, R.drawable.backup_image_off) : imageDrawable
                : null;
        long userAppMask = dirtyFlags & 0x1201L;
        // User app and video reuse their drawable variable: it keeps the on or part icon unless
        // the item is disabled, in which case the off icon replaces it.
        if (userAppMask != 0) {
            if (userAppDisabled) {
                userAppDrawable = getDrawableFromResource(mUserAppIcon, R.drawable.backup_user_app_off);
            }
        } else {
            userAppDrawable = null;
        }
        long documentMask = dirtyFlags & 0x1101L;
        Drawable documentIcon = documentMask != 0
                ? documentDisabled ? getDrawableFromResource(mDocumentIcon, R.drawable.backup_document_off) : documentDrawable
                : null;
        long videoMask = dirtyFlags & 0x1041L;
        if (videoMask != 0) {
            if (videoDisabled) {
                videoDrawable = getDrawableFromResource(mVideoIcon, R.drawable.backup_video_off);
            }
        } else {
            videoDrawable = null;
        }
        // Missing clouds get empty text rather than null, so an earlier cloud name does not stay
        // in a label that is now hidden.
        long cloudMask = dirtyFlags & 0x1009L;
        if (cloudMask != 0) {
            if (!hasFirstCloud) {
                firstCloudText = "";
            }
            if (!hasSecondCloud) {
                secondCloudText = "";
            }
        } else {
            secondCloudText = null;
            firstCloudText = null;
        }
        long standardAppMask = dirtyFlags & 0x1011L;
        Drawable standardAppIcon = standardAppMask != 0
                ? standardAppDisabled ? getDrawableFromResource(mStandardAppIcon, R.drawable.backup_standard_app_off) : standardAppDrawable
                : null;
        long audioMask = dirtyFlags & 0x1081L;
        Drawable audioIcon = audioMask != 0
                ? audioDisabled ? getDrawableFromResource(mAudioIcon, R.drawable.backup_audio_off) : audioDrawable
                : null;
        // The location views change together under mask 0x1005, so a mode change or full refresh
        // sets the titles, destination text, dividers and compress row in one step.
        if ((dirtyFlags & 0x1005L) != 0) {
            // Only the unselected title stays enabled. A disabled view does not fire its click
            // listener, so tapping the already selected title does nothing.
            mTitleCloud.setEnabled(cloudUnselected);
            mTitleCloud.setTextColor(cloudTitleColor);
            mTitleSd.setEnabled(sdUnselected);
            mTitleSd.setTextColor(sdTitleColor);
            android.databinding.adapters.TextViewBindingAdapter.setText(mLabelDestination, destinationText);
            mDividerTop.setVisibility(cloudVisibility);
            // The compress row and the bottom divider share one visibility, while the top divider
            // follows the cloud destination row.
            mRowCompress.setVisibility(compressVisibility);
            mDividerBottom.setVisibility(compressVisibility);
            mRowDestination.setVisibility(cloudVisibility);
        }
        // Listeners and the three fixed labels are set only on a full refresh, because their
        // values never depend on the info.
        if ((dirtyFlags & 0x1000L) != 0) {
            mTitleCloud.setOnClickListener(mOnClickTitleCloud);
            mTitleSd.setOnClickListener(mOnClickTitleSd);
            mButtonStandardApp.setOnClickListener(mOnClickButtonStandardApp);
            mRowImage.setOnClickListener(mOnClickRowImage);
            mButtonImage.setOnClickListener(mOnClickButtonImage);
            mRowVideo.setOnClickListener(mOnClickRowVideo);
            mButtonVideo.setOnClickListener(mOnClickButtonVideo);
            mRowAudio.setOnClickListener(mOnClickRowAudio);
            mButtonAudio.setOnClickListener(mOnClickButtonAudio);
            mRowDocument.setOnClickListener(mOnClickRowDocument);
            mButtonDocument.setOnClickListener(mOnClickButtonDocument);
            mRowUserApp.setOnClickListener(mOnClickRowUserApp);
            mButtonUserApp.setOnClickListener(mOnClickButtonUserApp);
            mRowPassword.setOnClickListener(mOnClickRowPassword);
            mRowFilename.setOnClickListener(mOnClickRowFilename);
            // Each fixed label is a resource word plus a separator, and the password line uses the
            // same separator string.
            android.databinding.adapters.TextViewBindingAdapter.setText(mLabelFilename,
                    mLabelFilename.getResources().getString(R.string.word_filename)
                    + mLabelFilename.getResources().getString(R.string.word_separator_backup_item_info));
            mRowSaveLimit.setOnClickListener(mOnClickRowSaveLimit);
            android.databinding.adapters.TextViewBindingAdapter.setText(mLabelSaveLimit,
                    mLabelSaveLimit.getResources().getString(R.string.label_save_limit_of_standard_app)
                    + mLabelSaveLimit.getResources().getString(R.string.word_separator_backup_item_info));
            mRowCompress.setOnClickListener(mOnClickRowCompress);
            android.databinding.adapters.TextViewBindingAdapter.setText(mLabelCompress,
                    mLabelCompress.getResources().getString(R.string.label_compress_image_after_backup)
                    + mLabelCompress.getResources().getString(R.string.word_separator_backup_item_info));
            mButtonSave.setOnClickListener(mOnClickButtonSave);
            mRowDestination.setOnClickListener(mOnClickRowDestination);
            mRowStandardApp.setOnClickListener(mOnClickRowStandardApp);
        }
        // Each item's icon and color are applied only when that item's own mask is set, so a
        // change to one item leaves the other rows' views alone.
        if (audioMask != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(mAudioIcon, audioIcon);
            mLabelAudio.setTextColor(audioColor);
        }
        if (documentMask != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(mDocumentIcon, documentIcon);
            mLabelDocument.setTextColor(documentColor);
        }
        if (imageMask != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(mImageIcon, imageIcon);
            mLabelImage.setTextColor(imageColor);
        }
        if (standardAppMask != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(mStandardAppIcon, standardAppIcon);
            mLabelStandardApp.setTextColor(standardAppColor);
        }
        if (userAppMask != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(mUserAppIcon, userAppDrawable);
            mLabelUserApp.setTextColor(userAppColor);
        }
        if (videoMask != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(mVideoIcon, videoDrawable);
            mLabelVideo.setTextColor(videoColor);
        }
        // Rewritten only when bit 0x400, the whole info or a full refresh is dirty.
        if ((dirtyFlags & 0x1401L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(mLabelPassword, passwordText);
        }
        // The name from getName goes to the item info label, not to the filename label, which
        // holds only the fixed word and separator.
        if ((dirtyFlags & 0x1801L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(mLabelItemInfo, fileName);
        }
        // All three cloud labels update together, so text and visibility stay in step; hidden
        // labels still receive their text.
        if (cloudMask != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(mLabelFirstCloud, firstCloudText);
            mLabelFirstCloud.setVisibility(firstCloudVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(mLabelSecondCloud, secondCloudText);
            mLabelSecondCloud.setVisibility(secondCloudVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(mLabelOtherCloud, otherCloudText);
            mLabelOtherCloud.setVisibility(otherCloudVisibility);
        }
    }

    // dispatches a click to the activity handler for the listener's source id
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Source ids follow the constructor: 1 and 2 are the two titles and 3 is the destination
        // row. Ids 4 to 15 are the six item rows and their buttons in pairs, then 16 password, 17
        // filename, 18 save limit, 19 compress and 20 the save button.
        switch (sourceId) {
            case 1: {
                // mActivity is read at click time. A null activity, as before setActivity, makes
                // the click do nothing.
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.selectDataGroupA();
                }
                break;
            }
            case 2: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.selectDataGroupB();
                }
                break;
            }
            case 3: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.openCloudLocation();
                }
                break;
            }
            case 4: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    // A row click calls a toggle method, while the button in the same row (id 5
                    // here) calls the matching openItemSelection method.
                    activity.toggleFlagA();
                }
                break;
            }
            case 5: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.openItemSelectionA();
                }
                break;
            }
            case 6: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.toggleFlagB();
                }
                break;
            }
            case 7: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.openItemSelectionB();
                }
                break;
            }
            case 8: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.toggleFlagC();
                }
                break;
            }
            case 9: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.openItemSelectionC();
                }
                break;
            }
            case 10: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.toggleFlagD();
                }
                break;
            }
            case 11: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.openItemSelectionD();
                }
                break;
            }
            case 12: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.toggleFlagE();
                }
                break;
            }
            case 13: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.openItemSelectionE();
                }
                break;
            }
            case 14: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.toggleFlagF();
                }
                break;
            }
            case 15: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.openItemSelectionF();
                }
                break;
            }
            case 16: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.openPasswordInput();
                }
                break;
            }
            case 17: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.openFileNameInput();
                }
                break;
            }
            case 18: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    // The save limit row calls openGenerationsSelection.
                    activity.openGenerationsSelection();
                }
                break;
            }
            case 19: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.openCompressionSelection();
                }
                break;
            }
            case 20: {
                BackupDetailSettingActivity activity = mActivity;
                if (activity != null) {
                    // The save button, id 20, calls closeScreen.
                    activity.closeScreen();
                }
                break;
            }
            // An unknown source id does nothing.
            default:
                break;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true only for ids 2 and 60, the same ids the setters announce. Any other id
        // returns false, so the caller learns this layout has no such variable.
        boolean variableSet = true;
        if (2 == variableId) {
            // The cast throws ClassCastException if the object has another type.
            setActivity((BackupDetailSettingActivity) variable);
        }
        else if (60 == variableId) {
            // Going through setInfo keeps the change registration in step with the stored field.
            setInfo((OnMemoryBackupInfo) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
