/*
 * Fills the restore menu screen from an OnMemoryRestoreInfo model and sends two clicks on to a
 * RestoreMenuActivity. Setting the model, or a property change that the model reports, sets a bit
 * in mDirtyFlags and requests a rebind. executeBindings later takes those bits and clears them
 * under the object lock. It then works out storage, cloud, file and category values only for the
 * parts whose bits are set, and writes to each group of views under the same mask. The activity is
 * not observed; the click callbacks read it when a click happens, so the model and the activity
 * can be set in either order.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import jp.co.milarix.backup.ui.activities.RestoreMenuActivity;
import jp.co.milarix.backup.util.AutoBackupUtil2;
import jp.co.milarix.backup.util.CloudInfo;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.OnMemoryRestoreInfo;
import jp.co.milarix.util.DateFormatUtil;
import jp.co.milarix.util.StringUtil;

/**
 * Implements OnClickListener.Listener so that both click listeners built in the constructor end up
 * in _internalCallbackOnClick, each with its own source id.
 */
public class RestoreMenuActivityBindingImpl extends RestoreMenuActivityBinding implements OnClickListener.Listener {

    /**
     * Both stay null: the layout has no included layouts and no views found only by id, so
     * mapBindings collects only the tagged views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Bits 0x1 to 0x1000 record what changed: 0x1 is the whole restore info, 0x2 is the activity,
     * and 0x4 to 0x1000 are one per observed property, as set in onChangeOnMemoryRestoreInfo. Bit
     * 0x2000 means rebind everything. Higher bits are set only on the local copy inside
     * executeBindings, to record which branch was taken. The field starts at -1 until the
     * constructor's invalidateAll replaces it.
     */
    private long mDirtyFlags = -1L;
    /**
     * Second word for branch bits that do not fit in the first. Only the local copy in
     * executeBindings gains bits; this field is only ever cleared.
     */
    private long mDirtyFlags_1 = -1L;
    // views
    private final LinearLayout mContainerLayout;
    private final TextView mStorageLabel;
    private final TextView mVideoText;
    private final TextView mAudioText;
    private final TextView mUserAppText;
    private final TextView mDocumentText;
    private final TextView mImageText;
    /**
     * Receives mStartRestoreCallback on the first full bind; mStorageIcon receives
     * mUpdateCloudCallback.
     */
    private final Button mStartButton;
    private final ImageView mStorageIcon;
    private final LinearLayout mCloudLayout;
    private final TextView mFirstCloudText;
    private final TextView mSecondCloudText;
    private final TextView mOtherCloudTextView;
    private final TextView mFileNameLabel;
    private final TextView mCreationTimeText;
    private final TextView mStandardAppText;
    // listeners
    private final View.OnClickListener mStartRestoreCallback;
    /**
     * Source id 1 leads to loadCloudInfos and source id 2 (mStartRestoreCallback) to
     * checkAndStartRestore; see _internalCallbackOnClick.
     */
    private final View.OnClickListener mUpdateCloudCallback;

