/*
 * Lets the user send app invitations from a toolbar screen whose up arrow acts as back. When the
 * invite screen reports success, it sets the AD_VIEW preference to false, shows the setted_ads
 * message, logs the sent invitation ids and closes. Any other result shows a failure message and
 * keeps the screen open.
 */
package mo.in.en.photofolder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.appinvite.AppInviteInvitation;

import prefs.AppPrefs;

public class MyInviteActivity extends AppCompatActivity {

    /**
     * Tags the invite request so its result can be recognised in onActivityResult, where a
     * parameter of the same name shadows this field.
     */
    final int requestCode = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invite);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.invite);
        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);

        // Valid only after setSupportActionBar above has installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void sendInvite(View view) {
        // All invitation content comes from string resources, so text, link and image change
        // without code changes.
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
            .setMessage(getString(R.string.invitation_message))
            .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
            .setCustomImage(Uri.parse(getString(R.string.invitation_custom_image)))
            .setCallToActionText(getString(R.string.invitation_cta))
            .build();
        // The invite screen's answer returns to onActivityResult under requestCode.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("riku", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Results for any other request code are ignored.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                SharedPreferences sharedPref = AppPrefs.get(this);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("AD_VIEW", false);
                // commit stores AD_VIEW synchronously, before the toast and finish.
                editor.commit();

                Toast.makeText(
                    MyInviteActivity.this,
                    getString(R.string.setted_ads),
                    Toast.LENGTH_SHORT
                ).show();

                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                for (String id : ids) {
                    Log.d("riku", "onActivityResult: sent invitation " + id);
                }

                // Closing only on success leaves the screen open to try again after a cancel or
                // failure.
                finish();
            } else {
                Toast.makeText(
                    MyInviteActivity.this,
                    getString(R.string.invited_failure),
                    Toast.LENGTH_SHORT
                ).show();
            }
        }
    }
}
