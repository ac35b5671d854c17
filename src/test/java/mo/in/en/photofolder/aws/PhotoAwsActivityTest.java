/*
 * Exercises the cloud photo screen against a cloud kept in a temporary folder named through the
 * LocalCloud folder property. Uploads sit under uploads, filed images under protected, per-user
 * JSON records under records and usage reports under users. Rx io and main schedulers run on the
 * calling thread, so most work is done once the main looper idles. Each test seeds files, prefs or
 * photo database rows, builds the activity through startWithCloudImages, then drives menus, grid
 * cells and dialogs. It then checks viewMode, the list, cached downloads, databases and prefs;
 * viewMode 1 is expected on the list, 2 after add, 3 after delete, 4 and 5 in photobook, and 6
 * full screen.
 */
package mo.in.en.photofolder.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.auth.core.IdentityManager;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import data.DbHelper;
import localcloud.LocalCloud;
import mo.in.en.photofolder.R;
import photobook.PhotoBookInfoHolder;
import prefs.AppPrefs;
import util.PhotoDatabase;

@RunWith(RobolectricTestRunner.class)
public class PhotoAwsActivityTest {
    /**
     * Cloud paths and record files are keyed by the local user id.
     */
    private static final String USER = IdentityManager.LOCAL_USER_ID;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = AppPrefs.get(context);
    private ActivityController<PhotoAwsActivity> controller;
    private PhotoAwsActivity activity;

