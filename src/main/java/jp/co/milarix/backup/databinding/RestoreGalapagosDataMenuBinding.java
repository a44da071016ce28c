/*
 * Binds a restore menu screen to a RestoreGalapagosDataMenuActivity and an
 * OnMemoryGalapagosRestoreInfo. The screen has a container, five text items and a next button.
 * Setters and property notifications from the restore info set bits in mDirtyFlags and request a
 * rebind. executeBindings then takes and clears those bits and updates only the views whose bits
 * are set. The restore info's four visibility getters pick on/off icons and text colors for the
 * contact, calendar, bookmark and mail items, and its restore id picks the carrier label and which
 * items are visible. The activity is used only when the next button is clicked.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataMenuActivity;
import jp.co.milarix.backup.util.OnMemoryGalapagosRestoreInfo;

public class RestoreGalapagosDataMenuBinding extends ViewDataBinding implements OnClickListener.Listener {
    /**
     * No included layouts and no id map, so mapBindings locates every one of the seven views
     * through its binding tag.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final LinearLayout layoutMenu;
    private final TextView textCarrierData;
    private final TextView textContact;
    private final TextView textCalendar;
    private final TextView textBookmark;
    private final TextView textMail;
    private final Button buttonNext;
    /**
     * One listener with source id 1 that forwards clicks to _internalCallbackOnClick; it is
     * attached to buttonNext only during a full rebind.
     */
    private final View.OnClickListener callback;
    private RestoreGalapagosDataMenuActivity activity;
    private OnMemoryGalapagosRestoreInfo restoreInfo;
    /**
     * Bit layout: 0x1 means restoreInfo was replaced or changed as a whole, 0x2 means the activity
     * changed, 0x4/0x8/0x10/0x20 mean single restoreInfo fields changed, and 0x40 means a full
     * invalidate. The field starts at -1 (all bits set) until the constructor's invalidateAll sets
     * it to 64.
     */
    private long mDirtyFlags = -1;

    public RestoreGalapagosDataMenuBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // mapBindings returns the views indexed by binding position 0 to 6; each setTag(null)
        // below clears the binding tag once the view has been picked up.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.layoutMenu = ((LinearLayout) bindings[0]);
        this.layoutMenu.setTag(null);
        this.textCarrierData = ((TextView) bindings[1]);
        this.textCarrierData.setTag(null);
        this.textContact = ((TextView) bindings[2]);
        this.textContact.setTag(null);
        this.textCalendar = ((TextView) bindings[3]);
        this.textCalendar.setTag(null);
        this.textBookmark = ((TextView) bindings[4]);
        this.textBookmark.setTag(null);
        this.textMail = ((TextView) bindings[5]);
        this.textMail.setTag(null);
        this.buttonNext = ((Button) bindings[6]);
        this.buttonNext.setTag(null);
        setRootTag(root);
        // The listener is created after every view field is assigned, and invalidateAll runs last
        // so the first binding pass sees a fully built object.
        this.callback = new OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 64 is 0x40, which is part of every view mask and is the only bit that re-attaches
            // the click listener, so a full rebind re-reads every value.
            this.mDirtyFlags = 64;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is still waiting for executeBindings.
            return mDirtyFlags != 0;
        }
    }

    public void setActivity(RestoreGalapagosDataMenuActivity Activity) {
        this.activity = Activity;
        synchronized (this) {
            // Bit 0x2 is in none of the masks in executeBindings, so this rebind changes no view;
            // the new activity is only read when the button is clicked.
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setRestoreInfo(OnMemoryGalapagosRestoreInfo RestoreInfo) {
        // Registers the observable under local field id 0, so its notifications arrive in
        // onFieldChange case 0; the listener on any previous object is replaced.
        updateRegistration(0, RestoreInfo);
        this.restoreInfo = RestoreInfo;
        synchronized (this) {
            // 0x1 is in every view mask, so a new restoreInfo refreshes all items but does not
            // re-attach the listener.
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    public OnMemoryGalapagosRestoreInfo getRestoreInfo() {
        return restoreInfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeRestoreInfo((OnMemoryGalapagosRestoreInfo) object, fieldId);
        }
        return false;
    }

    private boolean onChangeRestoreInfo(OnMemoryGalapagosRestoreInfo RestoreInfo, int fieldId) {
        // fieldId 0 means the whole object changed and is treated like a replacement. The other
        // ids each map to one bit: 22→0x4 (contact), 17→0x8 (calendar), 16→0x10 (bookmark),
        // 57→0x20 (mail). No single id maps to the 0x41 carrier block, so the restore id is
        // re-read only after a whole-object change, a new restoreInfo or a full invalidate.
        // Unknown ids return false and cause no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1;
            }
            return true;
        } else if (fieldId == 22) {
            synchronized (this) {
                mDirtyFlags |= 0x4;
            }
            return true;
        } else if (fieldId == 17) {
            synchronized (this) {
                mDirtyFlags |= 0x8;
            }
            return true;
        } else if (fieldId == 16) {
            synchronized (this) {
                mDirtyFlags |= 0x10;
            }
            return true;
        } else if (fieldId == 57) {
            synchronized (this) {
                mDirtyFlags |= 0x20;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Defaults are 0, false and null, so with a null restoreInfo every getter value below
        // stays 0.
        long dirtyFlags = 0;
        boolean restoreFoma = false;
        boolean restoreAu = false;
        boolean restoreContact = false;
        boolean restoreBookmark = false;
        boolean restoreCalendar = false;
        boolean restoreMail = false;
        boolean showOptionalItems = false;
        int textMailColor = 0;
        int textContactColor = 0;
        int textBookmarkColor = 0;
        int textCalendarColor = 0;
        int restoreVideoVisibility = 0;
        int restoreDocVisibility = 0;
        int restorePhotoVisibility = 0;
        int restoreContentVisibility = 0;
        int restoreTarget = 0;
        int textMailVisibility = 0;
        int optionalItemsVisibility = 0;
        String textCarrierDataText = null;
        Drawable textContactDrawable = null;
        Drawable textCalendarDrawable = null;
        Drawable textBookmarkDrawable = null;
        Drawable textMailDrawable = null;
        synchronized (this) {
            // Snapshots and clears the bits under the lock, so bits set by another thread during
            // this pass are kept for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RestoreGalapagosDataMenuActivity activity = this.activity;
        OnMemoryGalapagosRestoreInfo restoreInfo = this.restoreInfo;

        // 0x7d covers every bit except 0x2, the activity bit.
        if ((dirtyFlags & 0x7d) != 0) {


            // Runs for restoreInfo, the bookmark field or a full invalidate. Example: a
            // getVideoVisibility of 0 (View.VISIBLE) gives restoreBookmark true, so
            // ic_bookmark_on_blue and restore_text_color; any other value, such as 8, gives the
            // off icon and text_dark_disabled. With a null restoreInfo the value stays 0, so the
            // item shows as on.
            if ((dirtyFlags & 0x51) != 0) {
                if (restoreInfo != null) {
                    restoreVideoVisibility = restoreInfo.getVideoVisibility();
                }

                if ((restoreVideoVisibility == 0)) {
                    restoreBookmark = true;
                } else {
                    restoreBookmark = false;
                }
                if ((dirtyFlags & 0x51) != 0) {
                    if (restoreBookmark) {
                        dirtyFlags |= 0x1000000L;
                        dirtyFlags |= 0x100000000L;
                    } else {
                        dirtyFlags |= 0x800000L;
                        dirtyFlags |= 0x80000000L;
                    }
                }
                if (restoreBookmark) {
                    textBookmarkDrawable = getDrawableFromResource(textBookmark, R.drawable.ic_bookmark_on_blue);
                } else {
                    textBookmarkDrawable = getDrawableFromResource(textBookmark, R.drawable.ic_bookmark_off);
                }
                if (restoreBookmark) {
                    textBookmarkColor = getColorFromResource(textBookmark, R.color.restore_text_color);
                } else {
                    textBookmarkColor = getColorFromResource(textBookmark, R.color.text_dark_disabled);
                }
            }
            // Same pattern for the mail item, driven by getDocVisibility under mask 0x61.
            if ((dirtyFlags & 0x61) != 0) {
                if (restoreInfo != null) {
                    restoreDocVisibility = restoreInfo.getDocVisibility();
                }

                if ((restoreDocVisibility == 0)) {
                    restoreMail = true;
                } else {
                    restoreMail = false;
                }
                if ((dirtyFlags & 0x61) != 0) {
                    if (restoreMail) {
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x8000L;
                    }
                }
                if (restoreMail) {
                    textMailColor = getColorFromResource(textMail, R.color.restore_text_color);
                } else {
                    textMailColor = getColorFromResource(textMail, R.color.text_dark_disabled);
                }
                if (restoreMail) {
                    textMailDrawable = getDrawableFromResource(textMail, R.drawable.ic_mail_on_blue);
                } else {
                    textMailDrawable = getDrawableFromResource(textMail, R.drawable.ic_mail_off);
                }
            }
            // Same pattern for the calendar item, driven by getPhotoVisibility under mask 0x49.
            if ((dirtyFlags & 0x49) != 0) {
                if (restoreInfo != null) {
                    restorePhotoVisibility = restoreInfo.getPhotoVisibility();
                }

                if ((restorePhotoVisibility == 0)) {
                    restoreCalendar = true;
                } else {
                    restoreCalendar = false;
                }
                if ((dirtyFlags & 0x49) != 0) {
                    if (restoreCalendar) {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x80000L;
                    }
                }
                if (restoreCalendar) {
                    textCalendarDrawable = getDrawableFromResource(textCalendar, R.drawable.ic_calendar_on_blue);
                } else {
                    textCalendarDrawable = getDrawableFromResource(textCalendar, R.drawable.ic_calendar_off);
                }
                if (restoreCalendar) {
                    textCalendarColor = getColorFromResource(textCalendar, R.color.restore_text_color);
                } else {
                    textCalendarColor = getColorFromResource(textCalendar, R.color.text_dark_disabled);
                }
            }
            // Same pattern for the contact item, driven by getContentVisibility under mask 0x45.
            if ((dirtyFlags & 0x45) != 0) {
                if (restoreInfo != null) {
                    restoreContentVisibility = restoreInfo.getContentVisibility();
                }

                if ((restoreContentVisibility == 0)) {
                    restoreContact = true;
                } else {
                    restoreContact = false;
                }
                if ((dirtyFlags & 0x45) != 0) {
                    if (restoreContact) {
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x200000L;
                    }
                }
                if (restoreContact) {
                    textContactColor = getColorFromResource(textContact, R.color.restore_text_color);
                } else {
                    textContactColor = getColorFromResource(textContact, R.color.text_dark_disabled);
                }
                if (restoreContact) {
                    textContactDrawable = getDrawableFromResource(textContact, R.drawable.ic_contact_on_blue);
                } else {
                    textContactDrawable = getDrawableFromResource(textContact, R.drawable.ic_contact_off);
                }
            }
            // The restore id decides the carrier label and item visibility. Bits 0x80 and
            // 0x2000000 are set only when the id is not 2; the steps after this block read them to
            // choose the label and the target 4 case.
            if ((dirtyFlags & 0x41) != 0) {
                if (restoreInfo != null) {
                    restoreTarget = restoreInfo.getRestoreId();
                }

                if ((restoreTarget == 2)) {
                    restoreFoma = true;
                } else {
                    restoreFoma = false;
                }
                if ((dirtyFlags & 0x41) != 0) {
                    if (restoreFoma) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x4000000L;
                        dirtyFlags |= 0x40000000L;
                    } else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x2000000L;
                        dirtyFlags |= 0x20000000L;
                    }
                }
                // the mail item is only shown for restore target 2
                textMailVisibility = restoreFoma ? View.VISIBLE : View.INVISIBLE;
            }
        }
        // restore target 4 also shows the calendar and bookmark items
        if ((dirtyFlags & 0x2000000L) != 0 && restoreTarget == 4) {
            showOptionalItems = true;
        }
        // 0x80 is set only when restoreTarget is not 2. Target 3 gives label_au_data, and any
        // other value gives label_soft_bank_data. Example: id 4 gives the soft bank label with the
        // optional items visible, while id 1 gives the soft bank label with them invisible.
        if ((dirtyFlags & 0x80) != 0) {
            if (restoreTarget == 3) {
                restoreAu = true;
            } else {
                restoreAu = false;
            }
            if ((dirtyFlags & 0x80) != 0) {
                if (restoreAu) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            textCarrierDataText = restoreAu ? textCarrierData.getResources().getString(R.string.label_au_data) : textCarrierData.getResources().getString(R.string.label_soft_bank_data);
        }
        if ((dirtyFlags & 0x41) != 0) {
            // Target 2 replaces the label with label_foma_data and turns on the optional items, so
            // all four items end up visible.
            if (restoreFoma) {
                textCarrierDataText = textCarrierData.getResources().getString(R.string.label_foma_data);
                showOptionalItems = true;
            }
            if ((dirtyFlags & 0x41) != 0) {
                if (showOptionalItems) {
                    dirtyFlags |= 0x10000000L;
                } else {
                    dirtyFlags |= 0x8000000L;
                }
            }
            // INVISIBLE keeps the hidden items' space in the layout, unlike GONE.
            optionalItemsVisibility = showOptionalItems ? View.VISIBLE : View.INVISIBLE;
        } else {
            // Reached only when 0x41 is not set; the text is then not applied below, so the label
            // keeps its current text.
            textCarrierDataText = null;
        }
        if ((dirtyFlags & 0x41) != 0) {
            // Label and visibilities are written together, only when the restore id was read.
            // Example: id 3 gives the au label with calendar, bookmark and mail invisible; a null
            // restoreInfo gives id 0, so the soft bank label with those same items invisible.
            TextViewBindingAdapter.setText(textCarrierData, textCarrierDataText);
            this.textCalendar.setVisibility(optionalItemsVisibility);
            this.textBookmark.setVisibility(optionalItemsVisibility);
            this.textMail.setVisibility(textMailVisibility);
        }
        if ((dirtyFlags & 0x45) != 0) {
            // setDrawableTop places the chosen icon above the item's text.
            TextViewBindingAdapter.setDrawableTop(textContact, textContactDrawable);
            this.textContact.setTextColor(textContactColor);
        }
        if ((dirtyFlags & 0x49) != 0) {
            TextViewBindingAdapter.setDrawableTop(textCalendar, textCalendarDrawable);
            this.textCalendar.setTextColor(textCalendarColor);
        }
        if ((dirtyFlags & 0x51) != 0) {
            TextViewBindingAdapter.setDrawableTop(textBookmark, textBookmarkDrawable);
            this.textBookmark.setTextColor(textBookmarkColor);
        }
        if ((dirtyFlags & 0x61) != 0) {
            TextViewBindingAdapter.setDrawableTop(textMail, textMailDrawable);
            this.textMail.setTextColor(textMailColor);
        }
        if ((dirtyFlags & 0x40) != 0) {
            // Attached only on a full invalidate; setting the activity later still works, because
            // the callback reads the field on each click.
            this.buttonNext.setOnClickListener(callback);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        // The activity is read at click time; if it is null the click does nothing. sourceId is
        // not checked, since only one listener exists.
        RestoreGalapagosDataMenuActivity localActivity = this.activity;
        if (localActivity != null) {
            localActivity.onStartClicked();
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // These ids match the ones passed to notifyPropertyChanged. Any other id returns false,
        // and an object of the wrong type throws ClassCastException.
        if (2 == variableId) {
            setActivity((RestoreGalapagosDataMenuActivity) variable);
        }
        else if (61 == variableId) {
            setRestoreInfo((OnMemoryGalapagosRestoreInfo) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
