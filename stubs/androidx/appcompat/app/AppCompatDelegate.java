// Stand-in for AndroidX AppCompat's AppCompatDelegate: keeps the app-wide default night mode,
// which AppCompatActivity applies to each activity it creates.
package androidx.appcompat.app;

public class AppCompatDelegate {
    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;

    private static int defaultNightMode = MODE_NIGHT_FOLLOW_SYSTEM;

    public static void setDefaultNightMode(int mode) {
        // Only stored here; unlike AppCompat, running activities keep their mode.
        defaultNightMode = mode;
    }

    public static int getDefaultNightMode() {
        return defaultNightMode;
    }
}
