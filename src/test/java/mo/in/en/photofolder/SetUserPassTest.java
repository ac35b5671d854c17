/*
 * Tests SetUserPass against the password kept by PhotoDatabase. With the default 1234, the
 * old-password row is hidden, and a matching new password is saved with a toast and closes the
 * screen. A mismatch or a two-character password shows an error dialog and leaves 1234 in place.
 * Once a password has been set, the old-password row shows, and a wrong or empty old password is
 * rejected until the right one is given.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import util.PhotoDatabase;

@RunWith(RobolectricTestRunner.class)
public class SetUserPassTest {
    /**
     * Opened by a test to check the stored password and closed in tearDown.
     */
    private PhotoDatabase db;

    @After
    public void tearDown() {
        if (db != null) db.close();
    }

    private SetUserPass open() {
        return Robolectric.buildActivity(SetUserPass.class).setup().get();
    }

    /**
     * Fills old, new and confirm fields and presses set; errors come back as AlertDialog messages.
     */
    private void submit(SetUserPass a, String old, String pass, String confirm) {
        ((EditText) a.findViewById(R.id.oldPass_user)).setText(old);
        ((EditText) a.findViewById(R.id.newPass_user)).setText(pass);
        ((EditText) a.findViewById(R.id.confirePass_user)).setText(confirm);
        a.findViewById(R.id.set).performClick();
    }

    private String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void defaultPasswordNeedsNoOldOneAndIsChanged() {
        SetUserPass a = open();
        assertEquals(View.GONE, a.findViewById(R.id.oldpassLL).getVisibility());
        // An empty old password is accepted while the default is in place.
        submit(a, "", "abc", "abc");
        assertEquals(a.getString(R.string.pass_save), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        db = new PhotoDatabase(a);
        assertTrue(db.checkPassword("abc"));
        // The default no longer matches once changed.
        assertFalse(db.checkPassword("1234"));
    }

    @Test
    public void errorsShowAndKeepThePassword() {
        SetUserPass a = open();
        submit(a, "", "abc", "abd");
        assertEquals(a.getString(R.string.pass_confirmation), latestMessage());
        submit(a, "", "ab", "ab");
        // Two characters are out of range, while the three-character "abc" above was accepted.
        assertEquals(a.getString(R.string.input_range), latestMessage());
        assertFalse(a.isFinishing());
        db = new PhotoDatabase(a);
        // Neither error changed the stored default.
        assertTrue(db.checkPassword("1234"));
    }

    @Test
    public void changedPasswordRequiresTheOldOne() {
        db = new PhotoDatabase(org.robolectric.RuntimeEnvironment.getApplication());
        db.setPassword("secret");
        SetUserPass a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.oldpassLL).getVisibility());
        // With a real password set, an empty old field yields the same pass_confirmation message
        // as a mismatch.
        submit(a, "", "abc", "abc");
        assertEquals(a.getString(R.string.pass_confirmation), latestMessage());
        submit(a, "wrong", "abc", "abc");
        assertEquals(a.getString(R.string.invalid_pass), latestMessage());
        // A wrong old password leaves "secret" in place.
        assertTrue(db.checkPassword("secret"));
        submit(a, "secret", "abc", "abc");
        assertTrue(a.isFinishing());
        assertTrue(db.checkPassword("abc"));
        assertFalse(db.checkPassword("secret"));
    }
}
