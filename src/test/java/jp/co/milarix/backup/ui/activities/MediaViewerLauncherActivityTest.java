/*
 * Checks that launching the viewer launcher activity with an image content URI and its MIME type
 * makes it start an ACTION_VIEW intent for that same URI and type, with read permission granted,
 * and then finish itself.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaViewerLauncherActivityTest {

    @Test
    public void opensTheMediaInAViewerAndCloses() {
        Uri uri = Uri.parse("content://media/external/images/media/7");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MediaViewerLauncherActivity.class)
                .setDataAndType(uri, "image/jpeg");
        // Only create() is run, so the activity must forward the media and finish inside onCreate.
        ActivityController<MediaViewerLauncherActivity> c = Robolectric.buildActivity(MediaViewerLauncherActivity.class, start).create();

        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(uri, viewer.getData());
        assertEquals("image/jpeg", viewer.getType());
        // Masks out this single flag bit, so any other flags set on the intent do not affect the
        // check.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(c.get().isFinishing());
    }
}
