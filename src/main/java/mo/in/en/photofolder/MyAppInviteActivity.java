/*
 * Checks at launch whether the app was opened through an app invitation. On success it sets the
 * AD_VIEW preference to false and shows the setted_ads message, and otherwise it shows the
 * invited_failure message. appIn moves on to P_Top.
 */
package mo.in.en.photofolder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

import prefs.AppPrefs;

public class MyAppInviteActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener
{
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_app_invite);

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // sends connection failures to onConnectionFailed.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this).
                enableAutoManage(this, this).
                addApi(AppInvite.API).
                build();

        // Passing false keeps any deep link from being opened automatically; the outcome arrives
        // in the callback below.
        PendingResult<AppInviteInvitationResult> result =
            AppInvite.AppInviteApi.getInvitation(googleApiClient, this, false);

        result.setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
            @Override
            public void onResult(AppInviteInvitationResult result) {
                if (result.getStatus().isSuccess()) {
                    AppInviteReferral.getDeepLink(result.getInvitationIntent());

                    // AD_VIEW is stored through the shared AppPrefs instance, where other screens
                    // can read it.
                    SharedPreferences sharedPref = AppPrefs.get(MyAppInviteActivity.this);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("AD_VIEW", false);
                    // commit writes synchronously, so the flag is saved before the toast shows.
                    editor.commit();

                    Toast.makeText(
                        MyAppInviteActivity.this,
                        getString(R.string.setted_ads),
                        Toast.LENGTH_SHORT
                    ).show();
                } else {
                    Log.d("riku", "getInvitation: no deep link found.");

                    // Shown whenever the status is not a success, with AD_VIEW left unchanged.
                    Toast.makeText(
                        MyAppInviteActivity.this,
                        getString(R.string.invited_failure),
                        Toast.LENGTH_SHORT
                    ).show();
                }
            }
        });
    }

    /**
     * Button handler: opens P_Top and finishes this screen, so back does not return here.
     */
    public void appIn(View view) {
        // finish() removes this screen from the back stack once P_Top is started.
        Intent intent = new Intent(this, P_Top.class);
        startActivity(intent);
        finish();
    }
}
