/*
 * Tests four photo screens (SelectToGetPhoto, SelectToMovePhoto, SelectToPhotoArrangement and
 * SelectToDropbox) against a database and device image store seeded through PhotoFixture's folder,
 * photo and mediaImage helpers. Each test drives a screen with taps, text clicks and dialog
 * buttons. It then checks database rows with count and value, or the next started intent. tap lays
 * the list out so its view holders exist. search picks the date mode and runs the search. offered
 * opens a fresh get-photo screen for a folder and returns the file names it lists over all dates.
 */
package mo.in.en.photofolder;

import static mo.in.en.photofolder.PhotoFixture.*;
import static mo.in.en.photofolder.PhotoGridTest.names;
import static mo.in.en.photofolder.PhotoGridTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import base.BaseActivity2;

// The screens the grid's popup opens to add, move, sort and send photos.
@RunWith(RobolectricTestRunner.class)
public class SelectPhotosTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own fresh Trips folder id.
     */
    private final String trips = folder("Trips");
    /**
     * Seconds, matching the offsets given to mediaImage: now - 86400L is one day ago, now - 90 *
     * 86400L ninety days ago.
     */
    private final long now = System.currentTimeMillis() / 1000;

    static void tap(BaseActivity2 screen, int position) {
        RecyclerView list = screen.findViewById(android.R.id.list);
        // An unmeasured RecyclerView binds no children, so findViewHolderForAdapterPosition would
        // return null; an exact 480x800 layout binds the first rows, enough for positions 0 and 1
        // used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void search(BaseActivity2 screen, boolean allDates) {
        ((RadioButton) screen.findViewById(allDates ? R.id.r_allday : R.id.r_selectday)).setChecked(true);
        screen.findViewById(R.id.search).performClick();
        // Runs the work the search posts so the adapter holds its results before the caller reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> offered(String folderId) {
        Intent intent = new Intent(app(), SelectToGetPhoto.class).putExtra("id", folderId).putExtra("folder_name", "");
        SelectToGetPhoto screen = Robolectric.buildActivity(SelectToGetPhoto.class, intent).setup().get();
        search(screen, true);
        // names turns the adapter's items into file names so lists can be compared directly.
        return names(((util.PhotoAdapter) ((RecyclerView) screen.findViewById(android.R.id.list)).getAdapter()).getItems());
    }

    @Test
    public void getPhotoSearchesDeviceImagesByDateAndAddsTheChecked() {
        // This folder's presence changes which filed photos are offered; the last get-photo test
        // shows the case without it.
        folder(app().getString(R.string.livewallpaper)); // the folder the app always has
        mediaImage("old.jpg", now - 90 * 86400L);
        mediaImage("new.jpg", now - 86400L);
        mediaImage("filed.jpg", now);
        photo(folder("Home"), "filed.jpg", 1, "2024/01/01", "");
        Intent intent = new Intent(app(), SelectToGetPhoto.class).putExtra("id", trips).putExtra("folder_name", "Trips");
        SelectToGetPhoto screen = Robolectric.buildActivity(SelectToGetPhoto.class, intent).setup().get();

        // Selected-day search lists only new.jpg: old.jpg falls outside the chosen dates and
        // filed.jpg already sits in Home.
        search(screen, false);
        RecyclerView list = screen.findViewById(android.R.id.list);
        assertEquals(List.of("new.jpg"), names(((util.PhotoAdapter) list.getAdapter()).getItems()));
        // The menu item brings the search panel back before switching to all dates.
        shadowOf(screen).clickMenuItem(R.id.item_search);
        search(screen, true);
        // Newest first, so position 1 below is old.jpg.
        assertEquals(List.of("new.jpg", "old.jpg"), names(((util.PhotoAdapter) list.getAdapter()).getItems()));

        // Select-all then clear leaves nothing ticked, so the single tap that follows is the only
        // choice saved.
        clickText(screen, R.string.photo_select_all);
        clickText(screen, R.string.photo_clear);
        tap(screen, 1);
        clickText(screen, R.string.save);
        // count takes a where clause and its arguments; path maps a file name to the stored path.
        assertEquals(1, count("folder_id = ? and path = ?", trips, path("old.jpg")));
        // Two rows in all: filed.jpg in Home plus old.jpg just added to Trips.
        assertEquals(2, count("1"));
        assertTrue(screen.isFinishing());
        // Once filed into Trips, old.jpg is no longer offered to it.
        assertEquals(List.of("new.jpg"), offered(trips));
    }

    // A filed photo can go into the live wallpaper folder too, and a wallpaper photo into a folder.
    @Test
    public void getPhotoLeavesOutOnlyThePhotosOfTheSameKindOfFolder() {
        String wallpaper = folder(app().getString(R.string.livewallpaper));
        mediaImage("filed.jpg", now);
        mediaImage("wall.jpg", now);
        photo(folder("Home"), "filed.jpg", 1, "2024/01/01", "");
        photo(wallpaper, "wall.jpg", 1, "2024/01/01", "");
        // Each folder kind hides only its own kind's photos: the wallpaper folder is offered
        // filed.jpg and Trips is offered wall.jpg.
        assertEquals(List.of("filed.jpg"), offered(wallpaper));
        assertEquals(List.of("wall.jpg"), offered(trips));
    }

    @Test
    public void getPhotoLeavesOutFiledPhotosWhenNoWallpaperFolderExists() {
        mediaImage("filed.jpg", now);
        mediaImage("new.jpg", now);
        photo(folder("Home"), "filed.jpg", 1, "2024/01/01", "");
        // Without a wallpaper folder, filed.jpg stays hidden from Trips.
        assertEquals(List.of("new.jpg"), offered(trips));
    }

    @Test
    public void movePhotoRefilesTheCheckedPhotos() {
        photo(trips, "a.jpg", 1, "2024/01/01", "");
        photo(trips, "b.jpg", 2, "2024/01/02", "");
        folder("Live Wallpaper");
        String home = folder("Home");
        Intent intent = new Intent(app(), SelectToMovePhoto.class).putExtra("selectedFolder_id", trips)
                .putExtra("folder_name", "Trips");
        SelectToMovePhoto screen = Robolectric.buildActivity(SelectToMovePhoto.class, intent).setup().get();
        // Position 0 is b.jpg (the later date), which the assertions confirm is the one moved.
        tap(screen, 0);
        clickText(screen, R.string.menu_move);
        ListView folders = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Three folders exist, Trips, Live Wallpaper and Home, yet the move dialog lists two;
        // index 1 is Home, per the check below.
        assertEquals(2, folders.getCount());
        folders.setItemChecked(1, true);
        // click presses that button on the latest dialog.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(home, value("select folder_id from photo_tb where path = ?", path("b.jpg")));
        assertEquals(trips, value("select folder_id from photo_tb where path = ?", path("a.jpg")));
    }

    @Test
    public void arrangementFilesUnfiledImagesIntoTheChosenFolder() {
        folder("Live Wallpaper");
        String home = folder("Home");
        // u1 is a day old, u2 ninety days old, and a.jpg is filed in Trips, so it is not among the
        // unfiled.
        mediaImage("u1.jpg", now - 86400L);
        mediaImage("u2.jpg", now - 90 * 86400L);
        mediaImage("a.jpg", now);
        photo(trips, "a.jpg", 1, "2024/01/01", "");
        SelectToPhotoArrangement screen = Robolectric.buildActivity(SelectToPhotoArrangement.class).setup().get();
        Spinner spinner = screen.findViewById(R.id.folderspinner);
        // As in the move dialog, two of the three folders are offered.
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        // Index 1 is Home; idling lets the selection listener run before searching.
        shadowOf(Looper.getMainLooper()).idle();

        search(screen, false);
        RecyclerView list = screen.findViewById(android.R.id.list);
        assertEquals(List.of("u1.jpg"), names(((util.PhotoAdapter) list.getAdapter()).getItems()));
        search(screen, true);
        assertEquals(List.of("u1.jpg", "u2.jpg"), names(((util.PhotoAdapter) list.getAdapter()).getItems()));
        clickText(screen, R.string.photo_select_all);
        clickText(screen, R.string.save);
        click(AlertDialog.BUTTON_POSITIVE);
        // Both unfiled images, ticked by select-all, now belong to Home.
        assertEquals(2, count("folder_id = ?", home));
    }

    @Test
    public void dropboxGetsTheCheckedPhotosOfTheFolder() {
        photo(trips, "a.jpg", 1, "2024/01/01", "");
        photo(trips, "b.jpg", 2, "2024/01/02", "");
        Intent intent = new Intent(app(), SelectToDropbox.class).putExtra("selectedFolder_id", trips)
                .putExtra("folder_name", "Trips");
        SelectToDropbox screen = Robolectric.buildActivity(SelectToDropbox.class, intent).setup().get();
        clickText(screen, R.string.ok);
        // OK with nothing ticked starts no activity.
        assertEquals(null, next(screen));

        // Position 1 is a.jpg, since b.jpg's later date puts it first.
        tap(screen, 1);
        clickText(screen, R.string.ok);
        Intent send = next(screen);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(SelectToDropbox.DROPBOX_PACKAGE, send.getPackage());
        // One stream per ticked photo, sent as a multi-send to the Dropbox package.
        List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertTrue(streams.get(0).toString().endsWith("a.jpg"));
        // Handing the photos off leaves the screen open.
        assertFalse(screen.isFinishing());
    }
}
