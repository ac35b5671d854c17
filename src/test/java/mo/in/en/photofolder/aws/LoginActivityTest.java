/*
 * Checks the login screen from a signed-out start: creating it adds one to open_count, and within
 * 500 ms of looper time it signs the user in, starts PhotoAwsActivity and finishes itself.
 */
package mo.in.en.photofolder.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.amazonaws.mobile.auth.core.IdentityManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void countsTheOpenSignsInAndGoesOnToTheCloudScreen() {
        // Signs out first so the screen always starts from a signed-out state, whatever earlier
        // tests did.
        IdentityManager.getDefaultIdentityManager().signOut();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(1, AppPrefs.get(activity).getInt("open_count", 0));

        // Runs the delayed main-looper work that leads on to the next screen.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoAwsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(IdentityManager.getDefaultIdentityManager().isUserSignedIn());
        assertTrue(activity.isFinishing());
    }
}
