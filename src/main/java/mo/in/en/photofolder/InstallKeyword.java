package mo.in.en.photofolder;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The search keyword the app was installed with, as kept under the INSTALL_KEYWORD preference;
 * "" when none was kept.
 */
public class InstallKeyword {
    private final Context context;

    public InstallKeyword(Context context) {
        this.context = context;
    }

    public String getInstallKeyword() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("INSTALL_KEYWORD", "");
    }
}
