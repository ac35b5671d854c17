/*
 * Tests SelectToVideo, whose integer extras "type" and "action" choose which videos the grid lists
 * and what the action button does. Across these tests, (2,1) adds device videos no folder holds,
 * (2,2) moves a folder's videos, (2,3) deletes from a folder and (0,3) deletes from the unfiled
 * device list. Each test seeds video_tb through VideoTestDb and device videos through
 * FakeMediaStore, ticks cells, presses the action button and confirms with okLatest. It then reads
 * video_tb columns or checks files on disk.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectToVideoTest {

    /**
     * The folder name is always "Trips"; only the folder id varies, and it is null for the unfiled
     * list.
     */
    private SelectToVideo start(int type, int action, String folderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectToVideo.class)
                .putExtra("type", type).putExtra("action", action)
                .putExtra("folder_name", "Trips").putExtra("selectedFolder_id", folderId);
        return Robolectric.buildActivity(SelectToVideo.class, intent).setup().get();
    }

    /** Taps the grid cell at position, as the user ticks a video. */
    private static void tap(SelectToVideo activity, int position) {
        GridView grid = activity.findViewById(R.id.gridview);
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    private static AlertDialog okLatest() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles after OK so the database writes, file deletes and finish posted by the handler run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void addsTheTickedDeviceVideosThatNoFolderHolds() {
        String folder = VideoTestDb.addFolder("Trips", "#112233", "0");
        // filed.mp4 is already held by folder "99", so of three device videos the grid shows two.
        VideoTestDb.addVideo("/sd/filed.mp4", "99", "2020/01/01");
        FakeMediaStore.installVideos(new Object[]{"/sd/a.mp4", "a", 1600000000L, "5000"},
                new Object[]{"/sd/filed.mp4", "filed", 1600000001L, "7000"},
                new Object[]{"/sd/b.mp4", "b", 1600000002L, "9000"});
        SelectToVideo activity = start(2, 1, folder);
        assertEquals(2, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());

        // Position 1 is b.mp4 once filed.mp4 is left out.
        tap(activity, 1);
        activity.findViewById(R.id.actionBtn).performClick();
        okLatest();

        // The existing filed row comes first and the newly added b.mp4 second.
        assertEquals(Arrays.asList("/sd/filed.mp4", "/sd/b.mp4"), VideoTestDb.column("video_tb", "path"));
        assertEquals(folder, VideoTestDb.column("video_tb", "folder_id").get(1));
        // The duration comes from the device entry's fourth value.
        assertEquals("9000", VideoTestDb.column("video_tb", "duration").get(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectAllThenClearTicksNothing() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "device.mp4");
        video.createNewFile();
        FakeMediaStore.installVideos(new Object[]{video.getPath(), "device", 1600000000L, "5000"});
        SelectToVideo activity = start(0, 3, null);
        // Select-all followed by clear must leave nothing ticked, so confirming deletes nothing
        // and the file survives.
        activity.onAllSelect(null);
        activity.onclear(null);
        activity.findViewById(R.id.actionBtn).performClick();
        okLatest();
        assertTrue(video.exists());
    }

    @Test
    public void movesTheTickedVideosToThePickedFolder() {
        String from = VideoTestDb.addFolder("Trips", "#112233", "0");
        String to = VideoTestDb.addFolder("Pets", "#445566", "0");
        VideoTestDb.addVideo("/sd/a.mp4", from, "2020/01/01");
        VideoTestDb.addVideo("/sd/b.mp4", from, "2020/01/02");
        SelectToVideo activity = start(2, 2, from);
        // Both videos are ticked, so the successful move below changes both rows.
        activity.onAllSelect(null);
        activity.findViewById(R.id.actionBtn).performClick();

        // OK with no folder checked moves nothing and stays.
        okLatest();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.actionBtn).performClick();
        ListView folders = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Index 1 is Pets, the target folder, per the check below.
        folders.setItemChecked(1, true);
        okLatest();
        assertEquals(Arrays.asList(to, to), VideoTestDb.column("video_tb", "folder_id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesTheFolderRowAndTheFileOnlyWhenAsked() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File kept = new File(dir, "kept.mp4");
        File gone = new File(dir, "gone.mp4");
        kept.createNewFile();
        gone.createNewFile();
        String folder = VideoTestDb.addFolder("Trips", "#112233", "0");
        VideoTestDb.addVideo(kept.getPath(), folder, "2020/01/02");
        VideoTestDb.addVideo(gone.getPath(), folder, "2020/01/01");

        // Newest first: position 0 is kept.mp4. The app-only choice leaves the file.
        SelectToVideo activity = start(2, 3, folder);
        // The first pass removes only kept.mp4's row; the second pass then finds gone.mp4 at
        // position 0.
        tap(activity, 0);
        activity.findViewById(R.id.actionBtn).performClick();
        okLatest();
        assertEquals(Arrays.asList(gone.getPath()), VideoTestDb.column("video_tb", "path"));
        assertTrue(kept.exists());

        activity = start(2, 3, folder);
        tap(activity, 0);
        activity.findViewById(R.id.actionBtn).performClick();
        View view = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((RadioButton) view.findViewById(R.id.radio1)).setChecked(true);
        okLatest();
        assertTrue(VideoTestDb.column("video_tb", "path").isEmpty());
        // With both rows gone and radio1 chosen, the file itself is removed.
        assertFalse(gone.exists());
    }

    @Test
    public void deleteFromTheUnfiledListAlwaysDeletesTheFile() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "device.mp4");
        video.createNewFile();
        FakeMediaStore.installVideos(new Object[]{video.getPath(), "device", 1600000000L, "5000"});
        SelectToVideo activity = start(0, 3, null);
        // From the unfiled list no choice is offered: one OK deletes the file.
        tap(activity, 0);
        activity.findViewById(R.id.actionBtn).performClick();
        okLatest();
        assertFalse(video.exists());
        List<String> intents = Arrays.asList(shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents().get(0).getAction());
        // The first broadcast after the delete carries the PHOTOGRID action.
        assertEquals(Arrays.asList("mo.in.en.photofolder.PHOTOGRID"), intents);
    }
}
