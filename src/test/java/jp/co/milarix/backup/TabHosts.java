package jp.co.milarix.backup;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Android's own TabHost and TabSpec run under the tests and the start command (robolectric.properties):
 * Robolectric's stand-ins add each tab's label to the host itself, over the tab bar, and show every
 * tab's content at once, as no phone does.
 */
public class TabHosts {

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
