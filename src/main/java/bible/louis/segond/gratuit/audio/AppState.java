/*
 * Plain static fields that the screens read and write directly. They last only as long as the
 * process, so a new process starts with both ad switches on, no location and a count of zero.
 */
package bible.louis.segond.gratuit.audio;

import android.location.Location;

/**
 * App-wide state shared by the screens: the ad switches (set by the ad-config request, see
 * AppUtils.startRequest), the last location the intro obtained (read by the ad requests) and the
 * number of chapter screens opened in this process (the shortcut prompt starts at the second).
 */
public class AppState {
    public static boolean admobEnabled = true;
    public static boolean facebookEnabled = true;
    public static Location location;
    public static int verseScreenCount;
}
