/*
 * Robolectric tests for VideoGrid across its three grid types: 0 for unfiled device videos, 1 for
 * all filed rows and 2 for one folder. build puts the type, a fixed folder colour and an optional
 * Folder into the intent and returns the controller, so one test can drive the lifecycle later.
 * The helpers read the activity's videoData and popupMenu fields directly. After a dialog button
 * press they idle the main looper, so the next dialog or activity start can be seen.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import model.Folder;
import model.VideoItem;
import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class VideoGridTest {

    /**
     * folder may be null for types 0 and 1; the controller is already set up when it is returned.
     */
    private static ActivityController<VideoGrid> build(int type, Folder folder) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoGrid.class)
                .putExtra("type", type).putExtra("folder_color", "#9fa09e").putExtra("folder", folder);
        return Robolectric.buildActivity(VideoGrid.class, intent).setup();
    }

    private static VideoGrid start(int type, Folder folder) {
        return build(type, folder).get();
    }

    /**
     * Joins the paths with spaces and splits them again, so each path must contain no space; an
     * empty grid yields a single empty string, not an empty list.
     */
    private static List<String> paths(VideoGrid activity) {
        StringBuilder b = new StringBuilder();
        for (VideoItem item : activity.videoData.getItems()) b.append(item.getPath()).append(' ');
        return Arrays.asList(b.toString().trim().split(" "));
    }

    private static void popupItem(VideoGrid activity, int id) {
        activity.popupMenu.getContentView().findViewById(id).performClick();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Simulates a tap at the given position with a null view and the position as the id, then
     * returns the started intent, or null if none was started.
     */
    private static Intent tapVideo(VideoGrid activity, int position) {
        GridView grid = activity.findViewById(R.id.gridview);
        grid.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsUnfiledDeviceVideosAndFiledRowsInTheChosenOrder() {
        VideoTestDb.addVideo("/sd/old.mp4", "1", "2020/01/01");
        VideoTestDb.addVideo("/sd/new.mp4", "2", "2021/01/01");
        // The fake media store holds device.mp4 and old.mp4, but old.mp4 already has a video_tb
        // row, so type 0 lists only device.mp4.
        FakeMediaStore.installVideos(new Object[]{"/sd/device.mp4", "device", 1600000000L, "5000"},
                new Object[]{"/sd/old.mp4", "old", 1600000001L, "7000"});
        assertEquals(Arrays.asList("/sd/device.mp4"), paths(start(0, null)));

        VideoGrid filed = start(1, null);
        // The filed grid's default order puts the 2021 date before the 2020 one, and its subtitle
        // shows the count as "( 2 )".
        assertEquals(Arrays.asList("/sd/new.mp4", "/sd/old.mp4"), paths(filed));
        assertEquals("( 2 )", filed.toolbar.getSubtitle().toString());

        popupItem(filed, R.id.item_sort);
        // Choosing rb3 in the sort dialog reverses this to oldest first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.rb3).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("/sd/old.mp4", "/sd/new.mp4"), paths(filed));
    }

    @Test
    public void folderGridShowsItsVideosInTheSavedColumnCount() {
        String id = VideoTestDb.addFolder("Trips", "#112233", "0");
        VideoTestDb.addVideo("/sd/a.mp4", id, "2020/01/01");
        VideoTestDb.addVideo("/sd/other.mp4", "99", "2020/01/01");
        Folder folder = new Folder(id, "Trips", "", "#112233", "1", "0");
        VideoGrid activity = start(2, folder);
        // Only rows whose folder_id matches the folder appear; the row filed under "99" is left
        // out.
        assertEquals(Arrays.asList("/sd/a.mp4"), paths(activity));

        popupItem(activity, R.id.item_view_clumns);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.rb1).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        // rb1 stores 2 in video_viewtype (the default read here is 4) and applies it to the grid
        // at once.
        assertEquals(2, AppPrefs.get(activity).getInt("video_viewtype", 4));
        assertEquals(2, ((GridView) activity.findViewById(R.id.gridview)).getNumColumns());
        // A freshly started grid reads the saved column count too.
        assertEquals(2, ((GridView) start(2, folder).findViewById(R.id.gridview)).getNumColumns());
    }

    @Test
    public void playsALinkInTheYouTubeAppAndAFileInAPlayerOrTheAppsOwn() {
        // A "YOUTUBE:" path is a saved link; a tap turns it into a fullscreen intent for the
        // YouTube app with the id in a vnd.youtube URI.
        VideoTestDb.addVideo("YOUTUBE:abc123", "1", "2021/01/01");
        VideoTestDb.addVideo("/sd/a.mp4", "1", "2020/01/01");
        VideoGrid activity = start(1, null);

        Intent youtube = tapVideo(activity, 0);
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals("vnd.youtube://abc123", youtube.getDataString());
        assertTrue(youtube.getBooleanExtra("force_fullscreen", false));

        Intent player = tapVideo(activity, 1);
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());

        // No player installed: the app's own player takes the path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent own = tapVideo(activity, 1);
        assertEquals(VideoPlayActivity.class.getName(), own.getComponent().getClassName());
        assertEquals("/sd/a.mp4", own.getStringExtra("VIDEO_PATH"));
    }

    @Test
    public void popupOpensTheSelectionScreensForItsType() {
        VideoGrid unfiled = start(0, null);
        // The unfiled grid shows a dialog on opening; the negative button dismisses it before the
        // popup is used.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(View.GONE, unfiled.popupMenu.getContentView().findViewById(R.id.item_add).getVisibility());
        popupItem(unfiled, R.id.item_video_classify);
        assertEquals(SelectToVideoArrangement.class.getName(),
                shadowOf(unfiled).getNextStartedActivity().getComponent().getClassName());
        popupItem(unfiled, R.id.item_delete);
        Intent delete = shadowOf(unfiled).getNextStartedActivity();
        assertEquals(SelectToVideo.class.getName(), delete.getComponent().getClassName());
        // Delete opens SelectToVideo with action 3; move uses action 2 and add uses action 1.
        assertEquals(3, delete.getIntExtra("action", 0));
        assertEquals(0, delete.getIntExtra("type", -1));

        String id = VideoTestDb.addFolder("Trips", "#112233", "0");
        VideoTestDb.addVideo("/sd/a.mp4", id, "2020/01/01");
        VideoGrid folder = start(2, new Folder(id, "Trips", "", "#112233", "1", "0"));
        popupItem(folder, R.id.item_move);
        Intent move = shadowOf(folder).getNextStartedActivity();
        assertEquals(2, move.getIntExtra("action", 0));
        // Moving from a folder grid passes the folder's id and name on.
        assertEquals(id, move.getStringExtra("selectedFolder_id"));
        assertEquals("Trips", move.getStringExtra("folder_name"));
    }

    @Test
    public void emptyFolderOffersToAddVideosAndReloadsAfterAnUpdate() {
        String id = VideoTestDb.addFolder("Trips", "#112233", "0");
        ActivityController<VideoGrid> controller = build(2, new Folder(id, "Trips", "", "#112233", "1", "0"));
        VideoGrid activity = controller.get();
        // An empty folder opens with the is_add_video prompt, and its positive button starts the
        // add screen for that folder.
        assertEquals(activity.getString(R.string.is_add_video),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectToVideo.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getIntExtra("action", 0));
        assertEquals(id, add.getStringExtra("selectedFolder_id"));

        VideoTestDb.addVideo("/sd/a.mp4", id, "2020/01/01");
        // The row is added while the activity is stopped. The PHOTOGRID broadcast with
        // IS_UPDATED_DATA is then delivered by idling the looper, and the grid shows the new row
        // only after resume.
        controller.pause().stop();
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".PHOTOGRID").putExtra("IS_UPDATED_DATA", true));
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().start().resume();
        assertEquals(Arrays.asList("/sd/a.mp4"), paths(activity));
        assertEquals("( 1 )", activity.toolbar.getSubtitle().toString());
    }
}
