/*
 * Robolectric tests of the photo copy screen and the two screens its buttons open. Each test
 * writes folder and photo rows straight into the app's SQLite tables, with the rows pointing at
 * empty files. It then builds the activity, clicks its buttons and checks the files written under
 * the backup directory, the saved-list text and the latest toast. A copy ends with a toast, so
 * waitForCopy waits for that toast before anything is checked. The unfiled test also fills
 * FakeMediaStore with device images.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import mo.in.en.photofolder.aws.NFWebviewActivity;
import util.PhotoDatabase;

@RunWith(RobolectricTestRunner.class)
public class PhotoCopyActivityTest {

    /**
     * Root of every backup. Each folder's photos go into a subdirectory named after the folder
     * with spaces made underscores, so "My Trip" becomes My_Trip.
     */
    private final File backup = new File(Environment.getExternalStorageDirectory(), "Vendor/PhotoFolder/backup");

    /**
     * createNewFile leaves an existing file alone, so calling this twice with one name, as the
     * unfiled test does for x.jpg, gives the same path. A name with a directory part needs that
     * directory made first.
     */
    private static String photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        f.createNewFile();
        return f.getPath();
    }

    /**
     * Fills only path and folder_id. folder_id is text, so callers pass String.valueOf of the
     * folder's row id.
     */
    private static void addPhoto(SQLiteDatabase db, String path, String folderId) {
        ContentValues cv = new ContentValues();
        cv.put("path", path);
        cv.put("folder_id", folderId);
        db.insert("photo_tb", null, cv);
    }

    /**
     * Polls up to 500 times at 20 ms, about ten seconds, until some toast has shown. The main
     * looper is idled each round so posted work can run. On timeout it returns quietly and the
     * following assertions fail instead.
     */
    private static void waitForCopy() throws Exception {
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void backsUpAFoldersPhotosListsTheBackupAndDeletesIt() throws Exception {
        SQLiteDatabase db = new PhotoDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues folder = new ContentValues();
        folder.put("folder_name", "My Trip");
        // The insert returns the row id that photo rows refer to. id + 1 names no folder, so c.jpg
        // must not be copied.
        long id = db.insert("floder_tb", null, folder);
        addPhoto(db, photo("a.jpg"), String.valueOf(id));
        addPhoto(db, photo("b.jpg"), String.valueOf(id));
        addPhoto(db, photo("c.jpg"), String.valueOf(id + 1));
        // sub/a.jpg has the same file name as a.jpg in the same folder. The expected listing shows
        // the second one is saved as 1_a.jpg rather than overwriting, giving three files for three
        // photos.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "sub").mkdir();
        addPhoto(db, photo("sub/a.jpg"), String.valueOf(id)); // same name, other directory

        PhotoCopyActivity a = Robolectric.buildActivity(PhotoCopyActivity.class).setup().get();
        a.findViewById(R.id.copyBtn).performClick();
        waitForCopy();
        assertEquals("Photos copied.", ShadowToast.getTextOfLatestToast());
        String[] copied = new File(backup, "My_Trip").list();
        // File.list gives no order, so the names are sorted before comparing.
        Arrays.sort(copied);
        assertEquals(Arrays.asList("1_a.jpg", "a.jpg", "b.jpg"), Arrays.asList(copied));
        // Each backed-up folder is listed as its directory name, two spaces, the photo count in
        // parentheses, a space and a newline.
        assertEquals("My_Trip  (3 photos) \n", ((TextView) a.findViewById(R.id.savedTV)).getText().toString());

        a.findViewById(R.id.deleteBtn).performClick();
        // Delete removes the backup root itself, not only its contents, and empties the list.
        assertFalse(backup.exists());
        assertEquals("", ((TextView) a.findViewById(R.id.savedTV)).getText().toString());
        assertEquals("Backup deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unfiledBackupTakesTheDevicePhotosThatNoFolderHolds() throws Exception {
        FakeMediaStore.install();
        FakeMediaStore.images.add(new Object[]{photo("x.jpg"), 1, 1});
        FakeMediaStore.images.add(new Object[]{photo("y.jpg"), 1, 2});
        SQLiteDatabase db = new PhotoDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // x.jpg is both a device image and a photo of folder 1, so it must stay out of the unfiled
        // backup; y.jpg belongs to no folder.
        addPhoto(db, photo("x.jpg"), "1");

        PhotoCopyActivity a = Robolectric.buildActivity(PhotoCopyActivity.class).setup().get();
        Spinner spinner = a.findViewById(R.id.folderspinner);
        assertEquals(3, spinner.getCount());
        // Position 1 picks the unfiled source, as the Unfiled directory checked below shows.
        spinner.setSelection(1);
        // Idling delivers the selection before the copy starts.
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.copyBtn).performClick();
        waitForCopy();
        assertEquals(Arrays.asList("y.jpg"), Arrays.asList(new File(backup, "Unfiled").list()));
    }

    @Test
    public void helpOpensTheTransferPageAndVideosTheVideoList() {
        PhotoCopyActivity a = Robolectric.buildActivity(PhotoCopyActivity.class).setup().get();
        a.findViewById(R.id.transferBtn).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(NFWebviewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://vendor.example/android-filetransfer-en/", help.getStringExtra("url"));
        assertEquals("File transfer (PC)", help.getStringExtra("title"));
        // Building the help screen from the same intent checks that its WebView loads the passed
        // address.
        NFWebviewActivity web = Robolectric.buildActivity(NFWebviewActivity.class, help).setup().get();
        assertEquals(help.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        a.findViewById(R.id.videoListBtn).performClick();
        assertEquals(PhotoCopyVideoListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
