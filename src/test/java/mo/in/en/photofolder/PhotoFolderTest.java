/*
 * Robolectric tests of the folder home screen PhotoFolder: its tiles, dialogs, menus, drawer and
 * prompts. Results are checked through started intents, the newest dialog and toast, shared
 * preferences and the app's tables. Each test starts from seedPalette's preferences and may add
 * floder_tb and photo_tb rows through its own PhotoDatabase. Opening seeds default folders and the
 * password on a fresh install. Several tests therefore call open once to create those, add their
 * own rows, then open again. press idles the main looper so a button's handler has finished before
 * the next check.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mo.in.en.photofolder.aws.LoginActivity;
import util.PhotoDatabase;

@RunWith(RobolectricTestRunner.class)
public class PhotoFolderTest {
    /**
     * Tests write keys here before opening the screen and read its results back afterwards.
     */
    private final SharedPreferences sp =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private PhotoDatabase db;

    /**
     * COLOR_KEY holds seven comma-separated colours, and a folder's color value indexes into it:
     * color 2 opens with #b33e5c, the third entry.
     */
    @Before
    public void seedPalette() {
        // as P_Top does before the folder home opens; the guide overlay was seen before
        sp.edit().putString("COLOR_KEY", "#00afcc,#777e41,#b33e5c,#eedcb3,#418b89,#6c2735,#dc6b9a")
                .putBoolean("ADD_COLOR", true).putBoolean("IS_SHOWED_GUIDE", true).commit();
        db = new PhotoDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * setup runs the lifecycle through resume and makes the activity visible, so tiles and any
     * startup dialog exist on return.
     */
    private static PhotoFolder open() {
        return Robolectric.buildActivity(PhotoFolder.class).setup().get();
    }

    private static String next(PhotoFolder a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static Intent nextIntent(PhotoFolder a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Always acts on the newest dialog, so a button that opens another dialog changes what the
     * next press targets.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills the newest dialog's password field and confirms; whatever follows, a message dialog or
     * an activity start, is left for the caller to check.
     */
    private static void typePassword(String pass) {
        ((EditText) dialog().findViewById(R.id.mypass)).setText(pass);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Flattens the table row by row, left to right, so index 0 is the first folder in display
     * order.
     */
    private List<View> tiles(PhotoFolder a) {
        List<View> tiles = new ArrayList<View>();
        TableLayout t = a.findViewById(R.id.table_layout);
        for (int r = 0; r < t.getChildCount(); r++) {
            TableRow row = (TableRow) t.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) tiles.add(row.getChildAt(i));
        }
        return tiles;
    }

    private static String name(View tile) {
        return ((TextView) tile.findViewById(R.id.foldername)).getText().toString();
    }

    /**
     * Tiles sort by order, so tests use negative values to put their folders ahead of the seeded
     * ones. A lock of 1 marks the folder locked in these tests.
     */
    private long folder(String name, int order, String lock, String path) {
        ContentValues v = new ContentValues();
        v.put("folder_name", name);
        v.put("color", "2");
        v.put("myorder", order);
        v.put("lock", lock);
        v.put("path", path);
        return db.getWritableDatabase().insert("floder_tb", null, v);
    }

    private String photo(long folderId, boolean withFile) throws Exception {
        // nanoTime keeps repeated calls from sharing a path. With withFile false only the row
        // exists, pointing at a missing file; otherwise a 20 by 10 bitmap is encoded as PNG so it
        // decodes.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p" + System.nanoTime() + ".png");
        if (withFile) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ContentValues v = new ContentValues();
        v.put("path", f.getPath());
        v.put("folder_id", String.valueOf(folderId));
        v.put("photo_name", f.getName());
        return String.valueOf(db.getWritableDatabase().insert("photo_tb", null, v));
    }

    private int count(String table, String where) {
        // where is put into the SQL as is; passing 1 counts every row.
        return Integer.parseInt(value("select count(*) from " + table + " where " + where));
    }

    private String value(String sql) {
        Cursor c = db.getWritableDatabase().rawQuery(sql, null);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    @Test
    public void freshInstallShowsTilesAndDefaultFoldersOnce() {
        PhotoFolder a = open();
        List<View> tiles = tiles(a);
        // Six tiles but seven folder rows: one seeded row is not shown as a tile.
        assertEquals(6, tiles.size());
        assertEquals(a.getString(R.string.folder_name1), name(tiles.get(0)));
        assertEquals(1, count("floder_tb", "folder_name = '" + a.getString(R.string.livewallpaper) + "'"));
        // The seeded password 1234 is what later tests type at lock prompts.
        assertTrue(db.checkPassword("1234"));
        assertEquals(View.GONE, a.findViewById(R.id.unfile_lock_img).getVisibility());
        open();
        // The second open must not seed again, so the count stays at seven.
        assertEquals(7, count("floder_tb", "1"));
        // Hidden because seedPalette marks the guide as already seen.
        assertEquals(View.GONE, a.findViewById(R.id.guideRL).getVisibility());
    }

    @Test
    public void oldInstallIsUpgradedOnce() {
        // The helper is closed so the test can write the database file itself.
        db.close();
        File path = RuntimeEnvironment.getApplication().getDatabasePath("photofolder_db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // A version 3 schema: floder_tb without lock, photo_tb without thumbnail, rotation and
        // delete_flag, holding one user folder.
        old.execSQL("create table floder_tb ( id integer primary key autoincrement not null , folder_name text, path text, color text, myorder integer );");
        old.execSQL("create table photo_tb ( id integer primary key autoincrement not null , path text, photo_name text, comment text, folder_id text, myorder integer, date text );");
        old.execSQL("insert into floder_tb (folder_name, path, color, myorder) values ('Mine', '', '3', 0)");
        old.setVersion(3);
        old.close();
        PhotoFolder a = open();
        assertEquals("Mine", name(tiles(a).get(0)));
        assertTrue(db.checkPassword("1234"));
        assertEquals("1", value("select count(lock) from floder_tb")); // the added column; only the wallpaper row sets it
        // photo_tb has no rows, so the result is null. The check still needs the query to compile,
        // which it does only once all three columns were added.
        assertNull(value("select thumbnail || rotation || delete_flag from photo_tb"));
        // The old folder plus the seven seeded rows.
        assertEquals(8, count("floder_tb", "1"));
    }

    @Test
    public void foldersShowInOrderWithLockBadge() {
        open();
        folder("Zeta", -2, "1", "");
        folder("Alpha", -1, "0", "");
        PhotoFolder a = open();
        List<View> tiles = tiles(a);
        // Zeta's -2 sorts before Alpha's -1, and only lock 1 shows the badge.
        assertEquals("Zeta", name(tiles.get(0)));
        assertEquals(View.VISIBLE, tiles.get(0).findViewById(R.id.lock_img).getVisibility());
        assertEquals(View.GONE, tiles.get(1).findViewById(R.id.lock_img).getVisibility());
    }

    @Test
    public void createsFolderWithPickedColourAndLockAtTheEnd() {
        open();
        // The new folder gets one past the largest myorder, here 21.
        folder("Far", 20, "0", "");
        PhotoFolder a = open();
        shadowOf(a).clickMenuItem(R.id.item_others);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.item_new).performClick();
        assertEquals(View.GONE, dialog().findViewById(R.id.changeColor).getVisibility());
        press(DialogInterface.BUTTON_POSITIVE);
        // An empty name brings up a no_put_name message instead of inserting.
        assertEquals(a.getString(R.string.no_put_name), shadowOf(dialog()).getMessage().toString());
        shadowOf(a).clickMenuItem(R.id.item_others);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_new).performClick();
        ((EditText) dialog().findViewById(R.id.addfoldername)).setText(" Trips ");
        ((CheckBox) dialog().findViewById(R.id.lock)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        // The name was typed with outer spaces but is stored as Trips, so it is trimmed.
        assertEquals("1", value("select lock from floder_tb where folder_name = 'Trips'"));
        // The palette grows from seven to eight colours and the folder takes the new index 7.
        assertEquals("7", value("select color from floder_tb where folder_name = 'Trips'"));
        assertEquals(8, sp.getString("COLOR_KEY", "").split(",").length);
        assertEquals("21", value("select myorder from floder_tb where folder_name = 'Trips'"));
        // Six seeded tiles and Far fill indexes 0 to 6, so Trips is at 7.
        assertEquals("Trips", name(tiles(a).get(7)));
    }

    @Test
    public void editsAndDeletesAFolder() throws Exception {
        open();
        long id = folder("Old", -1, "0", "/covers/old.jpg");
        photo(id, false);
        PhotoFolder a = open();
        tiles(a).get(0).performLongClick();
        ((EditText) dialog().findViewById(R.id.addfoldername)).setText("New");
        ((CheckBox) dialog().findViewById(R.id.changeColor)).setChecked(true);
        ((CheckBox) dialog().findViewById(R.id.lock)).setChecked(true);
        ((CheckBox) dialog().findViewById(R.id.folderImg)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        // Reads name, colour index, lock and path joined by bars. The cover path was cleared by
        // the folderImg box, and changeColor gave index 7.
        assertEquals("New|7|1|", value("select folder_name || '|' || color || '|' || lock || '|' || path from floder_tb where id = " + id));
        assertEquals("New", name(tiles(a).get(0)));
        // now locked: the password comes first
        tiles(a).get(0).performLongClick();
        typePassword("1234");
        // The neutral button leads to a delete confirmation whose positive button removes the
        // folder.
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("floder_tb", "id = " + id));
        // Its photo rows go too, even one whose file never existed.
        assertEquals(0, count("photo_tb", "folder_id = " + id));
    }

    @Test
    public void locksTheUnfiledTileAndAsksThePassword() {
        PhotoFolder a = open();
        a.findViewById(R.id.unfiledLayout).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive answer locks the tile: LOCK_UNFILE is set and the badge shows.
        assertTrue(sp.getBoolean("LOCK_UNFILE", false));
        assertEquals(View.VISIBLE, a.findViewById(R.id.unfile_lock_img).getVisibility());
        a.findViewById(R.id.unfiledLayout).performClick();
        typePassword("0000");
        // A wrong password gives an invalid_pass message and starts nothing.
        assertEquals(a.getString(R.string.invalid_pass), shadowOf(dialog()).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.unfiledLayout).performClick();
        typePassword("1234");
        Intent i = nextIntent(a);
        assertEquals(PhotoGrid2.class.getName(), i.getComponent().getClassName());
        // folerType tells the grid which tile opened it: 0 here, 1 from filedLayout, 2 for a
        // folder, 3 from the wallpaper popup row.
        assertEquals(0, i.getIntExtra("folerType", -1));
        // a long press on a locked tile asks the password before unlocking
        a.findViewById(R.id.unfiledLayout).performLongClick();
        typePassword("1234");
        // After the password, the lock dialog's negative button unlocks and clears LOCK_UNFILE.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(sp.getBoolean("LOCK_UNFILE", true));
        a.findViewById(R.id.filedLayout).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The filed tile has its own flag, LOCK_FILE.
        assertTrue(sp.getBoolean("LOCK_FILE", false));
    }

    @Test
    public void tilesOpenTheGridsAndTheCloud() {
        open();
        long id = folder("Locked", -1, "1", "");
        PhotoFolder a = open();
        a.findViewById(R.id.filedLayout).performClick();
        Intent i = nextIntent(a);
        assertEquals(PhotoGrid2.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("folerType", -1));
        a.findViewById(R.id.cloudFolder).performClick();
        assertEquals(LoginActivity.class.getName(), next(a));
        // Tile 1 is an unlocked seeded folder and opens at once; tile 0 is the locked one and
        // starts nothing until the password is typed.
        tiles(a).get(1).performClick();
        assertEquals(PhotoGrid.class.getName(), next(a));
        tiles(a).get(0).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        typePassword("1234");
        i = nextIntent(a);
        assertEquals(PhotoGrid.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("folerType", -1));
        assertEquals(String.valueOf(id), i.getStringExtra("id"));
        assertEquals("Locked", i.getStringExtra("folder_name"));
        // The palette entry at the folder's colour index 2.
        assertEquals("#b33e5c", i.getStringExtra("folder_color"));
    }

    @Test
    public void takesAPhotoIntoAChosenFolder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoFolder a = open();
        shadowOf(a).clickMenuItem(R.id.item_camera);
        // No activity handles image capture yet, so the first try only shows a toast.
        assertEquals(a.getString(R.string.camera_startup_failed), ShadowToast.getTextOfLatestToast());
        ComponentName camera = new ComponentName("test.camera", "test.camera.Capture");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A test activity with a default-category IMAGE_CAPTURE filter lets the intent resolve.
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(camera, filter);
        shadowOf(a).clickMenuItem(R.id.item_camera);
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // RESULT_OK with no data makes the screen ask for a folder in a list dialog.
        shadowOf(a).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        ListView list = (ListView) shadowOf(dialog()).getView();
        // Row 2 maps to the folder named folder_name3, where the check below finds the saved
        // photo.
        list.setItemChecked(2, true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        String folderId = value("select id from floder_tb where folder_name = '" + a.getString(R.string.folder_name3) + "'");
        assertTrue(value("select path from photo_tb where folder_id = '" + folderId + "'").contains("3q_"));
    }

    @Test
    public void drawerHeaderAndItems() throws Exception {
        sp.edit().putString("MY_NICKNAME", "Riku").commit();
        PhotoFolder a = open();
        assertEquals("Riku", ((TextView) a.findViewById(R.id.user_name)).getText().toString());
        a.findViewById(R.id.edit_my_photo).performClick();
        assertEquals(ProfileActivity.class.getName(), next(a));
        int[] items = {R.id.navigation_item_photo_map, R.id.navigation_item_image_search,
                R.id.navigation_item_image_setting, R.id.navigation_item_image_help,
                R.id.navigation_item_memory, R.id.navigation_item_puzzle};
        // null marks the memory and puzzle items, which start nothing while no photo exists.
        // Memory shows more8 and puzzle the not-found text checked after the loop.
        Class<?>[] screens = {PhotoMap.class, ImageSearch.class, Setting.class, Others.class, null, null};
        NavigationView nav = a.findViewById(R.id.navigation_view);
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Drawer actions run from the looper, advanced by 300 ms before checking.
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (screens[i] != null) assertEquals(screens[i].getName(), next(a));
            if (i == 4) assertEquals(a.getString(R.string.more8), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("Not found images in folder", ShadowToast.getTextOfLatestToast());
        long id = Long.parseLong(value("select id from floder_tb limit 1"));
        // Eight decodable photos and one row without a file; the memory list holds eight, so the
        // missing file is left out.
        for (int i = 0; i < 8; i++) photo(id, true);
        photo(id, false);
        nav.getMenu().performIdentifierAction(R.id.navigation_item_memory, 0);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(PlayMemory.class.getName(), next(a));
        // PlayMemory's photos are handed over through the application object.
        assertEquals(8, ((AFApplication) a.getApplication()).getPhotoList().getItems().size());
        nav.getMenu().performIdentifierAction(R.id.navigation_item_puzzle, 0);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(PlayPuzzle.class.getName(), next(a));
    }

    @Test
    public void puzzleFindsFiledPhotosWhenNoFolderHasTheWallpaperName() throws Exception {
        open();
        ContentValues v = new ContentValues();
        v.put("folder_name", "Wallpaper");
        db.getWritableDatabase().update("floder_tb", v, "folder_name = ?",
                new String[]{RuntimeEnvironment.getApplication().getString(R.string.livewallpaper)});
        // One decodable photo in the first folder gives the puzzle something to use.
        photo(Long.parseLong(value("select id from floder_tb limit 1")), true);
        PhotoFolder a = open();
        ((NavigationView) a.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.navigation_item_puzzle, 0);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(PlayPuzzle.class.getName(), next(a));
    }

    @Test
    public void toolbarAndPopupOpenTheirScreens() {
        PhotoFolder a = open();
        shadowOf(a).clickMenuItem(R.id.item_vodeo_folder);
        assertEquals(VideoFolder.class.getName(), next(a));
        // Rows and screens line up by index; the popup is opened afresh each round.
        int[] rows = {R.id.item_edit, R.id.item_photo_organize, R.id.live_wallpaper};
        Class<?>[] screens = {ChangeFolderOrder.class, SelectToPhotoArrangement.class, PhotoGrid.class};
        for (int i = 0; i < rows.length; i++) {
            shadowOf(a).clickMenuItem(R.id.item_others);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(rows[i]).performClick();
            Intent intent = nextIntent(a);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The order editor gets type 0; the wallpaper row opens PhotoGrid with folerType 3.
            if (i == 0) assertEquals(0, intent.getIntExtra("type", -1));
            if (i == 2) assertEquals(3, intent.getIntExtra("folerType", -1));
        }
    }

    @Test
    public void reviewAndFeedbackPrompts() {
        sp.edit().putInt("COMMENT_VIEW", 101).commit();
        RuntimeEnvironment.setQualifiers("ja");
        // With COMMENT_VIEW at 101 under the ja locale, startup shows the review_title dialog.
        ActivityController<PhotoFolder> c = Robolectric.buildActivity(PhotoFolder.class).setup();
        assertEquals(c.get().getString(R.string.review_title), shadowOf(dialog()).getTitle().toString());
        // Its negative answer opens a second dialog whose positive answer opens FeedbackActivity
        // and sets isShow5Star.
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(FeedbackActivity.class.getName(), next(c.get()));
        assertTrue(sp.getBoolean("isShow5Star", false));
        sp.edit().putInt("COMMENT_VIEW", 20).commit();
        // At 20 the restart shows the my_comment prompt. Its positive answer opens the store page,
        // and the counter ends at 21, one more than it was.
        c.stop().restart().start();
        assertEquals(c.get().getString(R.string.my_comment), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=mo.in.en.photofolder", nextIntent(c.get()).getDataString());
        assertEquals(21, sp.getInt("COMMENT_VIEW", 0));
    }

    @Test
    public void folderHintAndGuideOverlay() {
        // COMMENT_VIEW 11 with the guide unseen brings up the folder hint and the overlay.
        sp.edit().putInt("COMMENT_VIEW", 11).putBoolean("IS_SHOWED_GUIDE", false).commit();
        PhotoFolder a = open();
        assertEquals(a.getString(R.string.folder_hint), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(sp.getBoolean("IS_SHOW_FOLDER_INFO", true));
        View guide = a.findViewById(R.id.guideRL);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Tapping the overlay hides it and records it as seen.
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertTrue(sp.getBoolean("IS_SHOWED_GUIDE", false));
    }

    @Test
    public void scanFillsThumbnailAndRotation() throws Exception {
        open();
        long id = Long.parseLong(value("select id from floder_tb limit 1"));
        String photoId = photo(id, true);
        open();
        // The second open fills rotation and thumbnail without the main looper being idled; this
        // polls up to 100 times at 100 ms, about ten seconds.
        for (int i = 0; i < 100 && value("select rotation from photo_tb where id = " + photoId) == null; i++) {
            Thread.sleep(100);
        }
        // The plain PNG gives rotation 0, and thumbnail holds the path of a file that now exists.
        assertEquals("0", value("select rotation from photo_tb where id = " + photoId));
        assertTrue(new File(value("select thumbnail from photo_tb where id = " + photoId)).exists());
    }
}
