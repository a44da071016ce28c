/*
 * Robolectric tests of PersonalizeAdActivity. Started with a Bundle under "ad_params" that carries
 * a notification_id, it shows a dialog fragment found by PersonalizeAdFragment.TAG. The tests
 * check the dialog's views and that its close button finishes the activity, that recreating the
 * activity keeps a single showing dialog, and that an intent without params makes it finish during
 * create.
 */
package com.quatefen.dprofiler.ads;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.quatefen.dprofiler.R;
import com.quatefen.dprofiler.ads.view.PersonalizeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalizeAdActivityTest {

    @Test
    public void opensTheAdDialogAndClosesWithTheCloseButton() {
        Bundle params = new Bundle();
        // The only key in the bundle; the bundle itself travels as the "ad_params" extra.
        params.putString("notification_id", "n1");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PersonalizeAdActivity.class)
                .putExtra("ad_params", params);
        // setup() runs create, start and resume; idling the main looper afterwards lets posted
        // fragment work finish before the fragment is looked up.
        ActivityController<PersonalizeAdActivity> c = Robolectric.buildActivity(PersonalizeAdActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PersonalizeAdActivity activity = c.get();

        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PersonalizeAdActivity.PersonalizeAdFragment.TAG);
        assertNotNull(fragment);
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        // The SDK's fixed resource ids find the views of its layouts.
        assertTrue(dialog.findViewById(R.id.personalize_ad) instanceof PersonalizeAdView);
        assertNotNull(dialog.findViewById(R.id.ad_title));
        View close = dialog.findViewById(R.id.close_btn);
        assertNotNull(close);

        // A click on the close button is enough to leave the activity finishing.
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepsTheAdDialogWhenRecreated() {
        Bundle params = new Bundle();
        params.putString("notification_id", "n1");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PersonalizeAdActivity.class)
                .putExtra("ad_params", params);
        ActivityController<PersonalizeAdActivity> c = Robolectric.buildActivity(PersonalizeAdActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() destroys and rebuilds the activity, and the fragment manager restores the
        // saved dialog fragment.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        PersonalizeAdActivity activity = c.get();
        // The restored dialog keeps its ad params and no second one is added.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PersonalizeAdActivity.PersonalizeAdFragment.TAG);
        assertTrue(fragment.getDialog().isShowing());
        assertNotNull(fragment.getDialog().findViewById(R.id.personalize_ad));
    }

    @Test
    public void closesAtOnceWithoutAnAd() {
        // Only create() runs and the intent has no extras, yet the activity is already finishing
        // afterwards.
        ActivityController<PersonalizeAdActivity> c = Robolectric.buildActivity(PersonalizeAdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalizeAdActivity.class)).create();
        assertTrue(c.get().isFinishing());
    }
}
