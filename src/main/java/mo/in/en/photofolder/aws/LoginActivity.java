/*
 * Counts app opens, then after a half-second delay initializes AWSMobileClient and starts a
 * Google-only sign-in UI whose target is PhotoAwsActivity. The open_count it increments is one of
 * the counters BaseAwsActivity.updateUser reports.
 */
package mo.in.en.photofolder.aws;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobile.auth.google.GoogleButton;
import com.amazonaws.mobile.auth.ui.AuthUIConfiguration;
import com.amazonaws.mobile.auth.ui.SignInUI;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.AWSStartupHandler;
import com.amazonaws.mobile.client.AWSStartupResult;

import prefs.AppPrefs;
import mo.in.en.photofolder.R;

public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final SharedPreferences preferences = AppPrefs.get(this);
        int open_count = preferences.getInt("open_count", 0);
        // Read, add one, write back; apply saves the value asynchronously.
        preferences.edit().putInt("open_count", open_count+1).apply();

        // The no-argument Handler is bound to the current thread's looper, here the main thread,
        // so the callback runs on the UI thread after 500 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Add a call to initialize AWSMobileClient
                AWSMobileClient.getInstance().initialize(LoginActivity.this, new AWSStartupHandler() {
                    @Override
                    public void onComplete(AWSStartupResult awsStartupResult) {
                        // User pools are off, so Google is the only sign-in option; canCancel lets
                        // the user leave the sign-in screen.
                        final AuthUIConfiguration config =
                                new AuthUIConfiguration.Builder()
                                        .userPools(false)
                                        .logoResId(R.drawable.album_logo)
                                        .signInButton(GoogleButton.class)
                                        .canCancel(true)
                                        .build();

                        ((SignInUI) AWSMobileClient.getInstance().getClient(LoginActivity.this, SignInUI.class))
                                .login(LoginActivity.this, PhotoAwsActivity.class)
                                .authUIConfiguration(config)
                                .execute();
                        // Finishing right after execute takes this activity off the back stack.
                        finish();
                    }
                }).execute();
            }
        }, 500);

    }
}
