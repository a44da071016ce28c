/*
 * Binds the Galapagos restore detail screen: a header with a carrier label, a summary line and a
 * three-state check button, then four item rows, each with an icon, label, check box and divider,
 * and a restore button. setInfo(), setPosition() and setActivity() store a value, set a bit in
 * dirtyFlags and request a rebind, and changes reported by the observed info set narrower bits
 * through onInfoChanged(). executeBindings() snapshots and clears the bits, works out values only
 * for the view groups whose mask is hit, and writes only those views. Clicks go by callback id to
 * the activity, which is read at click time.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataDetailSettingActivity;
import jp.co.milarix.backup.util.OnMemoryGalapagosRestoreInfo;

/**
 * Each item row's visibility, icon, label color and check box follow a state read from info, and
 * the header check button follows position. Click callbacks 1 to 6 are dispatched by id in _internalCallbackOnClick(int,
 * View).
 */
public class RestoreGalapagosDataDetailSettingBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final ImageView bookmarkIcon;
    private final CheckBox bookmarkCheckBox;
    private final View bookmarkDivider;
    private RestoreGalapagosDataDetailSettingActivity activity;
    /**
     * Bits: 1 info replaced or changed as a whole, 2 position, 4 activity, 8 contact state, 16
     * calendar state, 32 bookmark state, 64 mail state, 128 full rebind; the starting -1 is
     * replaced by 128 when the constructor calls invalidateAll().
     */
    private long dirtyFlags = -1;
    /**
     * Each callback forwards its clicks to _internalCallbackOnClick with its own id; all six are
     * created once in the constructor and reused.
     */
    private final View.OnClickListener callback5;
    private final View.OnClickListener callback2;
    private final View.OnClickListener callback6;
    private final View.OnClickListener callback3;
    private final CheckBox contactCheckBox;
    private final View contactDivider;
    /**
     * Read only for the header check button image; getPosition() returns the last value set.
     */
    private int position;
    /**
     * Its image is set only from position, never from info.
     */
    private final ImageButton checkButton;
    private final ImageView mailIcon;
    private final TextView mailLabel;
    private final CheckBox mailCheckBox;
    private final View mailDivider;
    private final TextView contactLabel;
    private final TextView summaryText;
    private final View.OnClickListener callback4;
    private final TextView bookmarkLabel;
    /**
     * Clicked through callback 1, which calls toggleAllItems().
     */
    private final LinearLayout firstRow;
    private final ImageView calendarIcon;
    private final Button restoreButton;
    private final TextView calendarLabel;
    /**
     * Shown or hidden by the calendar state, together with calendarDivider, and clicked through
     * callback 3.
     */
    private final LinearLayout primaryRow;
    private final LinearLayout rootLayout;
    private final ImageView contactIcon;
    private final TextView labelPrimary;
    private final LinearLayout contactRow;
    private final LinearLayout mailRow;
    private final View.OnClickListener callback1;
    private final CheckBox calendarCheckBox;
    private final View calendarDivider;
    /**
     * Observed in local field slot 0, so changes it reports arrive in onFieldChange(); its getters
     * supply the four row states and the restore id.
     */
    private OnMemoryGalapagosRestoreInfo info;
    private final LinearLayout bookmarkRow;

    public RestoreGalapagosDataDetailSettingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 declares one observed local field, the slot that setInfo() registers info in.
        super(bindingComponent, root, 1);
        // All 26 views are taken from the inflated tree by index, with index 0 the root; each cast
        // must match the view type in the layout, or construction throws ClassCastException.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.labelPrimary = (TextView) bindings[1];
        this.labelPrimary.setTag(null);
        this.primaryRow = (LinearLayout) bindings[10];
        this.primaryRow.setTag(null);
        this.calendarIcon = (ImageView) bindings[11];
        this.calendarIcon.setTag(null);
        this.calendarLabel = (TextView) bindings[12];
        this.calendarLabel.setTag(null);
        this.calendarCheckBox = (CheckBox) bindings[13];
        this.calendarCheckBox.setTag(null);
        this.calendarDivider = (View) bindings[14];
        this.calendarDivider.setTag(null);
        this.bookmarkRow = (LinearLayout) bindings[15];
        this.bookmarkRow.setTag(null);
        this.bookmarkIcon = (ImageView) bindings[16];
        this.bookmarkIcon.setTag(null);
        this.bookmarkLabel = (TextView) bindings[17];
        this.bookmarkLabel.setTag(null);
        this.bookmarkCheckBox = (CheckBox) bindings[18];
        this.bookmarkCheckBox.setTag(null);
        this.bookmarkDivider = (View) bindings[19];
        this.bookmarkDivider.setTag(null);
        this.summaryText = (TextView) bindings[2];
        this.summaryText.setTag(null);
        this.mailRow = (LinearLayout) bindings[20];
        this.mailRow.setTag(null);
        this.mailIcon = (ImageView) bindings[21];
        this.mailIcon.setTag(null);
        this.mailLabel = (TextView) bindings[22];
        this.mailLabel.setTag(null);
        this.mailCheckBox = (CheckBox) bindings[23];
        this.mailCheckBox.setTag(null);
        this.mailDivider = (View) bindings[24];
        this.mailDivider.setTag(null);
        this.restoreButton = (Button) bindings[25];
        this.restoreButton.setTag(null);
        this.firstRow = (LinearLayout) bindings[3];
        this.firstRow.setTag(null);
        this.checkButton = (ImageButton) bindings[4];
        this.checkButton.setTag(null);
        this.contactRow = (LinearLayout) bindings[5];
        this.contactRow.setTag(null);
        this.contactIcon = (ImageView) bindings[6];
        this.contactIcon.setTag(null);
        this.contactLabel = (TextView) bindings[7];
        this.contactLabel.setTag(null);
        this.contactCheckBox = (CheckBox) bindings[8];
        this.contactCheckBox.setTag(null);
        this.contactDivider = (View) bindings[9];
        this.contactDivider.setTag(null);
        setRootTag(root);
        // These ids must match the cases in _internalCallbackOnClick(int, View); each callback is attached to its view in
        // executeBindings().
        this.callback4 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        this.callback5 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        this.callback2 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        this.callback3 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        this.callback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        this.callback6 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
        // Called last, so the first pass runs after every view and callback field is assigned and
        // rebinds everything.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, and 128 alone passes every mask in executeBindings().
            // Before setInfo(), that pass reads a null info: every state is 0, so all rows show
            // checked and visible, and restore id 0 picks the SoftBank labels.
            this.dirtyFlags = 128;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the activity bit 4, which changes no view.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void setPosition(int position) {
        this.position = position;
        synchronized (this) {
            // Bit 2 reaches only the check button mask 0x82, so a position change leaves the rows
            // and labels alone.
            this.dirtyFlags |= 2;
        }
        // Reports the change under 72, the same id that setVariable() routes to this setter.
        notifyPropertyChanged(72);
        super.requestRebind();
    }

    public int getPosition() {
        return this.position;
    }

    public void setActivity(RestoreGalapagosDataDetailSettingActivity activity) {
        this.activity = activity;
        synchronized (this) {
            // Bit 4 is in no mask of executeBindings(), so the pass does no view work for it; the
            // click handlers pick up the new activity when they run.
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setInfo(OnMemoryGalapagosRestoreInfo info) {
        // Moves the observer from the previous info to the new one, so later changes on the old
        // object no longer reach onFieldChange().
        updateRegistration(0, info);
        this.info = info;
        synchronized (this) {
            // Bit 1 is in every row and label mask but not in the check button mask 0x82, so a new
            // info refreshes everything except the check button.
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    public OnMemoryGalapagosRestoreInfo getInfo() {
        return this.info;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0, the info registration, is the only observed field; returning true asks the
        // framework to rebind.
        switch (localFieldId) {
            case 0:
                return onInfoChanged((OnMemoryGalapagosRestoreInfo) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onInfoChanged(OnMemoryGalapagosRestoreInfo info, int fieldId) {
        // Field id 0 means the whole object changed and sets bit 1. Each other known id narrows
        // the rebind to one row: 22 sets 8, 17 sets 16, 16 sets 32 and 57 sets 64. For example, id
        // 17 sets bit 16, which only the 0x91 mask picks up, so only primaryRow and the calendar
        // icon, label, box and divider are rewritten.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 22) {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        } else if (fieldId == 17) {
            synchronized (this) {
                this.dirtyFlags |= 16;
            }
            return true;
        } else if (fieldId == 16) {
            synchronized (this) {
                this.dirtyFlags |= 32;
            }
            return true;
        } else if (fieldId != 57) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 64;
            }
            return true;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Bits are read and cleared under the lock; a setter or field change that arrives
            // during this pass sets its bit again and is handled by a later pass, not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int position = this.position;
        RestoreGalapagosDataDetailSettingActivity activity = this.activity;
        OnMemoryGalapagosRestoreInfo info = this.info;
        // Position 0 shows the check button as checked, 2 as indeterminate, anything else as unchecked.
        long positionFlags = dirtyFlags & 0x82L;
        boolean allChecked;
        if (positionFlags != 0) {
            allChecked = position == 0;
            if (positionFlags != 0) {
                if (allChecked) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }
        } else {
            allChecked = false;
        }
        int restoreId;
        Drawable calendarRowIcon;
        int bookmarkRowVisibility;
        int calendarRowVisibility;
        boolean isFoma;
        boolean calendarRowChecked;
        int bookmarkRowLabelColor;
        Drawable bookmarkRowIcon;
        int calendarRowLabelColor;
        Drawable mailRowIcon;
        int mailRowLabelColor;
        boolean mailRowChecked;
        Drawable contactRowIcon;
        int contactRowLabelColor;
        boolean contactRowChecked;
        boolean bookmarkRowChecked;
        int contactRowVisibility;
        int mailRowVisibility;
        // An item state of 4 hides its row; a state of 0 shows it as selected.
        if ((dirtyFlags & 0xf9L) != 0) {
            // 0xa1 means bookmark state, info or full rebind. A hidden row and its divider both
            // get 8 (View.GONE). Any state other than 0 or 4, such as 1, gives a visible row with
            // the off icon, a gray label and an unchecked box.
            long bookmarkFlags = dirtyFlags & 0xa1L;
            // Preset to GONE so the contact section only has to assign 0 when its row is not
            // hidden.
            contactRowVisibility = 8;
            if (bookmarkFlags != 0) {
                // A null info reads as state 0, so the row shows as checked and visible.
                int bookmarkState = info != null ? info.getVideoVisibility() : 0;
                boolean bookmarkHidden = bookmarkState == 4;
                bookmarkRowChecked = bookmarkState == 0;
                // The high bits set in these branches only record which branch was taken, on the
                // local copy; none of them is tested later, and they are dropped when the method
                // returns.
                if (bookmarkFlags != 0) {
                    if (bookmarkHidden) {
                        dirtyFlags |= 0x20000000L;
                    } else {
                        dirtyFlags |= 0x10000000L;
                    }
                }
                if ((dirtyFlags & 0xa1L) != 0) {
                    if (bookmarkRowChecked) {
                        dirtyFlags = dirtyFlags | 0x2000000L | 0x8000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x1000000L | 0x4000000L;
                    }
                }
                bookmarkRowVisibility = bookmarkHidden ? 8 : 0;
                if (bookmarkRowChecked) {
                    bookmarkRowIcon = getDrawableFromResource(this.bookmarkIcon, R.drawable.bookmark_on_blue);
                } else {
                    bookmarkRowIcon = getDrawableFromResource(this.bookmarkIcon, R.drawable.bookmark_off);
                }
                bookmarkRowLabelColor = bookmarkRowChecked ? getColorFromResource(this.bookmarkLabel, R.color.text_dark_normal) : getColorFromResource(this.bookmarkLabel, R.color.text_gray);
            } else {
                bookmarkRowChecked = false;
                bookmarkRowIcon = null;
                bookmarkRowLabelColor = 0;
                bookmarkRowVisibility = 0;
            }
            // 0xc1 means mail state, info or full rebind; the state is read from
            // getDocVisibility() and mapped to visibility, icon, color and box as for the bookmark
            // row.
            long mailFlags = dirtyFlags & 0xc1L;
            if (mailFlags != 0) {
                int mailState = info != null ? info.getDocVisibility() : 0;
                boolean mailHidden = mailState == 4;
                mailRowChecked = mailState == 0;
                if (mailFlags != 0) {
                    if (mailHidden) {
                        dirtyFlags |= 0x80000000L;
                    } else {
                        dirtyFlags |= 0x40000000L;
                    }
                }
                if ((dirtyFlags & 0xc1L) != 0) {
                    if (mailRowChecked) {
                        dirtyFlags = dirtyFlags | 0x800L | 0x2000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x400L | 0x1000000000L;
                    }
                }
                mailRowVisibility = mailHidden ? 8 : 0;
                if (mailRowChecked) {
                    mailRowIcon = getDrawableFromResource(this.mailIcon, R.drawable.mail_on_blue);
                } else {
                    mailRowIcon = getDrawableFromResource(this.mailIcon, R.drawable.mail_off);
                }
                if (mailRowChecked) {
                    mailRowLabelColor = getColorFromResource(this.mailLabel, R.color.text_dark_normal);
                } else {
                    mailRowLabelColor = getColorFromResource(this.mailLabel, R.color.text_gray);
                }
            } else {
                mailRowIcon = null;
                mailRowLabelColor = 0;
                mailRowChecked = false;
                mailRowVisibility = 0;
            }
            // 0x91 means calendar state, info or full rebind; the state is read from
            // getPhotoVisibility(), and its visibility goes to primaryRow and calendarDivider.
            long calendarFlags = dirtyFlags & 0x91L;
            if (calendarFlags != 0) {
                int calendarState = info != null ? info.getPhotoVisibility() : 0;
                calendarRowChecked = calendarState == 0;
                boolean calendarHidden = calendarState == 4;
                if (calendarFlags != 0) {
                    if (calendarRowChecked) {
                        dirtyFlags = dirtyFlags | 0x800000L | 0x80000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x400000L | 0x40000000000L;
                    }
                }
                if ((dirtyFlags & 0x91L) != 0) {
                    dirtyFlags = calendarHidden ? dirtyFlags | 0x800000000L : dirtyFlags | 0x400000000L;
                }
                calendarRowLabelColor = calendarRowChecked ? getColorFromResource(this.calendarLabel, R.color.text_dark_normal) : getColorFromResource(this.calendarLabel, R.color.text_gray);
                calendarRowIcon = calendarRowChecked ? getDrawableFromResource(this.calendarIcon, R.drawable.calendar_on_blue) : getDrawableFromResource(this.calendarIcon, R.drawable.calendar_off);
                calendarRowVisibility = calendarHidden ? 8 : 0;
            } else {
                calendarRowIcon = null;
                calendarRowVisibility = 0;
                calendarRowLabelColor = 0;
                calendarRowChecked = false;
            }
            // 0x89 means contact state, info or full rebind; the state is read from
            // getContentVisibility().
            long contactFlags = dirtyFlags & 0x89L;
            if (contactFlags != 0) {
                int contactState = info != null ? info.getContentVisibility() : 0;
                contactRowChecked = contactState == 0;
                boolean contactHidden = contactState == 4;
                if (contactFlags != 0) {
                    if (contactRowChecked) {
                        dirtyFlags = dirtyFlags | 0x80000L | 0x20000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x40000L | 0x10000000000L;
                    }
                }
                if ((dirtyFlags & 0x89L) != 0) {
                    dirtyFlags = contactHidden ? dirtyFlags | 0x200L : dirtyFlags | 0x100L;
                }
                if (contactRowChecked) {
                    contactRowLabelColor = getColorFromResource(this.contactLabel, R.color.text_dark_normal);
                } else {
                    contactRowLabelColor = getColorFromResource(this.contactLabel, R.color.text_gray);
                }
                if (contactRowChecked) {
                    contactRowIcon = getDrawableFromResource(this.contactIcon, R.drawable.contact_on_blue);
                } else {
                    contactRowIcon = getDrawableFromResource(this.contactIcon, R.drawable.contact_off);
                }
                // Only the visible case assigns here; a hidden row keeps the GONE preset made at
                // the start of the block.
                if (!contactHidden) {
                    contactRowVisibility = 0;
                }
            } else {
                contactRowIcon = null;
                contactRowLabelColor = 0;
                contactRowVisibility = 0;
                contactRowChecked = false;
            }
            // 0x81 is set only by info replacement or a full rebind, so a single field change on
            // info (bits 8 to 64) recomputes neither the restore id nor the header labels.
            long restoreFlags = dirtyFlags & 0x81L;
            if (restoreFlags != 0) {
                restoreId = info != null ? info.getRestoreId() : 0;
                isFoma = restoreId == 2;
                // Id 2 sets 0x8000 and 0x200000000; any other id sets 0x4000 and 0x100000000,
                // which the label block below tests to choose between au and SoftBank.
                if (restoreFlags != 0) {
                    if (isFoma) {
                        dirtyFlags = dirtyFlags | 0x8000L | 0x200000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x4000L | 0x100000000L;
                    }
                }
            } else {
                restoreId = 0;
                isFoma = false;
            }
        } else {
            // No bit tied to info is set, so every row value and the restore id keep defaults that
            // no view write in this pass uses.
            restoreId = 0;
            calendarRowIcon = null;
            bookmarkRowVisibility = 0;
            calendarRowVisibility = 0;
            isFoma = false;
            calendarRowChecked = false;
            bookmarkRowLabelColor = 0;
            bookmarkRowIcon = null;
            bookmarkRowChecked = false;
            mailRowVisibility = 0;
            calendarRowLabelColor = 0;
            mailRowIcon = null;
            mailRowLabelColor = 0;
            mailRowChecked = false;
            contactRowVisibility = 0;
            contactRowIcon = null;
            contactRowLabelColor = 0;
            contactRowChecked = false;
        }
        // Restore id 2 is FOMA, 3 is au, anything else is SoftBank.
        String carrierLabelString;
        String primaryLabelString;
        // Entered only when the restore id is not 2. For example, id 3 makes isAu true, and both
        // strings become label_au_data, read through two different views' Resources.
        // carrierLabelString then feeds the summary below.
        if ((dirtyFlags & 0x100004000L) != 0) {
            boolean isAu = restoreId == 3;
            if ((dirtyFlags & 0x4000L) != 0) {
                if (isAu) {
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x10000L;
                }
            }
            if ((dirtyFlags & 0x100000000L) != 0) {
                dirtyFlags = isAu ? dirtyFlags | 0x8000000000L : dirtyFlags | 0x4000000000L;
            }
            if ((dirtyFlags & 0x4000L) != 0) {
                if (isAu) {
                    primaryLabelString = this.labelPrimary.getResources().getString(R.string.label_au_data);
                } else {
                    primaryLabelString = this.labelPrimary.getResources().getString(R.string.label_soft_bank_data);
                }
            } else {
                primaryLabelString = null;
            }
            if ((dirtyFlags & 0x100000000L) != 0) {
                if (isAu) {
                    carrierLabelString = this.summaryText.getResources().getString(R.string.label_au_data);
                } else {
                    carrierLabelString = this.summaryText.getResources().getString(R.string.label_soft_bank_data);
                }
            } else {
                carrierLabelString = null;
            }
        } else {
            carrierLabelString = null;
            primaryLabelString = null;
        }
        // Set only when position is not 0: position 2 picks the indeterminate image and any other
        // value, such as 1, the off image. Position 0 leaves the drawable null here, and the next
        // block fills it in.
        long partialFlags = dirtyFlags & 0x1000L;
        Drawable checkButtonDrawable;
        if (partialFlags != 0) {
            boolean partiallyChecked = position == 2;
            if (partialFlags != 0) {
                dirtyFlags = partiallyChecked ? dirtyFlags | 0x200000L : dirtyFlags | 0x100000L;
            }
            if (partiallyChecked) {
                checkButtonDrawable = getDrawableFromResource(this.checkButton, R.drawable.chk_indeterminate_normal_blue);
            } else {
                checkButtonDrawable = getDrawableFromResource(this.checkButton, R.drawable.chk_off_normal_blue);
            }
        } else {
            checkButtonDrawable = null;
        }
        // The check button image changes only on a position change or a full rebind; when position
        // is 0, the on image replaces the null left by the block above.
        long checkButtonFlags = dirtyFlags & 0x82L;
        if (checkButtonFlags != 0) {
            if (allChecked) {
                checkButtonDrawable = getDrawableFromResource(this.checkButton, R.drawable.chk_on_normal_blue);
            }
        } else {
            checkButtonDrawable = null;
        }
        // When the id is 2, both the header and the summary argument become label_foma_data;
        // otherwise they keep the au or SoftBank string chosen above. The summary formats
        // label_restore_from_galapagos_sd_card with that label as its argument.
        long labelFlags = dirtyFlags & 0x81L;
        String summaryString;
        if (labelFlags != 0) {
            if (isFoma) {
                primaryLabelString = this.labelPrimary.getResources().getString(R.string.label_foma_data);
            }
            String carrierLabel = isFoma ? this.summaryText.getResources().getString(R.string.label_foma_data) : carrierLabelString;
            summaryString = this.summaryText.getResources().getString(R.string.label_restore_from_galapagos_sd_card, carrierLabel);
        } else {
            // These nulls are never shown, because the setText calls below need the same mask.
            summaryString = null;
            primaryLabelString = null;
        }
        if (labelFlags != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.labelPrimary, primaryLabelString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.summaryText, summaryString);
        }
        // Listeners never change, so they are attached only on a full rebind. Callback ids go to
        // views as follows: firstRow 1, contactRow 2, primaryRow 3, bookmarkRow 4, mailRow 5,
        // restoreButton 6.
        if ((dirtyFlags & 0x80L) != 0) {
            this.primaryRow.setOnClickListener(this.callback3);
            this.bookmarkRow.setOnClickListener(this.callback4);
            this.mailRow.setOnClickListener(this.callback5);
            this.restoreButton.setOnClickListener(this.callback6);
            this.firstRow.setOnClickListener(this.callback1);
            this.contactRow.setOnClickListener(this.callback2);
        }
        // Each row's visibility is copied to its divider as well, so a hidden row also hides its
        // separator.
        if ((dirtyFlags & 0x91L) != 0) {
            this.primaryRow.setVisibility(calendarRowVisibility);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.calendarIcon, calendarRowIcon);
            this.calendarLabel.setTextColor(calendarRowLabelColor);
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.calendarCheckBox, calendarRowChecked);
            this.calendarDivider.setVisibility(calendarRowVisibility);
        }
        if ((dirtyFlags & 0xa1L) != 0) {
            this.bookmarkRow.setVisibility(bookmarkRowVisibility);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.bookmarkIcon, bookmarkRowIcon);
            this.bookmarkLabel.setTextColor(bookmarkRowLabelColor);
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.bookmarkCheckBox, bookmarkRowChecked);
            this.bookmarkDivider.setVisibility(bookmarkRowVisibility);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            this.mailRow.setVisibility(mailRowVisibility);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mailIcon, mailRowIcon);
            this.mailLabel.setTextColor(mailRowLabelColor);
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mailCheckBox, mailRowChecked);
            this.mailDivider.setVisibility(mailRowVisibility);
        }
        if (checkButtonFlags != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.checkButton, checkButtonDrawable);
        }
        if ((dirtyFlags & 0x89L) != 0) {
            this.contactRow.setVisibility(contactRowVisibility);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.contactIcon, contactRowIcon);
            this.contactLabel.setTextColor(contactRowLabelColor);
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.contactCheckBox, contactRowChecked);
            this.contactDivider.setVisibility(contactRowVisibility);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Each case reads activity at click time and does nothing while it is null. Ids 1 to 5
        // call the toggle methods for the header and the four rows, id 6 from restoreButton calls
        // onCancelClicked(), and unknown ids are ignored.
        switch (sourceId) {
            case 1:
                RestoreGalapagosDataDetailSettingActivity activity = this.activity;
                if ((activity != null ? 1 : 0) != 0) {
                    activity.toggleAllItems();
                    return;
                }
                return;
            case 2:
                RestoreGalapagosDataDetailSettingActivity activity2 = this.activity;
                if ((activity2 != null ? 1 : 0) != 0) {
                    activity2.toggleFirstItem();
                    return;
                }
                return;
            case 3:
                RestoreGalapagosDataDetailSettingActivity activity3 = this.activity;
                if ((activity3 != null ? 1 : 0) != 0) {
                    activity3.toggleSecondItem();
                    return;
                }
                return;
            case 4:
                RestoreGalapagosDataDetailSettingActivity activity4 = this.activity;
                if ((activity4 != null ? 1 : 0) != 0) {
                    activity4.toggleThirdItem();
                    return;
                }
                return;
            case 5:
                RestoreGalapagosDataDetailSettingActivity activity5 = this.activity;
                if ((activity5 != null ? 1 : 0) != 0) {
                    activity5.toggleFourthItem();
                    return;
                }
                return;
            case 6:
                RestoreGalapagosDataDetailSettingActivity activity6 = this.activity;
                if ((activity6 != null ? 1 : 0) != 0) {
                    activity6.onCancelClicked();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Routes variable ids 72, 2 and 61 to setPosition(), setActivity() and setInfo(), and
        // returns false for any other id. A 72 value that is not an Integer fails the cast, and a
        // null one throws NullPointerException on unboxing.
        boolean variableSet = true;
        if (72 == variableId) {
            setPosition((Integer) variable);
        }
        else if (2 == variableId) {
            setActivity((RestoreGalapagosDataDetailSettingActivity) variable);
        }
        else if (61 == variableId) {
            setInfo((OnMemoryGalapagosRestoreInfo) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
