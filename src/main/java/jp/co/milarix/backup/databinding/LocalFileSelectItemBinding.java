/*
 * Binds one LocalStorageFileInfo to a row of the local restore-file list: a file name, a creation
 * time built from lastModified, a save-location line, a contents summary and a check icon.
 * setFileInfo stores the object, observes it in slot 0 and sets dirty bit 0x1. Property changes on
 * that object come back through onFieldChange and onChangeFileInfo, which OR in one bit per field
 * id. executeBindings takes and clears the bits under the lock, recomputes only the values whose
 * mask they touch, then pushes each value to its view. The labels and the icon come from static
 * helpers on FileListAdapter, so that adapter shapes what this row shows.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.ui.activities.RestoreLocalFileSelectActivity.FileListAdapter;
import jp.co.milarix.backup.util.LocalStorageFileInfo;
import jp.co.milarix.backup.util.ZipFilePair;
import jp.co.milarix.common.DateFormats;

public class LocalFileSelectItemBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the file image has an id that is looked up directly, at index 6 of the bindings
        // array; the views at indices 0 to 5 are reached through their binding tags, which are
        // cleared below.
        sViewsWithIds.put(R.id.img_file, 6);
    }
    // views
    public final ImageView icon;
    /**
     * fileIcon is bound to no expression in executeBindings; it is public so callers can set it
     * themselves.
     */
    public final ImageView fileIcon;
    private final RelativeLayout rootLayout;
    public final TextView saveLocationView;
    public final TextView descriptionView;
    public final TextView creationTimeView;
    public final TextView fileNameView;
    // variables
    private LocalStorageFileInfo fileInfo;

    public LocalFileSelectItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 reserves a single observable slot, which setFileInfo fills as slot 0.
        super(bindingComponent, root, 1);
        // 7 is the number of mapped views, indices 0 to 6, so every cast below must match that
        // index order in the layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.icon = (ImageView) bindings[5];
        this.icon.setTag(null);
        this.fileIcon = (ImageView) bindings[6];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.saveLocationView = (TextView) bindings[3];
        this.saveLocationView.setTag(null);
        this.descriptionView = (TextView) bindings[4];
        this.descriptionView.setTag(null);
        this.creationTimeView = (TextView) bindings[2];
        this.creationTimeView.setTag(null);
        this.fileNameView = (TextView) bindings[1];
        this.fileNameView.setTag(null);
        setRootTag(root);
        // Running invalidateAll here means the first pass binds every view while fileInfo is still
        // null; each branch below copes with that by falling back to null, false or 0L.
        invalidateAll();
    }

    /**
     * 0x100 is contained in every mask that executeBindings tests, so this one bit forces all five
     * views to be rebound on the next pass.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own bits are checked.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * updateRegistration moves the property listener to the new object before the bit is set, so
     * later changes inside it reach onFieldChange. 0x1 is inside every mask, so a new object
     * rebinds all views; 50 is the id that setVariable also routes here.
     */
    public void setFileInfo(LocalStorageFileInfo FileInfo) {
        updateRegistration(0, FileInfo);
        this.fileInfo = FileInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFileInfo((LocalStorageFileInfo) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each property id raised by the observed fileInfo to one dirty bit and returns true so a
     * rebind is requested; unknown ids return false. For example id 80 sets 0x2, which only the
     * 0x103 creation-time mask contains, so just that text is redone; id 0 sets 0x1 and redoes
     * everything.
     */
    private boolean onChangeFileInfo(LocalStorageFileInfo object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 43) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 82) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 75) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 74) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and zeroed in one locked step, so a change arriving during the pass
        // sets fresh bits and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            // fileInfo is read once into a local, so the whole pass works on one object even if
            // setFileInfo runs meanwhile.
            LocalStorageFileInfo fileInfo = this.fileInfo;
            java.lang.String creationTimeText = null;
            java.lang.String descriptionText = null;
            Drawable fileInfoCheckIcon = null;
            java.lang.String fileInfoZipFileName = null;
            java.lang.String saveLocationText = null;

        // 0x1ff is the union of every bit, so this only skips the work when nothing at all is
        // dirty.
        if ((dirtyFlags & 0x1ffL) != 0) {

            // 0x11d covers the whole object, history, both detail bits and invalidate-all: the
            // inputs of the description and the save location.
            if ((dirtyFlags & 0x11dL) != 0) {
                HistoryDto fileInfoHistory = null;
                List<HistoryDetailDto> fileInfoTypeTwoDetails = null;
                List<HistoryDetailDto> fileInfoOtherDetails = null;

                if (fileInfo != null) {
                    // read fileInfo.otherDetails
                    fileInfoOtherDetails = fileInfo.getOtherDetails();
                    // read fileInfo.history
                    fileInfoHistory = fileInfo.getHistory();
                    // read fileInfo.typeTwoDetails
                    fileInfoTypeTwoDetails = fileInfo.getTypeTwoDetails();
                }

                // The save location depends on history alone, so bits 0x8 or 0x10 redo the summary
                // without redoing this text.
                if ((dirtyFlags & 0x105L) != 0) {
                    // read FileListAdapter.getStorageTypeLabel(getRoot().getContext(), fileInfo.history)
                    java.lang.String storageType = FileListAdapter.getStorageTypeLabel(getRoot().getContext(), fileInfoHistory);
                    saveLocationText = saveLocationView.getResources().getString(R.string.label_save_location) + ":" + storageType;
                }

                // read FileListAdapter.getContentsSummary(getRoot().getContext(), fileInfo.history, fileInfo.typeTwoDetails, fileInfo.otherDetails)
                java.lang.String contentsSummary = FileListAdapter.getContentsSummary(getRoot().getContext(), fileInfoHistory, fileInfoTypeTwoDetails, fileInfoOtherDetails);
                // With no fileInfo all three summary inputs are null and are passed to
                // getContentsSummary as they are.
                descriptionText = descriptionView.getResources().getString(R.string.label_description) + ":" + contentsSummary;
            }

            // 0x1e1 holds the whole object, the three state bits 0x20, 0x40, 0x80 and
            // invalidate-all; any one of them recomputes the icon from all three booleans, which
            // default to false without a fileInfo.
            if ((dirtyFlags & 0x1e1L) != 0) {
                boolean fileInfoSelected = false;
                boolean hasHistory = false;
                boolean fileInfoRestorable = false;

                if (fileInfo != null) {
                    // read fileInfo.restorable
                    fileInfoRestorable = fileInfo.isRestorable();
                    // read fileInfo.hasHistory
                    hasHistory = fileInfo.hasHistory();
                    // read fileInfo.selected
                    fileInfoSelected = fileInfo.isSelected();
                }

                // read FileListAdapter.getCheckIcon(getRoot().getContext(), fileInfo.selected, fileInfo.hasHistory, fileInfo.restorable)
                fileInfoCheckIcon = FileListAdapter.getCheckIcon(getRoot().getContext(), fileInfoSelected, hasHistory, fileInfoRestorable);
            }

            // The name stays null when either fileInfo or its zipFile is null, and the view then
            // shows empty text.
            if ((dirtyFlags & 0x101L) != 0) {
                ZipFilePair fileInfoZipFile = null;

                if (fileInfo != null) {
                    // read fileInfo.zipFile
                    fileInfoZipFile = fileInfo.getZipFile();
                }

                if (fileInfoZipFile != null) {
                    // read fileInfo.zipFile.fileName
                    fileInfoZipFileName = fileInfoZipFile.getFileName();
                }
            }

            // Without a fileInfo the time 0L is formatted, so the row still shows a dated line
            // instead of failing.
            if ((dirtyFlags & 0x103L) != 0) {
                // read DateFormats.format2("yyyy/MM/dd HH:mm", fileInfo.lastModified)
                java.lang.String lastModifiedText = DateFormats.format2("yyyy/MM/dd HH:mm", fileInfo != null ? fileInfo.getLastModified() : 0L);
                creationTimeText = creationTimeView.getResources().getString(R.string.label_file_creation_time_v8) + ":" + lastModifiedText;
            }
        }
        // batch finished
        if ((dirtyFlags & 0x1e1L) != 0) {

            // Each view is written under the same mask that produced its value, so a view whose
            // inputs did not change is left untouched.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.icon, fileInfoCheckIcon);
        }
        if ((dirtyFlags & 0x105L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.saveLocationView, saveLocationText);
        }
        if ((dirtyFlags & 0x11dL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionView, descriptionText);
        }
        if ((dirtyFlags & 0x103L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.creationTimeView, creationTimeText);
        }
        if ((dirtyFlags & 0x101L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.fileNameView, fileInfoZipFileName);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fileInfo
        flag 1 (0x2L): fileInfo.lastModified
        flag 2 (0x4L): fileInfo.history
        flag 3 (0x8L): fileInfo.typeTwoDetails / otherDetails
        flag 4 (0x10L): fileInfo.typeTwoDetails / otherDetails
        flag 5 (0x20L): fileInfo check icon state
        flag 6 (0x40L): fileInfo check icon state
        flag 7 (0x80L): fileInfo check icon state
        flag 8 (0x100L): invalidate all
    flag mapping end*/
    public static LocalFileSelectItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component; the other overload inflates
        // item_restore_local_file_select with it.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LocalFileSelectItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil
            .<LocalFileSelectItemBinding>inflate(inflater, jp.co.milarix.backup.R.layout.item_restore_local_file_select, root, attachToRoot, bindingComponent);
    }
    

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 50 is handled; any other id returns false so the caller knows it was
        // refused, and a wrong object type for id 50 fails at the cast.
        if (50 == variableId) {
            setFileInfo((LocalStorageFileInfo) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
