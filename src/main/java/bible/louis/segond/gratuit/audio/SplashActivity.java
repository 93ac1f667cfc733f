/*
 * Routes every launch: it marks the app as running, keeps any non-empty ExtraData from the
 * starting intent in the shared preferences, then starts either IntroActivity or
 * DintelligencSanctifierai and finishes itself.
 */
package bible.louis.segond.gratuit.audio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The launcher. A start from the daily-verse notification or a shortcut carries "ExtraData"; it
 * is stored so the home screen opens that screen once. The intro runs while the user has not
 * chosen "never" on its last slide, otherwise the home screen opens directly.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // A start after the user left through the exit path: the app runs again
        AppUtils.INSTANCE.setRunning(this, true);
        SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(this);

        String extraData = getIntent().getStringExtra("ExtraData");
        // A null or empty extra leaves any ExtraData stored by an earlier start in place.
        if (extraData != null && !extraData.isEmpty()) {
            prefs.edit().putString("ExtraData", extraData).apply();
        }

        Intent intent;
        if (!prefs.getBoolean("neverPermissions", false)) {
            intent = new Intent(this, IntroActivity.class);
        } else {
            intent = new Intent(this, DintelligencSanctifierai.class);
            intent.putExtra("Ref", "Splash");
        }
        startActivity(intent);
        // Finishing keeps the splash out of the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
