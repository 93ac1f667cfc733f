/*
 * Runs once per process start: it raises the stored launch count, sets the night mode before any
 * screen is created, and keeps an in-memory slot for a pending intro slide action.
 */
package bible.louis.segond.gratuit.audio;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * The application: counts the launches (the exit ad shows only from the second one on), applies
 * the chosen day or night mode and keeps the subtitle id of the intro slide whose permission
 * action is pending.
 */
public class BibleApplication extends Application {

    /**
     * Held only in memory, so it is 0 again in every new process until something calls the setter.
     */
    private int permissionSlide;
    private int counter;

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(this);
        // The stored count plus one: the first launch reads the default 0 and stores 1, and the
        // next one stores 2. apply writes in the background, so onCreate does not wait for the
        // disk.
        counter = prefs.getInt("appLaunches", 0) + 1;
        prefs.edit().putInt("appLaunches", counter).apply();
        // The screens are created in the day or night mode the user chose last (modType)
        AppCompatDelegate.setDefaultNightMode(prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO));
    }

    // Number of launches of the app, this one included
    public int getCounter() {
        return counter;
    }

    public int getPermissionSlide() {
        return permissionSlide;
    }

    public void setPermissionSlide(int permissionSlide) {
        this.permissionSlide = permissionSlide;
    }
}
