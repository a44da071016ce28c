/*
 * Drives the background-location permission screen through both ways it asks: the button in its
 * content and the back key. On each path it checks that the screen requests only
 * ACCESS_BACKGROUND_LOCATION and stays open while waiting. It then hands the result back by hand:
 * a grant should finish the screen with RESULT_OK, and a refusal should finish it with
 * RESULT_CANCELED.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.milarix.backup.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestLocationPermissionActivityTest {

    private static final String BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume, so its views exist before the
     * tests click or press back.
     */
    private RequestLocationPermissionActivity open() {
        Intent intent = new Intent().setClassName(app, RequestLocationPermissionActivity.class.getName());
        return Robolectric.buildActivity(RequestLocationPermissionActivity.class, intent).setup().get();
    }

    /** Its button asks for background location; once granted, the screen ends with OK. */
    @Test
    public void asksForBackgroundLocationAndGoesOnWhenGranted() {
        RequestLocationPermissionActivity screen = open();
        // The button is reached by position, as the second child of the web_location view's
        // parent, so changing the order of that layout's children breaks this lookup.
        ViewGroup content = (ViewGroup) screen.findViewById(R.id.web_location).getParent();

        content.getChildAt(1).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[] {BACKGROUND_LOCATION}, request.requestedPermissions);
        assertFalse(screen.isFinishing());

        shadowOf(app).grantPermissions(BACKGROUND_LOCATION);
        // The grant is recorded first and the callback is then called directly; 0 is
        // PackageManager.PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Back does not get past a missing permission: it asks, and a refusal closes without OK. */
    @Test
    public void backAsksAgainAndARefusalClosesWithoutOk() {
        RequestLocationPermissionActivity screen = open();

        screen.onBackPressed();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[] {BACKGROUND_LOCATION}, request.requestedPermissions);
        assertFalse(screen.isFinishing());

        // -1 is PERMISSION_DENIED, and no grant was recorded on this path.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1});
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
