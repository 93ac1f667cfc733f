package bible.louis.segond.gratuit.audio;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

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

        // A screen created after the user left through the exit path is a new start: the app
        // runs again, so that screen (and the home screen it opens) does not close itself.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppUtils.INSTANCE.prepareActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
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
