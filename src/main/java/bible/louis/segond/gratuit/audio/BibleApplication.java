package bible.louis.segond.gratuit.audio;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * The application: counts the launches (the exit ad shows only from the second one on) and keeps
 * the subtitle id of the intro slide whose permission action is pending.
 */
public class BibleApplication extends Application {

    private int permissionSlide;
    private int counter;

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(this);
        counter = prefs.getInt("appLaunches", 0) + 1;
        prefs.edit().putInt("appLaunches", counter).apply();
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
