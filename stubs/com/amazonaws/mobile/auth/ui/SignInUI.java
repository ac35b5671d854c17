// Stand-in for the AWS sign-in UI: signs the one local user in and starts the next screen.
package com.amazonaws.mobile.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazonaws.mobile.auth.core.IdentityManager;

public class SignInUI {

    public SignInUI(Context context) {
    }

    public LoginBuilder login(Activity activity, Class<? extends Activity> nextActivity) {
        return new LoginBuilder(activity, nextActivity);
    }

    public static class LoginBuilder {
        private final Activity activity;
        private final Class<? extends Activity> nextActivity;

        LoginBuilder(Activity activity, Class<? extends Activity> nextActivity) {
            this.activity = activity;
            this.nextActivity = nextActivity;
        }

        public LoginBuilder authUIConfiguration(AuthUIConfiguration config) {
            return this;
        }

        /**
         * Signs in and starts nextActivity at once, unlike the AWS SignInUI, which shows its
         * sign-in screen first.
         */
        public void execute() {
            IdentityManager.getDefaultIdentityManager().signIn();
            activity.startActivity(new Intent(activity, nextActivity));
        }
    }
}
