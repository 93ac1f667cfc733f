// Stand-in for AndroidX Preference's PreferenceManager: hands on to android.preference.PreferenceManager.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setDefaultValues(Context context, int resId, boolean readAgain) {
        android.preference.PreferenceManager.setDefaultValues(context, resId, readAgain);
    }
}
