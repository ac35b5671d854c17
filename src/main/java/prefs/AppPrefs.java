package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/** The app's settings: the default shared preferences, under each name the screens call. */
public class AppPrefs {

    public static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPreferences(Context context) {
        return get(context);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return get(context);
    }
}
