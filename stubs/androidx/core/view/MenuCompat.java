// Stand-in for AndroidX Core's MenuCompat: hands on to Menu.setGroupDividerEnabled.
package androidx.core.view;

import android.view.Menu;

public class MenuCompat {
    public static void setGroupDividerEnabled(Menu menu, boolean enabled) {
        menu.setGroupDividerEnabled(enabled);
    }
}
