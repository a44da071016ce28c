/*
 * Binds one backup-category row. The type code picks the row's icon and title, the selection state
 * picks the check button's background, and two buttons are wired to the activity. Each setter
 * stores its value, ORs a bit into dirtyFlags (1 type, 2 activity, 4 selection state, 8 full
 * refresh) and requests a rebind. executeBindings() later takes and clears those flags under the
 * lock and redraws only the views their bits reach. Inside it, the type is resolved by a chain of
 * tests, and each test adds branch bits to a local copy of the flags so that later steps know
 * which outcome applies.
 */
package jp.co.milarix.backup.databinding;

import android.content.res.Resources;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupItemActivity;
import jp.co.milarix.backup.util.BackupDataSelectState;

/**
 * Clicks from the two generated listeners come back through _internalCallbackOnClick with source
 * id 1 or 2.
 */
public class BackupItemBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the list's view id to slot 5 of the array that mapBindings() returns, which is where
     * the constructor reads listView from.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Row type code: 2, 8, 16, 32 and 128 select the system-app, image, audio, video and document
     * texts and icons, and any other value falls through to the quatefen ones.
     */
    private int type;
    private BackupItemActivity activity;
    /**
     * Read only through getType(). A value of 0, or a null state, shows the checked drawable, 1
     * shows the unchecked one, and any other value shows the indeterminate one.
     */
    private BackupDataSelectState selectState;
    /**
     * Starts with every bit set, but the constructor's invalidateAll() replaces this with 8.
     */
    private long dirtyFlags = -1L;
    public final ListView listView;
    private final LinearLayout container;
    private final ImageView iconView;
    private final TextView titleText;
    private final ImageButton checkButton;
    private final Button actionButton;
    private final View.OnClickListener checkClickListener;
    private final View.OnClickListener actionClickListener;

    static {
        sViewsWithIds.put(R.id.list, 5);
    }

    /**
     * The constructor calls this, so the first pass of executeBindings() runs with bit 8 and
     * attaches the click listeners.
     */
    public void invalidateAll() {
        synchronized(this) {
            // Only bit 8 is set. It still refreshes type- and state-driven views, because executeBindings()
            // tests the masks 9 (1|8) and 0xc (4|8), not the single bits.
            dirtyFlags = 8L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings() clears the flags, and true
            // again after any setter runs.
            return dirtyFlags != 0L;
        }
    }

    public BackupItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: 0 is the root layout, 1 the icon, 2 the title, 3 the check button, 4 the
        // action button and 5 the list found through sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.listView = (ListView)bindings[5];
        this.container = (LinearLayout)bindings[0];
        this.container.setTag((Object)null);
        this.iconView = (ImageView)bindings[1];
        this.iconView.setTag((Object)null);
        this.titleText = (TextView)bindings[2];
        this.titleText.setTag((Object)null);
        this.checkButton = (ImageButton)bindings[3];
        this.checkButton.setTag((Object)null);
        this.actionButton = (Button)bindings[4];
        this.actionButton.setTag((Object)null);
        this.setRootTag(root);
        // Ids 1 and 2 are the source ids _internalCallbackOnClick switches on: 1 toggles
        // select-all and 2 finishes the activity.
        this.checkClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        this.actionClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Runs after both listener fields are assigned, because the bit-8 pass attaches them.
        this.invalidateAll();
    }

    public void setType(int type) {
        this.type = type;
        synchronized(this) {
            dirtyFlags |= 1L;
        }

        // Id 15 is the same id that setVariable() routes to setType().
        this.notifyPropertyChanged(15);
        super.requestRebind();
    }

    public int getType() {
        return this.type;
    }

    public void setActivity(BackupItemActivity activity) {
        this.activity = activity;
        synchronized(this) {
            dirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setSelectState(BackupDataSelectState selectState) {
        this.selectState = selectState;
        synchronized(this) {
            dirtyFlags |= 4L;
        }

        this.notifyPropertyChanged(14);
        super.requestRebind();
    }

    public BackupDataSelectState getSelectState() {
        return this.selectState;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Take-and-clear under the lock, so a setter that runs during a redraw sets bits for
            // the next pass instead of having them wiped.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        int type = this.type;
        BackupItemActivity activity = this.activity;
        BackupDataSelectState selectState = this.selectState;
        // Bit 1 or 8 means the type must be re-evaluated. Type 2 marks the system-app branch
        // (0x200, 0x800000), and every other type marks 0x100 and 0x400000, which feed the image
        // test.
        long typeDirty = dirtyFlags & 9L;
        int isSystemApp;
        if(typeDirty != 0L) {
            if(type == 2) {
                isSystemApp = 1;
            } else {
                isSystemApp = 0;
            }
            if(typeDirty != 0L) {
                if(isSystemApp != 0) {
                    dirtyFlags = dirtyFlags | 0x200L | 0x800000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x100L | 0x400000L;
                }
            }
        } else {
            isSystemApp = 0;
        }

        long selectStateDirty = dirtyFlags & 0xcL;
        int selectStateValue;
        int isChecked;
        if(selectStateDirty != 0L) {
            // A null selection state counts as state 0, so the button shows as checked.
            if(selectState != null) {
                selectStateValue = selectState.getType();
            } else {
                selectStateValue = 0;
            }
            if(selectStateValue == 0) {
                isChecked = 1;
            } else {
                isChecked = 0;
            }
            if(selectStateDirty != 0L) {
                if(isChecked != 0) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }
        } else {
            selectStateValue = 0;
            isChecked = 0;
        }

        int isImage;
        // Reached only for types other than 2. Type 8 marks the image bits 0x20000 and 0x8000000;
        // otherwise 0x10000 (label path) and 0x4000000 (icon path) pass on to the audio and video
        // tests.
        if((dirtyFlags & 0x400100L) != 0L) {
            if(type == 8) {
                isImage = 1;
            } else {
                isImage = 0;
            }
            if((dirtyFlags & 0x400000L) != 0L) {
                if(isImage != 0) {
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x10000L;
                }
            }
            if((dirtyFlags & 0x100L) != 0L) {
                if(isImage != 0) {
                    dirtyFlags |= 0x8000000L;
                } else {
                    dirtyFlags |= 0x4000000L;
                }
            }
        } else {
            isImage = 0;
        }

        long notCheckedDirty = dirtyFlags & 0x1000L;
        Drawable checkDrawable;
        // Reached only when the state isn't 0: state 1 gets the off drawable and any other value
        // gets the indeterminate one.
        if(notCheckedDirty != 0L) {
            int isUnchecked;
            if(selectStateValue == 1) {
                isUnchecked = 1;
            } else {
                isUnchecked = 0;
            }
            if(notCheckedDirty != 0L) {
                dirtyFlags = isUnchecked != 0 ? dirtyFlags | 0x80L : dirtyFlags | 0x40L;
            }
            ImageButton checkView;
            int checkDrawableId;
            if(isUnchecked != 0) {
                checkView = this.checkButton;
                checkDrawableId = R.drawable.chk_off_normal_blue;
            } else {
                checkView = this.checkButton;
                checkDrawableId = R.drawable.chk_indeterminate_normal_blue;
            }
            checkDrawable = this.getDrawableFromResource(checkView, checkDrawableId);
        } else {
            checkDrawable = null;
        }

        // State 0 replaces the drawable with the on one. Without bit 4 or 8 the drawable is
        // dropped, and the check button isn't touched in that pass.
        if((dirtyFlags & 0xcL) != 0L) {
            if(isChecked != 0) {
                checkDrawable = this.getDrawableFromResource(this.checkButton, R.drawable.chk_on_normal_blue);
            }
        } else {
            checkDrawable = null;
        }

        int isAudio;
        int isVideo;
        // The label and the icon take separate bit paths: here 0x10000 tests audio for the label
        // and 0x4000000 tests video for the icon.
        if((dirtyFlags & 0x4010000L) != 0L) {
            if((dirtyFlags & 0x10000L) != 0L) {
                if(type == 16) {
                    isAudio = 1;
                } else {
                    isAudio = 0;
                }
                if((dirtyFlags & 0x1000000L) != 0L) {
                    if(isAudio != 0) {
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }
                if((dirtyFlags & 0x10000L) != 0L) {
                    if(isAudio != 0) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
            } else {
                isAudio = 0;
            }
            if((dirtyFlags & 0x4000000L) != 0L) {
                if(type == 32) {
                    isVideo = 1;
                } else {
                    isVideo = 0;
                }
                if((dirtyFlags & 0x400L) != 0L) {
                    if(isVideo != 0) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                }
                if((dirtyFlags & 0x4000000L) != 0L) {
                    if(isVideo != 0) {
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                    }
                }
            } else {
                isVideo = 0;
            }
        } else {
            isAudio = 0;
            isVideo = 0;
        }

        // Second round of the same chain, with the tests swapped: the icon path tests audio under
        // 0x1000000 and the label path tests video under 0x400. Each one marks whether to fall
        // through to the document test.
        if((dirtyFlags & 0x1000400L) != 0L) {
            long audioIconDirty = dirtyFlags & 0x1000000L;
            if(audioIconDirty != 0L) {
                if(type == 16) {
                    isAudio = 1;
                } else {
                    isAudio = 0;
                }
                if(audioIconDirty != 0L) {
                    if(isAudio != 0) {
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }
                if((dirtyFlags & 0x10000L) != 0L) {
                    if(isAudio != 0) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
            }
            long videoLabelDirty = dirtyFlags & 0x400L;
            if(videoLabelDirty != 0L) {
                if(type == 32) {
                    isVideo = 1;
                } else {
                    isVideo = 0;
                }
                if(videoLabelDirty != 0L) {
                    if(isVideo != 0) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                }
                if((dirtyFlags & 0x4000000L) != 0L) {
                    if(isVideo != 0) {
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                    }
                }
            }
        }

        String label;
        Drawable otherIconDrawable;
        // Last test, reached only by types that matched nothing earlier: 128 picks the document
        // label and icon, and any other value picks the quatefen ones.
        if((dirtyFlags & 0x100010L) != 0L) {
            int isDocument;
            if(type == 128) {
                isDocument = 1;
            } else {
                isDocument = 0;
            }
            if((dirtyFlags & 0x100000L) != 0L) {
                if(isDocument != 0) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            }
            if((dirtyFlags & 0x10L) != 0L) {
                dirtyFlags = isDocument != 0 ? dirtyFlags | 0x80000L : dirtyFlags | 0x40000L;
            }
            if((dirtyFlags & 0x100000L) != 0L) {
                Resources resources;
                int labelId;
                if(isDocument != 0) {
                    resources = this.titleText.getResources();
                    labelId = R.string.label_document_data;
                } else {
                    resources = this.titleText.getResources();
                    labelId = R.string.label_quatefen_data;
                }
                label = resources.getString(labelId);
            } else {
                label = null;
            }
            if((dirtyFlags & 0x10L) != 0L) {
                ImageView imageView;
                int iconId;
                if(isDocument != 0) {
                    imageView = this.iconView;
                    iconId = R.drawable.ic_backup_menu_document_on;
                } else {
                    imageView = this.iconView;
                    iconId = R.drawable.ic_backup_menu_quatefen_on;
                }
                otherIconDrawable = this.getDrawableFromResource(imageView, iconId);
            } else {
                otherIconDrawable = null;
            }
        } else {
            label = null;
            otherIconDrawable = null;
        }

        // From here the results fold back in reverse order. Each stage replaces the value with its
        // own resource when its type matched, keeps the value from the stage after it otherwise,
        // and yields null when its bit wasn't set on this path.
        if((dirtyFlags & 0x1000000L) != 0L) {
            if(isAudio != 0) {
                otherIconDrawable = this.getDrawableFromResource(this.iconView, R.drawable.ic_backup_menu_audio_on);
            }
        } else {
            otherIconDrawable = null;
        }

        if((dirtyFlags & 0x400L) != 0L) {
            if(isVideo != 0) {
                label = this.titleText.getResources().getString(R.string.label_video_data);
            }
        } else {
            label = null;
        }

        if((dirtyFlags & 0x10000L) != 0L) {
            if(isAudio != 0) {
                label = this.titleText.getResources().getString(R.string.label_audio_data);
            }
        } else {
            label = null;
        }

        Drawable mediaIconDrawable = (dirtyFlags & 0x4000000L) != 0L
                ? isVideo != 0 ? this.getDrawableFromResource(this.iconView, R.drawable.ic_backup_menu_video_on) : otherIconDrawable
                : null;

        if((dirtyFlags & 0x400000L) != 0L) {
            if(isImage != 0) {
                label = this.titleText.getResources().getString(R.string.label_image_data);
            }
        } else {
            label = null;
        }

        if((dirtyFlags & 0x100L) != 0L) {
            if(isImage != 0) {
                mediaIconDrawable = this.getDrawableFromResource(this.iconView, R.drawable.ic_backup_menu_image_on);
            }
        } else {
            mediaIconDrawable = null;
        }

        // Example: type 16 after invalidateAll() starts with flags 8, which is not system (0x100,
        // 0x400000) and not image (0x10000, 0x4000000). Audio matches on the label path; on the
        // icon path video fails and then audio matches. The audio icon therefore passes unchanged
        // through the video and image stages, and the title becomes the audio label.
        long iconDirty = dirtyFlags & 9L;
        Drawable icon;
        String title;
        if(iconDirty != 0L) {
            icon = isSystemApp != 0 ? this.getDrawableFromResource(this.iconView, R.drawable.ic_backup_menu_standard_app_on) : mediaIconDrawable;
            title = isSystemApp != 0 ? this.titleText.getResources().getString(R.string.label_system_app_data) : label;
        } else {
            icon = null;
            title = null;
        }

        // Icon and title are applied together, and only when the type changed or a full refresh is
        // pending.
        if(iconDirty != 0L) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.iconView, icon);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, title);
        }

        if((dirtyFlags & 0xcL) != 0L) {
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.checkButton, checkDrawable);
        }

        // Listeners are attached only on a full refresh, which the constructor triggers.
        if((dirtyFlags & 8L) != 0L) {
            this.checkButton.setOnClickListener(this.checkClickListener);
            this.actionButton.setOnClickListener(this.actionClickListener);
        }

    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        boolean activityGetResult = false;
        // Clicks that arrive while no activity is set are ignored.
        switch(sourceId) {
        case 1:
            BackupItemActivity activity = this.activity;
            activityGetResult = activity != null;
            if(activityGetResult) {
                activity.toggleSelectAll();
            }
            break;
        case 2:
            activity = this.activity;
            activityGetResult = activity != null;
            if(activityGetResult) {
                activity.finish();
            }
            break;
        default:
            break;
        }

    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers no observed fields, so no field change triggers a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // These ids match the ones the setters pass to notifyPropertyChanged. An unknown id
        // returns false and changes nothing, and a null for id 15 throws when it is unboxed into
        // int.
        boolean variableSet = true;
        if (15 == variableId) {
            setType((Integer) variable);
        }
        else if (2 == variableId) {
            setActivity((BackupItemActivity) variable);
        }
        else if (14 == variableId) {
            setSelectState((BackupDataSelectState) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
