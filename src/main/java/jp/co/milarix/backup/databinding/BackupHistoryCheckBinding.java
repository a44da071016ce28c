/*
 * Drives the backup history check screen from six BindingStatus items, a BindingOptions category
 * set, the activity and plain status, cloud, time and mode values. Each setter, and each change
 * reported by an observed item, ORs a bit into dirtyFlags and asks for a rebind. executeBindings()
 * then takes and clears the masks under the object lock. For the set bits it derives row
 * visibilities, "count / total" strings, date parts, error texts and category icons, and writes
 * them to the views. The constructor ends with invalidateAll(), so the first pass writes every
 * view. The activity is read for isTransferMenu() while texts are computed, and its
 * finishWithResult() runs when the retry button is clicked.
 */
package jp.co.milarix.backup.databinding;

import android.content.res.Resources;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.model2.BindingOptions;
import jp.co.milarix.backup.model2.BindingStatus;
import jp.co.milarix.backup.ui.activities.BackupHistoryCheckActivity;
import jp.co.milarix.common.DateFormats;

/**
 * Binds the backup history check screen: six item progress rows, ten category labels, the last
 * backup date, error texts and a retry button. Inputs mark bits in three dirty masks, and executeBindings()
 * recomputes only the views whose bits are set. Click callbacks arrive in _internalCallbackOnClick(int, View).
 */
