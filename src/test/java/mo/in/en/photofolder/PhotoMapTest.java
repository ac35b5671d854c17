/*
 * Tests PhotoMap, which places map markers for geotagged device images that are not filed in a
 * folder. setUp installs FakeMediaStore with four columns. The photo helper writes a real JPEG to
 * the cache directory, adds EXIF GPS when a latitude is given, and appends a matching media-store
 * row. Markers appear only after loading, so the tests poll by sleeping and idling the main looper
 * up to 500 times. A tapped marker starts ViewPhotos and fills the application's photo list, which
 * openedPaths reads.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.PhotoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import util.PhotoDatabase;

@RunWith(RobolectricTestRunner.class)
public class PhotoMapTest {

    @Before
    public void setUp() {
        FakeMediaStore.install();
        // Each row added in photo follows this column order: id, file path, name, date added.
        FakeMediaStore.columns = new String[]{"_id", "_data", "title", "date_added"};
    }

    /** A JPEG on disk, with EXIF GPS when lat is given; listed in the media store. */
    private static String photo(String name, Double lat, Double lng) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The image is written with the JVM's ImageIO, so the file is a readable JPEG for
        // ExifInterface.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
        // lng is used only when lat is given. Without a latitude the file has no GPS data but is
        // still listed.
        if (lat != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setLatLong(lat, lng);
            exif.saveAttributes();
        }
        // Ids start at 1 and grow with each row, so they stay unique within a test.
        FakeMediaStore.images.add(new Object[]{FakeMediaStore.images.size() + 1, file.getPath(), name, 1600000000L});
        return file.getPath();
    }

    /** The map's marker views once the photos are loaded: 2 when clustered (the cluster's marker has no title). */
    private static List<View> markers(PhotoMap map) throws Exception {
        ViewGroup view = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        List<View> markers = new ArrayList<>();
        // Polling goes on while the count is not 2, or while both views have a title (meaning no
        // cluster has formed yet). It gives up after 500 rounds and returns whatever it last
        // found.
        for (int i = 0; i < 500 && (markers.size() != 2 || markers.get(0).getContentDescription() != null
                && markers.get(1).getContentDescription() != null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            markers.clear();
            // Every child of the map fragment's root view counts as a marker.
            for (int j = 0; j < view.getChildCount(); j++) markers.add(view.getChildAt(j));
        }
        return markers;
    }

    /**
     * Checks that ViewPhotos opens at index 0 with type 1. It returns the paths as a set, so the
     * order of photos in the list is ignored.
     */
    private static Set<String> openedPaths(PhotoMap map) {
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(ViewPhotos.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("selected", -1));
        assertEquals(1, intent.getIntExtra("folerType", -1));
        Set<String> paths = new HashSet<>();
        for (PhotoItem p : ((AFApplication) map.getApplication()).getPhotoList().getItems()) paths.add(p.getPath());
        return paths;
    }

    @Test
    public void clustersUnfiledGeotaggedPhotosAndOpensATappedClusterOrMarker() throws Exception {
        // The two Tokyo photos are expected to form one cluster and Paris to stand alone.
        // nogps.jpg has no location.
        String tokyo1 = photo("tokyo1.jpg", 35.68, 139.76);
        String tokyo2 = photo("tokyo2.jpg", 35.45, 139.64);
        String paris = photo("paris.jpg", 48.85, 2.35);
        photo("nogps.jpg", null, null);
        String filed = photo("filed.jpg", 35.70, 139.80);
        // Adding filed.jpg to photo_tb with a folder id keeps it off the map, even though it lies
        // near the Tokyo pair.
        ContentValues row = new ContentValues();
        row.put("path", filed);
        row.put("folder_id", "1");
        new PhotoDatabase(RuntimeEnvironment.getApplication()).insert("photo_tb", row);

        PhotoMap map = Robolectric.buildActivity(PhotoMap.class).setup().get();
        List<View> markers = markers(map);
        assertEquals(2, markers.size());
        // the lone photo's marker carries its date as title; the cluster's has none
        View cluster = markers.get(0).getContentDescription() == null ? markers.get(0) : markers.get(1);
        View single = cluster == markers.get(0) ? markers.get(1) : markers.get(0);
        assertNull(cluster.getContentDescription());
        // A single marker's title must look like yyyy/MM/dd.
        assertTrue(single.getContentDescription().toString().matches("\\d{4}/\\d{2}/\\d{2}"));

        cluster.performClick();
        assertEquals(new HashSet<>(java.util.Arrays.asList(tokyo1, tokyo2)), openedPaths(map));
        single.performClick();
        assertEquals(java.util.Collections.singleton(paris), openedPaths(map));
    }

    @Test
    public void withNoGeotaggedPhotoSaysNoneWasFound() throws Exception {
        photo("nogps.jpg", null, null);
        PhotoMap map = Robolectric.buildActivity(PhotoMap.class).setup().get();
        // Waits up to 500 rounds for any toast to appear.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(map.getString(R.string.photo_map_no_found), ShadowToast.getTextOfLatestToast());
        // With nothing to place, the map fragment's view has no child markers.
        assertEquals(0, ((ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildCount());
    }
}
