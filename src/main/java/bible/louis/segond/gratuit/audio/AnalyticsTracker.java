/*
 * Logs analytics events and screen views through one shared instance, reachable only through
 * INSTANCE because the constructor is private. Each call writes one info-level line, and screen
 * lines also carry the activity's simple class name.
 */
package bible.louis.segond.gratuit.audio;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Event and screen tracking. There is no analytics server, so every event goes to the log
 * under the tag "Analytics".
 */
public class AnalyticsTracker {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private static final String TAG = "Analytics";

    private AnalyticsTracker() {
    }

    public void trackEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }

    public void trackScreen(Activity activity, String name) {
        Log.i(TAG, "screen: " + name + " (" + activity.getClass().getSimpleName() + ")");
    }
}
