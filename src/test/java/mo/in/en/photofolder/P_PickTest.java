/*
 * Drives the folder chooser screen through its photo picking path under Robolectric. A folder row
 * or the unfiled area is tapped, and the chooser starts a grid picker. The test launches that
 * picker itself, taps its first cell, confirms, and feeds the picker's result back into the
 * chooser. The assertions check the chooser's result code and that its result data is the file Uri
 * of the picked photo. In the locked case the LOCK_UNFILE preference is stored and the password
 * dialog is answered before the picker is expected.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TableLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class P_PickTest {

    /**
     * Clicks the given button of the most recently shown AlertDialog, then lets pending work run
     * so the click handler and anything it posts finish before the caller asserts.
     */
    private static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        OldScreens.idle();
    }

    /** Runs the picker the folder screen started and hands its result back. */
    private static void pickFirst(P_MyFolder2 chooser, Class<? extends Activity> pickerClass) {
        // getNextStartedActivity consumes the intent the chooser queued; the picker is started
        // with that same intent so receiveResult below can match it to the request.
        Intent started = shadowOf(chooser).getNextStartedActivity();
        assertEquals(pickerClass.getName(), started.getComponent().getClassName());
        Activity picker = OldScreens.start(pickerClass, started);
        // Cell 0 is the first photo in the grid; each test puts exactly one photo where the picker
        // looks, so that is the one expected back.
        shadowOf((GridView) picker.findViewById(R.id.gridview)).performItemClick(0);
        // the picker's OK sits on its negative button
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(picker.isFinishing());
        // Replays the picker's result code and intent into the chooser as if the started activity
        // had just returned.
        shadowOf(chooser).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void folderThenPhotoReturnsItsPath() throws Exception {
        // The returned folder row id is what the photo is attached to on the next lines.
        long trips = OldScreens.folder("Trips", 1, 1, "0");
        String a = OldScreens.jpeg("a.jpg", 8, 8);
        OldScreens.photo(trips, a, "", "2020/01/01", 1);
        P_MyFolder2 chooser = OldScreens.start(P_MyFolder2.class, new Intent(OldScreens.app(), P_MyFolder2.class));
        // The first child of the table's first row is the cell tapped to open the Trips folder.
        ViewGroup row = (ViewGroup) ((TableLayout) chooser.findViewById(R.id.table_layout)).getChildAt(0);
        OldScreens.click(row.getChildAt(0));
        pickFirst(chooser, P_PhotoGridPick.class);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(Uri.fromFile(new File(a)), shadowOf(chooser).getResultIntent().getData());
    }

    @Test
    public void lockedUnfiledPhotosArePickedAfterThePassword() throws Exception {
        OldScreens.folder("Live Wallpaper", 0, 1, "0");
        String b = OldScreens.jpeg("b.jpg", 8, 8);
        OldScreens.media().add(4, b, 1600000000L);
        // With LOCK_UNFILE on, tapping the unfiled area asks for a password before any picker is
        // started.
        android.preference.PreferenceManager.getDefaultSharedPreferences(OldScreens.app()).edit().putBoolean("LOCK_UNFILE", true).commit();
        P_MyFolder2 chooser = OldScreens.start(P_MyFolder2.class, new Intent(OldScreens.app(), P_MyFolder2.class));
        OldScreens.click(chooser.findViewById(R.id.unfiledLayout));
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mypass)).setText("1234");
        // 1234 is the password this test setup accepts, as in the other password tests.
        press(DialogInterface.BUTTON_POSITIVE);
        pickFirst(chooser, P_PhotoGridPick2.class);
        assertEquals(Uri.fromFile(new File(b)), shadowOf(chooser).getResultIntent().getData());
    }
}
