/*
 * Checks that the application hands back the same PhotoList object it was given.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.PhotoItem;
import model.PhotoList;

@RunWith(RobolectricTestRunner.class)
public class AFApplicationTest {

    @Test
    public void photoListHandedOnIsTheSameLiveList() {
        AFApplication app = (AFApplication) RuntimeEnvironment.getApplication();
        PhotoList list = new PhotoList();
        app.setPhotoList(list);
        PhotoItem item = new PhotoItem();
        // Added after setPhotoList, so the item is only seen if the stored list is not a copy.
        list.add(item);
        assertSame(list, app.getPhotoList());
        assertSame(item, app.getPhotoList().getItems().get(0));
    }
}
