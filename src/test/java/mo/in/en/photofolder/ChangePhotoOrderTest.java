/*
 * Robolectric tests of the photo reorder screen for one folder: dragging rows by their handle and
 * saving writes new myorder values, and the edit dialog sets a comment, the folder cover and the
 * top background, or deletes a photo. Helpers from PhotoFixture seed the tables and read single
 * values back.
 */
package mo.in.en.photofolder;

import static mo.in.en.photofolder.PhotoFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ChangePhotoOrderTest {

    /**
     * Each test gets a fresh folder Trips holding three photos with orders 1, 2 and 3; only a has
     * a comment.
     */
    private final String trips = folder("Trips");
    private final String a = photo(trips, "a.jpg", 1, "2024/01/01", "first");
    private final String b = photo(trips, "b.jpg", 2, "2024/01/02", "");
    private final String c = photo(trips, "c.jpg", 3, "2024/01/03", "");

    private ChangePhotoOrder open() {
        Intent intent = new Intent(app(), ChangePhotoOrder.class).putExtra("selectedFolder_id", trips)
                .putExtra("folder_name", "Trips");
        return Robolectric.buildActivity(ChangePhotoOrder.class, intent).setup().get();
    }

    private static void touch(View list, int action, View row, View handle) {
        long t = SystemClock.uptimeMillis();
        // The touch lands one pixel inside the handle's left edge, at the vertical middle of the
        // given row.
        MotionEvent e = MotionEvent.obtain(t, t, action, handle.getLeft() + 1, row.getTop() + row.getHeight() / 2f, 0);
        // Dispatched through the list, so its own intercept and touch handling both run.
        list.dispatchTouchEvent(e);
    }

    @Test
    public void dragReordersAndSaveStoresTheOrder() {
        ChangePhotoOrder screen = open();
        DragListViewPhoto list = screen.findViewById(R.id.drag_list);
        View first = list.getChildAt(0);
        View handle = first.findViewById(R.id.drag_list_item_image);
        // a drag the system cancels takes its floating row away
        ShadowWindowManagerImpl windows = Shadow.extract(screen.getWindowManager());
        int before = windows.getViews().size();
        // Pressing the handle adds the floating row as a window; a cancel must take it away.
        touch(list, MotionEvent.ACTION_DOWN, first, handle);
        assertEquals(before + 1, windows.getViews().size());
        touch(list, MotionEvent.ACTION_CANCEL, first, handle);
        assertEquals(before, windows.getViews().size());

        touch(list, MotionEvent.ACTION_DOWN, first, handle);
        // Dropping the first row over the third puts a last: a gets order 3 and b, now first, gets
        // 1.
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(2), handle);
        clickText(screen, R.string.save);
        assertEquals("3", value("select myorder from photo_tb where id = ?", a));
        assertEquals("1", value("select myorder from photo_tb where id = ?", b));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void editSetsCommentFolderCoverAndTopBackground() {
        ChangePhotoOrder screen = open();
        DragListViewPhoto list = screen.findViewById(R.id.drag_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog opens with the photo's stored comment.
        assertEquals("first", ((EditText) dialog.findViewById(R.id.edit_photocomment)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_photocomment)).setText("beach");
        ((CheckBox) dialog.findViewById(R.id.back_folder)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.back_top)).setChecked(true);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("beach", value("select comment from photo_tb where id = ?", a));
        // The folder cover checkbox stores the photo's path on the folder row, and the top one
        // stores it in the TOPBACK preference.
        assertEquals(path("a.jpg"), value("select path from floder_tb where id = ?", trips));
        assertEquals(path("a.jpg"), AppPrefs.get(app()).getString("TOPBACK", ""));

        list.performItemClick(list.getChildAt(1), 1, 1);
        // Neutral starts deleting b, and positive in the next dialog confirms; the list then holds
        // two rows.
        click(AlertDialog.BUTTON_NEUTRAL);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0", value("select count(*) from photo_tb where id = ?", b));
        assertEquals(2, list.getAdapter().getCount());
    }
}
