/*
 * Drives the backup history screen from a set of bound values. These cover per-category counts and
 * progress bars for document, video, image, audio, line and quatefen data, and a grid of
 * standard-app items drawn enabled or greyed by cache flags. They also cover the last backup date
 * split into parts, and error texts with a backup button. Most setters, and the change callbacks
 * of the observed info objects, mark dirty bits and request a rebind. executeBindings then takes
 * and clears those bits, derives values only for the views they touch, and writes those views. A
 * tap on the backup button is passed to the activity's onBackupClick.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo;
import jp.co.milarix.backup.entity.BackupHistoryCheckStandardAppDataInfo;
import jp.co.milarix.backup.ui.activities.BackupHistoryCheckActivity;
import jp.co.milarix.util.DateFormatUtil;

/**
 * Binds the backup history check layout. It keeps a set of dirty bits, and each pass re-reads only
 * the variables whose bits are set, then updates only the views that depend on them. Bit
 * 0x4000000000 in mDirtyFlags is the "rebind everything" bit and is part of every test mask, so
 * one invalidateAll() drives every branch. Bits 0x1 to 0x40 belong to the seven observable info
 * objects (document, video, standard app, image, audio, line, quatefen). 0x80 belongs to the
 * activity, 0x100 to hasNoCache, 0x200 to mediaDataCount, 0x400 to userAppDataCount, 0x1000 to
 * lastBackupTime and 0x2000 to accountDataCount.
 */
