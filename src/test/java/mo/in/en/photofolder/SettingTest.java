/*
 * Tests the Setting screen, whose listLL holds four rows: 0 opens ProfileActivity, 1 asks about
 * the lock, 2 opens SetUserPass and 3 handles the no-ads purchase. Two checkboxes are tested too:
 * changePsw, which resets the password after enough ticks, and changeTopbg, which clears the top
 * background. State is read from AppPrefs and PhotoDatabase. The test stubs flip the static
 * BillingClient paid flag and FileUtils.adsEnabled, and tearDown restores both.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import prefs.AppPrefs;
import util.FileUtils;
import util.PhotoDatabase;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * The same preferences the screen writes to, read directly by the checks.
     */
    private final SharedPreferences prefs = AppPrefs.get(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        // These are static and would leak into later tests, so they go back to unpaid with ads on.
        BillingClient.setPaid(false);
        FileUtils.adsEnabled = true;
    }

    private static Setting open() {
        return Robolectric.buildActivity(Setting.class).setup().get();
    }

    private static void row(Setting a, int index) {
        ((LinearLayout) a.findViewById(R.id.listLL)).getChildAt(index).performClick();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles so handlers posted by the button run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsOpenProfileAndPasswordAndSetTheLock() {
        Setting a = open();
        assertEquals(4, ((LinearLayout) a.findViewById(R.id.listLL)).getChildCount());
        row(a, 0);
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        row(a, 2);
        assertEquals(SetUserPass.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        row(a, 1);
        // Positive turns the lock on; the negative answer below turns it off again.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("lock", false));
        row(a, 1);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.getBoolean("lock", true));
    }

    @Test
    public void noAdsPurchaseIsAnsweredUnpaidUnlessPaid() {
        Setting a = open();
        row(a, 3);
        // Unpaid: the failure toast, and AD_VIEW stays at its default of true.
        assertEquals(a.getString(R.string.no_ads_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("AD_VIEW", true));
        BillingClient.setPaid(true);
        row(a, 3);
        // Once paid, the same row turns ads off.
        assertEquals(a.getString(R.string.setted_ads), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("AD_VIEW", true));
    }

    @Test
    public void adsAlreadyOffShowsToast() {
        prefs.edit().putBoolean("AD_VIEW", false).commit();
        Setting a = open();
        row(a, 3);
        // With AD_VIEW already false, the row answers with the ads-off toast.
        assertEquals(a.getString(R.string.setted_ads), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAdsRowWithAdsOffForTheAppDoesNotCrash() {
        // With ads off for the whole app, the row gives the same toast but writes nothing to
        // AD_VIEW.
        FileUtils.adsEnabled = false;
        Setting a = open();
        row(a, 3);
        assertEquals(a.getString(R.string.setted_ads), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("AD_VIEW", true));
    }

    @Test
    public void tenTicksResetThePasswordTo1234() {
        PhotoDatabase db = new PhotoDatabase(RuntimeEnvironment.getApplication());
        db.setPassword("secret");
        Setting a = open();
        CheckBox box = a.findViewById(R.id.changePsw);
        // From unchecked, odd clicks tick, so clicks 1, 3, ..., 17 are ticks and the box ends
        // checked.
        for (int i = 0; i < 17; i++) box.performClick(); // nine ticks
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        box.performClick(); // unticks
        box.performClick(); // tenth tick
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The tenth tick asks for confirmation before resetting.
        assertEquals(a.getString(R.string.con_change_psw), shadowOf(d).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.changed_psw), ShadowToast.getTextOfLatestToast());
        // After the reset the box is unticked again.
        assertFalse(box.isChecked());
        assertTrue(db.checkPassword("1234"));
        assertFalse(db.checkPassword("secret"));
        db.close();
    }

    @Test
    public void clearingTheTopBackgroundAppliesOnStop() {
        prefs.edit().putString("TOPBACK", "/sdcard/top.jpg").commit();
        ActivityController<Setting> c = Robolectric.buildActivity(Setting.class).setup();
        ((CheckBox) c.get().findViewById(R.id.changeTopbg)).performClick();
        // TOPBACK is only cleared once the activity is paused and stopped, not at the click.
        c.pause().stop();
        assertEquals("", prefs.getString("TOPBACK", null));
    }
}
