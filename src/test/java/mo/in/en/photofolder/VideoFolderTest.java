/*
 * Robolectric tests for VideoFolder: first-run table setup, creating a folder, locking the unfiled
 * tile, opening and deleting a locked folder, editing a folder, and the menus that start other
 * screens. Rows are seeded and read back through VideoTestDb before and after each action. The
 * private helpers always act on the most recently shown AlertDialog, so each step must follow the
 * one that opened that dialog. After every button press the main looper is idled so that the next
 * dialog or started activity exists before the test checks it.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import model.Folder;
import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class VideoFolderTest {

    private static VideoFolder start() {
        return Robolectric.buildActivity(VideoFolder.class).setup().get();
    }

    /**
     * The custom view of the latest dialog, where fields such as the folder name, the lock box and
     * the password live.
     */
    private static View dialogView() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Idling the main looper runs work posted by the click, such as a follow-up dialog, before the
     * helper returns.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types into the password field of the latest dialog and confirms it; the tests accept "1234"
     * and refuse "0000".
     */
    private static void enterPassword(String password) {
        ((EditText) dialogView().findViewById(R.id.mypass)).setText(password);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Tiles sit three to a TableRow, so index 4 resolves to row 4 / 3 = 1, column 4 % 3 = 1.
     */
    private static View tile(VideoFolder activity, int index) {
        TableLayout table = activity.findViewById(R.id.table_layout);
        return ((TableRow) table.getChildAt(index / 3)).getChildAt(index % 3);
    }

    /**
     * Reaches the activity's popupWindow field directly and clicks the item with the given id
     * inside its content view.
     */
    private static void popupItem(VideoFolder activity, int id) {
        activity.popupWindow.getContentView().findViewById(id).performClick();
    }

    @Test
    public void setsUpTheVideoTablesOnceAndCreatesAFolder() {
        VideoFolder activity = start();
        // Setup alone is enough to set ADDED_VIDEO_TB, before any folder is created.
        assertTrue(AppPrefs.get(activity).getBoolean("ADDED_VIDEO_TB", false));

        popupItem(activity, R.id.item_new);
        // Confirming with the name field still empty shows the no_put_name message and creates no
        // row.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.no_put_name), dialogMessage());

        popupItem(activity, R.id.item_new);
        ((EditText) dialogView().findViewById(R.id.addfoldername)).setText(" Trips ");
        ((CheckBox) dialogView().findViewById(R.id.lock)).setChecked(true);
        // The name " Trips " is stored as "Trips" (checked below), so surrounding spaces are
        // trimmed.
        click(AlertDialog.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("Trips"), VideoTestDb.column("video_floder_tb", "folder_name"));
        assertEquals(Arrays.asList("1"), VideoTestDb.column("video_floder_tb", "lock"));
        // The new folder gets a generated colour: '#' followed by six uppercase hex digits.
        assertTrue(VideoTestDb.column("video_floder_tb", "color").get(0).matches("#[0-9A-F]{6}"));
        assertEquals(View.VISIBLE, tile(activity, 0).findViewById(R.id.lock_img).getVisibility());
    }

    @Test
    public void lockedUnfiledTileAsksThePasswordAndRefusesAWrongOne() {
        VideoFolder activity = start();
        activity.findViewById(R.id.unfiled).performLongClick();
        // A long click on the unfiled tile followed by the positive button locks it, which sets
        // VIDEO_LOCK_UNFILE and shows the lock icon.
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppPrefs.get(activity).getBoolean("VIDEO_LOCK_UNFILE", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unfile_lock_img).getVisibility());

        activity.findViewById(R.id.unfiled).performClick();
        enterPassword("0000");
        assertEquals(activity.getString(R.string.invalid_pass), dialogMessage());
        // After a wrong password, no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.unfiled).performClick();
        enterPassword("1234");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoGrid.class.getName(), next.getComponent().getClassName());
        // Unfiled opens VideoGrid with type 0; filed uses 1 and a single folder uses 2, as the
        // later assertions show.
        assertEquals(0, next.getIntExtra("type", -1));

        // Unlocking also goes through the password.
        activity.findViewById(R.id.unfiled).performLongClick();
        enterPassword("1234");
        // After the password, the negative button of the next dialog removes the lock, so the
        // filed tile can then open without one.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(View.GONE, activity.findViewById(R.id.unfile_lock_img).getVisibility());
        activity.findViewById(R.id.filed).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void lockedFolderOpensAfterThePasswordAndCanBeDeletedWithItsVideos() {
        String id = VideoTestDb.addFolder("Trips", "#112233", "1");
        VideoTestDb.addVideo("/sd/a.mp4", id, "2020/01/01");
        VideoFolder activity = start();

        tile(activity, 0).performClick();
        enterPassword("1234");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("type", -1));
        assertEquals("Trips", ((Folder) next.getParcelableExtra("folder")).getName());

        tile(activity, 0).performLongClick();
        enterPassword("1234");
        // The neutral button chooses delete and the positive button confirms it; both the folder
        // row and its video_tb row are removed.
        click(AlertDialog.BUTTON_NEUTRAL);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(VideoTestDb.column("video_floder_tb", "id").isEmpty());
        assertTrue(VideoTestDb.column("video_tb", "id").isEmpty());
    }

    @Test
    public void editsAnUnlockedFolder() {
        VideoTestDb.addFolder("Trips", "#112233", "0");
        VideoFolder activity = start();
        tile(activity, 0).performLongClick();
        ((EditText) dialogView().findViewById(R.id.addfoldername)).setText("Holidays");
        // Only the name changes; the seeded colour #112233 is kept.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Holidays"), VideoTestDb.column("video_floder_tb", "folder_name"));
        assertEquals(Arrays.asList("#112233"), VideoTestDb.column("video_floder_tb", "color"));
    }

    @Test
    public void menusOpenReorderOrganizeAndSearch() {
        VideoFolder activity = start();
        popupItem(activity, R.id.item_edit);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangeFolderOrder.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", -1));

        popupItem(activity, R.id.item_video_organize);
        assertEquals(SelectToVideoArrangement.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The options menu is driven directly with a RoboMenuItem carrying the search item's id.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_search));
        assertEquals(VideoSearch.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