public class BackupHistoryCheckActivityBindingImpl extends BackupHistoryCheckActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts are bound, so mapBindings receives null for them.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression, mapped from their R.id to a slot in the
        // bindings array. Slots 47 to 53 are then cast and handed to the superclass constructor by
        // index, for example img_backup_line_app as bindings[53].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.last_backup_time, 47);
        sViewsWithIds.put(R.id.img_backup_image, 48);
        sViewsWithIds.put(R.id.img_backup_video, 49);
        sViewsWithIds.put(R.id.img_backup_audio, 50);
        sViewsWithIds.put(R.id.img_backup_document, 51);
        sViewsWithIds.put(R.id.img_backup_user_app, 52);
        sViewsWithIds.put(R.id.img_backup_line_app, 53);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * Views without an id are reachable only through their slot in the bindings array, and the
     * suffix is that slot, so mboundView41 is bindings[41]. They are assigned once in the
     * constructor and afterwards written only by executeBindings.
     */
    private final android.widget.ScrollView mboundView1;
    private final android.widget.TextView mboundView11;
    private final android.widget.TextView mboundView12;
    private final android.widget.TextView mboundView13;
    private final android.widget.TextView mboundView14;
    private final android.widget.TextView mboundView15;
    private final android.widget.TextView mboundView16;
    private final android.widget.TextView mboundView17;
    private final android.view.View mboundView18;
    private final android.widget.ImageView mboundView2;
    private final android.widget.TextView mboundView3;
    private final android.widget.TextView mboundView4;
    private final android.widget.LinearLayout mboundView41;
    private final android.widget.TextView mboundView42;
    private final android.widget.TextView mboundView43;
    private final android.widget.TextView mboundView44;
    private final android.view.View mboundView45;
    private final android.widget.TextView mboundView5;
    private final android.widget.TextView mboundView6;
    private final android.widget.TextView mboundView7;
    private final android.widget.TextView mboundView8;
    private final android.widget.TextView mboundView9;
    // variables
    private final android.view.View.OnClickListener mCallback157;

    /**
     * mapBindings walks the inflated root and fills a 54-slot array, indices 0 to 53, with the
     * bound views, which the private constructor then unpacks.
     */
    public BackupHistoryCheckActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 54, sIncludes, sViewsWithIds));
    }
    /**
     * The 7 passed to super is the number of observed local fields, matching indices 0 to 6 used
     * by updateRegistration and switched on in onFieldChange. Named views go to the superclass by
     * array index; the unnamed ones are kept in the fields here.
     */
    private BackupHistoryCheckActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 7
            , (android.support.v7.widget.RecyclerView) bindings[40]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.ProgressBar) bindings[27]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.TextView) bindings[29]
            , (android.widget.ProgressBar) bindings[30]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.ProgressBar) bindings[21]
            , (android.widget.TextView) bindings[34]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.ProgressBar) bindings[38]
            , (android.widget.TextView) bindings[37]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.ProgressBar) bindings[35]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.ProgressBar) bindings[24]
            , (android.widget.Button) bindings[46]
            , (android.widget.ImageView) bindings[50]
            , (android.widget.ImageView) bindings[51]
            , (android.widget.ImageView) bindings[48]
            , (android.widget.ImageView) bindings[53]
            , (android.widget.ImageView) bindings[52]
            , (android.widget.ImageView) bindings[49]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[31]
            , (android.widget.LinearLayout) bindings[47]
            , (android.view.View) bindings[32]
            , (android.widget.TextView) bindings[10]
            );
        // Each bound view's tag is cleared once its slot is known, so the marker used to locate it
        // during mapBindings is not left on the view.
        this.accountDataRecyclerView.setTag(null);
        this.backupAudio.setTag(null);
        this.backupAudioCount.setTag(null);
        this.backupAudioProgressBar.setTag(null);
        this.backupDocument.setTag(null);
        this.backupDocumentCount.setTag(null);
        this.backupDocumentProgressBar.setTag(null);
        this.backupImage.setTag(null);
        this.backupImageCount.setTag(null);
        this.backupImageProgressBar.setTag(null);
        this.backupQuatefenCount.setTag(null);
        this.backupLineApp.setTag(null);
        this.backupLineAppProgressBar.setTag(null);
        this.backupLineTalkCount.setTag(null);
        this.backupUserApp.setTag(null);
        this.backupUserAppProgressBar.setTag(null);
        this.backupVideo.setTag(null);
        this.backupVideoCount.setTag(null);
        this.backupVideoProgressBar.setTag(null);
        this.buttonNowBackup.setTag(null);
        this.labelBackupStorage.setTag(null);
        this.labelOtherData.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ScrollView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.TextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.TextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (android.widget.TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.TextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (android.view.View) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView41 = (android.widget.LinearLayout) bindings[41];
        this.mboundView41.setTag(null);
        this.mboundView42 = (android.widget.TextView) bindings[42];
        this.mboundView42.setTag(null);
        this.mboundView43 = (android.widget.TextView) bindings[43];
        this.mboundView43.setTag(null);
        this.mboundView44 = (android.widget.TextView) bindings[44];
        this.mboundView44.setTag(null);
        this.mboundView45 = (android.view.View) bindings[45];
        this.mboundView45.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.separatorOtherData.setTag(null);
        this.textView.setTag(null);
        // Stores this binding on the root view so it can be fetched again from that view.
        setRootTag(root);
        // listeners
        mCallback157 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        // Must come after mCallback157 is created, because the full pass this schedules installs
        // mCallback157 as the backup button's click listener.
        invalidateAll();
    }

    /**
     * Resets the pending state to just the rebind-everything bit and schedules a pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing drops any earlier per-variable bits, which the all
                // bit already covers. The second and third words are zeroed because no setter or
                // change handler sets them; inside executeBindings they are only copied into
                // locals and extended there.
                mDirtyFlags = 0x4000000000L;
                mDirtyFlags_1 = 0x0L;
                mDirtyFlags_2 = 0x0L;
        }
        // Only schedules a pass; executeBindings runs later, so several invalidations in a row
        // collapse into one pass.
        requestRebind();
    }

    /**
     * Reports whether any bit in any of the three words is still set, read under the same lock the
     * setters use, so a caller can tell whether a pass still has work to do.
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
            if (mDirtyFlags_2 != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a value by its numeric variable id to the typed setter; an id not listed returns
     * false and changes nothing. A value of the wrong type fails the cast with ClassCastException,
     * and a null passed for a boolean, int or long id fails on unboxing with NullPointerException.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (24 == variableId) {
            setDocumentInfo((jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo) variable);
        }
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.BackupHistoryCheckActivity) variable);
        }
        else if (90 == variableId) {
            setVideoInfo((jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo) variable);
        }
        else if (40 == variableId) {
            setHasNoCache((boolean) variable);
        }
        else if (58 == variableId) {
            setMediaDataCount((int) variable);
        }
        else if (87 == variableId) {
            setUserAppDataCount((int) variable);
        }
        else if (78 == variableId) {
            setStandardAppInfo((jp.co.milarix.backup.entity.BackupHistoryCheckStandardAppDataInfo) variable);
        }
        else if (44 == variableId) {
            setImageInfo((jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo) variable);
        }
        else if (77 == variableId) {
            setStandardAppDataCount((int) variable);
        }
        else if (52 == variableId) {
            setLastBackupTime((long) variable);
        }
        else if (5 == variableId) {
            setAudioInfo((jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo) variable);
        }
        else if (53 == variableId) {
            setLineInfo((jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo) variable);
        }
        else if (51 == variableId) {
            setQuatefenInfo((jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo) variable);
        }
        else if (1 == variableId) {
            setAccountDataCount((int) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Moves the change listener from the old document info to the new one, stores it, marks bit
     * 0x1 so every document-derived view is recomputed, announces the change and schedules a pass.
     * Passing null removes the listener; the document row then shows zero counts and, with no
     * cache flag, is hidden.
     */
    @Override
    public void setDocumentInfo(jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo DocumentInfo) {
        // Index 0 must match case 0 in onFieldChange, otherwise this object's property changes
        // would reach the wrong handler and set the wrong bits.
        updateRegistration(0, DocumentInfo);
        this.mDocumentInfo = DocumentInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Announces the change to listeners of this binding itself under variable id 24, the same
        // id setVariable routes to this setter.
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    /**
     * The activity is not registered for changes. Its isTransferMainMenu value is read only in a
     * pass that sees bit 0x80, the all bit, or a hasNoCache of true. A change inside the activity
     * therefore shows up only after this setter, setHasNoCache or invalidateAll runs again. The
     * click handler reads mActivity at click time and needs no pass.
     */
    @Override
    public void setActivity(jp.co.milarix.backup.ui.activities.BackupHistoryCheckActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Same steps as setDocumentInfo with local field 1, bit 0x2 and id 90; a null video info shows
     * zero counts and hides the video row.
     */
    @Override
    public void setVideoInfo(jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo VideoInfo) {
        updateRegistration(1, VideoInfo);
        this.mVideoInfo = VideoInfo;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(90);
        super.requestRebind();
    }
    /**
     * Bit 0x100 switches between the scroll content and the no-cache panel and, together with the
     * activity, decides the backup button. The value is not observed, so only this setter or
     * invalidateAll updates those views.
     */
    @Override
    public void setHasNoCache(boolean HasNoCache) {
        this.mHasNoCache = HasNoCache;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }
    /**
     * Bit 0x200 feeds the media header views and the visibility of the document, video, image and
     * audio rows. A count of 0 hides all four rows without reading any info object's cache flag.
     */
    @Override
    public void setMediaDataCount(int MediaDataCount) {
        this.mMediaDataCount = MediaDataCount;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }
    /**
     * Bit 0x400 feeds the other-data label and separator and the user app and line rows. A count
     * of 0 hides them all; any other value lets each row's cache flag decide.
     */
    @Override
    public void setUserAppDataCount(int UserAppDataCount) {
        this.mUserAppDataCount = UserAppDataCount;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(87);
        super.requestRebind();
    }
    /**
     * Local field 2, bit 0x4, id 78. A null object leaves all ten cache flags false, so every grid
     * item is drawn with its disabled icon and color.
     */
    @Override
    public void setStandardAppInfo(jp.co.milarix.backup.entity.BackupHistoryCheckStandardAppDataInfo StandardAppInfo) {
        updateRegistration(2, StandardAppInfo);
        this.mStandardAppInfo = StandardAppInfo;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(78);
        super.requestRebind();
    }
    /**
     * Local field 3, bit 0x8, id 44; the image row also needs a nonzero media count before its
     * cache flag is even read.
     */
    @Override
    public void setImageInfo(jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo ImageInfo) {
        updateRegistration(3, ImageInfo);
        this.mImageInfo = ImageInfo;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }
    @Override
    public void setStandardAppDataCount(int StandardAppDataCount) {
        this.mStandardAppDataCount = StandardAppDataCount;
    }
    /**
     * Bit 0x1000 re-derives the four date texts: a negative time yields dashes, while zero or any
     * positive value is formatted.
     */
    @Override
    public void setLastBackupTime(long LastBackupTime) {
        this.mLastBackupTime = LastBackupTime;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(52);
        super.requestRebind();
    }
    /**
     * Local field 4, bit 0x10, id 5; the audio row, like the other media rows, also depends on the
     * media count.
     */
    @Override
    public void setAudioInfo(jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo AudioInfo) {
        updateRegistration(4, AudioInfo);
        this.mAudioInfo = AudioInfo;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    /**
     * Local field 5, bit 0x20, id 53; feeds the line row, its progress bar and the line talk count
     * text.
     */
    @Override
    public void setLineInfo(jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo LineInfo) {
        updateRegistration(5, LineInfo);
        this.mLineInfo = LineInfo;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }
    /**
     * Local field 6, bit 0x40, id 51. Its counts feed the quatefen count text and the user app
     * progress bar, and its cache flag decides the user app row.
     */
    @Override
    public void setQuatefenInfo(jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo QuatefenInfo) {
        updateRegistration(6, QuatefenInfo);
        this.mQuatefenInfo = QuatefenInfo;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(51);
        super.requestRebind();
    }
    /**
     * Bit 0x2000: a nonzero count shows the account recycler view and its storage label, and 0
     * hides both.
     */
    @Override
    public void setAccountDataCount(int AccountDataCount) {
        this.mAccountDataCount = AccountDataCount;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Called when a registered object reports a property change; localFieldId is the index it was
     * registered under in its setter. Returning true, as each handler does for a field it maps to
     * bits, makes the base class schedule a pass. False, including for an unknown index, leaves
     * the views alone.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDocumentInfo((jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo) object, fieldId);
            case 1 :
                return onChangeVideoInfo((jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo) object, fieldId);
            case 2 :
                return onChangeStandardAppInfo((jp.co.milarix.backup.entity.BackupHistoryCheckStandardAppDataInfo) object, fieldId);
            case 3 :
                return onChangeImageInfo((jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo) object, fieldId);
            case 4 :
                return onChangeAudioInfo((jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo) object, fieldId);
            case 5 :
                return onChangeLineInfo((jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo) object, fieldId);
            case 6 :
                return onChangeQuatefenInfo((jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a property change on the document info to the bits of the views it feeds. Field id 0
     * (the whole object) redraws everything for it, and 36 only the document row visibility. 13
     * redraws the progress value and the count text. 54 redraws both the count text and the
     * progress maximum, which is why it sets two bits. The video, image, audio, line and quatefen
     * handlers follow the same pattern with their own bits.
     */
    private boolean onChangeDocumentInfo(jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo DocumentInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == 54) {
            synchronized(this) {
                    mDirtyFlags |= 0x30000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Video bits are 0x40000 for row visibility, 0x80000 for progress and count text, and 0x300000
     * for count text and progress maximum. Field 0 sets 0x2 instead, which reaches all of them.
     */
    private boolean onChangeVideoInfo(jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo VideoInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        else if (fieldId == 54) {
            synchronized(this) {
                    mDirtyFlags |= 0x300000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only field 0 is mapped, so a change reported for any single property returns false and
     * redraws nothing. The grid refreshes only when the whole object is announced as changed, when
     * this setter runs, or after invalidateAll.
     */
    private boolean onChangeStandardAppInfo(jp.co.milarix.backup.entity.BackupHistoryCheckStandardAppDataInfo StandardAppInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Image bits 0x400000, 0x800000 and 0x3000000 play the same three roles as the video ones, and
     * 0x8 covers them all.
     */
    private boolean onChangeImageInfo(jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo ImageInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        else if (fieldId == 54) {
            synchronized(this) {
                    mDirtyFlags |= 0x3000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Audio bits are 0x4000000 for the row, 0x8000000 for progress and text, and 0x30000000 for
     * text and maximum, with 0x10 for the whole object.
     */
    private boolean onChangeAudioInfo(jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo AudioInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000000L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000000L;
            }
            return true;
        }
        else if (fieldId == 54) {
            synchronized(this) {
                    mDirtyFlags |= 0x30000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Line bits are 0x40000000, 0x80000000 and 0x300000000, with 0x20 for the whole object; field
     * 36 here feeds the line row's visibility.
     */
    private boolean onChangeLineInfo(jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo LineInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000000L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000000L;
            }
            return true;
        }
        else if (fieldId == 54) {
            synchronized(this) {
                    mDirtyFlags |= 0x300000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Quatefen bits are 0x400000000, 0x800000000 and 0x3000000000, with 0x40 for the whole object.
     * The top bit of 0x3000000000 sits just under the rebind-everything bit 0x4000000000. Field 36
     * here drives the user app row rather than a quatefen row.
     */
    private boolean onChangeQuatefenInfo(jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo QuatefenInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x400000000L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x800000000L;
            }
            return true;
        }
        else if (fieldId == 54) {
            synchronized(this) {
                    mDirtyFlags |= 0x3000000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs one pass in four stages: take and clear the pending bits, snapshot the variables,
     * derive each value whose bits are set, then write each view whose mask matches. While
     * deriving, the local bit words also receive on-demand flags, so later steps read a cache flag
     * or format a date only when the result will be used.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        long dirtyFlags_1 = 0;
        long dirtyFlags_2 = 0;
        // Taking and clearing the bits under the lock means a setter that runs during the pass
        // sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            dirtyFlags_1 = mDirtyFlags_1;
            mDirtyFlags_1 = 0;
            dirtyFlags_2 = mDirtyFlags_2;
            mDirtyFlags_2 = 0;
        }
        // Each variable is read once here, and later stages use only these locals, so one pass
        // works from a single set of values.
        jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo documentInfo = mDocumentInfo;
        jp.co.milarix.backup.ui.activities.BackupHistoryCheckActivity activity = mActivity;
        jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo videoInfo = mVideoInfo;
        boolean hasNoCache = mHasNoCache;
        int mediaDataCount = mMediaDataCount;
        int userAppDataCount = mUserAppDataCount;
        jp.co.milarix.backup.entity.BackupHistoryCheckStandardAppDataInfo standardAppInfo = mStandardAppInfo;
        jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo imageInfo = mImageInfo;
        long lastBackupTime = mLastBackupTime;
        jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo audioInfo = mAudioInfo;
        jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo lineInfo = mLineInfo;
        jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo quatefenInfo = mQuatefenInfo;
        int accountDataCount = mAccountDataCount;

        // Defaults for the derived values. The writes below are guarded by the same mask as their
        // value's computation, or a narrower one, so a skipped computation does not overwrite a
        // view's earlier value with a default.
        String documentInfoCountText = null;
        int documentInfoLocalDataCount = 0;
        int documentInfoBackupDataCount = 0;
        boolean activityTransferMainMenu = false;
        String activityErrorDescriptionText = null;
        String activityErrorNote1Text = null;
        String activityErrorNote2Text = null;
        String videoInfoCountText = null;
        int videoInfoLocalDataCount = 0;
        int videoInfoBackupDataCount = 0;
        int noCacheVisibility = 0;
        int cacheVisibility = 0;
        boolean hasMediaData = false;
        int mediaDataVisibility = 0;
        boolean hasUserAppData = false;
        int userAppDataVisibility = 0;
        boolean standardAppInfoHasMmsCache = false;
        boolean standardAppInfoHasContactCache = false;
        boolean standardAppInfoHasApplicationListCache = false;
        boolean standardAppInfoHasSystemCache = false;
        boolean standardAppInfoHasBookmarkCache = false;
        boolean standardAppInfoHasSmsCache = false;
        boolean standardAppInfoHasCallHistoryCache = false;
        boolean standardAppInfoHasCalendarCache = false;
        boolean standardAppInfoHasDictionaryCache = false;
        boolean standardAppInfoHasMusicPlaylistCache = false;
        Drawable mboundView11AndroidDrawableImgMmsHasMmsCacheMboundView11Andr = null;
        int mboundView11AndroidColorTextDarkNormalMboundView11AndroidColorTextD = 0;
        Drawable mboundView7AndroidDrawableImgContactHasContactCacheMboundVie = null;
        int mboundView7AndroidColorTextDarkNormalMboundView7AndroidColorTextDa = 0;
        int mboundView16AndroidColorTextDarkNormalMboundView16AndroidColorTextD = 0;
        Drawable mboundView16AndroidDrawableImgAppListHasApplicationListCacheM = null;
        Drawable mboundView13AndroidDrawableImgSystemHasSystemCacheMboundView1 = null;
        int mboundView13AndroidColorTextDarkNormalMboundView13AndroidColorTextDa = 0;
        Drawable mboundView12AndroidDrawableImgBookmarkHasBookmarkCacheMboundV = null;
        int mboundView12AndroidColorTextDarkNormalMboundView12AndroidColorTextDas = 0;
        Drawable textViewAndroidDrawableImgSmsHasSmsCacheTextViewAndroidDrawab = null;
        int textViewAndroidColorTextDarkNormalTextViewAndroidColorTextDarkDis = 0;
        int mboundView9AndroidColorTextDarkNormalMboundView9AndroidColorTextDa = 0;
        Drawable mboundView9AndroidDrawableImgCallHistoryHasCallHistoryCacheMb = null;
        Drawable mboundView8AndroidDrawableImgCalendarHasCalendarCacheMboundVi = null;
        int mboundView8AndroidColorTextDarkNormalMboundView8AndroidColorTextDa = 0;
        Drawable mboundView14AndroidDrawableImgDictionaryHasDictionaryCacheMb = null;
        int mboundView14AndroidColorTextDarkNormalMboundView14AndroidColorTextD = 0;
        Drawable mboundView15AndroidDrawableImgMusicPlaylistHasMusicPlaylistCa = null;
        int mboundView15AndroidColorTextDarkNormalTextDarkDisabled = 0;
        String imageInfoCountText = null;
        int imageInfoLocalDataCount = 0;
        int imageInfoBackupDataCount = 0;
        boolean noLastBackup = false;
        String audioInfoCountText = null;
        int audioInfoLocalDataCount = 0;
        int audioInfoBackupDataCount = 0;
        String lineInfoCountText = null;
        int lineInfoLocalDataCount = 0;
        int lineInfoBackupDataCount = 0;
        String quatefenInfoCountText = null;
        int quatefenInfoLocalDataCount = 0;
        int quatefenInfoBackupDataCount = 0;
        int accountDataVisibility = 0;

        // Mask 0x4000038001 is the union of the count-text bits 0x18001 and the maximum bits
        // 0x20001. The backup count is fetched only in the text branch; that suffices because the
        // progress mask 0x4000008001 lies inside the text mask 0x4000018001.
        if ((dirtyFlags & 0x4000038001L) != 0) {
            if ((dirtyFlags & 0x4000020001L) != 0 && documentInfo != null) {
                documentInfoLocalDataCount = documentInfo.getLocalDataCount();
            }
            if ((dirtyFlags & 0x4000018001L) != 0) {
                int documentInfoTextLocalDataCount = 0;
                if (documentInfo != null) {
                    documentInfoTextLocalDataCount = documentInfo.getLocalDataCount();
                    documentInfoBackupDataCount = documentInfo.getBackupDataCount();
                }
                // Formats backup count, then local count; for a null document info both are 0.
                // Example: 3 backed up of 10 local formats the string with (3, 10).
                documentInfoCountText = backupDocumentCount.getResources().getString(R.string.label_confirm_status_format_count_video, documentInfoBackupDataCount, documentInfoTextLocalDataCount);
            }
        }

        // A null activity counts as not the main menu, so the three error labels take the cloud
        // texts; a main-menu activity takes the other three.
        if ((dirtyFlags & 0x4000000080L) != 0) {
            if (activity != null) {
                activityTransferMainMenu = activity.isTransferMainMenu();
            }
            if (activityTransferMainMenu) {
                dirtyFlags |= 0x400000000000000L | 0x1000000000000000L;
                dirtyFlags_1 |= 0x4000000000000000L;
            } else {
                dirtyFlags |= 0x200000000000000L | 0x800000000000000L;
                dirtyFlags_1 |= 0x2000000000000000L;
            }
            activityErrorNote1Text = mboundView43.getResources().getString(activityTransferMainMenu ? R.string.label_confirm_status_error_note_1 : R.string.label_confirm_status_error_cloud_note_1);
            activityErrorNote2Text = mboundView44.getResources().getString(activityTransferMainMenu ? R.string.label_confirm_status_error_note_2 : R.string.label_confirm_status_error_cloud_note_2);
            activityErrorDescriptionText = mboundView42.getResources().getString(activityTransferMainMenu ? R.string.label_confirm_status_error_description : R.string.label_confirm_status_error_cloud_description);
        }

        // Same layout as the document block with bits 0x380002: 0x200002 guards the maximum and
        // 0x180002 the count text, and the progress mask 0x80002 lies inside the text mask.
        if ((dirtyFlags & 0x4000380002L) != 0) {
            if ((dirtyFlags & 0x4000200002L) != 0 && videoInfo != null) {
                videoInfoLocalDataCount = videoInfo.getLocalDataCount();
            }
            if ((dirtyFlags & 0x4000180002L) != 0) {
                int videoInfoTextLocalDataCount = 0;
                if (videoInfo != null) {
                    videoInfoTextLocalDataCount = videoInfo.getLocalDataCount();
                    videoInfoBackupDataCount = videoInfo.getBackupDataCount();
                }
                videoInfoCountText = backupVideoCount.getResources().getString(R.string.label_confirm_status_format_count_video, videoInfoBackupDataCount, videoInfoTextLocalDataCount);
            }
        }

        // Runs when the activity, hasNoCache or everything changed, since the panel swap and the
        // backup button both depend on this pair.
        if ((dirtyFlags & 0x4000000180L) != 0) {
            if ((dirtyFlags & 0x4000000100L) != 0) {
                if (hasNoCache) {
                    dirtyFlags_1 |= 0x4000000000000L | 0x100000000000000L;
                } else {
                    dirtyFlags_1 |= 0x2000000000000L | 0x80000000000000L;
                }
            }
            // A hasNoCache of true raises the flag 0x1000000000000000 in the second word. That
            // makes a later step re-read isTransferMainMenu even when the activity block above did
            // not run.
            if (hasNoCache) {
                dirtyFlags_1 |= 0x1000000000000000L;
            } else {
                dirtyFlags_1 |= 0x800000000000000L;
            }
            // Exactly one of the two panels is visible: true shows the no-cache panel and hides
            // the scroll content, and false does the reverse.
            if ((dirtyFlags & 0x4000000100L) != 0) {
                noCacheVisibility = hasNoCache ? View.VISIBLE : View.GONE;
                cacheVisibility = hasNoCache ? View.GONE : View.VISIBLE;
            }
        }

        // Runs for the media count, for the whole document, video, image or audio object, or for
        // their field-36 bits 0x4000, 0x40000, 0x400000 and 0x4000000, since each can change a
        // media row's visibility.
        if ((dirtyFlags & 0x400444421bL) != 0) {
            // Any nonzero count, a negative one included, counts as media present.
            hasMediaData = mediaDataCount != 0;
            // Each branch checks one row's visibility mask and, only with media present, raises a
            // flag that lets a later step call that row's isHasDataCache. Audio uses
            // 0x40000000000000 in the first word, video 0x4 and image 0x10000000000 in the second,
            // and document 0x1 in the third. With no media the getter is never called and the row
            // stays hidden.
            if ((dirtyFlags & 0x4004000210L) != 0) {
                dirtyFlags |= hasMediaData ? 0x40000000000000L : 0x20000000000000L;
            }
            if ((dirtyFlags & 0x4000040202L) != 0) {
                dirtyFlags_1 |= hasMediaData ? 0x4L : 0x2L;
            }
            if ((dirtyFlags & 0x4000000200L) != 0) {
                dirtyFlags_1 |= hasMediaData ? 0x100000L : 0x80000L;
            }
            if ((dirtyFlags & 0x4000400208L) != 0) {
                dirtyFlags_1 |= hasMediaData ? 0x10000000000L : 0x8000000000L;
            }
            if ((dirtyFlags & 0x4000004201L) != 0) {
                if (hasMediaData) {
                    dirtyFlags_2 |= 0x1L;
                } else {
                    dirtyFlags_1 |= 0x8000000000000000L;
                }
            }
            if ((dirtyFlags & 0x4000000200L) != 0) {
                mediaDataVisibility = hasMediaData ? View.VISIBLE : View.GONE;
            }
        }

        // Runs for the user app count, for the whole line or quatefen object, or for their
        // field-36 bits 0x40000000 and 0x400000000, since each can change the user app or line
        // row.
        if ((dirtyFlags & 0x4440000460L) != 0) {
            hasUserAppData = userAppDataCount != 0;
            // With a nonzero count, the user app row raises second-word bit 0x10 so the quatefen
            // cache flag is read later. The line row does the same with 0x4000000000 for the line
            // cache flag.
            if ((dirtyFlags & 0x4400000440L) != 0) {
                dirtyFlags_1 |= hasUserAppData ? 0x10L : 0x8L;
            }
            if ((dirtyFlags & 0x4000000400L) != 0) {
                dirtyFlags_1 |= hasUserAppData ? 0x40000000L : 0x20000000L;
            }
            if ((dirtyFlags & 0x4040000420L) != 0) {
                dirtyFlags_1 |= hasUserAppData ? 0x4000000000L : 0x2000000000L;
            }
            if ((dirtyFlags & 0x4000000400L) != 0) {
                userAppDataVisibility = hasUserAppData ? View.VISIBLE : View.GONE;
            }
        }

        // Runs only for bit 0x4 or the all bit; a null standard app info leaves all ten flags
        // false.
        if ((dirtyFlags & 0x4000000004L) != 0) {
            if (standardAppInfo != null) {
                standardAppInfoHasMmsCache = standardAppInfo.isHasMmsCache();
                standardAppInfoHasContactCache = standardAppInfo.isHasContactCache();
                standardAppInfoHasApplicationListCache = standardAppInfo.isHasApplicationListCache();
                standardAppInfoHasSystemCache = standardAppInfo.isHasSystemCache();
                standardAppInfoHasBookmarkCache = standardAppInfo.isHasBookmarkCache();
                standardAppInfoHasSmsCache = standardAppInfo.isHasSmsCache();
                standardAppInfoHasCallHistoryCache = standardAppInfo.isHasCallHistoryCache();
                standardAppInfoHasCalendarCache = standardAppInfo.isHasCalendarCache();
                standardAppInfoHasDictionaryCache = standardAppInfo.isHasDictionaryCache();
                standardAppInfoHasMusicPlaylistCache = standardAppInfo.isHasMusicPlaylistCache();
            }
            if (standardAppInfoHasMmsCache) {
                dirtyFlags_1 |= 0x100L | 0x100000000L;
            } else {
                dirtyFlags_1 |= 0x80L | 0x80000000L;
            }
            if (standardAppInfoHasContactCache) {
                dirtyFlags_1 |= 0x10000L | 0x100000000000L;
            } else {
                dirtyFlags_1 |= 0x8000L | 0x80000000000L;
            }
            if (standardAppInfoHasApplicationListCache) {
                dirtyFlags_1 |= 0x1000L | 0x1000000000L;
            } else {
                dirtyFlags_1 |= 0x800L | 0x800000000L;
            }
            if (standardAppInfoHasSystemCache) {
                dirtyFlags |= 0x10000000000L;
                dirtyFlags_1 |= 0x40000L;
            } else {
                dirtyFlags |= 0x8000000000L;
                dirtyFlags_1 |= 0x20000L;
            }
            if (standardAppInfoHasBookmarkCache) {
                dirtyFlags |= 0x4000000000000L;
                dirtyFlags_1 |= 0x40000000000000L;
            } else {
                dirtyFlags |= 0x2000000000000L;
                dirtyFlags_1 |= 0x20000000000000L;
            }
            if (standardAppInfoHasSmsCache) {
                dirtyFlags_1 |= 0x400000000L | 0x10000000000000L;
            } else {
                dirtyFlags_1 |= 0x200000000L | 0x8000000000000L;
            }
            if (standardAppInfoHasCallHistoryCache) {
                dirtyFlags_1 |= 0x4000L | 0x10000000L;
            } else {
                dirtyFlags_1 |= 0x2000L | 0x8000000L;
            }
            if (standardAppInfoHasCalendarCache) {
                dirtyFlags |= 0x100000000000L;
                dirtyFlags_2 |= 0x4L;
            } else {
                dirtyFlags |= 0x80000000000L;
                dirtyFlags_2 |= 0x2L;
            }
            if (standardAppInfoHasDictionaryCache) {
                dirtyFlags_1 |= 0x400000L | 0x1000000000000L;
            } else {
                dirtyFlags_1 |= 0x200000L | 0x800000000000L;
            }
            if (standardAppInfoHasMusicPlaylistCache) {
                dirtyFlags |= 0x400000000000L | 0x10000000000000L;
            } else {
                dirtyFlags |= 0x200000000000L | 0x8000000000000L;
            }

                        // When its flag is true, each grid item gets a normal icon and the
                        // text_dark_normal color; otherwise it gets the _disable icon and
                        // text_dark_disabled. AppCompatResources loads the drawables so vector
                        // resources also work on older platform versions. All twenty lookups run
                        // whenever this block runs.
                        mboundView11AndroidDrawableImgMmsHasMmsCacheMboundView11Andr = standardAppInfoHasMmsCache ? android.support.v7.content.res.AppCompatResources.getDrawable(mboundView11.getContext(), R.drawable.img_mms) : android.support.v7.content.res.AppCompatResources.getDrawable(mboundView11.getContext(), R.drawable.img_mms_disable);
                        mboundView11AndroidColorTextDarkNormalMboundView11AndroidColorTextD = standardAppInfoHasMmsCache ? getColorFromResource(mboundView11, R.color.text_dark_normal) : getColorFromResource(mboundView11, R.color.text_dark_disabled);
                        mboundView7AndroidDrawableImgContactHasContactCacheMboundVie = standardAppInfoHasContactCache ? android.support.v7.content.res.AppCompatResources.getDrawable(mboundView7.getContext(), R.drawable.img_contact) : android.support.v7.content.res.AppCompatResources.getDrawable(mboundView7.getContext(), R.drawable.img_contact_disable);
                        mboundView7AndroidColorTextDarkNormalMboundView7AndroidColorTextDa = standardAppInfoHasContactCache ? getColorFromResource(mboundView7, R.color.text_dark_normal) : getColorFromResource(mboundView7, R.color.text_dark_disabled);
                        mboundView16AndroidColorTextDarkNormalMboundView16AndroidColorTextD = standardAppInfoHasApplicationListCache ? getColorFromResource(mboundView16, R.color.text_dark_normal) : getColorFromResource(mboundView16, R.color.text_dark_disabled);
                        mboundView16AndroidDrawableImgAppListHasApplicationListCacheM = standardAppInfoHasApplicationListCache ? android.support.v7.content.res.AppCompatResources.getDrawable(mboundView16.getContext(), R.drawable.img_app_list) : android.support.v7.content.res.AppCompatResources.getDrawable(mboundView16.getContext(), R.drawable.img_app_list_disable);
                        mboundView13AndroidDrawableImgSystemHasSystemCacheMboundView1 = standardAppInfoHasSystemCache ? android.support.v7.content.res.AppCompatResources.getDrawable(mboundView13.getContext(), R.drawable.img_system) : android.support.v7.content.res.AppCompatResources.getDrawable(mboundView13.getContext(), R.drawable.img_system_disable);
                        mboundView13AndroidColorTextDarkNormalMboundView13AndroidColorTextDa = standardAppInfoHasSystemCache ? getColorFromResource(mboundView13, R.color.text_dark_normal) : getColorFromResource(mboundView13, R.color.text_dark_disabled);
                        mboundView12AndroidDrawableImgBookmarkHasBookmarkCacheMboundV = standardAppInfoHasBookmarkCache ? android.support.v7.content.res.AppCompatResources.getDrawable(mboundView12.getContext(), R.drawable.img_bookmark) : android.support.v7.content.res.AppCompatResources.getDrawable(mboundView12.getContext(), R.drawable.img_bookmark_disable);
                        mboundView12AndroidColorTextDarkNormalMboundView12AndroidColorTextDas = standardAppInfoHasBookmarkCache ? getColorFromResource(mboundView12, R.color.text_dark_normal) : getColorFromResource(mboundView12, R.color.text_dark_disabled);
                        textViewAndroidDrawableImgSmsHasSmsCacheTextViewAndroidDrawab = standardAppInfoHasSmsCache ? android.support.v7.content.res.AppCompatResources.getDrawable(textView.getContext(), R.drawable.img_sms) : android.support.v7.content.res.AppCompatResources.getDrawable(textView.getContext(), R.drawable.img_sms_disable);
                        textViewAndroidColorTextDarkNormalTextViewAndroidColorTextDarkDis = standardAppInfoHasSmsCache ? getColorFromResource(textView, R.color.text_dark_normal) : getColorFromResource(textView, R.color.text_dark_disabled);
                        mboundView9AndroidColorTextDarkNormalMboundView9AndroidColorTextDa = standardAppInfoHasCallHistoryCache ? getColorFromResource(mboundView9, R.color.text_dark_normal) : getColorFromResource(mboundView9, R.color.text_dark_disabled);
                        mboundView9AndroidDrawableImgCallHistoryHasCallHistoryCacheMb = standardAppInfoHasCallHistoryCache ? android.support.v7.content.res.AppCompatResources.getDrawable(mboundView9.getContext(), R.drawable.img_call_history) : android.support.v7.content.res.AppCompatResources.getDrawable(mboundView9.getContext(), R.drawable.img_call_history_disable);
                        mboundView8AndroidDrawableImgCalendarHasCalendarCacheMboundVi = standardAppInfoHasCalendarCache ? android.support.v7.content.res.AppCompatResources.getDrawable(mboundView8.getContext(), R.drawable.img_calendar) : android.support.v7.content.res.AppCompatResources.getDrawable(mboundView8.getContext(), R.drawable.img_calendar_disable);
                        mboundView8AndroidColorTextDarkNormalMboundView8AndroidColorTextDa = standardAppInfoHasCalendarCache ? getColorFromResource(mboundView8, R.color.text_dark_normal) : getColorFromResource(mboundView8, R.color.text_dark_disabled);
                        mboundView14AndroidDrawableImgDictionaryHasDictionaryCacheMb = standardAppInfoHasDictionaryCache ? android.support.v7.content.res.AppCompatResources.getDrawable(mboundView14.getContext(), R.drawable.img_dictionary) : android.support.v7.content.res.AppCompatResources.getDrawable(mboundView14.getContext(), R.drawable.img_dictionary_disable);
                        mboundView14AndroidColorTextDarkNormalMboundView14AndroidColorTextD = standardAppInfoHasDictionaryCache ? getColorFromResource(mboundView14, R.color.text_dark_normal) : getColorFromResource(mboundView14, R.color.text_dark_disabled);
                        mboundView15AndroidDrawableImgMusicPlaylistHasMusicPlaylistCa = standardAppInfoHasMusicPlaylistCache ? android.support.v7.content.res.AppCompatResources.getDrawable(mboundView15.getContext(), R.drawable.img_music_playlist) : android.support.v7.content.res.AppCompatResources.getDrawable(mboundView15.getContext(), R.drawable.img_music_playlist_disable);
                        mboundView15AndroidColorTextDarkNormalTextDarkDisabled = standardAppInfoHasMusicPlaylistCache ? getColorFromResource(mboundView15, R.color.text_dark_normal) : getColorFromResource(mboundView15, R.color.text_dark_disabled);
        }

        // Bits 0x3800008: 0x2000008 guards the maximum and 0x1800008 the count text. The text
        // branch also fetches the backup count that the progress mask 0x800008 needs, and it uses
        // the image count format.
        if ((dirtyFlags & 0x4003800008L) != 0) {
            if ((dirtyFlags & 0x4002000008L) != 0 && imageInfo != null) {
                imageInfoLocalDataCount = imageInfo.getLocalDataCount();
            }
            if ((dirtyFlags & 0x4001800008L) != 0) {
                int imageInfoTextLocalDataCount = 0;
                if (imageInfo != null) {
                    imageInfoBackupDataCount = imageInfo.getBackupDataCount();
                    imageInfoTextLocalDataCount = imageInfo.getLocalDataCount();
                }
                imageInfoCountText = backupImageCount.getResources().getString(R.string.label_confirm_status_format_count_image, imageInfoBackupDataCount, imageInfoTextLocalDataCount);
            }
        }

        // Example: a lastBackupTime of -1 sets noLastBackup, and none of the four date parts is
        // formatted. A time of 0 or more instead raises second-word bits 0x20, 0x200, 0x800000 and
        // 0x20000000000, requesting day, month, year and HH:mm formatting below.
        if ((dirtyFlags & 0x4000001000L) != 0) {
            // a negative time means there has been no backup yet
            noLastBackup = lastBackupTime < 0L;
            if (noLastBackup) {
                dirtyFlags_1 |= 0x40L | 0x400L | 0x1000000L | 0x40000000000L;
            } else {
                dirtyFlags_1 |= 0x20L | 0x200L | 0x800000L | 0x20000000000L;
            }
        }

        // Bits 0x38000010: 0x20000010 guards the maximum and 0x18000010 the text, with the
        // progress mask 0x8000010 inside the text mask; it uses the audio count format.
        if ((dirtyFlags & 0x4038000010L) != 0) {
            if ((dirtyFlags & 0x4020000010L) != 0 && audioInfo != null) {
                audioInfoLocalDataCount = audioInfo.getLocalDataCount();
            }
            if ((dirtyFlags & 0x4018000010L) != 0) {
                int audioInfoTextLocalDataCount = 0;
                if (audioInfo != null) {
                    audioInfoBackupDataCount = audioInfo.getBackupDataCount();
                    audioInfoTextLocalDataCount = audioInfo.getLocalDataCount();
                }
                audioInfoCountText = backupAudioCount.getResources().getString(R.string.label_confirm_status_format_count_audio, audioInfoBackupDataCount, audioInfoTextLocalDataCount);
            }
        }

        // Bits 0x380000020 in the same three roles; the count text goes to backupLineTalkCount
        // rather than to a view named after the line info.
        if ((dirtyFlags & 0x4380000020L) != 0) {
            if ((dirtyFlags & 0x4200000020L) != 0 && lineInfo != null) {
                lineInfoLocalDataCount = lineInfo.getLocalDataCount();
            }
            if ((dirtyFlags & 0x4180000020L) != 0) {
                int lineInfoTextLocalDataCount = 0;
                if (lineInfo != null) {
                    lineInfoBackupDataCount = lineInfo.getBackupDataCount();
                    lineInfoTextLocalDataCount = lineInfo.getLocalDataCount();
                }
                lineInfoCountText = backupLineTalkCount.getResources().getString(R.string.label_confirm_status_format_count_video, lineInfoBackupDataCount, lineInfoTextLocalDataCount);
            }
        }

        // Mask 0x7800000040 joins the all bit 0x4000000000 with 0x3800000000 and 0x40.
        // 0x6000000040 guards the maximum and 0x5800000040 the count text, whose branch also
        // fetches the backup count for the progress mask 0x4800000040.
        if ((dirtyFlags & 0x7800000040L) != 0) {
            if ((dirtyFlags & 0x6000000040L) != 0 && quatefenInfo != null) {
                quatefenInfoLocalDataCount = quatefenInfo.getLocalDataCount();
            }
            if ((dirtyFlags & 0x5800000040L) != 0) {
                int quatefenInfoTextLocalDataCount = 0;
                if (quatefenInfo != null) {
                    quatefenInfoBackupDataCount = quatefenInfo.getBackupDataCount();
                    quatefenInfoTextLocalDataCount = quatefenInfo.getLocalDataCount();
                }
                quatefenInfoCountText = backupQuatefenCount.getResources().getString(R.string.label_confirm_status_format_count_video, quatefenInfoBackupDataCount, quatefenInfoTextLocalDataCount);
            }
        }

        // One flag governs both the account recycler view and its label, so they always appear and
        // disappear together.
        if ((dirtyFlags & 0x4000002000L) != 0) {
            boolean hasAccountData = accountDataCount != 0;
            dirtyFlags_1 |= hasAccountData ? 0x4000000L : 0x2000000L;
            accountDataVisibility = hasAccountData ? View.VISIBLE : View.GONE;
        }

        // Read only when the third-word flag was raised, that is when media is present and the
        // document row is being recomputed; otherwise it stays false and the row is hidden.
        boolean documentInfoHasDataCache = false;
        if ((dirtyFlags_2 & 0x1L) != 0 && documentInfo != null) {
            documentInfoHasDataCache = documentInfo.isHasDataCache();
        }
        // the backup button also depends on the menu type when only hasNoCache changed
        if ((dirtyFlags_1 & 0x1000000000000000L) != 0) {
            // Re-read because the activity block runs only for bit 0x80 or the all bit, so a pass
            // caused by hasNoCache alone would otherwise see the default false. With a null
            // activity the value stays false.
            if (activity != null) {
                activityTransferMainMenu = activity.isTransferMainMenu();
            }
            if ((dirtyFlags & 0x4000000080L) != 0) {
                if (activityTransferMainMenu) {
                    dirtyFlags |= 0x400000000000000L | 0x1000000000000000L;
                    dirtyFlags_1 |= 0x4000000000000000L;
                } else {
                    dirtyFlags |= 0x200000000000000L | 0x800000000000000L;
                    dirtyFlags_1 |= 0x2000000000000000L;
                }
            }
        }
        // Read only when the video row is being recomputed and media is present.
        boolean videoInfoHasDataCache = false;
        if ((dirtyFlags_1 & 0x4L) != 0 && videoInfo != null) {
            videoInfoHasDataCache = videoInfo.isHasDataCache();
        }
        // The month, year, HH:mm and day strings are formatted by DateFormatUtil only when the
        // date block raised their flags, so a negative time never reaches the formatter.
        String lastBackupMonth = null;
        if ((dirtyFlags_1 & 0x200L) != 0) {
            lastBackupMonth = DateFormatUtil.format("MM", lastBackupTime);
        }
        boolean imageInfoHasDataCache = false;
        if ((dirtyFlags_1 & 0x10000000000L) != 0 && imageInfo != null) {
            imageInfoHasDataCache = imageInfo.isHasDataCache();
        }
        boolean audioInfoHasDataCache = false;
        if ((dirtyFlags & 0x40000000000000L) != 0 && audioInfo != null) {
            audioInfoHasDataCache = audioInfo.isHasDataCache();
        }
        boolean lineInfoHasDataCache = false;
        if ((dirtyFlags_1 & 0x4000000000L) != 0 && lineInfo != null) {
            lineInfoHasDataCache = lineInfo.isHasDataCache();
        }
        boolean quatefenInfoHasDataCache = false;
        if ((dirtyFlags_1 & 0x10L) != 0 && quatefenInfo != null) {
            quatefenInfoHasDataCache = quatefenInfo.isHasDataCache();
        }
        String lastBackupYear = null;
        if ((dirtyFlags_1 & 0x800000L) != 0) {
            lastBackupYear = DateFormatUtil.format("yyyy", lastBackupTime);
        }
        String lastBackupHourMinute = null;
        if ((dirtyFlags_1 & 0x20000000000L) != 0) {
            lastBackupHourMinute = DateFormatUtil.format("HH:mm", lastBackupTime);
        }
        String lastBackupDay = null;
        if ((dirtyFlags_1 & 0x20L) != 0) {
            lastBackupDay = DateFormatUtil.format("dd", lastBackupTime);
        }

        // Audio row: shown only when media is present and the audio info reports a data cache.
        // Example: mediaDataCount 5 with isHasDataCache true gives VISIBLE; mediaDataCount 0 gives
        // GONE without asking the audio info.
        int audioBackupVisibility = 0;
        if ((dirtyFlags & 0x4004000210L) != 0) {
            if (!hasMediaData) {
                audioInfoHasDataCache = false;
            }
            dirtyFlags |= audioInfoHasDataCache ? 0x4000000000000000L : 0x2000000000000000L;
            audioBackupVisibility = audioInfoHasDataCache ? View.VISIBLE : View.GONE;
        }
        // Video row, the same rule with the video info's cache flag.
        int videoBackupVisibility = 0;
        if ((dirtyFlags & 0x4000040202L) != 0) {
            if (!hasMediaData) {
                videoInfoHasDataCache = false;
            }
            dirtyFlags |= videoInfoHasDataCache ? 0x100000000000000L : 0x80000000000000L;
            videoBackupVisibility = videoInfoHasDataCache ? View.VISIBLE : View.GONE;
        }
        int userAppBackupVisibility = 0;
        if ((dirtyFlags & 0x4400000440L) != 0) {
            // The user app row uses the quatefen info's cache flag. It is shown only when
            // userAppDataCount is nonzero and that flag is set.
            if (!hasUserAppData) {
                quatefenInfoHasDataCache = false;
            }
            if (!quatefenInfoHasDataCache) {
                dirtyFlags |= 0x8000000000000000L;
            }
            userAppBackupVisibility = quatefenInfoHasDataCache ? View.VISIBLE : View.GONE;
        }
        String lastBackupMonthText = null;
        String lastBackupTimeText = null;
        String lastBackupDayText = null;
        String lastBackupYearText = null;
        // noLastBackup is set only in the date block under this same mask, so it is valid here;
        // the dash strings replace parts that were never formatted.
        if ((dirtyFlags & 0x4000001000L) != 0) {
            lastBackupMonthText = noLastBackup ? "--" : lastBackupMonth;
            lastBackupTimeText = noLastBackup ? "--:--" : lastBackupHourMinute;
            lastBackupDayText = noLastBackup ? "--" : lastBackupDay;
            lastBackupYearText = noLastBackup ? "----" : lastBackupYear;
        }
        int lineAppBackupVisibility = 0;
        // Line row: GONE when the user app count is 0 or the line info has no data cache, and
        // VISIBLE only with both.
        if ((dirtyFlags & 0x4040000420L) != 0) {
            lineAppBackupVisibility = (!hasUserAppData || !lineInfoHasDataCache) ? View.GONE : View.VISIBLE;
        }
        int imageBackupVisibility = 0;
        // Image row: needs a nonzero media count and the image info's cache flag, the latter read
        // only when the count is nonzero.
        if ((dirtyFlags & 0x4000400208L) != 0) {
            imageBackupVisibility = (hasMediaData && imageInfoHasDataCache) ? View.VISIBLE : View.GONE;
        }
        int backupButtonVisibility = 0;
        // With hasNoCache false, the button and its companion view are always VISIBLE. With
        // hasNoCache true they are GONE for the main menu and VISIBLE otherwise, including when no
        // activity is set.
        if ((dirtyFlags & 0x4000000180L) != 0) {
            if (!hasNoCache) {
                activityTransferMainMenu = false;
            }
            dirtyFlags |= activityTransferMainMenu ? 0x1000000000000L : 0x800000000000L;
            backupButtonVisibility = activityTransferMainMenu ? View.GONE : View.VISIBLE;
        }
        int documentBackupVisibility = 0;
        // Document row, the same media rule with the document info's cache flag, read on demand
        // through the third-word flag.
        if ((dirtyFlags & 0x4000004201L) != 0) {
            if (!hasMediaData) {
                documentInfoHasDataCache = false;
            }
            dirtyFlags |= documentInfoHasDataCache ? 0x40000000000L : 0x20000000000L;
            documentBackupVisibility = documentInfoHasDataCache ? View.VISIBLE : View.GONE;
        }

        // Write stage. Each view is written only when its mask matches, so a pass triggered by one
        // field touches only the views that depend on it; the others keep what an earlier pass
        // wrote.
        if ((dirtyFlags & 0x4000002000L) != 0) {
            this.accountDataRecyclerView.setVisibility(accountDataVisibility);
            this.labelBackupStorage.setVisibility(accountDataVisibility);
        }
        if ((dirtyFlags & 0x4004000210L) != 0) {
            this.backupAudio.setVisibility(audioBackupVisibility);
        }
        if ((dirtyFlags & 0x4018000010L) != 0) {
            // TextViewBindingAdapter.setText leaves the view untouched when the new text equals
            // the current one.
            TextViewBindingAdapter.setText(this.backupAudioCount, audioInfoCountText);
        }
        if ((dirtyFlags & 0x4020000010L) != 0) {
            // Maximum is written before progress, here and for every other bar, because
            // ProgressBar clamps progress to the current maximum. Example: with an old maximum of
            // 100, setting progress 150 first would clamp it to 100, and it would stay there after
            // the maximum became 200.
            this.backupAudioProgressBar.setMax(audioInfoLocalDataCount);
        }
        if ((dirtyFlags & 0x4008000010L) != 0) {
            this.backupAudioProgressBar.setProgress(audioInfoBackupDataCount);
        }
        if ((dirtyFlags & 0x4000004201L) != 0) {
            this.backupDocument.setVisibility(documentBackupVisibility);
        }
        if ((dirtyFlags & 0x4000018001L) != 0) {
            TextViewBindingAdapter.setText(this.backupDocumentCount, documentInfoCountText);
        }
        if ((dirtyFlags & 0x4000020001L) != 0) {
            this.backupDocumentProgressBar.setMax(documentInfoLocalDataCount);
        }
        if ((dirtyFlags & 0x4000008001L) != 0) {
            this.backupDocumentProgressBar.setProgress(documentInfoBackupDataCount);
        }
        if ((dirtyFlags & 0x4000400208L) != 0) {
            this.backupImage.setVisibility(imageBackupVisibility);
        }
        if ((dirtyFlags & 0x4001800008L) != 0) {
            TextViewBindingAdapter.setText(this.backupImageCount, imageInfoCountText);
        }
        if ((dirtyFlags & 0x4002000008L) != 0) {
            this.backupImageProgressBar.setMax(imageInfoLocalDataCount);
        }
        if ((dirtyFlags & 0x4000800008L) != 0) {
            this.backupImageProgressBar.setProgress(imageInfoBackupDataCount);
        }
        // The quatefen count text has its own mask 0x5800000040, separate from the user app
        // progress masks below that use the same info.
        if ((dirtyFlags & 0x5800000040L) != 0) {
            TextViewBindingAdapter.setText(this.backupQuatefenCount, quatefenInfoCountText);
        }
        if ((dirtyFlags & 0x4040000420L) != 0) {
            this.backupLineApp.setVisibility(lineAppBackupVisibility);
        }
        if ((dirtyFlags & 0x4200000020L) != 0) {
            this.backupLineAppProgressBar.setMax(lineInfoLocalDataCount);
        }
        if ((dirtyFlags & 0x4080000020L) != 0) {
            this.backupLineAppProgressBar.setProgress(lineInfoBackupDataCount);
        }
        if ((dirtyFlags & 0x4180000020L) != 0) {
            TextViewBindingAdapter.setText(this.backupLineTalkCount, lineInfoCountText);
        }
        if ((dirtyFlags & 0x4400000440L) != 0) {
            this.backupUserApp.setVisibility(userAppBackupVisibility);
        }
        // The user app progress bar takes its maximum and its progress from the quatefen info counts.
        if ((dirtyFlags & 0x6000000040L) != 0) {
            this.backupUserAppProgressBar.setMax(quatefenInfoLocalDataCount);
        }
        if ((dirtyFlags & 0x4800000040L) != 0) {
            this.backupUserAppProgressBar.setProgress(quatefenInfoBackupDataCount);
        }
        if ((dirtyFlags & 0x4000040202L) != 0) {
            this.backupVideo.setVisibility(videoBackupVisibility);
        }
        if ((dirtyFlags & 0x4000180002L) != 0) {
            TextViewBindingAdapter.setText(this.backupVideoCount, videoInfoCountText);
        }
        if ((dirtyFlags & 0x4000200002L) != 0) {
            this.backupVideoProgressBar.setMax(videoInfoLocalDataCount);
        }
        if ((dirtyFlags & 0x4000080002L) != 0) {
            this.backupVideoProgressBar.setProgress(videoInfoBackupDataCount);
        }
        // Only the rebind-everything bit installs the click listener and the header icon, since
        // neither depends on any variable; both are set again after each invalidateAll.
        if ((dirtyFlags & 0x4000000000L) != 0) {
            this.buttonNowBackup.setOnClickListener(mCallback157);
            ImageViewBindingAdapter.setImageDrawable(this.mboundView2, AppCompatResources.getDrawable(mboundView2.getContext(), R.drawable.ic_backup_history));
        }
        if ((dirtyFlags & 0x4000000180L) != 0) {
            // The button and mboundView45 share one visibility value, so they always show and hide
            // together.
            this.buttonNowBackup.setVisibility(backupButtonVisibility);
            this.mboundView45.setVisibility(backupButtonVisibility);
        }
        if ((dirtyFlags & 0x4000000400L) != 0) {
            this.labelOtherData.setVisibility(userAppDataVisibility);
            this.separatorOtherData.setVisibility(userAppDataVisibility);
        }
        // Swaps the scroll content and the no-cache panel in one step so exactly one of them is
        // shown.
        if ((dirtyFlags & 0x4000000100L) != 0) {
            this.mboundView1.setVisibility(cacheVisibility);
            this.mboundView41.setVisibility(noCacheVisibility);
        }
        // Every grid item gets its top drawable and text color from the values chosen in the
        // standard-app block; textView is the item that shows the SMS icon.
        if ((dirtyFlags & 0x4000000004L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.mboundView11, mboundView11AndroidDrawableImgMmsHasMmsCacheMboundView11Andr);
            this.mboundView11.setTextColor(mboundView11AndroidColorTextDarkNormalMboundView11AndroidColorTextD);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.mboundView12, mboundView12AndroidDrawableImgBookmarkHasBookmarkCacheMboundV);
            this.mboundView12.setTextColor(mboundView12AndroidColorTextDarkNormalMboundView12AndroidColorTextDas);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.mboundView13, mboundView13AndroidDrawableImgSystemHasSystemCacheMboundView1);
            this.mboundView13.setTextColor(mboundView13AndroidColorTextDarkNormalMboundView13AndroidColorTextDa);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.mboundView14, mboundView14AndroidDrawableImgDictionaryHasDictionaryCacheMb);
            this.mboundView14.setTextColor(mboundView14AndroidColorTextDarkNormalMboundView14AndroidColorTextD);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.mboundView15, mboundView15AndroidDrawableImgMusicPlaylistHasMusicPlaylistCa);
            this.mboundView15.setTextColor(mboundView15AndroidColorTextDarkNormalTextDarkDisabled);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.mboundView16, mboundView16AndroidDrawableImgAppListHasApplicationListCacheM);
            this.mboundView16.setTextColor(mboundView16AndroidColorTextDarkNormalMboundView16AndroidColorTextD);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.mboundView7, mboundView7AndroidDrawableImgContactHasContactCacheMboundVie);
            this.mboundView7.setTextColor(mboundView7AndroidColorTextDarkNormalMboundView7AndroidColorTextDa);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.mboundView8, mboundView8AndroidDrawableImgCalendarHasCalendarCacheMboundVi);
            this.mboundView8.setTextColor(mboundView8AndroidColorTextDarkNormalMboundView8AndroidColorTextDa);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.mboundView9, mboundView9AndroidDrawableImgCallHistoryHasCallHistoryCacheMb);
            this.mboundView9.setTextColor(mboundView9AndroidColorTextDarkNormalMboundView9AndroidColorTextDa);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.textView, textViewAndroidDrawableImgSmsHasSmsCacheTextViewAndroidDrawab);
            this.textView.setTextColor(textViewAndroidColorTextDarkNormalTextViewAndroidColorTextDarkDis);
        }
        if ((dirtyFlags & 0x4000000200L) != 0) {
            this.mboundView17.setVisibility(mediaDataVisibility);
            this.mboundView18.setVisibility(mediaDataVisibility);
        }
        // Year, month, day and time go to mboundView3, 4, 5 and 6, either all formatted or all
        // dashes.
        if ((dirtyFlags & 0x4000001000L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView3, lastBackupYearText);
            TextViewBindingAdapter.setText(this.mboundView4, lastBackupMonthText);
            TextViewBindingAdapter.setText(this.mboundView5, lastBackupDayText);
            TextViewBindingAdapter.setText(this.mboundView6, lastBackupTimeText);
        }
        // The error texts are rewritten only for an activity change or a full rebind, matching
        // where they were resolved.
        if ((dirtyFlags & 0x4000000080L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView42, activityErrorDescriptionText);
            TextViewBindingAdapter.setText(this.mboundView43, activityErrorNote1Text);
            TextViewBindingAdapter.setText(this.mboundView44, activityErrorNote2Text);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // activity
        jp.co.milarix.backup.ui.activities.BackupHistoryCheckActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        // sourceId is not checked because the only callback created here uses id 1. mActivity is
        // read at click time, so a click with no activity set is ignored, and a later setActivity
        // takes effect without waiting for a pass.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {




            activity.onBackupClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * All three words start fully set. The constructor's invalidateAll replaces them before the
     * first pass, and until then hasPendingBindings reports true.
     */
    private  long mDirtyFlags_1 = 0xffffffffffffffffL;
    private  long mDirtyFlags_2 = 0xffffffffffffffffL;
}
