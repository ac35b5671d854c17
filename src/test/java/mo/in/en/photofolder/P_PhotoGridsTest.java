/*
 * Tests the photo grids: P_PhotoGrid3 shows one folder, and P_PhotoGrid2 shows the filed view
 * (myclass 0) or the unfiled view (myclass 1) across folders. The fixture files two real photos a
 * and b in Trips, adds a Trips row for a path with no file, and files b again in the Live
 * Wallpaper folder. Tests check the count label, the pruning of the missing-file row, the intents
 * started by grid taps and slide-menu items, and the my_order and my_viewtype values written by
 * the order and column dialogs.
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
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class P_PhotoGridsTest {

    private long trips, wallpaper;
    private String a, b;

    @Before
    public void data() throws Exception {
        OldScreens.seedPalette();
        trips = OldScreens.folder("Trips", 1, 1, "0");
        wallpaper = OldScreens.folder("Live Wallpaper", 0, 2, "0");
        // twoPhotos yields the paths of two generated photos filed in Trips.
        String[] ab = OldScreens.twoPhotos(trips, 8, 8);
        a = ab[0];
        b = ab[1];
        // No file exists at /gone/c.jpg, so this row tests the pruning of rows whose file is
        // missing.
        OldScreens.photo(trips, "/gone/c.jpg", "", "2019/01/01", 3);
        // b is filed twice, once in Trips and once in Live Wallpaper.
        OldScreens.photo(wallpaper, b, "", "2021/05/06", 1);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void pick(int radioId) {
        // Ticks the given radio button in the latest dialog, presses OK and drains the looper so
        // the choice is saved.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) d.findViewById(radioId)).setChecked(true);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OldScreens.idle();
    }

    private static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OldScreens.idle();
    }

    private P_PhotoGrid3 folderGrid() {
        Intent intent = new Intent(OldScreens.app(), P_PhotoGrid3.class);
        intent.putExtra("id", String.valueOf(trips));
        intent.putExtra("folder_name", "Trips");
        return OldScreens.start(P_PhotoGrid3.class, intent);
    }

    @Test
    public void folderGridShowsItsPhotosInTheChosenOrderAndOpensTheViewer() {
        P_PhotoGrid3 grid = folderGrid();
        GridView gridView = grid.findViewById(R.id.gridview);
        // the row of the missing file is pruned
        assertEquals("( 2 )", ((TextView) grid.findViewById(R.id.numbers)).getText().toString());
        assertTrue(OldScreens.rows("select id from photo_tb where path = '/gone/c.jpg'").isEmpty());

        shadowOf(gridView).performItemClick(0);
        Intent viewer = next(grid);
        assertEquals(P_ViewPhotos.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("myclass", -1));
        // The viewer gets myclass 0 and the folder id as an int.
        assertEquals((int) trips, viewer.getIntExtra("selectedFolder_id", -1));

        // order: newest date first
        grid.goOrder(null);
        pick(R.id.rb2);
        // rb2 is stored as my_order "1".
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(grid).getString("my_order", ""));
        OldScreens.slideItem(grid, R.id.item_viewtype);
        pick(R.id.rb3);
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(grid).getString("my_viewtype", ""));
        // rb3 is stored as my_viewtype "2", and the grid takes its column count from
        // P_Common.getColumns for that value.
        assertEquals(P_Common.getColumns("2"), gridView.getNumColumns());
    }

    @Test
    public void orderAndColumnDialogsKeepTheShownChoiceWhenOkIsPressedUntouched() {
        P_PhotoGrid3 grid = folderGrid();
        grid.goOrder(null);
        pressOk();
        OldScreens.slideItem(grid, R.id.item_viewtype);
        pressOk();
        // OK on untouched dialogs keeps the shown choices, which here are order "0" and view type
        // "1".
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(grid).getString("my_order", ""));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(grid).getString("my_viewtype", ""));

        Intent intent = new Intent(OldScreens.app(), P_PhotoGrid2.class);
        intent.putExtra("myclass", 0);
        intent.putExtra("id", String.valueOf(wallpaper));
        P_PhotoGrid2 filed = OldScreens.start(P_PhotoGrid2.class, intent);
        OldScreens.slideItem(filed, R.id.item_viewtype);
        pressOk();
        // P_PhotoGrid2 also keeps view type "1" when OK is pressed untouched.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(filed).getString("my_viewtype", ""));
    }

    @Test
    public void folderGridSlideMenuStartsItsScreens() {
        P_PhotoGrid3 grid = folderGrid();
        OldScreens.slideItem(grid, R.id.item_slideshow);
        Intent slider = next(grid);
        assertEquals(P_Slider.class.getName(), slider.getComponent().getClassName());
        // The slideshow gets the folder id as an int, while the add and delete items below pass it
        // as a String.
        assertEquals((int) trips, slider.getIntExtra("selectedFolder_id", -1));
        OldScreens.slideItem(grid, R.id.item_add);
        assertEquals(String.valueOf(trips), next(grid).getStringExtra("id"));
        OldScreens.slideItem(grid, R.id.item_edit);
        assertEquals(P_ChangePhotoOrder.class.getName(), next(grid).getComponent().getClassName());
        OldScreens.slideItem(grid, R.id.item_delete);
        Intent delete = next(grid);
        assertEquals(P_DeletePhoto.class.getName(), delete.getComponent().getClassName());
        assertEquals(String.valueOf(trips), delete.getStringExtra("selectedFolder_id"));
        OldScreens.slideItem(grid, R.id.item_settings);
        // The settings item starts the system set-wallpaper action.
        assertEquals("android.intent.action.SET_WALLPAPER", next(grid).getAction());
    }

    @Test
    public void emptyFolderOffersToAddPhotos() {
        long empty = OldScreens.folder("Empty", 2, 3, "0");
        Intent intent = new Intent(OldScreens.app(), P_PhotoGrid3.class);
        intent.putExtra("id", String.valueOf(empty));
        intent.putExtra("folder_name", "Empty");
        P_PhotoGrid3 grid = OldScreens.start(P_PhotoGrid3.class, intent);
        // An empty folder shows a dialog at start; its OK button opens P_GetPhoto for that folder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OldScreens.idle();
        Intent add = next(grid);
        assertEquals(P_GetPhoto.class.getName(), add.getComponent().getClassName());
        assertEquals("Empty", add.getStringExtra("folder_name"));
    }

    @Test
    public void filedGridListsPhotosOutsideTheWallpaperFolderAndHandsTheListOn() {
        Intent intent = new Intent(OldScreens.app(), P_PhotoGrid2.class);
        intent.putExtra("myclass", 0);
        intent.putExtra("id", String.valueOf(wallpaper));
        P_PhotoGrid2 grid = OldScreens.start(P_PhotoGrid2.class, intent);
        assertEquals(grid.getString(R.string.filed), ((TextView) grid.findViewById(R.id.foldername)).getText().toString());
        // The count is 3 because the filed view lists the Trips rows a, b and /gone/c.jpg but not
        // b's Live Wallpaper row; the missing-file row is still listed here.
        assertEquals("( 3 )", ((TextView) grid.findViewById(R.id.numbers)).getText().toString());

        shadowOf((GridView) grid.findViewById(R.id.gridview)).performItemClick(1);
        Intent viewer = next(grid);
        assertEquals(1, viewer.getIntExtra("myclass", -1));
        // selected carries the tapped position and photoFolder carries the whole three-row list.
        assertEquals(1, viewer.getIntExtra("selected", -1));
        List<Map<String, String>> list = ((P_PhotoDataList) viewer.getSerializableExtra("photoFolder")).getDataList();
        assertEquals(3, list.size());

        OldScreens.slideItem(grid, R.id.item_delete);
        Intent delete = next(grid);
        assertEquals(SelectToDeletePhoto2.class.getName(), delete.getComponent().getClassName());
        assertEquals(String.valueOf(wallpaper), delete.getStringExtra("id"));
        // folerType is read with a default of 1, so this passes whether the extra is 1 or absent;
        // the unfiled test expects 0.
        assertEquals(1, delete.getIntExtra("folerType", 1));
        OldScreens.slideItem(grid, R.id.item_update);
        assertEquals(P_PhotoArrangement.class.getName(), next(grid).getComponent().getClassName());
        OldScreens.slideItem(grid, R.id.item_slideshow);
        assertEquals(3, ((P_PhotoDataList) next(grid).getSerializableExtra("photoFolder")).getDataList().size());

        // order: oldest date first
        OldScreens.slideItem(grid, R.id.item_order);
        pick(R.id.rb3);
        shadowOf((GridView) grid.findViewById(R.id.gridview)).performItemClick(0);
        // Oldest first puts /gone/c.jpg, dated 2019/01/01, at position 0.
        assertEquals("/gone/c.jpg", ((P_PhotoDataList) next(grid).getSerializableExtra("photoFolder")).getDataList().get(0).get("path"));
    }

    @Test
    public void unfiledGridListsDevicePhotosNotInAnyFolder() throws Exception {
        OldScreens.MediaProvider media = OldScreens.media();
        // a is registered with the media provider but filed in Trips, so only c counts as unfiled,
        // giving "( 1 )".
        media.add(7, a, 1600000000L);
        String c = OldScreens.jpeg("c.jpg", 8, 8);
        media.add(8, c, 1600000100L);
        Intent intent = new Intent(OldScreens.app(), P_PhotoGrid2.class);
        intent.putExtra("myclass", 1);
        intent.putExtra("id", String.valueOf(wallpaper));
        P_PhotoGrid2 grid = OldScreens.start(P_PhotoGrid2.class, intent);
        assertEquals("( 1 )", ((TextView) grid.findViewById(R.id.numbers)).getText().toString());
        shadowOf((GridView) grid.findViewById(R.id.gridview)).performItemClick(0);
        assertEquals(c, ((P_PhotoDataList) next(grid).getSerializableExtra("photoFolder")).getDataList().get(0).get("path"));
        // Opening the unfiled view also deletes the row of the missing file.
        assertTrue(OldScreens.rows("select id from photo_tb where path = '/gone/c.jpg'").isEmpty());
        OldScreens.slideItem(grid, R.id.item_delete);
        // The unfiled view sends folerType 0 to the delete screen.
        assertEquals(0, next(grid).getIntExtra("folerType", 1));
    }
}
