/*
 * Robolectric tests for VideoPlayActivity. They cover how it picks the video, from the intent's
 * data URI, a VIDEO_PATH extra or saved state, and that it finishes when none is given. They also
 * cover the rotate button that hides itself after five seconds, and deleting the file with its
 * video_tb row. ShadowVideoView records the path, the prepared listener and the play state, so
 * playback is checked without decoding any media.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import util.PhotoDatabase;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    private static ShadowVideoView video(VideoPlayActivity a) {
        return shadowOf((VideoView) a.findViewById(R.id.videoview));
    }

    @Test
    public void playsTheVideoGivenByDataOrByVideoPathAndResumesAfterRecreation() {
        Intent byData = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Movies/a.mp4"));
        VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class, byData).setup().get();
        ShadowVideoView v = video(a);
        assertEquals("file:///sdcard/Movies/a.mp4", v.getVideoPath());
        // No media is prepared under Robolectric, so the prepared callback is invoked by hand; it
        // starts playback.
        v.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());

        Intent byExtra = new Intent().putExtra("VIDEO_PATH", "/sdcard/Movies/b.mp4");
        ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class, byExtra).setup();
        Bundle saved = new Bundle();
        // The saved state keeps the path under "VideoPath". "pos" is added by hand as a saved
        // playback position of 4000 ms.
        c.saveInstanceState(saved);
        assertEquals("/sdcard/Movies/b.mp4", saved.getString("VideoPath"));
        saved.putInt("pos", 4000);
        // Recreated from that bundle with an empty intent, the activity restores the path and
        // seeks to 4000.
        VideoPlayActivity again = Robolectric.buildActivity(VideoPlayActivity.class, new Intent()).setup(saved).get();
        assertEquals("/sdcard/Movies/b.mp4", video(again).getVideoPath());
        assertEquals(4000, ((VideoView) again.findViewById(R.id.videoview)).getCurrentPosition());

        // With neither a data URI nor a VIDEO_PATH extra, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(VideoPlayActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void rotateButtonTogglesOrientationAndHidesAfterFiveSeconds() {
        VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("VIDEO_PATH", "/sdcard/Movies/a.mp4")).setup().get();
        View fab = a.findViewById(R.id.favoriteFB);
        // Each click toggles the requested orientation; the first gives landscape and the second
        // portrait.
        fab.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        fab.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // Advancing the main looper clock by five seconds runs the delayed hide, so the button is
        // gone.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, fab.getVisibility());
    }

    @Test
    public void deleteRemovesTheFileAndItsVideoRowAfterConfirming() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A real empty file and a video_tb row with the same path let the test check both
        // removals.
        File file = new File(app.getFilesDir(), "clip.mp4");
        assertTrue(file.createNewFile());
        PhotoDatabase db = new PhotoDatabase(app);
        ContentValues cv = new ContentValues();
        cv.put("path", file.getPath());
        cv.put("folder_id", "1");
        db.getWritableDatabase().insert("video_tb", null, cv);

        VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + file.getPath()))).setup().get();
        a.findViewById(R.id.deleteIV).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The delete only happens after the confirmation's positive button; idling the looper runs
        // any work it posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(file.exists());
        Cursor c = new PhotoDatabase(app).getReadableDatabase().rawQuery("select * from video_tb", null);
        assertEquals(0, c.getCount());
        c.close();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is PHOTOGRID with IS_UPDATED_DATA, and the player then finishes.
        assertEquals(app.getPackageName() + ".PHOTOGRID", sent.get(sent.size() - 1).getAction());
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("IS_UPDATED_DATA", false));
        assertTrue(a.isFinishing());
    }
}
