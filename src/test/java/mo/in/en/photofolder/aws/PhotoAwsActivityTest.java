package mo.in.en.photofolder.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowProgressDialog;

import localcloud.LocalCloud;
import mo.in.en.photofolder.R;
import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class PhotoAwsActivityTest {
    private static final String USER = IdentityManager.LOCAL_USER_ID;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SharedPreferences prefs;
    private ActivityController<PhotoAwsActivity> controller;
    private PhotoAwsActivity activity;

    @Before
    public void setUp() {
        System.setProperty(LocalCloud.FOLDER_PROPERTY, tmp.getRoot().getPath());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        prefs = AppPrefs.get(org.robolectric.RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("isFirstOpenCloud", false)
                .putLong("updateUserDate", System.currentTimeMillis()).apply();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        System.clearProperty(LocalCloud.FOLDER_PROPERTY);
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** An image the user uploaded earlier, waiting in the cloud folder for the backend to file it. */
    private void seedCloudImage(String id) throws IOException {
        writePng(new File(tmp.getRoot(), "uploads/image/" + USER + "/" + id + ".png"));
    }

    private static void writePng(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void start() {
        controller = Robolectric.buildActivity(PhotoAwsActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    private void clickCell(int gridId, int position) {
        RecyclerView grid = activity.findViewById(gridId);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private CloudPhotoListFragment list() {
        return (CloudPhotoListFragment) activity.getSupportFragmentManager().findFragmentByTag("photoList");
    }

    private JSONArray records() throws Exception {
        return new JSONArray(new String(Files.readAllBytes(
                new File(tmp.getRoot(), "records/" + USER + ".json").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void listsAndDownloadsTheCloudPhotos() throws Exception {
        seedCloudImage("a1");
        seedCloudImage("b2");
        start();

        assertEquals(2, list().getImages().size());
        assertTrue(new File(activity.getExternalCacheDir(), "a1.png").exists());
        assertTrue(new File(activity.getExternalCacheDir(), "b2.png").exists());
        assertEquals(2, prefs.getInt("savedImageCount", 0));
        assertEquals(4, records().getJSONObject(0).getInt("width"));
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void skipsANameOutsideTheCacheAndClosesProgressWhenADownloadFails() throws Exception {
        seedCloudImage("a1");
        File stored = new File(tmp.getRoot(), "records");
        stored.mkdirs();
        Files.write(new File(stored, USER + ".json").toPath(), ("[{\"imageId\":\"x\",\"imageName\":\"../x.png\",\"width\":1,\"height\":1},"
                + "{\"imageId\":\"gone\",\"imageName\":\"gone.png\",\"width\":1,\"height\":1}]").getBytes(StandardCharsets.UTF_8));
        start();

        assertEquals(1, list().getImages().size());
        assertEquals(3, prefs.getInt("savedImageCount", 0));
        assertEquals(2, activity.totalCount);
        assertEquals(1, activity.failedCount);
        assertFalse(new File(activity.getExternalCacheDir().getParentFile(), "x.png").exists());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadsTheChosenPhotosOfAFolderRecordingEachAndCountingAMissingFileAsFailed() throws Exception {
        File photo = new File(tmp.getRoot(), "local/p1.jpg");
        writePng(photo);
        util.PhotoDatabase db = new util.PhotoDatabase(org.robolectric.RuntimeEnvironment.getApplication());
        ContentValues folder = new ContentValues();
        folder.put("folder_name", "Trip");
        long folderId = db.insert("floder_tb", folder);
        for (String path : new String[]{photo.getPath(), tmp.getRoot() + "/local/missing.jpg"}) {
            ContentValues row = new ContentValues();
            row.put("path", path);
            row.put("folder_id", String.valueOf(folderId));
            db.insert("photo_tb", row);
        }
        db.close();
        start();

        menu(R.id.action_add);
        assertEquals(2, activity.viewMode);
        activity.folderSpinner.setSelection(3);
        activity.folderSpinner.getOnItemSelectedListener().onItemSelected(activity.folderSpinner, null, 3, 3);
        clickCell(R.id.select_grid, 0);
        clickCell(R.id.select_grid, 1);
        click(R.id.select_done);

        android.database.Cursor c = new data.DbHelper(activity).getReadableDatabase()
                .query("uploaded_image_tb", new String[]{"image_id", "image_path"}, null, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(photo.getPath(), c.getString(1));
        assertTrue(new File(tmp.getRoot(), "protected/image/" + USER + "/" + c.getString(0) + ".jpg").exists());
        assertEquals(1, c.getCount());
        c.close();
        // Back on the list only once the missing file was counted as failed.
        assertEquals(1, activity.viewMode);
        assertEquals(1, list().getImages().size());
        assertEquals(1, prefs.getInt("savedImageCount", 0));
    }

    @Test
    public void deletesTheChosenCloudPhotos() throws Exception {
        seedCloudImage("a1");
        seedCloudImage("b2");
        start();
        menu(R.id.action_delete);
        assertEquals(3, activity.viewMode);

        clickCell(R.id.select_grid, 0);
        String deleted = activity.getSelectedImages().get(0).getImageName();
        click(R.id.select_done);

        assertEquals(1, records().length());
        assertFalse(new File(tmp.getRoot(), "protected/image/" + USER + "/" + deleted).exists());
        assertEquals(1, activity.viewMode);
        assertEquals(1, list().getImages().size());
    }

    @Test
    public void showsACloudPhotoFullScreenAndSavesItIntoALocalFolder() throws Exception {
        seedCloudImage("a1");
        util.PhotoDatabase db = new util.PhotoDatabase(activityContext());
        ContentValues folder = new ContentValues();
        folder.put("folder_name", "Trip");
        long folderId = db.insert("floder_tb", folder);
        db.close();
        start();

        clickCell(R.id.cloud_grid, 0);
        idle();
        assertEquals(6, activity.viewMode);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        click(R.id.view_save);
        android.app.AlertDialog picker = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.ListView) shadowOf(picker).getView()).setItemChecked(0, true);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        db = new util.PhotoDatabase(activityContext());
        android.database.Cursor c = db.getReadableDatabase().query("photo_tb", new String[]{"path", "folder_id"}, null, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(new File(activity.getExternalCacheDir(), "a1.png").getPath(), c.getString(0));
        assertEquals(String.valueOf(folderId), c.getString(1));
        c.close();
        db.close();
        assertEquals(activity.getString(R.string.saved), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    private static android.content.Context activityContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void capacityDialogShowsUsedOfTotal() {
        start();
        prefs.edit().putInt("savedImageCount", 7).putInt("cloud_capacity", 150).apply();
        menu(R.id.capacity_up);

        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.capacity_used, 7),
                ((android.widget.TextView) dialog.findViewById(R.id.capacity_used)).getText().toString());
        assertEquals(activity.getString(R.string.capacity_total, 150),
                ((android.widget.TextView) dialog.findViewById(R.id.capacity_total)).getText().toString());
    }

    @Test
    public void firstOpenShowsTheAboutDialogAndTheViewOnPcHintOnce() {
        prefs.edit().putBoolean("isFirstOpenCloud", true).putInt("open_count", 4).apply();
        start();

        android.app.AlertDialog hint = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.view_at_pc_hint), shadowOf(hint).getMessage().toString());
        assertFalse(prefs.getBoolean("isShowWebHit", true));
        hint.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("http://gallery.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        android.app.AlertDialog about = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getShownDialogs().get(
                org.robolectric.shadows.ShadowDialog.getShownDialogs().size() - 2);
        about.findViewById(R.id.termsTV).performClick();
        assertEquals(NFWebviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        about.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs.getBoolean("isFirstOpenCloud", true));
        assertEquals(activity.getString(R.string.cloud_hint1),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void photobookFetchesTheBookInfoAndOpensTheEditorPage() throws Exception {
        seedCloudImage("a1");
        seedCloudImage("b2");
        start();
        click(R.id.photobook_button);
        assertEquals(4, activity.viewMode);
        menu(R.id.action_help);
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("pageType", -1));

        clickCell(R.id.select_grid, 1);
        clickCell(R.id.select_grid, 0);
        click(R.id.select_done);
        assertEquals(5, activity.viewMode);
        assertEquals(2, activity.getPrintImages().size());
        click(R.id.print_button);

        JSONObject info = new JSONObject(photobook.PhotoBookInfoHolder.getInstance().getBookInfo());
        assertEquals(activity.getPrintImages().get(0).getImageIdInDynamo() + ","
                + activity.getPrintImages().get(1).getImageIdInDynamo(), info.getString("images"));
        assertTrue(info.getString("url").startsWith("http://localhost"));
        android.content.Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(NFWebviewActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("pageType", 0));
        assertEquals(1, prefs.getInt("photobook_click", 0));
        assertEquals(1, prefs.getInt("photobook_print", 0));
    }

    @Test
    public void signsOut() {
        IdentityManager.getDefaultIdentityManager().signIn();
        prefs.edit().putBoolean("isSendUserInfo", true).apply();
        start();
        menu(R.id.action_signout);

        assertFalse(IdentityManager.getDefaultIdentityManager().isUserSignedIn());
        assertFalse(prefs.getBoolean("isSendUserInfo", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsTheUsageUpdateAtMostOnceADay() throws Exception {
        prefs.edit().putLong("updateUserDate", 0).putInt("open_count", 5).apply();
        start();
        File report = new File(tmp.getRoot(), "users/" + USER + ".json");
        for (int i = 0; i < 100 && prefs.getLong("updateUserDate", 0) == 0; i++) {
            Thread.sleep(50);
        }
        JSONObject sent = new JSONObject(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));
        assertEquals("5", sent.getString("open_count"));
        assertEquals("0_0_0", sent.getString("photobook"));
        assertTrue(prefs.getLong("updateUserDate", 0) > 0);

        report.delete();
        controller.stop();
        controller.start();
        Thread.sleep(200);
        assertFalse(report.exists());
    }
}
