/*
 * Robolectric tests of the image search screen: the search button loads a results page for the
 * typed words, the guide dialog shows, and a long press on an image in the WebView saves it into
 * the folder chosen in a list dialog. The save test serves the image from a local HTTP server and
 * waits for the saved toast by polling.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import util.PhotoDatabase;

@RunWith(RobolectricTestRunner.class)
public class ImageSearchTest {

    /**
     * Inserts a photo folder row and returns its row id as a string.
     */
    private static String addFolder(String name) {
        ContentValues v = new ContentValues();
        v.put("folder_name", name);
        PhotoDatabase db = new PhotoDatabase(RuntimeEnvironment.getApplication());
        long id = db.insert("floder_tb", v);
        db.close();
        return String.valueOf(id);
    }

    @Test
    public void searchOpensTheResultsPageForTheTypedWords() {
        ImageSearch activity = Robolectric.buildActivity(ImageSearch.class).setup().get();
        ((EditText) activity.findViewById(R.id.my_search)).setText("red cat");
        activity.findViewById(R.id.search).performClick();
        // The space in the typed words is sent as %20.
        assertEquals("https://www.bing.com/images/search?q=red%20cat",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void guideShows() {
        ImageSearch activity = Robolectric.buildActivity(ImageSearch.class).setup().get();
        activity.goInfo(null);
        ShadowAlertDialog guide = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.imagesearchguide), guide.getTitle().toString());
        ArrayList<View> lines = new ArrayList<View>();
        // Exactly one view in the guide shows the search_info4 text.
        guide.getView().findViewsWithText(lines, activity.getString(R.string.search_info4), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, lines.size());
    }

    @Test
    public void savingALongPressedImageFilesItIntoTheChosenFolder() throws Exception {
        // A few fixed bytes served as the image and compared with the saved file byte for byte.
        final byte[] image = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        // Port 0 lets the system pick a free port, read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cat.jpg", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            addFolder("Trips");
            String pets = addFolder("Pets");
            ImageSearch activity = Robolectric.buildActivity(ImageSearch.class).setup().get();
            WebView web = activity.findViewById(R.id.webView);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cat.jpg";
            shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
            // The hit test makes the long press see an image with this URL, which opens the folder
            // choice dialog.
            shadowOf(web).getOnLongClickListener().onLongClick(web);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((ListView) shadowOf(dialog).getView()).setItemChecked(1, true);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Polls up to 500 times every 20 ms, about 10 seconds, idling the main looper so the
            // result can post its toast.
            for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());

            PhotoDatabase db = new PhotoDatabase(activity);
            Cursor c = db.queryAll("photo_tb");
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The single saved row belongs to Pets and points at a file holding the served bytes.
            assertEquals(pets, c.getString(c.getColumnIndex("folder_id")));
            assertArrayEquals(image, Files.readAllBytes(new File(c.getString(c.getColumnIndex("path"))).toPath()));
            c.close();
            db.close();
        } finally {
            // Stopped in finally so a failed assert doesn't leave the port bound.
            server.stop(0);
        }
    }
}
