/*
 * Tests the launch screen. A first run seeds a 20-color palette into shared preferences, and the
 * main button opens the photo folder screen, after a password dialog when "lock" is set. The
 * button's image comes from the TOPBACK path or a built-in drawable. Several click handlers fire
 * view intents for store and share links, and a new-version dialog appears on restart once enough
 * views are counted. Each test builds a fresh activity with start(), so preferences written before
 * that call decide what the activity does.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class P_TopTest {
    /**
     * The application's default preferences, the same store the activity reads, so writes here
     * before start() are seen by it.
     */
    private final SharedPreferences sp =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static ActivityController<P_Top> start() {
        // setup() carries the activity through creation to a resumed, visible state.
        return Robolectric.buildActivity(P_Top.class).setup();
    }

    private static String viewed(P_Top a) {
        // Each call consumes one started intent and returns its data Uri as text, so calls must
        // follow the clicks in the same order.
        return shadowOf(a).getNextStartedActivity().getData().toString();
    }

    @Test
    public void seedsThePaletteOnceAndButtonOpensPhotoFolder() {
        P_Top a = start().get();
        // COLOR_KEY holds the palette as comma-separated hex colors.
        String[] colors = sp.getString("COLOR_KEY", "").split(",");
        assertEquals(20, colors.length);
        assertEquals("#00afcc", colors[0]);
        assertTrue(sp.getBoolean("ADD_COLOR", false));
        // Overwriting the palette with two colors and launching again checks that a later launch
        // does not reseed it.
        sp.edit().putString("COLOR_KEY", "#00afcc,#123456").commit();
        start();
        assertEquals("#00afcc,#123456", sp.getString("COLOR_KEY", ""));
        a.findViewById(R.id.longin_button).performClick();
        assertEquals(PhotoFolder.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appLockAsksThePasswordFirst() {
        sp.edit().putBoolean("lock", true).commit();
        P_Top a = start().get();
        // 0000 is rejected: nothing is started and the latest dialog shows invalid_pass; 1234 then
        // opens PhotoFolder.
        enterPassword(a, "0000");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.invalid_pass),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        enterPassword(a, "1234");
        assertEquals(PhotoFolder.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static void enterPassword(P_Top a, String pass) {
        a.findViewById(R.id.longin_button).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mypass)).setText(pass);
        // Confirms the password dialog with its positive button through the PhotoFixture helper.
        PhotoFixture.click(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void showsTheChosenBackgroundOrTheBuiltInOne() throws Exception {
        ImageButton b = start().get().findViewById(R.id.longin_button);
        // With no TOPBACK stored, the button shows the topback drawable resource.
        assertEquals(R.drawable.topback, shadowOf(b.getDrawable()).getCreatedFromResId());
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "top.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 1280 x 960 PNG written to the files directory and stored as TOPBACK.
            Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sp.edit().putString("TOPBACK", f.getPath()).commit();
        b = start().get().findViewById(R.id.longin_button);
        // a large photo is decoded subsampled on launch, as on restart
        assertEquals(640, ((BitmapDrawable) b.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void shareAndStoreLinksAreIntents() {
        P_Top a = start().get();
        // The handlers are called with a null view, since they are only checked for the intent
        // they start.
        a.onClickDog(null);
        assertEquals("market://details?id=mo.in.en.diary", viewed(a));
        a.onClickPig(null);
        assertEquals("market://details?id=mo.in.an", viewed(a));
        a.onClickTwitter(null);
        assertTrue(viewed(a).startsWith("http://twitter.com/share?url="));
        a.onClickFacebook(null);
        assertTrue(viewed(a).startsWith("https://www.facebook.com/sharer/"));
        a.onClickPlus(null);
        assertTrue(viewed(a).startsWith("https://plus.google.com/share"));
        a.findViewById(R.id.goUrl).performClick();
        Intent site = shadowOf(a).getNextStartedActivity();
        // For goUrl only the action is checked, not the address.
        assertEquals(Intent.ACTION_VIEW, site.getAction());
    }

    @Test
    public void newVersionDialogOnceAfterEnoughViews() {
        // A COMMENT_VIEW count of 11 is enough for the new-version dialog to show on the next
        // restart.
        sp.edit().putInt("COMMENT_VIEW", 11).commit();
        ActivityController<P_Top> c = start();
        // The dialog is checked on the restart path, so the controller goes through stop, restart,
        // start and resume rather than a fresh launch.
        c.stop().restart().start().resume();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=mo.in.en.photofolder", viewed(c.get()));
        // Confirming clears IS_NEW_VER_FIRST_OPEN, which is why the second restart shows no
        // dialog.
        assertFalse(sp.getBoolean("IS_NEW_VER_FIRST_OPEN", true));
        // Forgets the dialog already recorded, so the assertNull below sees only dialogs from the
        // next restart.
        ShadowAlertDialog.reset();
        c.stop().restart().start().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void fewViewsClearTheFlagWithoutDialog() {
        ActivityController<P_Top> c = start();
        // With COMMENT_VIEW never set, a restart shows no dialog but still clears the flag.
        c.stop().restart().start().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(sp.getBoolean("IS_NEW_VER_FIRST_OPEN", true));
    }
}
