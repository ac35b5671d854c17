/*
 * Checks that SelectToVideoArrangement files ticked device videos that no folder holds into the
 * folder picked in its spinner. Two folders are seeded through VideoTestDb and two device videos
 * through FakeMediaStore. The test picks the second folder, ticks the first grid cell, saves and
 * confirms. It then expects one video_tb row carrying that video's path, name and the chosen
 * folder id, and the screen to close.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.GridView;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectToVideoArrangementTest {

    @Test
    public void filesTheTickedUnfiledVideosIntoTheChosenFolder() {
        VideoTestDb.addFolder("Trips", "#112233", "0");
        String pets = VideoTestDb.addFolder("Pets", "#445566", "0");
        // Each entry gives path, name, a time value and duration; the assertions read back the
        // path and name.
        FakeMediaStore.installVideos(new Object[]{"/sd/a.mp4", "a", 1600000000L, "5000"},
                new Object[]{"/sd/b.mp4", "b", 1600000002L, "9000"});
        SelectToVideoArrangement activity = Robolectric.buildActivity(SelectToVideoArrangement.class).setup().get();

        ((Spinner) activity.findViewById(R.id.folderspinner)).setSelection(1);
        // Idling lets the spinner's selection listener run before the grid is used.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.gridview);
        // A cell built by getView for position 0 is clicked to tick it; position 0 is a.mp4, as
        // the path check shows.
        grid.getAdapter().getView(0, null, grid).performClick();
        // The save handler is called directly; it does not use its View argument here.
        activity.savePhoto(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted after OK so the insert and finish land before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("/sd/a.mp4"), VideoTestDb.column("video_tb", "path"));
        assertEquals(Arrays.asList(pets), VideoTestDb.column("video_tb", "folder_id"));
        assertEquals(Arrays.asList("a"), VideoTestDb.column("video_tb", "video_name"));
        assertTrue(activity.isFinishing());
    }
}
