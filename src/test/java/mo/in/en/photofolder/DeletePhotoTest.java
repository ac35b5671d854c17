/*
 * Robolectric tests of the two photo delete screens: the folder grid deletes the checked photos of
 * one folder, and SelectToDeletePhoto2 works as a filed grid (folerType 1) that removes database
 * rows or an unfiled grid (folerType 0) that removes files. Each test selects all, deletes and
 * confirms through the latest alert dialog.
 */
package mo.in.en.photofolder;

import static mo.in.en.photofolder.PhotoFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeletePhotoTest {

    /**
     * Checking radio1 asks for the files to go as well; otherwise the dialog's default choice is
     * confirmed.
     */
    private static void confirm(boolean withFile) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (withFile) {
            ((RadioButton) dialog.findViewById(R.id.radio1)).setChecked(true);
        }
        click(AlertDialog.BUTTON_POSITIVE);
    }

    // The folder grid's delete: P_DeletePhoto with the folder's id and name.
    @Test
    public void deletesCheckedPhotosOfFolderAndOptionallyFromGallery() {
        String folder = folder("Trips");
        photo(folder, "a.jpg", 1, "2024/01/01", "");
        photo(folder, "b.jpg", 2, "2024/01/02", "");
        // A photo of another folder, which must survive: one row is left afterwards.
        photo("99", "c.jpg", 1, "2024/01/03", "");
        // Also listed in the media store, which must be empty after the delete with files.
        mediaImage("a.jpg", 100);
        Intent intent = new Intent(app(), P_DeletePhoto.class)
                .putExtra("selectedFolder_id", folder).putExtra("folder_name", "Trips");
        P_DeletePhoto activity = OldScreens.start(P_DeletePhoto.class, intent);
        GridView grid = activity.findViewById(R.id.gridview);
        assertTrue(OldScreens.recycledCellKeepsCachedPhoto(grid.getAdapter(), grid, path("a.jpg"), path("b.jpg")));

        clickText(activity, R.string.photo_select_all);
        clickText(activity, R.string.delete);
        confirm(true);

        assertEquals(0, count("folder_id = ?", folder));
        assertEquals(1, count("1"));
        assertEquals("0", MediaProvider.count());
        assertTrue(activity.isFinishing());
    }

    // The filed grid's delete keeps files unless asked; the unfiled grid's deletes the files.
    @Test
    public void filedGridRemovesRowsAndUnfiledGridRemovesFiles() {
        // Granted so the unfiled grid's file removal can run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Its id is passed as the id extra; the filed list then holds only a.jpg, not the
        // wallpaper folder's w.jpg.
        String wallpaper = folder("Live Wallpaper");
        photo(folder("Trips"), "a.jpg", 1, "2024/01/01", "");
        photo(wallpaper, "w.jpg", 1, "2024/01/01", "");
        Intent filed = new Intent(app(), SelectToDeletePhoto2.class)
                .putExtra("folder_name", "Unfiled").putExtra("folerType", 1).putExtra("id", wallpaper);
        SelectToDeletePhoto2 activity = Robolectric.buildActivity(SelectToDeletePhoto2.class, filed).setup().get();
        assertEquals(1, activity.photoList.getItems().size());
        clickText(activity, R.string.photo_select_all);
        clickText(activity, R.string.ok);
        confirm(false);
        assertEquals(0, count("path = ?", path("a.jpg")));
        // Deleted without the file option, so a.jpg's row is gone but the file stays.
        assertTrue(new File(path("a.jpg")).exists());
        assertTrue(activity.isFinishing());

        mediaImage("u.jpg", 100);
        Intent unfiled = new Intent(app(), SelectToDeletePhoto2.class)
                .putExtra("folder_name", "Unfiled").putExtra("folerType", 0).putExtra("id", wallpaper);
        activity = Robolectric.buildActivity(SelectToDeletePhoto2.class, unfiled).setup().get();
        // The unfiled grid lists one photo, the u.jpg just added to the media store.
        assertEquals(1, activity.photoList.getItems().size());
        clickText(activity, R.string.photo_select_all);
        clickText(activity, R.string.ok);
        confirm(false);
        assertFalse(new File(path("u.jpg")).exists());
        // Only w.jpg's row is left in photo_tb.
        assertEquals(1, count("1"));
    }
}
