/*
 * Checks, through Robolectric, what the invite screen does with a view link. With the link it
 * stores AD_VIEW false and toasts the ads-set text, and its first button starts P_Top and finishes
 * the screen. Without the link, ads stay on and the failure toast shows.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class MyAppInviteActivityTest {

    private static MyAppInviteActivity open(Intent intent) {
        MyAppInviteActivity a = Robolectric.buildActivity(MyAppInviteActivity.class, intent).setup().get();
        // Running the full lifecycle and then draining the main looper makes posted work, such as
        // the toast, finish before any assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void invitationLinkTurnsAdsOffAndButtonOpensTop() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/photofolder/invite"));
        MyAppInviteActivity a = open(link);
        // The default of true means this only passes if the screen actually wrote false.
        assertFalse(AppPrefs.get(a).getBoolean("AD_VIEW", true));
        assertEquals(a.getString(R.string.setted_ads), ShadowToast.getTextOfLatestToast());
        // The content frame's first child is the layout root, and its first child is taken to be
        // the button leading to P_Top.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        assertEquals(P_Top.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void noInvitationKeepsAds() {
        MyAppInviteActivity a = open(new Intent());
        assertTrue(AppPrefs.get(a).getBoolean("AD_VIEW", true));
        assertEquals(a.getString(R.string.invited_failure), ShadowToast.getTextOfLatestToast());
    }
}