    @Before
    public void setUp() {
        // Points the cloud at this test's temporary root; tearDown clears the property again.
        System.setProperty(LocalCloud.FOLDER_PROPERTY, tmp.getRoot().getPath());
        // Trampoline runs Rx work at once on the subscribing thread, so results are in place after
        // the looper idles.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Setting isFirstOpenCloud to false skips the first-open dialogs, and a fresh
        // updateUserDate keeps the daily usage update from running; tests that need either one
        // override it.
        prefs.edit().putBoolean("isFirstOpenCloud", false)
                .putLong("updateUserDate", System.currentTimeMillis()).apply();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Winds the activity down before the property and scheduler hooks are reset, so the
            // next test starts from defaults.
            controller.pause().stop().destroy();
        }
        System.clearProperty(LocalCloud.FOLDER_PROPERTY);
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static void writePng(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 4x3 PNG, and its width 4 is what the first test expects in the records
            // file.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Images the user uploaded earlier, waiting in the cloud folder for the backend to file them. */
    private void startWithCloudImages(String... ids) throws IOException {
        for (String id : ids) {
            writePng(new File(tmp.getRoot(), "uploads/image/" + USER + "/" + id + ".png"));
        }
        // setup runs create, start and resume, and idle then drains main-looper work so the list
        // is loaded before the test checks it.
        controller = Robolectric.buildActivity(PhotoAwsActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private long addFolder() {
        PhotoDatabase db = new PhotoDatabase(context);
        ContentValues folder = new ContentValues();
        folder.put("folder_name", "Trip");
        long id = db.insert("floder_tb", folder);
        db.close();
        return id;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    private void clickCells(int gridId, int... positions) {
        RecyclerView grid = activity.findViewById(gridId);
        // RecyclerView creates view holders only after a measure and layout; without them,
        // findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        for (int position : positions) {
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private List<?> listedImages() {
        // The list fragment is looked up by its photoList tag.
        return ((CloudPhotoListFragment) activity.getSupportFragmentManager().findFragmentByTag("photoList")).getImages();
    }

    private String cloudFile(String path) throws IOException {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void listsAndDownloadsTheCloudPhotos() throws Exception {
        startWithCloudImages("a1", "b2");

        // Both uploads are listed, downloaded into the external cache under their ids, counted,
        // and recorded with the PNG's width 4, and the progress dialog ends up closed.
        assertEquals(2, listedImages().size());
        assertTrue(new File(activity.getExternalCacheDir(), "a1.png").exists());
        assertTrue(new File(activity.getExternalCacheDir(), "b2.png").exists());
        assertEquals(2, prefs.getInt("savedImageCount", 0));
        assertEquals(4, new JSONArray(cloudFile("records/" + USER + ".json")).getJSONObject(0).getInt("width"));
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void skipsANameOutsideTheCacheAndClosesProgressWhenADownloadFails() throws Exception {
        File records = new File(tmp.getRoot(), "records/" + USER + ".json");
        records.getParentFile().mkdirs();
        // Seeds two earlier records: one whose name climbs out of the cache with ../, and one
        // whose file does not exist in the cloud.
        Files.write(records.toPath(), ("[{\"imageId\":\"x\",\"imageName\":\"../x.png\",\"width\":1,\"height\":1},"
                + "{\"imageId\":\"gone\",\"imageName\":\"gone.png\",\"width\":1,\"height\":1}]").getBytes(StandardCharsets.UTF_8));
        startWithCloudImages("a1");

        assertEquals(1, listedImages().size());
        // Three records in all (the two seeded plus a1) are counted. Only two downloads are
        // attempted because the ../ name is skipped; the missing one fails, leaving a1 as the
        // single listed image.
        assertEquals(3, prefs.getInt("savedImageCount", 0));
        assertEquals(2, activity.totalCount);
        assertEquals(1, activity.failedCount);
        // Nothing is written one level above the cache, and the progress dialog still closes after
        // the failed download.
        assertFalse(new File(activity.getExternalCacheDir().getParentFile(), "x.png").exists());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadsTheChosenPhotosOfAFolderRecordingEachAndCountingAMissingFileAsFailed() throws Exception {
        File photo = new File(tmp.getRoot(), "local/p1.jpg");
        writePng(photo);
        long folderId = addFolder();
        PhotoDatabase db = new PhotoDatabase(context);
        // Adds one real file and one path with no file behind it, both to the new folder.
        for (String path : new String[]{photo.getPath(), tmp.getRoot() + "/local/missing.jpg"}) {
            ContentValues row = new ContentValues();
            row.put("path", path);
            row.put("folder_id", String.valueOf(folderId));
            db.insert("photo_tb", row);
        }
        db.close();
        startWithCloudImages();

        menu(R.id.action_add);
        assertEquals(2, activity.viewMode);
        activity.folderSpinner.setSelection(3);
        // The listener is called by hand so the choice of position 3 takes effect without waiting
        // for a layout pass.
        activity.folderSpinner.getOnItemSelectedListener().onItemSelected(activity.folderSpinner, null, 3, 3);
        // Both photos are chosen, but only the one that exists ends up in the uploaded table.
        clickCells(R.id.select_grid, 0, 1);
        click(R.id.select_done);

        Cursor c = new DbHelper(activity).getReadableDatabase()
                .query(DbHelper.TABLE_UPLOADED, new String[]{"image_id", "image_path"}, null, null, null, null, null);
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals(photo.getPath(), c.getString(1));
        // The upload is stored under protected with its new image id and the .jpg extension of the
        // local file.
        assertTrue(new File(tmp.getRoot(), "protected/image/" + USER + "/" + c.getString(0) + ".jpg").exists());
        c.close();
        // Back on the list only once the missing file was counted as failed.
        assertEquals(1, activity.viewMode);
        assertEquals(1, listedImages().size());
        // savedImageCount reflects the single successful upload.
        assertEquals(1, prefs.getInt("savedImageCount", 0));
    }

    @Test
    public void deletesTheChosenCloudPhotos() throws Exception {
        startWithCloudImages("a1", "b2");
        menu(R.id.action_delete);
        assertEquals(3, activity.viewMode);

        clickCells(R.id.select_grid, 0);
        // The chosen image's name is read before done is clicked, so the test can check afterwards
        // that its file is gone.
        String deleted = activity.getSelectedImages().get(0).getImageName();
        click(R.id.select_done);

        // One of the two records remains and the deleted image's file under protected is removed,
        // and the screen returns to the list with one image.
        assertEquals(1, new JSONArray(cloudFile("records/" + USER + ".json")).length());
        assertFalse(new File(tmp.getRoot(), "protected/image/" + USER + "/" + deleted).exists());
        assertEquals(1, activity.viewMode);
        assertEquals(1, listedImages().size());
    }

    @Test
    public void showsACloudPhotoFullScreenAndSavesItIntoALocalFolder() throws Exception {
        long folderId = addFolder();
        startWithCloudImages("a1");

        clickCells(R.id.cloud_grid, 0);
        idle();
        assertEquals(6, activity.viewMode);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        click(R.id.view_save);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) shadowOf(picker).getView()).setItemChecked(0, true);
        clickButton(picker, DialogInterface.BUTTON_POSITIVE);

        PhotoDatabase db = new PhotoDatabase(context);
        Cursor c = db.getReadableDatabase().query("photo_tb", new String[]{"path", "folder_id"}, null, null, null, null, null);
        assertTrue(c.moveToFirst());
        // The saved row points at the cached download rather than a new copy, and it belongs to
        // the chosen folder.
        assertEquals(new File(activity.getExternalCacheDir(), "a1.png").getPath(), c.getString(0));
        assertEquals(String.valueOf(folderId), c.getString(1));
        c.close();
        db.close();
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void capacityDialogShowsUsedOfTotal() throws Exception {
        startWithCloudImages();
        // Values are set after startup, so the dialog, built when the menu item is picked, shows 7
        // of 150.
        prefs.edit().putInt("savedImageCount", 7).putInt("cloud_capacity", 150).apply();
        menu(R.id.capacity_up);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.capacity_used, 7),
                ((TextView) dialog.findViewById(R.id.capacity_used)).getText().toString());
        assertEquals(activity.getString(R.string.capacity_total, 150),
                ((TextView) dialog.findViewById(R.id.capacity_total)).getText().toString());
    }

    @Test
    public void firstOpenShowsTheAboutDialogAndTheViewOnPcHintOnce() throws Exception {
        // Marks this as the first cloud open; the hint stores isShowWebHit as false as soon as it
        // shows, so it appears only once.
        prefs.edit().putBoolean("isFirstOpenCloud", true).putInt("open_count", 4).apply();
        startWithCloudImages();

        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.view_at_pc_hint), shadowOf(hint).getMessage().toString());
        assertFalse(prefs.getBoolean("isShowWebHit", true));
        clickButton(hint, DialogInterface.BUTTON_NEGATIVE);
        // Negative on the hint opens the gallery page through a view intent.
        assertEquals("http://gallery.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // The about dialog was shown just before the hint, so it is second from the end of the
        // shown list.
        AlertDialog about = (AlertDialog) shown.get(shown.size() - 2);
        about.findViewById(R.id.termsTV).performClick();
        assertEquals(NFWebviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Accepting the about dialog clears isFirstOpenCloud and leads on to the cloud_hint1
        // message.
        clickButton(about, DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.getBoolean("isFirstOpenCloud", true));
        assertEquals(activity.getString(R.string.cloud_hint1),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void photobookFetchesTheBookInfoAndOpensTheEditorPage() throws Exception {
        startWithCloudImages("a1", "b2");
        click(R.id.photobook_button);
        // The photobook button enters mode 4, and help there opens the web screen in url mode,
        // pageType 0.
        assertEquals(4, activity.viewMode);
        menu(R.id.action_help);
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("pageType", -1));

        // Cells are picked as 1 then 0, and the book's images field lists the print images' Dynamo
        // ids joined by commas, in getPrintImages order.
        clickCells(R.id.select_grid, 1, 0);
        click(R.id.select_done);
        assertEquals(5, activity.viewMode);
        assertEquals(2, activity.getPrintImages().size());
        click(R.id.print_button);

        JSONObject info = new JSONObject(PhotoBookInfoHolder.getInstance().getBookInfo());
        assertEquals(activity.getPrintImages().get(0).getImageIdInDynamo() + ","
                + activity.getPrintImages().get(1).getImageIdInDynamo(), info.getString("images"));
        assertTrue(info.getString("url").startsWith("http://localhost"));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(NFWebviewActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("pageType", 0));
        // Opening photobook and printing each add one to their own counter.
        assertEquals(1, prefs.getInt("photobook_click", 0));
        assertEquals(1, prefs.getInt("photobook_print", 0));
    }

    @Test
    public void signsOut() throws Exception {
        // Starts signed in with isSendUserInfo set, so the test can see sign-out clear both.
        IdentityManager.getDefaultIdentityManager().signIn();
        prefs.edit().putBoolean("isSendUserInfo", true).apply();
        startWithCloudImages();
        menu(R.id.action_signout);

        assertFalse(IdentityManager.getDefaultIdentityManager().isUserSignedIn());
        assertFalse(prefs.getBoolean("isSendUserInfo", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsTheUsageUpdateAtMostOnceADay() throws Exception {
        // An updateUserDate of 0 makes the daily usage update due at start; open_count 5 is sent
        // as the string "5" and the photobook counters as 0_0_0.
        prefs.edit().putLong("updateUserDate", 0).putInt("open_count", 5).apply();
        startWithCloudImages();
        // Waits for the update by polling, up to 200 × 50 ms = 10 s, until updateUserDate turns
        // non-zero.
        for (int i = 0; i < 200 && prefs.getLong("updateUserDate", 0) == 0; i++) {
            Thread.sleep(50);
        }
        JSONObject sent = new JSONObject(cloudFile("users/" + USER + ".json"));
        assertEquals("5", sent.getString("open_count"));
        assertEquals("0_0_0", sent.getString("photobook"));
        assertTrue(prefs.getLong("updateUserDate", 0) > 0);

        File report = new File(tmp.getRoot(), "users/" + USER + ".json");
        report.delete();
        // After the report is deleted, a stop and start must not send it again on the same day;
        // 200 ms is allowed for any late write.
        controller.stop();
        controller.start();
        Thread.sleep(200);
        assertFalse(report.exists());
    }
}
