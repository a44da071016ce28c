/*
 * Binds the backup menu screen's views to an OnMemoryBackupInfo and a BackupMenuActivity, and
 * keeps them in step through a bit mask of pending changes. Setters and property-change callbacks
 * only set bits in mDirtyFlags and ask for a rebind. executeBindings later copies and clears the
 * mask, works out each value whose inputs changed, and writes only to the views those bits cover.
 * Bit 1 stands for a new backup info, bit 2 for a new activity, bits 4 to 512 for single
 * properties of the observed backup info, and bit 1024 for a full refresh. Clicks on the cloud
 * icon and the backup button are passed to the activity.
 */
package jp.co.milarix.backup.databinding;

import android.content.res.Resources;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupMenuActivity;
import jp.co.milarix.backup.util.BackupDataSelectState;
import jp.co.milarix.backup.util.CloudInfo;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.OnMemoryBackupInfo;
import jp.co.milarix.common.StringUtils;

public class BackupMenuBinding extends android.databinding.ViewDataBinding  implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    /**
     * Both tables are null: this layout has no included layouts and no views located by id, so
     * mapBindings finds all 15 views by their binding tags.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Only the button and the check box are public; the other views are reached only through the
     * bindings below.
     */
    public final Button backupButton;
    public final CheckBox checkBox;
    private final LinearLayout storageLayout;
    private final TextView storageTitle;
    private final TextView audioText;
    private final TextView documentText;
    private final TextView quatefenText;
    private final ImageView imageIcon;
    private final LinearLayout storageRow;
    private final TextView otherCloudText;
    private final TextView cloudInfoText;
    private final TextView otherCloudCountText;
    private final TextView standardAppText;
    private final TextView imageText;
    private final TextView videoText;
    /**
     * Both listeners forward to _internalCallbackOnClick with ids 1 and 2, so a click always reads
     * the activity field as it stands at click time.
     */
    private final android.view.View.OnClickListener firstClickListener;
    private final android.view.View.OnClickListener secondClickListener;

    // General Variables
    private long mDirtyFlags = -1L;
    /**
     * Observed as local field 0 through updateRegistration, so its property changes come back
     * through onFieldChange with localFieldId 0.
     */
    private OnMemoryBackupInfo backupInfo;
    private BackupMenuActivity activity;
    // End General Variables

    public BackupMenuBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The last argument is 1 because exactly one observable variable, the backup info, is
        // watched.
        super(bindingComponent, root, 1);
        // The indices used below are the binding-tag positions in the layout: 0 is the outer
        // storage layout and 14 is the backup button.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.backupButton = (Button) bindings[14];
        // Each bound view's tag is cleared once its view has been picked up, so the binding tag
        // does not stay on the view.
        this.backupButton.setTag(null);
        this.checkBox = (CheckBox) bindings[13];
        this.checkBox.setTag(null);
        this.storageLayout = (LinearLayout) bindings[0];
        this.storageLayout.setTag(null);
        this.storageTitle = (TextView) bindings[1];
        this.storageTitle.setTag(null);
        this.audioText = (TextView) bindings[10];
        this.audioText.setTag(null);
        this.documentText = (TextView) bindings[11];
        this.documentText.setTag(null);
        this.quatefenText = (TextView) bindings[12];
        this.quatefenText.setTag(null);
        this.imageIcon = (ImageView) bindings[2];
        this.imageIcon.setTag(null);
        this.storageRow = (LinearLayout) bindings[3];
        this.storageRow.setTag(null);
        this.otherCloudText = (TextView) bindings[4];
        this.otherCloudText.setTag(null);
        this.cloudInfoText = (TextView) bindings[5];
        this.cloudInfoText.setTag(null);
        this.otherCloudCountText = (TextView) bindings[6];
        this.otherCloudCountText.setTag(null);
        this.standardAppText = (TextView) bindings[7];
        this.standardAppText.setTag(null);
        this.imageText = (TextView) bindings[8];
        this.imageText.setTag(null);
        this.videoText = (TextView) bindings[9];
        this.videoText.setTag(null);
        // Links the root view to this binding so the binding can be found again from the layout.
        setRootTag(root);
        // listeners
        this.firstClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        this.secondClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Needed so the first executeBindings pass fills every view and attaches the listeners,
        // which are written only when bit 1024 is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 1024 (0x400) is part of every mask tested in
                // executeBindings, so this one bit already forces every view group to refresh.
                mDirtyFlags = 1024L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, including the -1 that the field starts with before the
            // constructor calls invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets bit 2. executeBindings tests no mask that contains bit 2, so a new activity changes no
     * view; the click handlers pick it up at the next click.
     */
    public void setActivity(BackupMenuActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            // The mask is guarded by this object's lock because a setter may run on another thread
            // while executeBindings copies and clears it.
            mDirtyFlags |= 2L;
        }
        // 2 is the same variable id that setVariable maps to this setter.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setBackupInfo(OnMemoryBackupInfo BackupInfo) {
        // Stops watching the previous backup info and watches the new one as local field 0; a null
        // argument leaves nothing watched.
        updateRegistration(0, BackupInfo);
        this.backupInfo = BackupInfo;
        synchronized(this) {
            mDirtyFlags |= 1L;
        }
        // 60 is the same variable id that setVariable maps to setBackupInfo.
        notifyPropertyChanged(60);
        super.requestRebind();
    }

    public OnMemoryBackupInfo getBackupInfo() {
        return backupInfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the backup info, is registered, so any other id reports no change
        // and no rebind follows.
        switch (localFieldId) {
            case 0 :
                return handleFieldChange((OnMemoryBackupInfo) object, fieldId);
        }
        return false;
    }

    // Maps property ids of the observed backup info to the dirty flag of the views that depend on them.
    private boolean handleFieldChange(OnMemoryBackupInfo object, int fieldId) {
        // Returning true tells the base class to schedule a rebind. An unlisted property id
        // returns false, so a change to it refreshes nothing. Id 0 marks every view that reads the
        // backup info, because bit 1 is in every mask.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 1L;
                }
                return true;
            }
            // Bit 4 drives only the storage group, mask 0x405: title icon, title text, cloud icon
            // and storage row.
            case 81: {
                synchronized(this) {
                    mDirtyFlags |= 4L;
                }
                return true;
            }
            // Bit 8 drives only the cloud list group, mask 0x409.
            case 20: {
                synchronized(this) {
                    mDirtyFlags |= 8L;
                }
                return true;
            }
            // Bits 16, 32, 64, 128, 256 and 512 each drive one category view: standard app, image,
            // video, audio, document and quatefen, in that order.
            case 79: {
                synchronized(this) {
                    mDirtyFlags |= 16L;
                }
                return true;
            }
            case 45: {
                synchronized(this) {
                    mDirtyFlags |= 32L;
                }
                return true;
            }
            case 91: {
                synchronized(this) {
                    mDirtyFlags |= 64L;
                }
                return true;
            }
            case 6: {
                synchronized(this) {
                    mDirtyFlags |= 128L;
                }
                return true;
            }
            case 25: {
                synchronized(this) {
                    mDirtyFlags |= 256L;
                }
                return true;
            }
            case 89: {
                synchronized(this) {
                    mDirtyFlags |= 512L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Copies and clears the mask under the lock. A change that arrives while views are
            // being written sets fresh bits and brings a later pass, so it is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        BackupMenuActivity activity = this.activity;
        OnMemoryBackupInfo backupInfo = this.backupInfo;
        // 0x400 is set only by invalidateAll, at construction or on a full refresh.
        long initialFlags = dirtyFlags & 0x400L;
        int checkBoxVisibility;
        if (initialFlags != 0L) {
            // The schedule is read only on a full refresh, so the check box does not follow later
            // schedule changes until invalidateAll is called again.
            boolean autoBackupOn = jp.co.milarix.backup.util.AutoBackupScheduleUtil.hasSchedule();
            if (initialFlags != 0L) {
                // The high bits set here and in the blocks below record which branch was chosen.
                // Only 0x100000000 and 0x40000000000, set by the cloud list block, are tested
                // again later.
                dirtyFlags = autoBackupOn ? dirtyFlags | 0x400000000L : dirtyFlags | 0x200000000L;
            }
            // the check box is hidden while the auto backup schedule is on
            checkBoxVisibility = autoBackupOn ? View.GONE : View.VISIBLE;
        } else {
            // Placeholder; the check box is only written under the same 0x400 test, so this value
            // is never applied.
            checkBoxVisibility = 0;
        }
        Drawable storageDrawable;
        String storageLabel;
        Drawable audioDrawable;
        List<CloudInfo> cloudInfoList;
        String otherCloudCountLabel;
        Drawable standardAppDrawable;
        Drawable imageDrawable;
        Drawable videoDrawable;
        boolean hasFirstCloud;
        int storageRowVisibility;
        int imageIconVisibility;
        boolean hasSecondCloud;
        int otherCloudVisibility;
        int cloudInfoVisibility;
        int otherCloudCountVisibility;
        int standardAppTextColor;
        int imageTextColor;
        int videoTextColor;
        Drawable documentDrawable;
        Drawable quatefenDrawable;
        int documentTextColor;
        int audioTextColor;
        int quatefenTextColor;
        // 0x7fd is every low bit except 2, the activity bit. If only the activity changed, no view
        // value is worked out here.
        if ((dirtyFlags & 0x7fdL) != 0L) {
            long storageFlags = dirtyFlags & 0x405L;
            if (storageFlags != 0L) {
                // A null backup info counts as mode 0, so it falls to the local branch. Mode 14
                // selects the cloud icon, the cloud label and a visible storage row.
                boolean isCloud = (backupInfo != null ? backupInfo.getMode() : 0) == 14;
                if (storageFlags != 0L) {
                    dirtyFlags = isCloud ? dirtyFlags | 0x40000L | 0x100000000000L | 0x400000000000L | 0x10000000000000L
                            : dirtyFlags | 0x20000L | 0x80000000000L | 0x200000000000L | 0x8000000000000L;
                }
                storageDrawable = isCloud ? getDrawableFromResource(storageTitle, R.drawable.backup_location_cloud) : getDrawableFromResource(storageTitle, R.drawable.backup_location_sd);
                storageRowVisibility = isCloud ? View.VISIBLE : View.GONE;
                Resources resources = storageTitle.getResources();
                storageLabel = resources.getString(isCloud ? R.string.label_storage_group_type_cloud : R.string.label_storage_group_type_local);
                // The cloud icon becomes INVISIBLE, not GONE, in local mode, so it keeps its space
                // in the layout.
                imageIconVisibility = isCloud ? View.VISIBLE : View.INVISIBLE;
            } else {
                storageDrawable = null;
                storageLabel = null;
                storageRowVisibility = 0;
                imageIconVisibility = 0;
            }
            long audioFlags = dirtyFlags & 0x481L;
            if (audioFlags != 0L) {
                // Every category follows the same rule: a null backup info or a null state counts
                // as type 0, so only type 1 switches to the off icon and the disabled text colour.
                // Here getState4 feeds the audio view.
                BackupDataSelectState state = backupInfo != null ? backupInfo.getState4() : null;
                boolean audioOff = (state != null ? state.getType() : 0) == 1;
                if (audioFlags != 0L) {
                    dirtyFlags = audioOff ? dirtyFlags | 0x40000000L | 0x4000000000000L : dirtyFlags | 0x20000000L | 0x2000000000000L;
                }
                audioDrawable = getDrawableFromResource(audioText, audioOff ? R.drawable.ic_backup_menu_audio_off : R.drawable.ic_backup_menu_audio_on);
                audioTextColor = getColorFromResource(audioText, audioOff ? R.color.text_dark_disabled : R.color.backup_text_color);
            } else {
                audioDrawable = null;
                audioTextColor = 0;
            }
            long cloudListFlags = dirtyFlags & 0x409L;
            if (cloudListFlags != 0L) {
                cloudInfoList = backupInfo != null ? backupInfo.getClouds() : null;
                int size = cloudInfoList != null ? cloudInfoList.size() : 0;
                // Example: with 3 clouds all three flags are true and otherCloudCount is 1. With 1
                // cloud only hasFirstCloud is true and otherCloudCount is -1, but that label's
                // view is then GONE. With a null or empty list everything is false.
                boolean hasOtherClouds = 2 < size;
                hasSecondCloud = 1 < size;
                // The count shown is the number of clouds past the first two.
                int otherCloudCount = size - 2;
                hasFirstCloud = size > 0;
                if (cloudListFlags != 0L) {
                    if (hasOtherClouds) {
                        dirtyFlags |= 0x1000000L;
                    } else {
                        dirtyFlags |= 0x800000L;
                    }
                }
                // Re-tests the same mask the enclosing block already matched, so it always holds
                // here.
                if ((dirtyFlags & 0x409L) != 0L) {
                    if (hasSecondCloud) {
                        // 0x40000000000 is set only when at least two clouds exist, so the later
                        // block reads index 1 only then.
                        dirtyFlags = dirtyFlags | 0x4000L | 0x40000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x2000L | 0x20000000000L;
                    }
                }
                if ((dirtyFlags & 0x409L) != 0L) {
                    if (hasFirstCloud) {
                        // 0x100000000 is set only when at least one cloud exists, so the later
                        // block reads index 0 only then.
                        dirtyFlags = dirtyFlags | 0x100000L | 0x100000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x80000L | 0x80000000L;
                    }
                }
                otherCloudCountVisibility = hasOtherClouds ? View.VISIBLE : View.GONE;
                cloudInfoVisibility = hasSecondCloud ? View.VISIBLE : View.GONE;
                // The string is built whenever this block runs, even when it will be hidden.
                otherCloudCountLabel = otherCloudCountText.getResources().getString(R.string.label_other_cloud_count, Integer.valueOf(otherCloudCount));
                otherCloudVisibility = hasFirstCloud ? View.VISIBLE : View.GONE;
            } else {
                otherCloudCountLabel = null;
                cloudInfoList = null;
                hasFirstCloud = false;
                cloudInfoVisibility = 0;
                otherCloudVisibility = 0;
                hasSecondCloud = false;
                otherCloudCountVisibility = 0;
            }
            long videoFlags = dirtyFlags & 0x441L;
            if (videoFlags != 0L) {
                BackupDataSelectState state = backupInfo != null ? backupInfo.getState3() : null;
                boolean videoOff = (state != null ? state.getType() : 0) == 1;
                if (videoFlags != 0L) {
                    dirtyFlags = videoOff ? dirtyFlags | 0x1000000000000L | 0x40000000000000L : dirtyFlags | 0x800000000000L | 0x20000000000000L;
                }
                videoDrawable = getDrawableFromResource(videoText, videoOff ? R.drawable.ic_backup_menu_video_off : R.drawable.ic_backup_menu_video_on);
                videoTextColor = getColorFromResource(videoText, videoOff ? R.color.text_dark_disabled : R.color.backup_text_color);
            } else {
                videoDrawable = null;
                videoTextColor = 0;
            }
            // The remaining category blocks differ only in mask bit, state getter and resources:
            // getState6 for quatefen, getState1 for standard app, getState5 for document and
            // getState2 for image.
            long quatefenFlags = dirtyFlags & 0x601L;
            if (quatefenFlags != 0L) {
                BackupDataSelectState state = backupInfo != null ? backupInfo.getState6() : null;
                boolean quatefenOff = (state != null ? state.getType() : 0) == 1;
                if (quatefenFlags != 0L) {
                    if (quatefenOff) {
                        dirtyFlags = dirtyFlags | 0x1000L | 0x4000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x800L | 0x2000000L;
                    }
                }
                quatefenDrawable = getDrawableFromResource(quatefenText, quatefenOff ? R.drawable.ic_backup_menu_quatefen_off : R.drawable.ic_backup_menu_quatefen_on);
                quatefenTextColor = getColorFromResource(quatefenText, quatefenOff ? R.color.text_dark_disabled : R.color.backup_text_color);
            } else {
                quatefenDrawable = null;
                quatefenTextColor = 0;
            }
            long standardAppFlags = dirtyFlags & 0x411L;
            if (standardAppFlags != 0L) {
                BackupDataSelectState state = backupInfo != null ? backupInfo.getState1() : null;
                boolean standardAppOff = (state != null ? state.getType() : 0) == 1;
                if (standardAppFlags != 0L) {
                    if (standardAppOff) {
                        dirtyFlags = dirtyFlags | 0x10000L | 0x1000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x8000L | 0x800000000L;
                    }
                }
                standardAppDrawable = getDrawableFromResource(standardAppText, standardAppOff ? R.drawable.ic_backup_menu_standard_app_off : R.drawable.ic_backup_menu_standard_app_on);
                standardAppTextColor = getColorFromResource(standardAppText, standardAppOff ? R.color.text_dark_disabled : R.color.backup_text_color);
            } else {
                standardAppDrawable = null;
                standardAppTextColor = 0;
            }
            long documentFlags = dirtyFlags & 0x501L;
            if (documentFlags != 0L) {
                BackupDataSelectState state = backupInfo != null ? backupInfo.getState5() : null;
                boolean documentOff = (state != null ? state.getType() : 0) == 1;
                if (documentFlags != 0L) {
                    if (documentOff) {
                        dirtyFlags = dirtyFlags | 0x10000000L | 0x4000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x8000000L | 0x2000000000L;
                    }
                }
                documentTextColor = getColorFromResource(documentText, documentOff ? R.color.text_dark_disabled : R.color.backup_text_color);
                documentDrawable = getDrawableFromResource(documentText, documentOff ? R.drawable.ic_backup_menu_document_off : R.drawable.ic_backup_menu_document_on);
            } else {
                documentDrawable = null;
                documentTextColor = 0;
            }
            long imageFlags = dirtyFlags & 0x421L;
            if (imageFlags != 0L) {
                BackupDataSelectState state = backupInfo != null ? backupInfo.getState2() : null;
                boolean imageOff = (state != null ? state.getType() : 0) == 1;
                if (imageFlags != 0L) {
                    dirtyFlags = imageOff ? dirtyFlags | 0x400000L | 0x10000000000L : dirtyFlags | 0x200000L | 0x8000000000L;
                }
                imageTextColor = getColorFromResource(imageText, imageOff ? R.color.text_dark_disabled : R.color.backup_text_color);
                imageDrawable = getDrawableFromResource(imageText, imageOff ? R.drawable.ic_backup_menu_image_off : R.drawable.ic_backup_menu_image_on);
            } else {
                imageDrawable = null;
                imageTextColor = 0;
            }
        } else {
            documentDrawable = null;
            quatefenDrawable = null;
            storageDrawable = null;
            storageLabel = null;
            audioDrawable = null;
            cloudInfoList = null;
            otherCloudCountLabel = null;
            standardAppDrawable = null;
            imageDrawable = null;
            videoDrawable = null;
            hasFirstCloud = false;
            storageRowVisibility = 0;
            imageIconVisibility = 0;
            documentTextColor = 0;
            audioTextColor = 0;
            hasSecondCloud = false;
            quatefenTextColor = 0;
            otherCloudVisibility = 0;
            cloudInfoVisibility = 0;
            otherCloudCountVisibility = 0;
            standardAppTextColor = 0;
            imageTextColor = 0;
            videoTextColor = 0;
        }
        String secondCloudText;
        // Builds the second cloud's text only when the list has at least two entries, as recorded
        // by the branch bit above.
        if ((dirtyFlags & 0x40000000000L) != 0L) {
            CloudInfo cloudInfo = cloudInfoList != null ? getFromList(cloudInfoList, 1) : null;
            String type;
            String path;
            if (cloudInfo != null) {
                type = cloudInfo.getCloudType();
                path = cloudInfo.getAccountName();
            } else {
                type = null;
                path = null;
            }
            // The text is the storage type label, a colon, then the account name, which goes
            // through StringUtils.nullToEmpty before it is joined on.
            String typeLabel = MultiCloudUtil2.getStorageTypeLabel(getRoot().getContext(), type, true);
            String pathText = StringUtils.nullToEmpty(path);
            secondCloudText = (typeLabel + ":") + pathText;
        } else {
            secondCloudText = null;
        }
        String firstCloudText;
        // Same as the second cloud's text, but for the entry at index 0, built only when the list
        // is not empty.
        if ((dirtyFlags & 0x100000000L) != 0L) {
            CloudInfo cloudInfo = cloudInfoList != null ? getFromList(cloudInfoList, 0) : null;
            String type;
            String path;
            if (cloudInfo != null) {
                type = cloudInfo.getCloudType();
                path = cloudInfo.getAccountName();
            } else {
                type = null;
                path = null;
            }
            String typeLabel = MultiCloudUtil2.getStorageTypeLabel(getRoot().getContext(), type, true);
            String pathText = StringUtils.nullToEmpty(path);
            firstCloudText = (typeLabel + ":") + pathText;
        } else {
            firstCloudText = null;
        }
        // Re-reads the cloud list mask from the updated dirtyFlags; the branch bits added above do
        // not overlap 0x409, so the result matches the earlier test.
        long cloudListFlags = dirtyFlags & 0x409L;
        String firstCloudLabel;
        String secondCloudLabel;
        if (cloudListFlags != 0L) {
            // A missing cloud gets an empty string rather than null, so stale text is cleared even
            // though that view is also GONE.
            secondCloudLabel = hasSecondCloud ? secondCloudText : "";
            firstCloudLabel = hasFirstCloud ? firstCloudText : "";
        } else {
            firstCloudLabel = null;
            secondCloudLabel = null;
        }
        // Listeners and the check box are written only on a full refresh. The listener fields are
        // final, so setting them once is enough.
        if ((dirtyFlags & 0x400L) != 0L) {
            this.backupButton.setOnClickListener(secondClickListener);
            this.checkBox.setVisibility(checkBoxVisibility);
            this.imageIcon.setOnClickListener(firstClickListener);
        }
        // Each write group below uses the same mask as the block that worked out its values, so no
        // placeholder default is ever written to a view.
        if ((dirtyFlags & 0x405L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setDrawableLeft(this.storageTitle, storageDrawable);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.storageTitle, storageLabel);
            this.imageIcon.setVisibility(imageIconVisibility);
            this.storageRow.setVisibility(storageRowVisibility);
        }
        if ((dirtyFlags & 0x481L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.audioText, audioDrawable);
            this.audioText.setTextColor(audioTextColor);
        }
        if ((dirtyFlags & 0x501L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.documentText, documentDrawable);
            this.documentText.setTextColor(documentTextColor);
        }
        if ((dirtyFlags & 0x601L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.quatefenText, quatefenDrawable);
            this.quatefenText.setTextColor(quatefenTextColor);
        }
        if (cloudListFlags != 0L) {
            // The first cloud's text goes into otherCloudText and the second's into cloudInfoText;
            // each visibility flag follows the same size test as its text.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.otherCloudText, firstCloudLabel);
            this.otherCloudText.setVisibility(otherCloudVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.cloudInfoText, secondCloudLabel);
            this.cloudInfoText.setVisibility(cloudInfoVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.otherCloudCountText, otherCloudCountLabel);
            this.otherCloudCountText.setVisibility(otherCloudCountVisibility);
        }
        if ((dirtyFlags & 0x411L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.standardAppText, standardAppDrawable);
            this.standardAppText.setTextColor(standardAppTextColor);
        }
        if ((dirtyFlags & 0x421L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.imageText, imageDrawable);
            this.imageText.setTextColor(imageTextColor);
        }
        if ((dirtyFlags & 0x441L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.videoText, videoDrawable);
            this.videoText.setTextColor(videoTextColor);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // 1 comes from the cloud icon's listener and 2 from the backup button's; any other id is
        // ignored.
        switch(sourceId) {
            case 1: {
                BackupMenuActivity activity = this.activity;
                // A click before setActivity, or after the activity is set to null, does nothing.
                boolean activityNotNull = (activity) != (null);
                if (activityNotNull) {


                    activity.startCloudListLoad();
                }
                break;
            }
            case 2: {
                BackupMenuActivity activity = this.activity;
                boolean activityNotNull = (activity) != (null);
                if (activityNotNull) {


                    activity.startBackupFlow();
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids 2 and 60 match the notifyPropertyChanged calls in the setters. An unknown id returns
        // false, and a value of the wrong type fails the cast.
        if (2 == variableId) {
            setActivity((BackupMenuActivity) variable);
        }
        else if (60 == variableId) {
            setBackupInfo((OnMemoryBackupInfo) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
