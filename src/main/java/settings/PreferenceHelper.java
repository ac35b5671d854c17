package settings;

import android.content.Context;
import android.content.SharedPreferences;

import prefs.AppPrefs;

/** The same default shared preferences as AppPrefs. */
public class PreferenceHelper {

    public static SharedPreferences getDefaultPreferences(Context context) {
        return AppPrefs.get(context);
    }
}
