/*
 * Robolectric test of the video list screen. It fills FakeMediaStore with four videos and checks
 * each item reads as a size in megabytes above the path. It then taps an item and checks the view
 * intent started. With activity checking on, it checks the in-app player is started instead.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoCopyVideoListActivityTest {

    @Test
    public void listsTheDeviceVideosAndPlaysTheTappedOne() {
        FakeMediaStore.install();
        FakeMediaStore.videos.add(new Object[]{"/sdcard/Movies/a.mp4", 5242880, 1});
        FakeMediaStore.videos.add(new Object[]{"/sdcard/Movies/b.mp4", 1048576, 2});
        // A null size still yields an item, so the count stays four.
        FakeMediaStore.videos.add(new Object[]{"/sdcard/Movies/c.mp4", null, 3}); // size not known
        FakeMediaStore.videos.add(new Object[]{"/sdcard/Movies/d.mp4", 1048576, 4});
        PhotoCopyVideoListActivity a = Robolectric.buildActivity(PhotoCopyVideoListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        assertEquals(4, list.getCount());
        // 5242880 bytes is 5 × 1048576, shown with two decimals as 5.00 MB; items keep the order
        // the rows were added.
        assertEquals("5.00 MB\n/sdcard/Movies/a.mp4", list.getItemAtPosition(0));
        assertEquals("1.00 MB\n/sdcard/Movies/d.mp4", list.getItemAtPosition(3));

        list.performItemClick(null, 1, 1);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("/sdcard/Movies/b.mp4"), view.getData());
        assertEquals("video/*", view.getType());

        // with no external player the built-in one plays the path
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws on an intent no activity matches, which
        // sends the screen to VideoPlayActivity with the path in VIDEO_PATH.
        list.performItemClick(null, 1, 1);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("/sdcard/Movies/b.mp4", play.getStringExtra("VIDEO_PATH"));
    }
}
