/*
 * Binds the APK import result screen to an ImportApkResultActivity through Android data binding.
 * The constructor maps fourteen views, nine of them by resource id through viewIds, and creates
 * four click listeners with source ids 1 to 4. The first executeBindings() pass attaches them to
 * the four buttons. After that, each click returns through _internalCallbackOnClick with its id
 * and calls a method on whatever activity is set at that moment. No bound value changes the views,
 * so only invalidateAll() causes view work.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;

public class ImportApkResultBinding extends android.databinding.ViewDataBinding  implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Resource-id map for the nine views that have no binding tag, placing them in slots 5 to 13.
     */
    private static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    // views
    public final android.widget.Button lineGuidanceButton;
    public final android.widget.Button continuationPlanButton;
    public final android.widget.Button jsbpGuidanceButton;
    public final android.widget.Button closeButton;
    public final android.widget.ImageView importanceAppealImage;
    public final android.widget.ImageView resultImage;
    public final android.widget.LinearLayout continuationPlanLayout;
    public final android.widget.LinearLayout jsbpGuidanceLayout;
    public final android.widget.LinearLayout lineGuidanceLayout;
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView clickHereText;
    public final android.widget.TextView continuationPlanText;
    public final android.widget.TextView jsbpGuidanceText;
    public final android.widget.TextView titleText;
    // variables
    private jp.co.milarix.backup.ui.activities.easy.ImportApkResultActivity activity;
    // listeners
    private final android.view.View.OnClickListener continuationPlanClickListener;
    private final android.view.View.OnClickListener closeClickListener;
    private final android.view.View.OnClickListener jsbpGuidanceClickListener;
    private final android.view.View.OnClickListener lineGuidanceClickListener;
    // dirty flags
    private long dirtyFlags = -1L;

    static {
        viewIds.put(R.id.img_result, 5);
        viewIds.put(R.id.txt_title, 6);
        viewIds.put(R.id.layout_continuation_plan_guidance, 7);
        viewIds.put(R.id.img_importance_appeal, 8);
        viewIds.put(R.id.txt_continuation_plan_guidance, 9);
        viewIds.put(R.id.layout_line_guidance, 10);
        viewIds.put(R.id.txt_click_here, 11);
        viewIds.put(R.id.layout_jsbp_guidance, 12);
        viewIds.put(R.id.txt_jsbp_guidance, 13);
    }

    public ImportApkResultBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fourteen slots: 0 to 4 come from binding tags, and 5 to 13 come from viewIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, includes, viewIds);
        this.lineGuidanceButton = (android.widget.Button) bindings[4];
        this.lineGuidanceButton.setTag(null);
        this.continuationPlanButton = (android.widget.Button) bindings[1];
        this.continuationPlanButton.setTag(null);
        this.jsbpGuidanceButton = (android.widget.Button) bindings[3];
        this.jsbpGuidanceButton.setTag(null);
        this.closeButton = (android.widget.Button) bindings[2];
        this.closeButton.setTag(null);
        this.importanceAppealImage = (android.widget.ImageView) bindings[8];
        // Views found through viewIds keep their tags, so no setTag(null) call follows them.
        this.resultImage = (android.widget.ImageView) bindings[5];
        this.continuationPlanLayout = (android.widget.LinearLayout) bindings[7];
        this.jsbpGuidanceLayout = (android.widget.LinearLayout) bindings[12];
        this.lineGuidanceLayout = (android.widget.LinearLayout) bindings[10];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.clickHereText = (android.widget.TextView) bindings[11];
        this.continuationPlanText = (android.widget.TextView) bindings[9];
        this.jsbpGuidanceText = (android.widget.TextView) bindings[13];
        this.titleText = (android.widget.TextView) bindings[6];
        setRootTag(root);
        // listeners
        continuationPlanClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        closeClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        jsbpGuidanceClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        lineGuidanceClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        // Sets the flags to 0x2, so the first executeBindings() pass attaches all four listeners.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 0x2 is the only bit that executeBindings() tests.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This also returns true when only 0x1 from setActivity is set, even though the pass
            // that clears it changes no view.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false; 
    }

    /**
     * executeBindings() never tests bit 0x1. The activity is looked up at click time, so changing it needs no
     * view work.
     */
    public void setActivity(jp.co.milarix.backup.ui.activities.easy.ImportApkResultActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so bits set during the pass are kept for the
        // next one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // variables
        jp.co.milarix.backup.ui.activities.easy.ImportApkResultActivity activity = this.activity;
        // Button-to-id pairing: lineGuidanceButton is 4, continuationPlanButton is 1,
        // jsbpGuidanceButton is 3 and closeButton is 2.
        if ((dirtyFlags & 0x2L) != 0) {
            this.lineGuidanceButton.setOnClickListener(lineGuidanceClickListener);
            this.continuationPlanButton.setOnClickListener(continuationPlanClickListener);
            this.jsbpGuidanceButton.setOnClickListener(jsbpGuidanceClickListener);
            this.closeButton.setOnClickListener(closeClickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        boolean activityBoolean0 = false;
        boolean activityBoolean1 = false;
        boolean activityBoolean2 = false;
        boolean activityBoolean3 = false;
        jp.co.milarix.backup.ui.activities.easy.ImportApkResultActivity activity = this.activity;

        // 1 buys the plan (result 1), 2 opens LINE, 3 (OK) and 4 (continue, and the back key) go on with
        // result 2 or 3, as the older binding names them (continue backup, start LINE app, start JSBP, back).
        switch(sourceId) {
            // Id 1, continuationPlanButton, calls finishWithSuccess.
            case 1: {
                activityBoolean0 = (activity) != (null);
                if (activityBoolean0) {
                    activity.finishWithSuccess();
                }
                break;
            }
            // Id 2, closeButton, calls openLineApp.
            case 2: {
                activityBoolean1 = (activity) != (null);
                if (activityBoolean1) {
                    activity.openLineApp();
                }
                break;
            }
            // Id 3, jsbpGuidanceButton, and id 4, lineGuidanceButton, both call
            // finishWithSelection, so these two buttons act the same way.
            case 3: {
                activityBoolean2 = (activity) != (null);
                if (activityBoolean2) {
                    activity.finishWithSelection();
                }
                break;
            }
            case 4: {
                activityBoolean3 = (activity) != (null);
                if (activityBoolean3) {
                    activity.finishWithSelection();
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Any other id returns false. A value that is not an ImportApkResultActivity fails the
        // cast for id 2.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.easy.ImportApkResultActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
