/*
 * Robolectric tests for VideoSearch, a web view screen that opens the mobile YouTube site. They
 * cover the back key stepping through pages, saving the shown video as a link row in a chosen
 * folder, and the first-run hint and guide. The shadow WebView only records URLs, so saveLink sets
 * the current URL with loadUrl before the save button reads it. click idles the main looper after
 * each press so the folder list dialog exists for the next step.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class VideoSearchTest {

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens url in the screen's web view (a shadow: nothing is fetched) and saves it via the button. */
    private static void saveLink(VideoSearch activity, String url, int folderRow) {
        ((WebView) activity.findViewById(R.id.webView)).loadUrl(url);
        // The save button first shows a confirmation; its positive button opens a dialog whose
        // view is a ListView of folders.
        activity.findViewById(R.id.favoriteFB).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        ListView folders = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // A negative row leaves every folder unchecked.
        if (folderRow >= 0) folders.setItemChecked(folderRow, true);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void opensTheVideoSiteAndStepsBackThroughItsPages() {
        VideoSearch activity = Robolectric.buildActivity(VideoSearch.class).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        // Setup loads the site's mobile start page.
        assertEquals("https://m.youtube.com/", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).setCanGoBack(true);
        // While the web view can go back, the back key steps back one page and the activity stays.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Once no page is left, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savesTheOpenVideoAsALinkInTheCheckedFolder() {
        VideoTestDb.addFolder("Trips", "#112233", "0");
        String pets = VideoTestDb.addFolder("Pets", "#445566", "0");
        VideoSearch activity = Robolectric.buildActivity(VideoSearch.class).setup().get();

        // Only the v parameter is kept, so the list and index parameters drop out and the row path
        // is "YOUTUBE:abc123"; checking row 1 files it under Pets.
        saveLink(activity, "https://m.youtube.com/watch?v=abc123&list=PL7&index=2", 1);

        assertEquals(Arrays.asList("YOUTUBE:abc123"), VideoTestDb.column("video_tb", "path"));
        assertEquals(Arrays.asList(pets), VideoTestDb.column("video_tb", "folder_id"));
    }

    @Test
    public void savesNothingWithoutAFolderOrAVideoId() {
        VideoTestDb.addFolder("Trips", "#112233", "0");
        VideoSearch activity = Robolectric.buildActivity(VideoSearch.class).setup().get();
        // The first save has no folder checked and the second URL has no v parameter, so neither
        // writes a row.
        saveLink(activity, "https://m.youtube.com/watch?v=abc123", -1);
        saveLink(activity, "https://m.youtube.com/feed", 0);
        assertTrue(VideoTestDb.column("video_tb", "path").isEmpty());
    }

    @Test
    public void hintCanBeTurnedOffAndTheGuideOpens() {
        VideoSearch activity = Robolectric.buildActivity(VideoSearch.class).setup().get();
        assertEquals(activity.getString(R.string.video_search_hint),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The hint's negative button stores false in IS_SHOW_VIDEO_SEARCH_INFO, which defaults to
        // true when absent.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(AppPrefs.get(RuntimeEnvironment.getApplication()).getBoolean("IS_SHOW_VIDEO_SEARCH_INFO", true));

        // goInfo is called directly with a null view and opens the guide dialog.
        activity.goInfo(null);
        assertEquals(activity.getString(R.string.imagesearchguide),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
