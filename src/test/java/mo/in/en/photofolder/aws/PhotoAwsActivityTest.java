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
}
