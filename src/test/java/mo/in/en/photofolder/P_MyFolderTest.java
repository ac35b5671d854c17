/*
 * Exercises P_MyFolder, the home screen that builds a table of folder tiles three to a row plus
 * fixed tiles for unfiled, filed and live wallpaper photos. Before each test the colour palette is
 * seeded and a fresh activity is started, so the first start creates the default folders; tests
 * then click tiles, slide-menu items and dialog buttons and check the started intents, shared
 * preferences and floder_tb and photo_tb rows. The dialog helpers act on the latest AlertDialog
 * and drain the looper after each press, so steps that open a follow-up dialog must run in the
 * order written.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class P_MyFolderTest {

    /**
     * Started anew in open() for every test; a test replaces it when it must restart the screen on
     * changed data.
     */
    private P_MyFolder activity;

    @Before
    public void open() {
        OldScreens.seedPalette();
        activity = OldScreens.start(P_MyFolder.class, null);
    }

    private View tile(int index) {
        TableLayout table = activity.findViewById(R.id.table_layout);
        // Tiles sit in rows of three, so index 4 is row 1, column 1, and index 6 starts the third
        // row.
        return ((ViewGroup) table.getChildAt(index / 3)).getChildAt(index % 3);
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int which) {
        dialog().getButton(which).performClick();
        // Idling lets work posted by the click finish, such as showing the next dialog, before the
        // following step reads the latest dialog.
        OldScreens.idle();
    }

    private String wallpaperId() {
        // The live wallpaper folder is found by its localised name, so this relies on that name
        // being unique in floder_tb.
        return OldScreens.rows("select id from floder_tb where folder_name = ?", activity.getString(R.string.livewallpaper)).get(0);
    }

    @Test
    public void firstStartMakesDefaultFoldersAndTilesOpenTheirGrids() {
        // six default folders (three to a row, plus the empty row the grid adds) and the live wallpaper row
        assertEquals(7, OldScreens.rows("select id from floder_tb").size());
        assertEquals(3, ((TableLayout) activity.findViewById(R.id.table_layout)).getChildCount());

        OldScreens.click(activity.findViewById(R.id.unfiledLayout));
        Intent unfiled = next();
        assertEquals(P_PhotoGrid2.class.getName(), unfiled.getComponent().getClassName());
        // myclass 1 marks the unfiled listing and the filed tile below sends 0; the unfiled intent
        // carries the live wallpaper folder's id.
        assertEquals(1, unfiled.getIntExtra("myclass", -1));
        assertEquals(wallpaperId(), unfiled.getStringExtra("id"));

        OldScreens.click(activity.findViewById(R.id.filedLayout));
        assertEquals(0, next().getIntExtra("myclass", -1));

        OldScreens.click(activity.findViewById(R.id.filed_wallpaper));
        Intent wallpaper = next();
        assertEquals(P_PhotoGrid3.class.getName(), wallpaper.getComponent().getClassName());
        assertEquals(activity.getString(R.string.livewallpaper), wallpaper.getStringExtra("folder_name"));

        // tile(1) is the second default folder, whose grid opens with its name and id.
        OldScreens.click(tile(1));
        Intent folder = next();
        assertEquals(P_PhotoGrid3.class.getName(), folder.getComponent().getClassName());
        assertEquals(activity.getString(R.string.folder_name2), folder.getStringExtra("folder_name"));
        assertEquals(OldScreens.rows("select id from floder_tb where folder_name = ?", activity.getString(R.string.folder_name2)).get(0),
                folder.getStringExtra("id"));
    }

    @Test
    public void newFolderGoesAfterTheHighestOrder() {
        OldScreens.folder("Last", 0, 9, "0");
        // Restarting is needed because the folder was inserted after open() had built the screen.
        activity = OldScreens.start(P_MyFolder.class, null);
        OldScreens.slideItem(activity, R.id.item_new);
        ((EditText) dialog().findViewById(R.id.addfoldername)).setText("Trips");
        press(DialogInterface.BUTTON_POSITIVE);
        // The new folder gets 9 + 1 = 10, one past the highest myorder, not a count of folders.
        assertEquals("10", OldScreens.rows("select myorder from floder_tb where folder_name = 'Trips'").get(0));
    }

    @Test
    public void newFolderNeedsANameAndJoinsTheGrid() {
        OldScreens.slideItem(activity, R.id.item_new);
        // OK with an empty name shows a message dialog with no_put_name instead of saving.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.no_put_name), shadowOf(dialog()).getMessage().toString());

        OldScreens.slideItem(activity, R.id.item_new);
        ((EditText) dialog().findViewById(R.id.addfoldername)).setText(" Trips ");
        press(DialogInterface.BUTTON_POSITIVE);
        // the picked colour is appended to the palette and the folder keeps its index
        String palette = PreferenceManager.getDefaultSharedPreferences(activity).getString("COLOR_KEY", "");
        // The palette holds 11 entries after the new colour is appended.
        assertEquals(11, palette.split(",").length);
        // The query matches 'Trips' without the spaces typed, so the name is trimmed; color 10 is
        // the last index of the 11-entry palette and lock 0 means unlocked.
        assertEquals("10,0", OldScreens.rows("select color, lock from floder_tb where folder_name = 'Trips'").get(0));
        // tile(6) is the first cell after the six default folders.
        OldScreens.click(tile(6));
        assertEquals("Trips", next().getStringExtra("folder_name"));
    }

    @Test
    public void longPressEditsOrDeletesAFolderWithItsPhotosAndPassword() {
        String id = OldScreens.rows("select id from floder_tb where folder_name = ?", activity.getString(R.string.folder_name1)).get(0);
        // A photo row in this folder lets the test check that deleting the folder deletes its
        // photos too.
        OldScreens.photo(Long.parseLong(id), "/sdcard/a.jpg", "", "2020/1/1", 0);
        tile(0).performLongClick();
        ((EditText) dialog().findViewById(R.id.addfoldername)).setText("Family");
        ((android.widget.CheckBox) dialog().findViewById(R.id.lock)).setChecked(true);
        // The ticked lock checkbox is stored as lock = 1 together with the new name.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Family,1", OldScreens.rows("select folder_name, lock from floder_tb where id = ?", id).get(0));

        // now locked: the long press asks for the password first
        tile(0).performLongClick();
        ((EditText) dialog().findViewById(R.id.mypass)).setText("1234");
        // The password is accepted and the edit dialog opens; its neutral button asks to delete
        // and the positive button of the next dialog confirms.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(OldScreens.rows("select id from floder_tb where id = ?", id).isEmpty());
        assertTrue(OldScreens.rows("select id from photo_tb where folder_id = ?", id).isEmpty());
        // Five of the six default folders remain.
        assertEquals(5, OldScreens.rows("select id from floder_tb where folder_name != ?", activity.getString(R.string.livewallpaper)).size());
    }

    @Test
    public void lockedTileAndFolderOpenOnlyWithThePassword() {
        activity.findViewById(R.id.unfiledLayout).performLongClick();
        // Confirming the long press locks the unfiled tile: LOCK_UNFILE is set and the lock icon
        // shows.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("LOCK_UNFILE", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unfile_lock_img).getVisibility());

        OldScreens.click(activity.findViewById(R.id.unfiledLayout));
        ((EditText) dialog().findViewById(R.id.mypass)).setText("0000");
        press(DialogInterface.BUTTON_POSITIVE);
        // A wrong password shows invalid_pass and starts nothing, so next() returns null.
        assertEquals(activity.getString(R.string.invalid_pass), shadowOf(dialog()).getMessage().toString());
        assertEquals(null, next());

        OldScreens.click(activity.findViewById(R.id.unfiledLayout));
        ((EditText) dialog().findViewById(R.id.mypass)).setText("1234");
        press(DialogInterface.BUTTON_POSITIVE);
        // The accepted password opens the unfiled listing with myclass 1.
        assertEquals(1, next().getIntExtra("myclass", -1));
    }

    @Test
    public void cameraPhotoIsFiledIntoTheCheckedFolder() {
        OldScreens.slideItem(activity, R.id.item_camera);
        Intent camera = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture output URI lies in the 3Q/PhotoFolder/Photo directory with a 3q_ file name
        // prefix.
        assertTrue(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().contains("/3Q/PhotoFolder/Photo/3q_"));

        // Feeding RESULT_OK back for the capture intent opens the folder picker dialog.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ListView folders = (ListView) shadowOf(dialog()).getView();
        // Index 2 is the third default folder, folder_name3.
        folders.setItemChecked(2, true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        String folderId = OldScreens.rows("select id from floder_tb where folder_name = ?", activity.getString(R.string.folder_name3)).get(0);
        String row = OldScreens.rows("select folder_id, path from photo_tb").get(0);
        // The row text goes in the failure message; it must start with that folder's id and hold
        // the captured path.
        assertTrue(row, row.startsWith(folderId + ",") && row.contains("/3Q/PhotoFolder/Photo/3q_"));
    }

    @Test
    public void slideMenuOpensItsScreens() {
        OldScreens.slideItem(activity, R.id.item_update);
        assertEquals(P_PhotoArrangement.class.getName(), next().getComponent().getClassName());
        OldScreens.slideItem(activity, R.id.item_edit_folder);
        assertEquals(P_ChangeFolderOrder.class.getName(), next().getComponent().getClassName());
        OldScreens.slideItem(activity, R.id.item_setting);
        assertEquals(P_UserPass_P.class.getName(), next().getComponent().getClassName());
        OldScreens.slideItem(activity, R.id.item_app);
        assertEquals(Setting.class.getName(), next().getComponent().getClassName());
        // goSearch is called directly with a null View, as other click handlers are in these
        // tests.
        activity.goSearch(null);
        assertEquals(ImageSearch.class.getName(), next().getComponent().getClassName());
    }
}
