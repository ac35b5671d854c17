/*
 * Round-trips a one-item PhotoList through an Android Parcel, which Robolectric supplies in a JVM
 * test, and checks that the item read back keeps its path, comment and latitude and gets its names
 * from the title.
 */
package model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoListTest {

    @Test
    public void savedListComesBackWithItsPhotos() {
        PhotoList list = new PhotoList();
        PhotoItem item = new PhotoItem();
        item.setPath("/p.jpg");
        item.setTitle("title");
        item.setComment("note");
        item.setLatitude("1.5");
        list.add(item);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(list, 0);
        // Rewinds to the start so the read sees what was just written; without it, reading would
        // begin past the end of the data.
        parcel.setDataPosition(0);
        PhotoList back = parcel.readParcelable(PhotoList.class.getClassLoader());
        PhotoItem copy = back.getItems().get(0);
        assertEquals("/p.jpg", copy.getPath());
        // Only a title was set, so the name and the photo name fall back on it.
        assertEquals("title", copy.getName());
        assertEquals("title", copy.getPhotoName());
        assertEquals("note", copy.getComment());
        assertEquals("1.5", copy.getLatitude());
    }
}
