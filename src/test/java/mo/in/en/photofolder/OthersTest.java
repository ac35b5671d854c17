/*
 * Drives the Others screen under Robolectric by clicking rows of its listLL layout and checking
 * the intent each click starts or the dialog it opens. The click helper clicks and then pops the
 * next started activity from the shadow, so each assertion sees only the intent from its own
 * click; rows are addressed by index, so every test depends on the seven-row order checked first.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OthersTest {

    /**
     * Returns null when the row starts no activity, for example when it only opens a dialog.
     */
    private static Intent click(Others a, int row) {
        ((LinearLayout) a.findViewById(R.id.listLL)).getChildAt(row).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void versionInfoDialogLeadsToTheStorePage() {
        Others a = Robolectric.buildActivity(Others.class).setup().get();
        assertEquals(7, ((LinearLayout) a.findViewById(R.id.listLL)).getChildCount());
        // Row 0 opens a dialog instead of starting an activity, so the returned intent is ignored
        // and the dialog is read from ShadowAlertDialog.
        click(a, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        TextView title = d.findViewById(R.id.new_ver_title);
        // The expected title is new_ver_title formatted with "1.0", which ties this check to that
        // version value.
        assertEquals(a.getString(R.string.new_ver_title, "1.0"), title.getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs anything the button posted, so the store intent is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=mo.in.en.photofolder", store.getDataString());
    }

    @Test
    public void eachLinkRowStartsItsIntent() {
        Others a = Robolectric.buildActivity(Others.class).setup().get();
        // Row 1 starts the same store page directly, without the dialog.
        assertEquals("market://details?id=mo.in.en.photofolder", click(a, 1).getDataString());
        Intent mail = click(a, 2);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
        String[] pages = {"https://photos.example/", "https://www.facebook.com/ExampleGallery/",
                "https://x.com/i/lists/123456789", "https://photos.example/terms/"};
        // Rows 3 to 6 map to pages[0] to pages[3] in order; for i = 1 the loop clicks row 4 and
        // expects the second URL.
        for (int i = 0; i < pages.length; i++) {
            Intent view = click(a, 3 + i);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[i], view.getDataString());
        }
        // The two buttons are checked apart from the rows: one reuses pages[1], while the other
        // opens a URL that differs from its list row.
        a.findViewById(R.id.facebookButton).performClick();
        assertEquals(pages[1], shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.twitterButton).performClick();
        assertEquals("https://twitter.com/ExampleGallery/lists/example-gallery",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void contactRowWithNoMailAppLeavesTheScreenOpen() {
        Others a = Robolectric.buildActivity(Others.class).setup().get();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which stands for a device without a mail app; the click must not throw and the screen
        // must stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(a, 2);
        assertFalse(a.isFinishing());
    }
}
