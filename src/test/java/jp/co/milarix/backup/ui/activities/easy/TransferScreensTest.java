/*
 * Covers several import screens, starting each one and checking what it shows and what it starts
 * next: the top screen's import button and the choice of source, and the continuation plan's
 * guidance and purchase screens with their sign-up prompt. It also covers the import result
 * screen's rating prompt, and the progress screen's cancel before its service connection is made.
 * Results do not pass between screens here, so each result is read from one screen's shadow and
 * handed to the screen that started it. The next helper takes started intents from the
 * application's queue, skipping any without a component, and checks that the first one with a
 * component is the expected screen.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.ImportResultBinding;
import jp.co.milarix.backup.service.EasyRestoreService;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;
import jp.co.milarix.backup.ui.activities.js3.ChargeAccountCreateTempDialogActivity;
import jp.co.milarix.backup.util.RuntimePermissionUtil;
import jp.co.milarix.common.ContextUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransferScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The top screen's import button opens the choice of the import source, both choices offered. */
    @Test
    public void importButtonOpensTheImportSourceChoice() {
        // Consent is stored and every permission the app reports as missing is granted, so the top
        // screen stays open and takes the button click.
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(app).grantPermissions(RuntimePermissionUtil.checkPermissions(app).getMissingPermissions());
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        top.findViewById(R.id.button_import).performClick();

        // next returns the intent that opened the choice screen, and that intent is then used to
        // build it.
        Activity source = Robolectric.buildActivity(SelectImportSourceActivity.class, next(SelectImportSourceActivity.class)).setup().get();
        assertFalse(source.isFinishing());
        assertEquals(app.getString(R.string.title_easy_restore), text(source, R.id.title));
        assertTrue(source.findViewById(R.id.btn_qr).isShown());
        assertTrue(source.findViewById(R.id.btn_account_info).isShown());
        // Choosing QR ends the choice screen with result code 1.
        source.findViewById(R.id.btn_qr).performClick();
        assertEquals(1, shadowOf(source).getResultCode());
        assertTrue(source.isFinishing());
    }

    /**
     * The continuation plan: its guidance leads to the purchase screen, where the store works but a
     * user with no account is first asked to sign up (in the import's situation); leaving the
     * sign-up closes both. (The export's paid plan: ChargeAccountTest.)
     */
    @Test
    public void planScreensOpenAndAskAnUnregisteredUserToSignUp() {
        Activity guidance = Robolectric.buildActivity(ContinuationPlanGuidanceActivity.class,
                new Intent(app, ContinuationPlanGuidanceActivity.class)).setup().get();
        assertEquals(app.getString(R.string.title_continuation_backup_guidance), text(guidance, R.id.title));
        guidance.findViewById(R.id.btn_continue_backup).performClick();
        Intent purchaseIntent = next(ContinuationPlanPurchaseActivity.class);
        // The purchase screen is told that it was opened from the import flow.
        assertTrue(purchaseIntent.getBooleanExtra("EXTRA_IMPORT_FLOW", false));

        Activity purchase = Robolectric.buildActivity(ContinuationPlanPurchaseActivity.class, purchaseIntent).setup().get();
        // Idled so that work the purchase screen posts at start, the sign-up prompt included, has
        // run before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent signUp = next(ChargeAccountCreateTempDialogActivity.class);
        // The sign-up prompt is told that the situation is the import one.
        assertEquals("CREATE_SITUATION_IMPORT", signUp.getStringExtra("extra_create_situation"));
        // Cancelling the sign-up finishes the purchase screen. Its result code is then passed to
        // the guidance screen, which finishes in turn.
        shadowOf(purchase).receiveResult(signUp, Activity.RESULT_CANCELED, null);
        assertTrue(purchase.isFinishing());
        shadowOf(guidance).receiveResult(purchaseIntent, shadowOf(purchase).getResultCode(), null);
        assertTrue(guidance.isFinishing());
    }

    /** After an import that went well, the result screen's button offers the rating, once. */
    @Test
    public void importResultOffersTheRatingDialog() {
        // The same intent is used for both result screens, so the second one differs only by the
        // rating answer stored in between.
        Intent resultIntent = new Intent(app, ImportResultActivity.class).putExtra("uid", "import-1");
        Activity result = Robolectric.buildActivity(ImportResultActivity.class, resultIntent).setup().get();
        // The binding is looked up from the first child of the content view, the root that data
        // binding inflated.
        ImportResultBinding binding = android.databinding.DataBindingUtil.getBinding(
                ((android.view.ViewGroup) result.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(app.getString(R.string.button_back), binding.sizeOverButton.getText().toString());
        // The button, labelled back, closes the screen and opens the rating dialog.
        binding.sizeOverButton.performClick();
        assertTrue(result.isFinishing());

        Activity rating = Robolectric.buildActivity(RatingDialogActivity.class, next(RatingDialogActivity.class)).setup().get();
        assertTrue(rating.findViewById(R.id.btn_do_review_for_now).isShown());
        // Answering "next time" closes the dialog and stores 1 under rating_status in the default
        // preferences.
        rating.findViewById(R.id.btn_do_review_for_next_time).performClick();
        assertTrue(rating.isFinishing());
        assertEquals(1, ContextUtils.getDefaultPrefs(app).getInt("rating_status", 0));

        // answered: the next result screen closes without asking again
        Activity again = Robolectric.buildActivity(ImportResultActivity.class, resultIntent).setup().get();
        ImportResultBinding second = android.databinding.DataBindingUtil.getBinding(
                ((android.view.ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0));
        second.sizeOverButton.performClick();
        assertTrue(again.isFinishing());
        // With an answer stored, the second result screen closes without starting the rating
        // dialog.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Cancel tapped on the import's progress screen before it has connected to the running restore
     * does nothing yet: the screen does not crash and its button stays usable.
     */
    @Test
    public void importCancelBeforeTheRestoreIsConnectedWaitsForIt() {
        // The restore service is listed as running, but binding to it is refused, so the progress
        // screen has no connection when cancel is tapped.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, EasyRestoreService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
        shadowOf(app).declareComponentUnbindable(info.service); // its connection has not come yet
        Activity progress = Robolectric.buildActivity(ImportProgressActivity.class,
                new Intent(app, ImportProgressActivity.class).putExtra("uid", "import-1")).setup().get();
        View cancel = progress.findViewById(R.id.cancel);
        cancel.performClick();
        // The tap is absorbed without a crash, and the button stays enabled for a later try.
        assertTrue(cancel.isEnabled());
    }

    /**
     * Intents without a component, such as implicit ones, are dropped. The first with a component
     * must be the expected screen, so screens started out of order fail here. Each call consumes
     * the starts it reads.
     */
    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
