/*
 * Tests the password change screen. Each submit fills the old, new and confirm fields, clicks set,
 * and returns the latest alert message, or null once the screen is finishing. After a successful
 * change the stored password is checked through P_DBHelper.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class P_UserPass_PTest {

    private P_UserPass_P screen;

    private String submit(String old, String new1, String new2) {
        ((EditText) screen.findViewById(R.id.oldPass_user)).setText(old);
        ((EditText) screen.findViewById(R.id.newPass_user)).setText(new1);
        ((EditText) screen.findViewById(R.id.confirePass_user)).setText(new2);
        OldScreens.click(screen.findViewById(R.id.set));
        // Null stands for a finished screen, which in this test happens only on a successful
        // change.
        return screen.isFinishing() ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void passwordChangesOnlyAfterAllChecks() throws Exception {
        screen = OldScreens.start(P_UserPass_P.class, new Intent(OldScreens.app(), P_UserPass_P.class));
        // The failing inputs trigger different messages: an empty or mismatched new pair gives
        // pass_confirmation, a two-letter one gives input_range, and a wrong old password gives
        // invalid_pass even with a valid new pair.
        assertEquals(screen.getString(R.string.pass_confirmation), submit("1234", "", ""));
        assertEquals(screen.getString(R.string.pass_confirmation), submit("1234", "abcd", "abce"));
        assertEquals(screen.getString(R.string.input_range), submit("1234", "ab", "ab"));
        assertEquals(screen.getString(R.string.invalid_pass), submit("4321", "abcd", "abcd"));
        assertEquals(null, submit("1234", "abcd", "abcd"));
        assertEquals(screen.getString(R.string.pass_save), ShadowToast.getTextOfLatestToast());

        P_DBHelper db = new P_DBHelper(OldScreens.app());
        // After the change, abcd is accepted and the old 1234 is rejected.
        assertTrue(db.userCertification(db.getReadableDatabase(), "abcd"));
        assertFalse(db.userCertification(db.getReadableDatabase(), "1234"));
        db.close();
    }
}
