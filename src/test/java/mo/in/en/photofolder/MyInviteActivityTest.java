/*
 * Drives the invite-sending screen. Clicking its second button must launch the app-invite action
 * for a result, and the reply decides the outcome. RESULT_OK with invitation ids stores AD_VIEW
 * false, toasts the ads-set text and finishes. RESULT_CANCELED with no data toasts the failure
 * text, keeps ads on and leaves the screen open.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class MyInviteActivityTest {

    /**
     * Clicks the layout root's second child, taken as the send button, and returns the intent
     * started for a result. receiveResult needs this same intent to find the request code and
     * route the reply to onActivityResult.
     */
    private static Intent send(MyInviteActivity a) {
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) root.getChildAt(1)).performClick();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    @Test
    public void sentInvitationTurnsAdsOff() {
        MyInviteActivity a = Robolectric.buildActivity(MyInviteActivity.class).setup().get();
        Intent invite = send(a);
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.getAction());
        // A one-element id array under the invite result key stands for a single sent invitation.
        Intent data = new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS",
                new String[]{"inv1"});
        shadowOf(a).receiveResult(invite, Activity.RESULT_OK, data);
        SharedPreferences prefs = AppPrefs.get(a);
        assertFalse(prefs.getBoolean("AD_VIEW", true));
        assertEquals(a.getString(R.string.setted_ads), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedInvitationSaysSoAndKeepsAds() {
        MyInviteActivity a = Robolectric.buildActivity(MyInviteActivity.class).setup().get();
        shadowOf(a).receiveResult(send(a), Activity.RESULT_CANCELED, null);
        assertTrue(AppPrefs.get(a).getBoolean("AD_VIEW", true));
        assertEquals(a.getString(R.string.invited_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
