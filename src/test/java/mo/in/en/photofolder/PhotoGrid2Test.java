/*
 * Tests the PhotoGrid2 grid screen and the two picker screens under Robolectric. Each test builds
 * an activity from an intent whose extras set "folerType", the folder id and a folder colour.
 * Photos and device images are seeded through the shared PhotoFixture helpers before setup. The
 * tests then read back the toolbar title or subtitle, the adapter's items, the next started intent
 * or the activity result. The names and next helpers are shared with PhotoGridTest.
 */
package mo.in.en.photofolder;

import static mo.in.en.photofolder.PhotoFixture.*;
import static mo.in.en.photofolder.PhotoGridTest.names;
import static mo.in.en.photofolder.PhotoGridTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class PhotoGrid2Test {

    /**
     * This id is always passed as "id" by open. The first test shows that a photo in this folder
     * is not counted in the filed grid.
     */
    private final String wallpaper = folder("Live Wallpaper");
    private final String trips = folder("Trips");

    /**
     * Only the type varies between calls. setup() takes the activity through create, start and
     * resume, so the grid is already loaded when it is returned.
     */
    private ActivityController<PhotoGrid2> open(int type) {
        Intent intent = new Intent(app(), PhotoGrid2.class).putExtra("folerType", type).putExtra("id", wallpaper)
                .putExtra("folder_color", "#c5a05a");
        return Robolectric.buildActivity(PhotoGrid2.class, intent).setup();
    }

    @Test
    public void filedGridCountsAndDatesItsPhotosAndReloadsAfterTheBroadcast() {
        // Thirty photos make the list long enough to scroll. Each photo gets its own date string,
        // so the header check below passes only if the header follows the top visible row.
        for (int i = 0; i < 30; i++) {
            photo(trips, "a" + i + ".jpg", i, "2024/01/" + (10 + i), "");
        }
        photo(wallpaper, "w.jpg", 1, "2024/02/01", "");
        ActivityController<PhotoGrid2> controller = open(1);
        PhotoGrid2 grid = controller.get();
        // The subtitle counts the thirty "Trips" photos and leaves out w.jpg from the wallpaper
        // folder.
        assertEquals("( 30 )", grid.toolbar.getSubtitle().toString());

        RecyclerView list = grid.findViewById(android.R.id.list);
        // After scrolling 2000 pixels, the dateTV header must show the date of the first visible
        // item rather than the first item in the list.
        list.scrollBy(0, 2000);
        int top = grid.layoutManager.findFirstVisibleItemPosition();
        assertEquals(grid.adapter.getItems().get(top).getDate(), ((TextView) grid.findViewById(R.id.dateTV)).getText());

        // One more photo is added before the update broadcast, which uses the package name plus
        // ".PHOTOGRID" with IS_UPDATED_DATA set to true.
        photo(trips, "b.jpg", 1, "2024/03/01", "");
        app().sendBroadcast(new Intent(app().getPackageName() + ".PHOTOGRID").putExtra("IS_UPDATED_DATA", true));
        // Idling the main looper delivers the broadcast. The full pause-to-resume cycle then runs
        // before the subtitle is read, and the subtitle must now show 31.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().restart().start().resume();
        assertEquals("( 31 )", grid.toolbar.getSubtitle().toString());
    }

    // No folder has this language's live wallpaper name: the folder screen passes an empty id.
    @Test
    public void filedGridWithoutAWallpaperFolderShowsEveryFiledPhoto() {
        photo(trips, "a.jpg", 1, "2024/01/01", "");
        // An empty id stands for no wallpaper folder, and the single filed photo is still counted.
        Intent intent = new Intent(app(), PhotoGrid2.class).putExtra("folerType", 1).putExtra("id", "")
                .putExtra("folder_color", "#c5a05a");
        PhotoGrid2 grid = Robolectric.buildActivity(PhotoGrid2.class, intent).setup().get();
        assertEquals("( 1 )", grid.toolbar.getSubtitle().toString());
    }

    @Test
    public void unfiledGridShowsDeviceImagesOutsideTheFolders() {
        // a.jpg is both filed in "Trips" and listed as a device image. Only u.jpg lies outside the
        // folders, so it is the only item in the grid.
        photo(trips, "a.jpg", 1, "2024/01/01", "");
        mediaImage("a.jpg", 1000);
        mediaImage("u.jpg", 2000);
        PhotoGrid2 grid = open(0).get();
        assertEquals(grid.getString(R.string.unfiled), grid.toolbar.getTitle().toString());
        assertEquals(List.of("u.jpg"), names(grid.adapter.getItems()));

        ((RecyclerView) grid.findViewById(android.R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = next(grid);
        assertEquals(ViewPhotos.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("folerType", -1));
    }

    @Test
    public void viewTypeOkWithoutAChangeKeepsTheStoredType() {
        // The stored view type is "3". Pressing OK without choosing another option must leave it
        // as "3" and lay the grid out in 5 columns.
        AppPrefs.get(app()).edit().putString("my_viewtype", "3").commit();
        PhotoGrid2 grid = open(1).get();
        PhotoGridTest.popup(grid, R.id.item_viewtype);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("3", AppPrefs.get(app()).getString("my_viewtype", ""));
        assertEquals(5, grid.layoutManager.getSpanCount());
    }

    // The pickers have no caller; started with a folder (PhotoGridPick) or a filed/unfiled type, each hands back the tapped photo.
    @Test
    public void pickersReturnTheConfirmedPhoto() {
        // PhotoGridPick is given the "Trips" folder directly. PhotoGridPick2 is given filed type 1
        // with the wallpaper id, so a.jpg is the first item in both pickers.
        photo(trips, "a.jpg", 1, "2024/01/01", "");
        Intent pick = new Intent(app(), PhotoGridPick.class).putExtra("id", trips).putExtra("folder_name", "Trips")
                .putExtra("folder_color", "#00afcc").putExtra("folerType", 2);
        PhotoGridPick picker = Robolectric.buildActivity(PhotoGridPick.class, pick).setup().get();
        confirmFirst(picker.findViewById(android.R.id.list));
        assertEquals(path("a.jpg"), shadowOf(picker).getResultIntent().getStringExtra("photoPath"));

        Intent pick2 = new Intent(app(), PhotoGridPick2.class).putExtra("folerType", 1).putExtra("id", wallpaper)
                .putExtra("folder_color", "#00afcc");
        PhotoGridPick2 picker2 = Robolectric.buildActivity(PhotoGridPick2.class, pick2).setup().get();
        confirmFirst(picker2.findViewById(android.R.id.list));
        assertEquals(path("a.jpg"), shadowOf(picker2).getResultIntent().getStringExtra("photoPath"));
        // The result code is checked only for the second picker; the first is checked by its
        // photoPath alone.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker2).getResultCode());
    }

    /**
     * Taps the first cell and then presses OK on the newest dialog. The list must hold at least
     * one laid-out item, or the view holder lookup returns null.
     */
    private static void confirmFirst(RecyclerView list) {
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        click(AlertDialog.BUTTON_POSITIVE);
    }
}
