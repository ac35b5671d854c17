/*
 * Tests the add-photo screens P_GetPhoto, P_ThePhotos, P_PhotoArrangement and P_MovePhoto against
 * a fixture of three folders, three generated JPEGs registered with the fake media provider, and
 * photo b already filed in Home. Each test starts a screen with OldScreens.start, searches all
 * days, ticks grid cells and saves, then reads photo_tb back with SQL to see where rows landed.
 * Grid positions used by tick depend on the fixture: the media timestamps and the hidden b decide
 * which photo sits at each index.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class P_AddPhotosTest {

    /**
     * Folder ids returned by OldScreens.folder; the Live Wallpaper folder keeps no id because
     * tests only check that it is left out.
     */
    private long trips, home;
    private String a, b, c;

    @Before
    public void data() throws Exception {
        trips = OldScreens.folder("Trips", 1, 1, "0");
        home = OldScreens.folder("Home", 2, 2, "0");
        OldScreens.folder("Live Wallpaper", 0, 3, "0");
        a = OldScreens.jpeg("a.jpg", 8, 8);
        b = OldScreens.jpeg("b.jpg", 8, 8);
        c = OldScreens.jpeg("c.jpg", 8, 8);
        OldScreens.MediaProvider media = OldScreens.media();
        // a is the newest and c the oldest; with b hidden the grid holds a at position 0 and c at
        // position 1, as the first test's tick(screen, 1) saving c shows.
        media.add(1, a, 1600000300L);
        media.add(2, b, 1600000200L);
        media.add(3, c, 1600000100L);
        // b is already filed in Home
        OldScreens.photo(home, b, "", "2020/09/13", 0);
    }

    private static Intent folderIntent(Class<?> screen, long id, String name) {
        Intent intent = new Intent(OldScreens.app(), screen);
        intent.putExtra("id", String.valueOf(id));
        intent.putExtra("folder_name", name);
        return intent;
    }

    /** Searches all days and returns the listed count text. */
    private static String searchAll(Activity activity) {
        ((RadioButton) activity.findViewById(R.id.r_allday)).setChecked(true);
        OldScreens.click(activity.findViewById(R.id.search));
        // The search must reveal photo_layout before the count text is read.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_layout).getVisibility());
        // Yields an empty string when the screen has no photos view, so a caller's startsWith
        // check then fails instead of throwing.
        return activity.findViewById(R.id.photos) == null ? ""
                : ((TextView) activity.findViewById(R.id.photos)).getText().toString();
    }

    /** Ticks the grid cell's box the way the user does. */
    private static void tick(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridview);
        // Without a measure and layout pass the GridView has no child views and getChildAt would
        // return null.
        grid.measure(1000, 2000);
        grid.layout(0, 0, 1000, 2000);
        ViewGroup box = grid.getChildAt(position).findViewById(R.id.imagelayout);
        // The checkbox is the second child of imagelayout, so a change to that cell layout breaks
        // this cast.
        CheckBox check = (CheckBox) box.getChildAt(1);
        check.performClick();
        assertTrue(check.isChecked());
    }

    @Test
    public void getPhotoAddsTickedDevicePhotosHidingThoseFiledElsewhere() {
        P_GetPhoto screen = OldScreens.start(P_GetPhoto.class, folderIntent(P_GetPhoto.class, trips, "Trips"));
        // "(2)" means Trips is offered a and c but not b, which is already in Home.
        assertTrue(searchAll(screen).startsWith("(2)"));
        tick(screen, 1);
        screen.savePhoto(null);
        // OldScreens.rows joins columns with commas, so the one Trips row must be c's path, the
        // Trips id and myorder 1.
        assertEquals(c + "," + trips + ",1", OldScreens.rows("select path, folder_id, myorder from photo_tb where folder_id = ?", String.valueOf(trips)).get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void thePhotosHidesOnlyThisFoldersPhotos() {
        // With a already in Trips and b in Home, the search still lists two photos, so P_ThePhotos
        // hides only this folder's photos.
        OldScreens.photo(trips, a, "", "2020/09/13", 0);
        P_ThePhotos screen = OldScreens.start(P_ThePhotos.class, folderIntent(P_ThePhotos.class, trips, "Trips"));
        assertTrue(searchAll(screen).startsWith("(2)"));
        // Selecting all and then clearing leaves nothing ticked, so only the cell ticked next is
        // saved.
        screen.onAllSelect(null);
        screen.onclear(null);
        tick(screen, 0);
        screen.savePhoto(null);
        // Position 0 is b here, so Trips ends with exactly a and b.
        assertEquals(1, OldScreens.rows("select id from photo_tb where folder_id = ? and path = ?", String.valueOf(trips), b).size());
        assertEquals(2, OldScreens.rows("select id from photo_tb where folder_id = ?", String.valueOf(trips)).size());
    }

    @Test
    public void thePhotosDateSearchStartsOnToday() {
        P_ThePhotos screen = OldScreens.start(P_ThePhotos.class, folderIntent(P_ThePhotos.class, trips, "Trips"));
        String today = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
        // The start date field must show today in yyyy/MM/dd form when the screen opens.
        assertEquals(today, ((TextView) screen.findViewById(R.id.time1)).getText().toString());
    }

    @Test
    public void arrangementFilesUnfiledPhotosIntoTheSpinnerFolder() {
        P_PhotoArrangement screen = OldScreens.start(P_PhotoArrangement.class, new Intent(OldScreens.app(), P_PhotoArrangement.class));
        Spinner folders = screen.findViewById(R.id.folderspinner);
        // the live wallpaper folder is no destination
        assertEquals(2, folders.getAdapter().getCount());
        // Index 1 of the two destinations is Home, as the final count in Home shows.
        folders.setSelection(1);
        // Runs posted work so the spinner selection takes effect before the search.
        OldScreens.idle();
        searchAll(screen);
        // The two listed photos are a and c; b is already filed.
        assertEquals(2, ((GridView) screen.findViewById(R.id.gridview)).getAdapter().getCount());
        screen.onAllSelect(null);
        screen.savePhoto(null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Home"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OldScreens.idle();
        // Home ends with b plus the newly filed a and c.
        assertEquals(3, OldScreens.rows("select id from photo_tb where folder_id = ?", String.valueOf(home)).size());
    }

    @Test
    public void movePhotoMovesTickedPhotosToThePickedFolder() {
        OldScreens.photo(trips, a, "", "2020/09/13", 0);
        // a and c sit in Trips with myorder 0 and 1.
        OldScreens.photo(trips, c, "", "2020/09/13", 1);
        Intent intent = new Intent(OldScreens.app(), P_MovePhoto.class);
        intent.putExtra("selectedFolder_id", String.valueOf(trips));
        intent.putExtra("folder_name", "Trips");
        P_MovePhoto screen = OldScreens.start(P_MovePhoto.class, intent);
        GridView grid = screen.findViewById(R.id.gridview);
        assertTrue(OldScreens.recycledCellKeepsCachedPhoto(grid.getAdapter(), grid, a, c));
        // Position 1 is c, since c is the photo that moves while a stays in Trips.
        tick(screen, 1);
        screen.movePhoto(null);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        ListView folders = (ListView) shadowOf(pick).getView();
        // Only two folders are offered, and index 1 is Home, as the folder_id check on c shows.
        assertEquals(2, folders.getAdapter().getCount());
        folders.setItemChecked(1, true);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OldScreens.idle();
        assertEquals(String.valueOf(home), OldScreens.rows("select folder_id from photo_tb where path = ?", c).get(0));
        assertEquals(String.valueOf(trips), OldScreens.rows("select folder_id from photo_tb where path = ?", a).get(0));
    }
}