    /**
     * mapBindings walks the root and fills a 17-slot array by view tag index, 0 to 16. The private
     * constructor then casts each slot to its view type.
     */
    public RestoreMenuActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    /**
     * The 1 passed to super reserves one observed-object slot, index 0, which setRestoreInfo uses;
     * slot 15 is the checkbox held by the base class.
     */
    private RestoreMenuActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (CheckBox) bindings[15]
            );
        // Each tag is cleared once the view has been looked up, so the layout's binding tags do
        // not stay on the views.
        this.checkBox.setTag(null);
        this.mContainerLayout = (LinearLayout) bindings[0];
        this.mContainerLayout.setTag(null);
        this.mStorageLabel = (TextView) bindings[1];
        this.mStorageLabel.setTag(null);
        this.mImageText = (TextView) bindings[10];
        this.mImageText.setTag(null);
        this.mVideoText = (TextView) bindings[11];
        this.mVideoText.setTag(null);
        this.mAudioText = (TextView) bindings[12];
        this.mAudioText.setTag(null);
        this.mDocumentText = (TextView) bindings[13];
        this.mDocumentText.setTag(null);
        this.mUserAppText = (TextView) bindings[14];
        this.mUserAppText.setTag(null);
        this.mStartButton = (Button) bindings[16];
        this.mStartButton.setTag(null);
        this.mStorageIcon = (ImageView) bindings[2];
        this.mStorageIcon.setTag(null);
        this.mCloudLayout = (LinearLayout) bindings[3];
        this.mCloudLayout.setTag(null);
        this.mFirstCloudText = (TextView) bindings[4];
        this.mFirstCloudText.setTag(null);
        this.mSecondCloudText = (TextView) bindings[5];
        this.mSecondCloudText.setTag(null);
        this.mOtherCloudTextView = (TextView) bindings[6];
        this.mOtherCloudTextView.setTag(null);
        this.mFileNameLabel = (TextView) bindings[7];
        this.mFileNameLabel.setTag(null);
        this.mCreationTimeText = (TextView) bindings[8];
        this.mCreationTimeText.setTag(null);
        this.mStandardAppText = (TextView) bindings[9];
        this.mStandardAppText.setTag(null);
        // Links the root view back to this binding object.
        setRootTag(root);
        // listeners
        mStartRestoreCallback = new OnClickListener(this, 2);
        // Both listeners must exist before invalidateAll, because the first full bind (bit 0x2000)
        // attaches them to the button and the icon.
        mUpdateCloudCallback = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x2000 is needed, since every mask tested in executeBindings includes it.
                // The second word is cleared because every bit in it is worked out again during
                // the pass.
                mDirtyFlags = 0x2000L;
                mDirtyFlags_1 = 0L;
        }
        // Schedules a bind instead of running executeBindings right away.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit left in either word means a bind is still owed.
            if (mDirtyFlags != 0 || mDirtyFlags_1 != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Variable id 62 goes to the restore info setter and id 2 to the activity setter. Any
        // other id returns false so the caller knows this layout has no such variable. A value of
        // the wrong type fails at the cast.
        if (62 == variableId) {
            setRestoreInfo((OnMemoryRestoreInfo) variable);
        }
        else if (2 == variableId) {
            setActivity((RestoreMenuActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRestoreInfo(OnMemoryRestoreInfo onMemoryRestoreInfo) {
        // Moves observation slot 0 to the new object, so later property notifications from it come
        // back through onFieldChange with localFieldId 0. A null model is accepted;
        // executeBindings treats it as zero, false or empty everywhere.
        updateRegistration(0, onMemoryRestoreInfo);
        this.mOnMemoryRestoreInfo = onMemoryRestoreInfo;
        synchronized(this) {
            // 0x1 is part of every model-derived mask, so a new object makes every view except the
            // listeners be worked out again.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }
    @Override
    public void setActivity(RestoreMenuActivity activity) {
        // The activity is not registered for changes. Its bit 0x2 appears in none of the masks in
        // executeBindings, so this rebind changes no view; the callbacks pick up the new value at
        // click time.
        this.mActivity = activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed slot. A true result tells the base class that a rebind is
        // needed.
        switch (localFieldId) {
            case 0 :
                return onChangeOnMemoryRestoreInfo((OnMemoryRestoreInfo) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a property id of the observed model to its own dirty bit, so that only dependent views
     * are redrawn. For example, an imageSelectState change sets 0x100, which matches the image
     * mask 0x2101 but not the storage mask 0x2005. Field id 0 marks the whole object, as a new
     * model would. Unknown ids return false and cause no rebind.
     */
    private boolean onChangeOnMemoryRestoreInfo(OnMemoryRestoreInfo onMemoryRestoreInfo, int fieldId) {
        // whole object
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                return true;
            }
        }
        // storageType
        else if (fieldId == 81) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
                return true;
            }
        }
        // cloudInfoList
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
                return true;
            }
        }
        // selectedRestoreTargetFile
        else if (fieldId == 76) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
                return true;
            }
        }
        // fileName
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
                return true;
            }
        }
        // startDateTime
        else if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
                return true;
            }
        }
        // standardAppSelectState
        else if (fieldId == 79) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
                return true;
            }
        }
        // imageSelectState
        else if (fieldId == 45) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
                return true;
            }
        }
        // videoSelectState
        else if (fieldId == 91) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
                return true;
            }
        }
        // audioSelectState
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
                return true;
            }
        }
        // documentSelectState
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
                return true;
            }
        }
        // userAppSelectState
        else if (fieldId == 89) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
                return true;
            }
        }
        return false;
    }

    /**
     * Runs one bind pass in three stages. It reads model values for the dirty parts, then turns
     * them into texts, colors, drawables and visibilities, and finally pushes them to the views.
     * At each stage the low bits are tested together with branch bits that earlier stages added to
     * the local copies.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        long dirtyFlags1;
        // Taking and clearing the flags in one locked step means a change that arrives during this
        // pass sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
            dirtyFlags1 = mDirtyFlags_1;
            mDirtyFlags_1 = 0L;
        }
        // Local copies keep the whole pass working on one model and one activity, even if the
        // setters run during it.
        OnMemoryRestoreInfo onMemoryRestoreInfo = mOnMemoryRestoreInfo;
        RestoreMenuActivity activity = mActivity;
        boolean selectedRestoreTargetFile;
        int videoSelectState;
        boolean videoStateZero;
        Drawable storageDrawable;
        String storageLabelText;
        boolean imageStateZero;
        boolean hasSecondCloud;
        boolean documentStateZero;
        boolean standardAppStateZero;
        boolean userAppStateZero;
        boolean audioStateZero;
        int firstCloudVisibility;
        int storageType;
        int imageSelectState;
        int secondCloudVisibility;
        int otherCloudVisibility;
        int documentSelectState;
        int standardAppSelectState;
        int userAppSelectState;
        int audioSelectState;
        boolean hasCloud;
        List<CloudInfo> cloudInfoList;
        String otherCloudCountText;
        int cloudLayoutVisibility;
        int storageIconVisibility;

        // 0x3ffd is every low bit except 0x2. If only the activity changed, every value falls to
        // the defaults below, and no view setter runs because none of their masks holds 0x2.
        if ((dirtyFlags & 0x3ffdL) != 0) {
                // 0x2071 combines the selected target file (0x10), file name (0x20) and start date
                // (0x40) with whole-object and rebind-all. hasZipFilePair decides whether the file
                // name and creation time show any value.
                if ((dirtyFlags & 0x2071L) != 0) {
                        if (onMemoryRestoreInfo != null) {
                            selectedRestoreTargetFile = onMemoryRestoreInfo.hasZipFilePair();
                        } else {
                            selectedRestoreTargetFile = false;
                        }
                        if ((dirtyFlags & 0x2051L) != 0) {
                            // Records whether a pair is selected; bit 0x200000000 is later the
                            // only gate for formatting the date text.
                            dirtyFlags |= selectedRestoreTargetFile ? 8589934592L : 4294967296L;
                        }
                        if ((dirtyFlags & 0x2031L) != 0) {
                            // Bit 0x8000000000000 is later the gate for reading the zip file name,
                            // so it is read only when a pair is selected.
                            dirtyFlags |= selectedRestoreTargetFile ? 2251799813685248L : 1125899906842624L;
                        }
                } else {
                        selectedRestoreTargetFile = false;
                }

                long videoFlags = dirtyFlags & 0x2201L;
                if (videoFlags != 0) {
                        if (onMemoryRestoreInfo != null) {
                            // Bit 0x10000000 is set below for a non-zero state; videoActive later
                            // tests it.
                            videoSelectState = onMemoryRestoreInfo.getState3();
                        } else {
                            videoSelectState = 0;
                        }
                        videoStateZero = videoSelectState == 0;
                        if (videoFlags != 0) {
                            dirtyFlags |= videoStateZero ? 536870912L : 268435456L;
                        }
                } else {
                        videoSelectState = 0;
                        videoStateZero = false;
                }

                long storageFlags = dirtyFlags & 0x2005L;
                if (storageFlags != 0) {
                        if (onMemoryRestoreInfo != null) {
                            // A null model yields type 0, which takes the local branch: SD
                            // drawable, local label, icon invisible, cloud layout gone.
                            storageType = onMemoryRestoreInfo.getMode();
                        } else {
                            storageType = 0;
                        }
                        // Storage type 0 is used when the info object is null. Type 14 is the
                        // multi-cloud restore.
                        boolean cloudStorage = storageType == 14;
                        if (storageFlags != 0) {
                            long extraFlags;
                            if (cloudStorage) {
                                    dirtyFlags = dirtyFlags | 0x2000000L | 0x80000000000L | 0x8000000000000000L;
                                    extraFlags = 8L;
                            }
                            else {
                                    dirtyFlags = dirtyFlags | 0x1000000L | 0x40000000000L | 0x4000000000000000L;
                                    extraFlags = 4L;
                            }
                            dirtyFlags1 |= extraFlags;
                        }
                        // Android visibility values: 0 is VISIBLE, 4 is INVISIBLE (the icon keeps
                        // its space), 8 is GONE.
                        storageIconVisibility = cloudStorage ? 0 : 4;
                        storageDrawable = AppCompatResources.getDrawable(mStorageLabel.getContext(),
                                cloudStorage ? R.drawable.restore_location_cloud : R.drawable.restore_location_sd);
                        storageLabelText = mStorageLabel.getResources()
                                .getString(cloudStorage ? R.string.label_storage_group_type_cloud
                                : R.string.label_storage_group_type_local);
                        // The cloud account lines are removed from the layout entirely for local
                        // storage.
                        cloudLayoutVisibility = cloudStorage ? 0 : 8;
                } else {
                        // These defaults are never shown, because the storage views are written
                        // only under the same 0x2005 mask.
                        storageDrawable = null;
                        storageLabelText = null;
                        cloudLayoutVisibility = 0;
                        storageIconVisibility = 0;
                        storageType = 0;
                }

                long imageFlags = dirtyFlags & 0x2101L;
                if (imageFlags != 0) {
                        if (onMemoryRestoreInfo != null) {
                            imageSelectState = onMemoryRestoreInfo.getState2();
                        } else {
                            imageSelectState = 0;
                        }
                        imageStateZero = imageSelectState == 0;
                        if (imageFlags != 0) {
                            dirtyFlags |= imageStateZero ? 35184372088832L : 17592186044416L;
                        }
                } else {
                        imageSelectState = 0;
                        imageStateZero = false;
                }

                // 0x2009 ties all cloud values to cloudInfoList changes (0x8), whole-object
                // changes and full rebinds.
                long cloudFlags = dirtyFlags & 0x2009L;
                if (cloudFlags != 0) {
                        if (onMemoryRestoreInfo != null) {
                            cloudInfoList = onMemoryRestoreInfo.getClouds();
                        } else {
                            cloudInfoList = null;
                        }
                        int size;
                        if (cloudInfoList != null) {
                            size = cloudInfoList.size();
                        } else {
                            size = 0;
                        }
                        // Worked cases: with 3 clouds the other count is 1 and the first, second
                        // and other lines are all visible. With 1 cloud the count is -1 and only
                        // the first line shows. With 0 clouds all three are GONE, and the count
                        // text is still formatted, with -2, but not seen.
                        int otherCloudCount = size - 2;
                        hasSecondCloud = 1 < size;
                        boolean hasOtherClouds = 2 < size;
                        hasCloud = size > 0;
                        if (cloudFlags != 0) {
                            // Second-word bit 0x20 later gates building the second cloud's text;
                            // bit 0x20000000000 set below gates the first cloud's text.
                            if (hasSecondCloud) {
                                    dirtyFlags |= 0x8000L;
                                    dirtyFlags1 |= 0x20L;
                            }
                            else {
                                    dirtyFlags |= 0x4000L;
                                    dirtyFlags1 |= 0x10L;
                            }
                        }
                        long cloudFlagsAfter = dirtyFlags & 0x2009L;
                        if (cloudFlagsAfter != 0) {
                            dirtyFlags1 |= hasOtherClouds ? 2048L : 1024L;
                        }
                        if (cloudFlagsAfter != 0) {
                            if (hasCloud) {
                                    dirtyFlags = dirtyFlags | 0x20000000000L | 140737488355328L;
                            }
                            else {
                                    dirtyFlags = dirtyFlags | 0x10000000000L | 70368744177664L;
                            }
                        }
                        // Formats the other-cloud count into a string resource; the number is the
                        // cloud count minus the two lines shown by name.
                        otherCloudCountText = mOtherCloudTextView.getResources().getString(R.string.label_other_cloud_count, Integer.valueOf(otherCloudCount));
                        secondCloudVisibility = hasSecondCloud ? 0 : 8;
                        otherCloudVisibility = hasOtherClouds ? 0 : 8;
                        firstCloudVisibility = hasCloud ? 0 : 8;
                } else {
                        otherCloudCountText = null;
                        hasCloud = false;
                        firstCloudVisibility = 0;
                        secondCloudVisibility = 0;
                        otherCloudVisibility = 0;
                        cloudInfoList = null;
                        hasSecondCloud = false;
                }

                long documentFlags = dirtyFlags & 0x2801L;
                if (documentFlags != 0) {
                        if (onMemoryRestoreInfo != null) {
                            // Bit 0x10000 marks a non-zero document state and 0x20000 a zero one;
                            // documentActive later tests 0x10000.
                            documentSelectState = onMemoryRestoreInfo.getState5();
                        } else {
                            documentSelectState = 0;
                        }
                        documentStateZero = documentSelectState == 0;
                        if (documentFlags != 0) {
                            if (documentStateZero) {
                                    dirtyFlags |= 0x20000L;
                            }
                            else {
                                    dirtyFlags |= 0x10000L;
                            }
                        }
                } else {
                        documentSelectState = 0;
                        documentStateZero = false;
                }

                long standardAppFlags = dirtyFlags & 0x2081L;
                if (standardAppFlags != 0) {
                        if (onMemoryRestoreInfo != null) {
                            // Bit 0x100000000000000 marks a non-zero state; standardAppActive
                            // tests it later.
                            standardAppSelectState = onMemoryRestoreInfo.getState1();
                        } else {
                            standardAppSelectState = 0;
                        }
                        standardAppStateZero = standardAppSelectState == 0;
                        if (standardAppFlags != 0) {
                            dirtyFlags |= standardAppStateZero ? 144115188075855872L : 72057594037927936L;
                        }
                } else {
                        standardAppSelectState = 0;
                        standardAppStateZero = false;
                }

                long userAppFlags = dirtyFlags & 0x3001L;
                if (userAppFlags != 0) {
                        if (onMemoryRestoreInfo != null) {
                            // Bit 0x400000 marks a non-zero user app state; userAppActive tests it
                            // later.
                            userAppSelectState = onMemoryRestoreInfo.getState6();
                        } else {
                            userAppSelectState = 0;
                        }
                        userAppStateZero = userAppSelectState == 0;
                        if (userAppFlags != 0) {
                            if (userAppStateZero) {
                                    dirtyFlags |= 0x800000L;
                            }
                            else {
                                    dirtyFlags |= 0x400000L;
                            }
                        }
                } else {
                        userAppSelectState = 0;
                        userAppStateZero = false;
                }

                long audioFlags = dirtyFlags & 0x2401L;
                if (audioFlags != 0) {
                        if (onMemoryRestoreInfo != null) {
                            // The audio branch bits live in the second word: 1 for a non-zero
                            // state, 2 for zero.
                            audioSelectState = onMemoryRestoreInfo.getState4();
                        } else {
                            audioSelectState = 0;
                        }
                        audioStateZero = audioSelectState == 0;
                        if (audioFlags != 0) {
                            if (audioStateZero) {
                                    dirtyFlags1 |= 2L;
                            }
                            else {
                                    dirtyFlags1 |= 1L;
                            }
                        }
                } else {
                        audioStateZero = false;
                        audioSelectState = 0;
                }
        } else {
                // No model-related bit is dirty, so nothing computed here reaches a view; these
                // assignments only give every local a value.
                otherCloudCountText = null;
                storageIconVisibility = 0;
                selectedRestoreTargetFile = false;
                videoSelectState = 0;
                storageDrawable = null;
                videoStateZero = false;
                documentSelectState = 0;
                storageLabelText = null;
                cloudLayoutVisibility = 0;
                hasCloud = false;
                imageStateZero = false;
                hasSecondCloud = false;
                documentStateZero = false;
                standardAppStateZero = false;
                userAppStateZero = false;
                audioStateZero = false;
                audioSelectState = 0;
                userAppSelectState = 0;
                standardAppSelectState = 0;
                firstCloudVisibility = 0;
                secondCloudVisibility = 0;
                otherCloudVisibility = 0;
                storageType = 0;
                imageSelectState = 0;
                cloudInfoList = null;
        }

        // The schedule backup setting is read only when storage or the whole model is dirty. It is
        // not observed, so a change to that setting shows only on such a pass or after
        // invalidateAll.
        long autoBackupFlags = dirtyFlags & 0x2005L;
        boolean noScheduleBackup;
        if (autoBackupFlags != 0) {
                // Second-word bit 0x200 then records that no schedule backup is set;
                // autoBackupVisible reads it.
                noScheduleBackup = !AutoBackupUtil2.isSettingScheduleBackup();
                if (autoBackupFlags != 0) {
                    dirtyFlags1 |= noScheduleBackup ? 512L : 256L;
                }
        } else {
                noScheduleBackup = false;
        }

        // A document is first marked active only when its state is exactly 2; the zero state is
        // added further down.
        boolean documentActive = (dirtyFlags & 0x10000L) != 0 && documentSelectState == 2;

        // "<service name>:<account>" of the second cloud
        String secondCloudText;
        // Built only when there are at least two clouds, so index 1 is within the list.
        if ((dirtyFlags1 & 0x20L) != 0) {
                CloudInfo cloudInfo;
                if (cloudInfoList != null) {
                    cloudInfo = getFromList(cloudInfoList, 1);
                } else {
                    cloudInfo = null;
                }
                String accountName;
                String serviceType;
                if (cloudInfo != null) {
                    accountName = cloudInfo.getAccountName();
                    serviceType = cloudInfo.getServiceType();
                } else {
                    serviceType = null;
                    accountName = null;
                }
                String account = StringUtil.nullToEmpty(accountName);
                // The label comes from MultiCloudUtil2 for the service type, with a colon,
                // followed by the account.
                String serviceName = MultiCloudUtil2.getStorageTypeLabel(getRoot().getContext(), serviceType, true) + ":";
                secondCloudText = serviceName + account;
        } else {
                secondCloudText = null;
        }

        boolean audioActive = (dirtyFlags1 & 1L) != 0 && audioSelectState == 2;
        boolean userAppActive = (dirtyFlags & 0x400000L) != 0 && userAppSelectState == 2;
        boolean autoBackupVisible = (dirtyFlags1 & 0x200L) != 0 && storageType == 14;

        // "<service name>:<account>" of the first cloud
        String firstCloudText;
        // Built only when at least one cloud exists, so index 0 is within the list.
        if ((dirtyFlags & 0x20000000000L) != 0) {
                CloudInfo cloudInfo;
                if (cloudInfoList != null) {
                    cloudInfo = getFromList(cloudInfoList, 0);
                } else {
                    cloudInfo = null;
                }
                String accountName;
                String serviceType;
                if (cloudInfo != null) {
                    accountName = cloudInfo.getAccountName();
                    serviceType = cloudInfo.getServiceType();
                } else {
                    serviceType = null;
                    accountName = null;
                }
                String account = StringUtil.nullToEmpty(accountName);
                String serviceName = MultiCloudUtil2.getStorageTypeLabel(getRoot().getContext(), serviceType, true) + ":";
                firstCloudText = serviceName + account;
        } else {
                firstCloudText = null;
        }

        boolean standardAppActive = (0x100000000000000L & dirtyFlags) != 0 && standardAppSelectState == 2;
        boolean videoActive = (dirtyFlags & 0x10000000L) != 0 && videoSelectState == 2;

        String startDateText;
        // Formatted only when a zip pair is selected (bit 0x200000000); otherwise the creation
        // time line gets an empty value instead.
        if ((0x200000000L & dirtyFlags) != 0) {
                long startDateTime;
                if (onMemoryRestoreInfo != null) {
                    startDateTime = onMemoryRestoreInfo.getFileSize();
                } else {
                    startDateTime = 0L;
                }
                startDateText = DateFormatUtil.format("yyyy/MM/dd HH:mm", startDateTime);
        } else {
                startDateText = null;
        }

        String fileName;
        // The zip file name is read only when a pair is selected and the model is non-null.
        if ((0x8000000000000L & dirtyFlags) != 0 && onMemoryRestoreInfo != null) {
                fileName = onMemoryRestoreInfo.getZipFileName();
        } else {
                fileName = null;
        }

        boolean imageActive = (0x100000000000L & dirtyFlags) != 0 && imageSelectState == 2;

        long documentFlags = dirtyFlags & 0x2801L;
        Drawable documentDrawable;
        int documentColor;
        if (documentFlags != 0) {
                // A category is active when its state is 0 or 2. Worked cases: state 1 sets
                // 0x10000 but fails the check for 2, stays false here, and gets the disabled color
                // with the off icon. State 0 is turned active here and gets the restore text color
                // with the on icon.
                if (documentStateZero) {
                    documentActive = true;
                }
                if (documentFlags != 0) {
                    if (documentActive) {
                            // Records the active or inactive branch in high bits of the local
                            // copy; the document views themselves are written under 0x2801.
                            dirtyFlags = dirtyFlags | 0x800000000L | 576460752303423488L;
                    }
                    else {
                            dirtyFlags = dirtyFlags | 0x400000000L | 288230376151711744L;
                    }
                }
                documentColor = documentActive ? getColorFromResource(mDocumentText, R.color.restore_text_color) : getColorFromResource(mDocumentText, R.color.text_dark_disabled);
                documentDrawable = documentActive ? AppCompatResources.getDrawable(mDocumentText.getContext(), R.drawable.ic_document_on_blue) : AppCompatResources.getDrawable(mDocumentText.getContext(), R.drawable.ic_backup_menu_document_off);
        } else {
                documentDrawable = null;
                documentColor = 0;
        }

        long userAppFlags = dirtyFlags & 0x3001L;
        Drawable userAppDrawable;
        int userAppColor;
        if (userAppFlags != 0) {
                // Same rule as documents: a user app state of 0 or 2 shows the on icon and the
                // restore text color, and any other value shows the off icon with the disabled
                // color.
                if (userAppStateZero) {
                    userAppActive = true;
                }
                if (userAppFlags != 0) {
                    if (userAppActive) {
                            dirtyFlags = dirtyFlags | 0x200000L | 134217728L;
                    }
                    else {
                            dirtyFlags = dirtyFlags | 0x100000L | 67108864L;
                    }
                }
                userAppColor = getColorFromResource(mUserAppText,
                        userAppActive ? R.color.restore_text_color : R.color.text_dark_disabled);
                userAppDrawable = AppCompatResources.getDrawable(mUserAppText.getContext(),
                        userAppActive ? R.drawable.ic_quatefen_on_blue : R.drawable.ic_backup_menu_quatefen_off);
        } else {
                userAppColor = 0;
                userAppDrawable = null;
        }

        long videoFlags = dirtyFlags & 0x2201L;
        int videoColor;
        Drawable videoDrawable;
        if (videoFlags != 0) {
                // Same 0-or-2 rule for video, based on the 0x10000000 non-zero bit and getState3.
                if (videoStateZero) {
                    videoActive = true;
                }
                if (videoFlags != 0) {
                    if (videoActive) {
                            dirtyFlags = dirtyFlags | 0x80000000L | 549755813888L;
                    }
                    else {
                            dirtyFlags = dirtyFlags | 0x40000000L | 274877906944L;
                    }
                }
                videoColor = videoActive ? getColorFromResource(mVideoText, R.color.restore_text_color) : getColorFromResource(mVideoText, R.color.text_dark_disabled);
                videoDrawable = AppCompatResources.getDrawable(mVideoText.getContext(),
                        videoActive ? R.drawable.ic_video_on_blue : R.drawable.ic_backup_menu_video_off);
        } else {
                videoDrawable = null;
                videoColor = 0;
        }

        String creationTimeText;
        if ((dirtyFlags & 0x2051L) != 0) {
                // With no selected pair the text becomes the label and a colon with nothing after
                // it; otherwise the formatted date follows the colon.
                String dateText = !selectedRestoreTargetFile ? "" : startDateText;
                creationTimeText = mCreationTimeText.getResources().getString(R.string.label_file_creation_time_v8) + ":" + dateText;
        } else {
                creationTimeText = null;
        }

        String secondCloudShownText;
        if ((dirtyFlags & 0x2009L) != 0) {
                // Empty texts for missing clouds keep stale account names off the hidden lines.
                if (!hasCloud) {
                    firstCloudText = "";
                }
                secondCloudShownText = !hasSecondCloud ? "" : secondCloudText;
        } else {
                firstCloudText = null;
                secondCloudShownText = null;
        }

        long imageFlags = dirtyFlags & 0x2101L;
        Drawable imageDrawable;
        int imageColor;
        if (imageFlags != 0) {
                // Same 0-or-2 rule for images, based on the non-zero bit 0x100000000000.
                if (imageStateZero) {
                    imageActive = true;
                }
                if (imageFlags != 0) {
                    dirtyFlags |= imageActive ? 2305843009213693952L : 1152921504606846976L;
                }
                imageDrawable = imageActive ? AppCompatResources.getDrawable(mImageText.getContext(), R.drawable.ic_image_on_blue) : AppCompatResources.getDrawable(mImageText.getContext(), R.drawable.ic_backup_menu_image_off);
                imageColor = getColorFromResource(mImageText,
                        imageActive ? R.color.restore_text_color : R.color.text_dark_disabled);
        } else {
                imageColor = 0;
                imageDrawable = null;
        }

        String fileNameText;
        if ((dirtyFlags & 0x2031L) != 0) {
                // With no selected pair the label is followed by an empty name.
                if (!selectedRestoreTargetFile) {
                    fileName = "";
                }
                fileNameText = mFileNameLabel.getResources().getString(R.string.label_filename) + ":" + fileName;
        } else {
                fileNameText = null;
        }

        long standardAppFlags = dirtyFlags & 0x2081L;
        int standardAppColor;
        Drawable standardAppDrawable;
        if (standardAppFlags != 0) {
                // Same 0-or-2 rule for standard apps, based on the non-zero bit 0x100000000000000.
                if (standardAppStateZero) {
                    standardAppActive = true;
                }
                if (standardAppFlags != 0) {
                    if (standardAppActive) {
                            dirtyFlags = dirtyFlags | 0x2000000000000L | 9007199254740992L;
                    }
                    else {
                            dirtyFlags = dirtyFlags | 0x1000000000000L | 4503599627370496L;
                    }
                }
                standardAppDrawable = AppCompatResources.getDrawable(mStandardAppText.getContext(),
                        standardAppActive ? R.drawable.ic_standard_app_on_blue : R.drawable.ic_backup_menu_standard_app_off);
                standardAppColor = getColorFromResource(mStandardAppText,
                        standardAppActive ? R.color.restore_text_color : R.color.text_dark_disabled);
        } else {
                standardAppDrawable = null;
                standardAppColor = 0;
        }

        long audioFlags = dirtyFlags & 0x2401L;
        Drawable audioDrawable;
        int audioColor;
        if (audioFlags != 0) {
                // Same 0-or-2 rule for audio, using second-word bit 1 as the non-zero marker.
                if (audioStateZero) {
                    audioActive = true;
                }
                if (audioFlags != 0) {
                    if (audioActive) {
                            dirtyFlags = dirtyFlags | 0x2000000000L | 36028797018963968L;
                    }
                    else {
                            dirtyFlags = dirtyFlags | 0x1000000000L | 18014398509481984L;
                    }
                }
                audioColor = getColorFromResource(mAudioText,
                        audioActive ? R.color.restore_text_color : R.color.text_dark_disabled);
                audioDrawable = AppCompatResources.getDrawable(mAudioText.getContext(),
                        audioActive ? R.drawable.ic_audio_on_blue : R.drawable.ic_backup_menu_audio_off);
        } else {
                audioColor = 0;
                audioDrawable = null;
        }

        // auto backup checkbox: shown only for storage type 14 without a scheduled backup
        long autoBackupVisibilityFlags = dirtyFlags & 0x2005L;
        int autoBackupVisibility;
        if (autoBackupVisibilityFlags != 0) {
                // A scheduled backup forces the checkbox hidden even for storage type 14. For
                // example, type 14 with a schedule set gives 8 (GONE), and type 14 without one
                // gives 0 (VISIBLE).
                if (!noScheduleBackup) {
                    autoBackupVisible = false;
                }
                if (autoBackupVisibilityFlags != 0) {
                    dirtyFlags |= autoBackupVisible ? 524288L : 262144L;
                }
                autoBackupVisibility = autoBackupVisible ? 0 : 8;
        } else {
                autoBackupVisibility = 0;
        }

        // The checkbox shares the storage mask because its visibility is worked out from the
        // storage type. Each view group below is written under the same mask that guarded its
        // values above, so the defaults are never applied.
        if ((dirtyFlags & 0x2005L) != 0) {
            this.checkBox.setVisibility(autoBackupVisibility);
            TextViewBindingAdapter.setDrawableLeft(this.mStorageLabel, storageDrawable);
            TextViewBindingAdapter.setText(this.mStorageLabel, storageLabelText);
            mStorageIcon.setVisibility(storageIconVisibility);
            mCloudLayout.setVisibility(cloudLayoutVisibility);
        }
        if ((dirtyFlags & 0x2101L) != 0) {
            TextViewBindingAdapter.setDrawableTop(this.mImageText, imageDrawable);
            this.mImageText.setTextColor(imageColor);
        }
        if ((dirtyFlags & 0x2201L) != 0) {
            TextViewBindingAdapter.setDrawableTop(this.mVideoText, videoDrawable);
            this.mVideoText.setTextColor(videoColor);
        }
        if ((dirtyFlags & 0x2401L) != 0) {
            TextViewBindingAdapter.setDrawableTop(this.mAudioText, audioDrawable);
            this.mAudioText.setTextColor(audioColor);
        }
        if ((dirtyFlags & 0x2801L) != 0) {
            TextViewBindingAdapter.setDrawableTop(this.mDocumentText, documentDrawable);
            this.mDocumentText.setTextColor(documentColor);
        }
        if ((dirtyFlags & 0x3001L) != 0) {
            TextViewBindingAdapter.setDrawableTop(this.mUserAppText, userAppDrawable);
            this.mUserAppText.setTextColor(userAppColor);
        }
        // Listeners never change, so they are attached only on a full rebind.
        if ((dirtyFlags & 0x2000L) != 0) {
            this.mStartButton.setOnClickListener(mStartRestoreCallback);
            this.mStorageIcon.setOnClickListener(mUpdateCloudCallback);
        }
        // Text and visibility of all three cloud lines are written together because they all come
        // from one list size.
        if ((dirtyFlags & 0x2009L) != 0) {
            TextViewBindingAdapter.setText(this.mFirstCloudText, firstCloudText);
            this.mFirstCloudText.setVisibility(firstCloudVisibility);
            TextViewBindingAdapter.setText(this.mSecondCloudText, secondCloudShownText);
            mSecondCloudText.setVisibility(secondCloudVisibility);
            TextViewBindingAdapter.setText(this.mOtherCloudTextView, otherCloudCountText);
            mOtherCloudTextView.setVisibility(otherCloudVisibility);
        }
        if ((dirtyFlags & 0x2031L) != 0) {
            TextViewBindingAdapter.setText(this.mFileNameLabel, fileNameText);
        }
        // Depends on the selection (0x10) and start date (0x40) bits, apart from whole-object and
        // rebind-all.
        if ((dirtyFlags & 0x2051L) != 0) {
            TextViewBindingAdapter.setText(this.mCreationTimeText, creationTimeText);
        }
        if ((dirtyFlags & 0x2081L) != 0) {
            TextViewBindingAdapter.setDrawableTop(this.mStandardAppText, standardAppDrawable);
            this.mStandardAppText.setTextColor(standardAppColor);
        }
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // The activity is read once per click. A click that happens before setActivity, or after
        // the activity is set to null, does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                RestoreMenuActivity activity = mActivity;
                if (activity != null) {
                    // Source 1 comes from the storage icon.
                    activity.loadCloudInfos();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                RestoreMenuActivity activity = mActivity;
                if (activity != null) {
                    // Source 2 comes from the start button.
                    activity.checkAndStartRestore();
                }
                break;
            }
        }
    }
}