public class BackupHistoryCheckBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    /**
     * No included layouts are passed to mapBindings(), so every view comes from the root's own
     * hierarchy.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to slots 47 to 53 of the bindings array. The views found this way are kept
     * as fields but never written by executeBindings().
     */
    private static final SparseIntArray viewIndexes = new SparseIntArray();
    
    static {
        viewIndexes.put(R.id.last_backup_time, 47);
        viewIndexes.put(R.id.img_backup_image, 48);
        viewIndexes.put(R.id.img_backup_video, 49);
        viewIndexes.put(R.id.img_backup_audio, 50);
        viewIndexes.put(R.id.img_backup_document, 51);
        viewIndexes.put(R.id.img_backup_user_app, 52);
        viewIndexes.put(R.id.img_backup_line_app, 53);
    }
    /**
     * Observed under local id 0. Its change notifications mark 0x1 for a whole-object change,
     * 0x4000 for field 36, 0x8000 for field 13 and 0x30000 for field 54.
     */
    private BindingStatus videoItem;
    /**
     * Observed under local id 1. Its bits are 0x2, 0x40000, 0x80000 and 0x300000, the video layout
     * moved up four bit positions.
     */
    private BindingStatus musicItem;
    /**
     * Observed under local id 3. Its bits are 0x8, 0x400000, 0x800000 and 0x3000000.
     */
    private BindingStatus imageItem;
    /**
     * Observed under local id 4. Its bits are 0x10, 0x4000000, 0x8000000 and 0x30000000. Its row
     * visibility is written to backupDetailContainer.
     */
    private BindingStatus audioItem;
    /**
     * Observed under local id 5. Its bits are 0x20, 0x40000000, 0x80000000 and 0x300000000. Its
     * sync state is gated by systemStatus, not status.
     */
    private BindingStatus documentItem;
    /**
     * Observed under local id 6. Its bits are 0x40, 0x400000000, 0x800000000 and 0x3000000000,
     * directly below the full-refresh bit 0x4000000000.
     */
    private BindingStatus userAppItem;
    /**
     * Held only for isTransferMenu() while error and retry views are computed, and for
     * finishWithResult() on a click. Null yields the cloud texts and no click action.
     */
    private BackupHistoryCheckActivity activity;
    /**
     * Observed under local id 2. Only its whole-object notification (field 0) is handled, and it
     * marks 0x4, which recomputes all ten category icons and colours at once.
     */
    private BindingOptions categories;
    /**
     * Bit 0x200. Zero hides statusText and syncDivider and forces the video, music, image and
     * audio rows to GONE, whatever their sync state.
     */
    private int status;
    /**
     * Bit 0x400. Zero hides syncStatusText and its divider and forces the document and user app
     * sync checks to false.
     */
    private int systemStatus;
    private int progressMax;
    /**
     * Bit 0x1000. A negative value shows dash placeholders, and zero or above is formatted into
     * year, month, day and time.
     */
    private long backupTime;
    /**
     * Bit 0x100. It swaps which of summaryRow and scrollView is visible and decides whether
     * isTransferMenu() can hide the retry button.
     */
    private boolean cloudEnabled;
    /**
     * Bit 0x2000. Zero hides historyList and lastBackupText, and any other value shows both.
     */
    private int visibilityMode;
    /**
     * Starts with every bit set, so hasPendingBindings() is true even before the constructor's
     * invalidateAll() narrows it to the single full-refresh bit.
     */
    private long dirtyFlags = -1L;
    /**
     * The stored high and extended masks stay zero once invalidateAll() has run, because setters
     * and field changes mark only dirtyFlags. The bits set in them during executeBindings() go to
     * local copies and last only for that pass.
     */
    private long dirtyFlagsHigh = -1L;
    private long dirtyFlagsExt = -1L;
    public final RecyclerView historyList;
    public final LinearLayout backupDetailContainer;
    public final TextView audioCountText;
    public final ProgressBar audioProgress;
    public final LinearLayout videoRow;
    public final TextView videoCountText;
    public final ProgressBar videoProgress;
    public final LinearLayout imageRow;
    public final TextView imageCountText;
    public final ProgressBar imageProgress;
    public final TextView userAppCountText;
    public final LinearLayout userAppRow;
    public final ProgressBar documentProgress;
    public final TextView documentCountText;
    public final LinearLayout documentRow;
    public final ProgressBar userAppProgress;
    public final LinearLayout musicRow;
    public final TextView musicCountText;
    public final ProgressBar musicProgress;
    public final Button retryButton;
    public final ImageView audioIcon;
    public final ImageView documentIcon;
    public final ImageView imageIcon;
    public final ImageView lineAppIcon;
    public final ImageView userAppIcon;
    public final ImageView videoIcon;
    public final TextView lastBackupText;
    public final TextView syncStatusText;
    public final LinearLayout lastBackupContainer;
    private final LinearLayout contentLayout;
    private final ScrollView scrollView;
    private final TextView mmsText;
    private final TextView bookmarkText;
    private final TextView systemText;
    private final TextView dictionaryText;
    private final TextView musicPlaylistText;
    private final TextView appListText;
    private final TextView statusText;
    private final View syncDivider;
    private final ImageView retryIcon;
    private final TextView yearText;
    private final TextView monthText;
    private final LinearLayout summaryRow;
    private final TextView errorDescriptionText;
    private final TextView errorNoteText1;
    private final TextView errorNoteText2;
    private final View retryDivider;
    private final TextView dayText;
    private final TextView timeText;
    private final TextView contactsText;
    private final TextView calendarText;
    private final TextView callHistoryText;
    public final View syncStatusDivider;
    public final TextView smsText;
    /**
     * A single listener with source id 1, assigned to retryButton only on a full refresh (bit
     * 0x4000000000).
     */
    private final View.OnClickListener retryClickListener;
    
    /**
     * The 7 passed to the superclass is the number of observed local ids, 0 to 6, used by the item
     * and category setters. The 54 given to mapBindings() is the size of the bindings array, slots
     * 0 to 53.
     */
    public BackupHistoryCheckBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 7);
        // Slots 0 to 46 are found through layout tags and slots 47 to 53 through the ids in
        // viewIndexes. Each cast below must match the view type in that slot, or construction
        // fails with a ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 54, sIncludes, viewIndexes);
        this.historyList = ((RecyclerView) bindings[40]);
        // Views located by tag have their tag reset to null here, while the six icons and
        // lastBackupContainer, found by id, keep theirs.
        this.historyList.setTag(null);
        this.backupDetailContainer = ((LinearLayout) bindings[25]);
        this.backupDetailContainer.setTag(null);
        this.audioCountText = ((TextView) bindings[26]);
        this.audioCountText.setTag(null);
        this.audioProgress = ((ProgressBar) bindings[27]);
        this.audioProgress.setTag(null);
        this.videoRow = ((LinearLayout) bindings[28]);
        this.videoRow.setTag(null);
        this.videoCountText = ((TextView) bindings[29]);
        this.videoCountText.setTag(null);
        this.videoProgress = ((ProgressBar) bindings[30]);
        this.videoProgress.setTag(null);
        this.imageRow = ((LinearLayout) bindings[19]);
        this.imageRow.setTag(null);
        this.imageCountText = ((TextView) bindings[20]);
        this.imageCountText.setTag(null);
        this.imageProgress = ((ProgressBar) bindings[21]);
        this.imageProgress.setTag(null);
        this.userAppCountText = ((TextView) bindings[34]);
        this.userAppCountText.setTag(null);
        this.userAppRow = ((LinearLayout) bindings[36]);
        this.userAppRow.setTag(null);
        this.documentProgress = ((ProgressBar) bindings[38]);
        this.documentProgress.setTag(null);
        this.documentCountText = ((TextView) bindings[37]);
        this.documentCountText.setTag(null);
        this.documentRow = ((LinearLayout) bindings[33]);
        this.documentRow.setTag(null);
        this.userAppProgress = ((ProgressBar) bindings[35]);
        this.userAppProgress.setTag(null);
        this.musicRow = ((LinearLayout) bindings[22]);
        this.musicRow.setTag(null);
        this.musicCountText = ((TextView) bindings[23]);
        this.musicCountText.setTag(null);
        this.musicProgress = ((ProgressBar) bindings[24]);
        this.musicProgress.setTag(null);
        this.retryButton = ((Button) bindings[46]);
        this.retryButton.setTag(null);
        // The icons are only looked up. Nothing in executeBindings() changes them, so they keep
        // whatever the layout gives them.
        this.audioIcon = ((ImageView) bindings[50]);
        this.documentIcon = ((ImageView) bindings[51]);
        this.imageIcon = ((ImageView) bindings[48]);
        this.lineAppIcon = ((ImageView) bindings[53]);
        this.userAppIcon = ((ImageView) bindings[52]);
        this.videoIcon = ((ImageView) bindings[49]);
        this.lastBackupText = ((TextView) bindings[39]);
        this.lastBackupText.setTag(null);
        this.syncStatusText = ((TextView) bindings[31]);
        this.syncStatusText.setTag(null);
        this.lastBackupContainer = ((LinearLayout) bindings[47]);
        this.contentLayout = ((LinearLayout) bindings[0]);
        this.contentLayout.setTag(null);
        this.scrollView = ((ScrollView) bindings[1]);
        this.scrollView.setTag(null);
        this.mmsText = ((TextView) bindings[11]);
        this.mmsText.setTag(null);
        this.bookmarkText = ((TextView) bindings[12]);
        this.bookmarkText.setTag(null);
        this.systemText = ((TextView) bindings[13]);
        this.systemText.setTag(null);
        this.dictionaryText = ((TextView) bindings[14]);
        this.dictionaryText.setTag(null);
        this.musicPlaylistText = ((TextView) bindings[15]);
        this.musicPlaylistText.setTag(null);
        this.appListText = ((TextView) bindings[16]);
        this.appListText.setTag(null);
        this.statusText = ((TextView) bindings[17]);
        this.statusText.setTag(null);
        this.syncDivider = ((View) bindings[18]);
        this.syncDivider.setTag(null);
        this.retryIcon = ((ImageView) bindings[2]);
        this.retryIcon.setTag(null);
        this.yearText = ((TextView) bindings[3]);
        this.yearText.setTag(null);
        this.monthText = ((TextView) bindings[4]);
        this.monthText.setTag(null);
        this.summaryRow = ((LinearLayout) bindings[41]);
        this.summaryRow.setTag(null);
        this.errorDescriptionText = ((TextView) bindings[42]);
        this.errorDescriptionText.setTag(null);
        this.errorNoteText1 = ((TextView) bindings[43]);
        this.errorNoteText1.setTag(null);
        this.errorNoteText2 = ((TextView) bindings[44]);
        this.errorNoteText2.setTag(null);
        this.retryDivider = ((View) bindings[45]);
        this.retryDivider.setTag(null);
        this.dayText = ((TextView) bindings[5]);
        this.dayText.setTag(null);
        this.timeText = ((TextView) bindings[6]);
        this.timeText.setTag(null);
        this.contactsText = ((TextView) bindings[7]);
        this.contactsText.setTag(null);
        this.calendarText = ((TextView) bindings[8]);
        this.calendarText.setTag(null);
        this.callHistoryText = ((TextView) bindings[9]);
        this.callHistoryText.setTag(null);
        this.syncStatusDivider = ((View) bindings[32]);
        this.syncStatusDivider.setTag(null);
        this.smsText = ((TextView) bindings[10]);
        this.smsText.setTag(null);
        // Attaches this binding to the root view, so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // Source id 1 comes back as sourceId in _internalCallbackOnClick(int, View).
        this.retryClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones start value with the full-refresh bit and schedules the first
        // pass, so every view is written once before any setter is used.
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized(this) {
                // Only the full-refresh bit is kept. Every mask tested in executeBindings() includes
                // 0x4000000000, so this one bit makes every view be rewritten and the other
                // pending bits can be dropped.
                dirtyFlags = 0x4000000000L;
                dirtyFlagsHigh = 0x0L;
                dirtyFlagsExt = 0x0L;
        }
        // Called outside the lock, so it only schedules a pass and does not run executeBindings()
        // while holding this object's monitor.
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
            if (dirtyFlagsHigh != 0) {
                return true;
            }
            if (dirtyFlagsExt != 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * updateRegistration() moves the observer for local id 0 to the new item, so later field
     * changes reach onChangeVideoItem(). Null removes the observer, and executeBindings() then
     * treats the item as max 0, progress 0, not syncing.
     */
    public void setVideoItem(BindingStatus VideoItem) {
        updateRegistration(0, VideoItem);
        this.videoItem = VideoItem;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // 24 is the same variable id that setVariable() maps to this setter.
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    
    public void setActivity(BackupHistoryCheckActivity Activity) {
        // The activity is not observed, so only replacing the reference marks bit 0x80. Its
        // isTransferMenu() result is read again only on a later pass.
        this.activity = Activity;
        synchronized(this) {
            dirtyFlags |= 0x80L;
        }
        // Id 2 matches the activity branch of setVariable(). The rebind request means the new
        // activity's isTransferMenu() is read on the next pass.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    
    /**
     * Same order as setVideoItem(): register under local id 1, store, mark 0x2, notify variable id
     * 90, request a rebind.
     */
    public void setMusicItem(BindingStatus MusicItem) {
        updateRegistration(1, MusicItem);
        this.musicItem = MusicItem;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(90);
        super.requestRebind();
    }
    
    /**
     * Registered under local id 2. Bit 0x4 makes the next pass read all ten isXxx() flags from the
     * new options, and a null value shows every category as disabled.
     */
    public void setCategories(BindingOptions Categories) {
        updateRegistration(2, Categories);
        this.categories = Categories;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(78);
        super.requestRebind();
    }
    
    /**
     * Registered under local id 3. Bit 0x8 recomputes the image count text, max, progress and row
     * visibility.
     */
    public void setImageItem(BindingStatus ImageItem) {
        updateRegistration(3, ImageItem);
        this.imageItem = ImageItem;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    public void setProgressMax(int max) {
        this.progressMax = max;
    }

    /**
     * Registered under local id 4. Bit 0x10 recomputes the audio count text, max, progress and the
     * backupDetailContainer visibility.
     */
    public void setAudioItem(BindingStatus AudioItem) {
        updateRegistration(4, AudioItem);
        this.audioItem = AudioItem;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    
    /**
     * Registered under local id 5. Bit 0x20 recomputes the document progress and count text and
     * the visibility written to userAppRow.
     */
    public void setDocumentItem(BindingStatus DocumentItem) {
        updateRegistration(5, DocumentItem);
        this.documentItem = DocumentItem;
        synchronized(this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }
    
    /**
     * Registered under local id 6. Bit 0x40 recomputes the user app count text and progress and
     * the visibility written to documentRow.
     */
    public void setUserAppItem(BindingStatus UserAppItem) {
        updateRegistration(6, UserAppItem);
        this.userAppItem = UserAppItem;
        synchronized(this) {
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(51);
        super.requestRebind();
    }
    
    /**
     * A plain int, so nothing is observed. Bit 0x200 alone re-evaluates the four status-gated
     * rows, because every one of their visibility masks contains 0x200.
     */
    public void setStatus(int Status) {
        this.status = Status;
        synchronized(this) {
            dirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }

    /**
     * Bit 0x400 is part of the document and user app row masks (0x4040000420 and 0x4400000440) and
     * of the syncStatusText mask.
     */
    public void setSystemStatus(int SystemStatus) {
        this.systemStatus = SystemStatus;
        synchronized(this) {
            dirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(87);
        super.requestRebind();
    }
    
    /**
     * Bit 0x100 drives both the summaryRow/scrollView swap and the retry visibility, whose mask
     * 0x4000000180 combines it with the activity bit 0x80.
     */
    public void setCloudEnabled(boolean CloudEnabled) {
        this.cloudEnabled = CloudEnabled;
        synchronized(this) {
            dirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }
    
    /**
     * Bit 0x1000 recomputes all four date parts together. Setting the same value again still marks
     * the bit and rewrites the texts.
     */
    public void setBackupTime(long BackupTime) {
        this.backupTime = BackupTime;
        synchronized(this) {
            dirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(52);
        super.requestRebind();
    }
    
    /**
     * Bit 0x2000 is the only input to the historyList and lastBackupText visibility.
     */
    public void setVisibilityMode(int VisibilityMode) {
        this.visibilityMode = VisibilityMode;
        synchronized(this) {
            dirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    
    /**
     * localFieldId is the id given to updateRegistration() by the setter. Returning true tells the
     * base class the change needs a rebind, and ids outside 0 to 6 return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVideoItem((BindingStatus) object, fieldId);
            case 1 :
                return onChangeMusicItem((BindingStatus) object, fieldId);
            case 2 :
                return onChangeCategories((BindingOptions) object, fieldId);
            case 3 :
                return onChangeImageItem((BindingStatus) object, fieldId);
            case 4 :
                return onChangeAudioItem((BindingStatus) object, fieldId);
            case 5 :
                return onChangeDocumentItem((BindingStatus) object, fieldId);
            case 6 :
                return onChangeUserAppItem((BindingStatus) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 is the whole-object notification and marks the same bit as setVideoItem(). Other
     * field ids mark narrower bits, so only the views that depend on them are rewritten.
     */
    private boolean onChangeVideoItem(BindingStatus VideoItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                dirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                dirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == 54) {
            synchronized(this) {
                dirtyFlags |= 0x30000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same layout as onChangeVideoItem() shifted four bits: field 36 marks 0x40000 for the row, 13
     * marks 0x80000 for progress and text, 54 marks 0x300000 for text and max.
     */
    private boolean onChangeMusicItem(BindingStatus MusicItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                dirtyFlags |= 0x40000L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                dirtyFlags |= 0x80000L;
            }
            return true;
        }
        else if (fieldId == 54) {
            synchronized(this) {
                dirtyFlags |= 0x300000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only the whole-object notification is handled. Any other field id from the options returns
     * false and schedules no pass.
     */
    private boolean onChangeCategories(BindingOptions Categories, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 36 marks 0x400000 for the image row, 13 marks 0x800000 for progress and text, and 54
     * marks 0x3000000 for text and max.
     */
    private boolean onChangeImageItem(BindingStatus ImageItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                dirtyFlags |= 0x400000L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                dirtyFlags |= 0x800000L;
            }
            return true;
        }
        else if (fieldId == 54) {
            synchronized(this) {
                dirtyFlags |= 0x3000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 36 marks 0x4000000 for the backupDetailContainer visibility, 13 marks 0x8000000 for
     * progress and text, and 54 marks 0x30000000 for text and max.
     */
    private boolean onChangeAudioItem(BindingStatus AudioItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                dirtyFlags |= 0x4000000L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                dirtyFlags |= 0x8000000L;
            }
            return true;
        }
        else if (fieldId == 54) {
            synchronized(this) {
                dirtyFlags |= 0x30000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 36 marks 0x40000000 for the visibility written to userAppRow, 13 marks 0x80000000, and
     * 54 marks 0x300000000.
     */
    private boolean onChangeDocumentItem(BindingStatus DocumentItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                dirtyFlags |= 0x40000000L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                dirtyFlags |= 0x80000000L;
            }
            return true;
        }
        else if (fieldId == 54) {
            synchronized(this) {
                dirtyFlags |= 0x300000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 36 marks 0x400000000 for the visibility written to documentRow, 13 marks 0x800000000,
     * and 54 marks 0x3000000000.
     */
    private boolean onChangeUserAppItem(BindingStatus UserAppItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                dirtyFlags |= 0x400000000L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                dirtyFlags |= 0x800000000L;
            }
            return true;
        }
        else if (fieldId == 54) {
            synchronized(this) {
                dirtyFlags |= 0x3000000000L;
            }
            return true;
        }
        return false;
    }
    
    @Override
    protected void executeBindings() {
        // Every write below is guarded by a mask test against the snapshot taken here. Each mask
        // includes the full-refresh bit 0x4000000000, so invalidateAll() makes every guard pass.
        long dirtyFlags;
        long dirtyFlagsHigh;
        long dirtyFlagsExt;
        // Copying and clearing under one lock means a setter that runs during the pass sets fresh
        // bits and schedules another pass, instead of its change being wiped out.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
            dirtyFlagsHigh = this.dirtyFlagsHigh;
            this.dirtyFlagsHigh = 0;
            dirtyFlagsExt = this.dirtyFlagsExt;
            this.dirtyFlagsExt = 0;
        }
        // Inputs are copied to locals once, so a single pass uses one consistent set of values
        // even if a setter replaces a field meanwhile.
        BindingStatus videoItem = this.videoItem;
        BackupHistoryCheckActivity activity = this.activity;
        BindingStatus musicItem = this.musicItem;
        boolean cloudEnabled = this.cloudEnabled;
        int status = this.status;
        int systemStatus = this.systemStatus;
        BindingOptions categories = this.categories;
        BindingStatus imageItem = this.imageItem;
        long backupTime = this.backupTime;
        BindingStatus audioItem = this.audioItem;
        BindingStatus documentItem = this.documentItem;
        BindingStatus userAppItem = this.userAppItem;
        int visibilityMode = this.visibilityMode;
        // Stays VISIBLE (0) unless the video row branch below finds the item not syncing.
        int videoRowVisibility = 0;

        // video item
        int videoMax;
        String videoCountString;
        int videoCount;
        // 0x4000038001 is the union of the max mask 0x4000020001 and the text mask 0x4000018001,
        // so the item is read only when one of those views will be written.
        if ((dirtyFlags & 0x4000038001L) != 0L) {
            if ((dirtyFlags & 0x4000020001L) != 0L && videoItem != null) {
                videoMax = videoItem.getMaxCount();
            } else {
                videoMax = 0;
            }
            // For example, progress 3 of 10 passes the arguments (3, 10) to the format string. A
            // null item passes (0, 0), and the progress bar is set to 0 of 0.
            if ((dirtyFlags & 0x4000018001L) != 0L) {
                int videoTotal;
                if (videoItem != null) {
                    videoTotal = videoItem.getMaxCount();
                    videoCount = videoItem.getProgress();
                } else {
                    videoCount = 0;
                    videoTotal = 0;
                }
                Resources resources = videoCountText.getResources();
                Object[] formatArgs = new Object[2];
                formatArgs[0] = videoCount;
                formatArgs[1] = videoTotal;
                videoCountString = resources.getString(R.string.label_confirm_status_format_count_video, formatArgs);
            } else {
                videoCountString = null;
                videoCount = 0;
            }
        } else {
            videoCountString = null;
            videoMax = 0;
            videoCount = 0;
        }

        // error texts depend on whether the backup is local or in the cloud
        long activityDirty = dirtyFlags & 0x4000000080L;
        String errorNote2String;
        boolean localBackup;
        String errorDescriptionString;
        String errorNote1String;
        if (activityDirty != 0L) {
            // With no activity, localBackup is false and the three cloud variants of the error
            // texts are chosen.
            if (activity != null) {
                localBackup = activity.isTransferMenu();
            } else {
                localBackup = false;
            }
            // These bits are set only on the local masks for this pass. They record which derived
            // value each branch produced and are dropped when the pass ends.
            if (activityDirty != 0L) {
                if (localBackup) {
                    dirtyFlags = dirtyFlags | 0x400000000000000L | 0x1000000000000000L;
                    dirtyFlagsHigh |= 0x4000000000000000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x200000000000000L | 0x800000000000000L;
                    dirtyFlagsHigh |= 0x2000000000000000L;
                }
            }
            Resources resources;
            int noteId;
            // true picks the local error note and description strings, and false picks the cloud
            // variants. For example, isTransferMenu() returning false loads
            // label_confirm_status_error_cloud_note_1.
            if (localBackup) {
                resources = errorNoteText1.getResources();
                noteId = R.string.label_confirm_status_error_note_1;
            } else {
                resources = errorNoteText1.getResources();
                noteId = R.string.label_confirm_status_error_cloud_note_1;
            }
            errorNote1String = resources.getString(noteId);
            if (localBackup) {
                errorNote2String = errorNoteText2.getResources().getString(R.string.label_confirm_status_error_note_2);
            } else {
                errorNote2String = errorNoteText2.getResources().getString(R.string.label_confirm_status_error_cloud_note_2);
            }
            if (localBackup) {
                errorDescriptionString = errorDescriptionText.getResources().getString(R.string.label_confirm_status_error_description);
            } else {
                errorDescriptionString = errorDescriptionText.getResources().getString(R.string.label_confirm_status_error_cloud_description);
            }
        } else {
            errorDescriptionString = null;
            errorNote1String = null;
            errorNote2String = null;
            localBackup = false;
        }

        // music item
        int musicMax;
        int musicCount;
        String musicCountString;
        // Same shape as the video block, with the max mask 0x4000200002 and the text mask
        // 0x4000180002.
        if ((dirtyFlags & 0x4000380002L) != 0L) {
            musicMax = (dirtyFlags & 0x4000200002L) != 0L && musicItem != null ? musicItem.getMaxCount() : 0;
            if ((dirtyFlags & 0x4000180002L) != 0L) {
                int musicTotal;
                if (musicItem != null) {
                    musicTotal = musicItem.getMaxCount();
                    musicCount = musicItem.getProgress();
                } else {
                    musicTotal = 0;
                    musicCount = 0;
                }
                musicCountString = musicCountText.getResources().getString(R.string.label_confirm_status_format_count_video,
                        Integer.valueOf(musicCount), Integer.valueOf(musicTotal));
            } else {
                musicCountString = null;
                musicCount = 0;
            }
        } else {
            musicCountString = null;
            musicMax = 0;
            musicCount = 0;
        }

        // The retry views depend on both the activity bit 0x80 and the cloud bit 0x100, so either
        // change enters this block.
        long errorViewsDirty = dirtyFlags & 0x4000000180L;
        int summaryVisibility;
        int scrollVisibility;
        if (errorViewsDirty != 0L) {
            long cloudDirty = dirtyFlags & 0x4000000100L;
            if (cloudDirty != 0L) {
                if (cloudEnabled) {
                    // Both branches set bits only on the local high mask, so they affect nothing
                    // outside this pass.
                    dirtyFlagsHigh = dirtyFlagsHigh | 0x4000000000000L | 0x100000000000000L;
                } else {
                    dirtyFlagsHigh = dirtyFlagsHigh | 0x2000000000000L | 0x80000000000000L;
                }
            }
            if (errorViewsDirty != 0L) {
                // When cloudEnabled is true this sets the high bit 0x1000000000000000, which is
                // the trigger for reading isTransferMenu() again further down.
                dirtyFlagsHigh = cloudEnabled ? dirtyFlagsHigh | 0x1000000000000000L : dirtyFlagsHigh | 0x800000000000000L;
            }
            // Only a cloud or full change decides the swap: cloud on shows summaryRow (0) and
            // hides scrollView (8), and cloud off does the reverse.
            if (cloudDirty != 0L) {
                if (cloudEnabled) {
                    summaryVisibility = 0;
                } else {
                    summaryVisibility = 8;
                }
                if (cloudEnabled) {
                    scrollVisibility = 8;
                } else {
                    scrollVisibility = 0;
                }
            } else {
                summaryVisibility = 0;
                scrollVisibility = 0;
            }
        } else {
            summaryVisibility = 0;
            scrollVisibility = 0;
        }

        boolean statusEnabled;
        int statusVisibility;
        // This mask covers the status bit plus every input of the four status-gated rows, so a row
        // change alone still recomputes statusEnabled from the stored status.
        if ((dirtyFlags & 0x400444421bL) != 0L) {
            statusEnabled = status != 0;
            if ((dirtyFlags & 0x4004000210L) != 0L) {
                // Setting 0x40000000000000 when status is non-zero is what later allows
                // audioItem.isSyncing() to be read. With status 0 the audio item is never queried.
                dirtyFlags = statusEnabled ? dirtyFlags | 0x40000000000000L : dirtyFlags | 0x20000000000000L;
            }
            if ((dirtyFlags & 0x4000040202L) != 0L) {
                if (statusEnabled) {
                    // Local high bit 4 gates musicItem.isSyncing() further down, so the music item
                    // is queried only while status is non-zero.
                    dirtyFlagsHigh |= 4L;
                } else {
                    dirtyFlagsHigh |= 2L;
                }
            }
            long statusDirty = dirtyFlags & 0x4000000200L;
            if (statusDirty != 0L) {
                if (statusEnabled) {
                    dirtyFlagsHigh |= 0x100000L;
                } else {
                    dirtyFlagsHigh |= 0x80000L;
                }
            }
            // Local high bit 0x10000000000 gates imageItem.isSyncing() the same way for the image
            // row.
            if ((dirtyFlags & 0x4000400208L) != 0L) {
                if (statusEnabled) {
                    dirtyFlagsHigh |= 0x10000000000L;
                } else {
                    dirtyFlagsHigh |= 0x8000000000L;
                }
            }
            // For the video row the permission bit goes into the extended mask (bit 1), which
            // guards the videoItem.isSyncing() read below.
            if ((dirtyFlags & 0x4000004201L) != 0L) {
                if (statusEnabled) {
                    dirtyFlagsExt |= 1L;
                } else {
                    dirtyFlagsHigh |= 0x8000000000000000L;
                }
            }
            // statusText and syncDivider go GONE only when the status bit or a full refresh is
            // pending and status is 0. A pass caused only by an item change leaves
            // statusVisibility at 0 and does not write those views.
            if (statusDirty != 0L && !statusEnabled) {
                statusVisibility = 8;
            } else {
                statusVisibility = 0;
            }
        } else {
            statusEnabled = false;
            statusVisibility = 0;
        }

        boolean systemEnabled;
        int systemVisibility;
        // System-gated counterpart of the status block, covering the document and user app row
        // inputs and the systemStatus bit 0x400.
        if ((dirtyFlags & 0x4440000460L) != 0L) {
            systemEnabled = systemStatus != 0;
            if ((dirtyFlags & 0x4400000440L) != 0L) {
                // Local high bit 0x10 permits userAppItem.isSyncing(), and 0x4000000000 below
                // permits documentItem.isSyncing(), both only while systemStatus is non-zero.
                if (systemEnabled) {
                    dirtyFlagsHigh |= 0x10L;
                } else {
                    dirtyFlagsHigh |= 8L;
                }
            }
            long systemDirty = dirtyFlags & 0x4000000400L;
            if (systemDirty != 0L) {
                if (systemEnabled) {
                    dirtyFlagsHigh |= 0x40000000L;
                } else {
                    dirtyFlagsHigh |= 0x20000000L;
                }
            }
            if ((dirtyFlags & 0x4040000420L) != 0L) {
                dirtyFlagsHigh = systemEnabled ? dirtyFlagsHigh | 0x4000000000L : dirtyFlagsHigh | 0x2000000000L;
            }
            if (systemDirty != 0L) {
                // systemStatus 0 gives GONE (8) for syncStatusText and its divider, and any other
                // value gives VISIBLE.
                systemVisibility = systemEnabled ? 0 : 8;
            } else {
                systemVisibility = 0;
            }
        } else {
            systemVisibility = 0;
            systemEnabled = false;
        }

        // category icons and text colors
        long categoriesDirty = dirtyFlags & 0x4000000004L;
        Drawable systemDrawable;
        Drawable dictionaryDrawable;
        Drawable playlistDrawable;
        Drawable appListDrawable;
        Drawable contactsDrawable;
        Drawable calendarDrawable;
        Drawable callHistoryDrawable;
        Drawable smsDrawable;
        int bookmarkColor;
        int systemColor;
        int dictionaryColor;
        int playlistColor;
        int appListColor;
        int contactsColor;
        int calendarColor;
        int callHistoryColor;
        int smsColor;
        Drawable mmsDrawable;
        int mmsColor;
        Drawable bookmarkDrawable;
        // One pass computes all ten drawables and colours, because the options notify only as a
        // whole object and there is no per-category bit.
        if (categoriesDirty != 0L) {
            boolean playlistSelected;
            boolean mmsSelected;
            boolean contactsSelected;
            boolean appListSelected;
            boolean systemSelected;
            boolean bookmarkSelected;
            boolean smsSelected;
            boolean callHistorySelected;
            boolean calendarSelected;
            boolean dictionarySelected;
            // A null options object marks every category unselected, so every label gets its
            // disabled icon and disabled colour.
            if (categories != null) {
                // BindingOptions keeps each category under the field the screen sets for its data type
                // (1 contacts in photos, 2 call history in videos, 3 SMS in music, 11 MMS in apps ...).
                mmsSelected = categories.isApps();
                contactsSelected = categories.isPhotos();
                appListSelected = categories.isMemos();
                systemSelected = categories.isCalendar();
                bookmarkSelected = categories.isContacts();
                smsSelected = categories.isMusic();
                callHistorySelected = categories.isVideos();
                calendarSelected = categories.isMessages();
                dictionarySelected = categories.isCallLogs();
                playlistSelected = categories.isBookmarks();
            } else {
                playlistSelected = false;
                mmsSelected = false;
                contactsSelected = false;
                appListSelected = false;
                systemSelected = false;
                bookmarkSelected = false;
                smsSelected = false;
                callHistorySelected = false;
                calendarSelected = false;
                dictionarySelected = false;
            }
            // Each pair of bits set here only records the chosen branch in the local masks. The
            // drawables and colours are picked directly from the booleans below.
            if (categoriesDirty != 0L) {
                if (mmsSelected) {
                    dirtyFlagsHigh = dirtyFlagsHigh | 0x100L | 0x100000000L;
                } else {
                    dirtyFlagsHigh = dirtyFlagsHigh | 0x80L | 0x80000000L;
                }
            }
            if (categoriesDirty != 0L) {
                if (contactsSelected) {
                    dirtyFlagsHigh = dirtyFlagsHigh | 0x10000L | 0x100000000000L;
                } else {
                    dirtyFlagsHigh = dirtyFlagsHigh | 0x8000L | 0x80000000000L;
                }
            }
            if (categoriesDirty != 0L) {
                if (appListSelected) {
                    dirtyFlagsHigh = dirtyFlagsHigh | 0x1000L | 0x1000000000L;
                } else {
                    dirtyFlagsHigh = dirtyFlagsHigh | 0x800L | 0x800000000L;
                }
            }
            if (categoriesDirty != 0L) {
                if (systemSelected) {
                    dirtyFlags |= 0x10000000000L;
                    dirtyFlagsHigh |= 0x40000L;
                } else {
                    dirtyFlags |= 0x8000000000L;
                    dirtyFlagsHigh |= 0x20000L;
                }
            }
            if ((dirtyFlags & 0x4000000004L) != 0L) {
                if (bookmarkSelected) {
                    dirtyFlags |= 0x4000000000000L;
                    dirtyFlagsHigh |= 0x40000000000000L;
                } else {
                    dirtyFlags |= 0x2000000000000L;
                    dirtyFlagsHigh |= 0x20000000000000L;
                }
            }
            long categoriesDirtyAfterBookmark = dirtyFlags & 0x4000000004L;
            if (categoriesDirtyAfterBookmark != 0L) {
                if (smsSelected) {
                    dirtyFlagsHigh = dirtyFlagsHigh | 0x400000000L | 0x10000000000000L;
                } else {
                    dirtyFlagsHigh = dirtyFlagsHigh | 0x200000000L | 0x8000000000000L;
                }
            }
            if (categoriesDirtyAfterBookmark != 0L) {
                if (callHistorySelected) {
                    dirtyFlagsHigh = dirtyFlagsHigh | 0x4000L | 0x10000000L;
                } else {
                    dirtyFlagsHigh = dirtyFlagsHigh | 0x2000L | 0x8000000L;
                }
            }
            if (categoriesDirtyAfterBookmark != 0L) {
                if (calendarSelected) {
                    dirtyFlags |= 0x100000000000L;
                    dirtyFlagsExt |= 4L;
                } else {
                    dirtyFlags |= 0x80000000000L;
                    dirtyFlagsExt |= 2L;
                }
            }
            long categoriesDirtyAfterCalendar = dirtyFlags & 0x4000000004L;
            dirtyFlagsHigh = categoriesDirtyAfterCalendar != 0L
                    ? dictionarySelected ? dirtyFlagsHigh | 0x400000L | 0x1000000000000L : dirtyFlagsHigh | 0x200000L | 0x800000000000L
                    : dirtyFlagsHigh;
            if (categoriesDirtyAfterCalendar != 0L) {
                if (playlistSelected) {
                    dirtyFlags = dirtyFlags | 0x400000000000L | 0x10000000000000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x200000000000L | 0x8000000000000L;
                }
            }
            // Each category follows one rule: if selected, use the normal drawable with
            // text_dark_normal, otherwise the _disable drawable with text_dark_disabled. For
            // example, an unselected bookmark gets img_bookmark_disable in the disabled colour.
            if (mmsSelected) {
                mmsDrawable = getDrawableFromResource(mmsText, R.drawable.img_mms);
            } else {
                mmsDrawable = getDrawableFromResource(mmsText, R.drawable.img_mms_disable);
            }
            if (mmsSelected) {
                mmsColor = getColorFromResource(mmsText, R.color.text_dark_normal);
            } else {
                mmsColor = getColorFromResource(mmsText, R.color.text_dark_disabled);
            }
            if (contactsSelected) {
                contactsDrawable = getDrawableFromResource(contactsText, R.drawable.img_contact);
            } else {
                contactsDrawable = getDrawableFromResource(contactsText, R.drawable.img_contact_disable);
            }
            if (contactsSelected) {
                contactsColor = getColorFromResource(contactsText, R.color.text_dark_normal);
            } else {
                contactsColor = getColorFromResource(contactsText, R.color.text_dark_disabled);
            }
            if (appListSelected) {
                appListColor = getColorFromResource(appListText, R.color.text_dark_normal);
            } else {
                appListColor = getColorFromResource(appListText, R.color.text_dark_disabled);
            }
            if (appListSelected) {
                appListDrawable = getDrawableFromResource(appListText, R.drawable.img_app_list);
            } else {
                appListDrawable = getDrawableFromResource(appListText, R.drawable.img_app_list_disable);
            }
            if (systemSelected) {
                systemDrawable = getDrawableFromResource(systemText, R.drawable.img_system);
            } else {
                systemDrawable = getDrawableFromResource(systemText, R.drawable.img_system_disable);
            }
            if (systemSelected) {
                systemColor = getColorFromResource(systemText, R.color.text_dark_normal);
            } else {
                systemColor = getColorFromResource(systemText, R.color.text_dark_disabled);
            }
            if (bookmarkSelected) {
                bookmarkDrawable = getDrawableFromResource(bookmarkText, R.drawable.img_bookmark);
            } else {
                bookmarkDrawable = getDrawableFromResource(bookmarkText, R.drawable.img_bookmark_disable);
            }
            if (bookmarkSelected) {
                bookmarkColor = getColorFromResource(bookmarkText, R.color.text_dark_normal);
            } else {
                bookmarkColor = getColorFromResource(bookmarkText, R.color.text_dark_disabled);
            }
            if (smsSelected) {
                smsDrawable = getDrawableFromResource(smsText, R.drawable.img_sms);
            } else {
                smsDrawable = getDrawableFromResource(smsText, R.drawable.img_sms_disable);
            }
            if (smsSelected) {
                smsColor = getColorFromResource(smsText, R.color.text_dark_normal);
            } else {
                smsColor = getColorFromResource(smsText, R.color.text_dark_disabled);
            }
            if (callHistorySelected) {
                callHistoryColor = getColorFromResource(callHistoryText, R.color.text_dark_normal);
            } else {
                callHistoryColor = getColorFromResource(callHistoryText, R.color.text_dark_disabled);
            }
            if (callHistorySelected) {
                callHistoryDrawable = getDrawableFromResource(callHistoryText, R.drawable.img_call_history);
            } else {
                callHistoryDrawable = getDrawableFromResource(callHistoryText, R.drawable.img_call_history_disable);
            }
            if (calendarSelected) {
                calendarDrawable = getDrawableFromResource(calendarText, R.drawable.img_calendar);
            } else {
                calendarDrawable = getDrawableFromResource(calendarText, R.drawable.img_calendar_disable);
            }
            if (calendarSelected) {
                calendarColor = getColorFromResource(calendarText, R.color.text_dark_normal);
            } else {
                calendarColor = getColorFromResource(calendarText, R.color.text_dark_disabled);
            }
            if (dictionarySelected) {
                dictionaryDrawable = getDrawableFromResource(dictionaryText, R.drawable.img_dictionary);
            } else {
                dictionaryDrawable = getDrawableFromResource(dictionaryText, R.drawable.img_dictionary_disable);
            }
            if (dictionarySelected) {
                dictionaryColor = getColorFromResource(dictionaryText, R.color.text_dark_normal);
            } else {
                dictionaryColor = getColorFromResource(dictionaryText, R.color.text_dark_disabled);
            }
            if (playlistSelected) {
                playlistDrawable = getDrawableFromResource(musicPlaylistText, R.drawable.img_music_playlist);
            } else {
                playlistDrawable = getDrawableFromResource(musicPlaylistText, R.drawable.img_music_playlist_disable);
            }
            if (playlistSelected) {
                playlistColor = getColorFromResource(musicPlaylistText, R.color.text_dark_normal);
            } else {
                playlistColor = getColorFromResource(musicPlaylistText, R.color.text_dark_disabled);
            }
        } else {
            // Nulls and zeros here are never written, because the category writes share the same
            // 0x4000000004 guard that skipped this computation.
            mmsDrawable = null;
            bookmarkDrawable = null;
            systemDrawable = null;
            dictionaryDrawable = null;
            playlistDrawable = null;
            appListDrawable = null;
            contactsDrawable = null;
            calendarDrawable = null;
            callHistoryDrawable = null;
            smsDrawable = null;
            mmsColor = 0;
            bookmarkColor = 0;
            systemColor = 0;
            dictionaryColor = 0;
            playlistColor = 0;
            appListColor = 0;
            contactsColor = 0;
            calendarColor = 0;
            callHistoryColor = 0;
            smsColor = 0;
        }

        // image item
        int imageMax;
        int imageCount;
        String imageCountString;
        // Same shape as the video block, with the max mask 0x4002000008 and the text mask
        // 0x4001800008. Here the progress is read before the maximum.
        if ((dirtyFlags & 0x4003800008L) != 0L) {
            if ((dirtyFlags & 0x4002000008L) != 0L && imageItem != null) {
                imageMax = imageItem.getMaxCount();
            } else {
                imageMax = 0;
            }
            if ((dirtyFlags & 0x4001800008L) != 0L) {
                int imageTotal;
                if (imageItem != null) {
                    imageCount = imageItem.getProgress();
                    imageTotal = imageItem.getMaxCount();
                } else {
                    imageTotal = 0;
                    imageCount = 0;
                }
                imageCountString = imageCountText.getResources().getString(R.string.label_confirm_status_format_count_image,
                        Integer.valueOf(imageCount), Integer.valueOf(imageTotal));
            } else {
                imageCountString = null;
                imageCount = 0;
            }
        } else {
            imageCountString = null;
            imageMax = 0;
            imageCount = 0;
        }

        // a negative backup time means no backup has been taken yet
        long backupTimeDirty = dirtyFlags & 0x4000001000L;
        boolean noBackupTime;
        if (backupTimeDirty != 0L) {
            // For example, -1 marks the time as missing, while 0 is not negative and is formatted
            // as a real timestamp.
            noBackupTime = backupTime < 0L;
            if (backupTimeDirty != 0L) {
                if (noBackupTime) {
                    // The non-negative branch sets high bits 0x20, 0x200, 0x800000 and
                    // 0x20000000000. These are the four guards that let the day, month, year and
                    // time be formatted, so a negative time is never passed to the formatter.
                    dirtyFlagsHigh = dirtyFlagsHigh | 0x40L | 0x400L | 0x1000000L | 0x40000000000L;
                } else {
                    dirtyFlagsHigh = dirtyFlagsHigh | 0x20L | 0x200L | 0x800000L | 0x20000000000L;
                }
            }
        } else {
            noBackupTime = false;
        }

        // audio item
        String audioCountString;
        int audioMax;
        int audioCount;
        // Same shape again, with the max mask 0x4020000010 and the text mask 0x4018000010.
        if ((dirtyFlags & 0x4038000010L) != 0L) {
            if ((dirtyFlags & 0x4020000010L) != 0L && audioItem != null) {
                audioMax = audioItem.getMaxCount();
            } else {
                audioMax = 0;
            }
            if ((dirtyFlags & 0x4018000010L) != 0L) {
                int audioTotal;
                if (audioItem != null) {
                    audioCount = audioItem.getProgress();
                    audioTotal = audioItem.getMaxCount();
                } else {
                    audioTotal = 0;
                    audioCount = 0;
                }
                audioCountString = audioCountText.getResources().getString(R.string.label_confirm_status_format_count_audio,
                        Integer.valueOf(audioCount), Integer.valueOf(audioTotal));
            } else {
                audioCountString = null;
                audioCount = 0;
            }
        } else {
            audioCountString = null;
            audioMax = 0;
            audioCount = 0;
        }

        // document item
        int documentMax;
        String documentCountString;
        int documentCount;
        // Document masks: 0x4200000020 for the maximum and 0x4180000020 for the count text.
        if ((dirtyFlags & 0x4380000020L) != 0L) {
            if ((dirtyFlags & 0x4200000020L) != 0L && documentItem != null) {
                documentMax = documentItem.getMaxCount();
            } else {
                documentMax = 0;
            }
            if ((dirtyFlags & 0x4180000020L) != 0L) {
                int documentTotal;
                if (documentItem != null) {
                    documentCount = documentItem.getProgress();
                    documentTotal = documentItem.getMaxCount();
                } else {
                    documentTotal = 0;
                    documentCount = 0;
                }
                documentCountString = documentCountText.getResources().getString(R.string.label_confirm_status_format_count_video,
                        Integer.valueOf(documentCount), Integer.valueOf(documentTotal));
            } else {
                documentCountString = null;
                documentCount = 0;
            }
        } else {
            documentCountString = null;
            documentMax = 0;
            documentCount = 0;
        }

        // user app item
        int userAppCount;
        String userAppCountString;
        int userAppMax;
        // User app masks reach the full-refresh bit from below: 0x6000000040 for the maximum and
        // 0x5800000040 for the text, both including 0x4000000000.
        if ((dirtyFlags & 0x7800000040L) != 0L) {
            if ((dirtyFlags & 0x6000000040L) != 0L && userAppItem != null) {
                userAppMax = userAppItem.getMaxCount();
            } else {
                userAppMax = 0;
            }
            if ((dirtyFlags & 0x5800000040L) != 0L) {
                int userAppTotal;
                if (userAppItem != null) {
                    userAppCount = userAppItem.getProgress();
                    userAppTotal = userAppItem.getMaxCount();
                } else {
                    userAppTotal = 0;
                    userAppCount = 0;
                }
                userAppCountString = userAppCountText.getResources().getString(R.string.label_confirm_status_format_count_video,
                        Integer.valueOf(userAppCount), Integer.valueOf(userAppTotal));
            } else {
                userAppCountString = null;
                userAppCount = 0;
            }
        } else {
            userAppCountString = null;
            userAppMax = 0;
            userAppCount = 0;
        }

        long visibilityModeDirty = dirtyFlags & 0x4000002000L;
        int historyVisibility;
        if (visibilityModeDirty != 0L) {
            // Any non-zero mode shows the history. For example, mode 2 gives VISIBLE and mode 0
            // gives GONE.
            boolean historyShown = visibilityMode != 0;
            if (visibilityModeDirty != 0L) {
                dirtyFlagsHigh = historyShown ? dirtyFlagsHigh | 0x4000000L : dirtyFlagsHigh | 0x2000000L;
            }
            if (!historyShown) {
                historyVisibility = 8;
            } else {
                historyVisibility = 0;
            }
        } else {
            historyVisibility = 0;
        }

        boolean videoSync;
        // The extended bit 1 is set only when status is non-zero and a video row input changed, so
        // isSyncing() is not called otherwise.
        if ((dirtyFlagsExt & 1L) != 0L && videoItem != null) {
            videoSync = videoItem.isSyncing();
        } else {
            videoSync = false;
        }
        // This high bit comes from the cloud branch. It re-reads isTransferMenu() when only the
        // cloud flag changed, because localBackup would otherwise keep its false default from the
        // skipped activity block.
        if ((dirtyFlagsHigh & 0x1000000000000000L) != 0L) {
            if (activity != null) {
                localBackup = activity.isTransferMenu();
            }
            // This re-check can only mark more local bits for this pass, and no later step reads
            // those bits.
            if ((dirtyFlags & 0x4000000080L) != 0L) {
                if (localBackup) {
                    dirtyFlags = dirtyFlags | 0x400000000000000L | 0x1000000000000000L;
                    dirtyFlagsHigh |= 0x4000000000000000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x200000000000000L | 0x800000000000000L;
                    dirtyFlagsHigh |= 0x2000000000000000L;
                }
            }
        }
        boolean musicSync;
        if ((dirtyFlagsHigh & 4L) != 0L && musicItem != null) {
            musicSync = musicItem.isSyncing();
        } else {
            musicSync = false;
        }
        String monthString;
        // Each date part is formatted from the same backupTime with its own pattern, and only when
        // the time is not negative.
        if ((dirtyFlagsHigh & 0x200L) != 0L) {
            monthString = DateFormats.format2("MM", backupTime);
        } else {
            monthString = null;
        }
        boolean imageSync = (dirtyFlagsHigh & 0x10000000000L) != 0L && imageItem != null ? imageItem.isSyncing() : false;
        boolean audioSync;
        // This gate is a bit in the low local mask set by the status block. A null item or a zero
        // status leaves audioSync false.
        if ((dirtyFlags & 0x40000000000000L) != 0L && audioItem != null) {
            audioSync = audioItem.isSyncing();
        } else {
            audioSync = false;
        }
        boolean documentSync = (dirtyFlagsHigh & 0x4000000000L) != 0L && documentItem != null ? documentItem.isSyncing() : false;
        boolean userAppSync;
        if ((dirtyFlagsHigh & 0x10L) != 0L && userAppItem != null) {
            userAppSync = userAppItem.isSyncing();
        } else {
            userAppSync = false;
        }
        String yearString;
        if ((dirtyFlagsHigh & 0x800000L) != 0L) {
            yearString = DateFormats.format2("yyyy", backupTime);
        } else {
            yearString = null;
        }
        String timeString;
        if ((dirtyFlagsHigh & 0x20000000000L) != 0L) {
            timeString = DateFormats.format2("HH:mm", backupTime);
        } else {
            timeString = null;
        }
        String dayString;
        if ((dirtyFlagsHigh & 0x20L) != 0L) {
            dayString = DateFormats.format2("dd", backupTime);
        } else {
            dayString = null;
        }

        long audioRowDirty = dirtyFlags & 0x4004000210L;
        int audioRowVisibility;
        // A zero status overrides isSyncing(), so the audio container is hidden whenever status is
        // 0.
        if (audioRowDirty != 0L) {
            if (!statusEnabled) {
                audioSync = false;
            }
            if (audioRowDirty != 0L) {
                dirtyFlags = audioSync ? dirtyFlags | 0x4000000000000000L : dirtyFlags | 0x2000000000000000L;
            }
            // Not syncing gives GONE (8) and syncing gives VISIBLE (0). The result is written to
            // backupDetailContainer, not to a row of its own.
            if (!audioSync) {
                audioRowVisibility = 8;
            } else {
                audioRowVisibility = 0;
            }
        } else {
            audioRowVisibility = 0;
        }
        long musicRowDirty = dirtyFlags & 0x4000040202L;
        int musicRowVisibility;
        // Music row rule: VISIBLE only when status is non-zero and musicItem.isSyncing() is true.
        // For example, status 1 with a null item gives GONE.
        if (musicRowDirty != 0L) {
            if (!statusEnabled) {
                musicSync = false;
            }
            if (musicRowDirty != 0L) {
                dirtyFlags = musicSync ? dirtyFlags | 0x100000000000000L : dirtyFlags | 0x80000000000000L;
            }
            if (!musicSync) {
                musicRowVisibility = 8;
            } else {
                musicRowVisibility = 0;
            }
        } else {
            musicRowVisibility = 0;
        }
        long userAppRowDirty = dirtyFlags & 0x4400000440L;
        int userAppRowVisibility;
        if (userAppRowDirty != 0L) {
            // systemStatus 0 forces the user app sync state to false, so this visibility is GONE
            // regardless of the item.
            if (!systemEnabled) {
                userAppSync = false;
            }
            if (userAppRowDirty != 0L && !userAppSync) {
                dirtyFlags |= 0x8000000000000000L;
            }
            if (!userAppSync) {
                userAppRowVisibility = 8;
            } else {
                userAppRowVisibility = 0;
            }
        } else {
            userAppRowVisibility = 0;
        }
        String yearText;
        String monthText;
        String dayText;
        String timeText;
        // For example, backupTime -5 shows "----" for the year, "--" for the month and day and
        // "--:--" for the time. Otherwise the formatted strings computed above are used.
        if ((dirtyFlags & 0x4000001000L) != 0L) {
            monthText = noBackupTime ? "--" : monthString;
            dayText = noBackupTime ? "--" : dayString;
            yearText = noBackupTime ? "----" : yearString;
            timeText = noBackupTime ? "--:--" : timeString;
        } else {
            yearText = null;
            monthText = null;
            dayText = null;
            timeText = null;
        }
        long documentRowDirty = dirtyFlags & 0x4040000420L;
        int documentRowVisibility;
        if (documentRowDirty != 0L) {
            // Both conditions must hold for VISIBLE: systemStatus non-zero and
            // documentItem.isSyncing() true.
            if (!systemEnabled || !documentSync) {
                documentRowVisibility = 8;
            } else {
                documentRowVisibility = 0;
            }
        } else {
            documentRowVisibility = 0;
        }
        long imageRowDirty = dirtyFlags & 0x4000400208L;
        int imageRowVisibility;
        if (imageRowDirty != 0L) {
            // Visible only when status is non-zero and imageItem.isSyncing() is true. A null image
            // item always hides the row.
            if (!statusEnabled || !imageSync) {
                imageRowVisibility = 8;
            } else {
                imageRowVisibility = 0;
            }
        } else {
            imageRowVisibility = 0;
        }
        long retryDirty = dirtyFlags & 0x4000000180L;
        int retryVisibility;
        if (retryDirty != 0L) {
            // Without the cloud flag the retry button always shows. For example, cloud on with
            // isTransferMenu() true hides retryButton and retryDivider, and cloud off shows them
            // even in the transfer menu.
            if (!cloudEnabled) {
                localBackup = false;
            }
            if (retryDirty != 0L) {
                dirtyFlags = localBackup ? dirtyFlags | 0x1000000000000L : dirtyFlags | 0x800000000000L;
            }
            if (localBackup) {
                retryVisibility = 8;
            } else {
                retryVisibility = 0;
            }
        } else {
            retryVisibility = 0;
        }
        long videoRowDirty = dirtyFlags & 0x4000004201L;
        // videoRowVisibility keeps its initial VISIBLE unless this block runs and finds the item
        // not syncing. The write below uses the same mask, so the default is never written on a
        // skipped pass.
        if (videoRowDirty != 0L) {
            if (!statusEnabled) {
                videoSync = false;
            }
            if (videoRowDirty != 0L) {
                dirtyFlags = videoSync ? dirtyFlags | 0x40000000000L : dirtyFlags | 0x20000000000L;
            }
            if (!videoSync) {
                videoRowVisibility = 8;
            }
        }

        // The write phase: each view is touched only when its own mask intersects the snapshot, so
        // most passes rewrite only a few views.
        if ((dirtyFlags & 0x4000002000L) != 0L) {
            this.historyList.setVisibility(historyVisibility);
            this.lastBackupText.setVisibility(historyVisibility);
        }
        if ((dirtyFlags & 0x4004000210L) != 0L) {
            this.backupDetailContainer.setVisibility(audioRowVisibility);
        }
        if ((dirtyFlags & 0x4018000010L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.audioCountText, audioCountString);
        }
        // Max and progress have separate masks, so a field 13 change rewrites only the progress.
        // The maximum is written first so the new progress is not clamped to an older, smaller
        // maximum.
        if ((dirtyFlags & 0x4020000010L) != 0L) {
            this.audioProgress.setMax(audioMax);
        }
        if ((dirtyFlags & 0x4008000010L) != 0L) {
            this.audioProgress.setProgress(audioCount);
        }
        if ((dirtyFlags & 0x4000004201L) != 0L) {
            this.videoRow.setVisibility(videoRowVisibility);
        }
        if ((dirtyFlags & 0x4000018001L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.videoCountText, videoCountString);
        }
        if ((dirtyFlags & 0x4000020001L) != 0L) {
            this.videoProgress.setMax(videoMax);
        }
        if ((dirtyFlags & 0x4000008001L) != 0L) {
            this.videoProgress.setProgress(videoCount);
        }
        if ((dirtyFlags & 0x4000400208L) != 0L) {
            this.imageRow.setVisibility(imageRowVisibility);
        }
        if ((dirtyFlags & 0x4001800008L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.imageCountText, imageCountString);
        }
        if ((dirtyFlags & 0x4002000008L) != 0L) {
            this.imageProgress.setMax(imageMax);
        }
        if ((dirtyFlags & 0x4000800008L) != 0L) {
            this.imageProgress.setProgress(imageCount);
        }
        if ((dirtyFlags & 0x5800000040L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.userAppCountText, userAppCountString);
        }
        if ((dirtyFlags & 0x4040000420L) != 0L) {
            this.userAppRow.setVisibility(documentRowVisibility);
        }
        if ((dirtyFlags & 0x4200000020L) != 0L) {
            this.documentProgress.setMax(documentMax);
        }
        if ((dirtyFlags & 0x4080000020L) != 0L) {
            this.documentProgress.setProgress(documentCount);
        }
        if ((dirtyFlags & 0x4180000020L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.documentCountText, documentCountString);
        }
        if ((dirtyFlags & 0x4400000440L) != 0L) {
            this.documentRow.setVisibility(userAppRowVisibility);
        }
        if ((dirtyFlags & 0x6000000040L) != 0L) {
            this.userAppProgress.setMax(userAppMax);
        }
        if ((dirtyFlags & 0x4800000040L) != 0L) {
            this.userAppProgress.setProgress(userAppCount);
        }
        if ((dirtyFlags & 0x4000040202L) != 0L) {
            this.musicRow.setVisibility(musicRowVisibility);
        }
        if ((dirtyFlags & 0x4000180002L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.musicCountText, musicCountString);
        }
        if ((dirtyFlags & 0x4000200002L) != 0L) {
            this.musicProgress.setMax(musicMax);
        }
        if ((dirtyFlags & 0x4000080002L) != 0L) {
            this.musicProgress.setProgress(musicCount);
        }
        // Only a full refresh sets the click listener and the retry icon drawable, because neither
        // depends on any input.
        if ((dirtyFlags & 0x4000000000L) != 0L) {
            this.retryButton.setOnClickListener(retryClickListener);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.retryIcon, getDrawableFromResource(this.retryIcon, R.drawable.ic_backup_history));
        }
        // retryButton and retryDivider always share one visibility value.
        if ((dirtyFlags & 0x4000000180L) != 0L) {
            this.retryButton.setVisibility(retryVisibility);
            this.retryDivider.setVisibility(retryVisibility);
        }
        if ((dirtyFlags & 0x4000000400L) != 0L) {
            this.syncStatusText.setVisibility(systemVisibility);
            this.syncStatusDivider.setVisibility(systemVisibility);
        }
        // scrollView and summaryRow receive opposite visibilities from the cloud flag, so exactly
        // one of them shows after a cloud or full change.
        if ((dirtyFlags & 0x4000000100L) != 0L) {
            this.scrollView.setVisibility(scrollVisibility);
            this.summaryRow.setVisibility(summaryVisibility);
        }
        // All ten category labels are written together: the top drawable sets the icon above each
        // label, and setTextColor applies the matching normal or disabled colour.
        if ((dirtyFlags & 0x4000000004L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.mmsText, mmsDrawable);
            this.mmsText.setTextColor(mmsColor);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.bookmarkText, bookmarkDrawable);
            this.bookmarkText.setTextColor(bookmarkColor);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.systemText, systemDrawable);
            this.systemText.setTextColor(systemColor);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.dictionaryText, dictionaryDrawable);
            this.dictionaryText.setTextColor(dictionaryColor);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.musicPlaylistText, playlistDrawable);
            this.musicPlaylistText.setTextColor(playlistColor);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.appListText, appListDrawable);
            this.appListText.setTextColor(appListColor);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.contactsText, contactsDrawable);
            this.contactsText.setTextColor(contactsColor);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.calendarText, calendarDrawable);
            this.calendarText.setTextColor(calendarColor);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.callHistoryText, callHistoryDrawable);
            this.callHistoryText.setTextColor(callHistoryColor);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.smsText, smsDrawable);
            this.smsText.setTextColor(smsColor);
        }
        if ((dirtyFlags & 0x4000000200L) != 0L) {
            this.statusText.setVisibility(statusVisibility);
            this.syncDivider.setVisibility(statusVisibility);
        }
        // All four date texts change together, either all placeholders or all formatted parts of
        // one timestamp.
        if ((dirtyFlags & 0x4000001000L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.yearText, yearText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.monthText, monthText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.dayText, dayText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.timeText, timeText);
        }
        if ((dirtyFlags & 0x4000000080L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.errorDescriptionText, errorDescriptionString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.errorNoteText1, errorNote1String);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.errorNoteText2, errorNote2String);
        }
    }

    /**
     * sourceId and the view are ignored, since only the retry listener (id 1) routes here. With no
     * activity set the click does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        BackupHistoryCheckActivity activity = this.activity;
        boolean activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.finishWithResult();
        }
    }

    /**
     * Dispatches a variable id to its setter and returns false for any unknown id. Integer,
     * Boolean and Long values are unboxed into primitive setters, so they must not be null.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (24 == variableId) {
            setVideoItem((BindingStatus) variable);
        }
        else if (2 == variableId) {
            setActivity((BackupHistoryCheckActivity) variable);
        }
        else if (90 == variableId) {
            setMusicItem((BindingStatus) variable);
        }
        else if (78 == variableId) {
            setCategories((BindingOptions) variable);
        }
        else if (44 == variableId) {
            setImageItem((BindingStatus) variable);
        }
        else if (5 == variableId) {
            setAudioItem((BindingStatus) variable);
        }
        else if (53 == variableId) {
            setDocumentItem((BindingStatus) variable);
        }
        else if (51 == variableId) {
            setUserAppItem((BindingStatus) variable);
        }
        else if (58 == variableId) {
            setStatus((Integer) variable);
        }
        else if (87 == variableId) {
            setSystemStatus((Integer) variable);
        }
        else if (40 == variableId) {
            setCloudEnabled((Boolean) variable);
        }
        else if (52 == variableId) {
            setBackupTime((Long) variable);
        }
        else if (1 == variableId) {
            setVisibilityMode((Integer) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
