/*
 * Tests PhotoGrid, the grid screen for a single folder, and provides helpers that PhotoGrid2Test
 * also uses. next reads the next started intent. popup clicks a view inside the activity's popup
 * menu. choose picks a radio button in the newest AlertDialog and confirms it. names reduces
 * adapter items to strings. Tests seed photos and sometimes the "my_order" preference, open the
 * grid with a type and a name, and then check the item order, the extras of started intents, and
 * the photo list held by the application.
 */
package mo.in.en.photofolder;

import static mo.in.en.photofolder.PhotoFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import base.BaseActivity2;
import model.PhotoItem;
import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class PhotoGridTest {

    /**
     * The same "Trips" id is passed as "id" to every grid that open builds.
     */
    private final String folder = folder("Trips");

    private PhotoGrid open(int type, String name) {
        Intent intent = new Intent(app(), PhotoGrid.class).putExtra("folerType", type).putExtra("id", folder)
                .putExtra("folder_name", name).putExtra("folder_color", "#00afcc");
        return Robolectric.buildActivity(PhotoGrid.class, intent).setup().get();
    }

    /**
     * Returns null when nothing has been started since the last call. The memory-game test relies
     * on this.
     */
    static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The click goes straight to the view in the popup's content view. The tests do this without
     * ever showing the popup.
     */
    static void popup(BaseActivity2 grid, int item) {
        grid.popupMenu.getContentView().findViewById(item).performClick();
    }

    /**
     * rb3 means something different in each dialog. In the order dialog it stores "2"; in the
     * view-type dialog it gives 5 columns.
     */
    static void choose(int radio) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(radio).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Items without a path are date headers and are reported by their date. A calendar grid
     * therefore reads as "2024/01/02", "b.jpg", and so on.
     */
    static List<String> names(List<PhotoItem> items) {
        List<String> names = new ArrayList<String>();
        for (PhotoItem item : items) {
            names.add(item.getPath() == null ? item.getDate() : item.getPhotoName());
        }
        return names;
    }

    @Test
    public void showsFolderInSavedOrderAndOpensViewerAtTappedPhoto() {
        // With "my_order" set to "0", a.jpg comes before b.jpg even though its date is later. The
        // photo in folder "99" is left out.
        photo(folder, "b.jpg", 2, "2024/01/02", "second");
        photo(folder, "a.jpg", 1, "2024/01/05", "first");
        photo("99", "x.jpg", 1, "2024/01/01", "");
        AppPrefs.get(app()).edit().putString("my_order", "0").commit();
        PhotoGrid grid = open(2, "Trips");
        assertEquals(List.of("a.jpg", "b.jpg"), names(grid.adapter.getItems()));

        RecyclerView list = grid.findViewById(android.R.id.list);
        // Tapping position 1 starts ViewPhotos with "selected" set to 1. The folder id arrives as
        // an Integer, not a String. The application's shared list must hold the grid's items, so
        // index 1 carries the comment "second".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = next(grid);
        assertEquals(ViewPhotos.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("selected", -1));
        assertEquals(2, intent.getIntExtra("folerType", -1));
        assertEquals(Integer.valueOf(folder), intent.getExtras().get("selectedFolder_id"));
        assertEquals("second", ((AFApplication) app()).getPhotoList().getItems().get(1).getComment());
    }

    @Test
    public void popupOffersItsFolderTypesItemsAndEachOpensItsScreen() {
        photo(folder, "a.jpg", 1, "2024/01/05", "");
        PhotoGrid grid = open(2, "Trips");
        View menu = grid.popupMenu.getContentView();
        // For type 2, the set-wallpaper and organize items are hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.item_set_wallpaper).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.item_photo_organize).getVisibility());
        int[] items = {R.id.item_add, R.id.item_edit, R.id.item_move, R.id.item_delete, R.id.item_dropbox};
        Class<?>[] screens = {SelectToGetPhoto.class, ChangePhotoOrder.class, SelectToMovePhoto.class,
                P_DeletePhoto.class, SelectToDropbox.class};
        // Each of the five items must start its matching screen. The add screen reads the folder
        // as "id"; the others read it as "selectedFolder_id".
        for (int i = 0; i < items.length; i++) {
            popup(grid, items[i]);
            Intent intent = next(grid);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(folder, intent.getStringExtra(i == 0 ? "id" : "selectedFolder_id"));
            assertEquals("Trips", intent.getStringExtra("folder_name"));
        }

        // Type 3 makes the set-wallpaper item visible, and that item fires the live-wallpaper
        // change action.
        PhotoGrid wallpaper = open(3, "Live Wallpaper");
        assertEquals(View.VISIBLE, wallpaper.popupMenu.getContentView().findViewById(R.id.item_set_wallpaper).getVisibility());
        popup(wallpaper, R.id.item_set_wallpaper);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, next(wallpaper).getAction());
    }

    @Test
    public void orderColumnsAndCalendarViewChangeTheGrid() {
        photo(folder, "a.jpg", 1, "2024/01/05", "");
        photo(folder, "b.jpg", 2, "2024/01/02", "");
        PhotoGrid grid = open(2, "Trips");
        // With no order stored, a.jpg comes first.
        assertEquals(List.of("a.jpg", "b.jpg"), names(grid.adapter.getItems()));

        popup(grid, R.id.item_order);
        // Choosing rb3 in the order dialog stores "2" and swaps the two photos.
        choose(R.id.rb3);
        assertEquals("2", AppPrefs.get(app()).getString("my_order", ""));
        assertEquals(List.of("b.jpg", "a.jpg"), names(grid.adapter.getItems()));

        popup(grid, R.id.item_viewtype);
        choose(R.id.rb3);
        assertEquals(5, grid.layoutManager.getSpanCount());

        // The calendar view puts a date header before each photo, ordered by date. That gives
        // 2024/01/02 with b.jpg, then 2024/01/05 with a.jpg.
        popup(grid, R.id.item_view_calendar);
        assertEquals(List.of("2024/01/02", "b.jpg", "2024/01/05", "a.jpg"), names(grid.adapter.getItems()));
    }

    @Test
    public void slideShowAndMemoryGameTakeTheFolder() {
        photo(folder, "a.jpg", 1, "2024/01/05", "");
        photo(folder, "b.jpg", 2, "2024/01/02", "");
        PhotoGrid grid = open(2, "Trips");
        // With only two photos, the memory game shows the more8 toast and starts nothing.
        shadowOf(grid).clickMenuItem(R.id.item_memory);
        assertEquals(grid.getString(R.string.more8), ShadowToast.getTextOfLatestToast());
        assertNull(next(grid));

        // The slideshow starts and puts both photos in the shared list.
        shadowOf(grid).clickMenuItem(R.id.item_slideshow);
        assertEquals(SlideShow.class.getName(), next(grid).getComponent().getClassName());
        assertEquals(2, ((AFApplication) app()).getPhotoList().getItems().size());
    }

    @Test
    public void emptyFolderOffersToAddPhotos() {
        // Opening an empty folder shows the message1 dialog straight away. Its OK button starts
        // the add screen with the folder as "id".
        PhotoGrid grid = open(2, "Trips");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(grid.getString(R.string.message1), shadowOf(dialog).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        Intent intent = next(grid);
        assertEquals(SelectToGetPhoto.class.getName(), intent.getComponent().getClassName());
        assertEquals(folder, intent.getStringExtra("id"));
    }
}
